package ht.svbase.command;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ht.svbase.views.SView;

/**
 * 精确选择器: a crosshair laid over the SView. Each touch on it goes first to the listener
 * (with the crosshair position); when the listener does not consume it, the crosshair follows
 * the finger's movement, so the point to pick is not hidden under the finger.
 */
public class ESelector extends View {

	/**
	 * 选择事件监听器. Return true to consume the event.
	 */
	public interface onListener {
		boolean onHandle(Object sender, ESelectorEvent event);
	}

	/**
	 * A touch on the selector and the crosshair position (SView coordinates) at that time.
	 */
	public static class ESelectorEvent {
		private MotionEvent motionEvent;
		private float selX;
		private float selY;

		public ESelectorEvent(MotionEvent motionEvent, float selX, float selY) {
			this.motionEvent = motionEvent;
			this.selX = selX;
			this.selY = selY;
		}

		public MotionEvent getMotionEvent() {
			return motionEvent;
		}

		public float getSelX() {
			return selX;
		}

		public float getSelY() {
			return selY;
		}
	}

	private SView sView;
	private onListener listener;
	/**
	 * -1 until show puts the crosshair at the centre.
	 */
	private float selX = -1;
	private float selY = -1;
	private float lastX;
	private float lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ESelector(SView sView) {
		this(sView.getContext());
		this.sView = sView;
	}

	private ESelector(Context context) {
		super(context);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
	}

	public void setOnListener(onListener listener) {
		this.listener = listener;
	}

	/**
	 * Lays the selector over the SView, the crosshair at the centre.
	 */
	public void show() {
		if (getParent() == null) {
			sView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Uses the SView's size, so a show before layout puts the crosshair at (0,0).
		selX = sView.getWidth() / 2f;
		selY = sView.getHeight() / 2f;
		setVisibility(View.VISIBLE);
		invalidate();
	}

	public void hide() {
		// Removing the view detaches it; the next show adds it again.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public float getSelX() {
		return selX;
	}

	public float getSelY() {
		return selY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The listener gets the position before this event's move; when it consumes the event, the
		// crosshair stays put.
		if (listener != null && listener.onHandle(this, new ESelectorEvent(event, selX, selY))) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Relative move: the crosshair shifts by the finger's delta, not to the finger, kept
			// within 0..width and 0..height.
			selX = clamp(selX + event.getX() - lastX, getWidth());
			selY = clamp(selY + event.getY() - lastY, getHeight());
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	private static float clamp(float v, int max) {
		// A size of 0 or less means not laid out yet; then no limit applies.
		return max <= 0 ? v : Math.max(0, Math.min(v, max));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = 20 * getResources().getDisplayMetrics().density;
		canvas.drawCircle(selX, selY, r, paint);
		canvas.drawLine(selX - 2 * r, selY, selX + 2 * r, selY, paint);
		canvas.drawLine(selX, selY - 2 * r, selX, selY + 2 * r, paint);
	}
}
