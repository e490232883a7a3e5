/*
 * Runs the 2D frame's bottom command bar. The constructor stores the frame and registers this
 * controller as touch listener on the bar's two buttons and on the quickbar show-command button,
 * so ViewController.onTouch forwards each release to handleRelease. The show-command button
 * toggles the bar, and showPopup always hides it. createSvlName and ensureUniqueName share
 * fileIndex, fileName and baseFileName to build a free ".svl" name beside the model file.
 */
package ht.sview2d.frame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ht.sv2dbase.views.ModelPanel;
import ht.sview2d.frame.ResourceIds.ViewIds;

import java.io.File;
import java.nio.channels.Selector;

/**
 * @description 该类用于2D首页底部控制条
 *
 */
public class FrameController extends ViewController {
	AlertDialog dialog;
	AlertDialog confirmDialog;
	String currentName;
	int width;
	int height;
	int depth;
	Selector selector;
	private BasePopup popupPanel = null;
	private View showCommandButton = null;
	private LinearLayout commandLayout = null;
	ModelPanel sv2dView = null;
	String baseName = "";
	int fileIndex = 0;
	String fileName = "";
	String baseFileName = "";
	 /**
	  * frame must be set before initViews, which finds views through it.
	  */
	 public FrameController(SViewFrame2 frame){
		 this.frame = frame;
		 
		 initViews();
	 }
	 
	 protected void onInit(){
		 
	 }

	/**
	 * 根据Tag
	 * @param tag
	 * @return
	 */
	public View findViewByTag(String tag){
		View v = container.findViewWithTag(tag);
		return v == null? null : v;
	}

	/**
	 * 根据ResId
	 * @param id
	 * @return
	 */
	public View findViewByResId(int id){
		View v = container.findViewById(id);
		return v == null? null:v;
	}

	public LinearLayout getCommandBar(){
		return (LinearLayout) container.findViewById(ViewIds.sview2d_frame_commandbar);
	}
	
	public void initViews(){
		// Runs first because every later step dereferences container.
		setContainer((ViewGroup) frame.findViewById(ViewIds.sview2d_frame_commandbar));

		container.findViewById(ViewIds.sview2d_commandbar_button1).setOnTouchListener(this);
		container.findViewById(ViewIds.sview2d_commandbar_button2).setOnTouchListener(this);

		showCommandButton = frame.findViewById(ViewIds.sview2d_quickbar_showcommand);
		showCommandButton.setOnTouchListener(this);
		init();
	}
	 
	 /**
	  * 初始化
	  */
	public void init(){
		onInit();
	}
	
	@Override
	public boolean handleRelease(View v) {
		if(getFrame().getSView2D().getRootView()==null){
			return true;
		}
		int id = v.getId();
		if(id == ViewIds.sview2d_commandbar_button1){
		}else if(id == ViewIds.sview2d_commandbar_button2){

		}else if(id == ViewIds.sview2d_quickbar_showcommand){
			// A GONE bar opens only while no popup is showing; a VISIBLE or INVISIBLE bar is
			// hidden.
			if(container.getVisibility() == View.GONE){
				//if not open popupPanel
				if(getPopup() == null){
					showCommandBar();
				}
			}else{
				hideCommandBar();
			}
		}
		return true;
	}

	public class NoOpClickListener implements DialogInterface.OnClickListener {
		/**
		 * Simply returns control to the app.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	public class DismissClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both buttons just dismiss confirmDialog, which must already be assigned.
			if(which == DialogInterface.BUTTON_NEGATIVE){
				confirmDialog.dismiss();
			}else if(which == DialogInterface.BUTTON_POSITIVE){
				confirmDialog.dismiss();
			}
		}

	}
	@Override
	public void refresh() {
		if(getPopup() != null){
			showPopup(popupPanel);
		}
		onInit();
	}

	@Override
	public void clearContainer(){
		// Unlike the base version, this keeps the bar's children and only dismisses a showing
		// popup.
		if(getPopup() != null){
			popupPanel.dismiss();
		}
	}
	
	public void onCommandShown(){
		
	}

	public void showCommandBar(){
		showCommandButton.setPressed(true);
		container.setVisibility(View.VISIBLE);
	}
	public void hideCommandBar(){
		showCommandButton.setPressed(false);
		container.setVisibility(View.GONE);
	}

	/**
	 * 弹出工具栏
	 * return Popup | null
	 */
	public BasePopup getPopup(){
		return popupPanel != null && popupPanel.isShowing() ? popupPanel : null;
	}

	public void showPopup(BasePopup p){
		p.measure();
		// For the x offset, a frame width of 1080 and a popup width of 400 give 540 - 200 = 340;
		// the y offset is minus the popup height, so measure must run first.
		p.setAnchorDropDown(frame,
				frame.getWidth()/2 - p.getWidth()/2 ,
				- p.getHeight(), false);
		p.show();
		popupPanel = p;
		hideCommandBar();
	}


	public static boolean isNumeric(String str) {
		// "12", "-3.5" and ".5" match, while "1." and "abc" do not; the empty string and a lone
		// sign also match.
		return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	}

	public String createSvlName(String name) {

		fileName = "";
		// name needs a dot, else substring(0, -1) throws.
		baseFileName = name.substring(0, name.lastIndexOf("."));

		String str = name.substring(name.lastIndexOf("_") + 1, name.lastIndexOf("."));

		if(isNumeric(str)){
			// "part_3.dwg" becomes stem "part", then "part_0.svl"; with no underscore, str is the
			// whole stem.
			baseFileName = baseFileName.replace("_" + str, "");
		}

		fileName = baseFileName + "_" + fileIndex + ".svl";
		String basePath = frame.getSView2D().getModlePath().substring(0,
				frame.getSView2D().getModlePath().lastIndexOf("/") + 1);

		File baseFile = new File(basePath);

		if (!baseFile.exists()) {
			baseFile.mkdirs();
		}

		// listFiles gives null when the folder can't be listed, and the first candidate is then
		// returned unchecked.
		File svlFiles[] = baseFile.listFiles();
		if (svlFiles != null) {
			ensureUniqueName(fileName, svlFiles);
		}
		fileIndex = 0;

		return fileName;
	}

	public void ensureUniqueName(String original, File[] svlFiles) {
		// A match bumps fileIndex, rebuilds fileName and rescans all files recursively; with
		// part_0.svl and part_1.svl present, the result is part_2.svl.
		for (File svlFile : svlFiles) {
			String filePath = svlFile.getName().substring(svlFile.getName().lastIndexOf("/") + 1);

			if(filePath.equals(original)){
				fileIndex++;
				fileName = baseFileName + "_" + fileIndex + ".svl";
				ensureUniqueName(fileName, svlFiles);
				break;
			}
		}
	}

	public void onFileSaved(String path){}
	public void onStart(){}
	public void onStop(){}
	public void onLoad(){}
	public void onRename(String name){}
	public void onOpen(String path) {

	}

	@Override
	public void addChildView(View v) {
		this.getCommandBar().addView(v);
	}

	@Override
	public void insertChildView(View v, int index) {
		// Maps a visible index to a raw index: children [A(GONE), B, C] with index 1 give idx 2,
		// so v goes after B.
		int idx = index;
		// 插入位置之前被隐藏的子视图不计入索引
		for(int i = 0; i < index; i ++){
			View child = this.getCommandBar().getChildAt(i);
			if(child.getVisibility() == View.GONE){
				idx ++;
			}
		}
		this.getCommandBar().addView(v, idx);
	}

	@Override
	public void removeChildView(View v) {
		this.getCommandBar().removeView(v);
	}
}
