// Stand-in for Google Play services' location host (the fused location provider and geofencing),
// which is a program on the phone and isn't here. It serves the locations that Robolectric's
// LocationManager gets (ShadowLocationManager.simulateLocation) to the play-services-location
// clients and reports geofence enter and exit for them. The shadows beside it hand it to the code.
package standin.gms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Serves play-services location clients from Robolectric's LocationManager. fusedClient and
 * geofencingClient return proxies whose calls go to listen and stop, which register one listener
 * per non-passive provider, keyed by the caller's callback. Geofences share that feed through
 * checkGeofences, which tracks the inside state per request id and posts transitions to a new
 * receiver instance. All state is static, and forApplication clears it when a test brings a new
 * application.
 */
public final class HostLocation {
    static final String EXTRA_TRANSITION = "standin.gms.transition";
    static final String EXTRA_IDS = "standin.gms.ids";
    static final String EXTRA_LOCATION = "standin.gms.location";

    /** Registered geofences by request id, with the intent each reports to and whether it is inside. */
    static final Map<String, Geofence> geofences = new LinkedHashMap<>();
    private static final Map<String, PendingIntent> intents = new HashMap<>();
    private static final Map<String, Boolean> inside = new HashMap<>();
    private static final Map<Object, List<LocationListener>> listeners = new HashMap<>();
    private static LocationListener geofenceListener;
    private static Context application;

    private HostLocation() {
    }

    /**
     * Calls back each location that the host's LocationManager reports, until removed by key. The
     * fused provider knows where the phone is, so a new request first gets the latest known fix.
     */
    static void listen(Context context, Object key, Looper looper, LocationListener listener) {
        forApplication(context);
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<LocationListener> perProvider = new ArrayList<>();
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // one registration per provider: a listener registered again moves to the new provider
                LocationListener each = listener::onLocationChanged;
                manager.requestLocationUpdates(provider, 0, 0, each, handler.getLooper());
                perProvider.add(each);
            }
        }
        listeners.put(key, perProvider);
        Location now = latest(manager);
        if (now != null) {
            handler.post(() -> {
                if (listeners.get(key) == perProvider) {
                    listener.onLocationChanged(now);
                }
            });
        }
    }

    static void stop(Context context, Object key) {
        List<LocationListener> perProvider = listeners.remove(key);
        if (perProvider != null) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (LocationListener each : perProvider) {
                manager.removeUpdates(each);
            }
        }
    }

    /** The newest fix of any provider, or null while the phone has none. */
    private static Location latest(LocationManager manager) {
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Robolectric gives each test a new application, as a new process would have: the host then
     * forgets the geofences and requests of the last one.
     */
    private static Context forApplication(Context context) {
        Context app = context.getApplicationContext();
        if (application != app) {
            geofences.clear();
            intents.clear();
            inside.clear();
            listeners.clear();
            geofenceListener = null;
            application = app;
        }
        return app;
    }

    static FusedLocationProviderClient fusedClient(Context context) {
        Context app = forApplication(context);
        return (FusedLocationProviderClient) Proxy.newProxyInstance(HostLocation.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "requestLocationUpdates":
                            // The LocationRequest in args[0] is ignored here, so every fix of
                            // every provider is delivered at once, whatever interval or priority
                            // it asks for; only the callback form of the call is served.
                            LocationCallback callback = (LocationCallback) args[1];
                            listen(app, callback, (Looper) args[2],
                                    location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location))));
                            return Tasks.forResult(null);
                        case "removeLocationUpdates":
                            stop(app, args[0]);
                            return Tasks.forResult(null);
                        // Other client calls, such as getLastLocation or getCurrentLocation, throw
                        // in this stub rather than answer.
                        default:
                            return objectMethod(proxy, method.getName(), args);
                    }
                });
    }

    static GeofencingClient geofencingClient(Context context) {
        Context app = forApplication(context);
        return (GeofencingClient) Proxy.newProxyInstance(HostLocation.class.getClassLoader(),
                new Class<?>[]{GeofencingClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "addGeofences":
                            // a fence starts in the state of the current fix; only a later crossing is reported
                            Location now = latest((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
                            // The request's initial trigger is ignored, unlike Play services,
                            // which can report ENTER at once for a fence added while inside.
                            for (Geofence geofence : ((GeofencingRequest) args[0]).getGeofences()) {
                                geofences.put(geofence.getRequestId(), geofence);
                                intents.put(geofence.getRequestId(), (PendingIntent) args[1]);
                                inside.put(geofence.getRequestId(), now != null && contains(geofence, now));
                            }
                            if (geofenceListener == null) {
                                geofenceListener = location -> checkGeofences(app, location);
                                listen(app, HostLocation.class, null, geofenceListener);
                            }
                            return Tasks.forResult(null);
                        case "removeGeofences":
                            // Only removal by a list of ids is served; the PendingIntent overload
                            // fails the cast here.
                            @SuppressWarnings("unchecked") List<String> ids = (List<String>) args[0];
                            for (String id : ids) {
                                geofences.remove(id);
                                intents.remove(id);
                                inside.remove(id);
                            }
                            return Tasks.forResult(null);
                        default:
                            return objectMethod(proxy, method.getName(), args);
                    }
                });
    }

    private static void checkGeofences(Context context, Location location) {
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<>();
        Map<PendingIntent, ArrayList<String>> exited = new LinkedHashMap<>();
        for (Geofence geofence : new ArrayList<>(geofences.values())) {
            boolean now = contains(geofence, location);
            String id = geofence.getRequestId();
            if (now == Boolean.TRUE.equals(inside.put(id, now))) {
                continue;
            }
            // Only ENTER and EXIT are reported; dwell, loitering delay and expiry are not modelled
            // in this stub.
            int wanted = now ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            if ((geofence.getTransitionTypes() & wanted) != 0) {
                (now ? entered : exited).computeIfAbsent(intents.get(id), k -> new ArrayList<>()).add(id);
            }
        }
        send(context, entered, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        send(context, exited, Geofence.GEOFENCE_TRANSITION_EXIT, location);
    }

    private static boolean contains(Geofence geofence, Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                geofence.getLatitude(), geofence.getLongitude(), distance);
        return distance[0] <= geofence.getRadius();
    }

    private static void send(Context context, Map<PendingIntent, ArrayList<String>> byIntent, int transition, Location location) {
        for (Map.Entry<PendingIntent, ArrayList<String>> e : byIntent.entrySet()) {
            Intent fillIn = new Intent()
                    .putExtra(EXTRA_TRANSITION, transition)
                    .putStringArrayListExtra(EXTRA_IDS, e.getValue())
                    .putExtra(EXTRA_LOCATION, location);
            ShadowPendingIntent pending = Shadow.extract(e.getKey());
            if (pending.isCanceled()) {
                continue; // the app cancelled its geofence intent: nothing to report to
            }
            // Android hands an explicit broadcast to a new instance of the manifest receiver alone;
            // Robolectric's sendBroadcast would hand it to each registered receiver of that class too.
            Intent intent = new Intent(pending.getSavedIntent());
            intent.fillIn(fillIn, 0);
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName())
                        .getDeclaredConstructor().newInstance();
                new Handler(Looper.getMainLooper()).post(() -> receiver.onReceive(context, intent));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    private static Object objectMethod(Object proxy, String name, Object[] args) {
        switch (name) {
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "HostLocation client";
            default:
                throw new UnsupportedOperationException(name + " is not offered by the location host stand-in");
        }
    }
}
