package com.braranex.android.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.braranex.android.service.stb.StbManager;

/**
 * A device row that lets the user make its STB the active one.
 */
public class StbListRowView
extends StbListRowBase {
	private static final String TAG = StbListRowView.class.getSimpleName();
		
	protected ProgressDialog dialog;
	
    public StbListRowView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public StbListRowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StbListRowView(Context context)
    {
        super(context);
    }

    @Override
    protected void onFinishInflate() 
    {
		// super runs first so the image fields are bound before listeners are attached.
		super.onFinishInflate();
		
		// Clicking the connect button or the device icon makes this device the active one
	    this.connectDisconnectImage.setOnClickListener(this.deviceConnectListener);
	    this.deviceIconImageView.setOnClickListener(this.deviceConnectListener);
	}
	
	/**
	 * Makes this row's STB the default one and notifies the row change listener
	 */
	private OnClickListener deviceConnectListener = new OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		// The row does not redraw itself. The optional listener is expected to refresh all rows
		// after the default changes.
		StbManager.holder.get().setDefaultStb(StbListRowView.this.stbInfo);
		
		if (StbListRowView.this.rowChangedListener != null) {
			// Lets tell the listener for this class that the data set has changed
			StbListRowView.this.rowChangedListener.onRowChanged();
		}
	    }
	};

	/** Callback for entire STB row changes */
	private StbRowChangeListener rowChangedListener;

	public void setRowChangedListener(StbRowChangeListener rowChangedListener) 
	{
		this.rowChangedListener = rowChangedListener;
	}
}
