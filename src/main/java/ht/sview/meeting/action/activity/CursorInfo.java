package ht.sview.meeting.action.activity;

import android.view.View;

/** The cursor ("mark") of one meeting member on the shared model view, and where it is. */
public class CursorInfo {

	private String userId;
	private View view;
	/**
	 * The position is 0,0 until it is set. These setters don't move the view.
	 */
	private float x;
	private float y;

	public CursorInfo(String userId, View view) {
		this.userId = userId;
		this.view = view;
	}

	public String getUserId() {
		return userId;
	}

	public View getView() {
		return view;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
