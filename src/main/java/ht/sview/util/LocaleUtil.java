package ht.sview.util;

import android.content.Context;

import java.util.Locale;

/**
 * Locale of the app's resources, with the JVM default as fallback.
 */
public class LocaleUtil {

    /** The language of the app's configuration, e.g. "zh" or "en". */
    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    /** The BCP 47 tag of the app's locale, e.g. "zh-CN", for Accept-Language. */
    public static String getLanguageTag(Context context) {
        return getLocale(context).toLanguageTag();
    }

    /**
     * A null context or a missing locale falls back to Locale.getDefault().
     */
    private static Locale getLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault() : locale;
    }
}
