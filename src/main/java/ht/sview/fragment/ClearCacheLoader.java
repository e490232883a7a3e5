package ht.sview.fragment;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import ht.sview.SApplication;
import ht.sview.frame.SViewFrame;

import java.io.File;

/**
 * Loader that clears the sample cache in the background and reports true once done.
 */
public class ClearCacheLoader extends AsyncTaskLoader<Boolean> {

	private Boolean result;

	public ClearCacheLoader(Context context) {
		super(context);
	}

	@Override
	public Boolean loadInBackground() {
		return clearCache();
	}

	// Clears the cached sample files and reinitialises the SView resources
	public  Boolean clearCache(){
		// The history subfolder is removed as a whole before the remaining files under the sample
		// path are deleted.
		SApplication.getInstance().getFileManager().deleteDirectory(new File(SApplication.samplePath+"history"+File.separator));
		SApplication.getInstance().getFileManager().deleteFiles(new File(SApplication.samplePath));
		// Resources are set up again after deletion so later views can still find them.
		SViewFrame.setupSViewResources();
		return true;
	}

	@Override
	public void deliverResult(Boolean data) {
		result = data;
		super.deliverResult(data);
	} 

	@Override
	protected void onStartLoading() {
		// The cache is cleared once; a later start (the host shown again) hands back that result.
		if (result != null) {
			deliverResult(result);
		} else {
			forceLoad();
		}
	} 

}
