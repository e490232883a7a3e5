/*
 * Parses a repair-data XML string into two lists held by the reader: parts and wearing parts.
 * readWearingPartxml walks the root's direct children twice. The first pass turns each Part under
 * Parts into an SPart in partList. The second turns each WearingPart under WearingParts into an
 * SWearingPart with its problems. Problems gather related parts, animations and images through
 * helper methods, and related parts and wearing-part names are looked up in partList, so the Parts
 * pass must finish first. While reading images, files may also be written out of an .svlx model
 * through the native layer.
 */
package ht.svbase.repair;

import android.content.Context;

import ht.svbase.natives.ReadNatives;
import ht.svbase.repair.bean.SPart;
import ht.svbase.repair.bean.SProblem;
import ht.svbase.repair.bean.SRelationAnimation;
import ht.svbase.repair.bean.SRelationImage;
import ht.svbase.repair.bean.SWearingPart;
import ht.svbase.views.SView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 检修数据解析器
 */
public class SWearingPartReader {
	Context context;
	/**
	 * Result of the latest readWearingPartxml call, in document order.
	 */
	LinkedList<SWearingPart> wearingPartList = new LinkedList<SWearingPart>();
	/**
	 * Lookup table of all parsed parts. getRelationPartParameter and getWearingPartName search it,
	 * so it must be filled before any WearingPart is read.
	 */
	LinkedList<SPart> partList = new LinkedList<SPart>();
	SView sView;
	/**
	 * The view is kept because image parsing needs its model file, model name and native view ID.
	 */
	public SWearingPartReader(SView sView){
		this.sView = sView;
		context = sView.getContext();
	}
	
	/**
	 * Each call replaces the previous results. If parsing throws, the exception is only printed,
	 * and the lists keep whatever was added before the failure.
	 */
	public void readWearingPartxml(String data){

		// Clearing both lists first keeps entries from an earlier document from mixing with this
		// one.
		wearingPartList.clear();
		partList.clear();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(data.getBytes());
			DocumentBuilder builder = null;
		
			builder = factory.newDocumentBuilder();			
			Document doc = null;
			doc = builder.parse(is);
			//得到root节点（根）
			Element root = doc.getDocumentElement();
			// Only direct children of the root are examined, so Parts or WearingParts nested
			// deeper are ignored. Several Parts blocks all add to the same list.
			NodeList sNote = root.getChildNodes();
			
			for (int i = 0; i < sNote.getLength(); i++) {
				Node n = sNote.item(i);
				
				// Whitespace text nodes between elements also appear as children, so everything
				// that is not an element is skipped.
				if (n.getNodeType() == Node.ELEMENT_NODE) {
				
					Element p = (Element) n;
					
					if ("Parts".equals(p.getNodeName()) ) {			
						NodeList children = p.getChildNodes();
						
						for (int j = 0; j < children.getLength(); j++) {
							Node chNode = children.item(j);
							if (chNode.getNodeType() == Node.ELEMENT_NODE) {
								Element chEle = (Element) chNode;
								if ("Part".equals(chEle.getNodeName())) {
									SPart tempSPart = getPartsParameter(chEle);
									partList.add(tempSPart);
								}
							}
						}
					}
				}
			}
			
			// This is a separate second pass so that every Part is in partList, even one listed
			// after WearingParts, before any wearing part looks up related parts or names.
			for (int i = 0; i < sNote.getLength(); i++) {
				Node n = sNote.item(i);
				
				if (n.getNodeType() == Node.ELEMENT_NODE) {
				
					Element p = (Element) n;
					
					if ("WearingParts".equals(p.getNodeName()) ) {			
						NodeList children = p.getChildNodes();
						
						for (int j = 0; j < children.getLength(); j++) {
							Node chNode = children.item(j);
							if (chNode.getNodeType() == Node.ELEMENT_NODE) {
								Element chEle = (Element) chNode;
								if ("WearingPart".equals(chEle.getNodeName())) {
									SWearingPart tempSwearingPart = getWearingPartsParameter(chEle);
									wearingPartList.add(tempSwearingPart);
								}
							}
						}
					}
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// is stays null when data.getBytes() throws, for example on null data. The close call
			// then throws, and this inner catch only prints it.
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	

	/**
	 * Collects every Problem under each Problems child, then reads the three required attributes.
	 * A missing attribute makes getAttributeNode return null, and a non-numeric ID or PartID makes
	 * parseInt throw. Either way the whole parse ends in readWearingPartxml's catch.
	 */
	private SWearingPart getWearingPartsParameter(Element e) {
		NodeList children = e.getChildNodes();
		LinkedList<SProblem> tempProblemList = new LinkedList<SProblem>();
		
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element ele = (Element) node;
				if ("Problems".equals(ele.getNodeName())) {
					NodeList problemN = ele.getChildNodes();
					
					for (int j = 0; j < problemN.getLength(); j++) {
						Node chNode = problemN.item(j);
						
						if (chNode.getNodeType() == Node.ELEMENT_NODE) {
					
							Element chEle = (Element) chNode;
							
							if ("Problem".equals(chEle.getNodeName())) {
								SProblem tempProblem = getProblemParameter(chEle);
								tempProblemList.add(tempProblem);
							}
						}
						
					}
				}
			}
		}
		
		String ID = e.getAttributeNode("ID").getValue();
		String name = e.getAttributeNode("Name").getValue();
		String partID = e.getAttributeNode("PartID").getValue();
		
		SWearingPart tempWearingPart = new SWearingPart(Integer.parseInt(ID),name,Integer.parseInt(partID));
		// The Name attribute is replaced by the name of the part whose ID text equals PartID. The
		// match is textual: PartID "07" parses to 7 for the constructor but does not equal "7", so
		// the name becomes "".
		tempWearingPart.setName(getWearingPartName(partID));
		tempWearingPart.setProblemList(tempProblemList);
		return tempWearingPart;
	}
	
	/**
	 * Child elements may appear in any order. Reason, Investigate and Solve stay "" when absent,
	 * and a repeated child overwrites the earlier value, so the last one wins. The same holds for
	 * a repeated relation block, whose list replaces the earlier one.
	 */
	private SProblem getProblemParameter(Element e) {
		NodeList children = e.getChildNodes();
		LinkedList<SPart> tempRelationPartList = new LinkedList<SPart>();
		LinkedList<SRelationAnimation> tempRelationAnimationList = new LinkedList<SRelationAnimation>();
		LinkedList<SRelationImage> tempRelationImageList = new LinkedList<SRelationImage>();
			
		String reason = "";
		String investigate = "";
		String solve = "";
		
		for (int i = 0; i < children.getLength(); i++) {
				
			Node node = children.item(i);
				
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element ele = (Element) node;
					if ("RelationParts".equals(ele.getNodeName())) {
						tempRelationPartList= getRelationPartParameter(ele);
					}else if ("RelationAnimations".equals(ele.getNodeName())) {
						tempRelationAnimationList= getRelationAnimationParameter(ele);
					}else if ("RelationImages".equals(ele.getNodeName())) {
						tempRelationImageList= getRelationImageParameter(ele);
					}else if ("Reason".equals(ele.getNodeName())) {
						reason = ele.getTextContent();
					}else if ("Investigate".equals(ele.getNodeName())) {
						investigate = ele.getTextContent();
					}else if ("Solve".equals(ele.getNodeName())) {
						solve = ele.getTextContent();
					}	
				}
		}
		
		String ID = e.getAttributeNode("ID").getValue();
		String Code = e.getAttributeNode("Code").getValue();
		String name = e.getAttributeNode("Name").getValue();
	
		SProblem tempProblem = new SProblem(Integer.parseInt(ID), name, Code, reason, investigate, solve);
		tempProblem.setRelationAnimationList(tempRelationAnimationList);
		tempProblem.setRelationPartList(tempRelationPartList);
		tempProblem.setRelationImageList(tempRelationImageList);
		return tempProblem;
	}
	
	/**
	 * For each RelationPart, every SPart in partList with a matching ID is added, so an unknown ID
	 * adds nothing and duplicate IDs add several. The same SPart objects held in partList are
	 * shared, not rebuilt. addFirst leaves the list in reverse document order.
	 */
	private LinkedList<SPart> getRelationPartParameter(Element e) {
		LinkedList<SPart> tempRelationPartList = new LinkedList<SPart>();
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
				
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				
				Element ele = (Element) node;
				if ("RelationPart".equals(ele.getNodeName()) ) {	
					String partID = ele.getAttributeNode("PartID").getValue();
					for(SPart s:partList){
						if(s.getID()==Integer.parseInt(partID))									
							tempRelationPartList.addFirst(s);			
					}
				}
			}
		}
		return tempRelationPartList;
	}	
	
	/**
	 * Type defaults to "0" and StepID to "-1" when the attribute is absent. ProcessID is required.
	 * addFirst reverses the document order.
	 */
	private LinkedList<SRelationAnimation> getRelationAnimationParameter(Element e) {
		LinkedList<SRelationAnimation> tempRelationAnimationList = new LinkedList<SRelationAnimation>();
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
				
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				
				Element ele = (Element) node;
				if ("RelationAnimation".equals(ele.getNodeName()) ) {	
					//Type
					String Type = "0";
					if(ele.getAttributeNode("Type") != null)
					Type = ele.getAttributeNode("Type").getValue();
					//ProcessID
					String ProcessID = ele.getAttributeNode("ProcessID").getValue();
					String  StepID = "-1";
					if(ele.getAttributeNode("StepID") != null)				
					StepID = ele.getAttributeNode("StepID").getValue();
					SRelationAnimation tempAnimation = new SRelationAnimation(Type, ProcessID, StepID);		
							
					tempRelationAnimationList.addFirst(tempAnimation);			
					
				}
			}
		}
		return tempRelationAnimationList;
	}	
	
	private LinkedList<SRelationImage> getRelationImageParameter(Element e) {	
		LinkedList<SRelationImage> tempRelationImageList = new LinkedList<SRelationImage>();
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
				
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				
				Element ele = (Element) node;
				// Only this element name is matched case-insensitively, so "relationimage" is
				// accepted too.
				if ("RelationImage".toLowerCase().equals(ele.getNodeName().toLowerCase()) ) {	
					String FilePath = ele.getAttributeNode("FilePath").getValue();
					
					//如果是SVLX那么需要将内部的图片文件写出来，虚拟路径为filePath
					if(sView.getModelFile().endsWith(".svlx")){
						String modelFilePathWithOutSuffix = sView.getModelFile().substring(0, sView.getModelFile().lastIndexOf("."));
												
						File file = new File(SView.getConfig().getWorkingPath() + "data/"+sView.getModelName()+"/manual");
						if(!file.exists()){
							file.mkdirs();
						}
						//写出SVLX文件里的图片文件(虚拟路径)
						ReadNatives.getSVLXFileItemToFile("manual/"+FilePath, file.getParent()+"/",false,sView.getNativeViewID());
					}
					
					
					String Name =ele.getAttributeNode("Name").getValue();
					SRelationImage tempImage = new SRelationImage(Name, FilePath);
					tempRelationImageList.addFirst(tempImage);			
				}
			}
		}
		return tempRelationImageList;
	}	
	
	/**
	 * All four attributes are required: a missing one or a non-numeric ID throws and ends the
	 * parse in readWearingPartxml.
	 */
	private SPart getPartsParameter(Element ele){

		String ID = ele.getAttributeNode("ID").getValue();
		String plcPath = ele.getAttributeNode("PlcPath").getValue();
		String barCode = ele.getAttributeNode("BarCode").getValue();
		String name = ele.getAttributeNode("Name").getValue();
		
		SPart tempSPart = new SPart(Integer.parseInt(ID), plcPath, barCode, name);
		
		return tempSPart;
	}	
	
		
	/**
	 * Linear scan returning the first match, or "" when no part's ID text equals id.
	 */
	public String getWearingPartName(String id){
		for(SPart part:partList){
			if(String.valueOf(part.getID()).equals(id))
				return part.getName();						
		}		
		return "";
	}
}
