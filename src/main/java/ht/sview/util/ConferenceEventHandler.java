/*
 * Joins a conference in steps and reports the outcome as message codes. loadConference fetches the
 * conference record, builds the login data, stores the numeric status and checks the password.
 * login then runs handleStatus on a new thread; for status 1 it asks the SDK object for a config
 * and hands the result to handleConfigResult. Outcomes that do not join are posted as MSG_ codes
 * to the static handler, so setHandler must run before login. getLoginState reports 2 until
 * loadConference finds a conference, and the steps share results through the conferenceBean,
 * loginBean, conferenceStatus, config and configBean fields.
 */
package ht.sview.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.prirozo.conference.common.impl.ConferenceCommonImpl;
import com.prirozo.conference.confctrl.ConferenceCommon;
import com.prirozo.conference.domain.ConferenceBean;
import com.prirozo.conference.domain.ConfigBean;
import com.prirozo.conference.domain.LoginBean;
import com.prirozo.conference.transfer.Config;

public class ConferenceEventHandler {

    private ConferenceCommonImpl conferenceCommon = null;
    private boolean busy = false;
    private String userName;
    private ConfigBean configBean = null;
    /**
     * Stays "meeting" until loadConference copies the conference's type, which createLoginBean
     * then stamps onto the login data.
     */
    private String conferenceType = "meeting";
    private ConferenceBean conferenceBean = null;
    private LoginBean loginBean;
    private SharedPreferences preferences;
    public Config config;
    /**
     * Parsed from the conference record in loadConference; handleStatus acts on 0, 1 and 2 and
     * sends nothing for any other value.
     */
    private int conferenceStatus;

    public  static final int MSG_LOGIN_FAILED = 4;
    public  static final int MSG_NEED_LOGIN = 6;
    public  static final int MSG_LIVE_UNAVAILABLE = 7;
    public  static final int MSG_NOT_STARTED = 8;
    public  static final int MSG_CONFERENCE_ENDED = 9;
    public  static final int MSG_CONFERENCE_CLOSED = 10;
    public  static final int MSG_UNKNOWN_ERROR = 11;

    public  static final int MSG_OPTION_1001 = 1001;
    public  static final int MSG_OPTION_1002 = 1002;
    public  static final int MSG_OPTION_18 = 18;
    public  static final int MSG_OPTION_21 = 21;

    public  static final int MSG_CONFERENCE_LOCKED = 0;
    public  static final int MSG_CONFERENCE_OVER = 20;

    private static final int MSG_CONFIG_ERROR = 100;
    /**
     * Static, so setHandler on any instance replaces it for every instance; it must be set before
     * login runs, since handleStatus and handleConfigResult post through it.
     */
    public static Handler handler = null;

    public ConferenceEventHandler(ConferenceCommonImpl conferenceCommon, SharedPreferences settings) {

        this.conferenceCommon = conferenceCommon;
        preferences = settings;
    }

    /**
     * 描述：获取登录状态
     * <p>
     * <r>返回： 0：参会无需登录， 1：参会必须登录， 2：参会不存在
     */
    public int getLoginState() {
        // The saved "hss_login" flag is only read when the conference requires login, and a true
        // flag turns the result from 1 back to 0.
        int needLoginOption = 0;
        if (conferenceBean != null) {
            if (conferenceBean.getNeedLogin() == 1) {
                needLoginOption = 1;

                boolean isLogin = preferences.getBoolean("hss_login", false);
                if (isLogin) {
                    needLoginOption = 0;
                }
            }
        }
        else {
            needLoginOption = 2;
        }
        return needLoginOption;
    }

    /**
     * 描述：加载会议信息
     * <p>
     * <r>返回：加载会议是否成功，true:成功，false:失败
     */
    public boolean loadConference(String conferenceId, String loginName,
                                  String password) {
        boolean result = true;

        conferenceBean = conferenceCommon.getConferenceByID(conferenceId);

        if (conferenceBean != null) {

            // The type is copied before createLoginBean runs, because that method reads this
            // field.
            conferenceType = conferenceBean.getType();

            loginBean = createLoginBean(password, loginName, conferenceId);

            // A non-numeric status string makes parseInt throw NumberFormatException to the
            // caller.
            conferenceStatus = Integer.parseInt(conferenceBean.getStatus());

            setUserName(loginName);

            // A wrong password still leaves the conference, login data and status stored in the
            // fields.
            if (!checkPassword(conferenceBean, password)) {
                result = false;
            }
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * 描述：校验密码
     * <p>
     * <r>返回：是否是正确的密码，true:是，false:不是
     */
    private boolean checkPassword(ConferenceBean conferenceBean, String password) {
        boolean passwordValid = true;

        // An empty conference password skips the check; a mismatch posts -50 to the SDK object's
        // own handler, not to the static one.
        if (conferenceBean.getConfPassword().length() > 0) {
            if (!conferenceBean.getConfPassword().equals(password)) {
                conferenceCommon.getHandler().sendEmptyMessage(-50);
                passwordValid = false;
            }
        }

        return passwordValid;
    }

    /**
     * 描述：登录
     */
    public void login() {
        // handleStatus runs off the calling thread, so its SDK calls and any live retry happen
        // there, and results reach the caller only through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {

                handleStatus(conferenceBean, loginBean);

            }
        }).start();
    }

    /**
     * @param password
     * @param loginName
     * @return LoginBean
     * @Title: createLoginBean
     * @Description: 创建登录信息响应实体
     */
    private LoginBean createLoginBean(String password, String loginName,
                                      String conferenceId) {
        LoginBean loginBean = new LoginBean(conferenceId, loginName,
                password);
        // The uid comes from the "userid" preference, or 0 when it is absent.
        loginBean.setUid(preferences.getInt("userid", 0));
        loginBean.setUsername(loginName);

        loginBean.setType(conferenceType);
        return loginBean;
    }

    private void joinConference(ConferenceBean conferenceBean,
                                ConfigBean configBean, Config config) {
        // The SDK is initialised before joining; the join itself uses conferenceCommon.getParam(),
        // while the passed configBean only receives the user name and a status flag.
        conferenceCommon.initSDK();
        if (config != null) {

            if (configBean != null) {
                configBean.setUserInfo_m_dwStatus(1073741824);
                configBean.setUserName(userName);

            } else {
                Log.i("SDKDemo", "configBean is null");
            }
        } else {
            Log.i("SDKDemo", "config is null");

        }

        conferenceCommon.joinConference(conferenceCommon.getParam());
        config.setMyConferenceBean(conferenceBean);

    }


    /**
     * 描述：根据会议状态处理入会
     * <p>
     *
     * @param conferenceBean
     * @param loginBean
     */
    public void handleStatus(ConferenceBean conferenceBean, LoginBean loginBean) {
        busy = true;
        switch (conferenceStatus) {
            case 0:
                handler.sendEmptyMessage(MSG_NOT_STARTED);
                break;
            case 1:
                // The config is fetched synchronously on this thread; a non-empty error message
                // posts MSG_CONFIG_ERROR and skips the join.
                config = conferenceCommon.initConfig(loginBean);
                configBean = config.getConfigBean();
                configBean.getErrorMessage();
                if (!configBean.getErrorMessage().equals("")) {
                    handler.sendEmptyMessage(MSG_CONFIG_ERROR);
                } else
                    handleConfigResult(configBean, conferenceBean, loginBean, config);
                break;
            case 2:
                handler.sendEmptyMessage(MSG_CONFERENCE_OVER);
                break;
        }
    }


    private void handleConfigResult(ConfigBean configBean, ConferenceBean conferenceBean,
                                    LoginBean loginBean, Config config) {
        // The bean null check only logs; a null error code sends MSG_UNKNOWN_ERROR and returns.
        if (configBean == null) {
            Log.i("SDKDemo", "configbean is null");
        }
        if (configBean.getErrorCode() == null) {
            Log.i("SDKDemo", "errorcode is null");
            conferenceCommon.setJoinStatus(ConferenceCommon.NOTJOIN);
            handler.sendEmptyMessage(MSG_UNKNOWN_ERROR);
            return;
        }
        Log.i("SDKDemo", "doLogin " + configBean.getErrorCode() + ":"
                + configBean.getErrorMessage());
        // parseInt throws on a non-numeric code; a code such as "101" becomes 101 and selects the
        // closed-conference branch.
        int errorCode = Integer.parseInt(configBean.getErrorCode());
        switch (errorCode) {
            case 0:// success
                joinConference(conferenceBean, configBean, config);

                break;
            case -1:
                conferenceCommon.setJoinStatus(ConferenceCommon.NOTJOIN);
                // For -1 the message text picks the outcome: the exact "you should login" text
                // asks for login, other 0x0604003 messages count as a failed login, the lock text
                // reports a lock, and anything else asks for login. These matches are exact,
                // trailing space included.
                if (configBean.getErrorMessage().startsWith("0x0604003")) {
                    if (configBean.getErrorMessage()
                            .equals("0x0604003:you should login to meeting system! ")) {
                        // 显示登录页面
                        handler.sendEmptyMessage(MSG_NEED_LOGIN);
                    } else {
                        handler.sendEmptyMessage(MSG_LOGIN_FAILED);
                    }
                } else if (configBean.getErrorMessage().equals("0x0604010:conference lock! ")) {
                    handler.sendEmptyMessage(MSG_CONFERENCE_LOCKED);
                } else {
                    handler.sendEmptyMessage(MSG_NEED_LOGIN);
                }
                break;
            case -2:
                conferenceCommon.setJoinStatus(ConferenceCommon.NOTJOIN);
                handler.sendEmptyMessage(MSG_LOGIN_FAILED);
                break;
            case 101:
                conferenceCommon.setJoinStatus(ConferenceCommon.NOTJOIN);
                handler.sendEmptyMessage(MSG_CONFERENCE_CLOSED);
                break;
            case 102:
                conferenceCommon.setJoinStatus(ConferenceCommon.NOTJOIN);
                handler.sendEmptyMessage(MSG_CONFERENCE_ENDED);
                break;
            case -18:
                conferenceCommon.setJoinStatus(ConferenceCommon.NOTJOIN);
                handler.sendEmptyMessage(MSG_NOT_STARTED);
                break;
            case -10:
                conferenceCommon.setJoinStatus(ConferenceCommon.NOTJOIN);
                // With a live server, a meeting that gets -10 is retried once as "live" by
                // re-entering handleStatus, and conferenceStatus is unchanged, so the retry takes
                // the status-1 branch again. A second -10 sees type "live", fails this check and
                // posts MSG_LIVE_UNAVAILABLE, so the recursion stops there.
                if (Config.HAS_LIVE_SERVER && loginBean.getType().equals("meeting")) {
                    loginBean.setType("live");
                    handleStatus(conferenceBean, loginBean);
                } else {
                    handler.sendEmptyMessage(MSG_LIVE_UNAVAILABLE);
                }
                break;
            default:
                conferenceCommon.setJoinStatus(ConferenceCommon.NOTJOIN);
                handler.sendEmptyMessage(MSG_UNKNOWN_ERROR);
                break;
        }
    }


    public void setHandler(Handler handler) {
        // Writes the static field, so the last call from any instance wins.
        this.handler = handler;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
