/*
 * Gives callers one shared OkHttp client that is built once in the static initializer with
 * 20-second connect, read and write timeouts. Every method creates its Call from that client. The
 * enqueue overloads start the request at once on OkHttp's threads. newCall, postMultipart and
 * uploadImage return an unexecuted Call, or null if building it threw, and the caller then runs
 * execute() or enqueue().
 */
package ht.sview.http;

import ht.sview.net.request.RequestBuilder;
import ht.sview.net.request.RequestParams;
import ht.sview.net.response.JsonResponseCallback;
import ht.sview.http.upload.ProgressRequestBody;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtil {
    private static OkHttpClient client = null;
    /**
     * Read only in the static initializer, so changing it later leaves the client's timeouts
     * unchanged.
     */
    private static int TIMEOUT_SECONDS = 20;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client = builder.build();
    }

    /**
     * JsonResponseCallback is accepted by Call.enqueue, so it is a Callback; this overload is
     * chosen when the argument's static type is JsonResponseCallback and does the same as the one
     * below.
     */
    public static Call enqueue(Request request, JsonResponseCallback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    public static Call enqueue(Request request, Callback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Only creates the Call; the caller must run execute() or enqueue() on it. Returns null if
     * creating the Call throws.
     */
    public static Call newCall(Request request) {
        Call call = null;
        try {
            call = client.newCall(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return call;
    }

    /**
     * RequestBuilder builds the request around the given progress body; an exception there or in
     * newCall is printed and gives null.
     */
    public static Call postMultipart(String url, RequestParams params,
                                     ProgressRequestBody requestBody) {
        Call call = null;
        try {
            Request request = RequestBuilder.buildMultipartRequest(url, params, requestBody);
            call = client.newCall(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return call;
    }

    public static Call uploadImage(String url, String uploadImgPath, String md5, String onlineid) {
        Call call = null;
        try {
            File uploadfile = new File(uploadImgPath);
            // The part is typed image/png whatever the file holds, and the file name sent is the
            // whole uploadImgPath; OkHttp reads the file only when the body is written.
            RequestBody fileRequestBody =
                    RequestBody.create(MediaType.parse("image/png"), uploadfile);
            MultipartBody multiPartrequestBody =
                    new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("img", uploadImgPath, fileRequestBody)
                            .addFormDataPart("md5", md5)
                            .addFormDataPart("onlineid", onlineid)
                            .build();
            Request request = new Request.Builder().url(url).post(multiPartrequestBody)
                    .build();
            call = client.newCall(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return call;
    }
}
