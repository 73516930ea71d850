/*
 * Submits a FeedbackRequest off the calling thread and hands the outcome to a FeedbackCallback.
 * The constructor builds an anonymous BackgroundTask and starts it at once, so no separate start
 * call is needed. The work step fetches the shared FeedbackSubmitter and posts the request. The
 * delivery step casts the result to FeedbackResponse and passes it on with the error and success
 * flag.
 */
package com.braranex.android.service.feedback;

import com.braranex.android.util.async.BackgroundTask;
import com.braranex.android.util.async.TaskHandle;

import java.io.IOException;

public class FeedbackCallTask extends TaskHandle {

    public FeedbackCallTask (final FeedbackCallback callback, final FeedbackRequest request) {
        task = new BackgroundTask() {
            @Override
            protected void deliverResult(Object result, Throwable error, boolean success) {
                notifyCallback((FeedbackResponse) result, error, success);
            }

            @Override
            protected Object work() throws IOException, IllegalAccessException, InstantiationException {
                return submit();
            }

            protected FeedbackResponse submit() throws IOException, IllegalAccessException, InstantiationException {
                FeedbackSubmitter submitter = FeedbackSubmitter.instance.get();
                return submitter.submitFeedback(request);
            }

            protected void notifyCallback (FeedbackResponse feedbackResponse, Throwable error, boolean success) {
                // With a null callback the task still runs and posts the feedback, but the
                // response is dropped.
                if (callback != null) {
                    callback.onResult(feedbackResponse, error, success);
                }
            }
        };
        task.start();
    }

    public static interface FeedbackCallback {
        public void onResult (FeedbackResponse feedbackResponse, Throwable error, boolean success);
    }
}
