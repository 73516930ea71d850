/*
 * Runs an optional background loop, switched on by a developer preference, that keeps changing
 * live TV channels through a PlayerController and counts the outcomes. After a 20-second delay,
 * each pass asks the controller to play the next channel. It then blocks in waitForState until
 * playback starts or one of the two error states is reached, adds to the matching counter, and
 * sleeps for the configured interval. Before every change, a running tally is posted to a TextView
 * on the UI thread. The loop ends when the activity is finishing, when the wait returns null, or
 * when a sleep is interrupted.
 */
package com.braranex.android.ui.channelchanger;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.braranex.android.service.devprefs.DeveloperPreferenceStore;

public class AutoChannelChanger extends Thread
{
    public AutoChannelChanger(Activity activity, final PlayerController playerController, int streamErrorViewId)
    {
        this.activity = activity;
        this.playerController = playerController;
        this.statusViewId = streamErrorViewId;

        // The thread starts itself from the constructor, so callers only construct it; when the
        // preference is off, the object does nothing.
        if (DeveloperPreferenceStore.getInstance().isLiveTvChannelChangerEnabled())
        {
            start();
        }
    }

    public void run()
    {
        final int channelChangeIntervalSec = DeveloperPreferenceStore.getInstance().getLiveTvChannelChangerIntervalSec();

        showStatus(buildStatusText());

        try
        {
            Thread.sleep(20000);
        }
        catch (InterruptedException e)
        {
            return;
        }

        while (!activity.isFinishing())
        {
            // The status is shown before the counter is incremented, so the first pass displays a
            // change count of 0. The text is built on this thread, so the UI thread only receives
            // a finished string.
            showStatus(buildStatusText());
            channelChangeCount += 1;
            playerController.playNextChannel();
            final PlayerController.PlayerState state = playerController.waitForState(PlayerController.PlayerState.PLAYING,
                    PlayerController.PlayerState.STREAM_URL_ERROR, PlayerController.PlayerState.PLAYER_ERROR);
            // A null state means the waiting thread was interrupted, so the loop stops.
            if (state == null)
            {
                break;
            }

            switch (state)
            {
                case PLAYING:
                    break;

                case STREAM_URL_ERROR:
                    streamUrlErrorCount += 1;
                    break;

                case PLAYER_ERROR:
                    playerErrorCount += 1;
                    break;

                default:
                    break;
            }

            try
            {
                // The interval is in seconds; for example, 5 becomes a 5000 ms sleep.
                Thread.sleep(channelChangeIntervalSec * 1000);
            }
            catch(InterruptedException e)
            {
                break;
            }
        }
    }

    private String buildStatusText()
    {
        return "Auto Channel Changer\n"+
               "Channel Change Count: "+ channelChangeCount + "\n" +
               "Stream URL Error Count: "+ streamUrlErrorCount + "\n" +
               "Player Error Count: "+ playerErrorCount + "\n";
    }

    private void showStatus(final String status)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (statusView == null)
                {
                    statusView = (TextView) activity.findViewById(statusViewId);
                    if (statusView != null) statusView.setVisibility(View.VISIBLE);
                }
                if (statusView != null) statusView.setText(status);
            }
        });
    }

    private Activity activity;
    private TextView statusView;
    private int statusViewId;
    private PlayerController playerController;
    private int channelChangeCount;
    private int streamUrlErrorCount;
    private int playerErrorCount;
}
