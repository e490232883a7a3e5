/*
 * Creates a tag from the user's friend list. The screen fetches the friends, sorts them and groups
 * them under initial letters, and lets the user check rows. It then posts the tag name with the
 * checked friends' ids. The friends request's reply goes to showFriends, which builds the adapter.
 * Item clicks flip isChecked on the shared bean and keep selectedFriends in step with it. The
 * confirm button checks for a name and at least one selection before createTag runs. Both lists
 * are created in onCreate and must exist before a reply or a click arrives.
 */
package ht.sview.account.friend;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ht.svbase.util.UIHelper;
import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.api.BitmapCache;
import ht.sview.bean.FriendBean;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.PrefUtils;
import ht.sview.view.IndexBar;
import ht.sview.view.NormalTopBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddToTagActivity extends BaseActivity {

    private NormalTopBar topBar;
    private IndexBar indexBar;
    private ListView listView;
    private List<FriendBean> allFriends;
    /**
     * Holds the same bean objects as allFriends; a bean is in this list exactly when its isChecked
     * is true, as long as clicks are the only thing that changes them.
     */
    private List<FriendBean> selectedFriends;
    private FriendSelectAdapter adapter;
    private Button confirmButton;
    private EditText tagNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allFriends = new ArrayList<>();
        selectedFriends = new ArrayList<>();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_addto_tag);
        topBar = (NormalTopBar) findViewById(R.id.topBar);
        indexBar = (IndexBar) findViewById(R.id.indexBar);
        listView = (ListView) findViewById(R.id.listView);
        confirmButton = (Button) topBar.findViewById(R.id.topBar_action);
        tagNameEdit = (EditText) findViewById(R.id.edit_tag_name);
        topBar.setTitle(getString(R.string.create_tag_title));
        confirmButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        Response.Listener<String> networkResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showFriends(response);
            }
        };
        // With no error listener, a failed fetch leaves the list without an adapter and without
        // any message.
        Response.ErrorListener errorListener = null;
        StringRequest request = new StringRequest(Method.POST, "https://app.example/service/userspace/friends", networkResponse,
                errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();
                params.put("online_id", PrefUtils.getOnlineId(AddToTagActivity.this));
                return params;
            }
        };
        SApplication.getRequestQueue().add(request);
    }

    @Override
    protected void initData() {
        topBar.findViewById(R.id.bar_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddToTagActivity.this.finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header view is added to this list, so the click position indexes allFriends
                // directly.
                FriendBean item = allFriends.get(position);
                item.isChecked = !item.isChecked;
                // The tapped row's checkbox is updated in place, since the adapter is not
                // notified. getView restores the same state from isChecked when the row is
                // rebound.
                FriendSelectAdapter.ViewHolder vh = (FriendSelectAdapter.ViewHolder) view.getTag();
                vh.checkBox.setChecked(item.isChecked);
                if (item.isChecked) {
                    selectedFriends.add(item);
                } else {
                    selectedFriends.remove(item);
                }

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so a name made only of spaces counts as empty and is
                // rejected.
                String tagName = tagNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(tagName)) {
                    UIHelper.showMessage(AddToTagActivity.this, getString(R.string.input_tag_name));
                } else if (selectedFriends.size() == 0) {
                    UIHelper.showMessage(AddToTagActivity.this, getString(R.string.check_target_name));
                } else {
                    createTag(tagName);
                }
            }
        });

    }

    /**
     * Parses the "friends" array, computes each bean's pinyin, sorts the list, and then always
     * builds a new adapter over allFriends.
     */
    private void showFriends(String response) {
        Gson gson = new Gson();
        try {
            JSONObject root = new JSONObject(response);
            JSONArray array = root.getJSONArray("friends");
            allFriends = gson.fromJson(array.toString(), new TypeToken<List<FriendBean>>() {
            }.getType());

            for (FriendBean bean : allFriends) {
                // setPinYin runs on every bean before sorting and before the adapter reads
                // nickPinYin.
                bean.setPinYin();
            }
            Collections.sort(allFriends);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter shares the allFriends list object, so the bean flags toggled by clicks are
        // the ones it draws.
        adapter = new FriendSelectAdapter(this, allFriends);
        listView.setAdapter(adapter);
    }

    private void createTag(final String tagName) {
        // The ids are collected when the request is created, so changes to the selection after
        // that are not sent.
        final List<String> friendIds = new ArrayList<>();
        for (FriendBean bean : selectedFriends) {
            friendIds.add(bean.friend_user_id);
        }
        // The reply is ignored: the screen stays open and gives no confirmation.
        Response.Listener<String> networkResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        };

        Response.ErrorListener errorListener = null;
        StringRequest request = new StringRequest(Method.POST, "https://app.example/service/userspace/tags/edit", networkResponse,
                errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();
                params.put("online_id", PrefUtils.getOnlineId(AddToTagActivity.this));
                params.put("tag_name", tagName);
                // List.toString gives a bracketed, comma-separated form; ids a and b are sent as
                // "[a, b]".
                params.put("add_list", friendIds.toString());
                return params;
            }
        };
        SApplication.getRequestQueue().add(request);
    }

    class FriendSelectAdapter extends BaseAdapter {

        Context context;
        List<FriendBean> items;
        /**
         * Both fields are overwritten on every getView call and only mean something within that
         * call.
         */
        String previousInitial;
        String currentInitial;

        public FriendSelectAdapter(Context context, List<FriendBean> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_add_contact_totag, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FriendBean item = items.get(position);
            // substring(0, 1) needs a non-empty nickPinYin; an empty one throws
            // StringIndexOutOfBoundsException here.
            currentInitial = item.nickPinYin.substring(0, 1);
            // Because the list is sorted, a letter header appears only where the initial changes.
            // For initials A, A, B, headers show at positions 0 and 2 and are hidden at 1.
            if (position > 0) {
                previousInitial = items.get(position - 1).nickPinYin.substring(0,1);
                if (currentInitial.equals(previousInitial)) {
                    holder.catalog.setVisibility(View.GONE);
                } else {
                    holder.catalog.setVisibility(View.VISIBLE);
                    holder.catalog.setText(currentInitial);
                }
            } else {
                holder.catalog.setVisibility(View.VISIBLE);
                holder.catalog.setText(currentInitial);
            }

            holder.nickname.setText(item.friend_nickname);
            if (!TextUtils.isEmpty(item.friend_img)) {
                final ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.avatar, R.drawable.default_icon_user, R.drawable.default_icon_user);
                ImageLoader imageLoader = new ImageLoader(SApplication.getRequestQueue(), new BitmapCache());
                imageLoader.get(item.friend_img, imageListener);
            } else {
                holder.avatar.setImageResource(R.drawable.default_icon_user);
            }
            // Setting the checkbox from the bean keeps recycled rows from showing another friend's
            // checked state.
            holder.checkBox.setChecked(item.isChecked);
            return convertView;
        }

        class ViewHolder {
            TextView nickname;
            TextView catalog;
            ImageView avatar;
            CheckBox checkBox;

            public ViewHolder(View root) {
                nickname = (TextView) root.findViewById(R.id.contactitem_nick);
                catalog = (TextView) root.findViewById(R.id.contactitem_catalog);
                avatar = (ImageView) root.findViewById(R.id.contactitem_avatar_iv);
                checkBox = (CheckBox) root.findViewById(R.id.checkbox);
            }
        }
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
}
