/*
 * Stand-in for the AIHelp SDK's ConversationConfig (customer-support service): how a support
 * conversation opens. Its fields are public for tests to read what was asked.
 */
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

/**
 * Built once through Builder and fixed afterwards; anything left unset gives intent BOT_SUPPORT,
 * an empty welcome message and story node, and false for the human-support button.
 */
public final class ConversationConfig {
    public final ConversationIntent conversationIntent;
    public final boolean alwaysShowHumanSupportButtonInBotPage;
    public final String welcomeMessage;
    public final String storyNode;

    private ConversationConfig(Builder builder) {
        this.conversationIntent = builder.conversationIntent;
        this.alwaysShowHumanSupportButtonInBotPage = builder.alwaysShowHumanSupportButtonInBotPage;
        this.welcomeMessage = builder.welcomeMessage;
        this.storyNode = builder.storyNode;
    }

    public static final class Builder {
        private ConversationIntent conversationIntent = ConversationIntent.BOT_SUPPORT;
        private boolean alwaysShowHumanSupportButtonInBotPage;
        private String welcomeMessage = "";
        private String storyNode = "";

        public Builder setConversationIntent(ConversationIntent conversationIntent) {
            this.conversationIntent = conversationIntent;
            return this;
        }

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean always) {
            this.alwaysShowHumanSupportButtonInBotPage = always;
            return this;
        }

        public Builder setWelcomeMessage(String welcomeMessage) {
            this.welcomeMessage = welcomeMessage;
            return this;
        }

        public Builder setStoryNode(String storyNode) {
            this.storyNode = storyNode;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(this);
        }
    }
}
