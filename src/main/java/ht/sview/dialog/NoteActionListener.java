/*
 * Callback contract for reporting that a note, identified by integer id, was added or removed.
 */
package ht.sview.dialog;

public interface NoteActionListener {

    void onNoteAdded(int noteId);

    void onNoteRemoved(int noteId);

}
