/*
 * Manages the SMS notification settings: whether notifications are on, a call pattern, and an
 * optional contact filter. The filter is saved in SharedPrefs as a comma-separated list of contact
 * IDs. The methods here override hooks of the parent detail activity, adding SMS-specific storage,
 * contact queries and permission prompts. Permissions are requested one at a time through a
 * confirmation dialog: RECEIVE_SMS first, and READ_CONTACTS only when the filter is enabled. The
 * permissionChecked flag is set after a denial and cleared on a grant or when the filter is
 * switched on, and it stops repeated prompts.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.model.ContactData;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * SMS通知設定画面アクティビティ
 */
public class ObdanexNotificationDetailSmsActivity extends ObdanexNotificationDetailActivity {

    /* 戻るボタン */
    private ImageButton obdanex_header_back;
    /* 戻るボタンの横幅 */
    private int headerBackWidth = 0;
    /* 戻るボタンの縦幅 */
    private int headerBackHeight = 0;
    /* 権限要求チェックするか */
    private boolean permissionChecked;
    /* 権限要求ダイアログ */
    private Dialog reqPermDialog = null;

    /**
     * 作成時のメソッド.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 権限要求チェック
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The contact filter cannot work without contacts access, so its saved flag is turned
            // off at every creation where the permission is missing.
            SharedPrefs.storeNotificationFilterEnableSms(this, false);
        }
        // Each new screen starts with prompts allowed; permissionCheck shows a dialog only while
        // this flag is false.
        permissionChecked = false;

        // activity_obdanex_notification_detail.xmlレイアウトファイルを読み込んで画面を構築する
        setContentView(R.layout.activity_obdanex_notification_detail);

        // 戻るボタンのイベント
        obdanex_header_back = findViewById(R.id.obdanex_header_back);
        // Gives press feedback by hand. ACTION_DOWN records the button size and shows the pressed
        // image. ACTION_UP closes the screen only when the finger is released strictly inside
        // 0..width and 0..height. Any other release, or a cancel, restores the normal image.
        obdanex_header_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        headerBackWidth = obdanex_header_back.getWidth();
                        headerBackHeight = obdanex_header_back.getHeight();
                        obdanex_header_back.setImageResource(R.mipmap.navigation_white_back_on_btn);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: on a 96x96 button, a release at (50, 40) closes the screen,
                        // while a release at (120, 40) means the finger slid off, so the image
                        // resets instead. If no ACTION_DOWN was seen, both sizes are still 0 and
                        // nothing closes.
                        if (event.getX() > 0 && event.getX() < headerBackWidth && event.getY() > 0 && event.getY() < headerBackHeight) {
                            ObdanexNotificationDetailSmsActivity.this.finish();
                            overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator);
                        } else {
                            obdanex_header_back.setImageResource(R.mipmap.navigation_white_back_off_btn);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        obdanex_header_back.setImageResource(R.mipmap.navigation_white_back_off_btn);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs after this listener.
                return false;
            }
        });

        // アプリ名のテキストを修正
        WatchTextView notification_app_name = findViewById(R.id.notification_app_name);
        // The detail layout is reused, and only its app-name label is changed to the SMS text.
        notification_app_name.setText(R.string.notification_sms);

        // This is called last, so the layout, the back-button listener and the relabelled name
        // already exist when the parent's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    /**
     * 開始時に呼ばれるメソッド
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 権限要求チェック
        permissionCheck();

        // Records this screen as the current sub-activity in an application-wide static field each
        // time it resumes.
        WatchAppApplication.SubActivityName = ObdanexNotificationDetailSmsActivity.class.getName();
    }

    /**
     * 終了時に呼ばれるメソッド
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 戻るボタン押下時に呼ばれるメソッド.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The close animation pair is applied right after super.onBackPressed, so it replaces the
        // transition that call starts.
        overridePendingTransition(R.anim.activity_obdanex_close_enter_animator, R.anim.activity_obdanex_close_exit_animator);
    }

    /**
     * 権限要求結果の処理
     *
     * @param requestCode  要求コード
     * @param permissions  要求したパーミッションのリスト
     * @param grantResults 許可結果のリスト
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Tracks whether any permission in this result was refused. The request code is not
        // checked, so only the permission name decides the handling.
        boolean denied = false;
        for (int i = 0; i < permissions.length; i++) {
            switch (permissions[i]) {
                case Manifest.permission.RECEIVE_SMS:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // 許可された場合は再描画する
                        initContactListView();
                        if (SharedPrefs.getNotificationSmsFirstPermission(this)) {
                            firstViewSms();
                            SharedPrefs.storeNotificationSmsFirstPermission(this);
                        }
                    } else {
                        // Refusing RECEIVE_SMS switches SMS notifications off.
                        setNotificationEnable(false);
                        denied = true;
                    }
                    break;
                case Manifest.permission.READ_CONTACTS:
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // 許可された場合は再描画する
                        initContactListView();
                        if (SharedPrefs.getNotificationSmsFirstPermission(this)) {
                            firstViewSms();
                            SharedPrefs.storeNotificationSmsFirstPermission(this);
                        }
                    } else {
                        // Refusing READ_CONTACTS turns the filter off and saves that state through
                        // storeNotificationFilter.
                        setNotificationFilterEnable(false);
                        storeNotificationFilter();
                        denied = true;
                    }
                    break;
                default:
                    break;

            }
        }
        // After a denial, permissionCheck stays silent until the flag is reset. When everything is
        // granted, the flag is false again, so the next check can ask for READ_CONTACTS once
        // RECEIVE_SMS has been given.
        permissionChecked = denied;
    }

    /**
     * 親の通知情報を保存
     */
    @Override
    public void storeNotificationInfo() {

        // Stays empty when mSelectContactData is null; an empty filter string is then saved, which
        // clears every stored selection.
        StringBuilder sb = new StringBuilder();
        if (mSelectContactData != null) {

            // コンタクトリストにチェックの状態を書き込み
            for (ContactData select : mSelectContactData) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    ContactData data = mAdapter.getItem(i);
                    if (data != null && select._id.equals(data._id)) {
                        if (data.isChecked) {
                            select.isChecked = true;
                        } else {
                            select.isChecked = false;
                        }
                        break;
                    }
                }
            }

            // 選択状態のリストを作成
            for (ContactData data : mSelectContactData) {
                if (data.isChecked) {
                    sb.append(data._id);
                    sb.append(",");
                }
            }

            // 選択リストにチェックの状態を書き込み（全コンタクト反映用）
            for (ContactData data : mCurrentContactData) {
                for (ContactData select : mSelectContactData) {
                    if (data._id.equals(select._id)) {
                        if (select.isChecked) {
                            data.isChecked = true;
                            break;
                        } else {
                            data.isChecked = false;
                            break;
                        }
                    }
                }
            }
        }

        // All three values are written on every call, even when there is no selection list.
        SharedPrefs.storeNotificationSms(this, notificationEnable);
        SharedPrefs.storeNotificationSmsFilter(this, sb.toString());
        SharedPrefs.storeNotificationCallPatternSms(this, notificationState);
    }

    /**
     * 親の通知情報を復元
     */
    @Override
    public void restoreNotificationInfo() {

        // 権限要求チェック
        permissionCheck();

        // permissionCheck forces notificationEnable to true, so the stored value is applied after
        // it and overwrites that.
        setNotificationEnable(SharedPrefs.getNotificationSms(this));
    }

    /**
     * 親のコンタクト通知フィルタ情報を保存
     */
    @Override
    public void storeNotificationFilter() {


        // Saves the button's activated state as the SMS filter flag.
        SharedPrefs.storeNotificationFilterEnableSms(this, btnFilteringEnable.isActivated());

        // Turning the filter on clears permissionChecked, so a READ_CONTACTS prompt can appear
        // even after an earlier denial.
        if (btnFilteringEnable.isActivated()) {
            // 権限要求チェック
            permissionChecked = false;
            permissionCheck();
        }
    }

    /**
     * 親のコンタクト通知フィルタ情報を復元
     */
    @Override
    public void restoreNotificationFilter() {
        // Also marks this screen as the current sub-activity, as onResume does.
        WatchAppApplication.SubActivityName = ObdanexNotificationDetailSmsActivity.class.getName();
        setNotificationFilterEnable(SharedPrefs.getNotificationFilterEnableSms(this));
    }

    /**
     * 子のコンタクトリスト取得
     */
    @Override
    public List<ContactData> getContactList() {

        // コンテキストを経由してContentResolverをゲット
        List<ContactData> contactList = new ArrayList<>();
        // connect to the contacts data store
        ContentResolver resolver = getContentResolver();
        Cursor cursor = null;
        try {
            // Asks only for contacts that have a phone number, in the provider's primary sort-key
            // order.
            cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME
                    },
                    ContactsContract.Contacts.HAS_PHONE_NUMBER + "=?",
                    new String[]{"1"},
                    ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC"
            );
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactData item = new ContactData();
                    item._id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)); //コンタクトID
                    item.displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); //コンタクト名
                    contactList.add(item);
                }
            }
        } catch (Exception e) {
        } finally {
            // Errors in the query or in reading rows are discarded by the empty catch, leaving the
            // list empty or partial. The cursor is closed in every case.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // 隅々からチェックされているもの（選択されているもの）を判定（個別チェック状態）
        String[] filterList = SharedPrefs.getNotificationSmsFilter(this).split(",");
        // split always yields at least one element (an empty stored string gives [""]), so this
        // test always passes. An empty piece simply matches no provider ID.
        if (filterList.length > 0) {
            for (ContactData contact : contactList) {
                for (String _id : filterList) {
                    if (contact._id.equals(_id)) {
                        contact.isChecked = true;
                        break;
                    }
                }
            }
        }

        // 全選択チェックの色を変える
        View btnAllSelect = findViewById(R.id.notification_filtering_all_select);
        // The all-select button is activated only when every contact is checked; with an empty
        // list it stays activated.
        btnAllSelect.setActivated(true);
        for (ContactData select : contactList) {
            if (!select.isChecked) {
                btnAllSelect.setActivated(false);
                break;
            }
        }

        // ソートを行う（チェックしているものが上へ）
        ArrayList<ContactData> list = new ArrayList<>(contactList);
        // Collections.sort is stable, so checked contacts move to the top while each group keeps
        // sort-key order. For example, A, B(checked), C, D(checked) becomes B, D, A, C.
        Collections.sort(list, (a, b) -> {
            if (a.isChecked && !b.isChecked) {
                return -1;
            }
            if (!a.isChecked && b.isChecked) {
                return 1;
            }
            return 0;
        });
        contactList = list;

        return contactList;
    }

    /**
     * 子のコンタクトリスト取得(フィルタ用)
     */
    @Override
    public List<ContactData> getContactList(String filter) {

        // コンテキストを経由してContentResolverをゲット
        List<ContactData> contactList = new ArrayList<>();
        // connect to the contacts data store
        ContentResolver resolver = getContentResolver();
        Cursor cursor = null;
        try {
            // Queries the Data table, which holds one row per data item, so one contact can appear
            // on several rows. DATA7 and DATA9 are read as extra text to match the filter against.
            cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{
                            ContactsContract.Data.CONTACT_ID,
                            ContactsContract.Data.DISPLAY_NAME,
                            ContactsContract.Data.DATA7,
                            ContactsContract.Data.DATA9,
                    },
                    ContactsContract.Data.HAS_PHONE_NUMBER + "=?",
                    new String[]{"1"},
                    ContactsContract.Data.SORT_KEY_PRIMARY + " ASC"
            );
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactData item = new ContactData();
                    item._id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)); //コンタクトID
                    item.displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)); //コンタクト名
                    String data7 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA7));
                    String data9 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA9));
                    boolean match = false;
                    // A null or empty filter matches every row. Otherwise a case-sensitive
                    // substring test on the name, then DATA7, then DATA9 decides.
                    if (filter != null && !filter.isEmpty()) {
                        if (item.displayName.indexOf(filter) != -1) {
                            match = true;
                        } else if (data7 != null && data7.indexOf(filter) != -1) {
                            match = true;
                        } else if (data9 != null && data9.indexOf(filter) != -1) {
                            match = true;
                        }
                    } else {
                        match = true;
                    }

                    if (match) {
                        // Keeps only the first matching row for each contact ID, giving one entry
                        // per contact. The linear scan makes this quadratic in the number of
                        // matches.
                        boolean isAddList = true;
                        for (ContactData contact : contactList) {
                            if (contact._id.equals(item._id)) {
                                isAddList = false;
                                break;
                            }
                        }
                        if (isAddList) {
                            contactList.add(item);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // 隅々からチェックされているもの（選択されているもの）を判定（全体チェック状態）
        for (ContactData contact : contactList) {
            for (ContactData select : mCurrentContactData) {
                if (contact._id.equals(select._id)) {
                    if (select.isChecked) {
                        contact.isChecked = true;
                        break;
                    } else {
                        contact.isChecked = false;
                        break;
                    }
                }
            }
        }

        // ソートを行う（チェックしているものが上へ）
        ArrayList<ContactData> list = new ArrayList<>(contactList);
        // Ordering uses the mCurrentContactData states. The pass below can change flags but never
        // reorders the list.
        Collections.sort(list, (a, b) -> {
            if (a.isChecked && !b.isChecked) {
                return -1;
            }
            if (!a.isChecked && b.isChecked) {
                return 1;
            }
            return 0;
        });
        contactList = list;

        // 子のコンテンツにチェック反映
        for (ContactData contact : contactList) {
            // For contacts it holds, mSelectContactData overrides the flags, so the selection
            // list's states win over the whole-list states.
            for (ContactData select : mSelectContactData) {
                if (contact._id.equals(select._id)) {
                    if (select.isChecked) {
                        contact.isChecked = true;
                        break;
                    } else {
                        contact.isChecked = false;
                        break;
                    }
                }
            }
        }

        // 全選択チェックの色を変える
        View btnAllSelect = findViewById(R.id.notification_filtering_all_select);
        // Same all-select rule as in getContactList(): the button is activated only if every
        // listed contact is checked.
        btnAllSelect.setActivated(true);
        for (ContactData select : contactList) {
            if (!select.isChecked) {
                btnAllSelect.setActivated(false);
                break;
            }
        }

        return contactList;
    }

    /**
     * 権限要求チェック
     */
    @Override
    public void permissionCheck() {

        // notificationEnable is forced to true on every call, so the following test always passes,
        // and prompting depends only on permissionChecked.
        notificationEnable = true;

        // まだ要求チェックされていない場合のみ
        if (notificationEnable) {
            if (!permissionChecked) {
                List<String> request = new ArrayList<>();
                // At most one dialog is shown per call. RECEIVE_SMS is asked first, and
                // READ_CONTACTS only when SMS is already granted and the saved filter flag is on.
                // Both use request code 101.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                    showReqPermDialog(101, new String[]{Manifest.permission.RECEIVE_SMS}, getString(R.string.info_perm_msg_sms));
                } else if (SharedPrefs.getNotificationFilterEnableSms(this)) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        showReqPermDialog(101, new String[]{Manifest.permission.READ_CONTACTS}, getString(R.string.info_perm_msg_contact));
                    }
                }
            }
        }
    }

    /**
     * 権限要求ダイアログ表示.
     *
     * @param requestCode 要求コード
     * @param request     要求パーミッション・リスト
     * @param message     メッセージ
     */
    @Override
    protected void showReqPermDialog(final int requestCode, final String[] request, String message) {

        // Only one dialog exists at a time. While one is pending, further calls are ignored, even
        // if they carry a different permission or message.
        if (reqPermDialog == null) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setMessage(message);
            dlg.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Yes is the only button and the dialog cannot be cancelled, so the system
                    // permission request always follows. Clearing the field afterwards lets later
                    // checks build and show a new dialog.
                    ActivityCompat.requestPermissions(ObdanexNotificationDetailSmsActivity.this, request, requestCode);
                    reqPermDialog = null;
                }
            });
            dlg.setCancelable(false);
            reqPermDialog = dlg.create();
            if (!reqPermDialog.isShowing()) {
                reqPermDialog.show();
            }
        }
    }

}
