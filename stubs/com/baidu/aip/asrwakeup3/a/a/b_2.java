/*
 * Stand-in for the Baidu speech recognition SDK (com.baidu.aip.asrwakeup3, obfuscated names as the
 * app calls them), which no public repository serves. Only the members ht.sview.baiduspeech.recog.
 * SpeechRecognizer calls are here. No audio is captured: the recogniser hands its listener the text
 * that a test or a run gives it through b_2.input(String).
 */
package com.baidu.aip.asrwakeup3.a.a;

import android.app.Activity;
import android.content.Context;

/** Keeps the application context the SDK works in. */
public class b_2 {
    private static Context context;

    public static void a(Activity activity) {
        context = activity.getApplicationContext();
    }
}
