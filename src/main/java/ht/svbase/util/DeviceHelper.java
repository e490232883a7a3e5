package ht.svbase.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * 设备信息: screen, OpenGL ES version, device id and app version.
 */
public class DeviceHelper {

    public static DisplayMetrics GetScreenInfo(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Needs an Activity for its window manager; a plain Context has none.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * The major OpenGL ES version the device supports (e.g. 2 or 3). A device that does not say
     * is taken to have 2, which every Android device must support.
     */
    public static int getSupportOpenGLESVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null service or configuration falls back to version 2 below.
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        if (info == null || info.reqGlEsVersion == 0) {
            return 2;
        }
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower:
        // 0x30002 (ES 3.2) >> 16 gives 3. The result is at least 1.
        return Math.max(1, info.reqGlEsVersion >> 16);
    }

    /**
     * The device's id (Settings.Secure.ANDROID_ID); "" when there is none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The app's version name; "" when it cannot be read.
     */
    public static String getCurrentAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught; it falls through to "".
            e.printStackTrace();
        }
        return "";
    }
}
