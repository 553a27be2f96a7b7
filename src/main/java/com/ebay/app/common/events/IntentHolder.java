package com.ebay.app.common.events;

import android.content.Intent;

/**
 * Container for holding an intent that's sent in an event
 */
public class IntentHolder {
    private final Intent intent;

    /**
     * The intent is stored as given and never reassigned afterwards.
     */
    public IntentHolder(Intent intent) {
        this.intent = intent;
    }
}
