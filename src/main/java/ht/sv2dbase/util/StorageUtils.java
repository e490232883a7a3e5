/*
 * Reports external storage state and its size in whole megabytes from StatFs block counts.
 */
package ht.sv2dbase.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {
	/**
	 * 判断存储卡是否挂载
	 * 
	 * @return 存储卡挂载返回true,否则返回false
	 */
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获得外部存储卡的所有空间，返回MB数
	 * 
	 * @return
	 */
	public final static long getTotalSizeMb() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		// Block count times block size gives bytes, divided twice by 1024 and truncated: 1,000,000
		// blocks of 4096 bytes give 3906 MB.
		return (blockCount * blockSize / 1024 / 1024);

	}

	/**
	 * 获得外部存储卡可供使用的空间大小，返回MB数
	 * 
	 * @return
	 */
	public static long getAvailableSizeMb() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = stat.getBlockSize();
		// Uses the blocks available to applications, which can be fewer than all free blocks.
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize / 1024 / 1024;
	}

	public static String getExternalRootPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
