/*
 * Keeps the companion app's watch and notification settings in the app's default
 * SharedPreferences, each as a key string, a default value and a static get/store pair. Every
 * accessor goes through getSharedPreferences, which caches one instance in the static mPrefs, so
 * all methods share one in-memory store. Writes use apply, except storeGmailNotificationCheckIds,
 * which uses commit. Compound values are stored as text: JSON arrays, hex, or fixed layouts for
 * the date, offset and coordinates. The continuous-use record and check date are keyed by the
 * stored watch address, so storeConnectedBdAddress must run before they are used for a given
 * watch.
 */
package jp.co.norvazo.cal.w770riiiver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import jp.co.norvazo.cal.w770riiiver.model.AlarmInfo;
import jp.co.norvazo.cal.w770riiiver.model.BondedDevice;
import jp.co.norvazo.cal.w770riiiver.model.ContinuousUseTime;
import jp.co.norvazo.cal.w770riiiver.model.LLIValue;
import jp.co.norvazo.cal.w770riiiver.model.NotificationCallInfo;
import jp.co.norvazo.cal.w770riiiver.model.WatchMode;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPrefs {

    /**
     * Null until the first getSharedPreferences call, then never reset. Every get and store here
     * uses this one object, so a value written with apply can be read from memory by the next
     * getter at once, before the disk write finishes.
     */
    private static SharedPreferences mPrefs;

    /**
     * Only these string values reach the device; the constant names do not. Changing any string
     * orphans the values saved under the old one, and their getters then fall back to defaults.
     * Strings whose spelling differs from their constant name must therefore stay exactly as they
     * are.
     */
    private static final String PREF_KEY_BD_ADDRESS = "pref_key_bd_address";
    /**
     * Holds an int position, not an address; getConnectedPosition reads 0 while it is unset.
     */
    private static final String PREF_KEY_BD_ADDRESS_PAIRED = "pref_key_bd_address_pairded";
    /**
     * Read by getFirstLaunchFlag, which treats an unset key as false.
     */
    private static final String PREF_KEY_FIRST_LAUNCH_FLAG = "pref_key_first_launch_flag";
    private static final String PREF_KEY_LIGHT_LEVEL_FIRST_LAUNCH_FLAG = "pref_key_light_level_first_launch_flag";
    /**
     * Together with PREF_KEY_WATCH_CROWN_STATUS this makes up the WatchMode pair. Both are written
     * by storeWatchMode and reset to 0 by initSettingsBeforeDiscoverServices.
     */
    private static final String PREF_KEY_WATCH_MODE = "pref_key_watch_mode";
    private static final String PREF_KEY_WATCH_CROWN_STATUS = "pref_key_watch_crown_status";
    /**
     * Latitude and longitude are stored as decimal text, not as floats, and getLocalTimeLatLng
     * parses them back with Double.parseDouble.
     */
    private static final String PREF_KEY_LOCAL_TIME_LATITUDE = "pref_key_local_time_latitude";
    private static final String PREF_KEY_LOCAL_TIME_LONGITUDE = "pref_key_local_time_longitude";
    /**
     * Holds a sign, two-digit hours, a colon and two-digit minutes, as built by
     * storeHomeTimeOffset, for example "+09:00".
     */
    private static final String PREF_KEY_HOME_TIME_OFFSET = "pref_key_home_time_offset";

    /**
     * Time synchronization is on while unset, because TIME_SYNCHRONIZATION_DEFAULT_VALUE is true;
     * exterior inspection on the next line is off while unset.
     */
    private static final String PREF_KEY_TIME_SYNCHRONIZATION = "pref_key_time_synchronization";
    private static final String PREF_KEY_EXTERIOR_INSPECTION = "pref_key_exterior_inspection";
    /**
     * Read both by getNotificationLinkLoss and by the generic getNotificationSetting, and both
     * fall back to true.
     */
    private static final String PREF_KEY_NOTIFICATION_LINK_LOSS = "pref_key_notification_link_loss";
    // 電話
    private static final String PREF_KEY_NOTIFICATION_TEL = "pref_key_notification_tel";
    /**
     * Filter text for calls, empty while unset. Whether the filter is switched on is kept
     * separately under PREF_KEY_NOTIFICATION_FILTER_TEL.
     */
    private static final String PREF_KEY_NOTIFICATION_TEL_FILTER = "pref_key_notification_tel_filter";
    /**
     * The two tel first-time flags start out true, and their store methods only ever set them to
     * false.
     */
    private static final String PREF_KEY_NOTIFICATION_TEL_FIRST = "pref_key_notification_tel_first";
    private static final String PREF_KEY_NOTIFICATION_TEL_FIRST_PERMISSION = "pref_key_notification_tel_first_permission";
    // Gmail
    private static final String PREF_KEY_NOTIFICATION_GMAIL = "pref_key_notification_gmail";
    /**
     * Read by getOtherThanGoogleAccountWillNotifyAll, which gives true while it is unset.
     */
    private static final String PREF_KEY_OTHER_THAN_GOOGLE_ACCOUNT_WILL_NOTIFY_ALL = "pref_key_other_than_google_account_will_notify_all";
    private static final String PREF_KEY_NOTIFICATION_GMAIL_FILTER = "pref_key_notification_gmail_filter";
    private static final String PREF_KEY_NOTIFICATION_GMAIL_FIRST_PERMISSION = "pref_key_notification_gmail_first_permission";
    // メール
    private static final String PREF_KEY_NOTIFICATION_MAIL = "pref_key_notification_mail";
    private static final String PREF_KEY_NOTIFICATION_MAIL_FILTER = "pref_key_notification_mail_filter";
    // その他メール
    private static final String PREF_KEY_NOTIFICATION_INBOX = "pref_key_notification_inbox";
    private static final String PREF_KEY_NOTIFICATION_INBOX_FILTER = "pref_key_notification_inbox_filter";
    // SMS
    private static final String PREF_KEY_NOTIFICATION_SMS = "pref_key_notification_sms";
    private static final String PREF_KEY_NOTIFICATION_SMS_FILTER = "pref_key_notification_sms_filter";
    private static final String PREF_KEY_NOTIFICATION_SMS_FIRST = "pref_key_notification_sms_first";
    private static final String PREF_KEY_NOTIFICATION_SMS_FIRST_PERMISSION = "pref_key_notification_sms_first_permission";
    // カレンダー
    private static final String PREF_KEY_NOTIFICATION_CALENDAR = "pref_key_notification_calendar";
    // Facebook
    private static final String PREF_KEY_NOTIFICATION_FACEBOOK = "pref_key_notification_facebook";
    private static final String PREF_KEY_NOTIFICATION_FACEBOOK_MESSENGER = "pref_key_notification_facebook_messenger";
    // Twitter
    private static final String PREF_KEY_NOTIFICATION_TWITTER = "pref_key_notification_twitter";
    private static final String PREF_KEY_NOTIFICATION_TWITTER_FIRST = "pref_key_notification_twitter_first";
    private static final String PREF_KEY_NOTIFICATION_TWITTER_FIRST_USER = "pref_key_notification_twitter_first_user";
    // Instagram
    private static final String PREF_KEY_NOTIFICATION_INSTAGRAM = "pref_key_notification_instagram";
    // LINE
    private static final String PREF_KEY_NOTIFICATION_LINE = "pref_key_notification_line";
    // Hangout
    private static final String PREF_KEY_NOTIFICATION_HANGOUT = "pref_key_notification_hangout";
    private static final String PREF_KEY_NOTIFICATION_HANGOUT_FILTER = "pref_key_notification_hangout_filter";
    // 通知フィルター有効化
    private static final String PREF_KEY_NOTIFICATION_FILTER_TEL = "pref_key_notification_filter_tel";
    private static final String PREF_KEY_NOTIFICATION_FILTER_MAIL = "pref_key_notification_filter_mail";
    private static final String PREF_KEY_NOTIFICATION_FILTER_GMAIL = "pref_key_notification_filter_gmail";
    private static final String PREF_KEY_NOTIFICATION_FILTER_SMS = "pref_key_notification_filter_sms";
    private static final String PREF_KEY_NOTIFICATION_FILTER_FACEBOOK = "pref_key_notification_filter_facebook";
    private static final String PREF_KEY_NOTIFICATION_FILTER_FACEBOOK_MESSENGER = "pref_key_notification_filter_facebook_messenger";
    private static final String PREF_KEY_NOTIFICATION_FILTER_TWITTER = "pref_key_notification_filter_twitter";
    // モーターパターン
    private static final String PREF_KEY_MOTOR_PATTERN = "pref_key_motor_pattern";
    // ブザーパターン
    private static final String PREF_KEY_BUZZER_PATTERN = "pref_key_buzzer_pattern";
    // Notificationモーター、ブザーパターン
    private static final String PREF_KEY_NOTIFICATION_PATTERN_TEL = "pref_key_notification_pattern_tel";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_SMS = "pref_key_notification_pattern_sms";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_GMAIL = "pref_key_notification_pattern_gmail";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_MAIL = "pref_key_notification_pattern_mail";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_INBOX = "pref_key_notification_pattern_inbox";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_CALENDER = "pref_key_notification_pattern_calender";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_FACEBOOK = "pref_key_notification_pattern_facebook";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_FACEBOOK_MESSENGER = "pref_key_notification_pattern_facebook_messenger";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_TWITTER = "pref_key_notification_pattern_twitter";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_LINE = "pref_key_notification_pattern_line";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_INSTAGRAM = "pref_key_notification_pattern_instagram";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_HANGOUT = "pref_key_notification_pattern_hangout";
    // アラーム
    private static final String PREF_KEY_ALARM_HISTORY = "pref_key_alarm_history";
    // ペアリング
    private static final String PREF_KEY_PAIRING_DEVICE1 = "pref_key_pairing_device1";
    private static final String PREF_KEY_PAIRING_DEVICE2 = "pref_key_pairing_device2";
    private static final String PREF_KEY_PAIRING_DEVICE3 = "pref_key_pairing_device3";
    // 連続使用可能時間
    private static final String PREF_KEY_CONTINUOUS_USE_TIME = "pref_key_continuous_use_time";
    /**
     * Like PREF_KEY_CONTINUOUS_USE_TIME above, this is only a prefix. The real key adds an
     * underscore and the connected watch address, so each watch keeps its own check date.
     */
    private static final String PREF_KEY_CONTINUOUS_CHECK_DATE = "pref_key_continuous_check_date";
    // 事前インストール完了フラグ
    private static final String PREF_KEY_PREINST_COMP_FLG = "pref_key_preinst_comp_flg";
    // 連続使用可能時間(分)
    private static final String PREF_KEY_CONTINUOUS_USE_TIME_MINUTES = "pref_key_continuous_use_time_minutes";
    // 終了時間
    private static final String PREF_KEY_TERMINATE_TIME_HOUR = "pref_key_terminate_time_hour";
    /**
     * Hour and minute are stored under separate int keys and both default to 0. Nothing here
     * writes them together, so one can change without the other.
     */
    private static final String PREF_KEY_TERMINATE_TIME_MINUTE = "pref_key_terminate_time_minute";
    // 誘導針
    private static final String PREF_KEY_OPEN_NEEDLE = "pref_key_open_needle";
    // アラーム設定
    private static final String PREF_KEY_ALARM_SETTING = "pref_key_alarm_setting";
    // アプリの最小バージョン
    private static final String PREF_KEY_MIN_APP_VERSION = "pref_key_min_app_version";
    // MinBticVersion
    private static final String PREF_KEY_MIN_BTIC_VERSION = "pref_key_min_btic_version";
    // W770ObdanexFirstStart
    private static final String PREF_KEY_W770OBDANEX_FIRST_START = "pref_key_w770riiiver_first_start";

    // 本体、アプリVibe波設定親共通Key
    private static final String PREF_KEY_NOTIFICATION_WE_CHAT = "pref_key_notification_we_chat";
    private static final String PREF_KEY_NOTIFICATION_WHATS_APP = "pref_key_notification_whats_app";
    private static final String PREF_KEY_NOTIFICATION_VIBER = "pref_key_notification_viber";
    private static final String PREF_KEY_NOTIFICATION_LINKED_IN = "pref_key_notification_linked_in";
    private static final String PREF_KEY_NOTIFICATION_SKYPE = "pref_key_notification_skype";
    private static final String PREF_KEY_NOTIFICATION_UBER = "pref_key_notification_uber";
    private static final String PREF_KEY_NOTIFICATION_SNAP_CHAT = "pref_key_notification_snap_chat";
    private static final String PREF_KEY_NOTIFICATION_WEIBO = "pref_key_notification_weibo";
    /**
     * Stores a bare int; getLliValue treats -1 as "nothing stored".
     */
    private static final String PREF_KEY_LLI_VALUE = "pref_key_lli_value";
    /**
     * Holds the LLI receive time as text in the yyyy-MM-dd layout with a 24-hour time, and
     * getLliReceiveDatetime reads it as UTC.
     */
    private static final String PREF_KEY_LLI_RECEIVE_DATETIME = "pref_key_lli_receive_datetime";
    /**
     * Empty while unset, unlike the minimum BTIC version key, whose getter has a non-empty
     * default.
     */
    private static final String PREF_KEY_BTIC_VERSION = "pref_key_btic_version";

    /**
     * Smartphone search is off while unset.
     */
    private static final String PREF_KEY_SMART_PHONE_SEARCH = "pref_key_smart_phone_search";

    // 本体、アプリVibe波設定子共通Key
    private static final String PREF_KEY_NOTIFICATION_PATTERN_WE_CHAT = "pref_key_notification_pattern_we_chat";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_WHATS_APP = "pref_key_notification_pattern_whats_app";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_VIBER = "pref_key_notification_pattern_biver";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_LINKED_IN = "pref_key_notification_pattern_linked_in";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_SKYPE = "pref_key_notification_pattern_skype";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_UBER = "pref_key_notification_pattern_uber";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_SNAP_CHAT = "pref_key_notification_pattern_snap_chat";
    private static final String PREF_KEY_NOTIFICATION_PATTERN_WEIBO = "pref_key_notification_pattern_weibo";

    // Linkloss
    private static final String PREF_KEY_NOTIFICATION_PATTERN_LINK_LOSS = "pref_key_notification_pattern_link_loss";

    /**
     * Auto-connect after scan is on while unset, because SCAN_AUTOCONNECTED_MODE_DEFAULT_VALUE is
     * true.
     */
    private static final String PREF_KEY_SCAN_AUTOCONNECTED_MODE = "pref_key_scan_autoconnected_mode";

    private static final String PREF_KEY_IIIDEA_BUTTON_PRESS_TRIGGER = "pref_key_iiidea_button_press_trigger";
    /**
     * The three order-list keys hold JSON arrays of strings written by their store methods; the
     * getters turn an unset key into an empty list.
     */
    private static final String PREF_KEY_IIIDEA_TRIGGER_ORDER_LIST = "pref_key_iiidea_trigger_order_list";
    private static final String PREF_KEY_IIIDEA_NOTIFICATION_ORDER_LIST = "pref_key_iiidea_notification_order_list";
    private static final String PREF_KEY_IIIDEA_AUTOMATION_ORDER_LIST = "pref_key_iiidea_automation_order_list";

    /**
     * Four plain strings, each empty while unset. Each is written on its own, so one can change
     * without the others.
     */
    private static final String PREF_KEY_OBDANEX_ACCOUNT_NAME = "pref_key_obdanex_account_name";
    private static final String PREF_KEY_OBDANEX_ACCOUNT_AREA = "pref_key_obdanex_account_area";
    private static final String PREF_KEY_OBDANEX_ACCOUNT_EMAIL = "pref_key_obdanex_account_email";
    private static final String PREF_KEY_OBDANEX_ACCOUNT_USERID = "pref_key_obdanex_account_userid";

    /**
     * Both flags are false while unset.
     */
    private static final String PREF_KEY_IIIDEA_DOWN_NTF_NEED = "pref_key_iiidea_down_ntf_need";
    private static final String PREF_KEY_IIIDEA_DOWNLOADED = "pref_key_iiidea_downloaded";

    /**
     * Backs getOldFirmWareUpdated and storeOldFirmWareUpdated, which read false while it is unset.
     */
    private static final String PREF_KEY_OLD_FIRMWARE_UPDATED = "pref_key_first_pairing_finish";
    private static final String PREF_KEY_RECENT_LOGIN_ACCOUNT = "pref_key_recent_login_account";
    /**
     * This class treats the four state strings as opaque text; each is empty while unset.
     */
    private static final String PREF_KEY_NOTIFICATION_STATE = "pref_key_notification_state";
    private static final String PREF_KEY_BUTTON_TRIGGER_STATE = "pref_key_button_trigger_state";
    private static final String PREF_KEY_CROWN_TRIGGER_STATE = "pref_key_crown_trigger_state";
    private static final String PREF_KEY_AUTOMATION_STATE = "pref_key_automation_state";

    private static final String PREF_KEY_MODEL_NUMBER = "pref_key_model_number";

    // 受信通知設定(アプリ用)
    private static final String PREF_KEY_IDED_APP_NOTIFY_LIST = "pref_key_ided_app_notify";
    /**
     * Whole-list strings, empty while unset; this class neither parses nor checks their content.
     */
    private static final String PREF_KEY_RESOLVE_BUNDLE_ID_LIST = "pref_key_resolve_bundle_id_list";
    /**
     * Only a prefix. The per-app key is this string with the bundle id appended directly, with no
     * separator.
     */
    private static final String PREF_KEY_IDED_APP_NOTIFY_FILTER_LIST = "pref_key_ided_app_filter_notify";

    /**
     * Public, unlike the other keys, so other classes can use the key string itself.
     */
    public static final String PREF_KEY_WTDB_VERSION = "pref_key_wtdb_version";

    // default value
    // 電話
    private static final boolean NOTIFICATION_LINK_LOSS_DEFAULT_VALUE = true;
    private static final boolean NOTIFICATION_TEL_DEFAULT_VALUE = true;
    private static final String NOTIFICATION_TEL_FILTER_DEFAULT_VALUE = "";
    private static final boolean NOTIFICATION_TEL_FIRST_DEFAULT_VALUE = true;
    private static final boolean NOTIFICATION_TEL_FIRST_PERMISSION_DEFAULT_VALUE = true;
    // Gmail
    private static final boolean NOTIFICATION_GMAIL_DEFAULT_VALUE = true;
    private static final boolean OTHER_THAN_GOOGLE_ACCOUNT_WILL_NOTIFY_ALL_DEFAULT_VALUE = true;
    private static final String NOTIFICATION_GMAIL_FILTER_DEFAULT_VALUE = "";
    private static final boolean NOTIFICATION_GMAIL_FIRST_PERMISSION_DEFAULT_VALUE = true;
    // メール
    private static final boolean NOTIFICATION_MAIL_DEFAULT_VALUE = false;
    private static final String NOTIFICATION_MAIL_FILTER_DEFAULT_VALUE = "";
    // その他メール
    private static final boolean NOTIFICATION_INBOX_DEFAULT_VALUE = false;
    private static final String NOTIFICATION_INBOX_FILTER_DEFAULT_VALUE = "";
    // SMS
    private static final boolean NOTIFICATION_SMS_DEFAULT_VALUE = true;
    private static final String NOTIFICATION_SMS_FILTER_DEFAULT_VALUE = "";
    private static final boolean NOTIFICATION_SMS_FIRST_DEFAULT_VALUE = true;
    private static final boolean NOTIFICATION_SMS_FIRST_PERMISSION_DEFAULT_VALUE = true;
    // カレンダー
    private static final boolean NOTIFICATION_CALENDAR_DEFAULT_VALUE = true;
    // Facebook
    private static final boolean NOTIFICATION_FACEBOOK_DEFAULT_VALUE = true;
    private static final boolean NOTIFICATION_FACEBOOK_MESSENGER_DEFAULT_VALUE = true;
    // Twitter
    private static final boolean NOTIFICATION_TWITTER_DEFAULT_VALUE = false;
    private static final boolean NOTIFICATION_TWITTER_FIRST_DEFAULT_VALUE = true;
    /**
     * getNotificationTwitterFirstUser returns this value when nothing has been stored.
     */
    public  static final long NOTIFICATION_TWITTER_FIRST_USER_UNSET = -1;
    /**
     * Public so callers can store it and test for it. This class writes whatever long it is given
     * and treats -99 like any other value.
     */
    public  static final long NOTIFICATION_TWITTER_FIRST_USER_ERROR = -99;
    private static final long NOTIFICATION_TWITTER_FIRST_USER_DEFAULT_VALUE = NOTIFICATION_TWITTER_FIRST_USER_UNSET;
    // Instagram
    private static final boolean NOTIFICATION_INSTAGRAM_DEFAULT_VALUE = true;
    // LINE
    private static final boolean NOTIFICATION_LINE_DEFAULT_VALUE = true;
    // Hangout
    private static final boolean NOTIFICATION_HANGOUT_DEFAULT_VALUE = true;
    private static final String NOTIFICATION_HANGOUT_FILTER_DEFAULT_VALUE = "";
    // 通知フィルター有効化
    private static final boolean NOTIFICATION_FILTER_TEL_DEFAULT_VALUE = false;
    private static final boolean NOTIFICATION_FILTER_MAIL_DEFAULT_VALUE = false;
    private static final boolean NOTIFICATION_FILTER_GMAIL_DEFAULT_VALUE = false;
    private static final boolean NOTIFICATION_FILTER_SMS_DEFAULT_VALUE = false;
    private static final boolean NOTIFICATION_FILTER_FACEBOOK_DEFAULT_VALUE = false;
    private static final boolean NOTIFICATION_FILTER_FACEBOOK_MESSENGER_DEFAULT_VALUE = false;
    private static final boolean NOTIFICATION_FILTER_TWITTER_DEFAULT_VALUE = false;
    // モーターパターン
    private static final int MOTOR_PATTERN_DEFAULT_VALUE = 2;
    // ブザーパターン
    private static final int BUZZER_PATTERN_DEFAULT_VALUE = 2;
    // Notificationモーター、ブザーパターン
    private static final int NOTIFICATION_PATTERN_LINK_LOSS_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_TEL_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_SMS_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_GMAIL_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_MAIL_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_INBOX_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_CALENDER_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_FACEBOOK_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_FACEBOOK_MESSENGER_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_TWITTER_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_LINE_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_INSTAGRAM_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_HANGOUT_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_WE_CHAT_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_WHATS_APP_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_VIBER_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_LINKED_IN_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_SKYPE_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_UBER_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_SNAP_CHAT_DEFAULT_VALUE = 2;
    private static final int NOTIFICATION_PATTERN_WEIBO_DEFAULT_VALUE = 2;
    // アラーム
    private static final String ALARM_SETTING_DEFAULT_VALUE = "";
    // ペアリング
    private static final String PAIRING_DEVICE_DEFAULT_VALUE = "";
    // 連続使用可能時間
    private static final String CONTINUOUS_USE_TIME_DEFAULT_VALUE = "";
    private static final long CONTINUOUS_CHECK_DATE_DEFAULT_VALUE = 0;
    // 事前インストール完了フラグ
    private static final boolean PREF_KEY_PREINST_COMP_FLG_DEFAULT_VALUE = false;
    // 連続使用可能時間(分)
    private static final int CONTINUOUS_USE_TIME_MINUTES_DEFAULT_VALUE = 360;
    // 終了時間
    private static final int TERMINATE_TIME_DEFAULT_VALUE = 0;
    // 誘導針
    private static final int OPEN_NEEDLE_DEFAULT_VALUE = 0;
    // アラーム履歴
    private static final String CONTINUOUS_ALARM_HISTORY_DEFAULT_VALUE = "[]";
    // アプリの最小バージョン
    private static final String MIN_APP_VERSION_DEFAULT_VALUE = "0.0.0";
    // MinBticVersion
    private static final String MIN_BTIC_VERSION_DEFAULT_VALUE = "2.0.0.578";
    // アプリ初回起動
    private static final boolean FIRST_LAUNCH_FLAG_DEFAULT_VALUE = false;
    // W770ObdanexFirstStart
    private static final boolean W770OBDANEX_FIRST_START_DEFAULT_VALUE = true;
    // アプリ光量初回起動
    private static final boolean LIGHT_LEVEL_FIRST_LAUNCH_FLAG_DEFAULT_VALUE = true;
    private static final boolean NOTIFICATION_WE_CHAT_DEFAULT_VALUE = true;
    /**
     * Public parse layout used by getLliReceiveDatetime. storeLliReceiveDatetime writes the same
     * field order through String.format, using HOUR_OF_DAY.
     */
    public static final String LLI_RECEIVE_DATETIME_FORMAT = "yyyy-MM-dd kk:mm:ss";
    /**
     * A sentinel: getLliValue turns both a stored -1 and a missing key into null.
     */
    private static final int LLI_VALUE_DEFAULT_VALUE = -1;
    private static final String LLI_RECEIVE_DATETIME_DEFAULT_VALUE = "";

    public static final double LLI_DAY_UI_GAIN = 4.0d;

    private static final boolean NOTIFICATION_WHATS_APP_DEFAULT_VALUE = true;
    private static final boolean NOTIFICATION_VIBER_DEFAULT_VALUE = true;
    private static final boolean NOTIFICATION_LINKED_IN_DEFAULT_VALUE = true;
    private static final boolean NOTIFICATION_SKYPE_DEFAULT_VALUE = true;
    private static final boolean NOTIFICATION_UBER_DEFAULT_VALUE = true;
    private static final boolean NOTIFICATION_SNAP_CHAT_DEFAULT_VALUE = true;
    private static final boolean NOTIFICATION_WEIBO_DEFAULT_VALUE = true;
    private static final String BTIC_VERSION_DEFAULT_VALUE = "";
    private static final String MODEL_NUMBER_DEFAULT_VALUE = "";

    // active device マクアドレス
    private static final int BD_ADDRESS_PAIRED_DEFAULT_VALUE = 0;
    /**
     * Returned by getConnectedBdAddress while no watch address has been stored. The per-watch
     * continuous-use keys are then built with an empty suffix.
     */
    private static final String BD_ADDRESS_DEFAULT_VALUE = "";

    private static final boolean SMART_PHONE_SEARCH_DEFAULT_VALUE = false;

    // WatchMode
    private static final int WATCH_MODE_DEFAULT_VALUE = 0;
    private static final int WATCH_CROWN_STATUS_DEFAULT_VALUE = 0;

    // スキャン後すぐ自動接続するかを決める
    private static final boolean SCAN_AUTOCONNECTED_MODE_DEFAULT_VALUE = true;
    // iiidea関係のデフォルト値
    private static final String IIIDEA_BUTTON_PRESS_TRIGGER_DEFAULT_VALUE = "";
    private static final String PREF_KEY_IIIDEA_TRIGGER_ORDER_LIST_DEFAULT_VALUE = "";
    private static final String PREF_KEY_IIIDEA_NOTIFICATION_ORDER_LIST_DEFAULT_VALUE = "";
    private static final String PREF_KEY_IIIDEA_AUTOMATION_ORDER_LIST_DEFAULT_VALUE = "";

    private static final String PREF_KEY_OBDANEX_ACCOUNT_NAME_DEFAULT_VALUE = "";
    private static final String PREF_KEY_OBDANEX_ACCOUNT_AREA_DEFAULT_VALUE = "";
    private static final String PREF_KEY_OBDANEX_ACCOUNT_EMAIL_DEFAULT_VALUE = "";
    private static final String PREF_KEY_OBDANEX_ACCOUNT_USERID_DEFAULT_VALUE = "";

    private static final boolean IIIDEA_DOWN_NTF_NEED_DEFAULT_VALUE = false;
    private static final boolean IIIDEA_DOWNLOADED_DEFAULT_VALUE = false;

    private static final boolean EXTERIOR_INSPECTION_DEFAULT_VALUE = false;
    private static final boolean TIME_SYNCHRONIZATION_DEFAULT_VALUE = true;
    private static final boolean OLD_FIRMWARE_UPDATED_DEFAULT_VALUE = false;
    private static final String RECENT_LOGIN_ACCOUNT_DEFAULT_VALUE = "";

    private static final String NOTIFICATION_STATE_DEFAULT_VALUE = "";
    private static final String BUTTON_TRIGGER_STATE_DEFAULT_VALUE = "";
    private static final String CROWN_TRIGGER_STATE_DEFAULT_VALUE = "";
    private static final String AUTOMATION_STATE_DEFAULT_VALUE = "";

    // タイムゾーン
    private static final String HOME_TIME_OFFSET_DEFAULT_VALUE = "+00:00";
    /**
     * The defaults are text, so they take the same parse path in getLocalTimeLatLng as stored
     * values.
     */
    private static final String LOCAL_TIME_LATITUDE_DEFAULT_VALUE = "35.681382";
    private static final String LOCAL_TIME_LONGITUDE_DEFAULT_VALUE = "139.766084";

    // 受信通知設定(アプリ用)
    private static final String IDED_APP_NOTIFY_LIST_DEFAULT_VALUE = "";
    private static final String RESOLVE_BUNDLE_ID_LIST_DEFAULT_VALUE = "";
    private static final String IDED_APP_NOTIFY_FILTER_LIST_DEFAULT_VALUE = "";

    /**
     * Public, and returned by getWtdbVersion until another version string is stored.
     */
    public static final String WTDB_VERSION_DEFAULT_VALUE = "tzdb-2017c";

    public static final int CONTINUOUS_USE_TIME_HOUR_6H = 6;
    public static final int CONTINUOUS_USE_TIME_HOUR_12H = 12;
    public static final int CONTINUOUS_USE_TIME_HOUR_18H = 18;
    public static final int CONTINUOUS_USE_TIME_BORDER_2H = 3733;
    public static final int CONTINUOUS_USE_TIME_BORDER_4H = 4666;
    public static final int CONTINUOUS_USE_TIME_BORDER_6H = 5600;
    public static final int CONTINUOUS_USE_TIME_HOUR_10H = 10;
    public static final int CONTINUOUS_USE_TIME_HOUR_8H = 8;

    /**
     * These key getters let callers pass keys to getNotificationSetting without reaching the
     * private fields. Its default table recognises every key they return.
     */
    public static String getPrefKeyNotificationTel() {
        return PREF_KEY_NOTIFICATION_TEL;
    }

    public static String getPrefKeyNotificationGmail() {
        return PREF_KEY_NOTIFICATION_GMAIL;
    }

    public static String getPrefKeyNotificationMail() {
        return PREF_KEY_NOTIFICATION_MAIL;
    }

    public static String getPrefKeyNotificationInbox() {
        return PREF_KEY_NOTIFICATION_INBOX;
    }

    public static String getPrefKeyNotificationSms() {
        return PREF_KEY_NOTIFICATION_SMS;
    }

    public static String getPrefKeyNotificationCalendar() {
        return PREF_KEY_NOTIFICATION_CALENDAR;
    }

    public static String getPrefKeyNotificationFacebook() {
        return PREF_KEY_NOTIFICATION_FACEBOOK;
    }

    public static String getPrefKeyNotificationFacebookMessenger() {
        return PREF_KEY_NOTIFICATION_FACEBOOK_MESSENGER;
    }

    public static String getPrefKeyNotificationTwitter() {
        return PREF_KEY_NOTIFICATION_TWITTER;
    }

    public static String getPrefKeyNotificationInstagram() {
        return PREF_KEY_NOTIFICATION_INSTAGRAM;
    }

    public static String getPrefKeyNotificationLine() {
        return PREF_KEY_NOTIFICATION_LINE;
    }

    public static String getPrefKeyNotificationHangout() {
        return PREF_KEY_NOTIFICATION_HANGOUT;
    }

    public static String getPrefKeyNotificationWeChat() {
        return PREF_KEY_NOTIFICATION_WE_CHAT;
    }

    public static String getPrefKeyNotificationWhatsApp() {
        return PREF_KEY_NOTIFICATION_WHATS_APP;
    }

    public static String getPrefKeyNotificationViber() {
        return PREF_KEY_NOTIFICATION_VIBER;
    }

    public static String getPrefKeyNotificationLinkedIn() {
        return PREF_KEY_NOTIFICATION_LINKED_IN;
    }

    public static String getPrefKeyNotificationSkype() {
        return PREF_KEY_NOTIFICATION_SKYPE;
    }

    public static String getPrefKeyNotificationUber() {
        return PREF_KEY_NOTIFICATION_UBER;
    }

    public static String getPrefKeyNotificationSnapChat() {
        return PREF_KEY_NOTIFICATION_SNAP_CHAT;
    }

    public static String getPrefKeyNotificationWeibo() {
        return PREF_KEY_NOTIFICATION_WEIBO;
    }

    /**
     * The link-loss key is exposed here and is also covered by getNotificationSetting's default
     * table, so both read paths agree on true while it is unset.
     */
    public static String getPrefKeyNotificationLinkLoss() {
        return PREF_KEY_NOTIFICATION_LINK_LOSS;
    }

    /**
     * True until storeNotificationTelFirstPermission runs once. No method here sets it back to
     * true.
     */
    public static boolean getNotificationTelFirstPermission(Context context) {
        return getSharedPreferences(context).getBoolean(PREF_KEY_NOTIFICATION_TEL_FIRST_PERMISSION, NOTIFICATION_TEL_FIRST_PERMISSION_DEFAULT_VALUE);
    }

    /**
     * Writes false every time, so the flag is one-way.
     */
    public static void storeNotificationTelFirstPermission(Context context) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_TEL_FIRST_PERMISSION, false).apply();
    }

    /**
     * The same one-way pattern as the permission flag: true until storeNotificationTelFirst is
     * called.
     */
    public static boolean getNotificationTelFirst(Context context) {
        return getSharedPreferences(context).getBoolean(PREF_KEY_NOTIFICATION_TEL_FIRST, NOTIFICATION_TEL_FIRST_DEFAULT_VALUE);
    }

    public static void storeNotificationTelFirst(Context context) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_TEL_FIRST, false).apply();
    }

    /**
     * One-way like the tel flags: it starts true, and storeNotificationTwitterFirst can only clear
     * it.
     */
    public static boolean getNotificationTwitterFirst(Context context) {
        return getSharedPreferences(context).getBoolean(PREF_KEY_NOTIFICATION_TWITTER_FIRST, NOTIFICATION_TWITTER_FIRST_DEFAULT_VALUE);
    }

    public static void storeNotificationTwitterFirst(Context context) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_TWITTER_FIRST, false).apply();
    }

    /**
     * Reads -1 (NOTIFICATION_TWITTER_FIRST_USER_UNSET) when nothing is stored, so callers can tell
     * "unset" apart from -99 and from any other stored value.
     */
    public static long getNotificationTwitterFirstUser(Context context) {
        return getSharedPreferences(context).getLong(PREF_KEY_NOTIFICATION_TWITTER_FIRST_USER, NOTIFICATION_TWITTER_FIRST_USER_DEFAULT_VALUE);
    }

    /**
     * Stores any long as given, including the UNSET and ERROR constants.
     */
    public static void storeNotificationTwitterFirstUser(Context context, long user) {
        getSharedPreferences(context).edit().putLong(PREF_KEY_NOTIFICATION_TWITTER_FIRST_USER, user).apply();
    }

    /**
     * The same one-way flag as the tel permission, for SMS: true until its store method writes
     * false.
     */
    public static boolean getNotificationSmsFirstPermission(Context context) {
        return getSharedPreferences(context).getBoolean(PREF_KEY_NOTIFICATION_SMS_FIRST_PERMISSION, NOTIFICATION_SMS_FIRST_PERMISSION_DEFAULT_VALUE);
    }

    public static void storeNotificationSmsFirstPermission(Context context) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_SMS_FIRST_PERMISSION, false).apply();
    }

    /**
     * The same one-way flag, for Gmail.
     */
    public static boolean getNotificationGmailFirstPermission(Context context) {
        return getSharedPreferences(context).getBoolean(PREF_KEY_NOTIFICATION_GMAIL_FIRST_PERMISSION, NOTIFICATION_GMAIL_FIRST_PERMISSION_DEFAULT_VALUE);
    }

    public static void storeNotificationGmailFirstPermission(Context context) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_GMAIL_FIRST_PERMISSION, false).apply();
    }

    /**
     * Int position, 0 while unset. It is kept under its own key, apart from the connected address
     * string.
     */
    public static int getConnectedPosition(Context context) {
        return getSharedPreferences(context).getInt(PREF_KEY_BD_ADDRESS_PAIRED, BD_ADDRESS_PAIRED_DEFAULT_VALUE);
    }

    public static void storeConnectedPosition(Context context, int position) {
        getSharedPreferences(context).edit().putInt(PREF_KEY_BD_ADDRESS_PAIRED, position).apply();
    }

    /**
     * Empty while unset. The continuous-use and check-date keys are built from this value, so
     * changing it switches which watch's records those methods read and write.
     */
    public static String getConnectedBdAddress(Context context) {
        return getSharedPreferences(context).getString(PREF_KEY_BD_ADDRESS, BD_ADDRESS_DEFAULT_VALUE);
    }

    /**
     * Stores only device.address, and device must not be null. It is the suffix of the per-watch
     * continuous-use and check-date keys.
     */
    public static void storeConnectedBdAddress(Context context, BondedDevice device) {
        getSharedPreferences(context).edit().putString(PREF_KEY_BD_ADDRESS, device.address).apply();
    }

    /**
     * Fills mPrefs lazily from the default preferences of the first context passed in; later
     * contexts are ignored. Default preferences belong to the application, so any context of the
     * app resolves to the same file.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (mPrefs == null) {
            mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return mPrefs;
    }

    /**
     * Defaults to false, while the light-level and W770Obdanex first-start flags default to true.
     * Each flag has to be read with its own polarity.
     */
    public static boolean getFirstLaunchFlag(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_FIRST_LAUNCH_FLAG, FIRST_LAUNCH_FLAG_DEFAULT_VALUE);
    }

    /**
     * Stores whatever value is given. Unlike the one-way first-time flags, this one can be
     * switched back and forth.
     */
    public static void storeFirstLaunchFlag(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_FIRST_LAUNCH_FLAG, value).apply();
    }

    /**
     * Returns true while unset, so time synchronization stays on until false is stored.
     */
    public static boolean getTimeSynchronization(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_TIME_SYNCHRONIZATION, TIME_SYNCHRONIZATION_DEFAULT_VALUE);
    }

    /**
     * Overwrites the time-synchronization switch, which getTimeSynchronization reads back.
     */
    public static void storeTimeSynchronization(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_TIME_SYNCHRONIZATION, value).apply();
    }

    public static boolean getExteriorInspection(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_EXTERIOR_INSPECTION, EXTERIOR_INSPECTION_DEFAULT_VALUE);
    }

    /**
     * getExteriorInspection reads false while nothing has been stored.
     */
    public static void storeExteriorInspection(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_EXTERIOR_INSPECTION, value).apply();
    }

    public static boolean getSmartPhoneSearch(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_SMART_PHONE_SEARCH, SMART_PHONE_SEARCH_DEFAULT_VALUE);
    }

    public static void storeSmartPhoneSearch(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_SMART_PHONE_SEARCH, value).apply();
    }

    /**
     * Builds a new WatchMode from two separate int keys on each call. Editing the returned object
     * changes nothing stored until it is passed to storeWatchMode.
     */
    public static WatchMode getWatchMode(Context context) {
        WatchMode watchMode = new WatchMode();
        SharedPreferences pref = getSharedPreferences(context);
        watchMode.watchMode = pref.getInt(PREF_KEY_WATCH_MODE, WATCH_MODE_DEFAULT_VALUE);
        watchMode.crownStatus = pref.getInt(PREF_KEY_WATCH_CROWN_STATUS, WATCH_CROWN_STATUS_DEFAULT_VALUE);
        return watchMode;
    }

    public static void storeWatchMode(Context context, WatchMode watchMode) {
        SharedPreferences pref = getSharedPreferences(context);
        // Two separate edits, each applied on its own: watchMode is written first, then
        // crownStatus.
        pref.edit().putInt(PREF_KEY_WATCH_MODE, watchMode.watchMode).apply();
        pref.edit().putInt(PREF_KEY_WATCH_CROWN_STATUS, watchMode.crownStatus).apply();
    }

    /**
     * True while unset; storeLightLevelFirstLaunchFlag is the only method in this class that
     * writes it.
     */
    public static boolean getLightLevelFirstLaunchFlag(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_LIGHT_LEVEL_FIRST_LAUNCH_FLAG, LIGHT_LEVEL_FIRST_LAUNCH_FLAG_DEFAULT_VALUE);
    }

    /**
     * Either value can be written. The getter's true default applies only while nothing has been
     * stored.
     */
    public static void storeLightLevelFirstLaunchFlag(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_LIGHT_LEVEL_FIRST_LAUNCH_FLAG, value).apply();
    }

    public static LatLng getLocalTimeLatLng(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        // Double.parseDouble throws NumberFormatException if the stored text is not a number. The
        // text defaults parse as they are.
        double lat = Double.parseDouble(pref.getString(PREF_KEY_LOCAL_TIME_LATITUDE, LOCAL_TIME_LATITUDE_DEFAULT_VALUE));
        double lon = Double.parseDouble(pref.getString(PREF_KEY_LOCAL_TIME_LONGITUDE, LOCAL_TIME_LONGITUDE_DEFAULT_VALUE));
        // LatLng clamps latitude to -90..90 and wraps longitude into -180..180, so stored values
        // out of range come back normalised.
        return new LatLng(lat, lon);
    }

    public static void storeLocalTimeLatLng(Context context, LatLng latLng) {
        SharedPreferences pref = getSharedPreferences(context);
        // Double.toString keeps full precision, so a stored point parses back to the same doubles.
        pref.edit().putString(PREF_KEY_LOCAL_TIME_LATITUDE, Double.toString(latLng.latitude)).apply();
        pref.edit().putString(PREF_KEY_LOCAL_TIME_LONGITUDE, Double.toString(latLng.longitude)).apply();
    }

    /**
     * Generic reader for any notification on/off key. An unset key reads the same default as its
     * dedicated getter (for example getNotificationGmail); a key with no dedicated getter reads
     * false.
     */
    public static boolean getNotificationSetting(Context context, String key) {
        return getSharedPreferences(context)
                .getBoolean(key, getNotificationSettingDefault(key));
    }

    /**
     * Finds the default by comparing key against each known notification key in turn. key must not
     * be null, because key.equals would throw NullPointerException.
     */
    private static boolean getNotificationSettingDefault(String key) {
        if (key.equals(PREF_KEY_NOTIFICATION_LINK_LOSS)) return NOTIFICATION_LINK_LOSS_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_TEL)) return NOTIFICATION_TEL_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_GMAIL)) return NOTIFICATION_GMAIL_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_MAIL)) return NOTIFICATION_MAIL_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_INBOX)) return NOTIFICATION_INBOX_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_SMS)) return NOTIFICATION_SMS_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_CALENDAR)) return NOTIFICATION_CALENDAR_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_FACEBOOK)) return NOTIFICATION_FACEBOOK_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_FACEBOOK_MESSENGER)) return NOTIFICATION_FACEBOOK_MESSENGER_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_TWITTER)) return NOTIFICATION_TWITTER_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_INSTAGRAM)) return NOTIFICATION_INSTAGRAM_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_LINE)) return NOTIFICATION_LINE_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_HANGOUT)) return NOTIFICATION_HANGOUT_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_WE_CHAT)) return NOTIFICATION_WE_CHAT_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_WHATS_APP)) return NOTIFICATION_WHATS_APP_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_VIBER)) return NOTIFICATION_VIBER_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_LINKED_IN)) return NOTIFICATION_LINKED_IN_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_SKYPE)) return NOTIFICATION_SKYPE_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_UBER)) return NOTIFICATION_UBER_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_SNAP_CHAT)) return NOTIFICATION_SNAP_CHAT_DEFAULT_VALUE;
        if (key.equals(PREF_KEY_NOTIFICATION_WEIBO)) return NOTIFICATION_WEIBO_DEFAULT_VALUE;
        // Any key not listed above, including the filter and pattern keys, falls back to false.
        return false;
    }

    /**
     * Gives the same value as getNotificationSetting for this key, since both use
     * NOTIFICATION_TEL_DEFAULT_VALUE while it is unset.
     */
    public static boolean getNotificationTel(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_NOTIFICATION_TEL, NOTIFICATION_TEL_DEFAULT_VALUE);
    }

    public static void storeNotificationTel(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_TEL, value).apply();
    }

    /**
     * Returns the stored filter text unchanged, or an empty string while unset.
     */
    public static String getNotificationTelFilter(Context context) {
        return getSharedPreferences(context)
                .getString(PREF_KEY_NOTIFICATION_TEL_FILTER, NOTIFICATION_TEL_FILTER_DEFAULT_VALUE);
    }

    public static void storeNotificationTelFilter(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_NOTIFICATION_TEL_FILTER, value).apply();
    }

    /**
     * True while unset.
     */
    public static boolean getNotificationGmail(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_NOTIFICATION_GMAIL, NOTIFICATION_GMAIL_DEFAULT_VALUE);
    }

    public static void storeNotificationGmail(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_GMAIL, value).apply();
    }

    /**
     * True while unset.
     */
    public static boolean getOtherThanGoogleAccountWillNotifyAll(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_OTHER_THAN_GOOGLE_ACCOUNT_WILL_NOTIFY_ALL, OTHER_THAN_GOOGLE_ACCOUNT_WILL_NOTIFY_ALL_DEFAULT_VALUE);
    }

    public static void storeOtherThanGoogleAccountWillNotifyAll(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_OTHER_THAN_GOOGLE_ACCOUNT_WILL_NOTIFY_ALL, value).apply();
    }

    public static String getNotificationGmailFilter(Context context) {
        return getSharedPreferences(context)
                .getString(PREF_KEY_NOTIFICATION_GMAIL_FILTER, NOTIFICATION_GMAIL_FILTER_DEFAULT_VALUE);
    }

    public static void storeNotificationGmailFilter(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_NOTIFICATION_GMAIL_FILTER, value).apply();
    }

    /**
     * Off while unset, like Inbox and Twitter; most other notification types default to on.
     */
    public static boolean getNotificationMail(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_NOTIFICATION_MAIL, NOTIFICATION_MAIL_DEFAULT_VALUE);
    }

    public static void storeNotificationMail(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_MAIL, value).apply();
    }

    public static String getNotificationMailFilter(Context context) {
        return getSharedPreferences(context)
                .getString(PREF_KEY_NOTIFICATION_MAIL_FILTER, NOTIFICATION_MAIL_FILTER_DEFAULT_VALUE);
    }

    public static void storeNotificationMailFilter(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_NOTIFICATION_MAIL_FILTER, value).apply();
    }

    public static boolean getNotificationInbox(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_NOTIFICATION_INBOX, NOTIFICATION_INBOX_DEFAULT_VALUE);
    }

    public static void storeNotificationInbox(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_INBOX, value).apply();
    }

    public static String getNotificationInboxFilter(Context context) {
        return getSharedPreferences(context)
                .getString(PREF_KEY_NOTIFICATION_INBOX_FILTER, NOTIFICATION_INBOX_FILTER_DEFAULT_VALUE);
    }

    public static void storeNotificationInboxFilter(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_NOTIFICATION_INBOX_FILTER, value).apply();
    }

    public static boolean getNotificationSms(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_NOTIFICATION_SMS, NOTIFICATION_SMS_DEFAULT_VALUE);
    }

    public static void storeNotificationSms(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_SMS, value).apply();
    }

    public static String getNotificationSmsFilter(Context context) {
        return getSharedPreferences(context)
                .getString(PREF_KEY_NOTIFICATION_SMS_FILTER, NOTIFICATION_SMS_FILTER_DEFAULT_VALUE);
    }

    public static void storeNotificationSmsFilter(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_NOTIFICATION_SMS_FILTER, value).apply();
    }

    public static boolean getNotificationCalendar(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_NOTIFICATION_CALENDAR, NOTIFICATION_CALENDAR_DEFAULT_VALUE);
    }

    public static void storeNotificationCalendar(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_CALENDAR, value).apply();
    }

    public static boolean getNotificationFacebook(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_NOTIFICATION_FACEBOOK, NOTIFICATION_FACEBOOK_DEFAULT_VALUE);
    }

    public static void storeNotificationFacebook(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_FACEBOOK, value).apply();
    }

    public static boolean getNotificationFacebookMessenger(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_NOTIFICATION_FACEBOOK_MESSENGER, NOTIFICATION_FACEBOOK_MESSENGER_DEFAULT_VALUE);
    }

    public static void storeNotificationFacebookMessenger(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_FACEBOOK_MESSENGER, value).apply();
    }

    /**
     * Off while unset.
     */
    public static boolean getNotificationTwitter(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_NOTIFICATION_TWITTER, NOTIFICATION_TWITTER_DEFAULT_VALUE);
    }

    public static void storeNotificationTwitter(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_TWITTER, value).apply();
    }

    public static boolean getNotificationInstagram(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_NOTIFICATION_INSTAGRAM, NOTIFICATION_INSTAGRAM_DEFAULT_VALUE);
    }

    public static void storeNotificationInstagram(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_INSTAGRAM, value).apply();
    }

    public static boolean getNotificationLine(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_NOTIFICATION_LINE, NOTIFICATION_LINE_DEFAULT_VALUE);
    }

    public static void storeNotificationLine(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_LINE, value).apply();
    }

    public static boolean getNotificationHangout(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_NOTIFICATION_HANGOUT, NOTIFICATION_HANGOUT_DEFAULT_VALUE);
    }

    public static void storeNotificationHangout(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_NOTIFICATION_HANGOUT, value).apply();
    }

    /**
     * Thin reader shared by the newer notification getters. Each caller passes its own default
     * constant, so the default is decided by the wrapper, not here.
     */
    private static boolean getNotification(Context context, String key, boolean default_value) {
        return getSharedPreferences(context)
                .getBoolean(key, default_value);
    }

    /**
     * The matching writer for those wrappers; it writes the boolean under the given key.
     */
    private static void storeNotification(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Equivalent to getNotificationSetting with this key, since both use
     * NOTIFICATION_WE_CHAT_DEFAULT_VALUE while it is unset.
     */
    public static boolean getNotificationWeChat(Context context) {
        return getNotification(context, PREF_KEY_NOTIFICATION_WE_CHAT,
                NOTIFICATION_WE_CHAT_DEFAULT_VALUE);
    }

    public static void storeNotificationWeChat(Context context, boolean value) {
        storeNotification(context, PREF_KEY_NOTIFICATION_WE_CHAT, value);
    }

    public static boolean getNotificationWhatsApp(Context context) {
        return getNotification(context, PREF_KEY_NOTIFICATION_WHATS_APP,
                NOTIFICATION_WHATS_APP_DEFAULT_VALUE);
    }

    public static void storeNotificationWhatsApp(Context context, boolean value) {
        storeNotification(context, PREF_KEY_NOTIFICATION_WHATS_APP, value);
    }

    public static boolean getNotificationViber(Context context) {
        return getNotification(context, PREF_KEY_NOTIFICATION_VIBER,
                NOTIFICATION_VIBER_DEFAULT_VALUE);
    }

    public static void storeNotificationViber(Context context, boolean value) {
        storeNotification(context, PREF_KEY_NOTIFICATION_VIBER, value);
    }

    public static boolean getNotificationLinkedIn(Context context) {
        return getNotification(context, PREF_KEY_NOTIFICATION_LINKED_IN,
                NOTIFICATION_LINKED_IN_DEFAULT_VALUE);
    }

    public static void storeNotificationLinkedIn(Context context, boolean value) {
        storeNotification(context, PREF_KEY_NOTIFICATION_LINKED_IN, value);
    }

    public static boolean getNotificationSkype(Context context) {
        return getNotification(context, PREF_KEY_NOTIFICATION_SKYPE,
                NOTIFICATION_SKYPE_DEFAULT_VALUE);
    }

    public static void storeNotificationSkype(Context context, boolean value) {
        storeNotification(context, PREF_KEY_NOTIFICATION_SKYPE, value);
    }

    public static boolean getNotificationUber(Context context) {
        return getNotification(context, PREF_KEY_NOTIFICATION_UBER,
                NOTIFICATION_UBER_DEFAULT_VALUE);
    }

    public static void storeNotificationUber(Context context, boolean value) {
        storeNotification(context, PREF_KEY_NOTIFICATION_UBER, value);
    }

    public static boolean getNotificationSnapChat(Context context) {
        return getNotification(context, PREF_KEY_NOTIFICATION_SNAP_CHAT,
                NOTIFICATION_SNAP_CHAT_DEFAULT_VALUE);
    }

    public static void storeNotificationSnapChat(Context context, boolean value) {
        storeNotification(context, PREF_KEY_NOTIFICATION_SNAP_CHAT, value);
    }

    public static boolean getNotificationWeibo(Context context) {
        return getNotification(context, PREF_KEY_NOTIFICATION_WEIBO,
                NOTIFICATION_WEIBO_DEFAULT_VALUE);
    }

    public static void storeNotificationWeibo(Context context, boolean value) {
        storeNotification(context, PREF_KEY_NOTIFICATION_WEIBO, value);
    }

    /**
     * Link loss is on while unset.
     */
    public static boolean getNotificationLinkLoss(Context context) {
        return getNotification(context, PREF_KEY_NOTIFICATION_LINK_LOSS,
                NOTIFICATION_LINK_LOSS_DEFAULT_VALUE);
    }

    public static void storeNotificationLinkLoss(Context context, boolean value) {
        storeNotification(context, PREF_KEY_NOTIFICATION_LINK_LOSS, value);
    }

    /**
     * Returns the raw int code, 2 while unset, without mapping it to a Pattern, unlike the
     * per-notification pattern getters.
     */
    public static int getMotorPattern(Context context) {
        return getSharedPreferences(context)
                .getInt(PREF_KEY_MOTOR_PATTERN, MOTOR_PATTERN_DEFAULT_VALUE);
    }

    public static void storeMotorPattern(Context context, int value) {
        getSharedPreferences(context).edit().putInt(PREF_KEY_MOTOR_PATTERN, value).apply();
    }

    public static int getBuzzerPattern(Context context) {
        return getSharedPreferences(context)
                .getInt(PREF_KEY_BUZZER_PATTERN, BUZZER_PATTERN_DEFAULT_VALUE);
    }

    public static void storeBuzzerPattern(Context context, int value) {
        getSharedPreferences(context).edit().putInt(PREF_KEY_BUZZER_PATTERN, value).apply();
    }

    /**
     * Reads the int code under key, falls back to default_value, and maps it through
     * NotificationCallInfo.getPattern. What happens with an unknown code is decided by
     * NotificationCallInfo.
     */
    private static NotificationCallInfo.Pattern getNotificationCallPattern(Context context, String key, int default_value) {
        SharedPreferences pref = getSharedPreferences(context);
        return NotificationCallInfo.getPattern(pref.getInt(key, default_value));
    }

    /**
     * Stores the int exactly as given; this method does not check it against NotificationCallInfo.
     */
    private static void storeNotificationCallPattern(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Every pattern getter follows this shape: one key plus its own default, and the default is 2
     * for every notification type.
     */
    public static NotificationCallInfo.Pattern getNotificationCallPatternTel(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_TEL, NOTIFICATION_PATTERN_TEL_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternTel(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_TEL, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternSms(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_SMS, NOTIFICATION_PATTERN_SMS_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternSms(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_SMS, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternGMail(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_GMAIL, NOTIFICATION_PATTERN_GMAIL_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternGMail(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_GMAIL, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternMail(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_MAIL, NOTIFICATION_PATTERN_MAIL_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternMail(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_MAIL, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternInbox(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_INBOX, NOTIFICATION_PATTERN_INBOX_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternInbox(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_INBOX, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternCalender(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_CALENDER, NOTIFICATION_PATTERN_CALENDER_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternCalender(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_CALENDER, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternFacebook(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_FACEBOOK, NOTIFICATION_PATTERN_FACEBOOK_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternFacebook(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_FACEBOOK, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternFacebookMessenger(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_FACEBOOK_MESSENGER, NOTIFICATION_PATTERN_FACEBOOK_MESSENGER_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternFacebookMessenger(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_FACEBOOK_MESSENGER, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternTwitter(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_TWITTER, NOTIFICATION_PATTERN_TWITTER_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternTwitter(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_TWITTER, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternLine(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_LINE, NOTIFICATION_PATTERN_LINE_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternLine(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_LINE, value);
    }

    public static void storeNotificationCallPatternInstagram(Context context, int patternInstagram) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_INSTAGRAM, patternInstagram);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternInstagram(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_INSTAGRAM, NOTIFICATION_PATTERN_INSTAGRAM_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternHangout(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_HANGOUT, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternHangout(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_HANGOUT, NOTIFICATION_PATTERN_HANGOUT_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternWeChat(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_WE_CHAT, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternWeChat(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_WE_CHAT, NOTIFICATION_PATTERN_WE_CHAT_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternWhatsApp(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_WHATS_APP, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternWhatsApp(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_WHATS_APP, NOTIFICATION_PATTERN_WHATS_APP_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternViber(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_VIBER, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternViber(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_VIBER, NOTIFICATION_PATTERN_VIBER_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternLinkedIn(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_LINKED_IN, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternLinkedIn(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_LINKED_IN, NOTIFICATION_PATTERN_LINKED_IN_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternSkype(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_SKYPE, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternSkype(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_SKYPE, NOTIFICATION_PATTERN_SKYPE_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternUber(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_UBER, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternUber(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_UBER, NOTIFICATION_PATTERN_UBER_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternSnapChat(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_SNAP_CHAT, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternSnapChat(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_SNAP_CHAT, NOTIFICATION_PATTERN_SNAP_CHAT_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternWeibo(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_WEIBO, value);
    }

    /**
     * This pattern also supplies the motor and buzzer values of the record built by
     * getContinuousUseTime.
     */
    public static NotificationCallInfo.Pattern getNotificationCallPatternLinkLoss(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_LINK_LOSS, NOTIFICATION_PATTERN_LINK_LOSS_DEFAULT_VALUE);
    }

    public static void storeNotificationCallPatternLinkLoss(Context context, int value) {
        storeNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_LINK_LOSS, value);
    }

    public static NotificationCallInfo.Pattern getNotificationCallPatternWeibo(Context context) {
        return getNotificationCallPattern(context, PREF_KEY_NOTIFICATION_PATTERN_WEIBO, NOTIFICATION_PATTERN_WEIBO_DEFAULT_VALUE);
    }

    /**
     * 0 while unset.
     */
    public static int getOpenNeedle(Context context) {
        return getSharedPreferences(context)
                .getInt(PREF_KEY_OPEN_NEEDLE, OPEN_NEEDLE_DEFAULT_VALUE);
    }

    public static void storeOpenNeedle(Context context, int value) {
        getSharedPreferences(context).edit().putInt(PREF_KEY_OPEN_NEEDLE, value).apply();
    }

    /**
     * Opaque alarm-setting text, empty while unset, kept apart from the JSON alarm history.
     */
    public static String getAlarmSetting(Context context) {
        return getSharedPreferences(context)
                .getString(PREF_KEY_ALARM_SETTING, ALARM_SETTING_DEFAULT_VALUE);
    }

    /**
     * Replaces the whole alarm-setting string; the alarm history is untouched.
     */
    public static void storeAlarmSetting(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_ALARM_SETTING, value).apply();
    }

    /**
     * Builds the per-watch key by appending an underscore and the stored connected address. With
     * address X the key is pref_key_continuous_use_time_X.
     */
    public static String getPrefKeyContinuousUseTimeKey(Context context) {
        return PREF_KEY_CONTINUOUS_USE_TIME + "_" + getConnectedBdAddress(context);
    }

    /**
     * Reads this watch's stored hex record and decodes the continuous-use minutes from bytes 1 and
     * 2. Motor and buzzer come from the link-loss pattern, not from the record, and every filled
     * branch sets the start and end fields to 0. Only a six-byte record is decoded.
     */
    public static ContinuousUseTime getContinuousUseTime(Context context) {
        // Logs the derived key, which shows which watch address this read uses.
        Logger.d("pref key test : " + getPrefKeyContinuousUseTimeKey(context));

        String continuousUseTimeRaw = getSharedPreferences(context)
                .getString(getPrefKeyContinuousUseTimeKey(context), CONTINUOUS_USE_TIME_DEFAULT_VALUE);

        // Resolved before the branches because each filled branch copies its motor and buzzer
        // values.
        NotificationCallInfo info =
                NotificationCallInfo.getInfoFromPattern(getNotificationCallPatternLinkLoss(context));

        // A new ContinuousUseTime is made on every call, and the caller owns it.
        ContinuousUseTime ret = new ContinuousUseTime();
        // Nothing stored for this watch: the user's continuous-use setting
        // (getContinuousUseTimeMinutes, 360 minutes when unset), with all start and end fields set
        // to 0.
        if (continuousUseTimeRaw.isEmpty()) {
            ret.continuousUseTimeMinutes = getContinuousUseTimeMinutes(context);
            ret.startTimeHour = TERMINATE_TIME_DEFAULT_VALUE;
            ret.startTimeMinute = TERMINATE_TIME_DEFAULT_VALUE;
            ret.endTimeHour = TERMINATE_TIME_DEFAULT_VALUE;
            ret.endTimeMinute = TERMINATE_TIME_DEFAULT_VALUE;

            ret.motorPattern = info.motor;
            ret.buzzerPattern = info.buzzer;
        } else {
            byte[] binary = Common.hex2bin(continuousUseTimeRaw);
            // A null result from Common.hex2bin takes the same fallback as an unset key.
            if (binary != null) {
                if (binary.length == 6) {
                    // 2, 1 バイト目を big endian の short として読む
                    ByteBuffer buffer = ByteBuffer.allocate(2);
                    // Byte 2 becomes the high byte and byte 1 the low byte. If bytes 1 and 2 are
                    // 0x68 and 0x01, the buffer holds 0x01 0x68, so getShort gives 0x0168, which
                    // is 360 minutes. Bytes 0, 3, 4 and 5 are not read.
                    buffer.put(0, binary[2]);
                    buffer.put(1, binary[1]);
                    // getShort is signed, so a high byte of 0x80 or more gives a negative minute
                    // count.
                    ret.continuousUseTimeMinutes = buffer.getShort();
                    ret.startTimeHour = 0;
                    ret.startTimeMinute = 0;
                    ret.endTimeHour = 0;
                    ret.endTimeMinute = 0;
                    // Motor and buzzer come from the link-loss pattern even when a stored record
                    // is present.
                    ret.motorPattern = info.motor;
                    ret.buzzerPattern = info.buzzer;
                }
            } else {
                // Reached when Common.hex2bin returns null, and gives the same values as an unset
                // key.
                ret.continuousUseTimeMinutes = getContinuousUseTimeMinutes(context);
                ret.startTimeHour = TERMINATE_TIME_DEFAULT_VALUE;
                ret.startTimeMinute = TERMINATE_TIME_DEFAULT_VALUE;
                ret.endTimeHour = TERMINATE_TIME_DEFAULT_VALUE;
                ret.endTimeMinute = TERMINATE_TIME_DEFAULT_VALUE;

                ret.motorPattern = info.motor;
                ret.buzzerPattern = info.buzzer;
            }
        }

        return ret;
    }

    /**
     * value must be the hex text whose decoded bytes getContinuousUseTime expects. It is stored
     * unparsed under the current watch's key, so the connected address must already be stored.
     */
    public static void storeContinuousUseTime(Context context, String value) {
        // Logs the key, which shows the watch address this write targets.
        Logger.d("pref key test : " + getPrefKeyContinuousUseTimeKey(context));
        getSharedPreferences(context).edit()
                .putString(getPrefKeyContinuousUseTimeKey(context), value).apply();
    }

    /**
     * Uses the same per-watch scheme as getPrefKeyContinuousUseTimeKey, with the check-date
     * prefix.
     */
    public static String getPrefKeyContinuousCheckDateKey(Context context) {
        return PREF_KEY_CONTINUOUS_CHECK_DATE + "_" + getConnectedBdAddress(context);
    }

    /**
     * 0 while this watch has no stored check date. The unit of the long is set by the callers, not
     * here.
     */
    public static long getContinuousCheckDate(Context context) {
        Logger.d("pref key test : " + getPrefKeyContinuousCheckDateKey(context));
        return getSharedPreferences(context)
                .getLong(getPrefKeyContinuousCheckDateKey(context), CONTINUOUS_CHECK_DATE_DEFAULT_VALUE);
    }

    /**
     * Writes under the key of the currently stored watch address.
     */
    public static void storeContinuousCheckDate(Context context, long date) {
        Logger.d("pref key test : " + getPrefKeyContinuousCheckDateKey(context));
        getSharedPreferences(context).edit()
                .putLong(getPrefKeyContinuousCheckDateKey(context), date).apply();
    }

    /**
     * context is not used. The key is the prefix, an underscore and btAddr.
     */
    private static String getPrefKeyPreinstallCompleteFlgKey(Context context, String btAddr) {
        return (PREF_KEY_PREINST_COMP_FLG + "_" + btAddr);
    }

    public static void storePreinstallCompleteFlg(
            Context context, String btAddr, boolean value) {
        // An address that is null or at most two characters long is silently not stored.
        if ((btAddr != null) && (btAddr.length() > 2)) {
            getSharedPreferences(context).edit()
                    .putBoolean(getPrefKeyPreinstallCompleteFlgKey(context, btAddr), value).apply();
        }
    }

    /**
     * Returns false for a null or too-short address, and also when the per-address flag is unset.
     */
    public static boolean getPreinstallCompleteFlg(Context context, String btAddr) {
        if ((btAddr != null) && (btAddr.length() > 2)) {
            String key = getPrefKeyPreinstallCompleteFlgKey(context, btAddr);
            return getSharedPreferences(context).getBoolean(key, PREF_KEY_PREINST_COMP_FLG_DEFAULT_VALUE);
        } else {
            return false;
        }
    }

    /**
     * Parses the stored JSON array into AlarmInfo objects, newest first. It returns an empty list
     * when nothing is stored and null when the text or an entry fails to parse, so callers must
     * check for null.
     */
    public static ArrayList<AlarmInfo> getAlarmHistory(Context context) {
        SharedPreferences pref = getSharedPreferences(context);
        try {
            // An unset history reads "[]", which parses to an empty array rather than failing.
            JSONArray array = new JSONArray(pref.getString(PREF_KEY_ALARM_HISTORY, CONTINUOUS_ALARM_HISTORY_DEFAULT_VALUE));
            ArrayList<AlarmInfo> ret = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                // getJSONObject throws JSONException for an element that is not an object, which
                // makes the whole call return null instead of skipping that element.
                ret.add(AlarmInfo.instanceFromJson(array.getJSONObject(i)));
            }
            return ret;
        } catch (JSONException e) {
            Logger.e(e.getMessage());
            return null;
        }
    }

    // 新しい設定を先頭に、６件まで保持
    public static void storeAlarmHistory(Context context, AlarmInfo value) {
        // Rebuilds the history with value first, followed by the older entries that
        // AlarmInfo.isSameSetting does not match, stopping at six. From [A,B,C,D,E,F], storing C'
        // equal to C gives [C',A,B,D,E,F]; storing a new G gives [G,A,B,C,D,E], and F drops out.
        SharedPreferences pref = getSharedPreferences(context);
        try {
            // Reads the existing history the same way getAlarmHistory does. Unparsable stored text
            // jumps to the catch, and nothing is written.
            JSONArray array = new JSONArray(pref.getString(PREF_KEY_ALARM_HISTORY, CONTINUOUS_ALARM_HISTORY_DEFAULT_VALUE));
            JSONArray newArray = new JSONArray();

            // The new entry from value.getJson goes first, so the newest setting heads the list.
            newArray.put(value.getJson());
            for (int i = 0; i < array.length(); ++i) {
                AlarmInfo alarmInfo = AlarmInfo.instanceFromJson(array.getJSONObject(i));
                // Entries matching value are dropped rather than moved, because value is already
                // at the front.
                if (!alarmInfo.isSameSetting(value, context)) {
                    newArray.put(array.getJSONObject(i));
                    // The check runs only after an entry is added, so the array holds at most six
                    // entries, value included.
                    if (newArray.length() >= 6) break;
                }
            }

            // Written only after the loop finishes, so a JSONException anywhere leaves the stored
            // history unchanged.
            pref.edit().putString(PREF_KEY_ALARM_HISTORY, newArray.toString()).apply();
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Shared reader for the three pairing slots. The slots are independent, and nothing here keeps
     * them unique or ordered.
     */
    private static String getPairingDevice(Context context, String key, String default_value) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getString(key, default_value);
    }

    private static void storePairingDevice(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Empty while unset; the same holds for slots 2 and 3.
     */
    public static String getPairingDevice1(Context context) {
        return getPairingDevice(context, PREF_KEY_PAIRING_DEVICE1, PAIRING_DEVICE_DEFAULT_VALUE);
    }

    public static void storePairingDevice1(Context context, String value) {
        storePairingDevice(context, PREF_KEY_PAIRING_DEVICE1, value);
    }

    public static String getPairingDevice2(Context context) {
        return getPairingDevice(context, PREF_KEY_PAIRING_DEVICE2, PAIRING_DEVICE_DEFAULT_VALUE);
    }

    public static void storePairingDevice2(Context context, String value) {
        storePairingDevice(context, PREF_KEY_PAIRING_DEVICE2, value);
    }

    public static String getPairingDevice3(Context context) {
        return getPairingDevice(context, PREF_KEY_PAIRING_DEVICE3, PAIRING_DEVICE_DEFAULT_VALUE);
    }

    public static void storePairingDevice3(Context context, String value) {
        storePairingDevice(context, PREF_KEY_PAIRING_DEVICE3, value);
    }

    /**
     * Shared int reader for the terminate hour and minute; neither value is range-checked.
     */
    private static int getTerminateTime(Context context, String key, int default_value) {
        SharedPreferences pref = getSharedPreferences(context);
        return pref.getInt(key, default_value);
    }

    private static void storeTerminateTime(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * 0 while unset.
     */
    public static int getTerminateTimeHour(Context context) {
        return getTerminateTime(context, PREF_KEY_TERMINATE_TIME_HOUR, TERMINATE_TIME_DEFAULT_VALUE);
    }

    public static void storeTerminateTimeHour(Context context, int value) {
        storeTerminateTime(context, PREF_KEY_TERMINATE_TIME_HOUR, value);
    }

    public static int getTerminateTimeMinute(Context context) {
        return getTerminateTime(context, PREF_KEY_TERMINATE_TIME_MINUTE, TERMINATE_TIME_DEFAULT_VALUE);
    }

    public static void storeTerminateTimeMinute(Context context, int value) {
        storeTerminateTime(context, PREF_KEY_TERMINATE_TIME_MINUTE, value);
    }

    /**
     * Returns stored text such as "+09:00", or "+00:00" while unset.
     */
    public static String getHomeTimeOffset(Context context) {
        return getSharedPreferences(context).getString(PREF_KEY_HOME_TIME_OFFSET, HOME_TIME_OFFSET_DEFAULT_VALUE);
    }

    /**
     * The sign comes from hour, and the absolute hour and the minute are written as two digits
     * each. hour -5 with minute 30 gives "-05:30"; hour 9 with minute 0 gives "+09:00". Because
     * only hour sets the sign, hour 0 always gives a leading plus.
     */
    public static void storeHomeTimeOffset(Context context, int hour, int minute) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Locale.US keeps the digits ASCII whatever the device locale is.
        String offset = (
            ((hour < 0) ? "-" : "+") +
                    String.format( Locale.US, "%02d:%02d", Math.abs(hour), minute));
        prefs.edit().putString(PREF_KEY_HOME_TIME_OFFSET, offset).apply();
    }

    /**
     * Shared reader for the filter switches. Each public getter passes false, which matches the
     * FILTER_*_DEFAULT_VALUE constants, so every filter switch is off until stored.
     */
    private static boolean getNotificationFilterEnable(Context context, String key, boolean default_value) {
        return getSharedPreferences(context)
                .getBoolean(key, default_value);
    }

    public static boolean getNotificationFilterEnableTel(Context context) {
        return getNotificationFilterEnable(context, PREF_KEY_NOTIFICATION_FILTER_TEL, false);
    }

    public static boolean getNotificationFilterEnableMail(Context context) {
        return getNotificationFilterEnable(context, PREF_KEY_NOTIFICATION_FILTER_MAIL, false);
    }

    public static boolean getNotificationFilterEnableGmail(Context context) {
        return getNotificationFilterEnable(context, PREF_KEY_NOTIFICATION_FILTER_GMAIL, false);
    }

    public static boolean getNotificationFilterEnableSms(Context context) {
        return getNotificationFilterEnable(context, PREF_KEY_NOTIFICATION_FILTER_SMS, false);
    }

    public static boolean getNotificationFilterEnableFacebook(Context context) {
        return getNotificationFilterEnable(context, PREF_KEY_NOTIFICATION_FILTER_FACEBOOK, false);
    }

    public static boolean getNotificationFilterEnableFacebookMessenger(Context context) {
        return getNotificationFilterEnable(context, PREF_KEY_NOTIFICATION_FILTER_FACEBOOK_MESSENGER, false);
    }

    public static boolean getNotificationFilterEnableTwitter(Context context) {
        return getNotificationFilterEnable(context, PREF_KEY_NOTIFICATION_FILTER_TWITTER, false);
    }

    private static void storeNotificationFilterEnable(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void storeNotificationFilterEnableTel(Context context, boolean value) {
        storeNotificationFilterEnable(context, PREF_KEY_NOTIFICATION_FILTER_TEL, value);
    }

    public static void storeNotificationFilterEnableMail(Context context, boolean value) {
        storeNotificationFilterEnable(context, PREF_KEY_NOTIFICATION_FILTER_MAIL, value);
    }

    public static void storeNotificationFilterEnableGmail(Context context, boolean value) {
        storeNotificationFilterEnable(context, PREF_KEY_NOTIFICATION_FILTER_GMAIL, value);
    }

    public static void storeNotificationFilterEnableSms(Context context, boolean value) {
        storeNotificationFilterEnable(context, PREF_KEY_NOTIFICATION_FILTER_SMS, value);
    }

    public static void storeNotificationFilterEnableFacebook(Context context, boolean value) {
        storeNotificationFilterEnable(context, PREF_KEY_NOTIFICATION_FILTER_FACEBOOK, value);
    }

    public static void storeNotificationFilterEnableFacebookMessenger(Context context, boolean value) {
        storeNotificationFilterEnable(context, PREF_KEY_NOTIFICATION_FILTER_FACEBOOK_MESSENGER, value);
    }

    public static void storeNotificationFilterEnableTwitter(Context context, boolean value) {
        storeNotificationFilterEnable(context, PREF_KEY_NOTIFICATION_FILTER_TWITTER, value);
    }

    /**
     * Empty while unset.
     */
    public static String getBticVersion(Context context) {
        return getSharedPreferences(context).getString(PREF_KEY_BTIC_VERSION, BTIC_VERSION_DEFAULT_VALUE);
    }

    public static void storeBticVersion(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_BTIC_VERSION, value).apply();
    }

    public static String getModelNumber(Context context) {
        return getSharedPreferences(context).getString(PREF_KEY_MODEL_NUMBER, MODEL_NUMBER_DEFAULT_VALUE);
    }

    public static void storeModelNumber(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_MODEL_NUMBER, value).apply();
    }

    /**
     * Returns null when the key is missing or holds -1; otherwise it returns a new LLIValue
     * carrying the stored int.
     */
    public static LLIValue getLliValue(Context context) {
        LLIValue lli = null;
        int lli_value = getSharedPreferences(context).getInt(PREF_KEY_LLI_VALUE, LLI_VALUE_DEFAULT_VALUE);
        if (lli_value != LLI_VALUE_DEFAULT_VALUE) {
            lli = new LLIValue();
            lli.LLIValue = lli_value;
        }

        return lli;
    }

    /**
     * value must not be null. Storing an LLIValue of -1 reads back as null.
     */
    public static void storeLliValue(Context context, LLIValue value) {
        getSharedPreferences(context).edit().putInt(PREF_KEY_LLI_VALUE, value.LLIValue).apply();
    }

    /**
     * After the removal, getLliValue returns null.
     */
    public static void removeLliValue(Context context) {
        getSharedPreferences(context).edit().remove(PREF_KEY_LLI_VALUE).apply();
    }

    /**
     * Parses the stored text as UTC using the LLI layout and returns a UTC Calendar. It returns
     * null when nothing is stored, or when parsing throws, after logging.
     */
    public static Calendar getLliReceiveDatetime(Context context) {
        String datetime = getSharedPreferences(context).getString(PREF_KEY_LLI_RECEIVE_DATETIME, LLI_RECEIVE_DATETIME_DEFAULT_VALUE);

        Calendar ret = null;
        // Parsing is skipped for an empty or missing value, so an unset key returns null.
        if ( (datetime != null) && (datetime.length() > 0) ) {
            SimpleDateFormat sdf = new SimpleDateFormat(LLI_RECEIVE_DATETIME_FORMAT, Locale.US);
            // The text carries no zone, so both the parser and the returned Calendar are pinned to
            // UTC, and the device's zone does not affect the result.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                Date date = sdf.parse(datetime);

                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTime(date);

                ret = calendar;
            } catch (Exception e) {
                // Any parse failure is logged, and the method then returns null.
                Logger.printStackTrace(e);
            }
        }

        return ret;
    }

    /**
     * Writes value's fields in value's own time zone, while getLliReceiveDatetime reads them as
     * UTC. The instant survives the round trip when value is in UTC; otherwise it comes back
     * shifted by value's offset.
     */
    public static void storeLliReceiveDatetime(Context context, Calendar value) {
        SharedPreferences prefs = getSharedPreferences(context);

        // Calendar.MONTH counts from zero, hence the +1: MONTH 0 is written as "01".
        String datetime = String.format(
                Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                value.get(Calendar.YEAR),
                value.get(Calendar.MONTH) + 1,
                value.get(Calendar.DATE),
                value.get(Calendar.HOUR_OF_DAY),
                value.get(Calendar.MINUTE),
                value.get(Calendar.SECOND));

        // Overwrites any earlier receive time.
        prefs.edit().putString(PREF_KEY_LLI_RECEIVE_DATETIME, datetime).apply();
    }

    /**
     * Afterwards getLliReceiveDatetime returns null.
     */
    public static void removeLliReceiveDatetime(Context context) {
        getSharedPreferences(context).edit().remove(PREF_KEY_LLI_RECEIVE_DATETIME).apply();
    }

    /**
     * "0.0.0" while unset; the text is returned without parsing.
     */
    public static String getMinAppVersion(Context context) {
        return getSharedPreferences(context).getString(PREF_KEY_MIN_APP_VERSION, MIN_APP_VERSION_DEFAULT_VALUE);
    }

    public static void storeMinAppVersion(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_MIN_APP_VERSION, value).apply();
    }

    /**
     * Returns MIN_BTIC_VERSION_DEFAULT_VALUE until a value is stored.
     */
    public static String getMinBticVersion(Context context) {
        return getSharedPreferences(context).getString(PREF_KEY_MIN_BTIC_VERSION, MIN_BTIC_VERSION_DEFAULT_VALUE);
    }

    public static void storeMinBticVersion(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_MIN_BTIC_VERSION, value).apply();
    }

    /**
     * The key is public, so other classes can read it directly as well.
     */
    public static String getWtdbVersion(Context context) {
        return getSharedPreferences(context).getString(PREF_KEY_WTDB_VERSION, WTDB_VERSION_DEFAULT_VALUE);
    }

    public static void storeWtdbVersion(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_WTDB_VERSION, value).apply();
    }

    /**
     * Returns null, not an empty set, while the key is unset. The returned set belongs to
     * SharedPreferences and should not be changed in place.
     */
    public static Set<String> getGmailNotificationCheckIds(Context context, String key) {
        return getSharedPreferences(context).getStringSet(key, null);
    }

    public static void storeGmailNotificationCheckIds(Context context, String key, Set<String> idList) {
        // Uses commit, unlike the other writers, so the write finishes before the method returns;
        // commit's boolean result is ignored.
        getSharedPreferences(context).edit().putStringSet(key, idList).commit();
    }

    /**
     * Resets both WatchMode values to 0 through storeWatchMode; 0 is also their default.
     */
    public static void initSettingsBeforeDiscoverServices(Context context) {
        WatchMode mode = new WatchMode();
        mode.watchMode = 0;
        mode.crownStatus = 0;
        storeWatchMode(context, mode);
    }

    /**
     * True while unset.
     */
    public static boolean getScanAutoconnectedMode(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_SCAN_AUTOCONNECTED_MODE, SCAN_AUTOCONNECTED_MODE_DEFAULT_VALUE);
    }

    public static void storeScanAutoconnectedMode(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_SCAN_AUTOCONNECTED_MODE, value).apply();
    }

    /**
     * Opaque string, empty while unset; it is not parsed here.
     */
    public static String getIiideaButtonPressTrigger(Context context) {
        return getSharedPreferences(context)
                .getString(PREF_KEY_IIIDEA_BUTTON_PRESS_TRIGGER, IIIDEA_BUTTON_PRESS_TRIGGER_DEFAULT_VALUE);
    }

    public static void storeIiideaButtonPressTrigger(Context context, String value) {
        getSharedPreferences(context).edit()
                .putString(PREF_KEY_IIIDEA_BUTTON_PRESS_TRIGGER, value).apply();
    }

    /**
     * Turns the stored JSON array into a list of strings, and an unset key gives an empty list. On
     * a JSONException the entries collected so far are returned, which is an empty list when the
     * text itself does not parse.
     */
    public static ArrayList<String> getIiideaTriggerOrderList(Context context) {
        String value = getSharedPreferences(context)
                .getString(PREF_KEY_IIIDEA_TRIGGER_ORDER_LIST, PREF_KEY_IIIDEA_TRIGGER_ORDER_LIST_DEFAULT_VALUE);
        ArrayList<String> orderList = new ArrayList<>();
        // Only text that differs from the unset default is parsed; a stored "[]" also yields an
        // empty list.
        if (!value.equals(PREF_KEY_IIIDEA_TRIGGER_ORDER_LIST_DEFAULT_VALUE)) {
            try {
                JSONArray jsonArray = new JSONArray(value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    orderList.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return orderList;
    }

    public static void storeIiideaTriggerOrderList(Context context, ArrayList<String> value) {
        SharedPreferences pref = getSharedPreferences(context);
        // JSONArray keeps the list's order, so getIiideaTriggerOrderList returns the same order.
        JSONArray jsonArray = new JSONArray(value);
        pref.edit().putString(PREF_KEY_IIIDEA_TRIGGER_ORDER_LIST, jsonArray.toString()).apply();
    }

    /**
     * Uses the same parsing and fallback rules as getIiideaTriggerOrderList, for the notification
     * order key.
     */
    public static ArrayList<String> getIiideaNotificationOrderList(Context context) {
        String value = getSharedPreferences(context)
                .getString(PREF_KEY_IIIDEA_NOTIFICATION_ORDER_LIST, PREF_KEY_IIIDEA_NOTIFICATION_ORDER_LIST_DEFAULT_VALUE);
        ArrayList<String> orderList = new ArrayList<>();
        if (!value.equals(PREF_KEY_IIIDEA_NOTIFICATION_ORDER_LIST_DEFAULT_VALUE)) {
            try {
                JSONArray jsonArray = new JSONArray(value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    orderList.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return orderList;
    }

    public static void storeIiideaNotificationOrderList(Context context, ArrayList<String> value) {
        SharedPreferences pref = getSharedPreferences(context);
        JSONArray jsonArray = new JSONArray(value);
        pref.edit().putString(PREF_KEY_IIIDEA_NOTIFICATION_ORDER_LIST, jsonArray.toString()).apply();
    }

    /**
     * Uses the same parsing and fallback rules as the other order lists, for the automation key.
     */
    public static ArrayList<String> getIiideaAutomationOrderList(Context context) {
        String value = getSharedPreferences(context)
                .getString(PREF_KEY_IIIDEA_AUTOMATION_ORDER_LIST, PREF_KEY_IIIDEA_AUTOMATION_ORDER_LIST_DEFAULT_VALUE);
        ArrayList<String> orderList = new ArrayList<>();
        if (!value.equals(PREF_KEY_IIIDEA_AUTOMATION_ORDER_LIST_DEFAULT_VALUE)) {
            try {
                JSONArray jsonArray = new JSONArray(value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    orderList.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return orderList;
    }

    public static void storeIiideaAutomationOrderList(Context context, ArrayList<String> value) {
        SharedPreferences pref = getSharedPreferences(context);
        JSONArray jsonArray = new JSONArray(value);
        pref.edit().putString(PREF_KEY_IIIDEA_AUTOMATION_ORDER_LIST, jsonArray.toString()).apply();
    }

    /**
     * Empty while unset.
     */
    public static String getObdanexAcountName(Context context) {
        return getSharedPreferences(context)
                .getString(PREF_KEY_OBDANEX_ACCOUNT_NAME, PREF_KEY_OBDANEX_ACCOUNT_NAME_DEFAULT_VALUE);
    }

    /**
     * Writes only the name; the area, email and user id keys are separate and unchanged.
     */
    public static void storeObdanexAcountName(Context context, String value) {
        getSharedPreferences(context).edit()
                .putString(PREF_KEY_OBDANEX_ACCOUNT_NAME, value).apply();
    }

    public static String getObdanexAcountArea(Context context) {
        return getSharedPreferences(context)
                .getString(PREF_KEY_OBDANEX_ACCOUNT_AREA, PREF_KEY_OBDANEX_ACCOUNT_AREA_DEFAULT_VALUE);
    }

    public static void storeObdanexAcountArea(Context context, String value) {
        getSharedPreferences(context).edit()
                .putString(PREF_KEY_OBDANEX_ACCOUNT_AREA, value).apply();
    }

    public static String getObdanexAcountEmail(Context context) {
        return getSharedPreferences(context)
                .getString(PREF_KEY_OBDANEX_ACCOUNT_EMAIL, PREF_KEY_OBDANEX_ACCOUNT_EMAIL_DEFAULT_VALUE);
    }

    public static void storeObdanexAcountEmail(Context context, String value) {
        getSharedPreferences(context).edit()
                .putString(PREF_KEY_OBDANEX_ACCOUNT_EMAIL, value).apply();
    }

    public static String getObdanexAcountUserId(Context context) {
        return getSharedPreferences(context)
                .getString(PREF_KEY_OBDANEX_ACCOUNT_USERID, PREF_KEY_OBDANEX_ACCOUNT_USERID_DEFAULT_VALUE);
    }

    public static void storeObdanexAcountUserId(Context context, String value) {
        getSharedPreferences(context).edit()
                .putString(PREF_KEY_OBDANEX_ACCOUNT_USERID, value).apply();
    }

    /**
     * False while unset.
     */
    public static boolean getIiideaDownNtfNeed(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_IIIDEA_DOWN_NTF_NEED, IIIDEA_DOWN_NTF_NEED_DEFAULT_VALUE);
    }

    public static void storeIiideaDownNtfNeed(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_IIIDEA_DOWN_NTF_NEED, value).apply();
    }

    public static boolean getIiideaDownloaded(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_IIIDEA_DOWNLOADED, IIIDEA_DOWNLOADED_DEFAULT_VALUE);
    }

    public static void storeIiideaDownloaded(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_IIIDEA_DOWNLOADED, value).apply();
    }

    public static boolean getW770ObdanexFirstStart(Context context) {
        return getSharedPreferences(context).getBoolean(PREF_KEY_W770OBDANEX_FIRST_START,
                W770OBDANEX_FIRST_START_DEFAULT_VALUE);
    }

    public static void storeW770ObdanexFirstStart(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_W770OBDANEX_FIRST_START, value).apply();
    }

    /**
     * 360 minutes when unset. Unlike the getContinuousUseTime record, this key is not per watch;
     * that record falls back on it when the watch has none.
     */
    public static int getContinuousUseTimeMinutes(Context context) {
        return getSharedPreferences(context)
                .getInt(PREF_KEY_CONTINUOUS_USE_TIME_MINUTES, CONTINUOUS_USE_TIME_MINUTES_DEFAULT_VALUE);
    }

    /**
     * Changes the fallback minutes for every watch that has no stored continuous-use record.
     */
    public static void storeContinuousUseTimeMinutes(Context context, int value) {
        getSharedPreferences(context).edit().putInt(PREF_KEY_CONTINUOUS_USE_TIME_MINUTES, value).apply();
    }

    /**
     * False while unset.
     */
    public static boolean getOldFirmWareUpdated(Context context) {
        return getSharedPreferences(context)
                .getBoolean(PREF_KEY_OLD_FIRMWARE_UPDATED, OLD_FIRMWARE_UPDATED_DEFAULT_VALUE);
    }

    public static void storeOldFirmWareUpdated(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(PREF_KEY_OLD_FIRMWARE_UPDATED, value).apply();
    }

    public static String getRecentLoginAccount(Context context) {
        return getSharedPreferences(context)
                .getString(PREF_KEY_RECENT_LOGIN_ACCOUNT, RECENT_LOGIN_ACCOUNT_DEFAULT_VALUE);
    }

    public static void storeRecentLoginAccount(Context context, String value) {
        getSharedPreferences(context).edit()
                .putString(PREF_KEY_RECENT_LOGIN_ACCOUNT, value).apply();
    }

    public static String getNotificationState(Context context) {
        return getSharedPreferences(context).getString(PREF_KEY_NOTIFICATION_STATE, NOTIFICATION_STATE_DEFAULT_VALUE);
    }

    /**
     * Stores the text as given; this class puts no format on it.
     */
    public static void storeNotificationState(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_NOTIFICATION_STATE, value).apply();
    }

    public static String getButtonTriggerState(Context context) {
        return getSharedPreferences(context).getString(PREF_KEY_BUTTON_TRIGGER_STATE, BUTTON_TRIGGER_STATE_DEFAULT_VALUE);
    }

    public static void storeButtonTriggerState(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_BUTTON_TRIGGER_STATE, value).apply();
    }

    public static String getCrownTriggerState(Context context) {
        return getSharedPreferences(context).getString(PREF_KEY_CROWN_TRIGGER_STATE, CROWN_TRIGGER_STATE_DEFAULT_VALUE);
    }

    public static void storeCrownTriggerState(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_CROWN_TRIGGER_STATE, value).apply();
    }

    public static String getAutomationState(Context context) {
        return getSharedPreferences(context).getString(PREF_KEY_AUTOMATION_STATE, AUTOMATION_STATE_DEFAULT_VALUE);
    }

    public static void storeAutomationState(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_AUTOMATION_STATE, value).apply();
    }

    //region アプリ受信通知設定(アプリ用)
    public static String getIDedAppNotifyList(Context context) {
        // Whole-list text, empty while unset, and not parsed here.
        return getSharedPreferences(context).getString(PREF_KEY_IDED_APP_NOTIFY_LIST, IDED_APP_NOTIFY_LIST_DEFAULT_VALUE);
    }
    public static void storeIDedAppNotifyList(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_IDED_APP_NOTIFY_LIST, value).apply();
    }
    /**
     * Empty while unset; it is stored and returned as one string.
     */
    public static String getResolveBundleIdList(Context context) {
        return getSharedPreferences(context).getString(PREF_KEY_RESOLVE_BUNDLE_ID_LIST, RESOLVE_BUNDLE_ID_LIST_DEFAULT_VALUE);
    }
    public static void storeResolveBundleIdList(Context context, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_RESOLVE_BUNDLE_ID_LIST, value).apply();
    }
    /**
     * The key is the filter prefix followed directly by bundleId, so a null bundleId becomes the
     * text "null" inside the key.
     */
    public static String getIDedAppNotifyFilterList(Context context, String bundleId) {
        return getSharedPreferences(context).getString(PREF_KEY_IDED_APP_NOTIFY_FILTER_LIST+bundleId, IDED_APP_NOTIFY_FILTER_LIST_DEFAULT_VALUE);
    }
    /**
     * Writes under the same joined key that getIDedAppNotifyFilterList reads, so both calls must
     * pass the same bundleId.
     */
    public static void storeIDedAppNotifyFilterList(Context context, String bundleId, String value) {
        getSharedPreferences(context).edit().putString(PREF_KEY_IDED_APP_NOTIFY_FILTER_LIST+bundleId, value).apply();
    }
    //endregion
}
