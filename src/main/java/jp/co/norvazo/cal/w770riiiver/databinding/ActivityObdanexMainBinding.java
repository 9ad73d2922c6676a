/*
 * Wraps the activity_obdanex_main layout so callers get typed fields for its header, add button,
 * scroll area and ring animation view. Either inflate overload ends in bind, which resolves seven
 * ids in a fixed order against the root and builds the instance only when all of them are present.
 * The root is held privately and returned by getRoot as a FrameLayout.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * Typed references to the views of activity_obdanex_main, whose root is a FrameLayout. All seven
 * are required; bind throws if any is absent.
 */
public final class ActivityObdanexMainBinding implements ViewBinding {
  /**
   * Typed as FrameLayout, matching the cast in bind, so getRoot can return it without a cast at
   * the call site.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView itemImageText;

  @NonNull
  public final LinearLayout obdanexAdd;

  @NonNull
  public final ImageView obdanexAddBtn;

  @NonNull
  public final ImageButton obdanexHeaderBack;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final WatchTextView smartNavigationTitle;

  @NonNull
  public final RingAnimationImageView splashRing;

  private ActivityObdanexMainBinding(@NonNull FrameLayout rootView,
      @NonNull TextView itemImageText, @NonNull LinearLayout obdanexAdd,
      @NonNull ImageView obdanexAddBtn, @NonNull ImageButton obdanexHeaderBack,
      @NonNull ScrollView scrollView, @NonNull WatchTextView smartNavigationTitle,
      @NonNull RingAnimationImageView splashRing) {
    this.rootView = rootView;
    this.itemImageText = itemImageText;
    this.obdanexAdd = obdanexAdd;
    this.obdanexAddBtn = obdanexAddBtn;
    this.obdanexHeaderBack = obdanexHeaderBack;
    this.scrollView = scrollView;
    this.smartNavigationTitle = smartNavigationTitle;
    this.splashRing = splashRing;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityObdanexMainBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent form: the root gets no layout params from any container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityObdanexMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using false here makes LayoutInflater return the inflated root itself; with true it would
    // return parent, and bind would receive the parent instead of this layout's root. Attaching is
    // done separately and dereferences parent, which must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_obdanex_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityObdanexMainBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up; on a break it still holds the first missing one. For example,
    // it holds R.id.scroll_view if the four ids before it were found.
    int id;
    missingId: {
      id = R.id.item_image_text;
      TextView itemImageText = ViewBindings.findChildViewById(rootView, id);
      if (itemImageText == null) {
        break missingId;
      }

      id = R.id.obdanex_add;
      LinearLayout obdanexAdd = ViewBindings.findChildViewById(rootView, id);
      if (obdanexAdd == null) {
        break missingId;
      }

      id = R.id.obdanex_add_btn;
      ImageView obdanexAddBtn = ViewBindings.findChildViewById(rootView, id);
      if (obdanexAddBtn == null) {
        break missingId;
      }

      id = R.id.obdanex_header_back;
      ImageButton obdanexHeaderBack = ViewBindings.findChildViewById(rootView, id);
      if (obdanexHeaderBack == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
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

      // The FrameLayout cast fails with ClassCastException if bind is handed a view that is not a
      // FrameLayout.
      return new ActivityObdanexMainBinding((FrameLayout) rootView, itemImageText, obdanexAdd,
          obdanexAddBtn, obdanexHeaderBack, scrollView, smartNavigationTitle, splashRing);
    }
    // Only reached by breaking out of the labeled block; converts the numeric id to its resource
    // name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
