/*
 * Holds one roster member's identity, role, device and media flags, an unread-message flag, and
 * the list of channel ids tied to the member. It also serves as a Comparator whose compare reads
 * only its two arguments and never its own fields, so any instance can sort the roster.
 */
package com.prirozo.conference.domain;

import com.prirozo.conference.confctrl.UserCommon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A member of the conference roster. It is also the order of the roster list
 * (UserCommonImpl sorts with new UserBean()): the uid 0 entry that stands for everyone first,
 * then the host, the speaker, the rest; equal ranks by uid.
 */
public class UserBean implements Serializable, Comparator<UserBean> {

	private static final long serialVersionUID = 1L;

	private int uid;
	private String username;
	private String password;
	private int role;
	private int device;
	private boolean audioOpen;
	private boolean haveMic;
	private boolean haveVideo;
	private boolean videoOpen;
	private boolean shareVideo;
	/**
	 * Starts true, so a new member shows no unread messages until something sets it false.
	 */
	private boolean readedMsg = true;
	/**
	 * Each instance gets its own list, and getChannelIds returns that live list, not a copy.
	 */
	private List<Integer> channelIds = new ArrayList<Integer>();

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getDevice() {
		return device;
	}

	public void setDevice(int device) {
		this.device = device;
	}

	public boolean isAudioOpen() {
		return audioOpen;
	}

	public void setAudioOpen(boolean audioOpen) {
		this.audioOpen = audioOpen;
	}

	public boolean isHaveMic() {
		return haveMic;
	}

	public void setHaveMic(boolean haveMic) {
		this.haveMic = haveMic;
	}

	public boolean isHaveVideo() {
		return haveVideo;
	}

	public void setHaveVideo(boolean haveVideo) {
		this.haveVideo = haveVideo;
	}

	public boolean isVideoOpen() {
		return videoOpen;
	}

	public void setVideoOpen(boolean videoOpen) {
		this.videoOpen = videoOpen;
	}

	public boolean isShareVideo() {
		return shareVideo;
	}

	public void setShareVideo(boolean shareVideo) {
		this.shareVideo = shareVideo;
	}

	public boolean isReadedMsg() {
		return readedMsg;
	}

	public void setReadedMsg(boolean readedMsg) {
		this.readedMsg = readedMsg;
	}

	public List<Integer> getChannelIds() {
		return channelIds;
	}

	/**
	 * Skips an id already present, so this method never adds a duplicate: adding 5 twice leaves
	 * [5].
	 */
	public void addChannel(int channelId) {
		if (!channelIds.contains(channelId)) {
			channelIds.add(channelId);
		}
	}

	public void removeChannel(int channelId) {
		// Boxing the id selects List.remove(Object), which removes by value; remove(int) would
		// remove by position instead. Removing an absent id leaves the list unchanged.
		channelIds.remove(Integer.valueOf(channelId));
	}

	/**
	 * Checks the uid before the role, so the everyone entry gets rank 0 whatever its role.
	 */
	private static int rank(UserBean user) {
		if (user.getUid() == UserCommon.ALL_USER_ID) {
			return 0;
		}
		if (user.getRole() == UserCommon.ROLE_HOST) {
			return 1;
		}
		if (user.getRole() == UserCommon.ROLE_SPEAKER) {
			return 2;
		}
		return 3;
	}

	@Override
	public int compare(UserBean a, UserBean b) {
		// Ranks run from 0 to 3, so this subtraction cannot overflow; a host (1) against a speaker
		// (2) gives -1, which puts the host first.
		int r = rank(a) - rank(b);
		if (r != 0) {
			return r;
		}
		// Integer.compare avoids the overflow that a.getUid() - b.getUid() could hit with extreme
		// uids; for equal ranks, uid 7 sorts before uid 12.
		return Integer.compare(a.getUid(), b.getUid());
	}

	@Override
	public String toString() {
		// Includes only uid, username and role, so the password and media flags stay out of logs.
		return "UserBean [uid=" + uid + ", username=" + username + ", role=" + role + "]";
	}
}
