/*
 * Runs a model-sectioning session on an SView. Opening it switches the view into clip-plane mode
 * and loads the sections saved for the current model; a seek bar then moves the cut plane, a
 * reversal toggle flips it, and a nested SectionPopup picks the axis. Axis, position and reversal
 * live in fields shared by the dialog and the popup, and each change goes through updateSection,
 * which sets the clip plane and refreshes. Seek bar drags also read section areas into a lazily
 * built SectionInfoDialog, and a second list dialog shows the saved sections beneath it.
 * Dismissing restores perspective and orbit modes, records a macro and closes both child dialogs.
 */
package ht.sview.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import ht.svbase.macro.MacrosManager;
import ht.svbase.macro.SMacrosRecorder;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.sview.ASViewActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.SectionInfo;
import ht.sview.bean.SectionSaveInfoListItem;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.macro.MacroFactory2;
import ht.sview.util.MeasureLogDao;
import ht.sview.util.ModelFileUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SectionDialog3 extends PopupBase {
	private SViewParameters parameters; //Scene parameter settings
	private SView sview;
	private int groupWidth; //The width of the horizontal control bar
	/**
	 * Axis code shared with SectionPopup, whose x, y and z buttons set 3, 2 and 1. The default 2
	 * matches the image onInit puts on typePic.
	 */
	private int direction = 2; // Shearing direction
	/**
	 * Seek bar value from 0 to 100, passed straight to setClipPlane as the plane position.
	 */
	private int position = 0;
	final int baseValue = 0;
	final Boolean defaultFlag = false;
	private boolean reversed = false; // If it is inverted, the user clicks the
										// Reverse button
	public boolean showSection = false; // Whether to show cropped object
	private boolean saveInfoListShown = false; // Display list state
	LinearLayout directionLayout;
	ImageView typePic;
	
	public SectionPopup sectionPopup;
	
	/**
	 * Does nothing once the hosting activity is finishing. Otherwise it repositions the popup each
	 * time, then flips it between shown and hidden.
	 */
	public void toggleSectionPopup() {
		if (!((Activity) getFrame().getSView().getContext()).isFinishing()) {
			sectionPopup = positionSectionPopup();
			if (sectionPopup.isShowing2()) {
				sectionPopup.dismiss2();
			} else {
				sectionPopup.show2();
			}
		}
	}

	private SectionPopup positionSectionPopup() {
		if (sectionPopup == null) {
			sectionPopup = new SectionPopup(getFrame().getSView(),getFrame()
					.getSView(), frame);
		}
		
		sectionPopup.setOutsideTouchable(true);
		sectionPopup.measureContent();
		int navigationBarHeight = 0;
		// 获取当前屏幕横竖屏状态
		if (frame.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏 unit: pixel
			navigationBarHeight = UIHelper.getNavigationBarHeight(frame
					.getContext());
		}
		// Centres the popup horizontally within the frame; only the Android N branch below uses
		// this offset.
		int xOffset = (frame.getWidth() - getWidth2()) / 2;
		if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N)
		{
			sectionPopup.setAnchor(frame, xOffset, -navigationBarHeight,
					false);
		}else{
			
			android.util.DisplayMetrics dm_h = DeviceHelper.GetScreenInfo((Activity)frame.getContext());
			// On other API levels the popup is placed by absolute screen coordinates, stacked just
			// above this dialog. On a 1080x1920 display with a 600x300 dialog and a popup 200
			// pixels high, popupX is 1080/2 - 600/2 = 240 and popupY is 1920 - 300 - 200 = 1420.
			int popupX = dm_h.widthPixels/2 - getWidth2()/2;
			
			int popupY = ((Activity) frame.getContext())
			.getWindowManager().getDefaultDisplay().getHeight() - getHeight2()-sectionPopup.getHeight2();
			
			sectionPopup.setLocation(Gravity.NO_GRAVITY, popupX, popupY , false);
		}
		
		return sectionPopup;
	}

	public SectionDialog3(View anchor, SView sview, SViewFrame frame) {
		super(anchor, R.layout.sview_dialog_dress, frame);
		this.sview = sview;
		this.frame = frame;
		// init section state before show dialog
		restoreSavedSections();
		onInit();
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setPosition(int position) {
		this.position = position;

	}

	public int getPosition() {
		return this.position;
	}

	public boolean isReversed() {
		return reversed;
	}

	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	private SeekBar seekBar = null; // Progress bar
	View sectionPlaneView;

	public boolean isSaveInfoListShown() {
		return saveInfoListShown;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	public View getSectionPlaneView() {
		return sectionPlaneView;
	}

	public void setSectionPlaneView(View sectionPlaneView) {
		this.sectionPlaneView = sectionPlaneView;
	}

	// changing the progress bar will generate a new progress value
	// ,and which will trigger onProgressChanged
	private boolean ignoringProgress = false;

	public boolean isIgnoringProgress() {
		return ignoringProgress;
	}

	public void setIgnoringProgress(boolean ignoringProgress) {
		this.ignoringProgress = ignoringProgress;
	}

	/**
	 * Sets perspective 0, clip-plane mode 1 and orbit mode 1. It then replaces the info dialog's
	 * saved items with the rows stored under this model's file name; an empty result leaves the
	 * list cleared.
	 */
	private void restoreSavedSections() {
		sview.setPerspective(0);
		sview.getParameters().setClipPlaneMode(1);
		sview.getParameters().setDefaultOrbitMode(1);
		getInfoDialog().getSavedItems().clear();
		ArrayList<SectionSaveInfoListItem> sectionInfoItems = MeasureLogDao.getInstance().queryByModelName(
				ModelFileUtil.getFileName(sview.getModelFile()));
		if (!sectionInfoItems.isEmpty()) {
			getInfoDialog().setSavedItems(sectionInfoItems);
			if(saveInfoListDialog != null)
			{
				saveInfoListDialog.refreshList();
			}
			
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onInit() {
		scrollView = (HorizontalScrollView) contentView
				.findViewById(R.id.myhorizontalscrollview);
		// On phones the scroll view's width is set from the measured width of the button group;
		// pads skip this.
		groupWidth = UIHelper
				.getGroupWidth((LinearLayout) contentView.findViewById(R.id.sview_sectiondialog_layout));
		if (!UIHelper.isPad(frame.getContext().getResources()
				.getDisplayMetrics())) {
			UIHelper.initHorizontalScrollviewWidth(sview, scrollView,
					groupWidth + 30, 0);
		}
		this.parameters = sview.getParameters();
		
		directionLayout = (LinearLayout) contentView.findViewById(R.id.id_section_direction);
		typePic = (ImageView) contentView.findViewById(R.id.id_typePic);

		typePic.setBackgroundResource(R.drawable.sview_section_yzsection);
		
		bindTouchListener(directionLayout);
		bindTouchListener(contentView.findViewById(R.id.sview_sectiondialog_sectionreversal));
		bindTouchListener(contentView.findViewById(R.id.sview_sectiondialog_showsectionsaveinfolist));
		
		seekBar = (SeekBar) contentView.findViewById(R.id.sview_sectiondialog_seekBar);
		position = 0;
		seekBar.setMax(100);
		seekBar.setProgress(position);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		// when the seekbar and scrollview are ready to trigger the event
		// scrollview will intercept, seekbar can't receive it.
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// the seekbar receive touch event, doesn't let parent view to
				// receive it
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false still lets the SeekBar handle the drag itself.
				return false;
			}
		});
		bindTouchListener(contentView.findViewById(R.id.sview_voicedialog_close));
		onStateChanged();
	}

	@Override
	protected void onTouchUp(View view) {
		if (view.getId() == R.id.id_section_direction) {
			toggleSectionPopup();
		}
		else if (view.getId() == R.id.sview_sectiondialog_sectionreversal) {
			// Toggling reversal reapplies the plane at the current axis and position straight
			// away.
			reversed = !reversed;
			updateSection(direction, position, reversed);
		} 
		else if (view.getId() == R.id.sview_sectiondialog_showsectionsaveinfolist) {
			// The list dialog's real visibility, not the saveInfoListShown flag, decides whether
			// this tap closes or opens it.
			if (saveInfoListDialog != null && saveInfoListDialog.isShowing2()) {
				saveInfoListDialog.dismiss2();
				saveInfoListShown = false;
			} else {
				saveInfoListShown = true;
				getSaveInfoListDialog();
			}
		} else if (view.getId() == R.id.sview_voicedialog_close) {
			this.dismiss2();
		}
		super.onTouchUp(view);
	}

	@Override
	public void dismiss2() {
		// The order matters: the popup is hidden first, then resetSectionState restores view modes
		// and closes the child dialogs, and only after that are the info rows and saved items
		// cleared and the buttons redrawn.
		super.dismiss2();
		resetSectionState();
		// The command bar is shown here only when the frame's config is disabled.
		if(!SViewFrame.getSViewConfig().getEnabled())
		{
			ASViewActivity.instance.getCommandBar().showCommandBar();
		}
		
		getInfoDialog().clearInfos();
		getInfoDialog().getSavedItems().clear();
		onStateChanged();
	}

	@Override
	protected void highlightBackground() {
		super.highlightBackground();
		// Progress set from code arrives with fromUser false, so the listener ignores it, and the
		// plane is applied explicitly below.
		seekBar.setProgress(position);
		parameters.setShowSection(showSection);
		updateSection(direction, position, reversed);
		restoreSavedSections();
		onStateChanged();
	}

	@Override
	protected void onStateChanged() {
		// init ui states
		contentView.findViewById(R.id.sview_sectiondialog_sectionreversal).setPressed(reversed);
		sectionPlaneView = contentView.findViewById(R.id.sview_sectiondialog_showsectionplane);
		sectionPlaneView.setPressed(showSection);
		contentView.findViewById(R.id.sview_sectiondialog_showsectionsaveinfolist).setPressed(saveInfoListShown);
		if (!UIHelper.isPad(frame.getContext().getResources()
				.getDisplayMetrics())) {
			UIHelper.initHorizontalScrollviewWidth(sview, scrollView, groupWidth + 30, 0);
		}
	}

	// reset section mode.
	public void resetSectionState() {
		int id = R.id.popmenu;
		View subMenu = SApplication.getInstance().getTopActivity().findViewById(id);
		// If the top activity's popmenu is visible, the cut stays shown; otherwise the clip plane
		// is cleared and the section display is turned off.
		if (subMenu.getVisibility() == View.VISIBLE) {
			showSection = true;
			getSectionPlaneView().setPressed(true);
			sview.getParameters().setShowSection(true);
			
		} else {
			sview.clearClipPlane();
			showSection = false;
			getSectionPlaneView().setPressed(false);
			sview.getParameters().setShowSection(false);
		}
		
		// Restores perspective 6 and modes 0, undoing what restoreSavedSections set.
		sview.setPerspective(6);
		sview.getParameters().setClipPlaneMode(0);
		sview.getParameters().setDefaultOrbitMode(0);
		recordMacro();
		if (infoDialog != null) {
			if (infoDialog.isShowing2()) {
				infoDialog.dismiss2();
			}
		}
		if (saveInfoListDialog != null) {
			if (saveInfoListDialog.isShowing2()) {
				saveInfoListDialog.dismiss2();
				saveInfoListShown = false;
			}
		}
		sview.refresh();
	}

	// record sectionmode macro.
	private void recordMacro() {
		MacrosManager macrosManager = sview.getMacrosManager();
		// Records only when a macro manager exists and is recording.
		if (macrosManager != null && macrosManager.isRecord()) {
			macrosManager.record(MacroFactory2.createDefaultMacro(sview));
		}
	}

	public void updateSection(int type, int position, boolean reversed) {
		setClipPlane(type, position, reversed);
	}

	public void setClipPlane(int type, int position, boolean reversed) {
		sview.setClipPlane(type, position, false, false,reversed);
		sview.refresh();
	}
	
	private void showSectionInfo(int type) {
		SectionInfoDialog dialog = getInfoDialog();
		Map<String, Double> map = sview.getSectionInfo();
		List<SectionInfo> data = new ArrayList<SectionInfo>();
		for (Map.Entry<String, Double> entry : map.entrySet()) {
			// 执行相交计算后需要返回输出
			double sectionTemp = entry.getValue();

			// Values under 2 are scaled by 100 before rounding to two places half-up. So 0.01234
			// becomes 1.234 and shows as 1.23, while 5.678 is not scaled and shows as 5.68.
			if (sectionTemp < 2) {
				sectionTemp = sectionTemp * 100;
			}
			String area = String.valueOf(
					new BigDecimal(sectionTemp).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
			// The third field is the int the caller passes as type, and the seek bar listener
			// passes the current position.
			data.add(new SectionInfo(entry.getKey(), area, String.valueOf(type)));
		}
		if (data != null && data.size() > 0) {
			dialog.clearInfos();
			for (SectionInfo item : data) {
				dialog.addInfoValues(item.getKey(), item.getValue(), String.valueOf(type));
			}
			// The first display sets the title, closes the saved list and clears that button's
			// pressed state; later calls only refresh the rows.
			if (!dialog.isShowing2()) {
				dialog.setTitle2(sview.getContext().getResources().getString(R.string.section_scan_info));
				dialog.show2();
				// close saveinfo list dialog on upper right corner.
				if (saveInfoListDialog != null && saveInfoListDialog.isShowing2()) {
					saveInfoListDialog.dismiss2();
					saveInfoListShown = false;
					onStateChanged();
				}
				
			} else {
				dialog.refreshList();
			}
		}
	}

	SectionInfoDialog infoDialog;
	SectionInfoDialog2 saveInfoListDialog;

	// 获取遍历扫描返回的结果
	private SectionInfoDialog getInfoDialog() {
		// Created once, then re-anchored at the top left, below the activity's top offset, on
		// every call.
		if (infoDialog == null) {
			infoDialog = new SectionInfoDialog(sview, sview, getFrame());
		}
		infoDialog.setAnchorLocation(null, Gravity.TOP | Gravity.LEFT, 0,
				ASViewActivity.instance.getTopOffset(), true);
		return infoDialog;
	}

	/**
	 * Shows the saved section list dialog below the section info dialog, or
	 * refreshes it when it is already showing.
	 * 
	 * @return list dialog.
	 */
	public SectionInfoDialog2 getSaveInfoListDialog() {
		if (saveInfoListDialog == null) {
			saveInfoListDialog = new SectionInfoDialog2(sview, sview, getFrame());
		}
		saveInfoListDialog.setItems(getInfoDialog().getSavedItems());
		if (!saveInfoListDialog.isShowing2()) {
			// size the dialog to its measured content
			saveInfoListDialog.measureContent();
			saveInfoListDialog.setSize(saveInfoListDialog.getWidth2(), saveInfoListDialog.getHeight2());
			// get display height, only when section info dialog is showing.
			int displayHeight = 0;
			if (infoDialog != null && infoDialog.isShowing2()) {
				displayHeight = infoDialog.getHeight2();
			}
			// The list sits below the info dialog while that dialog is showing: an info height of
			// 400 and a top offset of 120 put it at y 520. Otherwise it starts at the top offset.
			saveInfoListDialog.setAnchorLocation(null, Gravity.TOP | Gravity.LEFT, 0,
					displayHeight + ASViewActivity.instance.getTopOffset(), true);
			saveInfoListDialog.show2();

		} else {
			saveInfoListDialog.refreshList();
		}
		return saveInfoListDialog;
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
			if (fromUser) {
				// When ignoringProgress is set, exactly one user change is swallowed and the flag
				// clears itself, so that change moves neither the plane nor the info.
				if (ignoringProgress) {
					ignoringProgress = false;
					return;
				}
				position = progress;
				updateSection(direction, position, reversed);
				// Reads the section info after the plane has moved, so it matches the new cut.
				showSectionInfo(position);
			}
		}

		public void onStartTrackingTouch(SeekBar seekbar) {
			// not used
		}

		public void onStopTrackingTouch(SeekBar seekbar) {
			// not used
		}
	};

	/**
	 * Forces perspective 6, then has SMacrosRecorder restore the recorded macro state on the view.
	 */
	private void restoreMacroState() {
		sview.setPerspective(6);
		SMacrosRecorder.restoreMacro(sview);
	}

	HorizontalScrollView scrollView;

	/**
	 * Axis chooser shown above the dialog. It writes the outer direction and typePic directly, so
	 * it works only as an inner instance of SectionDialog3.
	 */
	public class SectionPopup extends PopupBase {

		View xButton;
		View yButton;
		View zButton;

		public SectionPopup(View anchor, SView sview, SViewFrame frame) {
			super(anchor, R.layout.sview_ctsection_pop, frame);
			onInit();
		}

		@Override
		protected void onInit() {
			xButton = contentView.findViewById(R.id.id_section_popx);
			yButton = contentView.findViewById(R.id.id_section_popy);
			zButton = contentView.findViewById(R.id.id_section_popz);

			bindTouchListener(xButton);
			bindTouchListener(yButton);
			bindTouchListener(zButton);
		}

		@Override
		protected void onStateChanged() {
			// Presses the button whose code matches the outer direction: 3 for x, 2 for y and 1
			// for z.
			contentView.findViewById(R.id.id_section_popx).setPressed(direction == 3);
			contentView.findViewById(R.id.id_section_popy).setPressed(direction == 2);
			contentView.findViewById(R.id.id_section_popz).setPressed(direction == 1);
		}

		@Override
		protected void onTouchUp(View view) {
			if (view.getId() == R.id.id_section_popx) {
				typePic.setBackgroundResource(R.drawable.sview_section_xysection);
				direction = 3;
			} else if (view.getId() == R.id.id_section_popy) {
				typePic.setBackgroundResource(R.drawable.sview_section_yzsection);
				direction = 2;
			} else if (view.getId() == R.id.id_section_popz) {
				typePic.setBackgroundResource(R.drawable.sview_section_zxsection);
				direction = 1;
			}
			// Each tap reapplies the plane on the new axis with the current position and reversal,
			// restores macro state, redraws the buttons and closes the popup.
			updateSection(direction, position, reversed);
			restoreMacroState();
			onStateChanged();
			dismiss2();
		}

	}

}
