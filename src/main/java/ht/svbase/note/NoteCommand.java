/*
 * Wraps an asynchronous command for a view that carries a note command type. The type starts as
 * NOTE_NONE and is changed through the setter.
 */
package ht.svbase.note;

import ht.svbase.command.SAsyncCommand;
import ht.svbase.model.SNote;
import ht.svbase.views.SView;

@SuppressWarnings("unused")
public class NoteCommand extends SAsyncCommand {

	private NoteCommandType noteCommandType;
	private SNote measure;

	private SView sView;

	public NoteCommand(SView sView) {
		this.sView = sView;
		setNoteCommandType(NoteCommandType.NOTE_NONE);
	}

	public NoteCommandType getNoteCommandType() {
		return noteCommandType;
	}

	public void setNoteCommandType(NoteCommandType noteCommandType) {
		this.noteCommandType = noteCommandType;
	}

	/**
	 * Each constant carries a fixed integer code returned by getValue. The codes are not
	 * contiguous: NOTE_EDIT is 5.
	 */
	public enum NoteCommandType {
		NOTE_NONE(0), NOTE_TEXT_NOTE(1), NOTE_VOICD_NOTE(2),
		NOTE_EDIT(5);

		private final int value;

		private NoteCommandType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	@Override
	protected void onPriExecute() {

	}

	@Override
	protected void onAsyncExecute(String... params) {

	}

	@Override
	protected void onPostExecute() {

	}

}
