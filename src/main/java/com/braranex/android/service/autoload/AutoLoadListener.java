/*
 * Receives whether requested startup resources loaded, plus the failure cause.
 */
package com.braranex.android.service.autoload;

public interface AutoLoadListener {
	public void onLoadComplete(boolean ok, Throwable exception);
}
