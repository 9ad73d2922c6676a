/*
 * Wraps an inflated trigger-crown layout in a binding object whose fields give typed access to its
 * views. Callers either pass an existing RelativeLayout root to bind, or call one of the inflate
 * overloads, which build the view tree and then hand it to bind. bind looks up six views beneath
 * the root by id in a fixed order. It either returns a fully populated binding or throws on the
 * first id it cannot find, so no instance ever carries a null field. The root view itself serves
 * as both rootView and obdanexTriggerCrownBtn.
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
 * Holds typed references to the views of layout_obdanex_trigger_crown. They are all looked up once
 * in bind and never reassigned afterwards.
 */
public final class LayoutObdanexTriggerCrownBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView: bind casts the root a second time instead of searching for a child
   * with a button id.
   */
  @NonNull
  public final RelativeLayout obdanexTriggerCrownBtn;

  @NonNull
  public final ImageView obdanexTriggerCrownIcon;

  @NonNull
  public final CardView obdanexTriggerCrownIiidea;

  @NonNull
  public final LinearLayout obdanexTriggerCrownIiideaFrame;

  @NonNull
  public final ImageView obdanexTriggerCrownIiideaIcon;

  @NonNull
  public final ImageView obdanexTriggerCrownIiideaIconActivate;

  @NonNull
  public final TextView obdanexTriggerCrownIiideaTitle;

  /**
   * Private, so bind is the only place an instance is created, and only after every lookup has
   * succeeded.
   */
  private LayoutObdanexTriggerCrownBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout obdanexTriggerCrownBtn, @NonNull ImageView obdanexTriggerCrownIcon,
      @NonNull CardView obdanexTriggerCrownIiidea,
      @NonNull LinearLayout obdanexTriggerCrownIiideaFrame,
      @NonNull ImageView obdanexTriggerCrownIiideaIcon,
      @NonNull ImageView obdanexTriggerCrownIiideaIconActivate,
      @NonNull TextView obdanexTriggerCrownIiideaTitle) {
    this.rootView = rootView;
    this.obdanexTriggerCrownBtn = obdanexTriggerCrownBtn;
    this.obdanexTriggerCrownIcon = obdanexTriggerCrownIcon;
    this.obdanexTriggerCrownIiidea = obdanexTriggerCrownIiidea;
    this.obdanexTriggerCrownIiideaFrame = obdanexTriggerCrownIiideaFrame;
    this.obdanexTriggerCrownIiideaIcon = obdanexTriggerCrownIiideaIcon;
    this.obdanexTriggerCrownIiideaIconActivate = obdanexTriggerCrownIiideaIconActivate;
    this.obdanexTriggerCrownIiideaTitle = obdanexTriggerCrownIiideaTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutObdanexTriggerCrownBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to generate layout params from, so layout_*
    // attributes on the XML root are ignored until the caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutObdanexTriggerCrownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so parent only supplies layout params here. The explicit
    // addView below does the attaching, so parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.layout_obdanex_trigger_crown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutObdanexTriggerCrownBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast throws ClassCastException if the root is not a RelativeLayout, before any child
      // lookup runs.
      RelativeLayout obdanexTriggerCrownBtn = (RelativeLayout) rootView;

      // id is assigned before each lookup so that, after a break, it still holds the id that
      // failed. Lookups run alphabetically by id name, so when several views are missing only the
      // first in that order is reported.
      id = R.id.obdanex_trigger_crown_icon;
      ImageView obdanexTriggerCrownIcon = ViewBindings.findChildViewById(rootView, id);
      if (obdanexTriggerCrownIcon == null) {
        break missingId;
      }

      id = R.id.obdanex_trigger_crown_iiidea;
      CardView obdanexTriggerCrownIiidea = ViewBindings.findChildViewById(rootView, id);
      if (obdanexTriggerCrownIiidea == null) {
        break missingId;
      }

      id = R.id.obdanex_trigger_crown_iiidea_frame;
      LinearLayout obdanexTriggerCrownIiideaFrame = ViewBindings.findChildViewById(rootView, id);
      if (obdanexTriggerCrownIiideaFrame == null) {
        break missingId;
      }

      id = R.id.obdanex_trigger_crown_iiidea_icon;
      ImageView obdanexTriggerCrownIiideaIcon = ViewBindings.findChildViewById(rootView, id);
      if (obdanexTriggerCrownIiideaIcon == null) {
        break missingId;
      }

      id = R.id.obdanex_trigger_crown_iiidea_icon_activate;
      ImageView obdanexTriggerCrownIiideaIconActivate = ViewBindings.findChildViewById(rootView, id);
      if (obdanexTriggerCrownIiideaIconActivate == null) {
        break missingId;
      }

      id = R.id.obdanex_trigger_crown_iiidea_title;
      TextView obdanexTriggerCrownIiideaTitle = ViewBindings.findChildViewById(rootView, id);
      if (obdanexTriggerCrownIiideaTitle == null) {
        break missingId;
      }

      return new LayoutObdanexTriggerCrownBinding((RelativeLayout) rootView,
          obdanexTriggerCrownBtn, obdanexTriggerCrownIcon, obdanexTriggerCrownIiidea,
          obdanexTriggerCrownIiideaFrame, obdanexTriggerCrownIiideaIcon,
          obdanexTriggerCrownIiideaIconActivate, obdanexTriggerCrownIiideaTitle);
    }
    // getResourceName gives the form "package:id/entry", so a missing frame yields a message
    // ending in ":id/obdanex_trigger_crown_iiidea_frame".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
