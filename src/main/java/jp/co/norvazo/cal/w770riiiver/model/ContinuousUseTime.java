/*
 * Plain holder for a continuous-use duration in minutes, start and end times, and motor and buzzer
 * patterns.
 */
package jp.co.norvazo.cal.w770riiiver.model;

public class ContinuousUseTime {
    public int continuousUseTimeMinutes;
    public int startTimeHour;
    public int startTimeMinute;
    public int endTimeHour;
    public int endTimeMinute;
    public int motorPattern;
    public int buzzerPattern;
}
