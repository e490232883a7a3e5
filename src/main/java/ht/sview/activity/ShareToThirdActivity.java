/*
 * Shares one model file, either as a trend post with a visibility mode, friends and tags, or to
 * outside platforms through a link to a model preview. onCreate reads the path and mode from the
 * intent. Non-native formats are packed on a worker thread, and handler message 0 then shows the
 * file details. The share button may first convert .svl to .svlx, with message 1 starting
 * uploadModel. uploadModel asks the server to reference the file by MD5 and uploads it only if the
 * server lacks it; either path ends in shareTrend or showShareDialog. filePath, converting,
 * shareMode and the friend and tag selections are shared between the UI thread, the worker threads
 * and the request callbacks.
 */
package ht.sview.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.google.gson.Gson;
import com.umeng.socialize.media.UMImage;

import ht.svbase.natives.ReadNatives;
import ht.svbase.util.ImageHelper;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.ASViewActivity;
import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.LoginActivity;
import ht.sview.bean.FileUploadBean;
import ht.sview.bean.FriendBean;
import ht.sview.bean.LabelBean;
import ht.sview.api.SviewApi;
import ht.sview.net.callback.UploadListener;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.net.request.RequestParams;
import ht.sview.http.upload.UploadManager;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.EmojiUtil;
import ht.sview.util.FileMd5Util;
import ht.sview.util.FileSizeFormatter;
import ht.sview.util.LoadingDialogs;
import ht.sview.util.MarketUtil;
import ht.sview.util.ModelPackager;
import ht.sview.util.NetworkUtil;
import ht.sview.util.PrefUtils;
import ht.sview.util.ShareHelper;
import ht.sview.util.TagLayoutHelper;
import ht.sview.view.ProgressDialog2;
import ht.sview.view.TagSelectView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields because server callbacks, dialogs and the friend picker result all
 * read and write the same selections after the method that started them has returned.
 */
public class ShareToThirdActivity extends BaseActivity {

    /**
     * Inflated once, on the first call to showPermissionDialog, and reused for every later
     * showing.
     */
    private View permissionView;

    /**
     * Refreshed from preferences in onResume and in uploadModel; an empty or null value means the
     * user is not logged in.
     */
    String loginId;

    private LinearLayout permissionLayout;
    /**
     * Created once and kept, so the selection state shown inside it survives between openings.
     */
    private AlertDialog permissionDialog;

    private TextView permissionText;
    private TextView selectedFriendsText;
    private LinearLayout allLayout;
    private LinearLayout friendLayout;
    private LinearLayout selfLayout;
    private LinearLayout friendSelectLayout;

    private ImageView allCheck;
    private ImageView friendCheck;
    private ImageView selfCheck;
    private ImageView cancelIcon;
    private TextView confirmText;
    private int selectionEnd;
    /**
     * Snapshot of the description taken in beforeTextChanged, used to roll back an edit that
     * inserted an emoji.
     */
    private String lastText;
    /**
     * Set just before the rollback calls setText, so the nested watcher calls neither take a new
     * snapshot nor check the restored text again; the nested onTextChanged clears it.
     */
    private boolean emojiReverting;

    private AlertDialog spareDialog;
    private int spareCode;
    /**
     * Shown while an .svl file is converted to .svlx; closed by handler message 1, or at once when
     * no live view is available.
     */
    private Dialog waitingDialog;
    /**
     * True while the packing thread runs; the share button refuses to start and only shows a wait
     * message until message 0 clears it.
     */
    private boolean converting = false;
    /**
     * 返回
     */
    private RelativeLayout backLayout;
    /**
     * 标题
     **/
    private TextView titleText;
    /**
     * 文件名称
     **/
    private TextView fileNameText;
    /**
     * 文件大小
     **/
    private TextView fileSizeText;
    /**
     * 文件简介
     **/
    private EditText infoEdit;
    /**
     * 简介字数计算
     **/
    private TextView infoCountText;
    /**
     * 分享到SViewOnLine
     **/
    private Button shareButton;
    /**
     * 用于输入法的隐藏与弹出
     **/
    private InputMethodManager inputManager;
    /**
     * 预览图片
     */
    private ImageView previewImage;
    /**
     * 进度条
     */
    private RelativeLayout progressLayout;
    /**
     * 通过activity传递得到的文件路径
     */
    private String filePath;
    /**
     * Shown while addFileReference is pending and dismissed in both its success and error
     * callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in showFileInfo from the path current at that moment; shareTrend sends its name, which
     * is the name shown on screen.
     */
    private File file;

    /**
     * Weak reference handed to the share image and ShareHelper in place of the activity itself.
     */
    private WeakReference<Activity> activityRef;
    /**
     * From the intent: true makes the share a trend post, shows the permission row and skips the
     * .svl to .svlx conversion.
     */
    private boolean isTrend = false;

    /**
     * Optional preview image path from the intent extra "preIcon"; used for the preview, the
     * upload form and the shared image when the file exists.
     */
    private String preIconPath;
    private Gson gson;

    private LinearLayout tagsLayout;
    private TextView tagsText;
    private AlertDialog tagDialog;

    /**
     * JSON array of friend ids sent with a trend post, or null when the mode is not friends-only
     * or no friend is selected.
     */
    private String friendIdsStr = "";

    /**
     * One of modeAll, modeSelf or modeFriend; shareTrend sends it as a decimal string, e.g.
     * friends-only is sent as "2".
     */
    private int shareMode;
    /**
     * Friends returned by ChoiceFriendActivity; passed back to it so the picker opens with the
     * same ones ticked.
     */
    private ArrayList<FriendBean> selectedFriends = new ArrayList<FriendBean>();
    /**
     * Ids taken from selectedFriends in the same order, used for the request and to decide whether
     * the names line is shown.
     */
    private ArrayList<String> selectedFriendIds = new ArrayList<String>();
    /**
     * Nicknames joined with "、", e.g. two friends A and B give "A、B".
     */
    private StringBuffer selectedFriendNames = new StringBuffer();
    /**
     * Label of the mode last picked in the dialog; written to the permission row only when the
     * confirm button is pressed.
     */
    private String permissionLabel = "";

    /**
     * Built on the first showShareDialog call and reused after that, so later calls keep the
     * image, link, title and content it was built with.
     */
    private ShareHelper shareHelper;
    /**
     * From the intent; when true the description edit frame is hidden.
     */
    private boolean fromSview;


    // 0：文件处理完成，显示文件信息；1：开始上传
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Message 0 arrives when the file is ready, either at once for native formats or after
            // packing, and is handled on the main thread so views can be touched.
            if (msg.what == 0) {
                converting = false;
                progressLayout.setVisibility(View.GONE);
                showFileInfo();
            } else if (msg.what == 1) {
                // Message 1 follows an .svl to .svlx conversion; filePath already holds the new
                // path when uploadModel reads it.
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                uploadModel(filePath);
            }
        }
    };

    /**
     * JSON array of the confirmed tag numbers as strings, e.g. tags 3 and 7 give ["3","7"]; stays
     * the empty string until a tag confirm happens.
     */
    private String selectedTagsNo = "";// 选择的标签对应的值

    private String logTag = getClass().getSimpleName();
    /**
     * Rebuilt from scratch on each confirm or cancel of the tag dialog.
     */
    ArrayList<String> tagIds = new ArrayList<String>();
    ArrayList<String> tagNames = new ArrayList<String>();
    /**
     * Passed into the tag dialog so it opens with the current selection; set to an empty list in
     * onCreate before the dialog can be opened.
     */
    private ArrayList<LabelBean.TagsBean> selectedTags;
    /**
     * Logged-in user id; an empty value sends chooseFriends to the login screen.
     */
    private String onlineId;
    /**
     * These constants are the switch labels in setPermission and the permission type values sent
     * with a trend post.
     */
    private final int modeAll = 0;
    private final int modeSelf = 1;
    private final int modeFriend = 2;
    private RequestQueue appInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The weak reference is what later share objects receive as their context.
        activityRef = new WeakReference<>(this);
        appInstance = SApplication.getRequestQueue();
        onlineId = PrefUtils.getOnlineId(this);

        inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Built here but shown only when an .svl file must be converted.
        waitingDialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.waiting), false, true);
        // 获取传递过来的数据
        filePath = getIntent().getStringExtra("filePath");
        // Must be read before the permission row visibility is set below.
        isTrend = getIntent().getBooleanExtra("isTrend", false);

        // 判断文件类型
        if (filePath.endsWith("dwg") || filePath.endsWith("svl") || filePath.endsWith("dxf") || filePath.endsWith("svp") || filePath.endsWith("svlx")) {
            // Native formats need no packing, so the details are shown right away; the match is on
            // the name's ending, e.g. "part.svlx" ends with "svlx".
            handler.sendEmptyMessage(0);
        } else {
            // Set before the thread starts so the share button is blocked from the first moment.
            converting = true;
            progressLayout.setVisibility(View.VISIBLE);
            new Thread() {
                @Override
                public void run() {
                    if (!filePath.endsWith("dwg") && !filePath.endsWith("dxf")) {
                        // When this file is the one open in ASViewActivity, the live view is
                        // passed to the packer; otherwise only the path is. The path packModel
                        // returns replaces filePath.
                        if (ASViewActivity.instance != null && filePath.equals(ASViewActivity.instance.sview.getModelFile())) {
                            filePath = ModelPackager.packModel(ASViewActivity.instance.getSViewFrame().getSView(), filePath);
                        } else {
                            filePath = ModelPackager.packModel(null, filePath);
                        }
                    }
                    // Views may only be changed on the main thread, so the worker posts message 0
                    // instead of calling showFileInfo itself.
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
        // A new screen starts with public visibility and no friend ids.
        shareMode = modeAll;
        friendIdsStr = null;

        bindHideKeyboardTouch(findViewById(R.id.container), this);
        // permissionLayout and tagsLayout are only assigned in initViews, so that must have run
        // before these lines.
        permissionLayout.setVisibility(isTrend ? View.VISIBLE : View.GONE);
        tagsLayout.setVisibility(View.GONE);
        // Gives the tag dialog a non-null selection the first time it opens.
        selectedTags = new ArrayList<LabelBean.TagsBean>();
    }

    /**
     * 显示文件信息
     **/
    private void showFileInfo() {
        // Any exception while filling the details is printed and the screen keeps its default
        // contents.
        try {
            preIconPath = getIntent().getStringExtra("preIcon");

            // 根据路径filePath获取File对象
            file = new File(filePath);

            titleText.setText(R.string.Sharemodel);
            // 显示文件名
            fileNameText.setText(file.getName());
            // 显示文件大小
            String fileSize = FileSizeFormatter.format(file.length());
            fileSizeText.setText(fileSize);
            /* 显示预览图片，没有才显示默认图片 */

            if (preIconPath != null && new File(preIconPath).exists()) {
                Bitmap pre_bitmap = BitmapFactory.decodeFile(preIconPath);
                if (pre_bitmap != null) {
                    previewImage.setImageBitmap(ImageHelper.toRoundCorner(pre_bitmap, 5));
                }
            } else {

                // Without a preview file, the bundled icon is shown with the same corner rounding
                // of 5.
                previewImage.setImageBitmap(ImageHelper.toRoundCorner(BitmapFactory.decodeResource(getResources(), R.drawable.sview_svl_icon), 5));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传文件
     **/
    private void uploadModel(String filePath) {
        // fileInfo keeps the name and size for the share dialog; forms keeps only the preview
        // path, which is handed on to uploadFile.
        final File file = new File(filePath);
        final HashMap<String, String> forms = new HashMap<String, String>();
        final HashMap<String, String> fileInfo = new HashMap<>();
        // 登录ID
        loginId = PrefUtils.getOnlineId(this);
        // The fresh login id also replaces onlineId, which both the reference request and the
        // upload URL use.
        onlineId = loginId;
        // Without a login the login screen opens and nothing is sent; the user must press share
        // again after logging in.
        if (loginId == null || loginId.length() == 0) {
            UIHelper.showMessage(getString(R.string.nologin));
            Intent it = new Intent();
            it.setClass(ShareToThirdActivity.this, LoginActivity.class);
            startActivity(it);
        } else {

            fileInfo.put("online_id", loginId);
            fileInfo.put("file_size", Long.toString(file.length()));
            fileInfo.put("file_name", file.getName());
            fileInfo.put("folder_id", "0");
            fileInfo.put("description", " ");
            fileInfo.put("name", file.getName());
            fileInfo.put("tags", isTrend ? selectedTagsNo : null);
            File filemd5 = new File(filePath);
            String md5sum = FileMd5Util.computeMd5(filemd5);
            fileInfo.put("file_md5sum", md5sum);

            // The preview path is added to forms only when the file exists.
            if (preIconPath != null && new File(preIconPath).exists()) {
                forms.put("upimage", preIconPath);
            }

            progressDialog = UIHelper.showDialog(this, getString(R.string.waiting), getString(R.string.waiting));

            if (null != progressDialog) {
                progressDialog.show();
            }

            // The server is asked to register the file by MD5, size, name and tags; error 1001
            // means it has no copy, and only then is the file itself uploaded.
            SviewApi.addFileReference(onlineId, "0", FileMd5Util.computeMd5(new File(filePath)),
                    Long.toString(file.length()), file.getName(), selectedTagsNo, new BaseResultListener() {
                        @Override
                        public void onSuccess(Object result) {

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            JSONObject responseObj;
                            try {
                                responseObj = (JSONObject) result;

                                // Only a "return" of "0" continues; any other value just leaves
                                // the closed progress dialog behind.
                                if ("0".equals(responseObj.getString("return"))) {

                                    // A trend post needs the user file id from the response; a
                                    // third-party share needs the model id for the preview link.
                                    if (isTrend) {//分享到动态
                                        String fileIdStr = responseObj.getString("userfileid");
                                        shareTrend(fileIdStr);

                                    } else {
                                        String modelIdStr = responseObj.getString("modelid");
                                        showShareDialog(modelIdStr, fileInfo.get("file_name"), fileInfo.get("file_size"));
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            super.onError(errorCode);

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            // Other error codes only close the progress dialog.
                            if (errorCode == 1001) {//云端不存在

                                // 上传文件
                                uploadFile(forms, filePath, fileInfo);

                            } else if (errorCode == 1101) {//云空间不足
                                // Error 1101 means cloud space ran out, so the buy-space dialog is
                                // shown instead of uploading.
                                LoadingDialogs.showBuySpaceDialog(ShareToThirdActivity.this);

                            }
                        }
                    });

        }
    }


    private void uploadFile(HashMap<String, String> forms, String filePath, final HashMap<String, String> fileInfo) {
        // A separate local dialog with a horizontal percent bar; it does not touch the
        // progressDialog field.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getResources().getString(R.string.uploading));
        // The cancel button closes the dialog and cancels the upload (its tag is the file's
        // absolute path), so no share follows it.
        progressDialog.setButton(getResources().getString(R.string.cancleupload), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UploadManager.getInstance().cancel(new File(filePath).getAbsolutePath());
            }
        });
        // Not cancelable, so the bar closes only through its cancel button or a finished upload.
        progressDialog.setCancelable(false);

        progressDialog.show();

        RequestParams params = new RequestParams();

        params.urlParams.put("onlineid", onlineId);
        params.urlParams.put("folderid", "0");
        params.urlParams.put("tags", selectedTagsNo);

        File file = new File(filePath);
        params.fileParams.put("modelfile", file);

        // Each query parameter is appended as key=value followed by "&", in HashMap order, with
        // values not URL-encoded.
        StringBuffer url = new StringBuffer("https://models.example/v5/service/userspace/files/upload");
        url.append("?");

        for (Map.Entry<String, String> param : params.urlParams.entrySet()) {
            url.append(param.getKey()).append("=").append(param.getValue()).append("&");
        }

        // Drops the trailing "&", e.g. "...?onlineid=u1&folderid=0&tags=&" becomes
        // "...?onlineid=u1&folderid=0&tags=".
        String requestUrl = url.substring(0, url.length() - 1);

        params.urlParams.clear();

        // The absolute path is what identifies the upload in FileUploadBean.
        final String absolutePath = file.getAbsolutePath();

        // Built with the absolute path, the request URL and the file; the fields set after this
        // repeat the URL and add the display names.
        FileUploadBean ub = new FileUploadBean(absolutePath, requestUrl, file);
        ub.url = requestUrl;
        ub.file_md5 = absolutePath;
        ub.file_nick_name = file.getName();
        ub.file_name = file.getName();

        // This activity is passed to UploadManager along with the bean and the listener below.
        UploadManager.getInstance().upload(ub, this, new UploadListener() {


            @Override
            public void onFailure(int errocode, final String msg) {

                // onFailure also carries progress: codes from 1 to 100 move the bar to that
                // percent, and other codes are ignored without closing it.
                if (errocode > 0 && errocode <= 100) {
                    progressDialog.setProgress(errocode);
                }

            }

            @Override
            public void onSuccess(Object result, String msg) {
                try {
                    progressDialog.dismiss();

                    // The raw response is a JSON string here, unlike the reference callback, which
                    // receives a JSONObject.
                    JSONObject responseObj = new JSONObject((String) result);
                    // Same branching as after a successful reference: trend post with the user
                    // file id, otherwise the share dialog with the model id.
                    if (isTrend) {//分享到动态
                        String fileIdStr = responseObj.getString("userfileid");
                        shareTrend(fileIdStr);

                    } else {
                        String modelIdStr = responseObj.getString("modelid");
                        showShareDialog(modelIdStr, fileInfo.get("file_name"), fileInfo.get("file_size"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish(int errcode, String errmsg) {

            }
        });
    }


    private ProgressDialog2 loadingDialog;

    private void shareTrend(String fileIdStr) {
        // The numeric mode becomes the permission type string, e.g. modeSelf gives "1".
        String sharePermissionType = shareMode + ""; //权限样式

        if (shareMode == modeFriend) {//好友可见

            // Friends-only with an empty selection sends null ids; the dialog's confirm button
            // only warns about that case.
            if (selectedFriendIds.size() > 0) {
                String[] friendIdsArr = selectedFriendIds.toArray(new String[selectedFriendIds.size()]);
                friendIdsStr = Arrays.toString(friendIdsArr);

                // Gson gives a JSON array of the id strings, e.g. ids 12 and 34 give ["12","34"].
                friendIdsStr = new Gson().toJson(selectedFriendIds);
            } else {
                friendIdsStr = null;
            }
            Log.e("type -> " + modeFriend + " : 好友可见 : ->", friendIdsStr);
        } else {

            friendIdsStr = null;
        }

        // An empty description falls back to the default share title string.
        String shareTitleStr = infoEdit.getText().toString().length() > 0 ? infoEdit.getText().toString() : getString(R.string.share_title);

        loadingDialog = new ProgressDialog2(this, 1);
        loadingDialog.show();

        // file comes from showFileInfo, so this relies on the details having been shown first,
        // which the converting check on the share button ensures.
        SviewApi.addShare(onlineId, sharePermissionType, friendIdsStr, fileIdStr, file.getName(),
                shareTitleStr,
                new BaseResultListener() {
                    @Override
                    public void onSuccess(Object result) {

                        loadingDialog.dismiss();

                        JSONObject response;

                        try {
                            response = (JSONObject) result;

                            // On "0" a success message is shown and the screen closes; otherwise
                            // the server's "msg" text is shown and the user can retry.
                            if ("0".equals(response.getString("return"))) {

                                UIHelper.showMessage(ShareToThirdActivity.this, getString(R.string.share_trend_success));

                                finish();
                            } else {
                                UIHelper.showMessage(ShareToThirdActivity.this, response.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        super.onError(errorCode);
                        // Any error closes the loading dialog only; the screen stays open for
                        // another try.
                        loadingDialog.dismiss();
                    }
                });
    }


    /**
     * 分享到其他平台
     *
     * @param modelFileIdStr 上传成功后返回的ModelId
     * @param modelNameStr   文件名
     * @param modelSizeStr   文件资源大小
     */
    private void showShareDialog(String modelFileIdStr, String modelNameStr, String modelSizeStr) {

        // Any exception, such as a null name or a size that is not a number, is printed and no
        // share sheet appears.
        try {
            String title = getResources().getString(R.string.umeng_share_title);
            // The name comes from file.getName(), so the title normally becomes "SView - " plus
            // the name, e.g. "SView - gear.svlx".
            if (modelNameStr.length() > 0) {
                title = "SView - " + modelNameStr;
            }

            // The size arrives as the decimal string stored in fileInfo and is formatted for
            // display.
            String fileSize = FileSizeFormatter.format(Long.parseLong(modelSizeStr));
            String content = modelNameStr + "\n" + fileSize;
            // Typed text, when not blank, replaces the name-and-size text, but the lines below
            // then replace content again with the sharer line.
            if (infoEdit.getText().toString().trim().length() > 0) {
                content = infoEdit.getText().toString();
            }
            String vip = PrefUtils.getVip(ASViewActivity.instance);
            String nickName = PrefUtils.getNickName(ASViewActivity.instance);
            // A non-empty VIP value in the preferences read through ASViewActivity.instance picks
            // the VIP wording; the nickname comes from the same place.
            if (TextUtils.isEmpty(vip)) {
                content = "来自用户" + nickName + "的分享";
            } else {
                content = "来自" + "VIP用户" + nickName + "的分享";
            }
            // The link points at the server's preview page for the model id returned by the
            // reference or upload call.
            String shareUrl = "https://models.example/model/sharepreview/" + modelFileIdStr;

            // With no usable preview file, the logo is used instead. The text-only
            // ShareHelper branch below cannot be reached, because contentObj is always set.
            {
                // An empty path gives no file, so the logo branch is taken.
                File previewImgFile = TextUtils.isEmpty(preIconPath) ? null : new File(preIconPath);

                Object contentObj = null;
                if (previewImgFile != null && previewImgFile.exists()) {

                    UMImage image = new UMImage(activityRef.get(), previewImgFile);
                    contentObj = image;

                } else {
                    UMImage image = new UMImage(activityRef.get(), BitmapFactory.decodeResource(getResources(), R.drawable.sview_logo));
                    contentObj = image;
                }

                if (contentObj != null) {
                    // Only the first call builds the helper; every call then opens its share
                    // sheet.
                    if (shareHelper == null) {

                        shareHelper = new ShareHelper(activityRef.get(), (UMImage) contentObj, shareUrl, title, content);
                    }
                    shareHelper.share();
                } else {

                    if (shareHelper == null)
                        shareHelper = new ShareHelper(activityRef.get(), shareUrl, title, content);
                    shareHelper.share();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        // Views must exist before any findViewById below, so the layout is set first.
        setContentView(R.layout.activity_share);
        gson = new Gson();
        backLayout = (RelativeLayout) findViewById(R.id.relativeLayout_back);

        FrameLayout fl_edit = (FrameLayout) findViewById(R.id.fl_edit);
        // When started with "fromSview" the description frame is hidden.
        fromSview = getIntent().getBooleanExtra("fromSview", false);
        if (fromSview) {
            fl_edit.setVisibility(View.GONE);
        } else {
            fl_edit.setVisibility(View.VISIBLE);
        }

        titleText = (TextView) findViewById(R.id.title);
        fileNameText = (TextView) findViewById(R.id.et_filename);
        fileSizeText = (TextView) findViewById(R.id.tv_filesize);
        infoEdit = (EditText) findViewById(R.id.et_fileinfo);
        // The 200-character limit matches the "/200" counter the text watcher shows.
        infoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        shareButton = (Button) findViewById(R.id.btn_share);
        previewImage = (ImageView) findViewById(R.id.iv_pre_image);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        infoCountText = (TextView) findViewById(R.id.fileinfonum);


        tagsLayout = (LinearLayout) findViewById(R.id.share_ll_settags);
        tagsText = (TextView) findViewById(R.id.tv_share_tags);
        tagsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with selectedTags ticked; the listener below receives the list
                // back on confirm or cancel.
                tagDialog = TagLayoutHelper.createTagsDialog(ShareToThirdActivity.this, true, null, getString(R.string.sure), selectedTags, new TagSelectView.TagSelectListener() {
                    @Override
                    public void onConfirm(ArrayList<LabelBean.TagsBean> selectedTagList) {
                        // Ids and names are cleared first so each confirm reflects only the new
                        // list.
                        tagIds.clear();
                        tagNames.clear();

                        for (LabelBean.TagsBean labelBean : selectedTagList) {
                            tagIds.add("" + labelBean.getNo());
                            tagNames.add(labelBean.getName());
                        }

                        selectedTags = selectedTagList;
                        // Only a confirm rewrites selectedTagsNo, so only confirmed tags are sent
                        // with the reference and upload requests.
                        selectedTagsNo = gson.toJson(tagIds);

                        Log.e(logTag, selectedTagsNo);
                        // The row shows the names as a JSON array, e.g. ["Car","Gear"], or the
                        // plain tag label when none is selected.
                        tagsText.setText(tagNames.size() == 0 ? getString(R.string.tag) : gson.toJson(tagNames));
                        if (UIHelper.notNull(tagDialog)) {
                            tagDialog.dismiss();
                        }
                    }

                    @Override
                    public void onCancel(ArrayList<LabelBean.TagsBean> selectedTagList) {
                        tagIds.clear();
                        tagNames.clear();
                        selectedTags = selectedTagList;
                        for (LabelBean.TagsBean labelBean : selectedTags) {
                            tagIds.add("" + labelBean.getNo());
                            tagNames.add(labelBean.getName());
                        }

                        if (UIHelper.notNull(tagDialog)) {
                            tagDialog.dismiss();
                        }
                        tagsText.setText(tagNames.size() == 0 ? getString(R.string.tag) : gson.toJson(tagNames));

                    }
                });
            }

        });

        permissionLayout = (LinearLayout) findViewById(R.id.ll_container_permission);
        permissionText = (TextView) findViewById(R.id.tv_share_permission);
        permissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissionDialog(v);
            }
        });

    }

    private void showPermissionDialog(View v) {

        // Views and listeners are wired only on the first call; later calls reuse both the dialog
        // and its content.
        if (permissionDialog == null) {
            if (permissionView == null) {
                permissionView = View.inflate(v.getContext(), R.layout.share_activity_choice_permission, null);
                allLayout = (LinearLayout) permissionView.findViewById(R.id.ll_sharePermission_all);
                friendLayout = (LinearLayout) permissionView.findViewById(R.id.ll_sharePermission_friend);
                selfLayout = (LinearLayout) permissionView.findViewById(R.id.ll_sharePermission_self);
                allCheck = (ImageView) permissionView.findViewById(R.id.iv_sharePermission_choice_all);
                friendCheck = (ImageView) permissionView.findViewById(R.id.iv_sharePermission_choice_friend);
                selfCheck = (ImageView) permissionView.findViewById(R.id.iv_sharePermission_choice_self);
                cancelIcon = (ImageView) permissionView.findViewById(R.id.tv_share_cancel);
                // The close icon drops any choice: it returns to public visibility and clears the
                // friend selection.
                cancelIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareMode = modeAll;
                        permissionText.setText(getString(R.string.modeltrends_permission_all));
                        clearSelectedFriends();
                        permissionDialog.dismiss();
                    }
                });

                confirmText = (TextView) permissionView.findViewById(R.id.tv_share_confirm);
                confirmText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Confirm keeps the chosen mode even with no friends selected; it only
                        // shows a warning in that case.
                        permissionDialog.dismiss();
                        if (shareMode == modeFriend && selectedFriendIds.size() == 0) {
                            UIHelper.showMessage(getString(R.string.share_no_selected_friends));
                        }
                        permissionText.setText(permissionLabel);
                    }
                });

                selectedFriendsText = (TextView) permissionView.findViewById(R.id.tv_show_selected_friends);
                friendSelectLayout = (LinearLayout) permissionView.findViewById(R.id.ll_sharePermission_choice_friend);


                allLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPermission(modeAll);
                    }
                });
                friendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPermission(modeFriend);
                    }
                });
                selfLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setPermission(modeSelf);
                    }
                });
                friendSelectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseFriends();
                    }
                });

                updateFriendVisibility();
            }
            permissionDialog = new AlertDialog.Builder(this, 5).create();
        }
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.show();
        // Each showing sets the shared content view and redraws the check marks for the current
        // mode.
        permissionDialog.setContentView(permissionView);
        refreshPermissionViews();
    }

    private void refreshPermissionViews() {
        allCheck.setVisibility(shareMode == modeAll ? View.VISIBLE : View.VISIBLE);
        friendCheck.setVisibility(shareMode == modeFriend ? View.VISIBLE : View.VISIBLE);
        selfCheck.setVisibility(shareMode == modeSelf ? View.VISIBLE : View.VISIBLE);

        // The current mode gets the "selecte" drawable and the other two get "noselecte".
        if (shareMode == modeAll) {
            allCheck.setBackgroundResource(R.drawable.selecte);
        } else {
            allCheck.setBackgroundResource(R.drawable.noselecte);
        }
        if (shareMode == modeFriend) {
            friendCheck.setBackgroundResource(R.drawable.selecte);
        } else {
            friendCheck.setBackgroundResource(R.drawable.noselecte);
        }
        if (shareMode == modeSelf) {
            selfCheck.setBackgroundResource(R.drawable.selecte);
        } else {
            selfCheck.setBackgroundResource(R.drawable.noselecte);
        }

        // Keeps the friend rows in step with the mode just drawn.
        updateFriendVisibility();
    }

    private void chooseFriends() {

        // Checks run in order: no network shows a message, no login opens the login screen, and
        // only then does the picker open.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            UIHelper.showMessage(getResources().getString(R.string.net_error));
        } else if (TextUtils.isEmpty(onlineId)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent it = new Intent(this, ChoiceFriendActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("selectedIDs", selectedFriends);
            it.putExtras(bundle);
            // Request code 1001 is the one onActivityResult matches to read the picked friends.
            startActivityForResult(it, 1001);
        }
    }

    private void setPermission(int mode) {
        // Picking all or self clears the friend selection; picking friends keeps any earlier
        // selection.
        switch (mode) {

            case modeAll:
                permissionLabel = getString(R.string.modeltrends_permission_all);
                shareMode = modeAll;
                clearSelectedFriends();
                break;
            case modeSelf:
                permissionLabel = getString(R.string.modeltrends_permission_self);
                shareMode = modeSelf;
                clearSelectedFriends();

                break;

            case modeFriend:
                permissionLabel = getString(R.string.modeltrends_permission_friend);
                shareMode = modeFriend;

                break;
        }
        refreshPermissionViews();
    }

    private void updateFriendVisibility() {
        boolean isFriendType = shareMode == modeFriend;
        // The picker row appears only in friends-only mode; the names line also needs at least one
        // selected id.
        friendSelectLayout.setVisibility(isFriendType ? View.VISIBLE : View.GONE);
        selectedFriendsText.setVisibility(isFriendType && selectedFriendIds.size() > 0 ? View.VISIBLE : View.GONE);

        // Text is only written when names exist; after a clear the old text remains but is hidden,
        // because the id list is then empty.
        if (!TextUtils.isEmpty(selectedFriendNames.toString())) {
            selectedFriendsText.setText(selectedFriendNames.toString());
        }
    }


    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        /* 返回 */
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /* 分享到SViewOnLine */
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While packing runs, filePath is not final yet, so the press only shows a wait
                // message.
                if (converting) {
                    UIHelper.showMessage(getString(R.string.waiting));
                } else {
                    // Only non-trend .svl files are converted; e.g. "/m/a.svl" becomes
                    // "/m/a.svlx", and an existing .svlx is reused without converting.
                    if (filePath.endsWith(".svl") && !isTrend) {
                        // 转换
                        final String svlxFilePath = filePath.substring(0, filePath.lastIndexOf("."))
                                .concat(".svlx");
                        File svlxFile = new File(svlxFilePath);
                        if (svlxFile.exists()) {
                            // The path switches to the .svlx and message 1 starts the upload on
                            // the main thread.
                            filePath = filePath.substring(0, filePath.lastIndexOf(".")) + ".svlx";
                            handler.sendEmptyMessage(1);
                        } else {
                            progressLayout.setVisibility(View.VISIBLE);
                            waitingDialog.show();
                            // Without a live native view there is nothing to convert with. The
                            // waiting dialog and progress bar are then hidden again.
                            if (ASViewActivity.instance == null || ASViewActivity.instance.getSViewFrame() == null
                                    || ASViewActivity.instance.getSViewFrame().getSView() == null) {
                                waitingDialog.dismiss();
                                progressLayout.setVisibility(View.GONE);
                                return;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The native view id tells ReadNatives which loaded view
                                    // performs the conversion; the output is written next to the
                                    // source with the .svlx ending.
                                    int sviewId = ASViewActivity.instance.getSViewFrame().getSView().getNativeViewID();
                                    String basePath = filePath.substring(0, filePath.lastIndexOf("."));
                                    ReadNatives.convertSVLFileToSVLX(filePath, basePath, sviewId);
                                    filePath = basePath + ".svlx";
                                    // filePath is updated before message 1 is sent, so uploadModel
                                    // reads the converted path.
                                    handler.sendEmptyMessage(1);
                                }
                            }).start();
                        }
                    } else {
                        // Every other file, including an .svl in a trend post, is uploaded as it
                        // is.
                        uploadModel(filePath);
                    }
                }
            }
        });
        infoEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 获取焦点
                infoEdit.setFocusable(true);
                infoEdit.setFocusableInTouchMode(true);
                infoEdit.requestFocus();
                infoEdit.findFocus();
                // Focus is forced first so the keyboard has a target to attach to.
                inputManager.showSoftInput(infoEdit, InputMethodManager.SHOW_FORCED);
            }
        });
        infoEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!emojiReverting) {
                    if (count >= 2) {//表情符号的字符长度最小为2
                        // Only the inserted span is checked, so existing text never triggers a
                        // rollback.
                        CharSequence input = s.subSequence(start, start + count);
                        if (EmojiUtil.containsEmoji(input.toString())) {
                            emojiReverting = true;
                            UIHelper.showMessage(getString(R.string.unSupportEmoji));
                            // Restoring the snapshot fires the watcher again; emojiReverting makes
                            // that nested pass skip the check and then clears itself.
                            infoEdit.setText(lastText);
                            CharSequence text = infoEdit.getText();
                            
                            //保证在设置内容后，光标始终在最后
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                // After setText the cursor would go to the start, so it is moved
                                // to the end of the restored text.
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }
                } else {
                    emojiReverting = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                if (!emojiReverting) {
                    // Snapshots are skipped during a rollback so the text before the emoji is
                    // kept.
                    selectionEnd = infoEdit.getSelectionEnd();
                    lastText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length over 200, e.g. 45 characters give "45/200"; above 200
                // it is held at "200/200".
                infoCountText.setText(s.length() + "/200");
                if (s.length() > 200) {
                    infoCountText.setText("200/200");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a login made while this screen was hidden, such as after being sent to the
        // login screen.
        loginId = PrefUtils.getOnlineId(this);
        AnalyticsHelper.resumeTracking(this);
    }

    private void showGuide() {

        // The guide labelled "guide2" highlights the share button in a circle and is shown at most
        // once.
        NewbieGuide.with(this)
                .setLabel("guide2")
                .setShowCounts(1)
                .addGuidePage(GuidePage.newInstance().addHighLight(shareButton, HighLight.Shape.CIRCLE).setLayoutRes(R.layout.view_guide_share, new int[]{}))
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.pauseTracking(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the friend picker started by chooseFriends.
        if (requestCode == 1001) {

            // No data means the picker closed without a result, so the earlier selection is kept.
            if (data != null) {
                // Old ids and names are cleared first so the lists are rebuilt only from the
                // returned friends.
                clearSelectedFriends();
                selectedFriends = data.getParcelableArrayListExtra("selectedIDs");

                if (selectedFriends.size() != 0) {

                    selectedFriendNames.setLength(0);
                    for (int i = 0; i < selectedFriends.size(); i++) {
                        selectedFriendIds.add(selectedFriends.get(i).friend_user_id);
                        selectedFriendNames.append(selectedFriends.get(i).friend_nickname);

                        // The separator goes between names only, never after the last one.
                        if (i != selectedFriends.size() - 1) {
                            selectedFriendNames.append("、");
                        }
                    }
                }

                // Returning from the picker forces friends-only mode, even when the returned list
                // is empty.
                shareMode = modeFriend;
            }
            updateFriendVisibility();
        } else {

            // 引导跳转评价
            if (!SApplication.isEvaluated) {
                markEvaluated();
                SApplication.isEvaluated = true;
                SharedPreferences.Editor editor = getSharedPreferences("first_pref", MODE_PRIVATE).edit();
                editor.putBoolean("isEvaluated", SApplication.isEvaluated);
                // commit writes the flag synchronously before the method returns.
                editor.commit();
            }
        }
    }

    /**
     * Resets the friend list, ids, id string and names together so they stay consistent; shareMode
     * is left as it was.
     */
    private void clearSelectedFriends() {
        selectedFriends.clear();
        selectedFriendIds.clear();
        friendIdsStr = null;
        selectedFriendNames.setLength(0);
    }


    @SuppressLint("WrongConstant")
    private void markEvaluated() {
        
        // Opens the app market page through MarketUtil.
        MarketUtil.openMarket(context);
    }
}
