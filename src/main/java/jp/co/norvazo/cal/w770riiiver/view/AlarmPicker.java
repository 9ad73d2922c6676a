/*
 * Lets the user set an alarm hour and minute by dragging hands on a dial. A touch-down picks the
 * hand by its distance from the centre, and every down, move and up event turns that hand to the
 * finger's angle. On release, the final value goes to the listener and the touch circle begins
 * fading. The fade runs only after handlerStart and is halted by handlerStop or delData. onDraw
 * paints both hands from the stored hour and minute, so setHourToAngle and setMinuteToAngle only
 * change those values and redraw.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * アラーム時刻ピッカー
 * A dial with an hour hand (24 steps of 15 degrees, from 0 at the top) and a minute hand (60 steps
 * of 6 degrees). A drag that starts inside HOUR_AREA of the radius moves the hour hand, a drag
 * further out the minute hand. A circle follows the finger and fades after release.
 */
public class AlarmPicker extends View {

    /**
     * Fraction of the radius; onDraw draws the inner ring at this same fraction, so the visible
     * ring is the touch boundary.
     */
    private static final float HOUR_AREA = 0.6f;
    private static final long FADE_INTERVAL = 30;
    /**
     * From 255 the alpha goes 230, 205 … 5, 0, eleven steps 30 ms apart, so the circle is gone
     * roughly a third of a second after release.
     */
    private static final int FADE_STEP = 25;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_HOUR = 1;
    private static final int DRAG_MINUTE = 2;

    private final Paint handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int hour;
    private int minute;
    private int dragMode = DRAG_NONE;
    private float circleX;
    private float circleY;
    /**
     * Zero hides the circle; moveHand sets 255, and onDraw paints at half of this.
     */
    private int circleAlpha = 0;

    private Handler handler;
    private AlarmPickerListener listener;

    public AlarmPicker(Context context) {
        super(context);
        init(context);
    }

    public AlarmPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlarmPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        handPaint.setColor(ContextCompat.getColor(context, R.color.text_black));
        handPaint.setStrokeCap(Paint.Cap.ROUND);
        handPaint.setStrokeWidth(4 * density);
        dialPaint.setColor(ContextCompat.getColor(context, R.color.list_divider));
        dialPaint.setStyle(Paint.Style.STROKE);
        dialPaint.setStrokeWidth(2 * density);
        circlePaint.setColor(ContextCompat.getColor(context, R.color.orange));
    }

    public void setAlarmPickerListener(AlarmPickerListener listener) {
        this.listener = listener;
    }

    /** 0..23 */
    public void setHourToAngle(int hour) {
        // Java's % keeps the sign of the dividend, hence adding 24: -1 becomes 23 and 25 becomes
        // 1.
        this.hour = ((hour % 24) + 24) % 24;
        invalidate();
    }

    /** 0..59 */
    public void setMinuteToAngle(int minute) {
        // Same wrapping, e.g. -5 becomes 55 and 61 becomes 1.
        this.minute = ((minute % 60) + 60) % 60;
        invalidate();
    }

    public void clearCircle() {
        circleAlpha = 0;
        invalidate();
    }

    /**
     * Starts the handler that fades the touch circle after each release; stopped by handlerStop.
     */
    public void handlerStart() {
        // Without a handler, a released circle stays at full alpha until clearCircle; repeated
        // calls keep the same handler.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public void handlerStop() {
        if (handler != null) {
            // Only the pending fade is removed; the handler stays, so the circle freezes at its
            // current alpha.
            handler.removeCallbacks(fadeRunnable);
        }
    }

    public void delData() {
        // Touch still moves the hands afterwards, but no callbacks fire and no fade happens.
        handlerStop();
        handler = null;
        listener = null;
    }

    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            // A new drag breaks the chain because dragMode is no longer DRAG_NONE, and moveHand
            // restores full alpha.
            if (dragMode == DRAG_NONE && circleAlpha > 0) {
                circleAlpha = Math.max(0, circleAlpha - FADE_STEP);
                invalidate();
                if (handler != null && circleAlpha > 0) {
                    handler.postDelayed(this, FADE_INTERVAL);
                }
            }
        }
    };

    private float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    /**
     * Clockwise angle from the top of the dial, 0 to 360.
     */
    private double getAngle(float x, float y) {
        // With screen y growing downward, atan2(dx, -dy) gives 0 at the top and 90 to the right;
        // the left side gives -90, which becomes 270.
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        return angle < 0 ? angle + 360 : angle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float dx = x - getWidth() / 2f;
                float dy = y - getHeight() / 2f;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                // E.g. in a 200 px square view the radius is 100, so a touch within 60 px of the
                // centre grabs the hour hand.
                if (distance <= getRadius() * HOUR_AREA) {
                    dragMode = DRAG_HOUR;
                    if (listener != null) {
                        listener.startHour();
                    }
                } else {
                    dragMode = DRAG_MINUTE;
                    if (listener != null) {
                        listener.startMinute();
                    }
                }
                // Applying the hand on touch-down lets a single tap set it.
                moveHand(x, y);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                moveHand(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Cancel also applies the last position and reports it, just like up.
                moveHand(x, y);
                // The mode is kept for the callback because dragMode must be DRAG_NONE before the
                // fade runnable will step.
                int mode = dragMode;
                dragMode = DRAG_NONE;
                if (handler != null) {
                    // Removing first stops two fade chains running at once and doubling the fade
                    // speed.
                    handler.removeCallbacks(fadeRunnable);
                    handler.postDelayed(fadeRunnable, FADE_INTERVAL);
                }
                if (listener != null) {
                    if (mode == DRAG_HOUR) {
                        listener.stopHour(hour);
                    } else if (mode == DRAG_MINUTE) {
                        listener.stopMinute(minute);
                    }
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveHand(float x, float y) {
        double angle = getAngle(x, y);
        if (dragMode == DRAG_HOUR) {
            // Rounds to the nearest step, and the modulo folds a full turn back to zero: 355° / 15
            // = 23.7 rounds to 24, giving 0; for minutes, 100° / 6 = 16.7 rounds to 17.
            hour = (int) Math.round(angle / 15) % 24;
        } else if (dragMode == DRAG_MINUTE) {
            minute = (int) Math.round(angle / 6) % 60;
        }
        circleX = x;
        circleY = y;
        circleAlpha = 255;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = getRadius();

        canvas.drawCircle(cx, cy, r * 0.95f, dialPaint);
        canvas.drawCircle(cx, cy, r * HOUR_AREA, dialPaint);

        // 15° per hour makes one turn span 24 hours, so hour 6 points right; the hour hand is
        // shorter so it stays inside the inner ring.
        drawHand(canvas, cx, cy, Math.toRadians(hour * 15), r * 0.45f);
        drawHand(canvas, cx, cy, Math.toRadians(minute * 6), r * 0.85f);

        if (circleAlpha > 0) {
            circlePaint.setAlpha(circleAlpha / 2);
            canvas.drawCircle(circleX, circleY, r * 0.15f, circlePaint);
        }
    }

    private void drawHand(Canvas canvas, float cx, float cy, double radian, float length) {
        // Sine for x and minus cosine for y mirror getAngle, so a hand points where the finger
        // was.
        canvas.drawLine(cx, cy, cx + (float) (Math.sin(radian) * length), cy - (float) (Math.cos(radian) * length), handPaint);
    }

    /**
     * A start method is called on touch-down, and the matching stop method on up or cancel with
     * the final value.
     */
    public interface AlarmPickerListener {
        void startHour();

        void stopHour(int hour);

        void startMinute();

        void stopMinute(int minute);
    }
}
