/*
 * Callback through which a set-top box row tells its owner about a change. StbDetailFragment
 * rebuilds its whole list when it is called.
 */
package com.braranex.android.ui.settings;

public interface StbRowChangeListener {
	public void onRowChanged();
}
