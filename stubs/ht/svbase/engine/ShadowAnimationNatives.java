/*
 * Robolectric shadow standing in for the native animation player of
 * ht.svbase.natives.AnimationNatives (libASViewBase.so). The animation file format is the
 * engine's own and is not read: an existing file opens with no tasks; play state, tick, speed and
 * camera flag are kept by SViewEngine.
 */
package ht.svbase.engine;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ht.svbase.views.SView;

@Implements(className = "ht.svbase.natives.AnimationNatives", isInAndroidSdk = false)
public class ShadowAnimationNatives {

	@Implementation
	protected static boolean nativeAnimationOpen(SView view, String path, int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		if (v == null || path == null || !new File(path).isFile()) {
			return false;
		}
		v.animationPath = path;
		v.animationTick = 0;
		v.animationPlaying = false;
		return true;
	}

	/** GetTasksInfo answers {"Count":n, "taskIndex0".."taskIndexN-1"}; no task is read. */
	@Implementation
	protected static String nativeAnimationGetInfo(String jsonInfo, int nativeID) {
		return "{\"Count\":0}";
	}

	@Implementation
	protected static boolean nativeAnimationPlay(int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		if (v == null || v.animationPath == null) {
			return false;
		}
		v.animationPlaying = !v.animationPlaying;
		return true;
	}

	@Implementation
	protected static boolean nativeAnimationIsPlaying(int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		return v != null && v.animationPlaying;
	}

	@Implementation
	protected static boolean nativeAnimationRewind(int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		if (v == null || v.animationPath == null) {
			return false;
		}
		v.animationTick = 0;
		v.animationPlaying = false;
		return true;
	}

	@Implementation
	protected static double nativeAnimationGetTick(int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		return v == null ? 0 : v.animationTick;
	}

	@Implementation
	protected static boolean nativeAnimationSetTick(double value, int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		if (v == null || v.animationPath == null) {
			return false;
		}
		v.animationTick = value;
		return true;
	}

	@Implementation
	protected static boolean nativeAnimationSpeed(float value, int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		if (v == null) {
			return false;
		}
		v.animationSpeed = value;
		return true;
	}

	@Implementation
	protected static boolean nativeAnimationPlayCamera(boolean enable, int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		if (v == null) {
			return false;
		}
		v.animationCamera = enable;
		return true;
	}

	@Implementation
	protected static boolean nativeAnimationContinuousPlay(boolean enable, int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		if (v == null) {
			return false;
		}
		v.animationLoop = enable;
		return true;
	}

	@Implementation
	protected static boolean nativeAnimationContinuousPlayState(int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		return v != null && v.animationLoop;
	}

	/** With no tasks read, a tick changes nothing and playing stops. */
	@Implementation
	protected static boolean nativeAnimationOnTimerTick(int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		if (v != null && v.animationPlaying && !v.animationLoop) {
			v.animationPlaying = false;
		}
		return v != null;
	}
}
