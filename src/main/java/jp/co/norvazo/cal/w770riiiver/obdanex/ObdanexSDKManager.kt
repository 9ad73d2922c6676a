/*
 * Wraps one auth singleton and one SDK instance behind a single shared object that the rest of the
 * app calls for login, tokens, applet management, news and images, and it also receives the SDK's
 * applet start and end callbacks. `initialize` must run first: it sets `context` and `erSdk`, and
 * most methods check one of these and answer with a failure value until then. Most applet
 * operations first call `getAWSToken`, which refreshes `idToken` and `accessToken`, and only then
 * call into the SDK, so every step is chained through callbacks. The fetched applet list is sorted
 * by executor type into three lists stored on `WatchAppApplication`. Applet end events for the
 * watch trigger executor write commands to the watch over BLE.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.webkit.WebView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.NotificationCompat

import com.obdanex.auth.ERAuth
import com.obdanex.auth.ERAuthToken
import com.obdanex.auth.IERAuthCallback
import com.obdanex.auth.IERAuthChallengeCallback
import com.obdanex.auth.IERAuthGetTokenCallback
import com.obdanex.auth.IERAuthProfileWebViewDelegate
import com.obdanex.auth.IERAuthStoreWebViewDelegate
import com.obdanex.auth.IERAuthWebLoginCallback
import com.obdanex.sdk.ersdk.ERApplet
import com.obdanex.sdk.ersdk.ERError
import com.obdanex.sdk.ersdk.ERSDK
import com.obdanex.sdk.ersdk.ERSDKDelegate
import com.obdanex.sdk.ersdk.ReachBlock
import com.obdanex.sdk.ersdk.core.ERPrefs

import java.util.Locale
import java.util.UUID

import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral
import jp.co.norvazo.cal.w770riiiver.model.PreInAppletModel
import jp.co.norvazo.cal.w770riiiver.obdanex.util.ObdanexCommon
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS
import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

import timber.log.Timber

/**
 * Registered as the SDK delegate in `initialize`, so `startApplet`, `endApplet` and
 * `didUpdateAppletList` on this one instance receive every SDK applet event.
 */
object ObdanexSDKManager: ERSDKDelegate {
    /**
     * Non-null means `initialize` has run; `initialize` and `startWebLogin` test this field, while
     * most other methods test `erSdk`. Holds the application object, and is read later by
     * `forcedDownloadApplet`, `iiideaFilteredList` and `endApplet`.
     */
    internal var context: Context? = null
    /**
     * Stays null until `initialize` builds it; methods copy it into a local `sdk` first so their
     * callbacks use a non-null value.
     */
    private var erSdk: ERSDK? = null
    /**
     * Asks the auth singleton on every read instead of caching, so it always reflects the current
     * login state.
     */
    val authenticated: Boolean
        get() = ERAuth.getInstance().isLoggedIn()

    /**
     * Written only by a fully successful `getAWSToken`, where both tokens are set together;
     * `accessToken` is read by `showAuthenticationSession` to build its URL.
     */
    var idToken: String? = null
    var accessToken: String? = null
    var iiideaList: List<ERApplet>? = null

    /**
     * A second call does no setup and reports the current login state straight away. The auth
     * singleton is initialized before the SDK is built, and `complete` runs synchronously at the
     * end.
     */
    fun initialize(context: Context, complete: (Boolean) -> Unit) {
        if (this.context != null) {
            Timber.d("Initialize has already been completed")
            complete.invoke(ERAuth.getInstance().isLoggedIn())
            return
        }
        // The application object is stored rather than the passed context, so this long-lived
        // object keeps no reference to an activity.
        this.context = WatchAppApplication.app

        ERAuth.getInstance().initialize(context)

        // The builder is given the package name from the config as a block executor package before
        // `build()`, and the delegate is set right after so no later event is missed.
        erSdk = ERSDK.Builder.with(context).includeBlockExecutorPackageName(ObdanexSDKConfig.pieceCorePackageName).build()
        erSdk?.setDelegate(this)
        ObdanexIiideaInfoActivity.initialize(context)
        complete.invoke(authenticated)
        Timber.i("initialized complete")
    }

    /**
     * Callback specification
     * If succeeded, complete() is called in onSuccess().
     * If failed, complete() is called in onError().
     * @param[delegate] IERAuthWebLoginCallback
     * @see [com.obdanex.auth.ERAuth.startWebLogin]
     */
    fun startWebLogin(delegate: IERAuthWebLoginCallback) {
        // Uses `context` as the initialized test, so this works as soon as `initialize` has run.
        if (this.context == null) {
            Timber.e("not initialized")
            delegate.onError(null)
            return
        }
        ERAuth.getInstance().startWebLogin(ObdanexSDKConfig.getDeviceIdList(), delegate)
    }

    /**
     * Regardless of whether it succeeded or failed, complete() is always called.
     *
     * @param[delegate] IERAuthChallengeCallback
     * @see [com.obdanex.auth.ERAuth.challengeAuthByWebLogin]
     */
    fun challengeAuthByWebLogin(intent: Intent, delegate: IERAuthChallengeCallback) {
        // No initialized check here; the intent is handed straight to the auth singleton.
        ERAuth.getInstance().challengeAuthByWebLogin(intent, delegate)
    }

    /**
     * Regardless of whether it succeeded or failed, complete() is always called.
     *
     * @param[completion] ((Boolean, Exception?)->Unit)
     * @see [com.obdanex.auth.ERAuth.getToken]
     */
    fun getAWSToken(completion: (Boolean, Exception?) -> Unit) {
        // Fails fast with `(false, null)` when uninitialized or not logged in, so callers that
        // chain on this method get one answer without any network call.
        if (erSdk == null) {
            Timber.e("not initialized")
            completion.invoke(false, null)
            return
        }
        if (!ERAuth.getInstance().isLoggedIn) {
            Timber.e("getAWSToken failed. Unauthenticated")
            completion.invoke(false,null)
            return
        }
        ERAuth.getInstance().getToken(object: IERAuthGetTokenCallback {
            override fun onSuccess(token: ERAuthToken?) {
                Timber.i("getToken onSuccess.")
                // The three checks run in order and each one ends the call, so a token with a null
                // part never overwrites the stored values. For example, an access token with a
                // null id token reports `(false, null)` and leaves both fields as they were.
                if (token == null) {
                    Timber.e("getAWSToken failed. No token.")
                    completion.invoke(false, null)
                    return
                }
                if (token.accessToken == null) {
                    Timber.e("getAWSToken failed. No access-token.")
                    completion.invoke(false, null)
                    return
                }
                if (token.idToken == null) {
                    Timber.e("getAWSToken failed. No id-token.")
                    completion.invoke(false, null)
                    return
                }

                // Both fields are stored before `completion` runs, so callbacks chained on this
                // method already see the fresh `accessToken`.
                accessToken = token.accessToken
                idToken = token.idToken
                completion.invoke(true,null)
            }

            override fun onError(error: Exception?) {
                Timber.e("getToken onError.")
                // The auth error is passed through unchanged, unlike the earlier failures, which
                // pass null.
                completion.invoke(false, error)
            }
        })
    }

    /**
     * Regardless of whether it succeeded or failed, complete() is always called.
     *
     * @param[completion] ((Boolean, Exception?)->Unit)
     * @see [com.obdanex.auth.ERAuth.logout]
     */
    fun logout(completion: (Boolean, Exception?) -> Unit) {
        // A token refresh comes first; if it fails, logout is never attempted and the caller gets
        // `(false, null)` without the refresh error.
        if (erSdk == null) {
            Timber.e("not initialized")
            completion.invoke(false, null)
            return
        }
        getAWSToken { getAWSTokenResult: Boolean, getAWSTokenError: Exception? ->
            if (!getAWSTokenResult) {
                Timber.e("updateAWSToken failed. reason: %s", getAWSTokenError?.message ?: "")
                completion.invoke(false, null)
                return@getAWSToken
            }

            // Each of the three callback branches invokes `completion` exactly once.
            ERAuth.getInstance().logout(object : IERAuthCallback {
                override fun onSuccess() {
                    Timber.i("logout succeeded.")
                    completion.invoke(true,null)
                }

                // A cancel counts as a failure but carries no exception.
                override fun onCancel() {
                    Timber.e("onCancel in")
                    /*エラー検知*/
                    completion.invoke(false, null)
                }

                override fun onError(error: Exception?) {
                    Timber.e("logout onError. %s", error!!.message)
                    completion.invoke(false,error)
                }
            })
        }
    }

    /**
     * WebView layerType specification
     * Before operating SDK, call webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
     * @param[webView] Web view for displaying the profile content
     * @param[delegate] Necessity upon closing the internet browser
     * @see [com.obdanex.auth.ERAuth.openProfile]
     */
    fun openProfile(webView: WebView, delegate: IERAuthProfileWebViewDelegate) {
        // Sets the layer type that the KDoc asks for, so callers need not do it themselves before
        // the SDK loads content.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The same device ID list from the config is passed to the web login, profile, store and
        // news calls.
        val deviceIdList = ObdanexSDKConfig.getDeviceIdList()
        ERAuth.getInstance().openProfile(webView, deviceIdList, delegate)
    }

    /**
     * WebView layerType specification
     * Before operating SDK, call webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
     * @param[webView] Web view for displaying the market content
     * @param[delegate] Necessity upon closing the internet browser
     * @see [com.obdanex.auth.ERAuth.openStore]
     */
    fun openStore(webView: WebView, delegate: IERAuthStoreWebViewDelegate) {
        // Same layer-type step as `openProfile`, done here for the store view.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val deviceIdList = ObdanexSDKConfig.getDeviceIdList()
        ERAuth.getInstance().openStore(webView, deviceIdList, delegate)
    }

    /**
     * Regardless of whether it succeeded or failed, complete() is always called.
     *
     * @param[completion] ((List<ERApplet>?, Exception?) -> Unit)
     * @see [com.obdanex.sdk.ersdk.ERSDK.getMyApplets]
     */
    fun getMyApplets(completion: (List<ERApplet>?, Exception?) -> Unit) {
        // Captured before the token refresh so the lambda below calls the instance that was
        // checked.
        val sdk = erSdk
        if (sdk == null) {
            Timber.e("not initialized")
            completion.invoke(null, null)
            return
        }
        // Token refresh failures are reported with the refresh error and a null list.
        getAWSToken { getAWSTokenResult, getAWSTokenError ->
            if (!getAWSTokenResult) {
                Timber.e("updateAWSToken failed. reason: %s", getAWSTokenError?.message ?: "")
                completion.invoke(null, getAWSTokenError)
                return@getAWSToken
            }

            // This call takes the device IDs as an array, where the auth calls take a list.
            val deviceIdArray = ObdanexSDKConfig.getDeviceIdArray()
            // An SDK error is only logged: the caller gets whatever list came back and a null
            // error, so a null list is the only failure signal callers such as `startSDK` can
            // test.
            sdk.getMyApplets(deviceIdArray) { appletList, error ->
                if (error != null) {
                    Timber.e("getMyApplets failed. reason: %s", error.message)
                }
                completion.invoke(appletList, null)
            }
        }
    }

    /**
     * Regardless of whether it succeeded or failed, complete() is always called.
     *
     * @param[context] Activity
     * @param[iiidea] ERApplet
     * @param[completion] ((Boolean, ERError?) -> Unit)
     * @see [com.obdanex.sdk.ersdk.ERApplet.activate]
     */
    fun activate(context: Context, iiidea: ERApplet, completion: (Boolean, ERError?) -> Unit) {
        // The `context` parameter shadows the field; the caller's context is the one passed to
        // `applet.activate`.
        if (erSdk == null) {
            Timber.e("not initialized")
            completion.invoke(false, null)
            return
        }

        getAWSToken { getAWSTokenResult, getAWSTokenError ->
            if (!getAWSTokenResult) {
                Timber.e("updateAWSToken failed. reason: %s", getAWSTokenError?.message ?: "")
                completion.invoke(false, null)
                return@getAWSToken
            }

            // The activated applet and prefs from the callback are not used; only the presence of
            // `error` decides the result.
            iiidea.activate(context) { applet, prefs, error ->
                if (error == null) {
                    completion.invoke(true, null)
                } else {
                    completion.invoke(false, error)
                }
            }
        }
    }

    /**
     * Regardless of whether it succeeded or failed, complete() is always called.
     *
     * @param[completion] ((Boolean, Exception?) -> Unit)
     * @see [com.obdanex.sdk.ersdk.ERApplet.deactivate]
     */
    fun deactivate(iiidea: ERApplet, completion: (Boolean, Exception?) -> Unit) {
        if (erSdk == null) {
            Timber.e("not initialized")
            completion.invoke(false, null)
            return
        }
        getAWSToken { getAWSTokenResult: Boolean, getAWSTokenError: Exception? ->
            if (!getAWSTokenResult) {
                Timber.e("updateAWSToken failed. reason: %s", getAWSTokenError?.message ?: "")
                completion.invoke(false, getAWSTokenError)
                return@getAWSToken
            }
            // `deactivate()` is called synchronously, so success is reported as soon as it
            // returns.
            iiidea.deactivate()
            completion.invoke(true, null)
        }
    }

    /**
     * Regardless of whether it succeeded or failed, complete() is always called.
     *
     * @param[iiidea] iiidea information
     * @param[completion] ((Boolean, ERError?) -> Unit)
     * @see [com.obdanex.sdk.ersdk.ERSDK.removeMyApplet]
     */
    fun removeMyIiidea(iiidea: ERApplet, completion: (Boolean, ERError?) -> Unit) {
        // Follows the same pattern as `activate`: check initialization, refresh tokens, then map a
        // null `ERError` to success.
        val sdk = erSdk
        if (sdk == null) {
            Timber.e("not initialized")
            completion.invoke(false, null)
            return
        }

        getAWSToken { getAWSTokenResult: Boolean, getAWSTokenError: Exception? ->
            if (!getAWSTokenResult) {
                Timber.e("updateAWSToken failed. reason: %s", getAWSTokenError?.message ?: "")
                completion.invoke(false, null)
                return@getAWSToken
            }

            sdk.removeMyApplet(iiidea) { error: ERError? ->
                if (error == null) {
                    completion.invoke(true, null)
                } else {
                    completion.invoke(false, error)
                }
            }
        }
    }

    /**
     * @see [com.obdanex.sdk.ersdk.ERSDK.showPermissionsDialog]
     */
    fun showPermissionDialog(context: Context, requestCode: Int, permissions: Array<String>, grantResults: IntArray) : Boolean? {
        // Returns null when uninitialized, which is a separate third answer from the SDK's own
        // true or false.
        val sdk = erSdk
        if (sdk == null) {
            Timber.e("not initialized")
            return null
        }

        // Forwards the permission request result to the SDK and returns its answer unchanged.
        return sdk.showPermissionsDialog(context, requestCode, permissions, grantResults)
    }

    /**
     * Regardless of whether it succeeded or failed, complete() is always called.
     * Starts the authentication session of a piece in a Custom Tab.
     *
     * @param[blockId] Piece ID
     */
    fun showAuthenticationSession(context: Context, blockId: String, completion: (Boolean, Exception?) -> Unit) {
        // There is no `erSdk` check here, but `getAWSToken` itself reports `(false, null)` when
        // uninitialized, so the completion still runs.
        getAWSToken() { getAWSTokenResult, getAWSTokenError ->
            if (!getAWSTokenResult) {
                Timber.e("updateAWSToken failed. reason: %s", getAWSTokenError?.message ?: "")
                completion.invoke(false, getAWSTokenError)
                return@getAWSToken
            }

            // Builds the URL from the SDK's block server preference with path `service_oauth/`.
            // `encodedQuery` inserts the values as given, so blockId `b1`, token `t` and uuid `u`
            // give `?blockId=b1&token=Bearer%20t&uuid=u`; `getUuid()` returns null when
            // uninitialized and is then written as the text `null`.
            val intent = CustomTabsIntent.Builder().build()
            val uri = Uri.parse(ERPrefs.blockServer.value).buildUpon().path("service_oauth/")
                .encodedQuery("blockId=${blockId}&token=Bearer%20${accessToken}&uuid=${getUuid()}").build()
            intent.launchUrl(context, uri)
            // Success means the Custom Tab was launched, not that the user finished
            // authenticating.
            completion.invoke(true, null)
        }
    }

    /**
     * Regardless of whether it succeeded or failed, complete() is always called.
     *
     * @param[blockId] Piece ID
     * @see [com.obdanex.sdk.ersdk.ERSDK.deleteClientAuth]
     */
    fun stopAuthenticationSession(blockId: String, completion: (Boolean, ERError?) -> Unit) {
        // Same check, refresh and error-mapping sequence as `removeMyIiidea`, ending in
        // `deleteClientAuth` for the given block ID.
        val sdk = erSdk
        if ( sdk == null) {
            Timber.e("not initialized")
            completion.invoke(false, null)
            return
        }

        getAWSToken() { getAWSTokenResult, getAWSTokenError ->
            if (!getAWSTokenResult) {
                Timber.e("updateAWSToken failed. reason: %s", getAWSTokenError?.message ?: "")
                completion.invoke(false, null)
                return@getAWSToken
            }

            sdk.deleteClientAuth(blockId) {error ->
                if (error == null) {
                    completion.invoke(true, null)
                } else {
                    completion.invoke(false, error)
                }
            }
        }
    }

    /**
     * Regardless of whether it succeeded or failed, complete() is always called.
     *
     * @param[completion] ((Boolean, ERError?) -> Unit)
     * @see [com.obdanex.sdk.ersdk.ERSDK.forcedDownloadApplet]
     */
    fun forcedDownloadApplet(completion: (Boolean, ERError?) -> Unit) {
        // Refreshes tokens, then reads the pre-installed applet IDs from the CSV through
        // `PreInAppletModel` using the stored application context, and hands them to the internal
        // overload.
        if (erSdk == null) {
            Timber.e("not initialized")
            completion.invoke(false, null)
            return
        }

        getAWSToken() { getAWSTokenResult, getAWSTokenError ->
            if (!getAWSTokenResult) {
                Timber.e("updateAWSToken failed. reason: %s", getAWSTokenError?.message ?: "")
                completion.invoke(false, null)
                return@getAWSToken
            }

            val csvFile = PreInAppletModel()
            csvFile.readCsv(context)
            val preInAppletList = csvFile.list
            // The overload's result and error pass straight through to the caller.
            forcedDownloadApplet(preInAppletList, completion = { result, error ->
                if ( result ) {
                    completion.invoke(true, null)
                } else {
                    completion.invoke(false, error)
                }
            })
        }
    }

    /**
     * @param[appletIdList] List of forced download applets specified by strings
     * @param[completion] ((Boolean, ERError?) -> Unit)
     * @see [com.obdanex.sdk.ersdk.ERSDK.forcedDownloadApplet]
     */
    internal fun forcedDownloadApplet(appletIdList: List<String>, completion: (Boolean, ERError?) -> Unit) {
        // Called directly by this object's public overload after a token refresh; this overload
        // does no refresh of its own.
        val sdk = erSdk
        if ( sdk == null) {
            Timber.e("not initialized")
            completion.invoke(false, null)
            return
        }

        // An empty ID list counts as success and skips the SDK call entirely.
        if (appletIdList.isEmpty()) {
            Timber.d("No forced download applet")
            completion.invoke(true, null)
            return
        }

        // A null error from the SDK means the download request succeeded.
        sdk.forcedDownloadApplet(appletIdList) { error ->
            if (error == null) {
                completion.invoke(true, null)
            } else {
                completion.invoke(false, error)
            }
        }
    }

    /**
     * @return UUID | nil
     * @see [com.obdanex.sdk.ersdk.ERSDK.getUuid]
     */
    fun getUuid() : UUID? {
        // Returns null until `initialize` has run.
        val sdk = erSdk
        if ( sdk == null) {
            Timber.e("not initialized")
            return null
        }

        return sdk.getUuid()
    }

    /**
     * @return String | nil
     * @see [com.obdanex.sdk.ersdk.ERSDK.getVersion]
     */
    fun getVersion() : String? {
        // Returns null until `initialize` has run, like `getUuid`.
        val sdk = erSdk
        if ( sdk == null) {
            Timber.e("not initialized")
            return null
        }

        return sdk.getVersion()
    }

    /*
    Regardless of whether it succeeded or failed, complete() is always called.
    @param[imageUrl] Image URL
    @param[completion] ((Bitmap?, String?, ERError?) -> Unit)
    @see [com.obdanex.sdk.ersdk.ERSDK.getImage]
    */
    fun getImage(imageUrl: String, completion:(Bitmap?, String?, ERError?) -> Unit) {
        // When uninitialized, all three values come back null, so callers must treat a null bitmap
        // with a null error as failure.
        val sdk = erSdk
        if ( sdk == null) {
            Timber.e("not initialized")
            completion.invoke(null, null, null)
            return
        }

        sdk.getImage(imageUrl) { bitmap, filePath, erError ->
            completion.invoke(bitmap, filePath, erError)
        }
    }

    /**
     * Posts a high-importance notification with the app name as title and the execute-error string
     * as text; `endApplet` calls it when a watch-trigger run is canceled.
     */
    fun iiideaExeFailed() {
        val wtSystemService = WatchAppApplication.app
        val builderId = "id"
        val notificationManager = wtSystemService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created on every call; Android treats creating an existing channel ID
        // again as no new channel, so repeat calls reuse channel `id`.
        val notificationChannel = NotificationChannel(
            builderId,
            wtSystemService.getString(R.string.w770_app_name),
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationManager.createNotificationChannel(notificationChannel)
        val notificationText = wtSystemService.getString(R.string.iiidea_execute_error)
        val builder = NotificationCompat.Builder(
            wtSystemService,
            builderId
        ).setSmallIcon(R.mipmap.ic_notify)
            .setContentTitle(wtSystemService.getString(R.string.w770_app_name))
            .setContentText(notificationText)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(notificationText)
            )
        // The uptime in milliseconds, cut to `Int`, is used as the notification ID, so successive
        // failures get different IDs and show as separate notifications.
        notificationManager.notify(
            SystemClock.uptimeMillis().toInt(),
            builder.build()
        )
    }

    /**
     * Starts loading applets only when `initialize` reports a logged-in user; otherwise nothing
     * more happens.
     */
    fun initsdk(activity: Activity) {
        initialize(activity,
            complete = { result ->
                if ( result ) {
                    /*****************************************************************************************************/
                    // SDK開始
                    /*****************************************************************************************************/
                    startSDK()
                }
            }
        )
    }

    /**
     * A null list, from an uninitialized SDK, a failed refresh or an SDK error, ends the call
     * quietly and leaves the stored lists as they were.
     */
    fun startSDK() {
        getMyApplets(completion = { appList, error ->
            if ( appList == null ) {
                return@getMyApplets
            }

            iiideaFilteredList(appList)
        })
    }

    /**
     * Sorts applets by executor type into trigger, notify and automation lists, and records which
     * activated trigger applets use the crown or button. The two trigger IDs are cleared first so
     * an applet that is no longer active does not stay selected.
     */
    fun iiideaFilteredList(iiideaList: List<ERApplet>) {
        // 初期化
        WatchAppApplication.ButtonTriggerActive = null
        WatchAppApplication.CrownTriggerActive = null

        var triggerList = ArrayList<ERApplet>()
        var notifyList = ArrayList<ERApplet>()
        var automationList = ArrayList<ERApplet>()
        // A mutable copy, so pre-installed applets can be removed without changing the caller's
        // list.
        var tempList = iiideaList.toMutableList()

        // Applies only when the stored Obdanex user ID differs from the most recent login account.
        // Pre-installed applets then go first in each category, in CSV order, and the loop below
        // sorts the rest in server order.
        if ( SharedPrefs.getObdanexAcountUserId(context) != SharedPrefs.getRecentLoginAccount(context) )
        {
            Logger.d("[プリイン]　ソート実行")

            val preInAppletModel = PreInAppletModel()
            preInAppletModel.readCsv(context)
            val forcedDownloadApplets = preInAppletModel.list

            // プリインiiideaを取得
            for ( forcedDownloadApplet in forcedDownloadApplets ) {
                Logger.d("[プリイン]初回ログイン　プリインアイデアソートID：　" + forcedDownloadApplet)

                // Each CSV ID is compared with the full input list, so an ID listed twice in the
                // CSV adds that applet twice; the second `remove` then finds nothing.
                for ( iiidea in iiideaList ) {
                    if ( forcedDownloadApplet == iiidea.id )
                    {
                        // プリインのID一致（強制ダウンロード対象アプレット）
                        // 処理分岐用のメタデータを取得
                        var triggerBlockMeta = iiidea.triggerBlockMetadata
                        // メタデータからexecutorを取得
                        var exec = triggerBlockMeta.executor
                        // "Executor"から処理分岐用の値を取得
                        val execType = ObdanexCommon.getExecuteType(exec)

                        // 0: notification, 1: watch trigger, 2: automation
                        when (execType) {
                            1 -> triggerList.add(iiidea)
                            2 -> automationList.add(iiidea)
                            0 -> notifyList.add(iiidea)
                            else -> continue
                        }
                        // Reached only for types 0, 1 and 2; for any other type, `continue` moves
                        // to the next applet and leaves it in `tempList`, where the loop below
                        // ignores it too. Applets placed here are not checked for activation, so
                        // they never set the crown or button trigger IDs.
                        tempList.remove(iiidea)
                    }
                }
            }
        }
        else
        {
            // Here every applet stays in `tempList` and is sorted in server order by the loop
            // below.
            Logger.d("[プリイン]初回ログイン完了　ソートなし")
        }

        // プリインリスト以外のiiideaソート
        for ((i, iiidea) in tempList.withIndex()) {
            // 処理分岐用のメタデータを取得
            var triggerBlockMeta = iiidea.triggerBlockMetadata
            // メタデータからexecutorを取得
            var exec = triggerBlockMeta.executor
            // "Executor"から処理分岐用の値を取得
            val execType = ObdanexCommon.getExecuteType(exec)

            // 0: notification, 1: watch trigger, 2: automation
            when (execType) {
                // For an activated trigger applet, the user prefs are used when present and the
                // default prefs otherwise. If several activated applets set the same flag, the
                // last one in `tempList` order wins, because each match overwrites the stored ID.
                1 -> {
                    triggerList.add(iiidea)
                    // アクティベートされているか
                    if (iiidea.isActivated()) {
                        Logger.d("Iiidea Execute!" + iiidea.getApplet().title[Locale.getDefault()])
                        // 設定ありならユーザ設定値が取れる
                        var triggerPrefs = iiidea.triggerBlockUserPref
                        if (triggerPrefs == null) {
                            // ユーザ設定が取れなければ初期値をセット
                            triggerPrefs = iiidea.triggerBlockDefaultPref
                        }
                        // リングステッチャー有効のiiideaをセット
                        if (triggerPrefs.getBoolean("isCrownTrigger") == true) {
                            WatchAppApplication.CrownTriggerActive = iiidea.id
                        }

                        // ボタン有効のiiideaをセット
                        if (triggerPrefs.getBoolean("isButtonTrigger") == true) {
                            WatchAppApplication.ButtonTriggerActive = iiidea.id
                        }
                    }
                }
                // The index `i` is used only in this log line.
                2 -> {
                    Logger.d("Iiidea ExecutorNo." + i + "： 【" + iiidea.id + "】 " + iiidea.triggerBlockMetadata.executor)
                    automationList.add(iiidea)
                }
                // Notification applets are only listed and logged; unlike trigger applets, they
                // set no shared state.
                0 -> {
                    notifyList.add(iiidea)
                    // アクティベートされているか
                    if (iiidea.isActivated()) {
                        Logger.d("Iiidea Execute!" + iiidea.getApplet().title[Locale.getDefault()])
                    }
                }
                else -> {
                }
            }
        }

        // All three lists are replaced together at the end, so readers never see a half-sorted set
        // from this method.
        WatchAppApplication.triggerList = triggerList
        WatchAppApplication.notifyList = notifyList
        WatchAppApplication.automationList = automationList
    }

    /*
    * Called when an iiidea starts. A started applet without an error
    * is marked as running.
    */
    override fun startApplet(applet: ERApplet?, error: ERError?) {

        // A missing applet or any start error leaves the running state untouched.
        if (applet == null || error != null) {
            return
        }

        WatchAppApplication.setIiideaRunning(applet.getId())

    }

    /*
    * Called when an iiidea ends. For the watch trigger executor, a
    * canceled run is notified as a failure, otherwise the end of the
    * hand action is sent to the watch. The applet is then no longer
    * marked as running.
    */
    override fun endApplet(applet: ERApplet?, error: ERError?, reachBlock: ReachBlock?, output: Map<String, Any>?) {
        // With no applet there is no ID to clear, so the call returns before any watch command.
        if (applet == null) return

        // WATCH専用トリガーか
        if  ( applet.triggerBlockMetadata.executor == "W770WatchTriggerExecutor" ) {
            Logger.d("Iiidea Execute!" + applet.getApplet().title[Locale.getDefault()])

            // Any error sends the `cpc201` command to the watch, but only the canceled error code
            // also posts the failure notification.
            if ( error != null ) {
                if ( error.getERErrorCode() == ERError.ERErrorCode.ER_ERROR_CODE_APPLET_CANCELED ) {
                    Logger.d("ERROR - ■■■キャンセル終了処理を受け取りました■■■"+ error.toString()+".")
                    // Obdanex(IIIdea)実行失敗通知
                    iiideaExeFailed()
                }

                // 自動計測に戻す
                BleGattClientCentral.getInstance(context).writeMTSS(CmdMTSS.cpc201(0xFFFFFFFF, 2, 0x23, 0, 255));
            }
            else {
                Logger.d("RECEIVED - AppletListener endApplet.")
                // The flag is read and reset under `WatchAppApplication.lock`, so this
                // check-and-clear cannot interleave with other code holding the same lock. A set
                // flag suppresses exactly one `cpc0A` write and is then cleared; otherwise `cpc0A`
                // is written.
                synchronized (WatchAppApplication.lock) {
                    if ( !BleGattClientCentral.isExecutedRiiverHandAction ) {
                        BleGattClientCentral.getInstance(context).writeMTSS(CmdMTSS.cpc0A(40, 3, 0, 0, 0, 0))
                    }
                    else {
                        BleGattClientCentral.isExecutedRiiverHandAction = false
                    }
                }

                Logger.d("SENDING CMD - CPC_0A Riiiverアクション終了")
                Logger.d("END - TEST_CASE_4.1.26")
                Logger.d("=[W770 Obdanex END]==============================================")
            }
        }
        // Runs for every non-null applet, whatever its executor or error, so the running mark set
        // in `startApplet` is always cleared.
        WatchAppApplication.clrIiideaRunning(applet.getId())
    }

    /**
     * List updates from the SDK are only logged; the stored lists change only through
     * `iiideaFilteredList`.
     */
    override fun didUpdateAppletList(applets: MutableList<ERApplet>?, errors: MutableMap<String, ERError>?) {
        Timber.d("didUpdateAppletList")
    }

    /**
     * SDK Compatibility Specification
     * Before operating SDK, call webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
     * @param[webView] Web view for displaying the news content
     */
    fun showNews(webView: WebView) {
        // Does nothing except log when uninitialized; the caller gets no signal.
        val sdk = erSdk
        if (sdk == null) {
            Timber.e("not initialized")
            return
        }

        sdk.showNews(webView, ObdanexSDKConfig.getDeviceIdList())
    }

    /**
     * Regardless of whether it succeeded or failed, complete() is always called.
     * @param[completion] Callback
     * Check the existence of unread news
     */
    fun isUnreadNews(completion: (Boolean, ERError?) -> Unit) {
        // When uninitialized this reports `(false, null)`, the same as having no unread news.
        val sdk = erSdk
        if (sdk == null) {
            Timber.e("not initialized")
            completion.invoke(false, null)
            return
        }

        sdk.isUnreadNews {
                isUnreadNews, eRError -> completion.invoke(isUnreadNews, eRError)
        }
    }
}
