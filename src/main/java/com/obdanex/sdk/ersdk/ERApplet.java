/*
 * Holds one applet, a chain of trigger, service and action blocks, together with the user's
 * preferences for each block, and runs its lifecycle. The public activate shows an optional
 * location-terms dialog, checks Android permissions and OAuth authorizations, then checks
 * availability and builds the block executors by reflection. The trigger executor then calls
 * didTrigger, which runs the service executor, wires its output into the action executor and
 * reports through AppletListener. mReachBlock and mResumeOutput record how far a run has got, so
 * resumeApplet can replay a stage after a token refresh. Preferences, activation and visibility
 * persist in Realm through saveAppletEditData, and block metadata is fetched through ERApi and
 * cached in Realm.
 */
package com.obdanex.sdk.ersdk;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdanex.sdk.R;
import com.obdanex.sdk.ersdk.api.ERApi;
import com.obdanex.sdk.ersdk.core.ERAppletEditModel;
import com.obdanex.sdk.ersdk.core.ERPrefs;
import com.obdanex.sdk.ersdk.core.UserData;
import com.obdanex.sdk.ersdk.core.log.ERLogData;
import com.obdanex.sdk.ersdk.core.log.ERLogManager;
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor;
import com.obdanex.sdk.ersdk.executor.ERServiceBlockExecutor;
import com.obdanex.sdk.ersdk.executor.ERTriggerBlockExecutor;
import com.obdanex.sdk.ersdk.preferences.ERPreferencesViewListener;
import com.obdanex.sdk.ersdk.util.BlockData;
import com.obdanex.sdk.ersdk.util.ERPermissionManager;
import com.obdanex.sdk.ersdk.util.Utils;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * こちらのクラスは、ERSDKを実装しているアプリ側からアクセス可能なものです。<br>
 * アプレット情報の実体を持っているクラスです。
 */
@SuppressWarnings({"WeakerAccess"})
public class ERApplet implements Serializable, ERTriggerBlockDelegate, ERPreferencesViewListener {
    //region: Package Values
    private static final String BlockExecutorPath = "com.obdanex.sdk.block.executor.";
    // Sentinel built by the private no-arg constructor with a null mApplet. isValidApplet compares
    // against it by identity and Factory.invalid returns it, so calling getId or anything else
    // that reads mApplet on it throws NullPointerException.
    private static final transient ERApplet InvalidERApplet = new ERApplet();
    //endregion

    //region: Private Values
    @SuppressWarnings("FieldCanBeLocal")
    private ERAppletMetadata mApplet;
    private ERAppletInfoMetadata mAppletInfo;
    // Persisted in the edit model and restored by restoreAppletEditData. It is set true only at
    // the end of a fully successful package-private activate.
    private boolean mActivated;
    // Defaults to visible when no edit record exists. checkAvailability refuses to activate an
    // invisible applet.
    private boolean mIsVisible = true;
    // Per-block user preference objects. The full constructor replaces a null or empty one with
    // the block default, and each setter persists the new value immediately.
    private JSONObject mTriggerBlockUserPref;
    private JSONObject mServiceBlockUserPref;
    private JSONObject mActionBlockUserPref;
    // Null until restoreBlockData finds a cached Realm record or getBlocksData fetches the block.
    // checkAvailability requires all three to be present.
    private ERBlockMetadata mTriggerBlockMetadata;
    private ERBlockMetadata mServiceBlockMetadata;
    private ERBlockMetadata mActionBlockMetadata;
    // Created and enabled by activate, disabled by deactivate. Being transient, it is not restored
    // by Java deserialization.
    private transient ERTriggerBlockExecutor mTriggerExecutor;
    // Exposed to the SDK as a shared Flowable through myAppletObservable.
    private transient BehaviorProcessor<Boolean> mMyAppletBehaviorProcessor = BehaviorProcessor.create();
    // Receives startApplet when a triggered run begins or is refused, and endApplet when it
    // finishes.
    private AppletListener mAppletListener;

    @SuppressWarnings("InstantiationOfUtilityClass")
    private transient ERLogManager mLogManager = ERLogManager.getInstance();

    // Stage the current triggered run has reached. NO_BLOCK means idle, and isRunning,
    // appletFailed and resumeApplet all branch on it.
    private ReachBlock mReachBlock = ReachBlock.NO_BLOCK;
    // Input payload of the stage most recently entered, kept so resumeApplet can replay that stage
    // with the same data.
    private Map<String, Object> mResumeOutput = new HashMap<>();
    //endregion

    //region: Initialize
    private ERApplet() {
        //noinspection ConstantConditions
        mApplet = null;
        //noinspection ConstantConditions
        mAppletInfo = null;
    }

    // Used by Factory and always loads full block and preference data.
    private ERApplet(ERAppletMetadata applet, ERAppletInfoMetadata appletInfo) throws JSONException, ERError {
        this(applet, appletInfo, false);
    }

    // With excludeBlockMetaData false, the applet's default preferences are prepared, saved edits
    // are restored, missing or empty preferences are filled from the defaults, and cached block
    // metadata is loaded. With true, only the cached block metadata and saved edits are loaded, so
    // preferences may stay null.
    ERApplet(ERAppletMetadata applet, ERAppletInfoMetadata appletInfo, boolean excludeBlockMetaData) throws JSONException, ERError {
        mApplet = applet;
        mAppletInfo = appletInfo;
        if (!excludeBlockMetaData) {
            // Runs before the default-preference getters below are read.
            mApplet.setDefaultPreferences();
            // Saved edits are restored before the defaults are applied, so stored user choices
            // win. A stored but empty object such as {} still counts as missing and is replaced.
            restoreAppletEditData();
            if (mTriggerBlockUserPref == null || mTriggerBlockUserPref.length() == 0) {
                mTriggerBlockUserPref = getTriggerBlockDefaultPref();
            }
            if (mServiceBlockUserPref == null || mServiceBlockUserPref.length() == 0) {
                mServiceBlockUserPref = getServiceBlockDefaultPref();
            }
            if (mActionBlockUserPref == null || mActionBlockUserPref.length() == 0) {
                mActionBlockUserPref = getActionBlockDefaultPref();
            }
            // Looks up each block by the ids in mApplet. Blocks that are not cached stay null
            // until getBlocksData fetches them.
            restoreBlockData();
        } else {
            // In this mode, preference fields keep whatever restoreAppletEditData finds and get no
            // defaults.
            restoreBlockData();
            restoreAppletEditData();
        }
    }
    //endregion

    //region: Getter
    public ERAppletMetadata getApplet() {
        return mApplet;
    }

    public ERAppletInfoMetadata getAppletInfo() {
        return mAppletInfo;
    }

    public boolean isActivated() {
        return mActivated;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public JSONObject getTriggerBlockUserPref() {
        return mTriggerBlockUserPref;
    }

    public JSONObject getServiceBlockUserPref() {
        return mServiceBlockUserPref;
    }

    public JSONObject getActionBlockUserPref() {
        return mActionBlockUserPref;
    }

    public ERBlockMetadata getTriggerBlockMetadata() {
        return mTriggerBlockMetadata;
    }

    public ERBlockMetadata getServiceBlockMetadata() {
        return mServiceBlockMetadata;
    }

    public ERBlockMetadata getActionBlockMetadata() {
        return mActionBlockMetadata;
    }

    public JSONObject getTriggerBlockDefaultPref() {
        return mApplet.getTriggerDefaultPref();
    }

    public JSONObject getServiceBlockDefaultPref() {
        return mApplet.getServiceDefaultPref();
    }

    public JSONObject getActionBlockDefaultPref() {
        return mApplet.getActionDefaultPref();
    }

    public boolean isRunning() {
        // True from didTrigger until appletSucceeded or appletFailed resets the stage to NO_BLOCK.
        return !(this.mReachBlock == ReachBlock.NO_BLOCK);
    }

    Flowable<Boolean> myAppletObservable() {
        // share lets several subscribers use one upstream subscription, and BehaviorProcessor
        // hands its latest value to each new subscriber.
        return mMyAppletBehaviorProcessor.share();
    }

    Observable<BlocksData> getBlocksDataObservable(boolean forceRefresh) {
        // Adapts the callback-based getBlocksData into an Observable that emits one BlocksData
        // holding the three metadata fields, or an error.
        return Observable.create(emitter -> getBlocksData(forceRefresh, error -> {
            if (error == null) {
                // Built only after getBlocksData completes, so the fields hold the fetched blocks.
                // When nothing needed fetching, they hold the cached values.
                BlocksData data = new BlocksData();
                data.setTriggerBlock(mTriggerBlockMetadata);
                data.setServiceBlock(mServiceBlockMetadata);
                data.setActionBlock(mActionBlockMetadata);
                emitter.onNext(data);
                emitter.onComplete();
            } else {
                emitter.onError(error);
            }
        }));
    }

    public ERAppletSuspendStatus getSuspendStatus() {
        // A stored suspend record for this id means the applet is suspended. Any exception while
        // reading also yields null, which callers treat as not suspended.
        Timber.d("[ERApplet] getSuspendStatus: start");
        try {
            try (Realm realm = Utils.getRealm()) {
                ERAppletSuspendStatus status = realm.where(ERAppletSuspendStatus.class).equalTo("id", getId()).findFirst();
                // The record is detached with copyFromRealm because a managed object becomes
                // unusable once try-with-resources closes the Realm.
                return status == null ? null : realm.copyFromRealm(status);
            }
        } catch (Exception e) {
            Timber.e(e, "[ERApplet] getSuspendStatus: start");
            return null;
        }
    }

    public String getId() {
        return mApplet.getId();
    }
    //endregion

    //region: Setter
    void setAppletInfo(ERAppletInfoMetadata applet_info) {
        // Replaces the info only in memory, without persisting it.
        mAppletInfo = applet_info;
    }

    public void setTriggerBlockUserPref(JSONObject triggerUserPref) {
        // Each preference setter persists the whole edit model at once. A running trigger executor
        // does not see the change until updateTriggerPreferences is called.
        mTriggerBlockUserPref = triggerUserPref;
        saveAppletEditData();
    }

    public void setServiceBlockUserPref(JSONObject serviceUserPref) {
        mServiceBlockUserPref = serviceUserPref;
        saveAppletEditData();
    }

    public void setActionBlockUserPref(JSONObject actionUserPref) {
        mActionBlockUserPref = actionUserPref;
        saveAppletEditData();
    }

    public void setVisibility(boolean visibility) {
        // Hiding an active applet deactivates it first. deactivate saves with the old visibility,
        // and the save below then records the new one.
        if (!visibility && this.mActivated) {
            deactivate();
        }
        mIsVisible = visibility;
        saveAppletEditData();
    }

    void setAppletListener(AppletListener listener) {
        mAppletListener = listener;
    }

    //endregion

    //region: Public Methods
    public void activate(Context context, Completion2<String[], ERServiceProxyData[]> block) {
        // Public entry point that reports through block as (missing permissions, proxy entries,
        // error). The two arrays are non-null only for a permission error, and all three are null
        // on success.
        Timber.d("[ERApplet] activate: start");

        // Applets on the forced-download list must have personal-info approval before anything
        // else runs. This failure is reported synchronously, before any dialog or permission
        // check.
        List<String> ids = Utils.getForcedDownloadAppletIds();
        if (ids != null) {
            for (String id : ids) {
                if (id.equals(getId())) {
                    if (!Utils.isPersonalInfoApproved(ERApplet.this)) {
                        block.accept(null, null, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_PERSONAL_INFO_ERROR));
                        return;
                    }
                }
            }
        }

        // The location-terms dialog must be finished before permission checks begin. The
        // Completable is subscribed on the main thread because it may build an AlertDialog.
        openTermsOfUseForLocation(context)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    checkPermissions(context, (permissions, serviceProxyDatas, authError) -> {
                        ERLogData data = new ERLogData();
                        data.setAppletId(getId());
                        // Every failure path logs, deactivates the applet, which disables any
                        // trigger executor and persists the inactive state, and then reports. Only
                        // a permission error passes the missing items back so the caller can
                        // request them.
                        if (authError != null) {
                            mLogManager.insertLog(1002, data, ERError.create(authError).getMessage(), false);
                            deactivate();
                            if (authError.getERErrorCode() == ERError.ERErrorCode.ER_ERROR_CODE_PERMISSION_ERROR) {
                                block.accept(permissions, serviceProxyDatas, authError);
                            } else {
                                block.accept(null, null, authError);
                            }
                            return;
                        }
                        // false skips a second Android permission check because checkPermissions
                        // already covered it.
                        ERError.ERErrorCode authErrorCode = activate(context, false);
                        if (authErrorCode != null) {
                            mLogManager.insertLog(1002, data, ERError.create(authErrorCode).getMessage(), false);
                            deactivate();
                            block.accept(null, null, ERError.create(authErrorCode));
                            return;
                        }
                        // An empty message marks a successful activation in the log.
                        mLogManager.insertLog(1002, data, "", false);
                        block.accept(null, null, null);
                    });
                });
    }

    /**
     * アプレットを有効にし、トリガーブロックの実行コアを生成して有効化します。
     *
     * @param context         実行コアの生成に使うコンテキスト
     * @param checkPermission true の場合、Android の Permission を確認する
     * @return エラーコード。成功した場合は null
     */
    ERError.ERErrorCode activate(Context context, boolean checkPermission) {
        // Checks run in order: suspension, availability, Android permissions, then trigger,
        // service and action executors. The first failure returns its code, and the applet stays
        // inactive.
        if (getSuspendStatus() != null) {
            Timber.d("[ERApplet] This applet is suspended by the operating company. This applet is unavailable.");
            return ERError.ERErrorCode.ER_ERROR_CODE_SUSPENDED_APPLET;
        }
        ERError.ERErrorCode errorCode = checkAvailability();
        if (errorCode != null) {
            Timber.d("[ERApplet] activate is failed. This applet is unavailable. %s", errorCode.getERReason());
            return errorCode;
        }
        // Only the "android" entry of the permission list is checked, and any permission reported
        // back by ERPermissionManager fails activation.
        if (checkPermission && mApplet.getPermissionList() != null) {
            String[] permissions = mApplet.getPermissionList().get("android");
            if (permissions != null && !ERPermissionManager.checkPermissions(context, permissions).isEmpty()) {
                return ERError.ERErrorCode.ER_ERROR_CODE_PERMISSION_ERROR;
            }
        }
        // The trigger executor is created and enabled here, before the service and action classes
        // are verified. If a later step fails, the public activate calls deactivate, which
        // disables it again.
        ERError.ERErrorCode triggerErrorCode = createTriggerBlockExecutor(context);
        if (triggerErrorCode != null) {
            Timber.d("[ERApplet] activate is failed. Can not create Trigger Block Core.");
            return triggerErrorCode;
        }
        try {
            // The metadata is non-null because checkAvailability passed. The executor built here
            // only proves the class loads, since executeServiceExecutor builds a new one for every
            // run.
            createServiceBlockExecutor(context, mServiceBlockMetadata.getExecutor());
        } catch (ReflectiveOperationException e) {
            Timber.e(e, "[ERApplet] activate is failed. Can not create Service Block Core.");
            return ERError.ERErrorCode.ER_ERROR_CODE_INVALID_BLOCK_CORE;
        }
        try {
            // Same load check for the action executor class.
            createActionBlockExecutor(context, mActionBlockMetadata.getExecutor());
        } catch (ReflectiveOperationException e) {
            Timber.e(e, "[ERApplet] activate is failed. Can not create Action Block Core.");
            return ERError.ERErrorCode.ER_ERROR_CODE_INVALID_BLOCK_CORE;
        }
        Timber.d("[ERApplet] activate: activate is success.");
        // The active flag is set and saved only after all three executors were built.
        this.mActivated = true;
        saveAppletEditData();
        return null;
    }

    /**
     * アプレットを無効にするメソッドです。<br>
     * トリガーブロックの実行コアを無効にし、無効状態を保存します。
     */
    public void deactivate() {
        // Disables the trigger executor so no further didTrigger calls arrive, but keeps the
        // object, and persists the inactive state.
        ERLogData data = new ERLogData();
        data.setAppletId(getId());
        mLogManager.insertLog(1003, data, "", false);
        if (mTriggerExecutor != null) {
            mTriggerExecutor.disable();
        }
        this.mActivated = false;
        saveAppletEditData();
    }

    /**
     * アプレットを無効にし、データベースから削除します。
     *
     * @param deleteUserEdit true の場合、ユーザー編集データもデータベースから消す。
     */
    public void deleteApplet(boolean deleteUserEdit) {
        // Deactivates first so the trigger stops before its records go. Dropping the executor
        // makes a later activate build a fresh one.
        deactivate();
        mTriggerExecutor = null;
        try (Realm realm = Utils.getRealm()) {
            // A single transaction removes the optional edit record, the cached icon image and the
            // applet metadata. Cached block metadata records are left in place.
            realm.beginTransaction();
            if (deleteUserEdit) {
                ERAppletEditModel editModel = realm.where(ERAppletEditModel.class).equalTo("id", getId()).findFirst();
                if (editModel != null) {
                    editModel.deleteFromRealm();
                }
            }
            Utils.deleteImageDataFromRealm(realm, mApplet.getIconUrl());
            ERAppletMetadata metadata = realm.where(ERAppletMetadata.class).equalTo("id", getId()).findFirst();
            if (metadata != null) {
                metadata.deleteFromRealm();
            }
            realm.commitTransaction();
        }
    }

    /**
     * トリガーが発生した際に呼ばれ、サービスブロックとアクションブロックを順に実行します。
     *
     * @param context     実行コンテキスト
     * @param triggerData トリガーブロックの出力データ
     */
    @Override
    public void didTrigger(Context context, Map<String, Object> triggerData) {
        // Called by the trigger executor with the trigger block's output. It logs the trigger,
        // then refuses or starts a run.
        Timber.d("didTrigger: output=%s", triggerData);
        ERLogData data = new ERLogData();
        data.setAppletId(getId());
        data.setBlockId(getTriggerBlockMetadata().getId());
        data.setDeviceId(getTriggerBlockMetadata().getDeviceId());
        mLogManager.insertLog(1006, data, "", false);
        // A trigger arriving while a run is in progress is refused through startApplet with a
        // double-startup error, and the current run continues untouched.
        if (isRunning()) {
            if (this.mAppletListener != null) {
                this.mAppletListener.startApplet(this, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_APPLET_DOUBLE_STARTUP));
            }
            return;
        }
        // Suspension is checked again at trigger time. A suspended applet is deactivated so the
        // trigger stops firing.
        if (getSuspendStatus() != null) {
            //-- 運営停止のアプレットはトリガーを動かさないのでアクティベート状態を false にする。
            deactivate();
            if (this.mAppletListener != null) {
                this.mAppletListener.startApplet(this, ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_SUSPENDED_APPLET));
            }
            return;
        }
        if (this.mAppletListener != null) {
            this.mAppletListener.startApplet(this, null);
        }
        // The stage is set before playService so isRunning is already true. executeServiceExecutor
        // then moves it to REACH_SERVICE_BLOCK.
        this.mReachBlock = ReachBlock.REACH_TRIGGER_BLOCK;
        this.mResumeOutput = triggerData;
        playService(context, triggerData);
    }
    //endregion

    //region: Private Methods

    private void checkPermissions(Context context, Completion2<String[], ERServiceProxyData[]> completion) {
        //-- Android の Permission を確認
        ArrayList<String> permissions = new ArrayList<>();
        // The required permission list comes from the applet and the action block metadata. Any
        // entries returned by checkPermissions are the ones still missing.
        String[] permissionList = ERPermissionManager.getPermissionList(mApplet, mActionBlockMetadata);
        if (permissionList != null) {
            permissions.addAll(ERPermissionManager.checkPermissions(context, permissionList));
        }
        // Missing Android permissions are reported at once, without checking OAuth.
        if (!permissions.isEmpty()) {
            //-- Permission の処理がある場合、ここで処理して終了する。
            doneCheckPermissions(permissions, new ArrayList<>(), completion);
            return;
        }
        // Without service proxies there is nothing to authorize, and the empty permission list
        // reports success.
        if (mApplet.getServiceProxies() == null) {
            doneCheckPermissions(permissions, new ArrayList<>(), completion);
            return;
        }
        // The client token is fetched asynchronously. A failure is reported through the Throwable
        // overload as an ERError.
        ERPermissionManager.getClientToken()
                .subscribe(token -> checkOauthAuthorizations(token, completion), e -> doneCheckPermissions(e, completion));
    }

    private void checkOauthAuthorizations(String token, Completion2<String[], ERServiceProxyData[]> completion) {
        // For the service block and then the action block, looks up the proxy entry keyed by block
        // id. Each entry with an auth type gets a checkClientAuth Single, and blocks without one
        // use an empty-list Single so the zip below always has two sources.
        Timber.d("[ERApplet] checkOauthAuthorizations: start");
        ArrayList<ERServiceProxyData> serviceProxyDatas = new ArrayList<>();
        ERServiceProxyData serviceData = mApplet.getServiceProxies().get(mApplet.getServiceId());
        Single<List<String>> serviceSingle = Single.just(Lists.newArrayList());
        if (serviceData != null && serviceData.getAuthType() != null && serviceData.getAuthType().length > 0) {
            Timber.d("[ERApplet] checkOauthAuthorizations: this serviceBlock uses a web service.");
            if (serviceData.getAuthType()[0].equals("oauth2")) {
                // The OAuth URL is built only when the first auth type is oauth2, so the caller
                // has somewhere to send the user if authorization is missing.
                serviceData.setOauth2URL(createOAuth2Uri(serviceData.getBlockId(), token));
            }
            serviceSingle = ERPermissionManager.checkClientAuth(serviceData.getAuthType(), serviceData.getBlockId());
            // Collected here only to tell whether any web service is involved. The zip result
            // builds a new list with just the unauthorized entries.
            serviceProxyDatas.add(serviceData);
        }
        ERServiceProxyData actionData = mApplet.getServiceProxies().get(mApplet.getActionId());
        Single<List<String>> actionSingle = Single.just(Lists.newArrayList());
        if (actionData != null && actionData.getAuthType() != null && actionData.getAuthType().length > 0) {
            Timber.d("[ERApplet] checkOauthAuthorizations: this actionBlock uses a web service.");
            if (actionData.getAuthType()[0].equals("oauth2")) {
                actionData.setOauth2URL(createOAuth2Uri(actionData.getBlockId(), token));
            }
            actionSingle = ERPermissionManager.checkClientAuth(actionData.getAuthType(), actionData.getBlockId());
            serviceProxyDatas.add(actionData);
        }
        // Neither block uses a web service, so this is reported as success.
        if (serviceProxyDatas.isEmpty()) {
            doneCheckPermissions(new ArrayList<>(), serviceProxyDatas, completion);
            return;
        }
        // Merges the missing items from both checks into a set, so duplicates drop out. For
        // example, ["a"] and ["a","b"] give a and b in HashSet order. Only blocks whose check
        // returned something are listed in the second half of the pair.
        Single.zip(serviceSingle, actionSingle, (strings, strings2) -> {
            Pair<List<String>, List<ERServiceProxyData>> result = new Pair<>(new ArrayList<>(), new ArrayList<>());
            Set<String> set = Sets.newHashSet(strings);
            set.addAll(strings2);
            result.first.addAll(set);
            if (!strings.isEmpty()) {
                result.second.add(serviceData);
            }
            if (!strings2.isEmpty()) {
                result.second.add(actionData);
            }
            return result;
        }).subscribe(pair -> doneCheckPermissions(pair.first, pair.second, completion), e -> {
            Timber.w(e, "[ERApplet] activate is failed. checkClientAuth error");
            doneCheckPermissions(e, completion);
        });
    }

    private void doneCheckPermissions(List<String> permissions, List<ERServiceProxyData> proxyDatas, Completion2<String[], ERServiceProxyData[]> completion) {
        Timber.d("[ERApplet] finish checkPermission: %s, %s", permissions, proxyDatas);
        // A non-empty list becomes PERMISSION_ERROR carrying both arrays. An empty list reports
        // all nulls, which means success, and any proxy entries are ignored.
        if (!permissions.isEmpty()) {
            //-- Permission エラーの場合、ここで処理して終了する。
            Timber.d("[ERApplet] activate is failed.  Permission is unauthorized. %s", permissions);
            completion.accept(permissions.toArray(new String[]{}), proxyDatas.toArray(new ERServiceProxyData[]{}), ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_PERMISSION_ERROR));
            return;
        }
        completion.accept(null, null, null);
    }

    // Reports a failure to fetch the token or check authorization, with no arrays.
    private void doneCheckPermissions(Throwable exception, Completion2<String[], ERServiceProxyData[]> completion) {
        //-- permission取得時にエラーが発生
        completion.accept(null, null, ERError.create(exception));
    }

    private Uri createOAuth2Uri(String contextPath, String token) {
        // Reads the logged-in user data, so it needs a stored login. Starting from the block
        // server URL, it replaces the path with service_oauth/ and appends blockId, token and uuid
        // query parameters.
        UserData loginUserData = ERPrefs.loginUserDataPreference.get();
        return Uri.parse(ERPrefs.blockServer.getValue())
                .buildUpon()
                .path("service_oauth/")
                .appendQueryParameter("blockId", contextPath)
                .appendQueryParameter("token", token)
                .appendQueryParameter("uuid", loginUserData.getUuId().toString())
                .build();
    }

    boolean isValidApplet() {
        // Identity comparison, so only the shared sentinel counts as invalid.
        return this != InvalidERApplet;
    }

    /**
     * サービスブロックを実行するメソッドです。<br>
     * 各ブロックのExecutor部分を実行し、特定のアクションを内部的に実行させるプロセスが確立されています。<br>
     * また、ユーザーが設定した情報をもとに、特定アクション実行時に必要なユーザーエリアにおける情報を入力します。<br>
     * こちらはERSDK内部から実行されるものであり、アプリ開発者が使用する必要はありません
     *
     * @param context 実行コンテキスト
     * @param payload トリガーブロックから受け取るペイロード
     */
    private Single<Map<String, Object>> executeServiceExecutor(Context context, Map<String, Object> payload) {
        // The stage and resume payload are updated when the Single is assembled, before
        // subscription. A resume after failure therefore replays this same trigger output.
        this.mReachBlock = ReachBlock.REACH_SERVICE_BLOCK;
        this.mResumeOutput = payload;
        // On subscription, this builds a fresh executor, wires the trigger output into the service
        // input and turns the executor callback into a single success or error.
        return Single.create(emitter -> {
            if (emitter.isDisposed()) {
                throw new IllegalStateException("emitter illegal state");
            }
            ERBlockMetadata metadata = this.mServiceBlockMetadata;
            if (metadata == null) {
                emitter.onError(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INTERNAL_ERROR));
                return;
            }
            // A ReflectiveOperationException thrown here escapes the create lambda, and
            // Single.create delivers it as onError.
            ERServiceBlockExecutor executor = createServiceBlockExecutor(context, metadata.getExecutor());
            //-- Wiring 更新
            JSONObject wiring = wiring(mApplet.getTriggerId(), mApplet.getServiceId(), payload);
            // null means a wiring entry names a source other than the trigger block, so the applet
            // is reported invalid.
            if (wiring == null) {
                emitter.onError(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INVALID_APPLET));
                return;
            }
            JSONObject execWiring = Utils.pureJSONObject(wiring);
            executor.execute(mApplet.getId(), mServiceBlockMetadata.getBlockData(), mServiceBlockUserPref, execWiring,
                    (data1, error) -> {
                        // The lock serializes callbacks that may come from other threads. A second
                        // callback after the Single has finished finds the emitter disposed and
                        // throws, instead of being silently dropped.
                        synchronized (emitter) {
                            if (emitter.isDisposed()) {
                                throw new IllegalStateException("Do not call accept() double");
                            }
                            if (error == null) {
                                emitter.onSuccess(data1);
                            } else {
                                emitter.onError(error);
                            }
                        }
                    });
        });
    }

    /**
     * アクションブロックを実行するメソッドです。<br>
     * 各ブロックのExecutor部分を実行し、特定のアクションを内部的に実行させるプロセスが確立されています。<br>
     * また、ユーザーが設定した情報をもとに、特定アクション実行時に必要なユーザーエリアにおける情報を入力します。<br>
     * こちらはERSDK内部から実行されるものであり、アプリ開発者が使用する必要はありません
     *
     * @param context 実行コンテキスト
     * @param payload サービスブロックから受け取るペイロード
     */
    private Single<Map<String, Object>> executeActionExecutor(Context context, Map<String, Object> payload) {
        // Same pattern as the service stage: the stage and payload are recorded at assembly, so a
        // resume replays the service output into the action block.
        this.mReachBlock = ReachBlock.REACH_ACTION_BLOCK;
        this.mResumeOutput = payload;
        return Single.create(emitter -> {
            if (emitter.isDisposed()) {
                throw new IllegalStateException("emitter illegal state");
            }
            ERBlockMetadata metadata = this.mActionBlockMetadata;
            if (metadata == null) {
                emitter.onError(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INTERNAL_ERROR));
                return;
            }
            // A new action executor is built on every run, and a class-load failure reaches
            // onError.
            ERActionBlockExecutor executor = createActionBlockExecutor(context, metadata.getExecutor());
            //-- Wiring 更新
            JSONObject wiring = wiring(mApplet.getServiceId(), mApplet.getActionId(), payload);
            if (wiring == null) {
                emitter.onError(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INVALID_APPLET));
                return;
            }
            JSONObject execWiring = Utils.pureJSONObject(wiring);
            executor.execute(mApplet.getId(), mActionBlockMetadata.getBlockData(), mActionBlockUserPref, execWiring,
                    (data, error) -> {
                        // Guards against a second callback, as in the service stage.
                        synchronized (emitter) {
                            if (emitter.isDisposed()) {
                                throw new IllegalStateException("Do not call accept() double");
                            }
                            if (error == null) {
                                emitter.onSuccess(data);
                            } else {
                                emitter.onError(error);
                            }
                        }
                    });
        });
    }

    private Observable<ERBlockMetadata> getBlock(String blockId) {
        // Fetches one block definition, parses it with Gson and keeps the raw JSON response as the
        // block data later passed to executors.
        return ERApi.blockClient.getBlock(blockId)
                .toObservable()
                .flatMap(responseBody -> {
                    if (android.text.TextUtils.isEmpty(responseBody.toString()) == false) {
                        // string() reads the whole body and can be called only once.
                        String response = responseBody.string();
                        ERBlockMetadata blockObj = Utils.createGson().fromJson(response, ERBlockMetadata.class);
                        blockObj.setBlockData(response);
                        return Observable.just(blockObj);
                    } else {
                        return Observable.error(ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_ERROR_RESPONSE));
                    }
                });
    }

    private void getBlocksData(boolean forceRefresh, Completion0 block) {
        // Builds the list of blocks to fetch: all three on forceRefresh, otherwise only those
        // whose metadata is still null. An empty list completes at once with the cached fields.
        String triggerId = mApplet.getTriggerId();
        String serviceId = mApplet.getServiceId();
        String actionId = mApplet.getActionId();

        List<BlockData> blocksDataList = new ArrayList<>();
        if (forceRefresh || this.mTriggerBlockMetadata == null) {
            BlockData data = new BlockData(triggerId, BlockData.BlockType.TRIGGER);
            blocksDataList.add(data);
        }
        if (forceRefresh || this.mServiceBlockMetadata == null) {
            BlockData data = new BlockData(serviceId, BlockData.BlockType.SERVICE);
            blocksDataList.add(data);
        }
        if (forceRefresh || this.mActionBlockMetadata == null) {
            BlockData data = new BlockData(actionId, BlockData.BlockType.ACTION);
            blocksDataList.add(data);
        }
        // flatMap runs the fetches concurrently, so results can arrive in any order. Each is
        // paired with its BlockData and routed by type in the switch below.
        Utils.usingRealm(realm ->
                Observable.fromIterable(blocksDataList).flatMap(blockData -> Observable.zip(Observable.just(blockData), getBlock(blockData.getBlockId()), (blockData1, blockModel) -> Pair.create(blockData1, blockModel))).map(blockDataERBlockMetadataPair -> {
                    blockDataERBlockMetadataPair.first.setBlockMetadata(blockDataERBlockMetadataPair.second);
                    return blockDataERBlockMetadataPair.first;
                }).doOnNext(blockData -> {
                    switch (blockData.getBlockType()) {
                        case TRIGGER:
                            mTriggerBlockMetadata = blockData.getBlockMetadata();
                            // Each fetched block is saved to Realm right away, and the field is
                            // set to the object saveBlockMetadata returns.
                            mTriggerBlockMetadata = saveBlockMetadata(realm, mTriggerBlockMetadata);
                            break;
                        case SERVICE:
                            mServiceBlockMetadata = blockData.getBlockMetadata();
                            mServiceBlockMetadata = saveBlockMetadata(realm, mServiceBlockMetadata);
                            break;
                        case ACTION:
                            mActionBlockMetadata = blockData.getBlockMetadata();
                            mActionBlockMetadata = saveBlockMetadata(realm, mActionBlockMetadata);
                            break;
                        default:
                            break;
                    }
                }).retryWhen(Utils::whenRetryInvalidToken)
        ).subscribeOn(Schedulers.io()).subscribe(blocksData -> {
        }, e -> {
            // Errors left after retries on an invalid token reach the callback as an ERError.
            // Completion runs on the io scheduler thread.
            block.accept(ERError.create(e));
        }, () -> {
            block.accept(null);
        });
    }

    private Class<?> loadBlockExecutorClass(String name, String basePath) throws ReflectiveOperationException {
        // When the host app sets includeBlockPackageName, that package is tried first, and any
        // failure there falls back silently to basePath. For example, BlankActionBlockExecutor is
        // looked for in the configured package and then under the SDK's executor package.
        String include = ERPrefs.includeBlockPackageName.getValue();
        if (!android.text.TextUtils.isEmpty(include)) {
            String className = include + "." + name; // "com.obdanex.sdk.sample.block.executor." + "BlankActionBlockExecutor"
            try {
                return Class.forName(className);
            } catch (ReflectiveOperationException | SecurityException e) {
            }
        }
        // A failure here propagates as ClassNotFoundException, which is a
        // ReflectiveOperationException, to the callers' handlers.
        return Class.forName(basePath + name);                          // "com.obdanex.sdk.block.executor." + "BlankActionBlockExecutor"
    }

    private ERActionBlockExecutor createActionBlockExecutor(Context context, String name) throws ReflectiveOperationException {
        Class<?> clazz = loadBlockExecutorClass(name, BlockExecutorPath);
        // Executor classes must have a public constructor that takes a Context.
        return (ERActionBlockExecutor) clazz.getConstructor(Context.class).newInstance(context);
    }

    private Completable openTermsOfUseForLocation(Context context) {
        return Completable.create(emitter -> {
            // The dialog is shown at most until the user confirms it once, because the positive
            // button clears the flag.
            if (!ERPrefs.needOpenLocationDialog.getValue()) {
                emitter.onComplete();
                return;
            }
            List<String> list = this.mApplet.getPermissionListOfAndroid();
            // Completes at once when the permission list is null, empty or has no location entry.
            if (list != null && !list.isEmpty()) {
                if (!list.contains("location")) {
                    //-- location の Permission が不要な場合、ここで処理して終了する。
                    emitter.onComplete();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                Integer styleId = ERPrefs.dialogStyleIdPreference.get();
                // -1 means no custom dialog style.
                if (styleId != -1) {
                    builder = new AlertDialog.Builder(context, styleId);
                }
                String title = context.getResources().getString(R.string.terms_of_use_for_location_dialog_title);
                String message = context.getResources().getString(R.string.terms_of_use_for_location_dialog_message);
                String positiveButton = context.getResources().getString(R.string.terms_of_use_for_location_dialog_button_title);
                // The dialog cannot be cancelled, so the Completable completes only through the
                // positive button.
                builder.setTitle(title).setMessage(message).setPositiveButton(positiveButton, (dialog, which) -> {
                    ERPrefs.needOpenLocationDialog.onNext(false);
                    emitter.onComplete();
                })
                        .setCancelable(false)
                        .show();
                return;
            }
            emitter.onComplete();
        });
    }

    private void playAction(Context context, Map<String, Object> payload) {
        // Resume path for a run that failed at the action stage: it runs only the action executor
        // with the saved service output.
        Timber.d("playAction: output=%s", payload);
        ERLogData log = new ERLogData();
        log.setAppletId(getId());
        log.setBlockId(getActionBlockMetadata().getId());
        log.setDeviceId(getActionBlockMetadata().getDeviceId());
        // subscribeOn the main thread means executor creation and the execute call happen on the
        // main thread.
        executeActionExecutor(context, payload)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(nextPayload -> {
                            appletSucceeded(nextPayload);
                            mLogManager.insertLog(1006, log, "", false);
                        },
                        exception -> {
                            appletFailed(context, exception);
                            mLogManager.insertLog(1006, log, ERError.create(exception).getMessage(), false);
                        });
    }

    private void playService(Context context, Map<String, Object> payload) {
        // Runs service then action, with the service output as the action input. The log entry
        // carries the service block ids even when the action stage fails.
        Timber.d("play: output=%s", payload);
        ERLogData log = new ERLogData();
        log.setAppletId(getId());
        log.setBlockId(getServiceBlockMetadata().getId());
        log.setDeviceId(getServiceBlockMetadata().getDeviceId());
        executeServiceExecutor(context, payload)
                .flatMap(nextPayload -> executeActionExecutor(context, nextPayload))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(nextPayload -> {
                            // Receives the action output. mReachBlock is still REACH_ACTION_BLOCK
                            // here, which appletSucceeded passes on.
                            appletSucceeded(nextPayload);
                            mLogManager.insertLog(1006, log, "", false);
                        },
                        exception -> {
                            appletFailed(context, exception);
                            mLogManager.insertLog(1006, log, ERError.create(exception).getMessage(), false);
                        });
    }

    private void restoreAppletEditData() {
        // Leaves every field untouched when no record exists for this id. The record is detached
        // before decoding.
        try (Realm realm = Utils.getRealm()) {
            ERAppletEditModel editModel = realm.where(ERAppletEditModel.class).equalTo("id", getId()).findFirst();
            if (editModel != null) {
                editModel = realm.copyFromRealm(editModel);
                try {
                    // A decode failure is only logged, and the fields are still read from the
                    // model.
                    editModel.decodeString();
                } catch (JSONException e) {
                    Timber.e(e);
                }
                mTriggerBlockUserPref = editModel.getTriggerBlockUserPref();
                mServiceBlockUserPref = editModel.getServiceBlockUserPref();
                mActionBlockUserPref = editModel.getActionBlockUserPref();
                mActivated = editModel.isActive();
                mIsVisible = editModel.isVisible();
            }
        }
    }

    private void restoreBlockData() {
        // Each lookup is independent, so any block that is not cached stays null.
        mTriggerBlockMetadata = restoreBlockMetadata(mApplet.getTriggerId());
        mServiceBlockMetadata = restoreBlockMetadata(mApplet.getServiceId());
        mActionBlockMetadata = restoreBlockMetadata(mApplet.getActionId());
    }

    private ERBlockMetadata restoreBlockMetadata(String blockId) {
        Timber.d("[SDK]restoreBlockMetadata");
        try (Realm realm = Utils.getRealm()) {
            // Returns a detached, decoded copy that stays usable after the Realm closes, or null
            // when the block is not cached.
            ERBlockMetadata blockMetadata = realm.where(ERBlockMetadata.class).equalTo("id", blockId).findFirst();
            if (blockMetadata != null) {
                blockMetadata = realm.copyFromRealm(blockMetadata);
                blockMetadata.decodeString();
            }
            return blockMetadata;
        }
    }

    private ERBlockMetadata saveBlockMetadata(Realm realm, ERBlockMetadata blockMetadata) {
        // Opens its own transaction on the caller's Realm, so it must not be called while that
        // Realm is already in one. The object is encoded before the upsert, which replaces any
        // record with the same id.
        realm.beginTransaction();
        blockMetadata.encodeString();
        realm.copyToRealmOrUpdate(blockMetadata);
        realm.commitTransaction();
        return blockMetadata;
    }

    private JSONObject wiring(String previousBlockId, String followingBlockId, Map<String, Object> previousOutputJson) {
        // Builds the next block's input from the previous block's output using mApplet's wirings,
        // which map the following block id to {inputKey: {id: sourceBlockId, property:
        // outputKey}}. For example, wirings {"S":{"payload":{"id":"T","property":"operationId"}}}
        // with T's output {"operationId":5,"x":1} give {"payload":5}.
        Timber.d("wiring: previousBlockId=%s, followingBlockId=%s, previousOutputJson=%s", previousBlockId, followingBlockId, previousOutputJson);
        JSONObject followingInputJson = new JSONObject();
        // A null or empty output yields an empty input without checking the wiring at all.
        if (previousOutputJson == null || previousOutputJson.isEmpty()) {
            return followingInputJson;
        }
        // additional_data is passed through unchanged under the same key. A wiring that uses
        // additional_data as an input key would overwrite it.
        if (previousOutputJson.get("additional_data") != null) {
            try {
                followingInputJson.put("additional_data", previousOutputJson.get("additional_data"));
                Timber.d("put additional data");
            } catch (JSONException e) {
                Timber.e(e, "JSON exception");
            }
        }
        //-- wirings から次のブロックの設定を取得する。
        Map<String, Map<String, Object>> wirings = (Map) mApplet.getWirings();
        //-- 次のブロックの設定前後の関係がない場合は、処理不要。
        if (wirings.containsKey(followingBlockId) == false) {
            // A following block with no wiring entry gets only the additional_data pass-through.
            return followingInputJson;
        }
        Map<String, Object> followingMap = wirings.get(followingBlockId);
        //-- followingMap == {"payload":{"id":"1.electric_air_conditioner","property":"operationId"}}
        //-- 次のブロックの設定を取得
        Iterator<?> keys1 = followingMap.entrySet().iterator();
        while (keys1.hasNext()) {
            Map.Entry<String, Object> followingDefinition = (Map.Entry) keys1.next();
            //--  followingDefinition == {payload={id=1.electric_air_conditioner, property=operationId}}
            String followingInputKey = followingDefinition.getKey();
            //-- followingInputKey == "payload"
            @SuppressWarnings("unchecked")
            String previousOutputKey = ((Map<String, String>) followingDefinition.getValue()).get("property");
            //-- previousOutputKey == "operationId"
            String previousOutputId = ((Map<String, String>) followingDefinition.getValue()).get("id");
            //-- previousOutputId == "1.electric_air_conditioner"
            if (android.text.TextUtils.isEmpty(previousOutputId)) {
                //-- previousOutputId が null の場合(wiring の id が不正な場合)、以降の処理は不要。
                Timber.d("invalid wiring id: null");
                // A missing source id invalidates the whole wiring, and callers turn null into an
                // INVALID_APPLET error.
                return null;
            }
            if (previousOutputId.equals(previousBlockId) == false) {
                //-- previousOutputId と previousBlockId が一致しない場合(wiring の id が不正な場合)、以降の処理は不要。
                Timber.d("invalid wiring id: <%s>", ((Map<?, ?>) followingDefinition.getValue()).get("id"));
                // The source must be the block directly before this one. Wiring from any other
                // block is rejected.
                return null;
            }
            if (previousOutputJson.containsKey(previousOutputKey) == false) {
                //-- 次のブロックの property が存在していない場合、この property は不要と判断する。
                Timber.d("no wiring property: <%s> not found", previousOutputKey);
                // A wired property missing from the output is skipped and leaves that input key
                // absent.
                continue;
            }
            try {
                followingInputJson.put(followingInputKey, previousOutputJson.get(previousOutputKey));
            } catch (JSONException e) {
                Timber.e(e, "JSON exception");
            }
        }
        Timber.d("wiring result : %s", followingInputJson.toString());
        return followingInputJson;
    }

    void saveApplet() {
        // Saves the applet metadata, then each block that is loaded. Each save uses its own
        // transaction.
        saveAppletMetadata();
        try (Realm realm = Utils.getRealm()) {
            if (mTriggerBlockMetadata != null) {
                saveBlockMetadata(realm, mTriggerBlockMetadata);
            }
            if (mServiceBlockMetadata != null) {
                saveBlockMetadata(realm, mServiceBlockMetadata);
            }
            if (mActionBlockMetadata != null) {
                saveBlockMetadata(realm, mActionBlockMetadata);
            }
        }
    }

    void saveAppletMetadata() {
        try (Realm realm = Utils.getRealm()) {
            realm.beginTransaction();
            // Encodes before the upsert, so the stored record holds the encoded form.
            mApplet.encodeString();
            realm.copyToRealmOrUpdate(mApplet);
            realm.commitTransaction();
        }
    }

    void saveAppletEditData() {
        try (Realm realm = Utils.getRealm()) {
            realm.beginTransaction();
            // A new model built from the in-memory fields replaces the stored record with the same
            // id. Every save therefore overwrites all persisted edit fields at once.
            ERAppletEditModel editModel = new ERAppletEditModel();
            editModel.setId(getId());
            editModel.setActive(mActivated);
            editModel.setVisible(mIsVisible);
            editModel.setTriggerBlockUserPref(mTriggerBlockUserPref);
            editModel.setServiceBlockUserPref(mServiceBlockUserPref);
            editModel.setActionBlockUserPref(mActionBlockUserPref);
            editModel.encodeString();
            realm.copyToRealmOrUpdate(editModel);
            realm.commitTransaction();
        }
    }

    private boolean checkUserPreference(Preferences metadata, JSONObject pref) {
        // Checks that the user's preferences cover every required property in the block's schema.
        // A block with no schema or no properties passes.
        if (metadata == null) {
            return true;
        }
        JsonObject properties = metadata.getProperties();
        if (properties == null || properties.size() == 0) {
            return true;
        }
        List<String> keys = new ArrayList<>();
        Set<String> keySet = properties.keySet();
        for (String key : keySet) {
            JsonObject jsonModel = properties.getAsJsonObject(key);
            if (jsonModel == null) {
                continue;
            }
            JsonElement xOptional = jsonModel.get("x-optional");
            // A property is required unless it has "x-optional": true.
            if ((xOptional == null) || (!xOptional.getAsBoolean())) {
                //-- キーがない場合またはfalse は、必須パラメータ
                keys.add(key);
            }
        }
        //-- 必須がない場合はtrue
        if (keys.isEmpty()) {
            return true;
        }
        //-- 必須パラメータが存在する場合、pref が null は OK にならない。
        if (pref == null || pref.length() == 0) {
            return false;
        }
        for (String k : keys) {
            // isNull is true both for a missing key and for JSONObject.NULL, so either one fails
            // the check.
            if (pref.isNull(k)) {
                return false;
            }
        }
        return true;
    }

    /**
     * アプレット実行に必要なメソッドです。<br>
     * メタデータがなく、ブロック実行にも必要な値が設定されていない場合はアプレット実行ができないため、<br>
     * 一度アプレットとして有効かの判定を行います。
     * こちらのメソッドはERSDK内部から実行されるものであり、アプリ開発者が使用する必要はありません。
     *
     * @return ERError.ERErrorCode
     */
    private ERError.ERErrorCode checkAvailability() {
        // Checks in order: visibility, block metadata present, required preferences for each
        // block, and finally that no preference object is null. The first failure returns its
        // code.
        Timber.d("[ERApplet] checkAvailability start");
        if (!this.mIsVisible) {
            Timber.d("[ERApplet] checkAvailability: This applet is invisible");
            return ERError.ERErrorCode.ER_ERROR_CODE_INVISIBLE_APPLET;
        }
        if (this.mTriggerBlockMetadata == null || this.mServiceBlockMetadata == null || this.mActionBlockMetadata == null) {
            Timber.d("[ERApplet] checkAvailability: Block MetaData is nil");
            return ERError.ERErrorCode.ER_ERROR_CODE_INVALID_BLOCK;
        }
        if (!checkUserPreference(mTriggerBlockMetadata.getPreferences(), this.mTriggerBlockUserPref)) {
            Timber.d("[ERApplet] checkAvailability: Trigger Preference for blocks is not ready");
            return ERError.ERErrorCode.ER_ERROR_CODE_NOT_SET_USER_PREF;
        }
        if (!checkUserPreference(mServiceBlockMetadata.getPreferences(), this.mServiceBlockUserPref)) {
            Timber.d("[ERApplet] checkAvailability: Service Preference for blocks is not ready");
            return ERError.ERErrorCode.ER_ERROR_CODE_NOT_SET_USER_PREF;
        }
        if (!checkUserPreference(mActionBlockMetadata.getPreferences(), this.mActionBlockUserPref)) {
            Timber.d("[ERApplet] checkAvailability: Action Preference for blocks is not ready");
            return ERError.ERErrorCode.ER_ERROR_CODE_NOT_SET_USER_PREF;
        }
        // Needed because checkUserPreference passes a null preference object for blocks with no
        // required properties.
        if (this.mTriggerBlockUserPref == null || this.mServiceBlockUserPref == null || this.mActionBlockUserPref == null) {
            Timber.d("[ERApplet] checkAvailability: Preference for blocks is not ready");
            return ERError.ERErrorCode.ER_ERROR_CODE_NOT_SET_USER_PREF;
        }
        Timber.d("[ERApplet] checkAvailability: success %s, %s, %s", this.mTriggerBlockMetadata, this.mServiceBlockMetadata, this.mActionBlockMetadata);
        return null;

    }

    private ERError.ERErrorCode createTriggerBlockExecutor(Context context) {
        // The previous executor is disabled only when the applet is active. It is then replaced
        // either way.
        if (this.mTriggerExecutor != null && this.mActivated) {
            this.mTriggerExecutor.disable();
        }
        try {
            this.mTriggerExecutor = createTriggerBlockExecutor(context, mTriggerBlockMetadata.getExecutor());
        } catch (ReflectiveOperationException e) {
            Timber.e(e, "[ERApplet] createTriggerBlockExecutor: TriggerBlockCore is invalid.");
            return ERError.ERErrorCode.ER_ERROR_CODE_INVALID_BLOCK_CORE;
        }
        // Passes the block data and user preferences, with this applet as the delegate that
        // receives didTrigger.
        this.mTriggerExecutor.createTrigger(mTriggerBlockMetadata.getBlockData(), this.mTriggerBlockUserPref, this);
        // If enable returns false, the new executor stays assigned but activation fails with
        // INVALID_BLOCK_CORE.
        if (this.mTriggerExecutor.enable(this)) {
            Timber.d("[ERApplet] : createTriggerBlockExecutor is success.");
            return null;
        }
        Timber.d("[ERApplet] createTriggerBlockExecutor: TriggerBlockCore is disable.");
        return ERError.ERErrorCode.ER_ERROR_CODE_INVALID_BLOCK_CORE;
    }

    private ERTriggerBlockExecutor createTriggerBlockExecutor(Context context, String name) throws ReflectiveOperationException {
        Class<?> clazz = loadBlockExecutorClass(name, BlockExecutorPath);
        return (ERTriggerBlockExecutor) clazz.getConstructor(Context.class).newInstance(context);
    }

    private void appletSucceeded(Map<String, Object> output) {
        // Reports success with the stage reached, which is REACH_ACTION_BLOCK after a full run,
        // and the action output, then returns the applet to idle.
        Timber.d("Applet Success output : %s", output);
        if (mAppletListener != null) {
            this.mAppletListener.endApplet(this, null, this.mReachBlock, output);
        }
        this.mReachBlock = ReachBlock.NO_BLOCK;
    }

    private void appletFailed(Context context, Throwable exception) {
        Timber.w(exception, "Applet Failed");
        ERError error = ERError.create(exception);
        if (mAppletListener != null) {
            // An invalid-credential failure refreshes the token and replays the failed stage.
            // mReachBlock is left unchanged so resumeApplet knows which stage to rerun.
            if (error.getERErrorCode().equals(ERError.ERErrorCode.ER_ERROR_CODE_CREDENTIAL_INVALID)) {
                Utils.refreshToken().subscribeOn(Utils.WORKER_SCHEDULER)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            //-- 認証エラーのためリクエストが失敗しているので、リクエストを再送する。
                            resumeApplet(context);
                        }, e -> {
                            // If the refresh fails, the refresh error is reported and the applet
                            // goes back to idle.
                            this.mAppletListener.endApplet(this, ERError.create(e), this.mReachBlock, null);
                            this.mReachBlock = ReachBlock.NO_BLOCK;
                        });
                return;
            }
            mAppletListener.endApplet(this, error, this.mReachBlock, null);
        }
        // Reached without a listener, or after reporting a non-credential error. Either way the
        // run ends here.
        this.mReachBlock = ReachBlock.NO_BLOCK;
    }

    void resumeApplet(Context context) {
        // Replays the stage recorded in mReachBlock with mResumeOutput. A service stage reruns
        // service and action, an action stage reruns only the action, and idle or trigger stages
        // do nothing.
        switch (this.mReachBlock) {
            case REACH_SERVICE_BLOCK:
                this.playService(context, this.mResumeOutput);
                break;
            case REACH_ACTION_BLOCK:
                this.playAction(context, this.mResumeOutput);
                break;
            case NO_BLOCK:   // fall thru
            case REACH_TRIGGER_BLOCK:   // fall thru
            default:
        }

    }

    private ERServiceBlockExecutor createServiceBlockExecutor(Context context, String name) throws ReflectiveOperationException {
        // Same reflective load as the other executor factories, cast to the service executor type.
        Class<?> clazz = loadBlockExecutorClass(name, BlockExecutorPath);
        return (ERServiceBlockExecutor) clazz.getConstructor(Context.class).newInstance(context);
    }

    //endregion

    @Override
    public void updateServicePreferences(ERApplet applet) {
    }

    @Override
    public String toString() {
        return "ERApplet(mApplet=" + mApplet + ", mAppletInfo=" + mAppletInfo + ", mActivated=" + mActivated + ", mIsVisible=" + mIsVisible + ", mTriggerBlockUserPref=" + mTriggerBlockUserPref + ", mServiceBlockUserPref=" + mServiceBlockUserPref + ", mActionBlockUserPref=" + mActionBlockUserPref + ", mTriggerBlockMetadata=" + mTriggerBlockMetadata + ", mServiceBlockMetadata=" + mServiceBlockMetadata + ", mActionBlockMetadata=" + mActionBlockMetadata + ", mTriggerExecutor=" + mTriggerExecutor + ", mMyAppletBehaviorProcessor=" + mMyAppletBehaviorProcessor + ", mAppletListener=" + mAppletListener + ", mLogManager=" + mLogManager + ", mReachBlock=" + mReachBlock + ", mResumeOutput=" + mResumeOutput + ")";
    }

    @Override
    public void updateActionPreferences(ERApplet applet) {
    }

    @Override
    public void updateTriggerPreferences(ERApplet applet) {
        // Pushes the current trigger preferences to the live executor. This needs an executor,
        // block metadata and block data, and updatePreferences returning false only means nothing
        // was done.
        if (this.mTriggerExecutor != null && this.mTriggerBlockMetadata != null && this.mTriggerBlockMetadata.getBlockData() != null) {
            if (this.mTriggerExecutor.updatePreferences(this.mTriggerBlockMetadata.getBlockData(), this.mTriggerBlockUserPref, this)) {
                Timber.d("[SDK]updateTriggerPreferences: updatePreferences notification is successful.");
                return;
            }
            Timber.d("[SDK]updateTriggerPreferences: updatePreferences is no processing.");
            return;
        }
        Timber.d("[SDK]updateTriggerPreferences: parameter is invalid.");
    }

    @Override
    public void closePreferences(ERApplet applet) {
        Timber.d("[SDK]closePreferences.");
    }

    //region: Enum & Class
    interface AppletListener {
        /**
         * On success, error is null and payload is the final output. On failure, payload is null
         * and block is the stage where the run stopped.
         */
        void endApplet(ERApplet applet, ERError error, ReachBlock block, Map<String, Object> payload);

        /**
         * error is null when a run starts. It is non-null when a trigger is refused because of a
         * double start or a suspension.
         */
        void startApplet(ERApplet applet, ERError error);
    }

    static class Factory {
        /**
         * Returns the shared sentinel that isValidApplet rejects.
         */
        static ERApplet invalid() {
            return InvalidERApplet;
        }

        static ERApplet createFromAppletMetadata(ERAppletMetadata applet, ERAppletInfoMetadata appletInfo) throws JSONException, ERError {
            // Rejects the applet only when all three block ids are empty. One or two empty ids
            // pass this check.
            if (android.text.TextUtils.isEmpty(applet.getTriggerId()) && android.text.TextUtils.isEmpty(applet.getServiceId()) && android.text.TextUtils.isEmpty(applet.getActionId())) {
                throw ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_GENERIC);
            }
            try {
                ERApplet result = new ERApplet(applet, appletInfo);
                return result;
            } catch (ERError e) {
                // Any ERError from the constructor is replaced by a generic one, while a
                // JSONException propagates unchanged.
                throw ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_GENERIC);
            }
        }
    }
    //endregion
}
