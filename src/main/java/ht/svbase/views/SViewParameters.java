/*
 * Holds the display and interaction settings of one SView and keeps three places in step: its own
 * fields, the native renderer reached through Natives and ViewNatives with the view's native ID,
 * and the "SView" SharedPreferences file. The constructor binds the view and opens the
 * preferences. It then calls setDefault, which loads the persisted values and ends with
 * setNativeParameters sending the whole set to the native side. After that, a setter may only
 * change its field, or may also send a string to the native view, commit the value to preferences,
 * or both. Several colors, both note flags and the work path are static, so all instances share
 * them, and each new instance's setDefault resets them.
 */
package ht.svbase.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import ht.svbase.model.SColor;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ViewNatives;
import ht.svbase.util.FileHelper;
import ht.svbase.util.Log;

/**
 * Native parameter names are plain strings that nothing on the Java side checks. A name sent by a
 * setter and the same name in setNativeParameters must stay spelled identically.
 */
public class SViewParameters {
    /**
     * Static, so all instances share it. setDefault sets both note flags to true whenever any
     * instance is built or reset, and neither flag is ever sent to the native view.
     */
    private static boolean IsNoteFixSize;
    private static boolean IsNoteFrontDisplay;
    private boolean AllowSelect;
    private float Alpha;
    private SColor BoxColor;
    private SColor ClipPlaneColor;
    private SColor DefaultFaceColor;
    private SColor DefaultPMIColor;
    private boolean IsConRotate;
    private boolean IsDebug;
    private boolean IsMulSelect;
    private boolean IsOnlyShowTrilateralEdge;
    private boolean IsOpenZoom;
    private boolean IsPMIFixSize;
    private boolean IsPMIFrontDisplay;
    private boolean IsShowAxis;
    private boolean IsShowAxisImg;
    private boolean IsShowAxisText;
    private boolean IsShowBox;
    private boolean IsShowFPS;
    private boolean IsShowGrid;
    private boolean IsShowModelEdge;
    private boolean IsShowNotes;
    private boolean IsShowShadow;
    private boolean IsShowTransparent;
    private boolean IsShowTrilateralEdge;
    /**
     * IsSnapshot and the three SnapShot fields are public and are assigned here only by
     * setDefault. No method in this class sends them to the native view.
     */
    public boolean IsSnapshot;
    private boolean IsUseLOD;
    private boolean IsUseVBO;
    /**
     * Holds OrthoMode (1) or PerspectiveMode (2). setDefault chooses OrthoMode, and setProjectMode
     * only stores the value without informing the native view.
     */
    private int ProjectMode;
    /**
     * These are cached copies of the persisted removeMode and removeSize. getRemoveMode and
     * getRemoveSize ignore them and read the preferences directly, so the two agree only because
     * each setter writes both.
     */
    private int RemoveMode;
    private int RemoveSize;
    private SColor SelectedColor;
    public String SnapShotFile;
    public Bitmap.CompressFormat SnapShotFormat;
    public float SnapShotScale;
    private SColor TrilateralEdgColor;
    private boolean UseBackImage;
    private boolean UseBoxMoving;
    private int enterExamPractice;
    private int gestureMode;
    private boolean isHighPerformanceView;
    private boolean isShowRotateCenter;
    public boolean isShowSpacePoint;
    /**
     * Every getM3dVersion call refreshes it from the native view. Reading the public field
     * directly gives the last fetched value, or null if it was never fetched.
     */
    public String m3dVersion;
    private boolean openFirstPersionCamera;
    private String resPath;
    private boolean useCubeMap;
    private boolean IsUseCatiaMode = false;
    /**
     * Static and public, so writing it directly skips the global native update that
     * setOpenGLESVersion performs. setNativeParameters still sends the current value for each
     * view.
     */
    public static int OpenGLESVersion = 2;
    /**
     * The first path getter that finds this null fills it in, and the getters below do not all use
     * the same source.
     */
    private static String appDefaultWorkPath;
    public static String appFontPath;
    /**
     * These five colors are static, yet setDefault and the instance setters write them, so a
     * change made through one instance is seen by every instance.
     */
    private static SColor BackBottomColor;
    private static SColor BackTopColor;
    private static SColor DefaultEdgeColor;
    private static SColor DefaultNoteColor;
    private static SColor DefaultPointColor;
    /**
     * No setter exists, so only setDefault assigns it. setNativeParameters sends it to the native
     * side as the string "2.5".
     */
    private float defaultZoomFactor = 2.5f;
    private boolean IsModelView = false;
    private boolean IsShowPMI = true;
    private int axisPos = 2;
    private boolean BigModelRenderAdjust = false;
    private SView view = null;
    private boolean useCameraWhenPlayAnimate = true;
    /**
     * The screen values stay zero until their setters run. setNativeParameters does not resend
     * them, so each setter is the only path to the native side.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private float screenDPI = 0.0f;

    public static final int PerspectiveMode = 2;
    public static final int OrthoMode = 1;

    /**
     * These are public fields: assigning one directly changes nothing on the native side until
     * setNativeParameters runs, while their setters send the value at once. setDefault does not
     * reset them, so a reset keeps their current values.
     */
    public int LightingMode = 0;
    public int ClipPlaneMode = 0;
    public int TextNoteStyle = 0;
    public int MeasureUnit = 0;
    public int InternationalLanguage = 0;
    public boolean ShowSection = false;

    /**
     * setDefault does not reset these flags. setNativeParameters sends them through their setters
     * as viewRecordModel, viewRecordCamera and viewRecordNote.
     */
    private boolean viewRecordModel = true;
    private boolean viewRecordCamera = true;
    private boolean viewRecordNotes = true;

    private SharedPreferences sp;
    /**
     * This is the "SView" preferences file behind every saveLocal and getLocal call and the direct
     * getInt and getBoolean reads. It must exist before setDefault runs.
     */
    private SharedPreferences mPrefer;

    /**
     * Sent to the native view under defaultSuffix by setNativeParameters and by setDefaultSuffix.
     */
    private String defaultSuffix = "svl";

    private boolean useComputeProperty = false;

    private boolean usePrototypeProperty = false;
    private boolean useInstanceProperty = false;
    boolean isUserDataBOM = true;

    private boolean isShowHotSpot = true;

    /**
     * 热点名称显示
     */
    private boolean isShowHotSpotName = false;
    /**
     * 高亮关联零件
     */
    private boolean isHightRelationPart = false;
    private boolean isFocusModel = false;

    private boolean isUseModelView = false;

    /**
     * Records the last mode passed to setDefaultOrbitMode while a view was bound. It stays 0 if
     * that method has only run with a null view.
     */
    protected int orbitMode = 0;

    private boolean iShowProgressDialog = true;


    /**
     * The view must be non-null because its context opens both preference files. The order
     * matters: setDefault reads mPrefer through getLocal and then sends every value to the native
     * view using this view's ID.
     */
    public SViewParameters(SView view) {
        setsView(view);
        if (sp == null) {
            sp = this.view.getContext().getSharedPreferences(
                    "config",
                    Context.MODE_PRIVATE);
        }
        if (mPrefer == null) {
            mPrefer = this.view.getContext().getSharedPreferences("SView",
                    Context.MODE_PRIVATE);
        }
        setDefault();
    }


    public boolean isFocusModel() {
        return isFocusModel;
    }

    public void setFocusModel(boolean isFocusModel) {
        this.isFocusModel = isFocusModel;
    }

    public boolean isHightRelationPart() {
        return isHightRelationPart;
    }

    /**
     * Persisted under isHightRelationPart and read back by setDefault, but never sent to the
     * native view.
     */
    public void setHightRelationPart(boolean isHightRelationPart) {
        this.isHightRelationPart = isHightRelationPart;
        saveLocal("isHightRelationPart", isHightRelationPart);
    }

    public boolean isShowHotSpotName() {
        return isShowHotSpotName;
    }

    /**
     * Persisted under isShowHotSpotName, which setDefault reads with a false fallback. The value
     * is not sent natively.
     */
    public void setShowHotSportName(boolean isShowHotPortName) {
        this.isShowHotSpotName = isShowHotPortName;
        saveLocal("isShowHotSpotName", isShowHotPortName);
    }

    public boolean isShowHotSpot() {
        return isShowHotSpot;
    }

    /**
     * Persisted only; setDefault restores it with a true fallback when the key was never written.
     */
    public void setShowHotSpot(boolean isShowHotSpot) {
        this.isShowHotSpot = isShowHotSpot;
        saveLocal("isShowHotSpot", isShowHotSpot);
    }

    public int getLightingMode() {
        return LightingMode;
    }

    /**
     * Sent to the native view but not persisted, and setDefault does not reset it, so it keeps its
     * value across a reset.
     */
    public void setLightingMode(int lightingMode) {
        LightingMode = lightingMode;
        setNativeParameter("lightingMode", LightingMode);
    }

    public int getClipPlaneMode() {
        return ClipPlaneMode;
    }

    public void setClipPlaneMode(int clipPlaneMode) {
        ClipPlaneMode = clipPlaneMode;
        setNativeParameter("clipPlaneMode", ClipPlaneMode);
    }

    public SColor getBackTopColorNew() {
        return BackTopColor;
    }


    /**
     * Writes the shared static top color with alpha forced to 1 and, when a view is bound, sends
     * it as background slot 0; the bottom variant below uses slot 1. For example,
     * setBackTopColorNew(0.5f, 0.5f, 0.5f) stores SColor(0.5, 0.5, 0.5, 1.0) and calls
     * setBackgroundColor(0, 0.5, 0.5, 0.5, 1, id).
     */
    public void setBackTopColorNew(float red, float green, float blue) {
        BackTopColor = new SColor(red, green, blue, 1.0f);
        if (getsView() != null)
            ViewNatives
                    .setBackgroundColor(0, red, green, blue, 1, getsView()
                            .getNativeViewID());
    }

    public SColor getBackBottomColorNew() {
        return BackBottomColor;
    }


    public void setBackBottomColorNew(float red, float green, float blue) {
        BackBottomColor = new SColor(red, green, blue, 1.0f);
        if (getsView() != null)
            ViewNatives
                    .setBackgroundColor(1, red, green, blue, 1, getsView()
                            .getNativeViewID());
    }


    public int getTextNoteStyle() {
        return TextNoteStyle;
    }

    public void setTextNoteStyle(int textNoteStyle) {
        TextNoteStyle = textNoteStyle;
        setNativeParameter("textNoteStyle", TextNoteStyle);
    }

    public int getMeasureUnit() {
        return MeasureUnit;
    }

    /**
     * Uses two different keys: measureUnitStyle for the native view and measureUnit for
     * preferences. setDefault reads the latter with a fallback of 0.
     */
    public void setMeasureUnit(int measureUnit) {
        MeasureUnit = measureUnit;
        setNativeParameter("measureUnitStyle", MeasureUnit);
        saveLocal("measureUnit", measureUnit);
    }


    public int getInternationalLanguage() {
        return InternationalLanguage;
    }

    public void setInternationalLanguage(int internationalLanguage) {
        InternationalLanguage = internationalLanguage;
        setNativeParameter("internationalLanguage", InternationalLanguage);
    }

    /**
     * These static getters return null until some instance has run setDefault, because static
     * object fields start as null.
     */
    public static SColor getBackBottomColor() {
        return BackBottomColor;
    }

    public static SColor getBackTopColor() {
        return BackTopColor;
    }

    public static SColor getDefaultEdgeColor() {
        return DefaultEdgeColor;
    }

    public static SColor getDefaultNoteColor() {
        return DefaultNoteColor;
    }

    public static SColor getDefaultPointColor() {
        return DefaultPointColor;
    }

    public static int getOpenGLESVersion() {
        return OpenGLESVersion;
    }

    public static boolean isNoteFixSize() {
        return IsNoteFixSize;
    }

    public static boolean isNoteFrontDisplay() {
        return IsNoteFrontDisplay;
    }

    /**
     * Sets the value globally through Natives.setGlobalParameter rather than per view.
     * setNativeParameters later repeats it for each view as an int string, for example "2".
     */
    public static void setOpenGLESVersion(int openGLESVersion) {
        OpenGLESVersion = openGLESVersion;
        Natives.setGlobalParameter("openGLESVersion",
                String.valueOf(OpenGLESVersion));
    }

    public float getAlpha() {
        return Alpha;
    }


    public SColor getBoxColor() {
        return BoxColor;
    }


    public SColor getClipPlaneColor() {
        return ClipPlaneColor;
    }


    public SColor getDefaultFaceColor() {
        return DefaultFaceColor;
    }


    public SColor getDefaultPMIColor() {
        return DefaultPMIColor;
    }


    public int getGestureMode() {
        return gestureMode;
    }


    /**
     * Requires a bound view. Unlike the setters, it reads the view's native ID without checking
     * for null.
     */
    public String getNativeParameter(String name) {
        return Natives.getParameter(name, view.getNativeViewID());
    }


    public int getProjectMode() {
        return ProjectMode;
    }


    /**
     * Reads the preference on every call and falls back to 0 when none was saved; the RemoveMode
     * field is not consulted.
     */
    public int getRemoveMode() {
        return mPrefer.getInt("removeMode", 0);
    }


    public int getRemoveSize() {
        return mPrefer.getInt("removeSize", 0);
    }

    public SColor getSelectedColor() {
        return SelectedColor;
    }


    public SView getsView() {
        return view;
    }


    public SColor getTrilateralEdgColor() {
        return TrilateralEdgColor;
    }

    public boolean isAllowSelect() {
        return AllowSelect;
    }


    public boolean isTwoFingersZoom() {
        return IsOpenZoom;
    }


    /**
     * Answers from preferences with a false fallback. The IsConRotate field only feeds the native
     * update.
     */
    public boolean isConRotate() {
        return mPrefer.getBoolean("isConRotate", false);
    }


    public boolean isDebug() {
        return IsDebug;
    }
    /**
     * Reads the persisted highPerformanceView flag, not the field that setDefault copies from it.
     */
    public boolean isHighPerformanceView() {
        return mPrefer.getBoolean("highPerformanceView", false);
    }


    public boolean isMulSelect() {
        return IsMulSelect;
    }


    public boolean isModelview() {
        return IsModelView;
    }


    public boolean getIsCubeMapMode() {
        return useCubeMap;
    }

    public boolean showSection() {
        return ShowSection;
    }

    public boolean isOnlyShowTrilateralEdge() {
        return IsOnlyShowTrilateralEdge;
    }


    public boolean isPMIFixSize() {
        return IsPMIFixSize;
    }

    public boolean isPMIFrontDisplay() {
        return IsPMIFrontDisplay;
    }


    public boolean isShowAxis() {
        return IsShowAxis;
    }


    public boolean isShowAxisImg() {
        return IsShowAxisImg;
    }


    public boolean isShowAxisText() {
        return IsShowAxisText;
    }


    public boolean isShowBox() {
        return IsShowBox;
    }


    public boolean isShowFPS() {
        return IsShowFPS;
    }


    public boolean isShowGrid() {
        return IsShowGrid;
    }


    public boolean IsShowModelEdge() {
        return IsShowModelEdge;
    }


    public boolean isShowNotes() {
        return IsShowNotes;
    }


    public boolean isShowPMI() {
        return IsShowPMI;
    }

    public boolean isShowShadow() {
        return IsShowShadow;
    }

    public boolean isShowTrilateralEdge() {
        return IsShowTrilateralEdge;
    }


    public boolean isUseBackImage() {
        return UseBackImage;
    }


    public boolean isUseBoxMoving() {
        return UseBoxMoving;
    }


    public boolean isBigModeRenderAdjust() {
        return BigModelRenderAdjust;
    }


    public boolean isUseLOD() {
        return IsUseLOD;
    }


    public boolean isUseVBO() {
        return IsUseVBO;
    }


    public void setAllowSelect(boolean allowSelect) {
        AllowSelect = allowSelect;
    }


    public void setAlpha(float alpha) {
        Alpha = alpha;
    }


    /**
     * Writes the shared static color with no native update, unlike setBackBottomColorNew. A null
     * argument is stored as given.
     */
    public void setBackBottomColor(SColor backBottomColor) {
        BackBottomColor = backBottomColor;
    }


    public void setBackTopColor(SColor backTopColor) {
        BackTopColor = backTopColor;
    }


    public void setBoxColor(SColor boxColor) {
        BoxColor = boxColor;
    }


    public void setClipPlaneColor(SColor clipPlaneColor) {
        ClipPlaneColor = clipPlaneColor;
    }


    /**
     * The native name is isOpenScale. The value is not persisted, so setDefault returns it to
     * true.
     */
    public void setTwoFingersZoom(boolean openZoom) {
        IsOpenZoom = openZoom;
        setNativeParameter("isOpenScale", IsOpenZoom);
    }


    /**
     * Updates the field, the native view and preferences. commit writes synchronously, and
     * setDefault and isConRotate read the value back.
     */
    public void setConRotate(boolean conRotate) {
        IsConRotate = conRotate;
        setNativeParameter("isConRotate", IsConRotate);
        mPrefer.edit().putBoolean("isConRotate", conRotate).commit();
    }


    public void setDebug(boolean debug) {
        IsDebug = debug;
    }

    /**
     * Sent under cubeMapMode and read through getIsCubeMapMode; setDefault resets it to false.
     */
    public void setSkyBoxMode(boolean useCubeMap) {
        this.useCubeMap = useCubeMap;
        setNativeParameter("cubeMapMode", this.useCubeMap);
    }

    /**
     * Resets most fields and reads the persisted ones from mPrefer with the fallbacks shown; for
     * example, useLOD becomes false when it was never saved. LightingMode, ClipPlaneMode,
     * TextNoteStyle, InternationalLanguage, openFirstPersionCamera, the view-record flags,
     * defaultSuffix and the property flags are left as they are, and setNativeParameters then
     * sends their current values. Calling it again later reapplies the whole set to the native
     * view.
     */
    public void setDefault() {
        IsDebug = false;

        ProjectMode = OrthoMode;
        UseBackImage = false;
        BackTopColor = new SColor(0.93f, 0.93f, 0.93f, 1.0f);
        BackBottomColor = new SColor(0.93f, 0.93f, 0.93f, 1.0f);

        MeasureUnit = getLocal("measureUnit", 0);

        IsShowShadow = true;
        IsShowTrilateralEdge = false;

        // The field is copied from preferences so that setNativeParameters sends the persisted
        // choice.
        isHighPerformanceView =
                mPrefer.getBoolean("highPerformanceView", false);

        IsShowTransparent = false;
        IsOnlyShowTrilateralEdge = false;
        TrilateralEdgColor = new SColor(1.0f, 1.0f, 0.0f, 1.0f);


        IsShowBox = false;
        BoxColor = new SColor(0, 0, 1.0f, 1.0f);

        IsShowAxis = true;
        IsShowAxisImg = false;
        IsShowGrid = false;


        DefaultFaceColor = new SColor(0.8f, 0.8f, 0.8f, 1.0f);
        DefaultEdgeColor = new SColor(1.0f, 1.0f, 1.0f, 1.0f);
        DefaultPMIColor = new SColor(0.88f, 0.96f, 1.0f, 1.0f);

        DefaultNoteColor = new SColor(0.0F, 0.0F, 1.0F, 1.0F);
        DefaultPointColor = new SColor(0.0F, 0.0F, 1.0F, 1.0F);

        SelectedColor = new SColor(1.0f, 0.0f, 0.0f, 1.0f);
        Alpha = 0.5f;

        // The literal true is autoboxed, so the Boolean overload of getLocal is chosen.
        IsShowPMI = getLocal("showPMI", true);
        IsPMIFixSize = false;
        IsPMIFrontDisplay = false;

        iShowProgressDialog = true;

        IsShowNotes = true;
        IsNoteFixSize = true;
        IsNoteFrontDisplay = true;

        AllowSelect = true;
        IsMulSelect = false;
        IsOpenZoom = true;
        gestureMode = 0;
        enterExamPractice = 2;

        ClipPlaneColor = new SColor(0.0f, 1.0f, 0.0f, 0.4f);
        IsShowAxisText = false;

        IsSnapshot = false;
        SnapShotScale = 1.0f;
        SnapShotFile = null;
        SnapShotFormat = Bitmap.CompressFormat.PNG;

        IsUseLOD = getLocal("useLOD", false);
        IsUseVBO = true;
        UseBoxMoving = false;
        BigModelRenderAdjust = false;
        IsShowFPS = getLocal("showFPS", false);

        // Uses the same keys as getRemoveMode and getRemoveSize, so the cached fields start equal
        // to what those getters return.
        RemoveMode = mPrefer.getInt("removeMode", 0);
        RemoveSize = mPrefer.getInt("removeSize", 0);

        IsConRotate = mPrefer.getBoolean("isConRotate", false);

        defaultZoomFactor = 2.5f;
        useCameraWhenPlayAnimate = true;
        IsModelView = false;
        ShowSection = false;
        useCubeMap = false;
        axisPos = 2;
        isShowSpacePoint = false;
        // Sends useCatiaMode to the native view at once, and setNativeParameters below sends it a
        // second time.
        setUseCatiaMode(false);

        isUserDataBOM = true;

        isShowHotSpot = getLocal("isShowHotSpot", true);
        isShowHotSpotName = getLocal("isShowHotSpotName", false);
        isHightRelationPart = getLocal("isHightRelationPart", false);

        isFocusModel = false;
        // Runs last so that every value assigned above reaches the native view in one pass.
        setNativeParameters();
    }


    public void setDefaultEdgeColor(SColor defaultEdgeColor) {
        DefaultEdgeColor = defaultEdgeColor;
    }


    public void setDefaultFaceColor(SColor defaultFaceColor) {
        DefaultFaceColor = defaultFaceColor;
    }


    public void setDefaultNoteColor(SColor defaultNoteColor) {
        DefaultNoteColor = defaultNoteColor;
    }


    public void setDefaultPMIColor(SColor defaultPMIColor) {
        DefaultPMIColor = defaultPMIColor;
    }


    public void setDefaultPointColor(SColor defaultPointColor) {
        DefaultPointColor = defaultPointColor;
    }


    public void setGestureMode(int gestureMode) {
        this.gestureMode = gestureMode;
    }


    /**
     * Persisted under highPerformanceView, which setDefault and isHighPerformanceView both read.
     */
    public void setHighPerformanceView(boolean isHighPerformanceView) {
        this.isHighPerformanceView = isHighPerformanceView;
        setNativeParameter("highPerformanceView", isHighPerformanceView);
        mPrefer.edit().putBoolean("highPerformanceView", isHighPerformanceView).commit();
    }


    public void setMulSelect(boolean mulSelect) {
        IsMulSelect = mulSelect;
    }


    public void setModelView(boolean modelView) {
        IsModelView = modelView;
        setNativeParameter("isModelView", IsModelView);
    }


    public void setShowSection(boolean showSection) {
        ShowSection = showSection;
        setNativeParameter("showSection", ShowSection);
    }


    /**
     * String.valueOf turns the flag into "true" or "false". Without a bound view the call does
     * nothing, so nothing reaches the native side.
     */
    public void setNativeParameter(String name, boolean value) {
        if (view != null)
            Natives.setParameter(name, String.valueOf(value), view.getNativeViewID());
    }


    /**
     * A float is sent in Java's string form; for example, 2.5f becomes "2.5".
     */
    public void setNativeParameter(String name, float value) {
        if (view != null)
            Natives.setParameter(name, String.valueOf(value), view.getNativeViewID());
    }


    /**
     * An int is sent as decimal text; for example, axisPos 2 becomes "2".
     */
    public void setNativeParameter(String name, int value) {
        if (view != null)
            Natives.setParameter(name, String.valueOf(value), view.getNativeViewID());
    }


    /**
     * The string is forwarded unchanged, including a null value.
     */
    public void setNativeParameter(String name, String value) {
        if (view != null)
            Natives.setParameter(name, value, view.getNativeViewID());
    }


    /**
     * Sends the current field values without changing them. The last eight calls reuse setters,
     * which reassign the same value and send it; setFocusModel only reassigns. Screen size, DPI,
     * showModelEdge and isShowRotateCenter are not sent here.
     */
    public void setNativeParameters() {
        setNativeParameter("openGLESVersion", OpenGLESVersion);

        setNativeParameter("showAxis", IsShowAxis);
        setNativeParameter("axisImage", IsShowAxisImg);

        setNativeParameter("showFPS", IsShowFPS);
        setNativeParameter("useVBO", IsUseVBO);
        setNativeParameter("useLOD", IsUseLOD);
        setNativeParameter("showPMI", IsShowPMI);
        setNativeParameter("fixTextSize", IsPMIFixSize);
        setNativeParameter("fixTextFront", IsPMIFrontDisplay);

        setNativeParameter("useBoxMoving", UseBoxMoving);
        setNativeParameter("bigModelRenderAdjust", BigModelRenderAdjust);

        setNativeParameter("isOpenScale", IsOpenZoom);
        setNativeParameter("isConRotate", IsConRotate);

        setNativeParameter("removeSize", RemoveSize);
        setNativeParameter("removeMode", RemoveMode);
        setNativeParameter("highPerformanceView", isHighPerformanceView);
        setNativeParameter("showTransparent", IsShowTransparent);

        // Calling the static getter here can fill the shared work path for the first time.
        setNativeParameter("app_default_work_path", getAppDefaultWorkPath());
        setNativeParameter("useCatiaMode", isUseCatiaMode());
        setNativeParameter("defaultZoomFactor", defaultZoomFactor);

        setNativeParameter("lightingMode", LightingMode);
        setNativeParameter("clipPlaneMode", ClipPlaneMode);
        setNativeParameter("textNoteStyle", TextNoteStyle);
        setNativeParameter("measureUnitStyle", MeasureUnit);
        setNativeParameter("internationalLanguage", InternationalLanguage);
        setNativeParameter("isModelView", IsModelView);
        setNativeParameter("showSection", ShowSection);
        setNativeParameter("openFirstPersionCamera", openFirstPersionCamera);
        setNativeParameter("cubeMapMode", useCubeMap);
        setNativeParameter("axisPosition", axisPos);
        setNativeParameter("isShowSpacePoint", isShowSpacePoint);
        setViewRecordCamera(viewRecordCamera);
        setViewRecordModel(viewRecordModel);
        setViewRecordNotes(viewRecordNotes);
        setDefaultSuffix(getDefaultSuffix());
        setUseComputeProperty(useComputeProperty);
        setUsePrototypeProperty(isUsePrototypeProperty());
        setUseInstanceProperty(isUseInstanceProperty());
        setFocusModel(isFocusModel());
    }


    public void setNoteFixSize(boolean noteFixSize) {
        IsNoteFixSize = noteFixSize;
    }


    public void setNoteFrontDisplay(boolean noteFrontDisplay) {
        IsNoteFrontDisplay = noteFrontDisplay;
    }


    public void setOnlyShowTrilateralEdge(boolean onlyShowTrilateralEdge) {
        IsOnlyShowTrilateralEdge = onlyShowTrilateralEdge;
    }


    /**
     * Sent as fixTextSize, while setPMIFrontDisplay uses fixTextFront. Neither value is persisted.
     */
    public void setPMIFixSize(boolean pMIFixSize) {
        IsPMIFixSize = pMIFixSize;
        setNativeParameter("fixTextSize", IsPMIFixSize);
    }


    public void setPMIFrontDisplay(boolean pMIFrontDisplay) {
        IsPMIFrontDisplay = pMIFrontDisplay;
        setNativeParameter("fixTextFront", IsPMIFrontDisplay);
    }


    public void setProjectMode(int projectMode) {
        ProjectMode = projectMode;
    }


    /**
     * Writes preferences through mPrefer directly, while setRemoveSize goes through the private
     * saveLocal. Both land in the same file.
     */
    public void setRemoveMode(int removeMode) {
        RemoveMode = removeMode;
        setNativeParameter("removeMode", RemoveMode);
        mPrefer.edit().putInt("removeMode", RemoveMode).commit();
    }

    public void setRemoveSize(int removeSize) {
        RemoveSize = removeSize;
        setNativeParameter("removeSize", RemoveSize);
        saveLocal("removeSize", removeSize);
    }


    public void SetResPath(String path) {
        resPath = path;
    }


    public void setSelectedColor(SColor selectedColor) {
        SelectedColor = selectedColor;
    }


    public void setShowAxis(boolean showAxis) {
        IsShowAxis = showAxis;
        setNativeParameter("showAxis", IsShowAxis);
    }


    public void setShowAxisText(boolean showAxisText) {
        IsShowAxisText = showAxisText;
    }


    public void setShowAxisImg(boolean showAxisImg) {
        IsShowAxisImg = showAxisImg;
        setNativeParameter("axisImage", IsShowAxisImg);
    }


    public void setShowBox(boolean showBox) {
        IsShowBox = showBox;
    }


    /**
     * Persisted under showFPS, so setDefault restores the last choice.
     */
    public void setShowFPS(boolean showFPS) {
        IsShowFPS = showFPS;
        setNativeParameter("showFPS", IsShowFPS);
        saveLocal("showFPS", showFPS);
    }


    public void setShowGrid(boolean showGrid) {
        IsShowGrid = showGrid;
    }


    /**
     * Sent natively only. setNativeParameters does not include showModelEdge, so a reset does not
     * resend it.
     */
    public void setShowModelEdge(boolean showModelEdge) {
        IsShowModelEdge = showModelEdge;
        setNativeParameter("showModelEdge", showModelEdge);
    }


    public void setShowNotes(boolean showNotes) {
        IsShowNotes = showNotes;
    }


    public void setShowPMI(boolean showPMI) {
        IsShowPMI = showPMI;
        setNativeParameter("showPMI", IsShowPMI);
        saveLocal("showPMI", showPMI);
    }


    public void setShowShadow(boolean showShadow) {
        IsShowShadow = showShadow;
    }


    public void setShowTrilateralEdge(boolean showTrilateralEdge) {
        IsShowTrilateralEdge = showTrilateralEdge;
    }


    public void setShowTransparent(boolean showTransparent) {
        IsShowTransparent = showTransparent;
    }

    public boolean isShowTransparent() {
        return IsShowTransparent;
    }


    public void setsView(SView v) {
        view = v;
    }


    public void setTrilateralEdgColor(SColor trilateralEdgColor) {
        TrilateralEdgColor = trilateralEdgColor;
    }


    public void setUseBackImage(boolean useBackImage) {
        UseBackImage = useBackImage;
    }


    public void setBigModelRenderAdjust(boolean bigModelRenderAdjust) {
        BigModelRenderAdjust = bigModelRenderAdjust;
        setNativeParameter("bigModelRenderAdjust", BigModelRenderAdjust);
    }


    public void setUseBoxMoving(boolean useBoxMoving) {
        UseBoxMoving = useBoxMoving;
        setNativeParameter("useBoxMoving", UseBoxMoving);
    }


    /**
     * Persisted under useLOD, which setDefault reads back with a false fallback.
     */
    public void setUseLOD(boolean useLOD) {
        IsUseLOD = useLOD;
        setNativeParameter("useLOD", IsUseLOD);
        saveLocal("useLOD", useLOD);
    }


    public void setUseVBO(boolean useVBO) {
        IsUseVBO = useVBO;
        setNativeParameter("useVBO", IsUseVBO);
    }

    /**
     * While the view's macros manager is recording, this returns the in-memory flag; otherwise it
     * returns the persisted value, which is true when it was never saved. It needs a bound view.
     */
    public boolean getUseCameraWhenPlayAnimate() {
        if (view.getMacrosManager().isRecord()) {
            return useCameraWhenPlayAnimate;
        } else {
            return mPrefer.getBoolean("UseCameraWhenPlayAnimate", true);
        }
    }

    /**
     * Writes both the field and the preference, so after setUseCameraWhenPlayAnimate(false) both
     * branches of the getter return false.
     */
    public void setUseCameraWhenPlayAnimate(boolean use) {
        this.useCameraWhenPlayAnimate = use;
        //写配置信息
        if (mPrefer == null) {
            mPrefer = view.getContext().getSharedPreferences("SView",
                    Context.MODE_PRIVATE);
        }
        mPrefer.edit().putBoolean("UseCameraWhenPlayAnimate", use).commit();
    }


    /**
     * The first call caches the path from FileHelper in the static field, and later calls return
     * that cached value.
     */
    public static String getAppDefaultWorkPath() {
        if (appDefaultWorkPath == null) {
            appDefaultWorkPath = FileHelper.getAppWorkPath("/examplesoft/Sview/");
        }
        return appDefaultWorkPath;
    }

    /**
     * When the shared path is still null, this takes it from the SView config instead of
     * FileHelper, so whichever path getter runs first decides the base for all of them. For a base
     * of W the result is W/Data/Temp/VoiceNote/.
     */
    public static String getAppDefaultVoiceWorkPath() {
        if (appDefaultWorkPath == null) {
            appDefaultWorkPath = SView.getConfig().getWorkingPath();
        }
        return appDefaultWorkPath + "/Data/Temp/VoiceNote/";
    }

    /**
     * Appends the measure folder to the shared base; for a base of W it returns
     * W/Data/Temp/Measure/.
     */
    public static String getAppDefaultMeasuresWorkPath() {
        if (appDefaultWorkPath == null) {
            appDefaultWorkPath = FileHelper.getAppWorkPath("/examplesoft/Sview/");
        }
        return appDefaultWorkPath + "/Data/Temp/Measure/";
    }

    /**
     * For a base of W it returns W/HT_Bold.ttf, which setAppDefaultWorkPath passes on as the font
     * path.
     */
    public static String getAppDefaultFontsWorkPath() {
        if (appDefaultWorkPath == null) {
            appDefaultWorkPath = FileHelper.getAppWorkPath("/examplesoft/Sview/");
        }
        return appDefaultWorkPath + "/HT_Bold.ttf";
    }

    /**
     * Stores the path first so that the global native parameter and the font path both derive from
     * it. If null is passed, getAppDefaultWorkPath replaces it with the FileHelper default before
     * either value is sent.
     */
    public static void setAppDefaultWorkPath(String appDefaultWorkPath) {
        SViewParameters.appDefaultWorkPath = appDefaultWorkPath;
        Natives.setGlobalParameter("app_default_work_path", getAppDefaultWorkPath());
        ViewNatives.SetFontPath(getAppDefaultFontsWorkPath());
        Log.i("java", String.format("MainActivity setFontPath:%s", getAppDefaultFontsWorkPath()));
    }


    public boolean isUseCatiaMode() {
        return IsUseCatiaMode;
    }


    /**
     * Sent under useCatiaMode. setDefault forces it to false, and setNativeParameters sends it
     * again through isUseCatiaMode.
     */
    public void setUseCatiaMode(boolean isUseCatiaMode) {
        IsUseCatiaMode = isUseCatiaMode;
        setNativeParameter("useCatiaMode", IsUseCatiaMode);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * setScreenWidth and setScreenHeight send their values immediately because no other method
     * resends them.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        setNativeParameter("screenWidth", this.screenWidth);
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        setNativeParameter("screenHeight", this.screenHeight);
    }

    public float getScreenDPI() {
        return screenDPI;
    }

    /**
     * The native name is screenPPI even though the field is called screenDPI.
     */
    public void setScreenDPI(float screenDPI) {
        this.screenDPI = screenDPI;
        setNativeParameter("screenPPI", this.screenDPI);
    }

    /**
     * Asks the native view each time and caches the answer in the public field. Like
     * getNativeParameter, it needs a bound view.
     */
    public String getM3dVersion() {
        m3dVersion = getNativeParameter("m3DVersion");
        return m3dVersion;
    }

    public int getAxisPos() {
        return axisPos;
    }

    /**
     * Sent as axisPosition; setDefault resets it to 2.
     */
    public void setAxisPos(int axisPos) {
        this.axisPos = axisPos;
        setNativeParameter("axisPosition", axisPos);
    }

    public boolean isUseModelView() {
        return isUseModelView;
    }

    /**
     * Only stores the value. It is separate from IsModelView, which setModelView sends as
     * isModelView.
     */
    public void setUseModelView(boolean isUseModelView) {
        this.isUseModelView = isUseModelView;
    }

    public boolean isOpenFirstPersionCamera() {
        return openFirstPersionCamera;
    }

    /**
     * Sent immediately and again by setNativeParameters. setDefault leaves it unchanged.
     */
    public void setOpenFirstPersionCamera(boolean openFirstPersionCamera) {
        this.openFirstPersionCamera = openFirstPersionCamera;
        setNativeParameter("openFirstPersionCamera", this.openFirstPersionCamera);
    }

    public int getEnterExamPractice() {
        return enterExamPractice;
    }

    /**
     * Only stored; setDefault resets it to 2.
     */
    public void setEnterExamPractice(int enterExamPractice) {
        this.enterExamPractice = enterExamPractice;
    }

    public boolean isShowRotateCenter() {
        return isShowRotateCenter;
    }

    /**
     * Sent natively only when called. setDefault and setNativeParameters ignore this flag.
     */
    public void setShowRotateCenter(boolean isShowRotateCenter) {
        this.isShowRotateCenter = isShowRotateCenter;
        setNativeParameter("isShowRotateCenter", this.isShowRotateCenter);
    }

     /**
     * 设置默认旋转模式
     *
     * @param _mode 0-360 1-约束 2-轨道
     */
    public void setDefaultOrbitMode(int _mode) {
        // Without a bound view the call is ignored, and orbitMode keeps its old value.
        if (view != null) {
            this.orbitMode = _mode;
            // Cases 0, 1 and 2 select free, constrained and orbit rotation. Any other value falls
            // back to free rotation but is still stored; for example, 5 selects free mode while
            // getOrbitMode returns 5.
            switch (orbitMode) {
                case 0:
                    ViewNatives.setFreeViewMode(view.getNativeViewID(), true);
                    break;
                case 1:
                    ViewNatives.setConstraintMode(view.getNativeViewID(), true);
                    break;
                case 2:
                    ViewNatives.setOribitMode(view.getNativeViewID(), true);
                    break;
                default:
                    ViewNatives.setFreeViewMode(view.getNativeViewID(), true);
                    break;
            }
        }
    }

    public int getOrbitMode() {
        return orbitMode;
    }

    /**
     * The flag goes straight to the native view and is not kept in any field, so no getter can
     * report it.
     */
    public void setIsShowCappingPlane(boolean b) {
        if (view!=null) {
            ViewNatives.setIsShowCappingPlane(view.getNativeViewID(),b);
        }
    }

    /**
     * Writes the public field and sends it; setDefault resets it to false.
     */
    public void setIsShowSpacePoint(boolean isShowSpacePoint) {
        this.isShowSpacePoint = isShowSpacePoint;
        setNativeParameter("isShowSpacePoint", this.isShowSpacePoint);
    }

    public boolean isViewRecordModel() {
        return viewRecordModel;
    }

    /**
     * 设置是否记录模型加载路径
     *
     * @param viewRecordModel
     */
    public void setViewRecordModel(boolean viewRecordModel) {
        this.viewRecordModel = viewRecordModel;
        setNativeParameter("viewRecordModel", this.viewRecordModel);
    }

    public boolean isViewRecordCamera() {
        return viewRecordCamera;
    }

    /**
     * 设置是否记录相机视图方向
     *
     * @param viewRecordCamera
     */
    public void setViewRecordCamera(boolean viewRecordCamera) {
        this.viewRecordCamera = viewRecordCamera;
        setNativeParameter("viewRecordCamera", this.viewRecordCamera);
    }


    public boolean isViewRecordNotes() {
        return viewRecordNotes;
    }

    /**
     * 设置是否记录批注点
     *
     * @param viewRecordNotes
     */
    public void setViewRecordNotes(boolean viewRecordNotes) {
        this.viewRecordNotes = viewRecordNotes;
        // The native name is viewRecordNote, singular, unlike the field.
        setNativeParameter("viewRecordNote", this.viewRecordNotes);
    }

    public String getDefaultSuffix() {
        return defaultSuffix;
    }

    public void setDefaultSuffix(String defaultSuffix) {
        this.defaultSuffix = defaultSuffix;
        // Goes through the String overload, so the suffix is sent exactly as given.
        setNativeParameter("defaultSuffix", this.defaultSuffix);
    }

    public boolean isUseComputeProperty() {
        return useComputeProperty;
    }

    /**
     * 粗略计算属性
     */
    public void setUseComputeProperty(boolean useComputeProperty) {
        // The native name for this flag is useCalculate.
        this.useComputeProperty = useComputeProperty;
        setNativeParameter("useCalculate", this.useComputeProperty);
    }

    public boolean isUsePrototypeProperty() {
        return usePrototypeProperty;
    }

    public void setUsePrototypeProperty(boolean usePrototypeProperty) {
        this.usePrototypeProperty = usePrototypeProperty;
        // Sent when called and again by setNativeParameters; setDefault leaves it unchanged.
        setNativeParameter("usePrototypeProperty", this.usePrototypeProperty);
    }


    public boolean isUseInstanceProperty() {
        return useInstanceProperty;
    }

    public void setUseInstanceProperty(boolean useInstanceProperty) {
        this.useInstanceProperty = useInstanceProperty;
        setNativeParameter("useInstanceProperty", this.useInstanceProperty);
    }


    /**
     * This is the only save overload that reopens mPrefer when it is null; the others assume the
     * constructor already opened it.
     */
    private void saveLocal(String s, int value) {
        if (mPrefer == null) {
            mPrefer = view.getContext().getSharedPreferences("SView",
                    Context.MODE_PRIVATE);
        }
        mPrefer.edit().putInt(s, value).commit();
    }

    /**
     * Commits synchronously and ignores the boolean result of commit.
     */
    public void saveLocal(String path, String value) {
        //写配置信息
        mPrefer.edit().putString(path, value).commit();
    }

    /**
     * putBoolean takes a primitive, so a null Boolean throws NullPointerException on unboxing.
     */
    public void saveLocal(String path, Boolean value) {
        //写配置信息
        mPrefer.edit().putBoolean(path, value).commit();
    }

    /**
     * Returns the given fallback when the key is absent. SharedPreferences throws
     * ClassCastException if the key holds another type.
     */
    public String getLocal(String s, String value) {
        return mPrefer.getString(s, value);
    }

    public Boolean getLocal(String s, Boolean value) {
        return mPrefer.getBoolean(s, value);
    }

    /**
     * For example, getLocal("measureUnit", 0) gives 0 until setMeasureUnit has saved a value.
     */
    public int getLocal(String s, int value) {
        return mPrefer.getInt(s, value);
    }

    public boolean iShowProgressDialog() {
        return iShowProgressDialog;
    }

    /**
     * Only stored; setDefault resets it to true.
     */
    public void setiShowProgressDialog(boolean iShowProgressDialog) {
        this.iShowProgressDialog = iShowProgressDialog;
    }

}
