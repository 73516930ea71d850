/*
 * Shows a tray that reports the current network status, restyling its colour and message each time
 * it is shown. The constructor looks up the tray, message and clear button in the activity's
 * layout, hides the tray and schedules the first show() for one second later. show() applies the
 * styling for the status, makes the tray visible and re-adds the message and the clear button;
 * hide() makes it invisible and empties it. The clear button calls hide() only while the tray is
 * visible.
 */
package com.braranex.android.ui.vod.major;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;

/**
 * Banner in the out-of-home tray that shows the current network status.
 */
public class NetworkStatusBanner {
    private TextView messageText;
    private ImageButton clearButton;
    private RelativeLayout tray;
    private Activity activity;

	
	public NetworkStatusBanner(Activity activity)
	{
	    this.activity = activity;
 
	    // These ids must already be in the activity's content view; tray is dereferenced right
	    // away, so a missing tray throws in the constructor.
	    messageText = (TextView)activity.findViewById(R.id.oohMessage);
	    clearButton = (ImageButton)activity.findViewById(R.id.contentClear);
	    
	    tray = (RelativeLayout)activity.findViewById(R.id.oohTray);
	    tray.setVisibility(View.GONE);
	    
	    // The first show happens 1000 ms later, posted to the looper of the thread that builds the
	    // banner.
	    scheduleShow(1000);
	    
	    if (clearButton != null) {
	        clearButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // The tray's visibility is checked so that a tap on an already hidden tray
	                // does nothing.
	                if (tray.getVisibility() == View.VISIBLE) {
	                    hide();
	                }
	            }
	        });

	    }
	}
	
	public void show() {
        if (tray != null) {
        	
        	// The tray is styled before it becomes visible, so it never appears with the colours
        	// of an older status.
        	updateForNetworkStatus();
        	
        	tray.setVisibility(View.VISIBLE);
        	// The tray is emptied before the children are re-added because addView throws when a
        	// view still has a parent; this lets show() run again after an earlier show or hide.
        	tray.removeAllViews();
        	tray.addView(messageText);
        	if (clearButton != null) {
        		tray.addView(clearButton);
        	}
        }
	}
	
	public void hide() {
        if (tray != null) {
        	tray.setVisibility(View.GONE);
        	// hide() detaches the message and the button as well, and show() puts them back.
        	tray.removeAllViews();
        }
	}
	
    private void scheduleShow(long delay) {
        // A Handler built with no arguments binds to the calling thread's Looper, so the
        // constructor has to run on a thread that has one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, delay);
    }


	private void updateForNetworkStatus()
	{	
		// The status is read afresh in each test: IN_HOME gives green, OUT_OF_HOME_CELL yellow,
		// NOT_CONNECTED red, and any other value orange with the away-from-home text.
		if (NetworkStatusService.instance.get().getStatus() == NetworkStatus.IN_HOME)
		{
        	// API levels above 16 use setBackground; lower levels use the older
        	// setBackgroundDrawable with the same drawable.
        	if (Build.VERSION.SDK_INT > 16)
        		tray.setBackground(activity.getResources().getDrawable(R.drawable.rect_border_green));
        	else
        		tray.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rect_border_green));
        	
        	messageText.setText(activity.getResources().getString(R.string.bhnHomeNetwork));
        	messageText.setTextColor(activity.getResources().getColor(R.color.BHTVGreen));
        } 
        else if (NetworkStatusService.instance.get().getStatus() == NetworkStatus.OUT_OF_HOME_CELL) 
        {
        	if (Build.VERSION.SDK_INT > 16)
        		tray.setBackground(activity.getResources().getDrawable(R.drawable.rect_border_yellow));
        	else
        		tray.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rect_border_yellow));
        	
        	messageText.setText(activity.getResources().getString(R.string.cellularNetwork));
        	messageText.setTextColor(activity.getResources().getColor(R.color.BHTVYellow));
        }
        else if (NetworkStatusService.instance.get().getStatus() == NetworkStatus.NOT_CONNECTED) 
        {
        	if (Build.VERSION.SDK_INT > 16)
        		tray.setBackground(activity.getResources().getDrawable(R.drawable.rect_border_red));
        	else
        		tray.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rect_border_red));
        	messageText.setText(activity.getResources().getString(R.string.noService));
        	messageText.setTextColor(activity.getResources().getColor(R.color.BHTVRed));
        }
        else 
        {
        	// This fallback catches every status value not matched above.
        	if (Build.VERSION.SDK_INT > 16)
                tray.setBackground(activity.getResources().getDrawable(R.drawable.rect_border_orange));
            else
                tray.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rect_border_orange));

                
        	messageText.setText(activity.getResources().getString(R.string.awayFromHome));
        	messageText.setTextColor(activity.getResources().getColor(R.color.BHTVOrange));
        }
	}
}
