/*
 * Picks out the chat and image messages in the new conversation that came from the other party and
 * whose IDs do not appear in the old conversation. The old conversation's IDs are gathered into a
 * set first, then the new conversation's messages are filtered against that set, keeping their
 * list order.
 */
package com.ebay.app.messageBox;

import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.messageBox.models.MBChatMessage;
import com.ebay.app.messageBox.models.MBMessageInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Check each message in the new conversation to see if its ID matches a message ID in the old conversation.
 * If not, the new message is assumed to be a remote message.
 */
public class NewChatMessageSelector implements MessageSelector {
    @Override
    public List<MBChatMessage> findNewMessages(Conversation newConversation, Conversation oldConversation) {
        List<MBChatMessage> newMessages = new ArrayList<>();

        // With either conversation missing, an empty list is returned rather than treating every
        // message as new.
        if (newConversation == null || oldConversation == null) {
            return newMessages;
        }

        Set<String> oldMessageIds = new HashSet<>();

        for (MBMessageInterface message : oldConversation.getConversationMessages()) {
            if (message.getMessageType() == MBMessageInterface.MBMessageType.CHAT_MESSAGE ||
                    message.getMessageType() == MBMessageInterface.MBMessageType.CHAT_IMAGE) {
                oldMessageIds.add(((MBChatMessage) message).getId());
            }
        }

        for (MBMessageInterface message : newConversation.getConversationMessages()) {
            if (message.getMessageType() == MBMessageInterface.MBMessageType.CHAT_MESSAGE ||
                    message.getMessageType() == MBMessageInterface.MBMessageType.CHAT_IMAGE) {
                MBChatMessage chatMessage = (MBChatMessage) message;
                // The user's own messages are skipped even when their ID is unseen. For example,
                // old IDs {a, b} and new messages a, c (mine), d (theirs) give [d].
                if (!chatMessage.isMyMessage() && !oldMessageIds.contains(chatMessage.getId())) {
                    newMessages.add(chatMessage);
                }
            }
        }

        return newMessages;
    }
}
