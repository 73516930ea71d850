/*
 * Shows a pop-up of actions for one guide channel, built in full in the constructor. It sets the
 * call sign, number and logo, then wires each button; every action button does its work and then
 * dismisses the dialog. Watch Here launches live playback on the device. Watch on TV tunes the
 * default set-top box, and the result comes back later through onTuneCompleted. The two favorite
 * buttons show or hide based on ChannelService. The host Activity must implement FavoriteListener
 * and, for tune errors, DialogHandler, because the dialog casts it to both. Analytics logs the
 * view as shown on construction and as closed in onStop.
 */
package com.braranex.android.ui.guide;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.capabilities.CapabilityType;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.livestreaming.LiveStreamingService;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.service.stb.TuneStbResponse;
import com.braranex.android.service.stb.TuneStbTask;
import com.braranex.android.ui.base.BHNApplication;
import com.braranex.android.ui.base.DialogHandler;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.home.LiveVodLauncher;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.UrlImageView;

/**
 * Implements TuneCompletedListener so the tune task started in tuneOnTv can report its outcome
 * back to this dialog.
 */
public class ChannelDialog extends Dialog implements TuneStbTask.TuneCompletedListener {
    private static final String TAG = ChannelDialog.class.getSimpleName();

    /**
     * Optional callback for the network button. When it is null, tapping that button only
     * dismisses the dialog.
     */
    public interface NetworkListener {
        void onNetworkClick();
    }

    private TvChannel channel;
    private FavoriteListener favoriteListener;
    private Activity activity;
    private NetworkListener networkListener;

    /**
     * The context is cast to FavoriteListener below and later to DialogHandler, so it must
     * implement both. The index argument is not read here.
     */
    public ChannelDialog(Activity context, TvChannel channel, final int index, NetworkListener networkListener) {
        super(context, R.style.Theme_Dialog_Translucent);
        this.activity = context;
        this.channel = channel;
        this.networkListener = networkListener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_channel_dialog);
        // Tapping outside dismisses the dialog, which still reaches onStop and logs the close
        // event.
        setCanceledOnTouchOutside(true);

        TextView callSignText = ((TextView) findViewById(R.id.guideChannelDialogCallLetters));
        callSignText.setText(channel.getCallSign());

        TextView channelNumberText = ((TextView) findViewById(R.id.guideChannelDialogChannelNumber));
        channelNumberText.setText(channel.getChannelIdWithLeadingZeros(0));

        // Each setup step looks up its view by id, so it must run after setContentView.
        setupLogo();
        setupWatchHereButton();
        setupWatchOnTvButton();
        setupFavoriteButton();
        setupClearFavoriteButton();
        setupNetworkButton();

        // Assigning the listener after the buttons are wired is fine, because favoriteListener is
        // only read inside a click handler, which cannot fire before the constructor returns.
        setFavoriteListener((FavoriteListener) context);
        Analytics.holder.get().getGuideEventTracker().viewShown(
                AnalyticsEnums.ViewName.channel, AnalyticsEnums.PresentationType.modalPopup, AnalyticsEnums.DisplayType.plain);
    }

    private void setupLogo() {

        UrlImageView channelLogoImageView = (UrlImageView) findViewById(R.id.guideChannelDialogIcon);
        channelLogoImageView.setImageDrawable(null);

        if (channel.getLogoUrl() != null) {
            String logoUrl = channel.getLogoUrl();
            String correctSizeLogoUrl = ImageSize.buildImageUrl(logoUrl, ImageSize.forView(channelLogoImageView));
            channelLogoImageView.setUrl(correctSizeLogoUrl);
        }
    }

    private void setupWatchHereButton() {
        Button watchHere = (Button) findViewById(R.id.guideChannelDialogWatchHereButton);

        // A stream id that is null, empty or the literal text "null" hides the button. Otherwise
        // the button is only made visible when every nested check passes, and it keeps its layout
        // visibility if any check fails.
        if (channel.getStreamTmsId() != null && !channel.getStreamTmsId().equalsIgnoreCase("null") && channel.getStreamTmsId().length() > 0) {

            if (BHNApplication.getInstance().isSdkVersionAtLeast8()) {
                // If the user can watch live
                if (CapabilitiesService.SERVICE.get().canWatchLive()) {
                    // And we're in-home
                    // Or this specific channel is available out of home (a channel missing from
                    // the streaming list is not)
                    StreamingChannel streamingChannel = LiveStreamingService.instance.get().getChannelList().getChannelByTmsId(channel.getStreamTmsId());
                    // && binds tighter than ||, so being in home always qualifies. Out of home,
                    // the channel must be in the streaming list and marked available out of home.
                    if (NetworkStatusService.instance.get().getStatus() == NetworkStatus.IN_HOME ||
                            streamingChannel != null && streamingChannel.isAvailableOutOfHome()) {

                        watchHere.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            watchHere.setVisibility(View.GONE);
        }

        // Dismissal happens after the launch call, so the launch uses the stored activity rather
        // than the dialog's window.
        watchHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchChannelHere();
                ChannelDialog.this.dismiss();
            }
        });
    }

    private void setupWatchOnTvButton() {

        Button watchOnTV = (Button) findViewById(R.id.guideChannelDialogWatchOnTvButton);

        // Hands the button to DeviceUtils with the TuneToChannel capability, so its state follows
        // that capability rather than being set here.
        DeviceUtils.applyCapability(watchOnTV, CapabilityType.TuneToChannel);

        watchOnTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuneOnTv();
                ChannelDialog.this.dismiss();
            }
        });
    }

    private void setupFavoriteButton() {
        Button favoriteButton = (Button) findViewById(R.id.guideChannelDialogMakeFavoriteButton);

        // The make-favorite and clear-favorite buttons use opposite visibility from the same
        // isFavorite check, so one shows for a non-favorite and the other for a favorite.
        favoriteButton.setVisibility(!ChannelService.SERVICE.get().isFavorite(channel) ? View.VISIBLE : View.GONE);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent before the favorite list changes, with true meaning
                // added.
                Analytics.holder.get().getGuideEventTracker().channelFavoriteToggled(true, AnalyticsEnums.ChannelIdType.ServiceID, channel);
                ChannelService.SERVICE.get().addFavorite(channel);

                ChannelDialog.this.dismiss();
            }
        });
    }

    private void setupClearFavoriteButton() {
        Button clearFavoriteButton = (Button) findViewById(R.id.guideChannelDialogClearFavoriteButton);

        clearFavoriteButton.setVisibility(ChannelService.SERVICE.get().isFavorite(channel) ? View.VISIBLE : View.GONE);
        clearFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent with false to mark removal, before the channel
                // leaves the favorites.
                Analytics.holder.get().getGuideEventTracker().channelFavoriteToggled(false, AnalyticsEnums.ChannelIdType.ServiceID, channel);
                ChannelService.SERVICE.get().removeFavorite(channel);

                // Only clearing notifies the host. Adding a favorite just dismisses the dialog.
                favoriteListener.onFavoriteCleared();
                ChannelDialog.this.dismiss();
            }
        });
    }

    private void watchChannelHere() {

        LiveVodLauncher.launchLiveTv(activity, true, channel.getStreamTmsId());
    }

    private void tuneOnTv() {
        Stb stb = StbManager.holder.get().getDefaultStb();
        // The toast appears before the tune starts, so it shows even if the tune later fails.
        Toast.makeText(getContext(), "Tuning channel " + channel.getChannelNumber() + " on TV " + stb.getNameOrMac(), Toast.LENGTH_LONG).show();

        Analytics.holder.get().getGuideEventTracker().trackChannelTune(channel.getChannelId());
        // Passes this dialog as the TuneCompletedListener. The result can arrive after the click
        // handler has already dismissed the dialog, so onTuneCompleted relies on the stored
        // activity.
        new TuneStbTask(stb, channel.getChannelId(), this);
    }

    // implements TuneCompletedListener
    @Override
    public void onTuneCompleted(TuneStbResponse response, Throwable error, boolean cancelled) {
        // Failure means either a thrown error or a response that flags an error. The cancelled
        // flag is not read. For example, a null response with a null error gives success true,
        // while a response whose getError() is true gives false.
        boolean success = !(response != null && response.getError() || error != null);
        Analytics.holder.get().getGuideEventTracker().trackTuneResult(success);

        // The error alert goes through the activity cast to DialogHandler, since this dialog may
        // already be dismissed.
        if (!success) {
            ((DialogHandler) activity).showDialog(new AlertDialogBuilder(activity)
                    .setTitle(R.string.watchOnTVErrorDialogTitle)
                    .setMessage("Unable to tune this channel on TV at this time. Please try again later."));
        }
    }

    private void setupNetworkButton() {
        Button networkButton = (Button) findViewById(R.id.guideChannelDialogNetworkButton);
        networkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNetworkClicked();
                ChannelDialog.this.dismiss();
            }
        });
    }

    private void onNetworkClicked() {
        // The null check lets callers omit the listener. The click handler dismisses either way.
        if (null != networkListener) {
            networkListener.onNetworkClick();
        }
    }

    public void setFavoriteListener(FavoriteListener favoriteListener) {
        this.favoriteListener = favoriteListener;
    }

    @Override
    protected void onStop() {
        // This runs on every dismissal, including after button actions, and always reports
        // userViewInteraction as the close reason.
        Analytics.holder.get().getGuideEventTracker().viewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
        super.onStop();
    }

}
