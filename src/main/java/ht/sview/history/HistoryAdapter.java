/*
 * Shows a list of scan-history records as swipeable rows and lets the user open, download, rename,
 * describe, select or delete each one. In select mode a tap adds or removes the record's ID in
 * selectedIds and reports the new count to the activity. Otherwise a tap opens a local copy, found
 * in DownloadDao by the record's md5, or asks before downloading from the record's fileurl. A
 * completed download is stored under the same md5, so the next tap on that record opens it
 * directly. The swipe buttons send delete and update requests through SviewApi and change the row
 * only after a "0" return code. openLayouts is used so that opening one row closes the others.
 */
package ht.sview.history;

import static ht.svbase.util.UIHelper.notNull;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.account.HomeActivity;
import ht.sview.activity.MyHistoryActivity;
import ht.sview.api.DownloadTask;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.HistoryBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.ImageLoader2;
import ht.sview.util.PrefUtils;
import ht.sview.util.ScreenUtil;
import ht.sview.view.AlertDialogView;
import ht.sview.widget.swipelistlayout.SwipeListLayout;
import ht.sview.widget.swipelistlayout.SwipeStatusAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this list with the caller's own ArrayList, so removals made here
     * also change the list the caller holds and the list getHistoryList returns.
     */
    private ArrayList<HistoryBean> historyList = new ArrayList<>();
    /**
     * Record IDs chosen in select mode. A tap adds an ID or removes it, so each ID appears at most
     * once.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Scratch list for a single delete request. It is cleared and refilled with one ID on every
     * delete tap, then sent to the server as a JSON array.
     */
    private ArrayList<String> deleteIds = new ArrayList<>();
    MyHistoryActivity activity;
    private DownloadDao database;
    /**
     * Read by bindItem and again by each tap listener when the tap happens. setEditMode only
     * stores the flag, so rows that are already bound keep their checkbox visibility until they
     * are bound again.
     */
    private boolean selectMode = false;
    private ProgressDialog progressDialog;
    /**
     * Swipe rows that are currently open. The Open handler in bindItem closes and drops any others
     * before it adds a new one.
     */
    private Set<SwipeListLayout> openLayouts = new HashSet<>();
    private AlertDialog updateDialog;
    private EditText fileNameEdit;
    private EditText descEdit;
    private TextView cancelView;
    private TextView sureView;
    /**
     * Kept in a field so the progress dialog's cancel button can reach the task of the current
     * download.
     */
    private DownloadTask downloadTask;
    /**
     * Rebuilt on every download prompt. It is a field so the OK and cancel callbacks of the prompt
     * can dismiss it.
     */
    private AlertDialog itemDialog;
    private ItemClickListener itemClickListener;
    private HistoryBean editingBean;
    private ViewHolder editingHolder;

    /**
     * Creates one DownloadDao and one ProgressDialog for the adapter's lifetime. downloadFile
     * reconfigures the dialog on every download instead of building a new one.
     */
    public HistoryAdapter(MyHistoryActivity activity, ArrayList<HistoryBean> historyList) {
        this.activity = activity;
        this.historyList = historyList;
        database = new DownloadDao(activity);
        progressDialog = new ProgressDialog(activity);
    }

    public ArrayList<HistoryBean> getHistoryList() {
        return historyList;
    }

    public ArrayList getSelectedIds() {
        return selectedIds;
    }

    public void setEditMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public Set<SwipeListLayout> getOpenLayouts() {
        return openLayouts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        ViewHolder holder = createHolder(parent, type);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    /**
     * The view type is ignored, so every row inflates the same layout. RecyclerView attaches the
     * row itself, which is why attachToRoot is false.
     */
    public ViewHolder createHolder(ViewGroup parent, int type) {
        ViewHolder holder = null;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_scan_record, parent, false);
        holder = new ViewHolder(itemView);
        return holder;
    }

    /**
     * Rows are recycled, so each bind first closes the swipe layout without animation and then
     * replaces every listener. The new listeners capture this position's bean, so a tap always
     * acts on the record shown at the time of binding.
     */
    public void bindItem(final ViewHolder holder, int position) {
        holder.swipeLayout.setStatus(SwipeListLayout.SwipeStatus.Close, false);
        holder.swipeLayout.setOnSwipeStatusListener(new SwipeStatusAdapter() {
            @Override
            public void handleStatus(SwipeListLayout.SwipeStatus status) {

                // Opening a row closes every other recorded row with animation and removes it from
                // the set, then records this row. Any other status removes this row if the set
                // holds it.
                if (status == SwipeListLayout.SwipeStatus.Open) {
                    if (openLayouts.size() > 0) {
                        Iterator iterator = openLayouts.iterator();
                        while (iterator.hasNext()) {
                            SwipeListLayout swipelayout = (SwipeListLayout) iterator.next();
                            swipelayout.setStatus(SwipeListLayout.SwipeStatus.Close, true);
                            openLayouts.remove(swipelayout);
                        }
                    }
                    openLayouts.add(holder.swipeLayout);
                } else if (openLayouts.contains(holder.swipeLayout)) {
                    openLayouts.remove(holder.swipeLayout);
                }
            }
        });

        int visible = selectMode ? View.VISIBLE : View.GONE;
        holder.selectedImage.setVisibility(visible);

        final HistoryBean bean = historyList.get(position);
        if (bean != null) {
            // The row shows the selected icon only when select mode is on and its ID is in
            // selectedIds. Outside select mode the unselected icon is always shown, even if IDs
            // are still stored.
            int resource = (selectMode && selectedIds.contains(bean.getId())) ?
                    R.drawable.sview_file_download : R.drawable.noselecte;
            holder.selectedImage.setImageResource(resource);

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        if (selectedIds.contains(bean.getId())) {
                            selectedIds.remove(bean.getId());
                            holder.selectedImage.setImageResource(R.drawable.noselecte);
                        } else {
                            selectedIds.add(bean.getId());
                            holder.selectedImage.setImageResource(R.drawable.sview_file_download);
                        }
                        // Reports the size after the toggle. For example, two selected IDs
                        // followed by one deselect reports 1.
                        activity.updateDeleteCount(selectedIds.size());
                    } else {
                        // A local copy wins: if the DAO has a path for this md5, the file opens
                        // and no dialog is shown. Otherwise the code falls through to the download
                        // prompt.
                        if (notNull(bean.getMd5())) {
                            DownLoadModelBean downLoadModelBean = database.getByMd5(bean.getMd5());
                            if (notNull(downLoadModelBean) && notNull(downLoadModelBean.file_path)) {
                                HomeActivity.openModelFile(activity, downLoadModelBean.file_path);
                                return;
                            }
                        }
                        // A record with no fileurl and no local copy does nothing when tapped.
                        if (notNull(bean.getFileurl())) {
                            String ask = String.format(activity.getString(R.string.aysd), bean.getName());

                            AlertDialogView dialogView = new AlertDialogView(activity);
                            dialogView.setYes(R.string.sure);
                            dialogView.setCancel(R.string.cancel);
                            dialogView.setTitleVisible(false);
                            dialogView.setContent(ask);
                            dialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
                                @Override
                                public void onOk() {
                                    itemDialog.dismiss();
                                    downloadFile(bean);
                                }

                                @Override
                                public void onCancel() {
                                    itemDialog.dismiss();
                                }
                            });

                            // The AlertDialogView replaces the content of the dialog after show().
                            // showUpdateDialog uses the same order.
                            itemDialog = new AlertDialog.Builder(activity).create();
                            itemDialog.show();
                            itemDialog.setContentView(dialogView);
                        }
                    }
                }
            });

            // The preview is requested by record name before the name check below runs.
            ImageLoader2.getInstance(activity).displayImage(holder.previewImage, bean.getName());
            // Each text is set only when its value is present. An absent value leaves whatever
            // text the recycled row already holds.
            if (notNull(bean.getName())) {
                holder.titleText.setText(bean.getName());
            }
            if (notNull(bean.getDescription())) {
                holder.descText.setText(bean.getDescription());
            }
            if (notNull(bean.getCreatetime())) {
                holder.timeText.setText(bean.getCreatetime());
            }

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //deleteHistory
                    if (notNull(bean.getId())) {
                        // Sends a one-element JSON array of IDs. For example, ID "42" is sent as
                        // ["42"]. The online ID from preferences identifies the user to the
                        // server.
                        deleteIds.clear();
                        deleteIds.add(bean.getId());
                        Gson gson = new Gson();
                        String Ids = gson.toJson(deleteIds);
                        String onlineId = PrefUtils.getOnlineId(activity);
                        SviewApi.removeHistory(onlineId, Ids, new BaseResultListener() {
                            @Override
                            public void onSuccess(Object obj) {
                                try {
                                    JSONObject result = (JSONObject) obj;
                                    String errCode = "";
                                    // The "return" field carries the result code. "0" removes the
                                    // row, "1" is only logged, and any other value or a missing
                                    // field changes nothing.
                                    if (result.has("return")) {
                                        errCode = result.getString("return");
                                        if ("0".equals(errCode)) {
                                            UIHelper.showMessage(activity.getString(R.string.ViewDeletesuccess));
                                            // The index is looked up again because other deletions
                                            // may have shifted the list since this row was bound.
                                            // If the record is already gone, nothing more happens.
                                            int removedPosition = historyList.indexOf(bean);
                                            if (removedPosition < 0) {
                                                return;
                                            }
                                            historyList.remove(removedPosition);

                                            notifyItemRemoved(removedPosition);//一定要调用被移除的Item才会启动Item被移除的动画
                                            notifyItemRangeChanged(removedPosition, historyList.size() - 1);//数据变化，刷新数据

                                            // The listener receives the index the record had
                                            // before it was removed.
                                            if (itemClickListener != null) {
                                                itemClickListener.onItemClick(removedPosition);
                                            }
                                        } else if ("1".equals(errCode)) {
                                            Log.e("delete_scan_error->", errCode);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("delete_scan_error->", e.toString());
                                }
                            }
                        });
                    }
                }
            });

            holder.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //updateScanRecord
                    showUpdateDialog(holder, holder.getAdapterPosition());
                }
            });

        }

    }

    /**
     * Starts the download first and then shows the progress dialog. On success the file is
     * recorded with the bean's md5 and source, which is what lets a later tap open it without
     * downloading again.
     */
    private void downloadFile(final HistoryBean bean) {
        downloadTask = new DownloadTask(activity, null, bean.getName(), bean.getName());

        progressDialog.setTitle(activity.getString(R.string.dialog_cloud_progress_title));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // The cancel button stops the task through the downloadTask field, then closes the dialog.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        downloadTask.cancelDownload();
                        dialog.cancel();
                    }
                });
        //for msg Dialog
        progressDialog.setMessage(activity.getString(R.string.dialog_cloud_progress_message) + bean.getName() + "...");
        // With a maximum of 100, the progress strings from the task are treated as whole
        // percentages. Integer.parseInt needs plain integer text such as "42".
        progressDialog.setMax(100);

        HashMap<String, String> params = new HashMap<>();
        downloadTask.execute(new String[]{bean.getFileurl(), "POST"});
        downloadTask.setListener(new DownloadTask.DownloadCallback() {
            @Override
            public void onSuccess(String url) {
                // Takes the last path segment as the file name. For example, "a/b/part.svl" gives
                // "part.svl". A URL without "/" gives -1 + 1 = 0, which keeps the whole string.
                String filename = url.substring(url.lastIndexOf("/") + 1);
                progressDialog.dismiss();
                // Stored under the bean's md5, so the getByMd5 lookup in the row's tap handler
                // finds it next time.
                DownLoadModelBean downLoadModelBean = new DownLoadModelBean("", url, bean.getName(), bean.getMd5());
                downLoadModelBean.file_name = filename;
                downLoadModelBean.source = DownLoadModelBean.resuorceScanHistory;
                database.insert(downLoadModelBean);
                HomeActivity.openModelFile(activity, url);
            }

            @Override
            public void onProgress(String progress) {
                progressDialog.setProgress(Integer.parseInt(progress));
            }

            @Override
            public void onFailure(int code) {
            }
        });

        progressDialog.show();
    }

    /**
     * The dialog and its listeners are built only on the first call. Every later call just refills
     * the two fields from the chosen record and shows the same dialog again.
     */
    private void showUpdateDialog(final ViewHolder holder, final int position) {
        final HistoryBean bean = historyList.get(position);
        // the dialog listeners are created once, so they read the record being edited from these fields
        editingBean = bean;
        editingHolder = holder;
        if (updateDialog == null) {
            View containerView = View.inflate(activity, R.layout.dialog_update_scan_record, null);
            fileNameEdit = (EditText) containerView.findViewById(R.id.et_dialog_filename);
            descEdit = (EditText) containerView.findViewById(R.id.et_dialog_desc);
            cancelView = (TextView) containerView.findViewById(R.id.tv_record_cancel);
            sureView = (TextView) containerView.findViewById(R.id.tv_record_sure);

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                }
            });
            sureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads editingBean into a local when Sure is tapped. The server response then
                    // updates that record even if another edit has started before the response
                    // arrives.
                    final HistoryBean target = editingBean;
                    String onlineId = PrefUtils.getOnlineId(activity);
                    final String fileName = fileNameEdit.getText().toString().trim();
                    final String desc = descEdit.getText().toString().trim();
                    // Puts the original extension back after the text the user typed. For example,
                    // the original "bracket.stp" with "bracket2" typed gives "bracket2.stp". When
                    // the original name has no dot, the typed text is used as is.
                    final String filename = (notNull(target.getName()) && hasExtension(target.getName())) ? fileName.concat(getExtension(target.getName())) : fileName;
                    SviewApi.updateHistory(onlineId, target.getId(), "0", filename, desc,
                            new BaseResultListener() {
                                @Override
                                public void onSuccess(Object obj) {
                                    try {
                                        JSONObject result = (JSONObject) obj;
                                        if (result.has("return")) {
                                            String errCode = result.getString("return");
                                            // On a "0" code the bean is changed in place and only
                                            // its row is redrawn.
                                            if ("0".equals(errCode)) {
                                                UIHelper.showMessage("修改成功!");
                                                // The position is looked up again, since removals
                                                // may have moved the record since the dialog
                                                // opened.
                                                target.setDescription(desc);
                                                target.setName(filename);
                                                int currentPosition = historyList.indexOf(target);
                                                if (currentPosition >= 0) {
                                                    notifyItemChanged(currentPosition);
                                                }
                                            } else if ("1".equals(errCode)) {
                                                Log.e("updateScanRecord_error ->", errCode);
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.e("updateScanRecord_error ->", e.toString());
                                    }
                                    // The dialog is dismissed whatever code came back, including
                                    // after a JSON error. The dismissal runs resetItem.
                                    updateDialog.dismiss();
                                }

                                @Override
                                public void onError(int code) {
                                    super.onError(code);
                                    // A failed request also closes the dialog, and the dismissal
                                    // resets the row.
                                    updateDialog.dismiss();
                                }
                            });

                }
            });
            updateDialog = new AlertDialog.Builder(activity).create();
            updateDialog.setCanceledOnTouchOutside(false);


            // Every dismissal clears both inputs and closes the swipe row being edited.
            // editingHolder is read at dismiss time, so it is always the holder of the latest
            // edit.
            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    resetItem(editingHolder);
                }
            });
            // The first show happens before the content view and width are set. The dialog is made
            // 2/3 of the screen width, so 1080 px gives 720 px. The show() call at the end of the
            // method then runs on every call.
            updateDialog.show();

            updateDialog.setContentView(containerView);
            DisplayMetrics displayMetrics = ScreenUtil.getDisplayMetrics(activity);
            WindowManager.LayoutParams lp = updateDialog.getWindow().getAttributes();
            lp.width = displayMetrics.widthPixels * 2 / 3;
            updateDialog.getWindow().setAttributes(lp);
        }

        // The dot and extension are hidden while editing and added back on save. For example,
        // "housing.v2.stp" is shown as "housing.v2".
        fileNameEdit.setText(notNull(bean.getName()) ? (hasExtension(bean.getName()) ? stripExtension(bean.getName()) : bean.getName()) : "");
        descEdit.setText(notNull(bean.getDescription()) ? bean.getDescription() : "");
        updateDialog.show();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the EditTexts inside
        // this AlertDialog.
        updateDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Any dot counts, including a leading or trailing one. For example, "notes." returns true.
     */
    private boolean hasExtension(String name) {
        return name.contains(".") ? true : false;
    }

    /**
     * Cuts at the last dot. For example, "a.b.stp" gives "a.b" and ".stp" gives "".
     */
    private String stripExtension(String name) {
        if (name.contains(".")) {
            int lastIndexOf = name.lastIndexOf(".");
            return name.substring(0, lastIndexOf);
        }
        return name;
    }

    /**
     * Returns the extension with its dot. For example, "a.b.stp" gives ".stp", and a name without
     * a dot gives "".
     */
    private String getExtension(String name) {
        if (name.contains(".")) {
            int lastIndexOf = name.lastIndexOf(".");
            return name.substring(lastIndexOf, name.length());
        }
        return "";
    }

    /**
     * Empties the shared inputs and closes the row's swipe layout with animation. It relies on the
     * fields built on the first showUpdateDialog call.
     */
    private void resetItem(final ViewHolder holder) {
        fileNameEdit.setText("");
        descEdit.setText("");
        holder.swipeLayout.setStatus(SwipeListLayout.SwipeStatus.Close, true);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * In the shown code this is called only after a successful delete, with the index of the
     * removed record.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Looks up each row view once when the holder is created, so binding only fills them in.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView descText;
        private TextView timeText;
        private ImageView previewImage;
        private ImageView selectedImage;
        private RelativeLayout contentLayout;
        private LinearLayout deleteButton;
        private LinearLayout updateButton;
        private SwipeListLayout swipeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_his_filename);
            descText = (TextView) itemView.findViewById(R.id.tv_his_filedesc);
            timeText = (TextView) itemView.findViewById(R.id.tv_his_time);
            previewImage = (ImageView) itemView.findViewById(R.id.iv_history_pre_image);
            selectedImage = (ImageView) itemView.findViewById(R.id.iv_history_selected);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_content_root);
            deleteButton = (LinearLayout) itemView.findViewById(R.id.iv_history_delete);
            updateButton = (LinearLayout) itemView.findViewById(R.id.tv_history_update);
            swipeLayout = (SwipeListLayout) itemView.findViewById(R.id.sll_history_container);

        }
    }
}
