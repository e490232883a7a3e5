/*
 * Pager adapter that shows one full-size ImageView per picture. instantiateItem loads the file
 * through the shared ImageLoader, adds the view to the container and registers it with the
 * JazzyViewPager under its position. destroyItem looks the view up by that position to remove it.
 * isViewFromObject unwraps a PageContainer page to compare its first child.
 */
package ht.sview.ct.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ht.sview.R;
import ht.sview.bean.CTPictureBean;
import ht.sview.frame.SViewFrame;
import ht.sview.widget.JazzyViewPager;
import ht.sview.widget.PageContainer;

import java.util.List;

public class PictureAdapter extends PagerAdapter {

	private Context context;
	private List<CTPictureBean> pictures;
	private JazzyViewPager viewPager;

	public PictureAdapter(Context context, List<CTPictureBean> pictures, JazzyViewPager viewPager) {
		this.context = context;
		this.pictures = pictures;
		this.viewPager = viewPager;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(context);
		ImageLoader.getInstance().displayImage("File://" + pictures.get(position).getFilePath(), iv, SViewFrame.displayOptions);
		iv.setBackgroundResource(R.drawable.sview_black);
		container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		viewPager.setObjectForPosition(iv, position);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object argument is ignored; the view comes from the pager's position lookup.
		container.removeView(viewPager.findViewForPosition(position));
	}

	@Override
	public int getCount() {
		return pictures.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		if (view instanceof PageContainer) {
            return ((PageContainer)view).getChildAt(0) == object;
        } else {
            return view == object;
        }
	}
}
