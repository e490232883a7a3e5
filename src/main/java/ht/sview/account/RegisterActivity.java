/*
 * Collects account details on a registration screen and posts them to a registration service, in
 * either phone mode or email mode as held in isPhoneMode. The locale picks the starting mode in
 * initViews, and the indicator's page listener set in initData switches it, changing which inputs
 * are visible. Clicking the code button validates the phone, queues a verification-code request
 * and starts a Timer whose tasks post messages to countdownHandler, which counts the button label
 * down and then re-enables it. Clicking register checks the fields in a fixed order and then posts
 * them. A success reply opens the login screen with the credentials and closes this one.
 */
package ht.sview.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ht.svbase.util.UIHelper;
import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.LocaleUtil;
import ht.sview.util.Validator;
import ht.sview.view.Indicator;
import ht.sview.view.NormalTopBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseActivity implements
        View.OnClickListener {
    private Context context;
    private NormalTopBar topBar;
    private Indicator indicator;
    private EditText phoneInput, passwordInput, confirmPasswordInput, verifyCodeInput;
    private TextView verifyCodeButton, registerButton, agreementView;
    private CheckBox agreeCheckBox;
    private TextView loginLink;
    private ImageView loginTypeIcon;
    private LinearLayout verifyCodeLayout, confirmPasswordLayout;
    /**
     * Chosen by locale in initViews and by the indicator page afterwards. It decides which
     * validator checks the username field, whether a verification code is required, and which keys
     * the register request sends.
     */
    private boolean isPhoneMode = true;
    /**
     * Set from the code field at each register click and read later by the register request's
     * getParams, so the request sends the value from that click.
     */
    private String verifyCode;
    /**
     * Non-null while a countdown runs. The text watcher checks it to keep the code button
     * disabled, and the handler sets it back to null when the count ends.
     */
    private Timer countdownTimer;
    /**
     * Timer tasks run on a background thread, so they only post message 0 here, and the label and
     * button changes run on the thread that created this handler. countdownSeconds lives in the
     * handler and carries over between countdowns, which is why it is reset to 60 when one
     * finishes.
     */
    private Handler countdownHandler = new Handler() {
        int countdownSeconds = 60;
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // Example: from 60, the ticks show (59), (58) and so on down to (1). The tick
                    // that brings the count to 0 restores the label instead.
                    countdownSeconds--;
                    if (countdownSeconds > 0) {
                        verifyCodeButton.setText("(" + countdownSeconds + ")");
                    } else {
                        verifyCodeButton.setText(R.string.get_verify_code);
                        // Cancelling stops further tasks, and clearing the field lets the text
                        // watcher enable the button again.
                        countdownTimer.cancel();
                        countdownTimer = null;
                        verifyCodeButton.setEnabled(true);
                        // ready for the next request
                        countdownSeconds = 60;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only takes effect before a content view is set, so it and the
        // fullscreen flag are applied first in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Touches on the container are bound to hide the keyboard, and the close image finishes
        // the activity without registering.
        bindHideKeyboardTouch(findViewById(R.id.container), this);
        ((ImageView) findViewById(R.id.img_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                // The same field holds a phone number in phone mode and an email address in email
                // mode. Its untrimmed text is checked here, and the validator matching the mode
                // decides whether it passes.
                String phoneNumber = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    // The empty-field message uses the hint for the current mode.
                    UIHelper.showMessage(getString(isPhoneMode ? R.string.account_regist_phone_hint : R.string.account_regist_email_hint));
                    return;
                }
                if (isPhoneMode) {
                    if (!Validator.isPhoneNumber(phoneNumber)) {
                        UIHelper.showMessage(getString(R.string.phone_illegal));
                        return;
                    }
                } else {
                    if (!Validator.isEmail(phoneNumber)) {
                        UIHelper.showMessage(getString(R.string.email_illegal));
                        return;
                    }
                }
                // Stored in the field so the later request can read it. In email mode an empty
                // code passes, because only phone mode requires one.
                verifyCode = verifyCodeInput.getText().toString().trim();
                if (isPhoneMode && verifyCode.length() == 0) {
                    UIHelper.showMessage(getString(R.string.verycode));
                    return;
                }
                String password = passwordInput.getText().toString().trim();
                if (password.length() == 0) {
                    UIHelper.showMessage(getString(R.string.input_pwd));
                    return;
                }
                // The confirm-password field and the agreement checkbox are checked before
                // sending.
                String confirmPassword = confirmPasswordInput.getText().toString().trim();
                // Both values are trimmed, so "abc " and "abc" count as matching.
                if (!password.equals(confirmPassword)) {
                    UIHelper.showMessage("Passwords do not match");
                    return;
                }
                if (!agreeCheckBox.isChecked()) {
                    UIHelper.showMessage("Please accept the agreement");
                    return;
                }
                // The request is queued only after every check passes. It carries the raw username
                // text and the trimmed password.
                register(phoneNumber, password);
                break;
            case R.id.tv_getveryfycode:
                String usernameText = phoneInput.getText().toString().trim();
                // Only a phone number passes here, matching phone mode, the one mode in which this
                // button is visible.
                if (!Validator.isPhoneNumber(usernameText)) {
                    UIHelper.showMessage(getString(R.string.phone_illegal));
                    return;
                }
                // The request is queued before the countdown starts. The direct message and the
                // timer's first run at delay 0 each decrement the count, so the label shows (59)
                // and then (58) almost at once.
                requestVerifyCode();
                verifyCodeButton.setEnabled(false);
                countdownHandler.sendEmptyMessage(0);

                countdownTimer = new Timer();
                TimerTask countdownTask = new TimerTask() {
                    @Override
                    public void run() {
                        countdownHandler.sendEmptyMessage(0);
                    }
                };
                // Ticks every 1000 ms until the handler cancels the timer at zero or onDestroy
                // does.
                countdownTimer.schedule(countdownTask, 0, 1000);
                break;
            case R.id.to_login:
                finish();
                break;
            case R.id.regist_check_agreement_tv:
                // Opens WebActivity, passing web_code as 1.
                Intent agreementIntent = new Intent(this,WebActivity.class);
                agreementIntent.putExtra("web_code",1);
                startActivity(agreementIntent);
                break;
        }
    }

    /**
     * Posts the phone field to the code service. A return value of 0 shows the sent message for
     * the current mode, and any other value shows the waiting message. A reply without a return
     * key is only logged, and a failed request gives no message because no error listener is set.
     */
    private void requestVerifyCode() {
        Response.Listener<String> listener =  new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String result = object.getString("return");
                    if ("0".equals(result)) {
                        UIHelper.showMessage(getString(isPhoneMode ? R.string.vcode_phone : R.string.vcode_email));
                    } else {
                        UIHelper.showMessage(getString(R.string.waiting));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String url = "https://api.model-viewer.example/service/user/reqvcode";
        // There is no error listener here, so network failures give no feedback.
        StringRequest jsonPostRequest = new StringRequest(Request.Method.POST, url, listener, null) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Read when Volley asks for the body, so it reflects the field at that moment
                // rather than at the click.
                String phone = phoneInput.getText().toString().trim();
                params.put("phone", phone);
                return params;
            }
        };
        SApplication.getRequestQueue().add(jsonPostRequest);
    }

    /**
     * Posts the credentials under keys chosen by isPhoneMode when the body is built. A return
     * value of 1 reports an existing account, and 0 opens LoginActivity with userName and passWord
     * extras and closes this screen. Any other value shows nothing, and network errors are only
     * logged.
     */
    private void register(final String username, final String password) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    String result = object.getString("return");
                    if ("1".equals(result)) {
                        UIHelper.showMessage(getString(R.string.has_registed));
                    } else if ("0".equals(result)) {
                        UIHelper.showMessage(getString(R.string.regist_success));
                        startActivity(new Intent(RegisterActivity.this, LoginActivity.class)
                                .putExtra("userName", username)
                                .putExtra("passWord", password));
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        };
        String url = "https://api.model-viewer.example/service/user/reg";
        StringRequest jsonPostRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Email mode sends type email and the address. Phone mode sends type phone, the
                // phone number and the code saved at the click.
                if (!isPhoneMode) {
                    params.put("type", "email");
                    params.put("email", username);
                } else {
                    params.put("type", "phone");
                    params.put("phone", username);
                    params.put("verify_code", verifyCode);
                }
                params.put("password", password);
                // usertype is sent as 1 in both modes.
                params.put("usertype", "1");
                return params;
            }

        };
        SApplication.getRequestQueue().add(jsonPostRequest);
    }

    @Override
    protected void initViews() {
        // The layout is set before any findViewById lookup, so every field below binds to this
        // layout's views.
        setContentView(R.layout.activity_register);
        topBar = (NormalTopBar) findViewById(R.id.topBar);
        indicator = (Indicator) findViewById(R.id.indicator);
        phoneInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.pass);
        confirmPasswordInput = (EditText) findViewById(R.id.tv_passagain);//确认密码
        verifyCodeInput = (EditText) findViewById(R.id.verify);
        verifyCodeButton = (TextView) findViewById(R.id.tv_getveryfycode);
        verifyCodeLayout = (LinearLayout) findViewById(R.id.ll_vcode);

        confirmPasswordLayout = (LinearLayout) findViewById(R.id.ll_pwdfirm);//重复密码
        agreementView = (TextView) findViewById(R.id.regist_check_agreement_tv);//同意协议
        agreeCheckBox = (CheckBox) findViewById(R.id.regist_input_checkbox);
        loginTypeIcon = (ImageView) findViewById(R.id.image_login_type);

        indicator.setTitle(new String[]{getString(R.string.reg_phone), getString(R.string.reg_email)});
        // Locales whose language string lacks zh start in email mode with indicator1Layout hidden,
        // so phone mode cannot be picked there. Other locales start in phone mode with the code
        // row shown.
        if (!LocaleUtil.getLanguage(this).contains("zh")) {
            indicator.setChecked(1);
            isPhoneMode = false;
            indicator.indicator1Layout.setVisibility(View.GONE);
            loginTypeIcon.setBackgroundResource(R.drawable.reg_email);
            phoneInput.setHint(R.string.account_regist_email_hint);
            verifyCodeInput.setText("");
            verifyCodeLayout.setVisibility(View.GONE);
            verifyCodeButton.setVisibility(View.GONE);
        } else {
            indicator.indicator1Layout.setVisibility(View.VISIBLE);
            indicator.setChecked(0);
            isPhoneMode = true;
            loginTypeIcon.setBackgroundResource(R.drawable.reg_phone);
            phoneInput.setHint(R.string.account_regist_phone_hint);
            verifyCodeLayout.setVisibility(View.VISIBLE);
            verifyCodeButton.setVisibility(View.VISIBLE);
        }

        registerButton = (TextView) findViewById(R.id.btn_register);
        topBar.setTitle(R.string.action_register);
        loginLink = (TextView) findViewById(R.id.to_login);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        // All of these views route their clicks to onClick, which dispatches on the view id.
        registerButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        agreementView.setOnClickListener(this);

        // Switching pages clears the username and password but not the confirm field. Page 0
        // selects phone mode; any other page selects email mode and clears the hidden code.
        indicator.setOnPagerChangeTo(new Indicator.PagerChangeListener() {
            @Override
            public void onPagerChanged(int position) {
                phoneInput.setText("");
                passwordInput.setText("");
                if (position == 0) {
                    isPhoneMode = true;
                    loginTypeIcon.setBackgroundResource(R.drawable.reg_phone);
                    phoneInput.setHint(R.string.account_regist_phone_hint);
                    verifyCodeLayout.setVisibility(View.VISIBLE);
                    verifyCodeButton.setVisibility(View.VISIBLE);
                } else {
                    isPhoneMode = false;
                    loginTypeIcon.setBackgroundResource(R.drawable.reg_email);
                    phoneInput.setHint(R.string.account_regist_email_hint);
                    verifyCodeInput.setText("");
                    verifyCodeLayout.setVisibility(View.GONE);
                    verifyCodeButton.setVisibility(View.GONE);
                }
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(final Editable editable) {
                if (!isPhoneMode) {
                }
                // The button is enabled for any valid phone or email, even in email mode where it
                // is hidden. During a countdown it stays disabled.
                if ((Validator.isPhoneNumber(editable.toString()) || Validator.isEmail(editable.toString()))
                        && countdownTimer == null) {
                    verifyCodeButton.setEnabled(true);
                } else {
                    verifyCodeButton.setEnabled(false);
                }
            }
        });
        //topbar listener
        topBar.setOnTopBarListener(new NormalTopBar.TopBarListener() {
            @Override
            public void onSearchClick() {
            }
            @Override
            public void onSortClick() {
            }
            @Override
            public void onBackClick() {
                // Only the back action is handled; search and sort do nothing on this screen.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics tracking is resumed and paused in step with the activity lifecycle.
        AnalyticsHelper.resumeTracking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.pauseTracking(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops its tasks from posting more ticks to the handler after the
        // screen is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

}
