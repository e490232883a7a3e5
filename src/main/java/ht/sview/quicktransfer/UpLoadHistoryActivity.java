/*
 * Lists the stored upload history, loaded once in onCreate, or shows an empty-state view when no
 * records exist. HistoryAdapter draws each row as a thumbnail, the name, and the size with the
 * upload date, reusing recycled row views. Tapping a row sends that record to UpLoadActivity in a
 * "historyBean" extra, where it opens read-only with its link ready to share.
 */
package ht.sview.quicktransfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.SampleFileManager;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.UploadHistoryStore;

import java.util.List;

public class UpLoadHistoryActivity extends BaseActivity {

	private LinearLayout emptyView;
	private ListView historyList;
	private List<UpLoadHistoryBean> historyBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_history);
		historyList = (ListView) findViewById(R.id.lvUploadHistory);
		emptyView = (LinearLayout) findViewById(R.id.tv_nouploadinfo);
		historyBeans = UploadHistoryStore.loadHistory();
		
		// A null list matches neither branch, so both views keep their layout defaults and no
		// adapter is set.
		if (historyBeans != null && historyBeans.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);
		} else if (historyBeans != null && historyBeans.size() > 0) {
			emptyView.setVisibility(View.GONE);
			historyList.setAdapter(new HistoryAdapter());
			historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Re-checks the list before indexing it with the tapped position.
					if (historyBeans != null && historyBeans.size() > 0) {
						UpLoadHistoryBean historyBean = historyBeans.get(position);
						Intent intent = new Intent(UpLoadHistoryActivity.this,UpLoadActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("historyBean", historyBean);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * View-parameter signature for a layout onClick attribute; it closes this screen.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Reads historyBeans directly, so it is attached only in the branch where that list is
	 * non-null and non-empty.
	 */
	class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return historyBeans.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// A recycled row already carries its holder in its tag, which skips inflation and
			// findViewById. A new row stores its holder there for later reuse.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();
				view  = View.inflate(UpLoadHistoryActivity.this, R.layout.sview_upload_history_item, null);
				holder.thumbnail = (ImageView) view.findViewById(R.id.snap);
				holder.fileNameView = (TextView) view.findViewById(R.id.fileName);
				holder.fileInfoView = (TextView) view.findViewById(R.id.fileInfo);
				view.setTag(holder);
			}
			UpLoadHistoryBean historyBean = historyBeans.get(position);
			// The thumbnail is loaded from the record's file path each time the row is bound.
			holder.thumbnail.setImageBitmap(SampleFileManager.loadThumbnail(historyBean.filePath));
			holder.fileNameView.setText(historyBean.fileName);
			holder.fileInfoView.setText(historyBean.fileSize + " | " +historyBean.uploadDate);
			return view;
		}

		@Override
		public Object getItem(int position) {
			return historyBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable key, so the position serves as the id.
			return position;
		}
	}
	
	public static class ViewHolder {
		public ImageView thumbnail;
		public TextView fileNameView;
		public TextView fileInfoView;
	}
	
	/**
	 * These BaseActivity hooks stay empty because all setup happens in onCreate.
	 */
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initListeners() {
		
	}

	@Override
	protected void initData() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.resumeTracking(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.pauseTracking(this);

	}
}
