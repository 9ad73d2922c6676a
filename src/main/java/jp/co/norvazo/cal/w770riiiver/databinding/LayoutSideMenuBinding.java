/*
 * Gives typed access to the side menu's eleven child views beneath a RelativeLayout root: eight
 * ImageButtons, sideMenuIn as a LinearLayout, and two plain Views, center and sideMenuOut. The
 * inflate overloads build the layout and pass its root to bind. bind resolves every id in turn and
 * constructs the binding only after all eleven are found; otherwise it throws NullPointerException
 * naming the first missing one. Unlike the trigger bindings, the root is exposed only through
 * getRoot, not under a second field.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

public final class LayoutSideMenuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed only as View, so bind accepts any view class for this id, and callers get no
   * widget-specific methods without their own cast.
   */
  @NonNull
  public final View center;

  @NonNull
  public final ImageButton sideAlarm;

  @NonNull
  public final ImageButton sideCancel;

  @NonNull
  public final ImageButton sideHelp;

  @NonNull
  public final ImageButton sideHome;

  @NonNull
  public final ImageButton sideLightLevel;

  @NonNull
  public final ImageButton sideLocaltime;

  @NonNull
  public final LinearLayout sideMenuIn;

  /**
   * Like center, accepts any view class under side_menu_out.
   */
  @NonNull
  public final View sideMenuOut;

  @NonNull
  public final ImageButton sideNotification;

  @NonNull
  public final ImageButton sideSetting;

  /**
   * Stores all twelve arguments unchanged. Code outside the class cannot reach this constructor
   * and goes through bind instead.
   */
  private LayoutSideMenuBinding(@NonNull RelativeLayout rootView, @NonNull View center,
      @NonNull ImageButton sideAlarm, @NonNull ImageButton sideCancel,
      @NonNull ImageButton sideHelp, @NonNull ImageButton sideHome,
      @NonNull ImageButton sideLightLevel, @NonNull ImageButton sideLocaltime,
      @NonNull LinearLayout sideMenuIn, @NonNull View sideMenuOut,
      @NonNull ImageButton sideNotification, @NonNull ImageButton sideSetting) {
    this.rootView = rootView;
    this.center = center;
    this.sideAlarm = sideAlarm;
    this.sideCancel = sideCancel;
    this.sideHelp = sideHelp;
    this.sideHome = sideHome;
    this.sideLightLevel = sideLightLevel;
    this.sideLocaltime = sideLocaltime;
    this.sideMenuIn = sideMenuIn;
    this.sideMenuOut = sideMenuOut;
    this.sideNotification = sideNotification;
    this.sideSetting = sideSetting;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSideMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSideMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached, with parent used only for layout params. Attachment
    // happens through addView when requested, so a true flag with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_side_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSideMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each id is stored before its lookup so the code after the block can report which one
      // failed. The labelled break skips the remaining lookups and the return.
      id = R.id.center;
      View center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.side_alarm;
      ImageButton sideAlarm = ViewBindings.findChildViewById(rootView, id);
      if (sideAlarm == null) {
        break missingId;
      }

      id = R.id.side_cancel;
      ImageButton sideCancel = ViewBindings.findChildViewById(rootView, id);
      if (sideCancel == null) {
        break missingId;
      }

      // Lookups run alphabetically by id name. If side_help and side_setting were both absent, the
      // message would name only side_help, because the break at the first failure ends the search.
      id = R.id.side_help;
      ImageButton sideHelp = ViewBindings.findChildViewById(rootView, id);
      if (sideHelp == null) {
        break missingId;
      }

      id = R.id.side_home;
      ImageButton sideHome = ViewBindings.findChildViewById(rootView, id);
      if (sideHome == null) {
        break missingId;
      }

      id = R.id.side_light_level;
      ImageButton sideLightLevel = ViewBindings.findChildViewById(rootView, id);
      if (sideLightLevel == null) {
        break missingId;
      }

      id = R.id.side_localtime;
      ImageButton sideLocaltime = ViewBindings.findChildViewById(rootView, id);
      if (sideLocaltime == null) {
        break missingId;
      }

      id = R.id.side_menu_in;
      LinearLayout sideMenuIn = ViewBindings.findChildViewById(rootView, id);
      if (sideMenuIn == null) {
        break missingId;
      }

      id = R.id.side_menu_out;
      View sideMenuOut = ViewBindings.findChildViewById(rootView, id);
      if (sideMenuOut == null) {
        break missingId;
      }

      id = R.id.side_notification;
      ImageButton sideNotification = ViewBindings.findChildViewById(rootView, id);
      if (sideNotification == null) {
        break missingId;
      }

      id = R.id.side_setting;
      ImageButton sideSetting = ViewBindings.findChildViewById(rootView, id);
      if (sideSetting == null) {
        break missingId;
      }

      return new LayoutSideMenuBinding((RelativeLayout) rootView, center, sideAlarm, sideCancel,
          sideHelp, sideHome, sideLightLevel, sideLocaltime, sideMenuIn, sideMenuOut,
          sideNotification, sideSetting);
    }
    // Reached only through a break, so id holds the lookup that failed. getResourceName turns it
    // into a full name, which in the example above ends in :id/side_help.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
