/*
 * Shows the automation list screen: a vertical RecyclerView whose rows are a header followed by
 * one entry per automation applet taken from WatchAppApplication.automationList. Each onResume
 * rebuilds the shared WatchAppApplication.iiideaList, attaches touch handling to the settings icon
 * and back button, registers a BLE write listener, and restores the scroll position kept in
 * WatchAppApplication.list_position_state. onPause writes that scroll position back and stores the
 * list state through SharedPrefs, so the two lifecycle methods must stay paired around the same
 * global fields.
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
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral
import jp.co.norvazo.cal.w770riiiver.databinding.ActivityObdanexSettingBinding
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.AppletState
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.AutomationRecyclerAdapter
import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

class ObdanexTriggerListAutomationActivity: BaseActivity() {
    /**
     * Becomes true once a settings tap has started navigation, so later touches on the icon are
     * ignored until onResume clears it again.
     */
    private var eventCompFlag = false
    /**
     * Shared by both touch listeners: each ACTION_DOWN records the touched view's size, and the
     * matching ACTION_UP checks the release point against it.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var recyclerView: RecyclerView
    private lateinit var binding: ActivityObdanexSettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityObdanexSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * Replaces the global list with a new one rather than clearing it, so the header row is always
     * at index 0 and applet rows follow in sorted order.
     */
    private fun setIiideaData() {
        WatchAppApplication.iiideaList = arrayListOf()

        // ヘッダデータ
        val headerData = iiideaData(iiideaDataType.HEADER_AUTOMATION, null)
        WatchAppApplication.iiideaList.add(headerData)

        // With no automation list the screen shows only the header row, and the sort step is
        // skipped.
        if (WatchAppApplication.automationList == null) return

        // 並び替え
        ObdanexTriggerUtil.sortAutomationIiidea(this)

        // Read after sorting, so the rows follow the order that sortAutomationIiidea left in
        // automationList.
        val myList = WatchAppApplication.automationList
        for (applet in myList) {
            // アプレット用データ
            val data = iiideaData(iiideaDataType.IIIDEA_NOTIFICATION, applet)
            WatchAppApplication.iiideaList.add(data)
        }
    }

    override fun onResume() {
        super.onResume()

        binding.iiideaSettingIcon.visibility = View.VISIBLE
        binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_off)

        // Cleared here so the icon responds again after returning from the settings screen.
        eventCompFlag = false

        // 設定アイコン
        Handler(Looper.getMainLooper()).postDelayed(
            {
                binding.iiideaSettingIcon.setOnTouchListener { v, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            if (eventCompFlag) {
                                // Consumes the press without switching to the pressed image, so a
                                // second tap cannot start navigation twice.
                                return@setOnTouchListener true
                            }
                            viewWidth = binding.iiideaSettingIcon.width
                            viewHeight = binding.iiideaSettingIcon.height
                            binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_on)
                        }
                        MotionEvent.ACTION_UP -> {
                            // x and y are relative to the view, so only a release inside it
                            // counts. For example, with width 100, x = 120 restores the off image
                            // and does not navigate, and x = 0 also fails because the checks are
                            // strict.
                            if (!eventCompFlag && event.x > 0 && event.x < viewWidth &&
                                event.y > 0 && event.y < viewHeight
                            ) {
                                eventCompFlag = true
                                nextActivity(ObdanexTriggerListAutomationSettingActivity::class.java.name)
                                overridePendingTransition(
                                    R.anim.activity_obdanex_open_enter_animator,
                                    R.anim.activity_obdanex_open_exit_animator
                                )
                            } else
                                binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_off)
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_off)
                        }
                    }
                    // Returning false reports the event as unconsumed, so the view's own touch
                    // handling still runs.
                    false
                }
            }, 600
        )

        // 戻るボタン
        val backButton = binding.obdanexHeaderBack
        backButton.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    viewWidth = backButton.width
                    viewHeight = backButton.height
                    backButton.setImageResource(R.mipmap.navigation_white_back_on_btn)
                }

                MotionEvent.ACTION_UP -> {
                    // Uses the same bounds test as the settings icon: release inside closes the
                    // screen, release outside only resets the image.
                    if (event.x > 0 && event.x < viewWidth &&
                        event.y > 0 && event.y < viewHeight
                    ) {

                        finish()
                        overridePendingTransition(
                            R.anim.slide_in_close_animator,
                            R.anim.slide_out_close_animator
                        )
                    } else
                        backButton.setImageResource(R.mipmap.navigation_white_back_off_btn)
                }

                MotionEvent.ACTION_CANCEL -> {
                    backButton.setImageResource(R.mipmap.navigation_white_back_off_btn)
                }
            }
            false
        }

        // bleコールバック
        BleGattClientCentral.getInstance(this)
            .setCharacteristicWriteListener(object :
                BleGattClientCentral.CharacteristicWriteListener {

                override fun onWriteSuccess() {
                }

                // Only command 8, received while the connection sequence flag is set and this
                // activity is in the foreground, starts the version check. Every other write
                // result is ignored here.
                override fun onWriteSuccess(cmd: Int) {
                    // 接続シーケンス中に書き込み完了信号を受け取ったら
                    if (cmd == 8
                        && BleGattClientCentral.getInstance(this@ObdanexTriggerListAutomationActivity)
                            .getConnectionSequenceFlag()
                        && WatchAppApplication.getApp()
                            .isForeground(this@ObdanexTriggerListAutomationActivity)
                    ) { // 接続シーケンス中のみ通過
                        checkMustVersion()
                    }
                }

                override fun onWriteFailed() {
                }

                override fun onWriteFailed(cmd: Int) {
                }

            })

        // Records this screen as the current sub-activity in the application-wide field.
        WatchAppApplication.SubActivityName =
            ObdanexTriggerListAutomationActivity::class.java.name

        // データの取得
        setIiideaData()

        // listに使うデータのlist
        val myDataset = WatchAppApplication.iiideaList

        // The adapter is built on the same list instance that setIiideaData just filled, and a new
        // adapter is created on every resume.
        viewAdapter = AutomationRecyclerAdapter(
            this,
            myDataset,
            this
        )
        viewManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // setHasFixedSize tells RecyclerView that adapter changes do not alter the list's own
        // size.
        recyclerView = findViewById<RecyclerView>(R.id.mainRecyclerView).apply {
            setHasFixedSize(true)

            layoutManager = viewManager
            adapter = viewAdapter
        }
        //スクロールリスナの追加
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Only idle and dragging change scroll_state, so it stays true during
                // SCROLL_STATE_SETTLING after a fling.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        Logger.d("スクロールストップ")
                        WatchAppApplication.scroll_state = false

                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        Logger.d("スクロール中")
                        WatchAppApplication.scroll_state = true
                    }
                }
            }
        })

        //記憶位置へ移動
        recyclerView.layoutManager?.onRestoreInstanceState(WatchAppApplication.list_position_state)
    }

    override fun onPause() {
        super.onPause()

        //移動前にスクロール位置記憶
        WatchAppApplication.list_position_state = recyclerView.layoutManager?.onSaveInstanceState()

        // 状態を保存
        val state = AppletState().createState(WatchAppApplication.iiideaList)

        // The state is built from the full iiideaList, header row included.
        SharedPrefs.storeAutomationState(this, state)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Uses the same closing animation as the on-screen back button.
        overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator)
    }


}
