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
 * A view binding class for the layout {@code R.layout.layout_help_privacy_policy},
 * with a root view {@link android.widget.RelativeLayout}.
 */
public final class LayoutHelpPrivacyPolicyBinding implements ViewBinding {
    /**
     * Root view of {@code R.layout.layout_help_privacy_policy}.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Id: {@code help_privacy_policy}
     * User presentation type: {@link android.widget.RelativeLayout}.
     */
    @NonNull
    public final RelativeLayout helpPrivacyPolicy;

    /**
     * Id: {@code list_item_icon}
     * User presentation type: {@link android.widget.ImageView}.
     */
    @NonNull
    public final ImageView listItemIcon;

    /**
     * Id: {@code list_item_text}
     * User presentation type: {@link jp.co.norvazo.cal.w770riiiver.view.WatchTextView}.
     */
    @NonNull
    public final WatchTextView listItemText;

    /**
     * Private constructor; instances are created by {@link #bind}.
     * The parameters and fields are ordered in declaring sequence.
     */
    private LayoutHelpPrivacyPolicyBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout helpPrivacyPolicy, @NonNull ImageView listItemIcon,
            @NonNull WatchTextView listItemText) {
        // bind passes one RelativeLayout as both rootView and helpPrivacyPolicy, so
        // helpPrivacyPolicy always refers to the root view.
        this.rootView = rootView;
        this.helpPrivacyPolicy = helpPrivacyPolicy;
        this.listItemIcon = listItemIcon;
        this.listItemText = listItemText;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Gets {@link LayoutHelpPrivacyPolicyBinding} from {@code R.layout.layout_help_privacy_policy}
     * using the given layout inflater, without a parent view.
     *
     * @param inflater The layout inflater to use.
     * @return A new instance of LayoutHelpPrivacyPolicyBinding for
     * {@code R.layout.layout_help_privacy_policy}.
     */
    @NonNull
    public static LayoutHelpPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes create no LayoutParams. They are applied
        // only when the view is added to a container.
        return inflate(inflater, null, false);
    }

    /**
     * Gets {@link LayoutHelpPrivacyPolicyBinding} from {@code R.layout.layout_help_privacy_policy}
     * using the given layout inflater.
     * Please use this method if you want to inflate the layout and set it
     * as the contentView. Otherwise, you can try {@link #bind} if the view you want to bind
     * already exists in hierarchy.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view group of inflated view.
     * @param attachToParent Whether the inflated view is added to {@code parent}.
     * @return A new instance of LayoutHelpPrivacyPolicyBinding for
     * {@code R.layout.layout_help_privacy_policy}.
     */
    @NonNull
    public static LayoutHelpPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only for generating the root's LayoutParams. Attachment stays false
        // so the inflated root is returned.
        View v = inflater.inflate(R.layout.layout_help_privacy_policy, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, because addView is invoked on
            // it.
            parent.addView(v);
        }
        return bind(v);
    }

    /**
     * Binds {@link LayoutHelpPrivacyPolicyBinding} to an already inflated
     * {@code R.layout.layout_help_privacy_policy}.
     *
     * @param view The root view of {@code R.layout.layout_help_privacy_policy}.
     * @return A new instance of LayoutHelpPrivacyPolicyBinding for
     * {@code R.layout.layout_help_privacy_policy}.
     * @throws NullPointerException if a required child view is missing.
     */
    @NonNull
    public static LayoutHelpPrivacyPolicyBinding bind(@NonNull View view) {
        // The labeled block is left with the id of the first missing child view.
        RelativeLayout root = (RelativeLayout) view;

        // id holds the id of the current lookup, so after a break it identifies the missing view.
        // A non-RelativeLayout root has already failed the cast above.
        int id;
        missingId: {
            // The icon is looked up first. If both views are absent, the exception reports
            // list_item_icon only.
            id = R.id.list_item_icon;
            // Only descendants are searched, never the root. A matching view of the wrong class
            // throws ClassCastException here.
            ImageView listItemIcon = ViewBindings.findChildViewById(view, id);
            if (listItemIcon == null) {
                break missingId;
            }

            id = R.id.list_item_text;
            WatchTextView listItemText = ViewBindings.findChildViewById(view, id);
            if (listItemText == null) {
                break missingId;
            }

            return new LayoutHelpPrivacyPolicyBinding((RelativeLayout) view, root, listItemIcon,
                    listItemText);
        }
        // This is reached only by a break. The full resource name of id is put into the exception
        // message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
