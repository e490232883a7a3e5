/*
 * Stand-in for the Baidu speech recognition SDK (com.baidu.aip.asrwakeup3, obfuscated names as the
 * app calls them), which no public repository serves. Only the members ht.sview.baiduspeech.recog.
 * SpeechRecognizer calls are here. No audio is captured: the recogniser hands its listener the text
 * that a test or a run gives it through b_2.input(String).
 */
package com.baidu.aip.asrwakeup3.uiasr.b;

import java.util.HashMap;
import java.util.Map;

/** Offline recognition parameters. */
public class d_2 extends b_2 {

    /** Parameters for loading the offline engine: decoder 2 selects offline decoding. */
    public static Map<String, Object> a() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("decoder", 2);
        return map;
    }
}
