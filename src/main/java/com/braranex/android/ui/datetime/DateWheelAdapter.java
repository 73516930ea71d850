package com.braranex.android.ui.datetime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.wheel.WheelAdapter;
import com.braranex.android.util.TimeUtils;

import java.util.ArrayList;
import java.util.TimeZone;

/** Wheel data adapter for alert view dates.  This class is used to control the date selection
 *  in the guide date selection dialog.
 */
public class DateWheelAdapter extends WheelAdapter 
{
	private Context context;
	private int defaultTextColor;
	private ArrayList<Long> dates = new ArrayList<Long>();
	private TimeZone timeZone;
	
	public DateWheelAdapter(Context ctx)
	{
		context = ctx;
		
		// Create the list starting with today, one entry for each day the set-top box is offering guide data.
		timeZone = ServiceManager.getStbTimeZone();
		// Dates are in seconds, with the day start taken in the set-top box time zone rather than
		// the device's.
		long tmToday = TimeUtils.getDayStart(System.currentTimeMillis() / 1000, timeZone);
		// If the box reports zero available days, the list stays empty and findIndex returns -1.
		int availableDays = StbManager.holder.get().getStbRoot().getStbInfo().getGuideDaysAvailable();
		// Each entry adds a fixed 86400 seconds, so on a daylight-saving change the later entries
		// fall an hour off local midnight.
		for(int offset=0; offset<availableDays; offset++)
		{
			// Create and store time value
			dates.add(tmToday);
			
			// iterate next day
			tmToday += 86400;
		}
	}
	
	@Override
	public int getItemCount()
	{
		return dates.size();
	}
	
	@Override
	public View getItemView(int index, View cachedView, ViewGroup parent) 
	{
		TextView view = (TextView) cachedView;
		if(view == null)
		{
			// Create a new view for this item obtaining the text color from a sample view in the process
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (TextView) inflater.inflate(R.layout.date_wheel_item, null);
			defaultTextColor = view.getTextColors().getDefaultColor();
		}
		
		// Index 0 is always today because the list is built starting from today's day start.
		if(index == 0)
		{
			// First item checks for the "today" condition
			view.setText(R.string.today);
			// Opaque green marks today; the other rows use the color read from the inflated
			// layout.
			view.setTextColor(0xff008000);
		}
		else
		{
			// Any non-first item always displays the associated date
			view.setText(TimeUtils.formatDate(dates.get(index), timeZone));
			view.setTextColor(defaultTextColor);
		}
		
		view.setContentDescription("DateWheelRow" + index);
		
		return view;
	}

	@Override
	public View getEmptyItemView(View cachedView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView view = (TextView) inflater.inflate(R.layout.date_wheel_item, null);
		
		return view;
	}
	
	public long getTimeAt(int itemIndex)
	{
		return dates.get(itemIndex);
	}
	
	/**
	 * Returns the last date at or before the given time. For example, with dates [D, D+86400],
	 * D+90000 gives 1 and a time before D gives 0.
	 */
	public int findIndex(long utcSecForTime)
	{
		// An empty list has no matching index
		int result = dates.isEmpty() ? -1 : 0;
		
		for(int i=0; i<dates.size(); i++)
		{
			long tmDate = dates.get(i);
			if(utcSecForTime >= tmDate)
			{
				result = i;
			}
			else
			{
				// Passed the matching date
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Always 0, matching how the list is built.
	 */
	public int getTodayIndex()
	{
		return 0;
	}

	@Override
	public String getItemText(int index) 
	{
		return index == 0 ? context.getString(R.string.today) : TimeUtils.formatDate(dates.get(index), timeZone);
	}
}
