/*
 * Builds the 2D viewer's quick bar. It wires seven toolbar buttons to view reset, regenerate,
 * share, and three toggling popups (perspective, layouts, layers), plus a background-colour
 * picker. Popups are created lazily and cached in fields, and the layers and layouts lists close
 * each other so only one shows at a time. A pending RGB colour is kept in fields shared by the
 * preset swatches, the picker callback and the OK button, and is applied to the SView2D only when
 * OK is pressed. updatePopupPositions resizes any open list popup after a configuration change.
 */
package ht.sview.sview2d;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ht.sv2dbase.graphics.BackgroundColor;
import ht.sv2dbase.views.SView2D;
import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.activity.ShareToThirdActivity;
import ht.sview.util.AnalyticsHelper;
import ht.sview.widget.ColorPickerView;

import java.io.File;
import java.util.HashMap;

public class SView2DQuickBar extends BaseDialogLayer implements View.OnClickListener {

	/**
	 * Built once on first share and reused on later presses.
	 */
	AlertDialog shareDialog, alternateDialog;

	Button okButton;

	/**
	 * Replaced with a new PopupWindow on every showColorPopup call, so it always refers to the
	 * latest one shown.
	 */
	public PopupWindow colorPopup;

	public static final int DEFAULT_MODE = 0;

	/**
	 * Reused for every share event; logShareEvent clears it first so each event carries exactly
	 * one key/value pair.
	 */
	HashMap<String, String> shareParams = new HashMap<String, String>();

	// 标记是否改变颜色
	private boolean colorChanged = false;

	/**
	 * Cached popups, created on first use and then only shown or dismissed.
	 */
	LayerDialog layersPopup = null;
	PerspectiveDialogLayer perspectivePopup = null;
	LayoutListLayer layoutsPopup = null;

	/**
	 * Pending colour channels in the 0–255 range, written by the swatches or the picker and read
	 * by the OK button.
	 */
	int red = 240, green = 240, blue = 240;

	/**
	 * The frame must be set before bindListeners, because every lookup there goes through it.
	 */
	public SView2DQuickBar(SView2DFrame frame) {
		this.setFrame(frame);
		bindListeners();
	}

	protected void onInitialize() {

	}

	public LinearLayout getQuickBarLayout() {
		return (LinearLayout) frame
				.findViewById(R.id.sview2d_frame_quickbar);
	}

	public View findViewByTag(String tag) {
		View child = container.findViewWithTag(tag);
		return (child == null) ? null : child;
	}

	public View getViewById(int id) {
		View child = container.findViewById(id);
		return (child == null) ? null : child;
	}

	public void bindListeners() {
		// The container is set first because findViewByTag and getViewById search it.
		setContainer((ViewGroup) frame.findViewById(R.id.sview2d_frame_quickbar));
		View view_home = frame.findViewById(R.id.sview2d_quickbar_home);
		view_home.setOnTouchListener(this);
		View view_refresh = frame.findViewById(R.id.sview2d_quickbar_refresh);
		view_refresh.setOnTouchListener(this);
		View view_share = frame.findViewById(R.id.sview2d_quickbar_share);
		view_share.setOnTouchListener(this);
		View view_perspective = frame.findViewById(R.id.sview2d_quickbar_perspective);
		view_perspective.setOnTouchListener(this);
		View view_layouts = frame.findViewById(R.id.sview2d_quickbar_layouts);
		view_layouts.setOnTouchListener(this);
		View view_layers = frame.findViewById(R.id.sview2d_quickbar_layers);
		view_layers.setOnTouchListener(this);
		View view_setBackColor = frame.findViewById(R.id.sview2d_quickbar_setbackcolor);
		view_setBackColor.setOnTouchListener(this);
		// onInitialize is empty here, so this call currently has no effect.
		initialize();
	}

	public void initialize() {
		onInitialize();
	}

	/**
	 * Branches on the ids registered in bindListeners. It returns true for every view, including
	 * ids it does not handle.
	 */
	@Override
	public boolean onPressed(View view) {
		if (view.getId() == R.id.sview2d_quickbar_home) {
			this.logQuickBarEvent("2DQuickBar_home");
			this.resetView();
		} else if (view.getId() == R.id.sview2d_quickbar_refresh) {
			this.logQuickBarEvent("2DQuickBar_refresh");
			this.refreshView();
		} else if (view.getId() == R.id.sview2d_quickbar_share) {
			this.logShareEvent("2DTitleBar_share", "分享","2D分享模型");
			showShareDialog();
		} else if (view.getId() == R.id.sview2d_quickbar_perspective) {
			this.logQuickBarEvent("2DQuickBar_perspective");
			// showPerspectivePopup dismisses an already open perspective popup, so togglePopup
			// then finds it closed and shows it again rather than closing it.
			PopupLayer popup = showPerspectivePopup();
			togglePopup(popup);
		} else if (view.getId() == R.id.sview2d_quickbar_layouts) {
			this.logQuickBarEvent("2DQuickBar_layouts");
			PopupLayer popup = showLayoutsPopup();
			togglePopup(popup);
		} else if (view.getId() == R.id.sview2d_quickbar_layers) {
			this.logQuickBarEvent("2DQuickBar_layers");
			// This does not dismiss an open layers popup, so a second press lets togglePopup close
			// it.
			LayerDialog popup = showLayersPopup();
			togglePopup(popup);
		} else if (view.getId() == R.id.sview2d_quickbar_setbackcolor) {
			this.logQuickBarEvent("2DQuickBar_setColor");
			showColorPopup();
		}

		return true;
	}

	/**
	 *事件統計
	 * @param eventID：事件
	 * @param k：key
	 * @param v：value
	 */
	private void logShareEvent(String eventID, String k, String v) {
		shareParams.clear();
		shareParams.put(k, v);
		AnalyticsHelper.logEventWithParams(frame.getContext(), eventID, shareParams);
	}

	public void togglePopup(PopupLayer popup) {
		// Show-or-hide is decided only by the popup's current state.
		if (popup.isShowing()) popup.dismiss();
		else popup.show();
	}

	private void resetView() {
		// Also clears the command bar's views, so returning home leaves no stale command panels.
		getFrame().getSView2D().restoreView();
		frame.getCommandBar().clearViews();
	}

	private void refreshView() {
		getFrame().getSView2D().regenerate();
	}

	private void saveSnapshot() {
		String filepath = SView2D.getConfig().getWorkPath();
		filepath += File.separator + "SnapShotImage.bmp";
		getFrame().getSView2D().takeSnapshot(filepath, DEFAULT_MODE);
	}

	public void showShareDialog() {
		// The item list comes from the string-array resource; only index 0 has an action.
		if (shareDialog == null) {
			shareDialog = new AlertDialog.Builder(frame.getContext()).setTitle(R.string.Share)
					.setItems(R.array.sharecaditem, new ShareClickListener()).create();
		}
		shareDialog.show();
	}

	public class ShareClickListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Other item indices fall through and do nothing. With no model path loaded, index 0
			// also does nothing.
			if (which == 0) {
				String modelFilePath = frame.getSView2D().getModlePath();
				if (modelFilePath != null) {
					Intent it = new Intent(frame.getContext(), ShareToThirdActivity.class);
					it.putExtra("filePath", modelFilePath);
					// The preview icon path is the model path with ".png" appended, e.g.
					// "/m/a.dwg" becomes "/m/a.dwg.png".
					it.putExtra("preIcon", frame.getSView2D().getModlePath() + ".png");
					it.putExtra("isTrend", false);
					frame.getContext().startActivity(it);
				}
			}
		}
	}

	/**
	 * Preset swatches store the colour as pending and preview it on the OK button. The white
	 * swatch uses gray button text so the label stays readable, and the others use white.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btn_black:
				setColorFromHex("#FF000000");
				okButton.setBackgroundColor(Color.parseColor("#FF000000"));
				okButton.setTextColor(Color.WHITE);
				break;
			case R.id.btn_white:
				setColorFromHex("#FFFFFFFF");
				okButton.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
				okButton.setTextColor(Color.GRAY);
				break;
			case R.id.btn_gray1:
				setColorFromHex("#FF555555");
				okButton.setBackgroundColor(Color.parseColor("#FF555555"));
				okButton.setTextColor(Color.WHITE);
				break;
			case R.id.btn_gray2:
				setColorFromHex("#FF7F7F7F");
				okButton.setBackgroundColor(Color.parseColor("#FF7F7F7F"));
				okButton.setTextColor(Color.WHITE);
				break;
			case R.id.btn_gray3:
				setColorFromHex("#FFAAAAAA");
				okButton.setBackgroundColor(Color.parseColor("#FFAAAAAA"));
				okButton.setTextColor(Color.WHITE);
				break;
		}
	}

	private LayerDialog showLayersPopup() {

		// Closes the layouts list so the two bottom list popups never overlap.
		if (layoutsPopup != null && layoutsPopup.isShowing()) layoutsPopup.dismiss();
		if (layersPopup == null) {
			layersPopup = new LayerDialog(frame.findViewById(R.id.sview2d_quickbar_layers), frame);
		}
		showPopupAt(layersPopup, pressedView);
		layersPopup.setOutsideTouchable(false);
		return layersPopup;
	}

	private PerspectiveDialogLayer showPerspectivePopup() {
		if (perspectivePopup != null && perspectivePopup.isShowing())
			perspectivePopup.dismiss();

		if (perspectivePopup == null)
			perspectivePopup = new PerspectiveDialogLayer(
					frame.findViewById(R.id.sview2d_quickbar_perspective), frame);
		perspectivePopup.measureContent();
		// Places the popup to the left of the pressed button and slightly raised. For a measured
		// 200×120 popup the offset is x = -215, y = -30.
		perspectivePopup.setAnchorOffset(pressedView,  
				-perspectivePopup.getMeasuredWidth() - 15, -perspectivePopup.getMeasuredHeight() / 4, true);

		perspectivePopup.setOutsideTouchable(true);
		return perspectivePopup;
	}

	private LayoutListLayer showLayoutsPopup() {
		// Mirror of showLayersPopup: the layers list is closed before the layouts list is shown.
		if (layersPopup != null && layersPopup.isShowing())
			layersPopup.dismiss();
		if (layoutsPopup == null) {
			layoutsPopup = new LayoutListLayer(
					frame.findViewById(R.id.sview2d_quickbar_layouts), frame);
		}
		showPopupAt(layoutsPopup, pressedView);
		layoutsPopup.setOutsideTouchable(false);
		return layoutsPopup;
	}

	private void showColorPopup() {
		// Reset so that pressing OK without choosing a colour applies the fixed default colour
		// instead of an earlier choice.
		colorChanged = false;
		LayoutInflater inflater = LayoutInflater.from(this.frame.getContext());
		View view = inflater.inflate(R.layout.sview2d_color_pop, null);

		view.findViewById(R.id.btn_black).setOnClickListener(this);
		view.findViewById(R.id.btn_white).setOnClickListener(this);
		view.findViewById(R.id.btn_gray1).setOnClickListener(this);
		view.findViewById(R.id.btn_gray2).setOnClickListener(this);
		view.findViewById(R.id.btn_gray3).setOnClickListener(this);


		// 通过屏幕尺寸设置colorpopwindows的大小
		// 获取屏幕对象
		DisplayMetrics dm = getFrame().getResources().getDisplayMetrics();
		// 屏幕宽度
		int width = dm.widthPixels;
		// 屏幕高度
		int height = dm.heightPixels;
		// 判断屏幕尺寸
		if (height >= width) {
			int temp = height;
			height = width;
			width = temp;
		} // 设置取色器高度
		int colorHeight = width / 3 + 100;

		colorPopup = new PopupWindow(view, height, colorHeight);
		// A non-null background drawable together with focus lets the PopupWindow close on outside
		// touches and the back key.
		colorPopup.setBackgroundDrawable(new BitmapDrawable());
		colorPopup.setFocusable(true);

		ColorPickerView spv = (ColorPickerView) view.findViewById(R.id.cpv);
		spv.setColorChangedListener(new ColorPickerView.ColorChangedListener() {

			@Override
			public void onColorChanged(int r, int b, int g) {
				red = r;
				green = g;
				blue = b;
				okButton.setBackgroundColor(Color.rgb(red, green, blue));
				colorChanged = true;
			}
		});

		// Assigned after the picker listener is set; the listener reads the field only when a
		// colour changes, by which time it is set.
		okButton = (Button) view.findViewById(R.id.id_btnOK);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!colorChanged) {
					red = 243;
					green = 241;
					blue = 250;
				}
				// Channels are scaled from 0–255 to 0–1 floats with full alpha. For example, 255
				// becomes 1.0 and 128 becomes about 0.502.
				BackgroundColor backgroundColor = new BackgroundColor(red / 255f, green / 255f,
						blue / 255f, 1);
				frame.getSView2D().setBackgroundColor(backgroundColor);
				colorPopup.dismiss();
			}
		});
		// Shown at the bottom of the 2D view, so it overlays the drawing rather than the quick
		// bar.
		colorPopup.showAtLocation(frame.getSView2D(), Gravity.BOTTOM, 0, 0);
	}

	//间随屏幕的宽与高、状态而改变、修改该dialog中的界面元素比例
	void showPopupAt(PopupLayer popup, View where) {
		DisplayMetrics dm = getFrame().getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// A quarter of screen height, e.g. 270 px on a 1080 px tall screen.
		int maxHeight = (height / 4);
		Configuration mConfiguration = frame.getContext().getResources().getConfiguration(); //获取设置的配置信息
		// 记录屏幕的方向
		if (maxHeight > height - frame.getQuickBar().container.getHeight() - UIHelper.dip2px(frame.getContext(), 50)
				&&mConfiguration.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			width = width - frame.getQuickBar().container.getMeasuredWidth();

		}
		popup.setMeasuredSize(width, maxHeight);
		// On API 24 the popup is instead offset from the frame by its own negative height. On
		// other versions it anchors bottom-left to the pressed view, or to the screen when no view
		// is given.
		if (Build.VERSION.SDK_INT!=24) {
			//1.android 版本不是24
			//2.参照view为空时按偏移显示
			if (where == null) {
				popup.setLocationOffset(Gravity.BOTTOM | Gravity.LEFT, 0, 0, true);
			} else {
				popup.setAnchorLocation(where, Gravity.BOTTOM | Gravity.LEFT, 0, 0, true);
			}
		}else{
			int popHeight=popup.getMeasuredHeight();
			popup.setAnchorOffset(frame, 0, -popHeight, false);
		}
		popup.pressAnchor();
	}

	@Override
	public void clearViews() {

	}

	@Override
	public void reset() {

	}

	/**
	 * Called after a configuration change. Landscape subtracts the quick bar width and uses a
	 * third of the height; portrait uses the full width and a quarter. On API 24 the popup is also
	 * moved to y = 2/3 of screen height, e.g. 720 on a 1080 px screen.
	 */
	public void updatePopupPositions(Configuration config) {


		DisplayMetrics dm = frame.getContext().getResources().getDisplayMetrics();
		int width, height,translation;
		translation=dm.heightPixels*2/3;
		if(config.orientation==Configuration.ORIENTATION_LANDSCAPE){
			width=dm.widthPixels-frame.getQuickBar().container.getMeasuredWidth();
		}else{
			width=dm.widthPixels;
		}
		if(config.orientation==Configuration.ORIENTATION_LANDSCAPE){
			height=dm.heightPixels/3;
		}else{
			height=dm.heightPixels/4;
		}
		if (frame.getQuickBar().layersPopup != null && frame.getQuickBar().layersPopup.isShowing() ) {
			if(Build.VERSION.SDK_INT==24){
				frame.getQuickBar().layersPopup.getPopup().update(0, translation, width, height);
			}else{
				frame.getQuickBar().layersPopup.getPopup().update(width,
						height);
			}
		}
		if (frame.getQuickBar().layoutsPopup != null && frame.getQuickBar().layoutsPopup.isShowing()) {
			if(Build.VERSION.SDK_INT==24) {
				frame.getQuickBar().layoutsPopup.getPopup().update(0, translation, width, height);
			}else {
				frame.getQuickBar().layoutsPopup.getPopup().update(width,
						height);
			}
		}
	}

	@Override
	public void addView(View view) {
		ViewGroup bar = getQuickBarLayout();
		bar.addView(view);
	}

	@Override
	public void insertView(View view, int index) {
		LinearLayout bar = getQuickBarLayout();
		// Each GONE child before the requested index shifts the insertion point by one. For
		// example, index 3 with child 1 hidden inserts at 4. Only children 0 to index-1 are
		// checked.
		int realIndex = index;
		// when some views are hidden, the specified
		// input index may be inexact
		for (int i = 0; i < index; i++) {
			if (bar.getChildAt(i).getVisibility() == View.GONE) realIndex++;
		}
		bar.addView(view, realIndex);
	}

	@Override
	public void removeView(View view) {
		View bar = getQuickBarLayout();
		((LinearLayout) bar).removeView(view);
	}

	private void setColorFromHex(String hex){
        // The alpha in the hex string is parsed but discarded; only RGB is stored, and the colour
        // is marked changed so OK applies it.
        int color = Color.parseColor(hex);
        red =Color.red(color);
        green=Color.green(color);
        blue=Color.blue(color);
		colorChanged = true;
	}


	/**
	 * Logs a label-only event, unlike logShareEvent, which attaches a parameter map.
	 */
	private void logQuickBarEvent(String event){
		AnalyticsHelper.logEventWithLabel(frame.getContext(), event);
	}
}
