package ht.svbase.command;

/**
 * Receives the messages a command sends (e.g. {@link SCommand#Cmd_Completed_Msg}). Override
 * onHandle; the base does nothing.
 */
public class SCommandListener {
	/**
	 * OpenFileCommand sends Cmd_Completed_Msg from the main thread.
	 */
	public void onHandle(SCommand command, int message) {
	}
}
