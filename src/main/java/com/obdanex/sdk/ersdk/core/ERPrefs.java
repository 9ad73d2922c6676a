/*
 * Keeps SDK settings in the app's default SharedPreferences and exposes each one as a
 * BehaviorProcessor that starts with the stored value. init must run before any field here is
 * used, since every field is null until then. init opens one RxSharedPreferences Preference per
 * setting, under a key with the shared prefix, and seeds each processor from that Preference's
 * current value. It then subscribes each Preference to its processor, so calling onNext on a
 * processor writes the new value back to storage. includeBlockPackageName has no Preference behind
 * it, and loginUserDataPreference has no processor.
 */
package com.obdanex.sdk.ersdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.processors.BehaviorProcessor;

public class ERPrefs {

    /**
     * Prepended by createKey to every key name, so all SDK entries share this prefix in the
     * default preferences file.
     */
    private static String keyPrefix = "ersdk.preferences.";

    public static final long ImageDataSaveLengthMax = 1024L * 1024L; // 1MB

    /**
     * The connect, read and write timeouts are each 60 * 1000 = 60,000.
     */
    public static final long ApiConnectTimeout = 60L * 1000L;

    public static final long ApiReadTimeout = 60L * 1000L;

    public static final long ApiWriteTimeout = 60L * 1000L;

    /**
     * For example, createKey("logServer") gives "ersdk.preferences.logServer".
     */
    private static String createKey(String key) {
        return keyPrefix + key;
    }

    private static Preference<String> appletServerPreference;
    private static Preference<String> blockServerPreference;
    private static Preference<String> userServerPreference;
    private static Preference<String> serviceProxyServerPreference;
    private static Preference<String> logServerPreference;
    private static Preference<String> clientAppIdPreference;
    private static Preference<Boolean> openLocationDialogPreference;
    private static Preference<String> forcedDownloadAppletIdsPreference;
    private static Preference<String> forcedPersonalInfoAllowedAppletIdsPreference;
    public static Preference<String> markedAsReadDatePreference;
    /**
     * Holds the signed-in user as text through UserData.Converter and falls back to
     * UserData.invalidUser when nothing is stored.
     */
    public static Preference<UserData> loginUserDataPreference;

    public static Preference<Integer> dialogStyleIdPreference;

    public static BehaviorProcessor<String> appletServer;
    public static BehaviorProcessor<String> blockServer;
    public static BehaviorProcessor<String> userServer;
    public static BehaviorProcessor<String> serviceProxyServer;
    public static BehaviorProcessor<String> logServer;
    public static BehaviorProcessor<String> clientAppId;
    /**
     * Memory-only: it starts as an empty string on each init and is never written to preferences.
     */
    public static BehaviorProcessor<String> includeBlockPackageName;
    public static BehaviorProcessor<Boolean> needOpenLocationDialog;
    public static BehaviorProcessor<Integer> dialogStyleId;
    public static BehaviorProcessor<String> forcedDownloadAppletIds;
    public static BehaviorProcessor<String> forcedPersonalInfoAllowedAppletIds;
    public static BehaviorProcessor<String> markedAsReadDate;

    /**
     * Each call replaces every static Preference and processor field with new objects.
     */
    public static void init(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RxSharedPreferences rxPrefs = RxSharedPreferences.create(prefs);

        // Defaults used when a key is absent: an empty string for text, true for the location
        // dialog and -1 for the dialog style.
        appletServerPreference = rxPrefs.getString(createKey("appletServer"), "");
        blockServerPreference = rxPrefs.getString(createKey("blockServer"), "");
        userServerPreference = rxPrefs.getString(createKey("userServer"), "");
        serviceProxyServerPreference = rxPrefs.getString(createKey("serviceProxyServer"), "");
        logServerPreference = rxPrefs.getString(createKey("logServer"), "");
        clientAppIdPreference = rxPrefs.getString(createKey("clientAppId"), "");
        openLocationDialogPreference = rxPrefs.getBoolean(createKey("openLocationDialog"), true);
        dialogStyleIdPreference = rxPrefs.getInteger(createKey("dialogStyleId"), -1);
        forcedDownloadAppletIdsPreference = rxPrefs.getString(createKey("forcedDownloadAppletIds"), "");
        forcedPersonalInfoAllowedAppletIdsPreference = rxPrefs.getString(createKey("forcedPersonalInfoAllowedAppletIds"), "");
        markedAsReadDatePreference = rxPrefs.getString(createKey("markedAsReadDate"), "");

        // Stored under the prefixed key "userCredential", not under a name matching the field.
        loginUserDataPreference = rxPrefs.getObject(createKey("userCredential"), UserData.invalidUser, new UserData.Converter());

        // get() reads the stored value only once, here, so later edits made straight to
        // SharedPreferences do not reach these processors.
        appletServer = BehaviorProcessor.createDefault(appletServerPreference.get());
        blockServer = BehaviorProcessor.createDefault(blockServerPreference.get());
        userServer = BehaviorProcessor.createDefault(userServerPreference.get());
        serviceProxyServer = BehaviorProcessor.createDefault(serviceProxyServerPreference.get());
        logServer = BehaviorProcessor.createDefault(logServerPreference.get());
        clientAppId = BehaviorProcessor.createDefault(clientAppIdPreference.get());
        needOpenLocationDialog = BehaviorProcessor.createDefault(openLocationDialogPreference.get());
        dialogStyleId = BehaviorProcessor.createDefault(dialogStyleIdPreference.get());
        forcedDownloadAppletIds = BehaviorProcessor.createDefault(forcedDownloadAppletIdsPreference.get());
        forcedPersonalInfoAllowedAppletIds = BehaviorProcessor.createDefault(forcedPersonalInfoAllowedAppletIdsPreference.get());
        markedAsReadDate = BehaviorProcessor.createDefault(markedAsReadDatePreference.get());

        includeBlockPackageName = BehaviorProcessor.createDefault("");

        // Each subscription forwards every processor emission to its Preference's consumer, which
        // saves it. A BehaviorProcessor replays its current value on subscribe, so each seeded
        // value is written back once, unchanged.
        CompositeDisposable disposable = new CompositeDisposable();

        disposable.addAll(
                appletServer.subscribe(appletServerPreference.asConsumer()),
                blockServer.subscribe(blockServerPreference.asConsumer()),
                userServer.subscribe(userServerPreference.asConsumer()),
                serviceProxyServer.subscribe(serviceProxyServerPreference.asConsumer()),
                logServer.subscribe(logServerPreference.asConsumer()),
                clientAppId.subscribe(clientAppIdPreference.asConsumer()),
                needOpenLocationDialog.subscribe(openLocationDialogPreference.asConsumer()),
                dialogStyleId.subscribe(dialogStyleIdPreference.asConsumer()),
                markedAsReadDate.subscribe(markedAsReadDatePreference.asConsumer()),
                forcedDownloadAppletIds.subscribe(forcedDownloadAppletIdsPreference.asConsumer()),
                forcedPersonalInfoAllowedAppletIds.subscribe(forcedPersonalInfoAllowedAppletIdsPreference.asConsumer())
        );
    }

}
