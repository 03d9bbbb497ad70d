package com.lanravo.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * 'Z' is a quoted literal, not an offset, so the text is UTC only because each formatter's
	 * zone is set to UTC.
	 */
	private static final String DATEFORMAT_PRECISE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private static final String DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat(DATEFORMAT, Locale.US);
	static {
		ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * return the date format pattern
	 * 
	 * @param context
	 */
	public static String getDateFormatPattern(Context context) {

		// The cast relies on the platform returning a SimpleDateFormat.
		SimpleDateFormat DateFormatValue = (SimpleDateFormat) android.text.format.DateFormat
				.getDateFormat(context.getApplicationContext());

		// System format
		return DateFormatValue.toLocalizedPattern();

	}

	/**
	 * return the time format pattern
	 * 
	 * @param context
	 */
	private static String getTimeFormatPattern(Context context) {

		/* 12:00 PM */
		SimpleDateFormat TimeFormatValue = (SimpleDateFormat) android.text.format.DateFormat
				.getTimeFormat(context);

		// System format
		return TimeFormatValue.toLocalizedPattern();

	}

	/**
	 * Get the utc date time as a date
	 * @return the date in utc time
	 */
	public static Date getUtcDatetimeAsDate()
	{
		// The round trip through the string pattern truncates the current time to whole seconds.
		return stringDateToDate(getUtcDatetimeAsString());
	}

	/**
	 * Outputs current UTC date as an ISO 8601 string
	 * @return current date as an ISO 8601 string
	 */
	public static String getUtcDatetimeAsString() {
		return getUtcDateString(DATEFORMAT);
	}

	/**
	 * {@link #getUtcDatetimeAsString()}
	 * Use the precise parameter when a more accurate time is needed for {@code Date}
	 * to allows two consecutive dates to be distinguish from each other
	 */
	public static String getPreciseUtcDatetimeAsString() {
		// Adds milliseconds, so two calls in the same second still differ unless they land in the
		// same millisecond.
		return getUtcDateString(DATEFORMAT_PRECISE);
	}

	private static String getUtcDateString(String dateFormat) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}

	/**
	 * Outputs a date object from a string
	 * @param input string to parse
	 * @return date object of given string
	 */
	private static Date stringDateToDate(String input){
		// Accepts only the second-precision pattern. A precise string with ".SSS" fails at the '.'
		// and yields null.
		SimpleDateFormat formatter = new SimpleDateFormat(DATEFORMAT);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;
        try {
			date = formatter.parse(input);
		} catch (ParseException e) {
            ContraUtils.log("DateUtils", "e", e, "Wrong DateFormat or Date is null");
        }
		// Null when parsing failed; callers pass this on unchecked.
		return date;
	}

	public static Date getServerDate(String date){
		// Server dates are expected in the second-precision UTC pattern.
		return stringDateToDate(date);
	}

	public static Calendar dateToCalendar(Date date){
		// The Calendar uses the default time zone and locale, not UTC.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * converts a Date to the system date format
	 * 
	 * @param context
	 * @param date
	 * @return String version of the Date with the System Format
	 */
	public static String toCurrentSystemDateFormat(Context context, Date date) {

		// get string date from java Date format
		return android.text.format.DateFormat.format(getDateFormatPattern(context), date).toString();
	}

	/**
	 * converts a Date to the system time format
	 * 
	 * @param context
	 * @param date
	 * @return String for the date with system format
	 */
	public static String toCurrentSystemTimeFormat(Context context, Date date) {

		// get string date from java Date format
		return android.text.format.DateFormat.format(getTimeFormatPattern(context), date).toString();
	}

	/**
	 * converts a Date to the system date and time format, with the given
	 * delimiter between them
	 * 
	 * @param context
	 * @param date
	 * @param delimiter
	 * @return String of the date converted to System Format
	 */
	public static String toCurrentSystemDateAndTimeFormat(Context context,
			Date date, String delimiter) {

		// make delimiter default " "
		if (delimiter == null || delimiter.length() == 0)
			delimiter = " ";

		// A null or empty delimiter has already been replaced by a single space.
		return toCurrentSystemDateFormat(context, date) + delimiter
				+ toCurrentSystemTimeFormat(context, date);
	}

	/**
	 * converts a string to this date format based on system
	 * 
	 * @param context
	 * @param date
	 * @return String date with system format
	 */
	public static String toCurrentSystemDateFormat(Context context, String date) {

		return toCurrentSystemDateFormat(context, stringDateToDate(date));
	}

	/**Converts a date String to a formatted string consistent with the SystemDate format
	 * @param context
	 * @param date
	 * @param delimiter
	 * @return String date with system format*/
	public static String toCurrentSystemDateAndTimeFormat(Context context,
			String date, String delimiter) {

		return toCurrentSystemDateAndTimeFormat(context, stringDateToDate(date), delimiter);
	}

}
