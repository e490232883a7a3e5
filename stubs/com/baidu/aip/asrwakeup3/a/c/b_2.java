/*
 * Stand-in for the Baidu speech recognition SDK (com.baidu.aip.asrwakeup3, obfuscated names as the
 * app calls them), which no public repository serves. Only the members ht.sview.baiduspeech.recog.
 * SpeechRecognizer calls are here. No audio is captured: the recogniser hands its listener the text
 * that a test or a run gives it through b_2.input(String).
 */
package com.baidu.aip.asrwakeup3.a.c;

import android.content.Context;

import java.util.Map;

/**
 * Recogniser: b(Map) starts listening, a() cancels, b() stops, c() releases. Text given through
 * input(String) goes to the listener of the recogniser that is listening; text given while none
 * listens waits for the next start.
 */
public class b_2 {
    private static b_2 active;
    private static String pending;

    private final Context context;
    private final a_2 listener;
    private boolean listening = false;
    private boolean released = false;
    private Map<String, Object> offlineParams;

    public b_2(Context context, a_2 listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Loads the offline engine with its parameters. */
    public void a(Map<String, Object> params) {
        offlineParams = params;
    }

    /** Starts listening. */
    public void b(Map<String, Object> params) {
        if (released) {
            throw new IllegalStateException("recogniser released");
        }
        listening = true;
        active = this;
        if (pending != null) {
            String text = pending;
            pending = null;
            deliver(text);
        }
    }

    /** Cancels: nothing more is delivered. */
    public void a() {
        listening = false;
    }

    /** Stops listening. */
    public void b() {
        listening = false;
    }

    /** Releases the recogniser. */
    public void c() {
        listening = false;
        released = true;
        if (active == this) {
            active = null;
        }
    }

    private void deliver(String text) {
        listening = false;
        listener.a(text);
    }

    /** The text "heard": handed to the listening recogniser, or kept for the next start. */
    public static void input(String text) {
        if (active != null && active.listening) {
            active.deliver(text);
        } else {
            pending = text;
        }
    }
}
