/*
 * Forwards each audio command to the static AudioJni method of the same name and returns its int
 * result unchanged; the class keeps no state beyond its single lazily created instance.
 */
package com.prirozo.conference.audio;

import android.content.Context;

import com.prirozo.conference.audio.jni.AudioJni;

/** Facade over the native audio calls. */
public class AudioService {

	private static AudioService instance;

	private AudioService() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AudioService getInstance() {
		if (instance == null) {
			instance = new AudioService();
		}
		return instance;
	}

	public int createVoe(Context context) {
		return AudioJni.createVoe(context);
	}

	public int destroyVoe() {
		return AudioJni.destroyVoe();
	}

	public int startSend() {
		return AudioJni.startSend();
	}

	public int stopSend() {
		return AudioJni.stopSend();
	}

	public int startReceive() {
		return AudioJni.startReceive();
	}

	public int stopReceive() {
		return AudioJni.stopReceive();
	}

	public int setSpeakerVolume(int volume) {
		return AudioJni.setSpeakerVolume(volume);
	}
}
