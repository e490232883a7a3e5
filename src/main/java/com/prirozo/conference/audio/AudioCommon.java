/*
 * Declares the audio contract: commands that create and destroy the native voice engine, start and
 * stop its send and receive paths and set speaker volume, plus event methods the native layer
 * calls back.
 */
package com.prirozo.conference.audio;

import android.content.Context;

/** Audio operations and the native audio events, implemented by AudioCommonImpl. */
public interface AudioCommon {

	int createVoe(Context context);
	int destroyVoe();
	int startSend();
	int stopSend();
	int startReceive();
	int stopReceive();
	int setSpeakerVolume(int val);
	void onOpenAudioConfirm(boolean isCheck);
	void onAudioParamChanged(int type, int value, int tag, int reason);
	void onUpdateDeviceStatus(int type, boolean isEnable, boolean isSelect);
	void onSyncVoipCodec(int preset);
}

