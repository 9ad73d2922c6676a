/*
 * Binds the activity_main layout to typed references for its views, including a WebView, many
 * MenuBtn instances with their mirror counterparts, headline text and containers, and a
 * ScanAnimation. inflate builds the view tree from the layout and hands its root to bind. bind
 * resolves every field by id in a fixed order, stops at the first id that has no view and throws
 * with that id's resource name. Otherwise it passes the root and all found views to the private
 * constructor. Callers read the views through public final fields and the root through getRoot.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.MenuBtn;
import jp.co.norvazo.cal.w770riiiver.view.ScanAnimation;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the inflated layout; unlike the other fields it is never looked up by id but cast from
   * the view given to bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView arrowLeft;

  @NonNull
  public final ImageView arrowRight;

  /**
   * A platform WebView is bound here like any other child; the binding only stores the reference
   * and loads nothing into it.
   */
  @NonNull
  public final WebView generativeArt;

  @NonNull
  public final ImageView headlineIconFirm;

  @NonNull
  public final ImageView headlineIconLli;

  /**
   * Plain and Mirror buttons are distinct objects found under distinct ids, so nothing in this
   * binding links one to the other.
   */
  @NonNull
  public final MenuBtn homeBtnAlarm;

  @NonNull
  public final MenuBtn homeBtnAlarmMirror;

  @NonNull
  public final MenuBtn homeBtnHelp;

  @NonNull
  public final MenuBtn homeBtnHelpMirror;

  @NonNull
  public final MenuBtn homeBtnLightlevel;

  @NonNull
  public final MenuBtn homeBtnLightlevelMirror;

  @NonNull
  public final MenuBtn homeBtnLocaltime;

  @NonNull
  public final MenuBtn homeBtnLocaltimeMirror;

  @NonNull
  public final MenuBtn homeBtnNotificationMirror;

  @NonNull
  public final MenuBtn homeBtnObdanex;

  @NonNull
  public final MenuBtn homeBtnSetting;

  @NonNull
  public final MenuBtn homeBtnSettingMirror;

  @NonNull
  public final LinearLayout homeHeadlineContain;

  /**
   * Text and container fields are bound separately, so homeHeadlineFirm and
   * homeHeadlineFirmContain are each looked up by their own id, whatever their nesting in the
   * layout.
   */
  @NonNull
  public final WatchTextView homeHeadlineFirm;

  @NonNull
  public final RelativeLayout homeHeadlineFirmContain;

  @NonNull
  public final WatchTextView homeHeadlineLli;

  @NonNull
  public final RelativeLayout homeHeadlineLliContain;

  @NonNull
  public final WatchTextView homeMenuTitle;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RelativeLayout menuScrollArrow;

  @NonNull
  public final LinearLayout menuScrollContain;

  @NonNull
  public final LinearLayout menuScrollContainMirror;

  @NonNull
  public final Button pairingLeadBtn;

  @NonNull
  public final ScanAnimation scanAnim;

  /**
   * Private; bind is the only caller and passes the arguments in field order, so adding a view
   * means updating the field, this parameter list, the assignments and the call in bind together.
   */
  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull ImageView arrowLeft,
      @NonNull ImageView arrowRight, @NonNull WebView generativeArt,
      @NonNull ImageView headlineIconFirm, @NonNull ImageView headlineIconLli,
      @NonNull MenuBtn homeBtnAlarm, @NonNull MenuBtn homeBtnAlarmMirror,
      @NonNull MenuBtn homeBtnHelp, @NonNull MenuBtn homeBtnHelpMirror,
      @NonNull MenuBtn homeBtnLightlevel, @NonNull MenuBtn homeBtnLightlevelMirror,
      @NonNull MenuBtn homeBtnLocaltime, @NonNull MenuBtn homeBtnLocaltimeMirror,
      @NonNull MenuBtn homeBtnNotificationMirror, @NonNull MenuBtn homeBtnObdanex,
      @NonNull MenuBtn homeBtnSetting, @NonNull MenuBtn homeBtnSettingMirror,
      @NonNull LinearLayout homeHeadlineContain, @NonNull WatchTextView homeHeadlineFirm,
      @NonNull RelativeLayout homeHeadlineFirmContain, @NonNull WatchTextView homeHeadlineLli,
      @NonNull RelativeLayout homeHeadlineLliContain, @NonNull WatchTextView homeMenuTitle,
      @NonNull ImageView logo, @NonNull RelativeLayout menuScrollArrow,
      @NonNull LinearLayout menuScrollContain, @NonNull LinearLayout menuScrollContainMirror,
      @NonNull Button pairingLeadBtn, @NonNull ScanAnimation scanAnim) {
    this.rootView = rootView;
    this.arrowLeft = arrowLeft;
    this.arrowRight = arrowRight;
    this.generativeArt = generativeArt;
    this.headlineIconFirm = headlineIconFirm;
    this.headlineIconLli = headlineIconLli;
    this.homeBtnAlarm = homeBtnAlarm;
    this.homeBtnAlarmMirror = homeBtnAlarmMirror;
    this.homeBtnHelp = homeBtnHelp;
    this.homeBtnHelpMirror = homeBtnHelpMirror;
    this.homeBtnLightlevel = homeBtnLightlevel;
    this.homeBtnLightlevelMirror = homeBtnLightlevelMirror;
    this.homeBtnLocaltime = homeBtnLocaltime;
    this.homeBtnLocaltimeMirror = homeBtnLocaltimeMirror;
    this.homeBtnNotificationMirror = homeBtnNotificationMirror;
    this.homeBtnObdanex = homeBtnObdanex;
    this.homeBtnSetting = homeBtnSetting;
    this.homeBtnSettingMirror = homeBtnSettingMirror;
    this.homeHeadlineContain = homeHeadlineContain;
    this.homeHeadlineFirm = homeHeadlineFirm;
    this.homeHeadlineFirmContain = homeHeadlineFirmContain;
    this.homeHeadlineLli = homeHeadlineLli;
    this.homeHeadlineLliContain = homeHeadlineLliContain;
    this.homeMenuTitle = homeMenuTitle;
    this.logo = logo;
    this.menuScrollArrow = menuScrollArrow;
    this.menuScrollContain = menuScrollContain;
    this.menuScrollContainMirror = menuScrollContainMirror;
    this.pairingLeadBtn = pairingLeadBtn;
    this.scanAnim = scanAnim;
  }

  /**
   * Narrows ViewBinding's View return type to RelativeLayout, the type the root is cast to in
   * bind.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching; the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the inflater from attaching; a non-null parent still lends its layout
    // params to the root, and attaching, if asked for, is done once below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // attachToParent true with a null parent fails at addView, so callers asking to attach must
    // supply the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is public, so the same lookup also serves trees inflated elsewhere.
    return bind(root);
  }

  /**
   * Requires the given view to be a RelativeLayout that contains every id below; each result is
   * cast to its field's type, so a view of another class under a matching id throws
   * ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // id always holds the most recent id tried, so after a break it names the first absent view;
    // e.g. a layout lacking both logo and scan_anim reports only logo, since scan_anim is never
    // reached.
    missingId: {
      id = R.id.arrow_left;
      ImageView arrowLeft = ViewBindings.findChildViewById(rootView, id);
      if (arrowLeft == null) {
        break missingId;
      }

      id = R.id.arrow_right;
      ImageView arrowRight = ViewBindings.findChildViewById(rootView, id);
      if (arrowRight == null) {
        break missingId;
      }

      id = R.id.generative_art;
      WebView generativeArt = ViewBindings.findChildViewById(rootView, id);
      if (generativeArt == null) {
        break missingId;
      }

      id = R.id.headline_icon_firm;
      ImageView headlineIconFirm = ViewBindings.findChildViewById(rootView, id);
      if (headlineIconFirm == null) {
        break missingId;
      }

      id = R.id.headline_icon_lli;
      ImageView headlineIconLli = ViewBindings.findChildViewById(rootView, id);
      if (headlineIconLli == null) {
        break missingId;
      }

      // Alarm, help, lightlevel, localtime and setting are required both plain and as a mirror.
      // Notification is required only as a mirror, and obdanex only without one.
      id = R.id.home_btn_alarm;
      MenuBtn homeBtnAlarm = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnAlarm == null) {
        break missingId;
      }

      id = R.id.home_btn_alarm_mirror;
      MenuBtn homeBtnAlarmMirror = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnAlarmMirror == null) {
        break missingId;
      }

      id = R.id.home_btn_help;
      MenuBtn homeBtnHelp = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnHelp == null) {
        break missingId;
      }

      id = R.id.home_btn_help_mirror;
      MenuBtn homeBtnHelpMirror = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnHelpMirror == null) {
        break missingId;
      }

      id = R.id.home_btn_lightlevel;
      MenuBtn homeBtnLightlevel = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnLightlevel == null) {
        break missingId;
      }

      id = R.id.home_btn_lightlevel_mirror;
      MenuBtn homeBtnLightlevelMirror = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnLightlevelMirror == null) {
        break missingId;
      }

      id = R.id.home_btn_localtime;
      MenuBtn homeBtnLocaltime = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnLocaltime == null) {
        break missingId;
      }

      id = R.id.home_btn_localtime_mirror;
      MenuBtn homeBtnLocaltimeMirror = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnLocaltimeMirror == null) {
        break missingId;
      }

      id = R.id.home_btn_notification_mirror;
      MenuBtn homeBtnNotificationMirror = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnNotificationMirror == null) {
        break missingId;
      }

      id = R.id.home_btn_obdanex;
      MenuBtn homeBtnObdanex = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnObdanex == null) {
        break missingId;
      }

      id = R.id.home_btn_setting;
      MenuBtn homeBtnSetting = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnSetting == null) {
        break missingId;
      }

      id = R.id.home_btn_setting_mirror;
      MenuBtn homeBtnSettingMirror = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnSettingMirror == null) {
        break missingId;
      }

      // From here the lookups move to headline and menu containers; their order, like the
      // buttons', only decides which missing id is reported first.
      id = R.id.home_headline_contain;
      LinearLayout homeHeadlineContain = ViewBindings.findChildViewById(rootView, id);
      if (homeHeadlineContain == null) {
        break missingId;
      }

      id = R.id.home_headline_firm;
      WatchTextView homeHeadlineFirm = ViewBindings.findChildViewById(rootView, id);
      if (homeHeadlineFirm == null) {
        break missingId;
      }

      id = R.id.home_headline_firm_contain;
      RelativeLayout homeHeadlineFirmContain = ViewBindings.findChildViewById(rootView, id);
      if (homeHeadlineFirmContain == null) {
        break missingId;
      }

      id = R.id.home_headline_lli;
      WatchTextView homeHeadlineLli = ViewBindings.findChildViewById(rootView, id);
      if (homeHeadlineLli == null) {
        break missingId;
      }

      id = R.id.home_headline_lli_contain;
      RelativeLayout homeHeadlineLliContain = ViewBindings.findChildViewById(rootView, id);
      if (homeHeadlineLliContain == null) {
        break missingId;
      }

      id = R.id.home_menu_title;
      WatchTextView homeMenuTitle = ViewBindings.findChildViewById(rootView, id);
      if (homeMenuTitle == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // menuScrollArrow is bound as a RelativeLayout by its own id; arrowLeft and arrowRight are
      // found from the root independently, whatever their place in the tree.
      id = R.id.menu_scroll_arrow;
      RelativeLayout menuScrollArrow = ViewBindings.findChildViewById(rootView, id);
      if (menuScrollArrow == null) {
        break missingId;
      }

      id = R.id.menu_scroll_contain;
      LinearLayout menuScrollContain = ViewBindings.findChildViewById(rootView, id);
      if (menuScrollContain == null) {
        break missingId;
      }

      id = R.id.menu_scroll_contain_mirror;
      LinearLayout menuScrollContainMirror = ViewBindings.findChildViewById(rootView, id);
      if (menuScrollContainMirror == null) {
        break missingId;
      }

      // pairingLeadBtn is a plain platform Button, unlike the MenuBtn fields.
      id = R.id.pairing_lead_btn;
      Button pairingLeadBtn = ViewBindings.findChildViewById(rootView, id);
      if (pairingLeadBtn == null) {
        break missingId;
      }

      id = R.id.scan_anim;
      ScanAnimation scanAnim = ViewBindings.findChildViewById(rootView, id);
      if (scanAnim == null) {
        break missingId;
      }

      // The root cast runs only after all lookups succeed, so a root of the wrong type gets past
      // every id check and then throws ClassCastException here.
      return new ActivityMainBinding((RelativeLayout) rootView, arrowLeft, arrowRight, generativeArt,
          headlineIconFirm, headlineIconLli, homeBtnAlarm, homeBtnAlarmMirror, homeBtnHelp,
          homeBtnHelpMirror, homeBtnLightlevel, homeBtnLightlevelMirror, homeBtnLocaltime,
          homeBtnLocaltimeMirror, homeBtnNotificationMirror, homeBtnObdanex, homeBtnSetting,
          homeBtnSettingMirror, homeHeadlineContain, homeHeadlineFirm, homeHeadlineFirmContain,
          homeHeadlineLli, homeHeadlineLliContain, homeMenuTitle, logo, menuScrollArrow,
          menuScrollContain, menuScrollContainMirror, pairingLeadBtn, scanAnim);
    }
    // Only a break reaches this point; getResourceName turns the numeric id into a
    // package:type/entry name, and the failure is raised as NullPointerException with that name in
    // its message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
