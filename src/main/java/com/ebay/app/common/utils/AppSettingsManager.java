package com.ebay.app.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.networking.BackendUrl;
import com.ebay.app.common.networking.api.NetworkApi;
import com.ebay.core.interfaces.AppSettingsCoreInterface;
import com.ebay.core.networking.api.Endpoint;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * The app's own settings, kept in shared preferences: which server (endpoint), analytics key and
 * ad content type the app uses, the SSL trust mode, the draft reminder delay, the installation
 * id, the first use date and the dismissed PayPal nudges.
 */
public class AppSettingsManager implements AppSettingsCoreInterface {

    private static final String TAG = "AppSettingsManager";
    private static final String PREFS_NAME = "AppSettingsManager";

    /** Preferences file holding A/B test overrides set from the debug dialog. */
    public static final String AB_OVERRIDES_KEY = "abTestOverrides";
    public static final String abOverridesKey = AB_OVERRIDES_KEY;
    /** Preferences file holding remote config overrides set from the debug dialog. */
    public static final String CONFIG_OVERRIDES_KEY = "remoteConfigOverrides";
    public static final String configOverridesKey = CONFIG_OVERRIDES_KEY;

    public static final String DEFAULT_KEY = "Production";
    /** One day, in minutes. */
    public static final int DEFAULT_DRAFT_AD_DELAY = 24 * 60;

    private static final String KEY_SERVER = "serverKey";
    private static final String KEY_GA = "gaKey";
    private static final String KEY_DFP = "dfpContentType";
    private static final String KEY_SSL_MODE = "sslCertMode";
    private static final String KEY_DRAFT_DELAY = "draftAdDelay";
    private static final String KEY_INSTALLATION_ID = "installationId";
    private static final String KEY_MACHINE_ID = "machineId";
    private static final String KEY_FIRST_USE = "firstTimeAppUsed";
    private static final String KEY_NUDGE_MB = "payPalNudgeDismissedMb";
    private static final String KEY_NUDGE_MY_ADS = "payPalNudgeDismissedMyAds";

    private static AppSettingsManager instance;

    private Endpoint endpoint;

    public static synchronized AppSettingsManager getInstance() {
        if (instance == null) {
            instance = new AppSettingsManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppInstance.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** True when the app is a debuggable build. */
    public boolean isDebugEnabled() {
        return (AppInstance.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** True when the app talks to another server than production. */
    public boolean isTestMode() {
        return !DEFAULT_KEY.equals(getServerKey());
    }

    public String getServerKey() {
        return prefs().getString(KEY_SERVER, DEFAULT_KEY);
    }

    public void setServerKey(String serverKey) {
        prefs().edit().putString(KEY_SERVER, serverKey).apply();
    }

    /**
     * The endpoint of the selected server, from the endpoints that the network setup named; the
     * first one when none has the selected name; all its APIs on the backend that the system
     * property backend.url names, when it is set.
     */
    public Endpoint getEndpoint() {
        if (endpoint == null) {
            loadEndpoint();
        }
        return endpoint;
    }

    public void loadEndpoint() {
        Map<String, Endpoint> endpoints = NetworkApi.getInstance().getEndpoints();
        Endpoint selected = endpoints.get(getServerKey());
        if (selected == null && !endpoints.isEmpty()) {
            selected = endpoints.values().iterator().next();
        }
        endpoint = BackendUrl.applyTo(selected);
    }

    public SSLCertAuthenticationMode getSslCertMode() {
        SSLCertAuthenticationMode mode = SSLCertAuthenticationMode.fromInt(prefs().getInt(KEY_SSL_MODE, 0));
        return mode == null ? SSLCertAuthenticationMode.DEFAULT : mode;
    }

    public void setSslCertMode(SSLCertAuthenticationMode mode) {
        prefs().edit().putInt(KEY_SSL_MODE, mode.ordinal()).apply();
    }

    public String getGaKey() {
        return prefs().getString(KEY_GA, DEFAULT_KEY);
    }

    public void setGaKey(String gaKey) {
        prefs().edit().putString(KEY_GA, gaKey).apply();
    }

    /** The analytics tracking id of the selected analytics key. */
    public String getGaConfig() {
        Map<String, String> keys = AppConfig.instanceOf().getCustomSettings();
        String config = keys.get(getGaKey());
        return config != null ? config : keys.get(DEFAULT_KEY);
    }

    public String getDfpContentType() {
        return prefs().getString(KEY_DFP, DEFAULT_KEY);
    }

    public void setDfpContentType(String contentType) {
        prefs().edit().putString(KEY_DFP, contentType).apply();
    }

    /** Minutes from saving a draft ad to its reminder. */
    public int getDraftAdDelay() {
        return prefs().getInt(KEY_DRAFT_DELAY, DEFAULT_DRAFT_AD_DELAY);
    }

    public void setDraftAdDelay(int minutes) {
        prefs().edit().putInt(KEY_DRAFT_DELAY, minutes).apply();
    }

    /** A random id made on first use and kept for the life of the installation. */
    public synchronized String getInstallationId() {
        String id = prefs().getString(KEY_INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString(KEY_INSTALLATION_ID, id).apply();
        }
        return id;
    }

    /** The device's id, as last read by requestMachineIdRefresh; the installation id before. */
    public String getMachineId() {
        String id = prefs().getString(KEY_MACHINE_ID, null);
        return id != null ? id : getInstallationId();
    }

    /** Keeps the id that the server hands out, for getMachineId. */
    public void setMachineId(String machineId) {
        prefs().edit().putString(KEY_MACHINE_ID, machineId).apply();
    }

    /** Reads the device's id again and keeps it for getMachineId. */
    public void requestMachineIdRefresh() {
        String id = Settings.Secure.getString(AppInstance.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null) {
            prefs().edit().putString(KEY_MACHINE_ID, id).apply();
        }
    }

    public String getAppVersionName() {
        try {
            AppInstance app = AppInstance.getInstance();
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getUserAgent() {
        return AppInstance.getInstance().getPackageName() + "/" + getAppVersionName()
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** When the app was first used, or null before that is recorded. */
    public Date getFirstTimeAppUsed() {
        long time = prefs().getLong(KEY_FIRST_USE, -1);
        return time < 0 ? null : new Date(time);
    }

    public void setFirstTimeAppUsed(Date date) {
        if (date == null) {
            prefs().edit().remove(KEY_FIRST_USE).apply();
        } else {
            prefs().edit().putLong(KEY_FIRST_USE, date.getTime()).apply();
        }
    }

    public boolean isPayPalNudgeDismissedMb() {
        return prefs().getBoolean(KEY_NUDGE_MB, false);
    }

    public void dismissPayPalNudgeMb() {
        prefs().edit().putBoolean(KEY_NUDGE_MB, true).apply();
    }

    public boolean isPayPalNudgeDismissedMyAds() {
        return prefs().getBoolean(KEY_NUDGE_MY_ADS, false);
    }

    public void dismissPayPalNudgeMyAds() {
        prefs().edit().putBoolean(KEY_NUDGE_MY_ADS, true).apply();
    }

    public void logSettings() {
        Log.d(TAG, "server=" + getServerKey() + " ga=" + getGaKey() + " dfp=" + getDfpContentType()
                + " ssl=" + getSslCertMode() + " draftAdDelay=" + getDraftAdDelay());
    }
}
