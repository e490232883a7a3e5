/*
 * Lets the user pick one local model to publish as a trend. Rows are a header, then sample models
 * whose file path is not a directory, then a second header, then all non-sample downloads. One row
 * at a time is marked with a status icon, tracked through selectedPos and selectedView. Confirming
 * opens ShareToThirdActivity with the model path, a preview image path and isTrend set to true,
 * then clears the selection.
 */
package ht.sview.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.FileSizeFormatter;
import ht.sview.view.NormalTopBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地模型，进行分享
 */

public class PublishTrendActivity extends AppCompatActivity {
    private NormalTopBar topBar;
    private TextView sureButton;
    private ModelAdapter adapter;
    private ListView listView;
    private LayoutInflater inflater;
    /**
     * Sample-source records whose file_path is not a directory; these fill rows 1 through
     * localModels.size().
     */
    private List<DownLoadModelBean> localModels = new ArrayList<>();
    /**
     * Non-sample records; these fill the rows after the second header.
     */
    private List<DownLoadModelBean> downloadedModels;
    private DownloadDao modelDb;

    /**
     * Adapter position of the chosen row, counting header rows, or -1 when nothing is chosen.
     */
    private int selectedPos = -1;
    /**
     * The row view that shows the status icon, so it can be hidden when the selection moves or is
     * cleared.
     */
    private View selectedView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_trend);
        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));

        modelDb = new DownloadDao(this);
        List<DownLoadModelBean> all = modelDb.getBySource(DownLoadModelBean.resourceSample);
        for (DownLoadModelBean bean : all) {
            File modelFile = new File(bean.file_path);
            if (!modelFile.isDirectory())
                localModels.add(bean);
        }
        downloadedModels = modelDb.getAllNonSample();

        // The inflater is assigned after the adapter is built, which works because getView runs
        // only after setAdapter below.
        adapter = new ModelAdapter();
        inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.list_local_model);

        topBar = (NormalTopBar) findViewById(R.id.topBar);
        topBar.setTitle(R.string.publish_trend_title);

        // The top bar's action view is reused as the confirm button.
        sureButton = (TextView) topBar.findViewById(R.id.topBar_action_create);
        sureButton.setVisibility(View.VISIBLE);
        sureButton.setText(getString(R.string.sure));
        listView.setAdapter(adapter);

        bindListeners();
    }


    private void bindListeners() {
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPos == -1) {
                    UIHelper.showMessage(PublishTrendActivity.this, getResources().getString(R.string.check_model));
                } else {
                    // Resolved through ModelAdapter.getItem. Header rows are disabled and cannot
                    // be clicked, so selectedPos points at a model row.
                    DownLoadModelBean item = (DownLoadModelBean) listView.getItemAtPosition(selectedPos);
                    Intent intent = new Intent(PublishTrendActivity.this, ShareToThirdActivity.class);
                    intent.putExtra("filePath", item.file_path);
                    String snapPicPath = item.snap_path;

                    //优先使用与模型同名的png预览图，不存在时使用缩略图
                    String filePath = item.file_path;
                    // Prefers a png preview next to the model file; for example, "/m/part.svl" is
                    // checked as "/m/part.png". If that file is missing, snap_path is used
                    // instead.
                    String picPath = filePath.substring(0, filePath.lastIndexOf(".")).concat(".png");
                    File picFile = new File(picPath);
                    if (!picFile.exists()) {
                        picPath = item.snap_path;

                    }
                    intent.putExtra("preIcon", picPath);
                    intent.putExtra("isTrend", true);
                    startActivity(intent);

                    // Hides the icon before clearing the selection, so no row is shown as chosen
                    // on return.
                    ViewHolder holder = (ViewHolder) selectedView.getTag();
                    if (holder != null) {
                        holder.statusIcon.setVisibility(View.GONE);
                    }

                    selectedView = null;
                    selectedPos = -1;
                }
            }
        });

        topBar.setOnTopBarListener(new NormalTopBar.TopBarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onSortClick() {

            }

            @Override
            public void onSearchClick() {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder holder = (ViewHolder) view.getTag();

                // Tapping the selected row clears the selection, tapping another row moves the
                // icon to it, and with nothing selected the tapped row becomes the selection.
                if (selectedPos != -1) {
                    if (selectedPos == position) {
                        holder.statusIcon.setVisibility(View.GONE);
                        selectedView = null;
                        selectedPos = -1;
                    } else {
                        ((ViewHolder) selectedView.getTag()).statusIcon.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.VISIBLE);

                        selectedView = view;
                        selectedPos = position;
                    }
                } else {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    selectedPos = position;
                    selectedView = view;
                }
            }
        });
    }

    class ModelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds two rows for the headers. Example: 3 samples and 2 downloads give 7 rows: 0 is
            // a header, 1–3 are samples, 4 is a header, and 5–6 are downloads.
            int localSize = localModels.size() + 2;
            if (downloadedModels.size() > 0) {
                localSize += downloadedModels.size();
            }
            return localSize;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the two header positions. Example: with 3 samples, position 2 maps
            // to localModels.get(1) and position 5 maps to downloadedModels.get(0).
            if (position <= localModels.size() && position > 0) {
                return localModels.get(position - 1);
            } else if (position > localModels.size() + 1) {
                return downloadedModels.get(position - localModels.size() - 2);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disables both header positions, 0 and localModels.size() + 1, so they cannot be
            // clicked or selected.
            return !(position == localModels.size() + 1) && !(position == 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused: every call builds a new view. Header rows are plain
            // TextViews with no tag.
            View view = null;
            ViewHolder holer = null;

            if (position == 0) {
                TextView textView = new TextView(PublishTrendActivity.this);
                view = textView;
                textView.setBackgroundColor(getResources().getColor(R.color.white));
                textView.setPadding(10, 20, 0, 20);
                textView.setText(R.string.sample_model);
                textView.setTextColor(Color.BLACK);

            } else if (position <= localModels.size()) {

                view = inflater.inflate(R.layout.item_local_publish, null);
                holer = new ViewHolder(view);

                DownLoadModelBean item = localModels.get(position - 1);

                if (!TextUtils.isEmpty(item.snap_path) && new File(item.snap_path).exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(item.snap_path);
                    holer.snapView.setImageBitmap(bitmap);
                } else {
                    holer.snapView.setImageResource(R.drawable.sview_svl_icon);
                }

                holer.nameText.setText(item.file_nickname);
                holer.sizeText.setText(FileSizeFormatter.format(new File(item.file_path).length()));
                // Restores the icon when the selected row is redrawn and points selectedView at
                // the new view, so later clicks hide the right icon.
                if (position == selectedPos) {
                    holer.statusIcon.setVisibility(View.VISIBLE);
                    selectedView = view;
                }
                view.setTag(holer);
            } else if (position == localModels.size() + 1) {

                TextView textView = new TextView(PublishTrendActivity.this);
                view = textView;
                textView.setBackgroundColor(getResources().getColor(R.color.white));
                textView.setPadding(10, 10, 0, 10);
                textView.setText(R.string.download_model);
                textView.setTextColor(Color.BLACK);

            } else if (position > localModels.size() + 1) {
                view = inflater.inflate(R.layout.item_local_publish, null);
                holer = new ViewHolder(view);

                // Example: with 3 samples, position 6 gives pos 1, the second download.
                int pos = position - localModels.size() - 2;
                DownLoadModelBean local = downloadedModels.get(pos);
                if (local.snap_path != null && new File(local.snap_path).exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(local.snap_path);
                    holer.snapView.setImageBitmap(bitmap);
                } else {
                    holer.snapView.setImageResource(R.drawable.sview_svl_icon);
                }
                holer.nameText.setText(local.file_nickname);
                holer.sizeText.setText(FileSizeFormatter.format(new File(local.file_path).length()));
                if (position == selectedPos) {
                    holer.statusIcon.setVisibility(View.VISIBLE);
                    selectedView = view;
                }
                view.setTag(holer);
            }
            return view;
        }
    }

    /**
     * Caches a model row's child views; it is stored as the row's tag so click handlers can reach
     * the status icon.
     */
    class ViewHolder {
        ImageView snapView;
        TextView nameText;
        TextView sizeText;
        ImageView statusIcon;
        LinearLayout rootLayout;

        public ViewHolder(View view) {
            snapView = (ImageView) view.findViewById(R.id.imageView1);
            nameText = (TextView) view.findViewById(R.id.textView1);
            sizeText = (TextView) view.findViewById(R.id.textView2);
            statusIcon = (ImageView) view.findViewById(R.id.controller_status);
            rootLayout = (LinearLayout) view.findViewById(R.id.ll_item_root);

        }
    }
}
