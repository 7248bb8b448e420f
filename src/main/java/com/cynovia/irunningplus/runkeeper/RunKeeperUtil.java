/*
 * Converts between Date and text in both directions using one shared pattern in the US locale, so
 * day and month names stay in English whatever the device locale.
 */
package com.cynovia.irunningplus.runkeeper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RunKeeperUtil {
	
	public static String dateFormat(Date date){
		// A new SimpleDateFormat is made on each call because the class is not thread-safe; it
		// uses the default time zone and writes no zone, so the text carries local wall-clock
		// time.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss",Locale.US);		
		String s_date = sdf.format(date);
		
		return s_date;
	}
	
	/**
	 * Returns null for text that does not match the pattern, so callers must check the result.
	 */
	public static Date parseDate(String s_date){
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss",Locale.US);
		
		Date date = null;
		try {
			date = sdf.parse(s_date);
		} catch (ParseException e) {
			// unparseable input yields null
		}	
		
		return date;
	}
	
}
