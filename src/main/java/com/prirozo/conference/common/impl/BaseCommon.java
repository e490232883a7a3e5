package com.prirozo.conference.common.impl;

import android.os.Handler;

/**
 * Base of the module objects: the screen that shows a module sets its Handler here and the
 * module posts its events to it.
 */
public class BaseCommon {

	/**
	 * Null until a screen calls setHandler, and each call replaces the handler set before, so
	 * posting code must check it.
	 */
	protected Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}
}
