/*
 * Callbacks a download reports through: progress, the received file, or a failure.
 */
package ht.sview.net.callback;

import java.io.File;

public interface DownloadListener {

    void onProgress(float progress, String message);

    void onFileReceived(File file, String message);

    void onFailure(int errCode, String message);

}
