/*
 * Process-wide registry holding one object per conference module: audio, conference, documents,
 * desktop sharing, users, video, chat, files and conference management. Start-up code stores each
 * object through its setter, and later code fetches it through the matching getter. A getter
 * returns null until its setter has run. Each setter returns the factory itself, so registrations
 * can be chained in one expression.
 */
package com.prirozo.conference.common;

import com.prirozo.conference.audio.AudioCommon;
import com.prirozo.conference.common.impl.ChatCommomImpl;
import com.prirozo.conference.common.impl.FileCommonImpl;
import com.prirozo.conference.confctrl.ConferenceCommon;
import com.prirozo.conference.confctrl.UserCommon;
import com.prirozo.conference.confmanage.ConfManageCommon;
import com.prirozo.conference.shareDoc.DocCommon;
import com.prirozo.conference.shareDt.ShareDtCommon;
import com.prirozo.conference.video.VideoCommon;

/**
 * Holds the one object of each conference module; ConferenceEnvironment fills it at start-up
 * and the native callbacks and screens read it.
 */
public class CommonFactory {

	/**
	 * Created by the first getInstance call and then kept for the life of the process.
	 */
	private static CommonFactory instance;

	private AudioCommon audioCommon;
	private ConferenceCommon conferenceCommon;
	private DocCommon docCommon;
	private ShareDtCommon sdCommon;
	private UserCommon userCommon;
	private VideoCommon videoCommon;
	/**
	 * The chat and file slots hold the concrete impl classes rather than interfaces, so callers
	 * reach methods such as chatSendMsg without a cast.
	 */
	private ChatCommomImpl chatCommom;
	private FileCommonImpl fileCommon;
	private ConfManageCommon confManageCommon;

	private CommonFactory() {
	}

	/**
	 * Synchronized, so concurrent first calls still create just one factory; later calls return
	 * that factory.
	 */
	public static synchronized CommonFactory getInstance() {
		if (instance == null) {
			instance = new CommonFactory();
		}
		return instance;
	}

	public AudioCommon getAudioCommon() {
		return audioCommon;
	}

	/**
	 * Returning this lets calls chain, e.g. getInstance().setAudioCommon(a).setVideoCommon(v); a
	 * second call for the same module replaces the earlier object.
	 */
	public CommonFactory setAudioCommon(AudioCommon audioCommon) {
		this.audioCommon = audioCommon;
		return this;
	}

	public ConferenceCommon getConferenceCommon() {
		return conferenceCommon;
	}

	public CommonFactory setConferenceCommon(ConferenceCommon conferenceCommon) {
		this.conferenceCommon = conferenceCommon;
		return this;
	}

	public DocCommon getDocCommon() {
		return docCommon;
	}

	public CommonFactory setDocCommon(DocCommon docCommon) {
		this.docCommon = docCommon;
		return this;
	}

	public ShareDtCommon getSdCommon() {
		return sdCommon;
	}

	public CommonFactory setSdCommon(ShareDtCommon sdCommon) {
		this.sdCommon = sdCommon;
		return this;
	}

	public UserCommon getUserCommon() {
		return userCommon;
	}

	public CommonFactory setUserCommon(UserCommon userCommon) {
		this.userCommon = userCommon;
		return this;
	}

	public VideoCommon getVideoCommon() {
		return videoCommon;
	}

	public CommonFactory setVideoCommon(VideoCommon videoCommon) {
		this.videoCommon = videoCommon;
		return this;
	}

	public ChatCommomImpl getChatCommom() {
		return chatCommom;
	}

	public CommonFactory setChatCommom(ChatCommomImpl chatCommom) {
		this.chatCommom = chatCommom;
		return this;
	}

	public FileCommonImpl getFileCommon() {
		return fileCommon;
	}

	public CommonFactory setFileCommon(FileCommonImpl fileCommon) {
		this.fileCommon = fileCommon;
		return this;
	}

	public ConfManageCommon getConfManageCommon() {
		return confManageCommon;
	}

	public CommonFactory setConfManageCommon(ConfManageCommon confManageCommon) {
		this.confManageCommon = confManageCommon;
		return this;
	}
}
