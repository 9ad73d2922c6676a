/*
 * Maps a numeric input onto a 0–59 hand position and sends it to the watch with the chosen ring
 * and vibration settings. execute reads input from inputJson, and reads rangeSettings, ringNumber
 * and vibeNumber from preferenceJson. It converts the value through convertValToHandPos, calls
 * W770ActionPieceCoreUtils.sendCommand and reports success with the original input.
 */
package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.Context
import com.obdanex.sdk.ersdk.Completion1
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor
import jp.co.norvazo.cal.w770riiiver.util.Logger
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * 指定した数値に設定するためのエグゼキュータ
 */
class W770NumberActionExecutor(val context: Context) : ERActionBlockExecutor{

    companion object

    private var completion: Completion1<Map<String, Any>>? = null

    /**
     * 該当の値に指す針位置を取りたい。
     * min-maxに応じて比率を取得して、時計としての周回数で割った余り。
     */
    @Throws(JSONException::class)
    private fun convertValToHandPos(inputJson: JSONObject, preferenceJson: JSONObject): Int {
        // 入力値を取得
        val input = inputJson.getDouble("input")

        // 選択された入力プロパティを取得する
        val settingStr = preferenceJson.getString("rangeSettings")
        // rangeSettings is itself a JSON string nested inside the preferences, so it is parsed a
        // second time here.
        val settingJson = JSONObject(settingStr)
        val minValue = settingJson.getDouble("minValue")
        val maxValue = settingJson.getDouble("maxValue")
        val minPos = settingJson.getDouble("minPosition")
        // Positions are mapped linearly. With values 0–100 and positions 0–30, an input of 50
        // gives 0 + 50*30/100 = 15. A result of 70 wraps by % 60 to 10, and a negative result such
        // as -10 is shifted to 50. minValue must differ from maxValue, or the clamped difference
        // becomes 0/0 = NaN and roundToInt throws.
        val maxPos = settingJson.getDouble("maxPosition")

        // min-maxの間に制限。
        val lowerLimited = if (input <= minValue) minValue else input
        // Clamps input to [minValue, maxValue]; with a 0–100 range, an input of 130 becomes 100
        // and -5 becomes 0.
        val currentValue = if (lowerLimited >= maxValue) maxValue else lowerLimited

        // 針位置から周回数を削除する
        val pos = ( minPos + (currentValue - minValue) * (maxPos - minPos) / (maxValue - minValue) ).roundToInt() % 60

        // ただし、マイナス値に注意
        return if (pos < 0) pos + 60 else pos
    }

    /**
     * 実行処理
     */
    @Throws(JSONException::class)
    override fun execute(
        appletId: String?,
        blockJsonString: String?,
        preferenceJson: JSONObject?,
        inputJson: JSONObject?,
        completionHandler: Completion1<Map<String, Any>>?
    ) {
        completion = completion

        Logger.d("アクションピース起動！ W770NumberActionExecutor")

        if (inputJson == null) {
            Logger.d("W770NumberActionExecutor:inputJson is null")
            return
        }
        if (preferenceJson == null) {
            Logger.d("W770NumberActionExecutor: preferenceJson is null")
            return
        }
        Logger.d("W770NumberActionExecutor inputJson: " + inputJson.toString() + ", preferenceJson: " + preferenceJson.toString())

        //入力数値を換算して指針位置を算出する
        val pos = convertValToHandPos(inputJson, preferenceJson)

        // 各種オプション受取
        val ringAction = preferenceJson.getInt("ringNumber")
        // getInt throws JSONException when ringNumber or vibeNumber is missing, after the position
        // is computed but before anything is sent.
        val vibeAction = preferenceJson.getInt("vibeNumber")

        // 設定に従って送信する
        W770ActionPieceCoreUtils.sendCommand(context, pos, ringAction, vibeAction)

        // 成功したているはずなので成功応答
        completionHandler?.accept(mutableMapOf(Pair("W770NumberActionExecutor", inputJson.get("input"))), null)
    }
}
