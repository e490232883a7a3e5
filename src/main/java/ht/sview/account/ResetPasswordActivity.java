/*
 * Resets an account password in two steps: requesting a verification code for the phone or email
 * typed in, then posting that code with a new password. Each click first copies the trimmed
 * username field into username, which both request paths read. Requesting a code queues the
 * request and starts a Timer whose ticks post to countdownHandler, which counts the code button
 * down and re-enables it at the end. A successful reset opens the login screen with the username
 * and closes this one.
 */
package ht.sview.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import ht.sview.util.Validator;
import ht.sview.view.NormalTopBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 * 
 */
public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private NormalTopBar topBar;
	private EditText phoneInput, newPasswordInput, verifyCodeInput;
	private TextView verifyCodeButton;
	private Button resetButton, confirmButton;
	/**
	 * Refreshed from the field on every click before dispatch. A code request and a later reset
	 * can therefore use different text if the field changed between them.
	 */
	private String username;
	private Timer countdownTimer;
	/**
	 * Timer tasks post message 0 from a background thread, and the label and button update on this
	 * handler's thread. The null check covers ticks processed after the timer field has already
	 * been cleared.
	 */
	private Handler countdownHandler = new Handler() {
		int countdownSeconds = 60;
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 0:
					countdownSeconds--;
					// Example: from 60, the first tick shows (59). The sixtieth tick reaches 0,
					// restores the label and resets the count.
					if (countdownSeconds > 0) {
						verifyCodeButton.setText("(" + countdownSeconds + ")");
					} else {
						verifyCodeButton.setText(R.string.get_verify_code);
						if (countdownTimer != null) {
							countdownTimer.cancel();
							countdownTimer = null;
						}
						verifyCodeButton.setEnabled(true);
						// ready for the next request
						countdownSeconds = 60;
					}
					break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		bindHideKeyboardTouch(findViewById(R.id.container), this);
	}

	@Override
	public void onClick(View v) {
		// Copied before the switch, so both branches see the same trimmed text.
		username = phoneInput.getText().toString().trim();
		switch (v.getId()) {
            case R.id.forget_btn_getveryfy:
                requestVerifyCode();
                break;
            case R.id.btn_forget_btn:
                resetPassword();
                break;
        }
	}
	
	private void requestVerifyCode() {
		// A phone number or an email passes. Anything else shows username_illegal and starts no
		// countdown.
		if (Validator.isPhoneNumber(username) || Validator.isEmail(username)) {
            Response.Listener<String> listener =  new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JSONObject object = new JSONObject(s);
                        String result = object.getString("return");
                        if ("0".equals(result)) {
                            // The sent message depends on which validator the username matches.
                            if (Validator.isPhoneNumber(username)) {
                                UIHelper.showMessage(getString(R.string.vcode_phone));
                            } else if (Validator.isEmail(username)){
                                UIHelper.showMessage(getString(R.string.vcode_email));
                            }
                        } else {
                            UIHelper.showMessage(getString(R.string.waiting));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };
            String url = "https://api.model-viewer.example/service/user/reqvcode";
            StringRequest jsonPostRequest = new StringRequest(Request.Method.POST, url, listener, null) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Whatever passed validation, phone or email, is posted under the phone key.
                    // It is read from the field when Volley builds the body.
                    String phone = phoneInput.getText().toString().trim();
                    params.put("phone", phone);
                    return params;
                }
            };
            SApplication.getRequestQueue().add(jsonPostRequest);
            // Disabled only after the request is queued; the text watcher does not enable it again
            // while the countdown runs.
            verifyCodeButton.setEnabled(false);
            //timer
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            // Any earlier timer is cancelled first, so only one timer posts ticks. The new one
            // fires at once and then every 1000 ms.
            countdownTimer = new Timer();
            TimerTask countdownTask = new TimerTask() {
                @Override
                public void run() {
                    countdownHandler.sendEmptyMessage(0);
                }
            };
            countdownTimer.schedule(countdownTask, 0, 1000);


        } else {
            UIHelper.showMessage(getString(R.string.username_illegal));
        }

	}

	/**
	 * The code is checked before the password, so with both empty only the code hint appears. The
	 * username is not checked again here.
	 */
	private void resetPassword() {
		final String password = newPasswordInput.getText().toString().trim();
		final String verifyCode = verifyCodeInput.getText().toString().trim();
		if (verifyCode.length() == 0) {
            UIHelper.showMessage(getString(R.string.account_forget_verify_hint));
			return;
		}
		if (password.length() == 0) {
            UIHelper.showMessage(getString(R.string.account_forget_pwd_str_hint));
			return;
		}
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // An empty reply is ignored. Otherwise a return value of 0 shows success and opens
                // LoginActivity with only the userName extra, and any other value shows
                // update_fail.
                if (s.length() > 0) {
                    try  {
                        JSONObject object = new JSONObject(s);
                        String resultCode = object.getString("return");
                        if ("0".equals(resultCode)) {
                            UIHelper.showMessage(getString(R.string.update_success));
                            Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                            intent.putExtra("userName", username);
                            startActivity(intent);
                            finish();
                        } else {
                            UIHelper.showMessage(getString(R.string.update_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged, with no message to the user.
                volleyError.printStackTrace();
            }
        };
        String url = "https://api.model-viewer.example/service/user/resetpassword";
        StringRequest jsonPostRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // The username goes under the user key, whether it is a phone number or an email.
                params.put("user", username);
                params.put("verify_code", verifyCode);
                params.put("password", password);
                return params;
            }
        };
        SApplication.getRequestQueue().add(jsonPostRequest);
	}


	@Override
	protected void initViews() {
        setContentView(R.layout.activity_pwd_recover);
        topBar = (NormalTopBar) findViewById(R.id.topBar);
        phoneInput = (EditText) findViewById(R.id.forget_phone);
		newPasswordInput = (EditText) findViewById(R.id.forget_new_pass);
		verifyCodeInput = (EditText) findViewById(R.id.forget_verify); //验证码
		resetButton = (Button) findViewById(R.id.btn_forget_btn);
		verifyCodeButton = (TextView) findViewById(R.id.forget_btn_getveryfy);
        topBar.setTitle(R.string.reset_pwd_title);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
		resetButton.setOnClickListener(this);
		verifyCodeButton.setOnClickListener(this);
        // Back is wired by finding bar_back inside the top bar and finishing directly.
        topBar.findViewById(R.id.bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				ResetPasswordActivity.this.finish();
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
				// Any non-empty text enables the code button while no countdown runs; validity is
				// checked only on click.
				if (editable.toString().length() > 0 && countdownTimer == null) {
					verifyCodeButton.setEnabled(true);
				} else {
					verifyCodeButton.setEnabled(false);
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
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.pauseTracking(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and removing queued message 0 keep ticks from reaching the handler
        // once the screen is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownHandler.removeMessages(0);
        super.onDestroy();
    }

}
