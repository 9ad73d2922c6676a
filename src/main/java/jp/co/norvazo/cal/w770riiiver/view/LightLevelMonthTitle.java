/*
 * Shows a month heading row of the monthly light graph: the year, an upper-case short month name,
 * and a highlight background that stays hidden until setBgHighlight. setLLIInfo only asks the
 * scale-line child to redraw, so it belongs after layout.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.norvazo.cal.w770riiiver.databinding.LayoutLliMonthTitleBinding;

/**
 * 光レベル 月グラフの月見出し行
 */
public class LightLevelMonthTitle extends RelativeLayout {

    private LayoutLliMonthTitleBinding binding;

    public LightLevelMonthTitle(Context context) {
        super(context);
        initView(context);
    }

    public LightLevelMonthTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        binding = LayoutLliMonthTitleBinding.inflate(LayoutInflater.from(context), this, true);
        binding.lliMonthDateBg.setVisibility(View.INVISIBLE);
    }

    public void setDayInfo(Date date) {
        // Locale.US keeps the text in English. yyyy gives four digits, and MMM gives a short month
        // name that is upper-cased, such as JAN.
        binding.lliYear.setText(new SimpleDateFormat("yyyy", Locale.US).format(date));
        binding.lliMonth.setText(new SimpleDateFormat("MMM", Locale.US).format(date).toUpperCase(Locale.US));
    }

    public void setBgHighlight() {
        binding.lliMonthDateBg.setVisibility(View.VISIBLE);
    }

    /**
     * Called once the row is laid out: the scale lines are drawn over the graph area's width.
     */
    public void setLLIInfo() {
        binding.lliMonthLine.invalidate();
    }
}
