/*
 * Drives practice and exam runs in a Robolectric-hosted viewer that has a two-part model open.
 * Most tests first write a training XML as pump.xml beside pump.stl, or leave it out. They then
 * touch the practice or exam button on the command bar and pick a task from the list dialog. After
 * that they tap parts on the 3D view and the buttons of the training panel. Results are read back
 * through the TrainingManager (running flag, mode, step index, step and bin models) and through
 * the records the panel's logger keeps. After every touch, ToolsViewer.idle() runs the queued
 * main-looper work before anything is asserted.
 */
package ht.sview.training;

import static ht.sview.dialog.ToolsViewer.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ht.svbase.base.Vector3;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.ShapeNatives;
import ht.sview.ModelCommandBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.dialog.ToolsViewer;
import ht.sview.dialog.TrainingDialog;

/** Job 7: practice and exam started from the command bar of the viewer with a model open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SApplication.class)
public class TrainingTest {

	/** One timed exam task (0.001 min) whose step takes out a part the model does not hold. */
	private static final String EXAM = "<Training><ConfigurationList><Exam_Configuration><TaskList>"
			+ "<Exam_Task id=\"1\" name=\"Take the pin out\">"
			+ "<ExamMode><Examination isTimer=\"true\" examtime=\"0.001\"/></ExamMode>"
			+ "<StepList><Exam_Step name=\"pin out\" stepType=\"Detach\"><Parts><Part>9|9</Part></Parts></Exam_Step></StepList>"
			+ "</Exam_Task></TaskList></Exam_Configuration></ConfigurationList></Training>";

	/**
	 * One task of two steps naming the model's parts by their paths below the root: take the pin
	 * (the 2nd part) out, then the base (the 1st).
	 */
	private static final String TWO_STEPS = "<Training><ConfigurationList><Exam_Configuration><TaskList>"
			+ "<Exam_Task id=\"2\" name=\"Strip the pump\">"
			+ "<StepList><Exam_Step name=\"pin out\" stepType=\"Detach\"><Parts><Part>2</Part></Parts></Exam_Step>"
			+ "<Exam_Step name=\"base out\" stepType=\"Detach\"><Parts><Part>1</Part></Parts></Exam_Step></StepList>"
			+ "</Exam_Task></TaskList></Exam_Configuration></ConfigurationList></Training>";

	/**
	 * A fresh root per test, so a training XML written by one test never reaches the viewer of
	 * another; ToolsViewer opens the model from this root.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Practice with TWO_STEPS: the picker has two entries here but one without training data, and
	 * entry 0 is the XML's task.
	 */
	@Test
	public void practiceStepsNameTheModelsPartsAndRunToTheEnd() throws Throwable {
		Files.write(new File(folder.getRoot(), "pump.xml").toPath(), TWO_STEPS.getBytes(StandardCharsets.UTF_8));
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		TrainingManager training = cb.getTrainingManager();

		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_practice));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, picker.getListView().getCount());
		shadowOf(picker).clickOnItem(0);
		ToolsViewer.idle();

		assertTrue(training.isRunning());
		// With a task chosen, practice runs in MODE_SELECT, where a part is picked on the view
		// before a button acts on it.
		assertEquals(PartBinController.MODE_SELECT, training.getMode());
		assertEquals(2, training.getStepModels().size());
		// Step models follow the XML's step order, and a path counts from 1 while part() counts
		// from 0: step 1 names path 2, so it holds part(1), and step 2 names path 1, so it holds
		// part(0).
		assertTrue(training.getStepModels().get(0).getModels().contains(v.part(1)));
		assertTrue(training.getStepModels().get(1).getModels().contains(v.part(0)));

		TrainingDialog buttons = training.getButtonPanel();
		// Picking the pin, then pressing the detach button, hides part(1) and moves the step index
		// from 0 to 1.
		tapPin(v);
		tap(buttons.contentView.findViewById(R.id.trainning_chai_button));
		assertFalse(v.part(1).isVisible());
		assertEquals(1, training.getStepIndex());

		tapBase(v);
		tap(buttons.contentView.findViewById(R.id.trainning_chai_button));
		assertFalse(v.part(0).isVisible());
		// Detaching the last step's part ends the run and shows the task-finished dialog.
		assertFalse(training.isRunning());
		assertEquals(v.activity.getString(R.string.train_task_finish_dialog),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * The same two-step task as an exam: with one of two steps marked wrong, the logged score is
	 * 50, half of the 100 that the log-store test shows for a full exam.
	 */
	@Test
	public void anExamStepWithAWrongPartScoresOnlyTheCleanStep() throws Throwable {
		Files.write(new File(folder.getRoot(), "pump.xml").toPath(), TWO_STEPS.getBytes(StandardCharsets.UTF_8));
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		TrainingManager training = cb.getTrainingManager();
		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_exam));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ToolsViewer.idle();
		TrainingDialog buttons = training.getButtonPanel();

		// The base first: not this step's part; it stays in place and the step is marked wrong.
		tapBase(v);
		tap(buttons.contentView.findViewById(R.id.trainning_chai_button));
		// A wrong part brings the tips toast, leaves the part visible and keeps the step index at
		// 0, so the same step has to be done again.
		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.train_task_tips)));
		assertTrue(v.part(0).isVisible());
		assertEquals(0, training.getStepIndex());

		// A tap lets the wrong part go; the next picks the pin.
		tapPin(v);
		tapPin(v);
		tap(buttons.contentView.findViewById(R.id.trainning_chai_button));
		// The pin, then the base, completes both steps, but the first step keeps its error mark,
		// which is why the score is not 100.
		tapBase(v);
		tap(buttons.contentView.findViewById(R.id.trainning_chai_button));

		assertFalse(training.isRunning());
		// loadLogs keeps only Exam records with the newest first, so entry 0 is this run's record.
		List<Map<String, String>> logs = buttons.getTrainLogger().loadLogs("Exam");
		assertEquals("50", logs.get(0).get("Score"));
		assertEquals("Strip the pump", logs.get(0).get("Task"));
	}

	/** A tap on the view at a point of the model (world coordinates), as a finger gives it. */
	private static void tapModelAt(ToolsViewer v, float x, float y, float z) {
		Vector2 p = ShapeNatives.WorldToScreenProjection(new Vector3(x, y, z), v.sview.getNativeViewID());
		long t = SystemClock.uptimeMillis();
		View view = v.sview.getS3dNativeView();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, p.x, p.y, 0));
		ToolsViewer.idle();
	}

	private static void tapPin(ToolsViewer v) {
		// A world point that the tests use to hit part(1), the pin.
		tapModelAt(v, 4, 5, 10);
	}

	private static void tapBase(ToolsViewer v) {
		// A world point that the tests use to hit part(0), the base.
		tapModelAt(v, 9, 2, 0);
	}

	/**
	 * Without an XML, the picker offers one entry, and practice starts in MODE_ATTACH with one
	 * step model per part, so any part can be taken out and put back.
	 */
	@Test
	public void practiceWithoutTrainingDataOffersFreeHandlingOfEveryPart() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		TrainingManager training = cb.getTrainingManager();

		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_practice));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, picker.getListView().getCount());
		shadowOf(picker).clickOnItem(0);
		ToolsViewer.idle();

		assertEquals(PartBinController.MODE_ATTACH, training.getMode());
		assertEquals(2, training.getStepModels().size());
		ModelGroup pin = training.getStepModels().get(1);
		TrainingDialog buttons = training.getButtonPanel();
		assertTrue(buttons.isShowing2());

		// A part action with nothing picked only asks for a part.
		tap(buttons.contentView.findViewById(R.id.trainning_chai_button));
		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.train_sel_model_to_disassemble)));

		// setDraggedPart puts the pin in the state a drag would leave it in, and detach then hides
		// part(1) and moves its group into the bin list.
		training.getModelPanel().setDraggedPart(pin);
		tap(buttons.contentView.findViewById(R.id.trainning_chai_button));
		assertFalse(v.part(1).isVisible());
		assertTrue(training.getBinModels().contains(pin));

		// Selecting the binned group and pressing the attach button shows the part again and
		// empties the bin.
		training.getModelPanel().setSelectedPart(pin);
		tap(buttons.contentView.findViewById(R.id.trainning_zhuang_button));
		assertTrue(v.part(1).isVisible());
		assertTrue(training.getBinModels().isEmpty());

		// A part left in the bin at quit: confirming the quit dialog closes the panel and puts the
		// pin back, so the model is whole again.
		training.getModelPanel().setDraggedPart(pin);
		tap(buttons.contentView.findViewById(R.id.trainning_chai_button));
		tap(buttons.contentView.findViewById(R.id.trainning_quit_button));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ToolsViewer.idle();
		assertFalse(buttons.isShowing2());
		assertTrue(v.part(1).isVisible());
		assertTrue(training.getBinModels().isEmpty());
	}

	/**
	 * An exam needs training data: with no XML, the command bar shows the no-exam toast and no run
	 * starts.
	 */
	@Test
	public void examWithoutTrainingDataSaysThereIsNoExam() throws Throwable {
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();

		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_exam));

		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.train_no_exam)));
		assertFalse(cb.getTrainingManager().isRunning());
	}

	/**
	 * examtime 0.001 minutes is 0.001 × 60000 = 60 ms, so idling the looper for 2 s runs the exam
	 * clock out. Its one step was marked wrong, so the record scores 0.
	 */
	@Test
	public void examOutOfTimeScoresTheCleanStepsAndLogsTheResult() throws Throwable {
		Files.write(new File(folder.getRoot(), "pump.xml").toPath(), EXAM.getBytes(StandardCharsets.UTF_8));
		ToolsViewer v = new ToolsViewer(folder.getRoot(), "pump.stl", ToolsViewer.TWO_PARTS);
		ModelCommandBar cb = v.activity.getCommandBar();
		TrainingManager training = cb.getTrainingManager();

		cb.onViewTouched(v.frame.findViewById(R.id.sview_modelbar_exam));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, picker.getListView().getCount());
		shadowOf(picker).clickOnItem(0);
		ToolsViewer.idle();
		assertTrue(training.isRunning());
		assertEquals("Take the pin out", training.getSelectedTask().getDescription());

		// Taking out a part the step does not name is an error of the step.
		training.getModelPanel().setDraggedPart(new ModelGroup());
		TrainingDialog buttons = training.getButtonPanel();
		tap(buttons.contentView.findViewById(R.id.trainning_chai_button));
		assertTrue(ShadowToast.showedToast(v.activity.getString(R.string.train_task_tips)));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(training.isRunning());
		List<Map<String, String>> logs = buttons.getTrainLogger().loadLogs("Exam");
		assertEquals(1, logs.size());
		assertEquals("0", logs.get(0).get("Score"));
		assertEquals("pump.stl", logs.get(0).get("Model"));
		assertEquals("Take the pin out", logs.get(0).get("Task"));

		// The exam-log button starts TrainLogInfoActivity with Type=Exam. Building that activity
		// from the same intent lists one row, the record just written.
		tap(buttons.contentView.findViewById(R.id.trainning_sview_show_examlog));
		Intent started = shadowOf(v.activity).getNextStartedActivity();
		assertEquals(TrainLogInfoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Exam", started.getStringExtra("Type"));
		TrainLogInfoActivity list = Robolectric.buildActivity(TrainLogInfoActivity.class, started).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.loginfo_list);
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void examLogListsOnlyExamsNewestFirst() {
		// Each writeLog record is key=value lines closed by a blank line. loadLogs("Exam") drops
		// the Practice record and returns the later exam (score 100) ahead of the earlier one
		// (50).
		LogFileStore store = new LogFileStore(org.robolectric.RuntimeEnvironment.getApplication());
		store.writeLog("Type=Exam\nCreatTime=2026-01-02 09:00:00\nScore=50\n\n");
		store.writeLog("Type=Practice\nCreatTime=2026-01-03 09:00:00\nScore=0\n\n");
		store.writeLog("Type=Exam\nCreatTime=2026-01-05 08:30:00\nScore=100\n\n");

		List<Map<String, String>> exams = store.loadLogs("Exam");

		assertEquals(2, exams.size());
		assertEquals("100", exams.get(0).get("Score"));
		assertEquals("50", exams.get(1).get("Score"));
	}
}
