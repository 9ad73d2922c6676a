/*
 * Holds typed references to the views of R.layout.activity_alarm: a RelativeLayout root and eleven
 * required children. A caller gets an instance from inflate, which builds the tree from the layout
 * and passes it to bind, or from bind on a tree that already exists. bind looks up each child id
 * in a fixed order. If an id is not found, it throws a NullPointerException naming the first
 * missing one. The constructor is private and runs only after every lookup succeeds, so a returned
 * binding never holds a null field, and its references never change afterwards.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

public final class ActivityAlarmBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView alarmBg;

  @NonNull
  public final ImageButton alarmBtnSubmit;

  @NonNull
  public final RingAnimationImageView alarmLoading;

  @NonNull
  public final RelativeLayout alarmSetting;

  @NonNull
  public final ImageButton alarmSettingHistory;

  @NonNull
  public final ImageView alarmSettingHour;

  @NonNull
  public final ImageView alarmSettingMinute;

  @NonNull
  public final ImageView alarmSettingNone;

  @NonNull
  public final LinearLayout alarmSettingTime;

  @NonNull
  public final WatchTextView alarmSettingWeek;

  @NonNull
  public final ImageButton alarmSwitchSetting;

  /**
   * Private, with bind as its only caller; it stores the references without checking them, relying
   * on bind having already rejected every null.
   */
  private ActivityAlarmBinding(@NonNull RelativeLayout rootView, @NonNull ImageView alarmBg,
      @NonNull ImageButton alarmBtnSubmit, @NonNull RingAnimationImageView alarmLoading,
      @NonNull RelativeLayout alarmSetting, @NonNull ImageButton alarmSettingHistory,
      @NonNull ImageView alarmSettingHour, @NonNull ImageView alarmSettingMinute,
      @NonNull ImageView alarmSettingNone, @NonNull LinearLayout alarmSettingTime,
      @NonNull WatchTextView alarmSettingWeek, @NonNull ImageButton alarmSwitchSetting) {
    this.rootView = rootView;
    this.alarmBg = alarmBg;
    this.alarmBtnSubmit = alarmBtnSubmit;
    this.alarmLoading = alarmLoading;
    this.alarmSetting = alarmSetting;
    this.alarmSettingHistory = alarmSettingHistory;
    this.alarmSettingHour = alarmSettingHour;
    this.alarmSettingMinute = alarmSettingMinute;
    this.alarmSettingNone = alarmSettingNone;
    this.alarmSettingTime = alarmSettingTime;
    this.alarmSettingWeek = alarmSettingWeek;
    this.alarmSwitchSetting = alarmSwitchSetting;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own root, which bind needs,
    // rather than the parent; the parent, when given, only supplies layout params here.
    View root = inflater.inflate(R.layout.activity_alarm, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break out of the block it still holds the id that
    // failed.
    int id;
    // Each lookup breaks out of this labelled block on a null result; the block ends with a
    // return, so code after it runs only on a missing view.
    missingId: {
      id = R.id.alarm_bg;
      // The result is cast to the declared type on assignment, so a view with this id but an
      // unrelated class throws ClassCastException instead of yielding null.
      ImageView alarmBg = ViewBindings.findChildViewById(rootView, id);
      if (alarmBg == null) {
        break missingId;
      }

      id = R.id.alarm_btn_submit;
      ImageButton alarmBtnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (alarmBtnSubmit == null) {
        break missingId;
      }

      id = R.id.alarm_loading;
      RingAnimationImageView alarmLoading = ViewBindings.findChildViewById(rootView, id);
      if (alarmLoading == null) {
        break missingId;
      }

      id = R.id.alarm_setting;
      RelativeLayout alarmSetting = ViewBindings.findChildViewById(rootView, id);
      if (alarmSetting == null) {
        break missingId;
      }

      id = R.id.alarm_setting_history;
      ImageButton alarmSettingHistory = ViewBindings.findChildViewById(rootView, id);
      if (alarmSettingHistory == null) {
        break missingId;
      }

      id = R.id.alarm_setting_hour;
      ImageView alarmSettingHour = ViewBindings.findChildViewById(rootView, id);
      if (alarmSettingHour == null) {
        break missingId;
      }

      id = R.id.alarm_setting_minute;
      ImageView alarmSettingMinute = ViewBindings.findChildViewById(rootView, id);
      if (alarmSettingMinute == null) {
        break missingId;
      }

      id = R.id.alarm_setting_none;
      ImageView alarmSettingNone = ViewBindings.findChildViewById(rootView, id);
      if (alarmSettingNone == null) {
        break missingId;
      }

      id = R.id.alarm_setting_time;
      LinearLayout alarmSettingTime = ViewBindings.findChildViewById(rootView, id);
      if (alarmSettingTime == null) {
        break missingId;
      }

      id = R.id.alarm_setting_week;
      WatchTextView alarmSettingWeek = ViewBindings.findChildViewById(rootView, id);
      if (alarmSettingWeek == null) {
        break missingId;
      }

      id = R.id.alarm_switch_setting;
      ImageButton alarmSwitchSetting = ViewBindings.findChildViewById(rootView, id);
      if (alarmSwitchSetting == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the cast requires the layout's root to be a
      // RelativeLayout and throws ClassCastException otherwise.
      return new ActivityAlarmBinding((RelativeLayout) rootView, alarmBg, alarmBtnSubmit,
          alarmLoading, alarmSetting, alarmSettingHistory, alarmSettingHour, alarmSettingMinute,
          alarmSettingNone, alarmSettingTime, alarmSettingWeek, alarmSwitchSetting);
    }
    // Example: if alarm_setting is absent, the first three lookups pass, the fourth breaks with id
    // equal to R.id.alarm_setting, and the message names that resource; the ids after it are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
