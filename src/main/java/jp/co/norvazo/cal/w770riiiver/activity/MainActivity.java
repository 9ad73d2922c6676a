/*
 * Runs the home screen for a paired BLE device: a six-entry swipe menu, a WebView animation driven
 * by values the device sends, header banners, and a chain of permission and settings dialogs. A
 * broadcast receiver and a BleGattClientCentral write listener feed link state into shared fields
 * such as isConnected, generativeStatus and isPollingLLI. The menu, logo and animation code read
 * those fields back. Two Handler loops run while the screen is visible: one writes cpc10 every 3 s
 * and the other reads the page's status every second. onResume starts them and onPause stops them,
 * while checkAppPermission shows one dialog per call and is re-entered until it returns true.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleConstants;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattServerCentral;
import jp.co.norvazo.cal.w770riiiver.database.WatchAppDbClient;
import jp.co.norvazo.cal.w770riiiver.model.LLIValueDay;
import jp.co.norvazo.cal.w770riiiver.model.WatchMode;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexOpeningActivity;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager;
import jp.co.norvazo.cal.w770riiiver.service.WatchAppNotificationListenerService;
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;
import jp.co.norvazo.cal.w770riiiver.util.Common;
import jp.co.norvazo.cal.w770riiiver.util.GmailNotification;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.view.MenuBtn;
import jp.co.norvazo.cal.w770riiiver.view.ScanAnimation;

import kotlin.Unit;

/**
 * Serves as click and touch listener for the home menu buttons only. The global layout listener
 * attaches both to each entry of listHomeBtn, so onClick always receives a MenuBtn whose index is
 * 0 to 5.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Request code of BluetoothAdapter.ACTION_REQUEST_ENABLE
     */
    private final static int REQUEST_CODE_ENABLE_BT = 100;

    /**
     * Request code of a permission ACCESS_FINE_LOCATION
     */
    private final static int REQUEST_CODE_PERMISSION_LOCATION   = 101;
    /**
     * The phone-state and the call-log requests both use this code, so onRequestPermissionsResult
     * turns telephone notifications off when either of them is denied.
     */
    private final static int REQUEST_CODE_PERMISSION_READ_TEL   = 102;
    private final static int REQUEST_CODE_PERMISSION_READ_SMS   = 103;
    private final static int REQUEST_CODE_PERMISSION_READ_BLE   = 104;
    /**
     * Used for the POST_NOTIFICATIONS request on API 33 and above. onRequestPermissionsResult has
     * no case for it, so its answer is only seen on the next checkAppPermission pass.
     */
    private static final int PERMISSION_REQ_CODE_NOTIFICATION = 33;

    private boolean locationPermissionResult = false;
    private boolean locationPermissionResultFromDialog = false;

    private Dialog bleDialog;
    private Dialog gpsDialog;
    private Dialog notificationDialog;
    /**
     * Each shown flag lets one step of checkAppPermission show its dialog at most once per
     * activity instance. The step sets the flag as it shows the dialog, and later passes skip it,
     * which moves the chain on to the next step.
     */
    private boolean shownEnableDlgBluetooth     = false;
    private boolean shownEnableDlgLocation      = false;
    private boolean shownPermissionDlgLocation  = false;
    private boolean shownPermissionDlgNotification = false;
    private boolean shownPermissionDlgPhoneState = false;
    private boolean shownPermissionDlgPhoneCallLogState    = false;
    private boolean shownPermissionDlgBackGroundLocation   = false;
    private boolean shownPermissionDlgSmsState   = false;
    private boolean shownPermissionDlgBleState   = false;
    private boolean shownPermissionWriteDlgNotification   = false;
    private boolean shownOffDlgBluetooth        = false;

    private Handler generativeHandler;
    /**
     * Also the delay between cpc10 writes in the startPollingLLI loop, which gives one write every
     * 3 s.
     */
    private final int GENERATIVE_INTERVAL = 3000; /**< MTSS command interval(msec) */

    /**
     * Drives the one-second status poll. stopPollingGenerative sets it to null and
     * startPollingGenerative recreates it, so it may be null between those two calls.
     */
    private Handler pollingGenerativeHandler;

    /**
     * Recreated on each onResume that finds the link ready, and used to delay the first
     * startGenerativeArt by 500 ms. onDestroy removes its pending callback.
     */
    Handler handler;

    /** flag to poling to cpc10 */
    private boolean isPollingLLI = false;
    /**
     * Tick length in milliseconds of the menu scroll animation. Each tick applies the Scroller's
     * progress made since the previous tick.
     */
    private final int INTERVAL = 10;
    /**
     * Index of the centred entry in the six-entry menu lists. The gesture handler keeps it between
     * MENU_STATE_MIN and MENU_STATE_MAX, and the start value of 2 puts the third entry's title in
     * txtMenuTitle.
     */
    private int menuState = 2;
    private final int MENU_STATE_MIN = 0;
    private final int MENU_STATE_MAX = 5;

    /**
     * BLE接続状態(trueで接続完了状態)
     */
    private boolean isConnected = false;

    /**
     * Added time passed to the light level screen (-1 when not set)
     */
    private int lliAddTime = -1;

    /**
     *  pairing animation
     */
    private boolean pairingAnimation = false;

    private ScanAnimation scanImage;
    private Handler scanAnimHandler;
    private DisplayMetrics display;

    private TextView headlineLLI;
    private TextView headlineFirm;
    private RelativeLayout headlineLLIContain;
    private RelativeLayout headlineFirmContain;

    /**
     * IMAGE MENU
     */
    private List<MenuBtn> listHomeBtn;
    /**
     * A second row placed with setIsMirror(true). It is only resized and moved together with
     * listHomeBtn and gets no click handling. Its order differs from the other lists, so its
     * indices do not match listHomeMenuActivity.
     */
    private List<MenuBtn> listHomeBtnMr;
    /**
     * Titles, buttons and activity names share one index order: local time, alarm, Obdanex, light
     * level, settings, help.
     */
    private List<String> listHomeMenuTitle;
    // Activity class names of the menu buttons
    private List<String> listHomeMenuActivity;

    /** IMAGE MENU TITLE */
    private TextView txtMenuTitle;

    /**
     * Gets a 22 dp bottom margin in the first layout pass, doubled on screens at least 1980 px
     * tall.
     */
    private LinearLayout menuScrollContainMirror;

    /**
     * Gesture
     */
    private GestureDetector menuScrollGesture;
    private Scroller menuScroller;
    /**
     * Set by the first scroll event of a gesture and reset by onDown. onClick ignores taps while
     * it is set, so a swipe does not also open a screen.
     */
    private boolean menuScrolled;
    /**
     * Scroller position already applied to the buttons. Each tick moves the buttons by the
     * difference to the new position.
     */
    private int menuScrollX;
    private Handler scrollHandler;
    /**
     * Width of one menu slot in pixels, one fifth of the screen width. One swipe scrolls exactly
     * this far.
     */
    private float menuBtnSize;

    private ImageView imgLogo;
    private Button pairingLeadBtn;

    private WatchMode watchMode;

    /**
     * Package name that checkOldPackage looks for among installed packages, and that the delete
     * dialog passes to the uninstall screen.
     */
    private String w770name = "jp.co.norvazo.cal.w770";

    /**
     * Lets the battery optimisation request appear at most once per activity instance.
     * checkAppPermission clears it when that dialog is shown.
     */
    private boolean isDispEnableDlgIgnoreBattOptim = true;

    /**
     * Dispatches on the action string and runs on the main thread, so it can change views
     * directly. It is registered in onCreate before setContentView, but onCreate also runs on the
     * main thread, so no broadcast is handled before the views are looked up.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.v("main ui broardcast : " + intent.getAction());
            // Bluetooth came up: drop the Bluetooth dialog and resume the permission chain where
            // it last stopped.
            if (intent.getAction().equals("jp.citizen.w770riiiver.action.ACTION_BLE_STARTED")) {
                hideBleDialog();
                checkAppPermission();
            } else if (intent.getAction().equals("jp.citizen.w770riiiver.action.ACTION_BLE_STOPPED")) {
                // The dialog appears only when getCreatedCount() is exactly 1. The remaining lines
                // put the screen in the disconnected state, as case 0 below does.
                if(WatchAppApplication.getApp().getCreatedCount() == 1){
                    showBleDialog();
                }
                isConnected = false;
                pairingAnimation = false;
                hideHeaderMessage();
                stopGenerativeArt();
                stopPollingLLI();
                updateMenuBtn();
            } else if (intent.getAction().equals("jp.citizen.w770riiiver.action.CONNECTION_STATE_CHANGED")) {

                // A missing extra reads as 0 and is handled as a disconnect. Only 0 resets the
                // screen, 2 clears pairingAnimation, and 1 and 3 are just logged.
                int connectionState = intent.getIntExtra("key_connection_state", 0);
                switch(connectionState){
                    case 0:{
                        Logger.v("CONNECTION_STATE_DISCONNECTED");
                        isConnected = false;
                        pairingAnimation = false;
                        hideHeaderMessage();
                        stopGenerativeArt();
                        stopPollingLLI();
                        updateMenuBtn();
                       break;
                    }
                    case 1:{
                        Logger.v("CONNECTION_STATE_CONNECTING");
                        break;
                    }
                    case 2:{
                        Logger.v("CONNECTION_STATE_CONNECTED");
                        pairingAnimation = false;
                        break;
                    }
                    case 3:{
                        Logger.v("CONNECTION_STATE_SERVICE_DISCOVERED");
                        break;
                    }
                }

            } else if (intent.getAction().equals("jp.citizen.w770riiiver.action.CHARACTERISTIC_CHANGED")) {
                // The first byte selects the kind of notification. A missing or empty value is
                // ignored, and each kind that is acted on needs at least a second byte.
                byte[] data = intent.getByteArrayExtra("key_value");
                if(data != null && data.length > 0){
                    switch(data[0]){
                        case 2:{
                            break;
                        }
                        case 7:{
                            if(data.length < 2){
                                break;
                            }
                            // While the BLE client reports an update in progress, the whole
                            // notification is dropped, including the isConnected change below.
                            if(BleGattClientCentral.getInstance(context).isUpdating() == true){
                                return;
                            }
                            if(pairingAnimation == false){
                                // data[1] becomes the vol argument. As a Java byte it ranges from
                                // -128 to 127.
                                startGenerativeArt(data[1]);
                                // MTSSのNotificationでBLE接続完了とする
                                if(BleGattClientCentral.getInstance(MainActivity.this).getConnectionSequenceFlag() == false){
                                    isConnected = true;
                                    updateMenuBtn();
                                }
                            }
                            break;
                        }
                        case 6:{
                            if(data.length < 2){
                                break;
                            }
                            // The banner text is picked by the second byte: 5 or 6 shows
                            // msg_000013, 4 or less shows msg_000014, and 7 to 127 shows nothing.
                            // Because the byte is signed, raw values 0x80 to 0xFF compare as
                            // negative and take the 4-or-less branch.
                            switch (data[1]) {
                                case 5:
                                case 6:
                                    headlineLLI.setText(getString(R.string.msg_000013));
                                    headlineLLIContain.setVisibility(View.VISIBLE);
                                    ViewGroup.MarginLayoutParams marginParamsLLI = (ViewGroup.MarginLayoutParams ) headlineLLIContain.getLayoutParams();
                                    // Above API 34 the banner is pushed down by 40 dp converted
                                    // with the screen density. For example, a density of 2.75
                                    // gives 110 px. On other versions the margin from the layout
                                    // is kept.
                                    if(Build.VERSION.SDK_INT > 34) {
                                        final float scale = getResources().getDisplayMetrics().density;
                                        marginParamsLLI.topMargin = (int)(40.0f * scale);
                                    }
                                    headlineLLIContain.setLayoutParams(marginParamsLLI);

                                    // Tapping the banner opens the light level screen with an
                                    // added time of 1 and hides the banner. It also clears the
                                    // continuous-use-time send flag, so onResume does not
                                    // broadcast that value again.
                                    headlineLLIContain.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.putExtra("intent_light_level_ADD_TIME",1);
                                            nextActivity(LightLevelActivity.class.getName(),intent);
                                            headlineLLIContain.setVisibility(View.GONE);
                                            BleGattClientCentral.getInstance(MainActivity.this).setSendBroadCastContinuousUseTime(false);
                                        }
                                    });
                                    break;
                                default:
                                    if (data[1] <= 4) {
                                        headlineLLI.setText(getString(R.string.msg_000014));
                                        headlineLLIContain.setVisibility(View.VISIBLE);
                                        ViewGroup.MarginLayoutParams marginParamsLLIBad = (ViewGroup.MarginLayoutParams ) headlineLLIContain.getLayoutParams();
                                        if(Build.VERSION.SDK_INT > 34) {
                                            final float scale = getResources().getDisplayMetrics().density;
                                            marginParamsLLIBad.topMargin = (int)(40.0f * scale);
                                        }
                                        headlineLLIContain.setLayoutParams(marginParamsLLIBad);

                                        headlineLLIContain.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent();
                                                intent.putExtra("intent_light_level_ADD_TIME",1);
                                                nextActivity(LightLevelActivity.class.getName(),intent);
                                                headlineLLIContain.setVisibility(View.GONE);
                                                BleGattClientCentral.getInstance(MainActivity.this).setSendBroadCastContinuousUseTime(false);
                                            }
                                        });
                                    }
                                    break;
                            }
                            break;
                        }
                    }
                }
            } else if (intent.getAction().equals(
                    "jp.citizen.w770riiiver.action.CONNECTION_ESTABLISHED")) {
                // cpc10 is sent only while the loop is not running. The next write success of
                // type 8 (cpc08) sets the flag and starts the loop.
                if(isPollingLLI == false) {
                    BleGattClientCentral.getInstance(MainActivity.this).writeMTSS(CmdMTSS.cpc10());
                }
            } else if (intent.getAction().equals("intent_w770riiiver_BluetoothFirmVersionCheck")) {
                // The firmware banner is only touched while the link can send. A true extra opens
                // the update dialog unless an update is already flagged as needed, and a false
                // extra hides the banner.
                boolean flg = intent.getBooleanExtra("intent_w770riiiver_firmVersionEnabled", false);
                if(BleGattClientCentral.getInstance(MainActivity.this).isBluetoothSendReady()){
                    if(flg == true) {
                        if(WatchAppApplication.needFirmwareUpdate == false) {
                            checkPackage();
                        }
                    } else {
                        headlineFirmContain.setVisibility(View.GONE);
                    }
                }
            } else if (intent.getAction().equals("intent_w770riiiver_ContinuousUseTime")) {
                BleGattClientCentral.getInstance(MainActivity.this).isBluetoothSendReady();
            }
        }
    };


    /**
     * Starts the notification listener service in the foreground unless a running service with its
     * class name is found. getRunningServices is deprecated and on recent Android versions lists
     * only the caller's own services, which is all this search needs.
     */
    private void startNotificationListener() {
        ActivityManager lManager = ((ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningServiceInfo> runningServices = lManager.getRunningServices(Integer.MAX_VALUE);
        if(runningServices != null){
            for (ActivityManager.RunningServiceInfo info : runningServices) {
                if (info.service.getClassName().equals(WatchAppNotificationListenerService.class.getName())) {
                    return;
                }
            }
        }
        WatchAppApplication.getApp().startForegrounNotificationListenerService();
    }

    /**
     * Default entry point, which skips polling while the app is in the background.
     */
    private void startPollingLLI(){
        startPollingLLI(false);
    }

    /**
     * @param forceFlag true to poll even when the app is not in the foreground
     */
    private void startPollingLLI(boolean forceFlag) {
        // Guards run in order. Exterior inspection mode ends quietly, and so does the background
        // case without forceFlag. A link that cannot send or is updating ends through
        // lliPollingFailed, which puts the screen in the disconnected state. Callers must set
        // isPollingLLI to true first, or the first tick returns at once.
        Logger.d("startPollingLLI(" + forceFlag + ")" );
        Logger.enter();
        if(((SharedPrefs.getExteriorInspection(this) == true))){
            return;
        }
        if(forceFlag == false && ((WatchAppApplication)getApplication()).isForeground(this) == false){
            return;
        }
        if(BleGattClientCentral.getInstance(this).isBluetoothSendReady() == false ) {
            lliPollingFailed();
            return;
        }
        if(BleGattClientCentral.getInstance(this).isUpdating()){
            lliPollingFailed();
            return;
        }
        if (mLLILoopHandler == null) {
            mLLILoopHandler = new Handler();
        }
        // 3秒毎にLLIのCPCを送信する
        mLLILoopHandler.post(new Runnable() {
            @Override
            public void run() {
                // The loop ends by itself once stopPollingLLI clears the flag. The first write is
                // posted without delay, then one follows every GENERATIVE_INTERVAL.
                if (isPollingLLI == false) {
                    return;
                }
                // Every call posts its own chain on mLLILoopHandler, and stopPollingLLI removes
                // all chains at once.
                BleGattClientCentral.getInstance(MainActivity.this).writeMTSS(CmdMTSS.cpc10());
                mLLILoopHandler.postDelayed(this, GENERATIVE_INTERVAL);
            }
        });
    }
    /**
     * Created lazily by startPollingLLI on the main thread and kept for the life of the activity.
     */
    private Handler mLLILoopHandler;

    /**
     * Stops the art, marks the link as down, redraws the menu and hides both banners. isPollingLLI
     * is left as it is.
     */
    public void lliPollingFailed(){
        Logger.d("lliPollingFailed()");
        stopGenerativeArt();
        isConnected = false;
        updateMenuBtn();
        hideHeaderMessage();
    }

    /**
     * Pending ticks are removed here, so no further cpc10 follows.
     */
    private void stopPollingLLI() {
        Logger.d("stopPollingLLI()");
        Logger.enter();
        if (isPollingLLI == true) {
            isPollingLLI = false;
        }
        if (mLLILoopHandler != null) {
            mLLILoopHandler.removeCallbacksAndMessages(null);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.citizen.w770riiiver.action.ACTION_BLE_STARTED");
        filter.addAction("jp.citizen.w770riiiver.action.ACTION_BLE_STOPPED");
        filter.addAction("jp.citizen.w770riiiver.action.CONNECTION_STATE_CHANGED");
        filter.addAction("jp.citizen.w770riiiver.action.CHARACTERISTIC_CHANGED");
        filter.addAction("jp.citizen.w770riiiver.action.CONNECTION_ESTABLISHED");
        filter.addAction("intent_w770riiiver_BluetoothGattUpdate");
        filter.addAction("intent_w770riiiver_BluetoothFirmVersionCheck");
        filter.addAction("intent_w770riiiver_BluetoothFirmShowLastCheckMessage");
        filter.addAction("intent_w770riiiver_BluetoothFirmUpdateResult");
        filter.addAction("intent_w770riiiver_ContinuousUseTime");
        filter.addAction("intent_w770riiiver_PairingFinished");
        // NOT_EXPORTED limits delivery to this app's own broadcasts on every Android version.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        setContentView(R.layout.activity_main);
        locationPermissionResult = false;
        locationPermissionResultFromDialog = false;
        recoverWebView = false;

        Intent intent = this.getIntent();

        // SmartPhoneSearchActivity opens only when four conditions all hold: the launching intent
        // asks for it, it has not been shown yet in this run, the feature is enabled in
        // preferences, and the BLE client has a pending request.
        if(intent != null && intent.getBooleanExtra("intent_w770riiiver_SmartPhoneSearch", false) == true) {
            if (WatchAppApplication.smartPhoneSearchShown == false)  {
                if(SharedPrefs.getSmartPhoneSearch(this) == true){
                    if (BleGattClientCentral.getInstance(this).getRequestSmartPhoneSearch() == true) {
                        Intent smartPhoneSearchIntent = new Intent(this, SmartPhoneSearchActivity.class);
                        smartPhoneSearchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(smartPhoneSearchIntent);
                    }
                }
            }
        }

        // Screen metrics are read once here. The global layout pass later sizes the menu from
        // widthPixels and heightPixels.
        display = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(display);

        scanImage = null;
        scanAnimHandler = new Handler();
        pollingGenerativeHandler = new Handler();

        scanImage = findViewById(R.id.scan_anim);
        // タッチイベントを下に通さない
        scanImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        headlineFirm = findViewById(R.id.home_headline_firm);
        headlineLLI = findViewById(R.id.home_headline_lli);
        headlineFirmContain = findViewById(R.id.home_headline_firm_contain);
        headlineLLIContain = findViewById(R.id.home_headline_lli_contain);
        // initMenuList ends by calling updateMenuBtn, which indexes listHomeBtn. It must therefore
        // run after setContentView and before anything else reads the lists.
        initGesture();
        initMenuList();
        menuScroller = new Scroller(this);
        scrollHandler = new Handler();

        imgLogo = findViewById(R.id.logo);
        // Both flags are cleared on each creation. The pairing button sets mainPairingStartFlag
        // again just before it opens the pairing screen.
        WatchAppApplication.mainPairingStartFlag = false;
        WatchAppApplication.pairingFinishFlag = false;
        pairingLeadBtn = findViewById(R.id.pairing_lead_btn);
        pairingLeadBtn.bringToFront();
        pairingLeadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchAppApplication.mainPairingStartFlag = true;
                nextActivity(SettingPairingActivity.class.getName());
            }
        });

        generativeHandler = new Handler();

        // Hosts the animation from the bundled main.html, whose script reports back through the
        // ctzJs interface registered below.
        webView = findViewById(R.id.generative_art);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Enable JavaScript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Consumes every touch, so the animation layer never scrolls or reacts to taps.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // reload the page when the script reports an error
                String errStr = consoleMessage.message().toLowerCase();
                Logger.d("javascript: " + errStr);
                // Any console line containing "error", in any letter case, restarts the page. The
                // status poll is stopped around the reload and started again, which also restarts
                // its one-second timing.
                if (errStr.contains("error")) {
                    stopPollingGenerative();
                    webView.reload();
                    startPollingGenerative();
                }

                return super.onConsoleMessage(consoleMessage);
            }
        });

        webView.loadUrl("file:///android_asset/web/main.html");
        // Registers this activity under the name ctzJs. Its @JavascriptInterface methods are
        // called on a WebView background thread, not the main thread.
        webView.addJavascriptInterface(this, "ctzJs");

        menuScrollContainMirror = findViewById(R.id.menu_scroll_contain_mirror);

        // An empty full-screen layout added over the content only to get a global layout callback
        // once the view tree has been measured.
        parentLayout = new RelativeLayout(this);
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addContentView(parentLayout, params);


        txtMenuTitle = findViewById(R.id.home_menu_title);
        // menuState starts at 2, so the title is that of the third entry, and the left arrow
        // starts disabled.
        txtMenuTitle.setText(getMenuTitle(menuState));
        findViewById(R.id.arrow_left).setEnabled(false);

        isBatteryDialogShown = false;

        GmailNotification.updateLastNotificationTime();
        GmailNotification.updateAllGmailNotificationCheckTime();

        AlarmActivity.needReload = true;

        // onDestroy clears this flag again.
        WatchAppApplication.isMainActivityCreated = true;
    }

    /**
     * Runs once. On the first layout pass it scales every menu button to one fifth of the screen
     * width, then removes itself. On a 1080 px wide screen menuBtnSize is 216, so a 144×144 button
     * gets k = 1.5 and becomes 216×216. The height uses the same factor, which keeps the aspect
     * ratio.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout(){
            // メニューボタンサイズを画面サイズに合わせる
            menuBtnSize = display.widthPixels / 5.0f;

            // K doubles the mirror row's bottom margin on screens 1980 px or taller. It is only
            // set inside the loop, so it stays 1 when the list is empty.
            int K = 1;
            for(MenuBtn menuBtn : listHomeBtn) {
                menuBtn.setLargePosCenter(display.widthPixels);
                menuBtn.setIsMirror(false);
                ViewGroup.LayoutParams layoutParams = menuBtn.getLayoutParams();
                float k = menuBtnSize / layoutParams.width;
                layoutParams.width = (int)(layoutParams.width * k);
                layoutParams.height = (int)(layoutParams.height * k);
                menuBtn.setLayoutParams(layoutParams);
                // Only this row gets touch and click handling, so the mirror row just follows it.
                menuBtn.setOnTouchListener(MainActivity.this);
                menuBtn.setOnClickListener(MainActivity.this);
                if(display.heightPixels >= 1980){
                    K = 2;
                }
            }
            for(MenuBtn menuBtn : listHomeBtnMr) {
                menuBtn.setLargePosCenter(display.widthPixels);
                menuBtn.setIsMirror(true);
                ViewGroup.LayoutParams layoutParams = menuBtn.getLayoutParams();
                float k = menuBtnSize / layoutParams.width;
                layoutParams.width = (int)(layoutParams.width * k);
                layoutParams.height = (int)(layoutParams.height * k);
                menuBtn.setLayoutParams(layoutParams);
                menuBtn.invalidate();
            }
            // for bigger screen
            RelativeLayout arrowLayout = findViewById(R.id.menu_scroll_arrow);
            ViewGroup.LayoutParams layoutParams = arrowLayout.getLayoutParams();
            // The arrow strip is 80% of a button's height, for example (int)(216 × 0.8) = 172 px.
            layoutParams.height = (int)(menuBtnSize * 0.8f);
            arrowLayout.setLayoutParams(layoutParams);

            float m22 = (display.density * 22);
            ViewGroup.MarginLayoutParams mirrorParams = (ViewGroup.MarginLayoutParams)menuScrollContainMirror.getLayoutParams();
            // The margin is truncated before it is doubled. With density 2.75, 22 dp is 60.5,
            // which becomes 60, giving 120 px when K is 2.
            mirrorParams.setMargins(0, 0, 0, (int)m22 * K);
            ViewTreeObserver viewTreeObserver = parentLayout.getViewTreeObserver();
            if (viewTreeObserver != null) {
                // Removing the listener keeps later layout passes from scaling the already scaled
                // buttons again.
                viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener);
            }
        }
    };

    private Dialog checkPackageDialog = null;
    private Dialog oldPackageDeleteDialog = null;
    private Dialog reqPermDialog = null;
    private Dialog reqIgnoringBatteryOptDialog = null;

    /**
     * Status reported by the page, folded into 0 to 3 by setGenerativeStatus. startGenerativeArt
     * also sets it to 1 locally. It is written from the JavaScript bridge thread and read on the
     * main thread.
     */
    private int generativeStatus;
    private WebView webView;

    private boolean isPollingGenerative = false;
    private RelativeLayout parentLayout;
    /**
     * Set when the page reported a zero canvas width and was reloaded. While it is set,
     * startGenerativeArt leaves the logo visible.
     */
    private boolean recoverWebView;

    @JavascriptInterface
    public void setGenerativeStatus(String statusNum) {
        // Folds the page's number into 0 to 3: for example "6" gives 2, and "3" stays 3. A
        // non-numeric string throws NumberFormatException. The log line prints the old value,
        // because it runs before the assignment.
        if(generativeStatus != Integer.parseInt(statusNum) % 4){
            Logger.d("setGenerativeStatus:" + generativeStatus);
        }
       generativeStatus = Integer.parseInt(statusNum) % 4;
    }

    @JavascriptInterface
    public void checkGenerativeCanvasSize(String width){
       // Called on the bridge thread, so the reload is posted to the WebView, whose methods must
       // run on its own thread. Any width other than the string "0" clears the recovery flag.
       recoverWebView = false;
       if(width.equals("0")){
           recoverWebView = true;
           webView.post(new Runnable(){
               @Override
               public void run(){
                   webView.reload();
               }
           });
       }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The logo shows when Bluetooth is off but LLI data is stored, when hasBondedDeviceOsInfo
        // reports true, or when the connection state is 2 or higher. Otherwise the pairing lead
        // button takes its place. showLogo repeats the same test.
        if((BleGattClientCentral.getInstance(this).isBluetoothOn() == false && hasLLIData() == true)
           || BleGattClientCentral.getInstance(this).hasBondedDeviceOsInfo() == true
           || BleGattClientCentral.getInstance(this).getConnectionState() >= 2){
            imgLogo.setVisibility(View.VISIBLE);
            pairingLeadBtn.setVisibility(View.INVISIBLE);
        } else {
            imgLogo.setVisibility(View.INVISIBLE);
            pairingLeadBtn.setVisibility(View.VISIBLE);
            pairingLeadBtn.bringToFront();
        }
        // When the link can send, the logo fades out and the art starts 500 ms later with a value
        // of 0. Otherwise the screen is put in the disconnected state.
        if(BleGattClientCentral.getInstance(this).isBluetoothSendReady()){
            hideLogo();
            // start the generative art after a short delay
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (WatchAppApplication.ignoreGenerativeArt == false) {
                        startGenerativeArt(0);
                        WatchAppApplication.ignoreGenerativeArt = false;
                    }
                }
            }, 500);

            isConnected = true;
            updateMenuBtn();
        } else {
            showLogo();
            stopGenerativeArt();
            isConnected = false;
            updateMenuBtn();
        }
        // The listener is set on every resume. Only onWriteSuccess with a client type acts, and
        // only for type 8.
        BleGattClientCentral.getInstance(this).setCharacteristicWriteListener(new BleGattClientCentral.CharacteristicWriteListener() {
            @Override
            public void onWriteSuccess() {}
            @Override
            public void onWriteFailed() {
            }

            @Override
            public void onWriteSuccess(int writeClientType) {
                // A successful type 8 write starts the cpc10 loop if it is not running. The flag
                // change and the start go through runOnUiThread, where the receiver and onPause
                // also read and change them.
                if(writeClientType == 8){
                    if(isPollingLLI == false) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isPollingLLI = true;
                                startPollingLLI();
                            }
                        });
                    }
                    // During the connection sequence, and only while in the foreground, one of two
                    // things happens. If pairingAnimation is set, the scan image fades in over
                    // 1000 ms and then starts its own animation; otherwise checkMustVersion runs.
                    if(BleGattClientCentral.getInstance(MainActivity.this).getConnectionSequenceFlag() == true) {
                        if (WatchAppApplication.getApp().isForeground(MainActivity.this)) {
                                Logger.d("W770LOG_SUCCESS_Pairing_animation(" + pairingAnimation +")");
                        scanImage.post(new Runnable() {
                            @Override
                            public void run() {
                                // 接続直後のペアリングアニメーション
                                if (pairingAnimation == true) {
                                    scanImage.setVisibility(View.VISIBLE);
                                    ObjectAnimator trans = ObjectAnimator.ofFloat(scanImage, "alpha", 0.0f, 1.0f);
                                    trans.setDuration(1000);
                                    trans.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                        }
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            scanImage.startAnimation();
                                        }
                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }
                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }
                                    });
                                    trans.start();
                                } else {
                                    checkMustVersion();
                                }
                            }
                        });
                        }
                    }
                }
            }
            @Override
            public void onWriteFailed(int writeClientType) {
            }
        });

        // An installed earlier app blocks the rest of onResume. Only its delete dialog is shown,
        // and nothing below runs, including LLI polling and the firmware check.
        if(checkOldPackage() == true){
            showOldPackageDeleteDialog();
            return;
        }
        // While permissions are pending, the status poll only restarts when the page status is odd
        // (1 or 3). Those are the values on which the art methods keep retrying.
        if(checkAppPermission() == false) {
            if((generativeStatus % 2) != 0){
                startPollingGenerative();
            }
            return;
        }

        initLocationManager();
        startPollingGenerative();

        // Polling here passes forceFlag, so it skips the foreground check. It is skipped while a
        // connection sequence runs; in that case a type 8 write starts it instead.
        if (BleGattClientCentral.getInstance(this).isBluetoothSendReady() &&
                BleGattClientCentral.getInstance(this).getConnectionSequenceFlag() == false) {
            if(BleGattClientCentral.getInstance(this).getBondedFlag() == true) {
                Logger.d("!if(BleGattClientCentral.getInstance(this).getBondedFlag())");
            }

            isPollingLLI = true;
            startPollingLLI(true);
        }

        // ファーム更新のチェック
        if (BleGattClientCentral.getInstance(this).isBluetoothSendReady()
                && BleGattClientCentral.getInstance(this).canFirmVersionUp()) {
            if(WatchAppApplication.needFirmwareUpdate == false) {
                checkPackage();
            }
        } else {
            headlineFirmContain.setVisibility(View.GONE);
        }
        // ライトレベルの連続使用時間
        if( BleGattClientCentral.getInstance(this).isBluetoothSendReady()){
            // The weekly LLI total is bucketed by the first border it reaches, checked from the 6H
            // border down. A total at or above the 4H border but below the 6H one sends 4, and one
            // below the 2H border sends 0. The broadcast goes out only while the send flag is set,
            // and the flag is cleared right after.
            int lliTotalPoint = LLIValueDay.getLLIWeekTotalPoint(this);
            Intent lliTotalIntent = new Intent();
            lliTotalIntent.setAction("intent_w770riiiver_ContinuousUseTime");
            if(lliTotalPoint >= SharedPrefs.CONTINUOUS_USE_TIME_BORDER_6H){
                lliTotalIntent.putExtra("intent_w770riiiver_continuousHour", 6);
            } else if( lliTotalPoint >= SharedPrefs.CONTINUOUS_USE_TIME_BORDER_4H){
                lliTotalIntent.putExtra("intent_w770riiiver_continuousHour", 4);
            } else if( lliTotalPoint >= SharedPrefs.CONTINUOUS_USE_TIME_BORDER_2H){
                lliTotalIntent.putExtra("intent_w770riiiver_continuousHour", 2);
            } else {
                lliTotalIntent.putExtra("intent_w770riiiver_continuousHour", 0);
            }
            if( BleGattClientCentral.getInstance(this).isSendBroadCastContinuousUseTime() == true){
                sendBroadcast(lliTotalIntent);
                BleGattClientCentral.getInstance(this).setSendBroadCastContinuousUseTime(false);
            }
        } else {
            headlineLLIContain.setVisibility(View.GONE);
        }

        // Asynchronous. The lambda returns Unit because the callback is a Kotlin function type,
        // and the news screen opens on top when unread news exists.
        ObdanexSDKManager.INSTANCE.isUnreadNews((result, throwable) -> {
            if (result) {
                nextActivity(HelpNewsActivity.class.getName());
            }
            return Unit.INSTANCE;
        });

    }

    @Override
    protected void onPause() {
        // Both loops stop while the screen is hidden. The LLI loop's pending tick is removed.
        super.onPause();
        stopPollingLLI();
        stopPollingGenerative();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the WebView torn down before the handlers are cleared.
        // webView becomes null, which getGenerativeStatus checks for.
        super.onDestroy();
        unregisterReceiver(mReceiver);
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
        if (generativeHandler != null) {
            generativeHandler.removeCallbacksAndMessages(null);
            generativeHandler = null;
        }
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        WatchAppApplication.isMainActivityCreated = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION:
                locationPermissionResult = true;
                locationPermissionResultFromDialog = true;
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // When location is granted, the device scan is stopped. It is restarted
                        // after 1000 ms only in exterior inspection mode.
                        initLocationManager();
                        Logger.d("<== stopDeviceScan()");
                        ((WatchAppApplication) getApplication()).stopDeviceScan();
                        Logger.d("==> startDeviceScan()");
                        if(SharedPrefs.getExteriorInspection(this) == true){
                            ((WatchAppApplication) getApplication()).postScanStartHandlerWithDelay(1000);
                        }
                    } else {
                        showGPSSettingDialog();
                    }
                }
                break;
            case REQUEST_CODE_PERMISSION_READ_BLE:
                // This case ignores grantResults and asks chkBlePermission instead. When that
                // reports true, the GATT client is closed and the GATT server started.
                if(WatchAppApplication.chkBlePermission() == true){
                    BleGattClientCentral.getInstance(this).closeGattClient(null);
                    BleGattServerCentral.getInstance(this).startGattServer();
                }
                break;
            case REQUEST_CODE_PERMISSION_READ_TEL:
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        SharedPrefs.storeNotificationTel(this, false);
                        SharedPrefs.storeNotificationTelFirst(this);
                    }
                }
                break;
            case REQUEST_CODE_PERMISSION_READ_SMS:
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        SharedPrefs.storeNotificationSms(this, false);
                    }
                }
                break;
        }
    }

    /**
     * Initialize a gesture for menu
     */
    private void initGesture() {
        // onDown returns false so the button's own click handling still receives the press. The
        // detector still sees the following move events, because a view's touch listener is called
        // before its own handling for every event.
        menuScrollGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                menuScrolled = false;
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only the first onScroll of a gesture acts, so one swipe moves the menu by
                // exactly one slot however far the finger travels. A swipe during a running scroll
                // is dropped, as is one past either end.
                if(menuScrolled == false) {
                    menuScrolled = true;
                    if (menuScroller.isFinished() == false) {
                        return true;
                    }
                    menuScrollX = 0;
                    // distanceX is the previous x minus the current x. A positive value therefore
                    // means a leftward swipe, which advances to the next entry.
                    if (distanceX > 0) {
                        if (menuState == MENU_STATE_MAX) {
                            return true;
                        }
                        menuScroller.startScroll(0, 0, (int) menuBtnSize, 0);
                        menuState = menuState + 1;
                    } else {
                        if (menuState == MENU_STATE_MIN) {
                            return true;
                        }
                        menuScroller.startScroll(0, 0, -(int) menuBtnSize, 0);
                        menuState = menuState - 1;
                    }
                    // Each tick moves the buttons by the negative of the Scroller's progress. With
                    // menuBtnSize 216, a leftward swipe shifts them left by 216 px in total, in
                    // steps posted every 10 ms until the Scroller finishes.
                    scrollHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            menuScroller.computeScrollOffset();
                            int s = menuScrollX - menuScroller.getCurrX();
                            moveBtn(s);
                            menuScrollX = menuScroller.getCurrX();
                            if (menuScroller.isFinished() == false) {
                                scrollHandler.postDelayed(this, INTERVAL);
                            }
                        }
                    });
                    // The title changes at once, before the animation ends.
                    txtMenuTitle.setText(getMenuTitle(menuState));
                }
                return true;
            }
        });
    }

    /**
     * Initialize the menu buttons list
     */
    private void initMenuList() {
        // HOME MENU
        listHomeBtn = new ArrayList<>();
        // This order must match listHomeMenuActivity below, because a click maps the button's
        // index to an activity name.
        listHomeBtn.add((MenuBtn) findViewById(R.id.home_btn_localtime));
        listHomeBtn.add((MenuBtn) findViewById(R.id.home_btn_alarm));
        listHomeBtn.add((MenuBtn) findViewById(R.id.home_btn_obdanex));
        listHomeBtn.add((MenuBtn) findViewById(R.id.home_btn_lightlevel));
        listHomeBtn.add((MenuBtn) findViewById(R.id.home_btn_setting));
        listHomeBtn.add((MenuBtn) findViewById(R.id.home_btn_help));

        listHomeBtnMr = new ArrayList<>();
        listHomeBtnMr.add((MenuBtn) findViewById(R.id.home_btn_localtime_mirror));
        listHomeBtnMr.add((MenuBtn) findViewById(R.id.home_btn_alarm_mirror));
        listHomeBtnMr.add((MenuBtn) findViewById(R.id.home_btn_lightlevel_mirror));
        listHomeBtnMr.add((MenuBtn) findViewById(R.id.home_btn_notification_mirror));
        listHomeBtnMr.add((MenuBtn) findViewById(R.id.home_btn_setting_mirror));
        listHomeBtnMr.add((MenuBtn) findViewById(R.id.home_btn_help_mirror));

        listHomeMenuTitle = new ArrayList<>();
        listHomeMenuTitle.add(getResources().getString(R.string.main_menu_local_time));
        listHomeMenuTitle.add(getResources().getString(R.string.main_menu_alarm));
        listHomeMenuTitle.add(getResources().getString(R.string.main_menu_obdanex));
        listHomeMenuTitle.add(getResources().getString(R.string.main_menu_light_level));
        listHomeMenuTitle.add(getResources().getString(R.string.main_menu_setting));
        listHomeMenuTitle.add(getResources().getString(R.string.main_menu_help));
        // Activity class names of the menu buttons
        listHomeMenuActivity = new ArrayList<>();
        listHomeMenuActivity.add(LocalTimeActivity.class.getName());
        listHomeMenuActivity.add(AlarmActivity.class.getName());
        listHomeMenuActivity.add(ObdanexOpeningActivity.class.getName());
        listHomeMenuActivity.add(LightLevelActivity.class.getName());
        listHomeMenuActivity.add(SettingActivity.class.getName());
        listHomeMenuActivity.add(HelpActivity.class.getName());
        // isConnected is still false here, so the disconnected images are drawn first.
        updateMenuBtn();
    }

    private void updateMenuBtn(){
        if(isConnected == true){
            enableMenuBtn();
        } else {
            disableMenuBtn();
        }
    }

    private void enableMenuBtn(){
        // Each drawable is first cleared and then set. Lookups go by activity class name, so the
        // lists can be reordered together without moving an image to the wrong button.
        listHomeBtn.get(listHomeMenuActivity.indexOf(LocalTimeActivity.class.getName())).setImageDrawable(null);
        listHomeBtn.get(listHomeMenuActivity.indexOf(AlarmActivity.class.getName())).setImageDrawable(null);
        listHomeBtn.get(listHomeMenuActivity.indexOf(LightLevelActivity.class.getName())).setImageDrawable(null);
        listHomeBtn.get(listHomeMenuActivity.indexOf(ObdanexOpeningActivity.class.getName())).setImageDrawable(null);
        listHomeBtn.get(listHomeMenuActivity.indexOf(SettingActivity.class.getName())).setImageDrawable(null);
        listHomeBtn.get(listHomeMenuActivity.indexOf(HelpActivity.class.getName())).setImageDrawable(null);
        listHomeBtn.get(listHomeMenuActivity.indexOf(LocalTimeActivity.class.getName())).setImageDrawable(getDrawable(R.drawable.opening_localtime_selector));
        listHomeBtn.get(listHomeMenuActivity.indexOf(AlarmActivity.class.getName())).setImageDrawable(getDrawable(R.drawable.opening_alarm_selector));
        listHomeBtn.get(listHomeMenuActivity.indexOf(LightLevelActivity.class.getName())).setImageDrawable(getDrawable(R.drawable.opening_lightlevel_selector));
        listHomeBtn.get(listHomeMenuActivity.indexOf(ObdanexOpeningActivity.class.getName())).setImageDrawable(getDrawable(R.drawable.opening_obdanex_selector));
        listHomeBtn.get(listHomeMenuActivity.indexOf(SettingActivity.class.getName())).setImageDrawable(getDrawable(R.drawable.opening_setting_selector));
        listHomeBtn.get(listHomeMenuActivity.indexOf(HelpActivity.class.getName())).setImageDrawable(getDrawable(R.drawable.opening_help_selector));
    }

    private void disableMenuBtn(){
        // In the disconnected state, local time and alarm get fixed on-state images. Light level
        // and Obdanex get their selectors only when LLI data is stored or the old firmware was
        // updated, which is the same test onClick uses to let them open.
        listHomeBtn.get(listHomeMenuActivity.indexOf(LocalTimeActivity.class.getName())).setImageDrawable(null);
        listHomeBtn.get(listHomeMenuActivity.indexOf(AlarmActivity.class.getName())).setImageDrawable(null);
        listHomeBtn.get(listHomeMenuActivity.indexOf(LightLevelActivity.class.getName())).setImageDrawable(null);
        listHomeBtn.get(listHomeMenuActivity.indexOf(ObdanexOpeningActivity.class.getName())).setImageDrawable(null);
        listHomeBtn.get(listHomeMenuActivity.indexOf(SettingActivity.class.getName())).setImageDrawable(null);
        listHomeBtn.get(listHomeMenuActivity.indexOf(HelpActivity.class.getName())).setImageDrawable(null);
        listHomeBtn.get(listHomeMenuActivity.indexOf(LocalTimeActivity.class.getName())).setImageDrawable(getDrawable(R.mipmap.opening_localtime_on_btn));
        listHomeBtn.get(listHomeMenuActivity.indexOf(AlarmActivity.class.getName())).setImageDrawable(getDrawable(R.mipmap.opening_alarm_on_btn));
        if(hasLLIData() == false && SharedPrefs.getOldFirmWareUpdated(this) == false){
            listHomeBtn.get(listHomeMenuActivity.indexOf(LightLevelActivity.class.getName())).setImageDrawable(getDrawable(R.mipmap.opening_light_level_on_btn));
            listHomeBtn.get(listHomeMenuActivity.indexOf(ObdanexOpeningActivity.class.getName())).setImageDrawable(getDrawable(R.mipmap.opening_obdanex_on_btn));
        } else {
            listHomeBtn.get(listHomeMenuActivity.indexOf(LightLevelActivity.class.getName())).setImageDrawable(getDrawable(R.drawable.opening_lightlevel_selector));
            listHomeBtn.get(listHomeMenuActivity.indexOf(ObdanexOpeningActivity.class.getName())).setImageDrawable(getDrawable(R.drawable.opening_obdanex_selector));
        }
        listHomeBtn.get(listHomeMenuActivity.indexOf(SettingActivity.class.getName())).setImageDrawable(getDrawable(R.drawable.opening_setting_selector));
        listHomeBtn.get(listHomeMenuActivity.indexOf(HelpActivity.class.getName())).setImageDrawable(getDrawable(R.drawable.opening_help_selector));
    }

    public void hideLogo(){
        // Cross-fades over 2000 ms, the logo to transparent and the WebView to opaque, and
        // showLogo runs the reverse. Both animations start from fixed values, so a fade already in
        // progress jumps to its start value.
        ObjectAnimator logoAnim  = ObjectAnimator.ofFloat(imgLogo, "alpha", 1.0f, 0.0f);
        logoAnim.setDuration(2000);
        ObjectAnimator glAnim  = ObjectAnimator.ofFloat(webView, "alpha", 0.0f, 1.0f);
        glAnim.setDuration(2000);
        logoAnim.start();
        glAnim.start();
    }

    public void showLogo(){
        if((BleGattClientCentral.getInstance(this).isBluetoothOn() == false && hasLLIData() == true)
                || BleGattClientCentral.getInstance(this).hasBondedDeviceOsInfo() == true
                || BleGattClientCentral.getInstance(this).getConnectionState() >= 2){
            imgLogo.setVisibility(View.VISIBLE);
            pairingLeadBtn.setVisibility(View.INVISIBLE);
        } else {
            imgLogo.setVisibility(View.INVISIBLE);
            pairingLeadBtn.setVisibility(View.VISIBLE);
            pairingLeadBtn.bringToFront();
        }
        ObjectAnimator logoAnim  = ObjectAnimator.ofFloat(imgLogo, "alpha", 0.0f, 1.0f);
        logoAnim.setDuration(2000);
        ObjectAnimator glAnim  = ObjectAnimator.ofFloat(webView, "alpha", 1.0f, 0.0f);
        glAnim.setDuration(2000);
        logoAnim.start();
        glAnim.start();
    }

    public void startPollingGenerative() {
        // The flag stops a second call from adding another chain. The first status read comes 1000
        // ms after the call, then every 1000 ms.
        if(isPollingGenerative == false) {
            isPollingGenerative = true;
            if(pollingGenerativeHandler == null){
                pollingGenerativeHandler = new Handler();
            }
            pollingGenerativeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getGenerativeStatus();
                    pollingGenerativeHandler.postDelayed(this, 1000);
                }
            }, 1000);
        }
    }

    public void getGenerativeStatus() {
        if(webView == null){
            return;
        }
        // The page's status is handed straight to ctzJs.setGenerativeStatus. generativeStatus is
        // therefore updated later, on the bridge thread, not when this returns.
        webView.loadUrl(" javascript: var st = Gettatus(); ctzJs.setGenerativeStatus(st);");
    }

    public void stopPollingGenerative() {
        if(isPollingGenerative == true){
            isPollingGenerative = false;
            // The handler is dropped here and recreated on the next start.
            if(pollingGenerativeHandler != null){
                pollingGenerativeHandler.removeCallbacksAndMessages(null);
                pollingGenerativeHandler = null;
            }
        }
    }

    /**
     * Generative status: 0 = idle, 1 = starting, 2 = active
     */
    public void startGenerativeArt(final int vol) {
        // The canvas width check is asynchronous. The recoverWebView value it sets affects later
        // calls, not the hideLogo test in this one.
        webView.loadUrl(" javascript: var canvas = document.getElementById('myCanvas'); var st = canvas.width; ctzJs.checkGenerativeCanvasSize(st);");
        switch(generativeStatus){
            case 0:{
                Logger.d("generative test : startGenerativeArt(" + vol +")");
                // Starts the animation with vol and half the page's content height. It marks the
                // status as 1 right away, so calls made meanwhile are ignored until the poll
                // reports the page's own value.
                webView.loadUrl("javascript:StartGenerativeArt(" + vol +"," + (webView.getContentHeight() / 2) + ");");
                generativeStatus = 1;
                if(recoverWebView == false){
                    hideLogo();
                }
                break;
            }
            case 1:{
                break;
            }
            case 2:{
                Logger.d("generative test : updateGenerativeArt(" + vol +")");
                updateGenerativeArt(vol);
                break;
            }
            // Any other value, meaning 3 after the modulo, retries the start after 1000 ms.
            // generativeHandler is shared by the start, update and stop retries, and each retry
            // clears it first, so only the most recent pending retry survives.
            default: {
                Logger.d("generative test : continue startGenerativeArt(" + vol +")");
                if(generativeHandler != null) {
                                    generativeHandler.removeCallbacksAndMessages(null);
                                    generativeHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startGenerativeArt(vol);
                                        }
                                    }, 1000);
                                }
                break;
            }
        }
    }

    public void updateGenerativeArt(final int vol) {
        // Status 2 forwards the value, 1 retries every 1000 ms until the page moves on, and 0 or 3
        // drop the value.
        if (generativeStatus == 2) {
            webView.loadUrl("javascript:ChangeVoltage(" + vol + ");");
        } else if (generativeStatus == 1) {
            if(generativeHandler != null){
                generativeHandler.removeCallbacksAndMessages(null);
                generativeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateGenerativeArt(vol);
                    }
                }, 1000);
            }
        }
    }

    public void stopGenerativeArt() {
        // Status 2 ends the animation and shows the logo, and 0 only shows the logo. 1 and 3 retry
        // every 1000 ms until the page reaches 0 or 2.
        if (generativeStatus == 2) {
            webView.loadUrl("javascript:EndGenerativeArt();");
            showLogo();
        } else if(generativeStatus == 0) {
            showLogo();
        } else {
            if (generativeHandler != null) {
                generativeHandler.removeCallbacksAndMessages(null);
                generativeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopGenerativeArt();
                    }
                }, 1000);
            }
        }
    }

    public String getMenuTitle(int i) {
        // i must not be negative. An index at or past the six titles returns an empty string.
        if (listHomeMenuTitle.size() > i) {
            return listHomeMenuTitle.get(i);
        }

        return "";
    }

    /**
     * Move all menu buttons horizontally
     * @param x offset in pixels
     */
    private void moveBtn(int x) {
        // Both rows move by the same amount, so the mirror row stays aligned with the clickable
        // one.
        for (MenuBtn mb : listHomeBtn) {
            float sx = mb.getX();
            sx += x;
            mb.setX(sx);
            mb.invalidate();
        }
        for (MenuBtn mb : listHomeBtnMr) {
            float sx = mb.getX();
            sx += x;
            mb.setX(sx);
            mb.invalidate();
        }
        // The arrow states follow fixed thresholds. At state 2 the left arrow is off and the right
        // on; at 3 to 5 the left is on and the right off.
        findViewById(R.id.arrow_left).setEnabled(2 < menuState);
        findViewById(R.id.arrow_right).setEnabled(menuState < 3);
    }

    /**
     * Hide an alert message on top
     */
    private void hideHeaderMessage(){
        // Listeners are cleared as well, so a hidden banner keeps no action from an earlier
        // message.
        headlineLLIContain.setOnClickListener(null);
        headlineFirmContain.setOnClickListener(null);
        headlineLLIContain.setVisibility(View.GONE);
        headlineFirmContain.setVisibility(View.GONE);
    }
    /**
     * ble: BLE
     */
    private void showBleDialog() {
        // Built once and reused. It cannot be cancelled, and its OK button re-runs the permission
        // chain.
        if (bleDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.err_200001));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    bleDialog.dismiss();
                    checkAppPermission();
                }
            });
            builder.setCancelable(false);
            bleDialog = builder.create();
        }
        if(bleDialog.isShowing() == false) {
            bleDialog.show();
        }
    }
    /**
     * ble: BLE
     */
    private void hideBleDialog() {
        if (bleDialog != null && bleDialog.isShowing()) {
            bleDialog.dismiss();
        }
    }
    /**
     * Dialog leading to the location settings
     */
    private void showGPSSettingDialog(){
        // Cancelable, unlike the other dialogs here. OK opens the system location settings, and
        // the same dialog is reused on later calls.
        if(gpsDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.err_200021));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent cIntent = new Intent();
                    cIntent .setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(cIntent);
                }
            });
            builder.setCancelable(true);
            gpsDialog = builder.create();
        }
        if(gpsDialog.isShowing() == false) {
            gpsDialog.show();
        }
    }

    private LocationManager locationManager;
    private void initLocationManager(){
        // The manager is obtained only once fine location is granted. A null locationManager
        // therefore tells checkAppPermission that location cannot be used.
        if(ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED){
            if(locationManager == null) {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A tap that ends a swipe is ignored. menuScrolled is reset by the next press.
        if (menuScrolled==true) {
            return;
        }
        MenuBtn menuBtn = (MenuBtn) view;
        int idx = listHomeBtn.indexOf(menuBtn);
        final int ALARM   = listHomeMenuActivity.indexOf(AlarmActivity.class.getName());
        final int LOCALTIME  = listHomeMenuActivity.indexOf(LocalTimeActivity.class.getName());
        final int LIGHT     = listHomeMenuActivity.indexOf(LightLevelActivity.class.getName());
        final int OBDANEX         = listHomeMenuActivity.indexOf(ObdanexOpeningActivity.class.getName());

        // Alarm needs a connection, crownStatus 0, and watchMode 0 or 8. Local time needs a
        // connection, crownStatus 0, and watchMode exactly 8. If the mode does not match, a
        // message dialog is shown; if there is no connection, the tap is ignored.
        if (idx == ALARM) {
            if (isConnected == false) {
                return;
            }
            watchMode = SharedPrefs.getWatchMode(this);
            if (watchMode.crownStatus != 0 ||
                    (watchMode.watchMode != 0 && watchMode.watchMode != 8)) {
                showDialogToStay(getString(R.string.err_100003));
                return;
            }
        } else if (idx == LOCALTIME) {
            if (isConnected == false) {
                return;
            }
            watchMode = SharedPrefs.getWatchMode(this);
            Logger.d("j.d ローカルタイムタップ: ボタン位置" + idx);
            Logger.d("j.d ボタン状態: りゅうずモード" + watchMode.crownStatus + "ボタン状態: 時計モード" + watchMode.watchMode);
            if (watchMode.crownStatus != 0 || 8 != watchMode.watchMode) {
                showDialogToStay(getString(R.string.err_1000xx));
                return;
            }
        } else if (idx == LIGHT || idx == OBDANEX) {
            // These two open only when LLI data exists or the old firmware was updated. Obdanex
            // additionally needs a network connection.
            if (hasLLIData() == false && SharedPrefs.getOldFirmWareUpdated(this) == false) {
                return;
            }
        }
        // Obdanex also needs a network connection, as reported by Common.netWorkConnected.
        if (idx == OBDANEX) {
            if (Common.netWorkConnected(this) == false) {
                showDialogToStay(getString(R.string.err_200003));
                return;
            }

        }

        // When the link is ready and an added time is stored, the light level screen opens with
        // that time. The value is then reset to -1, so it is used only once.
        if(BleGattClientCentral.getInstance(this).isBluetoothSendReady() &&
                listHomeMenuActivity.get(idx).equals(LightLevelActivity.class.getName()) &&
                lliAddTime > -1){
            hideHeaderMessage();
            Intent intent = new Intent();
            intent.putExtra("intent_light_level_ADD_TIME", lliAddTime);
            nextActivity(listHomeMenuActivity.get(idx), intent);
            lliAddTime = -1;
            BleGattClientCentral.getInstance(this).setSendBroadCastContinuousUseTime(false);
        } else {
            // show the pressed image and open the selected screen
            if(idx == listHomeMenuActivity.indexOf(LocalTimeActivity.class.getName())){
                listHomeBtn.get(listHomeMenuActivity.indexOf(LocalTimeActivity.class.getName())).setImageDrawable(getDrawable(R.mipmap.opening_localtime_on_btn));
            }
            if(idx == listHomeMenuActivity.indexOf(AlarmActivity.class.getName())){
                listHomeBtn.get(listHomeMenuActivity.indexOf(AlarmActivity.class.getName())).setImageDrawable(getDrawable(R.mipmap.opening_alarm_on_btn));
            }
            if(idx == listHomeMenuActivity.indexOf(LightLevelActivity.class.getName())){
                listHomeBtn.get(listHomeMenuActivity.indexOf(LightLevelActivity.class.getName())).setImageDrawable(getDrawable(R.mipmap.opening_light_level_on_btn));
            }
            if(idx == listHomeMenuActivity.indexOf(ObdanexOpeningActivity.class.getName())){
                listHomeBtn.get(listHomeMenuActivity.indexOf(ObdanexOpeningActivity.class.getName())).setImageDrawable(getDrawable(R.mipmap.opening_obdanex_on_btn));
            }
            if(idx == listHomeMenuActivity.indexOf(SettingActivity.class.getName())){
                listHomeBtn.get(listHomeMenuActivity.indexOf(SettingActivity.class.getName())).setImageDrawable(getDrawable(R.mipmap.opening_setting_on_btn));
            }
            if(idx == listHomeMenuActivity.indexOf(HelpActivity.class.getName())){
                listHomeBtn.get(listHomeMenuActivity.indexOf(HelpActivity.class.getName())).setImageDrawable(getDrawable(R.mipmap.opening_help_on_btn));
            }
            nextActivity(listHomeMenuActivity.get(idx));

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Feeds every menu touch to the gesture detector. Its result decides whether the button's
        // own click handling also sees the event.
        return menuScrollGesture.onTouchEvent(motionEvent);
    }

    /**
     * Checks Bluetooth state and the permissions the app needs, showing one dialog at a time.
     * @return true when everything is granted
     */
    private boolean checkAppPermission(){
        // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
        // fire an intent to display a dialog asking the user to grant permission to enable it.
        boolean bluetoothEnabled = false;
        // Steps run in a fixed order, and each shows at most one dialog and returns false. The
        // order is: Bluetooth on, notification listener access, posting notifications, phone
        // state, call log, SMS, Bluetooth scan and connect, fine location, location providers,
        // battery optimisation. Because each step's flag makes the next call skip it, calls from
        // onResume, the BLE-started broadcast and dialog buttons walk down the chain one dialog at
        // a time.
        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                if (WatchAppApplication.isBluetoothEnableAndOn(bluetoothManager.getAdapter()) == true) {
                    bluetoothEnabled = true;
                } else if(shownEnableDlgBluetooth == false){
                    if(WatchAppApplication.chkBlePermission() == true){
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_CODE_ENABLE_BT);
                    } else {
                        showBleDialog();
                    }
                    shownEnableDlgBluetooth = true;
                    return false;
                }
            }
        }
        // Reached when the device lacks BLE or no BluetoothManager is returned. The FAQ dialog
        // sets no flag, so every call stops here.
        if(bluetoothEnabled == false && shownEnableDlgBluetooth == false){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.err_100017);
            builder.setPositiveButton(R.string.ok, null);
            builder.setCancelable(false);
            // The listener is set on the shown button itself, which replaces the default handler.
            // Tapping it opens the FAQ page without dismissing the dialog.
            builder.show().getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url_faq)));
                    startActivity(intent);
                }
            });
            return false;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if(WatchAppApplication.isBluetoothEnableAndOn(bluetoothManager.getAdapter()) == true){
            hideBleDialog();
        }
        // Notification listener
        if (!shownPermissionDlgNotification) {
            // Granted access starts the listener service. Otherwise the dialog is shown once, and
            // while it stays on screen the check below stops the chain.
            if (WatchAppNotificationListenerService.isNotificationListenerAccessGranted()) {
                startNotificationListener();
            } else {
                if(notificationDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.info_perm_msg_notification);
                    builder.setPositiveButton(R.string.dialog_btn_goto_notification_access, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Cancel moves straight on to the next step and restarts the
                                    // status poll.
                                    checkAppPermission();
                                    startPollingGenerative();
                                    break;
                                default:
                            }
                        }
                    });
                    builder.setCancelable(false);
                    notificationDialog = builder.create();
                }
                if (!notificationDialog.isShowing()) {
                    notificationDialog.show();
                    shownPermissionDlgNotification = true;
                    return false;
                }
            }
        }
        if(notificationDialog != null && notificationDialog.isShowing()) {
            return false;
        }
        // 通知の投稿
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and above only. The system prompt is shown directly, without an explanation
            // dialog.
            if(shownPermissionWriteDlgNotification == false){
                if(ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS")
                        != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQ_CODE_NOTIFICATION);
                    shownPermissionWriteDlgNotification = true;
                    return false;
                }
            }
        }
        // 電話
        if(shownPermissionDlgPhoneState == false){
            List<String> telList = new ArrayList<String>();
            if(ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE")  != PackageManager.PERMISSION_GRANTED){
                telList.add("android.permission.READ_PHONE_STATE");
            }
            if(telList.size() > 0){
                showReqPermDialog(REQUEST_CODE_PERMISSION_READ_TEL, telList.toArray(new String[telList.size()]), getString(R.string.info_perm_msg_call));
                shownPermissionDlgPhoneState = true;
                return false;
            }
        }
        // 電話(発着信チェック)
        if(shownPermissionDlgPhoneCallLogState == false){
            if(ContextCompat.checkSelfPermission(this, "android.permission.READ_CALL_LOG") != PackageManager.PERMISSION_GRANTED){
                showReqPermDialog(REQUEST_CODE_PERMISSION_READ_TEL, new String[]{"android.permission.READ_CALL_LOG"}, getString(R.string.info_perm_msg_call_log));
                shownPermissionDlgPhoneCallLogState = true;
                return false;
            }
        }
        // SMS
        if(shownPermissionDlgSmsState == false){
            if(ContextCompat.checkSelfPermission(this, "android.permission.RECEIVE_SMS") != PackageManager.PERMISSION_GRANTED ){
                showReqPermDialog(REQUEST_CODE_PERMISSION_READ_SMS, new String[]{"android.permission.RECEIVE_SMS"}, getString(R.string.info_perm_msg_sms));
                shownPermissionDlgSmsState = true;
                return false;
            }
        }
        // BLE
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (shownPermissionDlgBleState == false) {
                List<String> bleList = new ArrayList<String>();
                if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED) {
                    bleList.add("android.permission.BLUETOOTH_SCAN");
                }
                if (ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                    bleList.add("android.permission.BLUETOOTH_CONNECT");
                }
                if (bleList.size() > 0) {
                    showReqPermDialog(REQUEST_CODE_PERMISSION_READ_BLE, bleList.toArray(new String[bleList.size()]), getString(R.string.info_perm_msg_ble));
                    shownPermissionDlgBleState = true;
                    return false;
                }
            }
        }

        // Fine location is asked for only while the BLE client is disconnected, so a connected
        // session skips this step and the provider check below.
        if(shownPermissionDlgLocation == false && BleGattClientCentral.getInstance(this).getConnectionState() == BleConstants.CONNECTION_STATE_DISCONNECTED){
            if(ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED){
                showReqPermDialog(REQUEST_CODE_PERMISSION_LOCATION, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, getString(R.string.info_perm_msg_location));
                shownPermissionDlgLocation = true;
                return false;
            }
        }

        if(shownEnableDlgLocation == false && BleGattClientCentral.getInstance(this).getConnectionState() == BleConstants.CONNECTION_STATE_DISCONNECTED) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                initLocationManager();
                // A null manager, or GPS and network providers both off, opens the settings dialog
                // once.
                if (locationManager == null || (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                    showGPSSettingDialog();
                    shownEnableDlgLocation = true;
                    return false;
                }
            }
        }
        if(isDispEnableDlgIgnoreBattOptim == true){
            // バッテリー最適化の除外を依頼する
            String packageName = getPackageName();
            PowerManager pm = getSystemService(PowerManager.class);
            // If battery optimisation is not being ignored for this package, the request dialog is
            // shown. The flag is cleared so it appears only once per instance.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                showReqIgnoringBatteryOptDialog();
                isDispEnableDlgIgnoreBattOptim = false;
                return false;
            }
        }
        return true;
    }

    private void checkPackage(){
        // The dialog is built once, with the message chosen by needForceFirmwareUpdate at that
        // moment, and later calls reuse it. The forced variant has only a Yes button, which opens
        // settings with the must-update extra if the link can still send.
        if(WatchAppApplication.needForceFirmwareUpdate == true){
            if(checkPackageDialog == null){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.err_200025);
                builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                    if(BleGattClientCentral.getInstance(MainActivity.this).isBluetoothSendReady() == true){
                        Intent intent = new Intent();
                        intent.putExtra("intent_help_firmware_must_update", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextActivity(SettingActivity.class.getName(), intent);
                    }
                });
                builder.setCancelable(false);
                checkPackageDialog = builder.create();
            }
            if(checkPackageDialog.isShowing() == false) {
                checkPackageDialog.show();
            }
        } else {
            if(checkPackageDialog == null){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.msg_000015);
                // Yes opens the settings screen with the update extra and clears the activities
                // above it. No just closes the dialog.
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("intent_help_firmware_update", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nextActivity(SettingActivity.class.getName(), intent);
                    }
                });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setCancelable(false);
                checkPackageDialog = builder.create();
            }
            if(checkPackageDialog.isShowing() == false) {
                checkPackageDialog.show();
            }
        }
    }

    public boolean hasLLIData(){
        // Opens a database client on each call and reports whether any LLI row is stored. It is
        // called from several UI paths, including each disconnected redraw of the menu.
        WatchAppDbClient dbClient = new WatchAppDbClient(this);
        return (dbClient.getLLIDataCnt() > 0);
    }

    private boolean checkOldPackage(){
        // Scans the installed package list for w770name. A true result makes onResume show the
        // delete dialog and stop there.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo info : packages) {
            if (info.packageName.equals(w770name) ) {
                Logger.d("j.d 旧アプリ存在");
                return true;
            }
        }
        Logger.d("j.d 旧アプリなし");
        return false;
    }

    private void showOldPackageDeleteDialog(){
        if(oldPackageDeleteDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.old_app_detection);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK opens the system uninstall screen for that package, and the dialog cannot
                    // be cancelled.
                    Intent intent  = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", w770name, null));
                    startActivity(intent);
                }
            });
            builder.setCancelable(false);
            oldPackageDeleteDialog = builder.create();
        }
        if(oldPackageDeleteDialog.isShowing() == false) {
            oldPackageDeleteDialog.show();
        }
    }

    @Override
    protected void showReqPermDialog(int requestCode, String[] request, String message){
        // Only one request dialog exists at a time. A call made while one is pending is dropped,
        // and the calling step still counts as shown. Yes starts the system request with the given
        // code and frees the slot.
        if(reqPermDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(MainActivity.this, request, requestCode);
                    reqPermDialog = null;
                }
            });
            builder.setCancelable(false);
            reqPermDialog = builder.create();
            if(reqPermDialog.isShowing() == false) {
                reqPermDialog.show();
            }
        }
    }

    private boolean isBatteryDialogShown = false;

    /**
     * Show Ignoring Batteries Optimization dialog
     */
    private void showReqIgnoringBatteryOptDialog(){
        // Any earlier battery dialog is dismissed and rebuilt, so at most one is on screen. OK
        // opens the system request to exempt this package.
        if (reqIgnoringBatteryOptDialog != null) {
            reqIgnoringBatteryOptDialog.dismiss();
            reqIgnoringBatteryOptDialog = null;
        }
        if(this.reqIgnoringBatteryOptDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.info_perm_msg_battery));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" +  MainActivity.this.getPackageName()));
                    startActivity(intent);
                }
            });
            builder.setCancelable(false);
            this.reqIgnoringBatteryOptDialog = builder.create();
        }
        if(this.reqIgnoringBatteryOptDialog.isShowing() == false) {
            this.reqIgnoringBatteryOptDialog.show();
        }
    }
}
