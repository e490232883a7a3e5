/*
 * Coordinates a training session. start records the model and mode, loads the tasks, hides the
 * command bar, hooks the part bin's touch callback into the 3D view and shows the button and timer
 * panels; a picker then leads to selectTask or startFreeHandling, which build the part groups,
 * refill the bin and show the remaining panels. During a task, attachSelectedModel and
 * detachSelectedModel check the chosen part against the current step's pending groups, mark the
 * step through setStepStatus, and advanceStep moves on until the last step calls finishTask. The
 * panels read the shared lists through the getters; restoreParts runs before each new task and in
 * exitTraining so parts hidden in the bin are put back.
 */
package ht.sview.training;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import ht.svbase.model.SModel;
import ht.svbase.views.SView;
import ht.sview.dialog.TrainingDialog;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources.DrawableResources;
import ht.sview.frame.SviewResources.StringResources;
import ht.sview.training.model.Course;
import ht.sview.training.model.Option;
import ht.sview.training.model.Page;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs assembly training on the open model, opened from the command bar's practice and exam
 * buttons. It owns the four training panels (button panel, timer, step tips, part bin) and the
 * state the part bin drives: the task's part groups, its steps, the parts in the bin.
 * <p>
 * The tasks are read with ExamConfigParser from the exam configuration next to the model: the
 * model path with its extension replaced by ".xml". Each Exam_Task is a task, each of its Exam_Step
 * a step whose stepType ("Attach" or "Detach") says what is done with the step's Parts (model
 * paths).
 * <p>
 * Modes: exam (MODE_NONE, no hints, timed when the task's ExamMode says so, logged to the exam
 * log), practice (MODE_SELECT, hints) and free handling (MODE_ATTACH, parts go in and out of the
 * bin with no steps).
 */
public class TrainingManager {

	/**
	 * Compared with a page's text, which selectTask stores as the step's action.
	 */
	public static final String ACTION_ATTACH = "Attach";
	public static final String ACTION_DETACH = "Detach";

	/** The view the training runs on; SetTemplateMaterialDialog also reads it. */
	public static SView sview = null;

	private SViewFrame frame;
	private TrainingDialog buttonPanel;
	private TrainingTimerFrame infoPanel;
	private StepTipBox stepBar;
	private PartBinController modelPanel;

	private int mode = PartBinController.MODE_NONE;
	/**
	 * True only while a task with steps is in progress; free handling leaves it false, so the
	 * step-checked attach and detach handlers refuse to act there.
	 */
	private boolean running = false;
	private String modelFile = null;
	private List<Course> courses = new ArrayList<Course>();
	private Course selectedTask = null;
	/**
	 * Steps of the selected task, in page order; stepIndex points into it.
	 */
	private List<TrainingStep> assemblySteps = new ArrayList<TrainingStep>();
	private int stepIndex = 0;
	/**
	 * Every distinct group of the current task, or each top-level part in free handling;
	 * restoreParts resets exactly these, so it must run before this list is replaced.
	 */
	private List<ModelGroup> stepModels = new ArrayList<ModelGroup>();
	/**
	 * binModels, removedModels and thumbnails track the parts in the bin and are cleared together
	 * by restoreParts.
	 */
	private List<ModelGroup> binModels = new ArrayList<ModelGroup>();
	private List<ModelGroup> removedModels = new ArrayList<ModelGroup>();
	private List<TrainingTask> thumbnails = new ArrayList<TrainingTask>();
	/**
	 * errorCount counts wrong actions; cleanSteps counts steps finished without one and is the
	 * basis of the exam score; stepHadError marks the current step and is reset by advanceStep.
	 */
	private int errorCount = 0;
	private int cleanSteps = 0;
	private boolean stepHadError = false;

	public TrainingManager(SViewFrame frame) {
		this.frame = frame;
		// The static field is overwritten by each new manager.
		sview = frame.getSView();
		buttonPanel = new TrainingDialog(frame, sview, frame);
		buttonPanel.setTrainingController(this);
		infoPanel = new TrainingTimerFrame(frame, sview, frame);
		stepBar = new StepTipBox(frame, sview, frame);
		stepBar.setTrainingSession(this);
		modelPanel = new PartBinController(frame, sview, frame);
		// Each panel gets a back reference to this manager so its buttons and lists can call in.
		modelPanel.setModel(this);
	}

	//region start and stop

	public void startPracticeTask(String modelFile) {
		// The picker is shown even with no tasks, since free handling is always its last entry.
		start(modelFile, PartBinController.MODE_SELECT);
		showPracticePicker();
	}

	public void startExam(String modelFile) {
		start(modelFile, PartBinController.MODE_NONE);
		// start has already shown the button and timer panels, so with no tasks the session stays
		// open with only the toast.
		if (courses.isEmpty()) {
			showToast(StringResources.train_no_exam);
			return;
		}
		showTaskPicker();
	}

	/**
	 * Shared setup of both modes; it does not touch the bin lists, which selectTask and
	 * startFreeHandling clear through restoreParts.
	 */
	private void start(String modelFile, int mode) {
		this.modelFile = modelFile;
		this.mode = mode;
		this.running = false;
		this.selectedTask = null;
		this.assemblySteps = new ArrayList<TrainingStep>();
		this.stepIndex = 0;
		courses = loadCourses(modelFile);
		frame.getCommandBar().hideCommandBar();
		sview.getS3dNativeView().addTouchCallback(modelPanel.getTouchCallback());
		showPanel(buttonPanel, Gravity.BOTTOM | Gravity.LEFT);
		showPanel(infoPanel, Gravity.TOP | Gravity.LEFT);
		updateNextButton();
	}

	/** Reads the tasks of the exam configuration beside the model; none when there is no file. */
	List<Course> loadCourses(String modelFile) {
		List<Course> list = null;
		if (modelFile != null) {
			int dot = modelFile.lastIndexOf('.');
			// The extension is cut only when the last dot follows the last separator:
			// "/sd/m/engine.svl" gives "/sd/m/engine.xml", while "/sd/m.d/engine" gives
			// "/sd/m.d/engine.xml".
			String config = (dot > modelFile.lastIndexOf(File.separatorChar) ? modelFile.substring(0, dot) : modelFile) + ".xml";
			if (new File(config).isFile()) {
				list = new ExamConfigParser().loadFromPath(config);
			}
		}
		// A parser that answers null also yields an empty list, so callers can test isEmpty
		// without a null check.
		return list != null ? list : new ArrayList<Course>();
	}

	/** Starts the steps of a task of the configuration. */
	public void selectTask(Course task) {
		// Puts back the previous task's parts while stepModels still lists them.
		restoreParts();
		selectedTask = task;
		// One group per path across all pages, in first-seen order; a path repeated on a later
		// page reuses the same group, so both steps refer to one object.
		Map<String, ModelGroup> groups = new LinkedHashMap<String, ModelGroup>();
		List<TrainingStep> steps = new ArrayList<TrainingStep>();
		List<ModelGroup> firstAttached = new ArrayList<ModelGroup>();
		List<Page> pages = task.getPages() != null ? task.getPages() : new ArrayList<Page>();
		for (int i = 0; i < pages.size(); i++) {
			Page page = pages.get(i);
			List<ModelGroup> stepGroups = new ArrayList<ModelGroup>();
			if (page.getHotspots() != null) {
				for (String path : page.getHotspots()) {
					ModelGroup group = groups.get(path);
					if (group == null) {
						// A path that resolves to no model is skipped, so a step can end up with
						// no groups.
						group = buildGroup(path);
						if (group == null)
							continue;
						groups.put(path, group);
						// A part whose first step attaches it starts out in the bin.
						if (ACTION_ATTACH.equals(page.getText()))
							firstAttached.add(group);
					}
					stepGroups.add(group);
				}
			}
			// The same groups are passed twice, the second time as a separate copy, so the two
			// lists do not share removals.
			TrainingStep step = new TrainingStep(i, page.getSubtitle(), page.getText(), stepGroups, new ArrayList<ModelGroup>(stepGroups));
			step.setAction(page.getText());
			steps.add(step);
		}
		stepModels = new ArrayList<ModelGroup>(groups.values());
		assemblySteps = steps;
		stepIndex = 0;
		errorCount = 0;
		cleanSteps = 0;
		stepHadError = false;
		// Parts the task first attaches start hidden in the bin, since the trainee must put them
		// in.
		for (ModelGroup group : firstAttached) {
			group.setVisible(false);
			removedModels.add(group);
			addThumbnailFor(group);
		}
		modelPanel.reload();
		// With no steps, the step and part panels stay hidden and running stays false.
		running = !assemblySteps.isEmpty();
		if (!running) {
			showToast(StringResources.train_no_task);
			return;
		}
		showPanel(stepBar, Gravity.TOP | Gravity.LEFT);
		showPanel(modelPanel, Gravity.TOP | Gravity.RIGHT);
		stepBar.showCurrentStep();
		// Exams use the task's limit; practice passes 0, the value examTimeLimit gives an untimed
		// task. When time runs out the task ends as if the last step were done.
		infoPanel.start(mode == PartBinController.MODE_NONE ? examTimeLimit(task) : 0, new TrainingTimerFrame.TimeOverListener() {
			@Override
			public void onTimeOver() {
				showToast(StringResources.train_time_over);
				finishTask();
			}
		});
		highlightStepParts();
		updateNextButton();
	}

	/** Free handling: every part of the model can be taken to the bin and put back. */
	public void startFreeHandling() {
		restoreParts();
		mode = PartBinController.MODE_ATTACH;
		selectedTask = null;
		assemblySteps = new ArrayList<TrainingStep>();
		stepIndex = 0;
		stepModels = new ArrayList<ModelGroup>();
		// Only direct children of the root become groups; deeper levels get none of their own.
		SModel root = sview.getRootModel();
		if (root != null && root.getSubModels() != null) {
			for (SModel sub : root.getSubModels()) {
				ModelGroup group = new ModelGroup();
				group.setName(sub.getName());
				group.addModel(sub);
				stepModels.add(group);
			}
		}
		running = false;
		modelPanel.reload();
		showPanel(modelPanel, Gravity.TOP | Gravity.RIGHT);
		infoPanel.start(0, null);
		updateNextButton();
	}

	/** Minutes from a timed Examination of the task's ExamMode, in ms; 0 when untimed. */
	long examTimeLimit(Course task) {
		// The first enabled option decides: a name of "1.5" gives 90000 ms; a name that is not a
		// number gives 0.
		if (task.getOptions() != null) {
			for (Option option : task.getOptions()) {
				if ("true".equalsIgnoreCase(option.getEnabled())) {
					try {
						return (long) (Double.parseDouble(option.getName()) * 60000);
					} catch (NumberFormatException e) {
						return 0;
					}
				}
			}
		}
		return 0;
	}

	private ModelGroup buildGroup(String path) {
		// The path is resolved to an id by the view, then the model tree is searched for that id;
		// the path stands in for the name when the model has none.
		int id = sview.getModelIDByPath(path);
		SModel model = findModel(sview.getRootModel(), id);
		if (model == null)
			return null;
		ModelGroup group = new ModelGroup();
		String name = model.getName();
		group.setName(name != null && name.length() > 0 ? name : path);
		group.addModel(model);
		return group;
	}

	private static SModel findModel(SModel model, int id) {
		// A negative id means the path was not found, so no search is made.
		if (model == null || id < 0)
			return null;
		if (model.getID() == id)
			return model;
		if (model.getSubModels() != null) {
			for (SModel sub : model.getSubModels()) {
				SModel found = findModel(sub, id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public void confirmQuit() {
		int message = StringResources.train_quitpractice;
		if (mode == PartBinController.MODE_NONE)
			message = StringResources.train_quitexam;
		else if (mode == PartBinController.MODE_ATTACH)
			message = StringResources.train_quitfreehandle;
		new AlertDialog.Builder(getContext()).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitTraining();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Closes the panels and puts every part back where it was. */
	public void exitTraining() {
		// The timer stops and the touch callback is removed before parts are restored and the
		// lists are emptied.
		running = false;
		infoPanel.stop();
		sview.getS3dNativeView().removeTouchCallback(modelPanel.getTouchCallback());
		restoreParts();
		PopupBase[] panels = {modelPanel, stepBar, infoPanel, buttonPanel};
		for (PopupBase panel : panels) {
			if (panel.isShowing2())
				panel.dismiss2();
		}
		selectedTask = null;
		assemblySteps = new ArrayList<TrainingStep>();
		stepModels = new ArrayList<ModelGroup>();
		mode = PartBinController.MODE_NONE;
		frame.getCommandBar().showCommandBar();
	}

	/**
	 * Resets every group, empties the bin lists, makes the root and so the hidden parts visible
	 * again, and clears the selection.
	 */
	private void restoreParts() {
		for (ModelGroup group : stepModels) {
			group.resetPositions(sview);
		}
		binModels.clear();
		removedModels.clear();
		thumbnails.clear();
		if (sview.getRootModel() != null)
			sview.getRootModel().setVisible(true);
		sview.getSelector().clear();
	}

	private void finishTask() {
		// Runs only once per task, because both time-out and the last step can call it.
		if (!running)
			return;
		running = false;
		infoPanel.stop();
		Context context = getContext();
		if (mode == PartBinController.MODE_NONE) {
			// Percent of steps finished without a wrong action: 8 clean of 10 gives 80, 2 of 3
			// gives round(66.67) = 67.
			int score = assemblySteps.isEmpty() ? 0 : Math.round(100f * cleanSteps / assemblySteps.size());
			infoPanel.setResult(context.getString(StringResources.train_exam_score) + score);
			writeExamLog(score);
			new AlertDialog.Builder(context).setTitle(StringResources.train_exam_result)
					.setMessage(context.getString(StringResources.train_test_scores) + score)
					.setPositiveButton(android.R.string.ok, null).show();
		} else {
			infoPanel.setResult(context.getString(StringResources.train_task_done));
			new AlertDialog.Builder(context).setMessage(StringResources.train_task_finish_dialog)
					.setPositiveButton(android.R.string.ok, null).show();
		}
		updateNextButton();
	}

	private void writeExamLog(int score) {
		// Locale.US keeps digits and separators the same on every device language.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date now = new Date();
		String model = modelFile != null ? new File(modelFile).getName() : "";
		StringBuilder log = new StringBuilder();
		log.append("Type=Exam\n");
		log.append("CreatTime=").append(format.format(now)).append('\n');
		log.append("Model=").append(model).append('\n');
		// Only reached from finishTask in exam mode with running true, which needs selectTask to
		// have set selectedTask.
		log.append("Task=").append(selectedTask.getDescription()).append('\n');
		// The device model name stands in for the user.
		log.append("User=").append(android.os.Build.MODEL).append('\n');
		log.append("StartTime=").append(format.format(new Date(infoPanel.getStartTime()))).append('\n');
		log.append("EndTime=").append(format.format(now)).append('\n');
		log.append("TotalTime=").append(infoPanel.getElapsedSeconds()).append('\n');
		log.append("Score=").append(score).append("\n\n");
		buttonPanel.getTrainLogger().writeLog(log.toString());
	}

	//endregion

	//region pickers

	public void showTaskPicker() {
		if (courses.isEmpty()) {
			showToast(StringResources.train_no_exam);
			return;
		}
		final String[] names = new String[courses.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = courses.get(i).getDescription();
		new AlertDialog.Builder(getContext()).setTitle(StringResources.train_sel_task_dialog)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The mode is set before selectTask so the timer limit and hinting see
						// exam mode.
						mode = PartBinController.MODE_NONE;
						selectTask(courses.get(which));
					}
				}).show();
	}

	/** The practice tasks, then free handling as the last entry. */
	public void showPracticePicker() {
		// One entry more than the tasks: an index equal to courses.size() means free handling.
		final String[] names = new String[courses.size() + 1];
		for (int i = 0; i < courses.size(); i++)
			names[i] = courses.get(i).getDescription();
		names[courses.size()] = getContext().getString(StringResources.train_freehandle);
		new AlertDialog.Builder(getContext()).setTitle(StringResources.train_sel_task_dialog)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which < courses.size()) {
							mode = PartBinController.MODE_SELECT;
							selectTask(courses.get(which));
						} else {
							startFreeHandling();
						}
					}
				}).show();
	}

	//endregion

	//region steps

	public TrainingStep getCurrentAssembly() {
		// Null before any task and when the list is empty.
		if (stepIndex < 0 || stepIndex >= assemblySteps.size())
			return null;
		return assemblySteps.get(stepIndex);
	}

	/**
	 * A step counts as clean when no wrong action was marked on it, even if it was later
	 * completed.
	 */
	public void advanceStep() {
		if (!stepHadError)
			cleanSteps++;
		stepHadError = false;
		stepIndex++;
		if (stepIndex >= assemblySteps.size()) {
			// Clamped to the last step so getCurrentAssembly still returns it while finishTask
			// shows the result.
			stepIndex = assemblySteps.size() - 1;
			stepBar.getStepAdapter().notifyDataSetChanged();
			finishTask();
			return;
		}
		stepBar.showCurrentStep();
		highlightStepParts();
		updateNextButton();
	}

	public void setStepStatus(int status) {
		TrainingStep step = getCurrentAssembly();
		if (step == null)
			return;
		// The status is a drawable id stored as the step's id, which StepAdapter draws as the
		// row's marker; it replaces the step's own number.
		step.setId(status);
		// Only the error mark counts; a later sview_yes changes the marker but not stepHadError,
		// so a step with one wrong try stays unclean.
		if (status == DrawableResources.sview_note_delete) {
			errorCount++;
			stepHadError = true;
		}
		if (stepBar.getStepAdapter() != null)
			stepBar.getStepAdapter().notifyDataSetChanged();
	}

	public void onDetachFinished() {
		modelPanel.getAdapter().notifyDataSetChanged();
	}

	/** In practice the parts of the step are shown as a hint. */
	private void highlightStepParts() {
		TrainingStep step = getCurrentAssembly();
		// Hints are shown in practice only.
		if (mode != PartBinController.MODE_SELECT || step == null)
			return;
		for (ModelGroup group : step.getHintGroups()) {
			modelPanel.scheduleRemoval(group);
		}
	}

	//endregion

	//region buttons

	public boolean isNextEnabled() {
		// In free handling the button is on regardless of steps; otherwise only while the current
		// step attaches.
		if (mode == PartBinController.MODE_ATTACH)
			return true;
		TrainingStep step = getCurrentAssembly();
		return running && step != null && ACTION_ATTACH.equals(step.getAction());
	}

	public void updateNextButton() {
		View button = buttonPanel.getAssembleButton();
		if (button != null) {
			boolean enabled = isNextEnabled();
			button.setEnabled(enabled);
			// A disabled button is dimmed to 40% opacity.
			button.setAlpha(enabled ? 1f : 0.4f);
		}
	}

	/** Puts the part chosen in the bin back in place, when the step attaches it. */
	public void attachSelectedModel() {
		// Attach takes the part chosen in the bin, detach the one picked on the model.
		ModelGroup part = modelPanel.getSelectedPart();
		if (part == null) {
			showToast(StringResources.train_sel_model);
			return;
		}
		TrainingStep step = getCurrentAssembly();
		if (!running || step == null) {
			showToast(StringResources.train_sel_task);
			return;
		}
		// The part must be one the current attach step still waits for; it goes back in place,
		// leaves the step's pending list and the bin, and when none remain the step is marked done
		// and the next begins.
		if (ACTION_ATTACH.equals(step.getAction()) && part.isInGroups(step.getGroups())) {
			part.resetPositions(sview);
			step.getGroups().remove(part);
			removeRemovedModel(part);
			removeFromThumbnails(part);
			modelPanel.setSelectedPart(null);
			if (step.getGroups().size() == 0) {
				setStepStatus(DrawableResources.sview_yes);
				advanceStep();
			}
		} else {
			// A wrong part or wrong action counts as an error on this step.
			showToast(StringResources.train_task_tips);
			setStepStatus(DrawableResources.sview_note_delete);
		}
	}

	/** Takes the part picked on the model to the bin, when the step detaches it. */
	public void detachSelectedModel() {
		ModelGroup part = modelPanel.getDraggedPart();
		if (part == null) {
			showToast(StringResources.train_sel_model);
			return;
		}
		TrainingStep step = getCurrentAssembly();
		if (!running || step == null) {
			showToast(StringResources.train_sel_task);
			return;
		}
		if (ACTION_DETACH.equals(step.getAction()) && part.isInGroups(step.getGroups())) {
			step.getGroups().remove(part);
			// Hidden and listed in the bin instead of moved, so restoreParts can show it again.
			part.setSelectionActive(sview, false);
			part.setVisible(false);
			removedModels.add(part);
			addThumbnailFor(part);
			modelPanel.setDraggedPart(null);
			if (step.getGroups().size() == 0) {
				setStepStatus(DrawableResources.sview_yes);
				// The bin list is refreshed before the step changes.
				onDetachFinished();
				advanceStep();
			}
		} else {
			showToast(StringResources.train_task_tips);
			setStepStatus(DrawableResources.sview_note_delete);
		}
	}

	/** Free handling: the part chosen in the bin goes back in place. */
	public void installSelectedModel() {
		// No step checks here; any chosen part is put back.
		ModelGroup part = modelPanel.getSelectedPart();
		if (part == null) {
			showToast(StringResources.train_sel_model_to_install);
			return;
		}
		part.resetPositions(sview);
		removeRemovedModel(part);
		removeFromThumbnails(part);
		modelPanel.setSelectedPart(null);
	}

	/** Free handling: the part picked on the model goes to the bin. */
	public void disassembleSelectedModel() {
		ModelGroup part = modelPanel.getDraggedPart();
		if (part == null) {
			showToast(StringResources.train_sel_model_to_disassemble);
			return;
		}
		part.setSelectionActive(sview, false);
		part.setVisible(false);
		removedModels.add(part);
		addThumbnailFor(part);
		modelPanel.setDraggedPart(null);
	}

	public void restoreView() {
		sview.restoreView();
	}

	public void clearSelectionMarks() {
		sview.getSelector().clear();
		modelPanel.setDraggedPart(null);
		modelPanel.setSelectedPart(null);
		if (modelPanel.getAdapter() != null) {
			// -1 means no row is selected.
			modelPanel.getAdapter().setSelectedPosition(-1);
			modelPanel.getAdapter().notifyDataSetChanged();
		}
	}

	//endregion

	//region part bin

	public void addThumbnailFor(ModelGroup part) {
		// Keeps thumbnails and binModels free of duplicates, then rebuilds the bin list.
		boolean listed = false;
		for (TrainingTask task : thumbnails) {
			if (task.getPart() == part)
				listed = true;
		}
		if (!listed)
			thumbnails.add(new TrainingTask(part, part.getName(), null));
		if (!binModels.contains(part))
			binModels.add(part);
		modelPanel.buildTaskList();
		modelPanel.setupAdapter();
	}

	public void removeFromThumbnails(ModelGroup part) {
		// Walks backwards so removing by index does not skip the entry after a match.
		for (int i = thumbnails.size() - 1; i >= 0; i--) {
			if (thumbnails.get(i).getPart() == part)
				thumbnails.remove(i);
		}
		binModels.remove(part);
		modelPanel.buildTaskList();
		modelPanel.setupAdapter();
	}

	public void removeRemovedModel(ModelGroup part) {
		// Parts leave removedModels only here and in restoreParts.
		removedModels.remove(part);
	}

	public List<TrainingTask> getThumbnails() {
		return thumbnails;
	}

	public List<ModelGroup> getBinModels() {
		return binModels;
	}

	public List<ModelGroup> getRemovedModels() {
		return removedModels;
	}

	public List<ModelGroup> getStepModels() {
		return stepModels;
	}

	//endregion

	//region panels

	/** Panels at the top go below the info bar. */
	private void showPanel(PopupBase panel, int gravity) {
		panel.measureContent();
		// Top panels other than the timer are placed below it, so the timer must already be
		// measured; start shows it before selectTask shows the step bar.
		boolean belowInfo = (gravity & Gravity.TOP) == Gravity.TOP && panel != infoPanel;
		panel.setLocation(gravity, 0, belowInfo ? infoPanel.getHeight2() : 0, false);
		if (!panel.isShowing2())
			panel.show2();
	}

	public void layoutAllPanels() {
		// Resizes showing panels in place without changing their position.
		PopupBase[] panels = {infoPanel, stepBar, modelPanel, buttonPanel};
		for (PopupBase panel : panels) {
			if (panel.isShowing2()) {
				panel.measureContent();
				panel.getPopup().update(panel.getWidth2(), panel.getHeight2());
			}
		}
	}

	public TrainingDialog getButtonPanel() {
		return buttonPanel;
	}

	public TrainingTimerFrame getInfoPanel() {
		return infoPanel;
	}

	public StepTipBox getStepBar() {
		return stepBar;
	}

	public PartBinController getModelPanel() {
		return modelPanel;
	}

	//endregion

	public int getMode() {
		return mode;
	}

	public boolean isRunning() {
		return running;
	}

	public List<TrainingStep> getAssemblySteps() {
		return assemblySteps;
	}

	public Course getSelectedTask() {
		return selectedTask;
	}

	public int getStepIndex() {
		return stepIndex;
	}

	public boolean isLandscape() {
		return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void showToast(int message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	private Context getContext() {
		return frame.getContext();
	}
}
