package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * A view binding class for the layout {@code R.layout.layout_gmail_item_tap_puwindow},
 * with a root view {@link android.widget.LinearLayout}.
 */
public final class LayoutGmailItemTapPuwindowBinding implements ViewBinding {
    /**
     * Root view of {@code R.layout.layout_gmail_item_tap_puwindow}.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Id: {@code ll_gmail_pu}
     * User presentation type: {@link android.widget.LinearLayout}.
     */
    @NonNull
    public final LinearLayout llGmailPu;

    /**
     * Id: {@code tv_name}
     * User presentation type: {@link jp.co.norvazo.cal.w770riiiver.view.WatchTextView}.
     */
    @NonNull
    public final WatchTextView tvName;

    /**
     * Id: {@code tv_sub}
     * User presentation type: {@link jp.co.norvazo.cal.w770riiiver.view.WatchTextView}.
     */
    @NonNull
    public final WatchTextView tvSub;

    /**
     * Private constructor; instances are created by {@link #bind}.
     * The parameters and fields are ordered in declaring sequence.
     */
    private LayoutGmailItemTapPuwindowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llGmailPu,
            @NonNull WatchTextView tvName, @NonNull WatchTextView tvSub) {
        // bind passes the same LinearLayout as both rootView and llGmailPu, so llGmailPu always
        // refers to the root view and is never a separate child.
        this.rootView = rootView;
        this.llGmailPu = llGmailPu;
        this.tvName = tvName;
        this.tvSub = tvSub;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Gets {@link LayoutGmailItemTapPuwindowBinding} from {@code R.layout.layout_gmail_item_tap_puwindow}
     * using the given layout inflater, without a parent view.
     *
     * @param inflater The layout inflater to use.
     * @return A new instance of LayoutGmailItemTapPuwindowBinding for
     * {@code R.layout.layout_gmail_item_tap_puwindow}.
     */
    @NonNull
    public static LayoutGmailItemTapPuwindowBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater creates no LayoutParams from the root's layout_ attributes.
        // The view gets them only when a caller adds it to a container.
        return inflate(inflater, null, false);
    }

    /**
     * Gets {@link LayoutGmailItemTapPuwindowBinding} from {@code R.layout.layout_gmail_item_tap_puwindow}
     * using the given layout inflater.
     * Please use this method if you want to inflate the layout and set it
     * as the contentView. Otherwise, you can try {@link #bind} if the view you want to bind
     * already exists in hierarchy.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view group of inflated view.
     * @param attachToParent Whether the inflated view is added to {@code parent}.
     * @return A new instance of LayoutGmailItemTapPuwindowBinding for
     * {@code R.layout.layout_gmail_item_tap_puwindow}.
     */
    @NonNull
    public static LayoutGmailItemTapPuwindowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build LayoutParams for the root.
        // Attachment is always false here, so the inflated root, not the parent, is returned.
        View v = inflater.inflate(R.layout.layout_gmail_item_tap_puwindow, parent, false);
        if (attachToParent) {
            // A true attachToParent requires a non-null parent, because addView is called on it
            // directly.
            parent.addView(v);
        }
        return bind(v);
    }

    /**
     * Binds {@link LayoutGmailItemTapPuwindowBinding} to an already inflated
     * {@code R.layout.layout_gmail_item_tap_puwindow}.
     *
     * @param view The root view of {@code R.layout.layout_gmail_item_tap_puwindow}.
     * @return A new instance of LayoutGmailItemTapPuwindowBinding for
     * {@code R.layout.layout_gmail_item_tap_puwindow}.
     * @throws NullPointerException if a required child view is missing.
     */
    @NonNull
    public static LayoutGmailItemTapPuwindowBinding bind(@NonNull View view) {
        // The labeled block is left with the id of the first missing child view.
        LinearLayout root = (LinearLayout) view;

        // id always holds the id of the lookup in progress, so after a break it names the view
        // that was not found. A view that is not a LinearLayout has already failed the cast above
        // with ClassCastException.
        int id;
        missingId: {
            // Lookups stop at the first miss. If tv_name and tv_sub are both absent, only tv_name
            // is reported.
            id = R.id.tv_name;
            // findChildViewById skips the root itself and returns null when no descendant has the
            // id. A descendant of another type fails this assignment with ClassCastException.
            WatchTextView tvName = ViewBindings.findChildViewById(view, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_sub;
            WatchTextView tvSub = ViewBindings.findChildViewById(view, id);
            if (tvSub == null) {
                break missingId;
            }

            return new LayoutGmailItemTapPuwindowBinding((LinearLayout) view, root, tvName, tvSub);
        }
        // This is reached only through a break. getResourceName turns the id into its full
        // package:type/entry name for the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
