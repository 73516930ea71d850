/*
 * Shows the detail popup for one VOD event, with artwork, description, ratings, attribute rows, a
 * Play button and a Watch on TV button. Both constructors call setup, which inflates the layout,
 * looks up the views, fills them from the event and makes the back button dismiss. Play launches
 * the player in STARTED state when the event is entitled. Watch on TV reads the saved position to
 * flick playback to the default set-top box. Analytics records the view when the dialog is built
 * and its close when it detaches, and window focus changes refresh the resume-dependent labels.
 */
package com.braranex.android.ui.vod.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.ratings.CommonSenseMedia;
import com.braranex.android.service.ratings.RottenTomatoes;
import com.braranex.android.service.stb.FlickToSTBResponse;
import com.braranex.android.service.stb.FlickToStreamTask;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodInProgressEvent;
import com.braranex.android.service.vod.VodManager;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.RatingIcons;
import com.braranex.android.ui.utils.RatingsBinder;
import com.braranex.android.ui.utils.UrlImageView;
import com.braranex.android.ui.vod.VodPlaybackState;
import com.braranex.android.ui.vod.VodShowCard;
import com.braranex.android.ui.vod.player.VodPlayerActivity;
import com.braranex.android.util.AppLog;

import java.util.ArrayList;

public class VodProductDialog extends VodBaseDialog implements FlickToStreamTask.FlickCompletedListener {
    private static final String LOG_TAG = VodProductDialog.class.getSimpleName();
    
    private VodEvent event;
    private Button backButton;
    private TextView phoneHeaderText;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView ratingIcon;
    private ImageView ccIcon;
    private VodShowCard showCard;
    private UrlImageView networkLogo;
    private Button playButton;
    private Button watchOnTvButton;
    private TextView yearView;
    private VodProductAttributes attributes;
    /**
     * Together with navTitle, this lets playEvent title the player with the back-button text
     * instead of the episode title.
     */
    private boolean fromSeries = false;
    private String navTitle = "";
    
    private TextView entitlementMessage;
    private UrlImageView rottenRatingView;
    private TextView textRating, commonSenseIconText, commonSenseText, commonSenseSays;
    private RelativeLayout commonSenseLayout, rottenTomatoesLayout;
    private LinearLayout linearRating;
    private Context context;
    
    public VodProductDialog(Context context, VodEvent event, String backTitle, String titleText, boolean fromSeries) {
        super(context, R.style.Theme_Dialog_Translucent);
        // setup runs before fromSeries and navTitle are assigned, and nothing in setup reads them.
        setup(context, event, backTitle, titleText);
        this.context = context;        
        this.fromSeries = fromSeries;
        navTitle = backTitle;
        
        Analytics.holder.get().getOnDemandEventTracker().viewShown(
        	AnalyticsEnums.ViewName.contentDetails,
        	AnalyticsEnums.PresentationType.modalPopup,
        	AnalyticsEnums.DisplayType.plain,
        	"OnDemand",
        	String.valueOf(event.getId()),
        	AnalyticsEnums.ContentIdType.thePlatform);
        
    }
    
    public VodProductDialog(Context context, VodEvent event, ArrayList<String> navPath) {
        super(context, R.style.Theme_Dialog_Translucent);
        AppLog.info(LOG_TAG, "VodProductDialog() navPath=", navPath);
        // The navigation path is stored before setup, so previousTitle and lastTitle can read it
        // for the back button and the header.
        episodeTitles = navPath;
        this.context = context;
        
        setup(context, event, previousTitle(), lastTitle());
        
        // Tablets report the details as a popup and phones as a full page, matching the window
        // sizing in setup.
        AnalyticsEnums.PresentationType presentation =
                DeviceUtils.isTablet(context) ? AnalyticsEnums.PresentationType.modalPopup : AnalyticsEnums.PresentationType.page;
                Analytics.holder.get().getOnDemandEventTracker().viewShown(
            AnalyticsEnums.ViewName.contentDetails,
            presentation,
            AnalyticsEnums.DisplayType.plain,
            "OnDemand",
            String.valueOf(event.getId()),
            AnalyticsEnums.ContentIdType.thePlatform);
    }
    
    private void setup(Context context, VodEvent event, String backTitle, String titleText){
        this.event = event;
        this.context = context;
        
        // Views can only be found after setContentView, so every lookup follows it.
        setContentView(R.layout.vod_product_dialog);
        if (!DeviceUtils.isTablet(context)) {
            // On phones the dialog fills the screen, while tablets keep the size from the theme.
            getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        }
        
        // Order matters: the views are looked up first, then details and ratings are written into
        // them.
        bindViews();
        bindDetails();
        bindRatings();
        
        // The back button and header may be missing from the inflated layout, hence the null
        // checks.
        if (backButton != null) {
            backButton.setText(backTitle);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        
        if (phoneHeaderText != null) {
            phoneHeaderText.setText(titleText);
        }
    }
    
    public void playEvent(VodPlaybackState playbackState) {
        // A non-entitled event does nothing here, and bindDetails has already hidden its Play
        // button.
        if (event.isEntitled()) {
            Analytics.holder.get().getOnDemandEventTracker().contentPlayed(AnalyticsEnums.PlatformType.device, event);
            
            String title;
            if (fromSeries && navTitle != "") {
                title = navTitle;
            } else {
                title = event.getTitle();
            }
            
            VodPlayerActivity.launch2(context, event, title, playbackState);
        }
    }
    
    public void watchOnTv() {
        long vodAssetId = event.getId();
        VodInProgressEvent vodInProgressEvent = VodManager.instance.get().getPlaybackTracker().findByAssetId(vodAssetId);
        // Resumes on the TV from the saved position in seconds, or from 0 when this asset has no
        // in-progress record.
        long bookmark = vodInProgressEvent != null ? vodInProgressEvent.getPositionSec() : 0L;
        
        FlickToStreamTask flickTask = new FlickToStreamTask(
                StbManager.holder.get().getDefaultStb(), vodAssetId, bookmark,
                this);
        
        // Logs the selection with the asset id and the stream's provider asset id, and
        // dereferences getPlaylistStream.
        Analytics.holder.get().getOnDemandEventTracker().watchOnTvSelected(vodAssetId, event.getPlaylistStream().getProviderAssetID());
    }
    
    private void bindViews() {
        backButton = (Button) findViewById(R.id.phoneHeaderBackButton);
        phoneHeaderText = (TextView) findViewById(R.id.vodProductDiologPhoneHeaderText);
        showCard = (VodShowCard) findViewById(R.id.vodProductDialogShowCard);
        networkLogo = (UrlImageView) findViewById(R.id.networkLogo);
        playButton = (Button) findViewById(R.id.vodProductDialogPlayButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playEvent(VodPlaybackState.VOD_PLAYBACK_STATE_STARTED);
            }
        });
        
        watchOnTvButton = (Button) findViewById(R.id.watchOnTvButton);
        watchOnTvButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                watchOnTv();
            }
        });
        
        // Tapping the show card does the same as Play, starting in STARTED state.
        showCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playEvent(VodPlaybackState.VOD_PLAYBACK_STATE_STARTED);
            }
        });
        
        titleView = (TextView) findViewById(R.id.vodProductDialogTitle);
        descriptionView = (TextView)findViewById(R.id.vodProductDialogDescription);
        ratingIcon = (ImageView) findViewById(R.id.vodProductDialogRatingIcon);
        ccIcon = (ImageView) findViewById(R.id.vodProductDialogCCIcon);
        yearView = (TextView) findViewById(R.id.vodProductDialogYear);
        entitlementMessage = (TextView) findViewById(R.id.vodEntitlementMessage);
        linearRating = (LinearLayout) findViewById(R.id.linearRating);
        rottenRatingView = (UrlImageView) findViewById(R.id.rottenRating);
        textRating = (TextView)findViewById(R.id.textRating);
        commonSenseIconText = (TextView) findViewById(R.id.commonSenseIconText);
        commonSenseText = (TextView) findViewById(R.id.commonSenseText);
        rottenTomatoesLayout = (RelativeLayout) findViewById(R.id.rottenTomatoesLayout);
        commonSenseLayout = (RelativeLayout) findViewById(R.id.commonSenseLayout);
        commonSenseSays = (TextView) findViewById(R.id.commonSenseSays);
        // Rows are hidden here so that bindDetails reveals only the ones with values.
        attributes = new VodProductAttributes((ViewGroup) findViewById(R.id.vodProductDialogAttributes));
        attributes.hideAllRows();
    }
    
    @Override
    public void show() {
        super.show();
    }
    
    private void bindRatings() {       
        bindCommonSense();
        bindRottenTomatoes();
    }
    
    private void bindRottenTomatoes() {
        RottenTomatoes rottenTomato =event.getDetails().getRottenTomatoes();
        // Without a rating, its layout is left as inflated.
        if(rottenTomato != null) {        
            RatingsBinder.bindRottenTomatoes(rottenTomato, linearRating,
                    rottenTomatoesLayout, rottenRatingView, textRating);
        }
    }
    
    private void bindCommonSense() {
        CommonSenseMedia commonSenseMedia = event.getDetails().getCommonSenseMedia();
        if(commonSenseMedia!=null) {          
            RatingsBinder.bindCommonSenseMedia(commonSenseMedia, commonSenseText, 
                    commonSenseIconText, commonSenseLayout);
            // The shared ratings row is shown whenever Common Sense data exists. The Rotten
            // Tomatoes binder receives the same row and handles it itself.
            linearRating.setVisibility(View.VISIBLE);
        }
    }
    
    private void bindDetails() {
        titleView.setText(event.getTitle());
        descriptionView.setText(event.getDetails().getLongDesc());
        
        // A year of 0 or less shows blank text rather than a number.
        if (event.getDetails().getYear() > 0) {
            yearView.setText("" + event.getDetails().getYear());
        } else {
            yearView.setText("");
        }
        
        if (networkLogo != null) {
            // Dereferences getNetwork. The fixed query part is appended before ImageSize adds
            // sizing for the logo view.
            String url= event.getNetwork().getImageUri();
            url += "&sourceType=colorhybrid&";
            url = ImageSize.buildImageUrl(url, ImageSize.forView(networkLogo));
            networkLogo.setUrl(url);
        }
        
        showCard.setVodEvent(event);
        
        // When the event is not entitled, the message replaces both buttons. When it is entitled,
        // Play stays visible and Watch on TV needs all four conditions, with the default STB
        // checked for null before isFlickable.
        if (!event.isEntitled()) {
            entitlementMessage.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            watchOnTvButton.setVisibility(View.GONE);
        } else {
            if (event.isAvialableOnISAVod() && ServiceManager.isFlickToStreamEnabled2()
                    && StbManager.holder.get().getDefaultStb() != null && StbManager.holder.get().getDefaultStb().isFlickable()) {
                watchOnTvButton.setVisibility(View.VISIBLE);
            } else {
                watchOnTvButton.setVisibility(View.GONE);
            }
        }

        ratingIcon.setImageDrawable(RatingIcons.getRatingDrawable(getContext(), event.getDetails().getRating()));
        
        if (event.getDetails().isClosedCaptioned()) {
            ccIcon.setVisibility(View.VISIBLE);
        } else {
            ccIcon.setVisibility(View.GONE);
        }
        
        // Both labels switch to resume wording when the event can be resumed.
        updateWatchOnTvLabel();
        updatePlayButtonLabel();
        
        attributes.bindEvent(event);
    }
    
    private void updatePlayButtonLabel() {
        if (!event.canBeResumed()) {
            this.playButton.setText(R.string.vodWatchNow);
        } else {
            this.playButton.setText(R.string.vodResume);
        }
    }
    
    private void updateWatchOnTvLabel() {
        if (!event.canBeResumed()) {
            watchOnTvButton.setText(R.string.watchOnTVButton);
        } else {
            watchOnTvButton.setText(R.string.resumehOnTVButton);
        }
    }
    
    private void fitBackButton() {
        if ((networkLogo != null) && (backButton != null)) {
            // Example: a logo left edge at 300 px and a back button right edge at 340 px shrink
            // the button to 300 px on a single line. Without overlap the button is left unchanged.
            if (networkLogo.getLeft() < backButton.getRight()) {
                backButton.setWidth(networkLogo.getLeft());
                backButton.setSingleLine();
            }
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // Gaining focus while services are not ready closes the dialog. Otherwise, including on
        // focus loss, the back button is refitted now that the layout is done, and the labels
        // refresh because resume state may have changed after playback.
        if (hasFocus && !ServiceManager.isReady()) {
            dismiss();
        } else {
            fitBackButton();
            updatePlayButtonLabel();
            updateWatchOnTvLabel();
            // Forces the show card to redraw with the current data.
            showCard.invalidate();
        }
    }

    @Override
    public void flickToSTBCompleted(FlickToSTBResponse response, Throwable t, boolean success) {
        // not used
    }
    
    @Override
    public void onDetachedFromWindow() {
        // Records the close as a user interaction whenever the window detaches.
        Analytics.holder.get().getOnDemandEventTracker().viewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
    }
}
