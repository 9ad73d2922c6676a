/*
 * Binds the layout_notification_list_link_loss layout to an ImageView and two WatchTextViews under
 * a RelativeLayout root. The three ids it expects, and the order it checks them in, match
 * LayoutNotificationListBinding exactly. bind checks only ids, view types and the root's class,
 * not which layout file produced the root. So either class's bind accepts a root from the other
 * layout whenever the ids and types line up. inflate always passes through bind.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * Binding for layout layout_notification_list_link_loss.xml.
 */
public final class LayoutNotificationListLinkLossBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The same id as the arrow in LayoutNotificationListBinding. Within one hierarchy, the lookup
     * matches by id alone.
     */
    @NonNull
    public final ImageView notificationArrow;

    @NonNull
    public final WatchTextView notificationListTitle;

    @NonNull
    public final WatchTextView notificationSettingOn;

    private LayoutNotificationListLinkLossBinding(@NonNull RelativeLayout rootView, @NonNull ImageView notificationArrow, @NonNull WatchTextView notificationListTitle, @NonNull WatchTextView notificationSettingOn) {
        this.rootView = rootView;
        this.notificationArrow = notificationArrow;
        this.notificationListTitle = notificationListTitle;
        this.notificationSettingOn = notificationSettingOn;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutNotificationListLinkLossBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutNotificationListLinkLossBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach set to false, inflate returns this layout's root instead of the parent. bind
        // needs that root to find the children and to cast it.
        View root = inflater.inflate(R.layout.layout_notification_list_link_loss, parent, false);
        if (attachToParent) {
            // Attaching here means attachToParent true needs a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutNotificationListLinkLossBinding bind(@NonNull View rootView) {
        // Holds the most recent id tried, so it names the failing view once control leaves the
        // block.
        int id;
        // All three lookups must succeed to return. Any null breaks to the throw after the block.
        missingId: {
            id = R.id.notification_arrow;
            ImageView notificationArrow = ViewBindings.findChildViewById(rootView, id);
            if (notificationArrow == null) {
                break missingId;
            }

            id = R.id.notification_list_title;
            // A view with this id that is not a WatchTextView makes the generic assignment throw a
            // ClassCastException instead of breaking.
            WatchTextView notificationListTitle = ViewBindings.findChildViewById(rootView, id);
            if (notificationListTitle == null) {
                break missingId;
            }

            id = R.id.notification_setting_on;
            WatchTextView notificationSettingOn = ViewBindings.findChildViewById(rootView, id);
            if (notificationSettingOn == null) {
                break missingId;
            }

            // The cast to RelativeLayout requires that this layout's root is a RelativeLayout.
            return new LayoutNotificationListLinkLossBinding((RelativeLayout) rootView, notificationArrow, notificationListTitle, notificationSettingOn);
        }
        // Only the first missing id is reported, because the block stops at the first break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
