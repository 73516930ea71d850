/*
 * Shows a series in a modal dialog: a season/episode table next to the details of one episode and
 * a show card that starts playback. Construction runs configure(), which inflates the layout,
 * looks up the views and binds the series' first episode. show() then fills the table, the title
 * and the episode count, and binds the first episode of the first season. The table reports picks
 * through onEventSelected(), which rebinds the detail views, while selectEpisodeByUri() drives the
 * table from outside. Opening, each selection, playback and closing are each reported to the
 * on-demand analytics tracker.
 */
package com.braranex.android.ui.vod.series.tablet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums.CloseReason;
import com.braranex.android.service.analytics.AnalyticsEnums.ContentIdType;
import com.braranex.android.service.analytics.AnalyticsEnums.DisplayType;
import com.braranex.android.service.analytics.AnalyticsEnums.PlatformType;
import com.braranex.android.service.analytics.AnalyticsEnums.PresentationType;
import com.braranex.android.service.analytics.AnalyticsEnums.TrackingTrigger;
import com.braranex.android.service.analytics.AnalyticsEnums.ViewName;
import com.braranex.android.service.ratings.CommonSenseMedia;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodSeasons;
import com.braranex.android.service.vod.VodSeries;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.RatingIcons;
import com.braranex.android.ui.utils.RatingsBinder;
import com.braranex.android.ui.utils.UrlImageView;
import com.braranex.android.ui.vod.VodEventListener;
import com.braranex.android.ui.vod.VodPlaybackState;
import com.braranex.android.ui.vod.VodShowCard;
import com.braranex.android.ui.vod.dialog.VodBaseDialog;
import com.braranex.android.ui.vod.dialog.VodProductAttributes;
import com.braranex.android.ui.vod.player.VodPlayerActivity;

import java.util.ArrayList;

public class TabletSeriesDetailDialog extends VodBaseDialog implements VodEventListener {

	private UrlImageView networkLogo;
	private Button backButton;
	private TextView titleView;
	private TextView episodeCountView;
	private TextView descriptionView;
	private TextView entitlementMessageView;
	private TextView episodeTitleView;
	private TextView seasonNumberView;
	private TextView episodeNumberView;
	private ImageView ratingIcon;
	private ImageView ccIcon;
	private TextView yearView;
	private TextView commonSenseIconText;
	private TextView commonSenseText;
	private RelativeLayout commonSenseLayout;
	private VodProductAttributes attributesView;	
	private VodSeriesSeasonEpisodeTable seriesSeasonEpisodeTable;
	private VodShowCard showCard;
	/**
	 * Last event picked in the table; it is written and read only inside onEventSelected().
	 */
	private VodEvent selectedEvent;
	private VodSeries series;
	/**
	 * Kept so the show card's click listener can launch the player.
	 */
	private Context context;

	/**
	 * The back button and title text come from previousTitle() and lastTitle() once the episode
	 * title list is stored; both constructors report the view as shown, with the series id as the
	 * content id.
	 */
	public TabletSeriesDetailDialog(Context context, VodSeries vodSeries, ArrayList<String> episodeTitles) {
		super(context, R.style.Theme_Dialog_Translucent);
		this.episodeTitles = episodeTitles;

		configure(context, vodSeries, previousTitle(), lastTitle());
		Analytics.holder.get().getOnDemandEventTracker().viewShown(ViewName.seriesDetails, 
				PresentationType.modalPopup, DisplayType.list, "OnDemand",
				String.valueOf(vodSeries.getId()), ContentIdType.thePlatform);
	}

	/**
	 * Uses the caller's back button and title text directly.
	 */
	public TabletSeriesDetailDialog(Context context, VodSeries vodSeries, String backButtonTitle, String titleTitle) {
		super(context, R.style.Theme_Dialog_Translucent);
		configure(context, vodSeries, backButtonTitle, titleTitle);
		Analytics.holder.get().getOnDemandEventTracker().viewShown(ViewName.seriesDetails, 
				PresentationType.modalPopup, DisplayType.list, "OnDemand",
				String.valueOf(vodSeries.getId()), ContentIdType.thePlatform);
	}

	/**
	 * Precondition: the series needs at least one episode, because the first entry of
	 * getEpisodesOfAllSeasons() is bound at once.
	 */
	private void configure(Context context, VodSeries vodSeries, String backButtonTitle,
			String titleTitle) {
		this.series = vodSeries;
		this.context = context;
		setContentView(R.layout.vod_product_dialog_series);
		// On phones the dialog window is stretched to fill the screen; on tablets it keeps its
		// default size.
		if (!DeviceUtils.isTablet(context)) {
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		findViews();		
		// The views must be looked up before this bind, because it writes into them.
		bindEvent(series.getEpisodesOfAllSeasons().get(0));
		
		// The layout may have no back button, so it is optional; when present it only closes the
		// dialog.
		if (backButton != null) {
			this.backButton.setText(backButtonTitle);
			this.backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	private void findViews() {
		backButton = (Button) findViewById(R.id.phoneHeaderBackButton);
		showCard = (VodShowCard) findViewById(R.id.vodProductDialogShowCard);
		networkLogo = (UrlImageView) findViewById(R.id.networkLogo);
		titleView = (TextView) findViewById(R.id.vodProductDialogTitle);
		episodeCountView = (TextView) findViewById(R.id.vodProductDialogNumberOfEpisodes);
		descriptionView = (TextView) findViewById(R.id.vodProductDialogDescription);
		entitlementMessageView = (TextView) findViewById(R.id.vodProductDialogEntitlementMessage);
		episodeTitleView = (TextView) findViewById(R.id.vodProductDialogEpisodeTitle);
		seasonNumberView = (TextView) findViewById(R.id.vodProductDialogSeasonNumber);
		episodeNumberView = (TextView) findViewById(R.id.vodProductDialogEpisodeNumber);
		ratingIcon = (ImageView) findViewById(R.id.vodProductDialogRatingIcon);
		ccIcon = (ImageView) findViewById(R.id.vodProductDialogCCIcon);
		yearView = (TextView) findViewById(R.id.vodProductDialogYear);
		commonSenseIconText = (TextView) findViewById(R.id.commonSenseIconText);
		commonSenseText = (TextView) findViewById(R.id.commonSenseText);
		commonSenseLayout = (RelativeLayout) findViewById(R.id.commonSenseLayout);
		// attributesView wraps the container and depends on it being present in the layout. Its
		// rows are hidden right away, so empty fields stay hidden after the first bind.
		attributesView = new VodProductAttributes((ViewGroup)findViewById(R.id.vodProductDialogAttributes));
		attributesView.hideAllRows();
		seriesSeasonEpisodeTable = (VodSeriesSeasonEpisodeTable) findViewById(R.id.vodSeriesSeasonEpisodeTable);
		// Selections in the table come back through onEventSelected().
		seriesSeasonEpisodeTable.setOnVodEventSelectedListener(this);
	}
	
	@Override
	public void show() {
		// The table and header are filled only after super.show(), so construction alone binds
		// just the first episode's details.
		super.show();
		
		seriesSeasonEpisodeTable.setVodSeries(series);
		
		this.titleView.setText(series.getTitle());
		// The count spans every season; for example, seasons of 10 and 8 episodes give 18.
		int episodesOfAllSeasons = series.getEpisodesOfAllSeasons().size();
		setEpisodeCountText(episodeCountView, episodesOfAllSeasons);

		//Track as if it was the first episode clicked
		Analytics.holder.get().getOnDemandEventTracker().assetSelected(TrackingTrigger.viewLoad,
				series.getSeasons().get(0).getEpisodes().get(0), 0);

		// Requires the first season to hold at least one episode; otherwise get(0) throws
		// IndexOutOfBoundsException.
		bindPlaybackDetails(series.getSeasons().get(0).getEpisodes().get(0));
	}
	
	/**
	 * The close event is sent on every detach, whatever closed the dialog, and its reason is
	 * always userViewInteraction.
	 */
	@Override
	public void onDetachedFromWindow() {
		
		//Close when the dialog window is detached from its host window.
		Analytics.holder.get().getOnDemandEventTracker().viewClosed(CloseReason.userViewInteraction);
	}

	/**
	 * Full bind, used once from configure(). Unlike bindPlaybackDetails() it also sets the network
	 * logo and hands the event to the show card, so those two keep the first episode after later
	 * selections.
	 */
	private void bindEvent(final VodEvent event) {
		bindEpisodeInfo(event);
		attributesView.bindEvent(event);
		if (networkLogo != null) {
			// The logo URL is the network's image URI with a source-type parameter appended, sized
			// to the logo view.
			networkLogo.setUrl(ImageSize.buildImageUrl(event.getNetwork().getImageUri()+ "&sourceType=colorhybrid&", ImageSize.forView(networkLogo)));
		}
		
		if (!(event.isEntitled())){
			entitlementMessageView.setVisibility(View.VISIBLE);
		} else {
			entitlementMessageView.setVisibility(View.GONE);
		}
		
		showCard.setVodEvent(event);
	}

	@Override
	public void onEventSelected(VodEvent vodEvent, int episodeIndex) {
		selectedEvent = vodEvent;
		// Rows are hidden first, so attributes the new event lacks do not keep the previous
		// event's values.
		attributesView.hideAllRows();

		Analytics.holder.get().getOnDemandEventTracker().assetSelected(TrackingTrigger.user,
				selectedEvent, episodeIndex);			

		bindPlaybackDetails(selectedEvent);
	}

	/**
	 * Per-selection bind covering episode text, attributes, the entitlement message, the caption
	 * icon, the year and the rating. bindEpisodeInfo() replaces the show card's click listener, so
	 * a later click plays this event.
	 */
	private void bindPlaybackDetails(final VodEvent event) {
		bindEpisodeInfo(event);
		attributesView.bindEvent(event);

		if (!(event.isEntitled())){
			entitlementMessageView.setVisibility(View.VISIBLE);
		} else {
			entitlementMessageView.setVisibility(View.GONE);
		}
		
		if (event.getDetails().isClosedCaptioned()) {
			ccIcon.setVisibility(View.VISIBLE);
		} else {
			ccIcon.setVisibility(View.GONE);
		}
		
		// A year of 0 or less counts as unknown and shows as empty text; 2014 shows as "2014".
		if (event.getDetails().getYear()>0) {
			yearView.setText(event.getDetails().getYear()+"");
		} else {
			yearView.setText("");
		}
		
		Drawable ratingDrawable = RatingIcons.getRatingDrawable(getContext(),event.getDetails().getRating());
		ratingIcon.setImageDrawable(ratingDrawable);
	}

	/**
	 * Sets the description, title, season and episode labels and Common Sense data, then replaces
	 * the show card's click listener with one that plays this event.
	 */
	private void bindEpisodeInfo(final VodEvent event) {
		
		descriptionView.setText(event.getDetails().getShortDesc());

		episodeTitleView.setText(event.getTitle());

		// Season 0 means unknown. The label becomes INVISIBLE rather than GONE, so it still takes
		// up space; season 3 shows "Season 3".
		if (event.getDetails().getSeasonNumber()!=0) {
			seasonNumberView.setText("Season "+event.getDetails().getSeasonNumber());
			seasonNumberView.setVisibility(View.VISIBLE);
		} else { //hack to avoid having a shift in the episode title position
			seasonNumberView.setVisibility(View.INVISIBLE);
		}

		bindCommonSense(event);

		// Same rule as the season label: episode 5 shows "Ep 5", and 0 hides the label but keeps
		// its space.
		if (event.getDetails().getEpisodeNumber()!=0) {
			episodeNumberView.setText("Ep "+ event.getDetails().getEpisodeNumber());
			episodeNumberView.setVisibility(View.VISIBLE);
		} else { //hack to avoid having a shift in the episode title position
			episodeNumberView.setVisibility(View.INVISIBLE);
		}

		// Each bind installs a new listener, so only the most recently bound event can be played
		// from the card.
		showCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click on an event the user is not entitled to does nothing; the binders show
				// the entitlement message instead.
				if (event != null && event.isEntitled()) {
					Analytics.holder.get().getOnDemandEventTracker().contentPlayed(PlatformType.device, event);
					VodPlayerActivity.launch2(context, event, series.getTitle(), VodPlaybackState.VOD_PLAYBACK_STATE_STARTED);																		
				}
			}
		});
	}

	/**
	 * When the event has no Common Sense data, the views keep whatever the previous bind set.
	 */
	private void bindCommonSense(VodEvent event) {
		CommonSenseMedia commonSenseMedia = event.getDetails().getCommonSenseMedia();
		if (commonSenseMedia != null) {
			RatingsBinder.bindCommonSenseMedia(commonSenseMedia, commonSenseText, commonSenseIconText, commonSenseLayout);
		}
	}
	
	/**
	 * Searches the seasons in order, and the episodes within each, for the first event whose URI
	 * equals episodeUri, then selects that season and episode index in the table. With autoStart
	 * the show card's click is fired, which plays the event its listener was last bound to, and
	 * only if entitled. With no match the dialog is left unchanged.
	 */
	public void selectEpisodeByUri(String episodeUri, boolean autoStart) {
		boolean episodeFound = false;
		//First search the episode in the vod series object
		for(int season=0; season<series.getSeasons().size(); season++) {
			VodSeasons vodSeason = series.getSeasons().get(season);
			for (int episode=0; episode<vodSeason.getEpisodes().size(); episode++) {
				VodEvent vodEvent = vodSeason.getEpisodes().get(episode);
				
				if (vodEvent.getUri().equals(episodeUri)) {
					//found it. lets point it in the season episode list
					seriesSeasonEpisodeTable.clickOnSeason(season);
					seriesSeasonEpisodeTable.selectEpisodeAtIndex(episode);
					episodeFound = true;
					if (autoStart) {
						showCard.performClick();
					}
					// This break leaves only the episode loop; the flag below ends the season loop
					// as well.
					break;
				}
			}
			
			if (episodeFound) {
				break;
			}
		}
	}
}
