/*
 * Binds the activity_opening layout to typed references for its two required views. inflate builds
 * the tree and passes the root to bind, which finds each view by id and throws with the resource
 * name of the first one absent. Otherwise it wraps the root, cast to RelativeLayout, together with
 * both views in a holder of final fields.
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
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;

public final class ActivityOpeningBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView openingRiiverInfo;

  @NonNull
  public final RingAnimationImageView splashRing;

  private ActivityOpeningBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView openingRiiverInfo, @NonNull RingAnimationImageView splashRing) {
    this.rootView = rootView;
    this.openingRiiverInfo = openingRiiverInfo;
    this.splashRing = splashRing;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOpeningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOpeningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_opening, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOpeningBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookup order fixes which id is reported: when both views are absent, only
    // opening_riiver_info appears in the message.
    missingId: {
      id = R.id.opening_riiver_info;
      ImageView openingRiiverInfo = ViewBindings.findChildViewById(rootView, id);
      if (openingRiiverInfo == null) {
        break missingId;
      }

      id = R.id.splash_ring;
      RingAnimationImageView splashRing = ViewBindings.findChildViewById(rootView, id);
      if (splashRing == null) {
        break missingId;
      }

      // The root cast happens only after both lookups succeed, so a non-RelativeLayout root passes
      // the id checks and then fails with ClassCastException.
      return new ActivityOpeningBinding((RelativeLayout) rootView, openingRiiverInfo, splashRing);
    }
    // Only a break reaches this point; the numeric id is turned into its resource name so the
    // message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
