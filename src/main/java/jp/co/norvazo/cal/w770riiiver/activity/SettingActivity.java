/*
 * Shows the settings screen and runs the watch firmware update flow from it. A broadcast receiver
 * tracks BLE connection state, characteristic values, version-check results and update results,
 * and greys out or enables menu rows to match. An update moves through these steps: confirmation
 * (or a forced-update dialog with two checkboxes), a location permission and provider check, a
 * watch mode check, and a battery request. It starts only when a battery reply of at least 7
 * arrives, and it fails after three minutes without a result. Progress and result state live in
 * static WatchAppApplication flags, so a recreated activity can restore the loading overlay or the
 * pending result dialog in onResume.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.database.WatchAppDbClient;
import jp.co.norvazo.cal.w770riiiver.model.WatchMode;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager;
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;

/**
 * 設定画面
 */
public class SettingActivity extends BaseActivity {
    /**
     * checkBattery sets this flag. The receiver's battery branch clears it on the first reply that
     * arrives while no update is running, so only a request made here can lead to startUpdate.
     */
    private boolean mUpdateRequestFlag = false;                           /* アップデート用時計状態取得フラグ */
    private ProgressDialog mProgressDialog = null;                        /* ProgressDialog */
    /**
     * Kept so that showUpdateResult can dismiss an earlier result dialog before building a new
     * one; only one is on screen at a time.
     */
    private Dialog mUpdateResultDialog = null;                            //Dialog {@link #showUpdateResult}
    /**
     * Set from canFirmVersionUp or from the version-check broadcast. firmClickListener reads it to
     * choose between the update dialog and the err_100014 message.
     */
    private boolean firmwareCanUpdate = false;                            //ファームウェアバージョンチェック機能の結果
    /**
     * 180000 ms is 3 minutes. otaTimeOutcheck uses it as the delay before an unfinished update is
     * treated as failed.
     */
    private final int OTA_3MINUTES_TIMEOUT = 180000;                      //OTA Timeout時間
    /**
     * Checkboxes of the forced-update dialog; updateButton is enabled only while both are checked.
     */
    private CheckBox chk1, chk2;
    /**
     * Overlay holding the ring animation and the percentage text; startLoading makes it VISIBLE
     * and stopLoading makes it INVISIBLE.
     */
    RelativeLayout otaRelative;
    RingAnimationImageView ringAnimationImageView;
    TextView otaTextProgress;
    private Button viewTermButton, viewUserTermButton, checkPolicyButton, updateButton, cancelButton;
    private TextView KyouseiOTADialogMsg;
    /**
     * Built once on first use by showSettingKyouseiOTADialog and reused afterwards, so the
     * checkbox states carry over between showings.
     */
    private Dialog KyouseiOTADialog;
    /**
     * Created with the no-argument constructor in onCreate, so it posts to the looper of the
     * thread running onCreate.
     */
    private Handler checkHandler;
    /**
     * Main-looper handler that moves OTA progress callbacks and firmware start calls onto the UI
     * thread.
     */
    private Handler otaHandler;
    /**
     * Holds only the pending three-minute timeout runnable, so removeCallbacksAndMessages(null)
     * cancels exactly that timeout.
     */
    private Handler otaTimeOutHandler;
    /**
     * Set in onRestart and never reset here. After the first restart, onResume no longer restores
     * the result dialog, loading overlay or stored result.
     */
    private boolean isRestartActivity = false;
    /**
     * Click handler attached by enableFirmwareUpdate. A tap does nothing unless the watch is ready
     * to send and no connection sequence is running.
     */
    private View.OnClickListener firmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (BleGattClientCentral.getInstance(SettingActivity.this).isBluetoothSendReady() &&
                    !BleGattClientCentral.getInstance(SettingActivity.this).getConnectionSequenceFlag()) {
                // firmwareCanUpdate false means no newer firmware was reported, so the user gets
                // err_100014 instead of the confirmation dialog.
                if (firmwareCanUpdate) {
                    showUpdateDialog();
                } else {
                    showDialogToStay(getString(R.string.err_100014));
                }
            }
        }
    };
    /**
     * Registered in onCreate without a scheduler, so onReceive runs on the main thread and can
     * touch views directly. Each branch matches one action added to the filter in onCreate.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.v(intent.getAction());
            // A BLE stop counts only while isObserveBleOFFEvent is set by startLoading. The
            // disconnect flag makes showUpdateResult choose the err_100006 message.
            if (intent.getAction().equals("jp.citizen.w770riiiver.action.ACTION_BLE_STOPPED")) {
                if (WatchAppApplication.isObserveBleOFFEvent) {
                    WatchAppApplication.isProcessingUpdate = false;
                    WatchAppApplication.isDisconnectInUpdate = true;
                    showUpdateResult(false, 0, "");
                }
            } else if (intent.getAction().equals("jp.citizen.w770riiiver.action.CONNECTION_STATE_CHANGED")) {
                // Defaults to 0, so an intent without the extra is handled like a disconnect.
                int state = intent.getIntExtra("key_connection_state", 0);
                switch (state) {
                    case 0:
                        // Recorded only during an update so that the later result shows the
                        // disconnect message rather than the generic failure.
                        if (WatchAppApplication.isProcessingUpdate) {
                            WatchAppApplication.isDisconnectInUpdate = true;
                        }
                        // Losing the connection greys the update row, hides the attention mark and
                        // turns the version text gray.
                        disableFirmwareUpdate();
                        findViewById(R.id.setting_firmware_attention).setVisibility(View.INVISIBLE);
                        FirmVersionView();
                        Logger.v("CONNECTION_STATE_DISCONNECTED");
                        break;
                    case 1:
                        Logger.v("CONNECTION_STATE_CONNECTING");
                        break;
                    case 2:
                        Logger.v("CONNECTION_STATE_CONNECTED");
                        break;
                    case 3:
                        Logger.v("CONNECTION_STATE_SERVICE_DISCOVERED");
                        break;
                }
            } else if (intent.getAction().equals("jp.citizen.w770riiiver.action.CHARACTERISTIC_CHANGED")) {
                // The first byte selects the reply type. A null value skips the switch, but the
                // version and update-row refresh below still runs.
                byte[] value = intent.getByteArrayExtra("key_value");
                if (value != null) {
                    switch (value[0]) {
                        case 2:
                            break;
                        case 7:
                            break;
                        case 6:   // 電池状態
                            // Acts only on a reply requested by checkBattery, and not while the
                            // central already reports an update in progress.
                            if (mUpdateRequestFlag && !BleGattClientCentral.getInstance(context).isUpdating()) {
                                mUpdateRequestFlag = false;
                                Logger.d("dev テストケース4.2.64 電池残量: " + value[1]);
                                // Threshold of 7: for example, a value of 6 shows the battery
                                // error, while 7 or more calls startUpdate.
                                if (value[1] < 7) {
                                    showBatteryError();
                                    // When the update was required or forced, both flags are
                                    // cleared and the watch is disconnected, so the prompt is not
                                    // repeated on this connection.
                                    if (WatchAppApplication.needFirmwareUpdate || WatchAppApplication.needForceFirmwareUpdate) {
                                        WatchAppApplication.needFirmwareUpdate = false;
                                        WatchAppApplication.needForceFirmwareUpdate = false;
                                        BleGattClientCentral.getInstance(SettingActivity.this).disconnect();
                                    }
                                } else {
                                    startUpdate();
                                }
                            }
                            break;
                    }
                }
                // Runs for every characteristic change whatever the first byte. The stored version
                // has "v_" removed before formatting, so "v_1.2" is shown as "1.2" inside the
                // label.
                String ver = SharedPrefs.getBticVersion(SettingActivity.this);
                if (ver.length() > 0) {
                    ((TextView) findViewById(R.id.help_firmversion)).setText(String.format(Locale.US, " (W770.%s)", ver.replace("v_", "")));
                    FirmVersionView();
                }
                // Only sets firmwareCanUpdate to true here. A watch that is not send-ready greys
                // the update row instead of changing the flag.
                if (BleGattClientCentral.getInstance(context).isBluetoothSendReady()) {
                    if (BleGattClientCentral.getInstance(context).canFirmVersionUp()) {
                        firmwareCanUpdate = true;
                        findViewById(R.id.setting_firmware_attention).setVisibility(View.VISIBLE);
                    }
                } else {
                    disableFirmwareUpdate();
                    findViewById(R.id.setting_firmware_attention).setVisibility(View.INVISIBLE);
                }

            } else if (intent.getAction().equals("jp.citizen.w770riiiver.action.CONNECTION_ESTABLISHED")) {
            } else if (intent.getAction().equals("intent_w770riiiver_BluetoothFirmShowLastCheckMessage")) {
                // The final-check broadcast either uploads straight away or first runs the battery
                // check; see showOtaFinalCheck.
                showOtaFinalCheck();
            } else if (intent.getAction().equals("intent_w770riiiver_BluetoothFirmVersionCheck")) {
                // The row is re-enabled whatever the result. The attention mark is only made
                // visible here, never hidden, when the result is false.
                firmwareCanUpdate = intent.getBooleanExtra("intent_w770riiiver_firmVersionEnabled", false);
                enableFirmwareUpdate();
                if (firmwareCanUpdate) {
                    findViewById(R.id.setting_firmware_attention).setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("intent_w770riiiver_BluetoothFirmUpdateResult")) {
                // A finished update clears the processing flag before the dialog is shown.
                // resultIntent is dropped so onResume does not show the same result again.
                WatchAppApplication.isProcessingUpdate = false;
                boolean success = intent.getBooleanExtra("intent_w770riiiver_firmUpdateSuccess", false);
                // The code and message default to -1 and null. showUpdateResult picks its text
                // only from the success flag and isDisconnectInUpdate.
                int error = intent.getIntExtra("intent_w770riiiver_firmErrorCode", -1);
                String error_message = intent.getStringExtra("intent_w770riiiver_firmErrorMessage");
                showUpdateResult(success, error, error_message);
                WatchAppApplication.resultIntent = null;
            }
        }
    };

    /**
     * Built once by showGPSSettingDialog and reused, so repeated checks never stack several GPS
     * dialogs.
     */
    private Dialog gpsDialog;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 101;
    private LocationManager locationManager;
    public static boolean SettingPairingActivityState = true;
    /**
     * Parts of the SDK version string split on ':'; only the first part is displayed.
     */
    private String[] sdkVersion = null;
    private String sdkVersionBuildNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setNavigationBlack(getResources().getString(R.string.main_menu_setting));
        navigation.setMenuVisibility(false);

        // Enabled first, then greyed out below if the watch is not ready to send.
        enableFirmwareUpdate();

        if (BleGattClientCentral.getInstance(this).isBluetoothSendReady()) {
            // While an update is in progress, the attention mark is not shown at creation even if
            // a newer version is known.
            if (!WatchAppApplication.isProcessingUpdate) {
                if (BleGattClientCentral.getInstance(this).canFirmVersionUp()) {
                    firmwareCanUpdate = true;
                    findViewById(R.id.setting_firmware_attention).setVisibility(View.VISIBLE);
                }
            }
        } else {
            disableFirmwareUpdate();
        }

        // Link-loss and search settings stay greyed out until the database holds LLI rows or a
        // required update has been recorded as done by showUpdateResult.
        if (!hasLLIData() && !SharedPrefs.getOldFirmWareUpdated(this)) {
            disableMenu();
        } else {
            enableMenu();
        }

        navigation.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        otaRelative = (RelativeLayout) findViewById(R.id.ota_relative);
        ringAnimationImageView = (RingAnimationImageView) findViewById(R.id.ota_loading);
        // Returning true consumes every touch on the loading ring, so taps do not reach the views
        // under the overlay.
        ringAnimationImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        otaTextProgress = (TextView) findViewById(R.id.ota_progress);

        Intent intent = getIntent();
        if (intent != null) {
            // Either extra starts the update at once through firmUpdate, without the confirmation
            // or permission dialogs.
            if (intent.getBooleanExtra("intent_help_firmware_update", false)) {
                firmUpdate();
            }
            if (intent.getBooleanExtra("intent_help_firmware_must_update", false)) {
                firmUpdate();
            }
        }

        // SDKバージョンを追加表示
        try {
            // For example, a version "1.0:123" gives sdkVersion[0] = "1.0", and with versionName
            // "2.3" the label reads "Ver A2.3 /1.0 ".
            sdkVersionBuildNumber = ObdanexSDKManager.INSTANCE.getVersion();
            sdkVersion = sdkVersionBuildNumber.split(":");
            ((TextView) findViewById(R.id.help_version)).
                    setText(String.format(Locale.US, "Ver A%s /%s ", getPackageManager().getPackageInfo(getPackageName(), 0).versionName, sdkVersion[0]));

            String ver = SharedPrefs.getBticVersion(this);
            if (ver.length() > 0) {
                ((TextView) findViewById(R.id.help_firmversion)).setText(String.format(Locale.US, " (W770.%s)", ver.replace("v_", "")));
                FirmVersionView();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Switch s = findViewById(R.id.setting_search_btn);
        // enableMenu may already have attached the change listener. Restoring a stored true here
        // then runs onCheckedChanged, which repeats the button-trigger check.
        s.setChecked(SharedPrefs.getSmartPhoneSearch(this));

        // 登録情報変更
        findViewById(R.id.setting_pairing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivity(SettingPairingInformationActivity.class.getName());
            }
        });
        // 連続測定設定
        findViewById(R.id.setting_continuous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivity(SettingContinuousActivity.class.getName());
            }
        });

        // 登録情報確認
        findViewById(R.id.setting_pairing_information).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the watch is connected, the pairing screen is blocked with err_200026; it
                // opens only when there is no connection.
                if (BleGattClientCentral.getInstance(SettingActivity.this).isBluetoothSendReady()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);

                    builder.setMessage(R.string.err_200026);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    nextActivity(SettingPairingActivity.class.getName());
                }
            }
        });

        // Each action here has its own branch in mReceiver. The receiver is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.citizen.w770riiiver.action.ACTION_BLE_STOPPED");// アクションを登録
        filter.addAction("jp.citizen.w770riiiver.action.CONNECTION_STATE_CHANGED");
        filter.addAction("jp.citizen.w770riiiver.action.CHARACTERISTIC_CHANGED");
        filter.addAction("jp.citizen.w770riiiver.action.CONNECTION_ESTABLISHED");
        filter.addAction("intent_w770riiiver_BluetoothFirmVersionCheck");
        filter.addAction("intent_w770riiiver_BluetoothFirmShowLastCheckMessage");
        filter.addAction("intent_w770riiiver_BluetoothFirmUpdateResult");
        // NOT_EXPORTED limits delivery to this app's own broadcasts on every Android version.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Posting to the main looper lets callbacks from the BLE side update views.
        otaHandler = new Handler(Looper.getMainLooper());
        checkHandler = new Handler();
        otaTimeOutHandler = new Handler(Looper.getMainLooper());
        // Stays true from here until onDestroy.
        WatchAppApplication.isHelpActivityCreated = true;

        if (!WatchAppApplication.isProcessingUpdate) {
            // OTA実行中はファームウェアバージョンを読み込まない
            BleGattClientCentral.getInstance(this).readRequestFirmwareVersion();
        }
        // Colors the version text for the current connection state, because the block above sets
        // it only when a version is stored.
        FirmVersionView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is consumed once and the activity finishes, but the rest of this onResume still
        // runs.
        if (WatchAppApplication.pairingFinishFlag) {
            WatchAppApplication.pairingFinishFlag = false;
            finish();
        }
        // The account row is rechecked on every resume, so signing in or out on another screen
        // shows here on return.
        if (ObdanexSDKManager.INSTANCE.getAuthenticated()) {
            enableObdanexLogin();
        } else {
            disableObdanexLogin();
        }

        // Replaces any earlier write listener on the shared central each time this screen resumes;
        // only the command-8 success callback does anything.
        BleGattClientCentral.getInstance(this).setCharacteristicWriteListener(new BleGattClientCentral.CharacteristicWriteListener() {
            @Override
            public void onWriteSuccess() {
            }

            @Override
            public void onWriteFailed() {

            }

            @Override
            public void onWriteSuccess(int command) {
                Logger.d("dev onWriteSuccess！" + command);
                if (command == 8) {
                    Logger.d("dev getConnectionSequenceFlag" + BleGattClientCentral.getInstance(SettingActivity.this).getConnectionSequenceFlag());
                    // Runs the version check only during the connection sequence, with the app in
                    // the foreground and no update in progress. A result of 2 opens the
                    // forced-update prompt.
                    if (BleGattClientCentral.getInstance(SettingActivity.this).getConnectionSequenceFlag() && WatchAppApplication.getApp().isForeground(SettingActivity.this)) {
                        if (!BleGattClientCentral.getInstance(SettingActivity.this).isUpdating()) {
                            checkHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (checkMustVersion() == 2) {
                                        showDialogMustFirmUpdate();
                                    }
                                }
                            });
                        }
                    }
                    return;
                }
            }

            @Override
            public void onWriteFailed(int command) {
            }

        });
        if (!isRestartActivity) {
            // 1 and 2 mean a success or failure dialog was open before the activity was recreated;
            // -1, set when OK is pressed, shows nothing.
            switch (WatchAppApplication.firmUpdateShowingDialog) {
                case 1:
                    showUpdateResult(true, 0, "");
                    break;
                case 2:
                    showUpdateResult(false, 0, "");
                    break;
            }

            // The progress listener is removed and set again so that callbacks reach this
            // activity's views rather than an earlier instance's.
            if (WatchAppApplication.isShowingFirmUpdateLoading) {
                startLoading();
                BleGattClientCentral.getInstance(this).removeOtaProgressListener();
                BleGattClientCentral.getInstance(this).setOtaProgressListener(new BleGattClientCentral.OTAProgressListener() {
                    @Override
                    public void firmUpdateProgress(float progress) {
                        otaHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The progress comes from the BLE thread; the views change on the main thread only.
                                if (ringAnimationImageView != null && !isPausing && ringAnimationImageView.getVisibility() != View.VISIBLE) {
                                    // Restarts the ring only if it is hidden and the screen is not
                                    // paused, so repeated progress events do not restart a running
                                    // animation.
                                    startLoading();
                                }
                                // The float progress is truncated, so 42.7 is shown as "42%".
                                otaTextProgress.setText(String.valueOf((int) progress) + "%");
                            }
                        });
                    }
                });
            }

            if (WatchAppApplication.resultIntent != null) {
                // A stored result is shown with the same extras and defaults as the result
                // broadcast, then cleared so it appears only once.
                showUpdateResult(WatchAppApplication.resultIntent.getBooleanExtra("intent_w770riiiver_firmUpdateSuccess", false), WatchAppApplication.resultIntent.getIntExtra("intent_w770riiiver_firmErrorCode", -1), WatchAppApplication.resultIntent.getStringExtra("intent_w770riiiver_firmErrorMessage"));
                WatchAppApplication.resultIntent = null;
            }

            if (WatchAppApplication.isObserveBleOFFEvent) {
                // A disconnect recorded while the update was being watched becomes a failure
                // dialog on return.
                if (WatchAppApplication.isDisconnectInUpdate) {
                    showUpdateResult(false, 0, "");
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // isPausing is cleared only here, not in onResume.
        isPausing = false;
        isRestartActivity = true;
        // Restarts the ring that onPause stopped, but only while an update is being watched.
        if (WatchAppApplication.isObserveBleOFFEvent && ringAnimationImageView != null) {
            ringAnimationImageView.startAnimation(1);
        }

    }

    private boolean isPausing = false;

    @Override
    protected void onPause() {
        super.onPause();
        isPausing = true;
        // Stops the ring animation while in the background. onRestart starts it again if an update
        // is still being watched.
        if (WatchAppApplication.isObserveBleOFFEvent && ringAnimationImageView != null) {
            ringAnimationImageView.endAnimation();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WatchAppApplication.isHelpActivityCreated = false;
        if (ringAnimationImageView != null) {
            ringAnimationImageView.release();
        }
        ringAnimationImageView = null;
        Logger.d("dev otatime" + otaTimeOutHandler);
        // Cancels a pending three-minute timeout so it cannot call showUpdateResult on a destroyed
        // activity.
        if (otaTimeOutHandler != null) {
            otaTimeOutHandler.removeCallbacksAndMessages(null);
            Logger.d("dev otatime" + otaTimeOutHandler);
        }
        // Pairs with the registration in onCreate; the receiver is registered once per instance.
        unregisterReceiver(mReceiver);
        // Clears the keep-screen-on flag that startLoading may have left set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Full opacity plus a click handler opening the account screen. disableObdanexLogin reverses
     * both with 0.5 alpha and a null listener.
     */
    private void enableObdanexLogin() {
        findViewById(R.id.setting_obdanex_account).setAlpha(1.0f);
        findViewById(R.id.setting_obdanex_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivity(SettingObdanexAccountActivity.class.getName());
            }
        });
    }

    private void disableObdanexLogin() {
        findViewById(R.id.setting_obdanex_account).setAlpha(0.5f);
        findViewById(R.id.setting_obdanex_account).setOnClickListener(null);
    }

    /**
     * Used when hasLLIData is true or an earlier required update was stored. Opens the link-loss
     * screen and wires the search switch, which writes its state to SharedPrefs.
     */
    private void enableMenu() {
        findViewById(R.id.setting_link_loss).setAlpha(1.0f);
        findViewById(R.id.setting_link_loss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivity(SettingObdanexLinkLossActivity.class.getName());
            }
        });
        Switch toggle_button = (Switch) findViewById(R.id.setting_search_btn);
        toggle_button.setAlpha(1.0f);
        toggle_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on asks chkButtonPressTrigger for a name. An empty name stores true. A
                // non-empty name shows err_200028 with it, and OK unchecks the switch, which runs
                // this listener again with false and stores false.
                if (isChecked) {
                    String iideaName = WatchAppApplication.chkButtonPressTrigger(SettingActivity.this);
                    Logger.d("iiideaName" + iideaName);
                    if (iideaName.isEmpty()) {
                        SharedPrefs.storeSmartPhoneSearch(SettingActivity.this, isChecked);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                        builder.setMessage(getResources().getString(R.string.err_200028) + "\n" + iideaName);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                toggle_button.setChecked(false);
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                } else {
                    SharedPrefs.storeSmartPhoneSearch(SettingActivity.this, isChecked);
                }
            }
        });
    }

    /**
     * Greys the link-loss row and the search container and disables the switch. No change listener
     * is attached on this path, so the switch cannot write to SharedPrefs.
     */
    private void disableMenu() {
        findViewById(R.id.setting_link_loss).setAlpha(0.5f);
        findViewById(R.id.setting_search).setAlpha(0.5f);

        findViewById(R.id.setting_link_loss).setOnClickListener(null);
        findViewById(R.id.setting_search_btn).setOnClickListener(null);
        findViewById(R.id.setting_search_btn).setEnabled(false);

    }

    private void enableFirmwareUpdate() {
        findViewById(R.id.setting_firmware_update).setAlpha(1.0f);
        // Shared listener, so every enable wires the same connection and firmwareCanUpdate checks.
        findViewById(R.id.setting_firmware_update).setOnClickListener(firmClickListener);
    }

    private void disableFirmwareUpdate() {
        findViewById(R.id.setting_firmware_update).setAlpha(0.5f);
        // Removing the listener makes taps on the greyed row do nothing.
        findViewById(R.id.setting_firmware_update).setOnClickListener(null);
    }

    private void showUpdateDialog() {
        // Checked here and again on OK, because the connection can drop while the dialog is open.
        if (!BleGattClientCentral.getInstance(this).isBluetoothSendReady()) {
            Logger.d("[W770]時計と切断状態なのでbreak!!!");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.msg_000002);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (!BleGattClientCentral.getInstance(SettingActivity.this).isBluetoothSendReady()) {
                    Logger.d("[W770]時計と切断状態なのでbreak!!!");
                    return;
                }
                //位置情報の許可のチェック
                if (!checkAppPermission()) {
                    Logger.d("[W770]ファームウェアアップデート：位置情報オフのため中断する");
                    return;
                }
                // Only a result of 2 starts the flow: mode check, overlay, then timeout. Other
                // values close the dialog without further action.
                if (checkMustVersion(false) == 2) {
                    checkWatchMode();
                    startLoading();
                    otaTimeOutcheck();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setCancelable(false);
        builder.show();
    }

    private void showDialogMustFirmUpdate() {
        Logger.d("showDialogMustFirmUpdate");
        if (!BleGattClientCentral.getInstance(this).isBluetoothSendReady()) {
            Logger.d("[W770]時計と切断状態なのでbreak!!!");
            return;
        }
        // Without the required-update flag a Yes/No dialog is enough, and No disconnects. With the
        // flag, the checkbox dialog with the terms links is shown instead.
        if (!WatchAppApplication.needFirmwareUpdate) {
            showDialog(null, getString(R.string.err_200025), getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!BleGattClientCentral.getInstance(SettingActivity.this).isBluetoothSendReady()) {
                        Logger.d("[W770]時計と切断状態なのでbreak!!!");
                        return;
                    }
                    //位置情報の許可のチェック
                    if (!checkAppPermission()) {
                        Logger.d("[W770]強制ファームウェアアップデート：位置情報オフのため中断する");
                        // Unlike the optional update, a forced update that cannot get location
                        // also disconnects the watch.
                        BleGattClientCentral.getInstance(SettingActivity.this).disconnect();
                        return;
                    }
                    checkWatchMode();
                    startLoading();
                    otaTimeOutcheck();
                }
            }, getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BleGattClientCentral.getInstance(SettingActivity.this).disconnect();
                }
            }, false);
        } else {
            showSettingKyouseiOTADialog();
        }
    }

    /** 位置情報の許可のチェック **/
    private boolean checkAppPermission() {
        // Checks fine location permission first, then whether the GPS or network provider is on.
        // For example, with permission granted, GPS off and network on, it returns true. With
        // permission missing, it shows the request dialog and returns false.
        int fineLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (fineLocation != PackageManager.PERMISSION_GRANTED) {
            showReqPermDialog(REQUEST_CODE_PERMISSION_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, getString(R.string.info_perm_msg_location));
            return false;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return true;
            }
        }
        showGPSSettingDialog();
        return false;
    }

    /** GPSオフの場合はGPSオンのようにダイアログを表示 **/
    private void showGPSSettingDialog() {
        // The intent opens the system location settings. The result is not checked on return; the
        // user has to start the update again.
        if (gpsDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.err_200021));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 端末設定(GPS設定)画面に遷移する
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.setCancelable(true);
            gpsDialog = builder.create();
        }
        if (!gpsDialog.isShowing()) {
            gpsDialog.show();
        }
    }

    private void firmUpdate() {
        // Skips the confirmation and permission dialogs and runs the update steps directly, but
        // only while the watch is ready to send.
        if (BleGattClientCentral.getInstance(this).isBluetoothSendReady()) {
            checkWatchMode();
            startLoading();
            otaTimeOutcheck();
        }
    }

    private void checkWatchMode() {
        WatchMode mode = SharedPrefs.getWatchMode(this);
        Logger.v("mode: " + mode.watchMode + ", crown: " + mode.crownStatus);
        // Proceeds only with crownStatus 0 and watchMode 0 or 8. For example, crown 0 with mode 8
        // goes on to the battery check, while crown 1 shows err_100003.
        if (mode.crownStatus == 0 && (mode.watchMode == 0 || mode.watchMode == 8)) {
            checkBattery();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.err_100003);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // OK reads the mode from SharedPrefs again through a recursive call, so the
                    // dialog keeps returning until the mode is accepted or Cancel is pressed.
                    checkWatchMode();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    BleGattClientCentral central = BleGattClientCentral.getInstance(SettingActivity.this);
                    // Cancel sends the OTA disconnect only if the central reports an update
                    // running, and in every case removes the overlay that callers started after
                    // this method.
                    if (central.isUpdating()) {
                        central.sendDisconnectForOta();
                    }
                    stopLoading();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    private void startUpdate() {
        // Progress arrives off the UI thread and is posted to the main handler; float progress is
        // truncated, so 99.9 shows as "99%".
        BleGattClientCentral.getInstance(this).setOtaProgressListener(new BleGattClientCentral.OTAProgressListener() {
            @Override
            public void firmUpdateProgress(final float progress) {
                otaHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        otaTextProgress.setText(String.valueOf((int) progress) + "%");
                    }
                });
            }
        });
        otaHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null central or a false from startFirmUpdate ends the flow at once with the
                // generic failure dialog.
                if (BleGattClientCentral.getInstance(SettingActivity.this) == null) {
                    showUpdateResult(false, 0, "");
                    return;
                }
                if (!BleGattClientCentral.getInstance(SettingActivity.this).startFirmUpdate()) {
                    showUpdateResult(false, 0, "");
                }
            }
        });
    }

    private void showUpdateResult(final boolean isSuccess, final int error, String error_message) {
        // Clearing isObserveBleOFFEvent first means a later BLE stop or the timeout runnable will
        // not show a second result.
        stopLoading();
        WatchAppApplication.isObserveBleOFFEvent = false;
        WatchAppApplication.isShowingFirmUpdateLoading = false;
        // Recorded so that onResume of a recreated activity can show this dialog again until OK
        // resets it to -1.
        if (isSuccess) {
            WatchAppApplication.firmUpdateShowingDialog = 1;
        } else {
            WatchAppApplication.firmUpdateShowingDialog = 2;
        }
        if (otaTimeOutHandler != null) {
            otaTimeOutHandler.removeCallbacksAndMessages(null);
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mUpdateResultDialog != null) {
            mUpdateResultDialog.dismiss();
            mUpdateResultDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (isSuccess) {
            // Only a successful required update is saved to SharedPrefs. onCreate reads that value
            // to enable the link-loss and search menu when there are no LLI rows.
            if (WatchAppApplication.needFirmwareUpdate) {
                WatchAppApplication.needFirmwareUpdate = false;
                //必須アップデートの場合、アップデート成功したらSharedPreferencesに保管
                SharedPrefs.storeOldFirmWareUpdated(this, true);
            }
            builder.setMessage(R.string.msg_000007);
            // Only success triggers the reboot signal; a failure disconnects through the OK button
            // instead.
            BleGattClientCentral.getInstance(this).sendRebootSignal();
        } else {
            // The disconnect flag is consumed here, so a later failure falls back to err_100016
            // unless a new disconnect is recorded.
            if (WatchAppApplication.isDisconnectInUpdate) {
                WatchAppApplication.isDisconnectInUpdate = false;
                builder.setMessage(R.string.err_100006);
            } else {
                builder.setMessage(R.string.err_100016);
                stopLoading();
            }
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // OK resets the restore marker and returns to MainActivity with CLEAR_TOP. A
                // failed update first sends the OTA disconnect.
                WatchAppApplication.firmUpdateShowingDialog = -1;
                if (!isSuccess) {
                    BleGattClientCentral.getInstance(SettingActivity.this).sendDisconnectForOta();
                }
                Intent newIntent = new Intent();
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextActivity(MainActivity.class.getName(), newIntent);
            }
        });
        builder.setCancelable(false);
        mUpdateResultDialog = builder.create();
        mUpdateResultDialog.show();
    }

    private void checkBattery() {
        // The flag must be set before the write so the battery reply (first byte 6) in mReceiver
        // is accepted and leads to startUpdate or showBatteryError.
        mUpdateRequestFlag = true;
        BleGattClientCentral.getInstance(this).writeMTSS(CmdMTSS.cpc10());
    }

    private void showBatteryError() {
        // Ends the overlay and any progress dialog before showing err_100005. No further update
        // step runs.
        stopLoading();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.err_100005);
        builder.setNegativeButton(R.string.ok, null);
        builder.setCancelable(false);
        builder.show();
    }

    private void showOtaFinalCheck() {
        // If the central already reports an update, the upload is posted to the main handler.
        // Otherwise the battery check runs first and, when it passes, leads to startUpdate.
        if (BleGattClientCentral.getInstance(this).isUpdating()) {
            otaHandler.post(new Runnable() {
                @Override
                public void run() {
                    BleGattClientCentral.getInstance(SettingActivity.this).startFirmUpload();
                }
            });
        } else {
            checkBattery();
        }
    }

    @Override
    protected void startLoading() {
        super.startLoading();
        // Keeps the screen on and starts watching for BLE stops. The disconnect flag is reset so
        // an earlier drop cannot mark this attempt as failed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WatchAppApplication.isObserveBleOFFEvent = true;
        WatchAppApplication.isDisconnectInUpdate = false;
        otaTextProgress.setText("");
        if (ringAnimationImageView != null) {
            ringAnimationImageView.startAnimation(1);
            // The loading flag is set only when the ring exists, so onResume restores the overlay
            // only when it was really shown.
            WatchAppApplication.isShowingFirmUpdateLoading = true;
        }
        otaRelative.setVisibility(View.VISIBLE);
    }

    private void otaTimeOutcheck() {
        // Any earlier timeout is removed first, so only the latest attempt's three-minute
        // countdown can fire.
        if (otaTimeOutHandler == null) {
            otaTimeOutHandler = new Handler();
        } else {
            otaTimeOutHandler.removeCallbacksAndMessages(null);
        }
        // 3分経過
        otaTimeOutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Acts only if no result has been shown yet. It then reports failure, stops
                // scanning and closes the GATT client.
                if (WatchAppApplication.isObserveBleOFFEvent) {
                    showUpdateResult(false, 0, "");
                    WatchAppApplication.getApp().stopDeviceScan();
                    BleGattClientCentral.getInstance(SettingActivity.this).closeGattClient(null);
                }
            }
        }, OTA_3MINUTES_TIMEOUT);
    }

    @Override
    protected void stopLoading() {
        super.stopLoading();
        // Undoes startLoading: stops the ring, clears the loading flag and the text, hides the
        // overlay and allows the screen to turn off.
        if (ringAnimationImageView != null) {
            ringAnimationImageView.stopAnimation();
            WatchAppApplication.isShowingFirmUpdateLoading = false;
        }
        otaTextProgress.setText("");
        otaRelative.setVisibility(View.INVISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 501 reopens the forced-update prompt; other results
        // are ignored.
        if (requestCode == 1 && resultCode == 501) {
            showDialogMustFirmUpdate();
        }
    }

    private void FirmVersionView() {
        // White text for a send-ready watch, gray otherwise; the version text itself is set
        // elsewhere.
        if (BleGattClientCentral.getInstance(this).isBluetoothSendReady()) {
            ((TextView) findViewById(R.id.help_firmversion)).setTextColor(Color.WHITE);
        } else {
            ((TextView) findViewById(R.id.help_firmversion)).setTextColor(Color.GRAY);
        }
    }

    public boolean hasLLIData() {
        // Opens a new database client on each call and reports whether at least one LLI row
        // exists.
        WatchAppDbClient dbClient = new WatchAppDbClient(this);
        return dbClient.getLLIDataCnt() > 0;
    }

    private void showSettingKyouseiOTADialog() {
        // Views are inflated and looked up only on the first call. Later calls show the same
        // dialog with the checkbox states the user left.
        if (KyouseiOTADialog == null) {
            View viewDia = LayoutInflater.from(this).inflate(R.layout.layout_ota_dialog, null);
            KyouseiOTADialogMsg = (TextView) viewDia.findViewById(R.id.ota_dialog_msg);
            KyouseiOTADialogMsg.setText(getResources().getString(R.string.ota_dialog_msg));
            chk1 = viewDia.findViewById(R.id.ota_dialog_check1);
            chk2 = viewDia.findViewById(R.id.ota_dialog_check2);
            chk1.setText(getResources().getString(R.string.ota_dialog_check1));
            chk1.setChecked(false);
            chk2.setText(getResources().getString(R.string.ota_dialog_check2));
            chk2.setChecked(false);
            viewTermButton = viewDia.findViewById(R.id.ota_dialog_view_term);
            viewUserTermButton = viewDia.findViewById(R.id.ota_dialog_view_user_term);
            checkPolicyButton = viewDia.findViewById(R.id.ota_dialog_check_policy);
            updateButton = viewDia.findViewById(R.id.ota_dialog_update);
            cancelButton = viewDia.findViewById(R.id.ota_dialog_cancel);
            viewTermButton.setText(getResources().getString(R.string.ota_dialog_view_term));
            viewUserTermButton.setText(getResources().getString(R.string.ota_dialog_view_user_term));
            checkPolicyButton.setText(getResources().getString(R.string.ota_dialog_check_policy));
            updateButton.setText(getResources().getString(R.string.ota_dialog_update));
            // The update button starts gray and disabled and only turns blue and enabled when both
            // boxes are checked.
            updateButton.setTextColor(Color.GRAY);
            cancelButton.setText(getResources().getString(R.string.ota_dialog_cancel));
            updateButton.setEnabled(false);
            viewTermButton.setAllCaps(false);
            viewUserTermButton.setAllCaps(false);

            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
            builder.setView(viewDia);
            builder.setCancelable(false);
            KyouseiOTADialog = builder.create();
        }
        if (!KyouseiOTADialog.isShowing()) {
            KyouseiOTADialog.show();
        }
        // Listeners are set again on each call; the two share one rule, checking both boxes and
        // not just the one that changed.
        chk1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chk1.isChecked() && chk2.isChecked()) {
                    updateButton.setTextColor(Color.BLUE);
                    updateButton.setEnabled(true);
                } else {
                    updateButton.setTextColor(Color.GRAY);
                    updateButton.setEnabled(false);
                }
            }
        });
        chk2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chk1.isChecked() && chk2.isChecked()) {
                    updateButton.setTextColor(Color.BLUE);
                    updateButton.setEnabled(true);
                } else {
                    updateButton.setTextColor(Color.GRAY);
                    updateButton.setEnabled(false);
                }
            }
        });
        viewTermButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link opens its URL string resource with ACTION_VIEW in another app while
                // the dialog stays open.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.help_url_service_terms)));
                startActivity(intent);
            }
        });
        viewUserTermButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.help_url_service_user_terms)));
                startActivity(intent);
            }
        });
        checkPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.help_url_privacy_policy)));
                startActivity(intent);
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection the tap does nothing and the dialog stays up. Otherwise the
                // dialog closes and firmUpdate runs without further prompts.
                if (BleGattClientCentral.getInstance(SettingActivity.this).isBluetoothSendReady()) {
                    hideSettingKyouseiOTADialog();
                    firmUpdate();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining a forced update disconnects the watch before closing the dialog.
                BleGattClientCentral.getInstance(SettingActivity.this).disconnect();
                hideSettingKyouseiOTADialog();
            }
        });
    }

    /**
     * 強制アップデート確認ダイアログを閉じる
     */
    private void hideSettingKyouseiOTADialog() {
        // Safe to call before the dialog exists or while it is hidden; nothing happens then.
        if (KyouseiOTADialog != null && KyouseiOTADialog.isShowing()) {
            KyouseiOTADialog.dismiss();
        }
    }

    /**
     * Non-null from creation until Yes is pressed; while it is set, later requests show nothing.
     */
    private Dialog reqPermDialog = null;

    /** 権限要求ダイアログを表示 **/
    @Override
    protected void showReqPermDialog(final int code, final String[] request, String msg) {
        // A request made while one dialog is pending is dropped. The dialog cannot be cancelled,
        // so Yes is the only way to close it and clear the field.
        if (reqPermDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg);

            //「はい」が押された時の処理
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Hands the permission request to the system with the caller's code. The
                    // dialog is forgotten so the next denial can show a new one.
                    ActivityCompat.requestPermissions(SettingActivity.this, request, code);
                    reqPermDialog = null;
                }
            });
            builder.setCancelable(false);
            reqPermDialog = builder.create();
            if (!reqPermDialog.isShowing()) {
                reqPermDialog.show();
            }
        }
    }
}
