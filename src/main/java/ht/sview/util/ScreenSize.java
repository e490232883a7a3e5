/*
 * Reports the default display's height and width in pixels, using a window manager looked up once
 * in the constructor.
 */
package ht.sview.util;

import android.content.Context;
import android.view.WindowManager;

public class ScreenSize {
	private WindowManager windowManager = null;

	public ScreenSize(Context context) {
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	public int getScreenHeight() {
		return windowManager.getDefaultDisplay().getHeight();
	}

	public int  getScreenWidth() {
		return windowManager.getDefaultDisplay().getWidth();	
	}

}
