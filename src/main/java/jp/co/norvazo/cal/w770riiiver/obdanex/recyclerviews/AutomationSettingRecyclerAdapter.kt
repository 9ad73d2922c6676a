/*
 * Shows the automation settings list: a header row and one setting row per iiidea entry, where
 * each setting row shows a name and icon and has a delete button. Each item's type is used as its
 * view type, which picks the header or setting layout. Binding a setting row loads the icon
 * asynchronously and wires the delete button to a confirmation dialog. Confirming deactivates and
 * removes the iiidea, then updates the shared app lists and this adapter. The app-wide
 * isDeleteIiideaFlag keeps a second delete dialog from opening while one is in progress.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaData
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaDataType
import jp.co.norvazo.cal.w770riiiver.util.Logger

/**
 * AutomationSettingRecyclerAdapterクラス (Recyclerの親)
 * オートメーション設定画面のRecyclerView
 *
 * constructor
 * @param context Context
 * @param itemList List<iiideaData>
 */
class AutomationSettingRecyclerAdapter(
    private val context: Context,
    private val itemList: List<iiideaData>,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the attached RecyclerView; it is set in onAttachedToRecyclerView and cleared in
     * onDetachedFromRecyclerView.
     */
    private var mRecyclerView: RecyclerView? = null

    /**
     * RecyclerViewの参照を保持する
     *
     * @param recyclerView RecyclerView
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    /**
     * メモリなどのリソースのクリア
     *
     * @param recyclerView RecyclerView
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecyclerView = null
    }

    /**
     * アイテム総数のカウント
     *
     * @return itemList.size Int
     */
    override fun getItemCount(): Int = itemList.size

    /**
     * Item Typeの取得
     *
     * @return int Int
     */
    override fun getItemViewType(position: Int): Int {
        // The type's int value becomes the view type, and onCreateViewHolder turns it back into an
        // iiideaDataType with fromInt.
        return itemList[position].type.int
    }

    /**
     * ViewHolder のイニシャライズ
     *
     * @param parent ViewGroup
     * @param viewType Int
     * @return ヘッダーの場合、HeaderViewHolderを呼び出し。以外の場合、SettingViewHolderを呼び出し。
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val headerType = iiideaDataType.fromInt(viewType)
        // Only HEADER_AUTOMATION gets the header layout; every other type gets the setting row
        // layout.
        return if (headerType == iiideaDataType.HEADER_AUTOMATION) {
            val rowView = LayoutInflater.from(context)
                .inflate(R.layout.layout_obdanex_notification_header_item, parent, false)
            HeaderViewHolder(rowView)
        } else {
            val rowView =
                LayoutInflater.from(context).inflate(R.layout.layout_obdanex_setting_item, parent, false)
            SettingViewHolder(rowView)
        }
    }

    /**
     * ViewHolderに値を設定する
     * ヘッダーの場合はタイトルを設定
     * 以外の場合は設定項目を初期化
     *
     * @param holder ViewHolder
     * @param position Int
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other class are left unbound.
        when (holder) {
            is HeaderViewHolder -> {
                holder.headerTitle.text = context.getString(R.string.obdanex_btn_automation)
            }
            is SettingViewHolder -> {
                initSetting(holder, position)
            }
        }
    }

    /**
     * 一部のViewHolderへデータの設定、名前、イメージ、フラグのセット
     * holderの各子Viewに対して実行
     *
     * @param holder SettingViewHolder
     * @param position Int
     */
    private fun initSetting(holder: SettingViewHolder, position: Int) {
        val item = itemList[position]
        // When the item has no iiidea, none of the holder's views are set here.
        item.iiidea?.let { iiidea ->
            holder.title.text = RecyclerViewUtil.getName(iiidea)
            val imageUrl = iiidea.applet.iconUrl
            // The icon is set in a callback; on error the failure is logged and the icon view is
            // left unchanged.
            ObdanexSDKManager.getImage(imageUrl) { result, _, error ->
                if (error != null) {
                    Logger.d("W770 Obdanex: Iiideaのアイコン取得に失敗しました" + error.message)
                    return@getImage
                }
                holder.icon.setImageBitmap(result)
            }
            holder.deleteIcon.setOnClickListener {
                // The flag is shared app-wide, so taps on any row's delete button are ignored
                // until it is reset, either by Cancel or 1500 ms after Delete is chosen.
                if (WatchAppApplication.isDeleteIiideaFlag) return@setOnClickListener
                WatchAppApplication.isDeleteIiideaFlag = true
                AlertDialog.Builder(context)
                    .setTitle(R.string.iiidea_dialog_delete_title)
                    .setMessage(R.string.iiidea_dialog_delete_msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.delete) { _, _ ->
                        Handler().postDelayed({
                            // Clears the flag 1.5 seconds after Delete is tapped, whatever the
                            // deactivate and remove calls return.
                            WatchAppApplication.isDeleteIiideaFlag = false
                        }, 1500)
                        // Deactivate and remove are started one after the other without waiting
                        // for each other; a failed deactivate is only logged.
                        ObdanexSDKManager.deactivate(iiidea) { result, _ ->
                            if (!result) {
                                Logger.d("deactivate failed")
                            }
                        }
                        ObdanexSDKManager.removeMyIiidea(iiidea) { isSuccess, error ->
                            if (!isSuccess) {
                                Logger.d("error$error")
                            } else {
                                WatchAppApplication.automationList.remove(iiidea)
                                // The position is read when the callback runs, so it reflects any
                                // rows removed earlier.
                                val removedPosition = holder.adapterPosition
                                // Removes the entry at that index from the app-wide iiideaList
                                // before the adapter is told about the removal.
                                WatchAppApplication.iiideaList.removeAt(removedPosition)
                                notifyItemRemoved(removedPosition)
                                // Rebinds the rows from the removed index through itemCount so
                                // that their positions are refreshed.
                                notifyItemRangeChanged(removedPosition, itemCount)
                            }
                        }
                    }
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        WatchAppApplication.isDeleteIiideaFlag = false
                    }
                    .show()
            }
        }
    }
}
