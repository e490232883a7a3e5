/*
 * Drives the title bar of the 2D draft viewer: a return button, a drop-down menu and a tap area
 * that leaves full screen. initTitleBar makes this layer the touch listener of those views, and
 * onPressed routes each press. The menu path goes through showMenu, which builds a PopupWindow
 * over an IconListAdapter, with an item touch listener that records the pressed row on down and
 * acts on it on up. Many actions read the open model path from the frame's SView2D and pass it to
 * another activity as intent extras. Most steps reach the activity through the static
 * DraftViewActivity.instance, so that field must be set before this class is constructed.
 */
package ht.sview.draft;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ht.svbase.util.ResUtil;
import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.activity.FeedbackActivity;
import ht.sview.activity.ShareToThirdActivity;
import ht.sview.dialog.AboutActivity;
import ht.sview.dialog.HelpActivity;
import ht.sview.dialog.IconListAdapter;
import ht.sview.dialog.SettingActivity;
import ht.sview.qrcode.CaptureActivity;
import ht.sview.quicktransfer.UpLoadActivity;
import ht.sview.quicktransfer.WifiShareActivity;
import ht.sview.sview2d.BaseDialogLayer;
import ht.sview.sview2d.SView2DFrame;

import java.io.File;

public class DraftMenuController extends BaseDialogLayer {
	/**
	 * Row positions in the popup list, matching the order of menuIconIds and the titlebutton
	 * string array. Several constants share a value; the item switch in onPressed matches only on
	 * the numbers, with 3 and 4 written inline for share and send.
	 */
	private static final int MENU_HOME_ITEM = 0;
	private static final int MENU_FULLWINDOW_ITEM = 2;
	private static final int MENU_SHARE_ITEM = 0;
	private static final int MENU_SEND_ITEM = 1;
	private static final int MENU_SET_ITEM = 2;
	private static final int MENU_ABOUT_ITEM = 7;
	private static final int MENU_HOLD_ITEM = 5;
	private static final int MENU_QRCODE_ITEM = 1;
	private static final int MENU_FOLDER_ITEM = 0;
	private static final int MENU_HELP_ITEM = 6;
	private WifiManager wifiManager;

	/**
	 * One icon per menu row, index equal to list position: 0 folder (opens home), 1 QR code, 2
	 * full window, 3 share, 4 send, 5 settings, 6 help, 7 about.
	 */
	private int[] menuIconIds = { R.drawable.sview_titlebar_menu_folder,
			R.drawable.sview_qrcode, R.drawable.sview_fullwindow,
			R.drawable.sview_share, R.drawable.sview_send,
			R.drawable.sview_set, R.drawable.sview_help,
			R.drawable.sview_about };

	private IconListAdapter menuAdapter;
	private String[] menuItemNames;
	
	/**
	 * holdThread and holdPressed implement the long press on the settings row: the thread waits
	 * 3000 ms and, if holdPressed is still true, posts message 0 to holdHandler.
	 */
	Thread holdThread = null;
	boolean holdPressed = false;
	/**
	 * Built during DraftViewActivity.onCreate, so it is bound to the main thread's looper and
	 * openSettings(true) runs there, not on the sleeping worker thread.
	 */
	Handler holdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				openSettings(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * No item yet; pointToPosition also returns INVALID_POSITION when the press misses every row.
	 */
	private int pressedItem = ListView.INVALID_POSITION;
	/**
	 * Set on ACTION_DOWN and ACTION_UP of a menu row; their difference decides between a short tap
	 * and a long press on the settings row.
	 */
	private long pressDownTime = 0;
	private long pressUpTime = 0;
	String appTitle = SApplication.samplePath;
	public ListView popupList;
	public LinearLayout menuLayout;
	public ImageView titleImage;
	public TextView titleView;
	public PopupWindow popupWindow;
	String extraText = "";
	int menuState = 0;
	AlertDialog shareDialog;
	AlertDialog sendDialog;
	AlertDialog closeNoteDialog;
	String pendingPath;

	public ListView getPopupList() {
		return popupList;
	}

	public void setPopupList(ListView popupList) {
		this.popupList = popupList;
	}

	/**
	 * Needs DraftViewActivity.instance already set and its layout inflated, because initTitleBar
	 * looks up the title bar views through it.
	 */
	public DraftMenuController(SView2DFrame frame) {
		setFrame(frame);
		initTitleBar();
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	/**
	 * Finds the title bar container and its views, and makes this layer the touch listener of the
	 * menu button, the return button and the main_view_nofull overlay, whose presses then arrive
	 * in onPressed. The WifiManager is kept for shareViaWifi.
	 */
	public void initTitleBar() {
		setContainer((ViewGroup) DraftViewActivity.instance
				.findViewById(R.id.sview2d_titlebar));
		titleView = (TextView) getContainer().findViewById(
				R.id.svbase_textView_title);

		menuLayout = (LinearLayout) getContainer()
				.findViewById(R.id.sview_menu);
		menuLayout.setVisibility(View.VISIBLE);
		menuLayout.setOnTouchListener(this);

		DraftViewActivity.instance.findViewById(
				ResUtil.getId(getFrame().getContext(), "main_view_nofull"))
				.setOnTouchListener(this);

		getContainer().findViewById(R.id.sview2dreturn).setOnTouchListener(this);

		wifiManager = (WifiManager) getFrame().getContext().getSystemService(
				Context.WIFI_SERVICE);
	}

	@Override
	public boolean onPressed(View v) {
		// Only the main_view_nofull branch leaves this false; every other view id, including ids
		// not matched below, reports the press as handled.
		boolean processed = false;
		int viewId = v.getId();
		if (viewId == R.id.main_view_nofull) {
			setFullScreen(false);
		} else {
			if (viewId == R.id.sview2dreturn) {
				if (DraftViewActivity.instance != null) {
					DraftViewActivity.instance.finish();
				}
			} else if (viewId == R.id.sview_menu) {
				// Names are reloaded each time the menu opens and must be in the same order as
				// menuIconIds.
				menuItemNames = getFrame().getResources().getStringArray(
						R.array.titlebutton);
				showMenu(menuItemNames, menuIconIds, new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getActionMasked()) {
						case MotionEvent.ACTION_DOWN:
							int x = (int) event.getX();
							int y = (int) event.getY();
							// pointToPosition maps the touch to a row index, or to
							// INVALID_POSITION, which no case below matches, so a press between
							// rows does nothing on release.
							pressedItem = popupList.pointToPosition(x, y);
							pressDownTime = System.currentTimeMillis();
							// Long press: if the finger stays down 3000 ms, the worker finds
							// holdPressed still true and the handler opens settings with isShowFPS
							// true.
							if (pressedItem == MENU_HOLD_ITEM) {
								holdPressed = true;
								holdThread = new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(3000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										if (holdPressed) {
											Message msg = new Message();
											msg.what = 0;
											holdHandler.sendMessage(msg);
										}
									}
								});
								holdThread.start();
							}
							break;
						case MotionEvent.ACTION_UP:
							pressUpTime = System.currentTimeMillis();
							// pressedItem is the row under the finger at ACTION_DOWN, not at
							// ACTION_UP, so sliding to another row before lifting still triggers
							// the first row.
							switch (pressedItem) {
							case MENU_QRCODE_ITEM:
								openCapture();
								break;
							case MENU_HOME_ITEM:
								onHomeSelected();
								break;
							case MENU_FULLWINDOW_ITEM:
								setFullScreen(true);
								break;
							// Share and send both use the open model's path, so while
							// getModlePath() is null they show the openmodelfirst message instead
							// of a dialog.
							case 3:
								// share
								if (getFrame().getSView2D().getModlePath() == null) {
									UIHelper.showMessage("" + getFrame().getResources().getString(R.string.openmodelfirst));
								} else {
									showShareDialog();
								}
								break;
							case 4:
								// send
								if (getFrame().getSView2D().getModlePath() == null) {
									UIHelper.showMessage("" + getFrame().getResources().getString(R.string.openmodelfirst));
								} else {
									showSendDialog();
								}
								break;
							case MENU_HOLD_ITEM:
								// Example: down at 1000 ms and up at 2500 ms gives 1500 < 3000, so
								// holdPressed is cleared (the worker then sends nothing) and
								// settings open without FPS. If the row is held 3200 ms, the
								// worker already opened settings at 3000 and this branch skips a
								// second launch.
								if ((pressUpTime - pressDownTime < 3000)) {
									holdPressed = false;
									openSettings(false);
								}
								break;
							case MENU_HELP_ITEM:
								openHelp();
								break;
							case MENU_ABOUT_ITEM:
								openAbout();
								break;
							default:
								break;
							}
							// After any release the popup is dismissed and dropped, so the next
							// menu press makes showMenu build a new PopupWindow; ACTION_UP then
							// falls into default.
							popupWindow.dismiss();
							popupWindow = null;
						default:
							break;
						}
						// Returning false leaves the touch to the ListView's own handling.
						return false;
					}
				});

				// showMenu has just created or reused popupWindow, so it is non-null here; a press
				// while it is showing closes it instead of opening it again.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(menuLayout, 0, 0);
				}
			}
			processed = true;
		}
		return processed;
	}

	public void onHomeSelected() {
		openHome();
	}

	/**
	 * Each call inflates a fresh layout and adapter. An existing PopupWindow is reused by swapping
	 * its content view; otherwise a new one is made 40% of the display width and the full display
	 * height, e.g. 432 by 1920 pixels on a 1080 by 1920 display.
	 */
	public void showMenu(String[] btns, int[] imgIds,
			View.OnTouchListener itemTouchListener) {
		LayoutInflater mInflater = LayoutInflater.from(getFrame().getContext());
		View view = mInflater.inflate(R.layout.svbase_newtitlebar, null);

		popupList = (ListView) view.findViewById(R.id.popwindowlist);
		menuAdapter = new IconListAdapter(getFrame().getContext());
		menuAdapter.setData(btns, imgIds);
		popupList.setAdapter(menuAdapter);

		Display dis = DraftViewActivity.instance.getWindowManager()
				.getDefaultDisplay();
		int width = dis.getWidth();
		int height = dis.getHeight();

		if (popupWindow == null) {
			popupWindow = new PopupWindow(view, (int) (width * 0.4), height);
		} else {
			popupWindow.setContentView(view);
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A touch that reaches the content view itself closes and drops the popup; touches on list
		// rows go to itemTouchListener, set just below.
		popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.setFocusable(false);
				popupWindow.dismiss();
				popupWindow = null;
				return false;
			}
		});
		popupList.setOnTouchListener(itemTouchListener);
	}

	public void setTitle(String title) {
		((TextView) getContainer().findViewById(R.id.svbase_textView_title))
				.setText(title);
	}

	/**
	 * REORDER_TO_FRONT brings an existing HomeActivity forward instead of stacking a new one.
	 */
	public void openHome() {
		Intent intent = new Intent();
		intent.setClass(getFrame().getContext(), HomeActivity.class);
		// The draft activity is then finished so only the home screen remains.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		getFrame().getContext().startActivity(intent);
		if (DraftViewActivity.instance != null) {
			DraftViewActivity.instance.finish();
		}
	}

	/**
	 * isShowFPS is true only from the long-press path and false from a short tap on the settings
	 * row.
	 */
	public void openSettings(boolean isShowFPS) {
		Intent intent = new Intent(getFrame().getContext(), SettingActivity.class);
		intent.putExtra("isShowFPS", isShowFPS);
		getFrame().getContext().startActivity(intent);
	}

	private void showShareDialog() {
		// Both dialogs are built once on first use and reused after that.
		if (shareDialog == null) {
			shareDialog = new AlertDialog.Builder(getFrame().getContext())
					.setTitle(R.string.Share).setItems(R.array.sharecaditem, new ShareListener())
					.create();
		}
		shareDialog.show();
	}

	private void showSendDialog() {
		if (sendDialog == null) {
			sendDialog = new AlertDialog.Builder(getFrame().getContext())
					.setTitle(R.string.Sendto).setItems(R.array.senditem, new SendToListener())
					.create();
		}
		sendDialog.show();
	}

	public void openAbout() {
		Intent intent = new Intent(getFrame().getContext(), AboutActivity.class);
		getFrame().getContext().startActivity(intent);
	}

	public void openHelp() {
		Intent intent = new Intent(getFrame().getContext(), HelpActivity.class);
		getFrame().getContext().startActivity(intent);
	}

	public void openFeedback() {
		Intent intent = new Intent(getFrame().getContext(), FeedbackActivity.class);
		getFrame().getContext().startActivity(intent);
	}

	/**
	 * Full screen hides both the title bar and the quick bar and shows the main_view_nofull
	 * overlay, whose press calls setFullScreen(false). It also closes open panel views, the
	 * command bar and this layer's popup, and sets FLAG_FULLSCREEN on the window.
	 */
	public void setFullScreen(boolean bFull) {
		View menu_titlebar = DraftViewActivity.instance.getMenuController()
				.getContainer();
		View toolbar = DraftViewActivity.instance.getPanelController()
				.getContainer();
		if (bFull) {
			menu_titlebar.setVisibility(View.GONE);
			toolbar.setVisibility(View.GONE);
			View dialogContainer = DraftViewActivity.instance
					.findViewById(R.id.main_view_nofull);
			dialogContainer.setVisibility(View.VISIBLE);
			DraftViewActivity.instance.getPanelController().clearViews();
			getFrame().getCommandBar().hideCommandBar();
			clearViews();
			// 隐藏状态栏
			DraftViewActivity.instance.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			// Leaving full screen clears FLAG_FULLSCREEN through the window attributes and also
			// clears FLAG_LAYOUT_NO_LIMITS, then restores both bars and hides the overlay again.
			WindowManager.LayoutParams attrs = DraftViewActivity.instance
					.getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			DraftViewActivity.instance.getWindow().setAttributes(attrs);
			DraftViewActivity.instance
					.getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			menu_titlebar.setVisibility(View.VISIBLE);
			toolbar.setVisibility(View.VISIBLE);
			View dialogContainer = DraftViewActivity.instance
					.findViewById(R.id.main_view_nofull);
			dialogContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes UpLoadActivity the model's absolute path, and the same path with ".png" appended as
	 * preIcon.
	 */
	private void uploadModel() {
		Intent intent = new Intent(DraftViewActivity.instance, UpLoadActivity.class);
		Bundle b = new Bundle();
		File file = new File(getFrame().getSView2D().getModlePath());
		b.putString("filePath", file.getAbsolutePath());
		b.putString("preIcon", file.getAbsolutePath() + ".png");
		intent.putExtras(b);
		DraftViewActivity.instance.startActivity(intent);
	}

	private class SendToListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				String filePath = getFrame().getSView2D().getModlePath();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
				intent.putExtra(Intent.EXTRA_TEXT, DraftViewActivity.instance
						.getString(ResUtil.getStringId(
								DraftViewActivity.instance, "asviewfile")));
				intent.setType("*/*");
				DraftViewActivity.instance.startActivity(intent);
			} else if (which == 1) {
				shareViaWifi();

			}
		}

	}

	/**
	 * With Wi-Fi off this only offers to turn it on; the positive button enables Wi-Fi but does
	 * not start the transfer, so the user picks the Wi-Fi item again. With Wi-Fi on,
	 * WifiShareActivity receives the model's absolute path.
	 */
	public void shareViaWifi() {
		if (!wifiManager.isWifiEnabled()) {
			// 如果没有打开Wifi，提示用户开启
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					DraftViewActivity.instance);
			final AlertDialog alert = dialog.create();
			dialog.setTitle(R.string.openWifiTitle);
			dialog.setMessage(R.string.openWifiMSG);

			dialog.setPositiveButton(R.string.openWifiBtnPositive,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							wifiManager.setWifiEnabled(true);
						}
					});
			dialog.setNegativeButton(R.string.openWifiBtnNegative,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alert.dismiss();
						}
					});
			dialog.show();
		} else {
			Intent intent = new Intent(DraftViewActivity.instance,
					WifiShareActivity.class);
			Bundle b = new Bundle();
			b.putString("filePath", new File(getFrame().getSView2D().getModlePath())
					.getAbsolutePath());
			intent.putExtras(b);
			DraftViewActivity.instance.startActivity(intent);
		}
	}

	/**
	 * Item 0 opens ShareToThirdActivity with the model path, the path plus ".png" as preIcon and
	 * isTrend false. Other items do nothing.
	 */
	private class ShareListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				Intent intent = new Intent(getFrame().getContext(), ShareToThirdActivity.class);
				intent.putExtra("filePath", getFrame().getSView2D().getModlePath());
				intent.putExtra("preIcon",
						getFrame().getSView2D().getModlePath() + ".png");
				intent.putExtra("isTrend", false);
				getFrame().getContext().startActivity(intent);
			}
		}
	}

	/**
	 * Only dismisses; popupWindow keeps its reference, so showMenu reuses it next time.
	 */
	@Override
	public void clearViews() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * On confirm, the quick bar is made visible again before openHome leaves the draft view.
	 */
	public void confirmCloseNote() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getFrame().getContext());
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.closenotedialog);
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						DraftViewActivity.instance.getPanelController().getContainer()
								.setVisibility(View.VISIBLE);
						openHome();
					}
				});
		builder.show();
	}

	/**
	 * Starts the capture activity with request code 0 and from = "2D", so the scan result comes
	 * back to DraftViewActivity.
	 */
	private void openCapture() {
		Intent intent = new Intent(getFrame().getContext(), CaptureActivity.class);
		intent.putExtra("from", "2D");
		DraftViewActivity.instance.startActivityForResult(intent, 0);
	}

}
