/*
 * Defines and migrates the app's SQLite schema through one shared SQLiteOpenHelper, and can seed
 * it with demo LLI data from asset files. getInstance builds the single helper from the first
 * Context it receives; SQLiteOpenHelper then calls onCreate for a new database file, or onUpgrade
 * when the stored version is below DB_VERSION. onCreate builds the full current layout directly,
 * while onUpgrade only rebuilds twitter_friends for version-1 databases. insertDemoData works on a
 * database handle passed in by the caller and reads assets through the stored Context, loading two
 * text files into lli_hour_infos and lli_draw_month, each in its own transaction.
 */
package jp.co.norvazo.cal.w770riiiver.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.norvazo.cal.w770riiiver.model.BondedDevice;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;

public class WatchAppDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, and
     * onUpgrade below has steps only for moving from version 1.
     */
    private static final int DB_VERSION = 2;
    private static final String DB_NAME = "watchapp.db";

    /**
     * Context kept from the first getInstance call; insertDemoData opens its asset files through
     * it.
     */
    private Context con;

    private static WatchAppDbHelper mInstance = null;

    /**
     * Synchronized so two threads making the first call cannot build two helpers. Once an instance
     * exists, the context argument is ignored and the originally captured one stays in use.
     */
    public static synchronized WatchAppDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WatchAppDbHelper(context);
        }
        return mInstance;
    }

    private WatchAppDbHelper(Context context) {
        // A null cursor factory selects the default cursors. SQLiteOpenHelper does not open the
        // file here, only when a database is first requested, and that is when onCreate or
        // onUpgrade runs.
        super(context, DB_NAME, null, DB_VERSION);
        this.con = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. It creates the version-2 layout in
        // one go, twId included, so fresh installs never pass through onUpgrade.
        db.execSQL(
                "CREATE TABLE BondedDevice(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "name TEXT, " +
                        "address TEXT NOT NULL" +
                        ")"
        );
        db.execSQL(
                "CREATE TABLE RelationalAddress(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "addressA TEXT NOT NULL, " +
                        "addressB TEXT NOT NULL, " +
                        "addressC TEXT NOT NULL, " +
                        "isPairedAddressA INTEGER NOT NULL, " +
                        "isPairedAddressB INTEGER NOT NULL, " +
                        "isPairedAddressC INTEGER NOT NULL" +
                        ")"
        );
        db.execSQL(
                "CREATE TABLE DailyLLI(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "dateTime TEXT NOT NULL, " +
                        "averageLLI0 INTEGER NOT NULL, " +
                        "averageLLI1 INTEGER NOT NULL, " +
                        "averageLLI2 INTEGER NOT NULL, " +
                        "averageLLI3 INTEGER NOT NULL, " +
                        "averageLLI4 INTEGER NOT NULL, " +
                        "averageLLI5 INTEGER NOT NULL, " +
                        "averageLLI6 INTEGER NOT NULL, " +
                        "averageLLI7 INTEGER NOT NULL, " +
                        "averageLLI8 INTEGER NOT NULL, " +
                        "averageLLI9 INTEGER NOT NULL, " +
                        "averageLLI10 INTEGER NOT NULL, " +
                        "averageLLI11 INTEGER NOT NULL, " +
                        "averageLLI12 INTEGER NOT NULL, " +
                        "averageLLI13 INTEGER NOT NULL, " +
                        "averageLLI14 INTEGER NOT NULL, " +
                        "averageLLI15 INTEGER NOT NULL, " +
                        "averageLLI16 INTEGER NOT NULL, " +
                        "averageLLI17 INTEGER NOT NULL, " +
                        "averageLLI18 INTEGER NOT NULL, " +
                        "averageLLI19 INTEGER NOT NULL, " +
                        "averageLLI20 INTEGER NOT NULL, " +
                        "averageLLI21 INTEGER NOT NULL, " +
                        "averageLLI22 INTEGER NOT NULL, " +
                        "averageLLI23 INTEGER NOT NULL" +
                        ")"
        );
        db.execSQL(
                "CREATE TABLE WeeklyLLI(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "dateTime TEXT NOT NULL, " +
                        "sundayLLI INTEGER NOT NULL, " +
                        "mondayLLI INTEGER NOT NULL, " +
                        "tuesdayLLI INTEGER NOT NULL, " +
                        "wednesdayLLI INTEGER NOT NULL, " +
                        "thursdayLLI INTEGER NOT NULL, " +
                        "fridayLLI INTEGER NOT NULL, " +
                        "saturdayLLI INTEGER NOT NULL, " +
                        "todayLLI INTEGER NOT NULL" +
                        ")"
        );
        db.execSQL(
                "CREATE TABLE SnsFriends(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "name TEXT, " +
                        "snsKind INTEGER NOT NULL, " +
                        "notifyFlag INTEGER NOT NULL" +
                        ")"
        );
        db.execSQL(
                "CREATE TABLE BatteryBd(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "dateTime TEXT NOT NULL, " +
                        "bdValue INTEGER NOT NULL" +
                        ")"
        );
        db.execSQL(
                "CREATE TABLE LLI(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "dateTime TEXT NOT NULL, " +
                        "LLIValue INTEGER NOT NULL" +
                        ")"
        );
        db.execSQL(
                "CREATE TABLE BatteryVoltage(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "dateTime TEXT NOT NULL, " +
                        "voltageValue INTEGER NOT NULL" +
                        ")"
        );

        // 1分単位のLLIデータ
        db.execSQL(
                "CREATE TABLE lli_minutes_infos(" +
                        "bdAddress TEXT NOT NULL, " +        // 接続先BDアドレス
                        "lliDate TEXT NOT NULL, " +          // LLI測定日時
                        "lliValue INTEGER NOT NULL, " +      // LLI値
                        "sendFlag INTEGER NOT NULL, " +      // データ送信の有無
                        "bdValue INTEGER NOT NULL, " +       // バッテリーBDの有無
                        "homeOffset INTEGER NOT NULL, " +    // UTC/JSTフラグ
                        "deviceDatetime TEXT NOT NULL, " +   // デバイスIPS値データ測定日時
                        "PRIMARY KEY(bdAddress, lliDate)" +
                        ")"
        );

        // 1時間単位のLLIデータ
        db.execSQL(
                "CREATE TABLE lli_hour_infos(" +
                        "bdAddress TEXT NOT NULL, " +        // 接続先BDアドレス
                        "lliDate TEXT NOT NULL, " +          // LLI測定日時
                        "lliValue INTEGER NOT NULL, " +      // LLI値
                        "sendFlag INTEGER NOT NULL, " +      // データ送信の有無
                        "homeOffset INTEGER NOT NULL, " +    // UTC/JSTフラグ
                        "deviceDatetime TEXT NOT NULL, " +   // デバイスIPS値データ測定日時
                        "PRIMARY KEY(bdAddress, lliDate)" +
                        ")"
        );

        // 1日単位のLLIデータ
        db.execSQL(
                "CREATE TABLE lli_day_infos(" +
                        "bdAddress TEXT NOT NULL, " +        // 接続先BDアドレス
                        "lliDate TEXT NOT NULL, " +          // LLI測定日時
                        "lliValue INTEGER NOT NULL, " +      // LLI値
                        "sendFlag INTEGER NOT NULL, " +      // データ送信の有無
                        "homeOffset INTEGER NOT NULL, " +    // UTC/JSTフラグ
                        "deviceDatetime TEXT NOT NULL, " +   // デバイスIPS値データ測定日時
                        "commitFlag INTEGER NOT NULL, " +    // 集計有無Flag
                        "PRIMARY KEY(bdAddress, lliDate)" +
                        ")"
        );

        // <LLI詳細表示用>ヶ月単位のLLIデータ
        db.execSQL(
                "CREATE TABLE lli_draw_month(" +
                        "bdAddress TEXT NOT NULL, " +        // 接続先BDアドレス
                        "lliDate TEXT NOT NULL, " +          // LLI測定日時
                        "lliValue INTEGER NOT NULL, " +      // LLI値(アベレージ)
                        "rowFlag INTEGER NOT NULL, " +       // 0: 日単位 1: 時間単位 2: 分単位
                        "PRIMARY KEY(bdAddress, lliDate, rowFlag)" +
                        ")"
        );

        // Each LLI table's primary key starts with bdAddress, so a query that filters or ranges on
        // lliDate alone cannot use that key; these four indexes serve date-only lookups.
        db.execSQL(
                "CREATE INDEX idxLliDateMinute ON lli_minutes_infos(lliDate)"
        );

        db.execSQL(
                "CREATE INDEX idxLliDateHour ON lli_hour_infos(lliDate)"
        );

        db.execSQL(
                "CREATE INDEX idxLliDateDay ON lli_day_infos(lliDate)"
        );

        db.execSQL(
                "CREATE INDEX idxLliDateDrawMonth ON lli_draw_month(lliDate)"
        );

        // The composite key lets one name appear with several twId values, while an exact repeat
        // of a name/twId pair is rejected.
        db.execSQL(
                "CREATE TABLE twitter_friends(" +
                        "name TEXT NOT NULL, " +        // ユーザ名
                        "twId TEXT NOT NULL, " +
                        "PRIMARY KEY(name, twId)" +
                        ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only a version-1 database is migrated; any other starting version passes through
        // unchanged. SQLite's ALTER TABLE cannot change a primary key, so the table is copied out,
        // dropped and recreated.
        if(oldVersion < newVersion && oldVersion == 1){
            // ver1のtwitter_friendsを一時テーブル経由でtwId列付きのテーブルに作り直す
            db.execSQL(
                "CREATE TABLE tmp_twitter_friends(" +
                        "name TEXT NOT NULL, " +        // ユーザ名
                        "twId TEXT NOT NULL, " +
                        "PRIMARY KEY(name, twId)" +
                        ")"
            );
            // Reads only the name column from the old table and gives every copied row the same
            // fixed text as twId, which satisfies the NOT NULL constraint.
            db.execSQL("INSERT INTO tmp_twitter_friends SELECT name, '' FROM twitter_friends");
            db.execSQL("DROP TABLE twitter_friends");

            db.execSQL(
                "CREATE TABLE twitter_friends(" +
                    "name TEXT NOT NULL, " +        // ユーザ名
                    "twId TEXT NOT NULL, " +
                    "PRIMARY KEY(name, twId)" +
                    ")"
            );
            // SELECT * depends on the temporary table listing its columns in the same order, name
            // then twId, as the recreated table.
            db.execSQL("INSERT INTO twitter_friends SELECT * FROM tmp_twitter_friends");
            db.execSQL("DROP TABLE tmp_twitter_friends");

        }
    }

    /**
     * Stores a fixed demo BondedDevice through SharedPrefs.storeConnectedBdAddress. It uses the
     * context passed in rather than the con field, and no database table is touched.
     */
    public void setDemoBdAddress(Context con){
        BondedDevice bd = new BondedDevice();
        bd.address = "00:00:00:00:00:00";
        bd.name = "test data";
        SharedPrefs.storeConnectedBdAddress(con, bd);
    }

    // assetsのテストデータを100行ずつまとめてINSERTする
    public void insertDemoData(SQLiteDatabase db){
        // Both paths are relative to the app's assets folder, which is reached through con.
        String hourTestFile = "test/test-hour.txt";
        String dayTestFile = "test/test-day.txt";
        try{
            InputStream in = null;
            BufferedReader reader = null;
            try{
                // The outer finally always calls endTransaction. If reading or any SQL statement
                // throws, the inner catch logs it and setTransactionSuccessful is skipped, so
                // endTransaction rolls back every row of the hour load.
                db.beginTransaction();
                in = con.getAssets().open(hourTestFile);
                // InputStreamReader without a charset argument decodes with the platform default
                // charset.
                reader = new BufferedReader(new InputStreamReader(in));
                String comma = "";
                // Each file line is appended as-is after VALUES, so every line must already be a
                // parenthesized tuple of six values in this column order. OR IGNORE silently skips
                // rows whose bdAddress and lliDate pair already exists, so reloading keeps the
                // first copy.
                StringBuilder builder = new StringBuilder()
                        .append("INSERT OR IGNORE INTO ")
                        .append("lli_hour_infos")
                        .append(" (")
                        .append("bdAddress")
                        .append(", ")
                        .append("lliDate")
                        .append(", ")
                        .append("lliValue")
                        .append(", ")
                        .append("sendFlag")
                        .append(", ")
                        .append("homeOffset")
                        .append(", ")
                        .append("deviceDatetime")
                        .append(")")
                        .append(" VALUES ");
                int count = 0;
                String line;
                // One statement holds at most 100 rows. For example, a 250-line file runs two
                // 100-row statements inside the loop and leaves count at 50 for the flush after
                // it.
                int chunkSize = 100;
                while((line = reader.readLine()) != null){
                    builder.append(comma).append(line);
                    count++;
                    comma = ", ";
                    if(count >= chunkSize){
                        Logger.d("test data test-hour.txt insert(" + String.valueOf(count) + ")");
                        db.execSQL(builder.toString());
                        // Resetting comma, count and the builder makes the next line start a new
                        // VALUES list instead of continuing the one just executed.
                        comma = "";
                        count = 0;
                        builder = new StringBuilder()
                                .append("INSERT OR IGNORE INTO ")
                                .append("lli_hour_infos")
                                .append(" (")
                                .append("bdAddress")
                                .append(", ")
                                .append("lliDate")
                                .append(", ")
                                .append("lliValue")
                                .append(", ")
                                .append("sendFlag")
                                .append(", ")
                                .append("homeOffset")
                                .append(", ")
                                .append("deviceDatetime")
                                .append(")")
                                .append(" VALUES ");
                    }
                }
                // Flushes the final partial chunk. Nothing runs here when the file is empty or its
                // line count is an exact multiple of 100.
                if(count > 0){
                    Logger.d("test data test-hour.txt insert(" + String.valueOf(count) + ")");
                    db.execSQL(builder.toString());
                }
                // Reached only after every chunk has run without error; this is what lets
                // endTransaction commit instead of roll back.
                db.setTransactionSuccessful();
            }catch(Exception e){
                Logger.printStackTrace(e);
            }finally{
                try{
                    // Both handles are closed in the finally, and a failure while closing is only
                    // logged, so endTransaction still runs.
                    if(in != null) in.close();
                    if(reader != null) reader.close();
                }catch(Exception e){
                    Logger.printStackTrace(e);
                }
            }
        }finally{
            db.endTransaction();
        }
        // The day file gets a separate transaction, so a failure here rolls back only the
        // lli_draw_month rows and keeps the hour rows already committed.
        try{
            InputStream in = null;
            BufferedReader reader = null;
            try{
                db.beginTransaction();
                in = con.getAssets().open(dayTestFile);
                reader = new BufferedReader(new InputStreamReader(in));
                String line;
                int chunkSize = 100;
                // Each pass of this outer loop builds one fresh statement and reads up to 100
                // lines into it. When a chunk fills, the inner loop executes it and breaks with
                // line still non-null, so the outer loop starts another pass.
                while(true){
                    int count = 0;
                    String comma = "";
                    // Here each file line must be a four-value tuple. The key includes rowFlag, so
                    // the same address and date can hold one row for each rowFlag value.
                    StringBuilder builder = new StringBuilder()
                            .append("INSERT OR IGNORE INTO ")
                            .append("lli_draw_month")
                            .append(" (")
                            .append("bdAddress")
                            .append(", ")
                            .append("lliDate")
                            .append(", ")
                            .append("lliValue")
                            .append(", ")
                            .append("rowFlag")
                            .append(")")
                            .append(" VALUES ");
                    while((line = reader.readLine()) != null){
                        builder.append(comma).append(line);
                        count++;
                        comma = ", ";
                        if(count >= chunkSize){
                            Logger.d("test data test-day.txt insert(" + String.valueOf(count) + ")");
                            db.execSQL(builder.toString());
                            break;
                        }
                    }
                    // line becomes null only once the file is used up. For example, 200 lines give
                    // two full passes; a third pass reads nothing, leaves count at 0, and only
                    // marks the transaction successful.
                    if(line == null){
                        if(count > 0){
                            Logger.d("test data test-day.txt insert(" + String.valueOf(count) + ")");
                            db.execSQL(builder.toString());
                        }
                        db.setTransactionSuccessful();
                        break;
                    }
                }
            }catch(Exception e){
                Logger.printStackTrace(e);
            }finally{
                try{
                    if(in != null) in.close();
                    if(reader != null) reader.close();
                }catch(Exception e){
                    Logger.printStackTrace(e);
                }
            }
        }finally{
            // This commits or rolls back the day transaction according to whether
            // setTransactionSuccessful was reached.
            db.endTransaction();
        }
    }

}
