/*
 * Binds the layout_obdanex_ided_app_notify_list layout, whose root is a LinearLayout. It exposes
 * two ImageViews, two TextViews and a nested LinearLayout found by id. inflate builds the tree,
 * optionally attaches it, and calls bind. bind resolves appIcon, appName, bundleId, checkIcon and
 * titleArea in that order. It returns a binding only when all five resolve, and otherwise throws
 * with the name of the first one missing.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * Binding for layout layout_obdanex_ided_app_notify_list.xml.
 */
public final class LayoutObdanexIdedAppNotifyListBinding implements ViewBinding {
    /**
     * Unlike the RelativeLayout-rooted bindings nearby, this root is a LinearLayout. Both getRoot
     * and the cast in bind depend on that type.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView appIcon;

    @NonNull
    public final TextView appName;

    @NonNull
    public final TextView bundleId;

    @NonNull
    public final ImageView checkIcon;

    /**
     * A nested LinearLayout found under the root, separate from rootView.
     */
    @NonNull
    public final LinearLayout titleArea;

    private LayoutObdanexIdedAppNotifyListBinding(@NonNull LinearLayout rootView, @NonNull ImageView appIcon, @NonNull TextView appName, @NonNull TextView bundleId, @NonNull ImageView checkIcon, @NonNull LinearLayout titleArea) {
        this.rootView = rootView;
        this.appIcon = appIcon;
        this.appName = appName;
        this.bundleId = bundleId;
        this.checkIcon = checkIcon;
        this.titleArea = titleArea;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutObdanexIdedAppNotifyListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutObdanexIdedAppNotifyListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params, but with attach set to false the layout's own
        // LinearLayout root is returned and passed to bind.
        View root = inflater.inflate(R.layout.layout_obdanex_ided_app_notify_list, parent, false);
        if (attachToParent) {
            // Only for attachToParent true. In that case the parent may not be null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutObdanexIdedAppNotifyListBinding bind(@NonNull View rootView) {
        // Carries the id being searched, so the error path knows which view was not found.
        int id;
        missingId: {
            // First in the chain: a missing appIcon ends the lookups before the other four ids are
            // tried.
            id = R.id.appIcon;
            ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
            if (appIcon == null) {
                break missingId;
            }

            id = R.id.appName;
            TextView appName = ViewBindings.findChildViewById(rootView, id);
            if (appName == null) {
                break missingId;
            }

            id = R.id.bundleId;
            TextView bundleId = ViewBindings.findChildViewById(rootView, id);
            if (bundleId == null) {
                break missingId;
            }

            id = R.id.checkIcon;
            ImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
            if (checkIcon == null) {
                break missingId;
            }

            // Last check. Reaching it means the four views before it all exist.
            id = R.id.titleArea;
            LinearLayout titleArea = ViewBindings.findChildViewById(rootView, id);
            if (titleArea == null) {
                break missingId;
            }

            // Returns only with all five views present. The cast throws a ClassCastException if
            // the root is not a LinearLayout.
            return new LayoutObdanexIdedAppNotifyListBinding((LinearLayout) rootView, appIcon, appName, bundleId, checkIcon, titleArea);
        }
        // Example: with everything but bundleId present, id remains R.id.bundleId, and its full
        // resource name is placed in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
