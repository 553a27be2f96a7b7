/*
 * Caches the device's Google Play Services status in one shared instance and publishes the outcome
 * of each check. checkAvailability must run before the status getters mean anything: until then
 * the stored code is -1, so isAvailable and isUsable both return false. Each check emits on
 * exactly one of the two subjects. The static version helpers read the installed package's info
 * directly and do not use the cached status.
 */
package com.ebay.app.common.utils;

import com.ebay.app.common.startup.SplashTaskEvent;
import com.ebay.core.logging.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import io.reactivex.subjects.BehaviorSubject;

public class GooglePlayServicesHelper {

    public static String PACKAGE_NAME = "com.google.android.gms";
    private static final String TAG = "x";
    /**
     * -1 marks that checkAvailability has not run yet; it matches neither constant that
     * isAvailable or isUsable compare against.
     */
    private int playServicesStatus = -1;
    private static GooglePlayServicesHelper instance = new GooglePlayServicesHelper();

    /**
     * BehaviorSubject replays its latest item, so subscribers that arrive after checkAvailability
     * still receive the result.
     */
    public final BehaviorSubject<SplashTaskEvent.TaskStarted> availableSubject = BehaviorSubject.create();
    public final BehaviorSubject<SplashTaskEvent.TaskFinished> unavailableSubject = BehaviorSubject.create();

    private GooglePlayServicesHelper(){
        // No public constructor
    }

    public static String getVersionName() {
        // Any failure, such as the package not being installed, yields "UNKNOWN"; getVersionCode
        // likewise falls back to 0.
        try {
            return AppInstance.getInstance().getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName;
        } catch(Exception e) {
        }
        return "UNKNOWN";
    }

    public static int getVersionCode() {
        try {
            return AppInstance.getInstance().getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionCode;
        } catch(Exception e) {
        }
        return 0;
    }

    public static void logVersionInfo() {
        Logger.logInfo(TAG, "Google Play Version: '" + getVersionName() + "'");
        Logger.logInfo(TAG, "Google Play Version Code: " + getVersionCode());
        // Uses the cached status, so before checkAvailability the logged string describes code -1.
        Logger.logInfo(TAG, "Google Play Status: " + GooglePlayServicesUtil.getErrorString(instance.getStatusCode()));
    }

    public static GooglePlayServicesHelper getInstance(){
        return instance;
    }

    public String getErrorString(){
        return GoogleApiAvailability.getInstance().getErrorString(playServicesStatus);
    }


    /**
     * Stores the current Google Play Services status and notifies the matching subject.
     */
    public void checkAvailability() {
        playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppInstance.getInstance());
        if (isAvailable()) {
            availableSubject.onNext(SplashTaskEvent.TaskStarted.INSTANCE);
        } else {
            unavailableSubject.onNext(SplashTaskEvent.TaskFinished.INSTANCE);
        }
    }

    public int getStatusCode() {
        return playServicesStatus;
    }

    public boolean isAvailable() {
        return playServicesStatus == ConnectionResult.SUCCESS;
    }

    /**
     * True when Google Play Services is available or only needs a version update.
     */
    public boolean isUsable() {
        return playServicesStatus == ConnectionResult.SUCCESS || playServicesStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

}
