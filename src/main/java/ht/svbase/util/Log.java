/*
 * Static logger that sends messages to logcat while mIsDebug is set and appends them to SView.log
 * on external storage while isWirteFile is set; that flag starts false and nothing in this class
 * changes it. The array overloads join values with two spaces before logging, Err uses the fixed
 * tag TAG, and GetNativeInfos filters engine log text by type.
 */
package ht.svbase.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/*
 * 日志工具类
 */
public class Log {
    public static String TAG = "SView";
    private static boolean isWirteFile = false;
    private static boolean mIsDebug = true;
    /**
     * Built once at class load from the external storage root.
     */
    private static String logfile = Environment.getExternalStorageDirectory() + "/SView.log";
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void Debug(float[] list) {

        StringBuilder buf = new StringBuilder();

        int n = list.length;
        for (int i = 0; i < n; i++) {
            // Each value is followed by two spaces: {1.0, 2.5} becomes "1.0  2.5  ".
            buf.append(list[i] + "  ");

        }
        Debug(buf.toString());
    }

    public static void Debug(String msg) {
        if (mIsDebug) {
            android.util.Log.d(TAG, msg);
        }
        if (isWirteFile) {
            writeLogtoFile("debug", TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        // android.util.Log rejects a null message, so a placeholder text is logged instead.
        if (null == msg) {
            msg = "nullMsg";
        }

        if (mIsDebug) {
            android.util.Log.e(tag, msg);
        }
        if (isWirteFile) {
            writeLogtoFile("error", tag, msg);
        }
    }

    public static void e(String tag, int code) {
        if (mIsDebug) {
            android.util.Log.e(tag, String.valueOf(code));
        }
        if (isWirteFile) {
            writeLogtoFile("error", tag, String.valueOf(code));
        }
    }

    public static void Err(Exception ex) {
        if (mIsDebug) {
            // A null exception message is logged as the text "null".
            android.util.Log.e(TAG, String.valueOf(ex.getMessage()));
        }
        if (isWirteFile) {
            writeLogtoFile("error", TAG, ex.getMessage());
        }
    }

    public static void Err(String msg) {
        if (mIsDebug) {
            android.util.Log.e(TAG, msg);
        }
        if (isWirteFile) {
            writeLogtoFile("error", TAG, msg);
        }
    }

    /**
     * Builds the same two-space text as Debug(float[]) but returns it; a null element appears as
     * "null".
     */
    public static <T> String getArrayString(T[] list) {
        StringBuilder buf = new StringBuilder();

        int n = list.length;
        for (int i = 0; i < n; i++) {
            buf.append(list[i] + "  ");
        }

        return buf.toString();
    }

    public static void i(String tag, String msg) {
        if (mIsDebug) {
            android.util.Log.i(tag, msg);
        }
        if (isWirteFile) {
            writeLogtoFile("info", tag, msg);
        }

    }

    public static void Info(String msg) {
        if (mIsDebug) {
            android.util.Log.i(TAG, msg);
        }

        if (isWirteFile) {
            writeLogtoFile("info", TAG, msg);
        }

    }

    public static <T> void Info(T[] list) {
        String msg = getArrayString(list);
        Info(msg);

    }

    public static boolean isDebug() {
        return mIsDebug;
    }

    public static void setDebug(boolean mIsDebug) {
        Log.mIsDebug = mIsDebug;
    }

    private static void writeLogtoFile(String msgType, String tag, String msg) {
        Date dateTaken = new Date();
        // Each line holds the timestamp, the type, the tag and the message, separated by tabs.
        String msgAll = myLogSdf.format(dateTaken) + "\t" + msgType + "\t" + tag + "\t" + msg;
        FileWriter filerWriter = null;
        BufferedWriter bufWriter = null;
        try {
            File file = new File(logfile);
            if (file.exists()) {
                // Past 1,000,000 bytes the file is deleted, so the next write starts a new log
                // instead of rotating the old one.
                if (file.length() > (1000 * 1000))
                    file.delete();
            }
            filerWriter = new FileWriter(file, true);
            bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(msgAll);
            bufWriter.newLine();
            bufWriter.close();
            filerWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    // 按类型筛选引擎输出的日志信息
    public static List<String> GetNativeInfos(String infos, int mask) {
        String spitItems[] = new String[0];
        // Example: "INFO: a--ERROR: b" splits into "INFO: a" and "ERROR: b".
        if (infos != null && infos.length() > 0)
            spitItems = infos.split("--");
        // Null or empty input leaves spitItems empty, so an empty list is returned.
        List<String> spitRet = Arrays.asList(spitItems);

        String maks_info = "";
        // Mask 0 keeps "INFO:" items and mask 1 keeps "ERROR:" items; any other mask looks for
        // "INFO" without the colon, which also keeps every "INFO:" item. With mask 1 the example
        // above yields only "ERROR: b".
        switch (mask) {
        case 0:
            maks_info = "INFO:";
            break;
        case 1:
            maks_info = "ERROR:";
            break;
        default:
            maks_info = "INFO";
            break;
        }
        List<String> itmesInfo = new ArrayList<String>();
        for (String stritem : spitRet) {
            if (stritem.contains(maks_info)) {
                itmesInfo.add(stritem);
            }
        }
        return itmesInfo;
    }
}
