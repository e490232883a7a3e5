/*
 * Acts as the training-mode toolbar popup: onInit binds touch handling to its controls, and
 * onTouchUp routes each release to the TrainingManager given through setTrainingController, by
 * that manager's mode. Mode 2 uses install and disassemble calls where other modes use attach and
 * detach. The exam-log control opens TrainLogInfoActivity, whose Type extra says whether any Exam
 * logs exist. Restoring the background also brings back the command bar when the config reports it
 * as not enabled.
 */
package ht.sview.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.svbase.views.SView;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.training.LogFileStore;
import ht.sview.training.TrainLogInfoActivity;
import ht.sview.training.TrainingManager;

public class TrainingDialog extends PopupBase {
	
	public static final int STATE_FIRST=0;
	public static final int STATE_SECOND=1;
	public static final int STATE_THIRD=2;
	
	private SView sview =null;
	private View quitButton=null;//退出按钮
	private View assembleButton =null;//装配按钮
	private ImageView assembleButtonImg=null;//装配图片
	private TextView assembleButtonText=null;//装配文字
	private View chaiButton=null;//拆卸按钮
	private String typeName=null;
	private View selectTaskButton=null;//选择考试按钮
	private View skipButton=null;//跳关按钮
	private View homeButton=null;//home按钮
	private LinearLayout examLogLayout=null;

	private TrainingManager trainingController;

	private LogFileStore trainLogger=null;//日志

	/**
	 * Created lazily on first use from the SView's context, so sview must be set before the log is
	 * opened.
	 */
	public LogFileStore getTrainLogger() {
		if(trainLogger==null){
			trainLogger=new LogFileStore(this.sview.getContext());
		}
		return trainLogger;
	}

	public TrainingDialog(View layoutResID, SView sview, SViewFrame viewFrame) {
		super(layoutResID, LayoutResources.sview_dialog_training, viewFrame);
		bindContentLayout(IdResources.sview_dialog_training);
		this.sview = sview;
		this.frame = viewFrame;
		// Views are looked up here; trainingController stays null until setTrainingController is
		// called.
		onInit();
	}

	@Override
	protected void onInit() {
		this.quitButton=this.contentView.findViewById(IdResources.trainning_quit_button);
		this.bindTouchListener(this.quitButton);
		this.assembleButton=this.contentView.findViewById(IdResources.trainning_zhuang_button);
		this.bindTouchListener(this.assembleButton);
		this.chaiButton=this.contentView.findViewById(IdResources.trainning_chai_button);
		this.bindTouchListener(this.chaiButton);
		this.selectTaskButton=this.contentView.findViewById(IdResources.trainning_selecttask_button);
		this.bindTouchListener(this.selectTaskButton);
		// The assemble image and text are only fetched for the getters and get no touch binding of
		// their own.
		this.assembleButtonImg=(ImageView)this.contentView.findViewById(IdResources.trainning_assemble_button_img);
		this.assembleButtonText=(TextView)this.contentView.findViewById(IdResources.trainning_assemble_button_text);
		this.skipButton=this.contentView.findViewById(IdResources.trainning_skip_button);
		this.bindTouchListener(this.skipButton);
		this.homeButton=this.contentView.findViewById(IdResources.trainning_sview_modelbar_home);
		this.bindTouchListener(this.homeButton);
		this.examLogLayout=(LinearLayout)this.contentView.findViewById(IdResources.trainning_sview_show_examlog);
		this.bindTouchListener(this.examLogLayout);
	}


	@Override
	protected void onTouchUp(View view) {
		// Every branch but the exam log dereferences trainingController, so it must be set before
		// these controls are used; the base onTouchUp runs after the action.
		int viewId = view.getId();
		if (viewId == IdResources.trainning_quit_button) {
			trainingController.confirmQuit();
		} else if (viewId == IdResources.trainning_selecttask_button) {
			// Mode 0 opens the task picker, modes 1 and 2 the practice picker, and any other mode
			// does nothing.
			if (trainingController.getMode() == 0) {
				trainingController.showTaskPicker();
			} else if (trainingController.getMode() == 1) {
				trainingController.showPracticePicker();
			} else if (trainingController.getMode() == 2) {
				trainingController.showPracticePicker();
			}
		} else if (viewId == IdResources.trainning_zhuang_button) {
			// Assembling happens only when the manager reports the next step as enabled; the
			// disassemble branch below has no such check.
			if (trainingController.isNextEnabled()) {
				if (trainingController.getMode() != 2) {
					trainingController.attachSelectedModel();
				} else {
					trainingController.installSelectedModel();
				}
			}

		} else if (viewId == IdResources.trainning_chai_button) {
			if (trainingController.getMode() != 2) {
				trainingController.detachSelectedModel();
			} else {
				trainingController.disassembleSelectedModel();
			}
		} else if (viewId == IdResources.trainning_sview_modelbar_home) {
			// The view is restored before the selection marks are cleared.
			trainingController.restoreView();
			trainingController.clearSelectionMarks();
		} else if (viewId == IdResources.trainning_sview_show_examlog) {
			openTrainLog();
		}
		super.onTouchUp(view);
	}

	public void onStateChanged(int oldState,int newState){
	}
	
	
	@Override
	protected void restoreBackground() {
		super.restoreBackground();
		// The command bar is shown only when the config's enabled flag is false.
		if(!SViewFrame.getSViewConfig().getEnabled())//未显示的时，才自动显示
		{
			this.frame.getCommandBar().showCommandBar();
		}
	}
	public ImageView getAssembleButtonImg() {
		return assembleButtonImg;
	}

	public void setAssembleButtonImg(ImageView assembleButtonImg) {
		this.assembleButtonImg = assembleButtonImg;
	}

	public TextView getAssembleButtonText() {
		return assembleButtonText;
	}

	public void setAssembleButtonText(TextView assembleButtonText) {
		this.assembleButtonText = assembleButtonText;
	}
	public SView getSview() {
		return sview;
	}

	public void setSview(SView sview) {
		this.sview = sview;
	}

	public View getQuitButton() {
		return quitButton;
	}

	public void setQuitButton(View quitButton) {
		this.quitButton = quitButton;
	}

	public View getAssembleButton() {
		return assembleButton;
	}

	public void setAssembleButton(View assembleButton) {
		this.assembleButton = assembleButton;
	}

	public View getChaiButton() {
		return chaiButton;
	}
	public void setChaiButton(View chaiButton) {
		this.chaiButton = chaiButton;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	/**
	 * 查看日志考试
	 */
	public void openTrainLog(){
		// Both branches start TrainLogInfoActivity; only the Type extra differs, "Exam" when at
		// least one Exam log loads and "empty" otherwise.
		if(this.getTrainLogger().loadLogs("Exam").size()!=0){
			Intent intent=new Intent(this.getContext2(), TrainLogInfoActivity.class);
			intent.putExtra("Type", "Exam");
			this.getContext2().startActivity(intent);
		}else {
			Intent intent=new Intent(this.getContext2(), TrainLogInfoActivity.class);
			intent.putExtra("Type", "empty");
			this.getContext2().startActivity(intent);
		}
	}

	public void setTrainingController(TrainingManager controller) {
		this.trainingController = controller;
	}

	/**
	 * Only asks the manager to refresh its next button, so the controller must already be set.
	 */
	public void resumeTraining() {
		this.trainingController.updateNextButton();
	}
}
