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
 * A view binding class for the layout {@code R.layout.layout_help_obdanex_service_terms},
 * with a root view {@link android.widget.RelativeLayout}.
 */
public final class LayoutHelpObdanexServiceTermsBinding implements ViewBinding {
    /**
     * Root view of {@code R.layout.layout_help_obdanex_service_terms}.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Id: {@code help_obdanex_service_terms}
     * User presentation type: {@link android.widget.RelativeLayout}.
     */
    @NonNull
    public final RelativeLayout helpObdanexServiceTerms;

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
    private LayoutHelpObdanexServiceTermsBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout helpObdanexServiceTerms, @NonNull ImageView listItemIcon,
            @NonNull WatchTextView listItemText) {
        // rootView and helpObdanexServiceTerms are the same RelativeLayout passed twice by bind,
        // so helpObdanexServiceTerms is the root, not a child.
        this.rootView = rootView;
        this.helpObdanexServiceTerms = helpObdanexServiceTerms;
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
     * Gets {@link LayoutHelpObdanexServiceTermsBinding} from {@code R.layout.layout_help_obdanex_service_terms}
     * using the given layout inflater, without a parent view.
     *
     * @param inflater The layout inflater to use.
     * @return A new instance of LayoutHelpObdanexServiceTermsBinding for
     * {@code R.layout.layout_help_obdanex_service_terms}.
     */
    @NonNull
    public static LayoutHelpObdanexServiceTermsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating without a parent gives the root no LayoutParams from its layout_ attributes
        // until a container adds it.
        return inflate(inflater, null, false);
    }

    /**
     * Gets {@link LayoutHelpObdanexServiceTermsBinding} from {@code R.layout.layout_help_obdanex_service_terms}
     * using the given layout inflater.
     * Please use this method if you want to inflate the layout and set it
     * as the contentView. Otherwise, you can try {@link #bind} if the view you want to bind
     * already exists in hierarchy.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view group of inflated view.
     * @param attachToParent Whether the inflated view is added to {@code parent}.
     * @return A new instance of LayoutHelpObdanexServiceTermsBinding for
     * {@code R.layout.layout_help_obdanex_service_terms}.
     */
    @NonNull
    public static LayoutHelpObdanexServiceTermsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only so LayoutParams are created for the root. Attachment is kept
        // false so the root view, not the parent, is returned.
        View v = inflater.inflate(R.layout.layout_help_obdanex_service_terms, parent, false);
        if (attachToParent) {
            // A true attachToParent requires a non-null parent, since addView is called on it
            // without a check.
            parent.addView(v);
        }
        return bind(v);
    }

    /**
     * Binds {@link LayoutHelpObdanexServiceTermsBinding} to an already inflated
     * {@code R.layout.layout_help_obdanex_service_terms}.
     *
     * @param view The root view of {@code R.layout.layout_help_obdanex_service_terms}.
     * @return A new instance of LayoutHelpObdanexServiceTermsBinding for
     * {@code R.layout.layout_help_obdanex_service_terms}.
     * @throws NullPointerException if a required child view is missing.
     */
    @NonNull
    public static LayoutHelpObdanexServiceTermsBinding bind(@NonNull View view) {
        // The labeled block is left with the id of the first missing child view.
        RelativeLayout root = (RelativeLayout) view;

        // After a break, id holds the view that was not found. A root that is not a RelativeLayout
        // has already thrown ClassCastException above.
        int id;
        missingId: {
            // list_item_icon is checked before list_item_text. Only the first missing one is
            // reported, even when both are absent.
            id = R.id.list_item_icon;
            // The root itself is skipped in the search. A descendant with this id but another type
            // fails the assignment with ClassCastException.
            ImageView listItemIcon = ViewBindings.findChildViewById(view, id);
            if (listItemIcon == null) {
                break missingId;
            }

            id = R.id.list_item_text;
            WatchTextView listItemText = ViewBindings.findChildViewById(view, id);
            if (listItemText == null) {
                break missingId;
            }

            return new LayoutHelpObdanexServiceTermsBinding((RelativeLayout) view, root,
                    listItemIcon, listItemText);
        }
        // This is reached only through a break, with id set to the first missing view, resolved to
        // its full resource name.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
