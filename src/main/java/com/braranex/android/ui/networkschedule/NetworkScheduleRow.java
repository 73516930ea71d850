/*
 * Row view for the network schedule list. After linkViewsFromXMLToClass caches its child views,
 * loadNetworkSchedule fills them from a GuideShow and a Recording. An hour header, driven by the
 * show's addHeader flag, appears above the row when set. The second line chooses between the
 * episode title and the short description, with a styled prefix from the NEW string resource for
 * new shows.
 */
package com.braranex.android.ui.networkschedule;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.guide.GuideShow;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.RecordingIcons;
import com.braranex.android.ui.utils.TimeTextView;

/**
 * One row of the network schedule list.
 */
public class NetworkScheduleRow extends RelativeLayout {

	public TimeTextView networkScheduleTime = null;
	public TextView networkScheduleProgramName = null;

    public TextView networkScheduleEpisodeName = null;

	public TimeTextView networkScheduleRowHeader = null;

	/**
	 * Holds the last string built by getSpannableStringNew.
	 */
	SpannableString spannableString = null;

	public NetworkScheduleRow(Context context) {
		super(context);
	}

	public NetworkScheduleRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkScheduleRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run once after inflation and before loadNetworkSchedule, because the fields start null.
	 * The adapter calls it only for newly inflated rows.
	 */
	public void linkViewsFromXMLToClass() {

		//find out the fields for showing network
		 networkScheduleTime = (TimeTextView) findViewById(R.id.networkScheduleTime);     //Show the network Schedule Time
		 networkScheduleProgramName = (TextView) findViewById(R.id.networkScheduleProgramName);      //Names of the programs
		 networkScheduleEpisodeName = (TextView) findViewById(R.id.networkScheduleEpisodeName);      //Episodes
		 networkScheduleRowHeader = (TimeTextView) findViewById(R.id.networkScheduleRowHeader);        //Heading

	}

	/**
	 * loadNetworkSchedule to display the network schedule
	 */
	public void loadNetworkSchedule(GuideShow guideShow, Recording recording) {

        // Header visibility is set on every bind because rows are recycled, and a reused row may
        // still show the previous show's header.
        networkScheduleTime.setUtcSec(guideShow.getGmTimeSec());
		networkScheduleProgramName.setText(guideShow.getTitle());

		if(guideShow.isAddHeader())   //for a Header Condition
		{
		    networkScheduleRowHeader.setUtcSec(guideShow.getGmTimeSec());
		    networkScheduleRowHeader.setVisibility(View.VISIBLE);
		}
		else
			networkScheduleRowHeader.setVisibility(View.GONE);

        // The icon from RecordingIcons for this recording is drawn left of the title, with 5 dp
        // converted to pixels as padding.
        networkScheduleProgramName.setCompoundDrawablesWithIntrinsicBounds(RecordingIcons.getRecordingIconId(recording), 0, 0, 0);
        networkScheduleProgramName.setCompoundDrawablePadding(DeviceUtils.dpToPx(getContext(), 5));

		// A New show gets the prefix before its episode title, or before the short description
		// when the title is null or empty. Otherwise a nonempty episode title wins, and every
		// remaining case uses the short description. Example: a new show with an empty episode
		// title and short description "Pilot" shows the prefix, a space, then "Pilot".
		if((guideShow.getIcons()!=null) && guideShow.getIcons().contains(GuideShow.ShowIcon.New)) {
            String newDesc = (guideShow.getEpisodeTitle() != null && guideShow.getEpisodeTitle().length() > 0) ? guideShow.getEpisodeTitle() : guideShow.getShortDesc();
            networkScheduleEpisodeName.setText(getSpannableStringNew(newDesc != null ? newDesc : ""));
        }else if(guideShow.getEpisodeTitle() != null && guideShow.getEpisodeTitle().length() > 0) {
            networkScheduleEpisodeName.setText(guideShow.getEpisodeTitle());
        }else if((guideShow.getIcons()!=null) && guideShow.getIcons().contains(GuideShow.ShowIcon.Movie) && DeviceUtils.isTablet(getContext())){
            networkScheduleEpisodeName.setText(guideShow.getShortDesc());
        }else
			networkScheduleEpisodeName.setText(guideShow.getShortDesc());
	}


	/**
	 * Joins the NEW string resource, a space and str. It colours the full length of the prefix and
	 * bolds the first three characters. Example: str "Pilot" yields the prefix followed by "
	 * Pilot".
	 */
	public SpannableString getSpannableStringNew(String str)
	{
        String newStr =getContext().getResources().getString(R.string.NEW);
        spannableString = SpannableString.valueOf(newStr+" "+ str);
        //Change color
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0098d6")), 0, newStr.length(), 0);
		//Change Bold
		spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 3, 0);
		return spannableString;
	}


}
