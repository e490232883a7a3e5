package com.prirozo.conference.shareDt.jni;

/**
 * Native bindings for desktop sharing, from the same AndroidAdapter library as the document
 * bindings.
 */
public class ShareDtJni {
	static {
		// Loading the library again from another class has no further effect.
		System.loadLibrary("AndroidAdapter");
	}

	/**
	 * 设置是否接收共享桌面数据
	 */
	public static native int setIsReceive(boolean receive);

	/**
	 * 共享桌面，请求控制
	 */
	public static native int requestControl();

	/**
	 * 共享桌面，获取共享屏幕参数
	 */
	public static native int getShareParam();

	/**
	 * 取消控制
	 */
	public static native int cancelControl();

	/**
	 * 申请控制
	 */
	public static native int applyControl(int userId, boolean apply);

	/**
	 * 切换共享桌面 开始／暂停共屏
	 * 
	 * @param mode
	 */
	public static native int switchShareState(int mode);

	/**
	 * 请求控制
	 * 
	 * @param userId
	 */
	public static native void requestGrantCtrl(int userId);

	/**
	 * 给请求控制的人发送许可参数
	 * 
	 * @param allow
	 */
	public static native void responseGrantCtrl(boolean allow);

	/**
	 * 逻辑层用鼠标键盘动作后再通知上层
	 */
	public static native int sendKeyMouseAction();

	/**
	 * 初始化共享
	 */
	public static native int initializeShare();

	/**
	 * 开始共享
	 */
	public static native int beginShare();

	/**
	 * 发送共享数据
	 * 
	 * @param data
	 * @param len
	 */
	public static native int sendShareData(String data, int len);

	/**
	 * 设置接收许可
	 */

	public static native int setAdmissionControl();
}
