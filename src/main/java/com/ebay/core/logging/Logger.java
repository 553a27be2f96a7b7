/*
 * Wraps android.util.Log in static helpers: debug and verbose output passes through the
 * LoggingSettings switch, while info, warning and error calls always reach Log. Enabled debug
 * calls whose tag contains "GoogleAnalytics" in any case also post a CacheKey holding the message
 * and a random long on the default EventBus. A static map keeps messages by long key through
 * cacheMessage and hasCachedMessage.
 */
package com.ebay.core.logging;

import android.util.Log;

import com.ebay.core.error.CacheKey;

import java.util.HashMap;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Common interface for logging.
 * Debug and verbose messages are only logged while logging is enabled.
 */

public class Logger {
    /**
     * Tags longer than 23 characters come back as their first 22, so a 30-character tag gives 22
     * characters; shorter tags are returned as is, and a null tag throws NullPointerException.
     */
    public static String truncateTag(String tag){
        if (tag.length() > 23) {
            return tag.substring(0, 22);
        }
        else return tag;
    }

    public static String tagFor(Class tagClass) {
        return truncateTag(tagClass.getSimpleName());
    }

    public static void logDebug(String tag, String msg){
        if(isLoggingEnabled()) {
            Log.d(tag,msg);
            trackAnalyticsEvent(tag, msg);
        }
    }

    public static void logDebugWithError (String tag, String msg, Throwable throwable) {
        if (isLoggingEnabled()) {
            Log.d(tag, msg, throwable);
            trackAnalyticsEvent(tag, msg);
        }
    }

    public static void logVerbose (String tag, String msg, Throwable throwable){
        if(isLoggingEnabled()) {
            Log.v(tag, msg, throwable);
        }
    }

    public static boolean isLoggingEnabled(){
        return LoggingSettings.getInstance().isEnabled();
    }

    public static void logInfo(String tag, String msg){
        Log.i(tag,msg);
    }

     public static void logWarning(String tag, String msg){
        Log.w(tag,msg);
    }

    public static void logWarningWithError(String tag, String msg, Throwable throwable) {
        Log.w(tag,msg,throwable);
    }

    public static void logError (String tag, String msg){
        Log.e(tag,msg);
    }

    public static void logErrorWithThrowable (String tag, String msg, Throwable throwable) {
        Log.e(tag,msg,throwable);
    }

    private static void trackAnalyticsEvent(String tag, String eventCategory) {
        if (StringUtils.containsIgnoreCase(tag, "GoogleAnalytics")) {
            // A fresh Random per call supplies the key; nothing here checks that key against the
            // static cache.
            Long mKey = new Random().nextLong();
            EventBus.getDefault().post(new CacheKey(eventCategory, mKey));
        }
    }

    private static HashMap<Long, String> cache = new HashMap<>();
    public static boolean hasCachedMessage(long key){
        return cache.containsKey(key);
    }

    public static void cacheMessage(long key, String message){
        cache.put(key, message);
    }
}
