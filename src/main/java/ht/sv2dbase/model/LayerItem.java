package ht.sv2dbase.model;

import ht.sv2dbase.natives.ModelNatives;
import ht.sv2dbase.views.SView2D;

/**
 * One layer of a drawing. Once initialized, a visibility change is pushed to the native view and
 * the view is redrawn.
 */
public class LayerItem {
	private SView2D view;
	private String name;
	private boolean visible;
	private boolean initialized = false;

	public LayerItem(SView2D view) {
		this.view = view;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		// Before setInitialized(true) only the field changes and the native view is not told.
		if (initialized) {
			// Taken under the view's lock so the native call cannot overlap other locked native
			// work on that view.
			synchronized (view.getLockObject()) {
				ModelNatives.setLayerVisible(this, view.getNativeViewID());
			}
			// A view without a model view skips the redraw.
			if (view.getModelView() != null) {
				view.getModelView().requestRender();
			}
		}
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
}
