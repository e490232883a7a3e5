/*
 * Shows past meetings as rows with a thumbnail, theme, host and start time, plus a delete button
 * on each row. Rows alternate between two backgrounds. Each thumbnail comes from a PNG named after
 * the conference id under the history folder, with a default drawable when that file is missing.
 * Tapping delete removes the meeting's data folder under the working path, drops the entry and
 * redraws. When the last entry goes, the listener registered through setOnHistoryEmptyListener is
 * told that the history is empty.
 */
package ht.sview.meeting.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ht.svbase.util.FileHelper;
import ht.svbase.util.Log;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.ConferenceManager;
import ht.sview.meeting.action.bean.MeetingHistoryBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MeetingHistoryAdapter extends BaseAdapter {
	private List<MeetingHistoryBean> history = new ArrayList<MeetingHistoryBean>();
	private Context context;
	private HistoryViewHolder holder;
	private ListView listView;
	private BitmapFactory.Options decodeOptions;
	private Bitmap bitmap;
	private View cachedView;
	private File file;
	private int selectedIndex;
	Handler handler = new Handler(Looper.myLooper());
	private OnEmptyListener deleteListener;
	public MeetingHistoryAdapter(Context context, ListView listView) {
		super();
		this.context = context;
		this.listView = listView;
	}

	/**
	 * This does not call notifyDataSetChanged, so the caller must trigger a redraw after swapping
	 * the list.
	 */
	public void setHistory(List<MeetingHistoryBean> history) {
		this.history = history;
	}

	@Override
	public int getCount() {
		return history.size();
	}

	@Override
	public Object getItem(int position) {
		return history.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new HistoryViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sview_meetinghistory, null);
			holder.image = (ImageView) convertView.findViewById(R.id.conf_img);
			holder.theme = (TextView) convertView.findViewById(R.id.conf_theme);
			holder.host = (TextView) convertView.findViewById(R.id.conf_host);
			holder.startTime = (TextView) convertView
					.findViewById(R.id.conf_starttime);
			holder.deleteButton = (LinearLayout) convertView
					.findViewById(R.id.conf_delete);
			convertView.setTag(holder);
		} else {
			holder = (HistoryViewHolder) convertView.getTag();
		}
		// Odd positions get itembg1 and even positions get itembg, so neighbouring rows alternate.
		if (position % 2 == 1) {
			convertView.setBackgroundResource(R.drawable.sview_meeting_itembg1);
		} else {
			convertView.setBackgroundResource(R.drawable.sview_meeting_itembg);
		}

		MeetingHistoryBean bean = history.get(position);
		// The image sits at historyDir + confID + "/" + confID + ".png". For conference 42, that
		// is historyDir + "42/42.png".
		String imagePath = ConferenceManager.getInstance().historyDir + bean.getConfID() + "/" + bean.getConfID() + ".png";
		file = new File(imagePath);
		Log.e("tag", file.length() + " : " + position);
		// File.length() is 0 for a missing file, so in practice the default drawable is used
		// whenever the file does not exist. Any existing file goes to the loader, however small it
		// is.
		if (!file.exists() && file.length() < 20*1024) {
			holder.image.setImageResource(R.drawable.sview_conference);
		} else {
			displayImage(imagePath, holder.image, R.drawable.sview_conference);
		}
		
		holder.theme.setText(bean.getConfTheme());
		holder.host.setText(bean.getConfHost());
		holder.startTime.setText(bean.getConfStartTime());
		// The click handler captures the position at bind time, and each bind installs a new
		// listener, so the index matches the row as it was last drawn.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The folder deleted here is built from SApplication.workingPath, while the
				// thumbnail path above comes from ConferenceManager.historyDir.
				FileHelper.deleteDirectory(SApplication.workingPath
						+ "data/history/"
						+ history.get(position).getConfID());
				history.remove(position);
				notifyDataSetChanged();
				// onEmpty fires only after a delete leaves the list empty, and only if a listener
				// was set.
				if (MeetingHistoryAdapter.this.deleteListener != null && history.size() == 0) {
					MeetingHistoryAdapter.this.deleteListener.onEmpty();
				}
			}
		});
		return convertView;
	}
	/**
	 * 
	 * @param path 图片地址
	 * @param imageView 显示图片的控件
	 * @param drawableResId 默认图片
	 */
	private void displayImage(String path, final ImageView imageView, final int drawableResId) {
		// The options are built once and then reused, so the fallback drawable passed on the first
		// call applies to every later call.
		if(displayOptions == null) {
			displayOptions = new DisplayImageOptions.Builder()
			.showStubImage(drawableResId)//设置加载时显示的图片
			.showImageForEmptyUri(drawableResId)//设置空的URI时显示的图片
			.showImageOnFail(drawableResId)//设置加载失败时显示的图片
			.cacheInMemory(true)//设置缓存到内存
			.cacheOnDisc(true)//设置缓存到存储器
			.build();
		}
		// The listener shows the fallback drawable on failure or cancel, and only sets the bitmap
		// when one was actually decoded.
		ImageLoader.getInstance().displayImage("file:///" + path, imageView, displayOptions, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				((ImageView)view).setImageResource(drawableResId);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(loadedImage != null) {
			        ((ImageView)view).setImageBitmap(loadedImage);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				((ImageView)view).setImageResource(drawableResId);
			}
		});
	}
	/**
	 * Created lazily by displayImage and shared by every row afterwards.
	 */
	private DisplayImageOptions displayOptions;
	static class HistoryViewHolder {
		public ImageView image;
		public TextView theme;
		public TextView host;
		public TextView startTime;
		public LinearLayout deleteButton;
	}
	
	/**
	 * Called when deleting rows leaves the history empty.
	 */
	public interface OnEmptyListener {
		public void onEmpty();
	}
	
	public void setOnHistoryEmptyListener(OnEmptyListener deleteListener) {
		this.deleteListener = deleteListener;
	}
}
