/*
 * Gives typed access to a notification header row made of a RelativeLayout root, an icon ImageView
 * and a WatchTextView title. Both inflate overloads create the view tree and end in bind. Code
 * that already holds an inflated row can call bind directly. bind resolves each child by id and
 * constructs the binding only after every lookup has succeeded.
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

/**
 * Typed references to the views of layout_obdanex_notification_header_item. Every field is filled
 * by bind and is never null.
 */
public final class LayoutObdanexNotificationHeaderItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView obdanexListHeaderIcon;

  @NonNull
  public final WatchTextView obdanexListHeaderTitle;

  private LayoutObdanexNotificationHeaderItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView obdanexListHeaderIcon, @NonNull WatchTextView obdanexListHeaderTitle) {
    this.rootView = rootView;
    this.obdanexListHeaderIcon = obdanexListHeaderIcon;
    this.obdanexListHeaderTitle = obdanexListHeaderTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutObdanexNotificationHeaderItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutObdanexNotificationHeaderItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true. Here parent only lends layout
    // params to the new root, and the addView below does the attaching, so bind always receives
    // the inflated root rather than the parent. parent must therefore be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_obdanex_notification_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutObdanexNotificationHeaderItemBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its resource name.
    int id;
    missingId: {
      id = R.id.obdanex_list_header_icon;
      ImageView obdanexListHeaderIcon = ViewBindings.findChildViewById(rootView, id);
      if (obdanexListHeaderIcon == null) {
        break missingId;
      }

      id = R.id.obdanex_list_header_title;
      WatchTextView obdanexListHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (obdanexListHeaderTitle == null) {
        break missingId;
      }

      return new LayoutObdanexNotificationHeaderItemBinding((RelativeLayout) rootView,
          obdanexListHeaderIcon, obdanexListHeaderTitle);
    }
    // Reached only through a break, with id still set to the failed lookup. For example, a found
    // icon but a missing title leaves R.id.obdanex_list_header_title here, so the message names
    // the title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
