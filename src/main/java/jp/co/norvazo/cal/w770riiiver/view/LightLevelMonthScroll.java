/*
 * Extends ScrollView to pass every scroll change to a ScrollListener and to detect when scrolling
 * has stopped. The first change after a rest stores the position and posts scrollCheck on the main
 * looper. scrollCheck compares the current position with the stored one every CHECK_INTERVAL ms
 * and reports onScrollFinish once they match. viewFinish cancels any pending check and drops the
 * listener.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 光レベル 月グラフのスクロールビュー
 * Reports each scroll step, and reports the end of a scroll once the position has stayed the same
 * for CHECK_INTERVAL ms.
 */
public class LightLevelMonthScroll extends ScrollView {

    private static final long CHECK_INTERVAL = 100;

    private ScrollListener scrollListener;
    private final Handler scrollHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no check is running. A value of zero or more is the position seen at the last
     * check.
     */
    private int lastScrollY = -1;

    public LightLevelMonthScroll(Context context) {
        super(context);
    }

    public LightLevelMonthScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightLevelMonthScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            // Example: a scroll starts at y 10 and is at 50 by the first check, so 50 is stored
            // and the check is posted again. At the next check the position is still 50, and
            // finish is reported about 200 ms after the first change.
            if (lastScrollY == getScrollY()) {
                lastScrollY = -1;
                if (scrollListener != null) {
                    scrollListener.onScrollFinish();
                }
            } else {
                lastScrollY = getScrollY();
                scrollHandler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
        }

        // スクロール終了の監視を開始
        if (lastScrollY < 0) {
            // Later changes during the same scroll do not post again, so at most one check is
            // pending at a time.
            lastScrollY = t;
            scrollHandler.postDelayed(scrollCheck, CHECK_INTERVAL);
        }
    }

    /**
     * Stops the end-of-scroll check and drops the listener.
     */
    public void viewFinish() {
        // Removing the pending check means no onScrollFinish arrives after teardown.
        scrollHandler.removeCallbacks(scrollCheck);
        lastScrollY = -1;
        scrollListener = null;
    }

    public interface ScrollListener {
        void onScrollFinish();

        void onScroll(int l, int t, int oldl, int oldt);
    }
}
