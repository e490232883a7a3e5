/*
 * Keeps exam records in the app's private file exam.log and reads them back. writeLog appends the
 * given text unchanged. loadLogs reads the whole file and hands it to parseLogs. parseLogs splits
 * the text into records at blank lines and each record into key=value lines. It keeps the records
 * whose Type equals the requested one and sorts them newest first by CreatTime. writeLog adds no
 * separator, so each caller must end a record with a blank line for it to split apart.
 */
package ht.sview.training;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogFileStore {
	/**
	 * The methods below open the file through matching literals, not through this constant.
	 */
	public static final String LOG_FILE_NAME = "exam.log";
	Context context;

	public LogFileStore(Context context) {
		this.context = context;
	}

	/**
	 * A null log is ignored. Write errors are only printed, so a failed write is not reported to
	 * the caller.
	 */
	public void writeLog(String log) {
		if (log != null) {
			try {
				FileOutputStream fos = this.context.openFileOutput(
						"exam.log", Context.MODE_APPEND);
				fos.write(log.getBytes());
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public List<Map<String, String>> loadLogs(String type) {
		String data = null;
		try {
			FileInputStream fis = this.context.openFileInput("exam.log");
			// Reads in 1024-byte chunks until read returns -1. If the file is missing, data stays
			// null and parseLogs returns an empty list.
			byte[] buf = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			while ((len = fis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			data = bos.toString();
			fis.close();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return parseLogs(data, type);
	}

	public List<Map<String, String>> parseLogs(String logs, String type) {
		List<Map<String, String>> logList = new ArrayList();
		Map<String, String> logAttrs = new HashMap();
		if (logs != null) {
			// entries are separated by blank lines, each line is key=value
			String[] logStrings = logs.split("\n\n");
			for (String string : logStrings) {
				logAttrs = new HashMap();
				String[] fields = string.split("\n");
				for (String field : fields) {
					// "Score=90" gives ["Score","90"]. A line with no "=" gives a one-element
					// array, and values[1] then throws.
					String[] values = field.split("=");
					logAttrs.put(values[0], values[1]);
				}
				// A record without a Type key throws here. A null type matches no record.
				if (logAttrs.get("Type").equals(type)) {
					logList.add(logAttrs);
				}
			}
			// newest entries first
			Collections.sort(logList, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareByTime((Map) o1, (Map) o2);
				}

				// Returns 1 when obj1 is earlier, which places later records ahead of earlier
				// ones.
				public int compareByTime(Map<String, String> obj1,
						Map<String, String> obj2) {
					Date date1 = LogFileStore.this.parseDate(obj1
							.get("CreatTime"));
					Date date2 = LogFileStore.this.parseDate(obj2
							.get("CreatTime"));
					// An unparseable "CreatTime" gives a null date and throws.
					if (date1.before(date2)) {
						return 1;
					}
					if (date1.equals(date2)) {
						return 0;
					}
					return -1;
				}
			});
		}
		return logList;
	}

	public Date parseDate(String str) {
		// A new formatter on each call avoids sharing a SimpleDateFormat. Parsing with a
		// ParsePosition returns null on a mismatch instead of throwing.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		return formatter.parse(str, new ParsePosition(0));
	}
}
