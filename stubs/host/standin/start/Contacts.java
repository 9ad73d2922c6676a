/*
 * Answers contact queries from one in-memory SQLite table filled only by add, which numbers each
 * contact one above the current count; query picks the grouped view for /contacts paths and adds a
 * mimetype filter for /data/phones and /data/emails.
 */
package standin.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * STAND-IN for the phone's contacts provider (com.android.contacts), which Robolectric doesn't
 * have: the start's `contact NAME NUMBER` step adds a contact with one phone number (or e-mail
 * address, a value with "@"). The app's queries run as given against an in-memory SQLite table of
 * data rows (one row a number or address), seen whole as Data and the Phone and Email kinds, and
 * grouped by contact as Contacts.
 */
public class Contacts extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, display_name TEXT,"
                + " display_name_primary TEXT, sort_key TEXT, has_phone_number INTEGER, data1 TEXT, data2 INTEGER,"
                + " data4 TEXT, data7 TEXT, data9 TEXT)");
        db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, display_name_primary, sort_key,"
                + " CAST(MAX(has_phone_number) AS INTEGER) AS has_phone_number FROM data GROUP BY contact_id");
        return true;
    }

    /** A new contact with the name and one mobile number, or one home e-mail address (a value with "@"). */
    void add(String name, String number) {
        boolean mail = number.contains("@");
        ContentValues row = new ContentValues();
        row.put("contact_id", 1 + count());
        row.put("mimetype", mail ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE : ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        row.put("display_name", name);
        row.put("display_name_primary", name);
        row.put("sort_key", name);
        row.put("has_phone_number", mail ? 0 : 1);
        row.put("data1", number);
        row.put("data2", mail ? ContactsContract.CommonDataKinds.Email.TYPE_HOME : ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        if (mail) {
            row.put("data4", name); // the Email kind's display name
        }
        db.insert("data", null, row);
    }

    private long count() {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM contacts", null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        String table = path.startsWith("/contacts") ? "contacts" : "data";
        String where = selection;
        if (path.startsWith("/data/phones")) {
            where = "mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" + (selection == null ? "" : " AND (" + selection + ")");
        } else if (path.startsWith("/data/emails")) {
            where = "mimetype = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'" + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db.query(table, projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Always null, unlike the contacts provider, which gives each URI's MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes always throw, unlike the contacts provider, which accepts them.
        throw new UnsupportedOperationException("the start adds contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the start adds contacts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the start adds contacts");
    }
}
