/*
 * Relays each video event to the shared VideoCommon, but only while CallbackManager.IS_LEAVED is
 * false, so events that arrive after leaving are dropped. Most handlers log before that check, so
 * an event is still logged even when it is then ignored. Some events are renamed on the way:
 * onResolutionChanged goes to onVedioResolutionChanged, onDeviceUpdate to onVideoInfo and
 * onOpenVideo to onOpenMyVideo.
 */
package com.prirozo.conference.video.callback;

import android.util.Log;

import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.video.VideoCommon;

import java.util.logging.Logger;

public class VideoCallbackImpl implements  VideoCallback {

    /**
     * Fetched once in the constructor, so every callback uses the VideoCommon that CommonFactory
     * returned when this object was built.
     */
    private VideoCommon videoCommon;
    /**
     * A java.util.logging logger named after the simple class name; some handlers use it and
     * others use android.util.Log.
     */
    private Logger log ;

    public VideoCallbackImpl() {
        videoCommon = CommonFactory.getInstance().getVideoCommon();
        log = Logger.getLogger(this.getClass().getSimpleName());
    }

    @Override
    public void onVideoData(byte[] bytes, int userID, int channelID) {
        // The frame bytes pass straight through with no logging, unlike most other events.
        if (!CallbackManager.IS_LEAVED) {
            videoCommon.onVideoData(bytes,userID,channelID);
        }
    }

    @Override
    public void onNewVideo(int userID, int channelID) {
        log.info("onNewVideo userId = "+userID+" channelId = "+channelID);
        if (!CallbackManager.IS_LEAVED) {
            videoCommon.onNewVideo(userID,channelID);
        }
    }

    @Override
    public void onResolutionChanged(int channelID, int newWidth, int newHeigth) {
        log.info("onResolutinChanged channelId = "+channelID+" newWidth = "+newWidth+" newHeigth = "+newHeigth);
        if (!CallbackManager.IS_LEAVED) {
            videoCommon.onVedioResolutionChanged(channelID, newWidth, newHeigth);
        }
    }

    @Override
    public void onDecoderResolutionChanged(int channelID, int newWidth,int newHeigth) {
        log.info("onDecoderResolutionChanged channelId = "+channelID+" newWidth = "+newWidth+" newHeigth = "+newHeigth);
        // This event is written twice, once through java.util.logging and once to logcat under the
        // tag VideoCallbackImpl.
        Log.i("VideoCallbackImpl","onDecoderResolutionChanged channelId = "+channelID+" newWidth = "+newWidth+" newHeigth = "+newHeigth);
        if (!CallbackManager.IS_LEAVED) {
            videoCommon.onDecoderResolutionChanged(channelID,newWidth,newHeigth) ;
        }
    }

    @Override
    public void onDeviceUpdate(int userID, int channelID, boolean bRemove) {
        log.info("onDeviceUpdate userID = "+userID+" channelID = "+channelID+" isRemove = "+bRemove);
        if (!CallbackManager.IS_LEAVED) {
            // bRemove is passed on unchanged, so VideoCommon must tell an added device from a
            // removed one by this flag.
            videoCommon.onVideoInfo(userID,channelID,bRemove);
        }
    }

    @Override
    public void onOpenVideo(boolean bSuccess) {
        log.info("onOpenVideo isOpen = "+bSuccess);
        if (!CallbackManager.IS_LEAVED) {
            videoCommon.onOpenMyVideo(bSuccess);
        }

    }

    @Override
    public void onVideoClose(int channelID) {
        Log.i("VideoCallbackImpl","onVideoClose channelID = "+channelID);
        if (!CallbackManager.IS_LEAVED) {
            videoCommon.onVideoClose(channelID);
        }
    }

    @Override
    public void onChannelLiveUpdate(int channelID, boolean bIsLiveVideo) {
        Log.i("VideoCallbackImpl","onChannelLiveUpdate channelID = "+channelID+";isLive="+bIsLiveVideo);
        if (!CallbackManager.IS_LEAVED) {
            videoCommon.onChannelLiveUpdate(channelID,bIsLiveVideo);
        }
    }

    @Override
    public void onSwitchToSoftDecode(int channelID, boolean needSwitch) {

    }

    @Override
    public void onSwitchToSoftEncode(boolean needSwitch) {
        Log.i("VideoCallbackImpl","onSwitchToSoftEncode isneed="+needSwitch);
        if (!CallbackManager.IS_LEAVED) {
            videoCommon.onSwitchToSoftEncode(needSwitch);
        }
    }

    @Override
    public void onEnrollCompleted() {
        // Enrollment completion is not logged; only the leave flag decides whether it is
        // forwarded.
        if (!CallbackManager.IS_LEAVED) {
            videoCommon.onEnrollCompleted() ;
        }
    }

    @Override
    public void onNeedChangeSvcLevel(boolean localVideo, int channelID, int svcLevel) {
        Log.i("VideoCallbackImpl","onNeedChangeSvcLevel isLocal="+localVideo+" reason="+channelID+" type="+svcLevel);
        if (!CallbackManager.IS_LEAVED) {
            // The arguments reach VideoCommon in the order received: the local flag, the channel
            // id, then the level.
            videoCommon.onNeedChangeSvcLevel(localVideo,channelID,svcLevel);
        }
    }
}
