package ht.sv2dbase.views;

import android.os.Bundle;

import ht.sv2dbase.natives.Natives;

/**
 * Parameters of one SView2D, and the settings shared by all of them: the base folder and the frame
 * settings of the viewer configuration.
 */
public class ModelPanel {
	/**
	 * Static: one base path and one settings bundle for every SView2D; basePath stays null until
	 * setBasePath.
	 */
	private static String basePath = null;
	private static Bundle settings = new Bundle();

	protected SView2D sView2D;

	public ModelPanel(SView2D sView2D) {
		this.sView2D = sView2D;
	}

	/**
	 * Hands the work folder (fonts and data files) to the native engine.
	 */
	public static boolean initWorkPath(String path) {
		return Natives.setWorkPath(path);
	}

	public static void applySettings(Bundle frameSettings) {
		if (frameSettings != null) {
			// putAll merges: keys in frameSettings overwrite, earlier keys stay; a null bundle
			// changes nothing.
			settings.putAll(frameSettings);
		}
	}

	public static void setBasePath(String path) {
		basePath = path;
	}

	public static String getBasePath() {
		return basePath;
	}
}
