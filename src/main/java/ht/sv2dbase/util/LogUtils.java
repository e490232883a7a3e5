/*
 * Sends log messages to Android's Log under a tag and, when fileLogging is on, appends them as
 * tab-separated lines to SView2D.log on external storage. consoleLogging defaults to true and can
 * be switched at runtime, while fileLogging starts false and has no setter here. filterLogs works
 * on separate log text and picks entries by level.
 */
package ht.sv2dbase.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LogUtils {
	public static String TAG = "SView2d";

	/**
	 * 是否将日志信息写入log文件
	 */
	private static boolean fileLogging = false;
	private static String logFilePath = Environment
			.getExternalStorageDirectory()
			+ "/SView2D.log";
	private static boolean consoleLogging = true;
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static void logFloats(float[] f) {
		StringBuilder builder = new StringBuilder();
		for (float temp : f) {
			builder.append(temp + "  ");
		}
		debug(builder.toString());
	}

	public static void debug(String msg) {
		if (consoleLogging)
			Log.d(TAG, msg);
		if (fileLogging) {
			writeToFile("debug", TAG, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (msg == null) {
			msg = "nullMsg";
		}
		if (consoleLogging)
			Log.e(tag, msg);
		if (fileLogging)
			writeToFile("error", tag, msg);
	}

	public static void logException(Exception e) {
		if (consoleLogging)
			Log.e(TAG, String.valueOf(e.getMessage()));
		if (fileLogging)
			writeToFile("error", TAG, e.getMessage());
	}

	public static void logError(String msg) {
		if (consoleLogging)
			Log.e(TAG, msg);
		if (fileLogging)
			writeToFile("error", TAG, msg);
	}

	public static <T> String joinArray(T[] arr) {
		StringBuilder builder = new StringBuilder();
		for (T temp : arr) {
			builder.append(String.valueOf(temp) + "  ");
		}
		return builder.toString();
	}

	public static void info(String tag, String msg) {
		if (consoleLogging)
			Log.i(tag, msg);
		if (fileLogging)
			writeToFile("info", tag, msg);
	}

	public static void logInfo(String msg) {
		if (consoleLogging)
			Log.i(TAG, msg);
		if (fileLogging)
			writeToFile("info", TAG, msg);
	}

	public static <T> void logArray(T[] arr) {
		logInfo(joinArray(arr));
	}

	public static boolean isConsoleLogging() {
		return consoleLogging;
	}

	public static void setConsoleLogging(boolean consoleLogging) {
		LogUtils.consoleLogging = consoleLogging;
	}

	private static void writeToFile(String kind, String tag, String msg) {
		Date date = new Date();
		// Each line reads date, kind, tag and message separated by tabs, with the date formatted
		// as yyyy-MM-dd HH:mm:ss.
		String str = dateFormat.format(date) + "\t" + kind + "\t" + tag + "\t"
				+ msg;
		File file = null;
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			file = new File(logFilePath);
			/**
			 * 避免出现大文件
			 */
			if (file.exists() && file.length() > 1000000) {
				file.delete();
			}
			// Append mode keeps earlier lines; an IOException only prints a trace.
			fw = new FileWriter(file, true);
			bw = new BufferedWriter(fw);
			bw.write(str);
			bw.newLine();
			bw.close();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static List<String> filterLogs(String logs, int logLevel) {
		List<String> result = null;
		String[] items = null;
		if (logs != null && logs.length() > 0) {
			// Entries are separated by "--"; null or empty input yields an empty result.
			items = logs.split("--");
		}
		List<String> logArray = items == null ? new ArrayList<String>() : Arrays.asList(items);

		String logLevelFlag = "INFO";
		// Level 0 keeps entries containing "INFO:", level 1 keeps "ERROR:", and any other level
		// matches plain "INFO", without the colon.
		switch (logLevel) {
		case 0:
			logLevelFlag = "INFO:";
			break;
		case 1:
			logLevelFlag = "ERROR:";
			break;
		}
		result = new ArrayList<String>();
		for (String log : logArray) {
			if (log.contains(logLevelFlag)) {
				result.add(log);
			}
		}
		return result;
	}
}
