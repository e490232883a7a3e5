/*
 * Passes each candidate point that ZXing reports during decoding on to the viewfinder view through
 * addPossibleResultPoint.
 */
package ht.sview.qrcode;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderPointCallback implements ResultPointCallback {

	private final ViewfinderView viewfinderView;

	public ViewfinderPointCallback(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}

}
