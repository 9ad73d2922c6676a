/*
 * Binds one day cell of the monthly light-level graph from layout_lli_month_date. It exposes a
 * data view, bold date and day labels, a background view, a FrameLayout graph container and a
 * LightLevelMonthGraphLine. inflate creates the tree and bind checks the six children in order.
 * The holder is built only when all exist; otherwise bind throws a NullPointerException naming the
 * first missing id.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.LightLevelMonthGraphLine;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextViewBold;

public final class LayoutLliMonthDateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A plain View here, while LayoutLliMonthDateBorderBinding binds the same lli_month_data id as
   * LightLevelMonthBorderCenter. Each binding searches only its own inflated tree, so the types do
   * not clash.
   */
  @NonNull
  public final View lliMonthData;

  @NonNull
  public final WatchTextViewBold lliMonthDate;

  @NonNull
  public final View lliMonthDateBg;

  @NonNull
  public final WatchTextViewBold lliMonthDay;

  /**
   * A FrameLayout in this layout, whereas LayoutLliMonthTitleBinding binds lli_month_graph_contain
   * as a RelativeLayout. Code that handles both can rely only on their common ViewGroup type.
   */
  @NonNull
  public final FrameLayout lliMonthGraphContain;

  @NonNull
  public final LightLevelMonthGraphLine lliMonthLine;

  private LayoutLliMonthDateBinding(@NonNull RelativeLayout rootView, @NonNull View lliMonthData,
      @NonNull WatchTextViewBold lliMonthDate, @NonNull View lliMonthDateBg,
      @NonNull WatchTextViewBold lliMonthDay, @NonNull FrameLayout lliMonthGraphContain,
      @NonNull LightLevelMonthGraphLine lliMonthLine) {
    this.rootView = rootView;
    this.lliMonthData = lliMonthData;
    this.lliMonthDate = lliMonthDate;
    this.lliMonthDateBg = lliMonthDateBg;
    this.lliMonthDay = lliMonthDay;
    this.lliMonthGraphContain = lliMonthGraphContain;
    this.lliMonthLine = lliMonthLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLliMonthDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLliMonthDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, then added with addView when asked, so attachToParent true with a null
    // parent throws.
    View root = inflater.inflate(R.layout.layout_lli_month_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLliMonthDateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.lli_month_data;
      View lliMonthData = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthData == null) {
        break missingId;
      }

      id = R.id.lli_month_date;
      // The assignment casts to WatchTextViewBold, so a view of another class under lli_month_date
      // throws ClassCastException rather than taking the missing-id path.
      WatchTextViewBold lliMonthDate = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthDate == null) {
        break missingId;
      }

      id = R.id.lli_month_date_bg;
      View lliMonthDateBg = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthDateBg == null) {
        break missingId;
      }

      id = R.id.lli_month_day;
      WatchTextViewBold lliMonthDay = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthDay == null) {
        break missingId;
      }

      id = R.id.lli_month_graph_contain;
      FrameLayout lliMonthGraphContain = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthGraphContain == null) {
        break missingId;
      }

      id = R.id.lli_month_line;
      LightLevelMonthGraphLine lliMonthLine = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthLine == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all six lookups succeed.
      return new LayoutLliMonthDateBinding((RelativeLayout) rootView, lliMonthData, lliMonthDate,
          lliMonthDateBg, lliMonthDay, lliMonthGraphContain, lliMonthLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
