/*
 * Plain holder for one chat message: sender name, text, date text, the other party's uid, and the
 * flags comeMeg, readed and showTime, which are only stored here. Serializable, and every field is
 * a String, int or boolean.
 */
package com.prirozo.conference.domain;

import java.io.Serializable;

/** One chat message; uid is the other party (0 for the public chat). */
public class MessageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String message;
	/**
	 * Kept as text; this class does no date parsing or formatting.
	 */
	private String date;
	private int uid;
	private boolean isPublic;
	private boolean comeMeg;
	private boolean readed;
	private boolean showTime;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public boolean isPublic() {
		return isPublic;
	}

	/**
	 * The name setPublic pairs with isPublic() under the JavaBeans boolean-property convention.
	 */
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public boolean isComeMeg() {
		return comeMeg;
	}

	public void setComeMeg(boolean comeMeg) {
		this.comeMeg = comeMeg;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public boolean isShowTime() {
		return showTime;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}
}
