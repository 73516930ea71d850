/*
 * Shows the tablet video with an overlay of channel and show details, kept in sync through a
 * listener on the shared LiveTvModel. Channel changes refresh the logo, call sign, number and show
 * text. Full-screen mode hides the overlay and mini-guide mode shows it again. Buttons either
 * republish the current show to the model or open an accessibility dialog, whose caption and
 * secondary audio callbacks update the player and dismiss the dialog once controls are no longer
 * visible. Stopping the player returns the model to mini-guide mode.
 */
package com.braranex.android.ui.livetv2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.livestreaming.StreamingShow;
import com.braranex.android.ui.livetv2.LiveTvModel.LiveTvMode;
import com.braranex.android.ui.player.AccessibilityDialog;
import com.braranex.android.ui.player.PlayerSettingsListener;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.UrlImageView;

public class LiveTv2TabletVideoFrag extends LiveTvVideoFragment implements PlayerSettingsListener {

  View showInfoView;
  View aboveVideoView;

  TextView channelNumberView;
  TextView callSignView;
  private TextView titleView;
  private TextView episodeTitleView;
  private TextView episodeView;
  private TextView seasonView;
  private TextView descriptionView;
  private TextView yearView;
  UrlImageView logoView;
  private ImageView vodButton;
  private TextView vodTextView;
  private View parentalControlView;
  private ImageView accessibilityButton;

  private AccessibilityDialog accessibilityDialog;

  /**
   * A null channel leaves the overlay unchanged, and show loads are applied only while the
   * activity exists and is not finishing.
   */
  private LiveTvListener dataListener = new LiveTvListenerAdapter() {
    @Override
    public void onChannelChanged(StreamingChannel currentChannel) {
      if ( currentChannel != null ) {
        handleShowUpdate(currentChannel.getNowShow());
        logoView.setUrl(ImageSize.buildImageUrl(currentChannel.getLogoUrl(), ImageSize.forView(logoView)));
        callSignView.setText(currentChannel.getCallSign());
        channelNumberView.setText(currentChannel.getChannelNumber());
      }
    }

    @Override
    public void onModeChanged(LiveTvMode mode) {
      switch(mode) {
        case FullScreen:
          aboveVideoView.setVisibility(View.GONE);
          showInfoView.setVisibility(View.GONE);
          break;
        case MiniGuide:
          aboveVideoView.setVisibility(View.VISIBLE);
          showInfoView.setVisibility(View.VISIBLE);
          break;
      }
    }

    @Override
    public void onShowLoaded(StreamingShow show) {
      if ( getActivity() != null && !getActivity().isFinishing() ) {
        handleShowUpdate(show);
      }
    }
  };

  /**
   * A null show blanks the title and description and hides every optional field. A season or
   * episode number of 0, and a null or empty episode title or year, count as absent: season 3 with
   * episode 0 shows only "Season 3".
   */
  void handleShowUpdate(StreamingShow show) {

    descriptionView.setText(show == null ? "" : show.getLongestDescription());
    titleView.setText(show == null ? "" : show.getTitle());
    if( (show != null) && (show.getSeasonNumber() != 0) ) {
      seasonView.setText("Season " + show.getSeasonNumber());
      seasonView.setVisibility(View.VISIBLE);
    } else {
      seasonView.setVisibility(View.GONE);
    }
    if( (show != null) && (show.getEpisodeNumber() != 0) ) {
      episodeView.setText("Episode " + show.getEpisodeNumber());
      episodeView.setVisibility(View.VISIBLE);
    } else {
      episodeView.setVisibility(View.GONE);
    }
    if( (show != null) && (show.getEpisodeTitle() != null) && !show.getEpisodeTitle().isEmpty() ) {
      episodeTitleView.setText(show.getEpisodeTitle());
      episodeTitleView.setVisibility(View.VISIBLE);
    } else {
      episodeTitleView.setVisibility(View.GONE);
    }
    if ( (show != null) && (show.getYear() != null) && !show.getYear().isEmpty() ) {
      yearView.setText(show.getYear());
      yearView.setVisibility(View.VISIBLE);
    } else {
      yearView.setVisibility(View.GONE);
    }
    // The button and its label are always shown or hidden together, both following VOD
    // availability.
    vodButton.setVisibility(show != null && show.isAvailableAsVod() ? View.VISIBLE : View.GONE);
    vodTextView.setVisibility(show == null || !show.isAvailableAsVod() ? View.GONE : View.VISIBLE);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class inflates the layout; each text field is cleared so nothing shows until a
    // channel or show is applied.
    View ret = super.onCreateView(inflater, container, savedInstanceState);
    
    descriptionView = (TextView) ret.findViewById(R.id.liveTv2VideoShowDescription);
    descriptionView.setText("");
    showInfoView = ret.findViewById(R.id.liveTv2VideoShowInfo);
    aboveVideoView = ret.findViewById(R.id.liveTv2AboveVideo);
    channelNumberView = (TextView) ret.findViewById(R.id.liveTv2AboveVideoChannel);
    channelNumberView.setText("");
    callSignView = (TextView) ret.findViewById(R.id.liveTv2AboveVideoCallsign);
    callSignView.setText("");
    titleView = (TextView) ret.findViewById(R.id.liveTv2AboveVideoTitle);
    titleView.setText("");
    episodeTitleView = (TextView) ret.findViewById(R.id.liveTv2AboveVideoEpisodeTitle);
    episodeTitleView.setText("");
    episodeView = (TextView) ret.findViewById(R.id.liveTv2AboveVideoEpisode);
    episodeView.setText("");
    seasonView = (TextView) ret.findViewById(R.id.liveTv2AboveVideoSeason);
    seasonView.setText("");
    yearView = (TextView) ret.findViewById(R.id.liveTv2AboveVideoYear);
    yearView.setText("");
    logoView = (UrlImageView) ret.findViewById(R.id.liveTv2AboveVideoLogo);
    vodButton = (ImageView) ret.findViewById(R.id.liveToVodButtonVideo);
    vodTextView = (TextView) ret.findViewById(R.id.liveToVodText);
    parentalControlView = ret.findViewById(R.id.liveTV2ParentalControlBlocked);

    accessibilityButton  = (ImageView) ret.findViewById(R.id.accessibilityControls);

    vodButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Republishes the current channel's now-showing program to the model and requires a
        // current channel.
        LiveTvModel.holder.get().notifyNowShowChanged(LiveTvModel.holder.get().getCurrentChannel().getNowShow());
      }
    });

    accessibilityButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // A new dialog is built on each tap from the current player-ready and controls-visible
        // states, with this fragment receiving its toggles.
        accessibilityDialog = new AccessibilityDialog(getActivity(), LiveTv2TabletVideoFrag.this,isPlayerReady(),isControlsVisible());
        accessibilityDialog.show();

      }
    });

    // Registered only after every view is bound, because each callback writes to those views.
    LiveTvModel.holder.get().addListener(dataListener);
    return ret;
  }

  @Override
  public void stopPlayerIfNeeded() {
    super.stopPlayerIfNeeded();
    // After stopping, switching the model to mini-guide mode makes the mode listener show the
    // overlay again.
    LiveTvModel.holder.get().setMode(LiveTvMode.MiniGuide);
  }

  @Override
  protected void onBlockedChanged(boolean banned) {
     if (banned){
       parentalControlView.setVisibility(View.VISIBLE);
     }else{
       parentalControlView.setVisibility(View.GONE);
     }


  }

  @Override
  public void onCaptionsToggled(boolean showCaptions) {

    super.setMuted(showCaptions);

    // setMuted turns the player's closed captions on or off; the accessibility dialog is
    // dismissed when the stream has no secondary audio (isControlsVisible).
    if(accessibilityDialog != null && accessibilityDialog.isShowing() && !super.isControlsVisible()){
       accessibilityDialog.dismiss();
    }


  }

  @Override
  public void onSapToggled(boolean sapIsEnabled) {

    // Controls visibility follows the secondary audio flag, and when the player then reports
    // controls hidden, an open accessibility dialog is dismissed.
    super.setControlsVisible(sapIsEnabled);

    if(accessibilityDialog != null && accessibilityDialog.isShowing() && !super.isControlsVisible()){
        accessibilityDialog.dismiss();
    }

  }
}
