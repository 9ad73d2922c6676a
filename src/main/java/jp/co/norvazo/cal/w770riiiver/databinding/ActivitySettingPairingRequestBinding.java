/*
 * Makes a typed binding for activity_setting_pairing_request, whose children are a
 * RingAnimationImageView, an ImageView, a ScanAnimation and a Button. The flow is inflate, then
 * bind, then the private constructor. bind checks the four children in declaration order and
 * builds an instance only once every one is found. A missing child is reported by name through a
 * NullPointerException, and a root that is not a RelativeLayout fails the cast instead.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;
import jp.co.norvazo.cal.w770riiiver.view.ScanAnimation;

public final class ActivitySettingPairingRequestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each field is assigned once in the constructor from bind's lookups and refers to a view inside
   * the tree that getRoot returns.
   */
  @NonNull
  public final RingAnimationImageView pairingRequestRingAnimation;

  @NonNull
  public final ImageView pairingRequestWatchImage;

  @NonNull
  public final ScanAnimation scanAnim;

  @NonNull
  public final Button settingPairingFailedBtn;

  private ActivitySettingPairingRequestBinding(@NonNull RelativeLayout rootView,
      @NonNull RingAnimationImageView pairingRequestRingAnimation,
      @NonNull ImageView pairingRequestWatchImage, @NonNull ScanAnimation scanAnim,
      @NonNull Button settingPairingFailedBtn) {
    this.rootView = rootView;
    this.pairingRequestRingAnimation = pairingRequestRingAnimation;
    this.pairingRequestWatchImage = pairingRequestWatchImage;
    this.scanAnim = scanAnim;
    this.settingPairingFailedBtn = settingPairingFailedBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingPairingRequestBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingPairingRequestBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so the inflater uses the parent only for
    // the root's layout params; attaching happens below, and only when asked.
    View root = inflater.inflate(R.layout.activity_setting_pairing_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingPairingRequestBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing view can be named in the exception.
    int id;
    // Lookups run in field order, so when several children are missing the report names the
    // earliest, for example pairing_request_ring_animation over scan_anim.
    missingId: {
      id = R.id.pairing_request_ring_animation;
      RingAnimationImageView pairingRequestRingAnimation = ViewBindings.findChildViewById(rootView, id);
      if (pairingRequestRingAnimation == null) {
        break missingId;
      }

      id = R.id.pairing_request_watch_image;
      ImageView pairingRequestWatchImage = ViewBindings.findChildViewById(rootView, id);
      if (pairingRequestWatchImage == null) {
        break missingId;
      }

      id = R.id.scan_anim;
      ScanAnimation scanAnim = ViewBindings.findChildViewById(rootView, id);
      if (scanAnim == null) {
        break missingId;
      }

      id = R.id.setting_pairing_failed_btn;
      Button settingPairingFailedBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingPairingFailedBtn == null) {
        break missingId;
      }

      return new ActivitySettingPairingRequestBinding((RelativeLayout) rootView,
          pairingRequestRingAnimation, pairingRequestWatchImage, scanAnim, settingPairingFailedBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the missing id's resource name, in the package:type/entry
    // form that getResourceName returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
