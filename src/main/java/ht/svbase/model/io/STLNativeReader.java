/*
 * Reads STL files through native calls tied to the view's native id; getModel opens the file,
 * fills a new model and reports the open state, and setCancel also stops the native reader.
 */
package ht.svbase.model.io;

import android.net.Uri;
import android.util.Log;

import ht.svbase.model.SModel;
import ht.svbase.natives.ReadNatives;
import ht.svbase.util.FileHelper;
import ht.svbase.views.SView;

public class STLNativeReader extends SReader{

	public STLNativeReader(SView sView) {
		super(sView);
	}

	public STLNativeReader(Uri uri,SView sView) {
		super(uri, sView);
	}
	@Override
	public SModel getModel() throws Exception {
		int nativeViewId = this.getsView().getNativeViewID();
		String path = FileHelper.getRealPathFromURI(getsView().getContext(), uri);
		SModel model = new SModel();
		// The name is the text after the last slash, so /sdcard/a/part.stl gives part.stl, and a
		// path with no slash keeps the whole path.
		model.setName(path.substring(path.lastIndexOf("/")+1, path.length()));
		int state = ReadNatives.readerOpen(path, isNativeDisplay(), nativeViewId);
		Log.i("ASView", String.format("getModel()== %s", Uri.decode(path)));
		ReadNatives.readerGetModel(-1, model, nativeViewId);
		fireReadState(state);
		return model;
	}
	@Override
	public void setCancel(boolean isCancel){
		int nativeViewId = this.getsView().getNativeViewID();
		super.setCancel(isCancel);
		ReadNatives.readerCancel(nativeViewId);
	}
}
