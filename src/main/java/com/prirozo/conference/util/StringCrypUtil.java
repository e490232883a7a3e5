/*
 * Encrypts strings with DES in CBC mode with PKCS5 padding, using a fixed key and IV, and carries
 * the ciphertext as uppercase hex. encryptDES encrypts and then calls byte2hex; decrypt calls
 * hex2byte and then decrypts. Because the key and IV never change, the same input always yields
 * the same hex. decrypt only accepts text produced with this key and IV.
 */
package com.prirozo.conference.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES方式加解密工具
 */
public class StringCrypUtil {

	// 密钥
	private static String encryptKey = "changeme";
	private static byte[] iv = {
			1, 2, 3, 4, 5, 6, 7, 8
	};
	//变换
	private static final String DES = "DES";
	
	private StringCrypUtil() {
	}

	
	/**
	 * bt字节数组转换成16进制字符串
	 * @param bt 
	 * @return 16进字符串
	 */
	private static String byte2hex( byte[] bt )
	{
        //最终数据
		String hex = "";
		//十六进制
        String tmp = null;
		// Each byte is masked to 0-255 and padded to two digits, so {0x0A, 0xFF} gives "0AFF".
		for ( int i = 0; i < bt.length; i++ )
	    {
            //把数据转换成无符号整数
            tmp = Integer.toHexString( ( bt[i] & 0xff ) );
            if ( tmp.length() == 1 )
            {
                // 不足两位需要补零
                hex += "0" + tmp;
            }
            else
            {
                hex += tmp;
            }
        }
		return hex.toUpperCase();
	    
	}
	
    /**
     * 16进制字符串的字节数组还原成字节数组
     * @param b 
     * @return 字节数组
     */
	private static byte[] hex2byte( byte[] b )
	{
		byte[] b2 = new byte[b.length / 2];   
    
    	// Reads two characters per byte, in upper or lower case, so the input must have even
    	// length: "0AFF" gives {10, -1}.
    	for ( int n = 0; n < b.length; n += 2 )
        {      
    		String item = new String( b, n, 2 );      
            // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节      
           b2[n / 2] = (byte) Integer.parseInt( item, 16 );   
        }
        
        return b2;
	}

	/**
	* 加密
	*
	* @param encryptString
	* @return
	* @throws Exception
	*/
	public static String encrypt( String encryptString ) throws Exception
	{
	    return encryptDES(encryptString);
	}
    
	 /*加密
	   * data --要加密的数据
	   */
	    public static String encryptDES(String data) throws Exception { 
		  //返回的是字符串
		  String strre = null; 
		  //得到一个加密对象
		  Cipher c = null; 
		  SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), DES);
		  IvParameterSpec ips = new IvParameterSpec(iv);
		  c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		  c.init(Cipher.ENCRYPT_MODE, key, ips);
		  
		  
		  // Uses the platform default charset, which decrypt also uses to rebuild the string.
		  // Padding rounds up to 8-byte blocks, so a 25-byte input becomes 32 bytes, or 64 hex
		  // characters.
		  byte[] re = c.doFinal(data.getBytes()); 
		  
		  strre = byte2hex(re);
		  
		  return strre; 
	    } 
	    
	    /*解密
	   * data --要解密的数据
	   */
		    public static String decrypt(String data) throws Exception {
		    	
		    	byte[] data_byte = hex2byte( data.getBytes() );
		    	
		    	String pass_result = null;
		    
				//得到一个加密对象
				Cipher c = null;
				IvParameterSpec ips = new IvParameterSpec(iv);
				//生成一个Key
				SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), DES);
				c = Cipher.getInstance("DES/CBC/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, key, ips);
			
				// Input that is not made of whole 8-byte blocks, or whose padding does not check
				// out, throws here, and the exception propagates to the caller.
				byte[] re = c.doFinal(data_byte);
				
				pass_result = new String(re);
				return pass_result;
		    } 

    public static void main( String[] args ) throws Exception
    {
    	String b;
    	b ="confKey=22577855&site=box";
    	b = new String(b.getBytes(),"utf-8");
    	
    	String encr=encryptDES(b);
    	System.out.println(encr);
    	
    	String temp="3C568B7A572AB3B25770B1499B2F571EED907C55A0F77020F403287AFAC438CF60C9D76F01";
    	String temp1=temp;
    	if(temp1!=null&&temp1.length()>=64){
    		// 64 hex characters are 32 bytes, a whole number of 8-byte blocks. The 25-character
    		// sample above also encrypts to that length.
    		temp1=temp.substring(0, 64);
    		System.out.println(temp1);
    	}

        System.out.println(decrypt(temp1));
    }

}
