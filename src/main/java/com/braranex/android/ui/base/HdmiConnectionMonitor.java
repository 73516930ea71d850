/*
 * Receives HDMI plug broadcasts and stores CONNECTED or DISCONNECTED under "hdmiStatus" in the
 * application's preferences. It then rebroadcasts the same value in an "HDMI_INTENT" intent.
 * Storing the value needs BHNApplication.onCreate to have run, since getInstance() is used.
 */
package com.braranex.android.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braranex.android.util.AppLog;

public class HdmiConnectionMonitor extends BroadcastReceiver 
{
	private static final String logTag = HdmiConnectionMonitor.class.getSimpleName();
	
	private Intent statusIntent;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String intentAction	= intent.getAction();
		Bundle extras		= (intent != null) ? intent.getExtras() : null;

		AppLog.info(logTag, "onReceive()");

		if (intentAction.equalsIgnoreCase("android.intent.action.HDMI_PLUGGED") && (extras != null))
		{
			// A missing "state" extra skips both the store and the broadcast; a non-Boolean value
			// throws ClassCastException.
			Boolean state = (Boolean)extras.get("state");
			
			if (state != null)
			{
			    // A new intent is built for each event; the field keeps only the latest one.
			    statusIntent = new Intent();
				if (state)
				{
					BHNApplication.getInstance().putPreference("hdmiStatus", "CONNECTED");
					statusIntent.putExtra("hdmiStatus", "CONNECTED");
				}
				else
				{
					BHNApplication.getInstance().putPreference("hdmiStatus", "DISCONNECTED");
					statusIntent.putExtra("hdmiStatus", "DISCONNECTED");
				}
				
				statusIntent.setAction("HDMI_INTENT");
				context.sendBroadcast(statusIntent);
			}
		}
	}

}
