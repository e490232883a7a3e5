/*
 * Stand-in for the obfuscated status-bar helper name cn.a.a.a.c_2: a(activity, color) colours the
 * activity's status bar.
 */
package cn.a.a.a;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class c_2 {

    public static void a(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
