package ht.svbase.command;

import android.os.Handler;
import android.os.Looper;

/**
 * A command whose work runs off the UI thread: execute() calls onPriExecute() on the calling
 * thread, onAsyncExecute() on a worker thread, then onPostExecute() on the main thread. The
 * manager counts the command busy from execute() until its worker part has ended.
 */
public abstract class SAsyncCommand extends SCommand {

	private static Handler mainHandler;

	public SAsyncCommand() {
		super();
	}

	@Override
	public void execute() {
		final SCommandManager manager = getManager();
		if (manager != null) {
			// Busy before onPriExecute, so isBusy is already true while the start event and dialog
			// run.
			manager.setRunning(this, true);
		}
		try {
			onPriExecute();
		} catch (RuntimeException e) {
			// Undone when onPriExecute throws, so a failed start leaves the manager idle.
			if (manager != null) {
				manager.setRunning(this, false);
			}
			throw e;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					onAsyncExecute();
				} catch (Exception e) {
					// A failing onAsyncExecute is only logged; onPostExecute still runs.
					e.printStackTrace();
				} finally {
					// Cleared before onPostExecute is posted, so isBusy can be false while
					// onPostExecute is still pending.
					if (manager != null) {
						manager.setRunning(SAsyncCommand.this, false);
					}
				}
				getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						onPostExecute();
					}
				});
			}
		}, getClass().getSimpleName()).start();
	}

	/**
	 * 执行前, on the calling thread.
	 */
	protected void onPriExecute() {
	}

	/**
	 * 后台执行
	 */
	protected abstract void onAsyncExecute(String... params);

	/**
	 * 执行后, on the main thread.
	 */
	protected void onPostExecute() {
	}

	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
