/*
 * Wraps the activity_obdanex_iiidea_info layout so callers reach its views through typed fields.
 * inflate creates the layout and passes its root to bind, which resolves six child ids in order
 * and uses the root itself for iiideaInfoScreen. The private constructor is reached only after
 * every lookup succeeds.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * Typed references to the views of activity_obdanex_iiidea_info, whose root is a LinearLayout.
 * iiideaInfoScreen and getRoot() hold the same object.
 */
public final class ActivityObdanexIiideaInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iiideaDelete;

  @NonNull
  public final ImageView iiideaFilter;

  @NonNull
  public final LinearLayout iiideaInfoScreen;

  @NonNull
  public final ImageView pieceInfo;

  @NonNull
  public final ImageButton obdanexHeaderBack;

  @NonNull
  public final WatchTextView smartNavigationTitle;

  @NonNull
  public final LinearLayout webPreference;

  private ActivityObdanexIiideaInfoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView iiideaDelete, @NonNull ImageView iiideaFilter,
      @NonNull LinearLayout iiideaInfoScreen, @NonNull ImageView pieceInfo,
      @NonNull ImageButton obdanexHeaderBack, @NonNull WatchTextView smartNavigationTitle,
      @NonNull LinearLayout webPreference) {
    this.rootView = rootView;
    this.iiideaDelete = iiideaDelete;
    this.iiideaFilter = iiideaFilter;
    this.iiideaInfoScreen = iiideaInfoScreen;
    this.pieceInfo = pieceInfo;
    this.obdanexHeaderBack = obdanexHeaderBack;
    this.smartNavigationTitle = smartNavigationTitle;
    this.webPreference = webPreference;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityObdanexIiideaInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityObdanexIiideaInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root layout params from it, while false keeps LayoutInflater
    // returning the inflated root instead of parent. addView attaches the root afterwards and
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_obdanex_iiidea_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityObdanexIiideaInfoBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup so that, after a break, the exception can name the first
    // view not found. For example, it holds R.id.piece_info when both image views were found but
    // piece_info was not.
    int id;
    missingId: {
      id = R.id.iiidea_delete;
      ImageView iiideaDelete = ViewBindings.findChildViewById(rootView, id);
      if (iiideaDelete == null) {
        break missingId;
      }

      id = R.id.iiidea_filter;
      ImageView iiideaFilter = ViewBindings.findChildViewById(rootView, id);
      if (iiideaFilter == null) {
        break missingId;
      }

      // iiideaInfoScreen is the root itself, taken by cast rather than looked up, so no missing-id
      // check covers it. A root that is not a LinearLayout throws ClassCastException here, before
      // the remaining lookups run.
      LinearLayout iiideaInfoScreen = (LinearLayout) rootView;

      id = R.id.piece_info;
      ImageView pieceInfo = ViewBindings.findChildViewById(rootView, id);
      if (pieceInfo == null) {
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

      id = R.id.webPreference;
      LinearLayout webPreference = ViewBindings.findChildViewById(rootView, id);
      if (webPreference == null) {
        break missingId;
      }

      // The same root object goes in twice: once as the private root behind getRoot and once,
      // already cast, as iiideaInfoScreen.
      return new ActivityObdanexIiideaInfoBinding((LinearLayout) rootView, iiideaDelete,
          iiideaFilter, iiideaInfoScreen, pieceInfo, obdanexHeaderBack, smartNavigationTitle,
          webPreference);
    }
    // Reached only through a break; the resource name of the failed id goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
