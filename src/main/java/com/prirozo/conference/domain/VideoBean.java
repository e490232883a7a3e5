/*
 * Plain holder for a frame's bytes with its width and height; the setter keeps the given array by
 * reference, so later changes to that array show through getVideoData.
 */
package com.prirozo.conference.domain;

/** One received video frame and its size. */
public class VideoBean {

	private int width;
	private int height;
	private byte[] videoData;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public byte[] getVideoData() {
		return videoData;
	}

	public void setVideoData(byte[] videoData) {
		this.videoData = videoData;
	}
}
