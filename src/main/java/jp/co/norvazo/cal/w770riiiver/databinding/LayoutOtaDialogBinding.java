/*
 * Binds the layout_ota_dialog layout under a LinearLayout root, exposing five Buttons, two
 * CheckBoxes and a TextView. Callers inflate the layout, optionally attaching it to a parent, or
 * hand an existing view to bind. Either way, bind resolves all eight ids one after another and
 * constructs the binding only when every lookup succeeds. The order of the lookups decides which
 * missing id is reported, and the root's class must match the cast in bind. The constructor is
 * private, so every instance has all eight views present.
 */
package jp.co.norvazo.cal.w770riiiver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.norvazo.cal.w770riiiver.R;

/**
 * Binding for layout layout_ota_dialog.xml.
 */
public final class LayoutOtaDialogBinding implements ViewBinding {
    /**
     * The dialog's LinearLayout root as given to bind. getRoot returns it, typed as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button otaDialogCancel;

    @NonNull
    public final CheckBox otaDialogCheck1;

    @NonNull
    public final CheckBox otaDialogCheck2;

    @NonNull
    public final Button otaDialogCheckPolicy;

    @NonNull
    public final TextView otaDialogMsg;

    @NonNull
    public final Button otaDialogUpdate;

    @NonNull
    public final Button otaDialogViewTerm;

    @NonNull
    public final Button otaDialogViewUserTerm;

    /**
     * Private, so instances come only from bind. Each argument has already been checked for null
     * by the time it arrives.
     */
    private LayoutOtaDialogBinding(@NonNull LinearLayout rootView, @NonNull Button otaDialogCancel, @NonNull CheckBox otaDialogCheck1, @NonNull CheckBox otaDialogCheck2, @NonNull Button otaDialogCheckPolicy, @NonNull TextView otaDialogMsg, @NonNull Button otaDialogUpdate, @NonNull Button otaDialogViewTerm, @NonNull Button otaDialogViewUserTerm) {
        this.rootView = rootView;
        this.otaDialogCancel = otaDialogCancel;
        this.otaDialogCheck1 = otaDialogCheck1;
        this.otaDialogCheck2 = otaDialogCheck2;
        this.otaDialogCheckPolicy = otaDialogCheckPolicy;
        this.otaDialogMsg = otaDialogMsg;
        this.otaDialogUpdate = otaDialogUpdate;
        this.otaDialogViewTerm = otaDialogViewTerm;
        this.otaDialogViewUserTerm = otaDialogViewUserTerm;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutOtaDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutOtaDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false for attach returns the layout's own root rather than the parent. The
        // parent's layout params still apply.
        View root = inflater.inflate(R.layout.layout_ota_dialog, parent, false);
        if (attachToParent) {
            // Runs only for attachToParent true. That case requires a non-null parent, or this
            // call fails.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutOtaDialogBinding bind(@NonNull View rootView) {
        // Updated before each of the eight lookups, so after a break it holds the id that failed.
        int id;
        missingId: {
            // The first of eight ordered lookups. If ota_dialog_cancel is missing, nothing after
            // it is looked up.
            id = R.id.ota_dialog_cancel;
            Button otaDialogCancel = ViewBindings.findChildViewById(rootView, id);
            if (otaDialogCancel == null) {
                break missingId;
            }

            id = R.id.ota_dialog_check1;
            // A view with this id that is not a CheckBox fails the generic assignment with a
            // ClassCastException.
            CheckBox otaDialogCheck1 = ViewBindings.findChildViewById(rootView, id);
            if (otaDialogCheck1 == null) {
                break missingId;
            }

            id = R.id.ota_dialog_check2;
            CheckBox otaDialogCheck2 = ViewBindings.findChildViewById(rootView, id);
            if (otaDialogCheck2 == null) {
                break missingId;
            }

            id = R.id.ota_dialog_check_policy;
            Button otaDialogCheckPolicy = ViewBindings.findChildViewById(rootView, id);
            if (otaDialogCheckPolicy == null) {
                break missingId;
            }

            id = R.id.ota_dialog_msg;
            // Looked up in the middle of the chain. If it is missing, the five views before it are
            // found but never returned.
            TextView otaDialogMsg = ViewBindings.findChildViewById(rootView, id);
            if (otaDialogMsg == null) {
                break missingId;
            }

            id = R.id.ota_dialog_update;
            Button otaDialogUpdate = ViewBindings.findChildViewById(rootView, id);
            if (otaDialogUpdate == null) {
                break missingId;
            }

            id = R.id.ota_dialog_view_term;
            Button otaDialogViewTerm = ViewBindings.findChildViewById(rootView, id);
            if (otaDialogViewTerm == null) {
                break missingId;
            }

            id = R.id.ota_dialog_view_user_term;
            // The last lookup. Passing it means all eight views exist.
            Button otaDialogViewUserTerm = ViewBindings.findChildViewById(rootView, id);
            if (otaDialogViewUserTerm == null) {
                break missingId;
            }

            // The cast requires the dialog layout's root to be a LinearLayout, and throws a
            // ClassCastException otherwise.
            return new LayoutOtaDialogBinding((LinearLayout) rootView, otaDialogCancel, otaDialogCheck1, otaDialogCheck2, otaDialogCheckPolicy, otaDialogMsg, otaDialogUpdate, otaDialogViewTerm, otaDialogViewUserTerm);
        }
        // Example: if ota_dialog_check2 is missing, the block stops there, and its full resource
        // name, not those of the later buttons, goes into the NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
