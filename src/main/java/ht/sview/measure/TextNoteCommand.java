/*
 * Places a text note on the model where the user taps, then asks for its text in a dialog and
 * saves it. onTouchHandle passes each event to the inherited handleTouchEvent, and only a tap that
 * hits no measure shape, while the current measure is a text note, reaches placeTextNote. That
 * method attaches the note to the shape found under the finger and opens showTextDialog. The OK
 * button goes to saveTextNote, which creates and registers the note, and the cancel button closes
 * the command. The caller must set a TextNote as the measure through setMeasure before the taps
 * arrive.
 */
package ht.sview.measure;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;

import ht.svbase.macro.MacroFactory;
import ht.svbase.measure.Measure;
import ht.svbase.model.SShape;
import ht.svbase.natives.ShapeNatives;
import ht.svbase.note.TextNote;
import ht.svbase.util.TimerHelper;
import ht.svbase.util.UIHelper;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.EmojiUtil;

/**
 * Takes a plain text note, using the handler.
 * 
 */
public class TextNoteCommand extends MeasureCommand {

	/**
	 * Filled from the dialog. It is reset to "" each time the dialog opens.
	 */
	private String noteText;
	private AlertDialog dialog;
	private int selectionPos;
	/**
	 * Snapshot taken before each edit. The emoji filter restores it to undo an insertion.
	 */
	private String previousText;
	/**
	 * Set while the filter rewrites the text, so the watcher calls caused by that rewrite are
	 * skipped.
	 */
	private boolean ignoreChange;
	private SharedPreferences prefs;

	public TextNoteCommand(SViewFrame frame) {
		super(frame);
		setMeasureType(MeasureType.MEASURE_TEXT_NOTE);

		if (prefs == null) {

			// Private preferences file, read at save time for the author nickname.
			prefs = frame.getContext().getSharedPreferences("Conference",
					android.content.Context.MODE_PRIVATE);
		}
	}

	@Override
	public void close() {
		// Must run before super.close. super.close clears the measure through setMeasure(null),
		// and removeTextShape reads getMeasure, so the other order would find null and remove
		// nothing.
		removeTextShape();
		super.close();
	}

	/**
	 * removes the older text shape in order to draw a new one
	 */
	private void removeTextShape() {
		Measure measure = getMeasure();
		state = 0;

		// Acts only on a TextNote of type MEASURE_TEXT_NOTE. A first shape of -1 means no shape
		// was recorded.
		if (measure != null
				&& measure.getMeasureType() == Measure.MEASURE_TEXT_NOTE && measure instanceof TextNote) {
			TextNote note = (TextNote) measure;
			int shapeID = note.getFirstShape();
			if (shapeID != -1) {
				ShapeNatives.RemoveShape(shapeID, getView().getNativeViewID());
			}
		}

	}

	@Override
	public boolean onTouchHandle(Object source, MotionEvent event) {
		boolean result = true;
		int touchResult = handleTouchEvent(source, event);
		// handleTouchEvent returns 1 when it consumed the event and 2 when the event was no tap.
		// It returns 0 for a tap that selected no measure shape, and only that case may place a
		// note. Returning false leaves the event to other handlers.
		if (touchResult == 1) {
			// already consumed by the default handler
		} else if (touchResult == 2) {
			result = false;
		} else {
			Measure measure = getMeasure();

			if (measure == null) {
				result = false;
			} else {
				if (measure.getMeasureType() == Measure.MEASURE_TEXT_NOTE) {

					onTapEvent(event);
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Flow controller for the interaction with the screen
	 * 
	 * @param event
	 *            - the motion touch event
	 */
	private void onTapEvent(MotionEvent event) {
		if (state == 0) {
			placeTextNote(event);

		}

	}

	/**
	 * places the temp textnote on the framescreen at the touch position
	 * 
	 * @param event
	 *            - the motion touch event
	 */
	private void placeTextNote(MotionEvent event) {
		TextNote note = (TextNote) getMeasure();

		if (SShape.ShapeType.SHAPE_POINT == SShape.ShapeType.SHAPE_POINT) {

			float x = event.getX();
			float y = event.getY();

			// Tries a feature point first when enabled. A result of -1 means nothing is under the
			// finger, so the tap is ignored and no dialog opens.
			int shapeID = findShape(x, y, isEnabled());
			if (shapeID != -1) {

				note.setFirstShape(shapeID);
				int height = getView().getHeight();
				note.setAnchorX(x);
				// Keeps the anchor toward the middle of the view. With a height of 800, a tap at y
				// 300 is above 400 and gives an anchor of 200, while a tap at 600 gives 700.
				if (y < height / 2) {
					note.setAnchorY(y - 100);
				} else {
					note.setAnchorY(y + 100);
				}

				showTextDialog();

			}
		}

	}

	public void showTextDialog() {
		noteText = "";

		final Context context = getView().getContext();
		final EditText editText = new EditText(context);
		editText.setHint(SviewResources.StringResources.annotatewords);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!ignoreChange) {
					int emojiCount = count;
					// Only insertions of two or more chars are checked, such as pasted text or an
					// emoji stored as a UTF-16 surrogate pair. Single chars pass unchecked.
					if (emojiCount >= 2) {
						String inserted = s.subSequence(start, start + count)
								.toString();
						if (EmojiUtil.containsEmoji(inserted)) {
							ignoreChange = true;
							UIHelper.showMacroMessage(
									getView().getContext(),
									getView()
											.getContext()
											.getResources()
											.getString(
													 SviewResources.StringResources.unSupportEmoji));

							// setText fires the watcher again. Because ignoreChange is set,
							// beforeTextChanged keeps the old snapshot, and onTextChanged only
							// clears the flag instead of checking the restored text.
							editText.setText(previousText);
							CharSequence text = editText.getText();
							if (text instanceof Spannable) {
								Spannable spanText = (Spannable) text;
								// Puts the cursor at the end of the restored text.
								Selection.setSelection(spanText, text.length());
							}
						}
					}
				} else {
					ignoreChange = false;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!ignoreChange) {
					selectionPos = editText.getSelectionEnd();
					previousText = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Not cancelable, so the dialog closes only through its buttons: one saves, the other
		// closes the command.
		dialog = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_menu_edit).setView(editText)
				.setTitle(SviewResources.StringResources.notation)
				.setCancelable(false)
				.setPositiveButton(SviewResources.StringResources.sure,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								noteText = editText.getText().toString();
								saveTextNote();
								AnalyticsHelper.logEventWithLabel(context,
										"NotesDialog_textNote");
								UIHelper.mHandler
										.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);

							}
						})
				.setNegativeButton(SviewResources.StringResources.cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								editText.setText("");
								noteText = "";
								// Goes through dismiss to close, which removes the note's shape
								// and clears the measure.
								cancel();

								UIHelper.mHandler
										.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
							}
						}).show();

		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * saves the new textnote and its attributes
	 */
	private void saveTextNote() {
		TextNote note = (TextNote) getMeasure();

		// An empty note is saved as a single space.
		if (noteText.equals("")) {
			noteText = " ";
		}
		note.setText(noteText);
		// Uses the stored nickname, or the device model when none is stored.
		note.setAuthor(prefs.getString("loginNickname", Build.MODEL));
		note.setCreateDate(TimerHelper.getDateFromString(TimerHelper
				.getCurrentTime("yyyy-MM-dd HH:mm:ss")));

		if (SShape.ShapeType.SHAPE_COORDINATE == SShape.ShapeType.SHAPE_COORDINATE) {
			// When create returns false, nothing more happens: the command stays open and keeps
			// its measure.
			if (note.create()) {

				state = 0;
				addMeasure(note);

				MacroFactory.addTextNote(getView(), note);

				// notifyListener calls the listener whenever the view exists, so a listener must
				// have been set through setListener.
				int measureType = note.getMeasureType();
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
	 * closes the textnote command and removes the temporary textnote object
	 */
	private void dismiss() {
		// Shared by cancel and onCancel. Both end in close.
		close();

	}

}
