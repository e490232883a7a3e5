package ht.sv2dbase.model;

import ht.sv2dbase.natives.ModelNatives;
import ht.sv2dbase.views.SView2D;

import java.util.List;

/**
 * The drawing opened in an SView2D: its layout spaces and layers, read from the native view.
 */
public class Model {
	private SView2D view;
	private List<LayoutItem> layouts;
	private List<LayerItem> layers;

	public Model(SView2D view) {
		this.view = view;
	}

	/**
	 * Reads the layout spaces and layers of the opened drawing.
	 */
	public void load() {
		// Until load runs, getLayouts and getLayers return null; each load replaces both lists
		// with what ModelNatives returns.
		layouts = ModelNatives.getLayoutSpaces(view);
		layers = ModelNatives.getLayers(view);
	}

	public List<LayerItem> getLayers() {
		return layers;
	}

	public List<LayoutItem> getLayouts() {
		return layouts;
	}
}
