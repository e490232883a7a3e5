/*
 * Image helpers that write bitmaps to shared storage and fetch them over HTTP. saveBitmapToGallery
 * stores a JPEG, registers it with the media store and the media scanner, and shows a success
 * message. fetchBitmap decodes the response stream directly. downloadImage first copies the
 * response to a fixed file on external storage, then decodes that file and caches the result in a
 * static field.
 */
package ht.sview.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import ht.svbase.util.UIHelper;
import ht.sview.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {
	/**
	 * Holds the bitmap from the most recent successful downloadImage; a failed call returns null
	 * but leaves the earlier bitmap here.
	 */
	private static Bitmap lastDownloadedBitmap;

	/**
	 * 保存bitmap图片到相册
	 * 
	 * @param fileName 文件名（不含后缀）
	 */
	public static void saveBitmapToGallery(Context context, Bitmap bitmap, String fileName) {

		// Writes to DCIM/Camera/<fileName>.jpg at JPEG quality 90. insertImage then adds a second copy
		// through MediaStore.
		String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;

		String fileUri = null;
		FileOutputStream foutput = null;
		File file = null;
		try {
			file = new File(path, fileName + ".jpg");
			fileUri = file.toString();
			foutput = new FileOutputStream(fileUri);
			if (null != foutput) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, foutput);
			}
		} catch (Exception e) {
			e.getStackTrace();
		} finally {
			if (null != foutput) {
				try {
					foutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs whether or not the file write above succeeded, because exceptions from the write
		// are caught before this point.
		MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, fileUri, null);

		// 通知图库更新
		Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(file);
		scannerIntent.setData(uri);
		context.sendBroadcast(scannerIntent);

		UIHelper.showMessage(context, context.getString(R.string.savesuccess));
	}

	/**
	 * 从服务器获取图片
	 */
	public static Bitmap fetchBitmap(String path) {
		// Returns null when the URL is malformed, the connection fails or the body is not a
		// decodable image; the 6-second limit covers connecting only, and no read timeout is set
		// here.
		Bitmap bitmap = null;
		try {
			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(6000);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.connect();
			InputStream inputStream = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 下载图片到外部存储并解码
	 */
	public static Bitmap downloadImage(String path) {
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(50000);
			conn.setConnectTimeout(50000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			InputStream inStream = conn.getInputStream();
			// Every call writes to this same path under the external storage root, so each
			// download replaces the previous file.
			String filename = "dameinv.jpg";
			String posString = Environment.getExternalStorageDirectory() + "/" + filename;
			File file = new File(posString);

			// 下面对获取到的输入流进行读取
			BufferedInputStream bis = new BufferedInputStream(inStream);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			byte[] buf = new byte[1024];
			int len;
			while ((len = bis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}

			bos.flush();
			bos.close();
			bis.close();

			// 关闭输入流
			inStream.close();
			// Decoding from the saved file rather than from the stream leaves a copy of the image
			// on disk after the call.
			lastDownloadedBitmap = BitmapFactory.decodeFile(posString);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return lastDownloadedBitmap;
	}
}
