/*
 * A RequestBody that passes type, length and bytes through to a delegate while counting bytes
 * written, so upload progress can be reported as whole percentages on the main thread. setDelegate
 * must be called before OkHttp asks for type, length or content, because all three go straight to
 * the delegate.
 */
package ht.sview.http.upload;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ht.sview.net.callback.UploadListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    public static final int DEFAULT_TYPE = 1;

    private UploadListener listener;

    private RequestBody delegate;

    private BufferedSink sink;

    /**
     * These belong to the body, not to one write, so after a retry a percent is reported only once
     * it passes the highest one already sent.
     */
    int lastPercent = 0;
    int percent = 0;

    private Handler handler;

    public ProgressRequestBody(UploadListener listener) {

        this.listener = listener;

        handler = new Handler(Looper.getMainLooper());
    }

    public void setDelegate(RequestBody delegate) {
        this.delegate = delegate;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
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

        // Every write (a retry writes the body again) wraps the sink it is given.
        this.sink = Okio.buffer(wrapSink(sink));
        delegate.writeTo(this.sink);
        // The buffered wrapper holds bytes until flushed; flushing pushes the last of them through
        // the counting sink before writeTo returns.
        this.sink.flush();

    }

    // Counts the written bytes and reports each new whole percent on the main thread.
    private Sink wrapSink(BufferedSink sink) {
        Sink forwardingSink = new ForwardingSink(sink) {
            long written = 0;
            long total = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);

                // The length is fetched on the first write; written and total belong to this
                // wrapper, so they restart for each writeTo.
                if (total == 0) {
                    total = contentLength();
                }

                written += byteCount;

                // With total 2,000,000, 20,000 bytes written give 1; that value goes to the
                // listener's onFailure with an empty string.
                percent = (int) (written * 100 / total);
                if (percent > lastPercent) {
                    if (listener != null) {
                        lastPercent = percent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(lastPercent, "");
                            }
                        });
                        android.util.Log.e("", lastPercent + "");
                    }
                }
            }
        };
        return forwardingSink;
    }

}
