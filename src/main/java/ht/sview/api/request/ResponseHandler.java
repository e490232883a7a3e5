package ht.sview.api.request;

import org.apache.http.Header;

/**
 * Receives the progress and the outcome of a request sent by HttpRequestClient, on the main
 * thread. A status of 2xx is a success; any other status, or no answer (status 0), a failure.
 */
public abstract class ResponseHandler {

    /**
     * Empty by default, so a handler that needs no progress can leave it out.
     */
    public void onProgress(int bytesWritten, int totalSize) {
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
