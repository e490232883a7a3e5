/*
 * Relays each audio callback to the shared AudioCommon after logging it, and drops the event
 * whenever CallbackManager.IS_LEAVED is true.
 */
package com.prirozo.conference.audio.callback;

import com.prirozo.conference.audio.AudioCommon;
import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.common.CommonFactory;

import org.apache.log4j.Logger;

public class AudioCallbakImpl implements AudioCallback {
	
	/**
	 * Fetched once when this object is built, so every callback goes to the AudioCommon the
	 * factory held at that moment.
	 */
	private AudioCommon audioCommon = CommonFactory.getInstance().getAudioCommon() ;
	private Logger log = Logger.getLogger(getClass()) ;

	@Override
	public void onOpenAudioConfirm(boolean bSuccess) {
		log.info("audioCallBack onOpenAudioConfirm ============11111222  "+bSuccess);
		if (!CallbackManager.IS_LEAVED)
			audioCommon.onOpenAudioConfirm(bSuccess) ;
	}

	@Override
	public void onUpdateDeviceStatus(int userID, boolean isHaveDev, boolean isOpenDev) {
		log.info("audioCallBack onUpdateDeviceStatus  userID = "+userID+" isHaveDev = "+isHaveDev+" isOpenDev = "+isOpenDev);
		if (!CallbackManager.IS_LEAVED)
			audioCommon.onUpdateDeviceStatus(userID, isHaveDev, isOpenDev) ;
	}

	@Override
	public void onSyncVoipCodec(int nVoipCodec) {
		log.info("audioCallBack onSyncVoipCodec = "+nVoipCodec) ;
		if (!CallbackManager.IS_LEAVED)
			audioCommon.onSyncVoipCodec(nVoipCodec) ;
	}

	@Override
	public void onAudioParamChanged(int recAudioCodec,int recAudioSamplerate,int sendAudioCodec,int sendAudioSamplerate) {
		// Unlike the other callbacks this one is not logged; it still checks IS_LEAVED before
		// forwarding the four codec and sample-rate values unchanged.
		if (!CallbackManager.IS_LEAVED)
			audioCommon.onAudioParamChanged(recAudioCodec,recAudioSamplerate,sendAudioCodec,sendAudioSamplerate) ;
	}
	
}
