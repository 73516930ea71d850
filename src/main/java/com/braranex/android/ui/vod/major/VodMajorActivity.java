package com.braranex.android.ui.vod.major;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.entitlements.EntitlementNetworkLists;
import com.braranex.android.service.entitlements.EntitlementNetworkListsTask;
import com.braranex.android.service.networkstatus.NetworkStatus;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.service.vod.VodCategoriesRoot;
import com.braranex.android.service.vod.VodCategoriesRootElement;
import com.braranex.android.service.vod.VodCategoriesTask;
import com.braranex.android.service.vod.VodCategoryListTask;
import com.braranex.android.service.vod.VodEvent;
import com.braranex.android.service.vod.VodEventBookmarkTask;
import com.braranex.android.service.vod.VodInProgressResponse;
import com.braranex.android.service.vod.VodInProgressTask;
import com.braranex.android.service.vod.VodManager;
import com.braranex.android.ui.base.LoggedInActivity;
import com.braranex.android.ui.dialogs.TechnicalErrorDialog;
import com.braranex.android.ui.login.LoginNavigator;
import com.braranex.android.ui.navigation.NavigationBarHelper;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.ui.vod.VodShowCard;
import com.braranex.android.ui.vod.dialog.DialogTracker;
import com.braranex.android.util.AppLog;

/**
 * VOD Major Activity.
 * 
 * <p> VOD must be in one of three states, ALL OF WHICH MUST BE
 * CHECKED WHEN RETURNING TO VOD:
 * (1) it can be unavailable;
 * (2) it can be available in-home;
 * (3) it can be available out-of-home.
 */
public class VodMajorActivity extends LoggedInActivity
  implements VodCategoriesTask.CategoriesCallback,
  VodInProgressTask.InProgressCallback,
  VodMajorViewNavigationHeaderView.NavigationListener  
{
  private static final String TAG = VodMajorActivity.class.getSimpleName();

  private GridView networkGridView;
  private View dimmerView;

  private VodMajorNetworkController networkListController; // Special case of grids.
  private VodMajorPodsController podsController; // Recently viewed pods.
  private VodMajorGristController mediaListController; // Media list grid

  private VodMajorViewNavigationHeaderView navHeaderView;
  private NavigationBarHelper navigationHelper; // Sets the back button label, and toggles Search button visibility

  private TextView trashCanView;

  private VodCategoriesRoot categoriesRoot; 

  /**
   * Acts on the state being entered: entering NOT_CONNECTED only closes dialogs, entering a
   * connected state reloads categories, and entering a blocked or unknown state exits VOD.
   */
  @Override
  public void onNetworkTypeChanged(NetworkStatus newStatus, NetworkStatus prevStatus)
  {
    super.onNetworkTypeChanged(newStatus, prevStatus);
    // Only react when the allowed video differs between the two states.

    if (!newStatus.allowsSameVideoAs(prevStatus)) {
      switch (newStatus) {
        case NOT_CONNECTED:
          DialogTracker.dismissAll();
          break;
        case IN_HOME:
          resetVod();
          break;
        case OUT_OF_HOME_WIFI:
          resetVod();
          break;
        case OUT_OF_HOME_CELL:
          resetVod();
          break;
        case OUT_OF_HOME_GEO_BLOCKED:
          exitVod();
          break;
        case CONNECTED_UNKNOWN:
          exitVod();
          break;
        case OUT_OF_HOME_CARRIER_BLOCKED:
          exitVod();
          break;
      }
    }
  }

  /**
   * Dialogs are closed first so none show stale content while categories reload;
   * onCategoriesLoaded gets the result.
   */
  private void resetVod() {
    AppLog.info(TAG, "resetVod()");
    DialogTracker.dismissAll();
    new VodCategoriesTask(false, this);
  }

  /**
   * Tablets go back through the login navigation; phones just finish this activity.
   */
  private void exitVod() {
    AppLog.info(TAG, "exitVod()");
    DialogTracker.dismissAll();
    if (DeviceUtils.isTablet(this)) {
      LoginNavigator.navigateFromSplash(this, true);
    }
    else {
      this.finish();
    }
  }


  @Override
  protected void onCreateHook(Bundle savedInstanceState) {
    setContentView(R.layout.vod_major_activity);

    // The status banner is only made on phones.
    if (!DeviceUtils.isTablet(this)) {
      refreshListener = new NetworkStatusBanner(this);
    }

    networkGridView = ((GridView) findViewById(R.id.networkGridview));
    networkListController = new VodMajorNetworkController(this, networkGridView);
    podsController = new VodMajorPodsController(this);
    mediaListController = new VodMajorGristController(this);

    navHeaderView = (VodMajorViewNavigationHeaderView) findViewById(R.id.navControllerForVODMajor);
    navHeaderView.setListener(this);

    navigationHelper = new NavigationBarHelper(this);

    setupBackButton(getResources().getString(R.string.home));
    setupSearchButton();
    setupTrashCanDrag();
    setupLogo();
    showProgressDialog(getResources().getString(R.string.loadingVODCategories));

    // Categories load only after entitlements arrive; without entitlements an error is shown and
    // no categories are asked for.
    new EntitlementNetworkListsTask(new EntitlementNetworkListsTask.Callback() {

      @Override
      public void onResult(EntitlementNetworkLists entitlements, Throwable error, boolean fromCache) {
        // The callback may arrive after the activity is torn down or before services are ready,
        // and is then ignored.
        if (isActivityCreated() && ServiceManager.isReady()) {
          if (entitlements == null) {
            dismissProgressDialogs();
            new TechnicalErrorDialog(VodMajorActivity.this).setError(error).show();
          }
          else {
            new VodCategoriesTask(false, VodMajorActivity.this);
          }
        }
      }
    });
  }

  private void setupTrashCanDrag() {
    trashCanView = (TextView) findViewById(R.id.vodMajorTrashCan);
    dimmerView = findViewById(R.id.vodMajorDimmer);
    // Only honeycomb and newer versions handles the drag and drop
    if (Build.VERSION.SDK_INT < 11) {
      trashCanView.setVisibility(View.GONE);
      dimmerView.setVisibility(View.GONE);
    }
    else {
      dimmerView.setAlpha(0);
      trashCanView.setAlpha(0);
      // Drop target for recently viewed show cards: dropping one removes its bookmark and
      // refreshes the pods.
      trashCanView.setOnDragListener(new View.OnDragListener() { 
        private int steelLightColor = getResources().getColor(R.color.TWCSteelLight);
        // Records a drop so that ACTION_DRAG_ENDED knows whether to show the dragged card again.
        private boolean dropped = false;


        // The color argument is ignored: the text and drawables are both tinted red.
        private void tintTrashCan(int color) {
          trashCanView.setTextColor(color);
          Drawable drawables[] = trashCanView.getCompoundDrawables();
          for (int i = 0; i < drawables.length; ++i) {
            if (drawables[i] != null) {
              drawables[i].setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            }
          }
        }

        private void resetTrashCan() {
          trashCanView.setTextColor(steelLightColor);
          Drawable drawables[] = trashCanView.getCompoundDrawables();
          for (int i = 0; i < drawables.length; ++i) {
            if (drawables[i] != null) {
              drawables[i].clearColorFilter();
            }
          }
        }

        @Override
        public boolean onDrag(View iv, DragEvent event) {
          // Returning false for drags not carrying a VodShowCard lets other views handle them and
          // stops this view receiving later events of that drag.
          boolean ourDragEventsOnly = true;

          switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
              // Only handle dragging an iv
              if (event.getLocalState() instanceof VodShowCard) {
                // The trash can view is invis by default
                trashCanView.setAlpha(1.0f);
                ObjectAnimator.ofFloat(dimmerView, "Alpha", new float[]{.0f,.85f}).
                  setDuration(500).start();
                dropped = false;
              }
              else {
                ourDragEventsOnly = false;
              }
              break;
            case DragEvent.ACTION_DRAG_ENTERED:
              // Change icon state
              if (event.getLocalState() instanceof VodShowCard) {
                tintTrashCan(Color.RED);
              }
              break;
            case DragEvent.ACTION_DRAG_EXITED:
              // Change icon state.
              if (event.getLocalState() instanceof VodShowCard) {
                resetTrashCan();
              }
              break;
            case DragEvent.ACTION_DROP:
              if (event.getLocalState() instanceof VodShowCard) {
                dropped = true;
                VodEvent data = ((VodShowCard) event.getLocalState()).getVodEvent();
                resetTrashCan();

                // Hide the trash can once it has been dropped on it
                trashCanView.setAlpha(0.0f);

                // Fades from 0.8 although the start of the drag fades in to 0.85.
                ObjectAnimator.ofFloat(dimmerView, "Alpha", new float[]{.8f,.0f}).
                setDuration(500).start();
                // The task object is only constructed here; the pods are refreshed right after
                // without waiting for it.
                new VodEventBookmarkTask(data);
                podsController.refreshRecentlyViewed(); // Refresh recently viewed pod
              }
              else {
                ourDragEventsOnly = false;
              }
              break;
            case DragEvent.ACTION_DRAG_ENDED:
              if (event.getLocalState() instanceof VodShowCard) {
                resetTrashCan();

                // Hide the trash can once drag has ended
                trashCanView.setAlpha(0.0f);

                VodShowCard vodShowCard = (VodShowCard) event.getLocalState();                    
                // The card is only made visible again when not dropped; a dropped card stays as
                // the drag left it.
                if(!dropped) {
                  vodShowCard.setVisibility(View.VISIBLE);
                }

                ObjectAnimator.ofFloat(dimmerView, "Alpha", new float[]{.85f,.0f}).
                setDuration(2000).start();
              }
              else {
                ourDragEventsOnly = false;
              }
              break;
            case DragEvent.ACTION_DRAG_LOCATION:
              // Ignore all location events
              break;
            default:
              ourDragEventsOnly = false;
              break;
          }
          return ourDragEventsOnly;
        } 
      });
    }
  }

  // analytics interface

  @Override 
  protected void onStartLoggedIn() {
    // No page view is tracked until an account id is known.
    if (VodManager.instance.get().getAccountId() != null) {
      Analytics.holder.get().getOnDemandEventTracker().viewShown(
          VodManager.instance.get().getAccountId(), 
          AnalyticsEnums.PresentationType.page, 
          networkListController.isGridVisible() ? AnalyticsEnums.DisplayType.grid : AnalyticsEnums.DisplayType.pods);
    }
  }

  @Override 
  protected void onResumeLoggedIn() {
    // With a tracked dialog open only the local lists are refreshed; otherwise in-progress events
    // are fetched, and onInProgressLoaded does the same refresh once they return.
    if (DialogTracker.hasOpenDialogs()) {

      if (podsController.hasPods() && NetworkStatusService.instance.get().getStatus().isConnected()) {
        podsController.refreshRecentlyViewed();
      }

      if (networkListController.isGridVisible()) {
        networkListController.refreshAdapter();
      }
    }
    else {
      // Look for In Progress events.
      new VodInProgressTask(this);
    }
  }

  @Override
  protected void onStopLoggedIn() {
    Analytics.holder.get().getOnDemandEventTracker().viewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
  }

  @Override
  protected void onPauseHook() {
    navigationHelper.hideSearch(); // Do not show search bar
  }

  protected void onBackButtonClicked() {
  }

  // Hide any open dialogs before the base handling.
  @Override
  public void onBackPressed() {
    // Closes every tracked dialog, not only the top one, before the base back handling.
    DialogTracker.dismissAll();
    super.onBackPressed();
  }

  /**
   * Notification when CategoriesTask completes, or fails.
   */
  @Override
  public void onCategoriesLoaded(VodCategoriesRoot t, Throwable error, boolean fromCache) {
    // Progress is dismissed before the finishing check, so it closes even when the result is
    // dropped.
    dismissProgressDialogs();
    if (isFinishing()) {
      return;
    }

    if (t == null) {
      showDialog(new TechnicalErrorDialog(this).setError(error));
    } 
    else { // Load the categories
      this.categoriesRoot = t;
      
      // Setup hierarchical navigation from this point forward
      navHeaderView.configUsingMajorCategories(categoriesRoot);
      
      // Make sure we know how to visit each category.
      validateCategories(categoriesRoot);
    }
  }

  /**
   * Walk the categories tree and ensure we know how to process each category.
   */
  private void validateCategories(VodCategoriesRoot root) {
    // Any type other than the three handled in onNavItemSelected is logged; selecting it shows
    // the unsupported-type dialog there.
    for (VodCategoriesRootElement element : root.getElementList()) {
      if (element.getType().equals("pods_with_assets")) {
        // Warming VodCategoryListTask for faster retrieval later
        new VodCategoryListTask(element.getUri(), false, null /* No callback */);
      }
      else if ((element.getType().equals("media_list")) || (element.getType().equals("network_list"))) {
        // no-op
      } 
      else {
        AppLog.error(TAG, "Unrecognized type " + element.getType() + " in VodCategoriesRoot");
      }
    }
  }

  /**
   * Loads the appropriate controller based on the category type.
   * 3 possibilities:
   * - Network List
   * - Media List
   * - Pod List of Category Data
   */
  @Override
  public void onNavItemSelected(VodCategoriesRootElement categoriesRootElem, boolean analyticsFlag) {
    
    // With analyticsFlag false, both the tracking and the in-progress refresh below are skipped.
    if (analyticsFlag) Analytics.holder.get().getOnDemandEventTracker().userSelected(AnalyticsEnums.SelectionAction.click, categoriesRootElem.getName(), 0, 0, null, null);
    if (analyticsFlag) Analytics.holder.get().getOnDemandEventTracker().viewClosed(AnalyticsEnums.CloseReason.userViewInteraction);
    
    if (categoriesRootElem.getType().equals("network_list")) {
      
      podsController.hidePods();
      mediaListController.hideAll();
      networkListController.loadNetworks(categoriesRootElem);
    } 
    else if (categoriesRootElem.getType().equals("pods_with_assets")) {

      networkListController.hideGrid();
      mediaListController.hideAll();
      podsController.loadPods(categoriesRootElem);
      
      // Re-trigger the VodInProgressTask to refresh Recently Watched Pod
      if(analyticsFlag)
      new VodInProgressTask(this);
    }
    else if (categoriesRootElem.getType().equals("media_list")) {

      podsController.hidePods();
      networkListController.hideGrid();
      mediaListController.loadCategory(categoriesRootElem);
    }
    else {
      // This is an error, but continue so that the user can pick another navigation element instead.
      showDialog(new TechnicalErrorDialog(this).setMessage("Unsupported categories root element type : " + categoriesRootElem.getType()));
    }
    
    // Set the back button to the new title.
    navigationHelper.setBackQuery(categoriesRootElem.getName());
    // The back label is updated even for an unsupported type.
    setBackButtonLabel(categoriesRootElem.getName());
}

  /**
   * Notification of response from the in-progress task.  
   * Gets called whenever VodInProgressTask errors or completes.
   */
  @Override
  public void onInProgressLoaded(VodInProgressResponse t, Throwable error) {
    // Logged even when error is null.
    AppLog.error(TAG, error);

    // A failed in-progress fetch is ignored and leaves the current lists as they are.
    if (error != null || t == null) {
      // Eat the error and keep going.
    } 
    else {
      if (podsController.hasPods() && NetworkStatusService.instance.get().getStatus().isConnected()) {
        podsController.refreshRecentlyViewed();
      }
      if (networkListController.isGridVisible()) {
        networkListController.refreshAdapter();
      }
    }
  }
}
