/*
 * Shows the button-trigger list in a RecyclerView and saves its state when the screen leaves the
 * foreground. On each resume it rebuilds the shared WatchAppApplication.iiideaList from
 * triggerList, binds it to a RecyclerAdapter and restores the scroll position kept in
 * WatchAppApplication.list_position_state. onPause writes the scroll position back to that field
 * and stores button state derived from iiideaList through SharedPrefs, so onResume must have run
 * first. Two image buttons swap on/off images on touch and act only when the finger lifts inside
 * the view.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.activity.BaseActivity
import jp.co.norvazo.cal.w770riiiver.databinding.ActivityObdanexSettingBinding
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.AppletState
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.RecyclerAdapter
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.RecyclerViewUtil
import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

class ObdanexTriggerListButtonActivity : BaseActivity() {

    private lateinit var binding: ActivityObdanexSettingBinding
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    /**
     * Set once the settings icon starts the next activity; while true, touches on that icon are
     * consumed and ignored, and onResume clears it again.
     */
    private var eventCompFlag: Boolean = false
    /**
     * Captured on ACTION_DOWN by both buttons and read on their ACTION_UP, so whichever button was
     * pressed last sets the bounds that are checked.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private lateinit var recyclerView:RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityObdanexSettingBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
    }

    /**
     * Replaces the list each time, so rows never pile up across resumes. The header is always
     * first; if triggerList is null the list holds only that header and no not-selected row.
     */
    private fun setIiideaData() {
        WatchAppApplication.iiideaList = arrayListOf()
        val buttonTriggerHeader = iiideaData(iiideaDataType.HEADER_BUTTON_TRIGGER, null)
        WatchAppApplication.iiideaList.add(buttonTriggerHeader)

        WatchAppApplication.triggerList ?: return
        // Called before the rows are built, so the rows follow the order triggerList has after
        // this call.
        ObdanexTriggerUtil.sortTriggerIiidea(this)

        val notSelectedIiidea = iiideaData(iiideaDataType.IIIDEA_NOT_SELECTED, null)
        WatchAppApplication.iiideaList.add(notSelectedIiidea)

        for (trigger in WatchAppApplication.triggerList) {
            val iiidea = iiideaData(iiideaDataType.IIIDEA_BUTTON_TRIGGER, trigger)
            WatchAppApplication.iiideaList.add(iiidea)
        }
    }

    override fun onResume() {
        super.onResume()
        binding.iiideaSettingIcon.visibility = View.VISIBLE
        binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_off)
        eventCompFlag = false
        val handler = Handler(Looper.getMainLooper())
        // The settings icon gets its listener only after 600 ms, so touches before then are not
        // handled by this code.
        handler.postDelayed({
            binding.iiideaSettingIcon.setOnTouchListener { _: View, motionEvent: MotionEvent ->
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (eventCompFlag) {
                            // Returning true consumes the event, so the image is not switched back
                            // on after the next screen has been launched.
                            return@setOnTouchListener true
                        }
                        viewWidth = binding.iiideaSettingIcon.width
                        viewHeight = binding.iiideaSettingIcon.height
                        binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_on)
                    }
                    MotionEvent.ACTION_UP -> {
                        if (eventCompFlag) {
                            return@setOnTouchListener true
                        }
                        // Strict bounds on the release point: with a 100x50 view, lifting at x=120
                        // fails the check, so the image goes back to off and no screen opens; x=0
                        // also fails.
                        if (motionEvent.x > 0 && motionEvent.x < viewWidth && motionEvent.y > 0 && motionEvent.y < viewHeight) {
                            eventCompFlag = true
                            val activityName = ObdanexTriggerListButtonSettingActivity::class.java.name
                            nextActivity(activityName)
                            overridePendingTransition(R.anim.activity_obdanex_open_enter_animator, R.anim.activity_obdanex_open_exit_animator)
                        } else {
                            binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_off)
                        }
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_off)
                    }
                }
                // Returns false so the event still reaches the view's own touch handling.
                return@setOnTouchListener false
            }
        }, 600)
        // Same press/release pattern as the settings icon, but with no delay and no guard flag; a
        // release inside the view closes this screen.
        binding.obdanexHeaderBack.setOnTouchListener { _: View, motionEvent: MotionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    viewWidth = binding.obdanexHeaderBack.width
                    viewHeight = binding.obdanexHeaderBack.height
                    binding.obdanexHeaderBack.setImageResource(R.mipmap.navigation_white_back_on_btn)
                }
                MotionEvent.ACTION_UP -> {
                    if (motionEvent.x > 0 && motionEvent.x < viewWidth && motionEvent.y > 0 && motionEvent.y < viewHeight) {
                        finish()
                        overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator)
                    } else {
                        binding.obdanexHeaderBack.setImageResource(R.mipmap.navigation_white_back_off_btn)
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    binding.obdanexHeaderBack.setImageResource(R.mipmap.navigation_white_back_off_btn)
                }
            }
            return@setOnTouchListener false
        }
        // Records this screen's class name in the shared field that other code can read.
        WatchAppApplication.SubActivityName = ObdanexTriggerListButtonActivity::class.java.name

        // Must run before the adapter is created, because the adapter is given this list.
        setIiideaData()

        // Tapping a row passes that row's id string to RecyclerViewUtil.setInfoLink.
        viewAdapter = RecyclerAdapter(this, WatchAppApplication.iiideaList, this) {iiideaId: String -> RecyclerViewUtil.setInfoLink(iiideaId, this, this) }
        viewManager = LinearLayoutManager(this)

        val mainRecyclerView = findViewById<RecyclerView>(R.id.mainRecyclerView).apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)
            // use a linear layout manager
            layoutManager = viewManager
            adapter = viewAdapter
        }
        recyclerView = mainRecyclerView

        recyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            //上下のスクロール時に呼ばれる
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Only IDLE and DRAGGING change scroll_state; SETTLING leaves it unchanged, so
                // after a fling it stays true until scrolling stops.
                when (newState) {
                    /*スクロールが止まっている時*/
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        Logger.d("スクロールストップ")
                        WatchAppApplication.scroll_state = false
                    }
                    /*スクロール中*/
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        Logger.d("スクロール中")
                        WatchAppApplication.scroll_state = true
                    }
                }
            }
        })

        //退避しておいたスクロールポジションをもとに戻す
        val mlayout = recyclerView.layoutManager
        // Restores the layout state that onPause saved, so the list reopens at the same scroll
        // position.
        mlayout?.onRestoreInstanceState(WatchAppApplication.list_position_state)
    }

    override fun onPause() {
        super.onPause()

        //リサイクルビューのスクロールポジションを退避
        val mlayout = recyclerView.layoutManager
        // Saved to a shared field rather than the instance bundle, so the position outlives this
        // activity instance.
        WatchAppApplication.list_position_state = mlayout?.onSaveInstanceState()

        // Built from the list rebuilt in onResume, so it reflects the rows currently shown.
        val buttonState = AppletState().createButtonState(WatchAppApplication.iiideaList)
        SharedPrefs.storeButtonTriggerState(this, buttonState)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Uses the same closing animation as the header back button.
        overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator)
    }
}
