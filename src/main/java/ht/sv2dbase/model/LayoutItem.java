package ht.sv2dbase.model;

import ht.sv2dbase.natives.ModelNatives;
import ht.sv2dbase.views.SView2D;

/**
 * One layout space (model or paper space) of a drawing. The current layout is the active one;
 * making a layout current activates it in the native view and marks the view's layout dirty.
 */
public class LayoutItem {
	/**
	 * The view this layout belongs to; setCurrent uses its lock, native view ID and dirty mark.
	 */
	private SView2D view;
	private String name;
	private boolean active;
	private boolean initialized = false;

	public LayoutItem(SView2D view) {
		this.view = view;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * isCurrent and setCurrent use the same flag as isActive; setActive only changes the flag.
	 */
	public boolean isCurrent() {
		return active;
	}

	public void setCurrent(boolean current) {
		this.active = current;
		// Before setInitialized(true), only the flag changes; the native view and the dirty mark
		// are left alone.
		if (initialized) {
			synchronized (view.getLockObject()) {
				ModelNatives.setLayoutSpaceActive(this, view.getNativeViewID());
			}
			view.setActiviteLayoutDirty(true);
		}
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
}
