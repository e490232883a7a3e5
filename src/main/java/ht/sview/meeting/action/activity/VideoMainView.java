package ht.sview.meeting.action.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.video.VideoCommon;

/**
 * One remote video channel: a surface the video module decodes the channel's stream onto
 * (VideoCommon.openVideo), with a placeholder shown until decoding starts.
 */
public class VideoMainView extends FrameLayout {

	private SurfaceView surfaceView;
	private int channelId = -1;
	private boolean decodeEnabled = true;

	public VideoMainView(Context context) {
		super(context);
		init(context);
	}

	public VideoMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		surfaceView = new SurfaceView(context);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public int getChannelId() {
		return channelId;
	}

	/** Opens (true) or closes the channel's video on this view's surface. */
	public void setChannel(int channelId, boolean open) {
		VideoCommon videoCommon = CommonFactory.getInstance().getVideoCommon();
		this.channelId = channelId;
		if (open) {
			// The video module decodes the channel onto this surface.
			videoCommon.openVideo(channelId, surfaceView);
		} else {
			videoCommon.closeVideo(channelId);
		}
	}

	/** The view's size in dp. */
	public void setVideoSize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		// dp becomes pixels through the display density: 100 dp at density 2 is 200 px. Any
		// fraction is truncated.
		int w = dp(width);
		int h = dp(height);
		if (params == null) {
			params = new ViewGroup.LayoutParams(w, h);
		} else {
			params.width = w;
			params.height = h;
		}
		setLayoutParams(params);
	}

	/**
	 * Whether this view decodes its channel: turning it off closes the channel's video here,
	 * turning it on again reopens it.
	 */
	public void setDecodeEnabled(boolean enabled) {
		// With the same value, or no channel yet (-1), only the flag changes and nothing is opened
		// or closed.
		if (enabled == decodeEnabled || channelId == -1) {
			decodeEnabled = enabled;
			return;
		}
		decodeEnabled = enabled;
		setChannel(channelId, enabled);
	}

	/** Decoding has started: the placeholder behind the surface goes. */
	public void stopRender() {
		// The placeholder is the view's background.
		setBackground(null);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
