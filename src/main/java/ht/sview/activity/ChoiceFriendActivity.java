/*
 * Lets the user tick friends from a list fetched from the server and hands the ticked ones back to
 * the caller. onCreate seeds the selection from the launching intent, wires the list and buttons,
 * then sends a POST whose reply showFriends parses into the friends list. The friends list feeds
 * the rows, while the selected list alone decides each row's check box, so every change to either
 * is followed by notifyDataSetChanged. Confirm returns selected with RESULT_OK.
 */
package ht.sview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.api.ApiUrls;
import ht.sview.bean.FriendBean;
import ht.sview.util.ImageLoader2;
import ht.sview.util.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Friend picker for sharing a model with chosen friends (ShareToThirdActivity, request 1001).
 * Lists the user's friends (userspace/friends) with check boxes; the friends passed in
 * "selectedIDs" start checked. The confirm button returns the checked friends under the same
 * extra "selectedIDs"; back returns nothing.
 */
public class ChoiceFriendActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One key serves both the incoming extra and the result extra, so a caller can pass the last
     * result back in to reopen the picker with the same ticks.
     */
    public static final String EXTRA_SELECTED = "selectedIDs";

    private final ArrayList<FriendBean> friends = new ArrayList<FriendBean>();
    /**
     * Not final because onCreate may replace it; membership is tested with contains, which goes by
     * FriendBean.equals, and that decides whether a passed-in friend shows as ticked.
     */
    private ArrayList<FriendBean> selected = new ArrayList<FriendBean>();
    private FriendAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_friend);
        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));

        // Null when the caller passed no extra; the selection then starts empty.
        ArrayList<FriendBean> given = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED);
        if (given != null) {
            // The selection is kept in a new list holding the given friends.
            selected = new ArrayList<FriendBean>(given);
        }
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.btn_choice_ok).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.text_no_friend);
        ListView listView = (ListView) findViewById(R.id.list_friend);
        adapter = new FriendAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes friends directly, and a tap toggles that friend in or
                // out of selected.
                FriendBean friend = friends.get(position);
                if (selected.contains(friend)) {
                    selected.remove(friend);
                } else {
                    selected.add(friend);
                }
                // Check boxes are derived from selected in getView, so the list must be redrawn
                // for the toggle to show.
                adapter.notifyDataSetChanged();
            }
        });
        // The request is asynchronous, so the list stays empty until the reply reaches
        // showFriends.
        loadFriends();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        } else if (v.getId() == R.id.btn_choice_ok) {
            Intent data = new Intent();
            // Returns every selected friend, including ones passed in that do not appear in the
            // loaded list.
            data.putParcelableArrayListExtra(EXTRA_SELECTED, selected);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void loadFriends() {
        // The reply listener runs showFriends on the main thread, where Volley delivers responses.
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.friendsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showFriends(response);
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so the online id is read at send
                // time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("online_id", PrefUtils.getOnlineId(ChoiceFriendActivity.this));
                return params;
            }
        };
        SApplication.getRequestQueue().add(request);
    }

    /**
     * Fills the list from a reply {"return":"0","friends":[{friend_user_id, friend_nickname,
     * friend_img}]}, sorted by name; any other reply leaves the list as it is.
     */
    void showFriends(String response) {
        try {
            JSONObject root = new JSONObject(response);
            // This early return also skips the empty-view and adapter updates below.
            if (!"0".equals(root.optString("return"))) {
                return;
            }
            // Clearing waits until the status check has passed, so a rejected reply cannot wipe
            // the list.
            friends.clear();
            JSONArray array = root.optJSONArray("friends");
            // A missing "friends" array ends the loop at once and leaves an empty list, which
            // shows the empty view.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                friends.add(new FriendBean(item.optString("friend_user_id"), item.optString("friend_img"),
                        item.optString("friend_nickname")));
            }
            // Orders by FriendBean's own compareTo.
            Collections.sort(friends);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        emptyView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private class FriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field is set on each bind rather than only on inflation.
            if (convertView == null) {
                convertView = View.inflate(ChoiceFriendActivity.this, R.layout.item_choice_friend, null);
            }
            FriendBean friend = friends.get(position);
            ((TextView) convertView.findViewById(R.id.tv_friend_name)).setText(friend.friend_nickname);
            ((CheckBox) convertView.findViewById(R.id.cb_friend)).setChecked(selected.contains(friend));
            ImageView header = (ImageView) convertView.findViewById(R.id.iv_friend_header);
            if (!TextUtils.isEmpty(friend.friend_img)) {
                ImageLoader2.getInstance(ChoiceFriendActivity.this).displayImage(header, friend.friend_img, R.drawable.default_icon_user, R.drawable.default_icon_user);
            } else {
                // Setting the default explicitly keeps a recycled row from showing the previous
                // friend's picture.
                header.setImageResource(R.drawable.default_icon_user);
            }
            return convertView;
        }
    }
}
