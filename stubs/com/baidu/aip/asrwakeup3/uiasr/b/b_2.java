/*
 * Stand-in for the Baidu speech recognition SDK (com.baidu.aip.asrwakeup3, obfuscated names as the
 * app calls them), which no public repository serves. Only the members ht.sview.baiduspeech.recog.
 * SpeechRecognizer calls are here. No audio is captured: the recogniser hands its listener the text
 * that a test or a run gives it through b_2.input(String).
 */
package com.baidu.aip.asrwakeup3.uiasr.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** Recognition parameters, read from the settings the user saved. */
public abstract class b_2 {
    protected Context context;

    public void a(Context context) {
        this.context = context;
    }

    public Map<String, Object> a(SharedPreferences sp) {
        return new HashMap<String, Object>(sp.getAll());
    }
}
