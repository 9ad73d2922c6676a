/*
 * Wraps the layout_divider layout, whose root is itself an ImageView with no children bound. bind
 * needs no id lookups: it rejects a null view and casts the given view to ImageView, so any other
 * view type throws ClassCastException.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.co.norvazo.cal.w770riiiver.R;

public final class LayoutDividerBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private LayoutDividerBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDividerBinding bind(@NonNull View rootView) {
    // This check runs even though the parameter is marked @NonNull, because that annotation is not
    // enforced at run time; the message names the argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutDividerBinding((ImageView) rootView);
  }
}
