/*
 * Extends the platform frame animation so that a callback can run once its frames should have
 * finished. The copy constructor rebuilds an existing animation, setListener stores the callback,
 * and start() schedules it on a Handler after the sum of all frame durations.
 */
package jp.co.norvazo.cal.w770riiiver.util;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * アニメーションの拡張
 *
 */
public class AnimationDrawableWithListener extends AnimationDrawable {
    public interface AnimationListener {
        void onAnimationFinish();
    }

    AnimationListener listener;
    Handler handler;

    /**
     * @see android.graphics.drawable.AnimationDrawable#AnimationDrawable()
     */
    public AnimationDrawableWithListener() {
    }

    /**
     * AnimationDrawableWithListener生成
     *
     * @param src 元アニメーション
     */
    public AnimationDrawableWithListener(AnimationDrawable src) {
        // Copies each frame with its own duration in order, then the one-shot flag, so the total
        // computed in start() matches the source.
        for (int i = 0; i < src.getNumberOfFrames(); i++) {
            this.addFrame(src.getFrame(i), src.getDuration(i));
        }
        this.setOneShot(src.isOneShot());
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * @see android.graphics.drawable.AnimationDrawable#start()
     */
    @Override
    public void start() {
        super.start();

        // Example: frames of 100, 100 and 200 ms give a 400 ms delay, whether or not the animation
        // loops.
        int totalDuration = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            totalDuration += this.getDuration(i);
        }

        // new Handler() binds to the calling thread's Looper, so start() must run on a thread that
        // has one.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // listener is read only when the delay ends, so one set after start() is still
                // called; with none set nothing happens.
                if (listener != null)
                    listener.onAnimationFinish();
            }
        }, totalDuration);
    }
}
