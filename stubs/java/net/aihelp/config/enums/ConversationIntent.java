/*
 * Stand-in for the AIHelp SDK's ConversationIntent: whom a support conversation opens with.
 */
package net.aihelp.config.enums;

public enum ConversationIntent {
    BOT_SUPPORT,
    HUMAN_SUPPORT
}
