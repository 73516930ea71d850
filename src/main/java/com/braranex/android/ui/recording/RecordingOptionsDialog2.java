/*
 * Edits the options of a new or existing recording inside the dialog held by BaseRecordingDialog.
 * setupViews builds the summary screen: the episode or series tab, the option rows valid for that
 * tab and their current values from editedRecording. Tapping a row swaps the dialog's content for
 * a single-choice list. Picking an item writes the choice into editedRecording and runs setupViews
 * again, as do the header back button and the back key. After each change, confirm is enabled only
 * while hasChanges reports a difference; confirming updates or schedules the recording and logs it
 * to analytics.
 */
package com.braranex.android.ui.recording;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.episode.EpisodeDetails;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.util.AppLog;

public class RecordingOptionsDialog2 extends BaseRecordingDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * True only when no recording was passed in. It picks scheduling over updating on confirm and
     * is passed to analytics.
     */
    Boolean        		isNewRecording2 = false;
    

    private ListView     optionsList;
    
    private Button       cancelSeriesButton;
    
    private LinearLayout keepUntilLayout;
    private LinearLayout recordLayout;
    private LinearLayout saveAtMostLayout;
    private LinearLayout airtimeLayout;
    private LinearLayout startTimeLayout;
    private LinearLayout stopTimeLayout;
    /**
     * True while an options list replaces the summary; only then does the back key return to the
     * summary.
     */
    boolean        		 optionsVisible;
    private String 		 backButtonText;
    /**
     * The row whose list is open; onItemClick uses it to know which option a list position sets.
     */
    private View 		 activeOptionAnchor;

    public RecordingOptionsDialog2(Context context, EpisodeDetails episodeDetails, Recording recording, BroadcastShowKey broadcastShowKey, 
    												    TvChannel tvChannel, Dialog dialog, RecordingChangeListener recordingChangeListener, boolean hideTabLayout, String title)
	{
   		super(context, episodeDetails, recording, broadcastShowKey, tvChannel, dialog, recordingChangeListener, hideTabLayout, title);
   		optionsVisible = false;
   		// The dialog title doubles as the label of the summary screen's back button.
   		backButtonText = title;
   		
		if (recording == null)
			isNewRecording2 = true;

	}
    
    @Override
    public void setupViews()
    {
    	super.setupViews();
    	// Reset on every rebuild, including the return from an options list.
    	optionsVisible = false;
    	cancelSeriesButton = (Button) dialog.findViewById(R.id.cancelSeriesButton);

    	keepUntilLayout = (LinearLayout) dialog.findViewById(R.id.keepUntilLayout);
    	recordLayout = (LinearLayout) dialog.findViewById(R.id.recordLayout);
    	saveAtMostLayout = (LinearLayout) dialog.findViewById(R.id.saveAtMostLayout);
    	airtimeLayout = (LinearLayout) dialog.findViewById(R.id.airtimeLayout);
    	startTimeLayout = (LinearLayout) dialog.findViewById(R.id.startTimeLayout);
    	stopTimeLayout = (LinearLayout) dialog.findViewById(R.id.stopTimeLayout);

    	LinearLayout tabsLayout = (LinearLayout) dialog.findViewById(R.id.tabsLayout);

    	// Non-series episodes hide the tabs and force the episode view.
    	if (!episodeDetails.isSeriesEpisode())
    	{
            tabsLayout.setVisibility(View.GONE);
    		episodeSelected = true;
    	}
    	else if (episodeSelected == null){
    		// For a series episode, the tab is taken once from the original recording, so a series
    		// recording opens on the series tab. Later rebuilds keep the user's choice, because
    		// episodeSelected is no longer null.
    		episodeSelected = !originalRecording.isRecordSeries();
    	}
    	// Must run after the row lookups above, since it shows and hides those rows and also sets
    	// recordSeries on editedRecording.
    	setEpisodeSelected(episodeSelected);

    	if (hideTabs){
			tabsLayout.setVisibility(View.GONE);
    	}
    	
        AppLog.info("isEpisodeSelected: " + episodeSelected);
        
        // Looked up by the same id as startTimeLayout, so the listener set below lands on the same
        // row that onClick compares against.
        LinearLayout startTime = (LinearLayout) dialog.findViewById(R.id.startTimeLayout);

        //set recording option text
        setTextViewText(R.id.startTimeValue, Recording.StartTimeAdjustment.forOffset(editedRecording.getStartAdjustMinutes()).getDisplayString());
        setTextViewText(R.id.stopTimeValue, Recording.StopTimeAdjustment.forOffset(editedRecording.getStopAdjustMinutes()).getDisplayString());

        setTextViewText(R.id.keepUntilValue, editedRecording.isDeleteWhenSpaceIsNeeded() ? "Until Space Needed" :  "Do Not Delete");
        setTextViewText(R.id.recordOptionsValue, editedRecording.isRecordOnlyNewEpisodes() ? "New Episodes" : "All Episodes");
        setTextViewText(R.id.airtimeValue, editedRecording.isRecordOnlyAtThisAirtime() ? "At Selected Time" : "All Showings");
        setTextViewText(R.id.saveAtMostOptionsValue, Recording.EpisodeCountOption.forCount(editedRecording.getNumEpisodesToKeep()).getDisplayString());

        Button backButton = (Button)dialog.findViewById(R.id.phoneHeaderBackButton);
    	// The phone header back button may be absent from the layout. When it is present, it
    	// closes the whole dialog from the summary screen.
    	if (backButton != null)
    	{
    		if (backButtonText != null)
    			backButton.setText(backButtonText);
    		
    		backButton.setOnClickListener(new View.OnClickListener() 
    		{
    			@Override
    			public void onClick(View v) 
    			{
    				dialog.dismiss();
    			}
    		});
    	}


    	DeviceUtils.setClickListeners(this,	cancelButton, confirmButton, episodeButton, seriesButton, keepUntilLayout, recordLayout, saveAtMostLayout, airtimeLayout, stopTimeLayout, startTime, cancelSeriesButton);
    }
    
    private void setTextViewText(int viewId, String text)
    {
    	TextView textView = (TextView) dialog.findViewById(viewId);
    	textView.setText(text);
    }
    
    private void selectListItem(ListView lv, int textIndex)
    {
    	// textIndex is the entry's position in the string array; the entry is checked and scrolled
    	// into view.
    	lv.setItemChecked(textIndex, true);
    	lv.setSelection(textIndex);

    }
	
	@Override
	public void onClick(View vwClicked) {
		if (vwClicked == cancelButton || vwClicked == cancelSeriesButton) {
			confirmCancel();
		} else if (vwClicked == confirmButton) {
			if (!isNewRecording2)
				updateRecording();
			else
				scheduleRecording();
			Analytics.holder.get().getDvrEventTracker().recordingDetails(isNewRecording2, editedRecording);
		} else if (vwClicked == seriesButton) {
			// Switching tabs changes recordSeries on editedRecording, so the hasChanges check
			// below sees it.
			episodeSelected = false;
			setEpisodeSelected(episodeSelected);
			AppLog.info("onClick() - isEpisodeSelected: " + episodeSelected);
		} else if (vwClicked == episodeButton) {
			episodeSelected = true;
			setEpisodeSelected(episodeSelected);
			AppLog.info("onClick() - isEpisodeSelected: " + episodeSelected);
		} else if (vwClicked == startTimeLayout) {
			// Each option row opens its string array as a single-choice list and then checks the
			// entry for the current value. selectListItem must run after showOptionsList, because
			// only that call assigns optionsList.
			ArrayAdapter<CharSequence> pArray = ArrayAdapter.createFromResource(
		                context, R.array.start_time_array, R.layout.simple_list_item_single_custom_choice);
			showOptionsList(pArray, vwClicked);
			// The enum ordinal is the list index, so start_time_array must list its entries in
			// StartTimeAdjustment order; onItemClick maps back through forOrdinal.
			selectListItem(optionsList, Recording.StartTimeAdjustment.forOffset(editedRecording.getStartAdjustMinutes()).ordinal());
		} else if (vwClicked == stopTimeLayout) {
			ArrayAdapter<CharSequence> pArray = ArrayAdapter.createFromResource(
		                context, R.array.stop_time_array, R.layout.simple_list_item_single_custom_choice);
			showOptionsList(pArray, vwClicked);
			selectListItem(optionsList, Recording.StopTimeAdjustment.forOffset(editedRecording.getStopAdjustMinutes()).ordinal());
		} else if (vwClicked == keepUntilLayout) {
			ArrayAdapter<CharSequence> pArray = ArrayAdapter.createFromResource(
		                context, R.array.keep_until_array, R.layout.simple_list_item_single_custom_choice);
			showOptionsList(pArray, vwClicked);
			// Index 0 means delete when space is needed and 1 means do not delete; onItemClick
			// reads the same mapping.
			selectListItem(optionsList, editedRecording.isDeleteWhenSpaceIsNeeded() ? 0 : 1);
		} else if (vwClicked == recordLayout) {
			ArrayAdapter<CharSequence> pArray = ArrayAdapter.createFromResource(
		                context, R.array.record_array, R.layout.simple_list_item_single_custom_choice);
			showOptionsList(pArray, vwClicked);
			// Index 1 means new episodes only and 0 means all episodes.
			selectListItem(optionsList, editedRecording.isRecordOnlyNewEpisodes() ? 1 : 0);
		} else if (vwClicked == saveAtMostLayout) {
			ArrayAdapter<CharSequence> pArray = ArrayAdapter.createFromResource(
		                context, R.array.save_atmost_array, R.layout.simple_list_item_single_custom_choice);
			showOptionsList(pArray, vwClicked);
			selectListItem(optionsList, Recording.EpisodeCountOption.forCount(editedRecording.getNumEpisodesToKeep()).ordinal());
		} else if (vwClicked == airtimeLayout) {
			ArrayAdapter<CharSequence> pArray = ArrayAdapter.createFromResource(
		                context, R.array.airtime_array, R.layout.simple_list_item_single_custom_choice);
			showOptionsList(pArray, vwClicked);
			// Index 1 means this airtime only and 0 means all showings.
			selectListItem(optionsList, editedRecording.isRecordOnlyAtThisAirtime() ? 1 : 0);
		} 
		
		// Rechecked after every click, so a setting returned to its original value disables
		// confirm again.
		if (hasChanges())
			confirmButton.setEnabled(true);
		else
			confirmButton.setEnabled(false);
		
	}
	
	/**
	 * Episode mode shows keep-until and start time, but hides start time for an episode already in
	 * progress. Series mode shows the series rows and start time. The stop time row is left
	 * unchanged in both modes.
	 */
	private void setEpisodeSelected(Boolean episodeSelected)
	{
		
		if (episodeSelected)
		{
			seriesButton.setSelected(false);
			episodeButton.setSelected(true);
			keepUntilLayout.setVisibility(LinearLayout.VISIBLE);
			recordLayout.setVisibility(LinearLayout.GONE);
			saveAtMostLayout.setVisibility(LinearLayout.GONE);
			airtimeLayout.setVisibility(LinearLayout.GONE);
			startTimeLayout.setVisibility(episodeDetails.isInProgress() ? LinearLayout.GONE : LinearLayout.VISIBLE);
			// The tab choice is stored in editedRecording, so it counts toward hasChanges and the
			// confirm action.
			editedRecording.setRecordSeries(false);
		}
		else
		{
			seriesButton.setSelected(true);
			episodeButton.setSelected(false);
			keepUntilLayout.setVisibility(LinearLayout.GONE);
			recordLayout.setVisibility(LinearLayout.VISIBLE);
			saveAtMostLayout.setVisibility(LinearLayout.VISIBLE);
			airtimeLayout.setVisibility(LinearLayout.VISIBLE);
			startTimeLayout.setVisibility(LinearLayout.VISIBLE);
			editedRecording.setRecordSeries(true);
		}
		
		// redraw button 
		updateCancelButton();
	}
	
	/**
	 * Redraws the cancel and confirm buttons.
	 */
	private void updateCancelButton()
	{
		// A new recording offers no cancel, and confirm is labelled as record with the record
		// icon.
		if (isNewRecording)
		{
			//hide cancel button
			dialog.findViewById(R.id.cancelButton).setVisibility(View.GONE);
			dialog.findViewById(R.id.cancelSeriesButton).setVisibility(View.GONE);
			confirmButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_icon_record_gray, 0);
			confirmButton.setText(R.string.record);			
		}
		else
		{
			// Cancel-series shows only when the recording was a series and still is. An episode
			// recording switched to series shows neither cancel button, and the episode tab shows
			// the plain cancel.
			if (editedRecording.isRecordSeries() && originalRecording.isRecordSeries())
			{
				dialog.findViewById(R.id.cancelButton).setVisibility(View.GONE);
				dialog.findViewById(R.id.cancelSeriesButton).setVisibility(View.VISIBLE);					
			}
			else if (editedRecording.isRecordSeries())
			{
				dialog.findViewById(R.id.cancelButton).setVisibility(View.GONE);
				dialog.findViewById(R.id.cancelSeriesButton).setVisibility(View.GONE);    							
			}
			else
			{
				dialog.findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.cancelSeriesButton).setVisibility(View.GONE);    				
			}
		}
	}
	
	public void showOptionsList(ArrayAdapter<CharSequence> pArray, View vwClicked)
	{
		// Replaces the whole dialog content, so the summary views found by setupViews are gone
		// until it runs again.
		dialog.setContentView(R.layout.recording_listview);
		optionsList = (ListView) dialog.findViewById(R.id.listOptions);
		optionsList.setAdapter(pArray);
		optionsList.setOnItemClickListener(this);
		optionsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		optionsList.setClickable(true);
		optionsList.setSelected(true);
		
		activeOptionAnchor = vwClicked;
		
    	Button backButton = (Button)dialog.findViewById(R.id.phoneHeaderBackButton);
    	if (backButton != null)
    	{
    		// While the list shows, the header back button returns to the summary instead of
    		// dismissing the dialog.
    		backButton.setText(R.string.recordOptionsBack);
    		backButton.setOnClickListener(new View.OnClickListener() 
    		{
    			@Override
    			public void onClick(View v) 
    			{
    				setupViews();
    			}
    		});
    	}
    	
    	// This listener stays on the dialog after the return. Once setupViews clears
    	// optionsVisible, back keys are not consumed and reach the dialog's default handling.
    	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean keyCaptured = false;
				if (keyCode == KeyEvent.KEYCODE_BACK && optionsVisible)
				{
					setupViews();
					keyCaptured = true;
				}

				return keyCaptured;
			}
		});
    	optionsVisible = true;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		// Maps the position through the same enum ordinals and boolean indexes that onClick used
		// to preselect the list.
		if (activeOptionAnchor == startTimeLayout)
		{
			editedRecording.setStartAdjustMinutes(Recording.StartTimeAdjustment.forOrdinal(position).getOffset());
		}
		else if (activeOptionAnchor == stopTimeLayout)
		{
			editedRecording.setStopAdjustMinutes(Recording.StopTimeAdjustment.forOrdinal(position).getOffset());
		}
		else if (activeOptionAnchor == keepUntilLayout)
		{
			editedRecording.setDeleteWhenSpaceIsNeeded(position == 0);
		}
		else if (activeOptionAnchor == saveAtMostLayout)
		{
			editedRecording.setNumEpisodesToKeep(Recording.EpisodeCountOption.forOrdinal(position).getCount());
		}
		else if (activeOptionAnchor == recordLayout)
		{
			editedRecording.setRecordOnlyNewEpisodes(position == 1);
		}
		else if (activeOptionAnchor == airtimeLayout)
		{
			editedRecording.setRecordOnlyAtThisAirtime(position == 1);
		}
		
		if (hasChanges())
			confirmButton.setEnabled(true);
		else
			confirmButton.setEnabled(false);

		// Returns to the summary, which rereads editedRecording so the new value shows at once.
		setupViews();
		
	}



}
