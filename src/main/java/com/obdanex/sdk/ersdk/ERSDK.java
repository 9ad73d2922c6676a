/*
 * Serves as the SDK's entry point: it keeps the login session, fetches applets from the servers,
 * stores them in Realm, keeps them active, and reports applet start and end to a delegate. The
 * constructor sets up logging, the time library and Realm, then init loads preferences, the API
 * clients and the log manager, and rebuilds mStoredAppletList from Realm. Public methods build
 * RxJava chains that do their network and Realm work on mWorkerScheduler and call their completion
 * on the main thread. The shared state is mStoredAppletList, mCreateAppletList and the session in
 * ERPrefs.loginUserDataPreference. Calls that check a server URL or credential fail at once until
 * setConfigs and startSession have stored those values.
 */
package com.obdanex.sdk.ersdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.obdanex.auth.ERAuth;
import com.obdanex.sdk.R;
import com.obdanex.sdk.ersdk.api.ERApi;
import com.obdanex.sdk.ersdk.api.model.ERAppletSuspendStatusList;
import com.obdanex.sdk.ersdk.api.model.ERMyAppletMetadataList;
import com.obdanex.sdk.ersdk.api.model.GetStoreUrlResponse;
import com.obdanex.sdk.ersdk.api.model.OsType;
import com.obdanex.sdk.ersdk.core.ERMyAppletMetadata;
import com.obdanex.sdk.ersdk.core.ERPrefs;
import com.obdanex.sdk.ersdk.core.UserData;
import com.obdanex.sdk.ersdk.core.log.ERLogData;
import com.obdanex.sdk.ersdk.core.log.ERLogManager;
import com.obdanex.sdk.ersdk.news.NewsManager;
import com.obdanex.sdk.ersdk.util.CustomCompletionObserver;
import com.obdanex.sdk.ersdk.util.DateTimeUtils;
import com.obdanex.sdk.ersdk.util.ERPermissionManager;
import com.obdanex.sdk.ersdk.util.ExtDebugTree;
import com.obdanex.sdk.ersdk.util.Utils;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Implements ERApplet.AppletListener so that every applet restored or saved through this class
 * reports its start and end here, where each event is logged before being passed on to the
 * delegate.
 */
@SuppressWarnings("unused")
public class ERSDK implements ERApplet.AppletListener {

    /**
     * Prepended to credentials: by updateSession only when it is missing, and by
     * updateSuspendApplet every time.
     */
    private static final String AUTH_SCHEME = "Bearer ";
    /**
     * Placed between the host app's user agent and the SDK version when the stored user agent is
     * built.
     */
    private static final String SDK_USER_AGENT = "/ObdanexSDK/";

    /**
     * Optional receiver of applet and list events; every use checks it for null, so it can be
     * cleared at any time.
     */
    private @Nullable
    ERSDKDelegate mDelegate;
    private Context mContext;
    private Scheduler mWorkerScheduler;
    /**
     * Set in init from ERLogManager.getInstance(); the listener and API methods call it without a
     * null check, so they depend on the constructor having run init.
     */
    private @Nullable
    ERLogManager mLogManager;
    /**
     * Replaced in init by a synchronized list of the applets restored from Realm. getMyApplets
     * changes its entries, endSession empties it, and callers only ever receive copies of it.
     */
    private List<ERApplet> mStoredAppletList = Lists.newArrayList();
    private NewsManager mNewsManager;
    /**
     * Rebuilt from scratch on each getCreatedApplets result, so it holds only the latest set of
     * created applets.
     */
    private List<ERApplet> mCreateAppletList = Lists.newArrayList();

    /**
     * The order of these steps matters: a Timber tree is planted before anything logs, and Realm
     * is initialised before init, which reads Realm in restoreApplets. The application context is
     * kept so that the SDK does not hold on to an Activity.
     */
    private ERSDK(@NonNull Context context, @NonNull Config config) {
        // A tree is planted only when the host app has none, so an existing set of trees gets no
        // second debug tree.
        if (Timber.treeCount() == 0) {
            // 未初期化の場合のみPlantする.
            Timber.plant(ExtDebugTree.tree);
        }
        AndroidThreeTen.init(context);
        Realm.init(context.getApplicationContext());
        mContext = context.getApplicationContext();
        mWorkerScheduler = Utils.WORKER_SCHEDULER;
        init(context, config);
    }

    /**
     * Collects options into a Config and hands it to the private constructor; build is the only
     * way to create an ERSDK.
     */
    public static class Builder {
        private Config config;
        private Context context;

        private Builder(@NonNull Context context) {
            this.config = new Config();
            this.context = context;
        }

        public static Builder with(@NonNull Context context) {
            return new Builder(context);
        }

        /**
         * Each call creates a new instance and runs the full initialisation again, including the
         * restore and reactivation of stored applets.
         */
        public ERSDK build() {
            return new ERSDK(context, config);
        }

        /**
         * The value is pushed to ERPrefs.includeBlockPackageName during init.
         */
        public Builder includeBlockExecutorPackageName(String packageName) {
            config.includeBlockPackageName = packageName;
            return this;
        }

        /**
         * Copied into ExtDebugTree.enable during init.
         */
        public Builder useDebugLog(boolean use) {
            config.useDebugLog = use;
            return this;
        }
    }

    /**
     * Defaults are debug logging off and an empty package name, so an unchanged Config still
     * pushes an empty string into the preference.
     */
    static class Config {
        boolean useDebugLog;
        String includeBlockPackageName;

        Config() {
            useDebugLog = false;
            includeBlockPackageName = "";
        }
    }

    public static class PrivateInterface {

        /**
         * True only when all four parts of the stored UserData are non-null; it reads the
         * preference once for each check.
         */
        private static boolean sessionIsStarted() {
            return ERPrefs.loginUserDataPreference.get()
                    .getCredential() != null
                    && ERPrefs.loginUserDataPreference.get().getIdToken() != null
                    && ERPrefs.loginUserDataPreference.get().getUserAgent() != null
                    && ERPrefs.loginUserDataPreference.get()
                    .getUuId() != null;
        }

        /**
         * Example: credential "abc" is stored as "Bearer abc", while "Bearer abc" is kept as it
         * is. A running session keeps its UUID. A new session needs a non-null userAgent and is
         * given a fresh random UUID.
         */
        static public void updateSession(@NonNull String credential, @NonNull String idToken,
                                         @Nullable String userAgent) {
            /*
             credential、idTokenは必須.
             セッション開始済みの場合、userAgentが空なら現在の値が使われる.
             */
            if (credential == null || idToken == null) {
                // Null arguments are ignored without any error, even though they are marked
                // @NonNull.
                return;
            } else if (!credential.startsWith(AUTH_SCHEME)) {
                credential = AUTH_SCHEME + credential;
            }

            // Decides whether this call partly updates a running session or creates a new one.
            if (sessionIsStarted()) {
                // UserDataを部分的に更新する
                final UserData preData = ERPrefs.loginUserDataPreference.get();
                // An empty userAgent keeps the stored one, which already carries the SDK suffix.
                // Otherwise the suffix is appended, e.g. "MyApp/2.0" becomes
                // "MyApp/2.0/ObdanexSDK/1.6.10". The UUID of the running session is kept.
                String updateUA = (userAgent == null || userAgent.isEmpty())
                        ? preData.getUserAgent()
                        : userAgent + SDK_USER_AGENT + "1.6.10";
                ERPrefs.loginUserDataPreference.set(new UserData(
                        credential, idToken, updateUA, preData.getUuId()
                ));
            } else {
                // Without a running session and without a user agent nothing is stored. An empty
                // but non-null userAgent is accepted and becomes just the SDK suffix.
                if (userAgent == null) {
                    return;
                }
                String fullUserAgent = userAgent + SDK_USER_AGENT + "1.6.10";
                // A new random UUID is made here and reused by every later update until the
                // session is replaced.
                ERPrefs.loginUserDataPreference.set(new UserData(
                        credential, idToken, fullUserAgent, UUID.randomUUID()
                ));
            }
        }
    }

    // ERApplet.AppletListener

    @Override
    public void startApplet(ERApplet applet, ERError e) {
        // Writes log code 1004 with the error message, or with an empty string when there is no
        // error, before the delegate is told.
        Timber.d("[SDK] startApplet: %s", applet.getId());
        ERLogData logData = new ERLogData();
        logData.setAppletId(applet.getId());
        mLogManager.insertLog(
                1004, logData,
                e == null ? "" : e.getMessage(),
                false);
        if (mDelegate != null) {
            mDelegate.startApplet(applet, e);
        }
    }

    @Override
    public void endApplet(ERApplet applet, ERError e, ReachBlock lastExecutedBlock, Map<String, Object> lastInputData) {
        // Same pattern as startApplet, with log code 1005, and it also passes the last executed
        // block and its input data on to the delegate.
        Timber.d("[SDK] endApplet: %s", applet.getId());
        ERLogData logData = new ERLogData();
        logData.setAppletId(applet.getId());
        mLogManager.insertLog(
                1005, logData,
                e == null ? "" : e.getMessage(),
                false);
        if (mDelegate != null) {
            mDelegate.endApplet(applet, e, lastExecutedBlock, lastInputData);
        }
    }

    // Internal methods

    private void init(@NonNull Context context, Config config) {
        if (config != null) {
            ExtDebugTree.enable = config.useDebugLog;
        }

        ERPrefs.init(context);

        ERApi.init();

        ERLogManager.init(context);
        if (config != null) {
            ERPrefs.includeBlockPackageName.onNext(config.includeBlockPackageName);
        }
        mLogManager = ERLogManager.getInstance();

        mStoredAppletList = Collections.synchronizedList(restoreApplets());
        mNewsManager = NewsManager.getInstance();
        ERAuth.SDKInit(this, false);
    }

    /**
     * Turns a raw response into its body. A success with a null body and any status other than 401
     * both become ERROR_RESPONSE, and a 401 becomes HTTP_UNAUTHORIZED. Exceptions.propagate lets
     * the ERError leave the map lambda so that it reaches the subscriber's error path.
     */
    private Single<ERAppletSuspendStatusList> getSuspendStatusList(Single<Response<ERAppletSuspendStatusList>> service) {
        return service.map(response -> {
            if (response.isSuccessful()) {
                if (response.body() == null) {
                    throw Exceptions.propagate(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_ERROR_RESPONSE));
                }
                return response.body();
            } else if (response.code() == 401) {
                throw Exceptions.propagate(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_HTTP_UNAUTHORIZED));
            } else {
                throw Exceptions.propagate(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_ERROR_RESPONSE));
            }
        });
    }

    /**
     * Fetches the suspend statuses of created applets through ERApi.client and emits each status
     * on its own so it can be merged with the other source.
     */
    private Observable<ERAppletSuspendStatus> getCreateOwnAppletsSuspendStatus(@NonNull String authorization) {
        return getSuspendStatusList(ERApi.client.getCreateOwnAppletsSuspendStatus(authorization))
                .toObservable()
                .flatMap(list -> Observable.fromIterable(list.statusList));
    }

    /**
     * Same as above, but for the user's own applets, through ERApi.obdanexClient.
     */
    private Observable<ERAppletSuspendStatus> getMyAppletsSuspendStatus(@NonNull String authorization) {
        return getSuspendStatusList(ERApi.obdanexClient.getMyAppletsSuspendStatus(authorization))
                .toObservable()
                .flatMap(list -> Observable.fromIterable(list.statusList));
    }

    /**
     * Writes all statuses in a single transaction; copyToRealmOrUpdate replaces any stored object
     * with the same primary key. An empty list commits an empty transaction.
     */
    private void saveAppletSuspendStatus(@NonNull List<ERAppletSuspendStatus> statuses) {
        Timber.d("[SDK] saveAppletSuspendStatus: start");
        try (Realm realm = Utils.getRealm()) {
            realm.beginTransaction();
            for (ERAppletSuspendStatus status : statuses) {
                realm.copyToRealmOrUpdate(status);
            }
            realm.commitTransaction();
        }
    }

    /**
     * Removes every stored suspend status, so the following save leaves only the latest server
     * state.
     */
    private void deleteAppletSuspendStatus() {
        Timber.d("[SDK] deleteAppletSuspendStatus: start");
        try (Realm realm = Utils.getRealm()) {
            RealmResults<ERAppletSuspendStatus> statuses = realm.where(ERAppletSuspendStatus.class).findAll();
            if (statuses != null) {
                realm.beginTransaction();
                statuses.deleteAllFromRealm();
                realm.commitTransaction();
            }
        }
    }

    /**
     * Fails at once with NO_SERVER_URL_ERROR when no user server is configured; otherwise the URL
     * is fetched on the worker and handed back on the main thread.
     */
    public void getStoreUrl(String vendorId, Completion1<String> completion) {
        Timber.d("getStoreUrl: vendorId=%s", vendorId);
        if (TextUtils.isEmpty(ERPrefs.userServer.getValue())) {
            completion.accept(null, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_NO_SERVER_URL_ERROR));
            return;
        }

        ERApi.obdanexClient.getStoreUrl(vendorId)
                .toObservable()
                .map(GetStoreUrlResponse::getStoreUrl)
                .subscribeOn(mWorkerScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        storeUrl -> {
                            completion.accept(storeUrl, null);
                        },
                        throwable -> {
                            completion.accept(null, ERError.create(throwable));
                        });
    }

    /**
     * A null or empty id list clears the stored forced-download ids and still reports GENERIC to
     * the completion. Otherwise the stored user agent is required and is sent as the first request
     * argument.
     */
    public void forcedDownloadApplet(List<String> appletInfoIds, Completion0 completion) {
        Timber.d("[SDK] forcedDownloadApplet: appletIds=%s", appletInfoIds);
        if (appletInfoIds == null || appletInfoIds.isEmpty()) {
            // 空の場合は強制ダウンロード対象をクリアする
            Utils.setForcedDownloadAppletIds(new ArrayList<>());
            completion.accept(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_GENERIC));
            return;
        }
        UserData userData = ERPrefs.loginUserDataPreference.get();
        String userAgent = userData.getUserAgent();
        if (TextUtils.isEmpty(userAgent)) {
            completion.accept(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_NO_CREDENTIAL));
            return;
        }

        // Example: ids ["a","b"] give the body {"appletId":["a","b"]}.
        JsonObject body = new JsonObject();
        JsonArray appletId = new JsonArray();
        for (String id: appletInfoIds) {
            appletId.add(id);
        }
        body.add("appletId",appletId);

        // Because observeOn comes before flatMap, the status check runs on the main thread. A 401
        // becomes CREDENTIAL_INVALID before the retry handler sees it.
        ERApi.obdanexClient.forcedDownloadApplet(userAgent, body)
                .toObservable()
                .subscribeOn(mWorkerScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(response -> {
                    if (response.isSuccessful()) {
                        return Observable.just(Boolean.TRUE);
                    }
                    else if (response.code() == 401) {
                        return Observable.error(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_CREDENTIAL_INVALID));
                    }
                    return Observable.error(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_ERROR_RESPONSE));
                })
                .retryWhen(Utils::whenRetryInvalidToken)
                .subscribe(v -> {
                    // The ids are stored only after the server has accepted them, so a failed call
                    // leaves the previous ids as they were.
                    Utils.setForcedDownloadAppletIds(appletInfoIds);
                    completion.accept(null);
                }, error -> {
                    Timber.e(error, "forcedDownloadApplet call failed with exception");
                    completion.accept(ERError.create(error));
                });
    }

    /**
     * A 404 from getAppletObservable arrives as an invalid placeholder applet, which is reported
     * as (null, null): not found rather than an error.
     */
    public void getApplet(@NonNull String appletId, @Nullable String[] blockIds, Completion1<ERApplet> completion) {
        getAppletObservable(appletId, blockIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(applet -> {
                    if (applet.isValidApplet()) {
                        completion.accept(applet, null);
                    } else {
                        completion.accept(null, null); // applet not found.
                    }
                }, error -> {
                    completion.accept(null, ERError.create(error));
                });
    }

    /**
     * Downloads the image every time without using the cache and decodes it at full size with
     * Utils.createBitmap. An empty URL gives INVALID_ARGUMENT, and the url is passed back in every
     * callback so callers can match results to requests.
     */
    public void getIllustImage(String url, Completion2<Bitmap, String> completion) {
        Observable.create(observableEmitter -> {
            if (TextUtils.isEmpty(url)) {
                observableEmitter.onError(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INVALID_ARGUMENT));
                return;
            }
            // Only an ERError from the download reaches onError here; the work runs on
            // mWorkerScheduler because of subscribeOn.
            byte[] imageData;
            try {
                imageData = Utils.getUrlData(url);
                observableEmitter.onNext(imageData);
                observableEmitter.onComplete();
            } catch(ERError e) {
                observableEmitter.onError(e);
            }
        })
                .map(Utils::createBitmap)
                .subscribeOn(mWorkerScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> completion.accept(bitmap, url, null),
                        error -> completion.accept(null, url, ERError.create(error)));
    }

    /**
     * Checks the Realm cache first and downloads only on a miss; the result is always scaled with
     * createResizedBitmap to 256 by 256. Each Realm instance is opened and closed inside this
     * worker-thread block, because Realm instances are tied to the thread that opened them.
     */
    public void getImage(@NonNull String url, Completion2<Bitmap, String> completion) {
        Observable.create(observableEmitter -> {
            if (TextUtils.isEmpty(url)) {
                observableEmitter.onError(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INVALID_ARGUMENT));
                return;
            }

            byte[] imageData;
            try (Realm realm = Utils.getRealm()) {
                imageData = Utils.getImageDataFromRealm(realm, url);
            }
            // A cache hit skips the network and completes straight away.
            if (imageData != null) {
                observableEmitter.onNext(imageData);
                observableEmitter.onComplete();
                return;
            }

            try {
                imageData = Utils.getUrlData(url);
                // Only data under 1 MiB (1,048,576 bytes) is cached. For example, 500,000 bytes
                // are saved, while 2,000,000 bytes are returned but fetched again next time.
                final boolean needSaveToDb = imageData.length < 1024 * 1024;
                Timber.d("getImage: imageData.length=%s, ImageData %s to save to DB",
                        imageData.length,
                        needSaveToDb ? "try" : "is too big");
                if (needSaveToDb) {
                    try (Realm realm = Utils.getRealm()) {
                        Utils.saveImageDataToRealm(realm, url, imageData);
                    }
                }
                observableEmitter.onNext(imageData);
                observableEmitter.onComplete();
            } catch (ERError e) {
                observableEmitter.onError(e);
            }
        })
                .map(data -> Utils.createResizedBitmap((byte[]) data, 256, 256))
                .subscribeOn(mWorkerScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> completion.accept(bitmap, url, null),
                        error -> completion.accept(null, url, ERError.create(error)));
    }

    /**
     * Requires a configured applet server, then builds an applet from each metadata entry in turn.
     * concatMapDelayError and observeOn with delayError true let every entry be tried, and push
     * any error to the end of the stream.
     */
    public void getCreatedApplets(Completion1<List<ERApplet>> completion) {
        Timber.d("getCreatedApplets");
        ERLogData logData = new ERLogData();
        if (TextUtils.isEmpty(ERPrefs.appletServer.getValue())) {
            mLogManager.insertLog(
                    1001, logData,
                    ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_NO_SERVER_URL_ERROR).getMessage(),
                    false);
            completion.accept(null, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_NO_SERVER_URL_ERROR));
            return;
        }

        ERApi.client.getCreateOwnApplets()
                .toObservable()
                .retryWhen(Utils::whenRetryInvalidToken)
                .flatMap(p -> Observable.fromIterable(p.applets))
                .concatMapDelayError(
                        p -> getAppletFromMetadataObservable(p.getApplet(), p.getAppletInfo())
                )
                .subscribeOn(mWorkerScheduler)
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new CustomCompletionObserver<ERApplet>(completion) {

                    // The new list starts empty, but saveNewerApplets judges newness against
                    // mStoredAppletList, so a created applet whose id and version match a stored
                    // applet is left out. updateLog is false, so nothing is written to Realm.
                    @Override
                    public void onComplete() {
                        mCreateAppletList = Lists.newArrayList();
                        saveNewerApplets(mCreateAppletList, datas, false);
                        updateInfoMetadataApplets(mCreateAppletList, datas);

                        mLogManager.insertLog(
                                1001, logData,
                                "",
                                false);
                        // Hands out a copy so that callers cannot change the SDK's own list.
                        completion.accept(Lists.newArrayList(mCreateAppletList), null);
                    }

                    // Builds the list from the applets that did arrive and returns it together
                    // with the error, so a partial result is still delivered.
                    @Override
                    public void onError(Throwable throwable) {
                        mCreateAppletList = Lists.newArrayList();
                        saveNewerApplets(mCreateAppletList, datas, false);
                        updateInfoMetadataApplets(mCreateAppletList, datas);

                        mLogManager.insertLog(
                                1001, logData,
                                ERError.create(throwable).getMessage(),
                                false);
                        completion.accept(Lists.newArrayList(mCreateAppletList), ERError.create(throwable));
                    }
                });
    }

    /**
     * Reactivates updated applets that were active before they were replaced, then tells the
     * delegate. Example: with {A:true, B:false}, both are reported in updatedList but only A is
     * activated, and an activation error for A gives {A: error}. An empty map completes at once
     * without calling the delegate.
     */
    private void activateUpdatedApplets(Map<String, Boolean> activatedMap, Completion0 completion) {
        if (activatedMap.isEmpty()) {
            completion.accept(null);
            return;
        }
        List<ERApplet> updatedList = Lists.newArrayList();
        List<Single<Pair<String, List<ERError>>>> deactivateOrActivateList = new ArrayList<>();
        for (String appletId : activatedMap.keySet()) {
            ERApplet applet = findAppletFromStoredAppletList(appletId);
            // Ids with no stored applet are skipped and left out of updatedList.
            if (applet == null) {
                continue;
            }
            updatedList.add(applet);
            // The map values come from updatedAppletData, which never stores null, so unboxing
            // here is sound.
            if (activatedMap.get(appletId)) {
                deactivateOrActivateList.add(
                        activateApplet(applet).map(errors -> Pair.create(applet.getId(), errors)));
            }
        }

        (deactivateOrActivateList.isEmpty()
                ? Single.<Map<String, ERError>>just(new HashMap<>())
                : Single.zip(
                deactivateOrActivateList,
                objects -> {
                    Map<String, ERError> deactivatedToError = new HashMap<>();
                    for (Object object : objects) {
                        // zip hands its combiner a plain Object array, so each element is cast
                        // back. Only the first error of an applet is kept.
                        Pair<String, List<ERError>> opResult = (Pair<String, List<ERError>>) object;
                        if (opResult != null && !opResult.second.isEmpty()) {
                            deactivatedToError.put(opResult.first, opResult.second.get(0));
                        }
                    }
                    return deactivatedToError;
                }))
                .subscribeOn(mWorkerScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribe(deactivatedToError -> {
                            Timber.d("[SDK] activateUpdatedApplets is success. updatedList: %s, deactivatedToError: %s",
                                    updatedList.size(),
                                    deactivatedToError.size());
                            if (mDelegate != null) {
                                mDelegate.didUpdateAppletList(updatedList, deactivatedToError);
                            }
                            completion.accept(null);
                        },
                        throwable -> {
                            Timber.e(throwable, "[SDK] activateUpdatedApplets is failed: ");
                            // The real cause is only logged; the completion receives GENERIC.
                            completion.accept(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_GENERIC));
                        });
    }

    /**
     * Turns the callback-based activate into a Single that always succeeds, with an empty list or
     * one error. Because it never fails, one applet's error cannot cut short the zip in
     * activateUpdatedApplets.
     */
    private Single<List<ERError>> activateApplet(ERApplet applet) {
        return Single.create(emitter ->
                applet.activate(mContext, (key, data, error) -> {
                    List<ERError> errors = new ArrayList<>();
                    if (error != null) {
                        errors.add(error);
                    }
                    emitter.onSuccess(errors);
                }));
    }

    /**
     * Records whether each stored applet is activated before it gets replaced. Ids with no stored
     * applet are left out, so new applets are never activated automatically. Call it before
     * saveNewerApplets changes the stored list.
     */
    private Map<String, Boolean> updatedAppletData(List<String> appletIds) {
        Map<String, Boolean> statusMap = new HashMap<>();
        for (String appletId : appletIds) {
            ERApplet applet = findAppletFromStoredAppletList(appletId);
            if (applet != null) {
                statusMap.put(appletId, applet.isActivated());
            }
        }
        return statusMap;
    }

    private ERApplet findAppletFromStoredAppletList(String appletId) {
        return Utils.findApplet(mStoredAppletList, appletId);
    }

    /**
     * Linear search that returns the first entry with a matching id, or null.
     */
    private ERMyAppletMetadata findMyAppletMetadata(String appletId,
                                                    ERMyAppletMetadataList erMyAppletMetadataList) {
        for (ERMyAppletMetadata erMyAppletMetadata : erMyAppletMetadataList.getMetadataList()) {
            if (TextUtils.equals(appletId, erMyAppletMetadata.getAppletId())) {
                return erMyAppletMetadata;
            }
        }
        return null;
    }

    /**
     * The newerApplet flag is passed through to getBlocksDataObservable.
     */
    private Observable<ERApplet> getAppletAsNewerObservable(String appletId,
                                                            @Nullable String[] disableBlockIds) {
        return getAppletObservable(appletId, disableBlockIds, true);
    }

    private Observable<ERApplet> getAppletObservable(String appletId,
                                                     @Nullable String[] disableBlockIds) {
        return getAppletObservable(appletId, disableBlockIds, false);
    }

    private Observable<ERApplet> getAppletFromMetadataObservable(
            ERAppletMetadata appletMetadata,
            ERAppletInfoMetadata appletInfoMetadata) {
        return getAppletFromMetadataObservable(appletMetadata, appletInfoMetadata, false);
    }

    /**
     * Builds the applet, rethrows a factory ERError into the stream, and emits the applet only
     * once its block data has been emitted. zip pairs the two and only the applet is kept, so if
     * the block data completes without emitting, the applet is never emitted.
     */
    private Observable<ERApplet> getAppletFromMetadataObservable(
            ERAppletMetadata appletMetadata,
            ERAppletInfoMetadata appletInfoMetadata,
            boolean newerApplet) {
        return Observable.just(appletMetadata)
                .map(p -> {
                    try {
                        return ERApplet.Factory.createFromAppletMetadata(appletMetadata, appletInfoMetadata);
                    } catch (ERError erError) {
                        throw Exceptions.propagate(erError);
                    }
                })
                .concatMap(applet -> Observable.zip(
                        Observable.just(applet),
                        applet.getBlocksDataObservable(newerApplet),
                        Pair::create
                ))
                .map(p -> p.first);
    }

    /**
     * Example: block ids ["b1","b2"] are sent as "b1,b2", and a null or empty array is sent as
     * null. The OS name is always that of OsType.Android.
     */
    private Observable<ERApplet> getAppletObservable(String appletId, @Nullable String[] disableBlockIds, boolean newerApplet) {
        final String disableJoinedBlockIdList = disableBlockIds != null &&
                disableBlockIds.length > 0 ? Joiner.on(",").join(disableBlockIds) : null;
        String os = OsType.Android.name();
        return ERApi.client.getApplet(appletId,
                disableJoinedBlockIdList,
                os)
                .toObservable()
                .flatMap(response -> {
                    if (response.isSuccessful()) {
                        return getAppletFromMetadataObservable(
                                response.body(), null, newerApplet);
                    } else if (response.code() == 404) {
                        return Observable.just(ERApplet.Factory.invalid());
                    } else if (response.code() == 401) {
                        return Observable.error(
                                ERError.create(
                                        ERError.ERErrorCode.ER_ERROR_CODE_CREDENTIAL_INVALID
                                )
                        );
                    }
                    return Observable.error(
                            ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_FAILED_NETWORK));
                }).retryWhen(Utils::whenRetryInvalidToken)
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Ids are returned in stored-list order.
     */
    private List<String> getStoredAppletIds() {
        List<String> appletIds = new ArrayList<>();
        for (ERApplet applet : mStoredAppletList) {
            appletIds.add(applet.getId());
        }
        return appletIds;
    }

    /**
     * An id that is not stored counts as newer. Otherwise any difference in the version string
     * counts, including a lower one: stored "3" against incoming "2" gives true.
     */
    private boolean isNewerApplet(ERApplet applet) {
        ERApplet stored = findAppletFromStoredAppletList(applet.getId());
        if (stored == null) {
            return true;
        }
        return !TextUtils.equals(stored.getApplet().getVersion(),
                applet.getApplet().getVersion());
    }

    /**
     * A stored applet with no metadata entry counts as not newer, so it is kept as it is;
     * otherwise the versions are compared as strings.
     */
    private boolean isNewerApplet(String appletId, ERMyAppletMetadataList erMyAppletMetadataList) {
        ERApplet stored = findAppletFromStoredAppletList(appletId);
        if (stored == null) {
            return true;
        } else {
            ERMyAppletMetadata metadata = findMyAppletMetadata(appletId, erMyAppletMetadataList);
            if (metadata == null) {
                return false;
            }
            return !TextUtils.equals(stored.getApplet().getVersion(), metadata.getVersion());
        }
    }

    /**
     * Replaces entries in storedList with the newer applets from newAppletList. The filtering has
     * to run before the removal, because isNewerApplet reads mStoredAppletList, which is often the
     * very list being changed. When updateLog is true, each newer applet is also rewritten in
     * Realm and attached to this listener.
     */
    private void saveNewerApplets(
            List<ERApplet> storedList, List<ERApplet> newAppletList, boolean updateLog) {
        List<ERApplet> newerApplets = filterNewerApplets(newAppletList);

        if (updateLog) {
            for (ERApplet newerApplet : newerApplets) {
                // The old stored data is deleted before the new data and edit data are saved.
                newerApplet.deleteApplet(false);
                newerApplet.saveApplet();
                newerApplet.saveAppletEditData();
                newerApplet.setAppletListener(this);
            }
        }

        for (ERApplet newerApplet : newerApplets) {
            // Matching old entries are detached from this listener before removal, so a replaced
            // applet no longer reports through this SDK.
            Iterables.removeIf(storedList, input -> {
                if (input == null) {
                    return false;
                }
                if (TextUtils.equals(newerApplet.getId(), input.getId())) {
                    input.setAppletListener(null);
                    return true;
                }
                return false;
            });
        }

        // The new applets are appended at the end, so replaced applets move to the back of the
        // list.
        storedList.addAll(newerApplets);
    }

    /**
     * For every pair with the same id, copies the appletInfo from the new data onto the listed
     * applet.
     */
    private void updateInfoMetadataApplets(List<ERApplet> updateList, List<ERApplet> newDatas) {
        for (ERApplet oldApplet : updateList) {
            for (ERApplet newApplet : newDatas) {
                if (TextUtils.equals(oldApplet.getId(), newApplet.getId())) {
                    oldApplet.setAppletInfo(newApplet.getAppletInfo());
                }
            }
        }
    }

    /**
     * Returns the ids in the same order as the metadata list; blockingGet returns at once because
     * the source is an in-memory list.
     */
    private List<String> appletIdListFromMyAppletMetadataList(
            ERMyAppletMetadataList erMyAppletMetadataList) {
        return Observable.fromIterable(erMyAppletMetadataList.getMetadataList())
                .map(ERMyAppletMetadata::getAppletId)
                .toList()
                .blockingGet();
    }

    private List<ERApplet> filterNewerApplets(List<ERApplet> appletList) {
        return Observable.fromIterable(appletList)
                .filter(this::isNewerApplet)
                .toList()
                .blockingGet();
    }

    /**
     * distinct drops repeated ids: [A, A, B] becomes [A, B] when both are newer.
     */
    private List<String> filterNewerAppletIds(List<String> appletIdList,
                                              ERMyAppletMetadataList erMyAppletMetadataList) {
        return Observable.fromIterable(appletIdList)
                .filter(
                        appletId -> isNewerApplet(appletId, erMyAppletMetadataList)
                )
                .distinct()
                .toList()
                .blockingGet();
    }

    /**
     * Example: stored [A, B, C] and new [B, C, D] give [A].
     */
    private List<String> filterDeleteAppletIds(List<String> newAppletIdList) {
        return Observable.fromIterable(getStoredAppletIds())
                .filter(appletId -> !newAppletIdList.contains(appletId))
                .toList()
                .blockingGet();
    }

    /**
     * Removes from the given list every stored applet whose id is missing from newAppletIdList,
     * and deletes its stored data too when isDelete is set.
     */
    private void removeDeletedApplets(List<ERApplet> applets, List<String> newAppletIdList, boolean isDelete) {
        List<ERApplet> deletedApplets = filterDeletedApplets(newAppletIdList);
        if (isDelete) {
            for (ERApplet applet : deletedApplets) {
                applet.setAppletListener(null);
                applet.deleteApplet(true);
            }
        }
        applets.removeAll(deletedApplets);
    }

    /**
     * Removes through the iterator so that mStoredAppletList is changed in place. Each applet is
     * detached and its stored data deleted before it leaves the list.
     */
    private void deleteApplets(List<String> newAppletIdList) {
        List<String> deleteIds = filterDeleteAppletIds(newAppletIdList);
        Iterator<ERApplet> itr = mStoredAppletList.iterator();
        while (itr.hasNext()) {
            ERApplet storedApplet = itr.next();
            if (deleteIds.contains(storedApplet.getId())) {
                storedApplet.setAppletListener(null);
                storedApplet.deleteApplet(true);
                itr.remove();
            }
        }
    }

    /**
     * Keeps the stored applets whose id appears nowhere in newAppIdList.
     */
    private List<ERApplet> filterDeletedApplets(List<String> newAppIdList) {
        return Observable.fromIterable(mStoredAppletList)
                .filter(storedApp -> {
                    for (String newAppId : newAppIdList) {
                        if (TextUtils.equals(storedApp.getId(), newAppId)) {
                            return false; // matched.
                        }
                    }
                    return true; // not matched.
                })
                .toList()
                .blockingGet();
    }

    /**
     * Rebuilds the applet list from every ERAppletMetadata in Realm. copyFromRealm gives an
     * unmanaged copy that can be changed by decodeString without a transaction and stays usable
     * after the Realm closes.
     */
    private List<ERApplet> restoreApplets() {
        try (Realm realm = Utils.getRealm()) {
            RealmResults<ERAppletMetadata> appletMetadataRealmResults =
                    realm.where(ERAppletMetadata.class).findAll();
            List<ERApplet> applets = new ArrayList<>();
            for (ERAppletMetadata metadata : appletMetadataRealmResults) {
                try {
                    metadata = realm.copyFromRealm(metadata);
                    metadata.decodeString();
                    ERApplet applet = new ERApplet(metadata, null, true);
                    applet.setAppletListener(this);
                    // Applets stored as activated are reactivated synchronously; if that fails,
                    // the applet is deactivated but kept in the list.
                    if (applet.isActivated()) {
                        ERError.ERErrorCode errorCode = applet.activate(mContext, true);
                        if (errorCode != null) {
                            Timber.d("[SDK] restoreApplets: activate is failed. %s", errorCode.getERReason());
                            applet.deactivate();
                        }
                    }
                    applets.add(applet);
                } catch (JSONException | ERError e) {
                    Timber.e(e);
                }
            }
            return applets;
        }
    }

    // API Methods.

    public void getMyApplets(String[] disableBlockIds, Completion1<List<ERApplet>> completion) {
        Timber.d("getMyApplets:");
        ERLogData logData = new ERLogData();
        if (TextUtils.isEmpty(ERPrefs.appletServer.getValue())) {
            mLogManager.insertLog(
                    1000, logData,
                    ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_NO_SERVER_URL_ERROR).getMessage(),
                    false);
            completion.accept(null, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_NO_SERVER_URL_ERROR));
            return;
        }
        UserData userData = ERPrefs.loginUserDataPreference.get();
        if (userData.getCredential() == null) {
            mLogManager.insertLog(
                    1000, logData,
                    ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_NO_CREDENTIAL).getMessage(),
                    false);
            completion.accept(null, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_NO_CREDENTIAL));
            return;
        }

        // Same joining as in getAppletObservable: null or empty gives null.
        final String disableJoinedBlockIdList = disableBlockIds != null &&
                disableBlockIds.length > 0 ? Joiner.on(",").join(disableBlockIds) : null;

        ERApi.obdanexClient.getMyAppletIds(disableJoinedBlockIdList)
                .toObservable()
                .retryWhen(Utils::whenRetryInvalidToken)
                .subscribeOn(mWorkerScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(erMyAppletMetadataList -> {
                    List<String> newAppletIds = appletIdListFromMyAppletMetadataList(erMyAppletMetadataList);
                    // Applets removed on the server are deleted before the update check, so they
                    // are neither compared nor reactivated.
                    deleteApplets(newAppletIds);
                    List<String> updateAppletIds = filterNewerAppletIds(newAppletIds, erMyAppletMetadataList);
                    // Activation state is captured now, before saveNewerApplets replaces the
                    // stored objects.
                    Map<String, Boolean> statusMap = updatedAppletData(updateAppletIds);
                    if (updateAppletIds.size() > 0) {
                        Observable.fromIterable(updateAppletIds)
                                .map(appletId ->
                                        getAppletAsNewerObservable(appletId, disableBlockIds))
                                .toList()
                                .flatMapObservable(observables -> Observable.mergeDelayError(observables, 7))
                                .subscribeOn(mWorkerScheduler)
                                .observeOn(AndroidSchedulers.mainThread(), true)
                                .filter(ERApplet::isValidApplet)
                                .subscribe(new CustomCompletionObserver<ERApplet>(completion) {

                                    @Override
                                    public void onComplete() {
                                        // The downloaded applets are saved to Realm and swapped
                                        // into mStoredAppletList.
                                        saveNewerApplets(mStoredAppletList, datas, true);
                                        mLogManager.insertLog(
                                                1000, logData,
                                                "",
                                                false);
                                        // The completion runs only after reactivation. Any
                                        // activation error is dropped here and reaches callers
                                        // only through the delegate's error map.
                                        activateUpdatedApplets(
                                                statusMap,
                                                error -> completion.accept(Lists.newArrayList(mStoredAppletList), null));
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        // The applets that did download are still saved, but
                                        // nothing is reactivated, and the list is returned along
                                        // with the error.
                                        saveNewerApplets(mStoredAppletList, datas, true);
                                        mLogManager.insertLog(
                                                1000, logData,
                                                ERError.create(throwable).getMessage(),
                                                false);
                                        completion.accept(Lists.newArrayList(mStoredAppletList), ERError.create(throwable));
                                    }
                                });
                    } else {
                        mLogManager.insertLog(
                                1000, logData,
                                "",
                                false);
                        completion.accept(Lists.newArrayList(mStoredAppletList), null);
                    }
                }, throwable -> {
                    // The cast is only used to read the error code; each callback argument is
                    // built again with ERError.create.
                    ERError error = throwable instanceof ERError ?
                            (ERError) throwable : ERError.create(throwable);
                    // On FAILED_NETWORK the stored list is still returned, so callers can carry on
                    // offline; any other failure gives a null list.
                    if (error.getERErrorCode() == ERError.ERErrorCode.ER_ERROR_CODE_FAILED_NETWORK) {
                        mLogManager.insertLog(
                                1000, logData,
                                ERError.create(throwable).getMessage(),
                                false);
                        completion.accept(Lists.newArrayList(mStoredAppletList), ERError.create(throwable));
                    } else {
                        mLogManager.insertLog(
                                1000, logData,
                                ERError.create(throwable).getMessage(),
                                false);
                        completion.accept(null, ERError.create(throwable));
                    }
                });
    }

    /**
     * No scheduler is set here, so the callbacks run on whatever thread the token source emits on.
     */
    public void getClientToken(Completion1<String> completion) {
        ERPermissionManager.getClientToken()
                .subscribe(token -> completion.accept(token, null),
                        throwable -> completion.accept(null, ERError.create(throwable)));
    }

    /**
     * Builds an applet from a JSON string using the SDK's Gson setup. It is neither stored nor
     * attached to this listener. An empty string or bad syntax gives INVALID_ARGUMENT, with the
     * parser's message in the second case.
     */
    public void createTestApplet(String testAppletString, Completion1<ERApplet> completion) {
        Timber.d("[SDK] createTestApplet: %s", testAppletString);
        if (TextUtils.isEmpty(testAppletString)) {
            Timber.d("[SDK] createTestApplet: testAppletString is invalid(empty).");
            completion.accept(null, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INVALID_ARGUMENT));
            return;
        }

        Gson gson = Utils.createGson();
        ERAppletMetadata appletMetadata;
        try {
            appletMetadata = gson.fromJson(testAppletString, ERAppletMetadata.class);
        } catch (JsonSyntaxException e) {
            Timber.d("[SDK] createTestApplet: testAppletString is invalid(syntax error).");
            completion.accept(null, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INVALID_ARGUMENT, e.getMessage()));
            return;
        }
        getAppletFromMetadataObservable(appletMetadata, null)
                .subscribeOn(mWorkerScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(applet -> completion.accept(applet, null),
                        throwable -> {
                            Timber.d("[SDK] createTestApplet: failed: %s", throwable.getMessage());
                            completion.accept(null, ERError.create(throwable));
                        });
    }

    /**
     * Work is handed to Utils.removeMyApplet; mStoredAppletList is not changed here.
     */
    public void removeMyApplet(ERApplet applet, Completion0 completion) {
        Timber.d("ERSDK removeMyApplet: appletId=%s", applet.getId());
        Utils.removeMyApplet(applet, completion);
    }

    /**
     * Revokes the web-service authorisation of a block for this user and device.
     */
    public void deleteClientAuth(String blockId, Completion0 completion) {
        // blockServer is set together with appletServer in setConfigs. The request also needs the
        // stored user agent and UUID, and the UUID is sent as a string.
        Timber.d("deleteClientAuth: blockId=%s", blockId);
        if (TextUtils.isEmpty(ERPrefs.blockServer.getValue())) {
            completion.accept(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_NO_SERVER_URL_ERROR));
            return;
        }
        UserData userData = ERPrefs.loginUserDataPreference.get();
        if (TextUtils.isEmpty(userData.getUserAgent()) || userData.getUuId() == null) {
            completion.accept(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_NO_CREDENTIAL));
            return;
        }
        ERApi.blockClient.deleteClientAuthInfo(userData.getUserAgent(), blockId, userData.getUuId().toString())
                .toObservable()
                .flatMap(response -> {
                    if (response.isSuccessful()) {
                        return Observable.just(Boolean.TRUE);
                    } else if (response.code() == 401) {
                        return Observable.error(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_CREDENTIAL_INVALID));
                    }
                    return Observable.error(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_ERROR_RESPONSE));
                })
                .retryWhen(Utils::whenRetryInvalidToken)
                .subscribeOn(mWorkerScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> completion.accept(null),
                        error -> completion.accept(ERError.create(error)));
    }

    public void sendLog(int operationId, Map<String, Object> data, Date timestamp,
                        double latitude, double longitude, Completion0 completionHandler) {
        // The stored user agent is passed where postLogs takes its credential. The timestamp is
        // converted to a UTC offset date-time before it is formatted.
        Timber.d("sendLog: operationId=%s, timestamp=%s", operationId, timestamp);

        if (TextUtils.isEmpty(ERPrefs.logServer.getValue())) {
            completionHandler.accept(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_NO_SERVER_URL_ERROR));
            return;
        }

        String credential = ERPrefs.loginUserDataPreference.get().getUserAgent();
        String date = DateTimeUtils.toStringISOWithSystemDefaultZone(DateTimeUtils.offsetDateTimeUTC(timestamp));
        String clientAppId = ERPrefs.clientAppId.getValue();
        JsonObject json = Utils.convertFromObject(data);

        // postLogs takes longitude before latitude, the reverse of this method's own parameters.
        ERApi.logClient.postLogs(credential, clientAppId, date, operationId, longitude, latitude, json)
                .toObservable()
                .retryWhen(Utils::whenRetryInvalidToken)
                .subscribeOn(mWorkerScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> completionHandler.accept(null), error -> {
                    Timber.e(error, "POST sendLog failed");
                    completionHandler.accept(ERError.create(error));
                });
    }

    /**
     * Passes the result and error from NewsManager straight to the completion.
     */
    public void isUnreadNews(Completion1<Boolean> completion) {
        mNewsManager.checkNewsRead((aBoolean, error) -> completion.accept(aBoolean, error));
    }

    /**
     * The arrays are read in parallel, as in a permission result callback. It returns true only
     * when nothing was denied, so an empty grantResults gives true. Only a denied background
     * location permission shows a dialog. Example: [FINE granted, BACKGROUND denied] shows the
     * dialog and returns false.
     */
    public boolean showPermissionsDialog(Context context,
                                         int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
        boolean isAlwaysPermission = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (TextUtils.equals(
                        permissions[i],
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    new AlertDialog.Builder(context)
                            .setTitle(
                                    context.getResources().getString(
                                            R.string.activate_failed_location_error_dialog_title))
                            .setMessage(
                                    context.getResources().getString(
                                            R.string.activate_failed_location_error_dialog_message))
                            .setPositiveButton(
                                    context.getResources().getString(
                                            R.string.cmn_alert_ok),
                                    (dialog, which) -> {
                                    })
                            .setCancelable(false)
                            .show();

                }
                isAlwaysPermission = false;
            }
        }
        return isAlwaysPermission;
    }

    /**
     * Wrapper around PrivateInterface.updateSession, with the same null and user-agent rules.
     */
    public void startSession(@NonNull String credential,
                             @NonNull String idToken,
                             @Nullable String applicationUserAgent) {
        // credential, UserAgent, IDTokenが更新される.
        PrivateInterface.updateSession(credential, idToken, applicationUserAgent);
    }

    /**
     * The order matters: the session is cleared first, then every stored applet is deactivated
     * while it still exists, then deleteAll wipes every object in this Realm, including cached
     * images and suspend statuses, and finally the in-memory list is emptied.
     */
    public void endSession() {
        // UserDataを削除
        ERPrefs.loginUserDataPreference.set(UserData.invalidUser);
        ERPrefs.needOpenLocationDialog.onNext(true);

        // 保存されているアプレットを非活性化
        for (ERApplet applet : mStoredAppletList) {
            applet.deactivate();
        }
        // realmデータを破棄
        try (Realm realm = Utils.getRealm()) {
            realm.beginTransaction();
            realm.deleteAll();
            realm.commitTransaction();
        }

        mStoredAppletList.clear();
    }

    /**
     * Only stores the style id in preferences.
     */
    public void setDialogStyle(int styleId) {
        ERPrefs.dialogStyleIdPreference.set(styleId);
    }

    /**
     * A null map is ignored. ERAuth.SDKInit runs with true before any value is applied. Keys must
     * match exactly and unknown keys are skipped. Example: {"AppletServer": url} sets both the
     * applet server and the block server.
     */
    public void setConfigs(Map<String, String> configs) {
        Timber.d("setConfig: configs=%s", configs);
        if (configs == null) {
            return;
        }
        ERAuth.SDKInit(this, true);

        for (Map.Entry<String, String> entry : configs.entrySet()) {
            switch (entry.getKey()) {
                case "LogServer":
                    ERPrefs.logServer.onNext(entry.getValue());
                    break;
                case "UserServer":
                    ERPrefs.userServer.onNext(entry.getValue());
                    break;
                case "AppletServer":
                    ERPrefs.appletServer.onNext(entry.getValue());
                    ERPrefs.blockServer.onNext(entry.getValue());
                    break;
                case "ServiceProxyServer":
                    ERPrefs.serviceProxyServer.onNext(entry.getValue());
                    break;
                case "ClientAppId":
                    ERPrefs.clientAppId.onNext(entry.getValue());
                    break;
                default:
            }
        }
    }

    /**
     * Passing null stops all delegate calls; the listener and update paths check for null.
     */
    public void setDelegate(@Nullable ERSDKDelegate erSdkdelegate) {
        mDelegate = erSdkdelegate;
    }

    /**
     * Passes the WebView and lastDate to NewsManager.
     */
    public void showNews(WebView webView, List<String> lastDate) {
        mNewsManager.openNews(webView, lastDate);
    }

    /**
     * The prefix is always added, unlike in updateSession, so pass the bare credential. Both
     * status lists are fetched and merged, and distinct by id keeps the first status seen for each
     * applet. If either request fails, nothing stored changes. On success the old statuses are
     * deleted and the new ones written, on the main thread.
     */
    public void updateSuspendApplet(@NonNull String credential,
                                    Completion0 completion) {
        Timber.d("[SDK] updateSuspendApplet: start");
        final String authorization = AUTH_SCHEME + credential;
        Observable.merge(
                getCreateOwnAppletsSuspendStatus(authorization),
                getMyAppletsSuspendStatus(authorization)
        ).distinct(ERAppletSuspendStatus::getId)
                .toList()
                .subscribeOn(mWorkerScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(statuses -> {
                    Timber.d("[SDK] updateSuspendApplet: success");
                    deleteAppletSuspendStatus();
                    saveAppletSuspendStatus(statuses);
                    completion.accept(null);
                }, throwable -> {
                    Timber.w(throwable, "[SDK] updateSuspendApplet is failed.");
                    completion.accept(ERError.create(throwable));
                });
    }

    /**
     * Returns the UUID of the current session as stored in preferences.
     */
    public UUID getUuid() {
        return ERPrefs.loginUserDataPreference.get().getUuId();
    }

    /**
     * Always returns "1.6.10:1".
     */
    public String getVersion() {
        return String.format(Locale.ENGLISH, "%s:%d", "1.6.10", 1);
    }
}
