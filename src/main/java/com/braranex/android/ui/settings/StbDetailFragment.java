/*
 * Lists every set-top box in StbManager's root as an inflated StbListRowView row inside the
 * layout's container. Each row gets this fragment as its change listener. Any row change rebuilds
 * the whole list through reloadStbs, which clears the container, fetches the root again and fills
 * the list anew. Analytics record the list view on resume and its close on stop.
 */
package com.braranex.android.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.stb.Stb;
import com.braranex.android.service.stb.StbManager;
import com.braranex.android.service.stb.StbRoot;

/**
 * Code for the STB detail (STB rows)
 *
 */
public class StbDetailFragment extends Fragment implements StbRowChangeListener {
	private StbRoot stbRoot;
	private ViewGroup stbListContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings_stb_detail_fragment, null);
		stbListContainer = (ViewGroup)v.findViewById(R.id.stbListView);
		
		reloadStbs();

		return v;
	}
	
	public void onResume() {
		super.onResume();
		if(ServiceManager.isReady()){
			Analytics.holder.get().getSettingsReporter().sendViewShown(
					AnalyticsEnums.ViewName.devices,
					AnalyticsEnums.PresentationType.page,
					AnalyticsEnums.DisplayType.list);
		}
	}
	
	@Override
	public void onStop(){
		Analytics.holder.get().getSettingsReporter().sendViewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
		super.onStop();
	}
		
	/**
	 * This method only appends rows. reloadStbs empties the container first, so rebuilding through
	 * it does not stack duplicate rows.
	 */
	public void populateStbList(){
		for (Stb stbInfo : stbRoot.getStbInfo().getSetTopBoxes()){
			StbListRowView stblRow = (StbListRowView) View.inflate(getActivity(), R.layout.settings_stb_row, null);
			stblRow.loadSTBInfo(stbInfo);
			stbListContainer.addView(stblRow); 
		
			//set listener 
			stblRow.setRowChangedListener(this);
		}
	}

	private void reloadStbs() {
		stbListContainer.removeAllViews();
		try {
			// Any exception from the fetch or from building the rows is printed and swallowed,
			// leaving the list empty or partly filled.
			stbRoot = StbManager.holder.get().fetchStbRoot(false);

			populateStbList();
		} catch (Exception e){
			e.printStackTrace();
		}		
	}

	@Override
	public void onRowChanged() {
		reloadStbs();
	}
	
}
