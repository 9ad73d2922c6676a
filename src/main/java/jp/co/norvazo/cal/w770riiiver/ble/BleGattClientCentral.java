/*
 * Runs the phone side of a Bluetooth LE link to one watch. It opens connections through connect
 * and autoConnect, filters GATT callbacks by device name and by the address held in
 * mDeviceAddress, and reacts to the watch's messages by their command byte. Every outgoing read or
 * write goes through mEventQueueList: writeMTSS, writeOTA and the readRequest methods add to it
 * and start the head only when it is alone, while the read and write callbacks or a 10-second
 * response timer remove the head and start the next. A link moves from connected, through service
 * discovery and a deferred indication-enable descriptor write, to mBondedFlag; until that flag is
 * set only the two device-information reads leave the queue. A firmware update is a numbered step
 * machine fed by broadcasts into processStep, which sends the image as blocks of chunks to the
 * SPOTA characteristics, and the callbacks and queue methods all synchronize on
 * WatchAppApplication.getLock().
 */
package jp.co.norvazo.cal.w770riiiver.ble;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.activity.MainActivity;
import jp.co.norvazo.cal.w770riiiver.activity.ManufacturingSetupActivity;
import jp.co.norvazo.cal.w770riiiver.activity.SmartPhoneSearchActivity;
import jp.co.norvazo.cal.w770riiiver.database.WatchAppDbClient;
import jp.co.norvazo.cal.w770riiiver.model.AlarmInfo;
import jp.co.norvazo.cal.w770riiiver.model.BondedDevice;
import jp.co.norvazo.cal.w770riiiver.model.ContinuousUseTime;
import jp.co.norvazo.cal.w770riiiver.model.DailyLLI;
import jp.co.norvazo.cal.w770riiiver.model.LLIValue;
import jp.co.norvazo.cal.w770riiiver.model.LLIValueDay;
import jp.co.norvazo.cal.w770riiiver.model.NotificationCallInfo;
import jp.co.norvazo.cal.w770riiiver.model.OffsetInfo;
import jp.co.norvazo.cal.w770riiiver.model.RelationalAddress;
import jp.co.norvazo.cal.w770riiiver.model.WatchMode;
import jp.co.norvazo.cal.w770riiiver.model.WeeklyLLI;
import jp.co.norvazo.cal.w770riiiver.piececore.W770BatteryLevelServiceExecutor;
import jp.co.norvazo.cal.w770riiiver.piececore.W770LightLevelServiceExecutor;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerUtil;
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;
import jp.co.norvazo.cal.w770riiiver.util.Common;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.webapi.WebApiGetImgTask;
import jp.co.norvazo.cal.w770riiiver.webapi.WebApiGetWtdbTask;

/**
 * 特定の時計機能用BLEクライアント
 */
public final class BleGattClientCentral {

    /**
     * Written as unsigned 32-bit values to the SPOTA memory-device characteristic by sendEndSignal
     * and sendRebootSignal; only the top byte differs between the two, 0xFE against 0xFD.
     */
    public static final int END_SIGNAL = 0xFE000000;
    public static final int REBOOT_SIGNAL = 0xFD000000;
    /**
     * Pin numbers packed one per byte by getMemParamsSPI, MISO in the top byte, then MOSI, CS and
     * SCK, which with these values gives 0x05060300.
     */
    private static final int SCK_GPIO = 0;
    private static final int MOSI_GPIO = 6;
    private static final int MISO_GPIO = 5;
    private static final int CS_GPIO = 3;
    /**
     * Shifted into the top byte by getSpotaMemDev and ORed with imageBank, so the memory-device
     * value written at step 2 is 0x13000000.
     */
    public static final int MEMORY_TYPE_EXTERNAL_SPI = 0x13;
    private static BondedDevice BondedDeviceInfo;
    /**
     * Static, so it survives the per-connection resets of the instance;
     * updateCpc201ObdanexHandActionSendFlg sets it when CmdMTSS recognises the sent bytes, and
     * each new link in onConnectionStateChange clears it.
     */
    public static boolean isExecutedRiiverHandAction;
    /**
     * Error codes of this class, placed in mErrors next to the device's own codes; onError clears
     * all OTA state only for OTA_ERROR_DISCONNECTED, while the low-battery code leaves step and
     * counters in place.
     */
    public static final int OTA_ERROR_DISCONNECTED = 20;
    public static final int OTA_ERROR_LOW_BATTERY = 21;
    /**
     * Singleton kept statically; getInstance replaces mContext with the application context on
     * every call, so broadcasts, activity starts and system-service lookups all use that context.
     */
    private static BleGattClientCentral mInstance;
    private static Context mContext;
    /**
     * Static so that WTDBDownloadProc can see whether a download begun by an earlier call is still
     * running and keep at most one in progress.
     */
    private static WebApiGetWtdbTask mGetWtdbTask;
    /**
     * Bank number ORed into the low bits of the memory-device value; with 0 only the memory type
     * in the top byte remains.
     */
    private static final int imageBank = 0;
    /**
     * Message text per OTA error code, filled by initErrorMap and read by onError and
     * broadcastFirmUpdateResult; a code that is not in the map yields a null message.
     */
    private SparseArray<String> mErrors;

    /**
     * Image being uploaded; loadFirmFile opens it with 240-byte blocks, and setPatchLength,
     * sendBlock and onSuccess read it, so the upload steps need it loaded before they run.
     */
    private File mFirmFile;

    // OTAタスク中のステップ
    protected int step;
    // OTAタスク中の最終ブロック判定フラグ
    private boolean lastBlock = false;
    // 最終ブロックのパッチ長設定済みフラグ
    private boolean preparedForLastBlock = false;

    /**
     * 時計とのBluetooth LE接続状態
     * 0 : DISCONNECTED, （切断）
     * 1 : CONNECTING,   （接続中）
     * 2 : CONNECTED,    （接続）
     * 3 : SERVICES_DISCOVERED,     （サービス取得）
     */
    private volatile int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * 接続済みデバイスアドレス
     */
    private String mDeviceAddress;
    /**
     * ペアリング情報
     */
    private boolean mBondedFlag;
    /**
     * 接続時シーケンス実行中フラグ
     * true：接続シーケンス実行中
     * false：接続シーケンス未実行中
     */
    private boolean mConnectionSequenceFlag;

    /**
     * IndicationEnable登録処理のリトライカウント
     */
    private int mIndicationEnableRetryCount;

    /**
     * onDescriptorWrite()（ファーム更新用）のリトライカウント
     */
    private int mWriteDescriptorForOtaRetryCount;

    /**
     * サービスディスカバースのリトライカウント
     */
    private int mServicesDiscoverRetryCount;

    /**
     * キャラクタRead/Writeエラー時のリトライカウント
     */
    private int mCharReadWriteRetryCountForError;

    /**
     * 遅延実行中かの判定用フラグ
     */
    private boolean mIndicationEnableScheduled;

    /**
     * 遅延実行中かの判定用タイマー
     */
    private Timer mIndicationEnableTimer = new Timer();
    /**
     * Characteristic Read/Writeレスポンス待ちチェックタイマー
     */
    private Timer mCharReadWriteResponseCheckTimer;

    /**
     * mMediaPlayer
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Receives the outcome of every write on the link: a confirmed write calls both onWriteSuccess
     * overloads, the int one with the first byte of the written value, and a refused or finally
     * failed write calls the onWriteFailed pair the same way.
     */
    public interface CharacteristicWriteListener {
        public void onWriteSuccess();

        public void onWriteSuccess(int value);

        public void onWriteFailed();

        public void onWriteFailed(int value);
    }

    /**
     * Only one listener is held, and it hears about every write on the link, OTA writes included,
     * not only those of the caller that registered it.
     */
    private CharacteristicWriteListener characteristicWriteListener;

    public void setCharacteristicWriteListener(CharacteristicWriteListener characteristicWriteListener) {
        this.characteristicWriteListener = characteristicWriteListener;
    }

    public interface SmartPhoneSearchListener {
        void onSmartPhoneSearchTimeout();
    }

    SmartPhoneSearchListener smartPhoneSearchListener;

    public void setSmartPhoneSearchListener(SmartPhoneSearchListener smartPhoneSearchListener) {
        this.smartPhoneSearchListener = smartPhoneSearchListener;
    }

    /**
     * Fed by processStep at each step 5 with the percentage from sendBlock, or with 100 once the
     * end signal or success is reached.
     */
    public interface OTAProgressListener {
        public void firmUpdateProgress(float progress);
    }

    private OTAProgressListener otaProgressListener;

    public void setOtaProgressListener(OTAProgressListener otaProgressListener) {
        this.otaProgressListener = otaProgressListener;
    }

    /**
     * After this, step 5 stops reporting progress, since processStep checks for null before
     * calling the listener.
     */
    public void removeOtaProgressListener() {
        this.otaProgressListener = null;
    }

    /**
     * Indication要求の許可フラグ
     */
    private boolean isArrowedRequestIndication;

    /**
     * BLE接続キューリスト
     */
    private List<String> mConnectRequestAddressList;
    /**
     * BLE接続キューリスト
     */
    private List<BluetoothGatt> mConnectRequestList;

    /**
     * ファームウェアバージョン情報
     */
    private String mBTVersion;
    /**
     * OTA ターゲットBLEアドレス
     */
    private String mUpdateTargetAddress;
    /**
     * OTAファームへの再接続済みフラグ
     */
    private boolean mReConnectedToOtaFirm = false;
    /**
     * OTA最終確認メッセージ送信済みフラグ
     */
    private boolean mOtaUploadMessageSent = false;
    /**
     * 接続中のGATT
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * アドレス情報受領フラグ
     */
    private boolean bdAddressReceived = false;
    /**
     * 連続使用時間のブロードキャスト送信済みフラグ
     */
    private boolean sendBroadCastContinuousUseTime = false;

    /**
     * True once checkContinuousUseTime has broadcast a changed continuous-use tier during the
     * current link; onConnectionStateChange sets it back to false on every new link.
     */
    public boolean isSendBroadCastContinuousUseTime() {
        return sendBroadCastContinuousUseTime;
    }

    public void setSendBroadCastContinuousUseTime(boolean sendBroadCastContinuousUseTime) {
        this.sendBroadCastContinuousUseTime = sendBroadCastContinuousUseTime;
    }

    /**
     * BLE Read/Write Event Queue
     */
    private BleEventQueueList mEventQueueList;

    /**
     * 受信中のデバイス名データ
     */
    private byte[] mTempBytesA;
    /**
     * Buffers for the second and third pairing-slot names, filled by commands 0x12 and 0x13 the
     * same way mTempBytesA is filled by 0x11.
     */
    private byte[] mTempBytesB;
    private byte[] mTempBytesC;
    /**
     * One bit per name slot, 0 to 2, set when that slot's name is complete; checkDeviceNameReceive
     * does its work only when all three are set.
     */
    private BitSet deviceNameReceive;
    /**
     * Last weekly and daily values decoded from commands 0x0B and 0x14; each goes back to null
     * after it is stored and again when services are discovered.
     */
    private WeeklyLLI weeklyLLI = null;
    private DailyLLI dailyLLI = null;

    /**
     * Time of the last crown pull seen in command 0x0A; 0 means no pull is pending, and the
     * delayed crown trigger runs only while this is non-zero.
     */
    private long crownPulledTimeMillis = 0;

    /**
     * Set by command 0x17 and cleared on a new link and in closeGattClient; while set, a 0x0C
     * press with phone search off first offers the button trigger.
     */
    private boolean isPhoneRingActionExeFlag;

    /**
     * Called just before the three name requests in command 0xD2, so that leftover bytes or slot
     * bits from an earlier round cannot join the new names.
     */
    public void initDeviceName() {
        synchronized (WatchAppApplication.getLock()) {
            deviceNameReceive = new BitSet(3);
            deviceNameReceive.clear();
            mTempBytesA = new byte[0];
            mTempBytesB = new byte[0];
            mTempBytesC = new byte[0];
        }
    }

    /**
     * Once the three slot names from commands 0x11 to 0x13 are in, compares this phone's adapter
     * name with the name kept for the slot the phone occupies, resends it to the watch when it
     * differs, then sends the continuous-use setting and starts the two downloads; with fewer than
     * three bits set it does nothing.
     */
    public void checkDeviceNameReceive() {
        if (deviceNameReceive.cardinality() == 3) {
            List<RelationalAddress> relationalAddressList = new WatchAppDbClient(mContext).getRelationalAddressList();
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

            // The adapter name is trimmed by Common.subStr to Common.DEVICE_NAME_BYTES in UTF-8
            // before it is compared with the stored name and sent.
            String deviceName = Common.subStr(bluetoothAdapter.getName(), Common.DEVICE_NAME_BYTES, "UTF-8");
            byte[] b;
            // Slot number stored from command 0x0E; a value of 0 or less, or an empty
            // relational-address table, skips the name comparison but not the sends below.
            int connectedPosition = SharedPrefs.getConnectedPosition(mContext);
            if (relationalAddressList != null && relationalAddressList.size() > 0 && connectedPosition > 0) {
                boolean isChanged = false;
                // Each slot is compared only with its own stored name, and only a difference sets
                // isChanged, so an unchanged name is never resent.
                if (connectedPosition == 1) {
                    if (!SharedPrefs.getPairingDevice1(mContext).equals(deviceName)) {
                        SharedPrefs.storePairingDevice1(mContext, deviceName);
                        isChanged = true;
                    }
                }
                if (connectedPosition == 2) {
                    if (!SharedPrefs.getPairingDevice2(mContext).equals(deviceName)) {
                        SharedPrefs.storePairingDevice2(mContext, deviceName);
                        isChanged = true;
                    }
                }
                if (connectedPosition == 3) {
                    if (!SharedPrefs.getPairingDevice3(mContext).equals(deviceName)) {
                        SharedPrefs.storePairingDevice3(mContext, deviceName);
                        isChanged = true;
                    }
                }

                if (isChanged) {
                    // CmdMTSS.cpc15 returns the name split over several packets; each is queued in
                    // order through writeMTSS, where identical neighbours would be merged.
                    for (byte[] bytes : CmdMTSS.cpc15(deviceName)) {
                        getInstance(mContext).writeMTSS(bytes);
                    }
                }
            }
            // The continuous-use setting goes out every time the names complete, whether or not a
            // name changed.
            b = CmdMTSS.cpc08(SharedPrefs.getContinuousUseTime(mContext));
            writeMTSS(b);
            // Starts the WTDB download only when none from an earlier call is still running.
            WTDBDownloadProc();
            // 最新ファームのダウンロード（同じバージョンならダウンロードしない）
            new WebApiGetImgTask(mContext).execute();
        }
    }

    /*
     * スマートフォンサーチ有効フラグ
     */
    boolean RequestSmartPhoneSearch = false;

    public boolean getRequestSmartPhoneSearch() {
        return RequestSmartPhoneSearch;
    }

    /*
     * スマートフォンサーチ中フラグ
     */
    private boolean mSearchFlg = false;

    /*
     * スマートフォンサーチ時の音声・バイブ
     */
    private AudioManager mAudioManager = null;
    private Vibrator mVibrator;
    /**
     * Ringer mode and alarm volume saved by playAudio before it changes them, and written back by
     * stopAudio.
     */
    private int AudioringerMode = AudioManager.RINGER_MODE_NORMAL;
    private int DefaultVolume = 1;

    /*
     * スマートフォンサーチのタイムアウト
     */
    private volatile Handler mBgSearchHandler = new Handler();
    /**
     * Replaced on every background search, so stopBgSearchHandler removes only the most recent
     * timeout runnable.
     */
    private volatile Runnable mBgSearchRunnable;

    /**
     * Cancels the pending 30-second background search timeout without stopping sound or vibration;
     * stopAudio does that part.
     */
    public void stopBgSearchHandler() {
        Logger.d("BleGattClient スマホサーチタイムアウトハンドラ停止");
        mBgSearchHandler.removeCallbacks(mBgSearchRunnable);
    }

    /**
     * Created in the constructor, so it posts to the looper of the thread that first called
     * getInstance; startSmartPhoneSearch and stopSmartPhoneSearch share it.
     */
    private Handler mSearchHandler;

    /**
     * Stops any earlier sound, saves the ringer mode and alarm volume, forces the normal ringer
     * mode, raises the alarm stream to at least half its maximum, plays the search sound once
     * prepared and starts a repeating vibration; mSearchFlg then reads true for the timeouts and
     * stopAudio.
     */
    private void playAudio() {
        // If the player is still playing, stop it
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        int volume = -1;
        int temp_volume = -1;

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Floor of half the maximum alarm volume, by integer division: a maximum of 7 gives 3.
        volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        volume = volume / 2;
        AudioringerMode = mAudioManager.getRingerMode();
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Read after the ringer change; this is the value stopAudio writes back.
        DefaultVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        temp_volume = DefaultVolume;

        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(mContext, Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.smart_phone_search));
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mMediaPlayer.prepare();

            // Keeps the louder of the two: with a floor of 3, a current volume of 2 is raised to 3
            // and a volume of 5 stays 5.
            if (temp_volume <= volume) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
            } else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, temp_volume, 0);
            }

            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();

        } catch (IOException e) {
        }

        // The vibration starts and mSearchFlg is set even when the sound failed to load, because
        // the IOException above is caught and ignored.
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern of 500 ms off then 500 ms on; repeat index 0 makes it cycle until stopAudio
        // calls cancel.
        long[] pattern = new long[2];
        pattern[0] = 500;
        pattern[1] = 500;
        mVibrator.vibrate(pattern, 0);
        mSearchFlg = true;
    }

    /**
     * The player is released only if it is still playing, and the volume and ringer mode are
     * written back only if playAudio has run at least once, because mAudioManager is null until
     * then.
     */
    public void stopAudio() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        mSearchFlg = false;

        if (mAudioManager != null) {
            // restore DefaultVolume
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, DefaultVolume, 0);
            // restore AudioringerMode
            mAudioManager.setRingerMode(AudioringerMode);
        }
    }

    public boolean getSearchFlg() {
        return mSearchFlg;
    }

    /**
     * Rings for SmartPhoneSearchActivity. SearchTimeoutRunnable answers the watch and stops the
     * sound after SMART_PHONE_SEARCH_TIMEOUT unless stopAudio() has ended the search first.
     */
    public void startSmartPhoneSearch() {
        playAudio();
        // Removing every pending callback first leaves exactly one timeout queued, even when the
        // search is restarted before the previous one fired.
        mSearchHandler.removeCallbacksAndMessages(null);
        mSearchHandler.postDelayed(new SearchTimeoutRunnable(new BluetoothGattCallbackImplCentral()), BleConstants.SMART_PHONE_SEARCH_TIMEOUT);
    }

    /**
     * Cancels the pending timeout only; sound and vibration continue until stopAudio is called.
     */
    public void stopSmartPhoneSearch() {
        mSearchHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 自動再接続しないフラグ
     */
    private boolean isNotAutoRecconect = false;

    /*
     * サービスディスカバー完了時刻
     */
    volatile long serviceDiscoveredTimeMilis = 0;

    /**
     * コンストラクタ
     */
    private BleGattClientCentral() {
        // Sets connection flags, retry counters and the upload sequence to their starting values;
        // chunkCounter starts at -1 because sendBlock adds one before using it as an index.
        mDeviceAddress = "";
        mBondedFlag = false;
        mConnectionSequenceFlag = false;

        mIndicationEnableRetryCount = 0;
        mWriteDescriptorForOtaRetryCount = 0;
        mServicesDiscoverRetryCount = 0;
        mCharReadWriteRetryCountForError = 0;

        mIndicationEnableScheduled = false;
        mConnectRequestAddressList = new ArrayList<>();
        mConnectRequestList = new ArrayList<>();

        lastBlock = false;
        preparedForLastBlock = false;
        lastBlockSent = false;
        rebootSignalSent = false;
        endSignalSent = false;
        mReConnectedToOtaFirm = false;
        mOtaUploadMessageSent = false;

        blockCounter = 0;
        chunkCounter = -1;
        progress = 0;

        mEventQueueList = new BleEventQueueList();

        // The error map has to exist before any callback can reach onError or
        // broadcastFirmUpdateResult.
        initErrorMap();

        // A no-argument Handler binds to the calling thread's looper, so the first getInstance
        // call must come from a thread that has one; the other field-initialised handlers are
        // bound the same way.
        mSearchHandler = new Handler();


    }

    /**
     * Returns the one shared client, creating it on the first call; taking the lock makes creation
     * happen once even when callers race.
     */
    public static BleGattClientCentral getInstance(Context context) {
        synchronized (WatchAppApplication.getLock()) {
            mContext = context.getApplicationContext();
            if (mInstance == null) {
                mInstance = new BleGattClientCentral();
            }
            return mInstance;
        }
    }

    /**
     * 連続使用時間ステータス送信
     */
    private void checkContinuousUseTime() {
        // Picks the continuous-use limit from this week's point total, rebuilds, stores and sends
        // the setting only for the lowest tier, and broadcasts the tier in hours; the four tiers
        // map to 2520, 1800, 1080 and 360 minutes.
        long mondayMillis = LLIValueDay.getMondayOfLLIWeek().getTimeInMillis();
        int weekPoint = LLIValueDay.getLLIWeekTotalPoint(mContext);

        Intent intent = new Intent();
        intent.setAction("intent_w770riiiver_ContinuousUseTime");

        int continuousTime = 0;
        // A week total at or above the 4-hour border but below the 6-hour one, for example,
        // selects 4 hours and 1800 minutes.
        if (weekPoint >= SharedPrefs.CONTINUOUS_USE_TIME_BORDER_6H) {
            intent.putExtra("intent_w770riiiver_continuousHour", 6);
            continuousTime = 2520;
        } else if (weekPoint >= SharedPrefs.CONTINUOUS_USE_TIME_BORDER_4H) {
            intent.putExtra("intent_w770riiiver_continuousHour", 4);
            continuousTime = 1800;
        } else if (weekPoint >= SharedPrefs.CONTINUOUS_USE_TIME_BORDER_2H) {
            intent.putExtra("intent_w770riiiver_continuousHour", 2);
            continuousTime = 1080;
        } else {
            intent.putExtra("intent_w770riiiver_continuousHour", 0);
            continuousTime = 360;
        }

        ContinuousUseTime continuousUseTime = SharedPrefs.getContinuousUseTime(mContext);
        if (continuousUseTime.continuousUseTimeMinutes != continuousTime) {
            // A higher tier is applied only when this week's Monday is later than the stored
            // last-check date; otherwise the method returns without sending or broadcasting.
            if (continuousTime != 360 && mondayMillis <= SharedPrefs.getContinuousCheckDate(mContext)) {
                return;
            }
            // For the 360-minute tier the setting is rebuilt from the stored terminate time and
            // the link-loss call pattern, saved as hex and sent; the higher tiers only broadcast
            // below.
            if (continuousTime == 360) {
                NotificationCallInfo notificationCallInfo = NotificationCallInfo.getInfoFromPattern(SharedPrefs.getNotificationCallPatternLinkLoss(mContext));
                continuousUseTime = new ContinuousUseTime();
                continuousUseTime.continuousUseTimeMinutes = continuousTime;
                continuousUseTime.startTimeHour = 0;
                continuousUseTime.startTimeMinute = 0;
                continuousUseTime.endTimeHour = SharedPrefs.getTerminateTimeHour(mContext);
                continuousUseTime.endTimeMinute = SharedPrefs.getTerminateTimeMinute(mContext);
                continuousUseTime.motorPattern = notificationCallInfo.motor;
                continuousUseTime.buzzerPattern = notificationCallInfo.buzzer;
                byte[] b = CmdMTSS.cpc08(continuousUseTime);
                SharedPrefs.storeContinuousUseTime(mContext, Common.bin2hex(b));
                getInstance(mContext).writeMTSS(b);
            }

            // The broadcast carries the hours chosen above (6, 4, 2 or 0), and the flag records
            // that it was sent during this link.
            mContext.sendBroadcast(intent);
            sendBroadCastContinuousUseTime = true;
        }
    }

    ////////////////////////////////////////////////////////////////
    //
    //  BLE接続処理
    //
    ////////////////////////////////////////////////////////////////

    /**
     * GATTクライアントのコールバック
     */
    class BluetoothGattCallbackImplCentral extends BluetoothGattCallback {
        /**
         * Gives the callback an explicit handle on the outer client; each connect builds a new
         * callback object, so all lasting state lives in the outer class.
         */
        final BleGattClientCentral client = BleGattClientCentral.this;
        /**
         * Time of the previous 0x0A message, used only to log the gap between crown events.
         */
        private long debug_delta_time = 0;

        private BluetoothGattCallbackImplCentral() {
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Every callback takes the application lock, so it never interleaves with queue or
            // state changes made from other threads holding the same lock.
            synchronized (WatchAppApplication.getLock()) {
                // A device whose name lacks the expected substring, or that has no address, is
                // dropped before any state is touched.
                if (gatt == null || gatt.getDevice() == null || gatt.getDevice().getName() == null ||
                        !gatt.getDevice().getName().contains("W770") || gatt.getDevice().getAddress() == null) {
                    return;
                }
                Logger.d("◆◇◆◇ onConnectionStateChange status:" + status + " newState:" + newState + " addr:" + gatt.getDevice().getAddress());
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // A 30-second wake lock is taken before the link setup below starts.
                    WatchAppApplication.getApp().StartWakeLock(30000);
                    // 接続完了
                    int connectionState = getConnectionState();
                    // A second device reaching connected while one is linked is disconnected; a
                    // repeated event for the linked device is ignored so discovery is not
                    // restarted.
                    if (connectionState == BluetoothProfile.STATE_CONNECTED
                            || connectionState == BleConstants.CONNECTION_STATE_SERVICE_DISCOVERED) {
                        if (!mDeviceAddress.equalsIgnoreCase(gatt.getDevice().getAddress())) {
                            Logger.d("※※※ 既に接続済みなので他デバイスの接続は拒否する");
                            gatt.disconnect();
                            return;
                        } else {
                            Logger.d("※※※ 既に接続済みなので同一デバイスの接続は無視する");
                            return;
                        }
                    }

                    // From here a new link starts: saved settings are prepared for discovery,
                    // scanning stops and the per-connection flags are cleared.
                    SharedPrefs.initSettingsBeforeDiscoverServices(mContext);
                    WatchAppApplication.getApp().stopDeviceScan();
                    bdAddressReceived = false;
                    sendBroadCastContinuousUseTime = false;

                    // mDeviceAddress has to be set before discoverServices, because
                    // onServicesDiscovered and the other callbacks drop anything whose address
                    // does not match it.
                    mDeviceAddress = gatt.getDevice().getAddress();
                    isPhoneRingActionExeFlag = false;
                    isExecutedRiiverHandAction = false;
                    isNotAutoRecconect = false;

                    // 遅延実行解除
                    mIndicationEnableTimer.cancel();
                    mIndicationEnableScheduled = false;

                    Logger.d("%%%%%%%　mDeviceAddress:" + mDeviceAddress);

                    // キュークリア
                    mEventQueueList.clear();

                    //discoverServices()のリトライカウントクリア
                    mServicesDiscoverRetryCount = 0;

                    // サービス取得
                    gatt.discoverServices();

                    // 接続中を通知
                    broadcastConnectionState(BluetoothProfile.STATE_CONNECTED);

                    // OTA再接続完了
                    if (isUpdating() && isOtaAddress(mDeviceAddress)) {
                        mReConnectedToOtaFirm = true;
                    }

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // 切断完了
                    int connectionState = getConnectionState();
                    // While a device is linked, a disconnect from some other address is ignored so
                    // it cannot tear down the current link.
                    if (connectionState == BluetoothProfile.STATE_CONNECTED
                            || connectionState == BleConstants.CONNECTION_STATE_SERVICE_DISCOVERED) {
                        if (!mDeviceAddress.equalsIgnoreCase(gatt.getDevice().getAddress())) {
                            Logger.d("※※※ 既に接続済みなので無関係のデバイスの切断イベントは無視する");
                            return;
                        }
                    }

                    WatchAppApplication.getApp().StartWakeLock(35000);
                    // 保持中のLLI値を破棄
                    SharedPrefs.removeLliValue(mContext);
                    SharedPrefs.removeLliReceiveDatetime(mContext);
                    // 切断を通知
                    if (gatt.getDevice().getAddress().equalsIgnoreCase(mDeviceAddress)) {
                        broadcastConnectionState(BluetoothProfile.STATE_DISCONNECTED);
                    }

                    // closeGattClient resets mConnectionState only when this gatt belongs to the
                    // current device.
                    closeGattClient(gatt);

                    // A disconnect after reconnecting to the update firmware ends the update with
                    // OTA_ERROR_DISCONNECTED, and onError then clears the OTA state.
                    if (isUpdating() && mReConnectedToOtaFirm) {
                        // OTA終了
                        onError(OTA_ERROR_DISCONNECTED);
                    }

                    // Outside an update, leftover OTA flags are cleared so the next update starts
                    // at step -1 and block 0.
                    if (!isUpdating()) {
                        clearOtaInfo();
                    }

                    // キャラRead/Writeレスポンスチェック用Timer解除
                    if (mCharReadWriteResponseCheckTimer != null) {
                        mCharReadWriteResponseCheckTimer.cancel();
                        mCharReadWriteResponseCheckTimer = null;
                        mCharReadWriteResponseCheckTimerRetryCount = 0;
                    }

                    //リトライカウントクリア
                    mWriteDescriptorForOtaRetryCount = 0;
                    mServicesDiscoverRetryCount = 0;
                    mCharReadWriteRetryCountForError = 0;

                    // 自動再接続
                    if (getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                        if (bluetoothManager != null && WatchAppApplication.isBluetoothEnableAndOn(bluetoothManager.getAdapter())) {
                            WatchAppApplication.getApp().StartWakeLock(5000);
                            // OTA中か判定して接続先を判断
                            if (isUpdating() && !mReConnectedToOtaFirm) {
                                Logger.d("OTA中なのでスキャン");
                                WatchAppApplication.getApp().postScanStartHandlerWithDelay(1000L);
                            } else {
                                WatchAppApplication.autoConnectOrAutoScanIfDisconnectedState(true);
                            }
                        }
                    }
                    Logger.d("DisconnectReason : " + status);
                }
            }
        }

        /**
         * Accepts discovery for the current device only. A failed discovery is retried up to 3
         * times before every gatt is closed; on success other pending gatts are closed, the
         * indication enable is requested, a newly bonded watch is recorded and the link is marked
         * services-discovered.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatts, int status) {
            synchronized (WatchAppApplication.getLock()) {
                if (!checkConnectedDevice(gatts)) {
                    return;
                }
                Logger.i("status: " + status);
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    // Three retries: the fourth failed status resets the counter and closes all
                    // gatts.
                    if (mServicesDiscoverRetryCount < 3) {
                        mServicesDiscoverRetryCount++;
                        Logger.e("discover error! retry...");
                        gatts.discoverServices();
                    } else {
                        Logger.e("discover error! retry over!");
                        mServicesDiscoverRetryCount = 0;
                        //切断
                        closeGattClient(null);
                    }
                    return;
                }
                // From here mBluetoothGatt is the gatt that every queued read and write uses.
                mBluetoothGatt = gatts;

                // 対象外となるデバイスの切断
                List<BluetoothGatt> deviceList = new ArrayList<>();
                for (BluetoothGatt g : mConnectRequestList) {
                    if (!g.getDevice().getAddress().equalsIgnoreCase(gatts.getDevice().getAddress())) {
                        deviceList.add(g);
                    }
                }
                for (BluetoothGatt g : deviceList) {
                    closeGattClient(g);
                }

                for (BluetoothGattService service : gatts.getServices()) {
                    Logger.i("service: " + service.getUuid().toString());
                    for (BluetoothGattCharacteristic characteristic : service
                            .getCharacteristics()) {
                        Logger.i("  characteristic: " + characteristic.getUuid().toString() + ", permission: " + characteristic.getPermissions() + ", property: " + characteristic.getProperties());
                    }
                }

                // サービス取得時刻を記録
                serviceDiscoveredTimeUpdate();

                // Exterior-inspection mode only enables indications; the normal path also starts
                // the setup sequence, drops decoded weekly and daily values and the queue, and
                // updates the bonded-device history.
                if (SharedPrefs.getExteriorInspection(mContext)) {
                    // 外装検査
                    // 受信準備
                    requestIndicationEnabled(true, true);
                } else {
                    // 時計動作
                    // 接続シーケンス開始フラグを立てる
                    setConnectionSequenceFlag(true);
                    // queryリセット
                    weeklyLLI = null;
                    dailyLLI = null;
                    // キュークリア
                    mEventQueueList.clear();
                    // 受信準備
                    requestIndicationEnabled(true, true);

                    // 複数台ペアリング時の履歴管理
                    BluetoothDevice device = gatts.getDevice();
                    // The watch is added to the bonded-device table only when the OS lists it as
                    // bonded and no row has the same address ignoring case, so repeated links do
                    // not add duplicates.
                    BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                    Set<BluetoothDevice> bondedDevice = bluetoothAdapter.getBondedDevices();
                    for (BluetoothDevice dev : bondedDevice) {
                        if (dev.getAddress().equalsIgnoreCase(device.getAddress())) {
                            WatchAppDbClient client = new WatchAppDbClient(mContext);
                            List<BondedDevice> modelList = client.getBondedDeviceList();
                            boolean isDuplicate = false;
                            if (!modelList.isEmpty()) {
                                for (BondedDevice model : modelList) {
                                    if (model.address.equalsIgnoreCase(device.getAddress())) {
                                        isDuplicate = true;
                                        break;
                                    }
                                }
                            }
                            if (!isDuplicate) {
                                BondedDevice model = new BondedDevice();
                                model.name = device.getName();
                                model.address = device.getAddress();
                                client.insertBondedDevice(model);
                            }
                        }
                    }
                }
                // サービス取得完了を通知
                broadcastConnectionState(3);
                // The services-discovered state broadcast just above is what isBluetoothSendReady
                // checks, so the two device-information reads can only be queued after it.
                if (!isUpdating()) {
                    // Indication enabling stays held back until the firmware version read returns
                    // and sets the flag; during an update it is allowed at once.
                    isArrowedRequestIndication = false;
                    //Model Number読み込み
                    readRequestModelNumber();
                    // BT version
                    readRequestFirmwareVersion();
                } else {
                    isArrowedRequestIndication = true;
                }
            }
        }

        /**
         * Handles a finished read: cancels the response timer, retries or gives up on an error
         * status, stores the firmware version or model number or broadcasts the memory info, then
         * removes the queue head and starts the next request.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatts,
                                         BluetoothGattCharacteristic characteristic, int status) {
            synchronized (WatchAppApplication.getLock()) {
                if (!checkConnectedDevice(gatts)) {
                    return;
                }
                //キャラ Read/Writeレスポンスチェック
                if (mCharReadWriteResponseCheckTimer != null) {
                    mCharReadWriteResponseCheckTimer.cancel();
                    mCharReadWriteResponseCheckTimer = null;
                    mCharReadWriteResponseCheckTimerRetryCount = 0;
                }
                // On an error status the head stays queued and may be resent; nothing below runs
                // and the head is not removed.
                if (!retryCharacteristicReadWrite(status, false, characteristic)) {
                    return;
                }
                UUID characteristicUuid = characteristic.getUuid();
                Logger.i("status: " + status + ", UUID: " + characteristicUuid.toString());
                if (characteristicUuid.equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING)) {
                    // Reading the version is what lets requestIndicationEnabled go ahead, because
                    // it sets isArrowedRequestIndication.
                    mBTVersion = characteristic.getStringValue(0);
                    SharedPrefs.storeBticVersion(mContext, mBTVersion);
                    Logger.d("※※※ ﾌｧｰﾑｳｪｱﾊﾞｰｼﾞｮﾝ : " + mBTVersion);
                    isArrowedRequestIndication = true;
                    //--------------------------------------------------------------------------------------------------------------------
                    // バージョン確認
                    //--------------------------------------------------------------------------------------------------------------------
                    String versions = mBTVersion;
                    if (versions.contains("v_")) {
                        versions = mBTVersion.substring(2);
                    }

                    // ファームウェア更新必須フラグのリセット
                    WatchAppApplication.needFirmwareUpdate = false;
                    Logger.d("needFirmwareUpdate" + WatchAppApplication.needFirmwareUpdate);
                    String[] ver = versions.split("\\.", 0);
                    // ファームバージョン取得
                    Logger.d("■■■ファームウェアバージョンの取得を行う■■■" + versions);
                    // Only a first field of exactly 1 sets needFirmwareUpdate; any other major
                    // number leaves it false, as reset just above.
                    int belowEarlyAdopterVer1 = Integer.parseInt(ver[0]);
                    // メジャーバージョンが1の場合は更新必須
                    if (belowEarlyAdopterVer1 == 1) {
                        WatchAppApplication.needFirmwareUpdate = true;
                    }

                } else if(characteristicUuid.equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING)){

                    SharedPrefs.storeModelNumber(mContext, characteristic.getStringValue(0));
                    Logger.d("※※※ ﾓﾃﾞﾙ番号 : " + characteristic.getStringValue(0));

                }else if (characteristicUuid.equals(Statics.SPOTA_MEM_INFO_UUID)) {
                    // The memory info is passed on as step 5 together with the unsigned 32-bit
                    // value read at offset 0.
                    step = 5;
                    Intent intent = new Intent();
                    intent.setAction("intent_w770riiiver_BluetoothGattUpdate");
                    intent.putExtra("step", step);
                    intent.putExtra("value", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0));
                    mContext.sendBroadcast(intent);
                }

                // The head is removed only after its response arrives, which keeps a single
                // request outstanding at a time.
                if (!mEventQueueList.isEmpty()) {
                    Logger.i("remove queue: " + Common.bin2hex(mEventQueueList.get(0).value));
                    mEventQueueList.remove(0);
                    executeReadWriteRequest();
                }
            }
        }

        /**
         * Handles a confirmed write: after the same timer and retry handling as reads, it advances
         * an update by broadcast, tells the write listener, and moves the queue on.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatts,
                                          BluetoothGattCharacteristic characteristic, int status) {

            synchronized (WatchAppApplication.getLock()) {
                if (!checkConnectedDevice(gatts)) {
                    return;
                }
                //キャラ Read/Writeレスポンスチェック
                if (mCharReadWriteResponseCheckTimer != null) {
                    mCharReadWriteResponseCheckTimer.cancel();
                    mCharReadWriteResponseCheckTimer = null;
                    mCharReadWriteResponseCheckTimerRetryCount = 0;
                }
                // As with reads, an error status leaves the head queued and skips everything
                // below.
                if (!retryCharacteristicReadWrite(status, true, characteristic)) {
                    return;
                }
                byte[] writeBytes = characteristic.getValue();
                Logger.i("status: " + status + ", UUID: " + characteristic.getUuid().toString() + ", value: " + Common.bin2hex(writeBytes));

                // During an update, a confirmed write advances the sequence by broadcast. The GPIO
                // map leads to step 4 (patch length) and the patch length leads to step 5, as does
                // the reboot signal, whose step 5 ends the update. A
                // patch-data chunk leads to step 5 only while chunkCounter is not -1, that is,
                // while chunks of the current block remain. After a block's final chunk nothing is
                // broadcast here.
                if (isUpdating()) {
                    int s = -1;
                    if (characteristic.getUuid().equals(Statics.SPOTA_GPIO_MAP_UUID)) {
                        s = 4;
                    } else if (characteristic.getUuid().equals(Statics.SPOTA_PATCH_LEN_UUID)
                            || (characteristic.getUuid().equals(Statics.SPOTA_MEM_DEV_UUID) && rebootSignalSent)) {
                        s = 5;
                    } else if (characteristic.getUuid().equals(Statics.SPOTA_PATCH_DATA_UUID) && chunkCounter != -1) {
                        Logger.d("Next block in chunk " + chunkCounter);
                        s = 5;
                    }
                    if (s > 0) {
                        Intent i = new Intent();
                        i.setAction("intent_w770riiiver_BluetoothGattUpdate");
                        i.putExtra("step", s);
                        mContext.sendBroadcast(i);
                    }
                }

                // Both success overloads are called; the second receives the first byte of the
                // written value as an int.
                if (characteristicWriteListener != null) {
                    Logger.d("a.b characteristicWriteListener書き込み完了" + characteristic.getValue()[0]);
                    characteristicWriteListener.onWriteSuccess();
                    if (characteristic.getValue() != null) {
                        characteristicWriteListener.onWriteSuccess(characteristic.getValue()[0]);
                    }
                }
                // The next queued request starts only after this one is confirmed.
                if (!mEventQueueList.isEmpty()) {
                    Logger.i("remove queue: " + Common.bin2hex(mEventQueueList.get(0).value));
                    mEventQueueList.remove(0);
                    executeReadWriteRequest();
                }
            }
        }

        /**
         * Dispatches messages from the watch: the main characteristic by its command byte, and the
         * SPOTA characteristics by their status value, which becomes an update broadcast.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatts,
                                            BluetoothGattCharacteristic characteristic) {
            synchronized (WatchAppApplication.getLock()) {
                if (!checkConnectedDevice(gatts)) {
                    return;
                }

                String CharacteristicUUID = characteristic.getUuid().toString();
                byte[] value = characteristic.getValue();
                Logger.d("▼▼▼ Bluetooth Receive. UUID:" + CharacteristicUUID + " data:" + Common.bin2hex(value));

                WatchAppDbClient client = new WatchAppDbClient(mContext);

                // Messages on this characteristic carry the command byte first; each case reads
                // its own fields from the bytes after it, and an empty message is ignored.
                if (CharacteristicUUID.equalsIgnoreCase("5112b120-5b8c-4a85-93a6-85e6ca14c92d")) {

                    WatchAppApplication.getApp().StartWakeLock(5000);
                    if (value == null || value.length == 0) {
                        return;
                    }
                    // Masking makes the command byte unsigned, so 0xD2 matches its case as 210
                    // instead of a negative byte.
                    final int operation = value[0] & 0x000000FF;
                    switch (operation) {
                        // Command 0x00 stops 0x17 from ending the setup sequence for this link.
                        // With the crown at status 2 in mode 0x00 or 0x08 it sends cpcFF instead
                        // of the time; otherwise during setup it sends cpc0D, and outside setup
                        // cpc0C with the time zone and then the time sync, both through
                        // writeMTSSWait. cpc11 is always queued last.
                        case 0x00: {
                            // コマンドC000
                            isNotAutoRecconect = true;
                            WatchAppApplication.getApp().StartWakeLock(60000);
                            if (getConnectionSequenceFlag()) {
                                WatchMode watchMode = SharedPrefs.getWatchMode(mContext);
                                if (watchMode.crownStatus == 2 && (watchMode.watchMode == 0x00 || watchMode.watchMode == 0x08)) {
                                    writeMTSS(CmdMTSS.cpcFF((byte) 0));
                                    broadcastTimeNotSend();
                                } else {
                                    writeMTSS(CmdMTSS.cpc0D(0));
                                }
                            } else {
                                writeMTSSWait(CmdMTSS.cpc0C(0, TimeZone.getDefault()));
                                WatchMode watchMode = SharedPrefs.getWatchMode(mContext);
                                if (watchMode.crownStatus == 2 && (watchMode.watchMode == 0x00 || watchMode.watchMode == 0x08)) {
                                    writeMTSS(CmdMTSS.cpcFF((byte) 0));
                                    Common.notifyTimeNotSend(mContext);
                                    broadcastTimeNotSend();
                                } else {
                                    writeMTSSWait(CmdMTSS.cpc02(SharedPrefs.getTimeSynchronization(mContext)));
                                }
                            }
                            // bdAddressReceived is set by 0x0E; clearing it here makes the pairing
                            // broadcast happen once per address message.
                            if (bdAddressReceived) {
                                bdAddressReceived = false;
                                broadcastPairing();
                            }
                            // getInstance returns this same client, so cpc11 joins the same queue.
                            getInstance(mContext).writeMTSS(CmdMTSS.cpc11());
                            break;
                        }
                        case 0x02: {
                            // コマンドC002
                            broadcastNotifiedValue(CharacteristicUUID, value);
                            break;
                        }
                        case 0x03: {
                            // コマンドC003
                            SharedPrefs.storeOpenNeedle(mContext, CmdMTSS.rc03(value));
                            break;
                        }
                        // Command 0x06: during an update, after reconnecting to the update target,
                        // value[1] below 7 ends the update with the low-battery error and sends
                        // cpc00, and a higher value shows the final check once. Otherwise it
                        // stores a pending 0x07 reading, broadcasts the message and answers a
                        // waiting battery-level service.
                        case 0x06: {
                            // コマンドC006
                            if (isUpdating() && mDeviceAddress.equalsIgnoreCase(mUpdateTargetAddress) && isReConnectedOtaFirm()) {
                                if (value[1] < 7) {
                                    onError(OTA_ERROR_LOW_BATTERY);
                                    writeMTSS(CmdMTSS.cpc00());
                                } else if (!mOtaUploadMessageSent) {
                                    mOtaUploadMessageSent = true;
                                    // OTA最終確認ページに渡す
                                    broadcastRequestShowOtaFinalCheck();
                                }
                            } else {
                                // アプリがフォアグランド中かチェック
                                boolean isForegroundRunning = WatchAppApplication.getApp().isForeground(MainActivity.class.getName());
                                // With the main screen not in front, a reading saved by 0x07 less
                                // than 60,000 ms ago is inserted with the value decoded by rc06;
                                // an older reading is only discarded.
                                if (!isForegroundRunning) {
                                    LLIValue lliValue = SharedPrefs.getLliValue(mContext);
                                    Calendar receiveDatetime = SharedPrefs.getLliReceiveDatetime(mContext);

                                    // 1分以内に受信したLLI値ならDBに記録する
                                    if (lliValue != null && receiveDatetime != null
                                            && Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() - receiveDatetime.getTimeInMillis() < 60000L) {
                                        client.insertLLIValue(lliValue, receiveDatetime, CmdMTSS.rc06(value).bdValue);
                                    }
                                    SharedPrefs.removeLliValue(mContext);
                                    SharedPrefs.removeLliReceiveDatetime(mContext);
                                } else {
                                    SharedPrefs.removeLliValue(mContext);
                                    SharedPrefs.removeLliReceiveDatetime(mContext);
                                }
                                broadcastNotifiedValue(CharacteristicUUID, value);
                                // value[1] is widened from a signed byte, so a raw value above 127
                                // reaches the service as a negative number.
                                if (WatchAppApplication.isBatteryIiideaInit) {
                                    int serviceNotifyDevicePrm = value[1];
                                    Logger.i("Riiiverサービス起動W770BatteryLevelServiceExecutor");

                                    W770BatteryLevelServiceExecutor.Companion.response(serviceNotifyDevicePrm);

                                    Logger.i("Riiiverサービス　：　電池残量取得コマンド受信完了しました！");
                                    Logger.d("a.b テストケース4.1.24 電池残量: " + value[1]);
                                }
                            }
                            break;
                        }
                        // Command 0x07: in exterior inspection it opens the manufacturing setup
                        // screen with value[1]; otherwise it handles the reading for the database,
                        // broadcasts the message and answers a waiting light-level service.
                        case 0x07: {
                            // コマンドC007
                            if (SharedPrefs.getExteriorInspection(mContext)) {
                                int lliValue = value[1];
                                Intent intent = new Intent(mContext, ManufacturingSetupActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("key_lli_value", lliValue);
                                mContext.startActivity(intent);
                            } else {
                                WatchAppApplication wa = WatchAppApplication.getApp();
                                boolean isForegroundRunning = wa.isForeground(MainActivity.class.getName());
                                if (!isForegroundRunning) {
                                    // The reading and its UTC time wait here for a following 0x06,
                                    // which stores them in the database if it comes within 60
                                    // seconds.
                                    SharedPrefs.storeLliValue(mContext, CmdMTSS.rc07(value));
                                    SharedPrefs.storeLliReceiveDatetime(mContext, Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                                } else {
                                    SharedPrefs.removeLliValue(mContext);
                                    SharedPrefs.removeLliReceiveDatetime(mContext);
                                }
                                broadcastNotifiedValue(CharacteristicUUID, value);
                                // Only once the light-level service has been initialised is
                                // value[1] handed to it.
                                if (WatchAppApplication.isLliIiideaInit) {
                                    int serviceNotifyDevicePrm = value[1];
                                    Logger.i("Riiiverサービス起動W770LightLevelServiceExecutor");

                                    W770LightLevelServiceExecutor.Companion.response(serviceNotifyDevicePrm);

                                    Logger.i("Riiiverサービス　：　LLI取得コマンド受信完了しました！");
                                    Logger.d("a.b テストケース4.1.23 LLI値: " + value[1]);
                                }
                            }
                            break;
                        }
                        // Command 0x0A compares the stored and new crown and mode states to spot a
                        // quick pull and return of the crown. Example: pulled at time t and pushed
                        // back at t + 2000 ms while the mode stays 0x00 or 0x08, the trigger is
                        // posted and runs at t + 3300 ms unless another crown change or a mode
                        // change cancels it first.
                        case 0x0A: {
                            // コマンドC00A リューズ・モード状態
                            WatchMode oldWatchMode = SharedPrefs.getWatchMode(mContext);
                            WatchMode newWatchMode = CmdMTSS.rc0A(value);
                            Logger.d("[CROWN TRIGGER DEBUG]  / crownStatus = " + oldWatchMode.crownStatus + " -> " + newWatchMode.crownStatus
                                    + " / watchMode = " + oldWatchMode.watchMode + " -> " + newWatchMode.watchMode
                                    + " / delta[msec] = " + (System.currentTimeMillis() - debug_delta_time));
                            debug_delta_time = System.currentTimeMillis();
                            // Any change of crown status cancels a trigger already posted, so only
                            // a pull and return with no further movement lets it run.
                            if (oldWatchMode.crownStatus != newWatchMode.crownStatus
                                    && WatchAppApplication.iiideaCrownTriggerHandler != null) {
                                WatchAppApplication.iiideaCrownTriggerHandler.removeCallbacksAndMessages(null);
                            }
                            if (oldWatchMode.watchMode == newWatchMode.watchMode
                                    && (oldWatchMode.watchMode == 0x00 || oldWatchMode.watchMode == 0x08)) {
                                if (oldWatchMode.crownStatus == 0
                                        && (oldWatchMode.watchMode == 0x00 || oldWatchMode.watchMode == 0x08)) {
                                    // リューズが引かれた時刻を記録
                                    if ((newWatchMode.crownStatus == 1 || newWatchMode.crownStatus == 2)
                                            && (newWatchMode.watchMode == 0x00 || newWatchMode.watchMode == 0x08)) {
                                        crownPulledTimeMillis = System.currentTimeMillis();
                                    }
                                } else if ((oldWatchMode.crownStatus == 1 || oldWatchMode.crownStatus == 2)
                                        && (oldWatchMode.watchMode == 0x00 || oldWatchMode.watchMode == 0x08)
                                        && newWatchMode.crownStatus == 0
                                        && (newWatchMode.watchMode == 0x00 || newWatchMode.watchMode == 0x08)
                                        && System.currentTimeMillis() - crownPulledTimeMillis <= 3000L
                                        && WatchAppApplication.iiideaCrownTriggerHandler != null) {
                                    // 3秒以内にリューズが戻されたらトリガーを発火する
                                    WatchAppApplication.iiideaCrownTriggerHandler.removeCallbacksAndMessages(null);
                                    WatchAppApplication.getApp().StartWakeLock(5000);
                                    // The runnable takes the lock itself, because it runs later on
                                    // the handler's thread, outside this callback.
                                    WatchAppApplication.iiideaCrownTriggerHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (WatchAppApplication.getLock()) {
                                                if (crownPulledTimeMillis != 0L) {
                                                    Logger.d("[CROWN TRIGGER DEBUG] トリガー発火");
                                                    Logger.d("トリガー発火" + WatchAppApplication.CrownTriggerActive
                                                            + "実行フラグ" + WatchAppApplication.isIiideaRunning(WatchAppApplication.CrownTriggerActive));
                                                    ObdanexTriggerUtil.INSTANCE.executeCrownTriggerMoveNeedle(mContext);
                                                }
                                            }
                                        }
                                    }, 1300L);
                                }
                            } else {
                                // A mode change, or a mode other than 0x00 or 0x08, forgets the
                                // pull and cancels any posted trigger.
                                crownPulledTimeMillis = 0L;
                                if (WatchAppApplication.iiideaCrownTriggerHandler != null) {
                                    WatchAppApplication.iiideaCrownTriggerHandler.removeCallbacksAndMessages(null);
                                }
                            }
                            // The new state is stored only after the comparison, because the
                            // branches above read the previously stored state.
                            WatchMode storeWatchMode = CmdMTSS.rc0A(value);
                            SharedPrefs.storeWatchMode(mContext, storeWatchMode);
                            broadcastNotifiedValue(CharacteristicUUID, value);
                            break;
                        }
                        // Command 0x0B: a decoded weekly value goes into both weekly tables; a
                        // null decode stores nothing.
                        case 0x0B: {
                            // コマンドC00B
                            weeklyLLI = CmdMTSS.rc0B(value);
                            if (weeklyLLI != null) {
                                client.insertWeeklyLLI(weeklyLLI);
                                client.insertWeeklyLLIDrawMonth(weeklyLLI);
                                weeklyLLI = null;
                            }
                            break;
                        }
                        // Command 0x0C comes from the watch button and is ignored until the
                        // indication setup has succeeded. With phone search on it rings here in
                        // the background with a 30-second timeout, or starts an activity; with
                        // search off it offers the press to the button trigger and otherwise
                        // answers cpc09(0x02).
                        case 0x0C: {
                            // コマンドC00C スマートフォンサーチコマンド
                            WatchAppApplication.smartPhoneSearchShown = false;
                            RequestSmartPhoneSearch = false;
                            if (!mBondedFlag) {
                                return;
                            }

                            boolean isSmartPhoneSearch = SharedPrefs.getSmartPhoneSearch(mContext);
                            if (isSmartPhoneSearch) {
                                RequestSmartPhoneSearch = true;

                                // With no activity created, API 29 and above ring here; lower
                                // levels start the main activity with the search extra instead.
                                if (WatchAppApplication.getApp().getCreatedCount() < 1) {
                                    if (28 < Build.VERSION.SDK_INT) { // API29以上の場合
                                        Logger.d("BleGattClient スマホサーチ開始");
                                        playAudio();
                                        // 30秒でタイムアウトする
                                        mBgSearchRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.d("BleGattClient スマホサーチタイムアウト発生");
                                                if (getSearchFlg()) {
                                                    Logger.d("BleGattClient スマホサーチタイムアウト時の処理実行");
                                                    stopAudio();
                                                    writeMTSS(CmdMTSS.cpc09(0x01));
                                                }
                                            }
                                        };
                                        // If the search is still running after 30,000 ms, sound
                                        // and vibration stop and the watch is answered with
                                        // cpc09(0x01); a search stopped earlier gets no answer
                                        // from this runnable.
                                        mBgSearchHandler.postDelayed(mBgSearchRunnable, 30000);
                                    } else {
                                        Intent it = new Intent(mContext, MainActivity.class);
                                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        it.putExtra("intent_w770riiiver_SmartPhoneSearch", true);
                                        mContext.startActivity(it);
                                    }
                                } else {
                                    // With activities created, the phone rings here only when none
                                    // is visible on API 29 and above; otherwise the search screen
                                    // is opened.
                                    if (!WatchAppApplication.activityVisible
                                            && 28 < Build.VERSION.SDK_INT) { // バッググランドの場合
                                        Logger.d("BleGattClient スマホサーチ開始");
                                        playAudio();
                                        // 30秒でタイムアウトする
                                        mBgSearchRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.d("BleGattClient スマホサーチタイムアウト発生");
                                                if (getSearchFlg()) {
                                                    Logger.d("BleGattClient スマホサーチタイムアウト時の処理実行");
                                                    stopAudio();
                                                    writeMTSS(CmdMTSS.cpc09(0x01));
                                                }
                                            }
                                        };
                                        mBgSearchHandler.postDelayed(mBgSearchRunnable, 30000);
                                    } else {
                                        WatchAppApplication.getApp().getActiveCount();
                                        Logger.d("smart phone search test : activity created ["
                                                + WatchAppApplication.getApp().getCreatedCount() + "]");
                                        Intent it = new Intent(mContext, SmartPhoneSearchActivity.class);
                                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(it);
                                    }
                                }
                            } else {
                                //------------------------------------
                                // Riiiver動作中のボタントリガー
                                //------------------------------------
                                if (isPhoneRingActionExeFlag) {
                                    // A trigger that handles the press skips the cpc09(0x02) reply
                                    // below.
                                    if (ObdanexTriggerUtil.INSTANCE.executeButtonTrigger(mContext)) {
                                        break;
                                    }
                                }

                                writeMTSS(CmdMTSS.cpc09(0x02));
                            }
                            break;
                        }
                        // Command 0x0D runs the crown trigger once; the flag is cleared first so a
                        // repeated message does not run it again.
                        case 0x0D: {
                            // コマンドC00D
                            if (WatchAppApplication.isCrownTriggerMoveNeedle) {
                                WatchAppApplication.isCrownTriggerMoveNeedle = false;
                                ObdanexTriggerUtil.INSTANCE.executeCrownTrigger(mContext);
                            }
                            break;
                        }
                        // Command 0x0E stores the relational address, keeps the watch name with
                        // the first address as the connected device and the slot number used by
                        // checkDeviceNameReceive, and flags the address for the pairing broadcast
                        // in 0x00.
                        case 0x0E: {
                            // コマンドC00E
                            bdAddressReceived = true;
                            RelationalAddress relationalAddress = CmdMTSS.rc0E(value);
                            client.insertRelationalAddress(relationalAddress);
                            BluetoothDevice bluetoothDevice = gatts.getDevice();
                            BondedDevice bondedDevice = new BondedDevice();
                            bondedDevice.name = bluetoothDevice.getName();
                            bondedDevice.address = relationalAddress.addressA;
                            SharedPrefs.storeConnectedBdAddress(mContext, bondedDevice);
                            SharedPrefs.storeConnectedPosition(mContext, relationalAddress.pairingPosition);
                            broadcastNotifiedValue(CharacteristicUUID, value);
                            break;
                        }
                        // Command 0x0F during setup stores the home offset and answers cpc0E;
                        // outside setup it is only broadcast.
                        case 0x0F: {
                            // コマンドC00F
                            if (getConnectionSequenceFlag()) {
                                OffsetInfo offsetInfo = CmdMTSS.rc0F(value);
                                if (offsetInfo.offsetHour < 0) {
                                    // A negative hour is remapped as -128 minus the value, so a
                                    // decoded -119 becomes -9.
                                    offsetInfo.offsetHour = -128 - offsetInfo.offsetHour;
                                }
                                SharedPrefs.storeHomeTimeOffset(mContext, offsetInfo.offsetHour, offsetInfo.offsetMinute);
                                writeMTSS(CmdMTSS.cpc0E(0));
                            } else {
                                broadcastNotifiedValue(CharacteristicUUID, value);
                            }
                            break;
                        }
                        // Command 0x10 always saves the raw alarm bytes as hex, which
                        // writeMTSSWait later reads. During setup it then sends the time zone and
                        // time, first waiting out the moment around a due alarm.
                        case 0x10: {
                            // コマンドC010 アラーム設定
                            SharedPrefs.storeAlarmSetting(mContext, Common.bin2hex(value));
                            if (getConnectionSequenceFlag()) {
                                AlarmInfo alarmInfo = CmdMTSS.rc10(value);
                                if (alarmInfo.masterOnOff == 1) {
                                    Calendar nowCal = Calendar.getInstance();
                                    int dayOfWeek = nowCal.get(Calendar.DAY_OF_WEEK);
                                    // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
                                    // Saturday, matching the weekday flags in this order.
                                    if ((dayOfWeek == 1 && alarmInfo.enableSunday)
                                            || (dayOfWeek == 2 && alarmInfo.enableMonday)
                                            || (dayOfWeek == 3 && alarmInfo.enableTuesday)
                                            || (dayOfWeek == 4 && alarmInfo.enableWednesday)
                                            || (dayOfWeek == 5 && alarmInfo.enableThursday)
                                            || (dayOfWeek == 6 && alarmInfo.enableFriday)
                                            || (dayOfWeek == 7 && alarmInfo.enableSaturday))
                                    {
                                        // Builds today's alarm moment from the 12-hour hour,
                                        // minute and AM/PM fields with seconds and milliseconds
                                        // cleared.
                                        Calendar target = Calendar.getInstance();
                                        target.setTimeInMillis(nowCal.getTimeInMillis());
                                        target.set(Calendar.HOUR, alarmInfo.hour);
                                        target.set(Calendar.MINUTE, alarmInfo.minute);
                                        target.set(Calendar.SECOND, 0);
                                        target.set(Calendar.MILLISECOND, 0);
                                        target.set(Calendar.AM_PM, alarmInfo.ampm);

                                        // アラーム時刻の直前・直後なら待機する
                                        long diff = nowCal.getTimeInMillis() - target.getTimeInMillis();
                                        // From 6 seconds before to 2 seconds after the alarm, this
                                        // thread sleeps until 2 seconds past it while holding the
                                        // lock: 3,000 ms before the alarm gives diff -3000 and a
                                        // 5,000 ms sleep.
                                        if (-6000L < diff && diff < 2000L) {
                                            try {
                                                Thread.sleep(2000 - diff);
                                            } catch (InterruptedException e) {
                                                Logger.printStackTrace(e);
                                            }
                                        }
                                    }
                                }

                                // The same time-zone and time sequence that 0x00 sends outside
                                // setup, including the crown check.
                                writeMTSSWait(CmdMTSS.cpc0C(0, TimeZone.getDefault()));
                                WatchMode watchMode = SharedPrefs.getWatchMode(mContext);
                                if (watchMode.crownStatus == 2 && (watchMode.watchMode == 0x00 || watchMode.watchMode == 0x08)) {
                                    writeMTSS(CmdMTSS.cpcFF((byte) 0));
                                    Common.notifyTimeNotSend(mContext);
                                } else {
                                    writeMTSSWait(CmdMTSS.cpc02(SharedPrefs.getTimeSynchronization(mContext)));
                                }
                            } else {
                                broadcastNotifiedValue(CharacteristicUUID, value);
                            }
                            break;
                        }
                        // Command 0x11 carries part of the slot 1 name: value[1] is the length
                        // still to come and the bytes start at index 2, at most 18 per message; a
                        // message whose length fits in its own payload ends the name. A 25-byte
                        // name arrives as a 20-byte message with length 25, adding 18 bytes, then
                        // a 9-byte message with length 7, adding 7 and completing it.
                        case 0x11: {
                            // コマンドC011
                            if (value.length < 2) {
                                break;
                            }
                            int length = 18;
                            if(value[1] < 18) {
                                length = value[1];
                            }
                            // Clamps the copy to the bytes actually present, so a short message
                            // cannot read past its end.
                            if (length > value.length - 2) {
                                length = value.length - 2;
                            }
                            if (length > 0) {
                                ByteBuffer byteBuffer = ByteBuffer.allocate(mTempBytesA.length + length);
                                byteBuffer.put(mTempBytesA);
                                byteBuffer.put(value, 2, length);
                                mTempBytesA = byteBuffer.array();
                            }
                            if(value[1] <= (value.length - 2)) {
                                try {
                                    if (mTempBytesA.length >= 0) {
                                        // The gathered bytes are reversed before decoding as
                                        // UTF-8, then the buffer is emptied for the next name.
                                        String name = new String(Common.reverseByteArray(mTempBytesA), "UTF-8");
                                        Logger.d("device name A : ".concat(name));
                                        SharedPrefs.storePairingDevice1(mContext, name);
                                        mTempBytesA = new byte[0];
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    Logger.printStackTrace(e);
                                } finally {
                                    // The slot bit is set in finally, so a decoding failure still
                                    // counts the slot as received.
                                    deviceNameReceive.set(0);
                                    checkDeviceNameReceive();
                                }
                            }
                            break;
                        }
                        // Command 0x12 fills slot 2 exactly as 0x11 fills slot 1, using
                        // mTempBytesB and bit 1.
                        case 0x12: {
                            // コマンドC012
                            if (value.length < 2) {
                                break;
                            }
                            int length = 18;
                            if(value[1] < 18) {
                                length = value[1];
                            }
                            if (length > value.length - 2) {
                                length = value.length - 2;
                            }
                            if (length > 0) {
                                ByteBuffer byteBuffer = ByteBuffer.allocate(mTempBytesB.length + length);
                                byteBuffer.put(mTempBytesB);
                                byteBuffer.put(value, 2, length);
                                mTempBytesB = byteBuffer.array();
                            }
                            if(value[1] <= (value.length - 2)) {
                                try {
                                    if (mTempBytesB.length >= 0) {
                                        String name = new String(Common.reverseByteArray(mTempBytesB), "UTF-8");
                                        Logger.d("device name B : ".concat(name));
                                        SharedPrefs.storePairingDevice2(mContext, name);
                                        mTempBytesB = new byte[0];
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    Logger.printStackTrace(e);
                                } finally {
                                    deviceNameReceive.set(1);
                                    checkDeviceNameReceive();
                                }
                            }
                            break;
                        }
                        // Command 0x13 fills slot 3 using mTempBytesC and bit 2; whichever slot
                        // completes third lets checkDeviceNameReceive do its work.
                        case 0x13: {
                            // コマンドC013
                            if (value.length < 2) {
                                break;
                            }
                            int length = 18;
                            if(value[1] < 18) {
                                length = value[1];
                            }
                            if (length > value.length - 2) {
                                length = value.length - 2;
                            }
                            if (length > 0) {
                                ByteBuffer byteBuffer = ByteBuffer.allocate(mTempBytesC.length + length);
                                byteBuffer.put(mTempBytesC);
                                byteBuffer.put(value, 2, length);
                                mTempBytesC = byteBuffer.array();
                            }
                            if(value[1] <= (value.length - 2)) {
                                try {
                                    if (mTempBytesC.length >= 0) {
                                        String name = new String(Common.reverseByteArray(mTempBytesC), "UTF-8");
                                        Logger.d("device name C : ".concat(name));
                                        SharedPrefs.storePairingDevice3(mContext, name);
                                        mTempBytesC = new byte[0];
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    Logger.printStackTrace(e);
                                } finally {
                                    deviceNameReceive.set(2);
                                    checkDeviceNameReceive();
                                }
                            }
                            break;
                        }
                        // Command 0x14: a decoded daily value is inserted, and a null decode
                        // stores nothing.
                        case 0x14: {
                            // コマンドC014
                            dailyLLI = CmdMTSS.rc14(value);
                            if (dailyLLI != null) {
                                client.insertDailyLLI(dailyLLI);
                                dailyLLI = null;
                            }
                            break;
                        }
                        // Command 0x15 is only logged; the update itself is driven by the SPOTA
                        // messages and processStep.
                        case 0x15: {
                            // コマンドC015 OTA開始
                            Logger.d("Receive OTA start");
                            break;
                        }
                        // Command 0x16 ends the setup sequence, stores the phone's current UTC
                        // offset as the home offset, reports the link as established and
                        // broadcasts whether the image can update the watch.
                        case 0x16: {
                            // コマンドC016 接続シーケンス完了
                            setConnectionSequenceFlag(false);
                            Logger.d("22_接続シーケンス完了");
                            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            // The offset in milliseconds is split by truncating division: -3:30 is
                            // -12,600,000 ms, giving hour -3 and minute -30, of which the absolute
                            // value 30 is stored.
                            int offset = TimeZone.getDefault().getOffset(cal.getTimeInMillis());
                            int offsetHour = offset / (60 * 60 * 1000);
                            int offsetMinute = offset / (60 * 1000) % 60;
                            offsetMinute = Math.abs(offsetMinute);
                            SharedPrefs.storeHomeTimeOffset(mContext, offsetHour, offsetMinute);
                            broadcastConnectionEstablished();
                            // When an update is possible, needForceFirmwareUpdate is set if the
                            // stored firmware version is older than the stored minimum version.
                            if (canFirmUpdate(mBTVersion)) {
                                WatchAppApplication.needForceFirmwareUpdate = checkVersion(SharedPrefs.getBticVersion(mContext), SharedPrefs.getMinBticVersion(mContext));
                                broadcastFirmVersionUp(mBTVersion, true);
                            } else {
                                broadcastFirmVersionUp(mBTVersion, false);
                            }
                            break;
                        }
                        // Command 0x17 allows the button trigger for 0x0C and, unless a 0x00
                        // message arrived during this link, ends the setup sequence. It then
                        // restarts the repeat timer and, on a new day, resets the continuous-use
                        // counter.
                        case 0x17: {
                            // コマンドC017 コネクションインターバル変更通知
                            isPhoneRingActionExeFlag = true;
                            if (!isNotAutoRecconect) {
                                setConnectionSequenceFlag(false);
                                broadcastConnectionEstablished();
                            }
                            String todayDate = formatDate();
                            Logger.d("a.b テストケース4.1.7 コネクションインターバル変更通知コマンド: 現在日付" + todayDate);

                            WatchAppApplication.executeRepeatTimer();

                            // yyyyMMdd strings sort in date order, so a stored date smaller than
                            // today's means a new day and the counter restarts at 0.
                            if ((WatchAppApplication.finalConnectionDate.compareTo(todayDate)) < 0) {
                                WatchAppApplication.nowContinuousTimeWatchCounter = 0;
                                Logger.d("a.b テストケース4.1.7 コネクションインターバル変更通知コマンド: カウンタゼロクリア" + WatchAppApplication.nowContinuousTimeWatchCounter);
                                WatchAppApplication.finalConnectionDate = todayDate;
                                Logger.d("最終接続日付を更新：" + WatchAppApplication.finalConnectionDate);
                                Logger.d("a.b テストケース4.1.7 コネクションインターバル変更通知コマンド: 最終接続日付を更新" + WatchAppApplication.finalConnectionDate);
                            }

                            WatchAppApplication.finalConnectionDate = todayDate;
                            break;
                        }
                        // Command 0x1D is answered with cpc26 and counts one unit of continuous
                        // use through watchContinuousTimer, which may end the link.
                        case 0x1D: {
                            // コマンドC01D 対向機稼動確認要求
                            Logger.d("a.b テストケース4.1.3 対向機稼動確認要求:受信");
                            WatchAppApplication.getApp().StartWakeLock(20000);
                            writeMTSS(CmdMTSS.cpc26());
                            Logger.d("a.b テストケース4.1.3 対向機稼動確認要求:送信");
                            watchContinuousTimer();
                            break;
                        }
                        // Command 0xD2: value[3] other than 1 is answered with cpc210; a 1
                        // restarts name collection and asks for the three slot names with
                        // cpc12(0), (1) and (2), which come back as 0x11 to 0x13.
                        case 0xD2: {
                            // コマンドC0D2
                            if (value[3] != 1) {
                                Logger.d("a.b テストケース4.1.13 フィルタリングなしでコマンド送信 : 受信したバイト" + value[3]);
                                Logger.d("a.b テストケース4.1.13 フィルタリングなしでコマンド送信 : " + Common.bin2hex(CmdMTSS.cpc210()));
                                getInstance(mContext).writeMTSS(CmdMTSS.cpc210());
                            } else {
                                Logger.d("機器接続名を要求する：");
                                getInstance(mContext).initDeviceName();
                                getInstance(mContext).writeMTSS(CmdMTSS.cpc12(0));
                                getInstance(mContext).writeMTSS(CmdMTSS.cpc12(1));
                                getInstance(mContext).writeMTSS(CmdMTSS.cpc12(2));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }else if (CharacteristicUUID.equals(Statics.SPOTA_MEM_DEV_UUID.toString())
                        || CharacteristicUUID.equals(Statics.SPOTA_PATCH_DATA_UUID.toString())
                        || CharacteristicUUID.equals(Statics.SPOTA_SERV_STATUS_UUID.toString())
                        || CharacteristicUUID.equals(Statics.SPOTA_GPIO_MAP_UUID.toString())
                        || CharacteristicUUID.equals(Statics.SPOTA_MEM_INFO_UUID.toString())
                        || CharacteristicUUID.equals(Statics.SPOTA_PATCH_LEN_UUID.toString())) {
                    // valueは1バイトの16進数値で飛んでくるので、10進数に変換して渡す

                    int memDevValue = new BigInteger(characteristic.getValue()).intValue();
                    // The bytes were read as a big-endian signed number; formatting with a 0x
                    // prefix padded to 10 characters is why each test trims first, so a single
                    // byte 0x10 becomes "0x10".
                    String s = String.format(Locale.US, "%#10x", memDevValue);
                    int step = 5;
                    int error = -1;
                    // 0x10 moves the update to step 3; 0x2 asks for step 5; 0x1 and 0x3 are passed
                    // as memDevValue with no step, for processMemDevValue to judge; any other
                    // value is sent as the error code.
                    if (s.trim().equals("0x10")) {
                        step = 3;
                        memDevValue = -1;
                    } else if (s.trim().equals("0x2")) {
                        memDevValue = -1;
                    } else if (s.trim().equals("0x3") || s.trim().equals("0x1")) {
                        step = -1;
                    } else {
                        error = memDevValue;
                        memDevValue = -1;
                        step = -1;
                    }
                    // Every branch leaves at least one of the three at 0 or above, except a
                    // negative value in the error branch, which sends nothing.
                    if (step >= 0 || error >= 0 || memDevValue >= 0) {
                        Intent i = new Intent();
                        i.setAction("intent_w770riiiver_BluetoothGattUpdate");
                        i.putExtra("step", step);
                        i.putExtra("error", error);
                        i.putExtra("memDevValue", memDevValue);
                        mContext.sendBroadcast(i);
                    }
                }
            }
        }

        /**
         * Only logs the descriptor that was read.
         */
        @Override
        public void onDescriptorRead(BluetoothGatt gatts,
                                     BluetoothGattDescriptor descriptor, int status) {
            synchronized (WatchAppApplication.getLock()) {
                if (!checkConnectedDevice(gatts)) {
                    return;
                }
                Logger.i("status: " + status + ", UUID:" + descriptor.getCharacteristic().getUuid() + ", value: " + Common.bin2hex(descriptor.getValue()));
            }
        }

        /**
         * Handles the indication-enable result on the main characteristic and, during an update,
         * the notification enable on the SPOTA status characteristic that follows it.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatts,
                                      BluetoothGattDescriptor descriptor, int status) {
            synchronized (WatchAppApplication.getLock()) {
                if (!checkConnectedDevice(gatts)) {
                    return;
                }
                Logger.i("status: " + status + ", UUID:" + descriptor.getCharacteristic().getUuid() + ", value: " + Common.bin2hex(descriptor.getValue()));
                // Matches the standard Client Characteristic Configuration descriptor, 0x2902, of
                // the main characteristic.
                if (descriptor.getCharacteristic().getUuid().toString()
                        .equalsIgnoreCase("5112b120-5b8c-4a85-93a6-85e6ca14c92d")
                        && descriptor.getUuid().toString()
                        .equalsIgnoreCase("00002902-0000-1000-8000-00805f9b34fb")) {

                    // -1 marks a success already handled, so a late duplicate callback is ignored.
                    if (mIndicationEnableRetryCount < 0) {
                        Logger.e("既にonDescriptorWriteは完了済み");
                        return;
                    }

                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        //エラー：Indication Enabledイベント再実行
                        if (mIndicationEnableRetryCount < 5) {
                            // Up to 5 retries, each deferred through requestIndicationEnabled as a
                            // request, which waits 600 ms, with the counter kept.
                            mIndicationEnableRetryCount++;
                            Logger.i("Response error. Retry requestIndicationEnabled(), retryCount: " + mIndicationEnableRetryCount);
                            requestIndicationEnabled(true, false);
                            return;
                        } else {
                            Logger.e("Indication Enable failed. Retry count over.");
                            //切断
                            closeGattClient(null);
                        }
                    } else {
                        //ペアリング準備完了を表すフラグ
                        mIndicationEnableRetryCount = -1;
                    }

                    // Exterior inspection sends the continuous-use setting and cpc10 right away.
                    if (SharedPrefs.getExteriorInspection(mContext)) {
                        // 外装検査
                        writeMTSS(CmdMTSS.cpc08(SharedPrefs.getContinuousUseTime(mContext)));
                        writeMTSS(CmdMTSS.cpc10());
                    } else {
                        // 時計動作
                        mBondedFlag = true;
                        if (!isUpdating()) {
                            // FWバージョン・Model Number読み込み
                            readRequestFirmwareVersion();
                            readRequestModelNumber();
                            if (mBTVersion != null && mBTVersion.length() > 5 && checkVersion(mBTVersion, "2.0.0.0")) {
                                byte[] b = CmdMTSS.cpc08(SharedPrefs.getContinuousUseTime(mContext));
                                Logger.d("■■■旧ファームウェア（V1OTA）からの接続　コマンドCPC08を時計に送信する■■■" + b);
                                writeMTSS(b);
                                Logger.d("needFirmwareUpdate" + WatchAppApplication.needFirmwareUpdate);
                            }
                        }
                    }
                }
                // During an update, the main indication enable is followed by a notification
                // enable on the SPOTA status characteristic; its success shows the final check
                // once, and its failure is retried up to 5 times before all gatts are closed.
                if (isUpdating()) {
                    Logger.i("isUpdating is true");
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (descriptor.getCharacteristic().getUuid().toString().equals("5112b120-5b8c-4a85-93a6-85e6ca14c92d")) {
                            Logger.i("enableNotifications()");
                            mWriteDescriptorForOtaRetryCount = 0;
                            writeDescriptorForOta_SPOTA_SERV_STATUS_UUID();
                        } else if (descriptor.getCharacteristic().getUuid().equals(Statics.SPOTA_SERV_STATUS_UUID)) {
                            // BLE接続完了を通知
                            if (!mOtaUploadMessageSent && mDeviceAddress.equalsIgnoreCase(mUpdateTargetAddress)) {
                                // The flag makes the final-check request happen once per update,
                                // shared with the 0x06 path.
                                mOtaUploadMessageSent = true;
                                // OTA最終確認ページに渡す
                                broadcastRequestShowOtaFinalCheck();
                            }
                        }
                    } else {
                        if (descriptor.getCharacteristic().getUuid().equals(Statics.SPOTA_SERV_STATUS_UUID)) {
                            if (mWriteDescriptorForOtaRetryCount < 5) {
                                mWriteDescriptorForOtaRetryCount++;
                                Logger.e("enableNotifications() error! retry...");
                                writeDescriptorForOta_SPOTA_SERV_STATUS_UUID();
                            } else {
                                Logger.e("enableNotifications() error! retry over!");
                                mWriteDescriptorForOtaRetryCount = 0;
                                //切断
                                closeGattClient(null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * サービスディスカバー完了時刻を更新する
     */
    public void serviceDiscoveredTimeUpdate() {
        synchronized (WatchAppApplication.getLock()) {
            // Stamped when services are found; requestIndicationEnabled measures its 1500 ms and
            // 2900 ms waits from this moment.
            serviceDiscoveredTimeMilis = System.currentTimeMillis();
        }
    }

    /**
     * サービスディスカバー後、指定ミリ秒以上経過しているか
     *
     * @param ms 経過ミリ秒
     * @return trueなら経過している
     */
    public boolean isServiceDiscoveredTimeOver(long ms) {
        synchronized (WatchAppApplication.getLock()) {
            // With no stamp yet the stored time is 0, so any positive wait reads as already
            // passed.
            if (System.currentTimeMillis() - serviceDiscoveredTimeMilis >= ms) {
                Logger.w("CNSへのCCCD Write待ちタイムアウト");
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * ペアリング開始処理
     * CharacteristicUUID="5112b120-5b8c-4a85-93a6-85e6ca14c92d"のIndicationEnable登録処理
     */
    public void requestIndicationEnabled(boolean isRequest, boolean resetRetryCount) {

        // Writes the indication enable only when called with isRequest false and no wait left;
        // otherwise it schedules a rerun, 600 ms after a request and 100 ms after a timer rerun,
        // so a request never writes at once.
        Logger.d("■■■■■requestIndicationEnabled()");

        synchronized (WatchAppApplication.getLock()) {
            Logger.d("■■■■■requestIndicationEnabled()-Run");

            // すでに遅延処理が動いているなら・・・
            if (mIndicationEnableScheduled) {
                // Only one deferred rerun may be pending; another call while one waits is dropped.
                Logger.d("既に遅延処理がスケジュールされているので実行しない");
                return;
            }

            // A reset starts a new round of up to 5 retries; without one, a counter of -1 means
            // the write already succeeded and nothing is done.
            if (resetRetryCount) {
                mIndicationEnableRetryCount = 0;
            } else if (mIndicationEnableRetryCount < 0) {
                Logger.d("既にonDescriptorWriteに成功しているので実行しない");
                return;
            }

            // BLE接続時点でのペアリングチェック
            boolean bondingWait = (!isServiceDiscoveredTimeOver(2900) && chkBondedDeviceOsInfo(mDeviceAddress)
                    && !BleGattServerCentral.getInstance(mContext).getNotifyCNSEnableFlag())
                    || !isArrowedRequestIndication;
            // サービス取得後の経過時間チェック
            boolean discoveryWait = !(isServiceDiscoveredTimeOver(1500) && isArrowedRequestIndication);
            // bondingWait holds while under 2900 ms have passed, the OS lists the device as bonded
            // and the server side has not enabled its notification, or while requests are not yet
            // allowed; discoveryWait holds until 1500 ms have passed and requests are allowed.
            boolean indicationWait = false;

            if (mBTVersion != null && mBTVersion.length() > 5) {
                // 2.0.0.0より古いファームの場合はサービス取得後の経過時間を待たない
                if (checkVersion(mBTVersion, "2.0.0.0")) {
                    discoveryWait = false;
                    indicationWait = bondingWait;
                }
            } else {
                indicationWait = bondingWait;
            }

            // A rerun with no wait left writes the indication value; a missing service,
            // characteristic or descriptor ends here without another rerun.
            if (!isRequest && !indicationWait && !discoveryWait) {
                if (mBluetoothGatt != null) {
                    try {
                        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString("5077d6aa-55ed-11e5-885d-feff819cdc9f"));
                        if (service != null) {
                            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("5112b120-5b8c-4a85-93a6-85e6ca14c92d"));
                            if (characteristic != null) {
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                                if (descriptor != null) {
                                    // With the adapter off nothing is written and nothing is
                                    // rescheduled.
                                    if (!isBluetoothOn()) {
                                        return;
                                    }
                                    Logger.d("■■■■■requestIndicationEnabled()実行！！！！");
                                    // Local notification routing is turned on before the
                                    // descriptor write; Android needs both for indications to
                                    // reach onCharacteristicChanged.
                                    mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                    mBluetoothGatt.writeDescriptor(descriptor);
                                }
                            }
                        }
                    } catch (NullPointerException e) {
                        Logger.printStackTrace(e);
                        //切断
                        closeGattClient(mBluetoothGatt);
                    }
                }
            } else {
                // 要求時は600ms、タイマーからの再実行時は100msの遅延
                long delay = 100;
                if (!isRequest) {
                    Logger.d("■■■■■0.1秒後に遅延実行");
                } else {
                    Logger.d("■■■■■0.6秒後に遅延実行");
                    delay = 600;
                }

                WatchAppApplication.getApp().StartWakeLock(60 * 1000);
                mIndicationEnableScheduled = true;
                // A fresh Timer each time, because the cancel calls in onConnectionStateChange and
                // closeGattClient leave the old one unusable.
                mIndicationEnableTimer = new Timer();
                mIndicationEnableTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (WatchAppApplication.getLock()) {
                            // The rerun is skipped when the link has dropped or closeGattClient
                            // cleared the scheduled flag while it waited.
                            if (mIndicationEnableScheduled
                                    && (getConnectionState() == BluetoothProfile.STATE_CONNECTED || getConnectionState() == BleConstants.CONNECTION_STATE_SERVICE_DISCOVERED)) {
                                mIndicationEnableScheduled = false;
                                requestIndicationEnabled(false, false);
                            }
                        }
                    }
                }, delay);
            }
        }
    }

    /**
     * Sets and broadcasts the state through the same path as internal changes.
     */
    public void setConnectionState(int connectionState) {
        broadcastConnectionState(connectionState);
    }

    /**
     * 接続状態の変更を通知する
     *
     * @param state 接続状態
     */
    private void broadcastConnectionState(final int state) {
        // Apart from closeGattClient, which sets the state without a broadcast, this is the only
        // place that writes mConnectionState.
        synchronized (WatchAppApplication.getLock()) {
            Logger.i("State: " + state);
            mConnectionState = state;

            Intent intent = new Intent();
            intent.setAction("jp.citizen.w770riiiver.action.CONNECTION_STATE_CHANGED");
            intent.putExtra("key_connection_state", state);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Read/Writeの実行（アプリ → 時計）
     * BluetoothLeのWriteを実行している間は他のWriteを呼び出さない
     */
    public void executeReadWriteRequest() {

        // Starts the queue head, if any, as a GATT read or write; callers run it only when the
        // queue holds one entry or just after removing a finished head, so a single request is
        // outstanding.
        synchronized (WatchAppApplication.getLock()) {
            // サービス取得済みでなければキューをクリア
            if (getConnectionState() != BleConstants.CONNECTION_STATE_SERVICE_DISCOVERED) {
                // Requests queued before services were found, or left over from a changed link,
                // are dropped.
                mEventQueueList.clear();
            }
            // キューが空の場合は実行しない
            if (mEventQueueList.isEmpty()) {
                return;
            }
            // 先頭のキューを実行．
            BleEventQueue bleEventQueue = mEventQueueList.get(0);

            // まだペアリング前の場合、デバイス情報取得以外の要求は実行しない
            if (!mBondedFlag && !SharedPrefs.getExteriorInspection(mContext) && !isUpdating()
                    && !bleEventQueue.characteristic.equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING.toString())
                    && !bleEventQueue.characteristic.equals(Statics.ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING.toString())) {
                // Until the indication enable succeeds, only the model-number and version reads
                // may go out; any other head is dropped.
                Logger.d("Write request pending. Not paired. remove queue: " + Common.bin2hex(mEventQueueList.get(0).value));
                Logger.i("Write request pending. Not paired. value: " + Common.bin2hex(mEventQueueList.get(0).value));
                mEventQueueList.remove(0);
                return;
            }

            try {
                // 時計へのWrite
                if (bleEventQueue.type.equals(BleEventQueue.EventType.WRITE)) {
                    Logger.i("UUID: " + bleEventQueue.characteristic + ", value: " + Common.bin2hex(bleEventQueue.value));
                    if (mBluetoothGatt != null) {
                        // サービス取得
                        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(bleEventQueue.service));
                        if (service != null) {
                            // キャラクタリスティック取得
                            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(bleEventQueue.characteristic));
                            if (characteristic != null) {
                                // OTA entries carry either raw bytes with their own write type, as
                                // patch chunks do with no response, or an int written in the given
                                // format at the given offset; int writes leave the
                                // characteristic's write type as it was.
                                if (bleEventQueue instanceof BleOtaEventQueue) {
                                    BleOtaEventQueue o = (BleOtaEventQueue) bleEventQueue;
                                    if (o.value != null) {
                                        characteristic.setWriteType(o.writeType);
                                        characteristic.setValue(o.value);
                                    } else {
                                        characteristic.setValue(o.int_value, o.formatType, o.offset);
                                    }
                                } else {
                                    // 時刻送信コマンドは送信直前の時刻で作り直す
                                    if (bleEventQueue.value[0] == 0x02) {
                                        // Any non-OTA command whose first byte is 0x02 is rebuilt
                                        // with the current time just before sending, since it may
                                        // have waited in the queue.
                                        bleEventQueue.value = CmdMTSS.cpc02(SharedPrefs.getTimeSynchronization(mContext));
                                    }
                                    characteristic.setValue(bleEventQueue.value);
                                }
                                // A refused start is only logged; outside an update the response
                                // timer below resends it.
                                if (mBluetoothGatt.writeCharacteristic(characteristic)) {
                                    Logger.d("▲▲▲ Bluetooth Write Success. data:" + Common.bin2hex(bleEventQueue.value));
                                } else {
                                    Logger.d("▲▲▲ Bluetooth Write Failure!!! data:" + Common.bin2hex(bleEventQueue.value));
                                }
                                // No response timer runs during an update; the upload steps
                                // advance from callbacks and broadcasts instead.
                                if (!isUpdating()) {
                                    // キャラRead/Writeのレスポンスチェック用Timerスタート(10s)
                                    WatchAppApplication.getApp().StartWakeLock(11000);
                                    if (mCharReadWriteResponseCheckTimer != null) {
                                        mCharReadWriteResponseCheckTimer.cancel();
                                        mCharReadWriteResponseCheckTimer = null;
                                    }
                                    // Each send replaces the earlier timer. With no callback, the
                                    // head is resent at 10, 20 and 30 seconds, and at 40 seconds
                                    // it is dropped and the next request starts.
                                    mCharReadWriteResponseCheckTimer = new Timer();
                                    mCharReadWriteResponseCheckTimer.schedule(new TimerTask() {
                                        public void run() {
                                            synchronized (WatchAppApplication.getLock()) {
                                                //レスポンスがない場合は再送する
                                                if (mCharReadWriteResponseCheckTimerRetryCount < 3) {
                                                    mCharReadWriteResponseCheckTimerRetryCount++;
                                                    Logger.i("retry executeReadWriteRequest(), retryCount: " + mCharReadWriteResponseCheckTimerRetryCount);
                                                    executeReadWriteRequest();
                                                } else {
                                                    mCharReadWriteResponseCheckTimerRetryCount = 0;
                                                    //キュー削除
                                                    if (!mEventQueueList.isEmpty()) {
                                                        Logger.e("Write failed. remove queue: " + Common.bin2hex(mEventQueueList.get(0).value));
                                                        mEventQueueList.remove(0);
                                                        executeReadWriteRequest();
                                                    }
                                                }
                                            }
                                        }
                                    }, 10000);
                                }
                            }
                        }
                    }
                } else if (bleEventQueue.type.equals(BleEventQueue.EventType.READ)) {
                    Logger.i("UUID: " + bleEventQueue.characteristic);
                    if (mBluetoothGatt != null) {
                        // サービス取得
                        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(bleEventQueue.service));
                        if (service != null) {
                            // キャラクタリスティック取得
                            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(bleEventQueue.characteristic));
                            if (characteristic != null) {
                                // Reads use the same 10-second resend-then-drop timer as writes.
                                mBluetoothGatt.readCharacteristic(characteristic);
                                if (!isUpdating()) {
                                    // キャラRead/Writeのレスポンスチェック用Timerスタート(10s)
                                    WatchAppApplication.getApp().StartWakeLock(11000);
                                    if (mCharReadWriteResponseCheckTimer != null) {
                                        mCharReadWriteResponseCheckTimer.cancel();
                                        mCharReadWriteResponseCheckTimer = null;
                                    }
                                    mCharReadWriteResponseCheckTimer = new Timer();
                                    mCharReadWriteResponseCheckTimer.schedule(new TimerTask() {
                                        public void run() {
                                            synchronized (WatchAppApplication.getLock()) {
                                                //レスポンスがない場合は再送する
                                                if (mCharReadWriteResponseCheckTimerRetryCount < 3) {
                                                    mCharReadWriteResponseCheckTimerRetryCount++;
                                                    Logger.i("retry executeReadWriteRequest(), retryCount: " + mCharReadWriteResponseCheckTimerRetryCount);
                                                    executeReadWriteRequest();
                                                } else {
                                                    mCharReadWriteResponseCheckTimerRetryCount = 0;
                                                    //キュー削除
                                                    if (!mEventQueueList.isEmpty()) {
                                                        Logger.e("Write failed. remove queue: " + Common.bin2hex(mEventQueueList.get(0).value));
                                                        mEventQueueList.remove(0);
                                                        executeReadWriteRequest();
                                                    }
                                                }
                                            }
                                        }
                                    }, 10000);
                                }
                            }
                        }
                    }
                }
            } catch (NullPointerException e) {
                Logger.printStackTrace(e);
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    //
    //  キャラクタリスティック（BLE通信データ）の読み書き処理
    //
    ////////////////////////////////////////////////////////////////

    /**
     * キャラRead/Writeのレスポンスチェックタイマーリトライカウント
     */
    private int mCharReadWriteResponseCheckTimerRetryCount;

    /**
     * キャラRead/Write　リトライ処理
     *
     * @param status BluetoothGatt.GATT_***
     * @return true:成功、　false:失敗リトライ
     */
    private boolean retryCharacteristicReadWrite(int status, boolean isWrite, BluetoothGattCharacteristic characteristic) {
        // Returns true on success and resets the error counter. An error status resends the head
        // up to 3 times, so a request is tried 4 times in all; at the limit the counter resets,
        // the device cache is refreshed and, for writes, both onWriteFailed overloads run. Either
        // failure returns false, and the caller leaves the head queued.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            if (mCharReadWriteRetryCountForError < 3) {
                Logger.e("onCharacteristicR/W() error! retry...");
                mCharReadWriteRetryCountForError++;
                // キューが空なら再実行しない
                if (!mEventQueueList.isEmpty()) {
                    executeReadWriteRequest();
                }
            } else {
                Logger.e("onCharacteristicR/W() error! retry over!");
                mCharReadWriteRetryCountForError = 0;
                refreshDeviceCache(mBluetoothGatt);
                if (isWrite && characteristicWriteListener != null) {
                    if (characteristic != null && characteristic.getValue() != null) {
                        Logger.d("a.b characteristicWriteListener書き込み失敗" + characteristic.getValue()[0]);
                    }
                    characteristicWriteListener.onWriteFailed();
                    if (characteristic != null && characteristic.getValue() != null) {
                        characteristicWriteListener.onWriteFailed(characteristic.getValue()[0]);
                    }
                }
            }
            return false;
        }

        Logger.d("onCharacteristicR/W() success.");
        mCharReadWriteRetryCountForError = 0;
        return true;
    }

    // 接続デバイスチェック
    private boolean checkConnectedDevice(BluetoothGatt gatt) {
        // True only for a gatt whose device name contains the expected substring and whose address
        // matches mDeviceAddress ignoring case.
        if (gatt != null && gatt.getDevice() != null && gatt.getDevice().getName() != null &&
                gatt.getDevice().getName().contains("W770") && gatt.getDevice().getAddress() != null &&
                mDeviceAddress != null && mDeviceAddress.equalsIgnoreCase(gatt.getDevice().getAddress())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Read/Writeの実行
     * BluetoothLeのWriteを実行している間は他のWriteを呼び出さない
     */
    public void writeMTSS(final byte[] value) {
        // Queues one command for the main characteristic and starts it if nothing else is pending.
        synchronized (WatchAppApplication.getLock()) {
            // 接続確立していなければ
            if (getConnectionState() != BleConstants.CONNECTION_STATE_SERVICE_DISCOVERED) {
                // Before services are found the command is not queued; the listener hears a
                // failure, with the first byte when there is a value.
                Logger.i("Service is not ready. value:" + Common.bin2hex(value));

                if (characteristicWriteListener != null) {
                    characteristicWriteListener.onWriteFailed();
                    if (value != null) {
                        characteristicWriteListener.onWriteFailed(value[0]);
                    }
                }
                return;
            }
            if (value != null) {
                // 直前のキューと同じ内容は追加しない
                if (!mEventQueueList.isEmpty()
                        && mEventQueueList.get(mEventQueueList.size() - 1).service.equalsIgnoreCase("5077d6aa-55ed-11e5-885d-feff819cdc9f")
                        && mEventQueueList.get(mEventQueueList.size() - 1).characteristic.equalsIgnoreCase("ecb3eb02-a8a1-4071-9eba-98c22a8f71bf")
                        && Arrays.equals(mEventQueueList.get(mEventQueueList.size() - 1).value, value)
                        && mEventQueueList.get(mEventQueueList.size() - 1).type == BleEventQueue.EventType.WRITE) {
                    // A write equal to the last queued main-characteristic write is rejected, so
                    // two identical commands in a row become one; the same value after a different
                    // command is queued again.
                    Logger.i("Write request rejected. Same value as last queue. value: " + Common.bin2hex(value));
                    return;
                }
                //キューに追加
                BleEventQueue bleEventQueue = new BleEventQueue();
                bleEventQueue.service = "5077d6aa-55ed-11e5-885d-feff819cdc9f";
                bleEventQueue.characteristic = "ecb3eb02-a8a1-4071-9eba-98c22a8f71bf";
                bleEventQueue.value = value;
                bleEventQueue.type = BleEventQueue.EventType.WRITE;
                mEventQueueList.add(bleEventQueue);

                // Only a first entry starts here; later ones wait until a callback or the response
                // timer removes the head.
                if (1 < mEventQueueList.size()) {
                    Logger.i("Write request pending. value: " + Common.bin2hex(value) + ", count: " + mEventQueueList.size());
                } else {
                    executeReadWriteRequest();
                }
            }
        }
    }

    /**
     * 正時およびアラーム時刻の直前・直後を避けてコマンドを送信する
     */
    public void writeMTSSWait(final byte[] value) {
        // Sends clear of the hour change and the alarm moment: a command due from 6 seconds before
        // to 2 seconds after either is delayed until 2 seconds past it and then checked again.
        // 3,000 ms before the next hour, the delay is 2000 - (-3000) = 5,000 ms.
        WatchAppApplication app = WatchAppApplication.getApp();
        Calendar cal1 = (Calendar) app.watchAppUtcCalendar.clone();
        // Next full hour from the app's UTC calendar: one hour added, then minutes, seconds and
        // milliseconds zeroed.
        cal1.add(Calendar.HOUR, 1);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        // 次の正時との差分を取得
        long sec = app.watchAppUtcCalendar.getTimeInMillis() - cal1.getTimeInMillis();
        // マイナス6秒から2秒の間は待機する
        if (-6000 <= sec && sec < 2000) {
            Logger.d("★★★[W770] cmd wait : wait ==>");
            //sec分待機
            new Timer().schedule(new TimerTask() {
                public void run() {
                    // The delayed retry is dropped when the link has gone by the time it runs.
                    if (getConnectionState() == BluetoothProfile.STATE_CONNECTED
                            || getConnectionState() == BleConstants.CONNECTION_STATE_SERVICE_DISCOVERED) {
                        writeMTSSWait(value);
                    }
                }
            }, 2000 - sec);
            Logger.d("★★★[W770] cmd wait : wait <==");
        } else {
            // 送信を行う
            String alarmInfo = SharedPrefs.getAlarmSetting(mContext);
            // With no saved alarm bytes, or with the alarm master switch off, the command is sent
            // at once.
            if (alarmInfo.isEmpty()) {
                writeMTSS(value);
            } else {
                AlarmInfo ai = null;
                byte[] alarmInfoBytes = Common.hex2bin(alarmInfo);
                if (alarmInfoBytes != null) {
                    ai = CmdMTSS.rc10(alarmInfoBytes);
                    if (ai.masterOnOff == 0) {
                        writeMTSS(value);
                        return;
                    }
                }

                // A clone, so adding the home offset does not change the shared calendar.
                Calendar utc = (Calendar) WatchAppApplication.getApp().watchAppUtcCalendar.clone();
                Logger.d("second test : utc "
                        + String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                        utc.get(Calendar.YEAR),
                        utc.get(Calendar.MONTH) + 1,
                        utc.get(Calendar.DATE),
                        utc.get(Calendar.HOUR_OF_DAY),
                        utc.get(Calendar.MINUTE),
                        utc.get(Calendar.SECOND)));
                // ローカル時刻を取得するためにオフセットをかける
                int offsetSign = 1;
                // The home offset string is read as a sign, two hour digits at positions 1 and 2
                // and two minute digits at 4 and 5: +09:00 adds 9 hours, -05:30 subtracts 5 hours
                // 30 minutes.
                String timeOffset = SharedPrefs.getHomeTimeOffset(mContext);
                Logger.d("connect test : offset = " + timeOffset);
                if (!timeOffset.substring(0, 1).equals("+")) {
                    offsetSign = -1;
                }
                int h = Integer.parseInt(timeOffset.substring(1, 3));
                int m = Integer.parseInt(timeOffset.substring(4, 6));

                utc.add(Calendar.HOUR_OF_DAY, offsetSign * h);
                utc.add(Calendar.MINUTE, offsetSign * m);
                utc.set(Calendar.MILLISECOND, 0);

                Logger.d("second test : watch "
                        + String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                        utc.get(Calendar.YEAR),
                        utc.get(Calendar.MONTH) + 1,
                        utc.get(Calendar.DATE),
                        utc.get(Calendar.HOUR_OF_DAY),
                        utc.get(Calendar.MINUTE),
                        utc.get(Calendar.SECOND)));

                // アラームが有効な曜日ならアラーム時刻（12時間制）と比較する
                int dow = utc.get(Calendar.DAY_OF_WEEK);
                // The alarm is compared only on its enabled weekdays, counted in the watch's local
                // time built above.
                if ((dow == Calendar.SUNDAY && ai.enableSunday)
                        || (dow == Calendar.MONDAY && ai.enableMonday)
                        || (dow == Calendar.TUESDAY && ai.enableTuesday)
                        || (dow == Calendar.WEDNESDAY && ai.enableWednesday)
                        || (dow == Calendar.THURSDAY && ai.enableThursday)
                        || (dow == Calendar.FRIDAY && ai.enableFriday)
                        || (dow == Calendar.SATURDAY && ai.enableSaturday)) {
                    Calendar wk = (Calendar) WatchAppApplication.getApp().watchAppUtcCalendar.clone();
                    wk.setTimeInMillis(utc.getTimeInMillis());
                    // The 12-hour hour and the AM/PM field rebuild the alarm time on the same
                    // local date, with seconds cleared.
                    wk.set(Calendar.HOUR, ai.hour);
                    wk.set(Calendar.MINUTE, ai.minute);
                    wk.set(Calendar.SECOND, 0);
                    wk.set(Calendar.MILLISECOND, 0);
                    wk.set(Calendar.AM_PM, ai.ampm);
                    Logger.d("second test : time = "
                            + String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                            utc.get(Calendar.YEAR),
                            utc.get(Calendar.MONTH) + 1,
                            utc.get(Calendar.DATE),
                            utc.get(Calendar.HOUR_OF_DAY),
                            utc.get(Calendar.MINUTE),
                            utc.get(Calendar.SECOND))
                            + ", alarm = "
                            + String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                            wk.get(Calendar.YEAR),
                            wk.get(Calendar.MONTH) + 1,
                            wk.get(Calendar.DATE),
                            wk.get(Calendar.HOUR_OF_DAY),
                            wk.get(Calendar.MINUTE),
                            wk.get(Calendar.SECOND)));
                    // アラーム時刻との差分を取得
                    sec = utc.getTimeInMillis() - wk.getTimeInMillis();
                    Logger.d("second test : diff = " + String.valueOf(sec));
                    // マイナス6秒から2秒の間は待機する
                    if (-6000 <= sec && sec < 2000) {
                        Logger.d("cmd wait : wait");
                        //sec分待機
                        new Timer().schedule(new TimerTask() {
                            public void run() {
                                if (getConnectionState() == BluetoothProfile.STATE_CONNECTED
                                        || getConnectionState() == BleConstants.CONNECTION_STATE_SERVICE_DISCOVERED) {
                                    writeMTSSWait(value);
                                }
                            }
                        }, 2000 - sec);
                        return;
                    }
                }
                // 送信を行う
                writeMTSS(value);
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    //
    //  ファームウェアアップデート（OTA）処理シーケンス
    //
    ////////////////////////////////////////////////////////////////

    public static final int MISSMATCH = 0;
    /**
     * These values match what checkVersionDesc returns: 0 for an error or field-count mismatch, 1
     * when the watch is older, 2 when equal, 3 when the watch is newer.
     */
    public static final int OLD = 1;
    public static final int EQUAL = 2;
    public static final int NEW = 3;

    /**
     * ターゲットデバイスをセットする
     */
    public boolean startFirmUpdate() {
        // ファイルを読み込む
        if (loadFirmFile()) {
            // OTAアドレスの抽出
            mUpdateTargetAddress = getDeviceOtaAddress();
            // Setting the target address above is what makes isUpdating true; from then
            // autoConnect refuses and a disconnect leads to scanning.
            writeMTSS(CmdMTSS.cpc13());
            return true;
        } else {
            Logger.d("startFirmUpdate : failed.");
            return false;
        }
    }

    /**
     * ファームアップロード開始を通知する
     */
    public void startFirmUpload() {
        // Broadcasts step 2, which in processStep writes the memory-device value.
        Intent intent = new Intent();
        intent.setAction("intent_w770riiiver_BluetoothGattUpdate");
        intent.putExtra("step", 2);
        mContext.sendBroadcast(intent);
    }

    /**
     * 接続中のアドレスからOTAで使うBD Addressを取得する
     *
     * @return OTA用アドレス（取得できなければnull）
     */
    public String getDeviceOtaAddress() {
        // Derives the update address from the linked address: the first byte gets its low three
        // bits set, so 0xC4 becomes 0xC7, and the hex text is rebuilt in upper case with colons
        // from its third character on; null is returned when nothing could be built.
        StringBuilder sb = new StringBuilder();
        String bluetoothDeviceAddress = getDeviceAddress();
        if (bluetoothDeviceAddress != null) {
            byte[] replace = Common.hex2bin(bluetoothDeviceAddress.replaceAll(":", ""));
            if (replace != null && replace.length > 0) {
                // 先頭バイトの下位3ビットを立てる
                replace[0] |= (byte) 0x07;
                String r = Common.bin2hex(replace);
                sb.append("");
                for (int i = 2; i < r.length(); i += 2) {
                    sb.append(r.charAt(i)).append(r.charAt(i + 1));
                    if (i + 2 < r.length()) {
                        sb.append(":");
                    }
                }
            }
        }

        if (sb.length() > 0) {
            String tmp = sb.toString().toUpperCase();
            sb.setLength(0);
            sb.append(tmp);
            Logger.d("ota BD Address:" + sb);
            return sb.toString();
        } else {
            Logger.d("ota BD Address:" + "null");
            return null;
        }
    }

    /**
     * SPOTA_SERV_STATUSのNotificationEnable登録処理
     */
    public void writeDescriptorForOta_SPOTA_SERV_STATUS_UUID() {
        // Enables notifications on the SPOTA status characteristic, writing its descriptor for
        // each match found; a null pointer closes all gatts.
        Logger.d("- enableNotifications");
        Logger.d("- Enable notifications for SPOTA_SERV_STATUS characteristic");
        synchronized (WatchAppApplication.getLock()) {
            try {
                for (BluetoothGattService service : mBluetoothGatt.getServices()) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        if (characteristic.getUuid().equals(Statics.SPOTA_SERV_STATUS_UUID)) {
                            mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(Statics.SPOTA_DESCRIPTOR_UUID);
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                mBluetoothGatt.writeDescriptor(descriptor);
                                Logger.i("ota enableNotifications write");
                            }
                        }
                    }
                }
            } catch (NullPointerException e) {
                Logger.printStackTrace(e);
                //切断
                closeGattClient(null);
            }
        }
    }

    /**
     * OTA開始：メモリデバイス設定
     */
    public void setSpotaMemDev() {
        // Step 2 of the update writes 0x13000000 as an unsigned 32-bit value to the memory-device
        // characteristic.
        int v = getSpotaMemDev();
        Logger.i("setSpotaMemDev");
        writeOTA(Statics.SPOTA_MEM_DEV_UUID, v, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
    }

    /**
     * メモリデバイス設定の応答処理
     *
     * @param mem_dev_value 応答値
     */
    private void processMemDevValue(int mem_dev_value) {
        // Acts only at step 2: a value of 1 moves to step 3, and any other value reports error 0.
        if (step == 2) {
            if (mem_dev_value == 1) {
                // 次
                goToStep(3);
            } else {
                // エラー
                onError(0);
            }
        }
    }

    /**
     * メモリデバイス設定値
     */
    protected int getSpotaMemDev() {
        return MEMORY_TYPE_EXTERNAL_SPI << 24 | imageBank;
    }

    /**
     * GPIOマップ設定
     */
    public void setSpotaGpioMap() {
        // Step 3 writes the packed pin map 0x05060300; its confirmed write broadcasts step 4.
        int v = getMemParamsSPI();
        Logger.d("setSpotaGpioMap: " + String.format(Locale.US, "%#10x", v));
        writeOTA(Statics.SPOTA_GPIO_MAP_UUID, v, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
    }

    /**
     * SPIのGPIOマップ値
     */
    private int getMemParamsSPI() {
        return MISO_GPIO << 24 | MOSI_GPIO << 16 | CS_GPIO << 8 | SCK_GPIO;
    }

    /**
     * blockCounter is the block being sent; chunkCounter is the last chunk index sent within it,
     * or -1 between blocks.
     */
    private int blockCounter = 0;
    private int chunkCounter = -1;

    /**
     * Last percentage from sendBlock, reported to the progress listener at each step 5.
     */
    private float progress = 0;

    /**
     * At step 4, and once more before the final block, writes the block size as a 16-bit value, or
     * for the final block the remainder of the image size: with 240-byte blocks, a 1,000-byte
     * image gives 1000 % 240 = 40.
     */
    public void setPatchLength() {
        int value = mFirmFile.getFileBlockSize();
        // preparedForLastBlock makes the next step 5 send the final block's chunks instead of
        // setting the length again.
        if (lastBlock) {
            value = mFirmFile.getNumberOfBytes() % mFirmFile.getFileBlockSize();
            preparedForLastBlock = true;
        }
        Logger.d("setPatchLength: " + value + " - " + String.format(Locale.US, "%#4x", value));
        writeOTA(Statics.SPOTA_PATCH_LEN_UUID, value, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
    }

    // 最終ブロック送信済みフラグ
    private boolean lastBlockSent = false;

    /**
     * Sends the next chunk of the current block and advances the counters; the returned percentage
     * is computed before advancing, so block index 4 of 10 gives 50.
     */
    public float sendBlock() {
        float progress = (float) (blockCounter + 1) / mFirmFile.getNumberOfBlocks() * 100;
        if (!lastBlockSent) {
            byte[][] block = mFirmFile.getBlock(blockCounter);
            // With a 3-chunk block, indexes 0 and 1 leave chunkCounter at 0 and 1, and index 2
            // completes the block and sets it back to -1, which onCharacteristicWrite reads as no
            // chunk left to request.
            int chunkIndex = chunkCounter + 1;
            chunkCounter = chunkIndex;
            boolean sendComplete = chunkIndex == (block.length - 1);
            if (sendComplete) {
                chunkCounter = -1;
            }
            byte[] chunk = block[chunkIndex];

            Logger.d("Sending chunk " + (blockCounter * mFirmFile.getChunksPerBlockCount() + chunkIndex + 1) + " of " + mFirmFile.getTotalChunkCount() + " (with " + chunk.length + " bytes)");
            Logger.d("Sending block " + (blockCounter + 1) + ", chunk " + (chunkIndex + 1) + ", blocksize: " + block.length + ", chunksize " + chunk.length);

            // Chunks are written without response; writeOTA waits until the queue is empty before
            // adding each one.
            writeOTA(Statics.SPOTA_PATCH_DATA_UUID, chunk, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            // After a block, either move to the next block or mark the final block sent; when the
            // next block is the last, lastBlock makes the next step 5 set its shorter length
            // first.
            if (sendComplete) {
                if (!lastBlock) {
                    blockCounter++;
                } else {
                    lastBlockSent = true;
                }
                if (blockCounter + 1 == mFirmFile.getNumberOfBlocks()) {
                    lastBlock = true;
                }
            }
        }
        this.progress = progress;
        return progress;
    }

    // Endシグナルフラグ
    private boolean endSignalSent = false;

    // ＜＜End signal＞＞
    public void sendEndSignal() {
        // Writes END_SIGNAL to the memory-device characteristic; endSignalSent makes the following
        // step 5 report success.
        Logger.i("write EndSignal");
        writeOTA(Statics.SPOTA_MEM_DEV_UUID, END_SIGNAL, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
        endSignalSent = true;
    }

    // Rebootシグナルフラグ
    private boolean rebootSignalSent = false;

    // ＜＜Reboot signal (CMD Reboot)＞＞
    public void sendRebootSignal() {
        // With rebootSignalSent set, the confirmed write of this value broadcasts step 5, and step
        // 5 then clears all OTA state.
        Logger.i("write RebootSignal");
        writeOTA(Statics.SPOTA_MEM_DEV_UUID, REBOOT_SIGNAL, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
        rebootSignalSent = true;
    }

    /**
     * Queues an int-valued OTA write and starts it if the queue was empty; before services are
     * found the value is dropped.
     */
    public void writeOTA(UUID charUuid, int int_value, int format, int offset) {
        synchronized (WatchAppApplication.getLock()) {
            // 接続確立していなければ
            if (getConnectionState() != BleConstants.CONNECTION_STATE_SERVICE_DISCOVERED) {
                Logger.i("Service is not ready. value:" + int_value);
                return;
            }

            //キューに追加
            BleOtaEventQueue bleEventQueue = new BleOtaEventQueue();
            bleEventQueue.service = Statics.SPOTA_SERVICE_UUID.toString();
            bleEventQueue.characteristic = charUuid.toString();
            bleEventQueue.int_value = int_value;
            bleEventQueue.formatType = format;
            bleEventQueue.offset = offset;
            bleEventQueue.type = BleEventQueue.EventType.WRITE;
            mEventQueueList.add(bleEventQueue);

            if (1 < mEventQueueList.size()) {
                Logger.i("Write request pending. value: " + int_value + ", count: " + mEventQueueList.size());
            } else {
                executeReadWriteRequest();
            }
        }
    }

    /**
     * Byte-valued OTA writes are added only to an empty queue; while anything is queued the call
     * is posted again every 100 ms, so a chunk never waits behind another request.
     */
    public void writeOTA(final UUID charUuid, final byte[] value, final int writeType) {
        synchronized (WatchAppApplication.getLock()) {
            // 接続確立していなければ
            if (getConnectionState() != BleConstants.CONNECTION_STATE_SERVICE_DISCOVERED) {
                Logger.i("Service is not ready. value:" + Common.bin2hex(value));
                return;
            }
            if (value != null) {
                //キューに追加
                if (!mEventQueueList.isEmpty()) {
                    // キューが空でなければ100ms後に再実行
                    WatchAppApplication.getApp().StartWakeLock(1000);
                    WatchAppApplication.bleTaskHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            writeOTA(charUuid, value, writeType);
                        }
                    }, 100L);
                    return;
                }
                BleOtaEventQueue bleEventQueue = new BleOtaEventQueue();
                bleEventQueue.service = Statics.SPOTA_SERVICE_UUID.toString();
                bleEventQueue.characteristic = charUuid.toString();
                bleEventQueue.value = value;
                bleEventQueue.type = BleEventQueue.EventType.WRITE;
                bleEventQueue.writeType = writeType;
                mEventQueueList.add(bleEventQueue);

                if (1 < mEventQueueList.size()) {
                    Logger.i("Write request pending. value: " + Common.bin2hex(value) + ", count: " + mEventQueueList.size());
                } else {
                    executeReadWriteRequest();
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    //
    //  Read/Writeの実行（時計 → アプリ）
    //
    ////////////////////////////////////////////////////////////////

    /**
     * FW情報のリクエスト
     */
    public void readRequestFirmwareVersion() {
        // Queues a read of the software revision from the device information service;
        // onCharacteristicRead stores it and allows indication enabling.
        synchronized (WatchAppApplication.getLock()) {
            Logger.i("readRequestFirmwareVersion()");
            // Refuses unless isBluetoothSendReady passes, which needs the services-discovered
            // state and a GATT link the OS reports as connected.
            if (!isBluetoothSendReady()) {
                Logger.i("Service is not ready.");
                return;
            }
            //キューに追加
            BleEventQueue bleEventQueue = new BleEventQueue();
            bleEventQueue.service = Statics.ORG_BLUETOOTH_SERVICE_DEVICE_INFORMATION.toString();
            bleEventQueue.characteristic = Statics.ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING.toString();
            bleEventQueue.type = BleEventQueue.EventType.READ;
            mEventQueueList.add(bleEventQueue);

            if (1 < mEventQueueList.size()) {
                Logger.i("Write request pending. UUID: " + bleEventQueue.characteristic + ", count: " + mEventQueueList.size());
            } else {
                executeReadWriteRequest();
            }
        }
    }

    /**
     * 時計型番のリクエスト
     */
    public void readRequestModelNumber() {
        // Queues a read of the model number, which onCharacteristicRead stores in SharedPrefs.
        synchronized (WatchAppApplication.getLock()) {
            Logger.i("readRequestModelNumber()");
            if (!isBluetoothSendReady()) {
                Logger.i("Service is not ready.");
                return;
            }
            //キューに追加
            BleEventQueue bleEventQueue = new BleEventQueue();
            bleEventQueue.service = Statics.ORG_BLUETOOTH_SERVICE_DEVICE_INFORMATION.toString();
            bleEventQueue.characteristic = Statics.ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING.toString();
            bleEventQueue.type = BleEventQueue.EventType.READ;
            mEventQueueList.add(bleEventQueue);

            if (1 < mEventQueueList.size()) {
                Logger.i("Write request pending. UUID: " + bleEventQueue.characteristic + ", count: " + mEventQueueList.size());
            } else {
                executeReadWriteRequest();
            }
        }
    }

    /**
     * メモリ情報読み出しリクエスト
     */
    public void readRequestMemInfo() {
        // Queues a read of the SPOTA memory info, whose value onCharacteristicRead broadcasts with
        // step 5.
        synchronized (WatchAppApplication.getLock()) {
            if (!isBluetoothSendReady()) {
                Logger.i("Service is not ready.");
                return;
            }
            //キューに追加
            BleEventQueue bleEventQueue = new BleEventQueue();
            bleEventQueue.service = Statics.SPOTA_SERVICE_UUID.toString();
            bleEventQueue.characteristic = Statics.SPOTA_MEM_INFO_UUID.toString();
            bleEventQueue.type = BleEventQueue.EventType.READ;
            mEventQueueList.add(bleEventQueue);

            if (1 < mEventQueueList.size()) {
                Logger.i("Write request pending. UUID: " + bleEventQueue.characteristic + ", count: " + mEventQueueList.size());
            } else {
                executeReadWriteRequest();
            }
        }
    }

    /**
     * Checks in order: services discovered, a context, the Bluetooth manager, the adapter on, a
     * gatt with a device, and the OS reporting that device connected over GATT; each log tag names
     * the first check that failed.
     */
    public boolean isBluetoothSendReady() {
        synchronized (WatchAppApplication.getLock()) {
            // 接続確立していなければ
            if (getConnectionState() != BleConstants.CONNECTION_STATE_SERVICE_DISCOVERED) {
                Logger.i("isBluetoothSendReady() is not ready. 1A");
                return false;
            }
            if (mContext == null) {
                Logger.i("isBluetoothSendReady() is not ready. 1B");
                return false;
            }

            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Logger.i("isBluetoothSendReady() is not ready. 2A");
                return false;
            }
            if (!WatchAppApplication.isBluetoothEnableAndOn(bluetoothManager.getAdapter())) {
                Logger.i("isBluetoothSendReady() is not ready. 2B");
                return false;
            }
            if (mBluetoothGatt == null) {
                Logger.i("isBluetoothSendReady() is not ready. 3A");
                return false;
            }
            BluetoothDevice r = mBluetoothGatt.getDevice();
            if (r == null) {
                Logger.i("isBluetoothSendReady() is not ready. 3B");
                return false;
            }
            if (bluetoothManager.getConnectionState(r, BluetoothProfile.GATT) != BluetoothProfile.STATE_CONNECTED) {
                Logger.i("isBluetoothSendReady() is not ready. 3C");
                return false;
            }
            return true;
        }
    }

    /**
     * Reports adapter state only, not the state of any link.
     */
    public boolean isBluetoothOn() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            return WatchAppApplication.isBluetoothEnableAndOn(bluetoothManager.getAdapter());
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////
    //
    //  接続切断処理
    //
    ////////////////////////////////////////////////////////////////

    /**
     * 接続済みデバイスアドレスを取得
     *
     * @return 接続済みデバイスアドレス
     */
    public String getDeviceAddress() {
        // Also rewrites mDeviceAddress from the current gatt, or empties it when there is none, so
        // a call changes what checkConnectedDevice accepts.
        synchronized (WatchAppApplication.getLock()) {
            if (mBluetoothGatt != null) {
                mDeviceAddress = mBluetoothGatt.getDevice().getAddress();
            } else {
                mDeviceAddress = "";
            }
            return mDeviceAddress;
        }
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public void setBondedFlag(boolean bondResult) {
        mBondedFlag = bondResult;
    }

    public boolean getBondedFlag() {
        return mBondedFlag;
    }

    public void setConnectionSequenceFlag(boolean isExecution) {
        mConnectionSequenceFlag = isExecution;
    }

    public boolean getConnectionSequenceFlag() {
        return mConnectionSequenceFlag;
    }

    /**
     * autoConnect Delay動作
     */
    private volatile Handler autoConnectDelayHandler = new Handler();
    /**
     * Runnables posted by postAutoConnectHandlerWithDelay, kept so clearAutoConnectHandler can
     * remove those not yet run.
     */
    private volatile List<Runnable> autoConnectDelayRunnableList = new ArrayList<>();

    private void clearAutoConnectHandler() {
        for (Runnable r : autoConnectDelayRunnableList) {
            autoConnectDelayHandler.removeCallbacks(r);
        }
        autoConnectDelayRunnableList.clear();
    }

    /**
     * 遅延してautoConnectを実行する
     *
     * @param delayMilli 遅延ミリ秒
     */
    public void postAutoConnectHandlerWithDelay(long delayMilli) {
        // Replaces any pending delayed autoConnect with one that runs after delayMilli, holding a
        // wake lock 2 seconds longer than the delay.
        synchronized (WatchAppApplication.getLock()) {
            clearAutoConnectHandler();
            Runnable rr = new Runnable() {

                @Override
                public void run() {
                    synchronized (WatchAppApplication.getLock()) {
                        autoConnect();
                        // The runnable removes itself from the list once it has run.
                        autoConnectDelayRunnableList.remove(this);
                    }
                }
            };
            autoConnectDelayRunnableList.add(rr);
            WatchAppApplication.getApp().StartWakeLock((int) (2000L + delayMilli));
            autoConnectDelayHandler.postDelayed(rr, delayMilli);
        }
    }

    /**
     * ペアリング済みの時計へ自動接続する
     *
     * @return 最後の接続要求の結果
     */
    public boolean autoConnect() {
        // Requests connections, with the OS autoConnect option, to every OS-bonded watch that is
        // not an update address, but only while disconnected, with Bluetooth on and no update
        // running; returns the result of the last request.
        Logger.enter();
        synchronized (WatchAppApplication.getLock()) {
            clearAutoConnectHandler();

            boolean done = false;
            if (getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                if (!isBluetoothOn()) {
                    return done;
                }
                if (isUpdating()) {
                    Logger.d("OTA中はautoConnectしない。 mUpdateTargetAddress=" + mUpdateTargetAddress);
                    return false;
                }
                List<BluetoothDevice> bondedDeviceList = getBondedDeviceOsInfo();
                if (!bondedDeviceList.isEmpty()) {
                    // The state stays disconnected throughout the loop, since callbacks need the
                    // lock held here, so every bonded watch gets a request; the first to connect
                    // becomes current and the callbacks close the rest.
                    for (BluetoothDevice device : bondedDeviceList) {
                        if (!isOtaAddress(device.getAddress())) {
                            Logger.d("※※※ autoConnect(): " + device.getAddress() + " flg:" + true);
                            done = connect(device.getAddress(), true);
                        } else {
                            Logger.w("OTA用アドレスにはautoConnectしない: " + device.getAddress());
                        }
                    }
                } else {
                    Logger.d("※※※ ペアリング済みの時計が存在しないためautoConnectしない");
                }
            }
            return done;
        }
    }

    /**
     * Copies the rows of the bonded-device table into a new list.
     */
    public List<BondedDevice> getBondedDeviceInfo() {
        List<BondedDevice> mBondedAddressList = new ArrayList<>();
        WatchAppDbClient client = new WatchAppDbClient(mContext);
        List<BondedDevice> modelList = client.getBondedDeviceList();
        if (!modelList.isEmpty()) {
            for (BondedDevice model : modelList) {
                mBondedAddressList.add(model);
                Logger.d("◆◆◆ getBondedDevicemodel <name>:" + model.name + " <addr>:" + model.address);
            }
        }
        return mBondedAddressList;
    }

    /**
     * Deletes the table row with the model's address.
     */
    public void delBondedDeviceInfo(BondedDevice model) {
        WatchAppDbClient client = new WatchAppDbClient(mContext);
        client.deleteBondedDevice(model.address);
        Logger.d("◆◆◆ delBondedDevicemodel <name>:" + model.name + " <addr>:" + model.address);
    }

    /**
     * このデバイスで指定固体のペアリング履歴がOSに残っているかを確認
     */
    public boolean chkBondedDeviceOsInfo(String targetAddress) {
        // Scans the OS bonded set for an address match ignoring case; a null address gives false.
        if (targetAddress == null) {
            return false;
        }
        BluetoothManager m = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = m.getAdapter();
        Set<BluetoothDevice> bondedDevice = bluetoothAdapter.getBondedDevices();
        boolean done = false;
        for (BluetoothDevice device : bondedDevice) {
            if (targetAddress.equalsIgnoreCase(device.getAddress())) {
                done = true;
            }
        }
        return done;
    }

    /**
     * OS-bonded devices whose names pass the device check in Common, in the order the set yields
     * them.
     */
    public List<BluetoothDevice> getBondedDeviceOsInfo() {
        synchronized (WatchAppApplication.getLock()) {
            List<BluetoothDevice> mBondedAddressList = new ArrayList<>();
            BluetoothManager m = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = m.getAdapter();
            Set<BluetoothDevice> bondedDevice = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevice) {
                if (Common.W770DeviceCheck(device.getName())) {
                    mBondedAddressList.add(device);
                }
            }
            return mBondedAddressList;
        }

    }

    /**
     * False without Bluetooth permission; otherwise true at the first bonded device passing the
     * device check in Common.
     */
    public boolean hasBondedDeviceOsInfo() {
        if (WatchAppApplication.chkBlePermission()) {
            synchronized (WatchAppApplication.getLock()) {
                BluetoothManager m = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter bluetoothAdapter = m.getAdapter();
                Set<BluetoothDevice> bondedDevice = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : bondedDevice) {
                    if (Common.W770DeviceCheck(device.getName())) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * BLEGattへの接続要求状態かを取得
     *
     * @param address 接続対象デバイスアドレス
     * @return 接続結果
     */
    public boolean isConnectRequested(String address) {
        // Exact match against the pending request addresses; null or empty gives false.
        synchronized (WatchAppApplication.getLock()) {
            if (address == null || address.isEmpty()) {
                return false;
            } else {
                return mConnectRequestAddressList.contains(address);
            }
        }
    }

    /**
     * BLEGattへの接続要求
     * 接続状況のブロードキャストはonConnectionStateChangeでおこなう
     *
     * @param address 接続対象デバイスアドレス
     * @return 接続結果
     */
    public boolean connect(final String address, final boolean isAutoConnect) {
        // Starts a GATT connection with a new callback object. It is refused for a null or empty
        // address, an address already requested, Bluetooth off, or any state other than
        // disconnected; a started request stays in both request lists until closeGattClient
        // removes it.
        synchronized (WatchAppApplication.getLock()) {

            Logger.i("address: " + address);

            if (address == null || address.isEmpty()) {
                return false;
            }

            // The list check is case-sensitive, so the same address in different letter case
            // counts as a new request.
            if (mConnectRequestAddressList.contains(address)) {
                Logger.i("※※※ 既に接続リクエストしているのでbreak!!!");
                return false;
            }

            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {

                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (WatchAppApplication.isBluetoothEnableAndOn(bluetoothAdapter)) {
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

                    if (device != null && getInstance(mContext).getConnectionState() == BluetoothProfile.STATE_DISCONNECTED
                            && isBluetoothOn()) {
                        WatchAppApplication.updateTimeForLastAutoConnectOrAutoScanIfDisconnectedState();
                        Logger.i("※※※ connectGatt address: " + address + " autoConnect: " + isAutoConnect);
                        // Each connection gets its own callback object, and all of them report
                        // through this client.
                        BluetoothGatt g = device.connectGatt(mContext, isAutoConnect, new BluetoothGattCallbackImplCentral());
                        if (g == null) {
                            Logger.d("※※※ connectGatt failure!!!");
                            return false;
                        } else {
                            mConnectRequestAddressList.add(address);
                            mConnectRequestList.add(g);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * BLEGattへの切断要求
     * 接続状況のブロードキャストはonConnectionStateChangeでおこなう
     */
    public void disconnect() {
        Logger.enter();
        synchronized (WatchAppApplication.getLock()) {

            // 接続時のみ
            if (isBluetoothSendReady()) {
                // Sends cpc00 while the link is usable and checks again after 2 seconds; if not
                // yet disconnected it calls itself, which sends again only while
                // isBluetoothSendReady still passes.
                byte[] z = CmdMTSS.cpc00();
                writeMTSS(z);
                WatchAppApplication.getApp().StartWakeLock(60000);

                // まだ接続が切れてなかったら呼びなおす ※時計側からの切断が来ないときの保険
                new Timer().schedule(new TimerTask() {
                    public void run() {
                        if (getConnectionState() != BluetoothProfile.STATE_DISCONNECTED) {
                            Logger.d("disconnect() not disconnected.");
                            disconnect();
                        } else {
                            Logger.d("disconnect() disconnected.");
                        }
                    }
                }, 2000);
            }
        }
    }

    /**
     * Gattのクローズ処理
     *
     * @param gatt クローズ対象のGatt（nullの場合は全て）
     */
    public void closeGattClient(BluetoothGatt gatt) {
        // With null, resets all link state, cancels delayed work and disconnects and closes every
        // pending gatt and the current one. With a gatt, resets link state only if it belongs to
        // the current device, then removes, disconnects, closes and refreshes that gatt. Neither
        // path broadcasts the new state.
        synchronized (WatchAppApplication.getLock()) {
            if (gatt == null) {
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

                isPhoneRingActionExeFlag = false;
                clearAutoConnectHandler();
                mIndicationEnableTimer.cancel();
                mIndicationEnableScheduled = false;
                mDeviceAddress = "";
                mBondedFlag = false;
                mEventQueueList.clear();

                mConnectRequestAddressList.clear();
                for (BluetoothGatt g : mConnectRequestList) {
                    if (g != null) {
                        Logger.d("※※※ closeGattClient(1) : " + g.getDevice().getName() + " : " + g.getDevice().getAddress());
                        try {
                            g.disconnect();
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }
                        try {
                            g.close();
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }
                    }
                }
                mConnectRequestList.clear();
                // The current gatt is closed here whether or not it was in the request list, then
                // its cache is refreshed and the reference dropped.
                if (mBluetoothGatt != null) {
                    try {
                        mBluetoothGatt.disconnect();
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                    try {
                        mBluetoothGatt.close();
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                    try {
                        refreshDeviceCache(mBluetoothGatt);
                    } catch (NullPointerException e) {
                        Logger.printStackTrace(e);
                    }
                    mBluetoothGatt = null;
                }
            } else {
                // Only closing the current device clears the shared link state; closing a pending
                // gatt leaves the linked watch untouched.
                if (gatt.getDevice().getAddress().equalsIgnoreCase(mDeviceAddress)) {
                    mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

                    isPhoneRingActionExeFlag = false;
                    mDeviceAddress = "";
                    mBondedFlag = false;
                    mEventQueueList.clear();

                    // 遅延実行解除
                    mIndicationEnableTimer.cancel();
                    mIndicationEnableScheduled = false;
                }

                Logger.d("※※※ closeGattClient : " + gatt.getDevice().getName() + " : " + gatt.getDevice().getAddress());
                mConnectRequestAddressList.remove(gatt.getDevice().getAddress());
                mConnectRequestList.remove(gatt);
                try {
                    gatt.disconnect();
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
                try {
                    gatt.close();
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
                try {
                    refreshDeviceCache(gatt);
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
                if (gatt.equals(mBluetoothGatt)) {
                    mBluetoothGatt = null;
                }
            }
        }
    }

    /**
     * Bluetooth OFF: every gatt is gone with the adapter, so the client state is reset.
     */
    public void clearStateForBtOff() {
        closeGattClient(null);
    }

    /**
     * Looks up a public method named refresh on the gatt's class by reflection and returns its
     * Boolean result; a null gatt, a missing method or any exception gives false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        Logger.enter();
        if (gatt == null) {
            Logger.d("=== [W770] refreshDeviceCache(null)");
            return false;
        }
        if (gatt != null) {
            Logger.d("=== [W770] refreshDeviceCache(" + gatt.getDevice().getAddress() + ")");
        }

        try {
            final Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                return (Boolean) refresh.invoke(gatt);
            }
        } catch (Exception e) {
            Logger.e("An exception occurred while refreshing device");
        }

        return false;
    }

    /**
     * 連続接続時間を確認し、設定時間を超えたら通知して切断する
     */
    private void watchContinuousTimer() {
        // Counts one unit per 0x1D request and compares the count with the continuous-use limit in
        // minutes; on reaching it the count restarts at 0, a notification is shown and disconnect
        // begins.
        Logger.d("※※※ [W770] 対向機稼動確認要求:カウントアップ前" + WatchAppApplication.nowContinuousTimeWatchCounter);
        WatchAppApplication.nowContinuousTimeWatchCounter++;
        WatchAppApplication.appointedIiidea(mContext);
        WatchAppApplication.countUpRepeatTimer();
        Logger.d("※※※ [W770] 対向機稼動確認要求:カウントアップ後" + WatchAppApplication.nowContinuousTimeWatchCounter);
        int continuousUseTimeMinutes = SharedPrefs.getContinuousUseTimeMinutes(mContext);
        Logger.d("※※※ [W770] 連続接続時間設定:" + continuousUseTimeMinutes + "分  現在の接続時間:"
                + WatchAppApplication.nowContinuousTimeWatchCounter + "分");
        if (continuousUseTimeMinutes <= WatchAppApplication.nowContinuousTimeWatchCounter) {
            WatchAppApplication.nowContinuousTimeWatchCounter = 0;
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("id",
                    mContext.getString(R.string.w770_app_name), NotificationManager.IMPORTANCE_HIGH));
            String message = mContext.getString(R.string.continuous_time_over_disconnection);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "MY_CHANNEL_ID")
                    .setSmallIcon(R.mipmap.ic_notify)
                    .setContentTitle(mContext.getString(R.string.w770_app_name))
                    .setShowWhen(false)
                    .setContentText(message);
            notificationManager.notify(2, new NotificationCompat.BigTextStyle(builder).bigText(message).build());
            disconnect();
        }
    }

    /**
     * WTDBのダウンロード（実行中でなければ開始）
     */
    public void WTDBDownloadProc() {
        // Starts a download only when none exists or the last one has finished, so overlapping
        // calls do not run two at once.
        if (mGetWtdbTask == null || mGetWtdbTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetWtdbTask = new WebApiGetWtdbTask(mContext);
            mGetWtdbTask.execute();
        }
    }

    ////////////////////////////////////////////////////////////////
    //
    //  ユーティリティ関数
    //
    ////////////////////////////////////////////////////////////////

    private static String formatDate() {
        // Today's date in the default time zone as yyyyMMdd, which sorts in date order when
        // compared as a string.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
    }

    private boolean mPairingEnableFlg;

    public void setPairingEnableFlag(boolean f) {
        mPairingEnableFlg = f;
    }

    public boolean getPairingEnableFlag() {
        return mPairingEnableFlg;
    }

    private boolean mPairingStatusFlg;

    public void setPairingStatusFlag(boolean f) {
        mPairingStatusFlg = f;
    }

    public boolean getPairingStatusFlag() {
        return mPairingStatusFlg;
    }

    /**
     * Sets the static hand-action flag when CmdMTSS recognises the bytes; nothing here clears it.
     */
    public void updateCpc201ObdanexHandActionSendFlg(byte[] str) {
        synchronized (WatchAppApplication.getLock()) {
            boolean result = CmdMTSS.isCpc201ObdanexHandAction(str);
            if (result) {
                isExecutedRiiverHandAction = true;
            }
        }
    }

    /**
     * Fills the code-to-message map read by onError and broadcastFirmUpdateResult; codes 20 and 21
     * belong to this class.
     */
    private void initErrorMap() {
        mErrors = new SparseArray<>();
        mErrors.put(0x03, "Forced exit of SPOTA service. See Table 1");
        mErrors.put(0x04, "Patch Data CRC mismatch.");
        mErrors.put(0x05, "Received patch Length not equal to PATCH_LEN characteristic value.");
        mErrors.put(0x06, "External Memory Error. Writing to external device failed.");
        mErrors.put(0x07, "Internal Memory Error. Not enough internal memory space for patch.");
        mErrors.put(0x08, "Invalid memory device.");
        mErrors.put(0x09, "Application error.");
        mErrors.put(0x0B, "Invalid image bank");
        mErrors.put(0x0C, "Invalid image header");
        mErrors.put(0x0D, "Invalid image size");
        mErrors.put(0x0E, "Invalid product header");
        mErrors.put(0x0F, "Same Image Error");
        mErrors.put(0x10, "Failed to read from external memory device");
        mErrors.put(0x12, "Verify Error.");

        mErrors.put(OTA_ERROR_DISCONNECTED, "時計との接続が切れました。");
        mErrors.put(OTA_ERROR_LOW_BATTERY, "時計は現在Firmware書き換えモードです。\n電圧が低いため書き換えが出来ません。\nしばらく日に当ててから、再度お試しください。");
    }

    /**
     * Reports failure with the code's message, null for an unmapped code; only
     * OTA_ERROR_DISCONNECTED also clears OTA state, so other errors leave the step and counters as
     * they are.
     */
    public void onError(final int errorCode) {
        synchronized (WatchAppApplication.getLock()) {
            Logger.e("Error: " + mErrors.get(errorCode));
            broadcastFirmUpdateResult(false, errorCode);
            if (errorCode == OTA_ERROR_DISCONNECTED) {
                clearOtaInfo();
            }
        }
    }

    /**
     * Takes the image version as the watch version and reports success with error code -1.
     */
    protected void onSuccess() {
        Logger.i("Upload completed");
        mBTVersion = mFirmFile.getFileVersion();
        broadcastFirmUpdateResult(true, -1);
    }

    /**
     * Runs processStep directly with a built intent instead of a broadcast.
     */
    protected void goToStep(int nextStep) {
        Intent intent = new Intent();
        intent.putExtra("step", nextStep);
        processStep(intent);
    }

    /**
     * Reads the step, error and memDevValue extras that the update broadcasts carry, each -1 when
     * absent. An error or a memory value is handled first, a step of 0 or above replaces step, and
     * then the action of the current step runs.
     */
    public void processStep(Intent intent) {
        int nextStep = intent.getIntExtra("step", -1);
        int error = intent.getIntExtra("error", -1);
        int mem_dev_value = intent.getIntExtra("memDevValue", -1);

        if (error >= 0) {
            onError(error);
        } else if (mem_dev_value >= 0) {
            processMemDevValue(mem_dev_value);
        }

        if (nextStep >= 0) {
            step = nextStep;
        }

        switch (step) {
            // Step 0 becomes -1, which no case handles, so the sequence idles.
            case 0: // init
                step = -1;
                break;
            case 2: // メモリデバイス設定
                setSpotaMemDev();
                break;
            case 3: // GPIOマップ設定
                setSpotaGpioMap();
                break;
            // Step 4 sets the patch length through a Handler on the calling thread, which
            // therefore needs a looper: 7,000 ms later for the first block, at once for later
            // blocks.
            case 4: // パッチ長設定
                Handler handler = new Handler();
                Runnable makeFreezeThreadTask = new Runnable() {
                    @Override
                    public void run() {
                        setPatchLength();
                    }
                };
                if (blockCounter == 0) {
                    handler.postDelayed(makeFreezeThreadTask, 7000);
                } else {
                    handler.post(makeFreezeThreadTask);
                }
                break;
            // Step 5 walks the upload in order: blocks up to the last, the last block's length,
            // its chunks, the end signal, success, and, after a reboot signal, the reset of OTA
            // state.
            case 5: // パッチデータ送信
                if (!lastBlock) {
                    progress = sendBlock();
                } else {
                    if (!preparedForLastBlock) {
                        setPatchLength();
                    } else {
                        if (!lastBlockSent) {
                            progress = sendBlock();
                        } else {
                            if (!endSignalSent) {
                                sendEndSignal();
                                progress = 100;
                            } else {
                                if (!rebootSignalSent) {
                                    onSuccess();
                                    progress = 100;
                                } else {
                                    clearOtaInfo();
                                }
                            }
                        }
                    }
                }
                // progress is the field, so a pass that sends nothing new reports the previous
                // value again.
                if (otaProgressListener != null) {
                    otaProgressListener.firmUpdateProgress(progress);
                }
                break;
        }
    }

    /**
     * Opens the fixed image file, closing any open one first, and sets 240-byte blocks; returns
     * false when opening failed.
     */
    public boolean loadFirmFile() {
        closeFirmFile();
        try {
            mFirmFile = File.getByFileName(mContext, "w770.img");
            mFirmFile.setType();
        } catch (FileNotFoundException e) {
            Logger.printStackTrace(e);
        } catch (Exception e) {
            e.printStackTrace();
            if (mFirmFile != null) {
                mFirmFile.close();
                mFirmFile = null;
            }
        }

        if (mFirmFile != null) {
            mFirmFile.setFileBlockSize(240);
            Logger.i("firm img load complete!");
            return true;
        } else {
            Logger.i("firm img load error");
            return false;
        }
    }

    public void closeFirmFile() {
        if (mFirmFile != null) {
            mFirmFile.close();
            mFirmFile = null;
        }
    }

    /**
     * Loads the image if needed; an empty string means it could not be loaded.
     */
    public String getFirmFileVersion() {
        if (mFirmFile == null && !loadFirmFile()) {
            return "";
        }
        return mFirmFile.getFileVersion();
    }

    /**
     * Sends cpc00 and drops all OTA state, so the coming disconnect no longer counts as an update
     * failure.
     */
    public void sendDisconnectForOta() {
        byte[] z = CmdMTSS.cpc00();
        writeMTSS(z);
        clearOtaInfo();
    }

    /**
     * An update is running exactly while a target address is set: startFirmUpdate sets it and
     * clearOtaInfo clears it.
     */
    public boolean isUpdating() {
        return mUpdateTargetAddress != null;
    }

    public boolean isReConnectedOtaFirm() {
        return mReConnectedToOtaFirm;
    }

    public String getOTAaddr() {
        return mUpdateTargetAddress;
    }

    // アドレスの2文字目が7もしくはFの場合はOTA用アドレス
    public boolean isOtaAddress(String address) {
        // True when the second character of the address is 7 or F, ignoring case; a first byte
        // with its low three bits set, as getDeviceOtaAddress makes it, has one of these as its
        // second hex digit.
        if (address == null) {
            return false;
        } else {
            String s = address.substring(1, 2);
            boolean done = false;
            if (s.equalsIgnoreCase("7")) {
                done = true;
            }
            if (s.equalsIgnoreCase("F")) {
                done = true;
            }
            return done;
        }

    }

    private boolean canFirmUpdate(String btVersion) {
        boolean canUpdate = false;
        if (btVersion != null && btVersion.length() > 0) {
            if (mFirmFile != null || loadFirmFile()) {
                Logger.d("BT Version : " + btVersion);
                Logger.d("img Version : " + mFirmFile.getFileVersion());
                Logger.d("test version check : BT  = " + btVersion);
                Logger.d("test version check : img = " + mFirmFile.getFileVersion());
                if (btVersion.contains("5.0.3.0")) {
                    canUpdate = true;
                    Logger.i("firm update enabled[" + btVersion + "]");
                } else {
                    canUpdate = checkVersion(btVersion, mFirmFile.getFileVersion());
                }
            }
        }
        return canUpdate;
    }

    /**
     * @param btv  : 時計
     * @param imgv : アプリ
     * @return true:アップグレードが必要 false:アップグレードの必要なし
     */
    public static boolean checkVersion(String btv, String imgv) {
        boolean compare = false;

        String btVersion = btv;
        if (btVersion.contains("v_")) {
            btVersion = btv.substring(2);
        }
        String imgVersion = imgv;
        if (imgVersion.contains("v_")) {
            imgVersion = imgv.substring(2);
        }
        String[] firm = btVersion.split("\\.", 0);
        String[] file = imgVersion.split("\\.", 0);
        if (firm.length == file.length) {
            try {
                for (int idx = 0; idx < firm.length; idx++) {
                    int btInt = Integer.parseInt(firm[idx]);
                    int imgInt = Integer.parseInt(file[idx]);
                    Logger.d("test version check : compare firm = " + String.valueOf(btInt) + ", file = " + String.valueOf(imgInt));
                    if (btInt != imgInt) {
                        if (btInt < imgInt) {
                            compare = true;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return compare;
    }

    /**
     * Same comparison as checkVersion with four results: 0 for different field counts or a
     * non-number, 2 when equal, 1 when the watch is older, 3 when the watch is newer.
     */
    public static int checkVersionDesc(String btv, String imgv) {
        int compare = 0; //異常

        String btVersion = btv;
        if (btVersion.contains("v_")) {
            btVersion = btv.substring(2);
        }
        String imgVersion = imgv;
        if (imgVersion.contains("v_")) {
            imgVersion = imgv.substring(2);
        }
        String[] firm = btVersion.split("\\.", 0);
        String[] file = imgVersion.split("\\.", 0);
        if (firm.length == file.length) {
            try {
                compare = 2; //一致
                for (int idx = 0; idx < firm.length; idx++) {
                    int btInt = Integer.parseInt(firm[idx]);
                    int imgInt = Integer.parseInt(file[idx]);
                    Logger.d("test version check : compare firm = " + String.valueOf(btInt) + ", file = " + String.valueOf(imgInt));
                    if (btInt != imgInt) {
                        //アップグレード
                        if (btInt < imgInt) {
                            compare = 1;
                        } else //ダウングレード
                            compare = 3;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                compare = 0; //エラー
            }
        }
        return compare;
    }

    private void broadcastRequestShowOtaFinalCheck() {
        Intent intent = new Intent();
        intent.setAction("intent_w770riiiver_BluetoothFirmShowLastCheckMessage");
        mContext.sendBroadcast(intent);
    }

    /**
     * Carries the watch version and whether the image can update it.
     */
    private void broadcastFirmVersionUp(final String version, boolean state) {
        Intent intent = new Intent();
        intent.setAction("intent_w770riiiver_BluetoothFirmVersionCheck");
        intent.putExtra("intent_w770riiiver_firmVersion", version);
        intent.putExtra("intent_w770riiiver_firmVersionEnabled", state);
        mContext.sendBroadcast(intent);
    }

    private void broadcastPairing() {
        Intent intent = new Intent();
        intent.setAction("intent_w770riiiver_PairingFinished");
        mContext.sendBroadcast(intent);
    }

    private void broadcastTimeNotSend() {
        Intent intent = new Intent();
        intent.setAction("intent_w770riiiver_TimeNotSend");
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns the update to idle: step -1, block 0, no chunk sent, no target address and an empty
     * queue, so any queued OTA write is dropped.
     */
    private void clearOtaInfo() {
        synchronized (WatchAppApplication.getLock()) {
            step = -1;

            lastBlock = false;
            lastBlockSent = false;
            preparedForLastBlock = false;
            endSignalSent = false;
            rebootSignalSent = false;

            blockCounter = 0;
            chunkCounter = -1;

            mUpdateTargetAddress = null;
            mReConnectedToOtaFirm = false;
            mOtaUploadMessageSent = false;

            mEventQueueList.clear();
        }
    }

    /**
     * The message extra is the mErrors text for the code, which is null for -1 on success.
     */
    private void broadcastFirmUpdateResult(boolean complete, int errCode) {
        String devPath = mErrors.get(errCode);
        Intent intent = new Intent();
        intent.setAction("intent_w770riiiver_BluetoothFirmUpdateResult");
        intent.putExtra("intent_w770riiiver_firmUpdateSuccess", complete);
        intent.putExtra("intent_w770riiiver_firmErrorCode", errCode);
        intent.putExtra("intent_w770riiiver_firmErrorMessage", devPath);
        mContext.sendBroadcast(intent);
    }


    /**
     * False unless the link can send; otherwise the same check that setup completion uses.
     */
    public boolean canFirmVersionUp() {
        if (isBluetoothSendReady()) {
            return canFirmUpdate(mBTVersion);
        } else {
            return false;
        }
    }

    ////////////////////////////////////////////////////////////////
    //
    //  ブロードキャスト処理
    //
    ////////////////////////////////////////////////////////////////

    private void broadcastNotifiedValue(String characteristicUUID, byte[] value) {
        // Passes the raw message bytes with their characteristic UUID to receivers.
        Intent intent = new Intent();
        intent.setAction("jp.citizen.w770riiiver.action.CHARACTERISTIC_CHANGED");
        intent.putExtra("key_characteristic_uuid", characteristicUUID);
        intent.putExtra("key_value", value);
        mContext.sendBroadcast(intent);
    }

    /**
     * Sent when setup ends through command 0x16 or 0x17.
     */
    private void broadcastConnectionEstablished() {
        Logger.enter();
        Intent intent = new Intent();
        intent.setAction("jp.citizen.w770riiiver.action.CONNECTION_ESTABLISHED");
        mContext.sendBroadcast(intent);
    }
}
