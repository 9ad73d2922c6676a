/*
 * onCreate publishes the instance in app and creates the handlers and notification channels. It
 * also starts activity lifecycle tracking, copies an asset and registers the Bluetooth, doze and
 * watch-status receivers. When BLE permission is held, it then starts the GATT server and a first
 * connect-or-scan. Most screen, pairing, firmware and applet state lives in public static fields
 * that other classes read and write directly. The BLE path runs
 * autoConnectOrAutoScanIfDisconnectedState, then postScanStartHandlerWithDelay, then
 * startDeviceScan, which binds BleDeviceScanService; scanCallback connects a matching watch and
 * stops the scan. Repeat timers are driven by outside calls to executeRepeatTimer and
 * countUpRepeatTimer, and the time-zone table is read from a CSV into a static list.
 */
package jp.co.norvazo.cal.w770riiiver;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;

import androidx.core.content.ContextCompat;

import com.obdanex.sdk.ersdk.ERApplet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattServerCentral;
import jp.co.norvazo.cal.w770riiiver.model.TimeZoneData;
import jp.co.norvazo.cal.w770riiiver.obdanex.ActiveRepeatTimer;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerUtil;
import jp.co.norvazo.cal.w770riiiver.obdanex.ided.AppNotifyModel;
import jp.co.norvazo.cal.w770riiiver.obdanex.iiideaData;
import jp.co.norvazo.cal.w770riiiver.receiver.DozeStateReceiver;
import jp.co.norvazo.cal.w770riiiver.receiver.WatchAppReceiver;
import jp.co.norvazo.cal.w770riiiver.service.BleDeviceScanService;
import jp.co.norvazo.cal.w770riiiver.service.WatchAppNotificationListenerService;
import jp.co.norvazo.cal.w770riiiver.util.Logger;

/**
 * アプリケーション：アプリ全体の状態、BLEスキャン、レシーバー登録、リ・インバーのタイマー
 */
public class WatchAppApplication extends Application {

    // ---- アプリ全体

    public static WatchAppApplication app;
    /**
     * Shared monitor: onScanResult holds it for each result, and getLock lets other classes take
     * the same lock around state they share with scanning.
     */
    public static final Object lock = new Object();

    // 通知チャンネル
    public static final String MY_CHANNEL_ID = "MY_CHANNEL_ID";
    /**
     * The low-importance channel object is kept in bgnotifyChannel after it is registered.
     */
    public static final String BG_CHANNEL_ID = "BG_CHANNEL_ID";
    public static NotificationChannel bgnotifyChannel;

    /**
     * This and iiideaCrownTriggerHandler both post to the main thread; scan starts are queued
     * here.
     */
    public static Handler bleTaskHandler;
    /**
     * Runs on the "notification" HandlerThread started in onCreate, which is never quit and lasts
     * as long as the process.
     */
    public static Handler notificationHandler;
    public static Handler iiideaCrownTriggerHandler;

    // ---- 画面・BLEの状態

    public static String SubActivityName = "";
    /**
     * True from any activity's resume until the next pause, so it tells whether some screen is in
     * front.
     */
    public static boolean activityVisible = false;
    public static boolean isMainActivityCreated = false;
    public static boolean isHelpActivityCreated = false;
    // 時計と接続済み（接続状態の通知で更新）
    public static boolean bleConnectionStatus = false;
    public static boolean smartPhoneSearchShown = false;
    public static boolean AlarmAvtivityFinish = false;
    public static boolean checkedTutorialDialog = false;
    public static boolean ignoreGenerativeArt = false;
    public static boolean mainPairingStartFlag = false;
    public static boolean pairingFinishFlag = false;
    public static boolean pairingAnimationFlag = false;
    public static boolean ringAnimationFlag = false;
    public static boolean pairingReqActivityDestroyed = false;
    public static boolean isObserveBleOFFEvent = false;
    public static boolean needFirmwareUpdate = false;
    public static boolean needForceFirmwareUpdate = false;
    public static boolean isProcessingUpdate = false;
    public static boolean isDisconnectInUpdate = false;
    public static boolean isShowingFirmUpdateLoading = false;
    public static int firmUpdateShowingDialog = 0;
    public static Intent resultIntent;
    // 連続接続時間（C01Dの回数）と最終接続日付(yyyyMMdd)
    public static int nowContinuousTimeWatchCounter = 0;
    public static String finalConnectionDate = "";

    /**
     * The scan callback writes the name of the last device advertising other services here just
     * before broadcasting it; it stays empty when that device had no name.
     */
    public String ScanDeviceName = "";

    // 「今」のUTC時刻：clone()するたびに現在時刻になる
    public final Calendar watchAppUtcCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC")) {
        // Reading this object directly, without clone(), gives the instant it was created, not the
        // current time.
        @Override
        public Object clone() {
            Calendar now = (Calendar) super.clone();
            now.setTimeInMillis(System.currentTimeMillis());
            return now;
        }
    };

    // ---- リ・インバー

    public static ArrayList<iiideaData> iiideaList = new ArrayList<>();
    public static List<ERApplet> applets = new ArrayList<>();
    public static List<ERApplet> notifyList = new ArrayList<>();
    public static List<ERApplet> triggerList = new ArrayList<>();
    public static List<ERApplet> automationList = new ArrayList<>();
    public static List<AppNotifyModel> IDedFilterList = new ArrayList<>();
    public static ArrayList<ActiveRepeatTimer> activeRepeatTimerList = new ArrayList<>();
    public static String ButtonTriggerActive;
    public static String CrownTriggerActive;
    public static String hozon;
    public static Parcelable list_position_state;
    public static boolean scroll_state = false;
    public static boolean isDeleteIiideaFlag = false;
    public static boolean isfirstExecute = false;
    public static boolean isBatteryIiideaInit = false;
    public static boolean isLliIiideaInit = false;
    public static boolean isCrownTriggerMoveNeedle = false;
    public static boolean phoneRingActionExecute = false;
    public static boolean isPhoneRingActionInit = false;
    // 実行中のアプレットID
    private static final Set<String> runningIiidea = Collections.synchronizedSet(new HashSet<String>());

    // ---- 世界時計DB（WorldTimeDB.zipを解凍したタイムゾーン変更表）
    public static final String TIME_ZONE_DB_FILE = "TimeZoneDB.csv";
    /**
     * Replaced as a whole by readTimeZoneDB, never edited in place.
     */
    private static ArrayList<TimeZoneData> timeZoneDataList = new ArrayList<>();
    /**
     * -1 means never read, so the first check after the file appears always asks for a read.
     */
    private static long timeZoneDBModified = -1;

    // ---- インスタンス

    private int createdCount = 0;
    /**
     * createdCount counts activities between create and destroy, and activeCount those between
     * start and stop, so activeCount is above zero while any screen is started.
     */
    private int activeCount = 0;
    /**
     * Class name of the activity last resumed, or null once it pauses; isForeground compares
     * against it.
     */
    private String resumedActivityName;
    private boolean smsReceived = false;
    private PowerManager.WakeLock wakeLock;
    private BleDeviceScanService scanService;
    private boolean scanBound = false;
    /**
     * Minimum gap, 10 seconds, between non-forced connect attempts.
     */
    private static final long AUTO_CONNECT_INTERVAL = 10 * 1000;
    /**
     * Starts at 0, so the first non-forced attempt always passes the interval check.
     */
    private static long lastAutoConnectTime = 0;

    public static WatchAppApplication getApp() {
        return app;
    }

    public static Object getLock() {
        return lock;
    }

    public static boolean isCreated() {
        return app != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, since chkBlePermission and autoConnectOrAutoScanIfDisconnectedState later in
        // this method read the static app.
        app = this;
        bleTaskHandler = new Handler(Looper.getMainLooper());
        iiideaCrownTriggerHandler = new Handler(Looper.getMainLooper());
        HandlerThread notificationThread = new HandlerThread("notification");
        // The thread must be started before getLooper, which returns null for a thread that isn't
        // running.
        notificationThread.start();
        notificationHandler = new Handler(notificationThread.getLooper());

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs at every start; creating a channel that already exists leaves the user's settings
        // for it in place.
        manager.createNotificationChannel(new NotificationChannel(MY_CHANNEL_ID, getString(R.string.my_channel), NotificationManager.IMPORTANCE_HIGH));
        bgnotifyChannel = new NotificationChannel(BG_CHANNEL_ID, getString(R.string.bg_channel), NotificationManager.IMPORTANCE_LOW);
        manager.createNotificationChannel(bgnotifyChannel);

        // 画面の表示状態はこのアプリケーションのライフサイクル通知から求める
        activityVisible = false;
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
        // Rewrites the copy on every start, so the file always matches the asset bundled with the
        // app.
        copyAsset("appletId.csv");

        IntentFilter btFilter = new IntentFilter();
        btFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        btFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Adapter on/off and bond changes go to WatchAppReceiver, and idle and power-save changes
        // to DozeStateReceiver, both through register.
        register(new WatchAppReceiver(), btFilter);
        IntentFilter dozeFilter = new IntentFilter();
        dozeFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        dozeFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        register(new DozeStateReceiver(), dozeFilter);
        // ファーム更新の各ステップはBLEクライアントの状態遷移へ渡す
        ContextCompat.registerReceiver(this, new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent is forwarded unchanged; BleGattClientCentral decides what each step
                // means.
                BleGattClientCentral.getInstance(context).processStep(intent);
            }
        }, new IntentFilter("intent_w770riiiver_BluetoothGattUpdate"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // 時計との接続状態（3:サービス検出済み）
        ContextCompat.registerReceiver(this, new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only state 3 counts as connected; any other value, or a missing extra (default
                // 0), clears the flag.
                bleConnectionStatus = intent.getIntExtra("key_connection_state", 0) == 3;
            }
        }, new IntentFilter("jp.citizen.w770riiiver.action.CONNECTION_STATE_CHANGED"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Without the Bluetooth permissions neither the GATT server nor the first connect starts
        // here; force=true below skips the 10-second interval.
        if (chkBlePermission()) {
            BleGattServerCentral.getInstance(this).startGattServer();
            autoConnectOrAutoScanIfDisconnectedState(true);
        }
    }

    private void register(android.content.BroadcastReceiver receiver, IntentFilter filter) {
        // On API 34 and up, apps targeting it must say whether a runtime-registered receiver for
        // non-system broadcasts is exported, or registration throws. RECEIVER_NOT_EXPORTED keeps
        // other apps from reaching these receivers.
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * assetsのファイルをファイル領域へコピーする
     */
    private void copyAsset(String name) {
        // The target file in getFilesDir() is overwritten, not appended; an IOException is only
        // logged.
        try (InputStream in = getAssets().open(name);
             OutputStream out = new FileOutputStream(new File(getFilesDir(), name))) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
    }

    // ---- 画面のライフサイクル

    private class LifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // A configuration change destroys and recreates the activity, so both counters return
            // to the same value afterwards.
            createdCount++;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activeCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only the class name is kept, so two instances of the same activity class can't be
            // told apart.
            resumedActivityName = activity.getClass().getName();
            activityVisible = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // A pause from another activity class leaves the recorded name alone, while
            // activityVisible is cleared by any pause.
            if (activity.getClass().getName().equals(resumedActivityName)) {
                resumedActivityName = null;
            }
            activityVisible = false;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activeCount--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            createdCount--;
        }
    }

    public int getCreatedCount() {
        return createdCount;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public boolean isForeground(String className) {
        return className != null && className.equals(resumedActivityName);
    }

    public boolean isForeground(Activity activity) {
        return isForeground(activity.getClass().getName());
    }

    /**
     * Not reference-counted, so repeated calls hold one lock instead of stacking; each acquire
     * holds it for the given timeout.
     */
    public void StartWakeLock(int timeoutMillis) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "w770riiiver:ble");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(timeoutMillis);
    }

    public void setSmsReceived(boolean received) {
        smsReceived = received;
    }

    public boolean getSmsReceived() {
        return smsReceived;
    }

    // ---- 通知リスナー

    public void startForegrounNotificationListenerService() {
        Intent intent = new Intent(this, WatchAppNotificationListenerService.class);
        try {
            // A start the system refuses, for example from the background, is logged instead of
            // crashing the app.
            startForegroundService(intent);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * 通知へのアクセスが許可されていればリスナーを起動する（端末起動時）
     */
    public void startNotificationListener() {
        // The secure setting lists the enabled listener components; the package-name check tells
        // whether this app's listener is among them.
        String listeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (listeners != null && listeners.contains(getPackageName())) {
            // Asks the system to bind the listener again before the service is started in the
            // foreground.
            NotificationListenerService.requestRebind(new ComponentName(this, WatchAppNotificationListenerService.class));
            startForegrounNotificationListenerService();
        }
    }

    // ---- BLE

    public static boolean isBluetoothEnableAndOn(BluetoothAdapter adapter) {
        // Needs both isEnabled and STATE_ON, so an adapter still turning on or off counts as off.
        return adapter != null && adapter.isEnabled() && adapter.getState() == BluetoothAdapter.STATE_ON;
    }

    public static boolean chkBlePermission() {
        // Bluetooth scan and connect became runtime permissions in Android 12 (API S); older
        // versions grant them at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        // Reads the static app, so it must not run before onCreate.
        return ContextCompat.checkSelfPermission(app, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(app, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    public static void updateTimeForLastAutoConnectOrAutoScanIfDisconnectedState() {
        // Lets other code push back the next non-forced attempt by the full interval.
        lastAutoConnectTime = System.currentTimeMillis();
    }

    /**
     * 未接続ならペアリング済みの時計へ接続し、無ければ（ペアリング中は）スキャンする。
     * force=falseの呼び出し（通知のたび）は前回から一定時間内なら何もしない。
     */
    public static void autoConnectOrAutoScanIfDisconnectedState(boolean force) {
        if (app == null || !chkBlePermission()) {
            return;
        }
        // Example: with non-forced calls at 0 s and 4 s, the second returns here, and one at 12 s
        // goes on.
        if (!force && System.currentTimeMillis() - lastAutoConnectTime < AUTO_CONNECT_INTERVAL) {
            return;
        }
        // The time is stamped before the state check, so even an already connected watch spaces
        // out later non-forced calls.
        updateTimeForLastAutoConnectOrAutoScanIfDisconnectedState();
        BleGattClientCentral client = BleGattClientCentral.getInstance(app);
        if (client.getConnectionState() != 0) {
            return;
        }
        // A scan starts only when autoConnect reports false and the client allows pairing.
        if (!client.autoConnect() && client.getPairingEnableFlag()) {
            // A delay of 0 still posts to the main-thread queue, so the scan starts after the
            // current main-thread work.
            app.postScanStartHandlerWithDelay(0);
        }
    }

    public void postScanStartHandlerWithDelay(long delayMillis) {
        bleTaskHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDeviceScan();
            }
        }, delayMillis);
    }

    private final ServiceConnection scanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            scanService = ((BleDeviceScanService.LocalBinder) service).getService();
            // A scan requested before the binding finished starts here.
            scanService.startScan(0, scanCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding is kept. With BIND_AUTO_CREATE the system reconnects when the service
            // comes back, and onServiceConnected starts the scan again.
            scanService = null;
        }
    };

    private void startDeviceScan() {
        // While a bind is pending neither branch runs, and onServiceConnected starts the scan once
        // the service is connected.
        if (scanService != null) {
            scanService.startScan(0, scanCallback);
        } else if (!scanBound) {
            // If bindService fails, scanBound stays false and the next call tries again.
            scanBound = bindService(new Intent(this, BleDeviceScanService.class), scanConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void stopDeviceScan() {
        // Clears the service and the binding together, so the next startDeviceScan binds afresh.
        BleDeviceScanService service = scanService;
        scanService = null;
        if (service != null) {
            service.stopScan();
        }
        if (scanBound) {
            scanBound = false;
            unbindService(scanConnection);
        }
    }

    /**
     * Service UUID a scan result must advertise, along with a name containing "W770", to be
     * connected.
     */
    private static final ParcelUuid W770_SERVICE = ParcelUuid.fromString("5077d6aa-55ed-11e5-885d-feff819cdc9f");

    /**
     * スキャン結果：W770（ファーム更新中は更新先アドレス）なら接続、別機種なら通知してスキャン継続
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            synchronized (getLock()) {
                BluetoothDevice device = result.getDevice();
                // The device name can be null, in which case the name from the advertisement is
                // used instead.
                String name = device.getName();
                if (name == null && result.getScanRecord() != null) {
                    name = result.getScanRecord().getDeviceName();
                }
                BleGattClientCentral client = BleGattClientCentral.getInstance(WatchAppApplication.this);
                // During a firmware update only the address from getOTAaddr is connected; every
                // other result is ignored, with no broadcast.
                if (client.isUpdating()) {
                    if (device.getAddress().equalsIgnoreCase(client.getOTAaddr())) {
                        stopDeviceScan();
                        client.connect(device.getAddress(), false);
                    }
                    return;
                }
                List<ParcelUuid> uuids = result.getScanRecord() == null ? null : result.getScanRecord().getServiceUuids();
                // Example: a device advertising this UUID but with no name matches neither branch
                // and is ignored while the scan goes on.
                if (uuids != null && uuids.contains(W770_SERVICE) && name != null && name.contains("W770")) {
                    stopDeviceScan();
                    client.connect(device.getAddress(), false);
                } else if (uuids != null && !uuids.contains(W770_SERVICE)) {
                    // Reached only for devices advertising other services, and the scan continues;
                    // results with no service UUIDs are ignored.
                    ScanDeviceName = name == null ? "" : name;
                    Intent intent = new Intent("intent_w770riiiver_W770_OtherDeviceConnect");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
            }
        }
    };

    // ---- リ・インバー

    public static boolean isIiideaRunning(String id) {
        // runningIiidea is a synchronized set, so these three work from any thread; a null ID is
        // never reported as running.
        return id != null && runningIiidea.contains(id);
    }

    public static void setIiideaRunning(String id) {
        runningIiidea.add(id);
    }

    public static void clrIiideaRunning(String id) {
        runningIiidea.remove(id);
    }

    /**
     * 時計ボタンのトリガーに設定中のアプレット名（無ければ空文字）
     */
    public static String chkButtonPressTrigger(Context context) {
        // ButtonTriggerActive holds an applet ID; only an activated applet with that ID in
        // triggerList counts.
        if (triggerList != null && ButtonTriggerActive != null) {
            for (ERApplet applet : triggerList) {
                if (ButtonTriggerActive.equals(applet.getId()) && applet.isActivated()) {
                    // The title for the default locale is returned; a missing translation gives an
                    // empty string.
                    String title = applet.getApplet().getTitle().get(Locale.getDefault());
                    return title == null ? "" : title;
                }
            }
        }
        return "";
    }

    /**
     * 指定時刻トリガー：時計の稼動確認(C01D、約1分毎)のたびに現在時刻と照合する
     */
    public static void appointedIiidea(Context context) {
        ObdanexTriggerUtil.INSTANCE.executeAppointedTimeTTrigger(context);
    }

    /**
     * リピートタイマー：接続（C017）から数え直す
     */
    public static void executeRepeatTimer() {
        if (activeRepeatTimerList != null) {
            for (ActiveRepeatTimer timer : activeRepeatTimerList) {
                // Every active timer starts counting again from zero.
                timer.countTime = 0;
            }
        }
    }

    /**
     * リピートタイマー：稼動確認(C01D、約1分毎)ごとに数え、繰り返し間隔に達したら実行する
     */
    public static void countUpRepeatTimer() {
        if (activeRepeatTimerList == null) {
            return;
        }
        // Iterates over a copy so a trigger that changes the list during the loop can't break the
        // iteration; the timer objects themselves are shared.
        for (ActiveRepeatTimer timer : new ArrayList<>(activeRepeatTimerList)) {
            timer.countTime++;
            // A repeatTime of zero or less never fires. Example: with repeatTime 5, the timer
            // fires on the fifth call after a reset, then counts from zero again.
            if (timer.repeatTime > 0 && timer.countTime >= timer.repeatTime) {
                timer.countTime = 0;
                ObdanexTriggerUtil.INSTANCE.executeRepeatTimerTrigger(app, timer.id);
            }
        }
    }

    // ---- CSV・世界時計DB

    /**
     * CSVの1行を分割する（"…"で囲んだ項目はカンマを含められる。空行は項目なし）
     */
    public static List<String> csvSplit(String line) {
        // A null line throws here; spaces are kept as part of items.
        List<String> list = new ArrayList<>();
        if (line.isEmpty()) {
            return list;
        }
        StringBuilder item = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                // Inside quotes a doubled quote stands for one quote, so "x""y" gives x"y.
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    item.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == ',' && !quoted) {
                // Example: a,"b,c", gives three items: a, b,c and an empty last item, because the
                // final item is always added.
                list.add(item.toString());
                item.setLength(0);
            } else {
                item.append(c);
            }
        }
        list.add(item.toString());
        return list;
    }

    /**
     * タイムゾーン変更表を（再）読み込みする必要があるか（未読込か、ダウンロードで更新された）
     */
    public static boolean checkReadTimeZoneDB() {
        File file = new File(app.getFilesDir(), TIME_ZONE_DB_FILE);
        // A missing file gives false, so the list read earlier stays in use.
        return file.exists() && file.lastModified() != timeZoneDBModified;
    }

    /**
     * タイムゾーン変更表を読み込む。列：タイムゾーンID, UTCオフセット(秒), 夏時間(1/0), 変更年, 月, 日, 時刻(H:M:S)
     */
    public static void readTimeZoneDB() {
        File file = new File(app.getFilesDir(), TIME_ZONE_DB_FILE);
        ArrayList<TimeZoneData> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Empty lines and lines starting with # are skipped.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                List<String> items = csvSplit(line);
                TimeZoneData data = new TimeZoneData();
                // A line with fewer than seven items throws IndexOutOfBoundsException, and a
                // non-numeric offset or DST flag throws NumberFormatException. The catch abandons
                // the whole read and keeps the old list and timestamp, so checkReadTimeZoneDB
                // keeps asking for a read.
                data.timeZoneId = items.get(0);
                data.utcOffsetSec = Integer.parseInt(items.get(1).trim());
                data.isdst = Integer.parseInt(items.get(2).trim());
                data.chgYear = items.get(3).trim();
                data.chgMonth = items.get(4).trim();
                data.chgDay = items.get(5).trim();
                data.chgTime = items.get(6).trim();
                list.add(data);
            }
            // The list is swapped in only after every line has parsed, so readers never see a
            // partial table.
            timeZoneDataList = list;
            // Recorded last, so a failed read is never marked as done.
            timeZoneDBModified = file.lastModified();
        } catch (IOException | RuntimeException e) {
            Logger.e("TimeZoneDB read error: " + e);
        }
    }

    public static ArrayList<TimeZoneData> getTimeZoneDataList() {
        return timeZoneDataList;
    }
}
