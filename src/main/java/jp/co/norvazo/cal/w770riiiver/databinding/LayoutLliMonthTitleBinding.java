/*
 * Binds the month title cell of the light-level graph from layout_lli_month_title. It exposes bold
 * month and year labels, a background view, a title view, a RelativeLayout graph container and a
 * LightLevelMonthGraphLine. inflate builds the tree and bind resolves the children in a fixed
 * order, creating the immutable holder only if every one is found.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.LightLevelMonthGraphLine;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextViewBold;

public final class LayoutLliMonthTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WatchTextViewBold lliMonth;

  @NonNull
  public final View lliMonthDateBg;

  /**
   * A RelativeLayout here, unlike the FrameLayout bound under the same lli_month_graph_contain id
   * in LayoutLliMonthDateBinding and LayoutLliMonthDateBorderBinding.
   */
  @NonNull
  public final RelativeLayout lliMonthGraphContain;

  @NonNull
  public final LightLevelMonthGraphLine lliMonthLine;

  @NonNull
  public final View lliMonthTitle;

  @NonNull
  public final WatchTextViewBold lliYear;

  private LayoutLliMonthTitleBinding(@NonNull RelativeLayout rootView,
      @NonNull WatchTextViewBold lliMonth, @NonNull View lliMonthDateBg,
      @NonNull RelativeLayout lliMonthGraphContain,
      @NonNull LightLevelMonthGraphLine lliMonthLine, @NonNull View lliMonthTitle,
      @NonNull WatchTextViewBold lliYear) {
    this.rootView = rootView;
    this.lliMonth = lliMonth;
    this.lliMonthDateBg = lliMonthDateBg;
    this.lliMonthGraphContain = lliMonthGraphContain;
    this.lliMonthLine = lliMonthLine;
    this.lliMonthTitle = lliMonthTitle;
    this.lliYear = lliYear;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLliMonthTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent false, the parent, if any, only supplies layout parameters to the
   * inflater. With true, the root is added by addView, which needs a non-null parent.
   */
  @NonNull
  public static LayoutLliMonthTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_lli_month_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLliMonthTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups go in declaration order, lli_month first and lli_year last. A missing lli_month
      // stops the search at once, so the message names it even if lli_year is also absent.
      id = R.id.lli_month;
      WatchTextViewBold lliMonth = ViewBindings.findChildViewById(rootView, id);
      if (lliMonth == null) {
        break missingId;
      }

      id = R.id.lli_month_date_bg;
      View lliMonthDateBg = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthDateBg == null) {
        break missingId;
      }

      id = R.id.lli_month_graph_contain;
      RelativeLayout lliMonthGraphContain = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthGraphContain == null) {
        break missingId;
      }

      id = R.id.lli_month_line;
      LightLevelMonthGraphLine lliMonthLine = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthLine == null) {
        break missingId;
      }

      id = R.id.lli_month_title;
      View lliMonthTitle = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthTitle == null) {
        break missingId;
      }

      id = R.id.lli_year;
      WatchTextViewBold lliYear = ViewBindings.findChildViewById(rootView, id);
      if (lliYear == null) {
        break missingId;
      }

      // The RelativeLayout cast of the root happens only here, so a wrongly typed root shows up as
      // ClassCastException only once every child is found.
      return new LayoutLliMonthTitleBinding((RelativeLayout) rootView, lliMonth, lliMonthDateBg,
          lliMonthGraphContain, lliMonthLine, lliMonthTitle, lliYear);
    }
    // Each break lands here with id set to the failed lookup, and the resource name lookup turns
    // it into readable text for the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
