/*
 * Replaces zzbz's static zza(Context) so the Maps library receives java.lang.reflect proxies built
 * by stub, each routing interface calls by method name to a lambda. The factory's fragment
 * delegate resets the static camera, markers, circles and listeners, then hands out map()
 * delegates that all read and write that one static state. Camera changes travel as wrapped
 * UnaryOperator<CameraPosition> values made by cameraUpdates and applied by map() on each move or
 * animate. Calls back into the library go through remote, mostly posted to the main looper, while
 * tests read markers() and circles() and drive tapMarkerNear.
 */
package com.ebay.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.internal.maps.zzh;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.internal.zzc;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Stand-in for the map renderer of the device's Google Play services app (part of the host, not
 * of this program): the Maps library asks Play services for the objects behind its maps, and
 * Robolectric's device has no Play services app to load them from. This hands the library one map
 * kept in memory: its camera (moved and animated at once, then idle, as a map settles), the
 * markers added to it, the listeners set on it, and the region a phone screen shows around the
 * camera at its zoom. Nothing is drawn. {@link #tapMarkerNear} is the user's tap on a drawn
 * marker. Registered for every run in robolectric.properties.
 */
@Implements(zzbz.class)
public class MapsOnDevice {

    /** A phone screen's map area, in dp; a 256 dp tile spans the world at zoom 0. */
    private static final double WIDTH_DP = 320;
    /**
     * Used with WIDTH_DP only by visibleRegion to size the shown area.
     */
    private static final double HEIGHT_DP = 400;

    /**
     * Replaced rather than changed on each camera update; starts at 0,0 with zoom 2, no tilt and
     * no bearing.
     */
    private static CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    /**
     * Keyed by the marker proxy, whose equals and hashCode are by identity, in the order markers
     * were added.
     */
    private static final Map<Object, MarkerOptions> markers = new LinkedHashMap<>();
    private static final Map<Object, CircleOptions> circles = new LinkedHashMap<>();
    /**
     * Keyed by the setter's method name, e.g. setOnMarkerClickListener; a later call to the same
     * setter replaces the earlier listener.
     */
    private static final Map<String, Object> listeners = new LinkedHashMap<>();

    @Implementation
    protected static zze zza(Context context) {
        // Any factory method not named here gets null, or the zero of a primitive return type.
        return stub(zze.class, (name, args) -> {
            switch (name) {
                case "zzc": // the map fragment's delegate, with a map of its own
                    // Each new fragment delegate wipes the state, so a second map fragment drops
                    // the first one's markers, circles and listeners.
                    camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
                    markers.clear();
                    circles.clear();
                    listeners.clear();
                    return stub(IMapFragmentDelegate.class, (method, fragmentArgs) -> {
                        if (method.equals("onCreateView")) {
                            // The first argument is the wrapped LayoutInflater; an empty
                            // FrameLayout serves as the fragment's view.
                            LayoutInflater inflater = ObjectWrapper.unwrap((IObjectWrapper) fragmentArgs[0]);
                            return ObjectWrapper.wrap(new FrameLayout(inflater.getContext()));
                        } else if (method.equals("getMapAsync")) {
                            zzap callback = (zzap) fragmentArgs[0];
                            // Posted, so the callback gets the map only when the main looper runs
                            // its queue, never inside getMapAsync itself.
                            new Handler(Looper.getMainLooper()).post(() -> remote(() -> callback.zza(map())));
                        }
                        return null;
                    });
                case "zze":
                    return cameraUpdates();
                // With no argument, the method's own name is wrapped in place of an icon.
                case "zzf": // bitmap descriptors: the icon is kept as given
                    return stub(com.google.android.gms.internal.maps.zze.class, (method, iconArgs) ->
                            ObjectWrapper.wrap(iconArgs.length > 0 ? iconArgs[0] : method));
                default:
                    return null;
            }
        });
    }

    /** The markers on the map, with what the app gave each (position, icon). */
    public static List<MarkerOptions> markers() {
        // A copy in insertion order, so callers cannot change the map's markers through it.
        return new ArrayList<>(markers.values());
    }

    /** The circles on the map, with what the app gave each (centre, radius, colours). */
    public static List<CircleOptions> circles() {
        return new ArrayList<>(circles.values());
    }

    /** Taps the marker nearest to the place, as a user taps it on the map. */
    public static void tapMarkerNear(double latitude, double longitude) {
        // Distance is taken in plain degrees, not metres: tapping (1, 1) with markers at (0, 0)
        // and (1, 2) gives 1.414 against 1, so the second is tapped.
        Object nearest = null;
        double best = Double.MAX_VALUE;
        for (Map.Entry<Object, MarkerOptions> marker : markers.entrySet()) {
            LatLng at = marker.getValue().getPosition();
            double distance = Math.hypot(at.latitude - latitude, at.longitude - longitude);
            // Strictly less, so on a tie the marker added first wins.
            if (distance < best) {
                best = distance;
                nearest = marker.getKey();
            }
        }
        if (nearest == null) {
            throw new AssertionError("no marker shows on the map");
        }
        // A final copy that the lambda below can capture.
        Object tapped = nearest;
        // The click listener receives the marker proxy itself, and its return value is ignored.
        remote(() -> ((zzar) listeners.get("setOnMarkerClickListener")).zza((zzt) tapped));
    }

    private static IGoogleMapDelegate map() {
        return stub(IGoogleMapDelegate.class, (name, args) -> {
            switch (name) {
                case "getCameraPosition":
                    return camera;
                case "moveCamera":
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    // args[0] is the wrapped operator from cameraUpdates; the camera jumps
                    // straight to its result, with no animation in between.
                    UnaryOperator<CameraPosition> update = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                    camera = update.apply(camera);
                    // For the callback variants the last argument is the callback, finished at
                    // once before the idle listener runs.
                    if (args.length > 1 && args[args.length - 1] != null) {
                        ((zzc) args[args.length - 1]).onFinish();
                    }
                    // The idle listener is looked up when the post runs, so one set right after
                    // the move still hears it.
                    new Handler(Looper.getMainLooper()).post(() -> remote(() -> {
                        if (listeners.get("setOnCameraIdleListener") != null) {
                            ((zzn) listeners.get("setOnCameraIdleListener")).onCameraIdle();
                        }
                    }));
                    return null;
                case "addMarker":
                    // The returned proxy is the marker the library hands the app; its options are
                    // kept exactly as given.
                    Object marker = marker();
                    markers.put(marker, (MarkerOptions) args[0]);
                    return marker;
                case "addCircle":
                    // The one-slot array lets the remove lambda refer to the proxy it belongs to.
                    Object[] circle = new Object[1];
                    circle[0] = stub(zzh.class, (method, circleArgs) -> method.equals("remove") ? circles.remove(circle[0]) : null);
                    circles.put(circle[0], (CircleOptions) args[0]);
                    return circle[0];
                // Only markers and circles go; the camera and listeners stay.
                case "clear":
                    markers.clear();
                    circles.clear();
                    return null;
                case "getProjection":
                    // Only getVisibleRegion is answered; other projection calls return null or
                    // zero.
                    return stub(IProjectionDelegate.class, (method, projectionArgs) -> method.equals("getVisibleRegion") ? visibleRegion() : null);
                case "getUiSettings":
                    // Every settings call is accepted and does nothing, so boolean getters report
                    // false.
                    return stub(IUiSettingsDelegate.class, (method, settingArgs) -> null);
                default:
                    // Any one-argument setOn… call stores its listener; a null argument stores
                    // null.
                    if (name.startsWith("setOn") && args != null && args.length == 1) {
                        listeners.put(name, args[0]);
                    }
                    return null;
            }
        });
    }

    private static Object marker() {
        // Same one-slot trick as for circles, so each answer can find this marker's options.
        Object[] self = new Object[1];
        self[0] = stub(zzt.class, (name, args) -> {
            switch (name) {
                case "remove":
                    markers.remove(self[0]);
                    return null;
                case "getId":
                    // Distinct for each live marker proxy, since it comes from its identity hash.
                    return "m" + System.identityHashCode(self[0]);
                case "getPosition":
                    // Read from the stored options, so it shows where the marker was added.
                    return markers.get(self[0]).getPosition();
                case "zzj": // equalsRemote(other) and hashCodeRemote()
                    return args == null || args.length == 0 ? (Object) System.identityHashCode(self[0]) : (Object) (args[0] == self[0]);
                default:
                    return null;
            }
        });
        return self[0];
    }

    private static ICameraUpdateFactoryDelegate cameraUpdates() {
        return stub(ICameraUpdateFactoryDelegate.class, (name, args) -> {
            // Each factory call only records an operator; map() applies it to the camera at the
            // time of the move. For example, newLatLng made at zoom 2 and applied after zoomTo(10)
            // keeps zoom 10.
            UnaryOperator<CameraPosition> update;
            switch (name) {
                case "newCameraPosition":
                    update = current -> (CameraPosition) args[0];
                    break;
                case "newLatLng":
                    // Tilt and bearing go back to 0 here and in every case below.
                    update = current -> new CameraPosition((LatLng) args[0], current.zoom, 0, 0);
                    break;
                case "newLatLngZoom":
                    update = current -> new CameraPosition((LatLng) args[0], (Float) args[1], 0, 0);
                    break;
                case "newLatLngBounds":
                case "newLatLngBoundsWithSize":
                    // Only the bounds' centre is used, with zoom and padding ignored: bounds from
                    // (0, 0) to (10, 20) centre the camera on (5, 10).
                    update = current -> new CameraPosition(((LatLngBounds) args[0]).getCenter(), current.zoom, 0, 0);
                    break;
                case "zoomTo":
                    update = current -> new CameraPosition(current.target, (Float) args[0], 0, 0);
                    break;
                case "zoomBy":
                case "zoomByWithFocus":
                    // The focus point of the WithFocus variant is ignored.
                    update = current -> new CameraPosition(current.target, current.zoom + (Float) args[0], 0, 0);
                    break;
                case "zoomIn":
                    update = current -> new CameraPosition(current.target, current.zoom + 1, 0, 0);
                    break;
                case "zoomOut":
                    update = current -> new CameraPosition(current.target, current.zoom - 1, 0, 0);
                    break;
                default:
                    // Any other factory method leaves the camera as it is.
                    update = current -> current;
            }
            // Wrapped so map() can unwrap the same operator from its first argument.
            return ObjectWrapper.wrap(update);
        });
    }

    /** The region around the camera that a phone screen shows at its zoom. */
    private static VisibleRegion visibleRegion() {
        // At zoom 2 this gives 360 / 1024 = 0.3515625° per dp, so the region spans ±56.25° of
        // longitude and ±70.3125° of latitude around the target.
        double degreesPerDp = 360 / (256 * Math.pow(2, camera.zoom));
        double halfWidth = WIDTH_DP / 2 * degreesPerDp;
        double halfHeight = HEIGHT_DP / 2 * degreesPerDp;
        // LatLng clamps latitude to ±90 and wraps longitude, so at low zooms the corners are cut
        // short.
        LatLng southwest = new LatLng(camera.target.latitude - halfHeight, camera.target.longitude - halfWidth);
        LatLng northeast = new LatLng(camera.target.latitude + halfHeight, camera.target.longitude + halfWidth);
        // The corners go in VisibleRegion's order: near left, near right, far left, far right,
        // then the bounds.
        return new VisibleRegion(southwest, new LatLng(southwest.latitude, northeast.longitude),
                new LatLng(northeast.latitude, southwest.longitude), northeast, new LatLngBounds(southwest, northeast));
    }

    private interface Answer {
        /**
         * args is never null here, since stub passes an empty array instead.
         */
        Object answer(String method, Object[] args) throws Exception;
    }

    /** An object of the interface whose methods the answer gives; those of Object act on its identity. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Answer answer) {
        // One interface per proxy, loaded through that interface's own class loader.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    // Identity equality keeps two proxies of the same interface distinct as map
                    // keys.
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return type.getSimpleName() + "@" + System.identityHashCode(proxy);
                default:
                    Object result = answer.answer(method.getName(), args == null ? new Object[0] : args);
                    // A proxy handler that returns null for a primitive return type makes the call
                    // throw, so the type's zero is returned instead.
                    return result != null || !method.getReturnType().isPrimitive() ? result : defaultOf(method.getReturnType());
            }
        });
    }

    private static Object defaultOf(Class<?> type) {
        // void gives null; int and any other remaining type get an Integer 0.
        return type == boolean.class ? (Object) false : type == float.class ? (Object) 0f : type == long.class ? (Object) 0L
                : type == double.class ? (Object) 0d : type == void.class ? null : (Object) 0;
    }

    private interface RemoteCall {
        void run() throws RemoteException;
    }

    /** Calls back into the library (a listener that it set on the map). */
    private static void remote(RemoteCall call) {
        try {
            call.run();
        } catch (RemoteException e) {
            // A RemoteException from a library callback becomes an unchecked AssertionError,
            // failing the test that triggered it.
            throw new AssertionError(e);
        }
    }
}
