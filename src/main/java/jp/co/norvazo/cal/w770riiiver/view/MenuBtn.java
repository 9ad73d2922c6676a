/*
 * Draws an ImageButton whose image shrinks the farther the button's center is from a reference x
 * position, largePos, given in the parent's coordinates. Callers set largePos with setLargePos, or
 * with setLargePosCenter, which uses half of a given width. Each onDraw recomputes a scale from
 * the current getX() and rebuilds the image matrix, and isMirror chooses whether the shrink is
 * anchored at the top or the bottom edge.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MenuBtn extends ImageButton{
    /**
     * Lower limit for the image scale. It also sets how far the pivot moves sideways: width × 0.5
     * / 2, which is a quarter of the width.
     */
    private static final float SMALL_RATIO = 0.5f;

    private boolean isMirror = false;
    private float mtxInitValues[] = new float[9];
    private boolean valuesInitEnd = false;

    public MenuBtn(Context context) {
        super(context);
    }

    public MenuBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MenuBtn(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setIsMirror(boolean isMirror) {
        this.isMirror = isMirror;
    }


    private float largePos;
    public void setLargePosCenter(int  width) {
        setLargePos(width / 2.0f);
    }
    public void setLargePos(float pos) {
        largePos = pos;
    }

    /**
     * True when the button's center, in parent coordinates, is less than 1 pixel from largePos. At
     * that point onDraw draws the image at almost full scale.
     */
    public boolean isCenter() {

        float cenPos = getWidth() / 2.0f + getX();

        return Math.abs(largePos - cenPos) < 1.0f;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        float width  = getWidth();
        float height = getHeight();
        float pos = getX();
        float cenPos = width / 2.0f + pos; // 真ん中の位置

        // Scale drops linearly with the distance from largePos, measured in button widths. For
        // width 100, center 120 and largePos 100, the scale is 1 − 20/100 = 0.8. Any distance of
        // 50 or more is clamped to 0.5.
        float scale = 1.0f - Math.abs(cenPos - largePos) / width;
        if (scale < SMALL_RATIO) scale = SMALL_RATIO;

        Matrix mtx = super.getImageMatrix();
        if(!valuesInitEnd) {
            mtx.getValues(mtxInitValues);
            valuesInitEnd = true;
        }
        mtx.reset();
        mtx.setScale(1, 1);

        // 拡大縮小の基準点はビュー内の座標 (横幅の半分を中心とする)
        if (isMirror) {
            if (cenPos - largePos > 0) {
                mtx.postScale(scale, scale, width / 2.0f + (width * SMALL_RATIO / 2.0f), 0);
            } else if (cenPos - largePos < 0) {
                mtx.postScale(scale, scale, width / 2.0f - (width * SMALL_RATIO / 2.0f), 0);
            } else {
                mtx.postScale(scale, scale, width / 2.0f, 0);
            }
        } else {
            if (cenPos - largePos > 0) {
                mtx.postScale(scale, scale, width / 2.0f + (width * SMALL_RATIO / 2.0f), height);
            } else if (cenPos - largePos < 0) {
                mtx.postScale(scale, scale, width / 2.0f - (width * SMALL_RATIO / 2.0f), height);
            } else {
                mtx.postScale(scale, scale, width / 2.0f, height);
            }
        }

        // Edits the matrix object returned by getImageMatrix and sets it back, so the new scale is
        // applied before super.onDraw paints the image.
        super.setImageMatrix(mtx);

        super.onDraw(canvas);
    }
}
