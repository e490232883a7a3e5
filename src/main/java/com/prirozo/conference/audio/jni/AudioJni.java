/*
 * Static native bindings for starting and stopping audio send and receive, speaker volume, and
 * engine setup and teardown.
 */
package com.prirozo.conference.audio.jni;

import android.content.Context;

public class AudioJni {

	static{
		// Loaded on class initialization, so it precedes every native call.
		System.loadLibrary("AndroidAdapter") ;
	}
	
	public static native int startSend();
	public static native int stopSend();
	public static native int startReceive();
	public static native int stopReceive();
	public static native int setSpeakerVolume (int volume) ;
	public static native int createVoe(Context context);
	public static native int destroyVoe();
}
