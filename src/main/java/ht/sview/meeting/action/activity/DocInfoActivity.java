/*
 * Shows the conference's shared documents as a list in a centred window sized to a fraction of the
 * screen. Tapping an entry opens its picture in DetailDocActivity, and a slide-up share menu
 * starts ImageActivity for the camera or the gallery. loadDocs refills the one docs list that
 * every DocListAdapter wraps, so callers change docs in place and then notify the adapter.
 * Conference events and an update broadcast both reload or extend that list, and the broadcast
 * also starts a repeating adapter refresh that only onDestroy stops.
 */
package ht.sview.meeting.action.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.DocCommonImpl;
import com.prirozo.conference.domain.DocBean;
import com.prirozo.conference.domain.UserBean;

import ht.svbase.util.UIHelper;
import ht.sview.ConferenceManager;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.meeting.adapter.DocListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocInfoActivity extends BaseConfActivity implements View.OnClickListener{
	ListView docList;
	DocListAdapter adapter;
	public ArrayList<DocBean> docs;
	protected CommonFactory commonFactory;
	public LinearLayout shareMenu;
	private TranslateAnimation showAnimation;
	private TranslateAnimation hideAnimation;
	View closeButton;
	View addFileButton;
	View cameraButton;
	View photoButton;
	public boolean menuShown;
	/**
	 * Passed to ImageActivity as the string extra "flag": "1" for the gallery and "2" for the
	 * camera.
	 */
	private final int photoFlag = 1;
	private final int cameraFlag = 2;
	Intent imageIntent;
	Bundle imageBundle;
	UserBean currentUser = null;
	String selectedTitle = "";
	public boolean cameraOpening = false;
	//文档相关
	private LinkedHashMap<Integer, DocBean> docMap;
	/**
	 * Iteration walks this shallow clone rather than the map docCommon returns.
	 */
	private LinkedHashMap<Integer, DocBean> docMapCopy;
	private Iterator docIterator;
	private DocBean currentDoc;
	Intent detailIntent;
	
	private Handler refreshHandler;
	
	/**
	 * 文档通用处理类
	 */
	private DocCommonImpl docCommon;
	private ConferenceManager docEventManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_inconf_doc);
		// Each message notifies the adapter and reposts itself 4000 ms later, so once started the
		// refresh repeats every 4 s until onDestroy clears the queue.
		refreshHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				adapter.notifyDataSetChanged();
				refreshHandler.sendEmptyMessageDelayed(0, 4000);
			}
			
		};
		//设置Activity宽度、高度
		Display displays = getWindowManager().getDefaultDisplay();  
    	WindowManager.LayoutParams lp = getWindow().getAttributes(); 
    	// The cast truncates, so an 800 x 1280 display gives a 640 x 896 window.
    	lp.height = (int) (displays.getHeight() * 0.8); 
    	lp.width = (int) (displays.getWidth() * 0.7);
    	lp.alpha = 1.0f;      //设置本身透明度 
    	lp.dimAmount=0.0f;      //设置黑暗度 
    	getWindow().setAttributes(lp); 
    	//设置Activity显示位置
    	getWindow().setGravity(Gravity.CENTER);
    	
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);     
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		
		//初始化数据
		docs = new ArrayList<DocBean>();
		commonFactory = CommonFactory.getInstance();
	    detailIntent = new Intent(this, DetailDocActivity.class);
	    menuShown = false;
	    docCommon = (DocCommonImpl) commonFactory.getDocCommon();
		SApplication.isNetworkReady = false;
		if(docEventManager==null){
			docEventManager = ConferenceManager.getInstance();
		}
		
		// onRoomUpdate appends the DocBean carried in msg.obj unless docs already contains it,
		// using DocBean.equals. onUserEvent rebuilds the whole list and installs a new adapter on
		// it.
		docEventManager.setConferenceListener(new ConferenceManager.ConferenceListener(){

			@Override
			public void onRoomUpdate(Message msg) {
				currentDoc = (DocBean)msg.obj;
		    	if (!docs.contains(currentDoc)) {
		    		docs.add(currentDoc);
		    		adapter.notifyDataSetChanged();
		    		Log.d("hoteamsoft", "Doc_OPEN" + currentDoc.getDocID());
		    	}			
			}

			@Override
			public void onUserEvent(Message msg) {
				Log.d("hoteamsoft", "DOC_SHOW");
				loadDocs();
				
				adapter = new DocListAdapter(DocInfoActivity.this, docs, docCommon);
				docList.setAdapter(adapter);
			}
			
		});

		addFileButton = findViewById(R.id.tv_inconf_addfile);
		addFileButton.setOnClickListener(this);
		
		closeButton = findViewById(R.id.id_close_button);
		closeButton.setOnClickListener(this);
		
		shareMenu = (LinearLayout)findViewById(R.id.shareMenu);
		
	    // This runs before the adapter is built, so the first layout already shows the current
	    // documents.
	    loadDocs();
	    
	    docList = (ListView)findViewById(R.id.id_docList);
		adapter = new DocListAdapter(this, docs, docCommon);
		
		docList.setAdapter(adapter);
	    
		docList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The text before the "~~" marker is the file name, so "plan.pdf~~3" gives
				// docs/plan.pdf. Titles starting with "iOS" get ".png" added, so "iOS_shot~~1"
				// gives docs/iOS_shot.png.
				selectedTitle = docs.get(position).getTitle().split("~~")[0];
				if(selectedTitle.startsWith("iOS")){
					detailIntent.putExtra(
							"picPath", 
							SApplication.samplePath+"docs/" + selectedTitle+".png");
				}
				else{
					detailIntent.putExtra(
							"picPath", 
							SApplication.samplePath+"docs/" + selectedTitle);
				}

				startActivity(detailIntent); 
			}
		});
		
		cameraButton = findViewById(R.id.share_menu_camera);
		cameraButton.setOnClickListener(this);
		
		photoButton = findViewById(R.id.share_menu_photo);
		photoButton.setOnClickListener(this);
    	
    	//注册广播
    	IntentFilter filter = new IntentFilter("self.android.intent.action.updateFile"); 
    	try {    
    		registerReceiver(new BroadcastReceiver()
    		{

				@Override
				public void onReceive(Context context, Intent intent) {
					UIHelper.showMessage(getString(R.string.is_loadding));
					// This starts the self-reposting refresh loop in refreshHandler.
					refreshHandler.sendEmptyMessageDelayed(0, 4000);
					hideShareMenu();
					loadDocs();
					adapter.notifyDataSetChanged();
					unregisterReceiver(this);			
				}
    			
    		}, filter);    
		} catch (Exception e) {    
			e.printStackTrace();
		}
    	
	}
	
	/**
	 * Clears docs in place and refills it in the map's insertion order. A null or empty map leaves
	 * docs empty. It never notifies the adapter, so each caller must do that.
	 */
	public void loadDocs(){	
		
		Log.d("hoteamsoft", "initListData");
		docs.clear();//先清空再加入新数据
		docMap = docCommon.getDocMap();
		if(docMap == null || docMap.isEmpty()){
		}else{
			docMapCopy = (LinkedHashMap<Integer, DocBean>)docMap.clone();
			docIterator = docMapCopy.entrySet().iterator();
			while(docIterator.hasNext()){
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry)docIterator.next();				
				docs.add((DocBean)entry.getValue());
			}
		}
	}
		
	@Override
	public void onClick(View v){
		// Dispatches on the clicked view's id; clicks on other ids do nothing.
		if(v.getId() == R.id.id_close_button){
			this.finish();
		}
		else if(v.getId() == R.id.tv_inconf_addfile){
			// menuShown carries the open or closed state between clicks, so the add-file button
			// toggles the menu.
			if(menuShown){
				hideShareMenu();
			}
			else{
				showShareMenu();
			}			
		}
		else if(v.getId() == R.id.share_menu_camera){
			openImage(cameraFlag);
		}
		else if(v.getId() == R.id.share_menu_photo){
			openImage(photoFlag);
		}
	}
	
	/**
	 * Starts ImageActivity only while external storage is mounted, and shows a no-SD-card message
	 * otherwise. A camera request also sets cameraOpening and passes isCameraOpen as false.
	 */
	private void openImage(int flag){
		//检查手机是否有SD卡
    	if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){

    		imageIntent = new Intent();
    		imageBundle = new Bundle();
    		imageBundle.putString("flag", flag+"");
    		if(flag == cameraFlag){   
    			cameraOpening = true;
    			imageBundle.putBoolean("isCameraOpen", false);
    		}

    		imageIntent.setClass(DocInfoActivity.this, ImageActivity.class);
    		imageIntent.putExtras(imageBundle);   		

    		startActivity(imageIntent);

    	}else{
    		UIHelper.showMacroMessage(DocInfoActivity.this, getString(R.string.noSDcard));
    	}
	}
	
 	/**
	 * 显示分享菜单栏
	 */
	public void showShareMenu(){
		// The animation is built on the first show and reused after that. It slides the menu up
		// from its own measured height to its resting place over 500 ms.
		menuShown = true;
		shareMenu.setVisibility(View.VISIBLE);
		if(showAnimation==null){
			showAnimation = new TranslateAnimation(
            		0, 
            		0, 
            		shareMenu.getHeight(), 
            		0);
	        showAnimation.setDuration(500);
		}
		
		shareMenu.startAnimation(showAnimation);
	}

	/**
	 * 隐藏分享菜单栏
	 */
	public void hideShareMenu(){
		menuShown = false;
		if(hideAnimation==null){
			// This is the mirror of the show animation: it moves the menu from its resting place
			// down by its height, using the height read the first time the menu is hidden.
			hideAnimation = new TranslateAnimation(
            		0, 
            		0, 
            		0,
            		shareMenu.getHeight());
			hideAnimation.setDuration(500);
		}
		
		shareMenu.startAnimation(hideAnimation);
		shareMenu.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Dropping every queued message ends the refresh loop, which would otherwise keep
		// reposting itself through the handler.
		refreshHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Returns null when the shared map is null or empty, or when docs is empty. Otherwise it
	 * checks each shared doc against the listed docs, comparing only the text before "~~", and
	 * returns as the existing comment states.
	 */
	private DocBean findNewDoc(){
		LinkedHashMap<Integer, DocBean> tempMap;
		tempMap = docCommon.getDocMap();
		ArrayList<DocBean> tempList = new ArrayList<DocBean>();
		if(tempMap == null || tempMap.isEmpty()){
			return null;
		}else{
			// This overwrites the same docMapCopy and docIterator fields that loadDocs uses.
			docMapCopy = (LinkedHashMap<Integer, DocBean>)tempMap.clone();
			docIterator = docMapCopy.entrySet().iterator();
			while(docIterator.hasNext()){
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry)docIterator.next();
				
				DocBean sharedDoc = (DocBean)entry.getValue();
				
				// 返回第一个与列表中某个文档名不同的文档
				Iterator<DocBean> localIterator = docs.iterator();
				while (localIterator.hasNext()) {
					DocBean listedDoc = localIterator.next();
					String docName = sharedDoc.getTitle().split("~~")[0]; // 去掉标记
					String listedName = listedDoc.getTitle().split("~~")[0];
					if (!docName.equals(listedName)) {
						return sharedDoc;
					}
				}
			}
		}
		return null;
	}
}
