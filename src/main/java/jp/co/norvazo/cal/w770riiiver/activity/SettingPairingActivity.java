/*
 * Pairing entry screen with a link to the unlock-instructions web page and an OK button. The
 * button opens SettingPairingRequestActivity only while Bluetooth is not send-ready; when it is
 * ready, the err_200026 dialog is shown and the screen stays. The screen closes itself from
 * onResume when the application's pairingFinishFlag is set. It also closes from onRestart when its
 * static SettingPairingActivityState has been set false, resetting that flag to true and setting
 * SettingActivity's flag false. On resume it installs a BLE write listener that only runs the
 * version check.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.util.Logger;

public class SettingPairingActivity extends BaseActivity {

    // Global Flag Variable
    public static boolean SettingPairingActivityState = true;			// Pairing setting activity state flag

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pairing);
        setNavigationWhite(getResources().getString(R.string.msg_000033));
        navigation.setMenuVisibility(false);

        findViewById(R.id.pairing_delete_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page address comes from a string resource and opens in whatever app handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(getString(R.string.pairing_url_how_to_unlock));  // URLを変換
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);           // ウェブページを表示するインテントを生成
                startActivity(intent);          // ウェブページを表示するアクティビティを起動
            }
        });

        // OK ボタン
        findViewById(R.id.setting_pairing_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Bluetooth ダイアログ表示有無チェック
                if(BleGattClientCentral.getInstance(SettingPairingActivity.this).isBluetoothSendReady())
                {
                    // When Bluetooth is send-ready, the user only sees err_200026, and the OK
                    // button just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingPairingActivity.this);
                    builder.setMessage(R.string.err_200026);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // Not cancelable, so only the OK button dismisses the dialog.
                    builder.setCancelable(false);
                    builder.show();
                }
                else
                {
                    nextActivity(SettingPairingRequestActivity.class.getName());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When pairing was started from main and has finished, both flags are cleared before
        // finishing; when only pairingFinishFlag is set, it is left set as the screen finishes.
        if(WatchAppApplication.mainPairingStartFlag && WatchAppApplication.pairingFinishFlag)
        {
            WatchAppApplication.mainPairingStartFlag = false;
            WatchAppApplication.pairingFinishFlag = false;
            finish();
        }
        else if(WatchAppApplication.pairingFinishFlag)
        {
            finish();
        }

        BleGattClientCentral.getInstance(this).setCharacteristicWriteListener(new BleGattClientCentral.CharacteristicWriteListener() {
            @Override
            public void onWriteSuccess(int uuid) {
                if (uuid == 8) {
                    if(BleGattClientCentral.getInstance(SettingPairingActivity.this).getConnectionSequenceFlag()){
                        if (WatchAppApplication.getApp().isForeground(SettingPairingActivity.this)) {
                            checkMustVersion();
                        }
                    }
                }
            }

            @Override
            public void onWriteSuccess() {

            }

            @Override
            public void onWriteFailed() {

            }

            @Override
            public void onWriteFailed(int uuid) {

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Logger.d("==> [W770-Pairing] Pairing State: " + SettingPairingActivityState);

        // Finishes on restart only after the static flag was set false elsewhere, and mirrors the
        // closing into SettingActivity's flag.
        if (!SettingPairingActivityState)			// Check pairing setting activity state
        {
            SettingActivity.SettingPairingActivityState = false;
            SettingPairingActivityState = true;
            finish();			// Finish pairing setting activity
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
