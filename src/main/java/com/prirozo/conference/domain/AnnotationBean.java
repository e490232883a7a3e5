/*
 * Holds one annotation drawn on a document page: its owner, document and page IDs, style (pattern,
 * line width, colour, fill) and an ordered list of points. The convenience constructor turns a
 * colour index into a colour string through ColorUtil and unpacks a flat x,y array into Point
 * objects; afterwards points are added, replaced or read by index. Without setters, an annotation
 * is a "line" pattern of width 1 in colour #000000 drawn with a "pen".
 */
package com.prirozo.conference.domain;

import com.prirozo.conference.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 标注数据的抽象对象，同一标注数据中属性均相同，不同的只有标注的点.
 * 该bean内包括了标注数据的各个基本属性值.
 */
public class AnnotationBean {
	
	private Logger log = Logger.getLogger(this.getClass().getName()); 
	//原始数据
	private byte[] rawData;
	private int annotationID;
	private int docID;
	private int width;
	private int height;
	private int userId;
	private int pageID;
	private String annoPattern = "line";
	/**
	 * Integer.valueOf("1") parses to 1, the same as the literal 1.
	 */
	private int lineWidth =Integer.valueOf("1");
	private String color="#000000";
	private int filltype = 1;
	private String linePattern = "line";
	private String polygonPattern = "line";
	private boolean isPainting = false;
	private String paintType = "pen";
	private boolean isPointerAnnt = false;
	/**
	 * Starts at -1 and keeps that value until setBmpId assigns another.
	 */
	private int bmpId=-1;
	private String roleOrname;
	//标注数据的所有坐标
	private List<Point> points =new ArrayList<Point>();

	//default constructor
	public AnnotationBean(){}
	
	/**
	 * 根据各个属性值构造标注数据.
	 * @param uID int标注数据所属用户的ID.
	 * @param annotationID int标注数据的ID.
	 * @param colorSquence int标注数据的颜色对应的id.
	 * @param lineWidth int标注数据的线宽.
	 * @param pointArray 标注数据所有的点的坐标，按x、y依次排列.
	 * @param annotationPattern String标注图片形状.
	 *
	 */
	public AnnotationBean(int uID, int annotationID, int colorSquence ,int lineWidth ,int [] pointArray ,
			String annotationPattern){
		// Only the ID, colour, line width, pattern, owner and points are set here; docID, pageID,
		// width and height stay 0 until their setters run.
		this.annotationID = annotationID;
		this.color = ColorUtil.changeColor(colorSquence);
		this.lineWidth = lineWidth;
		this.annoPattern = annotationPattern;
		this.userId = uID;
		setPoints(pointArray);
	}
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getDocID() {
		return docID;
	}

	public void setDocID(int docID) {
		this.docID = docID;
	}

	public int getPageID() {
		return pageID;
	}

	public void setPageID(int pageID) {
		this.pageID = pageID;
	}

	public int getAnnotationID() {
		return annotationID;
	}

	public void setAnnotationID(int annotationID) {
		this.annotationID = annotationID;
	}

	public String getAnnoPattern() {
		return annoPattern;
	}

	public void setAnnoPattern(String annoPattern) {
		this.annoPattern = annoPattern;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getFilltype() {
		return filltype;
	}

	public void setFilltype(int filltype) {
		this.filltype = filltype;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getLinePattern() {
		return linePattern;
	}

	public void setLinePattern(String linePattern) {
		this.linePattern = linePattern;
	}

	public String getPolygonPattern() {
		return polygonPattern;
	}

	public void setPolygonPattern(String polygonPattern) {
		this.polygonPattern = polygonPattern;
	}

	/**
	 * Returns the live list, not a copy, so callers that modify it change this bean's points.
	 */
	public List<Point> getPoints() {
		return points;
	}

	/**
	 * Stores the given list itself, so later addPoint and replacePoint calls modify the caller's
	 * list.
	 */
	public void setPoints(List<Point> points) {
		this.points = points;
	}
	
	public void addPoint(Point point){
		this.points.add(point);
	}

	public boolean isPointerAnnt() {
		return isPointerAnnt;
	}

	public void setPointerAnnt(boolean isPointerAnnt) {
		this.isPointerAnnt = isPointerAnnt;
	}

	/**
	 * Replaces the point at index when it exists; any index at or past the end appends instead, so
	 * replacePoint(5, p) on a 2-point list puts p at position 2. A negative index passes the check
	 * and goes to remove, which throws for lists such as ArrayList.
	 */
	public void replacePoint(int index,Point point){
		if(index<this.points.size()){
			this.points.remove(index);
			this.points.add(index, point);
		}else{
			this.points.add(point);
		}
	}


	/**
	 * Throws for an index outside 0..size-1, as List.get does.
	 */
	public Point getPoint(int index){
		return this.points.get(index);
	}


	/**
	 * Reads the array in x,y pairs, and the bound i < length-1 stops before a trailing unpaired
	 * value, so {10,20,30,40,50} yields (10,20) and (30,40). An empty array adds nothing, a null
	 * array throws when its length is read, and the new points are appended to whatever the list
	 * already holds.
	 */
	private void setPoints(int [] pointArray){
		for(int i=0; i<pointArray.length-1;i+=2){
			Point point = new Point(pointArray[i], pointArray[i+1]);
			addPoint(point);
		}
	}

	
	/**
	 * Coordinates are listed only when there are two or more points, so a single point shows just
	 * pointSize:1; every entry, including the last, ends with a comma.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("annoPattern:").append(this.annoPattern).append(",");
		sb.append("docID:").append(this.docID).append(",");
		sb.append("pageID:").append(this.pageID).append(",");
		sb.append("objID:").append(this.annotationID).append(",");
		sb.append("lineWidth:").append(this.lineWidth).append(",");
		sb.append("color:").append(this.color).append(",");
		sb.append("pointSize:").append(this.points.size()).append(",");
		if(this.points.size()>1){
			int num=0;
			for(Point point : this.points){
				sb.append("x"+num+":").append(point.getX()).append(",");
				sb.append("y"+num+":").append(point.getY()).append(",");
				num++;
			}
		}
		return sb.toString();
	}

	public boolean isPainting() {
		return isPainting;
	}

	public void setPaint(boolean isPainting) {
		this.isPainting = isPainting;
	}

	public String getPaintType() {
		return paintType;
	}

	public void setPaintType(String paintType) {
		this.paintType = paintType;
	}

	public byte[] getRawData() {
		return rawData;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}
	public String getRoleOrname() {
		return roleOrname;
	}

	public void setRoleOrname(String roleOrname) {
		this.roleOrname = roleOrname;
	}

	public int getBmpId() {
		return bmpId;
	}

	public void setBmpId(int bmpId) {
		this.bmpId = bmpId;
	}
}
