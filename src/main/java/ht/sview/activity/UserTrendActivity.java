/*
 * Shows one user's shared models as a list under a header with that user's portrait and nickname,
 * and lets the viewer like, comment on, reply to or delete comments on each share, and download or
 * open its model. initViews builds the views and the compose panel, then initListeners starts two
 * requests that fill the list and the header independently. Click handlers in the rows set
 * currentTrend, currentHolder, replyCommentId and isReply before showing the compose panel, and
 * the commit button reads those fields when it sends. Likes are shown as one joined string of
 * nicknames, and that string is also searched to decide whether the viewer already liked a share.
 */
package ht.sview.activity;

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
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ht.svbase.util.UIHelper;
import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.account.LoginActivity;
import ht.sview.api.DownloadTask;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.NewTrendBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.FileSizeFormatter;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.ImageLoader2;
import ht.sview.util.PrefUtils;
import ht.sview.view.AlertDialogView;
import ht.sview.view.CommentView;
import ht.sview.view.ConfirmPopupView;
import ht.sview.view.NormalTopBar;
import ht.sview.widget.CircleImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inherited `activity` field is used as the Context for the DAO, dialogs, messages and login
 * intents throughout.
 */
public class UserTrendActivity extends BaseActivity {
    private ListView mListView;
    private TextView mEmptyView;
    private RelativeLayout mHeadBg;
    private ImageView mIvPortrait;
    private TextView mTvNickName;
    private TrendAdapter mTrendAdapter;
    private NormalTopBar topBar;
    /**
     * mUserID comes from the "frienduserid" extra and picks whose shares and profile are loaded;
     * userId comes from the "userid" extra and is compared with comment authors and like owners to
     * tell which entries are the viewer's own.
     */
    private String mUserID, userId;
    private String mNickName = "";
    private DownloadDao downloadDao;
    /**
     * Set when the text watcher rejects an emoji; the setText that restores the old text fires the
     * watcher again, and this flag makes that second call a no-op and blocks the before-change
     * snapshot.
     */
    private boolean emojiWarned;

    // compose area related
    private LinearLayout composeCtrl;
    private Button commitButton;
    private EditText commentInput;
    private InputMethodManager inputMethodManager;
    private int selectionPos;
    /**
     * Snapshot of the input taken before each edit, restored when an inserted run contains an
     * emoji.
     */
    private String lastText;

    // online parameters
    private String onlineId;
    /**
     * Reused by every call to updateLikes, so it is cleared at the start of each use.
     */
    private StringBuilder mLikesBuilder = new StringBuilder();

    private ProgressDialog progressDialog = null;
    /**
     * The share whose row opened the compose panel; the commit handler sends the comment against
     * its shareid and appends to its comments list.
     */
    private NewTrendBean currentTrend;

    /**
     * "0" for a comment on the share itself, otherwise the commentid of the comment being
     * answered.
     */
    private String replyCommentId;
    private boolean isReply;
    private View mHeadView;
    private String likesText;
    private View rootView;

    /**
     * Replaced wholesale by loadTrendData; the adapter reads this field on every call, so
     * notifyDataSetChanged picks up the new list.
     */
    List<NewTrendBean> mNewTrendBeans;
    DownloadTask downloadTask;
    AlertDialog dialog;
    /**
     * Row holder that opened the compose panel; the commit callback adds the new comment view and
     * count to it.
     */
    private TrendViewHolder currentHolder;

    @Override
    protected void initViews() {
        // Inflated only once, so a second initViews call reuses the same tree.
        if (rootView == null) {
            rootView = View.inflate(UserTrendActivity.this, R.layout.activity_user_trend, null);
        }
        // Walks the whole inflated tree so a touch anywhere outside an EditText hides the keyboard
        // and the compose bar; composeCtrl is assigned later in this method, which is fine because
        // the listeners only run on a touch.
        bindHideKeyboardTouch(rootView, UserTrendActivity.this);
        setContentView(rootView);
        mUserID = getIntent().getStringExtra("frienduserid");
        userId = getIntent().getStringExtra("userid");
        mNickName = getIntent().getStringExtra("nickname");
        mHeadView = View.inflate(UserTrendActivity.this, R.layout.header_user_trend, null);
        // The header needs AbsListView.LayoutParams because it is a ListView header; 160dp is
        // converted to pixels for the current screen density.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, FileSizeFormatter.dip2px(UserTrendActivity.this,
                160.0F));
        mHeadView.setLayoutParams(layoutParams);
        mHeadBg = (RelativeLayout) mHeadView.findViewById(R.id.layout_header_bg);
        mIvPortrait = (ImageView) mHeadView.findViewById(R.id.image_user_portrait);
        mTvNickName = (TextView) mHeadView.findViewById(R.id.text_nickname);
        mListView = (ListView) findViewById(R.id.listView);
        // Added here, before refreshList ever calls setAdapter, which older ListView versions
        // require for header views.
        mListView.addHeaderView(mHeadView);
        mHeadBg.setBackgroundResource(R.drawable.test);
        topBar = (NormalTopBar) findViewById(R.id.topBar);
        // Provisional title from the intent; fetchUserInfo overwrites it with the server nickname.
        topBar.setTitle(mNickName);
        mEmptyView = (TextView)findViewById(R.id.textNoMsg);
        mNewTrendBeans = new ArrayList<NewTrendBean>();
        progressDialog = new ProgressDialog(this);
        downloadDao = new DownloadDao(activity);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must run after setContentView, since it looks up the compose views in the activity
        // layout.
        initCommentPanel();
    }

    @Override
    protected void initListeners() {
        // Starts the share list and user profile requests as soon as listeners are wired.
        loadTrendData();
    }

    @Override
    public void bindHideKeyboardTouch(View v, final Activity activity) {
        if (v != null) {
            if (!(v instanceof EditText)) {
                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        View v2 = activity.getCurrentFocus();
                        if (v2 != null) {
                            inputMethodManager.hideSoftInputFromWindow(v2.getWindowToken(), 0);
                        }
                        composeCtrl.setVisibility(View.GONE);
                        return false;
                    }
                });
            }

            // If a layout container, iterate over children and seed recursion.
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View innerView = ((ViewGroup) v).getChildAt(i);
                    bindHideKeyboardTouch(innerView, activity);

                }
            }
        }
    }

    private void loadTrendData() {
        // Stored in a field because the like, unlike, comment and delete calls reuse it; the
        // adapter also compares it with "" to decide whether the viewer is logged in.
        onlineId = PrefUtils.getOnlineId(UserTrendActivity.this);
        String before =null;
        // Requests the shares of mUserID with the fixed argument "10" and no `before` value, so
        // only one page is ever loaded here.
        SviewApi.listShares(onlineId, null,null,"10",mUserID,before, new BaseResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject ob=null;
                    ob = (JSONObject) result;
                    // A TypeToken is needed because Gson cannot see the element type of a generic
                    // List at runtime.
                    Type listType = new TypeToken<List<NewTrendBean>>() {
                    }
                            .getType();
                    // Any failure here, such as a missing "list" key or a wrong cast, is only
                    // printed, so the list and the empty view keep their previous state.
                    mNewTrendBeans = (List<NewTrendBean>) new Gson()
                            .fromJson(ob.getJSONArray("list").toString(), listType);
                    refreshList(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs alongside listShares with no ordering between the two callbacks; it only touches
        // the header and title.
        SviewApi.fetchUserInfo(onlineId,mUserID,new BaseResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject obj = (JSONObject) result;
                    String user = obj.getString("user");
                    NewTrendBean bean = new Gson().fromJson(user,NewTrendBean.class);
                    mTvNickName.setText(bean.nickname);
                    topBar.setTitle(bean.nickname);
                    // With no photo URL the portrait keeps whatever image the header layout sets.
                    if (!TextUtils.isEmpty(bean.photo)){
                        ImageLoader2.getInstance(UserTrendActivity.this).displayImage(mIvPortrait, bean.photo, R.drawable.default_icon_user, R.drawable.default_icon_user);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The first non-empty result creates and attaches the adapter, and later results only notify
     * it. An empty result shows the empty text but leaves any existing adapter in place.
     */
    private void refreshList(boolean isFirst) {
        if (mNewTrendBeans != null && mNewTrendBeans.size() > 0) {
            if (mTrendAdapter == null) {
                mTrendAdapter = new TrendAdapter();
                mListView.setAdapter(mTrendAdapter);
            }else{
                mTrendAdapter.notifyDataSetChanged();
            }

            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the likers' nicknames with "、"; for likers A, B and C the text becomes "A、B、C". A null
     * or empty list hides both the text and the icon, and clears the text so later contains()
     * checks find nothing.
     */
    private void updateLikes(List<NewTrendBean.LikesBean> likesBeans, TrendViewHolder holder) {
        if ( likesBeans == null || likesBeans.size() <=0 ) {
            holder.likesView.setText("");
            holder.likesView.setVisibility(View.GONE);
            holder.likeIcon.setVisibility(View.GONE);
        }else {
            mLikesBuilder.setLength(0);
            for (int i = 0; i < likesBeans.size(); i++) {
                NewTrendBean.LikesBean likesBean = likesBeans.get(i);
                mLikesBuilder.append(likesBean.getNickname());
                if (i != likesBeans.size() - 1) {
                    mLikesBuilder.append("、");
                }
            }
            likesText = mLikesBuilder.toString();

            holder.likesView.setVisibility(View.VISIBLE);
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likesView.setText(likesText);
        }
    }

    // comment
    private CommentView buildCommentView(final NewTrendBean.CommentsBean comment, final TrendViewHolder holder,
                                         final List<NewTrendBean.CommentsBean> comments, final NewTrendBean mdl) {
        final CommentView ret = new CommentView(this.activity);
        ret.setCommentor(comment.nickname);
        if ("1".equals(comment.type)) // reply comment
        {
            if (comment.tonickname != null) {
                ret.setReplyTarget(true, comment.tonickname);
            }
        } else {
            ret.setReplyTarget(false, null);
        }
        ret.setCommentContent(comment.content);
        ret.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the login check, so the flag stays true even when the login screen
                // opens instead.
                isReply = true;
                if (TextUtils.isEmpty(PrefUtils.getOnlineId(activity))) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    // Authorship is decided by comparing the comment's userid with the "userid"
                    // intent extra.
                    if (!userId.equals(comment.userid)) {
                        currentTrend = mdl;
                        replyCommentId = comment.commentid;
                        currentHolder = holder;
                        showCommentInput(true, comment);
                    } else {
                        final ConfirmPopupView confirmPopupView = new ConfirmPopupView(activity);

                        final PopupWindow mShareTypePOP = new PopupWindow(confirmPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, true);

                        // Full-screen focusable popup anchored on rootView, so it captures touches
                        // until one of its choices dismisses it.
                        mShareTypePOP.showAtLocation(rootView, Gravity.LEFT, 0, 0);
                        confirmPopupView.setListener(new ConfirmPopupView.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                mShareTypePOP.dismiss();
                                // The view and the model entry are removed right away; only the
                                // count text waits for the server to confirm.
                                holder.commentsContainer.removeView(ret);
                                comments.remove(comment);
                                // Receives the size after removal, so a share with three comments
                                // passes 2.
                                updateCommentCount(comment.commentid, holder, comments.size());
                            }

                            @Override
                            public void onCancel() {
                                mShareTypePOP.dismiss();


                            }
                        });

                    }

                }
            }
        });
        return ret;
    }

    /**
     * Deletes the comment on the server and, only on success, writes num into the count view; at
     * zero it shows "0" rather than the tv_comment label that getView uses.
     */
    private void updateCommentCount(String commentid, final TrendViewHolder holder, final int num) {
        SviewApi.removeComment(onlineId, commentid, new BaseResultListener() {
            @Override
            public void onSuccess(Object result) {
                holder.commentCountView.setText(String.valueOf(num));
            }
        });
    }

    private void showCommentInput(boolean isReply, NewTrendBean.CommentsBean comment) {
        // Opens the soft keyboard before showing and focusing the compose bar.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        composeCtrl.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
        commentInput.setFocusable(true);
        if (isReply) {
            String hint = "";
            // The hint is "reply" text plus the target nickname, or empty when the comment or its
            // nickname is null.
            if (null != comment && null != comment.nickname) {
                hint = getString(R.string.tv_reply) + comment.nickname;
            }
            commentInput.setHint(hint);
        } else {
            commentInput.setHint("");
        }
    }

    private void initCommentPanel() {
        // comment area
        composeCtrl = (LinearLayout) findViewById(R.id.ll_fill_comment);
        commentInput = (EditText) findViewById(R.id.et_comment);
        commitButton = (Button) findViewById(R.id.btn_comment_commit);

        // event handlers
        commitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel is only shown by showCommentInput, and every caller sets currentTrend
                // first, so currentTrend is set whenever this button can be pressed.
                String content = commentInput.getText().toString().trim();
                String shareid = currentTrend.shareid;
                String commentid = replyCommentId;
                // replyCommentId is "0" for a plain comment or the answered comment's id.
                SviewApi.addComment(onlineId, content,shareid,commentid,  new BaseResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            JSONObject ob = (JSONObject) result;
                            NewTrendBean.CommentsBean commentsBean = new Gson().fromJson(ob.toString(), NewTrendBean.CommentsBean.class);
                            // The server object's content is replaced with the input text, which
                            // is still there because the input is cleared only a few lines below.
                            commentsBean.content = commentInput.getText().toString().trim();
                            // isReply is read when the response arrives, not when the button was
                            // pressed.
                            commentsBean.type = isReply ? "1" : "0";
                            final CommentView commentView = buildCommentView(commentsBean, currentHolder,
                                    currentTrend.comments, currentTrend);
                            // New view and model entry are both appended at the end so their order
                            // matches, and the count is taken from the updated list.
                            currentHolder.commentsContainer.addView(commentView,currentHolder.commentsContainer.getChildCount());
                            currentTrend.comments.add(currentTrend.comments.size(), commentsBean);
                            commentInput.setText("");
                            commentInput.requestFocus();
                            currentHolder.commentCountView.setText(String.valueOf(currentTrend.comments.size()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // The panel and keyboard close immediately, without waiting for the response.
                composeCtrl.setVisibility(View.GONE);
                inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

            }

        });

        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This branch consumes the callback fired by the restoring setText below and
                // re-arms the check.
                if (emojiWarned) {
                    emojiWarned = false;
                } else {
                    // Single-character edits are never checked; only inserts of two or more chars,
                    // such as pastes or surrogate pairs, are scanned.
                    if (count >= 2) {
                        // 表情符号的字符长度最小为2
                        CharSequence input = s.subSequence(start, start + count);
                        if (containsEmoji(input.toString())) {
                            emojiWarned = true;

                            UIHelper.showMessage(getString(R.string.unSupportEmoji));
                            // Restores the pre-edit text, then moves the cursor to its end through
                            // Selection.
                            commentInput.setText(lastText);
                            CharSequence text = commentInput.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText,
                                        text.length());
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Skipped while restoring, so lastText keeps the text from before the rejected
                // insert.
                if (!emojiWarned) {
                    selectionPos = commentInput.getSelectionEnd();
                    lastText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Commit is enabled exactly when the input is non-empty.
                if (s.toString().length() > 0) {
                    commitButton.setEnabled(true);
                } else {
                    commitButton.setEnabled(false);
                }
            }

        });

        // The compose bar starts hidden and appears only through showCommentInput.
        composeCtrl.setVisibility(View.GONE);
    }

    /**
     * Returns true on the first char that matches: a high surrogate whose decoded code point falls
     * in a fixed range, a BMP char in one of several listed ranges or values, or any char followed
     * by 0x20E3. Otherwise it returns false, including for an empty string.
     */
    public boolean containsEmoji(String string) {
        char hs, ls;
        for (int i = 0, len = string.length(); i < len; i++) {
            char si = string.charAt(i);
            if (si >= 0xd800 && si <= 0xdbff) {
                if (string.length() > 1) {
                    hs = si;
                    ls = string.charAt(i + 1);
                    // Standard UTF-16 decoding: high 0xD83D with low 0xDE00 gives 0x3D*0x400 +
                    // 0x200 + 0x10000 = 0x1F600, which lies inside the range checked next.
                    int uc = ((hs - 0xd800) * 0x400) + (ls - 0xdc00) + 0x10000;
                    if (uc >= 0x1d000 && uc <= 0x1f77f) {
                        return true;
                    }
                }
            } else {
                if (si >= 0x2100 && si <= 0x27ff && si != 0x263b) {
                    return true;
                } else if (si >= 0x2B05 && si <= 0x2b07) {
                    return true;
                } else if (si >= 0x2934 && si <= 0x2935) {
                    return true;
                } else if (si >= 0x3297 && si <= 0x3299) {
                    return true;
                } else if (si == 0xa9 || si == 0xae || si == 0x303d
                        || si == 0x3030 || si == 0x2b55 || si == 0x2b1c
                        || si == 0x2b1b || si == 0x2b50 || si == 0x231a) {
                    return true;
                }
                if (!((i + 1) >= string.length()) && string.length() > 1) {
                    char ns = string.charAt(i + 1);
                    if (ns == 0x20e3) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * The top bar's back button just finishes this activity.
     */
    @Override
    protected void initData() {
        topBar.findViewById(R.id.bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserTrendActivity.this.finish();
            }
        });
    }

    /**
     * Called from every getView, so a recycled holder gets listeners bound to the share now shown
     * in it instead of the one it showed before.
     */
    private void bindActions(final TrendViewHolder holder, final NewTrendBean mdl) {
        holder.commentCtrl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isReply = false;
                if (!TextUtils.isEmpty(PrefUtils.getOnlineId(activity))) {
                    currentTrend = mdl;
                    currentHolder = holder;
                    // "0" marks a comment on the share itself rather than a reply.
                    replyCommentId = "0";
                    showCommentInput(false, null);
                } else {
                    UIHelper.showMessage(activity,getString(R.string.no_login));
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
            }
        });

        holder.likeCtrl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out viewer gets a message and the login screen, and this activity also
                // finishes, unlike the comment path.
                if (TextUtils.isEmpty(PrefUtils.getOnlineId(activity))) {
                    UIHelper.showMessage(activity, getString(R.string.nologin_title));
                    UserTrendActivity.this.startActivity(new Intent(activity,LoginActivity.class));
                    activity.finish();

                } else {
                    String nickname = PrefUtils.getNickName(activity);
                    // The liked state comes from the displayed likes text: if it contains the
                    // viewer's stored nickname the tap unlikes, otherwise it likes.
                    String likebeans = holder.likesView.getText().toString();
                    if (!TextUtils.isEmpty(nickname)) {
                        if (likebeans.contains(nickname)) {
                            unlikeTrend(mdl, holder);
                            // The icon switches to unliked at once, before the server answers.
                            holder.likeCtrl.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_unlike);

                        } else {
                            // Disabled during the 500 ms scale animation (1 to 2.5 to 1 on both
                            // axes) so repeated taps cannot send more like requests;
                            // onAnimationEnd enables it again.
                            holder.likeCtrl.setEnabled(false);
                            likeTrend(mdl, holder);
                            ObjectAnimator sendAnimationX = ObjectAnimator.ofFloat(holder.likeCtrl, "scaleX", 1.0f,2.5f, 1.0f);
                            ObjectAnimator sendAnimationY = ObjectAnimator.ofFloat(holder.likeCtrl, "scaleY", 1.0f,2.5f, 1.0f);
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.play(sendAnimationX).with(sendAnimationY);
                            animatorSet.setDuration(500);
                            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                            animatorSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    holder.likeCtrl.setEnabled(true);
                                    // The liked icon is set when the animation ends, whatever the
                                    // server replies.
                                    holder.likeCtrl.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_like);

                                }
                            });

                            animatorSet.start();
                        }
                    }
                }
            }
        });
    }


    /**
     * Sends a like (the false flag) for this share. When "return" is "0" the response is parsed as
     * the new like and put at index 0, so the viewer's name is listed first; otherwise the
     * server's "msg" is shown.
     */
    private void likeTrend(final NewTrendBean mdl, final TrendViewHolder holder) {
        SviewApi.toggleLike(onlineId, mdl.shareid,false, new BaseResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject obj= (JSONObject) result;
                    String retstr = obj.getString("return");
                    if ("0".equals(retstr)) {
                        NewTrendBean.LikesBean likesBean = new Gson().fromJson(obj.toString(), NewTrendBean.LikesBean.class);
                        if (mdl.likes == null) {
                            mdl.likes = new ArrayList<NewTrendBean.LikesBean>();
                        }
                        mdl.likes.add(0, likesBean);
                        updateLikes(mdl.likes, holder);
                    } else {
                        UIHelper.showMessage(activity, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void unlikeTrend(final NewTrendBean mdl, final TrendViewHolder holder) {
        // Only reached when the likes text contains the viewer's nickname, which needs a non-empty
        // likes list, so likes is non-null here.
        final List<NewTrendBean.LikesBean> likes = mdl.likes;
        for (int i = 0; i < likes.size(); i++) {
            NewTrendBean.LikesBean likesBean = likes.get(i);
            // The last entry owned by userId is kept in myLike; with no match no request is sent.
            if (likesBean.userid.equals(userId)) {
                myLike = likesBean;
            }
        }
        if (myLike != null) {
            SviewApi.toggleLike(onlineId, mdl.shareid,true, new BaseResultListener() {
                        @Override
                        public void onSuccess(Object result) {
                            // Cleared on any response so the next unlike starts from null.
                            myLike = null;
                            try {
                                JSONObject obj=  (JSONObject) result;
                                String retstr = obj.getString("return");
                                if ("0".equals(retstr)) {
                                    if (obj.has("likeid")){
                                        String likeId = obj.getString("likeid");
                                        for (NewTrendBean.LikesBean b : mdl.likes) {
                                            // Removes the entry whose likeid the server returned;
                                            // breaking right after the remove stops the for-each
                                            // before its iterator can throw
                                            // ConcurrentModificationException.
                                            if (b.likeid.equals(likeId)) {
                                                mdl.likes.remove(b);
                                                break;
                                            }
                                        }
                                    }
                                    updateLikes(mdl.likes, holder);
                                } else {
                                    UIHelper.showMessage(activity, obj.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
            });
        }
    }

    /**
     * Shared between unlikeTrend and its callback to hold the viewer's own like entry.
     */
    NewTrendBean.LikesBean myLike = null;

    /**
     * Sets up a cancellable horizontal progress dialog, posts the shareid to download the model,
     * and on success records it in the DAO, opens it, and for non-.svp files fetches the preview
     * image too.
     */
    private void startDownload(final NewTrendBean mdl) {
        progressDialog.setTitle(getString(R.string.dialog_cloud_progress_title));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the running task as well as closing the dialog.
                        downloadTask.cancelDownload();
                        dialog.cancel();
                    }
                });
        progressDialog.setMessage(getString(R.string.dialog_cloud_progress_message) + mdl.name + "...");
        progressDialog.setMax(100);

        Map<String, String> params = new HashMap<String, String>();
        params.put("shareid", mdl.shareid);
        downloadTask = new DownloadTask(this, params, mdl.name, mdl.name);
        downloadTask.execute("https://models.example/v5/service/share/download", "POST");
        downloadTask.setListener(new DownloadTask.DownloadCallback() {

            @Override
            public void onProgress(String progress) {
                // Progress arrives as a string and is parsed as an int on the 0..100 scale set by
                // setMax(100).
                progressDialog.setProgress(Integer.parseInt(progress));
            }

            @Override
            public void onFailure( int code) {
            }

            @Override
            public void onSuccess(String path) {
                // The last path segment is taken as the file name; "/a/b/part.svl" gives
                // "part.svl".
                String file_name = path.substring(path.lastIndexOf("/") + 1);
                progressDialog.dismiss();

                DownLoadModelBean bean = new DownLoadModelBean(mdl.shareid, path, mdl.name, mdl.md5);
                bean.file_name = file_name;
                // The snapshot path is built from the download root, a "snap" folder, the share's
                // filename and ".png".
                bean.snap_path = SApplication.downloadPath + "snap" + File.separator + mdl.filename + ".png";
                bean.source = DownLoadModelBean.resourceTrend;

                downloadDao.insert(bean);

                HomeActivity.openModelFile(activity, path);
                // For a non-.svp file the preview image is downloaded as file_name plus ".png", so
                // "part.svl" yields "part.svl.png".
                if (!file_name.endsWith(".svp")) {
                    DownloadTask task = new DownloadTask(UserTrendActivity.this, null, mdl.name, file_name + ".png");
                    task.execute(mdl.image, "POST");

                }
            }

        });
        progressDialog.show();
    }

    private void showDownloadDialog(final NewTrendBean mdl) {
        String filename = mdl.name;
        // Built from the download root and the model name twice; a name "gear" gives downloadPath
        // + "gear/gear".
        String path = SApplication.downloadPath + filename + File.separator + filename;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        DownLoadModelBean bean = downloadDao.getByMd5(mdl.md5);
        // A model counts as downloaded only if the DAO has a row for its md5 and that row's file
        // still exists on disk; then the path built above is opened instead of asking.
        if (bean!=null && new File(bean.file_path).exists()){
            HomeActivity.openModelFile(this, path);
        }else {
            // not downloaded yet: ask before downloading
            final AlertDialogView alertDialogView = new AlertDialogView(this);
            alertDialogView.setYes(R.string.sure);
            alertDialogView.setCancel(R.string.cancel);
            alertDialogView.setTitleVisible(false);
            alertDialogView.setContent(String.format(getString(R.string.aysd), mdl.name));
            alertDialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
                @Override
                public void onOk() {
                    dialog.dismiss();
                    startDownload(mdl);
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            // Kept in the field so the choice listener can dismiss it; setContentView comes after
            // show because the dialog installs its own layout when first shown, which would
            // replace a view set earlier.
            dialog = builder.create();
            dialog.show();
            dialog.setContentView(alertDialogView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with pauseTracking in onPause so the analytics session covers exactly the time
        // this screen is in front.
        AnalyticsHelper.resumeTracking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.pauseTracking(this);
    }

    // today, a few days ago, or MM-dd for a yyyy-MM-dd date
    private String formatRelativeDate(String time) {
        String result;
        try {
            Date now = new Date();
            DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date today = dayFormat.parse(dayFormat.format(now));
            Date day = dayFormat.parse(time);
            // 86400000 is the number of milliseconds in a day; integer division drops any
            // remainder.
            int days = (int) ((today.getTime() - day.getTime()) / 86400000L);
            if (days <= 0) {
                result = getString(R.string.today_time);
            } else if (days < 4) {
                result = String.format(getString(R.string.befor_today), Integer.valueOf(days));
            } else {
                result = new SimpleDateFormat("MM-dd").format(day);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Reads mNewTrendBeans on every call, so replacing that field and notifying is enough to
     * refresh the list.
     */
    class TrendAdapter extends BaseAdapter {
        /**
         * Parses the server's sharetime string in formatDate; one instance is reused for every
         * row.
         */
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public TrendAdapter() {
        }

        @Override
        public int getCount() {
            return mNewTrendBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return mNewTrendBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrendViewHolder holder;
            // A recycled row drops the previous share's comment views and hides its likes before
            // the new share is bound.
            if (convertView != null) {
                holder = (TrendViewHolder) convertView.getTag();
                holder.commentsContainer.removeAllViews();
                holder.likesView.setVisibility(View.GONE);
            } else {
                convertView = View.inflate(UserTrendActivity.this.activity, R.layout.item_list_trends_user,
                        null);
                holder = new TrendViewHolder(convertView);
                convertView.setTag(holder);
            }
            final NewTrendBean mdl = mNewTrendBeans.get(position);
            bindActions(holder, mdl);


            // spec for downloaded models
            DownLoadModelBean bean = downloadDao.getByMd5(mdl.md5);
            if (bean != null && new File(bean.file_path).exists()) {
                holder.downloadStatusIcon.setVisibility(View.VISIBLE);
                holder.downloadStatusIcon.setImageResource(R.drawable.sview_file_download);
            } else {
                holder.downloadStatusIcon.setVisibility(View.GONE);
            }

            //skim_count 浏览数量
            if (Integer.valueOf(mdl.viewcount) >= 0) {
                holder.skimCountView.setVisibility(View.VISIBLE);
                holder.skimCountView.setText(String.format(getString(R.string.view_count), Integer.valueOf(mdl.viewcount)));
            } else {
                holder.skimCountView.setVisibility(View.GONE);
            }
            // model preview
            holder.previewCtrl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDownloadDialog(mdl);
                }
            });

            holder.collectCtrl.setVisibility(View.GONE);
            holder.downloadCtrl.setVisibility(View.GONE);

            // 分享时间
            if (!TextUtils.isEmpty(formatDate(mdl.sharetime))) {
                holder.shareTimeView.setText(formatDate(mdl.sharetime));
            }

            // 分享评论
            if (!TextUtils.isEmpty(mdl.des)) {
                holder.sharedInfoView.setVisibility(View.VISIBLE);
                holder.sharedInfoView.setText(mdl.des);
            } else {
                holder.sharedInfoView.setVisibility(View.GONE);
            }


            // 文件名
            if (TextUtils.isEmpty(mdl.name)) {
                holder.fileNameView.setText(mdl.filename);
            } else {
                holder.fileNameView.setText(mdl.name);
            }


            // 评论数量
            if (mdl.comments != null) {
                if (mdl.comments.size() == 0) {
                    holder.commentCountView.setText(R.string.tv_comment);
                } else {
                    holder.commentCountView.setText(String.valueOf(mdl.comments.size()));
                }

            }


            // 文件大小
            if (mdl.filesize != 0) {
                holder.fileSizeView.setText(FileSizeFormatter.format(mdl.filesize));
            } else {
                holder.fileSizeView.setText(R.string.unknown);
            }


            if (!TextUtils.isEmpty(mdl.image)) {
                // Spaces are encoded in the bean itself, so later uses get the encoded URL; "a
                // b.png" becomes "a%20b.png".
                if (mdl.image.contains(" ")) {
                    mdl.image = mdl.image.replace(" ", "%20");
                }
                ImageLoader2.getInstance(parent.getContext()).displayImage(holder.previewImage, mdl.image, R.drawable.sview_svl_icon, R.drawable.sview_svl_icon);
            }

            // Each rebuilt comment view captures this holder and list, so delete and reply act on
            // the row as now bound.
            if (mdl.comments != null && mdl.comments.size() > 0) {
                final List<NewTrendBean.CommentsBean> comments = mdl.comments;
                holder.commentsContainer.removeAllViews();
                for (NewTrendBean.CommentsBean comment : comments) {
                    final CommentView view = buildCommentView(comment, holder, comments, mdl);
                    holder.commentsContainer.addView(view,holder.commentsContainer.getChildCount());
                }
            }

            holder.likeCtrl.setVisibility(View.VISIBLE);

            List<NewTrendBean.LikesBean> likeBeans = mdl.likes;

            updateLikes(likeBeans, holder);
            String nickname = PrefUtils.getNickName(activity);
            String textLikes = holder.likesView.getText().toString();
            // Shows the unliked icon when logged out (empty onlineId), when no nickname is stored,
            // when likes is null, or when the likes text lacks the nickname. onlineId is set in
            // loadTrendData before any adapter exists.
            if (onlineId.equals("") || nickname == null || likeBeans == null || !textLikes.contains(nickname)) {
                holder.likeCtrl.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_unlike);
            } else {
                holder.likeCtrl.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_like);
            }
            return convertView;
        }

        /**
         * Only written and read inside formatDate.
         */
        private Date parsedDate;

        /**
         * Calendar.MONTH is zero-based, so index 2 becomes 3; the result is the month, 月, a line
         * break, the day and 日. A parse failure returns "".
         */
        private String formatDate(String time) {
            try {
                parsedDate = simpleDateFormat.parse(time);
                Calendar c = Calendar.getInstance();
                c.setTime(parsedDate);
                return (c.get(Calendar.MONTH) + 1) + "月" + "\n" + c.get(Calendar.DATE) + "日";
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Caches each row's child views so getView avoids repeated findViewById calls on recycled
     * rows.
     */
    static class TrendViewHolder {
        //预览图
        ImageView previewImage;
        // 下载状态
        ImageView downloadStatusIcon;
        //分享时间
        TextView shareTimeView;
        TextView nicknameView;
        CircleImageView avatarView;
        // 文件名
        TextView fileNameView;
        // 文件大小
        TextView fileSizeView;
        //浏览数量
        TextView skimCountView;
        TextView skimLabelView;
        //分享信息
        TextView sharedInfoView;

        // 批注
        TextView annoCountView;
        LinearLayout annotatesCtrl;
        // 收藏
        LinearLayout collectCtrl;
        // 下载
        LinearLayout downloadCtrl;
        // 点赞
        LinearLayout likeCtrl;

        // 评论数
        TextView commentCountView;
        // 预览
        LinearLayout previewCtrl;
        // 评论
        LinearLayout commentCtrl;
        // comments
        LinearLayout commentsContainer;

        // 喜欢的人
        TextView likesView;
        ImageView likeIcon;

        /**
         * Looks up every child the adapter binds by id in the item_list_trends_user layout.
         */
        public TrendViewHolder(View view) {
            sharedInfoView = (TextView) view.findViewById(R.id.shared_info);
            previewImage = (ImageView) view.findViewById(R.id.share_pre_modle);
            fileNameView = (TextView) view.findViewById(R.id.sharemodle_filename);
            fileSizeView = (TextView) view.findViewById(R.id.sharemodel_size);
            annotatesCtrl = (LinearLayout) view.findViewById(R.id.ctrl_annotates);
            collectCtrl = (LinearLayout) view.findViewById(R.id.ctrl_collect);
            downloadCtrl = (LinearLayout) view.findViewById(R.id.ctrl_download);
            annoCountView=(TextView) view.findViewById(R.id.anno_count);
            commentsContainer = (LinearLayout) view.findViewById(R.id.comments);
            likeCtrl = (LinearLayout) view.findViewById(R.id.ctrl_like);
            commentCtrl = (LinearLayout) view.findViewById(R.id.ctrl_comments);
            commentCountView = (TextView) view.findViewById(R.id.comment_count);
            previewCtrl = (LinearLayout) view.findViewById(R.id.model_preview);
            likesView = (TextView) view.findViewById(R.id.likes);
            likeIcon = (ImageView) view.findViewById(R.id.likesicon);
            downloadStatusIcon = (ImageView) view.findViewById(R.id.iv_mttrends_status_download);
            skimCountView = (TextView) view.findViewById(R.id.text_skim_count);
            shareTimeView = (TextView) view.findViewById(R.id.tv_share_time);

        }
    }
}
