/*
 * Controls a clipping section of the 3D view. A panel offers a seek bar for the offset, buttons to
 * flip the cut, show the section plane and show the capping plane, and a button that opens a small
 * popup to choose the cut axis. All choices live in the fields sectionAxis, sectionOffset,
 * reversed, showSectionPlane and showCappingPlane, and each change passes through setClipPlane,
 * which hands the current state to the SView and refreshes it. highlightBackground pushes that
 * state again, and dismiss2 clears the clip plane and turns both plane flags off. The constructor
 * binds the layout before onInit, which reads contentView.
 */
package ht.sview.dialog;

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

import ht.svbase.util.DeviceHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;

public class SectionDialog extends PopupBase {

	// =========================================================================
	// Section Pop
	// =========================================================================

	public class SectionPopup extends PopupBase
	{ 
		/**
		 * Axis buttons of the popup. onStateChanged marks the one that matches sectionAxis as
		 * pressed, and touching one writes the outer dialog's sectionAxis.
		 */
		View axisXButton = null;
		View axisYButton = null;
		View axisZButton = null;

		public SectionPopup(View parent, SView sview, SViewFrame frame)
		{
			super(parent, SviewResources.LayoutResources.sview_section_pop, frame);
			
			onInit();
		}

		@Override
		protected void onInit()
		{
			axisXButton = contentView.findViewById(SviewResources.IdResources.id_section_popx);
			axisYButton = contentView.findViewById(SviewResources.IdResources.id_section_popy);
			axisZButton = contentView.findViewById(SviewResources.IdResources.id_section_popz);
			
			bindTouchListener(axisXButton);
			bindTouchListener(axisYButton);
			bindTouchListener(axisZButton);
		}

		@Override
		protected void onStateChanged()
		{
			// Axis value 3 belongs to the X button, 1 to Y and 2 to Z, the same mapping that
			// onTouchUp writes.
			contentView.findViewById(SviewResources.IdResources.id_section_popx).setPressed(sectionAxis == 3);
			contentView.findViewById(SviewResources.IdResources.id_section_popy).setPressed(sectionAxis == 1);
			contentView.findViewById(SviewResources.IdResources.id_section_popz).setPressed(sectionAxis == 2);
		}

		@Override
		protected void onTouchUp(View hitView)
		{
			// Each axis choice sets the type image, stores the axis, re-cuts at the current offset
			// and direction, and then calls applyPerspective. Afterwards the popup syncs its
			// buttons and closes itself.
			if (hitView.getId() == SviewResources.IdResources.id_section_popx)
			{
				typeImage.setBackgroundResource(SviewResources.DrawableResources.sview_section_xysection);
				sectionAxis = 3;
				setClipPlane(sectionAxis, sectionOffset, reversed);
				applyPerspective();
			}
			else if (hitView.getId() == SviewResources.IdResources.id_section_popy)
			{
				typeImage.setBackgroundResource(SviewResources.DrawableResources.sview_section_yzsection);
				sectionAxis = 1;
				setClipPlane(sectionAxis, sectionOffset, reversed);
				applyPerspective();
			}
			else if (hitView.getId() == SviewResources.IdResources.id_section_popz)
			{
				typeImage.setBackgroundResource(SviewResources.DrawableResources.sview_section_zxsection);
				sectionAxis = 2;
				setClipPlane(sectionAxis, sectionOffset, reversed);
				applyPerspective();
			}
			onStateChanged();
			dismiss2();
		}

	}

	// =========================================================================
	// Attributes
	// =========================================================================

	public SectionPopup sectionPopup;
	LinearLayout directionLayout;
	ImageView typeImage;
	View sectionPlaneButton;
	View cappingPlaneButton;

	private SView sview;
	/**
	 * Axis value passed to SView.setClipPlane. It starts at 3, the value the popup's X button
	 * selects.
	 */
	private int sectionAxis = 3;
	private SViewParameters parameters;
	private int scrollWidth;
	HorizontalScrollView scrollView;
	/**
	 * Seek bar progress, from 0 to 100, passed straight to SView as the clip offset.
	 */
	private int sectionOffset = 0;
	final int baseOffset = 0;
	final Boolean initialFlag = false;
	private boolean reversed = false;
	public boolean showSectionPlane = false;
	public boolean showCappingPlane = false;
	private SeekBar seekBar = null;
	/**
	 * When set, the next onProgressChanged call is swallowed and the flag is cleared, so one
	 * progress change does not move the cut.
	 */
	private boolean suppressSeek = false;

	// =========================================================================
	// PopupBase Overrides
	// =========================================================================

	public void togglePopup()
	{
		// Does nothing while the activity is finishing. Otherwise it positions the popup and flips
		// it between shown and hidden.
		if (!((Activity)getFrame().getSView().getContext()).isFinishing())
		{
			sectionPopup = preparePopup();

			if (sectionPopup.isShowing2())
			{
				sectionPopup.dismiss2();
			}
			else
			{
				sectionPopup.show2();
			}
		}
	}

	private SectionPopup preparePopup()
	{
		// The popup is created on first use and then reused, but it is measured and positioned
		// again on every call.
		if (sectionPopup == null)
		{
			sectionPopup = new SectionPopup(getFrame().getSView(), getFrame().getSView(), frame);
		}

		sectionPopup.setOutsideTouchable(true);
		sectionPopup.measureContent();

		// The navigation bar height counts only in portrait. In landscape the anchor offset stays
		// 0.
		int navHeight = 0;

		if(frame.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			navHeight = UIHelper.getNavigationBarHeight(frame.getContext());
		}

		// Centers using this dialog's width, not the popup's. A frame 1080 wide and a dialog 800
		// wide give x = 140.
		int x = (frame.getWidth() - getWidth2()) / 2;

		// Outside API level N, the popup is placed at absolute screen coordinates: centered on the
		// screen width and raised from the display bottom by both heights, for example 1920 - 300
		// - 200 = 1420. On N it is anchored to the frame and raised by the navigation bar height.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N)
		{
			x = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels/2 - getWidth2()/2;
			int y = ((Activity)frame.getContext()).getWindowManager().getDefaultDisplay().getHeight() -getHeight2() - sectionPopup.getHeight2();


			sectionPopup.setLocation(Gravity.NO_GRAVITY,x,y,false);
		}
		else
		{
			sectionPopup.setAnchor(frame, x, -navHeight, false);
		}
		return sectionPopup;
	}

	public SectionDialog(View parent, SView sview, SViewFrame frame)
	{
		super(parent, SviewResources.LayoutResources.sview_dialog_section, frame);

		bindContentLayout(SviewResources.IdResources.sview_dialog_section);

		this.sview = sview;
		this.frame = frame;

		onInit();
	}

	@Override
	protected void onInit()
	{
		scrollView = (HorizontalScrollView) contentView.findViewById(SviewResources.IdResources.myhorizontalscrollview);
		scrollWidth = UIHelper.getGroupWidth((LinearLayout) contentView.findViewById(SviewResources.IdResources.sview_sectiondialog_layout));
		// When UIHelper.isPad is false, the scroll view is sized to the button row's width plus 30
		// px. onStateChanged repeats this.
		if(!UIHelper.isPad(frame.getContext().getResources().getDisplayMetrics())){
			UIHelper.initHorizontalScrollviewWidth(sview, scrollView, scrollWidth + 30, 0);
		}
		parameters = sview.getParameters();

		directionLayout = (LinearLayout) contentView.findViewById(SviewResources.IdResources.id_section_direction);
		typeImage = (ImageView) contentView.findViewById(SviewResources.IdResources.id_typePic);
		typeImage.setBackgroundResource(SviewResources.DrawableResources.sview_section_zxsection);

		bindTouchListener(directionLayout);
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_sectiondialog_sectionreversal));
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_sectiondialog_showsectionplane));
		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_sectiondialog_showcappingplane));

		seekBar = (SeekBar) contentView.findViewById(SviewResources.IdResources.seekBar);
		// The offset starts at baseOffset, and the seek bar holds it in the range 0 to 100.
		sectionOffset = baseOffset;
		seekBar.setMax(100);
		seekBar.setProgress(sectionOffset);
		seekBar.setOnSeekBarChangeListener(seekListener);
		// Asks the parent scroll view not to intercept, so horizontal drags on the seek bar move
		// the thumb instead of scrolling the row. Returning false leaves the event to the SeekBar
		// itself.
		seekBar.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		bindTouchListener(contentView.findViewById(SviewResources.IdResources.sview_voicedialog_close));

		// Syncs the pressed look of the toggle buttons. This also stores sectionPlaneButton and
		// cappingPlaneButton, which resetSection reads.
		onStateChanged();
	}

	@Override
	protected void onTouchUp(View hitView)
	{
		if (hitView.getId() == SviewResources.IdResources.id_section_direction)
		{
			togglePopup();
		}
		else if (hitView.getId() == SviewResources.IdResources.sview_sectiondialog_sectionreversal)
		{
			// Flipping the direction re-cuts at once. The two plane toggles below write their flag
			// to SViewParameters without calling setClipPlane; the next setClipPlane also passes
			// the flags to the view.
			reversed = reversed == true ? false : true;
			setClipPlane(sectionAxis, sectionOffset, reversed);
		}
		else if (hitView.getId() == SviewResources.IdResources.sview_sectiondialog_showsectionplane)
		{
			showSectionPlane = showSectionPlane == true ? false : true;
			parameters.setShowSection(showSectionPlane);
		}
		else if (hitView.getId() == SviewResources.IdResources.sview_sectiondialog_showcappingplane)
		{
			showCappingPlane = showCappingPlane == true ? false : true;
			parameters.setIsShowCappingPlane(showCappingPlane);
		}
		else if(hitView.getId() == SviewResources.IdResources.sview_voicedialog_close)
		{
			dismiss2();
		}
		// The base class handles the touch last, after this class has acted on the touched view.
		super.onTouchUp(hitView);
	}

	@Override
	public void dismiss2()
	{
		// The cut is cleared before the base dismiss. The command bar is shown again only when the
		// frame config reports it is not enabled.
		resetSection();
		if(!SViewFrame.getSViewConfig().getEnabled()) {
			frame.getCommandBar().showCommandBar();
		}
		super.dismiss2();
	}

	@Override
	protected void highlightBackground()
	{
		// Pushes all stored state again when highlighted: the seek bar position, both plane flags
		// and the clip plane itself.
		super.highlightBackground();

		seekBar.setProgress(sectionOffset);
		parameters.setShowSection(showSectionPlane);
		parameters.setIsShowCappingPlane(showCappingPlane);
		setClipPlane(sectionAxis, sectionOffset, reversed);
	}

	@Override
	protected void onStateChanged()
	{
		contentView.findViewById(SviewResources.IdResources.sview_sectiondialog_sectionreversal).setPressed(reversed);
		sectionPlaneButton = contentView.findViewById(SviewResources.IdResources.sview_sectiondialog_showsectionplane);
		sectionPlaneButton.setPressed(showSectionPlane);
		cappingPlaneButton = contentView.findViewById(SviewResources.IdResources.sview_sectiondialog_showcappingplane);
		cappingPlaneButton.setPressed(showCappingPlane);
		if(!UIHelper.isPad(frame.getContext().getResources().getDisplayMetrics())){
			UIHelper.initHorizontalScrollviewWidth(sview, scrollView, scrollWidth + 30, 0);
		}
	}

	// =========================================================================
	// Event Handlers
	// =========================================================================

	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
	{

		// All three callbacks read the progress and re-cut, so the clip plane follows the thumb
		// during a drag as well as at touch start and end.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			sectionOffset = seekBar.getProgress();
			setClipPlane(sectionAxis, sectionOffset, reversed);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			sectionOffset = seekBar.getProgress();
			setClipPlane(sectionAxis, sectionOffset, reversed);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// One-shot skip: a caller sets suppressSeek before a progress change it does not want
			// applied to the view.
			if (suppressSeek)
			{
				suppressSeek = false;
				return;
			}

			sectionOffset = progress;
			setClipPlane(sectionAxis, sectionOffset, reversed);
		}
	};

	// =========================================================================
	// Methods
	// =========================================================================
	public int getSectionAxis()
	{
		return sectionAxis;
	}

	public void setSectionAxis(int sectionAxis)
	{
		this.sectionAxis = sectionAxis;
	}

	public void setSectionOffset(int sectionOffset)
	{
		this.sectionOffset = sectionOffset;
	}

	public int getSectionOffset()
	{
		return sectionOffset;
	}

	public boolean isReversed()
	{
		return reversed;
	}

	public void setReversed(boolean reversed)
	{
		this.reversed = reversed;
	}

	public SeekBar getSeekBar()
	{
		return seekBar;
	}

	public View getSectionPlaneButton()
	{
		return sectionPlaneButton;
	}

	public void setSectionPlaneButton(View sectionPlaneButton)
	{
		this.sectionPlaneButton = sectionPlaneButton;
	}

	public boolean isSuppressSeek()
	{
		return suppressSeek;
	}

	public void setSuppressSeek(boolean suppressSeek)
	{
		this.suppressSeek = suppressSeek;
	}

	public void resetSection()
	{
		// Clears the cut and both flags, unpresses the two plane buttons, turns off section
		// display in the parameters, then refreshes. It relies on onStateChanged having set the
		// button fields. sectionAxis, sectionOffset and reversed are kept.
		sview.clearClipPlane();
		showSectionPlane = false;
		showCappingPlane = false;
		getSectionPlaneButton().setPressed(false);
		sview.getParameters().setShowSection(false);
		cappingPlaneButton.setPressed(false);
		sview.refresh();
	}
	
	/**
	 * The arguments give axis, offset and direction, while the two plane flags always come from
	 * the fields.
	 */
	public void setClipPlane(int axis, int offset, boolean reversed)
	{
		applyClipPlane(axis, offset, reversed);
	}

	public void applyClipPlane(int axis, int offset, boolean reversed)
	{
		sview.setClipPlane(axis, offset, showSectionPlane,showCappingPlane, reversed);
		sview.refresh();
	}
	
	private void applyPerspective()
	{
		sview.setPerspective(6);
	}
}
