/*
 * Static file helpers for Android storage: copying, moving, deleting and renaming files and
 * folders, listing and searching folder trees, reading files into memory, turning content URIs
 * into paths and copying bundled assets out. copyGeneralFile URL-decodes both paths and hands a
 * file to copyFile or a folder to copyDirectory, which recreates the folder under the target and
 * recurses through copyFile and itself. cutGeneralFile runs that copy and then deleteGeneralFile,
 * which dispatches to deleteFile or the recursive deleteDirectory. copyFile keeps its translated
 * source path in the static field path. SearchFile walks a tree once and caches what it finds, and
 * AssetCopyer reads assets.lst lists to decide which assets to copy.
 */
package ht.svbase.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作类
 */
public class FileHelper {
	public static final String foldername = "qualitytools";
	/**
	 * 30 × 1024 × 1024 = 31,457,280 bytes.
	 */
	public static final int MAXSIZE = 30 * 1024 * 1024;
	/**
	 * 2 × 1024 × 1024 = 2,097,152 bytes.
	 */
	public static final int cacheLength = 2 * 1024 * 1024;
	/**
	 * Shared by every call: copyFile overwrites it with the translated source path before any
	 * check, so it holds the value from the latest copyFile call.
	 */
	private static String path;

	/**
	 * 复制文件
	 * 
	 * @param sourcePath
	 * @param targetPath
	 * @return
	 */
	public static boolean copyGeneralFile(String sourcePath, String targetPath) {
		// Example: "/sdcard/my%20doc+1.txt" decodes to "/sdcard/my doc 1.txt", since URLDecoder
		// also turns '+' into a space; a failed decode is logged and leaves the paths as they are.
		boolean bReslut = false;	
		try {
			// Both paths are URL-decoded here, once; copyDirectory and copyFile take them as they are.
			sourcePath = URLDecoder.decode(sourcePath, "utf-8");
			targetPath = URLDecoder.decode(targetPath, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.Err(e);
		}
		File source = new File(sourcePath);
		// A missing source returns false before anything is created at the target.
		if (!source.exists()) {
			return bReslut;
		}
		// targetPath is the folder that receives the source, not its new name:
		// copyGeneralFile("/x/a.txt", "/y") writes /y/a.txt, and a folder /x/pics becomes /y/pics.
		if(source.isFile()){
			return copyFile(sourcePath, targetPath);
		}else if (source.isDirectory()) {
			// 如果是目录的话
			return copyDirectory(sourcePath, targetPath);
		}
		// Reached only for an existing entry that is neither a regular file nor a directory.
		return bReslut;
	}
	
	/**
	 * 删除文件 目录
	 * @param desPath
	 * @return
	 */
	public static boolean deleteGeneralFile(String desPath){
		// The path is used as given, with no URL decoding; a missing path returns false.
		boolean bResult = false;
		File f = new File(desPath);
		if (!f.exists()) {
			return bResult;
		}
		if (f.isDirectory()) {
			bResult = deleteDirectory(f.getAbsolutePath());
		} else if (f.isFile()) {
			bResult = deleteFile(f);
		}
		return bResult;
	}

	/**
	 * 剪切文件
	 * 
	 * @param sourcePath
	 * @param targetPath
	 * @return
	 */
	public static boolean cutGeneralFile(String sourcePath, String targetPath) {
		try {
			sourcePath = URLDecoder.decode(sourcePath, "utf-8");
			targetPath = URLDecoder.decode(targetPath, "utf-8");
		} catch (UnsupportedEncodingException e) {

		}
		// The source is deleted only after the copy reports success, so a failed copy leaves it
		// untouched.
		boolean bReslut = copyGeneralFile(sourcePath, targetPath);
		if (!bReslut) {
			return bReslut;
		}
		// A false here can follow a successful copy, in which case both the source and the copy
		// remain.
		return deleteGeneralFile(sourcePath);
	}
	
	/**
	 * 把字节编码 转成File 写入指定的目录文件中
	 * @param streamInfo
	 * @param pictureCachePath
	 * @return
	 */
	
	public static File getFileFromBytes(String streamInfo, String pictureCachePath) {
        // Writes streamInfo, encoded with the platform default charset, into the file at
        // pictureCachePath and replaces any contents.
        File ret = null;
        byte[] bytes = streamInfo.getBytes();
        BufferedOutputStream stream = null;
        try {
            File file = new File(pictureCachePath);
            // ret is assigned before the stream is opened, so the File is returned even when
            // opening or writing throws.
            ret = file;
            FileOutputStream fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return ret;
    }
	
	
	
	/**
	 * 获取当前app的工作目录
	 * @param appName app的名字
	 * @return
	 */
	public static String getAppWorkPath(String appName) {
		File dir = null;
		// Example: appName "qualitytools" gives <root>/qualitytools, where the root is the SD card
		// root from SDCardHelper or else Environment.getRootDirectory().
		if (SDCardHelper.ExistSDCard()) {// 判断sd card是否存在
			String storageDirectory = SDCardHelper.getSDRootDir(); // 获取默认的路径
			dir = new File(storageDirectory + "/" + appName);
		} else {
			String storageDirectory = Environment.getRootDirectory().getPath();
			dir = new File(storageDirectory + "/" + appName);
		}

		try {
			if (!dir.exists()) {

				dir.mkdirs();
			}
		} catch (Exception e) {
			Log.Err(e);
		}

		// The path is returned whether or not mkdirs succeeded.
		return dir.getPath();
	}

	/**
	 * 得到该文件的大小
	 * @param filePath 文件路径
	 * @return 该文件的大小，以字节为单位
	 */
	public static long getFileSize(String filePath) {
		// Returns 0 for a null or empty path, a missing entry or a directory, so 0 does not tell
		// these cases apart from an empty file.
		long size = 0;
		if (filePath != null && filePath.length() > 0) {
			File file = new File(filePath);
			if (file.exists() && file.isFile()) {
				size = file.length();
			}
		}
		return size;
	}

	/**
	 * 将一个调整为utf-8编码的
	 * @param utfPath 以编码的路径
	 * @return　返回解码后的一个路径
	 */
	public static String getUTF8FilePath(String utfPath) {
		// Returns null only if decoding throws UnsupportedEncodingException; a malformed escape
		// such as "%zz" makes URLDecoder throw IllegalArgumentException to the caller.
		String path = null;
		try {
			path = URLDecoder.decode(utfPath, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.Err(e);
		}

		return path;
	}

	/**
	 * 创建该文件目录
	 * @param filePath　文件路径
	 */
	public static void mkDirs(String filePath) {
		File dir = new File(filePath);
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
			Log.Err(e);
		}
	}

	/**
	 * 检查该文件的Path 目录是否存在
	 * @param filePath
	 */
	public static void checkPath(String filePath) {

		// Creates the parent folder of filePath, not filePath itself: "/a/b/c.txt" creates /a/b.
		String dir = FileHelper.getDirPath(filePath);

		File dirfile = new File(dir);
		try {
			if (!dirfile.exists()) {
				dirfile.mkdirs();
			}
		} catch (Exception e) {
			Log.Err(e);
		}
	}

	/**
	 * 层级遍历文件夹,按照正则找出符合的文件.
	 * @param path 文件路径
	 * @param regex 匹配正则
	 * @return
	 */
	public static List<File> serarchFile(String path, String regex) {
		// The regex must match the whole name of an entry, not its path, and all subfolders are
		// searched; the result holds matching files only, because SearchFile adds only files to
		// that list.
		SearchFile file = new SearchFile(path, regex);
		return file.allFilesAndDirectory();
	}
	/**
	 * 重命名文件
	 * 
	 * @param filePath
	 * @param rename
	 * @return
	 */
	public static boolean renameFile(String filePath, String rename) {
		boolean bReslut = false;
		// An empty path returns false at once.
		if (filePath.length() == 0)
			return bReslut;
		// Splits on "/": "/a/b/old.txt" with rename "new.txt" moves to /a/b/new.txt; a path with
		// no "/" makes substring throw.
		String sDir = filePath.substring(0, filePath.lastIndexOf("/"));
		File file = new File(filePath);
		File destFile = null;
		if (file.exists()) {
			destFile = new File(sDir + "/" + rename);
			// The result of renameTo is returned as it is; false also covers a missing source.
			bReslut = file.renameTo(destFile);
		}
		return bReslut;
	}

	/**
	 * 复制文件夹
	 * 
	 * @param sourcePath
	 * @param targetPath
	 * @return
	 */
	private static boolean copyDirectory(String sourcePath, String targetPath) {	
		// The paths come decoded from copyGeneralFile or are plain child paths, so they are used
		// as they are.
		File des = new File(sourcePath);
		if (!des.exists()) {
			return false;
		}

		// 目标文件加
		String dirName = getDirName(sourcePath);
		// Example: source "/a/pics" into target "/b" gives /b/pics.
		String directoryPath = targetPath + File.separator + dirName;
		// Copying a folder into its own parent would target the folder itself, so it returns
		// false.
		if (directoryPath.equals(sourcePath)) {
			return false;
		}
		File dir = new File(directoryPath);
		// An existing target folder is never merged into; the copy is refused.
		if (dir.exists()) {
			return false;
		} else {
			dir.mkdirs();
		}
		boolean bReslut = false;
		// 取出文件夹下的目录
		File files[] = des.listFiles();
		// An empty source folder counts as copied once its empty counterpart has been created.
		if (files.length == 0) {
			return true;
		}
		// Children are copied into the new folder, so the tree is mirrored level by level; the
		// loop stops at the first failed child and leaves whatever was already copied.
		for (File file : files) {
			if (file.isFile()) {
				bReslut = copyFile(file.getAbsolutePath(), directoryPath);
			} else if (file.isDirectory()) {
				bReslut = copyDirectory(file.getAbsolutePath(), directoryPath);
			}
			if (!bReslut) {
				return bReslut;
			}
		}
		return bReslut;
	}

	/**
	 * 复制文件
	 * 
	 * @param sourcePath
	 * @param targetPath
	 * @return
	 */
	public static boolean copyFile(String sourcePath, String targetPath) {
		boolean bReslut = false;
		// The source path first goes through TransePathUtil.transePath, and that result is used
		// for every check and for reading.
		path = TransePathUtil.transePath(sourcePath);
		File file = new File(path);
		if (!file.exists()) {
			return bReslut;
		}
		File target = null;
		// Appends the source's last segment, separator included: path "/x/doc.txt" with target
		// "/y" gives /y/doc.txt.
		String txtPath = targetPath + path.substring(path.lastIndexOf(File.separator));
		// Copying a file onto itself returns false.
		if (txtPath.equals(path)) {
			return bReslut;
		}
		// 目标文件存在的
		target = new File(txtPath);
		// An existing target file is not overwritten; false is returned instead.
		if (target.exists() && target.isFile()) {
			return bReslut;
		}

		// 创建文件
		File tar = new File(targetPath);
		// Creates the target folder and any missing parents before writing.
		tar.mkdirs();
		try {
			FileInputStream in = new FileInputStream(path); // 创建两个file对象
			FileOutputStream out = new FileOutputStream(target);
			byte[] bt = new byte[1024]; // 以1K为单位读入
			int count;
			while ((count = in.read(bt)) != -1) { // 文件复制的核心代码
				out.write(bt, 0, count); // 逐段读入内存并写出文件
			}
			in.close(); // 关闭输入输出流
			out.close();
			// True is returned only after all bytes are written and both streams are closed; an
			// IOException is printed and gives false.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bReslut;
	}

	/**
	 * 删除文件夹
	 * 
	 * @param sourcePath
	 * @return
	 */
	public static boolean deleteDirectory(String sourcePath) {
		// Returns true for any path that is not a directory, missing ones included, without
		// deleting anything.
		boolean bReslut = true;	
		File dir = new File(sourcePath);

		if (!dir.isDirectory()) {
			return bReslut;
		}
		
		File files[] = dir.listFiles();
		// Children go first, because a directory must be empty before File.delete can remove it.
		for (File file : files) {
			if (file.isFile()) {
				bReslut = deleteFile(file); // 删除文件
			} else if (file.isDirectory()) {
				bReslut = deleteDirectory(file.getAbsolutePath()); // 如果是目录先删除子文件
			}
			if (!bReslut) {
				break;
			}
		}
		
		// Runs even after a child has failed; a folder left non-empty makes this delete fail, and
		// the method then returns false.
		return dir.delete();
	}



	/**
	 * 删除文件
	 * 
	 * @param file
	 * @return
	 */
	public static boolean deleteFile(File file) {
		return file.delete();
	}

	/**
	 * Strips one trailing separator, then returns the last segment: "/a/b/" gives "b", and a name
	 * without a separator comes back whole.
	 */
	public static String getDirName(String dirPath) {
		if (dirPath.endsWith(File.separator)) {
			dirPath = dirPath.substring(0, dirPath.lastIndexOf(File.separator));
		}
		return dirPath.substring(dirPath.lastIndexOf(File.separator) + 1);
	}

	/**
	 * 获取目录的上级目录
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getDirPath(String filePath) {
		// Strips one trailing separator, then cuts at the last one: "/a/b/" and "/a/b.txt" both
		// give "/a", "/a" gives "", and a path with no separator makes substring throw.
		if (filePath.endsWith(File.separator)) {
			filePath = filePath.substring(0, filePath.lastIndexOf(File.separator));
		}
		return filePath.substring(0, filePath.lastIndexOf(File.separator));
	}

	/**
	 * 根据filepath 获取文件名称
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getFileName(String filePath) {
		// Strips a trailing File.separator, then takes what follows the last "/": "/a/b.txt" gives
		// "b.txt", "b.txt" stays as it is, and "/" and "/a//" give null.
		String fileName = null;
		if (filePath == null) {
			return fileName;
		}
		if (filePath.endsWith(File.separator)) {
			filePath = filePath.substring(0, filePath.lastIndexOf(File.separator));
		}

		int index = filePath.lastIndexOf("/");

		if (index < (filePath.length() - 1)) {
			fileName = filePath.substring(index + 1, filePath.length());
		}

		return fileName;
	}

	/**
	 * 根据uri返回设备上的真实路径
	 * 
	 * @param context
	 * @param contentUri
	 * @return
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String path = null;
		// Asks the content resolver for the MediaStore DATA column of the first row.
		Cursor cursor = context.getContentResolver().query(contentUri, null,
				null, null, null);
		if (cursor == null) {
			Uri newuri = Uri.parse(encodeUnRecognChar(contentUri.toString()));
			path = newuri.getPath();
		} else {
			// An empty result or one without a DATA column gives the URI's own path, as with no
			// cursor.
			int idx = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			if (cursor.moveToFirst() && idx >= 0) {
				path = cursor.getString(idx);
			} else {
				path = Uri.parse(encodeUnRecognChar(contentUri.toString())).getPath();
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 根据指定的目录 递归获取该目录下的所有文件集合
	 * 
	 * @param path
	 * @return
	 */
	public static List<File> getFiles(String path) {
		// Directories are walked but not listed; only files are returned, minus any whose name
		// ends in ".svp".
		File fs[] = null;
		File dim = new File(path);
		List<File> listF = new ArrayList<File>();
		fs = dim.listFiles();
		// A missing, unreadable or empty folder gives an empty list.
		if (fs == null || fs.length==0) {
			return listF;
		}
		for (File d : fs) {

			if (d.isDirectory()) {
				List<File> tmps = getFiles(d.getPath());
				listF.addAll(tmps);
			} else {
				if (d.getName().endsWith(".svp")) {
					continue;
				}
				listF.add(d);
			}
		}
		return listF;
	}

	/**
	 * 根据path 获取文件的byte[]
	 * 
	 * @param filePath
	 * @return
	 */
	public static byte[] getByte(String filePath) {
		// Reads the whole file into memory in 1000-byte chunks; any failure returns null.
		FileInputStream fis = null;
		ByteArrayOutputStream os = null;
		byte[] byteArray = null;
		try {
			fis = new FileInputStream(filePath);
			byteArray = null;
			os = new ByteArrayOutputStream(1000);
			byte[] buf = new byte[1000];
			int len;
			while ((len = fis.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			fis.close();
			os.close();
			byteArray = os.toByteArray();
			// Logs the array's identity string, not its contents.
			Log.i("byteArray", "" + byteArray);
		} catch (Exception e) {
			e.printStackTrace();
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return byteArray;
	}

	public static int GetFilesCount(File f) {
		// Counts files in all subfolders; directories themselves add nothing.
		int n = 0;
		File files[] = f.listFiles();
		if (files.length == 0) {
			return n;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				n += GetFilesCount(file);
			} else {
				++n;
			}
		}
		return n;
	}

	/**
	 * 拷贝文件
	 * 
	 * @param is
	 * @param filePath
	 * @throws Exception
	 */
	public static void copyFile(InputStream is, String filePath)
			throws Exception {
		// Overwrites filePath and closes is as well as the output, so the caller must not reuse
		// the stream.
		OutputStream os = null;
		try {
			os = new FileOutputStream(filePath);
			// The stream is read to its end; available() is only an estimate of the readable
			// bytes and would cut a stream short.
			int pageSize = 1024 * 10; // 10K一次拷贝
			byte[] buffer = new byte[pageSize];
			int count;
			while ((count = is.read(buffer)) != -1) {
				if (count > 0) {
					os.write(buffer, 0, count);
				}
			}
		} finally {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}

	/**
	 * Copies the assets named in assets.lst into a directory and skips names that already exist
	 * there.
	 */
	public static class AssetCopyer {
		private static final String ASSET_LIST_FILENAME = "assets.lst";
		private final Context mContext;
		private final AssetManager mAssetManager;
		/**
		 * Target folder for copy(String, String); copyToDir and copy() set it, so copy(String,
		 * String) needs one of them or setmAppDirectory to run first.
		 */
		private File mAppDirectory;

		public File getmAppDirectory() {
			return mAppDirectory;
		}

		public void setmAppDirectory(File mAppDirectory) {
			this.mAppDirectory = mAppDirectory;
		}

		public AssetCopyer(Context context) {
			this.mContext = context;
			mAssetManager = context.getAssets();
		}

		/**
		 * Returns false if dir is not an existing directory; every missing name from the top-level
		 * list is gathered before any copying starts.
		 */
		public boolean copyToDir(File dir) throws IOException {
			List<String> list = new ArrayList<String>();
			mAppDirectory = dir;
			if (!mAppDirectory.isDirectory()) {
				return false;
			}
			for (String assetFname : getAssetsList("")) {
				File file = new File(mAppDirectory, assetFname);
				if (!file.exists()) {
					list.add(assetFname);
				}
			}
			for (String assetFname : list) {
				// A null subDir keeps each listed name relative to the asset root.
				copy(null, assetFname);
			}
			return true;
		}
		public boolean copy() throws IOException {
			List<String> list = new ArrayList<String>();
			// getExternalFilesDir returns null when shared storage is unavailable, and this method
			// then returns false.
			mAppDirectory = mContext.getExternalFilesDir(null);
			if (mAppDirectory == null) {
				return false;
			}
			for (String assetFname : getAssetsList("")) {
				File file = new File(mAppDirectory, assetFname);
				if (!file.exists()) {
					list.add(assetFname);
				}
			}
			for (String assetFname : list) {
				// Copy the file to the application directory
				copy(null, assetFname);
			}
			return true;
		}

		public List<String> getAssetsList(String subDir) throws IOException {
			List<String> filelist = new ArrayList<String>();
			// The list file must exist for the given sub-folder; with "" it is the top-level
			// "assets.lst", since the asset manager resolves no path that starts with a separator.
			InputStream ais = mAssetManager.open("".equals(subDir) ? ASSET_LIST_FILENAME : new File(subDir + File.separator+ASSET_LIST_FILENAME).getPath());
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					ais));
			String filename;
			try {
				// Each line, blank ones included, is one name relative to subDir.
				while ((filename = reader.readLine()) != null) {
					filelist.add(filename);
				}
			} finally {
				reader.close();
			}
			return filelist;
		}

		public File copy(String subDir, String filename) throws IOException {
			String assetPath = filename;
			if (subDir != null) {
				assetPath = subDir + File.separator + filename;
			}
			// Reads subDir/filename but writes mAppDirectory/filename, so subDir does not appear
			// in the output: subDir "fonts" with filename "a.ttf" writes <dir>/a.ttf.
			InputStream is = mAssetManager.open(new File(assetPath).getPath());

			File file = new File(mAppDirectory, filename);
			// Creating the parent folders lets listed names that contain folders be written.
			file.getParentFile().mkdirs();
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);

				byte[] tmp = new byte[1024];
				int n;
				while ((n = is.read(tmp)) != -1) {
					// A zero-length read makes progress by reading one byte on its own; a -1 from
					// that read ends the copy.
					if (n == 0) {
						n = is.read();
						if (n < 0)
							break;
						// Write the unsigned 8-bit byte
						out.write(n);
						continue;
					}
					out.write(tmp, 0, n);
				}
			} finally {
				is.close();
				if (out != null) {
					out.close();
				}
			}
			return file;
		}
	}

	// 对路径中的 %、#、& 进行URL编码
	public static String encodeUnRecognChar(String url) {
		// Only %, # and & are replaced; a string with '=' but none of these comes back unchanged.
		if (url.contains("%") || url.contains("#") || url.contains("&")|| url.contains("=")) {
				try {
					// % goes first so that the '%' of the %23 and %26 added below is not escaped
					// again: "a#b&c%" becomes "a%23b%26c%25".
					url = url.replaceAll("%", URLEncoder.encode("%", "utf-8"));
					url = url.replaceAll("#", URLEncoder.encode("#", "utf-8"));
					url = url.replaceAll("&", URLEncoder.encode("&", "utf-8"));

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		}
		return url;
	}
	
	/**
	 * 层级遍历文件夹//遇到目录继续递归查找
	 */
	public static final class SearchFile {

		private List<File> fileList = new ArrayList<File>();

		/**
		 * Matching directories; each of them is also searched.
		 */
		private List<File> directoryList = new ArrayList<File>();

		/**
		 * Matching regular files, the same entries as fileList; whether it is empty decides if
		 * search runs.
		 */
		private List<File> list = new ArrayList<File>();

		private File file;

		private String regex;

		public SearchFile(File file) {
			super();
			this.file = file;
			this.regex = ".*";
		}

		public SearchFile(File file, String regex) {
			super();
			this.file = file;
			this.regex = regex;
		}

		public SearchFile(String path) {
			super();
			this.file = new File(path);
			this.regex = ".*";
		}

		public SearchFile(String path, String regex) {
			super();
			this.file = new File(path);
			this.regex = regex;
		}

		/**
		 * 每次全查
		 * 
		 * @return
		 */
		public List<File> files() {
			// Covers the top level only, files and folders alike, and is recomputed on every call.
			File[] hFiles = this.file.listFiles();
			List<File> hList = new ArrayList<File>();
	
			for (File mFile : hFiles) {
				if (mFile.getName().matches(regex)) {
					hList.add(mFile);
				}
			}
			return hList;
		}

		public List<File> allFiles() {
			// search runs while list is empty; when no file matched, a later call walks the tree
			// again and appends to the lists without clearing them.
			if (list.isEmpty()) {
				search(this.file);
			}
			return fileList;
		}
		public List<File> allDirectory() {
			if (list.isEmpty()) {
				search(this.file);
			}
			return directoryList;
		}
		public List<File> allFilesAndDirectory() {
			if (list.isEmpty()) {
				search(this.file);
			}
			return this.list;
		}

		private void search(File file) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				return;
			}
			for (File f : files) {
				// String.matches needs the whole name to match: ".*\\.txt" takes "a.txt" but not
				// "a.txt.bak".
				if (f.isFile() && f.getName().matches(regex)) {
					list.add(f);
				}
				if (f.isFile() && f.getName().matches(regex)) {
					fileList.add(f);
				} else if (f.getName().matches(regex)) {
					directoryList.add(f);
					search(f);
				} else {
					// Non-matching files also arrive here; listFiles gives null for them and
					// search returns at once.
					search(f);
				}
			}
		}

	}
}
