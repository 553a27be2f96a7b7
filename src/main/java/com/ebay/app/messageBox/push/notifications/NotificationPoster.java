/*
 * Posts and cancels message-box notifications. showMessage is the entry point for new messages: it
 * checks the push preference, stores the message through NotificationBuilder, and posts one group
 * summary under the fixed default id. It then posts one child notification for each stored
 * conversation under its hash-based id, all in the same group, with alerts left to the summary.
 * refreshNotifications reposts only the summary from the store, or when the store is empty calls
 * postAllNotifications, which cancels the summary and every stored conversation's notification and
 * then clears the store. The notificationBuilder field is replaced on every post and holds only
 * the latest builder.
 */
package com.ebay.app.messageBox.push.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.push.DismissNotificationsReceiver;
import com.ebay.app.common.push.NotificationCompatFactory;
import com.ebay.app.common.push.NotificationTracker;
import com.ebay.app.common.push.PushPreferences;
import com.ebay.app.common.push.SharedPushPreferences;
import com.ebay.app.common.notifications.NotificationChannelIds;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.messageBox.MBNotificationStore;
import com.ebay.app.messageBox.models.MBNotification;
import com.ebay.app.messageBox.models.MessageData;
import com.ebay.core.logging.Logger;

import java.util.List;

public class NotificationPoster {

    /**
     * TAG for logging
     */
    private static final String TAG = Logger.tagFor(NotificationPoster.class);

    /**
     * Factory for notification builders and managers
     */
    private final NotificationCompatFactory notificationHelper;

    /**
     * Builder for message box notification content
     */
    private final NotificationBuilder messageNotificationBuilder;

    /**
     * Helper for push intents
     */
    private final NotificationIntents intentFactory;

    /**
     * Settings class
     */
    private PushPreferences pushSettings;

    /**
     * Notification Builder implementation
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Wires default collaborators, with shared preferences as the source of the message-box enable
     * setting.
     */
    public NotificationPoster() {
        this(new NotificationCompatFactory(), new SharedPushPreferences(),
                new NotificationBuilder(), new NotificationIntents());
    }


    public NotificationPoster(NotificationCompatFactory notificationHelper,
                              PushPreferences pushSettings,
                              NotificationBuilder messageNotificationBuilder,
                              NotificationIntents intentFactory) {
        this.notificationHelper = notificationHelper;
        this.pushSettings = pushSettings;
        this.messageNotificationBuilder = messageNotificationBuilder;
        this.intentFactory = intentFactory;
    }

    public void postAllNotifications() {
        NotificationManagerCompat notificationManager = new NotificationCompatFactory().getNotificationManager(AppInstance.getInstance());
        AppInstance.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Order matters: cancelConversationNotifications reads the stored records to compute ids,
        // so clearing the store first would leave the child notifications on screen.
        cancelDefaultNotification(notificationManager);
        cancelConversationNotifications(notificationManager);
        new MBNotificationStore().clear();
    }

    private void cancelDefaultNotification(NotificationManagerCompat notificationManager) {
        // The default id is the one the summary is posted under.
        cancelNotification(notificationManager, intentFactory.getDefaultId());
    }

    /**
     * Ids are computed the same way postNotification posts them; a null store result cancels
     * nothing.
     */
    private void cancelConversationNotifications(NotificationManagerCompat notificationManager) {
        List<MBNotification> notifications = this.messageNotificationBuilder.getStoredNotifications();
        if (notifications != null) {
            for (MBNotification notification : notifications) {
                cancelNotification(notificationManager, NotificationIntents.getNotificationId(notification));
            }
        }
    }

    private void cancelNotification(NotificationManagerCompat manager, int id) {
        manager.cancel(id);
    }


    /**
     * Plays the alert for message reception. This will make a
     * sound and vibration. The sound comes from the app config
     * and the vibration uses a fixed pattern.
     */
    public void playAlert() {
        // The ringtone may be null when the URI cannot be resolved, in which case only the
        // vibration runs.
        Uri notificationAlert = ViewUtils.getSoundUri(AppConfig.instanceOf().getDefaultInt());
        Ringtone r = RingtoneManager.getRingtone(AppInstance.getInstance(), notificationAlert);
        if (r!=null) {
            r.play();
        }

        Vibrator v = (Vibrator) AppInstance.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate twice for 200 milliseconds
        long[] pattern = { 0, 200, 100, 200 };
        // Pattern entries alternate off and on durations in milliseconds: start at once, vibrate
        // 200, pause 100, vibrate 200; a repeat index of -1 plays it once.
        v.vibrate(pattern, -1);
    }

    public void showMessage(MessageData messageData) {
        // Validate preference settings
        if(!pushSettings.isMessageBoxEnabled()) {
            return;
        }

        List<MBNotification> existingNotifications = messageNotificationBuilder.parseNotifications(messageData);

        // parseNotifications returns null when the store returns no list; that and an empty list
        // both count as failures.
        if (existingNotifications==null || existingNotifications.size() < 1) {
            Logger.logError(TAG, "Could not parse message data, aborting");
        } else {
            // The summary is posted first, then every stored conversation is reposted, not only
            // the new one; each repost uses the same id and replaces the earlier notification.
            postGroupNotification(existingNotifications);
            for (MBNotification notification : existingNotifications) {
                postNotification(notification);
            }

            NotificationChannelIds channelIds = new NotificationChannelIds();
            // Receipt is tracked only after posting, against the messages channel.
            NotificationTracker.INSTANCE.trackNotificationReceived(AppInstance.getInstance(),channelIds.getMessagesChannel());
        }
    }

    /**
     * Posts an insular notification for the given MB notification data.
     * @param notification Notification data to build from
     */
    private void postNotification(MBNotification notification) {
        // Builds a notification for one conversation with all of its messages as bold-username
        // lines. The large icon comes from loadBitmap and is null when the record has no photo
        // URL. Content and delete intents are keyed by the conversation, and group alert behavior
        // leaves sound and vibration to the summary.
        AppInstance context = AppInstance.getInstance();
        Spanned contentText = NotificationBuilder.buildMessageText(notification);
        Bitmap largeIcon = messageNotificationBuilder.loadBitmap(notification.mPhotoUrl);

        notificationBuilder = notificationHelper.createChannelBuilder(context);
        notificationBuilder
                .setContentTitle(notification.mTitle)
                .setContentText(contentText)
                .setLargeIcon(largeIcon)
                .setSmallIcon(AppConfig.instanceOf().getAppTheme())
                .setGroup("mb_notification_group")
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                .setAutoCancel(true)
                .setContentIntent(intentFactory.createConversationIntent(notification))
                .setColor(AppInstance.getInstance().getResources().getColor(R.color.notification_accent))
                .setDeleteIntent(DismissNotificationsReceiver.createMessageBoxPendingIntent(notification.mConversationId))
                .setCategory(NotificationCompat.CATEGORY_MESSAGE);

        if (Build.VERSION.SDK_INT >= 23) {
            // MessagingStyle is applied only from API 23; older devices show just the plain
            // content text.
            notificationBuilder.setStyle(buildInboxStyle(notification));
        }

        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.setChannelId(new NotificationChannelIds().getMessagesChannel());
        }

        // The wearable extender adds the photo background and, when attachments are enabled, the
        // inline reply action.
        notificationBuilder.extend(messageNotificationBuilder.buildNotification(context, notification));

        Notification built = notificationBuilder.build();
        built.flags = (built.flags | Notification.FLAG_AUTO_CANCEL);

        NotificationManagerCompat manager = notificationHelper.getNotificationManager(context);
        // The hash-based id means a later post for the same conversation replaces this one.
        manager.notify(
                NotificationIntents.getNotificationId(notification),
                built);
    }

    /**
     * Builds a MessagingStyle, not an inbox style, with an empty user display name. Each message
     * is turned into text by describeMessage and attributed to the record's username. Timestamps
     * are the counters 1, 2, 3 and so on instead of real times, which keeps the messages in list
     * order.
     */
    private NotificationCompat.Style buildInboxStyle(MBNotification notification) {
        NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle ("");
        style.setConversationTitle(notification.mTitle);
        long key = 0;
        for (String message : notification.mMessages) {
            String text = NotificationBuilder.describeMessage(message);
            style.addMessage(text, ++key, notification.mUsername);
        }
        return style;
    }


    /**
     * Posts a notification to the notification center
     */
    protected void postGroupNotification(final List<MBNotification> existingNotifications) {
        AppInstance context = AppInstance.getInstance();
        // Two photos are needed: profile is the large icon and is null unless all records share a
        // URL, while fallbackPhoto is the wearable background and falls back to the accent bitmap.
        Bitmap profile = messageNotificationBuilder.getGroupPhoto(existingNotifications);
        Bitmap fallbackPhoto = messageNotificationBuilder.getGroupPhotoOrFallback(existingNotifications);
        Resources resources = AppInstance.getInstance().getResources();

        int unreadMessageCount = messageNotificationBuilder.countMessages(existingNotifications);
        // The first stored record supplies the title text for both the content title and the
        // ticker.
        MBNotification mostRecent = existingNotifications.get(0);

        // For example, a count of 3 and ad title Bike give the plural form for 3, formatted with 3
        // and Bike.
        String title = messageNotificationBuilder.formatMessageText(unreadMessageCount, mostRecent.mTitle);
        Spanned text = messageNotificationBuilder.buildGroupText(existingNotifications);
        String label = resources.getQuantityString(R.plurals.message_box_notification_ticker, unreadMessageCount, unreadMessageCount, mostRecent.mTitle);

        PendingIntent pi = intentFactory.getPendingIntent(existingNotifications);
        PendingIntent on_dismiss = DismissNotificationsReceiver.createPendingIntent(DismissNotificationsReceiver.NotificationType.MessageBox);
        NotificationCompat.Style style = messageNotificationBuilder.buildGroupStyle(existingNotifications);
        // The badge number counts records, that is conversations, while unreadMessageCount counts
        // messages.
        int size = existingNotifications.size();

        Logger.logDebug(TAG,
                "Title: " + title +
                        " Text: " + text +
                        " TickerText: " + label);

        notificationBuilder = notificationHelper.createChannelBuilder(context);

        notificationBuilder
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(style)
                .setNumber(size)
                .setTicker(label)
                .setSmallIcon(AppConfig.instanceOf().getAppTheme())
                .setLargeIcon(profile)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE)
                .setSound(ViewUtils.getSoundUri(AppConfig.instanceOf().getDefaultInt()))
                .setColor(AppInstance.getInstance().getResources().getColor(R.color.notification_accent))
                .setDeleteIntent(on_dismiss)
                .setContentIntent(pi)
                .setGroup("mb_notification_group")
                .setGroupSummary(true)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(new NotificationChannelIds().getMessagesChannel());
        }

        notificationBuilder.extend(notificationHelper.createBigTextStyle().setBackground(fallbackPhoto));
        Notification built = notificationBuilder.build();

        built.flags = (built.flags | Notification.FLAG_AUTO_CANCEL);

        NotificationManagerCompat manager = notificationHelper.getNotificationManager(context);
        // The fixed default id means each post replaces the previous summary; postAllNotifications
        // cancels it by the same id.
        manager.notify(
                intentFactory.getDefaultId(),
                built
        );
    }

    /**
     * Only the summary is reposted here; an empty or null store instead cancels everything and
     * clears the store.
     */
    public void refreshNotifications() {
        List<MBNotification> existingNotifications = this.messageNotificationBuilder.getStoredNotifications();
        if(existingNotifications!=null && !existingNotifications.isEmpty()) {
            postGroupNotification(existingNotifications);
        } else {
            postAllNotifications();
        }
    }
}
