package com.ebay.app.messageBox;

import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.messageBox.models.ConversationList;

import java.util.List;

/**
 * The returned list holds the locally created conversations that found no match.
 */
public interface ConversationMerger {

    /**
     *  Match the locally created conversations of conversationList by ad id to new conversations in
     *  newConversationList and return the locally created ones that found no match
     */
    List<Conversation> mergeConversations(ConversationList conversationList, ConversationList newConversationList);
}
