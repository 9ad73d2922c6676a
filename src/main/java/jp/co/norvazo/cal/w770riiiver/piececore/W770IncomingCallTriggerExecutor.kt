/*
 * Turns a broadcast of ACTION into a trigger fire for one applet, identified by the "identifier"
 * extra. The applet id comes from createTrigger and the delegate from enable, and enable also
 * registers this object as a non-exported receiver. onReceive fires only when both the id matches
 * and a delegate is set. disable releases both the delegate and the registration, so no later
 * broadcast can fire the trigger.
 */
package jp.co.norvazo.cal.w770riiiver.piececore

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.obdanex.sdk.ersdk.ERApplet
import com.obdanex.sdk.ersdk.ERTriggerBlockDelegate
import com.obdanex.sdk.ersdk.executor.ERTriggerBlockExecutor
import jp.co.norvazo.cal.w770riiiver.util.Logger
import org.json.JSONObject

class W770IncomingCallTriggerExecutor(val context: Context) : BroadcastReceiver(), ERTriggerBlockExecutor{
    companion object {
        // アクション
        const val ACTION = "jp.co.norvazo.cal.w770.piececore.intent.action.W770IncomingCallTriggerExecutor"
    }

    var mDelegate: ERTriggerBlockDelegate? = null
    /**
     * Set by createTrigger from the applet's id; compared with each received broadcast.
     */
    var mIdentifier: String? = null

    /**
     * IIIDEA実行通知の受信
     */
    override fun onReceive(ctx: Context?, intent: Intent?) {
        Logger.d("W770IncomingCallTriggerExecutor iiidea起動!")
        // 受け取った時点で処理をする
        intent?.let {
            val identifier = it.getStringExtra("identifier")
            Logger.d("iiidea起動!${identifier} 登録id${mIdentifier}")
            // Example: registered id "a1" with extra "a2" returns here; a null id with a missing
            // extra counts as a match.
            if (!mIdentifier.equals(identifier)) {
                return
            }

            // 読み込んだ時点で実施
            mDelegate?.let { delegate ->
                Logger.d("W770IncomingCallTriggerExecutor Trigger fire!")
                // The delegate gets the context but a null second argument, so no values go with
                // the trigger.
                delegate.didTrigger(ctx, null)


            } ?: run {
                Logger.d("W770IncomingCallTriggerExecutor createTrigger:delegate is null")
            }
        }
    }

    /**
     * IIIDEA Trigger作成（アプレットIDを保持）
     */
    override fun createTrigger(blockJsonString: String?, preferenceJson: JSONObject?, applet: ERApplet?) {
        Logger.d("W770IncomingCallTriggerExecutor createTrigger")
        applet?.let {
            mIdentifier = it.id
        } ?: run {
            Logger.d("W770IncomingCallTriggerExecutor createTrigger:applet is null")
        }
    }

    /**
     * IIIDEA Trigger初期化
     */
    override fun enable(delegate: ERTriggerBlockDelegate?): Boolean {
        Logger.d("W770IncomingCallTriggerExecutor enable")
        delegate?.let {
            // A null delegate leaves any earlier delegate in place.
            mDelegate = delegate
        } ?: run {
            Logger.d("W770IncomingCallTriggerExecutor createTrigger:delegate is null")
        }

        // Receiverでアクションが一致してるかどうかフィルタリングする
        val filter = IntentFilter(ACTION)
        // Not exported on any Android version, so only this app's own trigger broadcasts reach it.
        ContextCompat.registerReceiver(context.applicationContext, this, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        return true
    }

    /**
     * IIIDEA Trigger解除
     */
    override fun disable() {
        Logger.d("W770IncomingCallTriggerExecutor disable")
        mDelegate?.let {
            mDelegate = null
            // Must use the application context used in enable, since unregistering from another
            // context throws IllegalArgumentException.
            context.applicationContext.unregisterReceiver(this)
        }
    }
}
