/*
 * Holds the initialisation parameters of a conference: the user ID and domain, the user name, the
 * conference ID, the conference info (start time, duration, name, password, flag, attendee count,
 * service type, area, site, cluster, chair, host key, token) and the user info (name, privilege,
 * role, status, reserved, area, security flag, keyword), plus controllers, join flag, extended
 * data and error fields. Most members are plain get/set pairs, but the user name is stored in two
 * fields kept equal by one setter, and the user ID can also be read back as text. Being
 * Serializable, the whole bean can be written out and restored.
 */
package com.prirozo.conference.domain;

import java.io.Serializable;

/**
 * 该类主要是获取初始化参数的bean.
 *
 */
public class ConfigBean implements Serializable{
	/**
	 * Fixed at 1; keeping it unchanged lets data serialized earlier still load after compatible
	 * field changes, while changing it makes that data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Held as a long while the domain ID is an int; getUserInfo_m_ImUserId exposes it as a decimal
	 * string.
	 */
	private long m_userID_dwUserID;
	private int m_userID_dwDomainID;
	/**
	 * userName and userInfo_m_btUserName are written only by setUserName, which keeps them equal;
	 * no other setter touches either field.
	 */
	private String userName;
	private String m_confID;//会议号
	private String courseNum;
	private long confInfo_m_startTime;//会议开始时间
	private long confInfo_m_durationTime;//会议时长
	private String confInfo_m_confName;//会议名称
	private String confInfo_m_confPassword;//会议密码
	private int confInfo_m_confFlag;//会议类型
	private int confInfo_m_numberAttendee;//参加会议人数
	private int confInfo_m_serviceType;
	private String confInfo_m_confArea;
	private int confInfo_m_confSiteID;
	private String confInfo_m_clusterID;
	private String confInfo_m_chairName;
	private String userInfo_m_btUserName;
	private long userInfo_m_dwPrivilege;
	private String userInfo_m_dwRole;
	private int userInfo_m_dwStatus;
	private int userInfo_m_dwReserved;
	private String userInfo_m_userArea;
	/**
	 * controllers, joinFlag and m_webExtendData are opaque strings here; the class neither parses
	 * nor checks them.
	 */
	private String controllers;
	private String joinFlag;
	private String m_webExtendData;;
	private int userInfo_m_securityFlag;
	private String userInfo_m_keyWord;
	/**
	 * The error fields start as empty strings, so they read as "" rather than null until set.
	 */
	private String errorMessage = "";
	private String errorCode = "";

	private int m_IntergrateValue;
	private String confInfo_m_hostKey;
	/**
	 * Host key and token have no default, so they read as null until set.
	 */
	private String confInfo_m_token;


	public String getCourseNum() {
		return courseNum;
	}

	public void setCourseNum(String courseNum) {
		this.courseNum = courseNum;
	}
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
		// Mirrors the name into the user-info field read by getUserInfo_m_strUserName, so both
		// getters return the same value; passing null clears both.
		this.userInfo_m_btUserName = userName;
	}

	public String getM_webExtendData() {
		return m_webExtendData;
	}

	public void setM_webExtendData(String m_webExtendData) {
		this.m_webExtendData = m_webExtendData;
	}

	public String getM_confID() {
		return m_confID;
	}

	public String getConfInfo_m_clusterID() {
		return confInfo_m_clusterID;
	}

	public String getConfInfo_m_confName() {
		return confInfo_m_confName;
	}

	public String getConfInfo_m_confPassword() {
		return confInfo_m_confPassword;
	}

	public int getConfInfo_m_confFlag() {
		return confInfo_m_confFlag;
	}

	public int getConfInfo_m_numberAttendee() {
		return confInfo_m_numberAttendee;
	}
	
	public long getConfInfo_m_startTime(){
		// Start time and duration are returned as stored longs, with no unit conversion in this
		// class.
		return confInfo_m_startTime;
	}

	public long getConfInfo_m_durationTime(){
		return confInfo_m_durationTime;
	}
	
	public int getConfInfo_m_serviceType(){
		return confInfo_m_serviceType;
	}

	public String getConfInfo_m_confArea() {
		return confInfo_m_confArea;
	}

	public int getConfInfo_m_confSiteID() {
		return confInfo_m_confSiteID;
	}

	/**
	 * Reads userInfo_m_btUserName, which only setUserName assigns.
	 */
	public String getUserInfo_m_strUserName() {
		return userInfo_m_btUserName;
	}

	public String getUserInfo_m_dwRole() {
		return userInfo_m_dwRole;
	}
	public String getUserInfo_m_ImUserId(){
		// Concatenating with "" turns the long ID into its decimal text, so 1024 becomes "1024"
		// and an unset ID gives "0".
		return this.getM_userID_dwUserID()+"";
	}

	public long getUserInfo_m_dwPrivilege() {
		return userInfo_m_dwPrivilege;
	}

	public String getUserInfo_m_userArea() {
		return userInfo_m_userArea;
	}

	public int getUserInfo_m_dwStatus() {
		return userInfo_m_dwStatus;
	}

	public int getUserInfo_m_dwReserved() {
		return userInfo_m_dwReserved;
	}

	public String getControllers() {
		return controllers;
	}

	public String getJoinFlag() {
		return joinFlag;
	}

	public int getM_userID_dwDomainID() {
		return m_userID_dwDomainID;
	}

	public long getM_userID_dwUserID() {
		return m_userID_dwUserID;
	}

	public int getUserInfo_m_securityFlag() {
		return userInfo_m_securityFlag;
	}

	public void setUserInfo_m_securityFlag(int userInfo_m_securityFlag) {
		this.userInfo_m_securityFlag = userInfo_m_securityFlag;
	}

	public String getUserInfo_m_keyWord() {
		return userInfo_m_keyWord;
	}

	public void setUserInfo_m_keyWord(String userInfo_m_keyWord) {
		this.userInfo_m_keyWord = userInfo_m_keyWord;
	}

	public void setM_userID_dwDomainID(int m_userID_dwDomainID) {
		this.m_userID_dwDomainID = m_userID_dwDomainID;
	}

	public void setM_userID_dwUserID(long m_userID_dwUserID) {
		this.m_userID_dwUserID = m_userID_dwUserID;
	}

	public void setM_confID(String m_confID) {
		this.m_confID = m_confID;
	}

	public void setConfInfo_m_clusterID(String confInfo_m_clusterID) {
		this.confInfo_m_clusterID = confInfo_m_clusterID;
	}

	public void setConfInfo_m_confName(String confInfo_m_confName) {
		this.confInfo_m_confName = confInfo_m_confName;
	}

	public void setConfInfo_m_confPassword(String confInfo_m_confPassword) {
		this.confInfo_m_confPassword = confInfo_m_confPassword;
	}

	public void setConfInfo_m_confFlag(int confInfo_m_confFlag) {
		this.confInfo_m_confFlag = confInfo_m_confFlag;
	}

	public void setConfInfo_m_numberAttendee(int confInfo_m_numberAttendee) {
		this.confInfo_m_numberAttendee = confInfo_m_numberAttendee;
	}
	public void setConfInfo_m_startTime(long confInfo_m_startTime) {
		this.confInfo_m_startTime=confInfo_m_startTime;
	}
	public void setConfInfo_m_durationTime(long confInfo_m_durationTime) {
		this.confInfo_m_durationTime=confInfo_m_durationTime;
	}
	public void setConfInfo_m_serviceType(int confInfo_m_serviceType) {
		this.confInfo_m_serviceType=confInfo_m_serviceType;
	}
	public void setConfInfo_m_confArea(String confInfo_m_confArea) {
		this.confInfo_m_confArea = confInfo_m_confArea;
	}

	public void setConfInfo_m_confSiteID(int confInfo_m_confSiteID) {
		this.confInfo_m_confSiteID = confInfo_m_confSiteID;
	}

	public void setUserInfo_m_dwRole(String userInfo_m_dwRole) {
		this.userInfo_m_dwRole = userInfo_m_dwRole;
	}

	public void setUserInfo_m_dwPrivilege(long userInfo_m_dwPrivilege) {
		this.userInfo_m_dwPrivilege = userInfo_m_dwPrivilege;
	}

	public void setUserInfo_m_userArea(String userInfo_m_userArea) {
		this.userInfo_m_userArea = userInfo_m_userArea;
	}

	public void setUserInfo_m_dwStatus(int userInfo_m_dwStatus) {
		this.userInfo_m_dwStatus = userInfo_m_dwStatus;
	}

	public void setUserInfo_m_dwReserved(int userInfo_m_dwReserved) {
		this.userInfo_m_dwReserved = userInfo_m_dwReserved;
	}

	public void setControllers(String controllers) {
		this.controllers = controllers;
	}

	public void setJoinFlag(String joinFlag) {
		this.joinFlag = joinFlag;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getM_IntergrateValue() {
		return m_IntergrateValue;
	}

	public void setM_IntergrateValue(int m_IntergrateValue) {
		this.m_IntergrateValue = m_IntergrateValue;
	}

	public String getConfInfo_m_hostKey() {
		return confInfo_m_hostKey;
	}

	public void setConfInfo_m_hostKey(String confInfo_m_hostKey) {
		this.confInfo_m_hostKey = confInfo_m_hostKey;
	}

	public String getConfInfo_m_token() {
		return confInfo_m_token;
	}

	public void setConfInfo_m_token(String confInfo_m_token) {
		this.confInfo_m_token = confInfo_m_token;
	}



		/**
		 * Covers only a subset of fields and prints the user ID twice, under m_userID_dwUserID and
		 * userId; names and passwords are left out, and each entry after the first begins on a new
		 * line.
		 */
		@Override
		public String toString() {
			return "confInfo_m_confFlag = " + getConfInfo_m_confFlag() + "\n" +
						 " m_confID = " +    getM_confID() + "\n" +
					     " confInfo_m_confArea = " +  getConfInfo_m_confArea() + "\n" +
					     " confInfo_m_durationTime = " + getConfInfo_m_durationTime() + "\n" +
					     " m_userID_dwUserID = " + getM_userID_dwUserID() + "\n" +
					     " controllers = " +  getControllers() + "\n" +
					     " userId = " + getM_userID_dwUserID() + "\n" +
					     " m_IntergrateValue = " +  m_IntergrateValue;
		}

	/**
	 * The chair name is set and read on its own; nothing else in this class writes it.
	 */
	public void setConfInfo_m_chairName(String chairName) {
		this.confInfo_m_chairName = chairName;
	}

	public String getConfInfo_m_chairName() {
		return confInfo_m_chairName;
	}
}
