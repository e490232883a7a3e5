/*
 * Hosts a native-backed model viewer. On construction it inflates a layout found by resource name,
 * puts a ModelView in the main content area and asks native code to init the view under viewId.
 * Lifecycle and model calls run under a lock object, which callers may replace, and forward to
 * ViewNatives with viewId. Static methods work from a shared ViewConfig: initialize passes the
 * data path to ModelPanel, and initAssets copies fonts and data files from app assets into the
 * data path. Snapshots are taken by queuing a render callback and polling until the render thread
 * has run it.
 */
package ht.sv2dbase.views;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ht.sv2dbase.graphics.BackgroundColor;
import ht.sv2dbase.model.Model;
import ht.sv2dbase.util.DeviceInfo;
import ht.sv2dbase.util.FileUtils;
import ht.sv2dbase.util.ResourceUtils;
import ht.sv2dbase.natives.Natives;
import ht.sv2dbase.natives.ViewNatives;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class SView2D extends FrameLayout implements ViewLifecycle {

	public static final String TAG = "SView";
	/**
	 * Shared by all instances. initialize, initAssets and loadModel read the Application and paths
	 * from it, so it must be configured before they run.
	 */
	private static ViewConfig config = new ViewConfig();

	public SView2D(Context context) {
		super(context);
		initView();
	}

	public SView2D(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SView2D(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Code that synchronizes on this object is serialized with every locked method of this view.
	 */
	public Object getLockObject() {
		return lock;
	}

	/**
	 * Replacing the lock while a locked call is running lets new calls enter on the new monitor at
	 * the same time.
	 */
	public void setLockObject(Object lock) {
		this.lock = lock;
	}

	/**
	 * This id is passed as sViewPtr to every ViewNatives call here and to ModelNatives list
	 * queries.
	 */
	public int getNativeViewID() {
		return viewId;
	}

	private void initNatives() {
		Natives.isLoaded();
	}

	/**
	 * The ModelView must exist before it is added to mainContent. The three resource names must
	 * exist in the app, or the lookups and casts fail.
	 */
	private void initView() {

		context = getContext();
		initNatives();
		LayoutInflater inflater = LayoutInflater.from(context);
		int layoutId = ResourceUtils.getLayoutId(context,
				"sv2dbase_mainview");
		View view = inflater.inflate(layoutId, null);
		int titleBarContentId = ResourceUtils.getViewId(context,
				"sv2dbase_titlebar_content");
		ViewGroup titleBar = (ViewGroup) view.findViewById(titleBarContentId);

		int mainContentId = ResourceUtils.getViewId(context,
				"sv2dbase_main_content");
		ViewGroup mainContent = (ViewGroup) view.findViewById(mainContentId);
		if (modelView == null) {
			modelView = new ModelView(this);
		}
		mainContent.addView(modelView);

		addView(view);
		createNativeView();
	}

	private void createNativeView() {
		ViewNatives.init(viewId);
	}

	/**
	 * Null or empty paths are ignored. Otherwise the path is stored after the native open,
	 * whatever that call returned.
	 */
	private void openModel(String filePath) {
		if (filePath == null || filePath.length() <= 0) {
			return;
		}
		ViewNatives.open(filePath, viewId);
		setModlePath(filePath);
	}

	public String getModlePath() {
		return modlePath;
	}

	public void setModlePath(String modlePath) {
		this.modlePath = modlePath;
	}

	public ModelView getModelView() {
		return modelView;
	}

	private Context context;

	private ModelView modelView;
	private String modlePath;
	private Model model = null;
	private Object lock = new Object();
	private boolean activeLayoutDirty = true;
	private int viewId = 0;
	private ModelPanel parameters = null;
	private SView2D.SnapshotRequest snapshotRequest = new SnapshotRequest();
	private int renderMode = 0;

	@Override
	public void pause() {
		synchronized (lock) {
			if (modelView != null) {
				modelView.onPause();
			}
		}
	}

	@Override
	public void resume() {
		synchronized (lock) {
			if (modelView != null) {
				modelView.onResume();
			}
		}

	}

	/**
	 * Does nothing without a ModelView. Otherwise it closes and finishes the native view through
	 * destroy, then shuts the ModelView down.
	 */
	@Override
	public void release() {
		if (modelView != null) {
			destroy();
			modelView.shutdown();
		}
	}

	@Override
	public void start() {
		synchronized (lock) {

		}
	}

	/**
	 * The model is cleared first. close must precede finish, and both native calls are skipped
	 * when there is no ModelView.
	 */
	@Override
	public void destroy() {
		synchronized (lock) {
			setModel(null);
			if (modelView != null) {
				ViewNatives.close(viewId);
				ViewNatives.finish(viewId);
			}
		}
	}

	@Override
	public void stop() {
		synchronized (lock) {

		}
	}

	/**
	 * fileUri.getPath() is used as a plain file path. The steps are: open natively, bind a new
	 * Model, notify the ModelView, then load. Model.load runs only when a ModelView exists. Files
	 * outside the sample folder are afterwards copied into the download folder under the data
	 * path.
	 */
	@Override
	public void loadModel(Uri fileUri) {
		synchronized (lock) {
			openModel(fileUri.getPath());
			setModel(new Model(this));
			if (modelView != null) {
				modelView.onModelOpened();
				this.getModel().load();
			}
			if (isSamplePath(fileUri.getPath()) == false) {
				String dstPath = config.getDataPath() + "/sample/download/";
				FileUtils.copyFile(fileUri.getPath(), dstPath);
			}
		}
	}

	// files from the bundled sample folder are not copied again
	private boolean isSamplePath(String path) {
		// A plain substring test, so a path like .../view/sample/x counts as a sample wherever
		// that segment appears.
		return path.contains("iew/sample");
	}

	@Override
	public void regenerate() {
		synchronized (lock) {
			if (modelView != null) {
				ViewNatives.regen(viewId);
			}
		}
	}

	@Override
	public void restoreView() {
		synchronized (lock) {
			if (modelView != null) {
				ViewNatives.restoreView(viewId);
			}
		}
	}

	@Override
	public void fitZoom() {
		synchronized (lock) {
		}
	}

	@Override
	public void setPath(String path) {
		synchronized (lock) {

		}
	}

	@Override
	public void setDrawMode(int mode) {
		synchronized (lock) {
		}
	}

	/**
	 * Fonts are copied before the other data files. Both steps need config to hold an Application.
	 */
	public static void initAssets() {
		copyFonts();
		copyDataFiles();
	}

	public static ViewConfig getConfig() {
		return config;
	}

	public static void setConfig(ViewConfig config) {
		SView2D.config = config;
	}

	/**
	 * Copies each font asset under assetPath/data/Fonts to dataPath/data/Fonts in 1024-byte
	 * chunks. An empty or missing asset folder returns early. One IOException ends the whole loop
	 * and is only printed, so later fonts stay uncopied.
	 */
	private static void copyFonts() {
		try {
			Application app = config.getApplication();
			if (app != null) {
				String fonts = config.getAssetPath() + File.separator + "data/Fonts";
				String fontsFiles[] = app.getAssets().list(fonts);
				if (fontsFiles == null || fontsFiles.length <= 0) {
					return;
				}
				String dstFonts = config.getDataPath() + File.separator + "data/Fonts";
				File dirFonts = new File(dstFonts);
				if (dirFonts.exists() == false) {
					dirFonts.mkdirs();
				}
				for (int i = 0; i < fontsFiles.length; i++) {
					String fontfileWritePath = dstFonts + File.separator
							+ fontsFiles[i];
					File fontFile = new File(fontfileWritePath);
					// Existing files are never overwritten, so a changed font asset only reaches
					// devices where the file is missing.
					if (fontFile.exists()) {
						continue;
					}
					fontFile.createNewFile();
					InputStream istream = null;
					istream = app.getAssets().open(
							fonts + File.separator + fontsFiles[i]);
					OutputStream ostream = new FileOutputStream(fontFile);
					byte[] bytes = new byte[1024];
					int count = 0;
					count = istream.read(bytes);
					while (count > 0) {
						ostream.write(bytes, 0, count);
						count = istream.read(bytes);
					} 
					ostream.flush();
					ostream.close();
					istream.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when config is null. Otherwise config.getApplication() must be non-null,
	 * and the method returns true after passing the data path to ModelPanel.initWorkPath.
	 */
	public static boolean initialize() {
		boolean initialized = false;
		if (config != null) {
			Context context = config.getApplication().getBaseContext();

			// the version comparison has no effect on initialization
			if (config.getMinVersionCode() > DeviceInfo.getVersionCode(context)) {
			}

			ModelPanel.initWorkPath(config.getDataPath());
			initialized = true;
		}
		return initialized;
	}

	/**
	 * Works in two passes: it collects asset names with no file in the data dir, then copies only
	 * those, so reruns fill in missing files only. The first IOException stops all remaining
	 * copies.
	 */
	private static void copyDataFiles() {
		String path = config.getDataPath();
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		Context ctx = config.getApplication().getBaseContext();

		FileUtils.AssetExtractor assetManager = new FileUtils.AssetExtractor(
				ctx);
		List<String> assetFileList = new ArrayList<String>();
		assetManager.setDir(dir);
		try {
			String assetPath = config.getAssetPath();
			List<String> dataFiles = assetManager.readAssetList(assetPath);
			for (String assetFileName : dataFiles) {
				File file = new File(dir, assetFileName);
				if (!file.exists()) {
					assetFileList.add(assetFileName);
				}
			}
			for (String assetFileName : assetFileList) {
				assetManager.copyAsset(assetPath, assetFileName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created lazily on first request and kept for later calls.
	 */
	public ModelPanel getParameters() {
		if (parameters == null) {
			parameters = new ModelPanel(this);
		}
		return parameters;
	}

	public void setParameters(ModelPanel parameters) {
		this.parameters = parameters;
	}

	@Override
	public boolean setBackgroundColor(BackgroundColor backgroundColor) {
		synchronized (lock) {
			if (modelView != null) {
				ViewNatives.setBackgroundColor(backgroundColor, viewId);
			}
		}
		return false;

	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	/**
	 * markLayoutDirty is called for both true and false values of dirty.
	 */
	public void setActiviteLayoutDirty(boolean dirty) {
		synchronized (lock) {
			activeLayoutDirty = dirty;
			if (getModelView() != null) {
				getModelView().markLayoutDirty();
			}
		}
	}

	/**
	 * takeSnapshot reuses one request object. onRender takes the native snapshot, clears pending
	 * and removes itself, so it fires once per request.
	 */
	private class SnapshotRequest implements ModelView.RenderCallback {
		public boolean pending = true;
		public String path = null;
		public int mode = 0;

		@Override
		public void onRender(ModelView view, GL10 gl) {
			ViewNatives.snapShot(this.path, this.mode, viewId);
			pending = false;
			view.removeRenderCallback(this);
		}
	}

	/**
	 * Blocks the caller, sleeping 50 ms per poll. After ten sleeps (about 500 ms) it returns
	 * false, while true means onRender ran. A null or empty path returns false without any render.
	 */
	@Override
	public boolean takeSnapshot(String path, int mode) {
		if (path == null || path.length() <= 0) {
			return false;
		}
		snapshotRequest.path = path;
		snapshotRequest.mode = mode;
		snapshotRequest.pending = true;
		getModelView().addRenderCallback(snapshotRequest);
		getModelView().requestRender();
		int count = 0;
		// wait up to ten polls for the render thread to take the snapshot
		while (snapshotRequest.pending) {
			if (count++ < 10) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				return false;
			}
		}
		return true;
	}

	public int getRenderMode() {
		return renderMode;
	}

	/**
	 * getRenderMode returns this cached value without asking native code. The native call still
	 * runs under the lock.
	 */
	public void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
		synchronized (lock) {
			ViewNatives.setRenderMode(renderMode, viewId);
		}
	}

	public void setViewType(int type) {
		synchronized (lock) {
			ViewNatives.set3DViewType(type, viewId);
		}
	}

	public void fitViewZoom() {
		synchronized (lock) {
			ViewNatives.fitViewZoom(viewId);
		}
	}
}
