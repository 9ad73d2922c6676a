/*
 * Holds one LLI reading with its timestamps, home offset, BD value, device address and flags, and
 * converts the reading into minute and hour point scores through fixed threshold tables.
 */
package jp.co.norvazo.cal.w770riiiver.model;

/**
 * LLI Value
 */
public class LLIValue {

    /** LLI Value */
    public int LLIValue;

    /** date time */
    public String dateTime;

    /** commit flag */
    public boolean commitFlag;

    /** send flag */
    public boolean sendFlag;

    /** home offset */
    public int homeOffset;

    /** device date time */
    public String deviceDateTime;

    /** BD Value */
    public int bdValue;

    /** Target device BLE address */
    public String bdAddress;

    /** row Flag */
    public boolean rowFlag;

    /**
     * get point minute by LLI value
     * @return point minute
     */
    public int getPointMinute() {
        // Thresholds are checked from the top down, so the first bound the value reaches wins: 1
        // gives 2, 3 gives 8, each step above doubles up to 128 at 7, and anything above 7 also
        // gives 128. A negative value matches none and returns -1.
        int point = -1;
        if (LLIValue >= 7) {
            point = 128;
        } else if (LLIValue >= 6) {
            point = 64;
        } else if (LLIValue >= 5) {
            point = 32;
        } else if (LLIValue >= 4) {
            point = 16;
        } else if (LLIValue >= 3) {
            point = 8;
        } else if (LLIValue >= 2) {
            point = 4;
        } else if (LLIValue >= 1) {
            point = 2;
        } else if (LLIValue >= 0) {
            point = 0;
        }

        return point;
    }

    /**
     * get point hour by LLI value
     * @return hour point
     */
    public int getPointHour() {
        // Same top-down lookup over a 16-step table: 3 gives 30, 10 gives 192, every value from 15
        // up gives 1472, and a negative value returns -1.
        int point = -1;
        if (LLIValue >= 15) {
            point = 1472;
        } else if (LLIValue >= 14) {
            point = 768;
        } else if (LLIValue >= 13) {
            point = 543;
        } else if (LLIValue >= 12) {
            point = 384;
        } else if (LLIValue >= 11) {
            point = 271;
        } else if (LLIValue >= 10) {
            point = 192;
        } else if (LLIValue >= 9) {
            point = 135;
        } else if (LLIValue >= 8) {
            point = 96;
        } else if (LLIValue >= 7) {
            point = 76;
        } else if (LLIValue >= 6) {
            point = 60;
        } else if (LLIValue >= 5) {
            point = 48;
        } else if (LLIValue >= 4) {
            point = 38;
        } else if (LLIValue >= 3) {
            point = 30;
        } else if (LLIValue >= 2) {
            point = 24;
        } else if (LLIValue >= 1) {
            point = 12;
        } else if (LLIValue >= 0) {
            point = 0;
        }

        return point;
    }
}
