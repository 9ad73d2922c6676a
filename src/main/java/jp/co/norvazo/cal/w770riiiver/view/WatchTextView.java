/*
 * Applies a bundled asset font to a TextView when it is constructed. The font file name comes from
 * getFontName, which subclasses override. The font is skipped on some screens under a Japanese or
 * Chinese default locale. Those screens are found by keywords in the Context class name.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class WatchTextView extends TextView{

    public WatchTextView(Context context) {
        super(context);
        initView();
    }

    public WatchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WatchTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public WatchTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * ファイル名を取得する.
     * @return ファイル名
     */
    protected  String getFontName(){
        return "CalibreApp-Light.ttf";
    }

    private void initView() {
        String className = getContext().getClass().getName();
        // The platform font is kept only when both tests pass. For example, a class name
        // containing "Setting" under ja_JP returns early, while the same screen under en_US, or a
        // screen without any keyword under ja_JP, loads the asset font.
        if ((className.contains("Notification") || className.contains("Setting") || className.contains("Help") || className.contains("Obdanex"))) {
            // Locale.equals compares language and country exactly, so ja_JP matches JAPAN and bare
            // ja matches JAPANESE, but ja with another country matches neither.
            if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE) ||
                    Locale.getDefault().equals(Locale.CHINA) || Locale.getDefault().equals(Locale.CHINESE) ||
                    Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) || Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) {
                return;
            }
        }
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), getFontName());
        if (font != null) {
            setTypeface(font);
        }
    }
}
