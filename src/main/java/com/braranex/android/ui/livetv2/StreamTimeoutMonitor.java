/*
 * Shows a still-watching prompt when playback has run long without recorded activity. The
 * constructor records the current time and runs the first check at once. Each run reposts itself
 * on the player's handler every 60 s, until the host's activity is gone or finishing, or stop
 * removes it. markActivity resets the clock. While playing with more than 9000 s since the last
 * activity, a dialog appears; answering yes resets the clock, and a dialog still showing after 15
 * s is dismissed and host.stopPlayerIfNeeded is called.
 */
package com.braranex.android.ui.livetv2;

import android.support.v7.app.AlertDialog;

import com.BHTV.R;
import com.braranex.android.ui.dialogs.OkAlertDialog;
import com.braranex.android.ui.player.AbrConfiguredPlayer;
import com.braranex.android.util.AppLog;

/*
Periodically checks the playing stream and displays the are you still 
watching dialog.
 */
public class StreamTimeoutMonitor implements Runnable {

	private LiveTvVideoFragment host;
	private AbrConfiguredPlayer player;
	private AlertDialog stillWatchingDialog;
	/**
	 * Whole seconds since the epoch, set by the constructor, onOk and markActivity.
	 */
	private long lastActivityTimeSec;
	
	public StreamTimeoutMonitor(LiveTvVideoFragment host) {
		this.host = host;
		player = host.getPlayer();
		lastActivityTimeSec = System.currentTimeMillis()/1000;
		
		run();
	}

	@Override
	public void run() {
		AppLog.info("LiveTv2StreamTimeoutMonitor", "run()");
		
		if (host.getActivity() == null || host.getActivity().isFinishing()) {
			AppLog.info("LiveTv2StreamTimeoutMonitor", "run() quiting");
			// Returning before the repost below ends the periodic loop for good.
			return;			
		}
		
		if (player.isPlaying()) {
			// Example: last activity at 1000 s and now 10001 s gives 9001, which exceeds 9000.
			if (System.currentTimeMillis()/1000 - lastActivityTimeSec > 9000) {
				AppLog.info("LiveTv2StreamTimeoutMonitor", "run() displaying are you watching dialog");
						
				stillWatchingDialog = new OkAlertDialog(
						host.getActivity(), R.string.yes) {
						@Override
						protected void onOk() {
							AppLog.info("LiveTv2StreamTimeoutMonitor", 
									"run() resetting streamTimeoutCheckedTimeUtcSec");
							lastActivityTimeSec = System.currentTimeMillis()/1000;
							stillWatchingDialog = null;
						}
				}.setTitle(R.string.app_name_title).setMessage(R.string.stillWatchingLiveTv).show();
				
				// onOk nulls the dialog, so after an answer this timeout finds nothing and leaves
				// the player running.
				player.getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if ((stillWatchingDialog != null) && 
									stillWatchingDialog.isShowing()) {
								AppLog.info("LiveTv2StreamTimeoutMonitor", 
										"run() dialog timed out stopping player");
								stillWatchingDialog.dismiss();
								stillWatchingDialog = null;
								host.stopPlayerIfNeeded();
							}
						}
				}, 15000);
			}
		}
		
		// Reposted whether or not the player is playing, so checks continue every minute.
		player.getHandler().postDelayed(this, 60000);
	}
	
	void stop() {
		AppLog.info("LiveTv2StreamTimeoutMonitor", "stop()");
		// Removes only pending posts of this runnable; a pending dialog timeout is a separate
		// Runnable and stays queued.
		player.getHandler().removeCallbacks(this);
	}
	
	void markActivity() {
		lastActivityTimeSec = System.currentTimeMillis()/1000;
	}
}
