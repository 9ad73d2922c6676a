/*
 * Binds a list of ContactData to check box rows for a filter screen and keeps each item's
 * isChecked in step with its box. getView reuses a row's binding through a view tag, shows or
 * hides the sub text by useSubText, and rewires the check listener for the item now shown in the
 * row. A single tap and allSelect/allClear both end in notifyChanged, which calls the registered
 * FilterChangeListener once if one is set.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.databinding.LayoutFilteringListRowBinding;
import jp.co.norvazo.cal.w770riiiver.model.ContactData;

/**
 * フィルタリング対象の連絡先リスト
 * A check box row per contact. A check change is written into the item's isChecked and reported
 * through FilterChangeListener.changed().
 */
public class ContactArrayAdapter extends ArrayAdapter<ContactData> {

    /** true: the row shows the contact's subText (e.g. a mail address) under the name */
    public boolean useSubText = false;

    private FilterChangeListener listener;

    public ContactArrayAdapter(Context context, int resource, List<ContactData> objects) {
        super(context, resource, objects);
    }

    public void setListener(FilterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutFilteringListRowBinding binding;
        if (convertView == null) {
            binding = LayoutFilteringListRowBinding.inflate(LayoutInflater.from(getContext()), parent, false);
            // The binding is stored under the R.id.contact_row_check tag so a recycled row can be
            // rebound without another inflate. The cast on the else branch therefore needs every
            // convertView to come from this adapter.
            binding.getRoot().setTag(R.id.contact_row_check, binding);
        } else {
            binding = (LayoutFilteringListRowBinding) convertView.getTag(R.id.contact_row_check);
        }

        // Held as final so the lambda below writes into the item bound at this call. A later
        // getView for the same row replaces that lambda.
        final ContactData contactData = getItem(position);

        binding.contactRowNameText.setText(contactData.displayName);
        if (useSubText) {
            binding.contactRowNameSubtext.setText(contactData.subText);
            binding.contactRowNameSubtext.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the row shrinks to the name line.
            binding.contactRowNameSubtext.setVisibility(View.GONE);
        }

        // The old listener is removed first so that restoring a recycled row's state is not
        // taken for a user change.
        binding.contactRowCheck.setOnCheckedChangeListener(null);
        binding.contactRowCheck.setChecked(contactData.isChecked);
        // Each user tap writes the new state into the item and fires changed() exactly once.
        binding.contactRowCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            contactData.isChecked = isChecked;
            notifyChanged();
        });

        return binding.getRoot();
    }

    public void allSelect() {
        setAllChecked(true);
    }

    public void allClear() {
        setAllChecked(false);
    }

    /**
     * Every item is set first. The visible rows are then redrawn, and they rebind through getView
     * with the listener detached. The listener is told once for the whole batch, not once per
     * item.
     */
    private void setAllChecked(boolean checked) {
        for (int i = 0; i < getCount(); i++) {
            getItem(i).isChecked = checked;
        }
        notifyDataSetChanged();
        notifyChanged();
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.changed();
        }
    }

    public interface FilterChangeListener {
        void changed();
    }
}
