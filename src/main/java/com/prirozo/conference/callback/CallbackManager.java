/*
 * Builds one default implementation for each of the eight callback interfaces (conference control,
 * chat, desktop share, document share, audio, video, file, conference management) and holds them
 * for retrieval. Setters let callers swap any single handler after construction. The static
 * IS_LEAVED flag is shared state that the audio and chat callback implementations read before
 * acting; it starts true, so those events are ignored until something sets it false.
 */
package com.prirozo.conference.callback;

import com.prirozo.conference.audio.callback.AudioCallback;
import com.prirozo.conference.audio.callback.AudioCallbakImpl;
import com.prirozo.conference.chat.callback.ChatCallback;
import com.prirozo.conference.chat.callback.ChatCallbackImpl;
import com.prirozo.conference.confctrl.callback.ConfCallback;
import com.prirozo.conference.confctrl.callback.ConfCallbackImpl;
import com.prirozo.conference.confmanage.callback.ConfManageCallback;
import com.prirozo.conference.confmanage.callback.ConfManageCallbakImpl;
import com.prirozo.conference.file.callback.FileCallback;
import com.prirozo.conference.file.callback.FileCallbackImpl;
import com.prirozo.conference.shareDoc.callback.DSCallback;
import com.prirozo.conference.shareDoc.callback.DSCallbackImpl;
import com.prirozo.conference.shareDt.callback.ShareDtCallback;
import com.prirozo.conference.shareDt.callback.ShareDtCallbackImpl;
import com.prirozo.conference.video.callback.VideoCallback;
import com.prirozo.conference.video.callback.VideoCallbackImpl;

public class CallbackManager {
	
	/**
	 * Global across all instances; AudioCallbakImpl and ChatCallbackImpl forward events only while
	 * it is false.
	 */
	public static boolean IS_LEAVED = true ;
	
	private ConfCallback confCallback ;
	private ChatCallback chatCallback ;
	private ShareDtCallback sdCallback ;
	private DSCallback dsCallback ;
	private AudioCallback audioCallback ;
	private VideoCallback videoCallback ;
	private FileCallback fileCallback ;
	private ConfManageCallback confManageCallback ;
	
	/**
	 * Every field is filled here, so getters return non-null handlers unless a setter later stores
	 * null.
	 */
	public CallbackManager(){
		init() ;
	}
	
	/**
	 * Each Impl is constructed here; AudioCallbakImpl fetches its AudioCommon from CommonFactory
	 * at this point, so the factory must be usable before a CallbackManager is created.
	 */
	private void init(){
		confCallback = new ConfCallbackImpl() ;
		chatCallback = new ChatCallbackImpl() ;
		sdCallback = new ShareDtCallbackImpl() ;
		dsCallback = new DSCallbackImpl() ;
		audioCallback = new AudioCallbakImpl() ;
		videoCallback = new VideoCallbackImpl() ;
		fileCallback = new FileCallbackImpl() ;
		confManageCallback = new ConfManageCallbakImpl() ;
	}

	public ConfManageCallback getConfManageCallback() {
		return confManageCallback;
	}

	/**
	 * Replacing a handler only changes what later get calls return; code that already fetched the
	 * old handler keeps using it.
	 */
	public void setConfManageCallback(ConfManageCallback confManageCallback) {
		this.confManageCallback = confManageCallback;
	}

	public VideoCallback getVideoCallback() {
		return videoCallback;
	}

	public void setVideoCallback(VideoCallback videoCallback) {
		this.videoCallback = videoCallback;
	}

	public AudioCallback getAudioCallback() {
		return audioCallback;
	}

	public void setAudioCallback(AudioCallback audioCallback) {
		this.audioCallback = audioCallback;
	}

	public ConfCallback getConfCallback() {
		return confCallback;
	}

	public void setConfCallback(ConfCallback confCallback) {
		this.confCallback = confCallback;
	}

	public ShareDtCallback getSdCallback() {
		return sdCallback;
	}

	public void setSdCallback(ShareDtCallback sdCallback) {
		this.sdCallback = sdCallback;
	}

	public ChatCallback getChatCallback() {
		return chatCallback;
	}

	public void setChatCallback(ChatCallback chatCallback) {
		this.chatCallback = chatCallback;
	}

	public DSCallback getDsCallback() {
		return dsCallback;
	}

	public void setDsCallback(DSCallback dsCallback) {
		this.dsCallback = dsCallback;
	}

	public FileCallback getFileCallback() {
		return fileCallback;
	}

	public void setFileCallback(FileCallback fileCallback) {
		this.fileCallback = fileCallback;
	}
	
}
