/*
 * Main screen that loads the user's applets, sorts them into notification, button, crown and
 * automation lists held on WatchAppApplication, and opens a list screen for each group. onResume
 * blocks button taps, registers a BLE write listener and checks notification-listener access. It
 * then runs initLoadFunc, which fetches the account profile when no usable user id is stored and
 * then calls loadIiidea. loadIiidea takes one of three paths, chosen by the per-user preinstall
 * flag and WatchAppApplication.isfirstExecute: a first forced download, a full reload of the group
 * lists, or a plain redraw. State is shared through SharedPrefs flags, some keyed by user id, and
 * static fields on WatchAppApplication. Buttons are reopened by enabledBtn, which runs after a
 * reload or redraw and from the ring's fade-out listeners, and the ring is stopped through
 * crownHandler.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.obdanex.sdk.ersdk.ERApplet
import com.obdanex.sdk.ersdk.ERError
import com.obdanex.user.ERUserManager

import java.util.Locale

import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.activity.BaseActivity
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral
import jp.co.norvazo.cal.w770riiiver.databinding.ActivityObdanexMainBinding
import jp.co.norvazo.cal.w770riiiver.databinding.LayoutObdanexTriggerAutomationBinding
import jp.co.norvazo.cal.w770riiiver.databinding.LayoutObdanexTriggerButtonBinding
import jp.co.norvazo.cal.w770riiiver.databinding.LayoutObdanexTriggerCrownBinding
import jp.co.norvazo.cal.w770riiiver.databinding.LayoutObdanexTriggerNotificationBinding
import jp.co.norvazo.cal.w770riiiver.model.AppletDataModel
import jp.co.norvazo.cal.w770riiiver.model.PreInAppletModel
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.AppletState
import jp.co.norvazo.cal.w770riiiver.obdanex.util.ObdanexCommon
import jp.co.norvazo.cal.w770riiiver.service.WatchAppNotificationListenerService
import jp.co.norvazo.cal.w770riiiver.util.Common
import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView
import jp.co.norvazo.cal.w770riiiver.webapi.WebApiGetApplet

// メイン画面
class ObdanexMainActivity : BaseActivity() , View.OnClickListener {
    private lateinit var binding: ActivityObdanexMainBinding
    private lateinit var bindingAutomation : LayoutObdanexTriggerAutomationBinding
    lateinit var bindingButton: LayoutObdanexTriggerButtonBinding
    lateinit var bindingCrown: LayoutObdanexTriggerCrownBinding
    private lateinit var bindingNotification: LayoutObdanexTriggerNotificationBinding

    /**
     * Gate for screen changes. The touch listeners installed by enabledBtn react only while it is
     * false and set it to true when they start a screen. onResume sets it to true and enabledBtn
     * clears it, so the buttons stay inert until loading finishes. onClick reads it the other way
     * round and proceeds only while it is true.
     */
    private var eventCompFlag = false
    /**
     * Size of the view that got the last ACTION_DOWN. Every touch listener shares these two
     * fields, and ACTION_UP compares the release point against them to tell whether the finger was
     * still inside.
     */
    private var touchHeight = 0
    private var touchWidth = 0

    /**
     * Set only by downloadApplet, while a WebApiGetApplet request is built and executed.
     */
    private var mGetAppletTask: WebApiGetApplet? = null
    /**
     * Filled from the preinstall CSV's activate list in loadIiidea, or from AppletDataModel in
     * downloadApplet, whether or not the download succeeded.
     */
    var mPreinstallActiveIiidea: List<String>? = null  //アクティブプリインアプリ
    /**
     * Built the first time a check finds listener access missing and never rebuilt. Together with
     * shownPermissionDlgNotification, this limits the dialog to one showing per activity instance.
     */
    private var notificationDialog: Dialog? = null
    /**
     * Assigned in onResume before initLoadFunc runs. initLoadFunc and loadIiidea start and stop
     * it, so calling them earlier would throw for an uninitialized lateinit property.
     */
    lateinit var ringAnimationImageView: RingAnimationImageView

    private var shownPermissionDlgNotification = false //通知アクセス許可ダイアログを表示したか否か

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * the activity, the main thread. SDK callbacks use it to stop the ring and deliver
     * completions, and firstExec uses it for its delay.
     */
    val crownHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityObdanexMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Each included trigger layout gets its own binding, found through its root view id inside
        // the already inflated main layout, so the root binding has to exist first.
        bindingAutomation = LayoutObdanexTriggerAutomationBinding.bind(binding.root.findViewById(R.id.obdanex_automation_btn))
        bindingButton = LayoutObdanexTriggerButtonBinding.bind(binding.root.findViewById(R.id.obdanex_trigger_button_btn))
        bindingCrown = LayoutObdanexTriggerCrownBinding.bind(binding.root.findViewById(R.id.obdanex_trigger_crown_btn))
        bindingNotification = LayoutObdanexTriggerNotificationBinding.bind(binding.root.findViewById(R.id.obdanex_notification_btn))
        WatchAppApplication.SubActivityName = ObdanexMainActivity::class.java.name
    }

    // iiidea一覧表示更新
    fun iiideaListUpdated(iiideaList: List<ERApplet>?) {
        // Only a non-empty list counts as a finished download. Then the preinstall-complete flag
        // for the current user id is set if it was not, and the download-notification flag is set
        // to true in both branches, which differ only in their logs. The downloaded-once flag is
        // also set. A null or empty list changes no stored flag.
        if (iiideaList != null && iiideaList.size > 0) {

            // プリイン
            if (SharedPrefs.getPreinstallCompleteFlg(
                    this,
                    SharedPrefs.getObdanexAcountUserId(this)
                ) == false
            ) {
                Logger.d("[プリイン]プリインダウンロード済みではなかったが、ダウンロード済みになった")
                SharedPrefs.storePreinstallCompleteFlg(
                    this,
                    SharedPrefs.getObdanexAcountUserId(this),
                    true
                )
                if (SharedPrefs.getIiideaDownNtfNeed(this) == false) {
                    Logger.d("[プリイン]ダウンロード通知を許可した")
                }
                SharedPrefs.storeIiideaDownNtfNeed(this, true)
            } else {
                Logger.d("[プリイン]プリインダウンロード済みだった")
                if (SharedPrefs.getIiideaDownNtfNeed(this) == false) {
                    Logger.d("[プリイン]ダウンロード通知を許可した")
                }
                SharedPrefs.storeIiideaDownNtfNeed(this, true)
            }
            if (SharedPrefs.getIiideaDownloaded(this) == false) {
                Logger.d("[プリイン]ダウンロードを一度は実行済みとした")
                SharedPrefs.storeIiideaDownloaded(this, true)
            }

        } else {
            Logger.d("[プリイン]プリインダウンロードできていない")
        }
    }

    /**
     * Entry point from onResume. A stored user id shorter than two characters triggers a profile
     * fetch before loading; for example, the empty string left by getObdanexAcountUserProfile has
     * length 0. Otherwise loading starts at once. loadIiidea runs after either fetch outcome, and
     * only the success flag passed to completion differs; the error argument is always null here.
     */
    fun initLoadFunc(completion:  (isSuccess: Boolean, error: Exception?) -> Unit){
        var recentLoginAcount = SharedPrefs.getObdanexAcountUserId(this)
        var recentLoginAcountLength = recentLoginAcount.length

        // アカウントのuserIdが不明の場合は取得する
        if (recentLoginAcountLength < 2) {

            Logger.d("[プリイン]アカウントのUserIdが不明なので、プリイン判定の前に取得する")

            // The ring is started here so it spins during the profile request. loadIiidea may set
            // its own listener and start the ring again on its first-download or reload paths.
            ringAnimationImageView.setAnimationListener(InitLoadAnimationListener())
            ringAnimationImageView.startAnimation(1)

            this.getObdanexAcountUserProfile({ isSuccess, error ->
                if (isSuccess) {
                    this.loadIiidea()

                    completion(true, null)
                } else {
                    this.loadIiidea()

                    completion(false, null)
                }
            })
        } else {
            Logger.d("[プリイン]アカウントのUserIdが有効")
            this.loadIiidea()

            completion(true, null)
        }
    }

    //共通処理
    fun loadIiidea() {
        // The preinstall-complete flag is stored per user id, so an account that has not finished
        // step one starts there, even if another account on this device already finished it.
        var preInstallFlg =
            SharedPrefs.getPreinstallCompleteFlg(this, SharedPrefs.getObdanexAcountUserId(this))

        //初回インストールの場合(ステップ１) ダウンロードを実行
        if (preInstallFlg == false) {
            Logger.d("[プリイン]プリインダウンロード済みではない")
            // ダウンロード通知を禁止
            if(SharedPrefs.getIiideaDownNtfNeed(this)) {
                Logger.d("[プリイン]ダウンロード通知を禁止した")
            }
            // Download notifications stay off during the first forced download. iiideaListUpdated
            // sets the flag back to true once it receives a non-empty list.
            SharedPrefs.storeIiideaDownNtfNeed(this, false)

            // On fade-out the first-run flag is cleared, so the next loadIiidea in step two takes
            // the short redraw instead of a full reload. The buttons are reopened, and
            // stopAnimation is posted through crownHandler so it runs on the main thread.
            ringAnimationImageView.setAnimationListener(object :
                RingAnimationImageView.AnimationListener {
                override fun onFinishOnce() {
                }

                override fun onFinishFadeOut() {
                    WatchAppApplication.isfirstExecute = false
                    enabledBtn()
                    crownHandler.post(Runnable {
                        ringAnimationImageView.stopAnimation()
                    })
                }
            })
            ringAnimationImageView.startAnimation(1)

            Logger.d("[プリイン]downloadApplet開始！")
            // The CSV is read before the download starts, so its activate list is ready whichever
            // way the callback goes.
            val preInstallModel = PreInAppletModel()
            preInstallModel.readCsv(this)
            // The download result only decides the flag firstExec passes on. Both outcomes copy
            // the same CSV activate list into mPreinstallActiveIiidea.
            ObdanexSDKManager.forcedDownloadApplet { isSuccess, error ->
                // ここからPre-install Iiidea
                if (isSuccess == true) {
                    mPreinstallActiveIiidea = preInstallModel.activateList  //アクティブプリインアプリ
                    Logger.d("[プリイン]downloadApplet成功")
                    // iiideaを並べ替えて表示する
                    this.firstExec(isSuccess)
                } else {
                    mPreinstallActiveIiidea = preInstallModel.activateList  //アクティブプリインアプリ

                    if (error != null) {
                        Logger.d("[プリイン]downloadApplet失敗 error = " + error)
                    } else {
                        Logger.d("[プリイン]downloadApplet失敗 error = null")
                    }
                    // ダウンロードに失敗しても画面を表示させるため処理を継続する
                    this.firstExec(isSuccess)
                }
            }
            return
        } else {
            //ステップ２のiiidea表示の場合。
            Logger.d("[プリイン]プリインダウンロード済み")

            if (SharedPrefs.getIiideaDownloaded(this) == false) {
                Logger.d("[プリイン]ログイン（再ログイン含む）後にダウンロードしたことが無い")
                // ログイン（再ログイン含む）後にダウンロードしたことが無い状態の時は、
                // ステップ１完了後であっても、通知は経由しない
                // ダウンロード通知を禁止
                Logger.d("[プリイン]ダウンロード通知を禁止した")
                SharedPrefs.storeIiideaDownNtfNeed(this, false)
            }

            // The full reload below runs while isfirstExecute is true; the ring's fade-out
            // listener clears it. Later resumes then take the short redraw at the end of this
            // method.
            if (WatchAppApplication.isfirstExecute) {

                ringAnimationImageView.setAnimationListener(object :
                    RingAnimationImageView.AnimationListener {
                    override fun onFinishOnce() {
                    }

                    override fun onFinishFadeOut() {
                        WatchAppApplication.isfirstExecute = false
                        enabledBtn()
                        crownHandler.post(Runnable {
                            ringAnimationImageView.stopAnimation()
                        })
                    }
                })
                ringAnimationImageView.startAnimation(1)

                // Everything from here on runs in the SDK callback. A null list returns at once
                // and skips the rest, including enabledBtn and the posted stopAnimation at the end
                // of this callback.
                ObdanexSDKManager.getMyApplets { applets, error ->
                    if (applets == null) {
                        return@getMyApplets
                    }
                    // Stored on the application object so the activation loop, the filters and
                    // searchSettingIiidea all read the same list.
                    WatchAppApplication.applets = applets
                    // 並べ替えの方
                    if (SharedPrefs.getObdanexAcountUserId(this) != SharedPrefs.getRecentLoginAccount(
                            this
                        )
                    ) {
                        // The stored account differs from the current one, for example after a
                        // different user logs in. The previous account's saved orders are wiped,
                        // and the three group lists are rebuilt from the preinstall CSV.
                        Logger.d("[プリイン]並べ替えリストをクリアします")
                        val list = ArrayList<String>()
                        SharedPrefs.storeIiideaTriggerOrderList(this, list)
                        SharedPrefs.storeIiideaNotificationOrderList(this, list)
                        SharedPrefs.storeIiideaAutomationOrderList(this, list)

                        // The third argument to getPreInList selects the group, as the assignments
                        // show: 0 for notifyList, 1 for triggerList and 2 for automationList.
                        val preInstallModel = PreInAppletModel()
                        preInstallModel.readCsv(this)
                        //初回
                        WatchAppApplication.notifyList = ObdanexCommon.getPreInList(
                            applets,
                            preInstallModel.getList(),
                            0
                        )
                        WatchAppApplication.triggerList = ObdanexCommon.getPreInList(
                            applets,
                            preInstallModel.getList(),
                            1
                        )
                        WatchAppApplication.automationList = ObdanexCommon.getPreInList(
                            applets,
                            preInstallModel.getList(),
                            2
                        )
                        // Activates each downloaded applet whose id appears in the CSV activate
                        // list. For example, applets A and B with activate list [B] activate only
                        // B. For a repeat-timer executor it also adds an ActiveRepeatTimer with
                        // count 0 and the repeat time looked up by id, but only when
                        // activeRepeatTimerList already exists. activateIiidea may still skip an
                        // applet for missing permissions.
                        for (iiidea in WatchAppApplication.applets) {
                            preInstallModel?.activateList?.let {
                                for (i in it) {
                                    if (iiidea.id == i) {
                                        activateIiidea(iiidea)
                                        if (iiidea.triggerBlockMetadata.executor == "W770RepeatTimerTriggerExecutor") {
                                            if (WatchAppApplication.activeRepeatTimerList != null) {
                                                val activeRepeatTimer = ActiveRepeatTimer()
                                                activeRepeatTimer.id = iiidea.id
                                                activeRepeatTimer.countTime = 0
                                                val repeatTime =
                                                    ObdanexTriggerUtil.getRepeatTime(iiidea.id)
                                                activeRepeatTimer.repeatTime = repeatTime
                                                WatchAppApplication.activeRepeatTimerList?.add(
                                                    activeRepeatTimer
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The applet list and each group list go through their filters on every full
                    // reload, whether or not the account changed.
                    ObdanexSDKManager.iiideaFilteredList(WatchAppApplication.applets)
                    WatchAppApplication.notifyList = ObdanexTriggerUtil.getTriggerListNotificationIiidea(
                        WatchAppApplication.notifyList,
                        this
                    )
                    WatchAppApplication.triggerList = ObdanexTriggerUtil.getTriggerListButtonIiidea(
                        WatchAppApplication.triggerList,
                        this
                    )
                    WatchAppApplication.automationList = ObdanexTriggerUtil.getTriggerListAutomationIiidea(
                        WatchAppApplication.automationList,
                        this
                    )
                    // The recent login account is written only after this check, in both branches,
                    // so this comparison still sees the previous login. For the same account,
                    // AppletState restores the saved per-group state; the crown state is built
                    // from triggerList.
                    if (SharedPrefs.getObdanexAcountUserId(this) == SharedPrefs.getRecentLoginAccount(
                            this
                        )
                    ) {
                        val state = AppletState()
                        state.notificationLoad(this, WatchAppApplication.notifyList)
                        state.automationLoad(this, WatchAppApplication.automationList)
                        state.triggerLoad(this, WatchAppApplication.triggerList)
                        state.crownLoad(this, WatchAppApplication.triggerList)
                        SharedPrefs.storeRecentLoginAccount(
                            this,
                            SharedPrefs.getObdanexAcountUserId(this)
                        )
                    } else {
                        SharedPrefs.storeRecentLoginAccount(
                            this,
                            SharedPrefs.getObdanexAcountUserId(this)
                        )
                    }
                    // Redraws the button and crown slots, then updates the preinstall and
                    // notification flags from the fetched list.
                    searchSettingIiidea()
                    this.iiideaListUpdated(applets)

                    enabledBtn()
                    crownHandler.post(Runnable {
                        ringAnimationImageView.stopAnimation()
                    })
                }
            } else {
                // Short path for later resumes. It redraws from the list already held, reopens the
                // buttons and stops the ring, with no request.
                if (WatchAppApplication.applets != null) {
                    searchSettingIiidea()
                }
                enabledBtn()
                crownHandler.post(Runnable {
                    ringAnimationImageView.stopAnimation()
                })
            }
        }
    }

    /**
     * Without authentication the stored name, area, email and user id are cleared, so the next
     * initLoadFunc sees an empty id and fetches again; completion is posted through crownHandler
     * rather than called inline. With authentication, an AWS token is fetched first. The profile
     * request's result then goes to ObdanexUserProfileCallback, which is handed this activity and
     * completion.
     */
    fun getObdanexAcountUserProfile(completion: (isSuccess: Boolean, error: Exception?) -> Unit) {

        if (!ObdanexSDKManager.authenticated) {
            SharedPrefs.storeObdanexAcountName(WatchAppApplication.getApp(), "")
            SharedPrefs.storeObdanexAcountArea(WatchAppApplication.getApp(), "")
            SharedPrefs.storeObdanexAcountEmail(WatchAppApplication.getApp(), "")
            SharedPrefs.storeObdanexAcountUserId(WatchAppApplication.getApp(), "")
            crownHandler.post {
                completion(false, null)
            }
            return
        }

        ObdanexSDKManager.getAWSToken { isSuccess, _ ->
            if (isSuccess) {
                ERUserManager.getInstance()
                    .getUserProfile(
                        ObdanexUserProfileCallback(
                            this,
                            completion
                        )
                    )
            } else {
                Logger.d("ObdanexSDKManager.getAWSToken onError()")
                Logger.d("getToken onError.")
                crownHandler.post { completion(false, null) }
            }
        }
    }

    override fun onResume() {
        // Blocks touch navigation from the start of resume until loading reaches enabledBtn.
        eventCompFlag = true
        WatchAppApplication.list_position_state = null

        super.onResume()

        // The listener is registered on the shared BleGattClientCentral instance on every resume.
        BleGattClientCentral.getInstance(this)
            .setCharacteristicWriteListener(object :
                BleGattClientCentral.CharacteristicWriteListener {
                override fun onWriteSuccess(cmd: Int) {
                    // Only a successful write of command 8 does anything. It runs the version
                    // check when the connection sequence flag is set and the app is in the
                    // foreground; the other callbacks are empty.
                    if (cmd == 8) {
                        // バージョンチェック
                        if (BleGattClientCentral.getInstance(
                                this@ObdanexMainActivity
                            ).connectionSequenceFlag
                            && (WatchAppApplication.getApp().isForeground(this@ObdanexMainActivity))
                        ) {
                            this@ObdanexMainActivity.checkMustVersion()
                        }
                    }
                }

                override fun onWriteFailed() {

                }

                override fun onWriteFailed(cmd: Int) {

                }

                override fun onWriteSuccess() {

                }
            })

        // The result is ignored here. The call either shows the access dialog or starts the
        // listener service.
        checkAppPermission()

        // Must be assigned before initLoadFunc, which starts the ring animation.
        ringAnimationImageView = findViewById(R.id.splash_ring)
        this.initLoadFunc(OnResumeCallback)
    }

    override fun onClick(v: View?) {
        // 最初の呼び出しでフラグを無効にして以降処理させないようにする
        if (!eventCompFlag) {
            return
        }
        eventCompFlag = false
        // Each matched id sets the flag back to true before opening its screen, while an unmatched
        // id leaves it false. The add button opens the store only with a network connection;
        // otherwise it shows a non-cancelable error dialog whose OK only closes it.
        when(v?.id){
            R.id.obdanex_notification_btn->{
                eventCompFlag = true
                val intent = Intent(this, ObdanexTriggerListNotificationActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right_animator, R.anim.slide_out_left_animator)
            }
            R.id.obdanex_trigger_button_btn->{
                eventCompFlag = true
                val intent = Intent(this, ObdanexTriggerListButtonActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right_animator, R.anim.slide_out_left_animator)
            }
            R.id.obdanex_trigger_crown_btn->{
                eventCompFlag = true
                val intent = Intent(this, ObdanexTriggerListCrownActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right_animator, R.anim.slide_out_left_animator)
            }
            R.id.obdanex_automation_btn->{
                eventCompFlag = true
                val intent = Intent(this, ObdanexTriggerListAutomationActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right_animator, R.anim.slide_out_left_animator)
            }
            R.id.obdanex_add->{
                eventCompFlag = true
                if(Common.netWorkConnected(this)) {
                    val intent = Intent(this, ObdanexStoreActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(
                        R.anim.slide_in_right_animator,
                        R.anim.slide_out_left_animator
                    )
                }else{
                        val builder = AlertDialog.Builder(this)
                        builder.setMessage(R.string.err_200003)
                        builder.setCancelable(false)
                        builder.setPositiveButton("OK") { dialogInterface, _ ->
                        }
                        builder.show()
                }
            }
        }
    }
    /**
     * Draws the applets assigned to the watch button and the crown. Each slot is first reset to
     * the not-set text with its frame and icons hidden, so a slot whose id finds no applet stays
     * blank. An activated applet gets its title and icon drawn and its frame shown. Both slots
     * follow the same steps with their own bindings and callback class.
     */
    private fun searchSettingIiidea(){
        var iiidea = ObdanexTriggerUtil.getApplet(WatchAppApplication.ButtonTriggerActive)
        bindingButton.obdanexTriggerButtonIiideaTitle.setText(getString(R.string.setting_obdanex_account_not_set))
        bindingButton.obdanexTriggerButtonIiideaFrame.setVisibility(View.GONE)
        bindingButton.obdanexTriggerButtonIiideaIcon.setVisibility(View.GONE)
        bindingButton.obdanexTriggerButtonIiideaIconActivate.setVisibility(View.GONE)

        if(iiidea != null) {
            // An inactive applet is not drawn here. It is passed to activate with
            // SearchSettingCallback instead.
            if (!iiidea.isActivated) {
                ObdanexSDKManager.activate(this, iiidea, SearchSettingCallback(iiidea, this))
            } else {
                setDisplayIiidea(iiidea, bindingButton.obdanexTriggerButtonIiideaTitle, bindingButton.obdanexTriggerButtonIiideaIcon)
                bindingButton.obdanexTriggerButtonIiideaIconActivate.setVisibility(View.VISIBLE)
                bindingButton.obdanexTriggerButtonIiideaFrame.setVisibility(View.VISIBLE)
            }
        }

        // Same steps for the crown slot, using CrownTriggerActive and SearchSettingIiideaCallback.
        iiidea = ObdanexTriggerUtil.getApplet(WatchAppApplication.CrownTriggerActive)
        bindingCrown.obdanexTriggerCrownIiideaTitle.setText(getString(R.string.setting_obdanex_account_not_set))
        bindingCrown.obdanexTriggerCrownIiideaFrame.setVisibility(View.GONE)
        bindingCrown.obdanexTriggerCrownIiideaIcon.setVisibility(View.GONE)
        bindingCrown.obdanexTriggerCrownIiideaIconActivate.setVisibility(View.GONE)
        if(iiidea != null) {
            if (!iiidea.isActivated) {
                ObdanexSDKManager.activate(this, iiidea, SearchSettingIiideaCallback(iiidea, this))
            } else {
                setDisplayIiidea(iiidea, bindingCrown.obdanexTriggerCrownIiideaTitle, bindingCrown.obdanexTriggerCrownIiideaIcon)
                bindingCrown.obdanexTriggerCrownIiideaIconActivate.setVisibility(View.VISIBLE)
                bindingCrown.obdanexTriggerCrownIiideaFrame.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * The title map is looked up with the device's default Locale as the key, and a single space
     * is set when it has no entry. The TextView is made visible in either case. The icon URL goes
     * to getImage with a SetDisplayIiideaCallback holding the target ImageView; this method does
     * not change the icon's visibility.
     */
    internal fun setDisplayIiidea(iiidea: ERApplet, ll_iiideaTitle: TextView, iiideaIcon: ImageView) {
        val locale : Locale = java.util.Locale.getDefault()
        val map = iiidea.applet.title
        val name = map.get(locale)
        if(name != null){
            ll_iiideaTitle.setText(name)
        }else{
            ll_iiideaTitle.setText(" ")
        }

        ll_iiideaTitle.setVisibility(View.VISIBLE)
        var url = iiidea.applet.iconUrl
        ObdanexSDKManager.getImage(url, SetDisplayIiideaCallback(iiideaIcon))
    }

    /**
     * With access granted it starts the listener service and returns true. Without access the
     * dialog is built and shown only while notificationDialog is still null, and that is the only
     * path returning false. Once the dialog has been shown, later calls skip both the access check
     * and the listener start. Example: on the first resume without access the dialog appears and
     * false is returned; Cancel calls this again, and it returns true with no action.
     */
    private fun checkAppPermission(): Boolean {
        if (!shownPermissionDlgNotification) {
            if (WatchAppNotificationListenerService.isNotificationListenerAccessGranted()) {
                this.startNotificationListener()
            } else {
                if (notificationDialog == null) {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(R.string.info_perm_msg_notification)
                    builder.setPositiveButton(R.string.dialog_btn_goto_notification_access) { dialog, which ->
                        val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                        startActivity(intent)
                    }
                    builder.setNegativeButton(R.string.cancel) { dialog, which ->
                        checkAppPermission()
                    }
                    builder.setCancelable(false)
                    notificationDialog = builder.create()
                    // The dialog was created just above, so isShowing is false here.
                    if (!notificationDialog!!.isShowing) {
                        notificationDialog?.show()
                        shownPermissionDlgNotification = true
                        return false
                    }
                }
            }
        }
        return true
    }

    // Notification Listener
    private fun startNotificationListener() {
        // Looks for the listener service by class name among the running services. It starts the
        // service in the foreground through the application only when no match is found, so
        // repeated calls do not start it twice.
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val services = manager.getRunningServices(Int.MAX_VALUE)
        for (info in services) {
            if (info.service.className == WatchAppNotificationListenerService::class.java.name) {
                return
            }
        }
        WatchAppApplication.getApp().startForegrounNotificationListenerService()
    }

    /**
     * Fetches an AWS token, then runs WebApiGetApplet with the access token and crownHandler. Both
     * of its callbacks take the active list from AppletDataModel; success reports (true, null) and
     * failure reports false with a new Exception. An exception while building or starting the task
     * also reports false. A token failure passes on the SDK error, which may be null.
     */
    private fun downloadApplet(completion: ((Boolean, Exception?) -> Unit)) {
        ObdanexSDKManager.getAWSToken { isSuccess, error ->
            if (isSuccess) {
                Logger.d("[プリイン]updateAWSToken 成功")
                try {
                    mGetAppletTask =
                        WebApiGetApplet(
                            this,
                            ObdanexSDKManager.accessToken,
                            crownHandler,
                            {
                                mPreinstallActiveIiidea = AppletDataModel.getActiveIiideaList() //アクティブプリインアプリ
                                Logger.d("[プリイン]WebApiGetApplet実行成功")
                                completion(true, null)
                            },
                            {
                                mPreinstallActiveIiidea = AppletDataModel.getActiveIiideaList() //アクティブプリインアプリ
                                Logger.d("[プリイン]WebApiGetApplet実行失敗")
                                completion(false, Exception("WebApiGetApplet実行失敗"))
                            })
                    mGetAppletTask!!.execute()
                    Logger.d("[プリイン]WebApiGetApplet 成功")
                } catch (e: Exception) {
                    Logger.d("[プリイン]WebApiGetApplet error = " + e)
                    completion(false, Exception("WebApiGetApplet開始失敗"))
                }
            } else {
                if (error != null) {
                    Logger.d("[プリイン]updateAWSToken 失敗 error = " + error)
                } else {
                    Logger.d("[プリイン]updateAWSToken 失敗 error = null")
                }
                completion(false, error)
            }
        }
    }


    /**
     * Waits 1000 ms before asking for the applet list. The download result is passed through
     * unchanged to FirstExecCallback.
     */
    private fun firstExec(isSuccess: Boolean){
        crownHandler.postDelayed(
            {
                ObdanexSDKManager.getMyApplets(FirstExecCallback(this, isSuccess))
            }, 1000)
    }

    //Iiideaの連携です
    internal fun activateIiidea(applet: ERApplet) {
        // Picks a path by trigger executor name. Incoming-call triggers activate only with
        // READ_PHONE_STATE and READ_CALL_LOG both granted, and SMS triggers only with RECEIVE_SMS;
        // without them nothing happens and no callback runs. Watch triggers are never activated
        // here, and every other executor is activated without a permission check.
        if(applet.triggerBlockMetadata.executor == "W770IncomingCallTriggerExecutor"){
            //電話着信
            if (chkPermissionTel()) {
                activate(applet, ActivateIiideaCallback1)
            }
        }else if(applet.triggerBlockMetadata.executor == "W770ReceiveSMSTriggerExecutor"){
            if(chkPermissionSms()){
                activate(applet, ActivateIiideaCallback2)
            }
        } else if(applet.triggerBlockMetadata.executor == "W770WatchTriggerExecutor"){
        } else {
            activate(applet, ActivateIiideaCallback3)
        }
    }

    private fun chkPermissionTel(): Boolean {
        var PhoneStatePermission = ContextCompat.checkSelfPermission(this,  android.Manifest.permission.READ_PHONE_STATE)
        var CallLogPermission = ContextCompat.checkSelfPermission(this,  android.Manifest.permission.READ_CALL_LOG)
        return (PhoneStatePermission == PackageManager.PERMISSION_GRANTED) && (CallLogPermission == PackageManager.PERMISSION_GRANTED)
    }
    private fun chkPermissionSms(): Boolean {
        var SmsPermission = ContextCompat.checkSelfPermission(this,  android.Manifest.permission.RECEIVE_SMS)
        return (SmsPermission == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * Already activated applets are skipped, so completion is never called for them. Otherwise
     * completion is wrapped in ActivateCallback and handed to the SDK.
     */
    private fun activate(applet: ERApplet, completion: (Boolean, ERError?) -> Unit) {
        if (!applet.isActivated) {
            ObdanexSDKManager.activate(
                this,
                applet,
                ActivateCallback(completion)
            )
        }
    }

    /**
     * Reopens the four trigger buttons. It clears eventCompFlag, restores full scale and opacity
     * in case a press left a button shrunk, and installs the touch listeners. It runs again on
     * each load, and each setOnTouchListener call replaces the listener set before.
     */
    internal fun enabledBtn(){
        eventCompFlag = false
        bindingNotification.obdanexNotificationBtn.setScaleY(1f)
        bindingNotification.obdanexNotificationBtn.setScaleX(1f)
        bindingNotification.obdanexNotificationBtn.setAlpha(1.0f)
        bindingButton.obdanexTriggerButtonBtn.setScaleY(1f)
        bindingButton.obdanexTriggerButtonBtn.setScaleX(1f)
        bindingButton.obdanexTriggerButtonBtn.setAlpha(1.0f)
        bindingCrown.obdanexTriggerCrownBtn.setScaleY(1f)
        bindingCrown.obdanexTriggerCrownBtn.setScaleX(1f)
        bindingCrown.obdanexTriggerCrownBtn.setAlpha(1.0f)
        bindingAutomation.obdanexAutomationBtn.setScaleY(1f)
        bindingAutomation.obdanexAutomationBtn.setScaleX(1f)
        bindingAutomation.obdanexAutomationBtn.setAlpha(1.0f)
        // Each trigger listener returns true for every event, so the view consumes the whole
        // gesture and its own click handling does not run. ACTION_DOWN shrinks the button to 0.95,
        // dims it to 0.5 and records its size. ACTION_UP opens the screen only if the flag is
        // still false and the release point lies strictly inside (0, width) by (0, height).
        // Example: a 300 by 120 button released at x = 310 fails x < 300, so it is restored and
        // nothing opens.
        bindingNotification.obdanexNotificationBtn.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 画面遷移処理中は以降処理させないようにする
                    if (eventCompFlag) {
                        return@setOnTouchListener true
                    }
                    bindingNotification.obdanexNotificationBtn.setScaleY(0.95f)
                    bindingNotification.obdanexNotificationBtn.setScaleX(0.95f)
                    bindingNotification.obdanexNotificationBtn.setAlpha(0.5f)
                    touchWidth = bindingNotification.obdanexNotificationBtn.width
                    touchHeight = bindingNotification.obdanexNotificationBtn.height
                }
                MotionEvent.ACTION_UP -> {
                    if (!eventCompFlag && event.x > 0 && event.x < touchWidth && event.y > 0 && event.y < touchHeight) {
                        // Set before starting the screen so further presses are ignored until
                        // enabledBtn runs again. The button keeps its pressed look until then.
                        eventCompFlag = true

                        val intent = Intent(this, ObdanexTriggerListNotificationActivity::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_right_animator, R.anim.slide_out_left_animator)
                    } else {
                        bindingNotification.obdanexNotificationBtn.setScaleY(1f)
                        bindingNotification.obdanexNotificationBtn.setScaleX(1f)
                        bindingNotification.obdanexNotificationBtn.setAlpha(1.0f)
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    bindingNotification.obdanexNotificationBtn.setScaleY(1f)
                    bindingNotification.obdanexNotificationBtn.setScaleX(1f)
                    bindingNotification.obdanexNotificationBtn.setAlpha(1.0f)
                }
            }
            true
        }
        // Same behavior as the notification button, opening the button-trigger list.
        bindingButton.obdanexTriggerButtonBtn.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 画面遷移処理中は以降処理させないようにする
                    if (eventCompFlag) {
                        return@setOnTouchListener true
                    }
                    bindingButton.obdanexTriggerButtonBtn.setScaleY(0.95f)
                    bindingButton.obdanexTriggerButtonBtn.setScaleX(0.95f)
                    bindingButton.obdanexTriggerButtonBtn.setAlpha(0.5f)
                    touchWidth = bindingButton.obdanexTriggerButtonBtn.width
                    touchHeight = bindingButton.obdanexTriggerButtonBtn.height
                }
                MotionEvent.ACTION_UP -> {
                    if (!eventCompFlag && event.x > 0 && event.x < touchWidth && event.y > 0 && event.y < touchHeight) {
                        eventCompFlag = true

                        val intent = Intent(this, ObdanexTriggerListButtonActivity::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_right_animator, R.anim.slide_out_left_animator)
                    } else {
                        bindingButton.obdanexTriggerButtonBtn.setScaleY(1f)
                        bindingButton.obdanexTriggerButtonBtn.setScaleX(1f)
                        bindingButton.obdanexTriggerButtonBtn.setAlpha(1.0f)
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    bindingButton.obdanexTriggerButtonBtn.setScaleY(1f)
                    bindingButton.obdanexTriggerButtonBtn.setScaleX(1f)
                    bindingButton.obdanexTriggerButtonBtn.setAlpha(1.0f)
                }
            }
            true
        }
        // Same behavior again, opening the crown-trigger list.
        bindingCrown.obdanexTriggerCrownBtn.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 画面遷移処理中は以降処理させないようにする
                    if (eventCompFlag) {
                        return@setOnTouchListener true
                    }
                    bindingCrown.obdanexTriggerCrownBtn.setScaleY(0.95f)
                    bindingCrown.obdanexTriggerCrownBtn.setScaleX(0.95f)
                    bindingCrown.obdanexTriggerCrownBtn.setAlpha(0.5f)
                    touchWidth = bindingCrown.obdanexTriggerCrownBtn.width
                    touchHeight = bindingCrown.obdanexTriggerCrownBtn.height

                }
                MotionEvent.ACTION_UP -> {
                    if (!eventCompFlag && event.x > 0 && event.x < touchWidth && event.y > 0 && event.y < touchHeight) {
                        eventCompFlag = true

                        val intent = Intent(this, ObdanexTriggerListCrownActivity::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_right_animator, R.anim.slide_out_left_animator)
                    } else {
                        bindingCrown.obdanexTriggerCrownBtn.setScaleY(1f)
                        bindingCrown.obdanexTriggerCrownBtn.setScaleX(1f)
                        bindingCrown.obdanexTriggerCrownBtn.setAlpha(1.0f)
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    bindingCrown.obdanexTriggerCrownBtn.setScaleY(1f)
                    bindingCrown.obdanexTriggerCrownBtn.setScaleX(1f)
                    bindingCrown.obdanexTriggerCrownBtn.setAlpha(1.0f)
                }
            }
            true
        }
        // Same behavior again, opening the automation list.
        bindingAutomation.obdanexAutomationBtn.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 画面遷移処理中は以降処理させないようにする
                    if (eventCompFlag) {
                        return@setOnTouchListener true
                    }
                    bindingAutomation.obdanexAutomationBtn.setScaleY(0.95f)
                    bindingAutomation.obdanexAutomationBtn.setScaleX(0.95f)
                    bindingAutomation.obdanexAutomationBtn.setAlpha(0.5f)
                    touchWidth = bindingAutomation.obdanexAutomationBtn.width
                    touchHeight = bindingAutomation.obdanexAutomationBtn.height
                }
                MotionEvent.ACTION_UP -> {
                    if (!eventCompFlag && event.x > 0 && event.x < touchWidth && event.y > 0 && event.y < touchHeight) {
                        eventCompFlag = true
                        val intent = Intent(this, ObdanexTriggerListAutomationActivity::class.java)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_right_animator, R.anim.slide_out_left_animator)
                    } else {
                        bindingAutomation.obdanexAutomationBtn.setScaleY(1f)
                        bindingAutomation.obdanexAutomationBtn.setScaleX(1f)
                        bindingAutomation.obdanexAutomationBtn.setAlpha(1.0f)
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    bindingAutomation.obdanexAutomationBtn.setScaleY(1f)
                    bindingAutomation.obdanexAutomationBtn.setScaleX(1f)
                    bindingAutomation.obdanexAutomationBtn.setAlpha(1.0f)
                }
            }
            true
        }

        // The add button uses a plain click listener and is not gated by eventCompFlag. With a
        // network connection it opens the store; otherwise a non-cancelable error dialog appears.
        binding.obdanexAdd.setOnClickListener {
            if(Common.netWorkConnected(this)) {
                val intent = Intent(this, ObdanexStoreActivity::class.java)
                startActivity(intent)
                overridePendingTransition(
                    R.anim.slide_in_right_animator,
                    R.anim.slide_out_left_animator
                )
            }else{
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(R.string.err_200003)
                    builder.setCancelable(false)
                    builder.setPositiveButton("OK") { dialogInterface, _ ->
                    }
                    builder.show()
            }
        }

        // Returns false, so this listener does not consume the back button's events. A release
        // inside the recorded bounds finishes the activity with the close animation; a release
        // outside it, or a cancel, restores the off image.
        binding.obdanexHeaderBack.setOnTouchListener{ v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchWidth = binding.obdanexHeaderBack.width
                    touchHeight = binding.obdanexHeaderBack.height
                    binding.obdanexHeaderBack.setImageResource(R.mipmap.navigation_white_back_on_btn)
                }
                MotionEvent.ACTION_UP->{
                    if (event.x > 0 && event.x < touchWidth && event.y > 0 && event.y < touchHeight) {
                        finish()
                        overridePendingTransition(
                            R.anim.slide_in_close_animator,
                            R.anim.slide_out_close_animator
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
    }


    /**
     * Posts a high-importance notification showing msg as both the short and the expanded text.
     * The channel is created with the same id on every call, and creating an existing channel
     * again does not change its importance.
     */
    internal fun notifyActivateError(context: Context, msg: String) {
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(
                "id",
                "iiidea通知",
                NotificationManager.IMPORTANCE_HIGH
            )
        )
        val builder = NotificationCompat.Builder(context, "id")
            .setSmallIcon(R.mipmap.ic_notify)
            .setContentTitle(context.getString(R.string.w770_app_name))
            .setShowWhen(false)
            .setContentText(msg)

        // The style is attached to the builder, so style.build() produces the builder's
        // notification with the expanded text.
        val style = NotificationCompat.BigTextStyle(builder).bigText(msg)

        // The id comes from uptime in milliseconds, so successive calls normally get different ids
        // and stack instead of replacing each other. Example: 5,000,123 ms gives id 5000123. toInt
        // keeps the low 32 bits, so past Int.MAX_VALUE, about 24.8 days of uptime, the ids wrap to
        // negative values.
        manager.notify(
            SystemClock.uptimeMillis().toInt(),
            style.build()
        )
    }
}
