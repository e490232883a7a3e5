/*
 * Downloads one URL by GET or POST into a temp directory, then moves the finished file into a save
 * directory and reports through DownloadCallback. onPreExecute takes a partial wake lock and
 * creates the temp directory. doInBackground runs download, which takes the file name from
 * Content-Disposition or the URL, streams the body while publishing percentages, and calls
 * moveDownloadedFile. handleResult then runs on the main thread, releases the lock, calls
 * onSuccess or onFailure based on the shared success flag, and drops the listener. Along the way
 * the shared SApplication isMeetingActive flag is switched on and off.
 */
package ht.sview.api;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;

import ht.sview.ConferenceManager;
import ht.sview.SApplication;
import ht.sview.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class DownloadTask extends AsyncTask {
    /**
     * Public, and also set through setListener; handleResult and cancelDownload set it to null,
     * after which no more callbacks reach the old listener.
     */
    public DownloadCallback listener;
    /**
     * Staging directory under SApplication.downloadPath; bytes land here first and are renamed
     * into saveDir only after the stream ends.
     */
    private String tempDir = SApplication.downloadPath + "tmp";
    private Context context;
    private PowerManager.WakeLock wakeLock;
    /**
     * When non-null, this becomes the saved file's name in place of the one taken from the
     * response or the URL.
     */
    private String customName = null;
    private String saveDir = null;
    private Map<String, String> params;
    /**
     * Starts empty; download fills it from Content-Disposition or, failing that, from the URL's
     * last segment.
     */
    private String fileName = "";
    String savedPath = null;
    /**
     * Starts true and is cleared by download's failure paths; handleResult reads it on the main
     * thread to choose between onSuccess and onFailure.
     */
    boolean success = true;

    public DownloadTask(Context context, Map<String, String> params, String saveDir, String name) {
        this.context = context;
        this.params = params;
        this.customName = name;
        // With saveDir null the name doubles as the directory: name "a.pdf" gives saveDir
        // downloadPath + "a.pdf", and the file is saved inside it as "a.pdf".
        String dir = saveDir != null ? saveDir : name;
        this.saveDir = SApplication.downloadPath + dir;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running for the transfer; it is released when the
        // task finishes or is cancelled.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
        File file = new File(tempDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Refresh starts only when a conference session with a refreshLoader exists; handleResult
        // repeats the same check after the callback.
        if (ConferenceManager.getInstance().session != null && ConferenceManager.getInstance().session.refreshLoader != null) {
            ConferenceManager.getInstance().session.startRealtimeRefresh();
        }
    }

    /**
     * Reads param[0] as the URL and param[1] as "POST" or "GET"; any other method leaves response
     * null and counts as failure. Returns the HTTP status as a string, "-1" when no response came
     * back, or null when the loop stopped for cancellation or lost network.
     */
    protected String download(String... param) {
        FileOutputStream output = null;
        InputStream input = null;
        HttpResponse response = null;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            String url = param[0];
            String type = param[1];
            if (type.equals("POST")) {
                // Only the last segment is encoded, so ".../files/a b.pdf" is posted as
                // ".../files/a%20b.pdf" while the slashes before it stay intact.
                if (url.contains("/")) {
                    String temp = url.substring(url.lastIndexOf("/") + 1, url.length());
                    temp = Uri.encode(temp);
                    url = url.substring(0, url.lastIndexOf("/") + 1).concat(temp);
                }
                response = executePost(httpClient, url);
            } else if (type.equals("GET")) {
                response = executeGet(httpClient, url);
            }

            // executeGet and executePost return null when the request throws, so a transport error
            // reaches the listener here with code 404.
            if (response == null) {
                SApplication.getInstance().isMeetingActive = false;
                success = false;
                if (listener != null) {
                    listener.onFailure(404);
                }
                return "-1";
            }

            Header[] headers = response.getHeaders("content-disposition");
            if (headers.length > 0) {
                String strDisposition = headers[0].getValue();
                // HttpClient exposes header bytes as ISO-8859-1 characters; reading those same
                // bytes back as UTF-8 restores non-ASCII names sent raw by the server.
                strDisposition = new String(strDisposition.getBytes("iso-8859-1"), "utf-8");
                // "attachment; filename=a%20b.pdf" splits into two parts; arry[1] is "a%20b.pdf",
                // which decodes below to "a b.pdf".
                String[] arry = strDisposition.split("=");
                fileName = arry[1];
                fileName = Uri.decode(fileName);
                //把加号替换为空格
                fileName = fileName.replace("+", " ");
                // With "filename=a.pdf; filename*=UTF-8''a.pdf", arry[1] is "a.pdf; filename*",
                // which holds both characters and is discarded.
                if (fileName.contains(";") && fileName.contains("*")) {
                    //包含特殊字符，不需要这个返回的fileName，以url中获取的为准
                    fileName = "";
                }
                if (fileName.contains("\"")) {
                    fileName = fileName.replace("\"", "");
                }
                if (fileName.contains("/")) {
                    //有的fileName中包含path
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                }
                // Also strips backslash prefixes and turns "." or ".." into an empty name, so the
                // URL fallback below takes over.
                fileName = baseName(fileName);
            }
            // Uses the original param[0], not the encoded POST URL, so ".../a%20b.pdf" yields "a
            // b.pdf"; a URL with no dot leaves the name empty.
            if (fileName.length() == 0 && param[0].contains(".")) {
                String path = param[0];
                fileName = path.substring(path.lastIndexOf("/") + 1);
                fileName = URLDecoder.decode(fileName, "utf-8");
                fileName = baseName(fileName);
            }

            if (response.getStatusLine().getStatusCode() == 200) {
                SApplication.getInstance().isMeetingActive = true;
                // With an empty fileName this points at tempDir itself, which FileOutputStream
                // cannot open, so the catch below reports failure.
                File tempFile = new File(tempDir + File.separator + fileName);
                output = new FileOutputStream(tempFile);

                HttpEntity entity = response.getEntity();
                input = entity.getContent();
                // getContentLength gives -1 when the length is unknown; the percentage below then
                // stays negative and no progress is published.
                long totalSize = entity.getContentLength();
                long downSize = 0;
                int progress = 0;
                byte[] buffer = new byte[1024];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    // Network and cancellation are checked before each chunk is written; either
                    // one deletes the partial temp file and returns null, skipping
                    // moveDownloadedFile.
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        success = false;
                        input.close();
                        input = null;
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        SApplication.getInstance().isMeetingActive = false;
                        return null;
                    }
                    if (isCancelled()) {
                        input.close();
                        input = null;
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        SApplication.getInstance().isMeetingActive = false;
                        return null;
                    }
                    output.write(buffer, 0, count);
                    downSize += count;
                    // For example, 5,120 of 10,240 bytes gives 50; a value is published only when
                    // it rises, so each percentage is sent at most once.
                    int temp = (int) (downSize * 100 / totalSize);
                    if (temp > progress) {
                        progress = temp;
                        publishProgress(new String[]{String.valueOf(progress)});
                    }
                    SApplication.getInstance().isMeetingActive = true;
                }
                //文件下载完成
                moveDownloadedFile();
            } else {
                // A non-200 status writes no file; its code is still returned as the result string
                // below.
                if (listener != null) {
                    success = false;
                }
                SApplication.getInstance().isMeetingActive = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            File tempFile = new File(tempDir + File.separator + fileName);
            if (tempFile.exists()) {
                tempFile.delete();
            }
            SApplication.getInstance().isMeetingActive = false;
            success = false;
            if (listener != null) {
                listener.onFailure(-1);
            }
        } finally {
            try {
                if (output != null) output.close();
                if (input != null) input.close();
                // Cleared once the streams are closed, after the loop may have set it true for
                // each chunk.
                SApplication.getInstance().isMeetingActive = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response != null ? String.valueOf(response.getStatusLine().getStatusCode()) : "-1";
    }

    /**
     * Keeps the text after the last '/' or '\', so "a\b\c.pdf" becomes "c.pdf" and "../x" becomes
     * "x".
     */
    private static String baseName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

    private HttpResponse executeGet(HttpClient httpClient, String url) {
        String refer = url.substring(0, url.lastIndexOf("/"));
        HttpGet get = new HttpGet(url);
        get.setHeader("Referer", refer);
        HttpResponse response = null;
        try {
            response = httpClient.execute(get);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Params become a UTF-8 url-encoded form body; with null or empty params the POST is sent
     * without a body. Any exception yields null.
     */
    private HttpResponse executePost(HttpClient httpClient, String url) {
        HttpPost post = new HttpPost(url);
        HttpResponse response = null;
        List<NameValuePair> pairs = new ArrayList<>();
        try {
            if (params != null && params.size() > 0) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    pairs.add(new BasicNameValuePair(key, params.get(key)));
                }
                post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
            }
            response = httpClient.execute(post);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    private void moveDownloadedFile() {
        // A cancellation that arrives after the loop has finished leaves the file in tempDir.
        if (isCancelled()) return;
        String tempPath = tempDir + File.separator + fileName;

        //快照目录保持原路径，其它目录取一个尚未存在的路径
        if (!saveDir.endsWith("download/snap"))
            saveDir = resolveUniqueName(saveDir);

        // savedPath is built from saveDir after any renaming, so it always sits in the directory
        // that is created below.
        if (customName != null) {
            savedPath = saveDir + File.separator + customName;
        } else {
            savedPath = saveDir + File.separator + fileName;
        }
        // An empty saveDir stops here, before any directory is created or file moved.
        if (TextUtils.isEmpty(saveDir)) return;
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (TextUtils.isEmpty(savedPath)) return;
        File temp = new File(tempPath);
        File newFile = new File(savedPath);
        // When it succeeds, the temp file is moved rather than copied, so nothing is left behind
        // in tempDir.
        temp.renameTo(newFile);
    }

    @Override
    protected String doInBackground(Object[] objects) {
        // AsyncTask is used raw, so the Object[] arguments are copied into a String[]; a
        // non-String argument makes the copy throw ArrayStoreException.
        return download(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onProgressUpdate(Object[] objects) {
        // Runs on the main thread with the percentage strings sent by publishProgress.
        handleProgress(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((String) result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the wake lock has
        // to be released here as well.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }

    /**
     * On success the path goes to onSuccess, and on failure -1 goes to onFailure.
     */
    protected void handleResult(String result) {
        // Runs on the main thread through onPostExecute, ignores the status string, and decides by
        // the success flag alone.
        super.onPostExecute(result);
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        SApplication.getInstance().isMeetingActive = false;
        if (listener != null) {
            if (success) {
                String path = null;
                if (customName != null) {
                    // saveDir may have been rewritten by resolveUniqueName, so this matches the
                    // savedPath the file was moved to.
                    path = saveDir + File.separator + customName;
                } else {
                    path = saveDir + File.separator + fileName;
                }
                listener.onSuccess(path);
            } else {
                listener.onFailure(-1);
            }
            // Dropping the listener keeps later calls on this task from reaching it.
            listener = null;

            // Runs only when a listener was still attached.
            if (ConferenceManager.getInstance().session != null && ConferenceManager.getInstance().session.refreshLoader != null) {
                ConferenceManager.getInstance().session.startRealtimeRefresh();
            }
        }
    }

    protected void handleProgress(String... progress) {
        super.onProgressUpdate(progress);
        if (listener != null) {
            listener.onProgress(progress[0]);
        }
    }

    /**
     * cancel(true) interrupts the worker and the read loop also polls isCancelled; clearing the
     * listener stops the catch block's onFailure from reaching it.
     */
    public void cancelDownload() {
        cancel(true);
        listener = null;
        SApplication.getInstance().isMeetingActive = false;
    }

    /**
     * Returns a directory path that does not yet exist; a missing path comes back unchanged. If
     * the path contains '_' anywhere, a numeric tail is incremented ("/d/a_3" tries "/d/a_4") or
     * "_1" is appended ("/d/a_b" tries "/d/a_b_1"), recursing until one is free.
     */
    private String resolveUniqueName(String url) {
        String path = null;
        File tempFile = new File(url);
        if (tempFile.exists()) {
            if (url.contains("_")) {
                // 递归解析:含有下划线  且 下划线后为数字
                Pattern pattern = Pattern.compile("[0-9]*");
                String num = url.substring(url.lastIndexOf("_") + 1);
                String preUrl = url.substring(0, url.lastIndexOf("_"));
                if (pattern.matcher(num).matches()) {
                    num = (Long.parseLong(num) + 1) + "";
                    preUrl = preUrl + "_" + num;
                    return resolveUniqueName(preUrl);
                } else {
                    return resolveUniqueName(url + "_1");
                }
            } else {
                // 获取文件名称
                String parent = url.substring(0, url.lastIndexOf("/"));
                // Without an underscore it tries "name_0", then "name_1", "name_2" and so on until
                // one is free, creates that directory and returns its absolute path.
                String name = url.substring(url.lastIndexOf("/") + 1) + "_0";
                tempFile = new File(parent.concat("/").concat(name));
                if (tempFile.exists()) {
                    String namePath = name.substring(0, name.lastIndexOf("_") + 1);
                    String pkg = name.substring(name.lastIndexOf("_") + 1, name.length());
                    int index = Integer.parseInt(pkg);
                    index++;
                    pkg = index + "";
                    name = namePath + pkg;
                    tempFile = new File(parent.concat("/").concat(name));
                    while (tempFile.exists()) {
                        pkg = (Integer.parseInt(pkg) + 1) + "";
                        name = namePath + pkg;
                        tempFile = new File(parent.concat("/").concat(name));
                    }
                }
                //创建文件夹
                tempFile.mkdirs();
                path = tempFile.getAbsolutePath();
            }
        } else {
            return url;
        }
        return path;
    }

    /**
     * onFailure receives 404 when no response came back and -1 otherwise, onProgress a percentage
     * string, and onSuccess the final saved path.
     */
    public interface DownloadCallback {
        void onFailure(int data);

        void onProgress(String data);

        void onSuccess(String data);
    }

    public void setListener(DownloadCallback callback) {
        this.listener = callback;
    }
}
