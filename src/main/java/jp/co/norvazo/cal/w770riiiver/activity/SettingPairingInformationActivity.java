/*
 * Read-only screen listing the three paired device names stored in SharedPrefs. The name at the
 * stored connected position, 1 to 3, is drawn in text_black and the others keep their layout
 * color. The screen records its class name in WatchAppApplication.SubActivityName when created. On
 * resume it installs the same BLE write listener as the other settings screens, which runs the
 * version check after a successful uuid 8 write while the connection-sequence flag is set and the
 * app is in the foreground.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;

public class SettingPairingInformationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pairing_information);

        setNavigationBlack(getResources().getString(R.string.setting_pairing_detail));
        navigation.setMenuVisibility(false);


        // A 1-based index of the connected device among the three stored names.
        int connectedPosition = SharedPrefs.getConnectedPosition(this);
        TextView deviceName1 = (TextView) findViewById(R.id.pairing_device1);
        deviceName1.clearComposingText();
        deviceName1.setText(SharedPrefs.getPairingDevice1(this));
        TextView deviceName2 = (TextView) findViewById(R.id.pairing_device2);
        deviceName2.setText(SharedPrefs.getPairingDevice2(this));
        TextView deviceName3 = (TextView) findViewById(R.id.pairing_device3);
        deviceName3.setText(SharedPrefs.getPairingDevice3(this));
        // Values of 0, below 0 or above 3 highlight no row; a stored 2 darkens only the second
        // name.
        if (connectedPosition > 0){
            if(connectedPosition == 1) {
                deviceName1.setTextColor(ContextCompat.getColor(this, R.color.text_black));
            }
            if(connectedPosition == 2) {
                deviceName2.setTextColor(ContextCompat.getColor(this, R.color.text_black));
            }
            if(connectedPosition == 3) {
                deviceName3.setTextColor(ContextCompat.getColor(this, R.color.text_black));
            }
        }
        WatchAppApplication.SubActivityName = SettingPairingInformationActivity.class.getName();
    }

    @Override
    protected void onResume() {
      super.onResume();
        // Only a uuid 8 success does anything here; the other three callbacks are empty.
        BleGattClientCentral.getInstance(this).setCharacteristicWriteListener(new BleGattClientCentral.CharacteristicWriteListener() {
            @Override
            public void onWriteSuccess(int uuid) {
                if (uuid == 8) {
                    if(BleGattClientCentral.getInstance(SettingPairingInformationActivity.this).getConnectionSequenceFlag()){
                        if (WatchAppApplication.getApp().isForeground(SettingPairingInformationActivity.this)) {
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
    protected void onDestroy() {
        super.onDestroy();
    }
}
