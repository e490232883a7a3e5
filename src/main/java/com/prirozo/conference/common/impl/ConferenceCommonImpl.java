/*
 * Conference-control layer: it owns the Config built from a LoginBean, the cached configuration
 * string param, three cached conference lists and the recording and public-chat flags. It forwards
 * control actions such as join, leave, recording, phone invitations and role changes to the
 * ConfCtrlService singleton. Native callbacks become messages on the inherited handler, with
 * results carried in arg1, arg2 or obj. A Config must exist, through checkUser or an initConfig
 * overload, before either getParam overload that takes a LoginBean is called. Leaving tears down
 * audio and video at once; one second later a daemon timer clears documents and users, asks the
 * service to leave and drops param.
 */
package com.prirozo.conference.common.impl;

import android.os.Message;
import android.util.Log;

import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.confctrl.ConfCtrlService;
import com.prirozo.conference.confctrl.ConferenceCommon;
import com.prirozo.conference.confctrl.UserCommon;
import com.prirozo.conference.confctrl.jni.ConfCtrlJni;
import com.prirozo.conference.domain.ConferenceBean;
import com.prirozo.conference.domain.LoginBean;
import com.prirozo.conference.transfer.Config;
import com.prirozo.conference.video.VideoCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * CONFERENCE业务接口类
 */
public class ConferenceCommonImpl extends BaseCommon implements ConferenceCommon {

    private final Logger log = Logger.getLogger(getClass()); // 公共日志类
    /**
     * Static, so the factory is fetched once when the class is loaded and shared by all instances.
     */
    private static CommonFactory commonFactory = CommonFactory.getInstance();
    // 会议控制接口类
    private ConfCtrlService confCtrlService = null;

    // 用户列表
    UserCommonImpl userCommon;
    // 视频列表
    VideoCommon videoCommon;
    // 白板信息
    DocCommonImpl docCommon;
    // 参会类型
    private int joinStatus = 1;
    // 本人uid
    private int uid = -1;
    // 公聊聊天权限
    private boolean publicChatPriviledge = true;
    // 私聊权限
    private boolean privateChatPriviledge = false;
    /**
     * Null until checkUser or an initConfig overload runs; the getParam overloads taking a
     * LoginBean dereference it without a check.
     */
    private Config config;
    /**
     * Cached configuration string built by getParam(LoginBean); both leave methods reset it to
     * null so the next call rebuilds it.
     */
    private String param;
    /**
     * The setters below store the caller's list reference for each of these three lists, and
     * getConfById searches all three.
     */
    private List<ConferenceBean> confList = new ArrayList<ConferenceBean>();//会议列表
    private List<ConferenceBean> openConfList = new ArrayList<ConferenceBean>();//开放的会议列表
    private List<ConferenceBean> myConfList = new ArrayList<ConferenceBean>();//我的会议列表
    /**
     * 录制状态
     */
    private boolean isRecording = false;

    public ConferenceCommonImpl() {
        this.confCtrlService = ConfCtrlService.getInstance();
    }



    public boolean isPublicChatPriviledge() {
        return publicChatPriviledge;
    }

    public boolean isPrivateChatPriviledge() {
        return privateChatPriviledge;
    }


    /**
     * The first call records the bean's uid; after that, param is rebuilt only when nothing is
     * cached or the bean's uid differs from the recorded one. For example, with uid 5 recorded, a
     * bean with uid 7 rebuilds param on every call, because the recorded uid stays 5.
     */
    public String getParam(LoginBean loginBean){
        if (uid == -1){
            uid =  loginBean.getUid();
        }
        if (null == param || uid != loginBean.getUid()){
            param = config.getConfigString(loginBean);
        }
        return param;
    }

    public String getParam(LoginBean loginBean, boolean isBackTag) {
        // Builds a fresh string on each call, with no caching.
        return config.getConfigString(loginBean,isBackTag);
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public int getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(int joinStatus) {
        this.joinStatus = joinStatus;
    }

    /////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////// 功能接口//////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////

    public LoginBean checkUser(LoginBean self) {
        // Creates the Config lazily so validation works before any initConfig call.
        if (config == null){
            config = new Config();
        }
        return  config.validateUser(self);
    }
    /** 加入会议
     * @param conferenceNumber 会议号
     */
    public void joinConference(String conferenceNumber){
        Log.i("joinConference", "joinConferenceiii"+conferenceNumber);
        try {
            // An InterruptedException is caught and printed here, so the method returns normally
            // either way.
            confCtrlService.joinConf(conferenceNumber);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * @return Config
     */
    public Config initConfig() {
        config = new Config();
        return config;
    }

    /** 加载必要类 用于生成根Bean
     * @param loginBean
     */
    public Config initConfig(LoginBean loginBean) {
        log.info("Login:config LoginBean:" + loginBean.getUsername());
        // A non-zero uid from the previous Config is copied into the new bean, so rebuilding keeps
        // the uid; logout sets it to 0 to stop this.
        if (config != null&&config.getLoginBean()!=null&& config.getLoginBean().getUid()!=0){
            loginBean.setUid(config.getLoginBean().getUid());
            log.info("config Username:" + loginBean.getUsername() + " Uid:" + loginBean.getUid());
        }
        config = new Config(loginBean);
        // If param is already cached and the uid matches, getParam returns the old string instead
        // of one built from the new Config.
        param = getParam(loginBean);
        return config;
    }

    @Override
    public void initConfig(String tag, String conferenceNumber) {
        config = new Config(tag);
        // The tag is used directly as param, and the conference bean is looked up by number and
        // attached to the new Config.
        param = tag;
        ConferenceBean confBean = Config.getConferenceBean(conferenceNumber);
        config.setMyConferenceBean(confBean);
    }

    /**
     * @param conferenceNumber 会议号
     * @return ConferenceBean
     */
    public ConferenceBean getConferenceByID(String conferenceNumber){
        return Config.getConferenceByNumber(conferenceNumber);
    }
    /**
     * @param conferenceNumber 根据id 条件会议
     * @return ConferenceBean
     */
    public ConferenceBean getConfById(String conferenceNumber){
        // Scans confList, openConfList and myConfList in that order without stopping at a match,
        // so a later hit overrides an earlier one. A number found in both confList and myConfList
        // yields the myConfList bean, and null comes back when nothing matches. A null
        // conferenceNumber throws as soon as any list has an element.
        ConferenceBean confBean = null;
        List<ConferenceBean> confList = this.confList;
        if (this.confList.size() != 0 && !this.confList.isEmpty()){
            for (ConferenceBean c : this.confList) {
                log.info("conf id:" + c.getId());
                if (conferenceNumber.equals(c.getId())) {
                    confBean = c;
                }
            }
        }
        if (openConfList.size() != 0 && !openConfList.isEmpty()){
            for (ConferenceBean c : openConfList) {
                log.info("conf id:" + c.getId());
                if (conferenceNumber.equals(c.getId())) {
                    confBean = c;
                }
            }
        }
        if (myConfList.size() != 0 && !myConfList.isEmpty()){
            for (ConferenceBean c : myConfList) {
                log.info("conf id:" + c.getId());
                if (conferenceNumber.equals(c.getId())) {
                    confBean = c;
                }
            }
        }
        return confBean;
    }

    public ConferenceBean isLogin(String conferenceNumber){
        return getConfById(conferenceNumber);
    }

    /**
     * @return Config
     */
    public Config getConfig() {
        System.out.println("getConfig ");
        // Only a Config whose bean carries an error code other than "0" is rebuilt from its stored
        // LoginBean; a null Config or a null bean is returned as is.
        if (config != null && config.getConfigBean() != null
                && "0".equals(config.getConfigBean().getErrorCode()) == false) {
            config = initConfig(config.getLoginBean());
        }
        return config;
    }


    public void setConfList(List<ConferenceBean> confList) {
        this.confList = confList;
    }

    public void setOpenConfList(List<ConferenceBean> openConfList) {
        this.openConfList = openConfList;
    }

    public void setMyConfList(List<ConferenceBean> myConfList) {
        this.myConfList = myConfList;
    }
    public List<ConferenceBean> getOpenConfList() {
        return openConfList;
    }

    public List<ConferenceBean> getMyConfList() {
        return myConfList;
    }

    public String getParam() {
        // Returns the static tag from Config, not the param field.
        return Config.getTag();
    }
    public void setParam(String param) {
        this.param = param;
    }

    @Override
    public void initSDK() {
        confCtrlService.initSDK();
    }

    /**
     * Native init done: 0 is posted to the screen as 101 (init success), which registers the
     * meeting entry with the app server.
     */
    @Override
    public void onInitSDK(int state) {
        log.info("onInitSDK state = " + state);
        if (state == RESULT_SUCCESS) {
            handler.sendEmptyMessage(101);
        }
    }

    public void setLogPath(String path) {
        confCtrlService.setLogPath(path);
    }



    /** 用户离开会议接口
     */
    public void leaveConference() {
        ((AudioCommonImpl) commonFactory.getAudioCommon()).destroyVoe();
        ((VideoCommonImpl) commonFactory.getVideoCommon()).clearVideo();
        // Fetched now and read later on the timer thread.
        userCommon = (UserCommonImpl) commonFactory.getUserCommon();
        videoCommon = (VideoCommonImpl) commonFactory.getVideoCommon();
        // Runs on the timer's thread one second after the call, after audio and video have already
        // been torn down.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                docCommon = (DocCommonImpl) commonFactory.getDocCommon();
                if (null == userCommon.getSelf()) {
                    log.info("self is null!!!!");
                }
                docCommon.clearDocs();
                userCommon.cleanUserList();
                confCtrlService.ctrl_Leave_Conference("ccc");
                param = null;
                // Marks the conference as left; ConfManageCommonImpl.onJoinConf clears this again
                // on join state 0.
                CallbackManager.IS_LEAVED = true;
            }
        };
        // A new daemon timer is created on each call, so a pending leave does not keep the JVM
        // from exiting.
        Timer timer = new Timer(true);
        timer.schedule(timerTask, 1000);
    }

    /**
     * Same sequence as leaveConference, but it uses the service's no-argument leave and leaves
     * CallbackManager.IS_LEAVED unchanged.
     */
    public void leaveConferenceNotDestroySDK() {
        ((AudioCommonImpl) commonFactory.getAudioCommon()).destroyVoe();
        ((VideoCommonImpl) commonFactory.getVideoCommon()).clearVideo();
        userCommon = (UserCommonImpl) commonFactory.getUserCommon();
        videoCommon = (VideoCommonImpl) commonFactory.getVideoCommon();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                docCommon = (DocCommonImpl) commonFactory.getDocCommon();
                if (null == userCommon.getSelf()) {
                    log.info("self is null!!!!");
                }
                docCommon.clearDocs();
                userCommon.cleanUserList();
                confCtrlService.ctrl_Leave_Conference();
                param = null;
            }
        };
        Timer timer = new Timer(true);
        timer.schedule(timerTask, 1000);
    }

    public void logout() {
        if (config != null&&config.getLoginBean()!=null) {
            // Resetting the uid to 0 stops initConfig(LoginBean) from carrying it into the next
            // Config.
            config.getLoginBean().setUid(0);
        }
    }

    /** 关闭会议接口
     */
    public void closeConference() {
        // Calls the JNI layer directly rather than going through ConfCtrlService.
        ConfCtrlJni.closeConference();
    }

    /**
     * 设置录制状态
     */
    public int beginRecord(boolean select){
        return  confCtrlService.beginRecord(select);
    }

    public void onBeginRecordSuc(){
        // The flag changes before the message is posted, so the handler already sees isRecording
        // as true.
        isRecording = true;
        handler.sendEmptyMessage(BEGINRECORDSUC);
    }

    public void onBeginRecordFailed(){
        // A failed start or stop leaves isRecording unchanged.
        handler.sendEmptyMessage(BEGINRECORDFAILED);
    }

    public void onEndRecordSuc(){
        isRecording = false;
        handler.sendEmptyMessage(ENDRECORDSUC);
    }

    public void onEndRecordFailed(){
        handler.sendEmptyMessage(ENDRECORDFAILED);
    }


    @Override
    public void cancelInvitePhone(String sipNumber, int sipProtocol) {

        confCtrlService.cancelInvitePhone(sipNumber,sipProtocol);
    }

    @Override
    public void invitePhones(String account, int timeout, String remark, int sipProtocol) {
        confCtrlService.invitePhones(account,timeout,remark,sipProtocol);
    }


    public void onReconnectServer(int state){
        log.info("onReconnectServer result = " + state);
        // The reconnect state travels in arg1.
        Message message = handler.obtainMessage(RECONNECTING);
        message.arg1=state;
        handler.sendMessage(message);
    }

    public void onJoinConference(int result) {
        Log.i("joinConference", "onJoinConference"+result);
        log.info("onJoinConference reault == " + result);
        Log.d("handler", "类名："+handler.getClass().getName());
        // The join result code itself is sent as the message's what value.
        handler.sendEmptyMessage(result);
    }

    public void onLeaveConference(int result) {
        log.info("onLeaveConference result = " + result);
        // The result is also boxed into obj.
        Message message = handler.obtainMessage(LEAVE, result);
        message.obj = result;
        handler.sendMessage(message);
    }

    public void onEnablePublicChat(boolean state) {
        log.info("onEnablePublicChat state = " + state);
        // Posts CHAT_PUBLIC_ON or CHAT_PUBLIC_OFF, then stores the state that
        // isPublicChatPriviledge reports.
        if (state) {
            handler.sendEmptyMessage(UserCommon.CHAT_PUBLIC_ON);
        } else {
            handler.sendEmptyMessage(UserCommon.CHAT_PUBLIC_OFF);
        }
        publicChatPriviledge = state;

    }


    public void onInvitePhoneConfirm(String userId, Boolean bAccept) {
        Message message = handler.obtainMessage(INVITEPHONE);
        message.obj = userId;
        // An accepted invitation maps to arg1 1 and a refused one to 0; a null bAccept throws when
        // unboxed.
        message.arg1 = (bAccept ? 1 : 0);
        handler.sendMessage(message);
    }

    public void onCallAtt(boolean connected,int sipProtocol,int slave) {
        Message message = handler.obtainMessage(CALLATT);
        // obj carries the boxed connection flag, arg1 the SIP protocol and arg2 the slave value.
        message.obj=connected;
        message.arg1 = sipProtocol;
        message.arg2 = slave;
        handler.sendMessage(message);
    }

    @Override
    public void callReson(int state, int id) {
        confCtrlService.callReson(state, id);
    }

    @Override
    public void userRole2Host() {
        confCtrlService.userRole2Host();
    }
    @Override
    public void userRole2Attendee() {
        confCtrlService.userRole2Attendee();
    }

}
