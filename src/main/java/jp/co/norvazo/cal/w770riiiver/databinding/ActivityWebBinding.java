/*
 * Binds the activity_web layout, giving callers final references to four ImageButtons, a WebView,
 * a RingAnimationImageView, a child RelativeLayout and a WatchTextView. inflate builds the tree
 * from R.layout.activity_web and passes its root to bind. bind looks up all eight children in a
 * fixed order and calls the private constructor only after every one is found. The first missing
 * child stops the lookups and is named in a NullPointerException, so a returned instance never
 * holds a null view.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton webviewBack;

  @NonNull
  public final ImageButton webviewClose;

  @NonNull
  public final WebView webviewContent;

  @NonNull
  public final RingAnimationImageView webviewLoading;

  /**
   * webviewNavi is a RelativeLayout found inside the root and is separate from rootView, which is
   * the layout's own top-level RelativeLayout.
   */
  @NonNull
  public final RelativeLayout webviewNavi;

  @NonNull
  public final ImageButton webviewNext;

  @NonNull
  public final ImageButton webviewOpen;

  @NonNull
  public final WatchTextView webviewTitle;

  private ActivityWebBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton webviewBack,
      @NonNull ImageButton webviewClose, @NonNull WebView webviewContent,
      @NonNull RingAnimationImageView webviewLoading, @NonNull RelativeLayout webviewNavi,
      @NonNull ImageButton webviewNext, @NonNull ImageButton webviewOpen,
      @NonNull WatchTextView webviewTitle) {
    this.rootView = rootView;
    this.webviewBack = webviewBack;
    this.webviewClose = webviewClose;
    this.webviewContent = webviewContent;
    this.webviewLoading = webviewLoading;
    this.webviewNavi = webviewNavi;
    this.webviewNext = webviewNext;
    this.webviewOpen = webviewOpen;
    this.webviewTitle = webviewTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the root's layout_ attributes have no parent
    // to form params and the caller adds getRoot() where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing view can be named in the exception.
    int id;
    // Every child is required: each step records its id, searches, and breaks out at the first
    // null. The eight lookups either all succeed or the exception names the one that failed.
    missingId: {
      id = R.id.webview_back;
      ImageButton webviewBack = ViewBindings.findChildViewById(rootView, id);
      if (webviewBack == null) {
        break missingId;
      }

      id = R.id.webview_close;
      ImageButton webviewClose = ViewBindings.findChildViewById(rootView, id);
      if (webviewClose == null) {
        break missingId;
      }

      id = R.id.webview_content;
      WebView webviewContent = ViewBindings.findChildViewById(rootView, id);
      if (webviewContent == null) {
        break missingId;
      }

      id = R.id.webview_loading;
      RingAnimationImageView webviewLoading = ViewBindings.findChildViewById(rootView, id);
      if (webviewLoading == null) {
        break missingId;
      }

      id = R.id.webview_navi;
      RelativeLayout webviewNavi = ViewBindings.findChildViewById(rootView, id);
      if (webviewNavi == null) {
        break missingId;
      }

      id = R.id.webview_next;
      ImageButton webviewNext = ViewBindings.findChildViewById(rootView, id);
      if (webviewNext == null) {
        break missingId;
      }

      id = R.id.webview_open;
      ImageButton webviewOpen = ViewBindings.findChildViewById(rootView, id);
      if (webviewOpen == null) {
        break missingId;
      }

      id = R.id.webview_title;
      WatchTextView webviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (webviewTitle == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout for this cast; otherwise ClassCastException is
      // thrown after all children were found.
      return new ActivityWebBinding((RelativeLayout) rootView, webviewBack, webviewClose,
          webviewContent, webviewLoading, webviewNavi, webviewNext, webviewOpen, webviewTitle);
    }
    // Only reached via a break, so id is the child last tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
