/*
 * Lets the user pick a guide date and a half-hour time on two wheels, then hands the chosen time
 * to the guide activity. The constructor wires the buttons and wheels, installs both adapters, and
 * only then calls selectTime, which reads both. timeAdapter is shared state: each date change
 * replaces it with one built for the newly selected day. The other methods read the field afresh,
 * so they always see the current day's slots. Only the Listings button calls setGuideTime;
 * cancelling the dialog delivers nothing.
 */
package com.braranex.android.ui.datetime;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.ui.guide.GuideActivity;
import com.braranex.android.ui.wheel.OnWheelChangeListener;
import com.braranex.android.ui.wheel.WheelView;
import com.braranex.android.util.TimeUtils;

import java.util.TimeZone;

public class GuideDateTimeDialog extends Dialog
{	
	private Button nowButton;
	private Button primeTimeButton;
	private Button listingsButton;
	
	private WheelView dateWheel;
	private WheelView timeWheel;
	
	private GuideActivity activity;
	private DateWheelAdapter dateAdapter;
	private TimeWheelAdapter timeAdapter;
	/**
	 * Kept so every TimeWheelAdapter rebuilt on a date change gets the same limit on the latest
	 * selectable time.
	 */
	private long initialTimeSec;
	
	/** Creates an initialized dialog with its date and time wheels set up.
	 * @param timeToSelectSec The time represented by the dialog's fields.
	 * @param initialTimeSec Subtracted from the guide's end time to limit the latest selectable time.
	 */
	public GuideDateTimeDialog(GuideActivity activ, long timeToSelectSec, long initialTimeSec) 
	{
		super(activ, R.style.Theme_Dialog_Translucent);
		activity = activ;
		this.initialTimeSec = initialTimeSec;
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_date_time_dialog);
        
        // A touch outside cancels the dialog without calling confirmSelection, so the guide time
        // stays unchanged.
        setCanceledOnTouchOutside(true);
        
        nowButton = (Button) findViewById(R.id.guideDateTimeNowButton);
        nowButton.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View view) 
	        	{
		        	selectNow();
	        	}
        	});
        
        
        primeTimeButton = (Button) findViewById(R.id.guideDateTimePrimeTimeButton);
        primeTimeButton.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View view) 
	        	{
		        	selectPrimeTime();
	        	}
        	});
        
        dateWheel = (WheelView) findViewById(R.id.guideDateTimeDialogDateWheel);
        // A changing listener is used so the time wheel is rebuilt for each date the wheel passes
        // through.
        dateWheel.addChangingListener(new OnWheelChangeListener() 
        {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) 
			{
				updateTimeAdapter(newValue);
			}
        });
        
        timeWheel = (WheelView) findViewById(R.id.guideDateTimeDialogTimeWheel);
        listingsButton = (Button) findViewById(R.id.guideDateTimeListingsButton);
        listingsButton.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View view) 
	        	{
		        	confirmSelection();
	        	}
        	});
        
        dateAdapter = new DateWheelAdapter(getContext());
        dateWheel.setViewAdapter(dateAdapter);
        
        // The first time adapter is built from the current clock, so it starts with today's slots.
        timeAdapter = new TimeWheelAdapter(getContext(), System.currentTimeMillis() / 1000, initialTimeSec);
        timeWheel.setViewAdapter(timeAdapter);
        
        selectTime(timeToSelectSec);
	}
	
	public GuideDateTimeDialog(){
		super((Context) null, false, (DialogInterface.OnCancelListener) null);
	}
	
	/**
	 * Rebuilds the time wheel for the chosen date while keeping the same clock time. For example,
	 * 20:30 on the old day is 73800 seconds after its day start. The new selection is then the new
	 * date's start plus 73800.
	 */
	private void updateTimeAdapter(int dateIndex)
	{
		TimeZone timeZone = ServiceManager.getStbTimeZone();
		// Read from the old adapter before it is replaced on the next lines; reading it afterwards
		// would index the wrong slot list.
		long tmCurrentSelection = timeAdapter.getTime(timeWheel.getCurrentItem());
		long tmDateToSet = dateAdapter.getTimeAt(dateIndex);
		timeAdapter = new TimeWheelAdapter(getContext(), tmDateToSet, initialTimeSec);
		timeWheel.setViewAdapter(timeAdapter);
		
		// Set the wheel to the matching time on the new date
		long tmNewSelection = tmCurrentSelection - TimeUtils.getDayStart(tmCurrentSelection, timeZone) + tmDateToSet;
		// findIndex returns the last slot at or before the target, slot 0 if the target is earlier
		// than all slots, and -1 only when the new day has no slots. In that last case the wheel
		// position is left alone.
		int matchingTimeIndex = timeAdapter.findIndex(tmNewSelection);
		if(matchingTimeIndex != -1)
		{
			timeWheel.setCurrentItem(matchingTimeIndex);
		}
	}
	
	private void selectNow()
	{
		// DateWheelAdapter.getTodayIndex always returns 0, so this check never skips.
		int todayIndex = dateAdapter.getTodayIndex();
		if(todayIndex != -1)
		{
			dateWheel.setCurrentItem(todayIndex);
		}
		
		// Read after the date wheel moves, so it comes from whichever time adapter is current at
		// that point. It is -1 when the current half hour is not among that day's slots.
		int nowIndex = timeAdapter.getNowIndex();
		if(nowIndex != -1)
		{
			timeWheel.setCurrentItem(nowIndex);
		}
	}
	
	private void selectTime(long utcSec)
	{
		dateWheel.setCurrentItem(dateAdapter.findIndex(utcSec));
		timeWheel.setCurrentItem(timeAdapter.findIndex(utcSec));
	}
	
	/**
	 * Moves only the time wheel. It does nothing when the prime-time slot is outside the slots
	 * kept for the selected day.
	 */
	private void selectPrimeTime()
	{
		int index = timeAdapter.findPrimeTimeIndex();
		if(index != -1)
		{
			timeWheel.setCurrentItem(index);
		}
	}
	
	private void confirmSelection()
	{
		// Each slot already holds full UTC seconds for the selected day, so the date wheel does
		// not need to be read here.
		activity.setGuideTime(timeAdapter.getTime(timeWheel.getCurrentItem()));
		
		dismiss();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		Analytics.holder.get().getGuideEventTracker().viewShown(AnalyticsEnums.ViewName.datePicker, AnalyticsEnums.PresentationType.modalPopup, AnalyticsEnums.DisplayType.plain);
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// The close reason is always userViewInteraction, whether the dialog was confirmed,
		// cancelled or stopped.
		Analytics.holder.get().getGuideEventTracker().viewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
	}
}
