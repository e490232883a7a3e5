/*
 * Runs a popup dialog that cuts the model with up to three axis-aligned clip planes, plus a child
 * direction popup that toggles and reverses each axis. Slider and button handlers update shared
 * fields (axis positions, enabled and reversed flags, and the show-section and capping flags).
 * They then call applyMultiClip to push the planes into the SView and applyPlanes to record the
 * view position as a macro. When CT pictures are loaded, Z moves also select the matching CT
 * picture in the quick bar, and the main slider and the popup's Z slider mirror each other.
 * Dismissal either keeps the section shown in CT mode or clears the clip planes.
 */
package ht.sview.ctpanel;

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

import ht.svbase.base.Plane;
import ht.svbase.macro.MacrosManager;
import ht.svbase.macro.SMacrosRecorder;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.sview.ASViewActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.CTPictureBean;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.PopupBase;
import ht.sview.macro.MacroFactory2;
import ht.sview.macro.MacroRecorder;
import ht.sview.section.SectionPlaneManager;

import java.util.List;

//整体剖切对话框
public class SectionDialog extends PopupBase {

	private SView sview;
	private SViewParameters parameters;
	/**
	 * Not read by any plane calculation here; it is only passed on when applyPlaneType records the
	 * view state.
	 */
	public int sectionType = 1;
	private boolean sectionReversed = false;
	public boolean showSection = false;
	public boolean showCapping = false;
	LinearLayout directionLayout;
	HorizontalScrollView scrollView;//横向滚动条
	public ImageView typeImage;
	public SectionPopup sectionPopup;
	/**
	 * Axis switches read by applyMultiClip and applyPlanes. A disabled axis sends offset 0 and
	 * value 0, an enabled reversed axis sends offset -1, and any other enabled axis sends offset
	 * 1; only Z starts enabled.
	 */
	boolean zEnabled = true;
	boolean xEnabled;
	boolean yEnabled;
	boolean zReversed;
	boolean xReversed;
	boolean yReversed;
	private int groupWidth;
	View sectionPlaneButton;
	View cappingPlaneButton;
	private SeekBar seekBarX;
	private SeekBar seekBarY;
	private SeekBar seekBarZ;
	/**
	 * Axis positions in percent, 0 to 100, matching every slider's max of 100; X and Y start at
	 * the midpoint and Z starts at 0.
	 */
	float xPosition = 50f;
	float yPosition = 50f;
	float zPosition = 0f;
	private SeekBar seekBar;
	/**
	 * When a caller sets this, the next user-driven slider change is swallowed once, leaving the
	 * positions and planes untouched for that event.
	 */
	private boolean ignoreNext = false;
	/**
	 * One listener serves all four sliders and tells them apart by view id.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags are applied. The setProgress calls made below to mirror the other
			// slider arrive with fromUser false, so the two Z sliders do not feed back into each
			// other.
			if (fromUser) {
				if (ignoreNext) {
					ignoreNext = false;
				}
				else {
					if (seekBar.getId() == R.id.seekBarX) {
						xPosition = progress;
					}
					else if (seekBar.getId() == R.id.seekBarY) {
						yPosition = progress;
					}
					else if (seekBar.getId() == R.id.seekBarZ) {
						zPosition = progress;
						if (getSeekBar() != null) {
							getSeekBar().setProgress((int) zPosition);
						}
						// The Z percentage is passed unchanged as the picture index, so a position
						// of 40 selects picture 40.
						List<CTPictureBean> pictures = SApplication.getInstance().getPictureListU();
						if (pictures != null && pictures.size() != 0) {
							ASViewActivity.instance.getQuickBar().selectCtPicture((int) zPosition);
						}
					}
					else if (seekBar.getId() == R.id.seekBar) {
						zPosition = progress;
						if (seekBarZ != null) {
							seekBarZ.setProgress((int) zPosition);
						}
						List<CTPictureBean> pictures = SApplication.getInstance().getPictureListU();
						if (pictures != null && pictures.size() != 0) {
							ASViewActivity.instance.getQuickBar().selectCtPicture((int) zPosition);
						}
					}

					// The planes are applied to the view first, then the resulting position is
					// recorded.
					applyMultiClip((int) zPosition);
					applyPlanes();
				}
			}
		}
	};

	/**
	 * Nothing is shown while the hosting activity is finishing; otherwise the same popup instance
	 * is toggled between shown and hidden.
	 */
	public void showPopup() {
		if (!((Activity) getFrame().getSView().getContext()).isFinishing()) {
			sectionPopup = createPopup();// 创建弹出窗口
			if (sectionPopup.isShowing2()) {
				sectionPopup.dismiss2();
			} else {
				sectionPopup.show2();
			}
		}
	}

	/**
	 * Builds the direction popup once and reuses it, but recomputes its position on every call.
	 */
	private SectionPopup createPopup() {
		if (sectionPopup == null) {
			sectionPopup = new SectionPopup(getFrame().getSView(), getFrame().getSView(), frame);
		}
		sectionPopup.setOutsideTouchable(true);// 从外部接收点击输入事件
		sectionPopup.measureContent();// 测量视图

		// 重寫锚点定位实现方法
		int x = (frame.getWidth() - getWidth2()) / 2;
		// The default offsets centre the popup over this dialog's width and place it above the
		// dialog's height.
		int y = -(getHeight2() + sectionPopup.getHeight2());
		// On Android 7.0 the popup is anchored to the frame with those offsets. Other versions use
		// absolute screen coordinates: for a 1080-pixel-wide screen and a 600-pixel dialog, x =
		// 540 - 300 = 240, and y sits the dialog's and popup's heights above the display bottom.
		if (Build.VERSION.SDK_INT != 24) {// 非7.0的安卓版本，按屏幕位置定位。
			DisplayMetrics dm = DeviceHelper.GetScreenInfo((Activity) frame.getContext());
			x = dm.widthPixels / 2 - getWidth2() / 2;
			y = ((Activity) frame.getContext()).getWindowManager().getDefaultDisplay().getHeight() - getHeight2() - sectionPopup.getHeight2();
			sectionPopup.setLocation(Gravity.NO_GRAVITY, x, y, false);
		} else {
			sectionPopup.setAnchor(frame, x, y, false);// 锚定方法
		}
		return sectionPopup;
	}

	public SectionDialog(View anchor, SView sview, SViewFrame frame) {
		super(anchor, R.layout.sview_dialog_section, frame);
		// The sview and frame fields are assigned before onInit, because onInit reads both for the
		// parameters and the scroll view width.
		this.sview = sview;
		this.frame = frame;
		onInit();
	}

	public int getSectionType() {
		return sectionType;
	}

	public void setSectionType(int sectionType) {
		this.sectionType = sectionType;
	}

	/**
	 * Only stores the value; the sliders and planes pick it up on the next apply or
	 * highlightBackground call.
	 */
	public void setZPosition(int zPosition) {
		this.zPosition = zPosition;
	}

	public int getZPosition() {
		return (int) this.zPosition;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	public View getSectionPlaneButton() {
		return sectionPlaneButton;
	}

	public void setSectionPlaneButton(View sectionPlaneButton) {
		this.sectionPlaneButton = sectionPlaneButton;
	}

	public boolean isIgnoreNext() {
		return ignoreNext;
	}

	public void setIgnoreNext(boolean ignoreNext) {
		this.ignoreNext = ignoreNext;
	}

	@Override
	protected void onInit() {
		scrollView = (HorizontalScrollView) contentView.findViewById(R.id.myhorizontalscrollview); // 获取横向滚动条
		LinearLayout group = (LinearLayout) contentView.findViewById(R.id.sview_sectiondialog_layout);
		groupWidth = UIHelper.getGroupWidth(group);// 获取父容器的宽度
		boolean isPad = UIHelper.isPad(frame.getContext().getResources().getDisplayMetrics());
		if (!isPad) {// 手机
			// On phones, the scroll view width is set from the button group width plus 30, so the
			// buttons can scroll horizontally.
			UIHelper.initHorizontalScrollviewWidth(sview, scrollView, groupWidth + 30, 0);
		}

		parameters = sview.getParameters();
		directionLayout = (LinearLayout) contentView.findViewById(R.id.id_section_direction);
		typeImage = (ImageView) contentView.findViewById(R.id.id_typePic);
		typeImage.setBackgroundResource(R.drawable.sview_section_xysection);
		bindTouchListener(directionLayout);
		bindTouchListener(contentView.findViewById(R.id.sview_sectiondialog_sectionreversal));
		bindTouchListener(contentView.findViewById(R.id.sview_sectiondialog_showsectionplane));
		bindTouchListener(contentView.findViewById(R.id.sview_sectiondialog_showcappingplane));
		seekBar = (SeekBar) contentView.findViewById(R.id.seekBar);// 滑动条（CT）
		seekBar.setMax(100);
		// This starting value is replaced by zPosition when highlightBackground runs.
		seekBar.setProgress((int) xPosition);
		seekBar.setOnSeekBarChangeListener(seekListener);
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asks the parent not to intercept touches, so dragging the slider is not taken
				// over by the horizontal scroll view.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// 关闭按钮
		bindTouchListener(contentView.findViewById(R.id.sview_voicedialog_close));
		// Syncs the buttons' pressed states with the initial flags.
		onStateChanged();
	}

	// 单击事件
	@Override
	protected void onTouchUp(View view) {
		if (view.getId() == R.id.id_section_direction) {// 方向属性按钮
			showPopup();// 弹出方向属性菜单
		} else if (view.getId() == R.id.sview_sectiondialog_sectionreversal) {// 剖面反转
			SharedPreferences pref = frame.getContext().getSharedPreferences("SView", Context.MODE_PRIVATE);
			SViewParameters params = frame.getSView().getParameters();
			int curGLESVersion = SViewParameters.getOpenGLESVersion();
			int preGLESVersion = pref.getInt("OpenGLESVersion", 2);
			// Reversal changes only under OpenGL ES 2. Otherwise a message is shown, its text
			// chosen by the stored previous version, which defaults to 2.
			if (curGLESVersion == 2) {
				sectionReversed = !sectionReversed;
				// 设置剖面方向
				applyMultiClip((int) zPosition);
				applyPlanes();
			} else {
				if (preGLESVersion == 2) {
					UIHelper.showLongMessage(frame.getContext().getString(R.string.glesversion_error_msg));
				} else {
					UIHelper.showLongMessage(frame.getContext().getString(R.string.glesversion_msg));
				}
			}
		} else if (view.getId() == R.id.sview_sectiondialog_showsectionplane) {// 显示剖面平面
			// The flag is copied into the view parameters before the planes are reapplied, so the
			// new setting takes effect.
			showSection = !showSection;
			parameters.setShowSection(showSection);
			applyMultiClip((int) zPosition);
			applyPlanes();
		} else if (view.getId() == R.id.sview_sectiondialog_showcappingplane) {// 显示封顶平面

			SharedPreferences pref = frame.getContext().getSharedPreferences("SView", Context.MODE_PRIVATE);
			SViewParameters params = frame.getSView().getParameters();
			int curGLESVersion = SViewParameters.getOpenGLESVersion();
			int preGLESVersion = pref.getInt("OpenGLESVersion", 2);
			// Capping follows the same OpenGL ES 2 gate and messages as reversal.
			if (curGLESVersion == 2) {
				showCapping = !showCapping;
				parameters.setIsShowCappingPlane(showCapping);
				applyMultiClip((int) zPosition);
				applyPlanes();
			} else {
				if (preGLESVersion == 2) {
					UIHelper.showLongMessage(frame.getContext().getString(R.string.glesversion_error_msg));
				} else {
					UIHelper.showLongMessage(frame.getContext().getString(R.string.glesversion_msg));
				}
			}
		} else if (view.getId() == R.id.sview_voicedialog_close) {
			dismiss2();
		}

		// The base handler runs after every branch, including close.
		super.onTouchUp(view);

	}

	@Override
	public void dismiss2() {
		// The clip state is decided and recorded first, then the child popup is closed, and the
		// command bar is reset when the frame's config is disabled.
		refreshClipState();

		// 如果你收起了整体剖切，则弹出的小菜单也随之收起
		if (sectionPopup != null && sectionPopup.isShowing2()) {
			sectionPopup.dismiss2();
		}
		if (SViewFrame.getSViewConfig().getEnabled() == false) {
			ASViewActivity.instance.getCommandBar().reset();
		}
		super.dismiss2();
	}

	/**
	 * Reapplies the dialog's whole state to the view: slider position, show flags, cleared
	 * explosion, CT picture selection, then planes and macro.
	 */
	@Override
	protected void highlightBackground() {
		super.highlightBackground();
		seekBar.setProgress((int) zPosition);

		parameters.setShowSection(showSection);
		parameters.setIsShowCappingPlane(showCapping);
		// 清除爆炸视图
		sview.clearExplosive();

		List<CTPictureBean> pictures = SApplication.getInstance().getPictureListU();
		if (pictures != null && pictures.size() != 0) {
			ASViewActivity.instance.getQuickBar().selectCtPicture((int) zPosition);
		}
		applyMultiClip((int) zPosition);
		applyPlanes();
	}

	@Override
	public void onStateChanged() {
		contentView.findViewById(R.id.sview_sectiondialog_sectionreversal).setPressed(sectionReversed);
		sectionPlaneButton = contentView.findViewById(R.id.sview_sectiondialog_showsectionplane);
		sectionPlaneButton.setPressed(showSection);
		cappingPlaneButton = contentView.findViewById(R.id.sview_sectiondialog_showcappingplane);
		cappingPlaneButton.setPressed(showCapping);
		boolean isPad = UIHelper.isPad(frame.getContext().getResources().getDisplayMetrics());
		if (!isPad) { // 手机
			UIHelper.initHorizontalScrollviewWidth(sview, scrollView, groupWidth + 30, 0);
		}
	}

	/**
	 * Builds a plane manager from element 1 of the picture list, sorts and loads its planes, and
	 * interpolates at progress / 100 (25 gives 0.25). It then snaps to the nearest plane within
	 * the manager's thickness and returns that plane's imgName tag parsed as an int. It returns 0
	 * when there are no pictures, no nearest plane or no tag.
	 */
	public int pickPlaneIndex(float progress) {
		SectionPlaneManager spm = new SectionPlaneManager(sview);
		List pictures = SApplication.getInstance().getPictureListU();
		if (pictures != null && pictures.size() != 0) {
			spm.setPlanes((List) pictures.get(1));
			spm.sortPlanes();
			spm.loadSectionPlanes(3);
			float distance = progress / 100.0f;
			Plane plane = spm.interpolatePlane(distance);
			// 找出最临近的平面
			plane = spm.findNearestPlane(plane, spm.getThickness());
			if (plane != null) {
				String imgName = (String) plane.getTag("imgName");
				if (imgName != null) {
					return Integer.parseInt(imgName);
				}
			}
		}
		return 0;
	}

	// CT菜单可见时保持显示剖面，否则清除剖切平面
	public void refreshClipState() {
		boolean isCTPopMenuVisible = SApplication.getInstance().getTopActivity().findViewById(R.id.popmenu).getVisibility() == View.VISIBLE;
		if (isCTPopMenuVisible && SApplication.getInstance().getUserInfo().modelType.equals("CT")) {
			showSection = true;
			this.getSectionPlaneButton().setPressed(true);
			sview.getParameters().setShowSection(true);
		} else {
			sview.clearClipPlane();
		}
		recordMacro();
		sview.refresh();
	}

	@Override
	public void onDismissed() {
		// 清空剖切平面
		List<CTPictureBean> pictures = SApplication.getInstance().getPictureListU();
		// All offsets and values of 0 switch every axis plane off, and the quick bar goes back to
		// picture 0.
		setMultiClipPlane(0, 0, 0, 0, 0, 0);
		if (pictures != null && pictures.size() != 0) {
			ASViewActivity.instance.getQuickBar().selectCtPicture(0);
		}
	}

	/**
	 * Records only when a macros manager exists and recording is on.
	 */
	private void recordMacro() {
		MacrosManager mm = sview.getMacrosManager();
		if (mm != null && mm.isRecord()) {
			mm.record(MacroFactory2.createDefaultMacro(sview));
		}
	}

	/**
	 * Sets a single plane by axis and percent, reusing the current show-section and capping flags.
	 */
	public void setClipPlane(int percent, int axis, boolean enable) {
		sview.setClipPlane(percent, axis, showSection, showCapping, enable);
		sview.refresh();
	}

	public void applyPlaneType(int updateVal) {
		MacroRecorder.recordViewState(sview, sectionType, updateVal, showSection, showCapping, sectionReversed);
	}

	/**
	 * The argument replaces zPosition for the Z value. For example, with X off, Y on and reversed,
	 * Z on and value 30, the offsets are (0, -1, 1) and the values are (0, 50, 30).
	 */
	public void applyMultiClip(int value) {
		float xval = xPosition;
		float yval = yPosition;
		float zval = value;
		int xroff = 1;
		int yroff = 1;
		int zroff = 1;
		if (!xEnabled) {
			xroff = 0;
			xval = 0f;
		} else if (xReversed) {
			xroff = -1;
		}
		if (!yEnabled) {
			yroff = 0;
			yval = 0f;
		} else if (yReversed) {
			yroff = -1;
		}
		if (!zEnabled) {
			zroff = 0;
			zval = 0f;
		} else if (zReversed) {
			zroff = -1;
		}

		this.setMultiClipPlane(xroff, yroff, zroff, xval, yval, zval);
		sview.refresh();
	}

	public void setMultiClipPlane(int xroff, int yroff, int zroff, float xval, float yval, float zval) {
		// The show, capping and reversal flags are always taken from the current fields.
		sview.setMultiClipPlane(xroff, yroff, zroff, xval, yval, zval, showSection, showCapping, sectionReversed);
		sview.refresh();
	}

	/**
	 * Uses the same axis mapping as applyMultiClip but takes Z from zPosition, and records the
	 * result as a macro instead of applying it; the two mappings must stay in step.
	 */
	public void applyPlanes() {
		float xval = xPosition;
		float yval = yPosition;
		float zval = zPosition;
		int xroff = 1;
		int yroff = 1;
		int zroff = 1;
		if (!xEnabled) {
			xroff = 0;
			xval = 0f;
		} else if (xReversed) {
			xroff = -1;
		}
		if (!yEnabled) {
			yroff = 0;
			yval = 0f;
		} else if (yReversed) {
			yroff = -1;
		}
		if (!zEnabled) {
			zroff = 0;
			zval = 0f;
		} else if (zReversed) {
			zroff = -1;
		}

		MacroRecorder.recordViewPosition(sview, xroff, yroff, zroff, xval, yval, zval, showSection, showCapping, sectionReversed);
	}

	/**
	 * Switches the view's perspective setting, then restores the recorded macro state.
	 */
	private void setupPerspective() {
		sview.setPerspective(6);
		SMacrosRecorder.restoreMacro(sview);
	}

	/***
	 * 选择剖切方向小菜单
	 */
	public class SectionPopup extends PopupBase {
		private View zButton;
		private View xButton;
		private View yButton;
		private View reverseZButton;
		private View reverseXButton;
		private View reverseYButton;

		public SectionPopup(View anchor, SView view, SViewFrame frame) {
			super(anchor, R.layout.sview_section_pop, frame);
			onInit();
		}

		@Override
		protected void onInit() {
			zButton = contentView.findViewById(R.id.id_section_popz);
			xButton = contentView.findViewById(R.id.id_section_popx);
			yButton = contentView.findViewById(R.id.id_section_popy);
			reverseZButton = contentView.findViewById(R.id.reversalZ);
			reverseXButton = contentView.findViewById(R.id.reversalX);
			reverseYButton = contentView.findViewById(R.id.reversalY);
			// 单击事件
			bindTouchListener(zButton);
			bindTouchListener(xButton);
			bindTouchListener(yButton);
			bindTouchListener(reverseZButton);
			bindTouchListener(reverseXButton);
			bindTouchListener(reverseYButton);
			// 滑动条
			seekBarZ = (SeekBar) contentView.findViewById(R.id.seekBarZ);
			seekBarX = (SeekBar) contentView.findViewById(R.id.seekBarX);
			seekBarY = (SeekBar) contentView.findViewById(R.id.seekBarY);

			seekBarZ.setMax(100);
			// Created once by createPopup, so these sliders start from the positions held when the
			// popup was first built.
			seekBarZ.setProgress((int) zPosition);
			seekBarZ.setOnSeekBarChangeListener(seekListener);
			seekBarZ.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			seekBarX.setMax(100);
			seekBarX.setProgress((int) xPosition);
			seekBarX.setOnSeekBarChangeListener(seekListener);
			seekBarX.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			seekBarY.setMax(100);
			seekBarY.setProgress((int) yPosition);
			seekBarY.setOnSeekBarChangeListener(seekListener);
			seekBarY.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

		}

		@Override
		public void onStateChanged() {
			contentView.findViewById(R.id.id_section_popz).setPressed(zEnabled);
			contentView.findViewById(R.id.id_section_popx).setPressed(xEnabled);
			contentView.findViewById(R.id.id_section_popy).setPressed(yEnabled);
			contentView.findViewById(R.id.reversalZ).setPressed(zReversed);
			contentView.findViewById(R.id.reversalX).setPressed(xReversed);
			contentView.findViewById(R.id.reversalY).setPressed(yReversed);
		}

		/**
		 * Each button flips one flag. The planes are then reapplied and recorded, and the pressed
		 * states are refreshed so the buttons match the flags.
		 */
		@Override
		protected void onTouchUp(View view) {
			if (view.getId() == R.id.id_section_popx) {
				xEnabled = !xEnabled;
			} else if (view.getId() == R.id.id_section_popy) {
				yEnabled = !yEnabled;
			} else if (view.getId() == R.id.id_section_popz) {
				zEnabled = !zEnabled;
			} else if (view.getId() == R.id.reversalZ) {
				zReversed = !zReversed;
			} else if (view.getId() == R.id.reversalX) {
				xReversed = !xReversed;
			} else if (view.getId() == R.id.reversalY) {
				yReversed = !yReversed;
			}
			applyMultiClip((int) zPosition);
			applyPlanes();
			onStateChanged();
		}
	}
}
