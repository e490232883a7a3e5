/*
 * Subclasses SAsyncCommand, overriding only the background step that takes string parameters.
 */
package ht.svbase.note;

import ht.svbase.command.SAsyncCommand;

public class NoteEditCommand extends SAsyncCommand {

	@Override
	protected void onAsyncExecute(String... params) {

	}
}
