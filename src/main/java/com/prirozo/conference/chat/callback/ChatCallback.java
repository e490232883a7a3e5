package com.prirozo.conference.chat.callback;

/** Callback from the native chat layer: one received chat message. */
public interface ChatCallback {

	/**
	 * Called from native code; renaming it or changing its parameters breaks that native lookup.
	 */
	void onReceiveChat(int recvID, int senID, String username, String chatText, boolean isPublic);
}

