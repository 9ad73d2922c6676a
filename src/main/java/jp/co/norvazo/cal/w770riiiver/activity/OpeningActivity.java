/*
 * Runs the launch screen. It finishes at once when brought to the front, or when reopened from the
 * notification centre while MainActivity already exists. Otherwise it starts ObdanexSDKManager
 * initialization and plays a ring animation. After the fade-out, if the screen is still in the
 * foreground, a first-start info image may appear, then showTutorial runs. showTutorial goes
 * straight to MainActivity when the SDK reports authenticated; if not, it posts a notification and
 * asks whether to open the tutorial URL. The static WatchAppApplication.checkedTutorialDialog flag
 * carries a yes answer across the trip to the browser, so the next resume moves on to
 * MainActivity.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;

import kotlin.Unit;

/**
 * 起動画面Activity
 */
public class OpeningActivity extends BaseActivity {

    //Views
    private ImageView obdanexInfoImageView;
    private RingAnimationImageView ringAnimationImageView;
    private Handler handler;
    //Status
    private boolean isForeGround = false;

    /**
     * Built once by showTutorialDialog and reused after that.
     */
    private Dialog tutorialDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 前面に移動されて起動された場合は終了
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // 通知センターからの再起動かチェック
        String intent_from_cmnotifycenter_key = getIntent().getStringExtra("intent_from_notifycenter_key");
        // A null extra means a normal launch. A non-null value other than the expected one also
        // falls through to the normal path.
        if (intent_from_cmnotifycenter_key != null) {

            // 通知センターからの再起動？
            if (intent_from_cmnotifycenter_key.equals("intent_from_notifycenter_val")) {

                // MainActivity作成済み？
                if (WatchAppApplication.isMainActivityCreated) {
                    // isMainActivityCreated is a static flag on WatchAppApplication; when it is
                    // set, tapping the notification returns to the running app and this screen
                    // just closes.
                    Logger.d("++++[W770 Obdanex] FG -> 通知センタータップ finish()");

                    finish();

                    // メインにいかず終了！
                    return;
                }
            }
        } else {
            Logger.d("++++[W770 Obdanex] アプリ通常起動(通知センタータップではない)");
        }

        // The callback only logs and returns Unit.INSTANCE, as the Kotlin function type requires;
        // nothing in this flow waits for it.
        ObdanexSDKManager.INSTANCE.initialize(this, b -> {
            Logger.d("++++[W770 Obdanex] Riiiver初期化処理が完了しました)");
            return Unit.INSTANCE;
        });

        // The layout is inflated only after the early-exit checks, so a screen that finishes at
        // once never builds its views.
        setContentView(R.layout.activity_opening);

        // サブ画面をOpeningに変更
        WatchAppApplication.SubActivityName = OpeningActivity.class.getName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here and cleared in onPause, so onFinishFadeOut continues the flow only while this
        // screen is visible.
        isForeGround = true;

        // 起動アニメーション
        ringAnimationImageView = (RingAnimationImageView) findViewById(R.id.splash_ring);

        //リスナー設定
        ringAnimationImageView.setAnimationListener(new RingAnimationImageView.AnimationListener() {
            @Override
            public void onFinishOnce() {
                // The view may already have been released and set to null in onFinishFadeOut or
                // onDestroy.
                if (ringAnimationImageView != null) {
                    ringAnimationImageView.stopAnimation();
                }
            }

            @Override
            public void onFinishFadeOut() {
                if (isForeGround) {
                    // Releasing and clearing the view here means onDestroy later skips its own
                    // release.
                    ringAnimationImageView.release();
                    ringAnimationImageView = null;

                    // On first start the info image waits for a tap. The tap clears the
                    // first-start flag, so later launches go straight to showTutorial.
                    if (SharedPrefs.getW770ObdanexFirstStart(OpeningActivity.this)) {
                        obdanexInfoImageView = (ImageView) findViewById(R.id.opening_riiver_info);
                        obdanexInfoImageView.setVisibility(View.VISIBLE);
                        obdanexInfoImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //起動画面の画像をINVISIBLE
                                obdanexInfoImageView.setVisibility(View.INVISIBLE);
                                SharedPrefs.storeW770ObdanexFirstStart(OpeningActivity.this, false);
                                showTutorial();
                            }
                        });
                    } else {
                        showTutorial();
                    }
                }
            }
        });
        ringAnimationImageView.startAnimation(2);

        // Set when the user chose Yes in the tutorial dialog and left for the URL. On the way back
        // it is cleared first so the jump to MainActivity happens once, then this screen closes.
        if (WatchAppApplication.checkedTutorialDialog) {

            WatchAppApplication.checkedTutorialDialog = false;
            nextActivityFinish(MainActivity.class.getName());
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeGround = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Needed because onFinishFadeOut may already have released and cleared the view.
        if (ringAnimationImageView != null) {
            ringAnimationImageView.release();
        }
        ringAnimationImageView = null;
    }

    private void showTutorialDialog() {
        // Building only when null lets a later fade-out reuse the same dialog, and the isShowing
        // check keeps it from being shown twice.
        if (tutorialDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msg_000012);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Yes keeps this screen open. It sets the static flag and opens the tutorial
                    // URL, and the next onResume here reads the flag to move on to MainActivity.
                    WatchAppApplication.checkedTutorialDialog = true;
                    Uri uri = Uri.parse(getString(R.string.help_url_tutorial));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No skips the tutorial and replaces this screen with MainActivity.
                    nextActivityFinish(MainActivity.class.getName());
                    finish();
                }
            });
            builder.setCancelable(false);

            tutorialDialog = builder.create();
        }
        if(!tutorialDialog.isShowing()){
            tutorialDialog.show();
        }
    }

    private void showTutorial() {
        // 認証外の時は通知を出す
        if (!ObdanexSDKManager.INSTANCE.getAuthenticated()) {
            final NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("id", getApplicationContext().getString(R.string.w770_app_name), NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(channel);
            String big_text_str = getApplicationContext().getString(R.string.msg_000036);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "MY_CHANNEL_ID")

                    .setSmallIcon(R.mipmap.ic_notify)
                    .setContentTitle(getApplicationContext().getString(R.string.w770_app_name))
                    .setShowWhen(false)
                    .setContentText(getApplicationContext().getString(R.string.msg_000036));

            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder);
            bigStyle.bigText(big_text_str);
            Notification notification = bigStyle.build();
            // Posting with the fixed id 3 replaces an earlier notification with the same id
            // instead of adding a second one.
            notificationManager.notify(3, notification);

            showTutorialDialog();
        } else {
            // When authenticated, initsdk runs before this screen is replaced by MainActivity, so
            // no notification or dialog is shown.
            ObdanexSDKManager.INSTANCE.initsdk(this);
            nextActivityFinish(MainActivity.class.getName());
            finish();
        }
    }
}
