/*
 * Lets the user pick a destination folder by walking the folder tree of the online space one level
 * at a time. A stack of FileBean records the path from a root whose folder id is "0"; its top is
 * the folder being shown, supplies the title and is the folder the server is asked to list.
 * Tapping a row pushes that folder, the top bar's back control pops one level or finishes at the
 * root, and each change reloads the list. Commit returns the top folder's id to the caller with
 * result code 200.
 */
package ht.sview.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.BaseActivity;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.bean.FileBean;
import ht.sview.util.PrefUtils;
import ht.sview.view.NormalTopBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoveFileActivity extends BaseActivity {

    private ListView listView;
    private Button commitButton, cancelButton;
    /**
     * Rows currently shown; FileListAdapter reads this list directly, so clearing it and notifying
     * empties the screen.
     */
    private List<FileBean> files = new ArrayList<FileBean>();
    /**
     * Holds at least the root while the screen is active: initData pushes it, and back only pops
     * when more than one entry remains.
     */
    private Stack<FileBean> pathStack = new Stack<FileBean>();
    /**
     * Overwritten from PrefUtils.getOnlineId before every listing request.
     */
    private String currentFolderId = null;
    /**
     * Null until the first successful load; each successful load replaces it with a new adapter.
     */
    private FileListAdapter adapter;
    private NormalTopBar topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_move_file);

        listView = (ListView) findViewById(R.id.listView);
        commitButton = (Button) findViewById(R.id.btn_commit);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        topBar = (NormalTopBar) findViewById(R.id.topBar);
    }

    @Override
    protected void initData() {
        // A root entry built locally with folder id "0" and the "my space" string; only its id and
        // name are used.
        FileBean rootFolder = new FileBean();
        rootFolder.folderid = "0";
        rootFolder.name = getString(R.string.my_space);
        pathStack.push(rootFolder);
        topBar.setTitle(pathStack.peek().name);
        loadFolders();
    }

    @Override
    protected void initListeners() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: after opening a folder with id "17" from the root, the stack is [root,
                // 17] and "17" is returned under "folderId"; committing at the root returns "0".
                setResult(200, getIntent().putExtra("folderId", pathStack.peek().folderid));
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // position indexes the same files list the adapter shows, so the tapped row is the
                // folder pushed; the title changes at once and the contents arrive when the
                // request answers.
                FileBean bean = files.get(position);
                pathStack.push(bean);
                topBar.setTitle(pathStack.peek().name);
                loadFolders();
            }
        });

        topBar.backBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Size 1 means only the root is left, so back leaves the screen instead of
                // emptying the stack.
                if (pathStack.size() == 1) {
                    activity.finish();
                } else {
                    pathStack.pop();
                    topBar.setTitle(pathStack.peek().name);
                    loadFolders();
                }
            }

        });
    }

    private void loadFolders() {
        // The old rows are cleared at once, but a new adapter is set only on success; a failed or
        // non-"0" reply leaves the list shown empty.
        files.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        currentFolderId = PrefUtils.getOnlineId(RemoveFileActivity.this);
        SviewApi.listFiles(currentFolderId, pathStack.peek().folderid, null, "1", new BaseResultListener() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject data = (JSONObject) obj;
                // Only a reply whose "return" field is "0" fills the list; each entry of "folders"
                // becomes a FileBean with type "folder".
                if ("0".equals(data.optString("return"))) {
                    JSONArray folders = data.optJSONArray("folders");
                    for (int i = 0; i < folders.length(); i++) {
                        JSONObject folder = folders.optJSONObject(i);
                        FileBean item = new FileBean();
                        item.folderid = folder.optString("folderid");
                        item.parentfolderid = folder.optString("parentfolderid");
                        item.name = folder.optString("name");
                        item.modifytime = folder.optString("modifytime");
                        item.type = "folder";
                        files.add(item);
                    }
                    // Setting a fresh adapter makes the ListView redraw from the refilled files
                    // list.
                    adapter = new FileListAdapter();
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * Adapter over the outer files list; an item's id is just its position.
     */
    class FileListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder holder = null;
            // A recycled row brings its holder in the tag; a new row is inflated and tagged only
            // when none is offered.
            if (convertView != null) {
                holder = (FolderViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(RemoveFileActivity.this, R.layout.item_list_folder, null);
                holder = new FolderViewHolder(convertView);
                convertView.setTag(holder);
            }
            // Every row gets the folder icon because only folders are listed here.
            holder.iconView.setImageResource(R.drawable.icon_list_folder);
            FileBean item = files.get(position);
            holder.nameView.setText(item.name);
            holder.timeView.setText(item.modifytime);
            return convertView;
        }
    }

    /**
     * Holds a row's views, found once at inflation; the control button is made invisible and the
     * size view removed from layout, so a row shows only icon, name and time.
     */
    static class FolderViewHolder {
        TextView nameView;
        TextView timeView;
        TextView sizeView;
        ImageView iconView;
        RelativeLayout controlView;

        public FolderViewHolder(View convertView) {
            iconView = (ImageView) convertView.findViewById(R.id.iv_headericon);
            nameView = (TextView) convertView.findViewById(R.id.tv_filename);
            timeView = (TextView) convertView.findViewById(R.id.tv_createtime);
            controlView = (RelativeLayout) convertView.findViewById(R.id.btn_control);
            sizeView = (TextView) convertView.findViewById(R.id.tv_file_size);
            controlView.setVisibility(View.INVISIBLE);
            sizeView.setVisibility(View.GONE);
        }
    }
}
