/*
 * Downloads one file into a folder under the app's download path and posts progress, completion
 * and failure to a listener on the main thread. The bean-based constructor builds request
 * parameters from the bean's JSON and derives the starting percent. run picks a free folder,
 * builds the call through SviewApi and copies the body to disk in 500 × 1024-byte chunks until the
 * stream ends or the cancelled flag is seen. download_status becomes 1 while copying, 3 when done
 * and 2 on cancel or error, and the finally block writes the bean back to the database.
 */
package ht.sview.http.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ht.sview.SApplication;
import ht.sview.bean.FileDownloadBean;
import ht.sview.db.FileTransferDbManager;
import ht.sview.api.SviewApi;
import ht.sview.net.callback.DownloadListener;
import ht.sview.util.FileSizeFormatter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class DownloadTask implements Runnable {
    public String tag;
    public String url;
    public long downloaded;
    public float progress = 0f;
    public float lastProgress = 0f;
    public long totalLength;
    public String savePath;
    public String fileName;
    public Call call;
    /**
     * Set by cancel(); the copy loop checks it after each read.
     */
    public boolean cancelled = false;
    private DownloadListener listener;

    private Handler handler;

    private ConcurrentHashMap<String, String> requestParams;

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public DownloadTask(String tag, String url, String file_folder,String fileName) {
        this.tag = tag;
        this.url = url;
        this.savePath = SApplication.downloadPath + file_folder;
        this.fileName = fileName;
        handler = new Handler(Looper.getMainLooper());
    }

    public DownloadTask(String tag, String url, long downloaded,String folder,String fileName) {
        this(tag, url, folder,fileName);
        this.downloaded = downloaded;
    }

    private Context context;
    public FileDownloadBean bean;
    public DownloadTask(FileDownloadBean bean, Context context) {
        this(bean.file_tag, bean.url,bean.start_position, bean.file_parent_folder,bean.file_name);
        this.bean = bean;
        this.context = context;
        // Float division: start_position 250 and end_position 1000 give 25.0; an end_position of 0
        // gives Infinity, or NaN when both are 0.
        this.progress = ((float) bean.start_position) * 100f / ((float) bean.end_position);

        try {
            // A null urlParams leaves requestParams null; malformed JSON or a null source lands in
            // the catch below, with the map possibly still empty.
            if (bean.urlParams != null) {
                JSONObject jsObj = new JSONObject(bean.urlParams);
                requestParams = new ConcurrentHashMap<String, String>();
                // Only these two sources add keys, each read with optString so a missing key
                // becomes an empty string; any other source leaves the map empty.
                if (bean.source.equals(FileDownloadBean.MODELSPACE)) {
                    requestParams.put("online_id", jsObj.optString("online_id"));

                    requestParams.put("user_file_id", jsObj.optString("user_file_id"));
                }
                else if (bean.source.equals(FileDownloadBean.MODELCONVERT)){
                    requestParams.put("onlineid", jsObj.optString("onlineid"));

                    requestParams.put("taskid", jsObj.optString("taskid"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        File file_path = null;
        RandomAccessFile randomAccessFile = null;
        InputStream is = null;
        // savePath is the folder; if it already exists, resolvePath swaps it for a free sibling
        // name, and the field keeps the result.
        savePath = resolvePath(savePath);
        file_path = new File(savePath);
        if (!file_path.exists())
            file_path.mkdirs();
        try {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            long total;
            File file;

            // downloaded still holds the bean's start_position here, so that resume offset is what
            // SviewApi receives.
            call = SviewApi.newCallWithParams(url, requestParams, downloaded);

            Response response = call.execute();
            if (!response.isSuccessful()) {
                // The body is closed before throwing; the catch below then marks the bean 2 and
                // calls onFailure.
                response.body().close();
                throw new IOException("HTTP " + response.code());
            }
            is = response.body().byteStream();
            total = response.body().contentLength();
            file = new File(file_path, fileName);
            final File result_file = file;
            // Mode "rwd" makes each write of file content reach the storage device synchronously.
            randomAccessFile = new RandomAccessFile(file, "rwd");
            // From here the file is written from offset 0, and downloaded counts only bytes
            // received in this run.
            downloaded = 0;

            randomAccessFile.seek(downloaded);
            byte[] bytes = new byte[500 * 1024];

            bean.download_status = 1;
            // Stores the response length held in total.
            bean.end_position = total;
            FileTransferDbManager.getInstance(context).insertOrReplaceDownload(bean);
            int len = 0;
            while ((len = is.read(bytes, 0, bytes.length)) != -1) {
                // The check follows the read, so the chunk read when cancel is noticed is neither
                // written nor counted.
                if (cancelled) break;
                randomAccessFile.write(bytes, 0, len);
                downloaded += len;
                if (listener != null) {
                    // whole percent steps, so the listener is only notified when the value changes
                    progress = downloaded * 100L / total;
                    if (lastProgress != progress) {
                        lastProgress = progress;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The Runnable reads the progress field when it runs, which may
                                // already be past the value that posted it.
                                listener.onProgress(progress, bean.file_tag);
                            }
                        });
                    }
                }
            }

            if (!cancelled) {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFileReceived(result_file, bean.file_tag);
                        }
                    });
                }
                bean.download_status = 3;
                bean.end_time = FileSizeFormatter.getCurrentTime();
            } else {
                bean.download_status = 2;
                // Storing the bytes copied lets a later task built from this bean pass that count
                // as its offset.
                bean.start_position = downloaded;
            }
        } catch (final Exception e) {
            bean.download_status = 2;
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(1, bean.file_tag);
                    }
                });
            }
            e.printStackTrace();
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
                if (null != randomAccessFile) {
                    randomAccessFile.close();
                }
                if (bean != null) {
                    // Runs after success, cancel or failure so the final status is stored, using
                    // the application instance rather than the saved context.
                    FileTransferDbManager.getInstance(SApplication.instance).insertOrReplaceDownload(bean);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Returns a path that does not exist yet by adding or raising a numeric suffix.
    private String resolvePath(String path) {
        File file_ = new File(path);
        if (file_.exists()) {
            // lastIndexOf searches the whole path, so an underscore in a parent directory name
            // also takes this branch.
            if (path.contains("_")) {
                String last_String = path.substring(path.lastIndexOf("_")+1);
                String parent_String = path.substring(0,path.lastIndexOf("_"));
                Pattern pattern = Pattern.compile("[0-9]*");
                // A numeric suffix is raised and retried, so if models_2 exists, models_3 is tried
                // next; a non-numeric tail such as my_files gets _1 appended.
                if (pattern.matcher(last_String).matches()){
                    int number = Integer.parseInt(last_String);
                    number++;
                    return resolvePath(parent_String+"_"+number);
                }else{
                    return resolvePath(path+"_1");
                }
            } else {
                String parent_String = path.substring(0,path.lastIndexOf("/"));
                String child_String = path.substring(path.lastIndexOf("/")+1);
                File file = new File(parent_String.concat("/").concat(child_String));
                if (!file.exists()){
                    file.mkdirs();
                }else{
                    // The outer check already found the path existing, so name_0 is tried first
                    // and created and returned when free.
                    file = new File(parent_String.concat("/").concat(child_String).concat("_0"));
                    String tempString = child_String.concat("_0");
                    if (file.exists()){
                        String parent_s = tempString.substring(0,tempString.lastIndexOf("_")+1);
                        String number_s = tempString.substring(tempString.lastIndexOf("_")+1,tempString.length());
                        int number = Integer.parseInt(number_s);
                        number ++;
                        // number is already 1 and name_0 exists, so the loop's first increment
                        // makes name_2 the next candidate, then name_3, until one is free.
                        file = new File(path.substring(0,path.lastIndexOf("/"))+"/"+parent_s+0);
                        while (file.exists()){
                            number++;
                            number_s = ""+number;
                            tempString = parent_s+number_s;
                            file = new File(path.substring(0,path.lastIndexOf("/"))+"/"+tempString);
                        }
                    }

                    // Only this branch creates the directory; the underscore branch returns a free
                    // path and run calls mkdirs on it.
                    file.mkdirs();
                }

                return file.getAbsolutePath();
            }
        }
        return path;
    }
}
