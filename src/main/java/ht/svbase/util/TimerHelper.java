/*
 * Converts between Date and String with SimpleDateFormat, using DATEFORMATE unless a pattern is
 * given. Each call builds its own formatter. Empty or unparsable input gives a null Date, and a
 * null Date gives the DEFAULTTIME string.
 */
package ht.svbase.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerHelper {
	public static final String DATEFORMATE = "yyyy-MM-dd HH:mm:ss";
	private static final String DEFAULTTIME = "1899-12-30 00:00:00";

	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime(String sstrFormat) {
		// A null pattern falls back to DATEFORMATE; this is the only method that substitutes a
		// default pattern.
		String streFormat =sstrFormat==null?DATEFORMATE:sstrFormat;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(streFormat);
		return simpleDateFormat.format(new Date());
	}

	@SuppressLint("SimpleDateFormat")
	public static Date getDateFromString(String strDate) {
		Date dateResult = null;
		// Null or empty input returns null without parsing; a ParseException is printed and also
		// yields null.
		if (strDate == null || strDate.length() == 0) {
			return dateResult;
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATEFORMATE);
		try {
			// parse needs to match only from the start of the text, so trailing characters after a
			// full match are ignored.
			dateResult = simpleDateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateResult;
	}
	@SuppressLint("SimpleDateFormat")
	public static Date getDateFromString(String strDate, String sstrFormat) {
		Date dateResult = null;
		if (strDate == null || strDate.length() == 0) {
			return dateResult;
		}
		// No default is substituted here, so a null pattern makes the SimpleDateFormat constructor
		// throw NullPointerException, and an invalid pattern throws IllegalArgumentException.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sstrFormat);
		try {
			dateResult = simpleDateFormat.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateResult;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getStringFromDate(Date dateTime) {
		String streResuslt = null;
		// Returning the DEFAULTTIME constant instead of null means callers always receive a
		// non-null string.
		if (dateTime == null) {
			streResuslt = DEFAULTTIME;
			return streResuslt;
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATEFORMATE);
		streResuslt = simpleDateFormat.format(dateTime);
		if (streResuslt == null)
			streResuslt = DEFAULTTIME;
		return streResuslt;
	}
	@SuppressLint("SimpleDateFormat")
	public static String getStringFromDate(Date dateTime, String sstrFormat) {
		String streResuslt = null;
		if (dateTime == null) {
			streResuslt = DEFAULTTIME;
			return streResuslt;
		}
		
		// The pattern is used as given, so an invalid one throws IllegalArgumentException.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sstrFormat);
		streResuslt = simpleDateFormat.format(dateTime);
		if (streResuslt == null)
			streResuslt = DEFAULTTIME;
		return streResuslt;
	}
}
