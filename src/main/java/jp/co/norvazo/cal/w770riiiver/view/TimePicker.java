/*
 * Restyles a NumberPicker as its child views are added. Any EditText child becomes non-focusable,
 * with 20sp text in the app's black. The selection divider is tinted grey by reading
 * NumberPicker's private divider drawable through reflection.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

import jp.co.norvazo.cal.w770riiiver.R;

public class TimePicker extends NumberPicker {

    public TimePicker(Context context) {
        super(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both addView forms are overridden so the input field is restyled whichever form adds it;
     * restyling the same child twice gives the same result.
     */
    @Override
    public void addView (View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    private void updateView(View view) {
        if(view instanceof EditText){
            EditText editText = (EditText)view;
            // Turning off focus stops the field from taking keyboard input, so values change only
            // by scrolling.
            editText.setFocusable(false);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            editText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));
            setDividerColor(ContextCompat.getColor(getContext(), R.color.gray_al));
        }
    }

    //指定色に変更する
    public void setDividerColor(int color) {
        // Any exception is swallowed, including a missing field or a null divider, and leaves the
        // divider untouched.
        try {
            Field pf = NumberPicker.class.getDeclaredField("mSelectionDivider");
            pf.setAccessible(true);
            Drawable divider = (Drawable)pf.get(this);
            // SRC_ATOP keeps the drawable's shape and replaces its color; postInvalidate then
            // requests a redraw from any thread.
            divider.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            divider.invalidateSelf();
            postInvalidate();
        } catch (Exception e){}
    }

}
