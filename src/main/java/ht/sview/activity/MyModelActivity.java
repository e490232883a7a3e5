/*
 * Hosts a model-space fragment and drives uploading chosen model files into the folder that
 * fragment is showing. The back button, the back key and the upload and transfer buttons all act
 * through modelListFragment, whose folderStack top gives the current folder id. A picker result
 * parses the chosen beans and fixes folderId and tags for the batch. A background thread then
 * calls addFileReference for each file, and a 1001 reply falls back to a full upload through
 * UploadManager while 1101 offers to buy space. Two dialog builders share the single dialog field,
 * and a phone-call button asks for the CALL_PHONE permission, whose answer comes back through
 * onRequestPermissionsResult.
 */
package ht.sview.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.statusbar.lib.util.StatusBarHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.bean.FileDownloadBean;
import ht.sview.bean.FileUploadBean;
import ht.sview.bean.ModelDetailBean;
import ht.sview.db.FileTransferDbManager;
import ht.sview.fragment.ModelSpaceFragment;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.net.request.RequestParams;
import ht.sview.http.upload.UploadManager;
import ht.sview.pay.GoodsInfoActivity;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.FileMd5Util;
import ht.sview.util.LoadingDialogs;
import ht.sview.util.PrefUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyModelActivity extends AppCompatActivity implements View.OnClickListener {

    private FragmentManager fragmentManager;
    private ModelSpaceFragment modelListFragment;

    private TextView redDotText;

    private RelativeLayout transferLayout;
    private RelativeLayout uploadLayout;

    private ImageView backButton;

    /**
     * Holds this activity so inner listeners and callbacks can use it as a context for the
     * clipboard and the buy-space dialog.
     */
    private Activity activity;

    /**
     * Set from the picker result and read by both upload paths, so a new batch overwrites the
     * values used by one still running.
     */
    private String tags;

    private String folderId;

    /**
     * Serves the three buttons of the feedback dialog and dismisses that dialog after any of them.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.feedbackbyphone) {
                // From API 23 on, CALL_PHONE must be granted at runtime. If it is missing, the
                // request is made with code 123 and the call is placed later in
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWriteContactsPermission = ContextCompat.checkSelfPermission(MyModelActivity.this,
                            Manifest.permission.CALL_PHONE);
                    if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MyModelActivity.this, new String[]{Manifest.permission.CALL_PHONE},
                                123);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:10000000000"));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:10000000000"));
                    startActivity(intent);
                }

            } else if (v.getId() == R.id.feedbackbyweixin) {
                // Copies a text to the clipboard, then starts the named launcher activity as a new
                // task. This is needed because the listener may start it outside the normal
                // activity stack.
                ClipboardManager c = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                c.setText("10000000000");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);
                startActivity(intent);
            } else if (v.getId() == R.id.feedbackbyqq) {
                ClipboardManager c = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                c.setText("helpdesk_account");
                Intent intent = new Intent();
                ComponentName cn = new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);
                startActivity(intent);
            }

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };
    /**
     * Both dialog builders store their dialog here and only build a new one when none is showing,
     * so at most one is open from this field.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_model);

        StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));

        activity = this;

        // The views are bound before the fragment is added. The replace transaction is committed
        // asynchronously, so the fragment is ready by the time a button is tapped.
        initViews();

        modelListFragment = new ModelSpaceFragment();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_container, modelListFragment);
        transaction.commit();
    }

    private void initViews() {
        redDotText = (TextView) findViewById(R.id.text_red_hot);
        transferLayout = (RelativeLayout) findViewById(R.id.layout_model_transfer);
        uploadLayout = (RelativeLayout) findViewById(R.id.layout_upload);
        backButton = (ImageView) findViewById(R.id.image_back);
        transferLayout.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // The back button and the back key both defer to the fragment's goBack instead of
                // finishing this activity directly.
                modelListFragment.goBack();
                break;
            case R.id.layout_upload:
                Intent intent = new Intent(this, ModelSelectActivity.class);
                // Passes the folder at the top of the fragment's stack to the picker. The request
                // code 200 is the one onActivityResult checks.
                intent.putExtra("folder_id", modelListFragment.folderStack.peek().folderid);
                startActivityForResult(intent, 200);
                break;
            case R.id.layout_model_transfer:
                // Resets the fragment's red-hot count before opening the transfer screen, and a
                // new batch sets it to the number of files.
                modelListFragment.updateRedHot(0);
                startActivity(new Intent(this, ModelTransferActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The upload picker was started with request code 200 and finishes with RESULT_SELECTED. data
        // is then read without a null check.
        if (requestCode == 200 && resultCode == ModelSelectActivity.RESULT_SELECTED) {
            String checkedBeans = data.getStringExtra("checkedBeans");
            tags = data.getStringExtra("selectedTags");
            // The folder is read again when the picker returns, which is the value every upload in
            // the batch uses.
            folderId = modelListFragment.folderStack.peek().folderid;
            final List<ModelDetailBean> beans = new Gson().fromJson(checkedBeans, new TypeToken<List<ModelDetailBean>>() {}.getType());
            if (beans.size() > 0) {
                UIHelper.showMessage(getString(R.string.start_upload));
                modelListFragment.updateRedHot(beans.size());

                // Files are processed one after another on a plain thread, so the MD5 work in
                // uploadFile stays off the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        for (ModelDetailBean bean : beans) {
                            uploadFile(bean);
                        }
                    }
                }.start();
            } else {
                UIHelper.showMessage(getString(R.string.please_select_model));
            }
        }
    }

    /**
     * Tries to register the file by its MD5, size in bytes as a string, name and the batch tags
     * instead of sending its contents.
     */
    private void uploadFile(final ModelDetailBean bean) {
        String onlineId = PrefUtils.getOnlineId(this);
        final File file = new File(bean.filePath);

        // The folder is the one shown when the batch was chosen, so browsing during a batch upload
        // does not change where later files go.
        SviewApi.addFileReference(onlineId, folderId, FileMd5Util.computeMd5(file), String.valueOf(file.length()), bean.fileName, tags, new BaseResultListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject jsonObject = (JSONObject) obj;

                // On success the upload is recorded as finished in the transfer database, keyed by
                // the MD5, which is computed again here. The fragment is then refreshed.
                FileUploadBean uploadBean = new FileUploadBean(FileMd5Util.computeMd5(file), "", file);
                uploadBean.upload_status = FileDownloadBean.FINISH;
                FileTransferDbManager.getInstance(MyModelActivity.this).insertUpload(uploadBean);

                modelListFragment.refresh();
            }

            @Override
            public void onError(int failType) {
                // A 1001 reply starts a full upload of the file, and a 1101 reply shows the
                // buy-space dialog. Other codes get the listener's default handling.
                if (failType == 1001) {
                    uploadModelFile(bean);
                } else if (failType == 1101) {
                    LoadingDialogs.showBuySpaceDialog(activity);
                } else {
                    super.onError(failType);
                }
            }
        });
    }

    /**
     * Sends the whole file through the upload manager. The query string is built by hand from the
     * parameter map.
     */
    private void uploadModelFile(ModelDetailBean bean) {
        String onlineId = PrefUtils.getOnlineId(this);
        File file = new File(bean.filePath);

        RequestParams params = new RequestParams();
        params.urlParams.put("onlineid", onlineId);
        params.urlParams.put("folderid", folderId);
        params.urlParams.put("tags", tags);
        params.fileParams.put("modelfile", file);

        String url = "https://upload.example/v5/service/userspace/files/upload";
        StringBuffer sb = new StringBuffer(url);
        sb.append("?");
        // Each entry is appended as key=value& in map iteration order, and the trailing & is cut
        // off. For example, onlineid u, folderid f and tags t give "?onlineid=u&folderid=f&tags=t"
        // in some order.
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        String urlWithParams = sb.substring(0, sb.length() - 1);

        // The map is emptied once its values are baked into the URL.
        params.urlParams.clear();
        // The absolute path, not a hash, fills both the bean's key and its file_md5 slot on this
        // path.
        String key = file.getAbsolutePath();
        FileUploadBean uploadBean = new FileUploadBean(key, urlWithParams, file);
        uploadBean.url = urlWithParams;
        uploadBean.file_md5 = key;
        uploadBean.file_nick_name = bean.fileNickName;
        uploadBean.file_name = file.getName();

        UploadManager.getInstance().upload(uploadBean, this, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end are reported as a pair around the visible period.
        AnalyticsHelper.pageStart(this);
    }

    public void onPause() {
        super.onPause();
        AnalyticsHelper.pageEnd(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity is not finished and the fragment's
        // goBack decides what happens.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            modelListFragment.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 隐藏Fragment
     */
    private void hideFragment(Fragment fragment, FragmentTransaction transaction) {
        // Only adds a hide step to the given transaction; the caller must still commit it.
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    private void showFeedbackDialog() {
        // The builder inflates the support layout and wires its three buttons to
        // dialogClickListener. It keeps the result in dialog so that listener can dismiss it.
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyModelActivity.this);
            View dialogView = LayoutInflater.from(
                    MyModelActivity.this).inflate(
                    R.layout.sview_dialog_space_support, null);

            dialogView.findViewById(R.id.feedbackbyphone).setOnClickListener(
                    dialogClickListener);
            dialogView.findViewById(R.id.feedbackbyweixin).setOnClickListener(
                    dialogClickListener);
            dialogView.findViewById(R.id.feedbackbyqq).setOnClickListener(dialogClickListener);

            builder.setView(dialogView);
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * 提示购买空间
     */
    private void showNoSpaceDialog() {
        // Builds a dialog with the no-space text, a cancel button that dismisses it and a buy
        // button that opens the goods screen.
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyModelActivity.this);

            TextView textView = new TextView(MyModelActivity.this);
            textView.setText(R.string.nospace);

            builder.setView(textView);

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The outer field is named explicitly because the callback's own dialog
                    // parameter shadows it.
                    MyModelActivity.this.dialog.dismiss();
                }
            });

            builder.setPositiveButton(R.string.buyspace, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(MyModelActivity.this, GoodsInfoActivity.class);
                    startActivity(intent);
                }
            });

            dialog = builder.create();

            dialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Code 123 is the CALL_PHONE request made by the feedback dialog. When it is granted,
            // the permission is checked again right before the call intent is started.
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:10000000000"));
                    if (ActivityCompat.checkSelfPermission(MyModelActivity.this,
                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                // Any other request code is left to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
