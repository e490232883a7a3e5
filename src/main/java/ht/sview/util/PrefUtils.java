/*
 * Reads and writes app settings and login data in the private SharedPreferences file named config,
 * looking the file up again on each call. Every save uses commit, so the write finishes
 * synchronously before the method returns. Fixed keys cover the online id, user id, nickname, VIP
 * value, phone, user JSON, date and a local-file flag, and the generic helpers take any key. The
 * string getters return null for a missing key, except getString and getOnlineId, which return an
 * empty string.
 */
package ht.sview.util;

import android.content.Context;
import android.content.SharedPreferences;

import ht.svbase.util.Log;

public class PrefUtils {
    /**
     * The value is written as given; per SharedPreferences, putting a null string removes the key.
     */
    public static void putStringDirect(Context activity, String key, String value) {
        SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        pref.edit().putString(key, value).commit();
    }

    /**
     * Does nothing on null, so the previous value survives; an empty string is still written.
     */
    public static void putStringIfNotNull(Context activity, String key, String value) {
        if (null != value) {
            SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
            pref.edit().putString(key, value).commit();
        }
    }

    /**
     * Because a missing key also yields an empty string, callers cannot tell it apart from a
     * stored empty value.
     */
    public static String getString(Context activity, String key) {
        SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    /**
     * Stored under onlineid, the key getOnlineId reads and clearLoginInfo removes; the value is
     * also written to the log.
     */
    public static void saveOnlineId(Context activity, String str) {
        SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        Log.e("save onlineId ->", str);
        pref.edit().putString("onlineid", str).commit();
    }

    public static String getOnlineId(Context activity) {
        SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        return pref.getString("onlineid", "");
    }

    /**
     * Stored under user_id, read by getUserId and removed by clearLoginInfo.
     */
    public static void saveUserId(Context activity, String str) {
        SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        pref.edit().putString("user_id", str).commit();
    }



    public static void saveDate(Context activity, String str) {
        SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        pref.edit().putString("date", str).commit();
    }

    /**
     * Returns null until saveDate has stored a value.
     */
    public static String getDate(Context activity) {
        SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        return pref.getString("date", null);
    }

    public static String getNickName(Context context) {
        SharedPreferences pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return pref.getString("nickName", null);
    }

    public static void saveNickName(Context activity, String str) {
        SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        pref.edit().putString("nickName", str).commit();
    }

    public static String getVip(Context context) {
        SharedPreferences pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return pref.getString("vip", null);
    }

    public static void saveVip(Context activity, String str) {
        SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        pref.edit().putString("vip", str).commit();
    }

    public static String getPhone(Context context) {
        SharedPreferences pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return pref.getString("phone", null);
    }

    public static void savePhone(Context activity, String str) {
        SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        pref.edit().putString("phone", str).commit();
    }

    public static void saveUserJson(Context activity, String str) {
        SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        pref.edit().putString("userjson", str).commit();
    }

    public static String getUserJson(Context context) {
        SharedPreferences pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return pref.getString("userjson", null);
    }

    public static String getUserId(Context activity) {
        SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        return pref.getString("user_id", null);
    }

    /**
     * Paired with getLocalFileSql, which treats a never-saved flag as true.
     */
    public static void saveLocalFileSql(Context activity, boolean bool) {
        SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        pref.edit().putBoolean("localFileSql", bool).commit();
    }

    /**
     * Never null here, since getBoolean always supplies the true default for a missing key.
     */
    public static Boolean getLocalFileSql(Context activity) {
        SharedPreferences pref = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        return pref.getBoolean("localFileSql", true);
    }


    /**
     * 清除登录信息（onlineid 和 user_id），不影响其他设置
     */
    public static void clearLoginInfo(Context context) {
        // Going through the application context reaches the same config file whichever context is
        // passed. The two removals are committed separately, and nickName, phone, vip, userjson
        // and date stay stored.
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("config",
                Context.MODE_PRIVATE);
        pref.edit().remove("onlineid").commit();
        pref.edit().remove("user_id").commit();
    }

    /**
     * Read back with getBooleanDefaultTrue or getBooleanDefaultFalse, which differ only in the
     * value returned for a key never saved.
     */
    public static void saveBoolean(Context context, String key, boolean bool) {
        SharedPreferences pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        pref.edit().putBoolean(key, bool).commit();
    }

    public static boolean getBooleanDefaultTrue(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return pref.getBoolean(key, true);// 默认的值为true
    }

    public static boolean getBooleanDefaultFalse(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);// 默认的值为false
    }

}
