/*
 * Shows one network's on-demand content and lets the user go down its tiers. onCreateHook reads
 * the navigation extras, wires the list, grid, view toggle and A–Z fast index, then calls
 * loadContent. Content comes either from a media list stashed in VodManager by the previous
 * screen, or from a loader chosen by the display mode, whose results arrive in one of the two
 * onResult callbacks. On tablets a three-tier result fills the navigation header, and its
 * selections refill the adapters. On phones it becomes a category list whose clicks start another
 * instance of this activity with the chosen list stashed.
 */
package com.braranex.android.ui.vod.network;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.vod.VodCategoryList;
import com.braranex.android.service.vod.VodCategoryListLoader;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodManager;
import com.braranex.android.service.vod.VodMediaList;
import com.braranex.android.service.vod.VodNetworkTierMediaList;
import com.braranex.android.service.vod.VodNetworkTierMediaListLoader;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.ui.base.LoggedInActivity;
import com.braranex.android.ui.dialogs.AlertDialogBuilder;
import com.braranex.android.ui.dialogs.TechnicalErrorDialog;
import com.braranex.android.ui.navigation.NavigationBarHelper;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.utils.FastNavIndexView;
import com.braranex.android.ui.utils.ImageSize;
import com.braranex.android.ui.utils.UrlImageView;
import com.braranex.android.ui.vod.FastNavScrollListener;
import com.braranex.android.ui.vod.VodListScrollListener;
import com.braranex.android.ui.vod.dialog.DialogTracker;
import com.braranex.android.ui.vod.minor.VodItemClickListener;
import com.braranex.android.ui.vod.minor.VodMinorGridAdapter;
import com.braranex.android.ui.vod.minor.VodMinorListAdapter;
import com.braranex.android.ui.vod.minor.VodMinorToggleViewControl;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.ListUtils;

import java.util.ArrayList;

public class VodNetworkTierActivity extends LoggedInActivity implements
    VodNetworkTierMediaListLoader.Callback, VodCategoryListLoader.Callback,
    VodMinorToggleViewControl.ViewChangeListener, VodNetworkNavigationHeaderView.NavItemListener
{

    private static final String TAG = VodNetworkTierActivity.class.getSimpleName();

    @Override
    protected void onCreateHook(final Bundle savedInstanceState)
    {
        setContentView(R.layout.vod_network_tier_activity);
        navigationManager = new NavigationBarHelper(this);
        // getExtras() must not be null here, and a missing stash id reads as 0.
        final Bundle extras = getIntent().getExtras();
        parentUri = extras.getString("parentUri");
        parentName = extras.getString("parentName");
        networkLogoUri = extras.getString("networkLogoUri");
        networkName = extras.getString("networkName");
        navPath = getIntent().getStringArrayListExtra("navPath");
        networkDisplayMode = extras.getString("networkDisplayMode");
        final int selectedNetworkHeaderStashId = extras.getInt("selectedNetworkHeaderStashId");
        // If the stash holds nothing for the id this is null, and loadContent then uses a loader
        // instead.
        networkMediaList =
            VodManager.instance.get().getMediaList(selectedNetworkHeaderStashId);
        currentViewName = extras.getString("currentViewName");

        setupBackButton(parentName);
        setupSearchButton();
        // The back button is labelled with the parent name, and the back query uses this tier's
        // view name.
        navigationManager.setBackQuery(currentViewName);

        navHeaderSeparator = findViewById(R.id.networtNavHeaderSeparator);
        navHeaderView =
            (VodNetworkNavigationHeaderView) findViewById(R.id.networkNavigationHeaderView);
        if (navHeaderView != null) {
            navHeaderView.setListener(this);
        }
        headerText = (TextView) findViewById(R.id.networkHeaderText);
        networkLogoView = (UrlImageView) findViewById(R.id.networkHeaderLogo);

        gridView = (GridView) findViewById(R.id.networkTierGridView);
        if (gridView != null) {
            // The grid exists only in some layouts, and it gets its own adapter alongside the
            // list's.
            gridAdapter = new VodMinorGridAdapter(this, R.layout.vod_network_showcard);
            gridView.setAdapter(gridAdapter);
        }

        listView = (ListView) findViewById(R.id.networkTierListView);

        mediaListAdapter =
            new VodMinorListAdapter(this, Boolean.FALSE.booleanValue(), Boolean.FALSE.booleanValue());
        listView.setAdapter(mediaListAdapter);

        // One VodItemClickListener, tied to the list adapter, serves both list and grid clicks.
        itemClickHandler = new VodItemClickListener(this, mediaListAdapter, currentViewName);
        listView.setOnItemClickListener(itemClickHandler);

        if (gridView != null) {
            gridView.setOnItemClickListener(itemClickHandler);
        }
        minorToggleControl = (VodMinorToggleViewControl) findViewById(R.id.minorToggleButton);
        // Large screens and tablets start in grid mode with the toggle active; phones start in
        // list mode.
        if (DeviceUtils.isLargeScreen(this) || DeviceUtils.isTablet(this)) {
            minorToggleControl.setVisibility(View.VISIBLE);
            minorToggleControl.setListener(this);
            gridView.setVisibility(View.VISIBLE);
        }
        else {
            minorToggleControl.setListViewDefault();
            listView.setVisibility(View.VISIBLE);
        }

        if (networkLogoView != null) {
            ImageSize imageSize =
                ImageSize.sizeAtLeast(
                    getResources().getDimensionPixelSize(R.dimen.networkHeaderLogoImageWidth),
                    getResources().getDimensionPixelSize(R.dimen.networkHeaderLogoImageHeight));
            // The logo URI is extended with '&', so it must already carry a query string.
            // ImageSize then builds the final URL for at least the header logo's pixel size.
            String imageUrl = networkLogoUri + "&sourceType=colorhybrid";
            imageUrl = ImageSize.buildImageUrl(imageUrl, imageSize);
            networkLogoView.setUrl(imageUrl);
        }

        fastNavIndexView = (FastNavIndexView) findViewById(R.id.fastNavIndexView);
        // 27 index entries: '#' for the top of the list, then A to Z.
        fastNavIndexView.setIndexValues("#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z");
        fastNavIndexView.setFastNavIndexListener(new FastNavIndexView.IndexListener() {
            @Override
            public void onIndexSelected(String criterion) {
                // '#' jumps to position 0, and a letter jumps to the item found by
                // findFirstIndexForLetter. The jump is applied to whichever view is visible.
                int position = 0;
                if (!criterion.equals("#")) {
                    position = findFirstIndexForLetter(criterion.charAt(0));
                }

                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setSelection(position);
                } else if (gridView.getVisibility() == View.VISIBLE) {
                    gridView.setSelection(position);
                }
            }
        });

        if (gridView != null) {
            // Each view gets its own FastNavScrollListener sharing the one fast index.
            gridView.setOnScrollListener(new FastNavScrollListener(fastNavIndexView, new VodListScrollListener()));
        }
        listView.setOnScrollListener(new FastNavScrollListener(fastNavIndexView, new VodListScrollListener()));

        loadContent();
    }

    @Override
    protected void onStartLoggedIn()
    {
        super.onStartLoggedIn();
    }

    @Override
    protected void onRestartLoggedIn()
    {
        super.onRestartLoggedIn();
    }

    @Override
    protected void onResumeLoggedIn()
    {
        // Reported each time the activity resumes, under the network name.
        Analytics.holder.get().getOnDemandEventTracker().viewShown(this.networkName, AnalyticsEnums.PresentationType.page, AnalyticsEnums.DisplayType.list);
    }

    @Override
    protected void onStopLoggedIn()
    {
        // Reported when the activity stops, as a view closed by user interaction.
        Analytics.holder.get().getOnDemandEventTracker().viewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
    }

    @Override
    protected void onStopNotLoggedIn()
    {
        super.onStopNotLoggedIn();
    }

    @Override
    protected void onDestroyLoggedIn()
    {
        super.onDestroyLoggedIn();
    }

    @Override
    protected void onDestroyNotLoggedIn()
    {
        super.onDestroyNotLoggedIn();
    }

    @Override
    protected void onPauseLoggedIn()
    {
        super.onPauseLoggedIn();
        navigationManager.hideSearch();
    }

    @Override
    protected void onPauseHook()
    {
        super.onPauseHook();
        // Search is hidden here as well as in onPauseLoggedIn, so it is closed on both pause
        // paths.
        navigationManager.hideSearch();
    }

    @Override
    protected boolean handleNotLoggedIn()
    {
        // Open dialogs are dismissed before the base class handles the logged-out state.
        DialogTracker.dismissAll();
        return super.handleNotLoggedIn();
    }

    @Override
    public void onViewTypeChanged(final VodMinorToggleViewControl.ViewType viewType)
    {
        // The first visible position of the view being left is carried over, so toggling keeps
        // about the same items on screen.
        int catalogEventToDisplay;
        if (gridView.getVisibility() == View.VISIBLE) {
            catalogEventToDisplay = gridView.getFirstVisiblePosition();
        }
        else {
            catalogEventToDisplay = listView.getFirstVisiblePosition();
        }

        if (viewType.equals(VodMinorToggleViewControl.ViewType.GRID_VIEW)) {
            if (gridView != null) {
                gridView.setVisibility(View.VISIBLE);
                gridView.setSelection(catalogEventToDisplay);
            }
            // The list is hidden after the grid is shown, so the two views never both show.
            listView.setVisibility(View.GONE);
        }
        else {
            if (gridView != null) {
                gridView.setVisibility(View.GONE);
            }
            listView.setVisibility(View.VISIBLE);
            listView.setSelection(catalogEventToDisplay);
        }
    }

    // HELPERS ///////////////////////////////////////////////////////////////

    private void loadContent()
    {
        // Tablets always use a loader; phones use one only when no stashed list was found. A
        // display mode other than 2_tier or 3_tier, or none at all, loads nothing.
        if (DeviceUtils.isTablet(this) || networkMediaList == null) {
            if (networkDisplayMode != null && networkDisplayMode.equalsIgnoreCase("2_tier")) {
                // Any earlier loader of the same kind is cancelled first. The new one reports to
                // this activity's onResult, which dismisses the progress dialog.
                if (twoTierLoader != null) {
                    twoTierLoader.cancel(true);
                }
                twoTierLoader = new VodNetworkTierMediaListLoader(parentUri, false, this);
                showProgressDialog(getResources().getString(R.string.loading));
            }
            else if (networkDisplayMode != null && networkDisplayMode.equalsIgnoreCase("3_tier")) {
                if (threeTierLoader != null) {
                    threeTierLoader.cancel(true);
                }
                threeTierLoader = new VodCategoryListLoader(parentUri, false, this);
                showProgressDialog(getResources().getString(R.string.loading));
            }
        }
        else {
            // Phone path with a stashed list: the header shows the list's name and the adapters
            // get its media directly, with no progress dialog.
            showNetworkHeader();
            listView.setAdapter(mediaListAdapter);
            mediaListAdapter.setEvents(networkMediaList.getMedia());
            if (gridView != null) {
                gridView.setAdapter(gridAdapter);
                gridAdapter.setEvents(networkMediaList.getMedia());
            }
        }
    }

    /* (non-Javadoc)
     * @see
     * com.braranex.android.service.vod.VodNetworkTierMediaListLoader.Callback#onNetworkTierMediaListLoaded(java.lang.String
     * , com.braranex.android.service.vod.VodNetworkTierMediaList, java.lang.Throwable, boolean) */
    @Override
    public void onResult(String requestUrl, final VodNetworkTierMediaList networkTierMediaList,
        final Throwable throwable, boolean cacheHit)
    {
        // The progress dialog is dismissed whatever the outcome, including an error.
        dismissProgressDialogs();
        if (throwable != null)
        {
            // A loader error shows the technical error dialog and leaves the adapters as they
            // were.
            showDialog(new TechnicalErrorDialog(this).setError(throwable));
            return;
        }
        else
        {
            // A null result, null results or an empty list all show the same empty-category
            // message with the network name.
            if (networkTierMediaList == null || networkTierMediaList.getResults() == null
                || networkTierMediaList.getResults().size() <= 0) {
                final Object[] params = { networkName };
                showDialog(new AlertDialogBuilder(this).setTitle(R.string.error_header).setFormattedMessage(
                    R.string.EmptyVodCategoryErrorMessage, params));
            }
            else {
                // Two-tier results go straight into both adapters; gridAdapter is null when the
                // layout has no grid.
                mediaListAdapter.setEvents(networkTierMediaList.getResults());
                if (gridAdapter != null)
                    gridAdapter.setEvents(networkTierMediaList.getResults());
            }
        }
    }

    /* (non-Javadoc)
     * @see
     * com.braranex.android.service.vod.VodCategoryListLoader.Callback#onCategoryListLoaded(java.lang.String,
     * com.braranex.android.service.vod.VodCategoryList, java.lang.Throwable, boolean) */
    @Override
    public void onResult(String requestUrl, final VodCategoryList categoryList, final Throwable throwable,
        boolean cacheHit)
    {
        dismissProgressDialogs();
        if (throwable != null)
        {
            // Same error handling as the two-tier callback.
            showDialog(new TechnicalErrorDialog(this).setError(throwable));
            return;
        }
        else
        {
            if (categoryList == null || categoryList.getResults() == null
                || categoryList.getResults().size() <= 0) {
                final Object[] params = { networkName };
                showDialog(new AlertDialogBuilder(this).setTitle(R.string.error_header).setFormattedMessage(
                    R.string.EmptyVodCategoryErrorMessage, params));
            } else {

                // Tablets show the categories as header buttons. configNetworkTierHeader selects
                // the first one, which reaches onNavItemSelected and fills the adapters.
                if (DeviceUtils.isTablet(this)) {
                    navHeaderView.setVisibility(View.VISIBLE);
                    navHeaderView.configNetworkTierHeader(categoryList.getResults());

                    if (navHeaderSeparator != null)
                        navHeaderSeparator.setVisibility(View.VISIBLE);
                }
                else {
                    // Phones drop the grid and toggle and show the categories as a plain list. Its
                    // click listener replaces itemClickHandler, so taps open the next tier instead
                    // of an event.
                    minorToggleControl.setListViewDefault();
                    minorToggleControl.setVisibility(View.GONE);
                    if (gridView != null) {
                        gridView.setVisibility(View.GONE);
                    }
                    listView.setVisibility(View.VISIBLE);
                    listView.setPadding(0, 0, 0, 0);
                    categoryListAdapter = new VodNetworkCategoryAdapter();
                    listView.setAdapter(categoryListAdapter);
                    categoryListAdapter.setItems(categoryList.getResults());
                    listView.setOnItemClickListener(itemClickListener);
                }

            }
        }
    }

    /**
     * Returns the first item whose sort key begins with the letter or a later one, which matches
     * the letter only when the adapter is in alphabetical order. Example: keys Alpha, Bravo, Delta
     * with 'C' return 2. When no key is late enough the last index is returned, or -1 for an empty
     * adapter. Every item must be a VodEvent with a non-empty sort key.
     */
    private int findFirstIndexForLetter(char letter) {
        char correctedChar = Character.toUpperCase(letter);
        for (int i = 0; i < mediaListAdapter.getCount(); i++) {
            Object item = mediaListAdapter.getItem(i);
            VodEvent vodEvent = (VodEvent)item;
            char firstLetter = vodEvent.getAlphaSortOn().toUpperCase().charAt(0);
            if (Character.toUpperCase(firstLetter) >= correctedChar) {
                return i;
            }
        }
        return mediaListAdapter.getCount() - 1;
    }

    @Override
    public void onNavItemSelected(final VodMediaList navListItem, final boolean userInitiated)
    {
        // Both adapters are invalidated and refilled with the selected list's media. The page view
        // is tracked under the list's name, for clicks and the default selection alike.
        mediaListAdapter.notifyDataSetInvalidated();
        trackPageView(navListItem.getName());
        mediaListAdapter.setEvents(navListItem.getMedia());
        if (gridAdapter != null)
        {
            gridAdapter.notifyDataSetInvalidated();
            gridAdapter.setEvents(navListItem.getMedia());
        }
    }

    private void trackPageView(String path)
    {
        Analytics.holder.get().getOnDemandEventTracker().viewShown(path, AnalyticsEnums.PresentationType.page, AnalyticsEnums.DisplayType.list);
    }

    @Override
    public void onNetworkTypeChanged(final NetworkStatus newNetworkStatus,
        final NetworkStatus prevNetworkStatus)
    {
        super.onNetworkTypeChanged(newNetworkStatus, prevNetworkStatus);

        // Dialogs are closed and the activity finished only when connected to a network that does
        // not allow the same video as before. A disconnect changes nothing here.
        if (newNetworkStatus.isConnected())
        {
            if (!newNetworkStatus.allowsSameVideoAs(prevNetworkStatus))
            {

                DialogTracker.dismissAll();
                finish();
            }
        }
    }

    private void startNextTier(final Intent intent, ArrayList<String> navPath)
    {
        // The next tier receives this network's name as its parent name, which labels its back
        // button.
        intent.putExtra("parentUri", selectedMediaList.getUri());
        intent.putExtra("parentType", selectedMediaList.getType());
        intent.putExtra("parentName", networkName);
        intent.putExtra("networkLogoUri", networkLogoUri);
        intent.putStringArrayListExtra("navPath", navPath);
        /*
         * Put the selected Media List on the stash, so the next tier can use it without
         * reloading it.
         */
        int selectedNetworkHeaderStashId =
            VodManager.instance.get().addMediaList(selectedMediaList);
        intent.putExtra("selectedNetworkHeaderStashId", selectedNetworkHeaderStashId);
        intent.putExtra("currentViewName", selectedMediaList.getName());
        startActivityForResult(intent, 0);
    }

    // HANDSET VIEW FUNCTIONS //////////////////////////////////////////////////

    private void showNetworkHeader() {
        if (headerText != null) {
            // The logo gets a fixed 75 x 75 dp size aligned right. All of this runs only when
            // headerText exists in the layout.
            RelativeLayout.LayoutParams rlParams =
            new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(this, 75),
                DeviceUtils.dpToPx(this, 75));
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            networkLogoView.setLayoutParams(rlParams);
            networkLogoView.setVisibility(View.VISIBLE);
            headerText.setText(networkMediaList.getName());
            headerText.setVisibility(View.VISIBLE);
        }
    }

    // OVERRIDE LISTENERS ///////////////////////////////////////////////////////////////////

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> view, View arg1, int clickedPosition,
                                   long arg3) {
            AppLog.info(TAG, "mediaListOrCategoryListItemClickedListener.onItemClick()");
            final Intent intent = new Intent(VodNetworkTierActivity.this, VodNetworkTierActivity.class);
            // The clicked row's media list is kept in selectedMediaList, which startNextTier
            // reads.
            selectedMediaList = ((VodMediaList) categoryListAdapter.getItem(clickedPosition));
            Analytics.holder.get().getOnDemandEventTracker().userSelected(AnalyticsEnums.SelectionAction.click,
                            selectedMediaList.getName(),
                            0,
                            clickedPosition,
                            null,
                            null);
            // The next tier's navPath is this one with the selected name added.
            ArrayList<String> navPathNext = ListUtils.withAppended(navPath, selectedMediaList.getName());
            startNextTier(intent, navPathNext);
        }
    };

    // FIELDS ///////////////////////////////////////////////////////////////////

    private String parentUri;
    private String parentName;
    private String networkLogoUri;
    private String networkName;
    private ArrayList<String> navPath;
    private String networkDisplayMode;

    private NavigationBarHelper navigationManager;
    private VodMinorListAdapter mediaListAdapter;
    private VodMinorToggleViewControl minorToggleControl;

    private TextView headerText;
    private UrlImageView networkLogoView;
    private ListView listView;
    private GridView gridView;
    private VodMinorGridAdapter gridAdapter;
    private FastNavIndexView fastNavIndexView;
    private VodNetworkCategoryAdapter categoryListAdapter;
    private VodItemClickListener itemClickHandler;

    private View navHeaderSeparator;

    /**
     * Kept so that a repeated loadContent can cancel the previous request.
     */
    private VodNetworkTierMediaListLoader twoTierLoader;
    private VodCategoryListLoader threeTierLoader;
    private VodNetworkNavigationHeaderView navHeaderView;
    /**
     * The stashed list looked up by id; when it is non-null a phone shows it without loading.
     */
    private VodMediaList networkMediaList;
    /**
     * The category chosen in the phone list, read by startNextTier.
     */
    private VodMediaList selectedMediaList;
    private String currentViewName;
}
