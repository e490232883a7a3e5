/*
 * Draws an on-screen joystick on a transparent SurfaceView that sits above the view. It reports
 * the knob's direction and how far it is pushed. drawFrame centres the wheel in the view and
 * starts a thread that redraws the wheel and knob every 30 ms until stopped is set. A touch-down
 * inside the wheel starts a 50 ms timer that sends the angle in degrees and the ratio to the
 * RudderListener. Touch-moves clamp the knob to the wheel and schedule a 100 ms task, which posts
 * to the handler so the current camera state is sent through MacroFactory. Touch-up sends a zero
 * reading, cancels both timers and puts the knob back in the centre.
 */
package ht.sview.walkthrough;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ht.svbase.macro.MacroFactory;
import ht.svbase.natives.ViewNatives;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.frame.SViewFrame;
import ht.sview.util.GeometryUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WalkthroughRocker extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	public static final int MODE_WALK = 1;
	private SurfaceHolder holder;
	private Context context;
	private SViewFrame sViewFrame;
	private Paint paint;
	public boolean stopped = false;
	/**
	 * This starting value is replaced by the view's midpoint each time drawFrame runs while not
	 * stopped.
	 */
	private Point center = new Point(70, 70);
	private Point ctrlPoint;
	/**
	 * Both radii start in dip, drop to smaller values on non-tablets, and are converted to pixels
	 * in the constructors.
	 */
	private int rudderRadius = 25;
	private int wheelRadius = 70;
	Bitmap rockerBg, rockerCtrl;
	/**
	 * Runs from 0 at the centre to 1 at or beyond the rim.
	 */
	private float ratio = 0;
	private boolean timerScheduled = false;
	private RudderListener rudderListener = null;
	float angle;

	TimerTask touchTask = null;

	public WalkthroughRocker(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		DisplayMetrics dms = getResources().getDisplayMetrics();
		boolean isTablet = UIHelper.isPad(dms);
		if (!isTablet) {
			rudderRadius = 17;
			wheelRadius = 50;
		}
		// The cast requires the context to be a ContextThemeWrapper, or a ClassCastException is
		// thrown.
		wheelRadius = UIHelper.dip2px((ContextThemeWrapper) context, wheelRadius);
		rudderRadius = UIHelper.dip2px((ContextThemeWrapper) context, rudderRadius);
		setKeepScreenOn(true);
		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setAntiAlias(true);
		ctrlPoint = new Point(center);

		setFocusable(true);
		setFocusableInTouchMode(true);
		this.setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSPARENT);

	}

	public WalkthroughRocker(Context context) {
		super(context);
		this.context = context;
		DisplayMetrics dms = getResources().getDisplayMetrics();
		boolean isTablet = UIHelper.isPad(dms);
		if (!isTablet) {
			rudderRadius = 17;
			wheelRadius = 50;
		}
		wheelRadius = UIHelper.dip2px((ContextThemeWrapper) context, wheelRadius);
		rudderRadius = UIHelper.dip2px((ContextThemeWrapper) context, rudderRadius);
		setKeepScreenOn(true);
		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setAntiAlias(true);
		ctrlPoint = new Point(center);

		setFocusable(true);
		setFocusableInTouchMode(true);
		this.setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSPARENT);

	}

	/**
	 * Scaled to the current wheel diameter, so call the radius setters first; changing the radius
	 * later does not rescale a bitmap already set.
	 */
	public void setRockerBg(Bitmap bitmap) {
		rockerBg = Bitmap.createScaledBitmap(bitmap, wheelRadius * 2, wheelRadius * 2, true);
	}

	public void setRockerCtrl(Bitmap src) {
		rockerCtrl = Bitmap.createScaledBitmap(src, rudderRadius * 2, rudderRadius * 2, true);
	}

	public void setmWheelRadius(int radius) {
		wheelRadius = UIHelper.dip2px((ContextThemeWrapper) context, radius);
	}

	public void setmRudderRadius(int rudderRadius) {
		this.rudderRadius = UIHelper.dip2px((ContextThemeWrapper) context, rudderRadius);
	}

	/**
	 * Each frame locks the canvas under the holder's lock, clears it to transparent, then draws a
	 * bitmap or a plain circle. Any exception is printed, and the canvas is still posted if it was
	 * obtained.
	 */
	@Override
	public void run() {
		while (!stopped) {
			Canvas canvas = null;
			try {
				synchronized (holder) {
					canvas = holder.lockCanvas();
					canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
					if (rockerBg != null)
						canvas.drawBitmap(rockerBg, center.x - wheelRadius, center.y - wheelRadius, paint);
					else {
						paint.setColor(Color.CYAN);
						canvas.drawCircle(center.x, center.y, wheelRadius, paint);
					}

					if (rockerCtrl != null)
						canvas.drawBitmap(rockerCtrl, ctrlPoint.x - rudderRadius, ctrlPoint.y - rudderRadius, paint);
					else {
						paint.setColor(Color.RED);
						canvas.drawCircle(ctrlPoint.x, ctrlPoint.y, rudderRadius, paint);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		drawFrame();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopped = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Distance from the wheel centre decides whether a touch-down counts and how the knob is
		// placed.
		final float distance = GeometryUtil.distance(center.x, center.y, event.getX(), event.getY());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch-down outside the wheel starts no timers, so later moves in that gesture
			// schedule no camera task.
			if (!(distance > wheelRadius)) {

				startTimer();

				if (macTimer == null)
					macTimer = getMacTimer();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The listener hears a zero reading before the timers stop, so the camera can come to
			// rest.
			if (rudderListener != null)
				rudderListener.onRudder(MODE_WALK, 0, 0);

			stopTimer();

			stopMacTimer();
			ctrlPoint = new Point(center);
			ratio = 0;
			angle = 0;
			if (touchTask != null) {
				touchTask.cancel();
				touchTask = null;
			}

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Example: with wheelRadius 100 px, a touch 60 px from the centre gives ratio 0.6. A
			// touch 150 px away puts the knob on the rim along the same line, with ratio 1.
			if (distance <= wheelRadius) {
				ctrlPoint.set((int) event.getX(), (int) event.getY());

				ratio = distance / wheelRadius;
			} else {
				ctrlPoint = GeometryUtil.offsetPoint(center, new Point((int) event.getX(), (int) event.getY()),
						wheelRadius);
				ratio = wheelRadius / wheelRadius;
			}

			if (rudderListener != null) {
				angle = GeometryUtil.angleBetween(center,
						new Point((int) event.getX(), (int) event.getY()));

			}
			// Only one camera task is made per gesture; it is scheduled only if touch-down created
			// macTimer, and it is cleared on touch-up.
			if (touchTask == null) {
				touchTask = new TimerTask()

				{
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 0;

						handler.sendMessage(msg);
					}
				};
				if (macTimer != null && touchTask != null)
					macTimer.schedule(touchTask, 0, 100);
			}
		}

		return true;
	}

	public Timer getMacTimer() {
		if (macTimer == null) {
			macTimer = new Timer();
		}
		return macTimer;
	}

	/**
	 * The timer is nulled after cancel, because a cancelled java.util.Timer rejects new tasks; the
	 * next touch-down builds a new one.
	 */
	public void stopMacTimer() {
		if (macTimer != null) {
			macTimer.cancel();
			macTimer.purge();
		}
		macTimer = null;
	}

	/**
	 * Converts radians to whole degrees from 0 to 360. For example, -π/2 gives -90 and then 90,
	 * π/2 gives 90 and then 270, and 0 stays 0.
	 */
	private int convertAngle(float angle) {
		int arcAngle = (int) Math.round(angle / Math.PI * 180);
		if (arcAngle <= 0) {
			arcAngle = -arcAngle;
		} else {
			arcAngle = 180 - arcAngle + 180;
		}
		return arcAngle;
	}

	public void setSViewFrame(SViewFrame sViewFrame) {
		this.sViewFrame = sViewFrame;
	}

	public void setRudderListener(RudderListener rudderListener) {
		this.rudderListener = rudderListener;
	}

	/**
	 * Setting true clears the surface once and ends the draw loop; setting false centres the wheel
	 * again and starts a new draw thread.
	 */
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
		Log.Err("isStop " + stopped);
		drawFrame();
	}

	public boolean getIsHided() {
		return stopped;
	}

	/**
	 * Needs a drawable surface: if lockCanvas returns null, it returns without starting the draw
	 * thread.
	 */
	public void drawFrame() {
		Canvas canvas = null;
		try {
			if (!stopped) {
				canvas = holder.lockCanvas();
				if (holder != null && canvas != null) {
					canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
				} else {
					return;
				}
				int width = getWidth();
				int height = getHeight();

				center = new Point(width / 2, height / 2);
				ctrlPoint = new Point(center);
				new Thread(this).start();
			} else {
				if (holder != null) {
					canvas = holder.lockCanvas();
					if (canvas != null) {
						canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	Timer timer = new Timer();
	TimerTask timerTask = null;
	Timer macTimer = new Timer();
	/**
	 * Runs on the thread that built the view, and requires setSViewFrame to have been called
	 * before the first touch-move schedules a message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SView sview = sViewFrame.getSView();
				MacroFactory.setWalkThrough(sview, true, ViewNatives.getCameraStates(sview.getNativeViewID()));
				Log.e(getClass().getSimpleName(), "漫游协同");
				break;
			}
		}

	};

	public Timer getTime() {
		if (timer == null) {
			timer = new Timer();
		}
		return timer;
	}

	public TimerTask getTask() {
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread and calls the listener only once one is set.
					RudderListener listener = rudderListener;
					if (listener != null)
						listener.onRudder(MODE_WALK, convertAngle(angle), ratio);
				}
			};
		}
		return timerTask;
	}

	/**
	 * timerScheduled stops a second touch-down from scheduling the same task twice; readings start
	 * after 10 ms and repeat every 50 ms.
	 */
	private void startTimer() {

		if (timer == null) {
			timer = getTime();
		}
		if (timerTask == null) {
			timerTask = getTask();
		}

		if (!timerScheduled) {
			timer.schedule(timerTask, 10, 50);
			timerScheduled = true;
		}
		android.util.Log.e("Timer", "执行定时器");
	}

	/**
	 * Timer, task and flag are all reset, so the next startTimer builds and schedules fresh ones.
	 */
	private void stopTimer() {

		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = null;
		timer = null;
		timerScheduled = false;
		android.util.Log.e("Timer", "定时器关闭");

	}

	/**
	 * rotate is in degrees from 0 to 360 as given by convertAngle; ratio runs from 0 to 1, and
	 * both are 0 on release.
	 */
	public static interface RudderListener {
		public void onRudder(int mode, int rotate, float ratio);
	}
}
