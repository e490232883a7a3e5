/*
 * Drives the in-meeting menu of a 3D model conference: it wires the menu buttons to audio, video,
 * attendee, document, info, cursor, snapshot, saved-view and leave actions. The constructor
 * creates the audio engine, installs the conference SDK result handler, and starts a polling
 * thread that waits for the local user. Once that user exists, cursorHandler creates and shows the
 * local user's cursor. Cursor views live in the cursors list and are placed over the SView.
 * Dragging the local cursor records macro marks that carry its projected world position. Leaving,
 * by dialog or by an SDK LEAVE message, tears down cursors, video, macros and conference state,
 * and posts an exit request to the meeting service.
 */
package ht.sview.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.AudioCommonImpl;
import com.prirozo.conference.common.impl.ConferenceCommonImpl;
import com.prirozo.conference.common.impl.DocCommonImpl;
import com.prirozo.conference.common.impl.UserCommonImpl;
import com.prirozo.conference.confctrl.ConferenceCommon;
import com.prirozo.conference.domain.AnnotationResource;
import com.prirozo.conference.domain.AnnotationType;
import com.prirozo.conference.domain.ConferenceBean;
import com.prirozo.conference.domain.DocBean;
import com.prirozo.conference.domain.PageBean;
import com.prirozo.conference.domain.UserBean;

import ht.svbase.base.Vector3;
import ht.svbase.model.SModelViewType;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.Log;
import ht.svbase.util.TimerHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.ASViewActivity;
import ht.sview.SApplication;
import ht.sview.ConferenceEnvironment;
import ht.sview.ConferenceManager;
import ht.sview.ModelQuickBar;
import ht.sview.R;
import ht.sview.api.MultipartUploader;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.macro.MacroRecorder;
import ht.sview.util.CallAudioListener;
import ht.sview.util.ConferenceEventHandler;
import ht.sview.util.DeviceInfo;
import ht.sview.util.PrefUtils;
import ht.sview.meeting.action.activity.AttenderActivity;
import ht.sview.meeting.action.activity.ConfInfoActivity;
import ht.sview.meeting.action.activity.Conference4PhoneActivity;
import ht.sview.meeting.action.activity.ConferenceVideoPanel;
import ht.sview.meeting.action.activity.CursorInfo;
import ht.sview.meeting.action.activity.DocInfoActivity;
import ht.sview.meeting.action.bean.MeetingOperationBean;
import ht.sview.widget.BorderTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议中操作菜单
 */
public class InConferenceView extends PopupBase {

	protected static final int REQUEST_CODE_IMAGE = 100;
	protected static final int REQUEST_CODE_MEDIA = 101;
	private static final int ZERO_UNUSED = 0;
	private static final int ONE_UNUSED = 1;

	/**
	 * Static, so the latest instance's menu views are what getAudioView and setChatRedDotVisible
	 * reach; both stay null until onInit has run.
	 */
	protected static ImageView audioView;
	protected static ImageView chatRedDot;
	protected Handler handler;

	CommonFactory commonFactory = CommonFactory.getInstance();
	public AudioCommonImpl audioCommon = (AudioCommonImpl) commonFactory
			.getAudioCommon();

	/**
	 * Scratch values for the drag handler: the raw touch point of the current MOVE event and the
	 * cursor position computed from it.
	 */
	private float rawX, rawTouchY, cursorX, cursorY;
	String deviceModel = Build.MODEL;
	/**
	 * Empty until cursorHandler sets it to the local user's uid, so cursor lookups for the local
	 * user find nothing before that.
	 */
	String userId = "";
	/**
	 * One entry per addCursor call; duplicates are kept and findCursor returns the first match.
	 */
	public List<CursorInfo> cursors = new ArrayList<CursorInfo>();
	public AudioManager audioManager;
	TelephonyManager telephonyManager;
	ProgressDialog progressDialog;
	private String nickname;
	private int touchStartX, touchStartY;
	public SView sView;
	CallAudioListener phoneListener;
	public ConferenceCommonImpl conferenceManager;
	View rootView, cursorLayerHolder, cursorView, cursorTouchLayer;
	PopupWindow cursorPopup;
	View cursorLayer;
	BorderTextView cursorNameView;
	EditText cursorInput, cursorInput2, cursorInput3, cursorInput4, cursorInput5;
	private ConferenceVideoPanel selectedVideo;
	public ImageView docRedDot;
	/**
	 * Reset to "jpg" on every saveImageAsDoc call, so the JPEG branch there is the one taken.
	 */
	private String imageFormat = "jpg";
	private String imageFileName;
	public FrameLayout videoFrame;
	private Bitmap snapshotBitmap;
	private DocCommonImpl docCommon = (DocCommonImpl) CommonFactory
			.getInstance().getDocCommon();
	/**
	 * Used only for the timestamp part of the shared document title.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	protected ASViewActivity activity;
	protected UserBean currentUser;
	LinearLayout videoContainer;
	Window videoWindow;
	Intent videoIntent;

	// 打开或关闭视频窗口
	@SuppressLint("HandlerLeak")
	public Handler videoToggleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A sub-activity is started on every message, before the visibility check, so the
			// toggle-off branch also has a fresh window whose decor view it then removes.
			videoIntent = new Intent(activity, Conference4PhoneActivity.class);
			videoWindow = ASViewActivity.instance.getLocalActivityManager()
					.startActivity("subActivity", videoIntent);
			// The frame's visibility is the toggle state: GONE means video is off, and this
			// message turns it on.
			if (videoFrame.getVisibility() == View.GONE) {
				progressDialog.hide();
				videoFrame.setVisibility(View.VISIBLE);
				videoContainer.addView(videoWindow.getDecorView(),
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				int orientation = sView.getContext().getResources()
						.getConfiguration().orientation;
				int rotation = ASViewActivity.instance.screenRotation;
				selectedVideo = Conference4PhoneActivity.instance
						.getDisplayController();
				// Camera rotation is adjusted only in landscape: a screenRotation of -1 gives -90
				// degrees and 1 gives 180; any other value leaves the camera as is.
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (rotation == -1) {
						selectedVideo.setCameraRotation(-90);
					} else if (rotation == 1) {
						selectedVideo.setCameraRotation(180);
					}
				}
				((View) contentView.findViewById(R.id.inconf_video)
						.getParent()).setPressed(true);
				// Turning video on stops outgoing audio and unpresses the audio button, so the two
				// are not active together from this menu.
				stopAudio();
				((View) audioView.getParent()).setPressed(false);
			} else {
				// The display controller may not exist yet, so sharing is cancelled only when
				// there is one.
				ConferenceVideoPanel videoPanel = Conference4PhoneActivity.instance
						.getDisplayController();
				if (videoPanel != null) {
					videoPanel.cancelShare();
				}
				progressDialog.hide();
				videoFrame.setVisibility(View.GONE);
				videoContainer.removeView(videoWindow.getDecorView());
				videoWindow = null;
				((View) contentView.findViewById(R.id.inconf_video)
						.getParent()).setPressed(false);
				// Clears the sub-activity started above and any earlier ones, so the next toggle
				// starts from an empty manager.
				ASViewActivity.instance.getLocalActivityManager()
						.removeAllActivities();
			}
		}
	};

	/**
	 * Sets up telephony listeners, audio, the SDK result handler and the waiting dialog. Instance
	 * field initializers such as cursorHandler run before this body, so the polling thread can
	 * post to it at once.
	 */
	public InConferenceView(View rootView, SView sView, SViewFrame frame,
			ConferenceCommonImpl conferenceCommon) {
		super(rootView, R.layout.act_inconf, frame);
		TelephonyManager telMgr = (TelephonyManager) rootView.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		phoneListener = new CallAudioListener();
		// This CallAudioListener is registered in addition to the CallStateListener below; both
		// receive call-state changes.
		telMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		this.rootView = rootView;
		this.sView = sView;
		this.frame = frame;
		this.activity = (ASViewActivity) sView.getContext();
		conferenceManager = conferenceCommon;
		// Constructed for its side effects only; no reference to it is kept here.
		new ConferenceEventHandler(conferenceManager,
				ASViewActivity.configPrefs);
		audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		// The audio engine must exist before onInit calls startReceive.
		audioCommon.createVoe(sView.getContext());

		// onInit needs audioCommon and activity set above, and initHandler needs
		// conferenceManager.
		onInit();
		initAnnotation();
		initHandler();

		// Polls the user service every 50 ms until the local user is known, then posts ZERO_UNUSED
		// so cursor setup runs on cursorHandler's thread. The loop has no upper bound and keeps
		// running for as long as getSelf returns null.
		new Thread() {
			@Override
			public void run() {
				while (true) {
					UserCommonImpl userCommon = (UserCommonImpl) commonFactory
							.getUserCommon();
					currentUser = userCommon.getSelf();
					if (currentUser != null) {
						Message msg = new Message();
						msg.what = ZERO_UNUSED;
						cursorHandler.sendMessage(msg);
						break;
					}
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

		telephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(new CallStateListener(),
				PhoneStateListener.LISTEN_CALL_STATE);

		// Created after onInit, so the video button must not be clicked before construction
		// finishes.
		progressDialog = new ProgressDialog(sView.getContext());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(sView.getContext().getResources()
				.getString(R.string.waiting));
		progressDialog.setCancelable(true);
	}

	/**
	 * Returns the static menu view set by the last onInit, or null before any.
	 */
	public static ImageView getAudioView() {
		return audioView;
	}

	/**
	 * Writes the static field through the instance, so every instance shares the view.
	 */
	public void setAudioView(ImageView audioView) {
		this.audioView = audioView;
	}

	/**
	 * Needs onInit to have set chatRedDot first; otherwise setVisibility is called on null.
	 */
	public static void setChatRedDotVisible(boolean enable) {
		if (enable) {
			chatRedDot.setVisibility(View.VISIBLE);
		} else {
			chatRedDot.setVisibility(View.GONE);
		}
	}

	/**
	 * Installs a default annotation on the shared document service only when none is set, so an
	 * existing one survives repeated construction.
	 */
	private void initAnnotation() {
		if (((DocCommonImpl) CommonFactory.getInstance().getDocCommon())
				.getAnnotation() == null) {
			((DocCommonImpl) CommonFactory.getInstance().getDocCommon())
					.setAnnotation(new AnnotationType(new AnnotationResource()));
		}
	}

	/**
	 * Result messages from the conference SDK come in here. LEAVE means the session is ending:
	 * FORCELEAVE and HOSTCLOSECONF show different prompts, and every LEAVE then runs the shared
	 * teardown below.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ConferenceCommon.LEAVE:
					// msg.obj must be an Integer reason code; any other reason skips both prompts
					// and goes straight to the shared teardown.
					if ((Integer) msg.obj == ConferenceCommon.FORCELEAVE) {
						UIHelper.showMacroMessage(
								activity,
								activity.getString(R.string.measure_noteedittip));
						ConferenceManager.getInstance().session.stopRealtimeRefresh();

					} else if ((Integer) msg.obj == ConferenceCommon.HOSTCLOSECONF) {
						UIHelper.showMacroMessage(activity,
								activity.getString(R.string.leave));
						ConferenceManager.getInstance().session.stopRealtimeRefresh();
						// Removes every embedded video window before telling the service this
						// device has left.
						if (videoContainer != null) {
							while (videoContainer.getChildCount() > 0) {
								View child = videoContainer.getChildAt(0);
								videoContainer.removeView(child);

								if (videoWindow != null) {
									videoWindow = null;
								}
							}
						}
						exitMeeting();
					}

					// 退会、被踢
					ModelQuickBar quickBar = SApplication.getInstance()
							.getTopActivity().getQuickBar();
					quickBar.clearJointConfig();
					ConferenceManager.getInstance().endConference();
					clearCursors();
					sView.getMacrosManager().exit();
					conferenceManager.leaveConference();
					// The menu is dismissed before the meeting flag is saved, and sub-activities
					// are removed last.
					dismiss2();
					// 保存会议状态
					frame.getContext()
							.getSharedPreferences("meeting", Context.MODE_PRIVATE).edit()
							.putBoolean("ismeeting", false).commit();
					if (ASViewActivity.instance != null) {
						ASViewActivity.instance.getLocalActivityManager()
								.removeAllActivities();
					}
					break;
				default:
					break;
				}
			}
		};

		// Routes SDK results to this handler; the handler must exist before the SDK sends a LEAVE.
		conferenceManager.setHandler(handler);
	}

	/**
	 * Stores the longer screen side in languageCode and the shorter in launchCount whatever the
	 * orientation: 1080x1920 and 1920x1080 both give 1920 and 1080.
	 */
	protected void updateScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (metrics.widthPixels > metrics.heightPixels) {
			SApplication.languageCode = metrics.widthPixels;
			SApplication.launchCount = metrics.heightPixels;
		} else {
			SApplication.languageCode = metrics.heightPixels;
			SApplication.launchCount = metrics.widthPixels;
		}
	}

	@Override
	protected void onInit() {

		// Incoming audio is received from the start; sending only begins when audio is enabled.
		audioCommon.startReceive();

		audioView = (ImageView) contentView.findViewById(R.id.inconf_audio);
		docRedDot = (ImageView) contentView.findViewById(R.id.id_doc_reddot);
		// The document dot mirrors the network flag: shown when ready, otherwise invisible but
		// still taking space.
		docRedDot.setVisibility(SApplication.isNetworkReady ? View.VISIBLE
				: View.INVISIBLE);
		setAudioView(audioView);
		chatRedDot = (ImageView) contentView.findViewById(R.id.id_chat_reddot);
		// These two views belong to the activity layout, not to this popup's content view.
		videoFrame = (FrameLayout) ASViewActivity.instance
				.findViewById(R.id.confVedioFragment);
		videoContainer = (LinearLayout) ASViewActivity.instance
				.findViewById(R.id.llVideoView);// 视频容器
		
		updateScreenSize();

		// Syncs the model button's pressed state with macro recording before any click.
		onStateChanged();

		contentView.findViewById(R.id.inconf_model).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears recorded macros before flipping the recording state, so each
						// toggle starts an empty recording.
						sView.getMacrosManager().clear();
						sView.getMacrosManager().setRecord(
								!sView.getMacrosManager().isRecord());
						onStateChanged();
					}
				});

		audioView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onAudioToggle();
			}
		});

		contentView.findViewById(R.id.inconf_video).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {//视频采集
						onStateChanged();

						// The spinner shows only while the local user is still unknown; the video
						// handler hides it later.
						if (currentUser == null) {
							progressDialog.show();
						}

						// Waits off the UI thread, polling each second until the local user is
						// known and then two more seconds, before asking for camera permission
						// with request code 302.
						new Thread() {
							public void run() {
								while (currentUser == null) {
									try {
										sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								try {
									sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								ASViewActivity.instance
										.requestCameraPermission(302);
							}
						}.start();

					}
				});

		contentView.findViewById(R.id.inconf_attender).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onStateChanged();

						Intent intent = new Intent(activity,
								AttenderActivity.class);
						activity.startActivity(intent);
						dismiss2();
					}
				});

		contentView.findViewById(R.id.inconf_doc).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onStateChanged();

						Intent intent = new Intent(activity,
								DocInfoActivity.class);
						activity.startActivity(intent);
						dismiss2();
					}
				});

		contentView.findViewById(R.id.inconf_info).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onStateChanged();
						Intent intent = new Intent(activity,
								ConfInfoActivity.class);
						// Passes the model file name without its directory: "models/pump.svl"
						// becomes "pump.svl", a path without "/" is passed whole, and no model
						// gives "".
						intent.putExtra(
								"modelName",
								sView.getModelFile() != null ? sView
										.getModelFile().substring(
												sView.getModelFile()
														.lastIndexOf("/") + 1)
										: "");
						activity.startActivity(intent);
						dismiss2();
					}
				});

		contentView.findViewById(R.id.inconf_cursor).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles only the local cursor; before userId is set, findCursor finds
						// nothing and the click does nothing.
						CursorInfo cursor = findCursor(userId);// 当前用户ID
						if (cursor != null && cursor.getView() != null) {
							if (cursor.getView().getVisibility() == View.VISIBLE) {
								hideCursor(userId);
								MacroRecorder.recordHideMark(sView, userId);
								contentView
										.findViewById(R.id.inconf_cursor_layout)
										.setPressed(false);
							} else {
								showCursor(userId);
								MacroRecorder.recordAddMark(sView, deviceModel,
										userId);// 添加标记宏命令
								contentView
										.findViewById(R.id.inconf_cursor_layout)
										.setPressed(true);

							}
						}
					}
				});

		contentView.findViewById(R.id.inconf_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showLeaveDialog();
					}
				});

		contentView.findViewById(R.id.inconf_info).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onStateChanged();
						Intent intent = new Intent(activity,
								ConfInfoActivity.class);
						intent.putExtra(
								"modelName",
								sView.getModelFile() != null ? sView
										.getModelFile().substring(
												sView.getModelFile()
														.lastIndexOf("/") + 1)
										: "");
						activity.startActivity(intent);
					}
				});

		contentView.findViewById(R.id.inconf_saveimg_layout)// 会议截图入口
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// A snapshot needs an opened model; otherwise only a message is shown.
						if (sView.getModelFile() == null) {
							UIHelper.showMessage(sView.getContext()
									.getResources()
									.getString(R.string.openmodelfirst));
						} else {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Forces full scale and PNG, so the file extension built below
									// is always "png".
									sView.getParameters().SnapShotScale = 1.0f;
									sView.getParameters().SnapShotFormat = Bitmap.CompressFormat.PNG;
									// Looks up the current conference by the stored meeting id;
									// its id prefixes the file name.
									ConferenceBean conferenceBean = conferenceManager
											.getConferenceByID(ConferenceEnvironment.preferences
													.getString("hss_meetingid",
															""));
									String filePath = ConferenceManager
											.getInstance().sessionDir;// 获取会议截图保存目录

									File file = new File(filePath);// 没有截图保存目录，则创建该目录
									if (!file.exists()) {
										file.mkdirs();
									}
									String timeStamp = TimerHelper
											.getCurrentTime("yyyy-MM-dd HH:mm:ss");
									// The name is "<conferenceId>_<modelName>_<yyyy-MM-dd
									// HH:mm:ss>.png", so it contains spaces and colons from the
									// timestamp.
									String filename = conferenceBean.getId()
											+ "_"
											+ sView.getModelName()
											+ "_"
											+ timeStamp
											+ "."
											+ sView.getParameters().SnapShotFormat
													.name().toLowerCase();//图片文件名称
									// The UI message, the operation log and the document share all
									// run only when the snapshot returns a bitmap.
									snapshotBitmap = sView.snapShot(filePath
											+ "/" + filename);// 会议截图
									if (snapshotBitmap != null) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												String msg = frame
														.getResources()
														.getString(
																R.string.imagessave_meeting);
												UIHelper.showMacroMessage(
														frame.getContext(),
														msg);
											}
										});
										// Sets the nickname field before saveImageAsDoc, which
										// reads it for the document title; if the key is absent
										// the device model is used.
										SharedPreferences conferencePrefs = activity.getSharedPreferences(
														"Conference",
														Context.MODE_PRIVATE);
										nickname = conferencePrefs.getString("loginNickname", Build.MODEL);
										// Logs the snapshot as an IMAGE operation with the same
										// file name and timestamp, then the bitmap is shared as a
										// meeting document.
										ConferenceManager.getInstance().addOperation(
																nickname,
																MeetingOperationBean.MeetingOperationAction.IMAGE
																		.getValue(),
																filename, timeStamp);
										// 向资料添加图片
										saveImageAsDoc(snapshotBitmap, Uri.parse(filePath + "/" + filename));
									}
								}
							}).start();
						}
					}
				});

		contentView.findViewById(R.id.inconf_saveview_layout)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saving a view needs a loaded root model rather than just a model file
						// path.
						if (sView.getRootModel() == null) {
							UIHelper.showMessage(sView
									.getContext()
									.getResources()
									.getString(
											R.string.openmodelfirst));
						} else {
							new Thread(new Runnable() {
								@Override
								public void run() {
									ConferenceBean conferenceBean = conferenceManager
											.getConferenceByID(ConferenceEnvironment.preferences
													.getString("hss_meetingid",
															""));
									String filePath = ConferenceManager
											.getInstance().sessionDir;// 会议回顾目录

									File file = new File(filePath);//没有会议回顾保存目录则创建该目录
									if (!file.exists()) {
										file.mkdirs();
									}
									String timeStamp = TimerHelper
											.getCurrentTime("yyyy-MM-dd HH:mm:ss");
									// Same naming as the snapshot but with ".view", so snapshot
									// and view of the same moment differ only in extension.
									String filename = conferenceBean.getId()
											+ "_"
											+ sView.getModelName()
											+ "_"
											+ timeStamp
											+ ".view";

									// Creates a user view of the current camera state under that
									// name and saves it with update().
									sView.getModelViewManger()
											.create(SModelViewType.UserView
													.getValue(), filename)
											.update();// 保存会议回顾

									// Logs the saved view as a VIEW operation, falling back to the
									// device model when no login nickname is stored.
									SharedPreferences pref = activity.getSharedPreferences("Conference", Context.MODE_PRIVATE);
									String loginNickname = pref.getString("loginNickname", Build.MODEL);
									ConferenceManager.getInstance().addOperation( loginNickname,
																	MeetingOperationBean.MeetingOperationAction.VIEW.getValue(), filename, timeStamp);
									handler.post(new Runnable() {
										@Override
										public void run() {
											UIHelper.showMacroMessage(frame
													.getContext(), frame.getResources().getString(R.string.savemeetingview));
										}
									});
								}
							}).start();
						}
					}
				});

	}

	@SuppressLint("HandlerLeak")
	private Handler cursorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs once the polling thread finds the local user; userId is set first because
			// addCursor and the touch listener compare against it.
			if (msg.what == ZERO_UNUSED) {
				userId = Integer.toString(currentUser.getUid());
				DisplayMetrics dm = new DisplayMetrics();
				int width, height;
				ASViewActivity anim = SApplication.getInstance()
						.getTopActivity();
				// Half the display size is computed and passed along, but addCursor places the
				// cursor from the SView size instead.
				width = anim.getWindowManager().getDefaultDisplay().getWidth() / 2;
				height = anim.getWindowManager().getDefaultDisplay().getHeight() / 2;
				SharedPreferences preferences = activity
						.getSharedPreferences("Conference",
								Context.MODE_PRIVATE);
				// A stored login nickname replaces the device model as the cursor label and in
				// later macro records.
				if (preferences.contains("loginNickname")) {
					deviceModel = preferences.getString("loginNickname",
							Build.MODEL);
				}
				// The local cursor gets the red border colour, and it is shown and recorded as an
				// added mark right away.
				addCursor(userId, width, height, deviceModel, sView
						.getResources().getColor(R.color.red_bg_border));
				showCursor(userId);
				MacroRecorder.recordAddMark(sView, deviceModel, userId);
				contentView.findViewById(R.id.inconf_cursor_layout)
						.setPressed(true);
				contentView.findViewById(R.id.inconf_model_layout).setPressed(
						true);
			} else if (msg.what == ONE_UNUSED) {
				// Rewrites margin params of every cursor view from its stored Y and half its own
				// size; views without layout params are skipped.
				Iterator<CursorInfo> it = cursors.iterator();
				while (it.hasNext()) {
					CursorInfo cursor = it.next();
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cursor
							.getView().getLayoutParams();
					if (layoutParams != null) {
						layoutParams.topMargin = (int) cursor.getY()
								- cursor.getView().getWidth() / 2;
						layoutParams.rightMargin = (int) cursor.getY()
								- cursor.getView().getHeight() / 2;
						layoutParams.leftMargin = (int) cursor.getY()
								+ cursor.getView().getWidth() / 2;
						layoutParams.bottomMargin = (int) cursor
								.getY() + cursor.getView().getHeight() / 2;
					}
				}
			}
		}
	};

	/**
	 * Turning audio off is handled here directly; turning it on goes through a record-permission
	 * request instead of calling enableAudio.
	 */
	public void onAudioToggle() {//点击音频
		if (audioCommon.isRecording()) {
			((View) audioView.getParent()).setPressed(false);

			// The video panel's first operate child is the audio icon, updated only when that
			// panel layout exists.
			if (ConferenceVideoPanel.getOperateLayout() != null)
				ConferenceVideoPanel.getOperateLayout().getChildAt(0)
						.setBackgroundResource(R.drawable.sview_conference_menu_audio_off);//设置音频为静音

			stopAudio();
		} else {

			ASViewActivity.instance.requestRecordPermission();
		}
	}

	/**
	 * Marks the audio button and the video-panel icon as on, then starts sending and receiving.
	 */
	public void enableAudio() {// 启动音频
		((View) audioView.getParent()).setPressed(true);

		if (ConferenceVideoPanel.getOperateLayout() != null)
			ConferenceVideoPanel
					.getOperateLayout()
					.getChildAt(0)
					.setBackgroundResource(
							R.drawable.sview_conference_menu_audio_on);

		startAudio();
	}

	/**
	 * Speakerphone is switched on along with sending so remote audio plays aloud.
	 */
	public void startAudio() {
		audioManager.setSpeakerphoneOn(true);//启用扬声器
		audioCommon.startSend();
		audioCommon.startReceive();
	}

	/**
	 * Sending stops but receiving is restarted, so remote participants stay audible after muting.
	 */
	public void stopAudio() {// 停止音频
		audioManager.setSpeakerphoneOn(false);//禁用扬声器
		audioCommon.stopSend();
		audioCommon.startReceive();
	}

	// 会议中的光标显示
	public void showCursor(String userId) {
		// Unknown ids or cursors without a view are ignored.
		CursorInfo cursor = findCursor(userId);
		if (cursor != null && cursor.getView() != null) {
			cursor.getView().setAnimation(null);
			cursor.getView().setVisibility(View.VISIBLE);
			// Raised to the top of SView's children so the model view does not cover it; the
			// redraw calls make the change visible at once.
			cursor.getView().bringToFront();
			sView.requestLayout();
			sView.invalidate();
			sView.postInvalidate();// 调用该方法在非UI线程中刷新视图
		}
	}

	// 会议中的光标隐藏
	public void hideCursor(String userId) {
		// Clears any running animation before hiding so the view does not animate back in.
		CursorInfo cursor = findCursor(userId);
		if (cursor != null && cursor.getView() != null) {
			cursor.getView().setAnimation(null);
			cursor.getView().setVisibility(View.GONE);
		}

	}

	/**
	 * A full-size transparent view added to SView; it marks that cursors exist and is the view
	 * clearCursors removes.
	 */
	public void createCursorLayer() {
		cursorLayer = new View(getContext2());
		cursorLayer.setOnTouchListener(cursorTouchListener);
		cursorLayer.setLayoutParams(new RelativeLayout.LayoutParams(sView
				.getWidth(), sView.getHeight()));

		cursorLayer.setVisibility(View.VISIBLE);
		// Laid out by hand to SView's current size, so it covers the model view even before the
		// next layout pass.
		cursorLayer.layout(0, 0, sView.getWidth(), sView.getHeight());

		sView.addView(cursorLayer);
	}

	// 添加光标
	public void addCursor(String userId, float width, float height,
			CharSequence nickname, int nameColor) {

		// The layer is created lazily on the first cursor and again after clearCursors resets it.
		if (cursorLayer == null) {
			createCursorLayer();
		}
		View cursor = LayoutInflater.from(getParentView().getContext())
				.inflate(R.layout.conference_cursor, null);
		cursor.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		// Starts near the bottom-right: with SView 700x1000 the cursor goes to x = 700 - 100 = 600
		// and y = 1000 - 116 = 884.
		cursor.setX(sView.getWidth() - sView.getWidth() / 7);
		cursor.setY(sView.getHeight() - sView.getWidth() / 6);

		cursor.setVisibility(View.VISIBLE);
		cursor.setFocusableInTouchMode(true);
		cursor.setFocusable(true);
		// Only the local user's cursor can be dragged; remote cursors get no touch listener.
		if (this.userId.equals(userId)) {
			cursor.setOnTouchListener(cursorTouchListener);
		}

		BorderTextView textView = (BorderTextView) cursor
				.findViewById(R.id.cursor_name);
		textView.setText(nickname);
		textView.setTextColor(nameColor);
		textView.setPaintColor(nameColor);

		sView.addView(cursor);
		sView.layout(0, 0, sView.getWidth(), sView.getHeight());

		// Appended without checking for an existing entry, so adding a userId twice leaves two
		// cursors.
		cursors.add(new CursorInfo(userId, cursor));
	}

	// 查找当前用户从光标集合
	public CursorInfo findCursor(String userId) {
		// Linear scan returning the first entry whose id equals userId; entries with a null id are
		// skipped and null means no match.
		Iterator<CursorInfo> it = cursors.iterator();
		CursorInfo cursor = null;
		while (it.hasNext()) {
			CursorInfo cursorInfo = it.next();
			if (cursorInfo.getUserId() != null && cursorInfo.getUserId().equals(userId)) {
				cursor = cursorInfo;
				break;
			}

		}
		return cursor;
	}

	// 转换坐标
	public Vector2 convertPosition(Vector2 pos) {
		// Returns a new vector and leaves the input unchanged.
		Vector2 pos2 = new Vector2();
		pos2.x = pos.x;
		// Subtracting a negative adds the frame's top: y = 100 with top = 50 gives 150.
		pos2.y = pos.y - -frame.getTop();

		return pos2;
	}

	/**
	 * Updates both the stored coordinates and the view, so later handlers read the same position;
	 * a cursor with no view is left untouched.
	 */
	public void moveCursor(CursorInfo cursorInfo, float x, float y) {
		View cursor = cursorInfo.getView();
		if (cursor != null) {

			cursorInfo.setX(x);
			cursorInfo.setY(y);
			cursor.setX(x);
			cursor.setY(y);
		}
	}

	public void moveCursorTo(String userId, float x, float y) {
		CursorInfo cursor = findCursor(userId);
		if (cursor != null && cursor.getView() != null) {
			// Unknown ids are ignored; the position is given in parent coordinates.
			cursor.getView().getHeight();
			moveCursor(cursor, x, y);
		}
	}

	// 会话终止
	public void clearCursors() {
		// Does nothing when no layer exists, so calling it twice is harmless; the layer is nulled
		// so addCursor builds a new one.
		if (cursorLayer != null) {
			Iterator<CursorInfo> it = cursors.iterator();
			while (it.hasNext()) {
				CursorInfo cursorInfo = it.next();
				sView.removeView(cursorInfo.getView());
			}
			sView.removeView(cursorLayer);
			cursors.clear();

			cursorLayer = null;
			cursorView = null;
		}
	}

	String[] requiredNames = { "name" };
	AlertDialog leaveDialog;
	AlertDialog dialogB = null;
	String leaveMessage = "";
	AlertDialog dialogA = null;

	/**
	 * A null current user means the user lookup has not finished, so only a busy message is shown.
	 */
	public void showLeaveDialog() {
		if (currentUser == null) {
			UIHelper.showMacroMessage(activity,
					activity.getString(R.string.networkbusy));// 确保currentUser不为空
		} else {
			leaveMessage = activity.getResources().getString(
					R.string.leaveprompt);
			// Role 1 adds a second caution line to the prompt.
			if (currentUser.getRole() == 1) {// 是主持人的提示信息
				leaveMessage = leaveMessage
						+ "\r\n"
						+ activity.getResources().getString(R.string.caution);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setTitle(activity.getResources().getString(
							R.string.leavemeeting)).setMessage(leaveMessage);
			builder.setNegativeButton(
					activity.getResources().getString(R.string.cancel),
					leaveDialogListener);
			builder.setPositiveButton(
					activity.getResources().getString(R.string.sure),
					leaveDialogListener);
			// Closes any earlier leave dialog before a new one replaces it, so only one stays on
			// screen.
			if (leaveDialog != null) {
				if (leaveDialog.isShowing()) {
					leaveDialog.dismiss();
				}
			}
			leaveDialog = builder.create();
			leaveDialog.show();
		}
	}

	/**
	 * Cancel only closes the dialog; confirm runs the full leave sequence below.
	 */
	DialogInterface.OnClickListener leaveDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				leaveDialog.dismiss();
			} else {
				dismiss2();
				// Flips the shared active flag rather than setting it, so its result depends on
				// its value before the leave.
				ConferenceManager.conferenceActive = !ConferenceManager.conferenceActive;
				ConferenceManager.getInstance().endConference();
				sView.getMacrosManager().exit();
				if (Conference4PhoneActivity.instance != null) {
					ConferenceVideoPanel selectedView = Conference4PhoneActivity.instance
							.getDisplayController();
					if (selectedView != null) {
						selectedView.cancelShare();
					}
				}

				sView.getMacrosManager().exit();
				// Only the host closes the meeting, both in the SDK and on the meeting service;
				// everyone then leaves.
				if (((UserCommonImpl) commonFactory.getUserCommon())
						.isHost()) {
					conferenceManager.closeConference();
					closeMeeting();
				}

				ConferenceManager.getInstance().session.stopRealtimeRefresh();
				conferenceManager.leaveConference();
				UIHelper.showMessage(getContext2().getResources().getString(
						R.string.exitconf));
				ModelQuickBar quickBar = ASViewActivity.instance.getQuickBar();
				quickBar.jointConfigDialog.dismiss2();
				quickBar.clearJointConfig();
				clearCursors();
				// Empties the video container one child at a time until none are left, dropping
				// the embedded window reference.
				if (videoContainer != null) {
					while (videoContainer.getChildCount() > 0) {
						View child = videoContainer.getChildAt(0);
						videoContainer.removeView(child);

						if (videoWindow != null) {
							videoWindow = null;
						}
					}
				}
				exitMeeting();
				frame.getContext()
						.getSharedPreferences("meeting", Context.MODE_PRIVATE).edit()
						.putBoolean("ismeeting", false).commit();
				if (ASViewActivity.instance != null) {
					ASViewActivity.instance.getLocalActivityManager()
							.removeAllActivities();// 关闭多个Activity
				}
			}
		}
	};

	/**
	 * Posts this device's exit to the meeting service; the result is only logged and no error
	 * listener is set.
	 */
	private void exitMeeting() {//退出会议
		StringRequest request = new StringRequest(
				Request.Method.POST, "https://api.example/service/meeting/out",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							String result = json.getString("return");
							if (result.equals("0")) {
								Log.i("meeting", "退会成功");
							} else {
								Log.i("meeting", "退会失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when the request is sent, so the ids are read then rather than
				// when the request is created.
				Map<String, String> map = new HashMap<String, String>();
				map.put("meeting_id",
						PrefUtils.getString(
								sView.getContext(), "meeting_id"));
				map.put("device_id",
						DeviceInfo.getDeviceId(sView
								.getContext()));
				return map;
			}
		};

		// Queued on the application's shared Volley queue; the call returns at once.
		SApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Posts a close request for the current meeting; a "return" value other than "0" is logged as
	 * a failure.
	 */
	private void closeMeeting() {//关闭会议
		StringRequest request = new StringRequest(
				Request.Method.POST, "https://api.example/service/meeting/close",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							Log.e("meeting",
									"会议关闭的结果：" + json.getString("return"));
							if ("0".equals(json
									.getString("return"))) {
							} else
								Log.e("meeting",
										"会议关闭失败");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, null) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				SharedPreferences pref = activity
						.getSharedPreferences("Conference",
								Context.MODE_PRIVATE);
				// The meeting id comes from the conference bean looked up by the stored hss
				// meeting id, not from the meeting_id preference used by exitMeeting.
				ConferenceBean conferenceBean = conferenceManager
						.getConferenceByID(pref
								.getString("hss_meetingid", ""));
				Map<String, String> map = new HashMap<String, String>();
				map.put("meeting_id", conferenceBean.getId());
				return map;
			}
		};
		SApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Raw screen point of the previous touch event; each MOVE re-anchors here so deltas do not add
	 * up twice.
	 */
	private float TouchDownX;
	private float TouchDownY;
	/**
	 * Touch handling for the local user's cursor: DOWN records the raw touch point, each MOVE
	 * shifts the cursor by the raw delta since the last event and re-anchors, and UP broadcasts
	 * the final position. Touches are refused until the local user's cursor exists in cursors.
	 */
	private View.OnTouchListener cursorTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (findCursor(userId) == null) {
				return false;
			}
			// Touches on the full-size layer are left unconsumed so they reach the views below it.
			if (v == cursorLayer) {
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				TouchDownX = event.getRawX();
				TouchDownY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:

				// Delta example: cursor at x = 200, last raw x = 300, new raw x = 320, so the
				// cursor moves to 220 and the anchor becomes 320.
				rawX = event.getRawX();
				rawTouchY = event.getRawY();
				cursorX = findCursor(userId).getView().getX()
						+ (rawX - TouchDownX);
				cursorY = findCursor(userId).getView().getY()
						+ (rawTouchY - TouchDownY);

				moveCursor(findCursor(userId), cursorX, cursorY);
				TouchDownX = rawX;
				TouchDownY = rawTouchY;
				break;
			case MotionEvent.ACTION_UP:
				// The raw touch point is overwritten right away; what is broadcast is the cursor
				// view's own position, not the finger's.
				Vector2 pos1 = new Vector2(event.getRawX(), event.getRawY());
				CursorInfo tempcursor = findCursor(userId);
				pos1.x = tempcursor.getView().getX();
				pos1.y = tempcursor.getView().getY();

				broadcastCursorPosition(pos1.x, pos1.y, event);
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Projects the screen point into the model's world at depth 0.5 and records it as a move mark,
	 * encoded "x_y_z" with the user id and label.
	 */
	private void broadcastCursorPosition(float x, float y, MotionEvent event) {// 发送光标坐标
		Vector3 pos = ShapeNatives.ScreenToWorldProjection(
				new Vector2(x, y), 0.5f, sView.getNativeViewID());
		MacroRecorder.recordMoveMark(sView, pos.x + "_" + pos.y + "_" + pos.z, userId, deviceModel);
	}

	/**
	 * Refreshes the quick bar's layout after the base class restores the background.
	 */
	@Override
	protected void restoreBackground() {
		super.restoreBackground();
		SApplication.getInstance().getTopActivity().getQuickBar().refreshLayout();
	}

	/**
	 * Re-evaluates the document dot from the network flag whenever the menu is highlighted.
	 */
	@Override
	protected void highlightBackground() {
		super.highlightBackground();
		docRedDot
				.setVisibility(SApplication.isNetworkReady ? View.VISIBLE
						: View.INVISIBLE);
	}

	/**
	 * The model button's pressed state mirrors whether macros are being recorded.
	 */
	@Override
	protected void onStateChanged() {
		contentView.findViewById(R.id.inconf_model_layout).setPressed(
				sView.getMacrosManager().isRecord());
	}

	public void showMessage(String nickname) {
		UIHelper.showMacroMessage(activity, nickname);
	}

	/**
	 * Shares the snapshot as a one-page meeting document and then uploads the saved file. It needs
	 * currentUser set, and the nickname field filled by the snapshot path.
	 */
	private void saveImageAsDoc(Bitmap bitmap, Uri uri) {

		Date date = new Date(System.currentTimeMillis());

		SimpleDateFormat fileNameFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");

		// The file name takes the form IMG_yyyyMMdd_HHmmss.jpg from the current time.
		imageFormat = "jpg";
		imageFileName = fileNameFormat.format(date) + "." + imageFormat;

		DocBean docBean = new DocBean();
		currentUser.getUsername();
		// The title joins file name, nickname and timestamp with "~~".
		docBean.setTitle(imageFileName + "~~" + nickname + "~~"
				+ dateFormat.format(new java.util.Date()));
		docBean.setPageCount(1);
		// The id returned by shareDoc ties the document, its local copy and its single page
		// together.
		int docId = docCommon.shareDoc(docBean);
		docBean.setDocID(docId);
		docBean.setLocal(true);

		docCommon.onShareDoc(docBean);
		PageBean pageBean = new PageBean();
		pageBean.setDocID(docId);
		pageBean.setWidth(bitmap.getWidth());
		pageBean.setHeight(bitmap.getHeight());
		pageBean.setPageID(1);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Bitmap.CompressFormat compressFormat = null;
		// The PNG snapshot is re-encoded here as JPEG at quality 100 for the page data.
		if (imageFormat.equals("jpg") || imageFormat.equals("JPEG")) {
			compressFormat = Bitmap.CompressFormat.JPEG;
		} else if (imageFormat.equals("png")) {
			compressFormat = Bitmap.CompressFormat.PNG;
		}
		bitmap.compress(compressFormat, 100, stream);
		byte[] byte_arr = stream.toByteArray();
		pageBean.setRawDate(byte_arr);
		pageBean.setLength(byte_arr.length);
		// The page is registered before its data is delivered, then the update broadcast lets file
		// views refresh.
		docCommon.newPage(pageBean);
		docCommon.onPageData(pageBean);
		sView.getContext()
				.sendBroadcast(
						new Intent("self.android.intent.action.updateFile"));
		// Uploads the snapshot file from disk, not the JPEG bytes made above.
		uploadMeetingFile(uri);
	}

	private void uploadMeetingFile(Uri uri) {// 文件上传
		String url = "https://api.example/service/meeting/model/uploadFile";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		HashMap<String, String> headParamsMap = new HashMap<String, String>();
		headParamsMap.put("meeting_id",
				PrefUtils.getString(sView.getContext(),
						"meeting_id"));
		headParamsMap.put("device_id",
				DeviceInfo.getDeviceId(sView.getContext()));
		// The file travels as its path string; meeting and device ids go in the headers.
		paramsMap.put("meetingfile", uri.toString());
		MultipartUploader uploader = new MultipartUploader();
		uploader.upload(url, paramsMap, headParamsMap);
		// A successful result is only printed and failures are ignored.
		uploader.setListener(new MultipartUploader.MultipartCallback() {
			@Override
			public void onSuccess(String result) {
				System.out.println(result);
			}

			@Override
			public void onFailure() {

			}
		});
	}

	/**
	 * Pauses conference audio for incoming calls and resumes it once the line is idle again.
	 */
	public class CallStateListener extends PhoneStateListener {// 监听电话状态
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Audio is restarted only if a ringing call stopped it, so idle states at other
				// times leave audio as it is.
				if (inCall) {
					startAudio();
					inCall = false;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:

				break;
			// Audio is stopped and the flag set only when the microphone is working; off-hook
			// changes nothing.
			case TelephonyManager.CALL_STATE_RINGING:
				if (audioCommon.isMICWork()) {
					inCall = true;
					stopAudio();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Shared between ringing and idle events so audio resumes only after a call that this listener
	 * itself paused.
	 */
	boolean inCall = false;
}
