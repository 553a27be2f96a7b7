package com.ebay.app.common.push.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ebay.app.common.push.events.RegistrationChangedEvent;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.core.logging.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Class to manage the latest FCM registration ID.
 */
public class FcmRegistrationStore {

    private static final String TAG = Logger.tagFor(FcmRegistrationStore.class);
    /**
     * Also the name of the SharedPreferences file and the prefix of each per-server key, e.g.
     * server key "s1" is stored under "FcmRegistrationId.registration_id.s1".
     */
    private static final String FCM_REG_ID_PROPERTY = "FcmRegistrationId";
    // Key within the associated SharedPreferences container that records the app
    // version when the registration ID was stored.
    private static final String PROPERTY_APP_VERSION = "FcmRegistrationId.appVersion";
    private static volatile FcmRegistrationStore instance = null;
    /**
     * Set only when findLegacyRegistrationId finds a match. It names the legacy preferences file,
     * which is also the prefix of the legacy key.
     */
    private String prefsName;
    private String registrationId;
    private String legacyRegistrationId;

    /** private constructor to enforce singleton design */
    private FcmRegistrationStore(){
        // Both IDs are read once, for the server key current at first use. A later server key
        // change is not picked up until loadRegistrationId is called.
        String serverKey = AppSettingsManager.getInstance().getServerKey();
        registrationId = readRegistrationId(serverKey);
        legacyRegistrationId = findLegacyRegistrationId(serverKey);
    }

    /**
     * Get instance of FcmRegistrationStore
     *
     * @return the created or existing instance of FcmRegistrationStore
     */
    public static FcmRegistrationStore getInstance() {
        // Checked again under the class lock so that two threads racing on first use construct
        // only one store.
        if (instance == null) {
            synchronized (FcmRegistrationStore.class) {
                if (instance == null) {
                    instance = new FcmRegistrationStore();
                }
            }
        }
        return instance;
    }

    /**
     * Get the app. version code. An integer that increments for each build of a release.
     *
     * @param context         application's context.
     */
    private static int getAppVersionCode(Context context) {
        // The failure is rethrown unchecked, so save and clear throw before any preference is
        // written.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Checks if the device has registered to receive push notifications
     *
     * @return true if the device is currently registered, false otherwise
     */
    public boolean hasRegistrationId() {
        // An empty string marks the absence of a registration. The readers default to "" rather
        // than null.
        return !registrationId.equals("");
    }

    /**
     * Get the current persisted registrationId.
     *
     * @return The previously persisted registration ID.
     */
    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * Get the found legacy registrationId (if any).
     *
     * @return The found legacy registration ID.
     */
    public String getLegacyRegistrationId() {
        return legacyRegistrationId;
    }

    /**
     * Get registration ID from storage.
     *
     * @param serverKey key value identifying the registered server.
     */
    public void loadRegistrationId(String serverKey) {
        // Uses the same key scheme as saveRegistrationId. An unknown server key yields "", and it
        // posts no change event.
        registrationId = getPreferences().getString(FCM_REG_ID_PROPERTY +
                ".registration_id." + serverKey, "");
    }

    /**
     * Clear registration ID from storage if it matches the provided registrationId
     *
     * @param registrationId   an FCM ID
     */
    public void clearIfMatches(String registrationId) {
        // A null or empty argument never clears. This keeps an empty ID from matching the empty
        // "none" value and posting a change event.
        if (!TextUtils.isEmpty(registrationId) && this.registrationId.equals(registrationId)) {
            this.clearRegistrationId();
        }
    }

    /**
     * Clear registration ID from storage.
     */
    void clearRegistrationId() {
        // The field is reset first, so hasRegistrationId returns false at once, even though
        // apply() writes to disk later.
        registrationId = "";
        SharedPreferences prefs = getPreferences();
        int appVersion = getAppVersionCode(AppInstance.getInstance());
        String serverKey = AppSettingsManager.getInstance().getServerKey();
        Logger.logInfo(TAG, "Clearing regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(FCM_REG_ID_PROPERTY + ".registration_id." + serverKey);
        // The version entry is not per server. Clearing for one server key drops it for all of
        // them.
        editor.remove(PROPERTY_APP_VERSION);
        editor.apply();
        postRegistrationChangedEvent();
    }

    /**
     * Clear legacy registration ID from storage.
     */
    public void clearLegacyRegistrationId() {
        // The legacy file name doubles as the key prefix, matching how findLegacyRegistrationId
        // read it.
        legacyRegistrationId = "";
        String serverKey = AppSettingsManager.getInstance().getServerKey();
        SharedPreferences prefs = AppInstance.getInstance()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(prefsName + ".registration_id." + serverKey);
        editor.apply();
    }

    /**
     * Retrieves the provided server's registration Id.
     *
     * @param serverKey key value identifying the registered server.
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    private String readRegistrationId(String serverKey) {

        final SharedPreferences prefs = getPreferences();
        String regId = prefs.getString(FCM_REG_ID_PROPERTY + ".registration_id." + serverKey, "");
        if (regId.isEmpty()) {
            Logger.logInfo(TAG, "Registration not found.");
            return "";
        }
        return regId;
    }

    /**
     * Get registration ID from legacy storage.
     * @param serverKey key value identifying the registered server.
     */
    private String findLegacyRegistrationId(String serverKey) {
        //  First discover the legacy configuration directory containing the shared preferences file.
        File prefsDir = findLegacyPrefsDir();
        // Only files whose name before the last dot has 1 to 3 characters are tried, e.g.
        // "abc.xml" is opened as preferences "abc" and read at "abc.registration_id.<serverKey>".
        // The first non-empty value wins.
        if (prefsDir != null && prefsDir.exists() && prefsDir.isDirectory()) {
            //  Found it
            //  Now read the files in that directory to find one containing the registration preference.
            File[] files = prefsDir.listFiles(getLegacyFileFilter());
            for (File file : files) {
                String prefsName = stripExtension(file.getName());
                String regId = AppInstance.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                                        .getString(prefsName + ".registration_id." + serverKey, "");
                if (!regId.isEmpty()) {
                    //  Found it!
                    this.prefsName = prefsName;
                    //  Assume there's only one for the ServerKey.
                    return regId;
                }
            }
        }
        //  Not found.
        return "";
    }

    /**
     * Discover where the shared preferences files are located.
     * */
    private File findLegacyPrefsDir() {
        String applicationDataPath = AppInstance.getInstance().getApplicationInfo().dataDir;
        // Check the default location first
        File prefsDir = new File(applicationDataPath, "shared_prefs");
        // The usual location is <dataDir>/shared_prefs. Otherwise every file under the data
        // directory is opened as preferences by its base name, and the parent of the first one
        // holding any entry is used.
        if (prefsDir.exists() && prefsDir.isDirectory()) {
            return prefsDir;
        }
        // We didn't find it in the usual place - find any shared_prefs directory
        for (File file : listFilesRecursively(new File(applicationDataPath))) {
            String prefsName = stripExtension(file.getName());
            SharedPreferences pref = AppInstance.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (pref != null) {
                if (pref.getAll().size() > 0) {
                    return file.getParentFile();
                }
            }
        }
        return null;
    }

    /**
     * Recursively locate the files in a directory.
     *
     * @param directory Directory to begin the recursive search.
     * @return A Collection of found files.
     */
    private Collection<File> listFilesRecursively(File directory) {
        Set<File> files = new HashSet<>();
        // A plain file, or a directory that cannot be listed, yields an empty set, which ends the
        // recursion.
        if (directory == null || directory.listFiles() == null) return files;
        for (File entry : directory.listFiles()) {
            if (entry.isFile())
                files.add(entry);
            else
                files.addAll(listFilesRecursively(entry));
        }
        return files;
    }

    /**
     * Get a FileFilter to apply to the shared preferences directory.
     *
     * @return The application's FileFilter.
     */
    private FileFilter getLegacyFileFilter() {

        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file == null || ! file.exists())    return false;

                //  Get the file name prefix up to the last dot.
                String filePrefix = stripExtension(file.getName());
                //  Only short prefixes (at most 3 characters) are considered.
                return (filePrefix != null && filePrefix.length() > 0 && filePrefix.length() <= 3);
            }
        };
    }

    /**
     * Extract the file name up to, but not including, the last dot, if any.
     *
     * @param fileName   The possible file name containing a dot.
     * @return The file name up to, but not including, the last dot or null if no dot or the result is blank.
     */
    private String stripExtension(final String fileName) {
        // E.g. "abc.xml" -> "abc", "a.b.xml" -> "a.b", ".xml" -> null, "abc" -> null.
        int dotPosition = fileName.lastIndexOf(".");
        if (dotPosition > -1) {
            String prefName = fileName.substring(0, dotPosition);
            if (prefName.length() > 0) {
                return prefName;
            }
        }
        return null;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param regid registration ID
     */
    void saveRegistrationId(String regid) {
        // The field is updated before the write, so getRegistrationId returns the new value
        // immediately.
        registrationId = regid;
        final SharedPreferences prefs = getPreferences();
        String serverKey = AppSettingsManager.getInstance().getServerKey();
        int appVersion = getAppVersionCode(AppInstance.getInstance());
        Logger.logInfo(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FCM_REG_ID_PROPERTY + ".registration_id." + serverKey, registrationId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
        // Posted after apply(), which updates the in-memory preferences at once, so listeners
        // reading them see the new value.
        postRegistrationChangedEvent();
    }

    /**
     * Post an event announcing the registration change.
     */
    private void postRegistrationChangedEvent() {
        EventBus.getDefault().post(new RegistrationChangedEvent());
    }

    private SharedPreferences getPreferences() {
        return AppInstance.getInstance().getSharedPreferences(FCM_REG_ID_PROPERTY,
                Context.MODE_PRIVATE);
    }
}
