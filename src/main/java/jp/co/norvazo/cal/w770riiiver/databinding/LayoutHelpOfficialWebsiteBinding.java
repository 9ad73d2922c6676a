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
 * A view binding class for the layout {@code R.layout.layout_help_official_website},
 * with a root view {@link android.widget.RelativeLayout}.
 */
public final class LayoutHelpOfficialWebsiteBinding implements ViewBinding {
    /**
     * Root view of {@code R.layout.layout_help_official_website}.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Id: {@code help_official_website}
     * User presentation type: {@link android.widget.RelativeLayout}.
     */
    @NonNull
    public final RelativeLayout helpOfficialWebsite;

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
    private LayoutHelpOfficialWebsiteBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout helpOfficialWebsite, @NonNull ImageView listItemIcon,
            @NonNull WatchTextView listItemText) {
        // bind supplies the same RelativeLayout for rootView and helpOfficialWebsite, so
        // helpOfficialWebsite always equals getRoot().
        this.rootView = rootView;
        this.helpOfficialWebsite = helpOfficialWebsite;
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
     * Gets {@link LayoutHelpOfficialWebsiteBinding} from {@code R.layout.layout_help_official_website}
     * using the given layout inflater, without a parent view.
     *
     * @param inflater The layout inflater to use.
     * @return A new instance of LayoutHelpOfficialWebsiteBinding for
     * {@code R.layout.layout_help_official_website}.
     */
    @NonNull
    public static LayoutHelpOfficialWebsiteBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent leaves the root without LayoutParams from its layout_ attributes until the
        // view is added to a container.
        return inflate(inflater, null, false);
    }

    /**
     * Gets {@link LayoutHelpOfficialWebsiteBinding} from {@code R.layout.layout_help_official_website}
     * using the given layout inflater.
     * Please use this method if you want to inflate the layout and set it
     * as the contentView. Otherwise, you can try {@link #bind} if the view you want to bind
     * already exists in hierarchy.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view group of inflated view.
     * @param attachToParent Whether the inflated view is added to {@code parent}.
     * @return A new instance of LayoutHelpOfficialWebsiteBinding for
     * {@code R.layout.layout_help_official_website}.
     */
    @NonNull
    public static LayoutHelpOfficialWebsiteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only lets the inflater build LayoutParams for the root. Attaching is never
        // done here, so the root view is returned and bound.
        View v = inflater.inflate(R.layout.layout_help_official_website, parent, false);
        if (attachToParent) {
            // A true attachToParent needs parent to be non-null, since addView is called on it
            // directly.
            parent.addView(v);
        }
        return bind(v);
    }

    /**
     * Binds {@link LayoutHelpOfficialWebsiteBinding} to an already inflated
     * {@code R.layout.layout_help_official_website}.
     *
     * @param view The root view of {@code R.layout.layout_help_official_website}.
     * @return A new instance of LayoutHelpOfficialWebsiteBinding for
     * {@code R.layout.layout_help_official_website}.
     * @throws NullPointerException if a required child view is missing.
     */
    @NonNull
    public static LayoutHelpOfficialWebsiteBinding bind(@NonNull View view) {
        // The labeled block is left with the id of the first missing child view.
        RelativeLayout root = (RelativeLayout) view;

        // After a break, id names the missing view. A root that is not a RelativeLayout has
        // already thrown ClassCastException in the cast above.
        int id;
        missingId: {
            // Lookups stop at the first miss. With the icon and the text both missing, the
            // exception names list_item_icon only.
            id = R.id.list_item_icon;
            // The root itself is not matched, only its descendants. A found view of another type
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

            return new LayoutHelpOfficialWebsiteBinding((RelativeLayout) view, root, listItemIcon,
                    listItemText);
        }
        // This is reached only through a break, so id is always the first view that was not found.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
