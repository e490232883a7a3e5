/*
 * Stand-in for the Baidu speech recognition SDK (com.baidu.aip.asrwakeup3, obfuscated names as the
 * app calls them), which no public repository serves. Only the members ht.sview.baiduspeech.recog.
 * SpeechRecognizer calls are here. No audio is captured: the recogniser hands its listener the text
 * that a test or a run gives it through b_2.input(String).
 */
package com.baidu.aip.asrwakeup3.a.b;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * Parameter check: a(Map) checks the start parameters, then sends what 100 with itself as obj to
 * the handler; a() gives the findings.
 */
public class c_2 {
    private final Context context;
    private final Handler handler;
    private final boolean offline;
    private final StringBuilder findings = new StringBuilder();

    public c_2(Context context, Handler handler, boolean offline) {
        this.context = context;
        this.handler = handler;
        this.offline = offline;
    }

    public void a(Map<String, Object> params) {
        findings.setLength(0);
        if (params == null || params.isEmpty()) {
            findings.append("no parameters;");
        } else if (!params.containsKey("pid")) {
            findings.append("pid missing;");
        }
        if (context == null) {
            findings.append("no context;");
        }
        handler.sendMessage(Message.obtain(handler, 100, this));
    }

    public String a() {
        return findings.toString();
    }
}
