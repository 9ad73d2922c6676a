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
 * A view binding class for the layout {@code R.layout.layout_help_library_information},
 * with a root view {@link android.widget.RelativeLayout}.
 */
public final class LayoutHelpLibraryInformationBinding implements ViewBinding {
    /**
     * Root view of {@code R.layout.layout_help_library_information}.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Id: {@code help_library_information}
     * User presentation type: {@link android.widget.RelativeLayout}.
     */
    @NonNull
    public final RelativeLayout helpLibraryInformation;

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
    private LayoutHelpLibraryInformationBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout helpLibraryInformation, @NonNull ImageView listItemIcon,
            @NonNull WatchTextView listItemText) {
        // rootView and helpLibraryInformation are the same RelativeLayout passed twice by bind, so
        // helpLibraryInformation is the root, not a child.
        this.rootView = rootView;
        this.helpLibraryInformation = helpLibraryInformation;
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
     * Gets {@link LayoutHelpLibraryInformationBinding} from {@code R.layout.layout_help_library_information}
     * using the given layout inflater, without a parent view.
     *
     * @param inflater The layout inflater to use.
     * @return A new instance of LayoutHelpLibraryInformationBinding for
     * {@code R.layout.layout_help_library_information}.
     */
    @NonNull
    public static LayoutHelpLibraryInformationBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root's layout_ attributes produce no LayoutParams. They are set
        // only when a caller adds the view to a container.
        return inflate(inflater, null, false);
    }

    /**
     * Gets {@link LayoutHelpLibraryInformationBinding} from {@code R.layout.layout_help_library_information}
     * using the given layout inflater.
     * Please use this method if you want to inflate the layout and set it
     * as the contentView. Otherwise, you can try {@link #bind} if the view you want to bind
     * already exists in hierarchy.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view group of inflated view.
     * @param attachToParent Whether the inflated view is added to {@code parent}.
     * @return A new instance of LayoutHelpLibraryInformationBinding for
     * {@code R.layout.layout_help_library_information}.
     */
    @NonNull
    public static LayoutHelpLibraryInformationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent lets the inflater build LayoutParams for the root. Attaching is never done
        // here, so the inflated root is what bind receives.
        View v = inflater.inflate(R.layout.layout_help_library_information, parent, false);
        if (attachToParent) {
            // A true attachToParent requires parent to be non-null, because addView is called on
            // it unchecked.
            parent.addView(v);
        }
        return bind(v);
    }

    /**
     * Binds {@link LayoutHelpLibraryInformationBinding} to an already inflated
     * {@code R.layout.layout_help_library_information}.
     *
     * @param view The root view of {@code R.layout.layout_help_library_information}.
     * @return A new instance of LayoutHelpLibraryInformationBinding for
     * {@code R.layout.layout_help_library_information}.
     * @throws NullPointerException if a required child view is missing.
     */
    @NonNull
    public static LayoutHelpLibraryInformationBinding bind(@NonNull View view) {
        // The labeled block is left with the id of the first missing child view.
        RelativeLayout root = (RelativeLayout) view;

        // id always holds the lookup currently in progress, so a break leaves it naming the
        // missing view. A non-RelativeLayout root has already failed the cast above.
        int id;
        missingId: {
            // Lookups stop at the first absent view. If list_item_icon and list_item_text are both
            // absent, only list_item_icon is reported.
            id = R.id.list_item_icon;
            // Only descendants are searched. A view with this id but a different class throws
            // ClassCastException on assignment.
            ImageView listItemIcon = ViewBindings.findChildViewById(view, id);
            if (listItemIcon == null) {
                break missingId;
            }

            id = R.id.list_item_text;
            WatchTextView listItemText = ViewBindings.findChildViewById(view, id);
            if (listItemText == null) {
                break missingId;
            }

            return new LayoutHelpLibraryInformationBinding((RelativeLayout) view, root, listItemIcon,
                    listItemText);
        }
        // This is reached only through a break. The full resource name of id goes into the
        // exception message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
