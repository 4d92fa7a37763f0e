/*
 * Stand-in for the AIHelp SDK's ShowConversationMoment: when the FAQ screens offer a conversation.
 */
package net.aihelp.config.enums;

public enum ShowConversationMoment {
    NEVER,
    ALWAYS
}
