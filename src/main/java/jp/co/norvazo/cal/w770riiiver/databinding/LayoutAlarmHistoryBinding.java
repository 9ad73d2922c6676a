/*
 * Creates a typed binding for layout_alarm_history, exposing three ImageViews, an inner
 * RelativeLayout and a WatchTextView. inflate creates the views and passes the root to bind. bind
 * fetches the five children in the order colon, hour, minute, time container, week, and only then
 * constructs the object. If any child is absent, the remaining lookups are skipped and a
 * NullPointerException names it; a root that is not a RelativeLayout fails the cast instead.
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
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

public final class LayoutAlarmHistoryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView alarmHistoryColon;

  @NonNull
  public final ImageView alarmHistoryHour;

  @NonNull
  public final ImageView alarmHistoryMinute;

  /**
   * alarmHistoryTimeContain is a RelativeLayout inside the tree, not the root; getRoot returns the
   * outer one.
   */
  @NonNull
  public final RelativeLayout alarmHistoryTimeContain;

  @NonNull
  public final WatchTextView alarmHistoryWeek;

  private LayoutAlarmHistoryBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView alarmHistoryColon, @NonNull ImageView alarmHistoryHour,
      @NonNull ImageView alarmHistoryMinute, @NonNull RelativeLayout alarmHistoryTimeContain,
      @NonNull WatchTextView alarmHistoryWeek) {
    this.rootView = rootView;
    this.alarmHistoryColon = alarmHistoryColon;
    this.alarmHistoryHour = alarmHistoryHour;
    this.alarmHistoryMinute = alarmHistoryMinute;
    this.alarmHistoryTimeContain = alarmHistoryTimeContain;
    this.alarmHistoryWeek = alarmHistoryWeek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAlarmHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAlarmHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the inflater the parent for layout params but
    // keeps attaching separate. addView runs only when attachToParent is true, and parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.layout_alarm_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAlarmHistoryBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing view can be named in the exception.
    int id;
    // Example: with alarm_history_hour missing, the colon lookup succeeds, id becomes
    // R.id.alarm_history_hour, and the null check breaks out, so later children are never
    // searched.
    missingId: {
      id = R.id.alarm_history_colon;
      ImageView alarmHistoryColon = ViewBindings.findChildViewById(rootView, id);
      if (alarmHistoryColon == null) {
        break missingId;
      }

      id = R.id.alarm_history_hour;
      ImageView alarmHistoryHour = ViewBindings.findChildViewById(rootView, id);
      if (alarmHistoryHour == null) {
        break missingId;
      }

      id = R.id.alarm_history_minute;
      ImageView alarmHistoryMinute = ViewBindings.findChildViewById(rootView, id);
      if (alarmHistoryMinute == null) {
        break missingId;
      }

      id = R.id.alarm_history_time_contain;
      RelativeLayout alarmHistoryTimeContain = ViewBindings.findChildViewById(rootView, id);
      if (alarmHistoryTimeContain == null) {
        break missingId;
      }

      id = R.id.alarm_history_week;
      WatchTextView alarmHistoryWeek = ViewBindings.findChildViewById(rootView, id);
      if (alarmHistoryWeek == null) {
        break missingId;
      }

      return new LayoutAlarmHistoryBinding((RelativeLayout) rootView, alarmHistoryColon,
          alarmHistoryHour, alarmHistoryMinute, alarmHistoryTimeContain, alarmHistoryWeek);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the resource name of the missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
