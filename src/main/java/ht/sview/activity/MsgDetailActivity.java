/*
 * Shows the detail of a pushed message that arrives as a serialized bean in the intent, and picks
 * one of three layouts from the bean's msgtype. Type 2 shows a text or image notice, or loads the
 * message URL in an embedded WebView. Types 0 and 1 fetch a shared model record from the server
 * and fill a card with its author, file info, tags, likes and comments. The card's handlers let
 * the user like or unlike, comment or reply, delete their own comments, and open or download the
 * model file. Downloads are recorded in a local database keyed by MD5. Fields such as shareId,
 * replyToId, userId and comments carry state from the fetch callback to those handlers, so the
 * handlers only have data after that fetch has succeeded.
 */
package ht.sview.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.account.LoginActivity;
import ht.sview.account.friend.UserDetailActivity;
import ht.sview.api.DownloadTask;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.net.response.JsonResponseCallback;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.NewTrendBean;
import ht.sview.bean.PushListBean;
import ht.sview.bean.PushMsgBean;
import ht.sview.db.DownloadDao;
import ht.sview.push.adapter.CommentAdapter;
import ht.sview.util.FileSizeFormatter;
import ht.sview.util.ImageLoader2;
import ht.sview.util.PrefUtils;
import ht.sview.util.TagLayoutHelper;
import ht.sview.view.AlertDialogView;
import ht.sview.view.CommentView;
import ht.sview.view.ConfirmPopupView;
import ht.sview.widget.AutoNewLineLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetailActivity extends AppCompatActivity {

    private String messageId;
    private TextView msgTime;
    private ImageView backButton;
    /**
     * Message taken from the "msg_bean" extra. Its msgtype picks the layout, its type picks the
     * text or web view for type 2, and its share supplies the share id for types 0 and 1.
     */
    private PushMsgBean msgBean;
    private int msgType;

    private WebView webView;
    /**
     * Local download records. They are looked up by the share's MD5 to decide whether the model
     * file is already on disk, and a record is added after each finished download.
     */
    private DownloadDao dbHelper;
    private ScrollView scrollContainer;
    private ProgressBar progressBar;
    private TextView webTitle;
    private LinearLayout urlContainer;
    private View userShow;

    private LinearLayout userContainer;
    private ListView commentList;
    private ImageView commonImage;
    private LinearLayout commentInput;
    private EditText commentEdit;
    private Button commentButton;
    private InputMethodManager inputMethodManager;
    private RelativeLayout rootView;
    private CommentAdapter commentAdapter;
    private boolean isReplyMode;
    /**
     * Id from PrefUtils.getUserId, which differs from userId (the online id). It is compared with
     * comment and like owners to decide whether a tap on a comment deletes or replies, and which
     * like the user may remove.
     */
    private String currentUserId;
    /**
     * The share that the open comment input belongs to. It is set when the input is opened and
     * passed to createCommentView for the comment that comes back from the server.
     */
    private NewTrendBean currentTrend;
    /**
     * Target of the next comment: "0" for a top-level comment on the share, a comment id for a
     * reply, and null after a comment is sent successfully. The send button does nothing while
     * this is null.
     */
    private String replyToId;
    ImageView userHeader;
    TextView nickname;
    TextView sharedDate;
    TextView sharedInfo;
    ImageView sharePreview;
    TextView fileName, fileSize;
    LinearLayout collectControl, downloadControl, likeControl, annotatesControl;
    LinearLayout commentControl;
    TextView commentCount;
    LinearLayout modelPreview;
    LinearLayout commentsContainer;
    TextView likesText;
    ImageView likesIcon, downloadStatusIcon;
    TextView skimCount, downloadCount;

    private String likesNames;
    private ProgressDialog progressDialog;
    /**
     * Kept in a field so the progress dialog's cancel button can stop the running download.
     */
    private DownloadTask downloadTask;
    private String downloadedPath;
    /**
     * Confirm dialog built in openTrendFile. Its choice listener dismisses the dialog through this
     * field because the listener is attached before the dialog exists.
     */
    private AlertDialog dialog;
    private View deliversView;
    /**
     * Share id from the message bean. It is used by the fetch and by the send button, which stays
     * inert while this is null.
     */
    private String shareId;
    private TextView deleteText;
    /**
     * Points at the fetched share's own comment list, so rows added or deleted here also change
     * the share's data. It is shared by every comment row's click handler.
     */
    private List<NewTrendBean.CommentsBean> comments;
    /**
     * Trimmed text captured when sending. The success callback writes it into the parsed comment,
     * so later edits to the box do not change what is shown.
     */
    private String commentText;
    private AutoNewLineLayout tagsContainer;
    /**
     * Set just before the watcher restores lastText. The nested onTextChanged from that setText
     * then skips the emoji check and clears the flag, and beforeTextChanged does not overwrite the
     * snapshot with the text being restored.
     */
    private boolean ignoreChange;
    private int cursorPos;
    /**
     * Snapshot of the box taken before each user edit. It is put back when an edit inserts emoji.
     */
    private String lastText;
    TextView annotateCount;
    private TextView msgTitle;
    private TextView msgContent;
    private Gson gson;
    /**
     * Online id from PrefUtils.getOnlineId, refreshed in loadContentByType and on avatar or
     * nickname taps. It is sent with every server call, and the like button treats an empty value
     * as not logged in.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before the intent is read because loadContentByType writes to them at
        // once. Without a msg_bean extra the screen keeps its layout defaults. msgtype must be a
        // decimal string, or Integer.valueOf throws NumberFormatException.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));

        initViews();

        currentUserId = PrefUtils.getUserId(this);
        dbHelper = new DownloadDao(this);
        Intent intent = getIntent();
        if (intent.hasExtra("message_id")) {
            messageId = intent.getStringExtra("message_id");
        }
        if (intent.hasExtra("msg_bean")) {
            msgBean = (PushMsgBean) intent.getSerializableExtra("msg_bean");
        }
        if (msgBean != null) {
            loadContentByType(Integer.valueOf(msgBean.getMsgtype()));
        }
    }

    /**
     * Hides the text container and loads the URL with JavaScript enabled. Pinch zoom is allowed
     * without on-screen zoom buttons, and the cache is bypassed. Text zoom is fixed at 100 percent
     * so the system font size does not rescale the page.
     */
    private void showWebPage(String url) {
        scrollContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setTextZoom(100);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through the WebView's history. Only when there is no page
        // to return to does the default handling close the activity.
        if ((webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.image_back);
        scrollContainer = (ScrollView) findViewById(R.id.sv_container_type_common);
        msgContent = (TextView) findViewById(R.id.tv_msg_content);
        msgTitle = (TextView) findViewById(R.id.tv_msg_title);
        msgTime = (TextView) findViewById(R.id.tv_msg_time);
        commonImage = (ImageView) findViewById(R.id.iv_common);

        urlContainer = (LinearLayout) findViewById(R.id.ll_container_type_url);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.wv);
        webTitle = (TextView) findViewById(R.id.tv_wv_title);

        userContainer = (LinearLayout) findViewById(R.id.ll_container_type_user);
        // Both trend and comment views are bound here because every layout type shares one content
        // view and later code may touch any of them.
        initTrendViews();
        initCommentViews();

        // The title bar stays hidden until setViewByType gives it a fixed label or a loaded page
        // reports its title.
        webTitle.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rootView = (RelativeLayout) findViewById(R.id.rl_root_view);
        // Runs after all views are bound so the recursive pass reaches the full tree that exists
        // now.
        setupTouchToHide(rootView, this);
    }

    private void initTrendViews() {
        deleteText = (TextView) findViewById(R.id.tv_share_delete);
        userShow = findViewById(R.id.user_show);
        userHeader = (ImageView) findViewById(R.id.user_header);
        nickname = (TextView) findViewById(R.id.user_nickname);
        sharedDate = (TextView) findViewById(R.id.shared_date);
        sharedInfo = (TextView) findViewById(R.id.shared_info);
        sharePreview = (ImageView) findViewById(R.id.share_pre_modle);
        fileName = (TextView) findViewById(R.id.sharemodle_filename);
        fileSize = (TextView) findViewById(R.id.sharemodel_size);
        annotatesControl = (LinearLayout) findViewById(R.id.ctrl_annotates);
        collectControl = (LinearLayout) findViewById(R.id.ctrl_collect);
        downloadControl = (LinearLayout) findViewById(R.id.ctrl_download);
        annotateCount = (TextView) findViewById(R.id.anno_count);
        commentsContainer = (LinearLayout) findViewById(R.id.comments);

        likeControl = (LinearLayout) findViewById(R.id.ctrl_like);
        commentControl = (LinearLayout) findViewById(R.id.ctrl_comments);
        commentCount = (TextView) findViewById(R.id.comment_count);
        modelPreview = (LinearLayout) findViewById(R.id.model_preview);

        likesText = (TextView) findViewById(R.id.likes);
        likesIcon = (ImageView) findViewById(R.id.likesicon);
        deliversView = findViewById(R.id.view_delivers);
        // The delete notice starts hidden. setLikeVisible shows it when the share cannot be
        // loaded.
        deliversView.setVisibility(View.GONE);
        downloadStatusIcon = (ImageView) findViewById(R.id.iv_mttrends_status_download);
        skimCount = (TextView) findViewById(R.id.text_skim_count);
        downloadCount = (TextView) findViewById(R.id.text_download_count);
        deleteText.setVisibility(View.GONE);
        tagsContainer = (AutoNewLineLayout) findViewById(R.id.trends_container_tags);
    }

    /**
     * Scans UTF-16 chars one by one. A high surrogate is combined with the next char into a code
     * point that is tested against 0x1D000..0x1F77F. Any other char is tested against the listed
     * BMP ranges and single values, or counts when the following char is U+20E3. It returns at the
     * first match, so an empty string gives false.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (0xD800 <= codePoint && codePoint <= 0xDBFF) {
                // 代理对：按完整码点判断
                if (source.length() > 1) {
                    // Standard surrogate decoding. For example, 0xD83D followed by 0xDE00 gives
                    // (0x3D)*0x400 + 0x200 + 0x10000 = 0x1F600, which is inside the tested range,
                    // so the method returns true.
                    int fullCodePoint = (codePoint - 0xD800) * 0x400 + (source.charAt(i + 1) - 0xDC00) + 0x10000;
                    if (0x1D000 <= fullCodePoint && fullCodePoint <= 0x1F77F) {
                        return true;
                    }
                }
            } else if ((0x2100 <= codePoint && codePoint <= 0x27FF && codePoint != 0x263B)
                    || (0x2B05 <= codePoint && codePoint <= 0x2B07)
                    || (0x2934 <= codePoint && codePoint <= 0x2935)
                    || (0x3297 <= codePoint && codePoint <= 0x3299)
                    || codePoint == 0xA9 || codePoint == 0xAE
                    || codePoint == 0x303D || codePoint == 0x3030
                    || codePoint == 0x2B55 || codePoint == 0x2B1C
                    || codePoint == 0x2B1B || codePoint == 0x2B50
                    || codePoint == 0x231A
                    || (source.length() > 1 && i < source.length() - 1 && source.charAt(i + 1) == 0x20E3)) {
                return true;
            }
        }
        return false;
    }

    private void initCommentViews() {
        commentInput = (LinearLayout) findViewById(R.id.ll_fill_comment);
        commentEdit = (EditText) findViewById(R.id.et_comment);
        commentButton = (Button) findViewById(R.id.btn_comment_commit);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // replyToId is non-null only after the comment control or a comment row opened the
                // input, so the button does nothing before that.
                if (shareId!= null && replyToId!= null) {
                    sendComment(shareId, replyToId);
                }
            }
        });

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!ignoreChange) {
                    // Only inserts of two or more chars are inspected. That covers any surrogate
                    // pair, which is two UTF-16 chars, while single typed chars skip the scan.
                    if (count >= 2) {
                        CharSequence input = s.subSequence(start, start + count);
                        if (containsEmoji(input.toString())) {
                            ignoreChange = true;
                            UIHelper.showMessage(getString(R.string.unSupportEmoji));
                            // Restores the text from before the insert. The nested watcher
                            // callbacks see ignoreChange set, and the nested onTextChanged resets
                            // it to false before control returns here.
                            commentEdit.setText(lastText);
                            CharSequence text = commentEdit.getText();
                            // setText leaves the cursor at the start, so it is moved to the end of
                            // the restored text.
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }
                } else {
                    ignoreChange = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!ignoreChange) {
                    // The snapshot is taken only for user edits, never during the restore, so the
                    // restore always uses the text from before the rejected insert.
                    cursorPos = commentEdit.getSelectionEnd();
                    lastText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled for any non-empty text, including spaces only. sendComment
                // trims the text afterwards.
                if (s.toString().length() > 0) {
                    commentButton.setEnabled(true);
                } else {
                    commentButton.setEnabled(false);
                }
            }
        });

        // The comment bar starts hidden. showReplyInput or showCommentInput reveals it.
        commentInput.setVisibility(View.GONE);
        UIHelper.hideSoftKeyboard(this);
    }

    /**
     * 发送评论...
     */
    private void sendComment(String shareId, String replyId) {
        // Text is read and trimmed when the request starts and kept in commentText for the
        // callback.
        commentText = commentEdit.getText().toString().trim();
        SviewApi.addComment(userId, commentText, shareId, replyId, new BaseResultListener() {
            @Override
            public void onSuccess(Object result) {
                Gson gson = new Gson();
                // The response is parsed as a comment bean. Its content and type are then
                // overwritten: type "1" makes createCommentView show a reply target when
                // tonickname is present.
                NewTrendBean.CommentsBean comment = gson.fromJson(result.toString(), NewTrendBean.CommentsBean.class);
                comment.content = commentText;
                comment.type = "1";
                // Clearing the target makes the send button inert until the comment control or a
                // row opens the input again.
                replyToId = null;
                inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                UIHelper.showMessage("回复成功!");
                // A share loaded without a comment list has no list yet, so one is created for the
                // first comment.
                if (comments == null) {
                    comments = new ArrayList<NewTrendBean.CommentsBean>();
                }
                // The new row is appended at the bottom and the comment at the end of the list, so
                // row order matches list order.
                CommentView commentView = createCommentView(comment, comments, currentTrend);
                commentsContainer.addView(commentView, commentsContainer.getChildCount());
                comments.add(comments.size(), comment);
                commentEdit.setText("");
                commentInput.setVisibility(View.GONE);
            }

            @Override
            public void onError(int errorCode) {
                super.onError(errorCode);
                // On failure the typed text is discarded and the bar hidden, but replyToId is
                // kept, so reopening the bar targets the same comment.
                UIHelper.showMessage("回复失败, 请稍后重试!");
                commentEdit.setText("");
                commentInput.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Walks the view tree recursively. Every non-EditText view gets a touch listener that hides
     * the keyboard and the comment bar. Returning false lets each touch continue to the view's
     * normal handling, so clicks still work.
     */
    private void setupTouchToHide(View view, final Activity activity) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View focus = getCurrentFocus();
                    if (focus != null) {
                        inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                    commentInput.setVisibility(View.GONE);
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupTouchToHide(innerView, activity);
            }
        }
    }

    /**
     * toggleSoftInput flips the keyboard state, so it opens the keyboard only if it was closed.
     * The bar is then shown and the edit box focused.
     */
    public void showCommentInput() {
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        if (commentInput != null) {
            commentInput.setVisibility(View.VISIBLE);
            commentEdit.requestFocus();
            commentEdit.setFocusable(true);
        }
    }

    private void showPushMessage(PushMsgBean bean) {
        showTextContent();
        msgTitle.setText(bean.getTitle());
        msgTime.setText(bean.getCreatetime());
        // Two full-width spaces are prefixed as a first-line indent.
        msgContent.setText("\u3000\u3000" + bean.getMessage());
        // The image loads only when a URL is present. The logo serves as both placeholder and
        // error image.
        if (!TextUtils.isEmpty(bean.getImgurl())) {
            ImageLoader2.getInstance(this).displayImage(commonImage, bean.getImgurl(), R.drawable.sview_logo, R.drawable.sview_logo);
        }
    }

    private void showTextContent() {
        urlContainer.setVisibility(View.GONE);
        scrollContainer.setVisibility(View.VISIBLE);
    }

    //延迟创建
    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * 长度>10，则截去后面的，用...代替
     */
    private String shortenTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            title = "SView";
        } else {
            if (title.length() > 10) {
                title = title.substring(0, 10) + "...";
            }
        }
        return title;
    }

    /**
     * 根据不同的类型显示不同的内容布局，同时获取内容
     */
    public void loadContentByType(int type) {
        setViewByType(type);
        userId = PrefUtils.getOnlineId(this);

        if (2 == type) {
            if (msgBean != null) {
                int msgType = Integer.valueOf(msgBean.getType());
                // Text and text-with-image pushes show the text layout. URL pushes open the web
                // page, and fall back to the text layout when conurl is empty. Other push types
                // show nothing more.
                if (msgType == PushListBean.PushType.PUSH_TEXT.getValue() || msgType == PushListBean.PushType.PUSH_TEXT_IMG.getValue()) {
                    showPushMessage(msgBean);
                } else if (msgType == PushListBean.PushType.PUSH_TEXT_URL.getValue() || msgType == PushListBean.PushType.PUSH_TEXT_IMG_URL.getValue()) {
                    String conurl = msgBean.getConurl();
                    if (!TextUtils.isEmpty(conurl)) {
                        showWebPage(conurl);
                    } else {
                        showPushMessage(msgBean);
                    }
                }
            }
        } else if ((type == 0) || (1 == type)) {
            shareId = msgBean.getShare().getShareid();
            // With an empty share id no request is sent and the card keeps its layout defaults.
            if (!TextUtils.isEmpty(shareId)) {
                SviewApi.getShareInfo(userId, shareId, new BaseResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            // The result is treated as a JSONObject. Its "share" member is turned
                            // back into a string so Gson can map it onto NewTrendBean. A response
                            // without "share" changes nothing.
                            JSONObject object = (JSONObject) result;
                            if (object.has("share")) {
                                String trendString = object.get("share").toString();
                                Gson gson = new Gson();
                                final NewTrendBean trend = gson.fromJson(trendString, NewTrendBean.class);
                                // A share that fails to parse into a bean shows the delete notice
                                // instead of the card.
                                setLikeVisible(UIHelper.notNull(trend));
                                if (UIHelper.notNull(trend)) {
                                    // Handlers are bound before the fields are filled. They keep
                                    // the parsed trend, which later like and comment changes
                                    // update in place.
                                    bindTrendActions(trend);
                                    // 本地是否下载
                                    DownLoadModelBean downloadModel = dbHelper.getByMd5(trend.md5);
                                    // The downloaded icon appears only when a record exists and
                                    // its file is still on disk.
                                    if (downloadModel != null && (new File(downloadModel.file_path)).exists()) {
                                        downloadStatusIcon.setVisibility(View.VISIBLE);
                                        downloadStatusIcon.setImageResource(R.drawable.sview_file_download);
                                    } else {
                                        downloadStatusIcon.setVisibility(View.GONE);
                                    }
                                    // viewcount arrives as a string, and a negative value hides
                                    // the counter.
                                    int viewcount = Integer.valueOf(trend.viewcount);
                                    if (viewcount >= 0) {
                                        skimCount.setVisibility(View.VISIBLE);
                                        skimCount.setText(String.format(getString(R.string.view_count), viewcount));
                                    } else {
                                        skimCount.setVisibility(View.GONE);
                                    }
                                    // 下载次数不显示
                                    downloadCount.setVisibility(View.GONE);
                                    modelPreview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            openTrendFile(trend);
                                        }
                                    });

                                    // 收藏&下载不显示
                                    collectControl.setVisibility(View.GONE);
                                    downloadControl.setVisibility(View.GONE);
                                    nickname.setText(trend.nickname);
                                    sharedDate.setText(trend.sharetime);
                                    sharedInfo.setText(trend.des);

                                    // The display name falls back to the raw file name when the
                                    // share has no name.
                                    if (TextUtils.isEmpty(trend.name)) {
                                        fileName.setText(trend.filename);
                                    } else {
                                        fileName.setText(trend.name);
                                    }

                                    comments = trend.comments;
                                    if (comments != null) {
                                        // A null list leaves the label unchanged. An empty list
                                        // shows the generic comment label, and three comments show
                                        // "(3)".
                                        if (comments.size() == 0) {
                                            commentCount.setText(R.string.tv_comment);
                                        } else {
                                            commentCount.setText("(" + String.valueOf(comments.size()) + ")");
                                        }
                                    }
                                    // A file size of exactly 0 is shown as unknown instead of a
                                    // formatted size.
                                    if (trend.filesize != 0.0f) {
                                        String size = FileSizeFormatter.format(trend.filesize);
                                        fileSize.setText(size);
                                    } else {
                                        fileSize.setText(R.string.unknown);
                                    }

                                    if (!TextUtils.isEmpty(trend.image)) {
                                        if (trend.image.contains(" ")) {
                                            // Spaces are encoded as %20 and the result is stored
                                            // back into the trend, so the snapshot download in
                                            // downloadTrend uses the same encoded URL.
                                            trend.image = trend.image.replace(" ", "%20");
                                        }
                                        ImageLoader2.getInstance(MsgDetailActivity.this).displayImage(sharePreview, trend.image, R.drawable.sview_svl_icon, R.drawable.sview_svl_icon);
                                    }
                                    if (trend.photo != null) {
                                        ImageLoader2.getInstance(MsgDetailActivity.this).displayImage(userHeader, trend.photo, R.drawable.default_icon_user, R.drawable.default_icon_user);
                                    } else {
                                        userHeader.setImageResource(R.drawable.default_icon_user);
                                    }

                                    if (comments != null && comments.size() > 0) {
                                        // Old rows are cleared before the rebuild, so a second
                                        // load does not duplicate comments.
                                        commentsContainer.removeAllViews();
                                        for (final NewTrendBean.CommentsBean comment : comments) {
                                            final CommentView commentView = createCommentView(comment, comments, trend);
                                            commentsContainer.addView(commentView, commentsContainer.getChildCount());
                                        }
                                    }
                                    // Like
                                    likeControl.setVisibility(View.VISIBLE);
                                    final List<NewTrendBean.LikesBean> likes = trend.likes;
                                    showLikes(likes);
                                    // 自己是否已点赞
                                    String userNickName = PrefUtils.getNickName(MsgDetailActivity.this);
                                    String likeString = likesText.getText().toString();
                                    if (userId.equals("") || userNickName == null || (likes == null) || (!likeString.contains(userNickName))) {
                                        // 没有userId,或者不包含自己的昵称
                                        likeControl.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_unlike);
                                    } else {
                                        likeControl.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_like);
                                    }
                                    // Fills the tag area from the share's tags.
                                    TagLayoutHelper.fillTags(MsgDetailActivity.this, tagsContainer, 3, trend.getTags(), null);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        super.onError(errorCode);
                        // Only a server-error code switches to the delete notice. Other failures
                        // leave the layout as it was.
                        if (errorCode == JsonResponseCallback.CODE_SERVER_ERROR) {
                            setLikeVisible(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows either the share card or the deleted-share notice, never both.
     */
    private void setLikeVisible(boolean isVisible) {
        userShow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        deleteText.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * 绑定云朵事件(头像,昵称跳转到资料，评论，点赞)
     */
    private void bindTrendActions(final NewTrendBean trend) {
        // 头像点击
        userHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The online id is re-read on each tap, so logging in on another screen takes
                // effect here. The refreshed value is also stored in userId for later requests.
                userId = PrefUtils.getOnlineId(MsgDetailActivity.this);
                if (!TextUtils.isEmpty(userId)) {
                    Intent intent = new Intent(MsgDetailActivity.this, UserDetailActivity.class);
                    intent.putExtra("userid", trend.userid);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MsgDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userId = PrefUtils.getOnlineId(MsgDetailActivity.this);
                if (!TextUtils.isEmpty(userId)) {
                    Intent intent = new Intent(MsgDetailActivity.this, UserDetailActivity.class);
                    intent.putExtra("userid", trend.userid);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MsgDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 评论
        commentControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isReplyMode = false;
                String onlineId = PrefUtils.getOnlineId(MsgDetailActivity.this);
                if (!TextUtils.isEmpty(onlineId)) {
                    currentTrend = trend;
                    // "0" marks a top-level comment on the share and makes the send button active.
                    replyToId = "0";
                    showReplyInput(false, null);
                } else {
                    UIHelper.showMessage(MsgDetailActivity.this, getString(R.string.no_login));
                    startActivity(new Intent(MsgDetailActivity.this, LoginActivity.class));
                }
            }
        });

        likeControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads userId as last refreshed, not the current preference. Not logged in
                // opens the login screen and closes this one.
                if (TextUtils.isEmpty(userId)) {
                    UIHelper.showMessage(MsgDetailActivity.this, getString(R.string.nologin_title));
                    startActivity(new Intent(MsgDetailActivity.this, LoginActivity.class));
                    finish();
                } else {
                    String userNickName = PrefUtils.getNickName(MsgDetailActivity.this);
                    String likeString = likesText.getText().toString();
                    if (!TextUtils.isEmpty(userNickName)) {
                        // The toggle is decided by whether the displayed names contain the user's
                        // nickname. An empty nickname makes the tap do nothing.
                        if (likeString.contains(userNickName)) {
                            // 点击拿掉赞
                            unlikeTrend(trend);
                            // The unliked icon is set at once, before the server replies.
                            likeControl.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_unlike);
                        } else {
                            // 点击为你点赞
                            likeControl.setEnabled(false);
                            likeTrend(trend);
                            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(likeControl, "scaleX", 1.0f, 2.5f, 1.0f);
                            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(likeControl, "scaleY", 1.0f, 2.5f, 1.0f);
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
                            animatorSet.setDuration(500);
                            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                            animatorSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    likeControl.setEnabled(true);
                                    likeControl.getChildAt(0).setBackgroundResource(R.drawable.sview_lickname_icon_like);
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
     * 点赞...
     */
    private void likeTrend(final NewTrendBean trend) {
        SviewApi.toggleLike(userId, trend.shareid, false, new BaseResultListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject object = (JSONObject) result;
                    if ("0".equals(object.getString("return"))) {
                        String like = object.toString();
                        Gson gson = new Gson();
                        NewTrendBean.LikesBean likesBean = gson.fromJson(like, NewTrendBean.LikesBean.class);
                        if (trend.likes == null) {
                            trend.likes = new ArrayList<NewTrendBean.LikesBean>();
                        }
                        trend.likes.add(0, likesBean);
                        showLikes(trend.likes);
                    } else {
                        UIHelper.showMessage(MsgDetailActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Set by unlikeTrend to the last like owned by currentUserId, and cleared when the unlike
     * reply arrives. No request is sent while it stays null.
     */
    NewTrendBean.LikesBean currentLike = null;

    /**
     * 取消赞
     */
    private void unlikeTrend(final NewTrendBean trend) {
        // Scans every like and keeps the last one whose userid equals currentUserId.
        List<NewTrendBean.LikesBean> likeses = trend.likes;
        for (int i = 0; i < likeses.size(); i++) {
            NewTrendBean.LikesBean like = likeses.get(i);
            if (like.userid.equals(currentUserId)) {
                currentLike = like;
            }
        }
        if (currentLike != null) {
            SviewApi.toggleLike(userId, trend.shareid, true, new BaseResultListener() {
                @Override
                public void onSuccess(Object result) {
                    currentLike = null;
                    try {
                        JSONObject object = (JSONObject) result;

                        if ("0".equals(object.getString("return"))) {
                            if (object.has("likeid")) {
                                String likeid = object.getString("likeid");
                                for (NewTrendBean.LikesBean like : trend.likes) {
                                    // The like removed is the one whose likeid the server returns,
                                    // not currentLike. The break matters because removing during a
                                    // for-each and then continuing would throw
                                    // ConcurrentModificationException.
                                    if (like.likeid.equals(likeid)) {
                                        trend.likes.remove(like);
                                        break;
                                    }
                                }
                            }
                            // The names are redrawn even without a "likeid", so the display always
                            // reflects the list.
                            showLikes(trend.likes);
                        } else {
                            UIHelper.showMessage(MsgDetailActivity.this, object.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 下载请求
     */
    private void downloadTrend(final NewTrendBean trend) {
        // Builds a cancelable horizontal progress dialog with a maximum of 100. Its cancel button
        // stops the task and nulls the dialog, so later progress callbacks are ignored.
        progressDialog = new ProgressDialog(MsgDetailActivity.this);
        progressDialog.setTitle(getString(R.string.dialog_cloud_progress_title));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadTask.cancelDownload();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
        // The message names the share by its display name, or by file name when it has none.
        if (!TextUtils.isEmpty(trend.name)) {
            progressDialog.setMessage(getString(R.string.dialog_cloud_progress_message) + trend.name + "...");
        } else {
            progressDialog.setMessage(getString(R.string.dialog_cloud_progress_message) + trend.filename + "...");
        }
        progressDialog.setMax(100);
        Map<String, String> nameValueMap = new HashMap<String, String>();
        nameValueMap.put("shareid", trend.shareid);

        String mName = trend.filename;
        String tempName;
        // The name up to the first dot is passed along with the full file name. For example,
        // "part.v2.svl" gives "part".
        if (mName.contains(".")) {
            tempName = mName.substring(0, mName.indexOf("."));
        } else {
            tempName = mName;
        }
        downloadTask = new DownloadTask(MsgDetailActivity.this,
                nameValueMap, tempName, trend.filename);

        downloadTask.setListener(new DownloadTask.DownloadCallback() {
            @Override
            public void onProgress(String progress) {
                // A null dialog means the user cancelled, so progress is dropped.
                if (progressDialog != null) {
                    // The progress comes as a string; it is parsed as an int 0..100 to match
                    // setMax(100).
                    int progess = Integer.parseInt(progress);
                    progressDialog.setProgress(progess);
                }
            }

            @Override
            public void onFailure(int code) {
            }

            // With the finished file path, it fetches the snapshot image, records the download in
            // the database and opens the file.
            @Override
            public void onSuccess(String savePath) {
                progressDialog.dismiss();
                // The stored file name is the part after the last "/": a path ending in
                // "/models/a.svl" gives "a.svl".
                String fileName = savePath.substring(savePath.lastIndexOf("/") + 1);
                File retFile = new File(savePath);
                downloadedPath = retFile.getAbsolutePath();
                // A second task fetches the share image under "snap" as the file name plus ".png".
                // It is started without waiting, so the snapshot may arrive after the model opens.
                DownloadTask downloadImageTask = new DownloadTask(
                        MsgDetailActivity.this, null, "snap",
                        trend.filename + ".png");
                downloadImageTask.execute(trend.image,
                        "POST");
                // 插入数据到本地数据库
                DownLoadModelBean downloadModel = new DownLoadModelBean(trend.shareid, savePath, trend.filename, trend.md5);
                if (!TextUtils.isEmpty(trend.name)) {
                    downloadModel.file_nickname = trend.name;
                }
                downloadModel.file_name = fileName;
                // snap_path is built from the same "snap" name and file name plus ".png" as the
                // snapshot task.
                downloadModel.snap_path = SApplication.downloadPath + "snap"
                        + File.separator + trend.filename + ".png";
                downloadModel.source = DownLoadModelBean.resourceTrend;
                // The record is inserted so later getByMd5 lookups find this file and skip the
                // download.
                dbHelper.insert(downloadModel);
                HomeActivity.openModelFile(MsgDetailActivity.this, savePath);
            }
        });
        // The download runs on a new cached thread pool with the share id as the request
        // parameter. The dialog is shown after the task starts.
        downloadTask.executeOnExecutor(Executors.newCachedThreadPool(),
                "https://api.example/v5/service/share/download", "POST");
        progressDialog.show();
    }

    /**
     * 打开云朵文件
     */
    private void openTrendFile(final NewTrendBean trend) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DownLoadModelBean downloadBean = dbHelper.getByMd5(trend.md5);
        if (downloadBean != null) {
            boolean exist = (new File(downloadBean.file_path)).exists();
            if (!exist) {
                dbHelper.deleteByUuid(downloadBean.uuid);
                downloadTrend(trend);
            } else {
                HomeActivity.openModelFile(MsgDetailActivity.this, downloadBean.file_path);
            }
        } else {
            AlertDialogView alertDialogView = new AlertDialogView(MsgDetailActivity.this);
            alertDialogView.setYes(R.string.sure);
            alertDialogView.setCancel(R.string.cancel);
            alertDialogView.setTitleVisible(false);
            if (!TextUtils.isEmpty(trend.name)) {
                alertDialogView.setContent(String.format(getString(R.string.aysd), trend.name));
            } else {
                alertDialogView.setContent(String.format(getString(R.string.aysd), trend.filename));
            }
            alertDialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
                @Override
                public void onOk() {
                    dialog.dismiss();
                    downloadTrend(trend);
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.show();
            // The custom view is set after show(): an AlertDialog builds its default content when
            // first shown, which would otherwise replace this view.
            dialog.setContentView(alertDialogView);
        }
    }

    //点赞昵称拼接
    private StringBuffer likesBuilder = new StringBuffer();

    /**
     * Joins nicknames in list order with "、", so likes A, B and C become "A、B、C". A null or empty
     * list clears and hides the text and icon. Clearing matters because the like handlers search
     * this text for the user's nickname.
     */
    private void showLikes(List<NewTrendBean.LikesBean> likes) {
        if (likes != null && likes.size() > 0) {
            likesBuilder.setLength(0);
            for (int i = 0; i < likes.size(); i++) {
                NewTrendBean.LikesBean likesBean = likes.get(i);
                likesBuilder.append(likesBean.getNickname());
                if (i != likes.size() - 1) {
                    likesBuilder.append("、");
                }
            }
            likesNames = likesBuilder.toString();
            likesText.setVisibility(View.VISIBLE);
            likesIcon.setVisibility(View.VISIBLE);
            likesText.setText(likesNames);
        } else {
            likesText.setText("");
            likesText.setVisibility(View.GONE);
            likesIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 生成评论View
     */
    private CommentView createCommentView(final NewTrendBean.CommentsBean comment,
                                          final List<NewTrendBean.CommentsBean> comments,
                                          final NewTrendBean trend) {
        final CommentView commentView = new CommentView(this);
        commentView.setCommentor(comment.nickname);
        // Type "1" with a tonickname shows a reply target. Type "1" without one keeps the view's
        // default. Any other type shows none.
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
                // 1. Reply & 2. Remove &3. IF Not Login
                isReplyMode = true;
                String loginId = PrefUtils.getOnlineId(MsgDetailActivity.this);
                if (TextUtils.isEmpty(loginId)) {
                    Intent intent = new Intent(MsgDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if (currentUserId == null || !currentUserId.equals(comment.userid)) {
                    currentTrend = trend;
                    // The reply is aimed at this comment's id, which also activates the send
                    // button.
                    replyToId = comment.commentid;
                    showReplyInput(true, comment);
                } else {
                    final ConfirmPopupView confirmPopup = new ConfirmPopupView(MsgDetailActivity.this);
                    // A full-screen focusable popup hosts the confirm view, so it takes all
                    // touches until it is dismissed.
                    final PopupWindow window = new PopupWindow(confirmPopup, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, true);
                    window.showAtLocation(rootView, Gravity.LEFT, 0, 0);
                    confirmPopup.setListener(new ConfirmPopupView.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            window.dismiss();
                            // The row and list item are removed locally before the server call.
                            // The count label is updated only in that call's success callback.
                            commentsContainer.removeView(commentView);
                            comments.remove(comment);
                            updateCommentCount(comment.commentid, comments.size());
                        }

                        @Override
                        public void onCancel() {
                            window.dismiss();
                        }
                    });
                }
            }
        });
        return commentView;
    }

    /**
     * Sends the comment removal request. The count is captured by the caller after the local
     * removal, so deleting the last comment shows "(0)" instead of the generic label used when
     * loading.
     */
    private void updateCommentCount(String commentId, final int count) {
        SviewApi.removeComment(userId, commentId, new BaseResultListener() {
            @Override
            public void onSuccess(Object result) {
                commentCount.setText("(" + String.valueOf(count) + ")");
            }
        });
    }

    /**
     * Opens the keyboard through a toggle and focuses the box. A reply hint adds the target's
     * nickname, while a top-level comment clears the hint left by an earlier reply.
     */
    private void showReplyInput(boolean isReply, NewTrendBean.CommentsBean comment) {
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        commentInput.setVisibility(View.VISIBLE);
        commentEdit.requestFocus();
        commentEdit.setFocusable(true);
        if (isReply && comment != null && comment.nickname != null) {
            commentEdit.setHint(getString(R.string.tv_reply) + comment.nickname);
        } else {
            commentEdit.setHint("");
        }
    }

    /**
     * Types 0 and 1 show only the user card, with a fixed title for comments or likes. Type 2
     * shows both the URL and text containers, and showWebPage or showTextContent then hides one.
     * Other values leave visibility unchanged.
     */
    private void setViewByType(int type) {
        switch (type) {
            case 0:
            case 1:
                urlContainer.setVisibility(View.GONE);
                scrollContainer.setVisibility(View.GONE);
                userContainer.setVisibility(View.VISIBLE);
                webTitle.setVisibility(View.VISIBLE);
                webTitle.setText(type == 0 ? "评论" : "点赞");
                break;

            case 2:
                urlContainer.setVisibility(View.VISIBLE);
                scrollContainer.setVisibility(View.VISIBLE);
                userContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userId = null;
        messageId = null;
        msgTime = null;
        msgTitle = null;
        msgContent = null;
        // The WebView is released last, after the activity's own teardown.
        releaseWebView();
    }

    private void releaseWebView() {
        if (webView != null) {
            // Blank content and cleared history stop the current page. The view is detached from
            // its parent before destroy(), and the field is nulled so onResume and onStop skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Shows the progress bar when a page starts and hides it when the page finishes.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https links are loaded in this WebView and reported as handled. Other
            // schemes go to the default handling. A null URL returns false.
            if (url != null) {
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return true;
                    }
                } catch (Exception ex) {
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            return false;
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows a native dialog that cannot be cancelled and has one OK button, then confirms
            // the script's alert at once. The page therefore continues without waiting for the
            // tap.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("ansen", "网页标题:" + title);
            if (!TextUtils.isEmpty(title)) {
                webTitle.setVisibility(View.VISIBLE);
                webTitle.setText(shortenTitle(title));
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            webView.getSettings().setJavaScriptEnabled(false);
        }

    }
}
