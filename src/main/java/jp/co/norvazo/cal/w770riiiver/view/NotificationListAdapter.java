/*
 * Feeds a list view with one row per NotificationInfo. Each row shows the app name and an
 * indicator that is visible only while that entry's saved notification setting is on. The adapter
 * reads the list it was last given. Row 0 uses a different layout from the other rows.
 * NotificationInfo groups the per-app fields and reads its on/off state from SharedPrefs under its
 * own preference key.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;

public class NotificationListAdapter extends BaseAdapter {

    private Context con;
    private LayoutInflater inflater;

    /**
     * Starts as an empty list, so getCount returns 0 until setNotificationList is called.
     */
    ArrayList<NotificationInfo> notificationInfos;

    public NotificationListAdapter(Context context) {
        con      = context;
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        notificationInfos = new ArrayList<>();

    }
    /**
     * Stores the caller's list itself rather than a copy. This method sends no change notice, so a
     * list view shows the new rows only when it is notified separately.
     */
    public void setNotificationList(ArrayList<NotificationInfo> list) {
        notificationInfos = list;
    }

    @Override
    public int getCount() {
        return notificationInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses appIconId as the row id. The constructor never sets appIconId, so it stays 0 unless
        // a caller assigns the public field afterwards.
        return notificationInfos.get(position).appIconId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationInfo notificationInfo = (NotificationInfo) getItem(position);
        View lview;
        // The first row gets the link-loss layout and every other row the normal one. A new view
        // is inflated on every call instead of reusing convertView, so a recycled view of the
        // wrong layout never reaches a row.
        if(position == 0) {
            lview = inflater.inflate(R.layout.layout_notification_list_link_loss, parent, false);
        } else {
            lview = inflater.inflate(R.layout.layout_notification_list     , parent, false);
        }

        View iv_onoff = lview.findViewById(R.id.notification_setting_on);
        // INVISIBLE rather than GONE keeps the indicator's space in the row, so the title does not
        // shift when the setting is toggled.
        iv_onoff.setVisibility(notificationInfo.isNotificationOn(con) ? View.VISIBLE : View.INVISIBLE);

        String title = notificationInfo.appName;
        ((TextView) lview.findViewById(R.id.notification_list_title)).setText(title);

        return lview;
    }

    /**
     * アプリ通知用の情報をまとめたクラス
     */
    public static class NotificationInfo {

        public String appName;              //アプリ名称
        public String activityName;         //アプリの起動するアクティビティの名前
        public String notificationPrefKey;  //アプリの通知設定を保存するためのキー
        public int appIconId;               //アプリのアイコン画像ID
        public boolean enableFilter;        //設定できるか可否
        public String notificationContent;  //通知設定項目の内容説明

        /**
         * @param appName                 アプリ名称
         * @param enableFilter            設定可否
         * @param notificationContent     通知概要
         * @param activityName            アプリの起動するアクティビティの名前
         * @param notificationPrefKey     アプリの通知設定の保存キー
         */
        public NotificationInfo(
                String appName,
                boolean enableFilter,
                String notificationContent,
                String activityName,
                String notificationPrefKey)
        {
            // appIconId is not a constructor parameter and keeps its default of 0 here.
            this.appName = appName;
            this.enableFilter = enableFilter;
            this.notificationContent = notificationContent;
            this.activityName = activityName;
            this.notificationPrefKey = notificationPrefKey;
        }

        /**
         * 通知設定がONになっているか
         * @param context コンテキスト
         * @return 通知設定がONならtrue
         */
        public boolean isNotificationOn(Context context) {
            // Looks up the stored value under notificationPrefKey on every call, so each getView
            // shows the current saved state.
            return SharedPrefs.getNotificationSetting(context, notificationPrefKey);
        }
    }

    public static ArrayList<NotificationInfo> getNotificationInfoList(Context context) {
        ArrayList<NotificationInfo> notificationInfos = new ArrayList<>();
        context.getResources();

        return notificationInfos;
    }

}
