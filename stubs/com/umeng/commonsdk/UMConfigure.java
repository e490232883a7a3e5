/*
 * Stand-in for the UMeng SDK (com.umeng.*, not on Maven Central), which replaces its analytics
 * service: events and page views are written to the log, not sent anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;
    private static boolean logEnabled;

    public static void init(Context context, int deviceType, String appKey) {
        if (logEnabled) {
            Log.d("UMConfigure", "init " + deviceType);
        }
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
