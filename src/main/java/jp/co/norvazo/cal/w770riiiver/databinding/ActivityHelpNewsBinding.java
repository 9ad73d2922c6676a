/*
 * Binds R.layout.activity_help_news, whose LinearLayout root must hold four children: two
 * RelativeLayouts, an ImageView and a WebView. inflate builds the tree unattached, hands it to
 * bind and attaches it to the parent only on request. bind looks the ids up in the order
 * help_titile, im_back, rl_back, webNews and throws a NullPointerException naming the first one
 * that is missing.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

public final class ActivityHelpNewsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout helpTitile;

  @NonNull
  public final ImageView imBack;

  @NonNull
  public final RelativeLayout rlBack;

  @NonNull
  public final WebView webNews;

  /**
   * Private, with bind as its only caller; the two RelativeLayout parameters are adjacent only by
   * type, so their order must match the call in bind.
   */
  private ActivityHelpNewsBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout helpTitile, @NonNull ImageView imBack,
      @NonNull RelativeLayout rlBack, @NonNull WebView webNews) {
    this.rootView = rootView;
    this.helpTitile = helpTitile;
    this.imBack = imBack;
    this.rlBack = rlBack;
    this.webNews = webNews;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's root, which bind needs;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_help_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpNewsBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that a break leaves it holding the missing id.
    missingId: {
      id = R.id.help_titile;
      RelativeLayout helpTitile = ViewBindings.findChildViewById(rootView, id);
      if (helpTitile == null) {
        break missingId;
      }

      id = R.id.im_back;
      ImageView imBack = ViewBindings.findChildViewById(rootView, id);
      if (imBack == null) {
        break missingId;
      }

      id = R.id.rl_back;
      RelativeLayout rlBack = ViewBindings.findChildViewById(rootView, id);
      if (rlBack == null) {
        break missingId;
      }

      id = R.id.webNews;
      WebView webNews = ViewBindings.findChildViewById(rootView, id);
      if (webNews == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new ActivityHelpNewsBinding((LinearLayout) rootView, helpTitile, imBack, rlBack,
          webNews);
    }
    // Example: if rl_back is missing, help_titile and im_back pass, the third lookup breaks with
    // id set to R.id.rl_back, and webNews is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
