/*
 * Builds and runs the phone conference video panel, a horizontal strip of video items. createView
 * inflates the layout, fills the strip with the local item first, then one item or name
 * placeholder per remote user, and registers a message handler with the video service. That
 * handler receives messages for added and removed channels, frame sizes, frames and render stops,
 * and updates the strip and the VideoMainView renderers kept in a map by channel id. Each item's
 * audio and video buttons start or stop local sending through the audio and video services.
 * Double-taps move the local view or a chosen remote view into a separate fullscreen layout and
 * back. The toggle flags and the channel map are shared by all these paths, and removeVideoViews
 * resets them when the list is rebuilt.
 */
package ht.sview.meeting.action.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.AudioCommonImpl;
import com.prirozo.conference.common.impl.UserCommonImpl;
import com.prirozo.conference.common.impl.VideoCommonImpl;
import com.prirozo.conference.confctrl.UserCommon;
import com.prirozo.conference.domain.UserBean;
import com.prirozo.conference.domain.VideoBean;

import ht.svbase.util.ResUtil;
import ht.sview.ASViewActivity;
import ht.sview.R;
import ht.sview.dialog.InConferenceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Registered as a click listener; onClick matches the camera-switch button by looking up its
 * resource id by name.
 */
public class ConferenceVideoPanel extends BaseConfActivity implements View.OnClickListener{

	private Logger logger = Logger.getLogger(getClass());
	public int currentChannelId = VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID;
	/**
	 * Starts at -3 and is never reassigned in this class; removeVideoItem compares removed channel
	 * ids against it.
	 */
	private int previousChannelId = -3;
	private int cameraCount = 1;
	/**
	 * Static, so it is shared across instances; each addVideoItem call replaces it, so
	 * getOperateLayout returns the operation bar of the most recently built item.
	 */
	private static LinearLayout operateLayout;
	private ArrayList<Map<String, Object>> channelList;
	private RelativeLayout rootLayout; 
	private List<RemoteVideoView> remoteVideoViews = new ArrayList<RemoteVideoView>();
	/**
	 * Remote renderers keyed by channel id. addVideoItem fills it, removeVideoViews clears it, and
	 * the double-tap, size (4005) and render-stop (5010) paths look views up in it.
	 */
	private Map<Integer, VideoMainView> videoViewsByChannel = new HashMap<Integer, VideoMainView>();
	private UserCommonImpl userCommon = (UserCommonImpl) CommonFactory.getInstance().getUserCommon();
	private VideoCommonImpl videoCommon = (VideoCommonImpl) CommonFactory.getInstance().getVideoCommon();
	private LocalVideoView localVideoView; 
	public boolean isVideoToggled = false;
	public boolean isAudioToggled = false;
	CommonFactory commonFactory = CommonFactory.getInstance(); 
	public AudioCommonImpl audioCommon = (AudioCommonImpl) commonFactory.getAudioCommon(); 
	public AudioManager audioManager;
	/**
	 * Each flag flips on every completed double-tap on its view and decides whether the next
	 * double-tap enters or leaves fullscreen.
	 */
	boolean isLocalFullscreen = false;
	boolean isRemoteFullscreen = false;
	public boolean isVideoDisabled = false;
	public boolean isAudioEnabled = false;
	private RelativeLayout localVideoParent;
	private FrameLayout remoteVideoParent;
	private VideoMainView remoteMainView;
	/**
	 * Written by a remote view's touch listener just before the event reaches
	 * remoteGestureDetector, so the detector knows which channel was tapped.
	 */
	private int selectedChannelId; 
	/**
	 * Index at which the next remote item is inserted. The local item at index 0 counts as one, so
	 * remote items sit after it and before placeholders, which are appended at the end.
	 */
	private int videoItemCount = 0;
	public LinearLayout videoContainer;
	boolean sizeFitted = true;
	/**
	 * Channels whose last reported size was wider than tall; setVideoFrame uses it to choose
	 * 176x144 instead of 144x176.
	 */
	List<Integer> landscapeChannelIds = new ArrayList<Integer>();
	private Button audioButton;
	private Button videoButton;
	
	private int videoWidth = 144;
	private int videoHeight = 176;
	
	private HorizontalScrollView videoScrollView;
	private boolean localViewAdded = false;
	Conference4PhoneActivity conferenceActivity;
	UserBean selfUser;
	private RelativeLayout fullscreenLayout;
	private FrameLayout conferenceFragmentLayout;
	private ImageView noVideoImage;
	private UserBean currentUser;
	private static final int zeroValue = 0;  
	private int viewHeight; 
	private int viewWidth;
	/**
	 * Static: it goes from 0 to 1 at the first non-zero height seen by any size listener and then
	 * stays 1.
	 */
	private static int firstLayoutDone = 0; 
	private int screenHeight;
	private int screenWidth;
	private int itemWidthPx;
	private int itemHeightPx;
	private Handler messageHandler;
	private GestureDetector localGestureDetector;
	private GestureDetector remoteGestureDetector; 
	
	public ConferenceVideoPanel(Conference4PhoneActivity instance, Handler handler) {
		super(instance);
		conferenceActivity=instance;
		selfUser = null;

		// Both layouts are looked up through the global ASViewActivity instance, not the inflated
		// panel, because fullscreen views are moved into that activity's layout.
		fullscreenLayout = (RelativeLayout) ASViewActivity.instance.findViewById(R.id.sview_comfor_VideoLay); 
		conferenceFragmentLayout = (FrameLayout) ASViewActivity.instance.findViewById(R.id.confVedioFragment);

		screenHeight = getDisplayHeight();
		screenWidth = getDisplayWidth();
		
		// Converted with the current density; for example, at density 2.0, 144dp becomes 288px and
		// 177dp becomes 354px.
		itemWidthPx = dpToPx(144);
		itemHeightPx = dpToPx(177);
		
		localGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				// onDoubleTapEvent also receives the down and move events of the second tap, so
				// acting on ACTION_UP alone swaps the view once per double-tap.
				if(e.getAction() == MotionEvent.ACTION_UP){
					// Leaving fullscreen re-adds the view to the parent saved on entry, drops it
					// back below the window with media-overlay Z order, and unlocks orientation.
					if(isLocalFullscreen){
						fullscreenLayout.removeAllViews();
						localVideoParent.addView(localVideoView);
						localVideoView.setZOrderOnTop(false);
						localVideoView.setZOrderMediaOverlay(true);
						conferenceFragmentLayout.setVisibility(View.VISIBLE);
						fullscreenLayout.setVisibility(View.GONE);
						ASViewActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}else{
						// The parent is saved before detaching so the exit branch can put the view
						// back. Z order on top makes the surface draw above the window, and
						// NOSENSOR locks rotation while fullscreen.
						localVideoParent = (RelativeLayout) localVideoView.getParent();
						localVideoParent.removeView(localVideoView);
						fullscreenLayout.removeAllViews();
						fullscreenLayout.addView(localVideoView);
						localVideoView.setZOrderOnTop(true);
						conferenceFragmentLayout.setVisibility(View.GONE);
						fullscreenLayout.setVisibility(View.VISIBLE);
						ASViewActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
					}
					
					isLocalFullscreen = !isLocalFullscreen;
				}
				return super.onDoubleTapEvent(e);
			}
		});
		
		remoteGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				if(e.getAction() == MotionEvent.ACTION_UP){
					
					// The loop selects the remote video view of the selected channel
					for(Map.Entry<Integer, VideoMainView> entry : videoViewsByChannel.entrySet()){
						VideoMainView videoMainView = entry.getValue();
						if(entry.getKey() == selectedChannelId){
							remoteMainView = videoMainView;
						}
					}
					
					// remoteMainView stays null until a tap has matched a mapped channel at least
					// once.
					if(remoteMainView == null){
						//no video item is selected
						return true;
					}
					if(isRemoteFullscreen){
						fullscreenLayout.removeAllViews();
						remoteVideoParent.addView(remoteMainView);
						remoteMainView.getSurfaceView().setZOrderOnTop(false);
						remoteMainView.getSurfaceView().setZOrderMediaOverlay(true);
						conferenceFragmentLayout.setVisibility(View.VISIBLE);
						fullscreenLayout.setVisibility(View.GONE);
						ASViewActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}else{
						// A View can have only one parent, so it is removed from its strip frame
						// before being added to the fullscreen layout; addView would throw
						// otherwise.
						remoteVideoParent = (FrameLayout) remoteMainView.getParent();
						remoteVideoParent.removeView(remoteMainView);
						remoteMainView.getSurfaceView().setZOrderOnTop(true);
						fullscreenLayout.removeAllViews();
						fullscreenLayout.addView(remoteMainView);
						conferenceFragmentLayout.setVisibility(View.GONE);
						fullscreenLayout.setVisibility(View.VISIBLE);
						ASViewActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
					}
					
					isRemoteFullscreen = !isRemoteFullscreen;

				}
				return super.onDoubleTapEvent(e);
			}
		});

		
	}

	/**
	 * Reads the default display size in pixels. The constructor calls it and the height variant
	 * once, so later rotations do not update screenWidth or screenHeight.
	 */
	protected int getDisplayWidth() {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	protected int getDisplayHeight() {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}

	protected int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
	}

	public static LinearLayout getOperateLayout() {
		return operateLayout;
	}

	public void setOperateLayout(LinearLayout operateLay) {
		operateLayout = operateLay;
	}

	/**
	 * Order matters: inflateLayout must run first because every later step uses localVideoView and
	 * videoContainer. setupVideoViews then fills the strip and installs the handler, and the local
	 * item is added after that.
	 */
	@Override
	public View createView(){
		inflateLayout();
		cameraCount = Camera.getNumberOfCameras();
		setupVideoViews();
		// The local item goes in at index 0 regardless of what refreshVideoList already added, so
		// it always comes first in the strip.
		addVideoItem(userCommon.getOwnID(), VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID);
		listenSizeChange(rootLayout.findViewById(R.id.fl));
		audioManager = (AudioManager) conferenceActivity.getSystemService(Context.AUDIO_SERVICE);
		return rootLayout;
	}

	private void setupVideoViews() {
		refreshVideoList();
		initMessageHandler();
	}

	/**
	 * Creates the view tree; the touch listener sends every touch on the local view to
	 * localGestureDetector and returns true so the whole double-tap sequence keeps arriving.
	 */
	private void inflateLayout() {
		channelList = new ArrayList<Map<String, Object>>();
		LayoutInflater inflater = LayoutInflater.from(conferenceActivity);
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.conference_videoview_phone, null);
		localVideoView = (LocalVideoView) rootLayout.findViewById(R.id.localVideo);
		videoContainer = (LinearLayout) rootLayout.findViewById(R.id.llVideoView);
		videoScrollView = (HorizontalScrollView) rootLayout.findViewById(R.id.scrollVideoView);
		localVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				localGestureDetector.onTouchEvent(event);
				return true;
			}

		});

		showConferenceVideo();
	}

	/**
	 * The pre-draw listener records width and height whenever a non-zero height differs from the
	 * last one stored. It returns true so drawing goes ahead. It is attached to the root frame and
	 * to every operation bar, and all of them write the same fields.
	 */
	private void listenSizeChange(final View view) {
		ViewTreeObserver vto = view.getViewTreeObserver(); 
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 	
			@Override
			public boolean onPreDraw() {
				if (view.getHeight() != zeroValue 
						&& viewHeight != view.getHeight()) { 
					viewWidth = view.getWidth();
					viewHeight = view.getHeight();

					if (firstLayoutDone == 0) { 
						firstLayoutDone++; 
					}
				}
				return true;
			}
		});
	}

	public void refreshVideoList() {
		if(userCommon == null){
			userCommon = (UserCommonImpl) CommonFactory.getInstance().getUserCommon();
		}
		if(videoCommon == null ){
			videoCommon = (VideoCommonImpl) CommonFactory.getInstance().getVideoCommon();
		}
		// Starts background polling and returns at once; the rest of this method does not wait for
		// selfUser to be set.
		waitForSelf();
		Map<Integer, Integer> synVideoList = videoCommon.getSyncMap();
		if(videoContainer.getChildCount() != 0){
			removeVideoViews();
		}

		LinkedList<UserBean> myList = userCommon.getUserArrayList();
		// Drops the first entry of the returned list before the rest is treated as remote users.
		myList.remove(0);
		// Adds one item for each synced channel other than the local one, with the map's value
		// used as the user id.
		if (synVideoList.isEmpty() == false) {
			for (Integer key : synVideoList.keySet()) {
				if (key != VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID) {
					int userID = synVideoList.get(key);
					addVideoItem(userID, key);
				}
			}
		}
		// hasChannelId becomes true as soon as any synced key is non-local. So placeholders appear
		// only when the sync map is empty or holds just the local key, and the user's first
		// channel is non-local. Example: sync map {LOCAL}, user channels [7] gives a placeholder;
		// sync map {7} gives none.
		for (UserBean user : myList) {   //remote
			boolean hasChannelId = false;
			for(Integer key : synVideoList.keySet()){
				if(user.getChannelIds().size()>0 ) {
					if( key == user.getChannelIds().get(0)){
						hasChannelId = true;
					}
				} 
				if(key != VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID){
					hasChannelId = true;
				}
			}
			if(hasChannelId == false && user.getChannelIds().size()>0 ){
				int channelId = user.getChannelIds().get(0);
				if(channelId != VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID){ 
					addVideoHolder(user.getUid()); 
				}
			}
		}
	}

	/**
	 * Keeps child 0 (the local item) and, for a host, also the last child. Example: with 5
	 * children as host, count becomes 3 and indices 1 to 3 are removed. Resetting videoItemCount
	 * to 1 places the next remote item right after the local one.
	 */
	private void removeVideoViews() { 
		int childCount = videoContainer.getChildCount()-1;
		if(userCommon.getSelf().getRole() == UserCommon.ROLE_HOST)
			childCount--;
		videoContainer.removeViews(1, childCount);
		videoItemCount = 1;
		videoViewsByChannel.clear();
		isVideoToggled = false;
		isVideoDisabled = false;
		isAudioEnabled = false;
	}
	
	/**
	 * For the local channel, resizes, enables the camera and shows the local view.
	 */
	protected void showVideoChannel(int channelId) { 
		if (channelId == VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID) {
			localVideoView.resize(-1, -1); 
			localVideoView.setCameraEnabled(true);
			localVideoView.setVisibility(View.VISIBLE);
		} else {
			RemoteVideoView remoteVideoView = null;
			if(remoteVideoView != null){
				remoteVideoView.invalidate();
				if(Conference4PhoneActivity.initialMode == 1){
					remoteVideoView.setVideoMode();
				}else if(Conference4PhoneActivity.initialMode == 3){
					remoteVideoView.setPreview(viewHeight);	
				}
				remoteVideoView.setGetVideoData(true);
				remoteVideoView.setChannel(channelId, true);
				HandlerThread handlerThread = new HandlerThread("SurfaceHandler");
				handlerThread.start();
				VideoFrameHandler surfaceHandler = new VideoFrameHandler(handlerThread.getLooper());
				videoCommon.addSurfaceHanlder(handlerThread, surfaceHandler, channelId);
			}
		}
	}

	/**
	 * Runs on its own HandlerThread and hands each frame to messageHandler as a 4100 message, so
	 * setVideoFrame runs on the thread that created messageHandler.
	 */
	class VideoFrameHandler extends Handler {
		public VideoFrameHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			byte[] buffer = (byte[]) msg.obj;
			// A fresh Message is built because the incoming one is recycled by its Looper once
			// handleMessage returns.
			Message message = new Message();
			message.what = 4100;
			message.obj = buffer;
			message.arg2 = msg.arg2;
			message.arg1 = msg.arg1;
			 
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * Inflates a VideoSyncView, sets user, channel, size 1 and camera view, and attaches the given
	 * delete listener.
	 */
	private VideoSyncView createSyncView(int channelID, int ownID, LocalVideoView videoView, View.OnClickListener listener) {
		LayoutInflater lif = LayoutInflater.from(activity);
		VideoSyncView view = (VideoSyncView) lif.inflate(R.layout.conference_video_view, null);
		view.setUserID(ownID);
		view.setVideoSize(1);
		view.setChannelId(channelID);
		view.setCameraVideo(videoView);
		view.setDeleteOnClick(listener);
		return view;
	} 
	
	/**
	 * Landscape hides the strip and switches the camera view to landscape. Portrait switches it
	 * back but shows the strip again only when initialMode is 1, the value showConferenceVideo
	 * sets.
	 */
	public void onOrientationChanged(Configuration newConfig){
		logger.info("changeOrietaton config=" + newConfig.orientation);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			logger.info("ORIENTATION_LANDSCAPE");
			videoScrollView.setVisibility(View.GONE);
			localVideoView.setPortrait(false);
			localVideoView.changeToLandscape();  
			videoContainer.setVisibility(View.GONE);
			
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			logger.info("ORIENTATION_PORTRAIT");  
			localVideoView.setPortrait(true);
			localVideoView.changeToPortrait();  
			if(Conference4PhoneActivity.initialMode == 1){
				videoScrollView.setVisibility(View.VISIBLE);
				videoContainer.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Remote views are matched by parsing their tag as an integer, so every view in
	 * remoteVideoViews needs a numeric tag.
	 */
	public void updateVideoSize(int width, int height, int channelId){
		for(RemoteVideoView remoteVideo : remoteVideoViews){
			if(channelId == Integer.parseInt(remoteVideo.getTag().toString())){
				remoteVideo.setVideoSize(width, height);
			}
		}
		if(width > height){
			sizeFitted = false;
			landscapeChannelIds.add(channelId);
		}else{
			if(landscapeChannelIds.contains(channelId)){
				// Cast to Integer so List.remove(Object) removes the channel value rather than
				// treating it as a list index.
				landscapeChannelIds.remove((Integer)channelId);
			}
			sizeFitted = true;
		}
	}
	
	/**
	 * Example: if channel 7 was last reported wider than tall, its frame is wrapped as 176x144;
	 * otherwise as 144x176.
	 */
	public void setVideoFrame(byte[] videoBuffer, int channelId){
		VideoBean videobean = new VideoBean();
		videobean.setVideoData(videoBuffer);
		if(landscapeChannelIds.contains(channelId)){ 
			videobean.setWidth(176);
			videobean.setHeight(144);
		}else{
			videobean.setWidth(144);
			videobean.setHeight(176);
		}
		
		for(RemoteVideoView remoteVideo : remoteVideoViews){
			if(channelId == Integer.parseInt(remoteVideo.getTag().toString())){
				remoteVideo.setVideoBean(videobean); 
			}
		}
	}
	
	/**
	 * Polls getSelf every 50 ms on a new thread until it is non-null and stores it in selfUser. An
	 * interrupt is printed and polling goes on.
	 */
	public void waitForSelf(){
		new Thread(){
			@Override
			public void run() {
				while(true){
					selfUser = userCommon.getSelf();
					if(selfUser!=null) break; 
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==ResUtil.getId(conferenceActivity, "btnChangeCamera")){  
			localVideoView.switchCamera();
		}
	}

	/**
	 * With the local channel current, releases the camera if it is still held and shrinks the
	 * local view to 1x1. Otherwise, unbinds every remote view from currentChannelId and hides it.
	 */
	private void resetVideoState() {
		if (currentChannelId == VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID) {
			if(!localVideoView.isCameraReleased()){
				localVideoView.releaseCamera();
			}
			localVideoView.resize(1, 1); 
			
		} else {
			for (RemoteVideoView view : remoteVideoViews) {
				view.setChannel(currentChannelId, false);
				view.setVisibility(View.GONE);
			}
		}
		 
		
	}

	/**
	 * Messages come from the video service and from VideoFrameHandler. arg1 and arg2 carry user or
	 * channel ids, and obj carries a flag, a size array or frame bytes, depending on what.
	 */
	private void initMessageHandler() {
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
					// obj is a Boolean that opens or closes local video.
					case 5003:
						boolean flag = (Boolean) msg.obj;
						if(flag){
							openLocalVideo();
						} else {
							closeLocalVideo();
						}
						break;
					// Posted by sendResetMessage: it resets the shared video button icon and both
					// video flags, then releases the camera if it is still held.
					case 0: 
						videoButton.setBackgroundResource(R.drawable.sview_conference_menu_video_off);
						isVideoDisabled = false;
						isVideoToggled = false;
						if(!localVideoView.isCameraReleased()){
							localVideoView.releaseCamera();
							localVideoView.resize(1, 1); 
						}
						break; 
					case 5001:
						int userId = msg.arg1;
						int channelID = msg.arg2;
						
						// arg1 is the user and arg2 the channel. The user's placeholder is
						// removed, and an item is added unless a child already carries this
						// channel tag.
						removeVideoHolder(userId);
						
						View viewHolder = findVideoItem(msg.arg2);
						if (viewHolder == null) {
							addVideoItem(userId, channelID);
						}
					break;
					case 5002:
						logger.info("remove channelId = " + msg.arg1);
						removeVideoItem(msg.arg1, msg.arg2);
						break;
					// obj is {width, height} for channel arg1.
					case 4004:
						int[]  vwidth = (int[]) msg.obj;
						updateVideoSize(vwidth[0], vwidth[1], msg.arg1);
						break;
				case 4100:  
					setVideoFrame((byte[]) msg.obj, msg.arg2);
					break;
					case 4005:
						int[] whvideo = (int[]) msg.obj;
						int chaanelId = msg.arg1; 
						for (Map.Entry<Integer, VideoMainView> entry : videoViewsByChannel.entrySet()) {
								if(chaanelId == entry.getKey()){
									// Under software decoding, frames above the pixel threshold
									// turn decoding off for that view. Example: 1280x720 = 921600
									// is over it, while 640x480 = 307200 gets its size set and
									// decoding on.
									if (videoCommon.isHardDecode() == false && whvideo[0] * whvideo[1] > 804864) { 
										entry.getValue().setDecodeEnabled(false);
									} else {
										entry.getValue().setVideoSize(whvideo[0], whvideo[1]);
										entry.getValue().setDecodeEnabled(true);
									}
							}
						}
						break;
					case 5010:  
						VideoMainView subviews = videoViewsByChannel.get(msg.arg1);
						if (subviews != null)
							subviews.stopRender();
						break;
				}
			}
		};
		// Handing the handler to the video service is what routes its callbacks here; resetHandler
		// registers the same instance again.
		videoCommon.setHandler(messageHandler);
	}

	
	/**
	 * The reset is posted rather than run directly, so the camera release happens later on the
	 * handler's queue, after the sharing flag is cleared here.
	 */
	protected void closeLocalVideo() {
		logger.info("close localVideo");
		sendResetMessage();
		localVideoView.setShareing(false);
	}

	protected void openLocalVideo() {
		if(!localVideoView.getCamera()){  
			localVideoView.setCameraEnabled(true);
		}
		localVideoView.resize(-1, -1); 
		localVideoView.setShareing(true);
	} 
	
	/**
	 * The placeholder is tagged with the user id, not a channel id, and appended at the end of the
	 * strip.
	 */
	public void addVideoHolder(int uid){
		View viewHolder;
		LayoutInflater lif = LayoutInflater.from(conferenceActivity);
		viewHolder = lif.inflate(R.layout.conference_video_holder_item, null);
		TextView holderName = (TextView) viewHolder.findViewById(R.id.tvName);
		holderName.setText(userCommon.getUser(uid).getUsername());
		viewHolder.setTag(uid);
		videoContainer.addView(viewHolder, videoContainer.getChildCount());
	}

	/**
	 * Tags are unboxed for comparison, so every child in the strip must carry an Integer tag.
	 */
	public void removeVideoHolder(int userId) {
		if(videoContainer.getChildCount() > 0){
			for(int i = 0;i < videoContainer.getChildCount(); i ++){
				if((Integer) videoContainer.getChildAt(i).getTag() == userId){
					videoContainer.removeViewAt(i);
				}
			}
		}
		
	}
	
	/**
	 * Channel -1 produces nothing. The local item is inserted once, guarded by localViewAdded. A
	 * remote item gets a renderer only when the user is not self.
	 */
	public void addVideoItem(int userId, final int channelId) {
		View viewItem;
		LayoutInflater lif = LayoutInflater.from(conferenceActivity);
		viewItem = lif.inflate(R.layout.conference_video_item, null); 
		
		if( channelId != -1){
			// This field is overwritten on every call; the video button listener reads it when
			// clicked, not when built.
			currentUser = userCommon.getUser(userId);
			final RelativeLayout videoLayout = (RelativeLayout) viewItem.findViewById(R.id.shareVideoView);
			// Only the first item built supplies noVideoImage, which cancelShare shows later.
			if(noVideoImage == null)
				noVideoImage = (ImageView) videoLayout.findViewById(R.id.ivnovideo);
			TextView textView = (TextView) viewItem.findViewById(R.id.tvName);
			viewItem.setTag(channelId);
			textView.setText(currentUser.getUsername());
			
			if(channelId == VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID){
				if(!localViewAdded){
					videoContainer.addView(viewItem, 0);
					localViewAdded = true;
					videoItemCount++;
				}
			}else{
				Map<Integer, Integer> syncMap = new HashMap<Integer, Integer>(videoCommon.getSyncMap()); 
	    		
	    		if(userId != userCommon.getOwnID() && channelId != VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID){
	
	    			videoLayout.getChildAt(0).setVisibility(View.GONE);
	    			FrameLayout vLay = (FrameLayout) View.inflate(activity, R.layout.video_item_video, null);
	    			vLay.setTag(channelId);
	    			final VideoMainView videoMainView = (VideoMainView) vLay.findViewById(R.id.video_item_video); 
	    			// New renderers start at 144x176 and bound to their channel until a 4005
	    			// message gives the real size.
	    			videoMainView.setVideoSize(144, 176);
	    			videoMainView.setChannel(channelId, true);
	    			videoLayout.addView(vLay);
					
					// Inserted at videoItemCount so remote items stay between the local item and
					// any appended placeholders.
					videoContainer.addView(viewItem, videoItemCount);
					videoItemCount++;
					videoViewsByChannel.put(channelId, videoMainView);
					videoMainView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							selectedChannelId = videoMainView.getChannelId();
							remoteGestureDetector.onTouchEvent(event);
							return true;
						}

					});
	    		}
			}

			
			// Every item's bar is looked up and its buttons stored in the shared fields, so
			// audioButton and videoButton end up pointing at the latest item's buttons.
			operateLayout = (LinearLayout) viewItem.findViewById(R.id.videooperate);
			
			audioButton = (Button) operateLayout.findViewById(R.id.btnChangeAudio);
			videoButton=(Button)  operateLayout.findViewById(R.id.btnChangeVedio);
			listenSizeChange(operateLayout);
			
			
			
			if(channelId == VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID){
				operateLayout.setVisibility(View.VISIBLE);
				operateLayout.getChildAt(1).setBackgroundResource(R.drawable.sview_conference_menu_video_off);
				audioButton.setBackgroundResource(isAudioEnabled == true ? R.drawable.sview_conference_menu_audio_on :
					R.drawable.sview_conference_menu_audio_off);
				isVideoToggled = false;
				videoLayout.getChildAt(0).setVisibility(View.VISIBLE);
				
				// stopShare acts only while the user is flagged as sharing, so these calls do
				// nothing for a user who is not sharing.
				stopShare(currentUser, VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID);
				resetVideoState();
				closeLocalVideo();
				stopShare(currentUser, channelId);
				
				
			}else{
				operateLayout.setVisibility(View.GONE);
			}

			audioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isAudioEnabled drives the icon and isAudioToggled drives sending and
					// receiving; each flips once per click.
					isAudioEnabled = !isAudioEnabled;
					v.setBackgroundResource(isAudioEnabled ? R.drawable.sview_conference_menu_audio_on :
						R.drawable.sview_conference_menu_audio_off);  
					if (isAudioToggled) {//关闭音频   
						isAudioToggled = isAudioToggled == true ? false : true;
						((View) InConferenceView.getAudioView().getParent()).setPressed(false);
						audioCommon.stopSend();
						audioCommon.stopReceive();
					} else {
						isAudioToggled = isAudioToggled == true ? false : true;
						((View) InConferenceView.getAudioView().getParent()).setPressed(true);
						audioCommon.startSend();
						audioCommon.startReceive();
					}
				}
			});
			
			videoButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isVideoDisabled= !isVideoDisabled;
					v.setBackgroundResource(isVideoDisabled ? R.drawable.sview_conference_menu_video_on :
						R.drawable.sview_conference_menu_video_off); 
					videoLayout.getChildAt(0).setVisibility(isVideoDisabled ? View.GONE : View.VISIBLE);
					
					v.setTag(channelId);
					logger.error("onMsgClick channelID = " + channelId);
					
					// First press: moves the local view into this item's layout for the local
					// channel, starts sharing and preview, then rotates the camera. Next press:
					// shows the no-video image and cancels sharing.
					if (!isVideoToggled) {
						isVideoToggled = isVideoToggled == true ? false : true;   
						if(channelId==VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID){
							if ((localVideoView != null) && (localVideoView.getParent()!= null)){						
								((ViewGroup)localVideoView.getParent()).removeView(localVideoView);
								videoLayout.getChildAt(0).setVisibility(View.GONE);
								videoLayout.setVisibility(View.VISIBLE);
								videoLayout.addView(localVideoView,videoLayout.getChildCount());
							}
						}
						
						startShare(currentUser, channelId);    
						localVideoView.startPreview();
						
						if(Conference4PhoneActivity.instance != null){
							
							int orientation = Conference4PhoneActivity.instance.orientation;
							int previousOrientation = Conference4PhoneActivity.instance.previousOrientation;
							int lastRotation = Conference4PhoneActivity.instance.lastRotation;
							if(localVideoView != null){
								if(localVideoView.getCamera() && localVideoView.previewReady){
									// Applies only when the camera is held and the preview is
									// ready. Orientation 0 gives portrait. Orientation 1 gives 180
									// after 0, or after -1 unless lastRotation is 1. Orientation
									// -1 gives -90 after 0, or 0 after 1 unless lastRotation is
									// -1. Other combinations leave rotation as it is.
									if(orientation == 0 ){
										enablePortraitCamera();
										
									} else {
										if(orientation == 1){ 
											if(previousOrientation == 0){
												setCameraRotation(180);
											}else if(previousOrientation == -1){  
												if(lastRotation != 1){
													setCameraRotation(180);
												}
											}
										} else if(orientation == -1) { 
											if(previousOrientation == 0){
												setCameraRotation(-90);
											} else if (previousOrientation == 1) {  
												if(lastRotation != -1){
													setCameraRotation(0);  
												}
											}
										} 
									}
								}
							}
						}	
					} else {
						isVideoToggled = isVideoToggled == true ? false : true;    
						View imageView = videoLayout.findViewById(R.id.ivnovideo);
						imageView.setVisibility(View.VISIBLE); 
						cancelShare();
					}
				}
			});

			// The third child of the bar acts as a camera-switch button.
			operateLayout.getChildAt(2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					localVideoView.switchCamera();
				}
			});
		}
		
	}

	/**
	 * If the first argument equals the local channel id, releases the camera and stops self
	 * sharing on self's first channel, which needs self to have at least one channel. Otherwise
	 * the first argument is matched against channel keys; the item is swapped for a placeholder of
	 * id unless its tag is 5004.
	 */
	protected void removeVideoItem(int userId, int id) {
		if(userId == VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID){
				logger.info("delete local video");
				localVideoView.releaseCamera(); 
				stopShare(userCommon.getSelf(), userCommon.getSelf().getChannelIds().get(0));
				localVideoView.resize(1, 1); 
		}else{
			for(Map.Entry<Integer, VideoMainView> entry : videoViewsByChannel.entrySet()){
				if(userId == Integer.parseInt(entry.getKey().toString())){ 
					int channelId = entry.getKey();
					VideoMainView videoMainView = entry.getValue();
					if (currentChannelId == userId
							|| previousChannelId == userId) { 
						videoMainView.setChannel(channelId, false); 
					}
					View item = findVideoItem(userId);
					if (item != null) {
						int sign = (Integer) item.getTag();
						if (sign != 5004) {
							videoContainer.removeView(item); 
							videoItemCount --;
							addVideoHolder(id);
						}
					}

				}
			}
		}
		
		 
	}

	/**
	 * 
	 * 关闭本地视屏
	 * 
	 */
	public void cancelShare() {
		// Stops sharing before resetting state so the video service sees the channel unsynced
		// before the camera is released.
		stopShare(userCommon.getSelf(),VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID);
		videoButton.setBackgroundResource(R.drawable.sview_conference_menu_video_off); 
		resetVideoState();
		closeLocalVideo();
		localVideoView.setShareing(false);
		noVideoImage.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Returns the first child whose Integer tag equals id, or null; both item channel tags and
	 * placeholder user ids are compared.
	 */
	protected View findVideoItem(int id) {
		View videoItem = null;

		int childCount = videoContainer.getChildCount();
		logger.info("childCount = " + childCount);
		for (int i = 0; i < childCount; i++) {    //遍历，如果存在subView则说明已经添加过，而无需再次添加
			logger.info("currentChannelId = " + currentChannelId + " channelID = " + id);
			logger.info(" i = " + i+ " channeiId = " + videoContainer.getChildAt(i).getTag());
			if ((Integer) videoContainer.getChildAt(i).getTag() == id) {
				logger.info("i=" + i);
				videoItem = videoContainer.getChildAt(i);
				break;
			}
		}
		return videoItem;
	}

	/**
	 * 
	 * 重新设置handler
	 * 
	 */
	public void resetHandler() {
		videoCommon.setHandler(messageHandler);
	}

	/**
	 * 
	 * 判断用户是否存在
	 * 
	 * @param userBean
	 * @return
	 */
	public boolean containsUser(UserBean userBean) {

		// Linear scan by uid over the service's current user list; it returns false for an empty
		// list.
		boolean isContains = false;

		UserCommonImpl userCommonImpl = (UserCommonImpl) CommonFactory.getInstance().getUserCommon();
		LinkedList<UserBean> userList = userCommonImpl.getUserArrayList();

		for (UserBean user : userList) {
			if (userBean.getUid() == user.getUid()) {
				isContains = true;
			}
		}
		return isContains;
	}

	/**
	 * Sets self's share flag, which stopShare checks before it does anything.
	 */
	protected void startShare(UserBean userBean, int channelId) {
		logger.info("start share name = " + userBean.getUsername());
		videoCommon.openMyVideo(); 
		videoCommon.setSyncVedio(channelId, true);    
		localVideoView.setShareing(true);
		userCommon.getSelf().setShareVideo(true);
		
	}

	protected void stopShare(UserBean userBean, int channelId) {
		if (userBean != null && userBean.isShareVideo()) {
			videoCommon.closeMyVideo();
			videoCommon.setSyncVedio(channelId, false);
			localVideoView.setShareing(false);
			userCommon.getSelf().setShareVideo(false);
		
		}
	}

	/**
	 * showVideoChannel is skipped only when the local channel is current and the local view is
	 * GONE. initialMode 1 is what onOrientationChanged checks before showing the strip in
	 * portrait.
	 */
	public void showConferenceVideo() {
		conferenceActivity.findViewById(R.id.conf_phone).setVisibility(View.VISIBLE);
		videoScrollView.setVisibility(View.VISIBLE);
		if(currentChannelId != VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID ||
				(currentChannelId == VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID && localVideoView.getVisibility() != View.GONE)){
			showVideoChannel(currentChannelId);
		}
			
			Conference4PhoneActivity.initialMode = 1;
			videoContainer.setVisibility(View.VISIBLE);
			videoContainer.invalidate();
	}

	public void releaseLocalVideo() {
		if (localVideoView.isPreviewing()) {
			localVideoView.stopPreview();
		}
		resetCurrentChannel();
	}

	/**
	 * Acts when a remote channel is current, or when the local channel is current and previewing;
	 * then it resets the item's no-video background colour.
	 */
	private void resetCurrentChannel() {
		logger.info("reset current = " + currentChannelId);
		if (currentChannelId != VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID
				|| localVideoView.isPreviewing()) {
			if(currentChannelId == VideoCommonImpl.LOCAL_VIDEO_CHANNEL_ID)
				localVideoView.resize(-1, -1);
			View item = findVideoItem(currentChannelId);
			if (item != null) {
				item.findViewById(R.id.ivnovideo).setBackgroundColor(conferenceActivity.getResources().getColor(R.color.video_item));
			}
		}
	}

	/**
	 * Message 0 is handled by the reset case in initMessageHandler.
	 */
	public void sendResetMessage() {
		messageHandler.sendEmptyMessage(0);
	}

	public void enablePortraitCamera() {
		localVideoView.changeToPortrait();
	}

	public void enableLandscapeCamera() {
		localVideoView.changeToLandscape();
	}

	/**
	 * The video button passes 180, -90 or 0 here, depending on orientation history.
	 */
	public void setCameraRotation(int rotation){
	    localVideoView.setCameraPortraitRight(rotation);
	}
	/**
	 * Style 0 selects portrait 144x176. Any other value selects 176x144 landscape and passes the
	 * style on to the local view.
	 */
	public void setVideoStyle(int videoStyle){

		if (videoStyle == 0){
			videoWidth =  144;
			videoHeight =  176; 
			localVideoView.setPortrait(true);
		}else {
			videoWidth =  176;
			videoHeight =  144;
			localVideoView.setStyle(videoStyle);
			localVideoView.setPortrait(false);
		}
	}
	
	
}
