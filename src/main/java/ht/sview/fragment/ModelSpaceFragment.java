/*
 * Browses the signed-in user's server-side model space and acts on it: it lists the folders and
 * files of one folder, lets the user select rows, and runs file actions on the selection. The
 * current folder is the top of folderStack, and loadFiles asks SviewApi for that folder's entries;
 * parseFileList fills fileList, and FileAdapter draws the rows from it. Row taps either open a
 * folder (push, then refresh) or open or download a file. The check buttons fill selectedItems,
 * keyed by list position, and the controller bars act on that map. Each action that changes the
 * server calls hideControllerBar, which clears the selection, and most reload the listing through
 * refresh on success.
 */
package ht.sview.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.socialize.media.UMImage;

import ht.svbase.util.UIHelper;
import ht.sview.ConferenceConstants;
import ht.sview.R;
import ht.sview.account.HomeActivity;
import ht.sview.account.LoginActivity;
import ht.sview.activity.ModelSearchActivity;
import ht.sview.activity.MyModelActivity;
import ht.sview.activity.RemoveFileActivity;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.FileBean;
import ht.sview.bean.FileDownloadBean;
import ht.sview.bean.LabelBean;
import ht.sview.db.DownloadDao;
import ht.sview.frame.SViewFrame;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.net.callback2.EmptyDownloadListener;
import ht.sview.http.download.DownloadKey;
import ht.sview.http.download.DownloadManager2;
import ht.sview.net.response.JsonResponseCallback;
import ht.sview.pay.GoodsInfoActivity;
import ht.sview.repair.ShowImgActivity;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.ImageLoader2;
import ht.sview.util.PrefUtils;
import ht.sview.util.ShareHelper;
import ht.sview.util.TagLayoutHelper;
import ht.sview.view.AlertDialogView;
import ht.sview.view.AlertDialogView.OnChoiceListener;
import ht.sview.view.ProgressDialog2;
import ht.sview.view.RefreshListView;
import ht.sview.view.RenameView;
import ht.sview.view.TagSelectView;
import ht.sview.widget.AutoNewLineLayout;
import ht.sview.sview2d.SView2DFrame;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelSpaceFragment extends BaseFragment implements OnClickListener {
    private Activity hostActivity;
    private View rootView;
    private View headerView;
    private RelativeLayout sortLayout;
    private RelativeLayout createFolderLayout;
    private TextView noFileText;
    private RelativeLayout searchLayout;
    private RefreshListView listView;
    private TextView emptyView;
    private TextView spaceInfoText;
    private TextView buyText;
    /**
     * Navigation path from the root down to the folder on screen. initStack pushes a root entry
     * whose folderid is "0", so the stack is never empty during normal use; loadFiles and folder
     * creation read peek(), and goBack treats a size of 1 as being at the root.
     */
    public Stack<FileBean> folderStack = new Stack<>();
    /**
     * Rows of the current folder, holding all folders first and then all files, in the order the
     * server returned them. The adapter's positions and the keys of selectedItems index into this
     * list, so it must only be replaced through loadFiles.
     */
    private ArrayList<FileBean> fileList = new ArrayList<>();
    /**
     * Sort codes sent to the server as the sort parameter of the listing call; sortMode holds the
     * one in effect and starts as SORT_BY_NAME.
     */
    public static String SORT_BY_NAME = "1";
    public String SORT_BY_SIZE = "2";
    public String SORT_BY_TIME = "3";
    /**
     * Drop-down that holds the three sort buttons; it is shown under the sort row of the list
     * header and dismissed when a sort is picked.
     */
    private PopupWindow sortPopup;
    private View sortPopupContent;
    private DownloadDao dbHelper;
    /**
     * controllerBar is the action bar inside this fragment's layout, and activityControllerBar is
     * the selection bar in the host activity (cancel, select all, count). showControllerBar and
     * hideControllerBar always change both together.
     */
    private View controllerBar;
    private View activityControllerBar;
    private Button cancelButton;
    private Button selectAllButton;
    private AlertDialog renameDialog;
    private TextView redHotText;
    private TextView selectTitle;
    private InputMethodManager inputMethodManager;
    private ProgressDialog2 progressDialog;
    private AlertDialog folderDialog;

    /**
     * Current selection, mapping a position in fileList to the bean at that position. A position
     * is only valid until fileList is reloaded, so every reload path clears this map first
     * (refresh listener, sort buttons, hideControllerBar).
     */
    private HashMap<Integer, FileBean> selectedItems = new HashMap<>();
    private String userId = null;
    private FileAdapter fileAdapter = null;
    private ArrayList<LabelBean.TagsBean> tagList = new ArrayList<>();
    /**
     * Set by the controller listener to the last entry it sees in selectedItems; for a single
     * selection this is the one selected bean, which share, rename and tag editing rely on.
     */
    FileBean lastSelected;
    /**
     * Beans picked for a move, kept across the round trip to RemoveFileActivity so
     * onActivityResult can build the move request once a target folder comes back.
     */
    ArrayList<FileBean> moveList;
    TagSelectView tagEditView;
    AlertDialog tagDialog;
    /**
     * Position of the file whose tags were just saved; read back from selectedItems in the tag
     * callback to update both fileList and the visible row.
     */
    Integer selectedPosition;
    AlertDialog actionDialog;
    private RenameView renameView;
    /**
     * Holds the file sent for a single conversion, because hideControllerBar clears selectedItems
     * before the server answers and the error callback still needs the bean to offer reconversion.
     */
    private FileBean selectedFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up the screen in a fixed order: the host activity and input manager, the download
        // database helper, the folder stack (which also reads userId), then the views, and finally
        // the first load. initViews must run before refresh because the load callbacks write to
        // listView and emptyView.
        super.onCreateView(inflater, container, savedInstanceState);
        hostActivity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_model_space, container, false);
        inputMethodManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        dbHelper = new DownloadDao(hostActivity);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mymodel, null);
        }
        // Must come before refresh, since loadFiles reads folderStack.peek() and needs the root
        // entry in place.
        initStack();
        initViews();
        if (isAdded()) {
            refresh();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews() {
        progressDialog = new ProgressDialog2(hostActivity);
        // The badge lives in the host activity's layout, not in this fragment's view;
        // updateRedHot(0) hides it at start when the host is MyModelActivity.
        redHotText = (TextView) getActivity().findViewById(R.id.text_red_hot);
        updateRedHot(0);
        emptyView = (TextView) rootView.findViewById(R.id.text_no_model);
        spaceInfoText = (TextView) rootView.findViewById(R.id.textSpaceInfo);
        buyText = (TextView) rootView.findViewById(R.id.buyTextSpace);
        listView = (RefreshListView) rootView.findViewById(R.id.listview_myspace);
        listView.setOnScrollListener(null);
        noFileText = (TextView) rootView.findViewById(R.id.text_no_file);
        // Pull-to-refresh is turned off when the fragment shows search results inside
        // ModelSearchActivity and on in every other host.
        if (hostActivity instanceof ModelSearchActivity) {
            listView.enablePull = false;
        } else {
            listView.enablePull = true;
        }
        // Only MyModelActivity gets the header row with sort, create-folder and search; other
        // hosts show the bare list, so sortLayout and the other header fields stay null there.
        if (hostActivity instanceof MyModelActivity) {
            headerView = View.inflate(hostActivity, R.layout.header_listview_modelspace, null);
            sortLayout = (RelativeLayout) headerView.findViewById(R.id.layout_sort);
            createFolderLayout = (RelativeLayout) headerView.findViewById(R.id.layout_create_folder);
            searchLayout = (RelativeLayout) headerView.findViewById(R.id.layout_search);
            sortLayout.setOnClickListener(this);
            createFolderLayout.setOnClickListener(this);
            searchLayout.setOnClickListener(this);
            listView.addHeaderView(headerView);
        }
        int bgColor = hostActivity.getResources().getColor(R.color.popview_bg);
        sortPopupContent = LayoutInflater.from(hostActivity).inflate(R.layout.popview_model_sort, null, false);
        // The popup wraps its content; with a background drawable set and outside touches allowed,
        // a tap outside the popup closes it.
        sortPopup = new PopupWindow(sortPopupContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sortPopup.setBackgroundDrawable(new ColorDrawable(bgColor));
        sortPopup.setOutsideTouchable(true);
        sortPopup.setFocusable(false);
        sortPopupContent.findViewById(R.id.btn_sort_by_name).setOnClickListener(this);
        sortPopupContent.findViewById(R.id.btn_sort_by_size).setOnClickListener(this);
        sortPopupContent.findViewById(R.id.btn_sort_by_time).setOnClickListener(this);
        // Looks up the same id in two places: once in the host activity for the selection bar, and
        // once in this fragment's layout for the action bar whose buttons all share
        // controllerClickListener.
        activityControllerBar = hostActivity.findViewById(R.id.ll_controller);
        controllerBar = rootView.findViewById(R.id.ll_controller);
        controllerBar.findViewById(R.id.ctrl_download).setOnClickListener(controllerClickListener);
        controllerBar.findViewById(R.id.ctrl_convert).setOnClickListener(controllerClickListener);
        controllerBar.findViewById(R.id.ctrl_share).setOnClickListener(controllerClickListener);
        controllerBar.findViewById(R.id.ctrl_move).setOnClickListener(controllerClickListener);
        controllerBar.findViewById(R.id.ctrl_rename).setOnClickListener(controllerClickListener);
        controllerBar.findViewById(R.id.ctrl_tags).setOnClickListener(controllerClickListener);
        controllerBar.findViewById(R.id.ctrl_delete).setOnClickListener(controllerClickListener);
        controllerBar.findViewById(R.id.ctrl_unzip).setOnClickListener(controllerClickListener);
        cancelButton = (Button) activityControllerBar.findViewById(R.id.btn_select_cancel);
        selectAllButton = (Button) activityControllerBar.findViewById(R.id.btn_select_all);
        selectTitle = (TextView) activityControllerBar.findViewById(R.id.text_controller_title);
        cancelButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        // Starts with both bars hidden and an empty selection.
        hideControllerBar();
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh drops the selection before reloading, because the positions it
                // holds would point at different rows in the new list.
                selectedItems.clear();
                hideControllerBar();
                refresh();
            }

            @Override
            public void onLoadMore() {

            }
        });
        buyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_select_cancel:
                // Resets the counter text to zero before hideControllerBar clears the selection
                // itself.
                selectTitle.setText(String.format(getString(R.string.select_number), 0));
                hideControllerBar();
                break;

            case R.id.btn_select_all:
                // Acts as a toggle: if not every row is selected, it selects all of them by
                // position; otherwise it clears the selection. For example, with 5 rows and 2
                // selected, it fills keys 0 to 4 and shows the uncheck-all label; pressed again
                // with 5 of 5 selected, it empties the map.
                if (selectedItems.size() != fileList.size()) {
                    selectedItems.clear();
                    for (int i = 0; i < fileList.size(); i++) {
                        FileBean item = fileList.get(i);
                        selectedItems.put(i, item);
                    }
                    selectAllButton.setText(getString(R.string.uncheck_all));
                } else {
                    selectedItems.clear();
                    selectAllButton.setText(getString(R.string.check_all));
                }
                // The adapter redraws every row so the check icons match the new map, since rows
                // read their state from selectedItems in getView.
                fileAdapter.notifyDataSetChanged();
                selectTitle.setText(String.format(getString(R.string.select_number), selectedItems.size()));
                break;

            case R.id.layout_sort:
                sortPopup.showAsDropDown(sortLayout, 0, 0);
                break;

            case R.id.layout_search:
                startActivity(new Intent(hostActivity, ModelSearchActivity.class));
                break;

            case R.id.buyTextSpace:
                startActivity(new Intent(hostActivity, GoodsInfoActivity.class));
                break;

            case R.id.layout_create_folder:
                showCreateFolderDialog();
                break;

            // Each sort button closes the popup, stores the new sort code, drops the selection,
            // and reloads the current folder with no keyword so the server returns it in the new
            // order.
            case R.id.btn_sort_by_name:
                sortPopup.dismiss();
                sortMode = SORT_BY_NAME;
                hideControllerBar();
                loadFiles(null);
                break;

            case R.id.btn_sort_by_time:
                sortPopup.dismiss();
                sortMode = SORT_BY_TIME;
                hideControllerBar();
                loadFiles(null);
                break;

            case R.id.btn_sort_by_size:
                sortPopup.dismiss();
                sortMode = SORT_BY_SIZE;
                hideControllerBar();
                loadFiles(null);
                break;

            default:
                break;
        }
    }

    private void initStack() {
        // Root entry of the navigation stack; "0" is the folder id sent for the top level of the
        // space.
        FileBean item = new FileBean();
        item.folderid = "0";
        folderStack.push(item);
        // Reads the signed-in id; it may be empty here, in which case onResume sends the user to
        // login.
        userId = PrefUtils.getOnlineId(hostActivity);
    }

    /**
     * Reloads both the current folder listing and the used/free space line. The isAdded check
     * skips the work when the fragment is detached, since both callbacks use resources and views
     * of the host activity.
     */
    public void refresh() {
        if (isAdded()) {
            loadFiles(null);
            loadSpaceInfo();
        }
    }

    /**
     * Lists the folder on top of folderStack with the current sortMode. keyword is passed through
     * to the server as is; every caller here passes null. On success, fileList is cleared and
     * refilled before the adapter is told, so rows never mix old and new entries.
     */
    public void loadFiles(String keyword) {
        SviewApi.listFiles(userId, folderStack.peek().folderid, keyword, sortMode, new BaseResultListener() {
            @Override
            public void onSuccess(Object response) {
                fileList.clear();
                parseFileList(response);
                // Ends the pull-to-refresh animation; true marks a successful load.
                listView.finishRefresh(true);
                // The empty-state text depends on the host: the no-data message in
                // MyModelActivity, the no-match message in ModelSearchActivity, and in any other
                // host the view is shown with whatever text it already has.
                if (fileList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    if (hostActivity != null && hostActivity instanceof MyModelActivity) {
                        emptyView.setText(R.string.no_data);
                    } else if (hostActivity != null && hostActivity instanceof ModelSearchActivity) {
                        emptyView.setText(R.string.no_match);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // The adapter is created on the first successful load and reused after that; later
                // loads only notify it, because it reads fileList directly.
                if (fileAdapter == null) {
                    fileAdapter = new FileAdapter();
                    listView.setAdapter(fileAdapter);
                } else {
                    listView.requestLayout();
                    fileAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code) {
                super.onError(code);
                // Stops the refresh animation with false and leaves fileList and the rows as they
                // were.
                listView.finishRefresh(false);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Completes a move started from the action bar. The request code is not checked, so any
        // result that carries a non-empty folderId extra sends a move while moveList is set.
        super.onActivityResult(requestCode, resultCode, data);
        String selectedId = null;
        if (data != null) {
            selectedId = data.getStringExtra("folderId");
        }
        if (moveList != null && !TextUtils.isEmpty(selectedId)) {
            // Builds two bracketed lists of quoted ids, one for folders and one for files. Each id
            // is written as quote, id, quote, space, comma. If a list got at least one id, its
            // last comma is cut. Two folders "a" and "b" give "['a' ,'b' ]", and no folders gives
            // "[]".
            String userfileids = "[";
            String folderids = "[";
            for (FileBean item : moveList) {
                if ("folder".equals(item.type)) {
                    folderids += "'" + item.folderid + "' ,";
                } else {
                    userfileids += "'" + item.userfileid + "' ,";
                }

            }
            if (folderids.contains(",")) {
                folderids = folderids.substring(0, folderids.length() - 1);
            }
            if (userfileids.contains(",")) {
                userfileids = userfileids.substring(0, userfileids.length() - 1);
            }
            folderids += "]";
            userfileids += "]";
            SviewApi.moveFiles(userId, selectedId, userfileids, folderids, new BaseResultListener() {
                @Override
                public void onSuccess(Object response) {
                    JSONObject result = (JSONObject) response;
                    String msg = result.optString("return");
                    // A "return" of "0" means the move succeeded; only then is the selection
                    // cleared and the list reloaded. Any other answer leaves the screen unchanged.
                    if ("0".equals(msg)) {
                        UIHelper.showMessage(hostActivity, getString(R.string.move_folder_success));
                        hideControllerBar();
                        refresh();
                    }
                }
            });
        }
    }

    public void hideKeyboard(Activity act) {
        // Hides the soft keyboard for whichever view has focus in the given activity; if no view
        // has focus, it does nothing.
        View localView = act.getCurrentFocus();
        if (localView != null) {
            inputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.pageStart(this);
        // Covers a fragment created while signed out: userId is read again, and the login screen
        // opens if it is still empty. Once userId is set, this block no longer runs, so resuming
        // does not reload the list by itself.
        if (TextUtils.isEmpty(userId)) {
            userId = PrefUtils.getOnlineId(hostActivity);
            if (TextUtils.isEmpty(userId)) {
                startActivity(new Intent(hostActivity, LoginActivity.class));
            } else {
                refresh();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.pageEnd(this);
    }

    public void goBack() {
        // At the root (only the "0" entry left), back closes the host activity; deeper, it pops
        // one folder level and reloads its parent.
        if (folderStack.size() == 1) {
            getActivity().finish();
        } else {
            folderStack.pop();
            refresh();
        }
    }

    /**
     * Builds a fresh RenameView and dialog filled with the given name, and keeps both in fields.
     * The caller attaches its listener to renameView afterwards, so the dialog is already showing
     * when the listener is set.
     */
    private void showRenameDialog(String name) {
        renameView = new RenameView(hostActivity);
        renameView.setTitle(hostActivity.getString(R.string.create_folder));
        renameView.setEditContent(name);
        renameDialog = new AlertDialog.Builder(hostActivity).create();
        renameDialog.setView(renameView, 0, 0, 0, 0);
        renameDialog.show();
    }

    /**
     * Queues a conversion for one file; it is used for each file in a multi-file convert, and a
     * "0" answer leads to no further action.
     */
    private void refreshFileStatus(final FileBean item) {
        SviewApi.addConvertTask(userId, item.userfileid, new BaseResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject object = (JSONObject) response;
                String msg = object.optString("return");
                if ("0".equals(msg)) {
                }
            }
        });
    }

    /**
     * Asks the server to unpack one archive and shows the success message on any successful
     * response.
     */
    private void unzipFile(final FileBean item) {
        SviewApi.unzipFile(userId, item.userfileid, new BaseResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject object = (JSONObject) response;
                UIHelper.showMessage(getString(R.string.file_unzip_success));
            }
        });
    }

    /**
     * Asks to convert a file again after the server refused a first conversion. On confirm, it
     * dismisses the dialog and calls reconvertTask; a "0" answer shows the badge and a started
     * message.
     */
    private void showReconvertDialog(final FileBean item) {
        AlertDialogView customDialog = new AlertDialogView(hostActivity);
        customDialog.setTitleVisible(false);
        customDialog.setContent(R.string.reconvert_commmit);
        customDialog.setYes(R.string.sure);
        customDialog.setCancel(R.string.cancel);
        customDialog.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
            @Override
            public void onOk() {
                actionDialog.dismiss();
                SviewApi.reconvertTask(userId, null, item.userfileid, new BaseResultListener() {
                    @Override
                    public void onSuccess(Object response) {
                        String state = ((JSONObject) response).optString("return");
                        if (state.equals("0")) {
                            updateRedHot(1);
                            UIHelper.showMessage(getString(R.string.convert_start));
                        }
                    }

                    @Override
                    public void onError(int code) {
                        super.onError(code);
                    }
                });
            }

            @Override
            public void onCancel() {
                actionDialog.dismiss();
            }
        });
        // The dialog is shown before its content is replaced with the custom view, and the field
        // actionDialog is what the OK and cancel callbacks dismiss.
        actionDialog = new AlertDialog.Builder(hostActivity).create();
        actionDialog.show();
        actionDialog.setContentView(customDialog);
    }

    /**
     * Fetches the user record and shows used space and free space, where free is userspacesize
     * minus usedspacesize. For example, 300 of 1000 in the record shows 300 used and 700 free,
     * each through FileSizeFormatter.
     */
    private void loadSpaceInfo() {
        SviewApi.fetchUserInfo(userId, null, new BaseResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject result = (JSONObject) response;
                JSONObject object = result.optJSONObject("user");
                long usedSize = object.optLong("usedspacesize");
                long totalSize = object.optLong("userspacesize");
                // The check on isAdded skips the update if the fragment was detached while the
                // request was pending, since formatting needs the activity's strings.
                if (spaceInfoText != null && isAdded()) {
                    String usedInfo = String.format(hostActivity.getString(R.string.space_used), ht.sview.util.FileSizeFormatter.format(usedSize));
                    String freeInfo = String.format(hostActivity.getString(R.string.space_info), ht.sview.util.FileSizeFormatter.format(totalSize - usedSize));
                    spaceInfoText.setText(usedInfo + "/" + freeInfo);
                }
            }

            @Override
            public void onError(int code) {
                super.onError(code);
            }
        });
    }

    private void shareFile(final FileBean item) {
        // The share link only carries the file's userfileid as its query value.
        String url = "https://modelhost.example/v5/service/userspace/files/share?userfileid=" + item.userfileid;
        UMImage thumb;
        // Picks the thumbnail by the type string: svl types get the svl icon, zip or rar types get
        // the archive icon, and all others get the generic icon. The share text is the name plus a
        // formatted size, so filesize must parse as a long.
        if (item.type.contains("svl")) {
            thumb = new UMImage(hostActivity, BitmapFactory.decodeResource(getResources(), R.drawable.file_type_svl));
        } else if (item.type.contains("zip") || item.type.contains("rar")) {
            thumb = new UMImage(hostActivity, BitmapFactory.decodeResource(getResources(), R.drawable.file_type_zip));
        } else {
            thumb = new UMImage(hostActivity, BitmapFactory.decodeResource(getResources(), R.drawable.file_type_unknow));
        }
        new ShareHelper(hostActivity, thumb, url, item.name, item.name + "\n" + ht.sview.util.FileSizeFormatter.format(Long.parseLong(item.filesize))).share();
    }

    /**
     * Both arguments use the bracketed id format built in the delete case; after the server
     * answers, the selection is cleared and the folder reloaded.
     */
    private void deleteFiles(final String userfileids, final String folderids) {
        SviewApi.removeFiles(userId, userfileids, folderids, new BaseResultListener() {
            @Override
            public void onSuccess(Object response) {
                UIHelper.showMessage(getString(R.string.ViewDeletesuccess));
                hideControllerBar();
                refresh();
            }
        });
    }

    /**
     * Sort code sent with every listing call; the sort buttons change it and it stays in effect
     * across folder changes.
     */
    String sortMode = SORT_BY_NAME;

    private void renameFolder(final FileBean item, final String name) {
        SviewApi.renameFolder(userId, item.folderid, name, new BaseResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject object = (JSONObject) response;
                String msg = object.optString("return");
                // On a "0" answer, the new name is written into the bean in place and the adapter
                // redraws, so no reload is needed.
                if ("0".equals(msg)) {
                    UIHelper.showMessage(hostActivity, getString(R.string.rename_success));
                    item.name = name;
                    fileAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void renameFile(final FileBean item, final String name) {
        SviewApi.renameFile(userId, item.userfileid, name, new BaseResultListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject object = (JSONObject) response;
                String msg = object.optString("return");
                // On a "0" answer, the bean takes the new name; hideControllerBar then notifies
                // the adapter, which redraws the row with it.
                if ("0".equals(msg)) {
                    UIHelper.showMessage(hostActivity, getString(R.string.rename_success));
                    item.name = name;
                    hideControllerBar();
                }
            }
        });
    }

    /**
     * Starts a download through DownloadManager2 and tracks it by the key the bean was stored
     * under, its userfileid. isMain is true for batch downloads from the action bar, which run
     * without a progress dialog; false is used for a single row tap, which shows progress and
     * opens the file when it arrives.
     */
    private void downloadFile(final FileBean item, final boolean isMain) {
        FileDownloadBean downloadBean = buildDownloadBean(item);
        DownloadManager2.getInstance().start(downloadBean, hostActivity);
        UIHelper.showMessage(getString(R.string.start_download_model));
        // The task is looked up right after start using file_tag, so buildDownloadBean must set
        // file_tag to the same id that start registers.
        DownloadKey key = DownloadManager2.getInstance().tasks.get(downloadBean.file_tag);
        if (!isMain) {
            progressDialog.show();
        }
        key.task.setListener(new EmptyDownloadListener() {
            @Override
            public void onProgress(float progress, String url) {
                if (!isMain) {
                    progressDialog.setProgress((int) progress);
                }
            }

            @Override
            public void onFileReceived(File file, String url) {
                if (!isMain) {
                    progressDialog.dismiss();
                }
                // Records the finished file in the local download table keyed by userfileid; a
                // later row tap finds it through getByUuid and opens it without downloading again.
                DownLoadModelBean bean = new DownLoadModelBean(item.userfileid, file.getAbsolutePath(), item.name, item.filemd5);
                bean.source = DownLoadModelBean.resourceTrend;
                dbHelper.insert(bean);
                // Every finished download is opened, including each file of a batch download.
                openFile(file);
            }

            @Override
            public void onFailure(int code, String msg) {
                UIHelper.showMessage(getString(R.string.download_model_fail));
                if (!isMain) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Decides how to open a local file. Model and 2D formats go to HomeActivity. Otherwise the
     * file name is mapped to a MIME type, and any "image/" type opens ShowImgActivity. All other
     * types show an error message, and any exception shows the not-supported message.
     */
    private void openFile(File file) {
        try {
            if (HomeActivity.isSupportedFileName(file.getName()) || SView2DFrame.isSupportedFile(file.getName())) {
                HomeActivity.openModelFile(hostActivity, file.getAbsolutePath());
            } else {
                // The type comes only from the file name's extension through the JDK's file name
                // map; the file's contents are not read.
                String fileType = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
                if (!TextUtils.isEmpty(fileType) && fileType.contains("image/")) {
                    Intent intent = new Intent(hostActivity, ShowImgActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("imgPath", file.getAbsolutePath());
                    hostActivity.startActivity(intent);
                } else {
                    UIHelper.showMessage(getString(R.string.detail_open_error));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.showMessage(hostActivity.getString(R.string.no_support));
        }
    }

    /**
     * Creates a folder under the folder on top of the stack. The dialog starts with the
     * create-folder label as the default name, an empty name keeps the dialog open with a warning,
     * and a "0" answer reloads the listing.
     */
    private void showCreateFolderDialog() {
        final RenameView tagView = new RenameView(hostActivity);
        tagView.setTitle(getString(R.string.create_folder));
        tagView.setEditContent(getString(R.string.create_folder));
        tagView.setOnRenameListener(new RenameView.RenameListener() {
            @Override
            public void onCancel() {
                folderDialog.dismiss();
            }

            @Override
            public void onOk() {
                if (!TextUtils.isEmpty(tagView.getEditContent())) {
                    folderDialog.dismiss();
                    // Reads the online id again instead of using the field, and checks both the
                    // name and the id before sending.
                    String userId = PrefUtils.getOnlineId(hostActivity);
                    String name = tagView.getEditContent().toString();
                    String parentId = (FileBean) folderStack.peek() != null ? folderStack.peek().folderid : "0";
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(userId)) {
                        SviewApi.createFolder(userId, parentId, name, new BaseResultListener() {
                            @Override
                            public void onSuccess(Object response) {
                                JSONObject object = (JSONObject) response;
                                String msg = object.optString("return");
                                if ("0".equals(msg)) {
                                    refresh();
                                    UIHelper.showMessage(getString(R.string.ViewAdduccess));
                                }
                            }

                            @Override
                            public void onError(int code) {
                                // Skips the default error handling for the error-response code, so
                                // that code shows no generic message here; other codes keep it.
                                if (code != JsonResponseCallback.CODE_ERROR_RESPONSE) {
                                    super.onError(code);
                                }

                            }
                        });
                    } else {
                        UIHelper.showMessage(getString(R.string.ulfilenamehint));
                    }
                } else {
                    UIHelper.showMessage(getString(R.string.create_folder_warn));
                }
            }
        });
        folderDialog = new AlertDialog.Builder(hostActivity).create();
        folderDialog.setView(tagView, 0, 0, 0, 0);
        folderDialog.show();
    }

    /**
     * Appends the server's folders and then its files to fileList; the caller clears the list
     * first. It only parses when "return" is "0"; "1" shows the server's msg. Folder fields use
     * getString and each file's tags use getJSONArray, so a missing key throws. The exception is
     * caught, and the entries already added stay in the list.
     */
    public void parseFileList(Object response) {
        try {
            JSONObject result = (JSONObject) response;
            String msg = result.getString("return");
            if ("0".equals(msg)) {
                JSONArray folders = result.getJSONArray("folders");
                JSONArray files = result.getJSONArray("files");
                for (int i = 0; i < folders.length(); i++) {
                    JSONObject object = folders.getJSONObject(i);
                    FileBean bean = new FileBean();
                    bean.folderid = object.getString("folderid");
                    bean.parentfolderid = object.getString("parentfolderid");
                    bean.name = object.getString("name");
                    bean.modifytime = object.getString("modifytime");
                    // Folders get the type "folder", which is the marker that every other method
                    // checks to tell folders from files.
                    bean.type = "folder";
                    fileList.add(bean);
                }
                for (int i = 0; i < files.length(); i++) {
                    JSONObject object = files.getJSONObject(i);
                    FileBean bean = new FileBean();
                    bean.userfileid = object.optString("userfileid");
                    bean.type = object.optString("type");
                    bean.name = object.optString("filename");
                    bean.modifytime = object.optString("modifytime");
                    bean.filesize = object.optString("filesize");
                    bean.desc = object.optString("desc");
                    bean.imageurl = object.optString("imageurl");
                    bean.filemd5 = object.optString("filemd5");
                    bean.isallowedaddfile = object.optString("isallowedaddfile");
                    bean.isallowedconvert = object.optString("isallowedconvert");
                    bean.isconverted = object.optString("isconverted");

                    // Copies each tag's name and number into the bean's tag list; the number is
                    // what the tag editor later sends back to the server.
                    JSONArray tagsArray = object.getJSONArray("tags");
                    for (int j = 0; j < tagsArray.length(); j++) {
                        JSONObject tagObject = tagsArray.getJSONObject(j);
                        LabelBean.TagsBean tagBean = new LabelBean.TagsBean();
                        tagBean.setName(tagObject.optString("name"));
                        tagBean.setNo(tagObject.optInt("no"));
                        bean.tags.add(tagBean);
                    }
                    fileList.add(bean);
                }
            } else if ("1".equals(msg)) {
                UIHelper.showMessage(hostActivity, result.getString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a download request for one model space file. Any path before the last "/" in the name
     * is cut, and the shortened name is written back into the bean. For example, "parts/gear.svl"
     * becomes "gear.svl", which is then used as the file name, nickname and parent folder name.
     */
    private FileDownloadBean buildDownloadBean(FileBean item) {
        if (item.name.contains("/")) {
            item.name = item.name.substring(item.name.lastIndexOf("/") + 1, item.name.length());
        }
        FileDownloadBean downloadBean = new FileDownloadBean();
        downloadBean.source = FileDownloadBean.MODELSPACE;
        JSONObject param = new JSONObject();
        try {
            // The request parameters are a JSON object sent as a string in urlParams: the online
            // id, download type "0" and the user file id. A put that throws is only logged, and
            // the object keeps the values already put.
            param.put("online_id", PrefUtils.getOnlineId(hostActivity));
            param.put("download_type", "0");
            param.put("user_file_id", item.userfileid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloadBean.url = "https://modelhost.example/service/userspace/files/download";
        // Downloads start from byte zero; file_tag is the userfileid that downloadFile uses to
        // find the task.
        downloadBean.start_position = 0L;
        downloadBean.urlParams = param.toString();
        downloadBean.file_size = item.filesize;
        downloadBean.file_parent_folder = item.name;
        downloadBean.file_name = item.name;
        downloadBean.file_nick_name = item.name;
        downloadBean.file_md5 = item.filemd5;
        downloadBean.file_tag = item.userfileid;
        return downloadBean;
    }

    @SuppressLint("WrongConstant")
    private void showControllerBar() {
        controllerBar.setVisibility(View.VISIBLE);
        activityControllerBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both bars and clears the selection, then redraws the rows so every check icon turns
     * off. The adapter check covers calls made before the first load has created it, as initViews
     * does.
     */
    private void hideControllerBar() {
        controllerBar.setVisibility(View.GONE);
        activityControllerBar.setVisibility(View.GONE);
        selectedItems.clear();
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles every action bar button. With nothing selected it only shows a hint. Otherwise it
     * first works out whether any folder is selected and which bean is last in the map, then
     * branches on the button. Folder rules differ by action: download, share and tags refuse
     * folders, while move, rename and delete accept them.
     */
    private View.OnClickListener controllerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (selectedItems.size() == 0) {
                UIHelper.showMessage(getString(R.string.selectfile));
            } else {
                boolean hasFolder = false;
                for (Integer key : selectedItems.keySet()) {
                    FileBean item = selectedItems.get(key);
                    if (TextUtils.equals("folder", item.type)) {
                        hasFolder = true;
                    }
                }
                // Iteration order of a HashMap is not the selection order, so lastSelected means
                // the chosen item only when exactly one row is selected.
                for (Entry<Integer, FileBean> item : selectedItems.entrySet()) {
                    lastSelected = item.getValue();
                }
                switch (v.getId()) {
                    case R.id.ctrl_download:
                        if (hasFolder) {
                            UIHelper.showMessage(getString(R.string.file_download_no_folder));
                        } else {
                            // Starts one background download per selected file and shows the badge
                            // counted by the selection size. The selection is cleared right after,
                            // while the downloads keep running.
                            for (Integer key : selectedItems.keySet()) {
                                FileBean item = selectedItems.get(key);
                                downloadFile(item, true);
                            }
                            updateRedHot(selectedItems.size());
                            hideControllerBar();
                        }
                        break;
                    case R.id.ctrl_convert:
                        // Conversion requires every selected name, lowercased, to pass
                        // SViewFrame.isCadFile; one unsupported file blocks the whole request.
                        boolean allSupport = true;
                        for (Integer key : selectedItems.keySet()) {
                            FileBean item = selectedItems.get(key);
                            if (!SViewFrame.isCadFile(item.name.toLowerCase())) {
                                allSupport = false;
                            }
                        }
                        if (!allSupport) {
                            UIHelper.showMessage(getString(R.string.no_support_folder));
                        } else {
                            // A single file goes through addConvertTask with its own callbacks; an
                            // error code of 1001 leads to the reconvert dialog for that file.
                            // Several files are sent one call each through refreshFileStatus, and
                            // the started message shows without waiting for any answer.
                            if (selectedItems.size() == 1) {
                                for (Integer key : selectedItems.keySet()) {
                                    selectedFile = selectedItems.get(key);
                                }
                                SviewApi.addConvertTask(userId, selectedFile.userfileid, new BaseResultListener() {
                                    @Override
                                    public void onSuccess(Object response) {
                                        JSONObject object = (JSONObject) response;
                                        if ("0".equals(object.optString("return"))) {
                                            updateRedHot(1);
                                            UIHelper.showMessage(getString(R.string.convert_start));
                                        }
                                    }

                                    @Override
                                    public void onError(int code) {
                                        if ((1001 == code)) {
                                            showReconvertDialog(selectedFile);
                                        }
                                    }
                                });
                            } else {
                                for (Integer key : selectedItems.keySet()) {
                                    FileBean item = selectedItems.get(key);
                                    refreshFileStatus(item);
                                }
                                updateRedHot(selectedItems.size());
                                UIHelper.showMessage(getString(R.string.convert_start));
                            }
                            hideControllerBar();
                        }
                        break;

                    case R.id.ctrl_share:
                        if (hasFolder) {
                            UIHelper.showMessage(getString(R.string.file_share_no_folder));
                        } else {
                            // Sharing needs exactly one file with no folders; the folder check
                            // runs first, so a selection of one folder reports the folder message.
                            if (selectedItems.size() > 1) {
                                UIHelper.showMessage(getString(R.string.support_one_model_only));
                            } else {
                                shareFile(lastSelected);
                                hideControllerBar();
                            }
                        }
                        break;

                    case R.id.ctrl_move:
                        // Copies the selection into moveList because the selection map can change
                        // before the folder picker returns; onActivityResult reads this list when
                        // it sends the move.
                        moveList = new ArrayList<>();
                        for (Integer key : selectedItems.keySet()) {
                            FileBean item = selectedItems.get(key);
                            moveList.add(item);
                        }
                        Intent intent = new Intent(hostActivity, RemoveFileActivity.class);
                        startActivityForResult(intent, ConferenceConstants.LIMIT_MAX);
                        break;
                    case R.id.ctrl_tags:
                        // Tag editing works on one file only. The dialog edits a copy of the
                        // file's tags, so cancelling leaves the bean unchanged.
                        if (selectedItems.size() > 1) {
                            UIHelper.showMessage(getString(R.string.support_one_model_only));
                        } else {
                            if (hasFolder) {
                                UIHelper.showMessage(getString(R.string.opreate_no_folder));
                            } else {
                                for (Entry<Integer, FileBean> item : selectedItems.entrySet()) {
                                    lastSelected = item.getValue();
                                }
                                final ArrayList<LabelBean.TagsBean> tagDatas = new ArrayList<>(lastSelected.tags);
                                tagDialog = TagLayoutHelper.createTagsDialog(getActivity(), true, "编辑标签", getString(R.string.sure), tagDatas,
                                        new TagSelectView.TagSelectListener() {
                                            @Override
                                            public void onCancel(ArrayList<LabelBean.TagsBean> data) {
                                                if (UIHelper.notNull(tagDialog)) {
                                                    tagDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onConfirm(final ArrayList<LabelBean.TagsBean> data) {
                                                // Sends the chosen tags as a JSON array of their
                                                // numbers written as strings; for example, tags
                                                // numbered 3 and 7 become ["3","7"].
                                                ArrayList<String> dataList = new ArrayList<>();
                                                for (LabelBean.TagsBean tagData : data) {
                                                    dataList.add(tagData.getNo() + "");
                                                }
                                                Gson gson = new Gson();
                                                String labelIds = gson.toJson(dataList);
                                                if (UIHelper.notNull(tagDialog)) {
                                                    tagDialog.dismiss();
                                                }
                                                final String userfileid = lastSelected.userfileid;
                                                SviewApi.updateFileTags(userId, null, userfileid, labelIds, new BaseResultListener() {
                                                    @Override
                                                    public void onSuccess(Object response) {
                                                        UIHelper.showMessage("添加成功!");
                                                        // The selection still holds the single edited file
                                                        // here, so its key is the row position to update.
                                                        for (Integer key : selectedItems.keySet()) {
                                                            selectedPosition = key;
                                                        }
                                                        fileList.get(selectedPosition).setTags(data);
                                                        // The child index is the file's list position
                                                        // shifted by the header rows and the first visible
                                                        // position, because getChildAt counts only the rows
                                                        // currently attached. A row that is off screen gets
                                                        // its tags from fileList when it is shown again.
                                                        View view = listView.getChildAt(selectedPosition + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
                                                        if (view != null) {
                                                            AutoNewLineLayout tagsLayout = (AutoNewLineLayout) view.findViewById(R.id.item_ll_tags);
                                                            TagLayoutHelper.fillTags(getActivity(), tagsLayout, 3, data, null);
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(int code) {
                                                        super.onError(code);
                                                    }
                                                });
                                            }
                                        });
                            }
                        }
                        break;
                    // Rename takes one item, file or folder, and fills the dialog with its current
                    // name. An empty new name keeps the dialog open with a message; otherwise the
                    // dialog closes and the rename request goes to the folder or file call
                    // according to the type.
                    case R.id.ctrl_rename:
                        if (selectedItems.size() > 1) {
                            UIHelper.showMessage(getString(R.string.support_one_model_only));
                        } else {
                            showRenameDialog(lastSelected.name);
                            renameView.setOnRenameListener(new RenameView.RenameListener() {
                                @Override
                                public void onCancel() {
                                    renameDialog.dismiss();
                                }

                                @Override
                                public void onOk() {
                                    if (TextUtils.isEmpty(renameView.getEditContent())) {
                                        UIHelper.showMessage(getString(R.string.newname_is_empty));
                                    } else if ("folder".equals(lastSelected.type)) {
                                        renameFolder(lastSelected, renameView.getEditContent());
                                        renameDialog.dismiss();
                                        hideControllerBar();
                                    } else {
                                        renameFile(lastSelected, renameView.getEditContent());
                                        renameDialog.dismiss();
                                        hideControllerBar();
                                    }

                                }
                            });
                        }
                        break;

                    case R.id.ctrl_unzip:
                        // Every selected name, lowercased, must end in "zip" or "rar"; if any does
                        // not, nothing is sent. Each archive is then unpacked with its own
                        // request, and the in-progress message shows at once.
                        boolean isZip = true;
                        for (Integer key : selectedItems.keySet()) {
                            FileBean item = selectedItems.get(key);
                            String name = item.name.toLowerCase();
                            if (!name.endsWith("zip") && !name.endsWith("rar")) {
                                isZip = false;
                            }
                        }
                        if (isZip) {
                            for (Integer key : selectedItems.keySet()) {
                                FileBean item = selectedItems.get(key);
                                unzipFile(item);
                            }
                            UIHelper.showMessage(getString(R.string.file_unziping));
                            hideControllerBar();
                        } else {
                            UIHelper.showMessage(getString(R.string.file_unzip_nosupport));
                        }

                        break;

                    case R.id.ctrl_delete:
                        // Builds the same bracketed id lists as a move, for example "['a' ,'b' ]"
                        // for two files and "[]" for none, and also records whether any folder is
                        // in the selection.
                        String userfileids = "[";
                        String folderids = "[";
                        boolean isContainFolder = false;
                        for (Integer key : selectedItems.keySet()) {
                            FileBean item = selectedItems.get(key);
                            if ("folder".equals(item.type)) {
                                folderids += "'" + item.folderid + "' ,";
                                isContainFolder = true;
                            } else {
                                userfileids += "'" + item.userfileid + "' ,";
                            }
                        }
                        if (folderids.contains(",")) {
                            folderids = folderids.substring(0, folderids.length() - 1);
                        }
                        if (userfileids.contains(",")) {
                            userfileids = userfileids.substring(0, userfileids.length() - 1);
                        }
                        folderids += "]";
                        userfileids += "]";
                        final String fileIds = userfileids;
                        final String folderIds = folderids;

                        // The confirmation text gives the count of selected items, or a separate
                        // message when a folder is included; deletion only starts from the
                        // dialog's delete button.
                        String str = String.format(getString(R.string.model_delet_req), selectedItems.size());
                        if (isContainFolder) {
                            str = getString(R.string.model_delet_req_has_fiel);
                        }
                        AlertDialogView customDialog = new AlertDialogView(hostActivity);
                        customDialog.setTitleVisible(false);
                        customDialog.setContent(str);
                        customDialog.setYes(R.string.delete);
                        customDialog.setCancel(R.string.cancel);
                        customDialog.setOnChoiceListener(new OnChoiceListener() {
                            @Override
                            public void onOk() {
                                actionDialog.dismiss();
                                deleteFiles(fileIds, folderIds);
                            }

                            @Override
                            public void onCancel() {
                                actionDialog.dismiss();

                            }
                        });
                        actionDialog = new AlertDialog.Builder(hostActivity).create();
                        actionDialog.show();
                        actionDialog.setContentView(customDialog);
                        break;
                }
            }
        }
    };

    /**
     * Shows the badge in the host activity when size is not zero and hides it when it is; the
     * value itself is not displayed. It does nothing outside MyModelActivity.
     */
    public void updateRedHot(int size) {
        if (hostActivity instanceof MyModelActivity) {
            if (size == 0) {
                redHotText.setVisibility(View.GONE);
            } else {
                redHotText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Draws fileList with one row per entry, and keeps each row's check icon in line with
     * selectedItems. The tag margins and padding are converted once from 5 and 3 dp to pixels for
     * every row.
     */
    class FileAdapter extends BaseAdapter {
        int tagMarginH = UIHelper.dip2px(getActivity(), 5);
        int tagPaddingH = UIHelper.dip2px(getActivity(), 3);
        int tagMarginV = tagPaddingH;

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FileViewHolder holder = null;
            if (convertView != null) {
                // A recycled row has its icon cleared first, so an image from the entry it showed
                // before is not left on screen while the new one loads.
                holder = (FileViewHolder) convertView.getTag();
                holder.iconView.setImageResource(0);
            } else {
                convertView = View.inflate(hostActivity, R.layout.item_list_folder, null);
                holder = new FileViewHolder(convertView);
                convertView.setTag(holder);
            }
            final FileBean item = fileList.get(position);
            // Folders show the folder icon and no size. Files show their server image if one is
            // given, or else an icon chosen by type, and a size parsed from filesize as a long.
            if ("folder".equals(item.type)) {
                holder.iconView.setImageResource(R.drawable.icon_list_folder);
                holder.sizeText.setVisibility(View.GONE);
            } else {
                if (item != null && !TextUtils.isEmpty(item.imageurl)) {
                    ImageLoader2.getInstance(activity).displayImage(holder.iconView, item.imageurl);
                } else {
                    ImageLoader2.getInstance(hostActivity).setFileTypeIcon(holder.iconView, item.type);
                }
                holder.controlButton.setVisibility(View.VISIBLE);
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(ht.sview.util.FileSizeFormatter.formatSize(parent.getContext(), Long.valueOf(item.filesize)));
            }
            holder.nameText.setText(item.name);
            holder.timeText.setText(item.modifytime);
            // The check icon is driven by whether the bean is a value in the selection map, not by
            // the position key.
            if (selectedItems.containsValue(item)) {
                holder.statusIcon.setBackgroundResource(R.drawable.cbox_checked);
            } else {
                holder.statusIcon.setBackgroundResource(R.drawable.cbox_uncheck);
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a folder drops the selection and moves one level down by pushing it
                    // onto the stack. Tapping a file opens the local copy if the download table
                    // has one that still exists; otherwise it asks before starting a download with
                    // progress.
                    if ("folder".equals(item.type)) {
                        hideControllerBar();
                        folderStack.push(item);
                        refresh();
                    } else {
                        DownLoadModelBean bean = dbHelper.getByUuid(item.userfileid);
                        if (bean != null) {
                            File file = new File(bean.file_path);
                            if (file.exists()) {
                                openFile(file);
                                return;
                            }
                        }
                        AlertDialogView customDialog = new AlertDialogView(hostActivity);
                        customDialog.setTitleVisible(false);
                        customDialog.setContent(R.string.download_commmit);
                        customDialog.setYes(R.string.download);
                        customDialog.setCancel(R.string.cancel);
                        customDialog.setOnChoiceListener(new OnChoiceListener() {
                            @Override
                            public void onOk() {
                                actionDialog.dismiss();
                                downloadFile(item, false);
                            }

                            @Override
                            public void onCancel() {
                                actionDialog.dismiss();

                            }

                        });
                        actionDialog = new AlertDialog.Builder(hostActivity).create();
                        actionDialog.show();
                        actionDialog.setContentView(customDialog);
                    }
                }
            });

            final FileViewHolder rowHolder = holder;
            holder.controlButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first check of any row brings up both bars. The tap then toggles this
                    // row's entry by position and updates only this row's icon, the select-all
                    // label and the count. For example, checking the 5th of 5 rows with 4 already
                    // checked switches the label to uncheck-all.
                    if (activityControllerBar.getVisibility() == View.GONE || controllerBar.getVisibility() == View.GONE) {
                        showControllerBar();
                    }
                    if (selectedItems.containsValue(item)) {
                        selectedItems.remove(position);
                        rowHolder.statusIcon.setBackgroundResource(R.drawable.cbox_uncheck);
                    } else {
                        selectedItems.put(position, item);
                        rowHolder.statusIcon.setBackgroundResource(R.drawable.cbox_checked);
                    }
                    if (selectedItems.size() == fileList.size()) {
                        selectAllButton.setText(getString(R.string.uncheck_all));
                    } else {
                        selectAllButton.setText(getString(R.string.check_all));
                    }
                    selectTitle.setText(String.format(getString(R.string.select_number), selectedItems.size()));
                }
            });
            addTags(holder.tagsLayout, item.tags);
            return convertView;
        }

        /**
         * Clears the row's tag area and refills it in the collapsed form, so a recycled row never
         * keeps another entry's tags.
         */
        private void addTags(ViewGroup vg, ArrayList<LabelBean.TagsBean> tags) {
            vg.removeAllViews();
            if (tags.size() > 0) {
                ArrayList<View> views = buildTagViews(true, vg, tags);
                for (View v : views) {
                    vg.addView(v, vg.getChildCount());
                }
            }
        }

        // Collapsed: first three tags plus an expand toggle; expanded: all tags plus a collapse toggle
        private ArrayList<View> buildTagViews(boolean flag, ViewGroup vg, ArrayList<LabelBean.TagsBean> tags) {
            // With flag true, it stops after the third tag and adds a toggle, but only if there
            // are more than three; for example, 5 tags give 3 tags plus a toggle, and exactly 3
            // give 3 tags and no toggle. With flag false, it adds all tags and then a toggle after
            // the last one once there are at least four, so 5 tags give 5 tags plus a toggle.
            ArrayList<View> views = new ArrayList<>();
            if (tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    views.add(createTagView(tags.get(i).getName()));
                    if (i == 2 && flag && tags.size() > 3) {
                        views.add(createToggleView(true, vg, tags));
                        return views;
                    } else if (i > 2 && !flag && i == tags.size() - 1) {
                        views.add(createToggleView(false, vg, tags));
                        return views;
                    }
                }
                return views;
            } else {
                return views;
            }
        }

        /**
         * Builds one tag chip with the shared margins and padding; a name that fails the null
         * check is shown as blank text.
         */
        private TextView createTagView(String name) {
            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            vlp.setMargins(tagMarginH, tagMarginV, tagMarginH, tagMarginV);
            vlp.gravity = Gravity.CENTER_VERTICAL;
            TextView tagView = new TextView(getActivity());
            tagView.setGravity(Gravity.CENTER);
            tagView.setBackgroundResource(R.drawable.bg_tags_item);
            tagView.setTextSize(10);
            tagView.setTextColor(Color.parseColor("#373A3E"));
            tagView.setLayoutParams(vlp);
            tagView.setPadding(tagPaddingH, 0, tagPaddingH, 0);
            tagView.setText(UIHelper.notNull(name) ? name : "");
            return tagView;
        }

        /**
         * Builds the 20 dp expand or collapse toggle. A tap rebuilds the tag views for the
         * opposite state and swaps them into the same layout, so the row stays expanded or
         * collapsed until the list redraws it, which returns it to collapsed through addTags.
         */
        private ImageView createToggleView(final boolean isClose, final ViewGroup vg, final ArrayList<LabelBean.TagsBean> tags) {
            ImageView moreView = new ImageView(getActivity());
            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(UIHelper.dip2px(getActivity(), 20),
                    UIHelper.dip2px(getActivity(), 20));
            vlp.gravity = Gravity.CENTER_VERTICAL;
            vlp.setMargins(tagMarginH, tagMarginV, tagMarginH, tagMarginV);
            moreView.setLayoutParams(vlp);
            moreView.setBackgroundResource(isClose ? R.drawable.controller_opened : R.drawable.controller_closed);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<View> views = buildTagViews(!isClose, vg, tags);
                    vg.removeAllViews();
                    for (View view : views) {
                        vg.addView(view, vg.getChildCount());
                    }
                }
            });
            return moreView;
        }

        @Override
        public Object getItem(int position) {
            // Always returns null; rows are reached through fileList by position, and the item id
            // is the position itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Caches the row's child views so getView looks each one up only once per inflated row. The
     * tag layout is set to center its chips vertically.
     */
    static class FileViewHolder {
        LinearLayout container;
        ImageView iconView;
        TextView nameText;
        TextView timeText;
        TextView sizeText;
        RelativeLayout controlButton;
        ImageView statusIcon;
        AutoNewLineLayout tagsLayout;

        public FileViewHolder(View convertView) {
            container = (LinearLayout) convertView.findViewById(R.id.layout_container);
            iconView = (ImageView) convertView.findViewById(R.id.iv_headericon);
            nameText = (TextView) convertView.findViewById(R.id.tv_filename);
            timeText = (TextView) convertView.findViewById(R.id.tv_createtime);
            sizeText = (TextView) convertView.findViewById(R.id.tv_file_size);
            controlButton = (RelativeLayout) convertView.findViewById(R.id.btn_control);
            statusIcon = (ImageView) convertView.findViewById(R.id.controller_status);
            tagsLayout = (AutoNewLineLayout) convertView.findViewById(R.id.item_ll_tags);
            tagsLayout.setGravity(Gravity.CENTER_VERTICAL);
        }
    }
}
