/*
 * Receives message-box push payloads and routes each one. handlePush runs on the caller's thread:
 * it drops null bundles and pushes for a logged-out user, parses the bundle into MessageData, and
 * requires a conversation id and raw notification text. It fills a missing sender id from the
 * local conversation's counterparty and then hands the message to the executor. There,
 * dispatchMessage picks one of three paths: the conversation being viewed is updated and reopened;
 * when any observer is registered, a local conversation is updated, relinked or created and an
 * alert may play; otherwise the message is stored and posted as a system notification.
 * currentConversationId and the observer set are written by callers and read on the executor
 * thread.
 */
package com.ebay.app.messageBox.push.notifications;

import android.os.Bundle;
import android.text.TextUtils;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.notifications.NotificationChannelIds;
import com.ebay.app.common.notifications.NotificationChannelSupport;
import com.ebay.app.common.push.handler.BasePushHandler;
import com.ebay.app.messageBox.conversations.ConversationRepository;
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl;
import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.messageBox.models.MBChatMessage;
import com.ebay.app.messageBox.models.MessageData;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.Logger;
import com.belrevex.messageBox.MessageBox;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PushMessageHandler extends BasePushHandler {

    /**
     * Tag for Logging
     */
    private static final String TAG = Logger.tagFor(PushMessageHandler.class);

    private ConversationRepository conversationStore;
    private NotificationPoster notificationPoster;
    private UserAccountManager userSession;
    private NotificationChannelSupport notificationSettings;
    private MessageBox chatSyncer;
    private volatile String currentConversationId;
    /**
     * The default executor is single-threaded, so queued messages are processed one at a time in
     * submission order.
     */
    private Executor executor;

    /**
     * Observers are only counted, never called; registering any observer switches new messages
     * from system notifications to in-app handling.
     */
    private final Set<PushObserver> observers = Collections.synchronizedSet(new HashSet<>());

    /**
     * Package-private so collaborators such as the repository, poster and executor can be supplied
     * directly.
     */
    PushMessageHandler(ConversationRepository conversationStore, NotificationPoster notificationPoster, UserAccountManager userSession,
                       NotificationChannelSupport notificationSettings, MessageBox chatSyncer, Executor executor) {
        this.conversationStore = conversationStore;
        this.notificationPoster = notificationPoster;
        this.userSession = userSession;
        this.notificationSettings = notificationSettings;
        this.chatSyncer = chatSyncer;
        this.executor = executor;
    }

    private static final Object lock = new Object();
    private static volatile PushMessageHandler instance;

    private PushMessageHandler() {
        this(ConversationRepositoryImpl.getInstance(), new NotificationPoster(), UserAccountManager.getInstance(), new NotificationChannelSupport(), MessageBox.getInstance(), Executors.newSingleThreadExecutor());
    }

    /**
     * Double-checked locking: the volatile field makes a fully constructed instance visible to
     * threads that skip the synchronized block.
     */
    public static PushMessageHandler getInstance() {
        if (instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new PushMessageHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Signal to the handler that the user is currently viewing a particular conversation
     * @param conversationId ID for the conversation
     */
    public void setCurrentConversationId(String conversationId) {
        this.currentConversationId = conversationId;
    }

    /**
     * Clear the current conversation
     */
    public void clearCurrentConversation() {
        this.currentConversationId = null;
    }

    /**
     * Attaches an observer to the message handler, notifying them of arrival of messages
     * @param observer Observer impl to be notified
     */
    public void addObserver(PushObserver observer) {
        this.observers.add(observer);
    }

    /**
     * Detaches an observer from the message handler
     * @param observer Observer impl to be removed
     */
    public void removeObserver(PushObserver observer) {
        this.observers.remove(observer);
    }

    /**
     * Reconstructs the message data from the given bundle and initiates the necessary decisions
     * as to whether to store conversation, raise notification or in-line render as delivered
     *
     * @param pushMessage Bundle containing message data
     */
    public void handlePush(Bundle pushMessage) {
        if (pushMessage == null) {
            Logger.logError(TAG, "handlePush called, but pushMessage bundle was null");
            return ;
        }

        if(!userSession.isLoggedIn()) {
            Logger.logError(TAG, "handlePush called, but user not logged in, not showing message");
            return;
        }

        MessageData messageData = parseBundle(pushMessage);

        if (hasRequiredFields(messageData)) {
            if(!hasSenderId(messageData)) {
                // The counterparty lookup returns an empty string when the conversation is
                // unknown, so after this step the sender id is never null, though it may still be
                // empty.
                messageData.setSenderId(getSenderIdForConversation(messageData.getConversationId()));
            }
            // handlePush returns before the message is processed; everything after this point runs
            // on the executor thread.
            processInBackground(messageData);
        } else {
            new AnalyticsBuilder().trackSecondaryAction("NotificationMissingData");
            Logger.logError(TAG, "Received chat message missing critical elements, message will not be displayed to user");
        }
    }

    /**
     * Never returns null: a missing conversation or an empty counterparty id gives an empty
     * string.
     */
    private String getSenderIdForConversation(String conversationId) {
        Conversation conversation = conversationStore.getConversationById(conversationId);
        if(conversation != null && !TextUtils.isEmpty(conversation.getCounterPartyId())) {
            return conversation.getCounterPartyId();
        }
        return "";
    }

    private boolean hasSenderId(MessageData messageData) {
        return !TextUtils.isEmpty(messageData.getSenderId());
    }

    private void processInBackground(MessageData messageData) {
        executor.execute(() -> dispatchMessage(messageData));
    }


    /**
     * The viewed conversation takes priority over observers, and the system notification path is
     * used only when neither applies.
     */
    private void dispatchMessage(MessageData messageData) {
        if(isCurrentConversation(messageData)) {
            updateExistingConversation(messageData);
        } else if(hasObservers()) {
            handleNewMessage(messageData);
        } else {
            storeAndNotify(messageData);
        }
    }

    private MessageData parseBundle(Bundle pushMessage) {
        MessageData data = new MessageData();
        data.setConversationId(pushMessage.getString("ConversationId"));
        data.setAdImageUrl(pushMessage.getString("AdImageUrl"));
        data.setAdId(pushMessage.getString("AdId"));
        data.setRawNotificationText(pushMessage.getString("title"));
        data.setAdTitle(pushMessage.getString("AdSubject"));
        data.setSenderId(pushMessage.getString("senderId"));
        // Boolean.valueOf is true only for the string true, ignoring case, so a missing isRobot
        // key gives false.
        data.setIsRobot(Boolean.valueOf(pushMessage.getString("isRobot")));

        return data;
    }

    /**
     * Each message gets a new random UUID, the current time as its sent date and SENT status. It
     * is marked as the user's own message when the sender id equals the signed-in user id;
     * handlePush guarantees the sender id is non-null.
     */
    private MBChatMessage createChatMessage(MessageData messageData) {
        MBChatMessage messageItem = new MBChatMessage();
        messageItem.setId(UUID.randomUUID().toString());
        messageItem.setSenderId(messageData.getSenderId());
        messageItem.setStatus(MBChatMessage.MBMessageStatus.SENT);
        messageItem.setSentDate(new Date());
        messageItem.setMessage(messageData.getMessageText());
        messageItem.setMyMessage(messageData.getSenderId().equals(userSession.getUserId()));
        messageItem.setIsRobot(messageData.isRobot());
        messageItem.setConversationId(messageData.getConversationId());
        return messageItem;
    }

    /**
     * A push without a conversation id or raw notification text is rejected before any processing.
     */
    private boolean hasRequiredFields(MessageData data) {
        return !TextUtils.isEmpty(data.getConversationId())
                && !TextUtils.isEmpty(data.getRawNotificationText());
    }

    private boolean hasObservers() {
        return observers.size() > 0;
    }

    private boolean isCurrentConversation(MessageData messageData) {
        Conversation conversation = conversationStore.getConversationById(currentConversationId);
        return conversation != null && conversation.ownsMessageData(messageData);
    }

    private void updateExistingConversation(MessageData messageData) {
        // With a known sender, the message is written locally as the last message before the
        // conversation is reopened. An empty sender instead reloads the conversation's messages
        // and reopens it once loaded; an API error leaves the conversation as it was.
        if(hasSenderId(messageData)) {
            conversationStore.updateLastMessage(messageData.getConversationId(), createChatMessage(messageData), true);
            chatSyncer.openConversation(messageData.getConversationId());
        } else {
            conversationStore.loadConversationMessages(messageData.getConversationId(), new ConversationRepositoryImpl.ConversationResultCallback() {
                @Override
                public void onConversationLoaded(Conversation conversation, int pageNumber) {
                    chatSyncer.openConversation(messageData.getConversationId());

                }

                @Override
                public void onApiError(ApiErrorCode error) {
                }
            });
        }
    }


    // Handlers for new messages
    private void handleNewMessage(MessageData messageData) {
        // Lookup falls back in order: by conversation id, then by ad and sender, then, for robot
        // messages only, by a locally created conversation for the ad. Only a conversation found
        // directly by id gets its last message updated here.
        Conversation conversation = conversationStore.getConversationById(messageData.getConversationId());
        if (conversation == null) {
            conversation = findConversationByAdAndSender(messageData);
        } else if (hasSenderId(messageData)) {
            conversationStore.updateLastMessage(messageData.getConversationId(), createChatMessage(messageData), true);
        }

        if (conversation == null && messageData.isRobot()) {
            conversation = findConversationByAd(messageData);
        }

        if(conversation == null) {
            createConversation(messageData);
        }

        // The alert plays when notifications are enabled and, on systems with notification
        // channels, channels can also be used.
        if((notificationSettings.supportsNotificationChannels() && notificationSettings.canUseChannels() && notificationSettings.notificationsEnabled())
                || !notificationSettings.supportsNotificationChannels() && notificationSettings.notificationsEnabled()) {
            notificationPoster.playAlert();
        }

        chatSyncer.resetConversationState();
    }


    private Conversation findConversationByAd(MessageData messageData) {
        Conversation existing;
        existing = conversationStore.getLocallyCreatedConversationForAd(messageData.getAdId());

        if (existing!=null) {
            // Re-keys the locally found conversation to the conversation id from the push so later
            // lookups by that id find it.
            existing.updateConversationId(messageData.getConversationId(), null);
        }

        return existing;
    }

    private Conversation findConversationByAdAndSender(MessageData messageData) {
        Conversation existing;
        existing = conversationStore.getConversationForAdAndCounterParty(messageData.getAdId(), messageData.getSenderId());

        if (existing!=null) {
            existing.updateConversationId(messageData.getConversationId(), null);
        }

        return existing;
    }

    private void createConversation(final MessageData messageData) {
        // Double-brace initialization creates an anonymous Conversation subclass. The sender is
        // recorded as the buyer, and the new message is set as the last message.
        Conversation conversation = new Conversation() {{
            setConversationId(messageData.getConversationId());
            setAdId(messageData.getAdId());
            setBuyerId(messageData.getSenderId());
            setAdTitle(messageData.getAdTitle());
            setLastMessage(createChatMessage(messageData), true);
        }};
        conversationStore.addConversation(conversation);
        conversationStore.refreshConversations();
    }

    // Handlers when there are no observers
    private void storeAndNotify(MessageData messageData) {
        // The message is saved as the conversation's last message, and its message list is flagged
        // as not populated before the notification is posted and the store is marked stale.
        conversationStore.updateLastMessage(messageData.getConversationId(), createChatMessage(messageData), true);
        conversationStore.updateMessagesPopulated(messageData.getConversationId(), false);
        notificationPoster.showMessage(messageData);
        conversationStore.markStale();
    }

    @Override
    public String getChannelId() {
        // Push messages handled here belong to the messages notification channel.
        return new NotificationChannelIds().getMessagesChannel();
    }

    /**
     * Listener for incoming messages
     */
    public interface PushObserver {

    }

}
