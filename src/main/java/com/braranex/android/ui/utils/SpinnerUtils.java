package com.braranex.android.ui.utils;

import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Assigns one listener to each given spinner.
 */
public class SpinnerUtils {

	/**
	 * Apply the passed onItemSelectedListener to each of the passed spinners
	 */
	public static void setItemSelectedListeners(
                    AdapterView.OnItemSelectedListener onItemSelectedListener,
                    Spinner ... spinners) {
		// Each spinner gets the same instance, so the listener must tell them apart by its
		// AdapterView argument.
		for (Spinner spinner : spinners) {
			spinner.setOnItemSelectedListener(onItemSelectedListener);
		}
	}

}
