/*
 * Shows a scrolling feed of shared models, with commenting, liking and downloading. Pages come
 * from SviewApi, the one-week cache or a single shared item, and are parsed into pendingTrends.
 * updateTrendList then merges them into trends, which TrendAdapter renders row by row. Row click
 * handlers record the comment target in currentTrend, replyHolder, commentParentId and
 * replyingToComment, and the commit button reads these fields when it posts. onCreateView must run
 * first: it reads the arguments, and initViews then picks between the normal feed and the
 * single-trend path based on shareId.
 */
package ht.sview.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.account.LoginActivity;
import ht.sview.account.friend.UserDetailActivity;
import ht.sview.activity.PrivateManageActivity;
import ht.sview.activity.PublishTrendActivity;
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
import ht.sview.view.RefreshListView;
import ht.sview.view.SearchView;
import ht.sview.widget.AutoNewLineLayout;
import ht.sview.widget.CircleImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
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

public class TrendsFragment extends BaseFragment {
    private DownloadDao downloadDao;
    private Gson gson;
    private View loadingView;
    private SearchView searchView;
    private View rootView;
    private RefreshListView listView;
    private ImageView topSortIcon;
    private ImageView sortIcon;
    private boolean searchMode = false;
    private ProgressDialog loadingDialog;
    private DownloadTask downloadTask;

    /**
     * The adapter reads this field on every call, so replacing the list object, as parseTrendList
     * does, takes effect after the next notifyDataSetChanged; other paths change it in place.
     */
    List<NewTrendBean> trends = new ArrayList<>();
    /**
     * Holds the most recently parsed page, whether from a network load, the cache or a shared
     * item, until updateTrendList merges it into trends; each load replaces the list object.
     */
    List<NewTrendBean> pendingTrends = new ArrayList<>();
    /**
     * A non-null value routes initViews to the single-trend request; every successful response
     * clears it, so later refreshes use the normal feed.
     */
    private String shareId = null;
    private TrendAdapter adapter;
    private LinearLayout commentBar;
    private EditText commentInput;
    private Button commitButton;
    private InputMethodManager inputManager;
    /**
     * Reused by every showLikeNames call, which clears it with setLength(0) before appending.
     */
    private StringBuffer likeBuffer = new StringBuffer();
    private String likeNames;
    /**
     * "0" posts a top-level comment; otherwise it holds the commentid of the comment being replied
     * to.
     */
    private String commentParentId = "0";
    /**
     * replyHolder and currentTrend name the row and the bean that the next commit updates; comment
     * and reply clicks set them before the input bar opens.
     */
    private TrendViewHolder replyHolder;
    private NewTrendBean currentTrend;
    /**
     * Cleared when a load returns no items, which makes onLoadMore stop at once; a pull refresh
     * sets it back to true.
     */
    private boolean hasMore = true;
    private String searchKeyword;
    private int totalCount;
    private String currentUserId;
    /**
     * Decides whether the locally built comment gets type "1" (reply) or "0" (top-level) after a
     * commit succeeds.
     */
    private boolean replyingToComment = false;
    private ProgressDialog downloadDialog = null;
    /**
     * Set by cancelLike to the current user's like; the unlike request is sent only when it is
     * non-null, and it is reset in that request's success callback.
     */
    NewTrendBean.LikesBean myLike = null;
    /**
     * Overwritten for each row in getView, so it reflects only the row bound most recently.
     */
    private DownLoadModelBean currentDownload;
    private AlertDialog confirmDialog;
    /**
     * While true, onResume and onPause skip their analytics calls because pauseEvents and
     * resumeEvents report the page instead.
     */
    private boolean paused = false;
    /**
     * Absolute path of the model file from the last successful download.
     */
    String filePath;

    public TrendsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        downloadDao = new DownloadDao(activity);
        gson = new Gson();
        // The arguments must be parsed before initViews, because initViews uses shareId to choose
        // between the cache-plus-refresh path and the single-trend request.
        parseArguments();
        inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The inflated root is kept across view recreation, so the state of the same views and
        // listeners carries over when the fragment is shown again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_trends, null);
        }
        loadingView = rootView.findViewById(R.id.loading);
        // A view can have only one parent, so the cached root is detached from any earlier
        // container before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initViews();
        return rootView;
    }

    private void showLoadingDialog() {
        // Each call builds a new dialog and overwrites the field, so dismissLoadingDialog can only
        // close the newest one.
        loadingDialog = new ProgressDialog(activity,
                ProgressDialog.THEME_HOLO_LIGHT);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(getActivity().getString(R.string.state_load_more));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // The null check covers responses that arrive before any spinner has been shown, as on the
        // cache and single-trend paths.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is re-read on every resume, so logging in or out in another screen shows up
        // here.
        loadCurrentUser();
        if (!paused) {
            AnalyticsHelper.pageStart(this);
        }
    }

    /**
     * Reads the online token from prefs; if it is present, fetches the profile and stores the id
     * and nickname. currentUserId decides own-comment deletion and unliking, and it stays
     * unchanged when the response has no "user" key.
     */
    private void loadCurrentUser() {
        userToken = PrefUtils.getOnlineId(activity);
        if (!TextUtils.isEmpty(userToken)) {
            SviewApi.fetchUserInfo(userToken, null, new BaseResultListener() {
                @Override
                public void onSuccess(Object response) {
                    JSONObject json = (JSONObject) response;
                    try {
                        if (json.has("user")) {
                            JSONObject jUserBean = (JSONObject) json.get("user");
                            Gson gson = new Gson();
                            UserBean user = gson.fromJson(jUserBean.toString(), UserBean.class);
                            currentUserId = user.id;
                            PrefUtils.saveUserId(getActivity(), currentUserId);
                            PrefUtils.saveNickName(getActivity(), user.nickname);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * A JSON "param" argument wins over "targetid". For example, a param of {"shareid":"42"} sets
     * shareId to "42". A param without shareid throws JSONException, which is caught, and shareId
     * then stays null.
     */
    private void parseArguments() {
        Bundle arguments;
        try {
            arguments = getArguments();
            if (arguments != null) {
                String param = arguments.getString("param");
                String targetId = arguments.getString("targetid");
                if (!TextUtils.isEmpty(param)) {
                    JSONObject object = new JSONObject(param);
                    shareId = object.getString("shareid");
                } else if (!TextUtils.isEmpty(targetId)) {
                    shareId = targetId;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // Every non-EditText view under the container gets a touch handler that hides the keyboard
        // and the comment bar.
        bindTouchHideKeyboard(rootView.findViewById(R.id.container), activity);
        // The host must be PrivateManageActivity or HomeActivity, because the else branch casts to
        // HomeActivity. Only the private host gets a publish button in the top bar.
        if (activity instanceof PrivateManageActivity) {
            PrivateManageActivity pma = (PrivateManageActivity) activity;
            topSortIcon = (ImageView) PrivateManageActivity.topBar.findViewById(R.id.topbar_sort);
            topSortIcon.setVisibility(View.VISIBLE);
            topSortIcon.setBackgroundResource(R.drawable.share_fabu);
            topSortIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            topSortIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PublishTrendActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            HomeActivity ha = (HomeActivity) activity;
            HomeActivity.topBar.setSortVisible(true);
        }
        commentBar = (LinearLayout) rootView.findViewById(R.id.ll_fill_comment);
        commentInput = (EditText) rootView.findViewById(R.id.et_comment);
        commitButton = (Button) rootView.findViewById(R.id.btn_comment_commit);
        listView = (RefreshListView) rootView.findViewById(R.id.lv_trends);
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setOnSearchLisetner(new SearchView.OnSearchListener() {

            @Override
            public void onSearch(String keyword) {
                hideKeyboard(getActivity());
                // Search mode is entered even for an empty keyword, which disables pull-to-refresh
                // until the search is cancelled.
                setSearchState(true, keyword);
                if (!TextUtils.isEmpty(keyword)) {
                    // Only the page size "10" and the keyword are sent. parseTrendList replaces
                    // the whole list with the results, not paging them.
                    SviewApi.listShares(userToken, null, null, "10", null, keyword,
                            new BaseResultListener() {

                                @Override
                                public void onSuccess(Object response) {
                                    parseTrendList(response.toString());
                                }
                            });
                } else {
                    UIHelper.showMessage(activity, getString(R.string.no_key));
                }
            }

            @Override
            public void onCancel() {
                // Leaving search mode keeps the search results on screen; pull-to-refresh is
                // enabled again so the user can reload the feed.
                setSearchState(false, null);
                hideKeyboard(getActivity());
                // parseTrendList hides the list when a search finds nothing, so cancelling must
                // show it again.
                if (listView.getVisibility() != View.VISIBLE) {
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // loadTrends runs asynchronously, so hasMore is already true by the time its
                // callback decides whether the page was empty.
                loadTrends(true);
                hasMore = true;
            }

            @Override
            public void onLoadMore() {
                // With no more pages, the load-more indicator is finished at once and no request
                // is sent.
                if (!hasMore) {
                    listView.onLoadMoreComplete();
                    UIHelper.showMessage(getString(R.string.load_no_more));
                    return;
                }
                loadTrends(false);
            }
        });
        // The commit posts to whichever trend and parent the last comment or reply click stored.
        // The bar and keyboard are hidden straight away, without waiting for the response.
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 添加一条新的评论到界面
                SviewApi.addComment(userToken, commentInput.getText().toString().trim(),
                        currentTrend.shareid, commentParentId, new BaseResultListener() {
                            @Override
                            public void onSuccess(Object response) {
                                try {
                                    JSONObject jsonB = (JSONObject) response;
                                    Gson gson = new Gson();
                                    // The server response gives the comment fields, but content
                                    // and type are filled in locally. The field is cleared only
                                    // after success, so it still holds the posted text here.
                                    NewTrendBean.CommentsBean commentsBean = gson.fromJson(jsonB.toString(),
                                            NewTrendBean.CommentsBean.class);
                                    commentsBean.content = commentInput.getText().toString().trim();
                                    commentsBean.type = replyingToComment ? "1" : "0";
                                    CommentView view = createCommentView(commentsBean, replyHolder,
                                            currentTrend.comments,
                                            currentTrend);
                                    replyHolder.commentsLayout.addView(view, replyHolder.commentsLayout
                                            .getChildCount());
                                    // Appending to the bean keeps the model in step with the
                                    // views, so the count label and later rebinds of this row
                                    // include the new comment.
                                    currentTrend.comments.add(currentTrend.comments.size(), commentsBean);
                                    commentInput.setText("");
                                    commentInput.requestFocus();
                                    replyHolder.commentCountView.setText("(" +
                                            String.valueOf(currentTrend.comments.size()) + ")");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                commentBar.setVisibility(View.GONE);
                inputManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
            }
        });
        // Rejects any insertion of two or more characters that contains emoji, restoring the text
        // from before the change and moving the cursor to the end.
        commentInput.addTextChangedListener(new TextWatcher() {
            // Calling setText inside onTextChanged fires the watcher again. This flag makes the
            // nested beforeTextChanged skip its snapshot, and the nested onTextChanged clears the
            // flag and returns.
            private boolean skipTextChange;
            private int cursorPosition;
            private String previousText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!skipTextChange) {
                    // An emoji outside the Basic Multilingual Plane is a surrogate pair, so count
                    // is 2 and it is checked. A single typed BMP symbol has a count of 1 and is
                    // not checked.
                    if (count >= 2) {
                        String input = s.subSequence(start, start + count).toString();
                        if (containsEmoji(input)) {
                            skipTextChange = true;
                            UIHelper.showMessage(getString(R.string.unSupportEmoji));
                            commentInput.setText(previousText);
                            CharSequence text = commentInput.getText();// 获取edittext内容
                            if (text instanceof Spannable) {
                                // 将光标移至文字末尾
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                            return;
                        }
                    }
                } else {
                    skipTextChange = false;
                    return;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // previousText is saved before every normal change so it can be restored if the
                // change is rejected.
                if (!skipTextChange) {
                    cursorPosition = commentInput.getSelectionEnd();
                    previousText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check uses the raw length, so text made only of spaces still enables the
                // button even though the posted text is trimmed.
                if (s.toString().length() > 0) {
                    commitButton.setEnabled(true);
                } else {
                    commitButton.setEnabled(false);
                }
            }
        });
        setSearchState(false, null);
        // Without a shareId, the cached page is shown first and a network refresh then replaces
        // it; with a shareId, only that one trend is requested.
        if (TextUtils.isEmpty(shareId)) {
            JSONArray jsonArray = CacheManager.getInstance(activity).getJsonArray("netshare");
            if (jsonArray != null) {
                restoreCachedTrends(jsonArray);
            }
            loadTrends(true);
        } else {
            // 只需要load一条数据展示给用户
            loadSharedTrend();
        }
    }

    /**
     * Pull-to-refresh is disabled while searching. The keyword is stored so that loadTrends can
     * send it when it fetches more results in search mode.
     */
    private void setSearchState(boolean state, String keyword) {
        searchMode = state;
        listView.enablePull = !state;
        searchKeyword = keyword;
    }

    /**
     * Only a "0" return is handled. A non-empty list replaces trends entirely and shows the list;
     * an empty list hides it; any other return value or exception leaves the screen unchanged.
     */
    private void parseTrendList(String resultJson) {
        try {
            JSONObject object = new JSONObject(resultJson);
            String response = object.getString("return");
            if ("0".equals(response)) {
                JSONArray jsonArray = object.getJSONArray("list");
                if (jsonArray.length() > 0) {
                    trends.clear();
                    Type type = new TypeToken<ArrayList<NewTrendBean>>(){}.getType();
                    trends = gson.fromJson(jsonArray.toString(), type);
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    listView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the shareid as a form parameter. The error listener is null, so a failed request
     * produces no callback here.
     */
    private void loadSharedTrend() {
        StringRequest req = new StringRequest(
                Request.Method.POST,
                "https://share.example/service/userspace/shares/search",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        parseSharedTrend(response);
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("shareid", shareId);
                return params;
            }
        };
        if (req != null) {
            SApplication.getRequestQueue().add(req);
        }
    }

    private void parseSharedTrend(String result) {
        // shareId is cleared before parsing, so any later load goes through the normal feed even
        // if this response fails.
        shareId = null;
        try {
            if (result != null && result.length() > 0) {
                JSONObject object = new JSONObject(result);
                String response = object.getString("return");
                if ("0".equals(response)) {
                    // In this response "list" is a single object, not an array. It is added to
                    // pendingTrends and merged as a refresh, so trends becomes exactly the
                    // contents of pendingTrends.
                    JSONObject json = object.getJSONObject("list");
                    Gson gson = new Gson();
                    NewTrendBean trend = gson.fromJson(json.toString(),
                            NewTrendBean.class);
                    pendingTrends.add(trend);
                    listView.setVisibility(View.VISIBLE);
                    updateTrendList(true);
                } else {
                    listView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The first time the page becomes visible with an empty list, the spinner is shown and a
        // full refresh starts.
        if (isVisibleToUser) {
            if (trends.size() == 0) {
                showLoadingDialog();
                loadTrends(true);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Pages are keyed by sn. A refresh sends no since value; a load-more sends the sn of the last
     * item. For example, if the last item's sn is "21", the request asks for items after "21". The
     * keyword is sent only when loading more in search mode.
     */
    private void loadTrends(boolean refresh) {
        String sinceSn = null;
        String keyword = null;
        if (trends.size() > 0) {
            String maxSn = trends.get(0).getSn();
            String minSn = trends.get(trends.size() - 1).getSn();
            if (refresh) {
                sinceSn = null;
            } else {
                sinceSn = minSn;
                keyword = searchMode ? searchKeyword : null;
            }
        }
        final boolean isRefresh = refresh;
        SviewApi.listShares(userToken, null, sinceSn, "10", null, keyword,
                new BaseResultListener() {
                    @Override
                    public void onSuccess(Object response) {
                        shareId = null;
                        try {
                            JSONObject jsonObject = (JSONObject) response;
                            String resultID = jsonObject.getString("return");
                            if ("0".equals(resultID)) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                // Only refresh results are cached, so the cached array is always
                                // the newest first page; the existing comment's one week is 604800
                                // seconds (7 × 24 × 3600).
                                if (isRefresh) {
                                    // 缓存一周
                                    CacheManager.getInstance(activity).putJsonArray("netshare",
                                            jsonArray, 604800);
                                }
                                String body = jsonArray.toString();
                                // The page replaces pendingTrends, and updateTrendList then either
                                // replaces or extends trends depending on isRefresh.
                                pendingTrends = gson.fromJson(body,
                                        new TypeToken<List<NewTrendBean>>(){}.getType());
                                dismissLoadingDialog();
                                updateTrendList(isRefresh);
                            } else {
                                // A non-"0" return shows the server message and still finishes
                                // whichever indicator started the request, so the list does not
                                // keep spinning.
                                String err = jsonObject.getString("msg");
                                UIHelper.showMessage(activity, err);
                                dismissLoadingDialog();
                                if (isRefresh) {
                                    listView.finishRefresh(true);
                                } else {
                                    listView.onLoadMoreComplete();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        dismissLoadingDialog();
                        // The indicators are finished only when the list already has rows; on a
                        // first load that fails, only the spinner is closed.
                        if (trends.size() != 0) {
                            if (isRefresh) {
                                listView.finishRefresh(true);
                            } else {
                                listView.onLoadMoreComplete();
                            }
                        }
                    }
                });

    }

    /**
     * Cached JSON goes through the same path as a refresh, so the adapter is created on the first
     * call and trends is replaced.
     */
    private void restoreCachedTrends(JSONArray jsonArray) {
        String body = jsonArray.toString();
        pendingTrends = gson.fromJson(body,
                new TypeToken<List<NewTrendBean>>(){}.getType());
        updateTrendList(true);
    }

    /**
     * A non-empty page replaces trends on refresh and is appended on load-more. An empty or null
     * page clears hasMore and shows a toast for both kinds of request.
     */
    private void updateTrendList(boolean refresh) {
        if (pendingTrends != null && pendingTrends.size() > 0) {
            if (refresh) {
                trends.clear();
                trends.addAll(pendingTrends);
            } else {
                for (int i = 0; i < pendingTrends.size(); i++) {
                    // Appending at index size() keeps the page's order after the existing rows.
                    trends.add(trends.size(), pendingTrends.get(i));
                }
            }
        } else {
            hasMore = false;
            UIHelper.showMessage(getString(refresh ? R.string.refresh_no_more : R.string.load_no_more));
        }
        // The first call creates and attaches the adapter and does not finish a refresh indicator;
        // later calls notify the adapter and end the matching indicator.
        if (adapter == null) {
            adapter = new TrendAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            if (refresh) {
                listView.finishRefresh(true);
            } else {
                listView.onLoadMoreComplete();
            }
        }
        // totalCount is the list view's count, which may include any header or footer rows the
        // list view adds.
        totalCount = listView.getCount();
    }

    /**
     * Joins the nicknames with "、". For example, likes from A and B show "A、B". A null or empty
     * list clears the text and hides both the text and the icon.
     */
    private void showLikeNames(List<NewTrendBean.LikesBean> likes, TrendViewHolder viewHolder) {
        if (likes != null && likes.size() > 0) {
            likeBuffer.setLength(0);
            for (int i = 0; i < likes.size(); i++) {
                NewTrendBean.LikesBean bean = likes.get(i);
                likeBuffer.append(bean.getNickname());
                if (i != likes.size() - 1) {
                    likeBuffer.append("、");
                }
            }
            likeNames = likeBuffer.toString();
            viewHolder.likesView.setVisibility(View.VISIBLE);
            viewHolder.likesIcon.setVisibility(View.VISIBLE);
            viewHolder.likesView.setText(likeNames);
        } else {
            viewHolder.likesView.setText("");
            viewHolder.likesView.setVisibility(View.GONE);
            viewHolder.likesIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one comment row. On click: a user who is not logged in goes to login; another user's
     * comment opens the reply bar; the user's own comment asks for confirmation and then deletes
     * it.
     */
    private CommentView createCommentView(final NewTrendBean.CommentsBean comment,
                                          final TrendViewHolder holder, final List<NewTrendBean.CommentsBean>
                                                  comments, final NewTrendBean trend) {
        final CommentView commentView = new CommentView(activity);
        // comment.type 0 为评论，1 为回复评论
        commentView.setCommentor(comment.nickname);
        // A reply shows its target only when tonickname is present. Otherwise the view is left as
        // CommentView sets it by default.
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
            public void onClick(View v) {
                // replyingToComment is set before the login check, so it also stays true when the
                // user is sent to login instead.
                replyingToComment = true;
                if (TextUtils.isEmpty(PrefUtils.getOnlineId(activity))) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                } else {
                    // Until loadCurrentUser has set currentUserId, it is null, so a comment is
                    // treated as the user's own only if its userid is also null.
                    if (!TextUtils.equals(currentUserId, comment.userid)) {
                        currentTrend = trend;
                        commentParentId = comment.commentid;
                        replyHolder = holder;
                        showCommentInput(true, comment);
                    } else {
                        // 自己的评论：确认后删除
                        final ConfirmPopupView confirmPopup = new ConfirmPopupView(activity);
                        final PopupWindow popupWindow = new PopupWindow(confirmPopup,
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                        popupWindow.showAtLocation(rootView, Gravity.LEFT, 0, 0);
                        confirmPopup.setListener(new ConfirmPopupView.ConfirmListener() {

                            @Override
                            public void onConfirm() {
                                popupWindow.dismiss();
                                // The view and the list entry are removed before the server
                                // answers. The count passed on is the size after removal, used for
                                // the label once the delete succeeds.
                                holder.commentsLayout.removeView(commentView);
                                comments.remove(comment);
                                deleteComment(comment.commentid, holder, comments.size());
                            }

                            @Override
                            public void onCancel() {
                                popupWindow.dismiss();
                            }
                        });
                    }
                }
            }
        });
        return commentView;
    }

    private void showCommentInput(boolean isReply, NewTrendBean.CommentsBean comment) {
        // toggleSoftInput flips the keyboard's current state; it does not always show it. The bar
        // is then shown and focused.
        inputManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
        commentBar.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
        commentInput.setFocusable(true);

        if (isReply && comment != null && comment.nickname != null) {
            // For replies, the hint is the localized reply text followed by the target's nickname;
            // otherwise it is cleared.
            commentInput.setHint(getString(R.string.tv_reply) + comment.nickname);
        } else {
            commentInput.setHint("");
        }
    }

    private void deleteComment(String commentId, final TrendViewHolder holder, final int count) {
        // The count label changes only on success, using the count worked out before the request.
        SviewApi.removeComment(userToken, commentId, new BaseResultListener() {

            @Override
            public void onSuccess(Object response) {
                holder.commentCountView.setText("(" + String.valueOf(count) + ")");
            }
        });
    }

    /**
     * Called on every getView, so a recycled holder's listeners are replaced and capture the trend
     * now shown in that row.
     */
    private void bindTrendActions(final TrendViewHolder holder, final NewTrendBean trend) {
        holder.avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The token is re-read from prefs at click time, so a login done after the row was
                // bound is honored.
                userToken = PrefUtils.getOnlineId(activity);
                if (!TextUtils.isEmpty(userToken)) {
                    Intent it = new Intent(activity, UserDetailActivity.class);
                    it.putExtra("userid", trend.userid);
                    startActivity(it);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        holder.nicknameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userToken = PrefUtils.getOnlineId(activity);
                if (!TextUtils.isEmpty(userToken)) {
                    Intent it = new Intent(activity, UserDetailActivity.class);
                    it.putExtra("userid", trend.userid);
                    startActivity(it);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        holder.commentsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                replyingToComment = false;
                if (!TextUtils.isEmpty(PrefUtils.getOnlineId(activity))) {
                    currentTrend = trend;
                    replyHolder = holder;
                    // A top-level comment uses parent "0", and replyingToComment is false so the
                    // local bean gets type "0".
                    commentParentId = "0";
                    showCommentInput(false, null);
                } else {
                    UIHelper.showMessage(activity, getActivity().getString(R.string
                            .no_login));
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
            }
        });

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to login and the host activity is finished.
                if (TextUtils.isEmpty(PrefUtils.getOnlineId(activity))) {
                    UIHelper.showMessage(activity, getString(R.string.nologin_title));
                    startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                } else {
                    String nickname = PrefUtils.getNickName(activity);
                    // Whether the user has liked the trend is judged by substring containment of
                    // their nickname in the row's displayed like text. Without a saved nickname,
                    // the click does nothing.
                    String likenames = holder.likesView.getText().toString();
                    if (!TextUtils.isEmpty(nickname)) {
                        if (likenames.contains(nickname)) {
                            // The unlike icon is set immediately; cancelLike sends a request only
                            // if it finds a like by currentUserId.
                            cancelLike(trend, holder);
                            holder.likeLayout.getChildAt(0).setBackgroundResource(R.drawable
                                    .sview_lickname_icon_unlike);
                        } else {
                            // The layout is disabled for the 500 ms pulse, which scales from 1.0
                            // to 2.5 and back, to block repeated taps. At the end it is re-enabled
                            // and shows the liked icon whatever the server replied.
                            holder.likeLayout.setEnabled(false);
                            likeTrend(trend, holder);
                            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(holder.likeLayout,
                                    "scaleX", 1.0f, 2.5f, 1.0f);
                            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(holder.likeLayout,
                                    "scaleY", 1.0f, 2.5f, 1.0f);
                            AnimatorSet set = new AnimatorSet();
                            set.play(scaleXAnimator).with(scaleYAnimator);
                            set.setDuration(500);
                            set.setInterpolator(new AccelerateDecelerateInterpolator());
                            set.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    super.onAnimationEnd(animator);
                                    holder.likeLayout.setEnabled(true);
                                    holder.likeLayout.getChildAt(0).setBackgroundResource(R.drawable
                                            .sview_lickname_icon_like);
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
     * Opens a horizontal progress dialog and starts the download. On success it fetches the
     * preview image, records the file in DownloadDao and opens it in HomeActivity.
     */
    private void startDownload(final NewTrendBean trend) {
        downloadDialog = new ProgressDialog(activity);
        downloadDialog.setTitle(activity.getString(R.string.dialog_cloud_progress_title));
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(true);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string
                .cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel stops the task and clears the field, so later progress callbacks skip
                // dialog updates.
                downloadTask.cancelDownload();
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
            }
        });
        if (!TextUtils.isEmpty(trend.name)) {
            downloadDialog.setMessage(activity.getString(R.string.dialog_cloud_progress_message) + trend
                    .name + "...");
        } else {
            downloadDialog.setMessage(activity.getString(R.string.dialog_cloud_progress_message) + trend
                    .filename + "...");
        }
        // The scale is 0 to 100, matching the integer progress strings passed to onProgress.
        downloadDialog.setMax(100);
        Map<String, String> params = new HashMap<String, String>();
        params.put("shareid", trend.shareid);
        // The base name is cut at the first dot. For example, "gear.v2.svl" becomes "gear".
        String fileName = trend.filename;
        if (fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.indexOf("."));
        }
        downloadTask = new DownloadTask(activity, params, fileName, trend.filename);
        downloadTask.setListener(new DownloadTask.DownloadCallback() {

            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onProgress(String progress) {
                if (downloadDialog != null) {
                    // The progress string must parse as an integer, or parseInt throws
                    // NumberFormatException.
                    downloadDialog.setProgress(Integer.parseInt(progress));
                }
            }

            @Override
            public void onSuccess(String filePath) {
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                    downloadDialog = null;
                }
                // Keeps the part after the last slash. For example, "/a/b/gear.svl" gives
                // "gear.svl".
                String extractedFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                final File file = new File(filePath);
                TrendsFragment.this.filePath = file.getAbsolutePath();
                String name = "snap";
                // A second task fetches the preview image into the "snap" folder as filename +
                // ".png". snap_path below is built from the same pieces: downloadPath + "snap" +
                // separator + filename + ".png".
                DownloadTask downloadTask = new DownloadTask(activity, null, name,
                        trend.filename + ".png");
                downloadTask.execute(trend.image, "POST");
                DownLoadModelBean downLoadModelBean = new DownLoadModelBean(trend.shareid, filePath, trend
                        .filename, trend.md5);
                if (!TextUtils.isEmpty(trend.name)) {
                    downLoadModelBean.file_nickname = trend.name;
                }
                downLoadModelBean.file_name = extractedFileName;
                downLoadModelBean.snap_path = SApplication.downloadPath + name + File.separator + trend
                        .filename + ".png";
                downLoadModelBean.source = DownLoadModelBean.resourceTrend;
                // The record is inserted before the model is opened, so openTrendFile and getView
                // find it by md5 afterwards.
                downloadDao.insert(downLoadModelBean);
                HomeActivity.openModelFile(activity, filePath);
            }
        });
        // The download runs on a newly created cached thread pool, not the default executor used
        // by the preview task above.
        downloadTask.executeOnExecutor(Executors.newCachedThreadPool(), "https://share.example/v5/service/share/download",
                "POST");
        downloadDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Formats the current local time with the pattern "yyyy-MM-dd HH:mm:ss", using the default
     * time zone and locale.
     */
    private String currentTimestamp() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Looks up a local copy by md5. An existing file opens at once. A record whose file is gone is
     * deleted and downloaded again without asking. With no record, the user must confirm before
     * the download starts.
     */
    private void openTrendFile(final TrendViewHolder holder, final NewTrendBean trend) {
        DownLoadModelBean dbModel = downloadDao.getByMd5(trend.md5);
        if (dbModel != null) {
            File file = new File(dbModel.file_path);
            if (file.exists()) {
                HomeActivity.openModelFile(activity, dbModel.file_path);
            } else {
                downloadDao.deleteByUuid(dbModel.uuid);
                startDownload(trend);
            }
        } else {
            AlertDialogView alertDialogView = new AlertDialogView(activity);
            alertDialogView.setYes(R.string.sure);
            alertDialogView.setCancel(R.string.cancel);
            alertDialogView.setTitleVisible(false);
            if (!TextUtils.isEmpty(trend.name)) {
                alertDialogView.setContent(String.format(getString(R.string.aysd),
                        trend.name));
            } else {
                alertDialogView.setContent(String.format(getString(R.string.aysd),
                        trend.filename));
            }
            alertDialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
                @Override
                public void onOk() {
                    // Both choices dismiss through the field, which is assigned before show, so
                    // the listener always sees the dialog it belongs to.
                    confirmDialog.dismiss();
                    startDownload(trend);
                }

                @Override
                public void onCancel() {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(activity).create();
            confirmDialog.show();
            // The custom view is set after show() because AlertDialog installs its own layout when
            // first shown and would replace a view set before that.
            confirmDialog.setContentView(alertDialogView);
        }
    }

    /**
     * Caches each row's child views so that a recycled row is rebound without repeated
     * findViewById calls.
     */
    static class TrendViewHolder {
        CircleImageView avatarView;
        TextView nicknameView;
        TextView infoView;
        TextView dateView;
        ImageView previewIcon;
        TextView fileNameView;
        TextView sizeView;
        LinearLayout annotatesLayout;
        LinearLayout collectLayout;
        LinearLayout downloadLayout;
        TextView annoCountView;
        LinearLayout commentsLayout;
        LinearLayout likeLayout;
        LinearLayout commentsButton;
        TextView commentCountView;
        TextView likesView;
        LinearLayout previewLayout;
        ImageView likesIcon;
        TextView skimCountView;
        TextView downloadCountView;
        ImageView downloadStatusIcon;
        AutoNewLineLayout tagsLayout;

        public TrendViewHolder(View convertView) {
            avatarView = (CircleImageView) convertView.findViewById(R.id.user_header);
            nicknameView = (TextView) convertView.findViewById(R.id.user_nickname);
            dateView = (TextView) convertView.findViewById(R.id.shared_date);
            infoView = (TextView) convertView.findViewById(R.id.shared_info);
            previewIcon = (ImageView) convertView.findViewById(R.id.share_pre_modle);
            fileNameView = (TextView) convertView.findViewById(R.id.sharemodle_filename);
            sizeView = (TextView) convertView.findViewById(R.id.sharemodel_size);
            annotatesLayout = (LinearLayout) convertView.findViewById(R.id.ctrl_annotates);
            collectLayout = (LinearLayout) convertView.findViewById(R.id.ctrl_collect);
            downloadLayout = (LinearLayout) convertView.findViewById(R.id.ctrl_download);
            annoCountView = (TextView) convertView.findViewById(R.id.anno_count);
            commentsLayout = (LinearLayout) convertView.findViewById(R.id.comments);
            likeLayout = (LinearLayout) convertView.findViewById(R.id.ctrl_like);
            commentsButton = (LinearLayout) convertView.findViewById(R.id.ctrl_comments);
            commentCountView = (TextView) convertView.findViewById(R.id.comment_count);
            previewLayout = (LinearLayout) convertView.findViewById(R.id.model_preview);
            likesView = (TextView) convertView.findViewById(R.id.likes);
            likesIcon = (ImageView) convertView.findViewById(R.id.likesicon);
            downloadStatusIcon = (ImageView) convertView.findViewById(
                    R.id.iv_mttrends_status_download);
            skimCountView = (TextView) convertView.findViewById(R.id.text_skim_count);
            downloadCountView = (TextView) convertView.findViewById(R.id.text_download_count);
            tagsLayout = (AutoNewLineLayout) convertView.findViewById(R.id.trends_container_tags);
        }
    }

    /**
     * Scans UTF-16 chars and returns true on the first char, surrogate pair or keycap sequence
     * that falls in the ranges listed below.
     */
    static public boolean containsEmoji(String source) {
        int len = source.length();
        boolean isEmoji = false;
        for (int i = 0; i < len; i++) {
            char hs = source.charAt(i);
            if (0xd800 <= hs && hs <= 0xdbff) {
                if (source.length() > 1) {

                    // Standard UTF-16 decoding. For example, high 0xD83D and low 0xDE00 give 0x3D
                    // × 0x400 + 0x200 + 0x10000 = 0x1F600, which lies in 0x1D000–0x1F77F, so the
                    // method returns true.
                    int uc = ((hs - 0xd800) * 0x400) + (source.charAt(i + 1) - 0xdc00) + 0x10000;

                    if (0x1d000 <= uc && uc <= 0x1f77f) {
                        return true;
                    }
                }
            } else {
                // non surrogate
                if (0x2100 <= hs && hs <= 0x27ff && hs != 0x263b) {
                    return true;
                } else if (0x2B05 <= hs && hs <= 0x2b07) {
                    return true;
                } else if (0x2934 <= hs && hs <= 0x2935) {
                    return true;
                } else if (0x3297 <= hs && hs <= 0x3299) {
                    return true;
                } else if (hs == 0xa9 || hs == 0xae || hs == 0x303d || hs == 0x3030
                        || hs == 0x2b55 || hs == 0x2b1c
                        || hs == 0x2b1b || hs == 0x2b50 || hs == 0x231A) {
                    return true;
                }
                // Any character followed by U+20E3, the combining enclosing keycap, also counts as
                // emoji.
                if (source.length() > 1) {
                    if (i < source.length() - 1) {
                        char ls = source.charAt(i + 1);
                        if (ls == 0x20e3) {
                            return true;
                        }
                    }
                }
            }
        }
        // Reached only when nothing matched, so the result is false.
        return isEmoji;
    }

    class TrendAdapter extends BaseAdapter {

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
            // Uses the row position as the id, so ids are not stable when rows are inserted or
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TrendViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_list_net_trends_fragment, null);
                holder = new TrendViewHolder(convertView);
                // 最关键的地方，当某个convertView被创建出来之后，设置相关联的holder对象
                convertView.setTag(holder);
            } else {
                holder = (TrendViewHolder) convertView.getTag();
                // A recycled row still holds the previous trend's comment views and likes line, so
                // they are cleared before rebinding.
                holder.commentsLayout.removeAllViews();
                holder.likesView.setVisibility(View.GONE);
            }
            final NewTrendBean trend = trends.get(position);
            bindTrendActions(holder, trend);
            // The downloaded icon appears only when a record exists for this md5 and its file is
            // still on disk.
            currentDownload = downloadDao.getByMd5(trend.md5);
            if (currentDownload != null) {
                File file = new File(currentDownload.file_path);
                if (file != null) {
                    if (file.exists()) {
                        holder.downloadStatusIcon.setVisibility(View.VISIBLE);
                        holder.downloadStatusIcon.setImageResource(R.drawable.sview_file_download);
                    } else {
                        holder.downloadStatusIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.downloadStatusIcon.setVisibility(View.GONE);
            }
            // viewcount must be numeric, or Integer.valueOf throws. For example, "0" shows a count
            // of zero; a negative value hides the view.
            if (Integer.valueOf(trend.viewcount) >= 0) {
                holder.skimCountView.setVisibility(View.VISIBLE);
                String value = activity.getResources().getString(R.string.view_count,
                        Integer.valueOf(trend.viewcount));
                holder.skimCountView.setText(value);
            } else {
                holder.skimCountView.setVisibility(View.GONE);
            }
            holder.downloadCountView.setVisibility(View.GONE);
            holder.previewLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openTrendFile(holder, trend);
                }
            });
            holder.collectLayout.setVisibility(View.GONE);
            holder.downloadLayout.setVisibility(View.GONE);

            holder.nicknameView.setText(trend.nickname);
            holder.dateView.setText(trend.sharetime);
            holder.infoView.setText(trend.des);
            // The display name falls back to the file name when name is empty.
            if (TextUtils.isEmpty(trend.name)) {
                holder.fileNameView.setText(trend.filename);
            } else {
                holder.fileNameView.setText(trend.name);
            }
            if (trend.comments != null) {
                if (trend.comments.size() == 0) {
                    // An empty comment list shows the plain comment label; otherwise the label
                    // shows the count in parentheses, such as "(3)".
                    holder.commentCountView.setText(R.string.tv_comment);
                } else {
                    holder.commentCountView.setText("(" + String.valueOf(trend.comments.size()) + ")");
                }

            }
            // A size of 0 shows the "unknown" string; any other size is formatted by
            // FileSizeFormatter.
            if (trend.filesize != 0) {
                holder.sizeView.setText(FileSizeFormatter.format(trend.filesize));
            } else {
                holder.sizeView.setText(R.string.unknown);
            }
            if (!TextUtils.isEmpty(trend.image)) {
                // Spaces are encoded as %20 and written back into the bean. For example, "a b.png"
                // becomes "a%20b.png", and later binds and downloads use the encoded form.
                if (trend.image.contains(" ")) {
                    trend.image = trend.image.replace(" ", "%20");
                }
                ImageLoader2.getInstance(parent.getContext()).displayImage(holder.previewIcon, trend.image, R.drawable.sview_svl_icon, R.drawable.sview_svl_icon);
            }
            if (trend.photo != null) {
                ImageLoader2.getInstance(parent.getContext()).displayImage(
                        holder.avatarView, trend.photo, R.drawable.default_icon_user, R
                                .drawable.default_icon_user);
            } else {
                holder.avatarView.setImageResource(R.drawable.default_icon_user);
            }
            // Comment views are rebuilt on every bind, each with a click handler bound to this
            // row's holder, comment list and trend.
            if (trend.comments != null) {
                if (trend.comments.size() > 0) {
                    List<NewTrendBean.CommentsBean> comments = trend.comments;
                    holder.commentsLayout.removeAllViews();
                    for (NewTrendBean.CommentsBean comment : trend.comments) {
                        CommentView view = createCommentView(comment, holder, comments, trend);
                        holder.commentsLayout.addView(view, holder.commentsLayout.getChildCount());
                    }
                }
            }
            holder.likeLayout.setVisibility(View.VISIBLE);
            List<NewTrendBean.LikesBean> likes = trend.likes;
            showLikeNames(likes, holder);
            TagLayoutHelper.fillTags(activity, holder.tagsLayout, 3, trend.getTags(), null);

            // For a logged-in user, the first child of the like layout shows the liked icon when
            // the displayed names contain the saved nickname; otherwise it shows the unliked icon.
            if (!userToken.equals("")) {
                String nickname = PrefUtils.getNickName(activity);
                String likenames = holder.likesView.getText().toString();
                if (nickname != null && likes != null && likenames.contains(nickname)) {
                    holder.likeLayout.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_like);
                } else {
                    holder.likeLayout.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_unlike);
                }
            } else {
                holder.likeLayout.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_unlike);
            }
            return convertView;
        }
    }

    /**
     * Walks the view tree recursively, giving every non-EditText view a touch handler. Returning
     * false leaves normal touch handling in place, but any touch listener already set on those
     * views is replaced.
     */
    public void bindTouchHideKeyboard(View v, final Activity activity) {
        if (!(v instanceof EditText)) {
            v.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View currentFocus = activity.getCurrentFocus();
                    if (currentFocus != null) {
                        inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                    // The comment bar is hidden on any touch outside an EditText, even when no
                    // view has focus.
                    commentBar.setVisibility(View.GONE);
                    return false;
                }
            });

        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View innerView = ((ViewGroup) v).getChildAt(i);
                bindTouchHideKeyboard(innerView, activity);
            }
        }
    }

    public void finishHost() {
        activity.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialogs are dismissed and cleared when the fragment pauses. The download itself
        // keeps running, and its callbacks skip dialog updates because the field is null.
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        // Analytics are reported here only when the host has not already ended the page through
        // pauseEvents.
        if (!paused) {
            AnalyticsHelper.pageEnd(this);
        }
    }

    public void hideKeyboard(Activity act) {
        View currentFocus = act.getCurrentFocus();
        if (currentFocus != null) {
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    private void likeTrend(final NewTrendBean trend, final TrendViewHolder holder) {
        // The false flag sends a like. On a "0" return the response is parsed as the new like and
        // put at the front of the list, so the newest like is shown first.
        SviewApi.toggleLike(userToken, trend.shareid, false, new BaseResultListener() {

            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject resultJson = (JSONObject) response;
                    String ok = resultJson.getString("return");
                    if ("0".equals(ok)) {
                        Gson gson = new Gson();
                        NewTrendBean.LikesBean newLike = gson.fromJson(resultJson.toString(),
                                NewTrendBean.LikesBean.class);
                        if (trend.likes == null) {
                            trend.likes = new ArrayList<NewTrendBean.LikesBean>();
                        }
                        trend.likes.add(0, newLike);
                        showLikeNames(trend.likes, holder);
                    } else {
                        String err = resultJson.getString("msg");
                        UIHelper.showMessage(activity, err);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void cancelLike(final NewTrendBean trend, final TrendViewHolder holder) {
        List<NewTrendBean.LikesBean> likes = trend.likes;
        int i;
        // The loop does not stop at a match, so if the same userid appears more than once, the
        // last match is kept.
        for (i = 0; i < likes.size(); i++) {
            NewTrendBean.LikesBean tLike = likes.get(i);
            if (tLike.userid.equals(currentUserId)) {
                myLike = tLike;
            }
        }
        if (myLike != null) {
            SviewApi.toggleLike(userToken, trend.shareid, true, new BaseResultListener() {

                @Override
                public void onSuccess(Object response) {
                    myLike = null;
                    try {
                        JSONObject resultJson = (JSONObject) response;
                        String ok = resultJson.getString("return");
                        if ("0".equals(ok)) {
                            // Removes the like whose likeid matches the one returned. The break
                            // right after remove avoids a ConcurrentModificationException in the
                            // for-each loop.
                            if (resultJson.has("likeid")) {
                                String myLikeId = resultJson.getString("likeid");
                                for (NewTrendBean.LikesBean evLike : trend.likes) {
                                    if (evLike.likeid.equals(myLikeId)) {
                                        trend.likes.remove(evLike);
                                        break;
                                    }
                                }
                            }
                            showLikeNames(trend.likes, holder);
                        } else {
                            String err = resultJson.getString("msg");
                            UIHelper.showMessage(activity, err);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * pauseEvents and resumeEvents let the host end and restart the analytics page directly. The
     * paused flag stops onPause and onResume from reporting the same page a second time.
     */
    public void pauseEvents() {
        AnalyticsHelper.pageEnd(this);
        paused = true;
    }

    public void resumeEvents() {
        paused = false;
        AnalyticsHelper.pageStart(this);
    }

}
