/*
 * Lists uploads whose stored status is FileUploadBean.FINISH and lets each one be deleted. The
 * list is queried once in onCreate and held in uploadedFiles. The adapter reads that list, and the
 * delete button changes it in place along with the database row and the count in titleText. Views
 * are looked up in initViews, which must have run before onCreate touches them.
 */
package ht.sview.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.bean.FileUploadBean;
import ht.sview.db.FileTransferDbManager;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.FileSizeFormatter;
import ht.sview.util.ImageLoader2;
import ht.sview.view.NormalTopBar;

import java.util.List;

public class UpLoadedListActivity extends BaseActivity {

    /**
     * Created at construction but attached to listView only when the query returns at least one
     * upload.
     */
    private UploadListAdapter adapter = new UploadListAdapter();
    private TextView titleText;
    private ListView listView;
    private List<FileUploadBean> uploadedFiles;
    private TextView noHistoryView;
    private NormalTopBar topBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Queried only here, so the list reflects the database as it was when the activity was
        // created.
        uploadedFiles = FileTransferDbManager.getInstance(this).queryUploadsByStatus(FileUploadBean.FINISH);
        // With zero results the adapter is never set and the no-history text is shown. Otherwise
        // the count appears in parentheses; for example, three uploads give "(3)".
        if (uploadedFiles.size() > 0) {
            listView.setAdapter(adapter);
            titleText.setText("(" + uploadedFiles.size() + ")");
            noHistoryView.setVisibility(View.INVISIBLE);
        }else{
            noHistoryView.setVisibility(View.VISIBLE);
        }
        topBar.setTitle(R.string.upload_history);
        topBar.setSearchVisibility(false);
        topBar.setSortVisibility(false);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_uploadtospace_history);
        listView = (ListView) findViewById(R.id.listView);
        titleText = (TextView) findViewById(R.id.tv_title);
        noHistoryView = (TextView) findViewById(R.id.no_history);
        topBar = (NormalTopBar) findViewById(R.id.topBar);
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Only the back action does anything; search and sort are hidden in onCreate and their
     * callbacks are empty.
     */
    @Override
    protected void initData() {
        topBar.setOnTopBarListener(new NormalTopBar.TopBarListener() {
            @Override
            public void onSearchClick() {

            }

            @Override
            public void onSortClick() {

            }

            @Override
            public void onBackClick() {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.resumeTracking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.pauseTracking(this);
    }


    /**
     * Reads uploadedFiles directly, so getCount follows removals made by the delete button once
     * notifyDataSetChanged runs.
     */
    class UploadListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return uploadedFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            UploadItemHolder holder;

            // Recycled rows reuse the holder stored in the view's tag; new rows are inflated and
            // tagged once.
            if (convertView != null) {
                holder = (UploadItemHolder) convertView.getTag();
            } else {
                convertView = View.inflate(UpLoadedListActivity.this, R.layout.view_upload_tospace, null);
                holder = new UploadItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.header_icon);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.date = (TextView) convertView.findViewById(R.id.uoload_date);
                holder.deleteButton = (ImageButton) convertView.findViewById(R.id.btn_delete);
                convertView.setTag(holder);
            }

            final FileUploadBean upload = uploadedFiles.get(position);
            if (upload.file_name.startsWith("")) {
                // Keeps only the part after the last '/'. "a/b/part.obj" shows "part.obj", and a
                // name with no '/' gives index -1 + 1 = 0, which is the whole name.
                String name = upload.file_name.substring(upload.file_name.lastIndexOf("/")+1);
                holder.name.setText(name);
            } else {
                holder.name.setText(upload.file_name);
            }

            // Shows the formatted file size in the date view.
            holder.date.setText(FileSizeFormatter.format(upload.file_size));

            // The thumbnail is loaded from the stored file_name path.
            ImageLoader2.getInstance(UpLoadedListActivity.this).displayLocalFile(holder.icon, upload.file_name);

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row at the position captured during binding, refreshes the list,
                    // deletes the matching record through the DAO session and updates the count.
                    // Both the in-memory list and the database change here.
                    uploadedFiles.remove(position);
                    adapter.notifyDataSetChanged();
                    FileTransferDbManager.getInstance(UpLoadedListActivity.this).getDaoSession().delete(upload);
                    titleText.setText("(" + uploadedFiles.size() + ")");
                }
            });
            return convertView;
        }
    }

    class UploadItemHolder {
        public ImageView icon;
        public TextView name;
        public TextView date;
        public ImageButton deleteButton;
    }


}
