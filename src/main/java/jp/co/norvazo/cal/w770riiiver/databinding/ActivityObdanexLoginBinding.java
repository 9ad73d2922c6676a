/*
 * Wraps the activity_obdanex_login layout, giving typed access to a back-button container, its
 * image and a WebView. inflate hands the new root to bind, which looks up the three ids in order
 * and only then constructs the binding.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * Typed references to the views of activity_obdanex_login; all three are required and the root is
 * a RelativeLayout.
 */
public final class ActivityObdanexLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout btnImBack;

  @NonNull
  public final ImageView imBack;

  @NonNull
  public final WebView webLogin;

  private ActivityObdanexLoginBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout btnImBack, @NonNull ImageView imBack, @NonNull WebView webLogin) {
    this.rootView = rootView;
    this.btnImBack = btnImBack;
    this.imBack = imBack;
    this.webLogin = webLogin;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityObdanexLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityObdanexLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout's root rather than parent. When attachToParent
    // is true the root is added to parent by hand, so parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_obdanex_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityObdanexLoginBinding bind(@NonNull View rootView) {
    int id;
    // The first id that is not found ends the block with id still set to it. For example, a
    // missing im_back is reported even if webLogin is missing as well.
    missingId: {
      id = R.id.btn_im_back;
      RelativeLayout btnImBack = ViewBindings.findChildViewById(rootView, id);
      if (btnImBack == null) {
        break missingId;
      }

      id = R.id.im_back;
      ImageView imBack = ViewBindings.findChildViewById(rootView, id);
      if (imBack == null) {
        break missingId;
      }

      id = R.id.webLogin;
      WebView webLogin = ViewBindings.findChildViewById(rootView, id);
      if (webLogin == null) {
        break missingId;
      }

      // Casting to RelativeLayout throws ClassCastException if bind was given a root of another
      // type.
      return new ActivityObdanexLoginBinding((RelativeLayout) rootView, btnImBack, imBack,
          webLogin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
