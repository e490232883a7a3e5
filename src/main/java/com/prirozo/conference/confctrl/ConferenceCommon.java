/*
 * Defines the contract between the conference control layer and the app: int codes for join state,
 * recording results and session events, bit flags for a user's media state, and paired action and
 * on-callback methods. Action methods such as joinConference start work, and the matching
 * on-methods report the outcome later. ConfCallbackImpl forwards native join, leave, recording,
 * invite and call events to the on-methods, and ConfCtrlService.initSDK calls onInitSDK. The
 * RT_STATE_* values are single bits of one int that can be combined with OR.
 * RT_STATE_RESOURCE_VIDEO is the sign bit 0x80000000, so a state that has it set is negative, and
 * the test needs (state & flag) != 0 rather than a comparison with zero.
 */
package com.prirozo.conference.confctrl;

public interface ConferenceCommon {
	/**
	 * 0 is the value ConfCtrlService.initSDK passes to onInitSDK, and the one
	 * ConfCallbackImpl.onJoinConference compares the native result against.
	 */
	public static final int RESULT_SUCCESS = 0;
	/**
	 * RESULT_FAILURE is 1, and NOTJOIN reuses it; JOINING and FINISH_LIST_AVCIVITY both work out
	 * to 2, and JOINED is 0, so these codes overlap and only mean something within their own
	 * context.
	 */
	public static final int RESULT_FAILURE = RESULT_SUCCESS + 1;
	/** 已经加入会议 **/
	public static final int JOINED = 0;
	/** 未加入会议 **/
	public static final int NOTJOIN = RESULT_FAILURE;
	/** 正在加入会议 **/
	public static final int JOINING = RESULT_SUCCESS + 2;

	/** 结束录制失败 **/
	public static final int ENDRECORDFAILED = 3001;
	/** 结束录制成功 **/
	public static final int ENDRECORDSUC = 3002;
	/** 开始录制失败 **/
	public static final int BEGINRECORDFAILED = 3003;
	/** 开始录制成功 **/
	public static final int BEGINRECORDSUC = 3004;
	/** 主动离开会议**/
	public static final int LEAVE= 3005;
	/** 网络异常,正在连接 **/
	public static final int RECONNECTING  = 3006;
	/** 被对方呼叫 **/
	public static final int CALLATT  = 3007;
	
	/**
	 * HTTP_ERROR, SPELL_ERROR and HOSt_ERROR are Strings ("100", "101", "102"), so they are
	 * compared with equals, never against the int codes.
	 */
	public static final String HTTP_ERROR  = "100";
	/**
	 * 3000 sits just below the 3001 to 3007 recording and session codes above.
	 */
	public static final int INVITEPHONE = 3000;
	/**
	 * FORCELEAVE, HOSTCLOSECONF, BEYOUNGMAXCOUNT and BEYOUNGJIAMI form a separate 40xxx range,
	 * apart from the 300x codes.
	 */
	public static final int FORCELEAVE = 40500;
	public static final int HOSTCLOSECONF = 40300;
	public static final int BEYOUNGMAXCOUNT = 40400;
	public static final int BEYOUNGJIAMI = 40200;
	
	public static final String SPELL_ERROR  = "101";
	public static final String HOSt_ERROR  = "102";
	

	
	public static final int FINISH_LIST_AVCIVITY = RESULT_SUCCESS + 2;
	/** 资源视频状态(有/无) **/
	public static final int RT_STATE_RESOURCE_VIDEO = 0x80000000;
	/** 资源音频频状态(有/无) **/
	public static final int RT_STATE_RESOURCE_AUDIO = 0x40000000;
	/** 主视频请求状态(有/无) **/
	public static final int RT_STATE_NEW_VIDEO_RQ = 0x10000000;
	/** 音频请求状态(有/无) **/
	public static final int RT_STATE_NEW_AUDIO_RQ = 0x04000000;
	/** 音频状态(静音/不静音) **/
	public static final int RT_STATE_NEW_AUDIO = 0x08000000;
	/** 手型状态(放下/举起) **/
	public static final int RT_STATE_NEW_HAND = 0x00400000;
	/** 字幕状态(无/有) **/
	public static final int RT_STATE_NEW_SUB = 0x00200000;
	/** 主视频循环状态(循环/不循环) **/
	public static final int RT_STATE_NEW_VIDEO_LOOP = 0x00800000;
	/** 是否需要做方位同步 **/
	public static final int RT_STATE_NEW_VIDEO_SYNC = 0x01000000;
	/** 音频静音状态( 1: 静音 / 0: 恢复） **/
	public static final int RT_STATE_NEW_AUDIO_MUTE = 0x02000000;
    /** 当前主视频用户标志(无/有) **/
	public static final int RT_STATE_NEW_VIDEO = 0x20000000;

	/** 初始化操作 **/
	public void initConfig(String url, String userId);

	/** 初始化SDK操作 回调是否失败 **/
	public abstract void initSDK();
	/**
	 * ConfCtrlService.initSDK calls this with RESULT_SUCCESS right after the native init.
	 */
	public abstract void onInitSDK(int state);

	/** 加入会议操作 回调是否失败 **/
	public abstract void joinConference(String ctrl_Join_args);
	/**
	 * ConfCallbackImpl.onJoinConference passes the native result here; a result of 0 also clears
	 * CallbackManager.IS_LEAVED first.
	 */
	public abstract void onJoinConference(int state);

	/** 退出会议操作 回调是否失败 **/
	public abstract void leaveConference();

	
	public abstract void leaveConferenceNotDestroySDK();
	
	/** 用户退出操作 回调是否失败 **/
	public abstract void logout();
	
	public abstract void closeConference();

	/** 回调结束录制是否成功 **/
	public abstract void onEndRecordSuc();

	/** 回调结束录制是否失败 **/
	public abstract void onEndRecordFailed();

	/** 回调会议退出结果 **/
	public abstract void onLeaveConference(int cause);

	/** 回调开始录制是否失败 **/
	public abstract void onBeginRecordFailed();

	/** 是否开始录制操作 **/
	public abstract int beginRecord(boolean operFlag);

	/** 回调开始录制是否成功 **/
	public abstract void onBeginRecordSuc();

	/** 异常回调 **/
	public abstract void onReconnectServer(int conferReconnet);

	/** 取消邀请操作 **/
	public abstract void cancelInvitePhone(String phoneNum, int errorCode);

	/** 取消邀请回调 **/
	public abstract void onInvitePhoneConfirm(String phoneNum, Boolean isSuccess);

	/** 邀请手机操作 **/
	public abstract void invitePhones(String phoneNums, int count,
			String phoneNames, int sum);

	/** callReson **/
	public abstract void callReson(int callId, int reason);

	/** callAtt回调 **/
	void onCallAtt(boolean operFlag, int fromAtt, int callId);
	
	public abstract void userRole2Host();
	public abstract void userRole2Attendee();
}
