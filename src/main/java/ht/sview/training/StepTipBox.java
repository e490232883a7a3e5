/*
 * Popup panel showing the selected training task's description, the current assembly step and a
 * collapsible list of all steps. A TrainingManager must be set through setTrainingSession before
 * bindStepList, measureContent or showCurrentStep run, since each reads from it. showCurrentStep
 * rebinds the list with a fresh adapter, writes the step caption and marks the current step. The
 * toggle icon shows or hides the list.
 */
package ht.sview.training;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ht.svbase.views.SView;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources.DrawableResources;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;
import ht.sview.frame.SviewResources.StringResources;

import java.util.List;

public class StepTipBox extends PopupBase {
	private SView view = null;

	private TextView taskNameView = null;

	private LinearLayout stepTipLayout = null;

	private TextView stepView = null;

	private ListView stepListView = null;

	private StepAdapter stepAdapter;

	private ImageView toggleIcon = null;

	public StepTipBox(View parent, SView view, SViewFrame frame) {
		super(parent, LayoutResources.sview_trainning_steptipbox, frame);
		this.view = view;
		this.frame = frame;
		// onInit reads views from the inherited contentView, so it runs only after the super
		// constructor has completed.
		onInit();
	}

	private TrainingManager trainingSession;

	@Override
	public void onInit() {
		// set click listener here.
		taskNameView = (TextView) contentView.findViewById(IdResources.sview_activity_taskName);
		stepView = (TextView) contentView.findViewById(IdResources.sview_activity_taskStep);
		toggleIcon = (ImageView) contentView.findViewById(IdResources.sview_activity_open_steptipboxallsteplist);
		// Registers the icon so its touch-up reaches onTouchUp below, where the step list is
		// toggled.
		bindTouchListener(toggleIcon);
		stepListView = (ListView) contentView.findViewById(IdResources.sview_activity_steplist);
		stepTipLayout = (LinearLayout) contentView.findViewById(IdResources.sview_activity_BuzhouTip);
	}

	@Override
	protected void onTouchUp(View view) {
		// Toggles between GONE and VISIBLE and swaps the icon, which shows the close image while
		// the list is open and the open image while it is hidden. A list that is INVISIBLE is
		// treated like VISIBLE and becomes GONE.
		if (view.getId() == IdResources.sview_activity_open_steptipboxallsteplist) {
			if (stepListView.getVisibility() == View.GONE) {
				stepListView.setVisibility(View.VISIBLE);
				toggleIcon.setImageResource(DrawableResources.sview_trainning_steptipbox_close);
			} else {
				stepListView.setVisibility(View.GONE);
				toggleIcon.setImageResource(DrawableResources.sview_trainning_steptipbox_open);
			}
		}
		super.onTouchUp(view);
	}

	public void bindStepList() {
		// Each call builds a new adapter over the session's current assembly steps.
		stepAdapter = new StepAdapter(trainingSession.getAssemblySteps());
		stepListView.setAdapter(stepAdapter);
	}

	@Override
	public void measureContent() {
		// Keeps the layout's declared width and fills the view height left after the info and
		// button panels: a 1000-pixel view with 120- and 80-pixel panels gives 800.
		int w = stepTipLayout.getLayoutParams().width;

		int infoHeight = trainingSession.getInfoPanel().getHeight2();
		int buttonHeight = trainingSession.getButtonPanel().getHeight2();
		if (trainingSession.isLandscape()) {
			setSize(w, view.getHeight() - infoHeight - buttonHeight);

		} else {// portrait.

			setSize(w, view.getHeight() - infoHeight - buttonHeight);
		}
	}

	public TextView getTaskNameView() {
		return taskNameView;
	}

	public void setTaskNameView(TextView taskNameView) {
		this.taskNameView = taskNameView;
	}

	public void onLayoutSize(int w, int h) {

	}

	public TextView getStepView() {
		return stepView;
	}

	public void setStepView(TextView stepView) {
		this.stepView = stepView;
	}

	public StepAdapter getStepAdapter() {
		return stepAdapter;
	}

	public void setStepAdapter(StepAdapter stepAdapter) {
		this.stepAdapter = stepAdapter;
	}

	public void setTrainingSession(TrainingManager trainingSession) {
		this.trainingSession = trainingSession;
	}

	public void showCurrentStep() {
		// bind the data to the UI.
		bindStepList();
		taskNameView.setText(trainingSession.getSelectedTask().getDescription());
		Resources res = view.getResources();
		String countStr = res.getString(StringResources.train_which_step);
		// The step number is shown one-based: a step index of 0 is formatted into the resource
		// string as 1, followed by the current assembly's name.
		stepView.setText(String.format(countStr, trainingSession.getStepIndex() + 1) + trainingSession.getCurrentAssembly().getName());
		// mark the current step with the red dot.
		List<?> steps = stepAdapter.getItems();
		int stepIndex = trainingSession.getStepIndex();
		TrainingStep current = (TrainingStep) steps.get(stepIndex);
		// The current step's id is replaced by the red-dot drawable id, then the adapter is told
		// to redraw. The step is looked up by stepIndex, which must fall within the step list.
		current.setId(DrawableResources.sview_training_reddot);
		stepAdapter.notifyDataSetChanged();
	}
}
