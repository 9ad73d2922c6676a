/*
 * Holds typed references to the three children of the layout_lli_month_title_border layout: a
 * FrameLayout, a LightLevelMonthGraphLine and a LightLevelMonthBorder. Both inflate overloads end
 * in bind. bind looks each child up by id in a fixed order and builds an instance only if all
 * three are found. Otherwise it throws, naming the first id it could not find.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.LightLevelMonthBorder;
import jp.co.norvazo.cal.w770riiiver.view.LightLevelMonthGraphLine;

/**
 * Binding for layout layout_lli_month_title_border.xml.
 */
public final class LayoutLliMonthTitleBorderBinding implements ViewBinding {
    /**
     * getRoot returns this field. It is the same view that bind received, cast to RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout lliMonthGraphContain;

    @NonNull
    public final LightLevelMonthGraphLine lliMonthLine;

    @NonNull
    public final LightLevelMonthBorder lliMonthTitle;

    /**
     * Private, so instances come only from bind, after every lookup has succeeded. None of these
     * fields is ever null.
     */
    private LayoutLliMonthTitleBorderBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout lliMonthGraphContain, @NonNull LightLevelMonthGraphLine lliMonthLine, @NonNull LightLevelMonthBorder lliMonthTitle) {
        this.rootView = rootView;
        this.lliMonthGraphContain = lliMonthGraphContain;
        this.lliMonthLine = lliMonthLine;
        this.lliMonthTitle = lliMonthTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutLliMonthTitleBorderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutLliMonthTitleBorderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false lets the parent supply layout params without attaching. The result is then
        // the layout's own root view, not the parent, which is what bind expects.
        View root = inflater.inflate(R.layout.layout_lli_month_title_border, parent, false);
        if (attachToParent) {
            // This line runs only when attachToParent is true, so a caller asking to attach must
            // also pass a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutLliMonthTitleBorderBinding bind(@NonNull View rootView) {
        // Set before each lookup, so after a break it still holds the id of the view that was not
        // found.
        int id;
        // A lookup that fails breaks out of this block to the throw below. Success returns from
        // inside the block.
        missingId: {
            id = R.id.lli_month_graph_contain;
            FrameLayout lliMonthGraphContain = ViewBindings.findChildViewById(rootView, id);
            if (lliMonthGraphContain == null) {
                break missingId;
            }

            id = R.id.lli_month_line;
            LightLevelMonthGraphLine lliMonthLine = ViewBindings.findChildViewById(rootView, id);
            if (lliMonthLine == null) {
                break missingId;
            }

            id = R.id.lli_month_title;
            LightLevelMonthBorder lliMonthTitle = ViewBindings.findChildViewById(rootView, id);
            if (lliMonthTitle == null) {
                break missingId;
            }

            // The cast assumes the root is a RelativeLayout. Any other root type fails here with a
            // ClassCastException.
            return new LayoutLliMonthTitleBorderBinding((RelativeLayout) rootView, lliMonthGraphContain, lliMonthLine, lliMonthTitle);
        }
        // Example: if lli_month_graph_contain is found but lli_month_line is not, id still holds
        // R.id.lli_month_line, and its full resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
