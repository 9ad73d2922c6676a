/*
 * Inflates the rule side of a month heading row into this layout. Neither constructor keeps the
 * binding, because nothing in the class touches the children afterwards.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import jp.co.norvazo.cal.w770riiiver.databinding.LayoutLliMonthTitleBorderBinding;

/**
 * 光レベル 月グラフの月見出し行の罫線側
 */
public class LightLevelMonthTitleBorder extends RelativeLayout {

    public LightLevelMonthTitleBorder(Context context) {
        super(context);
        LayoutLliMonthTitleBorderBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public LightLevelMonthTitleBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutLliMonthTitleBorderBinding.inflate(LayoutInflater.from(context), this, true);
    }
}
