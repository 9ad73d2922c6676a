/*
 * Gives typed access to a row whose only required child is the iiidea_title TextView under a
 * RelativeLayout root. inflate builds the view tree and passes it to bind, which either returns a
 * binding with both references set or throws.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * Binding for layout_obdanex_setting_not_selected_item. It holds only the title, with no icon or
 * image views.
 */
public final class LayoutObdanexSettingNotSelectedItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView iiideaTitle;

  private LayoutObdanexSettingNotSelectedItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView iiideaTitle) {
    this.rootView = rootView;
    this.iiideaTitle = iiideaTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutObdanexSettingNotSelectedItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutObdanexSettingNotSelectedItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout params without receiving the view. The root is added below only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_obdanex_setting_not_selected_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutObdanexSettingNotSelectedItemBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its resource name.
    int id;
    missingId: {
      id = R.id.iiidea_title;
      TextView iiideaTitle = ViewBindings.findChildViewById(rootView, id);
      if (iiideaTitle == null) {
        break missingId;
      }

      return new LayoutObdanexSettingNotSelectedItemBinding((RelativeLayout) rootView, iiideaTitle);
    }
    // Only the title lookup can bring control here, so id always names iiidea_title in the
    // message. A root of another type fails earlier at the cast with ClassCastException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
