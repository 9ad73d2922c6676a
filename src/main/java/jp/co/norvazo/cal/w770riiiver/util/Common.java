/*
 * Static helpers shared across the app: hex and byte conversions for binary data, byte-limited
 * string truncation, mapping of notification categories and weekday numbers, lookups for the
 * default mail app and installed calendar apps, network status checks, dp-to-pixel conversion, and
 * posting or cancelling error notifications. The methods are independent of each other except
 * notifyMsgSend1003 and notifyMsgClr1003, which share the static nmS1003 field so that a later
 * clear can cancel notification 1003 posted earlier. dec2hex and subStr catch their failures, log
 * them through Logger and return null or a partial string, while hex2bin lets parse errors
 * propagate.
 */
package jp.co.norvazo.cal.w770riiiver.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.app.NotificationCompat;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;

/**
 * Class for common functions.
 */
public class Common {

    public final static Integer DEVICE_NAME_BYTES = Integer.valueOf(32);

    /**
     * Converts binary data to hexadecimal string.
     *
     * @param bytes The binary data.
     * @return The converted string.
     */
    public static String bin2hex(byte[] bytes) {
        // A null array gives null, but an empty array gives just the "0x" prefix.
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder();
        sb.append("0x");
        for (byte b : bytes) {
            // byte to hex string.
            String str = Integer.toHexString(b & 0xff);
            // Single-digit values are zero-padded so every byte takes two characters; for example
            // {0x0A, (byte)0xFF} becomes "0x0aff".
            if (str.length() == 1) sb.append("0");
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * 16進文字列をバイト配列に変換します。
     */
    public static byte[] hex2bin(String hex) {
        // Null or empty input gives null, not an empty array.
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        // The "0x" prefix that bin2hex writes is stripped, so the two methods round-trip: "0x0aff"
        // gives {10, -1}.
        if (hex.startsWith("0x")) {
            hex = hex.substring(2);
        }
        // Integer division drops a trailing odd character, so "abc" yields a single byte from
        // "ab". A non-hex pair makes parseInt throw NumberFormatException to the caller.
        byte[] bytes = new byte[hex.length()/2];
        for (int i = 0; i < bytes.length; i++) {
            String str = hex.substring(i*2, (i+1)*2);
            int value = Integer.parseInt(str, 16);
            // The cast keeps the low 8 bits, so "ff" (255) is stored as -1.
            bytes[i] = (byte)value;
        }
        return bytes;
    }
    /*
     * 進数変換
     */
    public static String dec2hex(String dec) {
        // Non-numeric or null input makes parseLong throw NumberFormatException, which is logged
        // and turned into null.
        try {
            long longDec = Long.parseLong(dec);
            // Output is lowercase with no prefix: "255" gives "ff". A negative long is printed as
            // its 64-bit two's complement, so "-1" gives "ffffffffffffffff".
            return String.format(Locale.US,"%x", longDec);
        } catch (NumberFormatException e) {
            Logger.v("parseLongError");
        }
        return null;
    }
    /**
     * IntをByte[]に変換するメソッド
     */
    public static byte[] getBytesFromInt(int value) {

        // ByteBuffer writes big-endian, so 0x01020304 gives {1, 2, 3, 4}; pass the result through
        // reverseByteArray for little-endian order.
        return ByteBuffer.allocate(Integer.BYTES).putInt(value).array();
    }
    /**
     * Byte配列を反転するメソッド
     */
    public static byte[] reverseByteArray(byte[] original){
        // Builds a new array and leaves the input unchanged; a null array throws
        // NullPointerException.
        int length = original.length;
        byte[] reversedArray = new byte[length];

        for (int i = 0; i < length; i++) {
            reversedArray[i] = original[length - 1 - i];
        }

        return reversedArray;
    }

    /**
     * 通知のカテゴリに対するCategory IDを取得します。
     * @param category 通知のカテゴリ
     * @return カテゴリID
     */
    public static int convertCategoryId(String category) {
        // The keys match Android's Notification category strings; any other string maps to 255,
        // and a null category throws NullPointerException from the switch.
        switch(category) {
            case "call":
                return 0;
            case "msg":
                return 1;
            case "email":
                return 2;
            case "event":
                return 3;
            case "promo":
                return 4;
            case "alarm":
                return 5;
            case "progress":
                return 6;
            case "social":
                return 7;
            case "err":
                return 8;
            case "transport":
                return 9;
            case "sys":
                return 10;
            case "recommendation":
                return 11;
            case "status":
                return 12;
            default:
                return 255;
        }
    }

    /*
     * 通知エラー発生処理
     */
    static public void notifyTimeNotSend(Context context) {
        // エラー文言を取得する
        String ErrorDisp = context.getString(R.string.err_200008);

        //通知の作成
        NotificationCompat.Builder builderErr = new NotificationCompat.Builder(context, "MY_CHANNEL_ID")
                .setSmallIcon(R.mipmap.ic_notify)                                  //通知アイコン
                .setContentTitle(context.getString(R.string.w770_app_name))           //App名
                .setContentText(ErrorDisp)                                           //エラー文章
                .setWhen(System.currentTimeMillis());							//時刻

        //通知の種類：BigTextStyle
        NotificationCompat.BigTextStyle bigTextStyleErr =
                new NotificationCompat.BigTextStyle(builderErr)
                        .bigText(ErrorDisp);

        //通知領域の取得
        NotificationManager nmgrErr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //通知:notify
        nmgrErr.notify(1000, bigTextStyleErr.build());
    }

    /*
     *　byteサイズでの文字列カット
     */
    public static String subStr(String str, Integer byteMax, String encoding) {
        // Appends one char at a time and stops at the first char whose encoded bytes would push
        // the total past byteMax, so the result never exceeds byteMax bytes. For example, "aあb" in
        // UTF-8 with byteMax 3 gives "a", because 'a' takes 1 byte and 'あ' would bring the total
        // to 4.
        StringBuilder sb = new StringBuilder();
        int byteCount = 0;
        try {
            for (int i = 0; i < str.length(); i++) {
                String substringedStr = str.substring(i, i + 1);
                byte[] strBytes = substringedStr.getBytes(encoding);
                if (strBytes.length + byteCount > byteMax) {
                    break;
                }
                sb.append(substringedStr);
                byteCount += strBytes.length;
            }
        } catch(java.lang.Exception e) {
            Logger.printStackTrace(e);
        }
        return sb.toString();
    }

    static public String defaultMailAppCheck(Context context) {
        // A bare "mailto:" SENDTO intent lets the package manager pick the default handler for
        // email.
        Intent dummyIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> mailApps = null;
        String packName = "";

        ResolveInfo resolveInfo = packageManager.resolveActivity(dummyIntent,PackageManager.MATCH_DEFAULT_ONLY);
        if(resolveInfo != null){
            packName = resolveInfo.activityInfo.packageName;
            // Limiting the query to the resolved package checks that this package really exposes
            // an activity for the intent.
            dummyIntent.setPackage(packName);
            mailApps = packageManager.queryIntentActivities(dummyIntent, PackageManager.MATCH_DEFAULT_ONLY |PackageManager.GET_RESOLVED_FILTER);
        }

        // Gives "" when no activity resolved or when the resolved package yields no matching
        // activity; otherwise it gives that package's name.
        if(mailApps != null && mailApps.size() == 0){
            packName = "";
        }

        return packName;
    }

    static public boolean isCalenderPackage(Context context, String pkgName) {
        Logger.d("notification test : isCalenderPackage(" + pkgName + ")");
        //context情報からデバイスにインストールされているカレンダーアプリを取得する
        Intent dummyIntent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> packages = packageManager.queryIntentActivities(dummyIntent, 0);
        boolean isPackageHit = false;
        //インストールされているカレンダーアプリと通知があったアプリのパッケージ一致判定
        for(ResolveInfo resolveInfo : packages){
            Logger.d("notification test : calender apps[" + resolveInfo.activityInfo.packageName + "]");
            // Exact, case-sensitive package comparison; a null pkgName never matches, so the
            // method returns false.
            if(resolveInfo.activityInfo.packageName.equals(pkgName)) {
                //一致していたらカレンダーアプリと判定
                isPackageHit = true;
                break;
            }
        }

        return isPackageHit;
    }

    /*
     * ネットワーク接続があるかチェックする
     */
    public static boolean netWorkCheck(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives false; otherwise the result follows NetworkInfo.isConnected.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * ネットワークの接続確認
     * @param context
     */
    public static boolean netWorkConnected(Context context) {
        // A null context gives false instead of failing on getSystemService.
        if (context == null) {
            Logger.d("コンテキスト取得エラーが発生しました");
            return false;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Network nw = connectivityManager.getActiveNetwork();

        NetworkCapabilities nwCap = connectivityManager.getNetworkCapabilities(nw);
        // Any network with capabilities counts as connected; the transport checks below only
        // choose what to log, and a missing active network leaves nwCap null, which gives false.
        if(nwCap!=null) {
            if (nwCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                Logger.d("Wifiに接続しています");
            } else if (nwCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                Logger.d("モバイル通信に接続しています");
            } else {
                Logger.d("その他ネットワークに接続しています");
            }
            return true;
        }else{
            return false;
        }
    }

    /*
     * dpからpxに変換処理
     */
    static public int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * density + 0.5);
    }

    /**
     * W770 Riiiverの対象デバイスの確認
     * @param deviceName
     * @return
     */
    static public boolean W770DeviceCheck(String deviceName){
        // Case-sensitive substring test anywhere in the name; null or "w770" gives false.
        if ((null != deviceName) && deviceName.contains("W770")) {
            return true;
        }
        return false;
    }

    /**
     * Holds the manager that posted notification 1003 until it is cancelled, so that
     * notifyMsgClr1003 can remove it later; null means nothing is being tracked.
     */
    private static NotificationManager nmS1003 = null;

    /*
     * 通知エラー表示処理
     */
    static public void notifyMsgSend1003(Context context, String ErrorDisp) {
        // Any earlier 1003 notification is cancelled first, so at most one is shown.
        if(null != nmS1003) {
            nmS1003.cancel(1003);
            nmS1003 = null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The extra tells the launched activity that it was opened from this notification.
        intent.putExtra("intent_from_notifycenter_key", "intent_from_notifycenter_val");
        //通知の作成
        NotificationCompat.Builder builderErr = new NotificationCompat.Builder(context, "MY_CHANNEL_ID")
                .setSmallIcon(R.mipmap.ic_notify)									//通知アイコン
                .setContentTitle(context.getString(R.string.w770_app_name))			//App名
                .setContentText(ErrorDisp)											//エラー文章
                .setWhen(System.currentTimeMillis())								//時刻
                .setChannelId("MY_CHANNEL_ID")
                .setAutoCancel(true)							//通知したNotificationを自動でキャンセル
                .setDefaults(Notification.DEFAULT_SOUND)					//通知音は標準の音
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(PendingIntent.getActivity(context, 1, intent,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        //通知の種類：BigTextStyle
        NotificationCompat.BigTextStyle bigTextStyleErr =
                new NotificationCompat.BigTextStyle(builderErr)
                        .bigText(ErrorDisp);

        // 通知チャンネル登録
        nmS1003 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The application's channel is registered before notify so the notification has a channel
        // to post to.
        nmS1003.createNotificationChannel(WatchAppApplication.bgnotifyChannel);

        //通知:notify
        nmS1003.notify(1003, bigTextStyleErr.build());
    }

    public static void notifyContinuousMsg(final Context mContext, final String message) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        //通知チャンネル作成
        String id = "default";
        String name = "title";
        String description = "テスト";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        // Creates or updates a channel with id "default" at default importance; the manager null
        // check skips registration if the service is unavailable.
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    /*
     * 通知エラー削除処理
     */
    static public void  notifyMsgClr1003(){
        // Does nothing unless notifyMsgSend1003 has posted a notification that is still tracked.
        if(null != nmS1003) {
            nmS1003.cancel(1003);
            nmS1003 = null;
        }
    }


    static public int convertDayOfWeekNum(int before) {
        // Maps 1 to 7 and 2..7 to 1..6, moving the day numbered 1 from the first position to the
        // last; for example, 2 gives 1. Any other input stays at 8.
        int after = 8;
        switch (before) {
            case 1:
                after = 7;
                break;
            case 2:
                after = 1;
                break;
            case 3:
                after = 2;
                break;
            case 4:
                after = 3;
                break;
            case 5:
                after = 4;
                break;
            case 6:
                after = 5;
                break;
            case 7:
                after = 6;
                break;
        }
        return after;
    }
}
