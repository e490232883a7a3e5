/*
 * Makes the image pulse by switching between fade-in and fade-out animations. From construction, a
 * daemon Timer fires every duration ms. Its task flips a phase counter between 1 and 2 and sends
 * it to the handler, which replaces the view's animation on the thread that created the view.
 * Detaching cancels the timer and drops any pending messages, and attaching again starts a new
 * timer.
 */
package ht.sview.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import ht.sview.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("AppCompatCustomView")
public class BlinkImageView extends ImageView {
	/**
	 * Null between a detach and the next attach; onAttachedToWindow relies on that to decide
	 * whether to start a new timer.
	 */
	private Timer blinkTimer; // 闪烁时间
	/**
	 * Checked on every timer tick; while false the task sends nothing, but the timer keeps firing.
	 */
	private boolean blinking = true;//孤烟图片是否正在闪烁
	/**
	 * Serves both as each fade's length and as the timer period, so each fade gets exactly one
	 * tick.
	 */
	private final int duration = 1000; // 图片渐变的时间
	private Context context;
	private ImageView target;
	/**
	 * Last phase sent: 0 before the first tick, then 1 and 2 in turn.
	 */
	private int phase=0;

	/**
	 * Runs on the looper of the thread that built the view, so the timer thread never touches the
	 * view itself; what 1 fades in, what 2 fades out, and other values change nothing.
	 */
	public Handler handler = new Handler() {//这个handler中可以处理闪动图片闪动的逻辑
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1://先显示，淡入
				target.clearAnimation();
				target.setAnimation(getFadeIn());
				break;
			case 2://后不显示，淡出
				target.clearAnimation();
				target.setAnimation(getFadeOut());
				break;
	
			}
			super.handleMessage(msg);
		}
	};

	public BlinkImageView(Context context) {
		super(context);
		this.context=context;
		target=this;
		scheduleBlink();
	}

	public BlinkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		target=this;
		scheduleBlink();
	}


	public BlinkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
		target=this;
		scheduleBlink();
	}

	private Animation getFadeIn(){
		Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.alpha_fade_in);
		fadeIn.setDuration(duration);
		fadeIn.setStartOffset(100);
		return fadeIn;
	}
	
	private Animation getFadeOut(){
		Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.alpha_fade_out);
		fadeOut.setDuration(duration);
		fadeOut.setStartOffset(100);
		return fadeOut;
		
	}
	

	private void scheduleBlink() {

		blinkTimer = new Timer(true);
		TimerTask task = new TimerTask(){
			public void run() {
				if (blinking)  {
					// Resets 2 to 0 before the increment, which gives the sequence 1, 2, 1, 2.
					if(phase==2){
						phase=0;
					}
					phase++;
					Message message = new Message();
					message.what = phase;
					BlinkImageView.this.handler.sendMessage(message);
				}

			}
		};
		// With no initial delay the first fade-in is queued at once, then one message follows
		// every duration ms.
		blinkTimer.schedule(task, 0, duration);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructors already started a timer, so a new one is made only after a detach has
		// nulled it.
		if (blinkTimer == null) {
			scheduleBlink();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (blinkTimer != null) {
			blinkTimer.cancel();
			blinkTimer = null;
		}
		// A null token removes every pending message, so no fade is applied to a detached view.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

}
