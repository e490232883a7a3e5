/*
 * Reports whether external storage is mounted and its total and available size in MB. It also
 * returns app-specific file and cache directories, falling back to internal storage. Finally it
 * lists mounted paths read from /proc/mounts that are readable and writable directories, then
 * prunes nested entries with optimize.
 */
package ht.svbase.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SDCardHelper {

	// 判断SD卡是否已挂载
	public static boolean ExistSDCard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	// 获取SD卡的完整空间大小，返回MB
	public static final long getSDAllSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = stat.getBlockSize();
		long allBlocks = stat.getBlockCount();

		// Bytes are truncated to whole MB, e.g. 1,000,000 blocks of 4096 bytes gives 4,096,000,000
		// / 1024 / 1024 = 3906.
		return (allBlocks * blockSize) / 1024 / 1024;
	}

	// 获取SD卡的剩余空间大小，返回MB
	public static long getSDFreeSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		// getAvailableBlocks counts only blocks usable by the app, so this can be lower than the
		// raw free space.
		return (availableBlocks * blockSize) / 1024 / 1024;
	}

	// 获取SD卡的根目录
	public static String getSDRootDir() {
		File baseFile = UIHelper.getDefaultContext().getExternalFilesDir("");
		String path = "";
		// getExternalFilesDir can return null when external storage is unavailable; either branch
		// yields a path ending in a separator.
		if (baseFile != null && baseFile.exists()) {
			path = baseFile.getPath() + File.separator;
		} else {
			baseFile = UIHelper.getDefaultContext().getFilesDir();
			path = baseFile + File.separator;
		}

		return path;
	}

	// 获取SD卡的Cache目录
	public static String getSDCacheDir() {
		File baseFile = UIHelper.getDefaultContext().getExternalCacheDir();
		String path = "";
		if (baseFile != null && baseFile.exists()) {
			path = baseFile.getPath() + File.separator;
		} else {
			baseFile = UIHelper.getDefaultContext().getCacheDir();
			path = baseFile.getPath() + File.separator;
		}

		return path;
	}

	/**
	 * Drops any entry containing an earlier entry as a substring, anywhere in it, e.g.
	 * ["/storage", "/storage/emulated"] becomes ["/storage"], and duplicates go too; j-- re-checks
	 * the index that shifted down after a removal. The second pass then drops earlier entries
	 * containing the last one; the list cannot be empty there because the first entry is never
	 * removed.
	 */
	private static void optimize(List<String> res) {
		if (res.size() == 0) {
			return;
		}
		for (int i = 0; i < res.size() - 1; i++) {
			String mountPath = res.get(i);
			for (int j = i + 1; j < res.size(); j++) {
				if (res.get(j).contains(mountPath)) {
					res.remove(j);
					j--;
				}
			}
		}

		String mountPath = res.get(res.size() - 1);
		for (int i = res.size() - 2; i >= 0; i--) {
			if (res.get(i).contains(mountPath)) {
				res.remove(i);
			}
		}
	}

	// read all mounted paths and keep the directories that are readable
	// and writable
	public static List<String> getSDCardPaths() {
		List<String> res = new ArrayList<String>();
		String mountPath;
		Runtime runtime = Runtime.getRuntime();

		try {
			// Each /proc/mounts line is device, mount point, type, options…, so field 1 is the
			// mount point.
			Process process = runtime.exec("cat /proc/mounts");
			BufferedInputStream bis = new BufferedInputStream(process
					.getInputStream());
			BufferedReader br = new BufferedReader(new InputStreamReader(bis));
			String line;

			while ((line = br.readLine()) != null) {
				String[] tmp = TextUtils.split(line, " ");

				mountPath = tmp[1];
				File mountFile = new File(mountPath);
				if (mountFile.isDirectory() && mountFile.canRead()
						&& mountFile.canWrite()) {
					res.add(mountPath);
				}

				// waitFor blocks until cat exits; its exit value does not affect the result.
				if ((process.waitFor() != 0)) {
					int exitValue = process.exitValue();
					if (exitValue == 1) {

					}
				}
			}

			br.close();
			bis.close();
		} catch (Exception e) {
			String root = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			res.add(root);
		}

		optimize(res);
		for (String item : res) {
			Log.e("清除过后", item);
		}
		return res;
	}

}
