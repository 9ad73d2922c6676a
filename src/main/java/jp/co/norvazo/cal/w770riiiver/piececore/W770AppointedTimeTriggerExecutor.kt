/*
 * Implements an SDK trigger that fires when this app broadcasts ACTION with an "identifier" extra
 * naming the applet this executor was created for. The applet id comes from createTrigger and the
 * delegate from enable, which also registers the receiver on the application context. onReceive
 * compares the extra with the stored id and calls didTrigger on a match. disable drops the
 * delegate and unregisters only while a delegate is held, so createTrigger, enable and disable are
 * expected in that order.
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
class W770AppointedTimeTriggerExecutor(val context: Context) :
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
     * Only broadcasts carrying this exact action reach onReceive, because it is the single action
     * in the filter.
     */
    companion object {
        /**
         * iiidea起動が来るインテントアクション
         */
        const val ACTION = "jp.co.norvazo.cal.w770.piececore.intent.action.W770AppointedTimeTriggerExecutor"
    }

    /**
     * iiideaから起動を受け取った際の処理
     * @param context コンテキスト
     * @param intent インテント
     */
    override fun onReceive(context: Context, intent: Intent?) {
        Logger.d("W770AppointedTimeTriggerExecutor iiidea起動!")
        // Without an intent there is no identifier to compare, so nothing fires.
        intent ?: return
        // 登録IDが自分と合っているか比較
        val receivedId = intent.getStringExtra("identifier")
        Logger.d("iiidea起動!" + receivedId+" 登録id"+mIdentifier)
        // The nullable String equals returns true when both sides are null, so an unset id matches
        // a broadcast that lacks the extra.
        if (mIdentifier.equals(receivedId)) {
            // トリガー発火
            if (mDelegate != null) {
                Logger.d("W770AppointedTimeTriggerExecutor Trigger fire!")
                // The trigger carries no data; null is passed as the second argument.
                mDelegate?.didTrigger(context, null)
            }else{
                Logger.d("W770AppointedTimeTriggerExecutor createTrigger:delegate is null")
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
        Logger.d("W770AppointedTimeTriggerExecutor createTrigger")
        // 登録IDを保持
        if (applet != null) {
            // A later createTrigger replaces this id, so only the most recent applet is matched.
            mIdentifier = applet.id
        }else{
            Logger.d("W770AppointedTimeTriggerExecutor createTrigger:applet is null")
        }
    }

    /**
     * トリガーを有効化する時に呼び出される
     * @param delegate トリガーを作成したExecutorがリクエストを受けたことを通知するためのデリゲート
     */
    override fun enable(delegate: ERTriggerBlockDelegate?): Boolean {
        Logger.d("W770AppointedTimeTriggerExecutor enable")
        // デリゲートを保持
        if (delegate != null) {
            // When delegate is null the previously stored one is kept, but the receiver is
            // registered regardless.
            mDelegate = delegate
        }else{
            Logger.d("W770AppointedTimeTriggerExecutor createTrigger:delegate is null")
        }
        // レシーバー登録
        // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts on every Android
        // version.
        ContextCompat.registerReceiver(
            context.applicationContext,
            this,
            IntentFilter(ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Always true, even when no delegate was given.
        return true
    }

    /**
     * トリガーを無効化する時に呼び出される
     */
    override fun disable() {
        Logger.d("W770AppointedTimeTriggerExecutor disable")
        if (mDelegate != null) {
            // Unregistering sits inside this branch, so with no delegate held the receiver stays
            // registered.
            mDelegate = null
            // 不要になったブロードキャストレシーバ登録を解除
            context.applicationContext.unregisterReceiver(this)
        }
    }

}
