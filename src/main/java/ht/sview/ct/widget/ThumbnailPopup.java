/*
 * Popup holding a horizontal thumbnail strip for CT pictures. Tapping a thumbnail highlights it,
 * tells the listener, and turns the picture's tagged plane into a percent. That percent is pushed
 * to the section dialog's clip, planes and seek bar. A vertical swipe on the strip longer than
 * two-thirds of its height asks the listener to dismiss. setListener must be called before the
 * first tap or swipe, because both handlers call the listener directly.
 */
package ht.sview.ct.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import ht.svbase.base.Plane;
import ht.svbase.views.SView;
import ht.sview.ASViewActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.CTPictureBean;
import ht.sview.ctpanel.MyHorizontalScrollView;
import ht.sview.ctpanel.PictureGalleryAdapter;
import ht.sview.ctpanel.SectionDialog;
import ht.sview.frame.SViewFrame;
import ht.sview.section.SectionPlaneManager;

import java.util.List;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class ThumbnailPopup extends BasePopup implements View.OnClickListener {

	private Context context;
	private PictureGalleryAdapter adapter;
	private List<CTPictureBean> pictures;
	private MyHorizontalScrollView scrollView;
	private List<Map<String, Object>> items;
	public MyHorizontalScrollView getScrollView() {
	    return scrollView;
	}
	public PictureGalleryAdapter getAdapter() {
		return adapter;
	}
	private ThumbnailListener listener;
	private int currentIndex;
	/**
	 * Element 1 is read as the List of Plane used by computePercent.
	 */
	private List attrLists;
	private SView sView;
	private SViewFrame frame;

	public ThumbnailPopup(Context context, int width, int height, List<CTPictureBean> pictures, List attrLists,  SView sView, SViewFrame frame) {
		// BasePopup's init hooks run before the fields below are set, which is why the real setup
		// is in initGallery.
		super(LayoutInflater.from(context).inflate(R.layout.popmenulittle, null), width, height);
		this.context = context;
		this.pictures = pictures;
		this.attrLists = attrLists;
		this.sView = sView;
		this.frame = frame;
		this.initGallery();
	}

	public void setListener(ThumbnailListener listener) {
		this.listener = listener;
	}

	public void initGallery() {
		this.scrollView = (MyHorizontalScrollView) findView(R.id.id_horizontalScrollView);
		 // The strip's layout height becomes the popup height and also the initial downY.
		 int height = scrollView.getLayoutParams().height;
		 
		setHeight(height);
		
		

		adapter = new PictureGalleryAdapter(context, pictures);
		
		final SectionDialog sectionDialog  = ASViewActivity.instance.getCommandBar().getCtSectionDialog();
		
		this.scrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				//改变点击的小方块的背景颜色
				view.setBackgroundColor(Color.parseColor("#AA024DA4"));
				//当前的索引
				listener.onItemSelected(position);
				int percent = computePercent(position);
				sectionDialog.setZPosition(percent);
				// ignoreNext is true while the clip, planes and seek bar are updated, and is
				// cleared afterwards, so all three updates run with the flag set.
				sectionDialog.setIgnoreNext(true);
				sectionDialog.applyMultiClip(percent);
				SApplication.getInstance().getMainActivity().getCommandBar().getCtSectionDialog().applyPlanes(); 
				SeekBar seekBar = ASViewActivity.instance.getCommandBar().getCtSectionDialog().getSeekBar();
				// When the dialog has no seek bar, only the clip and planes change.
				if(seekBar != null){
					seekBar.setProgress(percent);
				}
				ASViewActivity.instance.getCommandBar().getCtSectionDialog().setIgnoreNext(false);
			}
		});

		
		scrollView.setAdapter(adapter);
		
		
		/**
		 * 下滑功能
		 */
		/** 用于记录开始滑动时的位置 **/
		
        		downY = height;
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					
					switch (event.getActionMasked()) {
						case MotionEvent.ACTION_DOWN:// 开始滑动屏幕
							// Down coordinates are kept for comparison on release. The X values
							// are stored, but only the Y distance decides.
							downX = event.getX();
							downY = event.getY();

							break;
						case MotionEvent.ACTION_UP:// 抬起 结束滑动屏幕
							upX = event.getX();
							upY = event.getY();
	
							// This uses integer math: a strip height of 300 gives a 200 pixel
							// threshold, and 100 gives 33*2 = 66. Returning false leaves the event
							// to the scroll view.
							if(Math.abs(upY - downY) > (scrollView .getLayoutParams().height/3*2)){
								listener.onDismissRequested(true);
							}

							break;
					}
					return false;
				}

			});
		
	}
	/** 开始点坐标 **/
	float downX, downY;
	/** 结束点坐标 **/
	float upX, upY;

	/**
	 * 计算百分比
	 */
	public int computePercent(int position){
		// A new SectionPlaneManager is built on every tap. The planes are set, sorted and loaded
		// with 3 before the alpha of the picture's plane is scaled. For example, alpha 0.456
		// becomes 45 after truncation.
		List<Plane> planes = (List< Plane>)attrLists.get(1); 
		SectionPlaneManager sectionPlaneManager = new SectionPlaneManager(this.frame.getSView());
		sectionPlaneManager.setPlanes(planes);
		sectionPlaneManager.sortPlanes();
	    sectionPlaneManager.loadSectionPlanes(3);
		return (int) (sectionPlaneManager.getAlphaFor(findPlane(this.pictures.get(position).getPicName(),planes))*100);	
	}
	
	/**
	 * 查询平面
	 */
	public Plane findPlane(String imgName, List<Plane> planes){
		Plane plane = null;
		// The whole list is scanned, so with duplicate names the last match wins, and the result
		// is null if none matches. imgName must be non-null.
		for (Plane p : planes) {
			if(imgName.equals(p.getTag("imgName"))){
				plane = p;
			}
		}
		return plane;
	}
	
	public interface ThumbnailListener {
	    void onDismissRequested(boolean cancelled);//滑动关闭
		void onProgressChanged(int progress);
		void onItemSelected(int position);
	}

	@Override
	public void initViews() {

	}

	@Override
	public void initListeners() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 0:
		}
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
