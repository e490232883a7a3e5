package ht.svbase.command;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import ht.svbase.model.SModel;
import ht.svbase.model.io.SReader;
import ht.svbase.util.FileHelper;
import ht.svbase.util.Log;
import ht.svbase.util.ResUtil;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewEvent;

/**
 * 打开文件命令: reads a model file (or the bytes of an .svlx) into the SView.
 * <p>
 * execute(): fires OpenFile_Start and, when the SView asks for it, shows a progress dialog; then
 * on a worker thread the reader chosen by the file's extension (SReader.GetReader) reads the
 * model; back on the main thread the model is handed to the model view, its shapes are
 * registered, the reader fills the model data, the saved model views are loaded and
 * readModelView_end is fired, and the listeners get Cmd_Completed_Msg. A cancel fires
 * OpenFile_Cancel instead; a read error, or a failed read state from the reader, fires
 * OpenFile_Exception with the error and shows the "resdmodelerror" message.
 */
public class OpenFileCommand extends SAsyncCommand {

	private SView sView;
	private Uri uri;
	private byte[] data;
	private String name;

	private SReader reader;
	private SModel model;
	private Exception error;
	/**
	 * volatile: set on the UI thread by cancel(), read on the worker thread.
	 */
	private volatile boolean isCancel = false;
	private ProgressDialog progressDialog;

	public OpenFileCommand(Uri uri, SView sView) {
		super();
		this.uri = uri;
		this.sView = sView;
	}

	public OpenFileCommand(byte[] data, String name, SView sView) {
		super();
		this.data = data;
		this.name = name;
		this.sView = sView;
	}

	@Override
	protected void onPriExecute() {
		sView.fireEvent(new SViewEvent(this, SViewEvent.OpenFile_Start));
		Context context = sView.getContext();
		if (sView.isiShowProgressDialog() && context instanceof Activity) {
			progressDialog = UIHelper.showDialog((Activity) context, getString("openfile"),
					getString("reading"));
			// Back and outside touches do not close it; the Cancel button goes through cancel().
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString("cancel"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							progressDialog.setMessage(getString("canceling"));
							cancel();
						}
					});
			progressDialog.show();
		}
	}

	@Override
	protected void onAsyncExecute(String... params) {
		try {
			if (data != null) {
				sView.setModelFile(name);
				// With bytes, name both names the model file and selects the reader by its
				// extension.
				reader = SReader.GetReader(name, sView);
				// A cancel that came during GetReader skips the read.
				if (isCancel) {
					return;
				}
				model = reader.getModel(data, name);
			} else {
				sView.setModelFile(FileHelper.getRealPathFromURI(sView.getContext(), uri));
				reader = SReader.GetReader(uri, sView);
				if (isCancel) {
					return;
				}
				model = reader.getModel();
			}
		} catch (Exception e) {
			Log.Err("OpenFileCommand: " + e);
			// Kept for onPostExecute, which runs on the main thread.
			error = e;
		}
	}

	@Override
	protected void onPostExecute() {
		dismissDialog();
		// reader is null when GetReader threw. Cancel is checked before errors, so a cancelled
		// read never shows the error message.
		if (isCancel || (reader != null && reader.isCancel())) {
			sView.fireEvent(new SViewEvent(this, SViewEvent.OpenFile_Cancel));
			return;
		}
		// When error is null and model is set, reader is set too, since model comes only from
		// reader.
		if (error != null || model == null || reader.readState < 0) {
			sView.fireEvent(new SViewEvent(this, SViewEvent.OpenFile_Exception,
					error == null ? null : error.toString()));
			sView.showMessage(getString("resdmodelerror"));
			return;
		}
		// Order: the model view gets the model before its shapes are registered and before the
		// reader fills the model data.
		sView.getModelView().setModel(model);
		sView.getModelView().getNativeObjectManager().initial(model);
		reader.asyFillModel();
		sView.getModelViewManger().loadFromFile();
		sView.fireEvent(new SViewEvent(this, SViewEvent.readModelView_end));
		fireMessage(Cmd_Completed_Msg);
	}

	/**
	 * Stops the reading; the model is not shown.
	 */
	@Override
	public void cancel() {
		isCancel = true;
		if (reader != null) {
			reader.setCancel(true);
		}
	}

	@Override
	public void close() {
		dismissDialog();
		super.close();
	}

	private void dismissDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Nulled so a close() after onPostExecute does not dismiss it again.
			progressDialog = null;
		}
	}

	private String getString(String resName) {
		Context context = sView.getContext();
		int id = ResUtil.getStringId(context, resName);
		// Falls back to the resource name itself when the string is missing.
		return id == 0 ? resName : context.getString(id);
	}
}
