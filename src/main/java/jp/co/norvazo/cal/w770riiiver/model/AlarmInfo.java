/*
 * Models one alarm: its time, a master on/off value and seven per-day enable flags. getJson and
 * instanceFromJson convert between the object and a JSONObject whose keys are the declared field
 * names, found by reflection, so renaming or adding a field changes the JSON format.
 * getEnableString renders the enabled days through string resources, and isSameSetting compares
 * two alarms partly by that rendered text, so both need a Context.
 */
package jp.co.norvazo.cal.w770riiiver.model;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.norvazo.cal.w770riiiver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmInfo {
    public int alarmId;

    public int ampm;
    public int hour;
    public int minute;
    public int masterOnOff;

    public boolean enableSunday;
    public boolean enableMonday;
    public boolean enableTuesday;
    public boolean enableWednesday;
    public boolean enableThursday;
    public boolean enableFriday;
    public boolean enableSaturday;

    public JSONObject getJson() {
        JSONObject obj = new JSONObject();

        // getDeclaredFields returns every field declared here, so each public int and boolean
        // becomes a key; a field that fails to read or put is logged and left out.
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            try {
                obj.put(field.getName(), field.get(this));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return obj;
    }

    public static AlarmInfo instanceFromJson(JSONObject obj) {
        AlarmInfo instance = new AlarmInfo();

        Iterator<String> iter = obj.keys();
        while (iter.hasNext()) {
            try {

                String key = iter.next();
                // A key with no matching declared field throws NoSuchFieldException, which is
                // caught, so unknown keys are skipped and the fields they would set keep their
                // defaults of 0 or false.
                Field f = instance.getClass().getDeclaredField(key);
                Class<?> typeClass = f.getType();

                // Only int and boolean fields are set, each value cast to the wrapper type that
                // matches the field.
                if (typeClass == int.class) {
                    f.setInt(instance, (Integer) obj.get(key));
                } else if (typeClass == boolean.class) {
                    f.setBoolean(instance, (Boolean) obj.get(key));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * get the text describing the enabled days of this alarm
     *
     * @param context
     * @return
     */
    public String getEnableString(Context context) {

        // make enable settings list
        StringBuilder listBuilder = new StringBuilder();

        // fill details
        List<String> settingsList = new ArrayList<>();
        // Days are gathered Monday first and Sunday last, which fixes the order of the listed
        // output.
        if (enableMonday == true) {
            settingsList.add(context.getResources().getString(R.string.alarm_monday));
        }
        if (enableTuesday == true) {
            settingsList.add(context.getResources().getString(R.string.alarm_tuesday));
        }
        if (enableWednesday == true) {
            settingsList.add(context.getResources().getString(R.string.alarm_wednesday));
        }
        if (enableThursday == true) {
            settingsList.add(context.getResources().getString(R.string.alarm_thursday));
        }
        if (enableFriday == true) {
            settingsList.add(context.getResources().getString(R.string.alarm_friday));
        }
        if (enableSaturday == true) {
            settingsList.add(context.getResources().getString(R.string.alarm_saturday));
        }
        if (enableSunday == true) {
            settingsList.add(context.getResources().getString(R.string.alarm_sunday));
        }

        // append strings
        // total 7 days
        if (settingsList.size() == 7) {
            listBuilder.append(context.getResources().getString(R.string.alarm_everyday));
        }
        // all from Monday to Friday
        else if (settingsList.size() == 5
                && (enableSaturday == false && enableSunday == false)) {
            // Five entries with Saturday and Sunday both off can only be Monday to Friday; five
            // entries that include a weekend day fall through to the plain list.
            listBuilder.append(context.getResources().getString(R.string.alarm_weekday));
        }
        //  all Sat and Sun
        else if (settingsList.size() == 2
                && (enableSaturday == true && enableSunday == true)) {
            listBuilder.append(context.getResources().getString(R.string.alarm_weekend));
        } else {
            // other patterns: comma separated, line break before the fifth day
            int idx = 0;
            String sep = "";
            for (String s : settingsList) {
                listBuilder.append(sep);
                // The separator is written before the break, so Mon, Tue, Wed, Thu and Sat give
                // "Mon,Tue,Wed,Thu," then a new line then "Sat"; with no days enabled the result
                // is an empty string.
                if (idx == 4) {
                    listBuilder.append("\n");
                }
                listBuilder.append(s);
                ++idx;
                sep = ",";
            }
        }
        return listBuilder.toString();
    }

    /**
     * Is it the same settings with info?
     *
     * @param info compared alarm
     * @return true if it the same setting otherwise false
     */
    public boolean isSameSetting(AlarmInfo info, Context context) {

        if (masterOnOff != info.masterOnOff) {
            return false;
        }

        // When both alarms have masterOnOff 0, the days and the time are not compared at all.
        if (masterOnOff == 0) {
            return true;
        }

        // Days are compared by their rendered text, which matches when both alarms have the same
        // enabled days.
        if (!getEnableString(context).equals(info.getEnableString(context))) {
            return false;
        }

        if (ampm != info.ampm) {
            return false;
        }
        if (hour != info.hour) {
            return false;
        }
        if (minute != info.minute) {
            return false;
        }
        return true;
    }
}
