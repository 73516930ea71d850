/*
 * Renders the series summary at the top of the phone list: show card, title, episode count,
 * entitlement notice, rating icon, year and the Common Sense Media block. Child views are looked
 * up once in onFinishInflate, so binding works only on a row inflated from its layout. Every
 * per-episode detail comes from the first episode across all seasons.
 */
package com.braranex.android.ui.vod.series.phone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.ratings.CommonSenseMedia;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodSeries;
import com.braranex.android.ui.utils.RatingIcons;
import com.braranex.android.ui.utils.RatingsBinder;
import com.braranex.android.ui.vod.VodShowCard;
import com.braranex.android.ui.vod.dialog.VodBaseDialog;

public class VodPhoneSeriesInfoRow extends LinearLayout{
	private VodShowCard showCardImageView;
	private TextView titleTextView;
	private TextView numberOfEpisodesTextView;
	private TextView entitledMessage;
	private ImageView ratingIconImageView;
	private TextView yearTextView;
	private TextView commonSenseIconText;
	private TextView commonSenseText;
	private RelativeLayout commonSenseLayout;

	public VodPhoneSeriesInfoRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VodPhoneSeriesInfoRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VodPhoneSeriesInfoRow(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showCardImageView = (VodShowCard)findViewById(R.id.vodProductDialogShowCard);
		titleTextView = (TextView)findViewById(R.id.vodProductDialogTitle);
		numberOfEpisodesTextView =(TextView)findViewById(R.id.vodProductDialogNumberOfEpisodes);
		entitledMessage = (TextView)findViewById(R.id.vodProductDialogEntitlementMessage);
		ratingIconImageView = (ImageView)findViewById(R.id.vodProductDialogRatingIcon);
		yearTextView = (TextView)findViewById(R.id.vodProductDialogYear);
		commonSenseIconText = (TextView)findViewById(R.id.commonSenseIconText);
		commonSenseText = (TextView)findViewById(R.id.commonSenseText);
		commonSenseLayout = (RelativeLayout) findViewById(R.id.commonSenseLayout);

	}

	public void bindSeriesVodEvent(VodSeries series, int episodeCount) {
		
		// Nothing is bound unless the service manager reports ready, which leaves the inflated
		// defaults in place.
		if(ServiceManager.isReady())
		{
		// At least one episode is required; get(0) throws on an empty list.
		VodEvent vodEvent = series.getEpisodesOfAllSeasons().get(0);
		showCardImageView.setVodEvent(vodEvent);
		populateCommonSense(vodEvent);
		// The entitlement message appears only when the first episode is not entitled.
		if(!vodEvent.isEntitled()){
			entitledMessage.setVisibility(View.VISIBLE);	
		}
		else{
			entitledMessage.setVisibility(View.GONE);
		}
		titleTextView.setText(series.getTitle());
		
		ratingIconImageView.setImageDrawable(RatingIcons.getRatingDrawable(getContext(), vodEvent.getDetails().getRating()));
		// The count shown comes from the caller rather than from the series.
		VodBaseDialog.setEpisodeCountText(numberOfEpisodesTextView, episodeCount);
		// A year of 0 is treated as unknown and clears the text.
		if( vodEvent.getDetails().getYear() != 0){
			yearTextView.setText(vodEvent.getDetails().getYear()+"");
		}
		else{
			yearTextView.setText("");
		}
	  }
	}
	
	private void populateCommonSense(VodEvent vodEvent) {
		CommonSenseMedia commonSenseMedia = vodEvent.getDetails().getCommonSenseMedia();
		// Without Common Sense Media data, the block is left as inflated rather than hidden.
		if (commonSenseMedia != null) {

			RatingsBinder.bindCommonSenseMedia(commonSenseMedia, commonSenseText, commonSenseIconText,
					commonSenseLayout);
		}

	}
}
