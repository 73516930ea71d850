/*
 * Reads a box's disk-usage percentage as background work by calling getPercentFull on the given
 * Stb; the class is abstract, so a subclass completes the task.
 */
package com.braranex.android.service.stb;

public abstract class PercentFullTask extends com.braranex.android.util.async.BackgroundTask<Integer> {
	private Stb stb;
	private boolean forceRefresh;

	@Override
	protected Integer work() throws Exception {
		return fetchPercentFull();
	}

	public PercentFullTask(Stb stb, boolean forceRefresh) {
		this.stb = stb;
		this.forceRefresh = forceRefresh;
		// start() runs from this constructor, so it runs before a subclass's own field
		// initializers and constructor body.
		start();
	}

	protected Integer fetchPercentFull() throws Exception {
		return stb.getPercentFull(forceRefresh);
	}
}
