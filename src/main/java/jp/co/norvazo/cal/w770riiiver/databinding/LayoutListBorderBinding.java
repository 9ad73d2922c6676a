/*
 * Gives typed access to the root of layout_list_border, which has no id-bound children, so bind
 * only checks and casts the root.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.norvazo.cal.w770riiiver.R;

public final class LayoutListBorderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private LayoutListBorderBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListBorderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutListBorderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, because addView is called on it after the root
    // is inflated unattached.
    View root = inflater.inflate(R.layout.layout_list_border, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListBorderBinding bind(@NonNull View rootView) {
    // Even with the annotation, a null root is rejected here with a NullPointerException that
    // names the parameter. A root that is not a RelativeLayout then fails the cast with
    // ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutListBorderBinding((RelativeLayout) rootView);
  }
}
