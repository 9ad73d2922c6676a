/*
 * Gives the settings screen typed access to twenty-three views under its RelativeLayout root: help
 * and version texts, the ota progress area with its ring view, and the row, icon and switch views
 * of each setting entry. inflate builds the layout and hands its root to bind. bind looks up every
 * id in a fixed order and stops at the first that is absent. Only when all are present does it
 * pass them positionally to the private constructor. An instance keeps no other state, so it stays
 * tied to the one view tree it was bound to.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * Only bind calls the private constructor, so an instance exists only after every lookup below has
 * succeeded.
 */
public final class ActivitySettingBinding implements ViewBinding {
  /**
   * The same object that bind received, cast to RelativeLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WatchTextView helpFirmversion;

  @NonNull
  public final WatchTextView helpVersion;

  @NonNull
  public final LinearLayout helpVersionLayout;

  /**
   * Declared with the custom RingAnimationImageView class, so the view under ota_loading in the
   * layout must be that class or a subclass for bind to succeed.
   */
  @NonNull
  public final RingAnimationImageView otaLoading;

  @NonNull
  public final WatchTextView otaProgress;

  @NonNull
  public final RelativeLayout otaRelative;

  @NonNull
  public final RelativeLayout settingContinuous;

  @NonNull
  public final ImageView settingFirmwareArrowIcon;

  @NonNull
  public final ImageView settingFirmwareAttention;

  @NonNull
  public final RelativeLayout settingFirmwareUpdate;

  @NonNull
  public final ImageView settingIconFirmwareUpdate;

  @NonNull
  public final ImageView settingIconLinkLoss;

  @NonNull
  public final ImageView settingIconPairing;

  @NonNull
  public final ImageView settingIconPairingInformation;

  @NonNull
  public final ImageView settingIconObdanexAccount;

  @NonNull
  public final ImageView settingIconSearch;

  @NonNull
  public final ImageView settingIconSettingContinuous;

  @NonNull
  public final RelativeLayout settingLinkLoss;

  @NonNull
  public final RelativeLayout settingPairing;

  @NonNull
  public final RelativeLayout settingPairingInformation;

  @NonNull
  public final RelativeLayout settingObdanexAccount;

  @NonNull
  public final RelativeLayout settingSearch;

  /**
   * The only Switch in this binding; the layout's view under setting_search_btn must be a Switch
   * or a subclass of it.
   */
  @NonNull
  public final Switch settingSearchBtn;

  /**
   * Parameters are positional, and many share a type: nine ImageView, eight RelativeLayout besides
   * the root, and three WatchTextView. Reordering them still compiles but silently swaps which
   * view lands in which field, so the order must match the call in bind.
   */
  private ActivitySettingBinding(@NonNull RelativeLayout rootView,
      @NonNull WatchTextView helpFirmversion, @NonNull WatchTextView helpVersion,
      @NonNull LinearLayout helpVersionLayout, @NonNull RingAnimationImageView otaLoading,
      @NonNull WatchTextView otaProgress, @NonNull RelativeLayout otaRelative,
      @NonNull RelativeLayout settingContinuous, @NonNull ImageView settingFirmwareArrowIcon,
      @NonNull ImageView settingFirmwareAttention, @NonNull RelativeLayout settingFirmwareUpdate,
      @NonNull ImageView settingIconFirmwareUpdate, @NonNull ImageView settingIconLinkLoss,
      @NonNull ImageView settingIconPairing, @NonNull ImageView settingIconPairingInformation,
      @NonNull ImageView settingIconObdanexAccount, @NonNull ImageView settingIconSearch,
      @NonNull ImageView settingIconSettingContinuous, @NonNull RelativeLayout settingLinkLoss,
      @NonNull RelativeLayout settingPairing, @NonNull RelativeLayout settingPairingInformation,
      @NonNull RelativeLayout settingObdanexAccount, @NonNull RelativeLayout settingSearch,
      @NonNull Switch settingSearchBtn) {
    this.rootView = rootView;
    this.helpFirmversion = helpFirmversion;
    this.helpVersion = helpVersion;
    this.helpVersionLayout = helpVersionLayout;
    this.otaLoading = otaLoading;
    this.otaProgress = otaProgress;
    this.otaRelative = otaRelative;
    this.settingContinuous = settingContinuous;
    this.settingFirmwareArrowIcon = settingFirmwareArrowIcon;
    this.settingFirmwareAttention = settingFirmwareAttention;
    this.settingFirmwareUpdate = settingFirmwareUpdate;
    this.settingIconFirmwareUpdate = settingIconFirmwareUpdate;
    this.settingIconLinkLoss = settingIconLinkLoss;
    this.settingIconPairing = settingIconPairing;
    this.settingIconPairingInformation = settingIconPairingInformation;
    this.settingIconObdanexAccount = settingIconObdanexAccount;
    this.settingIconSearch = settingIconSearch;
    this.settingIconSettingContinuous = settingIconSettingContinuous;
    this.settingLinkLoss = settingLinkLoss;
    this.settingPairing = settingPairing;
    this.settingPairingInformation = settingPairingInformation;
    this.settingObdanexAccount = settingObdanexAccount;
    this.settingSearch = settingSearch;
    this.settingSearchBtn = settingSearchBtn;
  }

  /**
   * Returns the top of the bound tree, which is the view inflate created or the view bind was
   * given.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no container layout parameters and skips attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and calling addView afterwards keeps the returned view the layout root,
    // while passing parent still applies its layout parameters. When attachToParent is true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labelled block with id still set to the id just tried.
    // The code after the block then reports exactly that view.
    missingId: {
      // The order of the lookups below decides which id is reported when several are absent. For
      // example, if help_version and ota_loading are both missing, only help_version is named,
      // because the search stops there.
      id = R.id.help_firmversion;
      // findChildViewById returns a generic type, so a view that has the right id but an
      // incompatible class fails with ClassCastException at this assignment rather than being
      // reported as missing.
      WatchTextView helpFirmversion = ViewBindings.findChildViewById(rootView, id);
      if (helpFirmversion == null) {
        break missingId;
      }

      id = R.id.help_version;
      WatchTextView helpVersion = ViewBindings.findChildViewById(rootView, id);
      if (helpVersion == null) {
        break missingId;
      }

      id = R.id.help_version_layout;
      LinearLayout helpVersionLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpVersionLayout == null) {
        break missingId;
      }

      id = R.id.ota_loading;
      RingAnimationImageView otaLoading = ViewBindings.findChildViewById(rootView, id);
      if (otaLoading == null) {
        break missingId;
      }

      id = R.id.ota_progress;
      WatchTextView otaProgress = ViewBindings.findChildViewById(rootView, id);
      if (otaProgress == null) {
        break missingId;
      }

      id = R.id.ota_relative;
      RelativeLayout otaRelative = ViewBindings.findChildViewById(rootView, id);
      if (otaRelative == null) {
        break missingId;
      }

      id = R.id.setting_continuous;
      RelativeLayout settingContinuous = ViewBindings.findChildViewById(rootView, id);
      if (settingContinuous == null) {
        break missingId;
      }

      id = R.id.setting_firmware_arrow_icon;
      ImageView settingFirmwareArrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingFirmwareArrowIcon == null) {
        break missingId;
      }

      id = R.id.setting_firmware_attention;
      ImageView settingFirmwareAttention = ViewBindings.findChildViewById(rootView, id);
      if (settingFirmwareAttention == null) {
        break missingId;
      }

      id = R.id.setting_firmware_update;
      RelativeLayout settingFirmwareUpdate = ViewBindings.findChildViewById(rootView, id);
      if (settingFirmwareUpdate == null) {
        break missingId;
      }

      id = R.id.setting_icon_firmware_update;
      ImageView settingIconFirmwareUpdate = ViewBindings.findChildViewById(rootView, id);
      if (settingIconFirmwareUpdate == null) {
        break missingId;
      }

      id = R.id.setting_icon_link_loss;
      ImageView settingIconLinkLoss = ViewBindings.findChildViewById(rootView, id);
      if (settingIconLinkLoss == null) {
        break missingId;
      }

      id = R.id.setting_icon_pairing;
      ImageView settingIconPairing = ViewBindings.findChildViewById(rootView, id);
      if (settingIconPairing == null) {
        break missingId;
      }

      id = R.id.setting_icon_pairing_information;
      ImageView settingIconPairingInformation = ViewBindings.findChildViewById(rootView, id);
      if (settingIconPairingInformation == null) {
        break missingId;
      }

      id = R.id.setting_icon_obdanex_account;
      ImageView settingIconObdanexAccount = ViewBindings.findChildViewById(rootView, id);
      if (settingIconObdanexAccount == null) {
        break missingId;
      }

      id = R.id.setting_icon_search;
      ImageView settingIconSearch = ViewBindings.findChildViewById(rootView, id);
      if (settingIconSearch == null) {
        break missingId;
      }

      id = R.id.setting_icon_setting_continuous;
      ImageView settingIconSettingContinuous = ViewBindings.findChildViewById(rootView, id);
      if (settingIconSettingContinuous == null) {
        break missingId;
      }

      id = R.id.setting_link_loss;
      RelativeLayout settingLinkLoss = ViewBindings.findChildViewById(rootView, id);
      if (settingLinkLoss == null) {
        break missingId;
      }

      id = R.id.setting_pairing;
      RelativeLayout settingPairing = ViewBindings.findChildViewById(rootView, id);
      if (settingPairing == null) {
        break missingId;
      }

      id = R.id.setting_pairing_information;
      RelativeLayout settingPairingInformation = ViewBindings.findChildViewById(rootView, id);
      if (settingPairingInformation == null) {
        break missingId;
      }

      id = R.id.setting_obdanex_account;
      RelativeLayout settingObdanexAccount = ViewBindings.findChildViewById(rootView, id);
      if (settingObdanexAccount == null) {
        break missingId;
      }

      id = R.id.setting_search;
      RelativeLayout settingSearch = ViewBindings.findChildViewById(rootView, id);
      if (settingSearch == null) {
        break missingId;
      }

      id = R.id.setting_search_btn;
      Switch settingSearchBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingSearchBtn == null) {
        break missingId;
      }

      // The root is cast here, so a layout whose top view is not a RelativeLayout throws
      // ClassCastException after every child was found. The arguments follow the constructor's
      // positional order.
      return new ActivitySettingBinding((RelativeLayout) rootView, helpFirmversion, helpVersion,
          helpVersionLayout, otaLoading, otaProgress, otaRelative, settingContinuous,
          settingFirmwareArrowIcon, settingFirmwareAttention, settingFirmwareUpdate,
          settingIconFirmwareUpdate, settingIconLinkLoss, settingIconPairing,
          settingIconPairingInformation, settingIconObdanexAccount, settingIconSearch,
          settingIconSettingContinuous, settingLinkLoss, settingPairing, settingPairingInformation,
          settingObdanexAccount, settingSearch, settingSearchBtn);
    }
    // Reached only by a break. getResourceName turns the numeric id into its package:type/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Being unchecked, this exception needs no throws clause and propagates to whoever called
    // inflate or bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
