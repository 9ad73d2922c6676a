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
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.AutomationSettingRecyclerAdapter
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

/**
 * iiideaのトリガーリスト(オートメーション)設定画面
 */
class ObdanexTriggerListAutomationSettingActivity : BaseActivity() {

    private lateinit var binding: ActivityObdanexSettingBinding
    private var backIconWidth = 0
    private var backIconHeight = 0
    private var eventCompFlag = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    private val HEADER = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityObdanexSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setIiideaData()
        viewAdapter = AutomationSettingRecyclerAdapter(this, WatchAppApplication.iiideaList)
        viewManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView = findViewById<RecyclerView>(R.id.mainRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }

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
                // ヘッダーの上には移動しない
                if (to != HEADER) {
                    Collections.swap(WatchAppApplication.iiideaList, from, to)
                    recyclerView.adapter?.notifyItemMoved(from, to)
                }
                return true
            }

            override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return if (viewHolder.itemViewType == iiideaDataType.HEADER_AUTOMATION.int) {
                    0
                } else {
                    super.getDragDirs(recyclerView, viewHolder)
                }
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder?.itemView?.background = getDrawable(R.drawable.obdanex_touch_corner_item)
                }
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                viewHolder.itemView.background = getDrawable(R.drawable.obdanex_drop_shadow)
            }
        }
        ItemTouchHelper(ithCallback).attachToRecyclerView(recyclerView)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_obdanex_open_enter_animator, R.anim.activity_obdanex_open_exit_animator)
    }

    override fun onResume() {
        super.onResume()
        WatchAppApplication.isDeleteIiideaFlag = false

        recyclerView.layoutManager?.onRestoreInstanceState(WatchAppApplication.list_position_state)

        // 固定のヘッダー部分は使用しない。
        binding.obdanexHeaderBack.visibility = View.GONE
        binding.iiideaBackIcon.visibility = View.VISIBLE
        binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_off)
        eventCompFlag = false

        Handler(Looper.getMainLooper()).postDelayed({
            binding.iiideaBackIcon.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (eventCompFlag) return@setOnTouchListener true
                        backIconWidth = binding.iiideaBackIcon.width
                        backIconHeight = binding.iiideaBackIcon.height
                        binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_on)
                    }
                    MotionEvent.ACTION_UP -> {
                        if (event.x > 0 && event.x < backIconWidth && event.y > 0 && event.y < backIconHeight) {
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
                    MotionEvent.ACTION_CANCEL -> {
                        binding.iiideaBackIcon.setImageResource(R.mipmap.obdanex_setting_back_btn_off)
                    }
                }
                false
            }
        }, 600)
    }

    override fun onPause() {
        super.onPause()
        // 並び順をsharedPreferenceに保存
        SharedPrefs.storeIiideaAutomationOrderList(this, ObdanexTriggerUtil.saveList(WatchAppApplication.iiideaList))
        WatchAppApplication.list_position_state = recyclerView.layoutManager?.onSaveInstanceState()
        eventCompFlag = false
        // on/offの情報をsharedPreferencesに保存
        SharedPrefs.storeAutomationState(this, AppletState().createState(WatchAppApplication.iiideaList))
    }

    /**
     * Index 0 is always the header, which onMove depends on.
     */
    private fun setIiideaData() {
        WatchAppApplication.iiideaList = ArrayList()
        WatchAppApplication.iiideaList.add(iiideaData(iiideaDataType.HEADER_AUTOMATION, null))
        if (WatchAppApplication.automationList == null) return
        ObdanexTriggerUtil.sortAutomationIiidea(this)
        for (applet in WatchAppApplication.automationList) {
            WatchAppApplication.iiideaList.add(iiideaData(iiideaDataType.IIIDEA_SETTING, applet))
        }
    }
}
