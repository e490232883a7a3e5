/*
 * Drives the command bar inside the frame: the quick-bar button shows and hides the bar, and
 * showPopup places a popup centred above the frame's bottom edge and hides the bar while it is
 * open. Construction wires the touch listeners through initCommandBar, which ends by calling
 * onInit for subclass setup. It also builds numbered .svl file names in the model file's
 * directory, with fileName, baseName and fileIndex as state shared between buildFileName and
 * ensureUniqueName.
 */
package ht.sview.sview2d;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ht.sv2dbase.views.ModelPanel;
import ht.sv2dbase.views.SView2D;
import ht.sview.R;

import java.io.File;
import java.nio.channels.Selector;
import java.util.regex.Pattern;

public class CommandBarLayer extends BaseDialogLayer {
	private PopupLayer popup = null;
	private View quickButton = null;
	private LinearLayout commandBarLayout = null;

	ModelPanel modelPanel = null;
	String modelName = "";

	int index;
	String title;
	AlertDialog nameDialog, overwriteDialog;

	int savedCount, lastSize;

	int fileIndex = 0;
	String fileName = "";
	String baseName = "";
	Selector selector;

	public CommandBarLayer(SView2DFrame frame) {
		this.frame = frame;
		initCommandBar();
	}

	protected void onInit() {

	}

	public View findViewByTag(String tag) {

		View view = container.findViewWithTag(tag);
		if (view != null) {
			return view;
		} else
			return null;
	}

	public View findViewById(int id) {

		View view = container.findViewById(id);
		if (view != null) {
			return view;
		} else
			return null;
	}

	public LinearLayout getCommandBar() {
		return (LinearLayout) container.findViewById(R.id.sview2d_frame_commandbar);
	}

	public void initCommandBar() {
		setContainer((ViewGroup) frame.findViewById(R.id.sview2d_frame_commandbar));
		container.findViewById(R.id.sview2d_commandbar_button1).setOnTouchListener(this);
		container.findViewById(R.id.sview2d_commandbar_button2).setOnTouchListener(this);
		quickButton = frame.findViewById(R.id.sview2d_quickbar_showcommand);
		quickButton.setOnTouchListener((this));
		setup();
	}

	public void setup() {
		onInit();
	}

	/**
	 * Acts only on the quick-bar button; the two command-bar buttons and other views fall through.
	 * The bar opens only when no popup is showing, and the event is always reported as consumed.
	 */
	@Override
	public boolean onPressed(View view) {
		SView2D view2D = getFrame().getSView2D();
		if (view2D.getRootView() != null) {
			if (view.getId() != R.id.sview2d_commandbar_button1 && view.getId() != R.id.sview2d_commandbar_button2) {
				if (view.getId() == R.id.sview2d_quickbar_showcommand) {
					if (container.getVisibility() == View.GONE) {
						if (getShownPopup() == null) {
							showCommandBar();
						}
					} else {
						hideCommandBar();
					}
				}
			}
		}

		return true;
	}

	/**
	 * An open popup is measured and positioned again against the current frame width before
	 * subclass setup reruns.
	 */
	@Override
	public void reset() {
		if (getShownPopup() != null) {
			showPopup(popup);
		}
		onInit();
	}

	/**
	 * Here clearing means dismissing the open popup; the bar's own views stay.
	 */
	@Override
	public void clearViews() {
		if (getShownPopup() != null) {
			popup.dismiss();
		}
	}

	public void onHide() {

	}

	public void showCommandBar() {
		quickButton.setPressed(true);
		container.setVisibility(View.VISIBLE);
	}

	public void hideCommandBar() {
		quickButton.setPressed(false);
		container.setVisibility(View.GONE);
	}

	public PopupLayer getShownPopup() {
		if (popup != null) {
			if (popup.isShowing()) {
				return popup;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Centres the popup horizontally on the frame and lifts it by its own height: for a 1080-pixel
	 * frame and a 400-pixel popup, offsetX is 340. Storing it lets getShownPopup, reset and
	 * clearViews reach it.
	 */
	public void showPopup(PopupLayer popup) {

		popup.measureContent();
		int offsetX = (frame.getWidth() / 2 - popup.getMeasuredWidth() / 2);
		int offsetY = (-popup.getMeasuredHeight());
		popup.setAnchorOffset(frame, offsetX, offsetY, false);
		popup.show();

		this.popup = popup;
		hideCommandBar();
	}

	/**
	 * Accepts an optional sign and digits with an optional fraction, or a bare fraction: "7",
	 * "-3", "+2.5" and ".5" match, "3a" does not.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
		return pattern.matcher(str).matches();
	}

	/**
	 * Strips the extension and a trailing numeric "_n" part, then starts numbering at 0:
	 * "gear_3.txt" gives base "gear" and first candidate "gear_0.svl". The model's directory is
	 * created when absent and its listing goes to ensureUniqueName; fileIndex returns to 0 so the
	 * next call starts over.
	 */
	public String buildFileName(String filePath) {
		fileName = "";
		baseName = filePath.substring(0, filePath.lastIndexOf("."));
		String rawIndex = filePath.substring(filePath.lastIndexOf("_") + 1, filePath.lastIndexOf("."));
		if (isNumeric(rawIndex)) {
			baseName = baseName.replace("_" + rawIndex, "");
		}
		fileName = baseName + "_" + fileIndex + ".svl";
		String modelPath = frame.getSView2D().getModlePath();
		modelPath = modelPath.substring(0, modelPath.lastIndexOf("/") + 1);
		File modelDir = new File(modelPath);
		if (!modelDir.exists()) {
			modelDir.mkdirs();
		}
		File[] fileList = modelDir.listFiles();

		ensureUniqueName(fileName, fileList);
		fileIndex = 0;
		return fileName;
	}

	/**
	 * Each match bumps fileIndex and rescans from the start with the new candidate, so with
	 * "gear_0.svl" and "gear_1.svl" present the result is "gear_2.svl". The result is left in
	 * fileName, not returned.
	 */
	public void ensureUniqueName(String newName, File[] fileList) {
		for (File file : fileList) {
			String name = file.getName().substring(file.getName().lastIndexOf("/") + 1);
			if (name.equals(newName)) {
				fileIndex++;
				fileName = baseName + "_" + fileIndex + ".svl";
				ensureUniqueName(fileName, fileList);
				break;
			}
		}
	}

	public void onNameChanged(String name) {

	}

	public void onSave() {

	}

	public void onFileOpened(String path) {

	}

	public void onFileSaved(String path) {

	}

	public void onReset() {

	}

	public void onClose() {

	}

	public class NoOpClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// no op
		}
	}

	public class DismissClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both buttons dismiss the overwrite dialog.
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				overwriteDialog.dismiss();
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				overwriteDialog.dismiss();
			}
		}

	}

	@Override
	public void addView(View view) {
		getCommandBar().addView(view);
	}
	
	/**
	 * index counts visible children only; each GONE child before it shifts the real position by
	 * one, so with children A, hidden B, C an index of 2 becomes 3.
	 */
	@Override
	public void insertView(View view, int index) {
		int true_index = index;
		for(int i = 0; i < index; i++){
			View child = getCommandBar().getChildAt(i);
			if(child.getVisibility() == View.GONE){
				true_index++;
			}
		}
		getCommandBar().addView(view,true_index);
	}
	
	@Override
	public void removeView(View view) {
		getCommandBar().removeView(view);
	}
}
