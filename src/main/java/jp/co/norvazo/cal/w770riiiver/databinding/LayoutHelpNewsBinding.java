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
 * A view binding class for the layout {@code R.layout.layout_help_news},
 * with a root view {@link android.widget.RelativeLayout}.
 */
public final class LayoutHelpNewsBinding implements ViewBinding {
    /**
     * Root view of {@code R.layout.layout_help_news}.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Id: {@code help_news}
     * User presentation type: {@link android.widget.RelativeLayout}.
     */
    @NonNull
    public final RelativeLayout helpNews;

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
    private LayoutHelpNewsBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout helpNews, @NonNull ImageView listItemIcon,
            @NonNull WatchTextView listItemText) {
        // The same RelativeLayout becomes both rootView and helpNews in bind, so helpNews is never
        // a separate child.
        this.rootView = rootView;
        this.helpNews = helpNews;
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
     * Gets {@link LayoutHelpNewsBinding} from {@code R.layout.layout_help_news}
     * using the given layout inflater, without a parent view.
     *
     * @param inflater The layout inflater to use.
     * @return A new instance of LayoutHelpNewsBinding for {@code R.layout.layout_help_news}.
     */
    @NonNull
    public static LayoutHelpNewsBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout_ attributes yield no LayoutParams until a container
        // adds the view.
        return inflate(inflater, null, false);
    }

    /**
     * Gets {@link LayoutHelpNewsBinding} from {@code R.layout.layout_help_news}
     * using the given layout inflater.
     * Please use this method if you want to inflate the layout and set it
     * as the contentView. Otherwise, you can try {@link #bind} if the view you want to bind
     * already exists in hierarchy.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view group of inflated view.
     * @param attachToParent Whether the inflated view is added to {@code parent}.
     * @return A new instance of LayoutHelpNewsBinding for {@code R.layout.layout_help_news}.
     */
    @NonNull
    public static LayoutHelpNewsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only to create LayoutParams for the root. Attachment is left false so
        // the inflated root is returned.
        View v = inflater.inflate(R.layout.layout_help_news, parent, false);
        if (attachToParent) {
            // attachToParent being true requires a non-null parent, because addView is called on
            // it.
            parent.addView(v);
        }
        return bind(v);
    }

    /**
     * Binds {@link LayoutHelpNewsBinding} to an already inflated {@code R.layout.layout_help_news}.
     *
     * @param view The root view of {@code R.layout.layout_help_news}.
     * @return A new instance of LayoutHelpNewsBinding for {@code R.layout.layout_help_news}.
     * @throws NullPointerException if a required child view is missing.
     */
    @NonNull
    public static LayoutHelpNewsBinding bind(@NonNull View view) {
        // The labeled block is left with the id of the first missing child view.
        RelativeLayout root = (RelativeLayout) view;

        // id tracks the lookup in progress, so a break leaves it naming the view that was not
        // found. A non-RelativeLayout root already failed the cast above.
        int id;
        missingId: {
            // list_item_icon is checked before list_item_text, so only the icon is reported when
            // both are absent.
            id = R.id.list_item_icon;
            // The search covers descendants only, not the root. A match of the wrong type throws
            // ClassCastException.
            ImageView listItemIcon = ViewBindings.findChildViewById(view, id);
            if (listItemIcon == null) {
                break missingId;
            }

            id = R.id.list_item_text;
            WatchTextView listItemText = ViewBindings.findChildViewById(view, id);
            if (listItemText == null) {
                break missingId;
            }

            return new LayoutHelpNewsBinding((RelativeLayout) view, root, listItemIcon,
                    listItemText);
        }
        // This is reached only through a break. id is resolved to its full resource name for the
        // message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
