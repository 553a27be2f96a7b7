/*
 * Process-wide gatekeeper for Android runtime permissions. It checks grants, chooses between
 * showing a rationale and launching the system prompt, and passes results on to registered
 * PermissionListener objects. requestSystemPermission sends the type's ordinal as request code.
 * The hosting activity must forward its result to onRequestPermissionsResult, which maps the code
 * back and notifies listeners. Sets of rationale-shown, pending and denied types live in the
 * singleton and shape later requests and the deniedForever flag.
 */
package com.ebay.app.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.PermissionHelper;

import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PermissionsChecker {

    /**
     * Runtime prompts exist only from API 23 (M); when false, hasPermission returns true and
     * requests report granted at once.
     */
    private final boolean runtimeSupported;

    private Set<PermissionListener> listeners;
    private Set<PermissionType> rationalePermissions;
    private Set<PermissionType> pendingPermissions;
    private Set<PermissionType> deniedPermissions;
    /**
     * Read instead of the real grant only while debug settings are on; see hasLocationPermission
     * and the rationale snackbar.
     */
    private boolean locationAllowed = true;
    private PermissionHelper systemPermissions;

    private static PermissionsChecker instance;
    private static final Object LOCK = new Object();

    /**
     * Package-private so a different PermissionHelper can be supplied; getInstance uses a default
     * one.
     */
    PermissionsChecker(PermissionHelper systemPermissions)
    {
        runtimeSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        listeners = new HashSet<>();
        rationalePermissions = new HashSet<>();
        pendingPermissions = new HashSet<>();
        deniedPermissions = new HashSet<>();
        this.systemPermissions = systemPermissions;
    }

    private PermissionsChecker()
    {
        this(new PermissionHelper());
    }

    public static PermissionsChecker getInstance()
    {
        // Creation is locked so concurrent first calls still produce a single instance.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new PermissionsChecker();
            }
        }
        return instance;
    }

    /**
     * With periscopeAutoStart true the grant and rationale checks run first; otherwise the system
     * prompt is requested directly.
     */
    public static void requestCameraPermission(Activity activity, boolean periscopeAutoStart) {
        if(periscopeAutoStart)
        {
            getInstance().requestPermission(activity, PermissionType.CAMERA);
        }
        else
        {
            getInstance().requestSystemPermission(activity, PermissionType.CAMERA);
        }
    }

    public enum PermissionType
    {
        CAMERA,
        CONTACTS,
        LOCATION,
        PHONE,
        STORAGE;

        /**
         * Must mirror the constant order, since ordinal() is sent as the request code; e.g.
         * LOCATION goes out as 2 and comes back here as 2. Reordering the constants without
         * updating this switch would misroute results.
         */
        public static PermissionType getFromOrdinal (int ordinal)
        {
            switch (ordinal) {
                case 0: return CAMERA;
                case 1: return CONTACTS;
                case 2: return LOCATION;
                case 3: return PHONE;
                case 4: return STORAGE;
                default:
                    throw new InvalidParameterException("Invalid ordinal for permission type :  "+ordinal);
            }
        }



        /**
         * Gives the Android manifest permission name that every check and request passes to the
         * helper.
         */
        public String toString() {
            switch (this)
            {
                case CAMERA: return "android.permission.CAMERA";
                case CONTACTS: return "android.permission.GET_ACCOUNTS";
                case LOCATION: return "android.permission.ACCESS_FINE_LOCATION";
                case PHONE: return "android.permission.READ_PHONE_STATE";
                case STORAGE: return "android.permission.WRITE_EXTERNAL_STORAGE";
                default: return "Unknown";
            }
        }
    }

    public interface PermissionListener
    {
        /**
         * The user has granted this permission either by a runtime prompt or because the
         * permission was automatically granted due to system version.
         * @param type The permission that was granted.
         */
        void onPermissionGranted(PermissionType type);
        /**
         * A permission request has finished and the permission was denied.
         * @param type The permission type that was responded to.
         * @param deniedForever: true if a rationale was already shown or the permission was denied before
         */
        void onPermissionResult(PermissionType type, boolean deniedForever);
        /**
         * The OS has notified us that an explanatory rationale should be shown for the given
         * permission.
         * @param type The permission type that needs a rationale.
         */
        void onPermissionRationale(PermissionType type);
    }

    public void addListener(PermissionListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(PermissionListener listener)
    {
        listeners.remove(listener);
    }

    public boolean hasLocationPermission(AppSettingsManager settingsManager) {
        if(settingsManager.isDebugEnabled()) {
            return locationAllowed;
        }
        return hasPermission(PermissionType.LOCATION);
    }

    public void setLocationAllowed(boolean locationAllowed) {
        this.locationAllowed = locationAllowed;
    }

    public boolean hasPermission(PermissionType type)
    {
        return (!isRuntimePermissionSupported() ||
                systemPermissions.checkPermission(AppInstance.getInstance(), type.toString()) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Checking to see if a particular permission has been requested.
     * @param type the permission to ask
     * @return whether the permission has been pending
     */
    public boolean isPermissionPending(PermissionType type)
    {
        return pendingPermissions.contains(type);
    }

    /**
     * Three outcomes: if the permission is already granted, listeners hear granted. If the OS
     * wants a rationale and none was shown for this type yet, the type is recorded and listeners
     * are asked to show one, with no prompt. Otherwise the system prompt is launched. After one
     * rationale, the next call goes straight to the prompt.
     */
    public void requestPermission(Activity triggeringActivity, PermissionType type)
    {
        if(hasPermission(type))
        {
            notifyGranted(type);
        }
        else if(systemPermissions.shouldShowRationale(triggeringActivity, type.toString()) && !wasRationaleShown(type))
        {
            rationalePermissions.add(type);
            notifyRationale(type);
        }
        else
        {
            requestSystemPermission(triggeringActivity, type);
        }
    }

    public void requestSystemPermission(Activity triggeringActivity, PermissionType type)
    {
        if (isRuntimePermissionSupported()) {
            systemPermissions.requestPermissions(triggeringActivity, new String[] { type.toString() }, type.ordinal());
            // The type is marked pending once the request is sent; the answer arrives later
            // through onRequestPermissionsResult.
            pendingPermissions.add(type);
        } else {
            notifyGranted(type);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Throws InvalidParameterException for a request code that is not a PermissionType
        // ordinal; isValidOrdinal can test the code first.
        PermissionType type = PermissionType.getFromOrdinal(requestCode);
        // Counts as granted only when exactly one result came back and it is PERMISSION_GRANTED;
        // an empty array counts as denied.
        boolean permissionGranted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (type == PermissionType.LOCATION) {
            // Every location answer, granted or not, is stored as requested and tracked before
            // listeners run.
            recordLocationResponse(permissionGranted);
        }

        if(permissionGranted) {
            notifyGranted(type);
        }
        else {
            notifyDenied(type);
            // Added after notifying, so a first denial reports deniedForever as false unless a
            // rationale was shown, and any later denial of the same type reports true.
            deniedPermissions.add(type);
        }
    }

    private void recordLocationResponse(boolean isAccepted){
        markLocationRequested();
        AnalyticsBuilder tracker = new AnalyticsBuilder();
        if(isAccepted) {
            tracker.trackSecondaryAction("LocationSharingAccept");
        } else {
            tracker.trackSecondaryAction("LocationSharingNotAccept");
        }
    }

    boolean isRuntimePermissionSupported()
    {
        return runtimeSupported;
    }

    private boolean wasRationaleShown(PermissionType type)
    {
        return rationalePermissions.contains(type);
    }

    /**
     * apply writes the flag asynchronously; wasLocationRequested reads the same file and key,
     * defaulting to false.
     */
    public void markLocationRequested(){
        // Set a flag to let us know we've requested location
        SharedPreferences.Editor editor = AppInstance.getInstance()
                .getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("locationPermissionBeenRequested", true);
        editor.apply();
    }

    public boolean wasLocationRequested(){
        return AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE)
                .getBoolean("locationPermissionBeenRequested", false);
    }

    private void notifyGranted(PermissionType type)
    {
        // Callbacks must not add or remove listeners, since the HashSet iterator would then throw
        // ConcurrentModificationException.
        Iterator<PermissionListener> iterator = listeners.iterator();
        while(iterator.hasNext())
        {
            iterator.next().onPermissionGranted(type);
        }
    }

    private void notifyDenied(PermissionType type)
    {
        Iterator<PermissionListener> iterator = listeners.iterator();
        while(iterator.hasNext())
        {
            // deniedForever is true if a rationale was already shown for this type or an earlier
            // denial was recorded.
            iterator.next().onPermissionResult(type, wasRationaleShown(type) || deniedPermissions.contains(type));
        }
    }

    private void notifyRationale(PermissionType type)
    {
        Iterator<PermissionListener> iterator = listeners.iterator();
        while(iterator.hasNext())
        {
            iterator.next().onPermissionRationale(type);
        }
    }

    /**
     * Lets the host check a request code before passing it to onRequestPermissionsResult, which
     * throws on an unknown code.
     */
    public boolean isValidOrdinal(int ordinal) {
        try{
            PermissionsChecker.PermissionType.getFromOrdinal(ordinal);
            return true;
        } catch(InvalidParameterException ex){
            return false;
        }
    }
}
