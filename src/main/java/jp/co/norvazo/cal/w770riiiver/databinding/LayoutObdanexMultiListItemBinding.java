/*
 * Binds the layout_obdanex_multi_list_item layout under a RelativeLayout root, exposing an info
 * ImageView, a Switch, a TextView, a second ImageView and a LinearLayout. inflate produces the
 * view tree and passes it to bind, which also works for views inflated elsewhere. bind looks up
 * the five ids in a fixed order and constructs the binding only when all are found. The first id
 * that cannot be found ends the lookups and is named in a NullPointerException.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * Binding for layout layout_obdanex_multi_list_item.xml.
 */
public final class LayoutObdanexMultiListItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView iiideaInfoBtn;

    /**
     * This field is a platform Switch, not a compat switch. The view under item_enable_btn must be
     * assignable to android.widget.Switch, or bind fails.
     */
    @NonNull
    public final Switch itemEnableBtn;

    @NonNull
    public final TextView itemImageText;

    @NonNull
    public final ImageView itemImageView;

    @NonNull
    public final LinearLayout itemImageViewCorner;

    private LayoutObdanexMultiListItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView iiideaInfoBtn, @NonNull Switch itemEnableBtn, @NonNull TextView itemImageText, @NonNull ImageView itemImageView, @NonNull LinearLayout itemImageViewCorner) {
        this.rootView = rootView;
        this.iiideaInfoBtn = iiideaInfoBtn;
        this.itemEnableBtn = itemEnableBtn;
        this.itemImageText = itemImageText;
        this.itemImageView = itemImageView;
        this.itemImageViewCorner = itemImageViewCorner;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutObdanexMultiListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutObdanexMultiListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the layout's root comes back and the parent contributes
        // only layout params.
        View root = inflater.inflate(R.layout.layout_obdanex_multi_list_item, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true, and it requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutObdanexMultiListItemBinding bind(@NonNull View rootView) {
        // Remembers which id is being looked up, so that a break can report it.
        int id;
        missingId: {
            // The first lookup. If it is absent, none of the later ids are checked.
            id = R.id.iiidea_info_btn;
            ImageView iiideaInfoBtn = ViewBindings.findChildViewById(rootView, id);
            if (iiideaInfoBtn == null) {
                break missingId;
            }

            id = R.id.item_enable_btn;
            // The generic lookup casts on assignment, so a view with this id of a type other than
            // Switch throws a ClassCastException here.
            Switch itemEnableBtn = ViewBindings.findChildViewById(rootView, id);
            if (itemEnableBtn == null) {
                break missingId;
            }

            id = R.id.item_image_text;
            TextView itemImageText = ViewBindings.findChildViewById(rootView, id);
            if (itemImageText == null) {
                break missingId;
            }

            id = R.id.item_image_view;
            ImageView itemImageView = ViewBindings.findChildViewById(rootView, id);
            if (itemImageView == null) {
                break missingId;
            }

            // The final lookup. Success here means all five views are in place.
            id = R.id.item_image_view_corner;
            LinearLayout itemImageViewCorner = ViewBindings.findChildViewById(rootView, id);
            if (itemImageViewCorner == null) {
                break missingId;
            }

            // The cast requires a RelativeLayout root. A layout change that alters the root type
            // would break bind here.
            return new LayoutObdanexMultiListItemBinding((RelativeLayout) rootView, iiideaInfoBtn, itemEnableBtn, itemImageText, itemImageView, itemImageViewCorner);
        }
        // Example: if only item_image_view is missing, the first three lookups succeed, id is left
        // as R.id.item_image_view, and its full name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
