/*
 * Forwards each video command to a static VideoJni method with the same arguments; only the two
 * SVC queries return the native value. It keeps no state beyond its single lazily created
 * instance. Unlike VideoCommon.openVideo, openVideo here takes only the channel id and no surface.
 */
package com.prirozo.conference.video;

import com.prirozo.conference.video.jni.VideoJni;

/** Facade over the native video calls. */
public class VideoService {

	private static VideoService instance;

	private VideoService() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static VideoService getInstance() {
		if (instance == null) {
			instance = new VideoService();
		}
		return instance;
	}

	/**
	 * Passes the arguments to the native sendMyVideoData in the order given; this parameter list
	 * differs from VideoCommon.sendMyVideoData, so a caller must map one onto the other.
	 */
	public void sendVideoData(byte[] data, int length, boolean isHurryUp, int width, int height,
			boolean needScaleUp) {
		VideoJni.sendMyVideoData(data, length, isHurryUp, width, height, needScaleUp);
	}

	public void openMyVideo() {
		VideoJni.openMyVideo();
	}

	public void closeMyVideo() {
		VideoJni.closeMyVideo();
	}

	public void initializeMyVideo(int width, int height, int frame) {
		VideoJni.initializeMyVideo(width, height, frame);
	}

	public void openVideo(int channelID) {
		VideoJni.openVideo(channelID);
	}

	public void closeVideo(int channelID) {
		VideoJni.closeVideo(channelID);
	}

	/**
	 * Calls the native eXchange, whose name differs in case from this method.
	 */
	public void exChange(int channelID1, int channelID2) {
		VideoJni.eXchange(channelID1, channelID2);
	}

	public void setLiveVideo(int channelID, boolean enable) {
		VideoJni.setLiveVideo(channelID, enable);
	}

	/**
	 * Forwards to the native setVideoSync, the operation VideoCommon names setSyncVedio.
	 */
	public void setVideoSync(int channelID, boolean enable) {
		VideoJni.setVideoSync(channelID, enable);
	}

	public void setHardDecoder(int channelID, boolean enable) {
		VideoJni.setHardDecoder(channelID, enable);
	}

	public void enableSvc(boolean enable, int streamID, int layerNum) {
		VideoJni.enableSvc(enable, streamID, layerNum);
	}

	public boolean isSvcEnable(int streamID) {
		return VideoJni.isSvcEnable(streamID);
	}

	public void setChannelSvc(int streamID, boolean enable, int width, int height) {
		VideoJni.setChannelSvc(streamID, enable, width, height);
	}

	public long getChannelSvcLevel(int streamID) {
		return VideoJni.getChannelSvcLevel(streamID);
	}
}
