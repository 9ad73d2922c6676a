/*
 * Acts as an SDK trigger block that fires when this app broadcasts ACTION with an "identifier"
 * extra equal to the stored applet id. createTrigger stores the id. enable stores the delegate and
 * registers this object as a receiver on the application context. onReceive calls didTrigger on a
 * match. disable clears the delegate and unregisters, but only while a delegate is held, so the
 * intended order is createTrigger, enable, then disable.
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

/**
 * iiidea起動を受け取るレシーバー
 * appletブロックでトリガーとして使う
 */
class W770AppNotifyTriggerExecutor(val context: Context) :
    BroadcastReceiver(),
    ERTriggerBlockExecutor {

    /**
     * アプレットを一意に識別するID
     */
    var mIdentifier: String? = null

    /**
     * トリガー条件を満たした際に呼び出すデリゲートオブジェクト
     */
    var mDelegate: ERTriggerBlockDelegate? = null

    /**
     * Broadcast senders must use exactly this action string, because it is the only action in the
     * registered filter.
     */
    companion object {
        /**
         * iiidea起動が来るインテントアクション
         */
        const val ACTION = "jp.co.norvazo.cal.w770.piececore.intent.action.W770AppNotifyTriggerExecutor"
    }

    /**
     * iiideaから起動を受け取った際の処理
     * @param context コンテキスト
     * @param intent インテント
     */
    override fun onReceive(context: Context, intent: Intent?) {
        Logger.d("W770AppNotifyTriggerExecutor iiidea起動!")
        // A null intent is dropped without firing the trigger.
        intent ?: return
        // 登録IDが自分と合っているか比較
        val receivedId = intent.getStringExtra("identifier")
        Logger.d("iiidea起動!" + receivedId+" 登録id"+mIdentifier)
        // Kotlin's nullable equals treats two nulls as equal, so if no id was stored, a broadcast
        // without the extra still matches.
        if (mIdentifier.equals(receivedId)) {
            // トリガー発火
            if (mDelegate != null) {
                Logger.d("W770AppNotifyTriggerExecutor Trigger fire!")
                // No payload is passed with the trigger; the second argument is always null.
                mDelegate?.didTrigger(context, null)
            }else{
                Logger.d("W770AppNotifyTriggerExecutor createTrigger:delegate is null")
            }
        }
    }

    /**
     * トリガーを作成する時に呼び出される
     * @param blockJsonString トリガーブロックを表すJSON文字列
     * @param preferenceJson ブロックのpreferenceを表すJSON
     * @param applet RIIIVERに登録を試みているApplet
     */
    override fun createTrigger(
        blockJsonString: String?,
        preferenceJson: JSONObject?,
        applet: ERApplet?
    ) {
        Logger.d("W770AppNotifyTriggerExecutor createTrigger")
        // 登録IDを保持
        if (applet != null) {
            // Each call overwrites the previous id, so one executor instance tracks a single
            // applet.
            mIdentifier = applet.id
        }else{
            Logger.d("W770AppNotifyTriggerExecutor createTrigger:applet is null")
        }
    }

    /**
     * トリガーを有効化する時に呼び出される
     * @param delegate トリガーを作成したExecutorがリクエストを受けたことを通知するためのデリゲート
     */
    override fun enable(delegate: ERTriggerBlockDelegate?): Boolean {
        Logger.d("W770AppNotifyTriggerExecutor enable")
        // デリゲートを保持
        if (delegate != null) {
            // A null delegate leaves any earlier delegate in place, and registration still goes
            // ahead below.
            mDelegate = delegate
        }else{
            Logger.d("W770AppNotifyTriggerExecutor createTrigger:delegate is null")
        }
        // レシーバー登録
        // On every Android version the receiver is not exported, so only broadcasts from this app
        // reach it.
        ContextCompat.registerReceiver(
            context.applicationContext,
            this,
            IntentFilter(ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Reports success whether or not a delegate was supplied.
        return true
    }

    /**
     * トリガーを無効化する時に呼び出される
     */
    override fun disable() {
        Logger.d("W770AppNotifyTriggerExecutor disable")
        if (mDelegate != null) {
            // The receiver is unregistered only inside this branch, so a disable without a held
            // delegate leaves the registration untouched.
            mDelegate = null
            // 不要になったブロードキャストレシーバ登録を解除
            context.applicationContext.unregisterReceiver(this)
        }
    }

}
