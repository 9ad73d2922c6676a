/*
 * Shows a dialog with the intent's "msg" text while the phone plays a sound on the alarm stream
 * and vibrates. The static mExistInstance and mMediaPlayer, checked under the application lock,
 * stop a new instance from starting while another is open or still playing. Playback ends through
 * the stop button, a 30-second timeout or leaving with Home. Each of these calls stopAudio, which
 * restores the ringer mode and alarm volume saved in playAudio, and then finish, which clears the
 * instance flag.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import java.io.IOException;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.piececore.W770PhoneRingActionExecutor;
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;
import jp.co.norvazo.cal.w770riiiver.util.Logger;

/** W-770 スマートフォン呼び出し 画面
 *
 */
public class ObdanexSmartPhoneRingActivity extends Activity {
    /**
     * インスタンス存在フラグ.
     */
    private static boolean mExistInstance = false;
    /** メディアプレーヤー. */
    private static MediaPlayer mMediaPlayer;
    /**
     * メッセージ表示 ダイアログ.
     */
    private Dialog mDialog;

    /** オーディオマネージャ.
     */
    private AudioManager mAudioManager = null;
    /**
     開始時の着信音モードと端末音量.
     */
    private int AudioringerMode = AudioManager.RINGER_MODE_NORMAL;
    /**
     * Both are saved in playAudio before they are changed and written back in stopAudio.
     */
    private int DefaultVolume = 1;

    /**
     * バイブレータ.
     */
    private Vibrator mVibrator;

    /**
     * タイムアウトハンドラ.
     */
    private Handler timeoutHandler;
    /**
     * タイムアウト Runnable.
     */
    private Runnable timeoutRunnable;

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same lock guards the stop button, the timeout and onUserLeaveHint, so none of them
        // can interleave with this setup.
        synchronized (WatchAppApplication.getLock()) {
            // インスタンスが存在するチェック
            if(mExistInstance) {
                // 同じActivityのインスタンスが存在する場合は、処理しない
                finish();
                return;
            }

            // 再生中の場合は、スキップ
            if(mMediaPlayer != null) {
                // 同じActivityのインスタンスが存在する場合は、処理しない
                finish();
                return;
            }

            // インスタンス存在フラグON
            mExistInstance = true;

            // アニメーション無し
            overridePendingTransition(0, 0);

            // メッセージテキスト 取得
            String message = getIntent().getStringExtra("msg");
            Logger.i("Riiiverサービス　：　スマホサーチ" + message);

            // ダイアログ作成
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            // 停止ボタン
            builder.setPositiveButton(R.string.stop, new DialogInterface.OnClickListener() {
                // Removing the callback keeps the timeout from sending a response or calling
                // stopAudio a second time, since this path leaves mDialog set.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    synchronized (WatchAppApplication.getLock()) {
                        // 音停止
                        stopAudio();

                        // アクティビティ 終了
                        finish();

                        // ハンドラ 停止
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                    }
                }
            });
            builder.setCancelable(false);

            // ダイアログ表示
            mDialog = builder.create();
            if(mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }

            // Audio 開始
            playAudio();

            // タイムアウトハンドラ 初期化
            timeoutHandler = new Handler();
            // タイムアウト Runnable 初期化
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // Acts only while mDialog is non-null. onUserLeaveHint nulls it, so after Home
                    // the pending timeout does nothing.
                    synchronized (WatchAppApplication.getLock()) {
                        // ダイアログが残っているかチェック
                        if (mDialog != null) {
                            // ダイアログが表示中の場合
                            if (mDialog.isShowing()) {
                                // ダイアログを閉じる
                                mDialog.dismiss();
                                mDialog = null;
                            }

                            // response処理を送信
                            W770PhoneRingActionExecutor.Companion.getExecutor().response(0);
                            Logger.i("Riiiverサービス　：　スマホサーチ！");

                            // 音停止
                            stopAudio();

                            // アクティビティ 終了
                            finish();
                        }
                    }
                }
            };

            // タイムアウトハンドラ スタート
            timeoutHandler.postDelayed(timeoutRunnable, 30 * 1000);

            // response処理を送信
            if (WatchAppApplication.isPhoneRingActionInit) {
                // The immediate response is sent only when isPhoneRingActionInit is set; the
                // timeout path sends one without that check.
                W770PhoneRingActionExecutor.Companion.getExecutor().response(0);
                Logger.i("Riiiverサービス　：　スマホサーチ！");
            }
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        // Every exit path ends here, so the instance flag is cleared however the screen closes.
        super.finish();

        // インスタンス存在フラグOFF
        mExistInstance = false;

        // アニメーション無し
        overridePendingTransition(0, 0);
    }

    /**
     * Audio再生.
     */
    private void playAudio() {
        // メディアプレーヤー 解放
        if (mMediaPlayer != null) {
            // Frees a player left over from an earlier run before the shared static is replaced.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
// 端末音量の最大値/ 2を「端末ミニマムボリューム」と定義し、
// 端末音量が「端末ミニマムボリューム」以下の場合は強制的に「端末ミニマムボリューム」とする。
        final int mDefautVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 2;

// 着信音（サイレント、バイブ、音）の状態を保存し、
// 着信音の状態が「サイレント」または「バイブ」の場合は
// 着信音を「音」に変更する。
        AudioringerMode = mAudioManager.getRingerMode();
        // The previous mode was read first so stopAudio can put it back.
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);// ここで着信音が「音」になる。

// 開始時の端末音量を保存する。
        DefaultVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);


        // メディアプレーヤ生成
        mMediaPlayer = new MediaPlayer();
        try {
            // 音源設定
            mMediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.smart_phone_search));

            // The stream type is set before prepare, because MediaPlayer applies it only to a
            // player that is not yet prepared.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            // 準備
            mMediaPlayer.prepare();
            //音量上げ
            if(DefaultVolume <= mDefautVolume ) {
                // Sets a volume floor of half the maximum, using integer division. With a maximum
                // of 7 the floor is 3: a current volume of 2 becomes 3, while 5 is kept.
                // DefaultVolume was read before this, so stopAudio restores the user's original
                // volume.
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mDefautVolume, 0);
            }else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, DefaultVolume, 0);
            }
            // シーク位置
            mMediaPlayer.seekTo(0);
            // 再生
            mMediaPlayer.start();



        } catch (IOException e) {
            // 再生できない場合は無視する
        }

        // バイブレータ 生成
        mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // 0.5秒ON  0.5秒OFFでループ
        long pattern[] = {500, 500};
        // Repeat index 0 loops the pattern until cancel. The first value is a delay, so the cycle
        // is 500 ms off, then 500 ms on.
        mVibrator.vibrate(pattern, 0);
    }

    /**
     * Audio停止.
     */
    private void stopAudio() {
        // 停止
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // 振動停止
        if (mVibrator != null) {
            mVibrator.cancel();
        }

        // 端末音量を元に戻す
        if (mAudioManager != null) {
            // Restored only when playAudio created the manager, so an instance that never started
            // playback changes nothing.
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, DefaultVolume, 0);
            mAudioManager.setRingerMode(AudioringerMode);
        }

    }

    /**
     * Homeボタンによる停止有効.
     */
    @Override
    public void onUserLeaveHint() {
        // Nulls mDialog so the pending timeout does nothing, then sends a command to the watch
        // over BLE before stopping the sound and closing.
        synchronized (WatchAppApplication.getLock()) {
            mDialog = null;

            // 時計にコマンドを送信
            BleGattClientCentral client = BleGattClientCentral.getInstance(this);
            byte[] cmd = CmdMTSS.cpc09(1);
            client.writeMTSS(cmd);

            stopAudio();
            finish();
        }
    }
}
