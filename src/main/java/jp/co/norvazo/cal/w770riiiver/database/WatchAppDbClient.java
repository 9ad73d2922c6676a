/*
 * Wraps WatchAppDbHelper's database with one method per read or write. Every call asks the helper
 * for the database afresh and closes its cursors through try-with-resources. LLI rows are keyed by
 * date strings compared as text, so every writer and reader must build the same form through
 * format, formatHour or formatDay. Multi-row LLI writes run in one transaction, so a failure
 * stores none of the rows.
 */
package jp.co.norvazo.cal.w770riiiver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.norvazo.cal.w770riiiver.model.BondedDevice;
import jp.co.norvazo.cal.w770riiiver.model.DailyLLI;
import jp.co.norvazo.cal.w770riiiver.model.LLIValue;
import jp.co.norvazo.cal.w770riiiver.model.RelationalAddress;
import jp.co.norvazo.cal.w770riiiver.model.WeeklyLLI;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;

/**
 * DBアクセス（WatchAppDbHelperのテーブルの読み書き）
 * LLI dates are "yyyy-MM-dd HH:mm:ss" in the phone's local time, the form LLIValueHour and
 * LLIValueDay print. Minute rows hold the raw LLI level; hour rows the sum of the minute points
 * of that hour (or the point of the watch's hourly average from C014); lli_draw_month day rows
 * (rowFlag 0) the daily value from C00B.
 */
public class WatchAppDbClient {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * rowFlag of the day rows that the month graph reads; writes and reads must use the same
     * value.
     */
    private static final int ROW_FLAG_DAY = 0;

    private final Context mContext;
    private final WatchAppDbHelper mHelper;

    public WatchAppDbClient(Context context) {
        mContext = context;
        mHelper = WatchAppDbHelper.getInstance(context);
    }

    /**
     * Prints the calendar's instant in the given zone, independent of the calendar's own zone.
     */
    private static String format(Calendar calendar, TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        sdf.setTimeZone(timeZone);
        return sdf.format(calendar.getTime());
    }

    /**
     * Reads the fields in the calendar's own zone and zeroes minutes and seconds; 2024-03-05 14:37
     * becomes "2024-03-05 14:00:00".
     */
    private static String formatHour(Calendar calendar) {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:00:00", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY));
    }

    private static String formatDay(Calendar calendar) {
        return String.format(Locale.US, "%04d-%02d-%02d 00:00:00", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Parses a date of the watch ("yyyy-MM-dd HH:mm:ss", local time); null when it can't be read.
     */
    private static Calendar parse(String dateTime) {
        // Both the parser and the result use the phone's default zone, so the fields read back as
        // written.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sdf.parse(dateTime));
            return calendar;
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return null;
        }
    }

    /**
     * MAX over no rows still returns one row holding NULL, and the isNull check turns that into
     * defaultValue.
     */
    private int queryInt(String sql, String[] args, int defaultValue) {
        try (Cursor cursor = mHelper.getReadableDatabase().rawQuery(sql, args)) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
        }
        return defaultValue;
    }

    // ---- BondedDevice

    public List<BondedDevice> getBondedDeviceList() {
        List<BondedDevice> list = new ArrayList<>();
        try (Cursor cursor = mHelper.getReadableDatabase().rawQuery("SELECT name, address FROM BondedDevice ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                BondedDevice device = new BondedDevice();
                device.name = cursor.getString(0);
                device.address = cursor.getString(1);
                list.add(device);
            }
        }
        return list;
    }

    public void insertBondedDevice(BondedDevice device) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Deleting first keeps one row per address, and a re-saved device moves to the end of the
        // _id order.
        db.delete("BondedDevice", "address = ?", new String[]{device.address});
        ContentValues values = new ContentValues();
        values.put("name", device.name);
        values.put("address", device.address);
        db.insert("BondedDevice", null, values);
    }

    public void deleteBondedDevice(String address) {
        mHelper.getWritableDatabase().delete("BondedDevice", "address = ?", new String[]{address});
    }

    // ---- RelationalAddress

    public List<RelationalAddress> getRelationalAddressList() {
        List<RelationalAddress> list = new ArrayList<>();
        try (Cursor cursor = mHelper.getReadableDatabase().rawQuery(
                "SELECT addressA, addressB, addressC, isPairedAddressA, isPairedAddressB, isPairedAddressC FROM RelationalAddress ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                RelationalAddress address = new RelationalAddress();
                address.addressA = cursor.getString(0);
                address.addressB = cursor.getString(1);
                address.addressC = cursor.getString(2);
                address.isPairedAddressA = cursor.getInt(3);
                address.isPairedAddressB = cursor.getInt(4);
                address.isPairedAddressC = cursor.getInt(5);
                list.add(address);
            }
        }
        return list;
    }

    /**
     * One row per watch (addressA): a newer report replaces the older one.
     */
    public void insertRelationalAddress(RelationalAddress address) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete("RelationalAddress", "addressA = ?", new String[]{address.addressA});
        ContentValues values = new ContentValues();
        values.put("addressA", address.addressA);
        values.put("addressB", address.addressB);
        values.put("addressC", address.addressC);
        values.put("isPairedAddressA", address.isPairedAddressA);
        values.put("isPairedAddressB", address.isPairedAddressB);
        values.put("isPairedAddressC", address.isPairedAddressC);
        db.insert("RelationalAddress", null, values);
    }

    public void deleteRelationalAddress(String address) {
        // Removes every row in which the address appears in any of the three slots.
        mHelper.getWritableDatabase().delete("RelationalAddress",
                "addressA = ? OR addressB = ? OR addressC = ?", new String[]{address, address, address});
    }

    // ---- LLI

    /**
     * One LLI level received at utcReceiveTime: a minute row, and its point added to the hour.
     */
    public void insertLLIValue(LLIValue lli, Calendar utcReceiveTime, int bdValue) {
        // The receive instant is truncated to the minute in local time, so 10:23:45.678 is stored
        // as "10:23:00" and counted in the "10:00:00" hour.
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(utcReceiveTime.getTimeInMillis());
        local.set(Calendar.SECOND, 0);
        local.set(Calendar.MILLISECOND, 0);
        String bdAddress = SharedPrefs.getConnectedBdAddress(mContext);
        // Zone offset in minutes at that instant, for example 540 for UTC+9 and 0 for UTC.
        int homeOffset = TimeZone.getDefault().getOffset(local.getTimeInMillis()) / 60000;

        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues minute = new ContentValues();
            minute.put("bdAddress", bdAddress);
            minute.put("lliDate", format(local, TimeZone.getDefault()));
            minute.put("lliValue", lli.LLIValue);
            minute.put("sendFlag", 0);
            minute.put("bdValue", bdValue);
            minute.put("homeOffset", homeOffset);
            // Unlike lliDate, this column keeps the receive time in UTC.
            minute.put("deviceDatetime", format(utcReceiveTime, TimeZone.getTimeZone("UTC")));
            // -1 means the minute row was not inserted, for example a repeat of an existing one.
            // In that case the hour total is left alone, so a resent minute is never counted
            // twice.
            if (db.insertWithOnConflict("lli_minutes_infos", null, minute, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                String hour = formatHour(local);
                // Seeds the hour at 0 if it is missing, then adds the minute's point; negative
                // points are counted as 0.
                db.execSQL("INSERT OR IGNORE INTO lli_hour_infos (bdAddress, lliDate, lliValue, sendFlag, homeOffset, deviceDatetime)"
                        + " VALUES (?, ?, 0, 0, ?, ?)", new Object[]{bdAddress, hour, homeOffset, hour});
                db.execSQL("UPDATE lli_hour_infos SET lliValue = lliValue + ? WHERE bdAddress = ? AND lliDate = ?",
                        new Object[]{Math.max(lli.getPointMinute(), 0), bdAddress, hour});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The watch's hourly averages of one day: kept as they are, and each hour's point is stored.
     */
    public void insertDailyLLI(DailyLLI dailyLLI) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dateTime", dailyLLI.dateTime);
        for (int hour = 0; hour < 24; hour++) {
            values.put("averageLLI" + hour, dailyLLI.getAverageLLIHour(hour));
        }
        // The raw row is stored even when the date cannot be parsed; only the hour rows depend on
        // parse.
        db.insert("DailyLLI", null, values);

        Calendar day = parse(dailyLLI.dateTime);
        if (day == null) {
            return;
        }
        String bdAddress = SharedPrefs.getConnectedBdAddress(mContext);
        LLIValue lli = new LLIValue();
        for (int hour = 0; hour < 24; hour++) {
            lli.LLIValue = dailyLLI.getAverageLLIHour(hour);
            // Hours whose point is negative are skipped and keep any existing row.
            if (lli.getPointHour() < 0) {
                continue;
            }
            day.set(Calendar.HOUR_OF_DAY, hour);
            String date = formatHour(day);
            // REPLACE overwrites the hour total that insertLLIValue built from minutes with the
            // watch's own point. Here deviceDatetime holds the local hour string.
            db.execSQL("INSERT OR REPLACE INTO lli_hour_infos (bdAddress, lliDate, lliValue, sendFlag, homeOffset, deviceDatetime)"
                    + " VALUES (?, ?, ?, 0, ?, ?)", new Object[]{bdAddress, date, lli.getPointHour(),
                    TimeZone.getDefault().getOffset(day.getTimeInMillis()) / 60000, date});
        }
    }

    public void insertWeeklyLLI(WeeklyLLI weeklyLLI) {
        ContentValues values = new ContentValues();
        values.put("dateTime", weeklyLLI.dateTime);
        values.put("sundayLLI", weeklyLLI.sundayLLI);
        values.put("mondayLLI", weeklyLLI.mondayLLI);
        values.put("tuesdayLLI", weeklyLLI.tuesdayLLI);
        values.put("wednesdayLLI", weeklyLLI.wednesdayLLI);
        values.put("thursdayLLI", weeklyLLI.thursdayLLI);
        values.put("fridayLLI", weeklyLLI.fridayLLI);
        values.put("saturdayLLI", weeklyLLI.saturdayLLI);
        values.put("todayLLI", weeklyLLI.todayLLI);
        mHelper.getWritableDatabase().insert("WeeklyLLI", null, values);
    }

    /**
     * Day rows for the month graph: dateTime is today (todayLLI); the weekday values belong to the
     * seven days before it.
     */
    public void insertWeeklyLLIDrawMonth(WeeklyLLI weeklyLLI) {
        Calendar day = parse(weeklyLLI.dateTime);
        if (day == null) {
            return;
        }
        String bdAddress = SharedPrefs.getConnectedBdAddress(mContext);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i <= 7; i++) {
                // Eight rows: i = 0 is the report day with todayLLI. Then it walks back one day at
                // a time using that day's weekday value. A Wednesday report writes Wednesday from
                // todayLLI, then Tuesday, Monday and so on back to the previous Wednesday, which
                // gets wednesdayLLI.
                int value = (i == 0) ? weeklyLLI.todayLLI : weeklyLLI.getAverageLLIWeek(day.get(Calendar.DAY_OF_WEEK));
                // REPLACE lets a later report overwrite the value of a day it covers again.
                db.execSQL("INSERT OR REPLACE INTO lli_draw_month (bdAddress, lliDate, lliValue, rowFlag) VALUES (?, ?, ?, ?)",
                        new Object[]{bdAddress, formatDay(day), value, ROW_FLAG_DAY});
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Point of the hour that holds calendar, -1 when there is no data.
     */
    public int getLLIPointHour(Calendar calendar) {
        // The query does not filter by bdAddress, so with several watches the highest value for
        // that hour wins.
        return queryInt("SELECT MAX(lliValue) FROM lli_hour_infos WHERE lliDate = ?", new String[]{formatHour(calendar)}, -1);
    }

    /**
     * Day value of the month graph; LLIValue is -1 when there is no data.
     */
    public LLIValue getLLIValueDrawMonth(Calendar day) {
        LLIValue lliValue = new LLIValue();
        lliValue.dateTime = formatDay(day);
        lliValue.LLIValue = queryInt("SELECT MAX(lliValue) FROM lli_draw_month WHERE lliDate = ? AND rowFlag = ?",
                new String[]{lliValue.dateTime, String.valueOf(ROW_FLAG_DAY)}, -1);
        return lliValue;
    }

    /**
     * Number of stored LLI rows of any kind.
     */
    public int getLLIDataCnt() {
        // Sums the row counts of the minute, hour and month tables in one query.
        return queryInt("SELECT (SELECT COUNT(*) FROM lli_minutes_infos) + (SELECT COUNT(*) FROM lli_hour_infos)"
                + " + (SELECT COUNT(*) FROM lli_draw_month)", null, 0);
    }

    // ---- SnsFriends

    /**
     * Names to notify for one service (1 Facebook, 2 Facebook Messenger, 3 Twitter).
     */
    public List<String> getSnsFriends(int snsKind) {
        List<String> list = new ArrayList<>();
        // Only rows for the given kind whose notifyFlag is not zero are returned, in insertion
        // order.
        try (Cursor cursor = mHelper.getReadableDatabase().rawQuery(
                "SELECT name FROM SnsFriends WHERE snsKind = ? AND notifyFlag != 0 ORDER BY _id", new String[]{String.valueOf(snsKind)})) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }
        return list;
    }
}
