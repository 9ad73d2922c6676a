/*
 * Binds R.layout.activity_alarm_history, whose RelativeLayout root must contain an ImageButton and
 * a ListView. inflate builds the tree without attaching it, passes it to bind, and attaches it
 * afterwards only on request. bind checks the two ids in turn and throws a NullPointerException
 * naming the first one that is missing.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

public final class ActivityAlarmHistoryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton alarmHistoryCancel;

  @NonNull
  public final ListView alarmHistoryList;

  private ActivityAlarmHistoryBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton alarmHistoryCancel, @NonNull ListView alarmHistoryList) {
    this.rootView = rootView;
    this.alarmHistoryCancel = alarmHistoryCancel;
    this.alarmHistoryList = alarmHistoryList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's root, which bind needs, rather
    // than the parent; attachToParent true then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_alarm_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmHistoryBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that a break leaves it holding the id that was not
    // found.
    missingId: {
      id = R.id.alarm_history_cancel;
      ImageButton alarmHistoryCancel = ViewBindings.findChildViewById(rootView, id);
      if (alarmHistoryCancel == null) {
        break missingId;
      }

      id = R.id.alarm_history_list;
      ListView alarmHistoryList = ViewBindings.findChildViewById(rootView, id);
      if (alarmHistoryList == null) {
        break missingId;
      }

      // Reached only if both lookups found views; the root must be a RelativeLayout or the cast
      // fails.
      return new ActivityAlarmHistoryBinding((RelativeLayout) rootView, alarmHistoryCancel,
          alarmHistoryList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
