/*
 * Receives the result of loading an Iiidea icon. On success it sets the bitmap on the given
 * ImageView and makes the view visible. On error it only logs, leaving the view unchanged.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.obdanex.sdk.ersdk.ERError
import jp.co.norvazo.cal.w770riiiver.util.Logger

internal class SetDisplayIiideaCallback(private val icon: ImageView) :
    (Bitmap?, String?, ERError?) -> Unit {
    override fun invoke(bitmap: Bitmap?, imagePath: String?, error: ERError?) {
        if (error != null) {
            Logger.d("W770 Obdanex: Iiideaのアイコン取得に失敗しました" + error.message)
            return
        }
        icon.setImageBitmap(bitmap)
        icon.visibility = View.VISIBLE
    }
}
