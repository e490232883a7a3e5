/*
 * Stand-in for the obfuscated log helper name com.e.a.a.f_2: b(tag, message) writes a debug line.
 */
package com.e.a.a;

import android.util.Log;

public class f_2 {

    public static void b(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
