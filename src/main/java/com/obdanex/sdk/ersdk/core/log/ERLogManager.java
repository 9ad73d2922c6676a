/*
 * Queues log entries in Realm and uploads them to the log API in batches of five. insertLog fills
 * in the user, app, operation, result, time and optional location, then saveLog writes the entry.
 * A change listener on all stored entries sees the insertion and starts postLogList unless a post
 * is already running. Each successful upload deletes its batch and tries the next, so entries
 * drain oldest first until fewer than five remain. init must run before getInstance, which
 * otherwise returns null.
 */
package com.obdanex.sdk.ersdk.core.log;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obdanex.auth.ERAuth;
import com.obdanex.sdk.ersdk.api.ERApi;
import com.obdanex.sdk.ersdk.core.ERPrefs;
import com.obdanex.sdk.ersdk.util.DateTimeUtils;
import com.obdanex.sdk.ersdk.util.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.realm.RealmResults;
import io.realm.Sort;

import org.threeten.bp.OffsetDateTime;

import timber.log.Timber;

public class ERLogManager {

    /**
     * Serves only as a holder of the integer operation codes passed to insertLog, and has no enum
     * constants.
     */
    public enum OperationId {
        ;

        public static final int DOWNLOAD_MY_APPLET = 1000;
        public static final int DOWNLOAD_CREATED_APPLET = 1001;
        public static final int ACTIVATE_APPLET = 1002;
        public static final int DEACTIVATE_APPLET = 1003;
        public static final int START_APPLET = 1004;
        public static final int END_APPLET = 1005;
        public static final int EXECUTE_BLOCK = 1006;
        public static final int REMOVE_DOWNLOADED_APPLET = 1007;
        public static final int TOKEN_REFRESH = 1008;

    }

    private static ERLogManager sInstance;
    private Context mContext;
    /**
     * Starts disposed so that the first insertion can start an upload. While a post is in flight
     * it is not disposed, so the listener does not start a second one.
     */
    private Disposable postLogDisposable = Disposables.disposed();
    private RealmResults<ERLogData> logDataList;
    /**
     * Last location read, and the value locationService returns when no provider is enabled.
     */
    private Location location;

    private ERLogManager(final Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();

        logDataList = Utils.getRealm().where(ERLogData.class).findAll();
        // Reacts only to insertions, so deletions made by deleteLog do not start a post.
        logDataList.addChangeListener((logData, changeSet) -> {
            if (changeSet.getInsertionRanges().length > 0) {
                if (postLogDisposable.isDisposed())
                    postLogList();
            }
        });
    }

    public static ERLogManager getInstance() {
        return sInstance;
    }

    /**
     * Later calls are ignored, so the first context given is the one kept.
     */
    public static void init(final Context context) {
        if (sInstance == null) {
            sInstance = new ERLogManager(context);
        }
    }

    /**
     * Prefers GPS over the network provider and returns that provider's last known fix, which may
     * be null. Returns null when both location permissions are denied. When neither provider is
     * enabled, the location field is returned unchanged.
     */
    private Location locationService() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location gps_loc = null, network_loc = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                location = gps_loc;
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                network_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                location = network_loc;
            }
        }
        return location;
    }

    // Posts the oldest logs in batches of five; on success the batch is deleted and the next one is posted.
    private synchronized void postLogList() {
        // Takes the oldest entries first by their date strings. With 12 stored entries, two
        // batches of five are posted in turn, and the last two wait until three more arrive.
        RealmResults<ERLogData> logDataRealmResults = Utils.getRealm().where(ERLogData.class).sort("date", Sort.ASCENDING).limit(5).findAll();
        if (logDataRealmResults.size() < 5)
            return;
        JsonArray logsList = new JsonArray();
        for (int i = 0; i < logDataRealmResults.size(); i++) {
            logsList.add(logDataRealmResults.get(i).getLogData());
        }
        JsonObject params = new JsonObject();
        try {
            params.add("logsList", logsList);
        } catch (Exception e) {
            Timber.w(e, "failed to get log list");
        }
        // Retries through Utils.whenRetryInvalidToken, runs the request on the worker scheduler
        // and handles the result on the main thread.
        postLogDisposable = ERApi.logClient
                .postLogsList(params)
                .toObservable()
                .retryWhen(Utils::whenRetryInvalidToken)
                .subscribeOn(Utils.WORKER_SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    // Deleting before recursing keeps the next query from returning the same five
                    // entries.
                    deleteLog(logDataRealmResults);
                    postLogList();
                }, error -> Timber.w(error, "failed to post log. status code: "));
    }

    /**
     * Writes the entry inside a transaction, and this insertion is what triggers the constructor's
     * listener.
     */
    private void saveLog(ERLogData logData) {
        Utils.usingRealm(realm -> {
            realm.beginTransaction();
            realm.insert(logData);
            realm.commitTransaction();
            return Observable.just(Boolean.TRUE);
        }).subscribe(success -> Timber.d("success to save log")
                , error -> Timber.w(error, "failed to save log"));
    }

    public void deleteLog(RealmResults<ERLogData> logDataRealmResults) {
        Utils.usingRealm(realm -> {
            realm.beginTransaction();
            logDataRealmResults.deleteAllFromRealm();
            realm.commitTransaction();
            return Observable.just(Boolean.TRUE);
        }).subscribe(success -> Timber.d("success to delete log")
                , error -> Timber.w(error, "failed to delete log"));
    }

    public void insertLog(Integer oepartionId, ERLogData logData, String errmsg, boolean enableLocation) {
        String userId = ERAuth.getInstance().getEcoSystemId();
        // An empty string instead of null satisfies the @Required userId.
        logData.setUserId(userId != null ? userId : "");
        logData.setOperationId(oepartionId);
        logData.setErrmsg(errmsg);
        logData.setResult(errmsg == null || errmsg.isEmpty());
        logData.setClientAppId(ERPrefs.clientAppId.getValue());
        logData.setUserAgent(ERPrefs.loginUserDataPreference.get().getUserAgent());
        // Records the current time in UTC, formatted by DateTimeUtils.toStringISO.
        logData.setDate(DateTimeUtils.toStringISO(OffsetDateTime.now(DateTimeUtils.ZoneIdUTC)));
        if (enableLocation) {
            location = locationService();
            // Latitude and longitude are stored as decimal strings. With no fix both stay unset,
            // and getLogData omits them.
            if(location != null) {
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();
                logData.setLongitude(Double.toString(longitude));
                logData.setLatitude(Double.toString(latitude));
            }
        }
        saveLog(logData);
    }

}
