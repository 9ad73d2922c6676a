/*
 * Wraps an inflated layout_help_tutorial tree with typed references to its root and its icon and
 * text children. inflate creates the tree, and bind checks and collects the children before
 * building the holder.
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
 * Typed references to the views of layout_help_tutorial. It uses the same child ids,
 * list_item_icon and list_item_text, as LayoutHelpObdanexServiceUserTermsBinding.
 */
public final class LayoutHelpTutorialBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout helpTutorial;

  @NonNull
  public final ImageView listItemIcon;

  @NonNull
  public final WatchTextView listItemText;

  private LayoutHelpTutorialBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout helpTutorial, @NonNull ImageView listItemIcon,
      @NonNull WatchTextView listItemText) {
    this.rootView = rootView;
    this.helpTutorial = helpTutorial;
    this.listItemIcon = listItemIcon;
    this.listItemText = listItemText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHelpTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHelpTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root; addView does that separately when asked. The parent
    // still supplies layout parameters, and true with a null parent throws.
    View root = inflater.inflate(R.layout.layout_help_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHelpTutorialBinding bind(@NonNull View rootView) {
    // The root is cast before any lookup, so a root that is not a RelativeLayout throws
    // ClassCastException even when both children exist. The same object is stored as both
    // helpTutorial and rootView.
    RelativeLayout helpTutorial = (RelativeLayout) rootView;

    int id;
    missingId: {
      id = R.id.list_item_icon;
      // The generic return type casts the found view to ImageView at this assignment. A view with
      // this id of another type therefore throws ClassCastException instead of taking the
      // missing-id path.
      ImageView listItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (listItemIcon == null) {
        break missingId;
      }

      id = R.id.list_item_text;
      WatchTextView listItemText = ViewBindings.findChildViewById(rootView, id);
      if (listItemText == null) {
        break missingId;
      }

      return new LayoutHelpTutorialBinding((RelativeLayout) rootView, helpTutorial, listItemIcon,
          listItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
