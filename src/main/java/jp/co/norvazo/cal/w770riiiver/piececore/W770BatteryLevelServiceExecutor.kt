/*
 * Answers SDK battery-level requests by writing a cpc07 command to the watch; the answer arrives
 * later, when response is called with the watch's raw level. Pending handlers and their output
 * keys live in two parallel companion lists shared by every instance. The flag
 * WatchAppApplication.isBatteryIiideaInit refuses a new execute while one is pending. A 20-second
 * Handler timeout fails all pending handlers if response never comes. response cancels that
 * timeout, converts the level to a percentage, and clears the lists and the flag; all of this runs
 * under the application lock.
 */
package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.Context
import android.os.Handler
import com.obdanex.sdk.ersdk.Completion1
import com.obdanex.sdk.ersdk.ERError
import com.obdanex.sdk.ersdk.executor.ERServiceBlockExecutor
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS
import jp.co.norvazo.cal.w770riiiver.util.Logger
import org.json.JSONObject
import timber.log.Timber

class W770BatteryLevelServiceExecutor(val context: Context) : ERServiceBlockExecutor {
    companion object {

        /**
         * Parallel to keyList: the handler at index i is answered under the key at index i, so
         * both lists are always appended to and cleared together.
         */
        private val completionList = mutableListOf<Completion1<Map<String, Any>>?>()
        private val keyList = mutableListOf<String>()
        private const val TIMEOUT = 20_000L
        /**
         * The no-argument Handler uses the looper of the thread that first initialises this class,
         * and construction fails on a thread without one.
         */
        private val mHandler: Handler = Handler()
        private val timeoutRunnable = Runnable {
            synchronized(WatchAppApplication.getLock()) {
                Timber.d("W770BatteryLevelServiceExecutor 電池残量取得 タイムアウト")
                for(completion in completionList) {
                    // On timeout every pending handler gets an empty map and a generic error.
                    completion?.accept(
                        mutableMapOf(), ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_GENERIC)
                    )
                }
                completionList.clear()
                keyList.clear()

                // Resetting the flag lets the next execute start a fresh request.
                WatchAppApplication.isBatteryIiideaInit = false
            }
        }

        /**
         * 電池残量取得
         * @param battery 電池残量
         */
        fun response(battery: Int?) {
            synchronized(WatchAppApplication.getLock()) {
                // 電池残量取得 (タイマー切る)
                mHandler.removeCallbacks(timeoutRunnable)
                // 先にガードする
                if (completionList.size == 0) { return }
                // A null reading fails every pending handler with a generic error instead of
                // reporting a level.
                if (battery == null) {
                    for(completion in completionList) {
                        completion?.accept(
                            mutableMapOf(), ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_GENERIC)
                        )
                    }
                } else {
                    // Raw levels 3 and below, including negatives, map to 0; 4 maps to 5, 5 to 40,
                    // 6 to 70, and anything above 6 to 100. For example, a reading of 5 is
                    // reported as 40.
                    val batteryLevel = when (battery) {
                        in 0..2 -> 0
                        3 -> 0
                        4 -> 5
                        5 -> 40
                        6 -> 70
                        else -> if (battery > 6) 100 else 0
                    }
                    // i walks keyList in step with the completion loop, so each handler receives
                    // its own output key.
                    var i = 0
                    for(completion in completionList) {
                        completion?.accept(
                            mutableMapOf(keyList[i] to batteryLevel), null
                        )
                        i++
                    }
                }
                // After clearing, a late response or timeout finds the list empty and returns at
                // the guard above.
                completionList.clear()
                keyList.clear()
                WatchAppApplication.isBatteryIiideaInit = false
            }
        }
    }


    override fun execute(
        appletId: String?,
        blockJsonString: String?,
        preferenceJson: JSONObject?,
        inputJson: JSONObject?,
        completionHandler: Completion1<Map<String, Any>>?
    ) {

        synchronized(WatchAppApplication.getLock()) {
            Timber.d("W770BatteryLevelServiceExecutor inputJson: " + inputJson +", preferenceJson: "+ preferenceJson)
            // すでに電池残量取得連打してたらエラー
            if (WatchAppApplication.isBatteryIiideaInit) {
                Logger.d("多重実行エラー")
                // The rejected request is answered immediately with APPLET_CANCELED and is never
                // queued.
                completionHandler?.accept(mutableMapOf(), ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_APPLET_CANCELED))
                return
            }

            // 電池残量取得
            WatchAppApplication.isBatteryIiideaInit = true
            // Reads the property names under output.properties; if there are several, the loop
            // keeps only the last one iterated.
            val keyss = JSONObject(blockJsonString).getJSONObject("output").getJSONObject("properties").keys()
            var key: String = ""
            while (keyss.hasNext()) {
                key = keyss.next()
                Logger.d("keyを取得する" + key)
            }
            keyList.add(key)
            // A null handler is still stored so indices stay aligned; the later ?. calls skip it.
            completionList.add(completionHandler)
            // タイムアウト追加
            mHandler.removeCallbacks(timeoutRunnable)
            // Removing before posting restarts the full 20-second window on each accepted request.
            mHandler.postDelayed(timeoutRunnable, TIMEOUT)

            WatchAppApplication.isBatteryIiideaInit = true
            // The completion is not called here; the result is delivered only when response runs
            // or the timeout fires.
            BleGattClientCentral.getInstance(context).writeMTSS(CmdMTSS.cpc07())
        }
    }
}
