/*
 * Gives typed access to a single-choice list row: a RelativeLayout root with an info button image,
 * a RadioButton, a text label, an item image and a LinearLayout around that image. The inflate
 * overloads build the tree and delegate to bind. bind checks each child in turn and constructs the
 * binding only when all five resolve.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * Binding for layout_obdanex_single_list_item with five required child views, all of which must be
 * found for bind to succeed.
 */
public final class LayoutObdanexSingleListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView iiideaInfoBtn;

  @NonNull
  public final RadioButton iiideaRadioButton;

  @NonNull
  public final TextView itemImageText;

  @NonNull
  public final ImageView itemImageView;

  @NonNull
  public final LinearLayout itemImageViewCorner;

  /**
   * Private so that bind, having checked each view, is the only source of instances. The fields
   * are final, so a binding keeps the same view references for its lifetime.
   */
  private LayoutObdanexSingleListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView iiideaInfoBtn, @NonNull RadioButton iiideaRadioButton,
      @NonNull TextView itemImageText, @NonNull ImageView itemImageView,
      @NonNull LinearLayout itemImageViewCorner) {
    this.rootView = rootView;
    this.iiideaInfoBtn = iiideaInfoBtn;
    this.iiideaRadioButton = iiideaRadioButton;
    this.itemImageText = itemImageText;
    this.itemImageView = itemImageView;
    this.itemImageViewCorner = itemImageViewCorner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutObdanexSingleListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutObdanexSingleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when non-null, only provides layout params. Attaching happens below through addView,
    // so attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.layout_obdanex_single_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutObdanexSingleListItemBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its resource name.
    int id;
    // Order matters only for the error: info button, radio button, text, image, corner. If the row
    // lacks the radio button and the image, id is R.id.iiidea_radio_button at the break, and the
    // later ids are never looked up.
    missingId: {
      id = R.id.iiidea_info_btn;
      ImageView iiideaInfoBtn = ViewBindings.findChildViewById(rootView, id);
      if (iiideaInfoBtn == null) {
        break missingId;
      }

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

      return new LayoutObdanexSingleListItemBinding((RelativeLayout) rootView, iiideaInfoBtn,
          iiideaRadioButton, itemImageText, itemImageView, itemImageViewCorner);
    }
    // getResourceName returns the id in package:type/entry form, so the message ends with id/
    // followed by the entry name of the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
