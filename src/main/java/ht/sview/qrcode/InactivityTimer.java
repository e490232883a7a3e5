package ht.sview.qrcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes a scan screen that has seen no activity for five minutes, so the camera is not left on.
 * onActivity starts the count again; shutdown stops it.
 */
public final class InactivityTimer {

    /**
     * Five minutes: 5 * 60 * 1000 = 300000 ms.
     */
    static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    public void onActivity() {
        // Removes before posting, so at most one finish is ever pending.
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        // Without this, the posted runnable keeps the activity referenced until it fires.
        handler.removeCallbacks(finisher);
    }
}
