/*
 * Looks up resource ids by name within the app's own package and builds timestamped file paths
 * after making sure their folder exists. The picture variant prefers a folder under DCIM on
 * mounted external storage and otherwise falls back to a folder beside the app's database path.
 */
package ht.svbase.util;

import android.content.Context;
import android.os.Environment;

import ht.svbase.views.SView;

import java.io.File;

public class ResUtil {
	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, so callers must treat
	 * 0 as not found; the same holds for every getter below.
	 */
	public static int getColorId(Context context, String colorName) {
		return context.getResources().getIdentifier(colorName, "color",
				context.getPackageName());
	}

	public static int getDrawableId(Context context, String drawableName) {
		return context.getResources().getIdentifier(drawableName, "drawable",
				context.getPackageName());
	}

	public static int getId(Context context, String idName) {
		return context.getResources().getIdentifier(idName, "id",
				context.getPackageName());
	}

	public static int getLayoutId(Context context, String layoutName) {
		return context.getResources().getIdentifier(layoutName, "layout",
				context.getPackageName());
	}

	public static int getStringId(Context context, String stringName) {
		return context.getResources().getIdentifier(stringName, "string",
				context.getPackageName());
	}

	public static int getStyleId(Context context, String styleName) {
		return context.getResources().getIdentifier(styleName, "style",
				context.getPackageName());
	}

	/**
	 * Creates any missing directory levels (mkdirs); the returned name is unique only
	 * per millisecond, so two calls in the same millisecond return the same path.
	 */
	public static String getTempFile(Context context, String dirName) {
		// The File from getDatabasePath is turned into its path string here, giving
		// <dbpath>/<appName>/<dirName>.
		String dir = context.getDatabasePath(SView.getAppName()) + File.separator + dirName;
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// The name has no extension and looks like <appName>_<millis>.
		return dir + File.separator + SView.getAppName() + "_"
				+System.currentTimeMillis();
	}
	
	public static String getTempPictureFile(Context context) {
		String dir;
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			dir = Environment.getExternalStorageDirectory().toString()
					+ File.separator + "DCIM"
					+ File.separator + SView.getAppName();
		}else{
			Log.Info("getTempFile: sd card not exist");
			dir = context.getDatabasePath(SView.getAppName()) + File.separator + "SnapShot";
		}

		File folder = new File(dir);
		if (!folder.exists()) {
			// mkdir creates only the final level, so this folder appears only if its parent
			// already exists; the return value is not checked.
			folder.mkdir();
		}
		return dir + File.separator + SView.getAppName() + "_"
				+ System.currentTimeMillis();
	}
}
