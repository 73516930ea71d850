/*
 * Shows a scrollable TV program grid for the default set-top box and routes its taps to program,
 * channel and network-schedule dialogs. Creation checks that services are ready, builds the views
 * and asks the auto loader for channels. Its completion callback, or a fresh channel load through
 * onLoaded, feeds loadChannels, which applies the saved filter and scroll row. The grid time, top
 * row and filter are written to the grid guide service on pause and read back on resume and on
 * channel load, so the service carries the position between visits. Recording changes, a
 * default-box broadcast and a cleared favorite each trigger a redraw, a reload of scheduled
 * recordings or a channel reload.
 */
package com.braranex.android.ui.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.BHTV.R;
import com.braranex.android.service.BroadcastShowKey;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums.GuideFilter;
import com.braranex.android.service.autoload.AutoLoadListener;
import com.braranex.android.service.autoload.AutoLoader;
import com.braranex.android.service.channels.ChannelListLoader;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.ChannelService.ChannelFilter;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.guide.GridGuideService;
import com.braranex.android.service.guide.GuideShow;
import com.braranex.android.service.image.ImageService;
import com.braranex.android.service.rdvr2.RecordingListCache;
import com.braranex.android.service.rdvr2.model.RecordingList;
import com.braranex.android.service.rdvr2.model.RecordingListResponse;
import com.braranex.android.service.rdvr2.task.ScheduledRecordingsTask;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.datetime.GuideDateTimeDialog;
import com.braranex.android.ui.base.LoggedInActivity;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.OkAlertDialog;
import com.braranex.android.ui.navigation.NavigationBarHelper;
import com.braranex.android.ui.networkschedule.NetworkScheduleDialog;
import com.braranex.android.ui.recording.ProductDetailsDialog;
import com.braranex.android.ui.recording.RecordingChangeListener;
import com.braranex.android.ui.search.SearchTitlesActivity;
import com.braranex.android.ui.utils.FastNavIndexView;
import com.braranex.android.ui.utils.FastNavIndexViewScrollbar;
import com.braranex.android.ui.utils.TimeNavView;
import com.braranex.android.ui.utils.TimeTextView;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.TimeUtils;

import java.util.ArrayList;

/**
 * Serves as the callback for channel loading, auto loading, recording changes and favorite
 * changes; each of these ends in a grid redraw, a channel reload or an error dialog.
 */
public class GuideActivity extends LoggedInActivity implements ChannelListLoader.ChannelsCallback, AutoLoadListener,
        RecordingChangeListener, FavoriteListener {

    private static final String TAG = GuideActivity.class.getSimpleName();
    private Spinner channelFilterSpinner;
    private TimeTextView dayText;
    private TimeTextView dateText;
    private ViewGroup dayDateLayout;
    private NavigationBarHelper navigationView;
    private GridGuideView guideView;
    private FastNavIndexViewScrollbar fastNavScrollbar;
    private TimeNavView timeNavView;
    /**
     * Channel number to scroll to once channels load, read from the launching intent; -1 means
     * none, and then the saved top row is restored instead.
     */
    private int autoScrollChannelNumber;
    /**
     * The dialogs are kept in fields so onDestroyNotLoggedIn can dismiss whichever of them was
     * opened.
     */
    private ChannelDialog channelOptionsDialog;
    private GuideDateTimeDialog timeJumpDialog; // calendar picker dialog
    private NetworkScheduleDialog networkScheduleDialog;
    /**
     * onPauseLoggedIn saves this filter to the grid guide service and loadChannels restores it;
     * handleFilterChannel compares new choices against it to skip redundant reloads.
     */
    private ChannelFilter channelFilter = ChannelFilter.All;
    private final BroadcastReceiver defaultStbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // On this broadcast the grid takes the guide day count of the new default box, and
            // scheduled recordings are reloaded with the flag set to true.
            if (intent.getAction().equals("DefaultStbChanged")) {
                guideView.setGuideDays(StbManager.holder.get().getGuideDaysAvailable2());
                new ScheduledRecordingsTask(true) {
                    @Override
                    protected void deliverResult(final RecordingListResponse response, final Throwable t,
                                                 final boolean fromCache) {
                        // A null or failed response only shows an error dialog; the grid keeps its
                        // current drawing.
                        if (response == null || !response.isSuccess()) {
                            showDialog(new AlertDialogBuilder(GuideActivity.this).setTitle(R.string.error_header)
                                    .setMessage(R.string.error_message));
                        }
                        else {
                            onRecordingsUpdate(response.getRecordings(), t, fromCache);
                        }
                    }
                };
            }
        }
    };
    private boolean receiverRegistered = false;

    @Override
    protected void onCreateHook(final Bundle savedState) {
        // This check runs before setContentView, so a missing service, default box or guide
        // service ends the activity before any view is built.
        if (!servicesReady()) {
            finish();
            return;
        }

        setContentView(R.layout.guide);
        // -1 is returned when the extra is absent, which is the same "no auto scroll" value that
        // loadChannels tests.
        this.autoScrollChannelNumber = getIntent().getIntExtra("AUTO_SCROLL_CHANNEL_NUMBER", -1);

        // Pairs with the pause call in onDestroyLoggedIn.
        GridGuideService.instance.get().resume2();
        ImageService.INSTANCE.get().restart();

        // This progress dialog stays up until onLoadComplete dismisses it.
        this.showProgressDialog(getResources().getString(R.string.loading));

        // create UI
        this.dayText = (TimeTextView) findViewById(R.id.guideDayText);
        this.dateText = (TimeTextView) findViewById(R.id.guideDateText);
        this.dayDateLayout = (ViewGroup) findViewById(R.id.guideDayDateLayout);
        this.guideView = (GridGuideView) findViewById(R.id.gridGuideView);
        this.guideView.setGuideDays(StbManager.holder.get().getGuideDaysAvailable2());

        // listen for guide events
        this.guideView.setListener(new GridGuideView.GuideListener() {

            @Override
            public void onShowClicked(final TvChannel channel, final GuideShow show, final int channelIndex) {
                showProgramDialog(show, channel, channelIndex);
            }

            @Override
            public void onChannelClicked(final TvChannel channel, final int channelIndex) {
                showChannelOptions(channel, channelIndex);
            }

            @Override
            public void onTimeChanged(final long timeMsec) {
                // Every time change reported by the grid refreshes the day and date texts, so they
                // follow horizontal scrolling.
                updateDateTexts();
            }

            @Override
            public void onVisibleRowsChanged(final int firstVisibleRow, final int lastVisibleRow) {
                // Maps the visible rows onto the full channel range; with 200 channels and rows 40
                // to 49 visible, the scrollbar gets range 0 to 199 and the window 40 to 49.
                fastNavScrollbar.updateScrollPosition(0, guideView.getChannels().size() - 1,
                        firstVisibleRow, lastVisibleRow);
            }
        });

        // listen for user clicks
        this.dayDateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The second argument is the visible grid width in seconds: four half-hour columns
                // give 4 × 30 × 60 = 7200.
                timeJumpDialog = new GuideDateTimeDialog(GuideActivity.this,
                                        TimeUtils.roundToHalfHour(guideView.getEarliestVisibleTimeUtcSec()),
                                        guideView.getNum30minuteColumns() * 30 * 60);
                timeJumpDialog.show();
            }
        });

        this.setupTimeNav();
        this.setupFilterButton();
        this.setupSearchButton2();
        this.setupBackButton((String) null);
        this.setupFastNav();
        this.setupChannelFilterSpinner();

        // The activity is registered as the listener, so onLoadComplete runs when channels finish
        // loading and drives the first call to loadChannels.
        AutoLoader.INSTANCE.get().addRequest(this, AutoLoader.AutoLoadResourceType.Channels);

        this.navigationView = new NavigationBarHelper(this);
        this.navigationView.setBackQuery(getResources().getString(R.string.guide));

        final IntentFilter filter = new IntentFilter();
        filter.addAction("DefaultStbChanged");
        // The receiver is unregistered in onDestroyNotLoggedIn.
        registerReceiver(defaultStbReceiver, filter);
        // This flag makes sure onDestroyNotLoggedIn unregisters the receiver at most once.
        // Unregistering a receiver that is not registered throws.
        receiverRegistered = true;
    }

    private void showChannelOptions(final TvChannel channel, final int channelIndex) {
        // Tapping the network entry opens the schedule for this channel through
        // showNetworkSchedule, which keeps that dialog in a field for dismissal on destroy.
        this.channelOptionsDialog = new ChannelDialog(this, channel, channelIndex, new ChannelDialog.NetworkListener() {
            @Override
            public void onNetworkClick() {
                showNetworkSchedule(channel);
            }
        });
        channelOptionsDialog.show();
        channelOptionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface arg0) {
                guideView.invalidate();
            }
        });
    }

    private void setupFastNav() {
        this.fastNavScrollbar = (FastNavIndexViewScrollbar) findViewById(R.id.fastNavIndexView);

        // set the index values for fast nav: channel numbers 0000 to 1900 in steps of 100
        final String[] fastNavIndices = new String[20];
        for (int i = 0; i < fastNavIndices.length; i++) {
            fastNavIndices[i] = String.format("%04d", i * 100);
        }
        this.fastNavScrollbar.setIndexValues(fastNavIndices);

        // listen for fast nav events
        this.fastNavScrollbar.setFastNavIndexListener(new FastNavIndexView.IndexListener() {

            @Override
            public void onIndexSelected(final String indexValue) {
                // Jumps to the first channel in list order whose number is at least the index
                // value; for "0300" with channels 250, 301 and 305 that is row 1. If no channel
                // reaches the value, the grid does not move.
                final int channelNum = Integer.valueOf(indexValue);
                int position = 0;
                for (final TvChannel channel : guideView.getChannels()) {
                    if (channel.getChannelNumber() >= channelNum) {
                        guideView.goToChannelRow(position);
                        return;
                    }
                    position++;
                }
            }
        });

        // calculate the channel number from a position inside the fast nav view
        this.fastNavScrollbar.setFastNavInterpolator(new FastNavIndexView.Interpolator() {

            @Override
            public String interpolate(final String indexValue, final float fraction) {
                // Adds up to 100 channel numbers within one index band and truncates to a multiple
                // of ten: "0300" at fraction 0.47 gives 300 + 47 = 347, then 340, shown as "0340".
                int channelNumber = Integer.valueOf(indexValue);
                final int amount = (int) (fraction * 100);
                channelNumber = channelNumber + amount;
                channelNumber = (channelNumber / 10) * 10; // round down to a multiple of 10
                // Integer division truncates toward zero, so a negative sum such as -50 stays
                // negative and is clamped to "0000" here.
                return String.format("%04d", channelNumber < 0 ? 0 : channelNumber);
            }
        });
    }

    private void setupTimeNav() {
        this.timeNavView = (TimeNavView) findViewById(R.id.timeNav);
        if (timeNavView != null) {
            timeNavView.setClient(new TimeNavView.TimeNavClient() {

                // Starts at 0, so the first selection of any nonzero half hour always moves the
                // grid.
                int currentHalfHourUtcSec = 0;

                @Override
                public long getMaxSelectableTimeUtcSec() {
                    // The latest start the user can pick leaves one full grid width before the
                    // guide's end; with four columns it is 7200 seconds before the maximum time.
                    return guideView.getMaxTimeUtcSec()
                            - (guideView.getNum30minuteColumns() * 30 * 60);
                }

                @Override
                public long getMinSelectableTimeUtcSec() {
                    return guideView.getMinTimeUtcSec();
                }

                @Override
                public long getDisplayTimeUtcSec() {
                    // the half hour the grid shows, as in the date texts (its left edge is 120 s before it)
                    return TimeUtils.roundToHalfHour(guideView.getEarliestVisibleTimeUtcSec());
                }

                @Override
                public void onTimeSelected(final int halfHourUtcSec) {
                    // The half hour is remembered so repeated callbacks for the same half hour
                    // don't make the guide jump again.
                    if (halfHourUtcSec != currentHalfHourUtcSec) {
                        currentHalfHourUtcSec = halfHourUtcSec;
                        guideView.goToTimeUtcSec(halfHourUtcSec);
                    }
                }
            });
        }
    }

    private void updateFilterButtonText() {
        final Button filter = (Button) findViewById(R.id.guidePhoneFilterButton);
        if (filter != null) {
            // Shows the short name of the current filter.
            filter.setText(getFilter().getShortName());
        }
    }

    private void setupFilterButton() {
        // When the layout has no such button, findViewById returns null and the listener is not
        // set; the search button below follows the same rule.
        final Button filter = (Button) findViewById(R.id.guidePhoneFilterButton);
        if (filter != null) {
            filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) { new GuideFilterDialog(GuideActivity.this).show(); }
            });
        }
    }

    private void setupSearchButton2() {
        final ImageButton searchButton = (ImageButton) findViewById(R.id.guidePhoneSearchButton);
        if (searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) { SearchTitlesActivity.start(GuideActivity.this, "Guide"); }
            });
        }
    }

    private boolean servicesReady() {
        // onCreateHook, onStartLoggedIn and onResumeLoggedIn finish the activity when this is
        // false; onDestroyLoggedIn only skips pausing the guide service.
        return ServiceManager.isReady()
            && StbManager.holder.get().getDefaultStb() != null
            && GridGuideService.instance.get() != null;
    }

    @Override
    protected void onStartLoggedIn() {
        if (!this.servicesReady()) {
            finish();
            return;
        }
        else {
            // move the day/date at top to its correct position
            updateDateTexts();

            // fetch scheduled recordings, then redraw the guide to show them
            new ScheduledRecordingsTask(false){
                @Override
                protected void deliverResult(final RecordingListResponse response, final Throwable exception,
                        final boolean fromCache) {
                    // Only a redraw happens here, so the grid can show scheduled marks from the
                    // refreshed recording list; the response itself is not inspected.
                    guideView.invalidate(); // update scheduled functionality
                }
            };
        }
    }

    @Override
    protected void onResumeLoggedIn() {
        if (!servicesReady()) {
            finish();
            return;
        }
        else {
            // The value read here is the rounded half hour saved by onPauseLoggedIn, so the grid
            // returns to the time the user left.
            long dataAvailableUntilSec = GridGuideService.instance.get().getLoadedUntil();

            // if data not available in future, start from right now
            if (dataAvailableUntilSec <= System.currentTimeMillis() / 1000) {
                dataAvailableUntilSec = System.currentTimeMillis() / 1000;
            }

            this.guideView.goToTimeUtcSec(dataAvailableUntilSec);
            updateDateTexts();
        }
    }

    @Override
    protected void onPauseLoggedIn() {
        if (GridGuideService.instance.get() == null) {
            finish();
        }
        else {
            // save latest guide visible time, row and filter
            GridGuideService.instance.get().setLoadedUntil(TimeUtils.roundToHalfHour(guideView.getEarliestVisibleTimeUtcSec()));
            GridGuideService.instance.get().setTopVisibleRow(guideView.getTopVisibleRowIndex());
            GridGuideService.instance.get().setChannelFilter(channelFilter);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onPauseHook() {
        this.navigationView.onActivityResumed();
    }

    @Override
    protected void onDestroyLoggedIn() {
        if (servicesReady()) {
            // Pauses the service that onCreateHook resumed with resume2.
            GridGuideService.instance.get().pause();
        }
    }

    @Override
    protected void onDestroyNotLoggedIn() {
        if (channelOptionsDialog != null) {
            channelOptionsDialog.dismiss();
        }

        if (timeJumpDialog != null) {
            this.timeJumpDialog.dismiss();
        }

        if (networkScheduleDialog != null) {
            networkScheduleDialog.dismissDialog();
        }
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(defaultStbReceiver);
        }
    }

    /** Called when the channel auto load has finished.
      *
      * @param success True if load completed successfully
      * @param exception {@link Throwable} that caused the failure, may be null
      * @see com.braranex.android.service.autoload.AutoLoadListener#onLoadComplete(boolean, Throwable)
      */
    @Override
    public void onLoadComplete(final boolean success, final Throwable exception) {
        // Closes the progress dialog opened in onCreateHook, whatever the outcome.
        this.dismissProgressDialogs();

        if (!success) {
            // OK on this error dialog closes the guide.
            this.showDialog(new AlertDialogBuilder(GuideActivity.this) {

                @Override
                protected void onOk() {
                    GuideActivity.this.finish(); // close the guide
                }
            }.setError(exception).setTitle((CharSequence) getResources().getString(R.string.error_header)).setMessage(getResources().getString(R.string.error_message)));

        } else if (ChannelService.SERVICE.get().isStale()) {
            // Stale channel data starts a fresh load with this activity as callback; the result
            // arrives in onLoaded, which clears the stale flag before calling loadChannels.
            new ChannelListLoader(ChannelFilter.All, true, GuideActivity.this);
        } else {
            this.loadChannels();

        }
    }

    private void loadChannels() {

        // load channels and tell guide to show them
        this.channelFilter = GridGuideService.instance.get().getChannelFilter();
        if (this.channelFilter == null) {
            this.channelFilter = ChannelFilter.All; // just use all if there's problem with filter
        }

        final ArrayList<TvChannel> channelList = ChannelService.SERVICE.get().getChannels2(this.channelFilter);
        // If the saved filter yields no channels, for example Favorites with none marked, All is
        // used; the list is then fetched again with the final filter.
        if (channelList == null || channelList.size() == 0) { // channel list is empty
            this.channelFilter = ChannelFilter.All;
        }

        this.guideView.setChannels(ChannelService.SERVICE.get().getChannels2(this.channelFilter));

        // auto scroll if necessary
        if (this.autoScrollChannelNumber != -1) {
            int index = 0;
            for (final TvChannel channel : this.guideView.getChannels()) {
                if (channel.getChannelNumber() == this.autoScrollChannelNumber) {
                    this.guideView.goToChannelRow(index);
                    break;
                }
                index++;
            }
        } // end auto scroll if necessary
        else {
            // Restores the top row saved by onPauseLoggedIn.
            this.guideView.goToChannelRow(GridGuideService.instance.get().getTopVisibleRow());
        }

        // set the text for filter button
        updateFilterButtonText();

        // select appropriate choice in spinner
        selectFilterInSpinner();

        // move the day/date at top to its correct position
        updateDateTexts();
    }

    /**
     * Set the day and date texts at the top of screen to the current visible time
     */
    public void updateDateTexts() {
        // Both texts use the same rounded half hour as the time navigation display, so day and
        // date agree with the slot the grid shows.
        final long startTimeSec = TimeUtils.roundToHalfHour(this.guideView.getEarliestVisibleTimeUtcSec());

        this.dayText.setUtcSec(startTimeSec);
        this.dateText.setUtcSec(startTimeSec);
    } // updateDateTexts()

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Set the current time for this guide activity.
     *
     * @param timeSec UTC time in seconds to go to
     */
    public void setGuideTime(final long timeSec) {
        this.guideView.goToTimeUtcSec(timeSec);
        // Analytics records the jump after the grid has moved; the date texts are refreshed last
        // so they read the new visible time.
        Analytics.holder.get().getGuideEventTracker().userJumped(timeSec);

        this.updateDateTexts();
    } // setGuideTime(...)

    /**
     * Selects the appropriate item in the channel filter spinner based on the
     * currently selected filter choice.
     */
    private void selectFilterInSpinner() {
        if (channelFilterSpinner == null || channelFilter == null) {
            return;
        }
        final int adapterCount = channelFilterSpinner.getAdapter().getCount();
        for (int index = 0; index < adapterCount; index++) {
            // Spinner items are matched against the filter's alternate name, the same kind of
            // string handleFilterChannel passes to getByAlernateString; when nothing matches, the
            // selection is left unchanged.
            if (channelFilterSpinner.getAdapter().getItem(index).equals(channelFilter.getAlternateName())) {
                channelFilterSpinner.setSelection(index);
                return;
            }
        }
    }

    /**
     * Create a filter spinner etc.
     */
    private void setupChannelFilterSpinner() {
        this.channelFilterSpinner = (Spinner) findViewById(R.id.channelFilterSpinner);
        if (channelFilterSpinner != null) {
            final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                        this, R.array.channel_filter_array, R.layout.guide_channel_spinner);
            adapter.setDropDownViewResource(R.layout.guide_channel_spinner_row);

            this.channelFilterSpinner.setAdapter(adapter);

            // default to 'All Channels'
            this.channelFilterSpinner.setSelection(0);

            this.channelFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(final AdapterView<?> adapterView, final View view, final int clickedIndex, final long arg3) {
                    final String selection = adapterView.getItemAtPosition(clickedIndex).toString();
                    // The item's text is passed on, so the array's strings must be the names
                    // ChannelFilter looks up.
                    handleFilterChannel(selection);
                }

                @Override
                public void onNothingSelected(final AdapterView<?> arg0) { }
            });
        }
    }

    /**
     * Handles filtering of channels for the guide.
     * If "Favorites" is selected with zero favorites, shows "no favorites" dialog.
     * Otherwise, filters the channels appropriately for guide.
     * Also logs the chosen filter.
     */
    public void handleFilterChannel(final String selection) {
        AppLog.info(TAG, "handleFilterChannel() selection=", selection);
        String user_selection = selection;

        // if user clicked favorites, check to see any favorites exist
        if (user_selection.equals(getString(R.string.favorites))) {
            // A Favorites choice with no favorites becomes All Channels and the spinner goes back
            // to index 0; that may fire onItemSelected again, and that call finds the filter
            // already All and returns early.
            if (shouldResetFilter(user_selection)) { // switch to All channels
                user_selection = getString(R.string.all_channels);
                if (channelFilterSpinner != null) {
                    channelFilterSpinner.setSelection(0); // show all channels
                }
            }
        }

        final ChannelFilter newChannelFilter = ChannelFilter.getByAlernateString(user_selection);

        // no change? do nothing
        if (newChannelFilter == channelFilter) {
            return;
        }

        this.channelFilter = newChannelFilter;

        // log the filter choice
        logFilter(channelFilter);

        // update the guide to show the chosen filter choice
        this.guideView.setChannels(ChannelService.SERVICE.get().getChannels2(channelFilter));

       updateFilterButtonText();
    } // handleFilterChannel(...)

    /**
     * Handles whether or not to reset the selection to "All Channels".
     *
     * @param spinnerSelectedValue the selection from the Spinner
     * @return Returns false only if "Favorites" was selected and favorites
     *         exist, otherwise true.
     */
    public boolean shouldResetFilter(final String spinnerSelectedValue) {
        // Starts as true, so any value other than Favorites leads to a reset; only a nonzero
        // favorites count turns it false.
        boolean retval = true;
        // if user clicked favorites, check to see any favorites exist
        if (spinnerSelectedValue.equals(getString(R.string.favorites))
                || spinnerSelectedValue.equals(getString(R.string.favorites))) {
            int retSize = 0;
            try {
                // A load that throws leaves the count at 0, so the user sees the no-favorites
                // dialog and the filter is reset.
                retSize = ChannelService.SERVICE.get()
                        .loadChannels(ChannelFilter.Favorites, false).size();
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
            if (retSize == 0) { // no favorites in list
                new OkAlertDialog(this).setTitle(R.string.noFavoriteChannelHeader).setMessage(R.string.no_favorite_message).show();
            } else { // found favorites, don't reset filter
                retval = false;
            }
        }
        return retval;
    } // shouldResetFilter(...)

    public void onRecordingsUpdate(final RecordingList recordings, final Throwable e, final boolean fromCache) {
        // Redraws only when the activity is started and a list came back, so results that arrive
        // while the screen is stopped do nothing.
        if (isActivityStarted() && recordings != null) {
            guideView.invalidate();
        }
    }

    @Override
    public void onRecordingChanged() {
        // Redraws at once, then after the cache's dirty interval reloads scheduled recordings and
        // redraws again; dayDateLayout is used only to post the delayed step on the UI thread.
        guideView.invalidate();
        dayDateLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed run and the task result each check isFinishing, because either can
                // arrive after the user has left the guide.
                if (!GuideActivity.this.isFinishing()) {
                    new ScheduledRecordingsTask(true) {
                        @Override
                        protected void deliverResult(final RecordingListResponse response, final Throwable t,
                                final boolean fromCache) {
                            if (!GuideActivity.this.isFinishing() && response != null && response.getRecordings() != null) {
                                onRecordingsUpdate(response.getRecordings(), t, fromCache);
                            }
                        }
                    };
                }
            }
        }, RecordingListCache.getDirtyIntervalMsec());
    }

    /**
     * Displays details about a program.
     *
     * @param show the program data (BroadcastShow/GuideShow)
     * @param channel the channel the program airs on
     * @param showIndex the index of the show being requested <i>in its original channel</i>
     */
    public void showProgramDialog(final BroadcastShowKey show, final TvChannel channel, final int showIndex) {
        // Analytics receives the channel, show and index before the details dialog opens; the
        // dialog also gets this activity, the default box and the "Guide" string.
        Analytics.holder.get().getGuideEventTracker().programSelected(channel, show, showIndex);

        final ProductDetailsDialog dialog = new ProductDetailsDialog(GuideActivity.this,
                show, channel, GuideActivity.this, StbManager.holder.get().getDefaultStb(), "Guide");

        dialog.show2();

        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final android.content.DialogInterface arg0) {
            }
        });
    }

    /**
     * Read by updateFilterButtonText; it holds All until loadChannels or handleFilterChannel sets
     * another filter.
     */
    public ChannelFilter getFilter() {
        return channelFilter;
    }

    public void redrawGuide() {
        guideView.invalidate();
    }

    @Override
    public void onFavoriteCleared() {
        // Acts only while Favorites is the filter. Rerunning handleFilterChannel with Favorites
        // finds no favorites left, shows the dialog and switches to All; if favorites remain, the
        // unchanged filter makes it return without a reload.
        if (channelFilter == ChannelFilter.Favorites) {
            handleFilterChannel(getString(R.string.favorites));
        }
    }

    private void logFilter(final ChannelFilter filter) {
        // log the filter choice
        GuideFilter log_filter = GuideFilter.AllChannels;
        // Maps the channel filter to its analytics value: LiveStreaming is logged as WatchNow, and
        // any filter not listed counts as AllChannels.
        switch(filter) {
            case All: log_filter = GuideFilter.AllChannels; break;
            case HD: log_filter = GuideFilter.HD; break;
            case LiveStreaming: log_filter = GuideFilter.WatchNow; break;
            case Favorites: log_filter = GuideFilter.Favorites; break;
            default: log_filter = GuideFilter.AllChannels; break;
        }
        Analytics.holder.get().getGuideEventTracker().filterApplied(log_filter);

    }

    private void showNetworkSchedule(final TvChannel channel) {
        networkScheduleDialog = new NetworkScheduleDialog(this, channel.getChannelNumber());
        networkScheduleDialog.show();
    }

    @Override
    public void onLoaded(final ArrayList<TvChannel> channels, final Throwable e, final boolean fromCache) {
        // Success needs both a list and no error; clearing the stale flag lets the next auto-load
        // completion go straight to loadChannels.
        if (channels != null && e == null) {
            ChannelService.SERVICE.get().setStale(false);
            loadChannels();

        } else {
            // Any failure shows an error dialog whose OK closes the guide, as in onLoadComplete.
            this.showDialog(new AlertDialogBuilder(GuideActivity.this) {

                @Override
                protected void onOk() {
                    GuideActivity.this.finish(); // close the guide
                }
            }.setError(e).setTitle((CharSequence) getResources().getString(R.string.error_header)).setMessage(getResources().getString(R.string.error_message)));
        }
    }
}
