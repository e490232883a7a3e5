package ht.sview.meeting.action.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.domain.VideoBean;
import com.prirozo.conference.video.VideoCommon;

import java.nio.ByteBuffer;

/**
 * A remote video channel drawn from the frames handed to it (soft decoding): each VideoBean
 * holds one RGB565 frame of its width and height.
 */
public class RemoteVideoView extends View {

	/**
	 * Stays -1 until setChannel is called.
	 */
	private int channelId = -1;
	private boolean getVideoData = false;
	private Bitmap frame;
	private final Rect target = new Rect();
	/**
	 * Guards frame, because setVideoBean and onDraw can run on different threads.
	 */
	private final Object frameLock = new Object();

	public RemoteVideoView(Context context) {
		super(context);
	}

	public RemoteVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Opens (true) or closes the channel's video; frames come through setVideoBean. */
	public void setChannel(int channelId, boolean open) {
		VideoCommon videoCommon = CommonFactory.getInstance().getVideoCommon();
		this.channelId = channelId;
		setTag(channelId);
		if (open) {
			videoCommon.openVideo(channelId, null);
		} else {
			videoCommon.closeVideo(channelId);
			// The frame is cleared so that onDraw stops showing the last picture of a closed
			// channel.
			synchronized (frameLock) {
				frame = null;
			}
			invalidate();
		}
	}

	public void setGetVideoData(boolean getVideoData) {
		this.getVideoData = getVideoData;
	}

	public void setVideoBean(VideoBean bean) {
		// Frames are dropped until setGetVideoData(true) is called.
		if (!getVideoData || bean.getVideoData() == null) {
			return;
		}
		int w = bean.getWidth();
		int h = bean.getHeight();
		// RGB565 uses 2 bytes per pixel, so a 320x240 frame needs 153600 bytes. Shorter buffers
		// are dropped, and from longer ones only the first w*h*2 bytes are read.
		if (w <= 0 || h <= 0 || bean.getVideoData().length < w * h * 2) {
			return;
		}
		synchronized (frameLock) {
			// The bitmap is reused while the frame size stays the same; a new size allocates a new
			// bitmap.
			if (frame == null || frame.getWidth() != w || frame.getHeight() != h) {
				frame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			}
			frame.copyPixelsFromBuffer(ByteBuffer.wrap(bean.getVideoData(), 0, w * h * 2));
		}
		// postInvalidate works from any thread, unlike invalidate.
		postInvalidate();
	}

	/** The view's size in pixels, from the channel's reported frame size. */
	public void setVideoSize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null && width > 0 && height > 0) {
			// Height follows the frame's aspect ratio from the current width: width 640 for a
			// 320x240 frame gives height 480. A non-positive width (MATCH_PARENT, WRAP_CONTENT)
			// leaves the height unchanged.
			params.height = params.width > 0 ? params.width * height / width : params.height;
			setLayoutParams(params);
		}
	}

	/** Full video mode: the view fills its parent. */
	public void setVideoMode() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			setLayoutParams(params);
		}
	}

	/** Preview mode: a strip item of the given height. */
	public void setPreview(int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.height = height;
			setLayoutParams(params);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (frameLock) {
			if (frame != null) {
				target.set(0, 0, getWidth(), getHeight());
				// The frame is stretched to fill the whole view, with no aspect correction.
				canvas.drawBitmap(frame, null, target, null);
			}
		}
	}
}
