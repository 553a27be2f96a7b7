package com.ebay.app.messageBox;

import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.messageBox.models.MBChatMessage;

import java.util.List;

/**
 * An interface for classes that determine what messages are new between conversations.
 */
public interface MessageSelector {
    /**
     * Returns a list of messages that are new between the new and the old conversation
     * @param newConversation The new conversation
     * @param oldConversation The old conversation
     * @return A list of messages that are new between the two conversations
     */
    List<MBChatMessage> findNewMessages(Conversation newConversation, Conversation oldConversation);
}
