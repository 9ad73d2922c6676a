/*
 * Holds typed references to the monthly light-level graph layout. It has three month slots, each
 * made of a frame, a border, a data view and a graph container, plus an average frame, a
 * LightLevelMonthScroll and its inner container. inflate creates the tree from layout_lli_month
 * and hands it to bind, which looks up every child in a fixed order and only then builds the
 * instance. A binding therefore never exists with a missing child, and it holds no state beyond
 * these final references.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.LightLevelMonthScroll;

/**
 * Immutable: each field is assigned once in the private constructor and cannot be rebound, so a
 * fresh view tree needs a new binding.
 */
public final class LayoutLliMonthBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout lliMonth1;

  @NonNull
  public final LinearLayout lliMonth1Border;

  /**
   * Typed only as View, so the data view of each month may be any view class in the layout. The
   * lookups for lli_month_1_data and its peers cannot fail on type.
   */
  @NonNull
  public final View lliMonth1Data;

  @NonNull
  public final LinearLayout lliMonth1Graph;

  @NonNull
  public final FrameLayout lliMonth2;

  @NonNull
  public final LinearLayout lliMonth2Border;

  @NonNull
  public final View lliMonth2Data;

  @NonNull
  public final LinearLayout lliMonth2Graph;

  @NonNull
  public final FrameLayout lliMonth3;

  @NonNull
  public final LinearLayout lliMonth3Border;

  @NonNull
  public final View lliMonth3Data;

  @NonNull
  public final LinearLayout lliMonth3Graph;

  @NonNull
  public final FrameLayout lliMonthAverage;

  /**
   * The app's own LightLevelMonthScroll; if lli_month_scroll names a view of another class, the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LightLevelMonthScroll lliMonthScroll;

  @NonNull
  public final LinearLayout lliMonthScrollContain;

  /**
   * The parameters follow the order bind passes them. Swapping two arguments of the same type,
   * such as two LinearLayouts, would still compile but bind fields to the wrong views.
   */
  private LayoutLliMonthBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout lliMonth1,
      @NonNull LinearLayout lliMonth1Border, @NonNull View lliMonth1Data,
      @NonNull LinearLayout lliMonth1Graph, @NonNull FrameLayout lliMonth2,
      @NonNull LinearLayout lliMonth2Border, @NonNull View lliMonth2Data,
      @NonNull LinearLayout lliMonth2Graph, @NonNull FrameLayout lliMonth3,
      @NonNull LinearLayout lliMonth3Border, @NonNull View lliMonth3Data,
      @NonNull LinearLayout lliMonth3Graph, @NonNull FrameLayout lliMonthAverage,
      @NonNull LightLevelMonthScroll lliMonthScroll,
      @NonNull LinearLayout lliMonthScrollContain) {
    this.rootView = rootView;
    this.lliMonth1 = lliMonth1;
    this.lliMonth1Border = lliMonth1Border;
    this.lliMonth1Data = lliMonth1Data;
    this.lliMonth1Graph = lliMonth1Graph;
    this.lliMonth2 = lliMonth2;
    this.lliMonth2Border = lliMonth2Border;
    this.lliMonth2Data = lliMonth2Data;
    this.lliMonth2Graph = lliMonth2Graph;
    this.lliMonth3 = lliMonth3;
    this.lliMonth3Border = lliMonth3Border;
    this.lliMonth3Data = lliMonth3Data;
    this.lliMonth3Graph = lliMonth3Graph;
    this.lliMonthAverage = lliMonthAverage;
    this.lliMonthScroll = lliMonthScroll;
    this.lliMonthScrollContain = lliMonthScrollContain;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLliMonthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets the parent with attach false, so the parent only shapes layout parameters.
   * With attachToParent true the root is added via addView, which needs a non-null parent.
   */
  @NonNull
  public static LayoutLliMonthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_lli_month, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLliMonthBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that it still holds the last attempted id when a
    // lookup breaks out.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first absence. If lli_month_2_border and
      // lli_month_average are both missing, only lli_month_2_border is reported, because the break
      // comes before the later lookup.
      id = R.id.lli_month_1;
      FrameLayout lliMonth1 = ViewBindings.findChildViewById(rootView, id);
      if (lliMonth1 == null) {
        break missingId;
      }

      id = R.id.lli_month_1_border;
      LinearLayout lliMonth1Border = ViewBindings.findChildViewById(rootView, id);
      if (lliMonth1Border == null) {
        break missingId;
      }

      id = R.id.lli_month_1_data;
      View lliMonth1Data = ViewBindings.findChildViewById(rootView, id);
      if (lliMonth1Data == null) {
        break missingId;
      }

      id = R.id.lli_month_1_graph;
      LinearLayout lliMonth1Graph = ViewBindings.findChildViewById(rootView, id);
      if (lliMonth1Graph == null) {
        break missingId;
      }

      id = R.id.lli_month_2;
      FrameLayout lliMonth2 = ViewBindings.findChildViewById(rootView, id);
      if (lliMonth2 == null) {
        break missingId;
      }

      id = R.id.lli_month_2_border;
      LinearLayout lliMonth2Border = ViewBindings.findChildViewById(rootView, id);
      if (lliMonth2Border == null) {
        break missingId;
      }

      id = R.id.lli_month_2_data;
      View lliMonth2Data = ViewBindings.findChildViewById(rootView, id);
      if (lliMonth2Data == null) {
        break missingId;
      }

      id = R.id.lli_month_2_graph;
      LinearLayout lliMonth2Graph = ViewBindings.findChildViewById(rootView, id);
      if (lliMonth2Graph == null) {
        break missingId;
      }

      id = R.id.lli_month_3;
      FrameLayout lliMonth3 = ViewBindings.findChildViewById(rootView, id);
      if (lliMonth3 == null) {
        break missingId;
      }

      id = R.id.lli_month_3_border;
      LinearLayout lliMonth3Border = ViewBindings.findChildViewById(rootView, id);
      if (lliMonth3Border == null) {
        break missingId;
      }

      id = R.id.lli_month_3_data;
      View lliMonth3Data = ViewBindings.findChildViewById(rootView, id);
      if (lliMonth3Data == null) {
        break missingId;
      }

      id = R.id.lli_month_3_graph;
      LinearLayout lliMonth3Graph = ViewBindings.findChildViewById(rootView, id);
      if (lliMonth3Graph == null) {
        break missingId;
      }

      id = R.id.lli_month_average;
      FrameLayout lliMonthAverage = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthAverage == null) {
        break missingId;
      }

      id = R.id.lli_month_scroll;
      LightLevelMonthScroll lliMonthScroll = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthScroll == null) {
        break missingId;
      }

      id = R.id.lli_month_scroll_contain;
      LinearLayout lliMonthScrollContain = ViewBindings.findChildViewById(rootView, id);
      if (lliMonthScrollContain == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups succeed. A root of the wrong type with a
      // missing child reports the missing id; with every child present it throws
      // ClassCastException.
      return new LayoutLliMonthBinding((RelativeLayout) rootView, lliMonth1, lliMonth1Border,
          lliMonth1Data, lliMonth1Graph, lliMonth2, lliMonth2Border, lliMonth2Data, lliMonth2Graph,
          lliMonth3, lliMonth3Border, lliMonth3Data, lliMonth3Graph, lliMonthAverage,
          lliMonthScroll, lliMonthScrollContain);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full name, of
    // the form package:id/entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
