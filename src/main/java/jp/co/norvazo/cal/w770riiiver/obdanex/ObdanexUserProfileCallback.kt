/*
 * Receives the SDK's user profile result. On success it copies name, country, email and user id
 * into shared preferences and then reports through the completion function; on error it reports
 * false. Every completion call is posted to the activity's crownHandler, and completion always
 * receives a null error.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import com.obdanex.user.ERUserProfile
import com.obdanex.user.IERUserGetProfileCallback
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

class ObdanexUserProfileCallback(private val activity:ObdanexMainActivity,
                                 private val completion:(result:Boolean, error:Exception?)->Unit) :
    IERUserGetProfileCallback {
    override fun onSuccess(profile: ERUserProfile?) {
        Logger.d("[プリイン]ERUserManager.getInstance().getUserProfile onSuccess()")
        try {
            // profile may be null, in which case each stored value is null as well.
            SharedPrefs.storeObdanexAcountName(WatchAppApplication.getApp(), profile?.name)
            SharedPrefs.storeObdanexAcountArea(WatchAppApplication.getApp(), profile?.country)
            SharedPrefs.storeObdanexAcountEmail(WatchAppApplication.getApp(), profile?.email)
            SharedPrefs.storeObdanexAcountUserId(WatchAppApplication.getApp(), profile?.userId)
        } catch ( e : Exception ) {
            Logger.d("[プリイン]ERUserManager.getInstance().getUserProfile " + "Exception() : ${e}")
            activity.crownHandler.post {
                completion(false, null)
            }
        }
        activity.crownHandler.post {
            completion(true, null)
        }
    }

    /**
     * The error argument is dropped; completion receives false and null.
     */
    override fun onError(error: Exception?) {
        Logger.d("[プリイン]ERUserManager.getInstance().getUserProfile onError()")
        activity.crownHandler.post {
            completion(false, null)
        }
    }
}
