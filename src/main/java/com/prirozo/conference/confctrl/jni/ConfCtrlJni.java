/*
 * Declares static native entry points for controlling a joined conference: init with a callback
 * receiver, join, leave, close, recording, role changes, phone invites and user naming, all
 * resolved from the AndroidAdapter library.
 */
package com.prirozo.conference.confctrl.jni;

import com.prirozo.conference.callback.CallbackManager;

/**
 * 会议控制模块的Jni接口，此处所有方法均为Native修饰，由本地代码实现.
 *
 */
public class ConfCtrlJni {
	static {
		// Runs once when the class is initialised, before any native method can be called; if the
		// library cannot be found, loading throws and none of these methods become callable.
		System.loadLibrary("AndroidAdapter");
	}
    public static native int closeConference();

	public static native int leaveConf();

	public static native int beginRecord(boolean is_Record);
	
	public static native void callReson(boolean bAgree,int lUserID,int lReson);
	
	public static native void userRole2Host();

	public static native void userRole2Attendee();

	/**
	 * Each byte array travels with a separate length argument, so the caller must pass the count
	 * of bytes the native side should read.
	 */
	public static native void invitePhones(byte[] yszs, int yszs_len,byte[] from,int from_len);

	public static native void cancelInvitePhone(byte[] calltag, int calltag_len);

	public static native int confInit(CallbackManager callback,byte[] confInfo, int confInfo_len);

	//加入会议
	public static native int joinConf(byte[] confInfo, int confInfo_len);
	
	//退出会议
	public static native int confExit(byte[] yszs, int yszs_len);

	public static native int setUserName(int user_type, byte[] user_name, int user_name_len);
	
	public static native int getSelfID();

	public static native int setLogPath(String logPath);
}
