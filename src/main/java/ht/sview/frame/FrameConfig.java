package ht.sview.frame;

import ht.svbase.views.SViewConfig;

/**
 * 框架视图扩展属性
 */
public class FrameConfig extends SViewConfig {

	// 是否启用
	private boolean enabled = false;

	/**
	 * 是否启用
	 * 
	 * @return
	 */
	public boolean getEnabled() {
		// This is false until setEnabled is called.
		return enabled;
	}

	/**
	 * 设置启用
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
