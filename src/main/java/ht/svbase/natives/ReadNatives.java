/*
 * Wraps the native reader and file I/O for the reader or view that nativeID identifies. It covers
 * opening files or buffers, read progress, filling SModel and mesh objects, saving and converting
 * SVL/SVLX files, and creating lights. Each wrapper except isMemoryRichForOptimize checks the
 * library-loaded flag first; otherwise it returns -1, false, 0 or null, or does nothing.
 * GetSourceFiles uses the JSON request style through nativeReaderOperator, while the other
 * wrappers pass their arguments straight to a matching native.
 */
package ht.svbase.natives;

import android.app.ActivityManager;
import android.content.Context;

import ht.svbase.model.SMeshDrawData;
import ht.svbase.model.SModel;
import ht.svbase.util.Log;
import ht.svbase.views.SView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadNatives {
	public static void readerCancel(int nativeID) {
		if (Natives.isLoaded)
			nativeReaderCancel(nativeID);
	}

	public static void readerClose(int nativeID) {
		if (Natives.isLoaded)
			nativeReaderClose(nativeID);
	}

	public static void readerGetMeshData(int nativeID, SMeshDrawData meshData,
			int dataLength) {
		if (Natives.isLoaded)
			nativeReaderGetMeshData(nativeID, meshData, dataLength);
	}

	public static float readerGetReadPercent(int nativeID) {
		// Returns -1 when the library is missing.
		return Natives.isLoaded ? nativeReaderGetReadPercent(nativeID) : -1;
	}

	public static int readerAsynFillModelFIOS(int nativeID) {
		return Natives.isLoaded() ? nativeAsynFillModelFIOS(nativeID) : -1;
	}

	public static int readerAsynFillModel(SModel model, int nativeID) {
		// model must be non-null whenever the library is loaded, because its native address is
		// read before the call.
		return Natives.isLoaded ? nativeAsynFillModel(nativeID,
				model.getNativeAddress()) : -1;
	}

	public static void readerAsynReadCloseFile(int nativeID) {
		if (Natives.isLoaded)
			nativeAsynReadCloseFile(nativeID);
	}

	public static void readerGetModel(int nativeID, SModel model, int lenght) {
		if (Natives.isLoaded) {
			// InitFromNative runs only after nativeReaderGetModel returns, and is skipped entirely
			// when the library is not loaded.
			nativeReaderGetModel(nativeID, model, lenght);
			model.InitFromNative();
		}
	}

	public static SModel ddModel(String filePath, int nativeID) {
		// Returns null when the library is not loaded; otherwise it returns a new SModel that is
		// handed to nativeReaderAddModel together with the file path.
		SModel returnModel = null;
		if (Natives.isLoaded) {
			returnModel = new SModel();

			nativeReaderAddModel(filePath, returnModel, nativeID);
		}
		return returnModel;
	}

	public static void saveFile(String path, int nativeID) {
		if (Natives.isLoaded)
			nativeSaveFile(path, nativeID);
	}

	public static int saveSvlxFile(String outFile, String typeFlag,
			String tagFiles, int nativeID) {
		return Natives.isLoaded ? nativeSaveSVLXFile(outFile, typeFlag,
				tagFiles, nativeID) : -1;
	}

	public static int readerOpen(String filePath, boolean b, int nativeID) {
		if (Natives.isLoaded) {
			return nativeReaderOpen(filePath, b, nativeID);
		}
		return -1;
	}

	public static boolean readBuffer(byte[] buffer, int len, String key,
			int nativeID) {
		// The key is lower-cased before the native call, so "OBJ" and "obj" reach native code
		// alike; a null key throws NullPointerException when the library is loaded.
		return Natives.isLoaded ? nativeReadBuffer(buffer, len,
				key.toLowerCase(), nativeID) : false;
	}


	/**
	 * 获取转换为SVLX通用模型格式文件后的源文件列表
	 */
	public static List<String> GetSourceFiles(int nativeID) {

		// Null rather than an empty list when the library is missing or when parsing fails before
		// the list is created.
		List<String> listSourceFiels = null;

		if (Natives.isLoaded) {
			JSONObject paras = new JSONObject();
			try {
				paras.put("Operator", "GetSrcFiles");

				// The reply looks like {"scrFilesCount":N,"src_0":...}, with keys formed from
				// "src_" plus the index, e.g. the second file sits under "src_1".
				String result = nativeReaderOperator(paras.toString(), nativeID);

				JSONObject scrFilesJson = new JSONObject(result);

				int count = scrFilesJson.getInt("scrFilesCount");

				listSourceFiels = new ArrayList<String>();
				for (int i = 0; i < count; i++) {

					String fileName = scrFilesJson.getString("src_" + i);
					// Empty names are dropped, so the list can be shorter than scrFilesCount.
					if (fileName.length() > 0)

						listSourceFiels.add(fileName);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return listSourceFiels;
	}

	/**
	 * 
	 * 将SVL转换为SVLX，或将SVLX转换为SVL
	 * 
	 * @param svlOrSvlxFiel
	 *            确定SVL或SVLX文件，由后缀名决定
	 * @param outPutFile
	 *            输出文件，SVLX或SVL
	 */
	public static boolean convertSVLFileToSVLX(String svlOrSvlxFiel,
			String outPutFile, int nativeID) {

		return Natives.isLoaded ? nativeConvertSVLFileToSVLX(svlOrSvlxFiel,
				outPutFile, nativeID) : false;

	}

	/**
	 * 
	 * 获得SVLX文件流
	 */

	public static boolean getSVLXFileItemToFile(String svlxFilePath,
			String item, boolean decrypt, int nativeID) {

		// The decrypt flag is forwarded unchanged; false comes back when the library is missing.
		return Natives.isLoaded ? nativeGetSVLXFileItemToFile(svlxFilePath,
				item, decrypt, nativeID) : false;

	}

	/**
	 * 加载属性结构文件
	 */
	public static boolean LoadAttribute(int nativeID) {

		return Natives.isLoaded ? nativeLoadAttribute(nativeID) : false;

	}

	/**
	 * Shared buffer that each isMemoryRichForOptimize call overwrites through getMemoryInfo.
	 */
	private static ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	private static ActivityManager activityManager = null;

	/**
	 * 检查系统内存是否达到优化前所需要的内存条件
	 */
	public static boolean isMemoryRichForOptimize(SView view) {
		// Fetched from the view's context on first use and then kept in the static field.
		if (activityManager == null) {
			activityManager = (ActivityManager) view.getContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
		}

		((ActivityManager) view.getContext().getSystemService(
				Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);

		// Only the system lowMemory flag decides the result, which also works without the native
		// library.
		if (memoryInfo.lowMemory) {
			Log.i("Memory", " 低内存警告！！！！！！！！！！ ");
			return false;
		}
		return true;

	}

	/**
	 * 创建光源
	 */
	public static long createLight(int standardIndex, int nativeID) {

		// 0 stands for the unloaded case, with no light created.
		return Natives.isLoaded ? nativeCreateLight(standardIndex, nativeID)
				: 0;

	}

	/**
	 * 保存场景
	 */
	public static boolean newSaveSVLXFile(String outFile, String typeFlag,
			int nativeID) {

		return Natives.isLoaded ? nativeNewSaveSVLXFile(outFile, typeFlag,
				nativeID) : false;

	}

	// ///////////////////////////////////
	// / Data Reader
	// ///////////////////////////////////

	private static native boolean nativeConvertSVLFileToSVLX(String svlFile,
			String svlxFile, int nativeID);

	private static native boolean nativeGetSVLXFileItemToFile(String svlx,
			String item, boolean decrypt, int nativeID);

	private static native void nativeReaderCancel(int nativeID);

	private static native void nativeReaderClose(int nativeID);

	private static native void nativeReaderGetModel(int nativeID,
			SModel model, int sizeSModel);

	private static native void nativeReaderGetMeshData(int nativeID,
			SMeshDrawData meshData, int dataLength);

	private static native float nativeReaderGetReadPercent(int nativeID);

	private static native int nativeAsynFillModelFIOS(int nativeID);

	private static native int nativeAsynFillModel(int nativeID,
			long modelNativeID);

	private static native int nativeAsynReadCloseFile(int nativeID);

	private static native void nativeReaderAddModel(String filePath,
			SModel returnModel, int nativeID);

	private static native int nativeSaveSVLXFile(String outFile,
			String typeFlag, String tagFiles, int nativeID);

	private static native void nativeSaveFile(String path, int nativeID);

	private static native int nativeReaderOpen(String filePath, boolean b,
			int nativeID);

	private static native boolean nativeReadBuffer(byte[] buffer, int len,
			String format, int nativeID);

	/*
	 * 
	 * nativeReaderOperator：用于数据读取操作
	 * 
	 * JSON串说明：
	 * 
	 * Operator：操作名称 其他参数：根据操作不同，需要的参数不同。
	 * 
	 * 获取SVLX内部源文件列表 GetSrcFiles 其他参数：无
	 * 
	 * 示例 ： {"Operator":"GetSrcFiles"} 返回 JSON串：{"scrFilesCount":1,
	 * "src_0":"C:\\1.obj"} 变量说明： "src_0"-其中0表示第一个文件
	 * 
	 */
	private static native String nativeReaderOperator(String param, int nativeID);

	/*
	 * 加载属性信息结构文件
	 */
	private static native boolean nativeLoadAttribute(int nativeID);

	/*
	 * 检查系统内存是否达到优化前所需要的内存条件
	 */
	private static native boolean nativeIsMemoryRichForOptimize(int nativeID);

	private static native long nativeCreateLight(int standardIndex, int nativeID);

	private static native boolean nativeNewSaveSVLXFile(String outFile,
			String typeFlag, int nativeID);

}
