/*
 * Runs the quick bar of view buttons: it registers itself as the touch listener on the bar's
 * buttons, and onViewTouched sends a touch to a home restore, a close-confirm box or one of
 * several panels (orbit, perspective, display, views and tools, walkthrough, process design). Each
 * show method closes the panels that clash with it, creates its panel on first use, sizes and
 * places it, and returns it to togglePopup, which shows it or hides it if it is already up.
 * onStateChanged and reset close the open panels. Buttons are added, inserted and removed through
 * the quick bar LinearLayout looked up from the frame.
 */
package ht.sview.frame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ht.svbase.util.UIHelper;
import ht.sview.dialog.AssemblyDialog;
import ht.sview.dialog.DisplayDialog;
import ht.sview.dialog.OrbitModeDialog;
import ht.sview.dialog.PerspectiveDialog;
import ht.sview.dialog.SaveViewDialog;
import ht.sview.design.DesignPanel;
import ht.sview.design.ExitListener;
import ht.sview.design.ProcessDesignDialog;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.StringResources;
import ht.sview.walkthrough.WalkthroughDialog;

/**
 * 
 * QuickBar视角栏
 */

public class QuickBarController extends BaseFrameView {

	// 轨道模式面板
	public OrbitModeDialog orbitPanel = null;

	// 透视面板
	public PerspectiveDialog perspectivePanel = null;

	// 视图和工具面板
	public AssemblyDialog viewsPanel = null;

	// 显示面板
	public DisplayDialog displayPanel = null;

	// 漫游面板
	private WalkthroughDialog walkingPanel = null;

	//ProcessDesignDialog对话框
	 public ProcessDesignDialog processPanel = null;

	//DesignPanel popwindow
	 public DesignPanel processPopup = null;

	/**
	 * 初始化视角栏
	 * 
	 * @param frame
	 */
	public QuickBarController(SViewFrame frame) {
		// The frame is set before initViews, which finds the bar's buttons through it.
		setFrame(frame);
		initViews();
	}
	


	protected void onLayoutChanged() {
	}

	/**
	 * 获得视角栏布局
	 * 
	 * @return
	 */
	public LinearLayout getQuickBarLayout() {

		// Found by id from the frame on each call, not cached.
		LinearLayout quickbar = (LinearLayout) frame
				.findViewById(IdResources.sview_activity_quickbar);

		return quickbar;
	}

	/**
	 * 初始化按钮
	 */
	public void initViews() {

		// 布局管理容器
		setContainer((ViewGroup) frame
				.findViewById(IdResources.sview_activity_quickbar));

		// 视角模式_Home
		frame.findViewById(IdResources.sview_modelbar_home).setOnTouchListener(
				this);
		// 视角模式_透视
		frame.findViewById(IdResources.sview_modelbar_perspective)
				.setOnTouchListener(this);
		// 视角模式_显示
		frame.findViewById(R.id.sview_modelbar_display)
				.setOnTouchListener(this);
		// 视角模式_视图
		frame.findViewById(IdResources.sview_modelbar_views).setOnTouchListener(
				this);

		// 视角模式_漫游
		frame.findViewById(IdResources.sview_modelbar_walking)
				.setOnTouchListener(this);

		//视角模式_工艺设计
		frame.findViewById(IdResources.sview_modelbar_process).setOnTouchListener(
				this);

		// 调整布局
		refreshLayout();

		// Created here during setup, so openProcessPanel can ask it whether it is showing before
		// showProcess has ever run.
		processPanel=new ProcessDesignDialog(getSView2(),getSView2(),frame);

	}


	public View findTaggedView(String tag) {
		// Searches the container set in initViews.
		View view = container.findViewWithTag(tag);
		if (view == null)
			return null;
		return view;
	}

	/**
	 * 刷新状态
	 */
	public void refreshLayout() {

		// onLayoutChanged is empty here, so this does nothing unless a subclass overrides it.
		this.onLayoutChanged();
	}

	@Override
	public boolean onViewTouched(View sender) {

		// With no model loaded, every button only shows the open-model-first message.
		if(getSView2().getRootModel() == null)
		{
			UIHelper.showMessage(""+getFrame().getResources().getString(
					SviewResources.StringResources.openmodelfirst));
		}
		else
		{
			// 1.Home视角
			if (sender.getId() == IdResources.sview_modelbar_home) {
				// A running animation is stopped before the view is restored or the confirm box is
				// shown.
				if (getSView2().getAnimationPlayer().isPlaying())
					getSView2().getAnimationPlayer().stopPlayer();

				// The close-confirm dialog shows only when both review dialogs exist and one of
				// them is the active one. When all four are present but a different dialog is
				// active, the main view is restored.
				if (frame.getCommandBar() != null
						&& frame.getCommandBar().measureDialog != null
						&& frame.getCommandBar().noteDialog != null
						&& frame.getCommandBar().getActiveDialog() != null) {
					// 审图模式底栏
					if (frame.getCommandBar().getActiveDialog()
							.equals(frame.getCommandBar().measureDialog)
							|| frame.getCommandBar().getActiveDialog()
							.equals(frame.getCommandBar().noteDialog)) {
						showCloseConfirm();
					} else {
						// 非审图模式
						restoreMainView();
					}
				} else {
					// 非审图模式
					restoreMainView();

				}

			}
			// 2.轨道模式
			else if (sender.getId() == R.id.sview_modelbar_orbitmode) {
				// Each panel branch calls a show method that prepares the panel, then togglePopup
				// shows it or hides it if it was already up.
				togglePopup(showOrbitMode());
			}

			// 3.透视模式
			else if (sender.getId() == IdResources.sview_modelbar_perspective) {
				togglePopup(showPerspective());
			}

			// 4.显示模式
			else if (sender.getId() == R.id.sview_modelbar_display) {
				togglePopup(showDisplay());
			}

			// 6.视图和工具
			else if (sender.getId() == IdResources.sview_modelbar_views) {

				togglePopup(showViews());

			}

			else if (sender.getId() == IdResources.sview_modelbar_walking) {

				togglePopup(showWalking());

			}

			//7.工艺设计
			else if(sender.getId()==IdResources.sview_modelbar_process){
				
				// The process button does more than toggle: openProcessPanel also shows or hides
				// the design popup and hides this bar.
				openProcessPanel();

			}
		}



		// The touch is always consumed, also when no model is loaded.
		return true;
	}

	@Override
	public int getVisibleTop() {
		int top = super.getVisibleTop();

		return top;
	}

	@Override
	public String toString(){
		return super.toString();
	}



	/**
	 * 隐藏视角栏
	 */
	public void hideBar() {
		// Hiding uses GONE, so the bar gives up its space until showBar runs.
		container.setVisibility(View.GONE);
	}

	/**
	 * 显示视角栏
	 */
	public void showBar() {
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * 打开工艺栏，并插入处理
	 */

	public void openProcessPanel(){

		// Toggles the process dialog first, then matches the design popup to the dialog's new
		// state: shown if the dialog is now up, dismissed if not.
		togglePopup(showProcess());
		showProcessPopup();
		if(processPanel.isShowing2())
			processPopup.show2();
		else
			processPopup.dismiss2();
		processPopup.setDesignDialog(processPanel);

		// The bar is hidden whether the dialog was opened or closed; restoreBar shows it again.
		hideBar();

	}

	public void restoreBar() {
		showBar();
	}

	private SaveViewDialog saveViewDialog = null;

	/**
	 * The dialog that saves the current scene as a user view; made on first use.
	 */
	public SaveViewDialog getSaveViewDialog() {
		if (saveViewDialog == null)
			saveViewDialog = new SaveViewDialog(frame);
		return saveViewDialog;
	}

	/**
	 * The popup last toggled from this bar; the base bar keeps none.
	 */
	public PopupBase getCurrentPopup() {
		return null;
	}

	/**
	 * 切换弹出面板
	 * 
	 * @param popup
	 */
	public void togglePopup(PopupBase popup) {

		// 如果是弹出视图和工具栏，需要关闭自身所有弹出对话框
		 if (popup.isShowing2()) {

			// Closing any panel also closes and drops the views panel's tools popup, even when the
			// toggled panel is a different one.
			popup.dismiss2();
			 // 关闭自身所有弹出对话框
			if(viewsPanel!=null&&viewsPanel.getToolsPopup()!=null&&viewsPanel.getToolsPopup().isShowing()){
				viewsPanel.getToolsPopup().dismiss();
				viewsPanel.setToolsPopup((PopupWindow) null);
			}

		}
		 else{
			// show2 uses the size and placement the show method set just before.
			popup.show2();
		 }
	}

	/**
	 * 打开轨道模式对话框
	 */
	public OrbitModeDialog showOrbitMode() {

		// 关闭显示面板
		if (displayPanel != null && displayPanel.isShowing2())
			displayPanel.dismiss2();

		// 关闭漫游面板
		if (walkingPanel != null && walkingPanel.isShowing2())
			walkingPanel.dismiss2();

		// 隐藏摇杆
		if (walkingPanel != null && walkingPanel.keyboardEnabled)
			walkingPanel.hideRocker();

		// Created once with the orbit-mode button as host view; later calls reuse it.
		if (orbitPanel == null) {
			orbitPanel = new OrbitModeDialog(
					frame.findViewById(R.id.sview_modelbar_orbitmode),
					getSView2(), frame);

		}

		// Set before the first show, so getPopup turns on outside-touch dismissal when it builds
		// the window.
		orbitPanel.setOutsideTouchable(true);
		// 测量并定位
		orbitPanel.measureContent();
		// Places the panel left of the touched button and raises it by a quarter of its height;
		// e.g., a 200x120 panel gets offsetX -215 and offsetY -30 from the drop-down spot.
		orbitPanel.setAnchor(touchedView, -orbitPanel.getWidth2() - 15,
				-orbitPanel.getHeight2() / 4, true);
		return orbitPanel;
	}



	/**
	 * 打开透视面板
	 */
	public PerspectiveDialog showPerspective() {

		// 关闭显示面板
		if (displayPanel != null && displayPanel.isShowing2())
			displayPanel.dismiss2();

		// 关闭漫游面板
		if (walkingPanel != null && walkingPanel.isShowing2())
			walkingPanel.dismiss2();

		// 隐藏摇杆
		if (walkingPanel != null && walkingPanel.keyboardEnabled)
			walkingPanel.hideRocker();

		if (perspectivePanel == null) {
			perspectivePanel = new PerspectiveDialog(
					getSView2(), getSView2(), frame);

		}

		perspectivePanel.setOutsideTouchable(true);
		perspectivePanel.measureContent();
		// Same placement as the orbit panel: left by its width plus 15 px, up by a quarter of its
		// height.
		perspectivePanel.setAnchor(touchedView, -perspectivePanel.getWidth2() - 15,
				-perspectivePanel.getHeight2()/4, true);
		return perspectivePanel;
	}

	/**
	 * 还原主视图
	 */
	private void restoreMainView() {

		// 还原视图
		getSView2().restoreView();
		// The command bar is reset right after the SView restores its view, so the frame must have
		// a command bar here.
		frame.getCommandBar().reset();
		if (displayPanel != null && displayPanel.isShowing2())
			displayPanel.dismiss2();

		// 恢复透视模式
		if (perspectivePanel != null)
			perspectivePanel.restoreDrawMode();


		// 漫游模式
		if (walkingPanel != null) {
		}

	}
	/**
	 * 视图和工具栏
	 * @return
	 */
	public AssemblyDialog showViews() {

		// 关闭显示面板
		if (displayPanel != null && displayPanel.isShowing2())
			displayPanel.dismiss2();

		// 关闭漫游面板
		if (walkingPanel != null && walkingPanel.isShowing2())
			walkingPanel.dismiss2();

		// Not measured here; positionDialog measures it and then replaces its size.
		if (viewsPanel == null) {
			viewsPanel = new AssemblyDialog(
					getSView2(), getSView2(), frame);

		}

		// Outside touches stay off, so a touch outside the views panel does not dismiss it.
		viewsPanel.setOutsideTouchable(false);
		// 定位
		positionDialog(touchedView);
		return viewsPanel;
	}
	/**
	 * 打开显示面板
	 */
	public DisplayDialog showDisplay() {

		// 漫游面板
		if (walkingPanel != null) {

			// 是否有键盘漫游，有则隐藏摇杆
			if (walkingPanel.keyboardEnabled)
				walkingPanel.hideRocker();

			// 漫游是否打开。若打开则关闭
			if (walkingPanel.isShowing2())
				walkingPanel.dismiss2();
		}

		// 关闭透视面板
		if (perspectivePanel != null && perspectivePanel.isShowing2()) {
			perspectivePanel.dismiss2();
		}

		// Unlike the orbit, perspective and walkthrough panels, outside touch is never turned on
		// for this one.
		if (displayPanel == null)
			displayPanel = new DisplayDialog(
					getSView2(), getSView2(), frame);
		displayPanel.measureContent();
		displayPanel.setAnchor(touchedView,-displayPanel.getWidth2()-15,
				-displayPanel.getHeight2() / 4, true);
		return displayPanel;
	}


	/**
	 * 定位面板
	 */
	void positionDialog(View view) {
		// Both offsets stay 0, so the panel sits at the top-left of parentView with no gravity.
		int[] offset = {0,0};
		{
			// The measured size is replaced by the setSize call below.
			viewsPanel.measureContent();
			int screenWidth, screenHeight;
			boolean isLandscape=false;
			if (getFrame().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				isLandscape = true;


			DisplayMetrics dm = getFrame().getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			float density = dm.density;
			// Portrait uses half the screen width; landscape uses a third, raised to at least
			// 300dp. E.g., landscape 1280 px at density 2 gives 426, raised to 600; 1920 px gives
			// 640, kept.
			screenWidth = screenWidth / 2;
			// 横屏时取屏幕宽度的三分之一，且不小于300dp
			if(isLandscape){
				screenWidth = dm.widthPixels / 3 ;
				int minWidth = (int) (300 * density);
				if(screenWidth < minWidth)screenWidth = minWidth;
			}
			// Height follows the SView's current height, so the panel spans the 3D view
			// vertically.
			screenHeight = getSView2().getHeight();

			viewsPanel.setSize(screenWidth, screenHeight);


			int originX = offset[0] ;
			int originY = offset[1] ;
			if (view != null){
				// No gravity is used with the touched view; showAtLocation still places the panel
				// against parentView.
				viewsPanel.setAnchorLocation(view, Gravity.NO_GRAVITY, originX, originY, true);
			}

			else{
				// Without a touched view, anchorView keeps whatever value it had before.
				viewsPanel.setLocation(Gravity.NO_GRAVITY, originX, originY, true);
			}

		}


	}


	/**
	 * 打开漫游面板
	 */
	public WalkthroughDialog showWalking() {

		// 关闭显示面板
		if (displayPanel != null && displayPanel.isShowing2())
			displayPanel.dismiss2();

		// 关闭透视面板
		if (perspectivePanel != null && perspectivePanel.isShowing2()) {
			perspectivePanel.dismiss2();
		}

		// Created once with the walking button as host view.
		if (walkingPanel == null) {
			walkingPanel = new WalkthroughDialog(
					frame.findViewById(IdResources.sview_modelbar_walking),
					getSView2(), frame);

		}
		walkingPanel.setOutsideTouchable(true);
		// 测量并定位
		walkingPanel.measureContent();
		// Same left-of-button placement as the orbit and perspective panels.
		walkingPanel.setAnchor(touchedView, -walkingPanel.getWidth2() -15, -walkingPanel.getHeight2()/4, true);

		return walkingPanel;
	}

	/**
	 * 工艺面板
	 * @return
	 */
	public ProcessDesignDialog showProcess() {

		// 关闭显示面板
		if (displayPanel != null && displayPanel.isShowing2())
			displayPanel.dismiss2();

		// 关闭漫游面板
		if (walkingPanel != null && walkingPanel.isShowing2())
			walkingPanel.dismiss2();

		//关闭透视模式
		if (perspectivePanel != null && perspectivePanel.isShowing2())
			perspectivePanel.dismiss2();

		//关闭视图和工具
		if(viewsPanel != null && viewsPanel.isShowing2())
		{
			// Closes the views panel's window directly; the dismiss listener set by its getPopup
			// still clears its showing flag and pressed anchor.
			viewsPanel.getPopup().dismiss();
		}

		// 如果面板为空，创建之
		if (processPanel == null) {
			// Reached only if processPanel was set to null after initViews created it.
			processPanel = new ProcessDesignDialog(
					getSView2(), getSView2(), frame);

		}

		// Outside touches stay off for the process dialog.
		processPanel.setOutsideTouchable(false);
		// 定位
		positionProcess(touchedView);

		return processPanel;
	}

	/**
	 * 定位处理面板
	 */
	private void positionProcess(View view) {
		int[] offset =  {0,0};

		processPanel.measureContent();
		int screenWidth;

		if (getFrame().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}

		DisplayMetrics dm = getFrame().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		float density = dm.density;
		screenWidth = screenWidth / 2;

		int Height=getSView2().getHeight();
		// Width is fixed at 100dp, e.g., 300 px at density 3, and height follows the SView.
		processPanel.setSize((int)(100 * density),Height);

		int originX = offset[0] ;
		int originY = offset[1] ;

		// Dropped below the SView and moved up by its full height, so the panel's top lines up
		// with the SView's top edge.
		processPanel.setAnchor(getSView2(),0,-getSView2().getHeight(),true);

	}

	//处理菜单栏/popwindow
	public DesignPanel  showProcessPopup(){

		// Created once; later calls reuse it.
		if(processPopup == null)
			processPopup = new DesignPanel(
					getSView2(), getSView2(), frame);

		processPopup.setOutsideTouchable(false);
		processPopup.measureContent();
		// Anchored to the touched button with no offset and without pressing it.
		processPopup.setAnchor(touchedView,0,0,false);
		// A new exit listener is set on each call; exiting the design popup closes the process
		// dialog.
		processPopup.setExitListener(new ExitListener() {
			@Override
			public void onExit() {
				//退出操作
				processPanel.dismiss2();
			}
		});

		return processPopup;


	}

	/**
	 * Closes the display, views, walkthrough and perspective panels and the views panel's two
	 * sub-popups; the orbit and process panels are left as they are.
	 */
	public void onStateChanged() {
		// 关闭面板
		if (displayPanel != null && displayPanel.isShowing2())
			displayPanel.dismiss2();

		// 关闭面板Toolspopup
		if(viewsPanel!=null&&viewsPanel.getToolsPopup()!=null&&viewsPanel.getToolsPopup().isShowing()){
			viewsPanel.getToolsPopup().dismiss();
			viewsPanel.setToolsPopup((PopupWindow) null);
		}
		// 关闭面板ViewMenupopup
		if(viewsPanel!=null&&viewsPanel.getViewMenuPopup()!=null&&viewsPanel.getViewMenuPopup().isShowing()){
			viewsPanel.getViewMenuPopup().dismiss();
			viewsPanel.setViewMenuPopup((PopupWindow) null);
		}


		if (viewsPanel != null && viewsPanel.isShowing2())
			viewsPanel.dismiss2();

		// 关闭漫游面板
		if (walkingPanel != null && walkingPanel.isShowing2())
			walkingPanel.dismiss2();

		// 关闭透视面板
		if (perspectivePanel != null && perspectivePanel.isShowing2()) {
			perspectivePanel.dismiss2();
		}
	}

	@Override
	public void reset() {

		// Panels are closed first, then the layout hook runs.
		this.onStateChanged();
		this.onLayoutChanged();
	}

	/**
	 * 弹出关闭审图面板确认框
	 */
	public void showCloseConfirm() {

		// A new box is built on the SView's context each time.
		AlertDialog.Builder builder = new AlertDialog.Builder(getSView2()
				.getContext());

		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(StringResources.closenotedialog);

		// 取消按钮
		builder.setNegativeButton(
				StringResources.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only closes the box; the review dialog and its measures stay.
						dialog.dismiss();
					}
				});
		// 确定按钮
		builder.setPositiveButton(
				StringResources.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Measures are cleared before the main view is restored, which also resets
						// the command bar.
						frame.getCommandBar().clearMeasures();// 清除测量标记
						restoreMainView();
					}
				});
		builder.show();
	}

	// 添加按钮
	@Override
	public void onViewAdded(View view) {
		// Appends at the end, after any hidden buttons.
		getQuickBarLayout().addView(view);
	}

	@Override
	public void onViewInserted(View view, int index) {

		// Same skip rule as PopupBase.addContentAt: e.g., index 1 with children [GONE, A] gives
		// safeIndex 2, so the new button lands after A. index must not exceed the child count.
		int safeIndex = index;
		for(int i = 0; i < index; i++){
			// 跨过不可视
			View child = getQuickBarLayout().getChildAt(i);
			if(child.getVisibility() == View.GONE)safeIndex++;

		}
		getQuickBarLayout().addView(view, safeIndex);
	}

	@Override
	public void removeView2(View view) {
		// 移除按钮
		getQuickBarLayout().removeView(view);
	}

}
