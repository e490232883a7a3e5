/*
 * Holds viewer settings for a model scene and fills them from an XML file. loadScene walks the
 * Scene children of the root element. For each recognised child tag, it reads the value attribute
 * through XmlUtil and stores it with the matching setter. parseUpDirection turns the up-direction
 * text into a vector. Until a load sets them, the fields keep Java defaults: null for the string
 * and the vector, 0 for the ints and false for envMap.
 */
package ht.sview.util;

import ht.svbase.base.Vector3;
import ht.svbase.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SceneConfig {
	public static final String SCENE_TAG = "Scene";
	public static final String MAIN_FILE_TAG = "MainFile";
	public static final String LIGHTING_MODE_TAG = "LightingMode";
	public static final String UP_DIRECTION_TAG = "UpDirection";
	public static final String VIEW_MODE_TAG = "ViewMode";
	public static final String ENV_MAP_TAG = "EnvMap";

	/**
	 * loadScene never clears these fields, so loading a second file into the same instance keeps
	 * the values for tags the new file lacks.
	 */
	String mainFile;
	int lightingMode;
	Vector3 upDirection;
	int viewMode;
	boolean envMap;
	
	
	
	public String getMainFile() {
		return mainFile;
	}

	public void setMainFile(String mainFile) {
		this.mainFile = mainFile;
	}

	public int getLightingMode() {
		return lightingMode;
	}

	public void setLightingMode(int lightingMode) {
		this.lightingMode = lightingMode;
	}

	public Vector3 getUpDirection() {
		return upDirection;
	}

	public void setUpDirection(Vector3 upDirection) {
		this.upDirection = upDirection;
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	public boolean isEnvMap() {
		return envMap;
	}

	public void setEnvMap(boolean envMap) {
		this.envMap = envMap;
	}

	/**
	 * Only direct children of the root named Scene are read. Later duplicate tags overwrite
	 * earlier ones. It returns true after a successful load; parse errors are swallowed and
	 * yield false.
	 */
	public boolean loadScene(String filename) {

		File file = new File(filename);
		if (file == null || !file.exists()) {
			return false;
		}
		try {
			InputStream ip = new FileInputStream(filename);
			// Reading through a UTF-8 character stream gives the parser already-decoded chars, so
			// any encoding declared in the XML header is not used for decoding.
			InputStreamReader inputread = new InputStreamReader(ip, "UTF-8");

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			InputSource iSource = new InputSource(inputread);
			org.w3c.dom.Document doc = builder.parse(iSource);
			org.w3c.dom.Element rootElement = doc.getDocumentElement();
			NodeList rootlist = rootElement.getChildNodes();
			for (int i = 0; i < rootlist.getLength(); i++) {
				Node n = rootlist.item(i);
				if (n.getNodeName().equals(SCENE_TAG)) {
					NodeList nl = n.getChildNodes();
					for (int j = 0; j < nl.getLength(); j++) {
						Node snode = nl.item(j);
						String nodeName = snode.getNodeName();
						// Text and whitespace nodes return null attributes, but their node name is
						// #text, which matches no tag, so a null attrs is never read.
						NamedNodeMap attrs = snode.getAttributes();
						if (nodeName.equals(MAIN_FILE_TAG)) {
							String mainFile = XmlUtil.getStringAttr(attrs, "value", MAIN_FILE_TAG);
							Log.Err("主文件" + mainFile);
							this.setMainFile(mainFile);
						} else if (nodeName.equals(LIGHTING_MODE_TAG)) {
							this.setLightingMode(XmlUtil.getIntAttr(attrs, "value", 0));
						} else if (nodeName.equals(UP_DIRECTION_TAG)) {
							// <UpDirection value="0 0 1" />
							String updirStr = XmlUtil.getStringAttr(attrs, "value", "0 0 1");
							Log.Err("updir--" + updirStr);
							// A value that does not give exactly three numbers stores a null up
							// direction, replacing any earlier one.
							Vector3 updir = this.parseUpDirection(updirStr);
							this.setUpDirection(updir);
						} else if (nodeName.equals(VIEW_MODE_TAG)) {
							int viewMode = XmlUtil.getIntAttr(attrs, "value", 0);
							this.setViewMode(viewMode);
							Log.Err("viewMode--" + viewMode);
						} else if (nodeName.equals(ENV_MAP_TAG)) {
							boolean envMapEnabled = XmlUtil.getBooleanAttr(attrs, "value", false);
							this.setEnvMap(envMapEnabled);
							Log.Err("viewMode--" + envMapEnabled);
						}
					}
				}

			}
			inputread.close();
			ip.close();
			return true;
		} catch (Exception e) {
		}

		// A failure after some tags were applied leaves those values set, even though false is
		// returned.
		return false;
	}

	private Vector3 parseUpDirection(String dirsStr) {
		Vector3 dir = null;
		// Splitting on single spaces yields empty tokens for repeated spaces, and these are
		// skipped, so "0  0 1" still gives (0,0,1). A non-numeric token throws
		// NumberFormatException, which loadScene's catch turns into false.
		String[] split = dirsStr.split(" ");
		List<Float> values = new ArrayList<Float>();
		for (String str : split) {
			if (str != null && str.length() > 0) {
				values.add(Float.parseFloat(str));
			}
		}
		if (values.size() == 3) {
			dir = new Vector3(values.get(0), values.get(1), values.get(2));
		}
		return dir;
	}

}
