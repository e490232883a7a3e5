/*
 * Shows a fan of hot-spot buttons that fly out from a common origin. showHotSpots stores the hot
 * spots, label flag and layout mode. populateItems then builds one item view per hot spot, and
 * animateLayout animates each item to a point on a 100 dp circle. The field startAngle is shared
 * and overwritten by animateLayout, so the spacing that populateItems computes depends on the
 * previous layout. Tapping an item hides the menu and passes that item's hot spot to the
 * MenuListener.
 */
package ht.sview.repair;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ht.svbase.repair.bean.SHotSpot;
import ht.sview.frame.R;
import ht.sview.util.ScreenUtil;

import java.util.LinkedList;

public class SectorMenuView extends RelativeLayout {
	private Context context;
	private RelativeLayout container; // 直接容器(非根容器)
	private LinkedList<SHotSpot> hotSpots = new LinkedList<SHotSpot>();// 节点数组
	private LinkedList<View> itemViews = new LinkedList<View>();// Item视图数组
	/**
	 * Angle in radians between neighbouring items, computed in populateItems and overridden to π/4
	 * in mode 0.
	 */
	private float angleSpacing;// 各热点间角度差
	private boolean animating = false;// 动画是否进行
	private int radius = 0;// 各热点离中心点距离
	private int animDuration = 250; // 各热点展开用时
	/**
	 * Signed step applied per item: positive sweeps clockwise on screen from the centre angle,
	 * negative sweeps the other way.
	 */
	float angleStep; // 带方向的角度步长
	public MenuListener menuListener; // 菜单事件监听
	/**
	 * Begins at π/6 but is overwritten by each animateLayout call.
	 */
	private float startAngle = (float) (Math.PI / 6);
	private int layoutMode = 0;// 节点显示模式(-1, 0, 1)
	private int[] actionIconIds = {
			R.drawable.sview_repair_hotspot_text,// 显示说明
			R.drawable.sview_repair_hotspot_img,// 打开文件
			R.drawable.sview_repair_hotspot_ani,// 播放动画
			R.drawable.sview_repair_hotspot_addfile,// 添加文件到项目
			R.drawable.sview_repair_hotspot_link,// 打开网页
			R.drawable.sview_repair_hotspot_changemodelview,// 打开三维视图
			R.drawable.sview_repair_hotspot_highligth // 高亮
	};
	private LinearLayout currentItem = null;
	private boolean showLabels = false;

	public interface MenuListener {
		public void onHotSpotClick(SHotSpot action);
	}

	public SectorMenuView(Context context) {
		this(context, null);
	}

	public SectorMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflate(context, R.layout.view_sector_menu, this);
		container = (RelativeLayout) findViewById(R.id.container);
		radius = ScreenUtil.dpToPx(context, 100.0F);
	}

	/**
	 * 加载项目节点子项
	 */
	private void populateItems() {
		// The views are rebuilt from scratch, so itemViews always matches hotSpots index for
		// index; hide and animateLayout rely on that.
		itemViews.clear();
		container.removeAllViews();
		for (int i = 0; i < hotSpots.size(); i++) {
			// 初始化节点子项
			currentItem = (LinearLayout) View.inflate(context, R.layout.item_view_sector, null);
			ImageView imagSector = (ImageView) currentItem.findViewById(R.id.image_sector);            
			// The icon comes from each hotspot's first action only; a hotspot without actions
			// gets the last icon.
			imagSector.setImageResource(iconForAction(hotSpots.get(i).getActionList().isEmpty() ? ""
					: hotSpots.get(i).getActionList().get(0).getType()));
			
			
			if (showLabels) {
				TextView tvLabels = (TextView) currentItem.findViewById(R.id.text_sector_name);
				tvLabels.setText(hotSpots.get(i).getName() + "");
				tvLabels.setEllipsize(TextUtils.TruncateAt.END);
				tvLabels.setSingleLine(true);
				tvLabels.setSelected(true);
				tvLabels.setFocusable(true);
				tvLabels.setFocusableInTouchMode(true);
				
				currentItem.findViewById(R.id.text_sector_name).setVisibility(View.VISIBLE);
			}
			
			
			container.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			container.addView(currentItem, i);
			
			// The tag carries the hot spot so the click handler can pass it to the listener
			// without looking up an index.
			currentItem.setTag(hotSpots.get(i));
			itemViews.add(currentItem);
		}

		for (int i = 0; i < itemViews.size(); i++) {
			final View item = itemViews.get(i);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Any item click hides the whole menu before notifying the listener.
					setVisibility(View.GONE);
					if (menuListener != null && hotSpots.size() > 0) {
						menuListener.onHotSpotClick((SHotSpot) item.getTag());
					}
				}
			});
		}
		// Spreads n items over π minus both margins. Example: startAngle π/6 with 3 items gives (π
		// - π/3)/2 = π/3 spacing; a single item gives 0.
		angleSpacing = hotSpots.size() > 1 ? (float) (Math.PI - 2 * startAngle)
				/ (hotSpots.size() - 1) : 0f;
	}

	/**
	 * 隐藏
	 */
	public void hide() {
		setVisibility(View.GONE);
		if (itemViews != null && itemViews.size() > 0) {
			// The loop bound is hotSpots.size(), so this relies on itemViews having been built
			// from the same list.
			for (int i = 0; i < hotSpots.size(); i++) {
				itemViews.get(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示热点菜单
	 * 
	 * @param layoutMode
	 *            节点显示模式
	 * @param hotSpots
	 *            热点集合
	 * @param showLabels
	 *            是否显示热点名称
	 */

	public void showHotSpots(int layoutMode, LinkedList<SHotSpot> hotSpots,
			boolean showLabels) {
		this.showLabels = showLabels;
		this.layoutMode = layoutMode;
		this.hotSpots = hotSpots;
		populateItems();
		animateLayout();
	}

	@TargetApi(11)
	public void animateLayout() {
		if (hotSpots != null && hotSpots.size() > 0) {
			double centerAngle = 0.0;
			// Modes -1 and 0 measure from π (left). Mode 1 measures from 0 (right) with a negative
			// step. Any other value keeps the previous startAngle and angleStep and uses centre
			// angle 0.
			if (layoutMode == -1) {
				startAngle = 0f;
				angleStep = angleSpacing;
				centerAngle = Math.PI;
			}
			else if (layoutMode == 0) {
				// 强制角度为45度
				angleSpacing = (float) Math.PI / 4;
				// Centres the fan on straight up. Example: with 3 items, startAngle = (π - π/2)/2
				// = π/4, so the items land at 3π/4, π/2 and π/4.
				startAngle = (float) (Math.PI - angleSpacing * (hotSpots
						.size() - 1)) / 2.0F;
				angleStep = angleSpacing;
				centerAngle = Math.PI;
			}
			else if (layoutMode == 1) {
				startAngle = 0f;
				angleStep = -angleSpacing;
				centerAngle = 0.0;
			}
			for (int i = 0; i < hotSpots.size(); i++) {
				// 估算每个扇形节点所处角度
				itemViews.get(i).setVisibility(View.VISIBLE);
				float x = (float) (radius * Math.cos(centerAngle - startAngle
						- angleStep * i));
				// y is negated because screen y grows downward; angles between 0 and π therefore
				// place items above the origin.
				float y = (float) (-radius * Math.sin(centerAngle - startAngle
						- angleStep * i));
				// Each item starts at zero translation and moves to its (x, y) target over
				// animDuration ms, with both axes running together.
				ObjectAnimator translationX = ObjectAnimator.ofFloat(
						itemViews.get(i), "translationX", 0, x);
				ObjectAnimator translationY = ObjectAnimator.ofFloat(
						itemViews.get(i), "translationY", 0, y);
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(translationX, translationY);
				animatorSet.setDuration(animDuration);
				animatorSet.start();
			}

			// 打开动画开始
			animating = true;
		}
	}

	/**
	 * 注册监听
	 * 
	 * @param listener
	 */
	public void setMenuListener(MenuListener listener) {
		menuListener = listener;
	}

	/**
	 * 热点图标
	 * 
	 * @param action
	 * @return 图标Id
	 */
	private int iconForAction(String action) {
		int iconId = -1;
		// Only the type string of a hot spot's first action is passed in. An empty or unknown type
		// falls through to the last icon. OpenWeb and OpenFtp share one icon, as do OpenView and
		// ShowNote.
		if (action.equals("ShowDescription")) {// 显示说明
			iconId = actionIconIds[0];
		} else if (action.equals("OpenFile")) {// 打开文件
			iconId = actionIconIds[1];
		} else if (action.equals("PlayAnimation")) {// 播放动画
			iconId = actionIconIds[2];
		} else if (action.equals("OpenWeb")) {// 打开网页
			iconId = actionIconIds[4];
		} else if (action.equals("OpenFtp")) {// 打开FTP地址
			iconId = actionIconIds[4];
		} else if (action.equals("OpenView")) {// 打开三维视图
			iconId = actionIconIds[5];
		} else if (action.equals("ShowNote")) {// 显示批注
			iconId = actionIconIds[5];
		} else {
			iconId = actionIconIds[6];
		}
		return iconId;
	}
}
