/*
 * Shows the settings screen for one applet, whose id comes from the launching intent. The screen
 * embeds the SDK's ERPreferencesView, a WebView that loads local preference pages, inside the
 * binding's webPreference container. onCreate looks the applet up in the shared applet list; if it
 * is missing, onCreate initializes the SDK, refetches and filters the list, then builds the view.
 * Later onResume calls and granted permissions reload that view. The view calls back through the
 * two listener interfaces to ask for permissions or authentication, which become runtime requests,
 * settings screens or SDK auth sessions. Deleting goes through the SDK, then prunes the shared
 * lists in WatchAppApplication. The companion copies the bundled "preferences" asset tree into the
 * app data directory, where the view's file URL points.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.obdanex.sdk.ersdk.ERApplet
import com.obdanex.sdk.ersdk.preferences.ERPreferencesView
import com.obdanex.sdk.ersdk.preferences.ERPreferencesViewListener
import com.obdanex.sdk.ersdk.preferences.ERPreferencesViewPermissionListener

import java.io.File
import java.io.FileOutputStream
import java.net.URL

import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.activity.BaseActivity
import jp.co.norvazo.cal.w770riiiver.databinding.ActivityObdanexIiideaInfoBinding
import jp.co.norvazo.cal.w770riiiver.obdanex.ided.ObdanexIDedAppNotifyListActivity
import jp.co.norvazo.cal.w770riiiver.obdanex.util.ObdanexCommon
import jp.co.norvazo.cal.w770riiiver.util.Logger

import timber.log.Timber

/**
 * Implements both SDK listener interfaces so the ERPreferencesView built in initPreferencesView
 * can route its callbacks to the overrides below.
 */
class ObdanexIiideaInfoActivity : BaseActivity(), ERPreferencesViewListener,
    ERPreferencesViewPermissionListener {

    private lateinit var binding: ActivityObdanexIiideaInfoBinding
    /**
     * Read from the "id" extra; calling toString() on a missing extra gives the text "null", which
     * matches no applet, so the lookups return null rather than crashing here.
     */
    lateinit var appletId: String
    /**
     * Width and height are captured on ACTION_DOWN so that ACTION_UP can test whether the finger
     * is still inside the back button.
     */
    private var headerWidth = 0
    private var headerHeight = 0

    /**
     * Assigned only by initPreferencesView; reloadPreferences checks isInitialized before touching
     * it.
     */
    private lateinit var preferencesView: ERPreferencesView

    /**
     * Set in onCreate so that the onResume that follows creation skips a reload of the view that
     * was just built.
     */
    private var isOnCreateRun = false

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    var PERMISSION_CODE = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityObdanexIiideaInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        isOnCreateRun = true

        appletId = intent.getStringExtra("id").toString()
        // The id is also stored in shared state so that the asynchronous SDK callback below can
        // look the applet up by WatchAppApplication.hozon.
        WatchAppApplication.hozon = appletId

        val applet = ObdanexTriggerUtil.getApplet(appletId)
        // A null result means the applet is not in the shared list yet, so the list is fetched
        // through the SDK before the view can be built.
        if (applet == null) {
            ObdanexSDKManager.initialize(this) { isSuccess ->
                if (!isSuccess) {
                    Logger.d("未ログイン")
                    // When initialization fails, nothing is built and the screen stays without a
                    // preferences view until reloadPreferences tries again.
                    return@initialize
                }


                Logger.d("ログイン済み")
                ObdanexSDKManager.getMyApplets { applets, _ ->
                    if (applets != null) {
                        // The fetched list replaces the shared one and is then filtered, and the
                        // applet is searched again; if it is still absent, no view is created.
                        WatchAppApplication.applets = applets
                        if (WatchAppApplication.applets != null) {
                            ObdanexSDKManager.iiideaFilteredList(WatchAppApplication.applets!!)
                        }
                        val applet = ObdanexTriggerUtil.getApplet(WatchAppApplication.hozon)
                        if (applet != null) {
                            initPreferencesView(applet)
                        }
                    }
                }
            }
        } else {
            initPreferencesView(applet)
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume in")

        // The listener is reinstalled on every resume. Returning false leaves the event
        // unconsumed, and the button image switches between on and off states as the touch
        // changes.
        binding.obdanexHeaderBack.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    headerWidth = binding.obdanexHeaderBack.width
                    headerHeight = binding.obdanexHeaderBack.height
                    binding.obdanexHeaderBack.setImageResource(R.mipmap.navigation_white_back_on_btn)
                }
                MotionEvent.ACTION_UP -> {
                    // 指がボタンの範囲内で離された場合のみ画面を閉じる
                    if (event.x > 0 && event.x < headerWidth && event.y > 0 && event.y < headerHeight) {
                        finish()
                        overridePendingTransition(
                            R.anim.activity_obdanex_close_enter_animator,
                            R.anim.activity_obdanex_close_exit_animator
                        )
                    } else {
                        binding.obdanexHeaderBack.setImageResource(R.mipmap.navigation_white_back_off_btn)
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    binding.obdanexHeaderBack.setImageResource(R.mipmap.navigation_white_back_off_btn)
                }
            }
            false
        }

        // Records this class name as the current sub-activity in shared application state each
        // time the screen resumes.
        WatchAppApplication.SubActivityName = ObdanexIiideaInfoActivity::class.java.name

        if (isOnCreateRun) {
            Timber.d("Ignore onResume which is called immediately.")
            isOnCreateRun = false
            return
        }

        // Reached on later resumes, for example after returning from a settings screen, so that
        // the view reflects newly granted permissions.
        reloadPreferences()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The system back key uses the open animations, while the header button uses the close
        // animations.
        overridePendingTransition(
            R.anim.activity_obdanex_open_enter_animator,
            R.anim.activity_obdanex_open_exit_animator
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        Timber.d("onRequestPermissionsResult in: requestCode=$requestCode permissions=$permissions grantResults=$grantResults")

        if (requestCode == PERMISSION_CODE) {
            // Only the first result is checked. For the location request on Android 10 and later,
            // background location is added first, so that grant decides whether the view reloads.
            if ((grantResults.isNotEmpty()) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                reloadPreferences()
            }
        }
    }

    /**
     * The four preference callbacks only log and change no state.
     */
    override fun updateTriggerPreferences(applet: ERApplet?) {
        Timber.d("updateTriggerPreferences in")
    }

    override fun updateServicePreferences(applet: ERApplet?) {
        Timber.d("updateServicePreferences in")
    }

    override fun updateActionPreferences(applet: ERApplet?) {
        Timber.d("updateActionPreferences in")
    }

    override fun closePreferences(applet: ERApplet?) {
        Timber.d("closePreferences in")
    }

    /**
     * Maps the type string sent by the view to a permission request or settings screen; unknown
     * types are only logged.
     */
    override fun requestPermissionScreen(permissionType: String?) {
        Timber.d("requestPermissionScreen in: permissionType =$permissionType")

        val permission = ArrayList<String>()
        when (permissionType) {
            "microphone" -> {
                permission.add(Manifest.permission.RECORD_AUDIO)
                requestPermission(permission)
            }
            "location" -> {
                // Background location is requested only from Android 10 (API 29) onward, and it is
                // listed ahead of fine location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    permission.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                }
                permission.add(Manifest.permission.ACCESS_FINE_LOCATION)

                // isLocationPermission opens location settings itself when everything is already
                // granted, so a request is made only when something is missing.
                if (!isLocationPermission(permission)) {
                    requestPermission(permission)
                }
            }
            "notification" -> {
                requestNotificationPermission()
            }
            "notificationAccess" -> {
                requestNotificationAccessPermission()
            }
            "calendar" -> {
                permission.add(Manifest.permission.READ_CALENDAR)
                requestPermission(permission)
            }
            else -> {
                Timber.e("permissionType Error: permissionType=$permissionType")
            }
        }
    }

    /**
     * A null blockId is ignored. The returned session is not used, and only an error is logged.
     */
    override fun requestAuthScreen(blockId: String?) {
        Timber.d("requestAuthScreen in: blockId=$blockId")

        blockId?.let {
            ObdanexSDKManager.showAuthenticationSession(this, it) { authenticationSession, error ->
                error?.let { Timber.e("error %s", it.message) }
            }
        }
    }

    override fun requestDeleteAuthScreen(blockId: String?) {
        Timber.d("requestDeleteAuthScreen in")

        blockId?.let {
            // If error is non-null, let logs it and the elvis branch is skipped. Without an error,
            // the view reloads only when the SDK reports the session gone.
            ObdanexSDKManager.stopAuthenticationSession(blockId) { gone, error ->
                error?.let { Timber.e("error %s", it.message) }
                    ?: run {
                        if (gone) reloadPreferences()
                    }
            }
        }
    }

    /**
     * Shows the system dialog only if a rationale is due for at least one permission. Otherwise,
     * which covers both a first request and a permanent denial, it opens this app's details page
     * in system settings.
     */
    private fun requestPermission(permissions: ArrayList<String>) {
        Timber.d("requestPermission in: permissions=$permissions")

        var shouldShowRequestPermissionRationale = false
        for (permission in permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                shouldShowRequestPermissionRationale = true
                break
            }
        }

        if (shouldShowRequestPermissionRationale) {
            requestPermissions(permissions.toTypedArray(), PERMISSION_CODE)
        } else {
            // Posting defers the settings launch until the current callback has returned.
            Handler().post {
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.let {
                    startActivity(it)
                }
            }
        }
    }

    /**
     * Returns false as soon as one permission is not granted. When all are granted, it also opens
     * the location source settings and returns true, which makes the caller skip the request.
     */
    private fun isLocationPermission(permissions: ArrayList<String>): Boolean {
        Timber.d("isLocationPermission in: permissions=$permissions")

        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }

        Handler().post {
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.let {
                startActivity(it)
            }
        }

        return true
    }

    private fun requestNotificationPermission() {
        // Nothing happens when notifications are already enabled; otherwise the app details
        // settings are opened instead of a runtime request.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.let {
                startActivity(it)
            }
        }
    }

    private fun requestNotificationAccessPermission() {
        // Asks first. Yes opens the notification listener settings, and No only dismisses the
        // dialog.
        AlertDialog.Builder(this)
            .setMessage(R.string.dialog_notificationAccess_msg)
            .setPositiveButton(R.string.yes) { _, _ ->
                Handler().post {
                    Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }.let {
                        startActivity(it)
                    }
                }
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    private fun reloadPreferences() {
        Timber.d("reloadPreferences in")

        // Covers the case where no view exists yet, for example when the asynchronous fetch in
        // onCreate has not found the applet. It returns quietly if the applet is still absent.
        if (!::preferencesView.isInitialized) {
            // PreferencesViewが未作成の場合はここで作成する
            WatchAppApplication.hozon = appletId

            val applet = ObdanexTriggerUtil.getApplet(appletId) ?: return

            initPreferencesView(applet)
        }

        // The view is reloaded inside the token callback whether or not an error is reported,
        // because neither argument is checked.
        ObdanexSDKManager.getAWSToken { s, error ->
            preferencesView.reloadPreferences()
        }
    }

    private fun filter() {
        // Opens the Gmail notification detail screen with no extra or custom transition.
        val intent = Intent(this, ObdanexNotificationDetailGMailActivity::class.java)
        startActivity(intent)
    }

    /**
     * iiideaを削除する
     */
    private fun deleteIiidea() {
        val applet = ObdanexTriggerUtil.getApplet(appletId)
        // Uses the user preference when present, else the default; the !! throws if the applet is
        // not found or both preferences are null.
        val metaData = (applet?.triggerBlockUserPref ?: applet?.triggerBlockDefaultPref)!!

        // The general delete message is used when isNull reports either trigger key; only when
        // both keys are set does the dialog show the trigger-specific message.
        val msg = if (metaData.isNull("isButtonTrigger") || metaData.isNull("isCrownTrigger")) {
            resources.getString(R.string.iiidea_dialog_delete_msg)
        } else {
            resources.getString(R.string.iiidea_dialog_delete_trigger_msg)
        }

        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(R.string.iiidea_dialog_delete_title)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(R.string.delete,
                DialogInterface.OnClickListener { dialog, whichButton ->
                    val meta = if (applet == null || applet.triggerBlockUserPref == null)
                        applet?.triggerBlockDefaultPref else applet.triggerBlockUserPref
                    // With both keys set, each flag that is true causes a deactivate call and is
                    // cleared. For example, button true and crown false gives one deactivate, the
                    // button flag set to false, then removal.
                    if(!meta!!.isNull("isButtonTrigger") && !meta!!.isNull("isCrownTrigger")) {
                        if (meta.getBoolean("isButtonTrigger")) {
                            ObdanexSDKManager.deactivate(applet!!) { success, error ->
                                if (!success) {
                                    Logger.d("deactivate failed")
                                }
                            }
                            // The result of put is stored back as the applet's user preference, so
                            // the cleared flag stays on the applet object.
                            applet.triggerBlockUserPref = meta.put("isButtonTrigger", false)
                        }
                        if (meta.getBoolean("isCrownTrigger")) {
                            ObdanexSDKManager.deactivate(applet!!) { success, error ->
                                if (!success) {
                                    Logger.d("deactivate failed")
                                }
                            }
                            applet.triggerBlockUserPref = meta.put("isCrownTrigger", false)
                        }
                        // Removal is requested right after the deactivate calls without waiting
                        // for their callbacks; a deactivate failure is only logged.
                        ObdanexSDKManager.removeMyIiidea(applet!!) { success, error ->
                            if (!success) {
                                Logger.d("error" + error)
                            } else {
                                // On success the applet is removed from the shared applet list by
                                // its position, then from its category list, and the screen closes
                                // with the slide-close animation.
                                WatchAppApplication.applets.removeAt(
                                    ObdanexTriggerUtil.getAppletsPosition(
                                        appletId
                                    )
                                )
                                searchDeleteApplet(applet.triggerBlockMetadata.executor)
                                finish()
                                overridePendingTransition(
                                    R.anim.slide_in_close_animator,
                                    R.anim.slide_out_close_animator
                                )
                            }
                        }
                    } else {
                        // Without both trigger keys, deactivate is called once unconditionally
                        // before removal.
                        ObdanexSDKManager.deactivate(applet!!) { success, error ->
                            if (!success) {
                                Logger.d("deactivate failed")
                            }
                        }
                        ObdanexSDKManager.removeMyIiidea(applet!!) { success, error ->
                            if (!success) {
                                Logger.d("error"+error)
                            } else {
                                WatchAppApplication.applets.removeAt(ObdanexTriggerUtil.getAppletsPosition(appletId))
                                searchDeleteApplet(applet.triggerBlockMetadata.executor)
                                finish()
                                overridePendingTransition(R.anim.slide_in_close_animator,R.anim.slide_out_close_animator)
                            }
                        }
                    }
                })
            .setNegativeButton(R.string.cancel,
                DialogInterface.OnClickListener { dialog, whichButton ->
                })
            .show()
    }

    /**
     * アプレット情報画面に遷移する
     */
    private fun showAppletInfo() {
        Timber.d("showAppletInfo in")

        // Opens the piece info screen with the same applet id and the open animations.
        val intent = Intent(this, ObdanexPieceInfoActivity::class.java)
        intent.putExtra("id", appletId)
        startActivity(intent)
        overridePendingTransition(
            R.anim.activity_obdanex_open_enter_animator,
            R.anim.activity_obdanex_open_exit_animator
        )
    }

    /**
     * The execute type from ObdanexCommon picks the shared list: 0 is notify, 1 is trigger and 2
     * is automation. Other values, and ids not found (position -1), leave every list unchanged.
     */
    internal fun searchDeleteApplet(executor: String) {
        val executeType: Int = ObdanexCommon.getExecuteType(executor)

        when (executeType) {
            0 -> {
                val position = getNotifyPosition(appletId)
                if (position != -1) {
                    WatchAppApplication.notifyList.removeAt(position)
                }
            }

            1 -> {
                val position = getTriggerPosition(appletId)
                if (position != -1) {
                    WatchAppApplication.triggerList.removeAt(position)
                }
            }

            2 -> {
                val position = getAutomationPosition(appletId)
                if (position != -1) {
                    WatchAppApplication.automationList.removeAt(position)
                }
            }

            else -> {
            }
        }
    }

    /**
     * Linear scan returning the first index whose id matches, or -1 when the list is null or has
     * no match. The return inside the inline forEachIndexed lambda exits this function.
     */
    private fun getNotifyPosition(appletId: String): Int {
        if (WatchAppApplication.notifyList == null) {
            return -1
        }

        WatchAppApplication.notifyList.forEachIndexed { index, applet ->
            if (applet.id == appletId) {
                return index
            }
        }
        return -1
    }

    /**
     * Same scan as getNotifyPosition, over the trigger list.
     */
    private fun getTriggerPosition(appletId: String): Int {
        if (WatchAppApplication.triggerList == null) {
            return -1
        }

        WatchAppApplication.triggerList.forEachIndexed { index, applet ->
            if (applet.id == appletId) {
                return index
            }
        }
        return -1
    }

    /**
     * Same scan as getNotifyPosition, over the automation list.
     */
    private fun getAutomationPosition(appletId: String): Int {
        if (WatchAppApplication.automationList == null) {
            return -1
        }

        WatchAppApplication.automationList.forEachIndexed { index, applet ->
            if (applet.id == appletId) {
                return index
            }
        }
        return -1
    }

    internal fun initPreferencesView(applet: ERApplet) {
        val context = this
        // also stores the new view in the field, so reloadPreferences and later callbacks use the
        // view built here.
        val preferencesView = ERPreferencesView(context)
            .also {
                this.preferencesView = it
            }

        // PreferencesViewのWebViewでローカルファイルを読み込めるようにする
        preferencesView.settings.allowFileAccess = true

        val url = URL("file://${getRootPath(context)}$root")
        preferencesView.loadPreferences(applet, url)
        // Routes the view's preference and permission callbacks to this activity.
        preferencesView.preferencesListener = this
        preferencesView.permissionListener = this
        preferencesView.setBackgroundColor(Color.TRANSPARENT)
        val linearLayout = binding.webPreference
        // Each call adds another view to the container; existing children are not removed.
        linearLayout.addView(preferencesView)

        // Only five executor names get a filter button, each opening its own detail screen, and
        // only the IDed app list receives the applet id. Every other executor hides the button.
        var filterButtonSetFlg = false
        // 特殊対応
        when(applet.triggerBlockMetadata.executor){
            "W770ReceiveGmailTriggerExecutor" -> {
                filterButtonSetFlg = true
                binding.iiideaFilter.setOnClickListener {
                    val intent = Intent(this, ObdanexNotificationDetailGMailActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(
                        R.anim.activity_obdanex_open_enter_animator,
                        R.anim.activity_obdanex_open_exit_animator
                    )
                }
            }
            "W770ReceiveMailTriggerExecutor" -> {
                filterButtonSetFlg = true
                binding.iiideaFilter.setOnClickListener {
                    val intent = Intent(this, ObdanexNotificationDetailMailActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(
                        R.anim.activity_obdanex_open_enter_animator,
                        R.anim.activity_obdanex_open_exit_animator
                    )
                }
            }
            "W770ReceiveSMSTriggerExecutor" -> {
                filterButtonSetFlg = true
                binding.iiideaFilter.setOnClickListener {
                    val intent = Intent(this, ObdanexNotificationDetailSmsActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(
                        R.anim.activity_obdanex_open_enter_animator,
                        R.anim.activity_obdanex_open_exit_animator
                    )
                }
            }
            "W770IncomingCallTriggerExecutor" -> {
                filterButtonSetFlg = true
                binding.iiideaFilter.setOnClickListener {
                    val intent = Intent(this, ObdanexNotificationDetailTelActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(
                        R.anim.activity_obdanex_open_enter_animator,
                        R.anim.activity_obdanex_open_exit_animator
                    )
                }
            }
            "W770IDedAppNotifyTriggerExecutor2" -> {
                filterButtonSetFlg = true
                binding.iiideaFilter.setOnClickListener {
                    val intent = Intent(this, ObdanexIDedAppNotifyListActivity::class.java)
                    intent.putExtra("id", appletId)
                    startActivity(intent)
                    overridePendingTransition(
                        R.anim.activity_obdanex_open_enter_animator,
                        R.anim.activity_obdanex_open_exit_animator
                    )
                }
            }
        }

        if(!filterButtonSetFlg) {
            binding.iiideaFilter.visibility = View.GONE
        }

        // Delete and piece info handlers are bound only once a view has been built, so they do
        // nothing until an applet is found.
        binding.iiideaDelete.setOnClickListener {
            deleteIiidea()
        }

        binding.pieceInfo.setOnClickListener {
            showAppletInfo()
        }
    }

    companion object {

        /**
         * Asset folder name, also used as the path segment under the app data directory and in the
         * view's URL.
         */
        private var root = "preferences"
        private var isFirst = true

        /**
         * 初期化処理
         *
         * @param context
         */
        fun initialize(context: Context) {
            Timber.d("initialize in: context=$context")

            val filePaths = getAssetFilePaths(context, root)
            copyAssetFiles(context, filePaths)
        }

        /**
         * Recursive walk. Names containing a dot count as files, and any other name is walked
         * again as a subdirectory; for example "index.html" becomes "preferences/index.html".
         */
        private fun getAssetFilePaths(context: Context, assetDirectory: String): ArrayList<String> {
            Timber.d("getAssetFilePaths in: context=$context assetDirectory=$assetDirectory")

            val filePaths = ArrayList<String>() // アセットフォルダ以下のすべてのファイルパスを保持するリスト
            val fileNames = context.assets.list(assetDirectory)

            if (fileNames != null) {
                for (fileName in fileNames) {
                    // The escaped pattern matches a literal dot anywhere in the name.
                    val regex = Regex("\\.")
                    if (regex.containsMatchIn(fileName)) {
                        // ファイルの場合
                        filePaths.add(assetDirectory + File.separator + fileName)
                    } else {
                        //   ディレクトリの場合
                        filePaths.addAll(getAssetFilePaths(context, assetDirectory + File.separator + fileName))
                    }
                }
            }
            return filePaths
        }

        private fun copyAssetFiles(context: Context, filePaths: ArrayList<String>) {
            Timber.d("copyAssetFiles in: context=$context filePaths=$filePaths")

            for (assetFilePath in filePaths) {
                // アセットからファイルを読み込む
                val srcFilePath = getRootPath(context) + assetFilePath

                val srcFile = File(srcFilePath)
                val destFolder = File(srcFile.parent)
                // mkdirs also returns false when the folder already exists, so this only logs a
                // warning and the copy goes ahead.
                if (!destFolder.mkdirs()) {
                    Timber.w("mkdirs failure. already $destFolder")
                }

                // append=false overwrites any earlier copy, and use closes both streams even if
                // copying throws.
                context.assets.open(assetFilePath).use { `is` ->
                    FileOutputStream(srcFile, false).use { os ->
                        `is`.copyTo(os)
                    }
                }
            }
        }

        private fun getRootPath(context: Context): String {
            Timber.d("getRootPath in: context=$context")

            // Uses the parent of filesDir, the app data directory, rather than filesDir itself.
            return context.filesDir.parent + File.separator
        }

        /**
         * Keyboard-resize state. The lateinit fields and activity must be set before
         * possiblyResizeChildOfContent runs, or property access and activity!! throw.
         */
        private var activity: Activity? = null

        private var usableHeightPrevious = 0
        private lateinit var frameLayoutParams: FrameLayout.LayoutParams
        private lateinit var mChildOfContent: View
        private var contentHeight = 0

        /**
         * キーボードの表示状態に合わせてコンテンツの高さを調整する
         */
        private fun possiblyResizeChildOfContent() {
            Timber.d("possiblyResizeChildOfContent in")

            val usableHeightNow = computeUsableHeight()
            if (usableHeightNow != usableHeightPrevious) {
                val usableHeightSansKeyboard = mChildOfContent.rootView.height
                val heightDifference = usableHeightSansKeyboard - usableHeightNow

                if (heightDifference > usableHeightSansKeyboard / 4) {
                    // keyboard probably just became visible
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + getStatusBarHeight(activity!!) + getNavigationBarHeight(activity!!)
                } else {
                    // keyboard probably just became hidden
                    frameLayoutParams.height = contentHeight
                }
                mChildOfContent.requestLayout()
                usableHeightPrevious = usableHeightNow
            }
        }

        private fun getStatusBarHeight(activity: Activity): Int {
            Timber.d("getStatusBarHeight in: activity=$activity")

            // The top edge of the window's visible frame is taken as the status bar height.
            val r = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(r)
            val statusBarHeight = r.top
            return statusBarHeight
        }

        @SuppressLint("InternalInsetResource", "DiscouragedApi")
        private fun getNavigationBarHeight(context: Context): Int {
            Timber.d("getNavigationBarHeight in: context=$context")

            var result = 0
            val hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey()
            val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)

            if (!hasMenuKey && !hasBackKey) {
                // The device has a navigation bar
                val resources = context.resources

                val orientation = resources.configuration.orientation
                val resourceId: Int
                if (isTablet(context)) {
                    resourceId = resources.getIdentifier(
                        if (orientation == Configuration.ORIENTATION_PORTRAIT)
                            "navigation_bar_height" else "navigation_bar_height_landscape", "dimen", "android"
                    )
                } else {
                    resourceId = resources.getIdentifier(
                        if (orientation == Configuration.ORIENTATION_PORTRAIT)
                            "navigation_bar_height" else "navigation_bar_width", "dimen", "android"
                    )
                }

                if (resourceId > 0) {
                    result = resources.getDimensionPixelSize(resourceId)
                }
            }

            return result
        }

        private fun isTablet(context: Context): Boolean {
            Timber.d("isTablet in: context=$context")

            // Large and extra-large screen size classes count as tablets.
            return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }

        /**
         * 表示可能な領域の高さを返す
         *
         * @return
         */
        private fun computeUsableHeight(): Int {
            Timber.d("computeUsableHeight in")

            val r = Rect()
            mChildOfContent.getWindowVisibleDisplayFrame(r)

            return r.bottom - r.top
        }
    }
}
