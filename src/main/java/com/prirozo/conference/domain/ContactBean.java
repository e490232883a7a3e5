/*
 * Holds one invitee's name, phone number and email, plus displayKey, which the four-argument
 * constructor derives once from phone or email. The pinyin name, id and readyDel flag are only
 * stored.
 */
package com.prirozo.conference.domain;

/** A contact to invite: from the phone book or the site's recent invitees. */
public class ContactBean {

	private String id;
	private String name;
	private String email;
	private String displayKey;
	private String phoneNumber;
	private String pyname;
	private boolean readyDel;

	/**
	 * The no-argument form leaves every field null or false, displayKey included.
	 */
	public ContactBean() {
	}

	public ContactBean(String name, String phoneNumber, String email, boolean readyDel) {
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.email = email;
		// Uses the phone number when it is non-empty and the email otherwise: ("Ann", "", e,
		// false) gives displayKey e, and a null phone gives the same. Later setter calls do not
		// recompute it.
		this.displayKey = phoneNumber == null || phoneNumber.length() == 0 ? email : phoneNumber;
		this.readyDel = readyDel;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDisplayKey() {
		return displayKey;
	}

	public void setDisplayKey(String displayKey) {
		this.displayKey = displayKey;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPyname() {
		return pyname;
	}

	public void setPyname(String pyname) {
		this.pyname = pyname;
	}

	public boolean isReadyDel() {
		return readyDel;
	}

	public void setReadyDel(boolean readyDel) {
		this.readyDel = readyDel;
	}
}
