/*
 * Holds the command codes for the control point and read request characteristics and builds the
 * read-request payloads, each starting with its command code byte. The payloads are a bare LLI
 * read request, the current UTC time, an inspection result, and the local offset from UTC with a
 * daylight-saving flag. All methods are static and keep no state; each call reads the clock
 * afresh.
 */
package jp.co.norvazo.cal.w770riiiver.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CmdCMSS {
    // Control Point Characteristic
    public static final byte CPC_00_NOTIFY_LLI_VALUE = 0x00;
    public static final byte CPC_FF_ERROR = (byte) 0xFF;
    // Read Request Characteristic
    public static final byte RRC_00_REQUEST_READ_LLI = 0x00;
    public static final byte RRC_01_TIME_INFO = 0x01;
    public static final byte RRC_02_INSPECTION_RESULT = 0x02;
    public static final byte RRC_03_UTC_OFFSET = 0x03;
    public static final byte RRC_FF_ERROR = (byte) 0xFF;


    /**
     * RRC_00_REQUEST_READ_LLI
     */
    public static byte[] rrc00() {
        byte[] data = new byte[1];
        data[0] = RRC_00_REQUEST_READ_LLI;
        return data;
    }

    /**
     * RRC_01_TIME_INFO
     * @return 現在時刻(UTC)を返す
     */
    public static byte[] rrc01() {
        // UTCで取得
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // 年月日
        byte[] year = Common.getBytesFromInt(cal.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added to send January as 1.
        byte month = (byte) (cal.get(Calendar.MONTH) + 1);
        byte day = (byte) cal.get(Calendar.DAY_OF_MONTH);
        // 時分秒
        byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) cal.get(Calendar.MINUTE);
        byte second = (byte) cal.get(Calendar.SECOND);
        // ミリ秒
        byte[] millisecond = Common.getBytesFromInt(cal.get(Calendar.MILLISECOND));
        // Milliseconds (0 to 999) fit in two bytes; elements 3 then 2 of the
        // Common.getBytesFromInt array are sent, in the same order as the year.
        byte millisecond1 = millisecond[3];
        byte millisecond2 = millisecond[2];
        // 曜日
        byte week = (byte) Common.convertDayOfWeekNum(cal.get(Calendar.DAY_OF_WEEK));

        // データをセット
        byte[] data = new byte[11];
        // Layout: code, year (2 bytes), month, day, hour, minute, second, millisecond (2 bytes),
        // weekday, 11 bytes in all.
        data[0] = RRC_01_TIME_INFO;
        data[1] = year[3];
        data[2] = year[2];
        data[3] = month;
        data[4] = day;
        data[5] = hour;
        data[6] = minute;
        data[7] = second;
        data[8] = millisecond1;
        data[9] = millisecond2;
        data[10] = week;
        return data;
    }

    /**
     * RRC_02_INSPECTION_RESULT
     */
    public static byte[] rrc02(int result) {
        byte[] data = new byte[2];
        data[0] = RRC_02_INSPECTION_RESULT;
        // Only the low 8 bits of result are sent.
        data[1] = (byte) result;
        return data;
    }

    /**
     * RRC_03_UTC_OFFSET
     * @return UTCとの時差(時・分)と夏時間の有無を返す
     */
    public static byte[] rrc03(int symbol) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        TimeZone tz = TimeZone.getDefault();
        // getOffset gives milliseconds and already includes any daylight-saving shift in force at
        // that instant.
        int offset = tz.getOffset(utc.getTimeInMillis());
        // Division truncates toward zero and the sign is reapplied, so -2:30 (-9,000,000 ms) gives
        // hour -2 and minute 30 below; +5:45 gives 5 and 45.
        int hour = Math.abs(offset / (1000 * 60 * 60))
                * (offset >= 0 ? 1 : -1);
        int minute = Math.abs((offset / (60 * 1000)) % 60);
        // dst is 1 only when the zone has daylight saving and the current time falls inside it.
        int dst = (tz.useDaylightTime() && tz.inDaylightTime(new Date())) ? 1 : 0;

        // データをセット
        byte[] data = new byte[5];
        data[0] = RRC_03_UTC_OFFSET;
        // symbol is passed through unchanged as one byte.
        data[1] = (byte) symbol;
        data[2] = (byte) hour;
        data[3] = (byte) minute;
        data[4] = (byte) dst;
        return data;
    }


}
