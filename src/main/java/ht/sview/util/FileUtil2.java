/*
 * Copies, moves, deletes and renames files and directory trees with java.io.File. Directory copy
 * and move walk listFiles and recurse into subdirectories, passing single files to copyFile or
 * moveFile. moveFile is a copy followed by a delete of the source.
 */
package ht.sview.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * @说明 本地文件操作类
 */

public class FileUtil2 {
	private Context context;
	/**
	 * The app's private files directory with a trailing slash, set once in the constructor.
	 */
	String filesDirPath;
	
	public FileUtil2(Context context){
		this.context=context;
		// 获取绝对路径
		filesDirPath = this.context.getFilesDir().getPath() + "/";
	}

	/**
	 * 
	 *@以下为复制文件夹的操作
	 *@param srcDirName 源文件夹
	 *@param destDirName 目标文件夹
	 *@boolean
	 */
	public boolean copyDirectory(File srcDirName, File destDirName) throws IOException {
		// Runs only when both arguments are existing directories. Each subdirectory is created
		// under the destination before recursing into it, so the destination tree mirrors the
		// source.
		if (srcDirName.isDirectory() && destDirName.isDirectory() && destDirName.exists()) {

			File[] files = srcDirName.listFiles();

			for (int i = 0; i < files.length; i++) {

				if (files[i].isFile()) {
					File t_target = new File(destDirName.getPath() + "/"
							+ files[i].getName());
					copyFile(files[i], t_target);
				} else if (files[i].isDirectory()) {
					File t_target = new File(destDirName.getPath() + "/"
							+ files[i].getName());
					// Subdirectories are created and copied recursively.
					t_target.mkdirs();
					copyDirectory(files[i], t_target);
				}

			}
		}
		return false;
	}

	/**
	 * 
	 *@功能 复制文件
	 *@param srcFile 源文件
	 *@param destFile 目标文件
	 *@throws IOException
	 *@boolean
	 */
	public boolean copyFile(File srcFile, File destFile) throws IOException {

		boolean t_Is_Success = false;

		// Returns false when either side is a directory. Otherwise the destination is created or
		// overwritten, and bytes are copied in 1024-byte chunks until read returns -1.
		if (!srcFile.isDirectory() && !destFile.isDirectory()) {
			FileInputStream fi = new FileInputStream(srcFile);
			FileOutputStream fo = new FileOutputStream(destFile);

			byte[] buf = new byte[1024];
			int i;
			while ((i = fi.read(buf)) != -1) {
				fo.write(buf, 0, i);
			}
			fo.flush();
			fo.close();
			fi.close();
			t_Is_Success = true;
		}
		return t_Is_Success;
	}

	/**
	 * 
	 *@功能 删除文件夹，可以删除包含内容的文件夹
	 *@param file 文件夹的路径
	 *@boolean， 如果删除成功返回真，失败返回假
	 */
	public boolean deleteRecursively(File file) {
		boolean result = false;
		// Only a non-null, existing non-file is processed. Child files are deleted, subdirectories
		// are emptied recursively, then the directory itself is deleted. The result is true once
		// the directory was visited, whether or not each delete succeeded.
		if (file != null && file.exists() && !file.isFile()) {
			File[] files = file.listFiles();
			for (File f : files) {              
				if (f.isFile()) {
					f.delete();
				} else {
					if (f.isDirectory()) {
						deleteRecursively(f);
					}
				}
			}
			file.delete();
			result = true;
		} 

		return result;
	}

	/**
	 * 
	 * @功能 删除文件
	 * @param file
	 * @boolean
	 */
	public boolean deleteFile(File file) {
		boolean t_Is_Success = false;
		// Directories are refused; for anything else the result is what File.delete reports.
		if (!file.isDirectory()) {
			t_Is_Success = file.delete();
		}
		return t_Is_Success;
	}

	/**
	 * 
	 * @功能 移动文件夹
	 * @param srcDirName 源文件夹
	 * @param destDirName 目标文件夹
	 * @throws IOException
	 * @boolean
	 */
	public boolean moveDirectory(File srcDirName, File destDirName)
	throws IOException {
		boolean t_Is_Success = false;
		// Runs only when the destination is not yet a directory. It is created with mkdirs, then
		// each child is moved and passed to deleteRecursively.
		if (srcDirName.isDirectory() && !destDirName.isDirectory()) {
			destDirName.mkdirs();

			File[] files = srcDirName.listFiles();

			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					File t_Target = new File(destDirName.getPath() + "/"
							+ files[i].getName());
					moveFile(files[i], t_Target);
					deleteRecursively(files[i]);
				} else if (files[i].isDirectory()) {

					File t_Target = new File(destDirName.getPath() + "/"
							+ files[i].getName());
					moveDirectory(files[i], t_Target);
					deleteRecursively(files[i]);
				}

			}
		}
		return t_Is_Success;
	}

	/**
	 * 
	 *@功能 移动文件
	 *@param srcFile
	 *@param destFile
	 *@throws IOException
	 *@boolean
	 */
	public boolean moveFile(File srcFile, File destFile) throws IOException {
		boolean result = false;
		// The source is deleted only after copyFile reports a copy, so a refused copy leaves it in
		// place.
		if (copyFile(srcFile, destFile)) {
			deleteFile(srcFile);
		}
		return result;
	}

	/**
	 * 
	 *@功能 重命名
	 *@param srcFileName
	 *@param destFileName
	 *@boolean
	 */
	public boolean renameFile(String srcFileName, String destFileName) {
		File srcFile = new File(srcFileName);
		File destFile = new File(destFileName);
		boolean success = srcFile.renameTo(destFile);
		return success;
	}


}
