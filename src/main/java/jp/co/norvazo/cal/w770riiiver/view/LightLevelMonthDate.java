/*
 * Builds one day row of the monthly light graph from an inflated layout: the day number, an
 * upper-case weekday and a horizontal bar. Use takes three steps in order: setDayInfo stores the
 * date, setLLIInfo reads that day's value from the database, and drawLLI sizes and shows the bar
 * once the graph area has a width. The bar width comes from getGraphWidth, the same mapping the
 * week-total marker and the scale lines follow. A row for today also starts an endless alpha
 * blink, which animatorPause and animatorRestart control.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.databinding.LayoutLliMonthDateBinding;
import jp.co.norvazo.cal.w770riiiver.model.LLIValueDay;

/**
 * 光レベル 月グラフの日付行
 * One day: date, weekday and a bar as wide as the day's light value on the month scale. Today's bar
 * blinks.
 */
public class LightLevelMonthDate extends RelativeLayout {

    private LayoutLliMonthDateBinding binding;
    private Date date;
    /**
     * Stays -1 until setLLIInfo reads a value, so drawLLI shows no bar for a row whose date was
     * never set or whose value was not yet read.
     */
    private int lliValue = -1;
    private ObjectAnimator blinkAnimator;

    public LightLevelMonthDate(Context context) {
        super(context);
        initView(context);
    }

    public LightLevelMonthDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        binding = LayoutLliMonthDateBinding.inflate(LayoutInflater.from(context), this, true);
        // The highlight background and the bar both start INVISIBLE, keeping their space in the
        // layout until they are shown.
        binding.lliMonthDateBg.setVisibility(View.INVISIBLE);
        binding.lliMonthData.setVisibility(View.INVISIBLE);
    }

    public void setDayInfo(Date date) {
        this.date = date;
        // With Locale.US, the pattern d gives the day without padding, such as 7. EEE gives a
        // short English weekday that is then upper-cased, such as MON.
        binding.lliMonthDate.setText(new SimpleDateFormat("d", Locale.US).format(date));
        binding.lliMonthDay.setText(new SimpleDateFormat("EEE", Locale.US).format(date).toUpperCase(Locale.US));
    }

    /**
     * Marks a row of last week, the week whose total sets the connection time.
     */
    public void setBgHighlight() {
        binding.lliMonthDateBg.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the day's value from the database; this may run off the UI thread.
     */
    public void setLLIInfo() {
        if (date == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(date);
        lliValue = LLIValueDay.getLLIValueDay(getContext(), calendar).LLIValue;
    }

    /**
     * Sets the bar width from the value read by setLLIInfo. Runs after layout, when the graph width
     * is known.
     */
    public void drawLLI() {
        // Nothing is drawn for zero or negative values. A positive value also proves that
        // setLLIInfo found a date, which isToday relies on.
        if (lliValue <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = binding.lliMonthData.getLayoutParams();
        // getContainWidth is zero before layout, which would give a zero-width bar.
        params.width = (int) getGraphWidth(lliValue, getContainWidth());
        binding.lliMonthData.setLayoutParams(params);
        binding.lliMonthData.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.text_blue_lli));
        binding.lliMonthData.setVisibility(View.VISIBLE);

        // The null check keeps one animator per row when drawLLI runs again. Alpha swings from 1.0
        // to 0.2 in 800 ms and back, a 1.6 s cycle.
        if (isToday() && blinkAnimator == null) {
            blinkAnimator = ObjectAnimator.ofFloat(binding.lliMonthData, "alpha", 1.0f, 0.2f);
            blinkAnimator.setDuration(800);
            blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
            blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
            blinkAnimator.start();
        }
    }

    /**
     * Maps a value of the 0-5600 week scale onto the width, in the three pieces LightLevelMonth
     * uses for the week marker: 0-3733 fills the first half, 3733-4666 and 4666-5600 a quarter
     * each.
     */
    static float getGraphWidth(int point, float width) {
        // Values above 5600 are clamped so the bar never passes the right edge.
        point = Math.min(point, 5600);
        if (point <= 3733) {
            // Examples with a width of 400: 2000 gives 200 × 2000/3733 ≈ 107. 4200 gives 200 + 100
            // × 467/933 ≈ 250. 6000 is clamped to 5600 and gives 300 + 100 × 934/934 = 400.
            return width * 0.5f * (point / 3733f);
        } else if (point <= 4666) {
            return width * 0.5f + width * 0.25f * ((point - 3733) / 933f);
        }
        return width * 0.75f + width * 0.25f * ((point - 4666) / 934f);
    }

    private boolean isToday() {
        Calendar now = Calendar.getInstance(Locale.US);
        Calendar day = Calendar.getInstance(Locale.US);
        day.setTime(date);
        // Today means the same year and day of year, both taken in the device's default time zone.
        return now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    public int getContainWidth() {
        return binding.lliMonthGraphContain.getWidth();
    }

    /**
     * Left edge of the graph area in the coordinates of the panel frame that holds the row list.
     */
    public float getContainX() {
        // Adds the x offsets of this row, the bound root, the graph area and the direct parent
        // only. The result is therefore relative to the parent's parent.
        float x = getX() + binding.getRoot().getX() + binding.lliMonthGraphContain.getX();
        if (getParent() instanceof View) {
            x += ((View) getParent()).getX();
        }
        return x;
    }

    public void animatorPause() {
        if (blinkAnimator != null) {
            blinkAnimator.pause();
        }
    }

    public void animatorRestart() {
        if (blinkAnimator != null) {
            blinkAnimator.resume();
        }
    }
}
