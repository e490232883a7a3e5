package ht.sv2dbase.views;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

/**
 * Settings of the 2D viewer: where its data (fonts, work files) live, where its assets are, and the
 * application it runs in. The data folder is also the work and base folder of the native view.
 */
public class ViewConfig {
	private Application application = null;
	private Activity activity = null;
	/**
	 * Default data folder: <external storage>/SView2D; getWorkPath and getBasePath return this
	 * same path.
	 */
	private String dataPath = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "SView2D";
	private String assetPath = "sview2d";
	/**
	 * minVersionCode, level and textureQuality all default to 0.
	 */
	private int minVersionCode = 0;
	private int level = 0;
	private int textureQuality = 0;
	private Bundle frameSettings = new Bundle();

	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ContextWrapper getContextWrapper() {
		// The activity wins over the application; null when neither is set.
		return activity != null ? activity : application;
	}

	public String getDataPath() {
		return dataPath;
	}

	public String getWorkPath() {
		return dataPath;
	}

	public String getBasePath() {
		return dataPath;
	}

	public String getAssetPath() {
		return assetPath;
	}

	public int getMinVersionCode() {
		return minVersionCode;
	}

	public int getLevel() {
		return level;
	}

	public int getTextureQuality() {
		return textureQuality;
	}

	public Bundle getFrameSettings() {
		// Returns the same Bundle each time, so entries a caller puts in it are kept.
		return frameSettings;
	}
}
