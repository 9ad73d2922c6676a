/*
 * Wraps the activity_obdanex_ided_app_notify_list layout so callers reach its twelve child views
 * through typed fields instead of repeated id lookups. Callers either inflate the layout, which
 * then hands the new root to bind, or call bind directly on a view already inflated from this
 * layout. bind looks up each id in a fixed order and builds the instance through the private
 * constructor only when all of them are found. Once built, the binding holds no further state and
 * is never refreshed.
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
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * Typed references to the views of activity_obdanex_ided_app_notify_list, all resolved once in
 * bind. Every field is non-null: a layout that lacks any of these ids fails in bind instead of
 * producing a partial binding.
 */
public final class ActivityObdanexIdedAppNotifyListBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed as a RelativeLayout through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WatchTextView checkingApp;

  @NonNull
  public final RelativeLayout frontLayout;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final RelativeLayout listLayout;

  @NonNull
  public final ListView listView;

  @NonNull
  public final WatchTextView notificationDetailFilter;

  @NonNull
  public final RelativeLayout otaRelative;

  @NonNull
  public final WatchTextView progress;

  @NonNull
  public final ImageButton obdanexHeaderBack;

  @NonNull
  public final WatchTextView smartNavigationTitle;

  @NonNull
  public final RingAnimationImageView splashRing;

  @NonNull
  public final WatchTextView startWithNotifyApp;

  /**
   * Private, so bind is the only path that creates an instance, which is what guarantees every
   * field was found.
   */
  private ActivityObdanexIdedAppNotifyListBinding(@NonNull RelativeLayout rootView,
      @NonNull WatchTextView checkingApp, @NonNull RelativeLayout frontLayout,
      @NonNull RelativeLayout header, @NonNull RelativeLayout listLayout,
      @NonNull ListView listView, @NonNull WatchTextView notificationDetailFilter,
      @NonNull RelativeLayout otaRelative, @NonNull WatchTextView progress,
      @NonNull ImageButton obdanexHeaderBack, @NonNull WatchTextView smartNavigationTitle,
      @NonNull RingAnimationImageView splashRing, @NonNull WatchTextView startWithNotifyApp) {
    this.rootView = rootView;
    this.checkingApp = checkingApp;
    this.frontLayout = frontLayout;
    this.header = header;
    this.listLayout = listLayout;
    this.listView = listView;
    this.notificationDetailFilter = notificationDetailFilter;
    this.otaRelative = otaRelative;
    this.progress = progress;
    this.obdanexHeaderBack = obdanexHeaderBack;
    this.smartNavigationTitle = smartNavigationTitle;
    this.splashRing = splashRing;
    this.startWithNotifyApp = startWithNotifyApp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityObdanexIdedAppNotifyListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityObdanexIdedAppNotifyListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given: the parent still supplies layout params,
    // but LayoutInflater then returns the layout's own root rather than the parent, which is what
    // bind needs. Attaching is done by hand afterwards, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_obdanex_ided_app_notify_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityObdanexIdedAppNotifyListBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when a lookup fails and control leaves the labeled block,
    // id still names the view that was missing.
    int id;
    // Breaking out of missingId skips the return and falls through to the exception. The first id
    // not found stops the search, so only that one is reported. For example, if checking_app is
    // found but front_layout is not, id holds R.id.front_layout when the block is left.
    missingId: {
      id = R.id.checking_app;
      WatchTextView checkingApp = ViewBindings.findChildViewById(rootView, id);
      if (checkingApp == null) {
        break missingId;
      }

      id = R.id.front_layout;
      RelativeLayout frontLayout = ViewBindings.findChildViewById(rootView, id);
      if (frontLayout == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.list_layout;
      RelativeLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.notification_detail_filter;
      WatchTextView notificationDetailFilter = ViewBindings.findChildViewById(rootView, id);
      if (notificationDetailFilter == null) {
        break missingId;
      }

      id = R.id.ota_relative;
      RelativeLayout otaRelative = ViewBindings.findChildViewById(rootView, id);
      if (otaRelative == null) {
        break missingId;
      }

      id = R.id.progress;
      WatchTextView progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.obdanex_header_back;
      ImageButton obdanexHeaderBack = ViewBindings.findChildViewById(rootView, id);
      if (obdanexHeaderBack == null) {
        break missingId;
      }

      id = R.id.smart_navigation_title;
      WatchTextView smartNavigationTitle = ViewBindings.findChildViewById(rootView, id);
      if (smartNavigationTitle == null) {
        break missingId;
      }

      id = R.id.splash_ring;
      RingAnimationImageView splashRing = ViewBindings.findChildViewById(rootView, id);
      if (splashRing == null) {
        break missingId;
      }

      id = R.id.start_with_notify_app;
      WatchTextView startWithNotifyApp = ViewBindings.findChildViewById(rootView, id);
      if (startWithNotifyApp == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; a view of another type passed to
      // bind fails here with a ClassCastException.
      return new ActivityObdanexIdedAppNotifyListBinding((RelativeLayout) rootView, checkingApp,
          frontLayout, header, listLayout, listView, notificationDetailFilter, otaRelative,
          progress, obdanexHeaderBack, smartNavigationTitle, splashRing, startWithNotifyApp);
    }
    // getResourceName turns the numeric id into its package:type/entry form so the exception names
    // the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
