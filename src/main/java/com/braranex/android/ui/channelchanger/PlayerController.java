/*
 * Holds player state that a UI-thread player and a waiting thread share through this object's
 * monitor. setState records a state and wakes all waiters, and waitForState blocks until the state
 * is one of the requested values. playNextChannel resets the state and posts the subclass's
 * playChannel to the UI thread, which is expected to report its progress through setState.
 */
package com.braranex.android.ui.channelchanger;

import android.app.Activity;

import com.braranex.android.service.livestreaming.StreamingChannel;
import com.braranex.android.util.AppLog;

public abstract class PlayerController
{
    public static enum PlayerState {INITIAL, GETTING_STREAM_URL, STREAM_URL_ERROR, STARTING_PLAYER, PLAYING, PLAYER_ERROR}

    public PlayerController(Activity activity)
    {
        this.activity = activity;
    }

    public synchronized void setState(PlayerState state)
    {
        AppLog.info(TAG, "setState() state=" + state);
        this.state = state;
        notifyAll();
    }

    public void setStateData(Object data)
    {
        this.stateData = data;
    }

    public void setChannel(StreamingChannel channel)
    {
        this.channel = channel;
    }

    /**
     * Rechecks the state after every wake-up, because notifyAll wakes waiters on any state change.
     * Returns the first matching state, or null if the thread is interrupted while waiting.
     */
    public synchronized PlayerState waitForState(PlayerState ... states)
    {
        AppLog.info(TAG, "waitForState() entry");
        while (true)
        {
            final PlayerState currentState = currentStateIfIn(states);
            if (currentState != null)
            {
                AppLog.info(TAG, "waitForState() return state=", currentState);
                return currentState;
            }

            try
            {
                wait();
            }
            catch(InterruptedException e)
            {
                return null;
            }
        }
    }

    /**
     * Returns the current state when it equals one of the given values, otherwise null; with no
     * arguments it always returns null.
     */
    public synchronized PlayerState currentStateIfIn(PlayerState ... states)
    {
        for (PlayerState state : states)
        {
            if (this.state == state)
            {
                return this.state;
            }
        }

        return null;
    }

    public void playNextChannel()
    {
        AppLog.info(TAG, "playNextChannel()");
        // Clears the previous channel's end state, so waitForState waits for this change.
        setState(PlayerState.INITIAL);

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                playChannel();
            }
        });
    }

    protected abstract void playChannel();

    private final static String TAG = PlayerController.class.getSimpleName();
    private PlayerState state = PlayerState.INITIAL;
    private StreamingChannel channel;
    private Object stateData;
    private Activity activity;

}
