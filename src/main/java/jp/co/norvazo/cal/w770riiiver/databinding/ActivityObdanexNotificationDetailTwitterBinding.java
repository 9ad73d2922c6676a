/*
 * Wraps the inflated activity_obdanex_notification_detail_twitter layout in one object whose final
 * fields point at its views. Both inflate overloads create the view tree and pass its root to
 * bind. bind looks up each required view by ID in one fixed order and builds the object only if
 * every lookup succeeds. The first missing ID stops the search and becomes a NullPointerException
 * naming that ID. The private constructor sets the fields once, and the object holds no other
 * state.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * Holds direct references to the views of the layout activity_obdanex_notification_detail_twitter.
 * Every field is non-null once an instance exists, because bind builds one only after all required
 * views are found.
 */
public final class ActivityObdanexNotificationDetailTwitterBinding implements ViewBinding {
  /**
   * The inflated layout's top view, returned by getRoot; it is the same object bind received, cast
   * to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout notificationAppInfo;

  @NonNull
  public final WatchTextView notificationAppName;

  @NonNull
  public final RelativeLayout notificationFilterInfo;

  @NonNull
  public final ListView notificationFilterList;

  @NonNull
  public final ListView notificationFilterList2;

  @NonNull
  public final ImageButton notificationFilteringAllSelect;

  @NonNull
  public final LinearLayout notificationFilteringButton;

  @NonNull
  public final ImageButton notificationFilteringDisable;

  @NonNull
  public final ImageButton notificationFilteringEnable;

  @NonNull
  public final RelativeLayout notificationFilteringInfo;

  @NonNull
  public final LinearLayout notificationFilteringTitle;

  @NonNull
  public final WatchTextView notificationFilteringTitle2;

  @NonNull
  public final RelativeLayout notificationHeader;

  @NonNull
  public final ImageView notificationHelpImg;

  @NonNull
  public final ImageView notificationSearchBack;

  @NonNull
  public final ImageView notificationSearchBack2;

  @NonNull
  public final ImageView notificationSearchBtn;

  @NonNull
  public final ImageView notificationSearchGlass;

  @NonNull
  public final ImageView notificationSearchGlass2;

  @NonNull
  public final FrameLayout notificationSearchLayout;

  @NonNull
  public final FrameLayout notificationSearchLayout2;

  @NonNull
  public final EditText notificationSearchText;

  @NonNull
  public final EditText notificationSearchText2;

  @NonNull
  public final ImageView notificationSearchXmark;

  @NonNull
  public final ImageView notificationSearchXmark2;

  /**
   * Not looked up by ID: bind fills it with the root view itself, so this field and getRoot always
   * refer to the same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final ImageButton obdanexHeaderBack;

  @NonNull
  public final WatchTextView smartNavigationTitle;

  @NonNull
  public final RingAnimationImageView terminateLoading;

  /**
   * Private, so instances come only from bind, which passes each view after checking it is
   * non-null; the constructor itself stores the arguments without checks.
   */
  private ActivityObdanexNotificationDetailTwitterBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout notificationAppInfo, @NonNull WatchTextView notificationAppName,
      @NonNull RelativeLayout notificationFilterInfo, @NonNull ListView notificationFilterList,
      @NonNull ListView notificationFilterList2,
      @NonNull ImageButton notificationFilteringAllSelect,
      @NonNull LinearLayout notificationFilteringButton,
      @NonNull ImageButton notificationFilteringDisable,
      @NonNull ImageButton notificationFilteringEnable,
      @NonNull RelativeLayout notificationFilteringInfo,
      @NonNull LinearLayout notificationFilteringTitle,
      @NonNull WatchTextView notificationFilteringTitle2,
      @NonNull RelativeLayout notificationHeader, @NonNull ImageView notificationHelpImg,
      @NonNull ImageView notificationSearchBack, @NonNull ImageView notificationSearchBack2,
      @NonNull ImageView notificationSearchBtn, @NonNull ImageView notificationSearchGlass,
      @NonNull ImageView notificationSearchGlass2, @NonNull FrameLayout notificationSearchLayout,
      @NonNull FrameLayout notificationSearchLayout2, @NonNull EditText notificationSearchText,
      @NonNull EditText notificationSearchText2, @NonNull ImageView notificationSearchXmark,
      @NonNull ImageView notificationSearchXmark2, @NonNull RelativeLayout parent,
      @NonNull ImageButton obdanexHeaderBack, @NonNull WatchTextView smartNavigationTitle,
      @NonNull RingAnimationImageView terminateLoading) {
    // Plain assignments. The argument order here must match the call in bind, since many arguments
    // share a type and a swapped pair would still compile.
    this.rootView = rootView;
    this.notificationAppInfo = notificationAppInfo;
    this.notificationAppName = notificationAppName;
    this.notificationFilterInfo = notificationFilterInfo;
    this.notificationFilterList = notificationFilterList;
    this.notificationFilterList2 = notificationFilterList2;
    this.notificationFilteringAllSelect = notificationFilteringAllSelect;
    this.notificationFilteringButton = notificationFilteringButton;
    this.notificationFilteringDisable = notificationFilteringDisable;
    this.notificationFilteringEnable = notificationFilteringEnable;
    this.notificationFilteringInfo = notificationFilteringInfo;
    this.notificationFilteringTitle = notificationFilteringTitle;
    this.notificationFilteringTitle2 = notificationFilteringTitle2;
    this.notificationHeader = notificationHeader;
    this.notificationHelpImg = notificationHelpImg;
    this.notificationSearchBack = notificationSearchBack;
    this.notificationSearchBack2 = notificationSearchBack2;
    this.notificationSearchBtn = notificationSearchBtn;
    this.notificationSearchGlass = notificationSearchGlass;
    this.notificationSearchGlass2 = notificationSearchGlass2;
    this.notificationSearchLayout = notificationSearchLayout;
    this.notificationSearchLayout2 = notificationSearchLayout2;
    this.notificationSearchText = notificationSearchText;
    this.notificationSearchText2 = notificationSearchText2;
    this.notificationSearchXmark = notificationSearchXmark;
    this.notificationSearchXmark2 = notificationSearchXmark2;
    this.parent = parent;
    this.obdanexHeaderBack = obdanexHeaderBack;
    this.smartNavigationTitle = smartNavigationTitle;
    this.terminateLoading = terminateLoading;
  }

  /**
   * Returns the root stored at construction; repeated calls give the same view and never inflate
   * again.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for the three-argument inflate with no parent and no attaching, so the returned root
   * is detached and the caller must place it, for example with setContentView(binding.getRoot()).
   */
  @NonNull
  public static ActivityObdanexNotificationDetailTwitterBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally adds it to parent, then binds it. When attachToParent is true,
   * parent must not be null, since addView is called on it.
   */
  @NonNull
  public static ActivityObdanexNotificationDetailTwitterBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent, if given, only supplies layout parameters and
    // the layout's own root is returned; with true, inflate would return parent, and bind would
    // search and cast the wrong object.
    View root = inflater.inflate(R.layout.activity_obdanex_notification_detail_twitter, parent,
        false);
    // parent is used here only when attachToParent is true, so inflate(inflater, null, false) is
    // valid.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing view throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  /**
   * Requires rootView to be a RelativeLayout. Example: if notification_search_text2 and
   * terminate_loading were both missing, the lookups stop at notification_search_text2, id holds
   * that resource ID, and only it is named in the exception.
   */
  @NonNull
  public static ActivityObdanexNotificationDetailTwitterBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up view ID so a missing one can be reported.
    int id;
    // Each failed lookup breaks out of this labeled block; a full pass ends in the return inside
    // it, so the code after the block runs only after a break.
    missingId: {
      // Each result is assigned to a typed local, so a view with the right ID but another class
      // fails with ClassCastException, not with the missing-ID message.
      id = R.id.notification_app_info;
      RelativeLayout notificationAppInfo = ViewBindings.findChildViewById(rootView, id);
      // Checked right after each lookup so later lookups never run once one view is missing; the
      // same pattern repeats for every ID below.
      if (notificationAppInfo == null) {
        break missingId;
      }

      id = R.id.notification_app_name;
      WatchTextView notificationAppName = ViewBindings.findChildViewById(rootView, id);
      if (notificationAppName == null) {
        break missingId;
      }

      id = R.id.notification_filter_info;
      RelativeLayout notificationFilterInfo = ViewBindings.findChildViewById(rootView, id);
      if (notificationFilterInfo == null) {
        break missingId;
      }

      id = R.id.notification_filter_list;
      ListView notificationFilterList = ViewBindings.findChildViewById(rootView, id);
      if (notificationFilterList == null) {
        break missingId;
      }

      id = R.id.notification_filter_list2;
      ListView notificationFilterList2 = ViewBindings.findChildViewById(rootView, id);
      if (notificationFilterList2 == null) {
        break missingId;
      }

      id = R.id.notification_filtering_all_select;
      ImageButton notificationFilteringAllSelect = ViewBindings.findChildViewById(rootView, id);
      if (notificationFilteringAllSelect == null) {
        break missingId;
      }

      id = R.id.notification_filtering_button;
      LinearLayout notificationFilteringButton = ViewBindings.findChildViewById(rootView, id);
      if (notificationFilteringButton == null) {
        break missingId;
      }

      id = R.id.notification_filtering_disable;
      ImageButton notificationFilteringDisable = ViewBindings.findChildViewById(rootView, id);
      if (notificationFilteringDisable == null) {
        break missingId;
      }

      id = R.id.notification_filtering_enable;
      ImageButton notificationFilteringEnable = ViewBindings.findChildViewById(rootView, id);
      if (notificationFilteringEnable == null) {
        break missingId;
      }

      id = R.id.notification_filtering_info;
      RelativeLayout notificationFilteringInfo = ViewBindings.findChildViewById(rootView, id);
      if (notificationFilteringInfo == null) {
        break missingId;
      }

      id = R.id.notification_filtering_title;
      LinearLayout notificationFilteringTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationFilteringTitle == null) {
        break missingId;
      }

      id = R.id.notification_filtering_title2;
      WatchTextView notificationFilteringTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (notificationFilteringTitle2 == null) {
        break missingId;
      }

      id = R.id.notification_header;
      RelativeLayout notificationHeader = ViewBindings.findChildViewById(rootView, id);
      if (notificationHeader == null) {
        break missingId;
      }

      id = R.id.notification_help_img;
      ImageView notificationHelpImg = ViewBindings.findChildViewById(rootView, id);
      if (notificationHelpImg == null) {
        break missingId;
      }

      id = R.id.notification_search_back;
      ImageView notificationSearchBack = ViewBindings.findChildViewById(rootView, id);
      if (notificationSearchBack == null) {
        break missingId;
      }

      id = R.id.notification_search_back2;
      ImageView notificationSearchBack2 = ViewBindings.findChildViewById(rootView, id);
      if (notificationSearchBack2 == null) {
        break missingId;
      }

      id = R.id.notification_search_btn;
      ImageView notificationSearchBtn = ViewBindings.findChildViewById(rootView, id);
      if (notificationSearchBtn == null) {
        break missingId;
      }

      id = R.id.notification_search_glass;
      ImageView notificationSearchGlass = ViewBindings.findChildViewById(rootView, id);
      if (notificationSearchGlass == null) {
        break missingId;
      }

      id = R.id.notification_search_glass2;
      ImageView notificationSearchGlass2 = ViewBindings.findChildViewById(rootView, id);
      if (notificationSearchGlass2 == null) {
        break missingId;
      }

      id = R.id.notification_search_layout;
      FrameLayout notificationSearchLayout = ViewBindings.findChildViewById(rootView, id);
      if (notificationSearchLayout == null) {
        break missingId;
      }

      id = R.id.notification_search_layout2;
      FrameLayout notificationSearchLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (notificationSearchLayout2 == null) {
        break missingId;
      }

      id = R.id.notification_search_text;
      EditText notificationSearchText = ViewBindings.findChildViewById(rootView, id);
      if (notificationSearchText == null) {
        break missingId;
      }

      id = R.id.notification_search_text2;
      EditText notificationSearchText2 = ViewBindings.findChildViewById(rootView, id);
      if (notificationSearchText2 == null) {
        break missingId;
      }

      id = R.id.notification_search_xmark;
      ImageView notificationSearchXmark = ViewBindings.findChildViewById(rootView, id);
      if (notificationSearchXmark == null) {
        break missingId;
      }

      id = R.id.notification_search_xmark2;
      ImageView notificationSearchXmark2 = ViewBindings.findChildViewById(rootView, id);
      if (notificationSearchXmark2 == null) {
        break missingId;
      }

      // The root is not found by ID; it is cast directly. The cast sits between lookups, so a root
      // of another type throws ClassCastException. That happens after the earlier views are found
      // and before obdanex_header_back and the later ones are checked.
      RelativeLayout parent = (RelativeLayout) rootView;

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

      id = R.id.terminate_loading;
      RingAnimationImageView terminateLoading = ViewBindings.findChildViewById(rootView, id);
      if (terminateLoading == null) {
        break missingId;
      }

      // rootView is cast again for the rootView field; the earlier cast to parent already
      // succeeded on the same object, so this cast cannot fail here.
      return new ActivityObdanexNotificationDetailTwitterBinding((RelativeLayout) rootView,
          notificationAppInfo, notificationAppName, notificationFilterInfo, notificationFilterList,
          notificationFilterList2, notificationFilteringAllSelect, notificationFilteringButton,
          notificationFilteringDisable, notificationFilteringEnable, notificationFilteringInfo,
          notificationFilteringTitle, notificationFilteringTitle2, notificationHeader,
          notificationHelpImg, notificationSearchBack, notificationSearchBack2, notificationSearchBtn,
          notificationSearchGlass, notificationSearchGlass2, notificationSearchLayout,
          notificationSearchLayout2, notificationSearchText, notificationSearchText2,
          notificationSearchXmark, notificationSearchXmark2, parent, obdanexHeaderBack,
          smartNavigationTitle, terminateLoading);
    }
    // Reached only through a break, so id is the first ID that was not found. getResourceName
    // gives the full name in the form package:id/entry, for example ending in
    // id/notification_app_name when the first lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws with the resource name instead of returning null, so callers never get a partly bound
    // object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
