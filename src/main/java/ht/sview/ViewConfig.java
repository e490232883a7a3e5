/*
 * Keeps the viewer configuration for one model in two mutable objects, SceneSettings for rendering
 * and LayoutFlags for which tools the UI shows, and fills them from an XML file. parseConfigFile
 * first resets both objects, then walks the root's Model, Scene and Layout children in document
 * order. A Model element calls setModelType, which overwrites a preset group of fields for that
 * type, so values set by Scene or Layout elements before it can be replaced, while those that come
 * after it win. Callers read the result through the public fields or the getters after loading.
 */
package ht.sview;

import ht.svbase.base.Vector3;
import ht.sview.util.PrefUtils;
import ht.sview.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 视口控制
 *
 */
public class ViewConfig {

    /**
     * 视口状态
     */
    public static class SceneSettings {
        /**
         * Values stored in lightingMode; the presets choose DEFAULT, JEWEL or ENV_MAP, and a
         * LightingMode element in the XML can store any integer.
         */
        public static final int MODE_LIGHTING_DEFAULT = 0;
        public static final int MODE_LIGHTING_ALT = 1;
        public static final int MODE_LIGHTING_JEWEL = 200;
        public static final int MODE_LIGHTING_ENV_MAP = 400;
        /**
         * Unit axes for the up direction; AXIS_Z is the default, and the building and person
         * presets also use it.
         */
        public static final Vector3 AXIS_X = new Vector3(1.0f, 0.0f, 0.0f);
        public static final Vector3 AXIS_Y = new Vector3(0.0f, 1.0f, 0.0f);
        public static final Vector3 AXIS_Z = new Vector3(0.0f, 0.0f, 1.0f);
        public static final Vector3 AXIS_NEG_X = new Vector3(-1.0f, 0.0f, 0.0f);
        public static final Vector3 AXIS_NEG_Y = new Vector3(0.0f, -1.0f, 0.0f);
        public static final Vector3 AXIS_NEG_Z = new Vector3(0.0f, 0.0f, -1.0f);
        /**
         * View mode values; of the presets, only the building preset selects ALT.
         */
        public static final int MODE_VIEW_DEFAULT = 0;
        public static final int MODE_VIEW_ALT = 1;
        
        public int lightingMode = MODE_LIGHTING_DEFAULT;
        /**
         * Refers to the shared AXIS_Z object itself, not a copy; parseConfigFile sets it to null
         * when UpDirection does not hold exactly three numbers.
         */
        public Vector3 upDirection = AXIS_Z; // Z up
        public int viewMode = MODE_VIEW_DEFAULT;

        public float walkingSpeed = 1.0f;

        public boolean showFloor = false;
        /**
         * Read from preferences each time a SceneSettings is built, including on every reset: it
         * is true only when the stored bgtype is skybox. SApplication.appContext must be set
         * before a SceneSettings is built.
         */
        public boolean envMapEnabled = "skybox".equals(PrefUtils.getString(SApplication.appContext, "bgtype"));
        public boolean showShadow = false;
        public boolean showAxes = false;
        public boolean showWireframe=false;
        /** Read by the settings screen: while set, the background type cannot be changed. */
        public boolean backgroundLocked = false;

    }
    
    /**
     * 窗口布局
     */
    public static class LayoutFlags {
        /**
         * Defaults for a fresh layout; the type presets and the Layout element of the XML file
         * change them afterwards.
         */
        public boolean showCT=false;
        public boolean showPerspective=true;
        public boolean showModelOpera=true;
        public boolean showAssemblyTree=true;
        public boolean showCTExpend=false;//目录
        public boolean showPresonInfo = false;
        public boolean showCTContentList = false;//目录开关
        
        public boolean showMetting = true;

        public boolean showSaveFile = false;
        public boolean showModelInfo = true;
        public boolean showCTMeasure = true;
        public boolean showAnimation = true;
        public boolean showWalkThrough = true;
        public boolean showAnnotation = true;//标记
        public boolean showGesture = false;
        
        public boolean showSection = true;
        public boolean showToolbar = false;
        public boolean showExplosion = true;//模型爆炸
        public boolean showMeasure = true;
        public boolean showAxis = false;
        public boolean showLegend = true;
        public boolean showCTTree=true;
        
        public boolean showSetColor = true;
        public boolean showOutline = false;
        
        public boolean showSaveView = true;

        public boolean showSelection = true;
        public boolean showHighlight = false;

        public boolean showProcessDesign = false;
    }

    /**
     * XML tag and attribute names. parseConfigFile compares names with its own string literals,
     * not with these constants, so changing a constant does not change what is parsed.
     */
    public static final String SHOW_SAVE_VIEW = "ShowSaveView";
    public static final String SHOW_SAVE_FILE = "ShowSaveFile";
    public static final String SHOW_MODEL_INFO = "ShowModelInfo";
    public static final String SHOW_PERSON_INFO = "ShowPresonInfo";

    /**
     * Model type values accepted by setModelType; matching is case-sensitive, and any other value
     * is stored but applies no preset.
     */
    public static final String PERSON_TYPE = "Person";
    public static final String CT_TYPE = "CT";
    public static final String MACHINE_TYPE = "Machine";
    public static final String BUILDING_TYPE = "Building";
    public static final String JEWEL_TYPE = "Jewel";
    public static final String ENV_MAP_TYPE = "EnvMap";
    public static final String DRAFT_TYPE = "Draft";
    public static final String PROCESS_DESIGN_TYPE = "ProcessDesign";
    public static final String MODEL_TYPE_ATTR = "Type";
    public static final String LIGHTING_MODE = "LightingMode";
    public static final String UP_DIRECTION = "UpDirection";
    public static final String VIEW_MODE = "ViewMode";
    public static final String WALKING_SPEED = "WalkingSpeed";
    public static final String SCENE = "Scene";
    public static final String LAYOUT = "Layout";
    public static final String MODEL = "Model";
    public static final String SHOW_WALK_THROUGH = "ShowWalkThrough";
    public static final String SHOW_CT = "ShowCT";
    public static final String SHOW_PERSPECTIVE = "ShowPerspective";
    public static final String SHOW_MODEL_OPERA = "ShowModelOpera";
    public static final String SHOW_ASSEMBLY_TREE = "ShowAssemblyTree";
    public static final String SHOW_METTING = "ShowMetting";
    public static final String SHOW_CT_EXPEND = "ShowCTExpend";
    public static final String SHOW_CT_CONTENT_LIST = "ShowCTContentList";
    public static final String SHOW_ANNOTATION = "ShowAnnotation";
    public static final String SHOW_GESTURE = "ShowGesture";
    public static final String SHOW_SECTION = "ShowSection";
    public static final String SHOW_EXPLOSION = "ShowExplosion";
    public static final String SHOW_MEASURE = "ShowMeasure ";
    public static final String SHOW_CT_MEASURE = "ShowCTMeasure ";
    public static final String SHOW_ANIMATION = "ShowAnimation";
    public static final String SHOW_SET_COLOR = "ShowSetColor";

    /**
     * The last type given to setModelType; it stays null until a Model element is read or a type
     * is set directly.
     */
    public String modelType;
    /**
     * reset replaces these objects rather than clearing them, so references obtained earlier
     * through getScene or getLayout keep the old values.
     */
    public SceneSettings scene = new SceneSettings();
    public LayoutFlags layout = new LayoutFlags();
    
    public SceneSettings getScene() {
		return scene;
	}

	public void setScene(SceneSettings scene) {
		this.scene = scene;
	}

	public LayoutFlags getLayout() {
		return layout;
	}

	public void setLayout(LayoutFlags layout) {
		this.layout = layout;
	}

	/**
	 * Creates fresh default objects; modelType is not cleared.
	 */
	public void reset() {
    	scene = new SceneSettings();
    	layout = new LayoutFlags();
    }
    
    /**
     * CT preset: hides the model tools and shows the CT content list, toolbar, outline, axis and
     * highlight; in the scene, it turns the floor on and the shadow and axes off.
     */
    private void applyCtDefaults() {
    	layout.showProcessDesign = false;
        scene.lightingMode = SceneSettings.MODE_LIGHTING_DEFAULT;
        scene.viewMode = SceneSettings.MODE_VIEW_DEFAULT;
        scene.showFloor = true;
        scene.showShadow = false;
        scene.showAxes = false;
        layout.showWalkThrough = false;
        layout.showAssemblyTree = false;
        layout.showModelOpera = false;
        layout.showExplosion = false;
        layout.showLegend = false;
        layout.showModelOpera = false;
        layout.showCTTree=false;
        layout.showMeasure=false;
        layout.showPerspective=false;
        layout.showSetColor=false;
        layout.showPresonInfo=false;
        layout.showSection=false;
        layout.showCTContentList=true;
        
        layout.showToolbar = true;
        layout.showCTExpend=true;
        layout.showHighlight = true;

        layout.showAxis = true;
        layout.showSaveFile = true;

        layout.showOutline = true;
    }
    
    /**
     * Draft preset: the same layout as the CT preset except that highlight stays off; in the
     * scene, the shadow and axes are turned on along with the floor.
     */
    private void applyDraftDefaults() {
        scene.lightingMode = SceneSettings.MODE_LIGHTING_DEFAULT;
        scene.viewMode = SceneSettings.MODE_VIEW_DEFAULT;
        scene.showFloor = true;
        scene.showShadow = true;
        scene.showAxes = true;
        layout.showWalkThrough = false;
        layout.showAssemblyTree = false;
        layout.showModelOpera = false;
        layout.showExplosion = false;
        layout.showLegend = false;
        layout.showModelOpera = false;
        layout.showCTTree=false;
        layout.showMeasure=false;
        layout.showPerspective=false;
        layout.showSetColor=false;
        layout.showPresonInfo=false;
        layout.showSection=false;
        layout.showCTContentList=true;
        layout.showCTExpend=true;
        layout.showHighlight = false;

        layout.showAxis = true;
        layout.showToolbar = true;
        layout.showSaveFile = true;

        layout.showOutline = true;
        layout.showProcessDesign = false;
    }

    /**
     * Building preset: alternate view mode, Z up, and walk-through shown; lightingMode is left as
     * it was.
     */
    private void applyBuildingDefaults() {
        scene.viewMode = SceneSettings.MODE_VIEW_ALT;
        scene.upDirection = SceneSettings.AXIS_Z;
        scene.showFloor = false;
        scene.showShadow = false;
        scene.showAxes = false;
        layout.showProcessDesign = false;
        layout.showWalkThrough = true;
    }
    
    /**
     * The person preset changes only the up direction and two flags, so every other field keeps
     * its previous value.
     */
    private void applyPersonDefaults() {
        scene.upDirection = SceneSettings.AXIS_Z;
        layout.showProcessDesign = false;
        layout.showWalkThrough = false;
    }
    
    /**
     * Machine preset; it is also applied when the Model element has no Type attribute.
     */
    private void applyMachineDefaults() {
        scene.lightingMode = SceneSettings.MODE_LIGHTING_DEFAULT;
        scene.viewMode = SceneSettings.MODE_VIEW_DEFAULT;
        scene.showFloor = false;
        scene.showShadow = false;
        scene.showAxes = false;
        layout.showProcessDesign = false;
        layout.showWalkThrough = false;
    }

    /**
     * Jewel preset: the same as the machine preset except for the jewel lighting mode.
     */
    private void applyJewelDefaults() {
        scene.lightingMode = SceneSettings.MODE_LIGHTING_JEWEL;
        scene.viewMode = SceneSettings.MODE_VIEW_DEFAULT;
        scene.showFloor = false;
        scene.showShadow = false;
        scene.showAxes = false;
        layout.showProcessDesign = false;
        layout.showWalkThrough = false;
    }

    /**
     * Environment map preset: it also forces envMapEnabled on, whatever the stored bgtype
     * preference says.
     */
    private void applyEnvMapDefaults() {
        scene.lightingMode = SceneSettings.MODE_LIGHTING_ENV_MAP;
        scene.viewMode = SceneSettings.MODE_VIEW_DEFAULT;
        scene.showFloor = false;
        scene.envMapEnabled = true;
        scene.showShadow = false;
        scene.showAxes = false;
        layout.showWalkThrough = false;
        layout.showProcessDesign = false;
    }

    /**
     * The process design preset changes only these two fields, and everything else keeps the
     * values set before it.
     */
    private void applyProcessDesignDefaults() {
        layout.showProcessDesign = true;
        scene.envMapEnabled = true;
    }
    
    /**
     * Same result as parseConfigFile.
     */
    public boolean loadFile(String configPath)
    {
        return parseConfigFile(configPath);
    }
    
    /**
     * Delegates to loadLegacyFile, which reads nothing and returns false.
     */
    public boolean loadSettings(String filePath)
    {
        return loadLegacyFile(filePath);
    }
    
    //--------------------------------------------------------------------------
    // XML配置文件解析
    //--------------------------------------------------------------------------
    
    public boolean parseConfigFile(String filePath) {
    	// reset runs before the existence check, so a missing file still leaves default settings
    	// and returns false.
    	reset();
        boolean ret = false;
        File file = new File(filePath);
        if (file == null || !file.exists()) {
            return false;
        }
        // Any parse or IO exception is swallowed, and the method then returns false. It returns
        // true only when the whole file was parsed.
        try {
            InputStream is = new FileInputStream(filePath);
            InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            InputSource inputSource = new InputSource(inputStreamReader);
            Document dDoc = dBuilder.parse(inputSource);
            Element root=dDoc.getDocumentElement();
            // Only direct children of the root are examined; text and comment nodes have names
            // starting with # and match no branch.
            NodeList tags = root.getChildNodes();
            for(int idx=0;idx<tags.getLength();idx++){
                Node tag=tags.item(idx);
                String tagName=tag.getNodeName();
                if (tagName.equals("Model")) {  //模型
    
                	// A missing Type attribute gives Machine, so a bare Model element applies the
                	// machine preset.
                	String m_type=XmlUtil.getStringAttr(tag.getAttributes(), "Type", MACHINE_TYPE);
                    setModelType(m_type);
                }
                else if (tagName.equals("Scene")) {  //视口场景
    
                	NodeList children=tag.getChildNodes();
                    for(int j=0;j<children.getLength();j++){
                        Node c_tag=children.item(j);
                        String c_tagName=c_tag.getNodeName();
                        NamedNodeMap attributes=c_tag.getAttributes();
                        
                        if (c_tagName.equals("LightingMode")) {  // 光源模式
                        	// Each getter takes the current value as its default, so a child
                        	// without a value attribute keeps the value set by reset or a preset.
                        	scene.lightingMode = XmlUtil.getIntAttr(attributes, "value", scene.lightingMode);
                        }
                        else if (c_tagName.equals("UpDirection")) {  // 主方向
                            // A missing value attribute gives 0 0 1, the Z axis. A value that is
                            // not exactly three space-separated numbers yields null, and a
                            // non-numeric part throws, which ends parsing with false.
                            String s=XmlUtil.getStringAttr(attributes, "value", "0 0 1");
                            scene.upDirection = parseVector3(s);
                        }
                        else if (c_tagName.equals("WalkingSpeed")){ //行走速度
                       
                            scene.walkingSpeed = XmlUtil.getFloatAttr(attributes, "value", scene.walkingSpeed);
                        }
                        else if (c_tagName.equals("ViewMode")){ //视图模式 默认0
                            scene.viewMode = XmlUtil.getIntAttr(attributes, "value", scene.viewMode);
                        }
                        else if (c_tagName.equals("EnvMap")){ //是否开启环境贴图
                            scene.envMapEnabled = XmlUtil.getBooleanAttr(attributes, "value", scene.envMapEnabled);
                        }
                    }
                }
                else if (tagName.equals("Layout")) {   //权限按钮是否显示
    
                	NodeList children=tag.getChildNodes();
                    for(int j=0;j<children.getLength();j++){
                        Node c_tag=children.item(j);
                        String c_tagName=c_tag.getNodeName();
                        NamedNodeMap attributes=c_tag.getAttributes();
                        
                        // Only the tags named in this chain are read; others, such as
                        // ShowAnimation, ShowSaveFile or ShowModelInfo, leave their flags as set
                        // by the defaults and presets.
                        if (c_tagName.equals("ShowCT")) {  // 显示CT
                            layout.showCT = XmlUtil.getBooleanAttr(attributes, "value", layout.showCT);
                        }
                        else if (c_tagName.equals("ShowPerspective")){    //视角切换 
                        	layout.showPerspective = XmlUtil.getBooleanAttr(attributes, "value", layout.showPerspective); 
                        }
                        else if (c_tagName.equals("ShowModelOpera")){   //模型变化
                        	layout.showModelOpera = XmlUtil.getBooleanAttr(attributes, "value", layout.showModelOpera); 
                        }
                        else if (c_tagName.equals("ShowAssemblyTree")){    // 装配树
                        	layout.showAssemblyTree = XmlUtil.getBooleanAttr(attributes, "value", layout.showAssemblyTree); 
                        }
                        else if (c_tagName.equals("ShowMetting")){   //会议室
                        	layout.showMetting = XmlUtil.getBooleanAttr(attributes, "value", layout.showMetting); 
                        }
                        
                        if (c_tagName.equals("ShowCTExpend")){   //目录
                        	layout.showCTExpend = XmlUtil.getBooleanAttr(attributes, "value", layout.showCTExpend); 
                        }
                        if (c_tagName.equals("ShowCTContentList")){
                        	layout.showCTContentList = XmlUtil.getBooleanAttr(attributes, "value", layout.showCTContentList); 
                        }
                        else if (c_tagName.equals("ShowAnnotation")){    //标记
                        	layout.showAnnotation = XmlUtil.getBooleanAttr(attributes, "value", layout.showAnnotation); 
                        }
                        else if (c_tagName.equals("ShowGesture")){      //手势
                        	layout.showGesture = XmlUtil.getBooleanAttr(attributes, "value", layout.showGesture); 
                        }
                       
                        else if (c_tagName.equals("ShowSection")){    //剖面 
                        	layout.showSection = XmlUtil.getBooleanAttr(attributes, "value", layout.showSection); 
                        }
                        
                        else if (c_tagName.equals("ShowExplosion")){   //爆炸模型
                        	layout.showExplosion = XmlUtil.getBooleanAttr(attributes, "value", layout.showExplosion); 
                        }
                        else if (c_tagName.equals("ShowMeasure")){      //测量界面*
                        	layout.showMeasure = XmlUtil.getBooleanAttr(attributes, "value", layout.showMeasure); 
                        }
                       
                        else if (c_tagName.equals("ShowSetColor")){      //颜色设置*
                        	layout.showSetColor = XmlUtil.getBooleanAttr(attributes, "value", layout.showSetColor); 
                        }
                        
                        else if (c_tagName.equals("ShowSaveView")){
                        	layout.showSaveView = XmlUtil.getBooleanAttr(attributes, "value", layout.showSaveView); 
                        }
                        
                        else if (c_tagName.equals("ShowWalkThrough")){
                        	layout.showWalkThrough = XmlUtil.getBooleanAttr(attributes, "value", layout.showWalkThrough); 
                        }
                        else if (c_tagName.equals("ShowPresonInfo")){
                        	layout.showPresonInfo = XmlUtil.getBooleanAttr(attributes, "value", layout.showPresonInfo); 
                        }
                    }
                }
            }
            
            inputStreamReader.close();
            is.close();
            // Reached only when the whole document has been walked; when an exception skips this
            // line, field changes made so far are not rolled back.
            ret = true;
        }
        catch (Exception e) {
        }
        
        return ret;
    }
    
    /**
     * Splits on single spaces and skips empty pieces, so 0  0 1 with a double space still gives
     * (0, 0, 1). Fewer or more than three numbers give null, and a piece that is not a number
     * throws NumberFormatException to the caller.
     */
    private Vector3 parseVector3(String s) {
        Vector3 v=null;
        String[] parts=s.split(" ");
        List<Float> fa=new ArrayList<Float>();
        for (String p : parts) {
            if(p!=null && p.length()>0){
                fa.add(Float.parseFloat(p));
            }
        }
        if(fa.size()==3){
            v=new Vector3(fa.get(0), fa.get(1), fa.get(2));
        }
        return v;
    }
    
    /**
     * Takes the text after the last backslash and adds .ini, e.g. C:\m\a.svl gives a.svl.ini. A
     * path with no backslash is kept whole, so /sdcard/a.svl gives /sdcard/a.svl.ini, and null
     * gives null.
     */
    public static String toIniFileName(String modelPath) {
    	String iniPath = null;
        if (modelPath != null) {
        	// 从文件路径得到文件名
            String fileName = modelPath.substring(modelPath.lastIndexOf("\\") + 1);
            iniPath = fileName + ".ini";
        }
        return iniPath;
    }
    
    /**
     * Reads nothing and always returns false.
     */
    public boolean loadLegacyFile(String filePath) {
        boolean found = false;
        
        return found;
    }

	public String getModelType() {
		return modelType;
	}

	/**
	 * Stores the type, then writes that type's preset fields over the current values. It does not
	 * reset first, so two calls with different types mix their presets, and null or an unknown
	 * type changes only modelType.
	 */
	public void setModelType(String modelType) {
		this.modelType = modelType;
		if (this.modelType != null) {
    		if (this.modelType.equals(MACHINE_TYPE)) {
    			applyMachineDefaults();
    		}
    		else if (this.modelType.equals(BUILDING_TYPE)) {
    			applyBuildingDefaults();
    		}
    		else if (this.modelType.equals(CT_TYPE)) {
    			applyCtDefaults();
    		}
    		else if (this.modelType.equals(PERSON_TYPE)) {
    			applyPersonDefaults();
    		}
    		else if (this.modelType.equals(JEWEL_TYPE)) {
    			applyJewelDefaults();
    		}
    		else if (this.modelType.equals(ENV_MAP_TYPE)) {
    			applyEnvMapDefaults();
    		}
    		else if (this.modelType.equals(DRAFT_TYPE)) {
    			applyDraftDefaults();
    		}
    		else if (this.modelType.equals(PROCESS_DESIGN_TYPE)) {
    			applyProcessDesignDefaults();
    		}
        }
	}

}
