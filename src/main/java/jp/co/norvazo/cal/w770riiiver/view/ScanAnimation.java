/*
 * Plays a scan animation once through on a SurfaceView by drawing each frame of an image array
 * from a background thread. surfaceChanged loads the frames, rewinds the frame counter and records
 * the surface size, but only while no animation is running. startAnimation sets the loop flag and
 * starts a thread that runs run(), which locks the canvas, draws one frame with drawScan, posts
 * it, sleeps 10 ms and advances. After the last frame, onFinished is called on that background
 * thread. The loop flag, the frame counter and the frame array are static, so every instance of
 * this view shares them.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.util.Logger;

/**
 * スキャンアニメーション。
 */
public class ScanAnimation extends SurfaceView implements SurfaceHolder.Callback, Runnable{

	/**
	 * アニメーションの終了を報せるリスナー
	 */
	public interface ScanAnimationListener{
		public void onFinished();
	}

	private SurfaceHolder mHolder;
	private int mWidth;
	private int mHeight;

	private Matrix mMatrix;
	private Thread mLooper;
	private BitmapFactory.Options option;
	private Paint mPaint;

	private ScanAnimationListener mListener;

	/**
	 * Static, so starting or stopping the animation in one instance is seen by every ScanAnimation
	 * instance. surfaceDestroyed clears it, which ends run at its next check.
	 */
	private static boolean loop;
	private boolean isAnimating;
	private static int mImagesCnt;

	private static TypedArray mImages;

	/**
	 * イベント発生時に呼び出されるリスナーを登録
	 * @param listener 終了を報せるリスナー
	 */
	public void setListener(ScanAnimationListener listener){
		mListener = listener;
	}

	public ScanAnimation(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public ScanAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public ScanAnimation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
	}

	public ScanAnimation(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
		super(context, attrs, defStyle, defStyle2);
		getHolder().addCallback(this);
	}

	/**
	 * サーフェスの生成
	 * @param holder SurfaceHolderのインスタンス
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;

		// Pre-creates the loop thread; startAnimation uses it only while it is still unstarted.
		mLooper = new Thread(this);
	}

	/**
	 * サーフェスの変更
	 * @param holder SurfaceHolderのインスタンス
	 * @param format The new PixelFormat of the surface.
	 * @param width The new width of the surface.
	 * @param height The new height of the surface.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Frames and size are reset only when no animation is running, so a surface change during
		// playback keeps the current frame and the old dimensions. The frame counter is rewound
		// only here, not in startAnimation.
		if(loop == false){
			mImages = getResources().obtainTypedArray(R.array.arr_scan_anim);
			mImagesCnt = 0;
			this.mWidth = width;
			this.mHeight  = height;
			mMatrix = new Matrix();
		}
	}

	/**
	 * サーフェスの破棄
	 * @param holder SurfaceHolderのインスタンス
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mLooper = null;
		loop = false;
	}

	/**
	 * ループ処理
	 */
	@Override
	public void run() {

		System.gc();
		// Each frame is drawn once, with 10 ms of sleep plus decode time per frame. The loop ends
		// either when all frames are done or when loop is cleared from outside.
		while(loop == true && mImagesCnt < mImages.length()){

			Canvas canvas = mHolder.lockCanvas();
			try{
				if(canvas != null){
					drawScan(canvas);
				}
				Thread.sleep(10);
			}catch (InterruptedException e) {
				Logger.printStackTrace(e);
			}finally{

				if(canvas != null){
					mHolder.unlockCanvasAndPost(canvas);
				}
			}

			mImagesCnt++;
		}

		// onFinished fires only if the last frame was reached. A run cut short by surfaceDestroyed
		// leaves mImagesCnt below the length and reports nothing.
		if(mListener != null && mImagesCnt >= mImages.length() ){
			loop = false;
			isAnimating = false;
			mListener.onFinished();
		}
	}

	/**
	 * アニメーションの開始
	 */
	public void startAnimation(){
		if(loop == false){
			loop = true;
			isAnimating = true;
			// ループスレッドの生成
			if(mLooper == null || mLooper.getState() != Thread.State.NEW){
				mLooper = new Thread(this);
			}

			mLooper.start();
		}
	}

	/**
	 * アニメーション中かを判断
	 * @return boolean true/false
	 */
	public boolean getAnimatingFlag(){
		return isAnimating;
	}

	/**
	 * スキャンアニメーションの描画
	 * @param canvas Canvasのオブジェクト
	 */
	private void drawScan(Canvas canvas){

		Resources res = getResources();

		// Falls back to scan_1 when the array entry is not a resource.
		int imgID = mImages.getResourceId(mImagesCnt, R.drawable.scan_1);

		option = new BitmapFactory.Options();
		option.inJustDecodeBounds = false;
		// RGB_565 uses 2 bytes per pixel instead of 4, and drops alpha, which is not needed
		// because the canvas is filled black first.
		option.inPreferredConfig = Bitmap.Config.RGB_565;
		option.inSampleSize = 1;	//画像の縮小

		Bitmap bitmap = BitmapFactory.decodeResource(res, imgID, option);

		// 表示領域を画面横幅にあわせる。縦幅は比率を維持したまま、拡大縮小。
		float scale = ((float)mWidth / bitmap.getWidth());
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect dst = new Rect(0, 0, mWidth, (int)( bitmap.getHeight() * scale ));
		// scale後のdestのy中央をsurfaceのy中央にあわせる。
		dst.offset(0, (int)( ( mHeight - dst.height() ) * 0.5f ));

		// jaggyを抑制
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		canvas.drawColor(ContextCompat.getColor(getContext(), R.color.black));
		canvas.drawBitmap(bitmap, src, dst, getPaint());

		bitmap.recycle();

	}

	/**
	 * ペイントの取得
	 * @return Paint
	 */
	private Paint getPaint(){

		if(mPaint == null){
			mPaint = new Paint();

			// アンチエイリアス
			mPaint.setAntiAlias(true);
		}

		return mPaint;

	}

}
