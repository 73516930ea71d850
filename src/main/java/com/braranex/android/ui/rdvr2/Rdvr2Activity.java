/*
 * Main DVR screen, which shows one recordings list fragment at a time inside a container and picks
 * it from the section chosen in the DvrSortHeader. When the current fragment already has the right
 * class, a section change is passed to it. Otherwise the fragment is replaced and edit mode is
 * switched off. Between start and stop the activity listens for a "DefaultStbChanged" broadcast
 * and restarts itself with its own intent. Back leaves an edit section for its plain section
 * before closing the screen, and analytics are told when the view opens and closes.
 */
package com.braranex.android.ui.rdvr2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.rdvr2.RecordingManager;
import com.braranex.android.service.rdvr2.model.Recording;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.ui.base.LoggedInFragmentActivity;
import com.braranex.android.ui.navigation.NavigationBarHelper;
import com.braranex.android.ui.recording.ProductDetailsDialog;
import com.braranex.android.ui.recording.RecordingChangeListener;
import com.braranex.android.util.AppLog;

public class Rdvr2Activity extends LoggedInFragmentActivity implements RecordingChangeListener {

    private DvrSortHeader recordingListPresenter;
    private StbDeviceTray stbDeviceTray;

    private Button phoneHeaderBackButton;
    private NavigationBarHelper navigationHelper;
    private boolean receiverRegistered = false;

    public Rdvr2Activity() {
        clearSavedState = true;
    }

    @Override
    protected void onCreateHook(Bundle savedInstanceState) {
        super.onCreateHook(savedInstanceState);
        {
            Analytics.holder.get().getDvrEventTracker().viewShown(
                    AnalyticsEnums.ViewName.main,
                    AnalyticsEnums.PresentationType.page,
                    AnalyticsEnums.DisplayType.list
            );
        }
        StbManager.holder.get().chooseDvrAsDefault();

        setContentView(R.layout.rdvr2_activity);

        navigationHelper = new NavigationBarHelper(this);

        stbDeviceTray = new StbDeviceTray(this).setDvrOnly(true);

        recordingListPresenter = new DvrSortHeader(this, stbDeviceTray);
        // The listener is attached before selectDefaultSection, so a section reported during
        // default selection already has a handler. For example, going from SCHEDULED to
        // SCHEDULED_BY_A_TO_Z keeps the ScheduledRecFragment and calls its onSectionChanged. Going
        // to COMPLETED replaces it with a CompletedRecordingsFragment.
        recordingListPresenter.setListener(new DvrSortHeader.SectionChangeListener() {
            @Override
            public void onSectionChanged(DvrSortHeader.Section section, boolean incrementIfNotNew) {
                if (isFragmentShowing(fragmentClassFor(section))) {
                    getCurrentListFragment().onSectionChanged(section, incrementIfNotNew);
                } else {
                    setRecordingListFragment(fragmentClassFor(section));
                }
            }
        });
        recordingListPresenter.selectDefaultSection();

        phoneHeaderBackButton = (Button) findViewById(R.id.phoneHeaderBackButton);
        // Not every layout has this button, so it is wired only when it is found.
        if (null != phoneHeaderBackButton) {
            phoneHeaderBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onStartHook() {
        super.onStartHook();
        // The receiver is registered on start and unregistered on stop, so the screen reacts only
        // between those two calls.
        IntentFilter filter = new IntentFilter();
        filter.addAction("DefaultStbChanged");
        registerReceiver(defaultStbChangedReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag keeps unregisterReceiver from being called for a receiver that is not
        // registered, which Android rejects with an IllegalArgumentException.
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(defaultStbChangedReceiver);
        }
    }

    private final BroadcastReceiver defaultStbChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Finishes this instance and relaunches the same intent, so the screen is rebuilt for
            // the new default box. The zero transitions and the NO_ANIMATION flag hide the swap.
            if (intent.getAction().equals("DefaultStbChanged")) {
                Intent mainIntent = getIntent();
                overridePendingTransition(0, 0);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(mainIntent);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Analytics are only reached when ServiceManager is ready. The current page is reported
        // closed before the main view.
        if (ServiceManager.isReady()) {
            Analytics.holder.get().getDvrEventTracker().viewClosed(
                    AnalyticsEnums.CloseReason.userViewInteraction,
                    recordingListPresenter.getPage()
            );
            Analytics.holder.get().getDvrEventTracker().viewClosed(
                    AnalyticsEnums.CloseReason.userViewInteraction,
                    AnalyticsEnums.ViewName.main
            );
        }
    }

    /**
     * Maps each listed section to the fragment class that shows it, and the edit and sort variants
     * share their base section's class. Any section not listed gives null, which
     * setRecordingListFragment treats as nothing to show.
     */
    private Class<? extends RecordingsBaseFragment> fragmentClassFor(DvrSortHeader.Section section) {
        Class<? extends RecordingsBaseFragment> fragmentClass = null;
        switch (section) {
            case COMPLETED:
                fragmentClass = CompletedRecordingsFragment.class;
                break;
            case SCHEDULED:
                fragmentClass = ScheduledRecFragment.class;
                break;
            case SERIES_PRIORITY:
                fragmentClass = SeriesRecordingsFragment.class;
                break;
            case SCHEDULED_BY_DATE:
                fragmentClass = ScheduledRecFragment.class;
                break;
            case SCHEDULED_EDIT_BY_DATE:
                fragmentClass = ScheduledRecFragment.class;
                break;
            case SCHEDULED_BY_A_TO_Z:
                fragmentClass = ScheduledRecFragment.class;
                break;
            case SCHEDULED_EDIT_BY_A_TO_Z:
                fragmentClass = ScheduledRecFragment.class;
                break;
            case SERIES_PRIORITY_EDIT:
                fragmentClass = SeriesRecordingsFragment.class;
                break;
            case COMPLETED_EDIT_BY_A_TO_Z:
                fragmentClass = CompletedRecordingsFragment.class;
                break;
            case COMPLETED_EDIT_BY_DATE:
                fragmentClass = CompletedRecordingsFragment.class;
                break;
        }
        return fragmentClass;
    }

    /**
     * Returns whatever fragment sits in the list container, or null before the first one is
     * committed.
     */
    RecordingsBaseFragment getCurrentListFragment() {
        return (RecordingsBaseFragment) getSupportFragmentManager().findFragmentById(R.id.recordingListFragmentContainer);
    }

    /**
     * True only when a fragment is present and is an instance of the given class, so subclasses
     * also match.
     */
    private boolean isFragmentShowing(Class<? extends RecordingsBaseFragment> fragmentClass) {
        if (fragmentClass == null || getCurrentListFragment() == null) {
            return false;
        }
        return fragmentClass.isInstance(getCurrentListFragment());
    }

    /**
     * Edit mode is cleared even when the class is null. The fragment is built by reflection, so
     * each class needs a public no-argument constructor. Any failure is logged and the previous
     * fragment stays in place.
     */
    private void setRecordingListFragment(Class<? extends RecordingsBaseFragment> fragmentClass) {
        recordingListPresenter.setEditMode(false);
        if (fragmentClass == null) {
            return;
        }
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.recordingListFragmentContainer, fragmentClass.newInstance())
                    .commit();
        } catch (Throwable e) {
            // it is ok to continue here, just log
            AppLog.logException("Rdvr2Activity", "setRecordingListFragment() error ", e );
        }
    }

    @Override
    protected void onResumeHook() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Updates the header's conflict count from RecordingManager, then asks the current list to
     * reload.
     */
    @Override
    public void onRecordingChanged() {
        recordingListPresenter.setConflictCount(RecordingManager.sharedInstance.get().countInConflict());
        getCurrentListFragment().refreshContent();
    }

    /**
     * When the channel service has no channel for the recording's number, a minimal TvChannel is
     * built instead. It has an empty call sign, the recording's number as its id and no stream id,
     * and it is passed to the details dialog.
     */
    public void showRecordingDetails(Recording recording, String recordedProgramMsg) {
        TvChannel channel = ChannelService.SERVICE.get().getChannelById(recording.getChannelNumber());
        if (channel == null) {
            channel = new TvChannel();
            channel.setCallSign("");
            channel.setChannelId(recording.getChannelNumber());
            channel.setStreamTmsId(null);
        }

        new ProductDetailsDialog(this, recording, channel, this, StbManager.holder.get().getDefaultStb(), recordedProgramMsg).show2();
    }

    public DvrSortHeader getRecordingListPresenter() {
        return recordingListPresenter;
    }


    /**
     * Edit sections go back to their plain section instead of closing the screen. Both completed
     * edit sorts return to COMPLETED, scheduled by date returns to SCHEDULED and series edit
     * returns to SERIES_PRIORITY. Every other section closes the activity normally.
     */
    @Override
    public void onBackPressed() {
        switch (recordingListPresenter.getSection()) {
            case COMPLETED_EDIT_BY_DATE:
            case COMPLETED_EDIT_BY_A_TO_Z:
                recordingListPresenter.changeSection(DvrSortHeader.Section.COMPLETED, false);
                break;
            case SCHEDULED_EDIT_BY_DATE:
                recordingListPresenter.changeSection(DvrSortHeader.Section.SCHEDULED, false);
                break;
            case SCHEDULED_EDIT_BY_A_TO_Z:
                // Without schedule support SCHEDULED shows by date, so the A-Z view is kept, as the
                // edit button does.
                recordingListPresenter.changeSection(recordingListPresenter.isScheduleSupported()
                        ? DvrSortHeader.Section.SCHEDULED : DvrSortHeader.Section.SCHEDULED_BY_A_TO_Z, false);
                break;
            case SERIES_PRIORITY_EDIT:
                recordingListPresenter.changeSection(DvrSortHeader.Section.SERIES_PRIORITY, false);
                break;
            default:
                super.onBackPressed();
        }
    }
}
