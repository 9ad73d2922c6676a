/*
 * Shared helpers for the IIIDEA list screens. They pick an IIIDEA's display name by locale, open
 * the info or personal-info screen with a common open animation, and fill missing user preferences
 * from defaults. They also count activated IIIDEAs against a cap and show a limit dialog, and show
 * a dialog when activation fails. The limit dialog's builder and shown dialog are kept in the
 * object's fields and replaced on each call.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.obdanex.sdk.ersdk.ERApplet
import com.obdanex.sdk.ersdk.ERError
import java.util.Locale
import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexIiideaInfoActivity
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexPersonalInfoActivity
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaData
import jp.co.norvazo.cal.w770riiiver.util.Logger

/**
 * 各種ユーティリティ
 */
object RecyclerViewUtil {

    private lateinit var showLimitDialog: AlertDialog.Builder
    private var dialog: AlertDialog? = null
    /**
     * isLimit reports the limit once this many activated IIIDEAs have been counted.
     */
    private const val ENABLED_LIMIT_COUNT = 30
    /**
     * 現在の言語でIIIDEA名を取得する
     * 取得できなかった場合は英語、それもなければ空白を返す
     * @param iiidea ERApplet
     * @return String
     */
    fun getName(iiidea: ERApplet): String {
        // The title for the default locale is tried first, then the "en" entry. If neither exists,
        // a single space is returned, so the result is never null.
        var name = iiidea.applet.title[Locale.getDefault()]
        if (name == null) {
            name = iiidea.applet.title["en"]
            if (name == null) {
                name = " "
            }
        }
        return name
    }

    /**
     * 選択されたIIIDEAのインフォへ遷移
     * @param id String
     * @param context Context
     * @param activity Activity
     *
     */
    fun setInfoLink(id: String, context: Context, activity: Activity) {
        // The target screen receives the IIIDEA id under the key "id". The transition is
        // overridden right after startActivity so the open animation applies.
        val intent = Intent(context, ObdanexIiideaInfoActivity::class.java)
        intent.putExtra("id", id)
        context.startActivity(intent)
        activity.overridePendingTransition(
            R.anim.activity_obdanex_open_enter_animator,
            R.anim.activity_obdanex_open_exit_animator
        )
    }

    /**
     * 選択されたIIIDEAの個人情報画面へ遷移
     * @param id String
     * @param context Context
     * @param activity Activity
     *
     */
    fun setPersonalInfoLink(id: String, context: Context, activity: Activity) {
        val intent = Intent(context, ObdanexPersonalInfoActivity::class.java)
        intent.putExtra("id", id)
        context.startActivity(intent)
        activity.overridePendingTransition(
            R.anim.activity_obdanex_open_enter_animator,
            R.anim.activity_obdanex_open_exit_animator
        )
    }

    /**
     * IIIDEAの許可設定
     * @param iiidea ERApplet
     *
     */
    fun checkPreferences(iiidea: ERApplet) {
        // Each of the trigger, service and action preferences is filled from its default only when
        // null, so values the user already set are kept.
        if (iiidea.triggerBlockUserPref == null) {
            iiidea.triggerBlockUserPref = iiidea.triggerBlockDefaultPref
        }
        if (iiidea.serviceBlockUserPref == null) {
            iiidea.serviceBlockUserPref = iiidea.serviceBlockDefaultPref
        }
        if (iiidea.actionBlockUserPref == null) {
            iiidea.actionBlockUserPref = iiidea.actionBlockDefaultPref
        }
    }

    /**
     * 有効化する通知がリミットに達した際のダイアログ
     * @param holder NotificationViewHolder
     * @param context Context
     *
     */
    fun notificationLimitDialog(holder: NotificationViewHolder, context: Context) {
        // A new builder and dialog replace the stored ones on every call. The message comes from
        // the err_900009 resource.
        showLimitDialog = AlertDialog.Builder(context)
        showLimitDialog.setMessage(R.string.err_900009)
        showLimitDialog.setCancelable(false)
        showLimitDialog.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
        }
        dialog = showLimitDialog.show()
    }

    /**
     * 現在のIIIDEAの有効化の個数がリミットに達しているかをチェック
     * @param holder NotificationViewHolder
     * @param context Context
     * @param list List<iiideaData>
     * @return Boolean
     *
     */
    fun isLimit(
        holder: NotificationViewHolder,
        context: Context,
        list: List<iiideaData>
    ): Boolean {
        // Entries without an iiidea are skipped. The check runs after each entry and stops at the
        // first point where the count reaches 30: 30 activated entries return true with the dialog
        // shown, and 29 return false.
        var enableCount = 0
        list.forEach { data ->
            val applet = data.iiidea ?: return@forEach
            if(applet.isActivated)
                enableCount += 1
            if(enableCount >= ENABLED_LIMIT_COUNT) {
                notificationLimitDialog(holder, context)
                return true
            }
        }
        return false
    }

    /**
     * 各missionの有効化/無効化の失敗時に発火する
     * @param context Context
     * @param completion () -> Unit
     *
     */
    fun showActivityFailed(context: Context, erError: ERError?, completion: () -> Unit) {
        // With no error, completion runs at once and no dialog is shown.
        if (erError == null) {
            Logger.d("showActivityFailed: erError is null")
            completion()
            return
        }

        // The generic activation error message is used unless the error code is the permission
        // error.
        var message = R.string.activate_error_other

        when (erError.erErrorCode) {
            ERError.ERErrorCode.ER_ERROR_CODE_PERMISSION_ERROR -> message =
                R.string.activate_error_permission
            else -> {}
        }

        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setMessage(message)
        dialogBuilder.setCancelable(false)
        // The dialog is not cancelable, so completion runs only after the user taps OK.
        dialogBuilder.setPositiveButton(R.string.ok) { _, _ ->
            completion()
        }
        dialogBuilder.show()
    }
}
