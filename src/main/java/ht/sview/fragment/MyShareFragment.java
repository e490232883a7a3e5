/*
 * Shows the signed-in user's own shares as a list, and lets the user comment, reply, like, delete
 * shares and download models. onCreateView sends a user with no online id to the login screen.
 * Otherwise loadTrends fetches the shares, Gson parses them into trends, and ShareAdapter draws
 * each row through ViewHolder and bindActions. Comment, like and delete requests go through
 * SviewApi, and their success callbacks update the beans and that row's views in place instead of
 * reloading the list. The shared comment bar needs currentTrend, currentHolder, replyId and
 * isReply to be set by a row click before its button is pressed, and userId, filled in from
 * onResume, decides which comments and likes are the user's own.
 */
package ht.sview.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.account.LoginActivity;
import ht.sview.account.friend.UserDetailActivity;
import ht.sview.api.BitmapCache;
import ht.sview.api.DownloadTask;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.NewTrendBean;
import ht.sview.bean.NewTrendBean.CommentsBean;
import ht.sview.bean.NewTrendBean.LikesBean;
import ht.sview.bean.UserBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.FileSizeFormatter;
import ht.sview.util.PrefUtils;
import ht.sview.util.TagLayoutHelper;
import ht.sview.view.AlertDialogView;
import ht.sview.view.CommentView;
import ht.sview.view.ConfirmPopupView;
import ht.sview.widget.AutoNewLineLayout;
import ht.sview.widget.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShareFragment extends BaseFragment {
	/**
	 * Inflated once and kept across onCreateView calls, so list state and listeners survive when
	 * the fragment's view is recreated.
	 */
	private View rootView;

	private InputMethodManager inputMethodManager;
	private RequestQueue requestQueue;
	private ListView listView;
	/**
	 * Backing list for ShareAdapter; loadTrends replaces the whole list, while deleteTrend and the
	 * comment callbacks change it in place.
	 */
	List<NewTrendBean> trends = new ArrayList<NewTrendBean>();
	private ShareAdapter adapter;
	private LinearLayout suggestLayout;
	/**
	 * Row holder and share that the next comment submission targets; they are set by the comment
	 * button or a comment click and read later in the addComment callback.
	 */
	private ViewHolder currentHolder;
	private NewTrendBean currentTrend;
	private DownloadDao trendDao;
	private LinearLayout commentLayout;
	private EditText commentEdit;
	private Button commentButton;
	/**
	 * Comment being replied to; "0" is sent when the new comment answers the share itself rather
	 * than another comment.
	 */
	private String replyId = "0";
	private boolean isReply = false;

	// like相关操作
	private String likeNames;
	NewTrendBean.LikesBean myLike = null;
	private StringBuffer likeNamesBuffer = new StringBuffer();
	/**
	 * Server id of the current user, filled by loadUserInfo; while it is null, every comment
	 * counts as someone else's and no like counts as the user's.
	 */
	private String userId;
	private int selectionEnd;
	/**
	 * Set while the watcher restores the previous text, so that the nested change event neither
	 * records lastText nor runs the emoji check again.
	 */
	private boolean skipTextChange;
	/**
	 * Text of the comment box just before the latest edit, restored when that edit brought in an
	 * emoji.
	 */
	private String lastText;
	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	private String localPath;
	private DownloadTask downloadTask;
	private AlertDialog shareDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		requestQueue = SApplication.getRequestQueue();
		// The cached view may still be attached to the parent from an earlier call, and a view can
		// have only one parent, so it is detached before being returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_my_share, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		
		trendDao = new DownloadDao(activity);		
		String onlineId = PrefUtils.getOnlineId(activity);
		// Without an online id nothing is loaded; the login screen opens and the host activity
		// finishes.
		if (onlineId == null || onlineId.length() == 0) {
			startActivity(new Intent(activity, LoginActivity.class));
			activity.finish();
		} else {
			loadContent();
		}
		
		// Touch listeners set up in loadContent read this field only when a touch happens, so
		// assigning it after loadContent is enough.
		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return rootView;
	}

	private void loadContent() {
		setupHideKeyboard(rootView, activity);
		listView = (ListView) rootView.findViewById(R.id.lv_trends);

		suggestLayout = (LinearLayout) rootView.findViewById(R.id.sview_myshare_suggest);
		initCommentViews();
		// The comment bar stays hidden until a comment or reply action opens it through
		// showReplyInput.
		commentLayout.setVisibility(View.GONE);
		loadTrends();
	}
	
	/**
	 * Walks the view tree recursively and gives every view except an EditText a touch listener
	 * that hides the soft keyboard and the comment bar. The listener returns false, so the touch
	 * still reaches the view's normal handling. Only views in the tree at the time of the call get
	 * it; rows the list adapter creates later are not covered.
	 */
	public void setupHideKeyboard(View view, final Activity activity) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View focsView = activity.getCurrentFocus();
                    if (focsView != null) {
                        inputMethodManager.hideSoftInputFromWindow(focsView.getWindowToken(), 0);
                    }
                    commentLayout.setVisibility(View.GONE);

                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupHideKeyboard(innerView, activity);
            }
        }
    }

	private void initCommentViews() {
		commentLayout = (LinearLayout) rootView.findViewById(R.id.ll_fill_comment);
		commentEdit = (EditText) rootView.findViewById(R.id.et_comment);
		commentButton = (Button) rootView.findViewById(R.id.btn_comment_commit);
		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads currentTrend, replyId and currentHolder as they stand now; they must have
				// been set by a row's comment control or a comment click first.
				SviewApi.addComment(userToken, commentEdit.getText().toString().trim(), currentTrend.shareid, replyId, new BaseResultListener() {
					
					@Override
					public void onSuccess(Object obj) {
						try {
							// The server response is parsed as the comment bean, and content and
							// type are filled from local state because the code does not take them
							// from the response.
							JSONObject res = (JSONObject) obj;
							Gson gson = new Gson();
							CommentsBean comment = gson.fromJson(res.toString(),CommentsBean.class);
							comment.content =  commentEdit.getText().toString().trim();
							comment.type = isReply ? "1": "0";
							//将新评论显示在评论列表中
							CommentView commentView = createCommentView(comment,currentHolder,currentTrend.comments,currentTrend);
							// Adding at the current child count places the new comment after the
							// existing ones, matching its position at the end of
							// currentTrend.comments.
							currentHolder.commentsContainer.addView(commentView,currentHolder.commentsContainer.getChildCount());
							currentTrend.comments.add(currentTrend.comments.size(), comment);
							commentEdit.setText("");
							commentEdit.requestFocus();
							currentHolder.commentCount.setText("(" + String.valueOf(currentTrend.comments.size())+")");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// The bar and keyboard close right after the request is sent, without waiting for
				// the response.
				commentLayout.setVisibility(View.GONE);
				inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0); 
			}
		});
		commentEdit.addTextChangedListener (new TextWatcher(){
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before,
		            int count) {
		            if (!skipTextChange) {
		                // Only insertions of two or more characters are checked, so single typed
		                // characters pass straight through.
		                if (count >= 2) {// 表情符号的字符长度最小为2
		                    CharSequence input = s.subSequence(start, start + count);
		                    if (containsEmoji(input.toString())) {
		                        skipTextChange = true;
		                        UIHelper.showMessage(getString(R.string.unSupportEmoji));
		                        // setText fires this watcher again; with skipTextChange set, that
		                        // nested pass skips saving lastText, and its onTextChanged clears
		                        // the flag.
		                        commentEdit.setText(lastText);
		                        CharSequence text = commentEdit.getText();
		                        if (text instanceof Spannable) {
		                            Spannable spanText = (Spannable) text;
		                            // After the text is restored, the cursor moves to its end so
		                            // the user can keep typing.
		                            Selection.setSelection(spanText, text.length());
		                        }
		                    }
		                }
		            } else {
		                skipTextChange = false;
		            }
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count,
		            int after) {
		            if (!skipTextChange) {
		                selectionEnd = commentEdit.getSelectionEnd();
		                lastText = s.toString();
		            }
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		    	// Any non-empty text enables submission, including text made only of spaces, even
		    	// though the sent content is trimmed.
		    	if(s.toString().length()>0){
		    		commentButton.setEnabled(true);
		    	}else{
		    		commentButton.setEnabled(false);
		    	}
		    }
	    });
	}

	public static boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if ((codePoint >= '\ud800' && codePoint <= '\udbff')) {
				int value = 0;
				if (source.length() > 1) {
					char lowerCase = source.charAt(i + 1);
					value = (codePoint - 55296) * 1024
							+ (lowerCase - 56320) + 65536;
					if ((value >= 118784 && value <= 128895)) {
						return true;
					}
				}
			} else if ((codePoint >= '\u2100' && codePoint <= '\u27ff' && codePoint != '\u263b')
					|| (codePoint >= '\u2b05' && codePoint <= '\u2b07')
					|| (codePoint >= '\u2934' && codePoint <= '\u2935')
					|| (codePoint >= '\u3297' && codePoint <= '\u3299')
					|| codePoint == '\u00a9' // © 图标
					|| codePoint == '\u00ae'
					|| codePoint == '\u303d'
					|| codePoint == '\u3030'
					|| codePoint == '\u2b55'
					|| codePoint == '\u2b1c'
					|| codePoint == '\u2b1b'
					|| codePoint == '\u2b50'
					|| codePoint == '\u231a' // 手表
					|| (source.length() > 1 && i < source.length() - 1 && source
							.charAt(i + 1) == '\u20e3')) {
				return true;
			}
		}
		return false;
	}

	private void loadTrends() {
		SviewApi.listShares(PrefUtils.getOnlineId(activity),  null,  null, "50", PrefUtils.getUserId(activity) , null,new BaseResultListener(){
			@Override
			public void onSuccess(Object obj) {
				try {
					JSONObject res = (JSONObject) obj;
					// A "return" value of "0" marks success; any other value shows the no-share
					// message and leaves the current list untouched.
					if("0".equals(res.getString("return"))){
						JSONArray lists = res.getJSONArray("list");
						Gson userInfoGson = new Gson();
						trends = userInfoGson.fromJson(
								lists.toString(),
								new TypeToken<List<NewTrendBean>>() {
								}.getType());
						// The suggestion panel takes the place of the list content when the user
						// has no shares.
						if (trends.isEmpty()) {
							suggestLayout.setVisibility(View.VISIBLE);
						} else {
							suggestLayout.setVisibility(View.GONE);
						}
						bindAdapter();
					}else{
						UIHelper.showMessage(getString(R.string.no_share));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void bindAdapter() {
		// A new adapter is created and attached on every load rather than notifying the old one.
		adapter = new ShareAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Builds one comment row. Type "1" marks a reply and shows the target nickname when one is
	 * present. Clicking the row requires login; on someone else's comment it prepares a reply to
	 * it, and on the user's own comment it offers deletion in a full-screen confirmation popup.
	 */
	private CommentView createCommentView(final CommentsBean comment,final ViewHolder holder,final List<CommentsBean> comments, final NewTrendBean trend) {
		final CommentView commentView = new CommentView(activity);
		commentView.setCommentor(comment.nickname);
		if("1".equals(comment.type)){
			if(comment.tonickname != null){
				commentView.setReplyTarget(true,comment.tonickname);
			}
		} else {
			commentView.setReplyTarget(false, null);
		}
		commentView.setCommentContent(comment.content);
		commentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isReply = true;
				if(TextUtils.isEmpty(PrefUtils.getOnlineId(activity))){
					activity.startActivity(new Intent(activity, LoginActivity.class));
				}else{
					// Comparing against userId decides ownership; while userId is still null,
					// every comment takes the reply path.
					if(userId == null || !userId.equals(comment.userid)){
						currentTrend = trend;
						replyId = comment.commentid;
						currentHolder = holder;
						showReplyInput(true,comment);
					}else{
						final ConfirmPopupView popupView = new ConfirmPopupView(activity);
						final PopupWindow window = new PopupWindow(popupView,
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
						window.showAtLocation(rootView, Gravity.LEFT, 0, 0);
						popupView.setListener(new ConfirmPopupView.ConfirmListener() {
							@Override
							public void onConfirm() {
								window.dismiss();
								// The view and the bean are removed locally before the server
								// call, so the list changes even if the delete request fails; only
								// the count label waits for success.
								holder.commentsContainer.removeView(commentView);
								comments.remove(comment);
								deleteComment(comment.commentid, holder, comments.size());
							}
							@Override
							public void onCancel() {
								window.dismiss();
							}
						});
					}
				}
			}
		});
		return commentView;
	}
	
	/**
	 * count is captured when the request is made, so the label shows the size after the local
	 * removal, not a value read at response time.
	 */
	private void deleteComment(final String id,final ViewHolder holder, final int count) {
		SviewApi.removeComment(userToken, id, new BaseResultListener(){
			@Override
			public void onSuccess(Object obj) {
				holder.commentCount.setText("(" + String.valueOf(count)+")");
			}
		});
	}
	
	private void showReplyInput(boolean isReply,CommentsBean comment) {
		// toggleSoftInput flips the keyboard's current state rather than forcing it open.
		inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		commentLayout.setVisibility(View.VISIBLE);
		commentEdit.requestFocus();
		commentEdit.setFocusable(true);
		// For a reply, the hint becomes the reply label followed by the target's nickname;
		// otherwise the hint is cleared.
		if(isReply && comment != null && comment.nickname != null){
			commentEdit.setHint(getString(R.string.tv_reply) + comment.nickname);
		}else{
			commentEdit.setHint("");
		}
	}
	
	/**
	 * Redraws all rows from trends through the adapter created in bindAdapter.
	 */
	public void notifyDataChanged(){
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Chooses between opening, re-downloading and asking first. A stored record whose file still
	 * exists opens directly. A record whose file is gone is deleted and the download starts with
	 * no prompt. With no record at all, a confirmation dialog is shown before downloading.
	 */
	private void confirmDownloadTrend(final ViewHolder holder,
			final NewTrendBean trend) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Downloads are matched by the model's md5, so the same model shared twice maps to one
		// local record.
		DownLoadModelBean bean = trendDao.getByMd5(trend.md5);
		if (bean != null) {
			File file = new File(bean.file_path);
			if (file.exists()) {
				HomeActivity.openModelFile(activity, bean.file_path);
			} else {
				trendDao.deleteByUuid(bean.uuid);
				downloadTrend(trend);
			}
		} else {
			AlertDialogView dialogView = new AlertDialogView(activity);
			dialogView.setYes(R.string.sure);
			dialogView.setCancel(R.string.cancel);
			dialogView.setTitleVisible(false);
			if (!TextUtils.isEmpty(trend.name)) {
				dialogView.setContent(String.format(getString(R.string.aysd),trend.name));
			} else {
				dialogView.setContent(String.format(getString(R.string.aysd),trend.filename));
			}
			dialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
				@Override
				public void onOk() {
					shareDialog.dismiss();
					downloadTrend(trend);
				}

				@Override
				public void onCancel() {
					shareDialog.dismiss();
				}
			});
			shareDialog = builder.create();
			shareDialog.show();
			// The custom view is set after show(), once the dialog has built its default layout,
			// so the custom view replaces that layout.
			shareDialog.setContentView(dialogView);
		}
	}
	/**
	 * Shows a cancellable progress dialog scaled 0..100 and starts a download task keyed by the
	 * share id. On success it also starts a second task for the preview image, stores a download
	 * record and opens the model. The dialog stays open until success or cancel; onFailure does
	 * nothing.
	 */
	private void downloadTrend(final NewTrendBean trend) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(activity.getString(R.string.dialog_cloud_progress_title));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
				activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadTask.cancelDownload();
						// Cancel clears the dialog field, so a later onProgress call finds null
						// and does not touch the dismissed dialog.
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				});
		if (!TextUtils.isEmpty(trend.name)) {
			progressDialog
					.setMessage(activity.getString(R.string.dialog_cloud_progress_message)
							+ trend.name + "...");
		} else {
			progressDialog
					.setMessage(activity.getString(R.string.dialog_cloud_progress_message)
							+ trend.filename + "...");
		}
		progressDialog.setMax(100);
		Map<String, String> params = new HashMap<String, String>();
		params.put("shareid", trend.shareid);
		// Keeps the file name up to its first dot: "part.asm.svl" becomes "part"; a name with no
		// dot is used whole.
		String zpName = trend.filename;
		if (zpName.contains(".")) {
			zpName = zpName.substring(0, zpName.indexOf("."));
		}
		downloadTask = new DownloadTask(activity, params, zpName,
		trend.filename);
		downloadTask.setListener(new DownloadTask.DownloadCallback() {
		@Override
		public void onFailure(int code) {
		}
		@Override
		public void onProgress(String progress) {
			if (progressDialog != null) {
				// Progress arrives as a string and is parsed to an int before being shown on the
				// 0..100 bar.
				progressDialog.setProgress(Integer.parseInt(progress));
			}
		}
		@Override
		public void onSuccess(String path) {
			progressDialog.dismiss();
			// The stored file name is the part after the last '/', so "/data/models/part.svl"
			// gives "part.svl".
			String fileName = path.substring(path.lastIndexOf("/") + 1);
			File zpFile = new File(path);
			localPath = zpFile.getAbsolutePath();
			DownloadTask snapTask = new DownloadTask(activity,null, "snap", trend.filename + ".png");
			snapTask.execute(trend.image, "POST");
			DownLoadModelBean bean = new DownLoadModelBean(trend.shareid, path, trend.filename, trend.md5);
			if (!TextUtils.isEmpty(trend.name)) {
				bean.file_nickname = trend.name;
			}
			bean.file_name = fileName;
			// The snapshot path is built from the same "snap" folder name and filename + ".png"
			// given to the snapshot task above.
			bean.snap_path = SApplication.downloadPath + "snap" + File.separator + trend.filename + ".png";
			bean.source = DownLoadModelBean.resourceTrend;
			// The record is saved before the model opens, so confirmDownloadTrend and the row's
			// download icon will find it by md5 later.
			trendDao.insert(bean);
			HomeActivity.openModelFile(activity, path);
		}
		});
		// A new cached thread pool is created for each download.
		downloadTask.executeOnExecutor(Executors.newCachedThreadPool(),
				new String[]{"https://models.example/v5/service/share/download", "POST"});
		progressDialog.show();
	}

	/**
	 * Adapts trends to list rows, reusing recycled rows through the ViewHolder kept in each row's
	 * tag.
	 */
	class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return trends.size();
		}

		@Override
		public Object getItem(int position) {
			return trends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row still shows the previous share's avatar, comment rows and likes, so
			// those are cleared before the new share is bound.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
				holder.avatar.setImageResource(0);
				holder.commentsContainer.removeAllViews();
				holder.likesText.setVisibility(View.GONE);
			} else {
				convertView = View.inflate(activity,
						R.layout.item_list_my_share, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			final NewTrendBean trend = trends.get(position);
			bindActions(holder, trend);

			// The download icon appears only when a stored record exists and its file is still on
			// disk.
			DownLoadModelBean model = trendDao.getByMd5(trend.md5);
			if (model != null) {
				File modelFile = new File(model.file_path);
				if (modelFile.exists()) {
					holder.downloadStatusIcon.setVisibility(View.VISIBLE);
					holder.downloadStatusIcon
							.setImageResource(R.drawable.sview_file_download);
				} else {
					holder.downloadStatusIcon.setVisibility(View.GONE);
				}
			} else {
				holder.downloadStatusIcon.setVisibility(View.GONE);
			}
			// viewcount arrives as a string and is parsed here; any value of zero or more is shown
			// through the view_count format.
			if (Integer.valueOf(trend.viewcount) >= 0) {
				holder.skimCountText.setVisibility(View.VISIBLE);
				holder.skimCountText.setText(String.format(getString(R.string.view_count), Integer.valueOf(trend.viewcount)));
			} else {
				holder.skimCountText.setVisibility(View.GONE);
			}
			holder.downloadCountText.setVisibility(View.GONE);
			final ViewHolder itemHolder = holder;
			holder.previewContainer
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDownloadTrend(itemHolder, trend);
						}
					});
			holder.collectCtrl.setVisibility(View.GONE);
			holder.downloadCtrl.setVisibility(View.GONE);
			holder.nicknameText.setText(trend.nickname);
			holder.sharedDate.setText(trend.sharetime);
			holder.sharedInfo.setText(trend.des);
			if (TextUtils.isEmpty(trend.name)) {
				holder.fileNameText.setText(trend.filename);
			} else {
				holder.fileNameText.setText(trend.name);
			}
			if (trend.comments != null) {
				if (trend.comments.size() == 0) {
					holder.commentCount.setText(R.string.tv_comment);
				} else {
					holder.commentCount.setText("("+ String.valueOf(trend.comments.size()) + ")");
				}
			}
			if (trend.filesize != 0) {
				holder.sizeText.setText(FileSizeFormatter.format(trend.filesize));
			} else {
				holder.sizeText.setText(R.string.unknown);
			}

			if (!TextUtils.isEmpty(trend.image)) {
				// Spaces in the preview URL are encoded as %20, and the change is written back
				// into the bean, so later binds reuse the encoded URL.
				if (trend.image.contains(" ")) {
					trend.image = trend.image.replace(" ", "%20");
				}
				// A new ImageLoader with its own BitmapCache is created for each image request.
				ImageLoader loader = new ImageLoader(requestQueue,new BitmapCache());
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.previewImage,
						R.drawable.sview_svl_icon, R.drawable.sview_svl_icon);
				loader.get(trend.image, listener);
			}
			if (trend.photo != null) {
				ImageLoader loader = new ImageLoader(requestQueue,new BitmapCache());
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.avatar,R.drawable.default_icon_user,R.drawable.default_icon_user);
				loader.get(trend.photo, listener);
			}else{
				holder.avatar.setImageResource(R.drawable.default_icon_user);
			}
			if(trend.comments != null && trend.comments.size()>0){
				List<CommentsBean> comments = trend.comments;
				holder.commentsContainer.removeAllViews();
				// Comment rows are rebuilt from the bean in list order, each with a click handler
				// bound to this row's holder and share.
				for (CommentsBean c: comments) {
					CommentView commentView = createCommentView(c,holder,comments,trend);
					holder.commentsContainer.addView(commentView,holder.commentsContainer.getChildCount());
				}
			}
			showTags(holder.tagsView,trend);
			holder.likeCtrl.setVisibility(View.VISIBLE);
			List<LikesBean> likes = trend.likes;
			showLikes(likes, holder);
			PrefUtils.getNickName(activity);
			holder.likesText.getText().toString();
			return convertView;
		}

		private void showTags(AutoNewLineLayout tagsView,
				NewTrendBean trend) {
			TagLayoutHelper.fillTags(getActivity(), tagsView, 3, trend.getTags(), null);
		}
	}

	/**
	 * Binds every click handler of a row to its holder and share. It runs on each getView, so a
	 * recycled row's old handlers are replaced.
	 */
	private void bindActions(final ViewHolder holder,final NewTrendBean trend) {
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// userToken is refreshed from preferences at click time, so a login made after the
				// list loaded is picked up.
				userToken = PrefUtils.getOnlineId(activity);
				if (!TextUtils.isEmpty(userToken)) {
					Intent intent = new Intent(activity, UserDetailActivity.class);
					intent.putExtra("userid", trend.userid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		holder.nicknameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userToken = PrefUtils.getOnlineId(activity);
				if (!TextUtils.isEmpty(userToken)) {
					Intent intent = new Intent(activity, UserDetailActivity.class);
					intent.putExtra("userid", trend.userid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		holder.commentCtrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A top-level comment: isReply is cleared and replyId reset to "0" before the
				// shared comment bar opens for this share.
				isReply = false;
				if (!TextUtils.isEmpty(PrefUtils.getOnlineId(activity))) {
					currentTrend = trend;
					currentHolder = holder;
					replyId = "0";
					showReplyInput(false,null);
				} else {
					UIHelper.showMessage(activity,getActivity().getString(R.string.no_login));
					activity.startActivity(new Intent(activity,LoginActivity.class));
				}
			}
		});
		holder.likeCtrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean liked = false;
				// The share counts as liked when any like's userid equals userId, which decides
				// whether the click removes or adds the like.
				for (LikesBean like : trend.likes) {
					liked |= like.userid != null && like.userid.equals(userId);
				}
				if (liked) {
					cancelLike(trend, holder);
				} else {
					likeTrend(trend, holder);
				}
			}
		});
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share is deleted as soon as the icon is clicked, with no confirmation step.
				deleteTrend(trend);
			}
		});
	}
	
	/**
	 * Stores the user's own like in myLike and, when one is found, asks the server to remove it.
	 * On success, the like whose likeid matches the response is removed from the bean and the
	 * names are redrawn.
	 */
	private void cancelLike(final NewTrendBean trend,final ViewHolder holder) {
		List<LikesBean> likes = trend.likes;
		for (int i = 0; i < likes.size(); i++) {
			LikesBean like = likes.get(i);
			String likeUserId = like.userid;
			if (likeUserId.equals(userId)) {
				myLike = like;
			}
		}
		if (myLike != null) {
			SviewApi.toggleLike(userToken, trend.shareid, true, new BaseResultListener(){
				@Override
				public void onSuccess(Object obj) {
					myLike = null;
					try {
						JSONObject res = (JSONObject) obj;
						if("0".equals(res.getString("return"))){
							if (res.has("likeid")) {
								String likeId = res.getString("likeid");
								for (LikesBean like:trend.likes) {
									if(like.likeid.equals(likeId)){
										// The loop stops right after the removal, so the for-each
										// iterator is never advanced past a changed list.
										trend.likes.remove(like);
										break;
									}
								}
							}
							showLikes(trend.likes, holder);
						}else{
							UIHelper.showMessage(activity,res.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * On success, the returned like is put at the front of the list, so the newest liker's name
	 * appears first.
	 */
	private void likeTrend(final NewTrendBean trend, final ViewHolder holder) {
		SviewApi.toggleLike(userToken, trend.shareid, false, new BaseResultListener(){
			@Override
			public void onSuccess(Object obj) {
				try {
					JSONObject res = (JSONObject) obj;
					if("0".equals(res.getString("return"))){
						Gson gson = new Gson();
						LikesBean like = gson.fromJson(res.toString(),LikesBean.class);
						// A share that had no likes may carry a null list, which is created here
						// before the insert.
						if(trend.likes==null){
							trend.likes = new ArrayList<LikesBean>();
						}
						trend.likes.add(0,like);
						showLikes(trend.likes,holder);
					}else{
						UIHelper.showMessage(activity,res.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Joins the likers' nicknames with "、" in list order, so A, B, C give "A、B、C". A null or empty
	 * list clears the text and hides both the text and the icon. The shared buffer is reset on
	 * each call.
	 */
	private void showLikes(List<LikesBean> likes,ViewHolder holder) {
		if (likes != null && likes.size() > 0) {
			likeNamesBuffer.setLength(0);
			LikesBean like = null;
			for (int i = 0; i < likes.size(); i++) {
				like  = likes.get(i);
				likeNamesBuffer.append(like.getNickname());
				if (i != likes.size() - 1) {
					likeNamesBuffer.append("、");
				}
			}
			likeNames = likeNamesBuffer.toString();

			holder.likesText.setVisibility(View.VISIBLE);
			holder.likesIcon.setVisibility(View.VISIBLE);
			holder.likesText.setText(likeNames);
		} else {
			holder.likesText.setText("");
			holder.likesText.setVisibility(View.GONE);
			holder.likesIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * On success, the share is removed from trends and the list is refreshed; on failure only a
	 * message is shown and the list stays as it was.
	 */
	private void deleteTrend(final NewTrendBean trend) {
		SviewApi.removeShare(PrefUtils.getOnlineId(getActivity()), trend.shareid, new BaseResultListener(){
			@Override
			public void onSuccess(Object obj) {
				JSONObject res = (JSONObject) obj;
				try {
					if ("0".equals(res.getString("return"))) {
						UIHelper.showMessage(getString(R.string.myfile_delete_success));
						trends.remove(trend);
						adapter.notifyDataSetChanged();
					} else {
						UIHelper.showMessage(getString(R.string.delete_fail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Holds the child views of one list row, looked up once when the row is inflated and reused
	 * whenever the row is recycled.
	 */
	static class ViewHolder {
		CircleImageView avatar;	//头像
		TextView nicknameText;	//名字
		TextView sharedDate;	//时间
		TextView sharedInfo;	//说明
		ImageView previewImage;	//预览图
		TextView fileNameText;	//文件名
		TextView sizeText;	//大小
		LinearLayout annotatesCtrl;//查看批注
		LinearLayout collectCtrl;	//收藏到我的模型
		LinearLayout downloadCtrl;	//下载
		TextView annoCount;	//查看批注数量
		LinearLayout commentsContainer;//评论
		LinearLayout likeCtrl;	//赞
		LinearLayout commentCtrl;		//评论
		TextView commentCount;
		LinearLayout previewContainer;
		TextView likesText;
		ImageView likesIcon;
		ImageView downloadStatusIcon;

		TextView skimCountText;
		TextView downloadCountText;
		private ImageView deleteIcon;
		private AutoNewLineLayout tagsView;

		public ViewHolder(View convertView) {
			avatar = (CircleImageView) convertView.findViewById(R.id.user_header);
			nicknameText = (TextView) convertView.findViewById(R.id.user_nickname);
			sharedDate = (TextView) convertView.findViewById(R.id.shared_date);
			sharedInfo = (TextView) convertView.findViewById(R.id.shared_info);
			previewImage = (ImageView) convertView.findViewById(R.id.share_pre_modle);
			fileNameText = (TextView) convertView.findViewById(R.id.sharemodle_filename);
			sizeText = (TextView) convertView.findViewById(R.id.sharemodel_size);
			annotatesCtrl =  (LinearLayout) convertView.findViewById(R.id.ctrl_annotates);
			collectCtrl = (LinearLayout) convertView.findViewById(R.id.ctrl_collect);
			downloadCtrl = (LinearLayout) convertView.findViewById(R.id.ctrl_download);
			annoCount = (TextView) convertView.findViewById(R.id.anno_count);
			commentsContainer = (LinearLayout) convertView.findViewById(R.id.comments);
			likeCtrl =  (LinearLayout) convertView.findViewById(R.id.ctrl_like);
			commentCtrl =  (LinearLayout) convertView.findViewById(R.id.ctrl_comments);
			commentCount = (TextView) convertView.findViewById(R.id.comment_count);
			previewContainer = (LinearLayout) convertView.findViewById(R.id.model_preview);
			likesText = (TextView) convertView.findViewById(R.id.likes);
			likesIcon = (ImageView) convertView.findViewById(R.id.likesicon);
			downloadStatusIcon = (ImageView) convertView.findViewById(R.id.iv_mttrends_status_download);
			skimCountText = (TextView) convertView.findViewById(R.id.text_skim_count);
			downloadCountText = (TextView) convertView.findViewById(R.id.text_download_count);
			deleteIcon = (ImageView) convertView.findViewById(R.id.iv_change_delete);
			deleteIcon.setBackgroundResource(R.drawable.btn_delete);
			tagsView = (AutoNewLineLayout) convertView.findViewById(R.id.my_share_item_tagsview); 
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.pageStart(this);
		// Fetches the user on each resume; the id it stores is what comment ownership and like
		// checks compare against.
		loadUserInfo();
		UIHelper.hideSoftKeyboard(getActivity());
	}
	
	private void loadUserInfo(){
		userToken = PrefUtils.getOnlineId(activity);
		if (!TextUtils.isEmpty(userToken)) {
			// When the response has a "user" object, its id goes into userId, and both the id and
			// the nickname are saved to preferences.
			SviewApi.fetchUserInfo(userToken,null, new BaseResultListener(){
				@Override
				public void onSuccess(Object obj) {
					JSONObject response = (JSONObject) obj;
					try {
						if (response.has("user")) {
							JSONObject userObj = (JSONObject) response.get("user");
							Gson userInfoGson = new Gson();
							UserBean user = userInfoGson.fromJson(userObj.toString(), UserBean.class);
							userId = user.id;
							PrefUtils.saveUserId(getActivity(), userId);
							PrefUtils.saveNickName(getActivity(), user.nickname);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics page session opened by pageStart in onResume.
		AnalyticsHelper.pageEnd(this);
	}
}
