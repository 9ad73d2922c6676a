/*
 * Gives typed access to a setting item row: a RelativeLayout root holding a delete icon, a title
 * TextView, an item image and a LinearLayout around that image. The inflate overloads build the
 * view tree and hand it to bind. bind resolves the four children in a fixed order and creates the
 * binding in one constructor call, so no caller ever sees a partly filled instance.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * Typed references to the four required views of layout_obdanex_setting_item. A binding is
 * returned only when all of them are found.
 */
public final class LayoutObdanexSettingItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView iiideaDeleteIcon;

  @NonNull
  public final TextView iiideaTitle;

  @NonNull
  public final ImageView itemImageView;

  @NonNull
  public final LinearLayout itemImageViewCorner;

  /**
   * Private, so instances come only from bind, after each child lookup has returned a non-null
   * view.
   */
  private LayoutObdanexSettingItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView iiideaDeleteIcon, @NonNull TextView iiideaTitle,
      @NonNull ImageView itemImageView, @NonNull LinearLayout itemImageViewCorner) {
    this.rootView = rootView;
    this.iiideaDeleteIcon = iiideaDeleteIcon;
    this.iiideaTitle = iiideaTitle;
    this.itemImageView = itemImageView;
    this.itemImageViewCorner = itemImageViewCorner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutObdanexSettingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutObdanexSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; the root is attached separately below
    // and only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_obdanex_setting_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutObdanexSettingItemBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its resource name.
    int id;
    // Lookups run as delete icon, title, image, corner, and the first miss wins. With both the
    // title and the corner absent, id is R.id.iiidea_title when the break happens, and the corner
    // is never searched.
    missingId: {
      id = R.id.iiidea_delete_icon;
      ImageView iiideaDeleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (iiideaDeleteIcon == null) {
        break missingId;
      }

      id = R.id.iiidea_title;
      TextView iiideaTitle = ViewBindings.findChildViewById(rootView, id);
      if (iiideaTitle == null) {
        break missingId;
      }

      id = R.id.item_image_view;
      ImageView itemImageView = ViewBindings.findChildViewById(rootView, id);
      if (itemImageView == null) {
        break missingId;
      }

      id = R.id.item_image_view_corner;
      LinearLayout itemImageViewCorner = ViewBindings.findChildViewById(rootView, id);
      if (itemImageViewCorner == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a layout whose top element is not a RelativeLayout
      // fails here with ClassCastException instead of the missing-view error.
      return new LayoutObdanexSettingItemBinding((RelativeLayout) rootView, iiideaDeleteIcon,
          iiideaTitle, itemImageView, itemImageViewCorner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
