/*
 * Forwards conference-management requests (SDK init and exit, site, login, logout, conference
 * list, join and immediate scheduling) to the ConfManageService singleton, and routes its result
 * callbacks to an IConfManage listener. Some request arguments are cached so the matching callback
 * can report them: setSite keeps the URL for onSetSite, and scheduleImmediatelyConf keeps password
 * and nickname for onScheduleConf, so each callback reports whatever the latest such request
 * stored. Every callback is dropped when no listener is set, which is the case after the
 * no-argument constructor until setiConfManage is called.
 */
package com.prirozo.conference.common.impl;

import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.confmanage.ConfManageCommon;
import com.prirozo.conference.confmanage.IConfManage;
import com.prirozo.conference.confmanage.jni.ConfManageService;

/**
 * 管理类接口扩展
 */
public class ConfManageCommonImpl extends BaseCommon implements ConfManageCommon {

    private ConfManageService confManageService = null;
    private IConfManage iConfManage = null;
    /**
     * Empty until setSite runs; it is read only by onSetSite.
     */
    private String siteUrl = "";
    /**
     * This field and nickName are written only by scheduleImmediatelyConf; joinConf's parameters
     * of the same names shadow them and leave them untouched.
     */
    private String confPwd = "";
    private String nickName = "";

    public ConfManageCommonImpl() {
        super();
        if (null == confManageService) {
            confManageService = ConfManageService.getInstance();
        }
    }

    public ConfManageCommonImpl(IConfManage manage) {
        super();
        if (null == confManageService) {
            confManageService = ConfManageService.getInstance();
        }
        iConfManage = manage;
    }
    /////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////功能接口//////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    /**
     * 初始化SDK
     */
    public int initSDK() {
        return confManageService.initSDK();
    }

    /**
     * 反初始化SDK
     */
    public int exitSDK() {
        return confManageService.exitSDK();
    }

    /**
     * 设置站点地址
     * @param site 服务器地址
     */
    public int setSite(String site) {
        // Stored before the native call, so the URL is kept even if setting the site fails.
        this.siteUrl = site;
        return confManageService.setSite(site);
    }

    /**
     * 登录接口
     * @param name 登录名
     * @param password 登录密码
     */
    public int login(String name, String password) {
        return confManageService.login(name, password);
    }

    /**
     * 登出接口
     */
    public int logout() {
        return confManageService.logout();
    }

    /**
     * 获取会议列表接口
     */
    public void getConfList() {
        confManageService.getConfList();
    }

    public int joinConf(String confNumber, String confPwd, String nickName) {
        return confManageService.joinConf(confNumber, confPwd, nickName);
    }

    /*
      * 即时会议调度接口
      */
    public void scheduleImmediatelyConf(String confName, String confPwd, String nickName
            , int maxNum, int scheduleType, int conferenceType) {
        this.confPwd = confPwd;
        this.nickName = nickName;
        // The nickname is not passed to the service; it is only handed back through
        // onScheduleConf.
        confManageService.scheduleImmediatelyConf(confName, confPwd, maxNum
                , scheduleType, conferenceType);
    }

    /////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////回调接口//////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////

    /**
     * 站点连接结果回调函数
     * @param state 站点连接结果
     */
    public void onSetSite(int state) {
        if (null != iConfManage) {
            iConfManage.onSetSite(state, siteUrl);
        }
    }

    /**
     * 用户登录接口回调函数
     * @param state 登录状态
     */
    public void onLogin(int state) {
        if (null != iConfManage) {
            iConfManage.onLogin(state);
        }
    }

    /**
     * 获取会议信息回调函数
     * @param confListInfo 会议信息
     */
    public void onGetConfList(String confListInfo) {
        if (null != iConfManage) {
            iConfManage.onGetConfList(confListInfo);
        }
    }

    /**
     * 预约会议回调函数
     */
    public void onScheduleConf(int state, String confNumber) {
        if (null != iConfManage) {
            // The conference number comes from the service, while password and nickname come from
            // the last scheduleImmediatelyConf call.
            iConfManage.onScheduleConf(state, confNumber, confPwd, nickName);
        }
    }

    /**
     * 加入会议回调函数
     */
    @Override
    public void onJoinConf(int state) {
        // Only state 0 clears CallbackManager.IS_LEAVED, which
        // ConferenceCommonImpl.leaveConference sets to true; the flag is cleared before the
        // listener runs, so it already reads false inside the listener's onJoinConf.
        if (state == 0) {
            CallbackManager.IS_LEAVED = false;
        }
        if (null != iConfManage) {
            iConfManage.onJoinConf(state);
        }
    }
    /////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////内部接口//////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    public IConfManage getiConfManage() {
        return iConfManage;
    }

    public void setiConfManage(IConfManage iConfManage) {
        // Replacing the listener redirects every later callback, and passing null silences them.
        this.iConfManage = iConfManage;
    }
}
