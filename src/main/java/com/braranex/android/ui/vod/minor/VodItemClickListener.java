/*
 * Handles taps on an on-demand item in a list or grid. It builds a breadcrumb of category names
 * ending with the item's title and records the selection with analytics. It then either shows a
 * blocked-content alert for a parentally restricted item, or marks the row selected and opens the
 * event dialogs. One flag makes further taps do nothing while those dialogs are up, and the
 * dismiss callback handed to the dialogs clears it. Search screens skip the on-demand tracker and
 * use the search tracker instead.
 */
package com.braranex.android.ui.vod.minor;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.ui.base.BHNBaseActivity;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.vod.dialog.VodEventDialogs;
import com.braranex.android.ui.vod.search.VodSearchActivity;

import java.util.ArrayList;

public class VodItemClickListener implements AdapterView.OnItemClickListener {
    private VodMinorListAdapter listAdapter;
    private String[] categoryPath;
    private BHNBaseActivity activity;
    /**
     * Set to true just before the event dialogs are requested, and set back to false only when
     * their dismiss callback runs. While it is true every tap is ignored, so a quick double tap
     * cannot stack two sets of dialogs.
     */
    private boolean dialogOpen = false;

    public VodItemClickListener(BHNBaseActivity activity, VodMinorListAdapter listAdapter, String... categoryPath) {
        this.activity = activity;
        this.listAdapter = listAdapter;
        this.categoryPath = categoryPath;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        if(!dialogOpen) {
            VodEvent event = (VodEvent) parent.getItemAtPosition(position);

            // Copies the constructor's path so that adding the title does not change categoryPath
            // between taps. For example, path {"Movies", "Comedy"} and title "X" give [Movies,
            // Comedy, X].
            ArrayList<String> catNames = new ArrayList<String>();
            for (String category : categoryPath) {
                catNames.add(category);
            }

            catNames.add(event.getTitle());

            //track only when no search activity
            if(!isSearchActivity()) {
                // The parent category passed is the second-last breadcrumb entry, which is
                // "Comedy" in the example above.
                Analytics.holder.get().getOnDemandEventTracker().userSelected(AnalyticsEnums.SelectionAction.click,
                        (String) null,
                        0,
                        position,
                        event,
                        getParentCategory(catNames));
            }


            // The restricted alert does not set dialogOpen, so taps made while it is shown are
            // still handled.
            if (event.isParentalRestricted()) {
                activity.showDialog(new AlertDialogBuilder(activity)
                        .setTitle(R.string.vodTitleAssetNotAvailable)
                        .setMessage(R.string.vodParentalBlocked));
            } else {

                //for search activity track selected item
                if(isSearchActivity()) {
                    Analytics.holder.get().getSearchTracker().trackSearchSelection(
                            AnalyticsEnums.ContentKind.videoAsset, AnalyticsEnums.SearchKind.title, event, position);
                }

                listAdapter.setSelectedPosition(position);
                DialogInterface.OnDismissListener dismissCallback = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogOpen = false;
                    }
                };
                // Taps are handled again only once dismissCallback fires.
                dialogOpen = true;
                VodEventDialogs.showEventDialogs(activity, event, dismissCallback, catNames);
            }
        }
    }

    private boolean isSearchActivity(){
        return activity instanceof VodSearchActivity;
    }

    /**
     * Returns the entry just before the title. If the listener was built with no category path,
     * the list holds only the title and "" is returned.
     */
    private String getParentCategory(ArrayList<String> catNames){
        if ( ( catNames !=null ) && (catNames.size() > 1) ){
            return catNames.get(catNames.size()-2);
        }
        else return "";
    }
}
