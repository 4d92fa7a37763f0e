/*
 * Stand-in for the AIHelp SDK's OnAIHelpInitializedCallback: told once init has finished.
 */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
