/*
 * Builds the settings screen for Gmail notifications on the watch app, on top of a shared
 * notification-detail base class. It wires a custom back button, a switch for accounts other than
 * Google, and two search fields that rebuild the contact filter list on each edit. Contact check
 * marks move between three lists: the adapter's current filtered rows, the working selection
 * mSelectContactData and the saved state mCurrentContactData. Settings are read and written
 * through SharedPrefs. A single static ObdanexNotificationGmailActivity helper checks accounts and
 * shows alerts; gmailSetup binds it to each new instance before anything else runs, and
 * VerificationOfTargetAccountCompleted takes its account verdict back.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.model.ContactData;
import jp.co.norvazo.cal.w770riiiver.util.GmailNotification;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.view.ContactArrayAdapter;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * Overrides the base class's store, restore and contact-list hooks with Gmail-specific preference
 * keys and contact sources. It reuses inherited fields such as mAdapter, listViewKeyboardDisp,
 * notificationEnable and btnFilteringEnable.
 */
public class ObdanexNotificationDetailGMailActivity extends ObdanexNotificationDetailActivity {

    /**
     * Shared by every instance of this screen. It stays null until the first gmailSetup call and
     * is assigned nowhere else, so it lives for the rest of the process and is rebound to
     * whichever instance is current.
     */
    public volatile static ObdanexNotificationGmailActivity notificationGmailActivity = null;

    /**
     * Holds the last verdict passed to VerificationOfTargetAccountCompleted; -1 there means no
     * alert path is taken.
     */
    private int allAccountsAllowed;
    /**
     * Mirrors the non-Google-account switch. setOtherThanGoogleAccountWillNotifyAllEnable keeps it
     * in step with the label, and storeNotificationInfo persists it.
     */
    protected volatile boolean otherThanGoogleAccountWillNotifyAllEnable = false;
    /**
     * Read in onResume: when it is true and contacts permission is missing, filtering is forced
     * off.
     */
    protected volatile boolean noAccount = false;
    /**
     * Set when READ_CONTACTS is granted and cleared by VerificationOfTargetAccountCompleted, so
     * one grant leads to exactly one first-permission pass.
     */
    protected volatile boolean contactPermissionGranted = false;
    /**
     * Captured on ACTION_DOWN so ACTION_UP can tell whether the finger was lifted inside the
     * button.
     */
    private int headerBackWidth = 0;
    private int headerBackHeight = 0;
    private ImageButton obdanex_header_back;

    /**
     * Only used in onStop, where nothing happens while it is null.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before setContentView and super.onCreate, so notificationGmailActivity is non-null
        // and bound to this instance before any overridden method here that dereferences it can
        // run.
        gmailSetup();
        setContentView(R.layout.activity_obdanex_notification_detail_gmail);

        obdanex_header_back = findViewById(R.id.obdanex_header_back);
        // The listener swaps the pressed and normal images itself and only finishes when the
        // finger is lifted inside the button.
        obdanex_header_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The size is read at press time rather than cached at creation, because
                        // the view may not be laid out yet in onCreate.
                        headerBackWidth = obdanex_header_back.getWidth();
                        headerBackHeight = obdanex_header_back.getHeight();
                        obdanex_header_back.setImageResource(R.mipmap.navigation_white_back_on_btn);
                        break;

                    case MotionEvent.ACTION_UP:
                        // The bounds are exclusive: on a 96x96 button, lifting at (50, 40)
                        // finishes the screen with the close slide, while lifting at (120, 40) or
                        // at exactly x = 0 only restores the normal image.
                        if (event.getX() > 0 && event.getX() < headerBackWidth && event.getY() > 0 && event.getY() < headerBackHeight) {
                            ObdanexNotificationDetailGMailActivity.this.finish();
                            overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator);
                        } else {
                            obdanex_header_back.setImageResource(R.mipmap.navigation_white_back_off_btn);
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        obdanex_header_back.setImageResource(R.mipmap.navigation_white_back_off_btn);
                        break;
                }
                // Returning false does not consume the event, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        // The base setup runs after the layout and back button exist; the switch and search fields
        // below are looked up after it returns.
        super.onCreate(savedInstanceState);


        findViewById(R.id.sw_other_than_google_account_will_notify_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and refreshes the label, then persists the whole notification
                // state, not just this flag.
                setOtherThanGoogleAccountWillNotifyAllEnable(!otherThanGoogleAccountWillNotifyAllEnable);
                storeNotificationInfo();
            }
        });

        notificationSearchEditText = (EditText) findViewById(R.id.notification_search_text);

        if (notificationSearchEditText != null) {
            // With a soft keyboard (event null) only actionId IME_ACTION_DONE is handled below;
            // with a hardware key, the ACTION_DOWN press is handled and the release falls through
            // to false.
            notificationSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            notificationSearchEditText.setOnEditorActionListener((v, actionId, event) -> {

                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // getContactList(String) loads the matching contacts and overlays both
                        // saved and unsaved check marks, so the results keep the user's edits.
                        List<ContactData> data = getContactList(notificationSearchEditText.getText().toString());

                        if (data != null) {
                            // A new adapter is built for every search. Its listener copies the
                            // check state of each visible row into mSelectContactData, matching on
                            // _id, so a selection survives the next filter.
                            mAdapter = new ContactArrayAdapter(ObdanexNotificationDetailGMailActivity.this, 0, data);
                            mAdapter.setListener(new ContactArrayAdapter.FilterChangeListener() {
                                @Override
                                public void changed() {
                                    // For each visible row, the first entry in the working
                                    // selection with the same _id takes the row's isChecked.
                                    // Example: visible rows 5 checked and 9 unchecked, selection 5
                                    // unchecked and 7 checked gives 5 checked and leaves 7
                                    // untouched. Rows missing from the selection are never added.
                                    for (int lcv = 0; lcv < mAdapter.getCount(); lcv++) {
                                        ContactData cdata1 = (ContactData) mAdapter.getItem(lcv);

                                        for (ContactData cdata2 : mSelectContactData) {
                                            if (cdata1 != null && cdata1._id.equals(cdata2._id)) {
                                                if (cdata1.isChecked) {
                                                    cdata2.isChecked = true;
                                                } else {
                                                    cdata2.isChecked = false;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            });

                            // Both list views share the one adapter, so the normal list and the
                            // list shown with the keyboard up show the same rows.
                            listView = (ListView) findViewById(R.id.notification_filter_list);
                            mAdapter.useSubText = true;
                            listView.setAdapter(mAdapter);
                            listViewKeyboardDisp.setAdapter(mAdapter);
                        }
                        // Records the first visible row and the top pixel offset of the
                        // keyboard-mode list. y keeps its earlier value when the list has no child
                        // views.
                        position = listViewKeyboardDisp.getFirstVisiblePosition();
                        if (listViewKeyboardDisp.getChildAt(0) != null) {
                            y = listViewKeyboardDisp.getChildAt(0).getTop();
                        }

                        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // HIDE_NOT_ALWAYS closes the keyboard unless the user opened it
                        // explicitly.
                        in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        // Consumes the action so the editor does not also run its default
                        // handling.
                        return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    List<ContactData> data = getContactList(notificationSearchEditText.getText().toString());

                    if (data != null) {
                        mAdapter = new ContactArrayAdapter(ObdanexNotificationDetailGMailActivity.this, 0, data);
                        mAdapter.setListener(new ContactArrayAdapter.FilterChangeListener() {
                            @Override
                            public void changed() {
                                for (int lcv = 0; lcv < mAdapter.getCount(); lcv++) {
                                    ContactData cdata1 = (ContactData) mAdapter.getItem(lcv);

                                    for (ContactData cdata2 : mSelectContactData) {
                                        if (cdata1 != null && cdata1._id.equals(cdata2._id)) {
                                            if (cdata1.isChecked) {
                                                cdata2.isChecked = true;
                                            } else {
                                                cdata2.isChecked = false;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        });

                        listView = (ListView) findViewById(R.id.notification_filter_list);
                        mAdapter.useSubText = true;
                        listView.setAdapter(mAdapter);
                        listViewKeyboardDisp.setAdapter(mAdapter);
                    }
                    position = listViewKeyboardDisp.getFirstVisiblePosition();
                    if (listViewKeyboardDisp.getChildAt(0) != null) {
                        y = listViewKeyboardDisp.getChildAt(0).getTop();
                    }

                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    return true;
                }
                return false;
            });

            // Filters live on every edit. Unlike the editor action, this path neither records the
            // scroll position nor hides the keyboard.
            notificationSearchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Runs on each keystroke and rebuilds the adapter each time, so cost grows
                    // with the contact count per character typed.
                    List<ContactData> data = getContactList(editable.toString());

                    if (data != null) {
                        mAdapter = new ContactArrayAdapter(ObdanexNotificationDetailGMailActivity.this, 0, data);
                        mAdapter.setListener(new ContactArrayAdapter.FilterChangeListener() {
                            @Override
                            public void changed() {
                                for (int lcv = 0; lcv < mAdapter.getCount(); lcv++) {
                                    ContactData cdata1 = (ContactData) mAdapter.getItem(lcv);

                                    for (ContactData cdata2 : mSelectContactData) {
                                        if (cdata1 != null && cdata1._id.equals(cdata2._id)) {
                                            if (cdata1.isChecked) {
                                                cdata2.isChecked = true;
                                            } else {
                                                cdata2.isChecked = false;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        });

                        listView = (ListView) findViewById(R.id.notification_filter_list);
                        mAdapter.useSubText = true;
                        listView.setAdapter(mAdapter);
                        listViewKeyboardDisp.setAdapter(mAdapter);
                    }
                }
            });
        }

        // The second search field behaves the same as the first and writes into the same mAdapter
        // and list views, so whichever field was edited last decides the list.
        notificationSearchEditText2 = (EditText) findViewById(R.id.notification_search_text2);
        if (notificationSearchEditText2 != null) {
            notificationSearchEditText2.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            notificationSearchEditText2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event == null) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            List<ContactData> data = getContactList(notificationSearchEditText2.getText().toString());

                            if (data != null) {
                                mAdapter = new ContactArrayAdapter(ObdanexNotificationDetailGMailActivity.this, 0, data);
                                mAdapter.setListener(new ContactArrayAdapter.FilterChangeListener() {
                                    @Override
                                    public void changed() {
                                        for (int lcv = 0; lcv < mAdapter.getCount(); lcv++) {
                                            ContactData cdata1 = (ContactData) mAdapter.getItem(lcv);

                                            for (ContactData cdata2 : mSelectContactData) {
                                                if (cdata1 != null && cdata1._id.equals(cdata2._id)) {
                                                    if (cdata1.isChecked) {
                                                        cdata2.isChecked = true;
                                                    } else {
                                                        cdata2.isChecked = false;
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                });

                                listView = (ListView) findViewById(R.id.notification_filter_list);
                                mAdapter.useSubText = true;
                                listView.setAdapter(mAdapter);
                                listViewKeyboardDisp.setAdapter(mAdapter);
                            }
                            position = listViewKeyboardDisp.getFirstVisiblePosition();
                            if (listViewKeyboardDisp.getChildAt(0) != null) {
                                y = listViewKeyboardDisp.getChildAt(0).getTop();
                            }

                            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            return true;
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        List<ContactData> data = getContactList(notificationSearchEditText2.getText().toString());

                        if (data != null) {
                            mAdapter = new ContactArrayAdapter(ObdanexNotificationDetailGMailActivity.this, 0, data);
                            mAdapter.setListener(new ContactArrayAdapter.FilterChangeListener() {
                                @Override
                                public void changed() {
                                    for (int lcv = 0; lcv < mAdapter.getCount(); lcv++) {
                                        ContactData cdata1 = (ContactData) mAdapter.getItem(lcv);

                                        for (ContactData cdata2 : mSelectContactData) {
                                            if (cdata1 != null && cdata1._id.equals(cdata2._id)) {
                                                if (cdata1.isChecked) {
                                                    cdata2.isChecked = true;
                                                } else {
                                                    cdata2.isChecked = false;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            });

                            listView = (ListView) findViewById(R.id.notification_filter_list);
                            mAdapter.useSubText = true;
                            listView.setAdapter(mAdapter);
                            listViewKeyboardDisp.setAdapter(mAdapter);
                        }
                        position = listViewKeyboardDisp.getFirstVisiblePosition();
                        if (listViewKeyboardDisp.getChildAt(0) != null) {
                            y = listViewKeyboardDisp.getChildAt(0).getTop();
                        }

                        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        return true;
                    }
                    return false;
                }
            });

            notificationSearchEditText2.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    List<ContactData> data = getContactList(editable.toString());

                    if (data != null) {
                        mAdapter = new ContactArrayAdapter(ObdanexNotificationDetailGMailActivity.this, 0, data);
                        mAdapter.setListener(new ContactArrayAdapter.FilterChangeListener() {
                            @Override
                            public void changed() {
                                for (int lcv = 0; lcv < mAdapter.getCount(); lcv++) {
                                    ContactData cdata1 = (ContactData) mAdapter.getItem(lcv);

                                    for (ContactData cdata2 : mSelectContactData) {
                                        if (cdata1 != null && cdata1._id.equals(cdata2._id)) {
                                            if (cdata1.isChecked) {
                                                cdata2.isChecked = true;
                                            } else {
                                                cdata2.isChecked = false;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        });

                        listView = (ListView) findViewById(R.id.notification_filter_list);
                        mAdapter.useSubText = true;
                        listView.setAdapter(mAdapter);
                        listViewKeyboardDisp.setAdapter(mAdapter);
                    }
                }
            });
        }

        // Builds the contact list only after both search fields are wired.
        initContactListView(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * On the first call it creates the helper and resets both Gmail notification timestamps.
     * Because the field is static and assigned only here, that reset happens once per process;
     * later calls only rebind the helper to the new activity.
     */
    private void gmailSetup() {
        if (notificationGmailActivity == null) {
            notificationGmailActivity = new ObdanexNotificationGmailActivity();
            notificationGmailActivity.setup(this);
            GmailNotification.updateLastNotificationTime();
            GmailNotification.updateAllGmailNotificationCheckTime();
            Logger.v("gmailSetup()");
        } else {
            notificationGmailActivity.setup(this);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Records which sub-screen is in front in an application-wide static field.
        WatchAppApplication.SubActivityName = ObdanexNotificationDetailGMailActivity.class.getName();

        // Without contacts permission and with no account, the filter is switched off in both the
        // UI and the preferences on every resume.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (noAccount) {
                setBtnFilteringDisable();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses a different close animation from the header back button, which uses the slide close
        // pair.
        overridePendingTransition(R.anim.activity_obdanex_close_enter_animator, R.anim.activity_obdanex_close_exit_animator);
    }

    /**
     * permissions and grantResults are matched by index. An empty array, as on a cancelled
     * request, does nothing, and permissions other than these two are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            switch (perm) {
                case Manifest.permission.READ_CONTACTS:
                    // On a grant the flag is set and the account list is refreshed. On a denial
                    // filtering is forced off and the full state is saved, so the stored filter
                    // preference reads false.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        contactPermissionGranted = true;
                        Logger.d("updateGmailAccountListAndRequestGmailPermissionForDlg");
                        notificationGmailActivity.updateGmailAccountListAndRequestGmailPermissionForDlg(this);
                    } else {
                        setBtnFilteringDisable();
                        storeNotificationInfo();
                    }
                    break;
                // The account list is refreshed for GET_ACCOUNTS whatever its grant result.
                case Manifest.permission.GET_ACCOUNTS:
                    Logger.v("Manifest.permission.GET_ACCOUNTS.");
                    Logger.d("updateGmailAccountListAndRequestGmailPermissionForDlg");
                    notificationGmailActivity.updateGmailAccountListAndRequestGmailPermissionForDlg(this);
                    break;
            }
        }
    }


    /**
     * Receives the helper's account verdict. -1 stops at once. Otherwise the path depends on
     * whether a contacts grant is pending.
     */
    public void VerificationOfTargetAccountCompleted(int allAccountsAllowed) {
        this.allAccountsAllowed = allAccountsAllowed;
        if (allAccountsAllowed == -1) {
            if (SharedPrefs.getNotificationGmail(ObdanexNotificationDetailGMailActivity.this)) {
                if (SharedPrefs.getNotificationFilterEnableGmail(ObdanexNotificationDetailGMailActivity.this)) {
                    if (notificationGmailActivity.filterInfoDlg != null && notificationGmailActivity.filterInfoDlg.isShowing()) {
                    }
                }
            }
            // With the verdict -1 the method returns without rebuilding the list or showing an
            // alert.
            return;
        }

        if (contactPermissionGranted) {
            // The flag is cleared before any further work, so a second verdict after one grant
            // takes the else branch.
            contactPermissionGranted = false;
            initContactListView(true);
            // The first-permission branch runs while the preference reports true, and
            // storeNotificationGmailFirstPermission is written at the end, so the intro view and
            // alert are tied to that stored state.
            if (SharedPrefs.getNotificationGmailFirstPermission(ObdanexNotificationDetailGMailActivity.this)) {
                firstViewGmail();
                // The verdict goes to the helper's static notAllowedCount before the alert is
                // shown.
                ObdanexNotificationGmailActivity.notAllowedCount.set(allAccountsAllowed);
                Logger.d("showAlert");
                notificationGmailActivity.showAlert(R.string.must_have_access_to_the_gmail);
                SharedPrefs.storeNotificationGmailFirstPermission(ObdanexNotificationDetailGMailActivity.this);
            }
        } else {
            // Shouldn't show alert while the filter info dialog is showing.
            if (notificationGmailActivity.filterInfoDlg != null && notificationGmailActivity.filterInfoDlg.isShowing()) {
                return;
            }
            // The alert is shown only when Gmail notifications and Gmail filtering are both stored
            // as on.
            if (SharedPrefs.getNotificationGmail(ObdanexNotificationDetailGMailActivity.this)) {
                if (SharedPrefs.getNotificationFilterEnableGmail(ObdanexNotificationDetailGMailActivity.this)) {
                    ObdanexNotificationGmailActivity.notAllowedCount.set(allAccountsAllowed);
                    Logger.d("showAlert");
                    notificationGmailActivity.showAlert(R.string.must_have_access_to_the_gmail);
                }
            }
        }
    }

    @Override
    public void storeNotificationInfo() {
        // Set all old contact's check mark to new contact list
        StringBuilder sb = new StringBuilder();

        // With no working selection all three passes are skipped and sb stays empty, so an empty
        // filter string is stored at the end. Otherwise mAdapter must be non-null, since its count
        // is read for every selected contact.
        if (mSelectContactData != null) {
            // Pass 1 copies each visible row's check mark into the working selection, matching on
            // _id; entries not on screen keep their state.
            for (ContactData data : mSelectContactData) {
                for (int lcv = 0; lcv < mAdapter.getCount(); lcv++) {
                    ContactData mdata = (ContactData) mAdapter.getItem(lcv);

                    if (mdata != null && data._id.equals(mdata._id)) {
                        if (mdata.isChecked) {
                            data.isChecked = true;
                        } else {
                            data.isChecked = false;
                        }
                        break;
                    }
                }
            }

            // Pass 2 joins checked ids with a trailing comma. Example: ids "12" and "40" checked
            // give "12,40,", which getContactList splits back into two ids.
            for (ContactData cdata : mSelectContactData) {
                if (cdata.isChecked) {
                    sb.append(cdata._id);
                    sb.append(",");
                    Logger.d("showAlert" + sb);
                }
            }

            // Pass 3 copies the working selection into the saved list, so getContactList(String)
            // treats these marks as saved from now on.
            for (ContactData mdata : mCurrentContactData) {
                for (ContactData cdata : mSelectContactData) {
                    if (mdata._id.equals(cdata._id)) {
                        if (cdata.isChecked) {
                            mdata.isChecked = true;
                        } else {
                            mdata.isChecked = false;
                        }
                        break;
                    }
                }
            }

        }

        // Stored values from before this save. The branch below runs only when notifications go
        // from stored off to on while filtering is stored on.
        boolean temp = SharedPrefs.getNotificationGmail(ObdanexNotificationDetailGMailActivity.this);
        boolean temp2 = SharedPrefs.getNotificationFilterEnableGmail(ObdanexNotificationDetailGMailActivity.this);
        if (notificationEnable && !temp && temp2) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Without contacts permission, permissionCheck shows the request dialog; the
                // enable flag is still saved below.
                permissionCheck();
            } else {
                Logger.d("showAlert");
                notificationGmailActivity.showAlert(R.string.must_have_access_to_the_gmail);
                // The enable flag is written before isNotAllAllowed refreshes the account list,
                // and again unconditionally below.
                SharedPrefs.storeNotificationGmail(ObdanexNotificationDetailGMailActivity.this, notificationEnable);
                isNotAllAllowed();

            }
        }

        // These four writes run on every call, whichever branch was taken above.
        SharedPrefs.storeNotificationGmail(ObdanexNotificationDetailGMailActivity.this, notificationEnable);
        SharedPrefs.storeNotificationCallPatternGMail(ObdanexNotificationDetailGMailActivity.this, notificationState);
        SharedPrefs.storeOtherThanGoogleAccountWillNotifyAll(this, otherThanGoogleAccountWillNotifyAllEnable);

        SharedPrefs.storeNotificationGmailFilter(ObdanexNotificationDetailGMailActivity.this, sb.toString());
    }

    @Override
    public void restoreNotificationInfo() {
        // The setters update both the fields and the widgets, so the screen matches the stored
        // values.
        setNotificationEnable(SharedPrefs.getNotificationGmail(ObdanexNotificationDetailGMailActivity.this));
        setOtherThanGoogleAccountWillNotifyAllEnable(SharedPrefs.getOtherThanGoogleAccountWillNotifyAll(this));
    }

    /**
     * Sets the two filter buttons as a pair, hides the non-Google row and the info icon, and
     * persists filtering as off. It does not save the rest of the state; callers such as
     * onRequestPermissionsResult do that.
     */
    public void setBtnFilteringDisable() {
        ImageButton btnFilteringDisable = (ImageButton) findViewById(R.id.notification_filtering_disable);
        ImageButton btnFilteringEnable = (ImageButton) findViewById(R.id.notification_filtering_enable);
        btnFilteringDisable.setActivated(true);
        btnFilteringEnable.setActivated(false);

        findViewById(R.id.ll_other_than_google_account_will_notify_all).setVisibility(View.GONE);
        findViewById(R.id.notification_filtering_info).setVisibility(View.INVISIBLE);

        SharedPrefs.storeNotificationFilterEnableGmail(ObdanexNotificationDetailGMailActivity.this, false);
    }

    @Override
    public void storeNotificationFilter() {
        // The old value comes from the preferences and the new one from the button, so a call with
        // no change returns early.
        boolean oldValue = SharedPrefs.getNotificationFilterEnableGmail(this);
        boolean newValue = btnFilteringEnable.isActivated();

        // The timestamps are reset even when the filter value has not changed.
        GmailNotification.updateLastNotificationTime();
        GmailNotification.updateAllGmailNotificationCheckTime();

        if (oldValue == newValue) {
            return;
        }

        SharedPrefs.storeNotificationFilterEnableGmail(ObdanexNotificationDetailGMailActivity.this, btnFilteringEnable.isActivated());

        // Refreshes the account list before the static check below reads the current verdict.
        isNotAllAllowed();

        if (newValue) {// if filter is changed from OFF to ON, then
            // The permission prompt appears only when filtering goes from off to on, notifications
            // are on, some account is not allowed and READ_CONTACTS is missing; request code 101
            // is used by every prompt in this class.
            if (ObdanexNotificationGmailActivity.isNotAllAllowed() && notificationEnable) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    showReqPermDialog(101, new String[]{Manifest.permission.READ_CONTACTS}, getString(R.string.info_perm_msg_contact));
                }
            }
        }
        SharedPrefs.storeNotificationFilterEnableGmail(ObdanexNotificationDetailGMailActivity.this, btnFilteringEnable.isActivated());
    }

    /**
     * Always returns false and only refreshes the account list. Checks that need a real answer
     * call the static ObdanexNotificationGmailActivity.isNotAllAllowed() instead.
     */
    public boolean isNotAllAllowed() {
        Logger.d("updateGmailAccountListAndRequestGmailPermissionForDlg");
        notificationGmailActivity.updateGmailAccountListAndRequestGmailPermissionForDlg(this);
        return false;
    }

    @Override
    public void restoreNotificationFilter() {
        // Both values are read before the UI changes, so the check below uses the stored state
        // rather than the widgets.
        boolean enableState = SharedPrefs.getNotificationGmail(this);
        boolean filterState = SharedPrefs.getNotificationFilterEnableGmail(this);

        GmailNotification.updateLastNotificationTime();
        GmailNotification.updateAllGmailNotificationCheckTime();

        // Dispatches to the override below, which also shows or hides the non-Google row and the
        // search button.
        setNotificationFilterEnable(filterState);

        GmailNotification.updateLastNotificationTime();
        GmailNotification.updateAllGmailNotificationCheckTime();

        // When notifications and filtering are both stored on and some account is not allowed, the
        // method either asks for contacts permission or rebuilds the list and alerts.
        if (enableState && filterState && ObdanexNotificationGmailActivity.isNotAllAllowed()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                showReqPermDialog(101, new String[]{Manifest.permission.READ_CONTACTS}, getString(R.string.info_perm_msg_contact));
            } else {
                initContactListView(true);
                Logger.d("showAlert");
                notificationGmailActivity.showAlert(R.string.must_have_access_to_the_gmail);
            }
        }
    }

    @Override
    public List<ContactData> getContactList() {
        // Loads every mail contact with no filter text and marks the ones whose _id is in the
        // saved comma-separated filter.
        List<ContactData> contactData = GmailNotification.getMailContactList(notificationGmailActivity.getG_Context());
        String temp = SharedPrefs.getNotificationGmailFilter(ObdanexNotificationDetailGMailActivity.this);
        // String.split drops trailing empty strings, so the trailing comma written by
        // storeNotificationInfo adds no empty id.
        String[] splitlist = temp.split(",");

        if (splitlist.length > 0) {
            for (ContactData data : contactData) {
                for (String compare : splitlist) {
                    if (data._id.equals(compare)) {
                        data.isChecked = true;
                        break;
                    }
                }
            }
        }

        // Select-all is activated only when every contact is checked; with an empty list it stays
        // activated.
        View select_all = findViewById(R.id.notification_filtering_all_select);
        select_all.setActivated(true);
        for (ContactData data : contactData) {
            if (!data.isChecked) {
                select_all.setActivated(false);
                break;
            }
        }

        // Puts checked contacts first. Collections.sort is stable, so the original order holds
        // within the checked group and within the unchecked group.
        Collections.sort(contactData, (data, t1) -> {
            if (data.isChecked && !t1.isChecked) {
                return -1;
            } else if (!data.isChecked && t1.isChecked) {
                return 1;
            } else {
                return 0;
            }
        });

        return contactData;
    }

    @Override
    public List<ContactData> getContactList(String filter) {

        // Loads only the contacts matching the filter text. Check marks are then applied in two
        // layers: saved state first, then the working selection.
        List<ContactData> contactData = GmailNotification.getMailContactList(notificationGmailActivity.getG_Context(), filter);

        // Update contact checked mark to save list
        for (ContactData data : contactData) {
            // Saved marks from mCurrentContactData decide the sort order. Contacts absent from it
            // keep the check state the loader gave them.
            for (ContactData mdata : mCurrentContactData) {
                if (data._id.equals(mdata._id)) {
                    if (mdata.isChecked) {
                        data.isChecked = true;
                    } else {
                        data.isChecked = false;
                    }
                    break;
                }
            }
        }

        // Sorted before the working selection is applied, so a contact checked but not yet saved
        // stays among the unchecked rows while still showing its check mark.
        Collections.sort(contactData, new Comparator<ContactData>() {
            @Override
            public int compare(ContactData data, ContactData mdata) {
                if (data.isChecked && !mdata.isChecked) {
                    return -1;
                } else if (!data.isChecked && mdata.isChecked) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // update check mark from temp contact data
        for (ContactData data : contactData) {
            // Applies unsaved edits last, so the marks shown always match mSelectContactData for
            // any contact it holds.
            for (ContactData mdata : mSelectContactData) {
                if (data._id.equals(mdata._id)) {
                    if (mdata.isChecked) {
                        data.isChecked = true;
                    } else {
                        data.isChecked = false;
                    }
                    break;
                }
            }
        }

        // Select-all is computed from the final marks, over the filtered rows only.
        View select_all = findViewById(R.id.notification_filtering_all_select);
        select_all.setActivated(true);
        for (ContactData data : contactData) {
            if (!data.isChecked) {
                select_all.setActivated(false);
                break;
            }
        }

        return contactData;
    }

    @Override
    protected void setNotificationFilterEnable(boolean value) {
        super.setNotificationFilterEnable(value);

        if (value) {
            // GONE collapses the non-Google row, while INVISIBLE keeps the search button's space
            // in the layout.
            findViewById(R.id.ll_other_than_google_account_will_notify_all).setVisibility(View.VISIBLE);
            notificationSearchBtn.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_other_than_google_account_will_notify_all).setVisibility(View.GONE);
            notificationSearchBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void permissionCheck() {
        // Does nothing unless Gmail filtering is stored as on. With the permission it rebuilds the
        // list and runs the first-permission intro and alert the same way
        // VerificationOfTargetAccountCompleted does.
        if (SharedPrefs.getNotificationFilterEnableGmail(ObdanexNotificationDetailGMailActivity.this)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                showReqPermDialog(101, new String[]{Manifest.permission.READ_CONTACTS}, getString(R.string.info_perm_msg_contact));
            } else {
                initContactListView(true);
                if (SharedPrefs.getNotificationGmailFirstPermission(ObdanexNotificationDetailGMailActivity.this)) {
                    firstViewGmail();
                    Logger.d("showAlert");
                    notificationGmailActivity.showAlert(R.string.must_have_access_to_the_gmail);
                    SharedPrefs.storeNotificationGmailFirstPermission(ObdanexNotificationDetailGMailActivity.this);
                }
            }
        }
    }

    protected void setOtherThanGoogleAccountWillNotifyAllEnable(boolean flag) {
        // The flag is stored whatever the API level, so storeNotificationInfo still persists it
        // even when the switch is hidden.
        otherThanGoogleAccountWillNotifyAllEnable = flag;
        WatchTextView text = findViewById(R.id.tv_other_than_google_account_will_notify_all);
        // From that level on, the label always shows the not-notify text and the switch is hidden,
        // whatever the flag.
        if (isAfterVersionN()) {
            // After Android API 24(Android N) change setting to be unable
            text.setText(getString(R.string.other_than_google_account_does_not_notify_all));
            findViewById(R.id.sw_other_than_google_account_will_notify_all).setVisibility(View.GONE);
        } else {
            // Before Android N
            if (otherThanGoogleAccountWillNotifyAllEnable) {
                text.setText(getString(R.string.other_than_google_account_will_notify_all));
            } else {
                text.setText(getString(R.string.other_than_google_account_does_not_notify_all));
            }
            // The activated state of the switch is the only visual on/off cue for the flag.
            findViewById(R.id.sw_other_than_google_account_will_notify_all).setActivated(otherThanGoogleAccountWillNotifyAllEnable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only to the shared helper, and only once it exists.
        if (notificationGmailActivity != null) {
            notificationGmailActivity.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Describes a completed VIEW action for the App Indexing API, which onStop passes when ending
     * the session.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("NotificationDetailGail Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the indexing session before disconnecting, and only when a client exists.
        if (client != null) {
            AppIndex.AppIndexApi.end(client, getIndexApiAction());
            client.disconnect();
        }
    }

    /**
     * Non-null while a request dialog is pending. It is cleared only when Yes is tapped.
     */
    private Dialog reqPermDialog = null;

    @Override
    protected void showReqPermDialog(final int requestCode, final String request[], String message) {
        // While a dialog is pending, later calls are ignored along with their message and request
        // code. The dialog cannot be cancelled and has only a Yes button, so it closes only
        // through that button, which then requests the permissions.
        if (reqPermDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(ObdanexNotificationDetailGMailActivity.this, request, requestCode);
                    // Clearing the field lets a later call show a new dialog, for example after a
                    // denial.
                    reqPermDialog = null;
                }
            });

            builder.setCancelable(false);

            reqPermDialog = builder.create();

            if (!reqPermDialog.isShowing()) {
                reqPermDialog.show();
            }
        }
    }
}
