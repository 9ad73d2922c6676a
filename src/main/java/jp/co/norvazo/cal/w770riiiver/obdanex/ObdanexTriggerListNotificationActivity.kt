package jp.co.norvazo.cal.w770riiiver.obdanex

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdanex.sdk.ersdk.ERApplet
import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.activity.BaseActivity
import jp.co.norvazo.cal.w770riiiver.databinding.ActivityObdanexSettingBinding
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.AppletState
import jp.co.norvazo.cal.w770riiiver.obdanex.recyclerviews.NotificationRecyclerAdapter
import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs

/**
 * iiideaのトリガーリスト(通知)画面
 */
class ObdanexTriggerListNotificationActivity : BaseActivity(),
    NotificationRecyclerAdapter.OnPermissionsItemClickListener,
    NotificationRecyclerAdapter.OnRefreshListListener {

    private lateinit var binding: ActivityObdanexSettingBinding
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var recyclerView: RecyclerView
    private var eventCompFlag = false
    private var viewWidth = 0
    private var viewHeight = 0

    /**
     * The applet whose switch asked for runtime permissions; it is activated once they are granted.
     */
    private var permissionIiidea: ERApplet? = null
    private val PERMISSION_CODE = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityObdanexSettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun setIiideaData() {
        WatchAppApplication.iiideaList = arrayListOf()
        WatchAppApplication.iiideaList.add(iiideaData(iiideaDataType.HEADER_NOTIFICATION, null))

        if (WatchAppApplication.notifyList == null) return

        // 並び替え
        ObdanexTriggerUtil.sortNotificationIiidea(this)

        for (applet in WatchAppApplication.notifyList) {
            WatchAppApplication.iiideaList.add(iiideaData(iiideaDataType.IIIDEA_NOTIFICATION, applet))
        }
    }

    override fun onResume() {
        super.onResume()

        binding.iiideaSettingIcon.visibility = View.VISIBLE
        binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_off)
        eventCompFlag = false

        // 設定アイコン
        Handler(Looper.getMainLooper()).postDelayed({
            binding.iiideaSettingIcon.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (eventCompFlag) {
                            return@setOnTouchListener true
                        }
                        viewWidth = binding.iiideaSettingIcon.width
                        viewHeight = binding.iiideaSettingIcon.height
                        binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_on)
                    }
                    MotionEvent.ACTION_UP -> {
                        if (!eventCompFlag && event.x > 0 && event.x < viewWidth && event.y > 0 && event.y < viewHeight) {
                            eventCompFlag = true
                            nextActivity(ObdanexTriggerListNotificationSettingActivity::class.java.name)
                            overridePendingTransition(
                                R.anim.activity_obdanex_open_enter_animator,
                                R.anim.activity_obdanex_open_exit_animator
                            )
                        } else {
                            binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_off)
                        }
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_off)
                    }
                }
                false
            }
        }, 600)

        // 戻るボタン
        binding.obdanexHeaderBack.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    viewWidth = binding.obdanexHeaderBack.width
                    viewHeight = binding.obdanexHeaderBack.height
                    binding.obdanexHeaderBack.setImageResource(R.mipmap.navigation_white_back_on_btn)
                }
                MotionEvent.ACTION_UP -> {
                    if (event.x > 0 && event.x < viewWidth && event.y > 0 && event.y < viewHeight) {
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
            false
        }

        WatchAppApplication.SubActivityName = ObdanexTriggerListNotificationActivity::class.java.name

        showList()

        //スクロールリスナの追加
        recyclerView.addOnScrollListener(ScrollStateListener())
        //記憶位置へ移動
        recyclerView.layoutManager?.onRestoreInstanceState(WatchAppApplication.list_position_state)
    }

    /**
     * Rebuilds the rows and a new adapter over them.
     */
    private fun showList() {
        setIiideaData()
        viewAdapter = NotificationRecyclerAdapter(this, WatchAppApplication.iiideaList, this, this, this)
        viewManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView = findViewById<RecyclerView>(R.id.mainRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }
    }

    override fun onRefreshList() {
        val state = recyclerView.layoutManager?.onSaveInstanceState()
        showList()
        recyclerView.layoutManager?.onRestoreInstanceState(state)
    }

    override fun onPermissionsItemClick(iiidea: ERApplet, request: List<String>) {
        permissionIiidea = iiidea
        requestPermissions(request.toTypedArray(), PERMISSION_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != PERMISSION_CODE) return
        val iiidea = permissionIiidea ?: return
        permissionIiidea = null

        // A denial leaves the applet off; the rebuilt list turns its switch back off.
        if (ObdanexSDKManager.showPermissionDialog(this, requestCode, permissions, grantResults) != true) {
            onRefreshList()
            return
        }
        // The adapter asks for one permission at a time, so the call trigger's second one is asked
        // for here before activating.
        val missing = missingPermissions(iiidea)
        if (missing.isNotEmpty()) {
            onPermissionsItemClick(iiidea, missing)
            return
        }
        ObdanexSDKManager.activate(this, iiidea) { isSuccess, error ->
            if (!isSuccess) {
                Logger.d("アクティベートに失敗しました$error")
            }
            onRefreshList()
        }
    }

    private fun missingPermissions(iiidea: ERApplet): List<String> {
        val needed = when (iiidea.triggerBlockMetadata.executor) {
            ObdanexConstants.W770_INCOMING_CALL_TRIGGER_EXECUTOR ->
                listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG)
            ObdanexConstants.W770_RECEIVE_SMS_TRIGGER_EXECUTOR -> listOf(Manifest.permission.RECEIVE_SMS)
            else -> listOf()
        }
        return needed.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
    }

    override fun onPause() {
        super.onPause()

        //移動前にスクロール位置記憶
        WatchAppApplication.list_position_state = recyclerView.layoutManager?.onSaveInstanceState()

        // on/offの情報をsharedPreferencesに保存
        SharedPrefs.storeNotificationState(this, AppletState().createState(WatchAppApplication.iiideaList))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator)
    }
}
