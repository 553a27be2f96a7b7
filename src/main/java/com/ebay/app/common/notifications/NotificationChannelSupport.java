/*
 * Answers notification-permission questions by Android version. On API 26 and up it asks a new
 * NotificationManagerWrapper about channels; below that it falls back to the app-wide enabled flag
 * from NotificationManagerCompat, or to an empty list.
 */
package com.ebay.app.common.notifications;

import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.ebay.app.common.utils.AppInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around NotificationManagerWrapper for notification channel checks
 */
public class NotificationChannelSupport {

    public boolean supportsNotificationChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public boolean notificationsEnabled() {
        return NotificationManagerCompat.from(AppInstance.getInstance()).areNotificationsEnabled();
    }

    /**
     * Short-circuits on older versions, so the wrapper is only built and queried on API 26 and up.
     */
    public boolean canUseChannels() {
        return supportsNotificationChannels() && new NotificationManagerWrapper().isMessagesChannelEnabled();
    }

    public boolean isChannelEnabled(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below API 26 channelId is ignored, and the answer covers all of the app's
            // notifications.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else {
            return new NotificationManagerWrapper().isChannelActive(channelId);
        }
    }

    public List<String> getChannelIds() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new ArrayList<>();
        } else {
            return new NotificationManagerWrapper().getActiveChannelIds();
        }
    }
}
