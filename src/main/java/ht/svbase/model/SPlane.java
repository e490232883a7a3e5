/*
 * Holds a plane as a list of corner points plus edge polylines, and builds direct, native-order
 * OpenGL buffers for drawing it. The vertex buffer is built once per instance, while the line
 * index buffer is shared by all planes.
 */
package ht.svbase.model;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class SPlane extends SGraphicElement {
	private List<SPoint> pointList = new ArrayList<SPoint>();
	private List<SPolyline> edgeList = new ArrayList<SPolyline>();

	public SPlane() {

	}

	public float A, B, C, D;
	
	//=====OpenGL EStart=====

	FloatBuffer drawBuffer;
	boolean isGenDrawBuffer;
	/**
	 * Shared by all instances and built on first use by getDrawIndexBuffer.
	 */
	static ShortBuffer indexBuffer;

	static public ShortBuffer getDrawIndexBuffer() {

		if (indexBuffer == null) {
			/**
			 * 	 5-------4
			 *  /|      /|
			 * 6 |     7 |
			 * | 3-----|-0
			 * |/      |/
			 * 1-------2
			 * */
			short indices[] = {
					0,1,
					1,2,
					2,3,
					3,0,   //plane base
					3,4,
					4,5,
					5,0,   //end below
					5,6,
					6,7,
					7,4,   //end above
					6,1,
					7,2};  //center
			// 12 edges of two shorts each make 24 indices, so 48 bytes; the position is reset so
			// GL reads from the start.
			ByteBuffer ib = ByteBuffer.allocateDirect(indices.length * 2);
			ib.order(ByteOrder.nativeOrder());
			indexBuffer = ib.asShortBuffer();
			indexBuffer.put(indices);
			((Buffer) indexBuffer).position(0);
		}
		return indexBuffer;
	}

	public void addPoint(SPoint point) {
		pointList.add(point);
	}

	public void addPoints(float[] points) {
		// Expects a flat x,y,z array whose length is a multiple of three.
		for (int i = 0; i < points.length; i += 3) {
			pointList.add(new SPoint(points[i], points[i + 1], points[i + 2]));
		}
	}

	public FloatBuffer getDrawBuffer() {

		// The buffer is built once, so points added after the first call are not drawn.
		if (isGenDrawBuffer)
		{
			((Buffer) drawBuffer).position(0);
			return drawBuffer;
		}

		// Three floats of four bytes per point; for example 8 corners need 96 bytes.
		ByteBuffer vbb=ByteBuffer.allocateDirect(pointList.size()* 3 * 4);
		vbb.order(ByteOrder.nativeOrder());
		drawBuffer=vbb.asFloatBuffer();
		for(int i=0;i<pointList.size();i++)
		{
			drawBuffer.put(pointList.get(i).array());
		}
		((Buffer) drawBuffer).position(0);
		isGenDrawBuffer=true;
		return drawBuffer;
	}

	//=====OpenGL EEnd=====
	
	public List<SPoint> getPoints() {
		return pointList;
	}

	public SLine[] getLines() {
		return null;
	}

	public List<SPolyline> getEdgeList() {
		return edgeList;
	}
}
