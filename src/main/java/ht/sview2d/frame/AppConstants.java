/*
 * Shared constants for the viewer: storage paths under the device's external storage directory,
 * the name of the SharedPreferences file, and the key strings under which individual settings are
 * stored in it. AppSettings opens the file named by PREFS_NAME and reads or writes a handful of
 * these keys. The paths are plain strings, computed once when the class is first loaded.
 */
package ht.sview2d.frame;

import android.os.Environment;

import java.io.File;

public class AppConstants {

	/**
	 * Passed to getSharedPreferences by AppSettings.attach; changing it points the app at a
	 * different, empty preferences file.
	 */
	public static final String PREFS_NAME = "SView";
	/**
	 * Evaluated once at class load and ends with a separator, so AD_DIR becomes the storage path
	 * followed by SView, ad and a trailing separator.
	 */
	public static final String EXTERNAL_DIR = (Environment
			.getExternalStorageDirectory().getPath() + File.separator);
	public static final String AD_DIR = EXTERNAL_DIR + "SView" + File.separator + "ad" + File.separator;
	public static final String WELCOME_DIR = EXTERNAL_DIR + "SView" + File.separator + "welcome" + File.separator;
	public static String overridePath = "";
	/**
	 * Unlike the directory constants above, samplePath and myModelsPath are not final, so any code
	 * can replace them at run time.
	 */
	public static String samplePath = EXTERNAL_DIR + "/examplecorp/Sview/sample/";
	public static String myModelsPath = EXTERNAL_DIR + "/examplecorp/Sview/sample/My Models/";
	public static final String SERVICE_URL = "http://ucpsdk.infowarelab.cn";
	public static final int DEFAULT_OFFSET = -50;
	public static final String AUTH_USER = "YOUR_USERNAME";
	public static final String AUTH_PASSWORD = "YOUR_PASSWORD";

	/**
	 * The string values, not the constant names, are what sit in the preferences file. Editing a
	 * value makes anything stored under the old string unreadable, so values such as the one
	 * behind KEY_LAUNCH_COUNT must stay exactly as written.
	 */
	public static final String KEY_SHOW_PREVIEW = "IsShowPreview";
	public static final String KEY_SHOW_FPS = "IsShowFPS";
	public static final String KEY_CON_ROTATE = "IsConRotate";
	public static final String KEY_USE_LOD = "IsUseLOD";
	public static final String KEY_USE_VBO = "IsUseVBO";
	public static final String KEY_LIGHT_COUNT = "LightCount";
	public static final String KEY_REMOVE_MODE = "RemoveMode";
	public static final String KEY_REMOVE_SIZE = "RemoveSize";
	public static final String KEY_USE_BACK_IMAGE = "UseBackImage";
	public static final String KEY_USE_BOX_MOVING = "UseBoxMoving";
	public static final String KEY_DEFAULT_ZOOM_FACTOR = "defaultZoomFactor";
    /**
     * Each of these keys names one stored colour setting, while the _R, _G and _B keys below store
     * the bottom and top background colours one component per key.
     */
    public static final String KEY_DEFAULT_POINT_COLOR = "DefaultPointColor";
    public static final String KEY_DEFAULT_NOTE_COLOR = "DefaultNoteColor";
    public static final String KEY_DEFAULT_PMI_COLOR = "DefaultPMIColor";
    public static final String KEY_DEFAULT_EDGE_COLOR = "DefaultEdgeColor";
    public static final String KEY_DEFAULT_FACE_COLOR = "DefaultFaceColor";	
    public static final String KEY_CLIP_PLANE_COLOR = "ClipPlaneColor";
    public static final String KEY_BACK_BOTTOM_COLOR = "BackBottomColor";
    public static final String KEY_BOX_COLOR = "BoxColor";
    public static final String KEY_BACK_TOP_COLOR = "BackTopColor";
    public static final String KEY_AXIS_POS = "AxisPos";
    public static final String KEY_BACK_BOTTOM_COLOR_R = "BackBottomColorR";
    public static final String KEY_BACK_BOTTOM_COLOR_G = "BackBottomColorG";
    public static final String KEY_BACK_BOTTOM_COLOR_B = "BackBottomColorB";
    public static final String KEY_BACK_TOP_COLOR_R = "BackTopColorR";
    public static final String KEY_BACK_TOP_COLOR_G = "BackTopColorG";
    public static final String KEY_BACK_TOP_COLOR_B = "BackTopColorB";
    public static final String KEY_MUL_SELECT = "mulSelect";
    public static final String KEY_SHOW_AXIS_TEXT = "IsShowAxisText";
    public static final String KEY_SHOW_AXIS = "IsShowAxis";
    public static final String KEY_DEBUG = "IsDebug";
    public static final String KEY_HIGH_PERFORMANCE = "IsHightPerformance";
    public static final String KEY_SELECTED_COLOR = "SelectedColor";
	public static final String KEY_USE_CAMERA_WHEN_PLAY_ANIMATE = "UseCameraWhenPlayAnimate";
	public static final String KEY_NOTE_FRONT_DISPLAY = "IsNoteFrontDisplay";
	public static final String KEY_NOTE_FIX_SIZE = "IsNoteFixSize";
	public static final String KEY_PMI_FRONT_DISPLAY = "IsPMIFrontDisplay";
	public static final String KEY_PMI_FIX_SIZE = "IsPMIFixSize";
	public static final String KEY_TEXT_NOTE_STYLE = "textNoteStyle";
	public static final String KEY_MEASURE_UNIT_STYLE = "measureUnitStyle";
	public static final String KEY_LANGUAGE = "internationalLanguage";
	public static final String KEY_CUBE_MAP_MODE = "cubeMapMode";
	/**
	 * AppSettings reads KEY_LAUNCH_COUNT and KEY_CUR_VERSION_CODE in load and writes both back in
	 * save.
	 */
	public static final String KEY_LAUNCH_COUNT = "LanuchCount";
	public static final String KEY_CUR_VERSION_CODE = "CurVersionCode";
	public static final String KEY_HISTORY_PATHS = "HistoryPaths";
	public static final String KEY_SHOW_NOTES = "IsShowNotes";
	public static final String KEY_SHOW_PMI = "IsShowPMI";
	public static final String KEY_ALPHA = "Alpha";
	public static final String KEY_SHOW_GRID = "IsShowGrid";
	public static final String KEY_SHOW_SHADOW = "IsShowShadow";
	public static final String KEY_LIGHTING_MODE = "lightingMode";
	public static final String KEY_OPENGLES_VERSION = "OpenGLESVersion";
	public static final String KEY_USE_CATIA_MODE = "UseCatiaMode";
	public static final String KEY_TRILATERAL_EDGE_COLOR = "TrilateralEdgColor";
	public static final String KEY_OPEN_FIRST_PERSON_CAMERA = "openFirstPersionCamera";
	public static final String KEY_IS_MODEL_VIEW = "isModelView";
	public static final String KEY_BIG_MODEL_RENDER_ADJUST = "bigModelRenderAdjust";
	public static final String KEY_SHOW_SECTION = "showSection";
	/**
	 * Names a second preferences file, separate from the one named by PREFS_NAME.
	 */
	public static final String FIRST_PREF_NAME = "first_pref";

}
