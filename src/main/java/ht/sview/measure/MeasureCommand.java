package ht.sview.measure;

import android.view.MotionEvent;

import ht.svbase.command.ESelector;
import ht.svbase.command.SAsyncCommand;
import ht.svbase.macro.MacroFactory;
import ht.svbase.measure.Measure;
import ht.svbase.model.SGeoAttribute;
import ht.svbase.model.SShape;
import ht.svbase.model2d.Vector2;
import ht.svbase.natives.Natives;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.note.VoiceNote;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.Selector;
import ht.sview.dialog.NoteDialog;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;

/**
 * 
 * Description: Base class for taking a measurement.
 * 
 */
public class MeasureCommand extends SAsyncCommand {
	/**
	 * Resolved once from the default context when the class is loaded, so every subclass shares
	 * the same text unless it overrides getErrorMessage.
	 */
	public static final String measureErrorMessage = UIHelper
			.getDefaultContext()
			.getString(
					 SviewResources.StringResources.measure_error);
	public enum MeasureType {
		MEASURE_DIAMETER(3), MEASURE_LENGTH(1), MEASURE_NONE(0), MEASURE_RADIUS(
				2), MEASURE_DISTANCE(5),

		MEASURE_ANGLE(6), MEASURE_PROPERTY(7), MEASURE_NOTE(8), MEASURE_TEXT_NOTE(
				9), MEASURE_VOICE_NOTE(10), MEASURE_EDIT(11), MEASURE_CT_TEXT_NOTE(
				30), MEASURE_PROPERTYNew(12), MEASURE_SEQUENCE_NUM(13), MEASURE_COMMON_NOTE(
				14), MEASURE_VOLUME(15);

		private final int value;

		MeasureType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Shared by every command instance and created for the first view that asks; later views get
	 * the same selector.
	 */
	private static ESelector selector = null;

	MeasureManager2 listener;
	/**
	 * returns static selector
	 * 
	 * @param view
	 *            the view the selector is created for
	 * @return selector
	 */
	public static ESelector getSelector(SView view) {
		// Lazy creation is not synchronized, so it assumes calls arrive on a single thread.
		if (selector == null) {
			selector = new ESelector(view);
		}
		return selector;
	}

	public MeasureCommand(SViewFrame frame) {
		// setFrame also caches the view, so it must run before anything calls getView.
		setFrame(frame);
		this.frame = frame;
		setMeasureType(MeasureType.MEASURE_NONE);
		if (selector == null) {
			selector = new ESelector(frame.getSView());
		}
	}

	public MeasureManager2 getListener() {
		return listener;
	}

	public void setListener(MeasureManager2 listener) {
		this.listener = listener;
	}

	@Override
	public void close() { // command instance is closed
		super.close();
		// Dropping the measure means close can run more than once without acting on a stale
		// measure.
		setMeasure((Measure) null);
	}

	@Override
	protected void onAsyncExecute(String... params) {
	}

	private SView view = null;
	public SViewFrame frame;
	protected int state = 0;
	private boolean tapPending = false;
	private float lastX = 0f;
	private float lastY = 0f;
	private float touchDownX;
	private float touchDownY;
	private boolean enabled = true;
	private Measure selectedMeasure = null; // dragged or clicked
	private boolean dragging = false;
	private MeasureType measureType;
	private Measure measure;

	public SView getView() {
		return view;
	}

	public SViewFrame getFrame() {
		return frame;
	}

	public void setFrame(SViewFrame frame) {
		this.frame = frame;
		this.view = frame.getSView();
	}

	public void onCancel() {
	}

	@Override
	public void cancel() {
	}

	protected int getState() {
		return state;
	}

	protected void setState(int state) {
		this.state = state;
	}

	public MeasureType getMeasureType() {
		return measureType;
	}

	public void setMeasureType(MeasureType measureType) {
		this.measureType = measureType;
	}

	public Measure getMeasure() {
		return measure;
	}

	public void setMeasure(Measure measure) {
		this.measure = measure;

	}

	/**
	 * add the measure to the list of measures
	 * 
	 * @param m
	 *            measure
	 */
	public void addMeasure(Measure m) {
		getView().getMeasureManager().add(m);
	}

	/**
	 * Use it to detect a tap or a drag.
	 * 
	 * @return true, if a tap has occurred.
	 */

	protected boolean isTap(MotionEvent event) {
		boolean retValue = false;
		// The mask strips the pointer index, so secondary-pointer events match the plain action
		// constants.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			// Only a single-finger down arms the tap; the down position is still recorded for
			// every down.
			if (event.getPointerCount() == 1) {
				tapPending = true;
			}

			touchDownX = event.getX();
			touchDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// The tap result is reported once and then cleared, so a second up without a new down
			// is not a tap.
			retValue = tapPending; // tap up
			tapPending = false;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Movement under 5 pixels on both axes keeps the tap; movement of 5 pixels or
			// more on either axis cancels it. For example, a move of 20 horizontally and 3
			// vertically cancels the tap.
			if (Math.abs(event.getX() - touchDownX) < 5f
					&& Math.abs(event.getY() - touchDownY) < 5f) {
				;
			} else {
				tapPending = false; // drag/move
			}
			break;
		}

		return retValue;
	}

	/**
	 * Notify the listener to update GUI elements
	 * 
	 * @param measureType
	 *            measure type
	 */
	public void notifyListener(int measureType) {
		SView view = getView();

		if (view != null) {
			// Only the view is checked, so a listener must be set before a measure finishes or
			// reports an error.
			getListener().start(getMeasureType(), measureType);
		}

	}

	/**
	 * Provide an instance specific error message.
	 * 
	 * @param measure
	 * @return
	 */
	public String getErrorMessage(Measure measure) {
		return measureErrorMessage;
	}

	/**
	 * Show error message related to instance.
	 * 
	 * @param measure
	 */
	public void showError(Measure measure) {
		UIHelper.showMessage(getErrorMessage(measure));
		// Closing runs before notifying, so the listener sees the command already reset.
		close();
		// The measure must not be null here, because its type is read after close.
		notifyListener(measure.getMeasureType());
	}

	/**
	 * Find a shape near the given coordinate
	 * 
	 * @param x
	 * @param y
	 * @param bSnap
	 *            try to select a feature point first
	 * @return shape id
	 */
	public int findShape(float x, float y, boolean bSnap) {
		int id = -1;
		// A feature point is tried first when snapping; an invalid id falls back to a general
		// shape pick.
		if (bSnap) {
			id = ShapeNatives.selectFeaturePnt(x, y,
					getView().getNativeViewID());
		}
		if (!Natives.nativeIDValid(id)) {
			id = ShapeNatives.selectShape(x, y,
					SShape.ShapeType.SHAPE_COORDINATE.getValue(),
					SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue(),
					getView().getNativeViewID());
		}
		return id;
	}

	/**
	 * 
	 * @return the enabled flag, passed by subclasses as the snap flag of
	 *         findShape
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets the enabled flag.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Default touch handling: selects measure shapes on tap and allows
	 * dragging the image of a measure.
	 * 
	 * @return 1 if the event was consumed, 2 if it was no tap, 0 otherwise
	 */
	public int handleTouchEvent(Object source, MotionEvent event) {

		// By default the event is consumed; the tap branch below may lower this to 0 or 2.
		int result = 1;
		SView view = null;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			// Only single-finger presses pick a measure to drag, so multi-touch leaves the
			// previous selection in place.
			if (event.getPointerCount() == 1) {

				lastX = event.getX();
				lastY = event.getY();

				view = getView();

				int shapeID = view.preSelect(lastX, lastY,
						SShape.ShapeType.SHAPE_MEASURE_BASE.getValue(),
						SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN
								.getValue());

				if (Natives.nativeIDValid(shapeID)) {
					selectedMeasure = (Measure) getView().getModelView()
							.getNativeObjectManager().getShape(shapeID);
				} else {
					selectedMeasure = null;
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			// Both anchor coordinates must differ from the release point. Releasing on the
			// anchor's row or column records no macro.
			if (selectedMeasure != null
					&& (selectedMeasure.getAnchorX() != event.getX() && selectedMeasure
							.getAnchorY() != event.getY())) {
				Vector2 pos = new Vector2(event.getX(), event.getY());
				// Measures of type 153 are moved without recording an update macro.
				if (selectedMeasure.getMeasureType() != Measure.MEASURE_SEQUENCE_NUMBER_NOTE) {
					MacroFactory.updateMeasureMacro(this.view, selectedMeasure, pos);
				}
			}
			selectedMeasure = null;
			break;
		case MotionEvent.ACTION_MOVE:
			// The 5 pixel threshold uses the down position that isTap stores. Dragging needs
			// movement of 5 pixels or more on both axes.
			if (event.getPointerCount() == 1
					&& (selectedMeasure != null)
					&& !(Math.abs(event.getX() - touchDownX) < 5f)
					&& !(Math.abs(event.getY() - touchDownY) < 5f)) {
				dragging = true;
				lastX = event.getX();
				lastY = event.getY();
				Vector2 pos = new Vector2(lastX, lastY);
				selectedMeasure.updateImagePos(pos);
				// Returning early skips tap detection, so a dragged measure is never also treated
				// as a tapped one.
				return result;
			}
			break;
		default:
			break;
		}

		// The first event after a drag only clears the flag and is reported as consumed, not
		// passed to tap detection.
		if (dragging) {
			dragging = false;
		} else if (isTap(event)) {
			float x = event.getX();
			float y = event.getY();

			Selector selector;

			view = getView();

			selector = view.getSelector();

			int shapeID = getView().preSelect(x, y,
					SShape.ShapeType.SHAPE_MEASURE_BASE.getValue(),
					SGeoAttribute.GeoType.M3D_GEOATTR_TYPE_UNKNOWN.getValue());
			if (Natives.nativeIDValid(shapeID)) {
				SShape shape = view.getModelView().getNativeObjectManager()
						.getShape(shapeID);

				if (shape != null) {// select the tapped shape; a voice note
									// also opens the note dialog
					selector.addShape(shape);

					if (shape instanceof VoiceNote) {
						// A voice note replaces any earlier selection instead of being added to
						// it.
						if (!selector.isEmpty()) {
							selector.clear();
						}
						selector.addShape(shape);
						new NoteDialog(view, view, frame).handler
								.sendEmptyMessage(shapeID);
					}
					// A tap on a measure shape is consumed here, so subclasses never place a new
					// note on top of an existing measure.
					return 1;
				}
			} else {
				selector.clear();
			}
			// 0 tells subclasses a tap landed on empty space, and they may place their note there.
			result = 0;

		} else {
			// 2 means the event was neither a tap nor a drag, so it is left for other handlers.
			result = 2;
		}
		return result;
	}

	@Override
	public boolean onTouchHandle(Object source, MotionEvent event) {

		return false;
	}

}
