/*
 * Persists the state of two Apptentive events in a private SharedPreferences file: the
 * session-length event as an ApptentiveEventState ordinal and the twenty-ads event as a boolean.
 * Each write also stores the app version name current at that moment. The is...Due checks read
 * these values back, and an event that has completed becomes due again once the stored version
 * name differs from the running one.
 */
package com.ebay.app.common.apptentive;

import android.content.Context;
import android.content.SharedPreferences;

import com.ebay.app.common.utils.AppSettingsManager;

public class ApptentiveStateStore {

    private static String PREFS_NAME = "ApptentivePrefs";
    private static String PREF_KEY_SESSION_LENGTH = "Session_length_5min";
    private static String APP_VERSION_KEY_SESSION_LENGTH = "APP_VERSION_KEY_SESSION_LENGTH";
    private static String PREF_KEY_TWENTY_ADS = "Scroll_20_ads";
    private static String APP_VERSION_KEY_20_ADS = "APP_VERSION_KEY_20_ADS";

    private static ApptentiveStateStore instance;

    public static ApptentiveStateStore getInstance() {
        if(instance == null) {
            instance = new ApptentiveStateStore();
        }
        return instance;
    }

    /**
     * Returns the current state of the apptentive session length event
     */
    ApptentiveEventState getSessionState(Context context) {
        // The state is stored as the enum's ordinal and read back through values(), so reordering
        // or inserting ApptentiveEventState constants changes the meaning of values already saved.
        // A missing key reads as NOT_SENT.
        int index = context.getSharedPreferences(PREFS_NAME, 0).getInt(PREF_KEY_SESSION_LENGTH, ApptentiveEventState.NOT_SENT.ordinal());
        return ApptentiveEventState.values()[index];
    }

    /**
     * Set the current state of the apptentive session length event
     */
    public void setSessionState(Context context, ApptentiveEventState state) {
        // Mode 0 is Context.MODE_PRIVATE. apply() persists asynchronously, and the version name is
        // stored alongside the state so that isSessionLengthDue can compare it later.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putInt(PREF_KEY_SESSION_LENGTH, state.ordinal());
        editor.putString(APP_VERSION_KEY_SESSION_LENGTH, AppSettingsManager.getInstance().getAppVersionName());
        editor.apply();
    }

    /**
     * Returns the current state of the apptentive 20 ads event.
     */
    private boolean hasScrolledTwentyAds(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(PREF_KEY_TWENTY_ADS, false);
    }

    /**
     * Sets the state of the apptenive 20 ads event
     */
    public void setScrolledTwentyAds(Context context, boolean scrolled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putBoolean(PREF_KEY_TWENTY_ADS, scrolled);
        editor.putString(APP_VERSION_KEY_20_ADS, AppSettingsManager.getInstance().getAppVersionName());
        editor.apply();
    }

    private String getSessionLengthVersion(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getString(APP_VERSION_KEY_SESSION_LENGTH, null);
    }

    private String getTwentyAdsVersion(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getString(APP_VERSION_KEY_20_ADS, null);
    }

    /**
     * NOT_SENT is always due and PENDING never is. SENT is due only when the stored version name
     * differs from the current one: SENT stored under version A while the app runs version B
     * returns true. A missing stored version reads as null and also counts as due.
     */
    boolean isSessionLengthDue(Context context) {
        switch (getSessionState(context)) {
            case NOT_SENT:
                return true;
            case SENT:
                String pref_version = AppSettingsManager.getInstance().getAppVersionName();
                String sp_version = getSessionLengthVersion(context);
                return !pref_version.equals(sp_version);
            case PENDING: {
                return false;
            }
        }
        return false;
    }

    /**
     * The event is due when the flag is unset, or when the flag was set under a different version
     * name or under no recorded one.
     */
    public boolean isTwentyAdsDue(Context context) {
        boolean hasScrolled20Ads = hasScrolledTwentyAds(context);
        if(hasScrolled20Ads) {
            String pref_version = AppSettingsManager.getInstance().getAppVersionName();
            String sp_version = getTwentyAdsVersion(context);
            return !pref_version.equals(sp_version);
        }
        return true;
    }
}
