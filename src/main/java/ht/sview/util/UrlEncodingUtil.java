package ht.sview.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL编码的util
 */
public class UrlEncodingUtil {

	/**
	 * Shared static field, so concurrent callers can overwrite each other's result.
	 */
	private static String encodedName = "";

	/**
	 * Only the part after the last slash is encoded; a URL without a slash is encoded whole.
	 */
	public static String encodeLastSegment(String url) {
		String lastSegment = url.substring((url.lastIndexOf("/") + 1));
		try {
			encodedName = URLEncoder.encode(lastSegment,"utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url.substring(0, (url.lastIndexOf("/") + 1)) + encodedName;
	}
}
