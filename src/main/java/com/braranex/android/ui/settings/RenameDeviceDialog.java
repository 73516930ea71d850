/*
 * Lets the user rename a set-top box. showRenameDialog collects a name in a confirm dialog, and
 * confirming passes it to renameDevice. renameDevice rejects empty input, reports the rename to
 * analytics, shows a progress spinner and starts an UpdateStbNameTask. The context, the TextView
 * showing the name and the Stb are kept from construction and shared by both steps. progressDialog
 * is set when the task starts, and the task's listener dismisses it.
 */
package com.braranex.android.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.service.stb.UpdateStbNameResponse;
import com.braranex.android.service.stb.UpdateStbNameTask;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.ConfirmAlertDialog;
import com.braranex.android.ui.dialogs.OkAlertDialog;
import com.braranex.android.ui.utils.AlphanumericInputFilter;

public class RenameDeviceDialog {

	private Context context;
	private Stb stb;
	private TextView nameView;
	private ProgressDialog progressDialog;

	public RenameDeviceDialog(Context context, TextView nameView, Stb stb) {
		this.context = context;
		this.nameView = nameView;
		this.stb = stb;
	}

	public void showRenameDialog() {
		final EditText editText = new EditText(context);
		// Input passes through AlphanumericInputFilter and is cut off at 20 characters, whether
		// typed or pasted.
		editText.setFilters(new InputFilter[]{
				new AlphanumericInputFilter(), new InputFilter.LengthFilter(20)});
		new ConfirmAlertDialog(context, R.string.ok_button, R.string.cancel) {
			@Override
			public void onPositive() {
				String name = editText.getText().toString();
				renameDevice(name);
			}
		}
				.setTitle(R.string.renameDevice)
				.setFormattedMessage(R.string.renameDeviceFormat, stb.getNameOrMac())
				.setCustomView(editText)
				.show()
				.getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
		// Requesting focus together with the always-visible soft input mode brings up the keyboard
		// on the field at once.
		editText.requestFocus();
	}

	private void renameDevice(final String name) {
		// An empty field shows an invalid-name dialog, and nothing is sent, saved or tracked.
		if (name==null || name.length()==0) {
			new OkAlertDialog(context).setTitle(R.string.settingsInvalidDeviceNameTitle).setMessage(R.string.settingsInvalidDeviceNameMessage).show();
			return;
		}

		Analytics.holder.get().getSettingsReporter().sendStbRenamed(name);

		progressDialog = ProgressDialog.show(context, "", context.getString(R.string.renaming), true);

		// A null response counts as failure and shows an error dialog carrying the exception. On
		// success the label is set again to the same name.
		new UpdateStbNameTask(stb, name, new UpdateStbNameTask.UpdateNameListener() {
			@Override
			public void onNameUpdated(UpdateStbNameResponse response, Throwable exception, boolean freshData) {
				progressDialog.dismiss();
				if (response == null){
					new AlertDialogBuilder(context)
							.setError(exception)
							.setTitle(R.string.msg_alert_title)
							.setMessage(R.string.msg_technical_error)
							.show();
				}
				else {
					nameView.setText(name);
				}
			}
		}).ifActive();
		
		// The Stb object, the saved names and the label are all updated right after the task is
		// created, without waiting for the listener's response.
		this.stb.setName(name);
		StbManager.holder.get().saveStbNames();
		
		this.nameView.setText(name);
	}
}
