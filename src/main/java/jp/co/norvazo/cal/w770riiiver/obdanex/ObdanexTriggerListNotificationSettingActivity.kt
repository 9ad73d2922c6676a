/*
 * Shows the notification trigger list in a vertical RecyclerView whose rows can be reordered by
 * dragging, and saves that order. onCreate rebuilds the shared WatchAppApplication.iiideaList,
 * with a fixed header at index 0 followed by the applets, before handing it to the adapter. The
 * ItemTouchHelper callback then swaps entries in that same list as rows move. onPause writes the
 * order and on/off state to SharedPrefs and keeps the scroll position in WatchAppApplication for
 * onResume to restore.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.activity.BaseActivity
import jp.co.norvazo.cal.w770riiiver.databinding.ActivityObdanexSettingBinding
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.AppletState
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.RecyclerAdapter
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.RecyclerViewUtil
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

/**
 * iiideaのトリガーリスト(通知条件)設定画面
 */
class ObdanexTriggerListNotificationSettingActivity : BaseActivity() {

    /**
     * Back icon size, captured on ACTION_DOWN and used on ACTION_UP to check whether the finger
     * was lifted inside the icon.
     */
    private var buttonHeight: Int = 0
    private var buttonWidth: Int = 0
    /**
     * Set once a back press has finished the activity, so later presses are ignored; onResume and
     * onPause clear it.
     */
    private var eventCompFlag: Boolean = false
    private lateinit var binding: ActivityObdanexSettingBinding

    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Adapter position of the header row, which setIiideaData always puts at index 0.
     */
    private var HEADER = 0
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityObdanexSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // TriggerListをセット
        setIiideaData()

        // setIiideaData must run first, because it replaces iiideaList with a new ArrayList; an
        // adapter built earlier would get the old list. The trailing lambda passes its argument,
        // with this activity, to RecyclerViewUtil.setInfoLink.
        viewAdapter = RecyclerAdapter(
            this@ObdanexTriggerListNotificationSettingActivity,
            WatchAppApplication.iiideaList,
            this@ObdanexTriggerListNotificationSettingActivity
        ) {
            RecyclerViewUtil.setInfoLink(
                it,
                this@ObdanexTriggerListNotificationSettingActivity,
                this
            )
        }
        viewManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        recyclerView = findViewById<RecyclerView>(R.id.mainRecyclerView).apply {
            // fixed size to enhance performance
            setHasFixedSize(true)
            // use a linear layout manager
            layoutManager = viewManager
            // specify an viewAdapter
            adapter = viewAdapter
        }

        // Allows dragging up and down only; swipe directions are 0, so swiping never starts.
        val ithCallback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            0
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val from = viewHolder.adapterPosition
                val to = target.adapterPosition

                // A drop onto position 0 leaves the list unchanged, so the header stays first; for
                // example, dragging row 1 onto row 0 swaps nothing.
                if (to == HEADER) {
                    return true
                }

                // Swaps in the list given to the adapter, then reports the move; for example,
                // from=2 and to=3 exchanges those two entries.
                Collections.swap(WatchAppApplication.iiideaList, from, to)
                recyclerView.adapter?.notifyItemMoved(from, to)
                return true
            }

            override fun getDragDirs(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // The header row returns no drag directions, so it can never be picked up; other
                // rows use the UP|DOWN flags set in the constructor.
                return if (viewHolder.itemViewType == iiideaDataType.HEADER_NOTIFICATION.int) {
                    // VIEW_TYPE_HEADERでは、動かす事をしない。
                    0
                } else {
                    super.getDragDirs(recyclerView, viewHolder)
                }
            }

            // Never called, because swipe directions are 0; the override is still required by
            // ItemTouchHelper.Callback.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // Marks the row when a drag starts; clearView restores the drop-shadow background
                // once the interaction ends.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    // Selectされた場合、上に影がついて通常(選択されていない)状態に戻る場合は
                    // 上の影を消すイベントになる
                    viewHolder?.itemView?.background =
                        getDrawable(R.drawable.obdanex_touch_corner_item);
                }
            }

            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ) {
                super.clearView(recyclerView, viewHolder)
                viewHolder.itemView.background =
                    getDrawable(R.drawable.obdanex_drop_shadow)
            }
        }

        val itemTouchHelper = ItemTouchHelper(ithCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Uses the same transition pair as the back icon, so both ways out animate alike.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(
            R.anim.activity_obdanex_open_enter_animator,
            R.anim.activity_obdanex_open_exit_animator
        )
    }

    override fun onResume() {
        super.onResume()

        WatchAppApplication.isDeleteIiideaFlag = false

        // Restores the scroll position that onPause saved into WatchAppApplication.
        recyclerView.layoutManager?.onRestoreInstanceState(WatchAppApplication.list_position_state)

        // 固定のヘッダー部分は使用しない。
        binding.obdanexHeaderBack.visibility = View.GONE

        // Resets the icon to its released image and clears eventCompFlag, so a press works again
        // after returning to this screen.
        binding.iiideaBackIcon.visibility = View.VISIBLE
        binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_off)
        eventCompFlag = false

        val handler = Handler(Looper.getMainLooper())
        // The touch listener is attached only 600 ms after each resume, so touches in that window
        // are not handled by it; each resume installs a fresh listener.
        handler.postDelayed({

            binding.iiideaBackIcon.setOnTouchListener { _, event ->
                when (event.action) {
                    // On Touch Down
                    MotionEvent.ACTION_DOWN -> {
                        // Ignores new presses after the activity is already finishing.
                        if (eventCompFlag) {
                            return@setOnTouchListener true
                        }
                        // タッチしたときにボタンの移動範囲を指定(ボタンの大きさ)
                        buttonWidth = binding.iiideaBackIcon.width
                        buttonHeight = binding.iiideaBackIcon.height
                        // ボタンを押したときに画像を変更
                        binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_on)
                    }
                    // On Touch Up
                    MotionEvent.ACTION_UP -> {
                        // ボタンが押されたとき
                        if (event.x > 0 && event.x < buttonWidth && event.y > 0 && event.y < buttonHeight) {
                            // Coordinates are relative to the icon; with a width of 120 and a
                            // height of 80, a release at (130, 40) falls outside the icon and only
                            // reverts the image.
                            eventCompFlag = true
                            finish()
                            overridePendingTransition(
                                R.anim.activity_obdanex_open_enter_animator,
                                R.anim.activity_obdanex_open_exit_animator
                            )
                        } else {
                            binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_off)
                        }
                    }
                    // On Touch Cancel
                    MotionEvent.ACTION_CANCEL -> {
                        binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_off)
                    }
                }
                // Returning false lets the view's own onTouchEvent also handle each event.
                false
            }

        }, 600)
    }

    override fun onPause() {
        super.onPause()
        // アプレットレイアウトをsharedPreferenceに保存
        SharedPrefs.storeIiideaNotificationOrderList(
            this,
            ObdanexTriggerUtil.saveList(WatchAppApplication.iiideaList)
        )
        // Kept at application level so it survives this activity and can be read back in onResume.
        WatchAppApplication.list_position_state = recyclerView.layoutManager?.onSaveInstanceState()
        eventCompFlag = false

        // on/offの情報をsharedPreferencesに保存
        SharedPrefs.storeNotificationState(this, AppletState().createState(WatchAppApplication.iiideaList))
    }

    /**
     * functionやアプレットレイアウトをリストで表す
     */
    private fun setIiideaData() {
        // The list is rebuilt from scratch: the header always comes first, and when notifyList is
        // null it is the only entry.
        WatchAppApplication.iiideaList = ArrayList()

        WatchAppApplication.iiideaList.add(
            iiideaData(
                iiideaDataType.HEADER_NOTIFICATION,
                null
            )
        )

        if (WatchAppApplication.notifyList == null) {
            return
        }

        // TriggerListの復元
        ObdanexTriggerUtil.sortNotificationIiidea(this)

        // Listに再追加(ここではOFF)
        WatchAppApplication.notifyList.forEach {
            // Each applet from notifyList, after sortNotificationIiidea has ordered it, becomes
            // one IIIDEA_SETTING row after the header.
            val data = iiideaData(iiideaDataType.IIIDEA_SETTING, it)
            WatchAppApplication.iiideaList.add(data)
        }

    }

}
