/*
 * Exposes static native entry points into the AndroidAdapter library, both for the local camera
 * stream (set up, open, close and push frames) and for per-user control of remote video, including
 * live status, SVC layering, sync and hardware decoding.
 */
package com.prirozo.conference.video.jni;

public class VideoJni {

	static {
		// Runs when the class is first initialised, so the library is loaded before any native
		// method here can be called; if it cannot be found, an UnsatisfiedLinkError is thrown.
		System.loadLibrary("AndroidAdapter");
	}

	public static native void sendMyVideoData(byte[] videoData, int length,
			boolean isHurryUp, int width, int height, boolean needScaleUp);

	public static native void openMyVideo();

	public static native void closeMyVideo();

	public static native void initializeMyVideo(int width, int height,
			int framerate);

	public static native void openVideo(int userId);

	public static native void closeVideo(int userId);

	public static native void eXchange(int id1, int id2);

	public static native void setLiveVideo(int userId, boolean flag);

	public static native void setChannelSvc(int userId, boolean auto,
			int higherRatio, int lowerRatio);

	public static native boolean isSvcEnable(int userId);

	public static native void enableSvc(boolean enable, int userId, int level);

	/**
	 * The level comes back as a long, while enableSvc takes its level as an int.
	 */
	public static native long getChannelSvcLevel(int userId);

	public static native void setVideoSync(int userId, boolean enable);

	public static native void setHardDecoder(int userId, boolean enable);
}
