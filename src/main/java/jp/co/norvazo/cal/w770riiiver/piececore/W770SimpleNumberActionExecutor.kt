package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.Context
import com.obdanex.sdk.ersdk.Completion1
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor
import jp.co.norvazo.cal.w770riiiver.util.Logger
import org.json.JSONObject

class W770SimpleNumberActionExecutor(val context: Context): ERActionBlockExecutor {
    companion object{
    }

    private var completion: Completion1<Map<String,Any>>? =null
    /**
     * Scales input 0..range linearly onto the dial's 0..59 with integer division, the top of the
     * range wrapping to 0, e.g. range 100 and input 25 give 15, and input 100 gives 0. Values
     * outside the range, or a range of 0 or less, give -1.
     */
    private fun convertValToHandPos(inputJson:JSONObject, preferenceJson: JSONObject):Int{//プリファレンスかインプットで入力されてきたvalueをW770の針のポジションに変換する。 succinct input value to W770 hand position value
        val inputVal = inputJson.getInt("input")
        val range = preferenceJson.getInt("range")

        var retVal:Int = -1 //-1:未定範囲外 outside range

        if(inputVal in 0..range && range > 0){
            retVal = inputVal * 60 / range % 60
        }

        return retVal
    }


    override fun execute(
        appletId: String?,
        blockJsonString: String?,
        preferenceJson: JSONObject?,
        inputJson: JSONObject?,
        completionHandler: Completion1<Map<String,Any>>?
    ) {
        completion = completion
        Logger.d("アクションピース起動！ W770SimpleNumberActionExecutor")

        // Null input or preferences return early without calling the completion handler.
        inputJson ?: run {
            Logger.d("W770SimpleNumberActionExecutor:inputJson is null")
            return
        }

        preferenceJson ?: run {
            Logger.d("W770SimpleNumberActionExecutor: preferenceJson is null")
            return
        }

        Logger.d("W770SimpleNumberActionExecutor inputJson: ${inputJson}, preferenceJson: $preferenceJson")

        val handPositionVal: Int = convertValToHandPos(inputJson,preferenceJson)

        W770ActionPieceCoreUtils.sendCommand(context, handPositionVal, 0, 0)

        completionHandler?.let {

            it.accept(mutableMapOf<String, Any>(
                "W770SimpleNumberActionExecutor" to inputJson.get("input")
            ), null)
        }
    }
}
