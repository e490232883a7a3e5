package ht.sview.ct.data;

import ht.svbase.base.Plane;
import ht.svbase.base.Vector3;
import ht.sview.bean.CTAttributeBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses a CT description XML into a list whose items follow document order: a
 * List<CTAttributeBean> for each attributes element and a List<Plane> for each images element.
 */
public class AttributeParser{
	
	/**
	 * 解析该xml文件
	 * @param imgXML 路径
	 * @return 属性集合与平面集合
	 */
	public List parseFile(String imgXML){
		
		File imgXMLFile = new File(imgXML);
		
		//结果集合
		List list = new ArrayList();
		
		//1.获取到XML文件，并且拿到XML对象
		DocumentBuilderFactory documentBuilderFactory;
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// 在解析器支持时拒绝外部实体
		try {
			// These flags reject external entities when the parser supports them. If it does not,
			// setFeature throws and parsing still goes on.
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
		}
		DocumentBuilder documentBuilder;
		Document document;
		InputStream inputStream=null;
		try {
			inputStream = new FileInputStream(imgXMLFile);
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.parse(inputStream);
			
		    //2.定位到根节点
			Element rootElement = document.getDocumentElement();
			
			//3.1定位到各个属性节点
			//所有的节点
			NodeList nodes = rootElement.getChildNodes();
			for(int i = 0; i < nodes.getLength(); i++){
				Node node = nodes.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE){
					Element element = (Element)node;
					//2.1获取到属性节点
					if("attributes".equals(element.getNodeName())){
						//解析属性
						List<CTAttributeBean> attributes = parseAttributes(element);
						// Callers index this list by position, for example get(1) for the planes.
						// That only holds when attributes comes before images in the file.
						list.add(attributes);
					}else if("images".equals(element.getNodeName())){
						//获取位置
						String position = getPosition(element);
						//分割字符串获得一个集合
						List<String[]> rects = splitRects(position);
						//将所有的矩形转化平面并且打上 图片 属性
						list.add(toPlanes(rects));
					}
				}
			}
			
		} catch (Exception e) {
			// Any failure is only logged, so a partly filled or empty list is returned.
			e.printStackTrace();
		}finally{
			try {
				// If opening the file failed, inputStream is still null, and the resulting
				// exception is caught and logged here.
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;// 属性，平面
	}
	
	/**
	 * 解析 属性
	 * @param element 属性元素
	 * @return 解析好的属性集合
	 */
	public List<CTAttributeBean> parseAttributes(Element element){
		List<CTAttributeBean> attributes = new ArrayList<CTAttributeBean>();
		// This searches all descendants, not just direct children. Each attribute must have a name,
		// or a NullPointerException follows. An attribute without a text child gets an empty value.
		NodeList attNodes = element.getElementsByTagName("attribute");
		for(int i = 0; i < attNodes.getLength(); i++){
			Node node = attNodes.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE){
				Element attElement = (Element)node;
				Attr attNode = attElement.getAttributeNode("name");
				String name = attNode.getValue();
				Node fNode = attElement.getFirstChild();
				String text = fNode == null ? "" : fNode.getNodeValue();
				
				attributes.add(new CTAttributeBean(name, text));
			}
		}
		return attributes;
	}
	
	/**
	 * 获取 位置 
	 * @param element 图片相关的元素
	 * @return 位置字符串
	 */
	public String getPosition(Element element){
		String position = null;
		// Only the last position element is kept. It returns null when there is none, and
		// splitRects then throws.
		NodeList bounds = element.getElementsByTagName("position");
		for(int j = 0; j < bounds.getLength(); j++){
			Node n = bounds.item(j);
			if(n.getNodeType() == Node.ELEMENT_NODE){
				Element e = (Element)n;
				Node f = e.getFirstChild();
				position = f.getNodeValue();
			}
		}
		return position;
	}
	
	/**
	 * 分割 字符串得到一个集合
	 * @param position 包含6个数 字 图片名字 的长字符串
	 * @return List 存放每个截取好的 图片短字符串 ，每个图片字符串 又含6个数和图片名
	 */
	public List<String[]> splitRects(String position){
		//创建一组矩形（位置和图片名）
		List<String[]> rects = new ArrayList<String[]>();
		// Rects are separated by commas and fields by whitespace. Whitespace around each rect is ignored.
		String[] boundSet = position.split(",");
		for(int j = 0; j < boundSet.length; j++){
			String[] rel = boundSet[j].trim().split("\\s+");
			rects.add(rel);
		}
		return rects;
	}

	/**
	 * 图片的信息（6个数，1个图片名）转化 成图片的平面
	 * @param rects 图片的信息
	 * @return allCurPlanes 图片平面的集合（创建平面的同时把图片名封装到 平面中了）
	 */
	public List<Plane> toPlanes(List<String[]> rects){
		List<Plane> allCurPlanes = new ArrayList();
		for(int j = 0; j < rects.size(); j++){
			String[] rect = rects.get(j);
			Vector3 p1,p3;
			// Each rect needs at least 7 fields: two corner points x y z and then a picture name.
			// For example, "0 0 1 5 5 1 12" gives p1=(0,0,1), p3=(5,5,1) and the name "12".
			p1 = new Vector3(Float.parseFloat(rect[0]),Float.parseFloat(rect[1]),Float.parseFloat(rect[2]));
			p3 = new Vector3(Float.parseFloat(rect[3]),Float.parseFloat(rect[4]),Float.parseFloat(rect[5]));
			String picName = rect[6];
			
			// The arguments are passed as (p3, p1), in reverse order.
			Plane imgPlane = new Plane(p3,p1);
			imgPlane.setTag("imgName", picName);
			
			allCurPlanes.add(imgPlane);//图片的所有的平面
		}
		return allCurPlanes;
	}
	
}
