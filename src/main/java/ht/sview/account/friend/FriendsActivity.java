/*
 * Shows the signed-in user's friends sorted and grouped by initial, with a side index bar.
 * onResume posts the stored online id to the friends service through the shared Volley request
 * queue. A successful reply is parsed into FriendBean objects, sorted, and bound through a new
 * FriendAdapter. A header row with entries for friend requests and tags sits at list position 0,
 * so a list position is a friend index plus one. The index bar and item clicks both read the
 * friends field, so they follow the latest reply.
 */
package ht.sview.account.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;

import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.FriendBean;
import ht.sview.api.BitmapCache;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout friendsLayout;
	private ListView listView;
	private NormalTopBar topBar;
	private List<FriendBean> friends = new ArrayList<FriendBean>();
	private IndexBar indexBar;
	private TextView indexTip;
	/**
	 * This adapter is built on the empty starting list. Each successful reply swaps in a new
	 * adapter and list.
	 */
	private FriendAdapter friendAdapter = new FriendAdapter(this, friends);
	private TextView emptyView;
	/**
	 * Reused by onClick for whichever header entry was tapped.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.resumeTracking(this);
		// The list is fetched again every time the screen returns to the foreground, so friends
		// added or removed elsewhere show up.
		loadFriends();
	}

	private void loadFriends() {
		// Volley sends the getParams map as the POST form body. The success listener hands the raw
		// JSON string to handleFriendsResponse.
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				"https://sview.sv3d.cn/service/userspace/friends",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleFriendsResponse(response);
					}
				}, null) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				String onlineID = PrefUtils.getOnlineId(FriendsActivity.this);
				params.put("online_id", onlineID);
				return params;
			}
		};

		// 将请求加入队列
		SApplication.getRequestQueue().add(stringRequest);

	}

	@Override
	public void onClick(View view) {
		// Only the two header entries registered in initViews reach this listener.
		switch (view.getId()) {
		case R.id.req_add_friend:
			intent = new Intent(this, AcceptAddFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_tags:
			intent = new Intent(this, TagsActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void handleFriendsResponse(String resposne) {
		try {

			JSONObject root = new JSONObject(resposne);
			String rtn = root.getString("return");
			// Only a return value of "0" is handled. Any other code leaves the current list and
			// adapter on screen.
			if ("0".equals(rtn)) {

				// A new list is needed because the old adapter keeps a reference to the previous
				// one. The adapter is rebuilt below for that reason.
				friends = new ArrayList<FriendBean>();
				JSONArray friendsArray = root.getJSONArray("friends");
				if (friendsArray.length() == 0) {
					// With no friends, the empty message shows, the index bar hides, and an empty
					// adapter is still set.
					emptyView.setVisibility(View.VISIBLE);
					indexBar.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					indexBar.setVisibility(View.VISIBLE);
					String friend_user_id;
					String friend_nickname;
					String friend_img;
					// A friend entry lacking any of the three keys throws JSONException. The catch
					// below then skips the adapter update.
					for (int i = 0; i < friendsArray.length(); i++) {
						friend_user_id = friendsArray.getJSONObject(i)
								.getString("friend_user_id");
						friend_nickname = friendsArray.getJSONObject(i)
								.getString("friend_nickname");
						friend_img = friendsArray.getJSONObject(i).getString(
								"friend_img");

						FriendBean friend = new FriendBean(friend_user_id,
								friend_img, friend_nickname);
						friends.add(friend);
						// Sorting after each add uses FriendBean's natural ordering, so the list
						// is sorted when the loop ends. The adapter's group headers and the index
						// lookup depend on friends with the same initial being adjacent.
						Collections.sort(friends);

					}
				}

				friendAdapter = new FriendAdapter(this, friends);
				listView.setAdapter(friendAdapter);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_contacts);
		topBar = (NormalTopBar) findViewById(R.id.topBar);
		indexBar = (IndexBar) findViewById(R.id.indexBar);
		listView = (ListView) findViewById(R.id.listView);
		friendsLayout = (RelativeLayout) findViewById(R.id.rl_friends);
		indexTip = (TextView) findViewById(R.id.tvIndex);
		emptyView = (TextView) findViewById(R.id.text_msg);
		View mHeader = View.inflate(this, R.layout.header_contacts, null);
		mHeader.findViewById(R.id.req_add_friend).setOnClickListener(this);
		mHeader.findViewById(R.id.ll_tags).setOnClickListener(this);
		listView.addHeaderView(mHeader);

		topBar.setTitle(R.string.title_friend);

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
		topBar.findViewById(R.id.bar_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		indexBar.setOnIndexListener(new IndexBar.OnIndexListener() {
			@Override
			public void onIndexSelected(String indexName) {
				indexTip.setVisibility(View.VISIBLE);
				indexTip.setText(indexName);
				// Finds the first friend whose pinyin starts with the picked letter, ignoring
				// case, and scrolls past the header. For index "B" and friends [anna, bob], i is 1
				// and the selection is 2. If nothing matches, the list does not move.
				for (int i = 0; i < friends.size(); i++) {
					if (indexName
							.equalsIgnoreCase(friends.get(i).nickPinYin.charAt(0) + "")) {
						listView.setSelection(i + 1);
						break;
					}
				}
			}

			@Override
			public void onIndexReleased() {
				indexTip.setVisibility(View.GONE);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(FriendsActivity.this,
						UserDetailActivity.class);
				// 头部占了一个位置，所以点击事件要减去1，否则会报角标越界
				if (position >= 1) {
					intent.putExtra("userid",
							friends.get(position - 1).friend_user_id);
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * Puts a catalog letter above the first friend of each initial group, taken from the first
	 * character of nickPinYin.
	 */
	class FriendAdapter extends BaseAdapter {

		Context context;
		/**
		 * Scratch values rewritten on every getView call. They carry no state between rows.
		 */
		String previousInitial;
		String currentInitial;
		List<FriendBean> friends;

		public FriendAdapter(Context context, List<FriendBean> friends) {
			this.context = context;
			this.friends = friends;
		}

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

		class ContactViewHolder {
			TextView catalogView;
			TextView nickView;
			ImageView avatarView;

			public ContactViewHolder(View view) {
				nickView = (TextView) view.findViewById(R.id.contactitem_nick);
				catalogView = (TextView) view
						.findViewById(R.id.contactitem_catalog);
				avatarView = (ImageView) view
						.findViewById(R.id.contactitem_avatar_iv);
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactViewHolder mContactViewHolder;
			if (convertView == null) {
				convertView = View
						.inflate(context, R.layout.item_contact, null);
				mContactViewHolder = new ContactViewHolder(convertView);
				convertView.setTag(mContactViewHolder);
			} else {
				mContactViewHolder = (ContactViewHolder) convertView.getTag();
			}
			FriendBean contact = friends.get(position);

			currentInitial = contact.nickPinYin.substring(0, 1);
			// Each row compares its initial with the row before it. For pinyin "li", "liu", "ma",
			// the letter L shows on rows 0 and M on row 2, and row 1 hides it. Both branches set
			// visibility because recycled rows keep the last setting.
			if (position > 0) {

				previousInitial = friends.get(position - 1).nickPinYin
						.substring(0, 1);
				if (currentInitial.equals(previousInitial)) {
					mContactViewHolder.catalogView.setVisibility(View.GONE);
				} else {
					mContactViewHolder.catalogView.setVisibility(View.VISIBLE);
					mContactViewHolder.catalogView.setText(currentInitial);
				}
			} else {
				mContactViewHolder.catalogView.setVisibility(View.VISIBLE);
				mContactViewHolder.catalogView.setText(currentInitial);
			}
			mContactViewHolder.nickView.setText(contact.friend_nickname);
			if (!TextUtils.isEmpty(contact.friend_img)) {
				// The listener shows the default icon while the image loads and if loading fails.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						mContactViewHolder.avatarView,
						R.drawable.default_icon_user, R.drawable.default_icon_user);
				ImageLoader imageLoader = new ImageLoader(SApplication.getRequestQueue(),
						new BitmapCache());
				imageLoader
						.get(contact.friend_img,
								listener);
			} else {
				// A recycled row would otherwise keep the previous friend's avatar.
				mContactViewHolder.avatarView
						.setImageResource(R.drawable.default_icon_user);
			}

			return convertView;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with resumeTracking in onResume.
		AnalyticsHelper.pauseTracking(this);
	}

}
