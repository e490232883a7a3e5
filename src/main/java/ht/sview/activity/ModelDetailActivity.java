/*
 * Shows the details of one local model file (its nickname, size, thumbnail and the files grouped
 * with it in its folder) and binds six action buttons: open, tag and upload, share online, send,
 * rename and delete. onCreate builds the database helpers, then loadModelFromIntent resolves the
 * model from the launching intent, and only then does initViews fill the screen, because every
 * handler reads the model field. Uploading has two stages. uploadModel first asks the server to
 * register the file by its MD5, and only an error code of 1001 makes uploadModelFile send the
 * file's bytes behind a progress dialog. The tag dialog sets tagsJson before either stage reads
 * it.
 */
package ht.sview.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import ht.svbase.util.ImageHelper;
import ht.svbase.util.ResUtil;
import ht.svbase.util.UIHelper;
import ht.sview.ASViewActivity;
import ht.sview.ModelCommandBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.SampleFileManager;
import ht.sview.account.HomeActivity;
import ht.sview.account.LoginActivity;
import ht.sview.api.SviewApi;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.FileDownloadBean;
import ht.sview.bean.FileUploadBean;
import ht.sview.bean.LabelBean;
import ht.sview.db.DownloadDao;
import ht.sview.db.FileTransferDbManager;
import ht.sview.db.UploadRecordDb;
import ht.sview.http.upload.UploadManager;
import ht.sview.net.callback.UploadListener;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.net.request.RequestParams;
import ht.sview.quicktransfer.UpLoadActivity;
import ht.sview.quicktransfer.WifiShareActivity;
import ht.sview.repair.ShowImgActivity;
import ht.sview.util.FileMd5Util;
import ht.sview.util.FileSizeFormatter;
import ht.sview.util.LoadingDialogs;
import ht.sview.util.ModelPackager;
import ht.sview.util.PrefUtils;
import ht.sview.util.TagLayoutHelper;
import ht.sview.util.AnalyticsHelper;
import ht.sview.view.AlertDialogView;
import ht.sview.view.RenameView;
import ht.sview.view.TagSelectView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelDetailActivity extends AppCompatActivity {
    private TextView modelNameView;
    private TextView modelSizeView;
    private ImageView modelImageView;
    private ListView fileListView;
    private LinearLayout controllerLayout;
    /**
     * The model shown on this screen, set once by loadModelFromIntent; handlers change its
     * snap_path and file_nickname in place.
     */
    private DownLoadModelBean model;
    private UploadRecordDb fileRecordDao;
    private WifiManager wifiManager;
    private DownloadDao modelDao;
    private AlertDialog sendDialog;
    private AlertDialog renameDialog;
    private AlertDialog deleteDialog;
    private AlertDialog spareDialog;
    private AlertDialog labelDialog;
    private AlertDialog tipDialog;
    private AlertDialog feedbackDialog;
    /**
     * JSON array of the chosen tag numbers as strings, written when the tag dialog is confirmed
     * and read by both upload stages.
     */
    private String tagsJson;
    private ArrayList<String> tagNos;
    /**
     * Taken from the "position" intent extra, which is 0 when the extra is absent.
     */
    private int position;
    /**
     * Progress view hosted by uploadProgressDialog; showUploadDialog creates both again for every
     * byte upload.
     */
    AlertDialogView uploadDialog;
    AlertDialog uploadProgressDialog;
    /**
     * findRelatedFiles appends to this list rather than building a new one, and the file list
     * adapter receives this same object.
     */
    ArrayList<String> fileNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: loadModelFromIntent uses modelDao, and initViews needs the model it
        // resolves.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_detail);
        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this,
                R.color.theme_color));
        // Kept for showWifiShareOrEnable, which checks the Wi-Fi state and can switch Wi-Fi on.
        wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        fileRecordDao = new UploadRecordDb(this);
        modelDao = new DownloadDao(this);
        loadModelFromIntent();
        initViews();

    }

    /**
     * 获取跳转此页面时携带过来的模型路径，通过路径到模型列表中找到相应的模型。
     */
    private void loadModelFromIntent() {
        // The intent must carry a non-null "modelPath" string, because the fallback below cuts the
        // name out of it.
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        String modelPath = intent.getStringExtra("modelPath");
        model = modelDao.getByFilePath(modelPath);
        // No database record: a bean is built from the path alone. For "/sdcard/models/gear.svl"
        // the name is "gear.svl", the MD5 is read from the file, and the source is marked as
        // cloud.
        if (null == model) {
            String str = modelPath.substring(modelPath.lastIndexOf("/") + 1, modelPath.length());
            model = new DownLoadModelBean(null, modelPath, str, FileMd5Util.computeMd5(new File(modelPath)));
            model.source = DownLoadModelBean.resourceCloud;
        }
    }

    /**
     * Fills the header, thumbnail and related-file list, then binds the row taps and the six
     * controller buttons to actions on the model.
     */
    private void initViews() {
        findViewById(R.id.bar_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        TextView titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setText(R.string.afteruploadtitle);
        modelImageView = (ImageView) findViewById(R.id.detail_model_img);
        modelNameView = (TextView) findViewById(R.id.detail_modelname);
        modelSizeView = (TextView) findViewById(R.id.detail_modelsize);
        // loadModelFromIntent either finds a record or builds one, so this first branch is the one
        // that runs after it.
        if (model != null) {
            // 模型名称，这里名称是显示昵称的，value是昵称
            modelNameView.setText(model.file_nickname);
            // Size comes from the file on disk, not from the record, so it reflects the current
            // file length.
            modelSizeView.setText(FileSizeFormatter.format(new File(model.file_path).length()));
            // Thumbnail lookup order: snap_path (defaulting to the model path plus ".png", e.g.
            // "gear.svl.png"), then the path with its extension swapped for ".png", then a
            // thumbnail loaded through SampleFileManager.
            if (model.snap_path == null) {
                model.snap_path = model.file_path + ".png";
            }
            File file = new File(model.snap_path);
            if (file.exists()) {
                String imgPath = model.snap_path;
                Bitmap modelImage = BitmapFactory.decodeFile(imgPath);
                if (modelImage != null) {
                    // Decoding can fail and return null, in which case the image view keeps its
                    // layout default; the corner radius passed is 5.
                    modelImageView.setImageBitmap(ImageHelper.toRoundCorner(modelImage, 5));
                }
            } else {
                // Drops the extension, so "/a/gear.svl" becomes "/a/gear" and the image tried next
                // is "/a/gear.png".
                String modelPath = model.file_path.substring(0, model.file_path.lastIndexOf("."));
                File svlPreImg = new File(modelPath + ".png");
                // 模型缩略图
                if (svlPreImg != null && svlPreImg.exists()) {
                    String imgPath = svlPreImg.getAbsolutePath();
                    Bitmap modelImage = BitmapFactory.decodeFile(imgPath);
                    if (modelImage != null) {
                        modelImageView.setImageBitmap(ImageHelper.toRoundCorner(modelImage, 5));
                        // Kept only on the in-memory model, so the share button later finds this
                        // image through model.snap_path.
                        model.snap_path = svlPreImg.getPath();//存储路径
                    }
                } else {
                    Bitmap snapshot = SampleFileManager.loadThumbnail(model.file_path);
                    if (null != snapshot) {
                        modelImageView.setImageBitmap(ImageHelper.toRoundCorner(snapshot, 5));
                    }
                }
            }
        } else {
            modelNameView.setText("null");
            modelSizeView.setText("null");
        }
        // 文件夹关联文件组成员
        fileListView = (ListView) findViewById(R.id.describe_modelfilelist);
        // Names of files in the model's folder; see findRelatedFiles for how they are chosen.
        ArrayList<String> list = findRelatedFiles(model.file_path);
        ModelFileAdapter adapter = new ModelFileAdapter(list);
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // The name is read from the row's text view because the adapter's getItem returns
                // no item.
                TextView tv = (TextView) view.findViewById(R.id.tv_item);
                String name = tv.getText().toString();
                //  添加打开模型操作
                if (name.endsWith("svl") || name.endsWith("obj") || name.endsWith("svlx") || name.endsWith("dxf") || name.endsWith("dwg") || name.endsWith("stl")) {
                    if (model.file_path != null) {
                        HomeActivity.openModelFile(ModelDetailActivity.this, model.file_path);
                    }
                    // 打开图片
                } else if (name.endsWith(".png")) {
                    // Joins the model's folder with the tapped name, e.g. "/a/" and "gear.png"
                    // give "/a/gear.png".
                    String path = model.file_path.substring(0, model.file_path.lastIndexOf("/") + 1);
                    name = path + name;
                    Intent intent = new Intent(parent.getContext(), ShowImgActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("imgPath", name);
                    parent.getContext().startActivity(intent);
                    // 打开文件失败
                } else {
                    // Any other file type gets an information dialog with only an OK button; OK
                    // dismisses it through the tipDialog field.
                    AlertDialogView alertDialogView = new AlertDialogView(parent.getContext());
                    alertDialogView.setTitle(parent.getContext().getString(R.string.tips));
                    alertDialogView.setContent(parent.getContext().getString(R.string.detail_open_error));
                    alertDialogView.findViewById(R.id.alert_dialog_cancel_btn).setVisibility(View.GONE);
                    alertDialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
                        @Override
                        public void onOk() {
                            tipDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    tipDialog = new AlertDialog.Builder(parent.getContext()).create();
                    tipDialog.setInverseBackgroundForced(true);
                    // The custom view is set after show, so it replaces the default content that
                    // AlertDialog lays out when it is first shown; the same order is used for the
                    // other dialogs built from AlertDialogView.
                    tipDialog.show();
                    tipDialog.setContentView(alertDialogView);
                }
            }
        });
        // Buttons are found by child index, so the layout's child order must match: 0 open, 1 tag
        // and upload, 2 share online, 3 send, 4 rename, 5 delete.
        controllerLayout = (LinearLayout) findViewById(R.id.ll_controller);
        // 打开模型文件
        controllerLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.openModelFile(ModelDetailActivity.this, model.file_path);
            }
        });
        controllerLayout.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null) {

                    // The tag picker runs first, and the upload starts only from its confirm
                    // callback; cancel just closes the picker.
                    labelDialog = TagLayoutHelper.createTagsDialog(ModelDetailActivity.this, false, null, null, null, new TagSelectView.TagSelectListener() {
                        @Override
                        public void onCancel(ArrayList<LabelBean.TagsBean> alreadyTagsList) {
                            if (UIHelper.notNull(labelDialog)) {
                                labelDialog.dismiss();
                            }
                        }

                        @Override
                        public void onConfirm(ArrayList<LabelBean.TagsBean> tagList) {
                            // A new list is built on each confirm, so tags picked with numbers 3
                            // and 7 give tagsJson ["3","7"].
                            tagNos = new ArrayList<String>();
                            for (LabelBean.TagsBean tagsBean : tagList) {
                                tagNos.add(tagsBean.getNo() + "");
                            }
                            tagsJson = new Gson().toJson(tagNos);//拿到标签的tags

                            if (UIHelper.notNull(labelDialog)) {
                                labelDialog.dismiss();
                            }
                            //点击确认按钮后再上传文件
                            uploadModel(model);
                        }
                    });
                }
            }
        });
        controllerLayout.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  添加分享操作
                String onlineId = PrefUtils.getOnlineId(ModelDetailActivity.this);
                if (!(onlineId == null || onlineId.length() == 0)) {
                    // The preview image comes from the database record's snap_path, unless
                    // model.snap_path points to an existing file, which takes precedence;
                    // initViews has already given snap_path a value.
                    DownLoadModelBean fileRecord = DownloadDao.getInstance(ModelDetailActivity.this).getByFilePath(model.file_path);
                    String revisedPreviewImgPath = null;
                    if (fileRecord == null || TextUtils.isEmpty(fileRecord.snap_path)) {
                        revisedPreviewImgPath = null;
                    } else {
                        revisedPreviewImgPath = fileRecord.snap_path;
                    }
                    if (new File(model.snap_path).exists()) {
                        revisedPreviewImgPath = model.snap_path;
                    }

                    Intent intent = new Intent(ModelDetailActivity.this, ShareToThirdActivity.class);
                    intent.putExtra("filePath", model.file_path);
                    intent.putExtra("preIcon", revisedPreviewImgPath);
                    intent.putExtra("isTrend", false);
                    startActivity(intent);
                } else {
                    // Login prompt: OK opens the login screen, and either choice closes the dialog
                    // first.
                    final AlertDialogView alertDialogView = new AlertDialogView(ModelDetailActivity.this);
                    alertDialogView.setTitle(R.string.tips);
                    alertDialogView.setContent(R.string.nologin_content);
                    final AlertDialog builder = new AlertDialog.Builder(ModelDetailActivity.this).create();
                    builder.show();
                    builder.setContentView(alertDialogView);
                    alertDialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
                        @Override
                        public void onOk() {
                            builder.dismiss();
                            Intent intent = new Intent(ModelDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel() {
                            builder.dismiss();
                        }
                    });
                }
            }
        });
        controllerLayout.getChildAt(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers sending by a third-party app or by Wi-Fi transfer; see
                // ShareOptionListener.
                showSendDialog(model.file_path);
            }
        });
        // 重命名
        controllerLayout.getChildAt(4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming changes only the displayed nickname, in the model, in the database and
                // in the title; the file on disk keeps its name.
                final RenameView renameView = new RenameView(ModelDetailActivity.this);
                renameView.setEditContent(model.file_nickname);
                renameView.setTitle(R.string.rename);
                renameView.setOnRenameListener(new RenameView.RenameListener() {
                    @Override
                    public void onOk() {
                        renameDialog.dismiss();
                        UIHelper.showMessage(getString(R.string.rename_success));
                        model.file_nickname = renameView.getEditContent();
                        modelDao.updateNickname(model);
                        modelNameView.setText(renameView.getEditContent());
                    }

                    @Override
                    public void onCancel() {
                        renameDialog.dismiss();
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(ModelDetailActivity.this);
                renameDialog = builder.create();
                // Zero spacing lets the rename view fill the dialog's content area.
                renameDialog.setView(renameView, 0, 0, 0, 0);
                renameDialog.show();
            }
        });
        // 删除
        controllerLayout.getChildAt(5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(model.file_path);
                final AlertDialogView alertDialogView = new AlertDialogView(ModelDetailActivity.this);
                alertDialogView.setContent(getString(R.string.result_confirm_del) + "?");
                alertDialogView.setTitleVisible(false);
                alertDialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
                    @Override
                    public void onOk() {
                        deleteDialog.dismiss();
                        // Sample models are not deleted: a warning is shown and the screen stays
                        // open.
                        if (model.source.equals(DownLoadModelBean.resourceSample)) {
                            UIHelper.showMessage(ModelDetailActivity.this, getString(R.string.myfile_delete_warn));
                        } else {
                            // The database record goes first, then the files; the screen closes
                            // afterwards because the model no longer exists.
                            modelDao.deleteByFilePath(model.file_path);
                            // 模型转换情况下：删除svp在资源管理器所展示的上级文件夹。
                            if (DownLoadModelBean.resourceConvert.equals(model.source)) {
                                // Converted models are removed through their svp path. The folder
                                // name is trimmed before the comparison below: "gear_2" loses a
                                // trailing underscore and digit to become "gear", and "gear.svl"
                                // loses its extension to become "gear".
                                File file = new File(model.svp_path);
                                String fileName = file.getName();
                                String parentName = file.getParentFile().getName();
                                String s = parentName.substring(parentName.length() - 2, parentName.length() - 1);
                                if ("_".equals(s) && ModelCommandBar.isNumeric2(
                                        parentName.substring(parentName.length() - 1, parentName.length()))) {
                                    parentName = parentName.substring(0, parentName.length() - 2);
                                } else if (parentName.contains(".")) {
                                    parentName = parentName.substring(0, parentName.lastIndexOf("."));
                                }
                                // When the svp file name is the trimmed folder name and an
                                // extension, the folder is taken to exist only for this model and
                                // is removed whole; otherwise only the svp file itself is removed.
                                if (fileName.startsWith(parentName + ".")) {
                                    deleteRecursively(file.getParentFile());
                                } else {
                                    deleteRecursively(file);
                                }
                            } else {
                                File file = new File(model.file_path);
                                String name = file.getName();
                                String parentName = file.getParentFile().getName();
                                // Same rule for non-converted models: the whole parent folder is
                                // deleted when the file name is the folder name and an extension,
                                // so "gear/gear.svl" removes the folder "gear".
                                if (name.startsWith(parentName + ".")) {
                                    deleteRecursively(file.getParentFile());
                                } else {
                                    deleteRecursively(file);
                                }
                            }
                            ModelDetailActivity.this.finish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        deleteDialog.dismiss();
                    }
                });
                deleteDialog = new AlertDialog.Builder(ModelDetailActivity.this).create();
                deleteDialog.show();
                deleteDialog.setContentView(alertDialogView);
            }
        });
    }

    /**
     * Registers the file by MD5, size and name (folder "0", with the chosen tags) without sending
     * its bytes. On success a finished upload record is added when none exists, and a message is
     * shown when "return" is "0". Error 1001 moves to the byte upload, error 1101 shows the
     * buy-space dialog, and other codes are ignored.
     */
    private void uploadModel(final DownLoadModelBean model) {
        String onlineId = PrefUtils.getOnlineId(this);
        final File file = new File(model.file_path);
        String fileMd5 = FileMd5Util.computeMd5(file);
        SviewApi.addFileReference(onlineId, "0", fileMd5, String.valueOf(file.length()), model.file_name, tagsJson, new BaseResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                // The transfer record is keyed by the file's MD5 and marked FINISH so that the
                // transfer lists treat it as done.
                FileUploadBean record = new FileUploadBean(FileMd5Util.computeMd5(file), "", file);
                record.upload_status = FileDownloadBean.FINISH;
                if (!FileTransferDbManager.getInstance(ModelDetailActivity.this).existsUpload(record)) {
                    FileTransferDbManager.getInstance(ModelDetailActivity.this).insertUpload(record);
                }
                if (jsonObject.has("return")) {
                    if (TextUtils.equals("0", jsonObject.optString("return"))) {
                        UIHelper.showMessage(getString(R.string.upload_succcess));
                        String userfileid = jsonObject.optString("userfileid");
                        String modelId = jsonObject.optString("modelid");
                    }
                }
            }

            @Override
            public void onError(int code) {
                if (code == 1001) {//上传文件
                    uploadModelFile(model);
                } else if (code == 1101) {//提示
                    LoadingDialogs.showBuySpaceDialog(ModelDetailActivity.this);
                }
            }
        });
    }

    /**
     * Sends the file itself after the server asked for it. The progress dialog opens first so that
     * the listener below has a view to update.
     */
    private void uploadModelFile(DownLoadModelBean model) {
        showUploadDialog();
        String onlineId = PrefUtils.getOnlineId(this);
        final File file = new File(model.file_path);
        RequestParams params = new RequestParams();
        params.urlParams.put("onlineid", onlineId);
        params.urlParams.put("folderid", "0");
        params.urlParams.put("tags", tagsJson);
        params.fileParams.put("modelfile", file);
        StringBuffer stringBuffer = new StringBuffer("https://models.example/v5/service/userspace/files/upload");
        stringBuffer.append("?");
        // Each URL parameter is appended as "key=value&", in the map's iteration order; the
        // substring then drops the final "&". With the three parameters here the string always
        // ends in "&".
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            stringBuffer.append(entry.getKey() + "=" + entry.getValue() + "&");
        }
        String url = stringBuffer.substring(0, stringBuffer.length() - 1);
        params.urlParams.clear();
        // The absolute path serves as the upload's id and is also stored in file_md5.
        String uploadId = file.getAbsolutePath();
        final FileUploadBean uploadInfo = new FileUploadBean(uploadId, url, file);
        uploadInfo.url = url;
        uploadInfo.file_md5 = uploadId;
        uploadInfo.file_nick_name = model.file_nickname;
        uploadInfo.file_name = file.getName();
        UploadManager.getInstance().upload(uploadInfo, this, new UploadListener() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // The error code is written into the progress bar, and only while the progress
                // view exists.
                if (uploadDialog != null && uploadDialog.progressBar != null) {
                    uploadDialog.progressBar.setProgress(errorCode);
                }
            }

            @Override
            public void onSuccess(Object response, String userFileId) {
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    if ("0".equals(jsonObject.optString("return"))) {
                        // The upload task has already recorded the finished upload; the success
                        // message only follows while the progress dialog is still showing.
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                            uploadProgressDialog.dismiss();
                            UIHelper.showMessage(getString(R.string.upload_succcess));
                            String userfileid = jsonObject.optString("userfileid");
                            String modelId = jsonObject.optString("modelid");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish(int statusCode, String status) {

            }
        });
    }

    /**
     * Builds a progress-only dialog: the text is hidden, cancel is hidden, and the OK button is
     * labelled to continue in the background. Both choices only close the window; nothing here
     * stops the upload.
     */
    private void showUploadDialog() {
        uploadDialog = new AlertDialogView(this);
        uploadDialog.progressBar.setVisibility(View.VISIBLE);
        uploadDialog.contentView.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        uploadDialog.setCancelVisible(false);
        uploadDialog.setYes(R.string.upload_background);

        uploadProgressDialog = builder.create();

        uploadProgressDialog.show();
        uploadProgressDialog.setContentView(uploadDialog);

        uploadDialog.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
            @Override
            public void onOk() {
                uploadProgressDialog.dismiss();
            }

            @Override
            public void onCancel() {
                uploadProgressDialog.dismiss();
            }
        });
    }

    /**
     * The dialog is built on the first call and reused, so its ShareOptionListener keeps the path
     * given on that first call.
     */
    public void showSendDialog(String filePath) {
        if (null == sendDialog) {
            sendDialog = new AlertDialog.Builder(ModelDetailActivity.this).setTitle(R.string.Sendto)
                    .setItems(R.array.senditem, new ShareOptionListener(filePath)).create();
        }

        sendDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pauses and resumes analytics tracking in step with the activity lifecycle.
        AnalyticsHelper.resumeTracking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.pauseTracking(this);
    }

    /**
     * Handles the send dialog's choices by index in R.array.senditem: 0 shares through another app
     * and 1 starts a Wi-Fi transfer; other indices do nothing.
     */
    public class ShareOptionListener implements DialogInterface.OnClickListener {

        String filePath;

        public ShareOptionListener(String filePath) {
            this.filePath = filePath;
        }

        public void onClick(DialogInterface dialog, int which) {
            // 第三方app分享
            if (which == 0) {
                // The model is packaged with a live model view when the view chain is present,
                // otherwise with null; in that case the view is taken from the application's top
                // activity.
                if (ASViewActivity.instance == null || ASViewActivity.instance.getSViewFrame() == null
                        || ASViewActivity.instance.getSViewFrame().getSView() == null) {
                    ModelPackager.packModel(null, filePath);
                } else {
                    ModelPackager.packModel(SApplication.getInstance().getTopActivity().getSViewFrame().getSView(), filePath);
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Shared as a plain file URI with the wildcard MIME type, so the system chooser
                // offers every app that accepts any stream.
                Uri fileUri = Uri.fromFile(new File(filePath));
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(ResUtil.getStringId(ModelDetailActivity.this, "asviewfile")));
                shareIntent.setType("*/*");
                startActivity(shareIntent);
                // 无线传输
            } else if (which == 1) {
                showWifiShareOrEnable();
            }
        }

        /**
         * With Wi-Fi off, the user is asked to turn it on; the positive button only enables Wi-Fi,
         * and the transfer screen opens on a later choice once Wi-Fi is on.
         */
        public void showWifiShareOrEnable() {
            if (!wifiManager.isWifiEnabled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ModelDetailActivity.this);
                final AlertDialog alertDialog = builder.create();
                builder.setTitle(R.string.openWifiTitle);
                builder.setMessage(R.string.openWifiMSG);
                builder.setPositiveButton(R.string.openWifiBtnPositive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                wifiManager.setWifiEnabled(true);
                            }
                        });
                builder.setNegativeButton(R.string.openWifiBtnNegative,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                builder.show();
            } else {
                // With Wi-Fi on, the transfer screen receives the absolute file path in its
                // extras.
                Intent intent = new Intent(ModelDetailActivity.this, WifiShareActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("filePath", new File(filePath).getAbsolutePath());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        /**
         * Opens the upload page with a preview image. The database snap_path is used when it names
         * an existing file; otherwise the extension is swapped, e.g. "/a/gear.svl" gives
         * "/a/gear.png".
         */
        private void openUploadPage() {
            Intent intent = new Intent(ModelDetailActivity.this, UpLoadActivity.class);
            Bundle bundle = new Bundle();
            File file = new File(filePath);
            bundle.putString("filePath", file.getAbsolutePath());
            // This local replaces the field of the same name with the absolute form for the rest
            // of the method.
            String filePath = file.getAbsolutePath();
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            DownLoadModelBean fileRecord = DownloadDao.getInstance(ModelDetailActivity.this).getByFilePath(filePath);
            String previewImgPath = "";
            if (fileRecord == null || TextUtils.isEmpty(fileRecord.snap_path)) {
                previewImgPath = "";
            } else {
                previewImgPath = fileRecord.snap_path;
            }
            if (TextUtils.isEmpty(previewImgPath) || !new File(previewImgPath).exists()) {
                previewImgPath = filePath.substring(0, filePath.lastIndexOf(".")) + ".png";
            }
            intent.putExtra("preIcon", previewImgPath);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Shows one text row per related file name. Rows are reused through convertView, and itemView
     * and itemName only hold the row bound most recently.
     */
    class ModelFileAdapter extends BaseAdapter {

        private ArrayList<String> items = new ArrayList<>();
        private TextView itemView;
        private String itemName;

        public ModelFileAdapter(ArrayList<String> list) {
            this.items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.sview_modeldetail_item, null);
            }
            itemView = (TextView) convertView.findViewById(R.id.tv_item);
            itemName = items.get(position);
            itemView.setText(itemName);
            return convertView;
        }
    }

    /**
     * 获取到文件关联文件组的成员列表
     */
    public ArrayList<String> findRelatedFiles(String filePath) {
        // 获取模型所属文件夹路径
        String folderPath = filePath.substring(0, filePath.lastIndexOf("/"));
        // The folder is everything before the last "/". The base name drops the extension only
        // when a dot follows that slash: "/a/gear.svl" gives "gear", and "/a.d/gear" also gives
        // "gear".
        String fileName = "";
        // 判断filePath中是否包含扩展名
        boolean isExist = filePath.contains(".") && filePath.lastIndexOf("/") < filePath.lastIndexOf(".");
        if (isExist) {
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
        } else {
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        }
        File folderFile = new File(folderPath);
        // 获取到文件夹下的所有文件名称集合
        String[] names = folderFile.list();
        if (names != null) {
            // 这几个特殊目录直接把整个目录的内容列出
            if (folderPath.contains("download") || folderPath.contains("tooth") || folderPath.contains("bearing")) {
                fileNames.addAll(Arrays.asList(names));
                // 其他目录：用主文件(obj svl等)的名称进行字符串比较，把文件夹中关联的几个文件都找出来
            } else {
                for (String file : names) {
                    // Matching is by substring, so the base "gear" takes in "gear.png" and
                    // "gear.svl", and also any name that merely contains "gear".
                    if (file.contains(fileName)) {
                        fileNames.add(file);
                    }
                }
            }
        }
        return fileNames;
    }

    /**
     * 递归删除文件夹
     */
    private boolean deleteRecursively(File dir) {
        // Depth-first: children are deleted before their folder, and the first failure returns
        // false at once, leaving the remaining entries in place. The result is that of the final
        // delete.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Handles the three feedback buttons by view id. The phone option checks the call permission
     * at run time on API 23 and above; when it is missing, the permission is requested with code
     * 123 and the call is placed from onRequestPermissionsResult. The other two copy a contact
     * value to the clipboard and launch another app's launcher activity. After any click the
     * feedback dialog is closed when it is set.
     */
    View.OnClickListener feedbackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.feedbackbyphone) {
                if (Build.VERSION.SDK_INT >= 23) {//6.0
                    if (ContextCompat.checkSelfPermission(ModelDetailActivity.this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ModelDetailActivity.this, new String[]{
                                Manifest.permission.CALL_PHONE
                        }, 123);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:13000000000"));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:13000000000"));
                    startActivity(intent);
                }

            } else if (v.getId() == R.id.feedbackbyweixin) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText("13000000000");

                Intent it = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                it.addCategory(Intent.CATEGORY_LAUNCHER);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setComponent(cn);
                startActivity(it);
            } else if (v.getId() == R.id.feedbackbyqq) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText("support_contact");
                Intent intent = new Intent();
                ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);
                startActivity(intent);

            }
            if (feedbackDialog != null) {
                feedbackDialog.dismiss();
            }
        }
    };

    /**
     * 统一判断回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 123 matches the call-permission request made by the phone feedback button; the call
        // goes ahead only when the first result is granted, and a denial does nothing. Other codes
        // go to the superclass.
        switch (requestCode) {
            // 拨打电话权限
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:13000000000"));
                    startActivity(intent);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }
}
