package com.braranex.android.ui.datetime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.guide.GridGuideService;
import com.braranex.android.ui.wheel.WheelAdapter;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.TimeUtils;

import java.util.ArrayList;
import java.util.TimeZone;

/** Wheel data adapter for the guide's clock time selection.  This class supplies the dialog
 *  with item data representing selectable times matching with those displayed in the
 *  guide.
 */
public class TimeWheelAdapter extends WheelAdapter
{
	private Context context;
	private int defaultTextColor;
	private int nowIndex;
	private long primeTimeOffsetSec;
	private ArrayList<Long> slots = new ArrayList<Long>();
	private TimeZone timeZone;
	
	/**
	 * Builds half-hour slots for the day containing dateUtcSec, limited to the range the guide can
	 * show.
	 */
	public TimeWheelAdapter(Context ctx, long dateUtcSec, long initialTimeSec)
	{
		context = ctx;
		timeZone = ServiceManager.getStbTimeZone();
		
		// Prime time starts 20 hours into the day, or 19 hours in the Mountain and Central time zones
		primeTimeOffsetSec = 72000;
		if(timeZone.getDisplayName().contains("ountain") || timeZone.getDisplayName().contains("entral"))
		{
			primeTimeOffsetSec = 68400;
		}
		
		// Extract the date only portion from the given timestamp, as we calculate the individual intervals from there
		long dayStartUtcSec = TimeUtils.getDayStart(dateUtcSec, timeZone);
		long nowPageStartUtcSec = TimeUtils.floorToHalfHour(System.currentTimeMillis() / 1000);
		// initialTimeSec moves the end limit earlier, so the last slot shown ends before the guide
		// does.
		long guideEndTimeUtcSec = GridGuideService.instance.get().getGuideEndTime() -initialTimeSec;
		
		nowIndex = -1;
		long tmNextCheck = dayStartUtcSec;
		// 48 half-hour steps cover one day of 86400 seconds.
		for(int i=0; i<48; i++)
		{
			// Only include times no more than two hours before the current page start and not after the guide end time
			if(tmNextCheck >= nowPageStartUtcSec - (120 * 60) && tmNextCheck <= guideEndTimeUtcSec)
			{
				// Add it to the list
				slots.add(tmNextCheck);
				
				// keep track of the index of "now" while we're here
				if(tmNextCheck == nowPageStartUtcSec)
				{
					nowIndex = slots.size() - 1;
				}
			}
			
			// iterate next half hour
			tmNextCheck += 1800;
		}
		
		// An empty adapter is logged but kept; getTime on it would throw.
		if(slots.size() <= 0)
		{
			AppLog.error("TimeWheelAdapter", "Error - created adapter with no time slots.  dayStartUtcSec: ", dayStartUtcSec, ", nowPageStartUtcSec: ", nowPageStartUtcSec, ", guideEndTimeUtcSec: ", guideEndTimeUtcSec);
		}
	}
	
	@Override
	public int getItemCount()
	{
		return slots.size();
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
		
		view.setText(TimeUtils.formatTime(slots.get(index), timeZone));
		
		if(index == nowIndex)
		{
			// Set special color for current time if it coincidently fits the item range
			view.setTextColor(0xff008000);
		}
		else
		{
			// Any other item uses the default color
			view.setTextColor(defaultTextColor);
		}
		
		view.setContentDescription("TimeWheelRow" + index);
		
		return view;
	}

	@Override
	public View getEmptyItemView(View cachedView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView view = (TextView) inflater.inflate(R.layout.date_wheel_item, null);
		
		return view;
	}
	
	public long getTime(int itemIndex)
	{
		return slots.get(itemIndex);
	}
	
	/**
	 * Returns the last slot at or before the time, 0 when the time is earlier than every slot, and
	 * -1 only when there are no slots.
	 */
	public int findIndex(long utcSecForTime)
	{
		// An empty list has no matching index
		int result = slots.isEmpty() ? -1 : 0;
		
		for(int i=0; i<slots.size(); i++)
		{
			long tmDate = slots.get(i);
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
	
	public int getNowIndex()
	{
		return nowIndex;
	}
	
	/**
	 * Returns -1 when prime time is outside the slots that were included.
	 */
	public int findPrimeTimeIndex()
	{
		int result = -1;
		for(int i=0; i<slots.size(); i++)
		{
			// Match the slot whose offset from the start of its day equals the prime time offset
			long timeUtcSec = slots.get(i);
			long tmOffset = timeUtcSec - TimeUtils.getDayStart(timeUtcSec, timeZone);
			if(tmOffset == primeTimeOffsetSec)
			{
				result = i;
				break;
			}
		}
		
		return result;
	}

	@Override
	public String getItemText(int index) 
	{
		return TimeUtils.formatTime(slots.get(index), timeZone);
	}
}
