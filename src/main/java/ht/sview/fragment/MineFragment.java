package ht.sview.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import ht.svbase.util.ImageHelper;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.ConferenceConstants;
import ht.sview.ConferenceManager;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.account.LoginActivity;
import ht.sview.account.UpdateInfoActivity;
import ht.sview.account.friend.FriendsActivity;
import ht.sview.activity.MyHistoryActivity;
import ht.sview.activity.MyModelActivity;
import ht.sview.activity.MyMsgActivity;
import ht.sview.activity.PrivateManageActivity;
import ht.sview.activity.ServiceActivity;
import ht.sview.activity.UpLoadedListActivity;
import ht.sview.activity.WebViewActivity;
import ht.sview.api.SviewApi;
import ht.sview.api.UserManager;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.bean.UserBean;
import ht.sview.dialog.SettingActivity;
import ht.sview.meeting.action.activity.JoinMeetingDialog;
import ht.sview.pay.order.OrderActivity;
import ht.sview.qrcode.CaptureActivity;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.DeviceInfo;
import ht.sview.util.ImageLoader2;
import ht.sview.util.MarketUtil;
import ht.sview.util.NetworkUtil;
import ht.sview.util.PrefUtils;
import ht.sview.util.permission.OnPermissionDenied;
import ht.sview.util.permission.OnPermissionGranted;
import ht.sview.util.permission.PermissionHelper;
import ht.sview.view.AlertDialogView;
import ht.sview.view.SettingItem;
import ht.sview.widget.CircleImageView;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "HomeMineFragment";

    private static AlertDialog logoutDialog;

    private RelativeLayout accountLayout;

    private RelativeLayout vipLayout;

    private CircleImageView avatar;

    private TextView nameText;

    private TextView vipBadge;

    // 模型
    private SettingItem spaceItem;

    private SettingItem trendItem;

    private SettingItem collectItem;

    private SettingItem guideItem;

    private SettingItem contactsItem;

    private SettingItem uploadHistoryItem;

    private SettingItem meetingItem;

    private SettingItem scanItem;

    private SettingItem orderItem;

    private TextView badgeText;

    private LinearLayout logoutLayout;

    private ProgressBar spaceProgress;

    private SettingItem messageItem;

    private TextView spaceText;

    private TextView msgBadge;

    // 浏览历史
    private SettingItem historyItem;

    private SettingItem sharedItem;

    //内容反馈
    private SettingItem feedbackItem;

    private SettingItem customItem;

    private SettingItem evaluateItem;

    private SettingItem aboutItem;

    private SettingItem settingItem;

    private TextView vipText;

    private View rootView;

    private boolean hidden = false;
    private String loginToken, savePath, hdImageName, headImageName;
    private Activity hostActivity;
    private UserManager imageLoader;
    private PopupWindow headIconPopup;
    private AlertDialog exitDialog;
    private AlertDialog.Builder bindDialogBuilder;
    private JSONObject  userJson;
    private String vipUserId;
    private Bitmap bitmap;
    private int unreadCount;
    int pendingCount;

    public MineFragment() {
        this.savePath = SApplication.workingPath;
        this.hdImageName = "hd.png";
        this.headImageName = "head.jpg";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        hostActivity = getActivity();
        imageLoader = UserManager.getInstance(hostActivity);
        // The inflated view is kept across view recreation, so the layout is inflated once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_mine, null);
        }
        // A reused rootView may still be attached to the container from the previous onCreateView;
        // a view can have only one parent, so it must be detached before being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Runs on every onCreateView even when rootView is reused, so fields and listeners are
        // always rebound to the current views.
        initViews();
        setListeners();
        return rootView;
    }

    /**
     * Does nothing when strPro is empty; exceptions such as no app handling the market link are
     * only printed, so a failed launch never reaches the caller.
     */
    public void openMarket(String strPro, String strPkg) {
        try {
            if (!TextUtils.isEmpty(strPro)) {
                Uri uri = Uri.parse("market://details?id=" + strPro);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.setPackage(strPkg);
                hostActivity.startActivity(it);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化个人视图
    private void initViews() {

        accountLayout = (RelativeLayout) rootView.findViewById(R.id.me_item_account);
        vipLayout = (RelativeLayout) rootView.findViewById(R.id.rl_privilege);
        avatar = (CircleImageView) rootView.findViewById(R.id.me_iv_icon);
        nameText = (TextView) rootView.findViewById(R.id.me_tv_name);
        vipBadge = (TextView) rootView.findViewById(R.id.tv_vip);
        spaceItem = (SettingItem) rootView.findViewById(R.id.si_myspace);
        trendItem = (SettingItem) rootView.findViewById(R.id.si_trend);
        collectItem = (SettingItem) rootView.findViewById(R.id.si_mycollect);

        guideItem = (SettingItem) rootView.findViewById(R.id.si_myguidan);
        contactsItem = (SettingItem) rootView.findViewById(R.id.si_contacts);

        uploadHistoryItem = (SettingItem) rootView.findViewById(R.id.si_upload_history);
        meetingItem = (SettingItem) rootView.findViewById(R.id.si_meeting);

        scanItem = (SettingItem) rootView.findViewById(R.id.si_myscan);
        orderItem = (SettingItem) rootView.findViewById(R.id.si_myorder);
        evaluateItem = (SettingItem) rootView.findViewById(R.id.si_myevaluate);
        feedbackItem = (SettingItem) rootView.findViewById(R.id.si_myfeedback);
        customItem = (SettingItem) rootView.findViewById(R.id.si_mycustom);
        sharedItem = (SettingItem) rootView.findViewById(R.id.si_myshared);
        aboutItem = (SettingItem) rootView.findViewById(R.id.si_myabout);
        logoutLayout = (LinearLayout) rootView.findViewById(R.id.logout);
        spaceProgress = (ProgressBar) rootView.findViewById(R.id.progressbar);
        messageItem = (SettingItem) rootView.findViewById(R.id.si_myMessage);


        spaceText = (TextView) rootView.findViewById(R.id.tv_module_usedmessage);
        msgBadge = (TextView) messageItem.findViewById(R.id.tv_hasNew);
        historyItem = (SettingItem) rootView.findViewById(R.id.si_myHistory);

        vipText = (TextView) rootView.findViewById(R.id.text_vip);

        // Shows the VIP state cached in preferences right away; loadUserInfo replaces it once the
        // server responds.
        updateVipState(PrefUtils.getVip(hostActivity));
    }

    /**
     * An empty or null level means no VIP: the badge is hidden and the button offers to open VIP.
     * Any other value is shown as "LV." plus the value, and the button offers renewal.
     */
    private void updateVipState(String vipState) {
        if (TextUtils.isEmpty(vipState)) {
            vipBadge.setVisibility(View.GONE);
            vipText.setText(getString(R.string.openvip));
        } else {
            vipBadge.setVisibility(View.VISIBLE);
            vipBadge.setText("LV." + vipState);
            vipText.setText(getString(R.string.renewvip));
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onStart() {
        super.onStart();
        // Without a token the logout entry is hidden; with a token the cached name is shown until
        // fresh user info arrives.
        if (!TextUtils.isEmpty(userToken)) {
            if (!TextUtils.isEmpty(userName)) {
                nameText.setText(userName);
            }
        } else {
            logoutLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * A null userId skips the request entirely, so the badge and counter keep their previous
     * values.
     */
    private void loadMessageCount(String userId) {
        if (userId != null) {
            SviewApi.getUnreadRecordCount(userId, new BaseResultListener() {
                @Override
                public void onSuccess(Object data) {
                    JSONObject json = (JSONObject) data;
                    try {
                        if (json.has("return")) {
                            // Only a "return" of "0" counts as success; any other value hides the
                            // badge and resets the count to zero.
                            if ("0".equals(json.optString("return"))) {
                                if (json.has("count")) {
                                    unreadCount = Integer.valueOf(json.getInt("count"));
                                    // Both badges are hidden here even though their text is
                                    // updated below, so the count shows only in the coloured
                                    // title.
                                    msgBadge.setVisibility(View.GONE);
                                    ((HomeActivity) hostActivity).getUnreadBadge().setVisibility(View.GONE);
                                    msgBadge.setTextColor(Color.WHITE);
                                    // Counts of 100 or more are shown as "99" on both badges.
                                    if (unreadCount < 100) {
                                        msgBadge.setText(unreadCount + "");
                                        ((HomeActivity) hostActivity).getUnreadBadge().setText(unreadCount + "");
                                    } else {
                                        msgBadge.setText("99");
                                        ((HomeActivity) hostActivity).getUnreadBadge().setText("99");
                                    }
                                    // The count is wrapped in parentheses so the span can find it.
                                    // For a title of "Messages(5)" the range runs from just after
                                    // "(" to just before ")", so only "5" turns red.
                                    String title = getString(R.string.my_msg) + "(" + unreadCount + ")";
                                    SpannableString span = new SpannableString(title);
                                    span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), title.indexOf("(") + 1, title.indexOf(")"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    messageItem.setTitle(span);
                                }
                            } else {
                                msgBadge.setVisibility(View.GONE);
                                unreadCount = 0;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        unreadCount = 0;
                    }
                }
            });
        }
    }

    private void setListeners() {
        accountLayout.setOnClickListener(this);
        contactsItem.setOnClickListener(this);
        spaceItem.setOnClickListener(this);
        trendItem.setOnClickListener(this);
        collectItem.setOnClickListener(this);
        guideItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        customItem.setOnClickListener(this);
        sharedItem.setOnClickListener(this);
        messageItem.setOnClickListener(this);
        historyItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        evaluateItem.setOnClickListener(this);
        meetingItem.setOnClickListener(this);
        scanItem.setOnClickListener(this);
        orderItem.setOnClickListener(this);
        uploadHistoryItem.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
    }

    /**
     * Checks run in this order: network, then login, then tracking. Without a connection nothing
     * is started. When login is required and no token exists, the same intent, with its extras, is
     * redirected to LoginActivity and no event is tracked.
     */
    public void startPageWithLogin(String eventId, boolean login, Intent intent, Class cls) {
        if (!NetworkUtil.isNetworkAvailable(hostActivity)) {
            UIHelper.showMessage(getString(R.string.net_error));
            return;
        }
        if (login && TextUtils.isEmpty(userToken)) {
            intent.setClass(hostActivity, LoginActivity.class);
            startActivity(intent);
            return;
        }
        trackEvent(eventId);
        // A null cls routes to PrivateManageActivity, which reads the "enter" extra set by the
        // caller to pick its page.
        intent.setClass(hostActivity, cls == null ? PrivateManageActivity.class : cls);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Every item except logout and VIP first requires a bound phone from preferences;
            // without one, the bind dialog is shown and nothing else happens.
            case R.id.me_item_account:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                intent.putExtra("enter", PrivateManageActivity.TYPE_FILL_DETAIL);
                startPageWithLogin("Mine_Login", true, intent, null);
                return;
            case R.id.rl_privilege:
                trackEvent("OpenVIP");
                // vipUserId is set only by loadUserSpace, so this click does nothing until that
                // request has succeeded.
                if (!TextUtils.isEmpty(this.vipUserId)) {
                    Intent intent2 = new Intent(hostActivity, WebViewActivity.class);
                    intent2.putExtra("weburl", "https://app.example/service/user/toVipIntroduce?fromtype=0&onlineid=" + PrefUtils.getOnlineId(getActivity()));
                    this.startActivity(intent2);
                    return;
                }
                return;
            case R.id.si_myspace:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                startPageWithLogin("Mine_mySpace", true, intent, MyModelActivity.class);
                return;
            case R.id.si_myMessage:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                startPageWithLogin("Mine_myMsg", true, intent, MyMsgActivity.class);
                return;
            case R.id.si_myshared:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                intent.putExtra("enter", PrivateManageActivity.TYPE_SHARED);
                startPageWithLogin("Mine_myShared", true, intent, null);
                return;
            case R.id.si_trend:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                intent.putExtra("enter", PrivateManageActivity.TYPE_TREND);
                // This entry and the guide, custom and about entries pass login=false, so they
                // open without a token as long as a phone is stored.
                startPageWithLogin("Mine_trend", false, intent, null);
                return;
            case R.id.si_mycollect:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                intent.putExtra("enter", PrivateManageActivity.TYPE_COLLECT);
                startPageWithLogin("Mine_myCollect", true, intent, null);
                return;
            case R.id.si_contacts:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                startPageWithLogin("Mine_contacts", true, intent, FriendsActivity.class);
                return;
            case R.id.si_myHistory:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                startPageWithLogin("Mine_myHistory", true, intent, MyHistoryActivity.class);
                return;
            case R.id.si_upload_history:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                startPageWithLogin("Mine_upLoadHistory", true, intent, UpLoadedListActivity.class);
                return;
            case R.id.si_meeting:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                trackEvent("Mine_meeting");
                // A meeting cannot be joined while one is already active. Otherwise, camera and
                // microphone are requested with code 120, which routes the result to the methods
                // annotated with 120.
                if (!ConferenceManager.conferenceActive) {
                    PermissionHelper.with(this).setRequestCode(120).setPermissions(
                            new String[]{android.Manifest.permission.CAMERA,
                            android.Manifest.permission.RECORD_AUDIO})
                            .execute();
                } else {
                    UIHelper.showMacroMessage(hostActivity, getString(R.string.inmeetting));
                }
                return;
            case R.id.si_myscan:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                trackEvent("2DTitleBar_scan");
                // Request code 3 ties this camera request to openScanner and
                // onCameraPermissionDenied.
                PermissionHelper.with(this).setRequestCode(3)
                        .setPermissions(new String[]{android.Manifest.permission.CAMERA})
                        .execute();
                return;
            case R.id.si_myorder:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                // This reuses the "Mine_contacts" event id, so order visits are counted under
                // contacts in analytics.
                startPageWithLogin("Mine_contacts", true, intent, OrderActivity.class);
                return;
            case R.id.si_myguidan:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                intent.putExtra("enter", PrivateManageActivity.TYPE_HELP);
                startPageWithLogin("SettingActivity_help", false, intent, null);
                return;
            case R.id.si_myfeedback:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                startActivity(new Intent(hostActivity, ServiceActivity.class));
                return;
            case R.id.si_mycustom:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                startPageWithLogin("2DTitleBar_setting", false, intent, SettingActivity.class);
                return;
            case R.id.si_myevaluate:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                trackEvent("SettingActivity_evaluate");
                rateApp();
                return;
            case R.id.si_myabout:
                loginToken = PrefUtils.getPhone(hostActivity);
                if ("".equals(loginToken) || loginToken == null) {
                    showBindPhoneDialog();
                    return;
                }
                intent.putExtra("enter", PrivateManageActivity.TYPE_ABOUT);
                startPageWithLogin("SettingActivity_about", false, intent, null);
                return;
            case R.id.logout:
                showLogoutDialog();
                return;
            default:
                return;
        }
    }

    // 显示登出对话框
    private void showLogoutDialog() {
        // The dialog is static and built once per host activity, so later calls from the same
        // activity reuse the view and listener built the first time.
        if (logoutDialog == null || logoutDialog.getOwnerActivity() != hostActivity) {
            AlertDialogView logoutView = new AlertDialogView(hostActivity);
            logoutView.setTitleVisible(false);
            logoutView.setContent(R.string.logout_sview);
            logoutView.setYes(R.string.exit);
            logoutView.setCancel(R.string.cancleupload);
            logoutView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onOk() {
                    // Local state and preferences are cleared and LoginActivity is started before
                    // the server logout request is sent. The request runs after the UI has already
                    // left this screen.
                    logoutDialog.dismiss();
                    nameText.setText(R.string.login_statue_fail);
                    avatar.setImageResource(R.drawable.default_icon_user);
                    logoutLayout.setVisibility(View.INVISIBLE);
                    PrefUtils.clearLoginInfo(hostActivity);
                    AnalyticsHelper.signOff();
                    Intent intent = new Intent(hostActivity, LoginActivity.class);
                    startActivity(intent);
                    ((HomeActivity) hostActivity).exitHome();
                    // Push notifications are turned off only when the server answers; no error
                    // listener is passed.
                    com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, "https://app.example/service/user/logout", new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            Log.i("LogOut", s);
                            PushManager.getInstance().turnOffPush(hostActivity);
                        }
                    }, null) {
                        @Override
                        protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("online_id", userToken);
                            // Falls back to Build.DEVICE when no device id is available, so
                            // device_id is always sent.
                            String device_id = DeviceInfo.getDeviceId(hostActivity);
                            if (!TextUtils.isEmpty(device_id)) {
                                params.put("device_id", device_id);
                            } else {
                                params.put("device_id", Build.DEVICE);
                            }
                            return params;
                        }
                    };
                    appSession.add(request);
                }

                @Override
                public void onCancel() {
                    logoutDialog.dismiss();
                }
            });
            // The content view is set after show() because the dialog's window is set up on first
            // show; the builder has no content of its own.
            logoutDialog = new AlertDialog.Builder(hostActivity).create();
            logoutDialog.setOwnerActivity(hostActivity);
            logoutDialog.show();
            logoutDialog.setContentView(logoutView);
        }
        // Dismissing first means a dialog that is already open is shown again rather than stacked.
        if (logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
        logoutDialog.show();
        trackEvent("Mine_logout");
    }

    // 选择头像弹框
    private void showHeadIconDialog() {
        // Needs a non-empty online id; otherwise, a "not logged in" message is shown and no popup
        // opens.
        if (PrefUtils.getOnlineId(hostActivity) == null || PrefUtils.getOnlineId(hostActivity).length() == 0) {
            UIHelper.showMessage(getString(R.string.no_login));
            return;
        }
        View headIconView = View.inflate(hostActivity, R.layout.change_header_icon, null);
        // -1 by -1 is MATCH_PARENT in both directions, and true makes the popup focusable so it
        // can be dismissed by touch or back.
        headIconPopup = new PopupWindow(headIconView, -1, -1, true);
        headIconPopup.showAtLocation(avatar, Gravity.LEFT, 0, 0);
        headIconView.findViewById(R.id.id_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headIconPopup.dismiss();
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera writes the full image to savePath/hd.png, the same file name
                // loadUserInfo saves the downloaded avatar to. Request code 2 is the camera, and 1
                // is the album.
                intent.putExtra("output", Uri.fromFile(new File(savePath, hdImageName)));
                startActivityForResult(intent, 2);
            }
        });
        headIconView.findViewById(R.id.id_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headIconPopup.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            }
        });
        headIconView.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headIconPopup.dismiss();
            }
        });
    }

    // 加载个人信息，刷新ui
    private void loadUserInfo() {
        SviewApi.fetchUserInfo(PrefUtils.getOnlineId(getActivity()), null, new BaseResultListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject obj = (JSONObject) data;
                    // Any "return" other than "0", or a request error, clears the stored login
                    // info, so a rejected session signs the user out locally.
                    if (obj.optString("return").equals("0")) {
                        // The logout entry is hidden even on success here, overriding any earlier
                        // visibility.
                        logoutLayout.setVisibility(View.INVISIBLE);
                        Gson gson = new Gson();
                        UserBean userBean = gson.fromJson(obj.getString("user"), UserBean.class);
                        String avatarUrl = userBean.photo;
                        userName = userBean.nickname;
                        String phoneNum = userBean.phone;
                        String userId = userBean.id;
                        String vip = userBean.getVip();
                        PrefUtils.saveUserId(getActivity(), userId);
                        PrefUtils.saveNickName(hostActivity, userName);
                        PrefUtils.saveVip(hostActivity, vip);
                        updateVipState(vip);
                        long allSpace = userBean.userspacesize;
                        long usedSpace = userBean.usedspacesize;
                        // Sizes are in bytes and divided by 1024 three times to get GB, rounded up
                        // to two decimals. For example, 536870912 used of 2147483648 gives
                        // "0.5G/2.0G  25.0%" and a progress of 25. Rounding up turns a ratio of
                        // 0.251 into 0.26.
                        BigDecimal bigU = new BigDecimal(usedSpace / 1024.0f / 1024.0f / 1024.0f);
                        BigDecimal bigM = new BigDecimal(allSpace / 1024.0f / 1024.0f / 1024.0f);
                        BigDecimal bigP = new BigDecimal((float) usedSpace / (float) allSpace);
                        float userM = bigM.setScale(2, BigDecimal.ROUND_UP).floatValue();
                        float userU = bigU.setScale(2, BigDecimal.ROUND_UP).floatValue();
                        float userP = bigP.setScale(2, BigDecimal.ROUND_UP).floatValue();
                        spaceProgress.setProgress((int) (userP * 100.0f));
                        spaceText.setText(userU + "G" + "/" + userM + "G" + "  " + (userP * 100.0f) + "%");
                        // The nickname is preferred; the phone number is used only when there is
                        // no nickname. If both are null, the name text is left unchanged.
                        if (userName != null) {
                            nameText.setText(userName);
                        } else if (phoneNum != null) {
                            nameText.setText(phoneNum);
                        }
                        // The server may send the literal string "null" for a missing photo, so
                        // that is treated like no photo.
                        if (avatarUrl != null && !"null".equals(avatarUrl)) {
                            int i = R.drawable.default_icon_user;
                            ImageLoader2.getInstance(getActivity()).displayImage(avatar, avatarUrl, i, i);
                            // Saving the avatar to disk runs on a separate thread so the download
                            // does not block the callback; the on-screen image is loaded
                            // independently by ImageLoader2.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageHelper.saveImage(avatarUrl, "hd.png", SApplication.workingPath);
                                }
                            }).start();
                        }
                    } else {
                        PrefUtils.clearLoginInfo(hostActivity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode) {
                PrefUtils.clearLoginInfo(hostActivity);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // User info and the message count are reloaded on every resume. Analytics and the space
        // refresh run only while the fragment is visible.
        loadUserInfo();
        loadMessageCount(userToken);
        if (!hidden) {
            AnalyticsHelper.pageStart(this);
            loadUserSpace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            AnalyticsHelper.pageEnd(this);
        } else {
            AnalyticsHelper.pageStart(this);
            loadMessageCount(userToken);
        }
        // Stored last, so onPause and onResume see the new state on their next call.
        this.hidden = hidden;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!hidden) {
            AnalyticsHelper.pageEnd(this);
        }
    }

    @Override
    public void onDestroy() {
        if (logoutDialog != null && logoutDialog.getOwnerActivity() == hostActivity) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Uses the same request as loadUserInfo but also caches the raw JSON, phone and vipUserId. The
     * stored phone is what onClick checks before opening any item.
     */
    private void loadUserSpace() {
        SviewApi.fetchUserInfo(PrefUtils.getOnlineId(hostActivity), null, new BaseResultListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject json = (JSONObject) data;
                try {
                    // The full response is cached before parsing so UpdateInfoActivity can receive
                    // it through the bind dialog.
                    PrefUtils.saveUserJson(hostActivity, json.toString());
                    userJson = json.getJSONObject("user");
                    UserBean user = new Gson().fromJson(userJson.toString(), UserBean.class);
                    String userName = user.nickname;
                    vipUserId = user.id;
                    String phone = user.phone;
                    String vip = user.getVip();
                    PrefUtils.saveNickName(hostActivity, userName);
                    PrefUtils.savePhone(hostActivity, phone);
                    PrefUtils.saveVip(hostActivity, vip);
                    long allSpace = user.userspacesize;
                    long usedSpace = user.usedspacesize;
                    BigDecimal bigU = new BigDecimal(usedSpace / 1024.0f / 1024.0f / 1024.0f);
                    BigDecimal bigM = new BigDecimal(allSpace / 1024.0f / 1024.0f / 1024.0f);
                    BigDecimal bigP = new BigDecimal((float) usedSpace / (float) allSpace);
                    float userM = bigM.setScale(2, BigDecimal.ROUND_UP).floatValue();
                    float userU = bigU.setScale(2, BigDecimal.ROUND_UP).floatValue();
                    float userP = bigP.setScale(2, BigDecimal.ROUND_UP).floatValue();
                    spaceProgress.setProgress((int) (userP * 100.0f));
                    spaceText.setText(userU + "G" + "/" + userM + "G" + "  " + (userP * 100.0f) + "%");
                    // An empty or missing phone prompts binding right away; the dialog is posted
                    // to the UI thread.
                    if ("".equals(phone) || phone == null) {
                        // 显示绑定手机提示框
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showBindPhoneDialog();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showBindPhoneDialog() {
        // The builder is cached, but a new dialog is created from it on each call.
        if (bindDialogBuilder == null) {
            bindDialogBuilder = new AlertDialog.Builder((hostActivity)).setIcon(R.mipmap.ic_launcher_foreground).setTitle("请绑定手机号！").setMessage(getString(R.string.bindmessage)).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass((hostActivity), UpdateInfoActivity.class);
                    // UpdateInfoActivity receives the JSON cached by loadUserSpace, and UPDATE_KEY
                    // 2 selects phone binding.
                    intent.putExtra("userbean", PrefUtils.getUserJson((hostActivity)));
                    intent.putExtra("title", getString(R.string.bindphone));
                    intent.putExtra(ConferenceConstants.UPDATE_KEY, 2);
                    startActivity(intent);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        bindDialogBuilder.create().show();
    }

    public void trackEvent(String str) {
        AnalyticsHelper.logEventWithLabel(hostActivity, str);
    }

    @SuppressLint("WrongConstant")
    private void rateApp() {
        MarketUtil.openMarket(hostActivity);
    }

    public void startActivityByClass(Class cls) {
        startActivity(new Intent(hostActivity, cls));
    }


    //申请权限回调用户选择结果。
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Dispatches the result to the methods below whose annotations carry the same request
        // code.
        PermissionHelper.handleResult(MineFragment.this, requestCode, permissions);
    }

    //开启会议  拒绝权限回调
    @OnPermissionDenied(requestCode = 120)
    public void onMeetingPermissionDenied() {
        // Request code 120 must match the code used when the meeting item is clicked.
        UIHelper.showMessage("请允许摄像机和麦克风权限！");
    }

    //开启会议  用户同意权限
    @OnPermissionGranted(requestCode = 120)
    private void joinMeetingWithPermission() {
        // This is invoked through its annotation by PermissionHelper, not called directly, even
        // though it is private.
        startActivityByClass(JoinMeetingDialog.class);
    }

    //开启扫描功能  用户拒绝权限
    @OnPermissionDenied(requestCode = 3)
    public void onCameraPermissionDenied() {
        UIHelper.showMessage("请允许摄像机权限！");
    }

    //开启扫描  用户同意权限
    @OnPermissionGranted(requestCode = 3)
    public void openScanner() {
        // Opens the QR scanner only after the camera permission from request code 3 is granted.
        startActivityByClass(CaptureActivity.class);
    }
}
