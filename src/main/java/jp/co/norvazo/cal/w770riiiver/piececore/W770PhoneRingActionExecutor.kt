/*
 * Runs a "ring the phone" action so the user can find it, reporting the result through a one-shot
 * completion handler. execute accepts one run at a time: it stores the handler, arms a 35-second
 * timeout, then either plays an alarm sound with vibration in the background or opens
 * ObdanexSmartPhoneRingActivity with the message. The run ends through response (called from
 * outside), through the timeout, or through a JSON error, and each of these clears completion so a
 * new run is accepted. Every state change happens under WatchAppApplication.lock, and the
 * companion's executor field lets other code reach the latest instance.
 */
package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Vibrator

import com.obdanex.sdk.ersdk.Completion1
import com.obdanex.sdk.ersdk.ERError
import com.obdanex.sdk.ersdk.ERError.ERErrorCode.ER_ERROR_CODE_APPLET_CANCELED
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor

import java.io.IOException
import java.util.concurrent.locks.ReentrantLock

import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSmartPhoneRingActivity
import jp.co.norvazo.cal.w770riiiver.util.Logger

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class W770PhoneRingActionExecutor(val context: Context) : ERActionBlockExecutor {

    /**
     * Key of the single entry in a successful result map; nothing in this class reassigns it.
     */
    private var key = ""

    /**
     * Non-null while a run is pending, which is what execute checks to reject overlapping runs.
     */
    private var completion // ERデータ送信用
            : Completion1<MutableMap<String, Any>>? = null

    /**
     * True only after playAudio has started sound and vibration; the timeout checks it so
     * stopAudio never touches the lateinit players before they are set.
     */
    private var mSearchFlg = false
    /**
     * Set only by playAudio, so stopAudio and restartPhoneRingAction depend on playAudio having
     * run first on this instance.
     */
    private lateinit var mMediaPlayer: MediaPlayer
    private lateinit var mAudioManager: AudioManager
    private lateinit var  mVibrator: Vibrator
    /**
     * These two fields hold the alarm volume and ringer mode captured by playAudio, which
     * stopAudio restores.
     */
    private var DefaultVolume = 1
    private var AudioringerMode = AudioManager.RINGER_MODE_NORMAL
    /**
     * Kept so restartPhoneRingAction can reopen the ringing screen with the same text.
     */
    private var msg: String = ""


    companion object {
        //スマートフォン検索の動作タイムアウト時間
        private const val TIMEOUT = 35 * 1000L
        /**
         * Holds the most recently constructed instance, because each init overwrites it.
         */
        var executor: W770PhoneRingActionExecutor? = null
        val lock = ReentrantLock()
    }

    init {
        executor = this
    }

    //アクション実行
    override fun execute(appletId: String?, blockJsonString: String?, preferenceJson: JSONObject?, inputJson: JSONObject?, completionHandler: Completion1<MutableMap<String, Any>>?) {
        // Uses the same app-wide lock as response and the timeout, so checking and storing
        // completion happens as one step.
        synchronized(WatchAppApplication.lock){
            Logger.d("アクションピース起動！ W770PhoneRingActionExecutor")
            Logger.d("W770PhoneRingActionExecutor inputJson: $inputJson, preferenceJson: $preferenceJson")

            // The new caller gets a cancel error and the run already in progress is left
            // untouched.
            if (completion != null || WatchAppApplication.phoneRingActionExecute == true) {
                // 多重実行エラー
                Logger.d("多重実行エラー")
                completionHandler?.accept(mutableMapOf<String, Any>(), ERError.create(ER_ERROR_CODE_APPLET_CANCELED))
                return
            }

            completion = completionHandler

            // Armed before anything starts, so the handler is still answered after 35 * 1000 =
            // 35000 ms if nothing calls response.
            mHandler.postDelayed(timeoutRunnable, TIMEOUT)
            WatchAppApplication.isPhoneRingActionInit = true

            try {
                // A JSON object that lacks the key makes getString throw, which cancels the run
                // instead of falling back; only a null preferenceJson or an empty text falls back
                // to inputText.
                msg = preferenceJson?.getString("preferenceText") ?: ""
                // メッセージが未設定時は入力テキストを使用する
                if (msg.isEmpty()) {
                    msg = inputJson?.getString("inputText") ?: ""
                }
                // アプリ起動
                if (WatchAppApplication.activityVisible == false && Build.VERSION_CODES.P < Build.VERSION.SDK_INT) {
                    //バックグラウンドでアラームを鳴らす
                    playAudio()
                    // Marks background ringing so a second execute is refused while the sound
                    // plays.
                    WatchAppApplication.phoneRingActionExecute = true


                } else {
                    //鳴動画面を起動する
                    val intent = Intent(context, ObdanexSmartPhoneRingActivity::class.java)
                    // Needed because the context may not be an Activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("msg", msg)
                    context.startActivity(intent)
                }

            } catch (e: JSONException) {
                Logger.d("JSONエラー$e")
                // Undoes the timer and the pending state so the next execute is accepted.
                mHandler.removeCallbacks(timeoutRunnable)
                completion = null
                completionHandler?.accept(mutableMapOf<String, Any>(), ERError.create(ER_ERROR_CODE_APPLET_CANCELED))
            }
        }
    }

    /**
     * Maps the code to a result: -1 sends a cancel error, 0 sends success, and any other value
     * sends nothing but still ends the run.
     */
    fun response(timeout: Int) {
        synchronized(WatchAppApplication.lock) {
            mHandler.removeCallbacks(timeoutRunnable)
            when (timeout) {
                -1 -> {
                    // キャンセル
                    completion?.accept(mutableMapOf<String, Any>(), ERError.create(ER_ERROR_CODE_APPLET_CANCELED))
                }
                0 -> {
                    // 正常完了
                    completion?.accept(mutableMapOf(Pair(key, "")), null)
                }
                else -> {
                    // 応答なし
                }
            }
            // Cleared in every branch, so a later execute is no longer rejected.
            completion = null
        }
    }

    private fun playAudio() {
        synchronized(WatchAppApplication.lock) {
            mAudioManager =
                context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Uses integer division, so a maximum of 7 gives 3.
            val maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)/2

            AudioringerMode = mAudioManager.ringerMode
            // Forces normal mode so the alarm is heard even in silent or vibrate mode.
            mAudioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
            DefaultVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM)

            mMediaPlayer = MediaPlayer()
            try {
                mMediaPlayer.setDataSource(
                    context,
                    Uri.parse("android.resource://" + context.packageName + "/" + R.raw.smart_phone_search)
                )
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM)
                mMediaPlayer.prepare()
                //ボリューム調整
                if (DefaultVolume <= maxVol) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVol, 0)
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, DefaultVolume, 0)
                }
                mMediaPlayer.seekTo(0)
                mMediaPlayer.start()

            } catch (e: IOException) {
            }

            //バイブレーションさせる
            val pattern = longArrayOf(
                500,
                500,
            )
            mVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // The pattern is 500 ms delay then 500 ms vibration, and repeat index 0 loops it until
            // cancel.
            mVibrator.vibrate(pattern, 0)
            mSearchFlg = true
        }
    }

    private fun stopAudio() {
        synchronized(WatchAppApplication.lock) {
            if (mMediaPlayer.isPlaying) {
                mMediaPlayer.stop()
                mMediaPlayer.release()
            }

            mVibrator.cancel()
            mSearchFlg = false
            // Restores the values saved in playAudio, whether or not the player was still playing.
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, DefaultVolume, 0)
            mAudioManager.setRingerMode(AudioringerMode)

        }
    }
    private fun stopBgSearchHandler() {
        mHandler.removeCallbacks(timeoutRunnable)
    }
    /**
     * Moves a background ring onto the ringing screen: it stops sound and timeout but keeps
     * completion, so a later response still answers the caller, with no 35-second fallback.
     */
    fun restartPhoneRingAction(){
        synchronized(WatchAppApplication.lock) {
            WatchAppApplication.phoneRingActionExecute = false
            stopAudio()
            stopBgSearchHandler()

            val intent = Intent(context, ObdanexSmartPhoneRingActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("msg", msg)
            context.startActivity(intent)
        }
    }
    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper and the
     * timeout runs there.
     */
    private val mHandler = Handler()
    //タイムアウト処理
    private val timeoutRunnable = Runnable {
        // Ends the run on timeout: it stops any background sound, clears the background flag and
        // reports the same success result as response(0).
        synchronized(WatchAppApplication.lock) {
            Timber.d("W770PhoneRingActionExecutor タイムアウト")
            //audio停止
            if (mSearchFlg) {
                stopAudio()
            }
            WatchAppApplication.phoneRingActionExecute = false
            // 動作タイムアウト
            completion?.accept(mutableMapOf(Pair(key, "")), null)
            completion = null
        }
    }
}
