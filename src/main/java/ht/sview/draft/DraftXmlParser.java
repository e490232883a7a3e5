/*
 * Reads a draft index XML file into DraftInfoBean objects. parseDraftFile parses the file into a
 * DOM, hands each top-level "drafts" element to parseDrafts, and sorts the combined list by
 * imgName. Any parse or IO error is printed and whatever was collected so far is returned, so a
 * file that fails to parse yields an empty list.
 */
package ht.sview.draft;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DraftXmlParser {
	public List parseDraftFile(String xmlFile) {
		File file = new File(xmlFile);
		List list = new ArrayList();
		DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
		try {
			// keep external entities out of the parsed document
			fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}

		InputStream is = null;
		try {
			is = new FileInputStream(file);
			DocumentBuilder builder = fac.newDocumentBuilder();
			Document doc = builder.parse(is);
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getChildNodes();
			// Only direct element children of the root named "drafts" are used; several drafts
			// elements are merged in document order.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node unit = nodes.item(i);
				if (unit.getNodeType() == Node.ELEMENT_NODE) {
					Element node = (Element) unit;
					if ("drafts".equals(node.getNodeName())) {
						list.addAll(parseDrafts(node));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Sorts in natural String order of imgName, so "10.png" comes before "2.png". The sort is
		// stable, so equal names keep document order.
		Collections.sort(list,new Comparator() {
			@Override
			public int compare(Object arg0, Object arg1) {
				return compareDrafts((DraftInfoBean) arg0, (DraftInfoBean) arg1);
			}
			
			public int compareDrafts(DraftInfoBean t1, DraftInfoBean t2) {
				return t1.getImgName().compareTo(t2.getImgName());
			}
		});
		return list;
	}

	public List<DraftInfoBean> parseDrafts(Element rootElement) {
		List<DraftInfoBean> list = new ArrayList<DraftInfoBean>();

		// getElementsByTagName matches draft elements at any depth under drafts, not only direct
		// children, in document order.
		NodeList nodes = rootElement.getElementsByTagName("draft");
		for (int i = 0; i < nodes.getLength(); i++) {
			Node unit = nodes.item(i);

			if (unit.getNodeType() == Node.ELEMENT_NODE) {
				Element node = (Element) unit;
				// All six attributes are read by exact lowercase name; the bean's sectionPrecent
				// is filled from "sectionpercent".
				String name = node.getAttributeNode("name").getValue();
				String imgName = node.getAttributeNode("imgname").getValue();
				String dwgName = node.getAttributeNode("dwgname").getValue();
				String sectionPrecent = node.getAttributeNode("sectionpercent").getValue();
				String sectionDirection = node.getAttributeNode("sectiondirection").getValue();
				String viewDirection = node.getAttributeNode("viewdirection").getValue();
				list.add(new DraftInfoBean(name, imgName, dwgName, sectionPrecent, sectionDirection, viewDirection));
			}
		}
		return list;
	}
}
