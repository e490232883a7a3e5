/*
 * Builds a checklist of model files found on this device and returns the checked ones to the
 * caller. onCreate fills models from the download database, keeping only entries whose file still
 * exists; taps and the select-all button edit checked, and updateSelectAll keeps the button's
 * label in step. Confirming opens the tag dialog, and either of its buttons leads to
 * finishWithSelection, which turns checked into the result extras.
 */
package ht.sview.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.LabelBean;
import ht.sview.bean.ModelDetailBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.FileSizeFormatter;
import ht.sview.util.TagLayoutHelper;
import ht.sview.view.TagSelectView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks models on this device to upload into the cloud space (MyModelActivity's upload button).
 * The single-file samples and the downloaded models are listed with check boxes; after the tag
 * dialog the screen finishes with result 200 and the extras "checkedBeans" (JSON list of
 * ModelDetailBean) and "selectedTags" (JSON list of tag numbers, null when the dialog is
 * cancelled).
 */
public class ModelSelectActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The caller matches on this code, not on RESULT_OK.
     */
    public static final int RESULT_SELECTED = 200;

    private final List<DownLoadModelBean> models = new ArrayList<DownLoadModelBean>();
    private final List<DownLoadModelBean> checked = new ArrayList<DownLoadModelBean>();
    private ModelAdapter adapter;
    private TextView selectAllButton;
    private AlertDialog tagsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_select);
        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));

        // Samples are added before other models, which fixes the list order and therefore the
        // order of the result.
        DownloadDao modelDb = new DownloadDao(this);
        for (DownLoadModelBean bean : modelDb.getBySource(DownLoadModelBean.resourceSample)) {
            // Rows whose file_path is null or not a regular file are dropped, since the size
            // column and the upload both read the file.
            if (bean.file_path != null && new File(bean.file_path).isFile())
                models.add(bean);
        }
        for (DownLoadModelBean bean : modelDb.getAllNonSample()) {
            if (bean.file_path != null && new File(bean.file_path).isFile())
                models.add(bean);
        }

        ListView listView = (ListView) findViewById(R.id.list_select_model);
        adapter = new ModelAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.text_no_model));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownLoadModelBean bean = models.get(position);
                // contains and remove go by DownLoadModelBean.equals.
                if (checked.contains(bean)) {
                    checked.remove(bean);
                } else {
                    checked.add(bean);
                }
                updateSelectAll();
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.btn_select_ok).setOnClickListener(this);
        selectAllButton = (TextView) findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);
        updateSelectAll();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_back) {
            finish();
        } else if (id == R.id.btn_select_all) {
            // All checked clears the selection; anything less checks every model. With 3 models
            // and 2 checked, sizes 2 and 3 differ, so all 3 become checked.
            if (checked.size() == models.size()) {
                checked.clear();
            } else {
                checked.clear();
                checked.addAll(models);
            }
            updateSelectAll();
            adapter.notifyDataSetChanged();
        } else if (id == R.id.btn_select_ok) {
            // Nothing checked stops here, before the tag dialog opens.
            if (checked.isEmpty()) {
                UIHelper.showMessage(getString(R.string.please_select_model));
                return;
            }
            // The dialog is kept in a field so its callbacks can dismiss it; both buttons finish
            // the screen, and cancel differs only in returning no tags.
            tagsDialog = TagLayoutHelper.createTagsDialog(this, false, null, null, null, new TagSelectView.TagSelectListener() {
                @Override
                public void onConfirm(ArrayList<LabelBean.TagsBean> selected) {
                    List<String> tagNos = new ArrayList<String>();
                    for (LabelBean.TagsBean tag : selected) {
                        // Tag numbers are sent as strings, so tags 3 and 7 become ["3","7"] in the
                        // JSON.
                        tagNos.add(tag.getNo() + "");
                    }
                    tagsDialog.dismiss();
                    finishWithSelection(new Gson().toJson(tagNos));
                }

                @Override
                public void onCancel(ArrayList<LabelBean.TagsBean> selected) {
                    tagsDialog.dismiss();
                    finishWithSelection(null);
                }
            });
        }
    }

    /**
     * Ends the screen with result 200 and the checked models in the list's order.
     */
    void finishWithSelection(String tagsJson) {
        // Walking models rather than checked gives the list's order whatever the tapping order
        // was.
        List<ModelDetailBean> beans = new ArrayList<ModelDetailBean>();
        for (DownLoadModelBean bean : models) {
            if (checked.contains(bean)) {
                beans.add(new ModelDetailBean(bean.file_path, bean.file_name, bean.file_nickname, bean.snap_path));
            }
        }
        // The launching intent is reused as the result data, so its original extras travel back
        // too.
        setResult(RESULT_SELECTED, getIntent()
                .putExtra("checkedBeans", new Gson().toJson(beans))
                .putExtra("selectedTags", tagsJson));
        finish();
    }

    private void updateSelectAll() {
        // The models.isEmpty test keeps an empty list on the check-all label, since there 0
        // checked equals 0 models.
        selectAllButton.setText(!models.isEmpty() && checked.size() == models.size()
                ? R.string.uncheck_all : R.string.check_all);
    }

    private class ModelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; all three fields are set on every bind.
            if (convertView == null) {
                convertView = View.inflate(ModelSelectActivity.this, R.layout.item_model_select, null);
            }
            // The size shown is read from the file on disk each time the row is bound.
            DownLoadModelBean bean = models.get(position);
            ((TextView) convertView.findViewById(R.id.tv_filename)).setText(bean.file_nickname);
            ((TextView) convertView.findViewById(R.id.tv_file_size))
                    .setText(FileSizeFormatter.formatSize(ModelSelectActivity.this, new File(bean.file_path).length()));
            ((CheckBox) convertView.findViewById(R.id.cb_select)).setChecked(checked.contains(bean));
            return convertView;
        }
    }
}
