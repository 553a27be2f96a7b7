package com.ebay.app.messageBox;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.contactPoster.models.RawReplyToAdConversation;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.messageBox.conversations.ConversationRepository;
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl;
import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.messageBox.models.MBChatMessage;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.Logger;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.UUID;

/**
 * The logic to create a new MBChatMessage and send it to the messageBox Api
 */
public class MessageSender {
    private static final String TAG = Logger.tagFor(MessageSender.class);
    private ConversationRepository repository;
    private ApiService apiService;
    private UserAccountManager userAccount;

    public MessageSender() {
        this(ConversationRepositoryImpl.getInstance(), ApiRepositoryImpl.getDefault(), UserAccountManager.getInstance());
    }

    MessageSender(ConversationRepository repository, ApiService apiRef, UserAccountManager userAccount) {
        this.repository = repository;
        this.apiService = apiRef;
        this.userAccount = userAccount;
    }

    /**
     * Sends a message, using an ID to load the conversation
     *
     * @param conversationId The ID of the conversation
     * @param message        The message to send
     */
    public void sendMessageById(String conversationId, final String message) {
        // If the conversation loads as null, nothing is sent and no error is reported.
        repository.loadConversationMessages(conversationId, new ConversationRepositoryImpl.EmptyConversationResultCallback() {
            @Override
            public void onConversationLoaded(Conversation conversation, int numOfFailedPages) {
                if (conversation != null) {
                    sendMessage(conversation, message, null);
                }
            }
        });
    }

    /**
     * Sends a message to a particular ad
     *
     * @param conversationId The ID of the conversation for the ad. If this is a temporary ID, the locally created
     *                       conversation for the ad is used
     * @param adId           The ID of the ad
     * @param message        The message to send
     * @param callback       A callback for the send action
     */
    public void sendMessageForAd(String conversationId, String adId, String message, final SendCallback callback) {
        Conversation conversation;
        // A "temporaryConversation" ID has no server conversation yet. The lookup goes through the
        // ad: first the locally created conversation, then any conversation for that ad.
        if (conversationId.startsWith("temporaryConversation")) {
            conversation = repository.getLocallyCreatedConversationForAd(adId);
            if (conversation == null) {
                Ad ad = new Ad(adId);
                conversation = repository.getConversationForAd(ad);
            }
        } else {
            conversation = repository.getConversationById(conversationId);
        }

        if (conversation != null) {
            sendMessage(conversation, message, callback);
        } else {
            // With a null callback, a missing conversation fails silently.
            if (callback != null) {
                callback.onError(ApiError.bizError("The conversation was not found in the repository!"));
            }
        }
    }

    /**
     * Sends a message using the API
     *
     * @param conversation The conversation to send the message to
     * @param message      The message to send
     * @param callback     A callback for the send action
     */
    public void sendMessage(Conversation conversation, String message, SendCallback callback) {
        MBChatMessage newM = new MBChatMessage();
        newM.setMessage(message);
        newM.setSentDate(new Date());
        newM.setSenderId(userAccount.getUserId());
        // A random local ID. The same message object, with this ID, goes to the repository and to
        // every callback.
        newM.setId(UUID.randomUUID().toString());
        newM.setMyMessage(true);
        newM.setConversationId(conversation.getConversationId());
        // The status stays CREATED unless the post succeeds. Failure paths never change it.
        newM.setStatus(MBChatMessage.MBMessageStatus.CREATED);
        postMessage(newM, conversation, callback);
    }

    /**
     * Posts the message to the service, updating the repository as necessary
     *
     * @param message      The message to send
     * @param conversation The conversation to send the message to
     * @param callback     A callback for the send action
     */
    private void postMessage(final MBChatMessage message, final Conversation conversation, final SendCallback callback) {
        RawReplyToAdConversation rawReplyToAdConversation = buildReplyRequest(conversation, message.getMessage());
        apiService.replyToAdConversation(rawReplyToAdConversation).enqueue(new SimpleApiCallback() {

            @Override
            public void onSuccess(Object data) {
                handleSuccess((Void) data);
            }

            public void handleSuccess(Void data) {
                message.setStatus(MBChatMessage.MBMessageStatus.SENT);
                repository.updateLastMessage(conversation.getConversationId(), message, false);

                //Reload conversations if this is a new conversation, so that the new conversation is added to the list
                if (conversation.isLocallyCreated()) {
                    // Marked stale before the refresh so the reload picks up the conversation the
                    // server has just created.
                    repository.markStale();
                    repository.refreshConversations();
                }

                if (callback != null) {
                    callback.onSent(message, conversation.getConversationId());
                }
            }

            @Override
            public void onFail(ApiError error) {
                // A business error with HTTP 400 is taken to mean the counterpart can no longer be
                // messaged. The auto-close flag decides between closed and blocked. Only this
                // Conversation object's flag changes; the repository is not touched here.
                if (error.getErrorCode() == ApiErrorCode.BIZ_ERROR && error.getHttpCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    if (MessageBoxConfig.fromAppConfig().isAutoCloseEnabled()) {
                        conversation.setIsClosed(true);
                        if (callback != null) {
                            callback.onConversationClosed(message, conversation.getConversationId(), conversation.getCounterPartyName());
                        }
                    } else {
                        conversation.setIsBlocked(true);
                        if (callback != null) {
                            callback.onBlocked(message, conversation.getConversationId());
                        }
                    }
                } else {
                    // All other failures pass through unchanged. With a null callback they are
                    // dropped.
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            }
        });
    }

    /**
     * Builds the request object that is passed to the ApiService
     *
     * @param conversation The conversation that the message belongs to
     * @param message      The message itself
     * @return The request object
     */
    private RawReplyToAdConversation buildReplyRequest(Conversation conversation, String message) {
        RawReplyToAdConversation replyRequest = new RawReplyToAdConversation();
        String convoId = conversation.getConversationId();
        String username = userAccount.getUserStore().getDisplayName();
        String userIdString = userAccount.getUserId();

        // A null buyer ID counts the user as the seller, so the direction becomes TO_BUYER.
        boolean isBuyer =
                conversation.getBuyerId() != null && conversation.getBuyerId().equals(userIdString);
        String messageDirection = isBuyer ? "TO_OWNER" : "TO_BUYER";

        // Falls back to the display name when the stored username is null or empty.
        if (TextUtils.isEmpty(username)) {
            username = userAccount.getCurrentUserDisplayName();
        }

        // Temporary IDs are never sent, so the request goes out with no conversation ID.
        if (!convoId.startsWith("temporaryConversation")) {
            replyRequest.conversationId = convoId;
        }

        String computedBuyerEmail;

        boolean isPrivate = MessageBoxConfig.fromAppConfig().isPrivacyNoticeShown();

        // With the privacy notice shown, this is the logged-in user's own stored email ("" if
        // absent). Otherwise it is the conversation's buyer email, even when the sender is the
        // seller.
        if (isPrivate) {
            SharedPreferences sp = getPreferences("LoginData", Context.MODE_PRIVATE);
            computedBuyerEmail = sp.getString("UserEmailAddress", "");
        } else {
            computedBuyerEmail = conversation.getBuyerEmail();
        }

        replyRequest.adId = conversation.getAdId();
        replyRequest.email = computedBuyerEmail;
        replyRequest.username = username;
        replyRequest.message = message;
        replyRequest.direction.value = messageDirection;

        return replyRequest;
    }

    private SharedPreferences getPreferences(String name, int mode) {
        return AppInstance.getInstance().getSharedPreferences(name, mode);
    }

    /**
     * Each send attempt ends in exactly one of these: onSent on success, onConversationClosed or
     * onBlocked for a business 400, and onError otherwise or when no conversation is found.
     */
    public interface SendCallback {
        void onSent(MBChatMessage message, String convoId);

        void onError(ApiError error);

        void onConversationClosed(MBChatMessage message, String convoId, String partner);

        void onBlocked(MBChatMessage message, String convoId);
    }
}
