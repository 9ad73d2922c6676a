/*
 * Link-loss alert settings screen with an on/off switch, a bell pattern chosen by tapping through
 * the drawables of the bell array, and a help overlay that places the bell over a help image. Both
 * values load from SharedPrefs in onCreate. The send button writes them back and, if Bluetooth is
 * send-ready, writes a cpc08 command to the watch through BleGattClientCentral. The shared sendFlg
 * marks that write as pending, so the listener set in onResume can tell its uuid 8 result from
 * other writes, stop the ring animation, and show an error dialog on failure.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.model.NotificationCallInfo;
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;
import jp.co.norvazo.cal.w770riiiver.util.Common;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;

public class SettingObdanexLinkLossActivity extends BaseActivity {
    protected ImageView imgBell;
    protected ImageView imgBellHelp;
    protected ImageView imgHelpContents;
    protected TypedArray notificationBellList;
    /**
     * Current switch state. It reaches SharedPrefs only when the send button is pressed, so
     * toggling the switch alone stores nothing.
     */
    protected boolean notificationEnable = false;
    /**
     * Index of the shown bell pattern in notificationBellList, kept within 0..length-1 by the
     * modulo in restoreNotificationInfo and in the bell tap handler.
     */
    protected int notificationState = 0;
    private  RingAnimationImageView ringAnimationImageView;
    /**
     * True while the ring animation runs. endLoading does not clear it, so after onPause ends the
     * animation, onRestart can start it again.
     */
    private boolean isShowLoading = false;
    /**
     * Set only after a cpc08 write has been handed to the BLE client, and cleared by the first
     * uuid 8 success or failure, which is then treated as this send's result.
     */
    private boolean sendFlg;
    /** Handler on link off */
    private Handler linkOffHandler;

    /**
     * Two seconds in milliseconds: how long the loading ring stays up when Bluetooth is not ready
     * and nothing is sent.
     */
    private static final int MAX_TIME = 2 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_link_loss);

        setNavigationBlack(getResources().getString(R.string.setting_link_loss));

        notificationBellList = getResources().obtainTypedArray(R.array.bell);

        imgHelpContents = (ImageView) findViewById(R.id.notification_help_img);
        imgHelpContents.setImageDrawable(getDrawable(R.mipmap.help_screen));

        findViewById(R.id.notification_app_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNotificationEnable(!notificationEnable);
            }
        });
        imgBell = (ImageView) findViewById(R.id.notification_app_bell);
        imgBellHelp = (ImageView) findViewById(R.id.notification_help_bell);
        imgBell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to the next pattern and wraps: with three drawables, state 2 becomes (2 +
                // 1) % 3 = 0.
                setNotificationCallPattern((notificationState + 1) % notificationBellList.length());
            }
        });

        findViewById(R.id.notification_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp();
            }
        });

        findViewById(R.id.notification_help_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideHelp();
            }
        });

        // Consumes every touch on the help overlay and the panel below it, so taps do not reach
        // the controls underneath while help is shown.
        findViewById(R.id.notification_help_content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        findViewById(R.id.notification_app_help).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The bells can only be positioned once the help image has a laid-out width, so the
        // listener waits for the first layout pass.
        imgHelpContents.getViewTreeObserver().addOnGlobalLayoutListener(helpImageListener);
        // Saved values are loaded before hideHelp, so the screen opens with the stored pattern and
        // switch state and with the overlay hidden.
        restoreNotificationInfo();
        hideHelp();
        // The no-argument Handler binds to the looper of the thread running onCreate, so the
        // delayed stop below runs there.
        linkOffHandler = new Handler();
        sendFlg = false;

        ringAnimationImageView = (RingAnimationImageView) findViewById(R.id.link_loss_loading);
        // The loading ring swallows touches while it is shown.
        ringAnimationImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        findViewById(R.id.notification_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch state is stored first. A disabled switch stores CALL_INFO_NONE as the
                // pattern, so the chosen bell is saved only when alerts are on.
                SharedPrefs.storeNotificationLinkLoss(SettingObdanexLinkLossActivity.this, notificationEnable);
                if (notificationEnable) {
                    SharedPrefs.storeNotificationCallPatternLinkLoss(SettingObdanexLinkLossActivity.this, notificationState);
                } else {
                    SharedPrefs.storeNotificationCallPatternLinkLoss(SettingObdanexLinkLossActivity.this, NotificationCallInfo.CALL_INFO_NONE);
                }
                // Loading starts before the readiness check, so both branches show the ring.
                startLoading();
                // 送信前に接続チェックをする
                if(!BleGattClientCentral.getInstance(SettingObdanexLinkLossActivity.this).isBluetoothSendReady()){
                    // When Bluetooth is not ready, nothing is written and sendFlg stays false; the
                    // ring is stopped after MAX_TIME and no error is shown.
                    linkOffHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                        }
                    }, MAX_TIME);
                }else{
                    // Builds the cpc08 payload from the continuous-use time read from SharedPrefs.
                    byte[] data = CmdMTSS.cpc08(SharedPrefs.getContinuousUseTime(SettingObdanexLinkLossActivity.this));
                    Logger.d("x.y テストケース4.1.4 連続接続時間送信:"+Common.bin2hex(CmdMTSS.cpc08(SharedPrefs.getContinuousUseTime(SettingObdanexLinkLossActivity.this))));
                    BleGattClientCentral.getInstance(SettingObdanexLinkLossActivity.this).writeMTSS(data);
                    // Marks the write as pending, so the next uuid 8 success stops the ring
                    // instead of running the version check.
                    sendFlg = true;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BleGattClientCentral.getInstance(SettingObdanexLinkLossActivity.this).setCharacteristicWriteListener(new BleGattClientCentral.CharacteristicWriteListener() {
            @Override
            public void onWriteSuccess(int uuid) {
                if (uuid == 8) {
                    // A pending send takes this success. Otherwise the uuid 8 write was not this
                    // screen's send, and the same foreground version check as on the other screens
                    // runs.
                    if (sendFlg) {
                        sendFlg = false;
                        stopLoading();
                    } else {
                        if(BleGattClientCentral.getInstance(SettingObdanexLinkLossActivity.this).getConnectionSequenceFlag()){
                            if (WatchAppApplication.getApp().isForeground(SettingObdanexLinkLossActivity.this)) {
                                checkMustVersion();
                            }
                        }
                    }
                }
            }

            @Override
            public void onWriteFailed(int uuid) {
                // Failure is handled only for this screen's own send: the flag is cleared, the
                // ring is stopped and the err_200015 dialog is shown on the UI thread. A failure
                // with no pending send is ignored.
                if (uuid == 8) {
                    if (sendFlg) {
                        sendFlg = false;
                        stopLoading();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialogToStay(getString(R.string.err_200015));
                            }
                        });

                    }
                }
            }

            @Override
            public void onWriteSuccess() {

            }

            @Override
            public void onWriteFailed() {

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Ends the animation when leaving while loading. isShowLoading stays true, so onRestart
        // restarts it.
        if (isShowLoading) {
            endLoading();
        }
    }

    public void restoreNotificationInfo() {
        // The stored pattern is reduced modulo the bell count so that a larger value still maps to
        // a drawable: a stored 4 with three drawables shows index 1.
        notificationState = SharedPrefs.getNotificationCallPatternLinkLoss(this).getInt() % notificationBellList.length();
        setNotificationCallPattern(notificationState);

        setNotificationEnable(SharedPrefs.getNotificationLinkLoss(this));

    }

    @Override
    protected void startLoading() {
        super.startLoading();

        // runOnUiThread runs the body at once when already on the UI thread and posts it there
        // otherwise, so this method can be called from the write callbacks as well as from click
        // handlers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ringAnimationImageView != null) {
                    ringAnimationImageView.startAnimation(1);
                    isShowLoading = true;
                }
            }
        });
    }

    @Override
    protected void stopLoading() {
        super.stopLoading();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ringAnimationImageView != null) {
                    ringAnimationImageView.stopAnimation();
                    isShowLoading = false;
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Restarts the ring that onPause ended if no result had arrived to stop it.
        if (isShowLoading) {
            startLoading();
        }
    }

    @Override
    public void endLoading() {
        super.endLoading();
        if (ringAnimationImageView != null) ringAnimationImageView.endAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ring view and drops the reference; the null checks in the loading methods
        // then skip it.
        if (ringAnimationImageView != null) ringAnimationImageView.release();
        ringAnimationImageView = null;
        isShowLoading = false;
    }

    protected void setNotificationEnable(boolean enabled) {
        notificationEnable = enabled;
        findViewById(R.id.notification_app_switch).setActivated(enabled);
    }

    protected void setNotificationCallPattern(int state) {
        notificationState = state;
        imgBell.setImageDrawable(notificationBellList.getDrawable(state));
    }

    @Override
    protected void showHelp() {
        super.showHelp();
        // The bell is made unclickable while help is open, so the pattern cannot change under the
        // overlay; hideHelp makes it clickable again.
        imgBell.setClickable(false);
        findViewById(R.id.notification_help_content).setVisibility(View.VISIBLE);
        findViewById(R.id.notification_app_help).setVisibility(View.VISIBLE);
        findViewById(R.id.setting_link_loss_msg1).setVisibility(View.INVISIBLE);
        imgBellHelp.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideHelp() {
        super.hideHelp();
        imgBell.setClickable(true);
        findViewById(R.id.notification_help_content).setVisibility(View.INVISIBLE);
        findViewById(R.id.notification_app_help).setVisibility(View.INVISIBLE);
        findViewById(R.id.setting_link_loss_msg1).setVisibility(View.VISIBLE);
        imgBellHelp.setVisibility(View.INVISIBLE);
    }

    private ViewTreeObserver.OnGlobalLayoutListener helpImageListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            final float toImageRate = 0.35f;
            final float toIconRate = 0.50f;
            float iconWidth = imgBellHelp.getWidth();
            float imageWidth = imgHelpContents.getWidth();
            // Sets the bell's start margin so its centre sits 35% of the image width in from the
            // image's right edge: right 1000, width 800 and icon 100 give 1000 - 280 - 50 = 670.
            int targetX = (int) (imgHelpContents.getRight() - imageWidth * toImageRate - iconWidth * toIconRate);
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) imgBell.getLayoutParams();
            param.setMarginStart(targetX);
            imgBell.setLayoutParams(param);
            param = (ViewGroup.MarginLayoutParams) imgBellHelp.getLayoutParams();
            param.setMarginStart(targetX);
            imgBellHelp.setLayoutParams(param);
            // Removed after the first pass, so later layouts do not move the bells again.
            imgHelpContents.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };
}
