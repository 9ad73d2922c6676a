/*
 * Builds a drag-reorderable list of button triggers, shows it, and saves the new order when the
 * screen is left. setIiideaData fills the shared WatchAppApplication.iiideaList with a header row,
 * a not-selected row, then one row per trigger. The adapter is then built on that same list, so it
 * must be filled first. Drags swap entries in that shared list. onPause saves the resulting order,
 * a derived button state and the scroll position. onResume restores the scroll and, after a delay,
 * installs a press-and-release handler on the back icon.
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
import java.util.ArrayList
import java.util.Collections
import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.activity.BaseActivity
import jp.co.norvazo.cal.w770riiiver.databinding.ActivityObdanexSettingBinding
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.AppletState
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.ButtonTriggerSettingRecyclerAdapter
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

class ObdanexTriggerListButtonSettingActivity : BaseActivity() {
    private lateinit var binding: ActivityObdanexSettingBinding
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * HEADER and NOT_SELECTED are adapter positions 0 and 1, where setIiideaData always puts the
     * two fixed rows. onMove refuses any drop onto them.
     */
    private val HEADER = 0
    private val NOT_SELECTED = 1
    private var buttonWidth: Int = 0
    private var buttonHeight: Int = 0
    /**
     * Set once a back tap has been accepted, so later ACTION_DOWN events are swallowed while the
     * activity finishes. It is cleared again in onPause and onResume.
     */
    private var EVENT_COMP_FLAG = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityObdanexSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must run before the adapter is built, because the adapter is handed the list that this
        // call replaces.
        setIiideaData()
        val context = this
        viewAdapter = ButtonTriggerSettingRecyclerAdapter(context, WatchAppApplication.iiideaList, this)
        viewManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView = findViewById<RecyclerView>(R.id.mainRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }
        //ドラッグタッチヘルパー
        val itemTouchHelper =
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    //ドラッグ開始位置
                    val from = viewHolder.adapterPosition
                    //ドラッグ終了位置
                    val to = target.adapterPosition
                    // For example, dragging the row at position 3 up to position 1 leaves the list
                    // untouched. Even so, true is still returned.
                    if (to != HEADER && to != NOT_SELECTED) {
                        //移動した位置でリストが並び替えられる
                        Collections.swap(WatchAppApplication.iiideaList, from, to)
                        //通知
                        recyclerView.adapter?.notifyItemMoved(from, to)
                    }
                    return true
                }

                override fun getDragDirs(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder
                ): Int {
                    // Returning 0 drag directions means the header and not-selected rows can never
                    // be picked up at all.
                    if (viewHolder.itemViewType == iiideaDataType.HEADER_BUTTON_TRIGGER.int ||
                        viewHolder.itemViewType == iiideaDataType.IIIDEA_SETTING_NOT_SELECTED.int
                    ) {
                        //移動しないアイテム除外
                        return 0
                    }
                    return super.getDragDirs(recyclerView, viewHolder)
                }

                override fun onSelectedChanged(
                    viewHolder: RecyclerView.ViewHolder?,
                    actionState: Int
                ) {
                    super.onSelectedChanged(viewHolder, actionState)
                    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                        // Highlights the row while it is being dragged. clearView puts back the
                        // drop-shadow background when the drag ends or is cancelled.
                        viewHolder?.itemView?.background =
                            getDrawable(R.drawable.obdanex_touch_corner_item)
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

                // The swipe directions passed to SimpleCallback are 0, so no swipe is ever
                // reported here.
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                }

            })
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applies the same enter/exit animation pair that the back-icon path uses.
        this.overridePendingTransition( R.anim.activity_obdanex_open_enter_animator,R.anim.activity_obdanex_open_exit_animator )
    }

    override fun onPause() {
        super.onPause()
        val context = this
        // The list is serialized in its current order, including any drags made on this screen,
        // and then stored.
        val string = ObdanexTriggerUtil.saveList(WatchAppApplication.iiideaList)
        SharedPrefs.storeIiideaTriggerOrderList(context, string)
        // Kept in application-wide state, so the next onResume of this screen can return to the
        // same scroll offset.
        WatchAppApplication.list_position_state = recyclerView.layoutManager?.onSaveInstanceState()
        EVENT_COMP_FLAG = false

        val appletState = AppletState()
        // The button state is derived from the reordered list, so it always matches the order that
        // was just stored.
        val buttonTriggerState = appletState.createButtonState(WatchAppApplication.iiideaList)
        SharedPrefs.storeButtonTriggerState(context, buttonTriggerState)
    }

    override fun onResume() {
        super.onResume()
        WatchAppApplication.isDeleteIiideaFlag = false
        // On the first visit no state has been saved yet, so the saved value passed here may be
        // null.
        recyclerView.layoutManager?.onRestoreInstanceState(WatchAppApplication.list_position_state)
        binding.obdanexHeaderBack.visibility = View.GONE
        binding.iiideaBackIcon.visibility = View.VISIBLE
        binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_off)
        EVENT_COMP_FLAG = false
        val activity = this
        // The listener is only attached 600 ms after resume. Until then, touches on the back icon
        // are not handled by this code.
        Handler(Looper.getMainLooper()).postDelayed({
            activity.binding.iiideaBackIcon.setOnTouchListener(View.OnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (EVENT_COMP_FLAG) {
                            return@OnTouchListener true
                        }
                        // The size is captured on press so that ACTION_UP can check whether the
                        // finger lifted inside the icon.
                        buttonWidth = binding.iiideaBackIcon.width
                        buttonHeight = binding.iiideaBackIcon.height
                        binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_on)
                    }
                    MotionEvent.ACTION_UP -> {
                        // With a 100x50 icon, lifting at x=120 counts as outside, so the image
                        // resets and nothing else happens. Lifting at (40,20) finishes the
                        // activity. A release exactly on the 0 edge also counts as outside.
                        if ((event.x <= 0) || (event.x >= buttonWidth) || (event.y <= 0) || (event.y >= buttonHeight)) {
                            binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_off)
                        } else {
                            EVENT_COMP_FLAG = true
                            activity.finish()
                            activity.overridePendingTransition(
                                R.anim.activity_obdanex_open_enter_animator,
                                R.anim.activity_obdanex_open_exit_animator
                            )
                        }
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_off)
                    }
                }
                return@OnTouchListener false
            })
        }, 600)
    }

    //obdanex ボタントリガーのみ
    private fun setIiideaData() {
        // A fresh list is created on every onCreate, so rows from earlier visits never carry over.
        WatchAppApplication.iiideaList = ArrayList()
        WatchAppApplication.iiideaList?.add(
            iiideaData(iiideaDataType.HEADER_BUTTON_TRIGGER, null)
        )
        WatchAppApplication.iiideaList?.add(
            iiideaData(iiideaDataType.IIIDEA_SETTING_NOT_SELECTED, null)
        )
        // Without triggers, the list holds only the two fixed rows.
        if (WatchAppApplication.triggerList == null) {
            return
        }
        val context = this
        // Runs before triggerList is read, so the rows are appended in whatever order this call
        // leaves the list.
        ObdanexTriggerUtil.sortTriggerIiidea(context)
        val triggerList = WatchAppApplication.triggerList
        triggerList.forEach { item ->
            WatchAppApplication.iiideaList?.add(
                iiideaData(iiideaDataType.IIIDEA_SETTING, item)
            )
        }
    }
}
