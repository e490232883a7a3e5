/*
 * Declares the desktop-sharing contract: numeric message codes plus request methods, most
 * returning an int status, and event methods named On or on. Interface fields are implicitly
 * public static final, so the codes are shared constants. The values are 1, 2, 3, 5, 6, 7, 8, 9
 * and 11, each distinct.
 */
package com.prirozo.conference.shareDt;

public interface ShareDtCommon {

	public int CHECK_SWITCH = 0x8;// 检查开关
	public int STOP_SHARE_DT = 0x5;// 预留关闭共享桌面消息
	public int RECEIVE_SHARE_DATA = 0x2;// 预留接收共享桌面数据
	public int INIT_DECODE_FAILED = 0x7;// 初始化解码器失败
	public int STARTDECODE = 0x9;// 启动解码器
	public int INIT_BROWSER = 0x1; // 初始化浏览器
	public int START_SHARE_DT = 0x3;
	public int RECEIVE_DATA = 0x6;// 接收数据
	/**
	 * Written in decimal unlike the rest; it equals 0xB, so it cannot collide with any of the
	 * other codes.
	 */
	public int DT_READY = 11;// 共享桌面已经准备完毕了 可以获取分辨率。

	int setIsReceive(boolean receive);

	int requestControl();

	int getShareParam();

	int cancelControl();

	int applyControl(int userId, boolean apply);

	int switchShareState(int state);

	void requestGrantCtrl(int toUserid);

	void responseGrantCtrl(boolean accepted);

	int sendKeyMouseAction();

	void OnApplyDeskTopControl(boolean accepted);

	void OnApplyDeskTopControlRqst();

	void PushKeybMouseData2UI();

	void OnApplyDeskTopGrantCtrlRqst();

	void OnCancleApplyDeskTopCtrlRqst();

	int sendShareData(String data, int length);

	int setAdmissionControl();

	void OnAsSharefailure(int errorCode);

	void onASStopShare();

	int initializeShare();

	int beginShare();

	void onASBeginShare();

	void OnApplyCancleCtrl();

	void OnAdmissionControl(int status);

	/**
	 * Overloads the no-argument OnApplyDeskTopControlRqst above; the two are separate methods that
	 * implementers must each provide.
	 */
	void OnApplyDeskTopControlRqst(int status);

	void onRecieveData_Browser(byte[] data, int length, int nResoluteType);

	void onPauseDeskTop_Browser();

	void onInitialize_Browser(int width, int height);
}
