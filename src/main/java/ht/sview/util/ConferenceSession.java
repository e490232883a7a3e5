package ht.sview.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.prirozo.conference.common.impl.ConferenceCommonImpl;
import com.prirozo.conference.domain.ConferenceBean;
import com.prirozo.conference.domain.LoginBean;
import com.prirozo.conference.transfer.Config;

/**
 * ConferenceSession
 * Processing Joining an exist conference logic
 * 
 */
public class ConferenceSession {
	/**
	 * Message codes delivered through the handler set by setHandler; every failure path in this
	 * class sends one of these instead of throwing.
	 */
	public static final int MSG_NONE = -1;
	public static final int MSG_JOIN_SUCCESS = 18;
	public static final int MSG_START_ERROR = 11;
	public static final int MSG_WRONG_PASSWORD = 13;
	public static final int MSG_CREATE_FAILED = 10;
	public static final int MSG_NOT_LOGGED_IN = 17;
	public static final int MSG_NOT_HOST = 15;
	public static final int MSG_CONF_NOT_FOUND = 14;
	public static final int MSG_OTHER_ERROR_101 = 101;
	public static final int MSG_OTHER_ERROR_100 = 100;
	public static final int MSG_CONF_BUSY = 16;
	private Handler handler = null;
	
	/**
	 * Filled in by createConference and handed to startConference when a new conference is
	 * created.
	 */
	private final ConferenceBean newConference = new ConferenceBean();
	private int hostId;
	private ConferenceCommonImpl conferenceCommon = null;
	private SharedPreferences prefs;
	private LoginBean loginBean;
	private Config config;
	private String confId;
	private String startResult;
	
	private Boolean isOwner;


	/**
	 * Constructor
	 *
	 * @param common ConferenceCommonImpl
	 * @param settings SharedPreferences
	 */
	public ConferenceSession(ConferenceCommonImpl common ,SharedPreferences settings){

		this.conferenceCommon = common;
		this.prefs = settings;
	}

	/**
	 * Login
	 *
	 * @return true:succeed false:failed
	 */
	public boolean login() {
		boolean success = false;

		//Check the login is login it.
		if (prefs.getBoolean("hss_login", false)) {

			String loginRole = prefs.getString("loginRole", "");
			// The role string must contain the exact token including the trailing semicolon; a
			// user without host rights gets MSG_NOT_HOST.
			if(loginRole.contains("meeting.role.init.host;")){

				Config.SiteName = prefs.getString("siteName", "");
				//构造登录的bean对象

				loginBean = new LoginBean(null, prefs.getString("loginName", "demo_user"), prefs.getString("loginPass", "YOUR_PASSWORD"));

				config = conferenceCommon.initConfig(loginBean);
				success = true;
			}else{
				// The user does not create the privilege of meeting.
				handler.sendEmptyMessage(MSG_NOT_HOST);
			}
		} else {
			//Ask a user to log in
			handler.sendEmptyMessage(MSG_NOT_LOGGED_IN);
		}
		return success;
	}

	/**
	 * 加入会议
	 *
	 * @param conferenceId 会议ID
	 * @param nickname 昵称
	 * @param password 会议密码
	 * @return true:succeed false: failed
	 */
	public boolean joinConference(final String conferenceId, String nickname, final String password) {
		boolean success = false;

		//Find the conference
		ConferenceBean conferenceBean = findConference(conferenceId);
		if (conferenceBean != null) {
			conferenceBean.setHostName(nickname);
			// Throws NumberFormatException if the host ID is not a plain integer.
			hostId = Integer.parseInt(conferenceBean.getHostID());
			//Login
			if (login()) {
				final int accountId = prefs.getInt("userid", 0);
				String siteId = prefs.getString("siteId", "");
				String actorNb = prefs.getString("loginName", "");

				//Check whether this user is the host of the conference.
				isOwner = (accountId == hostId);
				if (isOwner) {													//If this user is a host of meeting to test the password.
					if (checkPassword(conferenceBean, password)) {
						startConference(accountId, siteId, actorNb,	conferenceBean );
						success = true;
					} else {
						// checkPassword already sent MSG_WRONG_PASSWORD, so a wrong password sends
						// it twice.
						handler.sendEmptyMessage(MSG_WRONG_PASSWORD);
					}
				}else {
					// The user does not create the privilege of meeting.
					handler.sendEmptyMessage(MSG_NOT_HOST);
				}
			}
		}else{
			 //The meeting is not in existence.
			handler.sendEmptyMessage(MSG_CONF_NOT_FOUND);
		}
		return success;
	}
	
	/**
	 * An empty conference password accepts any input; otherwise the match must be exact.
	 */
	private boolean checkPassword(ConferenceBean conferenceBean, String password) {
		boolean isSucceed = true;
		if(conferenceBean.getConfPassword().length() > 0){
			if (!conferenceBean.getConfPassword().equals(password)){
				handler.sendEmptyMessage(MSG_WRONG_PASSWORD);
				isSucceed = false;
			}
		}
		return isSucceed;
	}
	
	private ConferenceBean findConference(String conferenceId) {
		return (conferenceCommon != null) ? conferenceCommon.getConferenceByID(conferenceId) : null;
	}
	
	/**
	 * Create conference
	 *
	 * @param conferenceName 会议名
	 * @param nickname 昵称
	 * @param password 会议密码
	 */
	public void createConference(String conferenceName, String nickname, String password) {
		final int accountId = prefs.getInt("userid", 0);
		final String siteId = prefs.getString("siteId", "");
		String actorNb = prefs.getString("loginNickname", "");

		newConference.setName(conferenceName);
		newConference.setHostName(nickname);
		newConference.setConfPassword(password);
		newConference.setConfType("0");

		//产生会议id
		confId = Config.getConfId(accountId, actorNb, siteId, newConference);
		//判断是否能创建成功
		if (confId.startsWith("0")) {
			confId = confId.substring(2);
			loginBean.setConferenceId(confId);
			newConference.setId(confId);
			//启动会议
			startConference(accountId, siteId, actorNb, newConference);
		} else {
			handler.sendEmptyMessage(MSG_START_ERROR);
		}
	}

	/**
	 * Any result other than the three listed error strings counts as started and proceeds to enter
	 * the conference.
	 */
	private void startConference(int accountId, String siteId, String actorNb, ConferenceBean mConference) {
		startResult = Config.startConf(accountId, actorNb, siteId , mConference);
		if(startResult.equals("-1:error")) {
            handler.sendEmptyMessage(MSG_START_ERROR);
		}else if(startResult.equals("-18")){
			//会议开始失败
			handler.sendEmptyMessage(MSG_CONF_BUSY);
		}else if(startResult.equals("-10")){
			//The meeting is not in existence.
			handler.sendEmptyMessage(MSG_CONF_NOT_FOUND);
		}else{
			enterConference(mConference);
		}
	}

	//进入会议
	private void enterConference(ConferenceBean mConference) {
		//SDK 初始化
		conferenceCommon.initSDK();
		String confParams = conferenceCommon.getParam(loginBean, true);
		conferenceCommon.joinConference(confParams);
		// Takes the text between the last <confId> and </confId> tags; 8 is the length of
		// "<confId>". Throws if either tag is missing.
		String confId = confParams.substring(confParams.lastIndexOf("<confId>") + 8, confParams.lastIndexOf("</confId>"));
		Message msg = new Message();
		msg.what = MSG_JOIN_SUCCESS;
		msg.obj = confId;

		// config comes from login(), so login must have succeeded before any conference is
		// entered.
		config.setMyConferenceBean(mConference);
		handler.sendMessage(msg);
	}
	
	public void setHandler(Handler handlerMain) {
		handler = handlerMain;
		
	}
}
