package jp.co.norvazo.cal.w770riiiver.model;

/**
 * Battery Voltage Value
 */
public class BatteryVoltage {

    /** Voltage Value */
    public int voltageValue;

    /** date time */
    public String dateTime;
}
