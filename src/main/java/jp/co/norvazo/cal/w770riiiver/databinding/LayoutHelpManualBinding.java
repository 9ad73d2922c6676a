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
 * A view binding class for the layout {@code R.layout.layout_help_manual},
 * with a root view {@link android.widget.RelativeLayout}.
 */
public final class LayoutHelpManualBinding implements ViewBinding {
    /**
     * Root view of {@code R.layout.layout_help_manual}.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Id: {@code help_manual}
     * User presentation type: {@link android.widget.RelativeLayout}.
     */
    @NonNull
    public final RelativeLayout helpManual;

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
    private LayoutHelpManualBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout helpManual, @NonNull ImageView listItemIcon,
            @NonNull WatchTextView listItemText) {
        // bind passes one RelativeLayout for both rootView and helpManual, so helpManual always
        // refers to the root view.
        this.rootView = rootView;
        this.helpManual = helpManual;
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
     * Gets {@link LayoutHelpManualBinding} from {@code R.layout.layout_help_manual}
     * using the given layout inflater, without a parent view.
     *
     * @param inflater The layout inflater to use.
     * @return A new instance of LayoutHelpManualBinding for {@code R.layout.layout_help_manual}.
     */
    @NonNull
    public static LayoutHelpManualBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, no LayoutParams are created from the root's layout_ attributes until the
        // view is added to a container.
        return inflate(inflater, null, false);
    }

    /**
     * Gets {@link LayoutHelpManualBinding} from {@code R.layout.layout_help_manual}
     * using the given layout inflater.
     * Please use this method if you want to inflate the layout and set it
     * as the contentView. Otherwise, you can try {@link #bind} if the view you want to bind
     * already exists in hierarchy.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view group of inflated view.
     * @param attachToParent Whether the inflated view is added to {@code parent}.
     * @return A new instance of LayoutHelpManualBinding for {@code R.layout.layout_help_manual}.
     */
    @NonNull
    public static LayoutHelpManualBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent serves only to generate LayoutParams for the root. Attachment stays false so
        // the root view, not the parent, is returned.
        View v = inflater.inflate(R.layout.layout_help_manual, parent, false);
        if (attachToParent) {
            // Setting attachToParent to true requires a non-null parent, since addView is called
            // on it.
            parent.addView(v);
        }
        return bind(v);
    }

    /**
     * Binds {@link LayoutHelpManualBinding} to an already inflated {@code R.layout.layout_help_manual}.
     *
     * @param view The root view of {@code R.layout.layout_help_manual}.
     * @return A new instance of LayoutHelpManualBinding for {@code R.layout.layout_help_manual}.
     * @throws NullPointerException if a required child view is missing.
     */
    @NonNull
    public static LayoutHelpManualBinding bind(@NonNull View view) {
        // The labeled block is left with the id of the first missing child view.
        RelativeLayout root = (RelativeLayout) view;

        // After a break, id holds the missing view's id. A root that is not a RelativeLayout has
        // already thrown ClassCastException above.
        int id;
        missingId: {
            // The icon lookup runs first. When both views are missing, only list_item_icon is
            // named.
            id = R.id.list_item_icon;
            // The root is skipped and only descendants are searched. A wrong-typed match fails
            // here with ClassCastException.
            ImageView listItemIcon = ViewBindings.findChildViewById(view, id);
            if (listItemIcon == null) {
                break missingId;
            }

            id = R.id.list_item_text;
            WatchTextView listItemText = ViewBindings.findChildViewById(view, id);
            if (listItemText == null) {
                break missingId;
            }

            return new LayoutHelpManualBinding((RelativeLayout) view, root, listItemIcon,
                    listItemText);
        }
        // This is reached only by a break, with id set to the first missing view.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
