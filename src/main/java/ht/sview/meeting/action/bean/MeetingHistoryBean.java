package ht.sview.meeting.action.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable record of one conference: id, theme, host, times, attendees and the list of
 * operations.
 */
public class MeetingHistoryBean implements Serializable{
	/**
	 * confID, confTheme, confHost and confStartTime are set only through the constructor and have
	 * no setters.
	 */
	private String confID;
	private String confTheme;
	private String confHost;
	private String confStartTime;
	private String confEndTime;
	/**
	 * Attendees and operations stay null until their setters are called.
	 */
	private List<String> confAttenders;
	private List<MeetingOperationBean> meetingOperationList;
	
	/**
	 * @return the confEndTime
	 */
	public String getConfEndTime() {
		return confEndTime;
	}
	/**
	 * @return the confID
	 */
	public String getConfID() {
		return confID;
	}
	
	/**
	 * @return the confAttenders
	 */
	public List<String> getConfAttenders() {
		return confAttenders;
	}
	/**
	 * @return the confTheme
	 */
	public String getConfTheme() {
		return confTheme;
	}
	/**
	 * @return the confHost
	 */
	public String getConfHost() {
		return confHost;
	}
	/**
	 * @return the confStartTime
	 */
	public String getConfStartTime() {
		return confStartTime;
	}
	/**
	 * @param confEndTime the confEndTime to set
	 */
	public void setConfEndTime(String confEndTime) {
		this.confEndTime = confEndTime;
	}
	/**
	 * @param confAttenders the confAttenders to set
	 */
	public void setConfAttenders(List<String> confAttenders) {
		this.confAttenders = confAttenders;
	}
	/**
	 * @return the meetingOperationList
	 */
	public List<MeetingOperationBean> getMeetingOperationList() {
		return meetingOperationList;
	}
	/**
	 * @param meetingOperationList the meetingOperationList to set
	 */
	public void setMeetingOperationList(List<MeetingOperationBean> meetingOperationList) {
		this.meetingOperationList = meetingOperationList;
	}
	/**
	 * End time, attendees and operations are filled in later through setters.
	 */
	public MeetingHistoryBean(String confID, String confTheme, String confHost, String confStartTime) {
		super();
		this.confID = confID;
		this.confTheme = confTheme;
		this.confHost = confHost;
		this.confStartTime = confStartTime;
	}

}
