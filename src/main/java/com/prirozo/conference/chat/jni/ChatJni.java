package com.prirozo.conference.chat.jni;

/**
 * Jni interface of the chat module; implemented by the native AndroidAdapter library.
 */
public class ChatJni {
	static {
		// Runs once, on first use of ChatJni; a missing library throws UnsatisfiedLinkError there.
		System.loadLibrary("AndroidAdapter");
	}

	/**
	 * Sends one chat message: sender name and text as UTF-16 bytes, the receiver's uid and
	 * whether it goes to everyone.
	 */
	public static native int sendChatData(byte[] chatType, int chatTypeLen, byte[] chatContent,
			int chatContentLen, int uid, boolean isPublic);
}
