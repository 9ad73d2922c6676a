/*
 * Fires a trigger block when another part of the app broadcasts ACTION carrying the matching
 * applet id. createTrigger saves the applet's id, enable saves the delegate and registers this
 * object as a receiver for ACTION, and disable reverses both. onReceive compares the broadcast's
 * "identifier" extra with the saved id and, on a match, calls the delegate's didTrigger.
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

class W770IDedAppNotifyTriggerExecutor(val context: Context) : BroadcastReceiver(), ERTriggerBlockExecutor {
    companion object {
        const val ACTION = "jp.co.norvazo.cal.w770.piececore.intent.action.W770IDedAppNotifyTriggerExecutor"
    }

    /**
     * Set by enable and cleared by disable; disable only unregisters the receiver while this is
     * non-null.
     */
    var mDelegate:ERTriggerBlockDelegate? = null
    /**
     * Applet id saved by createTrigger; a broadcast fires the trigger only when its "identifier"
     * extra equals this value.
     */
    var mIdentifier:String? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.d("W770IDedAppNotifyTriggerExecutor iiidea起動!")
        if(intent !== null) {
            val identifier = intent.getStringExtra("identifier")
            Logger.d("iiidea起動!$identifier 登録id$mIdentifier")
            // Kotlin's nullable equals treats two nulls as equal, so a broadcast without the extra
            // matches only while no id is saved.
            if(!mIdentifier.equals(identifier)) {
                return
            }else {
                val delegate = mDelegate
                if(delegate != null) {
                    Logger.d("W770IDedAppNotifyTriggerExecutor Trigger fire!")
                    // Passes the receiver's context and no payload.
                    delegate.didTrigger(context,null)
                }else {
                    Logger.d("W770IDedAppNotifyTriggerExecutor createTrigger:delegate is null")
                }

            }
        }
    }

    override fun createTrigger(
        blockJsonString: String?,
        preferenceJson: JSONObject?,
        applet: ERApplet?
    ) {
        Logger.d("W770IDedAppNotifyTriggerExecutor createTrigger")
        if (applet != null) {
            mIdentifier = applet.id
        }else {
            Logger.d("W770IDedAppNotifyTriggerExecutor createTrigger:applet is null")
        }
    }

    override fun enable(delegate: ERTriggerBlockDelegate?): Boolean {
        Logger.d("W770IDedAppNotifyTriggerExecutor enable")
        if(delegate != null) {
            mDelegate = delegate
        }else {
            Logger.d("W770IDedAppNotifyTriggerExecutor createTrigger:delegate is null")
        }
        // Receiverの登録
        context.applicationContext.let { appContext ->
            val intentFilter = IntentFilter(ACTION)
            // Not exported on any Android version, so only this app's own trigger broadcasts reach it.
            ContextCompat.registerReceiver(appContext, this, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        return true
    }

    override fun disable() {
        Logger.d("W770IDedAppNotifyTriggerExecutor disable")
        if(mDelegate != null) {
            mDelegate = null
            context.applicationContext.unregisterReceiver(this)
        }
    }
}
