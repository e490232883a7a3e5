/*
 * Pairs the application-side conference-management requests (SDK setup, site selection, login,
 * joining, listing and scheduling conferences) with the on* methods that receive their results,
 * which ConfManageCallbakImpl calls when the SDK reports back.
 */
package com.prirozo.conference.confmanage;

/**
 * 程序应用层接口通用类，该类定义的方法抽象了会议管理的Sdk接口及其回调.
 *
 */
public interface ConfManageCommon {
	// sdk初始化
	public int initSDK();

	// sdk退出
	public int exitSDK();

	public int setSite(String siteUrl);

	public int login(String username, String password);

	public int joinConf(String confId,String confPassword,String userName);

	public int logout();

	public void getConfList();

	public void scheduleImmediatelyConf(String confName,String confPassword,String attendeePass ,int startTime,int duration,int siteId);

	public void onGetConfList(String xml);

	public void onLogin(int err);

	public void onJoinConf(int err);

	public void onSetSite(int err);

	public void onScheduleConf(int err,String confId);
}
