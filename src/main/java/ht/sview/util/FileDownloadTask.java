/*
 * Downloads one URL to a fixed local path on a background thread while holding a partial wake lock
 * and showing a spinner dialog, then tells a DownloadListener how it went. onPreExecute takes the
 * lock and shows the dialog, doInBackground delegates to verifyDownload, and onPostExecute hands
 * the path or null to onDownloadResult, which releases the lock, dismisses the dialog, shows a
 * message and notifies the listener.
 */
package ht.sview.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import ht.svbase.util.UIHelper;

import ht.sview.frame.R;

import java.io.File;

public class FileDownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private String targetPath;
    private String tempPath;
    private PowerManager.WakeLock wakeLock;
    private ProgressDialog progressDialog = null;
    DownloadListener listener;

    public interface DownloadListener{
        void onDownloadSucceeded(String file);

        void onDownloadFailed();
    }

    public FileDownloadTask(Context context, String filePath) {
        this.context = context;
        this.targetPath = filePath;
        this.tempPath = filePath + ".tmp";
        
        // Any file left at the target path plus ".tmp" is removed before the task runs.
        File f = new File(tempPath);
        if(f.exists()){
        	f.delete();
        }
        
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage( context.getString(R.string.dialog_cloud_progress_message) +"...");
    }

    public void setListener(DownloadListener listener){
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... sUrl) {
    	return verifyDownload(sUrl);    
    }

    /**
     * Only the first argument is read; the result is targetPath when HttpHelper.downloadFile
     * reports success and null otherwise, and onDownloadResult treats that null as failure.
     */
    protected String verifyDownload(String... sUrl){
    	String strUrl = sUrl[0].toString();
    	return (strUrl == "") ? targetPath : (HttpHelper.downloadFile(targetPath, strUrl) ? targetPath : null);
    }

    protected void onPreExecute() {
        super.onPreExecute();
    	
        // take CPU lock to prevent CPU from going off if the user presses the power button during download
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // The lock is released only in onDownloadResult.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
        progressDialog.show();
    }
   
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        progressDialog.setIndeterminate(true);
        progressDialog.setMax(100);
        progressDialog.setProgress(progress[0]);
    }

    protected void onPostExecute(String result) {
        onDownloadResult(result);
    }

    protected void onDownloadResult(String result){
        wakeLock.release();
        progressDialog.dismiss();
        if (result == null){
            UIHelper.showMacroMessage(context, context.getString(R.string.dialog_cloud_downloadtask_error) + result);
            // The listener is used without a null check, so setListener must be called before the
            // task finishes.
            listener.onDownloadFailed();
        }
        else{
        	UIHelper.showMacroMessage(context, context.getString(R.string.dialog_cloud_downloadtask_finish) + result);
            listener.onDownloadSucceeded(result);
        }
    }
}
