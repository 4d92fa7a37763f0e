/*
 * Wraps the settings for showing the AIHelp FAQ and turns them into the library's own FaqConfig on
 * demand.
 */
package vng.com.gtsdk.core.model.aiHelp;

import net.aihelp.config.enums.ShowConversationMoment;

public final class FaqConfig {

    private final ShowConversationMoment showConversationMoment;
    private final ConversationConfig conversationConfig;

    public FaqConfig(ShowConversationMoment showConversationMoment, ConversationConfig conversationConfig) {
        this.showConversationMoment = showConversationMoment;
        // A null conversation setting is replaced by ConversationConfigDefault, so getConfig never
        // calls through null here.
        this.conversationConfig = conversationConfig != null ? conversationConfig : ConversationConfig.ConversationConfigDefault();
    }

    /**
     * Builds a new library object on every call.
     */
    public net.aihelp.config.FaqConfig getConfig() {
        return new net.aihelp.config.FaqConfig.Builder()
                .setShowConversationMoment(showConversationMoment)
                .setConversationConfig(conversationConfig.getConfig())
                .build();
    }
}
