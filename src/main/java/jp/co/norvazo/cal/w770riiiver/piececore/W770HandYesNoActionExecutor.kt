/*
 * Action piece that turns a boolean input into a hand movement on the watch: true sends hand
 * position 0 and false sends 30, with buzzer and vibe both 0. It validates the JSON objects, sends
 * through W770ActionPieceCoreUtils.sendCommand, then echoes the input to the completion handler.
 */
package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.Context
import com.obdanex.sdk.ersdk.Completion1
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor
import jp.co.norvazo.cal.w770riiiver.util.Logger
import org.json.JSONObject

class W770HandYesNoActionExecutor(val context: Context) : ERActionBlockExecutor {
    companion object

    private var completion: Completion1<Map<String, Any>>? = null

    override fun execute(
        appletId: String?,
        blockJsonString: String?,
        preferenceJson: JSONObject?,
        inputJson: JSONObject?,
        completionHandler: Completion1<Map<String, Any>>?
    ) {
        completion = completion
        Logger.d("アクションピース起動！ W770HandYesNoActionExecutor")

        // Either missing object ends the call without sending a command or calling the completion
        // handler.
        if (inputJson == null) {
            Logger.d("W770HandYesNoActionExecutor: inputJson is null")
            return
        }
        if (preferenceJson == null) {
            Logger.d("W770HandYesNoActionExecutor: preferenceJson is null")
            return
        }

        Logger.d("W770HandYesNoActionExecutor inputJson: $inputJson, preferenceJson: $preferenceJson")

        // getBoolean throws JSONException when input is absent or cannot be read as a boolean;
        // that is not caught, so no command is sent.
        val result = inputJson.getBoolean("input")
        val handPosition: Int = if (result) 0 else 30
        val buzzerPattern: Int = 0
        val vibePattern: Int = 0

        W770ActionPieceCoreUtils.sendCommand(context, handPosition, buzzerPattern, vibePattern)

        if(completionHandler != null) {
            val output = mutableMapOf<String, Any>()
            output.put("W770HandYesNoActionExecutor", inputJson.get("input"))
            completionHandler.accept(output, null)
        }
    }

}
