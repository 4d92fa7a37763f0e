/*
 * Stand-in for the AIHelp SDK's OperationConfig (customer-support service): the operation screen's
 * selected tab, conversation title and conversation settings. Its fields are public for tests to
 * read what was asked.
 */
package net.aihelp.config;

public final class OperationConfig {
    public final int selectIndex;
    public final String conversationTitle;
    public final ConversationConfig conversationConfig;

    private OperationConfig(Builder builder) {
        this.selectIndex = builder.selectIndex;
        this.conversationTitle = builder.conversationTitle;
        this.conversationConfig = builder.conversationConfig;
    }

    public static final class Builder {
        private int selectIndex;
        private String conversationTitle = "";
        private ConversationConfig conversationConfig = new ConversationConfig.Builder().build();

        public Builder setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
            return this;
        }

        public Builder setConversationTitle(String conversationTitle) {
            this.conversationTitle = conversationTitle;
            return this;
        }

        public Builder setConversationConfig(ConversationConfig conversationConfig) {
            this.conversationConfig = conversationConfig;
            return this;
        }

        public OperationConfig build() {
            return new OperationConfig(this);
        }
    }
}
