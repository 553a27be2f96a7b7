/*
 * Cleans up after a notification is dismissed. The static factories build broadcast intents aimed
 * at this receiver that carry the NotificationType ordinal and an optional id. onReceive turns the
 * ordinal back into a type, then clears saved-search state, drops a failed post, logs an analytics
 * event or removes message-box notifications. The enum order, fromIndex and the intent extras must
 * stay in step, since only the ordinal crosses the PendingIntent.
 */
package com.ebay.app.common.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.messageBox.MBNotificationStore;
import com.ebay.app.messageBox.push.notifications.NotificationIntents;
import com.ebay.app.messageBox.push.notifications.NotificationPoster;
import com.ebay.app.myAds.repositories.MyAdsRepository;
import com.ebay.app.postAd.transmission.DefaultPostAdNotifier;
import com.ebay.app.postAd.transmission.PostAdEvent;
import com.ebay.app.postAd.transmission.PostAdStorage;
import com.ebay.app.search.savedSearch.push.notifications.SavedSearchNotificationStore;
import com.ebay.core.logging.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles the dismissal of notifications and cleans up the state associated with them.
 */
public class DismissNotificationsReceiver extends BroadcastReceiver {

    private static final String TAG = DismissNotificationsReceiver.class.getSimpleName();

    /**
     * Indicates what type of notification the given {@link PendingIntent} is for.
     */
    public enum NotificationType {
        SavedSearch, MessageBox, PostAdFailure, PostAdSuccess;

        /**
         * Maps the ordinal written by createDismissIntent back to a constant. The cases follow
         * declaration order, so reordering or adding constants needs matching cases here.
         */
        private static NotificationType fromIndex(int index) {
            switch (index) {
                case 0:
                    return SavedSearch;
                case 1:
                    return MessageBox;
                case 2:
                    return PostAdFailure;
                case 3:
                    return PostAdSuccess;
                default:
                    // Unknown indices fall back to SavedSearch
                    return SavedSearch;
            }
        }
    }


    public static PendingIntent createPendingIntent(NotificationType notificationType) {
        return createPendingIntentForId(notificationType, null);
    }

    public static PendingIntent createPendingIntentForId(NotificationType notificationType, String id) {
        Intent intent = createDismissIntent(notificationType, id);

        // Every dismiss intent targets the same component, so the request code is what tells them
        // apart. With FLAG_UPDATE_CURRENT, a later call with the same code replaces the extras of
        // the existing PendingIntent.
        return PendingIntent.getBroadcast(AppInstance.getInstance(),
                requestCode(notificationType, id),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static int requestCode(NotificationType notificationType, String id) {
        int hashCode = id == null ? 1 : id.hashCode();
        // Example: MessageBox with a null id gives 1 + 1 + 15000 = 15002, and SavedSearch with id
        // "a" (hash 97) gives 97 + 0 + 15000 = 15097.
        return hashCode + notificationType.ordinal() + 15000;
    }

    private static Intent createDismissIntent(NotificationType notificationType, String id) {
        Intent intent = new Intent(AppInstance.getInstance(), DismissNotificationsReceiver.class);
        intent.putExtra("type", notificationType.ordinal());
        // The id is stored even when null; onReceive treats a null MessageBox id as dismiss-all.
        intent.putExtra("extra_id", id);
        return intent;
    }


    public static PendingIntent createPostAdFailurePendingIntent(String uuid) {
        return createPendingIntentForId(NotificationType.PostAdFailure, uuid);
    }

    /**
     * Returns the bare intent, not a PendingIntent, so the caller decides how it is delivered.
     */
    public static Intent createMessageBoxIntent(String conversationId) {
        return createDismissIntent(NotificationType.MessageBox, conversationId);
    }

    public static PendingIntent createMessageBoxPendingIntent(String id) {
        return createPendingIntentForId(NotificationType.MessageBox, id);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type extra reads as 0, which is SavedSearch.
        NotificationType notificationType = NotificationType.fromIndex(intent.getIntExtra("type", 0));

        switch (notificationType) {
            case SavedSearch:
                Logger.logDebug(TAG, "Dismissing saved search notifications");
                new SavedSearchNotificationStore().clearSavedSearches();
                break;
            case PostAdFailure:
                Logger.logDebug(TAG, "Removing failed post from queue");
                // getString with a default yields "" when the id is absent or stored as null, so
                // removeFailedEvent never receives null here.
                PostAdEvent removedFailedEvent = PostAdStorage.getInstance().removeFailedEvent(intent.getExtras().getString("extra_id", ""));
                new DefaultPostAdNotifier().cancelNotification(removedFailedEvent);
                break;
            case PostAdSuccess:
                Logger.logDebug(TAG, "Sending GA event that post ad success notification was dismissed");
                new AnalyticsBuilder()
                        .setCategoryName("PostAdSuccess")
                        .setAd(MyAdsRepository.getInstance().getAd(intent.getStringExtra("extra_id")))
                        .trackSecondaryAction("PostAdSuccessNotificationCancel");
                break;
            case MessageBox:
                final String conversationId = intent.getStringExtra("extra_id");

                // A null id, as createPendingIntent(MessageBox) produces, clears every stored
                // conversation at once.
                if (conversationId == null) {
                    Logger.logDebug(TAG, "Dismissing all message box notifications");
                    new MBNotificationStore().clear();
                } else {
                    Logger.logDebug(TAG, "Dismissing message box notification for conversation " + conversationId);
                    final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    // The per-conversation cleanup runs on a fresh single-thread executor, so
                    // onReceive returns before the notification is cancelled and the store is
                    // updated.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels the notification by the id NotificationIntents derives from
                            // the conversation, removes that conversation from the store, then
                            // asks NotificationPoster to refresh the shown notifications.
                            int messageNotificationId = NotificationIntents.getNotificationId(conversationId);
                            notificationManager.cancel(messageNotificationId);
                            new MBNotificationStore().removeConversation(conversationId);

                            clearMessageNotifications();
                        }
                    });
                    // shutdown lets the queued task finish and then ends the thread; it neither
                    // waits nor interrupts.
                    executor.shutdown();
                }
                break;
            // fromIndex only returns the four handled constants, so this branch is not reached
            // with the current enum.
            default:
                Logger.logError(TAG, "Unrecognized message type");
        }
    }

    private void clearMessageNotifications() {
        new NotificationPoster().refreshNotifications();
    }
}
