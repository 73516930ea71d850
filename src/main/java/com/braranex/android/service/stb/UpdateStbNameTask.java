/*
 * Renames a set-top box in the background as soon as the handle is constructed. StbManager's
 * updateStbName sets the local name and posts it, and the response, an exception or a cancel goes
 * to the listener.
 */
package com.braranex.android.service.stb;

import java.io.IOException;

public class UpdateStbNameTask extends com.braranex.android.util.async.TaskHandle {
	public interface UpdateNameListener {
		void onNameUpdated(UpdateStbNameResponse stbNameResponse, Throwable thrown, boolean hasCanceled);	
	}
	
	/**
	 * The listener must be non-null, because the result is passed to it without a check.
	 */
	public UpdateStbNameTask(final Stb stb, final String name, final UpdateNameListener listener) {

		task = new com.braranex.android.util.async.BackgroundTask() {
			
			@Override
			protected void deliverResult(Object result, Throwable thrown, boolean hasCanceled) {
				onNameUpdateResponse((UpdateStbNameResponse) result, thrown, hasCanceled);
			}
			
			@Override
			protected Object work() throws IOException, IllegalAccessException, InstantiationException {
				return fetchNameUpdate();
			}
			
			protected com.braranex.android.service.stb.UpdateStbNameResponse fetchNameUpdate() throws IOException, IllegalAccessException, InstantiationException {
				return com.braranex.android.service.stb.StbManager.holder.get().updateStbName(stb, name);
			}
	
			protected void onNameUpdateResponse(UpdateStbNameResponse updateStbNameResponse, Throwable thrown, boolean hasCanceled) {
				listener.onNameUpdated(updateStbNameResponse, thrown, hasCanceled);
			}
		};
		task.execute();
	}
}
