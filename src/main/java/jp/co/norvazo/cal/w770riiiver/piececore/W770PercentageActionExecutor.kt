/*
 * Converts a percentage input into a hand position and sends it to the watch with ring and
 * vibration fixed at 0. The type preference selects the scale. With negaPosi, -100..100 is placed
 * around the dial in tenths. With Posi, 0..100 is spread over positions 0..50. execute then calls
 * W770ActionPieceCoreUtils.sendCommand and reports success with the original input value.
 */
package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.Context
import com.obdanex.sdk.ersdk.Completion1
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor
import jp.co.norvazo.cal.w770riiiver.util.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * 指定した数値に設定するためのエグゼキュータ
 */
class W770PercentageActionExecutor(val context: Context) : ERActionBlockExecutor{

    companion object

    private var completion: Completion1<Map<String, Any>>? = null

    /**
     * 該当の値に指す針位置を取りたい。
     */
    @Throws(JSONException::class)
    private fun convertValToHandPos(inputJson: JSONObject, preferenceJson: JSONObject): Int {
        // 入力値を取得
        val input = inputJson.getDouble("input")

        // -1 is the result for inputs outside the selected range and for any type other than the
        // two handled below.
        var pos: Int = -1;

        // 選択された入力プロパティを取得する
        val typeStr = preferenceJson.getString("type")
        // Kotlin's == compares string contents, so the type must match exactly, including case.
        if (typeStr == "negaPosi") {
            // -100 ~ 100の設定値
            val inputInt = input.toInt()
            // toInt truncates toward zero, so -0.5 becomes 0 and takes the positive path. For
            // example, -35 gives 60 + (-3.5) = 56.5, truncated to 56, and -100 gives 50.
            if (inputInt >= -100 && inputInt < 0){
                val nseg = input/10           // -100 ~ -1 を -10 ~ 0 に換算
                pos = (60+nseg).toInt()       // -100 ~ -1 ->  50 ~ 59
                return pos
            }
            if (inputInt < 0 || inputInt >= 101){
                // 範囲外の場合は-1を返す
                return pos
            }
            // The positive side maps 0..100 onto 0..10; 75 gives 7.5, truncated to 7. An input of
            // 100.9 still passes the check because inputInt is 100, and it gives 10.
            val pseg = input/10
            pos = pseg.toInt()
            return pos
        } else if (typeStr == "Posi") {
            // 0 ~ 100の設定値
            val inputInt = input.toInt()
            if (inputInt < 0 || inputInt >= 101){
                // 0未満と100を超える値は-1を返す
                return pos
            }
            // Halving spreads 0..100 over positions 0..50; 37 becomes 18.5 and then 18.
            val pseg = input/2
            pos = pseg.toInt()
            return pos
        }

        return pos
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

        Logger.d("アクションピース起動！ W770PercentageActionExecutor")

        if (inputJson == null) {
            Logger.d("W770PercentageActionExecutor:inputJson is null")
            return
        }
        if (preferenceJson == null) {
            Logger.d("W770PercentageActionExecutor: preferenceJson is null")
            return
        }
        Logger.d("W770PercentageActionExecutor inputJson: " + inputJson.toString() + ", preferenceJson: " + preferenceJson.toString())

        //入力数値を換算して指針位置を算出する
        val pos = convertValToHandPos(inputJson, preferenceJson)

        // 各種オプション受取(デフォルトの設定値とする)
        val ringAction = 0
        // Ring and vibration are fixed at 0 here rather than read from preferenceJson.
        val vibeAction = 0

        // 設定に従って送信する
        W770ActionPieceCoreUtils.sendCommand(context, pos, ringAction, vibeAction)

        // 成功したているはずなので成功応答
        completionHandler?.accept(mutableMapOf(Pair("W770PercentageActionExecutor", inputJson.get("input"))), null)
    }
}
