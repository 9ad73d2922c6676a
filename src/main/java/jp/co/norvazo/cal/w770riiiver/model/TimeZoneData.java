/*
 * One offset change for a zone: id, UTC offset in seconds, DST flag, and change date and time
 * stored as text.
 */
package jp.co.norvazo.cal.w770riiiver.model;

public class TimeZoneData {
    public String timeZoneId;
    public int utcOffsetSec;
    public int isdst;
    public String chgYear;
    public String chgMonth;
    public String chgDay;
    public String chgTime;
}
