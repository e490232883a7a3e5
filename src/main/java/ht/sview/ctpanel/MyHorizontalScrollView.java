package ht.sview.ctpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip of CT slice thumbnails: one row holding a view from the adapter for every
 * slice. A tap on a thumbnail reports its view and position to the item click listener.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private LinearLayout mContainer;
	private OnItemClickListener mOnItemClickListener;

	public MyHorizontalScrollView(Context context) {
		this(context, null);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// Wrap-content width lets the row grow wider than this view, which is what makes it
		// scroll; match-parent keeps thumbnails at full height.
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** The row that holds the thumbnails, child i being the view of position i. */
	public LinearLayout getmContainer() {
		return mContainer;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	/** Replaces the thumbnails by a view from the adapter for each of its items. */
	public void setAdapter(BaseAdapter adapter) {
		mContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied to a final local so each click listener keeps its own index rather than the
			// loop's last value.
			final int position = i;
			// No view is recycled: every call builds all item views anew, once per adapter item.
			View item = adapter.getView(i, null, mContainer);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after setAdapter still
					// applies, and taps before any is set are ignored.
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(v, position);
					}
				}
			});
			mContainer.addView(item);
		}
	}
}
