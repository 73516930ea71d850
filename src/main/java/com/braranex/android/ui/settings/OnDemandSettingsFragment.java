/*
 * Builds the on-demand settings page, whose clear-history button leads to clearHistory and then to
 * onHistoryCleared, which creates a VodEventBookmarkTask with false and shows a confirmation
 * dialog. Click handlers are attached only when ServiceManager reports ready, so when it is not
 * ready the page shows but its buttons do nothing. In debug builds, tapping the instructions text
 * only shows a fixed restored-history dialog. Analytics get a view-shown event on each resume and
 * a view-closed event on each pause, both behind the same readiness check.
 */
package com.braranex.android.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.vod.VodEventBookmarkTask;
import com.braranex.android.service.vod.VodInProgressResponse;
import com.braranex.android.service.vod.VodInProgressTask;
import com.braranex.android.service.vod.VodManager;
import com.braranex.android.ui.dialogs.OkAlertDialog;
import com.braranex.android.util.ActivityUtils;

public class OnDemandSettingsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_ondemand_fragment, null);
        
        if(ServiceManager.isReady()){
            if (ActivityUtils.isDebugBuild(getActivity())) {
                v.findViewById(R.id.settingsOnDemandClearHistoryInstructions).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new OkAlertDialog(getActivity())
                                        .setTitle("History Restored")
                                        .setMessage("All content restored to list of recently watched")
                                        .show();
                            }
                        });
            }
            ((Button)v.findViewById(R.id.clearHistoryButton)).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v ) {
                    clearHistory();
                }
            });
        }
        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(ServiceManager.isReady()){
            Analytics.holder.get().getSettingsReporter().sendViewShown(
                    AnalyticsEnums.ViewName.onDemand,
                    AnalyticsEnums.PresentationType.page,
                    AnalyticsEnums.DisplayType.plain);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if(ServiceManager.isReady()){
            Analytics.holder.get().getSettingsReporter().sendViewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
        }
    }
    
    /**
     * Clears the in-progress history; when no in-progress items are loaded yet,
     * they are loaded first.
     */
    private void clearHistory() {
        // A non-empty in-progress list goes straight to onHistoryCleared. An empty one first
        // creates a VodInProgressTask, whose callback calls onHistoryCleared whether the load gave
        // a response or an exception, since neither argument is read.
        if (VodManager.instance.get().getPlaybackTracker().getInProgressEvents().size() > 0) {
            onHistoryCleared();
        } else {
            new VodInProgressTask(new VodInProgressTask.InProgressCallback() {
                @Override
                public void onInProgressLoaded(VodInProgressResponse inProgressResponse, Throwable exception) {
                    onHistoryCleared();
                }
            });
        }
    }

    private void onHistoryCleared() {
        // Readiness is checked again here because this method also runs from the VodInProgressTask
        // callback, not only from the button click.
        if(ServiceManager.isReady()){
            new VodEventBookmarkTask(false);
            
            // When the fragment is no longer attached, getActivity returns null and the dialog is
            // skipped, but the bookmark task above has already been created.
            if(getActivity() != null) {
                new OkAlertDialog(getActivity())
                        .setTitle(R.string.settingsOnDemandClearHistoryConfirmationTitle)
                        .setMessage(R.string.settingsOnDemandClearHistoryConfirmation)
                        .show();
            }
        }
    }
}
