/*
 * Wraps java.io and Android storage calls in path-based helpers for copying, moving, deleting,
 * renaming, listing, reading and sharing files. copyPath and movePath decode URL-encoded paths and
 * hand off to copyFile or copyFolder, which recurse through directories and stop at the first
 * failed copy. deletePath and deleteRecursive remove trees from the bottom up. Failure is mostly
 * signalled by a false or null result plus console output rather than by exceptions. FileFinder
 * caches a regex-filtered recursive scan, and AssetExtractor copies the assets named in an
 * assets.lst manifest into a chosen directory, renaming some through FontNameMap.
 */
package ht.sv2dbase.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	/**
	 * 30 MB in bytes: 1024*1024*30 = 31,457,280.
	 */
	public static final int MAX_LARGE_SIZE = 1024*1024*30;
	/**
	 * 2 MB in bytes: 1024*1024*2 = 2,097,152.
	 */
	public static final int MAX_SMALL_SIZE = 1024*1024*2;
	public static final String APP_DIR_NAME= "qualitytools";
	/**
	 * 复制文件或者文件夹
	 * 
	 * @param src
	 *            源文件(文件夹)地址
	 * @param target
	 *            目标文件地址(文件夹)
	 * @return ture or false
	 */
	public static boolean copyPath(String src, String target) {
		boolean result = false;
		try {
			// Paths may arrive URL-encoded, so "/sdcard/my%20dir" becomes "/sdcard/my dir", and a
			// literal "+" also becomes a space; if decoding fails the raw strings are kept.
			src = URLDecoder.decode(src, "utf-8");
			target = URLDecoder.decode(target, "utf-8");
		} catch (UnsupportedEncodingException e) {
			LogUtils.logException(e);
		}
		File file = new File(src); // 获取其file对象
		// A missing source leaves result false; otherwise the entry kind picks the routine, so a
		// file is copied into the target directory and a folder becomes a subfolder of it.
		if (!file.exists()) {
			System.out.println("源文件或源文件夹不存在!");
		} else if (file.isFile()) {
			System.out.println("下面进行文件复制!");
			result = FileUtils.copyFile(src, target);
		} else if (file.isDirectory()) {
			System.out.println("下面进行文件夹复制!");
			result = FileUtils.copyFolder(src, target);
		}
		return result;

	}

	/**
	 * @param src
	 *            源文件(文件夹)地址
	 * @param target
	 *            目标文件地址(文件夹)
	 * @return true or false
	 */
	public static boolean movePath(String src, String target) {
		boolean result = false;
		try {
			src = URLDecoder.decode(src, "utf-8");
			target = URLDecoder.decode(target, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// 解码失败时沿用原路径
		}

		// The source is deleted only after a successful copy, so a failed copy never loses data;
		// if the delete fails, the copy stays at the target and false is returned.
		if (!FileUtils.copyPath(src, target)) {
			System.out.println("复制失败导致剪切失败!");
		} else {
			if (!FileUtils.deletePath(src)) {
				System.out.println("删除源文件(文件夹)失败导致剪切失败!");
			} else {
				System.out.println("剪切成功!");
				result = true;
			}
		}
		return result;
	}

	/**
	 * 根据给定的文件或者文件夹地址删除之
	 * 
	 * @param path
	 *            文件(文件夹)地址
	 * @return true or false
	 */
	public static boolean deletePath(String path) {
		boolean result = false;
		File file = new File(path);
		// A missing path only prints a message; neither branch below matches, so false is
		// returned.
		if (!file.exists()) {
			System.out.println("要删除的文件不存在！");
		}

		if (file.isDirectory()) {
			result = deleteRecursive(file.getAbsolutePath());
		} else if (file.isFile()) {
			result = deleteFile(file);
		}
		if (result) {
			System.out.println("删除文件或文件夹成功!");
		}
		return result;
	}

	/**
	 * Builds <external storage root>/<dirName> when the card is mounted, else a folder under the
	 * system root directory, and returns that path whether or not mkdirs succeeded.
	 */
	public static String getOrCreateDir(String dirName) {
		File appDir = null;
		if (StorageUtils.isSdCardMounted()) {
			appDir = new File(StorageUtils.getExternalRootPath() + "/"
					+ dirName);
		} else {
			appDir = new File(Environment.getRootDirectory().getPath() + "/"
					+ dirName);
		}
		try {
			if (!appDir.exists()) {
				appDir.mkdirs();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return appDir.getPath();
	}

	public static long getFileSize(String filePath) {
		// Null, empty, missing and directory paths all report 0, so 0 does not tell an empty file
		// from an absent one.
		if (filePath == null || filePath.length() <= 0)
			return 0;
		File src = new File(filePath);
		long size = 0;
		if (src.exists() && src.isFile()) {
			size = src.length();
		}
		return size;
	}

	public static String decodeUrl(String fileUrl) {
		String result = null;
		try {
			result = URLDecoder.decode(fileUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			LogUtils.logException(e);
		}
		return result;
	}

	public static void makeDirs(String dirPath) {
		File dir = new File(dirPath);
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Creates the directories above filePath, e.g. "/a/b/c.txt" creates "/a/b"; the path must
	 * contain a separator for getParentPath.
	 */
	public static void makeParentDirs(String filePath) {
		String parentPath = getParentPath(filePath);
		File dir = new File(parentPath);
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * 根据指定路径和文件名称来获取文件列表
	 * 
	 * @param path
	 * @param pattern
	 * @return
	 */
	public static List<File> findFiles(String path, String pattern) {
		FileFinder fileFinder = new FileFinder(path, pattern);
		return fileFinder.getAll();
	}

	/**
	 * Walks a directory tree and keeps three lists: matching entries of any kind, matching files
	 * and matching directories. The pattern is a Java regex matched against the whole entry name,
	 * so ".*\\.shx" accepts "a.shx" but "shx" alone does not; the default ".*" accepts every name.
	 */
	public final static class FileFinder {
		private List<File> files = new ArrayList<File>();
		private List<File> dirs = new ArrayList<File>();
		private List<File> all = new ArrayList<File>();
		private File root;
		private String pattern;

		public FileFinder(File root) {
			this.root = root;
			this.pattern = ".*";
		}

		public FileFinder(File root, String pattern) {
			this.root = root;
			this.pattern = pattern;
		}

		public FileFinder(String rootPath) {
			this.root = new File(rootPath);
			this.pattern = ".*";
		}

		public FileFinder(String rootPath, String pattern) {
			this.root = new File(rootPath);
			this.pattern = pattern;
		}

		public List<File> listMatches() {
			// Checks only the direct children of root, without recursion; root must be an existing
			// directory, since listFiles returns null otherwise.
			File[] list = root.listFiles();
			List<File> result = new ArrayList<File>();

			for (File file : list) {
				if (file.getName().matches(pattern)) {
					result.add(file);
				}
			}
			return result;
		}

		public List<File> getFiles() {
			// The scan runs lazily on first access and its results are reused; an empty all list
			// means no scan yet or no match, and then it runs again. The returned list is the
			// finder's own, so caller changes show up in later calls.
			if (all.isEmpty())
				scan(root);
			return files;
		}

		public List<File> getDirectories() {
			if (all.isEmpty())
				scan(root);
			return dirs;
		}

		public List<File> getAll() {
			if (all.isEmpty())
				scan(root);

			return all;
		}

		/**
		 * scan.
		 * 
		 * @param dir
		 *            the dir
		 */
		private void scan(File dir) {
			File[] list = dir.listFiles();
			if ((list == null) || (list.length == 0))
				return;
			// put all files in current dir to all
			for (File file : list) {
				// Each entry is tested for all and again for its kind list, so a match lands in
				// all and in exactly one of files or dirs.
				if (file.getName().matches(pattern))
					all.add(file);
				if (file.isFile()) {
					if (file.getName().matches(pattern))
						files.add(file);
				} else {
					if (file.getName().matches(pattern))
						dirs.add(file);
					// Directories are entered whether or not their own name matches, so matches
					// are found at any depth, even under non-matching folders.
					scan(file);
				}

			}
		}
	}

	/**
	 * renameFile
	 * 
	 * @param path
	 * @param newName
	 * @return
	 */
	public static boolean renameFile(String path, String newName) {
		boolean result = false;
		// The new name stays in the same parent directory: "/sdcard/a.txt" with "b.txt" becomes
		// "/sdcard/b.txt"; the path needs at least one "/" for the substring.
		if (0 != path.length()) {
			int i = path.lastIndexOf("/");
			String temp = path.substring(0, i);
			File oldFile = new File(path);
			if (oldFile.exists()) {
				File newFile = new File(temp + "/" + newName);
				result = oldFile.renameTo(newFile);
			}
		}
		return result;
	}

	/**
	 * 复制文件夹
	 * 
	 * @param src
	 *            源文件夹地址
	 * @param target
	 *            目标文件夹存放地址
	 * @return true or false
	 */
	private static boolean copyFolder(String src, String target) {
		boolean result = false;
		System.out.println("复制文件夹开始!");
		File srcFile = new File(src); // 获取其file对象
		if (!srcFile.exists()) { // 判断文件或文件夹是否存在
			System.out.println("源文件夹不存在");
		} else {
			String folderName = FileUtils.getFileName(src); // 获取源文件夹名
			// The copy goes into a subfolder named after the source, e.g. "/a/docs" into "/b"
			// yields "/b/docs".
			String targetFolder = target + File.separator + folderName;
			if (targetFolder.equals(src)) {
				System.out.println("目标文件夹与源文件夹重复");
			} else {
				File folder = new File(targetFolder);
				// An existing target folder makes the copy fail instead of merging into it.
				if (folder.exists()) {
					System.out.println("目标位置已有同名文件夹!");
				} else {
					folder.mkdirs(); // 创建目标文件夹
					File[] fileArray = srcFile.listFiles(); // 获取源文件夹当前下的文件或目录
					// An empty source folder counts as success; otherwise result holds the outcome
					// of the latest child copy.
					if (fileArray.length == 0) {
						result = true;
					}
					for (File file : fileArray) {
						if (file.isFile()) {
							// 源文件
							result = FileUtils.copyFile(file
									.getAbsolutePath(), targetFolder);
						}
						if (file.isDirectory()) {
							// 准备复制的源文件夹
							String dir1 = file.getAbsolutePath();
							// 准备复制的目标文件夹
							String dir2 = targetFolder;
							result = FileUtils.copyFolder(dir1, dir2);
						}
						// Stops at the first failed child and leaves the partial copy in place.
						if (!result) {
							// 如果复制文件失败立即退出循环
							break;
						}
					}
				}
			}
			if (result) {
				System.out.println("复制文件夹成功!");
			}
		}
		return result;
	}

	/**
	 * @param src
	 *            源文件地址
	 * @param target
	 *            目标文件存放地址(文件夹)
	 * @return true or false
	 */
	public static boolean copyFile(String src, String target) {
		boolean result = false;
		File srcFile = new File(src);
		if (!srcFile.exists()) { // 判断源文件是否存在
			System.out.println("源文件不存在");
		} else {
			// The substring keeps the leading separator, so "/a/b.txt" copied into "/c" gives
			// "/c/b.txt".
			String fileName = src.substring(src.lastIndexOf(File.separator));
			String targetName = target + fileName; // 复制到目标文件夹下的文件名
			// 如果目标文件路径和源文件路径是同一路径，则直接返回false，不进行复制
			if (targetName.equals(src)) {
				System.out.println("源文件路径和目标文件路径重复!");
			} else {
				// 判断目标位置是否有同名文件
				File fileNew = new File(targetName);
				// An existing file of the same name is never overwritten; the copy returns false
				// instead.
				if ((fileNew.exists()) && (fileNew.isFile())) {
					System.out.println("目标目录下已有同名文件!");
				} else {
					new File(target).mkdirs(); // 先建目录
					FileInputStream fiInput = null;
					FileOutputStream foutput = null;
					try {
						/** 建立文件输入输出流 */
						fiInput = new FileInputStream(src);
						foutput = new FileOutputStream(fileNew);
						/** 设置缓存 */
						byte[] buf = new byte[1024];
						int len;
						// Copies in 1 KB chunks until read returns -1; an IOException leaves
						// result false.
						while ((len = fiInput.read(buf)) != -1) {
							foutput.write(buf, 0, len);
						}

						fiInput.close();
						foutput.close();
						result = true;
					} catch (IOException e) {
						result = false;
					}
					if (result) {
						System.out.println("复制文件成功!");
					}
				}
			}
		}
		return result;
	}

	/**
	 * 递归删除文件或者文件夹
	 * 
	 * @param path
	 *            文件(文件夹)路径
	 * @return true or false
	 */
	public static boolean deleteRecursive(String path) {
		boolean result = true;
		File file = new File(path);
		// Children go first because File.delete only removes empty directories; the result is that
		// of deleting the directory itself. A path that is not a directory is left untouched and
		// reports true.
		if (file.isDirectory()) {
			File[] list = file.listFiles();
			for (File fileOrDir : list) {
				if (fileOrDir.isFile()) {
					result = FileUtils.deleteFile(fileOrDir);
				} else if (fileOrDir.isDirectory()) {
					result = FileUtils.deleteRecursive(fileOrDir
							.getAbsolutePath());
				}
				if (!result) {
					// 如果删除文件失败立即退出循环
					break;
				}
			}

			return file.delete();
		}
		return result;
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 * @return true or false
	 */
	public static boolean deleteFile(File file) {
		return file.delete();

	}

	// 取文件名
	public static String getFileName(String strFile) {
		// 将路径后面的separatorChar取消
		if (strFile.endsWith(File.separator))
			strFile = strFile.substring(0, strFile
					.lastIndexOf(File.separatorChar));
		// One trailing separator is dropped first, so "/a/b/" and "/a/b" both give "b"; a path
		// without separators comes back unchanged.
		return strFile.substring(strFile.lastIndexOf(File.separatorChar) + 1);
	}

	// 取父路径
	public static String getParentPath(String strFile) {
		if (strFile.endsWith(File.separator))
			strFile = strFile.substring(0, strFile
					.lastIndexOf(File.separatorChar));
		// Same trimming, then everything before the last separator: "/a/b/c.txt" gives "/a/b"; a
		// path without a separator makes substring(0, -1) throw StringIndexOutOfBoundsException.
		return strFile.substring(0, strFile.lastIndexOf(File.separatorChar));
	}

	// 取路径最后一段，没有时返回null
	public static String getLastPathSegment(String uri) {
		if (uri==null) {
			return null;
		}
		if (uri.endsWith(File.separator)) {
			uri = uri.substring(0, uri.lastIndexOf(File.separator));
		}
		// Splits on "/": "/a/b" gives "b" and "x" gives "x", while "" and "/" give null because
		// nothing follows the last slash.
		int index = uri.lastIndexOf("/");
		if (index < uri.length() - 1) {
			return uri.substring(index + 1, uri.length());

		}
		return null;
	}

	/**
	 * Resolves a content Uri through the media DATA column of the first row; without a cursor the
	 * Uri's own path is used, and null comes back when there is no row or no such column.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		String path = null;
		if (cursor == null) {
			path = uri.getPath();

		} else {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
			cursor.close();
		}
		return path;
	}

	 /**
	  * Collects only regular files while recursing into directories, so the list holds no
	  * directories; path must be an existing directory, since listFiles returns null otherwise.
	  */
	 public static List<File> listAllFiles(String path) {
		  File temp = new File(path);
		  List<File> result = new ArrayList<File>();
		  File[] files = temp.listFiles();
		  if (files.length == 0) {
		   System.out.println("no files");
		  } else {
		   for (File file : files) {
		    if (file.isDirectory()) {
		     result.addAll(listAllFiles(file.getPath()));
		    } else {
		     result.add(file);
		    }
		   }
		  }
		  return result;
		 }

	/**
	 * Reads the whole file into memory in 1000-byte chunks and returns null if opening or reading
	 * fails; the finally block closes the streams on error too, and closing an already closed
	 * stream has no effect.
	 */
	public static byte[] readBytes(String filePath) {
		FileInputStream fileInputStream = null;
		ByteArrayOutputStream out = null;
		byte[] byteArray = null;
		try {
			fileInputStream = new FileInputStream(filePath);
			out = new ByteArrayOutputStream(1000);
			byteArray = null;

			byte[] b = new byte[1000];
			int n;
			while ((n = fileInputStream.read(b)) != -1) {
				out.write(b, 0, n);
			}
			fileInputStream.close();
			out.close();
			byteArray = out.toByteArray();

			LogUtils.info("byteArray", "" + byteArray);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return byteArray;
	}

	/**
	 * Copies the assets listed in an assets.lst manifest into dir. dir is set by extractTo,
	 * extractToExternal or setDir and read by copyAsset, so one of these must run before copyAsset
	 * is called directly.
	 */
	public static class AssetExtractor {
		private final Context context;
		private final AssetManager assets;
		private File dir;

		public File getDir() {
			return dir;
		}

		public void setDir(File dir) {
			this.dir = dir;
		}

		private static final String ASSET_LIST_FILE = "assets.lst";

		public AssetExtractor(Context c) {
			context = c;
			assets = context.getAssets();
		}

		public boolean extractTo(File dest) throws IOException {
			List<String> absent = new ArrayList<String>();
			this.dir = dest;

			// Only names not already present under dest are copied, so repeat calls skip existing
			// files; a dest that is not an existing directory returns false without copying.
			if (dest.isDirectory()) {
				// get list of files to extract
				for (String file : readAssetList("")) {
					if (!(new File(dest, file).exists()))
						absent.add(file);
				}

				for (String file : absent)
					copyAsset(null, file);
				return true;
			}

			return false;
		}

		public boolean extractToExternal() throws IOException {
			List<String> absent = new ArrayList<String>();
			// The app-specific external files directory can be null when external storage is
			// unavailable, which leads to false.
			this.dir = context.getExternalFilesDir(null);

			if (dir != null) {
				// get list of files to extract
				for (String file : readAssetList("")) {
					if (!(new File(dir, file).exists()))
						absent.add(file);
				}

				for (String file : absent) {
					copyAsset(null, file);
				}
				return true;
			}

			return false;
		}

		/**
		 * Opens assets.lst inside the asset folder named by path and returns its lines in file
		 * order, one asset name per line.
		 */
		public List<String> readAssetList(String path) throws IOException {
			List<String> items = new ArrayList<String>();
			InputStream in = assets.open(new File(path + File.separator,
					ASSET_LIST_FILE).getPath());
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			String line = null;

			while ((line = reader.readLine()) != null)
				items.add(line);

			return items;
		}

		public File copyAsset(String path, String fileName) {
			// The target keeps the asset's folder but takes the name from FontNameMap, while the
			// source is still opened under its original name: "fonts/SView2DFont1.shx" is read as
			// is and written under its mapped name inside "fonts". fileName must contain a
			// separator for getParentPath.
			String parrentPath=FileUtils.getParentPath(fileName);
			String newName=FontNameMap.getInstance().mapName(FileUtils.getLastPathSegment(fileName));
			// 目标文件使用映射后的名称，源文件仍按原名称读取
			String targetName=parrentPath+File.separator+newName;
			// path, when given, prefixes only the source asset name, not the target.
			if (path != null) {
				fileName = path + File.separator + fileName;
			}

			File file = new File(dir, targetName);
			InputStream in;
			try {
				in = assets.open(new File(fileName).getPath());

				// Missing parent directories are created first so that FileOutputStream can open
				// the file.
				if (!file.exists()) {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				// transfer data
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					// A zero-length read falls back to a single-byte read, so the loop still
					// advances or ends at end of stream.
					if (len == 0) {
						int b;
						if ((b = in.read()) < 0)
							break;
						out.write(b);
					} else
						out.write(buf, 0, len);
				}
				out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

			return file;
		}
	}
	/**
     * Count of file which exist in the dir.
     */
    public static int countFiles(File dir) {
        // Counts regular files at every depth, not directories; a folder with two files and a
        // subfolder holding one file gives 3. dir must be an existing directory.
        File files[] = dir.listFiles();
        int count = 0;

        if (files.length == 0) {
            System.out.println("no files");
        } else {
            for (File file : files) {
                if (file.isDirectory()) {
                    count += countFiles(file);
                } else {
                    count++;
                }
            }
        }

        return count;
    }


	/**
	 * Offers the file to the apps that can receive it.
	 */
	public static void shareFile(Context context, String filePath) {
		// Sends the file as a generic binary stream through a chooser titled with its name;
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/octet-stream");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		Intent chooser = Intent.createChooser(intent, getFileName(filePath));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
