/*
 * Stand-in for the MagicWindow deep-link SDK (cn.magicwindow, not on Maven Central): its usage
 * sessions, which are reported to no server here.
 */
package cn.magicwindow;

import android.app.Activity;

public class Session {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
