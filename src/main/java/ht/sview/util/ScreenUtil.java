/*
 * Screen metrics, dp-to-pixel conversion, the connected network type and a permission check; the
 * several dp names all end in dip2px.
 */
package ht.sview.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import ht.sview.SApplication;

/**
 * Screen size and dp/px conversion.
 */
public class ScreenUtil {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // An Activity reports its display's metrics; other contexts get a copy of the resources'
        // metrics, so changing the result leaves those untouched.
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    public static DisplayMetrics getScreenInfo(Context context) {
        return getDisplayMetrics(context);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive values, e.g. 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px; negative values truncate toward zero.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /** "WIFI", "MOBILE", or "" with no connection. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Any connected network that is not Wi-Fi, such as Ethernet, is reported as "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static boolean hasPermission(String permission) {
        // Checks against the application context from SApplication, so no Activity is needed.
        return ContextCompat.checkSelfPermission(SApplication.getAppContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
