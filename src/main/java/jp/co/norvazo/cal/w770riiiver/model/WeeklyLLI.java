/*
 * Holds one light-level value per weekday plus today's value and a time stamp. getAverageLLIWeek
 * picks the weekday field for a day number.
 */
package jp.co.norvazo.cal.w770riiiver.model;

// Watch data
// <WeeklyLLI>
public class WeeklyLLI {
    public String dateTime;
    public int todayLLI;
    public int mondayLLI;
    public int tuesdayLLI;
    public int wednesdayLLI;
    public int thursdayLLI;
    public int fridayLLI;
    public int saturdayLLI;
    public int sundayLLI;

    /**
     * Return the value of weekly LLI
     * @param day
     * @return LLI value
     */
    public int getAverageLLIWeek (int day){
        int ui_value = 0;

        // Day numbers match Calendar's SUNDAY = 1 through SATURDAY = 7, so 4 returns wednesdayLLI.
        // Any other number returns 0, and todayLLI is never returned.
        switch (day) {
            case 1:
                ui_value = sundayLLI;
                break;
            case 2:
                ui_value = mondayLLI;
                break;
            case 3:
                ui_value = tuesdayLLI;
                break;
            case 4:
                ui_value = wednesdayLLI;
                break;
            case 5:
                ui_value = thursdayLLI;
                break;
            case 6:
                ui_value = fridayLLI;
                break;
            case 7:
                ui_value = saturdayLLI;
                break;
            default:
                break;
        }

        return ui_value;
    }
}
// </WeeklyLLI>
