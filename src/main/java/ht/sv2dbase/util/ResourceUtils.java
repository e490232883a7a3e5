/*
 * Looks up resource ids by name and type in the app's own package and builds timestamped file
 * paths for data and snapshots, creating their folders first. getIdentifier returns 0 when no
 * resource of that name and type exists.
 */
package ht.sv2dbase.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ResourceUtils {
	public static int getColorId(Context context,String resName){
    	return context.getResources().getIdentifier(resName, "color", context.getPackageName());
    }
	public static int getDrawableId(Context context,String resName){
    	return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }
	public static int getViewId(Context context,String resName){
    	return context.getResources().getIdentifier(resName, "id", context.getPackageName());
    }
    public static int getLayoutId(Context context,String resName){
    	return context.getResources().getIdentifier(resName, "layout", context.getPackageName());
    }
	public static int getStringId(Context context,String resName){
    	return context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }
	public static int getStyleId(Context context,String resName){
    	return context.getResources().getIdentifier(resName, "style", context.getPackageName());
    }
	/**
	 * 创建数据文件路径
	 * 
	 * @param context
	 * @param dbPath
	 * @return
	 */
	public static String createDbFilePath(Context context, String dbPath) {
		String folderName = "SView";
		// The folder sits under the app's database directory. mkdirs creates every missing level.
		String folderPath = String.valueOf(context.getDatabasePath(folderName));
		folderPath += File.separator + dbPath;
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// Only the folder is created, not the file; the name is "SView_" plus
		// System.currentTimeMillis(), so two calls in the same millisecond return the same path.
		String currentFilePath = folderPath + File.separator + "SView" + "_"
				+ System.currentTimeMillis();
		return currentFilePath;
	}

	/**
	 * 创建截图存放路径
	 * 
	 * @param context
	 * @return
	 */
	public static String createSnapshotPath(Context context) {
		String folderPath = null;
		String folderName = "SView";
		// With mounted external storage, snapshots go to DCIM/SView there; otherwise they go to a
		// SnapShot folder under the database path for "SView".
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 获取SD卡的目录
			folderPath = Environment.getExternalStorageDirectory().toString()
					+ File.separator + "DCIM" + File.separator + folderName;
		} else {
			LogUtils.logInfo("getTempFile: sd card not exist");
			folderPath = String.valueOf(context.getDatabasePath(folderName));
			folderPath += File.separator + "SnapShot";
		}
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String currentFilePath = folderPath + File.separator + "SView" + "_"
				+ System.currentTimeMillis();
		return currentFilePath;
	}
}
