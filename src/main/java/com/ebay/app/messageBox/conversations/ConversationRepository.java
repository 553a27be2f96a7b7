/*
 * Declares the operations of a store of chat conversations. It covers lookups by conversation id,
 * by ad, or by ad plus counterparty, refreshes of the whole list or of one conversation, and local
 * edits to cached conversations. It also covers remote delete and report, and registration of
 * observers and callbacks, whose types are nested in ConversationRepositoryImpl.
 */
package com.ebay.app.messageBox.conversations;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.messageBox.models.MBChatMessage;

public interface ConversationRepository {

    Conversation getConversationById(String conversationId);

    Conversation getConversationForAd(Ad ad);

    Conversation getLocallyCreatedConversationForAd(String adId);

    Conversation getConversationForAdAndCounterParty(String adId, String counterPartyId);

    void refreshConversations();

    void refreshConversation(String conversationId);

    void loadConversationMessages(String conversationId, ConversationRepositoryImpl.ConversationResultCallback callback);

    void updateLastMessage(String conversationId, MBChatMessage message, boolean markAsRead);

    void updateMessagesPopulated(String conversationId, boolean populated);

    void markStale();

    void addConversation(Conversation conversation);

    void deleteConversation(String conversationId, ConversationRepositoryImpl.ConversationDeleteCallback callback);

    void reportConversation(String conversationId, ConversationRepositoryImpl.ConversationResultCallback callback);

    void registerChangeObserver(ConversationRepositoryImpl.ConversationListObserver listener);

    void unregisterChangeObserver(ConversationRepositoryImpl.ConversationListObserver listener);

    void registerCallback(ConversationRepositoryImpl.ConversationResultCallback callback);

    void unregisterCallback(ConversationRepositoryImpl.ConversationResultCallback callback);

    /**
     * In ConversationRepositoryImpl, true forces a server fetch even when the cache is fresh;
     * false may answer the callback at once with the cached list.
     */
    void fetchConversations(ConversationRepositoryImpl.ConversationListCallback callback, boolean forceRefresh);

}
