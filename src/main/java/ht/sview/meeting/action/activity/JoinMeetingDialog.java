/*
 * Runs the meeting entry screen, with buttons to join a conference, create one, open meeting
 * history, open settings or close. Joining fetches the conference list on a worker thread, relays
 * it through relayHandler to conferenceListHandler, lets the user pick an ongoing conference and,
 * if needed, enter its password, then calls joinMeeting, whose outcome arrives in
 * joinErrorHandler. Creating reads a title and password on a worker thread, logs in through
 * conferenceSession and reports through createErrorHandler, which shows an invite dialog and
 * registers the meeting with the app server. When the conference system reports that it is not
 * logged in, or that the conference is over, loginAndContinue logs in again and joinResultHandler
 * retries the join or the create. The selected conferenceId and conferencePassword, the parallel
 * name, id and password arrays, and the single progressDialog are shared between these click
 * listeners, threads and handlers.
 */
package ht.sview.meeting.action.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.ConferenceCommonImpl;
import com.prirozo.conference.common.impl.UserCommonImpl;
import com.prirozo.conference.confctrl.ConferenceCommon;
import com.prirozo.conference.domain.ConferenceBean;
import com.prirozo.conference.domain.LoginBean;
import com.prirozo.conference.domain.UserBean;
import com.prirozo.conference.transfer.Config;
import com.umeng.socialize.media.UMImage;

import cn.ui.statusbar.util.StatusBarHelper;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.ASViewActivity;
import ht.sview.ConferenceEnvironment;
import ht.sview.ConferenceManager;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.ConferenceEventHandler;
import ht.sview.util.ConferenceSession;
import ht.sview.util.DeviceInfo;
import ht.sview.util.ErrorMessages;
import ht.sview.util.PrefUtils;
import ht.sview.util.ShareHelper;
import ht.sview.view.AlertDialogView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinMeetingDialog extends AppCompatActivity  {


    /**
     * Shared factory that supplies the user and conference service objects used for lookups by id
     * and for the user list.
     */
    private static CommonFactory commonFactory = CommonFactory.getInstance();
    /**
     * One spinner dialog, built in initServices, that every path shows and hides rather than
     * recreating.
     */
    public ProgressDialog progressDialog;
    SharedPreferences conferencePrefs;
    /**
     * Conference lists returned by the server, keyed by category; only the "pub" list is read.
     */
    private Map<String, List<ConferenceBean>> conferenceMap;
    AlertDialog.Builder conferenceListBuilder;
    //Builder to initialize create conference dialog.
    AlertDialog.Builder createDialogBuilder;
    //View to custom create conference dialog.
    View createConfView;
    AlertDialog createDialog;
    EditText confTitleInput;
    EditText confPasswordInput;
    //Dialog with all on-going conferences displayed.
    AlertDialog conferenceListDialog;
    /**
     * Scene view taken from ASViewActivity.instance, so that activity must already exist before
     * this one is created.
     */
    SView sceneView;
    //ucp server returned conference id array.
    String [] conferenceIds;


    View passwordView;
    AlertDialog.Builder passwordDialogBuilder;
    /**
     * Id of the conference being joined. It is set on selection and read later by the join thread,
     * the password dialog and the JOINED and connect-success branches.
     */
    String conferenceId = "";
    /**
     * Password of the selected conference, or "" when it has none. It is compared with the typed
     * password and passed to joinMeeting.
     */
    String conferencePassword = "";
    AlertDialog passwordDialog;
    EditText passwordInput;
    /**
     * Message codes handled by joinErrorHandler: connected, conference over, and exited.
     */
    protected final int connectSuccessCode = 101;
    protected final int conferenceOverCode = 100;
    protected final int exitConferenceCode = 3005;

    /**
     * Invite link built in showInviteDialog and read later by the share action in that dialog.
     */
    String inviteUrl;

    private ConferenceCommonImpl conferenceCommon;
    /**
     * Result of the last checkUser call in loginAndContinue. saveLoginPrefs reads it once the
     * login has succeeded.
     */
    private LoginBean loginUser;
    private final int taskCode = 1;
    /**
     * Handles loading and logging in to an existing conference. It reports back through
     * joinErrorHandler.
     */
    private ConferenceEventHandler joinService =  null;
    private UserBean currentUser = new UserBean();
    private UserCommonImpl userCommon = (UserCommonImpl)commonFactory.getUserCommon();
    /**
     * Performs the login and conference creation for the create path. It reports back through
     * createErrorHandler.
     */
    private ConferenceSession conferenceSession;
    private ConferenceBean currentConference;
    private List<ConferenceBean> conferenceList = new ArrayList<ConferenceBean>();
    /**
     * Parallel with conferenceIds and conferencePasswords. The same index refers to the same
     * ongoing conference, so a list row's position selects its id and password.
     */
    String [] conferenceNames;
    String [] conferencePasswords;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_join_meeting );
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.theme_color));

        // Services, preferences, builders and the progress dialog are set up before the click
        // listeners are bound, so a click never finds them missing.
        initServices();
        bindClickListeners();
    }

    private void initServices() {

        conferenceCommon = ConferenceEnvironment.getInstance().getConferenceCommon();
        conferenceSession = new ConferenceSession(conferenceCommon, ConferenceEnvironment.preferences);
        conferenceSession.setHandler(createErrorHandler);
        joinService = new ConferenceEventHandler(conferenceCommon, ConferenceEnvironment.preferences);
        joinService.setHandler(joinErrorHandler);
        conferencePrefs = getSharedPreferences("Conference" , ASViewActivity.MODE_PRIVATE);
        // User id falls back to 0 and nickname to the device model name when nothing has been
        // stored yet.
        int userId = ConferenceEnvironment.preferences.getInt("userid" ,0);
        currentUser.setUid(userId);
        String nickname = conferencePrefs.getString("loginNickname", Build.MODEL);
        currentUser.setUsername(nickname);
        passwordDialogBuilder = new AlertDialog.Builder(JoinMeetingDialog.this);
        conferenceListBuilder = new AlertDialog.Builder(JoinMeetingDialog.this).setTitle(R.string.conferencelist);
        createProgressDialog(this, "", getString(R.string.waiting));
        // Reuses the scene view held by the running ASViewActivity. Macro recording and the host
        // sync in applyMacroRecord depend on it.
        sceneView = ASViewActivity.instance.sview;
    }

    private void bindClickListeners () {
        findViewById(R.id.id_joinconference).setOnClickListener(clickListener );
        findViewById(R.id.id_createconference ).setOnClickListener(clickListener );
        findViewById(R.id.id_settings ).setOnClickListener(clickListener );
        findViewById(R.id.id_cancel).setOnClickListener(clickListener );
        findViewById(R.id.id_meetinghistory).setOnClickListener(clickListener );
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_joinconference:
                    AnalyticsHelper.logEventWithLabel(JoinMeetingDialog.this, "JoinDialog_join");
                    progressDialog.show();
                    // The list request runs off the main thread. Its result comes back on the main
                    // thread through relayHandler, and the spinner stays up until
                    // conferenceListHandler hides it.
                    new Thread() {
                        public void run() {
                            Config.getConfsList(currentUser, relayHandler);
                        }
                    }.start();
                    break;
                case R.id.id_createconference:
                    AnalyticsHelper.logEventWithLabel(JoinMeetingDialog.this, "JoinDialog_create");
                    // A fresh layout is inflated on every click. The title is prefilled as the
                    // username plus the localized word for conference, and createConference later
                    // reads both inputs.
                    createConfView = getLayoutInflater().inflate(R.layout.sview_jointview_createconf, null);
                    confTitleInput = (EditText) createConfView.findViewById(R.id.conf_title);
                    String useName = currentUser.getUsername();
                    confTitleInput.setText(useName + " " + getString(R.string.conference));
                    confPasswordInput = (EditText) createConfView.findViewById(R.id.conf_password);
                    createDialogBuilder = new AlertDialog.Builder(JoinMeetingDialog.this ).setTitle(R.string.createconference);
                    createDialogBuilder.setView(createConfView);
                    // Both buttons share one listener class, which tells them apart by the button
                    // constant.
                    createDialogBuilder.setNegativeButton(R.string.cancel, new CreateDialogListener() ).setPositiveButton(R.string.sure, new CreateDialogListener() );
                    createDialog = createDialogBuilder.create();
                    createDialog.show();
                    break;
                case R.id.id_meetinghistory:
                    Intent intent = new Intent(JoinMeetingDialog.this, MeetingHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.id_settings:
                    AnalyticsHelper.logEventWithLabel(JoinMeetingDialog.this, "JoinDialog_setting");
                    Intent settingsIntent = new Intent(JoinMeetingDialog.this, SettingActivity.class);
                    startActivity(settingsIntent);
                    break;
                case R.id.id_cancel:
                    finish();
                    break;
            }

        }
    };

    public class CreateDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //User clicked ok at create dialog.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                //Start waiting progress
                progressDialog.show();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        createConference();
                    }
                }.start();
            }
            else if ( which == DialogInterface.BUTTON_NEGATIVE) {
                createDialog.dismiss();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler relayHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch ( msg.what ) {
                case 0:
                    if ( msg != null )
                        conferenceListHandler.sendMessage(msg);
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler conferenceListHandler = new Handler () {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.hide();
                    conferenceMap = (Map<String, List<ConferenceBean>>)msg.obj;
                    conferenceList = conferenceMap.get("pub");
                    if ( msg.arg1 < 1 ) {
                        UIHelper.showMacroMessage(JoinMeetingDialog.this, getString(R.string.noconference));
                    } else {
                        conferencePasswords = new String [msg.arg1];
                        conferenceNames = new String [msg.arg1];
                        conferenceIds  = new String [msg.arg1];
                        int index = 0;
                        // Only conferences whose status is "1" are copied, packed from index 0 in
                        // list order. This keeps the three arrays aligned with the dialog rows.
                        for ( ConferenceBean conference : conferenceList ) {
                            String isOnGoing = conference.getStatus();
                            if ("1".equals(isOnGoing)) {
                                conferencePasswords[index] = conference.getConfPassword();
                                conferenceNames[index] = conference.getName();
                                conferenceIds[index] = conference.getId();
                                index++;
                            }
                        }
                        // Rows are the conference names. A tap goes to conferenceSelectListener
                        // with the row index.
                        conferenceListBuilder.setItems(conferenceNames, conferenceSelectListener);
                        conferenceListDialog = conferenceListBuilder.create();
                        conferenceListDialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the main thread after loginAndContinue. what 0 means the login failed. what 1
     * carries "join" or "create" in obj, which tells it which operation to retry.
     */
    Handler joinResultHandler = new Handler () {
        @Override
        public void handleMessage ( Message msg ) {
            switch ( msg.what ) {
                case 0:
                    progressDialog.hide();
                    UIHelper.showMacroMessage(JoinMeetingDialog.this, getString(R.string.createconferror));
                    break;
                case 1: //login success
                    // Stores the fresh login before retrying, so the join and create calls read
                    // the updated nickname and user id.
                    saveLoginPrefs();
                    if ( msg.obj.toString().equals("join") ) {
                        new Thread() {
                            @Override
                            public void run() {
                                // The retry reuses the conferenceId and conferencePassword kept
                                // from the earlier selection.
                                joinMeeting(conferenceId, ConferenceEnvironment.preferences.getString("loginNickname", ""), conferencePassword);
                            }
                        }.start();
                    } else if (msg.obj.toString().equals("create")){
                        new Thread() {
                            @Override
                            public void run () {
                                // The create retry reads the title and password fields of the last
                                // create dialog, so that dialog must have been built earlier.
                                createConference();
                                super.run();
                            }
                        }.start();
                    }
                    break;
            }
        }
    };

    /**
     * Writes the login held in loginUser into ConferenceEnvironment.preferences. The nickname
     * becomes the device model, and the stored password is written back unchanged; the default is
     * written only when none is stored.
     */
    private void saveLoginPrefs() {
        SharedPreferences.Editor et = ConferenceEnvironment.preferences.edit();
        et.putString("loginName", loginUser.getUsername());
        et.putString("loginPass", ConferenceEnvironment.preferences.getString("loginPass", "PASSWORD_PLACEHOLDER"));
        et.putString("loginNickname", Build.MODEL);
        et.putString("loginEXname", loginUser.getUsername());
        et.putString("loginRole", loginUser.getCreateConfRole());
        et.putInt("userid", loginUser.getUid());
        et.putString("siteUrl", Config.Site_URL);
        et.putBoolean("hss_login", true);
        // commit writes synchronously, so the retry that follows sees the new values.
        et.commit();
    }

    /**
     * Called from worker threads. It checks the credentials stored in the "Conference" preferences
     * file and posts the outcome to joinResultHandler, passing methodName through as obj so the
     * right operation is retried.
     */
    public void loginAndContinue ( String methodName ) {
        /* UPC登录 */
        final String adminUsername = conferencePrefs.getString("loginName", "demo_user");
        final String adminPassword = conferencePrefs.getString("loginPass", "PASSWORD_PLACEHOLDER");

        ConferenceCommonImpl conferenceCommon = SApplication.conferenceImpl;
        LoginBean loginBean = new LoginBean(null, adminUsername, adminPassword);
        // A null result means the check failed, and that is reported as message 0.
        loginUser = conferenceCommon.checkUser(loginBean);

        if ( loginUser != null ) {
            joinResultHandler.sendMessage(joinResultHandler.obtainMessage(1, methodName));
        } else {
            joinResultHandler.sendEmptyMessage(0);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler joinErrorHandler = new Handler () {
        public void handleMessage(Message msg) {
            progressDialog.hide(); //转圈圈
            String message;
            switch ( msg.what ) {
                case exitConferenceCode:
                    message =  getString(R.string.exitconf);
                    showMessage(message);
                    break;
                case conferenceOverCode:
                    // The conference ended, so the local conference state is ended and a fresh
                    // login retries the same join on a worker thread.
                    progressDialog.show();
                    new Thread() {
                        public void run() {

                            loginAndContinue("join");
                        }
                    }.start();
                    ConferenceManager.getInstance().endConference();
                    UIHelper.showMacroMessage(JoinMeetingDialog.this, getString(R.string.confover));
                    break;

                case connectSuccessCode:
                    message =  getString(R.string.connsuccess);
                    showMessage(message );
                    ConferenceCommonImpl conferenceCommon = (ConferenceCommonImpl)commonFactory.getConferenceCommon();
                    // After connecting, the conference is looked up by the stored id and reported
                    // to the app server's enter endpoint.
                    currentConference = conferenceCommon.getConferenceByID(conferenceId);
                    requestEnterMeeting(currentConference);
                    break;
                case ConferenceCommon.JOINED: //已经进入到会议
                    if(passwordDialog != null)
                        passwordDialog.dismiss();

                    // Once joined, the password dialog is closed, the note style is set and the
                    // meeting id is saved. Macro recording then starts, so changes to the scene
                    // are recorded for the conference.
                    sceneView.getParameters().setTextNoteStyle(1);
                    ConferenceEnvironment.preferences.edit().putBoolean("hss_login",true).commit();
                    ConferenceEnvironment.preferences.edit().putString("hss_meetingid",conferenceId).commit();
                    applyMacroRecord(true);
                    Log.Err("加会成功");

                    // Runs one second later on this handler, which is why it still runs after the
                    // activity is finished just below.
                    postDelayed(new Runnable() {
                        public void run() {
                            ConferenceManager.getInstance().sendMacroToHost();
                        }
                    }, 1000);

                    finish();
                    // Brings the 3D view forward only when it is not already the top activity.
                    if ( ! SApplication.isActivityOnTop( JoinMeetingDialog.this, ASViewActivity.instance.getClass().getName())) {
                        Intent asViewIntent  = new Intent(JoinMeetingDialog.this, ASViewActivity.class );
                        startActivity(asViewIntent);
                    }

                    break;
                case -50:
                    message =  getString(R.string.conf_conflict);
                    showMessage(message );
                    break;
                case ConferenceCommon.BEYOUNGJIAMI: //已超过加密会议
                    message =  getString(R.string.beyongjiami);
                    showMessage(message );
                    break;
                case ConferenceCommon.BEYOUNGMAXCOUNT: //超过最大与会人数
                    message =  getString(R.string.beyongmaxcount);
                    showMessage(message );
                    break;
                default:
                    // Codes without their own branch are turned into text by ErrorMessages.
                    message = new ErrorMessages(JoinMeetingDialog.this).getMessage(msg.what);
                    showMessage(message );
                    break;
            }
        }
    };

    /**
     * Handles the password prompt. OK joins only when the typed text equals the password from the
     * conference list; a mismatch shows an error and hides the spinner.
     */
    public class PasswordDialogListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if ( which == DialogInterface.BUTTON_POSITIVE ) {
                String password = passwordInput.getText().toString();
                if ( conferencePassword.equals(passwordInput.getText().toString())) {
                    new Thread() {
                        @Override
                        public void run() {
                            joinMeeting(conferenceId, ConferenceEnvironment.preferences.getString("loginNickname", ""), conferencePassword);
                        }
                    }.start();
                } else {
                    UIHelper.showMacroMessage(JoinMeetingDialog.this, getString(R.string.conferencepwdwrong));
                    progressDialog.hide();
                }
            } else if ( which == DialogInterface.BUTTON_NEGATIVE) {
                passwordDialog.dismiss();
                progressDialog.hide();
            }
        }
    }

    /**
     * Runs on a worker thread. loadConference must succeed before the login state is checked:
     * state 0 starts the login, 1 reports not logged in, 2 reports an init failure, and any other
     * value does nothing here.
     */
    public void joinMeeting( final String conferenceId, String loginNickname, String conferencePassword ) {
        String message;
        if ( joinService.loadConference(conferenceId, loginNickname , conferencePassword)) {
            switch ( joinService.getLoginState()) {
                case 0:
                    joinService.login();
                    break;
                case 1:
                    message = getString(R.string.nologin);
                    UIHelper.showMacroMessage(JoinMeetingDialog.this, message);
                    break;
                case 2:
                    message = getString(R.string.initconferror);
                    UIHelper.showMacroMessage(JoinMeetingDialog.this, message);
                    break;
            }
        } else {
            // When loading fails, a server-timeout message is shown and the list dialog is closed.
            try {
                message = getString(R.string.ConfSysErrCode_Server_Response_Timeout);
                UIHelper.showMacroMessage(JoinMeetingDialog.this, message );
                conferenceListDialog.dismiss();
            } catch (Exception e) {
                // The catch branch gives this worker thread its own Looper before showing the same
                // message again.
                Looper.prepare();
                message = getString(R.string.ConfSysErrCode_Server_Response_Timeout);
                UIHelper.showMacroMessage(JoinMeetingDialog.this, message);
                Looper.loop();
                conferenceListDialog.dismiss();
            }
        }
    }
    /**
     * Choose the conference to join from the list.
     */
    DialogInterface.OnClickListener conferenceSelectListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Every selection resets the password to "". This keeps an earlier conference's
            // password from carrying over, and "" means the conference has no password.
            progressDialog.show();
            conferenceId = conferenceIds[which];
            conferencePassword = "";
            // Routes later callbacks from the shared conferenceCommon to the join handler, since
            // the create path points them at createErrorHandler.
            conferenceCommon.setHandler(joinErrorHandler);
            if (!"".equals(conferencePasswords[which])){
                conferencePassword = conferencePasswords[which];
                passwordView = getLayoutInflater().inflate(R.layout.sview_joint_pwd, null);
                passwordInput = (EditText) passwordView.findViewById(R.id.id_hss_pwd);
                passwordDialogBuilder.setMessage(R.string.inputpass);
                passwordDialogBuilder.setView(passwordView);
                passwordDialogBuilder.setNegativeButton(R.string.cancel, new PasswordDialogListener()).setPositiveButton(R.string.sure, new PasswordDialogListener());
                passwordDialog = passwordDialogBuilder.create();
                passwordDialog.show();
                // Returns with the spinner still showing. The password dialog's buttons either
                // start the join or hide the spinner.
                return;
            } else {
                new Thread() {
                    public void run() {
                        joinMeeting(conferenceId, ConferenceEnvironment.preferences.getString("loginNickname", ""), conferencePassword);
                    }
                }.start();
            }
        }
    };

    /**
     * Forwards each message to createErrorHandler as a copy, because the received Message still
     * belongs to the looper that is dispatching it.
     */
    private Handler forwardHandler = new Handler () {
        public void handleMessage ( Message msg ) {
            android.os.Message newMessage = new android.os.Message();
            newMessage.copyFrom(msg);
            createErrorHandler.sendMessage(newMessage);
        }
    };

    /**
     * Runs on a worker thread. The creator name falls back from the stored nickname to loginName
     * and then to "guest". The create dialog is dismissed whether or not the login succeeded.
     */
    private void createConference () {
        String title = confTitleInput.getText().toString().trim();
        String password = confPasswordInput.getText().toString().trim();
        // Points conferenceCommon callbacks at the create handler before logging in, so the
        // creation result is handled here.
        conferenceCommon.setHandler(createErrorHandler);
        if ( conferenceSession.login())//UPC create conference
            conferenceSession.createConference(title, ConferenceEnvironment.preferences.getString("loginNickname", ConferenceEnvironment.preferences.getString("loginName", "guest")), password);
        createDialog.dismiss();
    }

    @SuppressLint("HandlerLeak")
    public Handler createErrorHandler = new Handler () {
        public void handleMessage(Message msg) {
            String message;
            // The spinner is hidden for every result, and only the not-logged-in branch shows it
            // again.
            progressDialog.hide();
            switch ( msg.what ) {
                case ConferenceSession.MSG_START_ERROR: //create conference error
                    message =  getString(R.string.createconferror);
                    showMessage(message);
                    break;
                case ConferenceSession.MSG_JOIN_SUCCESS: //create conference successfully

                    // obj holds the new room id. It is saved as hss_meetingid and then used to
                    // fetch the conference, whose host name is set to the local nickname before it
                    // is shared or registered.
                    String roomId = "" + msg.obj;
                    ConferenceEnvironment.preferences.edit().putString("hss_meetingid", roomId).commit();
                    ConferenceCommonImpl conferenceCommon = (ConferenceCommonImpl)commonFactory.getConferenceCommon();
                    ConferenceBean  conference = conferenceCommon.getConferenceByID(ConferenceEnvironment.preferences.getString("hss_meetingid", ""));
                    conference.setHostName(ConferenceEnvironment.preferences.getString("loginNickname", Build.MODEL));

                    // The order is invite dialog, start recording, register with the server, then
                    // finish. The invite dialog itself opens ASViewActivity.
                    showInviteDialog(conference);
                    applyMacroRecord(true);
                    requestCreateMeeting(conference);
                    currentConference = conference;
                    JoinMeetingDialog.this.finish();

                    break;
                case ConferenceSession.MSG_WRONG_PASSWORD:
                    message = getString(R.string.conferencepwdwrong);
                    showMessage(message);
                    break;
                case ConferenceSession.MSG_CONF_NOT_FOUND: //conference over
                    ConferenceManager.getInstance().endConference();
                    UIHelper.showMacroMessage(JoinMeetingDialog.this, getString(R.string.confover));
                    break;
                case ConferenceSession.MSG_NOT_HOST:
                    message = getString(R.string.nothost);
                    showMessage(message);
                    break;
                case ConferenceSession.MSG_CONF_BUSY: //before meeting's start to conference join time
                    message = getString(R.string.byoundstarttime);
                    showMessage(message);
                    break;
                case ConferenceSession.MSG_NOT_LOGGED_IN: //lost connection to Admin
                    // Lost the admin session, so the app logs in again and joinResultHandler
                    // repeats createConference.
                    progressDialog.show();
                    new Thread() {
                        public void run() {
                            loginAndContinue("create");
                        }
                    }.start();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Saves the meeting id, then posts the meeting id, device id, display name and, when stored,
     * the user id to the enter endpoint. The response is only logged: a "return" value of "0"
     * means success.
     */
    private void requestEnterMeeting(final ConferenceBean conference) {
        PrefUtils.putStringIfNotNull(JoinMeetingDialog.this, "meeting_id", conference.getId());
        StringRequest request = new StringRequest(Request.Method.POST, "https://app-server.example/service/meeting/enter", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if ("0".equals(jsonObject.getString("return"))) {
                        Log.e("meeting","加入会议成功");
                    } else {
                        Log.e("meeting", "加入会议失败");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("meeting_id", conference.getId());
                params.put("device_id", DeviceInfo.getDeviceId(JoinMeetingDialog.this));
                params.put("name", currentUser.getUsername());
                String userId = PrefUtils.getUserId(JoinMeetingDialog.this);
                // The user id is added only when it is non-empty, so a user without a stored id is
                // sent without that field.
                if (!TextUtils.isEmpty(userId))
                    params.put("userid", userId);
                Log.e("meeting enter:",params.toString());
                return params;
            }
        };
        SApplication.getRequestQueue().add(request);
    }

    public void showMessage ( String message ) {
        UIHelper.showMacroMessage(JoinMeetingDialog.this, message);
    }

    /**
     * The dialog can be cancelled with the back button but not by touching outside it. The
     * instance is kept in the progressDialog field and also returned.
     */
    public ProgressDialog createProgressDialog( Context context, String title, String message) {
        progressDialog = new ProgressDialog( context );
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    /**
     * Attaches the scene view's context, view and macro manager to the ConferenceManager
     * singleton. It then sets the record flag and starts or stops the conference with the same
     * boolean.
     */
    private void applyMacroRecord(boolean start) {
        ConferenceManager cManager = ConferenceManager.getInstance();
        cManager.setContext(sceneView.getContext());
        sceneView.getMacrosManager().setRecord(start);
        cManager.setSView(sceneView);
        cManager.setMacrosManager(sceneView.getMacrosManager());
        cManager.startConference(start);
    }
    /**
     * Shows a dialog to invite others to join the meeting.
     */
    private void showInviteDialog(final ConferenceBean conference) {


        //邀请参会人

        int count = userCommon.getUserArrayList().size();
        if (count !=1)
            count = count - 1;
        final AlertDialog.Builder builder = new AlertDialog.Builder( ASViewActivity.instance );
        // Each text value is URL-encoded with Uri.encode, while the id and count are appended as
        // they are.
        inviteUrl = "https://app-server.example/service/system/meeting?theme=" + Uri.encode(conference.getCreatorName()) + "&num=" + conference.getId() + "&host=" + Uri.encode(conference.getHostName()) + "&pwd=" + Uri.encode(conference.getConfPassword())+ "&count="+count+"&name="+ Uri.encode(conference.getName());

        // The builder is tied to ASViewActivity.instance, and the custom view is set after show,
        // replacing the dialog's content.
        final AlertDialog dialog = builder.create();
        final AlertDialogView alertDialogView = new AlertDialogView(this);
        alertDialogView.setTitle(getString(R.string.Create_meeting_success));
        alertDialogView.setContent(getString(R.string.ViewController_Invitate_Person));


        alertDialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
            @Override
            public void onOk() {
                dialog.dismiss();
                if(ASViewActivity.instance != null) {

                    DownLoadModelBean model = null;
                    if(ASViewActivity.instance.sview.getModelFile() != null) {
                        // Looks up the download record of the open model so its snapshot can be
                        // used as the share image.
                        model = DownloadDao.getInstance(JoinMeetingDialog.this).getByFilePath(ASViewActivity.instance.sview.getModelFile());
                    }


                    UMImage umImage = null;
                    // Uses the snapshot only when the record exists and has a path to a file that
                    // exists. Otherwise the app logo is used.
                    if (model != null && !TextUtils.isEmpty(model.snap_path) && (new File(model.snap_path).exists())) {
                        umImage = new UMImage(JoinMeetingDialog.this, new File(model.snap_path));
                    } else {
                        umImage = new UMImage(JoinMeetingDialog.this, R.drawable.sview_logo);
                    }

                    // The share text joins the meeting number, password and subject, separated by
                    // semicolons.
                    String content = getString(R.string.meetingnum) + conference.getId() + ";"
                            + getString(R.string.meetingpwd) + conference.getConfPassword() + ";"
                            + getString(R.string.meetingsubj) + conference.getCreatorName();
                    String title = getString(R.string.ViewController_invite_member_join_meeting);
                    ShareHelper shareHelper = new ShareHelper(ASViewActivity.instance, umImage, inviteUrl, title, content);
                    shareHelper.share();
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setContentView(alertDialogView);


        // Opens the 3D view right after showing the dialog, while this activity finishes in the
        // caller.
        Intent intent = new Intent(this, ASViewActivity.class);

        startActivity(intent);
    }

    /**
     * Registers the created meeting with the server.
     */
    private void requestCreateMeeting(final ConferenceBean conference) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://app-server.example/service/meeting/create", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("meeting", "创建会议的结果：" + jsonObject.getString("return"));
                    // Only when "return" is "0" does it upload the open model, start realtime
                    // refresh and then register entry. The creator is thus recorded as entering
                    // only after the meeting exists on the server.
                    if ("0".equals(jsonObject.getString("return"))) {
                        if (sceneView.getModelFile() != null) {
                            ConferenceManager.getInstance().session.checkAndUploadModel(sceneView.getModelFile());
                        }
                        ConferenceManager.getInstance().session.startRealtimeRefresh();
                        requestEnterMeeting(conference);
                    } else {
                        Log.e("meeting", "创建会议失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("meeting_id", conference.getId());
                params.put("meeting_title", conference.getName());
                params.put("meeting_presenter", conference.getHostName());
                // Appending "" turns a null password into the text "null" rather than leaving the
                // value null.
                params.put("meeting_password", conference.getConfPassword() + "");
                // the meeting password is kept out of the log
                Map<String, String> logged = new HashMap<String, String>(params);
                logged.remove("meeting_password");
                Log.e("meeting",logged.toString());
                return params;
            }
        };
        SApplication.getRequestQueue().add(request);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Analytics tracking is resumed and paused together with the activity's visible lifetime.
        AnalyticsHelper.resumeTracking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.pauseTracking(this);
    }


}
