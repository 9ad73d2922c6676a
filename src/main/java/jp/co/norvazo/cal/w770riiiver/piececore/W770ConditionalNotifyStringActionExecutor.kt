/*
 * Action piece that tests a string input against configured search words, then writes one watch
 * command built from the true* or false* preference values. There are four modes: prefix, suffix,
 * literal substring, and regularExp. In regularExp mode matches must cover the whole input, so
 * pattern "ab" fails on "abc". Each chosen number is normalised through getPosition, getVibeNumber
 * and getRingNumber before the command is built under the application-wide lock and handed to the
 * BLE client. Any JSONException or PatternSyntaxException inside the block becomes an empty result
 * with an applet-canceled error.
 */
package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.Context
import com.obdanex.sdk.ersdk.Completion1
import com.obdanex.sdk.ersdk.ERError
import com.obdanex.sdk.ersdk.executor.ERActionBlockExecutor
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS
import jp.co.norvazo.cal.w770riiiver.util.Logger
import org.json.JSONException
import org.json.JSONObject
import java.util.regex.PatternSyntaxException

class W770ConditionalNotifyStringActionExecutor(val context: Context) : ERActionBlockExecutor {

    /**
     * Device-side vibe codes; getVibeNumber turns 1-based preference numbers into these zero-based
     * values.
     */
    private var VIBE_PATTERN_A = 0

    private val VIBE_PATTERN_B = 1
    private val VIBE_PATTERN_C = 2
    private val VIBE_PATTERN_D = 3
    private val VIBE_PATTERN_E = 4
    private val VIBE_PATTERN_F = 5
    private val VIBE_PATTERN_G = 6
    private val VIBE_PATTERN_H = 7

    /**
     * Device-side buzzer codes; getRingNumber maps preference values 1 to 7 onto these, that is 0
     * to 6.
     */
    private var BUZZER_PATTERN_A = 0
    private val BUZZER_PATTERN_B = 1
    private val BUZZER_PATTERN_C = 2
    private val BUZZER_PATTERN_D = 3
    private val BUZZER_PATTERN_E = 4
    private val BUZZER_PATTERN_F = 5
    private val BUZZER_PATTERN_G = 6
    private val BUZZER_PATTERN_H = 7

    override fun execute(
        appletId: String?,
        blockJsonString: String?,
        preferenceJson: JSONObject?,
        inputJson: JSONObject?,
        completionHandler: Completion1<Map<String, Any>>?
    ) {

        Logger.d("アクションピース起動！ W770ConditionalNotifyStringActionExecutor")
        Logger.d("W770ConditionalNotifyStringActionExecutor inputJson: $inputJson, preferenceJson: $preferenceJson")

        // With no input, nothing is sent and the completion handler is never called.
        if (inputJson != null) {
            try {

                val searchWords = preferenceJson?.getString("searchWords").toString()
                val  discriminant =  preferenceJson?.getString("discriminant")
                var result = false

                when (discriminant) {
                    "startWith" -> {
                        //前方一致
                        Logger.d("前方一致$discriminant")
                        // A non-empty input with empty search words is forced to false, because
                        // startsWith("") would always be true; an empty input with empty words
                        // still matches, so "" against "" gives true.
                        result =
                            if (inputJson.getString("input").isNotEmpty() && (searchWords.isEmpty())) {
                                false
                            } else {
                                inputJson.getString("input").startsWith(searchWords)
                            }

                    }

                    "endWith" -> {
                        //後方一致
                        Logger.d("後方一致$discriminant")
                        result =
                            if (inputJson.getString("input").isNotEmpty() && (searchWords.isEmpty())) {
                                false
                            } else {
                                inputJson.getString("input").endsWith(searchWords)
                            }
                    }

                    "including" -> {
                        //部分位置
                        Logger.d("部分位置$discriminant")
                        // fromLiteral escapes the search words, so characters such as . or * are
                        // found literally anywhere in the input; the empty-words guard works as in
                        // startWith.
                        val regex = Regex.fromLiteral(searchWords)
                        result =
                            if (inputJson.getString("input").isNotEmpty() && (searchWords.isEmpty())) {
                                false
                            } else {
                                regex.containsMatchIn(inputJson.getString("input"))
                            }
                    }

                    "regularExp" -> {
                        //正規表現
                        Logger.d("正規表現$discriminant")
                        // 文字列を変換、マッチさせる。
                        result =  searchWords.toRegex().matches(inputJson.getString("input"))
                    }
                }
                //上手く出来ない場合指定なし255設定
                var position: Int
                var vibe: Int
                var ring: Int
                // An unrecognised discriminant leaves result false and selects the false* keys.
                // Example: HandPosition -1 becomes 0xFF, VibeNumber 2 becomes 1, RingNumber 9
                // becomes 0xFF.
                if (result) {
                    position = getPosition(preferenceJson!!.getInt("trueHandPosition"))
                    vibe = getVibeNumber(preferenceJson.getInt("trueVibeNumber"))
                    ring = getRingNumber(preferenceJson.getInt("trueRingNumber"))
                    Logger.d("W770ConditionalNotifyStringActionExecutor result True = position $position" + "vibe$vibe" + "buzzer$ring")
                } else {
                    position = getPosition(preferenceJson!!.getInt("falseHandPosition"))
                    vibe = getVibeNumber(preferenceJson.getInt("falseVibeNumber"))
                    ring = getRingNumber(preferenceJson.getInt("falseRingNumber"))
                    Logger.d("W770ConditionalNotifyStringActionExecutor result false = position $position" + "vibe $vibe" + "buzzer $ring")
                }

                // Holding the shared application lock keeps the flag update and the write of this
                // command together with respect to other code synchronising on the same lock.
                synchronized(WatchAppApplication.getLock()) {

                    // The first two arguments are the same on every call; only position, vibe and
                    // ring come from the preferences.
                    val cmdMTSS = CmdMTSS.cpc201(
                        0XFFFFFFFF,
                        2,
                        position,
                        vibe,
                        ring
                    )

                    // The send flag is updated with this command before writeMTSS is called, so
                    // the client records the command before the write starts.
                    BleGattClientCentral.getInstance(context)
                        .updateCpc201ObdanexHandActionSendFlg(cmdMTSS)
                    BleGattClientCentral.getInstance(context)
                        .writeMTSS(cmdMTSS)

                }
                // On success the unchanged input string is passed on under the class-name key.
                completionHandler?.accept(
                    mutableMapOf("W770ConditionalNotifyStringActionExecutor" to inputJson.get("input"))
                    , null
                )

            } catch (e: JSONException) {
                //"JSONエラーです。".
                Logger.d("JSONエラー$e")
                completionHandler?.accept(
                    mutableMapOf()
                    , ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_APPLET_CANCELED)
                )
            } catch (e: PatternSyntaxException) {
                Logger.d("正規表現エラー$e")
                // An invalid pattern in regularExp mode is reported the same way as a JSON
                // failure.
                completionHandler?.accept(
                    mutableMapOf()
                    , ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_APPLET_CANCELED)
                )
            }
        }
    }

    /**
     * Only 1 and 2 are accepted: 1 gives 0, 2 gives 1, while 0 or 3 gives 0xFF.
     */
    private fun getVibeNumber(vibe: Int): Int {
        val vibeNumber: Int
        when (vibe) {
            1 -> vibeNumber = VIBE_PATTERN_A
            2 -> vibeNumber = VIBE_PATTERN_B
            else -> vibeNumber = 0XFF
        }
        return vibeNumber
    }

    /**
     * Shifts 1 to 7 down by one, so 4 gives 3; 0, 8 and any other value give 0xFF.
     */
    private fun getRingNumber(ring: Int): Int {

        val buzzerNumber: Int
        when (ring) {
            0x1 -> buzzerNumber = BUZZER_PATTERN_A
            0x2 -> buzzerNumber = BUZZER_PATTERN_B
            0x3 -> buzzerNumber = BUZZER_PATTERN_C
            0x4 -> buzzerNumber = BUZZER_PATTERN_D
            0x5 -> buzzerNumber = BUZZER_PATTERN_E
            0x6 -> buzzerNumber = BUZZER_PATTERN_F
            0x7 -> buzzerNumber = BUZZER_PATTERN_G
            else -> buzzerNumber = 0xFF
        }
        return buzzerNumber
    }

    /**
     * Only -1 is translated, to 0xFF; every other number, other negatives included, passes through
     * unchanged.
     */
    private fun getPosition(position: Int): Int {
        if (position == -1) {
            return 0xFF
        }
        return position
    }
}
