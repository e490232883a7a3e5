/*
 * Shows incoming friend requests fetched from the server and lets the user accept the pending
 * ones. A POST carrying the stored online id returns an "applys" array, which Gson turns into the
 * requests list that the inner adapter renders. Tapping a pending row's button posts an acceptance
 * and updates that request's relationship in place. The header row starts a contacts permission
 * request, and when it is granted the contact-based friend screen opens. initViews must run before
 * initData, because initData uses the top bar and the header view that initViews creates.
 */
package ht.sview.account.friend;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import ht.svbase.util.UIHelper;
import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.api.BitmapCache;
import ht.sview.bean.ReqFriendBean;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.ImageLoader2;
import ht.sview.util.PrefUtils;
import ht.sview.util.permission.OnPermissionDenied;
import ht.sview.util.permission.OnPermissionGranted;
import ht.sview.util.permission.PermissionHelper;
import ht.sview.view.NormalTopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcceptAddFriendActivity extends BaseActivity {
	private NormalTopBar topBar;
	private ListView listView;
	private TextView emptyView;
	private View headerView;
	private FriendRequestAdapter adapter;
	/**
	 * The list is swapped out whole when a non-empty response arrives, not appended to; the
	 * adapter reads it through this field on each call, so it always sees the current list.
	 */
	private List<ReqFriendBean> requests = new ArrayList<>();
	private TextView addContactView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Accepts one request. On any response the matching request is marked accepted, the row's button
	 * is restyled and the list is redrawn, so a recycled row is styled by its own request; the
	 * response body is not checked, so a server-side refusal still shows as accepted. With no
	 * error listener, a network failure leaves the row unchanged.
	 */
	private void sendAcceptRequest(final String applyUserId, final FriendRequestAdapter.ViewHolder holder) {
		Response.Listener<String> networkResponse = new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				for (ReqFriendBean r : requests) {
					if (applyUserId.equals(r.apply_user_id)) {
						r.relationship = "1";
					}
				}
				holder.actionButton.setText(R.string.req_friend_accepted);
				holder.actionButton.setBackgroundResource(R.color.transparent);
				holder.actionButton.setTextColor(Color.parseColor("#7F7F7F"));
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		Response.ErrorListener errorListener = null;
		StringRequest postRequest = new StringRequest(Method.POST, "https://app.example/service/userspace/friends/answer", networkResponse, errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> params = new HashMap<>();
				// Volley calls getParams when it builds the request body, so the online id is read
				// at send time rather than when the listener is created.
				params.put("online_id", PrefUtils.getOnlineId(AcceptAddFriendActivity.this));
				params.put("apply_user_id",applyUserId);
				params.put("answer_type","1");
				return  params;
			}
		};
		SApplication.getRequestQueue().add(postRequest);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_accept_add_friend);
		topBar = (NormalTopBar) findViewById(R.id.topBar);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = (TextView) findViewById(R.id.txt_nochat);
		headerView = View.inflate(this, R.layout.header_req_add_friend, null);
		addContactView = (TextView) headerView.findViewById(R.id.add_contact_friend);
		// The header is added before any adapter is set, which older ListView versions require. It
		// stays visible above the rows even when the list is empty.
		listView.addHeaderView(headerView);
		topBar.setTitle(R.string.new_friend);
	}

	@Override
	protected void initListeners() {
		// query
		Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                try{
                	JSONObject resultObj = new JSONObject(responseString);
                	// A "return" of "0" means success, and any other value shows the server's
                	// "msg" text. Empty and non-empty results both build a fresh adapter, so the
                	// list is redrawn either way.
                	if("0".equals(resultObj.getString("return"))){
						JSONArray applysArr = resultObj.getJSONArray("applys");
						if(applysArr.length() == 0){
							emptyView.setVisibility(View.VISIBLE);
							// On an empty result, requests is not reassigned, so it keeps its
							// earlier contents; on first load that is the empty list from the
							// field initializer, giving a count of 0.
							listView.setAdapter(adapter = new FriendRequestAdapter());
						}else{
							emptyView.setVisibility(View.GONE);
							Gson gson = new Gson();
							requests = gson.fromJson(applysArr.toString(),new TypeToken<List<ReqFriendBean>>(){}.getType());
							listView.setAdapter(adapter = new FriendRequestAdapter());
						}
                	}else{
                		UIHelper.showMessage(AcceptAddFriendActivity.this,resultObj.getString("msg"));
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

        StringRequest jsonPostRequest = new StringRequest(Method.POST,"https://app.example/service/userspace/friends/news",listener,errorListener){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("online_id", PrefUtils.getOnlineId(AcceptAddFriendActivity.this));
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
				AcceptAddFriendActivity.this.finish();
			}
		});

		addContactView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 10 links this request to the two methods annotated with requestCode
				// = 10 below.
				PermissionHelper.with(AcceptAddFriendActivity.this)
						.setRequestCode(10)
						.setPermissions(new String[]{Manifest.permission.READ_CONTACTS})
						.execute();
			}
		});

	}

	class FriendRequestAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return requests.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns null, so rows are looked up by index in requests, never through getItem.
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
				convertView = View.inflate(AcceptAddFriendActivity.this, R.layout.item_add_new_friend, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Clears the recycled row's avatar so an earlier request's photo does not stay on
				// a row whose request has no photo.
				holder.photo.setImageResource(0);
			}

			final ReqFriendBean request = requests.get(i);
			holder.nickname.setText(request.apply_user_nickname);
			if (!TextUtils.isEmpty(request.apply_user_photo)) {
				final ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.photo, R.drawable.default_icon_user, R.drawable.default_icon_user);
				ImageLoader imageLoader = new ImageLoader(SApplication.getRequestQueue(), new BitmapCache());
				imageLoader.get(request.apply_user_photo, imageListener);
				ImageLoader2.getInstance(parent.getContext())
						.displayImage(holder.photo, request.apply_user_photo,
								R.drawable.default_icon_user, R.drawable.default_icon_user);

			}

			// "0" shows the accept button, "1" the grey accepted text, and "2" the refuse text.
			// Any other value leaves the text and colours that the recycled row already had.
			if ("0".equals(request.relationship)) {
				holder.actionButton.setText(R.string.req_friend_accept);
				holder.actionButton.setBackgroundResource(R.drawable.shape_friend_accept);
				holder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
			} else if ("1".equals(request.relationship)) {
				holder.actionButton.setText(R.string.req_friend_accepted);
				holder.actionButton.setBackgroundResource(R.color.transparent);
				holder.actionButton.setTextColor(Color.parseColor("#7F7F7F"));
			} else if ("2".equals(request.relationship)) {
				holder.actionButton.setText(R.string.req_friend_refuse);
				holder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
			}

            // The listener is set again on every bind so it captures this row's request and
            // holder. It acts only while relationship is "0", so once the response sets "1",
            // further taps do nothing.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					if("0".equals(request.relationship)) {
						sendAcceptRequest(request.apply_user_id, holder);
						// The confirmation appears at once, before the server replies.
						UIHelper.showMessage(activity, getResources().getString(R.string.req_friend_accepted));
					}
                }
            });

			return convertView;
		}

		class ViewHolder {
			ImageView photo;
			TextView nickname;
			TextView actionButton;

			public ViewHolder(View root) {
				photo = (ImageView) root.findViewById(R.id.img_photo);
				nickname = (TextView) root.findViewById(R.id.txt_name);
				actionButton = (TextView) root.findViewById(R.id.txt_add);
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

	// 申请通讯录好友加好友权限
	@OnPermissionDenied(requestCode = 10)
	public void onContactsPermissionDenied(){
		// Shown when the contacts permission for request code 10 is refused; the contact friend
		// screen is not opened.
		UIHelper.showMessage("请允许通讯录权限！");
	}

	@OnPermissionGranted(requestCode = 10)
	public void onContactsPermissionGranted(){
		startActivity(new Intent(this, AddFriendActivity.class));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the result to PermissionHelper after the platform handling; the annotated
		// handlers above are the ones tied to request code 10.
		PermissionHelper.handleResult(this, requestCode, permissions);
	}

}
