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
 * A view binding class for the layout {@code R.layout.layout_help_faq},
 * with a root view {@link android.widget.RelativeLayout}.
 */
public final class LayoutHelpFaqBinding implements ViewBinding {
    /**
     * Root view of {@code R.layout.layout_help_faq}.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Id: {@code help_faq}
     * User presentation type: {@link android.widget.RelativeLayout}.
     */
    @NonNull
    public final RelativeLayout helpFaq;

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
    private LayoutHelpFaqBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout helpFaq,
            @NonNull ImageView listItemIcon, @NonNull WatchTextView listItemText) {
        // bind supplies one RelativeLayout for both rootView and helpFaq, so helpFaq is always the
        // root view itself.
        this.rootView = rootView;
        this.helpFaq = helpFaq;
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
     * Gets {@link LayoutHelpFaqBinding} from {@code R.layout.layout_help_faq}
     * using the given layout inflater, without a parent view.
     *
     * @param inflater The layout inflater to use.
     * @return A new instance of LayoutHelpFaqBinding for {@code R.layout.layout_help_faq}.
     */
    @NonNull
    public static LayoutHelpFaqBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout_ attributes produce no LayoutParams until the view
        // is added to a container.
        return inflate(inflater, null, false);
    }

    /**
     * Gets {@link LayoutHelpFaqBinding} from {@code R.layout.layout_help_faq}
     * using the given layout inflater.
     * Please use this method if you want to inflate the layout and set it
     * as the contentView. Otherwise, you can try {@link #bind} if the view you want to bind
     * already exists in hierarchy.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view group of inflated view.
     * @param attachToParent Whether the inflated view is added to {@code parent}.
     * @return A new instance of LayoutHelpFaqBinding for {@code R.layout.layout_help_faq}.
     */
    @NonNull
    public static LayoutHelpFaqBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only lets the inflater create LayoutParams for the root. Attachment is left
        // false so the root view is what gets returned and bound.
        View v = inflater.inflate(R.layout.layout_help_faq, parent, false);
        if (attachToParent) {
            // A true attachToParent needs a non-null parent, since addView is called on it.
            parent.addView(v);
        }
        return bind(v);
    }

    /**
     * Binds {@link LayoutHelpFaqBinding} to an already inflated {@code R.layout.layout_help_faq}.
     *
     * @param view The root view of {@code R.layout.layout_help_faq}.
     * @return A new instance of LayoutHelpFaqBinding for {@code R.layout.layout_help_faq}.
     * @throws NullPointerException if a required child view is missing.
     */
    @NonNull
    public static LayoutHelpFaqBinding bind(@NonNull View view) {
        // The labeled block is left with the id of the first missing child view.
        RelativeLayout root = (RelativeLayout) view;

        // After a break, id names the view that was not found. A root that is not a RelativeLayout
        // already threw ClassCastException in the cast above.
        int id;
        missingId: {
            // list_item_icon is looked up before list_item_text. When both are missing, only
            // list_item_icon appears in the exception.
            id = R.id.list_item_icon;
            // The root itself is not searched. A matching descendant of another type throws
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

            return new LayoutHelpFaqBinding((RelativeLayout) view, root, listItemIcon, listItemText);
        }
        // This is reached only by breaking out of the block with id set to the missing view.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
