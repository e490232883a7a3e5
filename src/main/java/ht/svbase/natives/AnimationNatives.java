/*
 * Exposes the native animation engine to Java for the animation that nativeID addresses. Each
 * public method forwards to a private native counterpart only when Natives.isLoaded is true.
 * Otherwise it returns a neutral fallback (false, 0 or an empty list) without touching the
 * unloaded library. Task information is exchanged as JSON: a request object whose Operator field
 * names the query goes out through nativeAnimationGetInfo, and the reply text is parsed back into
 * Java strings.
 */
package ht.svbase.natives;

import ht.svbase.views.SView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimationNatives {
	public static boolean animationContinuousPlayState(int nativeID) {
		return Natives.isLoaded ? nativeAnimationContinuousPlayState(nativeID)
				: false;
	}

	public static boolean animationContinuousPlay(boolean enable, int nativeID) {
		return Natives.isLoaded ? nativeAnimationContinuousPlay(enable,
				nativeID) : false;
	}

	public static boolean animationExecute(double value, int nativeID) {
		return Natives.isLoaded ? nativeAnimationExecute(value, nativeID)
				: false;
	}

	/**
	 * Returns 0 when the library is missing, so that case looks the same as a real tick of 0.
	 */
	public static double animationGetTick(int nativeID) {
		return Natives.isLoaded ? nativeAnimationGetTick(nativeID) : 0;
	}

	public static boolean animationIsPlaying(int nativeID) {
		return Natives.isLoaded ? nativeAnimationIsPlaying(nativeID) : false;
	}

	public static boolean animationTransitionIsPlaying(int nativeID) {
		return Natives.isLoaded ? nativeAnimationTransitionIsPlaying(nativeID)
				: false;
	}

	/**
	 * The boxed Boolean is unboxed for the native call, so passing null throws a
	 * NullPointerException whenever the library is loaded.
	 */
	public static boolean animationPalyCamera(Boolean enable, int nativeID) {
		return Natives.isLoaded ? nativeAnimationPlayCamera(enable, nativeID)
				: false;
	}

	public static boolean animationPlaySpeed(float value, int nativeID) {
		return Natives.isLoaded ? nativeAnimationSpeed(value, nativeID) : false;
	}

	public static boolean animationOpen(SView view, String path, int nativeID) {
		return Natives.isLoaded ? nativeAnimationOpen(view, path, nativeID)
				: false;
	}

	public static boolean animationPlay(int nativeID) {
		return Natives.isLoaded ? nativeAnimationPlay(nativeID) : false;
	}

	public static boolean animationRewind(int nativeID) {
		return Natives.isLoaded ? nativeAnimationRewind(nativeID) : false;
	}

	public static boolean animationSetTick(double value, int nativeID) {
		return Natives.isLoaded ? nativeAnimationSetTick(value, nativeID)
				: false;
	}

	/**
	 * 获得动画tasks的信息，返回的是taskIndex
	 */
	public static List<String> animationGetTasksInfo(int nativeID) {
		// Created before the load check, so callers always get a non-null list. It is empty when
		// the library is absent; on a JSON error it keeps whatever entries were read before the
		// error.
		List<String> listInfo = new ArrayList<String>();
		if (Natives.isLoaded) {
			JSONObject jsonParas = new JSONObject();
			try {
				// The Operator field selects which piece of information the native side returns;
				// here it asks for the task list.
				jsonParas.put("Operator", "GetTasksInfo");
				String tasksInfo = nativeAnimationGetInfo(jsonParas.toString(),
						nativeID);
				JSONObject jsonTasksInfo = new JSONObject(tasksInfo);
				int Count = jsonTasksInfo.getInt("Count");
				for (int i = 0; i < Count + 1; i++) {
					// Each key is "taskIndex" followed by the decimal index, e.g. i = 2 reads
					// "taskIndex2"; a missing key throws JSONException and ends the loop early.
					String temp = jsonTasksInfo.getString("taskIndex"
							+ String.valueOf(i));
					listInfo.add(temp);
				}

			} catch (JSONException e) {
				// Parse failures are only printed, never rethrown, so the caller sees a shorter or
				// empty list instead of an exception.
				e.printStackTrace();
			}
		}
		return listInfo;
	}

	/**
	 * 激活动画
	 */
	public static boolean animationActiveStep(int nativeID, int animateIndex,
			int taskIndex) {
		return Natives.isLoaded ? nativeAnimationActiveStep(nativeID,
				animateIndex, taskIndex) : false;
	}

	/**
	 * The native boolean result is discarded, and nothing happens at all when the library is not
	 * loaded.
	 */
	public static void animationOnTimerTick(int nativeID) {
		if (Natives.isLoaded) {
			nativeAnimationOnTimerTick(nativeID);
		}
	}

	// ////////////////////////////////////////////
	// Native Animation Part /////
	// ////////////////////////////////////////////

	private static native boolean nativeAnimationActiveStep(int nativeID,
			int animateIndex, int taskIndex);

	private static native boolean nativeAnimationContinuousPlay(boolean enable,
			int nativeID);

	private static native boolean nativeAnimationContinuousPlayState(
			int nativeID);

	private static native boolean nativeAnimationExecute(double value,
			int nativeID);

	/**
	 * Takes a JSON request as text and returns JSON reply text; the caller in this class sends
	 * only the GetTasksInfo operator.
	 */
	private static native String nativeAnimationGetInfo(String jsonInfo,
			int nativeID);

	private static native boolean nativeAnimationOnTimerTick(int nativeID);

	private static native double nativeAnimationGetTick(int nativeID);

	private static native boolean nativeAnimationIsPlaying(int nativeID);

	private static native boolean nativeAnimationTransitionIsPlaying(int nativeID);

	private static native boolean nativeAnimationPlayCamera(boolean enable,
			int nativeID);

	private static native boolean nativeAnimationSpeed(float value, int nativeID);

	private static native boolean nativeAnimationOpen(SView view,
			String animationFilePath, int nativeID);

	private static native boolean nativeAnimationPlay(int nativeID);

	private static native boolean nativeAnimationRewind(int nativeID);

	private static native boolean nativeAnimationSetTick(double value,
			int nativeID);

}
