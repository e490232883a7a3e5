/*
 * Collects the values used to describe conference participants: device bit flags, privilege type
 * numbers, ROLE_* codes stored in a UserBean, roster action codes, chat and role event codes, and
 * the native RT_DEVICE_* and RT_ROLE_* masks. It also declares the callbacks that ConfCallbackImpl
 * drives when the native layer reports roster, role or privilege changes.
 * ConfCallbackImpl.onRosterUpdate tests the raw native role word against RT_DEVICE_HOST,
 * RT_DEVICE_SPEAKER, RT_DEVICE_ASSISTANT and the DEVICE_* bits to fill in a UserBean's role and
 * device. RT_ROLE_HOST is -2147483648, the sign bit 0x80000000, so a word that contains it is
 * negative, and it has to be tested with a mask, not a sign check.
 */
package com.prirozo.conference.confctrl;

import com.prirozo.conference.domain.UserBean;

public interface UserCommon {
	/**
	 * DEVICE_* values are distinct single bits, from 0x100 up to 0x40000; each equals the
	 * RT_DEVICE_* constant of the same device name, so either set can be masked against the same
	 * native word.
	 */
	public static final int DEVICE_MOBILE = 0X100;
	public static final int DEVICE_PC = 0X200;
	public static final int DEVICE_SUPERVISOR = 0X400;
	public static final int DEVICE_SITTERIN = 0X800;
	public static final int DEVICE_FLASH = 0X1000;
	public static final int DEVICE_AUDIENCE = 0X2000;
	public static final int DEVICE_H323 = 0X4000;
	public static final int DEVICE_TELEPHONE = 0X8000;
	public static final int DEVICE_DVR = 0X10000;
	public static final int DEVICE_SIP = 0X20000;
	/**
	 * 0x40000 is 262144, the value RT_DEVICE_HIDEATTENDEE writes in decimal; onRosterUpdate checks
	 * this bit before every other device bit.
	 */
	public static final int DEVICE_HIDEATTENDEE = 0X40000;

	public static final int ALL_USER_ID = 0;

	/**
	 * Privilege types are plain numbers, not bits: 1 to 6, then 9 and 10, with no constants here
	 * for 7 or 8.
	 */
	public static final int PUBLIC_CHAT_PRIVILIGE = 1;
	public static final int PRIVATE_CHAT_PRIVILIGE = 2;
	public static final int AUDIO_PRIVILIGE = 3;
	public static final int VIDEO_PRIVILIGE = 4;
	public static final int ANNOTATION_PRIVILIGE = 5;
	public static final int DOCSHARE_PRIVILIGE = 6;
	public static final int FILEUP_PRIVILIGE = 9;
	public static final int FILEDOWN_PRIVILIGE = 10;

	/** 其他人与会角色 **/
	public static final int ROLE_OTHERS = 0;
	/** 主持人与会角色 **/
	public static final int ROLE_HOST = 1;
	/** 发言人与会角色 **/
	public static final int ROLE_SPEAKER = 2;
	/** 自己与会角色 **/
	public static final int ROLE_SELF = 3;
	/** 助理与会角色 **/
	public static final int ROLE_ASSISTANT = 4;

	/**
	 * These match the action value that ConfCallbackImpl.onRosterUpdate passes through unchanged
	 * to onRosterInfoUpdate: 0 add, 1 remove, 2 modify.
	 */
	public static final int ACTION_USER_ADD = 0;
	public static final int ACTION_USER_REMOVE = 1;
	public static final int ACTION_USER_MODIFY = 2;

	/** 聊天收到信息 **/
	public static final int CHAT_RECEIVE = 3003;
	/** 角色改变 **/
	public static final int ROLEUPDATE = 3006;
	
	/** 打开公聊权限 **/
	public static final int CHAT_PUBLIC_ON = 3102;
	/** 关闭公聊权限 **/
	public static final int CHAT_PUBLIC_OFF = 3103;
	/** 打开私聊权限   **/
	public static final int CHAT_PRIVATE_ON = 3100;
	/** 关闭私聊权限   **/
	public static final int CHAT_PRIVATE_OFF = 3101;
	
	/** 远程管理员设备 **/
	public static final int RT_DEVICE_HOST = 0X00000001;
	/** 远程发言人设备 **/
	public static final int RT_DEVICE_SPEAKER = 0X00000004;
	/** 远程旁听人设备 **/
	public static final int RT_DEVICE_AUDIENCE = 0X00002000;
	/** 远程助理设备 **/
	public static final int RT_DEVICE_ASSISTANT = 0X00000010;
	/** 远程手机设备 **/
	public static final int RT_DEVICE_MOBILE = 0X00000100;
	/** 远程PC设备 **/
	public static final int RT_DEVICE_PC = 0X00000200;
	/** 服务器设备 **/
	public static final int RT_DEVICE_SUPERVISOR = 0X00000400;
	/** 旁听者进入设备 **/
	public static final int RT_DEVICE_SITTERIN = 0X00000800;
	/** 闪客设备 **/
	public static final int RT_DEVICE_FLASH = 0X00001000;
	/** H.323设备 **/
	public static final int RT_DEVICE_H323 = 0X00004000;
	/** 电话设备 **/
	public static final int RT_DEVICE_TELEPHONE = 0X00008000;
	/** DVR设备 **/
	public static final int RT_DEVICE_DVR = 0X00010000;
	/** SIP设备 **/
	public static final int RT_DEVICE_SIP = 0X00020000;
	
	/** 其他设别设备 **/
	public static final int RT_DEVICE_OTHER = 0X0;
	// 隐藏模式的远程设备
	public static final int RT_DEVICE_HIDEATTENDEE = 262144;
	
	// 电话
	public static final int RT_ROLE_TELEPHONE = 8;
	// 隐藏与会者
	public static final int RT_ROLE_HIDEATTENDEE = 64;
	// 发言者角色
	public static final int RT_ROLE_PRESENTOR = 1073741824;
	// 与会者角色
	public static final int RT_ROLE_ATTENDEE = 268435456;
	// 管理员角色
	public static final int RT_ROLE_HOST = -2147483648;
	// 助理角色
	public static final int RT_ROLE_ASSISTANT = 536870912;
	// 旁听者角色
	public static final int RT_ROLE_AUDIENCE = 2;
	// H.323设备
	public static final int RT_ROLE_H323 = 4;
	// DVR设备
	public static final int RT_ROLE_DVR = 16;
	// SIP设备
	public static final int RT_ROLE_SIP = 32;
	// Android设备
	public static final int RT_ROLE_ANDROID = 134217728;

	/** 当前会议获取本人ID **/
	public abstract int getOwnID();

	/** 返回用户列表 **/
	public abstract void onRosterInfoUpdate(UserBean bean, int actionType);

	/** 更新用户的权限给用户 **/
	public abstract void onUpdateUserPriviledge(int type, boolean isPriviledge);

	/** 用户音视频状态及角色变化 **/
	public abstract void onChangeVideoState(int networkId, boolean words);
	public abstract void onChangeAudioState(int networkId, boolean ishaveAudioPower, boolean isCanSpeak);
	/**
	 * ConfCallbackImpl.onUserRole forwards the raw native role here without converting it, unlike
	 * onRosterUpdate, which maps role bits to ROLE_* first.
	 */
	public abstract void onChangeUserRole(int networkId, int role);
	public abstract void isHaveVideo(int networkId, boolean video);

}
