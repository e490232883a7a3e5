/*
 * Builds OkHttp requests from a URL and RequestParams in three shapes: a GET carrying urlParams in
 * the query string, a form-encoded POST carrying them in the body, and a multipart POST that also
 * attaches fileParams and is posted through a ProgressRequestBody. Each copies headerParams into
 * the request headers. Only the form builder first adds an Accept-Language header from the app
 * locale, writing it into the caller's params.
 */
package ht.sview.net.request;

import android.text.TextUtils;
import android.util.Log;

import ht.sview.SApplication;
import ht.sview.http.upload.ProgressRequestBody;
import ht.sview.util.LocaleUtil;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilder {
    /**
     * An empty url throws IllegalStateException, and a null param adds nothing. For example, base
     * with a=1 and b=2 builds base?a=1&b=2&, and the final substring drops the last character.
     * With no params it drops the '?' and leaves base. Pair order follows the map's iteration.
     */
    public static Request buildGetRequest(String url, RequestParams param) {
        StringBuilder urlBuilder = new StringBuilder();

        if (TextUtils.isEmpty(url)) {
            throw new IllegalStateException("url == null");
        }

        urlBuilder.append(url).append("?");

        if (param != null && param.urlParams.size() > 0) {
            for (Map.Entry<String, String> entry : param.urlParams.entrySet()) {
                urlBuilder.append(entry.getKey()).append("=").append(entry.getValue())
                        .append("&");
            }
        }

        Headers.Builder builder = new Headers.Builder();
        if (param != null && param.headerParams.size() > 0) {
            for (Map.Entry<String, String> entry : param.headerParams.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        Headers headers = builder.build();

        final Request request = new Request.Builder()
                .url(urlBuilder.substring(0, urlBuilder.length() - 1))
                .headers(headers)
                .build();
        return request;
    }

    public static Request buildFormRequest(String url, RequestParams param) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (TextUtils.isEmpty(url)) {
            throw new IllegalStateException("url == null");
        }

        if (param != null && param.urlParams.size() > 0) {
            for (Map.Entry<String, String> entry : param.urlParams.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        // The header goes into the caller's params object, so a reused RequestParams keeps it, and
        // put replaces any earlier value instead of adding a duplicate. A null param gets no
        // header.
        if(param!=null){
            param.addHeader("Accept-Language", LocaleUtil.getLanguageTag(SApplication.getAppContext()));
        }
        Headers.Builder builder = new Headers.Builder();
        if (param != null && param.headerParams.size() > 0) {
            for (Map.Entry<String, String> entry : param.headerParams.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        Headers headers = builder.build();

        final Request request = new Request.Builder()
                .url(url)
                .post(formBuilder.build())
                .headers(headers)
                .build();

        return request;
    }


    /**
     * Text params become form-data parts. Then each file param becomes an octet-stream part named
     * by its key with the file's own name, and a file that does not exist is logged and left out.
     * Each fileParams value must be a File for the cast to succeed.
     */
    public static Request buildMultipartRequest(String url, RequestParams param, ProgressRequestBody progressRequestBody) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

        if (param != null && param.urlParams.size() > 0) {
            for (Map.Entry<String, String> entry : param.urlParams.entrySet()) {
                multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        if (param != null && param.fileParams.size() > 0) {
            for (Map.Entry<String, Object> entry : param.fileParams.entrySet()) {
                File file = (File) entry.getValue();
                if (file.exists()) {
                    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                    multipartBuilder.addFormDataPart(entry.getKey(), file.getName(), fileBody);
                } else {
                    Log.e("http", "file is null");
                }
            }
        }
        // The multipart body is handed to progressRequestBody, and that wrapper, not the body
        // itself, is what the request posts, so progressRequestBody must not be null.
        progressRequestBody.setDelegate(multipartBuilder.setType(MultipartBody.FORM).build());
        Headers.Builder builder = new Headers.Builder();
        if (param != null && param.headerParams.size() > 0) {
            for (Map.Entry<String, String> entry : param.headerParams.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        final Request request = new Request.Builder()
                .url(url)
                .post(progressRequestBody)
                .headers(builder.build())
                .build();
        return request;
    }

}
