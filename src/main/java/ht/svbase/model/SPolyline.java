/*
 * Stores a polyline as a flat float list, three values per point, and turns it into a FloatBuffer
 * for drawing.
 */
package ht.svbase.model;

import ht.svbase.util.Buffer;
import ht.svbase.views.SViewParameters;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class SPolyline extends SGraphicElement{
	
	/**
	 * Values 0 to 2 for polylineType, which only stores the value and does not check it.
	 */
	public static final int Continuous_NoLoop_Polyline = 0;// 非闭环连续多段线
	public static final int Continuous_Loop_Polyline = 1;// 闭环连续多段线
	public static final int NoContinuous_Polyline = 2;// 非连续多段线
	
	/**
	 * Flat x,y,z values, so point k sits at indices 3k to 3k+2.
	 */
	private List<Float> pointArray = new ArrayList<Float>();
	private FloatBuffer pointBuffer = null;
	private int linewidth = 2;// 默认的线宽
	
	private int polylineType = Continuous_NoLoop_Polyline;// 默认是非闭环连续多段线
	
	public SPolyline() {
		setColor(SViewParameters.getDefaultEdgeColor());
	}
	
	public void addLine(SLine line){
		// Appends both endpoints, so lines added one after another repeat their shared point.
		addPoint(line.getStartPoint());
		addPoint(line.getEndPoint());
	}
	
	public void addPoint(SPoint point){
		addPoint(point.X(), point.Y(), point.Z());
	}
	
	public void addPoint(float x, float y, float z){
		pointArray.add(x);
		pointArray.add(y);
		pointArray.add(z);
	}
	
	public void addPoint(float[] xyz){
		pointArray.add(xyz[0]);
		pointArray.add(xyz[1]);
		pointArray.add(xyz[2]);
	}
	
	public FloatBuffer getPointBuffer(){
		
		// Built on the first call and cached, so later addPoint or setPoints calls are not
		// reflected in the returned buffer.
		if( pointBuffer == null) {
			pointBuffer = Buffer.FloatList2FloatBuffer(pointArray);
		}
		return pointBuffer;
	}
	
	public List<Float> getPoints(){
		return pointArray;
	}

	public int getLineWidth() {
		return linewidth;
	}

	public void setLineWidth(int linewidth) {
		this.linewidth = linewidth;
	}

	/**
	 * 获取多段线类型
	 * @return polylineType
	 */
	public int getPolylineType() {
		return polylineType;
	}

	/** 
	 * 设置多段线类型
	 * @param polylineType
	 */
	public void setPolylineType(int polylineType) {
		this.polylineType = polylineType;
	}
	
	public void setPoints(List<Float> pointArray){
		// Keeps the caller's list itself and uses it for later additions.
		this.pointArray = pointArray;
	}
}
