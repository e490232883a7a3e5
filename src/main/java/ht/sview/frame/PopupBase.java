/*
 * Wraps a BasePopupWindow around a content view and tracks its size, placement and showing state
 * for panels opened from the frame. A caller sets the size with setSize or measureContent and
 * picks a placement with setAnchor, setLocation or setAnchorLocation, then calls show2. getPopup
 * builds the window on first use and installs a dismiss listener that releases the pressed anchor,
 * clears the showing flag and restores the parent's background. Touches on bound widgets go
 * through TouchHandler, which drives empty hooks a subclass can override. Items can also be added
 * to, inserted into or removed from a LinearLayout bound inside the content.
 */
package ht.sview.frame;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ht.svbase.util.DeviceHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.widget.BasePopupWindow;

public class PopupBase {

	private Context context;

	/**
	 * The view the window drops down from when anchored, and the view held pressed while showing
	 * if pressAnchor is set.
	 */
	public View anchorView;

	private View hostView;

	// 内容高度
	public int height;

	// 弹出屏幕位置
	public int gravity = 0;

	// 是否正在显示
	public boolean showing = false;

	// 弹出窗口
	public BasePopupWindow popup = null;
	// 触摸代理
	private TouchHandler touchListener = new TouchHandler();

	// 是否锚定
	public boolean anchored = false;

	// 坐标 xy 偏移量
	public int offsetX, offsetY;

	// 内容宽度
	public int width = 0;

	// 内容
	public View contentView = null;

	/**
	 * Applied to the window on each show2.
	 */
	protected boolean focusable = false;

	/**
	 * Read only when getPopup first builds the window, so changing it after the first show does
	 * not change the outside-touch setup.
	 */
	protected boolean outsideTouchable = false;

	// 主视图
	public View parentView = null;

	// 框架视图
	public SViewFrame frame = null;

	/**
	 * When true, the anchor view is held pressed while the window shows and released on dismiss.
	 */
	public boolean pressAnchor;

	/**
	 * Set by bindContentLayout; addContent, addContentAt and removeContent all go through it, so
	 * it must be bound before they are called.
	 */
	LinearLayout contentLayout;

	/**
	 * 空内容弹出控件
	 * 
	 * @param hostView
	 * @param frame
	 */
	public PopupBase(View hostView, SViewFrame frame) {
		// Only the frame is stored here; parent view, context and content are left unset, so
		// contentView must be assigned before getPopup builds the window.
		setFrame(frame);
	}

	/**
	 * 初始化弹出控件
	 * 
	 * @param hostView
	 *            父视图
	 * @param layoutId
	 *            内容 布局ID
	 * @param frame
	 *            框架
	 */
	public PopupBase(View hostView, int layoutId, SViewFrame frame) {
		setParentView(hostView);
		setFrame(frame);
		// The context is stored before the inflate below, which reads it.
		setContext(hostView.getContext());
		// 初始化内容
		contentView = LayoutInflater.from(context).inflate(layoutId, null);
	}

	protected void onInit() {
	}

	public void bindTouchListener(View widget) {
		// Every bound widget shares the one TouchHandler, so they all feed the same hooks.
		widget.setOnTouchListener(touchListener);
	}

	public Context getContext2() {
		return context;
	}

	/**
	 * 获得内容高度(像素)
	 * 
	 * @return
	 */
	public int getHeight2() {
		return height;
	}

	/**
	 * 父亲视图
	 * 
	 * @return
	 */
	public View getParentView() {
		return parentView;
	}

	/**
	 * 获得内容宽度(像素)
	 * 
	 * @return
	 */
	public int getWidth2() {
		return width;
	}

	/**
	 * 关闭
	 */
	public void dismiss2() {
		// The dismiss listener set in getPopup also releases the anchor, restores the background
		// and clears the flag, so doing it here too is harmless.
		if (pressAnchor && anchorView != null)
			anchorView.setPressed(false);
		getPopup().dismiss();

		restoreBackground();

		showing = false;
	}

	/**
	 * 是否正在显示
	 * 
	 * @return
	 */
	public boolean isShowing2() {
		return showing;
	}

	public void onBeforeShow() {

	}

	/**
	 * 测定内容并不显示
	 */
	public void measureContent() {
		// With no content, width and height keep their previous values.
		if (contentView == null)
			return;
		// measure(0, 0) passes two UNSPECIFIED specs, so the result is the content's natural size
		// with no parent limit.
		contentView.measure(0, 0);
		width = contentView.getMeasuredWidth();
		height = contentView.getMeasuredHeight();
	}

	public void onDismissed() {

	}

	/**
	 * 设置上下文
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 设置锚点
	 * 
	 * @param anchor
	 *            锚视图
	 * @param offsetX
	 * @param offsetY
	 * @param pressAnchor
	 *            是否指示
	 */
	public void setAnchor(View anchor, int offsetX, int offsetY,
			boolean pressAnchor) {
		this.anchorView = anchor;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.pressAnchor = pressAnchor;
		// Anchored mode makes show2 use showAsDropDown, with the offsets taken from the anchor's
		// bottom-left.
		this.anchored = true;
	}

	/**
	 * 设置位置，并且以父窗口做参考
	 * 
	 * @param gravity
	 *            依据
	 * @param offsetX
	 * @param offsetY
	 * @param pressAnchor
	 *            是否指示
	 */
	public void setLocation(int gravity, int offsetX, int offsetY,
			boolean pressAnchor) {
		this.gravity = gravity;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.pressAnchor = pressAnchor;
		// With anchored cleared, show2 places the window against parentView using the gravity and
		// offsets.
		this.anchored = false;
	}

	/**
	 * 设置位置，并且以参考视图做参考
	 * 
	 * @param gravity
	 *            依据
	 * @param offsetX
	 * @param offsetY
	 * @param pressAnchor
	 *            是否指示
	 */
	public void setAnchorLocation(View anchorView, int gravity, int offsetX,
			int offsetY, boolean pressAnchor) {
		this.anchorView = anchorView;
		this.gravity = gravity;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.pressAnchor = pressAnchor;
		// anchored is false, so show2 places the window against parentView; anchorView is used
		// here only for pressing and releasing.
		this.anchored = false;
	}

	/**
	 * 设置是否焦点外可触(默认不可触)
	 * 
	 * @param touchable
	 *            单击外部是否关闭窗口
	 */
	public void setOutsideTouchable(boolean touchable) {
		// Takes effect only if called before getPopup first builds the window.
		this.outsideTouchable = touchable;
	}

	/**
	 * 设置父亲视图
	 * 
	 * @param parentView
	 */
	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	/**
	 * 设置内容宽，高(像素)
	 * 
	 * @param width
	 * @param height
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * 绑定内容触摸
	 */
	public void bindContentTouch() {
		// The listener returns false, so the touch still reaches the content after the window's
		// flags are adjusted.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				BasePopupWindow popup = getPopup();
				// 若是外部触摸。触到父亲菜单的边框，依然显示则不可聚焦
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					// An outside touch makes the window non-focusable; any other touch makes it
					// touchable; both keep outside touches off.
					popup.setFocusable(false);
					popup.setOutsideTouchable(false);
				} else {
					popup.setTouchable(true);
					popup.setOutsideTouchable(false);
				}
				// update() applies the changed flags to the window already on screen.
				popup.update();

				return false;
			}
		});
	}

	protected void onContentReady() {

	}

	/**
	 * 当前窗口位置更新
	 */
	public void updatePosition() {
		// 获得这个窗口的宽和高
		int popWidth = getWidth2();
		// Centers the window horizontally and puts its bottom on the screen bottom; e.g., a
		// 1080x1920 screen and a 400x300 window give x = 540 - 200 = 340 and y = 1920 - 300 =
		// 1620. The frame's context must be an Activity for the casts below.
		int popHeight = getHeight2();
		// 窗口的加载位置的x,y坐标 ：x坐标 =（window窗口一般宽-窗口本身的宽）/2
		// y 坐标 = （window窗口一般高-窗口本身的高）
		int x = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels / 2
				- popWidth / 2;
		int y = DeviceHelper.GetScreenInfo((Activity) frame.getContext()).heightPixels
				- popHeight;
		getPopup().update(x, y, popWidth, popHeight);
	}

	/**
	 * 显示弹出窗口
	 */
	public void show2() {

		// Called for its side effect: it creates and configures the window in the popup field,
		// which the next lines use directly.
		getPopup();

		// Width and height come from setSize or measureContent; both are 0 if neither has run.
		popup.setWidth(width);
		popup.setHeight(height);
		popup.setFocusable(focusable);

		// 如果锚定
		if (anchored) {
			// With anchored set but no anchor view, the window is not shown.
			if (anchorView != null)
				popup.showAsDropDown(anchorView, offsetX, offsetY);
		} else {
			popup.showAtLocation(parentView, gravity, offsetX, offsetY);
		}

		// 强制重置参数
		popup.update();

		if (pressAnchor && anchorView != null)
			anchorView.setPressed(true);

		// The flag is set before highlighting and onStateChanged, so the hook sees the popup as
		// showing.
		showing = true;

		highlightBackground();

		onStateChanged();

	}

	public BasePopupWindow getPopup() {
		// Built once; later calls reuse the same window, so the dismiss listener and outside-touch
		// setup are fixed at creation.
		if (this.popup == null) {
			popup = new BasePopupWindow(contentView);
			bindContentTouch();
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (pressAnchor && anchorView != null){
						anchorView.setPressed(false);
					}


					showing = false;
					restoreBackground();
				}
			});
			if (outsideTouchable) {

				// PopupWindow needs a background for outside touches to dismiss it on many Android
				// versions, hence the empty BitmapDrawable.
				popup.setBackgroundDrawable(new BitmapDrawable());
				// 设置外部可触
				popup.setOutsideTouchable(true);
			}
		}

		// Runs on every call, not only at creation, so the input method mode is applied again each
		// time.
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		return popup;
	}

	protected void onTouchUp(View widget) {
		onStateChanged();
	}

	protected void setHostView(View hostView) {
		this.hostView = hostView;
	}

	protected void restoreBackground() {
		// An SView parent keeps its own background; any other parent gets the normal button
		// background back.
		if (parentView == null)
			return;
		// 父视图背景
		if (parentView instanceof SView == false)
			parentView
					.setBackgroundResource(SviewResources.DrawableResources.sview_button_bg);
	}

	protected void highlightBackground() {
		// Only a visible parent that is not an SView gets the pressed background, the same views
		// restoreBackground resets.
		if (parentView == null)
			return;
		// 父视图背景
		if (parentView instanceof SView == false
				&& parentView.getVisibility() == View.VISIBLE)
			parentView
					.setBackgroundResource(SviewResources.DrawableResources.sview_buttonpress);
	}

	protected void onTouchDown(View widget) {

	}

	protected void onTouchMove(View widget) {

	}

	protected void onStateChanged() {
	}

	public void measureAndShow() {
		this.measureContent();
		this.show2();
	}

	public boolean isLandscape() {
		// Reads the orientation from UIHelper's default context rather than this popup's context;
		// any orientation other than landscape gives false.
		Configuration configuration = UIHelper.getDefaultContext()
				.getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
			return true;
		else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
			return false;
		return false;

	}

	/**
	 * 设置子孙可视状态
	 * 
	 * @param parentView
	 * @param id
	 * @param visible
	 */
	public void setChildVisibility(View parentView, int id, boolean visible) {
		// The parameter shadows the parentView field, so the search runs in the given view; a
		// missing id is ignored, and hiding uses GONE so the child frees its space.
		View item = parentView.findViewById(id);
		if (item == null)
			return;
		if (visible)
			item.setVisibility(View.VISIBLE);
		else
			item.setVisibility(View.GONE);
	}

	public SViewFrame getFrame() {
		return frame;
	}

	public void setFrame(SViewFrame frame) {
		this.frame = frame;
	}

	class TouchHandler implements View.OnTouchListener {
		@Override
		public boolean onTouch(View widget, MotionEvent event) {
			// The widget stays pressed only while the event is ACTION_DOWN. DOWN calls onTouchDown
			// and consumes the event; MOVE returns false; UP runs onStateChanged and then
			// onTouchUp, which by default calls onStateChanged again, and consumes; other actions
			// such as CANCEL run onStateChanged and return false.
			widget.setPressed(event.getAction() == MotionEvent.ACTION_DOWN);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				onTouchDown(widget);
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
				return false;
			else {
				onStateChanged();
				if (event.getAction() == MotionEvent.ACTION_UP)
					onTouchUp(widget);
				else
					return false;
			}
			return true;
		}
	}

	public View findViewByTag(String tag) {
		// Searches contentView and its subtree; the result is null when no view carries the tag.
		View view = contentView.findViewWithTag(tag);
		if (view == null)
			return null;
		return view;
	}

	public void bindContentLayout(int layoutId) {
		// The cast requires the view found by that id to be a LinearLayout.
		this.contentLayout = (LinearLayout) contentView.findViewById(layoutId);
	}
	
	public LinearLayout getContentLayout(){
		if(this.contentLayout == null){
			
		}
		// Null until bindContentLayout has run.
		return this.contentLayout;
	}
	
	public void addContent(View view){
		getContentLayout().addView(view);
	}
	
	/**
	 * 插入到隐藏位置
	 * @param view
	 * @param index
	 */
	public void addContentAt(View view, int index){
		
		// Each GONE child among the first index children pushes the insert one place further;
		// e.g., index 2 with children [GONE, A, B] gives safeIndex 3, after B. index must not
		// exceed the child count.
		int safeIndex = index;
		for(int i = 0; i < index; i++){
			// 跨过不可视
			View child = getContentLayout().getChildAt(i);
			if(child.getVisibility() == View.GONE)safeIndex++;
			
		}
		
		getContentLayout().addView(view,safeIndex);
	}
	
	public void removeContent(View view){
		getContentLayout().removeView(view);
	}

	public void refreshPopup() {
		// Needs the window to exist already; unlike the other calls, this one does not create it.
		this.popup.update();
		
	}
}
