/*
 * Lazily created singleton that passes the receive flag through to the native ShareDtJni layer.
 */
package com.prirozo.conference.shareDt;

import com.prirozo.conference.shareDt.jni.ShareDtJni;

public class ShareDtService {

	private static ShareDtService instance = null;

	public static ShareDtService getInstance() {
		if (instance == null) {
			instance = new ShareDtService();
		}
		return instance;
	}

	private ShareDtService() {
	}

	/**
	 * Returns the native status unchanged.
	 */
	public int setIsReceive(boolean receive) {
		return ShareDtJni.setIsReceive(receive);
	}

}
