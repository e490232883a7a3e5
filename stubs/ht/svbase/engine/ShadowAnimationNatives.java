/*
 * Robolectric shadow standing in for the native animation player of
 * ht.svbase.natives.AnimationNatives (libASViewBase.so). The animation file format is the
 * engine's own and is not read: an existing file opens with the tasks of the open model, one
 * process (the model) with one step per part; play state, tick, speed and camera flag are kept by
 * SViewEngine. A playing step's tick (0..100 percent) grows by 5 times the speed per timer tick.
 */
package ht.svbase.engine;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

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
		synchronized (activeSteps) {
			activeSteps.remove(nativeID);
		}
		return true;
	}

	/** Active step per view. */
	private static final java.util.Map<Integer, Integer> activeSteps = new java.util.HashMap<Integer, Integer>();

	/**
	 * GetTasksInfo answers {"Count":n, "taskIndex0".."taskIndexN-1"}: the process (TaskId 1, the
	 * model) and a step per part (TaskId 2.., ProcessId "1", Name and StepInfo the part's name).
	 */
	@Implementation
	protected static String nativeAnimationGetInfo(String jsonInfo, int nativeID) {
		try {
			JSONObject r = new JSONObject();
			int n = 0;
			synchronized (SViewEngine.class) {
				SViewEngine.View v = SViewEngine.view(nativeID);
				if (v != null && v.animationPath != null && v.root != null) {
					JSONObject process = new JSONObject();
					process.put("TaskType", "Process");
					process.put("TaskId", 1);
					process.put("Name", v.root.name);
					r.put("taskIndex" + n++, process.toString());
					for (SViewEngine.Shape part : v.root.children) {
						JSONObject step = new JSONObject();
						step.put("TaskType", "Step");
						step.put("TaskId", n + 1);
						step.put("ProcessId", "1");
						step.put("Name", part.name);
						step.put("StepInfo", part.name);
						r.put("taskIndex" + n++, step.toString());
					}
				}
			}
			r.put("Count", n);
			return r.toString();
		} catch (JSONException e) {
			return "{\"Count\":0}";
		}
	}

	/** Callers pass (processId, taskId, viewId): makes the step current, at its start. */
	@Implementation
	protected static boolean nativeAnimationActiveStep(int processId, int taskId, int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		if (v == null || v.animationPath == null || v.root == null || taskId < 2
				|| taskId > v.root.children.size() + 1) {
			return false;
		}
		synchronized (activeSteps) {
			activeSteps.put(nativeID, taskId);
		}
		v.animationTick = 0;
		v.animationPlaying = false;
		return true;
	}

	/** The current step's task id, -1 when none. */
	public static int activeStep(int nativeID) {
		synchronized (activeSteps) {
			Integer id = activeSteps.get(nativeID);
			return id == null ? -1 : id;
		}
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

	/** A playing step advances; at its end it stops, or starts again when looping. */
	@Implementation
	protected static boolean nativeAnimationOnTimerTick(int nativeID) {
		SViewEngine.View v = SViewEngine.view(nativeID);
		if (v != null && v.animationPlaying) {
			if (activeStep(nativeID) < 0) {
				v.animationPlaying = v.animationLoop;
			} else {
				v.animationTick = Math.min(100, v.animationTick + 5 * v.animationSpeed);
				if (v.animationTick >= 100) {
					if (v.animationLoop) {
						v.animationTick = 0;
					} else {
						v.animationPlaying = false;
					}
				}
			}
		}
		return v != null;
	}
}
