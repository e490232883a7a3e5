package com.prirozo.conference.util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/*
 * String 的一些常用处理，和一些工具型的方法。
 */
public class StringUtil {
	
	public static boolean isNullOrBlank(String str) {
		// Trimming makes whitespace-only input count as blank, so "  " returns true.
		return (str == null || str.trim().equals(""));
	}
	
	// 返回由本时区转换的时间值
	public static String dateToStr(Date date, String patten) {
		// No time zone is set, so the formatter uses the JVM default and the result matches
		// dateToStrInLocale.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(patten);
		return simpleDateFormat.format(date);
	}
	public static String dateToStrInGMT(Date date, String patten) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(patten);
		// Forcing GMT renders the same Date with zero offset, so midnight GMT prints as 00:00
		// whatever the host zone.
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return simpleDateFormat.format(date);
	}
	// 返回由默认时区转换的时间值
	public static String dateToStrInLocale(Date date, String patten) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(patten);
		simpleDateFormat.setTimeZone(TimeZone.getDefault());
		return simpleDateFormat.format(date);
	}
	
	// 从本时区格式取值
	public static Date strToDate(String str, String patten) {
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(patten);
			return simpleDateFormat.parse(str);
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure, including null input or a bad pattern, becomes an unchecked
			// exception after the stack trace is printed.
			throw new RuntimeException("'"+patten+"' Patterned Failed ");
		}
	}
	// 从GMT时间格式取值
	public static Date strToDateInGMT(String str, String patten){
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(patten);
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			return simpleDateFormat.parse(str);
		} catch (Exception e) {
			// Unlike the other two parsers, this message includes the input text.
			throw new RuntimeException("Time:"+str+" '"+patten+"' Patterned Failed ");
		}
	}
	// 从默认时区格式取值
	public static Date strToDateInLocale(String str, String patten) {
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(patten);
			simpleDateFormat.setTimeZone(TimeZone.getDefault());
			return simpleDateFormat.parse(str);
		} catch (Exception e) {
			throw new RuntimeException("'"+patten+"' Patterned Failed ");
		}
	}
	
	private static final String algorithm = "DES";
	/**
	 * The key is built once from the literal's bytes in the platform default charset and shared by
	 * encrypt and decrypt.
	 */
	private static final SecretKey deskey = new SecretKeySpec("CHANGEME".getBytes(),algorithm);
	
	public static String encrypt(String strIn)
	{
		byte[] inBytes = strIn.getBytes();
		byte[] outBytes = null;
		try {
			// Asking for plain "DES" takes the provider's default mode and padding, so decrypt
			// must request the same name to reverse it.
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, deskey);
			outBytes = cipher.doFinal(inBytes);
		} catch (Exception e) { 
			e.printStackTrace();
			// On cipher failure the plain bytes are hex-encoded instead, so the output is still a
			// hex string but not ciphertext.
			outBytes = inBytes;
		}
		return trHexToString(outBytes);
	}
	
	public static String decrypt(String strIn) {
		byte[] inBytes = strIn.getBytes();
		byte[] outBytes = null;
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, deskey);
			// The input is read as hex made by encrypt; if decoding or decryption fails, the input
			// string comes back unchanged.
			outBytes = cipher.doFinal(trStringToHex(strIn));
		} catch (Exception e) { 
			outBytes = inBytes;
		}
		return new String(outBytes);
	}
	//字节数组到Hex字符串的转换
	private static String trHexToString(byte[] byteIn)
	{
		int i = 0,sHex = 0;
		String strRet = new String("");
		
		int nSize = byteIn.length;
		
		for (i=0;i<nSize;i++)
		{
				sHex = byteIn[i];
				// Java bytes are signed, so adding 256 maps -1 to 255, which then prints as FF.
				if (sHex < 0) sHex = 256 + sHex;
				// Values below 16 get a leading zero so each byte takes exactly two characters,
				// e.g. 10 gives "0A"; output length is twice the input length.
				if (sHex < 16) strRet = strRet + "0" + Integer.toHexString(sHex).toUpperCase();
				else strRet = strRet + Integer.toHexString(sHex).toUpperCase();
		}
		
		return strRet;
	}
	
	//Hex字符串到字节数组的转换
	private static byte[] trStringToHex(String strIn)
	{
		byte[] baRet;
		int nSize = strIn.length();
		byte tmp[] = strIn.getBytes();
		// Odd lengths round up, but the loop fills only nSize/2 pairs, so for "ABC" the array has
		// length 2 and the second byte stays 0.
		int nRetSize = (nSize + 1)/2 ;
		baRet = new byte[nRetSize];
		
		for (int i=0;i<(nSize/2);i++)
		{
			baRet[i] = 0;
			
			if ((tmp[2*i]>='0') && (tmp[2*i]<='9')){
				// The high nibble is the digit value times 16; byteValue wraps 'F' (15*16=240) to
				// -16, which keeps the same bit pattern.
				baRet[i] = new Integer((tmp[2*i]-'0')*16).byteValue();
			}
			else if ((tmp[2*i]>='A') && (tmp[2*i]<='G')) {
				baRet[i] = new Integer(((tmp[2*i]-'A')+10)*16).byteValue();
			}
			else if ((tmp[2*i]>='a') && (tmp[2*i]<='g')) {
				baRet[i] = new Integer(((tmp[2*i]-'a')+10)*16).byteValue();
			}
			else baRet[i] = new Integer((tmp[2*i]-'0')*16).byteValue();
	
			if ((tmp[2*i+1]>='0') && (tmp[2*i+1]<='9')){
				// The low nibble is added onto the high nibble, e.g. "A5" gives 160+5=165, stored
				// as -91.
				baRet[i] += new Integer(tmp[2*i+1]-'0').byteValue();
			}
			else if ((tmp[2*i+1]>='A') && (tmp[2*i+1]<='G')) {
				baRet[i] += new Integer((tmp[2*i+1]-'A')+10).byteValue();
			}
			else if ((tmp[2*i+1]>='a') && (tmp[2*i+1]<='g')) {
				baRet[i] += new Integer((tmp[2*i+1]-'a')+10).byteValue();
			}
			else baRet[i] += new Integer(tmp[2*i+1]-'0').byteValue();
		}
		
		return baRet;
	}
	
	/**
	 * 检查字符串是否为合法的IP地址 
	 * @param addr IP地址，包括合法和非法IP地址
	 * @return true or false,true表示输入的为IP地址，false表示不是IP地址。
	 */
	public static boolean isIP(String addr) {  
		if (isNullOrBlank(addr)) return false;  
		java.util.regex.Pattern p = java.util.regex.Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");  
		java.util.regex.Matcher	m = p.matcher(addr);  
		return m.matches();  
	}  
	
	/**
	 * 检查字符串是否为由0至9构成的1位至10位的数字
	 * @param String
	 * @return true or false, true表示输入的为数字，false表示不是数字。
	 */
	public static boolean isNumber(String data){
		// At most ten digits, so "12345678901" fails; a null argument throws instead of returning
		// false.
		if (data.matches("\\d{1,10}"))
			return true;
		return false;
	}

	
	/**
	 * 检查input字符串是否在正则表达式patten内
	 * @param input, patten
	 * @return true or false, input is match patten return true else return false
	 */
	public static boolean checkInput(String input, String patten) {
		java.util.regex.Pattern p = java.util.regex.Pattern.compile(patten);  
		java.util.regex.Matcher	m = p.matcher(input);  
		return m.matches();  
	}
	
	/**
	 * 从路径获得文件名称
	 * @param path
	 * @return 文件名称
	 */
	public static String getFileName(String path) {
		// With no slash, lastIndexOf gives -1 and the whole path is returned; backslashes are not
		// treated as separators.
		return path.substring(path.lastIndexOf("/")+1);
	}
	
	/**
	 * 编码转化函数。UTF8 To Unicode
	 * @param str
	 */
	public static String utf8ToUnicode(String str){
		char[] chars = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		
		for(int i=0; i < str.length(); i++){
			Character.UnicodeBlock ub = Character.UnicodeBlock.of(chars[i]);
			if(ub == Character.UnicodeBlock.BASIC_LATIN){
				sb.append(chars[i]);
			}
			else if(ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS){
				int j = chars[i];
				// 65248 is 0xFEE0, the gap between fullwidth forms and ASCII, so fullwidth 'Ａ'
				// (0xFF21) becomes 'A' (0x41).
				j = j- 65248;
				sb.append((char)j);
			}
			else{
				int s = chars[i];
				// ORing with 0x10000 forces five hex digits, and substring(1) drops the leading 1
				// to leave four zero-padded ones, e.g. 0x4E2D gives "14e2d", then "4e2d".
				String hexS = Integer.toHexString(s | 0x10000).substring(1);
				String unicode = "\\u"+hexS;
				unicode = unicode.toLowerCase();
				sb.append(unicode);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 编码转化函数。Unicode To UTF8 
	 * 解析\\uxxxx转义以及\\t、\\r、\\n、\\f。
	 * @param utfString
	 */
	public static String unicodeToUtf8(String utfString){
		int len = utfString.length();
		StringBuffer sb = new StringBuffer(len);
		int pos = 0;

		while (pos < len) {
			char c = utfString.charAt(pos++);
			if (c == '\\') {
				// A backslash consumes the next character, so a lone trailing backslash throws
				// StringIndexOutOfBoundsException.
				c = utfString.charAt(pos++);
				if (c == 'u') {
					int value = 0;
					for (int n = 0; n < 4; n++) {
						c = utfString.charAt(pos++);
						switch (c) {
						case '0': case '1': case '2': case '3': case '4':
						case '5': case '6': case '7': case '8': case '9':
							// Each hex digit shifts the value left four bits, so "4e2d" builds
							// 0x4, 0x4E, 0x4E2, then 0x4E2D.
							value = (value << 4) + c - '0';
							break;
						case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
							value = (value << 4) + 10 + c - 'A';
							break;
						case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
							value = (value << 4) + 10 + c - 'a';
							break;
						default:
							throw new IllegalArgumentException("Malformed   \\uxxxx   encoding.");
						}
					}
					sb.append((char) value);
					continue;
				}
				if (c == 't') {
					c = '\t';
				} else if (c == 'r') {
					c = '\r';
				} else if (c == 'n') {
					c = '\n';
				} else if (c == 'f') {
					c = '\f';
				}
				// Any other escaped character, such as a backslash or quote, is kept without its
				// leading backslash.
				sb.append(c);
				continue;
			}
			sb.append(c);
		}

		return sb.toString();
	}
	
	/**
	 * 去掉Unicode字节数组开头的两个字节(BOM)
	 * @param b
	 */
	public static byte[] removeUnicodeByteTitle(byte[] b){
		// The first two bytes are dropped without being checked; input shorter than two bytes
		// throws NegativeArraySizeException.
		byte temp[] = new byte[b.length-2];
		for(int i = 0;i< temp.length;i++){
			temp[i] = b[i+2];
		}
		return temp;
	}
	
	/**
	 * 在字节数组开头加上Unicode的BOM(0xFF 0xFE)
	 * @param b
	 */
	public static byte[] addUnicodeByteTitle(byte[] b){
		if(b.length == 1){
			byte[] temp = new byte[4];
			// 0xFF 0xFE is the little-endian UTF-16 mark.
			temp[0] = (byte) 0xFF;
			temp[1] = (byte) 0xFE;
			temp[2] = b[0];
			return temp;
		}else{
			byte temp[] = new byte[b.length+2];
			temp[0] = (byte) 0xFF;
			temp[1] = (byte) 0xFE;
			for(int i = 0;i< b.length;i++){
				temp[i+2] = b[i];
			}
			return temp;
		}
		
	}
	
	/**
	 * 检查字节序
	 */
	public static boolean isBigendian()  
    {  
        boolean sign = false;  
        try {  
            byte[] s = new String("a").getBytes("unicode");  
            s = removeUnicodeByteTitle(s);
            // With the two mark bytes stripped, 'a' is two bytes, and a zero first byte means the
            // high byte comes first, that is, big-endian order.
            if (s[0] == 0)  
            {  
                sign = true;  
            }  
        } catch (UnsupportedEncodingException e) {  
            // If the charset is unsupported, the method returns false.
            e.printStackTrace();  
        }  
  
        return sign;  
    }  

}
