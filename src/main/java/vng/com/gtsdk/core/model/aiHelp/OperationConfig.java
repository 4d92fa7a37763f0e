/*
 * Holds the tab index, title and conversation settings for the AIHelp operation screen and turns
 * them into the library's OperationConfig.
 */
package vng.com.gtsdk.core.model.aiHelp;

public final class OperationConfig {
    private final int selectIndex;
    private final String conversationTitle;
    private final ConversationConfig conversationConfig;

    public OperationConfig(int selectIndex, String conversationTitle, ConversationConfig conversationConfig) {
        this.selectIndex = selectIndex;
        this.conversationTitle = conversationTitle;
        // Null falls back to ConversationConfigDefault, so getConfig can always call its
        // getConfig.
        this.conversationConfig = conversationConfig != null ? conversationConfig : ConversationConfig.ConversationConfigDefault();
    }

    /**
     * Each call builds a fresh library object from the stored values.
     */
    public net.aihelp.config.OperationConfig getConfig() {
        return new net.aihelp.config.OperationConfig.Builder()
                .setSelectIndex(selectIndex)
                .setConversationTitle(conversationTitle)
                .setConversationConfig(conversationConfig.getConfig())
                .build();
    }
}
