/*
 * Binds the border variant of a month graph cell from layout_lli_month_date_border. Beside the
 * root it exposes a LightLevelMonthBorderCenter, a FrameLayout graph container and a
 * LightLevelMonthGraphLine. bind looks them up in that order and constructs the holder only when
 * all three are present.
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
import jp.co.norvazo.cal.w770riiiver.view.LightLevelMonthBorderCenter;
import jp.co.norvazo.cal.w770riiiver.view.LightLevelMonthGraphLine;

public final class LayoutLliMonthDateBorderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Shares the lli_month_data id with LayoutLliMonthDateBinding but is typed as
   * LightLevelMonthBorderCenter here. This layout must declare that class under the id, or bind
   * throws ClassCastException.
   */
  @NonNull
  public final LightLevelMonthBorderCenter lliMonthData;

  @NonNull
  public final FrameLayout lliMonthGraphContain;

  @NonNull
  public final LightLevelMonthGraphLine lliMonthLine;

  private LayoutLliMonthDateBorderBinding(@NonNull RelativeLayout rootView,
      @NonNull LightLevelMonthBorderCenter lliMonthData,
      @NonNull FrameLayout lliMonthGraphContain, @NonNull LightLevelMonthGraphLine lliMonthLine) {
    this.rootView = rootView;
    this.lliMonthData = lliMonthData;
    this.lliMonthGraphContain = lliMonthGraphContain;
    this.lliMonthLine = lliMonthLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLliMonthDateBorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLliMonthDateBorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since the root is added through addView
    // after inflation.
    View root = inflater.inflate(R.layout.layout_lli_month_date_border, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLliMonthDateBorderBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set to that lookup's id. With lli_month_data
    // present and lli_month_graph_contain absent, the message names lli_month_graph_contain and
    // lli_month_line is never searched.
    missingId: {
      id = R.id.lli_month_data;
      LightLevelMonthBorderCenter lliMonthData = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthData == null) {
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

      return new LayoutLliMonthDateBorderBinding((RelativeLayout) rootView, lliMonthData,
          lliMonthGraphContain, lliMonthLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
