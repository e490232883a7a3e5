/*
 * Declares the video contract in two groups. The first is commands the app issues, such as opening
 * and closing channels, sending its own camera frames and configuring SVC layers per stream. The
 * second is the on-prefixed events the native layer raises for new channels, frames, resolution
 * changes and closures. Channels are addressed by channelID, and the SVC methods use streamID.
 */
package com.prirozo.conference.video;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;

/** Video operations and the native video events, implemented by VideoCommonImpl. */
public interface VideoCommon {

	void sendMyVideoData(byte[] data, int height, boolean bKeyFrame, int frame, int angle, boolean bRGB);
	void openVideo(int channelID, SurfaceView surface);
	void closeVideo(int channelID);
	void onVideoData(byte[] frameDataBytes, int wirteCount, int channelID);
	void onNewVideo(int uid, int channelID);
	void onVedioResolutionChanged(int channelID, int width, int height);
	void onDecoderResolutionChanged(int channelID, int width, int height);
	void openMyVideo();
	void closeMyVideo();
	void initializeMyVideo(int width, int height, int frame);
	void onVideoInfo(int uid, int channelID, boolean bVideosource);
	void onOpenMyVideo(boolean isopen);
	void setSyncVedio(int channelID, boolean bEnable);
	void onVideoClose(int channelID);
	void exChange(int nChannelID1, int nChannelID2);
	void addSurfaceHanlder(HandlerThread surfaceThread, Handler surfaceHandler, int channalID);
	void setLiveVideo(int channelID, boolean bEnable);
	void onChannelLiveUpdate(int channelID, boolean bEnable);
	void onSwitchToSoftEncode(boolean switchToSoftEncode);
	void onEnrollCompleted();
	void enableSvc(boolean enable, int streamID, int layerNum);
	boolean isSvcEnable(int streamID);
	void setChannelSvc(int streamID, boolean enable, int width, int height);
	/**
	 * Returns a long, matching VideoService.getChannelSvcLevel.
	 */
	long getChannelSvcLevel(int streamID);
	void onNeedChangeSvcLevel(boolean bForward, int streamID, int srcLevel);
}

