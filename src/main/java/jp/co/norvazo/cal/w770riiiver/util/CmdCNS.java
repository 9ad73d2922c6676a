/*
 * Encodes and decodes the notification service messages exchanged with the watch. nsc00, dscC9 and
 * dscCA build outgoing byte arrays, while cpc00 and cpc02 parse incoming control point requests
 * into GetNotificationAttributes and PerformNotificationAction objects. Notification UIDs travel
 * as the low 4 bytes of a long in little-endian order: encoders take bytes 7 down to 4 of a
 * big-endian putLong, and decoders reverse bytes 1 to 4 before a big-endian getInt. The class
 * keeps no state.
 */
package jp.co.norvazo.cal.w770riiiver.util;

import java.nio.ByteBuffer;

import jp.co.norvazo.cal.w770riiiver.model.GetNotificationAttributes;
import jp.co.norvazo.cal.w770riiiver.model.PerformNotificationAction;

public class CmdCNS {
    // Control Point Characteristic
    public static final byte CPC_00_GET_NOTIFICATION_ATTRIBUTES = (byte) 0x00;
    public static final byte CPC_01_GET_APP_ATTRIBUTES = (byte) 0x01;
    public static final byte CPC_02_PERFORM_NOTIFICATION_ACTION = (byte) 0x02;
    public static final byte CPC_C9_NOTIFICATION_PERMIT_REQUEST = (byte) 0xC9; // 着信通知許可要求
    public static final byte CPC_CA_TEL_FILTER_USE_RESERVATION = (byte) 0xCA; // tel filter設定変更予約状況取得

    // Notification Source Characteristic
    public static final byte NSC_00_NOTIFICATION_ADDED = (byte) 0x00;
    public static final byte NSC_01_NOTIFICATION_MODIFIED = (byte) 0x01;
    public static final byte NSC_02_NOTIFICATION_DELETED = (byte) 0x02;
    public static final byte NSC_C9_UPDATE_TEL_FILTER = (byte) 0xC9; // telFilter更新
    public static final byte NSC_CA_MODIFY_TEL_NOTIFY_SETTING = (byte) 0xCA; // telNotifyConfig変更

    // Data Source Characteristic
    public static final byte DSC_00_GET_NOTIFICATION_ATTRIBUTES = 0x00;
    public static final byte DSC_01_GET_APP_ATTRIBUTES = 0x01;
    public static final byte DSC_02_PERFORM_NOTIFICATION_ACTION = 0x02;
    public static final byte DSC_C9_NOTIFICATION_PERMIT_REQUEST = (byte) 0xC9;
    public static final byte DSC_CA_TEL_FILTER_USE_RESERVATION = (byte) 0xCA;

    public CmdCNS() {}


    /**
     * NSC_00_NOTIFICATION_ADDED
     */
    public static byte[] nsc00(int eventId, int eventFlg, String categoryId,
                               int categoryCount, long uid) {
        // The flags byte starts as the low 8 bits of eventId and gains bit 0x04 only when eventFlg
        // is 1, so eventId 0 with eventFlg 1 gives 0x04.
        byte eventFlg2 = (byte) eventId;
        if (eventFlg == 1)
            eventFlg2 |= 4;

        // ByteBuffer writes big-endian, so bytes 7 to 4 are the low 32 bits from least to most
        // significant: uid 0x0A0B0C0D is sent as 0D 0C 0B 0A.
        ByteBuffer uidBbf = ByteBuffer.allocate(8).putLong(uid);
        byte[] uidBytes = uidBbf.array();

        byte[] data = new byte[8];
        data[0] = NSC_00_NOTIFICATION_ADDED;
        data[1] = eventFlg2;
        data[2] = (byte) Common.convertCategoryId(categoryId);
        data[3] = (byte) categoryCount;
        data[4] = uidBytes[7];
        data[5] = uidBytes[6];
        data[6] = uidBytes[5];
        data[7] = uidBytes[4];
        return data;
    }


    /**
     * CPC_00_GET_NOTIFICATION_ATTRIBUTES
     */
    public static GetNotificationAttributes cpc00(byte[] data) {
        GetNotificationAttributes mGNA = new GetNotificationAttributes();

        // Bytes 1 to 4 are little-endian; writing them reversed and reading with the default
        // big-endian getInt restores the value, and the mask keeps it unsigned in a long. data
        // needs at least 5 bytes.
        ByteBuffer bbf = ByteBuffer.allocate(8);
        bbf.put(data[4]);
        bbf.put(data[3]);
        bbf.put(data[2]);
        bbf.put(data[1]);
        mGNA.notificationUID = bbf.getInt(0) & 0xFFFFFFFFL;

        // Attributes start at byte 5: each is a type byte, and types 1 to 3 are followed by a
        // 2-byte little-endian length when two bytes remain.
        int p = 5;
        while ((p + 1) <= data.length) {
            int len = 0;
            final byte type = data[p++];
            switch (type) {
                case 0x01: // TITLE
                case 0x02: // SUBTITLE
                case 0x03: // MESSAGE
                    if ((p + 2) <= data.length) {
                        // 長さはリトルエンディアン2byte
                        ByteBuffer lenBbf = ByteBuffer.allocate(4);
                        lenBbf.put(data[p + 1]);
                        lenBbf.put(data[p]);
                        p += 2;
                        // Example: length bytes 0x20 0x00 give 32.
                        len = lenBbf.getShort(0) & 0xFFFF;
                    }
                    break;
                default:
                    break;
            }
            // Every type byte read is recorded, with length 0 for other types or when the length
            // bytes are cut off; the loop stops when no bytes remain.
            mGNA.addAttribute(type, len);
        }
        return mGNA;
    }


    /**
     * CPC_02_PERFORM_NOTIFICATION_ACTION
     */
    public static PerformNotificationAction cpc02(byte[] data) {
        PerformNotificationAction mPNA = new PerformNotificationAction();

        // Same UID decoding as cpc00; data needs at least 6 bytes because the action id is byte 5.
        ByteBuffer bbf = ByteBuffer.allocate(8);
        bbf.put(data[4]);
        bbf.put(data[3]);
        bbf.put(data[2]);
        bbf.put(data[1]);
        mPNA.notificationUID = bbf.getInt(0) & 0xFFFFFFFFL;
        mPNA.actionId = data[5];
        return mPNA;
    }

    /**
     * DSC_C9_NOTIFICATION_PERMIT_REQUEST
     */
    public static byte[] dscC9(long uid, int msgterm, int callterm, int forcall, int other) {

        ByteBuffer uidBbf = ByteBuffer.allocate(8).putLong(uid);
        byte[] uidBytes = uidBbf.array();

        byte[] data = new byte[12];
        data[0] = DSC_C9_NOTIFICATION_PERMIT_REQUEST;
        // Byte 1 carries the total message length, 12, and byte 3 repeats the command code.
        data[1] = (byte) data.length;
        data[2] = 0x00; // request type
        data[3] = DSC_C9_NOTIFICATION_PERMIT_REQUEST;
        data[4] = uidBytes[7];
        data[5] = uidBytes[6];
        data[6] = uidBytes[5];
        data[7] = uidBytes[4];
        // Each setting is cut to its low 8 bits.
        data[8] = (byte) msgterm;
        data[9] = (byte) callterm;
        data[10] = (byte) forcall;
        data[11] = (byte) other;
        return data;
    }



    /**
     * DSC_CA_TEL_FILTER_USE_RESERVATION
     */
    public static byte[] dscCA() {
        byte[] data = new byte[5];
        data[0] = DSC_CA_TEL_FILTER_USE_RESERVATION;
        // Fixed 5-byte reply with the same length and repeated-code header as dscC9, ending in
        // 0xFF.
        data[1] = (byte) data.length;
        data[2] = 0x00; // request type
        data[3] = DSC_CA_TEL_FILTER_USE_RESERVATION;
        data[4] = (byte) 0xFF;
        return data;
    }

}
