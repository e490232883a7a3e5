/*
 * Small file, preference and network helpers. Every method catches its own exceptions and only
 * prints the stack trace, so callers get no error signal beyond the return value: readObject gives
 * null and checkNetSpeed gives 0.0 on failure. saveObject and readObject use Java serialization
 * and pair up on the same path. The preference methods pair up on the same file name and key.
 */
package com.prirozo.conference.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileUtil {
	/**
	 * 使用FileOutputStream保存文件
	 * 
	 * @param fos
	 * @param arrayStream
	 */
	public static void save(FileOutputStream fos, byte arrayStream[]) {
		// Writes one byte per call and leaves the stream open; the caller owns fos and must close
		// it.
		try {
			for (int i = 0; i < arrayStream.length; i++) {
				fos.write(arrayStream[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用FileOutputStream保存并且关闭流
	 * 
	 * @param uri
	 * @param data
	 */
	public static void saveAndClose(String uri, byte[] data) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(uri);
			for (int i = 0; i < data.length; i++) {
				fos.write(data[i]);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存对象到本地
	 * 
	 * @param filename
	 * @param obj
	 */
	public static void saveObject(String filename, Object obj) {
		ObjectOutputStream oos = null;
		try {
			File file = new File(filename);
			if (!file.exists()) {
				// The parent folder is the text before the last "/". A name without "/" makes
				// substring throw, the catch below prints it, and nothing is saved. obj must be
				// Serializable, and the file is truncated before writeObject runs, so a failure
				// there can leave it empty.
				new File(filename.substring(0, filename.lastIndexOf("/")))
						.mkdirs();
				file.createNewFile();
			}

			oos = new ObjectOutputStream(new FileOutputStream(filename));
			oos.writeObject(obj);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取对象
	 * 
	 * @param filename
	 * @return
	 */
	public static Object readObject(String filename) {
		Object obj = null;
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(filename));
			obj = ois.readObject();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}

	/**
	 * 模式是私有的
	 * 
	 * @param key
	 * @param value
	 */
	public static void saveSharedPreferences(Context context, String sp, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static String readSharedPreferences(Context context, String sp, String key) {
		if(context==null){
			return "";
		}
		SharedPreferences preferences = context.getSharedPreferences(sp, Context.MODE_PRIVATE);
		// Returns "" both when the key is missing and when context is null, so a stored "" cannot
		// be told apart from no value.
		return preferences.getString(key, "");
	}
	/**
	 * 根据网络地址来检查网络速度
	 * @param address
	 * @return
	 */
	public static double checkNetSpeed(String address){
		URL url;
		InputStream input = null;
		double speed = 0.0D;
		try {
			url = new URL(address);//获得文件
			URLConnection connection =url.openConnection();//打开网络连接
			connection.setConnectTimeout(20*1000);//连接超时时间：20秒
			connection.setReadTimeout(20*1000);//读取超时时间：20秒
			int length = connection.getContentLength();//获得文件大小
			input = connection.getInputStream();//获得流链接
			byte[] buffer = new byte[1024];
			
			long beginTime = System.currentTimeMillis();
			while (input.read(buffer) != -1) {}
			
			// The result is bytes per millisecond, timed from after the stream opens: 1,048,576
			// bytes in 2000 ms gives 524.288. Without a Content-Length header, length is -1 and
			// the result is negative.
			speed = (double) length/(System.currentTimeMillis()-beginTime);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			//关闭连接
			if(input!=null){
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return speed;
	}
}
