/*
 * Keeps circular geofences registered with Google Play services for the ids passed to
 * startGeoFence, and passes each transition on to the rest of the app. startGeoFence reads the
 * centre, radius and direction from a JSON preference and adds the fence to a shared list. It then
 * re-registers the whole list under one pending intent that points back at this receiver. On the
 * first start it also schedules a notify alarm, registers itself for transition broadcasts and
 * starts high-accuracy location updates. onReceive turns each transition into a broadcast to this
 * package with the fired ids and the last known position, and delete undoes the setup once the
 * list is empty.
 */
package com.obdanex.sdk.ersdk.util;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.obdanex.sdk.ersdk.util.ExecutorCommonService.Function;
import com.obdanex.sdk.ersdk.util.ExecutorCommonService.PieceType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class GeoFenceServiceReceiver extends BroadcastReceiver {
    /**
     * Created once and reused for every later registration, so its extras keep the id and
     * preference of the first start. It is static, so it outlives a single receiver instance.
     */
    private static PendingIntent mGeofencePendingIntent;
    /**
     * Local copy of every fence sent to the service. Each addGeofences call sends the whole list,
     * and when delete leaves it empty the alarm, location updates and dynamic registration are
     * torn down.
     */
    private static ArrayList<Geofence> mGeofenceList = new ArrayList<>();
    private AlarmManager mAlarmManager;
    private PendingIntent mAlarmPending;
    /**
     * The two request codes differ so the geofence and alarm pending intents never replace each
     * other.
     */
    private static final Integer GEOFENCE_REQUEST_CODE = 999;
    private static final Integer ALARM_REQUEST_CODE = 888;
    /**
     * Last position written by the location callback and sent with every transition broadcast. It
     * stays 0, 0 until the first fix arrives after getNowLocation.
     */
    private static double latitude = 0, longitude = 0;

    public final static String ACTION_GEOFENCE_START = "com.obdanex.sdk.ersdk.util.ExecutorCommonService.ACTION.GEOFENCE_START",
            ACTION_GEOFENCE_UPDATE_NOTIFY = "com.obdanex.sdk.ersdk.util.ExecutorCommonService.ACTION.GEOFENCE.UPDATE_NOTIFY",
            EXTRA_GEOFENCE_LATITUDE = "com.obdanex.sdk.ersdk.util.ExecutorCommonService.ACTION.GEOFENCE.LATITUDE",
            EXTRA_GEOFENCE_LONGITUDE = "com.obdanex.sdk.ersdk.util.ExecutorCommonService.ACTION.GEOFENCE.LONGITUDE",
            EXTRA_GEOFENCE_IIIDEA_ID_LIST = "com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.GEOFENCE_IIIDEA_ID_LIST";
    private static final int mGpsSetInterval = 5000;    // location fetch interval in millis
    /**
     * Counted in seconds, since setAlarm adds it with Calendar.SECOND: 1200 s puts the alarm 20
     * minutes ahead.
     */
    private final static int REPEAT_PERIOD = 1200;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback mLocationCallback;

    /**
     * Acts only on ACTION_GEOFENCE_START, which arrives through the pending intent built in start.
     * Other actions are logged and ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive: in");
        if (intent == null || intent.getAction() == null) {
            Timber.e("onReceive: intent is null");
        } else {
            Timber.d("onReceive: intent.getAction() %s", intent.getAction());
            if (ACTION_GEOFENCE_START.equals(intent.getAction())) {
                Timber.d("onReceive: ACTION_GEOFENCE_START");
                // The geofencing service adds the event details to the delivered intent, which is
                // why the pending intent in start is mutable.
                GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
                if (geofencingEvent.hasError()) {
                    String errorMessage = GeofenceStatusCodes
                            .getStatusCodeString(geofencingEvent.getErrorCode());
                    Timber.e("onReceive:  %s", errorMessage);
                    return;
                }
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                if(triggeringGeofences == null){
                    Timber.e("onReceive: triggeringGeofences is null");
                    return;
                }
                // Each entry is the request id given to Geofence.Builder in start, which is the id
                // passed to startGeoFence. Several fences can fire in one event.
                ArrayList<String> iiidea_ids = new ArrayList<>();
                for (int i = 0; i < triggeringGeofences.size(); i++) {
                    iiidea_ids.add(triggeringGeofences.get(i).getRequestId());
                }
                // Fine or coarse permission is enough to forward the event; with neither, the
                // transition is dropped.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Timber.e("permission error");
                        return;
                    }
                }
                Intent intent2 = new Intent();
                intent2.putExtra(EXTRA_GEOFENCE_LATITUDE, latitude);
                intent2.putExtra(EXTRA_GEOFENCE_LONGITUDE, longitude);
                intent2.setAction(ACTION_GEOFENCE_UPDATE_NOTIFY);
                // Restricts delivery to receivers inside this app's package.
                intent2.setPackage(context.getPackageName());
                intent2.putExtra(EXTRA_GEOFENCE_IIIDEA_ID_LIST, iiidea_ids);

                context.sendBroadcast(intent2);
            }
        }
    }

    /**
     * Does nothing when the intent has no bundle extra. The first call on this instance, while no
     * alarm exists, also schedules the alarm, registers this receiver for transition broadcasts
     * and starts location updates. Every call then adds, or replaces, the fence for the id.
     */
    public void startGeoFence(Context context, Intent param) {
        Timber.d("startGeoFence: in %s", param.toString());
        String id = param.getStringExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.ID");
        Bundle bundle = param.getBundleExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.BUNDLE");
        Function func = null;
        PieceType t = null;
        if (bundle != null) {
            // this is notification
            func = (Function) bundle.getSerializable("com.obdanex.sdk.ersdk.util.ExecutorCommonService.BUNDLE.FUNCTION");
            t = (PieceType) bundle.getSerializable("com.obdanex.sdk.ersdk.util.ExecutorCommonService.BUNDLE.TYPE");

            JSONObject params = new JSONObject();
            // If the preference is not valid JSON, the empty object is kept; start then fails on
            // the missing prefMap and logs instead of adding a fence.
            try {
                params = new JSONObject(param.getStringExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.PREFERENCE"));
            } catch (JSONException e) {
                Timber.e(e);
            }

            // mAlarmManager doubles as the started flag. setAlarm sets it and delete clears it
            // once no fences remain, so a later start sets everything up again.
            if (mAlarmManager == null) {
                setAlarm(context, id, t, func, params);

                // the receiver only takes broadcasts sent by this app, including its own pending intents
                ContextCompat.registerReceiver(context, this,
                        new IntentFilter(ACTION_GEOFENCE_START),
                        ContextCompat.RECEIVER_NOT_EXPORTED);

                getNowLocation(context);
            }
            start(context, id, t, func, params);
        }
    }

    /**
     * Removes the fence for the id. The alarm and location teardown in delete happen only when it
     * was the last fence.
     */
    public void endGeoFence(Context context, Intent param) {
        Timber.d("endGeoFence: in %s", param.toString());
        String id = param.getStringExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.ID");
        Bundle bundle = param.getBundleExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.BUNDLE");
        Function func = null;
        PieceType t = null;
        if (bundle != null) {
            // this is notification
            func = (Function) bundle.getSerializable("com.obdanex.sdk.ersdk.util.ExecutorCommonService.BUNDLE.FUNCTION");
            t = (PieceType) bundle.getSerializable("com.obdanex.sdk.ersdk.util.ExecutorCommonService.BUNDLE.TYPE");
        }
        delete(context, id);
    }

    /**
     * Replaces the pending alarm with one 20 minutes from now that carries the new id and
     * preference. This happens only while fences are active; before the first start or after
     * teardown it does nothing.
     */
    public void updateAlarm(Context context, Intent param) {
        Timber.d("updateGeoFence: in %s", param.toString());
        String id = param.getStringExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.ID");
        Bundle bundle = param.getBundleExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.BUNDLE");
        Function func = null;
        PieceType t = null;
        if (bundle != null) {
            // this is notification
            func = (Function) bundle.getSerializable("com.obdanex.sdk.ersdk.util.ExecutorCommonService.BUNDLE.FUNCTION");
            t = (PieceType) bundle.getSerializable("com.obdanex.sdk.ersdk.util.ExecutorCommonService.BUNDLE.TYPE");
            JSONObject params = new JSONObject();
            try {
                params = new JSONObject(param.getStringExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.PREFERENCE"));
            } catch (JSONException e) {
                Timber.e(e);
            }
            if (mAlarmManager != null) {
                setAlarm(context, id, t, func, params);
            }
        }
    }

    /**
     * Starts repeating high-accuracy updates every 5 s that keep latitude and longitude current.
     * They run until delete removes the callback.
     */
    private void getNowLocation(Context context) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(mGpsSetInterval);
        mLocationRequest.setPriority(Priority.PRIORITY_HIGH_ACCURACY);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // When one result holds several locations, the loop leaves the last one in the
                // fields.
                for (Location location : locationResult.getLocations()) {
                    Timber.d("now location %s", location);
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        };
        // Both checks must fail to stop here, so updates start when either permission is granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Timber.e("permission error");
            return;
        }
        fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
    }

    /**
     * Sets a one-shot alarm that does not repeat by itself; updateAlarm re-arms it.
     * FLAG_CANCEL_CURRENT with the fixed request code keeps only the newest NOTIFY intent pending,
     * so an alarm set for an earlier id is replaced.
     */
    private void setAlarm(Context context, String id, PieceType t, Function func, JSONObject params) {
        Timber.d("setAlarm: in");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, REPEAT_PERIOD);
        Intent notifyIntent = new Intent();
        notifyIntent.setAction("com.obdanex.sdk.ersdk.util.ExecutorCommonService.ACTION.NOTIFY");
        notifyIntent.putExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.ID", id);
        notifyIntent.putExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.PREFERENCE", params.toString());
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.obdanex.sdk.ersdk.util.ExecutorCommonService.BUNDLE.TYPE", t);
        bundle.putSerializable("com.obdanex.sdk.ersdk.util.ExecutorCommonService.BUNDLE.FUNCTION", func);
        notifyIntent.putExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.BUNDLE", bundle);
        mAlarmPending = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //noinspection WrongConstant
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mAlarmManager != null) {
            // RTC_WAKEUP takes a wall-clock time and wakes the device, and the AllowWhileIdle
            // variant lets the alarm fire while the device is idle.
            mAlarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mAlarmPending);
        }
    }

    /**
     * Expects params such as {"prefMap":[35.0,139.0],"radius":100,"inOrOut":"out"}, which gives a
     * 100 m circle around that point that fires on exit. Any inOrOut value other than "in" means
     * exit. A JSONException from these reads leaves both the list and the service untouched.
     */
    private void start(Context context, String id, PieceType t, Function func, JSONObject params) {
        Timber.d("start: in");
        try {
            double latitude = params.getJSONArray("prefMap").getDouble(0), longitude = params.getJSONArray("prefMap").getDouble(1);
            double radius = params.getDouble("radius");
            int transitionTypes = params.getString("inOrOut").equals("in") ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;

            // Dropping any fence with the same id first makes a repeated start replace that fence
            // instead of adding a duplicate.
            removeGeofenceList(id);
            GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
            mGeofenceList.add(new Geofence.Builder()
                    .setRequestId(id)
                    .setCircularRegion(
                            latitude,
                            longitude,
                            (float) radius)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(transitionTypes)
                    .build());
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            // Add the geofences to be monitored by geofencing service.
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
            // The whole list goes into every request. The service replaces an already registered
            // fence that has the same request id.
            builder.addGeofences(mGeofenceList);
            if (mGeofencePendingIntent == null) {
                Intent registerReceiverIntent = new Intent(context, GeoFenceServiceReceiver.class);
                registerReceiverIntent.setAction(ACTION_GEOFENCE_START);
                registerReceiverIntent.putExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.ID", id);
                registerReceiverIntent.putExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.PREFERENCE", params.toString());

                Bundle bundle = new Bundle();
                bundle.putSerializable("com.obdanex.sdk.ersdk.util.ExecutorCommonService.BUNDLE.TYPE", t);
                bundle.putSerializable("com.obdanex.sdk.ersdk.util.ExecutorCommonService.BUNDLE.FUNCTION", func);
                registerReceiverIntent.putExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.BUNDLE", bundle);
                mGeofencePendingIntent = PendingIntent.getBroadcast(
                        context, GEOFENCE_REQUEST_CODE, registerReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_MUTABLE);
            }

            // Only fine location is accepted here. With coarse permission alone, the fence stays
            // in the local list but is never sent to the service.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Timber.e("permission error");
                return;
            }
            // Registration runs asynchronously, and its outcome is only logged.
            geofencingClient.addGeofences( builder.build(), mGeofencePendingIntent)
                    .addOnSuccessListener(aVoid -> {
                        Timber.d("start: success");
                        Timber.d("start: After Add  GeofenceList %s", mGeofenceList);
                    })
                    .addOnFailureListener(e -> {
                        Timber.e("start: Fail %s", e.getMessage());
                    });
        } catch (JSONException e) {
            Timber.e("start: Fail %s", e.getMessage());
        }
    }

    /**
     * The local list is trimmed only after the service confirms removal, so a failed removal
     * leaves the fence counted and the alarm running.
     */
    private void delete(Context context, String id) {
        Timber.d("delete: in %s", id);
        ArrayList<String> list = new ArrayList<>();
        list.add(id);
        LocationServices.getGeofencingClient(context).removeGeofences(list)
                .addOnSuccessListener(aVoid -> {
                    Timber.d("delete: success");
                    removeGeofenceList(list.get(0));
                    // An empty list undoes the setup from the first startGeoFence. Clearing
                    // mAlarmManager lets the next start do that setup again.
                    if(mGeofenceList.isEmpty()){
                        if (mAlarmManager != null) {
                            Timber.d("delete: cancel Alarm");
                            mAlarmManager.cancel(mAlarmPending);
                            mAlarmManager = null;
                            mAlarmPending = null;
                        }
                        if (fusedLocationClient != null && mLocationCallback != null) {
                            fusedLocationClient.removeLocationUpdates(mLocationCallback);
                        }
                        // unregisterReceiver throws when this instance is not currently
                        // registered, and that case is only logged.
                        try {
                            context.unregisterReceiver(this);
                        } catch (Exception e) {
                            Timber.e("delete: unregisterReceiver error %s", e.toString());
                        }
                    }
                    Timber.d("delete: After delete  GeofenceList %s", mGeofenceList);
                })
                .addOnFailureListener(e -> {
                    Timber.e("delete: Fail %s", e.getMessage());
                });
    }

    /**
     * Builds a new list without any fence whose id matches and swaps it into the static field. An
     * id that is not present leaves the contents unchanged.
     */
    private void removeGeofenceList(String requestId) {
        Timber.d("removeGeofenceList: in");
        ArrayList<Geofence> tmp = new ArrayList<>();
        for (int i = 0; i < mGeofenceList.size(); i++) {
            Geofence obj = mGeofenceList.get(i);
            if (!obj.getRequestId().equals(requestId)) {
                tmp.add(obj);
            }
        }
        mGeofenceList = tmp;
    }

}
