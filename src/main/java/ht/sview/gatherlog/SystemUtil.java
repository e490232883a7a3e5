package ht.sview.gatherlog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ht.sview.util.DeviceInfo;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Device and app facts for the crash log.
 */
public class SystemUtil {

    /** The crash handler is installed for any app context. */
    public static boolean canCatchCrash(Context context) {
        // Only a null context is refused; any non-null context counts as able to catch a crash.
        return context != null;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // An empty string when the package info can't be read, so callers always get a string.
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The device id the app uses everywhere (DeviceInfo). */
    public static String getMid(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static String getCurrentTime() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. It uses the
        // default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps bytes of 0x80 and above from sign-extending, so -1
                // becomes "ff". Each byte gives two lowercase hex digits, and the result is always
                // 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, a null text included, gives an empty string instead of an exception.
            return "";
        }
    }

    /** Logs can be sent while a network is connected. */
    public static boolean shouldSendCrashLogs(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Crash logs are posted by CrashReporter when the crash happens; none are kept on the device,
     * so there is nothing left to send here.
     */
    public static void sendCrashLogs(Context context) {
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A null here lets the version getters fall back to empty strings.
            return null;
        }
    }
}
