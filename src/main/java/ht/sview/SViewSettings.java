/*
 * Keeps the viewer's user settings in step with a SharedPreferences file: loadPreferences copies
 * stored values into an SViewParameters object and a few local fields, and writePreferences copies
 * them back. setView runs a fixed order: take the view's parameters, reset them to defaults, then
 * overlay whatever is stored, so any absent key keeps its default. Most settings live on the
 * shared SViewParameters instance rather than here, and the code reads and writes them only when
 * that instance is non-null. The recent-file list is kept here as a sorted set and stored as one
 * ';'-joined string.
 */
package ht.sview;

import android.content.Context;
import android.content.SharedPreferences;

import ht.svbase.util.Log;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;

import java.util.Set;
import java.util.TreeSet;

public class SViewSettings {
	int versionCode = 0;
	/**
	 * The TreeSet keeps entries in natural string order. Iteration, storage and the entry evicted
	 * by addHistoryPath therefore follow alphabetical order, not the order files were opened.
	 */
	public Set<String> historyPaths = new TreeSet<String>();
	public boolean showPreview = true;
	private SViewParameters parameters = null; // Display parameters
	private SView view = null;
	private int openGLESVersion = 2;
	int launchCount = 0;
	int fileTabId = 0;
	boolean modelView;

	String backgroundPicPath = "";
	String appPath = "";

	/**
	 * Set only by loadPreferences. writePreferences calls edit() on it, so saving before any load
	 * fails with a NullPointerException.
	 */
	private SharedPreferences prefs;

	/**
	 * parameters is still null here, so this only clears the history and sets showPreview back to
	 * true.
	 */
	public SViewSettings() {
		resetToDefaults();
	}

	/**
	 * Order matters: parameters must be set before resetToDefaults so the defaults land on the
	 * view's object. The load must come last so stored values override those defaults. A null view
	 * leaves everything unchanged.
	 */
	public void setView(SView view) {
		if (view == null)
			return;
		this.view = view;
		SViewParameters parameters = view.getParameters();
		setParameters(parameters);
		resetToDefaults();
		SharedPreferences prefs = view.getContext().getSharedPreferences(
				PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
		loadPreferences(prefs);
	}

	public int getVersionCode() {
		return this.versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * Ignores null, empty and already-present paths.
	 */
	public void addHistoryPath(String path) {
		if (null == path || 0 == path.length())
			return;

		if (historyPaths.contains(path))
			return;

		// The cap is checked before adding, so the set tops out at seven. With seven entries the
		// size test passes, the alphabetically first path is removed and the new one added,
		// leaving seven again.
		if (historyPaths.size() > 6) {
			historyPaths.remove(historyPaths.iterator().next());
		}
		historyPaths.add(path);
	}

	public SViewParameters getParameters() {
		return this.parameters;
	}

	public SharedPreferences getPreferences() {
		return this.prefs;
	}

	/**
	 * Each getter falls back to the value currently held, so a key absent from the file leaves
	 * that setting unchanged, normally at the default resetToDefaults just applied. The preview
	 * flag, launch count, version code, app path and OpenGL ES version load even without
	 * parameters. Everything else, including the history list, needs a non-null parameters.
	 */
	public void loadPreferences(SharedPreferences prefs) {
		this.prefs = prefs;

		// Initialize values from preferences
		showPreview = prefs.getBoolean(PrefKeys.KEY_IS_SHOW_PREVIEW, true);

		setLaunchCount(prefs.getInt(PrefKeys.KEY_LANUCH_COUNT,
				getLaunchCount()));
		setVersionCode(prefs.getInt(PrefKeys.KEY_CUR_VERSION_CODE,
				getVersionCode()));
		setAppPath(prefs.getString(PrefKeys.KEY_APP_PATH, getAppPath()));
		openGLESVersion = prefs.getInt(PrefKeys.KEY_OPENGLES_VERSION,
				openGLESVersion);

		if (parameters != null) {
			parameters.setDebug(prefs.getBoolean(PrefKeys.KEY_IS_DEBUG,
					parameters.isDebug()));
			parameters.setUseBackImage(prefs.getBoolean(
					PrefKeys.KEY_USE_BACK_IMAGE, parameters.isUseBackImage()));
			parameters.setUseBackImage(prefs.getBoolean(
					PrefKeys.KEY_USE_BACK_IMAGE, parameters.isUseBackImage()));
			parameters.setBigModelRenderAdjust(prefs.getBoolean(
					PrefKeys.KEY_BIG_MODEL_RENDER_ADJUST,
					parameters.isBigModeRenderAdjust()));

			parameters.setShowShadow(prefs.getBoolean(
					PrefKeys.KEY_IS_SHOW_SHADOW, parameters.isShowShadow()));
			parameters.setShowAxis(prefs.getBoolean(PrefKeys.KEY_IS_SHOW_AXIS,
					parameters.isShowAxis()));
			parameters.setShowAxisImg(prefs.getBoolean(
					PrefKeys.KEY_AXIS_IMAGE, parameters.isShowAxisImg()));
			parameters.setShowGrid(prefs.getBoolean(PrefKeys.KEY_IS_SHOW_GRID,
					parameters.isShowGrid()));
			parameters.setAlpha(prefs.getFloat(PrefKeys.KEY_ALPHA,
					parameters.getAlpha()));
			parameters.setShowPMI(prefs.getBoolean(PrefKeys.KEY_IS_SHOW_PMI,
					parameters.isShowPMI()));
			parameters.setPMIFixSize(prefs.getBoolean(
					PrefKeys.KEY_IS_PMI_FIX_SIZE, parameters.isPMIFixSize()));
			parameters.setPMIFrontDisplay(prefs.getBoolean(
					PrefKeys.KEY_IS_PMI_FRONT_DISPLAY,
					parameters.isPMIFrontDisplay()));
			parameters.setShowNotes(prefs.getBoolean(
					PrefKeys.KEY_IS_SHOW_NOTES, parameters.isShowNotes()));
			// The note size and front-display flags are read and written through static members of
			// SViewParameters. They are shared by every instance rather than held by this
			// parameters object.
			parameters.setNoteFixSize(prefs.getBoolean(
					PrefKeys.KEY_IS_NOTE_FIX_SIZE,
					SViewParameters.isNoteFixSize()));
			parameters.setNoteFrontDisplay(prefs.getBoolean(
					PrefKeys.KEY_IS_NOTE_FRONT_DISPLAY,
					SViewParameters.isNoteFrontDisplay()));
			parameters.setMulSelect(prefs.getBoolean(PrefKeys.KEY_MUL_SELECT,
					parameters.isMulSelect()));
			parameters.setConRotate(prefs.getBoolean(
					PrefKeys.KEY_IS_CON_ROTATE, parameters.isConRotate()));
			parameters.setTwoFingersZoom(prefs.getBoolean(
					PrefKeys.KEY_IS_OPEN_SCALE, parameters.isTwoFingersZoom()));
			parameters.setShowAxisText(prefs.getBoolean(
					PrefKeys.KEY_IS_SHOW_AXIS_TEXT,
					parameters.isShowAxisText()));
			parameters.setUseLOD(prefs.getBoolean(PrefKeys.KEY_IS_USE_LOD,
					parameters.isUseLOD()));
			parameters.setUseVBO(prefs.getBoolean(PrefKeys.KEY_IS_USE_VBO,
					parameters.isUseVBO()));
			parameters.setUseBoxMoving(prefs.getBoolean(
					PrefKeys.KEY_USE_BOX_MOVING, parameters.isUseBoxMoving()));
			parameters.setRemoveMode(prefs.getInt(PrefKeys.KEY_REMOVE_MODE,
					parameters.getRemoveMode()));
			parameters.setRemoveSize(prefs.getInt(PrefKeys.KEY_REMOVE_SIZE,
					parameters.getRemoveSize()));
			parameters.setShowFPS(prefs.getBoolean(PrefKeys.KEY_IS_SHOW_FPS,
					parameters.isShowFPS()));

			// Also loads the OpenGL ES version into the static SViewParameters value, separately
			// from the local field set above.
			SViewParameters.setOpenGLESVersion(prefs.getInt(
					PrefKeys.KEY_OPENGLES_VERSION,
					SViewParameters.getOpenGLESVersion()));
			parameters.setHighPerformanceView(prefs.getBoolean(
					PrefKeys.KEY_IS_HIGHT_PERFORMANCE,
					parameters.isHighPerformanceView()));

			parameters.setUseCatiaMode(prefs.getBoolean(
					PrefKeys.KEY_USE_CATIA_MODE, parameters.isUseCatiaMode()));
			parameters.setUseCameraWhenPlayAnimate(
					prefs.getBoolean(
							PrefKeys.KEY_USE_CAMERA_WHEN_PLAY_ANIMATE,
							parameters.getUseCameraWhenPlayAnimate()));
			parameters.setLightingMode(prefs.getInt(
					PrefKeys.KEY_LIGHTING_MODE, parameters.getLightingMode()));

			parameters.setClipPlaneMode(prefs.getInt(
					PrefKeys.KEY_CLIP_PLANE_MODE, parameters.getClipPlaneMode()));
			parameters.setTextNoteStyle(prefs.getInt(
					PrefKeys.KEY_TEXT_NOTE_STYLE, parameters.getTextNoteStyle()));
			parameters.setOpenFirstPersionCamera(prefs.getBoolean(
					PrefKeys.KEY_OPEN_FIRST_PERSION_CAMERA,
					parameters.isOpenFirstPersionCamera()));
			parameters.setMeasureUnit(prefs.getInt(
					PrefKeys.KEY_MEASURE_UNIT_STYLE, parameters.getMeasureUnit()));
			parameters.setInternationalLanguage(prefs.getInt(
					PrefKeys.KEY_INTERNATIONAL_LANGUAGE, parameters.getInternationalLanguage()));
			// The fallback here is this class's own modelView field, which defaults to false,
			// rather than the current value on parameters.
			parameters.setModelView(prefs.getBoolean(
					PrefKeys.KEY_IS_MODEL_VIEW, isModelView()));
			parameters.setShowSection(prefs.getBoolean(
					PrefKeys.KEY_SHOW_SECTION, parameters.showSection()));
			parameters.setSkyBoxMode(prefs.getBoolean(PrefKeys.KEY_CUBE_MAP_MODE,
					parameters.getIsCubeMapMode()));
			// Each colour channel is loaded separately with the matching channel of the current
			// colour as fallback, then the three are applied in one call.
			parameters.setBackTopColorNew(prefs.getFloat(PrefKeys.KEY_BACK_TOP_COLOR_R, parameters.getBackTopColorNew().R), prefs.getFloat(PrefKeys.KEY_BACK_TOP_COLOR_G, parameters.getBackTopColorNew().G),prefs.getFloat(PrefKeys.KEY_BACK_TOP_COLOR_B, parameters.getBackTopColorNew().B));
			parameters.setBackBottomColorNew(prefs.getFloat(PrefKeys.KEY_BACK_BOTTOM_COLOR_R, parameters.getBackBottomColorNew().R), prefs.getFloat(PrefKeys.KEY_BACK_BOTTOM_COLOR_G, parameters.getBackBottomColorNew().G),prefs.getFloat(PrefKeys.KEY_BACK_BOTTOM_COLOR_B, parameters.getBackBottomColorNew().B));
			parameters.setAxisPos(prefs.getInt(PrefKeys.KEY_AXIS_POS, parameters.getAxisPos()));
			parameters.setShowHotSpot(prefs.getBoolean(PrefKeys.KEY_SHOW_HOT_SPOT, parameters.isShowHotSpot()));
			parameters.setHightRelationPart(prefs.getBoolean(PrefKeys.KEY_SHOW_RELATION_PARTS, parameters.isHightRelationPart()));
			parameters.setFocusModel(prefs.getBoolean(PrefKeys.KEY_FOCUS_MODEL, parameters.isFocusModel()));
			// Called only after every parameter field above has been loaded, so it sees the
			// complete loaded set. The history list is rebuilt afterwards.
			parameters.setNativeParameters();
			// The list is cleared first and refilled through addHistoryPath, so the seven-entry
			// cap and the empty-path check apply to stored data too. An empty stored string splits
			// to one empty element, which is skipped.
			historyPaths.clear();
			Log.Err("HistoryPaths: " + prefs.getString(PrefKeys.KEY_HISTORY_PATHS, ""));
			String[] paths = prefs.getString(PrefKeys.KEY_HISTORY_PATHS, "")
			.split(";");
			for (String path : paths) {
				addHistoryPath(path);
			}
		}
	}

	/**
	 * Persists through writePreferences. The values saved are whatever the parameters and fields
	 * hold at the moment of the call.
	 */
	public void savePreferences() {
		writePreferences();
	}

	/**
	 * Clears the history and the preview flag. If parameters are attached, it then restores their
	 * defaults and passes them on at once through setNativeParameters.
	 */
	public void resetToDefaults() {

		historyPaths.clear();
		showPreview = true;

		if (parameters != null) {
			parameters.setDefault();
			
			parameters.setNativeParameters();
		}
	}

	public void setParameters(SViewParameters parameters) {
		this.parameters = parameters;
	}

	/** Joins the history paths with ';' for storage **/
	private String joinHistoryPaths() {
		// Example: the set {"/a/x.hsf", "/b/y.hsf"} gives "/a/x.hsf;/b/y.hsf". The separator goes
		// only between entries, and an empty set gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (String path : historyPaths) {
			if (sb.length() > 0)
				sb.append(";" + path);
			else
				sb.append(path);
		}
		return sb.toString();
	}

	/**
	 * The editor is committed twice. Launch count and version code are saved first on their own,
	 * so they reach storage even when parameters is null and the second block is skipped.
	 */
	private void writePreferences() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PrefKeys.KEY_LANUCH_COUNT, getLaunchCount());
		editor.putInt(PrefKeys.KEY_CUR_VERSION_CODE, getVersionCode());
		editor.commit();

		if (parameters != null) {
			editor.putBoolean(PrefKeys.KEY_IS_DEBUG, parameters.isDebug());
			editor.putBoolean(PrefKeys.KEY_USE_BACK_IMAGE,
					parameters.isUseBackImage());
			editor.putBoolean(PrefKeys.KEY_IS_SHOW_SHADOW,
					parameters.isShowShadow());
			editor.putBoolean(PrefKeys.KEY_IS_SHOW_AXIS,
					parameters.isShowAxis());
			editor.putBoolean(PrefKeys.KEY_AXIS_IMAGE, parameters.isShowAxisImg());
			editor.putBoolean(PrefKeys.KEY_IS_SHOW_GRID, parameters.isShowGrid());
			editor.putFloat(PrefKeys.KEY_ALPHA, parameters.getAlpha());
			editor.putBoolean(PrefKeys.KEY_IS_SHOW_PMI, parameters.isShowPMI());
			editor.putBoolean(PrefKeys.KEY_IS_PMI_FIX_SIZE,
					parameters.isPMIFixSize());
			editor.putBoolean(PrefKeys.KEY_IS_PMI_FRONT_DISPLAY,
					parameters.isPMIFrontDisplay());
			editor.putBoolean(PrefKeys.KEY_IS_SHOW_NOTES, parameters.isShowNotes());
			editor.putBoolean(PrefKeys.KEY_IS_NOTE_FIX_SIZE,
					SViewParameters.isNoteFixSize());
			editor.putBoolean(PrefKeys.KEY_IS_NOTE_FRONT_DISPLAY,
					SViewParameters.isNoteFrontDisplay());
			editor.putBoolean(PrefKeys.KEY_MUL_SELECT, parameters.isMulSelect());
			editor.putBoolean(PrefKeys.KEY_IS_CON_ROTATE, parameters.isConRotate());
			editor.putBoolean(PrefKeys.KEY_IS_OPEN_SCALE,
					parameters.isTwoFingersZoom());
			editor.putBoolean(PrefKeys.KEY_IS_SHOW_AXIS_TEXT,
					parameters.isShowAxisText());
			editor.putBoolean(PrefKeys.KEY_IS_USE_LOD, parameters.isUseLOD());
			editor.putBoolean(PrefKeys.KEY_IS_USE_VBO, parameters.isUseVBO());
			editor.putBoolean(PrefKeys.KEY_USE_BOX_MOVING,
					parameters.isUseBoxMoving());
			editor.putBoolean(PrefKeys.KEY_IS_SHOW_FPS, parameters.isShowFPS());
			editor.putInt(PrefKeys.KEY_REMOVE_MODE, parameters.getRemoveMode());
			editor.putInt(PrefKeys.KEY_REMOVE_SIZE, parameters.getRemoveSize());
			editor.putBoolean(PrefKeys.KEY_IS_HIGHT_PERFORMANCE,
					parameters.isHighPerformanceView());
			// showPreview is read outside the parameters check in loadPreferences but saved only
			// here, inside it.
			editor.putBoolean(PrefKeys.KEY_IS_SHOW_PREVIEW, showPreview);
			// History is stored in the set's alphabetical order, which is also the order
			// addHistoryPath rebuilds it in.
			editor.putString(PrefKeys.KEY_HISTORY_PATHS, joinHistoryPaths());
			editor.putBoolean(PrefKeys.KEY_CUBE_MAP_MODE, parameters.getIsCubeMapMode());

			editor.putBoolean(PrefKeys.KEY_USE_CATIA_MODE,
					parameters.isUseCatiaMode());
			editor.putBoolean(PrefKeys.KEY_USE_CAMERA_WHEN_PLAY_ANIMATE,
					parameters.getUseCameraWhenPlayAnimate());
			editor.putFloat(PrefKeys.KEY_BACK_TOP_COLOR_R,parameters.getBackTopColorNew().R);
			editor.putFloat(PrefKeys.KEY_BACK_TOP_COLOR_G,parameters.getBackTopColorNew().G);
			editor.putFloat(PrefKeys.KEY_BACK_TOP_COLOR_B,parameters.getBackTopColorNew().B);
			editor.putFloat(PrefKeys.KEY_BACK_BOTTOM_COLOR_R,parameters.getBackBottomColorNew().R);
			editor.putFloat(PrefKeys.KEY_BACK_BOTTOM_COLOR_G,parameters.getBackBottomColorNew().G);
			editor.putFloat(PrefKeys.KEY_BACK_BOTTOM_COLOR_B,parameters.getBackBottomColorNew().B);
			editor.putInt(PrefKeys.KEY_AXIS_POS,parameters.getAxisPos());
			// Saves the parameters' model-view flag under the same key that loadPreferences feeds
			// back into parameters.setModelView.
			editor.putBoolean(PrefKeys.KEY_IS_MODEL_VIEW, parameters.isModelview());
			// Stored under a literal key with no PrefKeys constant, so renaming the constants does
			// not touch it.
			editor.putString("backgroundPicPath", backgroundPicPath);
			editor.putBoolean(PrefKeys.KEY_SHOW_RELATION_PARTS, parameters.isHightRelationPart());
			editor.putBoolean(PrefKeys.KEY_SHOW_HOT_SPOT, parameters.isShowHotSpot());
			// appPath is written only when parameters is non-null, though loadPreferences reads it
			// without that check.
			editor.putString(PrefKeys.KEY_APP_PATH, appPath);
			editor.putBoolean(PrefKeys.KEY_FOCUS_MODEL, parameters.isFocusModel());
			editor.commit();
		}
	}

	/**
	 * Returns the value loaded into this object. The static SViewParameters version can differ
	 * from it if either is changed later.
	 */
	public int getOpenGLESVersion() {
		return openGLESVersion;
	}

	public void setOpenGLESVersion(int openGLESVersion) {
		this.openGLESVersion = openGLESVersion;
	}

	public int getLaunchCount() {
		return launchCount;
	}

	public void setLaunchCount(int launchCount) {
		this.launchCount = launchCount;
	}

	public boolean isModelView() {
		return modelView;
	}

	public void setModelView(boolean modelView) {
		this.modelView = modelView;
	}

	public int getFileTabId() {
		return fileTabId;
	}

	public void setFileTabId(int fileTabId) {
		this.fileTabId = fileTabId;
	}
	
	public String getBackgroundPicPath() {
		return backgroundPicPath;
	}

	public void setBackgroundPicPath(String backgroundPicPath) {
		this.backgroundPicPath = backgroundPicPath;
	}

	public String getAppPath() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}
}
