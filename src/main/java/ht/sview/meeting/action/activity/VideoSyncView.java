package ht.sview.meeting.action.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * A synchronised video item: holds the camera preview being sent on a channel, for a user, with
 * a button that removes it.
 */
public class VideoSyncView extends FrameLayout {

	private int userID;
	private int channelId;
	private LocalVideoView cameraVideo;
	private ImageButton deleteButton;

	public VideoSyncView(Context context) {
		super(context);
	}

	public VideoSyncView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getUserID() {
		return userID;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
		setTag(channelId);
	}

	public int getChannelId() {
		return channelId;
	}

	/** The preview shown in this item (taken from where it was). */
	public void setCameraVideo(LocalVideoView videoView) {
		cameraVideo = videoView;
		// A view can have only one parent, and addView throws if it already has one.
		if (videoView.getParent() instanceof ViewGroup) {
			((ViewGroup) videoView.getParent()).removeView(videoView);
		}
		// Index 0 keeps the preview beneath the delete button, which is added after it.
		addView(videoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 1 for the small strip item (the view's own size), otherwise it fills its parent. */
	public void setVideoSize(int size) {
		ViewGroup.LayoutParams params = getLayoutParams();
		// Size 1 leaves the layout params as they are.
		if (params != null && size != 1) {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			setLayoutParams(params);
		}
	}

	public void setDeleteOnClick(View.OnClickListener listener) {
		// The button is created once; later calls only replace the listener.
		if (deleteButton == null) {
			deleteButton = new ImageButton(getContext());
			deleteButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			deleteButton.setBackground(null);
			addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					android.view.Gravity.TOP | android.view.Gravity.END));
		}
		// The tag is this item, so the listener can tell which item to remove.
		deleteButton.setTag(this);
		deleteButton.setOnClickListener(listener);
	}
}
