/*
 * Contract the audio layer calls back on: open-audio confirmation, per-user device status, VoIP
 * codec sync, and audio parameter changes.
 */
package com.prirozo.conference.audio.callback;

public interface AudioCallback{
	
	public void onOpenAudioConfirm (boolean bSuccess); 
	
	public void onUpdateDeviceStatus (int userID, boolean isHaveDev, boolean isOpenDev);
	
	public void onSyncVoipCodec (int nVoipCodec);
	
	public void onAudioParamChanged(int recAudioCodec,int recAudioSamplerate,int sendAudioCodec,int sendAudioSamplerate);
	
}
