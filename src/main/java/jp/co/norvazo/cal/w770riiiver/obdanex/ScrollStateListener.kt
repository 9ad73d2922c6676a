/*
 * Mirrors a RecyclerView's scroll state into the app-wide WatchAppApplication.scroll_state flag:
 * true once the user starts dragging, false when scrolling comes to rest.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex

import androidx.recyclerview.widget.RecyclerView
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication
import jp.co.norvazo.cal.w770riiiver.util.Logger

class ScrollStateListener internal constructor() : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // SCROLL_STATE_SETTLING is not matched, so during a fling the flag keeps its dragging
        // value (true) until the list goes idle.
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
}
