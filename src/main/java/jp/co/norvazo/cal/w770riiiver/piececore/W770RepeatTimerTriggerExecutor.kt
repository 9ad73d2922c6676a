/*
 * Fires an applet's trigger when an in-app broadcast with ACTION arrives, and no timer is
 * scheduled in this code itself. createTrigger records the applet id and enable records the
 * delegate and registers the receiver on the application context. onReceive fires the delegate
 * only when the intent's "identifier" extra equals the recorded id. disable drops the delegate and
 * unregisters. Without enable there is no registration, and without createTrigger the id stays
 * null.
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

class W770RepeatTimerTriggerExecutor(val context: Context): BroadcastReceiver(), ERTriggerBlockExecutor {

    companion object{
        /**
         * Whoever sends the repeat broadcast must use this action and set "identifier" to the
         * applet id.
         */
        const val ACTION="jp.co.norvazo.cal.w770.piececore.intent.action.W770RepeatTimerTriggerExecutor"
    }

    /**
     * Non-null only between enable and disable; onReceive just logs while it is null.
     */
    var mDelegate:ERTriggerBlockDelegate? =null

    override fun onReceive(context: Context, intent: Intent?) {
        Logger.d("W770RepeatTimerTriggerExecutor iiidea起動!")
        intent?.let{
            val identi=intent.getStringExtra("identifier")
            Logger.d("iiidea起動!$identi 登録id$mIdentifier")
            // With no id recorded, only an intent lacking the extra passes, because null equals
            // null here; any other mismatch returns silently.
            if(!mIdentifier.equals(identi)){
                //レシーバの送り先が違う
                return@onReceive
            }
            // didTrigger is called with null output, so the trigger passes no data downstream.
            mDelegate?.let {
                Logger.d("W770RepeatTimerTriggerExecutor Trigger fire!")
                //アクションコネクター起動
                it.didTrigger(context, null)
            }  ?: run{Logger.d("W770RepeatTimerTriggerExecutor createTrigger:delegate is null")}
        }
    }


    /**
     * Holds the applet id recorded by createTrigger.
     */
    var mIdentifier: String? =null

    override fun createTrigger(blockJsonString: String?, preferenceJson: JSONObject?, applet: ERApplet?) {
        //トリガーの作成
        Logger.d("W770RepeatTimerTriggerExecutor createTrigger")
        applet?.let{
            // Overwritten on each createTrigger with a non-null applet; a null applet keeps the
            // old value.
            mIdentifier = it.id
        }?: run{Logger.d("W770RepeatTimerTriggerExecutor createTrigger:applet is null")}
    }
    override fun enable(delegate: ERTriggerBlockDelegate?): Boolean {
        //デリゲートセット
        Logger.d("W770RepeatTimerTriggerExecutor enable")

        // Registration below happens even when the delegate is null.
        delegate?.let{
            mDelegate = it
        } ?: run{Logger.d("W770RepeatTimerTriggerExecutor createTrigger:delegate is null")}

        // On every Android version the receiver is not exported, so only this app's own broadcasts
        // are delivered.
        ContextCompat.registerReceiver(context.applicationContext,this,IntentFilter(ACTION),ContextCompat.RECEIVER_NOT_EXPORTED)
        // Always true.
        return true
    }

    override fun disable() {
        Logger.d("W770RepeatTimerTriggerExecutor disable")
        // Guarded by the delegate so a repeated disable does not unregister twice, which throws
        // IllegalArgumentException.
        mDelegate?.let {
            mDelegate = null
            context.applicationContext.unregisterReceiver(this)
        }
    }
}
