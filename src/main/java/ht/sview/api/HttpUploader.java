/*
 * Uploads files and form fields in one POST through HttpRequestClient and forwards progress, the
 * response body or the error message to one static UploadCallback. Each file path becomes a file
 * part under its key, and each param becomes a string part. Because the listener is static, every
 * upload shares it, and calling setListener sends the callbacks of uploads already in flight to
 * the new listener.
 */
package ht.sview.api;

import android.util.Log;

import ht.sview.api.request.HttpRequestClient;
import ht.sview.api.request.RequestParams;
import ht.sview.api.request.ResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public class HttpUploader {

    /**
     * Read at callback time, not at upload time, so it should be set before upload is called.
     */
    public static UploadCallback listener;

    /**
     * The files map carries field names to file paths, which are sent as file parts.
     */
    public static void upload(String url, Map<String, String> files, Map<String, String> params) {
        HttpRequestClient client = new HttpRequestClient();
        RequestParams requestParams = new RequestParams();
        if (files != null && files.size() > 0) {
            Set<String> keys = files.keySet();
            for (String key : keys) {
                try {
                    // A missing file is logged and skipped, and the request still goes out without
                    // that part.
                    requestParams.put(key, new File(files.get(key)));
                } catch (FileNotFoundException e) {
                    Log.i("", "din't find the target file");
                    e.printStackTrace();
                }
            }
        }

        if (params != null && params.size() > 0) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                requestParams.put(key, params.get(key));
            }
        }
        client.post(url, requestParams, new ResponseHandler() {
            int lastPercent;

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // The multiply uses a long, so 30,000,000 bytes times 100 cannot overflow; with
                // 15,000,000 of them written, the listener gets 50. A percentage is reported only
                // when it changes.
                int temp = totalSize > 0 ? (int) (bytesWritten * 100L / totalSize) : 0;
                if (temp != lastPercent) {
                    lastPercent = temp;
                    if (listener != null) {
                        listener.onProgress(lastPercent);
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "utf-8");
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Exceptions raised while reading the error or inside the callback are caught and
                // printed.
                try {
                    if (listener != null) {
                        listener.onFailure(error.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public interface UploadCallback {
        void onProgress(int data);

        void onSuccess(String data);

        void onFailure(String data);
    }

    public static void setListener(UploadCallback callback) {
        listener = callback;
    }
}
