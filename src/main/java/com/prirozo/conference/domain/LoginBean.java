/*
 * Extends the roster user with login data: the conference id to join, a type that starts as
 * "meeting", a creation role and two display names. The three-argument constructor fills the id
 * and stores username and password through the inherited setters, because those fields are private
 * to UserBean.
 */
package com.prirozo.conference.domain;

/**
 * The signed-in conference user (CAS login) and the meeting he joins; Config.validateUser takes
 * it as a UserBean.
 */
public class LoginBean extends UserBean {

	private static final long serialVersionUID = 1L;

	private String conferenceId;
	/**
	 * Both constructors leave this as "meeting"; only setType changes it.
	 */
	private String type = "meeting";
	private String createConfRole;
	private String nickname;
	private String realname;

	public LoginBean() {
	}

	public LoginBean(String conferenceId, String username, String password) {
		this.conferenceId = conferenceId;
		setUsername(username);
		setPassword(password);
	}

	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreateConfRole() {
		return createConfRole;
	}

	public void setCreateConfRole(String createConfRole) {
		this.createConfRole = createConfRole;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}
}
