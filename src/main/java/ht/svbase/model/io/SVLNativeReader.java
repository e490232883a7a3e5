/*
 * Reads a model synchronously in getModel. It opens the file natively, fetches the root into a new
 * SModel, and reports the read state after EndAnalysis. It then fills the model and closes the
 * file before returning, with no memory check.
 */
package ht.svbase.model.io;

import android.net.Uri;
import android.util.Log;

import ht.svbase.model.SModel;
import ht.svbase.natives.ReadNatives;
import ht.svbase.util.FileHelper;
import ht.svbase.views.SView;

import java.util.HashMap;
import java.util.Map;

public class SVLNativeReader extends SReader{

	public SVLNativeReader(SView sView) {
		super(sView);
	}

	public SVLNativeReader(Uri uri, SView sView) {
		super(uri, sView);
	}

	boolean isContainFace = false;
	Map<Integer, SModel> modelArray = new HashMap<Integer, SModel>();
	@Override
	public SModel getModel() throws Exception {
		SModel model = new SModel();
		int nativeViewID = getsView().getNativeViewID();
		String path = FileHelper.getRealPathFromURI(getsView().getContext(), getUri());
		BeginAnalysis();
		
		int readState = ReadNatives.readerOpen(path, isNativeDisplay(),nativeViewID);
		Log.i("readState", "readState = " + readState);
		Log.i("ASView", String.format("getModel()== %s", path));
		
		ReadNatives.readerGetModel(-1, model, nativeViewID);
		Log.i("model", "model = " + model.getID());
		
		EndAnalysis();
		// Listeners get the open state before the fill starts. The file is closed only after the
		// native fill call returns.
		fireReadState(readState);
		ReadNatives.readerAsynFillModel(model, nativeViewID);
		ReadNatives.readerAsynReadCloseFile(nativeViewID);
		modelArray.clear();
		return model;
	}

	@Override
	public void setCancel(boolean cancel) {
		int nativeViewID = getsView().getNativeViewID();
		super.setCancel(cancel);
		ReadNatives.readerCancel(nativeViewID);
	}

}
