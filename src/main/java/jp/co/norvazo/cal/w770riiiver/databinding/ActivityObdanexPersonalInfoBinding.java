/*
 * Binds the activity_obdanex_personal_info layout. inflate builds its view tree and hands the root
 * to bind, which requires a single child with ID webPersonalInfo. If that child is absent, bind
 * throws a NullPointerException naming the ID. Otherwise it returns an object holding the root and
 * that child.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * Binding for activity_obdanex_personal_info, holding its one required child view. The root must
 * be a LinearLayout, or the cast in bind throws ClassCastException.
 */
public final class ActivityObdanexPersonalInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout webPersonalInfo;

  private ActivityObdanexPersonalInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout webPersonalInfo) {
    this.rootView = rootView;
    this.webPersonalInfo = webPersonalInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityObdanexPersonalInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityObdanexPersonalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's own root; addView below attaches it only on request,
    // and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_obdanex_personal_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityObdanexPersonalInfoBinding bind(@NonNull View rootView) {
    int id = R.id.webPersonalInfo;
    LinearLayout webPersonalInfo = ViewBindings.findChildViewById(rootView, id);
    // Checked before the root is cast, so a layout missing webPersonalInfo reports the missing ID
    // even when its root is not a LinearLayout.
    if (webPersonalInfo == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ActivityObdanexPersonalInfoBinding((LinearLayout) rootView, webPersonalInfo);
  }
}
