/*
 * Shows the Crown trigger list screen. onResume rebuilds the shared WatchAppApplication.iiideaList
 * from WatchAppApplication.triggerList, gives it to a RecyclerAdapter in a vertical RecyclerView,
 * and restores the scroll position saved by the last onPause. Two image buttons read raw touch
 * events: the gear icon opens ObdanexTriggerListCrownSettingActivity and the header back icon
 * finishes the screen, each only when the finger is lifted inside the view. onPause saves the
 * scroll state back into WatchAppApplication and stores a Crown state that AppletState builds from
 * the same list, so that list must be built in onResume before onPause reads it.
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

class ObdanexTriggerListCrownActivity : BaseActivity() {


    /*
        Crownトリガーのリスト表示アクティビティ
     */

    private lateinit var binding: ActivityObdanexSettingBinding


    /******************************************************************
     *      変数定義部分
     ******************************************************************/
    /**
     * RecyclerView部
     */
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Star-projected because it is only passed to the RecyclerView; a new adapter is created on
     * every onResume.
     */
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var recyclerView: RecyclerView


    /**
     *  Iiidea設定画面(歯車アイコン)のタップ用
     */
    private var eventCompFlag: Boolean = false
    /**
     * Width and height of the view last pressed, read on ACTION_DOWN; the gear and back listeners
     * share these two fields and use them as the bounds on ACTION_UP.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0


    /******************************************************************
     *      初期化部分
     ******************************************************************/
    /*******************************************************************************
     * onCreate
     *
     * [引数]
     * Bundle : savedInstanceState
     *
     * [処理]
     *  Crownトリガーリスト画面アクティビティ 設定値の初期化
     ******************************************************************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // バインドでレイアウトからコンポーネントを読みだし
        binding = ActivityObdanexSettingBinding.inflate(layoutInflater)
        // onCreate only inflates the layout; listeners, list data and the adapter are set up in
        // onResume so they are redone each time the screen comes back.
        setContentView(binding.root)
    }

    /*******************************************************************************
     * setIiideaData
     *
     * [引数]
     *  なし
     *
     * [処理]
     * アプレットを並び替え、表示機能のIiideaリスト構築
     ******************************************************************************/
    private fun setIiideaData() {
        //Iiideaの初期化処理
        WatchAppApplication.iiideaList = ArrayList()

        //Crownの見出し
        WatchAppApplication.iiideaList.add(iiideaData(iiideaDataType.HEADER_CROWN_TRIGGER,null))

        //トリガーリストが存在しない場合
        if (WatchAppApplication.triggerList == null) {return}

        //トリガーのIiideaを並び替え
        ObdanexTriggerUtil.sortTriggerIiidea(this)

        //未選択項目のプレースを追加
        WatchAppApplication.iiideaList.add(iiideaData(iiideaDataType.IIIDEA_NOT_SELECTED,null))

        //トリガーごとにIiideaを追加
        for (item in WatchAppApplication.triggerList) {
            // Rows come in this order: the header, one IIIDEA_NOT_SELECTED row, then one
            // IIIDEA_CROWN_TRIGGER row per trigger, so three triggers give five entries; when
            // triggerList is null the earlier return leaves only the header.
            val temp = iiideaData(iiideaDataType.IIIDEA_CROWN_TRIGGER,item)
            WatchAppApplication.iiideaList.add(temp)
        }
    }

    /******************************************************************
     *      画面表示部分
     ******************************************************************/
    override fun onResume() {
        // Everything below runs again on each resume, including replacing the list and adapter and
        // reattaching the listeners.
        super.onResume()


        /**
         * Iiidea設定画面(歯車アイコン)のタップ処理
         */
        //初期値をOFFに設定
        binding.iiideaSettingIcon.visibility = View.VISIBLE
        binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_off)
        // Resetting the flag here lets the gear be tapped again after coming back from the
        // settings screen, since it stays true after a completed tap.
        eventCompFlag = false //イベント完了フラグを初期化

        //ACTION_UPでアプレット設定画面に遷移
        Handler(Looper.getMainLooper()).postDelayed({
            // The gear listener is attached on the main looper 600 ms after resume, so during that
            // delay the gear does not use this listener.
            binding.iiideaSettingIcon.setOnTouchListener { v, event ->

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Once a tap has completed, later presses are consumed with true and
                        // neither change the image nor navigate until the next onResume clears the
                        // flag.
                        if (eventCompFlag) return@setOnTouchListener true

                        //サイズを取得
                        viewWidth = binding.iiideaSettingIcon.width
                        // These sizes bound the ACTION_UP check in view-local coordinates: with a
                        // 96-pixel-wide icon a release at x = 40 counts as a tap, while x = 0 or x
                        // = 96 does not, because both ends are excluded.
                        viewHeight = binding.iiideaSettingIcon.height

                        //タップ中に表示切り替え
                        binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_on)
                    }
                    //離したらSetting画面に遷移
                    MotionEvent.ACTION_UP -> {
                        //画面範囲外ならタップ処理を取り消し
                        if (!eventCompFlag && (event.x > 0f && event.x < viewWidth) && (event.y > 0f && event.y < viewHeight)) {
                            //タップ処理完了フラグをON
                            eventCompFlag = true

                            //アプレット設定画面に遷移
                            nextActivity(ObdanexTriggerListCrownSettingActivity::class.java.name)
                            // Called right after nextActivity so the open enter and exit
                            // animations apply to that transition.
                            overridePendingTransition(
                                R.anim.activity_obdanex_open_enter_animator,
                                R.anim.activity_obdanex_open_exit_animator
                            )
                        } else {
                            //元に戻す
                            binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_off)
                        }
                    }
                    //タッチキャンセル
                    MotionEvent.ACTION_CANCEL -> {
                        // A cancelled gesture only restores the off image and never navigates.
                        binding.iiideaSettingIcon.setImageResource(R.mipmap.obdanex_setting_icon_off)
                    }
                }
                // Returning false lets the view's own touch handling run as well.
                return@setOnTouchListener false
            }
        },600)

        // Unlike the gear, the back icon is wired at once, with no delay and no completion flag.
        binding.obdanexHeaderBack.setOnTouchListener { v, event ->

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    //サイズを取得
                    viewWidth = binding.obdanexHeaderBack.width
                    viewHeight = binding.obdanexHeaderBack.height

                    //タップ中に表示切り替え
                    binding.obdanexHeaderBack.setImageResource(R.mipmap.navigation_white_back_on_btn)
                }
                MotionEvent.ACTION_UP -> {
                    //画面範囲外ならタップ処理を取り消し
                    if ((event.x > 0f && event.x < viewWidth) && (event.y > 0f && event.y < viewHeight)) {
                        // Finishing removes this screen from the stack; the close animations below
                        // apply to that exit.
                        finish() //スタックから外す
                        overridePendingTransition(
                            R.anim.slide_in_close_animator,
                            R.anim.slide_out_close_animator
                        )
                    }else{
                        //元に戻す
                        binding.obdanexHeaderBack.setImageResource(R.mipmap.navigation_white_back_off_btn)
                    }
                }
                //タッチキャンセル
                MotionEvent.ACTION_CANCEL -> {
                    binding.obdanexHeaderBack.setImageResource(R.mipmap.navigation_white_back_off_btn)
                }
            }
            return@setOnTouchListener false
        }

        /**
         * RecyclerViewの設定
         */
        //現在の画面名を設定
        WatchAppApplication.SubActivityName = ObdanexTriggerListCrownActivity::class.java.name

        //Iiideaリストをセット
        setIiideaData()

        //アダプター生成
        viewAdapter = RecyclerAdapter(
            this@ObdanexTriggerListCrownActivity,
            WatchAppApplication.iiideaList,
            this@ObdanexTriggerListCrownActivity,
            fun(type: String) {
                //InfoLinkの設定
                RecyclerViewUtil.setInfoLink(type, this, this)
            },
        )

        //レイアウトマネージャー生成
        viewManager = LinearLayoutManager(this)

        //RecycerViewにレイアウトマネージャーとアダプタを設定
       recyclerView = findViewById<RecyclerView>(R.id.mainRecyclerView).apply {

            // The list's size does not depend on its contents.
            setHasFixedSize(true)

            layoutManager = viewManager

            adapter = viewAdapter

            //スクロール状態の変化イベントを設定
           addOnScrollListener(object:RecyclerView.OnScrollListener(){
               // Only DRAGGING and IDLE change scroll_state, so during a fling (SETTLING) the flag
               // stays true until the list comes to rest.
               override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                   super.onScrollStateChanged(recyclerView, newState)

                   when(newState){
                       RecyclerView.SCROLL_STATE_DRAGGING -> {
                           //スクロール処理中
                           Logger.d("スクロール中")
                           WatchAppApplication.scroll_state = true
                       }
                       RecyclerView.SCROLL_STATE_IDLE -> {
                           //スクロール終了
                           Logger.d("スクロールストップ")
                           WatchAppApplication.scroll_state = false
                       }
                   }
               }
           })
        }
        //現在のアイテム位置を保存した場合はそれを復帰
        recyclerView.layoutManager?.onRestoreInstanceState(WatchAppApplication.list_position_state)
    }

    override fun onPause() {
        // The layout manager state saved here is what onResume restores after building the new
        // adapter, so the list reopens at the same position; it is kept in WatchAppApplication,
        // not in this activity.
        super.onPause()

        //RecyclerViewの現在のスクロール位置を保存
        WatchAppApplication.list_position_state = recyclerView.layoutManager?.onSaveInstanceState()

        //Crownアプレットの状態を保存
        val ams = AppletState()
        // The state is built from iiideaList, the same list the adapter showed, so its rows are
        // saved in the order setIiideaData gave them.
        SharedPrefs.storeCrownTriggerState(this,ams.createCrownState(WatchAppApplication.iiideaList))
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // The system back key uses the same close animations as the header back icon.
        overridePendingTransition(
            R.anim.slide_in_close_animator,
            R.anim.slide_out_close_animator
        )
    }
}
