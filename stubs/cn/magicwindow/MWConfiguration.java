/*
 * Stand-in for the MagicWindow deep-link SDK (cn.magicwindow, not on Maven Central): the SDK
 * settings.
 */
package cn.magicwindow;

import android.content.Context;

public class MWConfiguration {
    final Context context;
    boolean logEnabled;

    public MWConfiguration(Context context) {
        this.context = context.getApplicationContext();
    }

    public MWConfiguration setLogEnable(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }
}
