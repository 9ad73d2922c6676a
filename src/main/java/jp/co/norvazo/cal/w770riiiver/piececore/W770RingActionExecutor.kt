/*
 * Rings the watch buzzer once, with the pattern selected by the "RingNumber" preference. The
 * number is mapped to a pattern code and built into a cpc201 command. Under the application-wide
 * lock, the send flag is updated with that command and the command is written over BLE. The
 * completion handler then receives the preference value. If preferenceJson is null, nothing is
 * sent and the completion handler is never called.
 */
package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.Context
import com.obdanex.sdk.ersdk.Completion1
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS
import jp.co.norvazo.cal.w770riiiver.util.Logger
import org.json.JSONObject

class W770RingActionExecutor(val context: Context): ERActionBlockExecutor {

    /**
     * Pattern codes given to cpc201; each one is one less than the RingNumber that selects it.
     */
    private var BUZZER_PATTERN_A = 0
    private val BUZZER_PATTERN_B = 1
    private val BUZZER_PATTERN_C = 2
    private val BUZZER_PATTERN_D = 3
    private val BUZZER_PATTERN_E = 4
    private val BUZZER_PATTERN_F = 5
    private val BUZZER_PATTERN_G = 6
    private val BUZZER_PATTERN_H = 7
    private var key: String = ""

    override fun execute(
        appletId: String?,
        blockJsonString: String?,
        preferenceJson: JSONObject?,
        inputJson: JSONObject?,
        completionHandler: Completion1<Map<String, Any>>?
    ) {
        Logger.d("アクションピース起動！ W770RingActionExecutor")

        Logger.d("W770RingActionExecutor inputJson: ${inputJson}, preferenceJson: $preferenceJson")

        // org.json getInt throws JSONException when the key is missing or not numeric, so a bad
        // preference aborts before anything is sent.
        var ringNum: Int? = preferenceJson?.getInt("RingNumber")
        // For example, RingNumber 3 gives 2, while 0, 8 or a null preferenceJson give 255.
        var buzzerParam: Int = when (ringNum) {
            1 -> BUZZER_PATTERN_A
            2 -> BUZZER_PATTERN_B
            3 -> BUZZER_PATTERN_C
            4 -> BUZZER_PATTERN_D
            5 -> BUZZER_PATTERN_E
            6 -> BUZZER_PATTERN_F
            7 -> BUZZER_PATTERN_G
            else -> {255}
        }

        preferenceJson?.let {

            val ringNum = preferenceJson.getInt("RingNumber")

            // Holding the shared lock keeps the flag update and the write together, so they cannot
            // interleave with other code that holds the same lock.
            synchronized(WatchAppApplication.getLock()) {
                // Of the arguments, only the last one changes per call.
                var data =
                    CmdMTSS.cpc201(
                        0xFFFFFFFF,
                        2,
                        0xFF,
                        0xFF,
                        buzzerParam
                    )

                // The flag is updated with the same command before writeMTSS sends it.
                BleGattClientCentral.getInstance(context)
                    .updateCpc201ObdanexHandActionSendFlg(data)
                BleGattClientCentral.getInstance(context).writeMTSS(data)
            }

            // This runs once writeMTSS returns.
            completionHandler?.let {
                Logger.d("アクションピース completionHandler起動！$ringNum")

                // The output is the raw preference value, keyed by the class name.
                it.accept(mutableMapOf<String, Any>(
                    "W770RingActionExecutor" to preferenceJson.get("RingNumber")
                ), null)
            }
        }
    }
}
