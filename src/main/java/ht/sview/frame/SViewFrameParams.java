/*
 * Passes the SView to SViewParameters and adds nothing of its own.
 */
package ht.sview.frame;

import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;

/**
 * SView视口参数管理器，为处理SView视口的相关参数而设计的
 */
public class SViewFrameParams extends SViewParameters {

	public SViewFrameParams(SView view) {
		super(view);
	}

}
