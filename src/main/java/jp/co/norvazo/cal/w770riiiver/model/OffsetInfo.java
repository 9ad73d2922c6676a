/*
 * Plain holder for a time id, its hour and minute offset, and a dst value.
 */
package jp.co.norvazo.cal.w770riiiver.model;

public class OffsetInfo {
	public int timeId;
	public int offsetHour;
	public int offsetMinute;
	public int dst;
}
