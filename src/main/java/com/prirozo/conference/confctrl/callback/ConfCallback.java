package com.prirozo.conference.confctrl.callback;

/**
 * Callbacks from the native conference layer. Implementations are invoked with raw native values.
 */
public interface ConfCallback {
	
	/**用户加入会议回调方法
	 * @param result：加入会议的结果，0表示成功，非0表示失败
	 */
	void onJoinConference(int result);
	
	
	/**用户退出会议回调方法
	 * @param reason ：用户退出原因
	 */
	void onConferenceLeave(int reason);
	
	
	/**用户列表变化回调方法，action表示用户列表变化的类型：添加，删除，修改(0,1,2)
	 * @param action ：用户列表变化的类型：添加，删除，修改(0,1,2)
	 * @param uid ：对应用户ID
	 * @param username ：对应用户用户名
	 * @param userType 对应用户角色
	 */
	void onRosterUpdate(int action,int uid,String username,int userType);
	
	
	/**用户角色变化的回调方法，将用户角色变为主持人，发言人，观察者，助理
	 * @param iUser ：用户ID
	 * @param nRole :用户角色
	 */
	void onUserRole(int iUser,int nRole);
	
	
	/**用户权限发生变化回调
	 * @param type :权限变化类型
	 * @param state :true表示有权限,false表示无权限
	 */
	void onUpdateUserPriviledge(int type,boolean state);
	
	
	/**从会议中删除某用户的回调
	 * @param action :操作类型代码
	 * @param iUser :从会议中删除的用户ID
	 */
	void onRemoveUser(int action,int iUser);


	/**是否开启录制回调：true（开启录制） 或者false（关闭录制）
	 * @param usevideo :true（开启录制） 或者false（关闭录制）
	 */
	void onRecordNotify(boolean usevideo);

	/**
	 * The Boolean is boxed, so it may be null.
	 */
	void onInvitePhoneConfirm(String  strID,Boolean  state);

	/**
	 * Per the implementation's log, the second argument is a timeout.
	 */
	void onCallAtt(boolean operFlag, int ntimeout, int callID);	
	
	/**录制失败回调：
	 * @param usevideo :true（开启录制失败） 或者false（关闭录制失败）
	 */
	void onBeginRecordFailed(boolean usevideo);
}
