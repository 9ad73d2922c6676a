/*
 * Holds the week-average marker for one day row, hidden until drawAverage places it. drawAverage
 * reuses LightLevelMonthDate.getGraphWidth, so the marker lands on the same scale as the day bars
 * and the scale lines.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Date;

import jp.co.norvazo.cal.w770riiiver.databinding.LayoutLliMonthDateBorderBinding;

/**
 * 光レベル 月グラフの日付行の罫線側
 * Shows the week average marker on the row that closes a week.
 */
public class LightLevelMonthDateBorder extends RelativeLayout {

    private LayoutLliMonthDateBorderBinding binding;
    private Date date;

    public LightLevelMonthDateBorder(Context context) {
        super(context);
        initView(context);
    }

    public LightLevelMonthDateBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        binding = LayoutLliMonthDateBorderBinding.inflate(LayoutInflater.from(context), this, true);
        binding.lliMonthData.setVisibility(View.INVISIBLE);
    }

    public void setDayInfo(Date date) {
        this.date = date;
    }

    /**
     * Centres the marker on the week total's position on the month scale.
     */
    public void drawAverage(int point) {
        // Both widths must be read after layout. Before that they are zero and the marker is set
        // at x 0. Example: with a graph width of 400, point 4666 gives x 300, and a 20 px marker
        // is set at 290.
        float x = LightLevelMonthDate.getGraphWidth(point, binding.lliMonthGraphContain.getWidth());
        binding.lliMonthData.setX(x - binding.lliMonthData.getWidth() / 2f);
        binding.lliMonthData.setVisibility(View.VISIBLE);
    }
}
