/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics, in play-services-analytics-impl,
 * which no registry serves here). A plain stand-in for an analytics service: hits are built as the
 * app asks and then dropped; nothing is sent.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    /** The install referrer is not recorded anywhere. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
