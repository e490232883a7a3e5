package ht.svbase.command;

import java.util.HashSet;
import java.util.Set;

import ht.svbase.views.SView;

/**
 * 命令管理器: holds the SView's current command. Adding a command closes the one before it, so
 * only one command at a time gets the view's touch events.
 */
public class SCommandManager {
	private SView sView;
	private SCommand curCommand;
	/**
	 * Separate from curCommand: a closed command stays here until its worker part ends. Guarded
	 * because worker threads call setRunning.
	 */
	private final Set<SCommand> running = new HashSet<SCommand>();

	public SCommandManager(SView sView) {
		this.sView = sView;
	}

	public SView getSView() {
		return sView;
	}

	/**
	 * Makes the command current, closing the previous one.
	 */
	public void addCommand(SCommand command) {
		if (command == null) {
			return;
		}
		SCommand previous = curCommand;
		// Adding the current command again does not close it.
		if (previous != null && previous != command) {
			// previous.close() clears curCommand through removeCommand; the next lines set it
			// again.
			previous.close();
		}
		command.setManager(this);
		curCommand = command;
	}

	/**
	 * Drops the command if it is the current one.
	 */
	public void removeCommand(SCommand command) {
		if (curCommand == command) {
			curCommand = null;
		}
	}

	public SCommand getCurCommand() {
		return curCommand;
	}

	/**
	 * True while a command of this manager is doing its background work.
	 */
	public boolean isBusy() {
		synchronized (running) {
			return !running.isEmpty();
		}
	}

	void setRunning(SCommand command, boolean isRunning) {
		synchronized (running) {
			if (isRunning) {
				running.add(command);
			} else {
				running.remove(command);
			}
		}
	}
}
