/*
 * Reads a model XML file into a DOM and pulls out its text notes, either as TextNote objects or as
 * each TextNote element turned back into an XML string. parse must run first and succeed: it fills
 * the shared document field, and the getters use that field and expect the root to contain a Model
 * element with a Notes element inside it. Element and attribute names come from the constants in
 * ModelXmlSerializer. Private helpers turn Attribute children into a key-to-value map and read
 * Point elements into SPoint values.
 */
package ht.svbase.model.io;

import android.annotation.SuppressLint;

import ht.svbase.model.SPoint;
import ht.svbase.note.TextNote;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.SAXException;

public class ModelXmlUnserializer {

	/**
	 * Set by parse; if no parse has succeeded it stays null, and the getters then throw
	 * NullPointerException.
	 */
	Document document = null;

	private boolean useColorRGBNodeType = true; // whether to use <Color
												// R="255.0" G="0.0" B="0.0" />
	private boolean usePointXYZNodeType = true; // <Point X="0" Y="-0.37"
												// Z="0.93562" />

	public ModelXmlUnserializer() {

	}

	/**
	 * Configuration, I/O and parse errors are printed and swallowed, so a failed parse leaves
	 * document as it was before the call.
	 */
	public void parse(String path) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			document = builder.parse(new File(path));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

	}

	public List<TextNote> getTextNoteList() {
		List<TextNote> textNoteList = new ArrayList<TextNote>();
		// getElementsByTagName searches all descendants, so the first Model anywhere under the
		// root is used, and then the first Notes inside it; if either is missing, item(0) is null
		// and the next call throws NullPointerException.
		NodeList modelNodeList = document.getDocumentElement()
				.getElementsByTagName(ModelXmlSerializer.Serializer_XML_Element_Model);
		Element modelrElement = (Element) modelNodeList.item(0);
		NodeList notesNodeList = modelrElement.getElementsByTagName(ModelXmlSerializer.Serializer_XML_Element_Notes);
		Element notesElement = (Element) notesNodeList.item(0);

		// Collects every TextNote descendant, including those nested inside the per-note Notes
		// wrappers that ModelXmlSerializer writes.
		NodeList textNoteNodeList = notesElement
				.getElementsByTagName(ModelXmlSerializer.Serializer_XML_Element_TextNote);
		for (int i = 0; i < textNoteNodeList.getLength(); i++) {
			Node node = textNoteNodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element textNoteElement = (Element) node;
				TextNote textNote = this.GetTextNoteFromElement(textNoteElement);
				textNoteList.add(textNote);

			}
		}

		return textNoteList;

	}

	/**
	 * Uses the same lookup as getTextNoteList, but turns each TextNote element back into XML text;
	 * null or empty strings are left out, so the list can be shorter than the number of elements.
	 */
	public List<String> getTextNoteXMLValueList() {

		List<String> textNoteList = new ArrayList<String>();
		NodeList modelNodeList = document.getDocumentElement()
				.getElementsByTagName(ModelXmlSerializer.Serializer_XML_Element_Model);
		Element modelrElement = (Element) modelNodeList.item(0);
		NodeList notesNodeList = modelrElement.getElementsByTagName(ModelXmlSerializer.Serializer_XML_Element_Notes);
		Element notesElement = (Element) notesNodeList.item(0);

		NodeList textNoteNodeList = notesElement
				.getElementsByTagName(ModelXmlSerializer.Serializer_XML_Element_TextNote);
		for (int i = 0; i < textNoteNodeList.getLength(); i++) {
			Node node = textNoteNodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element textNoteElement = (Element) node;

				String xmlString = this.elementToString(textNoteElement);

				if (xmlString != null && xmlString.length() > 0) {
					textNoteList.add(xmlString);
				}

			}
		}

		return textNoteList;

	}

	/**
	 * Uses the DOM Load and Save serializer of the owning document's implementation; the cast
	 * requires that implementation to support it.
	 */
	private String elementToString(Element element) {
		DOMImplementationLS ls = (DOMImplementationLS) element.getOwnerDocument().getImplementation();
		LSSerializer serializer = ls.createLSSerializer();
		return serializer.writeToString(element);
	}

	@SuppressLint("NewApi")
	public TextNote GetTextNoteFromElement(Element textNoteElement) {
		TextNote textNote = null;

		return textNote;
	}

	/**
	 * Maps each Attribute descendant's Key to its Value; getAttribute gives an empty string for a
	 * missing attribute, and when a Key repeats, the last value wins.
	 */
	private HashMap<String, String> getAttributeMapFromAttributesElement(Element attributesElement) {
		HashMap<String, String> retMap = new HashMap<String, String>();
		NodeList attributeNodes = attributesElement
				.getElementsByTagName(ModelXmlSerializer.Serializer_XML_Element_Attribute);
		for (int i = 0; i < attributeNodes.getLength(); i++) {
			Node node = attributeNodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element attributeElement = (Element) node;
				retMap.put(attributeElement.getAttribute(ModelXmlSerializer.Serializer_XML_Attribute_Key),
						attributeElement.getAttribute(ModelXmlSerializer.Serializer_XML_Attribute_Value));
			}
		}

		return retMap;
	}

	/**
	 * usePointXYZNodeType chooses between X, Y and Z attributes and element text; in the attribute
	 * form a missing or non-numeric coordinate makes Float.parseFloat throw NumberFormatException,
	 * so Y="" fails.
	 */
	private SPoint getPntFromElement(Element pntElement) {
		SPoint pnt = new SPoint();
		if (usePointXYZNodeType) {
			// <Point X="0" Y="-0.37" Z="0.93562" />
			pnt.setXYZ(Float.parseFloat(pntElement.getAttribute(ModelXmlSerializer.Serializer_XML_Attribute_X)),
					Float.parseFloat(pntElement.getAttribute(ModelXmlSerializer.Serializer_XML_Attribute_Y)),
					Float.parseFloat(pntElement.getAttribute(ModelXmlSerializer.Serializer_XML_Attribute_Z)));
		} else {
			// <Location>1215,640,0</Location>
			String val = pntElement.getTextContent();
			// When the text content is null, the point is returned as it was constructed.
			if (val != null) {
				pnt.setWithStr(val);
			}
		}

		return pnt;
	}
}
