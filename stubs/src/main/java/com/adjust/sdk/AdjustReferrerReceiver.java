/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk, not served here: the one registry
 * query for it was refused). A plain stand-in for an ad-attribution service: it lets the app's
 * AdjustTracker run, sends nothing, and so never reports an attribution.
 */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    /** The install referrer is not forwarded anywhere. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
