/*
 * Builds a multipart form from RequestParams, sends it on OkHttp's own threads and reports back
 * through a ResponseHandler. post adds each string field, then each file as an octet-stream part,
 * wraps the body in CountingBody for progress, and enqueues the call, returning it to the caller.
 * All ResponseHandler callbacks are posted to the main thread through mainHandler.
 */
package ht.sview.api.request;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Sends multipart POSTs without blocking (the quick-transfer upload). Upload progress, then the
 * outcome, reach the ResponseHandler on the main thread.
 */
public class HttpRequestClient {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    /**
     * One client is shared by every instance, so all uploads use the same connection pool.
     */
    private static OkHttpClient client;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so two first callers cannot each create a client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public Call post(String url, RequestParams params, final ResponseHandler handler) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.stringParams.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : params.fileParams.entrySet()) {
            File file = entry.getValue();
            // The file's own name is sent as the part's filename.
            builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(OCTET_STREAM, file));
        }
        RequestBody body = new CountingBody(builder.build(), handler);
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A request cut off after its headers (a file part that can no longer be read) leaves
                // its connection in the pool, where the server would read the next upload as its rest.
                getClient().connectionPool().evictAll();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Status 0 with no headers or body marks a request that got no HTTP
                        // response.
                        handler.onFailure(0, null, null, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Status, headers and body are all read on OkHttp's thread, and the response
                // closed, before switching threads.
                final int code = response.code();
                // Headers are copied in order into BasicHeader objects, the type ResponseHandler
                // takes.
                final Header[] headers = new Header[response.headers().size()];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = new BasicHeader(response.headers().name(i), response.headers().value(i));
                }
                // The whole body is buffered in memory; a missing body becomes an empty array.
                final byte[] bytes = response.body() != null ? response.body().bytes() : new byte[0];
                response.close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 2xx counts as success; e.g. 404 goes to onFailure with its body and
                        // an IOException naming the code.
                        if (code >= 200 && code < 300) {
                            handler.onSuccess(code, headers, bytes);
                        } else {
                            handler.onFailure(code, headers, bytes, new IOException("HTTP " + code));
                        }
                    }
                });
            }
        });
        return call;
    }

    /**
     * Passes the body through and reports the bytes written so far and the total.
     */
    private class CountingBody extends RequestBody {
        private final RequestBody delegate;
        private final ResponseHandler handler;

        CountingBody(RequestBody delegate, ResponseHandler handler) {
            this.delegate = delegate;
            this.handler = handler;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The total is the full multipart length, boundaries included.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Bytes are counted only after the write succeeds; e.g. writes of 8192 then
                    // 1808 bytes to a 10000-byte body report 8192/10000 and then 10000/10000.
                    super.write(source, byteCount);
                    written += byteCount;
                    // Copied into a final local because the posted Runnable runs later, after
                    // written has moved on.
                    final int done = (int) written;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onProgress(done, (int) total);
                        }
                    });
                }
            });
            delegate.writeTo(counting);
            // Okio.buffer holds bytes until flushed, so without this the tail of the body would
            // never reach the network sink or the progress count.
            counting.flush();
        }
    }
}
