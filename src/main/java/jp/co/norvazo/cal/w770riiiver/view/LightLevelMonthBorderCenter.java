/*
 * Draws a 2 dp orange vertical line down the horizontal centre of its view. It is a marker that a
 * caller moves sideways by positioning the whole view.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * 光レベル 月グラフの週平均マーカー
 * A vertical bar through the middle of the view; LightLevelMonthDateBorder places it at the week's
 * position on the scale.
 */
public class LightLevelMonthBorderCenter extends View {

    private final Paint paint = new Paint();

    public LightLevelMonthBorderCenter(Context context) {
        super(context);
        init(context);
    }

    public LightLevelMonthBorderCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LightLevelMonthBorderCenter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.orange));
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centred so that LightLevelMonthDateBorder.drawAverage, which shifts the view left by
        // half its width, puts this line exactly on the computed scale position.
        float x = getWidth() / 2f;
        canvas.drawLine(x, 0, x, getHeight(), paint);
    }
}
