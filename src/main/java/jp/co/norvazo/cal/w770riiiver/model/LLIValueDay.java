package jp.co.norvazo.cal.w770riiiver.model;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

import jp.co.norvazo.cal.w770riiiver.database.WatchAppDbClient;
import jp.co.norvazo.cal.w770riiiver.util.Logger;

/**
 * LLI Value of a day
 */
public class LLIValueDay {

    /** LLI UI Value = LLI Point * 7 */
    public int LLIValue = -1;

    /** start date time yyyy-MM-dd 00:00:00 */
    public String dateTime;

    /** LLI Point of the day */
    public int LLIPoint = -1;

    /**
     * get LLIValueDay by date
     * @param context
     * @param clickDate
     * @return
     */
    public static LLIValueDay getLLIValueDay(Context context, Calendar clickDate) {
        LLIValueDay llIValueDay = new LLIValueDay();

        // Calendar.MONTH is zero-based, hence +1, so January (0) prints as 01. The time is always
        // midnight.
        llIValueDay.dateTime = String.format(Locale.US, "%04d-%02d-%02d 00:00:00",
                clickDate.get(Calendar.YEAR),
                clickDate.get(Calendar.MONTH) + 1,
                clickDate.get(Calendar.DAY_OF_MONTH));

        // DBからその日のデータを取得
        WatchAppDbClient wClient = new WatchAppDbClient(context);
        LLIValue llIValue = wClient.getLLIValueDrawMonth(clickDate);
        llIValueDay.LLIPoint = llIValue.LLIValue;

        if (llIValueDay.LLIPoint > -1) {
            llIValueDay.LLIValue = getLLIDayUIValue(llIValueDay.LLIPoint);
        }

        return llIValueDay;
    }

    /**
     * sum of the positive day points over the seven days from getMondayOfLLIWeek
     * @param context
     * @return LLI week total point
     */
    public static int getLLIWeekTotalPoint(Context context) {
        // Days with point 0 or -1 add nothing.
        int point = 0;

        Calendar clickDate = getMondayOfLLIWeek();

        for (int i = 0; i < 7; i++) {

            // A clone is passed so the loop date moves only through the add below.
            LLIValueDay llIValueDay = getLLIValueDay(context, (Calendar) clickDate.clone());
            if (llIValueDay.LLIPoint > 0) {
                point += llIValueDay.LLIPoint;
            }

            // add() rolls over into the next month or year as needed.
            clickDate.add(Calendar.DAY_OF_WEEK, 1);
        }
        Logger.d("point:" + point);
        return point;
    }

    /**
     * get the Monday starting the last full Monday-to-Sunday week
     * @return monday
     */
    public static Calendar getMondayOfLLIWeek() {
        // get current calendar
        Calendar calendar = Calendar.getInstance(Locale.US);

        // go back two weeks on Sunday, one week on other days
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // US weeks start on Sunday, so setting MONDAY on a Sunday would move forward to the
            // next day. Two weeks back compensates. On a Sunday the result is 13 days back, on a
            // Wednesday 9 days back, and either way the week ends on the latest Sunday before
            // today.
            calendar.add(Calendar.WEEK_OF_YEAR, -2);
        } else {
            calendar.add(Calendar.WEEK_OF_YEAR, -1);
        }
        // set to Monday
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        // HOUR is the 12-hour field, so AM_PM 0 with HOUR 0 gives 00:00:00.000.
        calendar.set(Calendar.AM_PM, 0);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // return calendar
        return calendar;
    }

    /**
     * get LLI day UI value = point * 7
     * @param point
     * @return UI point
     */
    public static int getLLIDayUIValue(int point) {
        // E.g. a day point of 3 shows as 21.
        return point * 7;
    }
}
