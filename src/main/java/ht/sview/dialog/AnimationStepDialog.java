/*
 * Shows a floating, draggable panel with the name of the current animation process, the current
 * step and the step's description, and can open an AnimationListDialog that sits along the left
 * edge. The task lists come from the SView's animation player: its worn-part list when worn-part
 * animation is active, otherwise separate step and process lists. They are fetched again on each
 * show2. A selection goes through selectTask, which stores the task and posts message 0 to a
 * Handler. The handler syncs the list dialog's selection, looks up the step's process by id and
 * redraws the labels.
 */
package ht.sview.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.svbase.animation.AnimationPlayer.AnimationProcess;
import ht.svbase.animation.AnimationPlayer.AnimationStep;
import ht.svbase.animation.AnimationPlayer.AnimationTask;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;

import java.util.ArrayList;
import java.util.List;

public class AnimationStepDialog extends PopupBase {

	private String processName;

	private String stepName;

	private String stepInfo;

	private TextView processNameView;

	private TextView stepNameView;

	private TextView stepInfoView;

	private ImageView toggleArrow;

	int paddingPx;

	int marginPx;

	private int posX;

	private int posY;

	int mode = 0;

	public AnimationListDialog stepPopup = null;

	public AnimationStepDialog self = null;

	/** 框架上边沿位置的相反数 */
	private int barTop = -frame.getTop();

	/** 触点坐标的临时变量 */
	float touchDownX = 0, touchDownY = 0;

	/** 用户拖动的偏移量 */
	float dragDeltaX = 0, dragDeltaY = 0;

	/** 窗口起始坐标 */
	int[] windowLocation = new int[2];

	/**
	 * 拖动处理对象（记录按下时面板的位置，处理移动事件，拖动面板）
	 */
	View.OnTouchListener dragListener = new View.OnTouchListener() {
		// On DOWN it records the raw touch point and the panel's screen position; on MOVE it adds
		// the finger's offset to that start position. Example: panel at (300,200), finger down at
		// (350,220) and moved to (330,260) gives a delta of (-20,40) and a new position of
		// (280,240). Returning true consumes every event, so MOVE events keep arriving after DOWN.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// 手指按下
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getRawX();
				touchDownY = event.getRawY();
				stepLayout.getLocationOnScreen(windowLocation);
				break;
			// 手指移动
			case MotionEvent.ACTION_MOVE:
				dragDeltaX = event.getRawX() - touchDownX;
				dragDeltaY = event.getRawY() - touchDownY;
				posX = (int) (windowLocation[0] + dragDeltaX);
				posY = (int) (windowLocation[1] + dragDeltaY);
				if(stepPopup!=null){
					if(stepPopup.isShowing2()){
						// While the list dialog is showing, x is held at or right of its width, so
						// the panel cannot be dragged over it; with width 400, the 280 above
						// becomes 400.
						if(posX < stepPopup.getWidth2()){
							posX = stepPopup.getWidth2();
						}
					}
				}
				moveTo(posX, posY);
				break;
			}
			return true;
		}
	};

	private LinearLayout stepLayout;

	SView sview;
	private List<AnimationTask> stepTasks;
	private List<AnimationTask> processTasks;
	/**
	 * onInit reads processTasks and stepTasks to fill the labels, so both must be assigned before
	 * it is called.
	 */
	public AnimationStepDialog(View anchor, SView sview, SViewFrame frame) {
		super(anchor,
				ht.sview.frame.SviewResources.LayoutResources.sview_dialog_anistep, frame);
		this.bindContentLayout(ht.sview.frame.SviewResources.IdResources.sview_dialog_anistep);
		self = this;
		this.sview = sview;
		// In worn-part mode the step and process fields point to the same list.
		if(this.sview.getAnimationPlayer().isSWearingPartAni()){
			this.stepTasks = this.sview.getAnimationPlayer()
			.getsWearingPartAnimationTaskList();
			this.processTasks = this.sview.getAnimationPlayer()
			.getsWearingPartAnimationTaskList();
		}else{
			this.stepTasks = this.sview.getAnimationPlayer()
			.getAnimationTasks();
			this.processTasks = this.sview.getAnimationPlayer()
			.getAnimationTasksWithProcess();
		}
		onInit();
	}
	/**
	 * 显示弹窗，并重新获取动画任务列表
	 */
	@Override
	public void show2() {
		// Only the task lists are refetched here; the labels keep their values until refreshLabels
		// runs.
		super.show2();
		if(this.sview.getAnimationPlayer().isSWearingPartAni()){
			this.stepTasks = this.sview.getAnimationPlayer()
			.getsWearingPartAnimationTaskList();
			this.processTasks = this.sview.getAnimationPlayer()
			.getsWearingPartAnimationTaskList();
		}else{
			this.stepTasks = this.sview.getAnimationPlayer()
			.getAnimationTasks();
			this.processTasks = this.sview.getAnimationPlayer()
			.getAnimationTasksWithProcess();
		}
	}
	@Override
	protected void onInit() {
		stepLayout = (LinearLayout) this.contentView
				.findViewById(ht.sview.frame.SviewResources.IdResources.anistep_layout);
		stepLayout.setOnTouchListener(dragListener);
		toggleArrow = (ImageView) this.contentView
				.findViewById(ht.sview.frame.SviewResources.IdResources.imageView1);
		toggleArrow.setBackgroundResource(ht.sview.frame.SviewResources.DrawableResources.sview_ani_anilist_open);
		processNameView = (TextView) this.contentView
				.findViewById(ht.sview.frame.SviewResources.IdResources.aniprocess);
		// With an empty list the name fields stay null and the text view keeps the layout's text.
		if(!processTasks.isEmpty()){
			processName = processTasks.get(0).getName();
			processNameView.setText(processName);
		}
		stepNameView = (TextView) this.contentView
				.findViewById(ht.sview.frame.SviewResources.IdResources.anistep);
		if(!stepTasks.isEmpty()){
			stepName = stepTasks.get(0).getName();
			stepNameView.setText(stepName);
		}
		stepInfoView = (TextView) this.contentView
				.findViewById(ht.sview.frame.SviewResources.IdResources.anistepinfo);
		stepInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());
		if(!stepTasks.isEmpty()){
			// The first step task is cast to AnimationStep to read its description.
			stepInfo = ((AnimationStep)stepTasks.get(0)).getStepInfo();
			stepInfoView.setText(stepInfo);
		}
		stepListLayout = (LinearLayout) this.contentView
				.findViewById(ht.sview.frame.SviewResources.IdResources.step_layout);
		toggleArrow.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The arrow switches to the close icon first; if the list was already showing,
				// togglePopup resets it to the open icon.
				toggleArrow.setBackgroundResource(ht.sview.frame.SviewResources.DrawableResources.sview_ani_anilist_close);
				togglePopup();
			}
			
		});
	}

	private LinearLayout stepListLayout;
	
	/**
	 * Keeps the step tasks whose Type() is 2, in list order. Returns null rather than an empty
	 * list when there are no step tasks at all, so callers can tell "no tasks" from "no matches".
	 */
	public List<AnimationTask> getTasksTypeTwo(){
		List<AnimationTask> listTasks =  new ArrayList<AnimationTask>();
		if(!this.stepTasks.isEmpty()){
			for (AnimationTask steps : this.stepTasks){
				if(steps.Type() == 2){
					listTasks.add(steps);
				}
			}
		}else{
			listTasks =null;
		}
		return listTasks;
	}
	/**
	 * Same filter for Type() 1, with the same null result on an empty step list.
	 */
	public List<AnimationTask> getTasksTypeOne(){
		List<AnimationTask> listTasks =  new ArrayList<AnimationTask>();
		if(!this.stepTasks.isEmpty()){
			for (AnimationTask steps : this.stepTasks){
				if(steps.Type() == 1){
					listTasks.add(steps);
				}
			}
		}else{
			listTasks =null;
		}
		return listTasks;
	}
	@Override
	public void measureContent() {
		super.measureContent();
		// The width is half the shorter screen side on phones and a third on tablets; on a
		// 1080x1920 phone that is 540.
		if (!UIHelper.isPad(getFrame().getContext().getResources().getDisplayMetrics())) {
			this.width = Math.min(DeviceHelper.GetScreenInfo(
					(Activity) frame.getContext()).heightPixels, DeviceHelper
					.GetScreenInfo((Activity) frame.getContext()).widthPixels) / 2;
		} else {
			this.width = Math.min(DeviceHelper.GetScreenInfo(
					(Activity) frame.getContext()).heightPixels, DeviceHelper
					.GetScreenInfo((Activity) frame.getContext()).widthPixels) / 3;
		}
	}

	/*
	 * @see ht.sview.frame.PopupBase#restoreBackground()
	 */
	@Override
	protected void restoreBackground() {
		super.restoreBackground();
		// Hiding this panel also dismisses the list dialog if it is open.
		if (stepPopup != null && stepPopup.isShowing2()) {
			stepPopup.dismiss2();
		}
	}

	/*
	 * @see ht.sview.frame.PopupBase#highlightBackground()
	 */
	@Override
	protected void highlightBackground() {
		super.highlightBackground();
		// Reapplies the last dragged or clamped position; -1 keeps the current width and height.
		updatePosition2();
	}

	@Override
	public void onBeforeShow() {
		super.onBeforeShow();
		refreshLabels();
	}

	public void updatePosition2() {
		getPopup().update(posX, posY, -1, -1);
	}
	public void refreshLabels() {
		// The views stay null until onInit runs, so calls made before that only leave the fields
		// to be shown later.
		if (this.processNameView != null && this.stepNameView != null) {
			
			this.processNameView.setText(processName);
			this.stepNameView.setText(stepName);
			this.stepInfoView.setText(stepInfo);
			// The panel is measured again after the text changes.
			this.measureContent();;
		}
	}
	public AnimationListDialog togglePopup() {
		// 创建步骤列表浮动面板
		if (stepPopup == null) {
			if (this.sview == null)
				this.sview = frame.getSView();
			stepPopup = new AnimationListDialog(this.sview, this.sview, frame,self);
		}
		if (stepPopup.isShowing2()) {
			toggleArrow.setBackgroundResource(ht.sview.frame.SviewResources.DrawableResources.sview_ani_anilist_open);
			stepPopup.dismiss2();
		} else {
			int[] wLocation = new int[2];
			frame.getLocationOnScreen(wLocation);
			int stepWindowY = wLocation[1];
			stepPopup.measureContent();
			// Height is the screen height minus the command bar, the status bar and 40dp. With the
			// top-left placement below the status bar plus 40dp, the list fills a column down the
			// left side.
			stepPopup.setSize(stepPopup.getWidth2(), ht.svbase.util.DeviceHelper.GetScreenInfo((Activity) this.frame
					.getContext()).heightPixels
					- frame.getCommandBar().getContainer().getHeight()
					- UIHelper.getStatusBarHight()
					- UIHelper.dip2px(frame.getContext(), 40));
			stepPopup
					.setLocation(Gravity.TOP | Gravity.LEFT, 0,
							UIHelper.dip2px(frame.getContext(), 40)
									+ UIHelper.getStatusBarHight(), true);
			stepPopup.show2();
			// After the list is shown, the panel moves right of it if it would overlap.
			if(posX < stepPopup.getWidth2()){
				posX = stepPopup.getWidth2();
			}
			moveTo(posX, posY);
		}
		return stepPopup;
	}
	public void moveTo(int x, int y) {
		getPopup().update(x, y, -1, -1, true);
	}
	
	private AnimationTask currentTask = null;
	/**
	 * The Handler has no Looper argument, so it uses the looper of the thread that builds the
	 * dialog. Label updates from selectTask therefore run on that thread, after the current
	 * message.
	 */
	Handler stepHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 0) {
					if (stepPopup != null) {
						stepPopup.setSelectedTask(getSelectedTask());
					}

					AnimationTask step = getSelectedTask();

					// Only an AnimationStep updates the labels; other task types only sync the
					// list selection. If the process id is not found, the old process name stays.
					if (step instanceof AnimationStep) {
						String pid = ((AnimationStep)step).getProcessId();
						AnimationProcess pro = sview.getAnimationPlayer()
								.getProcess(pid);

						if (pro != null) {
							processName = pro.getName();
						}
						stepName = step.getName();
						stepInfo = ((AnimationStep)step).getStepInfo();
						refreshLabels();
					}
				}

			}

		}
	};
	/**
	 * A message is posted only when the task differs by reference from the current one, so
	 * selecting the same task again does nothing.
	 */
	public void selectTask(AnimationTask task) {
		if(this.currentTask != task){
			currentTask = null;
			currentTask = task;
			stepHandler.sendEmptyMessage(0);
		}
	}

	public AnimationTask getSelectedTask() {
		return this.currentTask;
	}

	/**
	 * Stores the task without posting a message, so neither the list dialog nor the labels are
	 * updated.
	 */
	public void setSelectedTask(AnimationTask task) {
		currentTask = null;
		currentTask = task;
	}
	
}
