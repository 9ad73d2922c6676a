/*
 * Binds the activity_obdanex_piece_info layout to one object of final view fields. inflate creates
 * the view tree and passes its root to bind. bind looks up each required ID in a fixed order,
 * stops at the first that is absent and throws a NullPointerException naming it. Only when every
 * view is found is the root cast to FrameLayout and the object built.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * Binding for activity_obdanex_piece_info. All fourteen view fields are non-null. The FrameLayout
 * root is exposed only through getRoot.
 */
public final class ActivityObdanexPieceInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final TextView actionTitle;

  @NonNull
  public final TextView actionVersion;

  @NonNull
  public final TextView iiideaPermission;

  @NonNull
  public final TextView iiideaTitle;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final ImageButton obdanexHeaderBack;

  @NonNull
  public final ImageView serviceIcon;

  @NonNull
  public final TextView serviceTitle;

  @NonNull
  public final TextView serviceVersion;

  @NonNull
  public final WatchTextView smartNavigationTitle;

  @NonNull
  public final ImageView triggerIcon;

  @NonNull
  public final TextView triggerTitle;

  @NonNull
  public final TextView triggerVersion;

  /**
   * Private; bind is the only caller and passes views already checked for null, in this parameter
   * order.
   */
  private ActivityObdanexPieceInfoBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView actionIcon, @NonNull TextView actionTitle,
      @NonNull TextView actionVersion, @NonNull TextView iiideaPermission,
      @NonNull TextView iiideaTitle, @NonNull LinearLayout infoLayout,
      @NonNull ImageButton obdanexHeaderBack, @NonNull ImageView serviceIcon,
      @NonNull TextView serviceTitle, @NonNull TextView serviceVersion,
      @NonNull WatchTextView smartNavigationTitle, @NonNull ImageView triggerIcon,
      @NonNull TextView triggerTitle, @NonNull TextView triggerVersion) {
    this.rootView = rootView;
    this.actionIcon = actionIcon;
    this.actionTitle = actionTitle;
    this.actionVersion = actionVersion;
    this.iiideaPermission = iiideaPermission;
    this.iiideaTitle = iiideaTitle;
    this.infoLayout = infoLayout;
    this.obdanexHeaderBack = obdanexHeaderBack;
    this.serviceIcon = serviceIcon;
    this.serviceTitle = serviceTitle;
    this.serviceVersion = serviceVersion;
    this.smartNavigationTitle = smartNavigationTitle;
    this.triggerIcon = triggerIcon;
    this.triggerTitle = triggerTitle;
    this.triggerVersion = triggerVersion;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityObdanexPieceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root comes back detached, and its layout_ attributes are not turned into
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityObdanexPieceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false uses it only for layout parameters and returns the layout's own
    // root. With attachToParent true, parent must be non-null because addView is called on it, and
    // bind then runs on the already attached root.
    View root = inflater.inflate(R.layout.activity_obdanex_piece_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the notification-detail binding, the root is cast only in the final return, after every
   * lookup. A missing view is therefore reported before a wrong root type, and a root that is not
   * a FrameLayout fails with ClassCastException only once all views are found.
   */
  @NonNull
  public static ActivityObdanexPieceInfoBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up view ID so a missing one can be reported.
    int id;
    // Every break leaves this block with id still holding the ID that failed; a complete pass
    // returns from inside it instead.
    missingId: {
      // Each result goes into a typed local, so a view with the right ID but another class fails
      // there with ClassCastException, not with the missing-ID message.
      id = R.id.actionIcon;
      ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionIcon == null) {
        break missingId;
      }

      id = R.id.actionTitle;
      TextView actionTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionTitle == null) {
        break missingId;
      }

      id = R.id.actionVersion;
      TextView actionVersion = ViewBindings.findChildViewById(rootView, id);
      if (actionVersion == null) {
        break missingId;
      }

      id = R.id.iiideaPermission;
      TextView iiideaPermission = ViewBindings.findChildViewById(rootView, id);
      if (iiideaPermission == null) {
        break missingId;
      }

      id = R.id.iiideaTitle;
      TextView iiideaTitle = ViewBindings.findChildViewById(rootView, id);
      if (iiideaTitle == null) {
        break missingId;
      }

      id = R.id.infoLayout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      // obdanex_header_back and smart_navigation_title are IDs also used by the other bindings
      // shown. Here they are resolved only within this rootView.
      id = R.id.obdanex_header_back;
      ImageButton obdanexHeaderBack = ViewBindings.findChildViewById(rootView, id);
      if (obdanexHeaderBack == null) {
        break missingId;
      }

      id = R.id.serviceIcon;
      ImageView serviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (serviceIcon == null) {
        break missingId;
      }

      id = R.id.serviceTitle;
      TextView serviceTitle = ViewBindings.findChildViewById(rootView, id);
      if (serviceTitle == null) {
        break missingId;
      }

      id = R.id.serviceVersion;
      TextView serviceVersion = ViewBindings.findChildViewById(rootView, id);
      if (serviceVersion == null) {
        break missingId;
      }

      id = R.id.smart_navigation_title;
      WatchTextView smartNavigationTitle = ViewBindings.findChildViewById(rootView, id);
      if (smartNavigationTitle == null) {
        break missingId;
      }

      id = R.id.triggerIcon;
      ImageView triggerIcon = ViewBindings.findChildViewById(rootView, id);
      if (triggerIcon == null) {
        break missingId;
      }

      id = R.id.triggerTitle;
      TextView triggerTitle = ViewBindings.findChildViewById(rootView, id);
      if (triggerTitle == null) {
        break missingId;
      }

      id = R.id.triggerVersion;
      TextView triggerVersion = ViewBindings.findChildViewById(rootView, id);
      if (triggerVersion == null) {
        break missingId;
      }

      // Arguments follow the constructor's order; many share the TextView type, so a swapped pair
      // such as actionTitle and actionVersion would compile but bind the wrong views.
      return new ActivityObdanexPieceInfoBinding((FrameLayout) rootView, actionIcon, actionTitle,
          actionVersion, iiideaPermission, iiideaTitle, infoLayout, obdanexHeaderBack, serviceIcon,
          serviceTitle, serviceVersion, smartNavigationTitle, triggerIcon, triggerTitle,
          triggerVersion);
    }
    // For example, if serviceIcon is absent, the six earlier lookups and obdanex_header_back
    // succeed, the break leaves id at R.id.serviceIcon, and the message ends with id/serviceIcon.
    // triggerIcon and the rest are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
