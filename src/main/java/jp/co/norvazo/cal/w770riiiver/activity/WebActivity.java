/*
 * Hosts a WebView with back, forward, open-in-browser and close buttons. The WebViewClient drives
 * the loading ring, and after each finished page it calls updateNavigation so the back and forward
 * buttons follow the history. The URL comes from the intent extras and is loaded last, after the
 * buttons are wired. onResume registers a write listener that reacts only to command 8, and
 * onDestroy releases the ring and destroys the WebView.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.databinding.ActivityWebBinding;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;

/**
 * アプリ内 Web ページ画面
 * Shows the page named by INTENT_WEBVIEW_URL (an asset path when INTENT_WEBVIEW_IS_LOCAL) under the
 * title INTENT_WEBVIEW_TITLE. When the watch asks for a firmware update, checkMustVersion hands
 * RESULT_CODE_SHOW_MUST_FIRM_UPDATE_DIALOG_FROM_WEB_ACTIVITY_TO_HELP_ACTIVITY back to the caller.
 */
public class WebActivity extends BaseActivity {

    private ActivityWebBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWebBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        String title = intent.getStringExtra(INTENT_WEBVIEW_TITLE);
        String url = intent.getStringExtra(INTENT_WEBVIEW_URL);
        // Missing extra means a remote URL; only true makes the path relative to the app's assets.
        boolean isLocal = intent.getBooleanExtra(INTENT_WEBVIEW_IS_LOCAL, false);

        // Without a title extra the layout's own title text stays.
        if (title != null) {
            binding.webviewTitle.setText(title);
        }

        // JavaScript is turned on before any page loads, so the first page already runs its
        // scripts.
        binding.webviewContent.getSettings().setJavaScriptEnabled(true);
        binding.webviewContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The ring runs from the start of each page load, including back, forward and link
                // navigation, until onPageFinished stops it.
                binding.webviewLoading.startAnimation(RingAnimationImageView.RingType.BLUE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                binding.webviewLoading.stopAnimation();
                // History changes only when a page finishes, so this is where the arrow buttons
                // are re-enabled or disabled.
                updateNavigation();
            }
        });

        binding.webviewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding.webviewContent.canGoBack()) {
                    binding.webviewContent.goBack();
                }
            }
        });
        binding.webviewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding.webviewContent.canGoForward()) {
                    binding.webviewContent.goForward();
                }
            }
        });
        // ブラウザで開く
        binding.webviewOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the page now shown, not the starting URL, to an external ACTION_VIEW
                // activity; it does nothing before a page has a URL.
                String current = binding.webviewContent.getUrl();
                if (current != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(current)));
                }
            }
        });
        binding.webviewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so the slide-out close animation replaces the default
                // transition.
                overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator);
            }
        });

        // Run before loading so both arrows start disabled while the history is empty.
        updateNavigation();

        if (url != null) {
            binding.webviewContent.loadUrl(isLocal ? "file:///android_asset/" + url : url);
        }

        // Records this screen's class name in the app-wide field when it is created.
        WatchAppApplication.SubActivityName = WebActivity.class.getName();
    }

    private void updateNavigation() {
        binding.webviewBack.setEnabled(binding.webviewContent.canGoBack());
        binding.webviewNext.setEnabled(binding.webviewContent.canGoForward());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 接続シーケンス完了(コマンド0x08の書き込み成功)時に要求バージョンチェックを行う
        BleGattClientCentral.getInstance(this).setCharacteristicWriteListener(new BleGattClientCentral.CharacteristicWriteListener() {
            @Override
            public void onWriteSuccess() {
            }

            @Override
            public void onWriteFailed() {
            }

            @Override
            public void onWriteSuccess(int value) {
                // Only command 8 results matter here; every other write result is ignored by this
                // screen.
                if (value == 8) {
                    if (BleGattClientCentral.getInstance(WebActivity.this).getConnectionSequenceFlag()
                            && WatchAppApplication.getApp().isForeground(WebActivity.this)) {
                        checkMustVersion();
                    }
                }
            }

            @Override
            public void onWriteFailed(int value) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        binding.webviewLoading.release();
        // The WebView is destroyed after the ring is released and before the activity's own
        // teardown.
        binding.webviewContent.destroy();
        super.onDestroy();
    }
}
