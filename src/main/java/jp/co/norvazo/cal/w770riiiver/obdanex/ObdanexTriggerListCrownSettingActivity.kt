/*
 * Builds a drag-to-reorder list of crown trigger entries that lives in
 * WatchAppApplication.iiideaList. onCreate rebuilds that list from triggerList, starting with two
 * fixed rows. It then shows the list through ButtonTriggerSettingRecyclerAdapter and attaches an
 * ItemTouchHelper whose onMove swaps entries directly in the shared list. onPause stores the
 * resulting order, the crown state and the scroll state, and onResume restores the scroll state.
 * onResume also installs a delayed touch handler on the back icon.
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
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.ButtonTriggerSettingRecyclerAdapter
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

class ObdanexTriggerListCrownSettingActivity : BaseActivity() {
    private lateinit var binding: ActivityObdanexSettingBinding
    private var backIconWidth: Int = 0
    private var backIconHeight : Int = 0
    private var eventCompFlag : Boolean = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Positions 0 and 1 hold the header and not-selected rows that setIiideaData always adds
     * first, so onMove refuses any drop onto them.
     */
    private var HEADER = 0
    private val NOT_SELECTED = 1

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityObdanexSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setIiideaData()
        // The adapter receives the same list instance that onMove swaps, so each swap is what the
        // adapter shows after notifyItemMoved.
        viewAdapter = ButtonTriggerSettingRecyclerAdapter(this, WatchAppApplication.iiideaList, this)

        viewManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView = findViewById<RecyclerView>(R.id.mainRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }

        val dragCallback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            0
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val fromPos: Int = viewHolder.adapterPosition
                val toPos: Int = target.adapterPosition
                // Example: dragging the row at position 3 up onto position 1 performs no swap, yet
                // onMove still returns true.
                if (toPos != HEADER && toPos != NOT_SELECTED) {
                    // A drag across several rows triggers onMove once per neighbouring row passed,
                    // so a chain of adjacent swaps produces the overall move.
                    Collections.swap(WatchAppApplication.iiideaList, fromPos, toPos)
                    recyclerView.adapter?.notifyItemMoved(fromPos, toPos)
                }
                return true
            }

            // The swipe directions passed to the callback are 0, so this is not invoked.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
            override fun getDragDirs(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Rows of the header or not-selected view types report no drag directions, so they
                // cannot be picked up at all. The position check in onMove stops other rows from
                // landing on them.
                val isNotDrag: Boolean = viewHolder.getItemViewType() == iiideaDataType.HEADER_CROWN_TRIGGER.int || viewHolder.getItemViewType() == iiideaDataType.IIIDEA_SETTING_NOT_SELECTED.int
                return if (isNotDrag) {
                    0
                } else {
                    super.getDragDirs(recyclerView, viewHolder)
                }
            }
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    // Highlights the row only while it is being dragged. clearView puts the shadow
                    // background back when the row is released.
                    viewHolder?.itemView?.background = getDrawable(R.drawable.obdanex_touch_corner_item)
                }
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                viewHolder.itemView.background = getDrawable(R.drawable.obdanex_drop_shadow)
            }
        }
        val itemTouchHelper = ItemTouchHelper(dragCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    override fun onBackPressed(){
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_obdanex_open_enter_animator, R.anim.activity_obdanex_open_exit_animator)
    }

    public override fun onResume() {
        super.onResume()
        WatchAppApplication.isDeleteIiideaFlag = false

        // Scroll state saved by onPause is restored here, so returning to this screen keeps the
        // previous scroll position.
        recyclerView.getLayoutManager()?.onRestoreInstanceState(WatchAppApplication.list_position_state)

        binding.obdanexHeaderBack.setVisibility(View.GONE)
        binding.iiideaBackIcon.setVisibility(View.VISIBLE)
        binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_off)
        eventCompFlag = false

        // The back icon's touch listener is attached 600 ms after resume, and touches before then
        // get no handling from it. Returning false lets the view keep its own handling of each
        // event.
        Handler(Looper.getMainLooper()).postDelayed( {binding.iiideaBackIcon.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // After a release has already finished the activity, further presses are
                    // ignored until onPause clears the flag.
                    if(eventCompFlag)return@setOnTouchListener true
                    backIconWidth  = binding.iiideaBackIcon.width
                    backIconHeight = binding.iiideaBackIcon.height
                    binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_on)
                }
                MotionEvent.ACTION_UP -> {
                    // The release counts only inside the icon bounds measured at ACTION_DOWN. For
                    // example, with an 80x80 icon, a release at x=90 just restores the off image
                    // instead of finishing.
                    if(event.x > 0f && event.x < backIconWidth && event.y > 0f && event.y < backIconHeight){
                        eventCompFlag = true
                        finish()
                        overridePendingTransition(R.anim.activity_obdanex_open_enter_animator, R.anim.activity_obdanex_open_exit_animator)
                    }else{
                        binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_off)
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_off)
                }
            }
            false
        }},600)
    }

    public override fun onPause() {
        super.onPause()
        // Both stored values are derived from iiideaList, which includes the two fixed leading
        // rows.
        SharedPrefs.storeIiideaTriggerOrderList(this,ObdanexTriggerUtil.saveList(WatchAppApplication.iiideaList))
        WatchAppApplication.list_position_state = recyclerView.getLayoutManager()?.onSaveInstanceState()
        eventCompFlag = false
        SharedPrefs.storeCrownTriggerState(this,AppletState().createCrownState(WatchAppApplication.iiideaList))
    }

    private fun setIiideaData(){
        // A new list replaces the shared one on every onCreate, so the on-screen order always
        // starts from triggerList.
        WatchAppApplication.iiideaList = ArrayList()
        WatchAppApplication.iiideaList.add(iiideaData(iiideaDataType.HEADER_CROWN_TRIGGER, null))
        WatchAppApplication.iiideaList.add(iiideaData(iiideaDataType.IIIDEA_SETTING_NOT_SELECTED, null))
        // When triggerList is null, only the header and not-selected rows remain, and there is
        // nothing to drag.
        if (WatchAppApplication.triggerList==null) return
        ObdanexTriggerUtil.sortTriggerIiidea(this)
        for (i in WatchAppApplication.triggerList ?: return){
            val data = iiideaData(iiideaDataType.IIIDEA_SETTING, i)
            WatchAppApplication.iiideaList.add(data)
        }
    }
}
