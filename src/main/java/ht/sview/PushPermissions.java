/*
 * Holds one permission name string, built by appending the package name to a fixed prefix.
 */
package ht.sview;

/**
 * 个推配置
 */
public final class PushPermissions {
    public PushPermissions(){}

    public static final class GetuiPermissions{
        public static final String PERMISSION_NAME = "getui.permission.GetuiService" + ".ht.sview";
    }
}
