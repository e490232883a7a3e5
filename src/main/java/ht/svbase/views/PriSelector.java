/*
 * Keeps track of one highlighted shape when the user picks on screen against the owning SView.
 * priSelectShape first sends the requested shape and geometry types to the model view if they
 * changed. It then asks the view which shape is under the point and moves the selection from the
 * previous ID to the new one. The stored ID and types last between calls, so picking the same
 * shape again makes no model-view calls.
 */
package ht.svbase.views;

import ht.svbase.model.SGeoAttribute.GeoType;
import ht.svbase.model.SShape.ShapeType;

public class PriSelector {

	/**
	 * -1 means nothing is selected yet, so the first pick that finds a shape passes -1 to
	 * unSelectShape.
	 */
	private int currentSelectShapeID = -1;
	private GeoType priSelGeoType   = GeoType.M3D_GEOATTR_TYPE_UNKNOWN;
	private ShapeType priSelType    = ShapeType.SHAPE_MODEL;
	
	private SView sView = null;
	
	PriSelector(SView view)
	{
		sView = view;
	}
	public int getCurrentSelectShapeID() {
		return currentSelectShapeID;
	}

	public ShapeType getPriSelType() {
		return priSelType;
	}

	public SView getsView() {
		return sView;
	}
/**
 *  根据屏幕坐标实现优先选择
 * @param x
 * @param y
 * @param sType
 * @param geoType
 * @return
 */
	public int priSelectShape(float x, float y, ShapeType sType,GeoType geoType)
	{
		// The type and geo type are pushed to the model view when either differs from the stored
		// ones.
		if(priSelType != sType || priSelGeoType != geoType)
		{
			priSelType = sType;
			priSelGeoType = geoType;
			sView.getModelView().setSelShapeType(priSelType);
			sView.getModelView().setSelGeoType(priSelGeoType);
		}
		
		int selectShpaeId = sView.getShape(x, y);
		
		// The selection moves only when the ID changes. Example: stored 4, hit 7 gives unselect 4,
		// select 7, store 7; hitting 7 again makes no calls and returns 7.
		if(currentSelectShapeID != selectShpaeId)
		{
			sView.getModelView().unSelectShape(currentSelectShapeID);
			sView.getModelView().selectShape(selectShpaeId);
			currentSelectShapeID = selectShpaeId;
		}
		
		return currentSelectShapeID;
	}
	/**
	 * Setting the ID here leaves the model view's selection untouched, yet the next pick will
	 * unselect whatever ID is stored here.
	 */
	public void setCurrentSelectShapeID(int currentSelectShapeID) {
		this.currentSelectShapeID = currentSelectShapeID;
	}

	/**
	 * This skips the model-view update, and the next pick compares against this value, so a pick
	 * with the same type will not push it.
	 */
	public void setPriSelType(ShapeType priSelType) {
		this.priSelType = priSelType;
	}
	public void setsView(SView sView) {
		this.sView = sView;
	}
	
}
