/*
 * Shows one meeting history record received in the extra "History": its theme, start time, host,
 * joined attendee names, a conference image and a list of its operations. readExtras must run
 * before initViews, because initViews reads the record's fields throughout. The top bar's create
 * button is laid out on the right with the update label but left invisible. The operation list's
 * adapter is stored in a public static field, so it is replaced each time this screen is created.
 */
package ht.sview.meeting.action.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ht.svbase.util.UIHelper;
import ht.sview.ConferenceManager;
import ht.sview.R;
import ht.sview.meeting.action.bean.MeetingHistoryBean;
import ht.sview.meeting.action.bean.MeetingOperationBean;
import ht.sview.meeting.adapter.MeetingOperationAdapter;
import ht.sview.view.NormalTopBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 会议详情 界面
 */
public class MeetingHistoryDetailActivity extends Activity {

	private NormalTopBar topBar;
	private TextView createButton;

	private ListView listView;

	private TextView themeView;
	private TextView startTimeView;
	private TextView hostView;
	private TextView attenderView;
	private ImageView imageView;
	private Bitmap confBitmap;

	private MeetingHistoryBean history;

	// 动作数据适配器
	public static MeetingOperationAdapter operationAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_history_detail);

		readExtras();
		initViews();
	}

	/**
	 * 读取参数
	 */
	private void readExtras() {
		Intent intent = getIntent();
		// The key matches the one the history list uses when it opens this screen.
		if (intent.getExtras().getSerializable("History") != null) {
			history = (MeetingHistoryBean) intent.getExtras().getSerializable("History");
		}
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		topBar = (NormalTopBar) findViewById(R.id.topBar);
		topBar.setTitle(R.string.meeting_history);
		topBar.setSearchVisibility(false);
		topBar.setSortVisibility(false);

		createButton = (TextView) topBar.findViewById(R.id.topBar_action_create);
		// INVISIBLE, unlike GONE, keeps the button's space in the layout.
		createButton.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// 10 dp converted to pixels for the current screen density.
		params.rightMargin = UIHelper.dip2px(MeetingHistoryDetailActivity.this, 10);
		createButton.setLayoutParams(params);
		createButton.setText(R.string.meeting_history_update);
		createButton.setTextSize(16);

		topBar.backBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		themeView = (TextView) findViewById(R.id.conf_theme);
		themeView.setText(history.getConfTheme());

		startTimeView = (TextView) findViewById(R.id.conf_starttime);
		startTimeView.setText(history.getConfStartTime());

		hostView = (TextView) findViewById(R.id.conf_host);
		hostView.setText(history.getConfHost());

		imageView = (ImageView) findViewById(R.id.conf_img);
		// The image is expected at historyDir + ID + "/" + ID + ".png", inside the record's own
		// folder.
		File imageFile = new File(
				ConferenceManager.getInstance().historyDir + history.getConfID() + "/" + history.getConfID() + ".png");
		if (imageFile.exists()) {
			// Files under 20 × 1024 = 20480 bytes show the default conference drawable and larger
			// ones are decoded; when the file is missing, the layout's own image stays.
			if (imageFile.length() < 20 * 1024) {
				imageView.setImageResource(R.drawable.sview_conference);
			} else {
				confBitmap = BitmapFactory.decodeFile(imageFile.getPath());
				imageView.setImageBitmap(confBitmap);
			}
		}

		attenderView = (TextView) findViewById(R.id.conf_attender_name);
		attenderView.setText(joinAttenders());

		listView = (ListView) findViewById(R.id.meetingactionlv);
		operationAdapter = new MeetingOperationAdapter(this, loadOperations());
		listView.setAdapter(operationAdapter);

	}

	/**
	 * 拼接参会人，跳过空的人名
	 * 
	 * @return 以"、"分隔的参会人
	 */
	private String joinAttenders() {
		String mDetailAttenders = "";
		if (history.getConfAttenders().size() > 0) {
			for (int i = 0; i < history.getConfAttenders().size(); i++) {
				// Empty names are skipped, so ["A", "", "B"] yields "A、B" with no doubled
				// separator.
				if (!"".equals(history.getConfAttenders().get(i))) {
					if ("".equals(mDetailAttenders)) {
						mDetailAttenders = history.getConfAttenders().get(i);
					} else {
						mDetailAttenders += "、" + history.getConfAttenders().get(i);
					}
				}
			}
		}
		return mDetailAttenders;
	}


	private List<MeetingOperationBean> loadOperations() {
		// Copies the record's operations one by one into a new list and hands that list to the
		// adapter.
		List<MeetingOperationBean> data = new ArrayList<>();
		for (int i=0; i<history.getMeetingOperationList().size(); i++){
			data.add(history.getMeetingOperationList().get(i));
		}
		return data;
	}
}
