/*
 * A popup toolbar for drawing gesture notes over a model view. Colour buttons set the stroke
 * colour of the attached GestureController, undo drops the last stroke, save stores the strokes as
 * a new user model view, and close dismisses the popup and detaches the drawing surface. onTouchUp
 * dispatches each touch by view ID. selectedColor records the chosen colour, and onStateChanged
 * shows it as the pressed button. The controller is supplied through setGestureView after
 * construction.
 */
package ht.sview.dialog;

import android.graphics.Color;
import android.view.View;

import ht.svbase.model.SModelView;
import ht.svbase.model.SModelViewType;
import ht.svbase.natives.ViewNatives;
import ht.svbase.util.UIHelper;
import ht.svbase.views.ModelViewManger;
import ht.svbase.views.SView;
import ht.sview.dialog.adapter.ModelViewAdapter;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;
import ht.sview.frame.SviewResources.StringResources;
import ht.sview.gesture.GestureController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GestureNoteDialog extends PopupBase {

	/**
	 * Index 0 to 3 for black, red, green and blue, matching the button order in onStateChanged.
	 * highlightBackground resets it to 0.
	 */
	private int selectedColor = 0;
	
	private GestureController gestureView = null;

	SView mSView;
	
	public GestureNoteDialog(View parent, SView mSView, SViewFrame frame) {
		// onInit runs before mSView is assigned, which works because it only binds touch listeners
		// to content views.
		super(parent, LayoutResources.sview_dialog_gesturenote, frame);
		bindContentLayout(IdResources.sview_dialog_gesturenote);
		onInit();
		
		this.mSView = mSView;
		this.frame = frame;
		
	}

	public GestureController getGestureView() {
		return gestureView;
	}

	public void setGestureView(GestureController gestureView) {
		this.gestureView = gestureView;
	}

	// ···················································
	// 初始化
	// ···················································

	@Override
	protected void onInit() {
		bindTouchListener(contentView.findViewById(IdResources.sview_gnotedialog_black));
		bindTouchListener(contentView.findViewById(IdResources.sview_gnotedialog_red));
		bindTouchListener(contentView.findViewById(IdResources.sview_gnotedialog_green));
		bindTouchListener(contentView.findViewById(IdResources.sview_gnotedialog_blue));
		bindTouchListener(contentView.findViewById(IdResources.sview_gnotedialog_undo));
		bindTouchListener(contentView.findViewById(IdResources.sview_gnotedialog_save));
		bindTouchListener(contentView.findViewById(IdResources.sview_gnotedialog_close));
	}

	// ···················································
	// 事件响应
	// ···················································

	@Override
	protected void onTouchUp(View v) {
		// Colour buttons update selectedColor before applying the colour, so the pressed state
		// follows even while no controller is attached.
		int id = v.getId();
		if (id == IdResources.sview_gnotedialog_black) {
			selectedColor = 0;
			setStrokeColor(Color.BLACK);
		} else if (id == IdResources.sview_gnotedialog_red) {
			selectedColor = 1;
			setStrokeColor(Color.RED);
		} else if (id == IdResources.sview_gnotedialog_green) {
			selectedColor = 2;
			setStrokeColor(Color.GREEN);
		} else if (id == IdResources.sview_gnotedialog_blue) {
			selectedColor = 3;
			setStrokeColor(Color.BLUE);
		} else if (id == IdResources.sview_gnotedialog_undo) {
			// Undo has no null guard, unlike setStrokeColor, so gestureView must be set before
			// the dialog receives touches.
			gestureView.undoLast();
			gestureView.getPlainGestureView().invalidate();
		}  else if (id == IdResources.sview_gnotedialog_save) {
			saveGesture();
		}  else if (id == IdResources.sview_gnotedialog_close) {
			dismiss2();
		}
		
		super.onTouchUp(v);
	}


	private void saveGesture() {
		// Nothing is saved, and no message is shown, while no model is loaded.
		if (mSView.getRootModel()==null) return;
		
		saveModelView("GetsureNote_");
		UIHelper.showMessage("" + mSView.getResources().getString(StringResources.saveviewsuccess));
	}

	private void saveModelView(String editStr) {
		ModelViewManger mgr = mSView.getModelViewManger();
		// An AssemblyDialog is created only to save a preview under the note's title and to
		// refresh its model view list.
		AssemblyDialog assemblyDialog = new AssemblyDialog(mSView,mSView,frame);
		// The title is the prefix followed by a two-digit year, month and day, then the time on a
		// 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		String modelViewTitle = String.format( editStr+"%s", sdf.format(new Date())); 
		assemblyDialog.savePreview(modelViewTitle);
		
		if (assemblyDialog.modelViewAdapter == null) {
			assemblyDialog.modelViewAdapter = new ModelViewAdapter(getContext2(), frame,mSView);
		}
		// Creates a user view tied to the current native model view, attaches the controller's
		// strokes, updates it, adds it to the manager, makes it current, then refreshes the list.
		SModelView note = mgr.create(SModelViewType.UserView.getValue(),
					modelViewTitle);
		note.setId(ViewNatives.getCurrentModelView(mSView.getNativeViewID()));
		note.setGetsureStrokeList(gestureView.getStrokes());
		note.update();	
		mgr.add(note);
		mgr.setCurrentModelView(note);
		assemblyDialog.modelViewAdapter.refresh();
	}
	
	// ···················································
	// 实用方法
	// ···················································

	@Override
	public void dismiss2() {
		// The popup is dismissed before the drawing surface is removed. The command bar reappears
		// only when the SView config reports enabled as false.
		super.dismiss2();
		removeGestureView();
		
		if (!SViewFrame.getSViewConfig().getEnabled()){
			frame.getCommandBar().showCommandBar();
		}
	}
	
	/*
	 * 移除手势页
	 */
	public void removeGestureView(){
		GestureController gestureView = getGestureView();
		
		// This assumes a gesture controller is set. Unlike setStrokeColor, it has no null check.
		gestureView.getContainer()
			.removeView(gestureView.getPlainGestureView());
	}
	
	@Override
	protected void highlightBackground() {
		super.highlightBackground();
		selectedColor = 0;
	}

	/**
	 * 设置手势笔色
	 */
	protected void setStrokeColor(int color) {
		// Without a controller, a colour choice is kept only in selectedColor.
		if (gestureView != null) {
			gestureView.getPlainGestureView().setStrokeColor(color);
			gestureView.getPlainGestureView().invalidate();
		}
	}
	
	@Override
	protected void onStateChanged() {
		// Exactly one of the four colour buttons is shown pressed, matching selectedColor.
		contentView.findViewById(IdResources.sview_gnotedialog_black).
			setPressed(selectedColor == 0);
		contentView.findViewById(IdResources.sview_gnotedialog_red).
			setPressed(selectedColor == 1);
		contentView.findViewById(IdResources.sview_gnotedialog_green).
			setPressed(selectedColor == 2);
		contentView.findViewById(IdResources.sview_gnotedialog_blue).
			setPressed(selectedColor == 3);
	}

}
