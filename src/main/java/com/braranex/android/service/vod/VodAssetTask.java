/*
 * Loads one VodAsset by id through the VodManager singleton in a BackgroundTask started as soon as
 * the object is constructed. It passes the asset, any error and the cancel flag to the callback,
 * together with the id it asked for.
 */
package com.braranex.android.service.vod;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import rdvr.client.exception.RdvrConnectionException;
import rdvr.client.exception.RdvrServiceException;
import rdvr.client.exception.RdvrTimeoutException;

import java.io.IOException;

/**
 * Load the asset asynchronously
 */
public class VodAssetTask extends TaskHandle {
	
	public interface AssetCallback {
		/**
		 * The asset id is echoed back, so one callback can tell apart replies from several loads
		 * running at once.
		 */
		void onAssetLoaded(String assetId, VodAsset asset, Throwable caught, boolean cancelled);
	}
	
	public VodAssetTask(final String assetId, final boolean setAsLocation, final AssetCallback callback) {
		task = new BackgroundTask<VodAsset>() {
			@Override
			protected VodAsset work() throws RdvrServiceException, RdvrConnectionException, RdvrTimeoutException, IOException, IllegalAccessException, InstantiationException {
				VodAsset asset = VodManager.instance.get().getAsset(assetId);
				// Cancellation is checked only after getAsset returns, so a task cancelled
				// mid-fetch yields null instead of the asset, and deliverResult then drops it.
				if (task.isCancelled()) return null;
				return asset;
			}
			
			@Override
			protected void deliverResult(VodAsset result, Throwable caught, boolean cancelled) {
				if (task.isCancelled()) return;
				if (callback != null) callback.onAssetLoaded(assetId, result, caught, cancelled);
			}
		};
		task.start();
	}
	
}
