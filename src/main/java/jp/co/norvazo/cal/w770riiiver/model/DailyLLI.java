/*
 * Holds one day's averages as 24 separate int fields, averageLLI0 to averageLLI23, one per hour,
 * plus a date-time string. getAverageLLIHour and setAverageLLIHour reach a field by building its
 * name from the hour and looking it up by reflection, so the field names must keep that exact
 * pattern. getTestData fills every hour with a random value.
 */
package jp.co.norvazo.cal.w770riiiver.model;

import android.content.Context;

import java.util.Locale;
import java.util.Random;

import jp.co.norvazo.cal.w770riiiver.util.Logger;

public class DailyLLI {

    public String dateTime;
    public int averageLLI0;
    public int averageLLI1;
    public int averageLLI2;
    public int averageLLI3;
    public int averageLLI4;
    public int averageLLI5;
    public int averageLLI6;
    public int averageLLI7;
    public int averageLLI8;
    public int averageLLI9;
    public int averageLLI10;
    public int averageLLI11;
    public int averageLLI12;
    public int averageLLI13;
    public int averageLLI14;
    public int averageLLI15;
    public int averageLLI16;
    public int averageLLI17;
    public int averageLLI18;
    public int averageLLI19;
    public int averageLLI20;
    public int averageLLI21;
    public int averageLLI22;
    public int averageLLI23;

    public int getAverageLLIHour(int hour) {
        // -1 is returned when the hour has no matching field, for example 24 or -1, since the
        // lookup failure is only logged.
        int averageLLI = -1;
        try {
            // Locale.US keeps the digits in the field name ASCII whatever the device locale; hour
            // 5 gives averageLLI5.
            averageLLI = getClass().getDeclaredField(String.format(Locale.US, "averageLLI%d", hour)).getInt(this);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            Logger.e(e.getMessage());
        }
        return averageLLI;
    }

    public void setAverageLLIHour(int hour, int averageLLI) {
        try {
            // An hour outside 0 to 23 finds no field; the error is logged and nothing is stored.
            getClass().getDeclaredField(String.format(Locale.US, "averageLLI%d", hour)).setInt(this, averageLLI);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * The context is not used and dateTime stays null.
     */
    public static DailyLLI getTestData(Context context) {
        DailyLLI dailyLLI = new DailyLLI();

        Random generator = new Random();

        int area;
        // nextInt(8) returns 0 to 7 inclusive, so each hour gets a value in that range.
        area = 8;
        dailyLLI.averageLLI0 = generator.nextInt(area);
        dailyLLI.averageLLI1 = generator.nextInt(area);
        dailyLLI.averageLLI2 = generator.nextInt(area);
        dailyLLI.averageLLI3 = generator.nextInt(area);

        dailyLLI.averageLLI4 = generator.nextInt(area);
        dailyLLI.averageLLI5 = generator.nextInt(area);
        dailyLLI.averageLLI6 = generator.nextInt(area);
        dailyLLI.averageLLI7 = generator.nextInt(area);
        dailyLLI.averageLLI8 = generator.nextInt(area);
        dailyLLI.averageLLI9 = generator.nextInt(area);
        dailyLLI.averageLLI10 = generator.nextInt(area);
        dailyLLI.averageLLI11 = generator.nextInt(area);
        dailyLLI.averageLLI12 = generator.nextInt(area);
        dailyLLI.averageLLI13 = generator.nextInt(area);
        dailyLLI.averageLLI14 = generator.nextInt(area);
        dailyLLI.averageLLI15 = generator.nextInt(area);
        dailyLLI.averageLLI16 = generator.nextInt(area);
        dailyLLI.averageLLI17 = generator.nextInt(area);
        dailyLLI.averageLLI18 = generator.nextInt(area);
        dailyLLI.averageLLI19 = generator.nextInt(area);
        dailyLLI.averageLLI20 = generator.nextInt(area);
        dailyLLI.averageLLI21 = generator.nextInt(area);
        dailyLLI.averageLLI22 = generator.nextInt(area);
        dailyLLI.averageLLI23 = generator.nextInt(area);

        return dailyLLI;
    }
}
