/*
 * Fires an automation trigger when this app sends a matching broadcast. createTrigger stores the
 * applet's id. enable keeps the delegate and registers this object on the application context for
 * ACTION. onReceive checks that the broadcast's "identifier" extra equals the stored id and then
 * calls the delegate's didTrigger. disable clears the delegate and unregisters the receiver, so no
 * later broadcast can fire the trigger.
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

class W770ReceiveGmailTriggerExecutor(val context: Context) : BroadcastReceiver(), ERTriggerBlockExecutor {
    companion object {
        const val ACTION = "jp.co.norvazo.cal.w770.piececore.intent.action.W770ReceiveGmailTriggerExecutor"
    }
    /**
     * Set by enable and cleared by disable; whether it is null decides both whether onReceive
     * fires and whether disable unregisters.
     */
    var mDelegate // ERデータ送信用
            : ERTriggerBlockDelegate? = null

    /**
     * Applet id taken from createTrigger; broadcasts that carry any other identifier are ignored.
     */
    var mIdentifier: String? = null


    // 受信ブロードキャスト処理
    override fun onReceive(context: Context, intent: Intent?) {
                Logger.d("W770ReceiveGmailTriggerExecutor iiidea起動!")
                intent?.let{
                    val identifier = intent.getStringExtra("identifier")

                    Logger.d("iiidea起動!" + identifier + " 登録id" +mIdentifier)
                    // Kotlin's nullable equals means a stored "a1" against an extra "b2" stops
                    // here without firing.
                    if( mIdentifier.equals(identifier) == false) {
                        return
                    }
                    this.mDelegate?.let {
                        Logger.d("W770ReceiveGmailTriggerExecutor Trigger fire!")
                        it.didTrigger(context, null)
                        // This returns from onReceive itself, so the log below only runs when no
                        // delegate is held.
                        return
                    }
                    Logger.d("W770ReceiveGmailTriggerExecutor createTrigger:delegate is null")
                }
    }

    // トリガー登録
    override fun createTrigger(blockJsonString: String?, preferenceJson: JSONObject?, applet: ERApplet?) {
        Logger.d("W770ReceiveGmailTriggerExecutor createTrigger")
        applet?.let{
            mIdentifier = it.id
        }
        ?: Logger.d("W770ReceiveGmailTriggerExecutor createTrigger:applet is null")
    }

    // アプリ有効
    override fun enable (delegate: ERTriggerBlockDelegate?) : Boolean {
        Logger.d("W770ReceiveGmailTriggerExecutor enable")
        delegate?.let{
            mDelegate = it
        }
        ?: Logger.d("W770ReceiveGmailTriggerExecutor createTrigger:applet is null")

        // Not exported on any Android version, so only this app's own trigger broadcasts reach it.
        ContextCompat.registerReceiver(context.getApplicationContext(), this, IntentFilter(ACTION), ContextCompat.RECEIVER_NOT_EXPORTED)
        // Reports success even when enable was given a null delegate.
        return true
    }

    // アプリ無効
    override fun disable () {
        Logger.d("W770ReceiveGmailTriggerExecutor disable")
        // The guard stops a second disable from calling unregisterReceiver again, which throws
        // IllegalArgumentException for a receiver that is not registered.
        if(mDelegate != null) {
            mDelegate = null
            context.getApplicationContext().unregisterReceiver(this);
        }
    }
}
