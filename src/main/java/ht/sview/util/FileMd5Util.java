/*
 * Computes a file's MD5 as lowercase hex. It normalises the path, drops a "file:" prefix when the
 * plain path is missing, streams the file through a DigestInputStream and encodes the digest. Any
 * failure prints a stack trace and returns null.
 */
package ht.sview.util;

import android.net.Uri;

import ht.svbase.util.TransePathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class FileMd5Util {
	/**
	 * Static, and rewritten on every computeMd5 call.
	 */
	private static String path;

	public static String computeMd5(File file) {
		DigestInputStream digestInputStream = null;
		String digestHex = null;

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			path = TransePathUtil.transePath(Uri.decode(new File(Uri.encode(file.toString())).getPath()));
			File realFile = new File(path);
			// 路径不存在且带有"file:"前缀时，去掉前缀再使用
			if (!realFile.exists() && realFile.getPath().contains("file:/") && realFile.getPath().startsWith("file:/")) {
				// substring(5) removes "file:", so "file:/sdcard/a.svl" becomes "/sdcard/a.svl".
				realFile = new File(realFile.getPath().substring(5, realFile.getPath().length()));
			}

			digestInputStream = new DigestInputStream(new FileInputStream(realFile), digest);
			byte[] buf = new byte[8192];

			// The stream updates the digest as bytes pass through it, so the loop only has to
			// drain the file.
			while (digestInputStream.read(buf) > 0) {
				digest = digestInputStream.getMessageDigest();
			}

			digestHex = toHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (digestInputStream != null) {
					digestInputStream.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return digestHex;
	}

	public static String toHex(byte[] data) {
		final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		char[] chars = new char[data.length * 2];
		int j = 0;

		for (byte b : data) {
			// Masks each byte to 0–255 and emits two hex digits for it: -1 gives "ff" and 10 gives
			// "0a", so 16 bytes make 32 characters.
			int ui = 0xff & b;
			chars[j++] = HEX[ui >>> 4 & 0xf];
			chars[j++] = HEX[ui & 0xf];
		}

		return new String(chars);
	}

}
