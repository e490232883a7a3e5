/*
 * Receives a shared desktop stream and decodes it with a hardware AVC decoder that draws onto a
 * SurfaceView, reporting progress to a UI Handler. The sharing side drives it through
 * onInitialize_Browser (frame size), onASBeginShare, onASStopShare and onRecieveData_Browser for
 * each frame. The UI calls setIsReceive with a SurfaceView to create or release the decoder and
 * setShow to turn rendering on or off. setHandler must come before setIsReceive(true, ...),
 * setShow and frame delivery, because those paths post to handler directly. decodeState moves from
 * -1 to 1 on the first decoded frame, so DT_READY is posted once per decoder or share start.
 */
package com.prirozo.conference.common.impl;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import com.prirozo.conference.shareDt.AvcHardDecoder;
import com.prirozo.conference.shareDt.ShareDtCommon;
import com.prirozo.conference.shareDt.ShareDtService;

import org.apache.log4j.Logger;

/**
 * 桌面共享
 */
public class ShareDtCommonImpl extends BaseCommon implements ShareDtCommon {

	private final Logger log = Logger.getLogger(getClass().getName());

	private Handler handler;

	private AvcHardDecoder avcHardDecoder = null;
	
	/**
	 * Default frame size until onInitialize_Browser supplies the sender's width and height.
	 */
	private int DT_WIDTH  = 352;
	
	private int DT_HEIGHT = 288;
	
	private boolean isShared = false;
	
	private boolean isHardDecoder = false;
	
	private boolean isReceive = false;
	
	private boolean isRender = false;
	
	/**
	 * -1 until a frame decodes, then 1; reset to -1 when a new decoder is created and on
	 * onInitialize_Browser.
	 */
	private int decodeState = -1;
	
	byte[] asData = null;
	
	private ShareDtService asService = ShareDtService.getInstance();
	
	public ShareDtCommonImpl() {
		// Hardware decoding is assumed from API 16 on; setIsReceive(boolean, SurfaceView) replaces
		// this with the result of decoder initialisation.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
			this.isHardDecoder = true;
		}
	}

	@Override
	public int initializeShare() {
		return 0;
	}
	
	@Override
	public int beginShare() {
		return 0;
	}
	
	@Override
	public int setIsReceive(boolean isReceive) {
		this.isReceive = isReceive;
		return asService.setIsReceive(isReceive);
	}
	
	/**
	 * The initDecoder result overwrites isHardDecoder, so one failed init turns hardware decoding
	 * off for later calls as well. On failure it posts INIT_DECODE_FAILED and returns -1 without
	 * notifying the service. With a null surface no decoder is created, but the receive flag is
	 * still forwarded. Passing false releases the decoder. Either way, the one-argument
	 * setIsReceive records the flag and returns ShareDtService's result.
	 */
	public int setIsReceive(boolean isReceive,SurfaceView surfaceView) {
		int result = -1;
		if(isReceive) {
			if(isHardDecoder && surfaceView!=null) {
				//创建硬解码器
				avcHardDecoder = new AvcHardDecoder();
				decodeState = -1;
				this.isHardDecoder = avcHardDecoder.initDecoder(surfaceView);
			}
			if(!isHardDecoder) {
				handler.obtainMessage(INIT_DECODE_FAILED).sendToTarget();
				return result;
			}
		} else {
			if(isHardDecoder && avcHardDecoder!=null) {
				//释放硬解码器
				avcHardDecoder.releaseDecoder();
				avcHardDecoder = null;
			}
		}
		result = setIsReceive(isReceive);
		return result;
	}

	@Override
	public int switchShareState(int shareState) {
		return 0;
	}

	@Override
	public int getShareParam() {
		return 0;
	}

	@Override
	public int sendShareData(String filter, int type) {
		return 0;
	}
	
	public void setShow(boolean isShow){
		if(avcHardDecoder!=null){
			avcHardDecoder.setRender(isShow);
			this.isRender = isShow;
			// Message code 8 carries the Boolean show state as obj; it is sent only while a
			// decoder exists.
			Message msg = handler.obtainMessage(8);
			msg.obj = isShow;
			msg.sendToTarget();
		}
	}
	
	@Override
	public int setAdmissionControl() {
		return 0;
	}
	
	@Override
	public int cancelControl() {
		return 0;
	}
	
	@Override
	public int requestControl() {
		return 0;
	}
	
	@Override
	public int applyControl(int userId, boolean ctrl) {
		return 0;
	}
	
	@Override
	public int sendKeyMouseAction() {
		return 0;
	}
	
	@Override
	public void onInitialize_Browser(int width, int height) {
		DT_WIDTH = width;
		DT_HEIGHT = height;
		this.isShared = true;
		decodeState = -1;
		if(handler!=null) {
			handler.obtainMessage(INIT_BROWSER).sendToTarget();
		}
	}

	@Override
	public void onASBeginShare() {
		if(handler!=null) {
			handler.obtainMessage(START_SHARE_DT).sendToTarget();
		}
	}

	@Override
	public void onASStopShare() {
		this.isShared = false;
		if(handler!=null) {
			handler.obtainMessage(STOP_SHARE_DT).sendToTarget();
		}
	}

	@Override
	public void onRecieveData_Browser(byte[] data, int nSize, int nType) {
		if(isHardDecoder && avcHardDecoder!=null) {
			int decodeCode = avcHardDecoder.decodeFrame(data,nSize);
			if(decodeCode==AvcHardDecoder.AVC_DECODE_STATE_TRUE) {
				// Example: the first successful frame sets decodeState to 1 and posts DT_READY;
				// later frames post nothing until decodeState is reset.
				if(decodeState!=1) {
					Message msg = handler.obtainMessage(DT_READY);
					handler.sendMessage(msg);
					decodeState = 1;
				}
			}
		}
	}	
	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void OnApplyDeskTopControlRqst() {}

	@Override
	public void PushKeybMouseData2UI() {}

	@Override
	public void OnApplyDeskTopControlRqst(int applyUserId) {}

	@Override
	public void OnApplyDeskTopControl(boolean ctrlSuccess) {}

	@Override
	public void OnApplyDeskTopGrantCtrlRqst() {}

	@Override
	public void OnCancleApplyDeskTopCtrlRqst() {}

	@Override
	public void OnAdmissionControl(int userId) {}

	@Override
	public void responseGrantCtrl(boolean isAgree) {}

	@Override
	public void requestGrantCtrl(int nDesktopShareWindow) {}


	@Override
	public void OnApplyCancleCtrl() {}

	@Override
	public void onPauseDeskTop_Browser() {}

	@Override
	public void OnAsSharefailure(int reason) {}
	
	public boolean isReceive(){
		return isReceive;
	}
	
	public boolean isHardDecoder(){
		return isHardDecoder;
	}
	
	public boolean isShared() {
		return isShared;
	}

	public void setShared(boolean isShared) {
		this.isShared = isShared;
	}

	public boolean isRender() {
		return isRender;
	}

	public void setRender(boolean isRender) {
		this.isRender = isRender;
	}

	public int getDT_WIDTH() {
		return DT_WIDTH;
	}

	public int getDT_HEIGHT() {
		return DT_HEIGHT;
	}

	public int getDecodeState() {
		return decodeState;
	}
	
}
