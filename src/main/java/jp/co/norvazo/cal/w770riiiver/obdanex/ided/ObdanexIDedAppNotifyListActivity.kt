/*
 * Shows, for one applet, the apps whose notifications arrived, with the applet's saved filter apps
 * checked at the top, and stores the choices when the screen is left. Each onResume runs init,
 * which reads the saved filter, a capped list of incoming ids and the already-seen ids through
 * IDedAppNotifyManager. It then either builds the rows at once (reloadList) or plays the ring
 * animation and builds them on a worker thread (loading, read). Rows are AppNotifyModel items from
 * createData, published in the shared WatchAppApplication.IDedFilterList, which showList hands to
 * ListAdapter. onPause sorts that shared list, saves its checked ids as JSON for this applet and
 * marks the incoming ids as seen.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex.ided

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RelativeLayout
import com.google.gson.Gson
import jp.co.norvazo.cal.w770riiiver.R
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.activity.BaseActivity
import jp.co.norvazo.cal.w770riiiver.util.Logger
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView
import kotlin.concurrent.thread

class ObdanexIDedAppNotifyListActivity : BaseActivity() {

    /**
     * Taken from the "id" intent extra; a missing extra becomes the text "null" through toString.
     * It keys both the stored filter and the JSON built in saveSearchList.
     */
    private lateinit var appletId: String

    private lateinit var ringAnimationImageView: RingAnimationImageView

    private lateinit var frontLayout: RelativeLayout

    private lateinit var listLayout: RelativeLayout

    private lateinit var textProgress: WatchTextView

    private lateinit var emptyNotifyIdDialog: AlertDialog.Builder
    private var dialog: AlertDialog? = null

    /**
     * Cap on rows. Saved filter ids take their share first, so with 12 saved ids init reads at
     * most 18 incoming ids.
     */
    private val MAX_COUNT = 30

    private var bundleIdList: List<String> = emptyList()

    /**
     * Incoming ids not yet in the seen list. onPause adds them to that list, so they count as new
     * only on the first visit that reads them.
     */
    internal var newBundleIdList: List<String> = emptyList()

    private var resolveBundleIdList: List<String> = emptyList()

    /**
     * Ids saved as this applet's filter; they become the checked rows at the top.
     */
    private var bundleIdFilterList: List<String> = emptyList()

    /**
     * Rows built for this visit. init replaces it with a new object on each resume, and read and
     * onPause compare the shared list with it by identity to tell whether it is still current.
     */
    internal lateinit var filterList: ArrayList<AppNotifyModel>

    // 戻るボタン
    private lateinit var backButton: ImageButton
    /**
     * Button size captured on ACTION_DOWN and used on ACTION_UP to test whether the finger was
     * released inside the button.
     */
    private var buttonWidth: Int = 0
    private var buttonHeight: Int = 0

    /**
     * Views other than the back button are looked up in onResume, so onCreate only wires the
     * header and reads the applet id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_obdanex_ided_app_notify_list)

        // ヘッダーにある戻るボタンの制御
        setBackButtonListener()

        // インテントで渡されたアプレットID
        appletId = intent.getStringExtra("id").toString()
    }

    override fun onResume() {
        super.onResume()

        ringAnimationImageView = findViewById(R.id.splash_ring)
        frontLayout = findViewById(R.id.front_layout)
        listLayout = findViewById(R.id.list_layout)
        textProgress = findViewById(R.id.progress)

        // init runs on every resume, so the list is rebuilt from storage each time the screen
        // returns, not only on first creation.
        init()
    }

    override fun onPause() {
        super.onPause()

        ringAnimationImageView.endAnimation()

        // Only a list that this visit loaded is saved under this applet.
        val loaded = WatchAppApplication.IDedFilterList === filterList
        // チェック状態が「true」のものを上に、かつリスト項目の順番をupdateした場合はその順番にする
        WatchAppApplication.IDedFilterList =
            WatchAppApplication.IDedFilterList.sortedWith(compareByDescending<AppNotifyModel> {
                // Checked rows come first, then rows by ascending orderNumber. sortedWith returns
                // a new list, so the identity test against filterList has to run before this
                // assignment replaces the shared list.
                it.isChecked
            }.thenBy {
                it.orderNumber
            })
        // RIIIVERアプリ単位で保存
        if (loaded) SharedPrefs.storeIDedAppNotifyFilterList(this, appletId, saveSearchList())
        // The seen list gains this visit's new arrivals, and distinct drops repeats: seen [a,b]
        // plus new [c] stores [a,b,c].
        val list = resolveBundleIdList + newBundleIdList
        // 既読済みリストに保存
        IDedAppNotifyManager().addResolveBundleIdList(this, list.distinct().toMutableList())
    }

    /**
     * The back key plays the same closing slide as the header button and the dialog.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator)
    }

    private fun init() {

        // Because each resume creates a fresh list, a worker thread still running from an earlier
        // read fails its identity check and does not publish.
        filterList = ArrayList()

        val manager = IDedAppNotifyManager()

        // RIIIVERアプリで保存しているフィルターリスト
        bundleIdFilterList = manager.getFilterList(this, appletId)

        // バンドルIDリスト取得（上限件数まで）
        bundleIdList = IDedAppNotifyManager().readBundleIdList(this, (MAX_COUNT - bundleIdFilterList.size))

        // 既読済み
        resolveBundleIdList = IDedAppNotifyManager().readResolveBundleIdList(this)

        // 新規着信リスト
        newBundleIdList = bundleIdList.filter { element ->
            !resolveBundleIdList.contains(element)
        }

        // 新規着信なし かつ 着信あり 場合
        if (newBundleIdList.isEmpty() && bundleIdList.isNotEmpty()) {
            // Nothing new has arrived since the last visit, so the rows are built at once without
            // the loading animation.
            reloadList()
        } else {
            // This branch covers new arrivals and also the case with no arrivals at all. Both go
            // through the animation, and read shows the empty dialog when there are neither
            // arrivals nor saved filters.
            loading()
        }
    }

    private fun loading() {
        // ロード開始
        ringAnimationImageView.setAnimationListener(object :
            RingAnimationImageView.AnimationListener {
            override fun onFinishOnce() {
                read()
            }

            override fun onFinishFadeOut() {
                showList()
            }

        })
        // read runs when the first ring cycle ends, and showList runs after the fade-out, so the
        // list appears only once the animation has played.
        ringAnimationImageView.startAnimation(1)
    }

    private fun read() {

        // 保存済みフィルターまたは着信がある場合
        if (bundleIdFilterList.isNotEmpty() || bundleIdList.isNotEmpty()) {
            // 表示したいリスト
            val newList = bundleIdList.filter { element ->
                !bundleIdFilterList.contains(element)
            }

            // Saved filter rows get orderNumber 0, 1, 2 and so on, which keeps them ahead of the
            // appended rows when onPause sorts.
            bundleIdFilterList.forEachIndexed { index, s ->
                // 保存しているfilterを上に
                filterList.add(createData(index, s, true))
            }

            // 新規着信分カウント
            var cnt = 0
            // Denominator of the progress text, which is shown like 3/7.
            val size = newBundleIdList.size

            // UIを変更するためHandlerを作成
            val handler = Handler(Looper.getMainLooper())
            // The worker captures this list object. If init runs again meanwhile, filterList
            // points elsewhere and the post below skips publishing.
            val list = filterList

            thread {
                // Appended rows take list.size + 1. After 3 saved rows the next row gets 4 and the
                // one after gets 5, so orderNumber follows insertion order behind the saved rows.
                newList.forEach {
                    if (it != "") {
                        // Both branches append the same unchecked row; a match only advances the
                        // counter shown on the main thread.
                        if (compareId(it, newBundleIdList)) {
                            // 新規着信分カウント
                            cnt++
                            list.add(createData(list.size + 1, it, false))
                            // UIを変更
                            handler.post {
                                textProgress.setText("$cnt/$size")
                            }
                        } else {
                            // 新規着信でないならチェックをつけない
                            list.add(createData(list.size + 1, it, false))
                        }
                    }
                }

                // UIを変更
                handler.post {
                    // Publishing the list and stopping the ring happen on the main thread, and
                    // only for the current visit's list.
                    if (filterList === list) {
                        // アプリ全体のリストに登録
                        WatchAppApplication.IDedFilterList = list
                        // ロード終了
                        ringAnimationImageView.stopAnimation()
                    }
                }
            }

        } else {
            // With no saved filter and no arrivals, the loading view is hidden and the ring is
            // released before the dialog that closes the screen.
            frontLayout.visibility = View.INVISIBLE
            ringAnimationImageView.release()
            showEmptyNotifyIdDialog(this)
        }
    }

    /**
     * Builds the same rows as read, but synchronously and without progress text. It then publishes
     * the rows and shows the list directly.
     */
    private fun reloadList() {

        // 表示したいリスト
        val newList = bundleIdList.filter { element ->
            !bundleIdFilterList.contains(element)
        }

        bundleIdFilterList.forEachIndexed { index, s ->
            // 保存しているfilterを上に
            filterList.add(createData(index, s, true))
        }

        newList.forEach {
            if (it != "") {
                // 新規着信ではないのでfalseにする
                filterList.add(createData(filterList.size + 1, it, false))
            }
        }
        WatchAppApplication.IDedFilterList = filterList

        showList()
    }

    /**
     * Linear search that logs each compared id and stops at the first equal one; an empty list
     * returns false.
     */
    internal fun compareId(bundleId: String, list: List<String>): Boolean {
        list.forEach {
            Logger.d("【任意通知アイデア】フィルタリスト読み込み : $it")
            if (it == bundleId) {
                return true
            }
        }
        return false
    }

    /**
     * Builds one row, with int becoming orderNumber. Any failure to look up the package, such as
     * an app that is not installed, falls back to the unknown-app name and icon while keeping the
     * same id, check state and order.
     */
    internal fun createData(int: Int, bundleId: String, isChecked: Boolean): AppNotifyModel {

        var data = AppNotifyModel()

        try {
            val packageInfo = packageManager.getPackageInfo(bundleId, PackageManager.GET_ACTIVITIES)

            data.bundleId = bundleId
            data.appName = packageInfo.applicationInfo?.loadLabel(packageManager).toString()
            data.appIcon = packageManager.getApplicationIcon(bundleId)
            data.isChecked = isChecked
            data.orderNumber = int

        } catch (e: Exception) {
            // インストールしてないアプリの通知
            data.bundleId = bundleId
            data.appName = getString(R.string.unknown_app)
            data.appIcon = getDrawable(R.mipmap.unknown_app_icon)
            data.isChecked = isChecked
            data.orderNumber = int
        }

        return data
    }

    private fun showList() {
        frontLayout.visibility = View.INVISIBLE
        listLayout.visibility = View.VISIBLE
        val listView = findViewById<ListView>(R.id.list_view)
        // The adapter gets the shared list, so it shows whatever read or reloadList last
        // published.
        val adapter = ListAdapter(this, WatchAppApplication.IDedFilterList)
        listView.adapter = adapter
    }

    private fun showEmptyNotifyIdDialog(context: Context) {
        emptyNotifyIdDialog = AlertDialog.Builder(context)
        emptyNotifyIdDialog.setMessage(R.string.empty_notify_id_msg)
        // The dialog cannot be cancelled, so the only way out is OK, which closes the screen with
        // the same slide as back.
        emptyNotifyIdDialog.setCancelable(false)
        emptyNotifyIdDialog.setPositiveButton("OK") { dialog, _ ->
            dialog.dismiss()
            finish()
            overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator)
        }
        dialog = emptyNotifyIdDialog.show()
    }

    /**
     * Joins the checked bundle ids with commas and wraps them in a one-entry map keyed by
     * appletId, so checked a and b give {appletId: "a,b"}. With nothing checked, the value is an
     * empty string.
     */
    private fun saveSearchList(): String {

        val stringMap = HashMap<String, StringBuilder>()

        var sb = StringBuilder()

        WatchAppApplication.IDedFilterList.forEach { item ->
            if (item.isChecked) {
                val str = item.bundleId
                sb.append(str).append(",")
            }
        }
        // Drops the trailing comma left by the loop.
        if (sb.isNotEmpty()) {
            sb.setLength(sb.length - 1)
        }
        stringMap[appletId] = sb
        return Gson().toJson(stringMap)
    }

    /**
     * 左上の戻るボタンの制御
     */
    private fun setBackButtonListener() {
        backButton = findViewById(R.id.obdanex_header_back)
        // Shows the pressed image on down. On up, the screen closes only if the release point lies
        // inside the button, measured in the view's own coordinates; otherwise the normal image
        // returns.
        backButton.setOnTouchListener() { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    buttonWidth = backButton.width
                    buttonHeight = backButton.height
                    backButton.setImageResource(R.mipmap.navigation_white_back_on_btn)
                }
                MotionEvent.ACTION_CANCEL -> {
                    backButton.setImageResource(R.mipmap.navigation_white_back_off_btn)
                }
                MotionEvent.ACTION_UP -> {
                    // BackButtonが押された場合
                    if (event.x > 0 && event.x < buttonWidth && event.y > 0 && event.y < buttonHeight) {
                        finish()
                        overridePendingTransition(
                            R.anim.slide_in_close_animator,
                            R.anim.slide_out_close_animator
                        )
                    } else {
                        backButton.setImageResource(R.mipmap.navigation_white_back_off_btn)
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return@setOnTouchListener false
        }

    }
}
