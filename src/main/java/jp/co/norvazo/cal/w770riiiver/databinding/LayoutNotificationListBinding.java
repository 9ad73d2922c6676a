/*
 * Exposes the ImageView and two WatchTextViews of the layout_notification_list layout, with its
 * RelativeLayout root. inflate creates the view tree, optionally attaches it, and hands it to
 * bind. bind checks notification_arrow, then notification_list_title, then
 * notification_setting_on. It constructs the binding only if all three exist, and otherwise throws
 * a NullPointerException naming the first absent id.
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
 * Binding for layout layout_notification_list.xml.
 */
public final class LayoutNotificationListBinding implements ViewBinding {
    /**
     * The root exactly as passed to bind. getRoot returns it unchanged.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView notificationArrow;

    @NonNull
    public final WatchTextView notificationListTitle;

    @NonNull
    public final WatchTextView notificationSettingOn;

    private LayoutNotificationListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView notificationArrow, @NonNull WatchTextView notificationListTitle, @NonNull WatchTextView notificationSettingOn) {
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
    public static LayoutNotificationListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutNotificationListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false keeps the layout's own root as the return value. The
        // parent still applies its layout params to that root.
        View root = inflater.inflate(R.layout.layout_notification_list, parent, false);
        if (attachToParent) {
            // Runs only for attachToParent true. A null parent in that case fails at this call.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutNotificationListBinding bind(@NonNull View rootView) {
        // Updated before every lookup, so a break leaves it naming the failing view.
        int id;
        missingId: {
            // Checked first: if the arrow is missing, the later ids are never looked up.
            id = R.id.notification_arrow;
            // findChildViewById is generic, so a view with this id but a type other than ImageView
            // fails the assignment with a ClassCastException.
            ImageView notificationArrow = ViewBindings.findChildViewById(rootView, id);
            if (notificationArrow == null) {
                break missingId;
            }

            id = R.id.notification_list_title;
            WatchTextView notificationListTitle = ViewBindings.findChildViewById(rootView, id);
            if (notificationListTitle == null) {
                break missingId;
            }

            id = R.id.notification_setting_on;
            WatchTextView notificationSettingOn = ViewBindings.findChildViewById(rootView, id);
            if (notificationSettingOn == null) {
                break missingId;
            }

            // Each field is non-null here, because every null result broke out of the block
            // earlier.
            return new LayoutNotificationListBinding((RelativeLayout) rootView, notificationArrow, notificationListTitle, notificationSettingOn);
        }
        // Example: if the arrow and title are found but notification_setting_on is not, id still
        // equals R.id.notification_setting_on, and that name ends up in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
