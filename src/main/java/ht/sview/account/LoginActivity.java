/*
 * Runs the login screen, which offers three ways in: password login, phone plus SMS-code ("quick")
 * login, and third-party OAuth through UMShareAPI or a separate MufengLoginActivity that returns
 * its result through onActivityResult. Every path ends in handleLoginResult. It parses the server
 * JSON, stores the online id, starts fetchUserInfo, uploads the push token, turns on push, opens
 * HomeActivity unless it already roots a recent task, and finishes. Each path sets the shared
 * loginType field before or when its result arrives, and fetchUserInfo reads it later to choose
 * the analytics call. The tab indicator flips quickLoginMode, which decides which form onClick
 * validates.
 */
package ht.sview.account;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.ASViewActivity;
import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.api.PushTokenUploader;
import ht.sview.api.SviewApi;
import ht.sview.api.UserManager;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.bean.UserBean;
import ht.sview.util.LocaleUtil;
import ht.sview.util.DeviceInfo;
import ht.sview.util.NetworkUtil;
import ht.sview.util.PrefUtils;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.Validator;
import ht.sview.util.permission.OnPermissionDenied;
import ht.sview.util.permission.OnPermissionGranted;
import ht.sview.util.permission.PermissionHelper;
import ht.sview.mufeng.MufengLoginActivity;
import ht.sview.view.AlertDialogView;
import ht.sview.view.Indicator;
import ht.sview.view.NormalTopBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private NormalTopBar topBar;

    // //账户登录1
    private LinearLayout quickLoginLayout;//快速登录
    /**
     * Holds the username and password inputs. Its visibility is always the opposite of
     * quickLoginLayout.
     */
    private LinearLayout nameLoginLayout;// 密码登陆
    /**
     * Two tabs. Position 0 is password login and position 1 is quick login; onResume restores the
     * last one from the "indicator" preference.
     */
    private Indicator indicator;
    private EditText usernameEdit;// 用户名
    private EditText passwordEdit;// 密码
    private EditText phoneEdit;// 手机号码
    private EditText verifyEdit;//验证码

    private TextView loginButton;// 登录
    private TextView registButton;// 注册
    private TextView forgetPasswordButton;// 忘记密码

    //获取验证码
    private TextView verifyCodeButton;

    private TextView registQuestionView;

    private AlertDialog questionDialog;//提示

    private AlertDialog exitDialog; // 提示对话框

    String deviceId;

    /**
     * Chooses which branch onClick runs for the login button. Only updateLoginMode and the
     * indicator's page listener change it.
     */
    private boolean quickLoginMode = false;

    /**
     * Its login and requestVerifyCode calls run only inside AsyncTask.doInBackground, off the UI
     * thread.
     */
    private UserManager apiService = UserManager.getInstance(this);

    /**
     * Posts one tick per second to countdownHandler. It is replaced on each verify-code request,
     * cancelled when the countdown reaches zero, and cancelled in onDestroy.
     */
    private Timer countdownTimer;

    /**
     * Runs on the main thread, so the TimerTask thread can only change verifyCodeButton by posting
     * here.
     */
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each what==0 message is one tick. With countdownSeconds at 60, the first tick shows
            // "(59)", and so on down.
            if (msg.what == 0) {
                countdownSeconds--;
                if (countdownSeconds > 0) {
                    verifyCodeButton.setText("(" + countdownSeconds + ")");
                    counting = true;
                } else {
                    verifyCodeButton.setText(R.string.get_verify_code);
                    // The button is re-enabled only if the phone field still holds a valid number.
                    // Otherwise afterTextChanged enables it once the number becomes valid.
                    if (Validator.isPhoneNumber(phoneEdit.getText().toString())) {
                        verifyCodeButton.setEnabled(true);
                    }
                    countdownTimer.cancel();
                    counting = false;
                    countdownSeconds = 60;
                }
            }

        }
    };

    /**
     * Remaining seconds. The handler changes it only on the main thread and resets it to 60 when
     * it reaches zero.
     */
    int countdownSeconds = 60;
    /**
     * True while a countdown runs. It blocks a second verify-code request in onClick and stops
     * afterTextChanged from re-enabling the button.
     */
    boolean counting = false;

    /**
     * Preference key read by hasRequestedPermission with a default of true. Both permission
     * callbacks store true.
     */
    private static String PREF_FIRST_REQUEST_PERMISSION = "First_Request_Permission";

    /**
     * Shared by requestPermissions and the annotated granted and denied callbacks, so the results
     * reach those two methods.
     */
    private static final int PERMISSION_REQUEST_CODE = 201;

    /***********************************三方登录第三方平台的登陆信息部分************************************/

    private UMShareAPI shareApi;

    /**
     * The platform of the OAuth flow in progress. Each loginBy method sets it before
     * doOauthVerify, and authListener and fetchPlatformInfo read it afterwards.
     */
    private SHARE_MEDIA share_medium;

    /**
     * The quickLogin and common values go only into loginType. fetchUserInfo uses them to pick
     * AnalyticsHelper.signIn over signInWithId.
     */
    private final String quickLoginType = "quickLogin";
    private final String commonLoginType = "common";
    /**
     * The qq, weixin, weibo and facebook values are sent to the server as the "type" form field of
     * a third-party login.
     */
    private final String qqLoginType = "qq";
    private final String weixinLoginType = "weixin";
    private final String weiboLoginType = "weibo";
    private final String mufengLoginType = "MF";
    private final String facebookLoginType = "facebook";

    /**
     * Records which login path produced the pending result. It is null while a third-party result
     * is being prepared and reset to null after a failed third-party request.
     */
    private String loginType = "";

    /**
     * Action code passed to onComplete when doOauthVerify finishes. It triggers the second step,
     * fetchPlatformInfo.
     */
    private int authSuccessCode = 0;

    /**
     * Action code passed to onComplete when getPlatformInfo delivers the user's profile map.
     */
    private int platformInfoCode = 2;

    /**
     * 自定义第三方登录回调监听
     */
    private UMAuthListener authListener = new UMAuthListener() {

        // Declared but never read or written in this listener.
        private String cachedUid;

        @Override
        public void onStart(SHARE_MEDIA share_medium) {
            Log.e("login", "start");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_medium, int action, Map<String, String> map) {
            // 根据第三方平台登陆后的回调status
            if (action == authSuccessCode) {
                // Step one of two: the same listener is passed to getPlatformInfo, so onComplete
                // is called again with platformInfoCode.
                fetchPlatformInfo();
            } else if (action == platformInfoCode) {
                String uid = map.get("uid");
                String icon_url = map.get("iconurl");
                String name = map.get("name");

                // Cleared so a platform with no mapping, such as TWITTER, sends a null type and
                // leaves fetchUserInfo without an analytics call.
                loginType = null;

                String gender = map.get("gender");
                DeviceInfo.getDeviceId(LoginActivity.this);
                String deviceType = android.os.Build.MODEL;

                Log.e("login", map.keySet().toString());

                if (LoginActivity.this.share_medium == SHARE_MEDIA.QQ) {
                    String city = map.get("city");
                    loginType = qqLoginType;
                } else if (LoginActivity.this.share_medium == SHARE_MEDIA.WEIXIN) {
                    String city = map.get("city");
                    loginType = weixinLoginType;
                } else if (LoginActivity.this.share_medium == SHARE_MEDIA.SINA) {
                    loginType = weiboLoginType;
                } else if (LoginActivity.this.share_medium == SHARE_MEDIA.FACEBOOK) {
                    loginType = facebookLoginType;
                }

                // Form fields for the third-party login. sex is added only when the platform
                // supplied a gender, and device_id comes from the deviceId field cached in
                // initViews.
                final Map<String, String> params = new HashMap<>();
                params.put("union_id", uid);
                if (gender != null) {
                    params.put("sex", gender);
                }
                params.put("type", loginType);
                params.put("nick_name", name);
                params.put("device_type", deviceType);
                params.put("device_id", deviceId);
                params.put("image", icon_url);

                String url = "https://sview.example/service/user/login";

                // A Volley POST whose form body comes from getParams. A response goes to
                // handleLoginResult on the main thread.
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        handleLoginResult(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("login 失败", error.getMessage());
                        UIHelper.showMessage(getString(R.string.net_error));
                        loginType = null;
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return params;
                    }

                };
                SApplication.getRequestQueue().add(request);

            }
        }

        @Override
        public void onError(SHARE_MEDIA share_medium, int action, Throwable throwable) {
            UIHelper.showMessage(getString(R.string.auth_cancel));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_medium, int action) {
            UIHelper.showMessage(getString(R.string.auth_cancel));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before super.onCreate, because a window
        // feature must be requested before any content view is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Like the lookups below, this expects the activity_login layout from initViews to be set
        // by the time super.onCreate returns.
        bindHideKeyboardTouch(findViewById(R.id.container), this);

        LinearLayout qqLayout = (LinearLayout) findViewById(R.id.ll_QQ);
        LinearLayout weixinLayout = (LinearLayout) findViewById(R.id.ll_weixin);
        LinearLayout sinaLayout = (LinearLayout) findViewById(R.id.ll_sina);
        LinearLayout facebookLayout = (LinearLayout) findViewById(R.id.ll_facebook);
        LinearLayout twitterLayout = (LinearLayout) findViewById(R.id.ll_twitter);

        // Chinese locales show QQ, WeChat and Weibo. Other locales show only Facebook, and Twitter
        // is hidden in both.
        if (LocaleUtil.getLanguage(this).contains("zh")) {
            qqLayout.setVisibility(View.VISIBLE);
            weixinLayout.setVisibility(View.VISIBLE);
            sinaLayout.setVisibility(View.VISIBLE);
            facebookLayout.setVisibility(View.GONE);
            twitterLayout.setVisibility(View.GONE);
        } else {
            qqLayout.setVisibility(View.GONE);
            weixinLayout.setVisibility(View.GONE);
            sinaLayout.setVisibility(View.GONE);
            facebookLayout.setVisibility(View.VISIBLE);
            twitterLayout.setVisibility(View.GONE);
        }

        initPermissions();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent);

        String username = intent.getStringExtra("userName");
        String password = intent.getStringExtra("passWord");

        // Only a non-empty userName extra switches to the password tab and fills both fields. A
        // null password extra just empties the password field.
        if (username != null && username.length() > 0) {   // 显示输入页面
            indicator.setChecked(0); // 默认显示普通登录

            usernameEdit.setText(username);
            passwordEdit.setText(password);
        }
    }

    /**
     * Shows the system permission request for PermissionHelper.ALL_PERMISSIONS whenever the stored
     * flag reads true, which includes the case where it was never stored.
     */
    private void requestPermission() {
        if (hasRequestedPermission()) {
            PermissionHelper.requestPermissions(this, PERMISSION_REQUEST_CODE,
                    PermissionHelper.ALL_PERMISSIONS);
        }
    }

    @OnPermissionGranted(requestCode = PERMISSION_REQUEST_CODE)
    public void onPermissionGranted() {
        PrefUtils.saveBoolean(LoginActivity.this, PREF_FIRST_REQUEST_PERMISSION, true);
    }

    @OnPermissionDenied(requestCode = PERMISSION_REQUEST_CODE)
    public void onPermissionDenied() {
        PrefUtils.saveBoolean(LoginActivity.this, PREF_FIRST_REQUEST_PERMISSION, true);
    }

    /**
     * Returns the stored flag, or true if none has been saved yet.
     */
    private boolean hasRequestedPermission() {
        return PrefUtils.getBooleanDefaultTrue(LoginActivity.this, PREF_FIRST_REQUEST_PERMISSION);
    }

    private void initPermissions() {
        requestPermission();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_regist_tv:// 注册
                startActivity(new Intent(this, RegisterActivity.class));
                break;

            case R.id.account_registquestion_tv:// 注册常见问题
                showRegistQuestionDialog();
                break;

            case R.id.account_login_btn:// 登录

                // Network availability is checked before any validation, so an offline user sees
                // only net_access_fail.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    UIHelper.showMessage(getString(R.string.net_access_fail));
                } else {
                    if (quickLoginMode) {// 快速登录

                        // Quick login rejects an invalid phone before reading the code. The verify
                        // code itself is not checked here, and an empty code is still sent.
                        if (!Validator.isPhoneNumber(phoneEdit.getText().toString())) {// 验证手机号码
                            UIHelper.showMessage(getString(R.string.no_phone_number));
                            return;
                        }

                        final String userName = phoneEdit.getText().toString();
                        final String verifyCode = verifyEdit.getText().toString();
                        final String deviceType = android.os.Build.MODEL;
                        final String deviceId = DeviceInfo.getDeviceId(this);
                        final String type = Validator.isEmail(userName) ? "email" : "phone";

                        // The network call runs in doInBackground. onPostExecute is back on the
                        // main thread, where loginType and the UI can be changed safely.
                        new AsyncTask<String, Object, Object>() {
                            @Override
                            protected Object doInBackground(String... params) {
                                return login(params);
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                onLoginResult((String) o);
                            }

                            protected String login(String... params) {
                                // Maps the execute arguments positionally: userName, type, null,
                                // verifyCode, userName again, null, deviceType, deviceId, null.
                                // Reordering the execute call changes what the server receives.
                                return apiService.login(
                                        params[0],
                                        params[1],
                                        params[2],
                                        params[3],
                                        params[0],
                                        null,
                                        params[4],
                                        params[5],
                                        null);
                            }

                            protected void onLoginResult(String ret) {
                                // loginType is set only after the response arrives and just before
                                // handleLoginResult. A null result is ignored there.
                                loginType = quickLoginType;
                                handleLoginResult(ret);
                            }
                        }.execute(userName, type, null, verifyCode, deviceType, deviceId);

                    } else {// 密码登录

                        // Both fields are trimmed, so input of only spaces counts as empty.
                        String username = usernameEdit.getText().toString().trim();// 用户名
                        String password = passwordEdit.getText().toString().trim();// 密码

                        // Checks run in a fixed order: empty username, then a username that is
                        // neither an email nor a phone number, then an empty password. Only the
                        // first failure is shown.
                        if (username.length() == 0) {// 验证是否输入了用户名
                            UIHelper.showMessage(getString(R.string.input_username));
                            return;
                        }

                        if (!Validator.isEmail(username) && !Validator.isPhoneNumber(username)) {// 邮箱和手机
                            UIHelper.showMessage(getString(R.string.username_illegal));
                            return;
                        }

                        if (password.length() == 0) {// 验证是否输入了密码
                            UIHelper.showMessage(getString(R.string.input_pwd));
                            return;
                        }

                        loginWithPassword(username, password);

                    }

                }

                break;

            case R.id.account_forget_pwd_tv:// 忘记密码
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;

            case R.id.tv_getveryfycode:// 获取验证码

                // While a countdown runs, clicks on this button do nothing at all.
                if (!counting) {
                    if (Validator.isPhoneNumber(phoneEdit.getText().toString())) {
                        verifyCodeButton.setEnabled(false);

                        // Clears any ticks still queued and sends the first tick at once, so the
                        // label changes straight away rather than after one second.
                        countdownHandler.removeCallbacksAndMessages(null);
                        countdownHandler.sendEmptyMessage(0);

                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                countdownHandler.sendEmptyMessage(0);
                            }
                        };

                        // Any earlier timer is cancelled so two timers never tick the same
                        // counter.
                        if (UIHelper.notNull(countdownTimer)) {
                            countdownTimer.cancel();
                        }

                        countdownTimer = new Timer();
                        // No initial delay, then one tick every 1000 ms until the handler cancels
                        // the timer at zero.
                        countdownTimer.schedule(task, 0, 1000);
                        counting = true;

                        // Sends the SMS code request off the UI thread. onResult ignores the
                        // response, so a failed request still leaves the countdown running.
                        new AsyncTask<String, Object, Object>() {
                            @Override
                            protected Object doInBackground(String... params) {
                                return fetch(params);
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                onResult((String) o);
                            }

                            protected String fetch(String... params) {
                                String phone = params[0];
                                return apiService.requestVerifyCode(phone);
                            }

                            protected void onResult(String ret) {
                            }
                        }.execute(phoneEdit.getText().toString());

                    } else {
                        UIHelper.showMessage(getString(R.string.no_phone_number));
                    }
                }

                break;

        }
    }

    /**
     * The dialog is built once and reused, and the positive button dismisses that cached instance.
     */
    public void showRegistQuestionDialog() {

        if (questionDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.account_fast_registquestion));
            builder.setMessage(getString(R.string.question));
            builder.setPositiveButton(getString(R.string.sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            questionDialog.dismiss();
                        }
                    });
            questionDialog = builder.create();
        }

        questionDialog.show();
    }

    //登录，通过密码
    private void loginWithPassword(final String account, final String password) {

        String requestURL = "https://sview.example/service/user/login";

        StringRequest request = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // loginType is set only when a response arrives, so a failed request leaves its
                // previous value in place.
                loginType = commonLoginType;
                handleLoginResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIHelper.showMessage(LoginActivity.this, getString(R.string.net_error));
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();

                if (Validator.isEmail(account)) {// 邮箱登录
                    params.put("type", "email");
                    params.put("email", account);
                } else if (Validator.isPhoneNumber(account)) {// 电话登录
                    params.put("type", "phonePass");
                    params.put("phone", account);
                }
                params.put("password", password);
                params.put("device_type", android.os.Build.MODEL);
                params.put("device_id", deviceId);
                return params;
            }
        };

        SApplication.getRequestQueue().add(request);
    }

    private void handleLoginResult(String result) {
        // The server answers with a "return" code as a string: "1" means failure and shows the
        // server's msg, "0" means success. Any other code, and null or empty input, does nothing.
        try {
            if (result != null && result.length() > 0) {
                JSONObject jsonRespRoot = (new JSONObject(result));
                String returnCode = jsonRespRoot.optString("return");
                if (returnCode.equals("1")) {// 登陆失败
                    UIHelper.showMessage(LoginActivity.this, jsonRespRoot.optString("msg"));
                } else if (returnCode.equals("0")) {// 登陆成功

                    String onlineId = jsonRespRoot.optString("online_id");

                    // The online id must be saved before fetchUserInfo, because that method reads
                    // it back from PrefUtils for its request.
                    PrefUtils.saveOnlineId(this, onlineId);

                    // 把用户信息放到SP文件中
                    fetchUserInfo();

                    SharedPreferences preferences = getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
                    // Takes the XMPP_USERNAME value from the client_preferences file, or an empty
                    // string if none is stored, and uploads the push token under it.
                    String username = preferences.getString("XMPP_USERNAME", "");
                    PushTokenUploader.uploadPushToken(username);

                    PushManager.getInstance().turnOnPush(this);

                    // Starts HomeActivity only if it is not already the root of a recent task.
                    // Either way this activity finishes, so the user lands on the home screen.
                    if (!isActivityRunning(HomeActivity.class)) {
                        Intent intent = new Intent();
                        intent.putExtra("from", "Login");
                        intent.setClass(LoginActivity.this, HomeActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.next_in, R.anim.next_out);
                    }

                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //自定义用户信息请求结果回调接口
    private void fetchUserInfo() {

        SviewApi.fetchUserInfo(PrefUtils.getOnlineId(this), null, new BaseResultListener() {
            @Override
            public void onSuccess(Object jsonObject) {
                try {
                    // A reply without a "user" object throws JSONException and is only logged, so
                    // nothing is cached.
                    JSONObject userObject = ((JSONObject) jsonObject).getJSONObject("user");
                    UserBean user = (new Gson()).fromJson(userObject.toString(), UserBean.class);

                    String nickName = user.nickname;
                    String userId = user.id;
                    String phone = user.phone;
                    String vip = user.getVip();

                    PrefUtils.saveNickName(LoginActivity.this, nickName);
                    PrefUtils.savePhone(LoginActivity.this, phone);
                    PrefUtils.saveVip(LoginActivity.this, vip);

                    System.out.println("login -> userID: " + userId);
                    // Password and quick login report through signIn(userId), named third-party
                    // types through signInWithId(loginType, userId), and a null loginType reports
                    // nothing.
                    if (loginType != null) {
                        if (commonLoginType.equals(loginType) || quickLoginType.equals(loginType)) {
                            AnalyticsHelper.signIn(userId);
                        } else {
                            AnalyticsHelper.signInWithId(loginType, userId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /*************************
     * 以下是第三方登录的信息*
     ***********************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String loginInfo = data.getStringExtra("MufengLoginInfo");
            loginType = mufengLoginType;
            handleLoginResult(loginInfo);
        } else {
            if (shareApi == null) {
                shareApi = UMShareAPI.get(this);
            }
            shareApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 牧风帐号登录
     */
    public void loginByMufeng(View view) {
        // Request code 100 is the value onActivityResult checks to recognise this result.
        Intent intent = new Intent(this, MufengLoginActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * QQ登录
     */
    public void loginByQQ(View view) {
        // The share API is created lazily. share_medium must be set before doOauthVerify because
        // authListener and fetchPlatformInfo read it later.
        if (shareApi == null) {
            shareApi = UMShareAPI.get(this);
        }
        share_medium = SHARE_MEDIA.QQ;
        shareApi.doOauthVerify(this, share_medium, authListener);
    }

    /**
     * 微信登录
     */
    public void loginByWX(View view) {
        if (shareApi == null) {
            shareApi = UMShareAPI.get(this);
        }
        share_medium = SHARE_MEDIA.WEIXIN;
        shareApi.doOauthVerify(this, share_medium, authListener);
    }

    /**
     * 微博登录
     */
    public void loginByWB(View view) {
        if (shareApi == null) {
            shareApi = UMShareAPI.get(this);
        }
        share_medium = SHARE_MEDIA.SINA;
        shareApi.doOauthVerify(this, share_medium, authListener);
    }

    /**
     * Facebook登录
     */
    public void loginByFaceBook(View view) {
        if (shareApi == null) {
            shareApi = UMShareAPI.get(this);
        }
        share_medium = SHARE_MEDIA.FACEBOOK;
        shareApi.doOauthVerify(this, share_medium, authListener);
    }

    //Twitter登陆
    public void loginByTwitter(View view) {
        if (shareApi == null) {
            shareApi = UMShareAPI.get(this);
        }
        share_medium = SHARE_MEDIA.TWITTER;
        shareApi.doOauthVerify(this, share_medium, authListener);
    }

    /*****************************************************************************/
    private void emptyStub() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleResult(this, requestCode, permissions);
    }

    /**
     * 请求第三方的用户信息
     */
    private void fetchPlatformInfo() {
        if (shareApi == null) {
            shareApi = UMShareAPI.get(this);
        }
        shareApi.getPlatformInfo(this, share_medium, authListener);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_login);

        // The device id is cached once here and used by the password and third-party login
        // requests.
        deviceId = DeviceInfo.getDeviceId(this);
        topBar = (NormalTopBar) findViewById(R.id.topBar);
        quickLoginLayout = (LinearLayout) findViewById(R.id.login_quick);
        nameLoginLayout = (LinearLayout) findViewById(R.id.login_name);

        indicator = (Indicator) findViewById(R.id.indicator);

        usernameEdit = (EditText) findViewById(R.id.edit_username);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        phoneEdit = (EditText) findViewById(R.id.phone);
        verifyEdit = (EditText) findViewById(R.id.verify);

        verifyCodeButton = (TextView) findViewById(R.id.tv_getveryfycode);
        loginButton = (TextView) findViewById(R.id.account_login_btn);
        registButton = (TextView) findViewById(R.id.account_regist_tv);
        registQuestionView = (TextView) findViewById(R.id.account_registquestion_tv);
        forgetPasswordButton = (TextView) findViewById(R.id.account_forget_pwd_tv);

        quickLoginLayout.setVisibility(View.GONE);

        topBar.setTitle(R.string.login);
        topBar.setSearchVisibility(false);
        topBar.setSortVisibility(false);
        topBar.setBackVisibility(false);

        // The tab titles follow the same order as the positions: 0 is username/password and 1 is
        // quick login.
        indicator.setTitle(new String[]{getString(R.string.login_username), getString(R.string.login_quickpass)});

        updateLoginMode();
    }

    /**
     * Sets the default tab from the locale. Non-Chinese locales force password login, hide the
     * second tab and hide the register-help link. Chinese locales open on quick login.
     */
    private void updateLoginMode() {
        if (!LocaleUtil.getLanguage(this).contains("zh")) {// 非中文环境只用密码登录
            indicator.setChecked(0);
            indicator.indicator2Layout.setVisibility(View.GONE);

            quickLoginLayout.setVisibility(View.GONE);
            nameLoginLayout.setVisibility(View.VISIBLE);

            quickLoginMode = false;
            registQuestionView.setVisibility(View.GONE);
        } else {
            indicator.setChecked(1);
            indicator.indicator2Layout.setVisibility(View.VISIBLE);
            quickLoginLayout.setVisibility(View.VISIBLE);
            nameLoginLayout.setVisibility(View.GONE);
            quickLoginMode = true;

            registQuestionView.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        loginButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        registQuestionView.setOnClickListener(this);

        forgetPasswordButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);

        indicator.setOnPagerChangeTo(new Indicator.PagerChangeListener() {
            @Override
            public void onPagerChanged(int from) {
                // The position is saved as the text "0" or "1", which onResume parses back with
                // Integer.parseInt.
                PrefUtils.putStringIfNotNull(LoginActivity.this, "indicator", from+"");
                if (from == 0) {
                    quickLoginLayout.setVisibility(View.GONE);
                    nameLoginLayout.setVisibility(View.VISIBLE);
                    quickLoginMode = false;
                } else {
                    quickLoginLayout.setVisibility(View.VISIBLE);
                    nameLoginLayout.setVisibility(View.GONE);
                    quickLoginMode = true;
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only ever enables the button, and only for a valid number while no
                // countdown runs. Editing the number back to an invalid one does not disable it.
                if (Validator.isPhoneNumber(s.toString()) && !counting) {
                    verifyCodeButton.setEnabled(true);
                }
            }
        });

        // The top bar's back control finishes this screen directly. The hardware back key is
        // handled separately in onKeyDown.
        topBar.findViewById(R.id.bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The saved tab is read before updateLoginMode, whose setChecked saves the locale's default
        // tab; in Chinese locales the saved tab is then restored over that default.
        String indi = PrefUtils.getString(this, "indicator");
        updateLoginMode();

        if(!TextUtils.isEmpty(indi) && LocaleUtil.getLanguage(this).contains("zh")){
            // Only values written by the indicator listener are expected here, so parseInt sees
            // "0" or "1".
            int indicatorPosition = Integer.parseInt(indi);
            indicator.setChecked(indicatorPosition);
        }
        // Paired with pauseTracking in onPause.
        AnalyticsHelper.resume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.pauseTracking(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the TimerTask from posting ticks to the handler after the activity is
        // gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Returns false when no activity resolves for the class. Otherwise it checks whether the
     * component is the base activity of one of at most 10 recent tasks. For example, HomeActivity
     * at the root of the current task gives true.
     */
    private boolean isActivityRunning(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); // 获取最近的10个任务的信息
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break; //跳出循环
                }
            }
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every key is consumed because this returns true, so
        // onBackPressed is never reached from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialogView view = new AlertDialogView(this);
            view.setTitleVisible(false);
            view.setContent(R.string.isexit);
            view.setYes(R.string.exit);
            view.setCancel(R.string.cancleupload);
            view.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {

                @Override
                public void onOk() {
                    // On exit, the ASViewActivity instance is finished if one exists, then this
                    // activity, then SApplication.exitApp is called.
                    exitDialog.dismiss();
                    if (ASViewActivity.instance != null) {
                        ASViewActivity.instance.finish();
                    }
                    LoginActivity.this.finish();
                    SApplication.getInstance().exitApp(LoginActivity.this);

                }

                @Override
                public void onCancel() {
                    exitDialog.dismiss();
                }
            });

            // exitDialog is assigned before the user can press either button, which the listener
            // needs in order to dismiss it. The custom view is attached after show().
            exitDialog = new AlertDialog.Builder(this).create();
            exitDialog.show();
            exitDialog.setContentView(view);
        }
        return true;
    }

}
