/*
 * Drives the phone-call page of the notification settings, building on the inherited detail
 * activity: it wires the back button before passing layout setup to the parent's onCreate, and on
 * every resume it shows the first-time explanation and runs the permission check. The permission
 * check asks for one permission per call, in this order: phone state, then call log, then contacts
 * when contact filtering is enabled. The grant results switch notification or filtering off, or
 * load the contact list. Contact selections move between the inherited adapter, mSelectContactData
 * and mCurrentContactData. They are saved to SharedPrefs as a comma-separated string of contact
 * ids, which getContactList reads back to pre-check items.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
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

/** Obdanex 電話 通知設定画面.
 *
 * 電話 通知設定画面
 *
 */
public class ObdanexNotificationDetailTelActivity extends ObdanexNotificationDetailActivity {

    /**
     * バックボタン サイズ.
     */
    private int buttonWidth = 0;
    /**
     * Filled on touch-down so the touch-up position can be tested against the button's own bounds.
     */
    private int buttonHeight = 0;

    /**
     * バックボタン.
     */
    private ImageButton obdanex_header_back;

    // 権限ダイアログ
    private Dialog reqPermDialog = null;
    // 権限チェックフラグ
    private boolean permissionChecked;

    /** アクティビティ生成.
     *
     * @param savedInstanceState saved instance state
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 権限を持っているかチェックし、権限が無い場合は
        //（通知設定）電話のフィルタリング仕様無効設定に更新
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Runs before anything reads the filtering flag, so a stored enabled value cannot
            // outlast a missing contacts permission.
            SharedPrefs.storeNotificationFilterEnableTel(this, false);
        }

        // 権限チェックフラグ初期化
        permissionChecked = false;

        // Content View設定
        setContentView(R.layout.activity_obdanex_notification_detail);

        // バックボタン
        obdanex_header_back = findViewById(R.id.obdanex_header_back);
        // Shows the pressed image on touch-down and closes the screen only when the finger is
        // lifted inside the button; returning false lets the button's own touch handling still
        // run.
        obdanex_header_back.setOnTouchListener(new ImageButton.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        buttonWidth = obdanex_header_back.getWidth();
                        buttonHeight = obdanex_header_back.getHeight();
                        obdanex_header_back.setImageResource(R.mipmap.navigation_white_back_on_btn);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Event coordinates are relative to the button. For example, with a 96x96
                        // button, lifting at (50, 120) is below it, so the image is reset and the
                        // screen stays open.
                        if (0 < event.getX() && event.getX() < buttonWidth && 0 < event.getY() && event.getY() < buttonHeight)
                        {
                            // バックボタン反応処理
                            ObdanexNotificationDetailTelActivity.this.finish();
                            // アニメーション付きで次の画面へ移動します
                            overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator);
                        }else{
                            obdanex_header_back.setImageResource(R.mipmap.navigation_white_back_off_btn);
                        }
                        break;
                    // A cancelled gesture, such as one taken over by a parent view, only restores
                    // the unpressed image.
                    case MotionEvent.ACTION_CANCEL:
                        obdanex_header_back.setImageResource(R.mipmap.navigation_white_back_off_btn);
                        break;
                }
                return false;
            }
        });

        // 親クラスの設定を読み込む
        super.onCreate(savedInstanceState);

        // タイトル設定
        WatchTextView txvManualTitle = (WatchTextView) findViewById(R.id.notification_app_name);
        txvManualTitle.setText(R.string.notification_tel);

    }

    /**
     * Resume Activity.
     */
    @Override
    protected void onResume() {
        // Stores the class name in a shared static so the application can tell which sub-screen is
        // showing. The first-time text depends on a flag that onPause sets.
        super.onResume();

        // 表示アクティビティ名を設定
        WatchAppApplication.SubActivityName = ObdanexNotificationDetailTelActivity.class.getName();

        // お仕様表示
        if (SharedPrefs.getNotificationTelFirst(this)) {

            // 画面選択時にお仕様文を表示(初回のみ)
            firstView();

        }

        // 権限チェック
        permissionCheck();
    }

    /**
     * Pause Activity.
     */
    @Override
    protected void onPause() {
        // onResume checks this flag, so the first-time explanation appears only on resumes before
        // the first pause.
        super.onPause();

        // 通知設定（電話）（スマホ設定（画面ON-OFF））表示済み保存
        SharedPrefs.storeNotificationTelFirst(this);
    }

    /**
     * The close animation is set after super.onBackPressed, so it applies to the finish that call
     * starts.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // アニメーション付きで次の画面へ移動します
        overridePendingTransition(R.anim.activity_obdanex_close_enter_animator, R.anim.activity_obdanex_close_exit_animator);
    }

    /** アクティビティ破棄.
     *
     * @see Activity#onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** パーミッション取得.
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grant results
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // 権限ごとに分岐
        for (int i = 0; i < permissions.length; i++) {
            // Each grantResults[i] belongs to permissions[i]. Permissions other than the two cases
            // below, such as READ_CALL_LOG, get no handling. After the loop, permissionChecked is
            // cleared so a later permissionCheck may ask for contacts again.
            switch (permissions[i]) {
                // 電話
                case Manifest.permission.READ_PHONE_STATE:
                    // A denied phone-state request turns phone notification off and saves it at
                    // once, so a refused request stays recorded.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // 権限がない場合、（通知設定）電話の設定無効
                        setNotificationEnable(false);
                        // 変更を記憶(キャンセルも通知内容が無効化したため記憶させる)
                        storeNotificationInfo();
                    }
                    break;
                // 連絡先
                case Manifest.permission.READ_CONTACTS:
                    // On a contacts grant the list is loaded. Only on the first grant, while the
                    // first-permission flag is still set, are all items selected and saved.
                    // Storing the flag afterwards keeps later grants from overwriting the user's
                    // choices.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // 連絡先の取得
                        initContactListView();

                        // (通知フィルタリング)初回表示時、電話の権限を
                        //許可した場合（全て許可の設定）
                        if (SharedPrefs.getNotificationTelFirstPermission(this)) {
                            // ライストボタン選択
                            if(mAdapter != null) {
                                // Guarded because storeNotificationTelFilter walks mAdapter; with
                                // no adapter, nothing is selected or saved, but the first-grant
                                // flag is still stored.
                                mAdapter.allSelect();
                                // 「全て選択」ボタンON
                                findViewById(R.id.notification_filtering_all_select).setActivated(true);
                                // 変更を記憶
                                storeNotificationTelFilter();
                            }
                            // 連絡先の権限許可済み保存
                            SharedPrefs.storeNotificationTelFirstPermission(this);
                        }
                    } else {
                        // 権限がない場合、（通知設定）電話のフィルタリング設定無効
                        setNotificationFilterEnable(false);
                        // 変更を記憶(キャンセルも通知内容が無効化したため記憶させる)
                        storeNotificationFilter();
                    }
                    break;
            }
        }

        // 権限チェックフラグOFF
        permissionChecked = false;
    }

    /** 設定保存.
     */
    @Override
    public void storeNotificationInfo() {
        // Uses three passes. First, check states are copied from adapter items into
        // mSelectContactData by matching _id. Next, checked ids are joined with a trailing comma;
        // for example, ids 3 and 7 give "3,7,". Last, those states are copied into
        // mCurrentContactData. When mSelectContactData is null, the saved filter holds no ids.
        StringBuilder _id = new StringBuilder();

        if(mSelectContactData != null) {
            // チェック状態を再設定([選択中]項目をもとにチェック)
            for (ContactData data : mSelectContactData) {
                // An item with no adapter entry of the same _id keeps its previous isChecked
                // value.
                for (int j = 0; j < mAdapter.getCount(); j++) {
                    ContactData adapterData = mAdapter.getItem(j);
                    if(adapterData != null && data._id.equals(adapterData._id)) {
                        if (adapterData.isChecked) {
                            // ONに更新
                            data.isChecked = true;
                        } else {
                            // OFFに更新
                            data.isChecked = false;
                        }
                        break;
                    }
                }
            }
            // チェック状態を再設定(list data._idをもとにチェック)
            for (ContactData data : mSelectContactData) {
                if (data.isChecked) {
                    _id.append(data._id).append(",");
                }
            }
            // [選択済み]項目再設定(mCurrentContactData data._idをもとにチェック)
            for (ContactData data : mCurrentContactData) {
                for (ContactData contactData : mSelectContactData) {

                    if (data._id.equals(contactData._id)) {
                        // 存在する場合
                        if (contactData.isChecked) {
                            // ONに更新
                            data.isChecked = true;
                        } else {
                            // OFFに更新
                            data.isChecked = false;
                        }
                        break;
                    }
                }
            }
        }

        // 電話の通知設定
        SharedPrefs.storeNotificationTel(this, notificationEnable);
        // 電話のフィルタリング情報
        SharedPrefs.storeNotificationTelFilter(this, _id.toString());
        // 電話（不在着信のみ通知）設定情報
        SharedPrefs.storeNotificationCallPatternTel(this, notificationState);
    }

    /**
     * （通知フィルタリング）設定保存
     */
    private void storeNotificationTelFilter() {
        // Repeats the first two passes of storeNotificationInfo without the null guard and saves
        // only the filter string, leaving the notification and call-pattern values untouched.
        StringBuilder _id = new StringBuilder();

        // チェック状態を再設定([選択中]項目をもとにチェック)
        for (ContactData data : mSelectContactData) {
            for (int j = 0; j < mAdapter.getCount(); j++) {
                ContactData adapterData = mAdapter.getItem(j);
                if(adapterData != null && data._id.equals(adapterData._id)) {
                    if (adapterData.isChecked) {
                        // ONに更新
                        data.isChecked = true;
                    } else {
                        // OFFに更新
                        data.isChecked = false;
                    }
                    break;
                }
            }
        }
        // チェック状態を再設定(list data._idをもとにチェック)
        for (ContactData data : mSelectContactData) {
            if (data.isChecked) {
                _id.append(data._id).append(",");
            }
        }

        // 電話のフィルタリング情報
        SharedPrefs.storeNotificationTelFilter(this, _id.toString());
    }

    /**
     * 設定復元
     */
    @Override
    public void restoreNotificationInfo() {
        // 権限チェック
        permissionCheck();

        // 電話の通知設定
        setNotificationEnable(SharedPrefs.getNotificationTel(this));
    }

    /**
     * （通知フィルタリング）設定保存
     */
    @Override
    public void storeNotificationFilter() {
        // 電話の通知設定
        SharedPrefs.storeNotificationFilterEnableTel(this, btnFilteringEnable.isActivated());

        // (通知フィルタリング)初回表示時、
        //通知フィルタリングが有効の場合
        if(btnFilteringEnable.isActivated()) {
            // 権限チェック
            permissionCheck();
        }
    }

    /**
     *（通知フィルタリング）設定復元
     */
    @Override
    public void restoreNotificationFilter() {
        // 表示アクティビティ名を設定
        WatchAppApplication.SubActivityName = ObdanexNotificationDetailTelActivity.class.getName();

        // 電話の通知設定
        setNotificationFilterEnable(SharedPrefs.getNotificationFilterEnableTel(this));
    }

    // 連絡先とフィルタリング情報取得(onload時)
    @Override
    public List<ContactData> getContactList() {

        // Lists every contact that has a phone number, in sort-key order. Any exception ends the
        // read and leaves whatever was collected, possibly nothing.
        List<ContactData> contactList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // HAS_PHONE_NUMBER is bound as "1" through a selection argument, so only contacts with
            // at least one number are returned.
            cursor = this.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI,
                    new String[] {
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME
                    },
                    ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?",
                    new String[] {
                            "1"
                    },
                    ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactData contactData = new ContactData();

                    contactData._id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    contactData.displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    contactList.add(contactData);
                }
            }
        } catch (Exception e) {
            // 例外は無視する
        } finally {
            // The cursor is closed here on both the normal and the exception path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // _idをもとにチェック
        String[] selectedContactId = SharedPrefs.getNotificationTelFilter(this).split(",");
        // Trailing empty elements are dropped by split, so the comma the store methods add creates
        // no extra id; for example, "3,7," splits into "3" and "7".
        if(selectedContactId.length > 0) {
            for (ContactData data : contactList) {
                for (String contactId : selectedContactId) {
                    if (data._id.equals(contactId)) {
                        // 存在する場合
                        data.isChecked = true;
                        break;
                    }
                }
            }
        }

        //全体チェックボタン
        View buttonState = findViewById(R.id.notification_filtering_all_select);
        // Select-all stays activated only if every contact is checked; an empty list also leaves
        // it activated.
        buttonState.setActivated(true);
        for (ContactData data : contactList) {
            if (!data.isChecked) {
                // 未チェックの項目が存在する場合
                buttonState.setActivated(false);
                break;
            }
        }

        // チェック済み項目を先頭に並べたコピー（返却はしない）
        List<ContactData> contactList1 = new ArrayList<>(contactList);
        Collections.sort(contactList1, (left, right) -> {
            if(left.isChecked && !right.isChecked) {
                return -1;
            }else if(!left.isChecked && right.isChecked) {
                return 1;
            }else{
                return 0;
            }
        });
        // Returned in the query's sort-key order.
        return contactList;
    }

    // 連絡先とフィルタリング情報取得([選択中]項目変更時)
    @Override
    public List<ContactData> getContactList(String contactInfo) {

        // Reads the Data table, where a contact can have several rows, and keeps one entry per
        // contact id that passes the search. A null or empty contactInfo keeps every contact.
        List<ContactData> contactList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[] {
                            ContactsContract.Data.CONTACT_ID,
                            ContactsContract.Data.DISPLAY_NAME_PRIMARY,
                            ContactsContract.Data.DATA7,
                            ContactsContract.Data.DATA9
                    },
                    ContactsContract.Data.HAS_PHONE_NUMBER + " = ?",
                    new String[] {
                            "1"
                    },
                    ContactsContract.Data.SORT_KEY_PRIMARY + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactData contactData = new ContactData();
                    contactData._id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    contactData.displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME_PRIMARY));
                    String data7Value = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA7));
                    String data9Value = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA9));

                    //検索文字列対処
                    boolean searchFilter = false;
                    // Plain case-sensitive substring match on the display name, DATA7 or DATA9.
                    // For example, "ab" matches "xabc" but not "xABc". Null DATA columns are
                    // skipped.
                    if(contactInfo != null && !contactInfo.isEmpty()) {
                        //検索ヒット処理
                        searchFilter = contactData.displayName.indexOf(contactInfo) != -1;
                        if(data7Value != null){
                            searchFilter = searchFilter || data7Value.indexOf(contactInfo) != -1;
                        }
                        if(data9Value != null) {
                            searchFilter = searchFilter || data9Value.indexOf(contactInfo) != -1;
                        }
                    }else {
                        searchFilter = true;
                    }

                    //表示確認
                    boolean contained = true;
                    // A contact is added by the first of its rows that passes the search; later
                    // rows with an id already in the list are skipped.
                    if(contactList.size() > 0) {
                        // id重複確認
                        for (ContactData data : contactList) {
                            if (data._id.equals(contactData._id)) {
                                contained = false;
                                break;
                            }
                        }
                    }
                    if(searchFilter && contained) {
                       contactList.add((contactData));
                    }
                }
            }
        } catch (Exception e) {
            // 例外は無視する
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        //既存チェック済み一覧との確認
        for (ContactData contactData : contactList) {
            // Applies the stored selection from mCurrentContactData; contacts not found there keep
            // isChecked false.
            for (ContactData cData : mCurrentContactData) {
                if (contactData._id.equals(cData._id)) {
                    // 存在する場合
                    if (cData.isChecked) {
                        // チェックONの場合
                        contactData.isChecked = true;
                    } else {
                        // チェックOFFの場合
                        contactData.isChecked = false;
                    }
                    break;
                }
            }
        }

        // 選択項目前、選択済み項目の順で表示する
        List<ContactData> contactList1 = new ArrayList<>(contactList);
        // Checked items go first. Collections.sort is stable, so each group keeps the query's
        // sort-key order.
        Collections.sort(contactList1, (left, right) -> {
            if(left.isChecked && !right.isChecked) {
               return -1;
            }else if(!left.isChecked && right.isChecked) {
               return 1;
            }else{
               return 0;
            }
        });

        //更新後のチェック済み一覧との確認
        for (ContactData contactData : contactList1) {
            // Runs after sorting, so the order follows the stored selection while the check marks
            // follow the in-progress mSelectContactData.
            for (ContactData cData : mSelectContactData) {
                if (contactData._id.equals(cData._id)) {
                    // 存在する場合
                    if (cData.isChecked) {
                        // チェックONの場合
                        contactData.isChecked = true;
                    } else {
                        // チェックOFFだとfalse
                        contactData.isChecked = false;
                    }
                    break;
                }
            }
        }

        //全体チェックボタン
        View buttonState = findViewById(R.id.notification_filtering_all_select);
        // Same rule as the load path: activated only when no listed item is unchecked, including
        // when the list is empty.
        buttonState.setActivated(true);
        for (ContactData data : contactList1) {
            if (!data.isChecked) {
                // 未チェックの項目が存在する場合
                buttonState.setActivated(false);
                break;
            }
        }
        return contactList1;
    }

    /**
     * 権限チェック.
     */
    @Override
    public void permissionCheck() {
        // 通知設定を有効にする
        notificationEnable = true;

        // 権限チェック済み判定
        if (notificationEnable && !permissionChecked) {

            // 権限判定
            List<String> permissions = new ArrayList<>();

            // 権限を持っているかチェック
            int reqPermissionCall = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            int reqPermissionCallLog = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
            int reqPermissionContact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);

            // Returns right after showing a dialog, so each call asks for at most one permission.
            // Call log is asked only once phone state is granted, and contacts only once both are
            // granted.
            if (reqPermissionCall != PackageManager.PERMISSION_GRANTED) {
                showReqPermDialog(101,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        getString(R.string.info_perm_msg_call));
                return;
            }
            if (reqPermissionCallLog != PackageManager.PERMISSION_GRANTED) {
                showReqPermDialog(101,
                        new String[]{Manifest.permission.READ_CALL_LOG},
                        getString(R.string.info_perm_msg_call_log));
                return;
            }

            // （通知設定）電話のフィルタリング設定が 有効の場合
            if (SharedPrefs.getNotificationFilterEnableTel(this)) {
                // 権限を持っているかチェック
                if (reqPermissionContact != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.READ_CONTACTS);
                }
            }

            // 権限がある場合には、なにもしない
            if (permissions.size() > 0) {

                // 権限がない場合、
                permissionChecked = true;
                // permissionChecked is set only for the contacts request, so repeated checks show
                // it once until onRequestPermissionsResult clears the flag. All three requests
                // share one request code; the result handler branches on permission names instead.
                showReqPermDialog(101,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        getString(R.string.info_perm_msg_contact));
            }
        }
    }

    /**
     * Obdanex 権限ダイアログ表示.
     *
     * @param requestCode request code
     * @param request     requested permissions
     * @param message     dialog message
     */
    @Override
    protected void showReqPermDialog(final int requestCode, final String[] request, String message) {
        // A non-null reqPermDialog means a request dialog is pending, so further calls do nothing
        // until Yes clears it.
        if (reqPermDialog == null) {
            // ダイアログ作成
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            // Yesボタン
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 権限リクエスト
                    ActivityCompat.requestPermissions(ObdanexNotificationDetailTelActivity.this, request, requestCode);
                    // ダイアログクローズ
                    reqPermDialog = null;
                }
            });

            // Without a cancel path, the only way to close the dialog is Yes, which also resets
            // reqPermDialog.
            builder.setCancelable(false);

            // ダイアログ表示
            reqPermDialog = builder.create();
            if(!reqPermDialog.isShowing()) {
                reqPermDialog.show();
            }
        }
    }
}
