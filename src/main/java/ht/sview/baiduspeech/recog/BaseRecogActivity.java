/*
 * Shows a scrolling text page read from a raw resource that the subclass picks, and keeps the
 * recognition mode the subclass passes in. onCreate builds a ScrollView holding one TextView and
 * fills it with the resource decoded as UTF-8.
 */
package ht.sview.baiduspeech.recog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 语音识别页面的基类：显示识别配置说明（raw 资源）并记录识别模式
 */
public abstract class BaseRecogActivity extends Activity {

    /** 识别配置说明的 raw 资源 */
    protected final int textId;

    /** true 离线，false 在线 */
    protected final boolean offlineMode;

    protected TextView descText;

    /**
     * The platform creates activities, so a subclass needs a no-argument constructor that calls
     * this one with its resource id and mode.
     */
    public BaseRecogActivity(int textId, boolean offlineMode) {
        this.textId = textId;
        this.offlineMode = offlineMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        descText = new TextView(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(descText);
        setContentView(scrollView);
        descText.setText(readText());
    }

    private String readText() {
        try {
            InputStream is = getResources().openRawResource(textId);
            // The buffer is sized by available() and filled by one read. On an IOException the
            // page shows an empty string.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
