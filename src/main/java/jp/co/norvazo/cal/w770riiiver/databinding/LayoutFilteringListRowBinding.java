/*
 * Binds one row of layout_filtering_list_row, which holds a CheckBox and two WatchTextViews under
 * a RelativeLayout root. inflate builds the row, with or without a parent. bind collects the check
 * box, subtext and name text in that order before calling the private constructor. Any missing
 * child aborts the bind with a NullPointerException naming its id, so a returned binding always
 * has all three views.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

public final class LayoutFilteringListRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox contactRowCheck;

  @NonNull
  public final WatchTextView contactRowNameSubtext;

  @NonNull
  public final WatchTextView contactRowNameText;

  private LayoutFilteringListRowBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox contactRowCheck, @NonNull WatchTextView contactRowNameSubtext,
      @NonNull WatchTextView contactRowNameText) {
    this.rootView = rootView;
    this.contactRowCheck = contactRowCheck;
    this.contactRowNameSubtext = contactRowNameSubtext;
    this.contactRowNameText = contactRowNameText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFilteringListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Given a parent, the inflater builds the row's layout params from it even when attachToParent
   * is false. Attaching adds the root with addView, which needs that parent to be non-null.
   */
  @NonNull
  public static LayoutFilteringListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_filtering_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFilteringListRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing view can be named in the exception.
    int id;
    // If contact_row_name_subtext is absent, id is left at that value and the break skips both the
    // name text lookup and the constructor.
    missingId: {
      id = R.id.contact_row_check;
      CheckBox contactRowCheck = ViewBindings.findChildViewById(rootView, id);
      if (contactRowCheck == null) {
        break missingId;
      }

      id = R.id.contact_row_name_subtext;
      WatchTextView contactRowNameSubtext = ViewBindings.findChildViewById(rootView, id);
      if (contactRowNameSubtext == null) {
        break missingId;
      }

      id = R.id.contact_row_name_text;
      WatchTextView contactRowNameText = ViewBindings.findChildViewById(rootView, id);
      if (contactRowNameText == null) {
        break missingId;
      }

      // The root view must be a RelativeLayout, or this cast throws ClassCastException.
      return new LayoutFilteringListRowBinding((RelativeLayout) rootView, contactRowCheck,
          contactRowNameSubtext, contactRowNameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
