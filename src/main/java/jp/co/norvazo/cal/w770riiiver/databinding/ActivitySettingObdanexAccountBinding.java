/*
 * Turns the activity_setting_obdanex_account layout into an object holding its views. Both inflate
 * overloads build the view tree and pass its root to bind. bind looks up the two required children
 * by id in a fixed order and stops at the first one that is absent, reporting it. Otherwise it
 * wraps the root and children in a new instance whose fields never change afterwards.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * Binds activity_setting_obdanex_account, whose root is a LinearLayout holding a divider and a
 * WebView.
 */
public final class ActivitySettingObdanexAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View viewDivider;

  @NonNull
  public final WebView webProfile;

  private ActivitySettingObdanexAccountBinding(@NonNull LinearLayout rootView,
      @NonNull View viewDivider, @NonNull WebView webProfile) {
    this.rootView = rootView;
    this.viewDivider = viewDivider;
    this.webProfile = webProfile;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingObdanexAccountBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingObdanexAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can create the root's layout
    // params from it, while attaching is left to the step below.
    View root = inflater.inflate(R.layout.activity_setting_obdanex_account, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingObdanexAccountBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      id = R.id.webProfile;
      WebView webProfile = ViewBindings.findChildViewById(rootView, id);
      if (webProfile == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivitySettingObdanexAccountBinding((LinearLayout) rootView, viewDivider,
          webProfile);
    }
    // id still holds the lookup that failed, and getResourceName turns it into the full
    // package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
