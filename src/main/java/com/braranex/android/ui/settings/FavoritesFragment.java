/*
 * Shows the favorites list. On each resume with services ready it builds a fresh FavoritesAdapter,
 * which reloads the channels, and attaches it together with a scroll listener. Tapping a row flips
 * the row's look right away and toggles the favorite through the adapter.
 */
package com.braranex.android.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums.CloseReason;
import com.braranex.android.service.analytics.AnalyticsEnums.DisplayType;
import com.braranex.android.service.analytics.AnalyticsEnums.PresentationType;
import com.braranex.android.service.analytics.AnalyticsEnums.ViewName;

public class FavoritesFragment extends Fragment {
    private ListView listView;
    private FavoritesAdapter favoritesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_detail_layout, null);

        listView = (ListView)v.findViewById(R.id.favListView);
        // Row taps go through favoritesAdapter, which is only assigned in onResume.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // set fav img layout visible
                ((FavoritesListRowView)view).toggleButtonState();

                //Toggle favs setting
                favoritesAdapter.toggleFavorite(position);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume replaces the adapter, so the channel list and the favorite marks are
        // reloaded whenever the screen returns.
        if (ServiceManager.isReady()) {

            Analytics.holder.get().getSettingsReporter().sendViewShown(ViewName.favorites, PresentationType.page, DisplayType.list);

            //Refresh channel view
            favoritesAdapter = new FavoritesAdapter(getActivity());
            listView.setAdapter(favoritesAdapter);

            listView.setOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onStop() {
        Analytics.holder.get().getSettingsReporter().sendViewClosed(CloseReason.userViewInteraction);
        super.onStop();
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Reports only when scrolling settles, sending the index of the first visible row
            // rather than every scroll step.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                Analytics.holder.get().getSettingsReporter().sendChannelListScrolled(view.getFirstVisiblePosition());
            }
        }
        // Positions reported during scrolling are not used.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };
}
