/*
 * A camera model that adds two display flags, simple sign and all sign, to SModel.
 */
package ht.svbase.render;

import ht.svbase.model.SModel;

public class SCamera extends SModel {
	/**
	 * The nativeID argument is not stored; only SModel's no-argument constructor runs.
	 */
	public SCamera(int nativeID) {
		super();
	}
	boolean showSimpleSign;
	boolean showAllSign;

	public boolean isShowSimpleSign() {
		return showSimpleSign;
	}

	public void setShowSimpleSign(boolean showSimpleSign) {
		this.showSimpleSign = showSimpleSign;
	}

	public boolean isShowAllSign() {
		return showAllSign;
	}

	public void setShowAllSign(boolean showAllSign) {
		this.showAllSign = showAllSign;
	}

}
