/*
 * Binds the activity_local_time layout to typed view references. inflate builds the view tree from
 * that layout and hands its root to bind. bind looks up each required child by id, stops at the
 * first one that is absent and throws with its resource name. Otherwise it builds a holder whose
 * public final fields expose the found views, with getRoot returning the root itself.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.LocalTimeMapView;
import jp.co.norvazo.cal.w770riiiver.view.LocalTimeUTCLayout;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

public final class ActivityLocalTimeBinding implements ViewBinding {
  /**
   * The view the whole layout was inflated into; bind casts it to RelativeLayout, so a root of any
   * other type fails with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WatchTextView cityTextView;

  @NonNull
  public final ImageButton findPositionBtn;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final ImageView headerBarView;

  @NonNull
  public final LocalTimeMapView mapView;

  /**
   * Holds the same object as rootView: bind fills it by casting the root itself rather than by an
   * id lookup, so it is never reported as missing.
   */
  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final RingAnimationImageView ringAnimationImageView;

  @NonNull
  public final ImageView summerTimeView;

  @NonNull
  public final ImageButton syncBtn;

  @NonNull
  public final WatchTextView timeTextView;

  @NonNull
  public final ImageButton timeZoneSearchBtn;

  @NonNull
  public final WatchTextView utcBtn;

  @NonNull
  public final LocalTimeUTCLayout utcLayout;

  /**
   * Private, so instances come only from bind, after every looked-up view has been found non-null.
   */
  private ActivityLocalTimeBinding(@NonNull RelativeLayout rootView,
      @NonNull WatchTextView cityTextView, @NonNull ImageButton findPositionBtn,
      @NonNull RelativeLayout header, @NonNull ImageView headerBarView,
      @NonNull LocalTimeMapView mapView, @NonNull RelativeLayout parent,
      @NonNull RingAnimationImageView ringAnimationImageView, @NonNull ImageView summerTimeView,
      @NonNull ImageButton syncBtn, @NonNull WatchTextView timeTextView,
      @NonNull ImageButton timeZoneSearchBtn, @NonNull WatchTextView utcBtn,
      @NonNull LocalTimeUTCLayout utcLayout) {
    this.rootView = rootView;
    this.cityTextView = cityTextView;
    this.findPositionBtn = findPositionBtn;
    this.header = header;
    this.headerBarView = headerBarView;
    this.mapView = mapView;
    this.parent = parent;
    this.ringAnimationImageView = ringAnimationImageView;
    this.summerTimeView = summerTimeView;
    this.syncBtn = syncBtn;
    this.timeTextView = timeTextView;
    this.timeZoneSearchBtn = timeZoneSearchBtn;
    this.utcBtn = utcBtn;
    this.utcLayout = utcLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root to a
   * container itself.
   */
  @NonNull
  public static ActivityLocalTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocalTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; a non-null parent only supplies layout params for
    // the root, and attaching is left to the step below so it happens once.
    View root = inflater.inflate(R.layout.activity_local_time, parent, false);
    // Passing true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated tree whose root is a RelativeLayout holding views with these
   * ids; each lookup result is cast to its field's type, so a view of another class under a
   * matching id throws ClassCastException.
   */
  @NonNull
  public static ActivityLocalTimeBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // id is reassigned before every lookup so that, after a break, it still names the view just
    // missed; e.g. if city_text_view is found but find_position_btn is not, the exception names
    // find_position_btn and the later ids are never checked.
    missingId: {
      id = R.id.city_text_view;
      WatchTextView cityTextView = ViewBindings.findChildViewById(rootView, id);
      if (cityTextView == null) {
        break missingId;
      }

      id = R.id.find_position_btn;
      ImageButton findPositionBtn = ViewBindings.findChildViewById(rootView, id);
      if (findPositionBtn == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_bar_view;
      ImageView headerBarView = ViewBindings.findChildViewById(rootView, id);
      if (headerBarView == null) {
        break missingId;
      }

      id = R.id.map_view;
      LocalTimeMapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      // Taken from the root, not looked up; this cast runs after the first five lookups, so a
      // wrong root type surfaces here before the remaining ids are checked.
      RelativeLayout parent = (RelativeLayout) rootView;

      id = R.id.ring_animation_image_view;
      RingAnimationImageView ringAnimationImageView = ViewBindings.findChildViewById(rootView, id);
      if (ringAnimationImageView == null) {
        break missingId;
      }

      id = R.id.summer_time_view;
      ImageView summerTimeView = ViewBindings.findChildViewById(rootView, id);
      if (summerTimeView == null) {
        break missingId;
      }

      id = R.id.sync_btn;
      ImageButton syncBtn = ViewBindings.findChildViewById(rootView, id);
      if (syncBtn == null) {
        break missingId;
      }

      id = R.id.time_text_view;
      WatchTextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      id = R.id.time_zone_search_btn;
      ImageButton timeZoneSearchBtn = ViewBindings.findChildViewById(rootView, id);
      if (timeZoneSearchBtn == null) {
        break missingId;
      }

      id = R.id.utc_btn;
      WatchTextView utcBtn = ViewBindings.findChildViewById(rootView, id);
      if (utcBtn == null) {
        break missingId;
      }

      id = R.id.utc_layout;
      LocalTimeUTCLayout utcLayout = ViewBindings.findChildViewById(rootView, id);
      if (utcLayout == null) {
        break missingId;
      }

      return new ActivityLocalTimeBinding((RelativeLayout) rootView, cityTextView, findPositionBtn,
          header, headerBarView, mapView, parent, ringAnimationImageView, summerTimeView, syncBtn,
          timeTextView, timeZoneSearchBtn, utcBtn, utcLayout);
    }
    // Reached only through a break; the numeric id is turned into its package:type/entry resource
    // name so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
