/*
 * Upload callbacks: the response on success, a code on failure, the total size on finish.
 */
package ht.sview.net.callback;

public interface UploadListener {

    void onSuccess(Object obj, String message);

    void onFailure(int errCode, String message);

    void onFinish(int totalSize, String message);

}
