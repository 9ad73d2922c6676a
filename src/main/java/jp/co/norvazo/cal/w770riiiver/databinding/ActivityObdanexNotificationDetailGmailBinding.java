/*
 * Wraps one inflated activity layout and exposes its required child views as typed final fields,
 * so callers need no repeated findViewById calls or casts. Both inflate overloads lead to bind.
 * The three-argument inflate builds the tree without attaching it, adds the root to the given
 * parent if asked, then hands that root to bind. bind resolves each id in a fixed order and either
 * returns a fully built binding or throws for the first id it cannot find. The root must be a
 * RelativeLayout, because bind casts it and getRoot returns it with that type.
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
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * Holds typed references to the views of layout activity_obdanex_notification_detail_gmail.
 * Instances come only from bind, which checks every view first, so no field here is ever null.
 */
public final class ActivityObdanexNotificationDetailGmailBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to RelativeLayout. It is kept private and reached through
   * getRoot, unlike the child views, which are public fields.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field below is assigned once in the constructor. Its type is the class that bind
   * assigns the lookup result to, so a view of another class under the same id fails inside bind
   * and never reaches these fields.
   */
  @NonNull
  public final LinearLayout llOtherThanGoogleAccountWillNotifyAll;

  @NonNull
  public final RelativeLayout notificationAppInfo;

  @NonNull
  public final WatchTextView notificationAppName;

  @NonNull
  public final RelativeLayout notificationFilterInfo;

  @NonNull
  public final ListView notificationFilterList;

  /**
   * A separate id from notificationFilterList, looked up on its own; both lists must exist for
   * bind to succeed. The same holds for every field pair that differs only by a trailing 2.
   */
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
   * Not found by id: bind fills it with the root view itself, so parent and getRoot() return one
   * and the same object.
   */
  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final ImageButton obdanexHeaderBack;

  @NonNull
  public final WatchTextView smartNavigationTitle;

  @NonNull
  public final ImageButton swOtherThanGoogleAccountWillNotifyAll;

  @NonNull
  public final WatchTextView tvOtherThanGoogleAccountWillNotifyAll;

  /**
   * Private, and called only from bind after every lookup has succeeded. Many parameters share a
   * type (for example the nine ImageView arguments), so a call that swapped two of them would
   * still compile but would wire the fields to the wrong views; the argument order in bind must
   * match this list exactly.
   */
  private ActivityObdanexNotificationDetailGmailBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout llOtherThanGoogleAccountWillNotifyAll,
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
      @NonNull ImageView notificationSearchGlass2,
      @NonNull FrameLayout notificationSearchLayout,
      @NonNull FrameLayout notificationSearchLayout2, @NonNull EditText notificationSearchText,
      @NonNull EditText notificationSearchText2, @NonNull ImageView notificationSearchXmark,
      @NonNull ImageView notificationSearchXmark2, @NonNull RelativeLayout parent,
      @NonNull ImageButton obdanexHeaderBack, @NonNull WatchTextView smartNavigationTitle,
      @NonNull ImageButton swOtherThanGoogleAccountWillNotifyAll,
      @NonNull WatchTextView tvOtherThanGoogleAccountWillNotifyAll) {
    // Plain assignments with no copying or checks; the non-null guarantee comes entirely from the
    // checks bind makes before calling.
    this.rootView = rootView;
    this.llOtherThanGoogleAccountWillNotifyAll = llOtherThanGoogleAccountWillNotifyAll;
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
    this.swOtherThanGoogleAccountWillNotifyAll = swOtherThanGoogleAccountWillNotifyAll;
    this.tvOtherThanGoogleAccountWillNotifyAll = tvOtherThanGoogleAccountWillNotifyAll;
  }

  /**
   * Implements ViewBinding.getRoot with a narrower return type, so callers get the RelativeLayout
   * without casting, for example to pass to setContentView.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attachment. The inflater then has no container from which
   * to build layout parameters for the root, and the caller must place the returned root itself.
   */
  @NonNull
  public static ActivityObdanexNotificationDetailGmailBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityObdanexNotificationDetailGmailBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. With true, LayoutInflater returns the parent
    // instead of the layout's own root, and bind would then search and cast the wrong view.
    // Attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_obdanex_notification_detail_gmail, parent, false);
    // Requires a non-null parent whenever attachToParent is true. With a null parent, addView
    // throws a NullPointerException after inflation has already happened.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any failure in bind surfaces from here as well, after the root may already have been added
    // to the parent.
    return bind(root);
  }

  /**
   * Works on any view whose subtree holds these ids, not only one produced by inflate, such as a
   * root already set as the content view. It either returns a binding with every field filled or
   * throws; it never returns null.
   */
  @NonNull
  public static ActivityObdanexNotificationDetailGmailBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it still names the id that failed
    // and can be turned into a readable name below.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the constructor call and
    // falling through to the exception code. Only the path on which all lookups succeed reaches
    // the return.
    missingId: {
      // Lookups run in this fixed sequence, so when several ids are absent, only the first one in
      // the sequence is reported.
      id = R.id.ll_other_than_google_account_will_notify_all;
      // findChildViewById is generic in its result type, so the assignment inserts a cast. A view
      // with this id but of another class raises a ClassCastException here instead of the
      // missing-id error.
      LinearLayout llOtherThanGoogleAccountWillNotifyAll = ViewBindings.findChildViewById(rootView, id);
      if (llOtherThanGoogleAccountWillNotifyAll == null) {
        break missingId;
      }

      id = R.id.notification_app_info;
      RelativeLayout notificationAppInfo = ViewBindings.findChildViewById(rootView, id);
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

      // The root is cast rather than looked up, so a root that is not a RelativeLayout throws a
      // ClassCastException here. That happens only after the lookups above have all succeeded.
      RelativeLayout parent = (RelativeLayout) rootView;

      // Lookups resume after the root cast and follow the same break-on-null rule.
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

      id = R.id.sw_other_than_google_account_will_notify_all;
      ImageButton swOtherThanGoogleAccountWillNotifyAll = ViewBindings.findChildViewById(rootView, id);
      if (swOtherThanGoogleAccountWillNotifyAll == null) {
        break missingId;
      }

      id = R.id.tv_other_than_google_account_will_notify_all;
      WatchTextView tvOtherThanGoogleAccountWillNotifyAll = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherThanGoogleAccountWillNotifyAll == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument; it is the same object already held in
      // parent.
      return new ActivityObdanexNotificationDetailGmailBinding((RelativeLayout) rootView,
          llOtherThanGoogleAccountWillNotifyAll, notificationAppInfo, notificationAppName,
          notificationFilterInfo, notificationFilterList, notificationFilterList2,
          notificationFilteringAllSelect, notificationFilteringButton, notificationFilteringDisable,
          notificationFilteringEnable, notificationFilteringInfo, notificationFilteringTitle,
          notificationFilteringTitle2, notificationHeader, notificationHelpImg,
          notificationSearchBack, notificationSearchBack2, notificationSearchBtn,
          notificationSearchGlass, notificationSearchGlass2, notificationSearchLayout,
          notificationSearchLayout2, notificationSearchText, notificationSearchText2,
          notificationSearchXmark, notificationSearchXmark2, parent, obdanexHeaderBack,
          smartNavigationTitle, swOtherThanGoogleAccountWillNotifyAll,
          tvOtherThanGoogleAccountWillNotifyAll);
    }
    // Worked example: if notification_search_btn is absent, id was last set to that id, the break
    // after its null check lands here, and getResourceName yields the full package:type/entry
    // name. That name is appended to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    // The error reaches callers as an unchecked NullPointerException carrying that message, not as
    // a null return value, so callers of bind or inflate never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
