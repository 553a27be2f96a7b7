/*
 * Pairs a channel id string with an Android NotificationChannel; both are fixed at construction
 * and the channel is read through getChannel.
 */
package com.ebay.app.common.notifications;

import android.app.NotificationChannel;

public class NotificationChannelHolder {
    private final String channelId;
    private final NotificationChannel channel;

    public NotificationChannelHolder(String channelId, NotificationChannel channel) {
        this.channelId = channelId;
        this.channel = channel;
    }

    public NotificationChannel getChannel() {
        return channel;
    }
}
