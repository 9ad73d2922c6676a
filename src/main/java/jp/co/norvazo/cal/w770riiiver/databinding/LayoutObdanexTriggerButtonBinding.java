/*
 * Gives typed access to a trigger button: a RelativeLayout root used as the button itself, its
 * icon, a CardView, a LinearLayout frame, two more images and a title TextView. inflate builds the
 * tree and calls bind. bind takes the button from the root by cast and then resolves the six
 * children by id in a fixed order. A binding is constructed only after every lookup has returned a
 * view, so each public field can be used without a null check.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * Binding for layout_obdanex_trigger_button with six required child views. getRoot and
 * obdanexTriggerButtonBtn are the same RelativeLayout.
 */
public final class LayoutObdanexTriggerButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout obdanexTriggerButtonBtn;

  @NonNull
  public final ImageView obdanexTriggerButtonIcon;

  @NonNull
  public final CardView obdanexTriggerButtonIiidea;

  @NonNull
  public final LinearLayout obdanexTriggerButtonIiideaFrame;

  @NonNull
  public final ImageView obdanexTriggerButtonIiideaIcon;

  @NonNull
  public final ImageView obdanexTriggerButtonIiideaIconActivate;

  @NonNull
  public final TextView obdanexTriggerButtonIiideaTitle;

  /**
   * Private, so the only way to get an instance is bind. rootView and obdanexTriggerButtonBtn
   * arrive as the same reference, and every field is final.
   */
  private LayoutObdanexTriggerButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout obdanexTriggerButtonBtn, @NonNull ImageView obdanexTriggerButtonIcon,
      @NonNull CardView obdanexTriggerButtonIiidea,
      @NonNull LinearLayout obdanexTriggerButtonIiideaFrame,
      @NonNull ImageView obdanexTriggerButtonIiideaIcon,
      @NonNull ImageView obdanexTriggerButtonIiideaIconActivate,
      @NonNull TextView obdanexTriggerButtonIiideaTitle) {
    this.rootView = rootView;
    this.obdanexTriggerButtonBtn = obdanexTriggerButtonBtn;
    this.obdanexTriggerButtonIcon = obdanexTriggerButtonIcon;
    this.obdanexTriggerButtonIiidea = obdanexTriggerButtonIiidea;
    this.obdanexTriggerButtonIiideaFrame = obdanexTriggerButtonIiideaFrame;
    this.obdanexTriggerButtonIiideaIcon = obdanexTriggerButtonIiideaIcon;
    this.obdanexTriggerButtonIiideaIconActivate = obdanexTriggerButtonIiideaIconActivate;
    this.obdanexTriggerButtonIiideaTitle = obdanexTriggerButtonIiideaTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutObdanexTriggerButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutObdanexTriggerButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind always receives the inflated root. parent just lends
    // layout params, and attaching is done below only when asked, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.layout_obdanex_trigger_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutObdanexTriggerButtonBinding bind(@NonNull View rootView) {
    // The root layout itself is the trigger button frame.
    RelativeLayout obdanexTriggerButtonBtn = (RelativeLayout) rootView;

    int id;
    // Lookup order is icon, card, frame, image icon, activate icon, title, and the first miss
    // wins. If the card and the title are both absent, id is R.id.obdanex_trigger_button_iiidea at
    // the break, and the last four ids are never searched.
    missingId: {
      id = R.id.obdanex_trigger_button_icon;
      ImageView obdanexTriggerButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (obdanexTriggerButtonIcon == null) {
        break missingId;
      }

      id = R.id.obdanex_trigger_button_iiidea;
      CardView obdanexTriggerButtonIiidea = ViewBindings.findChildViewById(rootView, id);
      if (obdanexTriggerButtonIiidea == null) {
        break missingId;
      }

      id = R.id.obdanex_trigger_button_iiidea_frame;
      LinearLayout obdanexTriggerButtonIiideaFrame = ViewBindings.findChildViewById(rootView, id);
      if (obdanexTriggerButtonIiideaFrame == null) {
        break missingId;
      }

      id = R.id.obdanex_trigger_button_iiidea_icon;
      ImageView obdanexTriggerButtonIiideaIcon = ViewBindings.findChildViewById(rootView, id);
      if (obdanexTriggerButtonIiideaIcon == null) {
        break missingId;
      }

      id = R.id.obdanex_trigger_button_iiidea_icon_activate;
      ImageView obdanexTriggerButtonIiideaIconActivate = ViewBindings.findChildViewById(rootView, id);
      if (obdanexTriggerButtonIiideaIconActivate == null) {
        break missingId;
      }

      id = R.id.obdanex_trigger_button_iiidea_title;
      TextView obdanexTriggerButtonIiideaTitle = ViewBindings.findChildViewById(rootView, id);
      if (obdanexTriggerButtonIiideaTitle == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView argument, so both RelativeLayout fields
      // hold the same view.
      return new LayoutObdanexTriggerButtonBinding((RelativeLayout) rootView,
          obdanexTriggerButtonBtn, obdanexTriggerButtonIcon, obdanexTriggerButtonIiidea,
          obdanexTriggerButtonIiideaFrame, obdanexTriggerButtonIiideaIcon,
          obdanexTriggerButtonIiideaIconActivate, obdanexTriggerButtonIiideaTitle);
    }
    // Only a break reaches this point, with id set to the lookup that failed. getResourceName
    // turns it into package:id/entry text, for example ending in
    // id/obdanex_trigger_button_iiidea_title when only the title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
