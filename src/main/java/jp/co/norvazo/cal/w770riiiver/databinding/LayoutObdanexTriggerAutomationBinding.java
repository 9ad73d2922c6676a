/*
 * Gives typed access to an automation trigger: a RelativeLayout root that doubles as the button,
 * plus one icon ImageView. inflate builds the tree and calls bind. bind takes the button from the
 * root by cast, with no id lookup, and then needs only the icon to succeed.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * Binding for layout_obdanex_trigger_automation. getRoot and obdanexAutomationBtn return the same
 * view.
 */
public final class LayoutObdanexTriggerAutomationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout obdanexAutomationBtn;

  @NonNull
  public final ImageView obdanexAutomationIcon;

  private LayoutObdanexTriggerAutomationBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout obdanexAutomationBtn, @NonNull ImageView obdanexAutomationIcon) {
    this.rootView = rootView;
    this.obdanexAutomationBtn = obdanexAutomationBtn;
    this.obdanexAutomationIcon = obdanexAutomationIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutObdanexTriggerAutomationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutObdanexTriggerAutomationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params during inflation. The root is added to it below and only
    // on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_obdanex_trigger_automation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutObdanexTriggerAutomationBinding bind(@NonNull View rootView) {
    // The root layout itself is the automation button frame.
    RelativeLayout obdanexAutomationBtn = (RelativeLayout) rootView;

    int id;
    // Only the icon is searched, so a missing-view error can name nothing but
    // obdanex_automation_icon. A wrong root type has already thrown ClassCastException at the cast
    // above.
    missingId: {
      id = R.id.obdanex_automation_icon;
      ImageView obdanexAutomationIcon = ViewBindings.findChildViewById(rootView, id);
      if (obdanexAutomationIcon == null) {
        break missingId;
      }

      // rootView and obdanexAutomationBtn are passed as the same object, so changes made through
      // either field affect one view.
      return new LayoutObdanexTriggerAutomationBinding((RelativeLayout) rootView,
          obdanexAutomationBtn, obdanexAutomationIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
