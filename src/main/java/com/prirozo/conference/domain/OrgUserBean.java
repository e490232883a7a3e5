/*
 * Plain holder for one user entry of the organisation tree, with identifying fields, contact
 * fields and a level. All are kept as Strings exactly as supplied, including userId and userLevel,
 * and nothing here validates or converts them. ConferenceOrg lists these in its users field.
 */
package com.prirozo.conference.domain;

/** A user of the site organisation tree (getSiteOrgnization). */
public class OrgUserBean {

	private String userId;
	private String userRealname;
	private String userName;
	private String userEmail;
	/**
	 * Because this is a String, any comparison of levels is a text comparison unless the caller
	 * parses it.
	 */
	private String userLevel;
	private String phone;
	private String extension;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserRealname() {
		return userRealname;
	}

	public void setUserRealname(String userRealname) {
		this.userRealname = userRealname;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
