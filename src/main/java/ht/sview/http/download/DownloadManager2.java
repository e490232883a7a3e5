/*
 * Lazily created singleton that runs downloads on four pool threads and keeps each one under its
 * file tag. start builds, registers and queues a DownloadTask. cancel flags that task, forgets it
 * and unqueues it if it has not begun.
 */
package ht.sview.http.download;

import android.content.Context;

import ht.svbase.util.Log;
import ht.sview.bean.FileDownloadBean;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager2 {

    private static DownloadManager2 instance;

    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    private static ThreadPoolExecutor executor;

    private DownloadManager2()
    {
        // Core and maximum are both four and the queue is unbounded, so extra downloads wait; the
        // 60 ms keep-alive does not retire core threads.
        executor = new ThreadPoolExecutor(MAX_THREADS,MAX_THREADS,60, TimeUnit.MILLISECONDS, new LinkedBlockingDeque());
    }

    public static final int MAX_THREADS = 4;
    public static final int DEFAULT_PRIORITY = 1;

    public HashMap<String,  DownloadKey> tasks = new HashMap<>();
    public void start(FileDownloadBean bean, Context context) {
        DownloadTask task = new DownloadTask(bean,context);
        DownloadKey entry  = new DownloadKey(bean.file_tag,bean.urlParams,task);
        // A repeated file_tag replaces the entry but leaves the earlier task running.
        tasks.put(bean.file_tag,entry);
        executor.execute(task);
    }

    public void cancel(String tag) {
        Log.e("downloadManager before",""+tasks.size());
        DownloadKey entry = tasks.get(tag);
        if (entry != null) {
            // executor.remove affects only a task still queued; a running one stops at its copy
            // loop's next cancelled check.
            entry.task.cancel();
            tasks.remove(tag);
            executor.remove(entry.task);
        }

        Log.e("downloadManager after",""+tasks.size());
    }

}
