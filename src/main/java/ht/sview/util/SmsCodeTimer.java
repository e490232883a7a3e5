/*
 * Counts down on a TextView, disabling it and showing the remaining seconds on each tick, then
 * re-enables it with a retry label when time runs out.
 */
package ht.sview.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class SmsCodeTimer extends CountDownTimer{
    private TextView countdownView;

    /**
     * Both times are in milliseconds.
     */
    public SmsCodeTimer(TextView view, long millisInFuture, long countDownInterval){
        super(millisInFuture,countDownInterval);
        this.countdownView = view;
    }

    @Override
    public void onFinish() {
        countdownView.setText("重新获取验证码");
        countdownView.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        countdownView.setEnabled(false);
        countdownView.setText(millisUntilFinished/1000+"秒");
        SpannableString spanString  = new SpannableString(countdownView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        // Example: 59500 ms left gives "59秒", and the red span over 0..2 covers "59"; at 9 s it
        // covers "9秒".
        spanString.setSpan(span ,0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        countdownView.setText(spanString);
    }
}
