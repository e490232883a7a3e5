/*
 * Receives conference-management results in the application layer; unlike ConfManageCommon, the
 * site result carries a site ID and the schedule result echoes the conference name and both
 * passwords.
 */
package com.prirozo.conference.confmanage;

/**
 * 程序应用层回调接口，包含会议管理模块的Sdk回调事件处理.
 *
 */
public interface IConfManage {

	public void onGetConfList(String xml);

	public void onLogin(int err);

	public void onJoinConf(int err);

	public void onSetSite(int err,String siteID);

	public void onScheduleConf(int err , String confName, String confPassword,String attendeePass);

}
