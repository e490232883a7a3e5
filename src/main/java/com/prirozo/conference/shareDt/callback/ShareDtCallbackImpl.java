/*
 * Forwards desktop-sharing events to the ShareDtCommon that CommonFactory supplies when the object
 * is constructed. Forwarding happens only while CallbackManager.IS_LEAVED is false, so events that
 * arrive after leaving are logged and dropped. Only start, stop, initialize and receive-data are
 * forwarded; start maps to onASBeginShare and stop to onASStopShare. Pause, the control events and
 * share failure are accepted and do nothing.
 */
package com.prirozo.conference.shareDt.callback;

import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.shareDt.ShareDtCommon;

import org.apache.log4j.Logger;

public class ShareDtCallbackImpl implements ShareDtCallback {
	private final Logger log = Logger.getLogger(this.getClass());
	private ShareDtCommon sdCommon = null;

	public ShareDtCallbackImpl() {
		// Looked up once here and reused by every forwarding method.
		sdCommon = CommonFactory.getInstance().getSdCommon();
	}

	public void onStartDeskTop_Browser() {
		log.info("OnStartDeskTop_Browser");
		if (!CallbackManager.IS_LEAVED) {
			sdCommon.onASBeginShare();
		}

	}

	public void onStopDeskTop_Browser() {
		log.info("OnStopDeskTop_Browser");
		if (!CallbackManager.IS_LEAVED) {
			sdCommon.onASStopShare();
		}
	}

	public void onInitialize_Browser(int width, int height) {
		log.info("OnInitialize_Browser width=" + width + " height=" + height);
		if (!CallbackManager.IS_LEAVED) {
			sdCommon.onInitialize_Browser(width, height);
		}
	}

	/**
	 * Not forwarded, even though ShareDtCommon declares onPauseDeskTop_Browser.
	 */
	public void onPauseDeskTop_Browser() {
	}

	public void onRecieveData_Browser(byte[] data, int len, int type) {
		// Logs every packet's length and type, even when the guard below then drops it.
		log.info("OnRecieveData_Browser data length:" + len + " type:" + type);
		if (!CallbackManager.IS_LEAVED) {
			sdCommon.onRecieveData_Browser(data, len, type);
		}
	}

	public void onApplyCancleCtrl() {

	}

	public void onAdmissionControl(int admission) {

	}

	public void onApplyDeskTopControlRqst(int admission) {

	}

  public void onApplyDeskTopControl(boolean accepted) {
  }

  public void onApplyDeskTopControlRqst() {
  }

  public void onPushKeybMouseData2UI() {
  }

  public void onApplyDeskTopGrantCtrlRqst() {
  }

  public void onCancleApplyDeskTopCtrlRqst() {
  }

  /**
   * Ignored; nothing reaches ShareDtCommon.OnAsSharefailure from here.
   */
  public void onAsSharefailure(int errorCode) {
  }

}
