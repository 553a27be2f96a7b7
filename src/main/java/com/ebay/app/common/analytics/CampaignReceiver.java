package com.ebay.app.common.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.ebay.app.common.analytics.adjust.AdjustConfig2;
import com.ebay.app.common.config.AppConfig;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

/**
 * Receiver for the following:
 * - Tracking of attribution.
 * - Capturing install referrers and forwarding them as a new broadcast.
 */
public class CampaignReceiver extends BroadcastReceiver {

    /**
     * Each attribution receiver runs only when its own switch is on. Forwarding always runs, so
     * listeners for the forwarded action get every referrer broadcast whatever the config.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (new AdjustConfig2().isAdjustEnabled()) {
            new AdjustReferrerReceiver().onReceive(context, intent);
        }

        if (AppConfig.instanceOf().isLiveMode()) {
            new CampaignTrackingReceiver().onReceive(context, intent);
        }

        forwardInstallReferrer(context, intent);
    }

    /**
     * Wrap the received broadcast intent into a forwarding broadcast intent.
     *
     * @param context The context sent to onReceive().
     * @param intent  The intent sent to onReceive().
     */
    private void forwardInstallReferrer(Context context, Intent intent) {
        Intent forwardIntent = new Intent("com.ebay.app.common.INSTALL_REFERRER_FORWARDING");
        // This changes the received intent itself: its component is cleared before it is wrapped
        // as the extra.
        intent.setComponent(null);
        forwardIntent.putExtra("original_intent", intent);
        context.getApplicationContext().sendBroadcast(forwardIntent);
    }
}
