/*
 * Binds the activity_obdanex_setting layout: inflate creates it and bind looks up its five
 * required views under the root in a fixed order. The first absent ID ends the search with a
 * NullPointerException naming it. If all five are present, the root is cast to FrameLayout and
 * stored with the views in an object whose fields never change.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * Binding for activity_obdanex_setting. It holds the two iiidea buttons, the header back button,
 * the title and the RecyclerView, all required and never null.
 */
public final class ActivityObdanexSettingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton iiideaBackIcon;

  @NonNull
  public final ImageButton iiideaSettingIcon;

  @NonNull
  public final RecyclerView mainRecyclerView;

  @NonNull
  public final ImageButton obdanexHeaderBack;

  @NonNull
  public final WatchTextView smartNavigationTitle;

  private ActivityObdanexSettingBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton iiideaBackIcon, @NonNull ImageButton iiideaSettingIcon,
      @NonNull RecyclerView mainRecyclerView, @NonNull ImageButton obdanexHeaderBack,
      @NonNull WatchTextView smartNavigationTitle) {
    this.rootView = rootView;
    this.iiideaBackIcon = iiideaBackIcon;
    this.iiideaSettingIcon = iiideaSettingIcon;
    this.mainRecyclerView = mainRecyclerView;
    this.obdanexHeaderBack = obdanexHeaderBack;
    this.smartNavigationTitle = smartNavigationTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityObdanexSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityObdanexSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's own root; parent, when given, only supplies layout
    // parameters, and addView below attaches the root only when asked.
    View root = inflater.inflate(R.layout.activity_obdanex_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityObdanexSettingBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up view ID so a missing one can be reported.
    int id;
    // A break leaves id set to the failed lookup. For example, if mainRecyclerView is missing,
    // both icon lookups succeed, id stays R.id.mainRecyclerView, and the header and title are
    // never looked up.
    missingId: {
      id = R.id.iiidea_back_icon;
      ImageButton iiideaBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (iiideaBackIcon == null) {
        break missingId;
      }

      id = R.id.iiidea_setting_icon;
      ImageButton iiideaSettingIcon = ViewBindings.findChildViewById(rootView, id);
      if (iiideaSettingIcon == null) {
        break missingId;
      }

      // The view with this ID must be the androidx RecyclerView or a subclass, or this assignment
      // throws ClassCastException instead of the missing-ID exception.
      id = R.id.mainRecyclerView;
      RecyclerView mainRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mainRecyclerView == null) {
        break missingId;
      }

      id = R.id.obdanex_header_back;
      ImageButton obdanexHeaderBack = ViewBindings.findChildViewById(rootView, id);
      if (obdanexHeaderBack == null) {
        break missingId;
      }

      id = R.id.smart_navigation_title;
      WatchTextView smartNavigationTitle = ViewBindings.findChildViewById(rootView, id);
      if (smartNavigationTitle == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups, so a missing view is reported before a root
      // of the wrong type.
      return new ActivityObdanexSettingBinding((FrameLayout) rootView, iiideaBackIcon,
          iiideaSettingIcon, mainRecyclerView, obdanexHeaderBack, smartNavigationTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
