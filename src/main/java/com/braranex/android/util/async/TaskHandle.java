/*
 * Null-tolerant handle over a task that subclasses assign to the protected field. Each method
 * forwards to that task and falls back to false, 0, a no-op or null when no task is held.
 */
package com.braranex.android.util.async;

/**
 * Class to hold a reference to a {@link BackgroundTask} (or child class) to allow control over
 * that task (specifically querying the status and cancelling).
 *
 */
public class TaskHandle {

	protected BackgroundTask<?> task;

	public final boolean isRunning() {
		return task == null ? false : task.isRunning();
	}

	public final void cancel(boolean mayInterruptIfRunning) {
		if (task != null) {
			task.cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * Returns 0 for tasks which have not yet started or null task reference; otherwise it returns
	 * the number of milliseconds the task has been running, or its total run time once finished.
	 */
	public final long getExecutionTimeMsec() {
		return task == null ? 0 : task.getExecutionTimeMsec();
	}

	/**
	 * Checks only that a task is held, so a finished or cancelled task still returns this handle.
	 */
	public final TaskHandle ifActive() {
		return task == null ? null : this;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[isRunning=" + isRunning() + ", executionTimeMsec=" + getExecutionTimeMsec() + "]";
	}
}
