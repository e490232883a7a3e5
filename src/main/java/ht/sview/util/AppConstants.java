/*
 * Holds shared constants: seven days in seconds and three string type tags.
 */
package ht.sview.util;

public class AppConstants {

    /** 七天的秒数 */
    public final static int SEVEN_DAYS_SECONDS = 7 * 24 * 60 * 60;

    public final static String TYPE_NET_SHARE = "netshare";

    public final static String TYPE_NET_MODEL = "netmodle";

    public final static String TYPE_HOME_LOCAL = "homelocal";

}
