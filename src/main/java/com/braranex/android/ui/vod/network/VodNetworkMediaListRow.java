/*
 * Shows one VOD event as a list row. onFinishInflate looks up the child views once, and
 * configureNetworkListMediaItem fills them from the event and picks the right-hand icon. onTouch
 * on that icon starts playback. The row keeps the last configured event and onTouch reads it, so
 * configure must run before the icon can be tapped.
 */
package com.braranex.android.ui.vod.network;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.RatingIcons;
import com.braranex.android.ui.vod.VodPlaybackState;
import com.braranex.android.ui.vod.VodShowCard;
import com.braranex.android.ui.vod.player.VodPlayerActivity;
import com.braranex.android.util.Strings;

public class VodNetworkMediaListRow extends RelativeLayout implements View.OnTouchListener {
	
	private static final String EXTRA_NAME_VOD_EVENT = "vodevent";
	private static final String EXTRA_NAME_VOD_TITLE = "vodTitle";
	
	/**
	 * Kept separately from getContext() and passed to the DeviceUtils checks and to the player
	 * launch.
	 */
	private Context context;
	
	private TextView vodNetworkMediaListItemTitle;
	private ImageView vodNetworkListItemRatingIcon;
	private TextView vodNetworkListItemGenre;
	private TextView vodNetworkListItemYear;
	private ImageView playOrEntitlementsIcon;
	private VodShowCard vodNetworkListItemImageView;
	
	/**
	 * The last event passed to configureNetworkListMediaItem, or null until then.
	 */
	private VodEvent vodEvent;
	
	public VodNetworkMediaListRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public VodNetworkMediaListRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public VodNetworkMediaListRow(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the row's children exist; until then every view field is null.
		vodNetworkMediaListItemTitle = (TextView) this.findViewById(R.id.vodNetworkMediaListItemTitle);
		vodNetworkListItemRatingIcon = (ImageView) this.findViewById(R.id.vodNetworkListItemRatingIcon);
		vodNetworkListItemGenre = (TextView) this.findViewById(R.id.vodNetworkListItemGenre);
		vodNetworkListItemYear = (TextView) this.findViewById(R.id.vodNetworkListItemYearTextView);
		playOrEntitlementsIcon = (ImageView) this.findViewById(R.id.playOrEntitlementsIcon);
		vodNetworkListItemImageView = (VodShowCard) this.findViewById(R.id.vodNetworkListItemImageView);
	}
	
	/**
	 * The title, play icon and rating views are used without null checks, so the layout must
	 * provide them. The genre, year and image views are optional.
	 */
	public void configureNetworkListMediaItem(VodEvent vodEvent) {
		this.vodEvent = vodEvent;
		vodNetworkMediaListItemTitle.setText(vodEvent.getTitle());
		
		if (vodNetworkListItemImageView != null) {
			vodNetworkListItemImageView.setVodEvent(vodEvent);
		}
		
		if (vodNetworkListItemGenre != null) {
			// A null or empty genre list clears the text, so a recycled row shows no old genres.
			if (vodEvent.getDetails().getGenreStrings() == null || vodEvent.getDetails().getGenreStrings().isEmpty()) {
				vodNetworkListItemGenre.setText("");	
			} else {
				vodNetworkListItemGenre.setText(Strings.join(vodEvent.getDetails().getGenreStrings(), 2));
			}
		}
		
		if (vodNetworkListItemYear != null) {
			// A year of 0 or less is treated as unknown and shown as blank.
			if (vodEvent.getDetails().getYear() > 0) {
				vodNetworkListItemYear.setText(String.valueOf(vodEvent.getDetails().getYear()));
			} else {
				vodNetworkListItemYear.setText("");
			}
		}

		// The icon rules are checked in order. An event that is not entitled shows the key with no
		// touch handling. An episode list shows the arrow on phones and hides the icon on tablets.
		// A device without playback shows the arrow. Otherwise the play icon is shown and this row
		// handles its touches. Only this last case sets the touch listener, so only it can launch
		// the player.
		if (!vodEvent.isEntitled()) {
			playOrEntitlementsIcon.setImageDrawable(getResources().getDrawable(R.drawable.vod_key));
			playOrEntitlementsIcon.setVisibility(View.VISIBLE);
			playOrEntitlementsIcon.setOnTouchListener(null);
		} else if (vodEvent.getType().equals(VodEvent.EventType.EPISODE_LIST)) {
			if (DeviceUtils.isTablet(context)) {
				playOrEntitlementsIcon.setImageDrawable(null);
				playOrEntitlementsIcon.setVisibility(View.GONE);
			}
			else {
				playOrEntitlementsIcon.setImageResource(R.drawable.arrow_vod);
				playOrEntitlementsIcon.setVisibility(View.VISIBLE);	
			}
			playOrEntitlementsIcon.setOnTouchListener(null);
		} else if (!DeviceUtils.isPlaybackSupported(context)) {
			playOrEntitlementsIcon.setImageDrawable(getResources().getDrawable(R.drawable.arrow_vod));
			playOrEntitlementsIcon.setOnTouchListener(null);
		} else {
			playOrEntitlementsIcon.setImageDrawable(getResources().getDrawable(R.drawable.vod_play_icon_list));
			playOrEntitlementsIcon.setVisibility(View.VISIBLE);
			playOrEntitlementsIcon.setOnTouchListener(this);
		}
		
		// The rating icon is set last, after whichever branch above ran.
		setRatingImage(vodEvent);
	}
		
	public void prepareForReuse() {
		
	}

	private void setRatingImage(VodEvent vodEvent) {
		// The drawable comes from RatingIcons for the event's rating.
		vodNetworkListItemRatingIcon.setImageDrawable(RatingIcons.getRatingDrawable(getContext(), vodEvent.getDetails().getRating()));
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		// Only ACTION_UP triggers playback, so one tap launches the player once and a scroll, which
		// cancels the touch, launches nothing. Entitlement and parental restriction are checked
		// again at touch time.
		if (motionEvent.getAction() == MotionEvent.ACTION_UP && vodEvent.isEntitled()  && !vodEvent.isParentalRestricted()) {
			Analytics.holder.get().getOnDemandEventTracker().contentPlayed(AnalyticsEnums.PlatformType.device, this.vodEvent);
			VodPlayerActivity.launch2(context, vodEvent, vodEvent.getTitle(), VodPlaybackState.VOD_PLAYBACK_STATE_STARTED);
		}
		// Taking the down lets the up arrive here.
		return motionEvent.getAction() == MotionEvent.ACTION_DOWN;
	}

}
