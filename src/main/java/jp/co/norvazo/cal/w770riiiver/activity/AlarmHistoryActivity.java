/*
 * Lists the stored alarm history and returns the chosen entry to the caller as JSON under
 * "intent_alarm_info" with RESULT_OK, or returns RESULT_CANCELED from the cancel button.
 * AlarmActivity reads that key in onActivityResult. While the screen is visible, a receiver
 * registered in onResume and unregistered in onPause watches the BLE broadcasts. A stopped
 * service, or a disconnect that is still there after a 3000 ms delay, leads back to home.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.model.AlarmInfo;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.view.AlarmHistoryAdapter;

public class AlarmHistoryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm_history);

        setNavigationBlack(getString(R.string.main_menu_alarm));

        findViewById(R.id.alarm_history_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();

                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        ListView lv = (ListView) findViewById(R.id.alarm_history_list);

        AlarmHistoryAdapter historyAdapter = new AlarmHistoryAdapter(this);
        ArrayList<AlarmInfo> ais = SharedPrefs.getAlarmHistory(this);

        // With no stored history the adapter is left without data, so the list stays empty.
        if (ais != null) {
            historyAdapter.setAlarmHistory(ais);
        }

        lv.setAdapter(historyAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();

                // The JSON extra is added only for a non-null item; RESULT_OK is returned either
                // way.
                if (parent.getAdapter().getItem(position) != null) {
                    intent.putExtra("intent_alarm_info",
                            ((AlarmInfo) parent.getAdapter().getItem(position)).getJson().toString());
                }

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Records this screen's class name in an application-wide field.
        WatchAppApplication.SubActivityName = AlarmHistoryActivity.class.getName();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ブロードキャストレシーバーへのActionの登録
        IntentFilter filter = new IntentFilter();
        // These are the same four actions AlarmActivity listens for; here only the stop and
        // disconnect actions cause anything.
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
                // The two branches together show the home dialog whenever the link is down or
                // Bluetooth is off.
                showBackToHomeDialog(getString(R.string.err_100004));
        }else if(!WatchAppApplication.isBluetoothEnableAndOn(((BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())){
                showBackToHomeDialog(getString(R.string.err_100004));
        }

    }

    /**
     * アクティビティポーズ
     */
    @Override
    protected void onPause()
    {
        // Unregistering here matches the registration in onResume, so the receiver is active only
        // while the screen is in the foreground.
        super.onPause();

        // ブロードキャストレシーバーからActionの抹消
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * ブロードキャストレシーバー
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BLE_STARTED and CHARACTERISTIC_CHANGED are received but cause no action on this
            // screen.
            if (intent.getAction().equals("jp.citizen.w770riiiver.action.ACTION_BLE_STARTED")) {

            } else if (intent.getAction().equals("jp.citizen.w770riiiver.action.ACTION_BLE_STOPPED")) {
                showBackToHomeDialog(getString(R.string.err_100004));
            } else if (intent.getAction().equals("jp.citizen.w770riiiver.action.CONNECTION_STATE_CHANGED")) {
                // 接続に失敗した場合はホームに戻る
                if (intent.getIntExtra("key_connection_state", 0) == 0){
                    // 切断直後は状態が安定しないため、遅延してから接続状態を確認する
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!WatchAppApplication.bleConnectionStatus
                                &&
                                WatchAppApplication.isBluetoothEnableAndOn(((BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
                            ) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlarmHistoryActivity.this.showDialogToHome(getResources().getString(R.string.err_100004));
                                    }
                                });
                            }
                        }
                    }, 3000);
                }
            } else if (intent.getAction().equals("jp.citizen.w770riiiver.action.CHARACTERISTIC_CHANGED")) {
                //BLEからの受信イベント(キャラクタリスティック変更)
            }
        }
    };
}
