/*
 * Lets the user change one profile field, chosen by an integer mode from the starting intent: 1
 * nickname, 2 phone, 3 email. initViews binds the widgets and the verify-code buttons.
 * initListeners, which relies on those views already being assigned, reads the mode and a
 * Gson-encoded UserBean and reveals the matching section. initData wires the top-bar action, which
 * sends the shared requestParams map through MultipartUploader, and the reply is handled by
 * handleCheckResponse. For phone or email, that reply may name a second account id, and a dialog
 * then offers to bind the two accounts through bindAccounts and handleBindResponse.
 */
package ht.sview.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.BaseActivity;
import ht.sview.bean.UserBean;
import ht.sview.api.MultipartUploader;
import ht.sview.ConferenceConstants;
import ht.sview.util.SmsCodeTimer;
import ht.sview.util.Validator;
import ht.sview.util.PrefUtils;
import ht.sview.util.AnalyticsHelper;
import ht.sview.view.NormalTopBar;
import ht.sview.view.AlertDialogView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoActivity extends BaseActivity {

    /**
     * Decoded from the "userbean" intent extra in initListeners; Gson returns null for a missing
     * extra, which is why case 2 checks it before prefilling the phone.
     */
    UserBean userBean;
    /**
     * Reused for every submit, so keys accumulate: online_id is set once in initListeners and each
     * tap overwrites nickname, phone, email or verify_code for the current mode.
     */
    HashMap<String, String> requestParams = new HashMap<String, String>();
    /**
     * Sends the updateinfo form; its success callback, set in initListeners, routes the body to
     * handleCheckResponse, while its failure callback does nothing.
     */
    MultipartUploader requester = new MultipartUploader();
    Button actionButton;
    private NormalTopBar topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the container view must already be in the content view by
        // then for this lookup to find it.
        bindHideKeyboardTouch(findViewById(R.id.container),this);
    }

    EditText nicknameInput;
    EditText phoneInput;
    EditText emailInput;
    EditText phoneVerifyInput;
    EditText emailVerifyInput;
    TextView emailCodeView;
    TextView phoneCodeView;

    LinearLayout phoneLayout;
    LinearLayout emailLayout;

    /**
     * Assigned in handleCheckResponse only when the bind prompt is shown; the prompt's buttons
     * dismiss it through this field.
     */
    AlertDialog dialog;

    // 1: nickname, 2: phone, 3: email
    private int mode;

    /**
     * Posts the entered phone or email to the reqvcode endpoint, reading mode at send time to pick
     * both the field and the confirmation text. A "return" of "0" shows the phone or email sent
     * message, any other code shows the waiting message, and a reply that is not JSON is only
     * printed.
     */
    public void requestVerifyCode() {

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.app.example/service/user/reqvcode",
                new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                try {
                                    JSONObject object = new JSONObject(s);
                                    String returnCode = object.getString("return");

                                    if ("0".equals(returnCode)) {
                                        if (mode == 2) {
                                            UIHelper.showMessage(getString(R.string.vcode_phone));
                                        } else if (mode == 3) {
                                            UIHelper.showMessage(getString(R.string.vcode_email));
                                        }
                                    } else {

                                        UIHelper.showMessage(getString(R.string.waiting));

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                },
                null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // For modes other than 2 or 3 the map stays empty.
                if (mode == 2) {
                    params.put("phone", phoneInput.getText().toString().trim());
                } else if (mode == 3) {
                    params.put("phone", emailInput.getText().toString().trim());
                }

                return params;
            }
        };

        SApplication.getRequestQueue().add(request);

    }



    /**
     * Handles the updateinfo reply. For nickname (mode 1) success is shown only when the reply's
     * "return" is "0".
     */
    private void handleCheckResponse(String response) {
        // Any mode other than 1, including the -1 default, takes this branch. Here "0" means the
        // update went through and carries user_id and other_user_id, "1" only shows msg, and other
        // codes show nothing.
        if (mode != 1) {
            try {
                JSONObject object = new JSONObject(response);
                String returnCode = object.getString("return");
                if ("0".equals(returnCode)) {
                    final String userId = object.getString("user_id");
                    final String otherUserId = object.getString("other_user_id");

                    // A JSON null makes getString return the text "null", so both an empty string
                    // and a null other_user_id mean there is no second account: the server's msg
                    // is shown and the screen closes.
                    if (TextUtils.isEmpty(otherUserId) || otherUserId.equals("null")) {
                        UIHelper.showMessage(object.getString("msg"));
                        finish();
                } else {

                    // Otherwise ask whether to bind: OK dismisses and calls bindAccounts with both
                    // ids, Cancel dismisses and closes without binding. The listener reads the
                    // dialog field at click time, after it has been assigned below.
                    final AlertDialogView dialogView = new AlertDialogView(UpdateInfoActivity.this);
                    dialogView.setCancel(R.string.cancel);
                    dialogView.setYes(R.string.bind);
                    dialogView.setContent(R.string.bind_content);
                    dialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
                        @Override
                        public void onOk() {
                            dialog.dismiss();
                            bindAccounts(userId,otherUserId);
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                            finish();
                        }
                    });

                    dialog = new AlertDialog.Builder(UpdateInfoActivity.this).create();
                    // setContentView comes after show() because AlertDialog installs its own
                    // layout when first shown, which would replace a view set earlier.
                    dialog.show();
                    dialog.setContentView(dialogView);
                }

                } else if ("1".equals(returnCode)) {
                    UIHelper.showMessage(object.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject object = new JSONObject(response);
                // On failure optString is used, so a missing msg shows an empty message instead of
                // throwing.
                if ("0".equals(object.getString("return"))) {
                    UIHelper.showMessage(getString(R.string.update_success));
                    finish();
                } else {
                    UIHelper.showMessage(object.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts both ids to the bind endpoint and hands the reply to handleBindResponse; request
     * errors are only logged.
     */
    private void bindAccounts(final String userId,final String otherUserId){
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.app.example/service/user/bind",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleBindResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError---", error.getMessage(), error);
                        // no network response on connection errors or timeouts
                        if (error.networkResponse != null) {
                            byte[] htmlBodyBytes = error.networkResponse.data;
                            Log.e("VolleyError body---->", new String(htmlBodyBytes), error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("user_id",userId);
                params.put("other_user_id",otherUserId);

                return params;
            }
        };

        SApplication.getRequestQueue().add(request);
    }

    /**
     * Any code other than "0" is reported as already bound. The activity finishes in both cases
     * but stays open if the reply is not JSON.
     */
    private void handleBindResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String returnCode = object.getString("return");

            if ("0".equals(returnCode)){
                UIHelper.showMessage(this,getString(R.string.bind_success));
            }else {
                UIHelper.showMessage(this,getString(R.string.has_binded));
            }
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        // Inflates the layout first; every later findViewById in this class depends on it.
        setContentView(R.layout.activity_update_info);

        nicknameInput = (EditText) findViewById(R.id.update_nickname);
        phoneInput = (EditText) findViewById(R.id.update_phone);
        emailInput = (EditText) findViewById(R.id.update_email);
        phoneVerifyInput = (EditText) findViewById(R.id.update_phone_verify);
        emailVerifyInput = (EditText) findViewById(R.id.update_email_verify);
        emailCodeView = (TextView) findViewById(R.id.textEmailCode);
        phoneCodeView = (TextView) findViewById(R.id.textPhoneCode);
        topBar = (NormalTopBar)findViewById(R.id.topBar);
        actionButton = (Button)topBar.findViewById(R.id.topBar_action);
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);

        actionButton.setVisibility(View.VISIBLE);

        // A non-empty title extra replaces the default title and relabels the action button as
        // bind.
        String title = getIntent().getStringExtra("title");
        if (title!=null&&!"".equals(title)){
            topBar.setTitle(title);
            actionButton.setText(R.string.bind);
        }else {
            topBar.setTitle(R.string.update_info_title);
        }

        phoneInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button's enabled state follows each edit: on while the text passes
                // Validator.isPhoneNumber, off otherwise.
                if (Validator.isPhoneNumber(s.toString())) {
                    phoneCodeView.setEnabled(true);
                } else {
                    phoneCodeView.setEnabled(false);
                }
            }
        });

        emailInput.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for email: the code button is on only while Validator.isEmailAddress
                // accepts the text.
                if (Validator.isEmailAddress(s.toString())) {
                    emailCodeView.setEnabled(true);
                } else {
                    emailCodeView.setEnabled(false);
                }
            }
        });

        phoneCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new timer on the button with a 60 * 1000 = 60000 ms span and a
                // 1000 ms step, then sends the request; the timer starts whatever the reply turns
                // out to be.
                SmsCodeTimer smsCodeTimer = new SmsCodeTimer(phoneCodeView, 60 * 1000L, 1000L);
                smsCodeTimer.start();
                requestVerifyCode();
            }
        });

        emailCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmsCodeTimer smsCodeTimer = new SmsCodeTimer(emailCodeView, 60 * 1000L, 1000L);
                smsCodeTimer.start();
                requestVerifyCode();
            }
        });
    }

    @Override
    protected void initListeners() {
        Intent started = UpdateInfoActivity.this.getIntent();
        // Defaults to -1 when the extra is absent: no section is shown by the switch below, and a
        // submit then uploads online_id alone.
        mode = started.getIntExtra(ConferenceConstants.UPDATE_KEY, -1);
        String json = started.getStringExtra("userbean");
        Gson gson = new Gson();
        userBean = gson.fromJson(json, UserBean.class);

        switch (mode) {
            case 1:
                nicknameInput.setVisibility(View.VISIBLE);
                break;
            case 2:
                phoneLayout.setVisibility(View.VISIBLE);
                if (userBean != null) {
                    // Prefills the current phone number from the decoded bean.
                    phoneInput.setText(userBean.phone);
                }
                break;
            case 3:
                emailLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Added once here and kept in requestParams for every later submit.
        requestParams.put("online_id", PrefUtils.getOnlineId(this));

        requester.setListener(new MultipartUploader.MultipartCallback() {
            @Override
            public void onSuccess(String response) {
                handleCheckResponse(response);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    protected void initData() {
        topBar.findViewById(R.id.bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the shared map for the current mode, then uploads; only an empty nickname
                // in mode 1 stops the send. Phone and email values are sent untrimmed, while
                // verify codes are trimmed.
                switch (mode) {
                    case 1:
                        if (TextUtils.isEmpty(nicknameInput.getText().toString())){
                            UIHelper.showMessage(UpdateInfoActivity.this,getString(R.string.nick_is_null));
                            return;
                        }
                        requestParams.put("nickname", nicknameInput.getText().toString());
                        break;
                    case 2:
                        requestParams.put("phone", phoneInput.getText().toString());
                        requestParams.put("verify_code", phoneVerifyInput.getText().toString().trim());
                        // Turning the code button off after submit blocks another code request
                        // until something re-enables it, such as the text watcher on the next
                        // edit.
                        phoneCodeView.setEnabled(false);
                        break;
                    case 3:
                        requestParams.put("email", emailInput.getText().toString());
                        requestParams.put("verify_code", emailVerifyInput.getText().toString().trim());
                        emailCodeView.setEnabled(false);
                        break;
                    default:
                        break;
                }
                requester.upload("https://api.app.example/service/user/updateinfo", null, requestParams);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with pauseTracking in onPause so tracking covers only the period the screen is in
        // the foreground.
        AnalyticsHelper.resumeTracking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.pauseTracking(this);
    }

}
