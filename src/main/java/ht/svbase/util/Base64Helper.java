package ht.svbase.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class Base64Helper {
	/**
	 * 将byte[]编码为Base64字符串
	 * 
	 * @param bytes byte[]
	 * @return 编码后的Base64字符串
	 */
	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * 将Base64字符串解码为byte[]
	 * 
	 * @param str Base64字符串
	 * @return 解码后的byte[]
	 */
	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}
	
	/**
	 * 把字符串转换为Base64字符串
	 * */
	public static String strEncodeToBase64(String str){
		String strResult = "null";
		Charset BeiJingCharset = Charset.forName("GB2312");
		// The buffer is sized to the character count, so a null str throws here; GB2312 output may
		// be longer than the input.
		CharBuffer cBuffer = CharBuffer.allocate(str.length());
		cBuffer.put(str);
		cBuffer.flip();
		ByteBuffer aimBuffer = BeiJingCharset.encode(cBuffer);
		// array() is the encoder's whole backing array, which can hold unused bytes past limit();
		// they are encoded too.
		strResult = Base64Helper.encode(aimBuffer.array());
		return strResult;
	}
	/**
	 * 把Base64字符串转换为字符串
	 * */
	public static String Base64DecodeToString(String str){
		String strResult = "null";
		ByteBuffer sourceBuffer = ByteBuffer.wrap(Base64Helper.decode(str));
		Charset BeiJingCharset = Charset.forName("GB2312");
		CharBuffer aimBuffer = BeiJingCharset.decode(sourceBuffer);
		// array() may be longer than the decoded text, so only the chars up to limit() are taken.
		strResult = aimBuffer.toString();
		return strResult;
	}
}
