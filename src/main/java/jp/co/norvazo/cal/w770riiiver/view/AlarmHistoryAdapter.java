/*
 * List adapter that shows alarm history rows, with at least six rows. setAlarmHistory stores the
 * caller's list and pads it with blank AlarmInfo entries; getView then builds each row from the
 * entry at that position, showing day text plus hour and minute number images for entries that are
 * switched on, and hiding the time area for the rest. isEnabled makes only entries whose
 * masterOnOff is 1 selectable, and odd rows get a white background.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.model.AlarmInfo;

public class AlarmHistoryAdapter extends BaseAdapter {
    ArrayList<AlarmInfo> alarmHistory;
    private LayoutInflater inflater;
    private Context con;

    public AlarmHistoryAdapter(Context con) {
        this.con = con;
        this.inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alarmHistory = new ArrayList<AlarmInfo>();
    }

    public void setAlarmHistory(ArrayList<AlarmInfo> alarmHistory) {
        // The caller's list is kept and padded in place, so the caller sees the added blank
        // entries too.
        this.alarmHistory = alarmHistory;
        while (this.alarmHistory.size() < 6) {
            this.alarmHistory.add(new AlarmInfo());
        }
    }

    @Override
    public int getCount() {
        return alarmHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return alarmHistory.get(position).alarmId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmInfo alarm = (AlarmInfo)getItem(position);
        // A new row is inflated on every call and convertView is not reused.
        View view = inflater.inflate(R.layout.layout_alarm_history, parent,false);
        if (alarm.masterOnOff != 0) {
            String enableString = alarm.getEnableString(con);
            TextView tv = view.findViewById(R.id.alarm_history_week);
            // Newlines in the day text are removed so it fits on one line.
            tv.setText(enableString.replace("\n", ""));
            // hour
            int hourOffset = alarm.ampm * 12;
            // The % binds before the +, so hour 3 with ampm 1 gives 3 + (12 % 24) = 15, and image
            // "num_15" is used.
            int hour24 = alarm.hour + hourOffset % 24;
            String hourImageName = "num_" + String.format(Locale.US, "%02d", hour24);
            // The image is found by name in mipmap; getIdentifier returns 0 when no image with
            // that name exists.
            int hourImageRes = con.getResources().getIdentifier(hourImageName, "mipmap", con.getPackageName());
            ImageView iv = view.findViewById(R.id.alarm_history_hour);
            iv.setImageResource(hourImageRes);

            // minute
            int minute = alarm.minute % 60;
            String minuteImageName = "num_" + String.format(Locale.US, "%02d", minute);
            int minuteImageRes = con.getResources().getIdentifier(minuteImageName, "mipmap", con.getPackageName());
            iv = view.findViewById(R.id.alarm_history_minute);
            iv.setImageResource(minuteImageRes);
        } else {
            View cl = view.findViewById(R.id.alarm_history_time_contain);
            // INVISIBLE rather than GONE keeps the row height the same as rows that show a time.
            cl.setVisibility(View.INVISIBLE);
        }
        if (position % 2 == 1) {
            // 奇数行
            view.setBackgroundColor(ContextCompat.getColor(con, R.color.white));
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        AlarmInfo alarmInfo = (AlarmInfo)getItem(position);
        // Only exactly 1 enables the row, while getView shows the time for any nonzero value.
        if (alarmInfo.masterOnOff == 1) {
            return true;
        } else {
            return false;
        }
    }
}
