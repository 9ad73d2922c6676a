/*
 * Gives typed access to a list row holding a RadioButton and a text label under a RelativeLayout
 * root. inflate produces the view tree, and bind resolves the two children by id. bind returns a
 * binding only when both are present, so holders can use the fields without null checks.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * Binding for layout_obdanex_single_list_not_selected_item. It uses the same radio button and text
 * ids as the selected variant, but has no info button or image views.
 */
public final class LayoutObdanexSingleListNotSelectedItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RadioButton iiideaRadioButton;

  @NonNull
  public final TextView itemImageText;

  private LayoutObdanexSingleListNotSelectedItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RadioButton iiideaRadioButton, @NonNull TextView itemImageText) {
    this.rootView = rootView;
    this.iiideaRadioButton = iiideaRadioButton;
    this.itemImageText = itemImageText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutObdanexSingleListNotSelectedItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutObdanexSingleListNotSelectedItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params but never lets the inflater attach. The explicit
    // addView below does that, and it needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_obdanex_single_list_not_selected_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutObdanexSingleListNotSelectedItemBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its resource name.
    int id;
    // The radio button is checked before the text, so a row missing both reports
    // iiidea_radio_button.
    missingId: {
      id = R.id.iiidea_radio_button;
      RadioButton iiideaRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (iiideaRadioButton == null) {
        break missingId;
      }

      id = R.id.item_image_text;
      TextView itemImageText = ViewBindings.findChildViewById(rootView, id);
      if (itemImageText == null) {
        break missingId;
      }

      // Casting the root means a top element other than RelativeLayout ends in ClassCastException,
      // not the missing-view message.
      return new LayoutObdanexSingleListNotSelectedItemBinding((RelativeLayout) rootView,
          iiideaRadioButton, itemImageText);
    }
    // id carries the last assignment made before the break, which is either the radio button id or
    // the text id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
