/*
 * Binds the activity_setting_pairing_information layout, giving callers direct final references to
 * five WatchTextView children under a RelativeLayout root. inflate builds the view tree and hands
 * its root to bind. bind fetches the children one by one in the order device1, device2, device3,
 * text2, text3, then passes them all to the private constructor. The first child not found stops
 * the sequence and is named in a NullPointerException, so no partly filled instance is returned.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

public final class ActivitySettingPairingInformationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WatchTextView pairingDevice1;

  @NonNull
  public final WatchTextView pairingDevice2;

  @NonNull
  public final WatchTextView pairingDevice3;

  @NonNull
  public final WatchTextView pairingText2;

  @NonNull
  public final WatchTextView pairingText3;

  /**
   * Private, so bind is the only way to get an instance, which keeps every field non-null.
   */
  private ActivitySettingPairingInformationBinding(@NonNull RelativeLayout rootView,
      @NonNull WatchTextView pairingDevice1, @NonNull WatchTextView pairingDevice2,
      @NonNull WatchTextView pairingDevice3, @NonNull WatchTextView pairingText2,
      @NonNull WatchTextView pairingText3) {
    this.rootView = rootView;
    this.pairingDevice1 = pairingDevice1;
    this.pairingDevice2 = pairingDevice2;
    this.pairingDevice3 = pairingDevice3;
    this.pairingText2 = pairingText2;
    this.pairingText3 = pairingText3;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingPairingInformationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingPairingInformationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater resolve the root's layout
    // params while the attach decision stays with attachToParent; true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_setting_pairing_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingPairingInformationBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing view can be named in the exception.
    int id;
    // Example: if pairing_text2 is absent, the three device lookups succeed, id becomes
    // R.id.pairing_text2, and the break skips the constructor. The message then names
    // pairing_text2 even if pairing_text3 is missing too.
    missingId: {
      id = R.id.pairing_device1;
      WatchTextView pairingDevice1 = ViewBindings.findChildViewById(rootView, id);
      if (pairingDevice1 == null) {
        break missingId;
      }

      id = R.id.pairing_device2;
      WatchTextView pairingDevice2 = ViewBindings.findChildViewById(rootView, id);
      if (pairingDevice2 == null) {
        break missingId;
      }

      id = R.id.pairing_device3;
      WatchTextView pairingDevice3 = ViewBindings.findChildViewById(rootView, id);
      if (pairingDevice3 == null) {
        break missingId;
      }

      id = R.id.pairing_text2;
      WatchTextView pairingText2 = ViewBindings.findChildViewById(rootView, id);
      if (pairingText2 == null) {
        break missingId;
      }

      id = R.id.pairing_text3;
      WatchTextView pairingText3 = ViewBindings.findChildViewById(rootView, id);
      if (pairingText3 == null) {
        break missingId;
      }

      return new ActivitySettingPairingInformationBinding((RelativeLayout) rootView, pairingDevice1,
          pairingDevice2, pairingDevice3, pairingText2, pairingText3);
    }
    // Reached only through a break, so getResourceName always receives the id of a child that
    // could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
