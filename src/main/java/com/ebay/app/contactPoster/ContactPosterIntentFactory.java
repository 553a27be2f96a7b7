/*
 * Picks the screen to open when the user acts on an ad and builds its Intent. The user's own ad
 * goes to the My Ads details screen. A chat-enabled ad viewed by a logged-in user goes to the chat
 * screen. Any other ad goes to ContactPosterActivity, with the ad in an argument bundle.
 */
package com.ebay.app.contactPoster;

import android.content.Intent;
import android.os.Bundle;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.contactPoster.activities.ContactPosterActivity;
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl;
import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkChatActivity;
import com.ebay.app.messageBoxSdk.converters.ConversationAdMapper;
import com.ebay.app.myAds.activities.MyAdsAdDetailsActivity;
import com.ebay.app.userAccount.UserAccountManager;

public class ContactPosterIntentFactory {


    public Intent createIntentForAd(Ad ad) {
        Intent intent;
        if (isUserAd(ad)) {
            intent = new Intent();
            intent.setClass(AppInstance.getInstance(), MyAdsAdDetailsActivity.class);
            intent.putExtra("adId=", ad.getId());
        } else {
            if (ad.isChatEnabledForThisAd() && UserAccountManager.getInstance().isLoggedIn()) {
                intent = createChatIntent(ad);
            } else {
                intent = createContactIntent(ad);
            }
        }
        return intent;
    }

    /**
     * Compares ignoring case. An ad without a user id is never treated as the user's own, and a
     * null current user id also gives false because equalsIgnoreCase(null) returns false.
     */
    protected boolean isUserAd(Ad adDetailsAd) {
        String currentUserId = UserAccountManager.getInstance().getUserId();
        return (adDetailsAd.getUserId() != null && adDetailsAd.getUserId().equalsIgnoreCase(currentUserId));
    }

    /**
     * Reuses the existing conversation for this ad when the repository has one; otherwise it opens
     * a new chat built from the ad.
     */
    private Intent createChatIntent(Ad ad) {
        Conversation conversation = ConversationRepositoryImpl.getInstance().getConversationForAd(ad);
        if (conversation == null) {
            return MessageBoxSdkChatActivity.intentForAd(ConversationAdMapper.toConversationAd(ad));
        } else {
            return MessageBoxSdkChatActivity.intentForConversation(conversation.getConversationId());
        }
    }

    public Intent createContactIntent(Ad ad) {
        Intent intent = new Intent();
        intent.setClass(AppInstance.getInstance(), ContactPosterActivity.class);

        // find arguments
        Bundle args = buildArguments(ad);

        // serialize the ad into the intent
        intent.putExtra("args", args);

        return intent;
    }

    /**
     * Protected so a subclass can add arguments. The ReplyTemplate name is added only when
     * AppConfig's isAutoplay flag is set.
     */
    protected Bundle buildArguments(Ad ad) {
        // Build the ad bundle
        Bundle result = buildAdBundle(ad);

        // add the reply template name when enabled
        if (AppConfig.instanceOf().isAutoplay()) {
            result.putString("ReplyTemplate", ad.getReplyTemplateName());
        }
        return result;
    }

    protected Bundle buildAdBundle(Ad ad) {
        Bundle result = new Bundle();
        result.putParcelable("ad", ad);
        return result;
    }
}
