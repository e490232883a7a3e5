/*
 * Bridges a native video service and the UI layer of a conference client. Outgoing requests, such
 * as opening, closing, syncing or setting SVC for a channel, go to the VideoService singleton.
 * Callbacks from that service update per-channel state and user flags, then post numbered messages
 * to the inherited handler. Shared state lives in three maps keyed by channel ID: channel to user
 * for video devices, channel to user for synced video, and channel to DecoderBean for decoding.
 * openVideo must run before addSurfaceHanlder and before frame delivery, because both act only on
 * channels already in the decoder map; closeVideo, releaseDecoder and clearVideo tear that state
 * down.
 */
package com.prirozo.conference.common.impl;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.domain.UserBean;
import com.prirozo.conference.video.AvcHardDecoder;
import com.prirozo.conference.video.AvcHardEncoder;
import com.prirozo.conference.video.DecoderBean;
import com.prirozo.conference.video.VideoCommon;
import com.prirozo.conference.video.VideoService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class VideoCommonImpl extends BaseCommon implements VideoCommon {
	/**
	 * Message code for each copied frame posted to a channel's surface handler on the soft-decode
	 * path, and the code cleared from that queue when a copy runs out of memory.
	 */
	private static final int VIDEO_SYNC = 8888;
	/**
	 * Static, so all instances share it; onVideoInfo overwrites it with the channel reported for
	 * the local user.
	 */
	public static int LOCAL_VIDEO_CHANNEL_ID = -3; //本地视图的频道;
	private Logger log;// 日志信息
	/** 视频服务 */
	private VideoService videoService;
	/** 用户服务 */
	private UserCommonImpl userCommon;
	/** 视频控制器，key:通道ID，value：用户ID */
	private Map<Integer, Integer> videoDevideMap;// 保存hashmap

	/** 同步视频map,key:channelID,value:uid */
	private Map<Integer, Integer> videoSyncMap;
	/** 是否打开过视频 */
	private boolean isHaveOpenVideo;
	/** 视频宽度 */
	public int mWidth;
	/** 视频高度 */
	public int mHeight;
	/** 录制状态Map<channelid, 是否录制> */
	private Map<Integer, Boolean> videoRecordMap;

	// 是否硬编码
	private boolean isHardCodec;

	/**
	 * Selects the branch onVideoData takes and whether openVideo and releaseDecoder handle
	 * hardware decoders; the constructor sets it from the SDK level, and setHardDecode can
	 * override it.
	 */
	private boolean isHardDecode;// 是否硬解码

	/**
	 * Written by onEnablePreview and read through isVideoPreviewPriviledge.
	 */
	private boolean videoPreviewPriviledge;// 是否允许视频预览

	/** 解码器，记录解码状态,key:channelId */
	private Map<Integer, DecoderBean> decoders;

	public VideoCommonImpl() {
		videoService = VideoService.getInstance();
		// 新建视频map，保存hashmap<channelID,uid>
		videoDevideMap = new HashMap<Integer, Integer>();
		videoSyncMap = new HashMap<Integer, Integer>();
		// The cast ties this class to the concrete user implementation returned by the factory.
		userCommon = (UserCommonImpl) CommonFactory.getInstance().getUserCommon();
		log = Logger.getLogger(getClass().getSimpleName());
		isHaveOpenVideo = false;
		isHardCodec = AvcHardEncoder.IsSupportHardEncode();
		// The default capture size is 176x144, raised to 352x288 only when the device reports
		// hardware encoding support.
		mWidth = 176;
		mHeight = 144;
		if (isHardCodec) {
			// 支持硬编码时使用较大的采集分辨率
			mWidth = 352;
			mHeight = 288;
		}
		videoRecordMap = new HashMap<Integer, Boolean>();

		// 硬解码支持
		isHardDecode = Build.VERSION.SDK_INT >= 14;

		videoPreviewPriviledge = false;

		decoders = new HashMap<Integer, DecoderBean>();

	}

	/**
	 * A new size is accepted only with hardware encoding; otherwise the service is reinitialised
	 * with the current size. The frame rate is always 15.
	 */
	public void setResolution(int width, int height) {
		if (isHardCodec)
		{
			mWidth = width;
			mHeight = height;
		}
		initializeMyVideo(mWidth, mHeight, 15);

	}

	@Override
	public void sendMyVideoData(byte[] data, int height, boolean bKeyFrame, int frame, int angle, boolean bRGB) {
		videoService.sendVideoData(data, height, bKeyFrame, frame, angle, bRGB);
	}

	@Override
	public void openVideo(int channelID, final SurfaceView surface) {
		Log.i("VideoCommonImpl", "openVideo channelID = " + channelID);
		// The first open of a channel creates a DecoderBean in state -1. Later opens reuse it and
		// only attach a hardware decoder if none exists yet, so repeated opens never build a
		// second decoder. A null surface leaves the codec null, and the hard path then drops that
		// channel's frames until an open arrives with a surface.
		if (!decoders.containsKey(channelID)) {
			// 初始化decoders
			decoders.put(channelID, new DecoderBean(channelID, -1));
			if (isHardDecode) {
				if (surface != null) { // 硬解
					AvcHardDecoder hmc = new AvcHardDecoder();
					videoService.setHardDecoder(channelID, true);
					hmc.initDecoder(surface);
					decoders.get(channelID).setmCodec(hmc);
				}
			}
		} else {
			if (isHardDecode) {
				if (decoders.get(channelID).getmCodec() == null) {
					if (surface != null) { // 硬解，尚无解码器
						AvcHardDecoder hmc = new AvcHardDecoder();
						videoService.setHardDecoder(channelID, true);
						hmc.initDecoder(surface);
						decoders.get(channelID).setmCodec(hmc);
					}
				}
			}
		}
		// The service open runs on every call, whether or not a decoder was created.
		videoService.openVideo(channelID);
	}

	@Override
	public void closeVideo(int channelID) {
		Log.i("VideoCommonImpl", "closeVideo channelID = " + channelID);
		// After leaving the meeting this returns before the service close and decoder release, so
		// the bean stays until clearVideo.
		if (CallbackManager.IS_LEAVED) {
			return;// 已离开会议就不要关闭视频了。
		}
		videoService.closeVideo(channelID);
		releaseDecoder(channelID);
	}

	/**
	 * 视频数据回调
	 * 
	 * @param frameDataBytes
	 *            视频帧数据
	 * @param wirteCount
	 *            视频帧数据长度
	 * @param channelID
	 *            id 通道ID
	 */
	@Override
	public synchronized void onVideoData(byte[] frameDataBytes, int wirteCount, int channelID) {
		// Synchronized, like releaseDecoder and the block in clearVideo, so a decoder is not
		// released while a frame is being handled. On the hard path each frame goes to the codec,
		// and 5010 is posted only after the first frame that decodes successfully; decState 1 then
		// stops repeats. The soft path needs a surface handler registered through
		// addSurfaceHanlder.
		if (isHardDecode) {
			// 硬解视频回调Handler解码
			if (decoders.containsKey(channelID) && decoders.get(channelID).getmCodec() != null
					&& decoders.get(channelID).getmCodec().decodeFrame(frameDataBytes, wirteCount) == AvcHardDecoder.AVC_DECODE_STATE_TRUE) {
				if (decoders.get(channelID).getDecState() != 1) {
					// 通知解码开始
					Message msg = handler.obtainMessage(5010);
					msg.arg1 = channelID;
					handler.sendMessage(msg);
					decoders.get(channelID).setDecState(1);// 更新视频解码开始状态
				}
			}
		} else {
			if (decoders.containsKey(channelID) && decoders.get(channelID).getSurfaceHandler() != null) {
				if (decoders.get(channelID).getDecState() != 1) {
					// 通知解码开始
					Message msg = handler.obtainMessage(5010);
					msg.arg1 = channelID;
					handler.sendMessage(msg);
					decoders.get(channelID).setDecState(1);// 更新视频解码开始状态
				}
				byte[] buf = null;
				try {
					if (decoders.get(channelID) != null && decoders.get(channelID).getSurfaceHandler() != null) {
						// Only the first wirteCount bytes are copied, so the posted message owns
						// its own array and stays apart from later changes to frameDataBytes.
						buf = new byte[wirteCount];
						System.arraycopy(frameDataBytes, 0, buf, 0, wirteCount);
						if (buf != null) {
							Message message = decoders.get(channelID).getSurfaceHandler().obtainMessage(VIDEO_SYNC, buf);
							message.arg1 = wirteCount;
							message.arg2 = channelID;
							message.sendToTarget();
						}
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// Removing the pending VIDEO_SYNC messages drops the frames already queued for
					// this channel, freeing their buffers.
					decoders.get(channelID).getSurfaceHandler().removeMessages(VIDEO_SYNC);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 同步视频开始回调
	 * 
	 * @param uid
	 *            用户ID
	 * @param channelID
	 *            通道ID
	 */
	@Override
	public void onNewVideo(int uid, int channelID) {// channeID视频通道
		// Two cases: another user's video is always recorded, but the local user's is recorded
		// only while that user's video is open. An unknown uid changes nothing.
		Log.i("VideoCommonImpl", "onNewVideo userId = " + uid + " channelID = " + channelID);
		UserBean user = userCommon.getUser(uid);
		if (user != null && user.getUid() != userCommon.getSelf().getUid()) {
			log.info("onNewVideo同步别人的");
			user.setShareVideo(true);
			videoSyncMap.put(channelID, uid);
			if (handler != null) {

				Message msg = handler.obtainMessage(5001);
				msg.arg1 = uid;
				msg.arg2 = channelID;
				handler.sendMessage(msg);

			} else {
				log.info("onNewVideo video handler = null" + uid + " channelID = " + channelID);
			}

			CommonFactory.getInstance().getUserCommon().onChangeVideoState(uid, true);
		} else if (user != null && user.isVideoOpen()) {
			log.info("onNewVideo 同步自己的" + user.isVideoOpen() + "setShareVideo" + user.isShareVideo());
			user.setShareVideo(true);
			videoSyncMap.put(channelID, uid);
			if (handler != null) {
				log.info("onNewVideo video handler 不等于 null");
				Message msg = handler.obtainMessage(5001);
				msg.arg1 = uid;
				msg.arg2 = channelID;
				handler.sendMessage(msg);
			} else {
				log.info("onNewVideo video handler = null" + uid + " channelID = " + channelID);
			}
			CommonFactory.getInstance().getUserCommon().onChangeVideoState(uid, true);
		}
	}

	/**
	 * 检测视频指定用户是否存在
	 * 
	 * @param uid
	 *            用户ID
	 * @param channelID
	 *            通道ID
	 * @return 用户是否存在
	 */
	private boolean checkUser(int uid, int channelID) {
		// Marks the user as having video and records the channel on the user and in the device
		// map; returns false when the uid is unknown.
		boolean found = true;
		// 获取指定用户
		UserBean userControl = userCommon.getUser(uid);
		// 用户通道
		if (userControl != null) {
			userControl.setHaveVideo(true);
			userControl.addChannel(channelID);
			videoDevideMap.put(channelID, uid);
		} else {
			found = false;
		}
		return found;
	}

	/**
	 * 视频分辨率情况
	 * 
	 * @param channelID
	 * @param width
	 * @param height
	 */
	@Override
	public void onVedioResolutionChanged(int channelID, int width, int height) {
		// 编码分辨率更新
		if (handler != null) {
			// Only the local user's channel updates the encode size, and only when the reported
			// size differs from the current one. The cap compares pixel area. With soft encoding,
			// 1280x720 (921600 > 307200) becomes 640x480. With hardware encoding, 1920x1080
			// (2073600 > 921600) becomes 1280x720, while 800x600 is kept as reported.
			if (videoDevideMap.containsKey(channelID) && userCommon.getSelf().getUid() == videoDevideMap.get(channelID)) {

				if ((mWidth != width) || (mHeight != height)) {

					if (!isHardCodec && (width * height > 640 * 480)) {
						mWidth = 640;
						mHeight = 480;
					}
					else if (width * height > 1280 * 720)// 最大编码分别率限制为720P
					{
						mWidth = 1280;
						mHeight = 720;
					} 
					else {
						mWidth = width;
						mHeight = height;
					}

					Message mEncodeMessage = handler.obtainMessage();
					mEncodeMessage.what = 5008;
					mEncodeMessage.arg1 = channelID;
					handler.sendMessage(mEncodeMessage);
				}
			} else if (videoDevideMap.containsKey(channelID) && userCommon.getSelf().getUid() != videoDevideMap.get(channelID)) {
				if (height != 0) { // 忽略高度为0的帧
					Message msg = handler.obtainMessage();
					msg.what = 4004;
					msg.arg1 = channelID;
					msg.obj = new int[] { width, height };
					handler.sendMessage(msg);
				}
			}
		}

	}

	@Override
	public void onDecoderResolutionChanged(int channelID, int width, int height) {
		// 解码分辨率更新
		if (handler != null) {
			// Decoder size changes are forwarded only for remote channels in the device map.
			if (videoDevideMap.containsKey(channelID) && userCommon.getSelf().getUid() != videoDevideMap.get(channelID)) {
				if (height != 0) { // 忽略高度为0的帧
					Message msg = handler.obtainMessage();
					msg.what = 4005;
					msg.arg1 = channelID;
					msg.obj = new int[] { width, height };
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Returns the live map, so callers see later changes and their changes affect this class.
	 */
	public Map<Integer, Integer> getSyncMap() {
		return videoSyncMap;
	}

	public Map<Integer, Integer> getDeviceMap() {
		return videoDevideMap;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getWidth() {
		return mWidth;
	}

	public void clearVideo() {
		// 清空视频监听
		closeMyVideo();
		if (!videoSyncMap.isEmpty()) {
			videoSyncMap.clear();
		}
		if (!videoDevideMap.isEmpty()) {
			videoDevideMap.clear();
		}
		synchronized (this) {
			if (!decoders.isEmpty()) {
				for (DecoderBean bean : decoders.values()) {
					if (bean.getmCodec() != null) {
						bean.getmCodec().releaseDecoder();
					}
					if (bean.getSurfaceThread() != null) {
						bean.getSurfaceThread().getLooper().quit();
					}
				}
				decoders.clear();
			}
		}
	}

	@Override
	public void openMyVideo() {
		// 打开视频
		log.info("openMyVideo");
		videoService.openMyVideo();
	}

	@Override
	public void closeMyVideo() {
		// 关闭视频
		log.info("closeMyVideo");
		videoService.closeMyVideo();
	}

	@Override
	public void initializeMyVideo(int width, int height, int frame) {
		// 初始化视频 相关参数设置
		isHaveOpenVideo = false;
		log.info("initializeMyVideo width =" + width + " height = " + height + " fps = " + frame);
		videoService.initializeMyVideo(width, height, frame);
	}

	/**
	 * 回调视频相关信息
	 * 
	 * @param uid
	 *            用户ID
	 * @param channelID
	 *            通道ID
	 * @param bVideosource
	 *            为true时表示视频关闭
	 */
	@Override
	public void onVideoInfo(int uid, int channelID, boolean bVideosource) {
		// True for bVideosource means the video closed. The channel is removed from or added to
		// the device map before the local-user check, so when the last channel closes, the size
		// test fails and 5005 is not sent.
		userCommon.isHaveVideo(uid, bVideosource);
		// 获取指定用户
		UserBean userControl = userCommon.getUser(uid);
		if (userControl != null) {
			if (bVideosource) {// 关闭视频
				userControl.removeChannel(channelID);
				videoDevideMap.remove(channelID);
				Message msg = handler.obtainMessage(5007);
				msg.arg1 = uid;
				msg.arg2 = channelID;
				handler.sendMessage(msg);
			} else {// 打开视频
				checkUser(uid, channelID);
				Message msg = handler.obtainMessage(5006);
				msg.arg1 = uid;
				msg.arg2 = channelID;
				handler.sendMessage(msg);
			}

			if (uid == userCommon.getSelf().getUid() && videoDevideMap.size() > 0) {
				// The shared local channel ID is updated before 5005 carries the same channel.
				LOCAL_VIDEO_CHANNEL_ID = channelID;
				Message msg = handler.obtainMessage(5005);
				msg.arg1 = channelID;
				handler.sendMessage(msg);
			}
			log.info("onVideoInfo userID = " + uid + " channelID" + channelID + " name = " + userControl.getUsername());

		}
	}

	/**
	 * 打开自己的视频回调
	 */
	@Override
	public void onOpenMyVideo(boolean isopen) {
		Log.i("VideoCommonImpl", "onOpenMyVideo:isopen=" + isopen);
		UserBean user = userCommon.getSelf();
		user.getRole();
		if (isopen) {
			isHaveOpenVideo = true;
			userCommon.onChangeVideoState(user.getUid(), true);
		} else {
			isHaveOpenVideo = false;
			userCommon.onChangeVideoState(user.getUid(), false);
		}
		log.info("onOpenMyVideo isOpen= " + isopen);

		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 5003;
			// The open flag travels as a boxed Boolean in obj, and the local uid travels in arg1.
			msg.obj = isopen;
			msg.arg1 = user.getUid();// self
			handler.sendMessage(msg);
		}
	}

	@Override
	public void setSyncVedio(int channelID, boolean bEnable) {
		Log.i("VideoCommonImpl", "setSyncVideo channelID = " + channelID + " isSync1 = " + bEnable);

		videoService.setVideoSync(channelID, bEnable);
		// Channel -1 stands for the local video; any other channel's user is looked up in the
		// device map.
		if (channelID != -1) {
			userCommon.onChangeVideoState(videoDevideMap.get(channelID), bEnable);
		} else {
			userCommon.onChangeVideoState(userCommon.getSelf().getUid(), bEnable);
		}
	}

	@Override
	public void onVideoClose(int channelID) {
		Log.i("VideoCommonImpl", "onVideoClose channelID = " + channelID);
		// 同步视频关闭
		if (videoSyncMap.get(channelID) != null) {
			Integer uId = videoSyncMap.remove(channelID);
			userCommon.getUser(uId).setShareVideo(false);
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 5002;
				msg.arg1 = channelID;
				msg.arg2 = uId;
				handler.sendMessage(msg);
			}
			CommonFactory.getInstance().getUserCommon().onChangeVideoState(uId, false);
		}
	}

	@Override
	public void exChange(int nChannelID1, int nChannelID2) {
		videoService.exChange(nChannelID1, nChannelID2);
	}

	/**
	 * The codec is released only while isHardDecode is true. The surface thread's looper is quit,
	 * and the bean is removed so the next openVideo starts fresh in state -1 and 5010 fires again.
	 */
	public synchronized void releaseDecoder(int channelID) {

		if (decoders.containsKey(channelID)) {
			if (isHardDecode) {
				if (decoders.get(channelID).getmCodec() != null) {
					decoders.get(channelID).getmCodec().releaseDecoder();
				}
			}
			if (decoders.get(channelID).getSurfaceThread() != null) {
				decoders.get(channelID).getSurfaceThread().getLooper().quit();
			}
			decoders.remove(channelID);
		}
	}

	@Override
	public void addSurfaceHanlder(HandlerThread surfaceThread, Handler surfaceHandler, int channalID) {
		// A handler for a channel not yet opened is dropped, so openVideo has to come first.
		if (decoders.containsKey(channalID)) {
			decoders.get(channalID).setSurfaceHandler(surfaceHandler);
			decoders.get(channalID).setSurfaceThread(surfaceThread);
		}
	}

	public boolean isHardDecode() {
		return isHardDecode;
	}

	public void setHardDecode(boolean isHardDecode) {
		this.isHardDecode = isHardDecode;
	}

	@Override
	public void setLiveVideo(int channelID, boolean bEnable) {
		Log.i("VideoCommonImpl", "setLiveVideo:channelID=" + channelID + ";isLive=" + bEnable);
		videoService.setLiveVideo(channelID, bEnable);
	}

	@Override
	public void onChannelLiveUpdate(int channelID, boolean bEnable) {
		Log.i("VideoCommonImpl", "onChannelLiveUpdate:channelID=" + channelID + ";isLive=" + bEnable);
		// The record map is updated before 4000 is posted, so a handler reading getRecordState
		// already sees the new value.
		updateRecordMap(channelID, bEnable);
		Message mEncodeMessage = handler.obtainMessage();
		mEncodeMessage.what = 4000;
		mEncodeMessage.obj = bEnable;
		mEncodeMessage.arg1 = channelID;
		handler.sendMessage(mEncodeMessage);


    }

    private void updateRecordMap(int channelID, boolean bEnable) {
        // Drops recorded states for channels no longer in the device map, using a snapshot copy of
        // that map, then stores the given state even if this channel is not in the device map.
        Map<Integer, Integer> deviceSnapshot = new HashMap<Integer, Integer>(videoDevideMap);
        // 移除已不存在的通道的录制状态
        Iterator<Integer> iterator = videoRecordMap.keySet().iterator();
        while (iterator.hasNext()) {
            Integer id = iterator.next();
            if (!deviceSnapshot.containsKey(id)) {
                iterator.remove();
            }
        }
        videoRecordMap.put(channelID, bEnable);
    }

	public boolean getRecordState(int ChannelID) {
		// An unknown channel or an empty map counts as not recording.
		if (videoRecordMap == null || videoRecordMap.size() < 1 || !videoRecordMap.containsKey(ChannelID)) {
			return false;
		}
		return videoRecordMap.get(ChannelID);
	}

    public void onErrMsg(int errCode){
        // Error code 1 posts 5011; any other code posts 5012.
        if (errCode == 1)
        {
            if (handler!=null)handler.sendEmptyMessage(5011);
        }
        else
        {
            if (handler!=null)handler.sendEmptyMessage(5012);
        }
    }

	@Override
	public void onSwitchToSoftEncode(boolean switchToSoftEncode) {
		// Switching to soft encoding clears isHardCodec; switching back queries hardware support
		// again. That flag sets the caps in onVedioResolutionChanged and whether setResolution
		// accepts a size. arg1 carries 1 for soft and 0 otherwise.
		if (switchToSoftEncode) {
			isHardCodec = false;
			Message msg = handler.obtainMessage();
			msg.arg1 = 1;
			msg.what = 5009;
			handler.sendMessage(msg);

		} else {
			isHardCodec = AvcHardEncoder.IsSupportHardEncode();
			Message msg = handler.obtainMessage();
			msg.arg1 = 0;
			msg.what = 5009;
			handler.sendMessage(msg);

		}

	}

	/**
	 * Sets the size directly, skipping the area caps, and posts 5008 without a channel in arg1.
	 */
	public void setLocalResolution(int width, int height) {
		mWidth = width;
		mHeight = height;

		Message msg = handler.obtainMessage();
		msg.what = 5008;
		handler.sendMessage(msg);
	}

	/**
	 * The flag is stored before 5013 is posted, so its receiver can read the new value.
	 */
	public void onEnablePreview(boolean enable) {
		videoPreviewPriviledge = enable;
		if (handler != null) {
			handler.sendEmptyMessage(5013);
		}		
	}

	public boolean isVideoPreviewPriviledge() {		
		return videoPreviewPriviledge;
	}

	@Override
	public void onEnrollCompleted()
	{
	}

	@Override
	public void enableSvc(boolean enable, int streamID, int layerNum) {
		videoService.enableSvc(enable, streamID, layerNum);
	}

	@Override
	public boolean isSvcEnable(int streamID) {
		return videoService.isSvcEnable(streamID);
	}

	@Override
	public void setChannelSvc(int streamID, boolean enable, int width, int height) {
		Log.i("VideoCommonImpl", "setChannelSvc channelID=" + streamID + " width=" + width + " height=" + height);
		videoService.setChannelSvc(streamID, enable, width, height);
	}

	@Override
	public long getChannelSvcLevel(int streamID) {
		return videoService.getChannelSvcLevel(streamID);
	}

	@Override
	public void onNeedChangeSvcLevel(boolean bForward, int streamID, int srcLevel) {

		// Only the stream ID and source level are carried in the message; bForward is not.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.arg1 = streamID;
			msg.arg2 = srcLevel;
			msg.what = 5014;
			handler.sendMessage(msg);
		}

	}

	// 按层级设置频道svc分辨率，层级无效时按160计算
	public void changeSvcLevel(int channelID, int level, double scalimgW, double scalimgH) {
		if (level > 0) {
			// The scale is multiplied by the level before the result is truncated.
			// For example, scalimgW 1.5 at level 160 gives 240. A level of zero
			// or below falls back to 160.
			setChannelSvc(channelID, true, (int) (scalimgW * level), (int) (scalimgH * level));
		} else {
			setChannelSvc(channelID, true, (int) (scalimgW * 160), (int) (scalimgH * 160));
		}
	}
}
