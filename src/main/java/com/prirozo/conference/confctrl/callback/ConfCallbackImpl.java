/*
 * Receives native conference events through ConfCallback and passes them to the app-level
 * ConferenceCommon and UserCommon taken from CommonFactory. They share the static
 * CallbackManager.IS_LEAVED flag: a successful join clears it, and the first leave event sets it
 * and is forwarded. While the flag is set, most later events are only logged; a recording-start
 * success is the one case still forwarded. Both targets are fetched when this object is built, and
 * UserCommon is looked up again, or replaced by a new UserCommonImpl, if it is still null when a
 * user event arrives.
 */
package com.prirozo.conference.confctrl.callback;

import android.util.Log;

import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.UserCommonImpl;
import com.prirozo.conference.confctrl.ConferenceCommon;
import com.prirozo.conference.confctrl.UserCommon;
import com.prirozo.conference.domain.UserBean;

import java.util.logging.Logger;

public class ConfCallbackImpl implements ConfCallback {

	private Logger log = Logger.getLogger(ConfCallbackImpl.class.getName());

	/**
	 * Fetched once, when this object is built, and never looked up again.
	 */
	private ConferenceCommon conferenceCommon = CommonFactory.getInstance()
			.getConferenceCommon();
	/**
	 * Also fetched at construction, but each user-related callback retries the lookup if this is
	 * still null.
	 */
	private UserCommon userCommon = CommonFactory.getInstance().getUserCommon();

	/**
	 * 退出会议回调接口
	 */
	@Override
	public void onConferenceLeave(int reason) {
		log.info(" ============== onConferenceLeave = " + reason);
		// Only the first leave after a join is passed on; a repeated leave report finds IS_LEAVED
		// already true and is only logged.
		if(!CallbackManager.IS_LEAVED) {
			// The flag is set before notifying, so roster, role, privilege, invite and call events
			// stop being forwarded from this point.
			CallbackManager.IS_LEAVED = true;
			conferenceCommon.onLeaveConference(reason);
		}
	}

	/**
	 * 加入会议回调接口
	 */
	@Override
	public void onJoinConference(int result) {
		log.info("callbak onJoinConf result:" + result);
		// Only success (0) reopens forwarding; a failed join leaves IS_LEAVED as it was, yet the
		// result is forwarded in both cases.
		if (result == ConferenceCommon.RESULT_SUCCESS) {
			CallbackManager.IS_LEAVED = false;
		}
		conferenceCommon.onJoinConference(result);
	}

	@Override
	public void onRemoveUser(int action, int uid) {
		// Only logged; nothing is passed on to UserCommon.
		log.info("callbak onRemoveUser action=" + action + " uid=" + uid);
	}

	/**
	 * 更改用户列表的回调方法
	 */
	@Override
	public void onRosterUpdate(int action, int uid, String username, int role) {
		log.info("callbak onRosterUpdate action=" + action + " uid=" + uid + " name=" + username + " role=" + role);
		if(!CallbackManager.IS_LEAVED) {
			// A fresh bean is built for each event; role and device are set only if one of the
			// branches below matches.
			UserBean bean = new UserBean();
			bean.setUid(uid);
			bean.setUsername(username);
			//角色
			if ((role & UserCommon.RT_DEVICE_HOST) == UserCommon.RT_DEVICE_HOST) {
				// Reached when bit 0x1 is set; host is tested before speaker (0x4) and assistant
				// (0x10), so a role of 0x105 becomes ROLE_HOST even though its speaker bit is also
				// on.
				bean.setRole(UserCommon.ROLE_HOST);
			} else if ((role & UserCommon.RT_DEVICE_SPEAKER) == UserCommon.RT_DEVICE_SPEAKER) {
				bean.setRole(UserCommon.ROLE_SPEAKER);
			} else if ((role & UserCommon.RT_DEVICE_ASSISTANT) == UserCommon.RT_DEVICE_ASSISTANT) {
				bean.setRole(UserCommon.ROLE_ASSISTANT);
			} else if((role & 7) == UserCommon.ROLE_OTHERS){
				// (role & 7) == 0 means none of the three low bits is set; a role whose only low
				// bit is 0x2 matches no branch, so the bean's role stays unset.
				bean.setRole(UserCommon.ROLE_OTHERS);
			}
			//设备类型
			if ((role & UserCommon.DEVICE_HIDEATTENDEE) == UserCommon.DEVICE_HIDEATTENDEE) {
				// The hidden-attendee bit is checked first, so 0x40100 gives DEVICE_HIDEATTENDEE,
				// not DEVICE_MOBILE.
				bean.setDevice(UserCommon.DEVICE_HIDEATTENDEE);
			}else if((role & UserCommon.DEVICE_MOBILE) ==  UserCommon.DEVICE_MOBILE){
				// The remaining device bits are tested from 0x100 upward and the first set bit
				// decides; for example, 0x300 gives DEVICE_MOBILE.
				bean.setDevice(UserCommon.DEVICE_MOBILE);
			}else if((role & UserCommon.DEVICE_PC) == UserCommon.DEVICE_PC){
				bean.setDevice(UserCommon.DEVICE_PC);
			}else if((role & UserCommon.DEVICE_SUPERVISOR) == UserCommon.DEVICE_SUPERVISOR){
				bean.setDevice(UserCommon.DEVICE_SUPERVISOR);
			}else if((role & UserCommon.DEVICE_SITTERIN) == UserCommon.DEVICE_SITTERIN){
				bean.setDevice(UserCommon.DEVICE_SITTERIN);
			}else if((role & UserCommon.DEVICE_FLASH) == UserCommon.DEVICE_FLASH){
				bean.setDevice(UserCommon.DEVICE_FLASH);
			}else if((role & UserCommon.DEVICE_AUDIENCE) == UserCommon.DEVICE_AUDIENCE){
				bean.setDevice(UserCommon.DEVICE_AUDIENCE);
			}else if((role & UserCommon.DEVICE_H323) == UserCommon.DEVICE_H323){
				bean.setDevice(UserCommon.DEVICE_H323);
			}else if((role & UserCommon.DEVICE_TELEPHONE) == UserCommon.DEVICE_TELEPHONE){
				bean.setDevice(UserCommon.DEVICE_TELEPHONE);
			}else if((role & UserCommon.DEVICE_DVR) == UserCommon.DEVICE_DVR){
				bean.setDevice(UserCommon.DEVICE_DVR);
			}else if((role & UserCommon.DEVICE_SIP) == UserCommon.DEVICE_SIP){
				bean.setDevice(UserCommon.DEVICE_SIP);
			}
			// Retries the factory and, if it still has nothing, keeps a new UserCommonImpl in the
			// field for later callbacks.
			if(userCommon==null){
				userCommon = CommonFactory.getInstance().getUserCommon();
				if(userCommon == null){
					userCommon = new UserCommonImpl();
				}
			}
			userCommon.onRosterInfoUpdate(bean, action);
		}
	}

	/**
	 * 用户角色变化回调
	 */
	@Override
	public void onUserRole(int iUser, int nRole) {
		if(!CallbackManager.IS_LEAVED) {
			// Like onRosterUpdate, this falls back when userCommon is null.
			if(userCommon==null){
				userCommon = CommonFactory.getInstance().getUserCommon();
				if(userCommon == null){
					userCommon = new UserCommonImpl();
				}
			}
			// The role reaches UserCommon as the raw native value, without the bit-to-ROLE_*
			// mapping that onRosterUpdate applies.
			userCommon.onChangeUserRole(iUser, nRole);
		}
	}

	/**
	 * 用户权限变化回调
	 */
	@Override
	public void onUpdateUserPriviledge(int type, boolean state) {
		log.info("callbak onUpdateUserPriviledge type=" + type + " state="
				+ state);
		if(!CallbackManager.IS_LEAVED) {
			if(userCommon==null){
				userCommon = CommonFactory.getInstance().getUserCommon();
				if(userCommon == null){
					userCommon = new UserCommonImpl();
				}
			}
			userCommon.onUpdateUserPriviledge(type, state);
		}
	}

	/**
	 * 开始录制失败的回调
	 */
	@Override
	public void onBeginRecordFailed(boolean usevideo) {
		Log.i("ConfCallbackImpl", "onBeginRecordFailed:" + usevideo + "(true是打开失败，false是关闭失败)");
		if(!CallbackManager.IS_LEAVED) {
			Log.i("ConfCallbackImpl", "onBeginRecordFailed:" + usevideo + "(true是打开失败，false是关闭失败)");
			// true means starting the recording failed and false means stopping it failed, as the
			// log text states.
			if(usevideo) {
				conferenceCommon.onBeginRecordFailed();
			} else {
				conferenceCommon.onEndRecordFailed();
			}
		}
	}

	/**
	 * 是否开启录制的回调
	 */
	@Override
	public void onRecordNotify(boolean usevideo) {
		Log.i("ConfCallbackImpl", "onRecordNotify:" + usevideo + "(true是打开成功，false是关闭成功)");
		if (!CallbackManager.IS_LEAVED){
			Log.i("ConfCallbackImpl", "onRecordNotify:" + usevideo + "(true是打开成功，false是关闭成功)");
			if(usevideo) {
				conferenceCommon.onBeginRecordSuc();
			} else {
				conferenceCommon.onEndRecordSuc();
			}
		}else {
			// After leaving, a recording-start success is still reported, but a stop success is
			// dropped.
			if(usevideo) {
				conferenceCommon.onBeginRecordSuc();
			}
		}

	}


	/** 取消邀请电话回调 **/
	@Override
	public void onInvitePhoneConfirm(String phoneNum, Boolean isSuccess) {
		Log.i("ConfCallbackImpl", "onInvitePhoneConfirm:phoneNum="
				+ phoneNum + ",isSuccess=" + isSuccess);
		if (!CallbackManager.IS_LEAVED) {
			conferenceCommon.onInvitePhoneConfirm(phoneNum, isSuccess);
		}
	}

	/** 被动回复 **/
	@Override
	public void onCallAtt(boolean operFlag, int timeout, int callId) {
		Log.i("ConfCallbackImpl","onCallAtt response="+operFlag+";timeout="+timeout+";id="+callId);
		if (!CallbackManager.IS_LEAVED) {
			// The second argument is named timeout here and arrives at ConferenceCommon.onCallAtt
			// as fromAtt, unchanged.
			conferenceCommon.onCallAtt(operFlag, timeout, callId);
		}
	}
	
	
}
