/*
 * Static holder that sets up Firebase remote config once and exposes it through a lazily created
 * FirebaseConfigWrapper. initializeFirebase stores a one-shot callback. It then either starts a
 * fetch or, in debug mode, reports loading as done straight away. Both paths end in
 * onFirebaseConfigLoaded, which runs the callback and notifies the wrapper. getConfig can be
 * called before initialization and builds the wrapper on first use.
 */
package com.ebay.app.abTesting.firebase;

import com.ebay.app.common.utils.AppSettingsManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseRemoteConfigManager {
    private static boolean sInitialized;
    private static FirebaseConfigWrapper sInstance;
    private static FirebaseLoadedCallback sLoadedCallback;

    public interface FirebaseLoadedCallback {
        void onLoaded();
    }

    public static void initializeFirebase(FirebaseLoadedCallback callback) {
        // Calls after the first one return at once, and their callbacks are never stored or run.
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        sLoadedCallback = callback;
        // Builds the wrapper before loading starts, so onFirebaseConfigLoaded has an instance to
        // notify.
        getConfig();
        if (!AppSettingsManager.getInstance().isDebugEnabled()) {
            fetchFirebaseConfig(FirebaseRemoteConfig.getInstance());
        } else {
            onFirebaseConfigLoaded();
        }
    }

    public static FirebaseConfigWrapper getConfig() {
        if (sInstance == null) {
            // In debug mode the wrapper receives null instead of a FirebaseRemoteConfig. The debug
            // flag is read only when the wrapper is first built.
            sInstance = !AppSettingsManager.getInstance().isDebugEnabled() ? new FirebaseConfigWrapper(FirebaseRemoteConfig.getInstance()) : new FirebaseConfigWrapper(null);
        }
        return sInstance;
    }

    private static void fetchFirebaseConfig(FirebaseRemoteConfig firebaseRemoteConfig) {
        FirebaseRemoteConfigSettings config = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        firebaseRemoteConfig.setConfigSettings(config);
        // In developer mode the cache is bypassed, otherwise fetched values are cached for an hour
        firebaseRemoteConfig.fetch(firebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0L : 3600L).addOnCompleteListener((OnCompleteListener<Void>) task -> {
            // Only a successful fetch activates the values and signals loading. After a failed
            // fetch the stored callback stays unrun.
            if (task.isSuccessful()) {
                firebaseRemoteConfig.activateFetched();
                onFirebaseConfigLoaded();
            }
        });
    }

    private static void onFirebaseConfigLoaded() {
        if (sLoadedCallback != null) {
            sLoadedCallback.onLoaded();
            // Cleared after running, so the callback fires at most once.
            sLoadedCallback = null;
        }
        if (sInstance != null) {
            sInstance.notifyFirebaseLoaded();
        }
    }

    private FirebaseRemoteConfigManager() {
    }
}
