/*
 * The SDK's wrapper of AIHelp's conversation settings, used by GTSDK.showAIHelpConversation and
 * inside FaqConfig and OperationConfig.
 */
package vng.com.gtsdk.core.model.aiHelp;

import net.aihelp.config.enums.ConversationIntent;

/**
 * The fields are final. getConfig builds a fresh AIHelp config from them on every call.
 */
public final class ConversationConfig {
    private final ConversationIntent conversationIntent;
    private final boolean alwaysShowHumanSupportButtonInBotPage;
    private final String welcomeMessage;
    private final String storyNode;

    /**
     * The short form passes empty strings for the welcome message and the story node.
     */
    public ConversationConfig(ConversationIntent conversationIntent, boolean alwaysShowHumanSupportButtonInBotPage) {
        this(conversationIntent, alwaysShowHumanSupportButtonInBotPage, "", "");
    }

    /**
     * With the welcome message the conversation opens with and the bot story node it starts from.
     */
    public ConversationConfig(ConversationIntent conversationIntent, boolean alwaysShowHumanSupportButtonInBotPage, String welcomeMessage, String storyNode) {
        // A null intent becomes BOT_SUPPORT, so getConfig never hands the builder a null intent.
        // The welcome message and story node are not checked and may be null.
        this.conversationIntent = conversationIntent != null ? conversationIntent : ConversationIntent.BOT_SUPPORT;
        this.alwaysShowHumanSupportButtonInBotPage = alwaysShowHumanSupportButtonInBotPage;
        this.welcomeMessage = welcomeMessage;
        this.storyNode = storyNode;
    }

    /**
     * The default is bot support, with the human-support button not forced on the bot page, and an
     * empty welcome message and story node.
     */
    public static ConversationConfig ConversationConfigDefault() {
        return new ConversationConfig(ConversationIntent.BOT_SUPPORT, false);
    }

    /**
     * This returns AIHelp's own ConversationConfig, fully qualified because of the name clash. It
     * is built through its Builder, with all four fields set.
     */
    public net.aihelp.config.ConversationConfig getConfig() {
        return new net.aihelp.config.ConversationConfig.Builder()
                .setConversationIntent(conversationIntent)
                .setAlwaysShowHumanSupportButtonInBotPage(alwaysShowHumanSupportButtonInBotPage)
                .setWelcomeMessage(welcomeMessage)
                .setStoryNode(storyNode)
                .build();
    }
}
