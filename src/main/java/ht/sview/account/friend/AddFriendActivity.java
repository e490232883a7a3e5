/*
 * Lists device contacts that the server matches to users, and lets the user send each of them a
 * friend request. initListeners loads the contacts, serializes them to JSON and posts them with
 * the online id. The "userResources" array in the reply becomes the friends list shown by the
 * inner adapter. Tapping a row's button posts an apply request, and a success code turns that
 * button into a disabled waiting label.
 */
package ht.sview.account.friend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.api.BitmapCache;
import ht.sview.bean.ContactBean;
import ht.sview.bean.ContactFriendBean;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.PrefUtils;
import ht.sview.view.NormalTopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity{
	private NormalTopBar topBar;
	private ListView listView;
	private ContactFriendAdapter adapter;
	private TextView emptyView;

	private List<ContactFriendBean> friends = new ArrayList<>();
	/**
	 * Loaded once, in initListeners, and used only to build the JSON payload.
	 */
	private List<ContactBean> contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void sendFriendRequest(final String userId, final ContactFriendAdapter.ViewHolder holder) {
		Response.Listener<String> networkResponse = new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject resultObj=new JSONObject(result);
					// Only the "0" return code changes the row; any other code, like a parse
					// failure, leaves the button as it was.
					if("0".equals(resultObj.getString("return"))){
						holder.actionButton.setText(R.string.wait_authority);
						// The button stays disabled only until the row is bound again, because
						// getView re-enables every button it binds.
						holder.actionButton.setEnabled(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// With no error listener, a network failure gives no feedback and the button stays active.
		Response.ErrorListener errorListener = null;
		StringRequest postRequest = new StringRequest(Method.POST, "https://app.example/service/userspace/friends/apply", networkResponse, errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				params.put("online_id", PrefUtils.getOnlineId(AddFriendActivity.this));
				params.put("friend_user_id",userId);
				// This path sends apply_type "1" with empty content and name, unlike the direct
				// request screen, which sends "2" with typed text.
				params.put("apply_type","1");
				params.put("content","");
				params.put("name","");
				return params;
			}
		};
		SApplication.getRequestQueue().add(postRequest);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_add_friend);
		topBar = (NormalTopBar) findViewById(R.id.topBar);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = (TextView) findViewById(R.id.txt_nochat);
		topBar.setTitle(R.string.contacts_friend);
	}

	@Override
	protected void initListeners() {
		// The contacts are read and serialized before the request is built, so the posted JSON is
		// fixed at this moment; contacts changed later are not sent.
		contacts = new ContactLoader().loadContacts(this);
		Gson gson = new Gson();
		final String contactJson = gson.toJson(contacts);

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				try{
					JSONObject resultObj = new JSONObject(responseString);
					if("0".equals(resultObj.getString("return"))){
						Gson gsonParser = new Gson();
						// If "userResources" is absent, get throws a JSONException that the catch
						// below logs, and the list keeps no adapter.
						friends = gsonParser.fromJson(resultObj.get("userResources").toString(),new TypeToken<List<ContactFriendBean>>(){}.getType());
						// With zero matches the list is hidden and no adapter is set. The empty
						// view is left unchanged.
						if(friends.size() == 0){
							listView.setVisibility(View.GONE);
						}else{
							listView.setVisibility(View.VISIBLE);
							listView.setAdapter(adapter = new ContactFriendAdapter());
						}
					}
				}catch (JSONException e1){
					e1.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		};

		StringRequest jsonPostRequest = new StringRequest(Method.POST,"https://app.example/service/userspace/friends/news/contacts",listener,errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("online_id", PrefUtils.getOnlineId(AddFriendActivity.this));
				params.put("contacts", contactJson);
				return params;
			}
		};
		SApplication.getRequestQueue().add(jsonPostRequest);
	}

	@Override
	protected void initData() {
		topBar.findViewById(R.id.bar_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddFriendActivity.this.finish();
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

	class ContactFriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(AddFriendActivity.this, R.layout.item_add_new_friend, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ContactFriendBean friend = friends.get(i);
			// "0" shows the waiting text, "1" the accepted text and "2" the add text. Any other
			// value keeps the text of the recycled row.
			if("0".equals(friend.relation_ship)){
				holder.actionButton.setText(R.string.wait_resp);
			}else if("1".equals(friend.relation_ship)){
				holder.actionButton.setText(R.string.req_friend_accepted);
			}else if("2".equals(friend.relation_ship)){
				holder.actionButton.setText(R.string.add_friend);
			}
			// Re-enabled on every bind, so a button disabled after a successful request becomes
			// tappable again once its row is redrawn or recycled.
			holder.actionButton.setEnabled(true);
			holder.nickname.setText(friend.user_nickname);
			// Shows the contacts label, a colon, and the matched contact's name.
			holder.message.setText(getString(R.string.contacts_friend)+":"+friend.name);
			// When a row has no image, the default avatar replaces any avatar of an earlier row.
			if (!TextUtils.isEmpty(friend.user_img)) {
				ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.photo, R.drawable.default_icon_user, R.drawable.default_icon_user);
				ImageLoader imageLoader = new ImageLoader(SApplication.getRequestQueue(), new BitmapCache());
				imageLoader.get(friend.user_img, imageListener);
			} else {
				holder.photo.setImageResource(R.drawable.default_icon_user);
			}
			// The click sends a request whatever the row's relation_ship value is.
			holder.actionButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendFriendRequest(friend.user_id,holder);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView photo;
			TextView nickname, message;
			TextView actionButton;

			public ViewHolder(View root) {
				photo = (ImageView) root.findViewById(R.id.img_photo);
				nickname = (TextView) root.findViewById(R.id.txt_name);
				message = (TextView) root.findViewById(R.id.txt_msg);
				actionButton = (TextView) root.findViewById(R.id.txt_add);
			}

		}
	}



}
