/*
 * Eagerly created singleton that queues uploads on four fixed threads and keeps each one under its
 * file tag so cancel can find it. cancel stops a call already in flight, forgets the entry and
 * drops a task that has not started from the queue.
 */
package ht.sview.http.upload;

import android.content.Context;

import ht.sview.bean.FileUploadBean;
import ht.sview.net.callback.UploadListener;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadManager {

    static UploadManager INSTANCE = new UploadManager();
    public static final int MAX_THREADS = 4;
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            MAX_THREADS, MAX_THREADS, 60, TimeUnit.MILLISECONDS,
            new LinkedBlockingDeque());

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public HashMap<String, UploadEntry> tasks = new HashMap<>();

    public void upload(FileUploadBean bean, Context context,UploadListener listener) {
        UploadTask task = new UploadTask(bean, context,listener);
        UploadEntry entry = new UploadEntry(bean.file_tag, task);
        // A repeated file_tag replaces the entry, and the earlier task keeps running without one.
        tasks.put(bean.file_tag, entry);
        executor.execute(task);
    }

    public void upload(FileUploadBean bean, Context context) {
        UploadTask task = new UploadTask(bean, context,null);
        UploadEntry entry = new UploadEntry(bean.file_tag, task);
        tasks.put(bean.file_tag, entry);
        executor.execute(task);
    }
    public void cancel(String tag) {
        UploadEntry entry = tasks.get(tag);
        if (entry != null) {
            // call is set only once the task's run has built it, so a queued task is stopped by
            // executor.remove below instead.
            if (entry.task.call != null && !entry.task.call.isCanceled()) {
                entry.task.call.cancel();
            }
            tasks.remove(tag);
            executor.remove(entry.task);
        }
    }
}
