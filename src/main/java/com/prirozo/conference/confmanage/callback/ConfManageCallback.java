/*
 * Receives raw SDK conference-management events; ConfManageCallbakImpl implements it, and
 * onJoinConf carries two XML strings used to configure the conference before the join result is
 * reported.
 */
package com.prirozo.conference.confmanage.callback;

/**
 * 会议管理模块Sdk回调接口，由ConfManageCallbakImpl.java实现.
 *
 */
public interface ConfManageCallback {

	public void onGetConfList(String xml);

	public void onLogin(int err);

	public void onJoinConf(int err, String xml, String xml2);

	public void onSetSite(int err);

	public void onScheduleConf(int err , String confId);
}
