/*
 * Uploads one file as the multipart part "modelfile" to the bean's URL, keeps its state in the
 * transfer database and reports the outcome to an optional listener on the main thread. run marks
 * the bean 1 and saves it, then executes the call from HttpUtil.postMultipart with a fresh
 * progress body. On success it marks the bean 3, reads the response text and calls onSuccess. An
 * unsuccessful response or any exception, including one from a call cancelled by UploadManager,
 * posts failed, and an exception also saves status 2.
 */
package ht.sview.http.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ht.sview.bean.FileUploadBean;
import ht.sview.db.FileTransferDbManager;
import ht.sview.http.HttpUtil;
import ht.sview.net.callback.UploadListener;
import ht.sview.net.request.RequestParams;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class UploadTask implements Runnable {
    private Handler handler;
    private Context context;
    private UploadListener listener;
    private RequestParams params;
    private ProgressRequestBody progressBody;
    private String url;
    public Call call;
    private String result = null;
    private FileUploadBean bean;

    public UploadTask(FileUploadBean bean, Context context,UploadListener listener) {
        this.url = bean.url;
        RequestParams params = new RequestParams();
        params.fileParams.put("modelfile", new File(bean.file_path));
        this.params = params;
        this.listener = listener;
        this.context = context;
        this.bean = bean;
        handler = new Handler(Looper.getMainLooper());
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
        // run replaces progressBody with one built from the listener field, so a listener set
        // before run starts still reaches it.
        if (progressBody == null) {
            progressBody = new ProgressRequestBody(this.listener);
        }
        progressBody.setListener(listener);
    }

    /** Tells the listener that the upload failed, on the main thread. */
    private final Runnable failed = new Runnable() {
        @Override
        public void run() {
            if (listener !=null){
                listener.onFinish(1, "");
            }
            Log.e("", "onFail");
        }
    };

    @Override
    public void run() {
        bean.upload_status = 1;
        // Updates only when the bean has an id whose row exists; otherwise it inserts a new row.
        if (bean.id != null && FileTransferDbManager.getInstance(context).queryUploadsById(bean.id) != null) {
            FileTransferDbManager.getInstance(context).updateUpload(bean);
        } else {
            FileTransferDbManager.getInstance(context).insertUpload(bean);
        }

        try {
            progressBody = new ProgressRequestBody(listener);
            // postMultipart returns null if building the request fails, and execute below then
            // throws into the catch.
            call = HttpUtil.postMultipart(url, params, progressBody);
            Response response = call.execute();
            if (response != null && response.isSuccessful()) {
                bean.upload_status = 3;
                if (bean.id != null&&FileTransferDbManager.getInstance(context).queryUploadsById(bean.id)!=null)
                {
                    FileTransferDbManager.getInstance(context).updateUpload(bean);
                }
                else {
                    FileTransferDbManager.getInstance(context).insertUpload(bean);
                }
                // The body is read here on the worker thread, and the posted Runnable reads it
                // from the result field.
                result = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener !=null)
                        {
                            listener.onSuccess(result, "tag_id");
                        }
                        Log.e("", result);
                    }
                });
            } else {
                handler.post(failed);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bean.upload_status = 2;
            FileTransferDbManager.getInstance(context).updateUpload(bean);
            handler.post(failed);
        }

    }
}
