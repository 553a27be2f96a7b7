/*
 * For each locally created conversation in the old list, looks in the new list for a conversation
 * on the same ad whose id did not appear anywhere in the old list. A match hands its id and data
 * to the local conversation through updateConversationId; a local conversation with no match is
 * returned so the caller can delete it. A null list on either side yields an empty result.
 */
package com.ebay.app.messageBox;

import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.messageBox.models.ConversationList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultConversationMerger implements ConversationMerger {

    @Override
    public List<Conversation> mergeConversations(ConversationList oldList, ConversationList newList) {
        if (oldList == null || newList == null) {
            return new ArrayList<Conversation>();
        }
        List<Conversation> listOfConversations = new ArrayList<>();
        Set<String> setOfConversationIds = new HashSet<>();

        for (Conversation conversation : oldList) {
            if (conversation.isLocallyCreated()) {
                listOfConversations.add(conversation);
            }
            // Every old id is collected, local ones included, so a conversation already present in
            // the old list is never taken as a match.
            setOfConversationIds.add(conversation.getConversationId());
        }

        List<Conversation> listOfLocallyCreatedToDelete = new ArrayList<>();

        for (Conversation conversation : listOfConversations) {
            Conversation matchedConversion = findMatchingConversation(conversation.getAdId(), setOfConversationIds, newList);
            if (matchedConversion != null) {
                conversation.updateConversationId(matchedConversion.getConversationId(), matchedConversion);
            } else {
                listOfLocallyCreatedToDelete.add(conversation);
            }
        }

        return listOfLocallyCreatedToDelete;
    }

    private Conversation findMatchingConversation(String adId, Set<String> adIds, ConversationList secondList) {
        for (Conversation conversation : secondList) {
            // The first qualifying conversation in new-list order wins.
            if (conversation.getAdId().equals(adId) && !adIds.contains(conversation.getConversationId())) {
                return conversation;
            }
        }
        return null;
    }
}
