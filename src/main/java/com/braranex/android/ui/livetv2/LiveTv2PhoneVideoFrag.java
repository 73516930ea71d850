/*
 * A phone live-TV video fragment that overlays the current show's details and the channel logo on
 * the player, driven by events from the shared LiveTvModel. onCreateView looks up the overlay
 * views and registers a listener with LiveTvModel.holder. It also builds an AudioDimmer and loads
 * the slide animations. After that, channel, show and mode events flow through handleShowUpdate
 * and showShowInfo, which slide the info panel in and schedule it to slide out eight seconds
 * later. Refresh and reload events restore or dim the volume, and the accessibility button opens
 * an AccessibilityDialog whose toggles come back through the PlayerSettingsListener callbacks.
 */
package com.braranex.android.ui.livetv2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.livestreaming.StreamingShow;
import com.braranex.android.ui.player.AccessibilityDialog;
import com.braranex.android.ui.player.PlayerSettingsListener;
import com.braranex.android.ui.utils.AudioDimmer;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.UrlImageView;

public class LiveTv2PhoneVideoFrag extends LiveTvVideoFragment implements PlayerSettingsListener {

    private TextView showTitle;

    private TextView seasonText;
    private TextView episodeText;
    private TextView episodeTitleText;
    private TextView yearText;
    UrlImageView channelLogo;
    private View showInfoView;

    private ImageView accessibilityControls;
    AudioDimmer audioDimmer;
    private View parentalControlBlockedView;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Milliseconds the info panel stays up after sliding in before the scheduled slide-out runs;
     * 8000 gives eight seconds.
     */
    private final int hideDelayMs = 8000;

    /**
     * The currently open accessibility dialog, or null; showShowInfo and both toggle callbacks
     * check it before dismissing or rebuilding it.
     */
    private AccessibilityDialog playerDialog;


    /**
     * Receives LiveTvModel events once onCreateView registers it; its handlers use the views and
     * the dimmer set up there.
     */
    private LiveTvListener liveTvListener = new LiveTvListenerAdapter() {

        @Override
        public void onChannelChanged(StreamingChannel channel) {
            // A null channel leaves the logo and show details as they were.
            if (channel != null) {
                channelLogo.setUrl(ImageSize.buildImageUrl(channel.getLogoUrl(), ImageSize.forView(channelLogo)));

                // The channel's current show may be null, in which case handleShowUpdate blanks
                // the title and hides the other fields.
                handleShowUpdate(channel.getNowShow());
            }
        }

        @Override
        public void onModeChanged(LiveTvModel.LiveTvMode mode) {
            // Entering full screen undoes any dimming and reveals the panel, MiniGuide only
            // reveals it, and other modes change nothing here.
            switch (mode) {
                case FullScreen:
                    audioDimmer.restoreVolume();
                    showShowInfo();
                    break;
                case MiniGuide:
                    showShowInfo();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onShowLoaded(StreamingShow show) {
            // Skips the update when the fragment has no activity or its activity is finishing, so
            // views of a fragment being torn down are not touched.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            } else {
                handleShowUpdate(show);
            }

        }


        @Override
        public void onRefresh() {
            // Reload dims the audio and refresh restores it, so a reload followed by a refresh
            // ends at normal volume.
            audioDimmer.restoreVolume();
        }

        @Override
        public void onReload() {
            audioDimmer.dimVolume();
        }
    };


    /**
     * Fills the overlay from a show. The title is set even for null, as an empty string. Season
     * and episode appear only when nonzero, and the episode title and year only when non-null and
     * non-empty. Each hidden field uses GONE, so it takes no space. For example, season 0 with
     * episode 3 shows only "Ep 3". The method ends by revealing the panel.
     */
    public void handleShowUpdate(StreamingShow show) {
        showTitle.setText(show == null ? "" : show.getTitle());

        if (show != null && show.getSeasonNumber() != 0) {
            seasonText.setText("S " + String.valueOf(show.getSeasonNumber()));
            seasonText.setVisibility(View.VISIBLE);
        } else {
            seasonText.setVisibility(View.GONE);
        }

        if (show != null && show.getEpisodeNumber() != 0) {
            episodeText.setText("Ep " + String.valueOf(show.getEpisodeNumber()));
            episodeText.setVisibility(View.VISIBLE);
        } else {
            episodeText.setVisibility(View.GONE);
        }

        if (show != null && show.getEpisodeTitle() != null && !show.getEpisodeTitle().isEmpty()) {
            episodeTitleText.setText(show.getEpisodeTitle());
            episodeTitleText.setVisibility(View.VISIBLE);
        } else {
            episodeTitleText.setVisibility(View.GONE);
        }
        if (show != null && show.getYear() != null && !show.getYear().isEmpty()) {
            yearText.setText(show.getYear());
            yearText.setVisibility(View.VISIBLE);

        } else {
            yearText.setVisibility(View.GONE);
        }

        showShowInfo();
    }

    public LiveTv2PhoneVideoFrag() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The base fragment inflates the layout, and the lookups below expect these ids in it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        channelLogo = (UrlImageView) view.findViewById(R.id.liveTv2VideoChannelLogo);


        showTitle = (TextView) view.findViewById(R.id.liveTv2VideoShowTitle);
        // Each text field starts empty so nothing stale shows before the first show event arrives.
        showTitle.setText("");

        seasonText = (TextView) view.findViewById(R.id.liveTv2VideoSeason);
        seasonText.setText("");

        episodeText = (TextView) view.findViewById(R.id.liveTv2VideoEpisode);
        episodeText.setText("");

        episodeTitleText = (TextView) view.findViewById(R.id.liveTv2VideoEpisodeTitle);
        episodeTitleText.setText("");

        yearText = (TextView) view.findViewById(R.id.liveTv2AboveVideoYear);
        yearText.setText("");

        showInfoView = view.findViewById(R.id.liveTv2VideoShowInfo);
        parentalControlBlockedView = view.findViewById(R.id.liveTv2ParentalControlBlocked);
        accessibilityControls = (ImageView) view.findViewById(R.id.accessibilityControls);

        // Subscribes to the shared model; the listener's handlers rely on the views found above.
        LiveTvModel.holder.get().addListener(liveTvListener);


        accessibilityControls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccessibilityDialog();
            }
        });
        audioDimmer = new AudioDimmer(inflater.getContext(), 0.5f, 500);
        // This must run before showShowInfo, which uses the animations.
        loadAnimations();

        return view;
    }

    @Override
    public void onDestroy() {
        // Undoes any dimming left from a reload before the fragment goes away.
        audioDimmer.restoreVolume();
        super.onDestroy();
    }

    @Override
    public void stopPlayerIfNeeded() {
        super.stopPlayerIfNeeded();
        // After the base class stops playback, the host activity is closed as well, ending the
        // screen along with the player.
        getActivity().finish();
    }


    @Override
    protected void onBlockedChanged(boolean blocked) {
        // Shows the parental-control overlay while blocked and removes it from layout otherwise.
        if (blocked) {
            parentalControlBlockedView.setVisibility(View.VISIBLE);
        } else {
            parentalControlBlockedView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the slide-in and slide-out animations using the activity as context, so the fragment
     * must be attached.
     */
    private void loadAnimations() {

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.nav_slide_in_down);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.nav_slide_out_down);

    }

    /**
     * Reveals the info panel only when it is not already visible, so repeated calls while it is up
     * neither restart the animation nor schedule extra hides. For example, updates at 0 s and 5 s
     * leave the panel up until about 8 s.
     */
    final void showShowInfo() {

        if (showInfoView.getVisibility() != View.VISIBLE) {
            showInfoView.setVisibility(View.VISIBLE);
            showInfoView.startAnimation(slideInAnimation);
            showInfoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInfoView.startAnimation(slideOutAnimation);
                    // INVISIBLE keeps the panel's space in layout, and the visibility check above
                    // lets the next call slide it in again.
                    showInfoView.setVisibility(View.INVISIBLE);
                }
            }, hideDelayMs);
        }

        // An open accessibility dialog is rebuilt so it picks up fresh isPlayerReady and
        // isControlsVisible values.
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
            playerDialog = null;
            showAccessibilityDialog();
        }
    }

    private void showAccessibilityDialog() {
        // Each call builds a new dialog from the current player state with this fragment as its
        // listener; the reference is kept so later events can dismiss or rebuild it.
        playerDialog = new AccessibilityDialog(getActivity(), this, isPlayerReady(), isControlsVisible());
        playerDialog.show();
    }


    @Override
    public void onCaptionsToggled(boolean captionsEnabled) {
        // setMuted hands the flag to the player's setEnabled, its closed-captions switch.
        super.setMuted(captionsEnabled);

        // An open dialog closes when isControlsVisible reports false after the toggle.
        if (playerDialog != null && playerDialog.isShowing()) {
            if (!super.isControlsVisible()) {
                playerDialog.dismiss();
            }
        }
    }

    @Override
    public void onSapToggled(boolean descriptionsEnabled) {
        // setControlsVisible is the player's secondary-audio switch; the dialog closes when the
        // stream has no secondary audio (isControlsVisible).
        super.setControlsVisible(descriptionsEnabled);

        if (playerDialog != null && playerDialog.isShowing()) {
            if (!super.isControlsVisible()) {
                playerDialog.dismiss();
            }
        }
    }

}
