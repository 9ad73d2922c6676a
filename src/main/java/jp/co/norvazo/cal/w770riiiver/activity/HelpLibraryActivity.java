/*
 * Shows the library information as a PDF bundled in the app's assets, under a white header titled
 * from a string resource with the menu button hidden. onResume loads the PDF. It also sets the
 * same BLE write listener as the other help screens, which calls checkMustVersion when the write
 * count is exactly 8, the connection sequence is done and the app is in the foreground.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.github.barteksc.pdfviewer.PDFView;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;

/**
 * ライブラリー情報
 */
public class HelpLibraryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_library);
        setNavigationBlack(getResources().getString(R.string.help_list_library_information));
        navigation.setMenuVisibility(false); // メニューボタンの表示切替
        navigation.setBackgroundColor(Color.argb(255, 255, 255, 255));
    }

    @Override
    protected void onResume() {
        super.onResume();
        PDFView pdfView = findViewById(R.id.library_pdf_view);
        // The asset name is a string resource. Because this runs in onResume rather than onCreate,
        // the PDF is loaded again each time the screen comes back to the front.
        pdfView.fromAsset(getString(R.string.help_pdf_library)).load();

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
                // Any other count, and every failure callback, is ignored.
                if (count == 8) {
                    if (BleGattClientCentral.getInstance(HelpLibraryActivity.this).getConnectionSequenceFlag()
                            && WatchAppApplication.getApp().isForeground(HelpLibraryActivity.this)) {
                        checkMustVersion();
                    }
                }
            }

            @Override
            public void onWriteFailed(int count) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the base class; no viewer or listener is released here.
        super.onDestroy();
    }
}
