/*
 * Two java.net helpers. downloadFile streams a URL into a given file path after percent-encoding
 * the URL's last segment, and returns true only if the whole copy finished. fetchText GETs a URL
 * with 5-second connect and read timeouts and returns the body as text, or an empty string on any
 * failure.
 */
package ht.sview.util;

import android.net.Uri;

import ht.svbase.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

    public static boolean downloadFile(String strSavePath, String strURL) {
        boolean result = false;
        FileOutputStream output = null;
        BufferedInputStream input = null;
        InputStream inputStream = null;
        Log.e("ddd",strSavePath);
        Log.e("ddd----",strURL);
        // Strips the file name from the save path to get its directory, e.g. "/sdcard/x/m.svl"
        // gives "/sdcard/x/".
        File f=new File(strSavePath.replace(strSavePath.substring(strSavePath.lastIndexOf("/") + 1), ""));// 设置保存目录
        if (f.exists()) {
            f.delete();
        }
        if (!f.exists()) {//当文件夹不存在时，mkdirs会自动创建多层目录
            f.mkdirs();
        }
        try {
            File saveFile = new File(strSavePath);
            // An existing file at the target is deleted and recreated empty before the download
            // starts.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            // Takes the last segment and percent-encodes it below, so a space becomes %20 while
            // the host and directories stay as given; the replace then swaps the encoded name back
            // into the URL.
            String name = strURL.substring(strURL.lastIndexOf("/") + 1);
            //对文件名进行编码处理
            name = Uri.encode(name,"utf-8");
            strURL = strURL.replace(strURL.substring(strURL.lastIndexOf("/") + 1), name);
            // 构造URL
            URL url = new URL(strURL);
            // 打开连接
            inputStream = url.openStream();
            // 输入流
            input = new BufferedInputStream(inputStream);
            // 输出流
            output = new FileOutputStream(saveFile);
            // 读取文件内容
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            // Set only after the copy loop ends, so any exception leaves the result false.
            result = true;
        } catch (Exception e) {
            if (f.exists()) {
                f.delete();
            }
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }


    public static String fetchText(String str) {
        String result = "";
        try {
            URL url = new URL(str);
            Log.e("sss",str);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Prepends "sview;" to the User-Agent value the connection already holds.
            conn.setRequestProperty("User-Agent","sview;" + conn.getRequestProperty("User-Agent"));
            // Sends the request; the status isn't inspected here, but getInputStream throws for
            // error statuses, and the catch then returns an empty string.
            conn.getResponseCode();
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int ch = -1;
            while ((ch = is.read(buff)) != -1) {
                baos.write(buff, 0, ch);
            }
            // Decodes the bytes with the platform default charset.
            result = new String(baos.toByteArray());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }
}
