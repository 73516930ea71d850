/*
 * Extends OkAlertDialog so that each setter returns this type and calls can chain. setError logs
 * the error as soon as it is given. create() turns the error into text and merges it into the
 * message on the underlying builder before the dialog is built.
 */
package com.braranex.android.ui.dialogs;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.view.View;

import com.braranex.android.util.AppLog;

/**
 * The app's one-button alert: an OkAlertDialog whose setters chain with its own type, and which can
 * carry the error that caused it. The error is logged and its text is added below the message.
 */
public class AlertDialogBuilder extends OkAlertDialog {

	private static final String TAG = AlertDialogBuilder.class.getSimpleName();

	/**
	 * Set only by setMessage(CharSequence); messages given by resource ID, by format or as a link
	 * leave it null.
	 */
	private CharSequence message;
	private Object error;

	public AlertDialogBuilder(Context aContext) {
		super(aContext);
	}

	/** Takes a Throwable, a message String or null. */
	public AlertDialogBuilder setError(Object error) {
		this.error = error;
		if (error instanceof Throwable) {
			AppLog.logException(TAG, "setError()", (Throwable) error);
		} else if (error != null) {
			AppLog.error(TAG, "setError() ", error);
		}
		return this;
	}

	@Override
	public AlertDialogBuilder setTitle(int resId) {
		super.setTitle(resId);
		return this;
	}

	@Override
	public AlertDialogBuilder setTitle(CharSequence title) {
		super.setTitle(title);
		return this;
	}

	@Override
	public AlertDialogBuilder setMessage(int resId) {
		super.setMessage(resId);
		return this;
	}

	@Override
	public AlertDialogBuilder setFormattedMessage(int resId, Object... formatArgs) {
		super.setFormattedMessage(resId, formatArgs);
		return this;
	}

	@Override
	public AlertDialogBuilder setMessage(CharSequence message) {
		this.message = message;
		super.setMessage(message);
		return this;
	}

	@Override
	public AlertDialogBuilder setLinkMessage(SpannableString message) {
		super.setLinkMessage(message);
		return this;
	}

	@Override
	public AlertDialogBuilder setCustomView(View view) {
		super.setCustomView(view);
		return this;
	}

	@Override
	public AlertDialog create() {
		String errorText = describeError();
		if (errorText != null) {
			// With the message "Try again" and an IOException "timeout", the text becomes "Try
			// again\n\n(timeout)". When there is no CharSequence message, the error text alone
			// replaces the message. This must run before super.create() so the built dialog
			// carries it.
			builder.setMessage(message == null ? errorText : message + "\n\n(" + errorText + ")");
		}
		return super.create();
	}

	private String describeError() {
		if (error instanceof Throwable) {
			Throwable t = (Throwable) error;
			// A Throwable without a message is named by its class, such as "IOException"; any
			// other error uses toString.
			return t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName();
		}
		return error == null ? null : error.toString();
	}
}
