/*
 * Per-channel holder that pairs a channel id with a decode state and keeps slots for a hardware
 * decoder, a HandlerThread and its Handler. It only stores these objects; creating, starting or
 * quitting the decoder and the thread is left to the code that sets them.
 */
package com.prirozo.conference.video;

import android.os.Handler;
import android.os.HandlerThread;

/** The decoding state of one video channel: its hard decoder, or the surface thread for soft decoding. */
public class DecoderBean {

	/**
	 * Set only by the constructor, with no getter or setter.
	 */
	private int channelID;
	private int decState;
	private AvcHardDecoder mCodec;
	private Handler surfaceHandler;
	private HandlerThread surfaceThread;

	public DecoderBean(int channelID, int decState) {
		this.channelID = channelID;
		this.decState = decState;
	}

	public AvcHardDecoder getmCodec() {
		return mCodec;
	}

	public void setmCodec(AvcHardDecoder mCodec) {
		this.mCodec = mCodec;
	}

	public int getDecState() {
		return decState;
	}

	public void setDecState(int decState) {
		this.decState = decState;
	}

	public Handler getSurfaceHandler() {
		return surfaceHandler;
	}

	public void setSurfaceHandler(Handler surfaceHandler) {
		this.surfaceHandler = surfaceHandler;
	}

	public HandlerThread getSurfaceThread() {
		return surfaceThread;
	}

	public void setSurfaceThread(HandlerThread surfaceThread) {
		this.surfaceThread = surfaceThread;
	}
}
