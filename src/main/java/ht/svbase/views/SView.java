/*
 * Hosts a native 3D model viewer inside a FrameLayout and exposes most of its features through one
 * object. Static helpers copy bundled assets into the working folder and choose an OpenGL ES
 * version; they run before any view is built, because init reads that version to create the native
 * view and its S3DNativeView. Most instance methods forward either to the IModelView created in
 * init or to the native bridges, passing the nativeViewID returned by createView. Managers are
 * built on first use and then reused. Events go through fireEvent into a Handler, which calls the
 * registered SViewListeners later on the looper thread that built the view.
 */
package ht.svbase.views;

import android.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ht.svbase.Section.SectionManager;
import ht.svbase.animation.AnimationPlayer;
import ht.svbase.assembly.ModelManager;
import ht.svbase.base.LicenseManager;
import ht.svbase.base.Vector3;
import ht.svbase.command.SCommandManager;
import ht.svbase.macro.MacrosManager;
import ht.svbase.macro.ViewMacroListener;
import ht.svbase.measure.MeasureManager;
import ht.svbase.model.HandlerManager;
import ht.svbase.model.SColor;
import ht.svbase.model.SFileInfo;
import ht.svbase.model.SModel;
import ht.svbase.model.SNote;
import ht.svbase.model.SPoint;
import ht.svbase.model.SShape;
import ht.svbase.model.SVirtualComponent;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ReadNatives;
import ht.svbase.natives.SectionNative;
import ht.svbase.natives.SelectNatives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.natives.ViewNatives;
import ht.svbase.render.ResourceManager;
import ht.svbase.render.SLightManager;
import ht.svbase.render.SMaterial;
import ht.svbase.render.SMaterialTemplateManager;
import ht.svbase.repair.SWearingManual;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.FileHelper;
import ht.svbase.util.ImageHelper;
import ht.svbase.util.Log;
import ht.svbase.util.ResUtil;
import ht.svbase.util.UIHelper;
import ht.svbase.walkthrough.WalkThroughManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static members hold a single config and app name shared by every instance. Instance state is the
 * current model file, the native view ID, the model view and the lazily built managers.
 */
@SuppressLint("DefaultLocale")
public class SView extends FrameLayout implements ISView {
	/**
	 * Constant name; it is also the starting value of AppName.
	 */
	public final static String Name= "SView";
	
	/**
	 * Static, so every SView in the process shares it; setAppName replaces it for all of them.
	 */
	public static String AppName = Name;
	/**
	 * 获取应用程序名称
	 * @return 应用名称
	 */
	public static String getAppName() {
		return AppName;
	}

	/**
	 * 设置应用程序名称
	 * @param appName  应用名称
	 */
	public static void setAppName(String appName) {
		SView.AppName = appName;
	}
		

	/**
	 * Shared by all instances and by the static copy helpers. The copy helpers call getConfig()
	 * without a null check, so they expect a config to have been set.
	 */
	private static SViewConfig sviewConfig = new SViewConfig();
	public static  SViewConfig getConfig(){
		return sviewConfig;
	}
	public static void setConfig(SViewConfig cfg){
		sviewConfig=cfg;
	}
		
	/**
	 * SDK资源加载
	 */
	public static void copyResources(){
		copyFonts();
		copyData();
		copyStandardTools(  getConfig().getAssertDataPath()+"/data/Standard Tool",getConfig().getWorkingPath()+"data/Standard Tool");
		copyMaterialTemplate( getConfig().getAssertDataPath()+"/data/materialTemplate",getConfig().getWorkingPath()+"data/materialTemplate");
		copyTextures( getConfig().getAssertDataPath()+"/data/textures",getConfig().getWorkingPath()+"data/textures");
	}	
	/**将assets字体文件夹下面的内容，拷贝到工作路径下面
	 * */
	private static void copyFonts(){
		String folderName = "";
		try {
			folderName = getConfig().getAssertDataPath()+File.separator+"Fonts";
			Application application = getConfig().getApplication();
			if(application!=null){
				String[] fileNames =application.getAssets().list(folderName);
				if (fileNames != null && fileNames.length > 0) {
					String workingPath = getConfig().getWorkingPath();
					File dir = new File(workingPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					int l=fileNames.length;
					for (int i = 0; i < l; i++) {
							// The target name is the working path plus the asset's own name, so
							// every font lands in the same folder.
							String txtName=workingPath+File.separator+fileNames[i];
							File txtFile=new File(txtName);
							// A file that already exists is left as it is, so an updated asset
							// never replaces an earlier copy.
							if(!txtFile.exists()){
								txtFile.createNewFile();
								InputStream fontStreame=application.getAssets().open(folderName+File.separator+fileNames[i]);
								OutputStream out = new FileOutputStream(txtFile);
								byte[] buffer = new byte[1024];
								int len=0;
								// read returns -1 at end of stream, so the loop ends at the first
								// non-positive count.
								while ((len=fontStreame.read(buffer))>0) {// Copy the current asset to the new location if it doesn't already exists
									out.write(buffer, 0, len);
								}
								out.flush();
								out.close();								
								fontStreame.close();
							}
						
					}
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**将sview里面的材质，拷贝到对应的文件夹下面
	 * */
	public static void copyMaterial(){
		String folderName = "";
		try {
			folderName = getConfig().getAssertDataPath()+File.separator+"data/materialTemplate";
			
			Application application = getConfig().getApplication();
			if(application!=null){
				String[] fileNames =application.getAssets().list(folderName);
				if (fileNames != null && fileNames.length > 0) {
					// Unlike copyFonts, the target is a data/materialTemplate subfolder of the
					// working path.
					String workingFolder = getConfig().getWorkingPath()+File.separator+"data/materialTemplate";
					File dir = new File(workingFolder);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					int l=fileNames.length;
					for (int i = 0; i < l; i++) {
							String txtName=workingFolder+File.separator+fileNames[i];
							File txtFile=new File(txtName);
							if(!txtFile.exists()){
								txtFile.createNewFile();
								InputStream fontStreame=application.getAssets().open(folderName+File.separator+fileNames[i]);
								OutputStream out = new FileOutputStream(txtFile);
								byte[] buffer = new byte[1024];
								int len=0;
								while ((len=fontStreame.read(buffer))>0) {// Copy the current asset to the new location if it doesn't already exists
									out.write(buffer, 0, len);
								}
								out.flush();
								out.close();								
								fontStreame.close();
							}
						
					}
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**将assets材质文件夹下面的所有东西复制到工作路径下
	 * */
	public static void copyMaterialTemplate(String fromPath,String toPath){
        //获取assets目录下的所有文件及目录名          
	    try {
	    	Application application = getConfig().getApplication();
			if(application!=null){
				AssetManager asset = application.getAssets();
		        String[] files=null;
		        files = asset.list(fromPath);
		        if(files!=null && files.length>0){
		        	for(String file:files){
			        	if(!TextUtils.isEmpty(fromPath)){
			    	        file=fromPath+File.separator+file;    	        	
			        	}
		        		// An entry whose listing is empty is treated as a file, whether it is a
		        		// file or an empty folder.
		        		String[] dirs = asset.list(file);
		        		if(!TextUtils.isEmpty(file) && dirs.length > 0){
		    	        	//文件夹在当前目录 
		        			checkFolderExists(toPath+File.separator+file.replace("SViewData/data/materialTemplate", ""));
		        			// The recursion passes the full asset path, which is why the prefix
		        			// above has to be stripped when the target is built.
		        			copyMaterialTemplate(file,toPath);
		        		}else{
		        			InputStream is=application.getAssets().open(file);
		        			writeFile(toPath+File.separator+file.replace("SViewData/data/materialTemplate", ""),is);  
		        		}
		        	}
			   
		        }
			}
	    } catch (Exception e) {  
	          e.printStackTrace();  
	    }  
	}
	/**
	 * Same recursive copy as copyMaterialTemplate. Here the stripped prefix is the literal
	 * "SViewData/data/Standard Tool", and existing files are overwritten.
	 */
	public static void copyStandardTools(String fromPath,String toPath){
        //获取assets目录下的所有文件及目录名          
	    try {
	    	Application application = getConfig().getApplication();
			if(application!=null){
				AssetManager asset = application.getAssets();
		        String[] files=null;
		        files = asset.list(fromPath);
		        if(files!=null && files.length>0){
		        	for(String file:files){
			        	if(!TextUtils.isEmpty(fromPath)){
			    	        file=fromPath+File.separator+file;    	        	
			        	}
		        		String[] dirs = asset.list(file);
		        		if(!TextUtils.isEmpty(file) && dirs.length > 0){
		    	        	//文件夹在当前目录 
		        			checkFolderExists(toPath+File.separator+file.replace("SViewData/data/Standard Tool", ""));
		        			copyStandardTools(file,toPath);
		        		}else{
		        			InputStream is=application.getAssets().open(file);
		        			writeFile(toPath+File.separator+file.replace("SViewData/data/Standard Tool", ""),is);  
		        		}
		        	}
			   
		        }
			}
	    } catch (Exception e) {  
	          e.printStackTrace();  
	    } 
	}
	/**
	 * Same recursive copy as copyMaterialTemplate. Here the stripped prefix is the literal
	 * "SViewData/data/textures", and existing files are overwritten.
	 */
	public static void copyTextures(String fromPath,String toPath){
        //获取assets目录下的所有文件及目录名          
	    try {
	    	Application application = getConfig().getApplication();
			if(application!=null){
				AssetManager asset = application.getAssets();
		        String[] files=null;
		        files = asset.list(fromPath);
		        if(files!=null && files.length>0){
		        	for(String file:files){
			        	if(!TextUtils.isEmpty(fromPath)){
			    	        file=fromPath+File.separator+file;    	        	
			        	}
		        		String[] dirs = asset.list(file);
		        		if(!TextUtils.isEmpty(file) && dirs.length > 0){
		    	        	//文件夹在当前目录 
		        			checkFolderExists(toPath+File.separator+file.replace("SViewData/data/textures", ""));
		        			copyTextures(file,toPath);
		        		}else{
		        			InputStream is=application.getAssets().open(file);
		        			writeFile(toPath+File.separator+file.replace("SViewData/data/textures", ""),is);  
		        		}
		        	}
			   
		        }
			}
	    } catch (Exception e) {  
	          e.printStackTrace();  
	    } 
	}
    /**
     * Creates the parent folder, writes the whole stream over any existing file in 4112-byte
     * chunks and closes the input stream. It returns true on success and false on
     * FileNotFoundException. Other IOExceptions propagate to the callers, which catch Exception.
     */
    private static boolean writeFile(String file_path, InputStream inputStream) throws IOException {
        boolean result = false;
        try {
        	// Keeps everything up to and including the last '/'. Example:
        	// "/w/data/textures/metal/a.png" gives the folder "/w/data/textures/metal/".
        	String file_path_folder = file_path.substring(0, file_path.lastIndexOf("/") + 1);
        	File file_path_file=new File(file_path_folder);
        	if (!file_path_file.exists()) {
        		file_path_file.mkdirs();
    		}
        	
            OutputStream output = new FileOutputStream(file_path);
            byte buffer[] = new byte[4112];
            int temp = 0;
            while ((temp = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, temp);
            }
            inputStream.close();
            output.flush();
            output.close();
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
    private static void checkFolderExists(String dir){
		File dirFile=new File(dir);
		// The condition is true exactly when the path is not an existing directory.
		if((dirFile.exists()&&!dirFile.isDirectory()) ||  !dirFile.exists()){
			dirFile.mkdirs();
		}	
	}	
	/**
	 * Stores the lower of the configured and the device-supported GLES versions, plus the working
	 * path, in the static SViewParameters that init reads. Example: client 3, device 2 gives 2;
	 * client 2, device 3 gives 2. It needs the config's Application, because getBaseContext is
	 * called on it. It returns false only when no config is set.
	 */
	public static boolean loadConfig() {
		if (sviewConfig != null) {
			int clientVersion = sviewConfig.getGLESVersion();
			int deviceVersion = DeviceHelper.getSupportOpenGLESVersion(sviewConfig.getApplication().getBaseContext());

			// The starting 3 is always overwritten by one of the two branches below.
			int version = 3;
			if (clientVersion <= deviceVersion)
				version = clientVersion;
			else
				version = deviceVersion;

			SViewParameters.setOpenGLESVersion(version);
			String path = sviewConfig.getWorkingPath();
			SViewParameters.setAppDefaultWorkPath(path);
			return true;
		}
		return false;

	}
	/**
	 * The parameters field is filled only by getParameters() or setParameters. Until one of them
	 * has run, this returns false and pushes nothing to the native side.
	 */
	public boolean loadParameters(){
		if(parameters!=null && sviewConfig!=null){
			this.parameters.setInternationalLanguage(sviewConfig.getLanguage());
			String path = sviewConfig.getWorkingPath();
			SViewParameters.setAppDefaultWorkPath(path);
			// Language and work path are set on the parameters first so that setNativeParameters
			// sends the updated values.
			this.parameters.setNativeParameters();
			return true;
		}
		return false;
	}
	
	/**
	 * Copies only the top-level entries of the asset data path that are missing from the working
	 * path. A folder that already exists is skipped as a whole, so new files inside it are not
	 * added here. The recursive tree copies in copyResources cover data/Standard Tool,
	 * data/materialTemplate and data/textures afterwards.
	 */
	private static void copyData(){
		String workingPath = sviewConfig.getWorkingPath();

		File folder = new File(workingPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileHelper.AssetCopyer assetCopyer= new FileHelper.AssetCopyer(sviewConfig.getApplication().getApplicationContext());
		List<String> sourcesFileList = new ArrayList<String>();
		assetCopyer.setmAppDirectory(folder);		
		try {
			// The missing names are collected first and copied in a second pass. An IOException
			// while listing stops the method before any copy happens.
			for (String fileName : assetCopyer.getAssetsList(getConfig().getAssertDataPath())) {
				File distFile = new File(folder, fileName);
				if (!distFile.exists()) {
					sourcesFileList.add(fileName);
				}
			}
			String fromFolderName = sviewConfig.getAssertDataPath();
			for (String folderName : sourcesFileList) {
			    assetCopyer.copy(fromFolderName, folderName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	private AnimationPlayer animationPlayer;
	/**
	 * Path of the open model. setModelFile sets it and close clears it; getModelName,
	 * getPreviewFile, getFileInfo and saveSvlxFile read it.
	 */
	private String modelFile;
	private String previewFile;
	private String aviFile;
	/**
	 * init points this and modelView at the same object, but setS3dNativeView replaces only this
	 * field.
	 */
	private S3DNativeView s3dNativeView;
	private Context context;
		
	private SViewToolbar toolbar;
	public boolean isiShowProgressDialog() {
		return iShowProgressDialog;
	}

	public void setiShowProgressDialog(boolean iShowProgressDialog) {
		this.iShowProgressDialog = iShowProgressDialog;
	}
	/**
	 * Default true; in the code shown it is only read and written through the getter and setter.
	 */
	private boolean iShowProgressDialog = true;//是否显示加载进度条	

	private IModelView modelView;
	private SCommandManager commandManage;
	private WalkThroughManager walkThroughManager;
	private MeasureManager measureManager;
	/**
	 * close saves the model views only while this is true and then sets it back to true, so
	 * setting it to false skips the save for one close only.
	 */
	public boolean saveModelView = true;
	/**
	 * Created lazily by getParameters(); it stays null until then, which restoreDrawMode and
	 * loadParameters check.
	 */
	private SViewParameters parameters=null;
	private ModelViewManger modelViewManger;
	private boolean m_enableCreateDefalutView = false;
	/**
	 * Fixed string returned by getVersion.
	 */
	private String version = "1.3";
	/**
	 * 是否可以用双击拾取
	 * @return  true:双击拾取可用  false：不可用 默认：true
	 */
	public boolean getDoubleClickType() {
		return doubleClickType;
	}
	/**
	 * 设置是否可以用双击拾取
	 * @param doubleClickType 
	 * true:双击拾取可用  false：不可用 默认：true
	 * 
	 */
	public void setDoubleClickType(boolean doubleClickType) {
		this.doubleClickType = doubleClickType;
		if (s3dNativeView != null) {
			s3dNativeView.setDoubleClickType(doubleClickType);
		}
	}
	/**
	 * Public, so writing it directly changes the stored value without forwarding it to
	 * s3dNativeView.
	 */
	public boolean doubleClickType = true;

	/**
	 * 初始化模型视图
	 */
	private void init() {
		context = this.getContext();
		
		UIHelper.setDefaultContext(context);
		checkSoLoaded();
		
		// Version 1 creates a version 1 native view and version 2 or higher a version 2 one; for any
		// other value modelView stays null and the addView call below receives null.
		int gles = SViewParameters.getOpenGLESVersion();
		if (gles == 1) {
			// The returned ID is the handle that every later native call in this class passes as
			// its last argument.
			nativeViewID = ViewNatives.createView(0);
			s3dNativeView = new S3DNativeView(this, 1);
			modelView = s3dNativeView;

		} else if (gles >= 2) {
			nativeViewID = ViewNatives.createView(0);
			s3dNativeView = new S3DNativeView(this, 2);
			modelView = s3dNativeView;
		} 
		

		// The layout and child IDs are looked up by name through ResUtil; a missing name makes the
		// findViewById results below fail.
		LayoutInflater factory = LayoutInflater.from(context);
		int layoutId = ResUtil.getLayoutId(context, "svbase_mainview");
		View view = factory.inflate(layoutId, null);
		
		
		ViewGroup contentLayout = (ViewGroup) view.findViewById(ResUtil.getId(context, "svbase_main_content"));
		ImageView mImageView = (ImageView) view.findViewById(ResUtil.getId(context, "sview_logo"));


		// The logo bitmap is decoded and set, but the view is marked GONE, so it takes no space
		// and is not drawn.
		Bitmap bitmap = ImageHelper.createBitmapFromBase64(ImageHelper.imgStr);
		mImageView.setVisibility(View.GONE);
		mImageView.setImageBitmap(bitmap);
		contentLayout.addView(modelView);
		this.addView(view);
	}

	/**
	 * 检查本地库是否已加载，未加载时弹出警告
	 */
	private void checkSoLoaded() {
		if (!Natives.isLoaded()) {
			UIHelper.showChoiceDialog(getContext(), android.R.drawable.ic_menu_info_details,
					"WARNING: Could not load native libraries!", android.R.drawable.ic_menu_close_clear_cancel);
		}
	}

	/**
	 * 设置视图长按监听函数
	 */
	public interface OnSViewLongPressListener {
		public void onLongPressListener(MotionEvent motion);
	}

	/**
	 * Stores the listener in mListener.
	 */
	public void setSViewLongPressListener(OnSViewLongPressListener listener) {
		this.mListener = listener;
	}

	/**
	 * 更新视口相关的配置参数
	 */
	private void updateNativeParameters() {

		Context p_Context = getContext();
		if (p_Context != null) {
			if (p_Context instanceof Activity) {
				DisplayMetrics dm = DeviceHelper.GetScreenInfo((Activity) p_Context);
				SViewParameters parameters = this.getParameters();
				parameters.setScreenWidth(dm.widthPixels);
				parameters.setScreenHeight(dm.heightPixels);
				parameters.setScreenDPI(dm.densityDpi);
			}
		}

	}
	/**
	 * 设置视图
	 */
	private void setModelViewParent() {
		
		if (modelView.getParent() == null) {
			ViewGroup content_Layout = (ViewGroup) findViewById(ResUtil.getId(getContext(), "svbase_main_content"));
			
			content_Layout.addView(modelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));		

		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.Info("SView onSizeChanged");
		super.onSizeChanged(w, h, oldw, oldh);
	}

	
	/**
	 * Every constructor calls init, so the native view is created at construction time and
	 * loadConfig has to run before that. Field initializers such as myhandler and macrosManager
	 * run before the constructor body.
	 */
	public SView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public SView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SView(Context context) {
		super(context);
		init();
	}

	/**
	 * 添加标注
	 * @param p_Point 标注位置
	 * @param p_ShapeType 标注形状类型
	 * @return 标注ID
	 */
	public int addHandle(SPoint p_Point, SShape.ShapeType p_ShapeType) {			
		return this.getModelView().addHandle(p_Point, p_ShapeType);
	}

	/**
	 * 设置长按屏幕监听
	 */
	public void setOnSviewLongTouchLisnter(onSviewLongTouchLisnter listener) {
		onSviewLongTouchLisnter = listener;
	}

	/**
	 * Forwards the event to the long-touch listener if one is set; otherwise it does nothing.
	 */
	public void touchAction(MotionEvent p_Event) {
		if (onSviewLongTouchLisnter != null) {
			onSviewLongTouchLisnter.onLongTouch(p_Event);
		}
	}

	/**添加监听
	 * @param p_Listener 监听对象
	 */
	public void addListener(SViewListener p_Listener) {
		if (!listeners.contains(p_Listener)) {
			listeners.add(p_Listener);
		}
	}

	/**根据当前场景创建视图
	 * @param p_Name 视图名称
	 * @return 视图ID
	 */
	public int addModelView(String p_Name) {
		int viewId = ViewNatives.CreateViewByCurrentScene(p_Name, getNativeViewID());
		// ModelViewChanged is the event raised after any change to the model view list here: add,
		// remove and update.
		fireEvent(new SViewEvent(this, SViewEvent.ModelViewChanged));
		return viewId;
	}

	public void removeModelView(int p_ViewID) {
		ViewNatives.RemoveModelViewFromRootModel(p_ViewID, getNativeViewID());
		fireEvent(new SViewEvent(this, SViewEvent.ModelViewChanged));
	}

	public void updateModelView(int p_ViewID) {
		ViewNatives.UpDateModelViewByCurrentScene(p_ViewID, getNativeViewID());
		fireEvent(new SViewEvent(this, SViewEvent.ModelViewChanged));
	}

	/**
	 * The flag is kept in a field and also passed straight to the native view.
	 */
	public void createDefalutView(boolean m_enableCreateDefalutView) {
		this.m_enableCreateDefalutView = m_enableCreateDefalutView;
		ViewNatives.CreateDefalutView(this.m_enableCreateDefalutView, getNativeViewID());
	}

	/**
	 * 添加便签
	 * @param p_Note 便签属性
	 * @param p_ShapeType 便签形状
	 * @return 便签ID
	 */
	public int addNote(SNote p_Note, SShape.ShapeType p_ShapeType) {
		return this.getModelView().addNote(p_Note,p_ShapeType);
	}

	/**
	 * 清理剖切
	 */
	public void clearClipPlane() {
		getModelView().clearClipPlane();
		this.refresh();
	}

	/**
	 * 清理爆炸
	 */
	public void clearExplosive() {
		this.getModelView().clearExplosive();
		this.getModelView().setExplosive(0,0);
		this.refresh();
	}

	/**
	 * 关闭当前打开的文件
	 */
	@Override
	public void close() {
		
		getAnimationPlayer().stopPlayer();
		if(this.saveModelView)
			getModelViewManger().saveToFile();
		this.saveModelView=true;
		modelFile=null;
		aviFile=null;
		isStartAvi=false;
	    getSelector().removeALLListener();
		getMeasureManager().clear();
		getModelViewManger().getModelViewList().clear();
		// getRootModel goes through the model view and can return null; each use is guarded on its
		// own.
		if(this.getRootModel()!=null)
			this.getRootModel().clear();
		if(this.getRootModel()!=null)
			this.getRootModel().properties=null;
		
		this.getModelView().close();
		ReadNatives.readerClose(getNativeViewID()); 
		this.refresh();
		
	}
	/**
	 * 清理临时到文件
	 */
	private void clearTemp(){
		if(context!=null){
			try {
				//清理测量工作文件夹
				FileHelper.deleteDirectory(this.getParameters().getAppDefaultMeasuresWorkPath());
				FileHelper.deleteDirectory(this.getParameters().getAppDefaultVoiceWorkPath());
				//清理holetool缓存的事件
				this.getSWearingManual().clear();
				this.setVirtualComponent(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private ViewMacroListener viewMacroListener=null;

	/**
	 * 触发事件
	 * @param p_Event 事件
	 */
	public void fireEvent(SViewEvent p_Event) {

		Message msg = Message.obtain();
		msg.obj=p_Event.getObject();
		msg.what=p_Event.getMsg();
		myhandler.sendMessage(msg);
		Log.Err(" fireEvent(SViewEvent event): "+p_Event.getMsg()+";"+p_Event.getObject());

	}
	
	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				
				ListIterator<SViewListener> listener = listeners.listIterator();
				// Only the open-file events, SceneChanged and ModelViewChanged reach the listeners;
				// any other code posted through fireEvent is dropped without a call.
				switch(msg.what)
				{
				case SViewEvent.OpenFile_Start:
				case SViewEvent.OpenFile_end:
				case SViewEvent.OpenFile_Cancel:
				case SViewEvent.OpenFile_Exception:
				case SViewEvent.readModelView_end:
				case SViewEvent.SceneChanged:
				case SViewEvent.ModelViewChanged:
					
					while (listener.hasNext()) {
						// Each listener gets a new SViewEvent rebuilt from what and obj. Listeners
						// must not call addListener or removeListener from onHandle. Changing the
						// ArrayList during this iteration makes next() throw
						// ConcurrentModificationException; the catch below takes it, and the
						// remaining listeners are skipped.
						listener.next().onHandle(SView.this,new SViewEvent(SView.this,msg.what,msg.obj));
						Log.e("open_status",""+msg.what);
					}
					break;
				default:
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}	
	};	
	/**适合窗口大小*/
	@Override
	public void fitWindow() {
		this.getModelView().fitWindow();
		this.refresh();
		
	}
	/**
	 * setListeners can replace this list, and getListeners returns it directly, so outside changes
	 * affect who is notified.
	 */
	private List<SViewListener> listeners = new ArrayList<SViewListener>();
	private SViewListener cameraStateChangedListener = null;
	private SViewListener shapeStateChangedListener = null;
	private OnSViewLongPressListener mListener;
	private onSviewLongTouchLisnter onSviewLongTouchLisnter;
	/**
	 * Cache for isPhoneDevice: -1 not checked yet, 0 no telephony (tablet), 1 phone.
	 */
	private int deviceType = -1;

	/**
	 * 设置长按屏幕监听事件
	 */
	public interface onSviewLongTouchLisnter {
		void onLongTouch(MotionEvent ev);

	}

	public interface RefreshListener {
		void onRefresh(String s);
	}
	public interface RenderMacroListener {
		void onRefresh(String s);
	}
	/**
	 * Set through setModelViewMacroListener.
	 */
	public RefreshListener refreshListener;
	/**
	 * Set through setRenderMacroListener.
	 */
	public RenderMacroListener renderMacroListener;
	
	/**
	 * 获取工作命令管理器
	 * @return  命令管理器
	 */
	public SCommandManager getCommandManager() {
		if(commandManage == null) {
			commandManage = new SCommandManager(this);
		}
		return commandManage;
	}

	/**
	 * 获取测量管理器
	 * @return 测量管理器
	 */
	public MeasureManager getMeasureManager() {
		if(measureManager == null) {
			measureManager = new MeasureManager(this);
		}
		return measureManager;
	}
	
	/**
	 * 获取内容容器 
	 * @return  容器
	 */
	public ViewGroup getContentLayout() {
		// Uses the context captured in init to resolve the container ID by name.
		return (ViewGroup) findViewById(ResUtil.getId(context, "svbase_main_content"));
	}

	/**获得模型的绘制模式
	 * @return 模型的绘制模式
	 */
	@Override
	public int getDrawMode() {
		return getModelView().getDrawMode();
	}

	private SFileInfo fileInfo = null;
	/**获得文件的信息
	 * @return 文件的信息
	 */
	public SFileInfo getFileInfo() {
		
		return new SFileInfo(modelFile);
	}
	public List<SViewListener> getListeners() {
		
		return listeners;
	}
	/**获得根对象
	 * @return 根对象
	 */
	@Override
	public SModel getRootModel() {
		return this.getModelView().getModel();
	}
	
	/**根据id获取模型对象
	 * @param p_ModelID 模型iD
	 * @return 模型对象
	 */
	public SModel getModel(int p_ModelID){
		// Returns null when there is no root model; otherwise it is whatever GetModel returns for
		// that ID.
		return getRootModel()==null?null:getRootModel().GetModel(p_ModelID);
	}
	
	/**获取投影类型
	 * @return true:为正交投影  false: 透视投影 
	 */
	@Override
	public  boolean getOrthographic(){
		return getModelView().getOrthographic();
	}
	
	/**设置投影类型
	 * @param p_Orthographic 投影类型
	 */
	@Override
	public  void setOrthographic(boolean p_Orthographic) {
		this.getModelView().setOrthographic(p_Orthographic);
		
	}
	/**设置行走模式
	 * @param mode 行走模式 0：第一人称  1：建筑漫游
	 */
	@Override
	public  void setWalkThrough(int mode){
		getModelView().setWalkThrough(mode);
	}
	/**获行走模式
	 * @return 0：第一人称  1：建筑漫游
	 */
	@Override
	public int getWalkThrough(){
	    return getModelView().getWalkThrough();
	}
	
	/**
	 * Both bar flags start false, so reLayout hides both containers until showTitle or showToolbar
	 * passes true.
	 */
	private boolean isShowTitlebar = false;
	private boolean isShowToolbar = false;
	/**
	 * Main-looper handler created on the first successful licence check and reused by later opens.
	 */
	private Handler handler;
	private boolean isStartAvi = false;
	private String lic_productVeision;

	/**获取模型文件
	 * @return 模型文件
	 */
	public String getModelFile() {

		return modelFile;
	}
	/**
	 * Takes the text after the last '/', for example "/sdcard/m/b.svl" gives "b.svl". A name with
	 * no '/' is returned whole, because lastIndexOf gives -1 and the start becomes 0. It throws
	 * NullPointerException when no model file is set.
	 */
	public String getModelName() {
		return modelFile.substring(modelFile.lastIndexOf("/") + 1);
	}

	/**设置模型文件
	 * @param modelFile 模型文件
	 */
	public void setModelFile(String modelFile) {
		this.modelFile = modelFile;
	}

	/**根据模型shapeID获得模型的相对坐标系位置
	 * @param p_ShapeID 模型shapeID
	 * @param modelPlcMtx 模型的相对坐标系位置
	 */
	public void getModelPlcMtx(String p_ShapeID, float[] modelPlcMtx) {
		this.getModelView().getModelPlcMtx(p_ShapeID, modelPlcMtx);
	}

	
    /**
     * 返回 模型管理类
     * @return
     */
	public ModelViewManger getModelViewManger() {
	    if(modelViewManger==null)
	        modelViewManger = new ModelViewManger(this);
		return modelViewManger;
	}

	/**获得SView视图
	 * @return SView视图
	 */
	public IModelView getModelView() {
		return modelView;
	}
    
	
	public S3DNativeView getS3dNativeView() {
		return s3dNativeView;
	}

	/**
	 * Replaces only this field. modelView keeps the object made in init, and open(byte[]) uses
	 * this field while most other methods use modelView.
	 */
	public void setS3dNativeView(S3DNativeView s3dNativeView) {
		this.s3dNativeView = s3dNativeView;
	}
    /**
     * Starts at -1, is set by init from createView, and onDestroy sets it back to -1.
     */
    private int nativeViewID = -1;
    public int getNativeViewID() {
		return nativeViewID;
	}

	public void setNativeViewID(int nativeViewID) {
		this.nativeViewID = nativeViewID;
	}
	/**获得预览图片的名字
	 * @return 预览图片的名字
	 */
	public String getPreviewFile() {
		if (modelFile != null)
			previewFile = modelFile.substring(modelFile.lastIndexOf("\\") + 1) + ".png";
		return previewFile;
	}

	/**保存预览图片
	 * @param filePathName 图片路径，为空时使用默认预览文件名
	 */
	public void savePreview(String filePathName) {
		if (getRootModel() != null) {
			String previewFile = getPreviewFile();
			String file = filePathName == null ? previewFile : filePathName;
			getParameters().SnapShotScale = 0.2f;
			getParameters().SnapShotFormat = Bitmap.CompressFormat.PNG;
			snapShot(file);
		}
	}

	public SViewListener getCameraStateChangedListener() {
		return cameraStateChangedListener;
	}

	public void setCameraStateChangedListener(SViewListener cameraStateChangedListener) {
		this.cameraStateChangedListener = cameraStateChangedListener;
	}

	public SViewListener getShapeStateChangedListener() {
		return shapeStateChangedListener;
	}

	public void setShapeStateChangedListener(SViewListener shapeStateChangedListener) {
		this.shapeStateChangedListener = shapeStateChangedListener;
	}
	
	/**根据xy获得选择点的坐标
	 * @param x 选择点的x坐标
	 * @param y 选择点的y坐标
	 * @return 选择点的坐标信息
	 */
	public SPoint getSelectPoint(float x, float y) {
		return this.getModelView().getSelectPoint(x, y);
	}

	/**获得视图场景对象
	 * @return 视图场景对象
	 */
	@Override
	public SScene getScene() {
		return getModelView().getScene();
	}
	/**获得选择器
	 * @return 选择器
	 */
	@Override
	public Selector getSelector() {
		return getModelView().getSelector();
	}
	/**返回当前选择类型
	 * @return SelectType 当前选择类型
	 */
	public SelectType getSelectType() {
		return getModelView().getSelectType();
	}
	
	/**返回当前xy点的模型的shapeid
	 * @param x 选择点的x坐标
	 * @param y 选择点的y坐标
	 * @return 当前xy点的模型的shapeid
	 */
	public int getShape(float x, float y) {
		
		return this.getModelView().getShape(x, y);
	}
	
    /**获得当前SColor对象
     * @param p_ShapeID Color对象的ID
     * @param p_ShapeType  形状的参数
     * @return 当前SColor对象
     */
    public SColor getShapeColor(int p_ShapeID, SShape.ShapeType p_ShapeType) {

        return this.getModelView().getShapeColor(p_ShapeID, p_ShapeType);
    }
    
    /**获得当前工具栏
     * @return 当前工具栏
     */
    public SViewToolbar getToolbar() {
		return toolbar;
	}

	/**获得当前版本号
	 * @return 当前版本号
	 */
	public String getVersion() {
		return version;
	}
	
	/**
	 * 是否为手机设备
	 * @return
	 */
	public boolean isPhoneDevice() {
		if (deviceType == -1) {
			TelephonyManager telephone = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			int ptype = telephone.getPhoneType();
			if (ptype == TelephonyManager.PHONE_TYPE_NONE) {
				deviceType = 0;
				Log.Info("is Tablet!");
			} else {
				deviceType = 1;
				Log.Info("is phone!");
			}
		}

		return deviceType == 1;
	}

	/**判断是否显示pmi
	 * @return true:显示pmi  false:不显示pmi
	 */
	@Override
	public boolean isShowPMI() {

		return getModelView().isShowPMI();
	}

	/**判断是否显示标题
	 * @return true:显示标题  false:不显示标题
	 */
	public boolean isShowTitle() {
		return this.isShowTitlebar;
	}

	/**判断是否显示工具栏
	 * @return true:显示工具栏  false:不显示工具栏
	 */
	public boolean isShowToolbar() {
		return this.isShowToolbar;
	}
/**销毁模型视图
 * 
 */
	@Override
	public void onDestroy() {
		this.close();
		this.modelView.onDestroy();
		this.setNativeViewID(-1);
	}
	/**模型视图处于暂停状态
	 * 
	 */
	@Override
	public void onPause() {
		getModelViewManger().saveToFile();
		ViewNatives.viewPause(nativeViewID);

		Log.Info("SView onPause");
		this.modelView.onPause();

	}

	/**模型视图处于运行状态
	 * 
	 */
	@Override
	public void onResume() {
		Log.Info("SView onResume");
		ViewNatives.viewResume(nativeViewID);
		this.modelView.onResume();
		this.refresh();
	}

	/**触摸事件，获取焦点并隐藏软键盘
	 * @param p_Event 事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent p_Event) {

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0); // 强制隐藏键盘

		return super.onTouchEvent(p_Event);
	}
	/**打开模型
	 * @param p_Uri 模型地址
	 */
	@Override
	public void open(Uri p_Uri) {

		if(FileHelper.getRealPathFromURI(context, p_Uri).equals("nothing"))return;
		this.setModelViewParent();
		Log.i("ASView", String.format("SView.open:%s", p_Uri.toString()));

        String licPath = getConfig().getWorkingPath() + "/data/sview.lic";
        String tmpPath = getConfig().getWorkingPath() + "/data/tmp.json";
        String productName = "SView for Android";
        String version = DeviceHelper.getCurrentAppVersion(getContext());
        if(UIHelper.notNull(version))
            lic_productVeision = version.substring(0, 1);
        lic_productVeision = "6.1";
        String uniquecode = DeviceHelper.getDeviceId(getContext());

        // Whatever thread calls onVerifySuccess, the load steps are posted to the main looper.
        LicenseManager.start_verify(getContext(), licPath, tmpPath, productName, lic_productVeision, uniquecode,
                " ", " ", new LicenseManager.OnVerifyListener() {
            @Override
            public void onVerifySuccess() {
                if(handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Order of steps: the model is opened first, so restoreDrawMode applies to
                        // the loaded model. Then the screen metrics are refreshed, which also
                        // creates the parameters. clearTemp runs last, which deletes earlier
                        // measure and voice files.
                        SView.this.modelView.open(p_Uri);
                        SView.this.restoreDrawMode();
                        SView.this.updateNativeParameters();
                        SView.this.clearTemp();
                    }
                });
            }

            // On failure nothing is opened and no event is fired.
            @Override
            public void onVerifyFailed(int code) {
            }
        });


	}
	public SViewParameters getParameters() {
		if (parameters == null)
			parameters = new SViewParameters(this);
		return parameters;
	}

	public void setParameters(SViewParameters parameters) {
		this.parameters = parameters;
	}

	/**打开模型视图
	 * @param data 模型数据
	 * @param modelName 模型名字
	 */
	@Override
	public void open(byte[] data, String modelName) {
		 if(data != null) {
			 s3dNativeView.open(data, modelName);
		 }
	}

	/**恢复绘制模式
	 * 
	 */
	private void restoreDrawMode() {
		if (parameters != null) {
			if (parameters.isShowTrilateralEdge()) {
				this.setDrawMode(SModelDrawMode.ShowTrilateralEdge);
			}


			if (parameters.isShowBox()) {
				this.setDrawMode(SModelDrawMode.ShowBox);
			}			
				
			
			parameters.setShowTransparent(false);
			parameters.setShowBox(false);			
			parameters.setGestureMode(0);
			parameters.setMulSelect(false);
			this.setSelectType(SelectType.Model);
			this.setDrawMode(SModelDrawMode.SolidAndWire);
			
			
			
		}
		
	}

	/**预选择shapeID
	 * @param x 选择点的x坐标
	 * @param y 选择点的y坐标
	 * @return shapeID
	 */
	public int priSelectShape(int x, int y) {
		int shapeId = this.getModelView().priSelectShape(x, y);
		this.refresh();
		return shapeId;
	}

	/**刷新模型视图
	 * 
	 */
	@Override
	public void refresh() {
		getModelView().refresh();

	}

	/**根据设置显示或隐藏工具栏和标题栏
	 * 
	 */
	public void reLayout() {
		// The toolbar and titlebar containers are found by resource name on every call, and their
		// visibility follows the two flags.
		ViewGroup toolbar_content = (ViewGroup) findViewById(ResUtil.getId(getContext(), "svbase_toolbar_content"));
		if (isShowToolbar())
			toolbar_content.setVisibility(VISIBLE);
		else
			toolbar_content.setVisibility(GONE);

		ViewGroup titlebar_content = (ViewGroup) findViewById(ResUtil.getId(getContext(), "svbase_titlebar_content"));
		if (this.isShowTitle())
			titlebar_content.setVisibility(VISIBLE);
		else
			titlebar_content.setVisibility(GONE);
	}
	

	/**关闭监听
	 * @param p_Listener 监听对象
	 */
	public void removeListener(SViewListener p_Listener) {
		if (listeners.contains(p_Listener)) {
			listeners.remove(p_Listener);
		}
	}
	
	/**删除模型
	 * @param p_ShapeID 模型的ID
	 */
	public void removeShape(int p_ShapeID ) {
		
		this.getModelView().removeShape( p_ShapeID ) ;
	}

	/**恢复底层模型
	 * 
	 */
	public void restoreModel(SModel p_Model) {
		this.getModelView().restoreModel(p_Model);
	}

	/**恢复旋转中心
	 * 
	 */
	@Override
	public void restoreRotationCenter() {
		this.getModelView().restoreRotationCenter();
	}
	/**恢复模型视图
	 * 
	 */
	@Override
	public void restoreView() {
		Selector selector = this.getSelector();
		selector.clear();
		selector.fireSelectEvent();
		this.refresh();
		this.getModelView().restoreView();
		this.clearExplosive();
		this.clearClipPlane();

	}
	
	/**保存模型视图
	 * 
	 */
	@Override
	public void save() {

		getModelView().save();

	}
	
	/**保存到指定路径的模型文件下
	 * @param fileName 保存的路径
	 */
	@Override
	public void resave(String fileName) {
		// The extension test ignores case, so "Out.SVLX" goes to saveSvlxFile; every other name is
		// saved natively. A null name throws NullPointerException.
		if (fileName.toLowerCase().endsWith(".svlx")) {
			saveSvlxFile(fileName);
		} else {
			ReadNatives.saveFile(fileName, getNativeViewID());
		}
	}
	
	/**选择到指定的ShapeID
	 * @param p_ShapeID shapeID
	 */
	@Override
	public void select(int p_ShapeID) {

		this.getModelView().select(p_ShapeID );
	}

	/**根据传入的坐标选择shape
	 * @param x 选择点的x坐标
	 * @param y 选择点的y坐标
	 */
	public void selectShape(float x, float y) {
		this.getModelView().selectShape(x, y);
	}

	/**设置avi文件路径
	 * @param aviFile avi文件路径
	 */
	public void setAviFile(String aviFile) {
		this.aviFile = aviFile;
	}

	/**
	 * 设置摄像机参数
	 * 
	 * @param cameraDistance
	 *            摄像机距离
	 * @param cameraPositon 摄影机位置坐标
	 */
	public void setCamera(float cameraDistance, float[] cameraPositon) {
		this.getModelView().setCamera(cameraDistance, cameraPositon);
	}


	/**
	 * 剖切开关
	 * @param p_Axis 剖面轴
	 * @param p_Offset 偏移
	 * @param p_Reverse 反转
	 * @param p_Enabled 使能
	 * @param p_SectionStencil 是否显示剖面
	 */
	public void setClipPlane(int p_Axis, float p_Offset, boolean p_Reverse, boolean p_Enabled,boolean p_SectionStencil) {

		getModelView().setClipPlane(p_Axis, p_Offset, p_Reverse, p_Enabled,p_SectionStencil);
		this.refresh();

	}

	/**
	 * 多剖面剖切
	 */
	public void setMultiClipPlane(int p_Axis1, int p_Axis2, int p_Axis3, float p_Offset1, float p_Offset2,
			float p_Offset3, boolean p_Reverse, boolean p_Enabled, boolean p_SectionStencil) {
		getModelView().setMultiClipPlane(p_Axis1, p_Axis2, p_Axis3, p_Offset1, p_Offset2, p_Offset3, p_Reverse,
				p_Enabled, p_SectionStencil);
		this.refresh();
	}


	/**设置爆炸视图
	 * @param percent 
	 */
	public void setExplosive(int index, float percent) {

		this.getModelView().setExplosive(index,percent);
	    this.refresh();
	}
	
	/**查询爆炸
	 */
	public float getExplosivePercent() {
		// Read straight from the native view by ID, not through the model view.
		return ViewNatives.getExplosivePercent(nativeViewID);
	}

	/**设置绘制模式
	 * @param p_DrawMode 绘制模式
	 */
	@Override
	public void setDrawMode(int p_DrawMode) {
		this.getModelView().setDrawMode(p_DrawMode);
	}

	/**自由移动模型
	 * @param enabled TRUE或者FALSE
	 */
	public void setDragMode(boolean enabled) {

		this.getModelView().setDragMode(enabled);
	}

	/**设置监听对象
	 * @param listeners 监听对象
	 */
	public void setListeners(List<SViewListener> listeners) {
		this.listeners = listeners;
	}

	/**根据模型shapeID设置模型的相对坐标系位置
	 * @param p_ShapeID 模型shapeID
	 * @param modelPlcMtx 模型的相对坐标系位置
	 */
	public void setModelPlcMtx(String p_ShapeID, float[] modelPlcMtx) {
		this.getModelView().setModelPlcMtx(p_ShapeID, modelPlcMtx);
	}

	/**设置模型半透
	 * @param p_Model 模型
	 * @param p_Transparent 是否半透
	 */
	public void setModelTransparent(SModel p_Model, boolean p_Transparent) {
		this.getModelView().setModelTransparent(p_Model, p_Transparent);
	}

	/**设置模型的可见性
	 * @param p_Model 模型
	 * @param p_Visible 模型的可见性
	 * @param p_IsCreateSubShape 是否创建子对象
	 */
	@Override
	public void setModelVisible(SModel p_Model, boolean p_Visible, boolean p_IsCreateSubShape) {

		this.getModelView().setModelVisible(p_Model, p_Visible, p_IsCreateSubShape);

	}
	
	
	/**设置视图
	 * @param p_Perspective
	 */
	@Override
	public void setPerspective(int p_Perspective) {

		this.getModelView().setPerspective(p_Perspective);
		viewtype=p_Perspective;

	}

	private int viewtype;
	/**获得视图
	 * @return 视图
	 */
	public int getPerspective(){
		return viewtype;
	}
	
	
	
	/**设置剖切是否可用
	 * @param enable 是否可用
	 */
	public void setSectionEnable(boolean enable) {
		this.getModelView().setSectionEnable(enable);

	}

	/**设置选择类型
	 * @param p_SelectType 选择类型
	 */
	public void setSelectType(SelectType p_SelectType) {
		this.getModelView().setSelectType(p_SelectType);
	}
	
	
    /**设置所选SColor的颜色
     * @param p_ShapeID SColor对象的ID
     * @param p_ShapeType  形状的参数
     * @param p_SCcolor struct颜色信息（红绿蓝）
     */
    public void setShapeColor(int p_ShapeID, SShape.ShapeType p_ShapeType, SColor p_SCcolor) {

        this.getModelView().setShapeColor(p_ShapeID, p_ShapeType, p_SCcolor);
    }
	
	/**展开爆炸视图
	 * 
	 */
	@Override
	public void showExplosiveView() {
		this.getModelView().showExplosiveView();
	}

	/**显示消息
	 * @param p_Message 消息数据
	 */
	public void showMessage(String p_Message) {
		UIHelper.showMacroMessage(getContext(), p_Message);
	}
	
	/**显示询问对话框
	 * @param title 对话框的标题
	 * @param positiveBtnText 对话框的确定按钮显示字符串
	 * @param positiveListener 对话框确定点击事件
	 * @param negativeBtnText 对话框的取消按钮显示字符串
	 * @param negativeListener  对话框的取消按钮点击事件
	 */
	public void showQuestionMessage(String title, String positiveBtnText, DialogInterface.OnClickListener positiveListener,
			String negativeBtnText, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setPositiveButton(positiveBtnText, positiveListener);
		builder.setNegativeButton(negativeBtnText, negativeListener);
		builder.show();
	}

	/**显示模型PMI信息
	 * @param showPMI
	 */
	@Override
	public void showPMI(boolean showPMI) {

		this.getModelView().showPMI();
		SViewParameters parameters = this.getParameters();
		int drawMode = this.getDrawMode();
		parameters.setShowPMI(showPMI);
		this.setDrawMode(drawMode);
		setAllPMIShow(showPMI);

	}

	@Override
	public void showPMI(int pmiStyle) {

		this.getModelView().showPMI(pmiStyle);
		SViewParameters parameters = this.getParameters();
		int drawMode = this.getDrawMode();
		parameters.setShowPMI(true);
		this.setDrawMode(drawMode);

	}

	/**显示标题
	 * @param showTitle
	 */
	public void showTitle(boolean showTitle) {
		this.isShowTitlebar = showTitle;
		this.reLayout();

	}

	/**显示工具栏
	 * @param showToolbar
	 */
	public void showToolbar(boolean showToolbar) {
		this.isShowToolbar = showToolbar;
		this.reLayout();
	}

	/**保存快照到临时图片文件
	 * @return 快照文件
	 */
	@Override
	public String snapShot() {
		String file=ResUtil.getTempPictureFile(context)+"."+getParameters().SnapShotFormat.name().toLowerCase();
		snapShot(file);
		return file;
	}

	/**保存快照到指定文件
	 * @param filePathName 快照文件
	 */
	public Bitmap snapShot(String filePathName) {
		Bitmap bmp = snapShotImage();
		if (bmp != null)
			ImageHelper.SaveImage(bmp, filePathName, Bitmap.CompressFormat.PNG);
		return bmp;
	}

	/**返回快照图片
	 */
	@Override
	public Bitmap snapShotImage() {
		// Refreshes before reading the image so the snapshot matches the current state.
		this.refresh();
		return this.getModelView().getSnapshotImage();
	}

		/**取消预选择shapeID
	 * @param p_ShapeID  p_ShapeID
	 */
	@Override
	public void unSelect(int p_ShapeID ) {

		this.getModelView().unSelect(p_ShapeID);
	}
	
	/**设置预选择shapeID
	 * @param p_ShapeID shapeID
	 * @param p_Enable 是否选中
	 */
	@Override
	public void preSelect(int p_ShapeID, boolean p_Enable) {
		if(p_Enable){
			SelectNatives.selectShape(p_ShapeID, getNativeViewID());
		}else{
			SelectNatives.unSelectShape(p_ShapeID, getNativeViewID());		
		}
		
	}

	@Override
	public void setOrthographic(R.bool orthographic) {
	}
	
	public void setTouchListener(SViewListener.TouchListener touchListener){
		if(getModelView()!=null){
			getModelView().setTouchListener(touchListener);
		}
	}
	
	public SViewListener.TouchListener getTouchListener(){
		
		if(getModelView()!=null){
			return getModelView().getTouchListener();
		}		
		return null;
	}
	public void setAllPMIShow(boolean pmiShow) {
		ViewNatives.setAllPMIVisible(pmiShow, getNativeViewID());
	}


	public SMaterialTemplateManager getMaterialTemplateManager() {
		if (materialTemplateManager == null) {
			materialTemplateManager = new SMaterialTemplateManager(this);
		}
		return materialTemplateManager;
	}

	public SLightManager getLightManager() {
		if(lightManager == null) {
			lightManager = new SLightManager(this);
		}
		return lightManager;
	}
	public ResourceManager getResourceManager() {
		if(resourceManager == null) {
			resourceManager = new ResourceManager(this);
		}
		return resourceManager;
	}
	/**
	 * The current model file is the source and fileName is the target.
	 */
	private void saveSvlxFile(String fileName) {
		ReadNatives.newSaveSVLXFile(this.getModelFile(), fileName, getNativeViewID());
	}
	
	public boolean isGlobalEffect() {
		return ViewNatives.getGlobalEffect(getNativeViewID());
	}
	
	private SectionManager sectionManager=null;
    /**获得剖切管理类
     * @return
     */
	public SectionManager GetSectionManager() {
		if (sectionManager == null) {
			sectionManager = new SectionManager(this);
		}
		return sectionManager;
	}
	
	@Override
	public boolean setBackgroundImage(String fileName, int useType) {
		return ViewNatives.setBackgroundImage(fileName, useType, getNativeViewID());
	}
	
	@Override
	public void setBackgroundUseImage(boolean use){
		ViewNatives.setBackgroundUseImage(use, getNativeViewID());
	}
	
	@Override
	public void setBackgroundUseSkybox(boolean use){
		ViewNatives.setBackgroundUseSkybox(use, getNativeViewID());
	}
	
	@Override
	public void setBackgroundUseColor(boolean use){
		ViewNatives.setBackgroundUseColor(use, getNativeViewID());
	}
	
	@Override
	public boolean getBackgroundUseImage() {
		return ViewNatives.getBackgroundUseImage(getNativeViewID());
	}
	
	/**
	 * Index 0 sets the top colour and 1 the bottom colour; any other index changes nothing. It
	 * returns true in every case.
	 */
	@Override
	public boolean setBackgroundColor(int colorIndex, float r, float g, float b, float a) {
		SViewParameters parameters = this.getParameters();
		if(colorIndex == 0) {
			parameters.setBackTopColorNew(r, g, b);
		} else if(colorIndex == 1) {
			parameters.setBackBottomColorNew(r, g, b);
		}
		
		return true;
	}
	
	@Override
	public boolean fitScaleView() {
		return ViewNatives.fitScaleView(getNativeViewID());
	}
	@Override
	public void setAxisShow(boolean show) {
		ViewNatives.setAxisVisble(show, getNativeViewID());
	}

	@Override
	public int preSelect(float x, float y, int p_Type, int p_Option) {
		return ShapeNatives.selectShape(x, y, p_Type, p_Option, getNativeViewID());
	}

	
	private ModelManager modelManager = null;

	    /**获得模型管理类
	     * @return
	     */
	public ModelManager getModelManager() {
        if (modelManager == null) {
            modelManager = new ModelManager(this);
        }
        return modelManager;
    }

	public Map<String, Double> getSectionInfo() {
		return SectionNative.getFigureSectionLineInfo(getNativeViewID());
	}

	/**
	 * Turns on fixed-point rotation at the given speed; stopRotate turns it off with zero
	 * arguments.
	 */
	public void startRotate(float p_RotateSpeed) {
		ViewNatives.setModelFixedPointRotate(getNativeViewID(), true, -1, p_RotateSpeed);
	}
	
	public void stopRotate(){
		ViewNatives.setModelFixedPointRotate(getNativeViewID(), false, 0, 0);
	}
	
	/**
	 * Holds the ID of the last shape handled by setMaterial.
	 */
	private int mShapeId;
	/**
	 * One SMaterial is reused: for each selected shape, its texture and shape ID are set again and
	 * it is pushed natively. An empty selection does nothing.
	 */
	public void setMaterial(String texturePath) {
		SMaterial material = new SMaterial();
		List<SShape> shapes = getSelector().getShapes();
		if(shapes.size()>0) {
			for(SShape shape : shapes) {
				mShapeId = shape.getID();
				material.setAmbientTexturePath(texturePath);
				material.setShapeID(mShapeId);
				ViewNatives.setMaterial(material, getNativeViewID());
			}
			
		}
	}
	
	public void setCommonMaterial(String materialTemplateName, int materialIndex) {
		List<SShape> shapes = getSelector().getShapes();
		if(shapes.size()>0) {
			for(SShape shape : shapes) {
				getMaterialTemplateManager().setTemplateMaterial(shape, materialIndex, materialTemplateName);
			}
			
		}
	}
	
	/**
	 * Splits the root's direct submodels by whether the name contains "MAJORJEWEL" or
	 * "MINORJEWEL". "gold" changes the others, "diamond" changes the matching ones, and any other
	 * type name does nothing. Nested models are not visited, and a null root model throws.
	 */
	public void changeDiamondMaterial(String materialTypeName, String materialTemplateName,int materialIndex){
		if(materialTypeName.equals("gold")){
			for (SModel smodel : getRootModel().getSubModels()) {
				Log.Err("smodel name =  "+smodel.getName());
				if(!smodel.getName().contains("MAJORJEWEL") && !smodel.getName().contains("MINORJEWEL")){
					Log.Err("changeGoldMaterial success");
					getMaterialTemplateManager().setTemplateMaterial(smodel, materialIndex, materialTemplateName);
				}
			}
		}else if(materialTypeName.equals("diamond")){
			for (SModel smodel : getRootModel().getSubModels()) {
				Log.Err("smodel name =  "+smodel.getName());
				if((smodel.getName().contains("MAJORJEWEL") || smodel.getName().contains("MINORJEWEL"))){
					getMaterialTemplateManager().setTemplateMaterial(smodel, materialIndex, materialTemplateName);
				}
			}	
		}		
	}
	
	/**
	 * Recurses only into submodels that matched. Example: a non-jewel part A with child
	 * MAJORJEWEL_1. Under "gold", A is set and its children are visited, but the jewel child is
	 * skipped. Under "diamond", A is skipped, so MAJORJEWEL_1 is never reached.
	 */
	public void setRingTemplateMaterial(String materialTypeName,SModel model, String materialTemplateName,int materialIndex){
		if(materialTypeName.equals("gold")){
			for (SModel smodel : model.getSubModels()) {
				
				if(!smodel.getName().contains("MAJORJEWEL") && !smodel.getName().contains("MINORJEWEL")){					
					getMaterialTemplateManager().setTemplateMaterial(smodel, materialIndex, materialTemplateName);
					if(smodel.getSubModels().size()>0)
						setRingTemplateMaterial(materialTypeName,smodel, materialTemplateName, materialIndex);
				}
			}
		}else if(materialTypeName.equals("diamond")){
			for (SModel smodel : model.getSubModels()) {
				if((smodel.getName().contains("MAJORJEWEL") || smodel.getName().contains("MINORJEWEL"))){
					getMaterialTemplateManager().setTemplateMaterial(smodel, materialIndex, materialTemplateName);
					if(smodel.getSubModels().size()>0)
						setRingTemplateMaterial(materialTypeName,smodel, materialTemplateName, materialIndex);
				}
			}	
		}		
	}
	
	/**
	 * Affects only direct non-jewel submodels of the root. An empty texture path removes the
	 * "normalMap" parameter; any other path adds it as a Texture2D.
	 */
	public void addMaterialExternParameter(String texturePath) {
		for(SModel smodel : getRootModel().getSubModels()) {
			Log.Err("smodel name =  "+smodel.getName());
			if(!smodel.getName().contains("MAJORJEWEL") && !smodel.getName().contains("MINORJEWEL")){					
				if (!texturePath.equals("")) {
					getMaterialTemplateManager().addMaterialExternParameter(smodel, "normalMap", "Texture2D",
							texturePath);
				} else {
					getMaterialTemplateManager().removeMaterialExternParameter(smodel, "normalMap");
				}
			}
		}
	}
	
	/**
	 * clearTemp resets this to null after each successful open.
	 */
	SVirtualComponent virtualComponent=null;
	public void setVirtualComponent(SVirtualComponent smc){
		this.virtualComponent=smc;
	}
	public SVirtualComponent getVirtualComponent(){
		return this.virtualComponent;
	}	
	
	/**
	 * 根据模型路径查询模型id
	 */
	public int getModelIDByPath(String p_sModelPath){
		// Builds the lookup key from the trimmed path: " /a/b " becomes "PATH|0|/a/b|ShapeModel".
		return ShapeNatives.getId("PATH|0|"+p_sModelPath.trim()+"|ShapeModel", this.getNativeViewID());
	}

	private HandlerManager handlerManager=null;
	
	/**
	 * 工序安排管理器
	 * @return
	 */
	public HandlerManager getHandlerManager() {
		if (handlerManager == null) {
			handlerManager = new HandlerManager(this);
		}
		return handlerManager;
	}
	 SWearingManual wearingManual;
	    
	    public SWearingManual getSWearingManual() {
	        if (wearingManual == null) {
	            wearingManual = new SWearingManual(this);
	        }
	        return wearingManual;
	    }
    /**
     * Starts at -1; in the code shown it is only stored and returned.
     */
    int userModelViewID = -1;

    public int getUserModelViewID() {
        return userModelViewID;
    }
    public void setUserModelViewID(int id) {
        userModelViewID=id;

    }
    
    /**
     * Finds the shape's world position, then projects that point onto the screen.
     */
    public Vector2 getShapeScreenPositionByShapeID(int p_ShapeID){
    	Vector3 worldPosition=ShapeNatives.getWorldPosition(p_ShapeID, this.getNativeViewID());
    	return ShapeNatives.WorldToScreenProjection(worldPosition, this.getNativeViewID());
    }
    public void setCameraProjectionType(int type){
    	ViewNatives.setCameraProjectionType(this.getNativeViewID(), type);
    }
    public int getCameraProjectionType(){
    	return  ViewNatives.getCameraProjectionType(this.getNativeViewID());
    }

	public Vector2 worldToScreenProjection(Vector3 vector3) {
		return ShapeNatives.WorldToScreenProjection(vector3,this.getNativeViewID());

	}
	public Vector3 ScreenToWorldProjection(Vector2 sPiont) {
		return ShapeNatives.ScreenToWorldProjection(sPiont, 0.5f,this.getNativeViewID());
	}
	/**
	 * Reads a JSON string with DirX, DirY and DirZ. Malformed JSON is caught, and the components
	 * not yet assigned keep their Vector3 defaults. A missing key makes optString return an empty
	 * string, and parseFloat then throws NumberFormatException, which this catch does not handle.
	 */
	public Vector3 getCameraDirection(){
	   Vector3 vector3=new Vector3();
	   String str= ViewNatives.getCameraDirection(this.getNativeViewID());
		try {
			JSONObject temp = new JSONObject(str);
			if(temp.optString("DirX")!=null){
				vector3.x= Float.parseFloat(temp.optString("DirX"));
			}
			if(temp.optString("DirY")!=null){
				vector3.y= Float.parseFloat(temp.optString("DirY"));
			}
			
			if(temp.optString("DirZ")!=null){
				vector3.z=Float.parseFloat(temp.optString("DirZ"));
			}	
		} catch (JSONException e) {			
			e.printStackTrace();
		}	
		return vector3;
	}
	/**
	 * Same parsing rules as getCameraDirection, with the Pos keys.
	 */
	public Vector3 getCameraPosition(){
		//{"PosX":10,"PosY":25,"PosZ":15}
	   Vector3 vector3=new Vector3();
	   String str= ViewNatives.getCameraPosition(this.getNativeViewID());
		try {
			JSONObject temp = new JSONObject(str);
			if(temp.optString("PosX")!=null){
				vector3.x= Float.parseFloat(temp.optString("PosX"));
			}
			if(temp.optString("PosY")!=null){
				vector3.y= Float.parseFloat(temp.optString("PosY"));
			}
			
			if(temp.optString("PosZ")!=null){
				vector3.z=Float.parseFloat(temp.optString("PosZ"));
			}	
		} catch (JSONException e) {			
			e.printStackTrace();
		}	
		return vector3;
	}
	/**
	 * Writes the same keys that getCameraPosition reads. For example, (10, 25, 15) becomes
	 * {"PosX":10,"PosY":25,"PosZ":15}, with float values.
	 */
	public void setCameraPosition(Vector3 vector3 ){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("PosX", vector3.x);
			jsonObject.put("PosY", vector3.y);
			jsonObject.put("PosZ", vector3.z);
			ViewNatives.setCameraPosition(this.getNativeViewID(), jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes the Dir keys that getCameraDirection reads back.
	 */
	public void setCameraDirection(Vector3 vector3 ){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("DirX", vector3.x);
			jsonObject.put("DirY", vector3.y);
			jsonObject.put("DirZ", vector3.z);
			ViewNatives.setCameraDirection(this.getNativeViewID(), jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean getInterBackgroundState() {
		return ViewNatives.getInterBackgroundState(getNativeViewID());
	}
	 public ViewMacroListener getViewMacroListener() {
			return viewMacroListener;
		}
		public void setViewMacroListener(ViewMacroListener viewMacroListener) {
			this.viewMacroListener = viewMacroListener;
		}
	
	public void setModelViewMacroListener(RefreshListener refreshListener){
		this.refreshListener = refreshListener;
	}
	
	public void setRenderMacroListener(RenderMacroListener renderMacroListener){
		this.renderMacroListener = renderMacroListener;
	}
	/**
	 * Built while the fields are initialized, so MacrosManager receives this view before init has
	 * created the native view.
	 */
	private MacrosManager macrosManager = new MacrosManager(this);

	/**
     * @return MacroManger
     */
	public MacrosManager getMacrosManager() {
		return macrosManager;
	}

	public void allowRedraw(boolean allow) {
		if(getModelView() != null) {
			getModelView().allowRedraw(allow);
		}
	}
	
	public boolean isAutoSeletRotateCenter() {
		if(getModelView() != null) {
			return getModelView().isAutoSeletRotateCenter();
		}
		return false;
	}
	
	public void setAutoSeletRotateCenter(boolean autoSeletRotateCenter) {
		if(getModelView() != null) {
			getModelView().setAutoSeletRotateCenter(autoSeletRotateCenter);
		}
	}
	
	public WalkThroughManager getWalkThroughManager() {
		if(walkThroughManager == null) {
			walkThroughManager = new WalkThroughManager(this);
		}
		return walkThroughManager;
	}
	@Override
	public AnimationPlayer getAnimationPlayer() {
		if(animationPlayer==null){
			animationPlayer = new AnimationPlayer(this) ;
		}
		return animationPlayer;
	}
	
	private SLightManager lightManager;
	private ResourceManager resourceManager;
	private SMaterialTemplateManager materialTemplateManager;

	/**
	 * Sets the whole view's alpha to 0 or 1 and stores the flag as a native parameter, which
	 * getBackTransparent reads back.
	 */
	public void setBackTransparent(boolean backTransparent) {
		if(backTransparent) {
			this.setAlpha(0f);
		} else {
			this.setAlpha(1f);
		}
		this.getParameters().setNativeParameter("backTransparent", backTransparent);
	}

	
	public  boolean getBackTransparent() {
		
		// True only when the stored value equals "true"; a missing value gives false.
		return "true".equals(this.getParameters().getNativeParameter("backTransparent"));
	}

	public boolean setModelMaterial(String materialFileName, int shapeID) {
		return ShapeNatives.setModelMaterial(shapeID, materialFileName, this.getNativeViewID());
	}



	
}
