/*
 * Binds the layout_local_time_utc layout, keeping its RelativeLayout root plus one LinearLayout
 * and one ScrollView found by id. inflate produces the view hierarchy and passes it to bind. bind
 * checks the LinearLayout first and then the ScrollView, and reports whichever is missing first.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * Binding for layout layout_local_time_utc.xml.
 */
public final class LayoutLocalTimeUtcBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The field shares its name with its type. Java keeps type and variable names apart, so the
     * declaration compiles. Inside this class, though, a bare LinearLayout in an expression refers
     * to this field, not the class.
     */
    @NonNull
    public final LinearLayout LinearLayout;

    @NonNull
    public final ScrollView ScrollView;

    private LayoutLocalTimeUtcBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout LinearLayout, @NonNull ScrollView ScrollView) {
        this.rootView = rootView;
        this.LinearLayout = LinearLayout;
        this.ScrollView = ScrollView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutLocalTimeUtcBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutLocalTimeUtcBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only to resolve layout params. Attaching is left to the next step, so
        // bind always receives the inflated root.
        View root = inflater.inflate(R.layout.layout_local_time_utc, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutLocalTimeUtcBinding bind(@NonNull View rootView) {
        // Records the id being looked up so that the error path can name it.
        int id;
        missingId: {
            id = R.id.LinearLayout;
            // The local variable also shadows the LinearLayout type name within bind. The typed
            // declaration still resolves because it sits in a type position.
            LinearLayout LinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (LinearLayout == null) {
                break missingId;
            }

            id = R.id.ScrollView;
            ScrollView ScrollView = ViewBindings.findChildViewById(rootView, id);
            if (ScrollView == null) {
                break missingId;
            }

            // Returns only after both lookups succeed. If the root is not a RelativeLayout, the
            // cast throws instead.
            return new LayoutLocalTimeUtcBinding((RelativeLayout) rootView, LinearLayout, ScrollView);
        }
        // Turns the int id of the first missing view into its full resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
