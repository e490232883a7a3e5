/*
 * Turns byte counts, given as numbers or decimal strings, into short size text, by its own
 * 1024-based steps or, when a Context is given, by the platform formatter. The remaining helpers
 * forward to ScreenUtil or format the current time.
 */
package ht.sview.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File sizes as text ("1.25 MB"), plus the few small helpers the list screens call with it.
 */
public class FileSizeFormatter {

    public static String format(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until below 1024 or at TB, e.g. 1310720 gives 1280 KB, then 1.25 MB;
        // unit ends at least 0 since size is 1024 or more here.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The pattern uses the default locale, so the decimal point may print as a comma.
        return new DecimalFormat("0.00").format(value) + " " + units[unit];
    }

    /** A size given as a decimal byte count; text that is no number is shown as it is. */
    public static String format(String size) {
        if (TextUtils.isEmpty(size)) {
            return "";
        }
        try {
            return format(Long.parseLong(size.trim()));
        } catch (NumberFormatException e) {
            return size;
        }
    }

    public static String format(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    public static String format(Context context, String size) {
        try {
            return format(context, Long.parseLong(size.trim()));
        } catch (RuntimeException e) {
            return size == null ? "" : size;
        }
    }

    public static String formatSize(Context context, long size) {
        return format(context, size);
    }

    public static String formatSize(Context context, String size) {
        return format(context, size);
    }

    public static String formatFileSize(String size) {
        return format(size);
    }

    public static int dip2px(Context context, float dp) {
        return ScreenUtil.dip2px(context, dp);
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
