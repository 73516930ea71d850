/*
 * Wraps AsyncTask so that subclasses supply work(), which runs off the main thread, and then
 * receive one deliverResult call on the main thread. That call comes from onPostExecute on normal
 * completion or from onCancelled after cancel. A throwable from work() is logged and stored rather
 * than propagated, and the timestamps taken around work() feed getExecutionTimeMsec.
 */
package com.braranex.android.util.async;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.braranex.android.util.AppLog;

/**
 * {@link AsyncTask} that records its execution time and delivers either the result or the
 * thrown error to {@link #deliverResult(Object, Throwable, boolean)}.
 */
@SuppressLint("NewApi")
public abstract class BackgroundTask<ResultType> extends AsyncTask<Void, Void, ResultType> {

	private static final String TAG = BackgroundTask.class.getSimpleName();

	private long startTime = 0;
	private long endTime = 0;

	/**
	 * Written on the background thread and read by deliverResult; stays null when work() returns
	 * normally.
	 */
	Throwable error;

	/**
	 * Invokes work() and catches anything it throws; the error is stored and handed to
	 * deliverResult() on completion, in which case the result is null.
	 */
	@Override
	protected final ResultType doInBackground(Void... args) {
		final ResultType result;

		startTime = System.currentTimeMillis();
		try {
			result = work();
			endTime = System.currentTimeMillis();
		} catch (Throwable t) {
			AppLog.logException(TAG, "doInBackground() exception: "+t, t);
			error = t;
			endTime = System.currentTimeMillis();
			AppLog.debug(TAG, "exception = t : " + error);
			return null;
		}

		return result;
	}

    @Override
    protected final void onCancelled() {
        deliverResult(null, error, true);
    }

	@Override
	protected final void onPostExecute(ResultType result) {
		deliverResult(result, error, false);
	}

	protected abstract ResultType work() throws Exception;
	protected abstract void deliverResult(ResultType result, Throwable error, boolean wasCanceled);

	public boolean isRunning() {
		return getStatus() == Status.RUNNING;
	}

	/**
	 * Returns 0 before doInBackground starts, the time elapsed so far while running, and the fixed
	 * duration once done: a start of 1000 and a current time of 1400 with no end gives 400.
	 */
	public long getExecutionTimeMsec() {
		long retval = 0;
		if (startTime != 0) {
			if (endTime == 0) {
				retval = System.currentTimeMillis() - startTime;
			} else {
				retval = endTime - startTime;
			}
		}
		return retval;
	}

	public void start() {
        // On these versions plain execute() runs tasks one at a time; the thread-pool executor
        // lets them run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
	}
}
