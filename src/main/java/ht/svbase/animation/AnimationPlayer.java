/*
 * Runs the view's native animation as a queue of step tasks, driven by timers. openFile has the
 * native side load a file, and setupTasks turns each JSON descriptor into a process or step task.
 * The play, pause and seek methods hold lockObject, rebuild workTaskList from animationTasks, and
 * then call executeTaskList. That call starts two timer tasks on one Timer: AnimationTimerTask
 * runs HandlerTask.execute, which starts, finishes, loops and reports queued steps to listeners,
 * and NativeAnimationTickTask advances the native clock. Loop, step and speed settings are stored
 * in SharedPreferences.
 */
package ht.svbase.animation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import ht.svbase.natives.AnimationNatives;
import ht.svbase.util.Log;
import ht.svbase.views.SView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 描述:动画管理器
 * 公共类: <br>
 * 类说明: <br>
 */
public class AnimationPlayer {
	/**
	 * Listeners get onActive from setActiveTask, and get onExecute, onTick and onStopTask from
	 * HandlerTask; addTaskListener rejects nulls and duplicates.
	 */
	private List<AnimatinTaskListener> animatinTaskListeners = new ArrayList<AnimatinTaskListener>();
	/**
	 * The index of this task in animationTasks sets the overall percent in getPercent and is where
	 * playNextAll and the seek methods resume.
	 */
	private AnimationTask activeTask = null;//当前激活任务
	/**
	 * Synchronized because the timer thread reads it; HandlerTask always starts the entry at index
	 * 0, and addTask admits only STEP tasks.
	 */
	private List<AnimationTask> workTaskList = Collections.synchronizedList(new ArrayList<AnimationTask>());
	/**
	 * 带步骤的动画
	 */
	private List<AnimationTask> animationTasksWithProcess = new ArrayList<AnimationTask>();
	/**
	 * 不带步骤或只只有一步的动画任务
	 */
	private List<AnimationTask> animationTasks = new ArrayList<AnimationTask>();
	/**
	 * A percent within a step that HandlerTask seeks to when it next activates a step; -1 means no
	 * seek, because the handler checks pausePos >= 0.
	 */
	public float pausePos = 0;
	/**
	 * The active step's own percent, written as a side effect of getPercent; pause copies it into
	 * pausePos.
	 */
	float temPausePos = 0;
	/**
	 * 是否循环
	 */
	private boolean isLoop = false;
	private boolean autoWalkCamera;
	public static boolean isAutoMine;
	private SharedPreferences mSP;
	/**
	 * 是否单步
	 */
	private boolean isStep = false;
	/**
	 * A cache only; getSpeed reloads it from preferences each time.
	 */
	private float speed;

	/**
	 * When non-null, the timers are scheduled; executeTaskList tests this field so it never
	 * schedules twice.
	 */
	private AnimationTimerTask animationTimerTask = null;
	private NativeAnimationTickTask nativeAnimationTickTask = null;
	/**
	 * One instance; closeTaskList and executeTaskList control it through canBegin and
	 * currentWorkTask.
	 */
	private HandlerTask handlerTask = new HandlerTask();
	/**
	 * Held by every control method and by both timer tasks, so queue edits never interleave with a
	 * handler pass or a native tick.
	 */
	Object lockObject = new Object();
	/**
	 * A java.util.Timer runs all its tasks on one background thread, so the two timer tasks never
	 * run at the same time.
	 */
	private Timer taskTimer = new Timer();
	public SharedPreferences sp;
	int priPercent = -1;
	/**
	 * playNextAll swaps this list in as animationTasks while isSWearingPartAni is true.
	 */
	List<AnimationTask> sWearingPartAnimationTaskList = new ArrayList<AnimationPlayer.AnimationTask>();
	/**
	 * An index into sWearingPartAnimationTaskList; -1 means none is chosen.
	 */
	private int curSWearingPartAniPos = -1;
	private boolean isSWearingPartAni = false;

	/**
	 * 标记是否是外部调用动画 true-外部 false -内部
	 */
	private boolean isAniSetPosByUser = true;


	public List<AnimationTask> getAnimationTasksWithProcess() {
		return animationTasksWithProcess;
	}

	public void setAnimationTasksWithProcess(List<AnimationTask> animationTasksWithProcess) {
		this.animationTasksWithProcess = animationTasksWithProcess;
	}

	/**
	 * 是否是单个动画
	 * @return
	 */
	public boolean isSingleAnimation() {
		// An empty list also counts as single, so playPre and playNext take the percent-nudge
		// branch.
		if (getAnimationTasks().size() <= 1)
			return true;
		return false;
	}

	SView sView;

	public AnimationPlayer(SView sivw) {
		sView = sivw;
		sView.getHandlerManager().setsView(sView);
	}
	/**
	 * 增加动画任务监听器
	 * @param AnimTaskListener 
	 * @return true
	 */
	public boolean addTaskListener(AnimatinTaskListener AnimTaskListener) {
		// Returns true only when the listener was added; null and a listener already registered
		// both give false.
		boolean ok = false;
		if (AnimTaskListener != null && !animatinTaskListeners.contains(AnimTaskListener)) {
			animatinTaskListeners.add(AnimTaskListener);
			ok = true;
		}
		return ok;
	}

	/**
	 * 清除全部动画任务监听器
	 * @return true
	 */
	public boolean clearTaskListeners() {
		animatinTaskListeners.clear();
		return true;
	}

	/**
	 * 移除指定动画执行监听器
	 * @param animTaskListener 
	 * @return true
	 */
	public boolean removeTaskListeners(AnimatinTaskListener animTaskListener) {
		// Returns false for null or for a listener that is not registered.
		boolean ok = false;
		if (animTaskListener != null && animatinTaskListeners.contains(animTaskListener)) {
			animatinTaskListeners.remove(animTaskListener);
			ok = true;
		}
		return ok;
	}

	/**
	 * 获取动画序列
	 * @return List<AnimationTask>
	 */
	public List<AnimationTask> getAnimationTasks() {
		return animationTasks;
	}

	public void setAnimationTasks(List<AnimationTask> animationTasks) {
		this.animationTasks = animationTasks;
	}

	/**
	 * 获取指定索引的动画任务
	 * @param i 将要获取的任务下标
	 * @return AnimationTask
	 */
	public AnimationTask getTask(int i) {
		// An out-of-range index returns null instead of throwing.
		if (i >= 0 && i < animationTasks.size()) {
			return animationTasks.get(i);
		}
		return null;
	}

	/**
	 * 全部播放
	 */
	public void playAll() {
		synchronized (lockObject) {
			// Clearing first discards any earlier queue and pauses the active step, so the new
			// queue starts fresh from its first entry.
			closeTaskList();
			for (AnimationTask at : animationTasks) {
				addTask(at);
			}
			executeTaskList();
		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		synchronized (lockObject) {
			closeTaskList();
			// Called only for its side effect on temPausePos, which is then kept as the resume
			// point.
			getPercent();
			pausePos = temPausePos;
		}
	}

	/**
	 * 继续
	 */
	public void resume() {
		synchronized (lockObject) {
			// playNextAll queues from the active task to the end; the pausePos saved by pause is
			// applied when the handler activates the first queued step.
			playNextAll();
		}

	}

	/**
	 * 播放步骤
	 */
	public void playProcess() {
		synchronized (lockObject) {
			closeTaskList();
			AnimationTask ct = getActiveTask();
			// Only an active AnimationProcess queues anything; otherwise the queue stays empty and
			// the handler's next pass reports a stop.
			if (ct != null && ct instanceof AnimationProcess) {
				for (AnimationTask at : filterTasks(((AnimationProcess) ct).getId())) {
					addTask(at);
				}
			}
			executeTaskList();
		}
	}

	/**
	 * 选择上一个动画播放
	 */
	public void playPre() {
		synchronized (lockObject) {
			if (isSingleAnimation()) {
				// Moves back 5 percent, clamped at zero; for example, 3 becomes -2 and then 0.
				float pos = getPercent() - 5;
				pos = pos < 0 ? 0 : pos;
				setPercent(pos);
			} else {
				playPreSeg();
			}
		}
	}

	/**
	 * 播放上个动画段
	 */
	public void playPreSeg() {

		synchronized (lockObject) {
			closeTaskList();
			// getPreTask stops at the first task rather than wrapping.
			setActiveTask(getPreTask(getActiveTask()));
			if (isStep) {
				play();
			} else {
				playNextAll();
			}
		}
	}

	/**
	 * 播放下一个动画段
	 */
	public void playNext() {
		synchronized (lockObject) {
			if (isSingleAnimation()) {
				float pos = getPercent() + 5;
				// Moves forward 5 percent and wraps past 100: 97 becomes 102 and then 0, while 95
				// becomes exactly 100 and is kept.
				pos = pos > 100 ? 0 : pos;
				setPercent(pos);
			} else {
				playNextSeg();
			}

		}
	}

	/**
	 * 播放下一个动画段
	 */
	public void playNextSeg() {
		synchronized (lockObject) {
			closeTaskList();
			// getNextTask wraps from the last task back to the first.
			setActiveTask(getNextTask(getActiveTask()));
			if (isStep) {
				play();
			} else {
				playNextAll();
			}
		}

	}

	/**
	 * 播放从当前动画开始至完毕
	 */
	public void playNextAll() {
		synchronized (lockObject) {
			closeTaskList();
			// On the first call after a position is set from outside, the active task becomes the
			// entry at curSWearingPartAniPos, and the flag is then cleared so later calls keep the
			// current active task; that index must be valid when the flag is set.
			if (isSWearingPartAni) {
				animationTasks = getsWearingPartAnimationTaskList();
				if (isAniSetPosByUser()) {
					setAniSetPosByUser(false);
					setActiveTask(animationTasks.get(getCurSWearingPartAniPos()));
				}
			}
			if (getActiveTask() == null) {
				playAll();
			} else {
				// For example, with 5 tasks and the active one at index 2, play(2, 5) queues
				// indexes 2, 3 and 4; with the active one at index 4, playAll restarts from the
				// first task.
				int current = animationTasks.indexOf(getActiveTask());
				if (current < animationTasks.size() - 1) {
					play(current, animationTasks.size());
				} else {
					playAll();
				}
			}
			executeTaskList();
		}
	}

	/**
	 * 播放动画区间
	 * @param start 开始下标
	 * @param end 结束下标
	 */
	public void play(int start, int end) {
		synchronized (lockObject) {
			closeTaskList();
			// The range is half-open, [start, end); an invalid range logs an error and leaves the
			// queue empty, so the handler then reports a stop.
			if (start < end && start >= 0 && end <= animationTasks.size()) {
				for (int i = start; i < end; i++) {
					addTask(animationTasks.get(i));
				}
			} else {
				Log.Err("指定动画区域无效");
			}
			executeTaskList();
		}
	}

	/*播放当前动画*/
	public void play() {
		synchronized (lockObject) {
			closeTaskList();
			if (getActiveTask() != null) {
				addTask(getActiveTask());
			}
			executeTaskList();
		}
	}

	/**
	 * 描述:获取播放速度值
	 * @return float
	 */
	public float getSpeed() {
		// The stored string defaults to "1.0"; Float.valueOf throws NumberFormatException if the
		// stored text is not a number.
		speed = Float.valueOf(getValue("anim_speed", "1.0"));
		return speed;
	}

	/**
	 * 设置动画播放速度
	 * @param persent 倍率
	 */
	public void setSpeed(float persent, boolean isSave) {
		synchronized (lockObject) {
			speed = persent;
			// The native speed changes at once; the preference is written only when isSave is
			// true.
			AnimationNatives.animationPlaySpeed(persent, sView.getNativeViewID());
			if (isSave) {
				saveValue("anim_speed", String.valueOf(persent));
			}
		}
	}

	public AnimationTask getActiveTask() {
		return activeTask;
	}

	/*设置为激活状态*/
	public void setActiveTask(AnimationTask currentActiveTask) {
		// Listeners are told about every change, including a change to null.
		sView.getHandlerManager().HideALLSVLTools();
		activeTask = currentActiveTask;
		for (AnimatinTaskListener listener : animatinTaskListeners) {

			listener.onActive(this, activeTask);
		}
	}

	/**
	 * 重置状态
	 */
	public void reset() {
		synchronized (lockObject) {
			stopPlayer();
		}
	}

	private void executeTaskList() {
		// canBegin lets the handler consume the queue; the timers start once (the handler after
		// 100 ms and then every 200 ms, the native tick after 10 ms and then every 50 ms) and run
		// until stopPlayer cancels them.
		handlerTask.canBegin = true;
		if (animationTimerTask == null) {
			animationTimerTask = new AnimationTimerTask();
			taskTimer.schedule(animationTimerTask, 100, 200);
			nativeAnimationTickTask = new NativeAnimationTickTask();
			taskTimer.schedule(nativeAnimationTickTask, 10, 50);
		}
	}

	/**
	 * 是否正在过渡
	 * @return true-是， false-否
	 */
	private Boolean isTransition() {
		return AnimationNatives.animationTransitionIsPlaying(sView.getNativeViewID());
	}

	private void closeTaskList() {
		// Stops the handler from starting anything, drops both the in-progress entry and the
		// queue, and then pauses the active task.
		handlerTask.canBegin = false;
		handlerTask.currentWorkTask = null;
		workTaskList.clear();
		if (getActiveTask() != null) {
			getActiveTask().pause();
		}

	}

	private void addTask(AnimationTask animationTask) {
		// Process tasks and nulls are ignored, so only steps are played.
		if (animationTask != null && animationTask.Type() == AnimationTask.STEP) {
			workTaskList.add(animationTask);
		}
	}

	/**
	 * 停止动画
	 */
	public void stopPlayer() {
		// Rewinds the active step and clears all playback state. The timer tasks are cancelled and
		// set to null, so the next executeTaskList creates new TimerTask objects; Timer.schedule
		// throws if given a task that has been cancelled.
		sView.getHandlerManager().HideALLSVLTools();
		closeTaskList();
		if (getActiveTask() != null) {
			getActiveTask().stop();
			getActiveTask().setPercent(0);
			setActiveTask(null);
		}
		pausePos = -1;
		temPausePos = 0;
		if (animationTimerTask != null) {
			animationTimerTask.cancel();
			animationTimerTask = null;
		}

		if (nativeAnimationTickTask != null) {
			nativeAnimationTickTask.cancel();
			nativeAnimationTickTask = null;
		}
		curSWearingPartAniPos = -1;
		isSWearingPartAni = false;
		isAniSetPosByUser = true;

	}

	/**
	 * 打开动画文件
	 * @return true-成功，false-失败
	 */
	public boolean openFile() {
		// Uses the name derived from the model file; when getFile returns null, opening fails.
		return openFile(getFile());
	}

	public boolean openFile(String path) {
		boolean open = false;
		// Clearing first means a failed open leaves the lists empty and no task active.
		clearData();
		if (path != null && AnimationNatives.animationOpen(sView, path, sView.getNativeViewID())) {

			setupTasks();
			// Succeeds only if at least one process or step was parsed.
			if (animationTasksWithProcess.size() > 0) {
				open = true;
			}
			Log.Info("Open AniFile:" + path + "--size:" + open);
		} else {
			Log.Info("Open AniFile failure :" + path);
		}
		return open;
	}

	/**
	 * 清空数据
	 */
	private void clearData() {
		closeTaskList();//释放待执行任务列表
		animationTasks.clear();
		animationTasksWithProcess.clear();
		sWearingPartAnimationTaskList.clear();
		setActiveTask(null);
		pausePos = -1;
		temPausePos = 0;
		curSWearingPartAniPos = -1;
		isSWearingPartAni = false;
		isAniSetPosByUser = true;
	}

	/*解析原生任务信息，建立任务列表*/
	private void setupTasks() {
		// Each entry is a JSON object. "Process" entries go only to animationTasksWithProcess,
		// "Step" entries go to both lists in native order, other types are ignored, and a
		// malformed entry is printed and skipped.
		clearData();
		for (String info : AnimationNatives.animationGetTasksInfo(sView.getNativeViewID())) {
			try {
				JSONObject jo = new JSONObject(info);
				String type = jo.getString("TaskType");//任务类型
				if (type.equals("Process")) {//当任务为一个步骤，组装序列里不显示
					AnimationProcess animationProcess = new AnimationProcess(sView);
					String pid = jo.get("TaskId").toString();
					String name = jo.getString("Name");
					animationProcess.setId(pid);
					animationProcess.setName(name);
					animationProcess.setNativeTask(jo.getInt("TaskId"));
					animationTasksWithProcess.add(animationProcess);
				} else if (type.equals("Step")) {
					AnimationStep animationStep = new AnimationStep(sView);
					String pid = jo.get("TaskId").toString();
					String name = jo.getString("Name");
					animationStep.setId(pid);
					animationStep.setName(name);
					animationStep.setNativeTask(Integer.parseInt(jo.get("TaskId").toString()));
					animationStep.setProcessId(jo.get("ProcessId").toString());
					// 步骤说明中的换行以--;;--存储，显示时还原为\n
					animationStep.setStepInfo(jo.getString("StepInfo").replaceAll("--;;--", "\n"));
					animationTasks.add(animationStep);
					animationTasksWithProcess.add(animationStep);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("e-> " + e.toString());
			}
		}
	}

	/*获取上一个任务*/
	private AnimationTask getPreTask(AnimationTask current) {
		// With no current task, the index starts at the last slot and is decremented, so the
		// second-to-last task is returned; with 4 tasks that is index 2. The first task returns
		// itself, and the list must not be empty.
		int index = animationTasks.size() - 1;//默认返回最后一个步骤任务
		if (current != null)
			index = animationTasks.indexOf(current);

		if (--index >= 0) {
			return animationTasks.get(index);
		} else {
			return animationTasks.get(0);
		}
	}

	/**
	 * 获取下一个任务
	 * @param current 当前任务
	 * @return AnimationTask
	 */
	private AnimationTask getNextTask(AnimationTask current) {
		// A null current task yields the first task; with 3 tasks, index 2 becomes 3, which is not
		// less than 3, so index 0 is returned. The list must not be empty.
		int index = -1;
		if (current != null)
			index = animationTasks.indexOf(current);

		if (++index < animationTasks.size()) {
			return animationTasks.get(index);
		} else {
			return animationTasks.get(0);
		}
	}

	/**
	 * 根据步骤获取其所属步骤
	 * @param process
	 * @return
	 */
	public List<AnimationTask> filterTasks(String process) {
		// Compares processId by full equality and keeps the order of animationTasksWithProcess.
		List<AnimationTask> tasks = new ArrayList<AnimationTask>();
		for (AnimationTask task : animationTasksWithProcess) {
			if (task instanceof AnimationStep) {
				AnimationStep step = (AnimationStep) task;
				// The match requires the whole process id to be equal.
				if (step.getProcessId().equals(process))
					tasks.add(step);
			}
		}
		return tasks;
	}

	/**
	 * 是否循环播放
	 * @return true/false
	 */
	public boolean isLoop() {
		// While a macro is recording, the in-memory flag is used; otherwise the stored preference
		// is read, which defaults to false.
		if (sView.getMacrosManager().isRecord())
			return isLoop;

		return (getBooleanVaule("anim_loop"));
	}

	/**
	 * 设置循环播放
	 * @param loop
	 */
	public void setLoop(boolean loop, boolean isSave) {
		isLoop = loop;
		if (sView != null) {
			// Native continuous play is always switched off here; repeating is done by HandlerTask
			// checking isLoop when the queue empties.
			AnimationNatives.animationContinuousPlay(false, sView.getNativeViewID());
		}
		if (isSave) {
			saveBooleanValue("anim_loop", loop);
		}
	}

	/**
	 * 是否单步播放
	 * @return
	 */
	public boolean isStep() {
		if (sView.getMacrosManager().isRecord())
			return isStep;
		return getBooleanVaule("anim_step");
	}

	/**
	 * 设置单步播放
	 * @param step
	 */
	public void setStep(boolean step, boolean isSave) {
		isStep = step;
		// While playing, the queue is rewritten in place without closeTaskList: step mode queues
		// only the active task, and otherwise the queue runs from the active task to the end, as
		// in playNextAll.
		if (this.isPlaying()) {
			if (step) {
				workTaskList.clear();
				workTaskList.add(getActiveTask());

			} else {
				workTaskList.clear();
				if (getActiveTask() == null) {
					for (AnimationTask at : animationTasks) {
						addTask(at);
					}
				} else {
					int start = animationTasks.indexOf(getActiveTask());
					int end = animationTasks.size();
					if (start < end && start >= 0 && end <= animationTasks.size()) {
						for (int i = start; i < end; i++) {
							addTask(animationTasks.get(i));
						}
					} else {
						Log.Err("指定动画区域无效");
					}

				}
			}
		}
		if (isSave) {
			saveBooleanValue("anim_step", step);
		}
	}

	/**
	 * 设置动画播放时摄像机是否跟随
	 * @param isOpen
	 */
	public void setAutoWalkCamera(boolean isOpen, boolean isMine) {
		// isAutoMine is static, so it is shared by all players; the setting is stored in the
		// "SView" preferences file only when isMine is true, apart from the "config" file.
		autoWalkCamera = isOpen;
		isAutoMine = isMine;
		AnimationNatives.animationPalyCamera(isOpen, sView.getNativeViewID());
		if (isMine) {
			if (mSP == null) {
				mSP = sView.getContext().getSharedPreferences("SView", Context.MODE_PRIVATE);
			}
			mSP.edit().putBoolean("UseCameraWhenPlayAnimate", isOpen).commit();
		}
	}

	/**
	 * 是否开启动画播放摄像机功能
	 * @return
	 */
	public boolean getAutoWalkCamera() {
		return autoWalkCamera;
	}

	/**
	 * 获取当前动画文件
	 * @return
	 */
	public String getFile() {
		String modelFile = sView.getModelFile();
		if (modelFile != null) {
			// Keeps only the text after the last backslash, replaces ".svl" with "SA" and appends
			// ".xml"; for example, "D:\\m\\car.svl" gives "carSA.xml".
			return modelFile.substring(modelFile.lastIndexOf("\\") + 1).replace(".svl", "SA") + ".xml";
		} else {
			return null;
		}
	}

	/**
	 * 是否正在播放
	 * @return true-是，否则false
	 */
	public boolean isPlaying() {
		return AnimationNatives.animationIsPlaying(sView.getNativeViewID());
	}

	/**
	 * 获取当前任务完成比例
	 * @return float
	 */
	public float getTaskPercent() {
		float percent = 0;
		if (getActiveTask() != null) {
			percent = getActiveTask().percent();
		}
		return percent;
	}

	public float getPercent() {
		float percent = 0;
		// With one task, its own percent is returned. With several, each task is a segment of
		// 100/n; for example, 4 tasks with the active one at index 2 and 40 percent through gives
		// 25*2 + 25*0.4 = 60. An empty list or no active task gives 0.
		if (animationTasks.size() == 1) {
			AnimationTask at = getActiveTask();
			if (at != null) {
				percent = at.percent();
				temPausePos = percent;
			}

		} else if (animationTasks.size() > 1) {
			AnimationTask at = getActiveTask();
			if (at != null) {
				int i = animationTasks.indexOf(at);
				float segPercent = 100f / animationTasks.size();
				percent = segPercent * i + segPercent * at.percent() / 100;
				temPausePos = at.percent();
			}

		}
		return percent;
	}

	public void setPercent(float pos) {
		// With one task, it seeks natively at once and also records pausePos.
		if (animationTasks.size() == 1) {
			AnimationTask at = animationTasks.get(0);
			if (at != null) {
				at.setPercent(pos);
				pausePos = pos;
			}

		} else if (animationTasks.size() > 1) {
			float segPercent = 100f / animationTasks.size();
			// This maps an overall percent back to a step index. For example, with 4 steps and pos
			// 60, stepIndex = floor(60 / 25) = 2, and the percent within that step is
			// (60 - 50) * 100 / 25 = 40. At pos 100 the index equals the size, which is out of
			// range, so nothing happens.
			int stepIndex = (int) Math.floor(pos / segPercent);
			if (stepIndex < animationTasks.size() && stepIndex >= 0) {
				setActiveTask(animationTasks.get(stepIndex));
				if (isStep) {
					play();
				} else {
					playNextAll();
				}

				// The handler applies this pausePos on a later pass, when it activates the first
				// queued step; the handler needs lockObject, which this thread holds during the
				// seek.
				float percent = (pos - stepIndex * segPercent) * 100 / segPercent;
				pausePos = percent;
			}

		}
	}

	public AnimationProcess getProcess(String id) {
		AnimationProcess process = null;
		for (AnimationTask task : animationTasksWithProcess) {
			// There is no break, so if two processes share an id the last one is returned.
			if (task instanceof AnimationProcess && task.getId().equals(id)) {
				process = (AnimationProcess) task;
			}
		}
		return process;
	}

	/**
	 * 获取所有动画步骤
	 * @return
	 */
	public List<AnimationProcess> getAllProcess() {
		List<AnimationProcess> animationProcess = new ArrayList<AnimationProcess>();
		for (AnimationTask task : animationTasksWithProcess) {
			if (task instanceof AnimationProcess) {
				animationProcess.add((AnimationProcess) task);
			}
		}
		return animationProcess;
	}

	public AnimationStep getAniStep(String pid, String id) {
		AnimationStep st = null;
		for (AnimationTask task : filterTasks(pid)) {
			if (task instanceof AnimationStep) {
				// Matches by suffix, not equality, and the first match wins; for example, id "3"
				// matches a step whose id is "13".
				if (((AnimationStep) task).getId().endsWith(id)) {
					st = (AnimationStep) task;
					break;
				}
			}
		}
		return st;
	}

	public List<AnimationTask> getsWearingPartAnimationTaskList() {
		return sWearingPartAnimationTaskList;
	}

	public void setsWearingPartAnimationTaskList(List<AnimationTask> sWearingPartAnimationTaskList) {
		this.sWearingPartAnimationTaskList = sWearingPartAnimationTaskList;
	}

	public boolean isSWearingPartAni() {
		return isSWearingPartAni;
	}

	public void setSWearingPartAni(boolean isSWearingPartAni) {
		this.isSWearingPartAni = isSWearingPartAni;
	}

	public int getCurSWearingPartAniPos() {
		return curSWearingPartAniPos;
	}

	public void setCurSWearingPartAniPos(int curSWearingPartAniPos) {
		this.curSWearingPartAniPos = curSWearingPartAniPos;
	}

	public boolean isAniSetPosByUser() {
		return isAniSetPosByUser;
	}

	public void setAniSetPosByUser(boolean isAniSetPosByUser) {
		this.isAniSetPosByUser = isAniSetPosByUser;
	}

	/**
	 * 描述:保存配置 以sp方式存入
	 * @param key
	 * @param value
	 */
	public void saveValue(String key, String value) {
		// The "config" preferences are opened lazily on first use; commit writes synchronously.
		if (sp == null) {
			sp = sView.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		Editor es = sp.edit();
		es.putString(key, value).commit();
	}

	/**
	 * 描述:获取值 以sp方式存入
	 * @param key 键
	 * @param value 配置文件没有保存该值时候，返回默认值
	 */
	public String getValue(String key, String value) {
		String ret = "";
		if (sp == null) {
			sp = sView.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		ret = sp.getString(key, value);
		return ret;
	}

	/**
	 * 描述:保存boolean配置 以sp方式存入
	 * @param key 键
	 * @param value 值
	 */
	public void saveBooleanValue(String key, boolean value) {
		if (sp == null) {
			sp = sView.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		Editor es = sp.edit();
		es.putBoolean(key, value).commit();
	}

	/**
	 * 描述:获取一个boolean配置值，未保存时返回false
	 * @param key
	 */
	public boolean getBooleanVaule(String key) {
		if (sp == null) {
			sp = sView.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		return sp.getBoolean(key, false);
	}

	/**
	 * The base task has no native behavior: every action is a no-op and percent is 0. Type returns
	 * BASE, and subclasses override it with STEP or PROCESS; a nativeTask of -1 marks the task as
	 * invalid.
	 */
	public static class AnimationTask {
		public static final int BASE = 0;
		public static final int STEP = 1;
		public static final int PROCESS = 2;
		private String id;
		private String name;
		protected SView sView;
		/**
		 * 子动画任务集合
		 */
		List<AnimationTask> subAnimationTasks = new ArrayList<AnimationPlayer.AnimationTask>();
		/*原生任务索引*/
		private int nativeTask = -1;

		public AnimationTask(SView sivw) {
			sView = sivw;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int Type() {
			return BASE;
		}

		public boolean taskValid() {
			return nativeTask >= 0;
		}

		public void play() {
			if (taskValid()) {

			}
		}

		/*重置动画*/
		public void stop() {
			if (taskValid()) {

			}
		}

		/*暂停动画*/
		public void pause() {
			if (taskValid()) {

			}
		}

		/*动画的百分比*/
		public float percent() {
			if (taskValid()) {

			}
			return 0;
		}

		/*激活上次暂停的动画，重新播放*/
		public void active() {
			if (taskValid()) {

			}
		}

		/*
		 *设置动画完成进度
		 */
		public void setPercent(float percent) {
			if (taskValid()) {

			}
		}

		public int getNativeTask() {
			return nativeTask;
		}

		public void setNativeTask(int nativeTask) {
			this.nativeTask = nativeTask;
		}

		/*任务是否启动*/
		public boolean isRun() {

			// Reports whether the whole view's native animation is playing, not whether this
			// particular task is.
			return AnimationNatives.animationIsPlaying(sView.getNativeViewID());
		}
	}

	/**
	 * 动画主任务，每个任务分很多小段来执行。 
	 */
	public static class AnimationProcess extends AnimationTask {

		public AnimationProcess(SView sivw) {
			super(sivw);
		}

		/**
		 * Because Type returns PROCESS, addTask never queues a process.
		 */
		@Override
		public int Type() {

			return PROCESS;
		}

	}

	/**
	 * 步骤：动画主任务中的一小段动画。 
	 *  
	 */
	public static class AnimationStep extends AnimationTask {
		/**
		 * 动画步骤：步骤说明
		 */
		String stepInfo;
		private AnimationProcess process;

		/**
		 * active passes this value to Integer.valueOf, so it must be numeric before a step is
		 * activated.
		 */
		private String processId = "";

		public AnimationStep(SView sivw) {
			super(sivw);
		}

		@Override
		public int Type() {

			return STEP;
		}

		public String getProcessId() {
			return processId;
		}

		public void setProcessId(String process) {
			this.processId = process;
		}

		@Override
		public void play() {
			if (taskValid() && sView != null) {
				// Native play acts on the whole view; active must first select this step.
				AnimationNatives.animationPlay(sView.getNativeViewID());
			}
		}

		@Override
		public void stop() {
			if (taskValid() && sView != null) {
				AnimationNatives.animationRewind(sView.getNativeViewID());
			}
		}

		@Override
		public void active() {
			if (taskValid() && sView != null) {
				// Makes this step current inside its process on the native side before it is
				// played.
				AnimationNatives.animationActiveStep(Integer.valueOf(processId), getNativeTask(), sView.getNativeViewID());
			}
		}

		@Override
		public void pause() {
			if (taskValid() && sView != null) {
				// Makes the same native play call as play, and only while the view reports that it
				// is playing.
				if (AnimationNatives.animationIsPlaying(sView.getNativeViewID())) {
					AnimationNatives.animationPlay(sView.getNativeViewID());
				}
			}
		}

		@Override
		public float percent() {
			if (taskValid() && sView != null)
				return (float) AnimationNatives.animationGetTick(sView.getNativeViewID());
			return 0;
		}

		@Override
		/**
		 * 设置动画完成进度(0~100)
		 * @param percent
		 */
		public void setPercent(float percent) {
			if (taskValid()) {
				AnimationNatives.animationSetTick(percent, sView.getNativeViewID());
			}
		}

		public AnimationProcess getProcess() {
			return process;
		}

		public void setProcess(AnimationProcess process) {
			this.process = process;
		}

		/**
		 * 获取动画步骤说明
		 * @return
		 */
		public String getStepInfo() {
			return stepInfo;
		}

		public void setStepInfo(String info) {
			stepInfo = info;

		}
	}

	/**
	 * onActive comes from setActiveTask, onExecute when a step starts, onTick on each handler pass
	 * that has work, and onStopTask once each time the queue becomes empty.
	 */
	public interface AnimatinTaskListener {
		void onActive(Object player, Object task);

		void onExecute(Object player, Object task);

		void onStopTask(Object player, Object task);

		void onTick(Object player, Object task);
	}

	public class HandlerTask {
		public AnimationTask currentWorkTask = null;
		/**
		 * Makes sure onStopTask fires only once for each idle stretch; it is reset whenever a pass
		 * has work.
		 */
		private boolean stoped = false;
		public boolean canBegin = false;

		public void execute() {
			synchronized (lockObject) {
				AnimationPlayer ap = AnimationPlayer.this;
				if (ap.workTaskList.size() > 0 && canBegin) {
					if (currentWorkTask == null) {
						currentWorkTask = ap.workTaskList.get(0);
						// If the native side is already playing, the step is still taken as
						// current, and the next pass treats it as in progress.
						if (!currentWorkTask.isRun()) {
							currentWorkTask.active();
							// After one seek, pausePos resets to 0, so the steps that follow start
							// from the beginning.
							if (ap.pausePos >= 0 && currentWorkTask != null) {
								currentWorkTask.setPercent(ap.pausePos);
								ap.pausePos = 0;
							}

							if (currentWorkTask != null) {
								currentWorkTask.play();
							}

							ap.setActiveTask(currentWorkTask);

							for (Iterator<AnimatinTaskListener> iterator = animatinTaskListeners.iterator(); iterator.hasNext();) {
								AnimatinTaskListener listener = iterator.next();
								listener.onExecute(ap, ap.getActiveTask());
							}

						}
					} else {
						// This calls the outer isStep. In step mode, a finished step either pauses
						// the player (which clears the queue) or, when looping, clears
						// currentWorkTask so the same entry replays on the next pass.
						if (isStep()) {
							if (!currentWorkTask.isRun()) {
								if (!ap.isLoop()) {
									ap.pause();
								} else {
									currentWorkTask = null;
								}
							}
						} else {
							// In continuous mode, a finished step is removed, so the next pass
							// starts the following entry.
							if (!currentWorkTask.isRun()) {
								ap.workTaskList.remove(currentWorkTask);
								currentWorkTask = null;
							}
						}
					}

					for (Iterator<AnimatinTaskListener> iterator = animatinTaskListeners.iterator(); iterator.hasNext();) {
						AnimatinTaskListener animTaskListener = iterator.next();
						animTaskListener.onTick(ap, ap.getActiveTask());
					}
					stoped = false;
				} else {
					// Reached when the queue is empty or canBegin is false.
					currentWorkTask = null;
					if (!stoped) {
						stoped = true;
						for (Iterator<AnimatinTaskListener> iterator = animatinTaskListeners.iterator(); iterator.hasNext();) {
							AnimatinTaskListener listener = iterator.next();
							listener.onStopTask(ap, ap.getActiveTask());
						}
						// An overall percent above 99.99 means the last step has finished. Looping
						// resets the player, which cancels both timers, and playAll then schedules
						// new ones.
						if (ap.getPercent() > 99.99) {
							ap.pausePos = 0;
							ap.setActiveTask(null);
							if (ap.isLoop()) {
								ap.reset();
								ap.playAll();
							}

						}
					}
				}
			}
		}
	}

	public class AnimationTimerTask extends TimerTask {

		@Override
		public void run() {

			// Runs every 200 ms on the timer thread; the handler takes lockObject itself.
			handlerTask.execute();
		}
	}

	public class NativeAnimationTickTask extends TimerTask {

		@Override
		public void run() {
			synchronized (lockObject) {
				// Every 50 ms, and under the lock, so the native tick never overlaps a control
				// call or a handler pass.
				AnimationNatives.animationOnTimerTick(sView.getNativeViewID());
			}
		}
	}

}
