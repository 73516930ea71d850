/*
 * Refreshes the fragment player's layout a second time when posted to a view's queue.
 */
package com.braranex.android.ui.livetv2;

class LayoutRefreshTask implements Runnable {
	final LiveTvCallbackHandler handler;

	LayoutRefreshTask(LiveTvCallbackHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		this.handler.fragment.player.refreshLayout();
	}
}
