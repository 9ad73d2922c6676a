/*
 * Holds a contact's ID, display name and sub text plus a checked flag; clone builds a new instance
 * carrying the same field values.
 */
package jp.co.norvazo.cal.w770riiiver.model;

public class ContactData {
    public String _id;
    public String displayName;
    public String subText;

    /** checked or unchecked */
    public boolean isChecked;

    @Override
    public Object clone() {
        ContactData clone = new ContactData();
        if (_id != null) {
            clone._id = _id;
        }
        if (displayName != null) {
            clone.displayName = displayName;
        }
        if (subText != null) {
            clone.subText = subText;
        }
        clone.isChecked = isChecked;

        return clone;
    }
}
