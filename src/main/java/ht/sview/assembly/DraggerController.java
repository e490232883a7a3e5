/*
 * Thin wrapper that passes drag mode and translation axis codes for one SView to ViewNatives. The
 * int constants use the same numbers as the TransAxis and DragMode enums, so values from either
 * can be passed.
 */
package ht.sview.assembly;

import ht.svbase.natives.ViewNatives;
import ht.svbase.views.SView;

public class DraggerController {
	public final int modeTranslate = 0;
	public final int modeRotate = 1;
	public final int modeScale = 2;
	public final int modeCommon = 3;

	public final int axisX = 0;
	public final int axisY = 1;
	public final int axisZ = 2;
	public final int axisFace = 3;
	public final int axisCommon = 4;
	SView view;

	public DraggerController(SView view) {
		this.view = view;
	}

	/**
	 * The view's walk-through is switched to 3 before the axis is set; setDragMode does not touch
	 * walk-through.
	 */
	public void setTransAxis(final int axis) {
		view.setWalkThrough(3);
		ViewNatives.setDraggerTransAxis(view.getNativeViewID(), axis);
	}

	public void setDragMode(int dragMode) {
		ViewNatives.setDraggerMode(view.getNativeViewID(), dragMode);
	}

	public enum TransAxis {
		TRANSAXIS_X(0), TRANSAXIS_Y(1), TRANSAXIS_Z(2), TRANSAXIS_FACE(3), TRANSAXIS_COMMON(
				4);
		private final int value;

		TransAxis(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum DragMode {
		TRANSLATE_MODE(0), ROTATE_MODE(1), SCALE_MODE(2), COMMON_MODE(3);
		private final int value;

		DragMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
