/*
 * Downloads one model file in a loader, then opens it from deliverResult. loadInBackground takes
 * the file name from the URL, streams the response body with OkHttp into the QR-code download
 * folder, and adds a DownloadDao record with the file's MD5. savedFile carries the finished file
 * from the background run to delivery. result keeps the outcome, so a restarted loader redelivers
 * a success instead of downloading again.
 */
package ht.sview.qrcode;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.net.Uri;

import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.FileMd5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the model a link names (HomeActivity, for an "openModelInApp" link) into the download
 * folder in the background, records it as a scanned/linked model and, when done, opens it in the
 * viewer. The result is true when the model was saved.
 */
public class ModelLoader extends AsyncTaskLoader<Boolean> {

    private final Activity activity;
    private final String url;
    /**
     * Set only after a successful save and cleared once the viewer is opened, so the model opens
     * once per load.
     */
    private File savedFile;
    /**
     * Last delivered outcome. onStartLoading reuses only a success; a failure or null starts a new
     * load.
     */
    private Boolean result;

    public ModelLoader(Activity activity, String url) {
        super(activity);
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected void onStartLoading() {
        // A redelivered success finds savedFile already cleared, so it reports success without
        // opening the viewer again.
        if (Boolean.TRUE.equals(result)) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public Boolean loadInBackground() {
        if (url == null) {
            return false;
        }
        // The last path segment, decoded by Uri. An empty name, or one with a slash or equal to .
        // or .., fails the load.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.length() == 0 || name.contains("/") || name.equals(".") || name.equals("..")) {
            return false;
        }
        File dir = new File(SApplication.downloadPath + DownLoadModelBean.resourceQRCode);
        // A missing folder that cannot be created fails the load before any network call.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File target = new File(dir, name);
        Response response = null;
        try {
            // A synchronous call, which runs on the loader's background thread.
            response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            // A non-2xx response or a missing body fails the load before the file is created.
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The file is closed even when a read fails, and the catch then deletes the
                // partial file.
                out.close();
            }
        } catch (IOException e) {
            target.delete();
            return false;
        } finally {
            // Closes the response on every path, including success.
            if (response != null) {
                response.close();
            }
        }
        DownLoadModelBean bean = new DownLoadModelBean(null, target.getAbsolutePath(), target.getName(),
                FileMd5Util.computeMd5(target));
        bean.source = DownLoadModelBean.resourceQRCode;
        // The record is added only after the whole body has been written.
        new DownloadDao(getContext()).insert(bean);
        savedFile = target;
        return true;
    }

    @Override
    public void deliverResult(Boolean loaded) {
        result = loaded;
        super.deliverResult(loaded);
        // Opens the viewer only for a success with a file pending and while the activity is not
        // finishing; otherwise savedFile stays set.
        if (Boolean.TRUE.equals(loaded) && savedFile != null && !activity.isFinishing()) {
            HomeActivity.openModelFile(activity, savedFile.getAbsolutePath());
            savedFile = null;
        }
    }
}
