/*
 * Sends the user to the right screen at startup. Nothing happens until
 * ObdanexSDKManager.initialize reports through isLogin whether a login exists. A logged-in user
 * goes straight to ObdanexMainActivity. For a user who is not logged in, the stored account data
 * is cleared first. Then either the login token carried by a browser VIEW intent is handed to the
 * SDK, or a fresh web login is started in the external browser.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.obdanex.auth.ERAuthToken
import com.obdanex.auth.IERAuthChallengeCallback
import com.obdanex.auth.IERAuthWebLoginCallback
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.activity.BaseActivity
import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs
import timber.log.Timber

class ObdanexOpeningActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ObdanexSDKManager.initialize(this) { isLogin ->
            Logger.d("++++[W770 Obdanex] Riiiver初期化処理が完了しました)")

            if (!isLogin) {
                //未ログインの場合は外部のブラウザからカスタムスキーマでWebトークン情報を渡された場合をチェックしまる。
                //未ログインの場合はログイン画面を表示する。
                Logger.d("[プリイン]未ログインの場合")
                // Only the not-logged-in path sets this app-wide first-execute flag.
                WatchAppApplication.isfirstExecute = true
                //保存情報をクリア
                SharedPrefs.storeIiideaDownloaded(this, false)
                // Name, area, email and user id are all reset to empty strings, so no details from
                // an earlier account stay stored while logged out.
                SharedPrefs.storeObdanexAcountName(WatchAppApplication.getApp(), "")
                SharedPrefs.storeObdanexAcountArea(WatchAppApplication.getApp(), "")
                SharedPrefs.storeObdanexAcountEmail(WatchAppApplication.getApp(), "")
                SharedPrefs.storeObdanexAcountUserId(WatchAppApplication.getApp(), "")

                // An ACTION_VIEW intent is what the browser delivers when it returns through the
                // custom scheme. That intent is passed to the SDK to finish the login instead of
                // starting a new one.
                if (Intent.ACTION_VIEW == intent.action) {
                    Logger.d("[プリイン]外部ブラウザからカスタムスキーマでWebトークン情報を渡された場合")
                    ObdanexSDKManager.challengeAuthByWebLogin(intent, object : IERAuthChallengeCallback {
                        override fun onSuccess(authToken: ERAuthToken?) {
                            moveActivity()
                        }
                        override fun onError(error: Exception?) {
                            Logger.d("Webエラー" + error!!.message)
                            finish()
                        }
                    })

                } else {

                    Logger.d("[プリイン]未ログインの場合は、ログイン画面を表示")
                    // The SDK supplies the login page address through openUrl, and it is opened in
                    // an external browser with a VIEW intent.
                    ObdanexSDKManager.startWebLogin(object : IERAuthWebLoginCallback {
                        override fun openUrl(uri: Uri?) {
                            Timber.d("openUrl in")
                            val intent =
                                Intent("android.intent.action.VIEW", uri) // ブラウザ起動
                            startActivity(intent)
                        }

                        override fun onError(error: Exception) {
                            Logger.d("Webエラー" + error.message)
                            finish()
                        }
                    })
                }
                // This finish() runs right after whichever SDK call was started in the
                // not-logged-in branch, without waiting for its callback.
                finish()

            } else {
                Logger.d("[プリイン]ログイン済の場合")
                moveActivity()
            }


        }
    }

    /**
     * Finishing after the start removes this screen from the back stack, so Back from the main
     * screen does not return here.
     */
    fun moveActivity() {
        val intent = Intent(this, ObdanexMainActivity::class.java)
        startActivity(intent)
        finish()
    }


}
