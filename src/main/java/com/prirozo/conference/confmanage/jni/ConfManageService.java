/*
 * Wraps ConfManageJni behind a lazily created single instance, passing each call straight to the
 * native layer and returning its result code unchanged. initSDK must run first, since it creates
 * the CallbackManager and hands it to the native side. Results of getConfList and
 * scheduleImmediatelyConf can arrive only through that callback, since both methods return void.
 */
package com.prirozo.conference.confmanage.jni;

import com.prirozo.conference.callback.CallbackManager;

/**
 * 会议初始化模块SDK对外接口，SDK接口由本地代码实现，初始化时把回调类CallbackManager的实例
 * 传给本地层，用来接收SDK的回调事件.
 *
 */
public class ConfManageService {
	
	private static ConfManageService instance = null;
	private CallbackManager callback;
	
	private ConfManageService(){
		
	}
	
	public static ConfManageService getInstance() {
		// Created on the first call and reused by every later call.
		if (instance == null) {
			instance = new ConfManageService();
		}
		return instance;
	}
	
	/**
	 * 初始化SDK.
	 *
	 */
	public int initSDK() {
		// Reuses the same CallbackManager across repeated initSDK calls, so exitSDK followed by
		// initSDK hands the native layer the original receiver again.
		if(callback==null){
			callback = new CallbackManager();
		}
		// Passes an empty settings buffer with length 0, so no settings are sent.
		return ConfManageJni.initSDK(callback,new byte[0],0);
	}

	/**
	 * 关闭SDK.
	 *
	 */
	public int exitSDK() {
		return ConfManageJni.exitSDK();
	}

	/**
	 * 设置需要登录的站点.
	 * @param siteId String站点.
	 *
	 */
	public int setSite(String siteId) {
		return ConfManageJni.setSite(siteId);
	}

	/**
	 * 登录由setSite()设置的站点.
	 * @param username String用户的用户名.
	 * @param password String用户的密码.
	 *
	 */
	public int login(String username, String password) {
		return ConfManageJni.login(username, password);
	}
	
	/**
	 * 加入一个会议.
	 * @param confID String要加入会议的ID.
	 * @param confPassword String要加入会议的密码.
	 * @param remark String其他参数.
	 *
	 */
	public int joinConf(String confID, String confPassword, String remark) {
		return ConfManageJni.joinConf(confID, confPassword, remark);
	}

	/**
	 * 登出由setSite()设置的站点.
	 *
	 */
	public int logout() {
		return ConfManageJni.logout();
	}
	
	/**
	 * 获取当前用户的会议列表.
	 *
	 */
	public void getConfList() {
		ConfManageJni.getConfList();
	}

	/**
	 * 立即会议的快速定制.
	 * @param confName String立即会议的名称.
	 * @param confPassword String立即会议的密码.
	 *
	 */
	public void scheduleImmediatelyConf(String confName,String confPassword , int duration , int number , int service) {
		ConfManageJni.scheduleImmediatelyConf(confName, confPassword, duration, number, service);
	}
}
