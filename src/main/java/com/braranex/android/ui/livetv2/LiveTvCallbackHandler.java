/*
 * Reacts to live-TV model events for one LiveTvVideoFragment, reading and driving its player,
 * video frame and error view directly. A channel change reports the end of the outgoing stream
 * before loading the new one. A loaded show updates the blocked state and reloads the current
 * channel if the player is not playing. Mode changes resize the frame and error text, then refresh
 * the player layout twice. Stop halts an active player, and closing the guide reloads the current
 * channel.
 */
package com.braranex.android.ui.livetv2;

import android.util.TypedValue;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.service.livestreaming.StreamingShow;

class LiveTvCallbackHandler extends LiveTvListenerAdapter {
	final LiveTvVideoFragment fragment;

	LiveTvCallbackHandler(LiveTvVideoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChannelChanged(StreamingChannel channel) {
		// Skipped on the first channel, when the fragment has no channel yet.
		if (fragment.channel != null) {
			// Reports the end of the outgoing stream, with its channel and the player position.
			Analytics.holder.get().getLiveTvEventTracker().trackPlaybackEnded(AnalyticsEnums.TrackingTrigger.user, fragment.player.getPlaybackMs()/1000, fragment.channel, (int) fragment.player.getPositionMs());
		}
		fragment.loadChannel(channel);
	}

	@Override
	public void onShowLoaded(final StreamingShow show) {
		// Does nothing once the activity is gone or finishing, so a show result that arrives after
		// the screen closes is dropped.
		if(fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
			fragment.handleShowUpdate(show);
			// If the player is not playing, the model's current channel is loaded again so
			// playback starts.
			if(fragment.player != null && !fragment.player.isPlaying()) {
				fragment.loadChannel(LiveTvModel.holder.get().getCurrentChannel());
			}
		}
	}

	@Override
	public void onModeChanged(LiveTvModel.LiveTvMode mode) {
		switch(mode){
		case FullScreen:
			// Full screen passes a multiplier of 0, while MiniGuide uses 9/16; for example, a 1600
			// px wide frame becomes 900 px tall.
			fragment.videoFrame.setHeightMultiplierOfWidth(0);
			fragment.errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.liveTv2VideoErrorTextSizeFullScreen));
			int paddingFs = fragment.getResources().getDimensionPixelSize(R.dimen.liveTv2VideoErrorPaddingSizeFullScreen);
			fragment.errorView.setPadding(paddingFs, paddingFs, paddingFs, paddingFs);
			break;
		case MiniGuide:
			fragment.videoFrame.setHeightMultiplierOfWidth(9f/16f);
			fragment.errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.liveTv2VideoErrorTextSize));
			int padding = fragment.getResources().getDimensionPixelSize(R.dimen.liveTv2VideoErrorPaddingSize);
			fragment.errorView.setPadding(padding, padding, padding, padding);
			break;
		}
		fragment.player.refreshLayout();
		// The layout is refreshed now and again 100 ms later through LayoutRefreshTask, after the
		// frame has had time to take its new size.
		fragment.videoFrame.postDelayed(new LayoutRefreshTask(this), 100);
	}

	@Override
	public void onStop() {
		// Stops only a player that is playing or still preparing.
		if (fragment.player.isPlaying() || fragment.player.isPreparing()) {
			fragment.player.stop();
		}
	}

	@Override
	public void onGuideVisibilityChanged(boolean visible) {
		// Closing the guide reloads the model's current channel; opening it does nothing here.
		if(!visible){
			fragment.loadChannel(LiveTvModel.holder.get().getCurrentChannel());
		}
	}
}
