package com.moor.imkf.requesturl;

/**
 * Stand-in for the 7moor customer-service SDK's RequestUrl (not on Maven Central): which of the
 * SDK's servers it talks to, as com.m7.imkfsdk.SettingActivity sets it (1-3).
 */
public class RequestUrl {

	public static int type = 0;
}
