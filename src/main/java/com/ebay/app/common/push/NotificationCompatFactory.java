package com.ebay.app.common.push;

import android.app.AlarmManager;
import android.content.Context;

import androidx.core.app.k;
import androidx.core.app.n;

/**
 * Factory for creating notification builders, styles and system managers
 */
public class NotificationCompatFactory {

    /**
     * Same as createChannelBuilderForId with a null channel id.
     */
    public k.c createChannelBuilder(Context context) {
        return createChannelBuilderForId(context, null);
    }

    public k.c createChannelBuilderForId(Context context, String channelId) {
        return new k.c(context, channelId);
    }

    public k.h createBigTextStyle() {
        return new k.h();
    }

    public n getNotificationManager(Context context) {
        return n.a(context);
    }

    public AlarmManager getAlarmManager(Context context) {
        // Returns the getSystemService result cast, with no null check.
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public k.e createBigPictureStyle() {
        return new k.e();
    }

    public k.b createAction() {
        return new k.b();
    }
}
