/*
 * Turns geofence settings in an applet's preference into a trigger that fires when a geofence
 * broadcast names this applet. createTrigger must run first: it stores the applet id and
 * preference and parses the settings into a GeofencePreference. enable then registers the receiver
 * once, tracked by isReceiver, and starts ExecutorCommonService for this applet. Each matching
 * broadcast hands its latitude and longitude to the delegate. disable unregisters the receiver and
 * ends the service, and updatePreferences re-parses and forwards a new preference to it.
 */
package com.obdanex.sdk.block.executor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.obdanex.sdk.ersdk.ERApplet;
import com.obdanex.sdk.ersdk.ERTriggerBlockDelegate;
import com.obdanex.sdk.ersdk.executor.ERTriggerBlockExecutor;
import com.obdanex.sdk.ersdk.util.ExecutorCommonService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RBCGeoFenceTriggerExecutor implements ERTriggerBlockExecutor {

    /**
     * Set by createTrigger; used both to match incoming broadcasts and to identify this applet to
     * ExecutorCommonService.
     */
    private String mAppletId;
    private JSONObject mPreference;
    private Context mContext;
    /**
     * True while the receiver is registered, so it is registered and unregistered at most once per
     * enable/disable cycle.
     */
    private boolean isReceiver = false;
    /**
     * The receiver only sees intents carrying exactly this action.
     */
    private IntentFilter geofenceFilter = new IntentFilter("com.obdanex.sdk.ersdk.util.ExecutorCommonService.ACTION.GEOFENCE.UPDATE_NOTIFY");
    private ERTriggerBlockDelegate mDelegate;
    private Location nowLocation;
    private FusedLocationProviderClient fusedLocationClient;
    private GeofencePreference mGeofencepreference;

    public RBCGeoFenceTriggerExecutor(Context context) {
        mContext = context;
    }


    /**
     * Runs on the main thread for each broadcast matching geofenceFilter while enabled.
     */
    private BroadcastReceiver RBCGeoFenceTriggerExecutorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("onReceive this instance applet ID %s", mAppletId);

            List<String> GetAppletIdList = intent.getStringArrayListExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.EXTRA.GEOFENCE_IIIDEA_ID_LIST");
            Timber.d("onReceive GetAppletIdList %s", GetAppletIdList);


            // trigger for each entry matching this applet id
            for (String currentApplet : GetAppletIdList) {
                // A duplicate id in the list calls didTrigger once per copy.
                if (mAppletId.equals(currentApplet)) {
                    Timber.d("onReceive didTrigger %s", currentApplet);
                    // Both coordinates default to 0 when the extra is absent.
                    double latitude = intent.getDoubleExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.ACTION.GEOFENCE.LATITUDE", 0);
                    double longitude = intent.getDoubleExtra("com.obdanex.sdk.ersdk.util.ExecutorCommonService.ACTION.GEOFENCE.LONGITUDE", 0);

                    // mDelegate is the one stored by the latest enable call.
                    mDelegate.didTrigger(mContext.getApplicationContext(), createOutput(latitude, longitude));
                }
            }
        }
    };

    /**
     * Example: (35.5, 139.25) gives {"triggeredLocation": [35.5, 139.25]}; the value is an
     * Object[] of Double, not a List, because of toArray.
     */
    private Map<String, Object> createOutput(double latitude, double longitude) {
        //GPS information to be returned to the Output part
        List<Double> locationList = new ArrayList<>();
        locationList.add(latitude);
        locationList.add(longitude);
        //Make the location information to a map to put in output
        Map<String, Object> triggeredLocationMap = new HashMap<>();
        triggeredLocationMap.put("triggeredLocation", locationList.toArray());
        Timber.d("onReceive output %s", triggeredLocationMap);
        return triggeredLocationMap;

    }

    /**
     * Holds the parsed settings; mEnterOrExit is 1 for "in" and 2 for anything else.
     */
    class GeofencePreference {
        double mLatitude;
        double mLongitude;
        float mRadius;
        int mEnterOrExit;

        public GeofencePreference(double latitude, double longitude, float radius, int enterOrExit) {
            this.mLatitude = latitude;
            this.mLongitude = longitude;
            this.mRadius = radius;
            this.mEnterOrExit = enterOrExit;
        }


        public int getMEnterOrExit() {
            return mEnterOrExit;
        }

        public double getMLatitude() {
            return mLatitude;
        }

        public double getMLongitude() {
            return mLongitude;
        }

        public float getMRadius() {
            return mRadius;
        }

        public void setMEnterOrExit(int mEnterOrExit) {
            this.mEnterOrExit = mEnterOrExit;
        }

        public void setMLatitude(double mLatitude) {
            this.mLatitude = mLatitude;
        }

        public void setMLongitude(double mLongitude) {
            this.mLongitude = mLongitude;
        }

        public void setMRadius(float mRadius) {
            this.mRadius = mRadius;

        }
    }

    /**
     * Returns false and logs when any key is missing or has the wrong type; mGeofencepreference
     * then keeps its previous value.
     */
    private boolean getPref(JSONObject preference) {
        Timber.d("createTrigger: preference %s = ", preference);
        int enterOrExit = 0;
        try {
            // Any value other than "in", such as "out" or a typo, selects 2.
            if (preference.getString("inOrOut").equals("in")) {
                enterOrExit = 1;
            } else {
                enterOrExit = 2;
            }
            // prefMap index 0 is taken as latitude and 1 as longitude; radius is read as a double
            // and converted via its string, e.g. 150.5 becomes 150.5f.
            mGeofencepreference = new GeofencePreference(preference.getJSONArray("prefMap").getDouble(0), preference.getJSONArray("prefMap").getDouble(1), Float.parseFloat(String.valueOf(preference.getDouble("radius"))), enterOrExit);
            Timber.d("createTrigger: latitude=%s", mGeofencepreference.getMLatitude());
            Timber.d("createTrigger: longitude=%s", mGeofencepreference.getMLongitude());
            Timber.d("createTrigger: radius=%s", mGeofencepreference.getMRadius());
            Timber.d("createTrigger: enterorExit=%s", mGeofencepreference.getMEnterOrExit());
        } catch (JSONException e) {
            Timber.e("createTrigger: Fail get preference %s", e.getMessage());
            return false;
        }

        return true;

    }

    /**
     * Initializes the trigger piece.
     *
     * @param jsonStr    block JSON string.
     * @param preference a JSON object of preference.
     */
    @Override
    public void createTrigger(String jsonStr, JSONObject preference, ERApplet applet) {
        Timber.d("createTrigger: blockJsonString=%s, preference=%s, applet.id=%s", jsonStr, preference, applet.getId());
        mAppletId = applet.getId();
        mPreference = preference;
        Timber.d("createTrigger: applet.id=%s", mAppletId);

        // Read the geofence settings from the preference.
        if (!getPref(preference)) {
            // The id and preference were already stored above, so a later enable still starts the
            // service with this preference.
            Timber.e("createTrigger: Failed");
            return;
        }
    }

    /**
     * Enables the trigger piece.
     *
     * @param delegate {@link ERTriggerBlockDelegate}
     */
    @Override
    public boolean enable(ERTriggerBlockDelegate delegate) {
        Timber.d("enable");

        // Stored before registration so the receiver never runs without a delegate.
        mDelegate = delegate;

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag keeps enable and disable paired.
        if (!isReceiver) {
            // Not exported on any Android version, so only this app's own geofence broadcasts reach it.
            ContextCompat.registerReceiver(mContext.getApplicationContext(), RBCGeoFenceTriggerExecutorReceiver, geofenceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            Timber.d("enable BroadcastReceiver register");

            isReceiver = true;
        }

        // Called on every enable, even when the receiver was already registered, using the
        // preference from createTrigger.
        ExecutorCommonService.start(mContext, mAppletId, ExecutorCommonService.PieceType.Trigger, ExecutorCommonService.Function.GeoFence, mPreference);
        return true;
    }

    /**
     * Disables the trigger piece.
     */
    @Override
    public void disable() {
        Timber.d("disable");

        if (isReceiver) {
            // Uses the application context because the receiver was registered on it, not on
            // mContext.
            mContext.getApplicationContext().unregisterReceiver(RBCGeoFenceTriggerExecutorReceiver);
            Timber.d("disable BroadcastReceiver unregister");
            isReceiver = false;
        }

        // Runs whether or not the receiver was registered.
        ExecutorCommonService.end(mContext, mAppletId, ExecutorCommonService.PieceType.Trigger, ExecutorCommonService.Function.GeoFence);
    }

    /**
     * Updates the trigger piece.
     *
     * @param jsonStr    block JSON string.
     * @param preference a JSON object of preference.
     * @param applet
     * @return true if updated, otherwise false.
     */
    @Override
    public boolean updatePreferences(String jsonStr, JSONObject preference, ERApplet applet) {
        Timber.d("update Geofemce");
        // A null id returns false before any parsing or service call.
        if (applet.getId() == null) return false;
        // Read the geofence settings from the preference.
        if (!getPref(preference)) return false;
        // The service gets the new preference and applet id; mPreference and mAppletId are not
        // changed here.
        ExecutorCommonService.update(mContext, applet.getId(), ExecutorCommonService.PieceType.Trigger, ExecutorCommonService.Function.GeoFence, preference);
        return true;

    }
}
