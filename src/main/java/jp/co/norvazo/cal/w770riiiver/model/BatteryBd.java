package jp.co.norvazo.cal.w770riiiver.model;

/**
 * Battery BD Value
 */
public class BatteryBd {

    /** BD Value */
    public int bdValue;

    /** date time */
    public String dateTime;
}
