/*
 * Saves the current scene as a named user view. It writes a small PNG preview, creates a view
 * object that takes the native current view's id, adds it and makes it current, then records a
 * macro step and shows a success message. The frame is used only to reach its SView.
 */
package ht.sview.dialog;

import android.graphics.Bitmap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import ht.svbase.macro.SMacrosRecorder;
import ht.svbase.model.SModelView;
import ht.svbase.model.SModelViewType;
import ht.svbase.natives.ViewNatives;
import ht.svbase.util.UIHelper;
import ht.svbase.views.ModelViewManger;
import ht.svbase.views.SView;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;

/**
 * 保存视图：把当前场景（连同其中的批注）存为一个用户视图，名称为前缀加保存时间
 */
public class SaveViewDialog {

	private SViewFrame frame;

	public SaveViewDialog(SViewFrame frame) {
		this.frame = frame;
	}

	/**
	 * 以 prefix + "yy-MM-dd HH:mm:ss" 为名保存当前视图，并记录预览图与宏
	 * 
	 * @param prefix
	 *            视图名称前缀，例如 "TextNote_"
	 */
	public void save(String prefix) {
		SView sview = frame.getSView();
		// With no root model loaded, nothing is saved and no preview file is written.
		if (sview.getRootModel() == null)
			return;
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		// The same string names the view and, with ".png" added, its preview file, so both share
		// the prefix and the second-resolution timestamp.
		String viewName = prefix + sdf.format(new Date());
		savePreview(sview, viewName);

		ModelViewManger mgr = sview.getModelViewManger();
		SModelView view = mgr.create(SModelViewType.UserView.getValue(), viewName);
		// A null from create ends the save here, after the preview has already been written.
		if (view == null)
			return;
		// 视图使用原生当前视图的ID，批注随当前场景一起保存
		int viewId = ViewNatives.getCurrentModelView(sview.getNativeViewID());
		view.setId(viewId);
		view.update();
		mgr.add(view);
		mgr.setCurrentModelView(view);
		SMacrosRecorder.createModelView(sview, viewId, view.getName());
		UIHelper.showMessage(sview.getResources().getString(SviewResources.StringResources.saveviewsuccess));
	}

	private void savePreview(SView sview, String viewName) {
		// Previews go to data/perview under the configured working path; the folder is created on
		// first use.
		String previewDirPath = SView.getConfig().getWorkingPath() + "data/perview";
		File dir = new File(previewDirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		sview.refresh();
		// Scale and format are set on the view parameters before snapShot is called, giving a PNG
		// at 0.2 of full scale.
		sview.getParameters().SnapShotScale = 0.2f;
		sview.getParameters().SnapShotFormat = Bitmap.CompressFormat.PNG;
		sview.snapShot(previewDirPath + "/" + viewName + ".png");
	}
}
