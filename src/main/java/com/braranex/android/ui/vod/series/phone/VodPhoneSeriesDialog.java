/*
 * Shows a series as a list dialog: a header with a back button, title and network logo, then the
 * list built by the phone series adapter. Both constructors run configure, which sets the layout,
 * binds views and wires listeners, and then report the view as shown to analytics. The adapter is
 * created only when the dialog is shown. Scrolling keeps a pinned season header in step with the
 * first visible episode. Tapping an episode opens its own dialog, and detaching from the window
 * reports the view as closed.
 */
package com.braranex.android.ui.vod.series.phone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums.CloseReason;
import com.braranex.android.service.analytics.AnalyticsEnums.ContentIdType;
import com.braranex.android.service.analytics.AnalyticsEnums.DisplayType;
import com.braranex.android.service.analytics.AnalyticsEnums.PresentationType;
import com.braranex.android.service.analytics.AnalyticsEnums.TrackingTrigger;
import com.braranex.android.service.analytics.AnalyticsEnums.ViewName;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodSeasons;
import com.braranex.android.service.vod.VodSeries;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.PinnedViewScrollListener;
import com.braranex.android.ui.utils.UrlImageView;
import com.braranex.android.ui.vod.dialog.VodBaseDialog;
import com.braranex.android.ui.vod.dialog.VodEventDialogs;

import java.util.ArrayList;

public class VodPhoneSeriesDialog extends VodBaseDialog{

	private VodSeries series;
	private Button backButton;
	private TextView headerText;
	private UrlImageView networkLogo;
	private PinnedViewScrollListener seasonHeaderScrollHandler;
	private TextView seasonHeader;
	private ListView seriesList;
	private VodPhoneSeriesAdapter seriesAdapter;
	

	public VodPhoneSeriesDialog(Context context, VodSeries s, ArrayList<String> titles)
	{
		super(context, R.style.Theme_Dialog_Translucent);
		this.episodeTitles = titles;
		configure(context,s,previousTitle(),lastTitle());
	
		
		Analytics.holder.get().getOnDemandEventTracker().viewShown(ViewName.seriesDetails,
				PresentationType.page, DisplayType.list, "OnDemand",
				String.valueOf(s.getId()), ContentIdType.thePlatform);
	}
	
	public VodPhoneSeriesDialog(Context context, VodSeries s, String previousTitle, String lastRecentTitle)
	{
		super(context, R.style.Theme_Dialog_Translucent);
		configure(context,s,previousTitle,lastRecentTitle);
	
		
		Analytics.holder.get().getOnDemandEventTracker().viewShown(ViewName.seriesDetails,
				PresentationType.page, DisplayType.list, "OnDemand",
				String.valueOf(s.getId()), ContentIdType.thePlatform);
	}


	private void configure(Context context, VodSeries s,
			String previousTitle, String lastRecentTitle) { 
		series = s;
		setContentView(R.layout.vod_phone_series_dialog);
		// Only phones stretch the window to fill the screen; tablets keep the size the theme
		// gives.
		if(!DeviceUtils.isTablet(context))
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		bindViews();
		// The layout may lack the back button or the header text, so each is set only when it is
		// found.
		if(backButton!= null)
		{
			backButton.setText(previousTitle);
			backButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						VodPhoneSeriesDialog.this.dismiss();
					}
				});
		}
		if(headerText!=null )
		{
			headerText.setText(lastRecentTitle);
		}
	}

	private void bindViews() {
		backButton = (Button)findViewById(R.id.phoneHeaderBackButton);
		headerText = (TextView)findViewById(R.id.vodProductDiologPhoneHeaderText);
		seasonHeader = (TextView)findViewById(R.id.vodPhoneSeriesDialogListHeader);
		networkLogo = (UrlImageView)findViewById(R.id.networkLogo);
		seriesList = (ListView)findViewById(R.id.vodPhoneSeriesDialogList);
		seriesList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			//shows episode details for the episode selected
			//zero position is a series header
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Position 0 is the summary row, whose item is null, so only episode rows open a
				// dialog; analytics receives the list position, which counts the summary row.
				if (position != 0)
				{
					VodEvent event =  (VodEvent) seriesAdapter.getItem(position);
					Analytics.holder.get().getOnDemandEventTracker().assetSelected(TrackingTrigger.user,event, position);
					VodEventDialogs.showEventOrSeries(getContext(), event ,series.getTitle(), true, null, null);
				}
			}
		}); 
		seasonHeaderScrollHandler = new PinnedViewScrollListener(seasonHeader, R.id.vodPhoneSeasonNumber);
		seriesList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The header text is refreshed before the pinned-view listener handles the same
				// scroll event.
				updateSeasonHeader();
				seasonHeaderScrollHandler.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				
			}
		});
		
		if (networkLogo != null) {
			// The logo URL is the network image URI with a fixed query suffix, then sized to the
			// view. String.valueOf turns a null URI into the text "null".
			StringBuilder builder = new StringBuilder(String.valueOf(series.getNetwork().getImageUri()));
			builder.append("&sourceType=colorhybrid&");
			networkLogo.setUrl(ImageSize.buildImageUrl(builder.toString(), ImageSize.forView(networkLogo)));
		}
		
	}
	@Override
	public void show() {
		super.show();
		// The adapter exists only from here on, so the list stays empty until show and
		// seriesAdapter is null before it.
		seriesAdapter = new VodPhoneSeriesAdapter(getContext(), series);
		seriesList.setAdapter(seriesAdapter);
		
	}
	void updateSeasonHeader() {
        int pos =seriesList.getFirstVisiblePosition();
        // Position 0 is the summary row. Once it scrolls off, the header names the season of the
        // first visible episode; for example, first visible position 3 reads episode index 2. A
        // season number with no matching season leaves the header empty.
        if(pos > 0 && seriesAdapter.getCount() > 0)
        {
        	seasonHeader.setVisibility(View.VISIBLE);
        	String name = "";
        	for(VodSeasons season : series.getSeasons())
    		{
    			if(season.getNumber() == ((VodEvent)seriesAdapter.getItem(pos)).getDetails().getSeasonNumber())
    					{
    						name = season.getName();
    						break;
    					}
    		}
        	seasonHeader.setText(name);
        }
        else
        seasonHeader.setVisibility(View.GONE);
	}
	
	@Override
	public void onDetachedFromWindow() {
		// Reports the close as a user interaction whenever the dialog leaves the window.
		Analytics.holder.get().getOnDemandEventTracker().viewClosed(CloseReason.userViewInteraction);
	}

	
}
