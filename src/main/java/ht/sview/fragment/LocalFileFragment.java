/*
 * Lists 3D model files for browsing and opens them in the viewer. Entries come from four sources:
 * a scan of a directory on disk, download records kept in DownloadDao, bundled samples registered
 * from the working sample folder, and cloud entries parsed from a JSON array (read from the
 * "homelocal" cache or fetched). Every loader fills the shared modelList, and refreshList then
 * rebinds the RecyclerView, layout manager, divider and LocalFileAdapter to it. Taps go through
 * onItemClicked, which either offers to download a cloud model or opens a local one, asking for
 * the storage permission when the file lies outside the app's own data folder.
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
import android.support.v4.app.LoaderManager;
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
 * Fragment behind the local-files page; it is also registered as a SearchView query listener, and
 * each query change reloads the sample folder.
 */
public class LocalFileFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    /**
     * Default folder for downloaded models, built from SApplication.workingPath; the home button,
     * the operate bar and searchModels all use it as their starting point.
     */
    private static String downloadDir = SApplication.workingPath + "sample/download";


    private GridLayoutManager gridLayoutManager;
    /**
     * Overwritten for each element in parseCloudModels and passed into its CloudFile; it holds
     * "false" when the JSON has no usable value.
     */
    private String jewelFlag;
    private String webUrl;
    private String languageFlag;

    private Activity hostActivity;
    private View rootView;
    private InputMethodManager inputMethodManager;
    private ht.sview.view.SearchView searchView;
    private RecyclerView recyclerView;
    private LinearLayout copyTipLayout;
    private LocalFileAdapter modelAdapter;
    private LinearLayoutManager linearLayoutManager;
    private GridAutofitLayoutManager gridAutofitLayoutManager;

    private ListDividerDecoration itemDecoration;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    private DownloadDao modelDatabase;



    /**
     * File name (the last path segment) of the most recent download that finished, set in the
     * download success callback.
     */
    String lastDownloadedName;

    /**
     * Static, so the list or grid choice is shared by every instance; createLayoutManager and
     * updateItemDecoration read it, so callers must set it before showListMode or showGridMode.
     */
    public static boolean isListMode = false;// 默认为gridView平铺式
    /**
     * Folder shown last; onResume reloads it so the list still shows the same place after the page
     * returns.
     */
    private String currentPath = downloadDir;

    /**
     * When false, the next onResume skips its reload and then sets this back to true, so one flag
     * change suppresses one reload only.
     */
    private boolean reloadOnResume = true;
    /**
     * Paging values put into the cloud query string; only page 1 responses are written to the
     * cache.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    private final int loaderId = 1;



    /**
     * Reuses the inflated rootView when the fragment's view is rebuilt, detaching it from its old
     * parent first, because a view that still has a parent cannot be returned again. The touch
     * listeners are bound before the views are set up. Cloud entries cached under "homelocal" are
     * parsed at once, so they appear before any network reply; a bad cache entry is only logged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostActivity = getActivity();
        modelDatabase = new DownloadDao(hostActivity);
        inputMethodManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sview_localfragment_layout, null);
        }
        bindHideKeyboard(rootView.findViewById(R.id.ll), hostActivity);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        setupViews();
        setupHomeButton();
        try {
            JSONArray array = CacheManager.get(hostActivity).getAsJSONArray("homelocal");
            if(array != null){
                parseCloudModels(array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Wires the marquee, search box and home bar. The marquee TextView is selected because Android
     * only scrolls marquee text on a selected view. languageFlag is set only for an online
     * account: "0" when the locale name contains "zh", otherwise "1".
     */
    public void setupViews() {
        TextView pmd = (TextView) rootView.findViewById(R.id.tv_pmd);
        pmd.setSelected(true);
        pmd.setTextColor(getResources().getColor(R.color.marqueeColor));
        if (!TextUtils.isEmpty(PrefUtils.getOnlineId(hostActivity))) {
            if (LocaleUtil.getLanguage(hostActivity).contains("zh")) {
                languageFlag = "0";
            } else {
                languageFlag = "1";
            }
        }

        rootView.findViewById(R.id.iv_marqueeclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.ll_marquee).setVisibility(View.GONE);
            }
        });

        searchView = (ht.sview.view.SearchView) rootView.findViewById(R.id.searchView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.local_rv);
        copyTipLayout = (LinearLayout) rootView.findViewById(R.id.filedialog_copyfile_tip);
        RelativeLayout localfile_operate_layout = (RelativeLayout) rootView.findViewById(R.id.localfile_operate_layout);
        localfile_operate_layout.setVisibility(View.VISIBLE);
        localfile_operate_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDirectory(downloadDir);
            }
        });

        // A search replaces the contents of modelList with the results of searchModels and tells
        // the adapter, which holds that same list, to redraw; an empty keyword only shows a hint
        // and keeps the current list.
        searchView.setOnSearchLisetner(new ht.sview.view.SearchView.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                UIHelper.hideSoftKeyboard(LocalFileFragment.this.getActivity());
                if (TextUtils.isEmpty(keyword)) {
                    UIHelper.showMessage(hostActivity, getString(R.string.no_key));
                } else {
                    List<ModelDetailBean> modelDetails = searchModels(keyword);
                    modelList.clear();
                    modelList.addAll(modelDetails);
                    if (recyclerView != null) {
                        modelAdapter.setModels(modelList);
                        modelAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCancel() {
                UIHelper.hideSoftKeyboard(LocalFileFragment.this.getActivity());
            }
        });


    }


    /**
     * The home button returns to the download folder, the same target as the operate bar.
     */
    public void setupHomeButton() {
        rootView.findViewById(R.id.filedialog_home_button11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDirectory(downloadDir);
            }
        });
    }

    /**
     * Passes the permission result to PermissionHelper, which calls the method marked with the
     * matching request code (6 here) and hands it the arguments given at request time.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleResult(this, requestCode, permissions);
    }

    /**
     * Routes a tap by entry type. Cloud entries go to openModel. Local files under the app's own
     * data folder open straight away. Any other local file first needs READ_EXTERNAL_STORAGE: the
     * position is passed as the request argument, and reloadOnResume is cleared so the resume that
     * follows the permission dialog does not rebuild modelList before openLocalModel looks that
     * position up.
     */
    public void onItemClicked(int position) {
        if (modelList.size() == 0) {
            return;
        }
        final ModelDetailBean bean = modelList.get(position);
        if (bean.isNetModel) {
            openModel(bean);
        } else {
            // files outside the app's data dir need the storage permission first
            if (bean.filePath.contains("/Android/data/ht.sview")) {
                openLocalModel(position);
            } else {
                reloadOnResume = false;
                PermissionHelper.with(LocalFileFragment.this)
                        .setRequestCode(6)
                        .setPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"})
                        .setArgs(new Object[]{position})
                        .execute();
            }
        }
    }

    /**
     * Looks up the download record by the cloud id. The model opens directly only if it was
     * downloaded as a net sample and its file is still on disk. Otherwise any folder left under
     * the recorded file name is removed, and a confirm dialog asks before downloadModel runs. The
     * dialog's content view is set after show(), since AlertDialog builds its own content when
     * first shown and would replace a view set earlier.
     */
    public void openModel(final ModelDetailBean bean) {
        DownLoadModelBean model = modelDatabase.findByFilePathOrUuid(null, bean.netID);

        if (model != null && DownLoadModelBean.netSample.equals(model.source) && !TextUtils.isEmpty(model.file_path) && new File(model.file_path).exists()) {
            HomeActivity.openModelFile(hostActivity, model.file_path);
        } else {
            if (model != null && model.file_name != null) {
                SampleFileManager.getOrCreateDir(model.file_name).delete();
            }
            final AlertDialogView alert = new AlertDialogView(hostActivity);
            alert.setContent(String.format(hostActivity.getString(R.string.aysd), bean.fileName));
            alert.setTitleVisible(false);
            alert.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
                @Override
                public void onOk() {
                    alertDialog.dismiss();
                    downloadModel(bean);
                }

                @Override
                public void onCancel() {
                    alertDialog.dismiss();
                }
            });
            alertDialog = new AlertDialog.Builder(hostActivity).create();
            alertDialog.show();
            alertDialog.setContentView(alert);
        }
    }

    /**
     * Downloads a cloud model while a cancelable progress dialog shows 0 to 100 percent.
     * Cancelling, by button or back key, runs the listener that stops the task. The stored file
     * name is the last segment of downloadPath, e.g. ".../files/gear.svl" gives "gear.svl". The
     * task runs on a new cached thread pool with the URL and "POST" as its arguments.
     */
    public void downloadModel(final ModelDetailBean bean) {
        progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setTitle(hostActivity.getString(R.string.dialog_cloud_progress_title));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, hostActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        progressDialog.setMessage(hostActivity.getString(R.string.dialog_cloud_progress_message) + bean.fileName + "...");
        progressDialog.setMax(100);
        progressDialog.setProgress(0);

        final DownloadTask downloadTask = new DownloadTask(hostActivity, null, bean.fileName, bean.downloadPath.substring(bean.downloadPath.lastIndexOf("/") + 1));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                downloadTask.cancelDownload();
            }
        });

        downloadTask.setListener(new DownloadTask.DownloadCallback() {
            @Override
            public void onSuccess(String path) {
                progressDialog.dismiss();
                lastDownloadedName = path.substring(path.lastIndexOf("/") + 1);
                String md = FileMd5Util.computeMd5(new File(path));
                DownLoadModelBean m = new DownLoadModelBean(bean.netID, path, lastDownloadedName, md);
                m.snap_path = SApplication.downloadPath + "snap" + File.separator + bean.fileName + ".png";
                m.source = DownLoadModelBean.netSample;
                modelDatabase.insert(m);
                DownloadTask m_task = new DownloadTask(hostActivity, null, "snap", bean.fileName + ".png");
                m_task.execute(bean.imageDownloadPath, "POST");
                HomeActivity.openModelFile(hostActivity, path);
            }

            @Override
            public void onProgress(String progress) {
                // Progress arrives as a string, so it must hold an integer percent for parseInt.
                progressDialog.setProgress(Integer.parseInt(progress));
            }

            @Override
            public void onFailure(int code) {
                System.out.println("" + code);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                UIHelper.showMessage("下载失败! ");
            }
        });
        progressDialog.show();
        downloadTask.executeOnExecutor(Executors.newCachedThreadPool(), bean.downloadPath, "POST");
    }

    /**
     * Runs when the request-code-6 storage permission is refused; keeping reloadOnResume false
     * means the resume after the dialog also leaves the list unchanged.
     */
    @OnPermissionDenied(requestCode = 6)
    public void onStoragePermissionDenied() {
        UIHelper.showMessage("请允许使用存储权限！");
        reloadOnResume = false;
    }

    /**
     * Called by PermissionHelper with the saved position once request code 6 is granted, or
     * directly for files inside the app folder. A directory is browsed instead of opened. An .svp
     * file outside workingPath is first copied into a folder named after the part of its name
     * before the first dot, e.g. "/sdcard/x/car.v2.svp" becomes
     * ".../sample/download/car/car.v2.svp", and the bean's path is changed to the copy.
     */
    @OnPermissionGranted(requestCode = 6)
    private void openLocalModel(int position) {
        final ModelDetailBean bean = modelList.get(position);
        if (bean != null && !TextUtils.isEmpty(bean.filePath)) {
            File oldFile = new File(bean.filePath);
            if (oldFile.isDirectory()) {
                loadDirectory(bean.filePath);
            } else {
                if (!oldFile.getAbsolutePath().startsWith(SApplication.workingPath) && bean.filePath.endsWith("svp")) {
                    String targetPath = SApplication.workingPath + "sample/download/";
                    targetPath = targetPath + oldFile.getName().substring(0, oldFile.getName().indexOf("."));
                    FileHelper.copyFile(oldFile.getAbsolutePath(), targetPath);
                    bean.filePath = targetPath + "/" + oldFile.getName();
                    oldFile = new File(bean.filePath);

                }

                // With no stored record, a record is built in memory only, tagged "copy_to_file"
                // and carrying the file's MD5; it is not inserted into the database.
                DownLoadModelBean downLoadModelBean = modelDatabase.getByFilePath(bean.filePath);
                if (downLoadModelBean == null) {
                    downLoadModelBean = new DownLoadModelBean("copy_to_file", bean.filePath, oldFile.getName(), FileMd5Util.computeMd5(oldFile));
                }
                // The ProcessDemo.obj sample is not opened while the viewer runs OpenGL ES version
                // 1; a tip dialog with one dismiss button is shown instead.
                if (null != downLoadModelBean && downLoadModelBean.file_name.contains("ProcessDemo.obj") && SViewParameters.OpenGLESVersion == 1) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getResources().getString(R.string.need_change_GLESVersion))
                            .setTitle(getResources().getString(R.string.tips))
                            .setPositiveButton(getResources().getString(R.string.netmsgsubmit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create().show();
                } else {
                    // A record whose source is "convert" opens its converted svp_path when that
                    // file exists; every other case opens the bean's own path.
                    String convertPath = downLoadModelBean != null && "convert".equals(downLoadModelBean.source)
                            && new File(downLoadModelBean.svp_path).exists() ? downLoadModelBean.svp_path : bean.filePath;
                    HomeActivity.openModelFile(hostActivity, convertPath);
                }
            }
        }
    }

    /**
     * A path ending in "/emulated" is treated as the top of storage and only shows a hint. Any
     * other path becomes currentPath. If the sample folder has no listing, ClearCacheLoader is
     * started, and its finish callback calls this method again for the same folder; every other
     * case goes to loadFiles.
     */
    public void loadDirectory(String directoryPath) {
        if (directoryPath.endsWith("/emulated")) {
            UIHelper.showMessage(getActivity().getString(R.string.no_more_file));
        } else {
            currentPath = directoryPath;
            currentFiles = SApplication.getInstance().getFileManager().listFiles(directoryPath);
            if (directoryPath.equals(SApplication.samplePath) && currentFiles == null) {
                getLoaderManager().initLoader(0, null, loaderCallbacks);
            } else {
                loadFiles(directoryPath);
            }
        }
    }


    /**
     * Rebuilds the list display in one fixed order: layout manager for the current mode, divider,
     * adapter setup, then attaching the adapter. It does nothing before the RecyclerView is found.
     */
    private void refreshList() {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(createLayoutManager());
            updateItemDecoration(isListMode);
            setupAdapter();
            recyclerView.setAdapter(modelAdapter);
        }
    }


    /**
     * The adapter is created once and kept, but it is handed modelList and a fresh listener on
     * every call. onNoteAdded opens the item and onNoteRemoved opens its detail page.
     */
    private void setupAdapter() {
        if (modelAdapter == null) {
            modelAdapter = new LocalFileAdapter(hostActivity, true);
        }
        modelAdapter.setModels(modelList);
        modelAdapter.setItemClickListener(new NoteActionListener() {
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

    /**
     * The divider is removed before it is added again, so repeated calls never stack two copies;
     * in grid mode it is only removed.
     */
    private void updateItemDecoration(boolean isListMode) {
        if (itemDecoration == null) {
            itemDecoration = new ListDividerDecoration(hostActivity, LinearLayoutManager.VERTICAL);
        }
        itemDecoration.setListMode(isListMode);
        if (isListMode) {
            recyclerView.removeItemDecoration(itemDecoration);
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            recyclerView.removeItemDecoration(itemDecoration);
        }
    }

    /**
     * Same rebuild as refreshList, followed by the list-arrange icon on the shared top bar.
     */
    public void showListMode() {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(createLayoutManager());
            updateItemDecoration(isListMode);
            setupAdapter();
            recyclerView.setAdapter(modelAdapter);
        }
        HomeActivity.topBar.setSortImage(R.drawable.list_arrange);
    }

    public void showGridMode() {
        refreshList();
        HomeActivity.topBar.setSortImage(R.drawable.grid_arrange);
    }

    /**
     * Any change of the query text hides the copy tip and reloads the sample folder; returning
     * false leaves the SearchView's own handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        copyTipLayout.setVisibility(View.GONE);
        loadDirectory(SApplication.samplePath);
        return false;
    }

    /**
     * Submission is not handled here; returning false keeps the SearchView's default action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }


    /**
     * The first result is a folder entry for the parent of downloadDir (workingPath + "sample")
     * when that folder exists. After it come the database matches whose files are still on disk.
     * When the database finds nothing, a no-match hint is shown, yet the folder entry is still
     * returned.
     */
    private List<ModelDetailBean> searchModels(String keyword) {
        List<ModelDetailBean> modelDetails = new ArrayList<>();
        File rootDir = new File(downloadDir).getParentFile();
        if (rootDir.exists()) {
            modelDetails.add(new ModelDetailBean(rootDir.getAbsolutePath(), rootDir.getName(), rootDir.getName(), null));
        }
        List<DownLoadModelBean> downLoadModelBeans = modelDatabase.search(keyword);
        if (downLoadModelBeans != null && downLoadModelBeans.size() > 0) {
            for (DownLoadModelBean bean : downLoadModelBeans) {
                if (new File(bean.file_path).exists()) {
                    modelDetails.add(new ModelDetailBean(bean.file_path, bean.file_name, bean.file_nickname, bean.snap_path));
                }
            }
        } else {
            UIHelper.showMessage(getActivity(), getString(R.string.no_match));
        }
        return modelDetails;
    }

    /**
     * Shows the copy tip while ClearCacheLoader runs, then hides it and reloads the sample folder
     * when the loader reports back; the Boolean result is not read.
     */
    LoaderManager.LoaderCallbacks<Boolean> loaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            Log.i("SView", "onCreateLoader()");
            copyTipLayout.setVisibility(View.VISIBLE);
            return new ClearCacheLoader(LocalFileFragment.this.getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
            copyTipLayout.setVisibility(View.GONE);
            loadDirectory(SApplication.samplePath);
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    };

    /**
     * Names from the last folder listing, written by loadDirectory and again by loadFiles for
     * plain folders.
     */
    private String[] currentFiles;

    /**
     * The list bound to the adapter. Each loader writes into this same object instead of replacing
     * it, which is why the adapter sees new data after refreshList or notifyDataSetChanged.
     */
    private List<ModelDetailBean> modelList = new ArrayList<>();
    /**
     * Cloud ids already in modelList; addCloudModel checks it to keep each cloud model once, and
     * loadFiles clears it together with modelList.
     */
    private List<String> netIdList = new ArrayList<>();

    /**
     * Clears both lists and fills modelList by folder type. The local downloadDir here is built
     * from samplePath and hides the static field of the same name. The download folder shows
     * stored non-sample records whose files exist. The working sample folder is handed to
     * scanResourceDir, which calls refreshList itself. Any other folder is listed from disk.
     */
    private void loadFiles(String directoryName) {

        String localSampleDir = SApplication.workingPath + "sample";
        String downloadDir = SApplication.samplePath + "download";
        modelList.clear();
        netIdList.clear();
        if (downloadDir.equals(directoryName)) {// 本地已下载
            List<DownLoadModelBean> modelBeans = DownloadDao.getInstance(hostActivity).getAllNonSample();
            for (DownLoadModelBean bean : modelBeans) {
                ModelDetailBean modelDetailBean = new ModelDetailBean(bean.file_path, bean.file_name, bean.file_nickname, bean.snap_path);
                // When a record has no thumbnail on disk, a PNG with the same base name next to
                // the model is used, e.g. "/d/car.svl" uses "/d/car.png"; when that file is
                // missing too, the stored snap path stays.
                if (TextUtils.isEmpty(bean.snap_path) || !new File(bean.snap_path).exists()) {//没有缩略图时，使用模型旁同名的png
                    String snap = modelDetailBean.filePath.substring(0, modelDetailBean.filePath.lastIndexOf("."));
                    if (new File(snap + ".png").exists()) {
                        modelDetailBean.fileSnapPath = snap.concat(".png");
                    }
                }

                if (new File(bean.file_path).exists()) {
                    modelList.add(modelDetailBean);
                }
            }
            refreshList();
        } else if (localSampleDir.equals(directoryName)) {
            //加载资源下本地文件
            scanResourceDir(localSampleDir);
        } else {

            // In a plain folder, files get "<full path>.png" as their thumbnail path; the two
            // named sample files are skipped. Folders whose names end in any of the listed
            // suffixes are also skipped, and the remaining folders are listed with no thumbnail.
            currentFiles = SApplication.getInstance().getFileManager().listFiles(directoryName);
            for (String fileName : currentFiles) {
                File modelFile = new File(fileName);
                if (modelFile.isFile()) {
                    if (new File(fileName).isFile() && !fileName.endsWith("lost_empire.obj") && !fileName.endsWith("elbow.asm.lz4.svl")) {
                        ModelDetailBean detail = new ModelDetailBean(modelFile.getAbsolutePath(),
                                fileName.substring(fileName.lastIndexOf("/") + 1),
                                fileName.substring(fileName.lastIndexOf("/") + 1),
                                modelFile.getAbsolutePath() + ".png"
                        );
                        modelList.add(detail);
                    }
                } else if (new File(fileName).isDirectory() && !fileName.endsWith("3ds") && !fileName.endsWith("ms3d") && !fileName.endsWith("obj") && !fileName.endsWith("My Models") && !fileName.endsWith("temp") && !fileName.endsWith("tmp") && !fileName.endsWith("docs")) {
                    ModelDetailBean detail = new ModelDetailBean(modelFile.getAbsolutePath(),
                            fileName.substring(fileName.lastIndexOf("/") + 1),
                            fileName.substring(fileName.lastIndexOf("/") + 1),
                            null
                    );
                    modelList.add(detail);
                }
            }
            refreshList();
        }

    }

    /**
     * 根据资源目录加载
     */
    private void scanResourceDir(String sampleDir) {
        // Registers each sample folder, apart from the listed names, and each model file found
        // directly in the sample folder as a resourceSample record, unless a record for that path
        // already exists. The list is then built from every resourceSample record whose path still
        // exists, so records whose files are gone are skipped. The entries are appended to
        // modelList, which loadFiles has already cleared.
        File[] files = new File(sampleDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if ((file.isDirectory() && !file.getName().equals("download") && !file.getName().equals("bearing") && !file.getName().equals("tooth") && !file.getName().endsWith("temp")
                        && !file.getName().equals("tmp") && !file.getName().equals("ProcessDemo") && !file.getName().equals("docs"))) {//是模型目录
                    if (modelDatabase.getByFilePath(file.getAbsolutePath()) == null) {
                        //没有被录入数据库
                        DownLoadModelBean bean = new DownLoadModelBean(null, file.getAbsolutePath(), file.getName(), null);
                        bean.source = DownLoadModelBean.resourceSample;
                        modelDatabase.insert(bean);
                    }
                } else if (ModelFileUtil.isModelFile(file.getName())) {
                    if (modelDatabase.getByFilePath(file.getAbsolutePath()) == null) {
                        //没有被录入数据库
                        DownLoadModelBean bean = new DownLoadModelBean(null, file.getAbsolutePath(), file.getName(), null);
                        bean.source = DownLoadModelBean.resourceSample;
                        modelDatabase.insert(bean);
                    }
                }
            }
        }
        List<DownLoadModelBean> downLoadModelBeans = modelDatabase.getBySource(DownLoadModelBean.resourceSample);
        for (DownLoadModelBean bean : downLoadModelBeans) {
            ModelDetailBean detail = new ModelDetailBean(bean.file_path, bean.file_name, bean.file_nickname, bean.snap_path);
            if (new File(bean.file_path).exists()) {
                modelList.add(detail);
            }
        }
        refreshList();
    }

    private void fetchCloudModels() {
        // Requests one page of cloud models with the pageNum and pageSize values. The
        // StringRequest constructor that takes only a URL and two listeners sends a GET.
        String urlStr = "https://sview.example/service/models?pagenum=" + pageNum + "&pageRecorders=" + pageSize + "&type=1";
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(urlStr,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray array = new JSONArray(response);
                            parseCloudModels(array);
                            if (pageNum == 1) {
                                // Only page 1 is cached under the key that onCreateView reads
                                // back, with a lifetime of 7*24*60*60 = 604800, which is a week
                                // when counted in seconds.
                                CacheManager.get(hostActivity).put("homelocal", array, 7 * 24 * 60 * 60);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        error.printStackTrace();
                        // A failed request still refreshes the list, so the entries already loaded
                        // stay shown.
                        refreshList();
                    }
                });
        SApplication.getRequestQueue().add(request);
    }

    /**
     * Turns the JSON array into cloud entries. jewelFlag and webUrl fall back to "false" when a
     * key is missing or its value is empty. A missing required key (id, name, svlfilepathX,
     * imagefilepathX, svlSize, createtime) skips only that element. The list is refreshed once,
     * after every element has been handled.
     */
    private void parseCloudModels(JSONArray array) {
        JSONObject object;
        CloudFile cloudFile;
        List<CloudFile> data = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                object = ((JSONObject) array.get(i));
                try {
                    jewelFlag = object.getString("jewelFlag");
                } catch (Exception e) {
                    jewelFlag = "false";
                }
                try {
                    webUrl = object.getString("webUrl");
                } catch (Exception e) {
                    webUrl = "false";
                }
                if (TextUtils.isEmpty(jewelFlag)) {
                    jewelFlag = "false";
                }
                if (TextUtils.isEmpty(webUrl)) {
                    webUrl = "false";
                }
                cloudFile = new CloudFile(object.getString("id"), object.getString("name"), object.getString("svlfilepathX"), object.getString("imagefilepathX"),
                        object.getString("svlSize"), object.getString("createtime"), jewelFlag, webUrl);
                cloudFile.setCreatetime(object.getString("createtime"));
                data.add(cloudFile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (CloudFile file : data) {
            ModelDetailBean bean = new ModelDetailBean();
            bean.netID = file.getID();
            bean.createTime = file.getCreatetime();
            bean.imageDownloadPath = file.getImage();
            bean.fileName = file.getName();
            bean.fileSize = file.getSvlSize();
            bean.downloadPath = file.getSvlfilepathX();
            bean.fileNickName = file.getName();
            bean.isNetModel = true;
            addCloudModel(bean);
        }
        refreshList();//全部解析完后，刷新列表
    }

    /**
     * Adds a cloud entry only if its id is new. This lets a cached page and a fetched page merge
     * without duplicates, e.g. ids [a,b] followed by [b,c] yield a, b, c.
     */
    private void addCloudModel(ModelDetailBean bean) {
        if (!netIdList.contains(bean.netID)) {
            netIdList.add(bean.netID);
            modelList.add(bean);
        }
    }

    /**
     * 遍历所有组件元素绑定触摸事件
     */
    public void bindHideKeyboard(View v, final Activity activity) {
        // 如果不是EditText的元素，全部绑定触摸事件
        if (!(v instanceof EditText)) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return false;
                }
            });
        }
        // 如果元素有子元素，递归每个子元素
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View innerView = ((ViewGroup) v).getChildAt(i);
                bindHideKeyboard(innerView, activity);
            }
        }
    }

    /**
     * True while the fragment is hidden by a fragment transaction; onResume and onPause check it
     * so that a hidden page does not start or end an analytics page visit.
     */
    boolean hiddenFlag = false;

    /**
     * Reloads currentPath unless a permission flow asked to skip it, then re-arms the reload for
     * the next resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            loadDirectory(currentPath);
        }
        reloadOnResume = true;
        if (!hiddenFlag) {
            AnalyticsHelper.pageStart(this);
        }
    }

    /**
     * Visibility changes made through fragment transactions do not trigger onResume or onPause, so
     * the analytics page start and end are recorded here as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            AnalyticsHelper.pageEnd(this);
        } else {
            AnalyticsHelper.pageStart(this);
        }
        hiddenFlag = hidden;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!hiddenFlag) {
            AnalyticsHelper.pageEnd(this);
        }
    }

    /**
     * List mode reuses one LinearLayoutManager, while grid mode builds a new GridLayoutManager on
     * every call so the span count from UIHelper is recomputed each time. A manager is not reused
     * here after it has been attached elsewhere.
     */
    public RecyclerView.LayoutManager createLayoutManager() {
        if (isListMode) {
            if (null == linearLayoutManager) {
                linearLayoutManager = new LinearLayoutManager(hostActivity);
            }
            return linearLayoutManager;
        } else {
            gridLayoutManager = new GridLayoutManager(hostActivity, UIHelper.getSpanCount(hostActivity));
            return gridLayoutManager;
        }
    }

    /**
     * Opens the detail page with the tapped position and a model path. A cloud entry needs a
     * downloaded file that still exists; otherwise the download prompt from openModel appears and
     * no detail page opens.
     */
    private void openModelDetail(int position) {
        ModelDetailBean detailBean = modelList.get(position);
        String modelPath;
        if (detailBean.isNetModel) {
            DownLoadModelBean downLoadModelBean = modelDatabase.getByUuid(detailBean.netID);
            if (downLoadModelBean != null && !TextUtils.isEmpty(downLoadModelBean.file_path) && new File(downLoadModelBean.file_path).exists()) {
                modelPath = downLoadModelBean.file_path;
            } else {
                openModel(detailBean);//downLoad
                return;
            }
        } else {
            modelPath = detailBean.filePath;
        }
        Intent intent = new Intent(hostActivity, ModelDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("modelPath", modelPath);
        intent.putExtras(bundle);
        hostActivity.startActivity(intent);
    }

    /**
     * Public hook that runs the same rebuild as refreshList and leaves modelList as it is.
     */
    public void refresh() {
        refreshList();
    }
}
