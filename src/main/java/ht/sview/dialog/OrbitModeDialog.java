/*
 * Popup that lets the user pick one of three camera orbit modes for an SView. Each button writes a
 * mode number into the view's parameters. onStateChanged presses the button whose number matches
 * the mode the parameters report. The parameters object is fetched once in the constructor and
 * kept, so every later change goes to that same object.
 */
package ht.sview.dialog;

import android.view.View;

import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;

public class OrbitModeDialog extends PopupBase {
	SViewParameters parameters;
	SView view;

	public OrbitModeDialog(View anchor, SView view, SViewFrame frame) {

		super(anchor, LayoutResources.sview_dialog_orbitmode, frame);
		// The content layout is bound before onInit looks up the buttons inside contentView.
		bindContentLayout(IdResources.sview_dialog_orbitmode);
		parameters = view.getParameters();
		this.view =view;
		this.frame = frame;
		onInit();
	}

	@Override
	protected void onInit() {
		bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_constraintmode));
		bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_oribitmode));
		bindTouchListener(contentView.findViewById(IdResources.sview_persdialog_freemode));
	}

	/**
	 * 摄像机模式改变事件
	 */
	@Override
	protected void onTouchUp(View v) {

		// Constraint maps to 1, orbit to 2 and free to 0. onStateChanged uses the same numbers, so
		// the two must change together.
		if (v.getId() == IdResources.sview_persdialog_constraintmode) {
			parameters.setDefaultOrbitMode(1);
		} else if (v.getId() == IdResources.sview_persdialog_oribitmode) {
			parameters.setDefaultOrbitMode(2);
		} else if (v.getId() == IdResources.sview_persdialog_freemode) {
			parameters.setDefaultOrbitMode(0);
		}
		// The base handler runs for every touch, after the mode is stored.
		super.onTouchUp(v);
	}

	@Override
	protected void restoreBackground() {
		super.restoreBackground();
	}

	@Override
	protected void highlightBackground() {
		super.highlightBackground();
	}

	/**
	 * 当前状态改变
	 */
	@Override
	protected void onStateChanged() {
		// Reads the mode with getOrbitMode, not the default the buttons set, so the pressed state
		// follows whatever the parameters report.
		contentView
				.findViewById(IdResources.sview_persdialog_constraintmode)
				.setPressed(
						parameters.getOrbitMode() == 1 ? true
								: false);
		contentView
				.findViewById(IdResources.sview_persdialog_oribitmode)
				.setPressed(
						parameters.getOrbitMode() == 2 ? true
								: false);
		contentView
				.findViewById(IdResources.sview_persdialog_freemode)
				.setPressed(
						parameters.getOrbitMode() == 0 ? true
								: false);
	}

}
