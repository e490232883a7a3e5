/*
 * Wraps the AudioService singleton: voice-engine creation and teardown, sending, receiving and
 * speaker volume are forwarded to it unchanged, while the microphone state is kept in static flags
 * shared by every instance. createVoe and stopSend clear isMICOn and startSend sets it before
 * delegating, so the flag follows the last request, not the engine's return code. Engine callbacks
 * become empty messages on the inherited handler, or are passed to the user common for device
 * status, and each message is skipped when no handler is set.
 */
package com.prirozo.conference.common.impl;

import android.content.Context;
import android.util.Log;

import com.prirozo.conference.audio.AudioCommon;
import com.prirozo.conference.audio.AudioService;
import com.prirozo.conference.common.CommonFactory;

import org.apache.log4j.Logger;

/**
 * PHONE业务接口类
 */
public class AudioCommonImpl extends BaseCommon implements AudioCommon {

    private Logger log = Logger.getLogger(getClass().getSimpleName());
    private AudioService audioService = null;
    // MIC是否开启
    public static boolean isMICOn = false;
    /**
     * PC是否使能MIC
     */
    public static boolean isPCopenMic = false;
    /**
     * 点击是否使用
     */
    public static boolean isClickUsed = true;
    /**
     * MIC是否好用
     */
    private boolean isMICWork = false;

    public AudioCommonImpl() {
        super();
        // The field initializer has already run, so audioService is null here and the singleton is
        // fetched on every construction.
        if (null == audioService) {
            audioService = AudioService.getInstance();
        }
    }
    /////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////功能接口//////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    /**
     * 返回mic开启状态
     * @return boolean 是否开启 true 开
     */
    public boolean isRecording() {
        // Reads the static flag, so every instance reports the same state, set by startSend and
        // cleared by createVoe and stopSend.
        return isMICOn;
    }

    public boolean isMICWork() {
        return isMICWork;
    }

    /**
     * Stores the flag and posts 51 when the microphone works or 50 when it doesn't, even when the
     * value is the same as before.
     */
    public void setMICWork(boolean isMICWork) {
        log.info("setMICWork isMICWork = " + isMICWork);
        this.isMICWork = isMICWork;
        if (null != handler) {
            if (isMICWork) {
                handler.sendEmptyMessage(51);
            } else {
                handler.sendEmptyMessage(50);
            }
        }
    }

    @Override
    public int createVoe(Context context) {
        isMICOn = false; // 初始化 mic选择状态
        return audioService.createVoe(context);
    }

    @Override
    public int destroyVoe() {
        return audioService.destroyVoe();
    }

    @Override
    public int startSend() {
        // Set before the call and regardless of its result, so a failed start still reads as
        // recording.
        isMICOn = true;
        return audioService.startSend();
    }

    @Override
    public int stopSend() {
        isMICOn = false;
        return audioService.stopSend();
    }

    @Override
    public int startReceive() {
        return audioService.startReceive();
    }

    @Override
    public int stopReceive() {
        return audioService.stopReceive();
    }

    @Override
    public int setSpeakerVolume(int val) {
        return audioService.setSpeakerVolume(val);
    }

    /////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////回调接口//////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onOpenAudioConfirm(boolean isCheck) {
        // A confirmed open posts message 1 and a refusal posts 0.
        log.info("onOpenAudioConfirm state = " + isCheck);
        if (isCheck) {
            if (null != handler) {
                handler.sendEmptyMessage(1);
            }
        } else {
            if (null != handler) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onAudioParamChanged(int type, int value, int tag, int reason) {
    }

    @Override
    public void onUpdateDeviceStatus(int type, boolean isEnable, boolean isSelect) {
        CommonFactory.getInstance().getUserCommon().
                onChangeAudioState(type, isEnable, isSelect);
    }

    @Override
    public void onSyncVoipCodec(int preset) {
        Log.i("AudioCommonImpl onSyncVoipCodec", "codecType=" + preset);
        log.info("isPcopenMic = " + isPCopenMic);
    }

    public void onErrMsg(int errType) {
        // Only error type 1 is reported, as message 101; other types are dropped.
        if (errType == 1) {
            if (null != handler) {
                handler.sendEmptyMessage(101);
            }
        }
    }

    public void setVolume(int volume) {
        setSpeakerVolume(volume);
    }
}
