/*
 * Binds the smart navigation bar layout: a RelativeLayout root holding two ImageButtons and a
 * WatchTextView title. inflate produces the root and hands it to bind. bind finds the three
 * children by id and either returns the binding or throws NullPointerException with the name of
 * the first id it could not resolve.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

public final class LayoutSmartNavigationBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton iiideaSettingIcon;

  @NonNull
  public final ImageButton smartNavigationBack;

  /**
   * Declared with the WatchTextView type, so bind's assignment casts to it, and a view of any
   * other class under smart_navigation_title throws ClassCastException.
   */
  @NonNull
  public final WatchTextView smartNavigationTitle;

  private LayoutSmartNavigationBarBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton iiideaSettingIcon, @NonNull ImageButton smartNavigationBack,
      @NonNull WatchTextView smartNavigationTitle) {
    this.rootView = rootView;
    this.iiideaSettingIcon = iiideaSettingIcon;
    this.smartNavigationBack = smartNavigationBack;
    this.smartNavigationTitle = smartNavigationTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSmartNavigationBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSmartNavigationBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches via addView only on request, which requires parent to be
    // non-null in that case.
    View root = inflater.inflate(R.layout.layout_smart_navigation_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSmartNavigationBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked in alphabetical id order, with iiidea_setting_icon first. If this icon is missing,
      // any later missing views are left out of the error message.
      id = R.id.iiidea_setting_icon;
      ImageButton iiideaSettingIcon = ViewBindings.findChildViewById(rootView, id);
      if (iiideaSettingIcon == null) {
        break missingId;
      }

      id = R.id.smart_navigation_back;
      ImageButton smartNavigationBack = ViewBindings.findChildViewById(rootView, id);
      if (smartNavigationBack == null) {
        break missingId;
      }

      id = R.id.smart_navigation_title;
      WatchTextView smartNavigationTitle = ViewBindings.findChildViewById(rootView, id);
      if (smartNavigationTitle == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout's top element is not a
      // RelativeLayout, even when all three children were found.
      return new LayoutSmartNavigationBarBinding((RelativeLayout) rootView, iiideaSettingIcon,
          smartNavigationBack, smartNavigationTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
