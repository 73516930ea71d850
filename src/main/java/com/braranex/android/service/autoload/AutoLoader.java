/*
 * Tracks the outcome of a chain of startup loads and calls each registered listener once every
 * resource it asked for has a result. start() settles LegacyCookies and begins the capabilities
 * load. That callback either starts the set-top-box root load or settles StbRoot, Channels and
 * HeadendInfo itself, and the root callback starts the channel list load that settles the last
 * two. Each callback stores its results in the shared resourceResults map, then sweeps the pending
 * requests.
 */
package com.braranex.android.service.autoload;

import com.braranex.android.service.ServiceManager;
import com.braranex.android.service.ServiceSingleton;
import com.braranex.android.service.analytics.Analytics;
import com.braranex.android.service.capabilities.AllCapabilities;
import com.braranex.android.service.capabilities.CapabilitiesLoader;
import com.braranex.android.service.capabilities.CapabilitiesService;
import com.braranex.android.service.capabilities.CapabilityType;
import com.braranex.android.service.channels.ChannelListLoader;
import com.braranex.android.service.channels.ChannelService;
import com.braranex.android.service.channels.TvChannel;
import com.braranex.android.service.devprefs.DeveloperPreferenceStore;
import com.braranex.android.service.drm.DrmSessionLoader;
import com.braranex.android.service.livestreaming.StreamingChannelListTask;
import com.braranex.android.service.stb.StbRoot;
import com.braranex.android.service.stb.StbRootTask;
import com.braranex.android.service.vod.VodCategoriesRoot;
import com.braranex.android.service.vod.VodCategoriesRootElement;
import com.braranex.android.service.vod.VodCategoriesTask;
import com.braranex.android.service.vod.VodCategoryListTask;
import com.braranex.android.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AutoLoader implements CapabilitiesLoader.CapabilitiesCallback, ChannelListLoader.ChannelsCallback, StbRootTask.StbRootListener, VodCategoriesTask.CategoriesCallback {

	public static final ServiceSingleton<AutoLoader> INSTANCE = new ServiceSingleton<AutoLoader>(AutoLoader.class, ServiceSingleton.logoutPreloginEvents);
	
	public static enum AutoLoadResourceType {
		StbRoot,
		Channels,
		HeadendInfo,
		Capabilities,
		LegacyCookies
	}
	
	private boolean started;
	/**
	 * loadEndTime moves to the time of each stored result, so toString() reports the time from
	 * start to the latest result.
	 */
	private long loadStartTime;
	private long loadEndTime;
	// to match a request, all resource types must have a result.
	private HashMap<AutoLoadResourceType, ResourceLoadResult> resourceResults = 
			new HashMap<AutoLoadResourceType, ResourceLoadResult>();
	/**
	 * Requests not yet answered; each listener is called once, then its request is dropped.
	 */
	private ArrayList<AutoLoadRequest> requests = new ArrayList<AutoLoadRequest>();
	private boolean autoLoadEnabled;
	private boolean liveEnabled;
	
	private class AutoLoadRequest {
		private final AutoLoadListener listener;
		private final AutoLoadResourceType[] resourceTypes;
		AutoLoadRequest(AutoLoadListener listener, AutoLoadResourceType[] resourceTypes) {
			this.listener = listener;
			this.resourceTypes = resourceTypes;
		}
		/**
		 * Checks types in the given order, and the first failed result wins even if earlier ones
		 * are missing: for [StbRoot, Channels] with StbRoot absent and Channels failed, the
		 * listener gets false with the Channels exception. Returns true once the listener has been
		 * called; an empty type list succeeds at once.
		 */
		boolean notifyListenerIfComplete() {
			boolean waitForOtherResults = false;
			for (AutoLoadResourceType resourceType : resourceTypes) {
				ResourceLoadResult result = resourceResults.get(resourceType);
				if (result == null) {
					waitForOtherResults = true;
					AppLog.info("AutoLoader", "notifyListenerIfComplete() still waiting for " + resourceType);
				} else if (!result.ok) {
					listener.onLoadComplete(false, result.exception);
					return true;
				}
			}
			if (!waitForOtherResults) {
				listener.onLoadComplete(true, null);
			}
			
			return (!waitForOtherResults);
		}
		
		@Override
		public String toString() {
			String s = "AutoLoadRequest[ listener=" + listener.getClass().getSimpleName() + ", resourceTypes=[ ";
			for (AutoLoadResourceType resourceType : resourceTypes) {
				s = s + resourceType + " ";
			}
			s = s + "]]";
			return s;
		}
	}
	
	/**
	 * The listener may be called inside this call when all requested results are already stored.
	 */
	public void addRequest(AutoLoadListener listener, AutoLoadResourceType... resourceTypes) {
		AutoLoadRequest request = new AutoLoadRequest(listener, resourceTypes);
		boolean requestFulfilled = request.notifyListenerIfComplete();
		if (!requestFulfilled) { // if the listener was already notified, don't add the request, this will keep things from
			                     // building up with cruft.
			requests.add(request);
		}
	}
	
	/**
	 * Repeated calls return early, so the capabilities load starts only once.
	 */
	public void start() {
		if (started) {
		    return;
		}
		started = true;
		loadStartTime = System.currentTimeMillis();
		loadEndTime = loadStartTime;
		// The legacy cookies are those saved at sign-in; nothing further loads them.
		addAutoLoadResult(AutoLoadResourceType.LegacyCookies, true, null);
		new CapabilitiesLoader(true, this);
	}
	
	/**
	 * Iterator removal lets completed requests be dropped mid-sweep without a
	 * ConcurrentModificationException.
	 */
	private void removeCompletedRequests() {
		Iterator<AutoLoadRequest> iter = requests.iterator();
		while (iter.hasNext()) {
			AutoLoadRequest request = iter.next();
			if (request.notifyListenerIfComplete()) {
				iter.remove();
			}
		}
		
	}
	
	/**
	 * A later result for a type replaces the earlier one.
	 */
	private void addAutoLoadResult(AutoLoadResourceType resourceType, boolean ok, Throwable t) {
		AppLog.info("AutoLoader", "addAutoLoadResult(resourceType=", resourceType, ", success=", ok, ", exception=", t, ")");
		loadEndTime = System.currentTimeMillis();
		ResourceLoadResult result = new ResourceLoadResult(ok, t);
		resourceResults.put(resourceType, result);
	}
	
	private static class ResourceLoadResult {
		boolean ok;
		Throwable exception;
		
		ResourceLoadResult(boolean ok, Throwable exception) {
			this.ok = ok;
			this.exception = exception;
		}

		@Override
		public String toString() {
			return "[ok=" + ok + ", ex=" + exception + "]";
		}
	}

	@Override
	public void onLoaded(AllCapabilities capabilities, Throwable exception, boolean canceled) {
        if (shouldSkip()) {
            return;
        }
	    // A null capabilities object counts as failure; the exception passed along may itself be
	    // null.
	    boolean capabilitiesOk = (capabilities != null);
	    addAutoLoadResult(AutoLoadResourceType.Capabilities, capabilitiesOk, exception);
		if (capabilitiesOk) {
			// Without guide or DVR rights, the three set-top-box types are marked successful, so
			// requests do not wait on loads that never start.
			boolean doDvrNStb = (capabilities.canViewGuide() || capabilities.canDvrOperations());
			if (doDvrNStb) {
				new StbRootTask(true, this);
			} else {
				addAutoLoadResult(AutoLoadResourceType.StbRoot, true, null);
				addAutoLoadResult(AutoLoadResourceType.Channels, true, null);
				addAutoLoadResult(AutoLoadResourceType.HeadendInfo, true, null);				
			}
			if (capabilities.canWatchLive()) {
				// This load has no listener, so no request tracks the outcome of the live channel
				// list.
				new StreamingChannelListTask(true, null);
				if (liveEnabled) {
				}

			}
			boolean doDrm = false;
			// && binds tighter than ||, so DRM is preloaded for on-demand with VOD DRM on, or for
			// live with live DRM on.
			if (capabilities.canWatchOnDemand() && DeveloperPreferenceStore.getInstance().isVodDrmEnabled() ||
			    capabilities.canWatchLive() && DeveloperPreferenceStore.getInstance().isLiveDrmEnabled()) {
			    doDrm = true;
		        new DrmSessionLoader(false, null);
			}
			Analytics.holder.get().getSessionReporter().sendCapabilities(capabilities, doDrm);
		} else {
			// Copying the failure to the dependent types lets waiting requests fail instead of
			// waiting forever.
			addAutoLoadResult(AutoLoadResourceType.StbRoot, false, exception);
			addAutoLoadResult(AutoLoadResourceType.Channels, false, exception);
			addAutoLoadResult(AutoLoadResourceType.HeadendInfo, false, exception);
		}
		// Sweeps only after all of this callback's results are stored.
		removeCompletedRequests();
	}
	
	

	@Override
	public void onStbRootLoaded(StbRoot stbRoot, Throwable exception, boolean canceled) {
        if (shouldSkip()) {
            return;
        }
		Analytics.holder.get().getSessionReporter().sendStbState();
		boolean canViewGuideAndDvr = false;
		// Guide and DVR use needs a non-null root, non-null box info and at least one box; an
		// empty box list takes the else branch.
		boolean hasStbInfo = (stbRoot != null && stbRoot.getStbInfo() != null);
		if (hasStbInfo) {
            if (stbRoot.getStbInfo().getSetTopBoxes() != null && stbRoot.getStbInfo().getSetTopBoxes().size() > 0) {
                canViewGuideAndDvr = true;
            } 
		}
        if (canViewGuideAndDvr) {
            // Channels and HeadendInfo get results later from the channel callback.
            new ChannelListLoader(ChannelService.ChannelFilter.All, false, this);
            // Boxes with no DVRs still load channels but drop the set-top-box DVR capability.
            if (stbRoot.getNumberOfDvrs() <= 0) {
            	CapabilitiesService.SERVICE.get().setNoStbDvrCapability();
            }
		} else {
            CapabilitiesService.SERVICE.get().setNotStbCapabilities();
			// exception may be null here, so a listener can get false with no cause.
			addAutoLoadResult(AutoLoadResourceType.Channels, false, exception);
			addAutoLoadResult(AutoLoadResourceType.HeadendInfo, false, exception);
		}
		// StbRoot fails whenever no set-top box was found, even without an exception.
		addAutoLoadResult(AutoLoadResourceType.StbRoot, canViewGuideAndDvr, exception);
		removeCompletedRequests();
	}

	

	@Override
	public void onLoaded(ArrayList<TvChannel> tvChannels, Throwable exception, boolean canceled) {
        if (shouldSkip()) {
            return;
        }
		// An empty list counts as failure and removes the guide capability; both types share this
		// outcome.
		boolean ok = (tvChannels != null && tvChannels.size() > 0);
		if (!ok) {
			CapabilitiesService.SERVICE.get().getAllCapabilities().setNoStbCapability(CapabilityType.ViewGuide);
		}
		addAutoLoadResult(AutoLoadResourceType.Channels, ok, exception);
		addAutoLoadResult(AutoLoadResourceType.HeadendInfo, ok, exception);
		removeCompletedRequests();
	}

	@Override
	public String toString() {
		long loadTime = loadEndTime - loadStartTime; 
		return "AutoLoader [started=" + started + "\n, loadTimeMsec=" + loadTime + "\n, requestList = " + requests + "\n, resourceLoadResults = " + resourceResults + "]";
	}

	public void setAutoLoadEnabled(boolean enabled) {
		this.autoLoadEnabled = enabled;
	}

	public void setLiveEnabled(boolean enabled) {
		this.liveEnabled = enabled;
	}

	@Override
	public void onCategoriesLoaded(VodCategoriesRoot categories, Throwable t, boolean canceled) {
        if (shouldSkip()) {
            return;
        }
        // Only the first category's list is loaded, without a listener, and nothing goes into
        // resourceResults.
        if (autoLoadEnabled) {
    		if (categories != null && categories.getElementList() != null && categories.getElementList().size() > 0) {
    			VodCategoriesRootElement category = categories.getElementList().get(0);
    			new VodCategoryListTask(category.getUri(), false, null);
    		}
        }
	}
	
	// skip callbacks when services are not ready or this loader is no longer the current instance
	private boolean shouldSkip() {
	    // The identity check drops callbacks that reach a replaced AutoLoader.
	    return !ServiceManager.isReady() || (INSTANCE.get() != this);
	}
}
