/*
 * Draws a 1 dp line in the graph black colour along the bottom edge of its view, used as the rule
 * beneath a month heading row of the light graph.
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
 * 光レベル 月グラフの月区切り線
 * A horizontal line across the bottom of a month title row.
 */
public class LightLevelMonthBorder extends View {

    private final Paint paint = new Paint();

    public LightLevelMonthBorder(Context context) {
        super(context);
        init(context);
    }

    public LightLevelMonthBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LightLevelMonthBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.black_graph));
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Raised by half the stroke so the whole line stays inside the view. At density 2 the
        // stroke is 2 px, so with a height of 40 the line is centred at y 39 and covers 38 to 40.
        float y = getHeight() - paint.getStrokeWidth() / 2f;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
}
