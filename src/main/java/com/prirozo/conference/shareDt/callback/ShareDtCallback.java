/*
 * Events the desktop-sharing layer raises: start, pause, stop, initialization with screen width
 * and height, incoming frame data, control requests and share failure.
 */
package com.prirozo.conference.shareDt.callback;

public interface ShareDtCallback {
	// 开始共享桌面
	void onStartDeskTop_Browser();

	// 暂停共享桌面
	void onPauseDeskTop_Browser();

	// 停止共享桌面(EXIT)
	void onStopDeskTop_Browser();

	// 初始共享桌面
	void onInitialize_Browser(int width, int height);

	// 接收数据
	void onRecieveData_Browser(byte[] data, int length, int nResoluteType);
	
	void onApplyCancleCtrl();


	 void onAdmissionControl(int admission);
	 
	 /**
	  * Overloads the no-argument onApplyDeskTopControlRqst declared below; implementations need
	  * both.
	  */
	 void onApplyDeskTopControlRqst(int admission);
	 
		void onApplyDeskTopControl(boolean accepted);
		void onApplyDeskTopControlRqst();
		void onPushKeybMouseData2UI();
		void onApplyDeskTopGrantCtrlRqst();
		void onCancleApplyDeskTopCtrlRqst();
		
		void onAsSharefailure(int errorCode);

}
