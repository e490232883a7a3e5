/*
 * Checks account input after trimming, so leading or trailing spaces still pass.
 */
package ht.sview.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Account input checks: mainland mobile numbers and e-mail addresses.
 */
public class Validator {
    /**
     * Eleven digits starting with 1 and a second digit from 3 to 9, e.g. 13812345678 passes and
     * 12812345678 fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * The part after the last dot needs two or more letters.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && PHONE.matcher(text.trim()).matches();
    }

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isPhone(String text) {
        return isPhoneNumber(text);
    }

    public static boolean isEmailAddress(String text) {
        return isEmail(text);
    }
}
