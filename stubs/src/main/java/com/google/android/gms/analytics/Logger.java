/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics, in play-services-analytics-impl,
 * which no registry serves here). A plain stand-in for an analytics service: hits are built as the
 * app asks and then dropped; nothing is sent.
 */
package com.google.android.gms.analytics;

public class Logger {

    private int logLevel;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
