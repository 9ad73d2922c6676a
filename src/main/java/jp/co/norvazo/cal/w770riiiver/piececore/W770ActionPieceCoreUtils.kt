/*
 * Builds one cpc201 MTSS command from a hand position, a vibe number and a buzzer number, and
 * writes it to the watch over BLE. sendCommand runs each raw value through a private mapper: -1
 * for the hand, or a pattern number outside the mapped set, becomes 0xFF. The command then goes to
 * updateCpc201ObdanexHandActionSendFlg and afterwards to writeMTSS. Both calls happen under the
 * application-wide lock.
 */
package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.Context
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS

internal object W770ActionPieceCoreUtils {
    private const val VIBE_PATTERN_A = 0
    private const val VIBE_PATTERN_B = 1
    private const val VIBE_PATTERN_C = 2
    private const val VIBE_PATTERN_D = 3
    private const val VIBE_PATTERN_E = 4
    private const val VIBE_PATTERN_F = 5
    private const val VIBE_PATTERN_G = 6
    private const val VIBE_PATTERN_H = 7
    private const val BUZZER_PATTERN_A = 0
    private const val BUZZER_PATTERN_B = 1
    private const val BUZZER_PATTERN_C = 2
    private const val BUZZER_PATTERN_D = 3
    private const val BUZZER_PATTERN_E = 4
    private const val BUZZER_PATTERN_F = 5
    private const val BUZZER_PATTERN_G = 6
    private const val BUZZER_PATTERN_H = 7

    fun sendCommand(context: Context, handPosition: Int, buzzerNumber: Int, vibeNumber: Int) {
        // The battery executor takes the same lock, so building and writing this command cannot
        // interleave with its battery requests.
        synchronized(WatchAppApplication.getLock()) {
            val mtss = CmdMTSS.cpc201(
                0xFFFFFFFF, 2,
                getHandPosition(handPosition), // 針制御指定範囲先頭
                getVibeNumber(vibeNumber), // 振動パターン
                getBuzzerNumber(buzzerNumber), // ブザーパターン
            )
            BleGattClientCentral.getInstance(context)
                .updateCpc201ObdanexHandActionSendFlg(mtss)
            // The same command object is handed to updateCpc201ObdanexHandActionSendFlg first and
            // written second.
            BleGattClientCentral.getInstance(context).writeMTSS(mtss)
        }

    }

    /**
     * 針を動かす値を取得
     * @param value 針を動かす値
     * @return 針を動かす値
     */
    private fun getHandPosition(value: Int): Int {
        // Only -1 is translated; every other value passes through unchanged, for example 30 stays
        // 30.
        return if (value == -1) {
            0xFF
        } else {
            value
        }
    }

    /**
     * 振動パターンを取得
     * @param value 振動パターン
     * @return 振動パターン
     */
    private fun getVibeNumber(value: Int): Int {
        // Input numbers start at one: 1 gives 0 and 2 gives 1, while 0, 3 or any other value gives
        // 0xFF.
        return when (value) {
            1 -> VIBE_PATTERN_A
            2 -> VIBE_PATTERN_B
            else -> 0xFF
        }
    }

    /**
     * ブザーパターンを取得
     * @param value ブザーパターン
     * @return ブザーパターン
     */
    private fun getBuzzerNumber(value: Int): Int {
        // Maps 1 through 7 to 0 through 6, so 3 becomes 2; 0, 8 and negative values give 0xFF.
        return when (value) {
            1 -> BUZZER_PATTERN_A
            2 -> BUZZER_PATTERN_B
            3 -> BUZZER_PATTERN_C
            4 -> BUZZER_PATTERN_D
            5 -> BUZZER_PATTERN_E
            6 -> BUZZER_PATTERN_F
            7 -> BUZZER_PATTERN_G
            else -> 0xFF
        }
    }
}
