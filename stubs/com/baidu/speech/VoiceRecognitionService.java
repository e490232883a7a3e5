/*
 * Stand-in for com.baidu.speech.VoiceRecognitionService, the recognition service of the Baidu speech
 * SDK, which no public repository serves. ht.sview.activity.SpeechRecognizeActivity binds
 * android.speech.SpeechRecognizer to it by class. No audio is captured: it listens through the
 * stand-in recogniser com.baidu.aip.asrwakeup3.a.c.b_2, whose input(String) gives the text heard,
 * and hands that text back under "origin_result" as {"content":{"item":[text]}}, the form the
 * activity reads.
 */
package com.baidu.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionService;

import com.baidu.aip.asrwakeup3.a.c.a_2;
import com.baidu.aip.asrwakeup3.a.c.b_2;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRecognitionService extends RecognitionService {
    private b_2 recognizer;

    @Override
    protected void onStartListening(Intent recognizerIntent, final Callback listener) {
        if (recognizer != null) {
            recognizer.c();
        }
        recognizer = new b_2(this, new a_2() {
            @Override
            public void a(String text) {
                try {
                    JSONObject content = new JSONObject().put("item", new JSONArray().put(text));
                    Bundle results = new Bundle();
                    results.putString("origin_result", new JSONObject().put("content", content).toString());
                    listener.results(results);
                } catch (JSONException | RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        recognizer.b(new HashMap<String, Object>());
    }

    @Override
    protected void onCancel(Callback listener) {
        if (recognizer != null) {
            recognizer.a();
        }
    }

    @Override
    protected void onStopListening(Callback listener) {
        if (recognizer != null) {
            recognizer.b();
        }
    }
}
