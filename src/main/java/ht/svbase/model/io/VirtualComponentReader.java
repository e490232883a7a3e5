/*
 * Parses an XML string into an SVirtualComponent tree. Each direct child of the root named
 * VirtualComp becomes a component built from its eight attributes. All of its element children are
 * added recursively as sub-components. Components with a non-empty path get the view's model for
 * that path as their shape. The result is the last VirtualComp built, or null if none exists. Any
 * exception is printed and ends parsing.
 */
package ht.svbase.model.io;

import android.annotation.SuppressLint;

import ht.svbase.model.SVirtualComponent;
import ht.svbase.views.SView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")   
public class VirtualComponentReader {
	
	List virtualComponentList;
	SView sview;
    List<SVirtualComponent> attributeElementList = new ArrayList<SVirtualComponent>();  
    
    public VirtualComponentReader(SView sView){
    	this.sview = sView;
    }
	
	public SVirtualComponent readXml(String xmlPath) { 
		 SVirtualComponent virtualComponent = null;
        
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
        // Keep external entities out where the parser supports these features.
        factory.setExpandEntityReferences(false);
        try {
        	// setFeature throws when the parser lacks a feature; catching it lets parsing go on
        	// without that setting.
        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
        	e.printStackTrace();
        }
        InputStream inputStream = null;
		try {
			// The argument's own bytes are parsed as XML content, encoded with the platform
			// default charset.
			inputStream = new ByteArrayInputStream(xmlPath.getBytes());
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inputStream);
			Element rootElement = document.getDocumentElement();
			NodeList virtualcomponentInfos = rootElement.getChildNodes();
			for(int i=0; i<virtualcomponentInfos.getLength(); i++){
				Node virtualcomponetNode = virtualcomponentInfos.item(i);
				if(virtualcomponetNode.getNodeType() == Node.ELEMENT_NODE){
					Element virtualcomponetElement = (Element)virtualcomponetNode;
					if("VirtualComp".equals(virtualcomponetElement.getNodeName())){
						getComponentParameter(virtualcomponetElement);
						virtualComponent = getNodeInfo(virtualcomponetElement);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				inputStream.close();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		return virtualComponent;
    }  
	
	/**
	 * Every element child counts as a component, whatever its tag name. This means each nested
	 * element must carry all the attributes that getComponentParameter reads.
	 */
	private SVirtualComponent getNodeInfo(Element virtualcomponetElement){
		SVirtualComponent parentVirtualComponent = getComponentParameter(virtualcomponetElement);
		NodeList subVirtualComponentInfos = virtualcomponetElement.getChildNodes();
		
		for(int j=0; j<subVirtualComponentInfos.getLength();j++){
			Node subVC = subVirtualComponentInfos.item(j);
			if(subVC.getNodeType() == Node.ELEMENT_NODE){
				Element subVCElement = (Element)subVC;
				SVirtualComponent subVCComp = getNodeInfo(subVCElement);
				parentVirtualComponent.addSubComponent(subVCComp);
			}
		}
		
		return parentVirtualComponent;
	}
	
	/**
	 * A missing attribute makes getAttributeNode return null and throws. Non-numeric id or
	 * parentid throws NumberFormatException. Either exception reaches readXml, which stops the
	 * loop. The state values are true only for "true" in any case, for example "TRUE"; "yes" gives
	 * false.
	 */
	private SVirtualComponent getComponentParameter(Element virtualcomponetElement){
		String name = virtualcomponetElement.getAttributeNode("name").getValue();
		String componetID = virtualcomponetElement.getAttributeNode("id").getValue();
		String path = virtualcomponetElement.getAttributeNode("path").getValue();
		String parentID = virtualcomponetElement.getAttributeNode("parentid").getValue();
		String type = virtualcomponetElement.getAttributeNode("type").getValue();
		String decomposedstate = virtualcomponetElement.getAttributeNode("decomposedstate").getValue();
		String visiblestate = virtualcomponetElement.getAttributeNode("visiblestate").getValue();
		String lockstate = virtualcomponetElement.getAttributeNode("lockstate").getValue();
		
		SVirtualComponent parentVirtualComponent = new SVirtualComponent(name, Integer.parseInt(componetID), path, Integer.parseInt(parentID),
				type, Boolean.parseBoolean(decomposedstate), Boolean.parseBoolean(visiblestate), Boolean.parseBoolean(lockstate));
		
		// An empty path attribute skips the lookup, leaving the component without a shape.
		if(path != null && !path.isEmpty()){
			int modeID = sview.getModelIDByPath(path);
			parentVirtualComponent.setShape(sview.getModel(modeID));
		}
		
		return parentVirtualComponent;
	}

}
