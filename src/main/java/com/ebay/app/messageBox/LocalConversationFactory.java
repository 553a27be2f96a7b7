/*
 * Builds a placeholder conversation for an ad from the logged-in user and the ad's seller, marked
 * as locally created so a merger can later match it to the server's conversation by ad id.
 */
package com.ebay.app.messageBox;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.userAccount.UserAccountManager;

/**
 *  Creates a new Local Conversation based on the current user session and provided ad.
 */
public class LocalConversationFactory {

    private UserAccountManager userSession;

    public LocalConversationFactory() {
        this(UserAccountManager.getInstance());
    }

    /**
     * Private, so outside callers always get the shared user session through the no-argument
     * constructor.
     */
    private LocalConversationFactory(UserAccountManager userSession) {
        this.userSession = userSession;
    }

    public Conversation createTemporaryConversation(Ad ad) {
        // Without a login there is no buyer to fill in, so callers must expect null.
        if (!userSession.isLoggedIn()) {
            return null;
        }

        Conversation customBlankConversation = new Conversation();
        customBlankConversation.setBuyerId(userSession.getUserId());
        customBlankConversation.setBuyerEmail(userSession.getUserEmail());
        customBlankConversation.setAdId(ad.getId());
        customBlankConversation.setAdImageUrl(ad.getPictures().getFirstListUrl());
        customBlankConversation.setAdTitle(ad.getTitle());
        customBlankConversation.setAdCategoryId(ad.getCategoryId());
        customBlankConversation.setCounterPartyId(ad.getUserId());
        customBlankConversation.setCounterPartyEmail(ad.getUserEmail());
        // The id depends only on the ad id, so ad "123" always yields "temporaryConversation123"
        // and repeated calls for one ad produce the same id.
        customBlankConversation.setConversationId("temporaryConversation" + ad.getId());
        customBlankConversation.setAdLocationId(ad.getLocationId());
        // This flag is what the conversation merger checks when picking conversations to match or
        // delete.
        customBlankConversation.setAsLocallyCreated();

        return customBlankConversation;
    }
}
