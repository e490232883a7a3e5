/*
 * Relays conference-management SDK events to the ConfManageCommon and ConferenceCommon obtained
 * from CommonFactory, logging every event first. An event is forwarded only while the static
 * CallbackManager.IS_LEAVED flag is true at the moment it arrives; otherwise it is logged and
 * dropped.
 */
package com.prirozo.conference.confmanage.callback;

import android.util.Log;

import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.confctrl.ConferenceCommon;
import com.prirozo.conference.confmanage.ConfManageCommon;

/**
 * 会议管理模块的Sdk回调处理类，在CallbackManager.IS_LEAVED为真时将回调交给
 * CommonFactory提供的ConfManageCommon处理.
 *
 */
public class ConfManageCallbakImpl implements ConfManageCallback {

	private ConfManageCommon confManageCommon;
	private ConferenceCommon confCommon;

	/**
	 * Looks up both handlers once at construction, so the factory must already supply them by
	 * then; later replacements in the factory are not seen by this instance.
	 */
	public ConfManageCallbakImpl(){
		confManageCommon = CommonFactory.getInstance().getConfManageCommon();
		confCommon = CommonFactory.getInstance().getConferenceCommon();
	}

	@Override
	public void onLogin(int err) {
		Log.i("ConfManageCallbak", "ConfManageCallbak:onLogin="+err);
		if(CallbackManager.IS_LEAVED){
			confManageCommon.onLogin(err);
		}
	}

	@Override
	public void onGetConfList(String xml) {
		Log.i("ConfManageCallbak", "ConfManageCallbak:onGetConfList="+xml);
		if(CallbackManager.IS_LEAVED){
			confManageCommon.onGetConfList(xml);
		}
	}

	@Override
	public void onScheduleConf(int err,String confID) {
		Log.i("ConfManageCallbak", "ConfManageCallbak:onScheduleConf="+err+" confID="+confID);
		if(CallbackManager.IS_LEAVED){
			confManageCommon.onScheduleConf(err, confID);
		}
	}

	@Override
	public void onJoinConf(int err, String xml , String xml2) {
		Log.i("ConfManageCallbak", "ConfManageCallbak:onJoinConf="+err+" XML="+xml+" XML2="+xml2);
		if(CallbackManager.IS_LEAVED){
			// The configuration XML is handed to ConferenceCommon before the join result is
			// reported, so whoever handles onJoinConf runs after initConfig has already been
			// applied.
			confCommon.initConfig(xml, xml2);
			confManageCommon.onJoinConf(err);
		}
	}

	@Override
	public void onSetSite(int err) {
		Log.i("ConfManageCallbak", "ConfManageCallbak:onSetSite="+err);
		if(CallbackManager.IS_LEAVED){
			confManageCommon.onSetSite(err);
		}
	}
	
}
