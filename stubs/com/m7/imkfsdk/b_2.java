package com.m7.imkfsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the 7moor customer-service SDK's chat starter (obfuscated name b_2, not on Maven
 * Central), used by ServiceActivity. The 7moor service is a remote host: this stand-in keeps the
 * session it was asked to open (access id, user name, user id) and opens no chat.
 */
public class b_2 {

	private final Context context;
	private String accessId;
	private String userName;
	private String userId;

	public b_2(Context context) {
		this.context = context;
	}

	public void a(String accessId, String userName, String userId) {
		this.accessId = accessId;
		this.userName = userName;
		this.userId = userId;
		Log.i("7moor", "customer chat requested: accessId=" + accessId + " user=" + userName + " id=" + userId
				+ " (no 7moor service in this build)");
	}
}
