/*
 * Builds a single-choice dialog once, from the channel filter names in the resources, with the
 * current filter's alternate name checked; show() only displays it.
 */
package com.braranex.android.ui.guide;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.BHTV.R;

import java.util.Arrays;

/**
 * Phone chooser for the guide's channel filter; the choice goes to the activity's filter handling.
 */
public class GuideFilterDialog {

    private final AlertDialog dialog;

    public GuideFilterDialog(final GuideActivity activity) {
        final String[] filters = activity.getResources().getStringArray(R.array.channel_filter_array);
        // indexOf gives -1 when the current name is not in the list, and the dialog then checks no
        // item.
        int checked = Arrays.asList(filters).indexOf(activity.getFilter().getAlternateName());
        dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(filters, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The dialog closes first, and only then is the chosen name passed on.
                        dialogInterface.dismiss();
                        activity.handleFilterChannel(filters[which]);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
