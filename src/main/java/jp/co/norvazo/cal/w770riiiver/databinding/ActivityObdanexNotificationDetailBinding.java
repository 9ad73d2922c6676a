/*
 * Turns the notification-detail layout into one object whose final fields point straight at its
 * child views. The single-argument inflate passes a null parent to the three-argument inflate.
 * That method inflates the layout, adds the result to the parent if asked, and passes the root to
 * bind. bind looks up each view in a fixed order inside a labeled block. The first missing view
 * ends the block and raises an exception naming that view; if every view is found, bind calls the
 * private constructor, which stores the references once.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextViewBold;

/**
 * This class holds typed references to the views of layout activity_obdanex_notification_detail.
 * Once an instance exists, every field is non-null, because bind() throws rather than construct
 * one with a missing view.
 */
public final class ActivityObdanexNotificationDetailBinding implements ViewBinding {
  /**
   * Holds the same object as the parent field below, since bind passes the root cast to
   * RelativeLayout for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WatchTextViewBold mailerAppName;

  @NonNull
  public final ImageView mailerIcon;

  @NonNull
  public final RelativeLayout mailerInfoLayout;

  @NonNull
  public final TextView mailerInfoMessage;

  @NonNull
  public final RelativeLayout mailerLayout;

  @NonNull
  public final TextView mailerPackageName;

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

  /**
   * This is a LinearLayout, not a button widget, so click handling attached here applies to the
   * whole container.
   */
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

  /**
   * Unlike notificationFilteringTitle, which is a LinearLayout, this is a WatchTextView, so the
   * two similarly named fields are not interchangeable.
   */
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

  /**
   * This is an ImageView, while the filtering controls above are ImageButtons; code that treats
   * the search and filtering buttons alike must allow for the different types.
   */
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
   * This view is not looked up by id. bind casts the root itself, so this field and getRoot()
   * return the same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout parent;

  @NonNull
  public final ImageButton obdanexHeaderBack;

  @NonNull
  public final WatchTextView smartNavigationTitle;

  /**
   * Private, so bind is the only way to obtain an instance. Several parameters of the same type
   * sit next to each other, for example the ImageView pairs, so a swapped argument in bind would
   * still compile.
   */
  private ActivityObdanexNotificationDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull WatchTextViewBold mailerAppName, @NonNull ImageView mailerIcon,
      @NonNull RelativeLayout mailerInfoLayout, @NonNull TextView mailerInfoMessage,
      @NonNull RelativeLayout mailerLayout, @NonNull TextView mailerPackageName,
      @NonNull RelativeLayout notificationAppInfo, @NonNull WatchTextView notificationAppName,
      @NonNull RelativeLayout notificationFilterInfo, @NonNull ListView notificationFilterList,
      @NonNull ListView notificationFilterList2, @NonNull ImageButton notificationFilteringAllSelect,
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
      @NonNull ImageButton obdanexHeaderBack, @NonNull WatchTextView smartNavigationTitle) {
    // The assignments do no null checks; the non-null guarantee on each field depends entirely on
    // bind checking every lookup first.
    this.rootView = rootView;
    this.mailerAppName = mailerAppName;
    this.mailerIcon = mailerIcon;
    this.mailerInfoLayout = mailerInfoLayout;
    this.mailerInfoMessage = mailerInfoMessage;
    this.mailerLayout = mailerLayout;
    this.mailerPackageName = mailerPackageName;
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
  }

  /**
   * Narrows the View return type of ViewBinding to RelativeLayout, so callers can use
   * RelativeLayout methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityObdanexNotificationDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the inflater has no parent to build LayoutParams from.
    // The root's own layout_width and layout_height attributes are therefore not applied until the
    // view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityObdanexNotificationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true. The parent is still
    // used to build LayoutParams, and the inflater returns the inflated layout rather than the
    // parent, which bind needs as its root.
    View root = inflater.inflate(R.layout.activity_obdanex_notification_detail, parent, false);
    // A caller passing attachToParent as true must also pass a non-null parent; otherwise addView
    // throws NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been attached. If a required view is missing, the exception is
    // thrown while the half-built layout is already a child of the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityObdanexNotificationDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the exception.
    int id;
    // break missingId jumps past the return to the exception code below, with id still holding the
    // lookup that failed. Example: if mailer_app_name is found but mailer_icon is not, id is
    // R.id.mailer_icon when the break runs, and the message names that resource.
    missingId: {
      // The lookup order decides which view is reported when several are missing: only the first
      // absent one in this sequence appears in the message.
      id = R.id.mailer_app_name;
      // The generic return type is taken from the declared local type. A view of another class
      // under this id fails with ClassCastException at this assignment rather than coming back as
      // null.
      WatchTextViewBold mailerAppName = ViewBindings.findChildViewById(rootView, id);
      if (mailerAppName == null) {
        break missingId;
      }

      id = R.id.mailer_icon;
      ImageView mailerIcon = ViewBindings.findChildViewById(rootView, id);
      if (mailerIcon == null) {
        break missingId;
      }

      id = R.id.mailer_info_layout;
      RelativeLayout mailerInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (mailerInfoLayout == null) {
        break missingId;
      }

      id = R.id.mailer_info_message;
      TextView mailerInfoMessage = ViewBindings.findChildViewById(rootView, id);
      if (mailerInfoMessage == null) {
        break missingId;
      }

      id = R.id.mailer_layout;
      RelativeLayout mailerLayout = ViewBindings.findChildViewById(rootView, id);
      if (mailerLayout == null) {
        break missingId;
      }

      id = R.id.mailer_package_name;
      TextView mailerPackageName = ViewBindings.findChildViewById(rootView, id);
      if (mailerPackageName == null) {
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

      // Not a lookup, so id keeps the value from the previous step and there is no null check. A
      // failing cast here escapes the labeled block as ClassCastException instead of producing the
      // missing-view message.
      RelativeLayout parent = (RelativeLayout) rootView;

      // id is set again before this lookup, so a missing obdanex_header_back is reported under its
      // own name rather than the last search view's.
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

      // Arguments must follow the constructor's parameter order exactly. Root and parent are the
      // same object, passed twice through two separate casts of rootView.
      return new ActivityObdanexNotificationDetailBinding((RelativeLayout) rootView, mailerAppName,
          mailerIcon, mailerInfoLayout, mailerInfoMessage, mailerLayout, mailerPackageName,
          notificationAppInfo, notificationAppName, notificationFilterInfo, notificationFilterList,
          notificationFilterList2, notificationFilteringAllSelect, notificationFilteringButton,
          notificationFilteringDisable, notificationFilteringEnable, notificationFilteringInfo,
          notificationFilteringTitle, notificationFilteringTitle2, notificationHeader,
          notificationHelpImg, notificationSearchBack, notificationSearchBack2, notificationSearchBtn,
          notificationSearchGlass, notificationSearchGlass2, notificationSearchLayout,
          notificationSearchLayout2, notificationSearchText, notificationSearchText2,
          notificationSearchXmark, notificationSearchXmark2, parent, obdanexHeaderBack,
          smartNavigationTitle);
    }
    // Reached only through a break, when id holds the resource of the first missing view.
    // getResourceName returns a string in package:type/entry form, so the message shows the layout
    // id's entry name rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so neither bind nor inflate declares it. It passes
    // straight through inflate to the caller, and no binding object exists afterwards.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
