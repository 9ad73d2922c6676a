/*
 * Reuses WatchTextView's font loading with a medium-weight asset by overriding only the font file
 * name.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.util.AttributeSet;

public class WatchTextViewBold extends WatchTextView{
    public WatchTextViewBold(Context context) {
        super(context);
    }

    public WatchTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchTextViewBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WatchTextViewBold(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected String getFontName(){
        return "CalibreApp-Medium.ttf";
    }
}
