/*
 * Runs one viewer conference session on top of the conference SDK. SDK user messages arrive on
 * usersHandler and go to each MessageListener in turn; the first listener registered routes joins,
 * leaves and chat to handlers that maintain currentUsers, joinedUsers and attenderNames and queue
 * incoming macros. startConference, which expects context, sView and the wake lock to be set,
 * schedules a 300 ms timer whose sendPendingMacros sends recorded macros out as public chat and
 * posts queued macros to macroHandler for replay. endConference saves a MeetingHistoryBean with a
 * snapshot and resets the timer, the wake lock, the view and the quick bar.
 */
package ht.sview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;

import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.ConferenceCommonImpl;
import com.prirozo.conference.common.impl.DocCommonImpl;
import com.prirozo.conference.common.impl.UserCommonImpl;
import com.prirozo.conference.confctrl.UserCommon;
import com.prirozo.conference.domain.ConferenceBean;
import com.prirozo.conference.domain.MessageBean;
import com.prirozo.conference.domain.UserBean;
import com.prirozo.conference.shareDoc.DocCommon;
import com.prirozo.conference.util.StringUtil;

import ht.svbase.macro.Macro;
import ht.svbase.macro.MacrosManager;
import ht.svbase.macro.SMacrosRecorder;
import ht.svbase.measure.MeasureManager;
import ht.svbase.util.FileHelper;
import ht.svbase.util.Log;
import ht.svbase.util.TimerHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.dialog.InConferenceView;
import ht.sview.macro.FileMacro;
import ht.sview.macro.MacroFactory2;
import ht.sview.macro.SceneMacro;
import ht.sview.meeting.action.MeetingHistoryStore;
import ht.sview.meeting.action.activity.CursorInfo;
import ht.sview.meeting.action.activity.Conference4PhoneActivity;
import ht.sview.meeting.action.activity.MeetingModelManager;
import ht.sview.meeting.action.bean.MeetingHistoryBean;
import ht.sview.meeting.action.bean.MeetingOperationBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceManager {

	private static final String TAG = "Communication";

	public static ConferenceManager instance = null;// 单例
	/**
	 * Becomes true only after startConference finds the stored conference, and goes back to false
	 * in endConference.
	 */
	public static boolean conferenceActive = false;
	/**
	 * Non-null while the periodic task is scheduled; startConference schedules only when this is
	 * null, so a second start does not add another task.
	 */
	private TimerTask refreshTask;

	/**
	 * Computed when the manager is constructed, so a later change to SApplication.workingPath does
	 * not move it.
	 */
	public String historyDir = SApplication.workingPath + "data/history/";
	/**
	 * historyDir plus the conference id; startConference sets it and takeSnapshot writes into it.
	 */
	public String sessionDir = "";

	/**
	 * Created by startConference; endConference writes history only when this is non-null.
	 */
	public MeetingHistoryBean history;
	public List<MeetingOperationBean> operations = new ArrayList<MeetingOperationBean>();
	public MeetingHistoryStore historyStore = new MeetingHistoryStore();

	public void setConferenceListener(ConferenceListener l) {
		this.listener = l;

	}

	/**
	 * May be null; docHandler passes DOC_SHOW to onUserEvent and Doc_OPEN to onRoomUpdate.
	 */
	public ConferenceListener listener;

	public interface ConferenceListener {
		public void onUserEvent(Message m);

		public void onRoomUpdate(Message m);
	}

	public MeetingModelManager session;

	/**
	 * The first call also registers dispatchListener, so it comes before any listener added later
	 * to the same list.
	 */
	public static ConferenceManager getInstance() {
		if (instance == null) {
			instance = new ConferenceManager();
			instance.registerDispatchListener();
		}
		return instance;
	}

	/**
	 * Installed on the document SDK by initDocCommon; every message kind other than the two
	 * handled below is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler docHandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg); 
            switch(msg.what){
            case DocCommon.DOC_SHOW:
            	if (listener != null){
					listener.onUserEvent(msg);
				}
            	break;
            case DocCommon.Doc_OPEN:
            	// When a document opens with the conference panel visible, a red dot marks it; if
            	// the panel is hidden, only the network-ready flag is set.
            	ASViewActivity activity = ASViewActivity.instance;
    			if (activity != null) {
    				InConferenceView view =activity.getQuickBar().showJointConfig();
    				if(view != null){
    					if(view.isShowing2()){
    						view.docRedDot.setVisibility(View.VISIBLE);
    					}else{
    						SApplication.isNetworkReady=true;
    					}
    				}
    			}
            	// The listener is told about the update whether or not an activity was found.
            	if (listener != null){
					listener.onRoomUpdate(msg);
				}
            	break;
            default:
            	break;
            }   
        }  
    };  
	/**
	 * Rebuilt on every initUserHandler call, which replaces the handler installed on userCommon.
	 */
	public Handler usersHandler;
	public CommonFactory commonFactory = CommonFactory.getInstance();
	/**
	 * Read once at construction and may be null; initUserHandler fetches it again in that case.
	 */
	private UserCommonImpl userCommon = (UserCommonImpl) commonFactory.getUserCommon();
	private DocCommonImpl docCommon;
	private List<MessageListener> messageListeners = new ArrayList<ConferenceManager.MessageListener>();
	/**
	 * Registered by getInstance and routes user events into this manager before any other listener
	 * sees them.
	 */
	private MessageListener dispatchListener = new MessageListener() {
		@Override
		public void onMessage(Message msg) {
			dispatchMessage(msg);
		}
	};

	/**
	 * Shallow clone of the SDK user list taken after the last join or leave; a size of one or less
	 * means the local user has only just joined.
	 */
	private List<UserBean> currentUsers = new LinkedList<UserBean>();
	/**
	 * Users seen joining who have not yet been sent the scene by syncMacrosToAttendees.
	 */
	private List<UserBean> joinedUsers = new ArrayList<UserBean>();// 新加入用户列表
	public List<String> attenderNames = new ArrayList<String>();// 参加会议的成员

	/**
	 * 注册消息分发（在所有消息之前）
	 */
	private void registerDispatchListener() {
		// The contains check keeps repeated registration from delivering each message twice.
		if (!messageListeners.contains(dispatchListener)) {
			messageListeners.add(dispatchListener);
		}
	}

	/**
	 * Sends each macro it receives as a public chat message in JSON form; null macros are skipped.
	 */
	private MacrosManager.ReCordListener recordListener = new MacrosManager.ReCordListener() {
		@Override
		public void process(MacrosManager manager, Macro macro) {
			if (macro != null) {
				String json = macro.toJSON().toString();
				sendChatMessage(null, json, true);
			}
		}
	};

	/**
	 * A single Timer thread runs refreshTask, so sendPendingMacros runs off the UI thread.
	 */
	private Timer timer = new Timer();
	private String lastMacroJson;

	/**
	 * Runs on the looper of the thread that created the manager: it executes one macro and then
	 * polls the command manager every 10 ms until it is idle, so the next posted macro starts only
	 * after the previous command finishes.
	 */
	@SuppressLint("HandlerLeak")
	public Handler macroHandler = new Handler() {
		public void handleMessage(Message msg) {
			Macro macro = (Macro) msg.obj;
			macrosManager.execute(macro);
			while (sView.getCommandManager().isBusy()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Filled by handleChatMessage and drained by the timer thread, so both sides lock the list
	 * itself.
	 */
	private List<Macro> queuedMacros = Collections
			.synchronizedList(new ArrayList<Macro>());

	/**
	 * Runs every 300 ms from the timer. While recording, it filters the recorder's list, clears it
	 * and sends each remaining macro as public chat, keeping the last JSON in lastMacroJson. It
	 * then filters the incoming queue and posts each macro to macroHandler in order before
	 * clearing the queue.
	 */
	private void sendPendingMacros() {
		// Without a macro manager the method returns early, so queued incoming macros also stay
		// unreplayed until a manager is set.
		if (macrosManager == null)
			return;

		if (macrosManager.isRecord()) {
			List<Macro> recorded = macrosManager.getMacrosList();
			// 裁剪
			List<Macro> replayMacros = new ArrayList<Macro>();
			// Filtering and clearing under one lock means that a macro added by code that also
			// locks this list cannot arrive between the two steps and be cleared without being
			// sent.
			synchronized (recorded) {

				replayMacros = filterMacros(recorded);
				recorded.clear();
			}
			// 发送
			for (Macro macro : replayMacros) {
				lastMacroJson = macro.toJSON().toString();
				sendChatMessage(null, lastMacroJson, true);
			}
		}

		synchronized (queuedMacros) {

			List<Macro> replayMacros = filterMacros(queuedMacros);
			// 执行
			for (Macro macro : replayMacros) {
				Message msg = Message.obtain();
				msg.obj = macro;
				macroHandler.sendMessage(msg);
			}

			queuedMacros.clear();
		}

	}

	/**
	 * Keeps every macro other than Camera, Section, Explosion and File in its original order, then
	 * appends only the last macro of each of those four kinds in the fixed order Camera, Section,
	 * Explosion, File. Example: [Camera1, X, Section1, Camera2, File1] becomes [X, Camera2,
	 * Section1, File1], so a burst of camera moves collapses to its final state and a file macro
	 * always replays last.
	 */
	private List<Macro> filterMacros(List<Macro> macros) {
		List<Macro> replayMacros = new ArrayList<Macro>();
		Macro pageMacro = null;
		Macro sectionMacro = null;
		Macro explosionMacro = null;
		Macro cameraMacro = null;
		for (Macro macro : macros) {
			if (macro.getName().equals("Camera")) {
				cameraMacro = macro;
			} else if (macro.getName().equals("Section")) {
				sectionMacro = macro;
			} else if (macro.getName().equals("Explosion")) {
				explosionMacro = macro;
			} else {
				if (macro.getName().equals("File")) {
					pageMacro = macro;
					continue;
				}
				replayMacros.add(macro);
			}
		}
		if (cameraMacro != null)
			replayMacros.add(cameraMacro);
		if (sectionMacro != null)
			replayMacros.add(sectionMacro);
		if (explosionMacro != null)
			replayMacros.add(explosionMacro);
		if (pageMacro != null)
			replayMacros.add(pageMacro);

		return replayMacros;
	}

	/**
	 * Stores the new task in refreshTask as well as returning it; that stored reference is what
	 * tells startConference and endConference a task is active.
	 */
	private TimerTask createRefreshTask() {
		refreshTask = new TimerTask() {

			@Override
			public void run() {
				sendPendingMacros();
			}
		};
		return refreshTask;
	}

	/**
	 * Returns false, after cancelling the new task and releasing the wake lock, when no conference
	 * matches the stored hss_meetingid; otherwise it opens the session, the history folder and the
	 * history bean, and returns true.
	 */
	public boolean startConference(boolean recordState) {

		// Attender names from a previous conference are dropped before handleUserListUpdate
		// refills them.
		attenderNames.clear();

		initUserHandler();

		if (macrosManager != null) {
			// 开始录制
			macrosManager.setRecord(recordState);
		}

		// 启动一个定时线程，用于定时刷新状态，包括发送回放宏
		if (refreshTask == null) {
			// The first run comes after 10 ms and later runs come every 300 ms.
			timer.schedule(createRefreshTask(), 10, 300);
		}

		// Acquired before the conference lookup; the failure branch releases it again.
		getWakeLock().acquire();

		// 设置开会按钮背景
		int users = userCommon.getUserArrayList().size();
		// The badge counts other users, so one is subtracted for the local user unless the list
		// holds exactly one entry. Example: three users show 2, and one user shows 1.
		if (users != 1) {
			users--;
		}
		// All quick bar changes are skipped when no top activity is registered.
		if (SApplication.getInstance().getTopActivity() != null) {
			SApplication.getInstance().getTopActivity().getQuickBar().jointView
					.setBackgroundResource(R.drawable.sview_buttonpress);
			SApplication.getInstance().getTopActivity().getQuickBar().jointImageView
					.setBackgroundResource(R.drawable.sview_conferenceing);
			SApplication.getInstance().getTopActivity().getQuickBar().jointTipsText
					.setVisibility(View.VISIBLE);
			SApplication.getInstance().getTopActivity().getQuickBar().jointTipsText
					.setText(String.valueOf(users));
		}
		ConferenceCommonImpl conferenceCommon = (ConferenceCommonImpl) commonFactory
				.getConferenceCommon();
		ConferenceBean conference = conferenceCommon
				.getConferenceByID(ConferenceEnvironment.preferences.getString(
						"hss_meetingid", ""));
		// Both the bean and its id are needed, because the id keys the session model and the
		// history folder.
		if (conference != null && conference.getId() != null) {
			session = new MeetingModelManager(context, conference.getId());
			sessionDir = historyDir + conference.getId();
			conferenceActive = true;
		} else {
			if (refreshTask != null) {
				refreshTask.cancel();
				refreshTask = null;
			}
			if (getWakeLock() != null && getWakeLock().isHeld()) {
				getWakeLock().release();
			}
			return false;
		}

		initDocCommon();
		String hostName = conference.getHostName();

		LinkedList<UserBean> userList = userCommon.getUserArrayList();

		// Entries from index 1 onward are collected, skipping the first; the last one with
		// ROLE_HOST replaces the host name taken from the conference bean.
		String[] attenderList = new String[userList.size() - 1];

		for (int i = 1; i < userList.size(); i++) {
			attenderList[i - 1] = userList.get(i).getUsername();
			if (userList.get(i).getRole() == ConferenceConstants.ROLE_HOST) {
				hostName = userList.get(i).getUsername();
			}
		}
		// Operations from a previous conference are discarded before the new history starts.
		operations.clear();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String startTime = format.format(conference.getStartDate());
		history = new MeetingHistoryBean(conference.getId(),
				conference.getName(), hostName, startTime);

		// A null message is accepted because the update handler never reads it; with currentUsers
		// empty, as after endConference, this call seeds attenderNames from the full user list.
		handleUserListUpdate(null);

		return true;
	}

	private void initDocCommon() {
		docCommon = (DocCommonImpl) commonFactory.getDocCommon();
		docCommon.setHandler(docHandler);
	}

	/**
	 * Saves the history when one was started, stops the refresh task and recording, releases the
	 * wake lock, resets the quick bar and the 3D view, hides the split video layout, clears the
	 * user snapshot and broadcasts confLeave; it returns true whenever it completes.
	 */
	public boolean endConference() {

		if (history != null) {
			String snapShotFile = takeSnapshot(
					ConferenceEnvironment.preferences.getString(
							"hss_meetingid", ""),
					sView);
			history.setConfAttenders(attenderNames);
			history.setMeetingOperationList(operations);
			// This is the same folder as sessionDir for this conference id; an existing non-empty
			// JSON file there goes through merge, and otherwise save writes a new file.
			String hisDir = SApplication.workingPath + "data/history/"
					+ history.getConfID();
			File historyFile = new File(hisDir, history.getConfID() + ".json");
			if (historyFile.exists() && historyFile.length() > 0) {
				historyStore.merge(historyFile.getPath(), history);
			} else {
				historyStore.save(history);
			}
		}
		// Cancelling the task and nulling the field lets the next startConference schedule a fresh
		// task on the same Timer.
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		// Detaching the record listener stops recorder callbacks once the conference is over.
		if (macrosManager != null) {
			macrosManager.setRecord(false);
			macrosManager.setReCordListener(null);
			SApplication.getInstance().getTopActivity().getQuickBar().jointView
					.setBackgroundResource(R.drawable.sview_button_bg);
			SApplication.getInstance().getTopActivity().getQuickBar().jointImageView
					.setBackgroundResource(R.drawable.sview_conference);
			SApplication.getInstance().getTopActivity().getQuickBar().jointTipsText
					.setVisibility(View.GONE);
		}
		if (getWakeLock() != null && getWakeLock().isHeld()) {
			getWakeLock().release();
		}

		SApplication.getInstance().getTopActivity().getQuickBar().jointView
				.setBackgroundResource(R.drawable.sview_button_bg);
		SApplication.getInstance().getTopActivity().getQuickBar().jointImageView
				.setBackgroundResource(R.drawable.sview_conference);

		if (getSView() != null) {
			// 清除测量结果并停止正在播放的动画，再恢复视图
			MeasureManager mManager = getSView().getMeasureManager();
			if (mManager != null) {
				mManager.clear();
			}

			if (getSView().getAnimationPlayer() != null
					&& getSView().getAnimationPlayer().isPlaying()) {
				getSView().getAnimationPlayer().stopPlayer();
				SMacrosRecorder.stopAnimationMacro(getSView(), "Stop");
			}
			getSView().restoreView();
		}
		// 清除视频布局(分屏)
		FrameLayout videoFragment = (FrameLayout) ASViewActivity.instance
				.findViewById(R.id.confVedioFragment);
		if (videoFragment != null)
			videoFragment.setVisibility(View.GONE);

		// With the snapshot empty, the next handleUserListUpdate treats the local user as newly
		// joined.
		currentUsers.clear();
		conferenceActive = false;

		SApplication.isNetworkReady = false;
		SApplication.getInstance().sendBroadcast(new Intent("self.android.intent.action.confLeave"));
		return true;
	}

	public List<MessageListener> getMessageListeners() {
		return messageListeners;
	}

	public void setMessageListeners(List<MessageListener> messageListeners) {
		this.messageListeners = messageListeners;
	}

	/**
	 * While currentUsers holds at most one user, the local user counts as just joined: the SDK
	 * list is cloned, every name is added to attenderNames, and the badge shows the others.
	 * Otherwise, each SDK user whose uid is in neither currentUsers nor joinedUsers is added to
	 * joinedUsers and to attenderNames without repeating a name, is announced, and gets a video
	 * holder when the phone conference screen is open; afterwards the snapshot and the badge are
	 * refreshed.
	 */
	private void handleUserListUpdate(Message msg) {

		if (currentUsers.size() <= 1) { // 自己刚加入
			// Cloning the LinkedList gives a shallow copy, so later SDK list changes leave this
			// snapshot alone while the UserBean objects stay shared.
			currentUsers = (List<UserBean>) userCommon.getUserArrayList()
					.clone();
			// add into AttenderList
			for (UserBean user : currentUsers) {
				attenderNames.add(user.getUsername());
			}

			// Example: three users show 2, and a list with one user or none shows 0.
			int othersCount = currentUsers.size() > 1 ? currentUsers.size() - 1
					: 0;

			SApplication
					.getInstance()
					.getTopActivity()
					.getQuickBar().jointTipsText
					.setText(String.valueOf(othersCount));
			return;
		}

		for (UserBean user : userCommon.getUserArrayList()) {
			// 找到新加入的用户
			boolean exist = false;
			for (UserBean cUser : currentUsers) {
				if (user.getUid() == cUser.getUid()) {
					exist = true;
				}
			}
			if (!exist) {
				exist = false;
				for (int i = 0; i < joinedUsers.size(); i++) {
					if (joinedUsers.get(i).getUid() == user.getUid()) {
						exist = true;
						break;
					}
				}
				if (!exist) {// 防止连续多次添加同一用户
					joinedUsers.add(user);
					// 添加到参会列表
					if (!hasAttender(user.getUsername(), attenderNames)) {
						attenderNames.add(user.getUsername());
					}
					UIHelper.showMessage(user.getUsername() + ":"
							+ context.getResources().getString(R.string.joinconference));

					// The video holder is added only while the phone conference screen exists.
					if (Conference4PhoneActivity.instance != null) {
						Conference4PhoneActivity.instance.getDisplayController().addVideoHolder(user.getUid());
					}
				}
			}
		}

		// The snapshot is refreshed after the scan so that the next update reports only users who
		// join after this one.
		currentUsers = (List<UserBean>) userCommon.getUserArrayList().clone();
		int othersCount = currentUsers.size() - 1;

		SApplication.getInstance().getTopActivity().getQuickBar().jointTipsText
				.setText(String.valueOf(othersCount));

	}

	/**
	 * msg.obj must be the leaving UserBean. Its cursor is hidden and removed from the conference
	 * panel if present, the snapshot and the badge are refreshed from the SDK list, and its video
	 * holder is removed when the phone conference screen is open.
	 */
	private void handleUserLeave(Message msg) {
		// 找到离开用户
		UserBean leaveUser = (UserBean) msg.obj;
		UIHelper.showMessage(leaveUser.getUsername()
				+ context.getResources().getString(
						R.string.leaveconference));
		int userId = leaveUser.getUid();

		InConferenceView view = SApplication.getInstance().getTopActivity().getQuickBar().showJointConfig();
		// Cursors are keyed by the uid written as a decimal string.
		String curUid = String.valueOf(userId);
		CursorInfo info = view.findCursor(curUid);
		if (info != null) {
			view.hideCursor(curUid);
			view.cursors.remove(info);
		}

		currentUsers = (List<UserBean>) userCommon.getUserArrayList().clone();
		int othersCount = currentUsers.size() - 1;

		SApplication.getInstance().getTopActivity().getQuickBar().jointTipsText
				.setText(String.valueOf(othersCount));
		if (Conference4PhoneActivity.instance != null) {
			Conference4PhoneActivity.instance.getDisplayController().removeVideoHolder(leaveUser.getUid());
		}
	}

	/**
	 * A message containing SViewMacros is parsed as a macro rather than shown as chat; the macro
	 * is queued for the timer to replay, and a non-empty description is shown with the sender's
	 * name. A file-open description also records a MODEL operation with the FileName parameter and
	 * the current time. A JSONException is printed and the message is dropped. A plain message is
	 * shown, and the chat red dot is set unless debugFlag is on.
	 */
	private void handleChatMessage(Message msg) {
		MessageBean msgBean = (MessageBean) msg.obj;
		String message = msgBean.getMessage();
		boolean debugFlag = SApplication.debugFlag;
		if (message.contains("SViewMacros")) {
			try {

				Macro macro = MacroFactory2
						.createMacroFromJson(sView, message);
				if (macro != null) {

					if (macro.getDescription().length() > 0) {
						String chatMessage = msgBean.getUsername() + ": "
								+ macro.getDescription();
						UIHelper.showMessage(context, chatMessage);
						if (macro.getDescription().equals(
								FileMacro.openFileDescription)) {
							JSONObject paramsObject = new JSONObject(
									macro.getParameters());
							String fileName = paramsObject.optString("FileName");
							String time = TimerHelper
									.getCurrentTime("yyyy-MM-dd HH:mm:ss");
							addOperation(msgBean.getUsername(),
									MeetingOperationBean.MeetingOperationAction.MODEL
											.getValue(), fileName, time);
						}
					}
					// The explicit lock matches sendPendingMacros, which iterates and clears this
					// list while holding the same lock.
					synchronized (queuedMacros) {
						queuedMacros.add(macro);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			String chatMessage = msgBean.getUsername() + ": "
					+ msgBean.getMessage();
			UIHelper.showMessage(context, chatMessage);

			if (debugFlag) {
				InConferenceView.setChatRedDotVisible(false);
			} else {
				InConferenceView.setChatRedDotVisible(true);
			}
		}
	}

	/**
	 * Message kinds other than these three are ignored here but still reach the later listeners
	 * called by usersHandler.
	 */
	private void dispatchMessage(Message msg) {
		switch (msg.what) {
		case UserCommon.ACTION_USER_ADD:
			handleUserListUpdate(msg);
			break;
		case UserCommon.ACTION_USER_REMOVE:
			handleUserLeave(msg);
			break;
		case UserCommon.CHAT_RECEIVE:
			handleChatMessage(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates a Handler that passes each SDK user message to every non-null listener in list
	 * order, then installs it on userCommon. The no-argument Handler binds to the calling thread's
	 * looper, so this must be called from a thread that has one, such as the main thread.
	 */
	public void initUserHandler() {
		usersHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				for (MessageListener listener : messageListeners) {
					if (listener == null)
						continue;
					listener.onMessage(msg);
				}
			}
		};
		if (userCommon == null) {
			userCommon = (UserCommonImpl) commonFactory.getUserCommon();
		}
		userCommon.setHandler(usersHandler);

	}

	public static interface MessageListener {
		public void onMessage(Message msg);
	}

	/**
	 * Public messages carry uid 0 and ignore targetUser; private messages take the target's uid,
	 * so targetUser must be non-null when isPublic is false.
	 */
	private MessageBean buildChatMessage(UserBean targetUser, String message,
			boolean isPublic) {
		MessageBean chatMsg = new MessageBean();
		chatMsg.setDate(StringUtil.dateToStr(new Date(), "HH:mm:ss"));
		chatMsg.setMessage(message);
		chatMsg.setUsername(userCommon.getSelf().getUsername());

		if (isPublic) {
			chatMsg.setPublic(true);
			chatMsg.setUid(0);
		} else {
			chatMsg.setPublic(false);
			chatMsg.setUid(targetUser.getUid());
		}
		return chatMsg;
	}

	/**
	 * message must be non-null, and an empty message is not sent. The message passes through
	 * sortMessageByTime on userCommon before the chat implementation sends it; any exception in
	 * building or sending is printed and swallowed.
	 */
	public void sendChatMessage(UserBean targetUser, String message,
			boolean isPublic) {
		if (message.length() > 0) {
			try {
				MessageBean chatMsg = buildChatMessage(targetUser, message,
						isPublic);
				userCommon.sortMessageByTime(chatMsg);
				CommonFactory.getInstance().getChatCommom()
						.chatSendMsg(chatMsg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a scene-init request carrying the local uid privately to the first user with the host
	 * role; with no host in the list, the null target makes the send fail inside sendChatMessage
	 * and nothing goes out.
	 */
	public void sendMacroToHost() {
		// 找到主持人
		UserBean targetUser = null;
		for (UserBean user : userCommon.getUserArrayList()) {
			if (user.getRole() == ConferenceConstants.ROLE_HOST) {
				targetUser = user;
				break;
			}
		}
		int selfUid = userCommon.getSelf().getUid();
		sendChatMessage(targetUser, SceneMacro.createRequestInit(sView, selfUid)
				.toJSON().toString(), false);
	}

	private SView sView;
	private Context context;
	public MacrosManager macrosManager;

	/**
	 * Supplied through setWakeLock; startConference acquires it, and endConference or a failed
	 * start releases it when it is held.
	 */
	PowerManager.WakeLock WakeLocker;

	public MacrosManager getMacrosManager() {
		return macrosManager;
	}

	public void setMacrosManager(MacrosManager macroRecorder) {
		this.macrosManager = macroRecorder;
	}

	private List<Macro> recordedMacros;
	private List<Macro> replayMacros;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public SView getSView() {
		return sView;
	}

	public void setSView(SView sView) {
		this.sView = sView;
	}

	public PowerManager.WakeLock getWakeLock() {
		return WakeLocker;
	}

	public void setWakeLock(PowerManager.WakeLock wake) {

		this.WakeLocker = wake;
	}

	/**
	 * 主持人将当前场景同步给新加入的参会者
	 */
	public void syncMacrosToAttendees() {
		// Only the host acts: it builds one scene-init macro and sends it privately to each joined
		// user other than itself and uid 0, removing each user it serves. The i-- after remove
		// keeps the index on the element that shifted into place. Example: for [A, self, B], A is
		// sent and removed, self is skipped and stays, and B is sent and removed, leaving [self].
		if (userCommon.isHost()) {
			Macro initMacro = SceneMacro.createInit(sView);
			String jsonValue = initMacro.toJSON().toString();
			for (int i = 0; i < joinedUsers.size(); i++) {
				UserBean userBean = joinedUsers.get(i);
				Log.Err("userBean ==" + userBean.getUsername());
				if (userCommon.getSelf().getUid() != userBean.getUid()
						&& userBean.getUid() != 0) {
					sendChatMessage(userBean, jsonValue, false);
					joinedUsers.remove(userBean);
					i--;
				}
			}
		}
	}

	/**
	 * 
	 * 方法说明: 添加操作
	 * 
	 * @param optionName
	 *            操作姓名
	 * @param optionType
	 *            操作动作
	 * @param docName
	 *            操作文件
	 * @param currentTime
	 *            操作时间
	 */
	public void addOperation(String optionName, int optionType, String docName,
			String currentTime) {
		// Appends to operations, which endConference stores in the history and startConference
		// clears.
		MeetingOperationBean bean = new MeetingOperationBean(optionName,
				optionType, docName, currentTime);
		operations.add(bean);
	}

	/**
	 * 
	 * 方法说明: 获取文件的路径
	 * 
	 * @param path
	 *            文件名
	 * @return
	 */
	public String resolveFilePath(String path) {
		// Searches SApplication.samplePath and, if the last match is a file whose name equals the
		// argument exactly, returns that file's full path; otherwise the argument comes back
		// unchanged.
		List<File> fileList;
		fileList = FileHelper.serarchFile(SApplication.samplePath, path);
		if (fileList != null && fileList.size() > 0) {
			File file = fileList.get(fileList.size() - 1);
			if (file != null && file.isFile() && file.getName().equals(path))
				path = file.getPath();
		}
		return path;
	}

	/**
	 * Exact, case-sensitive match through String.equals.
	 */
	private boolean hasAttender(String name, List<String> attenderNames) {
		
		return attenderNames.contains(name);
	}

	/**
	 * 截取当前屏幕结束会议
	 * 
	 * @param sView
	 */
	private String takeSnapshot(String idString, SView sView) {

		// Sets a 0.2-scale PNG snapshot on the view, writes <id>.png into sessionDir after
		// creating the folder if needed, and returns only the file name. The scale and format
		// remain set on the view's parameters afterwards.
		sView.getParameters().SnapShotScale = 0.2f;
		sView.getParameters().SnapShotFormat = Bitmap.CompressFormat.PNG;
		// 存放截屏的地址
		String path = ConferenceManager.getInstance().sessionDir;
		File file = new File(path);
		if (!file.exists())
			file.mkdirs();
		String fileName = idString + "."
				+ sView.getParameters().SnapShotFormat.name().toLowerCase();
		sView.snapShot(file.getAbsolutePath() + "/" + fileName);
		return fileName;
	}
}
