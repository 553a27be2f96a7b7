/*
 * Turns a peer-to-peer payment push into a system notification, or into a refresh of the chat when
 * that chat is already open. handlePush checks the bundle and then runs an asynchronous chain. It
 * fetches the conversation list, finds the conversation for the ad, loads its messages, reloads
 * payment requests and invites, and picks a payment or an invite to announce. Each asynchronous
 * callback unregisters itself at its first event. State is shared across steps through instance
 * fields. pushBundle holds the last accepted bundle. paymentRequest holds the last looked-up
 * payment. A conversation cache keyed by ad and poster, and per-ad notify timestamps, are also
 * kept in fields.
 */
package com.ebay.app.p2pPayments.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ebay.app.R;
import com.ebay.app.common.activities.NotificationMediatorActivity;
import com.ebay.app.common.adDetails.AdDetailsLoader;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.AdSimpleViewModel;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.notifications.NotificationChannelIds;
import com.ebay.app.common.push.NotificationCompatFactory;
import com.ebay.app.common.push.NotificationTracker;
import com.ebay.app.common.push.PushPreferences;
import com.ebay.app.common.push.SharedPushPreferences;
import com.ebay.app.common.push.handler.BasePushHandler;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.messageBox.conversations.ConversationRepository;
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl;
import com.ebay.app.messageBox.models.Conversation;
import com.ebay.app.messageBox.models.ConversationList;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkActivity;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkChatActivity;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.models.P2pPayment;
import com.ebay.app.p2pPayments.models.P2pState;
import com.ebay.app.p2pPayments.models.P2pStatus;
import com.ebay.app.p2pPayments.repositories.InviteRequestRepository;
import com.ebay.app.p2pPayments.repositories.PaymentRequestRepository;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;
import com.belrevex.messageBox.MessageBox;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton reached through getInstance. The package-private constructor lets each
 * collaborator be passed in directly, while the private one wires the shared instances.
 */
public class P2pPaymentNotificationHandler extends BasePushHandler {
    private static final String TAG = Logger.tagFor(P2pPaymentNotificationHandler.class);
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built handler
     * to another thread.
     */
    private static volatile P2pPaymentNotificationHandler instance;
    private static final Object lock = new Object();

    /**
     * Window in which a second payment notification for the same ad id is dropped.
     */
    private static final long DUPLICATE_PUSH_INTERVAL_MILLIS = 3000;

    private ConversationRepository messageBoxRepository;
    private PushPreferences pushSettings;
    /**
     * Set in handleConversationLoaded before notifying. getDefaultBody reads it later through
     * formatAmount to put the amount into the pending payment body.
     */
    private P2pPayment paymentRequest;
    /**
     * Conversations keyed by (adId, posterId) from the push. handleConversationLoaded writes them
     * and createContentIntent reads them back to build the tap target.
     */
    private Map<Pair<String, String>, Conversation> conversationsByKey;
    /**
     * Id of the conversation the user has open, or null. When it matches, isConversationOpen makes
     * a push refresh the chat instead of posting a notification.
     */
    private String conversationId;
    private NotificationCompatFactory notificationBuilderFactory;
    private InviteRequestRepository inviteRepository;
    private PaymentRequestRepository paymentRequestRepository;
    private PayPalConfig p2pKeys;
    /**
     * Last bundle that passed the settings check in handlePush. The title, text and intent
     * builders read it after the asynchronous loads finish.
     */
    private Bundle pushBundle;
    private final AppInstance context;
    private AdDetailsLoader adRepository;
    /**
     * Ad id to wall-clock millis of the last payment notification, used only by
     * wasRecentlyNotified. Entries are never removed.
     */
    private Map<String, Long> adLastNotified = new HashMap<>();
    private SupportedCurrency supportedCurrency;
    private AppConfig appConfig;
    private MessageBox messageBoxManager;

    @Override
    public String getChannelId() {
        // Builds a fresh NotificationChannelIds on each call. The channel id is used for the
        // builder on API 26+ and for tracking.
        return new NotificationChannelIds().getP2pChannelId();
    }

    /**
     * Selects the title, body and tracking name variants. It also decides whether an empty body
     * suppresses the notification.
     */
    enum RequestType {
        PAYMENT,
        INVITE
    }

    /* package */ P2pPaymentNotificationHandler(PushPreferences pushSettings,
                                                ConversationRepository messageBoxRepository,
                                                NotificationCompatFactory notificationBuilderFactory,
                                                PaymentRequestRepository paymentRequestRepository,
                                                InviteRequestRepository inviteRepository,
                                                PayPalConfig p2pKeys,
                                                AdDetailsLoader adRepository,
                                                SupportedCurrency supportedCurrency,
                                                AppInstance context,
                                                AppConfig appConfig,
                                                MessageBox messageBoxManager) {
        this.pushSettings = pushSettings;
        this.messageBoxRepository = messageBoxRepository;
        this.notificationBuilderFactory = notificationBuilderFactory;
        this.paymentRequestRepository = paymentRequestRepository;
        this.inviteRepository = inviteRepository;
        this.p2pKeys = p2pKeys;
        this.adRepository = adRepository;
        this.supportedCurrency = supportedCurrency;
        this.appConfig = appConfig;
        // Starts empty and is filled only as pushes are processed.
        this.conversationsByKey = new HashMap<>();
        this.context = context;
        this.messageBoxManager = messageBoxManager;
    }

    /**
     * Default wiring for getInstance, using the shared repository and configuration instances.
     */
    private P2pPaymentNotificationHandler() {
        this(new SharedPushPreferences(),
                ConversationRepositoryImpl.getInstance(),
                new NotificationCompatFactory(),
                PaymentRequestRepository.getInstance(),
                InviteRequestRepository.getInstance(),
                PayPalConfig.getInstance(),
                new AdDetailsLoader(),
                new SupportedCurrency(),
                AppInstance.getInstance(),
                AppConfig.instanceOf(),
                MessageBox.getInstance());
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the handler exists, and
     * the second check inside the lock keeps two racing threads from each creating one.
     */
    public static P2pPaymentNotificationHandler getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new P2pPaymentNotificationHandler();
                }
            }
        }

        return instance;
    }

    /**
     * Called with the id of the chat being shown. Until clearConversationId runs, pushes for that
     * conversation refresh it instead of notifying.
     */
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void clearConversationId() {
        conversationId = null;
    }

    /**
     * Entry point for a payment push. It returns early on a null bundle, on disabled payment
     * pushes or on missing ids. Otherwise it starts loadConversationForPush, and all later work
     * happens in callbacks.
     */
    public void handlePush(Bundle paymentRequest) {
        if (paymentRequest == null) {
            Logger.logError(TAG, "handlePush called, but payment message bundle was null");
            return;
        }

        // Disabled payment pushes are dropped silently, with no log and no change to the stored
        // bundle.
        if (!pushSettings.isP2pPaymentEnabled()) {
            return;
        }

        // Stored before the id checks, so a bundle rejected just below still replaces the
        // previously stored one.
        pushBundle = paymentRequest;

        final String adId = paymentRequest.getString("adId");
        final String posterId = paymentRequest.getString("posterId");
        final String replierId = paymentRequest.getString("replierId");
        String p2pRequestId = paymentRequest.getString("requestId");
        String p2pInviteId = paymentRequest.getString("inviteId");

        // At least one of requestId or inviteId must be non-blank, and adId, posterId and
        // replierId must all be non-blank.
        boolean isInvalidNotification = StringUtils.isBlank(p2pRequestId) &&
                StringUtils.isBlank(p2pInviteId);

        if (isInvalidNotification || StringUtils.isBlank(adId) || StringUtils.isBlank(posterId) ||
                StringUtils.isBlank(replierId)) {
            Logger.logError(TAG, "Received invalid payment request.");
            return;
        }

        // The request id wins when both are present. For requestId "r1" and inviteId "i1" the
        // chain gets "r1"; with only inviteId "i1" it gets "i1".
        String paymentOrInviteId = StringUtils.isBlank(p2pRequestId) ? p2pInviteId : p2pRequestId;
        loadConversationForPush(paymentOrInviteId, adId, posterId, replierId);
    }

    /**
     * Finds the conversation for the given ad between the poster and the replier, loads its
     * payment requests and invites and shows a notification for them
     *
     * @param requestId the request/invite ID
     * @param adId the ad ID to find the conversation
     * @param posterId the poster ID
     * @param replierId the replier ID
     */
    @SuppressWarnings("CheckReturnValue")
    private void loadConversationForPush(final String requestId, final String adId, final String posterId, final String replierId) {
        // Registered before fetchConversations so the result is not missed. Only a list-updated
        // event leads on to the conversation lookup, and every other event just unregisters.
        ConversationListCallback callback = new ConversationListCallback(messageBoxRepository) {
            @Override
            public void onConversationsReady(ConversationList conversationList) {
                // Looks the conversation up through the repository rather than the list passed in,
                // first with posterId and then with replierId as the counterparty.
                Conversation conversation = findConversation(adId, posterId, replierId);
                // No conversation, or a blocked or self-reported one, ends the flow without a
                // notification or a log.
                if (conversation == null || conversation.isBlocked() || conversation.isReportedByMe()) {
                    return;
                }

                ConversationCallback conversationCallback = new ConversationCallback(messageBoxRepository) {
                    @Override
                    @SuppressLint("CheckResult")
                    public void onConversationReady(final Conversation conversation, int emailReplyHint) {
                        // remove any cached payment requests or invites for the conversation
                        paymentRequestRepository.removeConversation(conversation);
                        // The cached requests and invites for this conversation are dropped first,
                        // so the zipped fetch below returns fresh data that the lookups can find.
                        inviteRepository.clearInviteRequest(conversation);
                        // use Single.zip to fetch the requests and create a Pair with the results
                        Single.zip(
                                paymentRequestRepository.getPaymentRequests(conversation),
                                inviteRepository.getInviteRequests(conversation),
                                Pair::new
                        ).subscribe(pair -> handleConversationLoaded(adId, posterId, conversation, requestId, pair),
                                throwable -> {
                                    Logger.logError(TAG, "Error loading payment requests or invites for conversation: "
                                            + conversation.getConversationId() + ", " + throwable);
                                });
                    }

                    @Override
                    public void onLoadFailed(ApiErrorCode errorCode) {
                        Logger.logError(TAG, "Error loading conversation messaged for ad ID: " + adId + ", posterId: " + posterId);
                    }

                    private void handleConversationLoaded(String adId, String posterId,
                                                          Conversation conversation, String paymentRequestId, Pair pair) {
                        // Cached under the push's adId and posterId before notifying, because
                        // createContentIntent later needs this conversation to build the tap
                        // intent.
                        cacheConversation(adId, posterId, conversation);
                        // Looks up by the id chosen in handlePush. When the push carried only an
                        // invite id, that invite id is used here as a payment id.
                        P2pPayment paymentRequest = findPaymentRequest(paymentRequestId);
                        P2pPaymentNotificationHandler.this.paymentRequest = paymentRequest;
                        // The invite is taken from the per-conversation invite cache just
                        // reloaded, not looked up by id.
                        P2pStatus inviteRequest = findInviteRequest(conversation);
                        // a notification is shown only if the conversation is not currently open
                        if (!isConversationOpen(conversation)) {
                            // A payment takes priority over an invite, and at most one
                            // notification is started per push.
                            if (paymentRequest != null) {
                                notifyPaymentRequest(paymentRequest);
                            } else if (inviteRequest != null) {
                                notifyInvite(inviteRequest);
                            } else {
                                Logger.logError(TAG, "Could not find paymentRequest with id " + paymentRequestId +
                                        " or inviteRequest in conversation with id " + conversation.getConversationId());
                            }
                        } else {
                            // refresh the open conversation instead of notifying
                            messageBoxRepository.refreshConversation(conversation.getConversationId());
                            // For an open chat the repository copy is refreshed and the chat SDK
                            // is told to open the conversation, so the user sees the update in
                            // place.
                            messageBoxManager.openConversation(conversation.getConversationId());
                        }
                    }
                };

                // register as repository observer and fetch conversation
                conversationCallback.subscribe();
                // Subscribed before the load is requested so the result cannot arrive before the
                // callback is registered.
                messageBoxRepository.loadConversationMessages(conversation.getConversationId(), conversationCallback);
            }
        };

        // register as repository observer and fetch conversation list
        callback.subscribe();
        messageBoxRepository.fetchConversations(callback, false);
    }

    /**
     * Tries the poster as counterparty first and falls back to the replier. It returns null when
     * neither matches.
     */
    private Conversation findConversation(String adId, String posterId, String replierId) {
        Conversation conversation = messageBoxRepository.getConversationForAdAndCounterParty(adId, posterId);
        if (conversation == null) {
            // try the replier as the other user
            conversation = messageBoxRepository.getConversationForAdAndCounterParty(adId, replierId);
        }
        return conversation;
    }

    private void cacheConversation(String adId, String posterId, Conversation conversation) {
        Pair<String, String> key = new Pair<>(adId, posterId);
        conversationsByKey.put(key, conversation);
    }

    private Conversation getCachedConversation(String adId, String posterId) {
        Pair<String, String> key = new Pair<>(adId, posterId);
        return conversationsByKey.get(key);
    }

    private P2pPayment findPaymentRequest(String paymentRequestId) {
        return paymentRequestRepository.getPaymentRequest(paymentRequestId);
    }

    private P2pStatus findInviteRequest(Conversation conversation) {
        return inviteRepository.getCachedInviteRequest(conversation);
    }

    /**
     * Uses the payment's memo as the ad id to load. The notification is built only after the ad
     * loads.
     */
    private void notifyPaymentRequest(final P2pPayment paymentRequest) {
        final String adId = paymentRequest.getMemo();
        adRepository.loadAdById(adId, new AdDetailsLoader.Callback2() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Prevent duplicate notification pushes for the same ad
                if (wasRecentlyNotified(adId)) {
                    return;
                }

                AdSimpleViewModel adSimpleViewModel = new AdSimpleViewModel(ad);
                // The payment's hashCode serves as its id. getNotificationId offsets it, so a
                // later push for an equal payment replaces the earlier notification.
                showNotification(RequestType.PAYMENT,
                        paymentRequest.getPayerName(),
                        paymentRequest.hashCode(),
                        paymentRequest.getState(),
                        adSimpleViewModel);

                // Recorded only after showNotification returns. An invite with empty text never
                // reaches here because this is the payment path, but a payment whose text is empty
                // still gets a timestamp.
                adLastNotified.put(adId, System.currentTimeMillis());
            }

            @Override
            public void onAdLoadFailed(ApiError error) {
                Logger.logError(TAG, "Error retrieving Ad with ID: " + paymentRequest.getMemo());
            }

            // A null ad id or an ad never notified always allows a notification. For example, last
            // notified at 1000 ms and checked at 3500 ms gives 2500 < 3000, so it is skipped;
            // checked at 4000 ms gives 3000, which is not below 3000, so it is shown.
            private boolean wasRecentlyNotified (String adId) {
                if (adId == null) {
                    return false;
                }

                Long timeLastNotified = adLastNotified.get(adId);
                if (timeLastNotified == null) {
                    return false;
                }

                return (System.currentTimeMillis() - timeLastNotified) < DUPLICATE_PUSH_INTERVAL_MILLIS;
            }
        });
    }

    private void notifyInvite(final P2pStatus inviteRequest) {
        // The invite's link is used as the ad id to load. Invites skip the duplicate window used
        // for payments.
        adRepository.loadAdById(inviteRequest.getLink(), new AdDetailsLoader.Callback2() {
            @Override
            public void onAdLoaded(Ad ad) {
                AdSimpleViewModel adSimpleViewModel = new AdSimpleViewModel(ad);
                showNotification(RequestType.INVITE,
                        inviteRequest.getReason(),
                        inviteRequest.hashCode(),
                        inviteRequest.getState(),
                        adSimpleViewModel);
            }

                @Override
                public void onAdLoadFailed(ApiError error) {
                    Logger.logError(TAG, "Error retrieving Ad with ID: " + inviteRequest.getLink());
                }
            });
    }

    /**
     * The builder, and with it the tap intent that reads the conversation cache, is created before
     * the text is checked. An invite whose default body is empty and that has no matching custom
     * body is therefore dropped after the builder is made and is not tracked.
     */
    private void showNotification(final RequestType requestType,
                                  final String buyerName,
                                  final int paymentRequestId,
                                  P2pState state,
                                  AdSimpleViewModel adSimpleViewModel) {
        final NotificationCompat.Builder notification = buildNotification(buyerName, paymentRequestId, adSimpleViewModel);
        final String title = getTitle(state);
        final String notificationText = getNotificationText(requestType, state);
        // if it is invite and notification is empty, do not show
        if (requestType == RequestType.INVITE && TextUtils.isEmpty(notificationText)) {
            return;
        }
        // invites are shown without a title
        final String titleRequest =  requestType == RequestType.PAYMENT ? title : null;
        notification.setContentTitle(titleRequest)
                .setContentText(notificationText);
        // The notification id comes from getNotificationId, so a repeat push with the same request
        // id replaces the existing notification instead of stacking a new one.
        notificationBuilderFactory.getNotificationManager(context)
                .notify(getNotificationId(paymentRequestId), notification.build());
        trackNotification(requestType, state);
    }

    private void trackNotification(final RequestType requestType, P2pState state) {
        // Tracked only after a notification has actually been posted.
        String trackActionName = getTrackingName(requestType, state);
        new AnalyticsBuilder().trackSecondaryAction(trackActionName);
        NotificationTracker.INSTANCE.trackNotificationReceived(context, getChannelId());
    }

    @NonNull
    private String getTrackingName(RequestType requestType, P2pState state) {
        String trackActionName;
        // FULFILLED maps to the same name for payments and invites. Any other state is tracked as
        // "Unknown".
        switch (state) {
            case PENDING:
                trackActionName = requestType == RequestType.PAYMENT ? "P2PPaymentRequestPush" : "P2PPaymentOfferPush";
                break;
            case CANCELLED:
                trackActionName = requestType == RequestType.PAYMENT ? "P2PPaymentCancelPush" : "P2PPaymentOfferCancelPush";
                break;
            case FULFILLED:
                trackActionName = "P2PPaymentSendPush";
                break;
            default:
                trackActionName = "Unknown";
        }
        return trackActionName;
    }

    @SuppressWarnings("deprecation")
    private NotificationCompat.Builder buildNotification(final String buyerName, final int paymentRequestId, AdSimpleViewModel adSimpleViewModel) {
        PendingIntent pendingIntent = createContentIntent(buyerName, paymentRequestId, adSimpleViewModel);
        NotificationCompat.Builder builder = notificationBuilderFactory.createChannelBuilder(context);
        // Auto-cancel makes the notification disappear when tapped. Grouping under one key makes
        // P2P notifications stack together.
        builder.setSmallIcon(appConfig.getAppTheme()).setAutoCancel(true)
                .setGroup("p2p_notification_group")
                .setSound(ViewUtils.getSoundUri(appConfig.getDefaultInt()))
                .setPriority(Notification.PRIORITY_HIGH)
                .setColor(context.getResources().getColor(R.color.notification_accent))
                .setContentIntent(pendingIntent)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE);

        // Channels exist only from API 26. On older versions the priority set above decides how
        // the notification is shown.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(getChannelId());
        }
        return builder;
    }

    private boolean isConversationOpen(Conversation conversation) {
        // With no open conversation recorded, every conversation counts as closed and gets a
        // notification.
        return conversationId != null && conversation.getConversationId().equals(conversationId);
    }

    private PendingIntent createContentIntent(final String buyerName,
                                              final int paymentRequestId,
                                              AdSimpleViewModel adSimpleViewModel) {
        // find the conversation id and pass it as intent extra
        Conversation conversation = getCachedConversation(adSimpleViewModel.getAdId(), pushBundle.getString("posterId"));
        // The cached conversation itself is updated with the ad's location id before the intent is
        // built.
        conversation.setAdLocationId(adSimpleViewModel.getLocationId());
        Intent notificationIntent = NotificationMediatorActivity.createIntentForActivity(
                context,
                MessageBoxSdkChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        TaskStackBuilder taskStackbuilder = TaskStackBuilder.create(context)
                .addParentStack(MessageBoxSdkActivity.class)
                .addNextIntent(notificationIntent);

        // addParentStack places the chat list's parents first, so the last intent is the chat
        // activity that receives the conversation extras. Back then leads to the message list.
        final int activityIndex = taskStackbuilder.getIntentCount() - 1;
        Intent resultIntent = taskStackbuilder.editIntentAt(activityIndex);

        // Extras are added only when the conversation id is non-empty, so otherwise the chat opens
        // without a conversation argument.
        if (resultIntent != null && !conversation.getConversationId().isEmpty()) {
            Bundle args = new Bundle();
            args.putString("conversation_id", conversation.getConversationId());
            resultIntent.putExtra("args", args);
            // tag for P2P push to differentiate it from other chat push types in tracking
            resultIntent.putExtra("PushTypeForTracking", "p2pPayRequest");
        }

        // The request code equals the notification id. With FLAG_UPDATE_CURRENT, a repeat for the
        // same request rewrites the extras of the existing pending intent.
        return taskStackbuilder.getPendingIntent(getNotificationId(paymentRequestId), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A custom title from the bundle is used only when it is non-empty and the bundle's state
     * matches. Otherwise the title comes from a string resource per state, or "" for any other
     * state.
     */
    private String getTitle(P2pState state) {
        String customTitle = getCustomTitle(state);

        if (!TextUtils.isEmpty(customTitle)) {
            return customTitle;
        }

        switch (state) {
            case PENDING:
                return context.getString(R.string.P2pRequestNotificationTitle);
            case CANCELLED:
                return context.getString(R.string.P2pRequestCancelledNotificationTitle);
            case FULFILLED:
                return context.getString(R.string.P2pRequestFulfilledNotificationTitle);
            default:
                return "";
        }
    }

    /**
     * Checks push bundle for key containing notification title. If the title is empty or the
     * bundle's state differs from the given state, returns an empty string
     *
     * @return Custom title from the push bundle
     */
    private String getCustomTitle(P2pState state) {
        String key = p2pKeys.getNotificationTitleKey();
        String title = pushBundle.getString(key);
        P2pState stateFromBundle = getStateFromBundle();
        // States are compared by name. A bundle without a state, or with a different one, makes
        // the custom title ignored.
        boolean shouldHandlePush = stateFromBundle != null && stateFromBundle.getName().equals(state.getName());

        return shouldHandlePush && !TextUtils.isEmpty(title) ? title : "";
    }

    private String formatAmount(P2pPayment paymentRequest) {
        if (paymentRequest == null) {
            return "";
        }

        // The payment's subject is treated as the currency code and its reference as the amount.
        // For a symbol "$" and reference "10", the result is "$10" on the left or "10$" on the
        // right.
        String currency = supportedCurrency.currencyCodeToSymbol(paymentRequest.getSubject());
        if (supportedCurrency.showCurrencySymbolOnTheLeft()) {
            return currency + paymentRequest.getReference();
        } else {
            return paymentRequest.getReference() + currency;
        }
    }

    /* package */ String getNotificationText(final RequestType requestType, P2pState state) {
        // Same state rule as getCustomTitle. For a bundle state PENDING with custom body "Hi", a
        // PENDING call returns "Hi", but a CANCELLED call falls back to the default body.
        P2pState stateFromBundle = getStateFromBundle();
        boolean shouldHandlePush = stateFromBundle != null && stateFromBundle.getName().equals(state.getName());
        String customNotificationText = getCustomBody();
        String defaultBody = getDefaultBody(requestType, state);

        return shouldHandlePush && !TextUtils.isEmpty(customNotificationText) ? customNotificationText : defaultBody;
    }

    @Nullable
    private P2pState getStateFromBundle() {
        String stateStringFromBundle = pushBundle.getString("state");
        // A missing or empty state yields null, which turns off both the custom title and the
        // custom body.
        if (TextUtils.isEmpty(stateStringFromBundle)) return null;
        else return P2pState.fromString(stateStringFromBundle);
    }

    private String getDefaultBody(final RequestType requestType, P2pState state) {
        // Starts empty, so any state not listed, and a fulfilled invite, produce "". That empty
        // body makes showNotification drop an invite.
        String body = "";
        switch (state) {
            case PENDING:
                body = requestType == RequestType.PAYMENT ?
                        context.getString(R.string.P2pRequestNotificationBody, formatAmount(paymentRequest)) :
                        context.getString(R.string.MessageBoxPayPalInviteNudgeBuyerWouldLikeToPay);
                break;
            case CANCELLED:
                body = requestType == RequestType.PAYMENT ?
                        context.getString(R.string.P2pRequestCanceledNotificationBody) :
                        context.getString(R.string.MessageBoxPayPalInvitePushCancelSeller);
                break;
            case FULFILLED:
                body = requestType == RequestType.PAYMENT ?
                        context.getString(R.string.P2pRequestFulfilledNotificationBody) :
                        "";
                break;
        }
        return body;
    }

    /**
     * Checks push bundle for key containing notification body. If body is empty, returns an empty string
     *
     * @return Custom body text from the push bundle
     */
    private String getCustomBody() {
        String key = p2pKeys.getNotificationBodyKey();
        String customBody = pushBundle.getString(key);

        // Normalizes null to "", so getNotificationText can test the result with isEmpty.
        return TextUtils.isEmpty(customBody) ? "" : customBody;
    }

    /**
     * Offsets the request id. A hashCode of 10 gives id 92489, and that value is used both to post
     * the notification and as the pending intent request code.
     */
    private int getNotificationId(final int paymentRequestId) {
        return paymentRequestId + 92479;
    }

    /**
     * One-shot adapter for a single conversation load. Its first result or error unregisters it
     * and then forwards to the abstract hooks.
     */
    private static abstract class ConversationCallback implements ConversationRepositoryImpl.ConversationResultCallback {

        private ConversationRepository repository;

        ConversationCallback(ConversationRepository repository) {
            this.repository = repository;
        }

        @Override
        public void onConversationLoaded(Conversation conversation, int position) {
            // Unregisters before dispatching, so later repository events for other conversations
            // cannot trigger this callback again.
            unsubscribe();
            onConversationReady(conversation, position);
        }

        @Override
        public void onApiError(ApiErrorCode errorCode) {
            unsubscribe();
            onLoadFailed(errorCode);
        }

        private void unsubscribe() {
            if (repository != null) {
                repository.unregisterCallback(this);
                // Clearing the reference makes a second unsubscribe a no-op. subscribe must
                // therefore be called before any event arrives.
                repository = null;
            }
        }

        void subscribe() {
            repository.registerCallback(this);
        }

        abstract public void onLoadFailed(ApiErrorCode errorCode);

        abstract public void onConversationReady(Conversation conversation, int position);
    }

    /**
     * One-shot adapter for the conversation list. Every event unregisters it, but only a list
     * update continues the flow. Update, add, delete and error events end the push without a
     * notification.
     */
    private static abstract class ConversationListCallback implements ConversationRepositoryImpl.ConversationListCallback {

        private ConversationRepository repository;

        ConversationListCallback(ConversationRepository repository) {
            this.repository = repository;
        }

        @Override
        public void onConversationListUpdated(ConversationList conversationList) {
            unsubscribe();
            onConversationsReady(conversationList);
        }

        @Override
        public void onConversationUpdated(Conversation conversation, ConversationList conversationList) {
            // Unregisters at the first update of a single conversation, which ends this push's
            // flow without a lookup.
            unsubscribe();
        }

        @Override
        public void onConversationAdded(Conversation conversation, ConversationList conversationList) {
            unsubscribe();
        }

        @Override
        public void onConversationDeleted(Conversation conversation, ConversationList conversationList) {
            unsubscribe();
        }

        @Override
        public void onApiError(ApiErrorCode errorCode) {
            unsubscribe();
        }

        private void unsubscribe() {
            if (repository != null) {
                repository.unregisterChangeObserver(this);
                repository = null;
            }
        }

        void subscribe() {
            repository.registerChangeObserver(this);
        }

        abstract public void onConversationsReady(ConversationList conversationList);
    }
}
