/*
 * Wraps the native conference library (ConfCtrlJni) in one shared instance that the rest of the
 * app reaches through getInstance. Most methods turn Java strings into a byte array plus its byte
 * length and forward them to the matching native call. The text encoding differs by call: the
 * platform default charset for the join, leave and init configuration, UTF-8 for phone numbers,
 * and UTF-16 through the "unicode" charset for user names. initSDK hands a CallbackManager to
 * confInit and then reports RESULT_SUCCESS to the ConferenceCommon held by CommonFactory.
 */
package com.prirozo.conference.confctrl;

import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.confctrl.jni.ConfCtrlJni;
import com.prirozo.conference.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

public class ConfCtrlService {

    private Logger log = Logger.getLogger(ConfCtrlService.class.getName());

    /**
     * Created on the first getInstance call; every later call returns that same object.
     */
    private static ConfCtrlService instance = null;
    /**
     * Built by initSDK on its first run, reused after that, and passed to ConfCtrlJni.confInit as
     * its first argument.
     */
    private CallbackManager callback;

    private ConfCtrlService() {
    }

    public static ConfCtrlService getInstance() {
        if (instance == null) {
            instance = new ConfCtrlService();
        }
        return instance;
    }

    public void joinInit() {

    }

    /**
     * 加入会议的接口方法
     *
     * @param config ：参数的JSON串格式
     * @throws InterruptedException
     */
    public void joinConf(String config) throws InterruptedException {
        // A null config is logged and the method returns, so no native join is attempted.
        if (config == null) {
            log.info("config is null");
            return;
        }
        log.info("joinConf " + "\n" + config);
        // getBytes() uses the platform default charset, and the length sent is the byte count, not
        // the character count: under UTF-8 a config with 10 Chinese characters is sent as 30
        // bytes.
        ConfCtrlJni.joinConf(config.getBytes(), config.getBytes().length);
    }

    /**
     * 退出会议接口方法
     */
    public void ctrl_Leave_Conference(String leaveType) {
        // Only the length of leaveType is logged, not its text; leaveType must not be null,
        // because its length is read before any native call.
        log.info("leaveType :" + leaveType.length());
        // leaveConf runs first, and then confExit receives the leave type as default-charset
        // bytes; the overload without arguments below does only the leaveConf step.
        ConfCtrlJni.leaveConf();
        ConfCtrlJni.confExit(leaveType.getBytes(),
                leaveType.getBytes().length);
    }

    public void ctrl_Leave_Conference() {
        ConfCtrlJni.leaveConf();
    }

    public int getSelfID() {
        return ConfCtrlJni.getSelfID();
    }

    /**
     * 初始化SDK，创建回调地址
     */
    private String config = "aaa";
    private boolean isConfInit = false;

    public void initSDK() {
        if (!isConfInit) {
            System.out.println("initSDK()");
            // The callback manager is created only once, so a repeat call hands the same object to
            // confInit.
            if (callback == null) {
                callback = new CallbackManager();
            }
            // Sends the bytes of the config field, with their byte count as the length.
            ConfCtrlJni.confInit(callback, config.getBytes(),
                    config.getBytes().length);
            isConfInit = false;
            // Reports RESULT_SUCCESS to the factory's ConferenceCommon straight after confInit,
            // without reading any result from it.
            CommonFactory.getInstance().getConferenceCommon().onInitSDK(ConferenceCommon.RESULT_SUCCESS);
        }
    }

    /**
     * 设置SDK日志路径
     *
     * @param log_path 日志目录
     */
    public void setLogPath(String log_path) {
        // Unlike most calls in this class, the path is passed as a String, not as a byte array.
        ConfCtrlJni.setLogPath(log_path);
    }

    /**
     * 修改自己的名字
     *
     * @param id     用户ID
     * @param myName 新名字
     */
    public void setUserName(int id, String myName) {
        byte[] bname = null;
        try {
            // Java's "unicode" charset is UTF-16, which writes a byte-order mark followed by
            // big-endian code units; those bytes then go through
            // StringUtil.removeUnicodeByteTitle.
            bname = StringUtil.removeUnicodeByteTitle((myName.getBytes("unicode")));
            // When StringUtil.isBigendian() returns true, changeBytes swaps the two bytes of each
            // unit, so 00 41 becomes 41 00.
            if (StringUtil.isBigendian())
                bname = changeBytes(bname);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sends the user id with the prepared bytes and their byte length, which is two bytes for
        // each UTF-16 unit kept.
        ConfCtrlJni.setUserName(id, bname, bname.length);
    }

    /**
     * 发起录制
     *
     * @param operFlag:ture：开始录制；false：终止录制
     */
    public int beginRecord(boolean operFlag) {
        // Returns the native result unchanged: true asks to start recording and false asks to stop
        // it.
        return ConfCtrlJni.beginRecord(operFlag);
    }

    /**
     * 取消手机邀请
     *
     * @param phoneID   :邀请手机的序号
     * @param errorCode :错误码（未使用）
     */
    public void cancelInvitePhone(String phoneID, int errorCode) {
        byte[] bxml = null;
        try {
            // The phone id is sent as UTF-8 bytes.
            bxml = phoneID.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ConfCtrlJni.cancelInvitePhone(bxml, bxml.length);
    }

    /**
     * 邀请手机加入
     *
     * @param phoneArray :被邀请者的手机号
     * @param count:被邀请者的手机号的手机数量
     */
    public void invitePhones(String phoneArray, int count, String nameArray, int nameCount) {
        byte[] bxml = null;
        byte[] bname = null;
        try {
            // Phone numbers are encoded as UTF-8, but names use UTF-16 through "unicode", without
            // the byte swap that setUserName applies.
            bxml = phoneArray.getBytes("utf-8");
            bname = StringUtil.removeUnicodeByteTitle(nameArray.getBytes("unicode"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The lengths sent are the byte counts of the two encoded arrays, not the count and
        // nameCount arguments.
        ConfCtrlJni.invitePhones(bxml, bxml.length, bname, bname.length);
    }

    public void callReson(int callId, int reason) {
        // The first native argument is always true when the call comes through this method.
        ConfCtrlJni.callReson(true, callId, reason);
    }

    public void userRole2Host() {
        ConfCtrlJni.userRole2Host();
    }

    public void userRole2Attendee() {
        ConfCtrlJni.userRole2Attendee();
    }

    /**
     * 字节序转换：交换每两个相邻字节
     */
    public static byte[] changeBytes(byte[] b) {
        // The input length must be even: each pass copies bytes i and i+1 crosswise, so {1,2,3,4}
        // becomes {2,1,4,3}, and an odd length would read past the end of b.
        byte[] result = new byte[b.length];
        for (int i = 0; i < result.length; i += 2) {
            result[i] = b[i + 1];
            result[i + 1] = b[i];
        }
        return result;
    }
}
