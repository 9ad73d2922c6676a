/*
 * Screen that hands a WebView to the ERAuth singleton to open the Obdanex profile page, and passes
 * itself as the delegate so that onLogout and onError receive the page's events, which they only
 * log. On resume it sets a BLE characteristic write listener on the shared BleGattClientCentral,
 * and that listener reacts only to a successful uuid 8 write. On API 35 and later it also changes
 * the divider's top margin.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obdanex.auth.ERAuth;
import com.obdanex.auth.IERAuthProfileWebViewDelegate;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;

import timber.log.Timber;

/**
 * Shows the Obdanex account profile in a WebView and receives its logout and error events as the
 * delegate.
 */
public class SettingObdanexAccountActivity extends BaseActivity implements IERAuthProfileWebViewDelegate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_obdanex_account);

        setNavigationBlack(getResources().getString(R.string.setting_obdanex_account));
        navigation.setMenuVisibility(false);

        WebView webView = (WebView) findViewById(R.id.webProfile);
        // The profile loads into the layout's WebView, and passing this activity as the delegate
        // routes logout and error events to the two methods at the end of the class.
        ERAuth.getInstance().openProfile(webView, null, this);

        // On API 35 and later, push the divider down by 80dp
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            View divider = findViewById(R.id.viewDivider);
            if (divider != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
                // Converts 80dp to pixels with the screen density: density 2.75 gives (int) 220.0
                // = 220 px, and the cast drops any fraction.
                params.topMargin = (int) (80 * getResources().getDisplayMetrics().density);
                divider.setLayoutParams(params);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every screen in these files sets its own listener in onResume, so coming back to this
        // screen installs this one again.
        BleGattClientCentral.getInstance(this).setCharacteristicWriteListener(new BleGattClientCentral.CharacteristicWriteListener() {
            @Override
            public void onWriteSuccess(int uuid) {
                // Only a successful write reported as uuid 8 counts. The version check then runs
                // only while the client's connection-sequence flag is set and the app is in the
                // foreground, and the other three callbacks do nothing.
                if (uuid == 8) {
                    if(BleGattClientCentral.getInstance(SettingObdanexAccountActivity.this).getConnectionSequenceFlag()){
                        if (WatchAppApplication.getApp().isForeground(SettingObdanexAccountActivity.this)) {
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The delegate of obdanex account page event.
     */
    @Override
    public void onLogout() {
        // Logout is only logged; the screen does not close or navigate.
        Timber.d("onLogout");
    }

    @Override
    public void onError(Exception error) {
        Timber.d("onError");
    }

}
