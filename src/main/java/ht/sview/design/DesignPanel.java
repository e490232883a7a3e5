/*
 * Holds the reset, save and exit buttons of a design popup and drives a ProcessDesignDialog from
 * them. Save serialises the dialog's ProcessManager to XML, keeps it in savedXml and hands it to
 * the SaveListener. Reset clears the placed steps through the dialog's onDismissed. Exit notifies
 * the ExitListener, clears the same way, restores the quick bar and closes this popup.
 * setDesignDialog must be called before any button is pressed.
 */
package ht.sview.design;

import android.view.View;
import android.widget.LinearLayout;

import ht.svbase.util.Log;
import ht.svbase.views.SView;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;

public class DesignPanel extends PopupBase implements View.OnClickListener {

	private ProcessDesignDialog designDialog;
	String savedXml;
	protected LinearLayout resetButton;
	protected LinearLayout saveButton;
	protected LinearLayout exitButton;
	protected SView sView;
	private SaveListener saveListener;
	private ExitListener exitListener;

	public DesignPanel(View anchor, SView sView, SViewFrame frame) {
		super(anchor, SviewResources.LayoutResources.sview_dialog_design, frame);
		this.sView = sView;
		this.frame = frame;
		bindButtons();
	}

	public void setDesignDialog(ProcessDesignDialog designDialog) {
		this.designDialog = designDialog;
	}

	private void bindButtons() {
		resetButton = (LinearLayout) contentView
				.findViewById(SviewResources.IdResources.design_reset);
		saveButton = (LinearLayout) contentView
				.findViewById(SviewResources.IdResources.design_save);
		exitButton = (LinearLayout) contentView
				.findViewById(SviewResources.IdResources.design_exit);
		resetButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == SviewResources.IdResources.design_reset) {
			designDialog.onDismissed();
		} else if (v.getId() == SviewResources.IdResources.design_save) {
			// The same string goes to savedXml and to the listener, so each save overwrites the
			// previous savedXml.
			String xml = savedXml = designDialog.processManager.toXml();
			Log.Err("保存:" + savedXml);
			if (saveListener != null) {
				saveListener.onSave(xml);
			}

		} else if (v.getId() == SviewResources.IdResources.design_exit) {
			exitDesign();
		}
	}

	public void exitDesign() {
		if (exitListener != null) {
			exitListener.onExit();
		}
		designDialog.onDismissed();
		frame.getQuickBar().restoreBar();
		dismiss2();
	}

	/**
	 * Needs the dialog's processCommand, which exists only after the dialog has loaded its steps
	 * once, on show or on dismiss.
	 */
	public void applySteps(String xml) {
		designDialog.processCommand.scene.applySteps(xml);
	}

	public void setSaveListener(SaveListener saveListener) {
		this.saveListener = saveListener;
	}

	public void setExitListener(ExitListener exitListener) {
		this.exitListener = exitListener;
	}

}
