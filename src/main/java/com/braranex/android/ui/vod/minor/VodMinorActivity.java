/*
 * Shows the contents of one on-demand subcategory. The launching intent passes it as a serialized
 * media list, together with the name of its major category. onCreateHook sets up a grid adapter
 * and a list adapter, gives both views the same click listener, and starts the category load
 * behind a progress dialog. onMinorCategoryLoaded then fills both adapters with the same results.
 * Only one of the two views is visible at a time. The toggle control, the letter index and the
 * analytics calls all check that visibility to decide which view to act on. A network change that
 * no longer allows the same video closes the screen.
 */
package com.braranex.android.ui.vod.minor;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodMediaList;
import com.braranex.android.service.vod.VodMinorCategoryList;
import com.braranex.android.service.vod.VodMinorCategoryTask;
import com.braranex.android.ui.base.LoggedInActivity;
import com.braranex.android.ui.navigation.NavigationBarHelper;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.FastNavIndexView;
import com.braranex.android.ui.vod.FastNavScrollListener;
import com.braranex.android.ui.vod.VodListScrollListener;
import com.braranex.android.ui.vod.dialog.DialogTracker;
import com.braranex.android.ui.vod.major.NetworkStatusBanner;

public class VodMinorActivity extends LoggedInActivity implements VodMinorCategoryTask.MinorCategoryCallback,
        VodMinorToggleViewControl.ViewChangeListener {

    private static final String TAG = VodMinorActivity.class.getSimpleName();
    private VodMinorToggleViewControl toggleViewControl;
    private GridView gridView;
    private ListView listView;

    NavigationBarHelper navigationHelper;
    private VodMinorListAdapter listAdapter;
    private VodMinorGridAdapter gridAdapter;
    private VodItemClickListener itemClickListener;
    private VodMediaList mediaList;
    private String majorCategory;
    private int offset = 0;
    private FastNavIndexView fastNavIndexView;
    boolean firstLoad = true;

    @Override
    protected void onCreateHook(Bundle savedInstanceState) {
        setContentView(R.layout.vod_minor_activity);
        navigationHelper = new NavigationBarHelper(this);
        Bundle data = getIntent().getExtras();
        // The intent must carry the "mediaList" and "majorCat" extras. If the intent has no
        // extras, getExtras returns null and this line throws.
        mediaList = (VodMediaList) data.getSerializable("mediaList");
        majorCategory = data.getString("majorCat");

        setupBackButton(majorCategory);

        // Set network error banner refresh listener
        if (!DeviceUtils.isLargeScreen(this)) {
            refreshListener = new NetworkStatusBanner(this);
        }

        //title
        TextView title = (TextView) findViewById(R.id.minorCatName);
        title.setText(mediaList.getName());
        title.setVisibility(View.VISIBLE);


        // Search
        navigationHelper.setBackQuery(mediaList.getName());
        setBackButtonLabel(mediaList.getName());
        setupSearchButton();

        gridView = (GridView) findViewById(R.id.minorGridListView);

        gridAdapter = new VodMinorGridAdapter(this, R.layout.vod_minor_showcard);

        gridView.setAdapter(gridAdapter);

        listView = (ListView) findViewById(R.id.minorContentListView);

        // Large screens use the adapter's default constructor. Other screens pass two explicit
        // flags.
        if (DeviceUtils.isLargeScreen(this)) {
            listAdapter = new VodMinorListAdapter(this);
        } else {
            listAdapter = new VodMinorListAdapter(this, Boolean.FALSE, Boolean.TRUE);
        }
        listView.setAdapter(listAdapter);
        // The category path is the major category followed by the subcategory name. A tap
        // therefore reports the subcategory name as its parent category.
        itemClickListener = new VodItemClickListener(this, listAdapter,
                majorCategory, mediaList.getName());
        listView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemClickListener(itemClickListener);

        toggleViewControl = (VodMinorToggleViewControl) findViewById(R.id.minorToggleButton);
        // List View Toggle control. Hide for everything except tablets
        // Don't hide though in landscape mode
        if(DeviceUtils.isLandscape(this) || DeviceUtils.isLargeScreen(this)) {
            toggleViewControl.setVisibility(View.VISIBLE);
            toggleViewControl.setListener(this);
            gridView.setVisibility(View.VISIBLE);
        } else {
            // set list as default page 
            // show listView 
            toggleViewControl.setListViewDefault();
            listView.setVisibility(View.VISIBLE);
        }

        fastNavIndexView = (FastNavIndexView) findViewById(R.id.fastNavIndexView);
        // "#" jumps to position 0. Each letter jumps to the first item whose sort key starts at or
        // after that letter.
        fastNavIndexView.setIndexValues("#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
                "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");
        fastNavIndexView.setFastNavIndexListener(new FastNavIndexView.IndexListener() {
            @Override
            public void onIndexSelected(String value) {
                int pos = 0;
                if (!value.equals("#")) {
                    pos = findPositionForLetter(value.charAt(0));
                }
                // Only the visible view is moved. Both adapters hold the same events, so a
                // position means the same item in either view.
                if(listView.getVisibility() == View.VISIBLE) {
                    listView.setSelection(pos);
                } else if(gridView.getVisibility() == View.VISIBLE) {
                    gridView.setSelection(pos);
                }
            }
        });

        // Each view gets its own FastNavScrollListener, each wrapping a fresh
        // VodListScrollListener.
        gridView.setOnScrollListener(new FastNavScrollListener(fastNavIndexView, new VodListScrollListener()));
        listView.setOnScrollListener(new FastNavScrollListener(fastNavIndexView, new VodListScrollListener()));

        // This activity is the callback. Results arrive in onMinorCategoryLoaded, which also
        // dismisses the progress dialog shown on the next line.
        new VodMinorCategoryTask(mediaList.getUri(), false, this, offset, 1000);
        showProgressDialog(getResources().getString(R.string.loading));

    }

    @Override
    protected void onResumeLoggedIn() {
        // The display type reported is decided by which view is visible at the time of resume.
        Analytics.holder.get().getOnDemandEventTracker().viewShown(mediaList.getName(), AnalyticsEnums.PresentationType.page,
                        gridView.getVisibility() == View.VISIBLE ? AnalyticsEnums.DisplayType.grid : AnalyticsEnums.DisplayType.list);
    }

    @Override
    protected void onStopLoggedIn() {
        Analytics.holder.get().getOnDemandEventTracker().viewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
    }

    @Override
    public void onNetworkTypeChanged(NetworkStatus newStatus, NetworkStatus prevStatus) {
        super.onNetworkTypeChanged(newStatus, prevStatus);
        // Close this screen when the network change no longer allows the same video
        if(newStatus.isConnected() && !newStatus.allowsSameVideoAs(prevStatus)) {
            DialogTracker.dismissAll();
            finish();
        }
    }

    @Override
    protected void onPauseHook() {
        navigationHelper.hideSearch();
    }

    @Override
    protected boolean handleNotLoggedIn() {
        DialogTracker.dismissAll();
        return super.handleNotLoggedIn();
    }

    /**
     * Scans the list adapter in order and returns the first index whose sort key, upper-cased,
     * starts with a character at or after the letter. For example, keys "apple", "Bravo", "delta"
     * with 'c' give 2. If no key qualifies, it returns the last index, which is -1 for an empty
     * adapter. The result is meaningful only when the items are sorted by getAlphaSortOn. An empty
     * sort key makes charAt(0) throw.
     */
    private int findPositionForLetter(char letter) {
        letter = Character.toUpperCase(letter);
        int pos = listAdapter.getCount() - 1;
        for (int idx = 0; idx < listAdapter.getCount(); idx++) {
            VodEvent event = (VodEvent) listAdapter.getItem(idx);
            char name = event.getAlphaSortOn().toUpperCase().charAt(0);
            if (Character.toUpperCase(name) >= letter) {
                pos = idx;
                break;
            }
        }
        return pos;
    }

    @Override
    public void onMinorCategoryLoaded(String url, VodMinorCategoryList result, Throwable error, boolean isFromCache) {
        dismissProgressDialogs();
        // The progress dialog is dismissed in every case. A null, empty or failed result leaves
        // both adapters unchanged and shows nothing about the error.
        if(result != null && result.getResults() != null && result.getResults().size()>0){
            listAdapter.setEvents(result.getResults());
            gridAdapter.setEvents(result.getResults());
        }
    }

    @Override
    public void onViewTypeChanged(VodMinorToggleViewControl.ViewType viewType) {
        // Save scroll position
        int firstPos = 0;
        if(gridView.getVisibility() == View.VISIBLE) {
            firstPos = gridView.getFirstVisiblePosition();
        } else {
            firstPos = listView.getFirstVisiblePosition();
        }

        if(viewType.equals(VodMinorToggleViewControl.ViewType.GRID_VIEW)) {
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            gridView.setSelection(firstPos);
            gridAdapter.notifyDataSetChanged();
        } else {
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setSelection(firstPos);
            listAdapter.notifyDataSetChanged();
        }
    }

}
