/*
 * Shows a pull-to-refresh list of shared model files ("trends") from the share-listing service,
 * and lets the user like them, comment on them, search them, and download and open them. initViews
 * takes one of two paths. It either shows the cached first page and calls loadTrends(true), or,
 * when a share id came in the arguments, it asks for that single share. Each response is parsed
 * into fetchedTrends, and updateList merges it into trends, replacing on refresh and appending on
 * load-more; TrendAdapter binds trends by reading that field. The comment panel is shared by every
 * row, so the click that opens it must first set selectedTrend, selectedHolder, replyToId and
 * replyingToComment, which the commit button then reads.
 */
package ht.sview.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.account.LoginActivity;
import ht.sview.account.friend.UserDetailActivity;
import ht.sview.api.DownloadTask;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.NewTrendBean;
import ht.sview.bean.UserBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.CacheManager;
import ht.sview.util.FileSizeFormatter;
import ht.sview.util.ImageLoader2;
import ht.sview.util.PrefUtils;
import ht.sview.util.TagLayoutHelper;
import ht.sview.view.AlertDialogView;
import ht.sview.view.CommentView;
import ht.sview.view.ConfirmPopupView;
import ht.sview.view.SearchView;
import ht.sview.widget.AutoNewLineLayout;
import ht.sview.widget.ListDividerDecoration;
import ht.sview.widget.PullToRefreshLayout;
import ht.sview.widget.PullableRecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetTrendsFragment extends BaseFragment implements
		PullToRefreshLayout.RefreshListener {

	private static String defaultFlag = "1";
	private ImageView headerImage;
	private String currentUserId;
	private String likesText;
	private ImageView iconImage;
	/**
	 * Overwritten on every bind with the download record for the row being bound, so it holds the
	 * record of whichever row was bound last.
	 */
	private DownLoadModelBean localModel;
	private ProgressDialog loadingDialog;
	private String searchKeyword;
	private PullToRefreshLayout refreshLayout;
	private PullableRecyclerView recyclerView;
	private LinearLayoutManager linearLayoutManager;
	private GridLayoutManager gridLayoutManager;
	private ListDividerDecoration listDivider;
	private DownloadTask downloadTask;
	private AlertDialog confirmDialog;
	/**
	 * These three fields back the emoji filter on commentInput: beforeTextChanged snapshots the
	 * text, and onTextChanged restores it when an emoji is inserted.
	 */
	private int selectionEnd;
	private String previousText;
	private boolean ignoreTextChange;
	/**
	 * Set only by onRefresh and onLoadMore. They stay null until the user pulls, so every finish
	 * call on them checks for null first.
	 */
	PullToRefreshLayout pullDownLayout;
	PullToRefreshLayout pullUpLayout;
	String localPath;
	private View rootView;
	private TrendAdapter adapter;
	private int pageIndex;
	private LinearLayout commentPanel;
	private EditText commentInput;
	private Button commitButton;
	/**
	 * Set by the comment button or by tapping someone else's comment, then read by the commit
	 * button to know which row and share the new comment belongs to.
	 */
	private TrendViewHolder selectedHolder;
	private NewTrendBean selectedTrend;
	private InputMethodManager inputMethodManager;
	private DownloadDao trendDao;
	private Gson gson;
	private SearchView searchView;
	/**
	 * trends backs the adapter. fetchedTrends holds the most recently parsed page until updateList
	 * merges it in.
	 */
	List<NewTrendBean> trends = new ArrayList<>();
	List<NewTrendBean> fetchedTrends = new ArrayList<>();
	/**
	 * Filled from the fragment arguments. While it is non-empty, initViews requests only that
	 * share; it is cleared once a list or share response arrives.
	 */
	private String shareId = null;
	/**
	 * Reused by showLikes, which resets its length before each join.
	 */
	private StringBuffer likeNamesBuffer = new StringBuffer();

	/**
	 * "0" sends a top-level comment; any other value is the commentid being replied to.
	 */
	private String replyToId = "0";
	/**
	 * Set to false whenever an update brings no items.
	 */
	private boolean hasMore = true;
	private boolean searchMode = false;
	private boolean sharedPending = false;
	private boolean loadingMore = false;
	private boolean replyingToComment = false;
	private String accountName;
	private String accountToken;

	/**
	 * A new dialog is made for each download. The cancel button and onPause set it to null, and
	 * the download callbacks skip it when it is null.
	 */
	private ProgressDialog downloadDialog = null;

	/**
	 * Holds the current user's like found by unlikeTrend; cleared when the unlike response
	 * arrives.
	 */
	NewTrendBean.LikesBean myLike = null;

	/**
	 * rootView survives view recreation, but initViews runs on every call, so listeners are
	 * re-attached and the list is loaded again each time.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		trendDao = new DownloadDao(activity);
		gson = new Gson();
		readArguments();
		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_trends, null);
		}
		// A reused rootView may still be attached to its previous container, and returning a view
		// that already has a parent makes the framework's addView throw, so it is detached first.
		ViewGroup viewgroup = (ViewGroup) rootView.getParent();
		if (null != viewgroup) {
			viewgroup.removeView(rootView);
		}
		initViews();
		return rootView;
	}

	/**
	 * Spinner dialog that cannot be dismissed by touching outside it.
	 */
	private void showLoadingDialog() {
		loadingDialog = new ProgressDialog(activity,
				ProgressDialog.THEME_HOLO_LIGHT);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(getActivity().getString(
				R.string.state_load_more));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Re-reads the user on every resume. Analytics page start is skipped while the paused flag is
	 * set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadCurrentUser();
		if (!paused) {
			AnalyticsHelper.pageStart(this);
		}
	}

	/**
	 * Only runs with a stored online id. The response's "user" object is parsed into UserBean, and
	 * its id goes into currentUserId, which the comment-delete and unlike paths compare against.
	 * Without a token, currentUserId keeps whatever value it had.
	 */
	private void loadCurrentUser() {
		userToken = PrefUtils.getOnlineId(activity);
		if (!TextUtils.isEmpty(userToken)) {
			SviewApi.fetchUserInfo(userToken, null, new BaseResultListener() {

				@Override
				public void onSuccess(Object result) {
					JSONObject json = (JSONObject) result;
					try {
						if (json.has("user")) {// 判断user字符串是否存在于json
							JSONObject user = (JSONObject) json.get("user");
							UserBean managerRole = new Gson().fromJson(
									user.toString(), UserBean.class);
							currentUserId = managerRole.id;
							PrefUtils.saveUserId(getActivity(), currentUserId);
							PrefUtils.saveNickName(getActivity(),
									managerRole.nickname);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	/**
	 * A "param" JSON string carrying "shareid" takes priority over a plain "targetid". Malformed
	 * JSON or a missing key throws JSONException, which leaves shareId unchanged.
	 */
	private void readArguments() {
		try {
			Bundle arguments = getArguments();
			if (arguments != null) {
				String params = arguments.getString("param");
				String string = arguments.getString("targetid");
				if (!TextUtils.isEmpty(params)) {
					JSONObject jsonObject = new JSONObject(params);
					shareId = jsonObject.getString("shareid");
				} else if (!TextUtils.isEmpty(string)) {
					shareId = string;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initViews() {
		hideKeyboardOnTouch(rootView.findViewById(R.id.container), activity);
		// When the view is recreated while a pull-down refresh is still open, that refresh is
		// finished as succeeded so its indicator stops.
		if (null != pullDownLayout) {
			pullDownLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		}

		commentPanel = (LinearLayout) rootView
				.findViewById(R.id.ll_fill_comment);

		commentInput = (EditText) rootView.findViewById(R.id.et_comment);
		commitButton = (Button) rootView.findViewById(R.id.btn_comment_commit);
		refreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.sview_view_file_rv);
		refreshLayout.setOnRefreshListener(this);
		recyclerView = (PullableRecyclerView) rootView
				.findViewById(R.id.clouddialog_file_rv);
		// Turning off change animations keeps notifyDataSetChanged from cross-fading every row.
		SimpleItemAnimator itemAnimator = ((SimpleItemAnimator) recyclerView.getItemAnimator());
		itemAnimator.setSupportsChangeAnimations(false);
		searchView = (SearchView) rootView.findViewById(R.id.searchView);
		searchView.setOnSearchLisetner(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(String searchWord) {
				hideKeyboard(getActivity());
				// Search mode is switched on even for an empty word, which only shows a message
				// and sends no request.
				setSearchState(true, searchWord);
				if (TextUtils.isEmpty(searchWord)) {
					UIHelper.showMessage(activity, getString(R.string.no_key));
				} else {
					// Asks for up to 10 matching shares; parseTrendList replaces the whole list
					// with the result.
					SviewApi.listShares(userToken, null, null, "10", null,
							searchWord, new BaseResultListener() {
								@Override
								public void onSuccess(Object result) {
									String jsonText = result.toString();
									parseTrendList(jsonText);
								}
							});
				}
			}

			@Override
			public void onCancel() {
				setSearchState(false, null);
				hideKeyboard(getActivity());
				// View.VISIBLE is 0, so this re-shows a list that an empty search result had
				// hidden.
				if (recyclerView.getVisibility() != 0) {
					recyclerView.setVisibility(View.VISIBLE);
				}
			}
		});

		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The text is sent trimmed, with the selected share and replyToId. The panel and
				// keyboard are hidden straight after the request is sent, without waiting for the
				// response.
				SviewApi.addComment(userToken,
						commentInput.getText().toString().trim(),
						selectedTrend.shareid, replyToId,
						new BaseResultListener() {

							@Override
							public void onSuccess(Object result) {
								try {
									JSONObject json = (JSONObject) result;
									NewTrendBean.CommentsBean newComment = new Gson()
											.fromJson(json.toString(),
													NewTrendBean.CommentsBean.class);
									// content and type are overwritten locally. The text is read
									// again from commentInput, which is cleared only inside this
									// callback, and type "1" marks a reply so createCommentView
									// shows the reply target.
									newComment.content = commentInput.getText()
											.toString().trim();
									newComment.type = replyingToComment ? "1"
											: "0";
									CommentView commentView = createCommentView(
											newComment, selectedHolder,
											selectedTrend.comments,
											selectedTrend);
									// The view and the list entry are both appended at the end, so
									// the child order of commentsLayout keeps matching the
									// comments list.
									selectedHolder.commentsLayout.addView(
											commentView,
											selectedHolder.commentsLayout
													.getChildCount());
									selectedTrend.comments.add(
											selectedTrend.comments.size(),
											newComment);
									commentInput.setText("");
									commentInput.requestFocus();
									selectedHolder.commentCount.setText("("
											+ String.valueOf(selectedTrend.comments
													.size()) + ")");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				commentPanel.setVisibility(View.GONE);
				inputMethodManager.hideSoftInputFromWindow(
						commentInput.getWindowToken(), 0);
			}
		});

		commentInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!ignoreTextChange) {
					// Inserts shorter than two chars are let through. Typing one emoji inserts a
					// surrogate pair, so count is 2, containsEmoji returns true, and the text goes
					// back to the snapshot with the cursor at the end. A single BMP symbol such as
					// U+00A9 has count 1 and is not filtered here.
					if (count < 2
							|| !containsEmoji(s.subSequence(start,
									start + count).toString())) {
						return;
					}
					// The flag is set before setText because setText fires the watcher again. The
					// nested beforeTextChanged then skips the snapshot, and the nested
					// onTextChanged just clears the flag.
					ignoreTextChange = true;
					UIHelper.showMessage(getString(R.string.unSupportEmoji));
					commentInput.setText(previousText);
					Editable editable = commentInput.getText();
					if (editable instanceof Spannable) {
						Selection.setSelection((Spannable) editable,
								editable.length());
					}
				} else {
					ignoreTextChange = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int before, int count) {
				if (!ignoreTextChange) {
					// Snapshot taken before every user edit; this is what onTextChanged restores.
					selectionEnd = commentInput.getSelectionEnd();
					previousText = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The length is checked untrimmed, so text made only of spaces also enables the
				// button.
				if (editable.toString().length() > 0) {
					commitButton.setEnabled(true);
				} else {
					commitButton.setEnabled(false);
				}

			}
		});

		setSearchState(false, null);
		if (TextUtils.isEmpty(shareId)) {
			JSONArray jsonArray = null;
			// The "netshare" cache is written by loadTrends with each refresh page, so the last
			// first page shows at once while the network load runs.
			jsonArray = CacheManager.get(activity).getAsJSONArray("netshare");
			if (jsonArray != null) {
				cacheTrends(jsonArray);
			}
			loadTrends(true);
		} else {
			requestSharedTrend();
		}
	}

	private void setSearchState(boolean searching, String searchWord) {
		searchMode = searching;
		searchKeyword = searchWord;
	}

	/**
	 * Any "return" value other than "0" leaves the list untouched. A non-empty "list" assigns a
	 * new list object to trends, which the adapter sees because it reads the field; an empty one
	 * hides the whole refresh layout.
	 */
	private void parseTrendList(String jsonText) {
		try {
			JSONObject json = new JSONObject(jsonText);
			if (!"0".equals(json.getString("return"))) {
				return;
			}
			JSONArray list = json.getJSONArray("list");
			if (list.length() > 0) {
				trends.clear();
				Type listType = new TypeToken<ArrayList<NewTrendBean>>() {
				}.getType();
				trends = gson.fromJson(list.toString(), listType);
				refreshLayout.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			} else {
				refreshLayout.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void requestSharedTrend() {

		// POSTs shareid as a form parameter. No error listener is passed, so a failed request
		// gives no callback here.
		StringRequest jsonPostRequest = new StringRequest(
				Request.Method.POST, "https://api.example/service/userspace/shares/search",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						parseSharedTrend(response);

					}
				}, null) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("shareid", shareId);
				return params;
			}

		};
		if (jsonPostRequest != null)
			appSession.add(jsonPostRequest);
	}

	private void parseSharedTrend(String response) {

		// Cleared first so that a later initViews, after view recreation, takes the normal list
		// path instead of asking for this share again.
		shareId = null;
		try {
			if (response != null & response.length() > 0) {
				JSONObject json = new JSONObject(response);
				if (!"0".equals(json.getString("return"))) {
					refreshLayout.setVisibility(View.GONE);
					return;
				}
				// Here "list" is a single share object, not an array.
				JSONObject object = json.getJSONObject("list");
				NewTrendBean bean = new Gson().fromJson(object.toString(),
						NewTrendBean.class);
				// On a fresh fragment fetchedTrends is empty, so the refresh-mode update leaves
				// trends holding just this share.
				fetchedTrends.add(bean);
				refreshLayout.setVisibility(View.VISIBLE);
				updateList(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Parses the cached array into fetchedTrends and shows it as a refresh, replacing the list.
	 */
	private void cacheTrends(JSONArray jsonArray) {
		String jsonText = jsonArray.toString();
		fetchedTrends = gson.fromJson(jsonText,
				new TypeToken<List<NewTrendBean>>() {
				}.getType());
		updateList(true);
	}

	/**
	 * Paging uses the sn of the last item as the cursor: with 10 items shown, a pull-up sends item
	 * 10's sn and the next page is appended. A refresh sends no cursor to get the first page, and
	 * the search word goes along only on a load-more in search mode. With an empty list a
	 * load-more sends no cursor either, so it asks for the first page.
	 */
	private void loadTrends(final boolean refresh) {
		String lastId = null, searchWord = null;
		if (trends.size() > 0) {
			trends.get(0).getSn();
			lastId = trends.get(trends.size() - 1).getSn();
			if (refresh) {
				lastId = null;
			} else if (searchMode) {
				searchWord = searchKeyword;
			}
		}
		SviewApi.listShares(userToken, null, lastId, "10", null, searchWord,
				new BaseResultListener() {
					@Override
					public void onSuccess(Object result) {
						// Any list response ends the single-share mode.
						shareId = null;
						try {
							JSONObject resultObject = (JSONObject) result;
							String errorMsg = resultObject.getString("return");
							if (!"0".equals(errorMsg)) {
								UIHelper.showMessage(activity,
										resultObject.getString("msg"));
								if (refresh) {
									if (pullDownLayout != null) {
										pullDownLayout.refreshFinish(PullToRefreshLayout.FAIL);
									}
								} else {
									if (pullUpLayout != null) {
										pullUpLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
									}
								}
								return;
							}
							JSONArray jsonArray = null;
							jsonArray = resultObject.getJSONArray("list");
							String jsonString = jsonArray.toString();

							// Only refresh pages are cached, so the cache holds the newest first
							// page.
							if (refresh) {
								// cached for seven days
								CacheManager
										.get(activity)
										.put("netshare", jsonArray, 604800);
							}
							fetchedTrends = gson
									.fromJson(jsonString,
											new TypeToken<List<NewTrendBean>>() {
											}.getType());
							// An empty page keeps the items already shown; updateList only shows
							// the no-more message.
							updateList(refresh);
							if (refresh) {
								// As on the failure paths, each call is skipped when no pull
								// gesture has set the layout; the initial load from initViews
								// reaches here with no pull.
								if (pullDownLayout != null) {
									pullDownLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
								}
							} else {
								if (pullUpLayout != null) {
									pullUpLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (refresh) {
								if (pullDownLayout != null) {
									pullDownLayout.refreshFinish(PullToRefreshLayout.FAIL);
								}
							} else {
								if (pullUpLayout != null) {
									pullUpLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
								}
							}
						}
					}

					@Override
					public void onError(int errorCode) {
						// With an empty list nothing is finished, so a pull indicator on an empty
						// list is not stopped by this path.
						if (trends.size() != 0) {
							if (pullUpLayout != null) {
								pullUpLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
							}
							if (null != pullDownLayout) {
								pullDownLayout.refreshFinish(PullToRefreshLayout.FAIL);
							}
							loadingMore = false;
						}
					}

				});
	}

	/**
	 * Example: with 10 items shown and a load-more page of 10, the list grows to 20 in order; a
	 * refresh instead replaces all 10 with the new page. The adapter, layout manager and divider
	 * are set up on the first update only, so the divider decoration is added once and later calls
	 * just notify.
	 */
	private void updateList(boolean refresh) {
		if (fetchedTrends != null && fetchedTrends.size() > 0) {
			if (refresh) {
				trends.clear();
				trends.addAll(fetchedTrends);
			} else {
				int addCount = fetchedTrends.size();
				for (int i = 0; i < addCount; i++) {
					trends.add(trends.size(), fetchedTrends.get(i));
				}
			}
		} else {
			hasMore = false;
			UIHelper.showMessage(getString(refresh ? R.string.refresh_no_more
					: R.string.load_no_more));
		}
		if (adapter == null) {
			adapter = new TrendAdapter();
			recyclerView.setLayoutManager(getLayoutManager());
			if (listDivider == null) {
				listDivider = new ListDividerDecoration(activity, LinearLayout.VERTICAL);
			}
			listDivider.setShowDivider(true);
			recyclerView.addItemDecoration(listDivider);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reuses a single LinearLayoutManager, created on first request.
	 */
	private RecyclerView.LayoutManager getLayoutManager() {
		if (linearLayoutManager == null) {
			linearLayoutManager = new LinearLayoutManager(activity);
		}
		return linearLayoutManager;
	}

	/**
	 * Holds the view lookups of one row so binding does not search the row layout again.
	 */
	static class TrendViewHolder extends RecyclerView.ViewHolder {

		TextView nicknameView;
		TextView sharedInfoView;
		TextView sharedDateView;
		ImageView avatarView;
		ImageView previewImage;
		TextView fileNameView;
		TextView fileSizeView;
		LinearLayout annotateLayout;
		LinearLayout collectLayout;
		LinearLayout downloadLayout;
		LinearLayout commentButtonLayout;
		LinearLayout previewLayout;
		LinearLayout likeLayout;
		LinearLayout commentsLayout;
		TextView annotateCount;
		TextView likesView;
		ImageView likesIcon;
		TextView commentCount;
		ImageView downloadStatusIcon;
		TextView skimCountView;
		TextView downloadCountView;
		AutoNewLineLayout tagsLayout;

		public TrendViewHolder(View itemView) {
			super(itemView);

			sharedInfoView = (TextView) itemView.findViewById(R.id.shared_info);
			sharedDateView = (TextView) itemView.findViewById(R.id.shared_date);
			avatarView = (ImageView) itemView.findViewById(R.id.user_header);
			nicknameView = (TextView) itemView.findViewById(R.id.user_nickname);

			previewImage = (ImageView) itemView
					.findViewById(R.id.share_pre_modle);
			fileNameView = (TextView) itemView
					.findViewById(R.id.sharemodle_filename);
			fileSizeView = (TextView) itemView
					.findViewById(R.id.sharemodel_size);

			annotateLayout = (LinearLayout) itemView
					.findViewById(R.id.ctrl_annotates);
			collectLayout = (LinearLayout) itemView
					.findViewById(R.id.ctrl_collect);
			downloadLayout = (LinearLayout) itemView
					.findViewById(R.id.ctrl_download);
			annotateCount = (TextView) itemView.findViewById(R.id.anno_count);

			likeLayout = (LinearLayout) itemView.findViewById(R.id.ctrl_like);
			commentsLayout = (LinearLayout) itemView
					.findViewById(R.id.comments);
			commentButtonLayout = (LinearLayout) itemView
					.findViewById(R.id.ctrl_comments);
			commentCount = (TextView) itemView.findViewById(R.id.comment_count);
			previewLayout = (LinearLayout) itemView
					.findViewById(R.id.model_preview);
			likesView = (TextView) itemView.findViewById(R.id.likes);
			likesIcon = (ImageView) itemView.findViewById(R.id.likesicon);
			downloadStatusIcon = (ImageView) itemView.findViewById(R.id.iv_mttrends_status_download);
			skimCountView = (TextView) itemView.findViewById(R.id.text_skim_count);
			downloadCountView = (TextView) itemView.findViewById(R.id.text_download_count);
			tagsLayout = (AutoNewLineLayout) itemView.findViewById(R.id.trends_container_tags);
		}

	}

	/**
	 * Remembers the layout so the response can finish its pull animation.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout recyclerView) {
		pullDownLayout = recyclerView;
		loadTrends(true);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout recyclerView) {
		pullUpLayout = recyclerView;
		loadTrends(false);
	}

	/**
	 * Reads the fragment's trends field on each call, so replacing that list object is picked up
	 * on the next notify.
	 */
	class TrendAdapter extends RecyclerView.Adapter {

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindTrend((TrendViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createTrendHolder(parent, viewType);
		}

		public TrendViewHolder createTrendHolder(ViewGroup parent, int i) {
			View rootView = LayoutInflater
					.from(activity)
					.inflate(
							R.layout.item_list_net_trends_fragment,
							parent, false);
			return new TrendViewHolder(rootView);
		}

		public void bindTrend(final TrendViewHolder holder, int i) {
			final NewTrendBean trend = trends.get(i);
			bindActions(holder, trend);
			// Looks up the local download by the share's md5; a row counts as downloaded only if
			// the recorded file still exists on disk.
			localModel = trendDao.getByMd5(trend.md5);
			boolean fileExists = false;
			if (localModel != null) {
				if (new File(localModel.file_path).exists()) {
					fileExists = true;
				}
			}
			if (fileExists) {
				holder.downloadStatusIcon.setVisibility(View.VISIBLE);
				holder.downloadStatusIcon.setImageResource(R.drawable.sview_file_download);
			} else {
				holder.downloadStatusIcon.setVisibility(View.VISIBLE);
				holder.downloadStatusIcon.setImageResource(R.drawable.sview_file_undownload);
			}

			// viewcount is a string parsed with Integer.valueOf; a negative count hides the
			// view-count text.
			if (Integer.valueOf(trend.viewcount) >= 0) {
				holder.skimCountView.setVisibility(View.VISIBLE);
				String viewText = activity.getResources().getString(R.string.view_count,
						Integer.valueOf(trend.viewcount));
				holder.skimCountView.setText(viewText);
			} else {
				holder.skimCountView.setVisibility(View.GONE);
			}
			holder.downloadCountView.setVisibility(View.GONE);
			holder.previewLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openTrendFile(holder, trend);
				}
			});
			holder.collectLayout.setVisibility(View.GONE);
			holder.downloadLayout.setVisibility(View.GONE);
			holder.nicknameView.setText(trend.nickname);
			holder.sharedDateView.setText(trend.sharetime);
			holder.sharedInfoView.setText(trend.des);
			if (TextUtils.isEmpty(trend.name)) {
				holder.fileNameView.setText(trend.filename);
			} else {
				holder.fileNameView.setText(trend.name);
			}
			if (trend.comments != null) {
				if (trend.comments.size() == 0) {
					holder.commentCount.setText(R.string.tv_comment);
				} else {
					holder.commentCount.setText(("(" + String
							.valueOf(trend.comments.size()) + ")"));
				}
			}
			if (trend.filesize != 0.0F) {
				holder.fileSizeView.setText(FileSizeFormatter
						.format(trend.filesize));
			} else {
				holder.fileSizeView.setText(R.string.unknown);
			}
			if (!TextUtils.isEmpty(trend.image)) {
				// Spaces in the image URL become %20, and the result is written back into the bean
				// so later binds use it as is.
				if (trend.image.contains(" ")) {
					trend.image = trend.image.replace(" ", "%20");
				}
				ImageLoader2.getInstance(activity).displayImage(holder.previewImage, trend.image, R.drawable.sview_svl_icon, R.drawable.sview_svl_icon);
			}
			if (trend.photo != null) {
				ImageLoader2.getInstance(activity).displayImage(holder.avatarView, trend.photo, R.drawable.default_icon_user, R.drawable.default_icon_user);
			} else {
				holder.avatarView.setImageResource(R.drawable.default_icon_user);
			}
			if (null != trend.comments) {
				final List<NewTrendBean.CommentsBean> comments = trend.comments;
				// Comment views are rebuilt from the list on every bind. Clearing first keeps a
				// rebind of the same row from doubling them.
				holder.commentsLayout.removeAllViews();
				for (final NewTrendBean.CommentsBean comment : comments) {
					final CommentView commentView = createCommentView(comment,
							holder, comments, trend);
					holder.commentsLayout.addView(commentView,
							holder.commentsLayout.getChildCount());
				}
			}

			holder.likeLayout.setVisibility(View.VISIBLE);
			final List<NewTrendBean.LikesBean> likes = trend.likes;
			showLikes(likes, holder);
			

			TagLayoutHelper.fillTags(activity, holder.tagsLayout, 3, trend.getTags(),
					null);

			// The liked icon comes from a substring test of the current nickname against the
			// displayed liker names, not from user ids.
			String personNickName = PrefUtils.getNickName(activity);
			String textLikes = holder.likesView.getText().toString();

			if (!userToken.equals("")) {
				if (personNickName == null || likes == null || !textLikes.contains(personNickName)) {
					holder.likeLayout.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_unlike);
				} else {
					holder.likeLayout.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_like);
				}
			} else {
				holder.likeLayout.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_unlike);
			}
		}

		@Override
		public int getItemCount() {
			return trends.size();
		}

		/**
		 * Returning the position gives every row its own view type, so RecyclerView reuses a
		 * holder only for the same position.
		 */
		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Example: likes named A, B and C give "A、B、C", which is also kept in likesText. A null or
	 * empty list clears the text and hides both the text and the icon.
	 */
	private void showLikes(List<NewTrendBean.LikesBean> likes, TrendViewHolder holder) {
		if (likes != null && likes.size() > 0) {
			likeNamesBuffer.setLength(0);
			for (int i = 0; i < likes.size(); i++) {
				NewTrendBean.LikesBean like = likes.get(i);
				likeNamesBuffer.append(like.getNickname());
				if (i != likes.size() - 1) {
					likeNamesBuffer.append("、");
				}
			}
			likesText = likeNamesBuffer.toString();
			holder.likesView.setVisibility(View.VISIBLE);
			holder.likesIcon.setVisibility(View.VISIBLE);
			holder.likesView.setText(likesText);
		} else {
			holder.likesView.setText("");
			holder.likesView.setVisibility(View.GONE);
			holder.likesIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one comment row. Type "1" shows a reply target when tonickname is present. A tap
	 * sends a logged-out user to login, offers deletion of the user's own comment, and otherwise
	 * opens the reply input aimed at that comment.
	 */
	private CommentView createCommentView(final NewTrendBean.CommentsBean comment,
			final TrendViewHolder holder, final List<NewTrendBean.CommentsBean> comments,
			final NewTrendBean trend) {
		final CommentView commentView = new CommentView(activity);
		commentView.setCommentor(comment.nickname);
		if ("1".equals(comment.type)) {
			if (comment.tonickname != null) {
				commentView.setReplyTarget(true, comment.tonickname);
			}
		} else {
			commentView.setReplyTarget(false, null);
		}
		commentView.setCommentContent(comment.content);
		commentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Set before the login check, so the next commit is sent as a reply type even if
				// login intervenes.
				replyingToComment = true;
				if (TextUtils.isEmpty(PrefUtils.getOnlineId(activity))) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				} else {
					// currentUserId is filled by the user info request in onResume; before it
					// returns the comment is treated as someone else's.
					if (currentUserId != null && currentUserId.equals(comment.userid)) {
						final ConfirmPopupView confirmView = new ConfirmPopupView(activity);
						final PopupWindow popupWindow = new PopupWindow(confirmView,
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
						popupWindow.showAtLocation(rootView, Gravity.LEFT, 0, 0);
						confirmView.setListener(new ConfirmPopupView.ConfirmListener() {
							@Override
							public void onConfirm() {
								popupWindow.dismiss();
								// The view and list entry are removed at once, before the server
								// answers. The count passed on is the size after this local
								// removal.
								holder.commentsLayout.removeView(commentView);
								comments.remove(comment);
								requestCommentCount(comment.commentid, holder, comments.size());
							}

							@Override
							public void onCancel() {
								popupWindow.dismiss();
							}
						});
					} else {
						selectedTrend = trend;
						replyToId = comment.commentid;
						selectedHolder = holder;
						showReplyInput(true, comment);
					}
				}
			}
		});
		return commentView;
	}

	/**
	 * Shows the shared comment panel and focuses it. A reply gets a hint built from the reply
	 * prefix string and the commenter's nickname; a plain comment clears the hint.
	 */
	private void showReplyInput(boolean isReply, NewTrendBean.CommentsBean comment) {
		// Toggling the soft input opens the keyboard when hidden.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		commentPanel.setVisibility(View.VISIBLE);
		commentInput.requestFocus();
		commentInput.setFocusable(true);
		if (isReply && comment != null && comment.nickname != null) {
			commentInput.setHint(getString(R.string.tv_reply)
					+ comment.nickname);
		} else {
			commentInput.setHint("");
		}
	}

	/**
	 * Sends the removal of the comment and, only on success, writes the size captured earlier into
	 * the row's count text.
	 */
	private void requestCommentCount(String commentId, final TrendViewHolder holder, final int size) {
		SviewApi.removeComment(userToken, commentId, new BaseResultListener() {
			@Override
			public void onSuccess(Object result) {
				holder.commentCount.setText(("(" + String.valueOf(size) + ")"));
			}
		});
	}

	/**
	 * Wires the row's taps. Avatar and nickname open the author's details when logged in, or login
	 * otherwise, and refresh the userToken field on the way.
	 */
	private void bindActions(final TrendViewHolder holder, final NewTrendBean trend) {

		holder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				userToken = PrefUtils.getOnlineId(activity);
				if (!TextUtils.isEmpty(userToken)) {
					Intent i = new Intent(activity, UserDetailActivity.class);
					i.putExtra("userid", trend.userid);
					startActivity(i);
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		holder.nicknameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				userToken = PrefUtils.getOnlineId(activity);
				if (!TextUtils.isEmpty(userToken)) {
					Intent i = new Intent(activity, UserDetailActivity.class);
					i.putExtra("userid", trend.userid);
					startActivity(i);
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		holder.commentButtonLayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						replyingToComment = false;
						if (!TextUtils.isEmpty(PrefUtils.getOnlineId(activity))) {
							selectedTrend = trend;
							selectedHolder = holder;
							replyToId = "0";
							showReplyInput(false, (NewTrendBean.CommentsBean) null);
						} else {
							UIHelper.showMessage(activity,
									getActivity().getString(R.string.no_login));
							Intent intent = new Intent(activity,
									LoginActivity.class);
							activity.startActivity(intent);
						}
					}
				});
		holder.likeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a login this shows a message, opens login and also finishes the host
				// activity.
				if (TextUtils.isEmpty(PrefUtils.getOnlineId(activity))) {
					UIHelper.showMessage(activity,
							getString(R.string.nologin_title));
					startActivity(new Intent(activity, LoginActivity.class));
					activity.finish();
				} else {
					String personNickName = PrefUtils.getNickName(activity);
					String textLikes = holder.likesView.getText().toString();
					// An empty stored nickname makes the tap do nothing.
					if (!TextUtils.isEmpty(personNickName)) {
						if (textLikes.contains(personNickName)) {
							unlikeTrend(trend, holder);
							holder.likeLayout.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_unlike);
						} else {
							// The layout is disabled during the 500 ms scale pulse (1 to 2.5 to 1)
							// and re-enabled at its end. The liked icon is set when the animation
							// ends, whatever the like request returns.
							holder.likeLayout.setEnabled(false);
							likeTrend(trend, holder);
							ObjectAnimator animatorx = ObjectAnimator.ofFloat(
									holder.likeLayout, "scaleX", 1, 2.5f, 1);
							ObjectAnimator animatory = ObjectAnimator.ofFloat(
									holder.likeLayout, "scaleY", 1, 2.5f, 1);
							AnimatorSet set = new AnimatorSet();
							set.play(animatorx).with(animatory);
							set.setDuration(500);
							set.setInterpolator(new AccelerateDecelerateInterpolator());
							set.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									holder.likeLayout.setEnabled(true);
									holder.likeLayout.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_like);
								}
							});
							set.start();
						}
					}
				}
			}
		});
	}

	/**
	 * Downloads a share behind a 0 to 100 progress dialog. On success it records the file against
	 * the share's md5, so later taps open it directly, and then opens it.
	 */
	private void downloadTrend(final NewTrendBean trend) {
		downloadDialog = new ProgressDialog(activity);
		downloadDialog.setTitle(activity
				.getString(R.string.dialog_cloud_progress_title));
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setCancelable(true);
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling stops the task and drops the dialog, so later progress
						// callbacks skip it.
						downloadTask.cancelDownload();
						if (downloadDialog != null) {
							downloadDialog.dismiss();
							downloadDialog = null;
						}
					}
				});
		if (!TextUtils.isEmpty(trend.name)) {
			downloadDialog.setMessage(activity
					.getString(R.string.dialog_cloud_progress_message)
					+ trend.name + "...");
		} else {
			downloadDialog.setMessage(activity
					.getString(R.string.dialog_cloud_progress_message)
					+ trend.filename + "...");
		}
		downloadDialog.setMax(100);

		Map<String, String> param = new HashMap<String, String>();
		param.put("shareid", trend.shareid);
		String originalName = trend.filename;
		String fileName;
		// The base name is cut at the first dot: "part.v1.svl" becomes "part".
		if (originalName.contains(".")) {
			fileName = originalName.substring(0, originalName.indexOf("."));
		} else {
			fileName = originalName;
		}
		downloadTask = new DownloadTask(activity, param, fileName,
				trend.filename);
		downloadTask.setListener(new DownloadTask.DownloadCallback() {
			@Override
			public void onSuccess(String filePath) {
				if (downloadDialog != null) {
					downloadDialog.dismiss();
				}
				String fileName;
				// The stored file name is the part of the path after its last "/".
				fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				File file;
				file = new File(filePath);
				localPath = file.getAbsolutePath();
				// Fetches the share's preview image into the "snap" folder as the file name plus
				// ".png"; snap_path below is built from the same pieces.
				DownloadTask snapTask = new DownloadTask(activity, null,
						"snap", trend.filename + ".png");
				snapTask.execute(new String[]{trend.image, "POST"});
				DownLoadModelBean model = new DownLoadModelBean(trend.shareid,
						filePath, trend.filename, trend.md5);
				if (!TextUtils.isEmpty(trend.name)) {
					model.file_nickname = trend.name;
				}
				model.file_name = fileName;
				model.snap_path = SApplication.downloadPath + "snap"
						+ File.separator + trend.filename + ".png";
				model.source = DownLoadModelBean.resourceTrend;
				trendDao.insert(model);

				HomeActivity.openModelFile(activity, filePath);
			}

			@Override
			public void onFailure(int errorCode) {
			}

			@Override
			public void onProgress(String progress) {
				if (downloadDialog != null) {
					// progress arrives as a decimal string and is parsed for the 0 to 100 bar.
					downloadDialog.setProgress(Integer.parseInt(progress));
				}

			}

		});
		String downloadUrl = "https://api.example/v5/service/share/download";
		// A new cached thread pool is made for each download.
		downloadTask.executeOnExecutor(Executors.newCachedThreadPool(),
				new String[] { downloadUrl, "POST" });
		downloadDialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Formats the current moment as "yyyy-MM-dd HH:mm:ss" in the default locale and time zone.
	 */
	private String currentTime() {
		Date d = new Date();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.format(d);
	}

	/**
	 * There are three cases. With a record and its file present, the file opens. With a record but
	 * no file, the stale record is deleted and the download starts without asking. With no record,
	 * a confirm dialog asks before downloading.
	 */
	private void openTrendFile(final TrendViewHolder holder, final NewTrendBean trend) {
		DownLoadModelBean model = trendDao.getByMd5(trend.md5);
		if (model != null) {
			File file = new File(model.file_path);
			if (file.exists()) {
				HomeActivity.openModelFile(activity, model.file_path);
			} else {
				trendDao.deleteByUuid(model.uuid);
				downloadTrend(trend);
			}
		} else {
			final AlertDialogView fileView = new AlertDialogView(activity);
			fileView.setYes(R.string.sure);
			fileView.setCancel(R.string.cancel);
			fileView.setTitleVisible(false);
			if (!TextUtils.isEmpty(trend.name)) {
				fileView.setContent(String.format(
						getString(R.string.aysd), trend.name));
			} else {
				fileView.setContent(String.format(
						getString(R.string.aysd), trend.filename));
			}
			fileView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
				@Override
				public void onOk() {
					confirmDialog.dismiss();
					downloadTrend(trend);
				}

				@Override
				public void onCancel() {
					confirmDialog.dismiss();
				}
			});
			// The dialog is created and shown before its content is set to the custom view.
			confirmDialog = new AlertDialog.Builder(activity).create();
			confirmDialog.show();
			confirmDialog.setContentView(fileView);
		}
	}

	// android判断edittext中是否有emoji表情和特殊字符
	public static boolean containsEmoji(String source) {
		// Checks each char in turn. A high surrogate is joined with the next char into a code
		// point: U+D83D followed by U+DE00 gives (0x3D*0x400)+0x200+0x10000 = 0x1F600, which lies
		// inside 0x1D000 to 0x1F77F and counts as emoji.
		int len = source.length();

		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (0xD800 <= codePoint && codePoint <= 0xDBFF) {
				if (source.length() > 1) {
					char highSurrogate = source.charAt(i);
					char lowSurrogate = source.charAt(i + 1);
					int uc = ((highSurrogate - 0xd800) * 0x400)
							+ (lowSurrogate - 0xdc00) + 0x10000;
					if (uc >= 0x1D000 && uc <= 0x1F77F) {
						return true;
					}
				}
			} else if (codePoint >= 0x2100 && codePoint <= 0x27ff
					&& codePoint != 0x263b // 过滤掉special character

					|| codePoint >= 0x2B05 && codePoint <= 0x2b07 // ⬅⬆⬇
					|| codePoint >= 0x2934 && codePoint <= 0x2935 // ⤴⤵
					|| codePoint >= 0x3297 && codePoint <= 0x3299 // ㊗㊙
					|| codePoint == 0xA9 || codePoint == 0xAE
					|| codePoint == 0x303D // 〽
					|| codePoint == 0x3030 // 〰
					|| codePoint == 0x2B55 // ⭕
					|| codePoint == 0x2B1C // ⬜
					|| codePoint == 0x2B1B // ⬛
					|| codePoint == 0x2B50 // ⭐
					|| codePoint == 0x231A // ⌚
					|| source.length() > 1 && i < source.length() - 1
					&& source.charAt(i + 1) == 0x20E3) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Walks the view tree recursively. Every non-EditText view gets a touch listener that hides
	 * the keyboard and the comment panel and returns false, so the touch still reaches normal
	 * handling. Every view, EditTexts included, gets a layout listener that keeps the comment
	 * panel above the keyboard.
	 */
	public void hideKeyboardOnTouch(final View view, final Activity activity) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					View view = activity.getCurrentFocus();
					if (view != null) {
						inputMethodManager.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}
					commentPanel.setVisibility(View.GONE);
					return false;
				}

			});
		}
		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				hideKeyboardOnTouch(((ViewGroup) view).getChildAt(i), activity);
			}
		}
		// 软键盘和输入框结合事件处理
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					private int statusBarHeight;

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						// r will be populated with the coordinates of your view
						// that area still visible.
						view.getWindowVisibleDisplayFrame(r);
						// get screen height.
						final int screenHeight = NetTrendsFragment.this.activity.getWindow()
								.getDecorView().getRootView().getHeight();
						// The height hidden from the window, mostly by the keyboard. Example: a
						// 1920 px screen with a 1080 px visible frame gives 840.
						final int heightDifference = screenHeight - (r.bottom - r.top);
						// The reset to 0 for more than 100 px is replaced below whenever the
						// reflective status-bar lookup succeeds; if the lookup fails, the earlier
						// value stays.
						if (heightDifference > 100) {
							statusBarHeight = 0;
						}
						try {
							Class<?> c = Class.forName("com.android.internal.R$dimen");
							Object obj = c.newInstance();
							Field field = c.getField("status_bar_height");
							int x = Integer.parseInt(field.get(obj).toString());
							statusBarHeight = NetTrendsFragment.this.activity.getResources()
									.getDimensionPixelSize(x);
						} catch (Exception e) {
							e.printStackTrace();
						}
						final int heightDifferenceCalculate = heightDifference
								- statusBarHeight;

						try {
							int height = ((HomeActivity) NetTrendsFragment.this.activity).bottomTabBar
									.getMeasuredHeight();
							ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) commentPanel
									.getLayoutParams();
							// Continuing the example, with a 60 px status bar and a 150 px bottom
							// tab bar the panel gets a 630 px bottom margin. A host that is not
							// HomeActivity throws, which is caught, leaving the margin unchanged.
							mlp.setMargins(0, 0, 0, heightDifferenceCalculate
									- height);
							commentPanel.requestLayout();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void finishActivity() {
		activity.finish();
	}

	/**
	 * Dismisses and drops both dialogs. A running download keeps going, but its progress callbacks
	 * then skip the missing dialog.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		if (!paused) {
			AnalyticsHelper.pageEnd(this);
		}
	}

	/**
	 * Hides the soft keyboard for whichever view in the given activity has focus; with no focused
	 * view, nothing happens.
	 */
	public void hideKeyboard(Activity activity) {
		// 虚拟键盘的隐藏
		View view = activity.getCurrentFocus();
		if (view != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * false in the toggle asks to add a like. The returned like is put first, so the new liker's
	 * nickname leads the joined text.
	 */
	private void likeTrend(final NewTrendBean trend, final TrendViewHolder holder) {
		SviewApi.toggleLike(userToken, trend.shareid, false,
				new BaseResultListener() {

					@Override
					public void onSuccess(Object result) {
						try {
							JSONObject json = (JSONObject) result;
							if (!"0".equals(json.getString("return"))) {
								UIHelper.showMessage(activity,
										json.getString("msg"));
								return;
							}
							NewTrendBean.LikesBean like = new Gson().fromJson(
									json.toString(), NewTrendBean.LikesBean.class);
							if (trend.likes == null) {
								trend.likes = new ArrayList<NewTrendBean.LikesBean>();
							}
							trend.likes.add(0, like);
							showLikes(trend.likes, holder);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	private void unlikeTrend(final NewTrendBean trend, final TrendViewHolder holder) {

		final List<NewTrendBean.LikesBean> likes = trend.likes;

		// Scans every like without stopping, so myLike ends as the last one from currentUserId.
		// When none matches and myLike is still null, no request is sent.
		for (int i = 0; i < likes.size(); i++) {
			NewTrendBean.LikesBean like = likes.get(i);
			if (like.userid.equals(currentUserId)) {
				myLike = like;
			}
		}

		if (myLike != null) {

			SviewApi.toggleLike(userToken, trend.shareid, true, new BaseResultListener() {

				@Override
				public void onSuccess(Object result) {
					myLike = null;
					try {
						JSONObject json = (JSONObject) result;
						if (!"0".equals(json.getString("return"))) {
							UIHelper.showMessage(activity, json.getString("msg"));
							return;
						}
						if (json.has("likeid")) {
							String likeId = json.getString("likeid");
							for (NewTrendBean.LikesBean like : trend.likes) {
								if (like.likeid.equals(likeId)) {
									trend.likes.remove(like);
									// Leaving the for-each right after the removal avoids the
									// ConcurrentModificationException the list iterator would
									// throw on its next step.
									break;
								}
							}
						}
						showLikes(trend.likes, holder);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * resumeReceiver ends the analytics page and sets the flag, so onResume and onPause skip their
	 * analytics calls while it is set. pauseReceiver clears the flag and starts the page again.
	 */
	private boolean paused = false;
	public void resumeReceiver() {
		AnalyticsHelper.pageEnd(this);
		paused = true;
	}
	public void pauseReceiver() {
		paused = false;
		AnalyticsHelper.pageStart(this);
	}
}
