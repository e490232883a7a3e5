/*
 * Declares static native entry points for the conference-management SDK: init with a callback
 * receiver and a settings buffer, site selection, login, joining, listing and scheduling, loaded
 * from the same AndroidAdapter library as the conference-control bindings.
 */
package com.prirozo.conference.confmanage.jni;

import com.prirozo.conference.callback.CallbackManager;

/**
 * 会议初始化模块的Jni接口，此处所有方法均为Native修饰，由本地代码实现.
 *
 */
public class ConfManageJni {

	static {
		System.loadLibrary("AndroidAdapter");
	}

	public static native int initSDK(CallbackManager callback,byte[] setting,int setting_len);

	public static native int setSite(String siteUrl);

	public static native int exitSDK();

	public static native int login(String username, String password);

	public static native int joinConf(String confId,String confPassword,String userName);

	public static native int logout();

	public static native void getConfList();

	public static native void scheduleImmediatelyConf(String confName,String confPassword,int startTime,int duration,int siteId);
}
