/*
 * Holds the string constants that name entries in the private SharedPreferences file for viewer
 * settings, plus the file name itself and an external storage root path. SViewSettings passes
 * these constants to the SharedPreferences getters in loadPreferences and to the editor in
 * writePreferences. The string values are therefore the stored format. Changing any value leaves
 * settings saved under the old string unread, and the next save writes them under the new one.
 */
package ht.sview;

import android.os.Environment;

import java.io.File;

public class PrefKeys {
	/**
	 * Name of the preferences file. SViewSettings.setView opens it with Context.MODE_PRIVATE, so
	 * only this app can see the file.
	 */
	public static final String PREFS_NAME = "SView";
	/**
	 * Evaluated once when the class is first loaded, so it reflects the external storage directory
	 * at that moment. It ends with the platform separator, so file names can be appended directly.
	 */
	public static final String EXTERNAL_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;
	
	public static final String FIRST_PREF_NAME = "first_pref";

	// Viewer parameter keys
	public static final String KEY_IS_DEBUG = "IsDebug";
	public static final String KEY_USE_BACK_IMAGE = "UseBackImage";
	public static final String KEY_BIG_MODEL_RENDER_ADJUST = "bigModelRenderAdjust";
	public static final String KEY_USE_BOX_MOVING = "UseBoxMoving";
	public static final String KEY_IS_SHOW_SHADOW = "IsShowShadow";
	public static final String KEY_IS_SHOW_AXIS = "IsShowAxis";
	public static final String KEY_AXIS_IMAGE = "axisImage";
	public static final String KEY_IS_SHOW_GRID = "IsShowGrid";
	public static final String KEY_ALPHA = "Alpha";
	public static final String KEY_IS_SHOW_NOTES = "IsShowNotes";
	public static final String KEY_IS_NOTE_FIX_SIZE = "IsNoteFixSize";
	public static final String KEY_IS_NOTE_FRONT_DISPLAY = "IsNoteFrontDisplay";
	public static final String KEY_IS_SHOW_PMI = "IsShowPMI";
	public static final String KEY_IS_PMI_FIX_SIZE = "IsPMIFixSize";
	public static final String KEY_IS_PMI_FRONT_DISPLAY = "IsPMIFrontDisplay";
	public static final String KEY_MUL_SELECT = "mulSelect";
	public static final String KEY_IS_CON_ROTATE = "IsConRotate";
	public static final String KEY_IS_OPEN_SCALE = "isOpenScale";
	public static final String KEY_IS_SHOW_AXIS_TEXT = "IsShowAxisText";
	public static final String KEY_IS_USE_LOD = "IsUseLOD";
	public static final String KEY_IS_USE_VBO = "IsUseVBO";
	public static final String KEY_REMOVE_MODE = "RemoveMode";
	public static final String KEY_REMOVE_SIZE = "RemoveSize";
	public static final String KEY_IS_SHOW_FPS = "IsShowFPS";
	/**
	 * Read twice by loadPreferences: once into SViewSettings' own field, outside the parameters
	 * check, and once into the static value on SViewParameters.
	 */
	public static final String KEY_OPENGLES_VERSION = "OpenGLESVersion";
	public static final String KEY_IS_HIGHT_PERFORMANCE = "IsHightPerformance";
	public static final String KEY_IS_SHOW_PREVIEW = "IsShowPreview";
	public static final String KEY_USE_CATIA_MODE = "UseCatiaMode";
	public static final String KEY_USE_CAMERA_WHEN_PLAY_ANIMATE = "UseCameraWhenPlayAnimate";

	public static final String KEY_LIGHT_COUNT = "LightCount";
	public static final String KEY_SELECTED_COLOR = "SelectedColor";
	public static final String KEY_DEFAULT_EDGE_COLOR = "DefaultEdgeColor";
	public static final String KEY_DEFAULT_FACE_COLOR = "DefaultFaceColor";
	public static final String KEY_DEFAULT_PMI_COLOR = "DefaultPMIColor";
	public static final String KEY_DEFAULT_NOTE_COLOR = "DefaultNoteColor";
	public static final String KEY_DEFAULT_POINT_COLOR = "DefaultPointColor";
	public static final String KEY_BOX_COLOR = "BoxColor";
	public static final String KEY_TRILATERAL_EDGE_COLOR = "TrilateralEdgColor";

	/**
	 * The recent-file list is stored as one string with paths joined by ';'. joinHistoryPaths
	 * builds it, and loadPreferences splits it on ';' again.
	 */
	public static final String KEY_HISTORY_PATHS = "HistoryPaths";
	/**
	 * These values are stored exactly as written, spelling included. Launch count and version code
	 * are saved before the parameters check, so they persist even when no parameters are attached.
	 */
	public static final String KEY_LANUCH_COUNT = "LanuchCount";
	public static final String KEY_CUR_VERSION_CODE = "CurVersionCode";
	public static final String KEY_CUBE_MAP_MODE = "cubeMapMode";
	public static final String KEY_DEFAULT_ZOOM_FACTOR = "defaultZoomFactor";
	public static final String KEY_LIGHTING_MODE = "lightingMode";
	public static final String KEY_CLIP_PLANE_MODE = "clipPlaneMode";
	public static final String KEY_CLIP_PLANE_COLOR = "ClipPlaneColor";
	public static final String KEY_TEXT_NOTE_STYLE = "textNoteStyle";

	public static final String KEY_OPEN_FIRST_PERSION_CAMERA = "openFirstPersionCamera";

	public static final String KEY_MEASURE_UNIT_STYLE = "measureUnitStyle";
	public static final String KEY_INTERNATIONAL_LANGUAGE = "internationalLanguage";
	public static final String KEY_IS_MODEL_VIEW = "isModelView";
	public static final String KEY_SHOW_SECTION = "showSection";
	/**
	 * Each of the six R, G, B keys holds one float channel of the top or bottom background colour,
	 * read and written one channel at a time.
	 */
	public static final String KEY_BACK_TOP_COLOR_R = "BackTopColorR";
	public static final String KEY_BACK_TOP_COLOR_G = "BackTopColorG";
	public static final String KEY_BACK_TOP_COLOR_B = "BackTopColorB";
	public static final String KEY_BACK_BOTTOM_COLOR_R = "BackBottomColorR";
	public static final String KEY_BACK_BOTTOM_COLOR_G = "BackBottomColorG";
	public static final String KEY_BACK_BOTTOM_COLOR_B = "BackBottomColorB";
	public static final String KEY_BACK_TOP_COLOR = "BackTopColor";
	public static final String KEY_BACK_BOTTOM_COLOR = "BackBottomColor";

	public static final String KEY_AXIS_POS = "AxisPos";
	public static final String KEY_FILE_LIST_STYLE = "fileliststyle";
	public static final String KEY_FILE_TAB_ID = "FileTabID";

	public static final String KEY_SHOW_RELATION_PARTS = "ShowRelationParts";
	public static final String KEY_SHOW_HOT_SPOT = "ShowHotSpot";
	public static final String KEY_APP_PATH = "appPath";
	
	public static final String KEY_FOCUS_MODEL = "FocusModel";
	
}
