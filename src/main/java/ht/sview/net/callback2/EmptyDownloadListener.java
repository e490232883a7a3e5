/*
 * A download listener whose callbacks all do nothing, for callers that must pass a listener but
 * need none of its events.
 */
package ht.sview.net.callback2;

import ht.sview.net.callback.DownloadListener;

import java.io.File;

public class EmptyDownloadListener implements DownloadListener {

    @Override
    public void onProgress(float progress, String message) {

    }

    @Override
    public void onFileReceived(File file, String message) {

    }

    @Override
    public void onFailure(int errCode, String message) {

    }
}
