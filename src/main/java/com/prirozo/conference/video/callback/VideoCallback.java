/*
 * Declares the video events a conference layer reports to the app, keyed by user and channel ids:
 * frame data, new or updated devices, resolution changes, open and close results, software encode
 * and decode switches, SVC level requests and enrollment completion.
 */
package com.prirozo.conference.video.callback;

public interface VideoCallback {
    void onVideoData(byte[] bytes, int userID, int channelID) ;
    void onNewVideo(int userID, int channelID) ;
    void onResolutionChanged(int channelID,int newWidth,int newHeigth) ;
    void onDecoderResolutionChanged(int channelID,int newWidth,int newHeigth) ;
    void onDeviceUpdate(int userID,int channelID,boolean bRemove) ;
    void onOpenVideo(boolean bSuccess) ;
    void onVideoClose(int channelID) ;
    void onChannelLiveUpdate(int channelID, boolean bIsLiveVideo) ;
    void onSwitchToSoftDecode(int channelID, boolean needSwitch) ;
    void onSwitchToSoftEncode(boolean needSwitch) ;
    void onNeedChangeSvcLevel(boolean localVideo,int channelID,int svcLevel) ;
    void onEnrollCompleted() ;
}
