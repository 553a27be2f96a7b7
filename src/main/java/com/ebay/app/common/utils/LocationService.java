/*
 * Fetches the device location through the fused provider of Google Play Services and hands it to
 * callers through LocationCallback. Callers enter through requestLocation, whose callbacks accept
 * the cached last-known fix, or requestLocationForced, whose callbacks wait for a fresh update.
 * Both entry points check permission, connect the shared GoogleApiClient and run a location
 * settings check before connectOrFetch. Once connected, deliverOrRequest either answers from the
 * last known location or starts fused updates guarded by a countdown timer, and LocationTimer's
 * finish calls handleTimeout. The two callback sets are shared state under one lock, and each
 * callback is removed from its set once it has been answered.
 */
package com.ebay.app.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.ebay.app.common.location.NearbyLocationLoader;
import com.ebay.app.permissions.PermissionsChecker;
import com.ebay.core.logging.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Provides geo-location updates from one of the available providers - used Google Play Services
 * for geo-location updates.
 *
 */
public class LocationService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static final String TAG = Logger.tagFor(LocationService.class);

    private GoogleApiClient apiClient;

    private LocationSettingsChecker settingsChecker;
    private LocationManager locationManager;
    private RangeFactory timerFactory;
    /**
     * Single monitor for both callback sets; synchronized is reentrant, so a callback that calls
     * removeCallback during a notification on the same thread does not block.
     */
    private final Object lock = new Object();

    /**
     * Created lazily on the first call with the default collaborators; later calls return the same
     * object.
     */
    public static LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    private static LocationService instance;

    private CountDownTimer timer;
    protected Location lastLocation;
    /**
     * Tick length of the timeout timer started in startTimedUpdates; timeoutMillis is that timer's
     * total wait.
     */
    private final int updateIntervalMillis = 1000;
    /**
     * Minimum movement in metres for balanced-accuracy updates; the high-accuracy request uses 100
     * instead.
     */
    private final int smallestDisplacement = 10;
    private final int timeoutMillis = 10000;
    private final int intervalMillis = 3000;
    private final int fastestIntervalMillis = 1000;

    private FusedLocationProviderApi fusedApi;
    /**
     * Callbacks from requestLocationForced, plus fallback callbacks moved here when no last-known
     * fix exists; they wait for a fresh update, a timeout or a connection failure.
     * fallbackCallbacks come from requestLocation and accept the cached fix.
     */
    private Set<LocationCallback> callbacks;
    /**
     * Set when connectOrFetch had to start a connection, so that onConnected knows to continue
     * with deliverOrRequest.
     */
    private boolean connectPending = false;
    private AppSettingsManager appState;
    private Set<LocationCallback> fallbackCallbacks;

    private NearbyLocationLoader locationStore;

    protected LocationService(GoogleApiClient myApiClient, FusedLocationProviderApi fusedLocationApi,
                              RangeFactory myTimerFactory, NearbyLocationLoader locationLoader,
                              LocationSettingsChecker checker, LocationManager manager, AppSettingsManager settingsManager) {
        timerFactory = myTimerFactory;
        fusedApi = fusedLocationApi;
        callbacks = new HashSet<LocationCallback>();
        fallbackCallbacks = new HashSet<>();
        locationStore = locationLoader;
        settingsChecker = checker;
        locationManager = manager;
        appState = settingsManager;
        // With no injected client, one is built that reports connection success, suspension and
        // failure back to this instance.
        apiClient = myApiClient == null ? new GoogleApiClient.Builder(AppInstance.getInstance())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build() : myApiClient;
    }

    private LocationService() {
        this(null, LocationServices.FusedLocationApi, new RangeFactory(), NearbyLocationLoader.getInstance(),
                new LocationSettingsChecker(), (LocationManager) AppInstance.getInstance().getSystemService(Context.LOCATION_SERVICE),
                AppSettingsManager.getInstance());
    }

    public void connect(){
        apiClient.connect();
    }

    public boolean isProviderEnabled() {
        // Empty Criteria with enabledOnly true picks any enabled provider. Null means none is
        // enabled, and the passive provider alone does not count because it only relays fixes
        // requested by others.
        String bestProvider = locationManager.getBestProvider(new Criteria(), true);
        return bestProvider != null && !bestProvider.equals("passive");
    }

    public Location getLastKnownLocation() {
        // Returns the cached fix without querying the fused API; a non-null fix also triggers
        // loadNearby for its coordinates.
        Logger.logDebug(TAG, "getLastKnownLocationIfAvailable(): " + lastLocation);
        storeLocation(lastLocation);
        return lastLocation;
    }

    public void requestLocation(final Activity activity, final LocationCallback callback, final boolean attemptResolution, final boolean isHighAccuracy) {
        // In debug mode the cached fix, possibly null, is returned at once with no permission,
        // settings or connection work.
        if(appState.isDebugEnabled()) {
            callback.onLocation(lastLocation);
            return;
        }

        if(!PermissionsChecker.getInstance().hasPermission(PermissionsChecker.PermissionType.LOCATION)){
            notifyDisabled(callback);
            return;
        }
        // Connecting early lets the connection progress while the settings check runs; the
        // callback joins the fallback set before the check so every later path can find it.
        connectIfNeeded();
        addFallbackCallback(callback);
        settingsChecker.checkSettings(createRequest(isHighAccuracy), apiClient, new ResultCallback() {
            @Override
            public void onResult(Result result) {
                onSettingsResult((LocationSettingsResult) result);
            }

            public void onSettingsResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                // SUCCESS moves on to connecting or fetching; RESOLUTION_REQUIRED and any other
                // code go to handlers that may retry a balanced request as a high-accuracy one.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        handleResolution(status, isHighAccuracy, activity, callback, attemptResolution, false);
                        break;
                    case LocationSettingsStatusCodes.SUCCESS:
                        connectOrFetch();
                        break;
                    default:
                        handleSettingsFailure(isHighAccuracy, activity, callback, attemptResolution, false);
                        break;
                }
            }
        });
    }

    private void connectIfNeeded() {
        if(!apiClient.isConnecting() && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    private void handleResolution(Status status, boolean isHighAccuracy, Activity activity,
                                  LocationCallback callback, boolean attemptResolution, boolean isForced) {
        // A balanced request is retried as a high-accuracy request through the same entry point,
        // so the retry cannot recurse further. The retry re-adds the callback, which the set
        // ignores as a duplicate. A high-accuracy request tries resolution only when
        // attemptResolution is set.
        if(!isHighAccuracy) {
            requestLocationUpdates(activity, callback, attemptResolution, isForced);
        } else if(attemptResolution) {
            resolveSettings(status, activity, callback);
        }
    }

    private void requestLocationUpdates(Activity activity, LocationCallback callback,
                                        boolean attemptResolution, boolean isForced) {
        // isForced keeps the retry in the same entry point, so the callback stays in the set it
        // started in.
        if(isForced) {
            requestLocationForced(activity, callback, attemptResolution, true);
        } else {
            requestLocation(activity, callback, attemptResolution, true);
        }
    }

    private void handleSettingsFailure(boolean isHighAccuracy, Activity activity,
                                       LocationCallback callback, boolean attemptResolution,
                                       boolean isForced) {
        // On other settings failures a high-accuracy request reports onDisabled only when
        // attemptResolution is set.
        if(!isHighAccuracy) {
            requestLocationUpdates(activity, callback, attemptResolution, isForced);
        } else if (attemptResolution) {
            notifyDisabled(callback);
        }
    }

    private void resolveSettings(Status status, Activity activity, LocationCallback callback) {
        // Without an activity no dialog can be shown, so the caller is told location is disabled.
        // With one, the outcome arrives through the activity's result handling under request code
        // 16, and a send failure is ignored.
        if(activity != null) {
            try {
                // Show the dialog by calling startResolutionForResult().
                status.startResolutionForResult(activity, 16);
            } catch (IntentSender.SendIntentException e) {
                // Ignore the error.
            }
        } else {
            notifyDisabled(callback);
        }
    }

    private void notifyDisabled(LocationCallback callback) {
        Logger.logDebug(TAG, "Geolocation disabled.");
        callback.onDisabled();
    }

    private void deliverLastKnown(LocationCallback callback){
        // A null cached fix is reported as onFailure; otherwise nearby data is loaded for the fix
        // before the callback sees it.
        if(lastLocation != null) {
            storeLocation(lastLocation);
            callback.onLocation(lastLocation);
        } else {
            callback.onFailure();
        }
    }
    private void storeLocation(Location location) {
        if(location != null) {
            locationStore.loadNearby(location.getLatitude(), location.getLongitude());
        }
    }

    public void requestLocationForced(final Activity activity, final LocationCallback callback,
                                      final boolean attemptResolution, final boolean isHighAccuracy) {
        if(!PermissionsChecker.getInstance().hasPermission(PermissionsChecker.PermissionType.LOCATION)){
            notifyDisabled(callback);
            return;
        }

        connectIfNeeded();
        // Forced callbacks go into callbacks rather than fallbackCallbacks, so deliverOrRequest
        // never answers them from the cached fix alone.
        addLocationCallback(callback);
        settingsChecker.checkSettings(createRequest(isHighAccuracy), apiClient, new ResultCallback() {
            @Override
            public void onResult(Result result) {
                onSettingsResult((LocationSettingsResult) result);
            }

            public void onSettingsResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        handleResolution(status, isHighAccuracy, activity, callback, attemptResolution, true);
                        break;
                    case LocationSettingsStatusCodes.SUCCESS:
                        connectOrFetch();
                        break;
                    default:
                        handleSettingsFailure(isHighAccuracy, activity, callback, attemptResolution, true);
                        break;
                }
            }
        });
    }

    private void connectOrFetch() {
        // When the client is not connected, connectPending defers the work to onConnected instead
        // of fetching now.
        if(!apiClient.isConnected()){
            connectPending = true;
            apiClient.connect();
        } else {
            deliverOrRequest();
        }
    }

    public void removeCallback(LocationCallback callback) {
        removeLocationCallback(callback);
        removeFallbackCallback(callback);
        // Updates stop and the client disconnects only once no caller of either kind is waiting.
        if(fallbackCallbacks.isEmpty() && callbacks.isEmpty()){
            stopLocationUpdates();
        }
    }

    private void addLocationCallback(LocationCallback callback) {
        synchronized (lock) {
            callbacks.add(callback);
        }
    }

    private void removeLocationCallback(LocationCallback callback) {
        synchronized (lock) {
            if(callbacks.contains(callback)) {
                callbacks.remove(callback);
            }
        }
    }

    private void addFallbackCallback(LocationCallback callback) {
        synchronized (lock) {
            fallbackCallbacks.add(callback);
        }
    }

    private void removeFallbackCallback(LocationCallback callback) {
        synchronized (lock) {
            if(fallbackCallbacks.contains(callback)) {
                fallbackCallbacks.remove(callback);
            }
        }
    }

    private void stopLocationUpdates() {
        // removeLocationUpdates needs a connected client, so it is skipped otherwise; the timer is
        // cancelled so a pending timeout cannot fire after the stop.
        if(apiClient.isConnected()) {
            fusedApi.removeLocationUpdates(apiClient ,this);
        }
        cancelTimeout();
        apiClient.disconnect();
    }

    private void cancelTimeout(){
        if(timer != null) {
            timer.cancel();
        }
    }

    protected void startTimedUpdates(){
        // If the client is not connected, this only starts connecting and returns without
        // requesting updates or starting the timer.
        if(!apiClient.isConnected()) {
            apiClient.connect();
        } else {
            // Updates here always use the balanced request, whatever accuracy the settings check
            // used. Any previous timer is cancelled before the new one is stored, so only one
            // timeout runs at a time.
            fusedApi.requestLocationUpdates(apiClient, createRequest(false), this);
            cancelTimeout();
            timer = timerFactory.createRange(timeoutMillis, updateIntervalMillis, this).start();
        }
    }

    private LocationRequest createRequest(boolean useHighAccuracy) {
        return useHighAccuracy ? createHighAccuracyRequest() : createBalancedRequest();
    }

    private void stopUpdatesOnTimeout(){
        if(apiClient.isConnected()){
            fusedApi.removeLocationUpdates(apiClient, this);
        }
        notifyTooSlow();
    }

    private LocationRequest createHighAccuracyRequest() {
        // Interval of 3000 ms with a 1000 ms fastest rate; the 100 m displacement means a new fix
        // is delivered only after the device moves that far.
        return LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval((long) intervalMillis)
                .setFastestInterval((long) fastestIntervalMillis)
                .setSmallestDisplacement((float) 100.0);
    }

    private LocationRequest createBalancedRequest() {
        return LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval((long) intervalMillis)
                .setFastestInterval((long) fastestIntervalMillis)
                .setSmallestDisplacement((float) smallestDisplacement);
    }

    private void notifyTooSlow(){
        Logger.logDebug(TAG, "Geolocation too slow.");
        LocationCallback callback;
        synchronized (lock) {
            // Only the callbacks set is notified; fallback callbacks are not. Each callback is
            // removed through the iterator before it is called, so it hears onTooSlow once.
            Iterator<LocationCallback> iter = callbacks.iterator();
            while(iter.hasNext()) {
                callback = iter.next();
                iter.remove();
                callback.onTooSlow();
            }
        }
    }

    private void notifyConnectionFailed(){
        LocationCallback callback;
        synchronized (lock) {
            // Iterating over copies lets each callback be removed from the live set inside the
            // loop without a ConcurrentModificationException; fallback callbacks are failed before
            // forced ones.
            Iterator<LocationCallback> fallbackIter = new HashSet<>(fallbackCallbacks).iterator();
            while(fallbackIter.hasNext()) {
                callback = fallbackIter.next();
                fallbackCallbacks.remove(callback);
                callback.onFailure();
            }
            Iterator<LocationCallback> iter = new HashSet<>(callbacks).iterator();
            while(iter.hasNext()) {
                callback = iter.next();
                callbacks.remove(callback);
                callback.onFailure();
            }
        }
    }

    private void deliverLocation(){
        LocationCallback callback;
        Logger.logDebug(TAG, "Returning location: " + lastLocation);
        synchronized (lock) {
            // Every waiting forced callback gets the same fix and is removed, so a later update
            // does not reach it again; fallback callbacks are left for notifyFallback.
            Iterator<LocationCallback> iter = new HashSet<>(callbacks).iterator();
            while(iter.hasNext()) {
                callback = iter.next();
                callbacks.remove(callback);
                deliverLastKnown(callback);
            }
        }
    }

    private void notifyFallback(){
        LocationCallback callback;
        synchronized (lock) {
            Iterator<LocationCallback> iter = new HashSet<>(fallbackCallbacks).iterator();
            while(iter.hasNext()) {
                callback = iter.next();
                fallbackCallbacks.remove(callback);
                deliverLastKnown(callback);
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last location is refreshed on every connection, but delivery continues only when
        // connectOrFetch asked for it and some callback is still waiting.
        lastLocation = fusedApi.getLastLocation(apiClient);
        if(connectPending && !(callbacks.isEmpty() && fallbackCallbacks.isEmpty())) {
            connectPending = false;
            deliverOrRequest();
        }
    }

    private void deliverOrRequest(){
        lastLocation = fusedApi.getLastLocation(apiClient);
        // Example: with no cached fix and two fallback callbacks waiting, both move into callbacks
        // and a timed update starts. With a cached fix they are answered at once, and only forced
        // callbacks wait for updates.
        if(lastLocation == null && !fallbackCallbacks.isEmpty()){
            moveFallbackToPending();
            startTimedUpdates();
        } else {
            if (!fallbackCallbacks.isEmpty()) {
                notifyFallback();
            }
            if (!callbacks.isEmpty()) {
                startTimedUpdates();
            }
        }
    }

    private void moveFallbackToPending() {
        LocationCallback callback = null;
        synchronized (lock) {
            // Uses the iterator's remove so the fallback set can be emptied while it is traversed.
            Iterator<LocationCallback> fallbackIter = fallbackCallbacks.iterator();
            while(fallbackIter.hasNext()) {
                callback = fallbackIter.next();
                callbacks.add(callback);
                fallbackIter.remove();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.logDebug(TAG, "onConnectionSuspended()");
        // A suspended connection is treated like a failed one: every waiting callback of both
        // kinds gets onFailure and is dropped.
        notifyConnectionFailed();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.logDebug(TAG, "onConnectionFailed()");
        notifyConnectionFailed();
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.logDebug(TAG, "onLocationChanged()...");
        // A fresh fix cancels the timer and answers only the callbacks set; location updates stay
        // registered until stopLocationUpdates or stopUpdatesOnTimeout removes them.
        lastLocation = location;
        cancelTimeout();
        deliverLocation();
    }

    protected void handleTimeout() {
        // When the client is connected, the fused provider's newest last location replaces the
        // cache. If there is still no fix, updates are removed and callers get onTooSlow.
        if(apiClient.isConnected()){
            lastLocation = fusedApi.getLastLocation(apiClient);
        }
        if(lastLocation != null) {
            Logger.logDebug(TAG, "No location update received before timeout - returning fused provider's last known location.");
            deliverLocation();
        } else {
            stopUpdatesOnTimeout();
        }
    }

    /**
     * onLocation may receive null in debug mode; onFailure covers both a missing cached fix and a
     * lost or failed connection.
     */
    public interface LocationCallback {
        void onLocation(Location location);

        void onDisabled();

        void onTooSlow();

        void onFailure();
    }

    /**
     * Ignores every event; subclasses can override only the events they need.
     */
    public static class EmptyLocationCallback implements LocationCallback {
        @Override
        public void onLocation(Location location) {

        }

        @Override
        public void onDisabled() {

        }

        @Override
        public void onTooSlow() {

        }

        @Override
        public void onFailure() {

        }
    }

    public class LocationTimer extends CountDownTimer {

        private long totalTicks;
        int tickCount = 1;

        public LocationTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Integer division: for example, millisInFuture 10000 and countDownInterval 1000 give
            // 10, and an interval longer than the total gives 0. The value is used only in the
            // log.
            totalTicks = millisInFuture / countDownInterval;
        }



        @Override
        public void onTick(long millisUntilFinished) {
            // tickCount starts at 1 and serves only the log message.
            Logger.logDebug(TAG, "Waiting for location update, tick: " + tickCount++ + " out of " + totalTicks);
        }

        @Override
        public void onFinish() {
            // Expiry hands over to handleTimeout, which answers from the last fix or reports
            // onTooSlow.
            handleTimeout();
        }
    }
}
