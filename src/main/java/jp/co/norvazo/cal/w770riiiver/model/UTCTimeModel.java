/*
 * Represents a UTC offset as a sign, unsigned hours and minutes, "+HH:MM" text and signed float
 * hours. getUTCTimeWithTimeZoneId picks the offset for a zone id from the table loaded through
 * WatchAppApplication and falls back to java.util.TimeZone. getUTCTimeWithUTCTimeString parses
 * "±HH:MM" text, and getList builds every quarter-hour offset from -12:00 to +14:00.
 */
package jp.co.norvazo.cal.w770riiiver.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;

public class UTCTimeModel {

	private String UTCTimeString;
	private float UTCTimeFloat;
	private boolean isPlus;
	private int hours;
	private int minutes;
	private boolean isInDaylightTime;
	
	public String getUTCTimeString() {
		return UTCTimeString;
	}
	public void setUTCTimeString(String uTCTimeString) {
		UTCTimeString = uTCTimeString;
	}
	public float getUTCTimeFloat() {
		return UTCTimeFloat;
	}
	public void setUTCTimeFloat(float uTCTimeFloat) {
		UTCTimeFloat = uTCTimeFloat;
	}
	public boolean getIsPlus() {
		return isPlus;
	}
	public void setIsPlus(boolean isPlus) {
		this.isPlus = isPlus;
	}
	public int getHours() {
		return hours;
	}
	public void setHours(int hours) {
		this.hours = hours;
	}
	public int getMinutes() {
		return minutes;
	}
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
	public boolean getIsInDaylightTime() {
		return isInDaylightTime;
	}
	public void setIsInDaylightTime(boolean isInDaylightTime) {
		this.isInDaylightTime = isInDaylightTime;
	}

	private final static String tag = "UTCT";

	/**
	 * Static and shared by all callers. It is replaced from WatchAppApplication on every
	 * getUTCTimeWithTimeZoneId call.
	 */
	private static  ArrayList<TimeZoneData> timeZoneDatas = null;

	public static UTCTimeModel getUTCTimeWithTimeZoneId(String timeZoneId) {
		UTCTimeModel utcTime = new UTCTimeModel();
		int utcOffsetMinute = 0;

		// an offset was taken from the time zone data
		boolean isOffsetFound = false;
		// a change at or before now was found; later changes are then ignored
		boolean isPastChangeFound = false;
		long minimumTime = 0;

		if (WatchAppApplication.checkReadTimeZoneDB()) {
			WatchAppApplication.readTimeZoneDB();
		}

		timeZoneDatas = WatchAppApplication.getTimeZoneDataList();

		TimeZone tz = TimeZone.getDefault();
		// The default zone is UTC while the calendars are created, so the fields set on
		// targetCalendar below are read as UTC. The previous default is restored right after.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

		Calendar utcCalendar = Calendar.getInstance();
		Calendar targetCalendar = Calendar.getInstance();
		long timeUtc = utcCalendar.getTimeInMillis();

		TimeZone.setDefault(tz);

		for (TimeZoneData timeZoneData : timeZoneDatas)
		{
			if (timeZoneId.equals(timeZoneData.timeZoneId)) {
				// chgMonth is 1-based, so "3" maps to Calendar.MARCH. chgTime must be "H:M:S", or
				// parsing throws. Milliseconds keep the value from getInstance.
				targetCalendar.set(Calendar.YEAR, Integer.parseInt(timeZoneData.chgYear));
				int month = Calendar.JANUARY + Integer.parseInt(timeZoneData.chgMonth) - 1;
				targetCalendar.set(Calendar.MONTH, month);
				targetCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(timeZoneData.chgDay));
				String timeStr[] = timeZoneData.chgTime.split(":");
				targetCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStr[0]));
				targetCalendar.set(Calendar.MINUTE, Integer.parseInt(timeStr[1]));
				targetCalendar.set(Calendar.SECOND, Integer.parseInt(timeStr[2]));
				long timeTarget = targetCalendar.getTimeInMillis();

				// A past change wins over any future one. Among past rows, the last one in list
				// order wins, not the latest by date. Example: if the rows are +2 days, past, then
				// +1 day, the past row is used.
				if(timeTarget <= timeUtc){
					isOffsetFound = true;
					isPastChangeFound = true;
					// Integer division drops any leftover seconds.
					utcOffsetMinute = timeZoneData.utcOffsetSec/60;
					utcTime.setIsInDaylightTime(timeZoneData.isdst == 1);
				}else if(timeUtc < timeTarget && isPastChangeFound == false){
					// minimumTime 0 means no future row has been chosen yet. Because of >=, a
					// later row that is equally near replaces an earlier one.
					if(minimumTime==0 || minimumTime >= timeTarget-timeUtc){
						isOffsetFound = true;
						minimumTime = timeTarget - timeUtc;
						utcOffsetMinute = timeZoneData.utcOffsetSec/60;
						utcTime.setIsInDaylightTime(timeZoneData.isdst == 1);
					}
				}
			}
		}

		if(isOffsetFound == false)
		{
			// Used when no row matches. The offset at the current instant is converted from ms to
			// minutes: 32400000 / 60 / 1000 = 540. An unknown id yields GMT, so the offset is 0.
			utcOffsetMinute = TimeZone.getTimeZone(timeZoneId).getOffset(new java.util.Date().getTime())/60/1000;
			TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
			utcTime.setIsInDaylightTime(timeZone.useDaylightTime() && timeZone.inDaylightTime(new Date()));
		}

		utcTime.setIsPlus(!(utcOffsetMinute<0));

		int utcMinutePlMi = 1;
		//Set integer either plus or minus
		if (utcTime.getIsPlus()) {
			utcMinutePlMi = 1;
		} else {
			utcMinutePlMi = -1;
		}

		// Example: -210 minutes becomes 210 with sign -1, giving hours 3 and minutes 30. That
		// makes "-03:30" and float -1 × (3 + 0.5) = -3.5.
		int utcMinuteInt = (utcOffsetMinute*utcMinutePlMi);
		int utcHourInt = utcMinuteInt / 60;
		utcMinuteInt = utcMinuteInt % 60;
		String utcTimeString = String.format(Locale.US, "%s%02d:%02d" , utcTime.getIsPlus()? "+":"-" ,utcHourInt, utcMinuteInt);
		utcTime.setUTCTimeString(utcTimeString);

		float utcTimeFloat = utcMinutePlMi*(utcHourInt + utcMinuteInt/60f);

		utcTime.setUTCTimeFloat(utcTimeFloat);
		utcTime.setHours(utcHourInt);
		utcTime.setMinutes(utcMinuteInt);

		Log.d(tag + "WithTimeZone", utcTime.getUTCTimeString());
		return utcTime;
	}



	//Parametar's Example => "+00:00"
	public static UTCTimeModel getUTCTimeWithUTCTimeString(String utcTimeString) {
		UTCTimeModel utcTime = new UTCTimeModel();
		utcTime.setUTCTimeString(utcTimeString);

		float utcMinusPlus = 0.0f;

		//Set integer either plus or minus
		if (utcTime.getUTCTimeString().charAt(0) == '+') {
			utcMinusPlus = 1.0f;
		} else {
			utcMinusPlus = -1.0f;
		}

		//Set hour and minute values
		float utcHour = Float.valueOf(utcTime.getUTCTimeString().substring(1, 3));
		float utcMinutes = Float.valueOf(utcTime.getUTCTimeString().substring(4));
		float utcTimeFloat = utcMinusPlus * (utcHour + utcMinutes/60); //example, -3:30 => -3.50F
		
		utcTime.setUTCTimeFloat(utcTimeFloat);
		utcTime.setHours((int)utcHour);
		utcTime.setMinutes((int)utcMinutes);
		utcTime.setIsPlus(0.0f < utcMinusPlus);
		
		return utcTime;
	}
	
	public static ArrayList<UTCTimeModel> getList() {
		ArrayList<UTCTimeModel> utcTimes = new ArrayList<UTCTimeModel>();
		// Steps of 0.25 are exact in float, so the loop reaches 14.00 and builds 105 entries.
		for (float i = -12.00f; i <= 14.00f; i += 0.25f) {
			// Hours are truncated toward zero. For example, -3.75 gives "-3" and minutes |−3.75 −
			// (−3)| × 60 = 45.
			String hours = String.valueOf( (int)((0f <= i) ?  Math.floor(i) : Math.ceil(i) ) );
			String minutes = String.valueOf( (int)(Math.abs(i - Float.valueOf(hours)) * 60) );
			
			// Examples: -3.75 becomes "-03", -0.25 becomes "-00" with minutes 15, 5.5 becomes
			// "+05" and 12 becomes "+12".
			if (i <= -10f) {
	            // already signed and two digits
	        } else if (-10f < i && i <= -1f) {
	            hours = "-0" + hours.charAt(1);
	        } else if (-1f < i && i < 0f) {
	            hours = "-0" + hours.charAt(0);
	        } else if (0f <= i && i < 10f) {
	            hours = "+0" + hours;
	        } else {
	            hours = "+" + hours;
	        }
			
			if (minutes.length() == 1) {
				minutes = "0" + minutes;
			}
			
			
			UTCTimeModel utcTime = new UTCTimeModel();
			utcTime.setUTCTimeFloat(i);
			utcTime.setUTCTimeString(hours + ":" + minutes);
			utcTime.setIsPlus(0f <= i);
			// Integer.valueOf accepts a leading '+'. Math.abs keeps the hours unsigned, as in the
			// other builders.
			utcTime.setHours(Math.abs(Integer.valueOf(hours)));
			utcTime.setMinutes(Integer.valueOf(minutes));
			utcTimes.add(utcTime);
		}
		return utcTimes;
	}

}
