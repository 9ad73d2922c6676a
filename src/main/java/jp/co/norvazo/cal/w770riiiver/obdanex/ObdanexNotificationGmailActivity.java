/*
 * Lists the device's Google accounts that have the mail feature, builds a read-only Gmail
 * credential and service for each, and tries to get a token for each in a background task.
 * Accounts that need user consent have their consent intent queued; these intents are launched one
 * at a time from the alert's OK button and then from onActivityResult. The plain flow only
 * refreshes services, while the "ForDlg" flow also counts allowed and not-allowed accounts and,
 * once the last task finishes, reports the result and switches the Gmail filter setting.
 * getFromListByMessage then uses the stored service to list distinct senders of a thread's newer
 * messages. setup, or setupAndCallGmailApi, must run first, because they supply g_Context and the
 * handler.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;
import com.google.api.services.gmail.model.Message;
import com.google.api.services.gmail.model.MessagePart;
import com.google.api.services.gmail.model.MessagePartHeader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.model.ContactData;
import jp.co.norvazo.cal.w770riiiver.util.GmailNotification;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;

/**
 * Account list, per-account credentials and services, pending consent intents and counters are
 * static and shared by every instance. Methods cast g_Context to
 * ObdanexNotificationDetailGMailActivity, so the context given must be that activity. showAlert
 * and showMsgAlert need setup to have built their builders first.
 */
public class ObdanexNotificationGmailActivity extends Activity {
    /**
     * Host context used for dialogs, casts and startActivityForResult. setup always overwrites it,
     * while setupAndCallGmailApi sets it only when it is still null.
     */
    private volatile Context g_Context;
    static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;

    // Request code for the Google Play services error dialog
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;

    /**
     * Request code used to launch queued consent intents; onActivityResult matches on it to count
     * an approval or a cancellation.
     */
    static final int REQUEST_AUTHORIZATION = 1003;
    static final int REQUEST_ACCOUNT_PICKER = 1004;

    /**
     * Created on the first setup or setupAndCallGmailApi call and bound to that thread's looper.
     * It defers per-account work until the AccountManager callback has returned.
     */
    static private volatile Handler handler;
    /**
     * Maps an account name to the consent intent taken from UserRecoverableAuthException. A
     * successful getToken removes the entry, so the map's size is the number of accounts still
     * waiting for consent.
     */
    static private volatile HashMap<String, Intent> OAuthIntent = new HashMap<>();
    /**
     * Credential and Gmail service maps keyed by account name. Both maps are overwritten each time
     * an account is processed, and entries for accounts that have since disappeared are not
     * removed.
     */
    static private volatile HashMap<String, GoogleAccountCredential> h_credential = new HashMap<>();
    static private volatile HashMap<String, Gmail> h_gmail = new HashMap<>();
    /**
     * Set to the number of accounts before the ForDlg token tasks start, and decremented in each
     * onPostExecute. Only the task that brings it to zero runs the final summary.
     */
    private static volatile AtomicInteger numberOfAccountsToCheck = new AtomicInteger();
    /**
     * Counts from the ForDlg round: notAllowedCount rises for failed token checks and falls for
     * each approved consent in onActivityResult, while allowedCount counts successful getToken
     * calls. getGmailReadAccessAllForDlg resets both to zero.
     */
    public static volatile AtomicInteger notAllowedCount = new AtomicInteger();
    public static volatile AtomicInteger allowedCount = new AtomicInteger();
    /**
     * Accounts whose consent screens have not yet been launched. It is filled from accountNameList
     * by the alert's OK handler, and each launch removes one name.
     */
    private static volatile ArrayList<String> gmailAccountList = null;

    /**
     * Keeps showErrorAlert to a single dialog per ForDlg round; it is reset when a new round
     * starts.
     */
    private static volatile boolean isErrorDlg = false;
    /**
     * Internal date of the last message in the most recent thread read by getFromListByMessage.
     */
    private static volatile long tempTimeStamp = 0;
    static final int REQUEST_PERMISSION_ACCOUNT = 1005;
    /**
     * The info dialog most recently shown by showAlert or showMsgAlert. Both check it so that only
     * one such dialog is on screen at a time.
     */
    public AlertDialog filterInfoDlg = null;

    private AlertDialog.Builder alert;
    private AlertDialog.Builder msgAlert;
    private AlertDialog.Builder oauthAlert;

    /**
     * accountNameList holds the names from the latest account lookup. accountNameListEnable is
     * cleared when a lookup begins and set only once the list is filled, so isGmailAccount answers
     * false while a lookup is in flight.
     */
    static private volatile String[] accountNameList;
    static private volatile boolean accountNameListEnable;

    /**
     * Non-null while a permission-request dialog exists, so that showReqPermDialog never stacks a
     * second one.
     */
    private Dialog reqPermDialog = null;

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * getG_Context
     *
     * @return g_Context
     */
    public Context getG_Context() {
        return g_Context;
    }

    /**
     * getTempTimeStamp
     *
     * @return tempTimeStamp
     */
    public static long getTempTimeStamp() {
        return tempTimeStamp;
    }

    /**
     * スレッド内でtimeStampより新しいメッセージの送信元アドレス一覧を取得
     *
     * @return 送信元アドレス一覧
     * @throws IOException
     */
    public List<String> getFromListByMessage(String accountName, String threadId, long timeStamp) throws IOException {
        Logger.enter();
        // An account outside the current lookup result, or any account while a lookup is still in
        // progress, gives null rather than an empty list.
        if (!isGmailAccount(accountName)) {
            Logger.v("Gmail\u30a2\u30ab\u30a6\u30f3\u30c8\u3078\u306e\u30e1\u30fc\u30eb\u3067\u306f\u306a\u3044:"+accountName);
            return null;
        }
        // An entry exists only after getGmailReadAccessAndOAuthPermission or its ForDlg variant
        // has processed this account.
        Gmail gmail = h_gmail.get(accountName);
        try {
            // The "metadata" format returns headers and internal dates without bodies, which is
            // all this method reads.
            com.google.api.services.gmail.model.Thread thread = gmail.users().threads().get(accountName, threadId)
                    .setFormat("metadata")
                    .execute();

            Logger.v("Thread string: "+thread.toString());

            final List<Message> messages = thread.getMessages();
            if (messages == null) {
                Logger.v("Thread messages: null");
                return null;
            }
            List<String> fromList = new ArrayList<String>();


            Logger.v("ThreadLeng"+messages.size());
            // Walks the list from its last element back to its first and stops at the first
            // message that is not newer than timeStamp, so earlier messages are never examined.
            // For example, with timeStamp 1000 and dates [900, 1200, 1500], 1500 and 1200 are kept
            // and the loop breaks at 900.
            for (int i = messages.size()-1; i >= 0; i--) {
                Message m = messages.get(i);
                Date messageDate = new Date(m.getInternalDate());
                // The last element's date is saved before the comparison, so tempTimeStamp is
                // updated even when no message passes the filter.
                if (i == messages.size()-1) {
                    tempTimeStamp = messageDate.getTime();
                }

                TimeZone tz = TimeZone.getTimeZone("UTC");
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                df.setTimeZone(tz);

                // A message whose date equals timeStamp counts as already seen.
                if (messageDate.getTime() <= timeStamp) {
                    Logger.v(df.format(new Date(timeStamp))+" > "+df.format(messageDate)+" (UTC) *invalid");
                    break;
                }
                Logger.v(df.format(new Date(timeStamp))+" < "+df.format(messageDate)+" (UTC) *FILTERING TARGET");

                // getFromAddressFromMessage can return null, so a null entry can end up in the
                // result.
                fromList.add(getFromAddressFromMessage(m));
            }
            // The HashSet drops repeated senders, for example two messages from the same address
            // in one thread. The order of the returned list is therefore not defined.
            HashSet<String> set = new HashSet<String>(fromList);
            return new ArrayList<String>(set);
        } catch (UserRecoverableAuthIOException e) {
            e.printStackTrace();
            Logger.v("UserRecoverableAuthIOException: \u30a2\u30ab\u30a6\u30f3\u30c8\u306e\u8a31\u53ef\u8a2d\u5b9a\u304c\u3055\u308c\u3066\u3044\u306a\u3044\u3002");
            GmailNotification.updateLastNotificationTime();
            GmailNotification.runGmailNotificationToWatch(g_Context);
            return null;
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
            Logger.v("\u305d\u306e\u4ed6\u4f8b\u5916");
            GmailNotification.updateLastNotificationTime();
            GmailNotification.runGmailNotificationToWatch(g_Context);

            return null;
        }
    }

    /**
     * OAuth未許可のGmailアカウントがあるか
     * @return true:未許可アカウントあり、またはアカウント一覧なし false:全アカウント許可済み
     */
    public static boolean isNotAllAllowed() {
        return accountNameList == null || notAllowedCount.get() > 0;
    }

    /**
     * Gmailアカウント一覧の取得状態
     * @return true:アカウント一覧取得済み false:未取得
     */
    public static boolean isNoAccount() {
        return accountNameListEnable;
    }

    private String getFromAddressFromMessage(Message message) {
        if (message == null) {
            Logger.v("message: null");
            return null;
        }
        MessagePart messagePart = message.getPayload();
        if (messagePart == null) {
            Logger.v("messagePart: null");
            return null;
        }
        List<MessagePartHeader> messagePartHeaders = messagePart.getHeaders();
        if (messagePartHeaders == null) {
            Logger.v("messagePartHeaders: null");
            return null;
        }
        for (MessagePartHeader messagePartHeader : messagePartHeaders){
            if (messagePartHeader.getName().equals("From")) {
                Logger.v("messagePartHeader: " + messagePartHeader.getName()+":"+messagePartHeader.getValue());
                String messagePartHeaderValue = messagePartHeader.getValue();
                int start = messagePartHeaderValue.lastIndexOf("<");
                int end = messagePartHeaderValue.lastIndexOf(">");
                // "<>"で囲まれていない場合はアドレスのみのヘッダ
                if (start < 0 || end <= start) {
                    return messagePartHeaderValue.trim();
                }
                return messagePartHeaderValue.substring(start+1, end);
            }
        }
        return null;
    }

    /**
     * onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * ダイアログの準備
     *
     * @param context
     */
    public void setup(Context context) {
        // Must run before showAlert, showMsgAlert or the OK-button consent flow, since they use
        // the builders and context set here.
        Logger.enter();
        g_Context = context;

        if (handler == null) {
            handler = new Handler();
        }

        (alert = new AlertDialog.Builder(g_Context))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies every account name into gmailAccountList and launches the first
                        // pending consent intent, removing that account from the list so that
                        // onActivityResult can go on with the rest. The break keeps it to one
                        // consent screen at a time.
                        if (OAuthIntent.size() > 0 && getAccountNames() != null) {
                            Logger.d("OAuthIntent.size():" + OAuthIntent.size());
                            String[] tmpGmailAccountList = getAccountNames();
                            gmailAccountList = new ArrayList<String>(Arrays.asList(tmpGmailAccountList));
                            for (String accountName: tmpGmailAccountList) {
                                Intent intent = OAuthIntent.get(accountName);
                                if(intent != null) {
                                    gmailAccountList.remove(accountName);
                                    Logger.d("OAuth\u8a8d\u8a3c\u8981\u6c42");
                                    ((Activity) g_Context).startActivityForResult(intent, REQUEST_AUTHORIZATION);
                                    break;
                                }
                            }
                        } else {
                            Logger.d("OAuthIntent.size() < 0");
                        }
                        // Runs whether or not a consent screen was launched: it starts a fresh
                        // account lookup, which rebuilds the services and token tasks.
                        updateGmailAccountListAndRequestGmailPermission(g_Context);
                    }

                });
        alert.setCancelable(false);
        alert.create();

        (msgAlert = new AlertDialog.Builder(g_Context))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ObdanexNotificationDetailGMailActivity)g_Context).setBtnFilteringDisable();
                    }
                });
        msgAlert.setCancelable(false);
        msgAlert.create();
    }

    /**
     * When offline, it shows the failure dialog, disables the filter button and clears the list,
     * so isGmailAccount becomes false and isNotAllAllowed becomes true. Otherwise it processes
     * each listed account.
     */
    private void getGmailReadAccessAll(Context context) {
        Logger.enter();
        if (!GmailNotification.isConnectedNetwork(context)) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.gmail_authentication_failure)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            ((ObdanexNotificationDetailGMailActivity)g_Context).setBtnFilteringDisable();
            accountNameListEnable = false;
            accountNameList = null;
            return;
        }
        if (accountNameListEnable) {
            for (String accountName : accountNameList) {
                getGmailReadAccessAndOAuthPermission(context, accountName);
            }
        }
    }

    /**
     * OAuth要求
     *
     * @param accountName
     */
    private void getOAuthPermission(String accountName) {
        // Each call starts its own AsyncTask. The task reads h_credential, so the credential must
        // be stored before this call.
        GetOAuthPermissionTask getOAuthPermissionTask = new GetOAuthPermissionTask();
        getOAuthPermissionTask.setAccountName(accountName);
        getOAuthPermissionTask.execute();
    }

    /**
     * GetOAuthPermissionTask
     */
    class GetOAuthPermissionTask extends AsyncTask<Void, Void, Void> {
        String accountName = null;

        /**
         * セッター
         *
         * @param accountName
         */
        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        /**
         * doInBackground
         *
         * @param params
         * @return
         */
        @Override
        protected Void doInBackground(Void... params) {
            // getToken blocks on the network, which is why it runs here off the UI thread. On
            // success the pending intent is dropped. On UserRecoverableAuthException the intent is
            // stored for a later launch. A Play services error is handled on the UI thread, and
            // other failures are only printed. Unlike the ForDlg task, this one never touches the
            // counters.
            Logger.enter();
            try {
                h_credential.get(accountName).getToken();
                Logger.d("OAuth\u8a8d\u8a3cgetToken:" + accountName);
                OAuthIntent.remove(accountName);
                Logger.v("getToken:" + accountName);
            } catch (GooglePlayServicesAvailabilityException playEx) {
                Logger.enter();
                Logger.d("GooglePlayServicesAvailabilityException");
                playEx.getConnectionStatusCode();
                ((Activity) g_Context).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        Logger.enter();
                        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                        // Availability is queried afresh. Only a user-resolvable result shows the
                        // resolution dialog, whose outcome returns under
                        // REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR.
                        final int result = apiAvailability.isGooglePlayServicesAvailable((Activity) g_Context);
                        if (ConnectionResult.SUCCESS == result) {
                            return;
                        } else if (apiAvailability.isUserResolvableError(result)) {
                            Dialog dialog = apiAvailability.getErrorDialog((Activity) g_Context, result, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                            dialog.show();
                        } else {
                            return;
                        }
                    }
                });
            } catch (UserRecoverableAuthException e) {
                Logger.enter();
                Logger.d("getToken ng");
                OAuthIntent.put(accountName, e.getIntent());
            } catch (IOException | GoogleAuthException e) {
                e.printStackTrace();
            }

            return null;
        }
    }


    /**
     * Gmail API: mailEnable有効時の動作
     *
     * @param g_Context
     * @param notification
     * @param filteringList
     */
    public void setupAndCallGmailApi(Context g_Context, final Notification notification, final List<String> filteringList) {
        // The parameter shadows the field; the field takes its value only when setup has not
        // already set it.
        Logger.enter();
        if (this.g_Context == null) {
            Logger.d("g_Context = context");
            this.g_Context = g_Context;
        }
        if (handler == null) {
            handler = new Handler();
        }
        // Cleared so that isGmailAccount reports false until the callback below has filled the new
        // list.
        accountNameListEnable = false;

        // Limits the lookup to Google accounts that have the mail service feature.
        final String[] features = { "service_mail" };

        // パーミッションチェック
        int permissionCheck = PermissionChecker.checkSelfPermission(g_Context, Manifest.permission.READ_CONTACTS);
        // A missing READ_CONTACTS permission only shows the request dialog; the account lookup
        // below goes ahead without waiting for the answer.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // ユーザーが住所録へのアクセスを許可していることを確認する
            showReqPermDialog(101, new String[]{Manifest.permission.READ_CONTACTS}, getString(R.string.info_perm_msg_contact));
        }

        AccountManager accountManager = AccountManager.get(g_Context);
        // The callback is given a null handler, so AccountManager runs it on the main thread.
        accountManager.getAccountsByTypeAndFeatures(
                GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE, features,
                new AccountManagerCallback<Account[]>() {
                    @Override
                    public void run(AccountManagerFuture<Account[]> future) {
                        Account[] accounts;
                        try {
                            Logger.enter();
                            accounts = future.getResult();
                            if (accounts != null && accounts.length > 0) {
                                Logger.enter();
                                // The previous array is replaced, not edited, so anyone holding
                                // the old array from getAccountNames keeps the old names.
                                accountNameList = new String[accounts.length];
                                for (int i = 0; i < accounts.length; i++) {
                                    accountNameList[i] = accounts[i].name;
                                    Logger.v("accountName:"+accountNameList[i]);
                                }
                                accountNameListEnable = true;

                                // Posted so that it runs after this callback returns. Services are
                                // created synchronously inside getGmailReadAccessAll, so
                                // getGmailMap is filled at once, but tokens may still be pending
                                // when the API call starts.
                                handler.post(new Runnable () {
                                    @Override
                                    public void run() {
                                        getGmailReadAccessAll(ObdanexNotificationGmailActivity.this.g_Context);

                                        HashMap<String, Gmail> gmailMap = getGmailMap();
                                        String[] gmailAccounts = getAccountNames();
                                        // The Gmail API runs only for "email" category
                                        // notifications with a non-empty filter list and at least
                                        // one service. When offline, getGmailReadAccessAll nulls
                                        // the account list, so gmailAccounts is null and the call
                                        // is skipped.
                                        if (   notification.category.equals("email")
                                                && !filteringList.isEmpty()
                                                && !gmailMap.isEmpty()
                                                && gmailAccounts != null
                                           ) {
                                                GmailNotification.CallGmailApi callGmailApi = new GmailNotification.CallGmailApi();
                                                callGmailApi.setContext(ObdanexNotificationGmailActivity.this.g_Context);
                                                callGmailApi.setFilteringList(filteringList);
                                                callGmailApi.setGmailAccounts(gmailAccounts);
                                                callGmailApi.setGmailMap(gmailMap);
                                                GmailNotification.onCallGmailApi(callGmailApi);
                                            }
                                    }
                                });
                            } else {
                                // With no mail accounts the list is left as it was, and the filter
                                // is turned off only when the context is the filter screen itself.
                                Logger.v("gmail account is nothing.");
                                // Gmailアカウントなし: only the filter screen's own helper turns its filter off
                                if (ObdanexNotificationGmailActivity.this.g_Context instanceof ObdanexNotificationDetailGMailActivity) {
                                    ((ObdanexNotificationDetailGMailActivity) ObdanexNotificationGmailActivity.this.g_Context).noAccount = true;
                                    ((ObdanexNotificationDetailGMailActivity) ObdanexNotificationGmailActivity.this.g_Context).setBtnFilteringDisable();
                                }
                            }
                        } catch (OperationCanceledException | IOException | SecurityException | AuthenticatorException e) {
                            // A failed or cancelled lookup shows the failure message; this needs
                            // setup to have built msgAlert.
                            e.printStackTrace();
                            showMsgAlert(R.string.gmail_failure_to_obtain_account);
                        }
                    }
                }, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An approval decrements notAllowedCount before the account name is checked. The token is
        // then fetched again so that the pending intent is removed. When the count reaches zero,
        // the filter is enabled and saved.
        Logger.enter();
        // OAuth認証画面からの戻り
        if (requestCode == REQUEST_AUTHORIZATION && resultCode == RESULT_OK) {
            notAllowedCount.decrementAndGet();
            String accountName = data
                    .getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName != null) {
                getOAuthPermission(accountName);
                Logger.enter();
                if (notAllowedCount.get() == 0) {
                    ((ObdanexNotificationDetailGMailActivity)g_Context).setNotificationFilterEnable(true);
                    SharedPrefs.storeNotificationFilterEnableGmail((ObdanexNotificationDetailGMailActivity)g_Context, true);
                }
            }
        } else if (requestCode == REQUEST_AUTHORIZATION && resultCode == RESULT_CANCELED) {
            String[] currentAccountNameList = accountNameList;
            // Turns filtering off only when every listed account is still not allowed; for
            // example, with two accounts both refused, notAllowedCount equals the list length of
            // 2.
            if (isNotAllAllowed() && currentAccountNameList != null && currentAccountNameList.length == notAllowedCount.get()) {
                ((ObdanexNotificationDetailGMailActivity) g_Context).noAccount = true;
                ((ObdanexNotificationDetailGMailActivity) g_Context).setBtnFilteringDisable();
            }
        }

        // Whatever the result, the next account with a queued intent gets its consent screen. This
        // relies on gmailAccountList having been filled by the alert's OK handler, and the break
        // right after remove stops the for-each before it reads the changed list again.
        for (String accountName: gmailAccountList) {
            Intent intent = OAuthIntent.get(accountName);
            if(intent != null) {
                gmailAccountList.remove(accountName);
                Logger.d("OAuth\u8a8d\u8a3c\u8981\u6c42");
                ((Activity) g_Context).startActivityForResult(intent, REQUEST_AUTHORIZATION);
                break;
            }
        }
    }

    /**
     * アカウント認証 + OAuth要求
     *
     * @param context
     * @param accountName
     */
    private void getGmailReadAccessAndOAuthPermission(Context context, String accountName) {
        // Each account gets a credential limited to the read-only Gmail scope. Both maps are
        // written before the token task starts, because the task reads the credential from
        // h_credential.
        final GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                context, Arrays.asList( new String[] { GmailScopes.GMAIL_READONLY }));

        credential.setSelectedAccountName(accountName);
        h_credential.put(accountName, credential);

        final Gmail gmail = getGmailService(credential);
        h_gmail.put(accountName, gmail);

        getOAuthPermission(accountName);
    }

    /**
     * Gmailサービス生成
     *
     * @param credential
     * @return gmail
     */
    private Gmail getGmailService(
            GoogleAccountCredential credential) {
        // Each service gets a new transport and JSON factory; services share nothing with one
        // another.
        final HttpTransport transport = AndroidHttp.newCompatibleTransport();
        final JsonFactory jsonFactory = new GsonFactory();

        Gmail gmail = new Gmail.Builder(transport, jsonFactory, credential)
                .build();
        return gmail;
    }

    /**
     * GET_ACCOUNTS権限確認・要求
     *	@return isAccepted
     */
    private boolean getSystemPermissionAndRequestAccountList(Context context) {
        // Returns false and shows the request dialog when GET_ACCOUNTS is missing; the user's
        // answer arrives in onRequestPermissionsResult under REQUEST_PERMISSION_ACCOUNT.
        boolean isAccepted = true;
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            isAccepted = false;
            // ユーザーが住所録へのアクセスを許可していることを確認する
            showReqPermDialog(REQUEST_PERMISSION_ACCOUNT, new String[]{Manifest.permission.GET_ACCOUNTS}, getString(R.string.info_perm_msg_contact));
        }
        return isAccepted;
    }

    /**
     * パーミッション要求結果処理
     * @param requestCode
     * @param permission
     * @param grantResult
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        // A grant re-runs the account lookup, and a denial asks again through the dialog, so the
        // prompt repeats until the permission is granted. An empty result array, as for an
        // interrupted request, is ignored.
        if (requestCode == REQUEST_PERMISSION_ACCOUNT) {
            if (grantResult.length > 0) {
                if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                	handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateGmailAccountListAndRequestGmailPermission(g_Context);
                        }
                    });
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getSystemPermissionAndRequestAccountList(g_Context);
                        }
                    });
                }
            }
        }
    }

    /**
     * アカウント許可要求
     *
     * @param context
     */
    public void updateGmailAccountListAndRequestGmailPermission(Context context) {
        // Does the same lookup as setupAndCallGmailApi but makes no Gmail API call, and on success
        // it clears noAccount. It casts g_Context to the filter screen, so setup must have run.
        Logger.enter();
        accountNameListEnable = false;

        final String[] features = { "service_mail" };

        // パーミッションチェック
        int permissionCheck = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // ユーザーが住所録へのアクセスを許可していることを確認する
            showReqPermDialog(101, new String[]{Manifest.permission.READ_CONTACTS}, getString(R.string.info_perm_msg_contact));
        }

        AccountManager accountManager = AccountManager.get(context);
        accountManager.getAccountsByTypeAndFeatures(
                GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE, features,
                new AccountManagerCallback<Account[]>() {
                    @Override
                    public void run(AccountManagerFuture<Account[]> future) {
                        Account[] accounts;
                        try {
                            Logger.enter();
                            accounts = future.getResult();
                            if (accounts != null && accounts.length > 0) {
                                Logger.enter();
                                accountNameList = new String[accounts.length];
                                for (int i = 0; i < accounts.length; i++) {
                                    accountNameList[i] = accounts[i].name;
                                    Logger.v("accountName:"+accountNameList[i]);
                                }
                                accountNameListEnable = true;
                                ((ObdanexNotificationDetailGMailActivity)g_Context).noAccount = false;

                                handler.post(new Runnable () {
                                    @Override
                                    public void run() {
                                        getGmailReadAccessAll(context);
                                    }
                                });
                            } else {
                                Logger.v("gmail account is nothing.");
                                // Gmailアカウントなし
                                ((ObdanexNotificationDetailGMailActivity) g_Context).noAccount = true;
                                ((ObdanexNotificationDetailGMailActivity) g_Context).setBtnFilteringDisable();
                            }
                        } catch (OperationCanceledException | IOException | SecurityException | AuthenticatorException e) {
                            e.printStackTrace();
                            showMsgAlert(R.string.gmail_failure_to_obtain_account);
                        }
                    }
                }, null);
    }

    /**
     * Gmail account
     *
     * @param accountName
     * @return true | false
     */
    public boolean isGmailAccount(String accountName) {
        // Uses an exact, case-sensitive match against the latest lookup, and returns false while a
        // lookup is in progress.
        if (accountName == null) {
            return false;
        }
        if (accountNameListEnable) {
            for (int i = 0; i < accountNameList.length; i ++) {
                if (accountNameList[i].equals(accountName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * showMsgAlert
     *
     * @param messageId
     */
    public void showMsgAlert(int messageId) {
        // Does nothing while the screen is finishing or another info dialog is showing; pressing
        // OK disables the filtering button.
        if (((ObdanexNotificationDetailGMailActivity) g_Context).isFinishing() ) {
        } else {
            if (filterInfoDlg == null || !filterInfoDlg.isShowing()) {
                msgAlert.setMessage(messageId);
                filterInfoDlg = msgAlert.show();
            }
        }
    }

    /**
     * showAlert
     *
     * @param messageId
     */
    public void showAlert(int messageId) {
        Logger.d("notAllowedCount : " + notAllowedCount.get() + " filterInfoDlg : " + filterInfoDlg);
        // Shown only while at least one account is waiting for consent; its OK button starts the
        // consent sequence set up in setup.
        if (notAllowedCount.get() > 0) {
            if (filterInfoDlg == null || !filterInfoDlg.isShowing()) {
                alert.setMessage(messageId);
                filterInfoDlg = alert.show();
            }
        }
    }

    /**
     * showErrorAlert
     *
     * @param context アプリコンテキスト
     */
    public void showErrorAlert(Context context) {
        // Shown at most once per ForDlg round, and not while an info dialog is up. This dialog is
        // not stored in filterInfoDlg.
        if (!isErrorDlg) {
            if (filterInfoDlg == null || !filterInfoDlg.isShowing()) {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.gmail_authentication_failure)
                        .setPositiveButton(R.string.ok, null)
                        .show();
                isErrorDlg = true;
            }
        }
    }

    /**
     * アカウント許可要求
     *
     * @param context
     */
    public void updateGmailAccountListAndRequestGmailPermissionForDlg(Context context) {
        // The ForDlg lookup, whose tasks count the results and report them through
        // VerificationOfTargetAccountCompleted once the last task finishes.
        Logger.enter();
        accountNameListEnable = false;

        final String[] features = { "service_mail" };

        // パーミッションチェック
        PermissionChecker.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS);

        // When Gmail notification and its filter are both on but the network is down, the error is
        // shown and the filter is turned off and saved; the lookup below still runs.
        if ((SharedPrefs.getNotificationGmail( context ) && SharedPrefs.getNotificationFilterEnableGmail( context ))
                && !GmailNotification.isConnectedNetwork( context )) {
            showErrorAlert( context );
            ((ObdanexNotificationDetailGMailActivity) context).setNotificationFilterEnable(false);
            SharedPrefs.storeNotificationFilterEnableGmail(context, false);
        }

        AccountManager accountManager = AccountManager.get(context);
        accountManager.getAccountsByTypeAndFeatures(
                GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE, features,
                new AccountManagerCallback<Account[]>() {
                    @Override
                    public void run(AccountManagerFuture<Account[]> future) {
                        Account[] accounts;
                        try {
                            Logger.enter();
                            accounts = future.getResult();
                            if (accounts != null && accounts.length > 0) {
                                Logger.enter();
                                accountNameList = new String[accounts.length];
                                // Set before any task starts, so that every task's onPostExecute
                                // decrements from the full count.
                                numberOfAccountsToCheck.set(accounts.length);
                                for (int i = 0; i < accounts.length; i++) {
                                    accountNameList[i] = accounts[i].name;
                                    Logger.v("accountName:"+accountNameList[i]);
                                }
                                accountNameListEnable = true;
                                ((ObdanexNotificationDetailGMailActivity)g_Context).noAccount = false;

                                handler.post(new Runnable () {
                                    @Override
                                    public void run() {
                                        getGmailReadAccessAllForDlg(context);
                                    }
                                });
                            } else {
                                Logger.v("gmail account is nothing.");
                                // Gmailアカウントなし
                                ((ObdanexNotificationDetailGMailActivity) g_Context).noAccount = true;
                                // With no accounts no task runs, so completion is reported
                                // straight away with -1.
                                handler.post(new Runnable () {
                                    @Override
                                    public void run() {
                                        ((ObdanexNotificationDetailGMailActivity) g_Context).VerificationOfTargetAccountCompleted( -1 );
                                    }
                                });
                            }
                        } catch (OperationCanceledException | IOException | SecurityException | AuthenticatorException e) {
                            e.printStackTrace();
                            showMsgAlert(R.string.gmail_failure_to_obtain_account);
                        }
                    }
                }, null);
    }


    /**
     * GetOAuthPermissionTaskForDlg
     */
    class GetOAuthPermissionTaskForDlg extends AsyncTask<Boolean, Boolean, Boolean> {
        /**
         * Context passed in by getGmailReadAccessAndOAuthPermissionForDlg; onPostExecute casts it
         * to the filter screen.
         */
        String accountName = null;
        Context context = null;

        /**
         * セッター
         *
         * @param accountName
         */
        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        /**
         * セッター
         *
         * @param context
         */
        public void setContext(Context context) {
            this.context = context;
        }

        /**
         * doInBackground
         *
         * @param params
         * @return
         */
        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Returns false only when getToken succeeds, counting the account as allowed. Any
            // failure returns true, including a Play services error, a consent requirement that
            // queues its intent, and an I/O or auth error.
            Logger.enter();
            try {
                h_credential.get(accountName).getToken();
                allowedCount.incrementAndGet();
                Logger.d("OAuth\u8a8d\u8a3cgetToken:" + accountName);
                OAuthIntent.remove(accountName);
                Logger.v("getToken:" + accountName);
            } catch (GooglePlayServicesAvailabilityException playEx) {
                Logger.enter();
                playEx.getConnectionStatusCode();
                ((Activity) g_Context).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        Logger.enter();
                        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                        final int result = apiAvailability.isGooglePlayServicesAvailable((Activity) g_Context);
                        if (ConnectionResult.SUCCESS == result) {
                            return;
                        } else if (apiAvailability.isUserResolvableError(result)) {
                            Dialog dialog = apiAvailability.getErrorDialog((Activity) g_Context, result, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                            dialog.show();
                        } else {
                            return;
                        }
                    }
                });
                Logger.d("GooglePlayServicesAvailabilityException");
                return true;
            } catch (UserRecoverableAuthException e) {
                Logger.enter();
                OAuthIntent.put(accountName, e.getIntent());
                Logger.d("UserRecoverableAuthException");
                return true;
            } catch (IOException | GoogleAuthException e) {
                e.printStackTrace();
                Logger.d("IOException | GoogleAuthException");
                return true;
            }
            Logger.d("return false");
            return false;
        }

        /**
         * onPostExecute
         * @param result
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after each task. A failed check increments notAllowedCount
            // only while that count differs from the number of queued intents. For example, an I/O
            // failure that queued nothing, with 0 intents and a count of 0, leaves the count
            // unchanged.
            numberOfAccountsToCheck.decrementAndGet();

            if (result) {
                if (OAuthIntent.size() != notAllowedCount.get()) {
                    notAllowedCount.incrementAndGet();
                    Logger.d("notAllowedCount++");
                }
            }

            // Every task except the last to finish stops here.
            if (numberOfAccountsToCheck.get() > 0) return;

            Logger.i("Allowed accounts: " + allowedCount.get() + ", not allowed accounts: " + notAllowedCount.get());

            if (!((ObdanexNotificationDetailGMailActivity) g_Context).isFinishing() ) {
                ((ObdanexNotificationDetailGMailActivity) g_Context).VerificationOfTargetAccountCompleted( notAllowedCount.get() );
            }

            // When mail-notification contacts exist, the filter is turned off and the error is
            // shown only if no account was allowed or any account was not; for example, one
            // allowed and one refused still turns it off. With no contacts the filter is always
            // turned off.
            List<ContactData> mailContacts = GmailNotification.getMailContactList( g_Context );
            if (mailContacts != null && !mailContacts.isEmpty()) {
                // メール通知連絡先が存在する場合はアカウント未許可あり又は許可アカウントが存在しない場合のみ×に変更
                if (allowedCount.get() == 0 || notAllowedCount.get() > 0) {
                    ((ObdanexNotificationDetailGMailActivity)context).setNotificationFilterEnable(false);
                    SharedPrefs.storeNotificationFilterEnableGmail(context, false);
                    if (!((ObdanexNotificationDetailGMailActivity) g_Context).isFinishing() ) {
                        showErrorAlert( context );
                    }
                }
            } else {
                ((ObdanexNotificationDetailGMailActivity)context).setNotificationFilterEnable(false);
                SharedPrefs.storeNotificationFilterEnableGmail(context, false);
            }
        }

    }

    /**
     * アカウント許可要求
     *
     * @param context
     */
    private void getGmailReadAccessAllForDlg(Context context) {
        // Offline, the list is cleared and no task starts, so this round produces no onPostExecute
        // summary.
        Logger.enter();
        if (!GmailNotification.isConnectedNetwork(context)) {
            accountNameListEnable = false;
            accountNameList = null;
            return;
        }
        Logger.d("accountNameListEnable : " + accountNameListEnable);

        if (accountNameListEnable) {
            // Counters and the error-dialog flag are reset before any task starts, so the summary
            // reflects this round only.
            notAllowedCount.set(0);
            allowedCount.set(0);
            isErrorDlg = false;
            for (String accountName : accountNameList) {
                getGmailReadAccessAndOAuthPermissionForDlg(context, accountName);
            }
        }
    }


    /**
     * アカウント認証 + OAuth要求
     *
     * @param context
     * @param accountName 対象アカウント名
     */
    private void getGmailReadAccessAndOAuthPermissionForDlg(Context context, String accountName) {
        // Same setup as getGmailReadAccessAndOAuthPermission, but the task used here updates the
        // counters and the completion state.
        final GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                context, Arrays.asList( new String[] { GmailScopes.GMAIL_READONLY }));

        credential.setSelectedAccountName(accountName);
        h_credential.put(accountName, credential);

        final Gmail gmail = getGmailService(credential);
        h_gmail.put(accountName, gmail);

        GetOAuthPermissionTaskForDlg getOAuthPermissionTaskForDlg = new GetOAuthPermissionTaskForDlg();
        getOAuthPermissionTaskForDlg.setAccountName(accountName);
        getOAuthPermissionTaskForDlg.setContext(context);
        Logger.d("getOAuthPermissionTaskForDlg.execute()");
        getOAuthPermissionTaskForDlg.execute();
    }

    /**
     * Returns the shared array itself. It is null before the first lookup and after an offline
     * clear.
     */
    public String[] getAccountNames() {
        return accountNameList;
    }

    /**
     * Returns the shared map itself, not a copy, so callers see later updates.
     */
    public HashMap<String, Gmail> getGmailMap() {
        return h_gmail;
    }

    public GoogleAccountCredential getCredential(String accountName) {
        return h_credential.get(accountName);
    }

    /**
     * showReqPermDialog
     * @param requestCode リクエストコード
     * @param request 要求システム権限配列
     * @param message メッセージ
     */
    protected void showReqPermDialog(final int requestCode, final String[] request, String message) {
        // Builds the dialog on this instance and requests permissions for it, so the result
        // reaches this instance's onRequestPermissionsResult. The dialog cannot be cancelled, and
        // pressing yes clears reqPermDialog so that a later call can show the dialog again.
        if (reqPermDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(ObdanexNotificationGmailActivity.this,
                            request, requestCode);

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
