/*
 * Holds one conference entry for listing: ID, name, password, start date and textual time,
 * duration, status, type codes, host and creator details, join URL and an ownership flag. Identity
 * comes from the ID alone in equals and hashCode, while compareTo orders entries by start date,
 * latest first, so sorting a list puts the newest conference at the top.
 */
package com.prirozo.conference.domain;

import java.util.Date;

/**
 * 会议的抽象对象，用来封装会议的各个属性，实现了compareTo方法便于在列表中进行排序.
 */
public class ConferenceBean implements Comparable<ConferenceBean>{
	
	//Constants for the types of conferences.
	public static final String SCHEDULED = "0";
	public static final String INSTANT = "1";
	public static final String FIXED = "2";
	public static final String REPEATED = "3";
	
	private String id;
	private String name;
	private String confPassword;
	private Date startDate;
	/**
	 * startTime, emails and duration default to empty strings rather than null, so they can be
	 * displayed or appended without a null check, while id, name, status and the host fields start
	 * as null.
	 */
	private String startTime = "";
	private String emails = "";
	private String status;
	private String duration="";
	private String confType;

	/**
	 * Defaults to "meeting" and is kept separately from confType, which uses the code constants
	 * above.
	 */
	private String type = "meeting";
	
	private String hostName;
	private String creatorName;
	
	private int needLogin;
	public int getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}

	public int getNeedStartConf() {
		return needStartConf;
	}

	public void setNeedStartConf(int needStartConf) {
		this.needStartConf = needStartConf;
	}

	private int needStartConf;
	private String hostDisplayName;
	private String hostID;
	private String creatorID;
	private String attendeeJoinUrl;
	private boolean mine;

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
	
	public String getConfPassword() {
		return confPassword;
	}

	public void setConfPassword(String confPassword) {
		this.confPassword = confPassword;
	}
	
	public String getStartTime() {
		return startTime;
	}
	
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getConfType() {
		return confType;
	}
	
	public void setConfType(String confType) {
		this.confType = confType;
	}
	
	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getCreatorName() {
		return creatorName;
	}
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}
	public String getHostDisplayName() {
		return hostDisplayName;
	}
	public void setHostDisplayName(String hostDisplayName) {
		this.hostDisplayName = hostDisplayName;
	}
	public String getHostID() {
		return hostID;
	}
	public void setHostID(String hostID) {
		this.hostID = hostID;
	}
	public String getCreatorID() {
		return creatorID;
	}
	public void setCreatorID(String userID) {
		this.creatorID = userID;
	}
	public String getAttendeeJoinUrl() {
		return attendeeJoinUrl;
	}

	public void setAttendeeJoinUrl(String attendeeJoinUrl) {
		this.attendeeJoinUrl = attendeeJoinUrl;
	}

	public boolean isMine() {
		return mine;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only id, with null mapping to 0, matching equals: a bean with a non-null ID
		// hashes to 31 * 1 + id.hashCode().
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class comparison means a subclass instance never equals a ConferenceBean, even
		// with the same ID.
		if (getClass() != obj.getClass())
			return false;
		ConferenceBean other = (ConferenceBean) obj;
		// Two beans whose IDs are both null compare equal.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	public ConferenceBean() {
	}

	public String getEmails() {
		return emails;
	}

	public void setEmails(String emails) {
		this.emails = emails;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

    @Override
    public int compareTo(ConferenceBean conferenceBean) {
        // A null argument ranks this bean after it by returning 1.
        if (conferenceBean == null) return 1;
        // Compares the other bean's date to this one, reversing natural order: if this starts
        // later, the result is negative and this sorts first. Either start date being null throws
        // NullPointerException, and two beans with equal dates compare as 0 even when their IDs
        // differ.
        return conferenceBean.getStartDate().compareTo(this.getStartDate());
    }
}
