/*
 * Base for recording list fragments that logs each lifecycle callback and hides the empty-list
 * message and bottom separator once the view exists. updateRecordingsView turns a
 * RecordingListResponse into the empty or error message, the separator's visibility and the
 * presenter's edit mode. Subclasses call setScheduleType before that and implement refreshContent.
 * isActive lets asynchronous callbacks stop once the fragment is leaving its activity.
 */
package com.braranex.android.ui.rdvr2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.rdvr2.RecordingListType;
import com.braranex.android.service.rdvr2.model.RecordingListResponse;
import com.braranex.android.util.AppLog;

abstract public class RecordingsBaseFragment extends Fragment implements DvrSortHeader.SectionChangeListener
{
    /**
     * Runtime subclass name, so log lines name the concrete fragment.
     */
    private String logTag = this.getClass().getSimpleName();

    private TextView noRecordingsText = null;
    private View bottomSeparator = null;


    private RecordingListType scheduleType;


    /**
     * Cast assumes the hosting activity is an Rdvr2Activity.
     */
    protected Rdvr2Activity getRdvr2Activity()
    {
        return (Rdvr2Activity)getActivity();
    }

    protected void setScheduleType(RecordingListType scheduleType)
    {
        this.scheduleType = scheduleType;
    }

    /**
     * False once detached, being removed or without an activity; task callbacks check it before
     * touching views.
     */
    protected boolean isActive()
    {
        return !isDetached() && !isRemoving() && getActivity() != null;
    }

    public  void onActivityCreated(Bundle savedInstanceState)
    {
        AppLog.info(logTag, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    public void onAttach(Activity activity)
    {
        AppLog.info(logTag, "onAttach()");
        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        AppLog.info(logTag, "onCreate()");
        super.onCreate(savedInstanceState);
    }

    public void onDestroy()
    {
        AppLog.info(logTag, "onDestroy()");
        super.onDestroy();
    }

    public void onDestroyView()
    {
        AppLog.info(logTag, "onDestroyView()");
        super.onDestroyView();
    }

    public void onDetach()
    {
        AppLog.info(logTag, "onDetach()");
        super.onDetach();
    }

    public void onPause()
    {
        AppLog.info(logTag, "onPause()");
        super.onPause();
    }

    public void onResume()
    {
        AppLog.info(logTag, "onResume()");
        super.onResume();
    }

    public void onStart()
    {
        AppLog.info(logTag, "onStart()");
        super.onStart();
    }

    public void onStop()
    {
        AppLog.info(logTag, "onStop()");
        super.onStop();
    }


    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        AppLog.info(logTag, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);

        // The layout must contain both ids, and updateRecordingsView uses these fields, so it can
        // only run after this method.
        bottomSeparator = getView().findViewById(R.id.bottomOfListSeparator);
        bottomSeparator.setVisibility(View.GONE);
        noRecordingsText = (TextView) getView().findViewById(R.id.noRecodingsText);
        noRecordingsText.setVisibility(View.GONE);
    }

    abstract void refreshContent();

    public void updateRecordingsView(
            RecordingListResponse response,
            String textNotls,
            String textFailed)
    {
        // Needs a successful response with at least one recording; a null response, failure, null
        // list or empty list all count as none.
        boolean hasRecordings =
                response != null &&
                        response.isSuccess() &&
                        response.getRecordings() != null &&
                        response.getRecordings().size() > 0;

        if ( hasRecordings )
        {
            noRecordingsText.setVisibility(View.GONE);
        }
        else
        {
            // A null or failed response shows textFailed; a successful but empty one shows
            // textNotls.
            if (response == null || !response.isSuccess())
            {
                noRecordingsText.setText(textFailed);
            }
            else
                noRecordingsText.setText(textNotls);

            noRecordingsText.setVisibility(View.VISIBLE);
        }

        int vis = hasRecordings ? View.VISIBLE : View.GONE;
        bottomSeparator.setVisibility(vis);


        // This flags if we have sub 2 items in series list
        if ( scheduleType == RecordingListType.SERIES && response != null && response.getRecordings() != null && response.getRecordings().size() < 2)
        {
            // A SERIES list with fewer than two recordings turns edit mode off, e.g. a single
            // series gives false even though hasRecordings is true.
            getRdvr2Activity().getRecordingListPresenter().setEditMode(false);
        }
        else
        {
            // Otherwise edit mode follows hasRecordings: one scheduled recording enables it, a
            // failed response disables it.
            getRdvr2Activity().getRecordingListPresenter().setEditMode(hasRecordings);
        }
    }



    /**
     * Reports no pending changes.
     */
    public boolean hasUnsavedChanges()
    {
        return false;
    }
}
