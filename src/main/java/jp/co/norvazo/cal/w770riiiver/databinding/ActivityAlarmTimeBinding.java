/*
 * Holds typed references to the views of R.layout.activity_alarm_time: a RelativeLayout root and
 * twenty-five required children. The children include an AlarmPicker, several image views and
 * frame layouts, and seven View and seven ImageButton fields named per weekday. inflate builds the
 * tree and hands it to bind; bind can also wrap a tree created elsewhere. bind searches every id
 * in a fixed order and throws a NullPointerException naming the first id not found, so a returned
 * binding never has a null field. All references are final and set once, in the private
 * constructor.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.AlarmPicker;

public final class ActivityAlarmTimeBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind's cast guarantees it is a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton alarmBtnSet;

  /**
   * Typed as plain View, like the seven view* fields, so any view class carrying this id satisfies
   * the lookup.
   */
  @NonNull
  public final View alarmCenter;

  @NonNull
  public final ImageView alarmImgColon;

  @NonNull
  public final AlarmPicker alarmPicker;

  @NonNull
  public final LinearLayout alarmSelected;

  @NonNull
  public final FrameLayout alarmSelectedFrameHour;

  @NonNull
  public final FrameLayout alarmSelectedFrameMinute;

  @NonNull
  public final ImageView alarmSelectedHour;

  @NonNull
  public final ImageView alarmSelectedHourBg;

  @NonNull
  public final ImageView alarmSelectedMinute;

  @NonNull
  public final ImageView alarmSelectedMinuteBg;

  /**
   * The seven view* fields and the seven week* fields are each declared in alphabetical order of
   * the day abbreviation (Fri, Mon, Sat, Sun, Thu, Tue, Wed), not calendar order, and bind and the
   * constructor use the same order.
   */
  @NonNull
  public final View viewFri;

  @NonNull
  public final View viewMon;

  @NonNull
  public final View viewSat;

  @NonNull
  public final View viewSun;

  @NonNull
  public final View viewThu;

  @NonNull
  public final View viewTue;

  @NonNull
  public final View viewWed;

  @NonNull
  public final ImageButton weekFri;

  @NonNull
  public final ImageButton weekMon;

  @NonNull
  public final ImageButton weekSat;

  @NonNull
  public final ImageButton weekSun;

  @NonNull
  public final ImageButton weekThu;

  @NonNull
  public final ImageButton weekTue;

  @NonNull
  public final ImageButton weekWed;

  /**
   * Private, with bind as its only caller. Fourteen adjacent parameters share the types View and
   * ImageButton, so a swapped argument in the call from bind would still compile and would store
   * one weekday's view in another's field; keep the parameter list and the call in the same order.
   */
  private ActivityAlarmTimeBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton alarmBtnSet, @NonNull View alarmCenter,
      @NonNull ImageView alarmImgColon, @NonNull AlarmPicker alarmPicker,
      @NonNull LinearLayout alarmSelected, @NonNull FrameLayout alarmSelectedFrameHour,
      @NonNull FrameLayout alarmSelectedFrameMinute, @NonNull ImageView alarmSelectedHour,
      @NonNull ImageView alarmSelectedHourBg, @NonNull ImageView alarmSelectedMinute,
      @NonNull ImageView alarmSelectedMinuteBg, @NonNull View viewFri, @NonNull View viewMon,
      @NonNull View viewSat, @NonNull View viewSun, @NonNull View viewThu, @NonNull View viewTue,
      @NonNull View viewWed, @NonNull ImageButton weekFri, @NonNull ImageButton weekMon,
      @NonNull ImageButton weekSat, @NonNull ImageButton weekSun, @NonNull ImageButton weekThu,
      @NonNull ImageButton weekTue, @NonNull ImageButton weekWed) {
    this.rootView = rootView;
    this.alarmBtnSet = alarmBtnSet;
    this.alarmCenter = alarmCenter;
    this.alarmImgColon = alarmImgColon;
    this.alarmPicker = alarmPicker;
    this.alarmSelected = alarmSelected;
    this.alarmSelectedFrameHour = alarmSelectedFrameHour;
    this.alarmSelectedFrameMinute = alarmSelectedFrameMinute;
    this.alarmSelectedHour = alarmSelectedHour;
    this.alarmSelectedHourBg = alarmSelectedHourBg;
    this.alarmSelectedMinute = alarmSelectedMinute;
    this.alarmSelectedMinuteBg = alarmSelectedMinuteBg;
    this.viewFri = viewFri;
    this.viewMon = viewMon;
    this.viewSat = viewSat;
    this.viewSun = viewSun;
    this.viewThu = viewThu;
    this.viewTue = viewTue;
    this.viewWed = viewWed;
    this.weekFri = weekFri;
    this.weekMon = weekMon;
    this.weekSat = weekSat;
    this.weekSun = weekSun;
    this.weekThu = weekThu;
    this.weekTue = weekTue;
    this.weekWed = weekWed;
  }

  /**
   * Narrows ViewBinding's View return type to RelativeLayout, which the cast in bind makes valid.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's root, which bind needs, rather
    // than the parent.
    View root = inflater.inflate(R.layout.activity_alarm_time, parent, false);
    // attachToParent true requires parent to be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmTimeBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so after a break it holds the id that was not found,
    // for the error message below.
    int id;
    // Any null lookup breaks out of this labelled block; the block ends in a return, so the code
    // after it runs only on failure.
    missingId: {
      id = R.id.alarm_btn_set;
      ImageButton alarmBtnSet = ViewBindings.findChildViewById(rootView, id);
      if (alarmBtnSet == null) {
        break missingId;
      }

      id = R.id.alarm_center;
      // Assigned to View, so this lookup fails only when the id is absent, never because of the
      // view's class.
      View alarmCenter = ViewBindings.findChildViewById(rootView, id);
      if (alarmCenter == null) {
        break missingId;
      }

      id = R.id.alarm_img_colon;
      ImageView alarmImgColon = ViewBindings.findChildViewById(rootView, id);
      if (alarmImgColon == null) {
        break missingId;
      }

      id = R.id.alarm_picker;
      // The found view must be an AlarmPicker or a subclass; otherwise the implicit cast throws
      // ClassCastException before the null check is reached.
      AlarmPicker alarmPicker = ViewBindings.findChildViewById(rootView, id);
      if (alarmPicker == null) {
        break missingId;
      }

      id = R.id.alarm_selected;
      LinearLayout alarmSelected = ViewBindings.findChildViewById(rootView, id);
      if (alarmSelected == null) {
        break missingId;
      }

      id = R.id.alarm_selected_frame_hour;
      FrameLayout alarmSelectedFrameHour = ViewBindings.findChildViewById(rootView, id);
      if (alarmSelectedFrameHour == null) {
        break missingId;
      }

      id = R.id.alarm_selected_frame_minute;
      FrameLayout alarmSelectedFrameMinute = ViewBindings.findChildViewById(rootView, id);
      if (alarmSelectedFrameMinute == null) {
        break missingId;
      }

      id = R.id.alarm_selected_hour;
      ImageView alarmSelectedHour = ViewBindings.findChildViewById(rootView, id);
      if (alarmSelectedHour == null) {
        break missingId;
      }

      id = R.id.alarm_selected_hour_bg;
      ImageView alarmSelectedHourBg = ViewBindings.findChildViewById(rootView, id);
      if (alarmSelectedHourBg == null) {
        break missingId;
      }

      id = R.id.alarm_selected_minute;
      ImageView alarmSelectedMinute = ViewBindings.findChildViewById(rootView, id);
      if (alarmSelectedMinute == null) {
        break missingId;
      }

      id = R.id.alarm_selected_minute_bg;
      ImageView alarmSelectedMinuteBg = ViewBindings.findChildViewById(rootView, id);
      if (alarmSelectedMinuteBg == null) {
        break missingId;
      }

      // The weekday lookups run Fri, Mon, Sat, Sun, Thu, Tue, Wed for view_* and then again for
      // week_*. When several are missing, the one reported is the earliest in that sequence.
      id = R.id.view_fri;
      View viewFri = ViewBindings.findChildViewById(rootView, id);
      if (viewFri == null) {
        break missingId;
      }

      id = R.id.view_mon;
      View viewMon = ViewBindings.findChildViewById(rootView, id);
      if (viewMon == null) {
        break missingId;
      }

      id = R.id.view_sat;
      View viewSat = ViewBindings.findChildViewById(rootView, id);
      if (viewSat == null) {
        break missingId;
      }

      id = R.id.view_sun;
      View viewSun = ViewBindings.findChildViewById(rootView, id);
      if (viewSun == null) {
        break missingId;
      }

      id = R.id.view_thu;
      View viewThu = ViewBindings.findChildViewById(rootView, id);
      if (viewThu == null) {
        break missingId;
      }

      id = R.id.view_tue;
      View viewTue = ViewBindings.findChildViewById(rootView, id);
      if (viewTue == null) {
        break missingId;
      }

      id = R.id.view_wed;
      View viewWed = ViewBindings.findChildViewById(rootView, id);
      if (viewWed == null) {
        break missingId;
      }

      id = R.id.week_fri;
      ImageButton weekFri = ViewBindings.findChildViewById(rootView, id);
      if (weekFri == null) {
        break missingId;
      }

      id = R.id.week_mon;
      ImageButton weekMon = ViewBindings.findChildViewById(rootView, id);
      if (weekMon == null) {
        break missingId;
      }

      id = R.id.week_sat;
      ImageButton weekSat = ViewBindings.findChildViewById(rootView, id);
      if (weekSat == null) {
        break missingId;
      }

      id = R.id.week_sun;
      ImageButton weekSun = ViewBindings.findChildViewById(rootView, id);
      if (weekSun == null) {
        break missingId;
      }

      id = R.id.week_thu;
      ImageButton weekThu = ViewBindings.findChildViewById(rootView, id);
      if (weekThu == null) {
        break missingId;
      }

      id = R.id.week_tue;
      ImageButton weekTue = ViewBindings.findChildViewById(rootView, id);
      if (weekTue == null) {
        break missingId;
      }

      id = R.id.week_wed;
      ImageButton weekWed = ViewBindings.findChildViewById(rootView, id);
      if (weekWed == null) {
        break missingId;
      }

      // Reached only after all twenty-five lookups succeed; the arguments follow the constructor's
      // parameter order exactly, and the root must be a RelativeLayout or the cast throws.
      return new ActivityAlarmTimeBinding((RelativeLayout) rootView, alarmBtnSet, alarmCenter,
          alarmImgColon, alarmPicker, alarmSelected, alarmSelectedFrameHour,
          alarmSelectedFrameMinute, alarmSelectedHour, alarmSelectedHourBg, alarmSelectedMinute,
          alarmSelectedMinuteBg, viewFri, viewMon, viewSat, viewSun, viewThu, viewTue, viewWed,
          weekFri, weekMon, weekSat, weekSun, weekThu, weekTue, weekWed);
    }
    // Example: if view_mon and week_sun are both missing, the lookups pass from alarm_btn_set
    // through view_fri, break at view_mon, and the message names only view_mon's resource;
    // week_sun is never examined.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
