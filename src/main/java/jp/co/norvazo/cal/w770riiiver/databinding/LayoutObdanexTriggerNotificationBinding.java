/*
 * Binds layout_obdanex_trigger_notification, whose root RelativeLayout doubles as the button field
 * and must contain an ImageView with id obdanex_notification_icon. inflate builds the tree and
 * hands it to bind. bind performs the single child lookup and either returns the binding or throws
 * NullPointerException naming the missing id.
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
 * Typed references to layout_obdanex_trigger_notification. obdanexNotificationBtn and the root are
 * the same view object.
 */
public final class LayoutObdanexTriggerNotificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout obdanexNotificationBtn;

  @NonNull
  public final ImageView obdanexNotificationIcon;

  private LayoutObdanexTriggerNotificationBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout obdanexNotificationBtn, @NonNull ImageView obdanexNotificationIcon) {
    this.rootView = rootView;
    this.obdanexNotificationBtn = obdanexNotificationBtn;
    this.obdanexNotificationIcon = obdanexNotificationIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutObdanexTriggerNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller decides where the returned
    // root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutObdanexTriggerNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. Attaching happens through addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_obdanex_trigger_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutObdanexTriggerNotificationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      RelativeLayout obdanexNotificationBtn = (RelativeLayout) rootView;

      id = R.id.obdanex_notification_icon;
      // The lookup searches the views beneath rootView, and its generic result is cast to
      // ImageView on assignment, so a view with this id but of another class throws
      // ClassCastException.
      ImageView obdanexNotificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (obdanexNotificationIcon == null) {
        break missingId;
      }

      return new LayoutObdanexTriggerNotificationBinding((RelativeLayout) rootView,
          obdanexNotificationBtn, obdanexNotificationIcon);
    }
    // The icon is the only lookup, so id always names obdanex_notification_icon when this message
    // is reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
