package ht.sview.training;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import ht.svbase.views.SView;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;
import ht.sview.frame.SviewResources.StringResources;

/**
 * Info panel across the top of the view during training: the clock (time used, or in a timed
 * exam the time left) and the result line.
 */
public class TrainingTimerFrame extends PopupBase {

	public interface TimeOverListener {
		void onTimeOver();
	}

	private SView view;
	private TextView timeView;
	private TextView resultView;
	/**
	 * Main looper, so tick runs on the UI thread and may set the TextViews.
	 */
	private final Handler clockHandler = new Handler(Looper.getMainLooper());
	private long startTime = 0;
	/** SystemClock.elapsedRealtime() at start: the clock counts on it, not on the wall time. */
	private long startClock = 0;
	/** Time allowed in ms; 0 counts up with no limit. */
	private long timeLimit = 0;
	private boolean running = false;
	private TimeOverListener timeOverListener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// A tick that runs after stop() ends here and posts nothing more.
			if (!running)
				return;
			long used = SystemClock.elapsedRealtime() - startClock;
			// Time over: shows zero and stops before calling the listener, so the listener may
			// call start() again.
			if (timeLimit > 0 && used >= timeLimit) {
				showTime(0);
				stop();
				if (timeOverListener != null)
					timeOverListener.onTimeOver();
				return;
			}
			// With a limit it counts down: limit 90,000 and used 30,500 show 00:00:59.
			showTime(timeLimit > 0 ? timeLimit - used : used);
			// The shown time is recomputed from startClock each run, so a late tick does not add
			// error to it.
			clockHandler.postDelayed(this, 1000);
		}
	};

	public TrainingTimerFrame(View parent, SView view, SViewFrame frame) {
		super(parent, LayoutResources.sview_trainning_timecount, frame);
		this.view = view;
		this.frame = frame;
		onInit();
	}

	@Override
	protected void onInit() {
		timeView = (TextView) contentView.findViewById(IdResources.trainning_timeCount);
		resultView = (TextView) contentView.findViewById(IdResources.trainning_result);
		setLocation(Gravity.TOP | Gravity.LEFT, 0, 0, false);
	}

	@Override
	public void measureContent() {
		super.measureContent();
		setSize(view.getWidth(), getHeight2());
	}

	public void setPopupSize(int width, int height) {
		setSize(width, height);
	}

	/**
	 * Starts the clock; limitMs > 0 counts down from that time and calls the listener when it runs
	 * out.
	 */
	public void start(long limitMs, TimeOverListener listener) {
		// Clears any earlier run so two ticks are never queued.
		stop();
		this.timeLimit = limitMs;
		this.timeOverListener = listener;
		this.startTime = System.currentTimeMillis();
		this.startClock = SystemClock.elapsedRealtime();
		this.running = true;
		resultView.setText("");
		// post, not postDelayed, so the clock shows at once.
		clockHandler.post(tick);
	}

	public void stop() {
		running = false;
		clockHandler.removeCallbacks(tick);
	}

	public boolean isRunning() {
		return running;
	}

	/** Seconds since start. */
	public long getElapsedSeconds() {
		// Counts from the last start and keeps growing after stop().
		return (SystemClock.elapsedRealtime() - startClock) / 1000;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setResult(String text) {
		resultView.setText(text);
	}

	private void showTime(long ms) {
		long s = ms / 1000;
		// Hours do not wrap: 3725 s shows 01:02:05, 100 h shows 100:00:00.
		String clock = String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
		if (timeLimit > 0) {
			clock = view.getResources().getString(StringResources.train_lasttime) + clock;
		}
		timeView.setText(clock);
	}
}
