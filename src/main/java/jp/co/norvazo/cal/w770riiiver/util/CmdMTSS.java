package jp.co.norvazo.cal.w770riiiver.util;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.norvazo.cal.w770riiiver.model.AlarmInfo;
import jp.co.norvazo.cal.w770riiiver.model.BatteryBd;
import jp.co.norvazo.cal.w770riiiver.model.ContinuousUseTime;
import jp.co.norvazo.cal.w770riiiver.model.DailyLLI;
import jp.co.norvazo.cal.w770riiiver.model.LLIValue;
import jp.co.norvazo.cal.w770riiiver.model.OffsetInfo;
import jp.co.norvazo.cal.w770riiiver.model.RelationalAddress;
import jp.co.norvazo.cal.w770riiiver.model.WatchMode;
import jp.co.norvazo.cal.w770riiiver.model.WeeklyLLI;

/**
 * MTSS (Make Them Smile Service) commands. Byte 0 is always the command id: the builders (cpcNN)
 * write the Control Point, the parsers (rcNN) read the indications on the Responder.
 * Every payload beyond byte 0 is laid out here; where a layout is inferred from the callers the
 * method says so.
 */
public class CmdMTSS {
    // Control Point Characteristic (phone → watch)
    public static final byte CPC_00_DISCONNECT = 0x00;
    public static final byte CPC_02_TIME = 0x02;
    public static final byte CPC_07_BATTERY_REQUEST = 0x07;
    public static final byte CPC_08_CONTINUOUS_USE_TIME = 0x08;
    public static final byte CPC_09_SMART_PHONE_SEARCH_REPLY = 0x09;
    public static final byte CPC_0A_HAND_CONTROL = 0x0A;
    public static final byte CPC_0C_TIME_ZONE = 0x0C;
    public static final byte CPC_0D_HOME_OFFSET_REQUEST = 0x0D;
    public static final byte CPC_0E_ALARM_REQUEST = 0x0E;
    public static final byte CPC_0F_ALARM_SET = 0x0F;
    public static final byte CPC_10_LLI_REQUEST = 0x10;
    public static final byte CPC_11_STATE_REQUEST = 0x11;
    public static final byte CPC_12_NAME_REQUEST = 0x12;
    public static final byte CPC_13_OTA_START = 0x13;
    public static final byte CPC_14_INSPECTION_RESULT = 0x14;
    public static final byte CPC_15_PHONE_NAME = 0x15;
    public static final byte CPC_20_ACTION = 0x20;
    public static final byte CPC_21_FILTER = 0x21;
    public static final byte CPC_26_KEEP_ALIVE = 0x26;
    public static final byte CPC_FF_TIME_NOT_SENT = (byte) 0xFF;

    // Responder Characteristic (watch → phone)
    public static final byte RC_00_SEQUENCE_START = 0x00;
    public static final byte RC_02_ERROR = 0x02;
    public static final byte RC_03_OPEN_NEEDLE = 0x03;
    public static final byte RC_06_BATTERY = 0x06;
    public static final byte RC_07_LLI = 0x07;
    public static final byte RC_0A_WATCH_MODE = 0x0A;
    public static final byte RC_0B_WEEKLY_LLI = 0x0B;
    public static final byte RC_0C_BUTTON = 0x0C;
    public static final byte RC_0D_NEEDLE_MOVED = 0x0D;
    public static final byte RC_0E_RELATIONAL_ADDRESS = 0x0E;
    public static final byte RC_0F_HOME_OFFSET = 0x0F;
    public static final byte RC_10_ALARM = 0x10;
    public static final byte RC_11_NAME_A = 0x11;
    public static final byte RC_12_NAME_B = 0x12;
    public static final byte RC_13_NAME_C = 0x13;
    public static final byte RC_14_DAILY_LLI = 0x14;
    public static final byte RC_15_OTA_START = 0x15;
    public static final byte RC_16_SEQUENCE_COMPLETE = 0x16;
    public static final byte RC_17_INTERVAL_CHANGED = 0x17;
    public static final byte RC_1D_KEEP_ALIVE = 0x1D;
    public static final byte RC_D2_FILTER = (byte) 0xD2;

    /** Bytes of a name carried by one cpc15 / C011-C013 packet. */
    public static final int NAME_PIECE_BYTES = 18;

    /** dateTime of the parsed daily and weekly LLI: the local receive time. */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public CmdMTSS() {}

    private static byte[] cmd(byte id, int... params) {
        byte[] data = new byte[1 + params.length];
        data[0] = id;
        for (int i = 0; i < params.length; i++) {
            // Only the low 8 bits of each parameter are sent.
            data[i + 1] = (byte) params[i];
        }
        return data;
    }

    /** CPC_00: disconnect request. */
    public static byte[] cpc00() {
        return cmd(CPC_00_DISCONNECT);
    }

    /**
     * CPC_02: current time in UTC, laid out like CmdCMSS.rrc01 (year and milliseconds low byte
     * first, weekday Monday 1 to Sunday 7), then the time-synchronization setting (1 on, 0 off).
     * The watch shows it with the offset of cpc0C.
     */
    public static byte[] cpc02(boolean timeSync) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int year = cal.get(Calendar.YEAR);
        int millisecond = cal.get(Calendar.MILLISECOND);
        return cmd(CPC_02_TIME,
                year, year >> 8,
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND),
                millisecond, millisecond >> 8,
                Common.convertDayOfWeekNum(cal.get(Calendar.DAY_OF_WEEK)),
                timeSync ? 1 : 0);
    }

    /** CPC_07: battery request, answered by C006. */
    public static byte[] cpc07() {
        return cmd(CPC_07_BATTERY_REQUEST);
    }

    /**
     * CPC_08: continuous-use time and link-loss alert. Six bytes, as SharedPrefs.getContinuousUseTime
     * reads the stored copy back: minutes low byte first in bytes 1-2, then the link-loss motor and
     * buzzer patterns (NotificationCallInfo values, 255 = off) and a reserved 0 (the stored record
     * carries no start or end time).
     */
    public static byte[] cpc08(ContinuousUseTime continuousUseTime) {
        int minutes = continuousUseTime.continuousUseTimeMinutes;
        return cmd(CPC_08_CONTINUOUS_USE_TIME,
                minutes, minutes >> 8,
                continuousUseTime.motorPattern,
                continuousUseTime.buzzerPattern,
                0);
    }

    /** CPC_09: reply to the smartphone search (C00C): 1 = ended or timed out, 2 = search disabled. */
    public static byte[] cpc09(int result) {
        return cmd(CPC_09_SMART_PHONE_SEARCH_REPLY, result);
    }

    /**
     * CPC_0A: hand control. The six values go out in order, one byte each; callers pass the hand
     * position first and the action second (0 = move, 3 = end and return).
     */
    public static byte[] cpc0A(int p1, int p2, int p3, int p4, int p5, int p6) {
        return cmd(CPC_0A_HAND_CONTROL, p1, p2, p3, p4, p5, p6);
    }

    /**
     * CPC_0C: time-zone offset for time id (0 = home): the UTC offset at this instant (daylight
     * saving included) as hour and minute, then 1 if the zone is in daylight time. The hour is
     * sign and magnitude, as the watch reports it back in C00F (-3 h is 0x83).
     */
    public static byte[] cpc0C(int timeId, TimeZone timeZone) {
        long now = System.currentTimeMillis();
        int offset = timeZone.getOffset(now);
        int hour = Math.abs(offset / (60 * 60 * 1000));
        int minute = Math.abs(offset / (60 * 1000) % 60);
        if (offset < 0) {
            hour |= 0x80;
        }
        int dst = (timeZone.useDaylightTime() && timeZone.inDaylightTime(new Date(now))) ? 1 : 0;
        return cmd(CPC_0C_TIME_ZONE, timeId, hour, minute, dst);
    }

    /** CPC_0D: home-offset request for time id, answered by C00F. */
    public static byte[] cpc0D(int timeId) {
        return cmd(CPC_0D_HOME_OFFSET_REQUEST, timeId);
    }

    /** CPC_0E: alarm request for alarm id, answered by C010. */
    public static byte[] cpc0E(int alarmId) {
        return cmd(CPC_0E_ALARM_REQUEST, alarmId);
    }

    /**
     * CPC_0F: set an alarm. Same layout as C010: alarm id, on/off, AM/PM (0 AM, 1 PM), 12-hour
     * hour, minute, day bits (bit 0 Sunday to bit 6 Saturday).
     */
    public static byte[] cpc0F(AlarmInfo alarmInfo) {
        return cmd(CPC_0F_ALARM_SET, alarmInfo.alarmId, alarmInfo.masterOnOff, alarmInfo.ampm,
                alarmInfo.hour, alarmInfo.minute, dayBits(alarmInfo));
    }

    /** CPC_10: LLI request, answered by C007 and C006. */
    public static byte[] cpc10() {
        return cmd(CPC_10_LLI_REQUEST);
    }

    /** CPC_11: watch-state request after every C000, answered by C00A (mode and crown). */
    public static byte[] cpc11() {
        return cmd(CPC_11_STATE_REQUEST);
    }

    /** CPC_12: name request for pairing slot 0 to 2, answered by C011 to C013. */
    public static byte[] cpc12(int slot) {
        return cmd(CPC_12_NAME_REQUEST, slot);
    }

    /** CPC_13: enter firmware update; the watch restarts in its update firmware. */
    public static byte[] cpc13() {
        return cmd(CPC_13_OTA_START);
    }

    /** CPC_14: exterior-inspection result (0 OK, 1 LLI NG, 2 time NG). */
    public static byte[] cpc14(int result) {
        return cmd(CPC_14_INSPECTION_RESULT, result);
    }

    /**
     * CPC_15: the phone's name for the connected pairing slot, framed like C011 to C013: the
     * UTF-8 bytes reversed, in pieces [0x15, bytes left including this piece, up to 18 bytes]. The
     * piece whose count fits in what it carries ends the name.
     */
    public static List<byte[]> cpc15(String name) {
        byte[] bytes = Common.reverseByteArray(name.getBytes(StandardCharsets.UTF_8));
        List<byte[]> pieces = new ArrayList<>();
        int p = 0;
        do {
            int length = Math.min(NAME_PIECE_BYTES, bytes.length - p);
            byte[] data = new byte[2 + length];
            data[0] = CPC_15_PHONE_NAME;
            data[1] = (byte) (bytes.length - p);
            System.arraycopy(bytes, p, data, 2, length);
            pieces.add(data);
            p += length;
        } while (p < bytes.length);
        return pieces;
    }

    /**
     * CPC_201: applet action, command 0x20 with sub-command 1: the target (4 bytes, low byte
     * first; 0xFFFFFFFF = all), the mode, then hand position (0xFF = hands stay), vibration and
     * buzzer patterns (0xFF = none).
     */
    public static byte[] cpc201(long target, int mode, int hand, int vibe, int buzzer) {
        return cmd(CPC_20_ACTION, 0x01,
                (int) target, (int) (target >> 8), (int) (target >> 16), (int) (target >> 24),
                mode, hand, vibe, buzzer);
    }

    /** True for a cpc201 that moves the hands (hand position other than 0xFF). */
    public static boolean isCpc201ObdanexHandAction(byte[] data) {
        return data != null && data.length >= 10
                && data[0] == CPC_20_ACTION && data[1] == 0x01
                && (data[7] & 0xFF) != 0xFF;
    }

    /** CPC_210: reply to a C0D2 that asks for no name filtering, command 0x21 with sub-command 0. */
    public static byte[] cpc210() {
        return cmd(CPC_21_FILTER, 0x00);
    }

    /** CPC_26: keep-alive reply to C01D. */
    public static byte[] cpc26() {
        return cmd(CPC_26_KEEP_ALIVE);
    }

    /** CPC_FF: the time is not sent (crown pulled out to the time-setting position). */
    public static byte[] cpcFF(byte reason) {
        return cmd(CPC_FF_TIME_NOT_SENT, reason);
    }

    /** RC_03: open-needle position in byte 1. */
    public static int rc03(byte[] data) {
        return data[1] & 0xFF;
    }

    /** RC_06: battery level in byte 1, as the C006 callers read it. */
    public static BatteryBd rc06(byte[] data) {
        BatteryBd batteryBd = new BatteryBd();
        batteryBd.bdValue = data[1] & 0xFF;
        batteryBd.dateTime = now();
        return batteryBd;
    }

    /** RC_07: LLI level (0 to 15) in byte 1. */
    public static LLIValue rc07(byte[] data) {
        LLIValue lliValue = new LLIValue();
        lliValue.LLIValue = data[1] & 0xFF;
        lliValue.dateTime = now();
        return lliValue;
    }

    /** RC_0A: watch mode in byte 1, crown status (0 in, 1 and 2 pulled) in byte 2. */
    public static WatchMode rc0A(byte[] data) {
        WatchMode watchMode = new WatchMode();
        watchMode.watchMode = data[1] & 0xFF;
        watchMode.crownStatus = data[2] & 0xFF;
        return watchMode;
    }

    /** RC_0B: weekly LLI, today then Monday to Sunday, one byte each; null when short. */
    public static WeeklyLLI rc0B(byte[] data) {
        if (data.length < 9) {
            return null;
        }
        WeeklyLLI weeklyLLI = new WeeklyLLI();
        weeklyLLI.dateTime = now();
        weeklyLLI.todayLLI = data[1] & 0xFF;
        weeklyLLI.mondayLLI = data[2] & 0xFF;
        weeklyLLI.tuesdayLLI = data[3] & 0xFF;
        weeklyLLI.wednesdayLLI = data[4] & 0xFF;
        weeklyLLI.thursdayLLI = data[5] & 0xFF;
        weeklyLLI.fridayLLI = data[6] & 0xFF;
        weeklyLLI.saturdayLLI = data[7] & 0xFF;
        weeklyLLI.sundayLLI = data[8] & 0xFF;
        return weeklyLLI;
    }

    /**
     * RC_0E: relational address. Byte 1: this phone's pairing position (1 to 3) in the low
     * nibble, the paired flags of slots A to C in bits 4 to 6; then addresses A, B and C, six
     * bytes each, first byte first (20 bytes, one packet). Address A is the watch's own.
     */
    public static RelationalAddress rc0E(byte[] data) {
        RelationalAddress relationalAddress = new RelationalAddress();
        relationalAddress.pairingPosition = data[1] & 0x0F;
        relationalAddress.isPairedAddressA = (data[1] >> 4) & 1;
        relationalAddress.isPairedAddressB = (data[1] >> 5) & 1;
        relationalAddress.isPairedAddressC = (data[1] >> 6) & 1;
        relationalAddress.addressA = address(data, 2);
        relationalAddress.addressB = address(data, 8);
        relationalAddress.addressC = address(data, 14);
        return relationalAddress;
    }

    /**
     * RC_0F: home offset, the layout of cpc0C: time id, hour, minute, dst. The hour byte is
     * returned signed; the caller turns its sign-and-magnitude form into hours.
     */
    public static OffsetInfo rc0F(byte[] data) {
        OffsetInfo offsetInfo = new OffsetInfo();
        offsetInfo.timeId = data[1] & 0xFF;
        offsetInfo.offsetHour = data[2];
        offsetInfo.offsetMinute = data[3] & 0xFF;
        offsetInfo.dst = data[4] & 0xFF;
        return offsetInfo;
    }

    /** RC_10: alarm setting, the layout of cpc0F. */
    public static AlarmInfo rc10(byte[] data) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.alarmId = data[1] & 0xFF;
        alarmInfo.masterOnOff = data[2] & 0xFF;
        alarmInfo.ampm = data[3] & 0xFF;
        alarmInfo.hour = data[4] & 0xFF;
        alarmInfo.minute = data[5] & 0xFF;
        int days = data[6] & 0xFF;
        alarmInfo.enableSunday = (days & 0x01) != 0;
        alarmInfo.enableMonday = (days & 0x02) != 0;
        alarmInfo.enableTuesday = (days & 0x04) != 0;
        alarmInfo.enableWednesday = (days & 0x08) != 0;
        alarmInfo.enableThursday = (days & 0x10) != 0;
        alarmInfo.enableFriday = (days & 0x20) != 0;
        alarmInfo.enableSaturday = (days & 0x40) != 0;
        return alarmInfo;
    }

    /**
     * RC_14: the day's hourly LLI averages, two hours a byte (even hour in the low nibble) so
     * that 24 levels of 0 to 15 fit one packet; null when short.
     */
    public static DailyLLI rc14(byte[] data) {
        if (data.length < 13) {
            return null;
        }
        DailyLLI dailyLLI = new DailyLLI();
        dailyLLI.dateTime = now();
        for (int hour = 0; hour < 24; hour++) {
            int b = data[1 + hour / 2] & 0xFF;
            dailyLLI.setAverageLLIHour(hour, (hour % 2 == 0) ? (b & 0x0F) : (b >> 4));
        }
        return dailyLLI;
    }

    private static int dayBits(AlarmInfo alarmInfo) {
        return (alarmInfo.enableSunday ? 0x01 : 0)
                | (alarmInfo.enableMonday ? 0x02 : 0)
                | (alarmInfo.enableTuesday ? 0x04 : 0)
                | (alarmInfo.enableWednesday ? 0x08 : 0)
                | (alarmInfo.enableThursday ? 0x10 : 0)
                | (alarmInfo.enableFriday ? 0x20 : 0)
                | (alarmInfo.enableSaturday ? 0x40 : 0);
    }

    private static String address(byte[] data, int offset) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format(Locale.US, "%02X", data[offset + i] & 0xFF));
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }
}
