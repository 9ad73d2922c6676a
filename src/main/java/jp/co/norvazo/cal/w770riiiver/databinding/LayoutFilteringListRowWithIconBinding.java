/*
 * Binds the layout_filtering_list_row_with_icon row under a LinearLayout root, exposing its
 * CheckBox and name WatchTextView. inflate creates the row and passes the root to bind. bind finds
 * the check box and then the name text before building the instance; the first one not found is
 * reported by name in a NullPointerException.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

public final class LayoutFilteringListRowWithIconBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox friendRowCheck;

  @NonNull
  public final WatchTextView friendRowNameText;

  private LayoutFilteringListRowWithIconBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox friendRowCheck, @NonNull WatchTextView friendRowNameText) {
    this.rootView = rootView;
    this.friendRowCheck = friendRowCheck;
    this.friendRowNameText = friendRowNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFilteringListRowWithIconBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used and nothing is attached, so the caller adds getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFilteringListRowWithIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_filtering_list_row_with_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFilteringListRowWithIconBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing view can be named in the exception.
    int id;
    // Order matters only for reporting: with both children absent, friend_row_check is named
    // because its lookup runs first.
    missingId: {
      id = R.id.friend_row_check;
      CheckBox friendRowCheck = ViewBindings.findChildViewById(rootView, id);
      if (friendRowCheck == null) {
        break missingId;
      }

      id = R.id.friend_row_name_text;
      WatchTextView friendRowNameText = ViewBindings.findChildViewById(rootView, id);
      if (friendRowNameText == null) {
        break missingId;
      }

      // Unlike LayoutFilteringListRowBinding, the root cast here is to LinearLayout; a different
      // root type throws ClassCastException.
      return new LayoutFilteringListRowWithIconBinding((LinearLayout) rootView, friendRowCheck,
          friendRowNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
