/*
 * Downloads a URL with Apache HttpClient into a directory, naming the file after the URL's last
 * path segment, and returns the written path. A status outside 200–299 returns null, and any
 * exception prints a stack trace and also returns null.
 */
package ht.sview.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApacheFileDownloader {

    /**
     * 功能 : 下载文件
     *
     * @param url final String
     * @param directory final String

     * @return String 成功时返回文件路径 失败时，返回null
     */
    public static String downloadToDirectory(final String url, final String directory) {
        String result = null;
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            // A redirect or error status such as 301 or 404 returns null before anything touches
            // the disk.
            if (statusCode < 200 || statusCode >= 300) {
                return result;
            }
            HttpEntity entity = response.getEntity();
            // BufferedHttpEntity holds the whole body in memory before the copy loop below runs.
            BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
            InputStream inputStream = bufferedHttpEntity.getContent();
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            String filePath = directory + "/" + fileName;
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            int read = 0;
            byte[] b = new byte[1024];
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((read = inputStream.read(b)) != -1) {
                fileOutputStream.write(b, 0, read);
            }
            fileOutputStream.close();
            inputStream.close();
            return directory + "/" + fileName;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
