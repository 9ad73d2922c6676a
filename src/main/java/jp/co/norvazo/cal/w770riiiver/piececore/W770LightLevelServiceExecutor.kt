/*
 * Answers service-block requests for a light level reading from the watch over BLE. execute
 * records the output key and the caller's completion in shared companion lists. It then arms a
 * 20-second timeout and sends a CPC10 command. The BLE side is expected to call response with the
 * reading, which hands it to each waiting completion and clears the lists; timeoutRunnable does
 * the same clearing with an error if no reply comes. All three paths hold the application lock and
 * reset WatchAppApplication.isLliIiideaInit, the flag that rejects a new request while one is
 * pending.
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
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class W770LightLevelServiceExecutor(val context: Context) : ERServiceBlockExecutor{
    companion object {
        /**
         * LLI取得コマンド応答タイムアウト時間(ms)
         */
        private const val TIMEOUT: Long = 20000L

        /**
         * Kept in step with keyList: execute appends to both together, so index i in each list
         * belongs to the same request.
         */
        private val completionList: MutableList<Completion1<Map<String, Any>>?> = mutableListOf()
        private val keyList: MutableList<String> = mutableListOf()

        /**
         * タイムアウトチェック用
         */
        private val mHandler = Handler()

        /**
         * タイムアウト処理
         */
        private val timeoutRunnable = Runnable {

            // 同期をとる
            synchronized(WatchAppApplication.getLock()) {
                Timber.d("W770LightLevelServiceExecutor LLI取得 タイムアウト")
                for (completion in completionList) {
                    // Every pending caller gets an empty map and a generic error; the flag reset
                    // below lets the next execute proceed.
                    completion?.accept(mutableMapOf(), ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_GENERIC))
                }
                completionList.clear()
                keyList.clear()
                WatchAppApplication.isLliIiideaInit = false
            }
        }

        // LLI取得結果を待機中のコンプリーションに返す
        public fun response(light: Int?) {
            synchronized(WatchAppApplication.getLock()) {
                // タイムアウト処理を破棄する
                mHandler.removeCallbacks(timeoutRunnable)
                // A reply arriving after the timeout already cleared the lists finds nothing and
                // is dropped.
                if (completionList.size == 0) {
                    return
                }

                // 受け取ったlightがnullの場合はエラーで返す
                light?.let {
                    var count = 0
                    for (completion in completionList) {
                        // count walks keyList alongside completionList, so each caller receives a
                        // map from its own output key to the light value.
                        completion?.accept(mutableMapOf(Pair(keyList[count++], it)), null)
                    }
                } ?: run {
                    for (completion in completionList) {
                        // A null reading fails every waiting request with a generic error instead
                        // of delivering a value.
                        completion?.accept(mutableMapOf(), ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_GENERIC))
                    }
                }

                completionList.clear()
                keyList.clear()
                WatchAppApplication.isLliIiideaInit = false
            }
        }
    }

    @Throws(JSONException::class)
    override fun execute(
        appletId: String?,
        blockJsonString: String?,
        preferenceJson: JSONObject?,
        inputJson: JSONObject?,
        completionHandler: Completion1<Map<String, Any>>?
    ) {
        synchronized(WatchAppApplication.getLock()) {
            Logger.d("W770LightLevelServiceExecutor inputJson: " + inputJson + ", preferenceJson: " + preferenceJson)

            // すでにリクエスト中の場合は多重実行エラーを返す
            if (WatchAppApplication.isLliIiideaInit) {
                Logger.d("多重実行エラー")
                // A request arriving while the flag is set is answered at once with
                // APPLET_CANCELED and is not queued.
                completionHandler?.accept(mutableMapOf(), ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_APPLET_CANCELED))
                return
            }

            // LLIリクエスト中のフラグ
            WatchAppApplication.isLliIiideaInit = true

            // 出力輝度に必要なkeyをblockJsonStringから取得する
            val jsonObject = JSONObject(blockJsonString)
            // The block JSON must contain output.properties; getJSONObject throws JSONException
            // otherwise.
            val keys=jsonObject
                .getJSONObject("output")//outputブロック
                .getJSONObject("properties")
                .keys()
            // Only the last key the iterator yields is kept; when properties is empty, the key
            // stays an empty string.
            var key = ""
            while (keys.hasNext()) {
                key = keys.next()
                Logger.d("keyを取得する" + key)
            }
            keyList.add(key)

            // 複数のLLIリクエストが来たときのために応答用コンプリーションを配列に格納しておく
            completionList.add(completionHandler)
            // LLIタイムアウト処理開始
            mHandler.removeCallbacks(timeoutRunnable)
            // Removing the callback first restarts the 20000 ms window from this request rather
            // than from an earlier one.
            mHandler.postDelayed(timeoutRunnable, TIMEOUT)
            //LLIリクエスト中のフラグを更新
            WatchAppApplication.isLliIiideaInit = true
            // 輝度情報取得CPC10送信
            BleGattClientCentral.getInstance(context).writeMTSS(CmdMTSS.cpc10())
        }
    }
}
