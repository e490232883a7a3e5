/*
 * Parses hotspot XML text into SHotSpot objects with their links and actions, held in hotSpotList
 * for SHotSpotManager. readHotSpotXml walks the root, then HotSpots, then HotSpot elements.
 * getHotSpotParameter reads each spot's attributes and passes its Links and Actions children to
 * getHotSpotLinks and getHotSpotActions. For OpenFile actions in an .svlx model it also extracts
 * the named resource from the model package into a per-model folder under the working path. Spots
 * whose action list ends up empty are dropped.
 */
package ht.svbase.repair;

import android.content.Context;

import ht.svbase.model.SModel;
import ht.svbase.model.SShape;
import ht.svbase.natives.ReadNatives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.repair.bean.SHotSpot;
import ht.svbase.repair.bean.SHotSpotAction;
import ht.svbase.repair.bean.SHotSpotDescriptionAction;
import ht.svbase.repair.bean.SHotSpotHighLightPartAction;
import ht.svbase.repair.bean.SHotSpotOpenAniAction;
import ht.svbase.repair.bean.SHotSpotOpenUrlAction;
import ht.svbase.repair.bean.SHotSpotOpenViewAction;
import ht.svbase.repair.bean.SHotSpotShowNoteAction;
import ht.svbase.views.SView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SHotSpotReader {

    SView sView;
    Context context;

    /**
     * 热点读取类 将xml中的HotSpot内容读取进来放入内存中
     * 
     * @param sView
     */
    public SHotSpotReader(SView sView) {
	this.sView = sView;
	context = sView.getContext();
    }

    /**
     * Filled by readHotSpotXml and read directly by SHotSpotManager and SWearingManual in the same
     * package.
     */
    LinkedList<SHotSpot> hotSpotList = new LinkedList<SHotSpot>();

    /**
     * The argument is the XML content itself, not a path: it is turned into bytes with the
     * platform default charset and parsed from memory.
     */
    public void readHotSpotXml(String hotSpotFilePath) {
	// Clearing first means each call replaces the previous spots; if parsing fails midway, the
	// list keeps only the spots added before the failure.
	hotSpotList.clear();
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	// Turns off loading of external general and parameter entities; if the parser rejects a
	// feature, the exception is ignored, any setting after it in the block is skipped, and parsing
	// goes on with the parser's defaults.
	try {
	    // 禁止解析外部实体
	    factory.setFeature(
		    "http://xml.org/sax/features/external-general-entities",
		    false);
	    factory.setFeature(
		    "http://xml.org/sax/features/external-parameter-entities",
		    false);
	} catch (ParserConfigurationException ignored) {
	    // 解析器不支持这些特性
	}
	InputStream inputStream = null;
	try {
	    inputStream = new ByteArrayInputStream(hotSpotFilePath.getBytes());
	    DocumentBuilder db = factory.newDocumentBuilder();// db对象
	    Document document = db.parse(inputStream);// 获得文档对象

	    Element root = document.getDocumentElement();// 获得根节点
	    NodeList hotSpotListNode = root.getChildNodes();
	    for (int i = 0; i < hotSpotListNode.getLength(); i++) {
		Node node = hotSpotListNode.item(i);
		// Only element children are examined, so whitespace text and comments between elements are
		// skipped; the same filter is used at every level below.
		if (node.getNodeType() == Node.ELEMENT_NODE) {
		    Element e = (Element) node;
		    // 判断是不是HotSpots.因为hotSpots外面包围着一层,因此需要判断这一层
		    if ("HotSpots".equals(e.getNodeName())) {
			NodeList nodes2 = e.getChildNodes();
			for (int j = 0; j < nodes2.getLength(); j++) {
			    // 将每个单独的HotSpot放入hotSpotList中
			    Node node2 = nodes2.item(j);
			    if (node2.getNodeType() == Node.ELEMENT_NODE) {
				Element e2 = (Element) node2;
				if ("HotSpot".equals(e2.getNodeName())) {
				    SHotSpot hotSpot = getHotSpotParameter(e2);
				    // A spot with no recognised action, such as one whose actions all have unknown
				    // types, is never stored.
				    if (hotSpot.getActionList().size() > 0) {
					hotSpotList.add(hotSpot);
				    }
				}
			    }
			}
		    }
		}
	    }

	} catch (Exception e) {
	    // Any exception, including one from a missing required attribute or a non-numeric ID, is
	    // printed and ends the whole read.
	    e.printStackTrace();
	} finally {
	    if (inputStream != null) {
		try {
		    inputStream.close();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    /**
     * 获取具体的每个热点的属性信息
     * 
     * @param element
     *            每个元素项(Element)
     * @return
     */
    private SHotSpot getHotSpotParameter(Element element) {
	LinkedList<String> linkStr = new LinkedList<String>();
	LinkedList<SHotSpotAction> actionList = new LinkedList<SHotSpotAction>();

	NodeList eNodes = element.getChildNodes();
	for (int j = 0; j < eNodes.getLength(); j++) {
	    Node hotSpotNode = eNodes.item(j);
	    if (hotSpotNode.getNodeType() == Node.ELEMENT_NODE) {
		Element e2 = (Element) hotSpotNode;
		// If Links or Actions appears more than once, the last one replaces the earlier result.
		if ("Links".equals(e2.getNodeName())) {
		    linkStr = getHotSpotLinks(e2);
		}
		if ("Actions".equals(e2.getNodeName())) {
		    actionList = getHotSpotActions(e2);
		}
	    }
	}

	// ID, Name, Ref, Enable, Text and Visible must be present: getAttributeNode returns null for a
	// missing one, and calling getValue on it throws.
	String ID = element.getAttributeNode("ID").getValue();
	String name = element.getAttributeNode("Name").getValue();
	String ref = element.getAttributeNode("Ref").getValue();
	String enable = element.getAttributeNode("Enable").getValue();
	String retrieve = element.getAttributeNode("Text").getValue();
	String visible = element.getAttributeNode("Visible").getValue();
	// StartPos defaults to "0 0 0" and EndPos to the StartPos value, so a spot with only StartPos
	// "1 2 3" gets EndPos "1 2 3".
	String startPos = element.getAttributeNode("StartPos") == null ? "0 0 0"
		: element.getAttributeNode("StartPos").getValue();
	String endPos = element.getAttributeNode("EndPos") == null ? startPos
		: element.getAttributeNode("EndPos").getValue();
	String note = "0 0 0";
	// Enable and Visible become true only for "true" in any case; any other text gives false.
	SHotSpot hotSpot = new SHotSpot(Integer.parseInt(ID), name, ref,
		retrieve, Boolean.parseBoolean(enable),
		Boolean.parseBoolean(visible), endPos, note);
	hotSpot.setLinkStr(linkStr);
	hotSpot.setActionList(actionList);
	hotSpot.setSView(sView);
	return hotSpot;
    }

    /**
     * 获取某个热点下对应的所有可以操作的内容
     * 
     * @param element
     * @return
     */
    private LinkedList<SHotSpotAction> getHotSpotActions(Element element) {
	LinkedList<SHotSpotAction> actions = new LinkedList<SHotSpotAction>();
	NodeList eNodes = element.getChildNodes();
	for (int j = 0; j < eNodes.getLength(); j++) {
	    Node hotSpotNode = eNodes.item(j);
	    if (hotSpotNode.getNodeType() == Node.ELEMENT_NODE) {
		Element e2 = (Element) hotSpotNode;
		if ("Action".equals(e2.getNodeName())) {
		    String ID = e2.getAttributeNode("ID").getValue();
		    String type = e2.getAttributeNode("Type").getValue();
		    // Type names are matched exactly and case-sensitively; an Action of any other type
		    // adds nothing.
		    if (type.equals("OpenFile")) {
			String url = e2.getAttributeNode("Url").getValue();
			actions.add(new SHotSpotOpenUrlAction(
				Integer.parseInt(ID), type, url));
			// 拷贝要访问的资源文件到目录下
			if (sView.getModelFile().endsWith(".svlx")) {

			    // localName is the model name up to its last dot, so "pump.svlx" gives "pump" and
			    // files go under the working path plus "data/pump/hotspotres".
			    String localName = sView.getModelName().substring(
				    0, sView.getModelName().lastIndexOf("."));
			    File resFile = new File(SView.getConfig()
				    .getWorkingPath()
				    + "data/"
				    + localName
				    + "/hotspotres");
			    if (!resFile.exists()) {
				resFile.mkdirs();
			    }

			    String outDir = SView.getConfig().getWorkingPath()
				    + "data/" + localName + "/";
			    // The url is resolved against outDir, and extraction only runs if the canonical
			    // result lies below that folder, so a url such as "../../x" is refused.
			    if (isInsideFolder(new File(outDir), "hotspotres/"
				    + url)) {
				ReadNatives.getSVLXFileItemToFile("hotspotres/"
					+ url, outDir, false,
					sView.getNativeViewID());
			    }
			}
		    } else if (type.equals("OpenFtp") || type.equals("OpenWeb")) {
			String url = e2.getAttributeNode("Url").getValue();
			actions.add(new SHotSpotOpenUrlAction(
				Integer.parseInt(ID), type, url));
		    } else if (type.equals("OpenView")) {
			String viewID = e2.getAttributeNode("ViewID")
				.getValue();
			actions.add(new SHotSpotOpenViewAction(Integer
				.parseInt(ID), type, Integer.parseInt(viewID)));
		    } else if (type.equals("ShowNote")) {
			String part = e2.getAttributeNode("Part").getValue();
			String noteID = e2.getAttributeNode("NoteID")
				.getValue();
			actions
				.add(new SHotSpotShowNoteAction(Integer
					.parseInt(ID), type, part, Integer
					.parseInt(noteID)));
		    } else if (type.equals("PlayAnimation")) {
			String playMode = e2.getAttributeNode("PlayMode")
				.getValue();
			// ProcessID and StepID are optional and default to "0"; PlayMode is required.
			String processID = "0";
			if (e2.getAttributeNode("ProcessID") != null) {
			    processID = e2.getAttributeNode("ProcessID")
				    .getValue();
			}
			String stepID = "0";
			if (e2.getAttributeNode("StepID") != null) {
			    stepID = e2.getAttributeNode("StepID").getValue();
			}
			actions.add(new SHotSpotOpenAniAction(Integer
				.parseInt(ID), type, playMode, processID,
				stepID));
		    } else if (type.equals("ShowDescription")) {
			String text = e2.getAttributeNode("Text").getValue();
			actions.add(new SHotSpotDescriptionAction(Integer
				.parseInt(ID), type, text));
		    } else if (type.equals("HighlightParts")) {
			// Collects the text of each Part child, in document order, as the parts to highlight.
			List<String> parts = new ArrayList<String>();
			NodeList eChildNodes = e2.getChildNodes();
			for (int i = 0; i < eChildNodes.getLength(); i++) {
			    Node node = eChildNodes.item(i);
			    if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element2 = (Element) node;
				if ("Part".equals(element2.getNodeName())) {
				    parts.add(element2.getTextContent());
				}
			    }
			}
			actions.add(new SHotSpotHighLightPartAction(Integer
				.parseInt(ID), type, parts));
		    }
		}
	    }
	}
	return actions;
    }

    /**
     * Returns true only when base/child, after canonical resolution of ".." and the like, starts
     * with base's canonical path plus a separator. Base itself, or a sibling such as "/w/data2"
     * for base "/w/data", gives false, and any IOException gives false.
     */
    private static boolean isInsideFolder(File base, String child) {
	try {
	    String basePath = base.getCanonicalPath();
	    String childPath = new File(base, child).getCanonicalPath();
	    return childPath.startsWith(basePath + File.separator);
	} catch (IOException e) {
	    return false;
	}
    }

    /**
     * 获取这个热点下所有的链接
     * 
     * @param element
     *            属性
     * @return
     */
    private LinkedList<String> getHotSpotLinks(Element element) {
	// Each Link child's full text content becomes one entry, so the strings keep any surrounding
	// whitespace.
	LinkedList<String> partLinks = new LinkedList<String>();
	NodeList eNodes = element.getChildNodes();
	for (int j = 0; j < eNodes.getLength(); j++) {
	    Node hotSpotNode = eNodes.item(j);
	    if (hotSpotNode.getNodeType() == Node.ELEMENT_NODE) {
		Element e2 = (Element) hotSpotNode;
		if ("Link".equals(e2.getNodeName())) {
		    partLinks.add(e2.getTextContent());
		}
	    }
	}
	return partLinks;
    }

    // 通过热点找到这个热点操作的模型
    private SShape getRelationShape(LinkedList<String> linkStr) {
	// Only the first link decides; an empty list makes get(0) throw.
	String localPath = linkStr.get(0);
	if (localPath.contains("INS:")) {
	    int index = localPath.lastIndexOf(":");
	    String partNodePath = localPath.substring(index + 1);
	    if (partNodePath.equals("")) {
		partNodePath = "0";
	    }
	    // The node path goes through native conversions, from animation path to M3D path to SVL
	    // path to model ID. The model for that ID is returned, or null when none is found or the
	    // link lacks "INS:".
	    String partNodeLocalPath = ShapeNatives.animationPathToM3D(
		    sView.getNativeViewID(), partNodePath);
	    String svlPath = ShapeNatives.M3DPathToSVLPath(
		    sView.getNativeViewID(), partNodeLocalPath);
	    int id = ShapeNatives.getId(svlPath, sView.getNativeViewID());
	    SModel shape = sView.getModel(id);
	    if (shape != null) {
		return shape;
	    }
	}
	return null;
    }
}
