/*
 * Draws a one-day bar graph of hourly light levels in a custom View. setDay loads 24 LLIValueHour
 * records, one per hour with minute, second and millisecond at zero, then replaces the list and
 * invalidates. onDraw lays out the bars from the current width and height. getHourList returns the
 * same list object that onDraw reads, not a copy.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.model.LLIValueHour;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;

/**
 * 光レベル 日グラフ
 * 24 bars, one per hour of a day, each LLIValueHour's UI value times LLI_DAY_UI_GAIN dp high. Hours
 * without data draw nothing.
 */
public class LightLevelDay extends View {

    private final Paint paint = new Paint();
    private List<LLIValueHour> hourList = new ArrayList<>();

    public LightLevelDay(Context context) {
        super(context);
        init(context);
    }

    public LightLevelDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LightLevelDay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.text_blue_lli));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Reads the 24 hours of the given day from the database and redraws.
     */
    public void setDay(Calendar day) {
        List<LLIValueHour> list = new ArrayList<>();
        // Cloned so the caller's Calendar keeps its fields. Each hour then passes its own copy, so
        // the next set() on calendar cannot change a value already handed over.
        Calendar calendar = (Calendar) day.clone();
        for (int hour = 0; hour < 24; hour++) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // This makes 24 database reads on the calling thread.
            list.add(LLIValueHour.getLLIValueHour(getContext(), (Calendar) calendar.clone()));
        }
        hourList = list;
        invalidate();
    }

    public List<LLIValueHour> getHourList() {
        return hourList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hourList.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // Each hour gets width/24, and the bar fills 60% of that slot, centred by the (slot -
        // barWidth)/2 offset. Example: a width of 480 px gives slot 20 and bar 12, so hour 3 spans
        // x 64 to 76.
        float slot = getWidth() / 24f;
        float barWidth = slot * 0.6f;
        int height = getHeight();
        for (int i = 0; i < hourList.size(); i++) {
            int value = hourList.get(i).LLIValue;
            // Zero or negative values, such as hours without data, leave their slot empty.
            if (value <= 0) {
                continue;
            }
            // The height grows in dp with the value and is clamped to the view height, so large
            // values stop at the top edge.
            float barHeight = Math.min(height, (float) (value * SharedPrefs.LLI_DAY_UI_GAIN * density));
            float left = slot * i + (slot - barWidth) / 2f;
            canvas.drawRect(left, height - barHeight, left + barWidth, height, paint);
        }
    }
}
