package com.velvadex.mmdk.data.api31;

import com.velvadex.mmdk.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Handle converting string formats to Date objects and visa-versa
 */
public class FormatDay {
	public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
	public static final String AMERICANIZED_FORMAT = "MM/dd/yyyy";

	/**
	 * Convert a date to the americanized string format in the server time zone.
	 * Format is "MM/dd/yyyy".
	 * Example: "05/03/1994"
	 * 
	 * @param date The date as a Date object
	 * @return The date represented in string format
	 */
	public String formatAmericanized(Date date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(AMERICANIZED_FORMAT);
		sdf.setTimeZone(Api.getServerTimeZone());
		return sdf.format(date);
	}

	/**
	 * Convert the server format to a date string format.
	 * 
	 * @param serverFormat The date in server format
	 * @return The date represented in string format
	 */
	public String formatAmericanized(String serverFormat) {
		// Expects exactly "yyyy-MM-dd". For example, "2011-10-05" becomes "10/05/2011". Input with
		// fewer than two dashes throws ArrayIndexOutOfBoundsException.
		String [] sections = serverFormat.split("-");
		return new StringBuilder().append(sections[1]).append("/").append(sections[2]).append("/").append(sections[0]).toString();
	}

	/**
	 * Convert a date to string format specific for the server, in the server time zone.
	 * Format is "yyyy-MM-dd".
	 * Example: "2011-10-05"
	 *
	 * @param date The date as a Date object
	 * @return The date represented in string format
	 */
	public String formatServer(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(SERVER_DATE_FORMAT);
		sdf.setTimeZone(Api.getServerTimeZone());
		return sdf.format(date);
	}

	/**
	 * Convert the server format to a date string format.
	 * User time format date is "yyyy-MM-dd".
	 * Example: "1994-05-03"
	 *
	 * @param americanized The date in string format
	 * @return The date represented in server format
	 */
	public String formatServer(String americanized) {
		String [] sections = americanized.split("/");
		// For example, "10/05/2011" becomes "2011-10-05". No validation is done on the parts.
		return new StringBuilder().append(sections[2]).append("-").append(sections[0]).append("-").append(sections[1]).toString();
	}

	/**
	 * Convert a string to a date.
	 * Expects the time element to be in the server time zone.
	 * @param string The date as a string
	 * @return The date as a Date object
	 */
	public Date fromString(String string) {
		return fromString(string, Api.getServerTimeZone());
	}

	/**
	 * Convert a string to a date.
	 * If the string contains a time element, it expects it in the given timezone, otherwise uses the time zone provided by the user.
	 * String may either be in either user dates / server, the code will auto-detect which one.
	 * 
	 * Acceptable formats:
	 * 1994-09-21
	 * 1994-09-21 20:35:05
	 * 1994-09-21T20:35:05
	 * 09/21/1994
	 * 09/21/1994 20:35:05
	 * 09/21/1994T20:35:05
	 * 
	 * @param string The date as a string
	 * @param timeZoneDefault The time zone to use if one cannot be determined
	 * @return The date as a Date object
	 */
	public Date fromString(String string, TimeZone timeZoneDefault) {
		// Set up our return date. Midnight is taken in GMT, as the time part added below already
		// carries its own zone.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Clears all fields so unset ones are zero rather than the current time.
		cal.clear();
		// Handle building the last piece of the string date.
		// First attempt to split the day from the time component.
		String string_day = null;
		String string_time = null;
		// A space is checked before "T", and only the first two pieces are used.
		if (string.contains(" ")) {
			String[] sections = string.split(" ");
			string_day = sections[0];
			string_time = sections[1];
		} else if (string.contains("T")) {
			String[] sections = string.split("T");
			string_day = sections[0];
			string_time = sections[1];
		} else {
			string_day = string;
		}
		// Process the day component.
		if (string_day.contains("-")) {
			String[] dates = string_day.split("-");
			// Expecting 1994-10-03 format
			if (dates.length == 3) {
				// Calendar months are zero-based, so "1994-10-03" sets month 9. A day part with
				// any other number of pieces leaves the date at the epoch.
				cal.set(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]) - 1, Integer.parseInt(dates[2]));
			}
		} else if (string_day.contains("/")) {
			String[] dates = string_day.split("/");
			// Expecting 10/03/1994  format
			if (dates.length == 3) {
				cal.set(Integer.parseInt(dates[2]), Integer.parseInt(dates[0]) - 1, Integer.parseInt(dates[1]));
			}
		}
		// Processing the time component.  Default to noon if not detected.
		if (!Utility.isEmpty(string_time)) {
			FormatTime formatTime = new FormatTime();
			Date date = formatTime.fromString(string_time, timeZoneDefault);
			// Adds the parsed time's milliseconds to the date's midnight. This works because
			// FormatTime returns an offset from the epoch day in its own zone.
			long newTimeStamp = cal.getTimeInMillis() + date.getTime();
			cal.setTimeInMillis(newTimeStamp);
		} else {
			// Set the time to be noon for all dates without a set time.
			cal.set(Calendar.HOUR_OF_DAY, 12);
			// The zone is set after HOUR_OF_DAY, and the calendar keeps the local fields when
			// recomputing, so the result is noon in timeZoneDefault.
			cal.setTimeZone(timeZoneDefault);
		}
		// Return the Date object.
		return new Date(cal.getTimeInMillis());
	}
}
