/*
 * Hosts the mini guide: a channel list area plus a filter panel that the filter button and both
 * labels fade in or out over half a second. In onCreateView it registers a model listener, asks
 * the model to refresh streaming and starts with the panel hidden. The listener closes the panel
 * on filter or sort changes, updates the label on load, shows or hides the guide's parent view as
 * the mode changes, and dims or hides the filter button while out of home. Bottom padding for an
 * on-screen navigation bar is added once per view.
 */
package com.braranex.android.ui.livetv2;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.BHTV.R;
import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.analytics.AnalyticsEnums;
import com.braranex.android.service.livestreaming.filter.ChannelFilter;
import com.braranex.android.service.networkstatus.NetworkStatusService;
import com.braranex.android.ui.utils.DeviceUtils;
import com.braranex.android.util.AppLog;
import com.braranex.android.util.DeviceUtil;

public class LiveTv2MiniGuideFrag extends Fragment {
	
	ImageButton filterButton;
    TextView filterLabel;
    View filterFragmentContainer;
    private TextView filterDismissLabel;
    private View channelListContainer;
    /**
     * Guards applyNavBarPadding so the navigation bar padding is added only once per created view.
     * onCreateView resets it.
     */
    private boolean viewSetUp = false;

    public LiveTv2MiniGuideFrag() {
    }

    private final View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The panel container's visibility is the toggle state. VISIBLE means hide; any other
            // state means show and log a filter-menu view to analytics.
            if (filterFragmentContainer.getVisibility() == View.VISIBLE) {
                hideFilterPanel();
            }
            else {
                showFilterPanel();
                AppLog.warn("EHG TEST", "Live TV2 - Filter View Shown");
                Analytics.holder.get().getLiveTvEventTracker().viewShown(AnalyticsEnums.ViewName.filterMenu, AnalyticsEnums.PresentationType.page, AnalyticsEnums.DisplayType.list);
            }
        }
    };

    final void hideFilterPanel() {
        // The label is refreshed now and again when the fade ends, so it reflects the filter that
        // was just chosen.
        updateFilterLabel();

        // Skips the fade if the panel is already GONE. When the fade ends the container becomes
        // GONE, the button gets the filter icon back and the filter label replaces the dismiss
        // label.
        if (filterFragmentContainer.getVisibility() != View.GONE) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(500);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filterFragmentContainer.setVisibility(View.GONE);

                    filterButton.setImageDrawable(getResources().getDrawable(R.drawable.livetv_filter_icon));

                    updateFilterLabel();
                    filterLabel.setVisibility(View.VISIBLE);
                    filterDismissLabel.setVisibility(View.GONE);
                }
            });

            filterFragmentContainer.startAnimation(animation);
        }
    }

    private void showFilterPanel() {
        if (filterFragmentContainer.getVisibility() != View.VISIBLE) {

            // The container is made VISIBLE before fading in so the animation is drawn. When the
            // fade ends the button shows the back icon and the dismiss label replaces the filter
            // label.
            filterFragmentContainer.setVisibility(View.VISIBLE);

            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(500);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filterButton.setImageDrawable(getResources().getDrawable(R.drawable.livetv2_back_icon));
                    filterLabel.setVisibility(View.GONE);
                    filterDismissLabel.setVisibility(View.VISIBLE);
                }
            });

            filterFragmentContainer.startAnimation(animation);
        }

    }

    private LiveTvListener guideListener;

    {
        // Built in an instance initializer so the listener exists before onCreateView registers
        // it.
        guideListener = new LiveTvListenerAdapter() {
            @Override
            public void onChannelFilterChanged(ChannelFilter filter) {
                hideFilterPanel();
            }

            @Override
            public void onSortOrderChanged(LiveTvModel.SortOrder sortOrder) {
                hideFilterPanel();
            }

            @Override
            public void onLoaded() {
                updateFilterLabel();
                // This calls the listener's own onResume below, not the fragment's, so a finished
                // load re-applies the out-of-home button state.
                onResume();
            }

            @Override
            public void onModeChanged(LiveTvModel.LiveTvMode mode) {
                // FullScreen hides the parent of this fragment's view and MiniGuide shows it
                // again. Other modes change nothing.
                switch (mode) {
                    case FullScreen:
                    {
                        ((View) getView().getParent()).setVisibility(View.GONE);
                        if (filterFragmentContainer.getVisibility() == View.VISIBLE) {
                        }
                    }
                    break;

                    case MiniGuide:
                    {
                        ((View) getView().getParent()).setVisibility(View.VISIBLE);
                        if (filterFragmentContainer.getVisibility() == View.VISIBLE) {
                        }
                    }
		        	break;

                    default:
                    break;
		        }
	        }
	        
	        @Override
	        public void onResume() {

		        // Out of home, the filter controls are disabled and faded (button to 30%, label to
		        // 50% alpha) and any open panel closes. In home they are restored. Before
		        // Honeycomb, which lacks setAlpha, the button is made invisible instead.
		        if (NetworkStatusService.instance.get().getStatus().isOutOfHome()) {
			    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			    		filterButton.setEnabled(false);
			    		filterButton.setAlpha(0.3f);
			    		filterLabel.setEnabled(false);
			    		filterLabel.setAlpha(0.5f);
			    	} else {
			    		// INVISIBLE keeps the layout but hides the view
			    		filterButton.setVisibility(View.INVISIBLE);			    		
			    	}	
			    	
			    	hideFilterPanel();
		        } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        filterButton.setEnabled(true);
                        filterButton.setAlpha(1.0f);
                        filterLabel.setEnabled(true);
                        filterLabel.setAlpha(1.0f);
                    } else {
                        filterButton.setVisibility(View.VISIBLE);
                    }
		        }
	        }
        };
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset so applyNavBarPadding pads this new view once.
        viewSetUp = false;
        View rootView = inflater.inflate(R.layout.livetv2_miniguide_frag, null);

        filterFragmentContainer = rootView.findViewById(R.id.liveTv2FilterFragmentContainer);
        // The panel starts GONE and the list VISIBLE, so the hideFilterPanel call below only
        // updates the label.
        filterFragmentContainer.setVisibility(View.GONE);

        channelListContainer = rootView.findViewById(R.id.liveTv2ChannelListFragmentContainer);
        channelListContainer.setVisibility(View.VISIBLE);

        filterButton = (ImageButton) rootView.findViewById(R.id.liveTv2FilterButton);
        filterButton.setOnClickListener(toggleClickListener);

        filterLabel = (TextView) rootView.findViewById(R.id.liveTv2FilterText);
        filterLabel.setOnClickListener(toggleClickListener);

        filterDismissLabel = (TextView) rootView.findViewById(R.id.liveTv2FilterDismissText);
        filterDismissLabel.setOnClickListener(toggleClickListener);
        updateFilterLabel();
        // The listener is registered before the refresh request so events raised by that refresh
        // can reach it.
        LiveTvModel.holder.get().addListener(guideListener);

        LiveTvModel.holder.get().refreshLiveStreaming();

        hideFilterPanel();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	applyNavBarPadding();
    }

    private void applyNavBarPadding() {
		if (!viewSetUp && getActivity() != null && getView()!= null) {
			viewSetUp = true;
			
			// Padding applies only on API 16 and later, on devices without a hardware back key,
			// and not when the device is a tablet for which DeviceUtil.isKindle() is true. Even
			// then, a navigation bar must exist; its height is added to the existing bottom
			// padding.
			if (Build.VERSION.SDK_INT >= 16 && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) && !(DeviceUtils.isTablet(getActivity()) && DeviceUtil.isKindle())) {
				if (DeviceUtils.hasNavigationBar(getActivity())) {
					View rootView = getView();
					rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom() + DeviceUtils.getNavigationBarHeight(getActivity()));
				}
			}
		}
	}

    @Override
    public void onResume() {
        super.onResume();

        if (ServiceManager.isReady() && LiveTvModel.holder.get().isMiniGuide()){
            if(filterFragmentContainer.getVisibility() == View.VISIBLE){
            }
	    }
    }

    @Override
	public void onPause() {
		super.onPause();
		
		if (ServiceManager.isReady() && LiveTvModel.holder.get().isMiniGuide()) {
		    if (filterFragmentContainer.getVisibility() == View.VISIBLE) {
		    }
		}
	}

    final void updateFilterLabel() {
        // Shows "All Channels" before the model loads or when it has no filter. Otherwise the
        // filter's name is shown.
        if (!LiveTvModel.holder.get().isLoaded()) {
            filterLabel.setText("All Channels");
        }
        else {
            ChannelFilter streamingOption = LiveTvModel.holder.get().getChannelFilter();
            filterLabel.setText(streamingOption != null ? streamingOption.getName() : "All Channels");
        }
    }
}
