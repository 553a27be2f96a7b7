package com.ebay.app.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ebay.app.R;
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager;
import com.ebay.app.common.analytics.AnalyticsTracker;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.shortcuts.AppShortcutManager;
import com.ebay.app.messageBoxSdk.messagetype.MessageBoxSetup;
import com.ebay.app.notificationCenter.NotificationCenterSetup;
import com.ebay.core.interfaces.CoreMarkerInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The application's base: holds the one running instance, the build number and the debug
 * switches that the debug dialog sets (simulated device features, internal names shown beside
 * attribute values), and serves the app's resources to code that holds no Context. At its start
 * it loads the server endpoint and starts remote config, analytics, the chat and the notification
 * centre.
 */
public abstract class BaseApplication extends Application implements ResourceProvider, CoreMarkerInterface {

    private static final String TAG = "BaseApplication";
    private static final String PREFS_NAME = "BaseApplication";
    private static final String KEY_DEVICE_FEATURES = "deviceFeaturesEnabled";
    private static final String KEY_SHOW_INTERNAL_NAMES = "showInternalNames";

    /**
     * The running application, set first thing in StartupApplication.onCreate.
     */
    public static BaseApplication instance;

    /**
     * The version code of the installed package, filled in onCreate.
     */
    public static String buildNumber = "";

    private AppConfig initialAppConfig;
    private final List<ActivityLifecycleCallbacks> lifecycleCallbacks = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        initialAppConfig = AppConfig.instanceOf();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            buildNumber = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            buildNumber = "";
        }
        AppSettingsManager.getInstance().loadEndpoint();
        FirebaseRemoteConfigManager.initializeFirebase(() -> Log.d(TAG, "Remote config loaded"));
        AnalyticsTracker.init();
        MessageBoxSetup.install();
        NotificationCenterSetup.initialize(this);
        AppShortcutManager.getInstance(AppInstance.getInstance()).refreshShortcuts();
    }

    /**
     * True in a secondary process of the app (another process name than the package's), where
     * the app's start-up is not run.
     */
    protected boolean shouldSkipStartup() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        String processName = Application.getProcessName();
        return processName != null && !processName.equals(getPackageName());
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.registerActivityLifecycleCallbacks(callback);
        synchronized (lifecycleCallbacks) {
            lifecycleCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.unregisterActivityLifecycleCallbacks(callback);
        synchronized (lifecycleCallbacks) {
            lifecycleCallbacks.remove(callback);
        }
    }

    /**
     * Drops lifecycle callbacks registered more than once by the same class, keeping the first.
     */
    public void unregisterLeakedCallbacks() {
        List<ActivityLifecycleCallbacks> leaked = new ArrayList<>();
        synchronized (lifecycleCallbacks) {
            Set<Class<?>> seen = new HashSet<>();
            for (ActivityLifecycleCallbacks callback : lifecycleCallbacks) {
                if (!seen.add(callback.getClass())) {
                    leaked.add(callback);
                }
            }
        }
        for (ActivityLifecycleCallbacks callback : leaked) {
            unregisterActivityLifecycleCallbacks(callback);
        }
    }

    public Application getAppApplication() {
        return this;
    }

    /**
     * Puts back the configuration that the app started with, dropping changes made since.
     */
    public void resetAppConfig() {
        if (initialAppConfig != null) {
            AppConfig.setInstance(initialAppConfig);
        }
    }

    public String getCountryName() {
        return getString(R.string.CountryName);
    }

    public int getRegularFontResId() {
        return R.font.lato_regular;
    }

    public int getBoldFontResId() {
        return R.font.lato_bold;
    }

    @Override
    public String getQuantityString(int resourceID, int quantity, Object... formatArgs) {
        return getResources().getQuantityString(resourceID, quantity, formatArgs);
    }

    public String[] getStringArrayById(int resId) {
        return getResources().getStringArray(resId);
    }

    /**
     * Debug switch: act as if the device had every optional hardware feature.
     */
    public boolean isInitialized() {
        return debugPreferences().getBoolean(KEY_DEVICE_FEATURES, false);
    }

    public void setDeviceFeaturesEnabled(boolean enabled) {
        debugPreferences().edit().putBoolean(KEY_DEVICE_FEATURES, enabled).apply();
    }

    /**
     * Debug switch: show internal names and ids beside the values shown to the user.
     */
    public boolean isStarted() {
        return isShowingXmlNameIds();
    }

    public boolean isShowingXmlNameIds() {
        return debugPreferences().getBoolean(KEY_SHOW_INTERNAL_NAMES, false);
    }

    public void setShowInternalNames(boolean show) {
        debugPreferences().edit().putBoolean(KEY_SHOW_INTERNAL_NAMES, show).apply();
    }

    /**
     * Notes an object that should be garbage collected soon (a destroyed service or screen). Only
     * debug builds log it.
     */
    public void watchObject(Object watched) {
        if (AppSettingsManager.getInstance().isDebugEnabled()) {
            Log.d(TAG, "Released: " + watched);
        }
    }

    public void logMessage(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    private SharedPreferences debugPreferences() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
