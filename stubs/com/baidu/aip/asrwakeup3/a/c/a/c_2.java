/*
 * Stand-in for the Baidu speech recognition SDK (com.baidu.aip.asrwakeup3, obfuscated names as the
 * app calls them), which no public repository serves. Only the members ht.sview.baiduspeech.recog.
 * SpeechRecognizer calls are here. No audio is captured: the recogniser hands its listener the text
 * that a test or a run gives it through b_2.input(String).
 */
package com.baidu.aip.asrwakeup3.a.c.a;

import android.os.Handler;
import android.os.Message;

import com.baidu.aip.asrwakeup3.a.c.a_2;

/** Listener that forwards the final result to a handler: what 6 (finished), arg2 1, obj the text. */
public class c_2 implements a_2 {
    private final Handler handler;

    public c_2(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void a(String text) {
        Message msg = Message.obtain(handler, 6, 0, 1, text);
        handler.sendMessage(msg);
    }
}
