/*
 * Builds a holder for the activity_setting_pairing layout that exposes a WatchTextView and a
 * Button as final fields. The path is inflate, then bind, then the private constructor. bind looks
 * up both children and constructs only once both are found, while a missing one ends in an
 * exception naming its id.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

public final class ActivitySettingPairingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WatchTextView pairingDeleteTxt;

  @NonNull
  public final Button settingPairingOkBtn;

  private ActivitySettingPairingBinding(@NonNull RelativeLayout rootView,
      @NonNull WatchTextView pairingDeleteTxt, @NonNull Button settingPairingOkBtn) {
    this.rootView = rootView;
    this.pairingDeleteTxt = pairingDeleteTxt;
    this.settingPairingOkBtn = settingPairingOkBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingPairingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have nothing to build params against and
    // nothing is attached, so the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_setting_pairing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingPairingBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing view can be named in the exception.
    int id;
    // Each step sets id before searching, so leaving this labelled block early keeps id on the
    // child that failed; if both are absent, pairing_delete_txt is named because it is tried
    // first.
    missingId: {
      id = R.id.pairing_delete_txt;
      WatchTextView pairingDeleteTxt = ViewBindings.findChildViewById(rootView, id);
      if (pairingDeleteTxt == null) {
        break missingId;
      }

      id = R.id.setting_pairing_ok_btn;
      Button settingPairingOkBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingPairingOkBtn == null) {
        break missingId;
      }

      // The layout's root has to be a RelativeLayout; any other type throws ClassCastException on
      // this cast.
      return new ActivitySettingPairingBinding((RelativeLayout) rootView, pairingDeleteTxt,
          settingPairingOkBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
