/*
 * Operations a 2D drawing view exposes: lifecycle steps from start to destroy, loading a drawing
 * by URI, view control, and output through background colour and snapshots.
 */
package ht.sv2dbase.views;

import android.net.Uri;

import ht.sv2dbase.graphics.BackgroundColor;

/**
 * Lifecycle and view operations of a 2D drawing view.
 */
public interface ViewLifecycle {

	void pause();

	void resume();

	void release();

	void start();

	void stop();

	void destroy();

	void loadModel(Uri fileUri);

	void regenerate();

	void restoreView();

	void fitZoom();

	void setPath(String path);

	void setDrawMode(int mode);

	boolean setBackgroundColor(BackgroundColor backgroundColor);

	boolean takeSnapshot(String path, int mode);
}
