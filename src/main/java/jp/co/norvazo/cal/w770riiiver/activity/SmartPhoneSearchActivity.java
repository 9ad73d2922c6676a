/*
 * Shows no layout of its own, only a dialog with a stop button over a screen opened and closed
 * without transition animation. While it exists, WatchAppApplication.smartPhoneSearchShown is true
 * and the screen is the client's search listener; onDestroy undoes both. The listener is
 * registered before the search starts, so a timeout always finds it. The stop and timeout paths
 * both end in finish.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;
import jp.co.norvazo.cal.w770riiiver.util.Logger;

/**
 * スマートフォンサーチ 画面
 * Opened when the watch asks for the phone (C00C). The phone rings and vibrates through
 * BleGattClientCentral until the stop button, which answers the watch with cpc09(1), or until
 * SMART_PHONE_SEARCH_TIMEOUT, when the client's SearchTimeoutRunnable answers and closes this
 * screen through onSmartPhoneSearchTimeout.
 */
public class SmartPhoneSearchActivity extends BaseActivity implements BleGattClientCentral.SmartPhoneSearchListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);

        // Set before the dialog shows and cleared only in onDestroy, so it spans the whole life of
        // this screen.
        WatchAppApplication.smartPhoneSearchShown = true;

        BleGattClientCentral client = BleGattClientCentral.getInstance(this);
        client.setSmartPhoneSearchListener(this);

        showDialog(null, getString(R.string.dialog_msg_smart_phone_search), getString(R.string.stop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stop sequence runs under the application-wide lock. Ringing and audio stop
                // first, then the watch is answered with cpc09(1), then the screen closes.
                synchronized (WatchAppApplication.getLock()) {
                    Logger.d("SmartPhoneSearchActivity 停止ボタン");
                    BleGattClientCentral client = BleGattClientCentral.getInstance(SmartPhoneSearchActivity.this);
                    client.stopSmartPhoneSearch();
                    client.stopAudio();
                    client.writeMTSS(CmdMTSS.cpc09(1));
                    finish();
                }
            }
        }, null, null);

        // Started last, after the listener and dialog are in place, so a timeout can always reach
        // onSmartPhoneSearchTimeout.
        client.startSmartPhoneSearch();
    }

    @Override
    public void onSmartPhoneSearchTimeout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed before finish so that it is not left attached to a
                // finished activity.
                if (mBaseActivityDialog != null && mBaseActivityDialog.isShowing()) {
                    mBaseActivityDialog.dismiss();
                }
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Both the stop button and the timeout go through here, so the close is never animated
        // either way.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps the client from calling back into a destroyed screen after a
        // late timeout.
        BleGattClientCentral.getInstance(this).setSmartPhoneSearchListener(null);
        WatchAppApplication.smartPhoneSearchShown = false;
        super.onDestroy();
    }
}
