/*
 * Collects the shared constants of the BLE layer: GATT service and characteristic UUID strings, a
 * search time limit, notification-content names, connection-state codes, broadcast action and
 * extra-key names, a log format and model identifiers. It holds no state or logic. Every field is
 * a static final compile-time constant, so its value is copied into each class that reads it, and
 * a change takes effect only after those classes are recompiled.
 */
package jp.co.norvazo.cal.w770riiiver.ble;

/**
 *  BLE関連の定数を定義したクラス
 */
public class BleConstants {
    /**
     *  テストログ出力の判定
     */
    public static final boolean TEST_LOG = false;

    /**
     *  自社GATTサービスのUUID
     */
    public static final String CITIZEN_NOTIFICATION_SERVICE = "481c51f7-f223-4109-9867-a3a52743f7a7";
    /**
     *  自社GATTサービスのUUID
     */
    public static final String CITIZEN_APP_INFORMATION_SERVICE = "1440f474-424b-11e5-a151-feff819cdc9f";
    /**
     *  自社GATTキャラクタリスティックのUUID CAIS Hardware Information
     */
    public static final String CAIS_HARDWARE_INFORMATION_CHARACTERISTIC = "91730ba8-424b-11e5-a151-feff819cdc9f";
    /**
     *  自社GATTキャラクタリスティックのUUID CAIS Software Information
     */
    public static final String CAIS_SOFTWARE_INFORMATION_CHARACTERISTIC = "8bd4faa8-424b-11e5-a151-feff819cdc9f";

    /**
     *  自社GATTサービスのUUID
     */
    public static final String CITIZEN_MANUFACTURING_SETUP_SERVICE = "c689639e-552b-11e5-885d-feff819cdc9f";

    /**
     *  自社GATTサービスのUUID Make Them Smile Service
     */
    public static final String MAKE_THEM_SMILE_SERVICE = "5077d6aa-55ed-11e5-885d-feff819cdc9f";
    /// Make Them Smile Service 用 UUID
    /**
     *  自社GATTキャラクタリスティックのUUID MTSS Control Point Characteristic
     */
    public static final String MTSS_CONTROL_POINT_CHARACTERISTIC = "ecb3eb02-a8a1-4071-9eba-98c22a8f71bf";
    /**
     *  自社GATTキャラクタリスティックのUUID MTSS Responder Characteristic
     */
    public static final String MTSS_RESPONDER_CHARACTERISTIC = "5112b120-5b8c-4a85-93a6-85e6ca14c92d";

    /**
     *  自社GATTキャラクタリスティックのUUID CMSS Control Point Characteristic
     */
    public static final String CMSS_CONTROL_POINT_CHARACTERISTIC = "e6f092f6-552b-11e5-885d-feff819cdc9f";
    /**
     *  自社GATTキャラクタリスティックのUUID CMSS Request Result Characteristic
     */
    public static final String CMSS_REQUEST_RESULT_CHARACTERISTIC = "ed5b7750-552b-11e5-885d-feff819cdc9f";

    /**
     *  自社GATTキャラクタリスティックのUUID CNS Control Point Characteristic
     */
    public static final String CNS_CONTROL_POINT_CHARACTERISTIC = "83f7c0a1-90da-4f8c-87a4-8381bd5a248a";
    /**
     *  自社GATTキャラクタリスティックのUUID CNS Notification Source Characteristic
     */
    public static final String CNS_NOTIFICATION_SOURCE_CHARACTERISTIC = "b6ea8fcf-30bd-4f1f-8b49-4be351ccd8e2";
    /**
     *  自社GATTキャラクタリスティックのUUID CNS Data Source Characteristic
     */
    public static final String CNS_DATA_SOURCE_CHARACTERISTIC = "48ab0ebc-7736-4f1f-9653-1897d7e67642";

    /**
     *  自社GATTキャラクタリスティックのUUID Client Characteristic Configuration
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Search time limit in milliseconds; 30000 ms is 30 seconds.
     */
    public static final long   SMART_PHONE_SEARCH_TIMEOUT = 30000;    // 単位：msec

    /**
     * Notification-content names. Each value is the lowercase form of its constant name, and all
     * eight are distinct, so an exact string comparison tells them apart.
     */
    public static final String NOTIFICATION_CONTENT_LINK_LOSS = "notification_content_link_loss";
    public static final String NOTIFICATION_CONTENT_TEL = "notification_content_tel";
    public static final String NOTIFICATION_CONTENT_SMS = "notification_content_sms";
    public static final String NOTIFICATION_CONTENT_GMAIL = "notification_content_gmail";
    public static final String NOTIFICATION_CONTENT_TWITTER = "notification_content_twitter";
    public static final String NOTIFICATION_CONTENT_FACEBOOK = "notification_content_facebook";
    public static final String NOTIFICATION_CONTENT_FACEBOOK_MESSENGER = "notification_content_facebook_messenger";
    public static final String NOTIFICATION_CONTENT_INSTAGRAM = "notification_content_instagram";

    // 接続状態
    public static final int CONNECTION_STATE_DISCONNECTED = 0;	///< 未接続
    /**
     * Connection states rise in step with progress, from 0 for no link to 3 for a link whose
     * services have also been discovered. The four codes are distinct.
     */
    public static final int CONNECTION_STATE_CONNECTING = 1; ///< 接続中
    public static final int CONNECTION_STATE_CONNECTED = 2; ///< 接続済み
    public static final int CONNECTION_STATE_SERVICE_DISCOVERED = 3; ///< 接続済み、かつ、サービス検出済み

    /**
     *  ブロードキャストで使用する値
     */
    public static final String ACTION_CONNECTION_STATE_CHANGED =
            "jp.citizen.w770riiiver.action.CONNECTION_STATE_CHANGED";     /// < ブロードキャストアクション名です。
    /**
     * All action names share one prefix and differ only in their last segment, so each must stay
     * unique within that prefix.
     */
    public static final String ACTION_CONNECTION_ESTABLISHED =
            "jp.citizen.w770riiiver.action.CONNECTION_ESTABLISHED";       /// < ブロードキャストアクション名です。
    public static final String ACTION_CHARACTERISTIC_CHANGED =
            "jp.citizen.w770riiiver.action.CHARACTERISTIC_CHANGED";      /// < ブロードキャストアクション名です。
    /**
     * Unlike the first three actions, these repeat ACTION_ inside the last segment of the string.
     * Only the string value matters, not the constant name.
     */
    public static final String ACTION_BLE_STARTED =
            "jp.citizen.w770riiiver.action.ACTION_BLE_STARTED";      /// < ブロードキャストアクション名です。
    public static final String ACTION_BLE_STOPPED =
            "jp.citizen.w770riiiver.action.ACTION_BLE_STOPPED";      /// < ブロードキャストアクション名です。
    public static final String ACTION_APP_IS_NEED_BOOT =
            "jp.citizen.w770riiiver.action.ACTION_APP_IS_NEED_BOOT"; // < ブロードキャストアクション名です。
    /**
     * Keys for extra data carried with the broadcasts above. Sender and reader must use the same
     * string.
     */
    public static final String KEY_CONNECTION_STATE =
            "key_connection_state";   /// < ブロードキャストエクストラデータキー名です。
    public static final String KEY_LLI_VALUE =
            "key_lli_value";   /// < ブロードキャストエクストラデータキー名です。
    public static final String KEY_CHARACTERISTIC_UUID =
            "key_characteristic_uuid";   /// < ブロードキャストエクストラデータキー名です。
    public static final String KEY_VALUE =
            "key_value";   /// < ブロードキャストエクストラデータキー名です。
    public static final String KEY_NOTIFICATION_CONTENT =
            "key_notification_content";   /// < ブロードキャストエクストラデータキー名です。
    /**
     * Takes two strings, an integer and a string. For example, String.format(LOG_FORMAT, "A", "B",
     * 255, "C") gives W770LOG_A_B_<0XFF>C, because %X prints the integer as uppercase hex.
     */
    public static final String LOG_FORMAT = "W770LOG_%s_%s_<0X%X>%s";

    public static final String W770_NAME = "W770";
    /**
     * Holds the same UUID string as MAKE_THEM_SMILE_SERVICE, so the two compare equal.
     */
    public static final String W770 = "5077d6aa-55ed-11e5-885d-feff819cdc9f";
    public static final String W410 = "6f45490d-b49b-4562-818d-34ddca4e3d41";
    public static final String W510 = "b2d90001-f6c8-4239-a4dd-dd9633afa046";
}
