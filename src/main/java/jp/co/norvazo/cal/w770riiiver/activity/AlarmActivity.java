/*
 * Screen for viewing and changing the watch's alarm over BLE. On resume it registers a broadcast
 * receiver and, when needReload is set, shows the loading ring and sends command 0x0E. The watch
 * answers with 0x10, which becomes baseAi (the last known watch state), and sendAi is derived from
 * it. The user edits sendAi through the switch or the history and time sub-screens. Submit is
 * enabled only while sendAi differs from baseAi, and it writes 0x0F followed by 0x0E. The 0x10
 * reply then refreshes both objects and stops loading. Static fields keep baseAi, sendAi and
 * needReload across instances, so a sub-screen round trip does not reload.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.model.AlarmInfo;
import jp.co.norvazo.cal.w770riiiver.model.WatchMode;
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * baseAi, sendAi and ringAnimationImageView are static, so they outlive one instance; onDestroy
 * nulls the ring view, and other code reads that null to tell the screen is gone.
 */
public class AlarmActivity extends BaseActivity
{
    /**
     * リソース：アラーム画像アニメーション用変数
     */
    private static RingAnimationImageView ringAnimationImageView;

    /**
     * アラーム変更有無退避用変数
     */
    private static AlarmInfo baseAi;

    /**
     * 送信アラーム設定用変数
     */
    private static AlarmInfo sendAi;

    /**
     * Alert関連：ダイアログ
     */
    private Dialog bleDialog;

    /**
     * BLE関連：系時計のステータス保持変数
     */
    private WatchMode watchMode;

    /**
     * BLE関連：送信中ステータス
     */
    private boolean isSending = false;

    /**
     * 再読み込みフラグ
     */
    static boolean needReload = true;

    /**
     * 遷移中フラグ
     */
    private boolean runningNextActivity = false;

    /**
     * ローディングフラグ
     */
    private boolean isShowLoading = false;

    /**
     * BLE関連：系時計の現在設定をセットする
     *
     * @param ai 表示用のアラームデータ
     */
    private void updateCurrentTimeSetting(AlarmInfo ai) {
        // The watch's reported setting becomes the new baseline that updateAlarmView compares
        // sendAi against when it enables the submit button.
        AlarmActivity.baseAi = ai;
        // sendAi is rebuilt from baseAi's JSON form rather than assigned baseAi, so the editable
        // setting is a separate object from the baseline.
        AlarmActivity.sendAi = AlarmInfo.instanceFromJson(ai.getJson());

        updateAlarmView(sendAi);
    }

    /**
     * AlarmActivity：系時計のアラームを設定変更するActivityです。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm);
        // On a fresh start, sendAi falls back to the stored baseline until the 0x0E request sent
        // from onResume returns a 0x10 reply.
        if (needReload) {
            sendAi = baseAi;
        }

        setNavigationBlack(getString(R.string.main_menu_alarm));

        watchMode = new WatchMode();
        // The crown starts at position 0, so the submit gate passes on crown position until a 0x0A
        // notification replaces watchMode.
        watchMode.crownStatus = 0;   // ポジション0

        List<AlarmInfo> history = SharedPrefs.getAlarmHistory(this);
        // The history button is disabled when there is no stored history; stopLoading repeats this
        // check after a submit may have added an entry.
        if (SharedPrefs.getAlarmHistory(this) == null || SharedPrefs.getAlarmHistory(this).isEmpty()) {
            findViewById(R.id.alarm_setting_history).setEnabled(false);
        } else {
            findViewById(R.id.alarm_setting_history).setEnabled(true);
        }

        findViewById(R.id.alarm_setting_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivityForResult(AlarmHistoryActivity.class.getName(), 100);
                // The flag keeps onDestroy from setting needReload, so the edited sendAi survives
                // the trip to the sub-screen.
                runningNextActivity = true;
            }
        });

        findViewById(R.id.alarm_setting_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The time screen receives the current sendAi as JSON under the same key that
                // onActivityResult reads back.
                intent.putExtra("intent_alarm_info", sendAi.getJson().toString());

                nextActivityForResult(AlarmTimeActivity.class.getName(), 100, intent);
                runningNextActivity = true;
            }
        });

        findViewById(R.id.alarm_setting_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("intent_alarm_info", sendAi.getJson().toString());

                nextActivityForResult(AlarmTimeActivity.class.getName(), 100, intent);
                runningNextActivity = true;
            }
        });

        findViewById(R.id.alarm_switch_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch only flips masterOnOff between 0 and 1 and redraws; nothing is sent
                // to the watch until submit.
                if (sendAi.masterOnOff == 0) {
                    sendAi.masterOnOff = 1;
                } else {
                    sendAi.masterOnOff = 0;
                }

                updateAlarmView(sendAi);
            }
        });

        findViewById(R.id.alarm_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sending is allowed only with the crown at position 0 and watch mode 0 or 8, as
                // last reported by 0x0A; otherwise an error dialog leads back to home.
                if ((watchMode.crownStatus == 0)
                        && ((watchMode.watchMode == 0) || (watchMode.watchMode == 8))) {

                    // Only an enabled alarm is added to the history list.
                    if (sendAi.masterOnOff != 0){
                        SharedPrefs.storeAlarmHistory(AlarmActivity.this, sendAi);
                    }

                    AlarmActivity.this.startLoading();
                    // isSending makes a later 0x02 error show a dialog that keeps the user on this
                    // screen instead of going home.
                    isSending = true;

                    // アラームを設定する [0x0F]
                    BleGattClientCentral.getInstance(AlarmActivity.this)
                            .writeMTSS(CmdMTSS.cpc0F(sendAi));

                    // アラームの設定状態の取得 [0x0E]
                    BleGattClientCentral.getInstance(AlarmActivity.this)
                            .writeMTSS(CmdMTSS.cpc0E(0));
                } else {
                    AlarmActivity.this.showDialogToHome(AlarmActivity.this.getString(R.string.err_100003));
                }

            }
        });

        ringAnimationImageView = (RingAnimationImageView)findViewById(R.id.alarm_loading);
        // Returning true consumes every touch on the loading ring, which blocks taps on the views
        // beneath it while it is shown.
        ringAnimationImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    /**
     * アクティビティリザルト
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the history and the time screens return their choice as JSON under
        // "intent_alarm_info"; a parse failure is only logged and leaves sendAi unchanged.
        if (resultCode == RESULT_OK) {
            try {
                AlarmActivity.sendAi = AlarmInfo.instanceFromJson(new JSONObject(data.getStringExtra("intent_alarm_info")));

                // An empty enabled-day string turns the alarm off and re-enables all seven days.
                // For example, if every day is cleared, the result is masterOnOff 0 with Sunday
                // through Saturday all true.
                if (!sendAi.getEnableString(this).isEmpty()){
                    sendAi.masterOnOff = 1;
                } else {
                    sendAi.masterOnOff = 0;
                    sendAi.enableSunday = true;
                    sendAi.enableMonday = true;
                    sendAi.enableTuesday = true;
                    sendAi.enableWednesday = true;
                    sendAi.enableThursday = true;
                    sendAi.enableFriday = true;
                    sendAi.enableSaturday = true;
                }

                updateAlarmView(sendAi);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (resultCode == RESULT_CANCELED) {
            // A cancel still redraws, because the view may not reflect sendAi after returning from
            // the sub-screen.
            updateAlarmView(sendAi);
        }
    }

    /**
     * ローディングアニメーション終了
     */
    @Override
    public void endLoading()
    {
        super.endLoading();

        // endLoading leaves isShowLoading set, which lets onRestart start the animation again
        // after onPause stopped it.
        if (AlarmActivity.ringAnimationImageView != null) {
            AlarmActivity.ringAnimationImageView.endAnimation();
        }
    }

    /**
     * ローディング開始
     */
    @Override
    protected void startLoading()
    {
        super.startLoading();

        if (AlarmActivity.ringAnimationImageView != null)
        {
            AlarmActivity.ringAnimationImageView.startAnimation(1);
            // isShowLoading is only set when the ring view exists, so onPause and onRestart act
            // only on a loading state that really started.
            isShowLoading = true;
        }
    }

    /**
     * ローディング終了
     */
    @Override
    protected void stopLoading()
    {
        super.stopLoading();

        if (AlarmActivity.ringAnimationImageView != null)
        {
            AlarmActivity.ringAnimationImageView.stopAnimation();
            isShowLoading = false;
        }

        // The history is re-read because a submit may have just stored the first entry, which now
        // enables the button.
        List<AlarmInfo> history = SharedPrefs.getAlarmHistory(this);
        if (history == null || history.isEmpty()) {
            findViewById(R.id.alarm_setting_history).setEnabled(false);
        } else {
            findViewById(R.id.alarm_setting_history).setEnabled(true);
        }
    }

    /**
     * アクティビティ再開
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // The application-wide flag closes this screen on its next resume and is cleared first, so
        // the close happens only once.
        if(WatchAppApplication.AlarmAvtivityFinish)
        {
            WatchAppApplication.AlarmAvtivityFinish = false;
            finish();
        }

        // ブロードキャストレシーバーへのActionの登録
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.citizen.w770riiiver.action.ACTION_BLE_STARTED");
        filter.addAction("jp.citizen.w770riiiver.action.ACTION_BLE_STOPPED");
        filter.addAction("jp.citizen.w770riiiver.action.CONNECTION_STATE_CHANGED");
        filter.addAction("jp.citizen.w770riiiver.action.CHARACTERISTIC_CHANGED");

        // NOT_EXPORTED limits delivery to this app's own broadcasts on every Android version.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // [セントラルへの接続]時にエラーが発生した場合、ホーム画面に遷移する
        if (!WatchAppApplication.bleConnectionStatus
                &&
                WatchAppApplication.isBluetoothEnableAndOn(((BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
        ) {
            stopLoading();
            AlarmActivity.this.showDialogToHome(getResources().getString(R.string.err_100004));
        }else if(!WatchAppApplication.isBluetoothEnableAndOn(((BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())){
            stopLoading();
            AlarmActivity.this.showDialogToHome(getString(R.string.err_100004));
        }

        // The reload happens only once per fresh start. Returning from a sub-screen leaves
        // needReload false, so the user's edits are not overwritten.
        if (needReload) {
            this.startLoading();
            // アラームの設定状態の取得 [0x0E]
            BleGattClientCentral.getInstance(AlarmActivity.this).writeMTSS(CmdMTSS.cpc0E(0));

            needReload = false;
        }

        // This is cleared on every resume, so a later destroy without navigation sets needReload
        // again.
        runningNextActivity = false;
    }

    /**
     * アクティビティストップ
     */
    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * アクティビティポーズ
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        // Only the ring animation is paused here; isShowLoading stays set so onRestart can resume
        // it.
        if (isShowLoading) {
            endLoading();
        }
    }

    /**
     * アクティビティリスタート
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (isShowLoading) {
            startLoading();
        }
    }

    /**
     * アクティビティ破棄
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (ringAnimationImageView != null)
        {
            // The ring view is released and the static reference is nulled; the delayed disconnect
            // check reads this null to skip its dialog after the screen is gone.
            ringAnimationImageView.release();
        }
        ringAnimationImageView = null;

        // ブロードキャストレシーバーからActionの抹消
        unregisterReceiver(mReceiver);

        // needReload is set only when the screen closes without going to a sub-screen, so the next
        // open fetches the watch setting again.
        if (!runningNextActivity) {
            needReload = true;
        }
        isShowLoading = false;
    }

    /**
     * Template View Update
     *
     * @param ai 表示用のアラームデータ
     */
    private void updateAlarmView(AlarmInfo ai) {
        // With the alarm off, the time and week views are hidden and the "none" text is shown
        // instead; that text opens the same time screen.
        if (ai.masterOnOff == 0) {
            /* week-string */
            findViewById(R.id.alarm_setting_week).setVisibility(View.INVISIBLE);
            /* time string */
            findViewById(R.id.alarm_setting_time).setVisibility(View.INVISIBLE);
            /* text */
            findViewById(R.id.alarm_setting_none).setVisibility(View.VISIBLE);
            /* on-off */
            findViewById(R.id.alarm_switch_setting).setActivated(false);

            // The on/off switch is hidden when no day is enabled.
            if (ai.getEnableString(this).isEmpty()) {
                findViewById(R.id.alarm_switch_setting).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.alarm_switch_setting).setVisibility(View.VISIBLE);
            }
        } else {
            /* week-string */
            findViewById(R.id.alarm_setting_week).setVisibility(View.VISIBLE);
            /* time string */
            findViewById(R.id.alarm_setting_time).setVisibility(View.VISIBLE);
            /* on-off */
            findViewById(R.id.alarm_switch_setting).setVisibility(View.VISIBLE);
            /* text */
            findViewById(R.id.alarm_setting_none).setVisibility(View.INVISIBLE);

            /* week */
            TextView week = (TextView)findViewById(R.id.alarm_setting_week);
            week.setText(ai.getEnableString(this));

            /* time */
            String timeHourStringReplace = String.format(Locale.US, "num_%02d", (ai.hour + (12 * ai.ampm)));
            int hourResId = getResources().getIdentifier(timeHourStringReplace, "mipmap", getPackageName());

            ImageView hourImg = (ImageView)findViewById(R.id.alarm_setting_hour);
            hourImg.setImageResource(hourResId);

            // The minute is reduced modulo 60 before lookup, so 5 becomes "num_05".
            String timeMinutesStringReplace = String.format(Locale.US, "num_%02d", (ai.minute % 60));
            int minuteResId = getResources().getIdentifier(timeMinutesStringReplace, "mipmap", getPackageName());

            ImageView minuteImg = (ImageView)findViewById(R.id.alarm_setting_minute);
            minuteImg.setImageResource(minuteResId);

            /* on-off */
            findViewById(R.id.alarm_switch_setting).setActivated(true);
        }

        // Submit is enabled only while the edited setting differs from the watch's baseline, so
        // baseAi must already be set before any redraw.
        findViewById(R.id.alarm_btn_submit).setEnabled(!baseAi.isSameSetting(ai, this));
    }

    private void showBleDialog() {
        // The dialog is built once and reused, and it is shown only when not already visible; its
        // OK button only dismisses it.
        if (bleDialog == null) {
            AlertDialog.Builder bld = new AlertDialog.Builder(this);
            bld.setMessage(getString(R.string.err_100004));
            bld.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });
            bld.setCancelable(true);
            bleDialog = bld.create();
        }

        if (!bleDialog.isShowing()) {
            bleDialog.show();
        }
    }

    private void hideBleDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (bleDialog != null && bleDialog.isShowing()) {
            bleDialog.dismiss();
        }
    };

    /**
     * ブロードキャストレシーバー
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.v(intent.getAction());

            // Every broadcast first redraws sendAi, which keeps the view current whatever the
            // action was.
            if (sendAi != null) {
                updateAlarmView(sendAi);
            }

            if (intent.getAction().equals("jp.citizen.w770riiiver.action.ACTION_BLE_STARTED")) {
                hideBleDialog();
            } else if (intent.getAction().equals("jp.citizen.w770riiiver.action.ACTION_BLE_STOPPED")) {
                AlarmActivity.this.showDialogToHome(getString(R.string.err_100004));
            } else if (intent.getAction().equals("jp.citizen.w770riiiver.action.CONNECTION_STATE_CHANGED")) {
                // State 0 is treated as a disconnect. A 3000 ms timer re-checks the application's
                // connection flag before showing the home dialog.
                if (intent.getIntExtra("key_connection_state", 0) == 0){
                    // 切断直後は状態が安定しないため、遅延してから接続状態を確認する
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!WatchAppApplication.bleConnectionStatus
                                    &&
                                    WatchAppApplication.isBluetoothEnableAndOn(((BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
                            ) {
                                // The timer runs on its own thread, so the dialog is posted back
                                // to the UI thread.
                                AlarmActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null ring view means onDestroy already ran, so no
                                        // dialog is shown for a closed screen.
                                        if (AlarmActivity.ringAnimationImageView != null) {
                                            AlarmActivity.this.showDialogToHome(getResources().getString(R.string.err_100004));
                                        }
                                    }
                                });

                            }
                        }
                    }, 3000);
                }

            } else if (intent.getAction().equals("jp.citizen.w770riiiver.action.CHARACTERISTIC_CHANGED")) {
                // BLEからの受信イベント(キャラクタリスティック変更)

                byte [] data = intent.getByteArrayExtra("key_value");
                // An empty or missing payload is ignored; the first byte selects the command.
                if (data == null || data.length == 0) { return; }

                byte commandId = data[0]; // first byte is command
                if (commandId == (byte) 0x0A) {
                    /* 系時計の動作モード状態変更のお知らせ [0x0A] */
                    watchMode = CmdMTSS.rc0A(data);
                }
                else if (commandId == (byte) 0x10) {
                    /* 系時計のアラーム設定状態の通知 [0x10] */
                    updateCurrentTimeSetting(CmdMTSS.rc10(data));
                    // The 0x10 reply ends both the initial load and the submit sequence, because
                    // each one finishes with a 0x0E request.
                    AlarmActivity.this.stopLoading();
                }
                else if(commandId==(byte)0x02) {
                    /* [0x02] 受信時はエラーダイアログを表示する */
                    if (isSending) {
                        // During a send, the error keeps the user on this screen and stops the
                        // ring; without a send, it leads to home.
                        AlarmActivity.this.showDialogToStay(AlarmActivity.this.getResources().getString(R.string.err_200006));
                        AlarmActivity.this.stopLoading();
                    } else {
                        AlarmActivity.this.showDialogToHome(AlarmActivity.this.getResources().getString(R.string.err_200007));
                    }
                }
            }
        }
    };
}
