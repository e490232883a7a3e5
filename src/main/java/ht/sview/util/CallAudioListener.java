/*
 * Pauses and restores outgoing audio around phone calls. When a call rings, it records whether
 * audio was being captured and stops sending. When the line returns to idle, it recreates the
 * audio engine on the shared activity instance and, if the mic-open flag is set, restores the
 * sending state it saw before the call.
 */
package ht.sview.util;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.AudioCommonImpl;

import ht.sview.ASViewActivity;

import org.apache.log4j.Logger;

public class CallAudioListener extends PhoneStateListener {
	private static final String TAG = CallAudioListener.class.getName();
	private final Logger logger = Logger.getLogger(getClass());
	private AudioCommonImpl audioCommon = (AudioCommonImpl) CommonFactory.getInstance().getAudioCommon();

	/**
	 * Set only on RINGING, so an outgoing call, which goes straight to OFFHOOK, leaves the value
	 * from the last incoming call, or false.
	 */
	private boolean wasRecording = false;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			audioCommon.createVoe(ASViewActivity.instance);
			if (AudioCommonImpl.isPCopenMic) {
				if (wasRecording) {
					// 如果在通话前在录音，结束通话后也需要继续录音
					audioCommon.startSend();
				} else {
					// 如果在通话前没有在录音，结束通话后需要停止录音
					audioCommon.stopSend();
				}
			}

			break;

		case TelephonyManager.CALL_STATE_OFFHOOK:
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			// 保存电话前是否在进行录音
			wasRecording = audioCommon.isRecording();
			// 有电话进来，停止录音和传输
			audioCommon.stopSend();

			break;
		default:
			break;
		}
	}
}
