/*
 * Draws two thin vertical lines in the divider colour at one half and three quarters of the view
 * width. These are the break points where LightLevelMonthDate.getGraphWidth changes slope.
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
 * 光レベル 月グラフの目盛り線
 * Vertical lines at the two steps of the month scale: half the width (week total 3733) and three
 * quarters (4666), as LightLevelMonth maps the week total onto a row.
 */
public class LightLevelMonthGraphLine extends View {

    private final Paint paint = new Paint();

    public LightLevelMonthGraphLine(Context context) {
        super(context);
        init(context);
    }

    public LightLevelMonthGraphLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LightLevelMonthGraphLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.list_divider));
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The lines match the bars only when this view spans the same width as a row's graph area.
        // With a width of 400 they sit at 200 and 300, where the values 3733 and 4666 land.
        canvas.drawLine(w * 0.5f, 0, w * 0.5f, h, paint);
        canvas.drawLine(w * 0.75f, 0, w * 0.75f, h, paint);
    }
}
