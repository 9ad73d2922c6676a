/*
 * Builds a typed view holder for the activity_light_level layout by inflating it or taking an
 * already inflated root and then looking up each required child view by ID. Both inflate overloads
 * end in bind, which runs every lookup in a fixed order and only then calls the private
 * constructor, so a binding exists only when all views were found. The first missing ID stops the
 * lookups and bind throws a NullPointerException naming that resource, so it never returns null.
 * The root must be a RelativeLayout, because bind casts it without checking.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.LightLevelDay;
import jp.co.norvazo.cal.w770riiiver.view.LightLevelMonth;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

public final class ActivityLightLevelBinding implements ViewBinding {
  /**
   * Same object as activityRoot: bind passes the cast root view for both, so getRoot() and
   * activityRoot always refer to one RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Not found by an ID lookup; bind takes it by casting the root view itself, so it cannot be
   * missing, though a root of another class makes the cast fail.
   */
  @NonNull
  public final RelativeLayout activityRoot;

  @NonNull
  public final RelativeLayout addLayout;

  @NonNull
  public final ImageView daySwitchBar;

  @NonNull
  public final ImageView daySwitchYellow;

  /**
   * One of six numbered LightLevelDay views, each looked up with its own required ID, so the
   * layout must declare all six and none may be left out.
   */
  @NonNull
  public final LightLevelDay graphAgo1;

  @NonNull
  public final LightLevelDay graphAgo2;

  @NonNull
  public final LightLevelDay graphAgo3;

  @NonNull
  public final LightLevelDay graphAgo4;

  @NonNull
  public final LightLevelDay graphAgo5;

  @NonNull
  public final LightLevelDay graphAgo6;

  /**
   * The base graph_bg container; the six numbered graphBgAgo fields that follow are separate
   * required lookups of their own, not children gathered through this field.
   */
  @NonNull
  public final RelativeLayout graphBg;

  @NonNull
  public final RelativeLayout graphBgAgo1;

  @NonNull
  public final RelativeLayout graphBgAgo2;

  @NonNull
  public final RelativeLayout graphBgAgo3;

  @NonNull
  public final RelativeLayout graphBgAgo4;

  @NonNull
  public final RelativeLayout graphBgAgo5;

  @NonNull
  public final RelativeLayout graphBgAgo6;

  @NonNull
  public final RelativeLayout graphContain;

  /**
   * Typed as the app's LightLevelDay view, so the layout element with this ID must be that class
   * or a subclass, or the lookup's cast fails.
   */
  @NonNull
  public final LightLevelDay graphDay;

  @NonNull
  public final ImageView graphGradationBg;

  /**
   * The month graph, typed as LightLevelMonth; it is found in the same search of the root as the
   * day graphs.
   */
  @NonNull
  public final LightLevelMonth graphMonth;

  @NonNull
  public final WatchTextView headerLightDayText;

  @NonNull
  public final WatchTextView headerLightMonthText;

  @NonNull
  public final WatchTextView headerLightYearText;

  @NonNull
  public final ImageView imgSwitchDay;

  @NonNull
  public final ImageView imgSwitchMonth;

  @NonNull
  public final ImageView imgSwitchWeek;

  @NonNull
  public final Button lliAddBtn;

  /**
   * Declared as RingAnimationImageView rather than ImageView, so the layout must use that custom
   * class under the lli_add_loading ID.
   */
  @NonNull
  public final RingAnimationImageView lliAddLoading;

  @NonNull
  public final ImageView lliAddSelect;

  @NonNull
  public final WatchTextView lliAddText;

  @NonNull
  public final Button lliDefaultBtn;

  /**
   * Held only as a plain View, so any widget class in the layout satisfies this field; callers get
   * only View methods without casting.
   */
  @NonNull
  public final View lliDim;

  @NonNull
  public final RelativeLayout lliMonthAdd;

  @NonNull
  public final View lliMonthAddCenter;

  @NonNull
  public final RelativeLayout lliMonthLayout;

  @NonNull
  public final WatchTextView lliMonthPowerBright;

  @NonNull
  public final WatchTextView lliMonthPowerDark;

  /**
   * One of six numbered week labels plus lliWeekToday, all WatchTextView and all required by bind.
   */
  @NonNull
  public final WatchTextView lliWeekAgo1;

  @NonNull
  public final WatchTextView lliWeekAgo2;

  @NonNull
  public final WatchTextView lliWeekAgo3;

  @NonNull
  public final WatchTextView lliWeekAgo4;

  @NonNull
  public final WatchTextView lliWeekAgo5;

  @NonNull
  public final WatchTextView lliWeekAgo6;

  @NonNull
  public final WatchTextView lliWeekToday;

  @NonNull
  public final ImageView scalePower;

  @NonNull
  public final ImageView scalePowerBright;

  @NonNull
  public final ImageView scalePowerDark;

  @NonNull
  public final RelativeLayout scaleTime;

  /**
   * The four scale time images are separate fields; bind looks them up in the order 0, 12, 18, 6,
   * which only decides which one is reported when more than one is absent.
   */
  @NonNull
  public final ImageView scaleTime0;

  @NonNull
  public final ImageView scaleTime12;

  @NonNull
  public final ImageView scaleTime18;

  @NonNull
  public final ImageView scaleTime6;

  @NonNull
  public final ImageView switchBar;

  @NonNull
  public final RelativeLayout switchDate;

  @NonNull
  public final RelativeLayout switchGraph;

  @NonNull
  public final ImageView switchYellow;

  @NonNull
  public final RelativeLayout titleDate;

  /**
   * Called only from bind after every lookup has returned a non-null view, so no argument is null
   * here. Arguments are positional and many share a type, so swapping two RelativeLayout or
   * WatchTextView arguments would still compile but would silently bind the wrong views.
   */
  private ActivityLightLevelBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityRoot, @NonNull RelativeLayout addLayout,
      @NonNull ImageView daySwitchBar, @NonNull ImageView daySwitchYellow,
      @NonNull LightLevelDay graphAgo1, @NonNull LightLevelDay graphAgo2,
      @NonNull LightLevelDay graphAgo3, @NonNull LightLevelDay graphAgo4,
      @NonNull LightLevelDay graphAgo5, @NonNull LightLevelDay graphAgo6,
      @NonNull RelativeLayout graphBg, @NonNull RelativeLayout graphBgAgo1,
      @NonNull RelativeLayout graphBgAgo2, @NonNull RelativeLayout graphBgAgo3,
      @NonNull RelativeLayout graphBgAgo4, @NonNull RelativeLayout graphBgAgo5,
      @NonNull RelativeLayout graphBgAgo6, @NonNull RelativeLayout graphContain,
      @NonNull LightLevelDay graphDay, @NonNull ImageView graphGradationBg,
      @NonNull LightLevelMonth graphMonth, @NonNull WatchTextView headerLightDayText,
      @NonNull WatchTextView headerLightMonthText, @NonNull WatchTextView headerLightYearText,
      @NonNull ImageView imgSwitchDay, @NonNull ImageView imgSwitchMonth,
      @NonNull ImageView imgSwitchWeek, @NonNull Button lliAddBtn,
      @NonNull RingAnimationImageView lliAddLoading, @NonNull ImageView lliAddSelect,
      @NonNull WatchTextView lliAddText, @NonNull Button lliDefaultBtn, @NonNull View lliDim,
      @NonNull RelativeLayout lliMonthAdd, @NonNull View lliMonthAddCenter,
      @NonNull RelativeLayout lliMonthLayout, @NonNull WatchTextView lliMonthPowerBright,
      @NonNull WatchTextView lliMonthPowerDark, @NonNull WatchTextView lliWeekAgo1,
      @NonNull WatchTextView lliWeekAgo2, @NonNull WatchTextView lliWeekAgo3,
      @NonNull WatchTextView lliWeekAgo4, @NonNull WatchTextView lliWeekAgo5,
      @NonNull WatchTextView lliWeekAgo6, @NonNull WatchTextView lliWeekToday,
      @NonNull ImageView scalePower, @NonNull ImageView scalePowerBright,
      @NonNull ImageView scalePowerDark, @NonNull RelativeLayout scaleTime,
      @NonNull ImageView scaleTime0, @NonNull ImageView scaleTime12, @NonNull ImageView scaleTime18,
      @NonNull ImageView scaleTime6, @NonNull ImageView switchBar,
      @NonNull RelativeLayout switchDate, @NonNull RelativeLayout switchGraph,
      @NonNull ImageView switchYellow, @NonNull RelativeLayout titleDate) {
    // The root is kept in a private field and exposed only through getRoot, as the ViewBinding
    // interface requires.
    this.rootView = rootView;
    this.activityRoot = activityRoot;
    this.addLayout = addLayout;
    this.daySwitchBar = daySwitchBar;
    this.daySwitchYellow = daySwitchYellow;
    this.graphAgo1 = graphAgo1;
    this.graphAgo2 = graphAgo2;
    this.graphAgo3 = graphAgo3;
    this.graphAgo4 = graphAgo4;
    this.graphAgo5 = graphAgo5;
    this.graphAgo6 = graphAgo6;
    this.graphBg = graphBg;
    this.graphBgAgo1 = graphBgAgo1;
    this.graphBgAgo2 = graphBgAgo2;
    this.graphBgAgo3 = graphBgAgo3;
    this.graphBgAgo4 = graphBgAgo4;
    this.graphBgAgo5 = graphBgAgo5;
    this.graphBgAgo6 = graphBgAgo6;
    this.graphContain = graphContain;
    this.graphDay = graphDay;
    this.graphGradationBg = graphGradationBg;
    this.graphMonth = graphMonth;
    this.headerLightDayText = headerLightDayText;
    this.headerLightMonthText = headerLightMonthText;
    this.headerLightYearText = headerLightYearText;
    this.imgSwitchDay = imgSwitchDay;
    this.imgSwitchMonth = imgSwitchMonth;
    this.imgSwitchWeek = imgSwitchWeek;
    this.lliAddBtn = lliAddBtn;
    this.lliAddLoading = lliAddLoading;
    this.lliAddSelect = lliAddSelect;
    this.lliAddText = lliAddText;
    this.lliDefaultBtn = lliDefaultBtn;
    this.lliDim = lliDim;
    this.lliMonthAdd = lliMonthAdd;
    this.lliMonthAddCenter = lliMonthAddCenter;
    this.lliMonthLayout = lliMonthLayout;
    this.lliMonthPowerBright = lliMonthPowerBright;
    this.lliMonthPowerDark = lliMonthPowerDark;
    this.lliWeekAgo1 = lliWeekAgo1;
    this.lliWeekAgo2 = lliWeekAgo2;
    this.lliWeekAgo3 = lliWeekAgo3;
    this.lliWeekAgo4 = lliWeekAgo4;
    this.lliWeekAgo5 = lliWeekAgo5;
    this.lliWeekAgo6 = lliWeekAgo6;
    this.lliWeekToday = lliWeekToday;
    this.scalePower = scalePower;
    this.scalePowerBright = scalePowerBright;
    this.scalePowerDark = scalePowerDark;
    this.scaleTime = scaleTime;
    this.scaleTime0 = scaleTime0;
    this.scaleTime12 = scaleTime12;
    this.scaleTime18 = scaleTime18;
    this.scaleTime6 = scaleTime6;
    this.switchBar = switchBar;
    this.switchDate = switchDate;
    this.switchGraph = switchGraph;
    this.switchYellow = switchYellow;
    this.titleDate = titleDate;
  }

  /**
   * Returns the outermost view of the inflated layout, the same instance that was handed to bind.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root is inflated without a parent to resolve its layout_
   * attributes against, and it is never attached anywhere.
   */
  @NonNull
  public static ActivityLightLevelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToParent false and attaches by hand afterward, so the value passed
   * on to bind is the layout's own root and never the parent. If attachToParent is true, parent
   * must not be null, or addView throws a NullPointerException.
   */
  @NonNull
  public static ActivityLightLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while still giving false lets LayoutInflater build the root's layout params
    // for that parent type without adding the view yet.
    View root = inflater.inflate(R.layout.activity_light_level, parent, false);
    // Attaching happens before bind runs, so if a required view is missing the root stays added to
    // parent even though bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup stores its ID in id before searching, so when a check fails and breaks out of the
   * labeled block, id still holds the failing ID and the code after the block can name it. For
   * example, if graph_ago1 and graph_ago2 are found but graph_ago3 is not, id is set to
   * R.id.graph_ago3, the break skips every later lookup and the constructor, and the exception
   * message ends with that resource's full name.
   */
  @NonNull
  public static ActivityLightLevelBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the failing ID is still in scope after the break.
    int id;
    missingId: {
      // Unchecked cast of the root itself; a root that is not a RelativeLayout throws
      // ClassCastException here, before any ID check, so that case never produces the missing-ID
      // message.
      RelativeLayout activityRoot = (RelativeLayout) rootView;

      id = R.id.add_layout;
      // findChildViewById searches the views below rootView and returns null when nothing has the
      // ID; its generic result is cast to the declared type, so a view of the wrong class throws
      // ClassCastException instead of giving null.
      RelativeLayout addLayout = ViewBindings.findChildViewById(rootView, id);
      if (addLayout == null) {
        break missingId;
      }

      id = R.id.day_switch_bar;
      ImageView daySwitchBar = ViewBindings.findChildViewById(rootView, id);
      if (daySwitchBar == null) {
        break missingId;
      }

      id = R.id.day_switch_yellow;
      ImageView daySwitchYellow = ViewBindings.findChildViewById(rootView, id);
      if (daySwitchYellow == null) {
        break missingId;
      }

      // The six graph_ago lookups run in numeric order, so with several of them absent the
      // lowest-numbered missing one is reported.
      id = R.id.graph_ago1;
      LightLevelDay graphAgo1 = ViewBindings.findChildViewById(rootView, id);
      if (graphAgo1 == null) {
        break missingId;
      }

      id = R.id.graph_ago2;
      LightLevelDay graphAgo2 = ViewBindings.findChildViewById(rootView, id);
      if (graphAgo2 == null) {
        break missingId;
      }

      id = R.id.graph_ago3;
      LightLevelDay graphAgo3 = ViewBindings.findChildViewById(rootView, id);
      if (graphAgo3 == null) {
        break missingId;
      }

      id = R.id.graph_ago4;
      LightLevelDay graphAgo4 = ViewBindings.findChildViewById(rootView, id);
      if (graphAgo4 == null) {
        break missingId;
      }

      id = R.id.graph_ago5;
      LightLevelDay graphAgo5 = ViewBindings.findChildViewById(rootView, id);
      if (graphAgo5 == null) {
        break missingId;
      }

      id = R.id.graph_ago6;
      LightLevelDay graphAgo6 = ViewBindings.findChildViewById(rootView, id);
      if (graphAgo6 == null) {
        break missingId;
      }

      id = R.id.graph_bg;
      RelativeLayout graphBg = ViewBindings.findChildViewById(rootView, id);
      if (graphBg == null) {
        break missingId;
      }

      // The graph_bg_ago series has its own IDs, separate from graph_ago, so each of the twelve
      // numbered graph views must be present on its own.
      id = R.id.graph_bg_ago1;
      RelativeLayout graphBgAgo1 = ViewBindings.findChildViewById(rootView, id);
      if (graphBgAgo1 == null) {
        break missingId;
      }

      id = R.id.graph_bg_ago2;
      RelativeLayout graphBgAgo2 = ViewBindings.findChildViewById(rootView, id);
      if (graphBgAgo2 == null) {
        break missingId;
      }

      id = R.id.graph_bg_ago3;
      RelativeLayout graphBgAgo3 = ViewBindings.findChildViewById(rootView, id);
      if (graphBgAgo3 == null) {
        break missingId;
      }

      id = R.id.graph_bg_ago4;
      RelativeLayout graphBgAgo4 = ViewBindings.findChildViewById(rootView, id);
      if (graphBgAgo4 == null) {
        break missingId;
      }

      id = R.id.graph_bg_ago5;
      RelativeLayout graphBgAgo5 = ViewBindings.findChildViewById(rootView, id);
      if (graphBgAgo5 == null) {
        break missingId;
      }

      id = R.id.graph_bg_ago6;
      RelativeLayout graphBgAgo6 = ViewBindings.findChildViewById(rootView, id);
      if (graphBgAgo6 == null) {
        break missingId;
      }

      id = R.id.graph_contain;
      RelativeLayout graphContain = ViewBindings.findChildViewById(rootView, id);
      if (graphContain == null) {
        break missingId;
      }

      // graph_day is checked after graph_contain and before graph_month; lookups depend only on
      // the root and not on each other, so reordering them changes only which missing ID is
      // reported first.
      id = R.id.graph_day;
      LightLevelDay graphDay = ViewBindings.findChildViewById(rootView, id);
      if (graphDay == null) {
        break missingId;
      }

      id = R.id.graph_gradation_bg;
      ImageView graphGradationBg = ViewBindings.findChildViewById(rootView, id);
      if (graphGradationBg == null) {
        break missingId;
      }

      id = R.id.graph_month;
      LightLevelMonth graphMonth = ViewBindings.findChildViewById(rootView, id);
      if (graphMonth == null) {
        break missingId;
      }

      id = R.id.header_light_day_text;
      WatchTextView headerLightDayText = ViewBindings.findChildViewById(rootView, id);
      if (headerLightDayText == null) {
        break missingId;
      }

      id = R.id.header_light_month_text;
      WatchTextView headerLightMonthText = ViewBindings.findChildViewById(rootView, id);
      if (headerLightMonthText == null) {
        break missingId;
      }

      id = R.id.header_light_year_text;
      WatchTextView headerLightYearText = ViewBindings.findChildViewById(rootView, id);
      if (headerLightYearText == null) {
        break missingId;
      }

      id = R.id.img_switch_day;
      ImageView imgSwitchDay = ViewBindings.findChildViewById(rootView, id);
      if (imgSwitchDay == null) {
        break missingId;
      }

      id = R.id.img_switch_month;
      ImageView imgSwitchMonth = ViewBindings.findChildViewById(rootView, id);
      if (imgSwitchMonth == null) {
        break missingId;
      }

      id = R.id.img_switch_week;
      ImageView imgSwitchWeek = ViewBindings.findChildViewById(rootView, id);
      if (imgSwitchWeek == null) {
        break missingId;
      }

      id = R.id.lli_add_btn;
      Button lliAddBtn = ViewBindings.findChildViewById(rootView, id);
      if (lliAddBtn == null) {
        break missingId;
      }

      id = R.id.lli_add_loading;
      // The result is cast to the custom ring animation view, so an element with this ID that is a
      // plain ImageView fails the cast rather than the null check.
      RingAnimationImageView lliAddLoading = ViewBindings.findChildViewById(rootView, id);
      if (lliAddLoading == null) {
        break missingId;
      }

      id = R.id.lli_add_select;
      ImageView lliAddSelect = ViewBindings.findChildViewById(rootView, id);
      if (lliAddSelect == null) {
        break missingId;
      }

      id = R.id.lli_add_text;
      WatchTextView lliAddText = ViewBindings.findChildViewById(rootView, id);
      if (lliAddText == null) {
        break missingId;
      }

      id = R.id.lli_default_btn;
      Button lliDefaultBtn = ViewBindings.findChildViewById(rootView, id);
      if (lliDefaultBtn == null) {
        break missingId;
      }

      // Assigned to a plain View, so this lookup succeeds for a view of any class as long as the
      // ID exists.
      id = R.id.lli_dim;
      View lliDim = ViewBindings.findChildViewById(rootView, id);
      if (lliDim == null) {
        break missingId;
      }

      id = R.id.lli_month_add;
      RelativeLayout lliMonthAdd = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthAdd == null) {
        break missingId;
      }

      id = R.id.lli_month_add_center;
      View lliMonthAddCenter = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthAddCenter == null) {
        break missingId;
      }

      id = R.id.lli_month_layout;
      RelativeLayout lliMonthLayout = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthLayout == null) {
        break missingId;
      }

      id = R.id.lli_month_power_bright;
      WatchTextView lliMonthPowerBright = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthPowerBright == null) {
        break missingId;
      }

      id = R.id.lli_month_power_dark;
      WatchTextView lliMonthPowerDark = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthPowerDark == null) {
        break missingId;
      }

      // Week labels are checked from ago1 to ago6 and then lli_week_today; if both lli_week_ago4
      // and lli_week_today were absent, the message would name lli_week_ago4.
      id = R.id.lli_week_ago1;
      WatchTextView lliWeekAgo1 = ViewBindings.findChildViewById(rootView, id);
      if (lliWeekAgo1 == null) {
        break missingId;
      }

      id = R.id.lli_week_ago2;
      WatchTextView lliWeekAgo2 = ViewBindings.findChildViewById(rootView, id);
      if (lliWeekAgo2 == null) {
        break missingId;
      }

      id = R.id.lli_week_ago3;
      WatchTextView lliWeekAgo3 = ViewBindings.findChildViewById(rootView, id);
      if (lliWeekAgo3 == null) {
        break missingId;
      }

      id = R.id.lli_week_ago4;
      WatchTextView lliWeekAgo4 = ViewBindings.findChildViewById(rootView, id);
      if (lliWeekAgo4 == null) {
        break missingId;
      }

      id = R.id.lli_week_ago5;
      WatchTextView lliWeekAgo5 = ViewBindings.findChildViewById(rootView, id);
      if (lliWeekAgo5 == null) {
        break missingId;
      }

      id = R.id.lli_week_ago6;
      WatchTextView lliWeekAgo6 = ViewBindings.findChildViewById(rootView, id);
      if (lliWeekAgo6 == null) {
        break missingId;
      }

      id = R.id.lli_week_today;
      WatchTextView lliWeekToday = ViewBindings.findChildViewById(rootView, id);
      if (lliWeekToday == null) {
        break missingId;
      }

      id = R.id.scale_power;
      ImageView scalePower = ViewBindings.findChildViewById(rootView, id);
      if (scalePower == null) {
        break missingId;
      }

      id = R.id.scale_power_bright;
      ImageView scalePowerBright = ViewBindings.findChildViewById(rootView, id);
      if (scalePowerBright == null) {
        break missingId;
      }

      id = R.id.scale_power_dark;
      ImageView scalePowerDark = ViewBindings.findChildViewById(rootView, id);
      if (scalePowerDark == null) {
        break missingId;
      }

      id = R.id.scale_time;
      RelativeLayout scaleTime = ViewBindings.findChildViewById(rootView, id);
      if (scaleTime == null) {
        break missingId;
      }

      // The scale time IDs are checked as 0, 12, 18, 6; if scale_time_12 and scale_time_6 were
      // both absent, the exception names scale_time_12 because it is checked first.
      id = R.id.scale_time_0;
      ImageView scaleTime0 = ViewBindings.findChildViewById(rootView, id);
      if (scaleTime0 == null) {
        break missingId;
      }

      id = R.id.scale_time_12;
      ImageView scaleTime12 = ViewBindings.findChildViewById(rootView, id);
      if (scaleTime12 == null) {
        break missingId;
      }

      id = R.id.scale_time_18;
      ImageView scaleTime18 = ViewBindings.findChildViewById(rootView, id);
      if (scaleTime18 == null) {
        break missingId;
      }

      id = R.id.scale_time_6;
      ImageView scaleTime6 = ViewBindings.findChildViewById(rootView, id);
      if (scaleTime6 == null) {
        break missingId;
      }

      id = R.id.switch_bar;
      ImageView switchBar = ViewBindings.findChildViewById(rootView, id);
      if (switchBar == null) {
        break missingId;
      }

      id = R.id.switch_date;
      RelativeLayout switchDate = ViewBindings.findChildViewById(rootView, id);
      if (switchDate == null) {
        break missingId;
      }

      id = R.id.switch_graph;
      RelativeLayout switchGraph = ViewBindings.findChildViewById(rootView, id);
      if (switchGraph == null) {
        break missingId;
      }

      id = R.id.switch_yellow;
      ImageView switchYellow = ViewBindings.findChildViewById(rootView, id);
      if (switchYellow == null) {
        break missingId;
      }

      // title_date is the last required lookup; passing it is the only way to reach the
      // constructor call below.
      id = R.id.title_date;
      RelativeLayout titleDate = ViewBindings.findChildViewById(rootView, id);
      if (titleDate == null) {
        break missingId;
      }

      // rootView is cast a second time here for the private root field; it is the same object as
      // activityRoot, so the binding holds one root under two names.
      return new ActivityLightLevelBinding((RelativeLayout) rootView, activityRoot, addLayout,
          daySwitchBar, daySwitchYellow, graphAgo1, graphAgo2, graphAgo3, graphAgo4, graphAgo5,
          graphAgo6, graphBg, graphBgAgo1, graphBgAgo2, graphBgAgo3, graphBgAgo4, graphBgAgo5,
          graphBgAgo6, graphContain, graphDay, graphGradationBg, graphMonth, headerLightDayText,
          headerLightMonthText, headerLightYearText, imgSwitchDay, imgSwitchMonth, imgSwitchWeek,
          lliAddBtn, lliAddLoading, lliAddSelect, lliAddText, lliDefaultBtn, lliDim, lliMonthAdd,
          lliMonthAddCenter, lliMonthLayout, lliMonthPowerBright, lliMonthPowerDark, lliWeekAgo1,
          lliWeekAgo2, lliWeekAgo3, lliWeekAgo4, lliWeekAgo5, lliWeekAgo6, lliWeekToday, scalePower,
          scalePowerBright, scalePowerDark, scaleTime, scaleTime0, scaleTime12, scaleTime18,
          scaleTime6, switchBar, switchDate, switchGraph, switchYellow, titleDate);
    }
    // Reached only through a break, after at least one lookup returned null; getResourceName turns
    // the numeric ID into its full resource name for the message.
    String resourceName = rootView.getResources().getResourceName(id);
    // Missing views surface as an exception at bind time rather than as null fields later, which
    // keeps the NonNull annotations on every public field true.
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
