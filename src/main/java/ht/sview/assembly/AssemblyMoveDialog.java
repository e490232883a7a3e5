/*
 * Popup dialog that drives the native model dragger. The user picks translate, rotate or scale in
 * the nested ModePopup and picks an axis (face, X, Y or Z) on this dialog, and each choice is
 * pushed through DraggerController to ViewNatives. The dialog keeps its own copy of the choice in
 * axis, dragMode and axisIndex, and onStateChanged redraws the pressed buttons from axis after
 * every touch. ModePopup is an inner class, so it rewrites the outer dialog's label, icon and
 * X/Y/Z captions and switches which of the plane, rotation-center and scale-all buttons is
 * visible. dismiss2 puts the dragger in its common mode and resets the labels to translation.
 */
package ht.sview.assembly;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.svbase.natives.ViewNatives;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.ResUtil;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.assembly.DraggerController.DragMode;
import ht.sview.assembly.DraggerController.TransAxis;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources.DrawableResources;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;
import ht.sview.frame.SviewResources.StringResources;

public class AssemblyMoveDialog extends PopupBase{

	/**
	 * Axis the dialog treats as active. onStateChanged reads only this field to decide which
	 * buttons look pressed. It starts at FACE, matching the axisFace that onInit sends.
	 */
	public DraggerController.TransAxis axis = DraggerController.TransAxis.TRANSAXIS_FACE;

	/**
	 * Int code of the last drag mode recorded locally, using DraggerController's constants; 0 is
	 * modeTranslate.
	 */
	public int dragMode = 0;

	/**
	 * Int code of the current axis in DraggerController's numbering; 3 is axisFace, so it starts
	 * in step with axis.
	 */
	public int axisIndex = 3;

	SView sview;
	SViewFrame hostFrame;

	/**
	 * Forwards mode and axis choices to the native view. It is created in the constructor before
	 * onInit, which uses it.
	 */
	public DraggerController dragger;

	ImageView typePic;
	TextView typeText;

	LinearLayout typeLayout;
	private LinearLayout planePop;
	private LinearLayout rotationCenterPop;
	private LinearLayout scaleAllPop;

	ImageView xPopImg;
	TextView xPopText;
	ImageView yPopImg;
	TextView yPopText;
	ImageView zPopImg;
	TextView zPopText;

	/**
	 * Multi-select flag as it was when highlightBackground ran, kept so restoreBackground can turn
	 * it back on.
	 */
	boolean savedMulSelect = false;

	public SView getSView(){
		return this.sview;
	}

	public void setSView(SView view){
		this.sview = view;
	}

	/**
	 * Nested mode chooser, created lazily by showModePopup and reused after that.
	 */
	public ModePopup modePopup;

	/**
	 * Registers itself with the frame, then builds the dragger. onInit must run after the dragger
	 * exists because it ends by sending translate mode and the face axis.
	 */
	public AssemblyMoveDialog(View belowAnchor, SView view, SViewFrame frame) {
		super(belowAnchor, LayoutResources.sview_dialog_assemblymove, frame);
		this.sview = view;
		this.hostFrame = frame;
		this.setSView(sview);
		frame.setAssemblyMoveDialog(this);
		if(null == dragger) {
			dragger = new DraggerController(sview);
		}
		onInit();
	}

	@Override
	public void onInit(){

		// Looks up the mode button, the label, the X/Y/Z captions and the three mode-specific
		// buttons from contentView. Touch handling is bound on every clickable view, and onTouchUp
		// dispatches on these same ids.
		typeLayout = (LinearLayout) contentView.findViewById(IdResources.id_movetype);
		bindTouchListener(typeLayout);
		typePic = (ImageView) contentView.findViewById(IdResources.id_typePic);
		typePic.setBackgroundResource(DrawableResources.sview_assembly_assembly_move_translation);
		typeText = (TextView) contentView.findViewById(IdResources.id_typeText);
		xPopText = (TextView) contentView.findViewById(IdResources.id_x_pop_text);
		yPopText = (TextView) contentView.findViewById(IdResources.id_y_pop_text);
		zPopText = (TextView) contentView.findViewById(IdResources.id_z_pop_text);
		xPopImg = (ImageView) contentView.findViewById(IdResources.id_x_pop_img);
		yPopImg = (ImageView) contentView.findViewById(IdResources.id_y_pop_img);
		zPopImg = (ImageView) contentView.findViewById(IdResources.id_z_pop_img);

		planePop = (LinearLayout) contentView.findViewById(IdResources.id_plane_pop);
		rotationCenterPop = (LinearLayout) contentView.findViewById(IdResources.id_rotationcenter_pop);
		scaleAllPop = (LinearLayout) contentView.findViewById(IdResources.id_scaleall_pop);

		bindTouchListener(contentView.findViewById(IdResources.id_plane_pop));
		bindTouchListener(contentView.findViewById(IdResources.id_rotationcenter_pop));
		bindTouchListener(contentView.findViewById(IdResources.id_scaleall_pop));

		bindTouchListener(contentView.findViewById(IdResources.id_x_pop));
		bindTouchListener(contentView.findViewById(IdResources.id_y_pop));
		bindTouchListener(contentView.findViewById(IdResources.id_z_pop));
		bindTouchListener(contentView.findViewById(IdResources.sview_assembly_exit));

		// Pressed states are refreshed from axis first; then the starting translate/face pair is
		// sent to the native dragger.
		onStateChanged();
		setDragState(dragger.modeTranslate, dragger.axisFace);
	}

	/**
	 * Sends both values to the dragger but records only dragMode locally, leaving axis and
	 * axisIndex unchanged. It does nothing while dragger is null.
	 */
	public void setDragState(final int dragMode,final int transAxis){
		if(null != dragger){
			dragger.setDragMode(dragMode);
			dragger.setTransAxis(transAxis);
			this.dragMode = dragMode;
		}
	}

	@Override
	public void highlightBackground() {
		super.highlightBackground();
		// The multi-select flag is saved before the selection is cleared and multi-select is
		// switched off, so restoreBackground can undo only what was changed here.
		savedMulSelect = sview.getParameters().isMulSelect();
		sview.getSelector().clear();
		if(savedMulSelect)
			sview.getParameters().setMulSelect(false);

		// Resets to translate along the face axis and brings the mode popup (if one was created)
		// and the axis field into line. A popup created later starts in TRANSLATE_MODE anyway.
		dragger.setDragMode(dragger.modeTranslate);
		dragger.setTransAxis(dragger.axisFace);
		if(modePopup != null){
			modePopup.mode = DragMode.TRANSLATE_MODE;
		}

		axis = TransAxis.TRANSAXIS_FACE;
	}

	@Override
	protected void restoreBackground() {
		super.restoreBackground();
		// Multi-select is re-enabled only if it was on before; otherwise nothing changes.
		if(savedMulSelect)
			sview.getParameters().setMulSelect(true);
	}

	@Override
	protected void onTouchUp(View v) {
		// Each branch updates axis, axisIndex and the native dragger for the touched button.
		// Whatever was touched, onStateChanged runs at the end to redraw the pressed states.
		if (v.getId() == IdResources.id_movetype) {
			toggleModePopup();
		}
		else if (v.getId() == IdResources.id_plane_pop) {
			// Works as a toggle: if axis is not FACE it selects FACE, otherwise it drops to
			// COMMON. Example: axis FACE, tap gives COMMON with axisIndex 4; tap again gives FACE
			// with axisIndex 3. The COMMON case calls ViewNatives directly, so setWalkThrough(3)
			// is not run on that path.
			if (axis != TransAxis.TRANSAXIS_FACE) {
				axis = TransAxis.TRANSAXIS_FACE;
				dragger.setTransAxis(dragger.axisFace);
				axisIndex = dragger.axisFace;
			} else {
				axis = TransAxis.TRANSAXIS_COMMON;
				ViewNatives.setDraggerTransAxis(sview.getNativeViewID(), dragger.axisCommon);
				axisIndex = dragger.axisCommon;
			}
			dragger.setDragMode(dragger.modeTranslate);
			dragMode = dragger.modeTranslate;
		} else if (v.getId() == IdResources.id_rotationcenter_pop) {

			// Same face/common toggle as the plane button; afterwards rotate mode is sent to the
			// dragger.
			if (axis != TransAxis.TRANSAXIS_FACE) {
				axis = TransAxis.TRANSAXIS_FACE;
				dragger.setTransAxis(dragger.axisFace);
				axisIndex = dragger.axisFace;
			} else {
				axis = TransAxis.TRANSAXIS_COMMON;
				ViewNatives.setDraggerTransAxis(sview.getNativeViewID(), dragger.axisCommon);
				axisIndex = dragger.axisCommon;
			}
			dragger.setDragMode(dragger.modeRotate);
		} else if (v.getId() == IdResources.id_scaleall_pop) {
			// Same face/common toggle; afterwards scale mode is sent to the dragger.
			if (axis != TransAxis.TRANSAXIS_FACE) {
				axis = TransAxis.TRANSAXIS_FACE;
				dragger.setTransAxis(dragger.axisFace);
				axisIndex = dragger.axisFace;
			} else {
				axis = TransAxis.TRANSAXIS_COMMON;
				ViewNatives.setDraggerTransAxis(sview.getNativeViewID(), dragger.axisCommon);
				axisIndex = dragger.axisCommon;
			}
			dragger.setDragMode(dragger.modeScale);

		} else if (v.getId() == IdResources.id_x_pop) {
			// Tapping X selects the X axis. Tapping it again while X is active sets axis and
			// axisIndex to common without any native call.
			if (axis != TransAxis.TRANSAXIS_X) {
				axis = TransAxis.TRANSAXIS_X;
				dragger.setTransAxis(dragger.axisX);
				axisIndex = dragger.axisX;
			} else {
				axis = TransAxis.TRANSAXIS_COMMON;
				axisIndex = dragger.axisCommon;
			}

		} else if (v.getId() == IdResources.id_y_pop) {
			// The Y button here and the Z button below follow the same toggle pattern as X.
			if (axis != TransAxis.TRANSAXIS_Y) {
				axis = TransAxis.TRANSAXIS_Y;
				dragger.setTransAxis(dragger.axisY);
				axisIndex = dragger.axisY;
			} else {
				axis = TransAxis.TRANSAXIS_COMMON;
				axisIndex = dragger.axisCommon;
			}

		} else if (v.getId() == IdResources.id_z_pop) {

			if (axis != TransAxis.TRANSAXIS_Z) {
				axis = TransAxis.TRANSAXIS_Z;
				dragger.setTransAxis(dragger.axisZ);
				axisIndex = dragger.axisZ;
			} else {
				axis = TransAxis.TRANSAXIS_COMMON;
				axisIndex = dragger.axisCommon;
			}
		} else if (v.getId() == IdResources.sview_assembly_exit) {
			// The exit button closes the dialog through the reset path in dismiss2.
			dismiss2();
		}
			onStateChanged();
	}

	@Override
	public void dismiss2() {
		// Walk-through goes to 1 and the mode popup is marked COMMON. showModePopup is used here
		// so the popup exists even if it was never opened; as a side effect it is also re-measured
		// and repositioned.
		sview.setWalkThrough(1);
		showModePopup().mode = DragMode.COMMON_MODE;

		dragger.setDragMode(dragger.modeCommon);
		// Label, icon, visible mode button and X/Y/Z captions return to the translation layout,
		// the same set ModePopup applies for translation, so the dialog reopens matching the
		// dragMode reset below.
		typeText.setText(ResUtil.getStringId(this.getSView().getContext(), "assembly_move_translation"));
		typePic.setBackgroundResource(DrawableResources.sview_assembly_assembly_move_translation);

		planePop.setVisibility(View.VISIBLE);
		rotationCenterPop.setVisibility(View.GONE);
		scaleAllPop.setVisibility(View.GONE);
		xPopText.setText(StringResources.assembly_move_x);
		yPopText.setText(StringResources.assembly_move_y);
		zPopText.setText(StringResources.assembly_move_z);
		xPopImg.setImageResource(DrawableResources.sview_assembly_assembly_move_translation_x);
		yPopImg.setImageResource(DrawableResources.sview_assembly_assembly_move_translation_y);
		zPopImg.setImageResource(DrawableResources.sview_assembly_assembly_move_translation_z);

		// The local fields return to translate/face, while the dragger itself was left in
		// modeCommon above.
		dragMode = dragger.modeTranslate;
		axisIndex = dragger.axisFace;
		super.dismiss2();
	}

	@Override
	protected void onStateChanged() {
		// With a specific axis, the three mode buttons are pressed only for FACE (only one of them
		// is visible at a time), and X/Y/Z are pressed only for their own axis. COMMON unpresses
		// everything.
		if (axis != TransAxis.TRANSAXIS_COMMON) {
			contentView.findViewById(IdResources.id_plane_pop).setPressed(axis == TransAxis.TRANSAXIS_FACE);
			contentView.findViewById(IdResources.id_rotationcenter_pop).setPressed(axis == TransAxis.TRANSAXIS_FACE);
			contentView.findViewById(IdResources.id_scaleall_pop).setPressed(axis == TransAxis.TRANSAXIS_FACE);
			contentView.findViewById(IdResources.id_x_pop).setPressed(axis == TransAxis.TRANSAXIS_X);
			contentView.findViewById(IdResources.id_y_pop).setPressed(axis == TransAxis.TRANSAXIS_Y);
			contentView.findViewById(IdResources.id_z_pop).setPressed(axis == TransAxis.TRANSAXIS_Z);
		} else {
			contentView.findViewById(IdResources.id_plane_pop).setPressed(false);
			contentView.findViewById(IdResources.id_rotationcenter_pop).setPressed(false);
			contentView.findViewById(IdResources.id_scaleall_pop).setPressed(false);
			contentView.findViewById(IdResources.id_x_pop).setPressed(false);
			contentView.findViewById(IdResources.id_y_pop).setPressed(false);
			contentView.findViewById(IdResources.id_z_pop).setPressed(false);
		}
		super.onStateChanged();
	}
	public void toggleModePopup() {
		// The SView context is cast to Activity, so it must be one. Nothing happens once the
		// activity is finishing. showModePopup creates and repositions the popup before the
		// show/hide toggle.
		if (!((Activity)getSView().getContext()).isFinishing()) {
			modePopup = showModePopup();
			if (modePopup.isShowing2())
				modePopup.dismiss2();
			else
				modePopup.show2();
		}
	}
	public ModePopup showModePopup() {
		// The popup is created once, with the SView as anchor. Its size and location are
		// recomputed on every call because the dialog's own size is part of the placement.
		if (modePopup == null) {
			modePopup = new ModePopup(sview, sview, hostFrame);
		}
		modePopup.setOutsideTouchable(true);
		modePopup.measureContent();
		if(hostFrame.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			UIHelper.getNavigationBarHeight(hostFrame.getContext());
		}

		// Horizontal offset that centers the dialog's width inside the host frame. Example: frame
		// 1080 and dialog 600 give 240. It is used only on the anchor path.
		int popHozCenterX = (hostFrame.getWidth() - getWidth2()) / 2;
		// On SDK levels other than 24 the popup is placed at absolute screen coordinates; on 24 it
		// is anchored to the host frame instead.
		if(Build.VERSION.SDK_INT != 24){
			// A horizontal x offset: half the screen width minus half the dialog width.
			int popScreenCenterX =  DeviceHelper.GetScreenInfo((Activity)hostFrame.getContext()).widthPixels / 2 - getWidth2() / 2;
			// The top edge leaves room for the dialog and the popup stacked at the bottom of the
			// display. Example: display 1920, dialog 200 and popup 150 give 1570.
			int popTop = ((Activity)hostFrame.getContext()).getWindowManager().getDefaultDisplay().getHeight() - getHeight2() - modePopup.getHeight2();
			modePopup.setLocation(Gravity.NO_GRAVITY,popScreenCenterX,popTop, false);
		}else{
			// The same stacked height is passed to the anchor as a negative vertical offset.
			// Example: 200 + 150 gives -350.
			int offYBottom = getHeight2()+modePopup.getHeight2();
			modePopup.setAnchor(hostFrame,popHozCenterX,-offYBottom, false);

		}
		return modePopup;
	}
	/**
	 * Inner popup for choosing translate, rotate or scale. Because it is non-static, it writes
	 * straight into the outer dialog's views, its dragger and its dragMode field.
	 */
	public class ModePopup extends PopupBase {

		View translationBtn, rotationBtn, scalingBtn;

		/**
		 * Current choice. It drives the pressed state of the three buttons and is also set from
		 * outside by highlightBackground and dismiss2.
		 */
		DragMode mode = DragMode.TRANSLATE_MODE;

		public ModePopup(View belowAnchor, SView view, SViewFrame frame) {
			super(belowAnchor, LayoutResources.sview_assembly_move_pop, frame);
			onInit();
		}

		@Override
		protected void onInit() {
			translationBtn = contentView.findViewById(IdResources.sview_assembly_translation);
			rotationBtn = contentView.findViewById(IdResources.sview_assembly_rotation);
			scalingBtn = contentView.findViewById(IdResources.sview_assembly_scaling);

			bindTouchListener(translationBtn);
			bindTouchListener(rotationBtn);
			bindTouchListener(scalingBtn);
		}

		@Override
		protected void onStateChanged() {
				translationBtn.setPressed(mode == DragMode.TRANSLATE_MODE);
				rotationBtn.setPressed(mode == DragMode.ROTATE_MODE);
				scalingBtn.setPressed(mode == DragMode.SCALE_MODE);
		}
		@Override
		protected void onTouchUp(View v) {
			// Each button switches the outer dialog to that mode's label, icon, captions and
			// visible mode-specific button, then sets mode and the dragger. The axis field is not
			// touched, so the chosen axis carries over. Finally the pressed states are refreshed
			// and the popup closes itself.
			if (v.getId() == IdResources.sview_assembly_translation) {
				typeText.setText(ResUtil.getStringId(AssemblyMoveDialog.this.getSView().getContext(), "assembly_move_translation"));
				typePic.setBackgroundResource(DrawableResources.sview_assembly_assembly_move_translation);
				planePop.setVisibility(View.VISIBLE);
				rotationCenterPop.setVisibility(View.GONE);
				scaleAllPop.setVisibility(View.GONE);
				xPopText.setText(StringResources.assembly_move_x);
				yPopText.setText(StringResources.assembly_move_y);
				zPopText.setText(StringResources.assembly_move_z);
				xPopImg.setImageResource(DrawableResources.sview_assembly_assembly_move_translation_x);
				yPopImg.setImageResource(DrawableResources.sview_assembly_assembly_move_translation_y);
				zPopImg.setImageResource(DrawableResources.sview_assembly_assembly_move_translation_z);
				mode = DragMode.TRANSLATE_MODE;

				dragger.setDragMode(dragger.modeTranslate);
				dragMode = dragger.modeTranslate;


			} else if (v.getId() == IdResources.sview_assembly_rotation) {
				typeText.setText(ResUtil.getStringId(AssemblyMoveDialog.this.getSView().getContext(), "assembly_move_rotation"));
				typePic.setBackgroundResource(DrawableResources.sview_assembly_assembly_move_rotation);
				planePop.setVisibility(View.GONE);
				rotationCenterPop.setVisibility(View.VISIBLE);
				scaleAllPop.setVisibility(View.GONE);
				xPopText.setText(StringResources.assembly_move_around_x);
				yPopText.setText(StringResources.assembly_move_around_y);
				zPopText.setText(StringResources.assembly_move_around_z);
				xPopImg.setImageResource(DrawableResources.sview_assembly_assembly_move_rotation_x);
				yPopImg.setImageResource(DrawableResources.sview_assembly_assembly_move_rotation_y);
				zPopImg.setImageResource(DrawableResources.sview_assembly_assembly_move_rotation_z);
				mode = DragMode.ROTATE_MODE;

				dragger.setDragMode(dragger.modeRotate);
				dragMode = dragger.modeRotate;


			} else if (v.getId() == IdResources.sview_assembly_scaling) {
				// Scaling also clears the SView's saveModelView flag; the other two modes leave
				// that flag as it is.
				sview.saveModelView = false;
				typeText.setText(ResUtil.getStringId(AssemblyMoveDialog.this.getSView().getContext(), "assembly_move_scaling"));
				typePic.setBackgroundResource(DrawableResources.sview_assembly_assembly_move_scaling);
				planePop.setVisibility(View.GONE);
				rotationCenterPop.setVisibility(View.GONE);
				scaleAllPop.setVisibility(View.VISIBLE);
				xPopText.setText(StringResources.assembly_move_x);
				yPopText.setText(StringResources.assembly_move_y);
				zPopText.setText(StringResources.assembly_move_z);
				xPopImg.setImageResource(DrawableResources.sview_assembly_assembly_move_scaling_x);
				yPopImg.setImageResource(DrawableResources.sview_assembly_assembly_move_scaling_y);
				zPopImg.setImageResource(DrawableResources.sview_assembly_assembly_move_scaling_z);
				mode = DragMode.SCALE_MODE;
				dragger.setDragMode(dragger.modeScale);
				dragMode = dragger.modeScale;

			}
			onStateChanged();
			this.dismiss2();
		}
	}
}
