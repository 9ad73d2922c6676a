/*
 * Number picker that restyles the value text field the platform adds as a child view. Each addView
 * override passes the child to updateView. For an EditText, updateView makes it non-focusable,
 * sets 30sp text in the app's text color and recolors the selection divider. setDividerColor reads
 * the picker's private mSelectionDivider drawable by reflection and tints it. If that lookup
 * fails, the exception is swallowed and the default divider stays.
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

public class SettingContinuousTimePicker extends NumberPicker {
	public SettingContinuousTimePicker(Context context) {
		super(context);
	}

	public SettingContinuousTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingContinuousTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		updateView(child) ;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		updateView(child);
	}

	private void updateView(View view) {

		// Only the EditText child is restyled. Other children the picker adds are left as they
		// are.
		if( view instanceof EditText) {
			EditText editText = ((EditText) view) ;

			editText.setFocusable(false) ; // 編集モードに含まずフォーカス枠線を非表示にする
			editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30) ;
			editText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_black));

			this.setDividerColor(ContextCompat.getColor(getContext(), R.color.gray_al));
		}
	}

	/**
	 * 非公開フィールド mSelectionDivider をリフレクションで取得し、区切り線の色を変更する
	 */
	public void setDividerColor(int color) {
		try {
			// Relies on the private field name in the platform NumberPicker. If the field is
			// missing or its value is null, the exception lands in the empty catch below.
			Field pf = NumberPicker.class.getDeclaredField("mSelectionDivider");
			pf.setAccessible(true);
			Drawable dividerDrawable = (Drawable) pf.get(this);
			// SRC_ATOP tints only the drawable's opaque pixels, so the divider keeps its shape and
			// takes the new color.
			dividerDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			dividerDrawable.invalidateSelf();
			this.postInvalidate();
		} catch (Exception e) {} // suppress
	}
}
