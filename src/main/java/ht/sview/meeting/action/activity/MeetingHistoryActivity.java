/*
 * Shows the meeting history list, built from the JSON records stored in each subfolder of the
 * working path's data/history folder and sorted newest first, with a search box that narrows the
 * list by host, start time or theme. Tapping a row opens the detail screen and saves that row's
 * position and conference ID in the "config" preferences. On creation, if the application's
 * first-launch flag is set and the saved ID still matches a listed record, that detail is
 * reopened. Typed emoji are undone by restoring the text saved in beforeTextChanged, and
 * skipNextChange stops that restore from being handled as a fresh edit. initViews must run before
 * the lookup in onCreate, because the lookup reads the adapter.
 */
package ht.sview.meeting.action.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ht.svbase.util.UIHelper;
import ht.sview.ConferenceManager;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.meeting.action.bean.MeetingHistoryBean;
import ht.sview.meeting.adapter.MeetingHistoryAdapter;
import ht.sview.util.EmojiUtil;
import ht.sview.view.NormalTopBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 会议历史记录列表 界面
 */
public class MeetingHistoryActivity extends Activity {

	private NormalTopBar topBar;
	private TextView titleView;
	private EditText searchEdit;
	private ImageView clearButton;

	private ListView listView;
	private MeetingHistoryAdapter adapter;

	private RelativeLayout noHistoryView;
	private LinearLayout historyLayout;
	// 上一次搜索框中文本
	private String previousText;
	// 是否跳过下次搜索框文本改变事件
	private boolean skipNextChange = false;
	// 会议详情
	private Intent detailIntent;
	// 会议详情的位置
	private int selectedPosition;
	// 会议记录信息
	private MeetingHistoryBean lastHistory;
	// 搜索栏
	private RelativeLayout searchLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_history);
		initViews();

		// 根据记录下的位置，来显示上次的会议详情
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		// -1 means no row has been saved yet, and the check below then skips reopening.
		selectedPosition = sp.getInt("detailPos", -1);
		// Reopens the last detail only once per application launch, because the flag is cleared
		// below. The record is looked up by the conference ID saved with the position, so nothing
		// opens if that record was removed since.
		MeetingHistoryBean savedHistory = findHistory(sp.getString("detailConfId", null));
		if (SApplication.getInstance().isFirstLaunch && selectedPosition != -1 && savedHistory != null) {
			detailIntent = new Intent(MeetingHistoryActivity.this, MeetingHistoryDetailActivity.class);
			// With this flag, a detail activity already in the task is brought forward instead of
			// a second one being stacked.
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			Bundle bundle = new Bundle();
			bundle.putSerializable("History", savedHistory);
			detailIntent.putExtras(bundle);
			startActivity(detailIntent);
			// The flag is cleared only when a detail was actually reopened, so a launch with
			// nothing to reopen leaves it set.
			SApplication.getInstance().isFirstLaunch = false;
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
		topBar.backBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		historyLayout = (LinearLayout) findViewById(R.id.conf_history);
		noHistoryView = (RelativeLayout) findViewById(R.id.no_history);

		searchLayout = (RelativeLayout) findViewById(R.id.meetingminutessearchview);

		// This first load only decides which views are visible; the adapter gets its own fresh
		// load below.
		List<MeetingHistoryBean> list = loadHistories();

		if (list.size() > 0) {
			searchLayout.setVisibility(View.VISIBLE);
			historyLayout.setVisibility(View.VISIBLE);
			noHistoryView.setVisibility(View.GONE);
		} else {
			searchLayout.setVisibility(View.GONE);
			historyLayout.setVisibility(View.GONE);
			noHistoryView.setVisibility(View.VISIBLE);
		}

		listView = (ListView) findViewById(R.id.meetingminuteslv);

		adapter = new MeetingHistoryAdapter(this, listView);
		// Called when the adapter reports that it has no records left, so the search bar is hidden
		// along with the list.
		adapter.setOnHistoryEmptyListener(new MeetingHistoryAdapter.OnEmptyListener() {
			@Override
			public void onEmpty() {
				historyLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				noHistoryView.setVisibility(View.VISIBLE);
			}
		});
		adapter.setHistory(loadHistories());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MeetingHistoryActivity.this, MeetingHistoryDetailActivity.class);
				Bundle bundle = new Bundle();

				// The record travels as a Serializable under the key "History", the same key the
				// detail screen reads.
				bundle.putSerializable("History", (MeetingHistoryBean) adapter.getItem(position));
				intent.putExtras(bundle);

				startActivity(intent);
				// 将会议详情的位置记录下来
				parent.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("detailPos", position)
						.putString("detailConfId", String.valueOf(((MeetingHistoryBean) adapter.getItem(position)).getConfID()))
						.commit();
			}
		});

		clearButton = (ImageView) findViewById(R.id.ivDeleteText);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which filters with "" and so matches
				// every record, because any string contains "".
				searchEdit.setText("");
				clearButton.setVisibility(View.GONE);
			}
		});
		searchEdit = (EditText) findViewById(R.id.sview_search_text);
		searchEdit.getText().toString().length();
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// setText at the restore step calls this watcher again before returning; that
				// nested call only clears the flag, and beforeTextChanged has not overwritten
				// previousText.
				if (skipNextChange) {
					skipNextChange = false;
				} else {
					// 2个字符以上去判断是否包含表情
					if (count >= 2) {
						if (EmojiUtil.containsEmoji(s.subSequence(start, start + count).toString())) {
							skipNextChange = true; // 跳过下次变化的响应
							UIHelper.showMacroMessage(MeetingHistoryActivity.this, getString(R.string.unSupportEmoji));
							searchEdit.setText(previousText); // 恢复之前数据
							CharSequence ss = searchEdit.getText();
							if (ss instanceof Spannable) {
								Spannable spanText = (Spannable) ss;
								// Moves the cursor to the end of the restored text.
								Selection.setSelection(spanText, ss.length());
							}
						}
					}
				}
				if (TextUtils.isEmpty(searchEdit.getText().toString())) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}

				// The keyword is lower-cased here and every field is lower-cased in
				// filterHistories, so matching ignores case.
				filterHistories(searchEdit.getText().toString().toLowerCase());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (!skipNextChange) {
					// Keeps the text as it was before the edit so an emoji insertion can be rolled
					// back to it.
					previousText = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 读取所有的会议历史记录
	 */
	private List<MeetingHistoryBean> loadHistories() {
		List<MeetingHistoryBean> mBeans = new ArrayList<>();
		// Each subfolder under this path is scanned for .json files, and each file is loaded into
		// one bean; lastHistory ends up holding the last file loaded.
		String mPath = SApplication.workingPath + "data/history/";
		File mRootFile = new File(mPath);
		File[] files = mRootFile.listFiles();
		// When the folder is missing or unreadable listFiles returns null and an empty list is
		// returned.
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					File[] infoFiles = f.listFiles();
					if (infoFiles != null && infoFiles.length > 0) {
						for (File infoFile : infoFiles) {
							if (infoFile.isFile() && infoFile.getPath().endsWith(".json")) {
								lastHistory = ConferenceManager.getInstance().historyStore.load(infoFile.getPath());
								mBeans.add(lastHistory);
							}
						}
					}
				}
			}
			sortByStartTime(mBeans);
		}
		return mBeans;
	}

	/**
	 * 过滤数据
	 * 
	 * @param keyword 搜索关键字（小写）
	 */
	private void filterHistories(String keyword) {
		// Three passes set the result order: host matches first, then start-time matches, then
		// theme matches. containsConfId keeps a record that matches in several fields at its first
		// place, so keyword "li" with host "Li" and theme "Ali" lists it once, in the host group.
		List<MeetingHistoryBean> mBeans = new ArrayList<>();
		for (MeetingHistoryBean mHistory : loadHistories()) {
			if (mHistory.getConfHost().toLowerCase().contains(keyword) && !containsConfId(mHistory, mBeans)) {
				mBeans.add(mHistory);
			}
		}

		for (MeetingHistoryBean mHistory : loadHistories()) {
			if (mHistory.getConfStartTime().toLowerCase().contains(keyword) && !containsConfId(mHistory, mBeans)) {
				mBeans.add(mHistory);
			}
		}

		for (MeetingHistoryBean mHistory : loadHistories()) {
			if (mHistory.getConfTheme().toLowerCase().contains(keyword) && !containsConfId(mHistory, mBeans)) {
				mBeans.add(mHistory);
			}
		}

		// When nothing matches, the adapter keeps its previous rows and only the visibility
		// changes.
		if (adapter != null) {
			if (mBeans.size() > 0) {
				historyLayout.setVisibility(View.VISIBLE);
				noHistoryView.setVisibility(View.GONE);
				adapter.setHistory(mBeans);
				adapter.notifyDataSetChanged();
			} else {
				historyLayout.setVisibility(View.GONE);
				noHistoryView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 按会议ID查找当前列表中的记录
	 */
	private MeetingHistoryBean findHistory(String confId) {
		// Null when no conference ID has been saved in the preferences.
		if (confId == null) {
			return null;
		}
		// Searches the adapter's current rows, so it finds nothing until setHistory has been
		// called in initViews.
		for (int i = 0; i < adapter.getCount(); i++) {
			MeetingHistoryBean history = (MeetingHistoryBean) adapter.getItem(i);
			if (confId.equals(String.valueOf(history.getConfID()))) {
				return history;
			}
		}
		return null;
	}

	/**
	 * 判断已搜索到的记录中是否已有相同会议ID的记录
	 * 
	 * @param history 历史记录
	 * @param mBeans 已经搜索到的记录
	 * @return 是否已存在
	 */
	private boolean containsConfId(MeetingHistoryBean history, List<MeetingHistoryBean> mBeans) {
		// A linear scan by conference ID, run once per candidate in each pass.
		boolean isContains = false;
		for (MeetingHistoryBean mItemHistory : mBeans) {
			if (mItemHistory.getConfID().equals(history.getConfID())) {
				isContains = true;
				break;
			}
		}
		return isContains;
	}

	/**
	 * 按照会议开始时间进行逆序排序
	 * 
	 * @param list 会议历史记录
	 */
	private void sortByStartTime(List<MeetingHistoryBean> list) {
		Collections.sort(list, new Comparator<MeetingHistoryBean>() {
			@Override
			public int compare(MeetingHistoryBean lhs, MeetingHistoryBean rhs) {
				// 按开始时间降序排序
				int result;
				// A new formatter is made for every comparison; a time that fails to parse makes
				// the pair compare equal.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date1 = sdf.parse(lhs.getConfStartTime());
					Date date2 = sdf.parse(rhs.getConfStartTime());

					// Descending order: when lhs is earlier, for example 09:00 against 10:00, 1 is
					// returned and lhs sorts after rhs.
					if (date1.getTime() < date2.getTime()) {
						result = 1;
					} else if (date1.getTime() > date2.getTime()) {
						result = -1;
					} else {
						result = 0;
					}
				} catch (Exception e) {
					result = 0;
					e.printStackTrace();
				}
				return result;
			}
		});
	}

}
