/*
 * Side panel with two tabs over a 3D model view: an assembly tree with editing tools, and a list
 * of saved model views. The constructor finds the child views in onInit, builds the
 * AssemblyOperator and hands it to the frame; highlightBackground then binds the list adapters and
 * a Selector listener. Taps arrive in onTouchUp by view id, set currentTab and call onStateChanged
 * to switch which lists and buttons are visible. The tools and view menus are PopupWindows that
 * route each row position to an operator call or to view creation or deletion, and the copied and
 * cut flags decide whether paste is allowed.
 */
package ht.sview.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ht.svbase.macro.SMacrosRecorder;
import ht.svbase.model.SModel;
import ht.svbase.model.SModelView;
import ht.svbase.model.SModelViewType;
import ht.svbase.model.SShape;
import ht.svbase.natives.ViewNatives;
import ht.svbase.repair.bean.SProblem;
import ht.svbase.repair.bean.SWearingPart;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.UIHelper;
import ht.svbase.views.ModelViewManger;
import ht.svbase.views.SView;
import ht.svbase.views.Selector;
import ht.sview.assembly.Action;
import ht.sview.assembly.AssemblyMoveDialog;
import ht.sview.assembly.AssemblyOperator;
import ht.sview.assembly.ShapeNode;
import ht.sview.assembly.ViewSelectListener;
import ht.sview.dialog.adapter.AssemblyTreeAdapter;
import ht.sview.dialog.adapter.FileListAdapter;
import ht.sview.dialog.adapter.ModelViewAdapter;
import ht.sview.frame.ModelBarController;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;
import ht.sview.repair.RepairTreeBuilder;
import ht.sview.repair.TreeNode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for SimpleDateFormat built without an explicit locale; that
 * formatter gives default names in showCreateViewDialog.
 */
@SuppressLint("SimpleDateFormat")
public class AssemblyDialog extends PopupBase {
	protected static final int MODE_MODEL = 1;
	protected static final int MODE_ASSEMBLY = 2;
	/**
	 * Selected tab: 0 assembly tree, 1 model views, 2 note list, 3 the property state;
	 * onStateChanged shows views from it, and closing the panel resets it to 0.
	 */
	protected int currentTab = 0;
	protected SView sview;
	/**
	 * Last folder passed to listDirectory.
	 */
	protected String currentPath = null;
	protected View assemblyView;
	protected View modelView;
	/**
	 * Created by showToolsMenu only when null, and set back to null whenever the menu is
	 * dismissed, so null means no tools menu is held.
	 */
	public PopupWindow toolsPopup = null;
	protected PopupWindow viewMenuPopup = null;
	protected ImageView addButton;
	protected ImageView removeButton;
	protected ImageView toolsButton;
	protected ImageView viewMenuButton;

	protected ListView assemblyList;
	protected ListView pmiList;

	protected ListView noteList;

	protected ListView fileList;

	/**
	 * Runs insert, delete, copy, cut, paste, rename, resave and move on the selected shape; built
	 * in initAssemblyCommand and shared with the frame.
	 */
	protected AssemblyOperator assemblyCommand;

	protected ListView toolsList;
	protected ListView viewMenuList;
	protected ToolMenuAdapter toolsAdapter;
	protected ToolMenuAdapter viewMenuAdapter;
	protected String[] toolsLabels;
	protected String[] viewMenuLabels;
	/**
	 * One icon per tools-menu row, in the same order as the assembletools labels and the positions
	 * handled in showToolsMenu: 0 insert through 7 move.
	 */
	protected int[] toolsCommands = {
			SviewResources.DrawableResources.sview_assembly_assembly_insert,
			SviewResources.DrawableResources.sview_assembly_assembly_del,
			SviewResources.DrawableResources.sview_assembly_assembly_copy,
			SviewResources.DrawableResources.sview_assembly_assembly_cut,
			SviewResources.DrawableResources.sview_assembly_assembly_paste,
			SviewResources.DrawableResources.sview_assembly_assembly_rename,
			SviewResources.DrawableResources.sview_assembly_assembly_resave,
			SviewResources.DrawableResources.sview_assembly_assembly_move};
	/**
	 * Icons for the view menu: position 0 adds a view, 1 deletes the current one.
	 */
	protected int[] viewMenuCommands = {
			SviewResources.DrawableResources.sview_assembly_views_add,
			SviewResources.DrawableResources.sview_assembly_views_remove};
	protected ModelBarController commandBar = null;
	public AssemblyTreeAdapter assemblyAdapter;
	/**
	 * Name of the view being created, or the last name reported by the macro listener; shared by
	 * showCreateViewDialog, createModelView and savePreview.
	 */
	String viewName;
	ModelViewAdapter modelViewAdapter;
	ModelViewManger modelViewManager;
	protected View toolbar;
	protected View viewGroup;
	protected LinearLayout searchLayout = null;
	protected LinearLayout toolsLayout;
	TreeNode propertyRoot;
	private TextView modelViewTab;
	private TextView assemblyTab;
	PopupBase currentPanel;
	FileListAdapter fileAdapter;
	public String[] files;
	File currentDir;
	protected String selectedDirPath;
	/**
	 * Entries shown by the add-assembly picker; opening a folder clears and refills this same
	 * list.
	 */
	ArrayList<String> matchingFiles;
	protected String[] childPaths;
	/**
	 * File picked in the add-assembly dialog; null while only a folder has been opened, and OK
	 * then inserts nothing.
	 */
	String selectedFilePath;
	AlertDialog dialog;
	/**
	 * Row highlighted in the file picker; its background is cleared before the next pick is
	 * highlighted.
	 */
	public View selectedView = null;
	private SWearingPart wearingPart = null;
	/**
	 * The menu sets copied or cut but never both; paste is refused while both are false, and
	 * dismiss2 and setPasteEnabled(false) clear them.
	 */
	protected boolean copied = false;
	protected boolean cut = false;
	public AssemblyMoveDialog assemblyEditor = null;
	/** Screen width left beside the quick bar, set by ASViewActivity when the layout changes. */
	public int maxWidth = 0;
	private SShape selectedShape;
	/**
	 * Position of the model view last clicked in pmiList, used to reset that row's colours on the
	 * next click.
	 */
	private int selectedIndex;
	private ShapeNode selectedItem;
	protected EditText searchBox = null;

	/**
	 * onInit has to find the child views before anything else touches them; the operator is then
	 * built and given to the frame, and the macro listener is registered last.
	 */
	public AssemblyDialog(View parent, SView sview, SViewFrame frame) {
		super(parent, SviewResources.LayoutResources.sview_dialog_assembly, frame);

		this.sview = sview;
		this.frame = frame;
		this.modelViewManager = sview.getModelViewManger();

		onInit();

		initAssemblyCommand(sview);

		frame.setAssemblyCommand(assemblyCommand);

		registerMacroListener();
	}

	/**
	 * Parses the JSON reported by the view: ModelViewName becomes viewName and the view list is
	 * redrawn. CreateView and RenameView also save a preview under that name. optString gives an
	 * empty string for a missing key, so a reply without Operator saves nothing. Bad JSON is only
	 * printed.
	 */
	private void registerMacroListener() {
		sview.setModelViewMacroListener(new SView.RefreshListener() {
			@Override
			public void onRefresh(String jsonResult) {
				try {
					JSONObject root = new JSONObject(jsonResult);
					String operator = root.optString("Operator");
					viewName = root.optString("ModelViewName");
					if (null != modelViewAdapter) {
						modelViewAdapter.notifyDataSetChanged();
					}
					if (operator.equals("CreateView") || operator.equals("RenameView")) {
						savePreview(viewName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The rename listener finds the tree node whose shape equals the selector's current shape and
	 * gives it the new name. The Action listener reloads the tree and the view list through
	 * onBeforeShow whenever the operator performs it.
	 */
	protected void initAssemblyCommand(SView sview) {
		assemblyCommand = new AssemblyOperator(frame);

		assemblyCommand.setRenameListener(new AssemblyOperator.RenameListener() {

			@Override
			public void onRenamed(String result) {
				List<ShapeNode> allItems = assemblyAdapter.allItems;
				SShape old = sview.getSelector().getShape();
				// Only the first matching node is renamed. If none matches, no name changes, and
				// selectedItem and selectedShape are left holding the last node.
				for (int i = 0; i < allItems.size(); i++) {
					selectedItem = allItems.get(i);
					selectedShape = (SShape) selectedItem.getData();
					if (selectedShape.equals(old)) {
						selectedItem.setName(result);
						break;
					}
				}

				// The visible items are recomputed before the list is told to redraw, so the new
				// name shows.
				assemblyAdapter.updateVisibleItems();
				assemblyAdapter.notifyDataSetChanged();
			}
		});
		assemblyCommand.setListener(new Action() {

			@Override
			public void perform() {
				onBeforeShow();
			}
		});

		// The operator gets the view before it gets the context.
		assemblyCommand.initialize(sview);
		assemblyCommand.setContext(getContext2());
	}

	/**
	 * Does nothing without a root model. Otherwise it creates a user view named viewName and takes
	 * its id from the native current model view rather than from create. It then updates the view,
	 * adds it, makes it current, reports success, records the macro and reloads the list. The
	 * adapter is created first if needed, so loadModelViews always has a target.
	 */
	private void createModelView() {
		if (sview.getRootModel() != null) {
			if (modelViewAdapter == null) {
				modelViewAdapter = new ModelViewAdapter(getContext2(), frame, sview);
			}
			SModelView view = modelViewManager.create(SModelViewType.UserView.getValue(), viewName);
			int view_ID = ViewNatives.getCurrentModelView(sview.getNativeViewID());
			view.setId(view_ID);
			view.update();
			modelViewManager.add(view);
			modelViewManager.setCurrentModelView(view);
			sview.showMessage(parentView.getResources().getString(SviewResources.StringResources.ViewAdduccess));
			SMacrosRecorder.createModelView(sview, view_ID, view.getName());
			modelViewAdapter.loadModelViews();
		}
	}

	/**
	 * Asks for a view name and creates the view. An exact match with a loaded view's name aborts
	 * with an error. An empty input becomes the current time as yy-MM-dd HH:mm:ss, and a non-empty
	 * group is put in front of either form: group G with input Top gives GTop. group must not be
	 * null, because equals is called on it.
	 */
	public void showCreateViewDialog(final String group) {
		final EditText input = new EditText(sview.getContext());
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(sview.getContext());
		dialogBuilder.setTitle(SviewResources.StringResources.assembly_viewname).setIcon(android.R.drawable.ic_dialog_info).setView(input)
				.setNegativeButton(SviewResources.StringResources.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only dismisses and re-shows the panel when it is already open.
						if (AssemblyDialog.this.isShowing2()) {
							AssemblyDialog.this.dismiss2();
							AssemblyDialog.this.show2();
						}
					}
				});
		dialogBuilder.setPositiveButton(SviewResources.StringResources.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				viewName = input.getText().toString();
				if (modelViewAdapter == null) {
					modelViewAdapter = new ModelViewAdapter(getContext2(), frame, sview);
				}
				// The duplicate check compares the raw input, before any group prefix or default
				// name is applied.
				if (null != modelViewAdapter.modelViews && modelViewAdapter.modelViews.size() > 0) {
					for (SModelView view : modelViewAdapter.modelViews) {
						if (view.getName().equals(viewName)) {
							dialog.dismiss();
							UIHelper.showMessage(frame.getContext().getResources().getString(SviewResources.StringResources.meeting_rename_repeat_error));
							return;
						}
					}
				}
				// An empty input takes the timestamp branch; any other input only gets the group
				// prefix.
				if (viewName.equals("")) {
					SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
					if (group.equals("")) {
						viewName = String.format("%s", sdf.format(new Date()));
					} else {
						viewName = String.format(group + "%s", sdf.format(new Date()));
					}
				}else{
					if (!group.equals("")) {
						viewName = String.format(group + "%s", viewName);
					}
				}
				// The preview is taken from the current render before the view is stored under the
				// same name.
				dialog.dismiss();
				savePreview(viewName);
				createModelView();
				if (isShowing2()) {
					dismiss2();
					// The panel is shown again, and the command bar is told it was dismissed.
					show2();
				}
				frame.getCommandBar().onDismissed();
			}
		});
		// Not cancelable, so the dialog closes only through one of its two buttons.
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();

	}

	/**
	 * Writes the image to the working path followed by data/perview/<viewName>.png and creates the
	 * folder if it is missing; no separator is added after the working path. The view is refreshed
	 * first so the snapshot shows the current frame. Example: name Top gives data/perview/Top.png
	 * under the working path.
	 */
	public void savePreview(String viewName) {
		String previewDirPath = SView.getConfig().getWorkingPath() + "data/perview";
		File dir = new File(previewDirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		sview.refresh();
		String viewFileName = previewDirPath + "/" + viewName + ".png";
		saveSnapShot(viewFileName, sview);
	}

	/**
	 * Skipped without a root model. Otherwise it sets the view's snapshot scale to 0.2 and the
	 * format to PNG before taking the shot, and these settings stay on the view's parameters
	 * afterwards.
	 */
	public void saveSnapShot(String fileName, SView view) {
		if (view.getRootModel() != null) {
			view.getParameters().SnapShotScale = 0.2f;
			view.getParameters().SnapShotFormat = Bitmap.CompressFormat.PNG;
			view.snapShot(fileName);
		}
	}

	@Override
	public void restoreBackground() {
		super.restoreBackground();
	}

	/**
	 * Both adapters must already exist; highlightBackground is where they are created.
	 */
	@Override
	public void onBeforeShow() {
		assemblyAdapter.reload();
		modelViewAdapter.refresh();
	}

	@Override
	public void measureContent() {
		int width = sview.getWidth() / 4;
		if (width < 300) {
			width = 300;
		}
		int height = frame.getHeight();
		setSize(width, height);
	}

	/**
	 * Only a current view of type UserView is deleted. No current view, or any other type, just
	 * shows a tip. The id is read before delete so the macro can still record it.
	 */
	public void deleteView() {
		if (sview.getRootModel() != null) {
			SModelView view = sview.getModelViewManger().getCurrentModelView();
			if (view == null) {
				sview.showMessage(getContext2().getResources().getString(SviewResources.StringResources.selViewTip));
				return;
			}
			if (view.getViewType() == SModelViewType.UserView) {
				int view_ID = view.getID();
				modelViewManager.delete(view);
				modelViewAdapter.refresh();
				sview.showMessage(getContext2().getResources().getString(SviewResources.StringResources.ViewDeletesuccess));
				SMacrosRecorder.deleteModelView(sview, view_ID);
			} else {
				sview.showMessage(getContext2().getResources().getString(SviewResources.StringResources.defaultViewDeleteTip));
				return;
			}
		}
	}

	/**
	 * Skips the refresh when no model is loaded.
	 */
	public void refreshViews() {
		if (sview.getRootModel() != null) {
			modelViewAdapter.refresh();
		}
	}

	/**
	 * Takes focus away from the search box and the popup, and applies that with update. The soft
	 * keyboard is then hidden 500 ms later on the Timer's thread. Each call starts a new Timer.
	 */
	protected void hideKeyboard() {
		searchBox.setFocusable(false);
		searchBox.setFocusableInTouchMode(false);
		this.getPopup().setFocusable(false);
		this.getPopup().update();

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager manager = ((InputMethodManager) sview.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
				manager.hideSoftInputFromWindow(sview.getWindowToken(), 0); // 强制隐藏键盘
			}

		}, 500);

	}

	/**
	 * Hides the keyboard, then searches every shape whose name contains the search text.
	 */
	protected void searchAllByName() {
		hideKeyboard();
		sview.getModelView().getSearch()
				.searchAllFromNameContain(searchBox.getText().toString());
	}

	protected void cancelSearch() {
		hideKeyboard();
	}

	/**
	 * Same as searchNextShape2, but moves to the previous match.
	 */
	protected void searchPrimaryShape() {
		hideKeyboard();
		sview.getModelView().getSearch().searchPriShape(searchBox.getText().toString());
	}

	/**
	 * Searches the next shape that matches the current text.
	 */
	protected void searchNextShape2() {
		hideKeyboard();
		sview.getModelView().getSearch().searchNextShape(searchBox.getText().toString());
	}

	/**
	 * The popup and the box must be focusable before the box can take input. The keyboard is
	 * forced open 500 ms later on a Timer thread, and update applies the focus change to the popup
	 * that is already shown.
	 */
	protected void showKeyboard() {
		this.getPopup().setFocusable(true);
		searchBox.setFocusable(true);
		searchBox.setFocusableInTouchMode(true);
		searchBox.requestFocus();

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager manager = ((InputMethodManager) sview.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
				manager.showSoftInput(sview, InputMethodManager.SHOW_FORCED); // 强制弹出键盘
				manager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY); // 强制弹出键盘
			}

		}, 500);

		this.getPopup().update();
	}

	/**
	 * The current visibility of the search bar decides whether it closes with the keyboard hidden
	 * or opens with it shown.
	 */
	protected void toggleSearchBar() {
		if (searchLayout.getVisibility() == View.VISIBLE) {
			searchLayout.setVisibility(View.GONE);
			hideKeyboard();
		} else {
			searchLayout.setVisibility(View.VISIBLE);
			showKeyboard();
		}
	}

	/**
	 * Looks up the child views of the inflated layout. Each view passed to bindTouchListener
	 * delivers its taps to onTouchUp by id. toolsButton and viewMenuButton are the same views that
	 * are bound here as toolsMenuButton and addremoveButton.
	 */
	@Override
	protected void onInit() {
		View closeButton = contentView.findViewById(SviewResources.IdResources.sview_viewdialog_closebutton);
		bindTouchListener(closeButton);

		assemblyView = contentView.findViewById(SviewResources.IdResources.sview_assemblydialog_assemblyview);
		bindTouchListener(assemblyView);

		modelView = contentView.findViewById(SviewResources.IdResources.sview_assemblydialog_modelview);
		bindTouchListener(modelView);

		View toolsMenuButton = contentView.findViewById(SviewResources.IdResources.sview_viewdialog_opentoolsmenu_button);
		bindTouchListener(toolsMenuButton);
		View addremoveButton = contentView.findViewById(SviewResources.IdResources.sview_viewdialog_openaddremonvmenu_button);
		bindTouchListener(addremoveButton);
		View renameButton = contentView.findViewById(SviewResources.IdResources.sview_viewdialog_rename_button);
		bindTouchListener(renameButton);
		View insertButton = contentView.findViewById(SviewResources.IdResources.sview_viewdialog_insert_button);
		bindTouchListener(insertButton);
		View deleterButton = contentView.findViewById(SviewResources.IdResources.sview_viewdialog_delete_button);
		bindTouchListener(deleterButton);
		View copyButton = contentView.findViewById(SviewResources.IdResources.sview_viewdialog_copy_button);
		bindTouchListener(copyButton);
		View cutButton = contentView.findViewById(SviewResources.IdResources.sview_viewdialog_cut_button);
		bindTouchListener(cutButton);
		View pasteButton = contentView.findViewById(SviewResources.IdResources.sview_viewdialog_paste_button);
		bindTouchListener(pasteButton);

		toolbar = contentView.findViewById(SviewResources.IdResources.sview_viewdialog_toolbar);
		viewGroup = contentView.findViewById(SviewResources.IdResources.sview_viewdialog_viewgroup);

		assemblyList = (ListView) contentView.findViewById(SviewResources.IdResources.sview_viewdialog_assemblylist);
		pmiList = (ListView) contentView.findViewById(SviewResources.IdResources.sview_viewdialog_pmilist);

		noteList = (ListView) contentView.findViewById(SviewResources.IdResources.sview_viewdialog_notelist);
		fileList = (ListView) contentView.findViewById(SviewResources.IdResources.sview_viewdialog_filelist);

		addButton = (ImageView) contentView.findViewById(SviewResources.IdResources.sview_viewdialog_add_button);
		removeButton = (ImageView) contentView.findViewById(SviewResources.IdResources.sview_viewdialog_remove_button);
		toolsButton = (ImageView) contentView.findViewById(SviewResources.IdResources.sview_viewdialog_opentoolsmenu_button);
		viewMenuButton = (ImageView) contentView.findViewById(SviewResources.IdResources.sview_viewdialog_openaddremonvmenu_button);

		toolsLayout = (LinearLayout) contentView.findViewById(SviewResources.IdResources.sview_linearlayout_assembly_tools);

		modelViewTab = (TextView) contentView.findViewById(SviewResources.IdResources.sview_assemblydialog_modelview_text);
		assemblyTab = (TextView) contentView.findViewById(SviewResources.IdResources.sview_assemblydialog_assemview_text);
	}

	/**
	 * Dispatches by the id of the tapped view. Close shuts any open menu and the move editor,
	 * resets to the assembly tab and hides the panel. The tab views set currentTab and redraw. The
	 * two menu buttons toggle their popups.
	 */
	@Override
	protected void onTouchUp(View v) {
		if (v.getId() == SviewResources.IdResources.sview_viewdialog_closebutton) {
			if (toolsPopup != null && toolsPopup.isShowing()) {
				toolsPopup.dismiss();
				toolsPopup = null;
			}
			if (viewMenuPopup != null && viewMenuPopup.isShowing()) {
				viewMenuPopup.dismiss();
				viewMenuPopup = null;
			}
			if (assemblyEditor != null && assemblyEditor.isShowing2()) {
				assemblyEditor.dismiss2();
			}

			currentTab = 0;
			this.dismiss2();
		} else if (v.getId() == SviewResources.IdResources.sview_assemblydialog_assemblyview) {
			currentTab = 0;
			this.onStateChanged();
		} else if (v.getId() == SviewResources.IdResources.sview_assemblydialog_modelview) {
			// The view list is refreshed before its tab is shown.
			currentTab = 1;
			modelViewAdapter.refresh();
			this.onStateChanged();
		}
		else if (v.getId() == SviewResources.IdResources.sview_viewdialog_property) {
			currentTab = 3;
			this.onStateChanged();
		} else if (v.getId() == SviewResources.IdResources.sview_viewdialog_opentoolsmenu_button) {
			// The tools menu is refused while the ismeeting flag in the meeting preferences is
			// true, and also for a model whose name ends in .obj; each case shows its own message.
			SharedPreferences meetingConfig = getContext2().getSharedPreferences("meeting", Context.MODE_PRIVATE);
			boolean isMeeting = meetingConfig.getBoolean("ismeeting", false);
			if (isMeeting) {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(getContext2());
				String result_error = frame.getContext().getString(
						SviewResources.StringResources.assemblydialog_toolsmenu_errormsg);
				errorDialog.setMessage(result_error);
				errorDialog.setNegativeButton(frame.getContext().getString(SviewResources.StringResources.sure),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				errorDialog.create().show();
				return;
			}
			String modelName = frame.getModelName();
			if (modelName.endsWith(".obj")) {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(getContext2());
				String result_error = frame.getContext().getString(SviewResources.StringResources.assemblydialog_toolsmenu_error);
				errorDialog.setMessage(result_error);
				errorDialog.setNegativeButton(frame.getContext().getString(SviewResources.StringResources.sure),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				errorDialog.create().show();
				return;
			}
			// showToolsMenu always leaves a window in toolsPopup. A new one is not showing, so it
			// is placed; one that is still showing is closed and cleared.
			showToolsMenu();
			if (toolsPopup.isShowing()) {
				toolsPopup.dismiss();
				toolsPopup = null;
			} else {
				// Right-aligned to the panel and placed just below viewGroup: x is the panel width
				// minus the popup width, y is viewGroup's screen top plus its layout height.
				// Example: panel 400, popup 250, viewGroup top 120 and height 60 give (150, 180).
				int[] location = new int[2];
				viewGroup.getLocationOnScreen(location);
				toolsPopup.showAtLocation(sview, Gravity.NO_GRAVITY, getWidth2() - toolsPopup.getWidth(), location[1]
						+ viewGroup.getLayoutParams().height);
			}
		} else if (v.getId() == SviewResources.IdResources.sview_viewdialog_openaddremonvmenu_button) {
			// Same toggle and placement as the tools menu, for the add and remove view menu.
			showViewMenu();
			if (viewMenuPopup.isShowing()) {
				viewMenuPopup.dismiss();
				viewMenuPopup = null;
			} else {
				int[] location = new int[2];
				viewGroup.getLocationOnScreen(location);
				viewMenuPopup.showAtLocation(sview, Gravity.NO_GRAVITY, getWidth2() - viewMenuPopup.getWidth(), location[1]
						+ viewGroup.getLayoutParams().height);
			}
		}

		Log.d(this.getClass().getName(), v.getId() + "");
	}

	/**
	 * Needs a selected shape that is an assembly. The cast assumes the selection is an SModel.
	 */
	protected void insertAssembly() {
		if (assemblyCommand.getSelectedShape() == null) {
			UIHelper.showMacroMessage(contentView.getContext(), contentView.getContext().getString(SviewResources.StringResources.result_unselected_assembly));
		} else {
			if (!((SModel) assemblyCommand.getSelectedShape()).isAssemby()) {
				UIHelper.showMacroMessage(contentView.getContext(), contentView.getContext().getString(SviewResources.StringResources.result_not_assembly_model));
			} else {
				showAddAssemblyDialog();
			}
		}
	}

	/**
	 * Opens a picker on the sample folder under the working path. Tapping a folder lists it again
	 * and keeps only readable subfolders that have entries, plus files whose lowercased extension
	 * is supported by the adapter and equals the open model's extension. Tapping a file selects
	 * and highlights it, and OK inserts the selected file.
	 */
	private void showAddAssemblyDialog() {
		View contentView = LayoutInflater.from(sview.getContext()).inflate(SviewResources.LayoutResources.sview_dialog_anilist, null);
		ListView list = (ListView) contentView.findViewById(SviewResources.IdResources.listView1);
		this.matchingFiles = listDirectory(SViewFrame.getSViewConfig().getWorkingPath() + "/sample");
		fileAdapter = new FileListAdapter(sview, getContext2(), this.matchingFiles, false);
		String currentModel = sview.getModelFile();
		// Text after the last dot of the open model's path, for example svl from part.svl. It is
		// compared as written with the lowercased extensions of the candidates.
		final String currentExt = currentModel.substring(currentModel.lastIndexOf(".") + 1);
		fileAdapter.setItemClickListener(new ViewSelectListener() {
			@Override
			public void onViewSelected(View view, int position) {
				final String filename = AssemblyDialog.this.fileAdapter.getItem(position).toString();
				File file = new File(filename);
				if (file.isDirectory()) {
					// Opening a folder clears any earlier file choice.
					selectedFilePath = null;
					selectedDirPath = filename;
					// A null result, from an unreadable folder, keeps the current list; listDirectory
					// has already shown the "no file" message.
					ArrayList<String> subFiles = AssemblyDialog.this.listDirectory(filename);
					if (subFiles == null) {
						return;
					}
					// The adapter receives this same list, and after the refill it is assigned
					// back to the adapter before the redraw.
					AssemblyDialog.this.matchingFiles.clear();
					for (String f : subFiles) {
						File child = new File(f);
						if (child.isFile()) {
							// Example: /a/Part.SVL gives svl.
							String ext = f.substring(f.lastIndexOf(".") + 1).toLowerCase();
							if (AssemblyDialog.this.fileAdapter.supportedExtensions.contains(ext)) {
								if (currentExt.equals(ext)) {
									AssemblyDialog.this.matchingFiles.add(f);
								}
							}
						} else if (child.isDirectory()) {
							// listFiles returns null for an unreadable directory, which is skipped.
							File[] children = child.listFiles();
							if (children != null && children.length > 0) {
								AssemblyDialog.this.matchingFiles.add(f);
							}
						}
					}
					AssemblyDialog.this.fileAdapter.fileList = AssemblyDialog.this.matchingFiles;
					AssemblyDialog.this.fileAdapter.notifyDataSetChanged();
				} else {
					selectedFilePath = filename;
					if (selectedView != null) {
						selectedView.setBackgroundColor(0);
					}
					// Only one row stays highlighted: the previous row was reset to no colour just
					// above.
					view.setBackgroundColor(Color.parseColor("#DCDCDC"));
					selectedView = view;
				}
			}
		});
		list.setAdapter(fileAdapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(sview.getContext());
		builder.setTitle(sview.getResources().getString(SviewResources.StringResources.assembly_add));
		builder.setView(contentView);
		builder.setPositiveButton(SviewResources.StringResources.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no file chosen, OK closes the dialog and inserts nothing.
				if ((selectedFilePath != null)) {
					assemblyCommand.insertAssembly(selectedFilePath);
				}
			}
		});
		builder.setNegativeButton(SviewResources.StringResources.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismisses the dialog through the field set by create below.
				AssemblyDialog.this.dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Builds the picker entries for a folder. Its parent comes first when there is one, so tapping
	 * it lists the parent again. After it come the readable entries from listFiles, filtered by
	 * name. Returns null and shows the nofile message when the folder cannot be listed. Also
	 * records currentPath and childPaths.
	 */
	public ArrayList<String> listDirectory(String path) {
		currentPath = path;
		String parent = new File(path).getParent();
		ArrayList<String> childFilePaths = new ArrayList<String>();
		if (parent != null) {
			childFilePaths.add(parent);
		}
		childPaths = listFiles(path);
		if (childPaths == null) {
			UIHelper.showMessage(getContext2().getResources().getString(SviewResources.StringResources.nofile));
			childFilePaths = null;
		} else {
			for (String file : childPaths) {
				// A folder is kept unless its path ends in 3ds, ms3d, obj, tmp or snap. A file is
				// kept unless it ends in lost_empire.obj or elbow.asm.lz4.svl. Anything else is
				// dropped.
				if ((new File(file).isDirectory()) && !(file.endsWith("3ds")) && !(file.endsWith("ms3d")) && !(file.endsWith("obj")) && !(file.endsWith("tmp"))
						&& !(file.endsWith("snap"))) {
					childFilePaths.add(file);
				} else if ((new File(file).isFile()) && !(file.endsWith("lost_empire.obj")) && !(file.endsWith("elbow.asm.lz4.svl"))) {
					childFilePaths.add(file);
				}
			}
		}
		return childFilePaths;
	}

	/**
	 * Returns the readable entries of the folder as path strings, directories first, each group
	 * sorted by name with case ignored. It returns null when the folder cannot be listed or an
	 * exception is caught. The result is also kept in files.
	 */
	public String[] listFiles(String folder) {
		Log.i("sview", "getFiles:" + folder);
		// files is cleared first, so a failed listing returns null instead of an earlier result.
		if (files != null) {
			files = null;
		}

		try {
			currentDir = new File(folder);
			File[] objects = currentDir.listFiles();
			if (objects != null) {
				final List<String> dirList = new ArrayList<String>();
				final List<File> fileList = new ArrayList<File>();
				File[] fileArray;
				// Raw Comparator that orders by name with case ignored: b, A, c sorts to A, b, c.
				Arrays.sort(objects, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						return compareByName((File) o1, (File) o2);
					}

					public int compareByName(File lhs, File rhs) {
						return lhs.getName().compareToIgnoreCase(rhs.getName());
					}

				});
				// Counts readable entries; unreadable ones are skipped by both passes.
				int readableFileCount = 0;
				// readable directories go first, the remaining entries follow
				for (File object : objects) {
					if (object.canRead()) {
						readableFileCount++;
						String path = object.toString();
						if (object.isDirectory()) {
							dirList.add(path);
						}
						fileList.add(object);
					}
				}
				// Second pass: every readable entry not already listed is appended in sorted
				// order, so directories stay ahead of files.
				for (File file : fileList) {
					String path = file.toString();
					if (path != null) {
						if (!dirList.contains(path)) {
							dirList.add(path);
						}
					}
				}
				fileArray = fileList.toArray(objects);
				// dirList holds exactly the readable entries, so it fills the array.
				this.files = new String[readableFileCount];
				for (int i = 0; i < dirList.size(); i++) {
					this.files[i] = dirList.get(i);
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return files;
	}

	/**
	 * Pasting is reached only after the menu has confirmed copied or cut.
	 */
	protected void pasteAssembly() {
		assemblyCommand.pasteClipboard();
	}

	/**
	 * Deletes the shape through the operator, then removes it from the tree adapter; the delete
	 * confirmation calls it.
	 */
	protected void onShapeSelected(SShape shape) {
		assemblyCommand.deleteShape(shape);
		assemblyAdapter.removeShape(shape);
	}

	/**
	 * True when the operator accepted the copy mark; the menu then sets copied and clears cut.
	 */
	protected boolean canCopy() {
		return assemblyCommand.markForCopy();
	}

	protected void renameAssembly() {
		assemblyCommand.startRename("test");
	}

	/**
	 * True when the operator accepted the cut mark; the menu then sets cut and clears copied.
	 */
	protected boolean canCut() {
		return assemblyCommand.markForCut();
	}

	protected void resaveAssembly() {
		assemblyCommand.showModelFile();
	}

	/**
	 * A null or empty map leaves propertyRoot unchanged. Otherwise the root node is labelled with
	 * model_property and gets one level-1 child per entry that holds the key and value. Positions
	 * follow the map's iteration order, but each child is added at the front. Example: keys A then
	 * B get positions 0 and 1, and the child list is B, A.
	 */
	private void buildPropertyTree(Map<String, String> properties) {
		if (properties != null && properties.size() > 0) {
			final List<TreeNode> assemblyRoots = new LinkedList<TreeNode>();
			String rootStr = getContext2().getString(SviewResources.StringResources.model_property);
			propertyRoot = new TreeNode(0, rootStr, null, true, 0);

			int pos = 0;
			LinkedList<TreeNode> propertyList = new LinkedList<TreeNode>();
			for (String key : properties.keySet()) {
				int state = -1;
				TreeNode property = new TreeNode(1, key, null, true, pos++, state, properties.get(key));
				property.setParent(propertyRoot);
				propertyList.add(0, property);
			}
			propertyRoot.setChildren(propertyList);
			assemblyRoots.add(propertyRoot);
		}
	}

	/**
	 * Reuses the tree adapter once it exists, but makes a new model-view adapter on every call. It
	 * binds both lists, wires the row click and the rename callbacks, and adds a Selector
	 * listener.
	 */
	@Override
	protected void highlightBackground() {
		super.highlightBackground();
		if (assemblyAdapter == null) {
			assemblyAdapter = new AssemblyTreeAdapter(getContext2(), sview, assemblyList);
		}
		assemblyList.setAdapter(assemblyAdapter);
		// Syncs the tree to the selection only when a shape is selected.
		if (sview != null && sview.getSelector().getShape() != null) {
			assemblyAdapter.syncSelection();
		}

		modelViewAdapter = new ModelViewAdapter(getContext2(), frame, sview);
		pmiList.setAdapter(modelViewAdapter);
		modelViewAdapter.setListView(pmiList);

		pmiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				AssemblyDialog.this.frame.getCommandBar().onDismissed();
				// getChildAt returns null for an index with no child view, and the colour reset is
				// then skipped.
				View itemView = pmiList.getChildAt(selectedIndex);
				if (itemView != null) {
					ModelViewAdapter.ModelViewHolder holder = (ModelViewAdapter.ModelViewHolder) itemView.getTag();
					itemView.setBackgroundColor(sview.getResources().getColor(android.R.color.transparent));
					holder.name.setTextColor(Color.BLACK);
				}
				// The tapped view becomes current and its row turns red, the change is recorded as
				// a macro, and the model is redrawn.
				SModelView modelView = modelViewAdapter.modelViews.get(position);
				sview.getModelViewManger().setCurrentModelView(modelView);
				selectedIndex = position;
				view.setBackgroundColor(sview.getResources().getColor(SviewResources.ColorResources.transparentWhite));

				ModelViewAdapter.ModelViewHolder holder = (ModelViewAdapter.ModelViewHolder) view.getTag();
				holder.name.setTextColor(Color.RED);
				SMacrosRecorder.changeModelView(sview, modelView.getID());
				modelViewAdapter.notifyDataSetChanged();
				sview.refresh();
			}
		});

		modelViewAdapter.setRenameCallback(new ModelViewAdapter.RenameCallback() {

			@Override
			public void onRenamed() {
				// Both rename outcomes re-show the panel if it is open.
				if (isShowing2()) {
					AssemblyDialog.this.dismiss2();
					AssemblyDialog.this.show2();
				}
			}

			@Override
			public void onCancel() {
				if (isShowing2()) {
					AssemblyDialog.this.dismiss2();
					AssemblyDialog.this.show2();
				}
			}
		});

		RepairTreeBuilder.setView(sview);

		// A new selection is passed to the operator. Removing a shape rebuilds the property tree
		// from the root model's properties; clearing does the same, but only while the panel is
		// shown and a model is loaded. Adding a shape builds the trees from that shape's
		// properties and wearing data.
		sview.getSelector().addListener(new Selector.SelectorListener() {
			@Override
			public void onHandle(Object shape, int state) {
				assemblyCommand.setSelectedShape(sview.getSelector().getShape());
			}

			@Override
			public void onRemoveShape(Selector sender, SShape args) {
				super.onRemoveShape(sender, args);
				SModel model = sview.getRootModel();
				Map<String, String> map = model.getProperties().getProperties();
				buildPropertyTree(map);
			}

			@Override
			public void onClear(Selector sender) {
				super.onClear(sender);
				if ((contentView.isShown() == true) && (sview.getRootModel() != null)) {
					SModel model = sview.getRootModel();
					Map<String, String> map = model.getProperties().getProperties();
					buildPropertyTree(map);
				}
			}

			@Override
			public void onAddShape(Selector sender, SShape args) {
				super.onAddShape(sender, args);
				if (args != null && args.getProperties() != null) {
					Map<String, String> map = args.getProperties().getProperties();
					buildPropertyTree(map);
					buildWearingTree(args);
				}

			}
		});
	}

	/**
	 * Looks up the wearing part by shape id and stores it in wearingPart, or null when there is
	 * none. With a part it builds a swearing_info root, one level-1 node for the part and one
	 * level-2 node per problem. Each problem node is added at the front, so problems P1, P2 give
	 * children P2, P1 with positions 0 and 1.
	 */
	private void buildWearingTree(SShape shape) {
		SWearingPart repairPart = sview.getSWearingManual().getReportSWearingPart(shape.getID());
		wearingPart = repairPart;
		final LinkedList<TreeNode> assemblyRoots = new LinkedList<TreeNode>();
		final LinkedList<TreeNode> children = new LinkedList<TreeNode>();
		if (repairPart != null) {
			String rootStr = getContext2().getString(SviewResources.StringResources.swearing_info);
			TreeNode wearingRoot = new TreeNode(0, rootStr, null, true, 0);
			TreeNode wearingTree = new TreeNode(1, repairPart.getName(), null, true, 0, 1, repairPart);
			assemblyRoots.addFirst(wearingTree);
			wearingTree.setParent(wearingRoot);
			List<SProblem> repareList = repairPart.getProblemList();
			for (int i = 0; i < repareList.size(); i++) {
				TreeNode child = new TreeNode(2, repareList.get(i).getName(), null, true, i, 2, repareList.get(i));
				child.setParent(wearingTree);
				children.addFirst(child);
			}
			wearingRoot.setChildren(assemblyRoots);
			wearingTree.setChildren(children);
			wearingRoot.setChildren(assemblyRoots);
		}
	}

	/**
	 * Tab 0 shows the tree and the tools button. Tab 1 shows the view list and the view-menu
	 * button, hides the tools button and closes its popup. Tab 2 shows the note list and leaves
	 * the buttons as they were. Tab 3 hides every list and both buttons. Any other value changes
	 * only the tab colours.
	 */
	@Override
	protected void onStateChanged() {
		if (currentTab == 0) {
			toolsButton.setVisibility(View.VISIBLE);
			assemblyView.setPressed(true);
			assemblyList.setVisibility(View.VISIBLE);
			modelView.setPressed(false);
			pmiList.setVisibility(View.GONE);
			noteList.setVisibility(View.GONE);
			fileList.setVisibility(View.GONE);
			toolbar.setVisibility(View.GONE);
			viewMenuButton.setVisibility(View.GONE);
			toolsLayout.setVisibility(View.GONE);
			toolsButton.setVisibility(View.VISIBLE);
		} else if (currentTab == 1) {
			toolsButton.setVisibility(View.VISIBLE);
			assemblyView.setPressed(false);
			assemblyList.setVisibility(View.GONE);
			modelView.setPressed(true);
			pmiList.setVisibility(View.VISIBLE);
			noteList.setVisibility(View.GONE);
			fileList.setVisibility(View.GONE);
			toolbar.setVisibility(View.GONE);
			viewMenuButton.setVisibility(View.VISIBLE);
			toolsLayout.setVisibility(View.GONE);
			toolsButton.setVisibility(View.GONE);
			if (toolsPopup != null && toolsPopup.isShowing()) {
				toolsPopup.dismiss();
				toolsPopup = null;
			}
		} else if (currentTab == 2) {
			assemblyView.setPressed(false);
			assemblyList.setVisibility(View.GONE);
			modelView.setPressed(false);
			pmiList.setVisibility(View.GONE);
			noteList.setVisibility(View.VISIBLE);
			fileList.setVisibility(View.GONE);
			toolbar.setVisibility(View.GONE);
		}
		else if (currentTab == 3) {
			assemblyView.setPressed(false);
			assemblyList.setVisibility(View.GONE);
			modelView.setPressed(false);
			pmiList.setVisibility(View.GONE);
			noteList.setVisibility(View.GONE);
			fileList.setVisibility(View.GONE);
			toolbar.setVisibility(View.GONE);
			toolsButton.setVisibility(View.GONE);
			viewMenuButton.setVisibility(View.INVISIBLE);
		}
		updateTabColors();
	}

	/**
	 * The active tab gets the font_conflist_head colour and the other tab white; tabs 2 and 3
	 * leave both labels white.
	 */
	private void updateTabColors() {
		modelViewTab.setTextColor(currentTab == 1 ? getContext2().getResources().getColor(
				SviewResources.ColorResources.font_conflist_head) : getContext2().getResources().getColor(SviewResources.ColorResources.white));
		assemblyTab.setTextColor(currentTab == 0 ? getContext2().getResources().getColor(
				SviewResources.ColorResources.font_conflist_head) : getContext2().getResources().getColor(SviewResources.ColorResources.white));
	}

	/**
	 * Paste needs a copy or a cut held; disabling it drops both.
	 */
	public void setPasteEnabled(boolean enabled) {
		// Enabling changes nothing; paste becomes available only through copy or cut in the menu.
		if (!enabled) {
			copied = false;
			cut = false;
		}
	}

	/**
	 * The tools that act on the selected assembly: rename, delete, copy, cut.
	 */
	public void setEditEnabled(boolean enabled) {
		// A button missing from the layout is skipped.
		int[] ids = {SviewResources.IdResources.sview_viewdialog_rename_button, SviewResources.IdResources.sview_viewdialog_delete_button,
				SviewResources.IdResources.sview_viewdialog_copy_button, SviewResources.IdResources.sview_viewdialog_cut_button};
		for (int id : ids) {
			View button = contentView.findViewById(id);
			if (button != null)
				button.setEnabled(enabled);
		}
	}

	/**
	 * Set directly, without clearing cut.
	 */
	public void setCopied(boolean copied) {
		this.copied = copied;
	}

	/**
	 * Set directly, without clearing copied.
	 */
	public void setCut(boolean cut) {
		this.cut = cut;
	}

	/**
	 * Rebuilds the menu view, labels and adapter on every call, passing cut, copied, mode 1 and
	 * the selected shape cast to SModel. A PopupWindow is created only when none is held, sized
	 * from the list's layout params.
	 */
	public void showToolsMenu() {
		View view = LayoutInflater.from(getParentView().getContext()).inflate(SviewResources.LayoutResources.assemble_tools_menu,
				null);
		toolsList = (ListView) view.findViewById(SviewResources.IdResources.toospopwindowlist);
		toolsLabels = getParentView().getContext().getResources().getStringArray(SviewResources.MenuResources.assembletools);
		toolsAdapter = new ToolMenuAdapter(getParentView().getContext(), frame);
		toolsAdapter.setData(toolsLabels, toolsCommands, cut, copied, 1, (SModel) assemblyCommand.getSelectedShape());
		toolsList.setAdapter(toolsAdapter);
		toolsAdapter.setListView(toolsList);
		if (toolsPopup == null) {
			toolsPopup = new PopupWindow(view, toolsList.getLayoutParams().width, toolsList.getLayoutParams().height);
		}
		toolsPopup.setOutsideTouchable(true);
		toolsPopup.setFocusable(true);
		// Any touch on the menu content closes and clears the popup. Returning false leaves the
		// event unconsumed.
		toolsPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				toolsPopup.setFocusable(false);
				toolsPopup.dismiss();
				toolsPopup = null;
				return false;
			}
		});
		toolsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions follow the order of toolsCommands.
				switch (position) {
				case 0:
					getContext2().getResources().getString(SviewResources.StringResources.result_insert_operate);
					insertAssembly();
					break;
				case 1:
					getContext2().getResources().getString(SviewResources.StringResources.result_delete_operate);
					confirmDeleteAssembly();
					break;
				case 2:
					getContext2().getResources().getString(SviewResources.StringResources.result_copy_operate);
					// Copy and cut exclude each other: a successful mark of one clears the other
					// flag.
					if (canCopy()) {
						copied = true;
						cut = false;
					}
					break;
				case 3:
					getContext2().getResources().getString(SviewResources.StringResources.result_cut_operate);
					if (canCut()) {
						cut = true;
						copied = false;
					}
					break;
				case 4:
					getContext2().getResources().getString(SviewResources.StringResources.result_paste_operate);
					// Paste is refused, with a message, until a copy or cut has been marked.
					if (!copied && !cut) {
						UIHelper.showMacroMessage(contentView.getContext(), contentView.getContext().getString(SviewResources.StringResources.result_gclipboard_is_null));
					} else {
						pasteAssembly();
					}
					break;
				case 5:
					getContext2().getResources().getString(SviewResources.StringResources.result_rename_operate);
					renameAssembly();
					break;
				case 6:
					getContext2().getResources().getString(SviewResources.StringResources.result_resave_operate);
					resaveAssembly();
					break;
				// Move closes any active command-bar dialog, then opens the move editor;
				// getAssemblyEditor also creates the editor that showPanel reads.
				case 7:
					applyCommandBarSelection();
					showPanel(getAssemblyEditor());
					break;
				}
				// The touch listener may already have dismissed and cleared the popup, so the null
				// check comes first.
				if (toolsPopup != null) {
					toolsPopup.dismiss();
					toolsPopup = null;
				}
			}
		});
	}

	/**
	 * Needs a selected shape that is not the root model. The title is the confirm text followed by
	 * the name in quotes and a question mark: Bolt gives confirm text + 'Bolt'?. OK reads the
	 * selection again when it is pressed.
	 */
	public void confirmDeleteAssembly() {
		if (assemblyCommand.getSelectedShape() == null) {
			UIHelper.showMacroMessage(contentView.getContext(), contentView.getContext().getString(SviewResources.StringResources.result_unselected));
			return;
		} else if (sview.getRootModel() == assemblyCommand.getSelectedShape()) {
			UIHelper.showMacroMessage(contentView.getContext(), contentView.getContext().getString(SviewResources.StringResources.result_not_delete_root_assembly));
			return;
		}
		String title = assemblyCommand.getSelectedShape().getName();
		String message = sview.getResources().getString(SviewResources.StringResources.result_confirm_del);
		new AlertDialog.Builder(frame.getContext())
				.setIcon(android.R.drawable.ic_menu_delete).setTitle(message + "'" + title + "'" + "?").setCancelable(false)
				.setPositiveButton(SviewResources.StringResources.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onShapeSelected(assemblyCommand.getSelectedShape());
					}
				})
				.setNegativeButton(SviewResources.StringResources.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Closes whichever of the note, gesture-note or explosive dialogs is active. For the note
	 * dialog it also copies its shape type into the model view. The command bar is hidden whenever
	 * it exists.
	 */
	public void applyCommandBarSelection() {
		commandBar = frame.getCommandBar();
		if (commandBar != null && commandBar.noteDialog != null && commandBar.getActiveDialog() != null
				&& commandBar.getActiveDialog().equals(commandBar.noteDialog)) {
			commandBar.noteDialog.dismiss2();
			sview.getModelView().setSelShapeType(commandBar.noteDialog.selectShapeType());

		} else if (commandBar != null && commandBar.gestureNoteDialog != null && commandBar.getActiveDialog() != null
				&& commandBar.getActiveDialog().equals(commandBar.gestureNoteDialog)) {
			commandBar.gestureNoteDialog.dismiss2();

		} else if (commandBar != null && commandBar.explosiveDialog != null && commandBar.getActiveDialog() != null
				&& commandBar.getActiveDialog().equals(commandBar.explosiveDialog)) {
			commandBar.explosiveDialog.dismiss2();
		}
		if (commandBar != null) {
			commandBar.hideCommandBar();
		}
	}

	/**
	 * Same build steps as showToolsMenu, with mode 2 and the two view commands.
	 */
	public void showViewMenu() {
		View view = LayoutInflater.from(getParentView().getContext()).inflate(SviewResources.LayoutResources.assemble_view_menu, null);
		viewMenuList = (ListView) view.findViewById(SviewResources.IdResources.viewmenupopwindowlist);
		viewMenuLabels = getParentView().getContext().getResources().getStringArray(SviewResources.MenuResources.assembleviewmenu);
		viewMenuAdapter = new ToolMenuAdapter(getParentView().getContext(), frame);
		viewMenuAdapter.setData(viewMenuLabels, viewMenuCommands, cut, copied, 2, (SModel) assemblyCommand.getSelectedShape());
		viewMenuList.setAdapter(viewMenuAdapter);
		viewMenuAdapter.setListView(viewMenuList);
		if (viewMenuPopup == null) {
			viewMenuPopup = new PopupWindow(view, viewMenuList.getLayoutParams().width, viewMenuList.getLayoutParams().height);
		}
		viewMenuPopup.setOutsideTouchable(true);
		viewMenuPopup.setFocusable(true);
		viewMenuPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				viewMenuPopup.setFocusable(false);
				viewMenuPopup.dismiss();
				viewMenuPopup = null;
				return false;
			}
		});
		viewMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					showCreateViewDialog("");
					break;
				case 1:
					deleteView();
					break;
				}
				viewMenuPopup.dismiss();
				viewMenuPopup = null;
			}
		});
	}

	/**
	 * Clears the clipboard flags, so the panel reopens with paste unavailable.
	 */
	@Override
	public void dismiss2() {
		super.dismiss2();

		this.copied = false;
		this.cut = false;
	}

	/**
	 * Created once and reused; sview is passed both as the parent view and as the SView.
	 */
	public AssemblyMoveDialog getAssemblyEditor() {
		if (assemblyEditor == null) {
			assemblyEditor = new AssemblyMoveDialog(sview, sview, frame);
		}
		return assemblyEditor;
	}

	/**
	 * A panel that is showing is closed. Otherwise it is measured and placed, then shown, the
	 * command bar is hidden and the move editor's dragger is reset. The reset reads assemblyEditor
	 * directly, so the editor must already exist, as it does when the move item opens it.
	 */
	public void showPanel(PopupBase contentView) {
		if (contentView.isShowing2()) {
			contentView.dismiss2();
		} else {

			currentPanel = contentView;
			currentPanel.measureContent();
			int contentWidth = contentView.getWidth2();

			int navHeight = 0;
			boolean isPortrait = frame.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			if (isPortrait) {
				navHeight = UIHelper.getNavigationBarHeight(frame.getContext());
			}
			// left and navHeight are used only in the SDK N branch.
			int windowWidth = frame.getWidth();

			// centre the panel horizontally in the frame
			int left = (windowWidth - contentWidth) / 2;
			// Outside SDK N the panel sits bottom-centred on the screen: x is half the screen
			// width minus half the panel width, y is the display height minus the panel height.
			// Example: a screen 1080 wide and a panel 400 wide give x 340.
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
				contentView.setLocation(Gravity.NO_GRAVITY,
						DeviceHelper.GetScreenInfo((Activity) frame.getContext()).widthPixels / 2 - contentView.getWidth2() / 2,
						((Activity) frame.getContext()).getWindowManager().getDefaultDisplay().getHeight() - contentView.getHeight2(), false);
			} else {
				// On SDK N the panel is anchored to the frame, raised by the navigation bar height
				// in portrait.
				contentView.setAnchor(frame, left, -navHeight, false);
			}
			contentView.show2();
			frame.getCommandBar().hideCommandBar();
			// reset the dragger's mode and translation axis
			assemblyEditor.dragger.setDragMode(0);
			assemblyEditor.dragger.setTransAxis(3);
		}
	}

	public AssemblyTreeAdapter getModelTreeAdapter() {
		return assemblyAdapter;
	}

	public PopupWindow getToolsPopup() {
		return toolsPopup;
	}

	public void setToolsPopup(PopupWindow toolsPopup) {
		this.toolsPopup = toolsPopup;
	}

	public PopupWindow getViewMenuPopup() {
		return viewMenuPopup;
	}

	public void setViewMenuPopup(PopupWindow viewMenuPopup) {
		this.viewMenuPopup = viewMenuPopup;
	}

	/**
	 * The config preferences, a separate file from the meeting preferences read in onTouchUp.
	 */
	public SharedPreferences getPreferences() {
		return sview.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * Closes the move editor only if it exists and is showing.
	 */
	public void hideAssemblyEditor() {
		if (assemblyEditor != null && assemblyEditor.isShowing2()) {
			assemblyEditor.dismiss2();
		}
	}
}
