/*
 * Runs a dialog-only manufacturing step on a plain Activity rather than BaseActivity, with no
 * enter or exit animation. It shows the LLI number passed in the intent and asks for OK or NG. OK
 * sends two MTSS writes through BleGattClientCentral and opens a time-check dialog; that dialog's
 * answer goes out as cpc14 with 0 or 2 before the activity finishes. NG on the first dialog sends
 * cpc14 with 1 and finishes. Neither dialog can be cancelled, so the back key cannot dismiss one
 * without an answer.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.TimeZone;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;

/**
 * <p> 製造セットアップ </p>
 */
public class ManufacturingSetupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0); // アニメーションなし

        // If the key_lli_value extra is missing, the dialog shows 0 instead of failing.
        final int llinum = getIntent().getIntExtra("key_lli_value", 0);

        // LLIの数値表示
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("LLI: " + llinum);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The two writes are issued in this order: cpc0C built from 0 and the device's
                // default time zone, then cpc02 built from the stored time-synchronization
                // setting. Both go through the same writeMTSS call.
                BleGattClientCentral.getInstance(ManufacturingSetupActivity.this).writeMTSS(
                        CmdMTSS.cpc0C(
                                0, TimeZone.getDefault()
                        )
                );
                // 時刻同期のコマンド
                BleGattClientCentral.getInstance(ManufacturingSetupActivity.this).writeMTSS(
                        CmdMTSS.cpc02(
                                SharedPrefs.getTimeSynchronization(ManufacturingSetupActivity.this)
                        )
                );

                // 時刻チェックの表示
                AlertDialog.Builder builder = new AlertDialog.Builder(ManufacturingSetupActivity.this);
                builder.setMessage("時刻チェック");
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 結果0:OK(=0)コマンドを送信
                        BleGattClientCentral.getInstance(ManufacturingSetupActivity.this).writeMTSS(CmdMTSS.cpc14(0));

                        finish();
                    }
                });
                builder.setNegativeButton(R.string.ng, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 結果2:NG(=2)コマンドを送信
                        BleGattClientCentral.getInstance(ManufacturingSetupActivity.this).writeMTSS(CmdMTSS.cpc14(2));

                        finish();
                    }
                });
                // Non-cancelable, so only the OK or NG buttons close it, and each of them sends
                // its result before finish.
                builder.setCancelable(false);
                builder.show();
            }
        });

        builder.setNegativeButton(R.string.ng, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 結果1:NG(=1)コマンドを送信
                BleGattClientCentral.getInstance(ManufacturingSetupActivity.this).writeMTSS(CmdMTSS.cpc14(1));

                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish applies the no-animation exit to every path that closes this screen,
        // including all three dialog buttons.
        overridePendingTransition(0, 0); // アニメーションなし
    }

}
