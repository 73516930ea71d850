/*
 * Tunes a set-top box to a channel number in the background as soon as the handle is constructed.
 * It calls StbManager's tuneToChannel and passes the response, an exception or a cancel to the
 * listener.
 */
package com.braranex.android.service.stb;

import java.io.IOException;

public class TuneStbTask extends com.braranex.android.util.async.TaskHandle {
	public interface TuneCompletedListener {
		void onTuneCompleted(TuneStbResponse tuneResponse, Throwable thrown, boolean hasCanceled);	
	}
	
	public TuneStbTask(final Stb stb, final int channelNumber, final TuneCompletedListener listener) {

		task = new com.braranex.android.util.async.BackgroundTask() {
			
			@Override
			protected void deliverResult(Object result, Throwable thrown, boolean hasCanceled) {
				onTuneResponse((TuneStbResponse) result, thrown, hasCanceled);
			}
			
			@Override
			protected Object work() throws IOException, IllegalAccessException, InstantiationException {
				return fetchTuneStbResponse();
			}
			
			protected com.braranex.android.service.stb.TuneStbResponse fetchTuneStbResponse() throws IOException, IllegalAccessException, InstantiationException {
				return com.braranex.android.service.stb.StbManager.holder.get().tuneToChannel(stb, channelNumber);
			}
	
			protected void onTuneResponse(TuneStbResponse tuneStbResponse, Throwable thrown, boolean hasCanceled) {
				// A null listener is allowed; the tune request is still sent and its outcome is
				// dropped.
				if (listener != null) {
					listener.onTuneCompleted(tuneStbResponse, thrown, hasCanceled);
				}
			}
		};
		// Started from the constructor, so creating the handle is what sends the request.
		task.execute();
	}
}
