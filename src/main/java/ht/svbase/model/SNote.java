package ht.svbase.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 批注: a note built from points, lines, polylines, planes and texts, with one colour. The
 * geometry and colour are held here until ViewNatives.addNote hands them to native, which gives
 * the note its id.
 */
public class SNote extends SShape {

	/**
	 * The getters hand out these lists themselves, so callers fill the note by adding to them.
	 */
	private List<SPoint> pointList = new ArrayList<SPoint>();
	private List<SLine> lineList = new ArrayList<SLine>();
	private List<SPolyline> polylineList = new ArrayList<SPolyline>();
	private List<SPlane> planeList = new ArrayList<SPlane>();
	private List<SText> textList = new ArrayList<SText>();
	private SColor color = new SColor();

	public SNote() {
		// Subclasses run this constructor too, so measure notes also report SHAPE_NOTE.
		setType(ShapeType.SHAPE_NOTE);
	}

	public List<SPoint> getPointList() {
		return pointList;
	}

	public List<SLine> getLineList() {
		return lineList;
	}

	public List<SPolyline> getPolylineList() {
		return polylineList;
	}

	public List<SPlane> getPlaneList() {
		return planeList;
	}

	public List<SText> getTextList() {
		return textList;
	}

	@Override
	public SColor getColor() {
		return color;
	}

	@Override
	public void setColor(SColor color) {
		// A null colour is ignored, so getColor never returns null.
		if (color != null) {
			this.color = color;
		}
	}
}
