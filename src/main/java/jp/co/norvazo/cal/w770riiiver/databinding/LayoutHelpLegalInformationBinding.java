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
 * A view binding class for the layout {@code R.layout.layout_help_legal_information},
 * with a root view {@link android.widget.RelativeLayout}.
 */
public final class LayoutHelpLegalInformationBinding implements ViewBinding {
    /**
     * Root view of {@code R.layout.layout_help_legal_information}.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Id: {@code help_legal_information}
     * User presentation type: {@link android.widget.RelativeLayout}.
     */
    @NonNull
    public final RelativeLayout helpLegalInformation;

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
    private LayoutHelpLegalInformationBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout helpLegalInformation, @NonNull ImageView listItemIcon,
            @NonNull WatchTextView listItemText) {
        // bind hands the same RelativeLayout to rootView and helpLegalInformation, so
        // helpLegalInformation always equals getRoot().
        this.rootView = rootView;
        this.helpLegalInformation = helpLegalInformation;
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
     * Gets {@link LayoutHelpLegalInformationBinding} from {@code R.layout.layout_help_legal_information}
     * using the given layout inflater, without a parent view.
     *
     * @param inflater The layout inflater to use.
     * @return A new instance of LayoutHelpLegalInformationBinding for
     * {@code R.layout.layout_help_legal_information}.
     */
    @NonNull
    public static LayoutHelpLegalInformationBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating without a parent leaves the root without LayoutParams from its layout_
        // attributes until a container adds it.
        return inflate(inflater, null, false);
    }

    /**
     * Gets {@link LayoutHelpLegalInformationBinding} from {@code R.layout.layout_help_legal_information}
     * using the given layout inflater.
     * Please use this method if you want to inflate the layout and set it
     * as the contentView. Otherwise, you can try {@link #bind} if the view you want to bind
     * already exists in hierarchy.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view group of inflated view.
     * @param attachToParent Whether the inflated view is added to {@code parent}.
     * @return A new instance of LayoutHelpLegalInformationBinding for
     * {@code R.layout.layout_help_legal_information}.
     */
    @NonNull
    public static LayoutHelpLegalInformationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only so LayoutParams are generated for the root. Attachment is kept
        // false so the root view itself is returned.
        View v = inflater.inflate(R.layout.layout_help_legal_information, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, since addView is invoked on
            // it.
            parent.addView(v);
        }
        return bind(v);
    }

    /**
     * Binds {@link LayoutHelpLegalInformationBinding} to an already inflated
     * {@code R.layout.layout_help_legal_information}.
     *
     * @param view The root view of {@code R.layout.layout_help_legal_information}.
     * @return A new instance of LayoutHelpLegalInformationBinding for
     * {@code R.layout.layout_help_legal_information}.
     * @throws NullPointerException if a required child view is missing.
     */
    @NonNull
    public static LayoutHelpLegalInformationBinding bind(@NonNull View view) {
        // The labeled block is left with the id of the first missing child view.
        RelativeLayout root = (RelativeLayout) view;

        // After a break, id identifies the view that was not found. A root that is not a
        // RelativeLayout has already thrown ClassCastException in the cast above.
        int id;
        missingId: {
            // The icon is checked before the text. With both absent, the exception names
            // list_item_icon alone.
            id = R.id.list_item_icon;
            // The root itself is excluded from the search. A descendant with this id but another
            // type fails the assignment with ClassCastException.
            ImageView listItemIcon = ViewBindings.findChildViewById(view, id);
            if (listItemIcon == null) {
                break missingId;
            }

            id = R.id.list_item_text;
            WatchTextView listItemText = ViewBindings.findChildViewById(view, id);
            if (listItemText == null) {
                break missingId;
            }

            return new LayoutHelpLegalInformationBinding((RelativeLayout) view, root, listItemIcon,
                    listItemText);
        }
        // This is reached only by a break, so id is always the first missing view.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
