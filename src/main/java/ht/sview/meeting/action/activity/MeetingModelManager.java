/*
 * Keeps the model open on this device in step with the model a server assigns to a meeting. A
 * background loader polls every ten seconds, but only while the "ismeeting" preference is true and
 * macro recording is on, and each poll calls requestMeetingInfo. handleMeetingInfo compares the
 * server's md5 with local download records, then opens the stored file, asks the user to download,
 * closes the view, or stops polling. checkAndUploadModel shares a local model: it posts the md5
 * and a thumbnail, and uploads the file itself only when the server answers 1001. While an upload
 * or download runs, the loader's stopped flag is set; it is cleared afterwards and forceLoad
 * restarts polling.
 */
package ht.sview.meeting.action.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import ht.svbase.util.FileHelper;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.ASViewActivity;
import ht.sview.ConferenceManager;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.SampleFileManager;
import ht.sview.account.HomeActivity;
import ht.sview.api.DownloadTask;
import ht.sview.api.HttpUploader;
import ht.sview.api.MultipartUploader;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.dialog.FileListAdapter;
import ht.sview.meeting.action.bean.MeetingInfoBean;
import ht.sview.util.DeviceInfo;
import ht.sview.util.FileMd5Util;
import ht.sview.view.AlertDialogView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingModelManager {
    /**
     * Sent as meeting_id with every request this class makes.
     */
    String meetingId = "";
    private Context context;
    List<MeetingInfoBean> meetings = new ArrayList<>();
    private ProgressDialog progressDialog;
    boolean modelOpening = false;
    private SharedPreferences preferences;
    public DownloadTask modelDownloadTask;
    private AlertDialogView noLocalFileView;
    /**
     * Static, so every instance shares one prompt; a later manager can find and dismiss a dialog
     * an earlier one showed.
     */
    public static AlertDialog alertDialog;
    /**
     * Stays null until startRealtimeRefresh runs, so each use below checks it for null first.
     */
    public MeetingRefreshLoader refreshLoader;

    public MeetingModelManager(Context context, String meetingId) {
        this.context = context;
        this.meetingId = meetingId;
        preferences = context.getSharedPreferences("meeting", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//样式为圆形(不确定进度)
        progressDialog.setCancelable(true);//设置是否可以通过点击Back键取消
        progressDialog.setCanceledOnTouchOutside(false);//设置在点击Dialog外是否取消Dialog进度条
        progressDialog.setMessage(context.getResources().getString(R.string.reading));
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { // 监听返回键
                // Returning false leaves key handling to the dialog, so Back still cancels it as
                // set above.
                return false;
            }
        });
    }

    /**
     * Pauses polling so no meeting check runs during the upload. The file name is the text after
     * the last '/': "/sdcard/models/part.svl" gives "part.svl", sent as both file_name and name.
     * The query callback resumes polling in its success branches.
     */
    public void checkAndUploadModel(String path) {
        progressDialog.show();
        if (refreshLoader != null)
            refreshLoader.stopped = true;

        final File saveFile = new File(path);
        HashMap<String, String> files = new HashMap<>();
        HashMap<String, String> formData = new HashMap<>();
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        formData.put("meeting_id", meetingId);
        formData.put("file_md5sum", FileMd5Util.computeMd5(saveFile));
        formData.put("file_name", fileName);
        formData.put("name", fileName);
        formData.put("device_id", DeviceInfo.getDeviceId(context));
        // The file path is encoded and parsed as a Uri, its path is used to load a thumbnail, and
        // that bitmap is saved to a file sent as "upimage".
        files.put("upimage", FileListAdapter.saveBitmapToFile(SampleFileManager.loadThumbnail(Uri.parse(FileHelper.encodeUnRecognChar(saveFile.toString())).getPath())));
        MultipartUploader uploader = new MultipartUploader();
        String url = "https://service.example/service/meeting/model/references";
        uploader.upload(url, files, formData);
        uploader.setListener(new MultipartUploader.MultipartCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    Log.Err("查询结果" + jsonResult.getString("return"));
                    // Both "0" and "1" only resume polling; only "1001" leads to the real upload
                    // below.
                    if ("0".equals(jsonResult.getString("return"))) {
                        progressDialog.dismiss();
                        Log.Err("查询结果：有此文件，不用上传");
                        if (refreshLoader != null) {
                            refreshLoader.stopped = false;
                            refreshLoader.forceLoad();
                        }
                    } else if ("1".equals(jsonResult.getString("return"))) {
                        progressDialog.dismiss();
                        if (refreshLoader != null) {
                            refreshLoader.stopped = false;
                            refreshLoader.forceLoad();
                        }
                    } else if ("1001".equals(jsonResult.getString("return"))) {
                        Log.Err("查询结果：无此文件，需要上传");
                        // Reuses the same files map and form data, so the upload carries the
                        // thumbnail and also the model under "modelfile".
                        files.put("modelfile", saveFile.getPath());
                        String url = "https://service.example/service/meeting/model/upload";
                        HttpUploader.upload(url, files, formData);
                        HttpUploader.setListener(new HttpUploader.UploadCallback() {
                            @Override
                            public void onProgress(int progress) {
                                Log.Err("上传进度：" + progress);
                            }

                            @Override
                            public void onSuccess(String response) {
                                Log.Err("上传成功");
                                progressDialog.dismiss();
                                if (refreshLoader != null) {
                                    refreshLoader.stopped = false;
                                    refreshLoader.forceLoad();
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                Log.Err("上传失败了" + msg);
                                progressDialog.dismiss();
                                if (refreshLoader != null) {
                                    refreshLoader.stopped = false;
                                    refreshLoader.forceLoad();
                                }
                            }
                        });
                    } else {
                        progressDialog.dismiss();
                        if (refreshLoader != null) {
                            refreshLoader.stopped = false;
                            refreshLoader.forceLoad();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure() {
                progressDialog.dismiss();
                Log.Err("查询失败了");
            }
        });
    }

    /**
     * 请求当前会议信息，并检查会议模型
     */
    public void requestMeetingInfo() {
        // Posts meeting_id and deviceType "Android". Only a "return" of "0" with a non-empty
        // meeting object reaches handleMeetingInfo. The error listener is null, so a failed
        // request gives no callback here.
        StringRequest meetingInfoRequest = new StringRequest(
                Request.Method.POST,
                "https://service.example/service/meeting/info",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.getString("return").equals("0")) {
                                // If "meeting" is absent, get throws a JSONException, which the
                                // catch below takes.
                                String meetingChildString = jsonResponse.get("meeting").toString();
                                if (!meetingChildString.isEmpty()) {
                                    Gson gson = new Gson();
                                    MeetingInfoBean meetingInfoBean = gson.fromJson(meetingChildString, MeetingInfoBean.class);
                                    if (meetingInfoBean != null && !meetingInfoBean.equals(null)) {
                                        handleMeetingInfo(meetingInfoBean);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("meeting_id", meetingId);
                params.put("deviceType", "Android");
                return params;
            }
        };
        SApplication.getRequestQueue().add(meetingInfoRequest);
    }

    /**
     * Only meeting_state 0 leads to the model checks; any other value stops polling when a loader
     * exists. With no model open, or with a directory as the open path, the model is downloaded
     * with no prompt. A null model_md5 closes the view and resets the title.
     */
    private void handleMeetingInfo(MeetingInfoBean meetingInfoBean) {
        if (meetingInfoBean.meeting_state == 0) {
            String currentModelPath = ASViewActivity.instance.getSViewFrame().getSView().getModelFile();
            if (TextUtils.isEmpty(currentModelPath) || new File(currentModelPath).isDirectory()) {
                downloadModel(meetingInfoBean);
            } else {
                if (meetingInfoBean.model_md5 == null) {
                    ASViewActivity.instance.getSViewFrame().getSView().close();
                    ASViewActivity.instance.getTitleBar().titleView.setText("SView");
                } else {
                    boolean isDownload = true;
                    DownloadDao downloadDao = new DownloadDao(context);

                    //检测是否有记录
                    DownLoadModelBean downLoadModelBean = downloadDao.getByMd5(meetingInfoBean.model_md5);
                    if (downLoadModelBean == null) {
                        //无记录,需要弹窗
                        isDownload = true;
                    } else {
                        //有记录，还需要检查额文件是否被人删除了
                        File file = new File(downLoadModelBean.file_path);
                        if (!file.exists()) {
                            //文件被人删除，弹窗
                            isDownload = true;
                        } else {
                            isDownload = false;
                        }
                    }
                    if (isDownload) {
                        boolean isShowNoLocalFileDialog = true;

                        //已经有提示框，并且标题显示与想要提示的模型相同
                        if (alertDialog != null && alertDialog.isShowing()) {
                            TextView alert_dialog_content_tv = (TextView) alertDialog.findViewById(R.id.alert_dialog_content_tv);
                            String title = alert_dialog_content_tv.getText().toString();
                            if (title.contains(meetingInfoBean.model_name.trim())) {
                                isShowNoLocalFileDialog = false;
                            }
                        }

                        // The prompt appears only while isMeetingActive is false; any older dialog
                        // is dismissed first.
                        if (isShowNoLocalFileDialog && !SApplication.getInstance().isMeetingActive) {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                            }
                            showNoLocalFileDialog(context, meetingInfoBean.model_name.trim());
                        }
                    } else {
                        // Opens the stored file only if it differs from the open one and polling
                        // isn't paused. Example: open "/a/x.svl", record "/b/x.svl" → viewer
                        // launches "/b/x.svl" and the title becomes "SView - " plus the nickname.
                        if (!currentModelPath.equals(downLoadModelBean.file_path) && (refreshLoader == null || refreshLoader.stopped == false)) {
                            modelOpening = true;
                            HomeActivity.launchViewer(context, downLoadModelBean.file_path);
                            // A prompt for this model is no longer needed once the file is opened,
                            // so it is dismissed.
                            if (alertDialog != null && alertDialog.isShowing()) {
                                TextView alert_dialog_content_tv = (TextView) alertDialog.findViewById(R.id.alert_dialog_content_tv);
                                String title = alert_dialog_content_tv.getText().toString();
                                if (title.contains(meetingInfoBean.model_name.trim())) {
                                    alertDialog.dismiss();
                                }
                            }
                            ASViewActivity.instance.getTitleBar().titleView.setText("SView - " + downLoadModelBean.file_nickname);
                        }
                    }

                }
            }
        } else if (refreshLoader != null) {
            stopRealtimeRefresh();
        }
    }

    /**
     * 显示没有本地文件的弹框提示
     */
    public void showNoLocalFileDialog(Context context, String fileName) {
        // nolocalfile1 is a format string; the model name is put into it by String.format below.
        String messageFormat = context.getResources().getString(R.string.nolocalfile1);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        noLocalFileView = new AlertDialogView(context);
        noLocalFileView.setTitleVisible(false);
        noLocalFileView.setTitle(R.string.tips);
        noLocalFileView.setContent(String.format(messageFormat, fileName));
        noLocalFileView.setYes(R.string.download);
        noLocalFileView.setCancel(R.string.cancel);

        noLocalFileView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
            @Override
            public void onOk() {
                // On confirm, a running download is cancelled if isMeetingActive, and fresh
                // meeting info is then fetched and downloaded.
                alertDialog.dismiss();
                if (SApplication.getInstance().isMeetingActive) {
                    modelDownloadTask.cancelDownload();
                }
                requestMeetingInfoToEnter();
            }

            @Override
            public void onCancel() {
                alertDialog.dismiss();
                // On cancel, polling is stopped through the conference session's manager, which
                // may be a different instance from this one.
                resetSession();
            }
        });
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The custom view is set after show so it replaces the layout the AlertDialog builds when
        // shown.
        alertDialog.setContentView(noLocalFileView);
    }

    /**
     * Unlike requestMeetingInfo, this downloads the model on a "0" reply without checking
     * meeting_state or local records. Any other reply shows the server's "msg" and stops polling.
     */
    public void requestMeetingInfoToEnter() {
        StringRequest meetingInfoRequest = new StringRequest(
                Request.Method.POST,
                "https://service.example/service/meeting/info",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.getString("return").equals("0")) {
                                String meetingChildString = jsonResponse.getString("meeting");
                                Gson gson = new Gson();
                                MeetingInfoBean meetingInfoBean = gson.fromJson(meetingChildString,
                                        MeetingInfoBean.class);
                                if (meetingInfoBean != null) {
                                    downloadModel(meetingInfoBean);
                                }
                            } else {
                                UIHelper.showMacroMessage(context, jsonResponse.getString("msg"));
                                resetSession();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("meeting_id", meetingId);
                params.put("deviceType", "我是Android客户端");
                return params;
            }
        };
        SApplication.getRequestQueue().add(meetingInfoRequest);
    }

    /**
     * 下载模型
     */
    public void downloadModel(MeetingInfoBean meetingInfoBean) {
        // Stops polling, shows the spinner and runs the download with model_path and "POST".
        // Success records the file and opens it, failure only resumes polling, and in both cases
        // the spinner is hidden.
        final MeetingInfoBean info = meetingInfoBean;
        stopRealtimeRefresh();
        progressDialog.show();
        String modelName = info.model_name;
        // A null model_name is passed on as null; only a non-null name is trimmed.
        if (info.model_name != null) {
            modelName = info.model_name.trim();
        }
        modelDownloadTask = new DownloadTask(context, null, modelName, null);
        modelDownloadTask.execute(info.model_path, "POST");
        modelDownloadTask.setListener(new DownloadTask.DownloadCallback() {
            @Override
            public void onProgress(String progress) {
                Log.Err("onProgress" + progress);
            }

            @Override
            public void onSuccess(String filePath) {
                String modelName = info.model_name;
                if (info.model_name != null) {
                    modelName = info.model_name.trim();
                }
                DownLoadModelBean bean = new DownLoadModelBean(info.model_id, filePath, modelName, info.model_md5, 0);
                // Recording the file under its md5 lets the next poll's getByMd5 find an existing
                // file, so no prompt is shown for it.
                new DownloadDao(context).insert(bean);
                HomeActivity.launchViewer(context, filePath);

                ASViewActivity.instance.refreshView();
                if (refreshLoader != null) {
                    refreshLoader.stopped = false;
                    refreshLoader.forceLoad();
                }
                ASViewActivity.instance.getCommandBar().refreshState();
                ASViewActivity.instance.getQuickBar().refreshLayout();
                progressDialog.hide();
            }

            @Override
            public void onFailure(int responseCode) {
                Log.Err("onFailresponseCode" + responseCode);
                if (refreshLoader != null) {
                    refreshLoader.stopped = false;
                    refreshLoader.forceLoad();
                }
                progressDialog.hide();
            }
        });
    }

    /**
     * 开始实时监测模型
     */
    public void startRealtimeRefresh() {
        // A loader that exists is stopped and cancelled, then reused; otherwise a new one is made.
        // stopped is cleared after forceLoad, and the loop sleeps ten seconds before its first
        // check.
        if (refreshLoader != null) {
            stopRealtimeRefresh();
        } else {
            refreshLoader = new MeetingRefreshLoader(context);
        }
        refreshLoader.forceLoad();
        refreshLoader.stopped = false;
        Log.Err("开始实时刷新");

    }

    private void resetSession() {
        ConferenceManager.getInstance().session.stopRealtimeRefresh();
    }

    /**
     * 停止实时监测模型
     */
    public void stopRealtimeRefresh() {
        // Setting stopped ends the loop at its next check; cancelLoad also cancels the pending
        // load.
        if (refreshLoader != null) {
            refreshLoader.stopped = true;
            refreshLoader.cancelLoad();
            Log.Err("停止实时刷新！！！！！！！！！！");
        }
    }

    public class MeetingRefreshLoader extends AsyncTaskLoader {
        /**
         * Volatile, because the UI thread writes this flag while the loader's background thread
         * reads it.
         */
        public volatile boolean stopped = false;

        public MeetingRefreshLoader(Context context) {
            super(context);
        }

        @Override
        public Object loadInBackground() {
            return runRefreshLoop();
        }

        /**
         * Each pass sleeps 10000 ms and then checks stopped again, so a stop during the sleep
         * returns without a request. A pass is skipped when "ismeeting" is false or macros aren't
         * recording. Any exception, interruption included, ends the loop, and the method returns
         * null on every path.
         */
        public Boolean runRefreshLoop() {
            try {
                while (!stopped) {
                    Thread.sleep(10000);
                    if (stopped) {
                        return null;
                    }
                    if (!preferences.getBoolean("ismeeting", false)
                            || !ASViewActivity.instance.sview.getMacrosManager().isRecord()) {
                        continue;
                    }
                    Log.Err("检测！");
                    System.out.println("开始实时刷新,检测会议模型!!!");
                    // Only queues a Volley request; the response is handled later through its
                    // listener, not on this thread.
                    requestMeetingInfo();
                }
            } catch (Exception e) {
            }
            return null;
        }
    }

}
