/*
 * Plain holder for one downloadable file's listing data. Every field is a string, set once through
 * the constructor or individually through setters, and none is validated or converted here.
 */
package ht.sview.mufeng;

public class MufengFileBean {

	private String userName;
	private String svlID;
	private String title;
	private String thumb;
	private String svlSize;
	private String addTime;
	private String voteNum;
	private String svlUrl;


	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSvlID() {
		return svlID;
	}

	public void setSvlID(String svlID) {
		this.svlID = svlID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getSvlSize() {
		return svlSize;
	}

	public void setSvlSize(String svlSize) {
		this.svlSize = svlSize;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getVoteNum() {
		return voteNum;
	}

	public void setVoteNum(String voteNum) {
		this.voteNum = voteNum;
	}
	public String getSvlUrl() {
		return svlUrl;
	}

	public void setSvlUrl(String svlUrl) {
		this.svlUrl = svlUrl;
	}

	/**
	 * Argument order differs from field order: id, title, thumb, size, add time, user name, vote
	 * count, URL. The adapter reads addTime as epoch milliseconds and calls length() on thumb, so
	 * thumb must not be null.
	 */
	public MufengFileBean(String svlId, String title, String thumb, String svlSize, String addTime,
			String userName, String voteNum, String svlUrl) {
		setSvlID(svlId);
		setTitle(title);
		setThumb(thumb);
		setSvlSize(svlSize);
		setAddTime(addTime);
		setUserName(userName);
		setVoteNum(voteNum);
		setSvlUrl(svlUrl);
	}
}
