/*
 * Turns taps on the 3D view into a bird's-eye or fixed-point rotation around a picked shape, with
 * the mode set by start or setMode. Touches are handled in two steps. In the first step, a native
 * pick finds a shape under the touch, and its id is stored both here and on the WalkThrough. In
 * the second step, the walkthrough manager is told to rotate around that id, the command closes,
 * which removes the shape, and restart registers it again for the next pick. If nothing is picked,
 * the manager's mode is closed and the command goes idle.
 */
package ht.sview.walkthrough;

import android.view.MotionEvent;

import ht.svbase.command.SAsyncCommand;
import ht.svbase.measure.Measure;
import ht.svbase.model.SGeoAttribute;
import ht.svbase.model.SShape;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.walkthrough.WalkThrough;
import ht.svbase.walkthrough.WalkThroughManager;

public class WalkThroughCommand extends SAsyncCommand {

	// walkthrough
	public static final int MODE_BIRDEYE = 0xAA;
	public static final int MODE_FIXED_POINT = 0xAB;
	public static final int MODE_IDLE = 0xAC;

	WalkThrough walkThrough;
	int mode;
	/**
	 * -1 means nothing is picked; the first step writes this id and the second step passes it to
	 * the manager.
	 */
	int shapeId = -1;
	/**
	 * Moves from STEP_FIRST to STEP_SECOND after a successful pick, and is reset to STEP_FIRST
	 * once rotation starts.
	 */
	int step = STEP_FIRST;

	public static final int STEP_FIRST = 0x00;
	public static final int STEP_SECOND = 0x01;
	public static final int STEP_THIRD = 0x02;
	public static final int STEP_FOURTH = 0x03;

	SView view;
	WalkThroughManager walkThroughManager;

	/**
	 * Starts idle, so touches are ignored until start or setMode picks an active mode.
	 */
	public WalkThroughCommand(SView view) {
		super();
		this.view = view;
		walkThroughManager = view.getWalkThroughManager();
		setMode(MODE_IDLE);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	protected void onAsyncExecute(String... params) {
		int mode = getMode();
		if (mode == MODE_BIRDEYE) {
		} else if (mode == MODE_FIXED_POINT) {
		}

	}

	/**
	 * The native shape is removed before the base close runs.
	 */
	@Override
	public void close() {
		clearShape();
		super.close();
	}

	/**
	 * The id is read from the WalkThrough, not from the field, so the shape removed is the one
	 * last recorded there; invalid ids are skipped.
	 */
	private void clearShape() {
		WalkThrough w = getWalkThrough();
		if (w == null) {
			return;
		}
		shapeId = w.getNativeShapeId();
		if (Natives.nativeIDValid(shapeId)) {
			ShapeNatives.RemoveShape(shapeId, view.getNativeViewID());
		}
	}

	/**
	 * @return the walkThrough
	 */
	private WalkThrough getWalkThrough() {
		return walkThrough;
	}

	/**
	 * @param walkThrough
	 *            the walkThrough to set
	 */
	public void setWalkThrough(WalkThrough walkThrough) {
		this.walkThrough = walkThrough;
	}

	/**
	 * The event's action is never checked, so every event passed in while a mode is active moves
	 * the step state machine on.
	 */
	@Override
	public boolean onTouchHandle(Object sender, MotionEvent event) {
		boolean isHandled = false;
		WalkThrough walkThrough = getWalkThrough();
		if (walkThrough == null) {
		}
		int mode = getMode();
		if (mode == MODE_BIRDEYE) {
			handleBirdeye(event);
			isHandled = true;
		} else if (mode == MODE_FIXED_POINT) {
			handleFixedPoint(event);
			isHandled = true;
		}

		return isHandled;
	}

	private void handleBirdeye(MotionEvent event) {
		if (step == STEP_FIRST) {
			onBirdeyeDown(event);
		} else if (step == STEP_SECOND) {
			onBirdeyeUp(event);
		}
	}

	/**
	 * Requires setWalkThrough to have been called, because the picked id is written to it
	 * directly.
	 */
	private void onBirdeyeDown(MotionEvent event) {
		WalkThrough walkThrough = getWalkThrough();
		float x = event.getX();
		float y = event.getY();

		shapeId = selectShapeAt(x, y, true);
		walkThrough.setNativeShapeId(shapeId);

		Log.Err("环绕查看");
		UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
		// On a miss, bird's-eye is shut down in the manager and the command closes instead of
		// waiting for a second step.
		if (shapeId != -1) {
			step++;
		} else {
			walkThroughManager.closeBirdeye();
			setMode(MODE_IDLE);
			close();
		}
	}

	/**
	 * Once the rotation is started, close removes the picked shape, and restart adds this command
	 * back with the same mode.
	 */
	private void onBirdeyeUp(MotionEvent event) {
		walkThroughManager.setBridEye(true, shapeId, walkThroughManager.getBrideyeSpeed());
		step = STEP_FIRST;
		close();

		restart();
	}

	private void handleFixedPoint(MotionEvent event) {
		if (step == STEP_FIRST) {
			onFixedPointDown(event);
		} else if (step == STEP_SECOND) {
			onFixedPointUp(event);
		}
	}

	private void onFixedPointDown(MotionEvent event) {
		// Removes any shape left over from an earlier fixed-point pick before picking again.
		clearShape();
		WalkThrough walkThrough = getWalkThrough();
		float x = event.getX();
		float y = event.getY();

		Log.Err("定点查看");
		shapeId = selectShapeAt(x, y, true);
		walkThrough.setNativeShapeId(shapeId);
		UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);

		if (shapeId != -1) {
			step++;
		} else {
			setMode(MODE_IDLE);
			walkThroughManager.closeFixedPointRotate();
			close();
		}
	}

	private void onFixedPointUp(MotionEvent event) {
		// This uses the same speed getter as bird's-eye mode.
		walkThroughManager.setFixedPointRotate(true, shapeId, walkThroughManager.getBrideyeSpeed());
		step = STEP_FIRST;
		close();

		restart();
	}

	// Prefers a feature coordinate shape, falls back to a plain coordinate shape
	private int selectShapeAt(float x, float y, boolean isFirst) {
		int shapeID = -1;
		if (isFirst) {
			shapeID = ShapeNatives.selectShape(x, y,
					SShape.ShapeType.SHAPE_FEATURE_COORDINATE.getValue(),
					SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), view.getNativeViewID());
		}
		// Runs when isFirst is false or the feature pick fails; its result may itself be invalid,
		// and callers only test it against -1.
		if (!Natives.nativeIDValid(shapeID)) {
			shapeID = ShapeNatives.selectShape(x, y, SShape.ShapeType.SHAPE_COORDINATE.getValue(),
					SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(), view.getNativeViewID());
		}

		return shapeID;
	}

	/**
	 * Does nothing when no view was given.
	 */
	public void restart() {
		if (view != null) {
			start(view, getMode());
		}
	}

	/**
	 * Registers with the view's command manager before setting the mode and executing.
	 */
	public void start(SView view, int mode) {
		if (this == null) {
			return;
		}
		view.getCommandManager().addCommand(this);
		setMode(mode);
		setWalkThrough(walkThrough);
		execute();
	}
}
