/*
 * Holds build settings as static final constants, which the compiler inlines wherever they are
 * used.
 */
package ht.sview.frame;

public final class BuildConstants {
  public static final boolean debug = false;
  public static final String packageName = "ht.sview.frame";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 11;
  public static final String versionName = "3.0.11";
}
