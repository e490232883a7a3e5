package ht.sview.measure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;

import ht.svbase.measure.Measure;
import ht.svbase.model.SShape;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.note.SequenceNumberNote;
import ht.svbase.util.TimerHelper;
import ht.svbase.util.UIHelper;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;
import ht.sview.util.AnalyticsHelper;

public class SequenceNumberCommand extends MeasureCommand {
	/**
	 * Static, so numbering continues across command instances until resetCounter or a new start
	 * number.
	 */
	private static int counter = 0;
	private static int startNumber = 0;
	private String noteText;
	private AlertDialog dialog;

	public SequenceNumberCommand(SViewFrame frame) {
		super(frame);
		setMeasureType(MeasureType.MEASURE_SEQUENCE_NUM);

	}

	@Override
	public void close() {
		// The temporary shape is removed before super.close clears the measure, because the
		// measure is needed to find that shape.
		removeNumberShape();
		super.close();
	}

	/**
	 * removes the old sequencenumber shape in order to draw a new one
	 */
	private void removeNumberShape() {
		Measure measure = getMeasure();
		state = 0;

		// Only a type 153 SequenceNumberNote owns a first shape that this command may remove.
		if (measure != null
				&& measure.getMeasureType() == Measure.MEASURE_SEQUENCE_NUMBER_NOTE && measure instanceof SequenceNumberNote) {
			SequenceNumberNote number = (SequenceNumberNote) measure;
			int shapeID = number.getFirstShape();
			if (shapeID != -1) {
				ShapeNatives.RemoveShape(shapeID, getView().getNativeViewID());
			}
		}
	}

	/**
	 * Processes events such as move and drag by calling MeasureCommand's
	 * default touch event handler. After, only handles taps for
	 * sequencenumber measures, otherwise returns false.
	 */
	@Override
	public boolean onTouchHandle(Object source, MotionEvent event) {
		boolean result = true;
		// A result of 1 is already consumed and 2 is passed on. Only 0, a tap on empty space,
		// places a number.
		int touchResult = handleTouchEvent(source, event);
		if (touchResult == 1) {
			// already consumed by the default handler
		} else if (touchResult == 2) {
			result = false;
		} else {
			Measure measure = getMeasure();

			if (measure == null) {
				result = false;
			} else {
				if (measure.getMeasureType() == Measure.MEASURE_SEQUENCE_NUMBER_NOTE) {

					onTapEvent(event);
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Flow controller for the interaction with the framescreen
	 * 
	 * @param event
	 *            - the motion touch event
	 */
	private void onTapEvent(MotionEvent event) {

		if (state == 0) {
			placeNote(event);

		}
	}

	/**
	 * places a temp sequencenumber shape on the framescreen touch position
	 * 
	 * @param event
	 *            - the motion touch event
	 */
	private void placeNote(MotionEvent event) {
		SequenceNumberNote note = (SequenceNumberNote) getMeasure();

		if (SShape.ShapeType.SHAPE_POINT == SShape.ShapeType.SHAPE_POINT) {

			float x = event.getX();
			float y = event.getY();

			int shapeID = findShape(x, y, isEnabled());

			// Taps that hit no shape are ignored, so the note is always attached to a shape.
			if (shapeID != -1) {

				note.setFirstShape(shapeID);
				int height = getView().getHeight();
				note.setAnchorX(x);
				// The label is offset 100 pixels toward the middle of the view. With a height of
				// 800, a tap at y 300 puts the anchor at 200, and a tap at y 500 puts it at 600.
				if (y < height / 2) {
					note.setAnchorY(y - 100);
				} else {
					note.setAnchorY(y + 100);
				}
				// The number is assigned and saved directly, with no text dialog.
				assignNumber();

			}
		}
	}

	public void showNoteDialog() {
		noteText = "";

		Context context = getView().getContext();
		final EditText editText = new EditText(context);
		editText.setHint(SviewResources.StringResources.annotatewords);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		dialog = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_menu_edit).setView(editText)
				.setTitle(SviewResources.StringResources.notation)
				.setCancelable(false)
				.setPositiveButton(SviewResources.StringResources.sure,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								noteText = editText.getText().toString();
								saveNote();
								UIHelper.mHandler
										.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);

							}
						})
				.setNegativeButton(SviewResources.StringResources.cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								editText.setText("");
								noteText = "";
								cancel();

								UIHelper.mHandler
										.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
							}
						}).show();

		// The soft input mode is applied after show because the window is only available once the
		// dialog has been shown.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public void assignNumber() {

		noteText = "";

		// The start number set through setStartNumber is used here, so with the default of 0
		// numbers run 1, 2, 3 and so on.
		int number = startNumber;

		noteText = nextSequenceNumber(number);

		saveNote();

	}

	private String nextSequenceNumber(int startnumber) {

		// A changed start number restarts the count just after it. For example, a start of 10
		// yields 11.
		if (startNumber != startnumber) {
			setStartNumber(startnumber);
			counter = 0;
			counter += startNumber;
		}
		counter += 1;

		return "" + counter;
	}

	/**
	 * saves the new created sequence number note attributes
	 */
	private void saveNote() {
		SequenceNumberNote note = (SequenceNumberNote) getMeasure();

		// Empty text is replaced by a single space before it is stored on the note.
		if (noteText.equals("")) {
			noteText = " ";
		}

		note.setText(noteText);
		note.setAuthor(Build.MODEL);

		note.setCreateDate(TimerHelper.getDateFromString(TimerHelper
				.getCurrentTime("yyyy-MM-dd HH:mm:ss")));

		if (SShape.ShapeType.SHAPE_COORDINATE == SShape.ShapeType.SHAPE_COORDINATE) {
			if (note.create()) {
				AnalyticsHelper.logEventWithLabel(getFrame().getContext(),
						"NotesDialog_sequenceNumber");
				// The note now belongs to the measure manager. The close call below only removes
				// the temporary shape tied to the note's first shape.
				state = 0;
				addMeasure(note);
				int measureType = note.getMeasureType();
				// The type is read before close, because close clears the measure.
				close();
				notifyListener(measureType);

			}
		}
	}

	@Override
	public void cancel() {
		dismiss();
	}

	/**
	 * closes the command
	 */
	@Override
	public void onCancel() {

		dismiss();
	}

	/**
	 * closes the command and removes the temporary sequence number shape
	 */
	private void dismiss() {
		close();

	}

	/**
	 * sets the sequence number counter to 0
	 */

	public static void resetCounter() {
		counter = 0;

	}

	/**
	 * sets the sequence number start number prefference locally
	 * 
	 * @param startnumber
	 *            - the start number
	 */
	public static void setStartNumber(int startnumber) {
		if (startNumber != startnumber) {
			startNumber = startnumber;
			counter = startnumber;
		}
	}

}
