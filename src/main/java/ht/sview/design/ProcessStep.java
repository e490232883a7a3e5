/*
 * Ties a step number to the box and number-marker models it shows and to the position stored for
 * it in the process XML.
 */
package ht.sview.design;

import ht.svbase.base.Vector3;
import ht.svbase.model.SModel;

public class ProcessStep {
	private int index;
	private Vector3 position;
	private SModel markerModel;
	private SModel boxModel;
	
	public SModel getMarkerModel() {
		return markerModel;
	}
	public void setMarkerModel(SModel markerModel) {
		this.markerModel = markerModel;
	}
	public SModel getBoxModel() {
		return boxModel;
	}
	public void setBoxModel(SModel boxModel) {
		this.boxModel = boxModel;
	}
	public Vector3 getPosition() {
		return position;
	}
	public void setPosition(Vector3 position) {
		this.position = position;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * markerModel is null when ProcessManager found no model with this index's marker name, and
	 * then this call throws.
	 */
	public void setMarkerVisible(boolean visible) {
		markerModel.setVisible(visible);
	}

	public ProcessStep(int index, SModel markerModel, SModel boxModel, Vector3 position) {
		this.index = index;
		this.position = position;
		this.markerModel = markerModel;
		this.boxModel = boxModel;
	}
	
}
