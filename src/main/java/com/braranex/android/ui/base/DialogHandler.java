/*
 * Contract for showing a dialog built from an AlertBuilder.
 */
package com.braranex.android.ui.base;

import com.braranex.android.ui.dialogs.AlertBuilder;

public interface DialogHandler {
	void showDialog(AlertBuilder builder);
}
