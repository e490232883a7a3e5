/*
 * Shows a centred pop-up with the current meeting's title, id, password, host and participant
 * list, and lets the user share an invitation. onCreate sizes the window, shows a spinner and
 * starts a background thread that polls the conference and user services until both return data.
 * The thread stores the results in loadedData and signals handler, which fills the views on the
 * main thread. conference and masterName are set only there, so sharing before the data arrives
 * does nothing. A broadcast on the leave action closes the screen.
 */
package ht.sview.meeting.action.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.ConferenceCommonImpl;
import com.prirozo.conference.common.impl.UserCommonImpl;
import com.prirozo.conference.confctrl.UserCommon;
import com.prirozo.conference.domain.ConferenceBean;
import com.prirozo.conference.domain.UserBean;
import com.umeng.socialize.media.UMImage;

import ht.svbase.util.UIHelper;
import ht.sview.ASViewActivity;
import ht.sview.R;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.ShareHelper;

import java.io.File;
import java.util.LinkedList;

/**
 * 会议信息
 */
public class ConfInfoActivity extends BaseConfActivity implements
		View.OnClickListener {

	/**
	 * Shared factory that supplies the user and conference service objects; conferenceCommon is
	 * cast from it when the activity is constructed, before onCreate runs.
	 */
	private static CommonFactory commonFactory = CommonFactory.getInstance();

	ListView joinUserList;
	ProgressDialog progressDialog;

	View shareButton, closeButton;

	BroadcastReceiver leaveReceiver;
	ConferenceBean conference;

	private UserCommonImpl userCommon;
	private ConferenceCommonImpl conferenceCommon = (ConferenceCommonImpl)commonFactory.getConferenceCommon();

	/**
	 * Hand-off slots between the polling thread and handler: index 0 holds the ConferenceBean and
	 * index 1 the LinkedList of UserBean, both written before the message is sent.
	 */
	Object[] loadedData = new Object[2];

	String masterName = "";
	private String shareUrl;

	/**
	 * Created when the activity is constructed, so its messages are handled on the main thread,
	 * which is why the views can be updated here. Only what == 1 fills the views, but the spinner
	 * is hidden for any message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.hide();
			switch (msg.what) {
			case 1:
				conference = (ConferenceBean) loadedData[0];
				@SuppressWarnings("unchecked")
				LinkedList<UserBean> userArrayList = (LinkedList<UserBean>) loadedData[1];
				// The first entry of the user list is left out, so names holds entries 1 onward;
				// for example, four users give three names. The last of these users with the host
				// role becomes masterName.
				String[] names = new String[userArrayList.size() - 1];

				for (int i = 1; i < userArrayList.size(); i++) {
					names[i - 1] = userArrayList.get(i).getUsername();
					if (userArrayList.get(i).getRole() == UserCommon.ROLE_HOST) {
						masterName = userArrayList.get(i).getUsername();
					}
				}
				TextView conf_master = (TextView) findViewById(R.id.id_conf_master);
				conf_master.setText(masterName);
				TextView conf_title = (TextView) findViewById(R.id.id_conf_title);
				conf_title.setText(conference.getName());
				TextView conf_id = (TextView) findViewById(R.id.id_conf_id);
				conf_id.setText(conference.getId());
				TextView conf_pwd = (TextView) findViewById(R.id.id_conf_pwd);
				conf_pwd.setText(conference.getConfPassword());
                ArrayAdapter<String> namesAdapter = new ArrayAdapter<String>(
						ConfInfoActivity.this, R.layout.sview_joint_person,
						names);
				joinUserList.setAdapter(namesAdapter);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_inconf_info);

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams config = getWindow().getAttributes();
		// The window takes 80% of the display height and 70% of its width, so a 1920 x 1080
		// display gives 1536 x 756. A dimAmount of 0 keeps the screen behind from being darkened.
		config.height = (int) (display.getHeight() * 0.8);
		config.width = (int) (display.getWidth() * 0.7);
		config.alpha= 1.0f;
		config.dimAmount = 0.0f;
		getWindow().setAttributes(config);
		getWindow().setGravity(Gravity.CENTER);

		closeButton = findViewById(R.id.id_close_button);
		closeButton.setOnClickListener(this);

		shareButton = findViewById(R.id.id_shareConf);
		shareButton.setOnClickListener(this);

		userCommon = (UserCommonImpl) commonFactory.getUserCommon();

		// The meeting id is read from the "Conference" preferences under hss_meetingid; an absent
		// key yields an empty id.
		final SharedPreferences prefs = getSharedPreferences("Conference",
				MODE_PRIVATE);
		if (conferenceCommon == null) {
			UIHelper.showMacroMessage(this,getString(R.string.nomember));
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getResources().getString(
					R.string.waiting));
			progressDialog.setCancelable(true);
			progressDialog.show();
			joinUserList = (ListView) findViewById(R.id.id_joinUser_list);

			new Thread() {
				public void run() {
					// Polls every 50 ms and stops only once both the conference and the user list
					// are non-null; the loop has no other exit.
					while (true) {
						ConferenceBean loadedConference = conferenceCommon
								.getConferenceByID(prefs.getString(
										"hss_meetingid", ""));
						LinkedList<UserBean> loadedUsers = userCommon.getUserArrayList();
						if (loadedConference != null && loadedUsers != null) {
							Message message = new Message();
							message.what = 1;
							loadedData[0] = loadedConference;
							loadedData[1] = loadedUsers;
							handler.sendMessage(message);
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

			leaveReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					finish();
				}
			};
			// Registered only in this branch, so leaveReceiver stays null when conferenceCommon is
			// null, and the null check in onStop then skips unregistering.
			registerReceiver(leaveReceiver, new IntentFilter(
					"self.android.intent.action.confLeave"));
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.id_shareConf) {
			shareConference();
			// The screen closes right after the share actions are started.
			finish();
		} else if (view.getId() == R.id.id_close_button) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			try {
				// Cleared after unregistering so that onStop does not unregister the same receiver
				// a second time.
				unregisterReceiver(leaveReceiver);
				leaveReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	private void shareConference() {
		if (conference == null) {
			return;
		}
		// The count is the list size minus one unless the list holds exactly one user; for
		// example, 5 users give 4 and 1 user gives 1.
		LinkedList<UserBean> userBeanList = userCommon.getUserArrayList();
		int size = userBeanList.size();
		if (size != 1) {
			size --;
		}

		// The text parts are percent-encoded with Uri.encode, while the id and the count are
		// appended as they are.
		shareUrl = "https://sview.sv3d.cn/service/system/meeting?theme=" + Uri.encode(conference.getCreatorName())
				+"&num=" + conference.getId() +"&host=" + Uri.encode(masterName)
				+"&pwd=" + Uri.encode(conference.getConfPassword()) +"&count=" + size
		        +"&name=" + Uri.encode(conference.getName());

		if (shareUrl.contains(" ")) {
			shareUrl = shareUrl.replace(" ", "+");
		}
		Activity activity = ASViewActivity.instance;
		DownLoadModelBean down = DownloadDao.getInstance(activity).getByFilePath(ASViewActivity.instance.sview.getModelFile());
		UMImage modelImage = null;
		boolean isExits = false;
		// The snapshot saved for the model open in ASViewActivity is used only if its path is set
		// and the file exists; otherwise modelImage stays null.
		if(down != null && !TextUtils.isEmpty(down.snap_path) && new File(down.snap_path).exists()){
			isExits = true;
			modelImage = new UMImage(activity, new File(down.snap_path));
		}
		if(!isExits){
			new UMImage(activity, R.drawable.sview_logo);
		}
		String content = activity.getString(R.string.meetingnum) + conference.getId()+
				activity.getString(R.string.meetingpwd)+ conference.getConfPassword() +
				activity.getString(R.string.meetingsubj) + conference.getCreatorName();
		String invit = activity.getString(R.string.ViewController_invite_member_join_meeting);
		UMImage image = new UMImage(activity,R.drawable.sview_logo);

		// Two share actions run in turn. The first uses the logo and a generic share title. The
		// second uses the model snapshot and a text built from the meeting number, password and
		// creator name.
		ShareHelper share = new ShareHelper(activity,image,shareUrl,activity.getString(R.string.Share),activity.getString(R.string.ViewController_invite_member_join_meeting));
		share.share();
		share = new ShareHelper(activity,modelImage,shareUrl,invit,content);
		share.share();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (leaveReceiver != null) {
			unregisterReceiver(leaveReceiver);
			leaveReceiver = null;
		}
	};
}
