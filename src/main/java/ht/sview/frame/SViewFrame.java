/*
 * Hosts an SView scene view inside a layout and ties it to the command bar, quick bar, hotspot
 * sector menu, measuring and assembly helpers. Static setup comes first: initGraphics builds the
 * shared image loader and picks the OpenGL ES version, and setupSViewResources hands the shared
 * config to SView. Per frame, getSView and getSViewFrameParameters must run before the methods
 * that use the sView and sViewFrameParameters fields directly, and setupViews wires selection
 * events to the hotspot menu. openPath, openUrl and openModel unpack .svp archives or copy plain
 * models, then pass the resolved file to sView.open, and hotspot menu clicks go to
 * handleHotSpotAction.
 */
package ht.sview.frame;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import ht.svbase.animation.AnimationPlayer;
import ht.svbase.base.Vector3;
import ht.svbase.model.SShape;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.ViewNatives;
import ht.svbase.repair.bean.SHotSpot;
import ht.svbase.repair.bean.SHotSpotAction;
import ht.svbase.repair.bean.SHotSpotDescriptionAction;
import ht.svbase.repair.bean.SHotSpotHighLightPartAction;
import ht.svbase.repair.bean.SHotSpotOpenAniAction;
import ht.svbase.repair.bean.SHotSpotOpenUrlAction;
import ht.svbase.repair.bean.SHotSpotShowNoteAction;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.FileHelper;
import ht.svbase.util.Log;
import ht.svbase.util.ResUtil;
import ht.svbase.util.UIHelper;
import ht.svbase.util.ZipUtil;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.svbase.views.Selector;
import ht.svbase.walkthrough.WalkThroughManager;
import ht.sview.assembly.AssemblyMoveDialog;
import ht.sview.assembly.AssemblyOperator;
import ht.sview.design.ProcessDesignDialog;
import ht.sview.measure.MeasureManager2;
import ht.sview.repair.SectorMenuView;
import ht.sview.repair.ShowImgActivity;
import ht.sview.util.FileDownloadTask;
import ht.sview.util.SceneConfig;
import ht.sview.util.ScreenUtil;
import ht.sview.walkthrough.WalkthroughRocker;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SViewFrame extends FrameLayout {
	/**
	 * Static, so every frame shares one config; initGraphics, setupSViewResources, openModel and
	 * applyConfigParameters all read it.
	 */
	private static FrameConfig sViewConfig = new FrameConfig();
	/**
	 * Built by initImageLoader together with displayOptions; both stay null until initGraphics
	 * runs with an application set in the config.
	 */
	public static ImageLoaderConfiguration imageLoaderConfig;
	public static DisplayImageOptions displayOptions;
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * isModelFile compares these suffixes against the lowercased file name, so the entries must
	 * stay lowercase to match.
	 */
	public static final String[] svModelExtensions = { ".svl", ".svlx", ".stl", ".3ds", ".fbx", ".svp" };
	/**
	 * Matched by isCadFile the same way, as lowercase suffixes; for example "PART.STEP" matches
	 * ".step".
	 */
	public static final String[] cadExtensions = { ".stp", ".step", ".sat", ".obj", ".asat", ".cgr", ".dlv", ".dlv3", ".exp", ".session", ".model",
			".catpart", ".catproduct", ".3dxml", ".ifc", ".igs", ".iges", ".ipt", ".iam", ".jt", ".x_t", ".x_b", ".xmt_txt", ".xmt_bin", ".prt",
			".3dm", ".par", ".psm", ".asm", ".sldprt", ".sldasm", ".rvm", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9", ".10", ".jcd" };
	private SectorMenuView sectorMenuView;
	private SViewFrameParams sViewFrameParameters; // 配置参数（结合了native和非native）
	private String modelName;
	private Uri modelUri;
	private ModelBarController commandBar;
	private QuickBarController quickBar;
	private Context context;
	/**
	 * Set to 260dp in pixels by setupViews; showHotSpotMenu centres and lifts the menu by these
	 * sizes, so they are 0 until setupViews has run.
	 */
	private int menuWidth;
	private int menuHeight;
	
	public void setCommandBar(ModelBarController commandBar) {
		this.commandBar = commandBar;
	}

	public void setQuickBar(QuickBarController quickBar) {
		this.quickBar = quickBar;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * 场景视图
	 */
	private SView sView;

	/**
	 * Lazily finds the child view by id and sets the app name on first use; other methods read the
	 * sView field directly and depend on this having been called first.
	 */
	public SView getSView() {
		if (this.sView == null) {
			this.sView = (SView) this.findViewById(R.id.sview_view_view);
			SView.setAppName(sViewConfig.getAppName());
		}
		return this.sView;
	}

	public void setSView(SView sView) {
		this.sView = sView;
	}

	/**
	 * Created on first request, unless setCommandBar has already supplied one.
	 */
	public ModelBarController getCommandBar() {
		if (this.commandBar == null) {
			this.commandBar = new ModelBarController(this);
		}
		return commandBar;
	}

	public QuickBarController getQuickBar() {
		if (this.quickBar == null) {
			this.quickBar = new QuickBarController(this);
		}
		return quickBar;
	}

	/**
	 * Each call looks the rocker up again and re-links it to this frame.
	 */
	public WalkthroughRocker getWalkthroughRocker() {
		WalkthroughRocker walkthroughRocker = (WalkthroughRocker) this.findViewById(R.id.walkingrocker);
		walkthroughRocker.setSViewFrame(this);
		return walkthroughRocker;
	}

	public RelativeLayout getWalkthroughRockerLay() {
		return (RelativeLayout) this.findViewById(R.id.sview_WalkthroughRocker_rl);
	}

	public SViewFrame(Context context) {
		super(context);
		this.context = context;
	}

	public SViewFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Both hold -1 until setTouchPosition stores a point.
	 */
	int touchX = -1, touchY = -1;
	/**
	 * When true, selecting a shape while the repair info panel is showing does not open the
	 * hotspot menu; the branch with no info panel ignores it.
	 */
	public boolean hotSpotHidden = false;
	/**
	 * 当控件发生点击事件时，记录触控点屏幕坐标
	 * 
	 * @param x
	 * @param y
	 */
	public void setTouchPosition(int x, int y) {
		this.touchX = x;
		this.touchY = y;
	}

	/**
	 * 初始化View成员
	 */
	public void setupViews() {
		
		// The sector menu is treated as a 260dp square for positioning.
		menuWidth = UIHelper.dip2px(getContext(), 260);
		menuHeight = UIHelper.dip2px(getContext(), 260);
		// The menu lookup and its click listener are set up only on the first call.
		if (this.sectorMenuView == null) {
			this.sectorMenuView = (SectorMenuView) this.findViewById(R.id.sectorView);
			sectorMenuView.setMenuListener(new SectorMenuView.MenuListener() {
				@Override
				public void onHotSpotClick(SHotSpot hotSpot) {
					// Only the first action of a hotspot is run on a click; one without actions
					// runs nothing.
					List<SHotSpotAction> actions = hotSpot.getActionList();
					if (!actions.isEmpty()) {
						handleHotSpotAction(actions.get(0));
					}
					sectorMenuView.hide();
					//显示热点menu时，如果视图列表界面弹出，取消弹出。
					if (getQuickBar().viewsPanel != null && getQuickBar().viewsPanel.isShowing2()) {
						getQuickBar().viewsPanel.dismiss2();
					}
				}

			});
		}
		// Unlike the menu lookup, this runs on every call of setupViews, adding another listener
		// to the selector each time.
		this.getSView().getSelector().addListener(new Selector.SelectorListener() {
			@Override
			public void onAddShape(Selector selector, SShape addedShape) {
				super.onAddShape(selector, addedShape);
				Log.e("onAddShape:", addedShape.getName());
				LinkedList<SHotSpot> hotspot;
				// While the repair info panel is showing, only shapes that the panel contains can
				// raise the hotspot menu, and only if hotSpotHidden is false.
				if (getCommandBar().repairDialog != null && getCommandBar().repairDialog.infoPanel.isShowing2()) {
					if (getCommandBar().repairDialog.infoPanel.containsModel(addedShape.getID())) {
						hotspot = sView.getSWearingManual().getHotSpotList(addedShape.getID());
						if (getSView().getParameters().isShowHotSpot() && hotspot.size() > 0 && !hotSpotHidden) {
							// The menu is anchored at the selected shape's projected screen
							// position.
							Vector2 v2 = getSView().getShapeScreenPositionByShapeID(addedShape.getID());
							showHotSpotMenu(hotspot, (int) v2.x, (int) v2.y);
						}
					}
				} else {
					// With no info panel showing, any selected shape that has hotspots raises the
					// menu, provided hotspot display is enabled in the parameters.
					hotspot = sView.getSWearingManual().getHotSpotList(addedShape.getID());
					if (getSView().getParameters().isShowHotSpot() && hotspot.size() > 0) {
						Vector2 v2 = getSView().getShapeScreenPositionByShapeID(addedShape.getID());
						showHotSpotMenu(hotspot, (int) v2.x, (int) v2.y);
					}
				}

			}

			@Override
			public void onRemoveShape(Selector selector, SShape removedShape) {
				super.onRemoveShape(selector, removedShape);

				// Deselecting a shape closes the hotspot menu opened for it.
				if (getSectorMenuView() != null) {
					getSectorMenuView().hide();
					if (sView != null && sView.getRootModel() != null) {
					}
				}
			}

			@Override
			public void onClear(Selector selector) {
				super.onClear(selector);
				// Clearing the selection closes the menu and resets the root model's transparency,
				// unless the transparent-display setting is on.
				if (getSectorMenuView() != null) {
					getSectorMenuView().hide();
					if (sView != null && sView.getRootModel() != null) {
						if (!sView.getParameters().isShowTransparent()) {
							sView.getRootModel().setTransparent(1, false);
						}
					}
				}
			}

		});
	}

	public SectorMenuView getSectorMenuView() {
		return sectorMenuView;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}

	/**
	 * Always reports the event as handled; trimCaches clears both the memory and disk image caches
	 * and returns false.
	 */
	public boolean onLowMemory() {
		trimCaches();
		return true;
	}

	public boolean trimCaches() {
		clearImageCaches();
		return false;
	}

	private void clearImageCaches() {
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
	}

	public static FrameConfig getSViewConfig() {
		return sViewConfig;
	}

	/**
	 * 配置并初始化图形资源
	 * 
	 * @param context
	 * @return 配置存在时为true, 否则false
	 */
	public static boolean initGraphics(Context context) {
		// The version used is the lower of the configured and the device-supported one; for
		// example, config 3 and device 2 give 2, which is stored statically and also written to
		// the "SView" preferences with a blocking commit when a context is given.
		boolean ready = false;
		if (sViewConfig != null) {
			initImageLoader();
			int confVersion = sViewConfig.getGLESVersion();
			int devVersion = DeviceHelper.getSupportOpenGLESVersion(sViewConfig.getApplication().getBaseContext());
			int curVersion = Math.min(confVersion, devVersion);
			SViewFrameParams.setOpenGLESVersion(curVersion);
			SharedPreferences prefs = null;
			if (context != null) {
				prefs = context.getSharedPreferences("SView", Context.MODE_PRIVATE);
				prefs.edit().putInt("OpenGLESVersion", curVersion).commit();
			}
			SViewFrameParams.setAppDefaultWorkPath(sViewConfig.getWorkingPath());
			ready = true;
		}
		return ready;
	}

	public static void setupSViewResources() {
		// The config must be handed to SView before copyResources runs.
		SView.setConfig(sViewConfig);
		SView.copyResources();
	}

	/**
	 * 设置参数Widget的工作照参数
	 * 
	 * @return 操作成功为true, 否则false
	 */
	public boolean applyConfigParameters() {
		// Returns false and applies nothing until getSViewFrameParameters has created the
		// parameters; the language is applied only if sView is already set.
		boolean res = false;
		if (this.sViewFrameParameters != null && sViewConfig != null) {
			this.setInternationalLanguage(sViewConfig.getLanguage());
			SViewFrameParams.setAppDefaultWorkPath(sViewConfig.getWorkingPath());
			this.sViewFrameParameters.setNativeParameters();
			res = true;
		}
		return res;
	}

	/**
	 * 设置界面语言的国际化
	 * 
	 * @param langIdx
	 */
	private void setInternationalLanguage(int langIdx) {
		if (sView != null) {
			SViewParameters parameters = this.getSView().getParameters();
			if (parameters != null) {
				parameters.setInternationalLanguage(langIdx);
			}
		}
	}

	/**
	 * 将SView及SViewParameters关联，使设置SView参数的时候，同时给SViewParameters设置参数
	 */
	public SViewFrameParams getSViewFrameParameters() {
		// Built once around the scene view and attached to it, so setters on these parameters
		// reach both the widget settings and the view.
		if (this.sViewFrameParameters == null) {
			this.sViewFrameParameters = new SViewFrameParams(this.getSView());
			if (sView != null) {
				sView.setParameters(this.sViewFrameParameters);
			}
		}
		return this.sViewFrameParameters;
	}

	private static void initImageLoader() {
		if (sViewConfig == null || sViewConfig.getApplication() == null)
			return;
		// Memory cache is an LRU of 4 * 1024 * 1024 = 4194304 bytes and the disk cache holds at
		// most 1000 files or 50 MB; LIFO loads the newest request first, and threads run at
		// NORM_PRIORITY - 2 = 3.
		imageLoaderConfig = new ImageLoaderConfiguration.Builder(sViewConfig.getApplication()).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheExtraOptions(480, 800).memoryCache(new LruMemoryCache(4 * 1024 * 1024)).diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(1000).discCacheSize(50 * 1024 * 1024).build();

		// RGB_565 bitmaps use 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory
		// at the cost of alpha.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		imageLoader.init(imageLoaderConfig);
	}

	/**
	 * 根据构建时所设置的默认视角方向修正当前视图的TV
	 */
	public void restoreDefaultView() {
		// Re-pushes the stored camera and model directions to the native view and walk-through
		// manager before restoring the view; it uses the sView field, so getSView must have run.
		this.setCameraDefaultDirection(this.getCameraDefaultDirection());
		setModelDefaultDirection(getModelDefaultDirection());
		this.getSView().restoreView();
	}

	/**
	 * 打开指定路径的模型文件。
	 * 
	 * @param path
	 * @return 打开成功返回true，失败则返回false
	 */
	public boolean openPath(String path) {
		return openModel(Uri.parse(path));
	}

	/**
	 * 根据url地址打开模型
	 * 
	 * @param url
	 *            模型的url地址
	 * @param saveFile
	 *            保存模型文件的本地路径（例如：/sdcard/model）
	 * @return 始终返回false，模型在下载完成后才打开
	 */
	public boolean openUrl(String url, final String saveFile) {
		if (url == null) {

		} else {
			downloadAndOpen(url, saveFile);
		}
		// Always false because opening happens asynchronously after the download; a null url
		// starts nothing.
		return false;
	}

	public void downloadAndOpen(String url, final String saveFile) {
		// 下载到本地后再进行打开的操作
		final String loacalPath = saveFile + File.separator + url.substring(url.lastIndexOf("/") + 1);
		FileDownloadTask downloadTask = new FileDownloadTask(this.getContext(), loacalPath);
		downloadTask.setListener(new FileDownloadTask.DownloadListener() {
			@Override
			public void onDownloadSucceeded(String fileName) {
				// Opens the downloaded file on success; a failed download opens nothing.
				openModel(Uri.parse(fileName));
			}

			@Override
			public void onDownloadFailed() {
			}
		});
		downloadTask.execute(url);
	}

	/**
	 * 打开模型
	 * 
	 * @param uri
	 * @return 打开成功返回true，失败则返回false
	 */
	public boolean openModel(Uri uri) {
		String unZipPath = null;
		// Closes the views panel and drops its selection, so no view from the previous model stays
		// selected.
		if (this.getQuickBar().viewsPanel !=null && this.getQuickBar().viewsPanel.isShowing2()) {
			this.getQuickBar().viewsPanel.dismiss2();
		}
		if (this.getQuickBar().viewsPanel !=null) {
			this.getQuickBar().viewsPanel.selectedView = null;
		}
		ProgressDialog dialog = new ProgressDialog(getSView().getContext());
		// Kept so finishLoading can close the dialog later, although this method also dismisses it
		// before returning.
		loadingDialog = dialog;
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		String message = getContext().getResources().getString(R.string.reading);
		dialog.setMessage(message);
		dialog.show();
		boolean returnVal = false;
		// An empty or null uri opens nothing: the model name becomes "SView" and the method
		// returns false.
		if (uri == null || uri.toString().equals("")) {
			uri = Uri.parse("nothing");
			modelName = "SView";
		} else {
			// 由于使用Uri.parse()会将特殊字符进行编码，所以在此进行转化，防止文件路径读取错误
			String uriString = FileHelper.encodeUnRecognChar(uri.toString());

			String uriPath = Uri.parse(uriString).getPath();
			// The model name is the last path segment of the decoded path.
			modelName = uriPath.substring(uriPath.lastIndexOf("/") + 1);
			setModelName(modelName);
			File fileTemp = new File(uriPath);
			File file = new File(uriPath);
			String fileName = file.getName();
			if (fileName.endsWith(".svp")) {
				// A .svp directory is opened in place; a .svp file is unpacked first.
				if (file.isDirectory()) {
					uriPath = file.getPath();
				} else {
					// Archives named with "mf_" are unpacked once into the working sample/download
					// folder; an existing folder is reused without unpacking, and a failed unpack
					// deletes the partial folder.
					if (fileName.contains("mf_")) {
						uriPath = sViewConfig.getWorkingPath() + "sample/download/" + fileName;
						File unpackDir = new File(uriPath);
						if (!unpackDir.exists()) {
							unpackDir.mkdirs();
							try {
								ZipUtil.upZipFile(fileTemp, uriPath);
							} catch (Exception e) {
								e.printStackTrace();
								FileHelper.deleteDirectory(uriPath);
							}
						}
					} else {
						try {
							String fileTempName = fileTemp.getName();
							// Other archives unpack next to themselves into a folder named up to
							// the first dot, for example "pump.v2.svp" to "pump", and the zip
							// listener is told the folder and archive paths.
							unZipPath = fileTempName.substring(0, fileTempName.indexOf("."));
							ZipUtil.upZipFile(fileTemp, fileTemp.getParent() + "/" + unZipPath);
							if (zipListener != null) {
								zipListener.onZipUnpacked(fileTemp.getParent() + "/" + unZipPath, fileTemp.getAbsolutePath());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Reads from the folder just unpacked if there is one, otherwise from uriPath.
				List<File> list = FileHelper.getFiles(unZipPath != null ? fileTemp.getParent() + "/" + unZipPath : uriPath);
				if (list.size() == 0) {
					UIHelper.showMessage(getResources().getString(R.string.resdmodelerror));
				} else {
					// The first info.xml or model file in the list order decides what opens; later
					// entries are ignored.
					for (File mode : list) {
						if (mode.getName().equals("info.xml")) {
							SceneConfig sceneConfig = new SceneConfig();
							sceneConfig.loadScene(mode.getPath());
							String mainFile = sceneConfig.getMainFile();
							String mainFileDir = mode.getPath().substring(0, mode.getPath().lastIndexOf("/") + 1);
							String mainFilePath = mainFileDir + mainFile;
							// Rejects a missing main file or one that resolves outside its folder,
							// for example "../other.svl", before any scene settings are applied.
							if (mainFile == null || !isInsideDir(mainFileDir, mainFileDir + Uri.decode(mainFile))) {
								UIHelper.showMessage(getResources().getString(R.string.resdmodelerror));
								break;
							}
							applyModelInfo(sceneConfig);
							// The main file path is decoded, reduced to its path part, then
							// re-encoded so special characters survive Uri.parse in sView.open.
							mainFilePath = Uri.decode(mainFilePath);
							mainFilePath = Uri.parse(mainFilePath).getPath();
							mainFilePath = Uri.encode(mainFilePath);
							sView.open(Uri.parse(mainFilePath));
							break;
						} else if (isModelFile(mode.getPath())) {
							String modelPath = mode.getPath();
							// A nested .svp inside an archive is not opened; only an error is
							// shown.
							if (modelPath.toLowerCase().endsWith("svp")) {
								UIHelper.showMessage(getResources().getString(R.string.resdmodelerror));
							} else {
								sView.open(Uri.parse(modelPath));
							}
							break;
						}
					}
				}
			} else {
				// Plain model files outside the sample folder are copied into sample/download, but
				// the original uri is what gets opened.
				if (isInSampleDir(uriPath) == false) {
					FileHelper.copyFile(uriPath, sViewConfig.getWorkingPath() + "sample/download/");
				}
				sView.open(uri);
			}
			// True for any non-empty uri, even when the archive held nothing openable.
			returnVal = true;
		}
		dialog.dismiss();
		Log.Err("打开的结果值：" + returnVal);
		return returnVal;
	}

	private ProgressDialog loadingDialog;

	/**
	 * Called when the model's views have been read: the open's progress dialog is closed if it is
	 * still showing.
	 */
	public void finishLoading() {
		// Safe to call more than once; after the first call loadingDialog is null and nothing
		// happens.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	public void applyModelInfo(SceneConfig sceneConfig) {
		// Needs getSViewFrameParameters and getSView to have run, since both fields are used
		// directly.
		sViewFrameParameters.setLightingMode(sceneConfig.getLightingMode());
		sViewFrameParameters.setSkyBoxMode(sceneConfig.isEnvMap());
		// 视图模式为1时进入漫游
		if (sceneConfig.getViewMode() == 1) {
			sView.setWalkThrough(0);
			WalkThroughManager wtm = sView.getWalkThroughManager();
			Vector3 upAxis = sceneConfig.getUpDirection();
			// 0~5 依次对应 X、-X、Y、-Y、Z、-Z 轴朝上
			if (upAxis.equals(Vector3.X)) {
				wtm.setUpDirection(0);
			} else if (upAxis.equals(Vector3.NX)) {
				wtm.setUpDirection(1);
			} else if (upAxis.equals(Vector3.Y)) {
				wtm.setUpDirection(2);
			} else if (upAxis.equals(Vector3.NY)) {
				wtm.setUpDirection(3);
			} else if (upAxis.equals(Vector3.Z)) {
				wtm.setUpDirection(4);
			} else if (upAxis.equals(Vector3.NZ)) {
				wtm.setUpDirection(5);
			}
		} else {
			// Every other view mode calls setWalkThrough(1).
			sView.setWalkThrough(1);
			Vector3 upAxis = sceneConfig.getUpDirection();
			if (upAxis.equals(Vector3.X)) {

			} else if (upAxis.equals(Vector3.NX)) {

			} else if (upAxis.equals(Vector3.NY)) {

			} else if (upAxis.equals(Vector3.Z)) {

			} else if (upAxis.equals(Vector3.NZ)) {

			}
		}
	}

	/**
	 * Returns the path of a per-name folder under sample/download after removing its contents, or
	 * after creating it when absent.
	 */
	private String prepareDownloadDir(String name) {
		String tempDir = sViewConfig.getWorkingPath() + "sample/download/" + name;
		File file = new File(tempDir);
		if (file.exists() && file.isDirectory()) {
			File[] allFiles = file.listFiles();
			for (int i = 0; i < allFiles.length; i++) {
				FileHelper.deleteFile(allFiles[i]);
			}
		} else {
			file.mkdirs();
		}
		file.delete();
		return tempDir;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing; the separator added to the
	 * prefix keeps "/a/bc" from counting as inside "/a/b". An IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True only when the path contains the fixed fragment checked here and the file exists;
	 * openModel then skips the copy.
	 */
	private boolean isInSampleDir(String path) {
		if (path.contains("iew/sample")) {
			File f = new File(path);
			if (f.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检测文件名是否是SV支持打开的后缀前
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isModelFile(String fileName) {
		boolean res = false;
		for (int i = 0; i < svModelExtensions.length; i++) {
			if (fileName.toLowerCase().endsWith(svModelExtensions[i])) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * 检测文件名是否是CAD文件的后缀
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isCadFile(String fileName) {
		boolean res = false;
		for (int i = 0; i < cadExtensions.length; i++) {
			if (fileName.toLowerCase().endsWith(cadExtensions[i])) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * 控制界面元素的显示隐藏
	 * 
	 * @param resID
	 * @param visible
	 */
	public void setViewVisible(int resID, boolean visible) {
		// Hidden views use GONE, so they take no layout space; an id not found in this frame is
		// ignored.
		View view = this.findViewById(resID);
		if (view != null) {
			if (visible == true) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	private AssemblyMoveDialog assemblyMoveDialog = null;
	private FrameAccessor layoutManager = null;
	private AssemblyOperator assemblyCommand = null;

	/**
	 * Created on first getPanel call; the assembly dialog and operator are only ever set from
	 * outside.
	 */
	private MeasureManager2 panel = null;

	/**
	 * 测量管理器
	 */
	public MeasureManager2 getPanel() {
		if (panel == null) {
			panel = new MeasureManager2(this);
		}
		return panel;
	}

	public AssemblyMoveDialog getAssemblyMoveDialog() {
		return assemblyMoveDialog;
	}

	public void setAssemblyMoveDialog(AssemblyMoveDialog assemblyMoveDialog) {
		this.assemblyMoveDialog = assemblyMoveDialog;
	}

	/**
	 * 装配管理器
	 */
	public AssemblyOperator getAssemblyCommand() {
		return assemblyCommand;
	}

	public void setAssemblyCommand(AssemblyOperator assemblyCommand) {
		this.assemblyCommand = assemblyCommand;
	}

	/**
	 * 当前窗口布局管理元素的可见性
	 */
	public FrameAccessor getLayoutManager() {
		if (layoutManager == null) {
			layoutManager = new FrameAccessor(this);
		}
		return layoutManager;
	}

	public void setLayoutManager(FrameAccessor layoutManager) {
		this.layoutManager = layoutManager;
	}

	/***************************** 场景保存/读取视角方向 ******************************/
	private int cameraDefaultDirection = 6;
	/**
	 * 2 is the index that applyModelInfo uses for an up axis of Vector3.Y.
	 */
	private int modelDefaultDirection = 2;
	private OnZipListener zipListener;

	/**
	 * 存储全局默认视角方向
	 * 
	 * @param para
	 * @return
	 */
	public boolean setCameraDefaultDirection(int para) {
		this.cameraDefaultDirection = para;
		// Needs sView set, since the native call uses its view id; always returns true.
		ViewNatives.setDefaultView(para, this.sView.getNativeViewID());
		return true;
	}

	public int getCameraDefaultDirection() {
		return this.cameraDefaultDirection;
	}

	public int getModelDefaultDirection() {
		return this.modelDefaultDirection;
	}

	/**
	 * 设置模型（场景）默认视角方向
	 */
	public boolean setModelDefaultDirection(int para) {
		this.modelDefaultDirection = para;
		// Uses the same 0 to 5 up-direction index as applyModelInfo.
		this.sView.getWalkThroughManager().setUpDirection(this.modelDefaultDirection);
		return true;
	}

	/**
	 * 设置默认的视图变换模式
	 * 
	 * @param para
	 */
	public void setDefaultOrbitMode(int para) {
		// Requires getSViewFrameParameters to have run first.
		this.sViewFrameParameters.setDefaultOrbitMode(para);
	}

	/**
	 * 销毁当前组件使用的场景视图
	 */
	public void destroyView() {
		if (this.sView != null) {
			this.sView.onDestroy();
			// After this, getSView looks the view up again by id.
			this.sView = null;
		}
	}

	/**
	 * 让view暂停，通常是在app的任务被切换到后台的时候调用此接口
	 */
	public void pauseView() {
		if (this.sView != null) {
			this.sView.onPause();
		}
	}

	/**
	 * 让view重绘，通常是在app的任务被切换到前台的时候调用此接口
	 */
	public void resumeView() {
		if (this.sView != null) {
			this.sView.onResume();
		}
	}

	/**
	 * 获取剖面信息
	 * 
	 * @return 返回剖面信息，视图不存在时返回null
	 */
	public Map<String, Double> getSectionInfo() {
		if (this.sView != null) {
			return this.sView.getSectionInfo();
		} else {
			return null;
		}
	}

	/**
	 * 显示快捷输入panel
	 * 
	 * @param para
	 */
	public void showQuickInput(String para) {
		// An empty step string only shows an error; otherwise the process panel is shown, its
		// popup closed and reopened bound to the panel, the quick bar hidden, and the steps
		// applied.
		if (TextUtils.isEmpty(para)) {
			UIHelper.showMacroMessage(this.sView.getContext(), "参数有误！");
		} else {
			ProcessDesignDialog processPanel = this.getQuickBar().processPanel;
			if (processPanel.isShowing2() == false) {
				processPanel.show2();
			}
			if (processPanel.isShowing2()) {
				this.getQuickBar().processPopup.dismiss2();
			}
			findViewById(R.id.sview_activity_quickbar).setVisibility(View.GONE);
			this.getQuickBar().processPopup.setDesignDialog(this.getQuickBar().processPanel);
			this.getQuickBar().processPopup.show2();
			this.getQuickBar().processPanel.processManager.applySteps(para);
		}
	}

	/**
	 * 设置数字序号是否可见
	 * 
	 * @param show
	 */
	public void setNumberVisible(boolean show) {
		this.getQuickBar().processPanel.processManager.setMarkerVisible(show);
	}

	/***************************** 热点菜单读取 ******************************/

	/**
	 * 显示环形热点提示框
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showHotSpotMenu(LinkedList<SHotSpot> hotspots, int x, int y) {
		sectorMenuView.setVisibility(View.VISIBLE);
		// With menuWidth 780px and 40dp = 120px at 3x density, touching x=500 gives leftMargin 500
		// - 390 = 110 and topMargin y - 780 - 120.
		int topDistance = ScreenUtil.dip2px(this.sView.getContext(), 40);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sectorMenuView.getLayoutParams();
		params.leftMargin = (int) (x - menuWidth * 0.5f);
		params.topMargin = y - menuHeight - topDistance;
		// The menu may rise at most to half its height above the frame, plus 35dp, so it stays
		// partly on screen.
		if (params.topMargin < -sectorMenuView.getHeight() / 2 + UIHelper.dip2px(getContext(), 35)) {
			params.topMargin = -sectorMenuView.getHeight() / 2 + UIHelper.dip2px(getContext(), 35);
		}
		if (params.leftMargin < 0) {
			params.leftMargin = 0;
		}
		// Keeps the menu within the frame's width; the left clamp to 0 runs first, so a menu wider
		// than the frame ends at a negative margin.
		if (params.leftMargin > getWidth() - sectorMenuView.getWidth()) {
			params.leftMargin = getWidth() - sectorMenuView.getWidth();
		}
		sectorMenuView.setLayoutParams(params);
		// Rotation resets to 0 before the hotspots are laid out from index 0.
		sectorMenuView.setRotation(0);
		sectorMenuView.showHotSpots(0, hotspots, this.getSView().getParameters().isShowHotSpotName());
	}

	/**
	 * 响应并处理热点菜单项的点击事件
	 */
	public void handleHotSpotAction(SHotSpotAction action) {
		// Dispatches on the action's type string; null actions and unknown types do nothing.
		if (action != null) {
			String actionType = action.getType();
			if (actionType.equals("OpenFile")) {
				String fileName = ((SHotSpotOpenUrlAction) action).getUrl();
				// Backslashes become slashes, so "img\a.png" becomes "img/a.png".
				fileName = fileName.replace("\\", "/");
				Intent intent = new Intent(getContext(), ShowImgActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String modelPath = getSView().getModelFile();
				String modelBasePath = modelPath.substring(0, modelPath.lastIndexOf("/"));
				// The model base name is the model name up to its last dot, for example "pump"
				// from "pump.svl".
				String modelBaseName = sView.getModelName().substring(0, sView.getModelName().lastIndexOf("."));
				String hotspotPath = null;
				String hotspotBase = null;
				// For a model at "/m/pump.svl", a bare "a.png" resolves to
				// "/m/pump_hotspotres/a.png", "pump_x/a.png" to "/m/pump_x/a.png", and "img/a.png"
				// to "/m/pump_hotspotres/img/a.png"; .svlx models look under the working path's
				// data/pump/hotspotres/.
				if (modelPath.endsWith(".svlx")) {
					hotspotBase = SView.getConfig().getWorkingPath() + "data/" + modelBaseName + "/hotspotres/";
					hotspotPath = hotspotBase + fileName;
				} else {
					if (!fileName.contains("/")) {
						hotspotBase = modelBasePath.concat("/").concat(modelBaseName).concat("_hotspotres/");
						hotspotPath = hotspotBase.concat(fileName);
					} else {
						if (fileName.startsWith(modelBaseName.concat("_"))) {
							hotspotBase = modelBasePath + "/";
							hotspotPath = hotspotBase + fileName;
						} else {
							hotspotBase = modelBasePath + "/" + modelBaseName + "_hotspotres/";
							hotspotPath = hotspotBase + fileName;
						}
					}
				}
				// A path that escapes its base folder, for example through "../", is not opened.
				if (!isInsideDir(hotspotBase, hotspotPath)) {
					return;
				}
				intent.putExtra("imgPath", hotspotPath);
				getContext().startActivity(intent);
			} else if (actionType.equals("PlayAnimation")) {
				SHotSpotOpenAniAction openAniAction = (SHotSpotOpenAniAction) action;
				LinkedList<String> list = new LinkedList<String>();
				// Passes a single process and step pair at position 0, then hides both bars so the
				// animation dialog has the screen.
				list.add(String.valueOf(openAniAction.getProcessID()));
				list.add(String.valueOf(openAniAction.getStepID()));
				playAnimation(list, 0, openAniAction.getPlayMode());
				getQuickBar().hideBar();
				getCommandBar().hideCommandBar();
				if (getCommandBar().repairDialog != null) {
					getCommandBar().repairDialog.infoPanel.animationStarted = true;
				}
			} else if (actionType.equals("ShowDescription")) {
				SHotSpotDescriptionAction descriptionAction = (SHotSpotDescriptionAction) action;
				String description = descriptionAction.getDescriptionStr();
				// 先关闭面板然后再显示
				if (getCommandBar().getRepairDialog().infoPanel != null) {
					getCommandBar().getRepairDialog().infoPanel.getPopup().dismiss();
					getCommandBar().getRepairDialog().ensureInfoPanel().showTitleAndIntro("热点", description);
				}
			} else if (actionType.equals("ShowNote")) {
				SHotSpotShowNoteAction showNoteAction = (SHotSpotShowNoteAction) action;
			} else if (actionType.equals("HighlightParts")) {
				SHotSpotHighLightPartAction highlightAction = (SHotSpotHighLightPartAction) action;
			} else if (actionType.equals("OpenWeb")) {
				// Web links are not opened; only a notice is shown.
				UIHelper.showMessage(getContext().getString(R.string.hotpoint_no_openweb));
			}
		}
	}

	/**
	 * 播放动画
	 */
	public void playAnimation(LinkedList<String> list, int position, String playMode) {
		LinkedList<AnimationPlayer.AnimationTask> animationTaskList = new LinkedList<AnimationPlayer.AnimationTask>();
		// The list is read in pairs: each even index holds a process id and the next a step id, so
		// Step mode needs an even-length list.
		for (int i = 0; i < list.size(); i += 2) {
			if (playMode.equals("Process")) {
				AnimationPlayer.AnimationProcess animationProcess = sView.getAnimationPlayer().getProcess(list.get(i));
				List<AnimationPlayer.AnimationTask> animationTaskListTemp = sView.getAnimationPlayer().filterTasks(animationProcess.getId());
				for (AnimationPlayer.AnimationTask t : animationTaskListTemp) {
					animationTaskList.add(t);
				}
			} else if (playMode.equals("Step")) {
				AnimationPlayer.AnimationTask animationTask = sView.getAnimationPlayer().getAniStep(list.get(i), list.get(i + 1));
				// Steps are prepended, so pairs A then B give the order B, A; Process mode appends
				// all of each process's tasks, and any other mode appends every task once per
				// pair.
				animationTaskList.addFirst(animationTask);
			} else {
				List<AnimationPlayer.AnimationTask> animationTaskListTemp = sView.getAnimationPlayer().getAnimationTasks();
				for (AnimationPlayer.AnimationTask t : animationTaskListTemp) {
					animationTaskList.add(t);
				}
			}
		}

		/** 将某部分动画标记为整体动画的一部分 */
		sView.getAnimationPlayer().setSWearingPartAni(true);
		/** 当前动画由用户操控 */
		sView.getAnimationPlayer().setAniSetPosByUser(true);
		/** sWearingPart动画里包含的所有子任务 */
		sView.getAnimationPlayer().setsWearingPartAnimationTaskList(animationTaskList);
		/** 将当前动画进度设置为sWearingPart整个动画的某个任务的初始位置 */
		sView.getAnimationPlayer().setCurSWearingPartAniPos(position);
		// 打开动画操作界面
		getCommandBar().showDialog(getCommandBar().getAnimationDialog());
	}

	public void setOnZipListener(OnZipListener zipListener) {
		this.zipListener = zipListener;
	}

	/**
	 * Called only for .svp archives whose names lack "mf_", after a successful unpack, with the
	 * unpack folder and the archive's absolute path.
	 */
	public interface OnZipListener {

		void onZipUnpacked(String unzipPath, String zipPath);

	}

	/**
	 * 检测OpenGLES，版本为1时提示切换
	 */
	public void showGlesWarning() {
		sView.getParameters();
		// The version is static, so the value from getParameters above is not needed; version 1
		// shows the string resource named "changeGLESversion" if it is non-empty.
		int gles = SViewParameters.getOpenGLESVersion();
		if (gles == 1) {
			String msg = UIHelper.getDefaultContext().getResources().getString(ResUtil.getStringId(UIHelper.getDefaultContext(), "changeGLESversion"));
			if (!TextUtils.isEmpty(msg)) {
				UIHelper.showLongMessage(msg);
			}
		}
	}

}
