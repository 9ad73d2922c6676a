/*
 * Builds the help-list row for the service user terms entry. inflate creates the view tree from
 * layout_help_obdanex_service_user_terms, adds it to a parent if asked, and passes it to bind.
 * bind resolves the icon and text children by id and wraps them with the root in an immutable
 * holder. The one-argument inflate delegates with no parent, so all lookups and their failure
 * handling sit in bind.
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
 * Typed references to the views of layout_help_obdanex_service_user_terms. Instances are built
 * only through inflate or bind.
 */
public final class LayoutHelpObdanexServiceUserTermsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout helpObdanexServiceUserTerms;

  @NonNull
  public final ImageView listItemIcon;

  @NonNull
  public final WatchTextView listItemText;

  /**
   * Private, so every instance comes from bind after each required child has been found. The
   * fields are final and are set once.
   */
  private LayoutHelpObdanexServiceUserTermsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout helpObdanexServiceUserTerms, @NonNull ImageView listItemIcon,
      @NonNull WatchTextView listItemText) {
    this.rootView = rootView;
    this.helpObdanexServiceUserTerms = helpObdanexServiceUserTerms;
    this.listItemIcon = listItemIcon;
    this.listItemText = listItemText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHelpObdanexServiceUserTermsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only for layout parameters, because attachment is passed as
   * false. When attachToParent is true the root is added afterwards with addView, so true with a
   * null parent fails there.
   */
  @NonNull
  public static LayoutHelpObdanexServiceUserTermsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_help_obdanex_service_user_terms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHelpObdanexServiceUserTermsBinding bind(@NonNull View rootView) {
    // The layout root is the helpObdanexServiceUserTerms view itself, so this field and rootView
    // are one object. A root that is not a RelativeLayout throws ClassCastException.
    RelativeLayout helpObdanexServiceUserTerms = (RelativeLayout) rootView;

    int id;
    // The labeled block gathers the lookups. Any failure breaks out with id still holding the id
    // just tried: if the icon is found but list_item_text is absent, id stays R.id.list_item_text,
    // and that resource name goes into the message.
    missingId: {
      id = R.id.list_item_icon;
      ImageView listItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (listItemIcon == null) {
        break missingId;
      }

      id = R.id.list_item_text;
      WatchTextView listItemText = ViewBindings.findChildViewById(rootView, id);
      if (listItemText == null) {
        break missingId;
      }

      return new LayoutHelpObdanexServiceUserTermsBinding((RelativeLayout) rootView,
          helpObdanexServiceUserTerms, listItemIcon, listItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
