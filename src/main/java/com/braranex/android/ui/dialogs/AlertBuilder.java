/*
 * Wraps an AlertDialog.Builder with setters that return this, so calls can be chained. Subclasses
 * add their buttons through the protected builder. show creates the dialog on first use, shows it,
 * sizes its window by screen class, and makes link text clickable when setLinkMessage was used.
 * Dialogs start non-cancelable.
 */
package com.braranex.android.ui.dialogs;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.ui.utils.DeviceUtils;

public abstract class AlertBuilder {
	protected AlertDialog.Builder builder;
	private Context context;
	/**
	 * Cached by create; later setter calls change only the builder, not this dialog.
	 */
	private AlertDialog dialog;
	/**
	 * Set only by setLinkMessage; show reads it to enable link tapping on the message view.
	 */
	private boolean hasLinks;
	
	public AlertBuilder(Context aContext){
		context = aContext;
		builder = new AlertDialog.Builder(aContext, R.style.ThemeAlertDialog_Orange);
		builder.setCancelable(false);
	}
	
	protected final Context getContext(){
		return context;
	}

	public AlertBuilder setTitle(int resId){
		String title = getContext().getResources().getString(resId);
		builder.setTitle(title);
		return this;
	}
	
	public AlertBuilder setTitle(CharSequence title){
	
		builder.setTitle(title);
		
		return this;
		
	}
	
	public AlertBuilder setMessage(int resId){
		String message = getContext().getResources().getString(resId);
		return setMessage(message);
	}
	public AlertBuilder setFormattedMessage(int resId, Object... formatArgs){
		String message = getContext().getResources().getString(resId, formatArgs);
		return setMessage(message);
	}
	public AlertBuilder setMessage(CharSequence message){
		builder.setMessage(message);
		return this;
	}
	public AlertBuilder setLinkMessage(SpannableString message){
		builder.setMessage(message);
		hasLinks = true;
		return this;
	}
	public AlertBuilder setCustomView(View view){
		builder.setView(view);
		return this;
	}

	public AlertDialog create(){
		dialog = builder.create();
		return dialog;
	}
	
	public AlertDialog show(){
		// create runs only when no dialog exists yet, so repeated show calls reuse one dialog.
		if (dialog == null){
			create();
		}
		dialog.show();
		
		// Large screens get a fixed width, others fill the screen width
		if(DeviceUtils.isLargeScreen(context))
			dialog.getWindow().setLayout(DeviceUtils.dpToPx(context,500), ViewGroup.LayoutParams.WRAP_CONTENT);
		else
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// The message TextView is looked up only after show; LinkMovementMethod makes its
		// clickable spans respond to taps.
		if (hasLinks) {
			TextView view = (TextView)dialog.findViewById(android.R.id.message);
			view.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
		return dialog;
	}
}
