/*
 * Builds one hourly light-level record. getLLIValueHour formats the hour stamp from the given
 * Calendar and asks WatchAppDbClient for the stored point for that hour. It then converts any
 * non-negative point into a UI value with getLLIHourUIValue and logs the result.
 */
package jp.co.norvazo.cal.w770riiiver.model;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

import jp.co.norvazo.cal.w770riiiver.database.WatchAppDbClient;
import jp.co.norvazo.cal.w770riiiver.util.Logger;

// <LLIValueHour>
public class LLIValueHour {
	public String dateTime;
	public int LLIValue;
	public int LLIPoint;
	public boolean isFullSample;
	
	// Constructor
	public LLIValueHour() {
		// -1 means there is no reading yet. LLIValue stays -1 when the database returns a negative
		// point.
		this.LLIValue = -1;
		this.LLIPoint = -1;
		this.isFullSample = false;
	}
	
	public static LLIValueHour getLLIValueHour(Context context, Calendar calendar){
		LLIValueHour lliValueHour = new LLIValueHour(); 
		lliValueHour.dateTime = String.format(Locale.US, "%04d-%02d-%02d %02d:00:00", 
				calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), 
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY));

		WatchAppDbClient dbClient = new WatchAppDbClient(context);
		lliValueHour.LLIPoint = dbClient.getLLIPointHour(calendar);
		 
		// A negative point means no reading for that hour, so the conversion is skipped and
		// LLIValue keeps -1.
		if (lliValueHour.LLIPoint > -1) {
			lliValueHour.LLIValue = getLLIHourUIValue(lliValueHour.LLIPoint);
		}

		Logger.d("light level test : " + String.format(Locale.US, "%04d-%02d-%02d %02d:00:00",
				calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1),
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY))+ " -> ui value = "+String.valueOf(lliValueHour.LLIValue));


		return lliValueHour;
	}

	/**
	 * 0.064453125 equals 66/1024. For example, point 1024 gives log10(67) ≈ 1.826, times 50 ≈
	 * 91.3, which rounds to 91. Point 0 gives log10(1) = 0.
	 */
	public static int getLLIHourUIValue(int llipoint){
		int uiValue = 0;
		/* ui = round(50 * log10(point * 66 / 1024 + 1)) */
		uiValue = (int) Math.round(50 * Math.log10((llipoint * 0.064453125) + 1));

		return uiValue;
	}

}
// </LLIValueHour>
