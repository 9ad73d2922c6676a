/*
 * Binds the link-loss settings layout: a loading ring, an app row with bell, name, switch and
 * help, filter info panels, a help overlay with its image and cancel button, a send button and a
 * message text. inflate builds the tree and hands its root to bind. bind checks fifteen child ids
 * in order and either constructs the binding or throws naming the first absent one. Every field is
 * final and is set once from the same bound tree.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

public final class ActivitySettingLinkLossBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RingAnimationImageView linkLossLoading;

  @NonNull
  public final ImageView notificationAppBell;

  /**
   * Typed as plain View, so any view class under notification_app_help is accepted, and callers
   * get only View methods without casting.
   */
  @NonNull
  public final View notificationAppHelp;

  @NonNull
  public final RelativeLayout notificationAppInfo;

  @NonNull
  public final WatchTextView notificationAppName;

  @NonNull
  public final ImageButton notificationAppSwitch;

  @NonNull
  public final RelativeLayout notificationFilterInfo;

  @NonNull
  public final RelativeLayout notificationFilteringInfo;

  @NonNull
  public final ImageButton notificationHelp;

  @NonNull
  public final ImageView notificationHelpBell;

  @NonNull
  public final ImageButton notificationHelpCancel;

  @NonNull
  public final RelativeLayout notificationHelpContent;

  @NonNull
  public final ImageView notificationHelpImg;

  @NonNull
  public final ImageButton notificationSend;

  @NonNull
  public final WatchTextView settingLinkLossMsg1;

  /**
   * The arguments are positional, with four ImageButton, four RelativeLayout besides the root,
   * three ImageView and two WatchTextView. Swapping two of the same type still compiles but mixes
   * up the fields, so keep this order matched to the call in bind.
   */
  private ActivitySettingLinkLossBinding(@NonNull RelativeLayout rootView,
      @NonNull RingAnimationImageView linkLossLoading, @NonNull ImageView notificationAppBell,
      @NonNull View notificationAppHelp, @NonNull RelativeLayout notificationAppInfo,
      @NonNull WatchTextView notificationAppName, @NonNull ImageButton notificationAppSwitch,
      @NonNull RelativeLayout notificationFilterInfo,
      @NonNull RelativeLayout notificationFilteringInfo, @NonNull ImageButton notificationHelp,
      @NonNull ImageView notificationHelpBell, @NonNull ImageButton notificationHelpCancel,
      @NonNull RelativeLayout notificationHelpContent, @NonNull ImageView notificationHelpImg,
      @NonNull ImageButton notificationSend, @NonNull WatchTextView settingLinkLossMsg1) {
    this.rootView = rootView;
    this.linkLossLoading = linkLossLoading;
    this.notificationAppBell = notificationAppBell;
    this.notificationAppHelp = notificationAppHelp;
    this.notificationAppInfo = notificationAppInfo;
    this.notificationAppName = notificationAppName;
    this.notificationAppSwitch = notificationAppSwitch;
    this.notificationFilterInfo = notificationFilterInfo;
    this.notificationFilteringInfo = notificationFilteringInfo;
    this.notificationHelp = notificationHelp;
    this.notificationHelpBell = notificationHelpBell;
    this.notificationHelpCancel = notificationHelpCancel;
    this.notificationHelpContent = notificationHelpContent;
    this.notificationHelpImg = notificationHelpImg;
    this.notificationSend = notificationSend;
    this.settingLinkLossMsg1 = settingLinkLossMsg1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the view that bind received, which is the root of the inflated layout when created
    // through inflate.
    return rootView;
  }

  @NonNull
  public static ActivitySettingLinkLossBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container layout parameters and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingLinkLossBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached, then adding the view by hand, keeps the root as the value passed to
    // bind while still using the parent's layout parameters. A true attachToParent with a null
    // parent throws from addView.
    View root = inflater.inflate(R.layout.activity_setting_link_loss, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingLinkLossBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from this labelled block leaves id on the lookup that failed, which is how the
    // message after the block names the missing view.
    missingId: {
      // The lookup order below decides which missing view is reported. For example, if
      // notification_help and notification_send are both absent, the message names
      // notification_help, since the search stops at the first failure.
      id = R.id.link_loss_loading;
      // The generic lookup casts to the declared type, so a view with this id but a different
      // class throws ClassCastException here instead of reaching the missing-view message.
      RingAnimationImageView linkLossLoading = ViewBindings.findChildViewById(rootView, id);
      if (linkLossLoading == null) {
        break missingId;
      }

      id = R.id.notification_app_bell;
      ImageView notificationAppBell = ViewBindings.findChildViewById(rootView, id);
      if (notificationAppBell == null) {
        break missingId;
      }

      id = R.id.notification_app_help;
      View notificationAppHelp = ViewBindings.findChildViewById(rootView, id);
      if (notificationAppHelp == null) {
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

      id = R.id.notification_app_switch;
      ImageButton notificationAppSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationAppSwitch == null) {
        break missingId;
      }

      id = R.id.notification_filter_info;
      RelativeLayout notificationFilterInfo = ViewBindings.findChildViewById(rootView, id);
      if (notificationFilterInfo == null) {
        break missingId;
      }

      id = R.id.notification_filtering_info;
      RelativeLayout notificationFilteringInfo = ViewBindings.findChildViewById(rootView, id);
      if (notificationFilteringInfo == null) {
        break missingId;
      }

      id = R.id.notification_help;
      ImageButton notificationHelp = ViewBindings.findChildViewById(rootView, id);
      if (notificationHelp == null) {
        break missingId;
      }

      id = R.id.notification_help_bell;
      ImageView notificationHelpBell = ViewBindings.findChildViewById(rootView, id);
      if (notificationHelpBell == null) {
        break missingId;
      }

      id = R.id.notification_help_cancel;
      ImageButton notificationHelpCancel = ViewBindings.findChildViewById(rootView, id);
      if (notificationHelpCancel == null) {
        break missingId;
      }

      id = R.id.notification_help_content;
      RelativeLayout notificationHelpContent = ViewBindings.findChildViewById(rootView, id);
      if (notificationHelpContent == null) {
        break missingId;
      }

      id = R.id.notification_help_img;
      ImageView notificationHelpImg = ViewBindings.findChildViewById(rootView, id);
      if (notificationHelpImg == null) {
        break missingId;
      }

      id = R.id.notification_send;
      ImageButton notificationSend = ViewBindings.findChildViewById(rootView, id);
      if (notificationSend == null) {
        break missingId;
      }

      id = R.id.setting_link_loss_msg1;
      WatchTextView settingLinkLossMsg1 = ViewBindings.findChildViewById(rootView, id);
      if (settingLinkLossMsg1 == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed. The cast requires the layout root to be a
      // RelativeLayout.
      return new ActivitySettingLinkLossBinding((RelativeLayout) rootView, linkLossLoading,
          notificationAppBell, notificationAppHelp, notificationAppInfo, notificationAppName,
          notificationAppSwitch, notificationFilterInfo, notificationFilteringInfo,
          notificationHelp, notificationHelpBell, notificationHelpCancel, notificationHelpContent,
          notificationHelpImg, notificationSend, settingLinkLossMsg1);
    }
    // getResourceName converts the numeric id into its package:type/name form, so the thrown
    // message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
