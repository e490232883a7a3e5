package ht.svbase.command;

import java.util.ArrayList;
import java.util.List;

import android.view.MotionEvent;

/**
 * A working command on an SView (open file, measure, walkthrough...). The manager keeps one
 * current command, which gets the view's touch events first through onTouchHandle.
 */
public abstract class SCommand {
	/**
	 * 命令执行完成
	 */
	public static final int Cmd_Completed_Msg = 1;

	private SCommandManager manager;
	private List<SCommandListener> listeners = new ArrayList<SCommandListener>();

	public SCommand() {
	}

	/**
	 * 执行命令
	 */
	public abstract void execute();

	/**
	 * 取消命令
	 */
	public void cancel() {
	}

	/**
	 * 关闭命令: it stops being the manager's current command.
	 */
	public void close() {
		if (manager != null) {
			// Clears the manager's current command only when it is this one.
			manager.removeCommand(this);
		}
	}

	/**
	 * 处理触摸事件
	 * 
	 * @return true when the command used the event
	 */
	public boolean onTouchHandle(Object sender, MotionEvent event) {
		// Default: the command uses no touch events.
		return false;
	}

	public SCommandManager getManager() {
		return manager;
	}

	public void setManager(SCommandManager manager) {
		this.manager = manager;
	}

	public void addListener(SCommandListener listener) {
		// null and duplicates are ignored.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Sends a message to every listener.
	 */
	protected void fireMessage(int message) {
		// Iterates over a copy, so a listener may add listeners while a message is sent.
		for (SCommandListener listener : new ArrayList<SCommandListener>(listeners)) {
			listener.onHandle(this, message);
		}
	}
}
