/*
 * Stand-in for the MagicWindow deep-link SDK (cn.magicwindow, not on Maven Central): keeps the
 * settings it is started with.
 */
package cn.magicwindow;

public class MagicWindowSDK {
    static MWConfiguration configuration;

    public static void initSDK(MWConfiguration config) {
        configuration = config;
    }
}
