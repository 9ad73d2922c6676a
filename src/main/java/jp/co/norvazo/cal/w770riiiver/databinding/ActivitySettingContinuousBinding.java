/*
 * Binds the continuous-setting layout: a loading ring, an OK button, a custom time picker and a
 * title text, plus the root exposed again as parent. inflate creates the tree and passes its root
 * to bind. bind looks up the four child ids in order and throws on the first one that is missing,
 * naming its resource.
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
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;
import jp.co.norvazo.cal.w770riiiver.view.SettingContinuousTimePicker;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

public final class ActivitySettingContinuousBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RingAnimationImageView continuousLoading;

  @NonNull
  public final Button continuousOk;

  @NonNull
  public final SettingContinuousTimePicker continuousPickerPtn;

  /**
   * This refers to the same RelativeLayout as rootView, because bind fills both from the bound
   * root.
   */
  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final WatchTextView settingAudioTitle;

  private ActivitySettingContinuousBinding(@NonNull RelativeLayout rootView,
      @NonNull RingAnimationImageView continuousLoading, @NonNull Button continuousOk,
      @NonNull SettingContinuousTimePicker continuousPickerPtn, @NonNull RelativeLayout parent,
      @NonNull WatchTextView settingAudioTitle) {
    this.rootView = rootView;
    this.continuousLoading = continuousLoading;
    this.continuousOk = continuousOk;
    this.continuousPickerPtn = continuousPickerPtn;
    this.parent = parent;
    this.settingAudioTitle = settingAudioTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingContinuousBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingContinuousBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added afterwards, so the view passed to bind is the layout root.
    // parent must be non-null when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.activity_setting_continuous, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingContinuousBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the last lookup attempted, so a break leaves it on the view that was not found.
    missingId: {
      id = R.id.continuous_loading;
      RingAnimationImageView continuousLoading = ViewBindings.findChildViewById(rootView, id);
      if (continuousLoading == null) {
        break missingId;
      }

      id = R.id.continuous_ok;
      Button continuousOk = ViewBindings.findChildViewById(rootView, id);
      if (continuousOk == null) {
        break missingId;
      }

      id = R.id.continuous_picker_ptn;
      SettingContinuousTimePicker continuousPickerPtn = ViewBindings.findChildViewById(rootView, id);
      if (continuousPickerPtn == null) {
        break missingId;
      }

      // The root is taken by cast rather than searched for, because the child lookups match only
      // descendants. No null check is needed here, and id is left unchanged, so a later miss still
      // reports its own id.
      RelativeLayout parent = (RelativeLayout) rootView;

      id = R.id.setting_audio_title;
      WatchTextView settingAudioTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingAudioTitle == null) {
        break missingId;
      }

      // The cast to RelativeLayout is repeated for rootView, so both fields hold the same object.
      // A root of another class throws ClassCastException at the earlier cast on parent.
      return new ActivitySettingContinuousBinding((RelativeLayout) rootView, continuousLoading,
          continuousOk, continuousPickerPtn, parent, settingAudioTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
