/*
 * Callback that reports a chosen view together with its index.
 */
package ht.sview.assembly;

import android.view.View;

public interface ViewSelectListener {

	/**
	 * View trigger.
	 */
	void onViewSelected(View view, int index);

}
