/*
 * Abstract base screen for per-source notification settings: a list of contacts with check marks,
 * a pair of filter on/off buttons, a select-all button and a contact search bar. Subclasses supply
 * the contact lists, the permission check and the storing and restoring of settings. Each search
 * result gets a new ContactArrayAdapter, and its change listener copies each row's isChecked into
 * the matching entry of mSelectContactData by _id. The search bar exists twice: a global layout
 * listener on the root view compares the first bar's bottom edge with a recorded baseline to tell
 * when the keyboard is open. It then swaps in a second bar and list and copies the typed text
 * across. The static WatchAppApplication.SubActivityName picks per-screen tweaks, and onCreate
 * sets it to the running class's name only near its end.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.activity.BaseActivity;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.model.ContactData;
import jp.co.norvazo.cal.w770riiiver.util.Common;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.view.ContactArrayAdapter;
import jp.co.norvazo.cal.w770riiiver.view.SmartNavigationBar;

/**
 * Subclasses must implement the six abstract hooks and may override getContactList(String) to make
 * searching return results.
 */
public abstract class ObdanexNotificationDetailActivity extends BaseActivity {

    /**
     * Request codes 101, 102 and 103 for the contacts, phone-state and SMS permission requests;
     * they are kept distinct so a permission result can be matched to its request by value.
     */
    protected static final int REQUEST_CODE_PERMISSION_READ_CONTACTS = 101 ;
    protected static final int REQUEST_CODE_PERMISSION_READ_PHONE_STATE = 102 ;
    protected static final int REQUEST_CODE_PERMISSION_RECEIVE_SMS = 103 ;

    /**
     * Set only through setNotificationEnable; onCreate sets it to true as its last step.
     */
    protected boolean notificationEnable = false ;
    /**
     * Read once in onCreate to decide whether the search button starts hidden. This class never
     * assigns it, so it is still false at that check unless something sets it earlier.
     */
    protected boolean mNotificationFilterEnable ;
    protected int notificationState = 0 ;
    /**
     * Main contact list. It is looked up again each time an adapter is built, and always gets the
     * same adapter as listViewKeyboardDisp.
     */
    protected ListView listView ;
    /**
     * Second list brought to the front while the keyboard is open. Because it shares mAdapter with
     * listView, both show the same rows and check marks.
     */
    protected ListView listViewKeyboardDisp ;
    /**
     * Replaced on every search and every initContactListView call. The change listeners read this
     * field when they fire, so they always walk the newest adapter.
     */
    protected ContactArrayAdapter mAdapter ;

    /**
     * Clones of the contacts from the last full load. The adapters' change listeners update their
     * isChecked flags, so this list keeps the user's choices even for rows that the current search
     * hides.
     */
    protected List<ContactData> mSelectContactData = new ArrayList<>() ;
    /**
     * Second set of clones from the last full load. No listener in this class changes it, so it
     * keeps the check states as loaded.
     */
    protected List<ContactData> mCurrentContactData = new ArrayList<>() ;

    protected TypedArray notificationBellList ;
    protected ImageView imgBell ;
    protected ImageView imgBellHelp ;
    protected ImageView imgHelpContents ;
    protected boolean currentFilterEnable = false ;
    protected boolean cngFilterEnable = false ;
    protected ImageButton btnFilteringDisable ;
    protected ImageButton btnFilteringEnable ;
    protected String mNotificationContent ;

    /**
     * Fetched in onCreate after the search listeners are attached. This is only safe because those
     * listeners read it when they fire, not when they are set up.
     */
    protected InputMethodManager imm;
    private AlertDialog alert;

    /**
     * In-page search bar. Its bottom edge is the probe the root layout listener uses to detect the
     * keyboard.
     */
    protected FrameLayout notificationSearchLayout;
    /**
     * Overlay copy of the search bar, shown and brought to the front while the keyboard is open.
     */
    protected FrameLayout notificationSearchLayout2;
    protected ImageView notificationSearchBackImage;
    protected ImageView notificationSearchBackImage2;
    protected ImageView notificationSearchGlassImage;
    protected ImageView notificationSearchGlassImage2;
    protected ImageView notificationSearchXmarkImage;
    protected ImageView notificationSearchXmarkImage2;
    protected ImageView notificationSearchBtn;
    protected EditText notificationSearchEditText;
    protected EditText notificationSearchEditText2;

    /**
     * Search bar height in dp, turned into pixels with Common.dpToPx in helpImageListener.
     */
    private final int TEXT_FORM_HEIGHT = 44;
    /**
     * Side margin in dp. The bars' top and bottom margins use two thirds of its pixel value with
     * integer division: if dpToPx gives 33, each margin is 33*2/3 = 22 px.
     */
    private final int TEXT_FORM_MARGIN_SIDE = 11;
    /**
     * Keyboard state the layout listener last acted on. The view swap runs only when the newly
     * measured state differs from this.
     */
    private boolean wasOpend = false;
    private final Rect r = new Rect();
    /**
     * Bottom of notificationSearchLayout, captured on the first layout pass after the search
     * button is pressed. While it is 0 the open test cannot pass, because a bottom edge is not
     * below 0.
     */
    private int textformBottom = 0;
    /**
     * Set by the search button and never cleared here, so the baseline is captured only once per
     * activity instance.
     */
    private boolean isClickedSearchBtn = false;

    /**
     * Scroll snapshot: index of the first visible row, with y holding the pixel top of that row's
     * view. It is recorded whenever the keyboard opens, a search is submitted or the keyboard is
     * hidden.
     */
    int position = 0;
    int y = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent();


        // Hidden until setNotificationEnable(true) at the end of onCreate shows it again.
        findViewById(R.id.notification_filter_info).setVisibility(View.GONE);

        btnFilteringDisable = (ImageButton) findViewById(R.id.notification_filtering_disable);
        btnFilteringEnable  = (ImageButton) findViewById(R.id.notification_filtering_enable);
        // Both filter buttons first set their own activation and then call
        // setNotificationFilterEnable, which sets the same pair again and also switches the info
        // text and the search button. The new state is stored only after it has been applied.
        btnFilteringDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFilteringDisable.setActivated(true);
                btnFilteringEnable.setActivated(false);
                setNotificationFilterEnable(false);
                storeNotificationFilter();
            }
        });
        btnFilteringEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFilteringDisable.setActivated(false);
                btnFilteringEnable.setActivated(true);
                setNotificationFilterEnable(true);
                storeNotificationFilter();
            }
        });

        imgHelpContents = (ImageView)findViewById(R.id.notification_help_img);
        // Tweaks the search bars once, after the first layout. By then onCreate has finished, so
        // the listener sees this screen's name in SubActivityName.
        imgHelpContents.getViewTreeObserver().addOnGlobalLayoutListener(helpImageListener);

        listViewKeyboardDisp = (ListView) findViewById(R.id.notification_filter_list2);

        // Listens on the parent of the view with id parent. This fires on every layout pass,
        // including the one caused when the window shrinks for the keyboard.
        View activityRootView = (View) findViewById(R.id.parent).getParent();

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override

            public void onGlobalLayout() {
                // Baseline capture. For example, with the bar's bottom at 300 px on the first pass
                // after a click, textformBottom becomes 300. A later pass that measures 180 counts
                // as keyboard open, and one that measures 300 again counts as closed.
                if(isClickedSearchBtn){
                    if(textformBottom==0){
                        textformBottom = notificationSearchLayout.getBottom();
                    }
                }
                boolean isOpend;
                //キーボードが開いている場合、isOpendがtrue
                if(notificationSearchLayout.getBottom() < textformBottom) {
                    isOpend = true;
                }else{
                    isOpend = false;
                }
                // Acts only on a change of state, so the repeated layout passes while the keyboard
                // stays open do not swap the views again.
                if(isOpend != wasOpend){
                    if(isOpend){
                        // Takes the scroll snapshot from the main list before the overlay covers
                        // it.
                        position = listView.getFirstVisiblePosition();
                        // A list with no rows has no child 0, so y then keeps its previous value.
                        if(listView.getChildAt(0) != null){
                            y = listView.getChildAt(0).getTop();
                        }
                        // These screens' bar is notification_header. The closing branch and the
                        // second clear button make it visible again.
                        findViewById(R.id.notification_header).setVisibility(View.INVISIBLE);
                        findViewById(R.id.notification_app_info).setVisibility(View.INVISIBLE);
                        findViewById(R.id.notification_filter_info).setVisibility(View.INVISIBLE);
                        // Shows the overlay list and bar above the hidden page parts.
                        listViewKeyboardDisp.setVisibility(View.VISIBLE);
                        listViewKeyboardDisp.bringToFront();
                        notificationSearchLayout2.setVisibility(View.VISIBLE);
                        notificationSearchLayout2.bringToFront();
                        // Copying the text fires the second field's TextWatcher, which runs the
                        // search again and installs a new adapter on both lists.
                        notificationSearchEditText2.setText(notificationSearchEditText.getText());
                        notificationSearchEditText2.requestFocus();
                        // Puts the cursor at the end of the copied text; the length comes from the
                        // first field, which holds the same text.
                        notificationSearchEditText2.setSelection(notificationSearchEditText.getText().length());
                    }else{
                        // Keyboard closed: restores the page parts and hides the overlay. Copying
                        // the text back fires the first field's TextWatcher and rebuilds the
                        // adapter once more.
                        findViewById(R.id.notification_header).setVisibility(View.VISIBLE);
                        findViewById(R.id.notification_app_info).setVisibility(View.VISIBLE);
                        findViewById(R.id.notification_filter_info).setVisibility(View.VISIBLE);
                        listViewKeyboardDisp.setVisibility(View.INVISIBLE);
                        notificationSearchLayout2.setVisibility(View.INVISIBLE);
                        notificationSearchEditText.setText(notificationSearchEditText2.getText());
                        notificationSearchEditText.requestFocus();
                        notificationSearchEditText.setSelection(notificationSearchEditText2.getText().length());
                    }
                    wasOpend = isOpend;
                }
            }

        });

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The first field is set up only if the layout has it.
        notificationSearchEditText = (EditText)findViewById(R.id.notification_search_text);
        if (notificationSearchEditText != null) {
            notificationSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            // Handles two cases. One is an IME action with no key event whose action id is
            // IME_ACTION_DONE; the other is any ACTION_DOWN key event. Both run a search, record
            // the overlay list's scroll, hide the keyboard and consume the event. A null event
            // carrying any other action id falls through and returns false.
            notificationSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    Logger.d("検索データ" + event);
                    if (event == null) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Capture soft enters in a singleLine EditText that is the last EditText.
                            List<ContactData> contactList = getContactList(notificationSearchEditText.getText().toString());
                            // A null result leaves the current adapter and both lists as they
                            // were.
                            if (contactList != null) {
                                // 一度選択されたデータを保持し、検索後に選択が外れないようにする
                                mAdapter = new ContactArrayAdapter(ObdanexNotificationDetailActivity.this, 0, contactList);
                                mAdapter.setListener(new ContactArrayAdapter.FilterChangeListener() {
                                    @Override
                                    public void changed() {
                                        // For example, with result rows A and B and saved entries
                                        // A, B and C, unchecking B sets saved B to false and
                                        // leaves C as it was. The break stops the scan at the
                                        // first saved entry with the same _id.
                                        for (int i = 0; i < mAdapter.getCount(); i++) {
                                            ContactData contactData = mAdapter.getItem(i);
                                            for (ContactData savedContact : mSelectContactData) {
                                                if (contactData != null && contactData._id.equals(savedContact._id)) {
                                                    if (contactData.isChecked) {
                                                        savedContact.isChecked = true;
                                                    } else {
                                                        savedContact.isChecked = false;
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                });
                                listView = (ListView) findViewById(R.id.notification_filter_list);
                                // Search results never show sub text, unlike the full list, which
                                // takes the flag given to initContactListView.
                                mAdapter.useSubText = false;
                                listView.setAdapter(mAdapter);
                                // Both lists get the same adapter, so the page and overlay lists
                                // stay in step.
                                listViewKeyboardDisp.setAdapter(mAdapter);
                            }
                            // The snapshot comes from the overlay list, because that list is on
                            // screen while typing.
                            position = listViewKeyboardDisp.getFirstVisiblePosition();
                            if(listViewKeyboardDisp.getChildAt(0) != null){
                                y = listViewKeyboardDisp.getChildAt(0).getTop();
                            }
                            // Hiding the keyboard lets the bar's bottom return to the baseline, so
                            // the layout listener swaps the page views back on the next pass.
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            return true; // Indicate that we've consumed the event.
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Capture single line soft enters in any EditText.
                        List<ContactData> contactList = getContactList(notificationSearchEditText.getText().toString());
                        if (contactList != null) {
                            // 一度選択されたデータを保持し、検索後に選択が外れないようにする
                            mAdapter = new ContactArrayAdapter(ObdanexNotificationDetailActivity.this,0,contactList);
                            mAdapter.setListener(new ContactArrayAdapter.FilterChangeListener() {
                                @Override
                                public void changed() {
                                    for (int i = 0; i < mAdapter.getCount(); i++) {
                                        ContactData contactData = mAdapter.getItem(i);
                                        for (ContactData savedContact : mSelectContactData) {
                                            if (contactData != null && contactData._id.equals(savedContact._id)) {
                                                if (contactData.isChecked) {
                                                    savedContact.isChecked = true;
                                                } else {
                                                    savedContact.isChecked = false;
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            listView = (ListView) findViewById(R.id.notification_filter_list);
                            mAdapter.useSubText = false;
                            listView.setAdapter(mAdapter);
                            listViewKeyboardDisp.setAdapter(mAdapter);
                        }
                        position = listViewKeyboardDisp.getFirstVisiblePosition();
                        if(listViewKeyboardDisp.getChildAt(0) != null){
                            y = listViewKeyboardDisp.getChildAt(0).getTop();
                        }
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true; // Indicate that we've consumed the event.
                    }
                    return false; // Bubble up to an internal handler.
                }
            });
            // Runs a fresh search after every edit, including edits made by setText elsewhere in
            // this class. With the base getContactList(String), which returns null, the list stays
            // unchanged.
            notificationSearchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    List<ContactData> contactList = getContactList(s.toString());
                    if (contactList != null) {
                        // 一度選択されたデータを保持し、検索後に選択が外れないようにする
                        mAdapter = new ContactArrayAdapter(ObdanexNotificationDetailActivity.this,0,contactList);
                        mAdapter.setListener(new ContactArrayAdapter.FilterChangeListener() {
                            @Override
                            public void changed() {
                                for (int i = 0; i < mAdapter.getCount(); i++) {
                                    ContactData contactData = mAdapter.getItem(i);
                                    Logger.d("検索データ" + contactData);
                                    for (ContactData savedContact : mSelectContactData) {
                                        if (contactData != null && contactData._id.equals(savedContact._id)) {
                                            if (contactData.isChecked) {
                                                savedContact.isChecked = true;
                                            } else {
                                                savedContact.isChecked = false;
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        listView = (ListView) findViewById(R.id.notification_filter_list);
                        mAdapter.useSubText = false;
                        listView.setAdapter(mAdapter);
                        listViewKeyboardDisp.setAdapter(mAdapter);
                    }
                }
            });
            // The hardware Enter key only records the scroll and hides the keyboard. It does not
            // search, because the TextWatcher has already searched on each edit.
            notificationSearchEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // シングルラインエントリーフィールド上でリターンが押された時はキーボードを閉じる
                    if(event.getAction() == KeyEvent.ACTION_DOWN){
                        if((keyCode == KeyEvent.KEYCODE_ENTER)){
                            position = listViewKeyboardDisp.getFirstVisiblePosition();
                            if(listViewKeyboardDisp.getChildAt(0) != null){
                                y = listViewKeyboardDisp.getChildAt(0).getTop();
                            }
                            imm.hideSoftInputFromWindow(notificationSearchEditText.getWindowToken(), 0);
                            return true; // Indicate that we've consumed the event.
                        }
                    }
                    return false; // Bubble up to an internal handler.
                }
            });
        }
        notificationSearchEditText2 = (EditText)findViewById(R.id.notification_search_text2);
        // Wired the same way as the first field, but it searches with its own text. This is the
        // field that has focus while the overlay is shown.
        if (notificationSearchEditText2 != null) {
            notificationSearchEditText2.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            notificationSearchEditText2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event == null) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Capture soft enters in a singleLine EditText that is the last EditText.
                            List<ContactData> contactList = getContactList(notificationSearchEditText2.getText().toString());
                            // A null result keeps the present adapter.
                            if (contactList != null) {
                                // 一度選択されたデータを保持し、検索後に選択が外れないようにする
                                mAdapter = new ContactArrayAdapter(ObdanexNotificationDetailActivity.this, 0, contactList);
                                // Same by-_id copy with a break as the first field's DONE branch.
                                mAdapter.setListener(new ContactArrayAdapter.FilterChangeListener() {
                                    @Override
                                    public void changed() {
                                        for (int i = 0; i < mAdapter.getCount(); i++) {
                                            ContactData contactData = mAdapter.getItem(i);
                                            for (ContactData savedContact : mSelectContactData) {
                                                if (contactData != null && contactData._id.equals(savedContact._id)) {
                                                    if (contactData.isChecked) {
                                                        savedContact.isChecked = true;
                                                    } else {
                                                        savedContact.isChecked = false;
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                });
                                listView = (ListView) findViewById(R.id.notification_filter_list);
                                mAdapter.useSubText = false;
                                listView.setAdapter(mAdapter);
                                listViewKeyboardDisp.setAdapter(mAdapter);
                            }
                            // The scroll snapshot is taken whether or not a new adapter was
                            // installed.
                            position = listViewKeyboardDisp.getFirstVisiblePosition();
                            if(listViewKeyboardDisp.getChildAt(0) != null){
                                y = listViewKeyboardDisp.getChildAt(0).getTop();
                            }
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            return true; // Indicate that we've consumed the event.
                        }
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Capture single line soft enters in any EditText.
                        List<ContactData> contactList = getContactList(notificationSearchEditText2.getText().toString());
                        if (contactList != null) {
                            // 一度選択されたデータを保持し、検索後に選択が外れないようにする
                            mAdapter = new ContactArrayAdapter(ObdanexNotificationDetailActivity.this,0,contactList);
                            mAdapter.setListener(new ContactArrayAdapter.FilterChangeListener() {
                                @Override
                                public void changed() {
                                    for (int i = 0; i < mAdapter.getCount(); i++) {
                                        ContactData contactData = mAdapter.getItem(i);
                                        for (ContactData savedContact : mSelectContactData) {
                                            if (contactData != null && contactData._id.equals(savedContact._id)) {
                                                if (contactData.isChecked) {
                                                    savedContact.isChecked = true;
                                                } else {
                                                    savedContact.isChecked = false;
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            listView = (ListView) findViewById(R.id.notification_filter_list);
                            mAdapter.useSubText = false;
                            listView.setAdapter(mAdapter);
                            listViewKeyboardDisp.setAdapter(mAdapter);
                        }
                        position = listViewKeyboardDisp.getFirstVisiblePosition();
                        if(listViewKeyboardDisp.getChildAt(0) != null){
                            y = listViewKeyboardDisp.getChildAt(0).getTop();
                        }
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true; // Indicate that we've consumed the event.
                    }
                    return false; // Bubble up to an internal handler.
                }
            });
            // Rebuilds the adapter on every change to the overlay field. This includes the copy
            // made when the keyboard opens.
            notificationSearchEditText2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    List<ContactData> contactList = getContactList(s.toString());
                    if (contactList != null) {
                        // 一度選択されたデータを保持し、検索後に選択が外れないようにする
                        mAdapter = new ContactArrayAdapter(ObdanexNotificationDetailActivity.this,0,contactList);
                        mAdapter.setListener(new ContactArrayAdapter.FilterChangeListener() {
                            @Override
                            public void changed() {
                                for (int i = 0; i < mAdapter.getCount(); i++) {
                                    ContactData contactData = mAdapter.getItem(i);
                                    for (ContactData savedContact : mSelectContactData) {
                                        // This log line runs once for each pair of a result row
                                        // and a saved entry.
                                        Logger.d("検索データ" + contactData);
                                        if (contactData != null && contactData._id.equals(savedContact._id)) {
                                            if (contactData.isChecked) {
                                                savedContact.isChecked = true;
                                            } else {
                                                savedContact.isChecked = false;
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        listView = (ListView) findViewById(R.id.notification_filter_list);
                        mAdapter.useSubText = false;
                        listView.setAdapter(mAdapter);
                        listViewKeyboardDisp.setAdapter(mAdapter);
                    }
                }
            });
            // Enter on the overlay field hides the keyboard without a new search.
            notificationSearchEditText2.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // シングルラインエントリーフィールド上でリターンが押された時はキーボードを閉じる
                    if(event.getAction() == KeyEvent.ACTION_DOWN){
                        if((keyCode == KeyEvent.KEYCODE_ENTER)){
                            position = listViewKeyboardDisp.getFirstVisiblePosition();
                            if(listViewKeyboardDisp.getChildAt(0) != null){
                                y = listViewKeyboardDisp.getChildAt(0).getTop();
                            }
                            imm.hideSoftInputFromWindow(notificationSearchEditText2.getWindowToken(), 0);
                            return true; // Indicate that we've consumed the event.
                        }
                    }
                    return false; // Bubble up to an internal handler.
                }
            });
        }

        notificationSearchLayout = (FrameLayout) findViewById(R.id.notification_search_layout);
        notificationSearchBackImage = (ImageView) findViewById(R.id.notification_search_back);
        notificationSearchGlassImage = (ImageView) findViewById(R.id.notification_search_glass);
        notificationSearchXmarkImage = (ImageView) findViewById(R.id.notification_search_xmark);
        // Clearing each field fires its TextWatcher, so the adapter is rebuilt twice with
        // empty-text searches before the bar is hidden.
        notificationSearchXmarkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationSearchEditText.setText("");
                notificationSearchEditText2.setText("");
                // A Handler created with no argument posts to the looper of the thread running
                // onClick, the main thread. The bar disappears 200 ms after the tap.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        notificationSearchLayout.setVisibility(View.GONE);
                    }
                }, 200L);
            }
        });

        notificationSearchLayout2 = (FrameLayout) findViewById(R.id.notification_search_layout2);
        notificationSearchBackImage2 = (ImageView) findViewById(R.id.notification_search_back2);
        notificationSearchGlassImage2 = (ImageView) findViewById(R.id.notification_search_glass2);
        notificationSearchXmarkImage2 = (ImageView) findViewById(R.id.notification_search_xmark2);
        // Clears both fields, restores the page parts and puts focus back on the first field at
        // once. The scroll snapshot, the hiding of the keyboard and the hiding of both bars wait
        // 200 ms.
        notificationSearchXmarkImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationSearchEditText2.setText("");
                notificationSearchEditText.setText("");
                findViewById(R.id.notification_header).setVisibility(View.VISIBLE);
                RelativeLayout notificationAppInfo = (RelativeLayout) findViewById(R.id.notification_app_info);
                notificationAppInfo.setVisibility(View.VISIBLE);
                RelativeLayout notificationFilterInfo = (RelativeLayout) findViewById(R.id.notification_filter_info);
                notificationFilterInfo.setVisibility(View.VISIBLE);
                listViewKeyboardDisp.setVisibility(View.INVISIBLE);
                // Both fields are empty at this point, so this sets empty text and the cursor at
                // 0.
                notificationSearchEditText.setText(notificationSearchEditText2.getText());
                notificationSearchEditText.requestFocus();
                notificationSearchEditText.setSelection(notificationSearchEditText2.getText().length());
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The snapshot is taken from the overlay list, which was made invisible
                        // 200 ms earlier.
                        position = listViewKeyboardDisp.getFirstVisiblePosition();
                        if(listViewKeyboardDisp.getChildAt(0) != null){
                            y = listViewKeyboardDisp.getChildAt(0).getTop();
                        }
                        imm.hideSoftInputFromWindow(notificationSearchEditText2.getWindowToken(), 0);
                        notificationSearchLayout.setVisibility(View.GONE);
                        notificationSearchLayout2.setVisibility(View.GONE);
                    }
                }, 200L);
            }
        });
        notificationSearchBtn = (ImageView) findViewById(R.id.notification_search_btn);
        // Pressing this arms the baseline capture, shows the in-page bar and asks for the keyboard
        // on the overlay field. The layout pass that follows records textformBottom.
        notificationSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickedSearchBtn = true;
                notificationSearchLayout.setVisibility(View.VISIBLE);
                notificationSearchEditText2.requestFocus();
                imm.showSoftInput(notificationSearchEditText2, InputMethodManager.SHOW_FORCED);
            }
        });
        // The search button starts hidden unless the filter flag is set.
        // setNotificationFilterEnable can show it later on the SMS and phone screens.
        if(!mNotificationFilterEnable) {
            notificationSearchBtn.setVisibility(View.INVISIBLE);
        }
        // This reads SubActivityName as it stands before the assignment below, so it sees whatever
        // value was last stored there.
        if(WatchAppApplication.SubActivityName.equals(ObdanexNotificationDetailGMailActivity.class.getName()) ){
            findViewById(R.id.notification_filtering_info).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_other_than_google_account_will_notify_all).setVisibility(View.INVISIBLE);
            notificationSearchBtn.setVisibility(View.INVISIBLE);
        }

        // Restores the stored settings and builds the full contact list.
        initViews();

        // Checks made after this line see this screen's own class name unless something assigns
        // the field again. That includes helpImageListener on first layout and
        // setNotificationFilterEnable() from the filter buttons.
        WatchAppApplication.SubActivityName = getClass().getName();

        // Passing true runs permissionCheck and shows the filter info that was hidden at the start
        // of onCreate.
        setNotificationEnable(true);
    }
    /**
     * One-shot listener: it unregisters itself on its first call. On the phone, GMail and SMS
     * screens it sizes both search bars: 44 dp tall, a 22 dp square glass icon and X mark, and a
     * transparent text field inset 55 dp on each side. The two blocks test the same condition, so
     * for those screens both bars are changed together.
     */
    private ViewTreeObserver.OnGlobalLayoutListener helpImageListener =
            new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout() {
                    imgHelpContents.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if(WatchAppApplication.SubActivityName.equals(ObdanexNotificationDetailTelActivity.class.getName()) ||
                            WatchAppApplication.SubActivityName.equals(ObdanexNotificationDetailGMailActivity.class.getName()) ||
                            WatchAppApplication.SubActivityName.equals(ObdanexNotificationDetailSmsActivity.class.getName()) ){
                        // The bar's layout params must be MarginLayoutParams and its children's
                        // must be FrameLayout.LayoutParams, or these casts throw
                        // ClassCastException.
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)notificationSearchLayout.getLayoutParams();
                        layoutParams.height = Common.dpToPx(TEXT_FORM_HEIGHT,ObdanexNotificationDetailActivity.this);
                        // The top and bottom margins each get two thirds of the converted 11 dp;
                        // the side margins are 0.
                        layoutParams.setMargins(0,Common.dpToPx(TEXT_FORM_MARGIN_SIDE,ObdanexNotificationDetailActivity.this)*2/3,0,
                                Common.dpToPx(TEXT_FORM_MARGIN_SIDE,ObdanexNotificationDetailActivity.this)*2/3);
                        notificationSearchLayout.setLayoutParams(layoutParams);

                        // The variable is typed MarginLayoutParams, but from here it holds each
                        // child's FrameLayout params.
                        layoutParams = (FrameLayout.LayoutParams)notificationSearchBackImage.getLayoutParams();
                        layoutParams.height = Common.dpToPx(TEXT_FORM_HEIGHT,ObdanexNotificationDetailActivity.this);
                        layoutParams.setMargins(Common.dpToPx(TEXT_FORM_MARGIN_SIDE,ObdanexNotificationDetailActivity.this),0,
                                Common.dpToPx(TEXT_FORM_MARGIN_SIDE,ObdanexNotificationDetailActivity.this),0);
                        notificationSearchBackImage.setLayoutParams(layoutParams);

                        layoutParams = (FrameLayout.LayoutParams)notificationSearchGlassImage.getLayoutParams();
                        layoutParams.width = Common.dpToPx(22,ObdanexNotificationDetailActivity.this);
                        layoutParams.height = Common.dpToPx(22,ObdanexNotificationDetailActivity.this);
                        // The glass icon sits 22 dp in from the left and 11 dp down from the top
                        // of the bar.
                        layoutParams.setMargins(Common.dpToPx(22,ObdanexNotificationDetailActivity.this),
                                Common.dpToPx(TEXT_FORM_MARGIN_SIDE,ObdanexNotificationDetailActivity.this),0,0);
                        notificationSearchGlassImage.setLayoutParams(layoutParams);

                        // A fully transparent background lets the back image show through behind
                        // the text.
                        notificationSearchEditText.setBackgroundColor(Color.argb(0,0,0,0));
                        layoutParams = (FrameLayout.LayoutParams)notificationSearchEditText.getLayoutParams();
                        layoutParams.height = Common.dpToPx(TEXT_FORM_HEIGHT,ObdanexNotificationDetailActivity.this);
                        layoutParams.setMargins(Common.dpToPx(55,ObdanexNotificationDetailActivity.this),0,
                                Common.dpToPx(55,ObdanexNotificationDetailActivity.this),0);
                        notificationSearchEditText.setLayoutParams(layoutParams);

                        layoutParams = (FrameLayout.LayoutParams)notificationSearchXmarkImage.getLayoutParams();
                        layoutParams.width = Common.dpToPx(22,ObdanexNotificationDetailActivity.this);
                        layoutParams.height = Common.dpToPx(22,ObdanexNotificationDetailActivity.this);
                        layoutParams.setMargins(Common.dpToPx(layoutParams.leftMargin,ObdanexNotificationDetailActivity.this),
                                Common.dpToPx(TEXT_FORM_MARGIN_SIDE,ObdanexNotificationDetailActivity.this),
                                Common.dpToPx(22,ObdanexNotificationDetailActivity.this),0);
                        notificationSearchXmarkImage.setLayoutParams(layoutParams);
                    }
                    if(WatchAppApplication.SubActivityName.equals(ObdanexNotificationDetailTelActivity.class.getName()) ||
                            WatchAppApplication.SubActivityName.equals(ObdanexNotificationDetailGMailActivity.class.getName()) ||
                            WatchAppApplication.SubActivityName.equals(ObdanexNotificationDetailSmsActivity.class.getName()) ){
                        // Same sizing applied to the overlay bar and its children.
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)notificationSearchLayout2.getLayoutParams();
                        layoutParams.height = Common.dpToPx(TEXT_FORM_HEIGHT,ObdanexNotificationDetailActivity.this);
                        layoutParams.setMargins(0,Common.dpToPx(TEXT_FORM_MARGIN_SIDE,ObdanexNotificationDetailActivity.this)*2/3,0,
                                Common.dpToPx(TEXT_FORM_MARGIN_SIDE,ObdanexNotificationDetailActivity.this)*2/3);
                        notificationSearchLayout2.setLayoutParams(layoutParams);

                        layoutParams = (FrameLayout.LayoutParams)notificationSearchBackImage2.getLayoutParams();
                        layoutParams.height = Common.dpToPx(TEXT_FORM_HEIGHT,ObdanexNotificationDetailActivity.this);
                        layoutParams.setMargins(Common.dpToPx(TEXT_FORM_MARGIN_SIDE,ObdanexNotificationDetailActivity.this),0,
                                Common.dpToPx(TEXT_FORM_MARGIN_SIDE,ObdanexNotificationDetailActivity.this),0);
                        notificationSearchBackImage2.setLayoutParams(layoutParams);

                        layoutParams = (FrameLayout.LayoutParams)notificationSearchGlassImage2.getLayoutParams();
                        layoutParams.width = Common.dpToPx(22,ObdanexNotificationDetailActivity.this);
                        layoutParams.height = Common.dpToPx(22,ObdanexNotificationDetailActivity.this);
                        layoutParams.setMargins(Common.dpToPx(22,ObdanexNotificationDetailActivity.this),
                                Common.dpToPx(TEXT_FORM_MARGIN_SIDE,ObdanexNotificationDetailActivity.this),0,0);
                        notificationSearchGlassImage2.setLayoutParams(layoutParams);

                        notificationSearchEditText2.setBackgroundColor(Color.argb(0,0,0,0));
                        layoutParams = (FrameLayout.LayoutParams)notificationSearchEditText2.getLayoutParams();
                        layoutParams.height = Common.dpToPx(TEXT_FORM_HEIGHT,ObdanexNotificationDetailActivity.this);
                        layoutParams.setMargins(Common.dpToPx(55,ObdanexNotificationDetailActivity.this),0,
                                Common.dpToPx(55,ObdanexNotificationDetailActivity.this),0);
                        notificationSearchEditText2.setLayoutParams(layoutParams);

                        layoutParams = (FrameLayout.LayoutParams)notificationSearchXmarkImage2.getLayoutParams();
                        layoutParams.width = Common.dpToPx(22,ObdanexNotificationDetailActivity.this);
                        layoutParams.height = Common.dpToPx(22,ObdanexNotificationDetailActivity.this);
                        layoutParams.setMargins(Common.dpToPx(layoutParams.leftMargin,ObdanexNotificationDetailActivity.this),
                                Common.dpToPx(TEXT_FORM_MARGIN_SIDE,ObdanexNotificationDetailActivity.this),
                                Common.dpToPx(22,ObdanexNotificationDetailActivity.this),0);
                        notificationSearchXmarkImage2.setLayoutParams(layoutParams);
                    }
                }
            };

    @Override
    protected void onResume() {
        super.onResume();
        // キャラクタリスティックライトリスナーを追加
        BleGattClientCentral.getInstance(this).setCharacteristicWriteListener(new BleGattClientCentral.CharacteristicWriteListener() {
            @Override
            public void onWriteSuccess(int status) {
                // Only a status of 8 is handled. checkMustVersion then runs only if the client's
                // connection-sequence flag is set and the app is in the foreground. The other
                // three callbacks do nothing.
                if(status == 8){
                    boolean flg = BleGattClientCentral.getInstance(ObdanexNotificationDetailActivity.this).getConnectionSequenceFlag();
                    if(flg){
                        if(WatchAppApplication.getApp().isForeground(ObdanexNotificationDetailActivity.this) == true){
                            checkMustVersion();
                        }
                    }
                }

            }

            @Override
            public void onWriteSuccess() {

            }

            @Override
            public void onWriteFailed(int status) {

            }

            @Override
            public void onWriteFailed() {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        //選択された通知アプリなど情報の保持
        if (mAdapter != null) {
            storeNotificationInfo();
        }

        if (notificationSearchEditText != null && notificationSearchEditText.isShown()) {
            imm.hideSoftInputFromWindow(notificationSearchEditText.getWindowToken(), 0);
        }

        if (notificationSearchEditText2 != null && notificationSearchEditText2.isShown()) {
            imm.hideSoftInputFromWindow(notificationSearchEditText2.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passing true runs the subclass permission check. The filter info is shown for both true and
     * false.
     */
    protected void setNotificationEnable(boolean notificationEnable) {

        this.notificationEnable = notificationEnable ;

        if( notificationEnable == true ) {
            permissionCheck();
        }
        findViewById(R.id.notification_filter_info).setVisibility(View.VISIBLE);

    }

    /**
     * The parameter controls filtering, not notifications. Only the SMS and phone screens, as
     * named in SubActivityName, show or hide the search button here; the other screens leave it as
     * it is.
     */
    protected void setNotificationFilterEnable(boolean notificationEnable) {

        if( notificationEnable == true ) {
            btnFilteringDisable.setActivated(false);
            btnFilteringEnable.setActivated(true);
            findViewById(R.id.notification_filtering_info).setVisibility(View.VISIBLE);
            if(WatchAppApplication.SubActivityName.equals(ObdanexNotificationDetailSmsActivity.class.getName())||
                    WatchAppApplication.SubActivityName.equals(ObdanexNotificationDetailTelActivity.class.getName())){
                notificationSearchBtn.setVisibility(View.VISIBLE);
            }
        }
        else {
            btnFilteringDisable.setActivated(true);
            btnFilteringEnable.setActivated(false);
            findViewById(R.id.notification_filtering_info).setVisibility(View.INVISIBLE);
            if(WatchAppApplication.SubActivityName.equals(ObdanexNotificationDetailSmsActivity.class.getName())||
                    WatchAppApplication.SubActivityName.equals(ObdanexNotificationDetailTelActivity.class.getName())){
                notificationSearchBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void showHelp() {
        super.showHelp();
    }

    @Override
    protected void hideHelp() {
        super.hideHelp();
    }

    /**
     * Both restores run before the list is built, and the select-all handler is attached before
     * initContactListView sets mAdapter. The handler checks mAdapter when clicked, so a click
     * before any list exists does nothing.
     */
    private void initViews() {

        restoreNotificationFilter();

        restoreNotificationInfo();

        findViewById(R.id.notification_filtering_all_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAdapter!=null){
                    // Flips the button's own activated state and then selects or clears every row
                    // to match.
                    v.setActivated(!v.isActivated());
                    if(v.isActivated()) {
                        mAdapter.allSelect();
                    }
                    else {
                        mAdapter.allClear();
                    }
                }
            }
        });

        initContactListView();
    }

    /**
     * The full list is built without sub text by default.
     */
    protected void initContactListView() {
        initContactListView(false);
    }

    /**
     * Loads the full list from the subclass. A null result leaves the adapter, both lists and the
     * two saved lists untouched.
     */
    protected void initContactListView(boolean useSubText) {

        List<ContactData> contactList = getContactList();

        if( contactList != null ) {

            mAdapter = new ContactArrayAdapter(this, 0, contactList);
            // Full-list listener that copies each row's check mark into the first saved entry with
            // the same _id.
            mAdapter.setListener(new ContactArrayAdapter.FilterChangeListener() {
                @Override
                public void changed() {
                    for(int i = 0; i < mAdapter.getCount(); i++) {
                        ContactData contactData = mAdapter.getItem(i);
                        for (ContactData savedContact: mSelectContactData) {
                            if (contactData != null && contactData._id.equals(savedContact._id)) {
                                if (contactData.isChecked) {
                                    savedContact.isChecked = true;
                                } else {
                                    savedContact.isChecked = false;
                                }
                                break;
                            }
                        }
                    }
                }
            });

            listView = (ListView) findViewById(R.id.notification_filter_list);
            // Only the full list honours the caller's sub-text flag.
            mAdapter.useSubText = useSubText;
            listView.setAdapter(mAdapter);
            listViewKeyboardDisp.setAdapter(mAdapter);

            // Copies the rows out through the adapter so that the clones below are taken in
            // display order.
            List<ContactData> savedContactData = new ArrayList<>();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                savedContactData.add(mAdapter.getItem(i));
            }

            // Each item is cloned separately into mCurrentContactData and mSelectContactData, so
            // the two lists and the adapter hold different objects. Both lists are refilled on
            // every load.
            mCurrentContactData.clear();
            // An empty list clears both saved lists and leaves them empty. For example, 3 loaded
            // contacts give 3 clones in each list, so 6 new objects in all, while the adapter
            // keeps the originals.
            mSelectContactData.clear();
            if (savedContactData.size() != 0) {
                for (ContactData contact: savedContactData) {
                    mCurrentContactData.add((ContactData) contact.clone());
                    mSelectContactData.add((ContactData) contact.clone());
                }
            }
        }
    }

    /**
     * Sets up defaults for first use: notifications on, filter off, every row checked, and both
     * settings stored. It needs mAdapter to be non-null, which means initContactListView must have
     * built a list.
     */
    protected void firstView(){
        setNotificationEnable(true);
        setNotificationFilterEnable(false);
        mAdapter.allSelect(); //すべての項目にチェックを付ける
        findViewById(R.id.notification_filtering_all_select).setActivated(true); //すべての項目にチェックを付ける(ボタンの色)
        storeNotificationFilter();
        storeNotificationInfo();
    }

    /**
     * Like firstView, but it turns filtering on and does not call setNotificationEnable, so
     * permissionCheck is not run from here.
     */
    protected void firstViewSms(){
        setNotificationFilterEnable(true);
        mAdapter.allSelect(); //すべての項目にチェックを付ける
        findViewById(R.id.notification_filtering_all_select).setActivated(true); //すべての項目にチェックを付ける(ボタンの色)
        storeNotificationFilter();
        storeNotificationInfo();
    }

    /**
     * Same steps as firstViewSms.
     */
    protected void firstViewGmail(){
        setNotificationFilterEnable(true);
        mAdapter.allSelect(); //すべての項目にチェックを付ける
        findViewById(R.id.notification_filtering_all_select).setActivated(true); //すべての項目にチェックを付ける(ボタンの色)
        storeNotificationFilter();
        storeNotificationInfo();
    }

    /**
     * Called from setNotificationEnable whenever it is given true, including at the end of
     * onCreate.
     */
    public abstract void permissionCheck();

    /**
     * Called from initViews before restoreNotificationInfo and before the list is built.
     */
    public abstract void restoreNotificationFilter();

    public abstract void restoreNotificationInfo();

    /**
     * Called after each filter button press and from the firstView methods.
     */
    public abstract void storeNotificationFilter();

    /**
     * Called from onPause when an adapter exists and from the firstView methods.
     */
    public abstract void storeNotificationInfo();

    /**
     * Full contact list for the screen. A null result means no adapter is built.
     */
    public abstract List<ContactData> getContactList();

    /**
     * Returns null, so search edits leave the lists unchanged unless a subclass overrides this.
     */
    protected List<ContactData> getContactList(String search) {
        return null;
    }

    /**
     * Returns true unconditionally.
     */
    public boolean isAfterVersionN(){
        return true;
    }
}
