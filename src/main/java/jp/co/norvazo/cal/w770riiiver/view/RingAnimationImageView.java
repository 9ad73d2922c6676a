/*
 * Plays a frame-by-frame ring animation on a transparent SurfaceView that sits on top of the
 * window, drawing from its own background thread. startAnimation picks a frame array by ring type,
 * makes the view visible and starts a thread that runs run(). That loop sleeps to keep about one
 * frame per 30 ms, then locks the surface canvas, draws the next frame with drawImage and posts
 * it. stopAnimation fades the view out over one second before stopping. endAnimation stops at
 * once, and release also drops the view's resources. Every field shared between the UI thread and
 * the loop thread is read and written while holding mLock.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.util.Logger;

public class RingAnimationImageView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Values accepted by startAnimation. Any other value leaves mAnimationImageArray as it was,
     * which on a first start is null. drawImage then fails and the loop stops.
     */
    public static class RingType {
        public static final int BLUE    = 1;
        public static final int WHITE   = 2;
    }

    /**
     * Target gap between frames. run sleeps 30 minus the time since the last frame: if 12 ms have
     * passed, it sleeps 18 ms.
     */
    private static final long FRAME_DURATION_MILLIS = 30; // 30ミリ秒毎にコマ切り替え
    private static final long FADE_OUT_DURATION_MILLIS = 1000;
    /**
     * Minimum sleep per loop pass. If 28 ms have passed, the computed 2 ms is below 5, so 5 ms is
     * slept instead. On the first pass mLastFrameTimeMillis is still 0, which makes the computed
     * sleep negative, so 5 ms is used then too.
     */
    private static final long MIN_FRAME_DURATION_MILLIS = 5; // フレーム更新間隔の最低保証

    // アニメーションのイベントを受け取るリスナー
    public interface AnimationListener {

        // フェードアウト完了時に呼び出される
        void onFinishFadeOut();

        // アニメーション1回完了時に呼び出される
        void onFinishOnce();

    }

    private SurfaceHolder mHolder;

    private int mAnimationFrameCount; // 描画済みのアニメーションコマ数
    private TypedArray mAnimationImageArray; // アニメーションコマ
    private Paint mPaint;

    /**
     * volatile because the loop thread, surface callbacks, the fade listener and the stop methods
     * all read or clear this flag. Clearing it is what makes run exit.
     */
    private volatile boolean mIsAnimating = false; // アニメーション中かどうか
    private long mLastFrameTimeMillis = 0; // 最後にアニメーションコマを切り替えた時間

    private AnimationListener mListener;
    private final Object mLock = new Object();
    private Thread mLoopThread; // アニメーション用ループのクラス
    /**
     * Canvas locked by the loop thread for the current frame. It is reset to null each pass so the
     * finally block posts only a canvas that was actually locked in that pass.
     */
    Canvas canvas = null;

    public void setAnimationListener( AnimationListener listener ) {
        synchronized (mLock) {
            mListener = listener;
        }
    }

    public RingAnimationImageView(Context context) {
        super(context);
        initView();
    }

    public RingAnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RingAnimationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Starts hidden until startAnimation. Z-order on top plus a TRANSPARENT pixel format let the
     * surface show above the window, with cleared pixels see-through.
     */
    private void initView() {
        synchronized (mLock) {
            // 最初は非表示
            setVisibility(View.INVISIBLE);
            setZOrderOnTop (true);
            getHolder().addCallback(this);
            getHolder().setFormat(PixelFormat.TRANSPARENT);

            mPaint = new Paint();
        }
    }

    // SurfaceView#create(SurfaceHolder)のコールバック
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (mLock) {
            // run draws only while mHolder is non-null, so frames are skipped until this callback
            // (or surfaceChanged) has stored the holder.
            mHolder = getHolder();
        }
    }

    // SurfaceView#changed(SurfaceHolder,Int,Int,Int)のコールバック
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (mLock) {
            mHolder = getHolder();
        }
    }

    // SurfaceView#destroyed(SurfaceHolder)のコールバック
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (mLock) {
            // Clearing the flag makes run exit at its next check, before it tries to lock the
            // canvas of a surface that no longer exists.
            mIsAnimating = false; // ループ停止
        }
    }

    // アニメーション用ループ
    @Override
    public void run() {
        Thread loopThread;

        // startAnimation starts this thread while still holding mLock, so this block waits until
        // startAnimation returns and then reads the thread it just created. The copy is kept
        // because the stop methods set mLoopThread to null after interrupting it.
        synchronized (mLock) {
            loopThread = mLoopThread;
        }

        while (true) {
            long currentTimeMillis;
            long sleepTime;

            // The sleep time is computed under the lock, but the sleep itself happens outside it,
            // so stop and release calls are not blocked for the whole frame.
            synchronized (mLock) {
                // 外部から停止された (SurfaceViewを破棄したときなど)
                if (!mIsAnimating || loopThread.isInterrupted()) {
                    break;
                }

                currentTimeMillis = System.currentTimeMillis();
                long frameDuration = currentTimeMillis - mLastFrameTimeMillis;
                canvas = null;
                sleepTime = FRAME_DURATION_MILLIS - frameDuration;
            }

            // An interrupt during sleep throws and clears the thread's interrupted flag, and it is
            // swallowed here. The following check therefore stops the loop only through
            // mIsAnimating, which every stop path clears before or together with the interrupt.
            try {
                // CPU負荷軽減用に適当に待ちを入れる
                if (MIN_FRAME_DURATION_MILLIS < sleepTime) {
                    Thread.sleep(sleepTime);

                } else {
                    Thread.sleep(MIN_FRAME_DURATION_MILLIS);
                }

            } catch (Exception e) {
                // ignored
            }

            synchronized (mLock) {
                // 外部から停止された (SurfaceViewを破棄したときなど)
                if (!mIsAnimating || loopThread.isInterrupted()) {
                    break;
                }

                // lockCanvas can return null, for example before the surface is ready. In that
                // case nothing is drawn, but the frame time below is still updated. Any of the
                // three caught exceptions clears mIsAnimating, so the loop ends at its next check.
                try {
                    if (mHolder != null) {
                        canvas = mHolder.lockCanvas();
                    }

                    if (canvas != null) {
                        drawImage(canvas);
                    }

                } catch (RingReleasedException error) {
                    Logger.printStackTrace(error);
                    mIsAnimating = false;
                } catch (IllegalArgumentException error) {
                    Logger.printStackTrace(error);
                    mIsAnimating = false;
                } catch (IllegalStateException error) {
                    Logger.printStackTrace(error);
                    mIsAnimating = false;
                } finally {
                    // Posts the canvas even when drawing threw, so the surface is not left locked.
                    if (canvas != null && mHolder != null) {
                        try {
                            mHolder.unlockCanvasAndPost(canvas);
                        } catch (IllegalArgumentException error) {
                            Logger.printStackTrace(error);
                        }
                    }
                }

                // This time is read after the sleep and draw, so the next interval counts from then.
                mLastFrameTimeMillis = System.currentTimeMillis();
            }
        }
    }

    /**
     * アニメーションの開始
     */
    public void startAnimation(final int ringType) {
        synchronized (mLock) {
            // A call made while already animating, or during a stopAnimation fade, is ignored,
            // because mIsAnimating stays true until the fade ends.
            if (mIsAnimating) {
                return;
            }

            mIsAnimating = true;
            mAnimationFrameCount = 0;
            setVisibility(View.VISIBLE);
            // drawImage copies the view's alpha into the paint, so full opacity is restored here
            // before any frame is drawn.
            setAlpha( 1.0f ); // 透明度初期化

            switch (ringType) {
                case RingType.BLUE: {
                    mAnimationImageArray = getResources().obtainTypedArray(R.array.arr_blue_ring_anim);
                    break;
                }
                case RingType.WHITE: {
                    mAnimationImageArray = getResources().obtainTypedArray(R.array.arr_white_ring_anim);
                    break;
                }
            }

            // A fresh Thread is made for each start, since a Java Thread can be started only once.
            mLoopThread = new Thread(this);
            mLoopThread.start();
        }
    }

    /**
     * アニメーションの停止
     */
    public void stopAnimation() {
        synchronized (mLock) {
            if( mIsAnimating == false ) return;

            // Fades from the current alpha to 0. The loop keeps drawing during the fade, and each
            // frame picks up the lower alpha through drawImage.
            final ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat( this, "alpha", getAlpha(), 0.0f );
            fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs when the one-second fade completes. It stops the loop, hides the view
                    // and resets alpha to 1 for the next start. onFinishFadeOut is called while
                    // holding mLock.
                    synchronized (mLock) {
                        fadeOutAnimator.removeAllListeners();
                        mIsAnimating = false;
                        setVisibility(View.INVISIBLE);
                        setAlpha( 1.0f );

                        if (mListener != null) {
                            mListener.onFinishFadeOut();
                        }

                        // アニメーションスレッド停止
                        if( mLoopThread != null ) {
                            try {
                                mLoopThread.interrupt();
                            } catch( Exception e ) {
                                // ignored
                            }
                            mLoopThread = null;
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            fadeOutAnimator.setDuration( FADE_OUT_DURATION_MILLIS );
            fadeOutAnimator.start();
        }
    }
    /**
     * Immediate stop with no fade and no onFinishFadeOut. Visibility and alpha are reset only when
     * a loop thread is still recorded.
     */
    public void endAnimation() {
        synchronized (mLock) {
            mIsAnimating = false;

            // アニメーションスレッド停止
            if( mLoopThread != null ) {
                setVisibility(View.INVISIBLE);
                setAlpha( 1.0f );
                try {
                    mLoopThread.interrupt();
                } catch( Exception e ) {
                    // ignored
                }
                mLoopThread = null;
            }
        }
    }

    private class RingReleasedException extends Exception {
    }

    /**
     * コマ描画
     */
    private void drawImage( Canvas canvas ) throws RingReleasedException {
        try {
            // 元の画像を削除
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // 切り替え
            int arrayLength = mAnimationImageArray.length();
            // The frame counter is never wrapped; the modulo picks the frame. With 10 frames, a
            // count of 23 shows index 3.
            int frameIndex = mAnimationFrameCount % (arrayLength);
            int resId = mAnimationImageArray.getResourceId(frameIndex, 0);

            // Bitmapロード
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            mPaint.setAlpha((int) (getAlpha() * 255.0f));
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = new Rect(src);
            // Centers the bitmap without scaling. A 300-pixel-wide view with a 200-pixel-wide
            // frame gives an x offset of 50.
            dst.offset((getWidth() - bitmap.getWidth()) / 2, (getHeight() - bitmap.getHeight()) / 2);
            canvas.drawBitmap(bitmap, src, dst, mPaint);

            // Bitmap破棄
            bitmap.recycle();

            // コマ切り替え
            mAnimationFrameCount++;

            // コマ終端でリスナー呼び出し
            if (mAnimationImageArray.length() - 1 == mAnimationFrameCount) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mLock) {
                            if (mListener != null) {
                                mListener.onFinishOnce();
                            }
                        }
                    }
                });
            }
        } catch( NullPointerException e ) {
            // 解放済みのリソースにアクセスした
            throw new RingReleasedException();
        }
    }

    /**
     * Stops the loop and drops the listener, holder, paint and frames. mPaint is created only in
     * initView, so any later drawImage call fails into RingReleasedException.
     */
    public void release() {
        synchronized (mLock) {
            mIsAnimating = false;
            if( mLoopThread != null ) {
                try {
                    mLoopThread.interrupt();
                } catch( Exception e ) {
                    // ignored
                }
                mLoopThread = null;
            }
            mListener = null;
            mHolder     = null;
            mPaint      = null;
            mAnimationImageArray = null;
        }
    }
}
