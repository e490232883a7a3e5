/*
 * Profile page for the user id passed in the "userid" extra. initListeners fetches the profile,
 * fills the avatar, names and the add or delete button, and records a visit whose reply fills up
 * to three thumbnail images. The operate button deletes or applies depending on isFriend, which
 * the profile reply and a successful delete set. Tapping the image area opens UserTrendActivity,
 * first fetching the viewer's own id if none is stored. The user field is shared, and
 * openUserTrends does nothing until the profile reply has set it.
 */
package ht.sview.account.friend;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import ht.svbase.util.UIHelper;
import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.activity.UserTrendActivity;
import ht.sview.bean.UserBean;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.ImageLoader2;
import ht.sview.util.PrefUtils;
import ht.sview.util.ScreenUtil;
import ht.sview.view.NormalTopBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailActivity extends BaseActivity {

	private NormalTopBar topBar;

	private ImageView avatarView;
	private TextView catalogView;
	private TextView nicknameView;
	private LinearLayout imageContainer;

	private Button operateButton;

	private String friendUserId;
	/**
	 * Stays false until the profile reply arrives, so an early tap on the button goes to
	 * applyFriend.
	 */
	private boolean isFriend = false;
	private String onlineId;

	/**
	 * Caps how many images from the visit reply are shown.
	 */
	private int maxImages = 3;
	private String selfId;
	private UserBean user;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_userinfo_detail);

		// The viewer's own id from preferences. It may be empty, in which case the click handler
		// fetches it and saves it.
		selfId = PrefUtils.getUserId(this);

		friendUserId = getIntent().getStringExtra("userid");
		topBar = (NormalTopBar) findViewById(R.id.topBar);
		avatarView = (ImageView) findViewById(R.id.user_img);
		catalogView = (TextView) findViewById(R.id.tv_catalogname);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		imageContainer = (LinearLayout) findViewById(R.id.ll_userdetail_img_container);

		topBar.setTitle(R.string.userinfo_title);
		operateButton = (Button) findViewById(R.id.btn_userdetail_operate);
		findViewById(R.id.ll_userdetail_container).setOnClickListener(
				clickListener);
		// The add or delete button is hidden when viewing one's own profile.
		if (selfId != null && selfId.equals(friendUserId)) {
			operateButton.setVisibility(View.GONE);
		}
		operateButton.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_userdetail_container:
				// With no stored own id, the own profile is fetched (null friend id) and the id is
				// saved before opening trends. The UserBean declared there is local and only
				// supplies the id. openUserTrends still reads the field set by the profile fetch.
				if (TextUtils.isEmpty(selfId)) {
					SviewApi.fetchUserInfo(onlineId, null,
							new BaseResultListener() {
								@Override
								public void onSuccess(Object result) {
									JSONObject ret = (JSONObject) result;
									try {
										if (ret.has("user")) {
											JSONObject userJson = (JSONObject) ret
													.get("user");
											UserBean user = new Gson().fromJson(
													userJson.toString(),
													UserBean.class);
											selfId = user.id;
											PrefUtils.saveUserId(
													UserDetailActivity.this,
													selfId);
											openUserTrends();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				} else {
					openUserTrends();
				}

				break;
			case R.id.btn_userdetail_operate:
				// isFriend picks the action: true removes the friend in place, false opens the
				// apply screen.
				if (isFriend) {
					deleteFriend();
				} else {
					applyFriend();
				}
				break;
			}
		}
	};

	private void openUserTrends() {
		// Passes the viewer's id, the viewed id and the viewed nickname, but only when
		// UIHelper.notNull accepts user. user is assigned only by the profile reply.
		if (UIHelper.notNull(user)) {
			Intent intent = new Intent(this, UserTrendActivity.class);
			intent.putExtra("userid", selfId);
			intent.putExtra("frienduserid", friendUserId);
			intent.putExtra("nickname", user.nickname);
			startActivity(intent);
		}
	}

	@Override
	protected void initListeners() {
		onlineId = PrefUtils.getOnlineId(this);
		// onlineId is set here and also used later by delete. The clickListener path depends on
		// this hook having run first.
		SviewApi.fetchUserInfo(onlineId, friendUserId, new BaseResultListener() {
			@Override
			public void onSuccess(Object result) {
				try {
					JSONObject root = (JSONObject) result;
					// The user object is read back as a JSON string, which Gson then maps onto
					// UserBean.
					String userStr = root.getString("user");
					user = new Gson().fromJson(userStr, UserBean.class);
					catalogView.setText(user.nickname);
					nicknameView.setText(user.name);
					if (!TextUtils.isEmpty(user.photo)) {
						ImageLoader2
								.getInstance(UserDetailActivity.this)
								.displayImage(avatarView,
										user.photo,
										R.drawable.default_icon_user,
										R.drawable.default_icon_user);
					}

					// Relationship "1" marks an existing friend, so the button offers deletion.
					// Any other value, including empty, offers adding.
					if (!TextUtils.isEmpty(user.relationship)
							&& "1".equals(user.relationship)) {
						isFriend = true;
						operateButton
								.setText(getString(R.string.text_delete_friend));
					} else {
						isFriend = false;
						operateButton
								.setText(getString(R.string.text_add_friend));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Records the visit as a history entry of type "5" named by the friend's user id.
		SviewApi.addHistory(onlineId, "5", null, friendUserId, null,
				new BaseResultListener() {
					@Override
					public void onSuccess(Object result) {
						try {
							// Clearing first keeps a repeated callback from stacking extra
							// thumbnails.
							imageContainer.removeAllViews();
							JSONObject ret = (JSONObject) result;
							JSONArray jsonArray = ret.getJSONArray("list");
							if (null != jsonArray && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									// Entries beyond maxImages are skipped, so a list of 5 shows
									// 3. Each thumbnail is an 80dp square with 6dp margins on top,
									// right and bottom.
									if (i < maxImages) {
										JSONObject item = (JSONObject) jsonArray
												.get(i);
										int width = ScreenUtil.dp2px(
												UserDetailActivity.this, 80.0F);
										int margin = ScreenUtil
												.dp2px(UserDetailActivity.this,
														6.0F);
										ImageView imageView = new ImageView(
												UserDetailActivity.this);
										LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
												width, width);
										layoutParams.setMargins(0, margin,
												margin, margin);
										imageView
												.setLayoutParams(layoutParams);

										ImageLoader2
												.getInstance(UserDetailActivity.this)
												.displayImage(imageView,
														item.getString("image"),
														R.drawable.default_icon_user,
														R.drawable.default_icon_user);

										imageContainer.addView(imageView);
									}
								}
							}
						} catch (Exception e) {
							// Any failure, including a missing "image" key, is logged, and the
							// thumbnails added so far stay.
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.resumeTracking(this);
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
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.pauseTracking(this);
	}

	private void applyFriend() {
		Intent intent = new Intent(this, ApplyBuddyActivity.class);
		intent.putExtra("userID", friendUserId);
		// Sends the viewer's own nickname along with the target id to the apply screen.
		intent.putExtra("userNickname", PrefUtils.getNickName(this));
		startActivity(intent);
	}

	private void deleteFriend() {
		// Uses the onlineId loaded in initListeners.
		SviewApi.removeFriend(onlineId, friendUserId,
				new BaseResultListener() {
					@Override
					public void onSuccess(Object result) {
						JSONObject ret = (JSONObject) result;
						// The toast and button change are posted to the main thread whatever
						// thread delivers the callback. After this, isFriend is false, so the next
						// tap applies instead.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UIHelper.showMessage(
										getString(R.string.ViewDeletesuccess));
								operateButton.setText(getString(R.string.text_add_friend));
								isFriend = false;
							}
						});
					}
				});
	}
}
