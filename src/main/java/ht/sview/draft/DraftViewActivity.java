/*
 * Hosts the 2D draft viewer. onCreate configures the shared SView2DFrame settings, inflates the
 * layout, publishes itself in the static instance field and builds the title bar, quick bar and
 * command bar controllers on the frame. openDraft then loads the draft named by the intent.
 * Lifecycle callbacks forward pause, resume and final release to the SView2D view, and pause or
 * resume analytics tracking.
 */
package ht.sview.draft;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import ht.sv2dbase.views.SView2D;
import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.util.AnalyticsHelper;
import ht.sview.sview2d.CommandBarLayer;
import ht.sview.sview2d.SView2DFrame;
import ht.sview.sview2d.SView2DQuickBar;

public class DraftViewActivity extends BaseActivity {

	/**
	 * Set in onCreate and read by DraftMenuController to find views and controllers and to start
	 * activities; it points at the most recently created instance.
	 */
	public static DraftViewActivity instance;

	private DraftMenuController menuController = null;
	private SView2DQuickBar panelController = null;
	private CommandBarLayer toolController = null;
	private SView2D sview2d;
	private SView2DFrame frame;
	private String draftPath,draftName;
	private ProgressDialog progressDialog;

	public SView2DQuickBar getPanelController() {
		return panelController;
	}

	public void setPanelController(SView2DQuickBar panelController) {
		this.panelController = panelController;
	}

	public DraftMenuController getMenuController() {
		return menuController;
	}

	public void setMenuController(DraftMenuController menuController) {
		this.menuController = menuController;
	}

	public CommandBarLayer getToolController() {
		return toolController;
	}

	public void setToolController(CommandBarLayer toolController) {
		this.toolController = toolController;
	}

	/**
	 * Runs from onCreate only, so the draft named by the intent is opened once, not again each
	 * time the activity comes back to the foreground.
	 */
	protected void openDraft() {
		Intent intent = getIntent();
		String draftDwgName = intent.getStringExtra("draftDwgName");
		String draftDwgPath = intent.getStringExtra("draftDwgPath");
		if (draftDwgPath != null) {
			// The path extra is parsed as a URI and opened through the frame on a new thread. A
			// missing draftDwgPath skips both the title change and the load.
			final Uri uri = Uri.parse(draftDwgPath);
			menuController.titleView.setText("SView - " + draftDwgName);
			new Thread(new Runnable() {
				public void run() {
					if (frame != null) {
						frame.openUri(uri);
					}
				}
			}).start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The frame config and view reset run before setContentView inflates the frame and SView2D
		// views.
		SView2DFrame.getSViewConfig().setApplication(getApplication());
		SView2DFrame.getSViewConfig().setActivity(this);
		SView2DFrame.resetView();
		SView2D.initAssets();

		setContentView(R.layout.sview2d_main_view);

		// Must come before the DraftMenuController constructor, which finds the title bar through
		// instance.
		instance = this;

		frame = (SView2DFrame) findViewById(R.id.sview2d_view);
		sview2d = (SView2D) findViewById(R.id.sview_sview2d);

		// show menu
		menuController = new DraftMenuController(frame);

		// show panel
		panelController = new SView2DQuickBar(frame);

		// show tool bar
		toolController = new CommandBarLayer(frame);
		// Registering the bars here lets DraftMenuController.setFullScreen reach the command bar
		// through getFrame().
		frame.setQuickBar(panelController);
		frame.setCommandBar(toolController);

		openDraft();
	}

	@Override
	public void finalize() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.pauseTracking(this);
		if (sview2d != null) {
			sview2d.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHelper.resumeTracking(this);
		if (sview2d != null) {
			sview2d.resume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the view only when the activity is really finishing, not when it is destroyed
		// to be recreated.
		if (isFinishing() && sview2d != null) {
			sview2d.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity and still passes the key on to the base class.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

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
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
