/*
 * Settings screen for logging in to and out of a conference server. The "hss_login" flag in the
 * "Conference" preferences decides whether the submit button logs in or out. Login copies the four
 * trimmed fields into instance strings and runs checkUser on a worker thread. The result is posted
 * to messageHandler, where success saves the credentials and closes the screen. Logout clears the
 * role, user id and flag, and resets the button text.
 */
package ht.sview.meeting.action.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.statusbar.util.compat.StatusBarHelper;

import com.prirozo.conference.domain.LoginBean;
import com.prirozo.conference.transfer.Config;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.ConferenceEnvironment;

import java.util.Locale;

public class SettingActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

	EditText userNameEdit;

	EditText nicknameEdit;

	EditText passwordEdit;

	EditText siteUrlEdit;

	Button submitButton;

	View backLayout;

	SharedPreferences preferences;

	public ProgressDialog progressDialog;

	String userName;
	String password;
	String nickname;
	String siteUrl;

	/**
	 * Message 0 means checkUser returned null and 1 means it returned a bean. Case 1 relies on
	 * loginBean having been set by login() and on the field strings captured in onClick before the
	 * thread started.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.hide();
				UIHelper.showMacroMessage(SettingActivity.this,
						getString(R.string.loginerror));
				break;
			case 1:
				// Overwrites the bean's user name with the typed nickname before saveLoginInfo
				// reads it back for "loginEXname".
				loginBean.setUsername(nickname);
				saveLoginInfo();
				progressDialog.hide();
				submitButton.setText(Locale.getDefault().getCountry()
						.equals("CN") ? "注销" : "Logout");
				UIHelper.showMacroMessage(SettingActivity.this,
						getString(R.string.loginsuccess));
				finish();
				break;
			default:
				break;
			}

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sview_joint_setting);
		StatusBarHelper.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.theme_color));
		backLayout = findViewById(R.id.relativeLayout_back);
		backLayout.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.id_submit);
		submitButton.setOnClickListener(this);
		preferences = getSharedPreferences("Conference", Context.MODE_PRIVATE);

		if (preferences.getBoolean("hss_login", false)) { // 初始化时如果已登陆,按钮显示为注销

			submitButton
					.setText(Locale.getDefault().getCountry().equals("CN") ? "注销"
							: "Logout");
		}
		userNameEdit = (EditText) findViewById(R.id.id_user);
		userNameEdit.setText(preferences.getString("loginName", "demo_user"));
		passwordEdit = (EditText) findViewById(R.id.id_pwd);
		passwordEdit.setText(preferences.getString("loginPass", "PASSWORD_PLACEHOLDER"));
		nicknameEdit = (EditText) findViewById(R.id.id_nick);
		if (preferences.contains("loginNickname")) {
			nicknameEdit.setText(preferences.getString("loginNickname",
					Build.MODEL));
		} else {
			nicknameEdit.setText(Build.MODEL);
		}
		siteUrlEdit = (EditText) findViewById(R.id.id_siteurl);
		siteUrlEdit.setText(preferences.getString("siteUrl",
				"http://ucpsdk.infowarelab.cn"));

		// Built once and reused; hide() is used instead of dismiss() so the same dialog can be
		// shown again on the next press.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.waiting));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

	}

	LoginBean loginBean;

	/**
	 * Runs on the worker thread started in onClick. It sets the shared Config.Site_URL to the
	 * entered site before calling checkUser, and passes null as the bean's first argument.
	 */
	public void login() {
		Config.Site_URL = siteUrl;
		LoginBean loginBeanParam = new LoginBean(null,userName,password);
		loginBean = SApplication.conferenceImpl.checkUser(loginBeanParam);
		if (loginBean != null) {
			messageHandler.sendEmptyMessage(1);
		} else {
			messageHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Only role, user id and the flag are reset; name, password, nickname and site stay stored, so
	 * onCreate refills the form next time.
	 */
	public void clearLoginPreferences() {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("loginRole", "");
		edit.putInt("userid", 0);
		edit.putBoolean("hss_login", false);
		edit.commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_submit) {
			progressDialog.show();
			// The stored flag, not the button's current text, chooses between login and logout.
			if (!preferences.getBoolean("hss_login", false)) { // 登陆
				userName = (userNameEdit.getText() + "").trim();
				password = (passwordEdit.getText() + "").trim();
				nickname = (nicknameEdit.getText() + "").trim();
				siteUrl = (siteUrlEdit.getText() + "").trim();
				// All four values must be non-empty after trimming; for example, a nickname of
				// only spaces becomes "" and shows logininfoerror without starting a thread.
				if (!"".equals(userName) && !"".equals(password)
						&& !"".equals(nickname) && !"".equals(siteUrl)) {
					new Thread() {
						public void run() {
							login();
						}
					}.start();
				} else {
					progressDialog.hide();
					UIHelper.showMacroMessage(this,
							getString(R.string.logininfoerror));
				}
			} else { // 注销
				// Preference clearing runs on its own thread, while logout, dialog dismissal and
				// the button reset below continue on the main thread without waiting for it.
				new Thread() {
					public void run() {
						clearLoginPreferences();
					}
				}.start();
				SApplication.conferenceImpl.logout();
				if(SApplication.dialog != null)
					SApplication.dialog.dismiss2();
				progressDialog.hide();
				UIHelper.showMacroMessage(this,
						getString(R.string.logoutsuccess));
				submitButton
						.setText(Locale.getDefault().getCountry().equals("CN") ? "登录"
								: "Login");
			}
		} else if (v.getId() == R.id.relativeLayout_back) {
			finish();
		}

	}

	/**
	 * Called from messageHandler case 1 on the main thread. Setting hss_login true makes later
	 * onCreate and onClick calls treat the user as logged in. The nickname is also written to
	 * ConferenceEnvironment.preferences, a separate preferences object.
	 */
	private void saveLoginInfo() {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("loginName", userName);
		edit.putString("loginPass", password);
		edit.putString("loginNickname", nickname);
		edit.putString("loginEXname", loginBean.getUsername());
		edit.putString("loginRole", loginBean.getCreateConfRole());
		edit.putInt("userid", loginBean.getUid());
		edit.putString("siteUrl", siteUrl);
		edit.putBoolean("hss_login", true);
		edit.commit();
		ConferenceEnvironment.preferences.edit()
				.putString("loginNickname", nickname).commit();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
