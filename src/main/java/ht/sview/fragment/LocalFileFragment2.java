/*
 * Lists 3D model entries from three sources in one RecyclerView: files in a directory on disk,
 * rows in the download database, and a paged list of cloud models fetched over HTTP. All of them
 * go into the shared `models` list, which the adapter displays and whose positions the click
 * handlers index. loadDirectory is the entry point: it records currentPath and either starts a
 * loader, when the sample path lists nothing, or calls loadFolder, which branches on the download
 * folder, the sample root or any other directory. The sample-root branch registers the resource
 * files it finds in the database, lists them, and then fetches cloud models, which are appended
 * without duplicate ids. Clicking a cloud entry leads to a confirm dialog, a download, a database
 * record and opening the model. Clicking a local entry opens it, first asking for storage
 * permission when the path is outside the app's data folder.
 */
package ht.sview.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ht.svbase.util.FileHelper;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SViewParameters;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.SampleFileManager;
import ht.sview.account.HomeActivity;
import ht.sview.activity.ModelDetailActivity;
import ht.sview.api.DownloadTask;
import ht.sview.bean.CloudFile;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.ModelDetailBean;
import ht.sview.db.DownloadDao;
import ht.sview.dialog.LocalFileAdapter;
import ht.sview.dialog.NoteActionListener;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.CacheManager;
import ht.sview.util.FileMd5Util;
import ht.sview.util.LocaleUtil;
import ht.sview.util.ModelFileUtil;
import ht.sview.util.PrefUtils;
import ht.sview.util.permission.OnPermissionDenied;
import ht.sview.util.permission.OnPermissionGranted;
import ht.sview.util.permission.PermissionHelper;
import ht.sview.view.AlertDialogView;
import ht.sview.widget.GridAutofitLayoutManager;
import ht.sview.widget.ListDividerDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OnQueryTextListener callbacks belong to the framework SearchView; the layout's search box is
 * the custom ht.sview.view.SearchView, whose own listener is attached in initViews.
 */
public class LocalFileFragment2 extends BaseFragment implements SearchView.OnQueryTextListener{

    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private GridAutofitLayoutManager autofitLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Static, so it is built from SApplication.workingPath when the class is first initialized and
     * keeps that value afterwards.
     */
    private static String sampleDir = SApplication.workingPath + "sample";
    private LocalFileAdapter adapter;
    /**
     * Holds the latest listing from the file manager; it is written by loadDirectory and again by
     * the generic branch of loadFolder.
     */
    private String[] subFiles;
    private DownloadDao cacheDb;
    private InputMethodManager inputMethodManager;
    private AlertDialog confirmDialog;
    private LinearLayout copyTipLayout;
    private ListDividerDecoration itemDecoration;
    private Activity hostActivity;
    /**
     * Static and shared by every instance: true selects a LinearLayoutManager with dividers, false
     * a grid. createLayoutManager and refreshAdapter read it; nothing in this class writes it.
     */
    public static boolean listMode = false;
    private ht.sview.view.SearchView searchView;
    private View rootView;
    /**
     * The directory last passed to loadDirectory; onResume reloads it, so returning to the
     * fragment restores the folder the user was in.
     */
    private String currentPath = sampleDir;
    /**
     * Cleared before a storage permission request so that the resume after the permission dialog
     * skips reloading, and the position passed to openLocalModel still indexes the same list.
     */
    private boolean needRefresh = true;
    /**
     * Sent as the page number in the cloud query; only a response for page 1 is written to the
     * cache.
     */
    private int pageNum = 1;
    private int pageSize = 100;
    /**
     * Scratch values overwritten for each JSON object in parseCloudModels, with the string "false"
     * as the default.
     */
    private String jewelFlag;
    private String webUrl;
    private final int initialMode = 1;
    /**
     * Created anew by each startDownload call and dismissed by that download's success or failure
     * callback.
     */
    private ProgressDialog progressDialog =null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        hostActivity = getActivity();
        cacheDb = new DownloadDao(hostActivity);
        inputMethodManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(rootView == null){
            rootView =  inflater.inflate(R.layout.sview_localfragment_layout, null);
        }

        // Puts keyboard-hiding touch listeners on every view under R.id.ll.
        hideKeyboardOnTouch(rootView.findViewById(R.id.ll), hostActivity);
        //拿到rootView后，要判断一下rootView是否有了父布局，如果有了，要先移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every onCreateView, so listeners on the reused views are bound again each time.
        initViews();
        bindHomeButton();

        try
        {
            // The "homelocal" entry is written by fetchCloudModels for page 1. Entries parsed here
            // stay in models only until the next loadFolder, which clears models and netIds.
            JSONArray array = CacheManager.getInstance(hostActivity).getArray("homelocal");
            if (array != null)
                parseCloudModels(array);
        }
        catch (Exception ex)
        {
            // Any failure while reading or parsing the cache is only printed; the view is still
            // returned.
            ex.printStackTrace();
        }

        return rootView;
    }

    /**
     * Used only when the sample path lists nothing: the copy tip stays visible while
     * ClearCacheLoader runs, and the sample path is reloaded when it finishes. The loader's
     * Boolean result is not read.
     */
    LoaderCallbacks<Boolean> loaderCallbacks = new LoaderCallbacks<Boolean>() {
        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            Log.i("SView", "onCreateLoader()");
            copyTipLayout.setVisibility(View.VISIBLE);
            return new ClearCacheLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            copyTipLayout.setVisibility(View.GONE);
            loadDirectory(SApplication.samplePath);
        }
    };

    /**
     * The single list the adapter shows. The search, loadFolder and parse paths change it in place
     * rather than replacing it, so click positions refer to what is on screen; netIds holds the
     * cloud ids already added to it.
     */
    private List<ModelDetailBean> models = new ArrayList<>();
    private List<String> netIds = new ArrayList<>();
    /**
     * "0" when the locale string contains "zh", otherwise "1"; it stays null when no online id is
     * stored.
     */
    private String langFlag;


    public void initViews() {
        TextView marqueeTextView = (TextView) rootView.findViewById(R.id.tv_pmd);
        // A TextView set to marquee ellipsizing only scrolls while it is selected, so this starts
        // the scrolling text.
        marqueeTextView.setSelected(true);
        marqueeTextView.setTextColor(getResources().getColor(R.color.marqueeColor));

        //langFlag 获取
        if (!TextUtils.isEmpty(PrefUtils.getOnlineId(hostActivity))) {
            if (LocaleUtil.getLanguage(hostActivity).contains("zh"))
                langFlag = "0";
            else
                langFlag = "1";
        }


        rootView.findViewById(R.id.iv_marqueeclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootView.findViewById(R.id.ll_marquee).setVisibility(View.GONE);
            }
        });
        searchView = (ht.sview.view.SearchView) rootView.findViewById(R.id.searchView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.local_rv);

        copyTipLayout = (LinearLayout) rootView.findViewById(R.id.filedialog_copyfile_tip);
        // The operate layout and the home button both navigate back to sampleDir.
        RelativeLayout operate_Layout = (RelativeLayout) rootView.findViewById(R.id.localfile_operate_layout);
        operate_Layout.setVisibility(View.VISIBLE);
        operate_Layout.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  loadDirectory(sampleDir);
                                              }
                                          }
        );
        // An empty keyword only shows a message. Any other keyword replaces the displayed entries
        // with searchModels' result, and the adapter is rebound to the same list.
        searchView.setOnSearchLisetner(new ht.sview.view.SearchView.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                UIHelper.hideSoftKeyboard(getActivity());
                if (TextUtils.isEmpty(keyword)) {
                    UIHelper.showMessage(hostActivity, getString(R.string.no_key));
                } else {
                    List<ModelDetailBean> foundModels = searchModels(keyword);
                    models.clear();
                    // The result is copied into the existing models list so the adapter and
                    // onItemClicked keep working on one instance.
                    models.addAll(foundModels);
                    if (recyclerView != null) {
                        adapter.setModels(models);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCancel() {
                UIHelper.hideSoftKeyboard(getActivity());
            }
        });

    }


    /**
     * 绑定主页按钮
     */
    public void bindHomeButton() {
        // Same target as the operate layout: tapping home lists sampleDir.
        rootView.findViewById(R.id.filedialog_home_button11).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                loadDirectory(sampleDir);
            }
        });
    }

    /**
     * Fragments need a public no-argument constructor because the framework re-creates them by
     * reflection.
     */
    public LocalFileFragment2() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper receives the fragment and the request code. In this class the handlers
        // for request code 6 are onStoragePermissionDenied and openLocalModel, which carry the
        // matching annotations.
        PermissionHelper.handleResult(this, requestCode, permissions);
    }


    /**
     * An empty list returns at once. Cloud entries go to downloadNetModel. Local paths inside the
     * app's own Android/data folder open directly, and any other path first requests
     * READ_EXTERNAL_STORAGE with the position as argument.
     */
    public void onItemClicked(int position) {
        if (models.size() == 0) {
            return;
        }
        ModelDetailBean modelDetailBean = models.get(position);
        if (modelDetailBean.isNetModel) {
            downloadNetModel(modelDetailBean);
        } else {
            // Files in the app-specific data folder are opened without a storage permission
            // request.
            if (modelDetailBean.filePath.contains("/Android/data/ht.sview"))
                openLocalModel(position);
            else {
                needRefresh = false;
                // setArgs carries the position through the request, and the granted handler
                // openLocalModel(int) receives it.
                PermissionHelper.with(this)
                        .setRequestCode(6)
                        .setPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"})
                        .setArgs(new Object[]{position})
                        .execute();
            }
        }
    }

    /**
     * Opens the stored copy when the database has a record for this net id whose source is
     * netSample and whose file still exists. Otherwise it removes any entry left by the stale
     * record and asks the user before calling startDownload.
     */
    public void downloadNetModel(final ModelDetailBean modelDetailBean) {
        DownLoadModelBean downLoadModelBean = cacheDb.findByFilePathOrUuid(null, modelDetailBean.netID);
        // All four checks must hold; for example, a record whose file was deleted fails the last
        // one and leads to a fresh download.
        if (downLoadModelBean != null && DownLoadModelBean.netSample.equals(downLoadModelBean.source) && !TextUtils.isEmpty(downLoadModelBean.file_path) && new File(downLoadModelBean.file_path).exists()) {
            HomeActivity.openModelFile(hostActivity, downLoadModelBean.file_path);
        } else //不存在重下模型
        {
            if (downLoadModelBean != null && downLoadModelBean.file_name != null) //模型存在但文件以被删除
            {
                // The entry named by the stale record's file name is resolved through
                // SampleFileManager and deleted before the file is downloaded again.
                File fileOldSvl = SampleFileManager.getOrCreateDir(downLoadModelBean.file_name);
                fileOldSvl.delete();
            }
            AlertDialogView dialogView = new AlertDialogView(hostActivity);
            dialogView.setContent(String.format(hostActivity.getString(R.string.aysd), modelDetailBean.fileName));
            dialogView.setTitleVisible(false);
            dialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
                @Override
                public void onOk() {
                    confirmDialog.dismiss();
                    startDownload(modelDetailBean);
                }

                @Override
                public void onCancel() {
                    confirmDialog.dismiss();
                }
            });
            // An AlertDialog from the Builder installs its own layout when shown, so
            // setContentView must come after show() or the custom view would be replaced.
            // confirmDialog is a field so the choice listener can dismiss it.
            confirmDialog = new AlertDialog.Builder(hostActivity).create();
            confirmDialog.show();
            confirmDialog.setContentView(dialogView);
        }
    }

    /**
     * Last path segment of the most recent successful download.
     */
    String downloadedFileName;

    /**
     * Shows a 0–100 progress dialog and runs a DownloadTask that saves under a name from
     * fileNameOf. On success it stores an MD5-tagged database record with source netSample, starts
     * the thumbnail download and opens the model; cancelling the dialog cancels the task.
     */
    public void startDownload(final ModelDetailBean modelDetailBean) {
        progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setTitle(hostActivity.getString(R.string.dialog_cloud_progress_title));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The back key and the Cancel button both cancel the dialog, which calls the
        // OnCancelListener and stops the task; touching outside does not.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, hostActivity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        progressDialog.setMessage(hostActivity.getString(R.string.dialog_cloud_progress_message) + modelDetailBean.fileName + "...");
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        final String localName = fileNameOf(modelDetailBean.fileName);
        // The last argument is the final path segment of downloadPath, for example "a/b/part.svl"
        // gives "part.svl"; with no '/', lastIndexOf gives -1 and the whole string is used.
        final DownloadTask task = new DownloadTask(hostActivity, null, localName, modelDetailBean.downloadPath.substring(modelDetailBean.downloadPath.lastIndexOf("/") + 1));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancelDownload();
            }
        });

        task.setListener(new DownloadTask.DownloadCallback() {
            @Override
            public void onSuccess(String filePathString) {

                progressDialog.dismiss();
                // For example "/data/x/part.svl" becomes "part.svl".
                downloadedFileName = filePathString.substring(filePathString.lastIndexOf("/") + 1);
                String md5 = FileMd5Util.computeMd5(new File(filePathString));
                DownLoadModelBean downLoadModelBean = new DownLoadModelBean(modelDetailBean.netID, filePathString, downloadedFileName, md5);
                // Uses the same "snap" folder and localName + ".png" name that the thumbnail task
                // below receives.
                downLoadModelBean.snap_path = SApplication.downloadPath + "snap" + File.separator + localName + ".png";
                // netSample marks the record so the check in downloadNetModel recognises it and
                // opens the stored file next time.
                downLoadModelBean.source = DownLoadModelBean.netSample;
                cacheDb.insert(downLoadModelBean);
                // This second task has no listener, and the model opens without waiting for the
                // thumbnail.
                DownloadTask task = new DownloadTask(hostActivity, null, "snap", (localName + ".png"));
                task.execute(modelDetailBean.imageDownloadPath, "POST");

                HomeActivity.openModelFile(hostActivity, filePathString);

            }

            @Override
            public void onProgress(String progress) {

                // Progress arrives as text, and Integer.parseInt throws NumberFormatException on
                // anything that is not an integer.
                progressDialog.setProgress(Integer.parseInt(progress));

            }

            @Override
            public void onFailure(int code) {
                System.out.println("" + code);
                // Dismisses only a dialog that is still showing, then reports the failure to the
                // user.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }
                UIHelper.showMessage("下载失败! ");
            }
        });
        progressDialog.show();

        // Each download gets its own cached thread pool instead of the executor that task.execute
        // uses.
        task.executeOnExecutor(Executors.newCachedThreadPool(), modelDetailBean.downloadPath, "POST");
    }

    /**
     * Replaces both kinds of path separator with '_' so the name is a single path segment, and
     * turns "." and ".." into "_" and "__". For example "a/b\c" becomes "a_b_c".
     */
    private static String fileNameOf(String name) {
        String base = name.replace('/', '_').replace('\\', '_');
        if (".".equals(base) || "..".equals(base)) {
            base = base.replace('.', '_');
        }
        return base;
    }

    @OnPermissionDenied(requestCode = 6)
    public void onStoragePermissionDenied() {
        UIHelper.showMessage("请允许使用存储权限！");
        // Keeps needRefresh cleared so the list is not reloaded because of the permission dialog.
        needRefresh = false;
    }

    @OnPermissionGranted(requestCode = 6)
    private void openLocalModel(int position) {
        ModelDetailBean modelDetailBean = models.get(position);
        if (modelDetailBean == null || TextUtils.isEmpty(modelDetailBean.filePath)) {
            return;
        }

        File targetFile = new File(modelDetailBean.filePath);
        if (targetFile.isDirectory()) {
            loadDirectory(modelDetailBean.filePath);
        } else {
            // This is true when the file already sits under the sample download folder, so only
            // files from elsewhere take the svp branch below.
            boolean isSamplePath=targetFile.getAbsolutePath().startsWith(SApplication.workingPath + "sample/download/");
            // 判断是不是Sview打开svp文件
            if(!isSamplePath&&modelDetailBean.filePath.endsWith("svp"))
            {
               String targetPath = SApplication.workingPath + "sample/download/";
               String svpFileName = targetFile.getName();
               // Takes the name up to the first dot, so "gear.v2.svp" gives the folder
               // sample/download/gear; the code then treats that folder as holding the copy,
               // sample/download/gear/gear.v2.svp.
               String subSvpFileName = svpFileName.substring(0,svpFileName.indexOf("."));
               targetPath += subSvpFileName;
               FileHelper.copyFile(targetFile.getAbsolutePath(),targetPath);
               modelDetailBean.filePath=targetPath+"/"+svpFileName;
               targetFile=new File(modelDetailBean.filePath);
            }

            // When the database has no record, the in-memory record uses "copy_to_file" as its id
            // and carries the file's MD5.
            DownLoadModelBean modelBean = cacheDb.getByFilePath(modelDetailBean.filePath);
            if (modelBean == null) {
                modelBean = new DownLoadModelBean("copy_to_file", modelDetailBean.filePath,
                        targetFile.getName(), FileMd5Util.computeMd5(targetFile));
            }

            // The model is not opened in this case; the dialog only has a dismiss button.
            if (modelBean != null && modelBean.file_name.contains("ProcessDemo.obj")&&SViewParameters.OpenGLESVersion == 1) {  //只有打开ProcessDemo.obj时，且是OGLES1.x版本，给出提醒
                new AlertDialog.Builder(getActivity())
                        .setMessage(getResources().getString(R.string.need_change_GLESVersion))
                        .setTitle(getResources().getString(R.string.tips))
                        .setPositiveButton(getResources().getString(R.string.netmsgsubmit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                di.dismiss();
                            }
                        }).create().show();
            } else{
                String modelPath;
                // Only records with source "convert" whose svp_path file exists open the converted
                // file; every other case opens filePath.
                if (modelBean != null && "convert".equals(modelBean.source) && new File(modelBean.svp_path).exists())
                    modelPath = modelBean.svp_path;
                else
                    modelPath = modelDetailBean.filePath;
                HomeActivity.openModelFile(hostActivity, modelPath);
            }
        }
    }


    /**
     * A path ending in "/emulated", such as "/storage/emulated", only shows a message and leaves
     * currentPath unchanged. The sample path with a null listing starts the loader; every other
     * path goes to loadFolder.
     */
    public void loadDirectory(String directory) {
        if (directory.endsWith("/emulated")) {
            UIHelper.showMessage(getActivity().getString(R.string.no_more_file));
            return;
        }
        currentPath = directory;
        subFiles = SApplication.getInstance().getFileManager().listFiles(directory);
        if (directory.equals(SApplication.samplePath) && subFiles == null) {
            // Loader id 0 is the only id used, and loaderCallbacks reloads the sample path when
            // the loader finishes.
            getLoaderManager().initLoader(0, null, loaderCallbacks);
        } else {
            loadFolder(directory);
        }
    }

    /**
     * Sets the layout manager, dividers and adapter again so a change to listMode or to models
     * shows on screen.
     */
    private void refreshAdapter() {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(createLayoutManager());
            setDividerEnabled(listMode);
            setupAdapter();
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The adapter is created once and reused; each call gives it models again and a new listener.
     * onNoteAdded opens the item and onNoteRemoved opens its detail page.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new LocalFileAdapter(hostActivity, true);
        }
        adapter.setModels(models);
        adapter.setItemClickListener(new NoteActionListener() {
            @Override
            public void onNoteAdded(int position) {
                onItemClicked(position);
            }

            @Override
            public void onNoteRemoved(int position) {
                openModelDetail(position);
            }
        });
    }

    private void setDividerEnabled(boolean dividerEnabled) {
        if (itemDecoration == null) {
            itemDecoration = new ListDividerDecoration(hostActivity, LinearLayoutManager.VERTICAL);
        }
        itemDecoration.setEnabled(dividerEnabled);

        if (dividerEnabled) {
            // RecyclerView does not check for duplicate decorations, so removing first keeps the
            // divider from being added twice across refreshes.
            recyclerView.removeItemDecoration(itemDecoration);
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            recyclerView.removeItemDecoration(itemDecoration);
        }
    }

    /**
     * Same steps as refreshAdapter plus the list icon on the shared top bar. The caller must set
     * listMode first, since neither view method changes it.
     */
    public void showListView() {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(createLayoutManager());
            setDividerEnabled(listMode);
            setupAdapter();
            recyclerView.setAdapter(adapter);
        }
        HomeActivity.topBar.setSortImage(R.drawable.list_arrange);
    }

    public void showGridView() {
        refreshAdapter();
        HomeActivity.topBar.setSortImage(R.drawable.grid_arrange);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        copyTipLayout.setVisibility(View.GONE);
        loadDirectory(SApplication.samplePath);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * The first entry is the folder above sampleDir, when it exists, followed by database search
     * matches whose files still exist. With no matches a message is shown, but the folder entry is
     * still returned.
     */
    private List<ModelDetailBean> searchModels(String search) {
        List<ModelDetailBean> models = new ArrayList<>();
        // 一级目录
        File dir = new File(sampleDir).getParentFile();
        if (dir.exists()) {
            models.add(new ModelDetailBean(dir.getAbsolutePath(), dir.getName(), dir.getName(), null));
        }

        List<DownLoadModelBean> downLoadModelBeans = cacheDb.search(search);
        if (downLoadModelBeans != null && downLoadModelBeans.size() > 0) {
            for (DownLoadModelBean bean : downLoadModelBeans) {
                if ((new File(bean.file_path)).exists())
                    models.add(new ModelDetailBean(bean.file_path, bean.file_name, bean.file_nickname, bean.snap_path));
            }
        } else {
            UIHelper.showMessage(getActivity(), getString(R.string.no_match));
        }
        return models;
    }

    private void loadFolder(String directory) {

        String sampleDir = SApplication.workingPath + "sample";
        // Compared by exact string equality, so a directory string with a trailing separator falls
        // through to another branch.
        String downloadDir = SApplication.samplePath + "download";
        models.clear();
        netIds.clear();

        if (downloadDir.equals(directory)) {
            List<DownLoadModelBean> downLoadModelBeans = DownloadDao.getInstance(hostActivity).getAllNonSample();
            for (DownLoadModelBean downLoadModelBean : downLoadModelBeans) {
                ModelDetailBean modelDetailBean = new ModelDetailBean(downLoadModelBean.file_path,
                        downLoadModelBean.file_name, downLoadModelBean.file_nickname, downLoadModelBean.snap_path);
                // When the stored thumbnail is missing, a PNG next to the model is tried instead,
                // for example ".../gear.svl" checks ".../gear.png".
                if (TextUtils.isEmpty(downLoadModelBean.snap_path) || !(new File(downLoadModelBean.snap_path)).exists()) {
                    String path = modelDetailBean.filePath.substring(0, modelDetailBean.filePath.lastIndexOf("."));
                    if ((new File(path + ".png")).exists())
                        modelDetailBean.fileSnapPath = path.concat(".png");
                }
                // Records whose files are gone stay in the database but are left out of the list.
                if ((new File(downLoadModelBean.file_path)).exists()) //存在的才计入列表
                    models.add(modelDetailBean);
            }
            refreshAdapter();

        } else if (sampleDir.equals(directory)) {
            // scanResourceDir fills the list, refreshes the adapter and also starts the cloud
            // fetch.
            scanResourceDir(sampleDir);
        } else {
            // Lists the directory again. Files are shown with the thumbnail path file + ".png",
            // for example "gear.svl" with "gear.svl.png".
            subFiles = SApplication.getInstance().getFileManager().listFiles(directory);
            for (String path : subFiles) {
                File file = new File(path);
                if (file.isFile()) {
                    if (new File(path).isFile() && !path.endsWith("lost_empire.obj")
                            && !path.endsWith("elbow.asm.lz4.svl")) {
                        ModelDetailBean detailBean = new ModelDetailBean(file.getAbsolutePath(),
                                path.substring(path.lastIndexOf("/") + 1), path.substring(path.lastIndexOf("/") + 1), file.getAbsolutePath() + ".png");
                        models.add(detailBean);
                    }
                } else if (new File(path).isDirectory()
                        && !path.endsWith("3ds") && !path.endsWith("ms3d")
                        && !path.endsWith("obj") && !path.endsWith("My Models") && !path.endsWith("temp")
                        && !path.endsWith("tmp") && !path.endsWith("docs")) {
                    ModelDetailBean detailBean = new ModelDetailBean(file.getAbsolutePath(),
                            path.substring(path.lastIndexOf("/") + 1), path.substring(path.lastIndexOf("/") + 1), null);
                    models.add(detailBean);
                }
            }
            refreshAdapter();
        }
    }

    /**
     * Records every new subfolder and model file under dir in the database as resourceSample,
     * leaving existing records unchanged. It then lists every resourceSample record whose file
     * exists, so entries found in earlier scans also appear.
     */
    private void scanResourceDir(String dir) {
        File file = new File(dir);
        File[] files = file.listFiles();
        if (files != null) {
            for (File tmp : files) {
                // "temp" is matched with endsWith, so a folder named "systemp" is skipped too; the
                // other names must match exactly.
                if (tmp.isDirectory() && !tmp.getName().equals("download")
                        && !tmp.getName().equals("bearing") && !tmp.getName().equals("tooth")
                        && !tmp.getName().endsWith("temp") && !tmp.getName().equals("tmp")
                        && !tmp.getName().equals("ProcessDemo") && !tmp.getName().equals("docs")) {

                    DownLoadModelBean modelBean = cacheDb.getByFilePath(tmp.getAbsolutePath());
                    if (modelBean == null) {
                        modelBean = new DownLoadModelBean(null, tmp.getAbsolutePath(), tmp.getName(), null);
                        modelBean.source = DownLoadModelBean.resourceSample;
                        cacheDb.insert(modelBean);
                    }
                } else {
                    if (ModelFileUtil.isModelFile(tmp.getName())) {
                        DownLoadModelBean modelBean = cacheDb.getByFilePath(tmp.getAbsolutePath());
                        if (modelBean == null) {
                            modelBean = new DownLoadModelBean(null, tmp.getAbsolutePath(), tmp.getName(), null);
                            modelBean.source = DownLoadModelBean.resourceSample;
                            cacheDb.insert(modelBean);
                        }
                    }
                }
            }
        }
        // The list comes from the database rather than from this scan, so it also includes records
        // inserted on earlier visits.
        List<DownLoadModelBean> modelBeans = cacheDb.getBySource(DownLoadModelBean.resourceSample);
        for (DownLoadModelBean modelBean : modelBeans) {
            ModelDetailBean modelDetailBean = new ModelDetailBean(modelBean.file_path, modelBean.file_name,
                    modelBean.file_nickname, modelBean.snap_path);
            if ((new File(modelBean.file_path)).exists())
                models.add(modelDetailBean);
        }
        refreshAdapter();

        // The adapter already shows the local entries; the cloud entries are appended when the
        // asynchronous reply arrives.
        fetchCloudModels();
    }

    /**
     * Volley's StringRequest(url, listener, errorListener) sends a GET and delivers the reply on
     * the main thread. A non-empty page 1 is cached for 604800 seconds, which is 7 × 86400. A
     * network error refreshes the adapter with the current list, while a body that is not a JSON
     * array is only printed.
     */
    private void fetchCloudModels() {
        String url = "https://models.example/service/models?pagenum=" + pageNum + "&pageRecorders=" + pageSize + "&type=1";
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String strings) {
                try {
                    JSONArray array = new JSONArray(strings);
                    parseCloudModels(array);
                    if (pageNum == 1 && array != null && array.length() > 0) {
                        // 缓存七天
                        CacheManager.getInstance(hostActivity).put("homelocal", array, 604800);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();

                refreshAdapter();
            }
        });
        SApplication.getRequestQueue().add(request);
    }

    /**
     * First builds a CloudFile per element, catching JSONException per element so one object
     * without a required key does not drop the rest. Then it turns each one into a cloud entry,
     * skipping ids already in netIds, and refreshes the adapter.
     */
    private void parseCloudModels(JSONArray array) {
        List<CloudFile> cloudFiles = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = (JSONObject) array.get(i);
                try {
                    // getString throws when the key is missing; the catch turns that into the
                    // default "false", and the empty-string checks below do the same for blank
                    // values.
                    jewelFlag = object.getString("jewelFlag");
                } catch (Exception e) {
                    jewelFlag = "false";
                }
                try {
                    webUrl = object.getString("webUrl");
                } catch (Exception e) {
                    webUrl = "false";
                }
                if (TextUtils.isEmpty(jewelFlag)) jewelFlag = "false";
                if (TextUtils.isEmpty(webUrl)) webUrl = "false";
                CloudFile cloudFile = new CloudFile(object.getString("id"), object.getString("name"),
                        object.getString("svlfilepathX"), object.getString("imagefilepathX"), object.getString("svlSize"),
                        object.getString("createtime"), jewelFlag, webUrl);
                cloudFile.setCreatetime(object.getString("createtime"));
                cloudFiles.add(cloudFile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (CloudFile cloudFile : cloudFiles) {
            ModelDetailBean detailBean = new ModelDetailBean();
            detailBean.netID = cloudFile.getID();
            detailBean.createTime = cloudFile.getCreatetime();
            detailBean.imageDownloadPath = cloudFile.getImage();
            detailBean.fileName = cloudFile.getName();
            detailBean.fileSize = cloudFile.getSvlSize();
            detailBean.downloadPath = cloudFile.getSvlfilepathX();
            detailBean.fileNickName = cloudFile.getName();
            detailBean.isNetModel = true;
            addModelIfNew(detailBean);
        }
        refreshAdapter();
    }

    /**
     * Skips a model whose netID is already in netIds; for example, when a reply lists the same id
     * twice, only the first copy is added.
     */
    private void addModelIfNew(ModelDetailBean model) {
        if (!netIds.contains(model.netID)) {
            netIds.add(model.netID);
            models.add(model);
        }
    }

    /**
     * Recurses through the whole tree. Every view except an EditText gets a touch listener that
     * hides the soft keyboard for the focused view, and it returns false so the touch still
     * reaches normal click handling. setOnTouchListener replaces any listener already set on those
     * views.
     */
    public void hideKeyboardOnTouch(final View view, final Activity activity) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    View focusedView = activity.getCurrentFocus();
                    if (focusedView != null) {
                        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                    return false;
                }

            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboardOnTouch(innerView, activity);
            }
        }
    }

    /**
     * Mirrors onHiddenChanged so analytics page start and end calls pair up across both hide/show
     * and pause/resume.
     */
    private boolean hidden = false;

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            loadDirectory(currentPath);
        }
        needRefresh = true;
        if (!hidden) {
            AnalyticsHelper.pageStart(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            AnalyticsHelper.pageEnd(this);
        } else {
            AnalyticsHelper.pageStart(this);
        }
        this.hidden = hidden;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!hidden) {
            AnalyticsHelper.pageEnd(this);
        }
    }

    /**
     * The linear manager is created once and reused; a new GridLayoutManager is built on every
     * call with the span count from UIHelper.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        RecyclerView.LayoutManager layoutManager;
        if (listMode) {
            if (linearLayoutManager == null) {
                linearLayoutManager = new LinearLayoutManager(hostActivity);
            }
            layoutManager = linearLayoutManager;
        } else {
            gridLayoutManager = new GridLayoutManager(hostActivity, UIHelper.getSpanCount(hostActivity));
            layoutManager = gridLayoutManager;
        }

        return layoutManager;
    }

    /**
     * Cloud entries need a stored file: any cached record for the id whose file exists is used;
     * otherwise the download flow starts and no detail page opens. The position and path go to
     * ModelDetailActivity as "position" and "modelPath".
     */
    private void openModelDetail(int position) {
        ModelDetailBean model = models.get(position);
        String filePath;
        if (model.isNetModel) {
            DownLoadModelBean cache = cacheDb.getByUuid(model.netID);
            if (cache != null && !TextUtils.isEmpty(cache.file_path) && new File(cache.file_path).exists()) {
                filePath = cache.file_path;
            } else {
                downloadNetModel(model);
                return;
            }
        } else {
            filePath = model.filePath;
        }

        Intent intent = new Intent(hostActivity, ModelDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("modelPath", filePath);
        intent.putExtras(bundle);
        hostActivity.startActivity(intent);
    }

    /**
     * Rebinds the adapter to the current models without reading disk or network again.
     */
    public void reload() {
        refreshAdapter();
    }


}
