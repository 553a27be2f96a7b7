/*
 * Creates AndroidX notification builders and style or extender objects, and looks up the
 * notification and alarm managers for a context. Each builder or style call returns a new object.
 */
package com.ebay.app.common.push;

import android.app.AlarmManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Factory for creating notification builders, styles and system managers
 */
public class NotificationCompatFactory {

    public NotificationCompat.Builder createChannelBuilder(Context context) {
        // Passes a null channel id, so the builder has no channel set.
        return createChannelBuilderForId(context, null);
    }

    public NotificationCompat.Builder createChannelBuilderForId(Context context, String channelId) {
        return new NotificationCompat.Builder(context, channelId);
    }

    public NotificationCompat.WearableExtender createBigTextStyle() {
        return new NotificationCompat.WearableExtender();
    }

    public NotificationManagerCompat getNotificationManager(Context context) {
        return NotificationManagerCompat.from(context);
    }

    public AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Returns a new InboxStyle, which lays out several lines in the expanded notification.
     */
    public NotificationCompat.InboxStyle createBigPictureStyle() {
        return new NotificationCompat.InboxStyle();
    }

    public NotificationCompat.BigTextStyle createAction() {
        return new NotificationCompat.BigTextStyle();
    }
}
