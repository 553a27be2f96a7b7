/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk, not served here: the one registry
 * query for it was refused). A plain stand-in for an ad-attribution service: it lets the app's
 * AdjustTracker run, sends nothing, and so never reports an attribution.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    private final String environment;
    private LogLevel logLevel;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.environment = environment;
    }

    public void setEventBufferingEnabled(Boolean enabled) {
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    LogLevel getLogLevel() {
        return logLevel;
    }

    String getEnvironment() {
        return environment;
    }

    /** No attribution ever arrives, so the listener is not kept. */
    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
    }
}
