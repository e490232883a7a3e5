/*
 * Drives SView's clip planes: up to three per-axis planes plus section display, capping display
 * and a global reversal flag. Per-axis enable and reversal flags live here, with Z enabled by
 * default and each slice position between 0 and 100, starting at 50. Every change first applies
 * the planes through updateMultiClipPlane and then records the same values through
 * updateClipPlane. The inner SectionPopup holds the per-axis toggles and seek bars and writes into
 * this dialog's fields; showPopup creates it once and places it above the dialog. Dismissing
 * either keeps or clears the section, records a default macro and refreshes the view.
 */
package ht.sview.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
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
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.macro.MacroFactory2;
import ht.sview.macro.MacroRecorder;

public class SectionDialog2 extends PopupBase {
	private SView sview;
	private SViewParameters sviewParameters;
	public SectionPopup sectionPopup;
	boolean reversalXEnabled;
	boolean reversalYEnabled;
	boolean reversalZEnabled;
	boolean sectionXEnabled;
	boolean sectionYEnabled;
	boolean sectionZEnabled = true;
	View sectionPlaneView;
	View cappingPlaneView;
	private boolean reversalEnabled = false;
	public boolean showSection = false;
	public boolean showCappingPlane = false;
	private int groupWidth;
	HorizontalScrollView scrollView;
	public ImageView typePicView;
	LinearLayout directionLayout;
	float sliceX = 50f;
	float sliceY = 50f;
	float sliceZ = 50f;
	private SeekBar seekBar;
	private SeekBar seekBarX;
	private SeekBar seekBarY;
	private SeekBar seekBarZ;
	/**
	 * Shared by the main seek bar and the popup's three bars. Inside onProgressChanged the
	 * parameter hides the field, so SectionDialog2.this.seekBar means the main bar. The main bar
	 * and the Z bar mirror each other; their programmatic setProgress calls arrive with fromUser
	 * false, so they do not loop back.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {


		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			if (fromUser) {
				if (seekBar.getId() == R.id.seekBarX) {
					sliceX = progress;
				} else if (seekBar.getId() == R.id.seekBarY) {
					sliceY = progress;
				} else if (seekBar.getId() == R.id.seekBarZ) {
					sliceZ = progress;
					// seekBar and seekBarZ stay null until their views are built, which is why
					// each is checked before it is synced.
					if (SectionDialog2.this.seekBar != null) {
						SectionDialog2.this.seekBar.setProgress((int) sliceZ);
					}

				} else if (seekBar.getId() == R.id.seekBar) {
					sliceZ = progress;
					if (SectionDialog2.this.seekBarZ != null) {
						SectionDialog2.this.seekBarZ.setProgress((int) sliceZ);
					}
				}
				updateMultiClipPlane();
				updateClipPlane();
			}
		}
	};

	/******************************************
	 * 类 {@link SectionPopup}
	 */
	public class SectionPopup extends PopupBase {

		/**
		 * onInit here fills the outer dialog's seekBarX, seekBarY and seekBarZ fields, so they
		 * stay null until the popup is first created.
		 */
		public SectionPopup(View parentView, SView sview, SViewFrame frame) {
			super(parentView, R.layout.sview_section_pop, frame);

			onInit();
		}

		private View popupZ;
		private View popupX;
		private View popupY;
		private View reversalZView;
		private View reversalXView;
		private View reversalYView;

		@Override
		protected void onInit() {
			popupZ = contentView.findViewById(R.id.id_section_popz);
			popupX = contentView.findViewById(R.id.id_section_popx);
			popupY = contentView.findViewById(R.id.id_section_popy);

			reversalZView = contentView.findViewById(R.id.reversalZ);
			reversalXView = contentView.findViewById(R.id.reversalX);
			reversalYView = contentView.findViewById(R.id.reversalY);

			bindTouchListener(popupZ);
			bindTouchListener(popupX);
			bindTouchListener(popupY);

			bindTouchListener(reversalZView);
			bindTouchListener(reversalXView);
			bindTouchListener(reversalYView);


			seekBarZ = (SeekBar) contentView.findViewById(R.id.seekBarZ);
			seekBarX = (SeekBar) contentView.findViewById(R.id.seekBarX);
			seekBarY = (SeekBar) contentView.findViewById(R.id.seekBarY);

			seekBarZ.setMax(100);
			seekBarZ.setProgress((int) sliceZ);

			seekBarZ.setOnSeekBarChangeListener(SectionDialog2.this.seekBarListener);

			// Asks the parents not to intercept the drag, so a scrolling container does not take
			// the gesture; returning false still lets the seek bar handle the touch.
			seekBarZ.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});


			seekBarX.setMax(100);
			seekBarX.setProgress((int) sliceX);

			seekBarX.setOnSeekBarChangeListener(SectionDialog2.this.seekBarListener);

			seekBarX.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});


			seekBarY.setMax(100);
			seekBarY.setProgress((int) sliceX);

			seekBarY.setOnSeekBarChangeListener(SectionDialog2.this.seekBarListener);

			seekBarY.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
		}

		/**
		 * The pressed state of each toggle view mirrors the outer dialog's flags, so it must be
		 * re-run after any flag change.
		 */
		@Override
		public void onStateChanged() {
			contentView.findViewById(R.id.id_section_popz).setPressed(sectionZEnabled);
			contentView.findViewById(R.id.id_section_popx).setPressed(sectionXEnabled);
			contentView.findViewById(R.id.id_section_popy).setPressed(sectionYEnabled);

			contentView.findViewById(R.id.reversalZ).setPressed(reversalZEnabled);
			contentView.findViewById(R.id.reversalX).setPressed(reversalXEnabled);
			contentView.findViewById(R.id.reversalY).setPressed(reversalYEnabled);

		}

		/**
		 * A tap flips only the flag of the touched view; the planes are then reapplied and
		 * recorded before the pressed states are refreshed.
		 */
		@Override
		protected void onTouchUp(View view) {
			if (view.getId() == R.id.id_section_popx) {
				sectionXEnabled = sectionXEnabled ? false : true;
			} else if (view.getId() == R.id.id_section_popy) {
				sectionYEnabled = sectionYEnabled ? false : true;
			} else if (view.getId() == R.id.id_section_popz) {
				sectionZEnabled = sectionZEnabled ? false : true;
			} else if (view.getId() == R.id.reversalZ) {
				reversalZEnabled = reversalZEnabled ? false : true;
			} else if (view.getId() == R.id.reversalX) {
				reversalXEnabled = reversalXEnabled ? false : true;
			} else if (view.getId() == R.id.reversalY) {
				reversalYEnabled = reversalYEnabled ? false : true;
			}

			updateMultiClipPlane();
			updateClipPlane();
			onStateChanged();
		}
	}

	@Override
	protected void onTouchUp(View view) {
		// A tap on the direction area or the main seek bar opens or closes the per-axis popup.
		if (view.getId() == R.id.id_section_direction || view.getId() == R.id.seekBar) {
			togglePopup();
		} else if (view.getId() == R.id.sview_sectiondialog_sectionreversal) {
			// 部件反选
			SharedPreferences mData = frame.getContext().getSharedPreferences("SView", Context.MODE_PRIVATE);
			frame.getSView().getParameters();
			// Reversal is toggled only when the reported OpenGL ES version is 2. Otherwise the
			// message shown depends on the version saved in the "SView" preferences, which
			// defaults to 2 when no value is stored.
			int currentVersion = SViewParameters.getOpenGLESVersion();
			int resultVersion = mData.getInt("OpenGLESVersion", 2);
			if (currentVersion != 2) {
				if (resultVersion == 2) {
					UIHelper.showLongMessage(frame.getContext().getString(R.string.glesversion_error_msg));
				} else {
					UIHelper.showLongMessage(frame.getContext().getString(R.string.glesversion_msg));
				}
			} else {
				reversalEnabled = reversalEnabled ? false : true;
				updateMultiClipPlane();
				updateClipPlane();
			}
		} else if (view.getId() == R.id.sview_sectiondialog_showsectionplane) {
			// 剖切面显示
			showSection = showSection ? false : true;
			// Showing the section plane has no OpenGL ES version check, unlike reversal and
			// capping.
			sviewParameters.setShowSection(showSection);
			updateMultiClipPlane();
			updateClipPlane();
		} else if (view.getId() == R.id.sview_sectiondialog_showcappingplane) {
			// 端盖显示
			SharedPreferences mData = frame.getContext().getSharedPreferences("SView", Context.MODE_PRIVATE);
			frame.getSView().getParameters();
			int currentVersion = SViewParameters.getOpenGLESVersion();
			int resultVersion = mData.getInt("OpenGLESVersion", 2);
			if (currentVersion != 2) {
				if (resultVersion == 2) {
					UIHelper.showLongMessage(frame.getContext().getString(R.string.glesversion_error_msg));
				} else {
					UIHelper.showLongMessage(frame.getContext().getString(R.string.glesversion_msg));
				}
			} else {
				showCappingPlane = showCappingPlane ? false : true;
				sviewParameters.setIsShowCappingPlane(showCappingPlane);
				updateMultiClipPlane();
				updateClipPlane();
			}
		} else if (view.getId() == R.id.sview_voicedialog_close) {
			dismiss2();
		}
		super.onTouchUp(view);
	}
	public void togglePopup() {
		// Returns before touching the popup window when the hosting Activity is finishing.
		if (((Activity) getFrame().getSView().getContext()).isFinishing()) {
			return;
		}
		sectionPopup = showPopup();
		if (sectionPopup.isShowing2()) {
			sectionPopup.dismiss2();
		} else {
			sectionPopup.show2();
		}
	}

	/**
	 * Creates the popup once and reuses it. Its content is measured first, so getHeight2 returns a
	 * real height before placement. On API 24 it is anchored to the frame, shifted up by both
	 * heights. Elsewhere it is centred horizontally and placed at display height minus both
	 * heights; for example 1920 − 300 − 400 gives a top of 1220.
	 */
	private SectionPopup showPopup() {
		SectionPopup sectionPopup = this.sectionPopup;
		if (sectionPopup == null) {
			sectionPopup = new SectionPopup(getFrame().getSView(), getFrame().getSView(), frame);
			this.sectionPopup = sectionPopup;
		}
		sectionPopup.measureContent();
		int totalHeight = (getHeight2() + sectionPopup.getHeight2());
		int left = ((frame.getWidth() - getWidth2()) / 2);

		if (Build.VERSION.SDK_INT == 24) { //  Android 7.0 高度兼容
			this.sectionPopup.setAnchor(frame, left, -(totalHeight), false);
		} else {
			DisplayMetrics dm = DeviceHelper.GetScreenInfo((Activity) frame.getContext());
			left = dm.widthPixels / 2 - getWidth2() / 2;
			int top = ((Activity) frame.getContext()).getWindowManager().getDefaultDisplay().getHeight() - getHeight2() - sectionPopup.getHeight2();
			this.sectionPopup.setLocation(Gravity.NO_GRAVITY, left, top, false);
		}
		return sectionPopup;
	}
	public SectionDialog2(View parentView, SView sview, SViewFrame frame) {
		super(parentView, R.layout.sview_dialog_section, frame);
		this.sview = sview;
		this.frame = frame;
		onInit();
	}

	public boolean isReversalEnabled() {
		return reversalEnabled;
	}

	public void setReversalEnabled(boolean reversal) {
		this.reversalEnabled = reversal;
	}

	public View getSectionPlaneView() {

		return sectionPlaneView;
	}

	public void setSectionPlaneView(View view) {
		this.sectionPlaneView = view;
	}

	/**
	 * On non-pad screens the scroll view is set to the button group's width plus 30, both here and
	 * again in onStateChanged.
	 */
	@Override
	protected void onInit() {
		scrollView = (HorizontalScrollView) contentView.findViewById(R.id.myhorizontalscrollview);
		LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.sview_sectiondialog_layout);
		groupWidth = UIHelper.getGroupWidth(layout);
		if (!UIHelper.isPad(frame.getContext().getResources().getDisplayMetrics())) {
			UIHelper.initHorizontalScrollviewWidth(sview, scrollView, groupWidth + 30, 0);
		}

		sviewParameters = sview.getParameters();
		directionLayout = (LinearLayout) contentView.findViewById(R.id.id_section_direction);
		typePicView = (ImageView) contentView.findViewById(R.id.id_typePic);
		bindTouchListener(directionLayout);

		seekBar = (SeekBar) contentView.findViewById(R.id.seekBar);
		seekBar.setMax(100);
		seekBar.setProgress((int)sliceX);

		seekBar.setOnSeekBarChangeListener(seekBarListener);

		seekBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		bindTouchListener(contentView.findViewById(R.id.sview_sectiondialog_sectionreversal));
		bindTouchListener(contentView.findViewById(R.id.sview_sectiondialog_showsectionplane));
		bindTouchListener(contentView.findViewById(R.id.sview_sectiondialog_showcappingplane));
		bindTouchListener(contentView.findViewById(R.id.sview_voicedialog_close));
		onStateChanged();
	}


	@Override
	protected void highlightBackground() {
		super.highlightBackground();
		// The main bar edits sliceZ, so it is re-synced to it before the stored flags are pushed
		// back into the view parameters and the planes are reapplied.
		seekBar.setProgress((int) sliceZ);
		sviewParameters.setShowSection(showSection);
		sviewParameters.setIsShowCappingPlane(showCappingPlane);
		sview.clearExplosive();
		updateMultiClipPlane();
		updateClipPlane();
		onStateChanged();
	}

	@Override
	public void onStateChanged() {
		contentView.findViewById(R.id.sview_sectiondialog_sectionreversal).setPressed(reversalEnabled);
		sectionPlaneView = contentView.findViewById(R.id.sview_sectiondialog_showsectionplane);
		sectionPlaneView.setPressed(showSection);
		cappingPlaneView = contentView.findViewById(R.id.sview_sectiondialog_showcappingplane);
		cappingPlaneView.setPressed(showCappingPlane);
		if (!UIHelper.isPad(frame.getContext().getResources().getDisplayMetrics())) {
			UIHelper.initHorizontalScrollviewWidth(sview, scrollView, groupWidth + 30, 0);
		}
	}

	/**
	 * Order matters: the section state is reset and recorded before the popup closes and the
	 * dialog itself is dismissed.
	 */
	@Override
	public void dismiss2() {
		resetSectionState();
		if (sectionPopup != null && sectionPopup.isShowing2()) {
			sectionPopup.dismiss2();
		}
		if (!SViewFrame.getSViewConfig().getEnabled()){
			ASViewActivity.instance.getCommandBar().showCommandBar();
		}
		super.dismiss2();
	}

	/**
	 * The section stays on, and its button is shown pressed, only while the popmenu view is
	 * visible and the user's model type is "CT"; in every other case all clip planes are cleared.
	 */
	public void resetSectionState() {
		Activity topActivity = SApplication.getInstance().getTopActivity();
		View popView = topActivity.findViewById(R.id.popmenu);
		if (popView.getVisibility() == View.VISIBLE && SApplication.getInstance().getUserInfo().modelType.equals("CT")) {
			showSection = true;
			getSectionPlaneView().setPressed(true);
			sview.getParameters().setShowSection(true);
		} else {
			sview.clearClipPlane();
		}
		recordMacro();
		sview.refresh();

	}

	private void recordMacro() {
		MacrosManager macrosManager = sview.getMacrosManager();
		if (macrosManager != null && macrosManager.isRecord()) {
			macrosManager.record(MacroFactory2.createDefaultMacro(sview));
		}

	}

	/**
	 * Turns the flags into per-axis directions: a disabled axis gets direction 0 and slice 0, an
	 * enabled axis gets 1, or −1 when reversed. For example, X enabled and reversed at 30, Y
	 * disabled and Z enabled at 50 give (−1, 0, 1, 30, 0, 50).
	 */
	public void updateMultiClipPlane() {
		int zDir = -1;
		float sliceX = this.sliceX;
		float sliceY = this.sliceY;
		float sliceZ = this.sliceZ;
		int xDir;
		if (!sectionXEnabled) {
			xDir = 0;
			sliceX = 0;
		} else {
			xDir = reversalXEnabled ? -1 : 1;
		}
		int yDir;
		if (!sectionYEnabled) {
			yDir = 0;
			sliceY = 0;
		} else {
			yDir = reversalYEnabled ? -1 : 1;
		}
		if (!sectionZEnabled) {
			zDir = 0;
			sliceZ = 0;
		} else {
			zDir = reversalZEnabled ? -1 : 1;

		}
		setClipPlane(xDir, yDir, zDir, sliceX, sliceY, sliceZ);

	}

	public void setClipPlane(int xDir, int yDir, int zDir, float x, float y,
							 float z) {
		sview.setMultiClipPlane(xDir, yDir, zDir, x, y, z, showSection, showCappingPlane, this.reversalEnabled);
	}

	/**
	 * Derives the same directions and slices as updateMultiClipPlane but records them as a
	 * view-position macro instead of applying them to the view.
	 */
	public void updateClipPlane() {
		int zDir = -1;
		float sliceX = this.sliceX;
		float sliceY = this.sliceY;
		float sliceZ = this.sliceZ;
		int xDir;
		if (!sectionXEnabled) {
			xDir = 0;
			sliceX = 0;
		} else {
			xDir = reversalXEnabled ? -1 : 1;
		}
		int yDir;
		if (!sectionYEnabled) {
			yDir = 0;
			sliceY = 0;
		} else {
			yDir = reversalYEnabled ? -1 : 1;
		}
		if (!sectionZEnabled) {
			zDir = 0;
			sliceZ = 0;
		} else {
			zDir = reversalZEnabled ? -1 : 1;
		}
		MacroRecorder.recordViewPosition(sview, xDir, yDir,
				zDir, sliceX, sliceY, sliceZ, showSection,
				showCappingPlane, reversalEnabled);
	}

	private void restoreDefaultPerspective() {
		sview.setPerspective(6);
		SMacrosRecorder.restoreMacro(sview);
	}
}
