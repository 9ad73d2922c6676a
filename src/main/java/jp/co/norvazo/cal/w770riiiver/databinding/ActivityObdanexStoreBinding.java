/*
 * Holds typed references to the store layout's back button, title text and web view, all found by
 * id beneath a FrameLayout root. Callers either use inflate, which builds the layout and passes
 * its root to bind, or call bind on a root they already have. bind checks the three ids in a fixed
 * order. It then either builds the object or throws, naming the first id it could not find.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * Typed handles to the views of activity_obdanex_store, each looked up once in bind. Once
 * construction succeeds, every field is non-null.
 */
public final class ActivityObdanexStoreBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton obdanexHeaderBack;

  @NonNull
  public final WatchTextView smartNavigationTitle;

  @NonNull
  public final WebView webStore;

  private ActivityObdanexStoreBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton obdanexHeaderBack, @NonNull WatchTextView smartNavigationTitle,
      @NonNull WebView webStore) {
    this.rootView = rootView;
    this.obdanexHeaderBack = obdanexHeaderBack;
    this.smartNavigationTitle = smartNavigationTitle;
    this.webStore = webStore;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityObdanexStoreBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout parameters from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityObdanexStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added afterwards, so the value handed to bind
    // is the layout root itself; the parent is still passed so its layout parameters apply. When
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_obdanex_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityObdanexStoreBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the last id tried, so a break leaves it on the missing view; e.g. if the
    // back button is found but the title is not, the message names smart_navigation_title.
    missingId: {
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

      id = R.id.webStore;
      WebView webStore = ViewBindings.findChildViewById(rootView, id);
      if (webStore == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a FrameLayout.
      return new ActivityObdanexStoreBinding((FrameLayout) rootView, obdanexHeaderBack,
          smartNavigationTitle, webStore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
