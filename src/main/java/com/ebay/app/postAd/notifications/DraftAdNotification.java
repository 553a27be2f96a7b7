/*
 * Builds and posts the "finish posting" notification. Tapping it opens PostActivity through
 * NotificationMediatorActivity, with the activity's parent back stack behind it. The same id,
 * 698415, serves as the PendingIntent request code and the notification id. Each new post
 * therefore replaces the previous one, and the static cancelNotification removes it. The
 * notification factory supplies the builder and the manager, and a constructor lets the caller
 * pass in its own factory.
 */
package com.ebay.app.postAd.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.ebay.app.R;
import com.ebay.app.common.activities.NotificationMediatorActivity;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.notifications.NotificationChannelIds;
import com.ebay.app.common.push.NotificationCompatFactory;
import com.ebay.app.common.push.NotificationTracker;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.postAd.activities.PostActivity;

/**
 * Posts a local android notification for a draft ad.
 */
public class DraftAdNotification {

    private NotificationCompatFactory notificationHelper;

    public DraftAdNotification() {
        this(new NotificationCompatFactory());
    }

    public DraftAdNotification(NotificationCompatFactory notificationHelper) {
        this.notificationHelper = notificationHelper;
    }

    public void showNotification(String draftAdTitle) {
        Context cxt = AppInstance.getInstance();

        // The extras mark the launch as coming from the draft notification and give the push type
        // used for tracking.
        Intent intent = NotificationMediatorActivity.createIntentForActivity(AppInstance.getInstance(), PostActivity.class);
        intent.putExtra("fromDraftNotification", true);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("PushTypeForTracking", "DraftAd");

        // FLAG_CANCEL_CURRENT drops any existing PendingIntent with this request code, so the new
        // intent and its extras take effect.
        PendingIntent draftAdIntent = TaskStackBuilder.create(cxt)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(698415, PendingIntent.FLAG_CANCEL_CURRENT);

        // A null or empty title uses the generic text. Otherwise the title is put into the "with
        // title" format string.
        String message = TextUtils.isEmpty(draftAdTitle) ?
                cxt.getString(R.string.finishPostingNowNoTitle) :
                String.format(cxt.getString(R.string.finishPostingNowWithTitle), draftAdTitle);

        postNotification(cxt, draftAdIntent, message);
    }

    private void postNotification(Context cxt, PendingIntent draftAdIntent, String message) {
        NotificationCompat.Builder builder = notificationHelper.createChannelBuilder(cxt);

        // BigTextStyle lets a long message expand instead of being cut to one line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(message);

        builder.setSmallIcon(AppConfig.instanceOf().getAppTheme())
                .setContentTitle(cxt.getString(R.string.finishPostingTitle))
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE)
                .setSound(ViewUtils.getSoundUri(AppConfig.instanceOf().getDefaultInt()))
                .setContentText(message)
                .setStyle(style)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_LOW)
                .setOnlyAlertOnce(true)
                .setContentIntent(draftAdIntent)
                .setColor(AppInstance.getInstance().getResources().getColor(R.color.notification_accent))
                .setCategory(Notification.CATEGORY_RECOMMENDATION);

        // Notification channels exist only from Android O onward, so the channel id is set only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(new NotificationChannelIds().getDraftAdChannel());
        }

        // Posting with the fixed id overwrites any draft notification still showing rather than
        // adding a second one.
        notificationHelper.getNotificationManager(cxt).notify(698415, builder.build());

        NotificationTracker.INSTANCE.trackDraftAdReceived(cxt);
    }

    /**
     * Goes straight to the system NotificationManager instead of the factory, and does nothing if
     * the service is unavailable.
     */
    public static void cancelNotification() {
        Context cxt = AppInstance.getInstance();
        NotificationManager manager = (NotificationManager) cxt.getSystemService(
                Context.NOTIFICATION_SERVICE);

        if (manager != null) {
            manager.cancel(698415);
        }
    }
}
