/*
 * Shows the latest news in a WebView whose content is supplied by ObdanexSDKManager.showNews. The
 * screen has its own back row that closes it with a closing slide animation. onResume sets a BLE
 * write listener on the shared BleGattClientCentral. It runs checkMustVersion when the write count
 * equals 8 while the connection sequence is done and the app is in the foreground.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager;

/**
 * ヘルプ：最新のお知らせ
 */
public class HelpNewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_news);

        // The WebView is handed over right after setContentView, because showNews needs the
        // inflated view.
        WebView webView =(WebView) findViewById(R.id.webNews);
        // The page content is left entirely to ObdanexSDKManager. This screen has no
        // setNavigationBlack header and provides its own back button.
        ObdanexSDKManager.INSTANCE.showNews(webView);

        //backボタン押下時遷移
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // This comes after finish so that the closing slide pair replaces the default exit
                // transition for this screen.
                overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 書き込み回数が8になり、接続シーケンス完了かつフォアグラウンドの場合に要求バージョンチェックを行う
        BleGattClientCentral.getInstance(this).setCharacteristicWriteListener(new BleGattClientCentral.CharacteristicWriteListener() {
            @Override
            public void onWriteSuccess() {
            }

            @Override
            public void onWriteFailed() {
            }

            @Override
            public void onWriteSuccess(int count) {
                // Only an exact count of 8 triggers anything; the no-argument and failure
                // callbacks are empty.
                if (count == 8) {
                    if (BleGattClientCentral.getInstance(HelpNewsActivity.this).getConnectionSequenceFlag()
                            && WatchAppApplication.getApp().isForeground(HelpNewsActivity.this)) {
                        checkMustVersion();
                    }
                }
            }

            @Override
            public void onWriteFailed(int count) {
            }
        });
    }
}
