/*
 * Wraps the Umeng SDK calls as static methods for setup, user sign-in and sign-off, page timing,
 * session pause and resume, and custom events. init must run before the others, and it turns SDK
 * logging off once setup is done. pauseTracking and resumeTracking pair a page end with a pause,
 * or a page start with a resume, but only for Activity contexts.
 */
package ht.sview.util;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class AnalyticsHelper {

	public static void init(Context context, String appKey) {
		UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, appKey);
		UMConfigure.setLogEnabled(false);
	}

	public static void signIn(String userId) {
		MobclickAgent.onProfileSignIn(userId);
	}

	public static void signInWithId(String provider, String userId) {
		MobclickAgent.onProfileSignIn(provider, userId);
	}

	public static void signOff() {
		MobclickAgent.onProfileSignOff();
	}

	public static void pauseTracking(Context context) {

		if(context instanceof Activity) {
			pageEnd(context);
			pause(context);
		}
	}

	public static void resumeTracking(Context context) {
		if(context instanceof Activity) {
			pageStart(context);
			resume(context);
		}
	}

	/**
	 * The page name is the caller's simple class name, so pageStart and pageEnd given the same
	 * object report matching names.
	 */
	public static void pageStart(Object context) {
		String pageName = context.getClass().getSimpleName();
		MobclickAgent.onPageStart(pageName);
	}

	public static void pageEnd(Object context) {
		String pageName = context.getClass().getSimpleName();
		MobclickAgent.onPageEnd(pageName);
	}

	public static void logEvent(Context context, String event) {
		MobclickAgent.onEvent(context, event);
	}

	public static void resume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void pause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void setNormalScenario(Context context) {
		MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	public static void setDurationTracking(boolean enable) {
		MobclickAgent.openActivityDurationTrack(enable);
	}

	public static void logEventWithLabel(Context context, String event) {
		// The event name is passed again as its label.
		MobclickAgent.onEvent(context, event, event);
	}

	public static void logEventWithParams(Context context, String event, Map<String, String> params) {
		MobclickAgent.onEvent(context, event, params);
	}

}
