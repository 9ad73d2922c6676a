/*
 * Turns an in-app broadcast into a trigger fire for one applet. createTrigger stores the applet
 * id, and enable stores the delegate and registers this object on the application context for
 * ACTION. onReceive compares each broadcast's "identifier" extra with that id and, on a match,
 * calls didTrigger. disable clears the delegate and unregisters. The object's state is shared
 * across these calls, so createTrigger and enable must both run before a broadcast can fire
 * anything.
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

//この先はトリガーのコネクター

class W770ReceiveSMSTriggerExecutor(val context: Context): BroadcastReceiver(), ERTriggerBlockExecutor {

    /**
     * This is the only action in the IntentFilter built by enable, so senders must use this exact
     * string.
     */
    companion object{
        const val ACTION="jp.co.norvazo.cal.w770.piececore.intent.action.W770ReceiveSMSTriggerExecutor"
    }

    /**
     * Set by enable and cleared by disable; onReceive fires only while it is non-null.
     */
    var mDelegate: ERTriggerBlockDelegate? =null

    override fun onReceive(context: Context, intent: Intent?) {
        Logger.d("W770ReceiveSMSTriggerExecutor iiidea起動!")
        intent?.let{
            val identi=intent.getStringExtra("identifier")
            Logger.d("iiidea起動!$identi 登録id$mIdentifier")
            // Kotlin's nullable equals treats two nulls as equal, so before createTrigger sets an
            // id, an intent without the extra still matches; otherwise the ids must match exactly.
            if(!mIdentifier.equals(identi)){
                //レシーバの送り先が違う
                return@onReceive
            }

            // didTrigger receives the receiver's context and null, so none of the broadcast's
            // extras are passed on.
            mDelegate?.let {
                Logger.d("W770ReceiveSMSTriggerExecutor Trigger fire!")
                //アクションコネクター起動
                it.didTrigger(context, null)
            }  ?: run{Logger.d("W770ReceiveSMSTriggerExecutor createTrigger:delegate is null")}
        }
    }


    /**
     * Applet id from createTrigger; it is the value each broadcast's "identifier" extra must
     * equal.
     */
    var mIdentifier: String? =null

    override fun createTrigger(blockJsonString: String?, preferenceJson: JSONObject?, applet: ERApplet?) {
        //トリガーの作成
        Logger.d("W770ReceiveSMSTriggerExecutor createTrigger")
        applet?.let{
            // A null applet leaves any earlier id in place.
            mIdentifier = it.id
        }?: run{Logger.d("W770ReceiveSMSTriggerExecutor createTrigger:applet is null")}
    }
    override fun enable(delegate: ERTriggerBlockDelegate?): Boolean {
        //デリゲートセット
        Logger.d("W770ReceiveSMSTriggerExecutor enable")

        // A null delegate keeps whatever delegate was set before, and registration below still
        // happens.
        delegate?.let{
            mDelegate = it
        } ?: run{Logger.d("W770ReceiveSMSTriggerExecutor createTrigger:applet is null")}

        // On every Android version the receiver is registered as not exported, so only broadcasts
        // sent from within this app reach it.
        ContextCompat.registerReceiver(context.applicationContext,this,IntentFilter(ACTION),ContextCompat.RECEIVER_NOT_EXPORTED)

        // There is no path that returns false.
        return true
    }

    override fun disable() {
        Logger.d("W770ReceiveSMSTriggerExecutor disable")
        // Unregistering depends on a non-null delegate, so calling disable twice does nothing the
        // second time instead of unregistering twice, which Android rejects with
        // IllegalArgumentException.
        mDelegate?.let{
            mDelegate = null

            context.applicationContext.unregisterReceiver(this)
        }
    }
}
