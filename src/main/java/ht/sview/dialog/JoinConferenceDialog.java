/*
 * Drives the cloud-conference popup: its four buttons join a listed conference, create one, open
 * meeting history or open settings. Joining fetches the list on a worker thread, passes it through
 * dispatchHandler to listHandler for the list dialog, optionally checks a password locally, then
 * calls joinMeeting, whose outcome codes reach joinHandler. Creating validates the form and runs
 * createConferenceTask on a worker thread; resultHandler handles the session's outcome, and on
 * success opens the invite dialog and posts create and enter requests to the meeting service. When
 * the session is not logged in, loginAndRun and loginHandler rerun the pending "join" or "create".
 * The pending meetingId, meetingPassword, the parallel list arrays and one shared progressDialog
 * tie these steps together.
 */
package ht.sview.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.sview.ASViewActivity;
import ht.sview.ConferenceEnvironment;
import ht.sview.ConferenceManager;
import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.meeting.action.activity.MeetingHistoryActivity;
import ht.sview.meeting.action.activity.SettingActivity;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云会议对话框
 */
public class JoinConferenceDialog extends PopupBase
{

    /**
     * joinHandler code on which the conference named by meetingId is looked up, registered with
     * the meeting service and marked as the current meeting.
     */
    protected static final int MSG_INIT_SUCCESS = 101;

    /**
     * joinHandler code that only shows the exit-conference message.
     */
    protected static final int MSG_EXIT_CONF = 3005;

    /**
     * Result of the last list fetch, keyed by category; only the "pub" entry is read, into
     * publicConferences.
     */
    private Map<String, List<ConferenceBean>> conferenceMap;

    /**
     * Conference this dialog is in; set after a successful create in resultHandler and after
     * MSG_INIT_SUCCESS in joinHandler.
     */
    ConferenceBean currentConference;

    /**
     * Result of the last loginAndRun check; saveLoginPrefs reads it, so it runs only on the branch
     * where the check returned non-null.
     */
    private LoginBean loginBean;

    /**
     * Session that logs in and creates conferences; it reports its outcome to resultHandler.
     */
    ConferenceSession conferenceCreator;

    /**
     * joinHandler code that logs in on a worker thread and then retries the join through
     * loginHandler.
     */
    protected static final int MSG_JOIN = 100;

    /**
     * Loads and logs into a conference for the join flow, reporting result codes to joinHandler.
     */
    public ConferenceEventHandler meetingManager;

    /**
     * Shared factory; getConferenceCommon is used to look up ConferenceBean objects by meeting id
     * after create or join.
     */
    private static CommonFactory commonFactory = CommonFactory.getInstance();

    /**
     * Builders kept across uses: the list builder keeps its title while setItems replaces the
     * items on each showing, and the password builder gets a new view and buttons each time.
     */
    AlertDialog.Builder listDialogBuilder;
    AlertDialog.Builder pwdDialogBuilder;

    /**
     * Uid comes from "userid" (0 if absent) and name from "loginNickname" (the device model if
     * absent); it is passed to the list fetch and sent as "name" when entering a meeting.
     */
    private UserBean userBean;
    /**
     * Public conferences from the last fetch; listHandler and listRefreshHandler both build the
     * selectable arrays from it.
     */
    private List<ConferenceBean> publicConferences;

    public ASViewActivity activity;
    public SView sview;
    /**
     * One spinner shared by every flow: callers show it before background work and result handlers
     * hide it, so each path must reach a hide to clear it.
     */
    public ProgressDialog progressDialog;

    // 密码对话框
    View joinView, pwdView, createConfView;
    /**
     * titleInput and passwordInput are rebound each time the create dialog is inflated, and
     * joinPwdInput each time the password dialog is built, so they always point at the latest
     * dialog.
     */
    EditText nameInput, pwdInput, pswInput, joinPwdInput, titleInput;


    /**
     * pwdDialog and listDialog stay null until their first creation, which is why joinHandler and
     * joinMeeting check or catch for null.
     */
    AlertDialog pwdDialog, listDialog, createDialog;
    AlertDialog.Builder createDialogBuilder;

    public Button positiveButton, negativeButton;
    EditText passwordInput;
    View rootView;

    /**
     * Parallel arrays indexed by list position: conferenceClickListener reads entry `which` from
     * each to know the id and password of the tapped row.
     */
    String[] confPasswords;
    String[] confNames, confIds;

    /**
     * Target of the pending join; set by joinConference or a list tap, then read by the password
     * check, the login retry and the join-success handling.
     */
    String meetingId = "", meetingPassword = "";

    private UserCommonImpl userCommon;

    /**
     * Private "Conference" preferences supplying the nickname for userBean and the credentials for
     * loginAndRun.
     */
    SharedPreferences prefs;
    public ConferenceCommonImpl conferenceCommon;
    public boolean joinInProgress = false;

    private static final int DEFAULT_FLAG = 1;

    /**
     * Wires the popup: userBean is filled from stored preferences, the join manager reports to
     * joinHandler and the create session to resultHandler. onInit runs before conferenceCommon is
     * assigned; the listeners it installs read that field only when clicked, so the order holds as
     * long as onInit itself does not use it.
     */
    public JoinConferenceDialog(View parent, SView sv,
        SViewFrame popupFrame, ConferenceCommonImpl common)
    {
        super(parent, R.layout.sview_dialog_jointview, popupFrame);
        userCommon = (UserCommonImpl)commonFactory.getUserCommon();
        userBean = new UserBean();
        publicConferences = new ArrayList<ConferenceBean>();
        sview = sv;
        rootView = parent;
        frame = popupFrame;
        this.activity = (ASViewActivity)sv.getContext();
        this.prefs =
            this.activity.getSharedPreferences("Conference",
                Context.MODE_PRIVATE);
        this.onInit();
        this.conferenceCommon = common;
        meetingManager = new ConferenceEventHandler(conferenceCommon,
            ConferenceEnvironment.preferences);
        meetingManager.setHandler(joinHandler);
        userBean.setUid(ConferenceEnvironment.preferences
            .getInt("userid", 0));
        userBean.setUsername(this.prefs.getString("loginNickname",
            Build.MODEL));
        conferenceCreator = new ConferenceSession(common,
            ConferenceEnvironment.preferences);
        conferenceCreator.setHandler(this.resultHandler);

        pwdDialogBuilder =
            new AlertDialog.Builder(activity);

        listDialogBuilder =
            new AlertDialog.Builder(activity).setTitle(
                R.string.conferencelist);

        // 进度条
        String progressText =
            this.getContext2().getString(R.string.waiting);
        // The progress dialog must exist before any button is clicked, because every listener
        // calls progressDialog.show without a null check.
        this.createProgressDialog(this.getContext2(), "", progressText);

    }

    @Override
    protected void onInit()
    {

        // Join: the list fetch runs on a new thread so the UI stays responsive, and the result
        // comes back to dispatchHandler with code 0.
        contentView.findViewById(R.id.id_join_Conf).setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AnalyticsHelper.logEvent(activity, "JoinDialog_join");
                    progressDialog.show();
                    new Thread()
                    {
                        public void run()
                        {
                            Config.getConfsList(userBean, dispatchHandler);
                        };
                    }.start();
                }
            });

        contentView.findViewById(R.id.id_create_Conf).setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AnalyticsHelper.logEvent(activity, "JoinDialog_create");
                    // Create: a fresh form is inflated on each click and the title is prefilled as
                    // "<username> <conference word>", e.g. a user named "Pixel 7" gets "Pixel 7"
                    // followed by the localized word.
                    createConfView =
                        activity.getLayoutInflater().inflate(
                            R.layout.sview_jointview_createconf, null);
                    titleInput =
                        (EditText)createConfView
                            .findViewById(R.id.conf_title);
                    String userName = userBean.getUsername();
                    titleInput.setText(userName
                        + " "
                        + sview.getContext().getResources()
                            .getString(R.string.conference));
                    passwordInput =
                        (EditText)createConfView
                            .findViewById(R.id.conf_password);
                    createDialogBuilder =
                        new AlertDialog.Builder(sview.getContext())
                            .setTitle(R.string.createconference);
                    createDialogBuilder.setView(createConfView);
                    // The positive button gets a null listener here and is replaced after show, so
                    // a failed validation leaves the dialog open instead of the builder's
                    // automatic dismiss.
                    createDialogBuilder.setNegativeButton(
                        R.string.cancel, new CreateConfClickListener())
                        .setPositiveButton(R.string.sure, null);
                    createDialog = createDialogBuilder.create();
                    createDialog.show();
                    createDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                String pwd = passwordInput.getText().toString().trim();
                                // An empty password is accepted; a non-empty one must be ASCII
                                // letters and digits only, so "ab12" passes while "ab-12" shows
                                // the rule and clears the field.
                                if (!TextUtils.isEmpty(pwd) && !pwd.matches("^[A-Za-z0-9]+$"))
                                {
                                    UIHelper.showLongMessage(sview.getContext()
                                        .getResources().getString(R.string.join_password_regex));
                                    passwordInput.setText("");
                                }
                                else
                                {
                                    createDialog.dismiss();
                                    progressDialog.show();
                                    // Creation runs on a worker thread; afterwards the dialogs are
                                    // closed through dispatchHandler so they are touched on that
                                    // handler's thread, not the worker.
                                    new Thread()
                                    {
                                        public void run()
                                        {
                                            createConferenceTask();
                                            dispatchHandler
                                                .post(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        createDialog.dismiss();
                                                        if (progressDialog
                                                            .isShowing())
                                                        {
                                                            progressDialog
                                                                .hide();
                                                        }

                                                    }
                                                });
                                        };
                                    }.start();
                                }

                            }
                        });
                }
            });

        // Opens meeting history in its own activity.
        contentView.findViewById(R.id.id_histoty_Conf).setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent =
                        new Intent(activity, MeetingHistoryActivity.class);
                    activity.startActivity(intent);
                }
            });

        // Opens the conference settings activity.
        contentView.findViewById(R.id.id_setting_Conf).setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AnalyticsHelper.logEvent(activity, "JoinDialog_setting");
                    Intent intent =
                        new Intent(activity, SettingActivity.class);
                    activity.startActivity(intent);
                }
            });

    }

    public void showMessage(String string)
    {
        UIHelper.showMacroMessage(activity, string);
    }

    /**
     * Reads the title and password from the create form, so it must run only after that form has
     * been inflated. resultHandler is made the receiver first so the outcome lands there, and
     * creation runs only if login succeeds. The host name falls back from "loginNickname" to
     * "loginName" to "guest"; with no nickname and loginName "user1" the host is "user1".
     */
    private void createConferenceTask()
    {
        String confName = this.titleInput.getText().toString().trim();
        String roleCode = this.passwordInput.getText().toString().trim();
        conferenceCommon.setHandler(resultHandler);

        if (conferenceCreator.login())
        {
            conferenceCreator.createConference(confName,
                ConferenceEnvironment.preferences.getString(
                    "loginNickname",
                    ConferenceEnvironment.preferences.getString(
                        "loginName", "guest")), roleCode);
        }
    }

    /**
     * Copies each message into a new one before resending to resultHandler, because a Message
     * still being dispatched cannot be queued again.
     */
    @SuppressLint("HandlerLeak")
    private Handler forwardHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            Message newMessage = new Message();
            newMessage.copyFrom(message);
            resultHandler.sendMessage(newMessage);
        }
    };

    /**
     * Reacts to create-session outcomes; the progress spinner is hidden first whatever the code.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            progressDialog.hide();
            switch (message.what)
            {
                case ConferenceSession.MSG_JOIN_SUCCESS:
                {
                    // message.obj carries the new meeting id; it is stored and then read back to
                    // find the matching bean.
                    String createdMeetingId = message.obj + "";
                    ConferenceEnvironment.preferences.edit()
                        .putString("hss_meetingid", createdMeetingId).commit();
                    ConferenceCommonImpl conferenceCommon =
                        (ConferenceCommonImpl)commonFactory
                            .getConferenceCommon();
                    ConferenceBean currentConference =
                        conferenceCommon.getConferenceByID(ConferenceEnvironment.preferences
                            .getString("hss_meetingid", ""));
                    // The host name shown in the invite is the stored nickname, or the device
                    // model if none is stored.
                    currentConference.setHostName(ConferenceEnvironment.preferences
                        .getString("loginNickname",Build.MODEL));

                    // Order matters: close the popup, refresh the quick bar, show the invite,
                    // start the local conference with recording on, then register the meeting
                    // remotely, whose success also enters it.
                    dismiss2();
                    refreshMeetingState();
                    showInviteDialog(currentConference);
                    applyMeetingState(true);
                    createMeeting(currentConference);
                    JoinConferenceDialog.this.currentConference =
                        currentConference;
                    // Persists whatever ConferenceManager.conferenceActive holds after
                    // startConference above, for other screens to read as "ismeeting".
                    frame.getContext()
                        .getSharedPreferences("meeting",
                            Activity.MODE_PRIVATE).edit()
                        .putBoolean("ismeeting", ConferenceManager.conferenceActive).commit();
                    break;
                }

                case ConferenceSession.MSG_START_ERROR:
                {

                    showMessage(activity.getResources().getString(
                        R.string.createconferror));

                    break;
                }

                case ConferenceSession.MSG_NOT_HOST:
                {
                    showMessage(activity.getResources().getString(
                        R.string.nothost));
                    break;
                }

                case ConferenceSession.MSG_WRONG_PASSWORD:
                {
                    showMessage(activity.getResources().getString(
                        R.string.conferencepwdwrong));
                    break;
                }

                case ConferenceSession.MSG_NOT_LOGGED_IN:
                {
                    // Not logged in: log in on a worker thread and let loginHandler rerun creation
                    // with the "create" action.
                    progressDialog.show();
                    new Thread()
                    {
                        public void run()
                        {
                            loginAndRun("create");
                        };
                    }.start();
                    break;
                }

                case ConferenceSession.MSG_CONF_BUSY:
                {
                    showMessage(activity.getResources().getString(
                        R.string.byoundstarttime));
                    break;
                }

                case ConferenceSession.MSG_CONF_NOT_FOUND:
                {
                    // The conference no longer exists, so the local conference state is ended
                    // before telling the user.
                    ConferenceManager.getInstance().endConference();
                    UIHelper.showMacroMessage(activity,
                        activity.getString(R.string.confover));
                    break;
                }

                default:
                {
                    break;
                }
            }

        }
    };

    String inviteUrl;
    /**
     * Shows a success dialog whose OK shares an invite. The count sent is the user list size minus
     * one unless it is exactly one: 3 users give 2, 1 user gives 1.
     */
    private void showInviteDialog(ConferenceBean conferenceBean) {
        int userSize = userCommon.getUserArrayList().size();
        if (userSize != 1){
            userSize = userSize - 1;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Text values are escaped with Uri.encode; the id and count are appended as they are.
        inviteUrl = "https://meeting-service.example/service/system/"
            + "meeting" + "?theme=" + Uri.encode(conferenceBean.getCreatorName())
            + "&num=" + conferenceBean.getId()
            + "&host=" + Uri.encode(conferenceBean.getHostName())
            + "&pwd=" + Uri.encode(conferenceBean.getConfPassword())//密码
            + "&count=" + userSize//人员个数
            + "&name=" + Uri.encode(conferenceBean.getName());//房间名字

        // The dialog is created empty and the custom view is set after show, because an
        // AlertDialog installs its own layout when first shown and would replace an earlier
        // content view.
        final AlertDialog dialog = builder.create();

        final AlertDialogView view = new AlertDialogView(activity);
        view.setTitle(sview.getContext().getResources()
            .getString(R.string.Create_meeting_success));
        view.setContent(sview.getContext().getResources()
            .getString(R.string.ViewController_Invitate_Person));

        view.setOnChoiceListener(new AlertDialogView.OnChoiceListener()
        {

            @Override
            public void onOk()
            {
                dialog.dismiss();

                Activity act = (Activity)sview.getContext();

                // 分享
                DownLoadModelBean bean = null;
                // The share image is the snapshot of the open model when its download record has
                // an existing snapshot file, otherwise the app logo.
                if (sview.getModelFile() != null)
                    bean = DownloadDao.getInstance(act).getByFilePath(
                        sview.getModelFile());
                UMImage image = null;
                if (bean != null && !TextUtils.isEmpty(bean.snap_path)
                    && new File(bean.snap_path).exists())
                {
                    image = new UMImage(act, new File(bean.snap_path));
                } else
                {
                    image = new UMImage(act, R.drawable.sview_logo);
                }

                // 分享内容
                StringBuilder sb = new StringBuilder();
                sb.append(act.getString(R.string.meetingnum));
                sb.append(conferenceBean.getId());
                sb.append(";").append(act.getString(R.string.meetingpwd));
                sb.append(conferenceBean.getConfPassword());//密码
                sb.append(";").append(act.getString(R.string.meetingsubj));
                sb.append(conferenceBean.getCreatorName());
                String content = sb.toString();

                // 分享标题
                String title = act.getString(R.string.ViewController_invite_member_join_meeting);

                ShareHelper shareHelper = new ShareHelper(act,
                    image,
                    inviteUrl,
                    title,
                    content);

                shareHelper.share();
            }

            @Override
            public void onCancel()
            {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setContentView(view);
    }

    /**
     * 加入会议Handler
     */

    @SuppressLint("HandlerLeak")
    Handler joinHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            progressDialog.hide();
            int errorCode = msg.what;
            switch (errorCode)
            {
                // Code -50 maps to the conference-conflict message.
                case -50:
                {
                    showMessage(activity.getResources().getString(
                        R.string.conf_conflict));
                    break;
                }
                case MSG_JOIN:
                {
                    // Re-shows the spinner just hidden above, because a login and retry follow on
                    // a worker thread.
                    progressDialog.show();
                    new Thread()
                    {

                        @Override
                        public void run()
                        {
                            loginAndRun("join");
                        }
                    }.start();
                    break;
                }

                case MSG_INIT_SUCCESS:
                {
                    Log.Err("初始化成功");

                    // The spinner was already hidden at the top; this guarded hide is a no-op
                    // unless something showed it in between.
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.hide();
                    }
                    showMessage(activity.getResources().getString(
                        R.string.connsuccess));
                    ConferenceCommonImpl conferenceCommon =
                        (ConferenceCommonImpl)commonFactory
                            .getConferenceCommon();
                    // Uses the meetingId recorded by joinConference or the list tap to find the
                    // bean, registers entry with the meeting service and marks "ismeeting" true.
                    currentConference =
                        conferenceCommon.getConferenceByID(meetingId);
                    enterMeeting(currentConference);
                    frame.getContext()
                        .getSharedPreferences("meeting",
                            Activity.MODE_PRIVATE).edit()
                        .putBoolean("ismeeting", true).commit();

                    break;
                }
                case ConferenceCommon.BEYOUNGMAXCOUNT:
                {
                    showMessage(activity.getResources().getString(
                        R.string.beyongmaxcount));
                    break;
                }
                case ConferenceCommon.BEYOUNGJIAMI:
                {
                    showMessage(activity.getResources().getString(
                        R.string.beyongjiami));
                    break;
                }
                case MSG_EXIT_CONF:
                {
                    showMessage(activity.getResources().getString(
                        R.string.exitconf));
                    break;
                }
                // Code 0 is a joined conference: close the password dialog, set note style 1,
                // persist the login flag and meeting id, start the local conference, close the
                // popup and refresh the quick bar.
                case 0:
                {
                    if (pwdDialog != null)
                        pwdDialog.dismiss();

                    sview.getParameters().setTextNoteStyle(1);
                    ConferenceEnvironment.preferences.edit()
                        .putBoolean("hss_login", true).commit();
                    ConferenceEnvironment.preferences.edit()
                        .putString("hss_meetingid", meetingId).commit();
                    applyMeetingState(true);
                    Log.Err("加会成功");

                    dismiss2();
                    refreshMeetingState();
                    // Runs on this handler's thread 3000 ms later, asking ConferenceManager to
                    // send macros to the host.
                    postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            ConferenceManager.getInstance().sendMacroToHost();
                        }
                    }, 3000l);
                    break;
                }
                default:
                {
                    // Any other code is turned into text by ErrorMessages.
                    String errorMessage =
                        new ErrorMessages(activity).getMessage(errorCode);
                    showMessage(errorMessage);
                }
            }
        }
    };

    /**
     * Registers a newly created meeting with the meeting service by a form POST built in
     * getParams. A "return" of "0" counts as success: the open model, if any, is checked for
     * upload, realtime refresh starts and the meeting is entered; any other value or unparsable
     * JSON is only logged.
     */
    private void createMeeting(final ConferenceBean currentConference) {
        StringRequest request = new StringRequest(Request.Method.POST,
            "https://meeting-service.example/service/meeting/create",
            new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject json = new JSONObject(response);
                    Log.e("meeting",
                        "创建会议的结果：" + json.getString("return"));
                    if ("0".equals(json.getString("return"))){
                        if (sview.getModelFile() != null)
                            ConferenceManager.getInstance().session.checkAndUploadModel(sview.getModelFile());
                        ConferenceManager.getInstance().session.startRealtimeRefresh();

                        enterMeeting(currentConference);
                    } else{
                        Log.e("meeting","创建会议失败");
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> map = new HashMap<String, String>();
                map.put("meeting_id", currentConference.getId());
                map.put("meeting_title", currentConference.getName());
                map.put("meeting_presenter", currentConference.getHostName());
                // Appending "" turns a null password into the text "null".
                map.put("meeting_password", currentConference.getConfPassword() + "");
                Log.e("meeting", map.keySet().toString());
                return map;
            }
        };
        SApplication.getRequestQueue().add(request);
    }

    /**
     * Records the meeting id in preferences, then tells the meeting service this device has
     * entered, sending device id, user name and, only when one is stored, the online id. A
     * "return" of "0" is logged as success, anything else as failure.
     */
    private void enterMeeting(final ConferenceBean currentConference) {
        PrefUtils.putStringIfNotNull(sview.getContext(), "meeting_id", currentConference.getId());
        StringRequest request = new StringRequest(Request.Method.POST,
            "https://meeting-service.example/service/meeting/enter",
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        JSONObject json = new JSONObject(response);
                        if ("0".equals(json.getString("return"))){
                            Log.e("meeting","加入会议成功");
                        } else{
                            Log.e("meeting","加入会议失败");
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }, null)
                {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError
                    {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("meeting_id", currentConference.getId());
                        map.put("device_id", DeviceInfo.getDeviceId(sview.getContext()));
                        map.put("name", userBean.getUsername());
                        String onlineId = PrefUtils.getOnlineId(sview.getContext());
                        if (!TextUtils.isEmpty(onlineId))
                        {
                            map.put("online_id", onlineId);
                        }
                        Log.e("meeting enter:" , map.toString());
                        return map;
                    }
                };
        SApplication.getRequestQueue().add(request);
    }

    /**
     * Records the target, routes conference callbacks to joinHandler and runs joinMeeting on the
     * calling thread before bringing ASViewActivity to the front; the outcome arrives later in
     * joinHandler.
     */
    public void joinConference(String meetingId, String meetingName,
        String password)
    {
        this.meetingId = meetingId;
        this.meetingPassword = password;
        conferenceCommon.setHandler(this.joinHandler);
        joinMeeting(meetingId, ConferenceEnvironment.preferences
            .getString("loginNickname", ""), password);
        Intent intent = new Intent();
        intent.setClass(activity, ASViewActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Loads the conference, then acts on the login state: 0 starts login, 1 shows "not logged in",
     * 2 shows an init error, and any other state does nothing. A failed load shows a timeout
     * message and closes the list.
     */
    public void joinMeeting(String meetingId, String userName, String password)
    {
        boolean flag =
            meetingManager.loadConference(meetingId, userName, password);
        if (flag)
        {
            int state = meetingManager.getLoginState();
            switch (state)
            {
                case 0:
                {
                    meetingManager.login();
                    break;
                }
                case 1:
                {
                    UIHelper.showMacroMessage(activity,
                        activity.getString(R.string.nologin));
                    break;
                }
                case 2:
                {
                    UIHelper.showMacroMessage(activity,
                        activity.getString(R.string.initconferror));
                    break;
                }
            }

        } else
        {
            try
            {
                // If either call throws, for instance because listDialog is still null when
                // joining without opening the list, the catch posts the message to the main looper
                // and dismisses the list only if it exists.
                UIHelper.showMacroMessage(
                    activity,
                    activity.getString(R.string.ConfSysErrCode_Server_Response_Timeout));
                listDialog.dismiss();
            } catch (Exception e)
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    public void run()
                    {
                        UIHelper.showMacroMessage(
                            activity,
                            activity.getString(R.string.ConfSysErrCode_Server_Response_Timeout));
                    };
                });

                if (listDialog != null)
                    listDialog.dismiss();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler dispatchHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            switch (message.what)
            {
                case 0:
                {
                    if (message != null)
                    {
                        listHandler.sendMessage(message);
                    }
                    break;
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler listHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            switch (message.what)
            {
                case 0:
                {
                    progressDialog.hide();
                    conferenceMap =
                        (Map<String, List<ConferenceBean>>)message.obj;
                    publicConferences = conferenceMap.get("pub");
                    if (message.arg1 < 1)
                    {
                        UIHelper.showMacroMessage(activity,
                            activity.getString(R.string.noconference));
                    } else
                    {
                        confPasswords = new String[message.arg1];
                        confNames = new String[message.arg1];
                        confIds = new String[message.arg1];
                        int pwdParserPos = 0;
                        for (ConferenceBean bean : publicConferences)
                        {
                            if ("1".equals(bean.getStatus()))
                            {
                                confPasswords[pwdParserPos] =
                                    bean.getConfPassword();
                                confNames[pwdParserPos] = bean.getName();
                                confIds[pwdParserPos] = bean.getId();
                                pwdParserPos += 1;
                            }
                        }
                        listDialogBuilder.setItems(confNames,
                            conferenceClickListener);
                        listDialog = listDialogBuilder.create();
                        listDialog.show();

                    }
                    break;
                }
            }
        }
    };

    // 用当前的会议列表重新显示列表对话框
    Handler listRefreshHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            switch (message.what)
            {
                case 0:
                {
                    confPasswords = new String[message.arg1];
                    confNames = new String[message.arg1];
                    confIds = new String[message.arg1];
                    int pwdParserPos = 0;
                    for (ConferenceBean bean : publicConferences)
                    {
                        if ("1".equals(bean.getStatus()))
                        {
                            confPasswords[pwdParserPos] =
                                bean.getConfPassword();
                            confNames[pwdParserPos] = bean.getName();
                            confIds[pwdParserPos] = bean.getId();
                            pwdParserPos += 1;
                        }
                    }
                    listDialogBuilder.setItems(confNames,
                        conferenceClickListener);
                    listDialog = listDialogBuilder.create();
                    listDialog.show();
                    break;
                }
            }
        }
    };

    /**
     * 刷新菜单会议状态
     */
    public void refreshMeetingState()
    {
        // Works on the quick bar of whichever activity is on top, toggling the popup that
        // showJointConfig returns.
        ModelQuickBar bar =
            SApplication.getInstance().getTopActivity().getQuickBar();
        InConferenceView isJointConfig = bar.showJointConfig();
        bar.togglePopup(isJointConfig);
    }

    /**
     * 会议加入，退出时改变会议状态
     * @param left
     */
    private void applyMeetingState(boolean left)
    {
        ConferenceManager meetingmanager = ConferenceManager.getInstance();
        meetingmanager.setContext(sview.getContext());
        sview.getMacrosManager().setRecord(left);
        meetingmanager.setSView(sview);
        meetingmanager.setMacrosManager(sview.getMacrosManager());
        meetingmanager.startConference(left);
    }

    /**
     * 密码对话框
     */
    public class JoinPasswordClickListener implements
        DialogInterface.OnClickListener
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (which == -1)
            {
                String inputValue = joinPwdInput.getText().toString();
                if (meetingPassword.equals(joinPwdInput.getText().toString()))
                {
                    new Thread()
                    {
                        public void run()
                        {
                            joinMeeting(meetingId, ConferenceEnvironment.preferences.getString(
                                "loginNickname", ""), meetingPassword);
                        };
                    }.start();

                } else
                {
                    UIHelper.showMacroMessage(
                        activity,
                        activity.getString(R.string.conferencepwdwrong));
                    progressDialog.hide();
                }
            } else if (which == -2)
            {
                pwdDialog.dismiss();
                progressDialog.hide();

            }
        }

    }

    /**
     * 创建会议对话框按钮监听器
     */

    public class CreateConfClickListener implements
        DialogInterface.OnClickListener
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (which == -1)
            {
                String roleCode = passwordInput.getText().toString().trim();
                if (!roleCode.matches("^[A-Za-z0-9]+$"))
                {
                    UIHelper.showLongMessage(sview.getContext().getString(R.string.join_password_regex));
                    return;
                }
                progressDialog.show();
                new Thread()
                {
                    public void run()
                    {
                        createConferenceTask();
                        // Closes the dialogs on dispatchHandler's thread after the worker finishes
                        // creation.
                        dispatchHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                createDialog.dismiss();
                                progressDialog.hide();
                            }
                        });
                    };
                }.start();

            } else if (which == -2)
            {
                createDialog.dismiss();
            }
        }

    }

    /**
     * 监听列表对话框，创建显示密码对话框
     */
    DialogInterface.OnClickListener conferenceClickListener =
        new DialogInterface.OnClickListener()
        {
			@Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                progressDialog.show();
                meetingId = confIds[which];
                meetingPassword = "";
                conferenceCommon.setHandler(joinHandler);

                if (!"".equals(confPasswords[which]))
                {
                    meetingPassword = confPasswords[which];
                    pwdView =
                        activity.getLayoutInflater().inflate(
                            R.layout.sview_joint_pwd, null);
                    joinPwdInput =
                        (EditText)pwdView.findViewById(R.id.id_hss_pwd);

                    pwdDialogBuilder.setMessage(R.string.inputpass);
                    pwdDialogBuilder.setView(pwdView);
                    pwdDialogBuilder.setNegativeButton(R.string.cancel,
                        new JoinPasswordClickListener());
                    pwdDialogBuilder.setPositiveButton(R.string.sure,
                        new JoinPasswordClickListener());
                    pwdDialog = pwdDialogBuilder.create();
                    // Outside taps cannot dismiss it, so only the buttons close it and each path
                    // clears the spinner.
                    pwdDialog.setCanceledOnTouchOutside(false);
                    progressDialog.hide();
                    pwdDialog.show();

                } else
                {
                    new Thread()
                    {
                        public void run()
                        {
                            joinMeeting(meetingId, ConferenceEnvironment.preferences.getString(
                                "loginNickname", ""), meetingPassword);
                        };
                    }.start();
                }
            }
        };

    @SuppressLint("HandlerLeak")
    public Handler relayHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            joinHandler.sendEmptyMessage(message.what);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler loginHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                {
                    progressDialog.hide();
                    UIHelper.showMacroMessage(activity,
                        activity.getString(R.string.createconferror));
                    break;
                }
                case 1:
                {
                    saveLoginPrefs();
                    if (msg.obj.toString().equals("join"))
                    {
                        new Thread()
                        {
                            public void run()
                            {
                                joinMeeting(meetingId, ConferenceEnvironment.preferences.getString(
                                    "loginNickname", ""), meetingPassword);
                            };
                        }.start();
                    } else if (msg.obj.toString().equals("create"))
                    {
                        new Thread()
                        {
                            public void run()
                            {
                                // Reruns creation with the form still held in titleInput and
                                // passwordInput, then closes the create dialog on
                                // dispatchHandler's thread.
                                createConferenceTask();
                                dispatchHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        createDialog.dismiss();
                                    }
                                });
                            };
                        }.start();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Checks the stored "loginName" and "loginPass" with the conference service and posts the
     * outcome to loginHandler, carrying the action string for the retry. The check blocks, so
     * every caller here runs it on a worker thread.
     */
    public void loginAndRun(String action)
    {
        loginBean =
            SApplication.conferenceImpl.checkUser(new LoginBean(
                null, prefs.getString("loginName",
                    "demo_user"), prefs.getString(
                    "loginPass", "PASSWORD_PLACEHOLDER")));
        if (loginBean != null)
        {
            loginHandler.sendMessage(loginHandler.obtainMessage(1, action));
        } else
        {
            loginHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Requires a non-null loginBean. The stored password is kept as it is, the nickname becomes
     * the device model, and role, uid, site URL and the login flag are written in one synchronous
     * commit.
     */
    private void saveLoginPrefs()
    {
        SharedPreferences.Editor e = ConferenceEnvironment.preferences.edit();
        e.putString("loginName", loginBean.getUsername());
        e.putString("loginPass", ConferenceEnvironment.preferences
            .getString("loginPass", "PASSWORD_PLACEHOLDER"));
        e.putString("loginNickname", Build.MODEL);
        e.putString("loginEXname", loginBean.getUsername());
        e.putString("loginRole", loginBean.getCreateConfRole());
        e.putInt("userid", loginBean.getUid());
        e.putString("siteUrl", Config.Site_URL);
        e.putBoolean("hss_login", true);
        e.commit();
    }

    /**
     * The spinner can be closed with Back but not by touching outside it. The new dialog replaces
     * the progressDialog field and is also returned.
     */
    public ProgressDialog createProgressDialog(Context context, String title,
        String message)
    {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    List<String> excludedIds = Arrays.asList("2131296918", "2131297183");
    /**
     * Maps a size spinner position to a remove size: position 3 gives 6 and position 11 gives 30;
     * positions must stay within the 14 entries.
     */
    List<Integer> removeSizes = Arrays.asList(0, 2, 4, 6, 8, 10, 12, 14, 16,
        18, 20, 30, 40, 50);
    /**
     * Routes by spinner id: the size spinner goes through removeSizes, and the mode spinner's
     * position is used directly as the mode.
     */
    AdapterView.OnItemSelectedListener removeSpinnerListener =
        new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id)
            {
                SViewParameters parameters = sview.getParameters();

                if (parent.getId() == R.id.removeSizeSpinner)
                {
                    parameters.setRemoveSize(removeSizes.get(position));
                } else if (parent.getId() == R.id.removeModeSpinner)
                {
                    parameters.setRemoveMode(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        };

    @Override
    protected void restoreBackground()
    {
        // After the base restore, the application configuration is written back to preferences.
        super.restoreBackground();
        SApplication.getInstance().getAppConfig().savePreferences();
    }

    @Override
    protected void highlightBackground()
    {
        super.highlightBackground();
    }
}
