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
 * A view binding class for the layout {@code R.layout.layout_help_firmware_update},
 * with a root view {@link android.widget.RelativeLayout}.
 */
public final class LayoutHelpFirmwareUpdateBinding implements ViewBinding {
    /**
     * Root view of {@code R.layout.layout_help_firmware_update}.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Id: {@code help_firmware}
     * User presentation type: {@link android.widget.RelativeLayout}.
     */
    @NonNull
    public final RelativeLayout helpFirmware;

    /**
     * Id: {@code help_firmware_attention}
     * User presentation type: {@link android.widget.ImageView}.
     */
    @NonNull
    public final ImageView helpFirmwareAttention;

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
    private LayoutHelpFirmwareUpdateBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout helpFirmware, @NonNull ImageView helpFirmwareAttention,
            @NonNull ImageView listItemIcon, @NonNull WatchTextView listItemText) {
        // rootView and helpFirmware receive the same RelativeLayout from bind, so helpFirmware is
        // never a distinct child view.
        this.rootView = rootView;
        this.helpFirmware = helpFirmware;
        this.helpFirmwareAttention = helpFirmwareAttention;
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
     * Gets {@link LayoutHelpFirmwareUpdateBinding} from {@code R.layout.layout_help_firmware_update}
     * using the given layout inflater, without a parent view.
     *
     * @param inflater The layout inflater to use.
     * @return A new instance of LayoutHelpFirmwareUpdateBinding for
     * {@code R.layout.layout_help_firmware_update}.
     */
    @NonNull
    public static LayoutHelpFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, no LayoutParams come from the root's layout_ attributes; they are
        // applied only once the view is added somewhere.
        return inflate(inflater, null, false);
    }

    /**
     * Gets {@link LayoutHelpFirmwareUpdateBinding} from {@code R.layout.layout_help_firmware_update}
     * using the given layout inflater.
     * Please use this method if you want to inflate the layout and set it
     * as the contentView. Otherwise, you can try {@link #bind} if the view you want to bind
     * already exists in hierarchy.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view group of inflated view.
     * @param attachToParent Whether the inflated view is added to {@code parent}.
     * @return A new instance of LayoutHelpFirmwareUpdateBinding for
     * {@code R.layout.layout_help_firmware_update}.
     */
    @NonNull
    public static LayoutHelpFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only to generate LayoutParams for the root. Attaching stays false so
        // the inflated root is returned rather than the parent.
        View v = inflater.inflate(R.layout.layout_help_firmware_update, parent, false);
        if (attachToParent) {
            // attachToParent set to true requires a non-null parent, because addView is called on
            // it without a check.
            parent.addView(v);
        }
        return bind(v);
    }

    /**
     * Binds {@link LayoutHelpFirmwareUpdateBinding} to an already inflated
     * {@code R.layout.layout_help_firmware_update}.
     *
     * @param view The root view of {@code R.layout.layout_help_firmware_update}.
     * @return A new instance of LayoutHelpFirmwareUpdateBinding for
     * {@code R.layout.layout_help_firmware_update}.
     * @throws NullPointerException if a required child view is missing.
     */
    @NonNull
    public static LayoutHelpFirmwareUpdateBinding bind(@NonNull View view) {
        // The labeled block is left with the id of the first missing child view.
        RelativeLayout root = (RelativeLayout) view;

        // id tracks the lookup in progress, so after a break it holds the missing view's id. A
        // non-RelativeLayout root has already failed the cast above with ClassCastException.
        int id;
        missingId: {
            // Three lookups run in a fixed order: help_firmware_attention, list_item_icon,
            // list_item_text. Only the first missing one is reported, even if several are absent.
            id = R.id.help_firmware_attention;
            // Only descendants are searched, not the root. A found view of the wrong type throws
            // ClassCastException here.
            ImageView helpFirmwareAttention = ViewBindings.findChildViewById(view, id);
            if (helpFirmwareAttention == null) {
                break missingId;
            }

            id = R.id.list_item_icon;
            ImageView listItemIcon = ViewBindings.findChildViewById(view, id);
            if (listItemIcon == null) {
                break missingId;
            }

            id = R.id.list_item_text;
            WatchTextView listItemText = ViewBindings.findChildViewById(view, id);
            if (listItemText == null) {
                break missingId;
            }

            return new LayoutHelpFirmwareUpdateBinding((RelativeLayout) view, root,
                    helpFirmwareAttention, listItemIcon, listItemText);
        }
        // This is reached only through a break. The resource name of id makes the message point at
        // the exact missing view.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
