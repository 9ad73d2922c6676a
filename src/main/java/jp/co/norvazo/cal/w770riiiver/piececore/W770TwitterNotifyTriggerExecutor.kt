/*
 * Turns a broadcast on this class's action into a trigger for one applet. createTrigger stores the
 * applet id and enable stores the delegate and registers the receiver, so both run before any
 * broadcast can fire. A broadcast whose "identifier" extra matches the stored id reaches the
 * delegate's didTrigger, and any other broadcast is dropped. disable drops the delegate and
 * unregisters.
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

import timber.log.Timber

/**
 * iiidea起動Receiver.
 */
class W770TwitterNotifyTriggerExecutor(val context: Context) :
    BroadcastReceiver(),
    ERTriggerBlockExecutor {

    /**
     * ERTriggerBlockDelegate
     */
    var mDelegate: ERTriggerBlockDelegate? = null

    /**
     * Set only by createTrigger from the applet's id, and compared against each incoming
     * broadcast.
     */
    var mIdentifier: String? = null

    /**
     * iiideaからの起動時に呼ばれるメソッド
     * @param context Context
     * @param intent Intent
     */
    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        Logger.d("W770TwitterNotifyTriggerExecutor iiidea起動!")

        intent?.let {
            // 登録した際のID
            val identifier = intent.getStringExtra("identifier")
            Logger.d("iiidea起動!" + identifier + " 登録id" + mIdentifier)
            // A mismatch ends onReceive, because the return leaves the whole function through the
            // inline let. For example, a stored id "X" and an extra "Y" do nothing. When both
            // values are null, Kotlin's nullable equals treats them as equal and the trigger still
            // fires.
            if (!mIdentifier.equals(identifier)) {
                return
            }
            // Trigger Delegate を呼び出す
            mDelegate?.let {
                Logger.d("W770TwitterNotifyTriggerExecutor Trigger fire!")
                // Forwards the context given to onReceive, which may be null, with a null second
                // argument.
                it.didTrigger(context, null)
            } ?: Logger.d("W770TwitterNotifyTriggerExecutor createTrigger:delegate is null")
        }
    }

    // L3 paiece のインスタンスが created されたらコールされる
    override fun createTrigger(
        blockJsonString: String?,
        preferenceJson: JSONObject?,
        applet: ERApplet?
    ) {
        Logger.d("W770TwitterNotifyTriggerExecutor createTrigger")
        // ERAppletインスタンスのIDを取得
        if (applet != null) {
            mIdentifier = applet.id
        } else {
            // Logged at error level here, while the other branches log through Logger.d.
            // mIdentifier keeps whatever value it had before.
            Timber.e("W770TwitterNotifyTriggerExecutor createTrigger:applet is null")
        }
    }

    // paiece ブロックの接続時に呼ばれる
    override fun enable(delegate: ERTriggerBlockDelegate?): Boolean {
        Logger.d("W770TwitterNotifyTriggerExecutor enable")
        if (delegate != null) {
            mDelegate = delegate
        } else {
            Logger.d("W770TwitterNotifyTriggerExecutor createTrigger:delegate is null")
        }
        // Not exported on any Android version, so only this app's own trigger broadcasts reach it.
        ContextCompat.registerReceiver(context.applicationContext, this, IntentFilter(ACTION), ContextCompat.RECEIVER_NOT_EXPORTED)
        // The result is true even when the delegate was null and only the receiver got registered.
        return true
    }

    // paiece ブロックの切断時に呼ばれる
    override fun disable() {
        Logger.d("W770TwitterNotifyTriggerExecutor disable")
        // Unregistering is tied to a stored delegate, so disable does nothing if enable never kept
        // one.
        if (mDelegate != null) {
            mDelegate = null
            context.applicationContext.unregisterReceiver(this)
        }
    }

    companion object {
        const val ACTION: String = "jp.co.norvazo.cal.w770.piececore.intent.action.W770TwitterNotifyTriggerExecutor"
    }
}
