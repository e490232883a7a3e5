/*
 * Controls the model command bar. Button touches reach onViewTouched, which only shows a message
 * until a root model is loaded and otherwise runs one action per button. Dialogs are created
 * lazily into their own fields and shown through showDialog, which positions them, records
 * activeDialog and hides the bar; the toggle button reopens the bar, asking first when a note or
 * measure dialog is open. Other paths recolor models by prototype or by selection, export images
 * or save-as copies under a unique name in the sample folder, and host dialog views in the display
 * layout.
 */
package ht.sview.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ht.svbase.measure.Measure;
import ht.svbase.measure.MeasureManager;
import ht.svbase.model.SColor;
import ht.svbase.model.SModel;
import ht.svbase.model.SShape;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.svbase.views.Selector;
import ht.sview.dialog.AnimationDialog;
import ht.sview.dialog.ExplosiveDialog2;
import ht.sview.dialog.GestureNoteDialog;
import ht.sview.dialog.MeasureDialog;
import ht.sview.dialog.MeasureDialog2;
import ht.sview.dialog.NoteDialog;
import ht.sview.dialog.PerspectiveDialog;
import ht.sview.dialog.SectionDialog;
import ht.sview.gesture.GestureController;
import ht.sview.repair.RepairDialog;
import ht.sview.training.TrainingManager;
import ht.sview.widget.ColorPickerView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ModelBarController extends BaseFrameView {

	/**
	 * Training Manager
	 */
	public TrainingManager trainer = null;

	/**
	 * Dialog currently opened from the model bar
	 */
	public PopupBase activeDialog = null;

	/** The home and restore dialogs; while one of them is active, the home button asks first. */
	public PopupBase homeDialog = null;
	public PopupBase restoreDialog = null;

	/**
	 * Command Bar button
	 */
	private View commandBar = null;
	/**
	 * Single-model color row; the color picker popup drops down below it.
	 */
	private LinearLayout colorAnchor = null;

	SViewParameters viewParameters = null;

	public RepairDialog repairDialog = null;

	public NoteDialog noteDialog = null;

	public SectionDialog sectionDialog = null;

	public ExplosiveDialog2 explosiveDialog = null;

	public MeasureDialog2 measureDialog = null;

	public GestureNoteDialog gestureNoteDialog = null;

	public AnimationDialog animationDialog = null;

	/**
	 * Created lazily by getColorDialog, using the measure dialog class.
	 */
	private MeasureDialog colorDialog = null;

	/**
	 * Selection captured when the color picker opens; the OK button recolors its models and then
	 * clears it.
	 */
	Selector colorSelector;

	/**
	 * Maps a prototype ID to its color for one recolor-all pass, so every instance of the same
	 * prototype gets the same color; emptied after each confirmed pass.
	 */
	Map<Integer, SColor> protoColors = new HashMap<Integer, SColor>();

	/**
	 * Last color reported by the picker, each channel 0 to 255; if OK is pressed without moving
	 * the picker, the previous values (0 at first) are used.
	 */
	int pickedRed;

	int pickedBlue;

	int pickedGreen;

	AlertDialog saveDialog;

	String modelFileName;
	/**
	 * Confirmation for saving under saveName; its listener dismisses it on either button.
	 */
	AlertDialog saveConfirmDialog;

	/**
	 * File name only, without folder, as returned by buildSavePath; joined with samplePath when
	 * the save is confirmed.
	 */
	String saveName = "";

	/**
	 * Suffix counter raised by findUniquePath while a candidate name is taken; buildSavePath
	 * resets it to 0 after each use.
	 */
	int saveIndex = 0;

	String saveFilePath = "";

	String saveBaseName = "";

	/**
	 * Folder under the configured working path where save-as copies go; set at the end of
	 * initViews.
	 */
	String samplePath;

	/**
	 * The frame must be set before initViews, which looks up every bar view through it.
	 */
	public ModelBarController(SViewFrame frame) {
		setFrame(frame);
		initViews();
		
	}

	/**
	 * Hide color rows if global effect
	 */
	protected void hideColorRows() {
		// The color rows are hidden only while global effect is on; this method never makes them
		// visible.
		if (frame.getSView().isGlobalEffect()) {
			setViewVisible(getContainer(),
					SviewResources.IdResources.sview_modelbar_allmodelcolor,
					false);
			setViewVisible(getContainer(),
					SviewResources.IdResources.sview_modelbar_singlemodelcolor,
					false);
		}
	}

	public View findViewByTag(String tag) {
		View view = container.findViewWithTag(tag);
		return view == null ? null : view;
	}
	
	/**
	 * Layout that onViewAdded, onViewInserted and removeView2 use to host dialog views; it is
	 * looked up again on every call.
	 */
	public LinearLayout getDialogDisplayLayout(){		
		return (LinearLayout) container.findViewById(SviewResources.IdResources.sview_dialog_display_layout);		
	}

	public void initViews() {
		// The bar becomes the base container, so inherited helpers such as setViewVisible act on
		// it.
		setContainer((ViewGroup) frame
				.findViewById(SviewResources.IdResources.sview_frame_commandbar));
		// Every button sends its touches here; the base onTouch calls onViewTouched on ACTION_UP.
		container
				.findViewById(SviewResources.IdResources.sview_modelbar_note)
				.setOnTouchListener(this);
		container
				.findViewById(
						SviewResources.IdResources.sview_modelbar_gesturenote)
				.setOnTouchListener(this);
		container
				.findViewById(
						SviewResources.IdResources.sview_modelbar_section)
				.setOnTouchListener(this);
		container
				.findViewById(
						SviewResources.IdResources.sview_modelbar_explosive)
				.setOnTouchListener(this);
		container
				.findViewById(
						SviewResources.IdResources.sview_modelbar_measure)
				.setOnTouchListener(this);
		container
				.findViewById(SviewResources.IdResources.sview_modelbar_ani)
				.setOnTouchListener(this);
		container
				.findViewById(
						SviewResources.IdResources.sview_modelbar_practice)
				.setOnTouchListener(this);
		container
				.findViewById(SviewResources.IdResources.sview_modelbar_exam)
				.setOnTouchListener(this);
		container
				.findViewById(
						SviewResources.IdResources.sview_modelbar_allmodelcolor)
				.setOnTouchListener(this);
		colorAnchor = (LinearLayout) container
				.findViewById(SviewResources.IdResources.sview_modelbar_singlemodelcolor);
		colorAnchor.setOnTouchListener(this);
		container
				.findViewById(
						SviewResources.IdResources.sview_modelbar_savefile)
				.setOnTouchListener(this);

		// The toggle button is looked up on the frame rather than inside the container.
		commandBar = frame
				.findViewById(SviewResources.IdResources.sview_modelbar_commandbar);
		commandBar.setOnTouchListener(this);

		// refreshState uses frame directly; getSView2 then caches the frame's SView for later
		// calls.
		refreshState();
		getSView2();
		samplePath = SView.getConfig().getWorkingPath() + "/sample";
	}

	public void refreshState() {
		hideColorRows();
	}

	@Override
	public boolean onViewTouched(View v) {
		// Without a root model every button only shows a message; the method still returns true,
		// so the touch counts as handled.
		if (getSView2().getRootModel() == null)
			UIHelper.showMessage(""
					+ getFrame()
							.getResources()
							.getString(
									SviewResources.StringResources.openmodelfirst));
		else if (v.getId() == SviewResources.IdResources.sview_modelbar_note)
			showDialog(getNoteDialog());
		else if (v.getId() == SviewResources.IdResources.sview_modelbar_gesturenote)
			showDialog(showGestureNote((GestureController) null));
		else if (v.getId() == SviewResources.IdResources.sview_modelbar_section)
			showDialog(getSectionDialog());
		else if (v.getId() == SviewResources.IdResources.sview_modelbar_explosive) {
			// Explosion is offered only when there is more than one sub-model; with one or none
			// the touch does nothing.
			if (getSView2().getRootModel().getSubModels() != null
					&& getSView2().getRootModel().getSubModels().size() > 1)
				showDialog(getExplosiveDialog());
		} else if (v.getId() == SviewResources.IdResources.sview_modelbar_measure) {
			showDialog(getMeasureDialog());
			// The measure dialog takes over the screen: quick bar content and the current panel
			// close, and the quick bar is hidden.
			frame.getQuickBar().clearContainer();
			if(frame.getPanel() != null && frame.getPanel().getCurrent() != null){
				frame.getPanel().closeCurrent();
			}
			frame.getQuickBar().getContainer().setVisibility(View.GONE);
		} else if (v.getId() == SviewResources.IdResources.sview_modelbar_ani) {
			// openFile returning false means there is no animation data, so only a message is
			// shown.
			if (!getSView2().getAnimationPlayer().openFile())
				UIHelper.showMessage(getFrame()
								.getResources()
								.getString(
										SviewResources.StringResources.noanifile));
			else {
				showDialog(getAnimationDialog());
				frame.getQuickBar().clearContainer();
				frame.getQuickBar().getContainer().setVisibility(View.GONE);
			}
		}
		else if (v.getId() == SviewResources.IdResources.sview_modelbar_practice) {
			// Each practice or exam start makes a fresh TrainingManager; its button panel becomes
			// activeDialog, so the toggle and reset treat it like any other dialog.
			trainer = new TrainingManager(frame);
			trainer.startPracticeTask(getFrame().getSView().getModelFile());
			activeDialog = trainer.getButtonPanel();
		} else if (v.getId() == SviewResources.IdResources.sview_modelbar_exam) {
			trainer = new TrainingManager(frame);
			trainer.startExam(getFrame().getSView().getModelFile());
			activeDialog = trainer.getButtonPanel();
		} else if (v.getId() == SviewResources.IdResources.sview_modelbar_allmodelcolor) {
			confirmColorAllModels();
		} else if (v.getId() == SviewResources.IdResources.sview_modelbar_singlemodelcolor) {
			showColorPicker();
		}

		else if (v.getId() == SviewResources.IdResources.sview_modelbar_commandbar) {
			// The toggle first cancels measure tips and closes any assembly move dialog.
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			if(frame.getAssemblyMoveDialog() != null){
				frame.getAssemblyMoveDialog().dismiss2();
			}
			// Opening the bar while a note or measure dialog is open asks first, because
			// confirming also clears measures; any other dialog is dismissed through
			// clearContainer without asking.
			if (container.getVisibility() == View.GONE) {
				if (getActiveDialog() == null) {
					showCommandBar();
				} else {
					if (getActiveDialog().equals(noteDialog)
							|| getActiveDialog().equals(measureDialog)) {
						confirmCloseNote();
					} else {
						clearContainer();
						showCommandBar();
					}
				}
			} else {
				hideCommandBar();
			}
		} 
		
		else if (v.getId() == SviewResources.IdResources.sview_modelbar_savefile) {
			showSaveDialog();
		}

		return true;
	}

	@Override
	public void reset() {
		// A dialog that is still showing goes through showDialog again, which re-measures and
		// repositions it and hides the bar.
		if (getActiveDialog() != null)
			showDialog(activeDialog);
		hideColorRows();
	}

	/**
	 * Unlike the base, views stay in the container: closing means dismissing the showing dialog,
	 * cancelling measure tips and resetting the panel.
	 */
	@Override
	public void clearContainer() {
		if (getActiveDialog() != null)
			activeDialog.dismiss2();
		UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
		frame.getPanel().reset();
	}

	/**
	 * Clear measure records unless a macro is being recorded
	 */
	public void clearMeasures() {
		MeasureManager mgr = getSView2().getMeasureManager();
		// While a macro is recording, measures are kept.
		if (!getSView2().getMacrosManager().isRecord()) {			
			mgr.clear();
		}
	}

	public void showCommandBar() {
		commandBar.setPressed(true);
		container.setVisibility(View.VISIBLE);
	}

	public void hideCommandBar() {
		commandBar.setPressed(false);
		container.setVisibility(View.GONE);
	}

	/**
	 * A dialog counts as active only while isShowing2 is true, so a field still pointing at a
	 * closed dialog yields null.
	 */
	public PopupBase getActiveDialog() {
		if (activeDialog == null)
			return null;
		else if (!activeDialog.isShowing2())
			return null;
		else
			return activeDialog;
	}

	public RepairDialog getRepairDialog() {
		if (repairDialog == null)
			repairDialog = new RepairDialog(getSView2(), getSView2(), frame);

		repairDialog.measureContent();

		// Outside API level 24 (Android N) the dialog anchors bottom-left; on N it is placed at y
		// = status bar height + UIHelper.dip2px(context, 48). For example, a 63 px status bar and
		// a dip2px result of 144 give 207.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N)
			repairDialog.setAnchorLocation(null, Gravity.BOTTOM
					| Gravity.LEFT, 0, 0, true);
		else {
			int statusBarHeight = UIHelper.getStatusBarHight();
			int barOffset = UIHelper.dip2px(getSView2().getContext(), 48);
			int height = statusBarHeight + barOffset;
			repairDialog.setLocation(Gravity.NO_GRAVITY, 0, height, false);
		}
		// Records the dialog as active but does not show it.
		activeDialog = repairDialog;
		return repairDialog;
	}

	/**
	 * The content is measured before it is positioned, and activeDialog changes only after show2.
	 * On API level 24 the dialog is anchored to the frame; on other levels it is placed
	 * bottom-center.
	 */
	public void showDialog(PopupBase dialog) {
		dialog.measureContent();
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N)
			dialog.setLocation(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0,
					false);
		else
			dialog.setAnchor(frame, 0, 0, false);

		dialog.show2();
		activeDialog = dialog;
		hideCommandBar();
	}

	/**
	 * Each call adds a full-size gesture view to the main content area; a null controller, as
	 * passed from onViewTouched, gets a new one.
	 */
	public GestureNoteDialog showGestureNote(GestureController gestureController) {
		if (gestureNoteDialog == null)
			gestureNoteDialog = new GestureNoteDialog(getSView2(), getSView2(),
					frame);
		if (gestureController == null)
			gestureController = new GestureController(frame);
		ViewGroup content = (ViewGroup) frame
				.findViewById(SviewResources.IdResources.main_view_content);
		content.addView(gestureController.getPlainGestureView(),
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		gestureController.setContainer(content);
		gestureNoteDialog.setGestureView(gestureController);
		return gestureNoteDialog;
	}

	public NoteDialog getNoteDialog() {
		// Closes the current panel, turns off the model property flag and clears the selection,
		// firing the event so listeners see the empty selection, before returning the lazily
		// created dialog.
		frame.getPanel().closeCurrent();
		if (PerspectiveDialog.showModelProperty)
			PerspectiveDialog.showModelProperty = false;

		Selector sel = getSView2().getSelector();
		sel.clear();
		sel.fireSelectEvent();

		if (noteDialog == null) {
			noteDialog = new NoteDialog(getSView2(), getSView2(), frame);
			noteDialog.setHostFrame(frame);
		}
		return noteDialog;
	}

	public SectionDialog getSectionDialog() {
		if (sectionDialog == null)
			sectionDialog = new SectionDialog(getSView2(), getSView2(), frame);
		return sectionDialog;
	}

	public ExplosiveDialog2 getExplosiveDialog() {
		if (explosiveDialog == null)
			explosiveDialog = new ExplosiveDialog2(getSView2(), getSView2(),
					frame);
		// Any existing explosion is cleared every time the dialog is requested, not only when it
		// is created.
		getSView2().clearExplosive();
		return explosiveDialog;
	}

	public MeasureDialog2 getMeasureDialog() {
		frame.getPanel().closeCurrent();
		if (PerspectiveDialog.showModelProperty)
			PerspectiveDialog.showModelProperty = false;
		if (measureDialog == null)
			measureDialog = new MeasureDialog2(getSView2(), getSView2(), frame);
		return measureDialog;
	}

	public MeasureDialog getColorDialog() {
		frame.getPanel().closeCurrent();
		if (PerspectiveDialog.showModelProperty)
			PerspectiveDialog.showModelProperty = false;
		if (colorDialog == null)
			colorDialog = new MeasureDialog(getSView2(), getSView2(), frame);
		return colorDialog;
	}

	public AnimationDialog getAnimationDialog() {
		if (animationDialog == null) {
			animationDialog = new AnimationDialog(getSView2(), getSView2(),
					frame);
			// The width follows the SView width at creation only.
			animationDialog
					.setSize(getSView2().getWidth(),
							animationDialog.getHeight2());
		}
		return animationDialog;
	}

	public void confirmColorAllModels() {
		String allcolor = getFrame()
				.getResources()
				.getString(
						SviewResources.StringResources.allmodelcolortip);

		AlertDialog.Builder builder = UIHelper
				.showChoiceDialog(
						UIHelper.getDefaultContext(),
						SviewResources.StringResources.tips,allcolor,
						SviewResources.StringResources.cancel);
		// On confirm, the colors are applied and the prototype map is emptied, so the next pass
		// draws new random colors.
		builder.setPositiveButton(
				SviewResources.StringResources.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						applyColorAll();
						protoColors.clear();
					}
				});
		builder.show();
	}

	@SuppressLint("UseSparseArrays")
	public void applyColorAll() {
		assignColors(getSView2().getRootModel());
	}

	private SColor colorForModel(SModel model) {
		SColor color;
		if (!protoColors.containsKey(model.getProtoTypeID())) {
			color = randomColor();
			protoColors.put(model.getProtoTypeID(), color);
		} else {
			color = protoColors.get(model.getProtoTypeID());
		}
		return color;
	}

	/**
	 * Recurses through the tree: each child gets its prototype's color, then its own children are
	 * colored. A model without children colors itself, so the root is colored only when it has
	 * none. For example, two parts of prototype 7 and one of prototype 9 under the root draw two
	 * random colors, and the two 7s share one.
	 */
	private void assignColors(SModel model) {
		if (!model.getSubModels().isEmpty()) {
			for (SModel sub : model.getSubModels()) {
				sub.setInitColor(colorForModel(sub));
				assignColors(sub);
			}
		} else {
			model.setInitColor(colorForModel(model));
		}
	}

	@SuppressLint("DefaultLocale")
	public SColor randomColor() {
		Random random = new Random();
		int[] RGB = new int[] { Math.abs(random.nextInt(256)),
				Math.abs(random.nextInt(256)), Math.abs(random.nextInt(256)) };
		return new SColor(RGB[0] / 255f, RGB[1] / 255f, RGB[2] / 255f, 1f);
	}

	public void showSaveDialog() {
		// The menu depends on the extension, ignoring case: one for .stl, one for .svl or .svlx,
		// and a third otherwise; ExportChoiceListener reads the chosen position.
		String modelName = getSView2().getModelFile();
		if (modelName.toLowerCase().endsWith(".stl")) {
			saveDialog = new AlertDialog.Builder(frame.getContext()).setTitle(
					SviewResources.StringResources.savefile)
					.setItems(SviewResources.MenuResources.savestlitem,
							new ExportChoiceListener()).create();
		} else if (modelName.toLowerCase().endsWith(".svl")
				|| modelName.toLowerCase().endsWith(".svlx")) {
			saveDialog = new AlertDialog.Builder(frame.getContext()).setTitle(
					SviewResources.StringResources.savefile)
					.setItems(SviewResources.MenuResources.savesvlitem,
							new ExportChoiceListener()).create();
		} else {
			saveDialog = new AlertDialog.Builder(frame.getContext()).setTitle(
					SviewResources.StringResources.savefile)
					.setItems(SviewResources.MenuResources.saveitem,
							new ExportChoiceListener()).create();
		}

		saveDialog.show();
	}

	public class ExportChoiceListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Position 0 saves images, 1 saves a model copy and 2 saves as SVL; other positions do
			// nothing.
			if (which == 0) {
				saveImages();
			} else if (which == 1) {
				String modelName = getSView2().getModelFile();
				saveModelFile(modelName);
			} else if (which == 2) {
				String modelName = getSView2().getModelFile();
				saveSvlFile(modelName);
			}
		}
	}

	public class SaveConfirmListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// -2 and -1 are the values of DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE.
			if (which == -2) {
				saveConfirmDialog.dismiss();
			} else if (which == -1) {
				saveConfirmDialog.dismiss();
				// The model is written to samplePath/saveName, becomes the current model file and
				// gets a preview, and a broadcast announces the new local file.
				getSView2().resave(samplePath + "/" + saveName);
				getSView2().setModelFile(samplePath + "/" + saveName);
				getSView2().savePreview(null);
				frame.getContext().sendBroadcast(
						new Intent("self.android.intent.action.localFile"));
				UIHelper.showMacroMessage(frame.getContext(), frame
						.getResources().getString(
								SviewResources.StringResources.saveassuccess));
			}

		}
	}

	/**
	 * Matches an optional sign followed by digits with an optional fraction, or by a bare fraction
	 * such as .5; "3" and "-1.25" match, "v2" does not.
	 */
	public static boolean isNumeric(String str) {
		return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	}

	public String buildSavePath(String modelFileName) {

		saveFilePath = "";
		// For gear_3.stl, the base is gear_3 and the index 3 is numeric, so the base becomes gear
		// and the first candidate is gear_0.svl. Without an underscore, lastIndexOf gives -1 and
		// the index is the whole base name.
		saveBaseName = modelFileName.substring(0,
				modelFileName.lastIndexOf("."));
		String index = "";
		index = modelFileName.substring(modelFileName.lastIndexOf("_") + 1,
				modelFileName.lastIndexOf("."));
		if (isNumeric(index)) {
			saveBaseName = saveBaseName.replace("_" + index, "");
		}

		saveFilePath = saveBaseName + "_" + saveIndex + ".svl";
		// The sample folder is created if missing before its files are listed.
		File f = new File(samplePath);
		if (!f.exists())
			f.mkdirs();
		File[] file = f.listFiles();
		findUniquePath(saveFilePath, file);
		// Reset so the next call starts again from suffix 0.
		saveIndex = 0;
		return saveFilePath;
	}

	/**
	 * Each taken name raises saveIndex and retries with the next suffix against the whole list;
	 * with gear_0.svl and gear_1.svl present, the result is gear_2.svl.
	 */
	public void findUniquePath(String name, File[] file) {
		for (File f : file) {
			if (f.getName()
					.substring(f.getName().lastIndexOf("/") + 1)
					.equals(name)) {
				saveIndex++;
				saveFilePath = saveBaseName + "_" + saveIndex + ".svl";
				findUniquePath(saveFilePath, file);
				break;
			}
		}
	}

	public void onDismissed() {
	}

	public void saveSnapShot(String filename) {
		if (getSView2().getRootModel() != null) {
			// Previews use a PNG at 0.2 scale and are skipped when no model is loaded.
			getSView2().getParameters().SnapShotScale = 0.2f;
			getSView2().getParameters().SnapShotFormat = Bitmap.CompressFormat.PNG;
			getSView2().snapShot(filename);
		}

	}

	public void saveImages() {

		// Full-size PNG snapshot.
		getSView2().getParameters().SnapShotScale = 1.0f;
		getSView2().getParameters().SnapShotFormat = Bitmap.CompressFormat.PNG;
		getSView2().snapShot();
		UIHelper.showMacroMessage(frame.getContext(), frame.getResources()
				.getString(SviewResources.StringResources.imagessave));

	}

	public void saveSvlFile(String modelName) {
		// Only .svl files are saved in place; any other type only gets a message.
		if (!modelName.toLowerCase().endsWith(".svl")) {
			UIHelper.showMacroMessage(frame.getContext(), frame.getResources()
					.getString(SviewResources.StringResources.savetypesvl));
			return;
		}
		getSView2().save();
		UIHelper.showMacroMessage(frame.getContext(), frame.getResources()
				.getString(SviewResources.StringResources.saveassuccess));
	}

	public void saveModelFile(String modelName) {
		// Save-as works for .svl and .stl models; the name comes from buildSavePath, and the
		// actual write waits for SaveConfirmListener.
		if (!modelName.toLowerCase().endsWith(".svl")
				&& !modelName.toLowerCase().endsWith(".stl")) {
			UIHelper.showMacroMessage(frame.getContext(), frame.getResources()
					.getString(SviewResources.StringResources.savetypesvlstl));
			return;
		}
		String mfile = getSView2().getModelFile();
		// Only the file name after the last slash is used.
		modelFileName = mfile.substring(mfile.lastIndexOf("/") + 1);
		saveName = buildSavePath(modelFileName);
		String format = getSView2().getResources().getString(
				SviewResources.StringResources.savename);
		AlertDialog.Builder builder = UIHelper.showChoiceDialog(getSView2()
				.getContext(),
				SviewResources.StringResources.tips,
				String.format(format, saveName),
				SviewResources.StringResources.cancel);
		builder.setPositiveButton(SviewResources.StringResources.sure,
				new SaveConfirmListener());
		saveConfirmDialog = builder.create();
		saveConfirmDialog.show();
	}

	public void confirmCloseNote() {
		String closeNote = getFrame()
				.getResources()
				.getString(
						SviewResources.StringResources.closenotedialog);
		AlertDialog.Builder builder = UIHelper.showChoiceDialog(
				getSView2().getContext(),
				SviewResources.StringResources.tips, closeNote,
				SviewResources.StringResources.cancel);
		builder.setPositiveButton(
				SviewResources.StringResources.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming dismisses the active dialog through clearContainer, reopens
						// the bar and clears measures unless a macro is recording.
						dialog.dismiss();
						clearContainer();
						showCommandBar();
						clearMeasures();
					}
				});
		builder.show();
	}

	public void showColorPicker() {
		colorSelector = getSView2().getSelector();
		View view = LayoutInflater.from(frame.getContext()).inflate(
				SviewResources.LayoutResources.sview_color_pop, null);
		view.setBackgroundResource(SviewResources.DrawableResources.sview_popup_view_style);
		final PopupWindow popup = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus plus a background drawable let the popup close on an outside touch or the back
		// key.
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());

		ColorPickerView colorPicker = (ColorPickerView) view
				.findViewById(SviewResources.IdResources.cpv);
		// The listener only stores the latest channels; nothing is applied until OK is pressed.
		colorPicker.setColorChangedListener(new ColorPickerView.ColorChangedListener() {
			@Override
			public void onColorChanged(int r, int g, int b) {
				pickedRed = r;
				pickedBlue = b;
				pickedGreen = g;
			}
		});
		Button button = (Button) view
				.findViewById(SviewResources.IdResources.id_btnOK);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only SModel shapes in the selection are recolored; then the selection is
				// cleared, its event fired and the view refreshed.
				for (SShape shape : colorSelector.getShapes()) {
					if (shape instanceof SModel) {
						SModel model = (SModel) shape;
						if (model != null)
							model.setInitColor(new SColor(pickedRed / 255f,
									pickedBlue / 255f, pickedGreen / 255f, 1));
					}
				}
				colorSelector.clear();
				colorSelector.fireSelectEvent();
				getSView2().refresh();

				popup.dismiss();
			}
		});
		popup.showAsDropDown(colorAnchor, 0, 15);
	}

	/**
	 * index counts visible children only, so GONE children among the first index positions push
	 * the real position back. With children [gone, shown, shown] and index 1, one gone child is
	 * found and the view is inserted at 2.
	 */
	@Override
	public void onViewInserted(View child, int index) {
		int count = 0;
		for (int i = 0; i < index; i++) {
			if(getDialogDisplayLayout().getChildAt(i).getVisibility() == View.GONE){
				count ++;
			}
		}
		getDialogDisplayLayout().addView(child, index + count);
	}
	
	/**
	 * Dialog views go into the display layout instead of the bar container.
	 */
	@Override
	public void onViewAdded(View child){
		getDialogDisplayLayout().addView(child);
	}
	
	@Override
	public void removeView2(View child){
		getDialogDisplayLayout().removeView(child);
	}

}
