/*
 * Shows the help list screen under a white header with the help title and no menu button. Each row
 * either opens another screen of this app by class name (news, library information) or passes a
 * URL from a string resource to the system as an ACTION_VIEW intent, so another app opens it.
 * onResume sets a BLE characteristic-write listener on the shared BleGattClientCentral instance.
 * That listener runs checkMustVersion when the write count equals 8, the connection sequence flag
 * is set and the app is in the foreground.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;

/**
 * <p> グループ　ヘルプ、リスト画面 </p>
 */
public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setNavigationBlack(getString(R.string.main_menu_help));
        navigation.setMenuVisibility(false); // メニューボタンの表示切替
        // Opaque white: alpha, red, green and blue are all 255.
        navigation.setBackgroundColor(Color.argb(255, 255, 255, 255));
        // クリックイベント
        findViewById(R.id.help_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Screens inside the app open through BaseActivity.nextActivity, which takes a
                // class name; the rows below leave this app instead.
                nextActivity(HelpNewsActivity.class.getName());
            }
        });

        // クリックイベント
        findViewById(R.id.help_tutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL comes from a string resource, so it can differ by locale without code
                // changes. ACTION_VIEW lets the system choose the app that opens it.
                Uri uri = Uri.parse(getString(R.string.help_url_tutorial));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // クリックイベント
        findViewById(R.id.help_manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the tutorial row, reading the manual URL resource.
                Uri uri = Uri.parse(getString(R.string.help_url_manual));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // 公式サイト
        findViewById(R.id.help_official_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getString(R.string.help_url_official));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // よくある質問
        findViewById(R.id.help_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getString(R.string.help_url_faq));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // プライバシーポリシー
        findViewById(R.id.help_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getString(R.string.help_url_privacy_policy));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Obdanex サービス ユーザー利用規約
        findViewById(R.id.help_obdanex_service_user_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two terms rows use separate URL resources, one for the user terms and one
                // for the service terms.
                Uri uri = Uri.parse(getString(R.string.help_url_service_user_terms));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Obdanex サービス 利用規約
        findViewById(R.id.help_obdanex_service_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getString(R.string.help_url_service_terms));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // ライブラリー情報
        findViewById(R.id.help_library_information).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 画面遷移
                nextActivity(HelpLibraryActivity.class.getName());
            }
        });
    }

    /**
     * Activityがユーザから見えるようになった時に呼び出される
     */
    @Override
    protected void onResume() {
        // The listener is set again on every resume because BleGattClientCentral is reached
        // through getInstance, and the other screens in this package set their own listener on it
        // in their onResume.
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
                // Of the four callbacks only this count-taking success callback does anything; the
                // others are empty. The count is compared with 8 exactly, so 7 or 9 do nothing.
                if (count == 8) {
                    // Both conditions are read when the callback arrives. A write that reaches 8
                    // while the sequence flag is off, or while the app is not in the foreground,
                    // skips the version check.
                    if (BleGattClientCentral.getInstance(HelpActivity.this).getConnectionSequenceFlag()
                            && WatchAppApplication.getApp().isForeground(HelpActivity.this)) {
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
